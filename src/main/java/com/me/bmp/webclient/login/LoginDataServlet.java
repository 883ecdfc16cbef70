/*
 * Answers each request with one JSON object of settings that a login page reads. These include
 * demo mode, MSP status, license type, a password-changed flag, support links from I18N message
 * keys, HTTPS and port values, login counters, the build number and an addon-service parameter.
 * The object is written once, at the end, as application/JSON. If any step fails before the write,
 * nothing is written, the error is logged and status 500 is set.
 */
package com.me.bmp.webclient.login;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataServlet extends HttpServlet {
    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JSONObject jsonObject = new JSONObject();
        response.setHeader("Access-Control-Allow-Origin", "*");
        try {
            jsonObject.put("is_demo_mode", ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            jsonObject.put("is_msp", CustomerInfoUtil.getInstance().isMSP());
            jsonObject.put("license_type", LicenseProvider.getInstance().getLicenseType());

            String adminPasswordChanged = SyMUtil.getSyMParameter("IS_PASSWORD_CHANGED");
            // Any non-null value other than "false", in any case, counts as changed, so "TRUE"
            // gives "true", while null or "False" gives "false".
            if (adminPasswordChanged != null && !adminPasswordChanged.equalsIgnoreCase("false")) {
                jsonObject.put("is_password_changed", "true");
            } else {
                jsonObject.put("is_password_changed", "false");
            }

            jsonObject.put("get_quote", I18N.getMsg("bsp.support.GET_QUOTE_URL", new Object[0]));
            jsonObject.put("forums", I18N.getMsg("bsp.support.FORUMS_URL", new Object[0]));
            jsonObject.put("blogs", I18N.getMsg("bsp.support.BLOGS_URL", new Object[0]));
            jsonObject.put("website", I18N.getMsg("bsp.support.WEBSITE", new Object[0]));
            jsonObject.put("user_guide", I18N.getMsg("bsp.support.HELP_URL", new Object[0]));
            // With org.json, putting a null value drops the key, so a missing parameter leaves out
            // "https_enabled" instead of sending null; the same applies to the two entries at the
            // end.
            jsonObject.put("https_enabled", SyMUtil.getSyMParameter("ENABLE_HTTPS"));
            jsonObject.put("ssl_port", 9393);
            // The result is true only when the "ll" property is empty; if the call returned null,
            // equalsIgnoreCase would throw and the request would end with status 500.
            jsonObject.put("first_login", SyMUtil.getInstallationProperty("ll").equalsIgnoreCase(""));
            // "lc" is parsed only when it is not empty, so "7" gives 7; a non-numeric value
            // throws, and the generic catch sets status 500.
            jsonObject.put("login_count", (!SyMUtil.getInstallationProperty("lc").equalsIgnoreCase("")) ? Integer.parseInt(SyMUtil.getInstallationProperty("lc")) : 0);
            jsonObject.put("build_number", SyMUtil.getProductProperty("buildnumber"));
            jsonObject.put("bspaddon_service", SyMUtil.getSyMParameter("bspaddon_service"));

            response.setContentType("application/JSON");
            // Concatenating with "" calls the object's toString, which renders the JSON text.
            response.getWriter().write("" + jsonObject);
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, " ---------- JSONException Occurred ---------- ", ex);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " ---------- Exception Occurred ---------- ", ex);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
