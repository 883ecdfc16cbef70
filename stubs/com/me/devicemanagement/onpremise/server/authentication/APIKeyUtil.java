package com.me.devicemanagement.onpremise.server.authentication;

import host.Rows;
import host.Sql;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for APIKeyUtil of the host's on-premise framework: the API keys of the host's table
 * APIKeyInfo (a random key of a user for an integration service, with a status) and the scopes
 * of each key (APIKeyToScope). A key is active (101) until it is invalidated (103) or its
 * validity (VALIDITY, epoch milliseconds) has passed; regenerating gives the key row a new key and
 * makes it active again. The module gives no validity, so a key is made with one that never passes.
 */
public class APIKeyUtil {

    public static final int STATUS_ACTIVE = 101;
    public static final int STATUS_INVALIDATED = 103;

    /** The validity of a key that does not expire. */
    private static final long NO_EXPIRY = Long.MAX_VALUE;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static APIKeyUtil getNewInstance() {
        return new APIKeyUtil();
    }

    /**
     * Makes a key for USER_ID and SERVICE_ID with the scopes scope_ids, made by logged_in_user.
     * Returns {"API_KEY", "API_KEY_ID"}.
     */
    public JSONObject createAPIKey(final JSONObject request) {
        final String key = newKey();
        final Long keyId = Rows.insert("INSERT INTO APIKeyInfo (API_KEY, SERVICE_ID, USER_ID, STATUS, CREATED_BY, CREATION_TIME, VALIDITY) VALUES (?, ?, ?, ?, ?, ?, ?)",
                key, request.getLong("SERVICE_ID"), request.getLong("USER_ID"), STATUS_ACTIVE, request.optLong("logged_in_user", request.getLong("USER_ID")),
                System.currentTimeMillis(), NO_EXPIRY);
        final JSONArray scopes = request.optJSONArray("scope_ids");
        for (int i = 0; scopes != null && i < scopes.length(); i++) {
            Sql.update("INSERT INTO APIKeyToScope (API_KEY_ID, SCOPE_ID) VALUES (?, ?)", keyId, scopes.getLong(i));
        }
        return answer(key, keyId);
    }

    /**
     * The key's details: {"status": "success" for an active key whose validity has not passed,
     * else "failure"; "status_id": the key's status; "API_KEY_ID", "USER_ID", "SERVICE_ID",
     * "scope_ids"}. An unknown key gives only {"status": "failure"}.
     */
    public JSONObject getUserDetails(final JSONObject request) {
        final List<Object[]> rows = Rows.query("SELECT API_KEY_ID, USER_ID, SERVICE_ID, STATUS, VALIDITY FROM APIKeyInfo WHERE API_KEY = ?", request.getString("API_KEY"));
        final JSONObject details = new JSONObject();
        if (rows.isEmpty()) {
            details.put("status", "failure");
            return details;
        }
        final Object[] row = rows.get(0);
        final int status = ((Number) row[3]).intValue();
        final boolean valid = row[4] == null || ((Number) row[4]).longValue() > System.currentTimeMillis();
        details.put("status", status == STATUS_ACTIVE && valid ? "success" : "failure");
        details.put("status_id", status);
        details.put("API_KEY_ID", row[0]);
        details.put("USER_ID", row[1]);
        details.put("SERVICE_ID", row[2]);
        details.put("scope_ids", new JSONArray(Rows.longs("SELECT SCOPE_ID FROM APIKeyToScope WHERE API_KEY_ID = ? ORDER BY SCOPE_ID", row[0])));
        return details;
    }

    /** Invalidates the key API_KEY_ID, its validity ending now; false when there is no such key. */
    public boolean invalidateAPIKey(final JSONObject request) {
        return Sql.update("UPDATE APIKeyInfo SET STATUS = ?, VALIDITY = ? WHERE API_KEY_ID = ?", STATUS_INVALIDATED, System.currentTimeMillis(), request.getLong("API_KEY_ID")) > 0;
    }

    /**
     * Gives the key API_KEY_ID a new key, active again. Returns {"API_KEY", "API_KEY_ID"}; an
     * unknown key id is an IllegalArgumentException.
     */
    public JSONObject regenerateAPIKey(final JSONObject request) {
        final Long keyId = request.getLong("API_KEY_ID");
        final String key = newKey();
        if (Sql.update("UPDATE APIKeyInfo SET API_KEY = ?, STATUS = ?, VALIDITY = ? WHERE API_KEY_ID = ?", key, STATUS_ACTIVE, NO_EXPIRY, keyId) == 0) {
            throw new IllegalArgumentException("No API key " + keyId);
        }
        return answer(key, keyId);
    }

    private static JSONObject answer(final String key, final Long keyId) {
        final JSONObject answer = new JSONObject();
        answer.put("API_KEY", key);
        answer.put("API_KEY_ID", keyId);
        return answer;
    }

    private static String newKey() {
        final byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }
}
