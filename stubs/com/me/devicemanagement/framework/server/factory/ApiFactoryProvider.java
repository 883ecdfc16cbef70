package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

/**
 * Stand-in for ApiFactoryProvider of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ApiFactoryProvider {
    public static com.me.devicemanagement.framework.server.factory.AuthUtilAccessAPI getAuthUtilAccessAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.devicemanagement.framework.server.factory.CacheAccessAPI getCacheAccessAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.devicemanagement.framework.server.factory.DemoUtilAPI getDemoUtilAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static EvaluatorAPI getEvaluatorAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static FileAccessAPI getFileAccessAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.devicemanagement.framework.server.factory.MailSettingAPI getMailSettingAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.devicemanagement.framework.server.factory.SchedulerAPI getSchedulerAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.devicemanagement.framework.server.factory.ServerSettingsAPI getServerSettingsAPI() {
        throw new UnsupportedOperationException("not written yet");
    }
}
