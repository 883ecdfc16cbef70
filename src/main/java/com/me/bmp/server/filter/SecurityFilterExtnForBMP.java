/*
 * Decides whether each request may pass to the rest of the filter chain, based on its URI and an
 * API key. Only two kinds of URI are checked, and only while authorisation is enabled: versioned
 * bmp API paths and paths ending in one of the listed file extensions. For those, the key comes
 * from the Authorization header or the auth_token parameter. It is resolved to a user and scopes
 * through APIKeyUtil and APIKeyScopeUtil, and the scopes' role ids are compared with the roles the
 * action rule configures. A failed check writes a 401 JSON error and throws IAMSecurityException;
 * every other request goes straight to chain.doFilter.
 */
package com.me.bmp.server.filter;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.me.bmp.server.session.SessionAPIHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.authentication.APIKeyScopeUtil;
import com.me.devicemanagement.onpremise.server.authentication.APIKeyUtil;
import com.me.mdm.api.error.APIError;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Filter checks the authenticity of the API Request
 */
public class SecurityFilterExtnForBMP implements Filter {

    // A logging object
    private static Logger logger = Logger.getLogger(SecurityFilterExtnForBMP.class.getName());

    // Security Filter does the Authorization Check,
    // only if this configuration is enabled
    private String authorisationEnabled = Boolean.TRUE.toString();

    // Called on Initializing the filter
    public void init(FilterConfig filterConfig) throws ServletException {

        // Reading the <init-param> from the filter configuration
        String authorisationParam = filterConfig.getInitParameter("authorisation");
        
        // Reconfigure the variable, only if the init param present, 
        // else will stick with the default value
        if(authorisationParam != null) {
            authorisationEnabled = authorisationParam;
        }
    }

    /**
     * Early filter before the servlet handles the request
     * 1. To filter unauthorized API calls.
     * 2. Checks RBAC of the user, user belongs to which roles.
     * 3. If a User does not have access to the given URL, throws an
     * IAMSecurityException.
     */

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        SecurityRequestWrapper secureRequest = null;
        String ssoid = BSPUtil.getInstance().getSSOId(((HttpServletRequest) request).getCookies());
        // Pattern.matches needs the whole URI to match, so only the ending decides:
        // "/x/report.pdf" matches and "/x/report.pdf?y" does not, because the query string is not
        // part of getRequestURI.
        String otherThanAPIRequest = "(.*.(ec|pdf|xlsx|csv|xls))";
        // A URI with one of these endings that is also a bmp API path is treated as an API call.
        // That leaves secureRequest null only for plain file URIs.
        if (Pattern.matches(otherThanAPIRequest, ((HttpServletRequest) request).getRequestURI())
                && !Pattern.matches("^(/.*\\/api\\/v\\d+\\/bmp\\/.*$)", ((HttpServletRequest) request).getRequestURI())) {
            secureRequest=null;
        }else
        if (Pattern.matches("^(/.*\\/api\\/v\\d+\\/bmp\\/.*$)", ((HttpServletRequest) request).getRequestURI())) {
            secureRequest = (SecurityRequestWrapper) request;
        }

