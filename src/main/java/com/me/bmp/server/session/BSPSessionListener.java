/*
 * Cleans up API key records when an HTTP session ends: it drops the session's key mapping and, if
 * no other session still maps to the same key, deletes that key's BSP client entry in APIKeyInfo.
 */
package com.me.bmp.server.session;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.me.bmp.server.authentication.APIAuthKeyHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.json.JSONObject;

public class BSPSessionListener implements HttpSessionListener
{
    public void sessionCreated(final HttpSessionEvent se) {
    }
    
    public void sessionDestroyed(final HttpSessionEvent se) {
        try {
            final HttpSession session = se.getSession();
            // The id comes from the JSESSIONIDSSO attribute rather than the container's own
            // session id, so every lookup and delete below uses whatever value that attribute
            // holds.
            final String sessionId = (String)session.getAttribute("JSESSIONIDSSO");
            final String apikey = SessionAPIHandler.getInstance().getAPIKeyForSession(sessionId);
            final JSONObject request = new JSONObject();
            request.put("api_key", apikey);
            request.put("session_id", sessionId);
            // The mapping is deleted before apiHasValidSessions runs, so this session's own row is
            // not counted as a remaining user of the key.
            SessionAPIHandler.getInstance().deleteAPIKeyForSession(sessionId);
            // Remove the client API key once no session uses it anymore
            if (apikey != null && !SessionAPIHandler.getInstance().apiHasValidSessions(request)) {
                final DeleteQuery dq = (DeleteQuery)new DeleteQueryImpl("APIKeyInfo");
                dq.setCriteria(new Criteria(new Column("APIKeyInfo", "API_KEY"), apikey, 0).and(new Criteria(new Column("APIKeyInfo", "SERVICE_ID"), APIAuthKeyHandler.getBSPClientServiceID(), 0)));
                DataAccess.delete(dq);
            }
        }
        catch (final Exception e) {
            // Any failure, including a database error, is logged with no message and not rethrown,
            // so session teardown in the container continues.
            Logger.getLogger("BMPClientAPILogger").log(Level.SEVERE, null, e);
        }
    }
}
