/*
 * Stand-in for the Baidu map SDK's engine manager (the SDK is a renderer and is not rebuilt here):
 * it keeps the key it was given and whether it runs, so the app's map screens can start and stop it.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
    private final Application application;
    private String key;
    private boolean running;

    public BMapManager(Application application) {
        this.application = application;
    }

    /**
     * The listener is ignored and the key is not checked; Baidu's manager reports key validation
     * to it.
     */
    public boolean init(String strKey, Object listener) {
        key = strKey;
        return application != null;
    }

    public boolean start() {
        running = key != null;
        return running;
    }

    public boolean stop() {
        running = false;
        return true;
    }

    public void destroy() {
        running = false;
        key = null;
    }
}
