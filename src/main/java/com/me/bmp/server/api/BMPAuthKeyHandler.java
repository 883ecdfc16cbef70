/*
 * Encodes and decodes auth tokens by service type. The self-client type uses a reversible Base64
 * round trip. Other types are encrypted through the framework's password utility, but decoding
 * rejects them.
 */
package com.me.bmp.server.api;

import com.me.devicemanagement.framework.server.admin.AuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.api.AuthenticationKeyHandlerAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import org.apache.commons.codec.binary.Base64;

public class BMPAuthKeyHandler extends AuthenticationKeyHandler implements AuthenticationKeyHandlerAPI {

    /**
     * Returns a new handler on each call rather than a shared one.
     */
    public static AuthenticationKeyHandler getInstance(){
        return new BMPAuthKeyHandler();
    }
    
    @Override
    public String getDecryptedAuthToken(String s, Integer serviceType) throws SyMException {
        // serviceType is unboxed for the switch, so a null value throws NullPointerException.
        switch (serviceType) {
            case BMPAuthConstants.API_SERVICE_SELF_CLIENT:
                // Uses the platform default charset, matching getBytes in getEncryptedAuthToken.
                return new String(Base64.decodeBase64(s));
            default:
                // Any type other than self-client cannot be decoded here and fails with error
                // 14001.
                throw new SyMException(14001, "Auth Token cannot be Redistributed", null);
        }
    }

    @Override
    public String getEncryptedAuthToken(String token, Integer serviceType) {
        switch (serviceType) {
            case BMPAuthConstants.API_SERVICE_SELF_CLIENT:
                return Base64.encodeBase64String(token.getBytes());
            default:
                return ApiFactoryProvider.getAuthUtilAccessAPI().getEncryptedPassword(token);
        }
    }
}
