/*
 * Covers both paths of EglsBase.init. On a first run it starts EglsPermissionActivity, which shows
 * the app's name, version, icon and the set notice text, and only the notice's OK button calls the
 * init callback. On a later run the callback is called at once. setUp clears the isInitOK flag so
 * each init runs in full.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsBaseTest {

    /**
     * Single-element array so the init lambdas can count their calls.
     */
    private final int[] initOK = {0};
    private Activity game;

    @Before
    public void setUp() {
        // isInitOK is assigned through the class, so without this reset an earlier test's init
        // would carry over.
        EglsBase.isInitOK = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void firstRunShowsThePermissionNoticeAndItsOkContinuesInit() {
        EglsBase.permissionContent = "The game keeps its saves on the device.";
        EglsBase.init(game, Constants.MODE_SDK_AGP, () -> initOK[0]++);
        assertEquals(0, initOK[0]);
        // The app id is already set before the notice is answered.
        assertEquals("1001", EglsBase.eglsAppId);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(EglsPermissionActivity.class.getName(), started.getComponent().getClassName());
        EglsPermissionActivity notice = Robolectric.buildActivity(EglsPermissionActivity.class, started).setup().get();
        // Name, version and icon come from the test app itself.
        assertEquals("Game", text(notice, "tv_permission_app_name"));
        assertEquals("1.0.0", text(notice, "tv_permission_app_version"));
        assertEquals("The game keeps its saves on the device.", text(notice, "tv_permission_content"));
        assertTrue(((ImageView) notice.findViewById(ResUtil.getId(notice, "iv_permission_app_icon"))).getDrawable() != null);

        // Pressing OK both calls the init callback and finishes the notice.
        notice.findViewById(ResUtil.getId(notice, "btn_permission_ok")).performClick();
        assertEquals(1, initOK[0]);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void laterRunCallsOnInitOkDirectly() {
        EglsBase.init(game, Constants.MODE_SDK_AGP, () -> initOK[0]++);
        // Takes the first run's notice so that the null check below only sees what the second init
        // starts.
        shadowOf(game).getNextStartedActivity();
        // Cleared again so the second call depends only on the first run having happened, not on
        // this flag.
        EglsBase.isInitOK = false;
        EglsBase.init(game, Constants.MODE_SDK_AGP, () -> initOK[0]++);
        assertEquals(1, initOK[0]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResUtil.getId(activity, id))).getText().toString();
    }
}
