/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as uppercase hex text, and derives a per-device account id. getFreeAccount reads an encrypted
 * entry from the shared EglsBase.gamePropData map and decrypts it. If that yields nothing, it
 * tries the MAC address, then the device id, then a generated id. Each fallback it reaches writes
 * its value back encrypted and saves the property file, so later calls read it from storage. Both
 * cipher methods swallow any exception and hand back their input unchanged.
 */
package com.norlavex.platform.components;

import android.text.TextUtils;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密算法
 */
public class CipherUtil {
    /**
     * Returns the serial number followed by the generated device id; Java string concatenation
     * writes a null part as the text "null".
     */
    public static String getDeviceKey () {
        String temp = "";
        temp += DeviceInfo.getSerialNumber () + DeviceInfo.generateDeviceId ();
        if (TextUtils.isEmpty (temp)) {
            return "";
        }
        return temp;
    }

    /**
     * 加密
     *
     * @param content 要是加密的内容
     * @return 返回加密后的字符串为content
     */
    public static String encrypt(String content) {
        // Starts as the input, so when the cipher throws, the caught exception leaves the
        // plaintext as the return value.
        String result = content;
        if (content == null) {
            result = null;
        } else if ("".equals(content)) {
            result = "";
        } else if ("null".equals(content)) {
            // The literal text "null" is treated like a null reference and maps to null.
            result = null;
        } else {
            String key = "";
            String vi = "12345678";
            Cipher cipher;
            try {
                DESKeySpec dks = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(dks);
                // using DES in CBC mode
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(vi.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
                byte[] encryptedData = cipher.doFinal(content.getBytes());
                // PKCS5 pads to whole 8-byte blocks, so a 5-byte input gives 8 cipher bytes (16
                // hex characters) and an 8-byte input gives 16 bytes (32 characters).
                result = bytesToHex(encryptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解密
     *
     * @param content 待解密内容
     * @return 返回解密后的字符串
     */
    public static String decrypt(String content) {
        // Unlike encrypt, empty and "null" inputs take the cipher path; any failure, such as
        // odd-length or non-hex text, is caught and the input comes back unchanged.
        String result = content;
        if (content == null) {
            result = null;
        } else {
            String key = "";
            String vi = "12345678";
            try {
                byte[] encryptedData = hexToBytes(content.getBytes());
                DESKeySpec dks = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(dks);
                // using DES in CBC mode
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(vi.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, secretKey,paramSpec);
                byte[] decryptedData = cipher.doFinal(encryptedData);
                // Decodes the plaintext bytes with the platform default charset, matching the
                // getBytes call that encrypt uses.
                result = new String(decryptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads two hex characters per output byte: "0A" parses to 10 and "FF" to 255, which the cast
     * stores as -1; odd-length input throws before any parsing.
     */
    private static byte[] hexToBytes(byte[] dataBytes) {
        if(dataBytes.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] outByte = new byte[dataBytes.length / 2];
        for(int ii = 0; ii < dataBytes.length; ii += 2) {
            String tmpStr = new String(dataBytes, ii, 2);
            outByte[ii / 2] = (byte) Integer.parseInt(tmpStr, 16);
        }
        return outByte;
    }

    private static String bytesToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        // A null array skips the loop and yields an empty string.
        for(int ii = 0;data != null && ii < data.length;ii++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"); single digits
            // like "a" get a leading zero, giving "0A" after upper-casing.
            String tmpStr = Integer.toHexString(data[ii] & 0xFF);
            if(tmpStr.length() == 1)
                buf.append('0');

            buf.append(tmpStr);
        }
        return buf.toString().toUpperCase(Locale.getDefault());
    }

    public static String getFreeAccount() {
        String freeAccount = null;
        // A missing entry makes decrypt return null, which counts as empty and starts the fallback
        // chain below.
        String data = decrypt(EglsBase.gamePropData.get(""));
        if (!TextUtils.isEmpty(data)) {
            freeAccount = data;
        }

        //本机获取MAC地址
        if (TextUtils.isEmpty(freeAccount)) {
            // Each fallback that runs overwrites the same map entry and saves the file, even when
            // its lookup also came back empty; the first non-empty source stops the chain.
            freeAccount = DeviceInfo.getMacAddress();
            EglsBase.gamePropData.put("", encrypt(freeAccount));
            FileUtil.savePropData(EglsBase.gamePropFile.getAbsolutePath(), EglsBase.gamePropData);
        }

        if (TextUtils.isEmpty(freeAccount)) {
            //本机获取DeviceId
            freeAccount = DeviceInfo.getDeviceId();
            EglsBase.gamePropData.put("", encrypt(freeAccount));
            FileUtil.savePropData(EglsBase.gamePropFile.getAbsolutePath(), EglsBase.gamePropData);
        }

        if (TextUtils.isEmpty(freeAccount)) {
            //随机生成DeviceId
            freeAccount = DeviceInfo.generateDeviceId();
            EglsBase.gamePropData.put("", encrypt(freeAccount));
            FileUtil.savePropData(EglsBase.gamePropFile.getAbsolutePath(), EglsBase.gamePropData);
        }

        DebugLog.log("AGPTools -> getAgmFreeAccount : freeAccount = " + freeAccount);

        return freeAccount;
    }

}
