package com.adventnet.sym.winaccess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for ADAccessProvider of the host's server framework: reads Active Directory, a
 * directory on machines that are not here. It answers from the directory file
 * conf/ad-directory.json under server.home ("domains": each with its NetBIOS name, dnsName,
 * distinguishedName, objectGUID and objects; an object has its objectClass, name,
 * distinguishedName, objectGUID and attributes such as dNSHostName, operatingSystem,
 * sAMAccountName, mail; its place in the tree is its distinguishedName). Each question asked is
 * logged. Object types as the callers ask for them: 1 computer, 2 user, 6 organizational unit,
 * 7 group, 9 container. A parent is named by its objectGUID or distinguishedName (none: the
 * domain); the scope 1 is the parent's children, 2 (or a flag) its whole subtree. An object
 * comes as Properties of the attributes asked for ("-" for one it lacks), with its type and, for
 * an organizational unit or container, hasChildren.
 */
public class ADAccessProvider {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final ADAccessProvider INSTANCE = new ADAccessProvider();

    public static ADAccessProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Binds to the domain (NetBIOS name, or its DNS name adDomainName) through its domain
     * controller and returns the domain's objectGUID. A domain the directory does not hold cannot
     * be reached: IllegalStateException.
     */
    public Object getDomainGUID(String domainName, String adDomainName, String dcName, String userName, String password, boolean isSSL, int port) {
        LOGGER.log(Level.INFO, "AD bind: domain {0} ({1}) through {2} as {3}", new Object[]{domainName, adDomainName, dcName, userName});
        JSONObject domain = findDomain(domainName);
        if (domain == null && adDomainName != null) {
            domain = findDomain(adDomainName);
        }
        if (domain == null) {
            throw new IllegalStateException("Domain controller of " + domainName + " not reachable");
        }
        return domain.getString("objectGUID");
    }

    /** The objects of that type under the parent (scope: see the class). */
    public List getADObjects(String domainName, int type, String parent, List attributes, Object scope) {
        LOGGER.log(Level.INFO, "AD objects of type {0} under {1} in {2} (scope {3})", new Object[]{type, parent, domainName, scope});
        final boolean subtree = !(scope instanceof Number) || ((Number) scope).intValue() != 1;
        return find(domainName, type, parent, subtree, null, attributes, Integer.MAX_VALUE);
    }

    /**
     * The first object of that type whose name or sAMAccountName is the given one (any case),
     * with all its attributes; null when there is none.
     */
    public Properties getThisADObjectByName(String domainName, String name, int type, Object attributes) {
        LOGGER.log(Level.INFO, "AD object {0} of type {1} in {2}", new Object[]{name, type, domainName});
        final JSONObject domain = findDomain(domainName);
        if (domain == null) {
            return null;
        }
        final JSONArray objects = domain.getJSONArray("objects");
        for (int i = 0; i < objects.length(); i++) {
            final JSONObject object = objects.getJSONObject(i);
            if (typeOf(object) == type && (name.equalsIgnoreCase(object.optString("name")) || name.equalsIgnoreCase(object.optString("sAMAccountName")))) {
                return toProperties(object, null, objects);
            }
        }
        return null;
    }

    /**
     * At most limit objects of that type under the parent (scope: see the class) whose name (or
     * sAMAccountName) starts with the search text, any case.
     */
    public List searchADObject(String domainName, int type, String search, String parent, List attributes, int scope, int limit) {
        LOGGER.log(Level.INFO, "AD search for {0} of type {1} under {2} in {3}", new Object[]{search, type, parent, domainName});
        return find(domainName, type, parent, scope != 1, search, attributes, limit);
    }

    /** The objects of that type in the whole domain whose name starts with the search text. */
    public List searchAndFetchADObject(String domainName, int type, List attributes, String search) {
        LOGGER.log(Level.INFO, "AD search for {0} of type {1} in {2}", new Object[]{search, type, domainName});
        return find(domainName, type, null, true, search, attributes, Integer.MAX_VALUE);
    }

