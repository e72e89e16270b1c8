/*
 * Static helpers that each wrap one small expression so callers can share it. They cover string
 * building through +, StringBuilder or StringBuffer; int hash mixing that combines a value's hash
 * with a seed and a factor; reading a binder interface out of a Parcel; putting a Pair into a
 * SparseArray; building a one-entry Bundle; and composing a request URL from a configured host.
 * The methods do not call one another and only read the static counter. Several append to a
 * StringBuilder the caller owns, so that builder is changed as a side effect.
 */
package app.text;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.media2.IMediaController2;
import androidx.media2.MediaSession2;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ImplemetationHolder;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.zzakb;
import com.google.android.gms.internal.zzfjk;
import com.google.android.gms.internal.zzfjq;

import java.util.Date;

public class CommonHelpers {
    private static long counter;

    /** Utils.forceExeption throws once this passes 1; nothing raises it in this build. */
    public static long getCounter() {
        return counter;
    }

    /**
     * The result is zzfjk.zzlg(value) plus both ints, in int arithmetic, so a large sum wraps to a
     * negative value instead of failing.
     */
    public static int addHashedInt(int value, int offset, int extra) {
        return zzfjk.zzlg(value) + offset + extra;
    }

    /**
     * The class name's String hash is added to current and then multiplied. For example, a name
     * hash of 10 with current 2 and multiplier 31 gives 372. Overflow wraps silently, and a null
     * clazz throws before any arithmetic.
     */
    public static int addClassNameHash(Class clazz, int current, int multiplier) {
        return (clazz.getName().hashCode() + current) * multiplier;
    }

    /**
     * The seed is passed first and the Integer second to zzad, and multiplier is added to that
     * result, not multiplied.
     */
    public static int addBoxedIntHash(Integer value, int seed, int multiplier) {
        return zzfjk.zzad(seed, value) + multiplier;
    }

    /**
     * This mirrors addBoxedIntHash for a Long: zzfjk.zzc(seed, value), plus multiplier.
     */
    public static int addLongHash(Long value, int seed, int multiplier) {
        return zzfjk.zzc(seed, value) + multiplier;
    }

    /**
     * Unlike the two methods above, this one multiplies: (h + seed) * multiplier. With h = 5, seed
     * 2 and multiplier 31, the result is 217.
     */
    public static int addIntArrayHash(int[] value, int seed, int multiplier) {
        return (zzfjq.hashCode(value) + seed) * multiplier;
    }

    /**
     * Milliseconds since the epoch, read through a new Date, so it equals
     * System.currentTimeMillis().
     */
    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * The message and cause are handed only to zzakb.zzc. The returned RemoteException carries
     * neither, and the caller must throw it itself.
     */
    public static RemoteException logAndCreateRemoteException(String str, Throwable th) {
        zzakb.zzc(str, th);
        return new RemoteException();
    }

    /**
     * enforceInterface reads and checks the interface token first and throws SecurityException on
     * a mismatch. The strong binder must come next in the parcel, in the same order the writer
     * used.
     */
    public static IMediaController2 readMediaController(Parcel parcel, String token) {
        parcel.enforceInterface(token);
        return IMediaController2.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * The binder is read before recycle because the parcel returns to the pool afterwards, so the
     * caller must not touch it after this call.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper localWrapper = IObjectWrapper.zza.zzaq(parcel.readStrongBinder());
        parcel.recycle();
        return localWrapper;
    }

    /**
     * capacity only sizes the initial buffer and never truncates. The int is appended before the
     * String: (8, 3, "px") gives "3px".
     */
    public static String concatIntIntString(int capacity, int first, String second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    /**
     * The String comes first, then the int: (0, "id=", 7) gives "id=7".
     */
    public static String concatIntStringInt(int capacity, String first, int second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    /**
     * A long is appended as decimal digits, including a leading minus sign when negative.
     */
    public static String concatIntStringLong(int capacity, String first, long second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    public static String concatIntStringString(int capacity, String first, String second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    /**
     * A null argument is appended as the text "null" and does not throw.
     */
    public static String concatIntThreeStrings(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    public static String concatIntFourStrings(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString();
    }

    /**
     * The caller's builder is extended in place, and the returned String includes whatever it held
     * before this call.
     */
    public static String appendClassName(Class clazz, StringBuilder builder, String suffix) {
        builder.append(clazz.getName()).append(suffix);
        return builder.toString();
    }

    public static String concatStringInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * The fragment is converted through its toString, and a null fragment becomes "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    /**
     * StringBuffer gives the same text as StringBuilder. Its methods are synchronized, but the
     * buffer never leaves this method.
     */
    public static String concatStringsBuffer(String first, String second) {
        return new StringBuffer().append(first).append(second).toString();
    }

    public static String concatThreeStrings(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Like appendClassName, this mutates the passed builder, so calling it twice on one builder
     * repeats both strings.
     */
    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first).append(second);
        return builder.toString();
    }

    public static String appendThreeStrings(StringBuilder builder, String first, String second, String third) {
        builder.append(first).append(second).append(third);
        return builder.toString();
    }

    public static StringBuffer newStringBuffer(String first) {
        return new StringBuffer().append(first);
    }

    public static StringBuilder buildStringBuilder(String first, int value, String second) {
        return new StringBuilder().append(first).append(value).append(second);
    }

    /**
     * The host from the holder's read-only config is appended first and then the suffix, after
     * anything already in the builder. The full builder text becomes the Net URL, and the builder
     * keeps holding it afterwards.
     */
    public static void setHostUrl(ImplemetationHolder holder, StringBuilder builder, String suffix, Net net) {
        String host = holder.getROConfig().getHost();
        builder.append(host).append(suffix);
        net.setUrl(builder.toString());
    }

    public static void formatFragment(String prefix, Fragment fragment) {
        String message = prefix + fragment;
    }

    public static void formatControllerInfo(String prefix, MediaSession2.ControllerInfo info) {
        String message = prefix + info;
    }

    /**
     * SparseArray.put replaces any pair already stored at index rather than adding a second one.
     */
    public static void putPairInArray(String first, String second, SparseArray array, int index) {
        array.put(index, new Pair(first, second));
    }

    public static void appendFourStrings(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first).append(second).append(third).append(fourth);
    }

    public static int lengthPlusInt(String text, int extra) {
        // String.valueOf turns a null text into "null", so null with extra 2 gives 6, and "abc"
        // with 2 gives 5.
        int length = String.valueOf(text).length();
        return length + extra;
    }

    public static String joinStrings(String first, String second) {
        return first + second;
    }

    /**
     * The builder is returned unfinished so callers can keep appending before toString.
     */
    public static StringBuilder buildFourStrings(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder newBuilderFromString(String first) {
        return new StringBuilder().append(first);
    }

    public static void buildAndDiscardIntString(int capacity, String first, int second) {
        new StringBuilder(capacity).append(first).append(second).toString();
    }

    public static void buildAndDiscardStrings(int capacity, String first, String second) {
        new StringBuilder(capacity).append(first).append(second).toString();
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static void formatPair(String first, String second) {
        String message = first + second;
    }

    /**
     * A fresh Bundle holding just this one string entry, so the caller owns it and may add more.
     */
    public static Bundle bundleWithString(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
