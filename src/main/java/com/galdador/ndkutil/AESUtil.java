/*
 * Decrypts and encrypts strings with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of
 * the key and IV from the native AES class. Ciphertext is carried as Base64 without line wraps.
 * Every failure, whether bad input, a wrong key or IV length, or invalid padding, returns an empty
 * string instead of throwing.
 */
package com.galdador.ndkutil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static String decrypt(String data) {
        AES aes =  new AES();
        try {
            // Null or invalid Base64 input throws here and yields the empty string.
            byte[] by = Base64.decode(data, Base64.NO_WRAP);
            IvParameterSpec iv = new IvParameterSpec(aes.getIv1().getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(aes.getKey1().getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] result =   cipher.doFinal(by);
            return new String(result, "UTF-8");
       } catch (Exception e) {
           return "";
       }
    }
    public static String encrypt(String data) {
        AES aes =  new AES();
        try {
            IvParameterSpec iv = new IvParameterSpec(aes.getIv1().getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(aes.getKey1().getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // Data must be non-null; a null value ends in the catch and an empty result.
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            return new String(Base64.encode(encrypted,Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }
}
