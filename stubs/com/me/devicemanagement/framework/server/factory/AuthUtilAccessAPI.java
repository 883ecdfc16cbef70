package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.exception.SyMException;

import host.CurrentUser;
import host.Settings;
import host.Users;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for AuthUtilAccessAPI of the host's framework: the signed-in user of the request the
 * thread serves (host.CurrentUser: the user of the request's API key, else the session's user),
 * its login, user id, name and AaaRole names; and the encryption of secrets the server keeps
 * (AES-GCM with the installation's key, installation property "ek", made on first use).
 */
public class AuthUtilAccessAPI {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The signed-in user's login id; null when the thread serves no signed-in user. */
    public Long getLoginID() {
        return CurrentUser.getLoginId();
    }

    /** The signed-in user's user id; null when the thread serves no signed-in user. */
    public Long getUserID() {
        final Long loginId = CurrentUser.getLoginId();
        return loginId == null ? null : Users.userId(loginId);
    }

    /** The signed-in user's login name; null when the thread serves no signed-in user. */
    public String getLoginName() throws SyMException {
        return CurrentUser.getLoginName();
    }

    /** The names of the signed-in user's AaaRoles (none without a signed-in user). */
    public List<String> getRoles() {
        final Long loginId = CurrentUser.getLoginId();
        return loginId == null ? List.of() : Users.roleNames(loginId);
    }

    /**
     * Makes the user (userId, named userName) the thread's signed-in user for the rest of the
     * request; the domain and password are not kept.
     */
    public void setUserCredential(final Object userName, final String domainName, final String password, final Long userId) {
        CurrentUser.setCredential(userName == null ? null : String.valueOf(userName), userId);
    }

    /** The secret encrypted (AES-GCM, base64 of the nonce and the cipher text). */
    public String getEncryptedPassword(final String secret) {
        try {
            final byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, nonce));
            final byte[] encrypted = cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + encrypted.length).put(nonce).put(encrypted).array());
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static synchronized SecretKeySpec key() {
        String key = Settings.installation("ek");
        if (key == null) {
            final byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            key = Base64.getEncoder().encodeToString(bytes);
            Settings.setInstallation("ek", key);
        }
        return new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
    }
}
