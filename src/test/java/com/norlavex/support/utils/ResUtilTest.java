/*
 * Looks resources up by name through ResUtil in the Robolectric application and checks each lookup
 * type. Known names give ids that resolve to the expected values, unknown names give 0, and an
 * unknown styleable gives null.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {

    @Test
    public void resourcesAreFoundByNameAndUnknownNamesGiveZero() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Cancel", app.getString(ResUtil.getStringId(app, "egls_support_dialog_text_3")));
        assertEquals(80, app.getResources().getDimensionPixelSize(ResUtil.getDimenId(app, "egls_support_dp_80")));
        assertTrue(ResUtil.getLayoutId(app, "egls_support_dialog_layout") != 0);
        assertTrue(ResUtil.getStyleId(app, "EglsTheme.Dialog") != 0);
        assertTrue(ResUtil.getDrawableId(app, "egls_support_media_play") != 0);
        assertTrue(ResUtil.getId(app, "positiveButton") != 0);
        assertEquals(0, ResUtil.getStringId(app, "egls_support_no_such_text"));
        // A real string name asked for as a drawable gives 0, so each getter searches only its own
        // resource type.
        assertEquals(0, ResUtil.getDrawableId(app, "egls_support_dialog_text_3"));
        // Adding the two lookups checks both unknown names in one assert.
        assertEquals(0, ResUtil.getColorId(app, "egls_no_colour") + ResUtil.getArrayId(app, "egls_no_array"));
        assertNull(ResUtil.getStyleAbleArray(app, "EglsNoStyleable"));
    }
}
