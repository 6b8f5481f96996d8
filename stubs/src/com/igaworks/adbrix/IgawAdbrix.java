package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.IgawCommon;

/**
 * Stand-in for the IGAWorks adbrix event tracking (com.igaworks.adbrix): keeps each event in
 * memory through IgawCommon.keep and prints it.
 */
public class IgawAdbrix {

    public enum Currency {
        KR_KRW, CN_CNY, TW_TWD, US_USD, JP_JPY
    }

    public static void firstTimeExperience(String name) {
        IgawCommon.keep("firstTimeExperience " + name);
    }

    public static void retention(String name) {
        IgawCommon.keep("retention " + name);
    }

    public static void purchase(Context context, String orderId, String productId, String productName,
                                double price, int quantity, Currency currency, String category) {
        IgawCommon.keep("purchase " + orderId + " " + productId + " " + productName + " " + price
                + " x" + quantity + " " + currency + " " + category);
    }
}
