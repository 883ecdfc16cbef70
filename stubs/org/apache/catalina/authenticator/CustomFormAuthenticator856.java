package org.apache.catalina.authenticator;

import java.security.Principal;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;

/**
 * Stand-in for the host's form authenticator: Tomcat's FormAuthenticator, plus what the host does
 * on a form sign-in (the request that posts the form to j_security_check): it marks that request
 * so that matchRequest accepts it, ties the single sign-on id to the HTTP session (session
 * attribute JSESSIONIDSSO, which the module's session listener reads), and records the time of the
 * last sign-in (installation property "ll").
 */
public class CustomFormAuthenticator856 extends FormAuthenticator {

    /** Request note set on the request of a successful form sign-in. */
    private static final String FORM_LOGIN_NOTE = "host.authenticator.FORM_LOGIN";

    @Override
    public void register(final Request request, final HttpServletResponse response, final Principal principal, final String authType,
            final String username, final String password) {
        super.register(request, response, principal, authType, username, password);
        final String uri = request.getDecodedRequestURI();
        if (principal != null && uri != null && uri.endsWith(Constants.FORM_ACTION)) {
            request.setNote(FORM_LOGIN_NOTE, Boolean.TRUE);
            final String ssoId = (String) request.getNote(Constants.REQ_SSOID_NOTE);
            final HttpSession session = request.getSession(false);
            if (session != null && ssoId != null) {
                session.setAttribute("JSESSIONIDSSO", ssoId);
            }
            // The sign-in's short timeout ends with the sign-in, also for a client that does not
            // follow the redirect to the saved request.
            if (session != null) {
                session.setMaxInactiveInterval(request.getContext().getSessionTimeout() * 60);
            }
            host.Settings.setInstallation("ll", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * True for the request of a form sign-in (after register), and, as Tomcat's, for the replay of
     * the request saved before the sign-in.
     */
    @Override
    protected boolean matchRequest(final Request request) {
        return Boolean.TRUE.equals(request.getNote(FORM_LOGIN_NOTE)) || super.matchRequest(request);
    }
}
