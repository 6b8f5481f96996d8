/*
 * Static checks and masks for user-entered text. Every check other than isEmpty first rejects null
 * or empty text through isEmpty and then matches a precompiled pattern, and the ID check also
 * verifies a checksum. The hide methods return their input unchanged when it fails their own check
 * or length test.
 */
package com.norlavex.support.utils;

import java.util.regex.Pattern;

public class FormatUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * A 1, then a digit from 3 to 9, then nine more digits: 13800138000 passes and 12800138000
     * fails.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    private static final Pattern ID_CARD_15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID_CARD_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final Pattern ORDER_ID = Pattern.compile("^[0-9A-Za-z_-]+$");
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 邮箱格式
     */
    public static boolean isEmail(String text) {
        return !isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /**
     * 大陆手机号码，11位数字
     */
    public static boolean isPhoneNumber(String text) {
        return !isEmpty(text) && PHONE_NUMBER.matcher(text).matches();
    }

    /**
     * 隐藏邮箱用户名中间部分，如 ab***@mail.com
     */
    public static String hideEmail(String email) {
        if (!isEmail(email)) {
            return email;
        }
        int at = email.indexOf('@');
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }

    /**
     * 隐藏手机号码中间四位，如 138****5678
     */
    public static String hidePhoneNumber(String phoneNumber) {
        // Only the length is checked here, not whether the characters are digits.
        if (isEmpty(phoneNumber) || phoneNumber.length() < 7) {
            return phoneNumber;
        }
        // Keeps the first three and the last four characters: "13812345678" becomes "138****5678".
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4);
    }

    /**
     * 两个及以上汉字的姓名
     */
    public static boolean isChineseName(String name) {
        return !isEmpty(name) && name.length() >= 2 && CHINESE_NAME.matcher(name).matches();
    }

    /**
     * 身份证号码格式检查（15位，或18位并符合校验码），格式正确时返回true
     */
    public static boolean isInvalidIDCardNumber(String number) {
        if (isEmpty(number)) {
            return false;
        }
        // Fifteen digits pass with no checksum.
        if (ID_CARD_15.matcher(number).matches()) {
            return true;
        }
        if (!ID_CARD_18.matcher(number).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Only the first 17 characters are weighted, and the pattern above makes them digits.
            sum += (number.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // The sum mod 11 picks the expected last character: a sum of 24 gives index 2, which is X,
        // and a lowercase x also matches through toUpperCase.
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    /**
     * 服务器返回的订单号
     */
    public static boolean isEGLSOrderId(String orderId) {
        return !isEmpty(orderId) && ORDER_ID.matcher(orderId).matches();
    }

    public static String[] spliteWithSpace(String text) {
        // Leading whitespace gives an empty first element (" a b" becomes ["", "a", "b"]), and
        // null text throws.
        return text.split("\\s+");
    }

}
