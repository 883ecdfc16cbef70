package host;

import java.security.Principal;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * Stand-in for the host's sign-in realm: checks a name and password against the host's user
 * tables (an active local login and its hashed password, see Users) and gives the signed-in
 * principal the names of the login's AaaRoles. Named in the web application's
 * META-INF/context.xml.
 */
public class UserRealm extends RealmBase {

    public UserRealm() {
        this.setCredentialHandler(Users.credentialHandler());
    }

    /** The stored password hash of the active local login of that name; null if there is none. */
    @Override
    protected String getPassword(final String username) {
        final Long loginId = Users.activeLoginId(username);
        return loginId == null ? null : Users.password(loginId);
    }

    @Override
    protected Principal getPrincipal(final String username) {
        final Long loginId = Users.activeLoginId(username);
        if (loginId == null) {
            return null;
        }
        return new GenericPrincipal(username, null, Users.roleNames(loginId));
    }
}
