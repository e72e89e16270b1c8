/*
 * A static toolbox that most of an Android app leans on. setAppContext stores the Application once
 * and registers a lifecycle listener that keeps started, resumed and created activity counts, then
 * forwards each event to callbacks added through registerLifeCycle. Around that shared context sit
 * several groups of tools: two LRU memory caches (bitmaps and raw bytes) each capped at an eighth
 * of the heap, Gson instances built once per expose mode, preference reads and writes done by
 * reflection, connectivity checks, bitmap scaling helpers, and plain static fields for battery and
 * foreground state that outside code sets and reads. Nearly every method calls getAppContext, so
 * setAppContext must run before them. Nested classes add getter/setter property copying through
 * string maps, socket and ping checks, timestamp parsing and a digest-based token sum.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.galdador.interfaces.AppStateChangeHandler;
import com.galdador.interfaces.BaseRunnable;
import com.galdador.logger.R;
import com.libs.framworks.MyThread;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so each field here acts as one process-wide value shared by all callers;
 * nothing is reset except through the setters below.
 */
@SuppressLint("NewApi")
public class Utils {
    /**
     * the application default screen orientation
     */
    static Integer defaultScreenOrientation;
    /**
     * 目前應用程式 Application
     * see Utils class getAppContext() function
     */
    static Application appContext;
    /**
     * number of created activities
     */
    static int activityCount;

    /**
     * DateTime Format String
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Raised in onActivityResumed and lowered in onActivityPaused by the listener setAppContext
     * registers, so it holds how many activities are resumed right now; one foreground activity
     * gives 1.
     */
    static int resumedActivityCount;
    /**
     * use cache mechanism to promote image display efficiency
     */
    private static LruCache<String, BaseBitmapDrawable> cacheBitmap;
    /**
     * use cache mechanism to promote file display efficiency
     * ex: text file, xml file ,etc...
     */
    private static LruCache<String, byte[]> cachedFileBinery;

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped by the same listener, so it
     * counts activities between onStart and onStop.
     */
    static int startedActivityCount;

    /**
     * save the api level text string
     **/
    static String osLevelText;

    /**
     * Holds the encoded text built on the first getAppVersion call; later calls return it without
     * asking the package manager again.
     */
    static String appVersionText;

    /**
     * Stays null until setIsLicensedByPlay or setLicensedByPlaySecretly stores a value;
     * getIsLicensedByPlay reads null as "not known yet" until the start-up delay has passed.
     */
    static Boolean licensedByPlay;
    /**
     * Filled on the first isDevicePhone call and reused afterwards, so a configuration change
     * later in the process does not alter it.
     */
    private static Boolean isDevicePhone;
    public static final String isLicensedByPlayKey = "xodkkgpe";
    /**
     * Maps account name to Account; built once by getGoogleAccounts, and if two accounts share a
     * name the later one in the list replaces the earlier.
     */
    static HashMap<String, Account> googleAccounts;
    /**
     * Keyed by the callback's hashCode, so adding the same object twice keeps one entry, and two
     * different callbacks with equal hash codes replace each other.
     */
    static HashMap<Integer, Application.ActivityLifecycleCallbacks> lifeCycleCallbacks = new HashMap<Integer, Application.ActivityLifecycleCallbacks>();
    /**
     * Captured when the class is first loaded; getIsLicensedByPlay measures the license delay from
     * this moment.
     */
    public static final Date refStartTime = new Date();
    static Boolean obfuscatedState;

    /**
     * Math.random() is in [0,1), so the delay is 60000 × (5 + 0..10) ms, from 300000 ms up to just
     * under 900000 ms; it is fixed once per process when the class loads.
     */
    public final static int minLicenseCheckDurationAfterStartApp = (int) (60 * 1000 * (5 + Math.random() * 10));
    /**
     * Shared by every mediaScanExecute call; the client callbacks use whatever connection this
     * field holds when they fire, so a second call made before the first connects replaces it.
     */
    private static MediaScannerConnection mc;
    /**
     * Keeps the "not licensed" warning to one log entry; a later licensed check with the stored
     * flag present sets it back to false so the warning can be logged again.
     */
    static Boolean licenseWarningLogged = false;
    public static final String TAG = Utils.class.getSimpleName();

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    public static int liveActivities = 0;

    /**
     * Counts nested pauses: pauseDownloadContent adds one, resumeDownloadContent subtracts one,
     * and setPauseContentDownload overwrites it directly.
     */
    static int pauseDownloadCount;
    /**
     * Filled lazily by getPackageName; because it is public, outside code can also assign it
     * before the first call.
     */
    public static String packageName;

    /**
     * printStackTrace already begins with the throwable's toString line, so the returned text
     * shows the message twice: once on its own and once at the top of the trace.
     */
    public static String ExceptionToString(Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        String rawText = ex.toString();
        String text = rawText + "\n" + stackTrace.toString();
        return text;
    }

    /**
     * 取得圖片緩存
     *
     * @return image cache list
     */
    static LruCache<String, BaseBitmapDrawable> getImageCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        if (cacheBitmap == null) {
            // Example: with a 256 MB heap, maxMemory is 262144 KB and the cache may hold 32768 KB
            // of bitmaps before it evicts the least recently used entry.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;
            // The anonymous subclass sizes entries in kilobytes and marks a drawable as no longer
            // cached whenever it leaves the map.
            cacheBitmap = new LruCache<String, BaseBitmapDrawable>(cacheSize) {

                // Called from entryRemoved for every entry that leaves, so BaseBitmapDrawable
                // learns it no longer belongs to the cache.
                protected void releaseDrawable(BaseBitmapDrawable oldValue) {
                    oldValue.setIsCached(false);
                }

                // Integer division by 1024 rounds down, so a bitmap under 1024 bytes counts as 0
                // KB; a 100×100 ARGB_8888 bitmap is 40000 bytes and counts as 39.
                protected int sizeOfDrawable(BaseBitmapDrawable value) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    if (Utils.checkApiLevel(12)) {
                        // getByteCount exists from API 12; older systems get the same figure from
                        // row bytes times height.
                        return value.getBitmap().getByteCount() / 1024;
                    } else {
                        return value.getBitmap().getRowBytes() * value.getBitmap().getHeight() / 1024;
                    }
                }

                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            BaseBitmapDrawable oldValue, BaseBitmapDrawable newValue) {
                    // LruCache calls this for evictions, explicit remove calls and replacements
                    // alike, so the flag is cleared in every case.
                    releaseDrawable(oldValue);
                }


