package host;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.service.DCServerBuildHistoryProvider;
import com.me.bmp.server.service.BSPPMService;
import com.me.bmp.server.service.BrowserManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;

/**
 * Stand-in for the host server's start (the host framework is not in this repository). It does the
 * host's part and no more: sets server.home, opens the database (creating the tables on first
 * start), starts Tomcat with the module's web application (webapps/BrowserManager, served under
 * the context path setting), and runs the module's services (create then start; stop then destroy on
 * shutdown), with the host's scheduler running, and sets the module's add-on to the status of its
 * setting. Settings come from conf/host.properties under server.home; a system property of the
 * same name wins.
 */
public class Main {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    /** The module's add-on, of the setting addon.status. */
    private static final String ADD_ON = "BrowserSecurity";

    private static Main instance;

    private final Properties settings;
    private final List<Service> services = new ArrayList<>();
    private Tomcat tomcat;

    private Main(final Properties settings) {
        this.settings = settings;
    }

    public static void main(final String[] args) throws Exception {
        final Main main = start();
        Runtime.getRuntime().addShutdownHook(new Thread(main::stop));
        main.tomcat.getServer().await();
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Starts the host with the settings of conf/host.properties, overridden by system properties.
     */
    public static synchronized Main start() throws IOException, LifecycleException, SQLException, java.net.URISyntaxException {
        if (System.getProperty("server.home") == null) {
            System.setProperty("server.home", "home");
        }
        final File home = new File(System.getProperty("server.home")).getAbsoluteFile();
        System.setProperty("server.home", home.getPath());
        final Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(home, "conf" + File.separator + "host.properties"))) {
            settings.load(in);
        }
        for (final String name : settings.stringPropertyNames()) {
            settings.setProperty(name, System.getProperty(name, settings.getProperty(name)).replace("${server.home}", home.getPath()));
            // The host's settings are also system properties, where the module reads them so.
            System.setProperty(name, settings.getProperty(name));
        }
        // The server's log, beside the console's, under the server home.
        new File(home, "logs").mkdirs();
        final java.util.logging.FileHandler log = new java.util.logging.FileHandler(new File(home, "logs").getPath() + File.separator + "bmpserver%g.log",
                5 * 1024 * 1024, 5, true);
        log.setFormatter(new java.util.logging.SimpleFormatter());
        Logger.getLogger("").addHandler(log);
        instance = new Main(settings);
        instance.run(home);
        return instance;
    }

    public String getSetting(final String name) {
        return this.settings.getProperty(name);
    }

    public int getPort() {
        return this.tomcat.getConnector().getLocalPort();
    }

    public String getContextPath() {
        return this.settings.getProperty("context.path");
    }

    private void run(final File home) throws LifecycleException, IOException, SQLException, java.net.URISyntaxException {
        Database.open(this.settings.getProperty("db.url"));
        final boolean fresh = Database.createTables(new File(home, "conf" + File.separator + "BrowserManager" + File.separator + "db" + File.separator + "bmp-schema.sql"));
        ApiFactoryProvider.getSchedulerAPI().start();
        this.tomcat = new Tomcat();
        this.tomcat.setBaseDir(new File(home, "work").getPath());
        this.tomcat.setPort(Integer.parseInt(this.settings.getProperty("http.port")));
        this.tomcat.getConnector();
        // Single sign-on: the sign-in cookie JSESSIONIDSSO, whose id the module ties API keys to.
        this.tomcat.getHost().getPipeline().addValve(new org.apache.catalina.authenticator.SingleSignOn());
        final Context context = this.tomcat.addWebapp(this.getContextPath(), new File(home, "webapps" + File.separator + "BrowserManager").getPath());
        context.setParentClassLoader(Main.class.getClassLoader());
        this.tomcat.start();
        LOGGER.log(Level.INFO, "Server listening on port {0}", String.valueOf(this.getPort()));
        if (fresh) {
            this.install();
        }
        try {
            Certificates.createRootCA();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot make the server root CA", ex);
        }
        DCServerBuildHistoryProvider.getInstance().updateDCServerStart();
        this.services.add(new BrowserManagerService());
        this.services.add(new BSPPMService());
        for (final Service service : this.services) {
            try {
                service.create(new WritableDataObject());
            } catch (Exception | LinkageError ex) {
                LOGGER.log(Level.SEVERE, "Service create failed: " + service.getClass().getName(), ex);
            }
        }
        // The host's own daily schedule: the usage tracker's upload.
        if (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("METrackerScheduler")) {
            final java.util.HashMap<String, String> tracker = new java.util.HashMap<>();
            tracker.put("schedulerName", "METrackerScheduler");
            tracker.put("taskName", "METracker");
            tracker.put("className", "com.me.devicemanagement.onpremise.server.metrack.METrackerTask");
            tracker.put("schType", "Daily");
            tracker.put("time", "3:0:0");
            tracker.put("skip_missed_schedule", "true");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(tracker);
        }
        for (final Service service : this.services) {
            try {
                service.start();
            } catch (Exception | LinkageError ex) {
                LOGGER.log(Level.SEVERE, "Service start failed: " + service.getClass().getName(), ex);
            }
        }
        // The module's first-start hook (plug-in first.start), which acts only on the first start.
        final String firstStart = Plugins.className("first.start");
        if (firstStart != null) {
            try {
                Class.forName(firstStart).getMethod("firstInitialize").invoke(null);
            } catch (ReflectiveOperationException ex) {
                LOGGER.log(Level.SEVERE, "First-start hook failed: " + firstStart, ex);
            }
        }
        // The add-on's status of the setting addon.status, set through the host's add-on manager
        // when it differs from the one stored for the server's customer.
        final String addOnStatus = this.settings.getProperty("addon.status");
        final Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
        if (addOnStatus != null && !addOnStatus.equals(Sql.queryValue("SELECT s.STATUS FROM AddOnStatus s JOIN AddOns a ON a.ADD_ON_ID = s.ADD_ON_ID"
                + " WHERE a.ADD_ON_NAME = ? AND s.CUSTOMER_ID = ?", ADD_ON, customerId))) {
            try {
                AddOnHandler.getInstance().enableOrDisbaleAddOns(new JSONObject().put("add_on_name", ADD_ON).put("status", addOnStatus).put("customer_id", customerId));
            } catch (RuntimeException ex) {
                LOGGER.log(Level.SEVERE, "Add-on status " + addOnStatus + " not set", ex);
            }
        }
    }

    /**
     * What the host's installer leaves in a new database: the installation time, and the server's
     * own details (name, addresses, ports, agent version) in DCServerInfo.
     */
    private void install() throws IOException {
        Settings.setInstallation("it", String.valueOf(System.currentTimeMillis()));
        // No sign-in yet: the last sign-in ("ll") is empty and the sign-in count ("lc") 0.
        Settings.setInstallation("ll", "");
        Settings.setInstallation("lc", "0");
        final java.net.InetAddress address = java.net.InetAddress.getLocalHost();
        final Properties info = new Properties();
        info.setProperty("SERVER_MAC_NAME", address.getHostName());
        info.setProperty("SERVER_FQDN", address.getCanonicalHostName());
        info.setProperty("SERVER_MAC_IPADDR", address.getHostAddress());
        info.setProperty("SERVER_SEC_IPADDR", "--");
        info.setProperty("SERVER_PORT", String.valueOf(this.getPort()));
        info.setProperty("HTTPS_PORT", this.settings.getProperty("https.port"));
        info.setProperty("AGENT_VERSION", Settings.product("agentversion"));
        info.setProperty("OS_NAME", System.getProperty("os.name"));
        com.adventnet.sym.server.util.SyMUtil.addOrUpdateDCServerInfo(info);
    }

    /**
     * Stops the services (stop then destroy), Tomcat and the database.
     */
    public synchronized void stop() {
        for (final Service service : this.services) {
            try {
                service.stop();
                service.destroy();
            } catch (Exception | LinkageError ex) {
                LOGGER.log(Level.SEVERE, "Service stop failed: " + service.getClass().getName(), ex);
            }
        }
        this.services.clear();
        ApiFactoryProvider.getSchedulerAPI().stop();
        com.me.devicemanagement.framework.server.queue.DCQueueHandler.stopQueues();
        try {
            this.tomcat.stop();
            this.tomcat.destroy();
        } catch (LifecycleException ex) {
            LOGGER.log(Level.SEVERE, "Tomcat stop failed", ex);
        }
        Database.close();
        instance = null;
    }
}
