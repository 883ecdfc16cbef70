/*
 * Hands out one instance of each service, made once when the class loads and shared by every
 * caller; file access alone is fetched from another factory on each call.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

/**
 * Stand-in for ApiFactoryProvider of the host's device-management framework: hands out the host's
 * services (signed-in user, cache, demo mode, usage evaluator, files, mail, scheduler, server
 * settings).
 */
public class ApiFactoryProvider {

    private static final AuthUtilAccessAPI AUTH = new AuthUtilAccessAPI();
    private static final CacheAccessAPI CACHE = new CacheAccessAPI();
    private static final DemoUtilAPI DEMO = new DemoUtilAPI();
    private static final EvaluatorAPI EVALUATOR = new EvaluatorAPI();
    private static final MailSettingAPI MAIL = new MailSettingAPI();
    private static final SchedulerAPI SCHEDULER = new SchedulerAPI();
    private static final ServerSettingsAPI SERVER_SETTINGS = new ServerSettingsAPI();

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH;
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return CACHE;
    }

    public static DemoUtilAPI getDemoUtilAPI() {
        return DEMO;
    }

    public static EvaluatorAPI getEvaluatorAPI() {
        return EVALUATOR;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return com.adventnet.sym.server.fileaccess.ApiFactory.getFileAccessAPI();
    }

    public static MailSettingAPI getMailSettingAPI() {
        return MAIL;
    }

    public static SchedulerAPI getSchedulerAPI() {
        return SCHEDULER;
    }

    public static ServerSettingsAPI getServerSettingsAPI() {
        return SERVER_SETTINGS;
    }
}
