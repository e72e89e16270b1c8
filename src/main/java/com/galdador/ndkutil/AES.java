/*
 * Loads the native ndkutil library and exposes its key and IV strings.
 */
package com.galdador.ndkutil;

public class AES {
    static{
        System.loadLibrary("ndkutil");//載入 libndkutil.so
    }
    public native String getKey1();
    public native String getIv1();
}
