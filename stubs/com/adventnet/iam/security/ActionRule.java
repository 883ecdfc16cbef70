package com.adventnet.iam.security;

/**
 * Stand-in for ActionRule of the host's request security: the rule of one URL, here the roles of
 * which a caller needs one (null: no role is needed).
 */
public class ActionRule {

    private final String[] roles;

    public ActionRule(final String[] roles) {
        this.roles = roles;
    }

    public String[] getRoles() {
        return this.roles == null ? null : this.roles.clone();
    }
}
