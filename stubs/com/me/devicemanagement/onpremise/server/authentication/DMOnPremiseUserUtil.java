package com.me.devicemanagement.onpremise.server.authentication;

import host.Rows;
import host.Sql;

import org.json.JSONObject;

/**
 * Stand-in for DMOnPremiseUserUtil of the host's on-premise server framework: the password policy
 * (table PasswordPolicy) that host.Users.setPassword holds every new password to: min_length,
 * is_complex_password (an upper-case and a lower-case letter, a digit and a special character),
 * prevent_reuse_for (none of the last n passwords; 0 for no such rule).
 */
public class DMOnPremiseUserUtil {

    /**
     * Saves the policy from the request (keys upper-cased: MIN_LENGTH, IS_COMPLEX_PASSWORD,
     * PREVENT_REUSE_FOR; a missing key keeps its value) and returns it as getPasswordPolicyDetails.
     * A minimum length below 1 or a negative reuse count is an IllegalArgumentException.
     */
    public static JSONObject addOrUpdatePasswordPolicy(final JSONObject policy) {
        final JSONObject stored = getPasswordPolicyDetails();
        final int minLength = policy.optInt("MIN_LENGTH", stored.getInt("min_length"));
        final boolean complex = policy.optBoolean("IS_COMPLEX_PASSWORD", stored.getBoolean("is_complex_password"));
        final int reuse = policy.optInt("PREVENT_REUSE_FOR", stored.getInt("prevent_reuse_for"));
        if (minLength < 1 || reuse < 0) {
            throw new IllegalArgumentException("Not a password policy: min_length " + minLength + ", prevent_reuse_for " + reuse);
        }
        Sql.update("UPDATE PasswordPolicy SET MIN_LENGTH = ?, IS_COMPLEX_PASSWORD = ?, PREVENT_REUSE_FOR = ?", minLength, complex, reuse);
        return getPasswordPolicyDetails();
    }

    /** The policy: {min_length, is_complex_password, prevent_reuse_for}. */
    public static JSONObject getPasswordPolicyDetails() {
        final Object[] row = Rows.query("SELECT MIN_LENGTH, IS_COMPLEX_PASSWORD, PREVENT_REUSE_FOR FROM PasswordPolicy").get(0);
        final JSONObject policy = new JSONObject();
        policy.put("min_length", ((Number) row[0]).intValue());
        policy.put("is_complex_password", Boolean.TRUE.equals(row[1]));
        policy.put("prevent_reuse_for", ((Number) row[2]).intValue());
        return policy;
    }
}
