package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.catalina.realm.SecretKeyCredentialHandler;

/**
 * The host's user tables as the sign-in and the API filter read them: logins (AaaLogin, each of a
 * user AaaUser and an account AaaAccount), the password of a login (AaaPassword, stored hashed),
 * the account's roles (AaaAuthorizedRole to AaaRole), and the user-management role of a login
 * (UsersRoleMapping to UMRole, whose modules UMRoleModuleRelation/UMModule name its AaaRoles).
 * Local logins have the domain "-". A new password must meet the password policy.
 */
public final class Users {

    private Users() {
    }

    /** Hashes passwords as PBKDF2 (HmacSHA256) with a random salt: "salt$iterations$hash" in hex. */
    public static SecretKeyCredentialHandler credentialHandler() {
        try {
            final SecretKeyCredentialHandler handler = new SecretKeyCredentialHandler();
            handler.setAlgorithm("PBKDF2WithHmacSHA256");
            handler.setKeyLength(256);
            return handler;
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** The login id of a local login name whose user is active; null if there is none. */
    public static Long activeLoginId(final String name) {
        return Rows.firstLong("SELECT l.LOGIN_ID FROM AaaLogin l JOIN AaaUserStatus s ON s.USER_ID = l.USER_ID"
                + " WHERE l.NAME = ? AND (l.DOMAINNAME IS NULL OR l.DOMAINNAME = '-') AND UPPER(s.STATUS) = 'ACTIVE'", name);
    }

    /** The stored (hashed) password of a login; null if it has none. */
    public static String password(final Long loginId) {
        return Sql.queryValue("SELECT PASSWORD FROM AaaPassword WHERE LOGIN_ID = ?", loginId);
    }

    /**
     * Stores the login's password, hashed, and keeps it in the login's password history. The
     * password must meet the password policy (table PasswordPolicy): else an
     * IllegalArgumentException that names the rule it breaks.
     */
    public static void setPassword(final Long loginId, final String password) {
        checkPolicy(loginId, password);
        final String hash = credentialHandler().mutate(password);
        Sql.update("MERGE INTO AaaPassword (LOGIN_ID, PASSWORD) KEY (LOGIN_ID) VALUES (?, ?)", loginId, hash);
        Sql.update("INSERT INTO AaaPasswordHistory (LOGIN_ID, PASSWORD, CHANGED_TIME) VALUES (?, ?, ?)", loginId, hash, System.currentTimeMillis());
    }

    /** Whether the password is the login's stored password. */
    public static boolean passwordMatches(final Long loginId, final String password) {
        final String stored = password(loginId);
        return stored != null && password != null && credentialHandler().matches(password, stored);
    }

    /**
     * The password policy: at least MIN_LENGTH characters; with IS_COMPLEX_PASSWORD an upper-case
     * and a lower-case letter, a digit and another character; with PREVENT_REUSE_FOR n > 0 not one
     * of the login's last n passwords (its present one and those before it).
     */
    private static void checkPolicy(final Long loginId, final String password) {
        final Object[] policy = Rows.query("SELECT MIN_LENGTH, IS_COMPLEX_PASSWORD, PREVENT_REUSE_FOR FROM PasswordPolicy").get(0);
        final int minLength = ((Number) policy[0]).intValue();
        if (password == null || password.length() < minLength) {
            throw new IllegalArgumentException("The password must have at least " + minLength + " characters");
        }
        if (Boolean.TRUE.equals(policy[1])) {
            final boolean upper = password.chars().anyMatch(Character::isUpperCase);
            final boolean lower = password.chars().anyMatch(Character::isLowerCase);
            final boolean digit = password.chars().anyMatch(Character::isDigit);
            final boolean other = password.chars().anyMatch(c -> !Character.isLetterOrDigit(c));
            if (!(upper && lower && digit && other)) {
                throw new IllegalArgumentException("The password must have an upper-case and a lower-case letter, a digit and a special character");
            }
        }
        final int reuse = ((Number) policy[2]).intValue();
        if (reuse > 0 && loginId != null) {
            final List<String> last = new ArrayList<>();
            final String present = password(loginId);
            if (present != null) {
                last.add(present);
            }
            for (final Object[] row : Rows.query("SELECT PASSWORD FROM AaaPasswordHistory WHERE LOGIN_ID = ? ORDER BY HISTORY_ID DESC", loginId)) {
                if (last.size() >= reuse) {
                    break;
                }
                if (!row[0].equals(present)) {
                    last.add((String) row[0]);
                }
            }
            final SecretKeyCredentialHandler handler = credentialHandler();
            for (final String hash : last) {
                if (handler.matches(password, hash)) {
                    throw new IllegalArgumentException("The password must not be one of the last " + reuse + " passwords");
                }
            }
        }
    }

    public static Long loginId(final String name) {
        return Rows.firstLong("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = ? AND (DOMAINNAME IS NULL OR DOMAINNAME = '-')", name);
    }

    public static Long userId(final Long loginId) {
        return Rows.firstLong("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
    }

    public static Long loginIdOfUser(final Long userId) {
        return Rows.firstLong("SELECT LOGIN_ID FROM AaaLogin WHERE USER_ID = ?", userId);
    }

    public static String loginName(final Long loginId) {
        return Sql.queryValue("SELECT NAME FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
    }

    /** The names of the AaaRoles of the login's account. */
    public static List<String> roleNames(final Long loginId) {
        final List<String> names = new ArrayList<>();
        for (final Object[] row : Rows.query("SELECT r.NAME FROM AaaAccount a JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
                + " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID WHERE a.LOGIN_ID = ? ORDER BY r.ROLE_ID", loginId)) {
            names.add((String) row[0]);
        }
        return names;
    }

    /** The UMRole of the user (through its login); null if it has none. */
    public static Long umRoleId(final Long userId) {
        return Rows.firstLong("SELECT m.UM_ROLE_ID FROM AaaLogin l JOIN UsersRoleMapping m ON m.LOGIN_ID = l.LOGIN_ID WHERE l.USER_ID = ?", userId);
    }

    /** The AaaRole ids that the UMRole's modules give. */
    public static List<Long> aaaRoleIds(final Long umRoleId) {
        return Rows.longs("SELECT DISTINCT m.ROLE_ID FROM UMRoleModuleRelation r JOIN UMModule m ON m.UM_MODULE_ID = r.UM_MODULE_ID"
                + " WHERE r.UM_ROLE_ID = ? ORDER BY m.ROLE_ID", umRoleId);
    }

    /** The AaaRole ids of the role names (unknown names give none). */
    public static List<Long> roleIds(final List<?> names) {
        if (names == null || names.isEmpty()) {
            return Collections.emptyList();
        }
        final StringBuilder in = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        return Rows.longs("SELECT ROLE_ID FROM AaaRole WHERE NAME IN (" + in + ") ORDER BY ROLE_ID", names.stream().map(String::valueOf).toArray());
    }
}
