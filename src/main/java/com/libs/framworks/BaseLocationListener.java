/*
 * Gets location fixes in short request bursts from the GPS, network and passive providers, keeps a
 * short queue of recent records and decides how often to ask for a new fix. Accelerometer
 * callbacks act as the clock: they pick a DurationChecker by tracing mode, motion, screen and
 * background state, and start a burst when it is due and none is running. A burst ends at the
 * first fix, because onLocationChanged stops updates, or after 8 seconds through a Handler timeout
 * that counts a failure. Registered ILocationListener objects get provider and status callbacks
 * and, on registration, the last known location. When the last one unregisters, the sensor and
 * network hooks are removed and updates stop.
 */
package com.libs.framworks;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.interfaces.IPowerConnectedStatusHandler;
import com.galdador.interfaces.ISensorEventHandler;
import com.galdador.logger.Utils.BaseReceiver;
import com.galdador.logger.Utils.BaseSensorEventManager;
import com.galdador.logger.Utils.ILocationListener;
import com.galdador.logger.Utils.SensorInfo;
import com.galdador.logger.Utils.Utils;
import com.libs.dataBase.DaoLocationRecord;
import com.libs.events.MyNotificationManager;
import com.libs.utils.DurationChecker;
import com.galdador.logger.Utils.GpsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BaseLocationListener implements LocationListener, INetworkChangeHandler, IPowerConnectedStatusHandler, ISensorEventHandler {

    /**
     * FIFO of recent fixes. onLocationChanged caps it at 11 entries: at size 11 it drops the
     * oldest before adding the new one.
     */
    public Queue<DaoLocationRecord> cachedList;
    /**
     * Replaced only when GpsUtils.isBetterLocation prefers the new fix, so it can differ from the
     * newest queued record.
     */
    public Location currentBestLocation;
    /**
     * Stays null until initGPS finds the GPS or network provider enabled; the public entry points
     * treat null as not yet initialised.
     */
    public LocationManager lms;
    /**
     * Time tracing was last turned on; turning it off is refused until more than 3 minutes have
     * passed since then.
     */
    Date tracingStartTime;
    /**
     * Last accepted fix, used to drop repeated coordinates and to measure distance moved.
     */
    Location previousLocation;
    List<ILocationListener> listeners;
    //設定重複請求anewLocation的最長間隔.適用於使用者靜止不動,應該長間隔才重複請求，否則全失敗狀態應該也要頻繁重複請求
    DurationChecker screenOffChecker = new DurationChecker().setDuration(10 * 60000);
    DurationChecker backgroundChecker = new DurationChecker().setDuration(3 * 60000);
    /**
     * Replaced on every registLocationListener call, so this 1-minute value only holds until the
     * first registration, which defaults to 30 seconds. Tracing mode also uses this interval.
     */
    DurationChecker foregroundChecker = new DurationChecker().setDuration(1 * 60000);
    /**
     * Incremented by each burst timeout and reset by each accepted fix; above 3 it asks for
     * tracing mode to end.
     */
    int failedFixingCount;
    /**
     * True while a burst is active; it blocks a new burst unless forcePush is set, and
     * onLocationChanged or the timeout clears it.
     */
    boolean requestingUpdates;
    /**
     * Incremented by each startLocationUpdates burst so an earlier burst's timeout does nothing.
     */
    int burstSequence;
    boolean tracingMode;
    /**
     * Null while the device reports it is not moving, which stops non-tracing requests. Set to now
     * at construction, so accelerometer-driven requests wait 20 seconds at start-up.
     */
    Date lastMovingTime;

    public BaseLocationListener() {
        listeners = new ArrayList<>();
        cachedList = new LinkedList<>();

        lastMovingTime = new Date();
        failedFixingCount = 0;
        tracingMode = false;
        requestingUpdates = false;
    }

    /**
     * Picks the newer of the network and GPS last-known fixes by getTime. If only one exists it is
     * returned, and if neither exists the result is null. A tie goes to GPS because the comparison
     * is strict.
     */
    private Location getLastLocation() {
        Location networkLoc = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gpsLoc = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (networkLoc == null) {
            if (gpsLoc == null) {
                return null;
            }
            return gpsLoc;
        } else {
            if (gpsLoc == null) {
                return networkLoc;
            }
            if (networkLoc.getTime() > gpsLoc.getTime()) {
                return networkLoc;
            }
            return gpsLoc;
        }
    }

    /**
     * Returns false here, so every log notification in this class stays off unless a subclass
     * overrides it.
     */
    Boolean shouldLogFailure() {
        return false;
    }

    /**
     * Does nothing while lms is null, or while a burst is running and forcePush is false. When no
     * registered listener is in the foreground, it posts notification id 1, which
     * unRegistLocationListener cancels.
     */
    synchronized void startLocationUpdates(Boolean forcePush) {
        if ((forcePush || !requestingUpdates) && lms != null) {
            if (!isForgroundActive()) {
                MyNotificationManager.sendNotification(Utils.getAppContext(), 1, "背景定位作業", "提醒：背景定位仍執行中" + new Date().toString(), android.R.drawable.ic_dialog_info, android.R.drawable.ic_dialog_info, Color.rgb(0, 0, 0), 4, null, null);
            }
            // Removing first keeps this listener from being registered twice on a provider when a
            // burst is forced over a running one.
            lms.removeUpdates(this);
            // Each provider reports at most every 100 ms and only after 10 m of movement; the
            // first fix from any provider ends the burst.
            lms.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100L, 10.0F, this);
            lms.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 100L, 10.0F, this);
            lms.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100L, 10.0F, this);
            requestingUpdates = true;

            // 若8秒內仍未收到定位，視為定位失敗
            final int burst = ++burstSequence;
            // new Handler() binds to the calling thread's Looper, so this method has to run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Counts as a failure only if no fix arrived and this is still the newest
                    // burst. Example: burst 1 starts at 0 s and a forced burst 2 at 5 s; burst 1's
                    // timeout at 8 s sees 1 != 2 and does nothing.
                    if (requestingUpdates && burst == burstSequence) {
                        if (shouldLogFailure()) {
                            MyNotificationManager.addNotificateLog(Utils.getAppContext(), "定位失敗", null);
                        }
                        stopLocationUpdates();
                        failedFixingCount++;
                    }
                }
            }, 8000L);
        }
    }

    /**
     * Turning on always applies and restarts the 3-minute clock. Turning off applies only when
     * there is no start time or more than 3 minutes have passed. Example: on at 0, an off request
     * at 2 minutes is ignored, and one at 3 minutes 1 second applies.
     */
    void applyTracingMode(boolean newValue, String msg) {
        boolean oldValue = tracingMode;
        if (newValue) {
            tracingStartTime = new Date();
            tracingMode = newValue;
        } else if (tracingStartTime == null || (CommonHelpers.currentTimeMillis() - tracingStartTime.getTime()) > (3 * 60 * 1000)) {
            tracingStartTime = null;
            tracingMode = newValue;
        }

        if (shouldLogFailure()) {
            // Compares against the actual state, so an off request refused by the 3-minute hold
            // logs nothing.
            if (isTracingMode() != oldValue) {
                MyNotificationManager.addNotificateLog(Utils.getAppContext(), CommonHelpers.appendThreeStrings(CommonHelpers.newBuilderFromString("追蹤模式 ("), (newValue) ? "開" : "關", ")", msg), null);
            }
        }
    }

    /**
     * Subclass hook called after a new fix has been queued. It is not called for a fix that
     * repeats the previous coordinates.
     */
    protected void onLocationRecorded() {
    }

    /**
     * Subclass hook, called before the disable is passed on to listeners.
     */
    protected void onProviderLost() {
    }

    protected void onProviderRestored() {
    }

    /**
     * Does not check lms; every caller here only reaches it once initGPS has set lms.
     */
    void stopLocationUpdates() {
        lms.removeUpdates(this);
        requestingUpdates = false;
    }

    /**
     * Only the first successful call does anything. If both GPS and network providers are off, it
     * shows a message, opens the location settings and leaves lms null, so a later call tries
     * again.
     */
    public void initGPS() {
        if (lms != null) {
            return;
        }
        LocationManager service = (LocationManager) Utils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledWiFi = service
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // 偵測是否開啟GPS或是WIFI
        if (!enabledGPS && !enabledWiFi) {
            Toast.makeText(Utils.getAppContext(), "服務需要您開啟定位服務，請開啟定位服務", Toast.LENGTH_LONG).show();
            // 轉跳到開啟定位服務的設定介面
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getAppContext().startActivity(intent);
        } else {
            lms = (LocationManager) Utils.getAppContext().getSystemService(Context.LOCATION_SERVICE);

            if (Utils.getDevelopMode()) {
                Toast.makeText(Utils.getAppContext(), "initGPS服務啟動", Toast.LENGTH_LONG).show();
            }

            // Seeds the queue with the last known fix so a subclass has a record before the first
            // burst returns.
            Location lastLocation = getLastLocation();
            if (lastLocation != null) {
                DaoLocationRecord newLocation = new DaoLocationRecord(lastLocation);
                cachedList.add(newLocation);
            }
        }
    }

    /**
     * True if any registered listener reports it is in the foreground; an empty list gives false.
     */
    @Override
    public boolean isForgroundActive() {
        for (ILocationListener locationListener : listeners) {
            if (locationListener.isForgroundActive()) {
                return true;
            }
        }
        return false;
    }

    public boolean isTracingMode() {
        return tracingMode;
    }

    @Override
    public void onAccelerometerChanged(SensorEvent event, SensorInfo sensorData) {
        // More than 3 failed bursts in a row ask for tracing off, but the 3-minute hold still
        // applies.
        if (failedFixingCount > 3) {
            applyTracingMode(false, CommonHelpers.newBuilderFromString("failedFixingCount:").append(failedFixingCount).toString());
        }

        // Tracing mode uses the foreground interval whatever the screen, background or motion
        // state.
        if (isTracingMode()) {
            if (foregroundChecker.checkDue() && !requestingUpdates) {
                startLocationUpdates(false);
            }
            return;
        }
        if (lastMovingTime == null) {
            return;
        }
        // Waits until more than 20 seconds have passed since the last moving report before asking
        // for a fix.
        if ((CommonHelpers.currentTimeMillis() - lastMovingTime.getTime()) <= 20 * 1000) {
            return;
        }

        // Screen off checks every 10 minutes and background every 3 minutes. Otherwise the
        // registered foreground interval is used.
        if (Utils.getIsDeviceScreenOff()) {
            if (screenOffChecker.checkDue() && !requestingUpdates) {
                startLocationUpdates(false);
            }
        } else if (Utils.getIsApplicationBackground()) {
            if (backgroundChecker.checkDue() && !requestingUpdates) {
                startLocationUpdates(false);
            }
        } else {
            if (foregroundChecker.checkDue() && !requestingUpdates) {
                startLocationUpdates(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy, SensorInfo sensorData) {

    }

    @Override
    public void onDeviceMovingStatusChanged(boolean arrMove) {
        if (arrMove) {
            // Each moving report restarts the 20-second wait checked in onAccelerometerChanged.
            lastMovingTime = new Date();
        } else {
            lastMovingTime = null;
        }
    }

    @Override
    public void onGyroscopeChanged(SensorEvent event, SensorInfo sensorData) {
    }

    @Override
    final public void onLocationChanged(Location location) {
        // Stopping first ends the burst on the first fix and clears requestingUpdates, so the
        // pending timeout counts no failure.
        stopLocationUpdates();

        //if GPS's new location is equal to previous location, then ignore and wait for next update.
        if (previousLocation != null && previousLocation.getLatitude() == location.getLatitude() && previousLocation.getLongitude() == location.getLongitude()) {
            // A repeated fix still ends the burst above but leaves failedFixingCount, the queue
            // and onLocationRecorded untouched.
            return;
        }

        //考慮到耗電量和資料量，當定位出來跟上次距離歸零或低於精度，就視為沒動的狀況
        if (previousLocation != null) {
            double distanceCheck = GpsUtils.gps2meters(location, previousLocation);
            // Tracing turns on when there were 3 or fewer failures and the move covers the
            // accuracy plus 50 m. Example: accuracy 20 m and distance 80 m gives 80 >= 70, so on;
            // a distance of 60 m asks for off. The count is read before it is reset below.
            applyTracingMode((failedFixingCount <= 3 && (distanceCheck >= location.getAccuracy() + 50)), CommonHelpers.newBuilderFromString("failedFixingCount:(").append(failedFixingCount).append(") distance(").append(distanceCheck).append(") Accuracy:(").append(location.getAccuracy()).append(")").toString());
        }
        previousLocation = location;
        failedFixingCount = 0;
        if (shouldLogFailure()) {
            MyNotificationManager.addNotificateLog(Utils.getAppContext(), "定位成功", null);
        }

        //追加最新找到的高精度位置
        if (GpsUtils.isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
        }

        //把這次資料加入列表中
        DaoLocationRecord newLocation = new DaoLocationRecord(location);
        // Status 1 marks fixes taken while the app was in the background; other records keep the
        // DaoLocationRecord default.
        if (Utils.getIsApplicationBackground()) {
            newLocation.status = 1;
        }

        if (cachedList.size() > 10) {
            cachedList.poll();
        }
        cachedList.offer(newLocation);

        onLocationRecorded();//只有上面ok,這裡才會執行
    }

    @Override
    public void onMagneticFieldChanged(SensorEvent event, SensorInfo sensorData) {

    }

    @Override
    public void onNetworkChanged(Boolean hasNetwork) {
        // Regaining network starts a burst, which startLocationUpdates ignores while one runs or
        // lms is null.
        if (hasNetwork) {
            startLocationUpdates(false);
        }
    }

    @Override
    public void onPowerConnectedStatusChanged(boolean connected) {
        if (connected) {
            startLocationUpdates(false);
        }
    }

    @Override
    final public void onProviderDisabled(String provider) {
        if (Utils.getDevelopMode()) {
            Toast.makeText(Utils.getAppContext(), "GPS_onProviderDisabled:ToProvider:" + provider, Toast.LENGTH_LONG).show();
        }
        onProviderLost();
        for (LocationListener listener : listeners) {
            listener.onProviderDisabled(provider);
        }
    }

    @Override
    final public void onProviderEnabled(String provider) {
        if (Utils.getDevelopMode()) {
            Toast.makeText(Utils.getAppContext(), "GPS_onProviderEnabled:ToProvider:" + provider, Toast.LENGTH_LONG).show();
        }
        onProviderRestored();
        for (LocationListener listener : listeners) {
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event, SensorInfo sensorData) {
    }

    @Override
    final public void onStatusChanged(String provider, int status, Bundle extras) {
        if (Utils.getDevelopMode()) {
            Toast.makeText(Utils.getAppContext(), "GPS_onStatusChanged:Provider:" + provider + "\nstatus:" + status + "\nBundle:" + extras.toString(), Toast.LENGTH_LONG).show();
        }
        onStatusChangedBase(provider, status, extras);
        for (LocationListener listener : listeners) {
            listener.onStatusChanged(provider, status, extras);
        }
    }

    public void onStatusChangedBase(String provider, int status, Bundle extras) {

    }

    public void registLocationListener(ILocationListener klistener) {
        // Half a minute, 30000 ms, becomes the foreground and tracing interval.
        registLocationListener(klistener, DateUtils.MINUTE_IN_MILLIS / 2);
    }

    /**
     * The interval is shared, so the latest registration sets it for all listeners. Removing
     * before adding keeps one entry per listener. If lms stays null the listener is not added, but
     * the sensor and network hooks are still registered.
     */
    public void registLocationListener(ILocationListener klistener, long durationMsToNextLoction) {
        foregroundChecker = new DurationChecker().setDuration(durationMsToNextLoction);
        initGPS();
        startLocationUpdates(false);

        if (lms != null) {
            listeners.remove(klistener);
            listeners.add(klistener);

            Location lastLocation = getLastLocation();
            if (lastLocation != null) {
                // Gives a new listener a position at once instead of after the next burst.
                klistener.onLocationChanged(lastLocation);
            }
        }

        BaseSensorEventManager.registerSensorEventListener(this);
        BaseReceiver.setOnNetworkChangedHandler(this);
    }

    /**
     * Public entry; turning off is still subject to the 3-minute hold.
     */
    public void setTracingMode(boolean newValue) {
        applyTracingMode(newValue, "");
    }

    public void unRegistLocationListener(ILocationListener klistener) {
        if (lms != null) {
            listeners.remove(klistener);
            // Only the last listener leaving removes the hooks, stops updates and cancels
            // notification id 1 from startLocationUpdates.
            if (listeners.size() == 0) {
                BaseSensorEventManager.unRegisterSensorEventListener(this);
                BaseReceiver.removeNetworkChangedHandler(this);
                stopLocationUpdates();
                MyNotificationManager.cancelNotification(Utils.getAppContext(), 1);
            }
        }
    }
}
