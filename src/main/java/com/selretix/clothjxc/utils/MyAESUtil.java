/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using a 16-character key
 * whose UTF-8 bytes form the AES key, and carries the ciphertext as standard Base64 text. Encrypt
 * and Decrypt must be given the same key. Both print a message and return null when the key is
 * null or not 16 characters long. Encrypt lets cipher errors propagate, while Decrypt catches
 * every exception, prints it and returns null. A null from Decrypt can therefore mean a bad key,
 * bad Base64 or wrong ciphertext.
 */
package com.selretix.clothjxc.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyAESUtil {
    /**
     * A public, mutable default key of 16 characters, so it passes the length checks below.
     */
    public static String key = "AES_KEY_16_CHARS";


    public static String Encrypt(String sSrc, String sKey) throws Exception {
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        // The length is checked in characters, but the key is its UTF-8 bytes: 16 ASCII characters
        // give a 16-byte AES-128 key. Characters outside ASCII give more bytes, and cipher.init
        // then rejects the key unless the count is 24 or 32.
        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // PKCS5 padding always adds 1 to 16 bytes: a 5-byte text becomes one 16-byte block (24
        // Base64 characters), and a 16-byte text becomes 32 bytes (44 characters). A null sSrc
        // throws here.
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

        return new String(Base64.getEncoder().encodeToString(encrypted));//此处使用BASE64做转码

    }


    /**
     * 解密
     */
    public static String Decrypt(String sSrc, String sKey) throws Exception {
        try {
            // 判断Key是否正确
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (sKey.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Input that is not valid Base64 throws IllegalArgumentException, which the outer
            // catch turns into null.
            byte[] encrypted1 = Base64.getDecoder().decode(sSrc);//先用base64解密
            try {
                // A wrong key or altered ciphertext usually fails the padding check here, which is
                // caught and returns null.
                byte[] original = cipher.doFinal(encrypted1);
                String originalString = new String(original,"utf-8");
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
}
