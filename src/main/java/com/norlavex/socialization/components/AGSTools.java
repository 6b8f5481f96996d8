/*
 * Helpers that encrypt and decrypt strings with DES in CBC mode and carry the ciphertext as
 * uppercase hex text, plus a lookup of the default passport host for a server region. enCode
 * encrypts a string and turns the bytes into hex with byte2String. deCode turns hex back into
 * bytes with b2hForByte and decrypts them. Both use the same key and IV constants, so text from
 * one can be read by the other.
 */
package com.norlavex.socialization.components;

import com.norlavex.support.base.Constants;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 工具类
 */
public class AGSTools {

    private static final String EGLS_PRIVATE_SPACE = "12345678";
    private static final String EGLS_PUBLIC_SPACE = "";
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    /**
     * Each byte becomes exactly two hex digits. For example, 0x0A gives "a", is padded to "0a",
     * and ends as "0A" after uppercasing. A null array gives "".
     */
    private static String byte2String(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * This is the reverse of byte2String. It reads two ASCII characters per output byte, so "0AFF"
     * gives {0x0A, (byte)0xFF}, the latter being -1. Input of odd length or with non-hex
     * characters throws.
     */
    private static byte[] b2hForByte(byte[] b) {
        if (b.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * Null and the literal text "null" both return null. The empty string returns the
     * EGLS_PUBLIC_SPACE constant without encrypting anything.
     */
    public static String enCode(String strSource) {
        if (null == strSource) {
            return null;
        }
        if ("".equals(strSource)) {
            return EGLS_PUBLIC_SPACE;
        }
        if ("null".equals(strSource)) {
            return null;
        }
        try {
            DESKeySpec dks = new DESKeySpec(EGLS_PUBLIC_SPACE.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // The IV constant must encode to exactly 8 bytes, the DES block size, or init throws
            // and the catch below returns the input unchanged.
            IvParameterSpec iv = new IvParameterSpec(EGLS_PRIVATE_SPACE.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] srcBytes = strSource.getBytes();
            // PKCS5 padding rounds the length up to a multiple of 8 bytes, so a 5-byte input gives
            // 8 ciphertext bytes and 16 hex characters. An 8-byte input gets a full extra block,
            // giving 32 characters.
            byte[] enCodeByte = cipher.doFinal(srcBytes);
            return byte2String(enCodeByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // on failure the input is returned unchanged
        return strSource;
    }

    /**
     * Unlike enCode, this has no special case for "" or "null". Any failure, such as bad hex, bad
     * padding or a key error, returns the input as given.
     */
    public static String deCode(String strSource) {
        if (null == strSource) {
            return null;
        }
        try {
            DESKeySpec dks = new DESKeySpec(EGLS_PUBLIC_SPACE.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec iv = new IvParameterSpec(EGLS_PRIVATE_SPACE.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // The input must be the hex form made by enCode. Odd length or non-hex characters
            // throw, which the catch turns into returning the input unchanged.
            byte[] srcBytes = b2hForByte(strSource.getBytes());
            byte[] enCodeByte = cipher.doFinal(srcBytes);
            // The platform default charset is used both here and in enCode's getBytes, so decoding
            // gives back the original text only when both run under the same charset.
            return new String(enCodeByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // on failure the input is returned unchanged
        return strSource;
    }

    /**
     * The match is against each ServerType constant's ordinal, so reordering that enum changes
     * which host a stored number maps to. Any value that matches none of them falls back to the cn
     * host.
     */
    public static String getDefaultPassortPolicy(int serverType) {
        String passport = "cnpassport.example";
        if (serverType == Constants.ServerType.cn.ordinal()) {
            passport = "cnpassport.example";
        } else if (serverType == Constants.ServerType.tw.ordinal()) {
            passport = "twpassport.example";
        } else if (serverType == Constants.ServerType.kr.ordinal()) {
            passport = "krpassport.example";
        } else if (serverType == Constants.ServerType.jp.ordinal()) {
            passport = "jppassport.example";
        } else if (serverType == Constants.ServerType.us.ordinal()) {
            passport = "uspassport.example";
        } else if (serverType == Constants.ServerType.ru.ordinal()) {
            passport = "rupassport.example";
        }
        return passport;
    }

}
