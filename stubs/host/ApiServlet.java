package host;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.AuthUtilAccessAPI;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host's API dispatcher, mounted at <context>/api/v1/bmp/*: finds the handler of the path in
 * the route table (ApiRoutes), fills an APIRequest (the path below the mount, the query
 * parameters plus the signed-in caller's user_id, user_name, login_id and customer_id, the body,
 * the servlet request) and calls the handler's method of the HTTP method. The handler's
 * {"status": n, "RESPONSE": x} is answered with status n and body x (none for 202 and 204); an
 * HttpException with its status (500 for one outside HTTP's range) and message, an
 * APIHTTPException with its status and
 * {"error_code", "error_description"}; a path without a route is 404, a method its route does not
 * take 405, anything else 500 (COM0014). One handler object of each class serves all requests.
 */
public class ApiServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private final Map<String, ApiRequestHandler> handlers = new ConcurrentHashMap<>();

    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
        final String method = request.getMethod();
        try {
            final List<ApiRoutes.Route> routes = ApiRoutes.match(path);
            if (routes.isEmpty()) {
                throw new APIHTTPException("COM0008", new Object[0]);
            }
            final ApiRoutes.Route route = ApiRoutes.find(method, path);
            if (route == null) {
                throw new HttpException(405, "Method not allowed");
            }
            final APIRequest apiRequest = new APIRequest();
            apiRequest.pathInfo = path;
            apiRequest.requestBody = request.getInputStream().readAllBytes();
            apiRequest.parameterList = parameters(request.getQueryString());
            apiRequest.httpServletRequest = request;
            final ApiRequestHandler handler = this.handlers.computeIfAbsent(route.getHandler(), ApiServlet::create);
            final Object result;
            switch (method) {
                case "GET":
                    result = handler.doGet(apiRequest);
                    break;
                case "POST":
                    result = handler.doPost(apiRequest);
                    break;
                case "PUT":
                    result = handler.doPut(apiRequest);
                    break;
                case "DELETE":
                    result = handler.doDelete(apiRequest);
                    break;
                default:
                    throw new HttpException(405, "Method not allowed");
            }
            write(response, result);
        } catch (APIHTTPException ex) {
            writeJSON(response, ex.getHttpStatus(), ex.toJSONObject().toString());
        } catch (HttpException ex) {
            // A status outside HTTP's range (a framework error code the handler passed on) is 500.
            response.setStatus(ex.getStatus() >= 100 && ex.getStatus() <= 599 ? ex.getStatus() : 500);
            if (ex.getMessage() != null) {
                response.setContentType("text/plain;charset=UTF-8");
                response.getWriter().write(ex.getMessage());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "API request failed: " + method + " " + path, ex);
            final APIHTTPException error = new APIHTTPException("COM0014", new Object[0]);
            writeJSON(response, error.getHttpStatus(), error.toJSONObject().toString());
        }
    }

    /** The query parameters (the first value of each), and the signed-in caller. */
    private static HashMap<String, Object> parameters(final String query) throws UnsupportedEncodingException {
        final HashMap<String, Object> parameters = new HashMap<>();
        if (query != null) {
            for (final String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                final int eq = pair.indexOf('=');
                final String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                // A list given as a JSON array ("ids=[1,2]") is handed on as one.
                parameters.putIfAbsent(name, value.startsWith("[") && value.endsWith("]") ? new org.json.JSONArray(value) : value);
            }
        }
        final AuthUtilAccessAPI auth = ApiFactoryProvider.getAuthUtilAccessAPI();
        final Long loginId = auth.getLoginID();
        if (loginId != null) {
            parameters.put("login_id", String.valueOf(loginId));
            parameters.put("user_id", String.valueOf(Users.userId(loginId)));
            parameters.put("user_name", Users.loginName(loginId));
        }
        parameters.put("customer_id", String.valueOf(CustomerInfoUtil.getInstance().getCustomerId()));
        return parameters;
    }

    private static ApiRequestHandler create(final String className) {
        try {
            return (ApiRequestHandler) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create the API handler " + className, ex);
        }
    }

    private static void write(final HttpServletResponse response, final Object result) throws IOException {
        // A handler may answer with a json-simple object, which is a Map.
        final Object json = result instanceof java.util.Map ? new JSONObject((java.util.Map<?, ?>) result) : result;
        if (!(json instanceof JSONObject) || !((JSONObject) json).has("status")) {
            throw new IllegalStateException("The handler answered no status: " + result);
        }
        final JSONObject answer = (JSONObject) json;
        final int status = answer.getInt("status");
        if (status == 202 || status == 204 || !answer.has("RESPONSE")) {
            response.setStatus(status);
            return;
        }
        final Object body = answer.get("RESPONSE");
        writeJSON(response, status, body instanceof JSONObject || body instanceof JSONArray ? body.toString() : JSONObject.valueToString(body));
    }

    private static void writeJSON(final HttpServletResponse response, final int status, final String body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
}
