package com.me.mdm.api.error;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for APIErrorUtil of the host's API framework: the API error codes, each with its HTTP
 * status and message, loaded from error XML files of the form
 * {@code <errors><error code="COM0004" status="400" message="..."/></errors>}.
 */
public class APIErrorUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final APIErrorUtil INSTANCE = new APIErrorUtil();

    private final Map<String, String[]> errors = new ConcurrentHashMap<>();

    public static APIErrorUtil getInstance() {
        return INSTANCE;
    }

    /** Adds the errors of the file; a file that can't be read is logged and adds nothing. */
    public void parseAndAddErrorsFromXML(final File file) {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("error");
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element error = (Element) nodes.item(i);
                this.errors.put(error.getAttribute("code"), new String[] {error.getAttribute("status"), error.getAttribute("message")});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the API errors of " + file, ex);
        }
    }

    /** The HTTP status of the error code; 500 for an unknown code. */
    public int getHttpStatus(final String errorCode) {
        final String[] error = this.errors.get(errorCode);
        return error == null ? 500 : Integer.parseInt(error[0]);
    }

    /** The message of the error code (with {0}... for its arguments); the code for an unknown one. */
    public String getMessage(final String errorCode) {
        final String[] error = this.errors.get(errorCode);
        return error == null ? errorCode : error[1];
    }
}
