/*
 * Returns an activity's content container, found through android.R.id.content on the window's
 * decor view and cast to FrameLayout.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.widget.FrameLayout;

public class ViewUtil {

    /**
     * Activity的内容根布局
     */
    public static FrameLayout getRoot(Activity activity) {
        return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

}
