package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Stand-in for SecurityRequestWrapper of the host's request security: the request as the host's
 * security filter (host.ApiSecurityFilter) passes it on, with the rule of its URL.
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private final ActionRule actionRule;

    public SecurityRequestWrapper(final HttpServletRequest request, final ActionRule actionRule) {
        super(request);
        this.actionRule = actionRule;
    }

    public ActionRule getURLActionRule() {
        return this.actionRule;
    }
}