        Long userId = -1l;
        Long loginId=-1l;
        if ((secureRequest != null || Pattern.matches(otherThanAPIRequest, ((HttpServletRequest) request).getRequestURI())) && authorisationEnabled.equalsIgnoreCase("true")) {

            boolean authorisedUser = false;
            String[] configuredRoles = null;
            if (secureRequest == null && Pattern.matches(otherThanAPIRequest, ((HttpServletRequest) request).getRequestURI())) {
               configuredRoles = null;

            } else if (secureRequest != null) {
                ActionRule actionRule = secureRequest.getURLActionRule();
                configuredRoles = actionRule.getRoles();

            }
            ActionRule actionRule = null;
            String userName = null;
            if (!(Pattern.matches("^(/.*\\/api\\/v\\d+\\/bmp\\/.*$)", ((HttpServletRequest) request).getRequestURI()))&&!(Pattern.matches(otherThanAPIRequest, ((HttpServletRequest) request).getRequestURI()))) {
                if (configuredRoles != null) {
                    try {
                        for (String role : configuredRoles) {
                            if (authorisedUser) {
                                break;
                            } else {
                                authorisedUser = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains(role);
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Exception while getting roles : {0}", e);
                    }
                } else {
                    authorisedUser = true;
                }
            } else {
                try {
                    // The Authorization header is preferred; the auth_token request parameter is
                    // consulted only when the header is absent.
                    String apiKey = ((HttpServletRequest) request).getHeader("Authorization");
                    if (apiKey == null) {
                        apiKey = ((HttpServletRequest) request).getParameter("auth_token");
                    }
                    if (apiKey != null) {
                        JSONObject request1 = new JSONObject();
                        APIKeyScopeUtil apiKeyScopeUtil = APIKeyScopeUtil.getNewInstance();
                        request1.put("API_KEY", apiKey);
                        JSONObject userDetails = APIKeyUtil.getNewInstance().getUserDetails(request1);

                        // Any status other than "success" leaves authorisedUser false, so the
                        // request is rejected below.
                        if (userDetails.getString("status").equals("success")) {
                            List scopeIds = apiKeyScopeUtil.convertLongJSONArrayTOList(userDetails.getJSONArray("scope_ids"));
                            userId = userDetails.getLong("USER_ID");
                            loginId= DMUserHandler.getLoginIdForUserId(userId);
                            List scopeRoles = apiKeyScopeUtil.getRolesForScopes(scopeIds);

                            if (configuredRoles != null) {
                                List temp = Arrays.asList(configuredRoles);
                                // Role names from the action rule are turned into role ids so they
                                // can be compared with the role ids of the key's scopes.
                                List<Long> endpointRoles = DMUserHandler.getRoleIdsFromRoleName(temp);

                                // Any single shared role is enough. If the rule lists roles A and
                                // B and the scopes grant only B, the loop sets true on B, or
                                // breaks on the next pass after a hit.
                                for (Long role : endpointRoles) {
                                    if (authorisedUser) {
                                        break;
                                    } else {
                                        authorisedUser = scopeRoles.contains(role);
                                    }
                                }

                            } else {
                                authorisedUser = true;
                            }
                            if (authorisedUser) {
                                // Credentials are set only after the role check passes, using the
                                // user name for the derived login id and the key's user id.
                                ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(DMUserHandler.getUserName(loginId), "System", (String) null, userId);
                            }
                        }
                    } else {
                        authorisedUser = false;
                    }
                    // For self-client keys, the key alone is not enough: the SSO cookie must exist
                    // and validate together with the key, or the request is refused even after a
                    // successful role match.
                    if (SessionAPIHandler.getInstance().isAPIKeyForSelfClient(apiKey)) {
                        JSONObject request1 = new JSONObject();
                        request1.put("api_key", apiKey);
                        request1.put("session_id", ssoid);
                        if (ssoid == null || !SessionAPIHandler.getInstance().validateAPISessionKey(request1)) {
                            authorisedUser = false;
                        }
                    }

                } catch (Exception e) {
                    // Any exception here is logged, and authorisedUser keeps whatever value it had
                    // reached when the exception was thrown.
                    logger.log(Level.SEVERE, "Exception while validating api key", e);
                }
                if (!authorisedUser) {
                    // The response gets status 401 and an APIError COM0013 JSON body, and its
                    // writer is closed before the exception below is thrown.
                    final HttpServletResponse res = (HttpServletResponse) response;

                    res.setStatus(401);
                    res.setHeader("Content-Type", "application/json;charset=UTF-8");
                    res.setCharacterEncoding("UTF-8");

                    PrintWriter pout = res.getWriter();
                    pout.print(new APIError("COM0013").toJSONObject().toString());
                    pout.close();
                }
            }

            // A refused request ends with IAMSecurityException carrying the URI, and
            // chain.doFilter is not called.
            if (!authorisedUser) {
                throw new IAMSecurityException(
                        "UNAUTHORISED ENTRY FOR THE URL"
                        + ((HttpServletRequest) request).getRequestURI());
            }
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
