/*
 * Receives system broadcasts (boot, connectivity, screen, power, battery) and the alarm broadcasts
 * it schedules itself. For each one it updates shared device state through Utils, then calls a
 * subclass hook and every live listener registered for that event. Listeners sit in static maps
 * keyed by hashCode and held by WeakReference, so registering does not keep them alive, and
 * cleared references are dropped after each dispatch. refreshAlarmService picks the
 * repeating-alarm period from whether the app is in the background and reschedules only when that
 * period changes. Each alarm delivery calls it again, so the period follows foreground and
 * background transitions.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.Toast;

import com.galdador.interfaces.IAlarmCalledHandler;
import com.galdador.interfaces.IBatteryLowStatusHandler;
import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.interfaces.IPowerConnectedStatusHandler;
import com.galdador.interfaces.IScreenOnOffStatusHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BaseReceiver extends BroadcastReceiver {

    /**
     * Background alarm period in milliseconds, cached in memory and mirrored to preferences by
     * setIntevalBeAlarmedUserdefind; null until set or loaded by refreshAlarmService.
     */
    static Integer userAlarmInterval;
    /**
     * Periods in milliseconds: 30 000 (30 s) is the foreground alarm period and 300 000 (5 min)
     * the default background period; the largest constant, intevalDaily at 86 400 000, still fits
     * in an int.
     */
    public static final int intevalFast = 30 * 1000;
    public static final int intevalLazy = 20 * 60 * 1000;
    public static final int intevalNormal = 5*60*1000;

    public static final int inteval4Hours = 4* 60 * 60 * 1000;

    public static final int intevalHalfHour = 30*60*1000;
    public static final int intevalHourly =  60*60*1000;
    public static final int intevalQuaterDay =  6*60*60*1000;
    public static final int intevalHalfDay =  12*60*60*1000;
    public static final int intevalDaily =  24*60*60*1000;

    /**
     * Stores the background period both in preferences, as its decimal string, and in
     * userAlarmInterval. The running alarm is not changed here; it changes on the next
     * refreshAlarmService call whose chosen period differs from the current one.
     */
    public static void setIntevalBeAlarmedUserdefind(int inteval){
        Utils.setPrefValue(CommonHelpers.appendClassName(BaseReceiver.class, new StringBuilder(), "intevalBeAlarmedUserdefind"), String.valueOf(inteval));
        userAlarmInterval = inteval;
    }

    /**
     * Preference key set to "true" each time a boot-completed broadcast arrives.
     */
    static String bootLoadedKey = CommonHelpers.appendClassName(BaseReceiver.class, new StringBuilder(), "_BootLoaded");
    static boolean isDebugToastEnabled() {
        Boolean toastEnable = false;
        return Utils.getDevelopMode() && toastEnable;
    }

    /**
     * Chooses the alarm period and returns it: 30 000 ms while the app is in the foreground,
     * otherwise userAlarmInterval, which is loaded from preferences or defaulted to 300 000 ms on
     * first use. Needs Utils to have an application context.
     */
    public static int refreshAlarmService(){

        Context context = Utils.getAppContext();

        // Treats never-scheduled as 0, so the first comparison below differs from any positive
        // period and schedules the alarm.
        if(currentAlarmInterval==null)
            currentAlarmInterval = 0;

        int onScreen;
        if (Utils.getIsApplicationBackground()) {
            //background
            if (userAlarmInterval == null) {
                //not user define
                String userDefined = Utils.getPrefValue(BaseReceiver.class.getName()+"intevalBeAlarmedUserdefind");
                // A stored value that is not a decimal integer makes Integer.valueOf throw
                // NumberFormatException, which propagates to the caller.
                if (userDefined != null) {
                    userAlarmInterval = Integer.valueOf(userDefined);
                } else {
                    //first time invoke
                    setIntevalBeAlarmedUserdefind(intevalNormal);
                }
            }
            onScreen = userAlarmInterval;
        } else {
            onScreen = intevalFast;
        }
        // Reschedules only when the period changes. Example: the first background call with
        // nothing stored sets 300 000, which differs from 0, so an alarm is set. A later
        // background call with 300 000 returns without touching AlarmManager, and going to the
        // foreground gives 30 000 and reschedules.
        if(currentAlarmInterval!=onScreen) {

            currentAlarmInterval = onScreen;
            // The first delivery is 10 seconds from now; later ones repeat at roughly the chosen
            // period, since setInexactRepeating lets the system batch them.
            Calendar calendarAlarm = Calendar.getInstance();
            calendarAlarm.add(Calendar.SECOND, 10);

            Intent intent = new Intent(context, BaseReceiver.class);
            intent.addFlags(4194304);

            // This extra is how onReceive recognises the broadcast as its own alarm.
            intent.putExtra("AlarmCalled", "AlarmCalled");
            // The fixed request code plus FLAG_UPDATE_CURRENT reuse one PendingIntent, so
            // AlarmManager replaces the previous alarm rather than adding a second one.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, Utils.getPackageName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), onScreen, broadcast);

        }

        return currentAlarmInterval;
    }
    /**
     * Period of the alarm currently scheduled by this process, in milliseconds; 0 or null means
     * none has been scheduled yet.
     */
    static Integer currentAlarmInterval;
    /**
     * Listener maps keyed by the listener's hashCode, so two listeners with equal hashCode share
     * one slot. Values are weak references: a listener dropped elsewhere becomes a cleared entry,
     * which is removed on the next dispatch of its event.
     */
    static HashMap<Integer, WeakReference<INetworkChangeHandler>> networkChangeHandlers = new HashMap<>();
    static HashMap<Integer, WeakReference<IAlarmCalledHandler>> alarmCalledHandlers = new HashMap<>();
    static HashMap<Integer, WeakReference<IScreenOnOffStatusHandler>> screenOnOffHandlers = new HashMap<>();
    static HashMap<Integer, WeakReference<IBatteryLowStatusHandler>> batteryLowHandlers= new HashMap<>();
    static HashMap<Integer, WeakReference<IPowerConnectedStatusHandler>> powerConnectedHandlers = new HashMap<>();
    private static final String TAG = BaseReceiver.class.getName();

    /**
     * Each set method returns the handler when it was added, and null when an entry with the same
     * hashCode already exists. Each remove method returns the handler only when an entry was
     * removed. A null handler throws NullPointerException at hashCode().
     */
    public static IAlarmCalledHandler setOnAlarmCalledHandler(IAlarmCalledHandler handler) {
        if (!alarmCalledHandlers.containsKey(handler.hashCode())) {
            alarmCalledHandlers.put(handler.hashCode(), new WeakReference<IAlarmCalledHandler>(handler));
            return handler;
        }
        return null;
    }

    public static INetworkChangeHandler setOnNetworkChangedHandler(INetworkChangeHandler handler) {
        if (!networkChangeHandlers.containsKey(handler.hashCode())) {
            networkChangeHandlers.put(handler.hashCode(), new WeakReference<INetworkChangeHandler>(handler));
            return handler;
        }
        return null;
    }
    /**
     * Removal is by hashCode, so it drops whichever entry shares that hashCode, even if that entry
     * is a different object.
     */
    public static INetworkChangeHandler removeNetworkChangedHandler(INetworkChangeHandler handler) {
        if (networkChangeHandlers.containsKey(handler.hashCode())) {
            networkChangeHandlers.remove(handler.hashCode());
            return handler;
        }
        return null;
    }


    public static IScreenOnOffStatusHandler setOnScreenOnOffStatusHandler(IScreenOnOffStatusHandler handler){
        if (!screenOnOffHandlers.containsKey(handler.hashCode())) {
            screenOnOffHandlers.put(handler.hashCode(), new WeakReference<IScreenOnOffStatusHandler>(handler));
            return handler;
        }
        return null;
    }

    public static IBatteryLowStatusHandler setOnBatteryLowStatusHandler(IBatteryLowStatusHandler handler) {
        if (!batteryLowHandlers.containsKey(handler.hashCode())) {
            batteryLowHandlers.put(handler.hashCode(), new WeakReference<IBatteryLowStatusHandler>(handler));
            return handler;
        }
        return null;
    }

    public static IPowerConnectedStatusHandler setOnPowerConnectedStatusHandler(IPowerConnectedStatusHandler handler) {
        if (!powerConnectedHandlers.containsKey(handler.hashCode())) {
            powerConnectedHandlers.put(handler.hashCode(), new WeakReference<IPowerConnectedStatusHandler>(handler));
            return handler;
        }
        return null;
    }
    public static IPowerConnectedStatusHandler removeOnPowerConnectedStatusHandler(IPowerConnectedStatusHandler handler) {
        if (powerConnectedHandlers.containsKey(handler.hashCode())) {
            powerConnectedHandlers.remove(handler.hashCode());
            return handler;
        }
        return null;
    }

    /**
     * Empty hooks for subclasses; because onReceive is final, overriding these is the only way to
     * react. Each runs after any Utils state for its event has been updated and before that
     * event's listeners, if it has any, are notified.
     */
    protected void onBootCompleted(Context context, Intent intent) {
    }

    protected void onOtherAction() {
    }

    protected void onConnectivityChanged() {
    }

    protected void onAlarmReceived() {
    }

    protected void onBatteryStatusChanged() {
    }

    protected void onScreenOn() {
    }

    protected void onPowerDisconnected() {
    }

    protected void onScreenOff() {
    }

    protected void onReceiveError() {
    }

    protected void onPowerConnected() {
    }

    /**
     * Dispatches one broadcast. Holding the class lock stops two BaseReceiver dispatches, and
     * their map iterations, from running at the same time.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (BaseReceiver.class) {
            try {



                // A broadcast can start the process before any other code has run, so the
                // application context is captured here for the Utils calls below.
                if (Utils.appContext == null) Utils.appContext = (Application) context.getApplicationContext();

                /** Detecting BOOT_COMPLETED */
                if (intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                        intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON"))) {
                    // Boot is checked in its own if, outside the chain below. A boot intent
                    // therefore also reaches the final else, so onOtherAction runs as well unless
                    // the intent carries the alarm extra.
                    Utils.setPrefValue(bootLoadedKey, Boolean.TRUE.toString());
                    if (isDebugToastEnabled())
                        Toast.makeText(context, "->Receiver \u63A5\u6536\u958B\u6A5F\u5B8C\u6210\u901A\u77E5", Toast.LENGTH_LONG).show();

                    {

                        onBootCompleted(context, intent);
                    }
                }

                // network changed.
                if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (isDebugToastEnabled())
                        Toast.makeText(context, "->Receiver \u63A5\u6536\u7DB2\u8DEF\u74B0\u5883\u7570\u52D5\u901A\u77E5:(" + (Utils.hasNetwork() ? "\u5DF2\u9023\u7DDA" : "\u5DF2\u65B7\u7DDA") + ")", Toast.LENGTH_LONG).show();


                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean hasNetwork = Utils.hasNetwork();

                    {
                        onConnectivityChanged();
                        // Cleared references are collected and removed after the loop, because
                        // removing from a HashMap while iterating its keySet would throw
                        // ConcurrentModificationException. Every branch below uses the same
                        // two-pass pattern.
                        ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                        for (int key : networkChangeHandlers.keySet()) {
                            WeakReference<INetworkChangeHandler> handler = networkChangeHandlers.get(key);
                            // Each listener is given the value Utils.hasNetwork() returns at the
                            // moment it is called.
                            if (handler.get() != null)
                                handler.get().onNetworkChanged(Utils.hasNetwork());
                            else
                                staleKeys.add(key);
                        }

                        for(int key:staleKeys)
                        networkChangeHandlers.remove(key);

                    }

                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen on and screen off share one listener map; the boolean passed tells
                    // them apart, true for on.
                    Utils.setIsDeviceScreenOff(false);

                    onScreenOn();

                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();
                    for (int key : screenOnOffHandlers.keySet()) {
                        WeakReference<IScreenOnOffStatusHandler> handler = screenOnOffHandlers.get(key);
                        if (handler.get() != null)
                            handler.get().onScreenOnOff(true);
                        else
                            staleKeys.add(key);
                    }

                    for(int key:staleKeys)
                        screenOnOffHandlers.remove(key);

                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Utils.setIsDeviceScreenOff(true);

                    onScreenOff();
                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                    for (int key : screenOnOffHandlers.keySet()) {
                        WeakReference<IScreenOnOffStatusHandler> handler = screenOnOffHandlers.get(key);
                        if (handler.get() != null)
                            handler.get().onScreenOnOff(false);
                        else
                            staleKeys.add(key);
                    }
                    for(int key:staleKeys)
                        screenOnOffHandlers.remove(key);

                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                    // Power connect and disconnect likewise share powerConnectedHandlers, passing
                    // true or false.
                    Utils.setIsPowerConnected(true);

                    onPowerConnected();
                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                    for (int key : powerConnectedHandlers.keySet()) {
                        WeakReference<IPowerConnectedStatusHandler> handler = powerConnectedHandlers.get(key);
                        if (handler.get() != null)
                            handler.get().onPowerConnectedStatusChanged(true);
                        else
                            staleKeys.add(key);
                    }
                    for(int key:staleKeys)
                        powerConnectedHandlers.remove(key);
                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    Utils.setIsPowerConnected(false);

                    onPowerDisconnected();
                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                    for (int key : powerConnectedHandlers.keySet()) {
                        WeakReference<IPowerConnectedStatusHandler> handler = powerConnectedHandlers.get(key);
                        if (handler.get() != null)
                            handler.get().onPowerConnectedStatusChanged(false);
                        else
                            staleKeys.add(key);
                    }
                    for(int key:staleKeys)
                        powerConnectedHandlers.remove(key);

                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                    // Battery low and battery okay both call the same argument-less
                    // onBatteryStatusChanged hook; only the listeners receive the direction, true
                    // for low.
                    Utils.setPowerLow(true);

                    onBatteryStatusChanged();

                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                    for (int key : batteryLowHandlers.keySet()) {
                        WeakReference<IBatteryLowStatusHandler> handler = batteryLowHandlers.get(key);
                        if (handler.get() != null)
                            handler.get().onBatteryLowStatusChanged(true);
                        else
                            staleKeys.add(key);
                    }

                    for(int key:staleKeys)
                        batteryLowHandlers.remove(key);

                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
                    Utils.setPowerLow(false);

                    onBatteryStatusChanged();

                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                    for (int key : batteryLowHandlers.keySet()) {
                        WeakReference<IBatteryLowStatusHandler> handler = batteryLowHandlers.get(key);
                        if (handler.get() != null)
                            handler.get().onBatteryLowStatusChanged(false);
                        else
                            staleKeys.add(key);
                    }

                    for(int key:staleKeys)
                        batteryLowHandlers.remove(key);

                } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // This action reaches here through the receiver BaseService registers at
                    // runtime. It only records readings in Utils and notifies nobody. A missing
                    // extra is read as 0, and any status, plug or health code not matched below
                    // stays "Unknown".
                    Utils.setPowerLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
                    Utils.setPowerScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
                    Utils.setPowerVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
                    Utils.setPowerTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));


                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    String statusStr = "Unknown";
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            statusStr = "BatteryManager.BATTERY_STATUS_UNKNOWN";
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            statusStr = "BatteryManager.BATTERY_STATUS_CHARGING";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            statusStr = "BatteryManager.BATTERY_STATUS_DISCHARGING";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            statusStr = "BatteryManager.BATTERY_STATUS_NOT_CHARGING";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            statusStr = "BatteryManager.BATTERY_STATUS_FULL";
                            break;
                    }
                    Utils.setPowerStatus(statusStr);

                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    String pluggedStr = "Unknown";
                    switch (plugged) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            pluggedStr = "BatteryManager.BATTERY_PLUGGED_AC";
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            pluggedStr = "BatteryManager.BATTERY_PLUGGED_USB";
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            pluggedStr = "BatteryManager.BATTERY_PLUGGED_WIRELESS";
                            break;

                    }
                    Utils.setPowerPlugged(pluggedStr);

                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    String healthStr = "Unknown";
                    switch (health) {
                        // Unknown health is recorded under the unspecified-failure name, not as
                        // "Unknown".
                        case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                            healthStr = "BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE";
                            break;
                        case BatteryManager.BATTERY_HEALTH_GOOD:
                            healthStr = "BatteryManager.BATTERY_HEALTH_GOOD";
                            break;
                        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                            healthStr = "BatteryManager.BATTERY_HEALTH_OVERHEAT";
                            break;
                        case BatteryManager.BATTERY_HEALTH_DEAD:
                            healthStr = "BatteryManager.BATTERY_HEALTH_DEAD";
                            break;
                        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                            healthStr = "BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE";
                            break;

                    }
                    Utils.setPowerHealth(healthStr);

                } else if (intent.getExtras()!=null && intent.getExtras().containsKey("AlarmCalled")
                        && "AlarmCalled".equals(intent.getExtras().get("AlarmCalled")) ) {//System Alarm Receiver

                    // Each alarm re-evaluates foreground or background and may reschedule; the
                    // period returned is the one passed to every listener.
                    Integer interval = refreshAlarmService();

                    onAlarmReceived();

                    ArrayList<Integer> staleKeys = new ArrayList<Integer>();

                    for (int key : alarmCalledHandlers.keySet()) {
                        WeakReference<IAlarmCalledHandler> handler = alarmCalledHandlers.get(key);
                        if (handler.get() != null) {
                            handler.get().onAlarmCalled(context, intent, interval);
                        }
                        else
                            staleKeys.add(key);

                    }

                    for(int key:staleKeys)
                        alarmCalledHandlers.remove(key);
                } else {
                    // Unrecognised broadcasts reach only the onOtherAction hook.
                    onOtherAction();
                    return;
                }
            } catch (Exception e) {
                // Any exception, including one thrown by a listener, aborts the rest of this
                // dispatch. Later listeners are not called and stale entries are not removed; the
                // error is logged and reported to onReceiveError.
                Log.e(TAG, "onReceive failed", e);
                onReceiveError();
                return;
            }
        }
    }
}
