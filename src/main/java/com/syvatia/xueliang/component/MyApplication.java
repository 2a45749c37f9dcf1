/*
 * Sets up process-wide state when the app starts: a static instance, the SDK imported from
 * com.mob, the shared HTTP client and the file logger. It keeps a list of activities that
 * addActivity appends to and the lifecycle callback removes on destroy, so exit() finishes only
 * the ones still open. It also stores screenshot media through plain getters and setters.
 */
package com.syvatia.xueliang.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.mob.MobSDK;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.log.LogInterceptor;

import com.syvatia.xueliang.model.Media;
import com.syvatia.xueliang.utils.FileLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class MyApplication extends MultiDexApplication {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run during the rest of onCreate can reach getInstance; before
        // onCreate it returns null.
        instance = this;
        MobSDK.init(this);
        //---log
        String tag = "TAG";
        // Connect and read time out after 10 seconds, and every call passes through a logging
        // interceptor tagged "TAG".
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LogInterceptor(tag))
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Each host check is passed straight to HttpsURLConnection's default
                        // verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();
        // HttpClient.get() calls elsewhere use this client; the vote image requests pass their own
        // 20-second timeouts.
        HttpClient.initClient(okHttpClient);
        //---应用--log
        new FileLogger(getApplicationContext());
        // A destroyed screen leaves the list that exit() finishes.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // LinkedList.remove drops only the first match, so an activity added twice stays
                // listed once after it is destroyed.
                activityList.remove(activity);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    /**
     * 单例
     */
    public static synchronized MyApplication getInstance() {
        // Returns the field set in onCreate; the lock covers only this read.
        return instance;
    }


    /**
     * Filled only by addActivity; activities that never call it are not finished by exit().
     */
    private LinkedList<Activity> activityList = new LinkedList<Activity>();

    /**
     * 添加Activity集合
     */
    public void addActivity(Activity activity) {
        // Activities are appended here and removed when destroyed. exit() finishes every one still held.
        this.activityList.add(activity);
    }

    /**
     * 遍历activityList退出程序
     */
    public void exit() {
        try {
            // finish() only schedules destruction; entries leave the list later through
            // onActivityDestroyed, not here.
            for (Activity activity : activityList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            // Any exception while finishing is printed and ends the loop, leaving later activities
            // open.
            e.printStackTrace();
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a collection; the call does not force one.
        System.gc();
    }

    /**
     * Written only by setApplication; getApplication returns null until then.
     */
    private static Application app;

    public static Application getApplication() {
        return app;
    }

    private void setApplication(Application app) {
        this.app = app;
    }

    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * Screenshot list and single screenshot shared through this instance; both are null until set
     * and the setters store the reference passed.
     */
    private List<Media> mScreenShots;

    public List<Media> getmScreenShots() {
        return mScreenShots;
    }

    public void setmScreenShots(List<Media> mScreenShots) {
        this.mScreenShots = mScreenShots;
    }

    private Media mScreenShot;

    public Media getmScreenShot() {
        return mScreenShot;
    }

    public void setmScreenShot(Media mScreenShot) {
        this.mScreenShot = mScreenShot;
    }
}