    private static List find(String domainName, int type, String parent, boolean subtree, String search, List attributes, int limit) {
        final List result = new ArrayList();
        final JSONObject domain = findDomain(domainName);
        if (domain == null) {
            throw new IllegalStateException("Domain controller of " + domainName + " not reachable");
        }
        final JSONArray objects = domain.getJSONArray("objects");
        String parentDN = domain.getString("distinguishedName");
        if (parent != null && !parent.isEmpty() && !parent.equalsIgnoreCase(domain.getString("objectGUID")) && !parent.equalsIgnoreCase(parentDN)) {
            parentDN = null;
            for (int i = 0; i < objects.length(); i++) {
                final JSONObject object = objects.getJSONObject(i);
                if (parent.equalsIgnoreCase(object.optString("objectGUID")) || parent.equalsIgnoreCase(object.optString("distinguishedName"))) {
                    parentDN = object.getString("distinguishedName");
                }
            }
            if (parentDN == null) {
                return result;
            }
        }
        final String prefix = search == null ? "" : search.trim().replace("*", "").toLowerCase(Locale.ROOT);
        for (int i = 0; i < objects.length() && result.size() < limit; i++) {
            final JSONObject object = objects.getJSONObject(i);
            final String dn = object.getString("distinguishedName");
            final String objectParent = parentOf(dn);
            final boolean under = subtree ? dn.toLowerCase(Locale.ROOT).endsWith("," + parentDN.toLowerCase(Locale.ROOT)) : objectParent.equalsIgnoreCase(parentDN);
            final boolean named = object.optString("name").toLowerCase(Locale.ROOT).startsWith(prefix)
                    || object.optString("sAMAccountName").toLowerCase(Locale.ROOT).startsWith(prefix);
            if (typeOf(object) == type && under && named) {
                result.add(toProperties(object, attributes, objects));
            }
        }
        return result;
    }

    private static Properties toProperties(JSONObject object, List attributes, JSONArray objects) {
        final Properties props = new Properties();
        if (attributes == null) {
            for (final String key : object.keySet()) {
                props.put(key, String.valueOf(object.get(key)));
            }
        } else {
            for (final Object attribute : attributes) {
                props.put(attribute, object.has((String) attribute) ? String.valueOf(object.get((String) attribute)) : "-");
            }
        }
        final int type = typeOf(object);
        props.put("type", String.valueOf(type));
        if (type == 6 || type == 9) {
            boolean hasChildren = false;
            for (int i = 0; i < objects.length() && !hasChildren; i++) {
                hasChildren = parentOf(objects.getJSONObject(i).getString("distinguishedName")).equalsIgnoreCase(object.getString("distinguishedName"));
            }
            props.put("hasChildren", Boolean.valueOf(hasChildren));
        }
        return props;
    }

    private static String parentOf(String dn) {
        final int comma = dn.indexOf(',');
        return comma < 0 ? "" : dn.substring(comma + 1);
    }

    private static int typeOf(JSONObject object) {
        switch (object.optString("objectClass")) {
            case "computer":
                return 1;
            case "user":
                return 2;
            case "organizationalUnit":
                return 6;
            case "group":
                return 7;
            case "container":
                return 9;
            default:
                return -1;
        }
    }

    /** The domain of that NetBIOS or DNS name in the directory file, or null. */
    private static JSONObject findDomain(String name) {
        final JSONArray domains = readDirectory().optJSONArray("domains");
        for (int i = 0; domains != null && i < domains.length(); i++) {
            final JSONObject domain = domains.getJSONObject(i);
            if (domain.getString("name").equalsIgnoreCase(name) || domain.optString("dnsName").equalsIgnoreCase(name)) {
                return domain;
            }
        }
        return null;
    }

    /** The directory file conf/ad-directory.json under server.home. */
    public static JSONObject readDirectory() {
        final File file = new File(System.getProperty("server.home"), "conf" + File.separator + "ad-directory.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read the directory file " + file, ex);
        }
    }
}
