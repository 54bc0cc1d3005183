/*
 * Application subclass that sets up process-wide state at launch. attachBaseContext installs
 * MultiDex first. onCreate then publishes the instance and the application context through static
 * fields, sets logging, and initializes DataManager. One Volley queue is created lazily on first
 * use and shared by every addToRequestQueue call, so getInstance() returns null until onCreate has
 * run.
 */
package com.obralix.weather.livepro;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.utility.Logger;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.util.WeatherUtils;

public class BaseApplication extends Application {
    public static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication instance;
    private RequestQueue requestQueue;


    public static Context appContext;


    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests all share one tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, because classes in secondary dex files can
        // only load after it.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        // Lazy creation is not synchronized. The application context is used so the queue never
        // holds on to an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // initLibs runs before DataManager.init, so Logger.isDebug is already set for any logging
        // during that init.
        initLibs();

        DataManager.getInstance().init(getApplicationContext());

    }

    private void initLibs() {
        Logger.isDebug = WeatherUtils.isDebugEnabled();
    }

    

}