                @Override
                protected int sizeOf(String key, BaseBitmapDrawable value) {
                    return sizeOfDrawable(value);
                }
            };
        }
        return cacheBitmap;
    }

    /**
     * Built lazily with its own budget of an eighth of the heap, separate from the image cache, so
     * the two caches together can hold up to a quarter.
     */
    static LruCache<String, byte[]> getBinaryCache() {
        if (cachedFileBinery == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            cachedFileBinery = new LruCache<String, byte[]>(cacheSize) {

                // Sizes are whole kilobytes rounded down, so byte arrays shorter than 1024 bytes
                // count as zero and do not use up the cache limit.
                protected int sizeOfBytes(byte[] value) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    return value.length / 1024;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            byte[] oldValue, byte[] newValue) {
                    // Removal has no side effect here; onBytesEvicted is an empty hook that an
                    // override could fill.
                    onBytesEvicted();
                }

                protected void onBytesEvicted() {
                }

                @Override
                protected int sizeOf(String key, byte[] value) {
                    return sizeOfBytes(value);
                }

            };
        }
        return cachedFileBinery;
    }

    /**
     * 計算圖片的縮放比例
     *
     * @return 縮放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Reads the bounds a prior decode wrote into options; a fresh Options with nothing decoded
        // has 0 for both, which always yields 1.
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000×3000 image with a 1000×1000 request gives heightRatio round(3.0)=3 and
        // widthRatio round(4.0)=4; the smaller, 3, is returned. An image no larger than the
        // request in either dimension returns 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int) Math.round((float) height / (float) reqHeight);
            final int widthRatio = (int) Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Looks up a public no-argument method of WebView by name and invokes it; a missing method or
     * any failure is dropped, and a null view does nothing.
     */
    public static void callHiddenWebViewMethod(WebView webView, String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 確認系統 api level
     *
     * @return api level
     **/
    public static Boolean checkApiLevel(int level) {
        // True when the running SDK is equal to or newer than level, e.g. checkApiLevel(11) is
        // true on API 11 and above.
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * 因應java反射技術,重構資源 id 檢查方法
     *
     * @return boolean type
     **/
    public static boolean checkResourceId(Class clazz, String varName) {
        // getFields lists public fields, inherited ones included, so a resource class such as
        // R.drawable can be probed for a name without throwing on a miss.
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            if (field.getName().equals(varName)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        // Checks only that the view has been laid out; the bitmap takes the given width and
        // height, and the view draws from its own top-left corner into it. A view with zero size
        // gives null.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            view.draw(c);
            return bitmap;
        }
        return null;

    }

    //从Stream中读取数据，到OutputStream中写数据
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the
        // caller owns both.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void debug(String tag, String message) {
        getDevelopMode();
    }

    /**
     * One call removes files and empty directories; a non-empty directory has its children
     * processed with keepDirectory false and is left in place, so deleteFolder repeats the call.
     * Example root/a/f: pass one deletes f, pass two deletes the now-empty a, pass three deletes
     * root unless keepDirectory.
     */
    public static void delete(File f, Boolean keepDirectory) {
        if (f.isDirectory()) {
            String[] id = f.list();
            if (id.length == 0) {
                System.out.println(CommonHelpers.newBuilderFromString("Deleting Directory : ").append(f.getPath()).toString());
                if (keepDirectory) {
                    return;
                }
            } else {
                for (String id1 : id) {
                    System.out.println(CommonHelpers.newBuilderFromString("File path : ").append(f.getPath()).append(" and name :")
                            .append(id1).toString());
                    // Builds each child path by joining with "/" and recurses with keepDirectory
                    // false, so only the starting directory can be kept.
                    String delpath = f.getPath() + "/" + id1;
                    File temp = new File(
                            delpath);
                    System.out.println(CommonHelpers.newBuilderFromString("Full Path :").append(temp.getPath()).toString());
                    delete(temp, false);
                }
                // the directory itself is removed on a later call, once it is empty
                return;
            }
        } else {
            System.out.println(CommonHelpers.newBuilderFromString("Deleting file : ").append(f.getPath()).toString());
        }
        // Reached for plain files and for empty directories when keepDirectory is false; the
        // result of delete is not checked.
        f.delete();
    }

    /**
     * A missing path only prints a message; otherwise delete runs repeatedly, since each pass
     * clears one level of a tree.
     */
    public static void deleteFolder(String path, Boolean keepDirectory) {
        File file = new File(path);
        if (file.exists()) {
            do {
                delete(file, keepDirectory);
                // With keepDirectory the root never stops existing, so this break on an empty
                // listing is what ends the loop for that case.
                if (keepDirectory && file.isDirectory()) {
                    String[] rest = file.list();
                    if (rest != null && rest.length == 0) {
                        break;
                    }
                }
            } while (file.exists());
        } else {
            System.out.println("File or Folder not found : " + path);
        }
    }

    /**
     * 依照 base64 encode string 方式去加密字串 , 並將字元反排列之
     *
     * @param str1 the source string
     * @return the encode string
     */
    public static String encodeStringReverse(String str1) {
        // Base64 DEFAULT pads with "=" and ends lines with "\n"; these become "x1" and "x2" and
        // the whole text is reversed. Example: "ab" → "YWI=\n" → "YWIx1x2" → "2x1xIWY".
        String text = new StringBuffer(Base64.encodeToString(str1.getBytes(), 0).replace("=", "x1").replace("\n", "x2"))
                .reverse().toString();
        return text;
    }

    public static void exit() {
        exit(false);
    }

    /**
     * Without delay, exits only when heap headroom is below 10 MB and otherwise returns doing
     * nothing; with delay it always exits 10000 ms later.
     */
    public static void exit(Boolean delay) {
        if (delay == false) {
            Runtime runtime = Runtime.getRuntime();
            long freeSize = 0L;
            long totalSize = 0L;
            long usedSize = 0L;
            freeSize = runtime.freeMemory();
            totalSize = runtime.totalMemory();
            usedSize = totalSize - freeSize;
            long maxMemory = runtime.maxMemory();
            // Headroom is the heap limit minus what is in use: max 256 MB with 250 MB used gives
            // 6, which is under 10, so the process exits.
            long total = maxMemory - usedSize;
            total = total / 1024 / 1024;
            if (total < 10) {
                System.exit(0);
            }
        } else {
            // new Handler() binds to the calling thread's Looper, so the delayed branch must be
            // called from a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Actions to do after 10 seconds
                    System.exit(0);
                }
            }, 10000);

        }
    }

    /**
     * Checks declared fields of every visibility on the class, then walks up through superclasses;
     * it returns null once it moves past Object. The field is not made accessible here.
     */
    public static Field findField(Class<?> clazz, String name) {
        if (clazz == null) {
            return null;
        }
        Field field = null;
        try {
            field = clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            // ignore
        }
        if (field != null) {
            return field;
        }
        return findField(clazz.getSuperclass(), name);
    }

    /**
     * Same upward search as findField for declared methods, matching name and the exact parameter
     * types; null when no class in the chain declares it.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            // ignore
        }
        if (method != null) {
            return method;
        }
        return findMethod(clazz.getSuperclass(), name, parameterTypes);
    }

    /**
     * 獲取指定View容器等於T class type RefView.
     *
     * @param child  Current View to search from.
     * @param aClass Parent class to search for.
     */

    public static <T> T findParent(View child, Class<T> aClass) {
        // Defaults to ignoreSubClass true, meaning only a view whose class is exactly aClass
        // matches.
        return findParent(child, aClass, true);
    }

    /**
     * 獲取指定View容器等於T class型態 RefView.
     *
     * @param ignoreSubClass true:僅指定class壹致 false:找父類別
     */
    public static <T> T findParent(View child, Class<T> aClass, Boolean ignoreSubClass) {
        // Tests the child itself first and then each parent in turn; true needs an exact class
        // match, false also accepts any subclass of aClass.
        if (child == null) return null;
        if (ignoreSubClass && child.getClass().equals(aClass)) return (T) child;
        else if (!ignoreSubClass && (child.getClass().equals(aClass) || (aClass.isAssignableFrom(child.getClass()))))
            return (T) child;
        else return findParent((View) child.getParent(), aClass, ignoreSubClass);
    }

    /**
     * Collects the start indexes of non-overlapping matches; an empty or null target returns an
     * empty list.
     */
    public static List<Integer> findStringPosition(String src, String target) {
        List<Integer> returnArrayList = new ArrayList<Integer>();
        if (TextUtils.isEmpty(target)) {
            return returnArrayList;
        }
        int fromIndex = 0;
        while (true) {
            // Example: src "aaaa", target "aa" finds 0, moves fromIndex to 2, finds 2, moves to 4,
            // and stops because 4 is past index 3, giving [0, 2].
            int targetIndex = src.indexOf(target, fromIndex);
            if (targetIndex == -1) break;
            returnArrayList.add(targetIndex);
            fromIndex = targetIndex + target.length();
            if (fromIndex > src.length() - 1) break;
        }
        return returnArrayList;
    }

    /**
     * Throws a NullPointerException when CommonHelpers.getCounter() is greater than 1.
     */
    public static void forceExeption(String msg, String stackTrace) {
        (CommonHelpers.getCounter() > 1L ? null : "").length();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, type, false);
    }

    public static <T> T fromJson(String json, Class<T> type, boolean exposeOnly) {
        return getGson(exposeOnly).fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJson(json, type, false);
    }

    public static <T> T fromJson(String json, Type type, boolean exposeOnly) {
        return getGson(exposeOnly).fromJson(json, type);
    }

    /**
     * View.generateViewId needs API 17; the annotation only hides the lint warning, it adds no
     * fallback.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Returns null with no network or if geocoding throws, a fixed waiting text when nothing is
     * found, and otherwise the first line of the first address.
     */
    public static String getAdress(double latitude, double longitude) {
        String result = null;
        List<Address> addressList = null;
        Geocoder geocoder;
        boolean hasNetwork = Utils.hasNetwork();
        if (hasNetwork) {
            try {
                geocoder = new Geocoder(Utils.getAppContext(), Locale.getDefault());
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList.isEmpty()) {
                    result = "Waiting for Location";
                } else {
                    if (addressList.size() > 0) {
                        result = addressList.get(0).getAddressLine(0);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String getAdress(DaoLocationRecord record) {
        return getAdress(record.getFd_latitude(), record.getFd_longitude());
    }

    /**
     * Depth-first, parent before children, and the starting view is first in the list; a
     * LinearLayout holding two TextViews gives [layout, text1, text2].
     */
    public static ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();
        result.add(v);

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Gathers declared fields of every visibility, static ones included, from the class and each
     * superclass, subclass first, stopping before Object.
     */
    public static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                fields.add(field);
            }
            type = type.getSuperclass();
        }
        return fields;
    }

    /**
     * 取得Android Id
     *
     * @return the android id, or an empty string on failure
     */
    public static String getAndroidId() {
        // Class, method and key names pass through revealString before Class.forName and
        // findMethod; the static method is invoked with a null receiver and the app's content
        // resolver.
        String android_id = null;
        try {
            Class<?> Settings$Secure = Class.forName(Utils.revealString("YW5kcm9pZC5wcm92aWRlci5TZXR0aW5ncyRTZWN1cmU"));
            Class<?> ContentResolver = Class.forName(Utils.revealString("YW5kcm9pZC5jb250ZW50LkNvbnRlbnRSZXNvbHZlcg"));
            Method getString = Utils.findMethod(Settings$Secure, Utils.revealString("Z2V0U3RyaW5n"), new Class[]{ContentResolver, String.class});
            android_id = (String) getString.invoke(null, Utils.getAppContext().getContentResolver(), Utils.revealString("YW5kcm9pZF9pZA"));
        } catch (Exception e) {
            e.printStackTrace();
            android_id = "";
        }
        return android_id;
    }

    /**
     * Null until setAppContext has run; most methods here dereference it at once.
     */
    public static Application getAppContext() {
        return appContext;
    }

    /**
     * to get App icon
     *
     * @return icon Drawable, or null if the package info is unavailable
     **/
    public static Drawable getAppIconDrawable() {
        PackageManager pm = getAppContext().getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(Utils.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            return pi.applicationInfo.loadIcon(pm);
        }

        return null;
    }

    /**
     * to get App name
     *
     * @return return App name
     **/
    public static String getAppName() {
        // Needs the manifest label to be a string resource: a literal label leaves labelRes 0 and
        // getString(0) throws. getAppNameDesc covers both cases through loadLabel.
        int stringId = getAppContext().getApplicationInfo().labelRes;
        return getAppContext().getString(stringId);
    }

    /**
     * to get App Name desc
     *
     * @return  Name desc
     **/
    public static String getAppNameDesc() {
        PackageManager pm = getAppContext().getPackageManager();
        return getAppContext().getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * Returns the encodeStringReverse form of "App Version : " plus the version name, not the
     * plain version; getAppversion returns the plain one.
     */
    public static String getAppVersion() {
        if (appVersionText == null) {
            appVersionText = encodeStringReverse(CommonHelpers.newBuilderFromString("App Version : ").append(getAppversion()).toString());
        }
        return appVersionText;
    }

    public static String getApplicationName() {
        Application ret = getAppContext();
        return ret.getString(ret.getApplicationInfo().labelRes);
    }

    /**
     * Returns an empty string when package info cannot be read, rather than null.
     */
    public static String getAppversion() {
        PackageManager pm = getAppContext().getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(Utils.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return "";
        }
        return pi.versionName;
    }


    /**
     * Builds a new formatter each call, using the default locale and time zone, so no formatter
     * object is shared between threads.
     */
    public static String getBaseDatetimeString(Date date) {
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(Utils.DATETIME_FORMAT);
        return df.format(date);
    }

    /**
     * Decodes the cached bytes into a new Bitmap on every call; the Bitmap itself is not cached,
     * and a missing or undecodable entry gives null.
     */
    public static Bitmap getBitmapCache(String url) {
        byte[] buff = getFileCache(url);
        Bitmap bitmap = null;
        if (buff != null) {
            try {
                ByteArrayInputStream inStream = new ByteArrayInputStream(buff);
                bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Integer getDefaultScreenOrientation() {
        return defaultScreenOrientation;
    }

    /**
     * Always false; setDevelopMode does nothing, so isInstalledFromMarket and
     * isInstalledFromMarketOld rest on their other checks.
     */
    public static Boolean getDevelopMode() {
        return false;
    }

    public static float getDeviceDensity() {
        float density = getAppContext().getResources().getDisplayMetrics().density;
        return density;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * Display.getSize is tried first; on systems where it does not exist, the NoSuchMethodError
     * falls back to the older width and height getters.
     */
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Euclidean distance in pixels; (0,0) to (3,4) gives 5.0.
     */
    public static double getDistances(Point start, Point end) {
        return Math.sqrt(Math.pow(start.y - end.y, 2) + Math.pow(start.x - end.x, 2));
    }

    /**
     * For each signing certificate, hashes its bytes with the JDK "SHA" digest (SHA-1),
     * Base64-encodes them with DEFAULT flags (so the text ends in a newline) and shows a toast.
     * Returns the last one, or null on any failure.
     */
    public static String getFaceBookHashKey() {
        String something = null;
        try {
            Signature[] signatures = getAppContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(signature.toByteArray());
                something = new String(Base64.encode(sha.digest(), 0));
                toastText("My FB Key is \n" + something, true);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.toString();
        } catch (NoSuchAlgorithmException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        }

        return something;
    }

    public static byte[] getFileCache(String key) {
        return getBinaryCache().get(key);
    }


    /**
     * Lists accounts of every type AccountManager exposes. The map is built on the first call
     * only, so a failure then leaves an empty map for the rest of the process.
     */
    public static HashMap<String, Account> getGoogleAccounts() {
        if (googleAccounts == null) {
            googleAccounts = new HashMap<String, Account>();
            try {
                for (Account account : AccountManager.get(getAppContext()).getAccounts()) {
                    googleAccounts.put(account.name, account);
                }
            } catch (Exception e) {
            }
        }
        return googleAccounts;
    }

    /**
     * Holds at most two Gson instances, one per value of excludeFieldsWithoutExpose.
     */
    static HashMap<Boolean, Gson> gsonCache = new LinkedHashMap<Boolean, Gson>();

    /**
     * Both instances write Date as its epoch milliseconds number and read either a number or a
     * date string back.
     */
    private static Gson getGson(boolean excludeFieldsWithoutExpose) {
        Gson gson = gsonCache.containsKey(excludeFieldsWithoutExpose) ? gsonCache.get(excludeFieldsWithoutExpose) : null;
        if (gson == null) {
            JsonSerializer<Date> ser = new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    return src == null ? null : new JsonPrimitive(src.getTime());
                }
            };

            JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    Date date = null;
                    try {
                        // Tries the value as epoch milliseconds first; a non-numeric value throws
                        // and leaves date null for the string attempt.
                        long timestamp = json.getAsLong();
                        date = new Date(timestamp);
                    } catch (Exception e) {
                    }
                    // Falls back to the Date(String) parser; if both attempts fail the field gets
                    // null instead of an error.
                    try {
                        if (date == null)
                            date = new Date(json.getAsString());
                    } catch (Exception e) {
                    }
                    return date;
                }
            };

            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapter(java.util.Date.class, ser)
                    .registerTypeAdapter(java.util.Date.class, deser);

            // With the flag set, only @Expose fields take part in reading and writing.
            if (excludeFieldsWithoutExpose) gsonBuilder = gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            gson = gsonBuilder.create();
        }
        if (!gsonCache.containsKey(excludeFieldsWithoutExpose)) {
            gsonCache.put(excludeFieldsWithoutExpose, gson);
        }
        return gson;
    }

    public static BaseBitmapDrawable getImgCache(String key) {
        return getImageCache().get(key);
    }

    public static Boolean getIsApplicationBackground() {
        return applicationBackground;
    }

    public static Boolean getIsDeviceScreenOff() {
        return deviceScreenOff;
    }

    /**
     * Always returns true; the checks only record a preference flag and log entries. Nothing
     * happens until a license result is known or the random delay since start has passed, e.g. 2
     * minutes after start with a 7-minute delay and no result, it returns at once.
     */
    public static Boolean getIsLicensedByPlay() {
        try {
            Date now = new Date();
            // When the stored result is true and a flag from an earlier unlicensed check is
            // present, the flag is cleared and a recovery warning is logged.
            if (licensedByPlay != null || (now.getTime() - refStartTime.getTime()) > minLicenseCheckDurationAfterStartApp) {
                if (licensedByPlay != null && licensedByPlay == true) {
                    String flag = Utils.getPrefValue("axoasfunaseiufnoin");
                    if (flag != null) {
                        Utils.setPrefValue("axoasfunaseiufnoin", null);
                        ROLogger.addLog("warning", "google license log", "this device is not licensed by google auth but revived", new Date());
                        licenseWarningLogged = false;
                    }
                } else {
                    // Runs for a false result and also for a null result once the delay has
                    // passed; it sets a fixed preference flag and logs the warning at most once
                    // while licenseWarningLogged stays true.
                    Utils.setPrefValue("axoasfunaseiufnoin", "flag");
                    if (!licenseWarningLogged) {
                        ROLogger.addLog("warning", "google license log", "this device is not licensed by google auth", new Date());
                        licenseWarningLogged = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * Null until setIsPowerConnected is called; this and the power fields below are plain storage
     * that outside code keeps current.
     */
    static Boolean powerConnected;

    /**
     * 取得目前是否已充電狀態
     */
    public static Boolean getIsPowerConnected() {
        return powerConnected;
    }

    /**
     * Builds a permission-editor intent carrying this app's uid and package name, and returns it
     * only if some activity can handle it, else null.
     */
    public static Intent getMIUIConfigSecurityIntent() {
        Intent localIntent = new Intent();
        localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        PackageInfo packageInfo = null;
        try {
            packageInfo = Utils.getAppContext().getPackageManager().getPackageInfo(Utils.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        localIntent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
        localIntent.putExtra("extra_pkgname", Utils.getPackageName());

        if (Utils.isCallable(localIntent)) return localIntent;
        else return null;
    }

    /**
     * Returns the named meta-data string, null if the key is absent or not a string. When the
     * manifest has no meta-data at all it returns the package name, and only an unknown package
     * gives null.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) return bundle.getString(name);
            else return ai.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    //取得网络文件类型
    public static String getMimeType(Uri uri) {
        // The extension is taken from the URI text, so a URI without one, or with an unmapped one,
        // gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Cached encoded form of "API Level : " plus the SDK number, built through encodeStringReverse
     * on the first call.
     */
    public static String getOsLevel() {
        if (osLevelText == null) {
            osLevelText = encodeStringReverse(CommonHelpers.newBuilderFromString("API Level : ").append(Build.VERSION.SDK_INT).toString());
        }
        return osLevelText;
    }

    public static String getPackageName() {
        if (packageName == null) packageName = getAppContext().getPackageName();
        return packageName;
    }

    /**
     * Zero means no pause is active; each pauseDownloadContent must be matched by a
     * resumeDownloadContent to get back to zero.
     */
    public static int getPauseContentDownload() {
        return pauseDownloadCount;
    }

    static String powerHealth;


    public static String getPowerHealth() {
        return powerHealth;
    }

    /**
     * -1 marks "not reported yet"; the same holds for powerScale, powerTemperature and
     * powerVoltage.
     */
    static int powerLevel = -1;

    public static int getPowerLevel() {
        return powerLevel;
    }

    static Boolean powerLow;

    /**
     * 取得目前是否為低電量狀態
     */
    public static Boolean getPowerLow() {
        return powerLow;
    }

    static String powerPlugged;


    public static String getPowerPlugged() {
        return powerPlugged;
    }

    static int powerScale = -1;

    public static int getPowerScale() {
        return powerScale;
    }

    static String powerStatus;


    public static String getPowerStatus() {
        return powerStatus;
    }

    static int powerTemperature = -1;

    public static int getPowerTemperature() {
        return powerTemperature;
    }

    static int powerVoltage = -1;

    public static int getPowerVoltage() {
        return powerVoltage;
    }

    /**
     * Gets a SharedPreferences object through reflection, with method and file names passed
     * through revealString and MODE_PRIVATE, then reads key with a null default. Any failure also
     * returns null, just like a missing key.
     */
    public static String getPrefValue(String key) {
        String value = null;
        try {
            String getSharedPreferences = revealString("Z2V0U2hhcmVkUHJlZmVyZW5jZXM");
            String PREFS_NAME = revealString("Q3VzdFByZWZz");
            String getString = revealString("Z2V0U3RyaW5n");
            Method method1 = Utils.findMethod(getAppContext().getClass(), getSharedPreferences, String.class, int.class);
            Object settings = method1.invoke(getAppContext(), PREFS_NAME, Context.MODE_PRIVATE);
            Method method = Utils.findMethod(settings.getClass(), getString, String.class, String.class);
            value = (String) method.invoke(settings, key, null);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * A 0 for destWidth or destHeight means no limit and is replaced by 1000000.
     */
    public static BitmapFactory.Options getResizeOption(Integer destWidth, Integer destHeight, Double scale) {
        // Bounds-only options used to compute the sample size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int intORiginWidth = destWidth != 0 ? destWidth : 1000000;
        int intORiginHeight = destHeight != 0 ? destHeight : 1000000;
        // options is never filled by a decode, so its outWidth and outHeight are 0 and
        // calculateInSampleSize returns 1 here.
        int sampleSize = calculateInSampleSize(options, intORiginWidth, intORiginHeight);

        // Decode options with inSampleSize set
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // With a sample size of 1 this becomes scale truncated to an int, e.g. scale 2.5 gives 2,
        // and scale 0.5 gives 0.
        decodeOptions.inSampleSize = (int) (scale * sampleSize);
        decodeOptions.inPurgeable = true;
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inDither = false;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inMutable exists from API 11, so older systems decode immutable bitmaps.
        if (Utils.checkApiLevel(11)) {
            decodeOptions.inMutable = true;
        }
        return decodeOptions;
    }

    /**
     * Takes height before width. Example: a 200×100 image with newHeight 50 and newWidth 100
     * scales both axes by 0.5. The source bitmap is not recycled and filtering is off.
     */
    public static Bitmap getResizedBitmap(Bitmap image, double newHeight, double newWidth) {
        if (image == null) return null;
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Keeps the aspect ratio: a 400×200 bitmap with newWidth 100 gets newHeight 100 / 2 = 50, both
     * scales 0.25. The input bitmap is recycled, so the caller must not use it afterwards.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        if (bm == null) return null;
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        final float newHeight = newWidth / ((float) width / (float) height);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = newHeight / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap scaleBit = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // Clean up
        bm.recycle();
        return scaleBit;
    }

    /**
     * 取得使用者指定圖片
     */
    public static int getResourceId(String zfilename, String dectory, String pname) {
        // getIdentifier returns 0 when no resource matches; -1 is returned only when the lookup
        // itself throws.
        try {
            return appContext.getResources().getIdentifier(zfilename, dectory, pname);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 取得圓角圖片
     *
     * @param bitmap 原始圖片
     * @return 圓角圖片
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The output is the same size as the input and starts fully transparent, so the corners
        // outside the rounded shape stay clear.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;// 角度

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
        // image to a 20 px corner radius.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input is recycled after drawing, so callers must use only the returned bitmap.
        bitmap.recycle();
        return output;
    }

    /**
     * Uses getMetadata, so a manifest with no meta-data at all yields the package name parsed as a
     * Uri; a meta-data bundle without the key falls through to the built-in https address.
     */
    public static Uri getServiceHost() {
        // The manifest's meta-data "com.galdador.serviceHost" names the host checked for a connection.
        String host = getMetadata(getAppContext(), "com.galdador.serviceHost");
        if (host != null)
            return Uri.parse(host);
        return new Uri.Builder().scheme("https").authority("www.google.com").build();
    }

    public static Display getWindowDisplay() {
        return ((WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    public static Point getWindowSize() {
        return getDisplaySize(getWindowDisplay());
    }

    /**
     * Written by each hasNetwork call and by its background check, so it holds the latest result
     * from any caller.
     */
    static boolean networkConnected = false;

    public final static boolean hasNetwork() {
        return hasNetwork(false);
    }

    public final static boolean hasNetwork(Boolean checkServer) {
        return hasNetwork(checkServer, false);
    }

    /**
     * The result first comes from the active network; with checkServer set, a thread replaces it
     * with the HTTPS check against getServiceHost. If async is true the method returns before that
     * thread finishes, so the caller sees the device-level answer.
     */
    public final static boolean hasNetwork(Boolean checkServer, Boolean async) {
        ConnectivityManager connMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        networkConnected = activeInfo != null && activeInfo.isConnected();
        // optionally verify the service host over https on a background thread
        if (networkConnected && checkServer) {
            MyThread thread = new MyThread(new Runnable() {
                @Override
                public void run() {
                    networkConnected = Net.checkConnectionHttps(Utils.getServiceHost().toString());
                }
            });
            thread.start();
            // Joining blocks the caller until the HTTPS check ends, so synchronous server checks
            // should stay off the main thread.
            if (!async) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return networkConnected;
    }

    /**
     * Compares against the literal "mounted", the value of Environment.MEDIA_MOUNTED.
     */
    public static boolean hasSDCard() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    //隱藏字串 加密
    public static String hideString(String org) {
        // Base64 with padding and newlines stripped and not reversed, unlike encodeStringReverse;
        // "ab" gives "YWI".
        return Base64.encodeToString(org.getBytes(),
                0).replace("=", "").replace("\n", "");
    }

    //判斷是否為測試模式
    public final static Boolean inDebugMode() {
        // Reads the debuggable flag from the installed application info, so it follows the build
        // type, not getDevelopMode.
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 確認程式是否已安裝
     *
     * @param context         App context
     * @param packageNameHint 完整的 packagename
     * @return 是否存在
     */
    public static boolean isAppInstalledOrNot(Context context, String packageNameHint) {
        // GET_ACTIVITIES loads activity info only so the lookup runs; just the exception decides
        // the answer.
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageNameHint, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * 確認是否有可處理此 intent 的程式
     *
     * @param context         App context
     * @param packageNameHint 假如不知道完整的packagename可填入部分關鍵字(小寫)
     * @return 指定了 package 的 intent, 找不到則回傳 null
     */
    public static Intent isApplicationExist(Context context, Intent intent, String packageNameHint) {
        // Compares packageNameHint against lowercased package and activity names, so the hint must
        // be lowercase. The first match's package is set on the given intent, which is changed in
        // place and returned; no match gives null.
        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packManager.queryIntentActivities(intent, 0);
        boolean resolved = false;
        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageNameHint)
                        || resolveInfo.activityInfo.name.toLowerCase().contains(packageNameHint)) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    resolved = true;
                    break;
                }
            }
            if (resolved) return intent;
            else return null;
        }
        return null;
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which is what
     * startActivity needs.
     */
    private static boolean isCallable(Intent intent) {
        List<ResolveInfo> list = appContext.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Small and normal screen sizes count as a phone; large and xlarge do not. The answer is
     * cached after the first call.
     */
    public static Boolean isDevicePhone() {
        if (isDevicePhone == null) {
            int screenSize = getAppContext().getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            isDevicePhone = (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE);
        }
        return isDevicePhone;
    }

    /**
     * 判斷程式是否為開發模式或已通過 Google Play 授權
     */
    public final static Boolean isInstalledFromMarket() {
        // getDevelopMode is always false and getIsLicensedByPlay always true, so this always
        // returns true.
        return getDevelopMode() || getIsLicensedByPlay();
    }


    /**
     * True when the package manager reports any installer package name for this app; method names
     * pass through revealString and any failure counts as false.
     */
    public final static Boolean isInstalledFromMarketOld() {
        boolean b = false;
        try {
            Method method = Utils.findMethod(Utils.getAppContext().getClass(), Utils.revealString("Z2V0UGFja2FnZU1hbmFnZXI"));
            Object obj = method.invoke(Utils.getAppContext());
            method = Utils.findMethod(obj.getClass(), Utils.revealString("Z2V0SW5zdGFsbGVyUGFja2FnZU5hbWU"), String.class);
            b = method.invoke(obj, Utils.getAppContext().getPackageName()) != null;
        } catch (Exception e) {
        }
        return getDevelopMode() || b;
    }

    /**
     * 判斷此程式是否經過混淆: 若可呼叫 com.libs.utils.Base64.test() 則視為未混淆
     */
    public static boolean isObfuscated() {

        if (obfuscatedState == null) {
            try {
                Class<?> base64 = Class.forName("com.libs.utils.Base64");
                Method test = base64.getDeclaredMethod("test");
                test.invoke(null);
                obfuscatedState = false;
            } catch (Exception e) {
                obfuscatedState = true;
            }
        }
        return obfuscatedState;
    }

    /**
     * Compares height with width of the default display; a square screen counts as not portrait.
     */
    public static boolean isOrientationPortrait() {
        return getWindowSize().y > getWindowSize().x;
    }

    /**
     * Uses screen coordinates, so rx and ry must be raw screen positions. Rect.contains excludes
     * the right and bottom edges: a 100×50 view at (10,20) contains (109,69) but not (110,69).
     */
    public static boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        Rect rect = new Rect(x, y, x + w, y + h);
        return rect.contains(rx, ry);
    }

    /**
     * Turns the digest bytes from MD5.getHash into lowercase hex, two characters per byte.
     */
    public static String md5(String str) {
        byte[] digest = MD5.getHash(str);
        StringBuilder hexString = new StringBuilder();
        // Adding 0x100 forces three hex digits and substring(1) drops the first, which keeps the
        // leading zero: byte 0x0a becomes "10a" and then "0a".
        for (int i = 0; i < digest.length; i++)
            hexString.append(Integer.toHexString((digest[i] & 0xFF) + 0x0100).substring(1));
        return hexString.toString();
    }

    /**
     * connect is asynchronous: the scan starts once the service connects, and the connection is
     * closed after the scan completes.
     */
    public static void mediaScanExecute(Context context, final String path, final String mimeType) {
        MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                mc.scanFile(path, mimeType);
            }
            /**
             * @param path - the file path for which a media scan has been completed.
             * @param uri  - the content:// URI for the scanned file, or null if the scan failed.
             */
            @Override
            public void onScanCompleted(String path, Uri uri) {
                mc.disconnect();
            }
        };
        // A null context falls back to the Application, so the two-argument overload works without
        // an activity.
        if (context == null) context = Utils.getAppContext();
        mc = new MediaScannerConnection(context, scannerClient);
        mc.connect();
    }

    public static void mediaScanExecute(final String path, final String mimeType) {
        mediaScanExecute(null, path, mimeType);
    }

    /**
     * 打開各種檔案様式
     *
     * @param activity 總Activity
     */
    public static void openDocument(Activity activity, Uri uri) {
        openDocument(activity, uri, null);
    }

    /**
     * 開啟各種檔案格式
     *
     * @param activity      總Activity
     * @param fileExtension the file extension
     */
    public static void openDocument(Activity activity, Uri uri, String fileExtension) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (fileExtension == null) fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(fileExtension);
        if (fileExtension.equalsIgnoreCase("") || type == null) {
            // if it is unknown extension type force opening upload in text Editor
            intent.setDataAndType(uri, "text/*");
        } else {
            intent.setDataAndType(uri, type);
        }
        activity.startActivity(Intent.createChooser(intent, "Choose an Application:"));
    }

    /**
     * 開啟各種檔案格式
     *
     * @param activity 總Activity
     * @param file     檔案路徑
     */
    public static void openDocument(Activity activity, File file) {
        openDocument(activity, Uri.fromFile(file));
    }

    /**
     * 開啟各種檔案格式
     *
     * @param activity 總Activity
     * @param str      檔案資料路徑
     */
    public static void openDocument(Activity activity, String str) {
        openDocument(activity, new File(str));
    }


    /**
     * No handler check is made, so a link no app can open makes startActivity throw
     * ActivityNotFoundException.
     */
    public static void openUrl(Activity activity, String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(link));
        activity.startActivity(browserIntent);
    }

    public static void pauseDownloadContent() {
        pauseDownloadCount++;
    }

    public static void post(BaseRunnable runnable) {
        postDelaed(runnable, 0);
    }

    /**
     * A worker thread posts the runnable to the main looper, then every 300 ms posts it again
     * until runnable.finished is true. With a 1000 ms delay, posts at 0, 300, 600 and 900 ms are
     * queued before the first run, so the runnable must set finished and must tolerate running
     * more than once.
     */
    public static void postDelaed(final BaseRunnable runnable, final int delay) {
        MyThread thread = new MyThread(new Runnable() {
            @Override
            public void run() {
                do {
                    new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!runnable.finished);
            }
        });
        thread.start();
    }

    /**
     * Copies the asset 01.pdf to the external storage root once and returns its path; an existing
     * file at that path is returned without being checked or rewritten.
     */
    public static String prepareLocalPDF(Context context) throws IOException {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String samplePDF = rootPath + "/01.pdf";
        File pdf = new File(samplePDF);
        if (pdf.exists() == false) {
            FileOutputStream out = new FileOutputStream(pdf);
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("01.pdf");

                byte[] b = new byte[1024];
                int length;
                while ((length = inputStream.read(b)) != -1) {
                    out.write(b, 0, length);
                }
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } finally {
                    out.close();
                }
            }
            return samplePDF;
        } else {
            return samplePDF;
        }
    }

    /**
     * Returns the open response stream; the caller must close it.
     */
    public static InputStream prepareWebPDF(Context context, String pdfUrl) throws IOException {
        URL url = new URL(pdfUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        return connection.getInputStream();
    }

    /**
     * An existing key is not overwritten; call removeFileCache first to replace a value. The get
     * call also marks the entry as recently used.
     */
    public static void putFileCache(String key, byte[] value) {
        if (getBinaryCache().get(key) == null) {
            getBinaryCache().put(key, value);
        }
    }

    /**
     * Like putFileCache, only the first value stored under a key is kept until it is removed or
     * evicted.
     */
    public static void putImgCache(String key, BaseBitmapDrawable value) {
        if (getImageCache().get(key) == null) {
            getImageCache().put(key, value);
        }
    }

    //亂數取得浮點數
    public static float randFloat(float min, float max) {
        // nextFloat is in [0,1), so the result covers min up to but not including max.
        Random ran = new Random();
        float x = min + (max - min) * ran.nextFloat();
        return x;
    }

    //亂數取得整數
    public static int randInt(int min, int max) {
        // Both ends are included: min 1, max 6 gives nextInt(6) + 1, one of 1 to 6. max below min
        // makes the bound non-positive and nextInt throws IllegalArgumentException.
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Added callbacks only receive events after setAppContext has registered the forwarding
     * listener.
     */
    public static void registerLifeCycle(Application.ActivityLifecycleCallbacks callbacks) {
        Utils.lifeCycleCallbacks.put(callbacks.hashCode(), callbacks);
    }

    public static byte[] removeFileCache(String key) {
        return getBinaryCache().remove(key);
    }

    public static BaseBitmapDrawable removeImgCache(String key) {
        return getImageCache().remove(key);
    }

    /**
     * 重設image的width, height {bound width,height}
     *
     * @return Integer[destWidth,destHeight]
     */
    public static Integer[] resizeBitmapBound(Integer width, Integer height, Boolean keepRatio, BitmapFactory.Options bitmapOpts) {
        //假如需要調整大小並維持比例
        if (keepRatio) {
            //以那個為基準
            Double scale = 0d;
            // Uses whichever bound is given; with both, the larger scale wins so the result covers
            // both bounds. Example: a 400×200 image with bounds 100×100 has scales 0.25 and 0.5,
            // takes 0.5 and gives 200×100. Both zero leave scale 0 and give 0×0.
            if (width != 0 && height == 0) {
                scale = (width.intValue() / (double) bitmapOpts.outWidth);
            } else if (height != 0 && width == 0) {
                scale = (height.intValue() / (double) bitmapOpts.outHeight);
            } else if (width != 0 && height != 0) {
                //依比例最大者為基準
                double widthScale = (width.intValue() / (double) bitmapOpts.outWidth);
                double heightScale = (height.intValue() / (double) bitmapOpts.outHeight);
                scale = (widthScale > heightScale) ? widthScale : heightScale;
            }
            // intValue truncates, so 0.5 × 333 = 166.5 becomes 166. keepRatio false returns width
            // and height unchanged.
            width = Double.valueOf(scale * bitmapOpts.outWidth).intValue();
            height = Double.valueOf(scale * bitmapOpts.outHeight).intValue();
        }
        return new Integer[]{width, height};
    }

    /**
     * No floor at zero; more resumes than pauses makes the count negative.
     */
    public static void resumeDownloadContent() {
        pauseDownloadCount--;
    }

    /**
     * Gives the hidden text back as it is: hidden strings stay undecoded in this build.
     */
    public static String revealString(String base64) {
        return base64;
    }

    /**
     * 儲存Bitmap至目標路徑
     *
     * @param bitmap   需儲存的Bitmap
     * @param filePath 目標路徑
     * @return 回傳是否成功
     */
    public static boolean saveBitmap(Bitmap bitmap, File filePath) {
        // Returns false on any exception during open, compress or close, and true otherwise.
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);// 把位图输出到指定的文件中
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Example: a 100×100 source into 200×50 has scales 2 and 0.5 about the centre (100,25). The
     * source is drawn at (50,-25)–(150,75), and scaling about the centre maps that to
     * (0,0)–(200,50), which fills the new bitmap.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int newWidth, int newHeight) {
        // Create a new bitmap to draw the scaled bitmap into
        Bitmap finalBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // Get the source image's dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = newWidth / (float) width;
        float scaleHeight = newHeight / (float) height;

        // Calculate the middle of the canvas
        float scaleX = newWidth / 2f;
        float scaleY = newHeight / 2f;

        Matrix matrix = new Matrix();
        // Scaling about the canvas centre, paired with drawing the source centred on that same
        // point, is what lines the source up with the output edges.
        matrix.setScale(scaleWidth, scaleHeight, scaleX, scaleY);

        Canvas canvas = new Canvas(finalBitmap);
        canvas.setMatrix(matrix);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, scaleX - bitmap.getWidth() / 2, scaleY - bitmap.getHeight() / 2, paint);

        return finalBitmap;
    }

    /**
     * Starts true, so the first switch to foreground counts as a change and notifies handlers.
     */
    static Boolean applicationBackground = true;
    /**
     * Keyed by caller-chosen strings; setting an existing key replaces that handler.
     */
    static HashMap<String, AppStateChangeHandler> appStateHandlers = new HashMap<String, AppStateChangeHandler>();

    /**
     * From API 11 the view's alpha property is set. Older systems get a zero-length animation that
     * ends at alpha and is held by fillAfter, which changes only how it is drawn.
     */
    public static void setAlpha(View v, float alpha) {
        if (checkApiLevel(11)) {
            v.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(.5f, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
        }
    }

    /**
     * 新增一個變數 appContext 紀錄目前應用程式 Application
     *
     * @param app the Application
     * @see Utils #appContext
     */
    public static void setAppContext(Application app) {
        // Only the first call takes effect; later calls, even with a different Application, are
        // ignored, so the listener is registered once.
        if (appContext == null) {
            appContext = app;
            // Each callback updates its counter first and then forwards the event to every
            // registered callback in HashMap iteration order, which has no fixed sequence.
            appContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    activityCount++;
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivityCreated(activity, savedInstanceState);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    activityCount--;
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivityDestroyed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    resumedActivityCount--;
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivityPaused(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    resumedActivityCount++;
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivityResumed(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivitySaveInstanceState(activity, outState);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedActivityCount++;
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivityStarted(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivityCount--;
                    for (Application.ActivityLifecycleCallbacks callback : lifeCycleCallbacks.values())
                        callback.onActivityStopped(activity);
                }
            });
        }
    }

    public static void setDefaultScreenOrientation(Integer defaultScreenOrientation) {
        Utils.defaultScreenOrientation = defaultScreenOrientation;
    }

    /**
     * Has no effect; getDevelopMode stays false whatever is passed.
     */
    public static void setDevelopMode(@SuppressWarnings("unused") Boolean val) {
        return;
    }

    /**
     * Handlers run with the new value before the field is updated, so a handler that calls
     * getIsApplicationBackground still sees the old state.
     */
    public static void setIsApplicationBackground(Boolean value) {
        if (Utils.applicationBackground != value) {
            for (AppStateChangeHandler h : appStateHandlers.values()) h.run(value);
        }
        Utils.applicationBackground = value;
    }

    static Boolean deviceScreenOff = false;

    public static void setIsDeviceScreenOff(Boolean val) {
        Utils.deviceScreenOff = val;
    }

    /**
     * Stores the result that getIsLicensedByPlay checks; null puts it back to the unknown state.
     */
    public static void setIsLicensedByPlay(Boolean licensedByPlay) {
        Utils.licensedByPlay = licensedByPlay;
    }

    public static void setIsPowerConnected(Boolean val) {
        powerConnected = val;
    }

    /**
     * Finds a static field of Utils by a name passed through revealString and sets it with a null
     * receiver; a missing field or any failure is dropped.
     */
    public static void setLicensedByPlaySecretly(Boolean val) {
        String fieldName = Utils.revealString("YQ");
        try {
            Field field = Utils.findField(Utils.class, fieldName);
            field.set(null, val);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the handler stored before under the same key, or null if there was none.
     */
    public static AppStateChangeHandler setOnAppStateChangedHandler(String key, AppStateChangeHandler handler) {
        return appStateHandlers.put(key, handler);
    }

    public static void setPauseContentDownload(int count) {
        pauseDownloadCount = count;
    }

    public static void setPowerHealth(String powerHealth) {
        Utils.powerHealth = powerHealth;
    }

    public static void setPowerLevel(int val) {
        Utils.powerLevel = val;
    }

    public static void setPowerLow(Boolean val) {
        powerLow = val;
    }

    public static void setPowerPlugged(String powerPlugged) {
        Utils.powerPlugged = powerPlugged;
    }

    public static void setPowerScale(int val) {
        Utils.powerScale = val;
    }

    public static void setPowerStatus(String powerStatus) {
        Utils.powerStatus = powerStatus;
    }

    public static void setPowerTemperature(int val) {
        Utils.powerTemperature = val;
    }

    public static void setPowerVoltage(int val) {
        Utils.powerVoltage = val;
    }

    /**
     * Same reflective route as getPrefValue, then edit, putString and a synchronous commit.
     * Passing a null value removes the key, which is how getIsLicensedByPlay clears its flag. Any
     * failure is dropped.
     */
    public static void setPrefValue(String key, String value) {
        String getSharedPreferences = revealString("Z2V0U2hhcmVkUHJlZmVyZW5jZXM");
        String edit = revealString("ZWRpdA");
        String putString = revealString("cHV0U3RyaW5n");
        String commit = revealString("Y29tbWl0");
        String PREFS_NAME = revealString("Q3VzdFByZWZz");

        try {
            Method method1 = Utils.findMethod(getAppContext().getClass(), getSharedPreferences, String.class, int.class);
            Object settings = method1.invoke(Utils.getAppContext(), PREFS_NAME, Context.MODE_PRIVATE);
            Method method = Utils.findMethod(settings.getClass(), edit);
            Object settingsEditor = method.invoke(settings);
            method1 = Utils.findMethod(settingsEditor.getClass(), putString, String.class, String.class);
            method1.invoke(settingsEditor, key, value);
            method = Utils.findMethod(settingsEditor.getClass(), commit);
            method.invoke(settingsEditor);
        } catch (Exception e) {
        }
    }


    /**
     * 暫停 WebView
     */
    public static void setWebViewPause(WebView webView) {
        // pauseTimers pauses timers for every WebView in the process, not just this one. Loading
        // about:blank discards the page, so setWebViewResume does not bring it back.
        webView.pauseTimers();
        webView.stopLoading();
        Utils.callHiddenWebViewMethod(webView, "onPause");
        webView.loadUrl("about:blank");
    }

    /**
     * 恢復 WebView
     */
    public static void setWebViewResume(WebView webView) {
        // Resumes all WebView timers in the process, then calls the view's onResume by reflection.
        webView.resumeTimers();
        Utils.callHiddenWebViewMethod(webView, "onResume");
    }

    /**
     * 調用 Android 管理背景服務 APP 頁面
     */
    public static void startBackgroundMgrActivity(final Context context, String msg) {
        // The dialog appears only if the system settings app offers this background-applications
        // screen; otherwise the method does nothing. context must be able to show a dialog, such
        // as an Activity.
        Intent backgroundManager = new Intent();
        backgroundManager.setComponent(
                new ComponentName("com.android.settings", "com.android.settings.BackgroundApplicationsManager"));
        backgroundManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(backgroundManager, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null or empty message is replaced by the default string resource.
            if (msg == null || msg.length() <= 0)
                msg = context.getResources().getString(R.string.ui_no_background_exec_permission);
            builder.setMessage(msg);
            builder.setTitle(context.getResources().getString(R.string.ui_no_background_exec_permission_title));
            final Intent toBAManagerIntent = backgroundManager;
            builder.setPositiveButton(context.getResources().getString(R.string.btn_ok), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(toBAManagerIntent);
                        }
                    });
            builder.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();


        }
    }

    /**
     * 拋出 Exception, 不需宣告 checked exception
     *
     * @param msg 例外
     */
    public static void throwException(Throwable msg) {
        // Lets a checked exception leave a method that does not declare it.
        throwException(msg, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwException(Throwable t, Object dummy) throws T {
        // Type erasure makes the cast a no-op at run time, and at the call site T is taken to be
        // an unchecked type, so the compiler asks for no throws clause.
        throw (T) t;
    }

    public static String toJson(Object object) {
        return toJson(object, false);
    }

    public static <T> String toJson(Object object, Class<T> type) {
        return toJson(object, type, false);
    }

    /**
     * Passing type serializes by that declared type, so only its fields are written even when the
     * object is a subclass.
     */
    public static <T> String toJson(Object object, Class<T> type, boolean exposeOnly) {
        return getGson(exposeOnly).toJson(object, type);
    }

    public static String toJson(Object object, boolean exposeOnly) {
        return getGson(exposeOnly).toJson(object);
    }

    /**
     * Shows the exception's text and full stack trace as the toast message.
     */
    public static void toastText(Exception msg, boolean long_length) {
        toastText(ExceptionToString(msg), long_length);
    }

    public static void toastText(Exception msg, boolean long_length, Activity activity) {
        toastText(ExceptionToString(msg), long_length);
    }

    /**
     * Posts to the main looper, so it can be called from any thread; the toast uses the
     * Application context.
     */
    public static void toastText(final String msg, final boolean long_length) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getAppContext(), msg, long_length == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void toastText(String msg, boolean long_length, Activity activity) {
        toastText(msg, long_length);
    }

    /**
     * Waits one second, to let the layout settle, then toasts the number of views in the tree, the
     * view itself included.
     */
    public static void toastViewCount(final View view) {
        // 延遲一秒後再計算 view 數量
        view.postDelayed(new Runnable() {
            public void run() {
                Utils.toastText("viewcount:" + Utils.getAllChildren(view).size(), false);
            }
        }, 1000);

    }

    /**
     * 註銷 lifeCycleCallbacks
     */
    public static void unRegisterLifeCycle(Application.ActivityLifecycleCallbacks callbacks) {
        // Removes by hash code, so it removes any stored callback whose hashCode equals this
        // one's.
        Utils.lifeCycleCallbacks.remove(callbacks.hashCode());
    }

    /**
     * Moves simple properties between objects and string maps: property names come from getter and
     * setter names, and every value is stored as its own JSON text.
     */
    public static class ObjectUtils {
        /**
         * Maps a class to its public method names; entries are added on first use and never
         * cleared.
         */
        static HashMap<Class<?>, ArrayList<String>> methodNameCache = new HashMap<Class<?>, ArrayList<String>>();

        /**
         * 給一個屬性 map , 自動設定給 Object attribute 值
         *
         * @param <T1>  由傳入的 Object 推斷此T1為任何類別
         * @param attrs 屬性名稱與 json 值
         * @param to    需被設定 attribute 值的 Object
         */
        public static <T1> void copyAttrs(HashMap<String, String> attrs, T1 to) {
            // Example: attrs {"Age":"42"} with setAge(int) and getAge() sets 42 through
            // fromJson("42", int.class). Keys are the method name minus its prefix, case kept, so
            // "age" would not match. A value that fails to parse is skipped.
            Method[] methods = to.getClass().getMethods();
            for (Method method : methods) {
                isSetter(method);
                // 假如有setter的方法
                if (isSetter(method)) {
                    // Param Type
                    Class<?> paramType = method.getParameterTypes()[0];
                    // Only setters whose single parameter is a primitive, a wrapper or String are
                    // filled.
                    if (isPrimitiveOrPrimitiveWrapperOrString(paramType)) {
                        // A setter is used only when a matching getter or is-method returns
                        // exactly its parameter type.
                        if (isProperty(to.getClass(), method)) {
                            if (attrs.containsKey(getPropertyName(method))) {
                                try {
                                    int test = new Integer(-1);
                                    method.setAccessible(true);
                                    method.invoke(to, Utils.fromJson(attrs.get(getPropertyName(method)), method.getParameterTypes()[0]));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * 給一個json String , 自動 runtime new 一個 Object 並設定 attributes 值
         *
         * @param <T1> 由傳入的 Object 推斷此T1為任何類別
         * @param json json字串
         * @param to   需被建立的 Object class
         */
        public static <T1> T1 deSerializeObj(String json, Class<T1> to) {
            // Needs a public no-argument constructor. The JSON is expected in the form
            // serializeObj writes: an object whose values are JSON texts held in strings.
            try {
                Object ins = to.newInstance();
                HashMap<String, String> attrs = Utils.fromJson(json, new HashMap<String, String>().getClass());
                copyAttrs(attrs, ins);
                return (T1) ins;
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }


        /**
         * 給一個json String , 自動 runtime new 一個 Object 並設定 attributes 值
         *
         * @param <T1>      由傳入的 Object 推斷此T1為任何類別
         * @param json      json字串
         * @param className 需被設定 attribute 值的 Object指定class
         */
        public static <T1> T1 deSerializeObj(String json, String className) {
            // Loads the class by its full name; an unknown name or any failure prints the trace
            // and returns null.
            try {
                Class<?> aclass;
                aclass = Class.forName(className);
                return (T1) deSerializeObj(json, aclass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * 將objectIns 的簡單屬性匯出為 key value 的 map
         *
         * @param <T1>
         * @param objectIns
         */
        public static <T1> HashMap<String, String> exportAttrs(T1 objectIns) {
            // Each qualifying getter's value is stored as JSON text under its property name, e.g.
            // getAge() returning 42 becomes "Age" → "42" and getName() returning Bob becomes
            // "Name" → "\"Bob\"".
            HashMap<String, String> result = new HashMap<String, String>();
            Method[] methods = objectIns.getClass().getMethods();
            for (Method method : methods) {
                //假如有getter的方法
                if (isGetter(method)) {
                    //Return Type
                    Class<?> returnType = method.getReturnType();
                    if (isPrimitiveOrPrimitiveWrapperOrString(returnType)) {
                        if (isProperty(objectIns.getClass(), method)) {
                            // When isX and getX give the same property, whichever getMethods lists
                            // first is kept and the second is skipped.
                            if (result.containsKey(getPropertyName(method))) {
                                String msg = CommonHelpers.newBuilderFromString("duplicated field (").append(getPropertyName(method)).append(")").toString();
                            } else {
                                try {
                                    Object methodValue = method.invoke(objectIns);
                                    result.put(getPropertyName(method),
                                            Utils.toJson(methodValue, method.getReturnType()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * 給 method name 與 class type 將可獲得此method 實體
         *
         * @param methodName 需被取得的method
         * @param classType  由此class取得傳入method
         */
        public static Method getMethod(String methodName, Class<?> classType) {
            // The name cache answers "does any public method have this name" cheaply; a name that
            // exists only with parameters still ends in NoSuchMethodException and returns null.
            ArrayList<String> nameList;
            if (methodNameCache.containsKey(classType)) {
                nameList = methodNameCache.get(classType);
            } else {
                nameList = new ArrayList<String>();
                for (Method method : classType.getMethods()) {
                    nameList.add(method.getName());
                }
                methodNameCache.put(classType, nameList);
            }
            if (nameList.contains(methodName)) {
                try {
                    return classType.getMethod(methodName, new Class<?>[]{});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * 取得property name
         *
         * @param method setter or getter method
         * @return property String
         */
        public static String getPropertyName(Method method) {
            // "is" is checked before "get" and "set": isActive gives "Active", getName and setName
            // give "Name", and any other name comes back unchanged.
            if (method.getName().indexOf("is") == 0)
                return method.getName().substring(2, method.getName().length());
            else if (method.getName().indexOf("get") == 0 || method.getName().indexOf("set") == 0) {
                return method.getName().substring(3, method.getName().length());
            } else return method.getName();
        }

        /**
         * 是否為getter
         *
         * @param method setter or getter method
         */
        public static boolean isGetter(Method method) {
            // Checks only the prefix: getClass and a method named issue both count, and parameters
            // are not checked.
            return (method.getName().indexOf("is") == 0 || method.getName().indexOf("get") == 0);
        }


        /**
         * 是否為基本型別、其包裝類別或字串
         *
         * @param classType Class
         */
        public static boolean isPrimitiveOrPrimitiveWrapperOrString(Class<?> classType) {
            // void is excluded because Void.TYPE also reports itself as primitive.
            return (classType.isPrimitive() && classType != Void.TYPE) || classType == Double.class || classType == Float.class || classType == Long.class
                    || classType == Integer.class || classType == Short.class || classType == Character.class
                    || classType == Byte.class || classType == Boolean.class || classType == String.class;
        }

        /**
         * 此class 是否有此method property 成為 getter setter 匹配對象
         *
         * @param classType class type
         * @param method    該 method property
         */
        public static boolean isProperty(Class<?> classType, Method method) {
            // For a getter it needs a public setter taking exactly the return type; for a setter
            // it needs a no-argument get or is method returning exactly the parameter type. A
            // lookup failure counts as false.
            boolean result = false;
            try {
                if (isGetter(method)) {
                    if (classType.getMethod("set" + getPropertyName(method), new Class<?>[]{method.getReturnType()}) != null) {
                        result = true;
                    }
                } else if (isSetter(method)) {
                    if ((getMethod("get" + getPropertyName(method), classType) != null) && getMethod("get" + getPropertyName(method), classType).getReturnType().equals(method.getParameterTypes()[0])) {
                        result = true;
                    } else if (getMethod("is" + getPropertyName(method), classType) != null && getMethod("is" + getPropertyName(method), classType).getReturnType().equals(method.getParameterTypes()[0])) {
                        result = true;
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 是否為setter
         *
         * @param method setter or getter method
         */
        public static boolean isSetter(Method method) {
            // A set-prefixed name with exactly one parameter; setter return types are not checked.
            return method.getName().indexOf("set") == 0 && method.getParameterTypes().length == 1;
        }

        /**
         * 給一個json String , 自動設定屬性給 Object attribute 值
         *
         * @param <T1> 由傳入的 Object 推斷此T1為任何類別
         * @param json json字串
         * @param to   需被設定 attribute 值的 Object
         */
        public static <T1> void restoreToObj(String json, T1 to) {
            // Updates only matching properties of an existing object and leaves the rest as they
            // were; bad JSON prints a trace and changes nothing.
            try {
                HashMap<String, String> attrs = Utils.fromJson(json, new HashMap<String, String>().getClass());
                copyAttrs(attrs, to);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * 將此obj 各類簡單屬性名稱轉為key value string
         *
         * @param <T1>
         * @param objectIns
         */
        public static <T1> String serializeObj(T1 objectIns) {
            // Pairs with restoreToObj and deSerializeObj, which read this map form back.
            HashMap<String, String> attrs = exportAttrs(objectIns);
            return Utils.toJson(attrs, new HashMap<String, String>().getClass());
        }
    }

    public static class networkTools {
        /**
         * pingTime is the timeout in milliseconds; an unknown host or any other failure returns
         * false.
         */
        public static boolean Ping(String ipAddress, int pingTime) {
            boolean reachable = false;
            try {
                InetAddress target = InetAddress.getByName(ipAddress);
                reachable = target.isReachable(pingTime);
            } catch (Exception ex) {

            }
            return reachable;
        }

        /**
         * Shared result written by the connect thread; Telnet is synchronized so that two calls
         * cannot overwrite each other's result.
         */
        static boolean telnetReachable = true;

        /**
         * Connects on a new thread but joins it at once, so the caller blocks for up to pingTime
         * ms. The result starts true and becomes false if connect or close fails.
         */
        public static synchronized boolean Telnet(final String ipAddress, final int port, final int pingTime) {
            telnetReachable = true;
            MyThread connectThread = new MyThread(new Runnable() {
                public void run() {
                    Socket soc = null;
                    try {
                        soc = new Socket();
                        soc.connect(new InetSocketAddress(ipAddress, port), pingTime);
                    } catch (UnknownHostException e) {
                        telnetReachable = false;
                    } catch (IOException e) {
                        telnetReachable = false;
                    } finally {
                        if (soc != null) {
                            try {
                                soc.close();
                            } catch (IOException e) {
                                telnetReachable = false;
                            }
                        }
                    }
                }
            });
            connectThread.start();
            try {
                connectThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return telnetReachable;
        }
    }

    public static class TimeUtils {
        public static String getCurrentTimeFormat() {
            // Abbreviated date and time in the device locale and time zone.
            String date = DateUtils.formatDateTime(Utils.getAppContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            return date;
        }

        public static Date getDateFromString(String dateStr) throws ParseException {
            return restTimeToDate(dateStr);
        }

        /**
         * Tries the pattern with milliseconds first and then the one without; if the second also
         * fails its ParseException reaches the caller.
         */
        public static Date restTimeToDate(String f) throws ParseException {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(f);
            } catch (ParseException ex) {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(f);
            }
            return date;
        }

        public static String getStringFromDate(Date date) {
            // Writes with milliseconds and the default time zone offset, which the first pattern
            // of restTimeToDate reads back.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String Format = simpleDateFormat.format(date);
            return Format;
        }
    }

    /**
     * 以 MD5 雜湊字串各字元的數值加總產生 token
     */
    public static class TokenGenerateor {
        /**
         * getNumericValue gives 0–9 for digits and 10–35 for Latin letters in either case, so "a1"
         * sums to 10 + 1 = 11. Characters with no numeric value add -1.
         */
        public static int genTokenBySeeds(String seed) {
            String rawTokenString = MD5.getHashString(seed);
            int RunningTotal = 0;
            char[] chars = rawTokenString.toCharArray();
            for (char c : chars) RunningTotal += Character.getNumericValue(c);
            return RunningTotal;
        }
    }
}
