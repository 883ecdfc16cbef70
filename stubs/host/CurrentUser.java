package host;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/**
 * The host's signed-in user of the request the thread is serving: the user whose credential the
 * API filter set for the request's API key (setUserCredential), else the user the request is
 * signed in as (the session's or single sign-on's principal). As a valve in the web application's
 * pipeline (META-INF/context.xml, before the authenticator) it binds each request to its thread
 * and forgets it, and any credential, when the request ends.
 */
public class CurrentUser extends ValveBase {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
    private static final ThreadLocal<String> CREDENTIAL_NAME = new ThreadLocal<>();
    private static final ThreadLocal<Long> CREDENTIAL_USER = new ThreadLocal<>();

    public CurrentUser() {
        super(true);
    }

    @Override
    public void invoke(final Request request, final Response response) throws IOException, ServletException {
        REQUEST.set(request);
        try {
            this.getNext().invoke(request, response);
        } finally {
            REQUEST.remove();
            CREDENTIAL_NAME.remove();
            CREDENTIAL_USER.remove();
        }
    }

    /** Makes the user (by user id) the thread's signed-in user for the rest of the request. */
    public static void setCredential(final String loginName, final Long userId) {
        CREDENTIAL_NAME.set(loginName);
        CREDENTIAL_USER.set(userId);
    }

    /** The login id of the signed-in user; null when the thread serves no signed-in user. */
    public static Long getLoginId() {
        final Long userId = CREDENTIAL_USER.get();
        if (userId != null) {
            return Users.loginIdOfUser(userId);
        }
        final String name = principalName();
        return name == null ? null : Users.loginId(name);
    }

    /** The login name of the signed-in user; null when the thread serves no signed-in user. */
    public static String getLoginName() {
        if (CREDENTIAL_USER.get() != null) {
            final String name = CREDENTIAL_NAME.get();
            return name != null ? name : Users.loginName(getLoginId());
        }
        return principalName();
    }

    private static String principalName() {
        final HttpServletRequest request = REQUEST.get();
        final Principal principal = request == null ? null : request.getUserPrincipal();
        return principal == null ? null : principal.getName();
    }
}
