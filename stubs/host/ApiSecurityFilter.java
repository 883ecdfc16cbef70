package host;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * The host's request security in front of the API (web.xml, before the module's API filter): wraps
 * each API request in a SecurityRequestWrapper whose rule holds the endpoint roles of the request's
 * route (ApiRoutes; none for a path without a route), and ends a request the filters refused with
 * an IAMSecurityException (which has already answered it) there.
 */
public class ApiSecurityFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    @Override
    public void init(final FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final ApiRoutes.Route route = ApiRoutes.find(httpRequest.getMethod(), httpRequest.getPathInfo());
        final ActionRule rule = new ActionRule(route == null ? null : route.getRoles());
        try {
            chain.doFilter(new SecurityRequestWrapper(httpRequest, rule), response);
        } catch (IAMSecurityException ex) {
            LOGGER.log(Level.FINE, "Request refused: {0}", ex.getMessage());
        }
    }

    @Override
    public void destroy() {
    }
}
