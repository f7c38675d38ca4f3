/*
 * Encrypts and decrypts short strings with RSA and PKCS#1 v1.5 padding, taking keys and returning
 * ciphertext as standard Base64 text. encrypt parses a Base64 X.509 public key and returns Base64
 * ciphertext; decrypt parses a Base64 PKCS#8 private key and reverses it. Errors in key parsing,
 * Base64 decoding or the cipher are thrown to the caller rather than caught.
 */
package com.selretix.clothjxc.utils;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAUtils{

    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+RQzIg6wTOvg9ezum3JL7q6dvfqSk/k3CIuQ3/cM8HE1/tmmTWY9UC+iS6DPM+/bqqupVYAXjDMBahOWcvaA9m20RXL33n9IA6iQmq8KQW4zgzHAnYXrxa4fCYXPeN13GAuz97aKL25qo3nP59Sc4HCzQI5kGq+d7KFRBSVEouwIDAQAB";

    public static String encrypt(String content, String keyString)throws GeneralSecurityException {
        // keyString that is not valid Base64 throws IllegalArgumentException, which is not a
        // GeneralSecurityException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(base64Decode(keyString));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The text is encoded with the platform default charset. With this padding it may be at
        // most the key size in bytes minus 11, for example 245 bytes for a 2048-bit key. The
        // padding is random, so the same text gives different ciphertext on each call.
        byte[] bytes = cipher.doFinal(content.getBytes());
        return base64Encode(bytes);
    }

    /**
     * 用私钥对字符串进行解密
     *
     * @param encryptedText 需要解密的字符串
     * @param privateKey 密钥
     */
    public static String decrypt(String encryptedText, String privateKey) throws Exception {
        // base64 编码的私钥
        byte[] decoded = Base64.getDecoder().decode(privateKey);
        // The private key must be Base64 of PKCS#8 encoded bytes; any other encoding fails here
        // with an exception.
        PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decoded));
        // RSA解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        // 64位解码加密后的字符串
        byte[] inputByte = Base64.getDecoder().decode(encryptedText);
        // Decoded with the platform default charset, which must match the one encrypt used. A
        // wrong key usually throws from doFinal.
        String outStr = new String(cipher.doFinal(inputByte));
        return outStr;

    }

    /**
     * Uses the standard Base64 alphabet with padding and no line breaks. These helpers are
     * package-private.
     */
    static String base64Encode(byte[] data){
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] base64Decode(String data){
        return Base64.getDecoder().decode(data);
    }
}
