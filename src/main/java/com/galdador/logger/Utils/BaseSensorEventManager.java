/*
 * Process-wide singleton that attaches to the magnetic field, gyroscope and accelerometer sensors
 * while registered handlers need them. It throttles their events per sensor type, derives a moving
 * or still state from the accelerometer, and passes each event to weakly held ISensorEventHandler
 * objects. registerListener attaches the sensors and enrols the manager with BackgroundWorker,
 * whose excute calls re-attach them at most every two minutes. onSensorChanged detaches them again
 * once no live handler reports foreground activity and the one-second window opened by excute has
 * passed, so in the background the sensors run in short bursts.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galdador.interfaces.ISensorEventHandler;
import com.galdador.interfaces.I_Excutable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class BaseSensorEventManager implements SensorEventListener, I_Excutable {
    protected SensorInfo sensorInfo = new SensorInfo();

    /**
     * Time excute last acted; null until its first call.
     */
    Date lastExcuteTime;
    /**
     * A non-null value means the device is treated as moving and holds the last time a large
     * enough accelerometer change was seen. It starts as now, so the state begins as moving.
     */
    Date lastMovingTime = new Date();
    float lastAccelerometerValue;
    /**
     * Durations used by the gates in onSensorChanged: one minute between purges of cleared
     * handlers, then 300 ms and 50 ms per-sensor-type spacing for background and foreground
     * delivery.
     */
    DurationChecker oneMinuteChecker = new DurationChecker().setDuration(60*1000);
    DurationChecker burstChecker = new DurationChecker().setDuration(300);

    DurationChecker rapidChecker = new DurationChecker().setDuration(50);
    /**
     * Keys of cleared handlers awaiting the periodic purge, collected without duplicates across
     * events.
     */
    ArrayList<Integer> staleHandlerKeys = new ArrayList<Integer>();

    private SensorManager mSensorManager;

    private void detachSystemSensor() {

        if(mSensorManager!=null) {
            mSensorManager.unregisterListener(this);
        }

    }

    private static BaseSensorEventManager instance;
    public static BaseSensorEventManager getBaseSensorEventManager() {

        if (instance == null) instance = new BaseSensorEventManager();

        return instance;
    }

    public static boolean registerSensorEventListener(ISensorEventHandler handler) {
        if (getBaseSensorEventManager() != null) {
            getBaseSensorEventManager().registerListener(handler);
            return true;
        }
        return false;
    }

    public static boolean unRegisterSensorEventListener(ISensorEventHandler handler) {
        if (getBaseSensorEventManager() != null) {
            getBaseSensorEventManager().unregisterListener(handler);
            return true;
        }
        return false;
    }

    ISensorEventHandler removeOnSensorEventHandler(ISensorEventHandler handler) {
        if (sensorEventHandlers.containsKey(handler.hashCode())) {
            sensorEventHandlers.remove(handler.hashCode());
            return handler;
        }
        return null;
    }

    static {
        new LinkedList<ISensorEventHandler>();
        new LinkedList<ISensorEventHandler>();
        new LinkedList<ISensorEventHandler>();
    }

    HashMap<Integer, WeakReference<ISensorEventHandler>> sensorEventHandlers =  new HashMap<Integer, WeakReference<ISensorEventHandler>>();
    Date lastForegroundTime = null;
    long foregroundTimeout = 1000;

    /**
     * Calls the type-specific callback and then the generic onSensorChanged; other sensor types
     * return before either. lastIsMov is non-null only on the event where the movement state
     * flipped, so onDeviceMovingStatusChanged fires on transitions, not on every sample.
     */
    void dispatchSensorEvent(SensorEvent event, ISensorEventHandler iSensorEventHandler, Boolean lastIsMov) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                iSensorEventHandler.onAccelerometerChanged(event, sensorInfo);
                if (lastIsMov != null)
                    iSensorEventHandler.onDeviceMovingStatusChanged(lastIsMov);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                iSensorEventHandler.onMagneticFieldChanged(event, sensorInfo);
                break;
            case Sensor.TYPE_GYROSCOPE:
                iSensorEventHandler.onGyroscopeChanged(event, sensorInfo);
                break;
            default:
                return;
        }

        iSensorEventHandler.onSensorChanged(event, sensorInfo);
    }

    /**
     * True when any live handler reports foreground activity; this selects the faster 50 ms gate
     * in onSensorChanged.
     */
    boolean hasForegroundHandler() {
        for (int key : sensorEventHandlers.keySet()) {
            WeakReference<ISensorEventHandler> handler = sensorEventHandlers.get(key);
            if (handler.get() != null && handler.get().isForgroundActive())
                return true;

        }
        return false;
    }


    public ISensorEventHandler addOnSensorEventHandler(ISensorEventHandler handler) {
        if (!sensorEventHandlers.containsKey(handler.hashCode())) {
            sensorEventHandlers.put(handler.hashCode(), new WeakReference<ISensorEventHandler>(handler));
            return handler;
        }
        return null;
    }

    protected void onAccelerometerSample() {
    }

    protected void onMovementChanged() {
    }

    protected void onGyroscopeSample() {
    }

    protected void onMagneticFieldSample() {
    }

    /**
     * Called repeatedly by BackgroundWorker, but acts at most once per 120 000 ms. When handlers
     * exist, it opens a one-second foreground window and re-attaches the sensors. Always returns
     * false.
     */
    @Override
    public boolean excute() {

        //120*1000
        if (lastExcuteTime == null  || (CommonHelpers.currentTimeMillis()-lastExcuteTime.getTime())>2*60*1000) {
            lastExcuteTime = new Date();

            if(sensorEventHandlers.size()>0) {
                lastForegroundTime = new Date();
                initialize();
            }

        }

        return false;
    }

    protected void onBeforeSensorEvent() {
    }


    public void initialize() {
        // Get an instance of the SensorManager

        if(mSensorManager==null)
            mSensorManager = (SensorManager) Utils.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first lets repeated calls avoid registering the same listener twice per
        // sensor; sensors the device lacks are skipped.
        mSensorManager.unregisterListener(this);

        // Register this class as a listener for the magnetic field, gyroscope and
        // accelerometer sensors

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_UI);

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    SensorManager.SENSOR_DELAY_UI);

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        synchronized (BaseSensorEventManager.class){
            for (int key : sensorEventHandlers.keySet()) {
                WeakReference<ISensorEventHandler> handler = sensorEventHandlers.get(key);
                if (handler.get() != null)
                    handler.get().onAccuracyChanged(sensor, accuracy, sensorInfo);


            }
        }

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        String sensorGuid = String.valueOf(event.sensor.getType());

        // Throttles per sensor type: a foreground handler gets the 50 ms gate, otherwise the 300
        // ms one is used. Events the gate rejects are dropped before any hook or handler sees
        // them.
        if (hasForegroundHandler()) {
            if (!rapidChecker.checkDue(sensorGuid)) return;
        } else {
            if (!burstChecker.checkDue(sensorGuid)) return;
        }
        onBeforeSensorEvent();

        Boolean lastIsMov = null;

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.onAccelerometerSample();

            {
                // Movement uses only the first axis value and its change since the previous
                // accepted sample, with hysteresis. While moving, a change over 0.5 refreshes the
                // timestamp, and 300 000 ms without one marks the device still; while still, a
                // change over 1.5 is needed. Example: values[0] going from 0.2 to 2.0 gives 1.8,
                // so a still device becomes moving.
                float movingForce = event.values[0];
                float movingDiff = Math.abs(movingForce - lastAccelerometerValue);
                lastAccelerometerValue = movingForce;

                if (lastMovingTime != null) {

                    if (movingDiff > .5f)
                        lastMovingTime = new Date();
                    if (CommonHelpers.currentTimeMillis() - lastMovingTime.getTime() >= 10 * 60 * 1000 / 2) {
                        lastMovingTime = null;
                        onMovementChanged();
                        lastIsMov = false;
                    }
                } else {
                    if (movingDiff > 1.5f) {
                        lastMovingTime = new Date();
                        onMovementChanged();
                        lastIsMov = true;
                    }

                }


            }

        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            this.onMagneticFieldSample();


        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            this.onGyroscopeSample();


        } else
            return;


        boolean isOfActivity = false;

        ISensorEventHandler iSensorEventHandler;

        // Cleared handlers are only noted here and are removed after the loop once the minute gate
        // allows, so the map is not modified during iteration.
        for (int key : sensorEventHandlers.keySet()) {
            WeakReference<ISensorEventHandler> handler = sensorEventHandlers.get(key);
            if (handler.get() != null) {
                iSensorEventHandler = handler.get();
                if (iSensorEventHandler.isForgroundActive())
                    isOfActivity = true;
                dispatchSensorEvent(event, iSensorEventHandler, lastIsMov);


            } else {
                if (!staleHandlerKeys.contains(key))
                    staleHandlerKeys.add(key);
            }
        }


        if (oneMinuteChecker.checkDue()) {
            for (int key : staleHandlerKeys)
                sensorEventHandlers.remove(key);
            staleHandlerKeys.clear();
        }

        // Sensors stay attached while within foregroundTimeout (1000 ms) of excute's re-attach, or
        // while a live handler reported foreground activity during this event. Otherwise they are
        // detached until the next excute or registerListener.
        boolean observeEvent = lastForegroundTime != null && CommonHelpers.currentTimeMillis() - lastForegroundTime.getTime() < foregroundTimeout;
        if (!observeEvent && lastForegroundTime != null)
            lastForegroundTime = null;


        if (!observeEvent && !isOfActivity) detachSystemSensor();
    }

    /**
     * Attaches the sensors before adding the handler, and enrols this manager with
     * BackgroundWorker for periodic excute calls.
     */
    public void registerListener(ISensorEventHandler sensorEventHandler) {

        initialize();

        addOnSensorEventHandler(sensorEventHandler);
        BackgroundWorker.getSharedInstance().registerJob(this);
    }

    /**
     * Sensors and the background job are released only once the handler map is empty.
     */
    public void unregisterListener(ISensorEventHandler sensorEventHandler) {

        removeOnSensorEventHandler(sensorEventHandler);

        // Don't receive any more updates from either sensor.
        if (sensorEventHandlers.size() == 0) {
            detachSystemSensor();
            BackgroundWorker.getSharedInstance().unregisterJob(this);
        }

    }
}
