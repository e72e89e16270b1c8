/*
 * Service that records the application in Utils.appContext when created and registers one
 * BaseReceiver at runtime for screen on, screen off and battery-changed broadcasts. A static flag
 * shows whether onStartCommand has run since the last onDestroy.
 */
package com.galdador.logger.Utils;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class BaseService extends Service {

    private static final String TAG = "BaseService";

    /**
     * Non-null once the receiver is registered, so later service instances in the same process do
     * not register it again.
     */
    static IntentFilter screenFilter;

    static boolean started = false;

    public static boolean isServiceStarted() {
        return started;
    }


    private void registerExtraFilter() {
        if (screenFilter == null) {
            BaseReceiver receiver = new BaseReceiver();
            screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

            screenFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

            getApplication().registerReceiver(receiver, screenFilter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        started = false;
    }


    public ImplemetationHolder getImplemetationHolder() {
        return new ImplemetationHolder();
    }

    /**
     * Keeps the application context and registers the screen and battery receiver
     */
    @Override
    public void onCreate() {
        Utils.appContext = getApplication();
        super.onCreate();

        if (getImplemetationHolder() != null) {
            registerExtraFilter();
            return;
        }

        registerExtraFilter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
