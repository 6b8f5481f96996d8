/*
 * Drives the share sheet that AGSManager.openShare starts. The tests check which channel buttons
 * it shows, how each button answers the share callback and how saving to the gallery behaves.
 * setUp gives the rig keys for each channel, clears every login's user and writes a 64 by 48 PNG
 * into the cache for tests that share an image. Results land in rig.shares as comma-separated
 * entries whose first field differs per channel, and each test compares the whole list.
 */
package com.norlavex.socialization.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.naver.glink.android.sdk.Glink;
import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.utils.ResUtil;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.AuthActivity;
import com.twitter.TwitterSDK;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AGSShareActivityTest {

    private AGSRig rig;
    /**
     * Absolute path of the PNG written in setUp, passed to openShare as the image file.
     */
    private String image;

    @Before
    public void setUp() throws Exception {
        rig = new AGSRig().init("wb_app_key", "2045436852", "qq_app_id", "1104536829", "naver_login_client_id", "nv-id",
                "naver_login_client_secret", "nv-secret", "naver_cafe_id", "28290504", "wx_app_id", "wx1234567890abcdef", "wx_secret", "wxsecret");
        AuthActivity.setUser(null, null);
        FacebookActivity.setUser(null, null);
        TwitterSDK.setUser(null);
        Glink.setUser(null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sized 64 by 48 so the preview and gallery tests can check these dimensions.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getAbsolutePath();
    }

    /**
     * Opens the sheet with a fixed title and returns the activity the game started next.
     */
    private AGSShareActivity open(String content, String file, String url) throws Exception {
        AGSManager.openShare(rig.game, "Title", content, file, url);
        return AGSRig.next(rig.game);
    }

    /**
     * Finds a view by its resource name through ResUtil, since the tests address the sheet's
     * buttons by name.
     */
    private View view(AGSShareActivity sheet, String id) {
        return sheet.findViewById(ResUtil.getId(sheet, id));
    }

    @Test
    public void openShareShowsTheOpenChannelsWhoseHelperIsReady() throws Exception {
        // Clearing qq_app_id leaves the QQ helper not ready, so its button stays hidden even
        // though it is switched on.
        rig.init("qq_app_id", null);
        // The flags follow the button order WX, QQ, WB, FB, LN, TW, NV, which is the same order as
        // the loop below.
        AGSManager.setVisibleShareChannel(true, true, true, true, false, true, false);
        AGSShareActivity sheet = open("Text", image, null);
        String shown = "";
        for (String id : new String[] {"ibWXShare", "ibQQShare", "ibWBShare", "ibFBShare", "ibLNShare", "ibTWShare", "ibNVShare"}) {
            shown += view(sheet, id).getVisibility() == View.VISIBLE ? id + " " : "";
        }
        assertEquals("ibWXShare ibWBShare ibFBShare ibTWShare ", shown);
        // The preview shows the shared image at its 64-pixel width.
        assertEquals(64, ((android.widget.ImageView) view(sheet, "imgOverView")).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void eachStandInChannelAnswersTheShareCallback() throws Exception {
        AGSManager.setVisibleShareChannel(false, true, false, true, false, true, true);
        AGSShareActivity sheet = open("Text", image, "https://game.example/news");

        view(sheet, "ibFBShare").performClick();
        // A Facebook share starts two activities in turn, and both are walked with nested next
        // calls.
        AGSRig.next(AGSRig.next(sheet));
        view(sheet, "ibTWShare").performClick();
        view(sheet, "ibNVShare").performClick();
        view(sheet, "ibQQShare").performClick();
        AGSRig.next(sheet);
        // With no users set, Facebook and Twitter answer with result 1, while Naver and QQ record
        // nothing.
        assertEquals("[3,1,, 5,1,null]", rig.shares.toString());

        FacebookActivity.setUser("1001", "Ann");
        TwitterSDK.setUser("ann");
        Glink.setUser("ann");
        AuthActivity.setUser("QQ1001", "Ann");
        rig.shares.clear();
        view(sheet, "ibFBShare").performClick();
        AGSRig.next(AGSRig.next(sheet));
        view(sheet, "ibTWShare").performClick();
        view(sheet, "ibNVShare").performClick();
        view(sheet, "ibQQShare").performClick();
        AGSRig.next(sheet);
        // Post ids vary, so the digits after _ and /status/ become # before the list is compared.
        assertEquals("[3,0,1001_#, 5,0,https://twitter.com/ann/status/#, 6,0,, 7,0,]", rig.shares.toString().replaceAll("(_|/status/)\\d+", "$1#"));
    }

    @Test
    public void appChannelsHandTheShareToTheirAppAndItsReplyReachesTheCallback() throws Exception {
        AGSManager.setVisibleShareChannel(true, false, true, false, true, false, false);
        AGSShareActivity sheet = open("Text", null, null);

        view(sheet, "ibLNShare").performClick();
        assertEquals("LINE is not installed.", ShadowToast.getTextOfLatestToast());
        view(sheet, "ibWBShare").performClick();
        assertEquals("Weibo is not installed.", ShadowToast.getTextOfLatestToast());
        view(sheet, "ibWXShare").performClick();
        // WeChat first asks for a share mode in a dialog. The btn_egls_wx_pyq button picks one,
        // and only then is the missing app reported.
        android.app.AlertDialog mode = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        mode.findViewById(ResUtil.getId(sheet, "btn_egls_wx_pyq")).performClick();
        assertEquals("WeChat is not installed.", ShadowToast.getTextOfLatestToast());

        // Installing the LINE and Weibo packages in the shadow package manager makes both channels
        // hand the share off instead of showing a toast.
        for (String app : new String[] {"jp.naver.line.android", WeiboShareSDK.WEIBO_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(sheet.getPackageManager()).installPackage(info);
        }
        view(sheet, "ibLNShare").performClick();
        assertEquals("line://msg/text/Text", shadowOf(sheet).getNextStartedActivity().getDataString());
        view(sheet, "ibWBShare").performClick();
        Intent toWeibo = shadowOf(sheet).getNextStartedActivity();
        assertEquals("Text", toWeibo.getStringExtra("_weibo_message_text"));
        // Weibo's replies come back through onNewIntent. Codes 0 to 2 each add an entry after
        // LINE's, and code 3 adds none.
        for (int code = 0; code < 4; code++) {
            sheet.onNewIntent(new Intent(WeiboShareSDK.ACTION_SDK_REQ_ACTIVITY).putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "e" + code));
        }
        assertEquals("[4,0,, 2,0,e0, 2,1,e1, 2,2,e2]", rig.shares.toString());
    }

    @Test
    public void weiboSharesALinkWithoutAnImageInTheText() throws Exception {
        AGSManager.setVisibleShareChannel(false, false, true, false, false, false, false);
        // With no image and a URL, the link is appended to the Weibo text after a space.
        AGSShareActivity sheet = open("Text", null, "https://game.example/news");
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WeiboShareSDK.WEIBO_PACKAGE;
        shadowOf(sheet.getPackageManager()).installPackage(weibo);
        view(sheet, "ibWBShare").performClick();
        Intent toWeibo = shadowOf(sheet).getNextStartedActivity();
        // A missing start gives null, so the failure is a plain assertion instead of a
        // NullPointerException.
        assertEquals("Text https://game.example/news", toWeibo == null ? null : toWeibo.getStringExtra("_weibo_message_text"));
    }

    @Test
    public void saveImagePutsTheSharedImageIntoTheGalleryOnce() throws Exception {
        AGSShareActivity noImage = open("Text", null, null);
        view(noImage, "ibSave").performClick();
        // Saving answers asynchronously, so the test waits for the toast rather than reading it at
        // once.
        AGSRig.await(() -> "The image could not be saved.".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the last toast makes the next await wait for a new toast from the second click.
        ShadowToast.reset();
        view(noImage, "ibSave").performClick();
        AGSRig.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The image could not be saved.", ShadowToast.getTextOfLatestToast());

        AGSShareActivity sheet = open(null, image, null);
        view(sheet, "ibSave").performClick();
        AGSRig.await(() -> "The image was saved to the gallery.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The image was saved to the gallery.", ShadowToast.getTextOfLatestToast());
        ContentValues row = shadowOf(sheet.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The gallery row is stored as JPEG while keeping the PNG's 64x48 size.
        assertEquals("image/jpeg 64x48", row.getAsString(MediaStore.Images.Media.MIME_TYPE) + " " + row.get("width") + "x" + row.get("height"));
        view(sheet, "ibSave").performClick();
        // Idling the main looper is enough for the repeat save to post its toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("The image is already in the gallery.", ShadowToast.getTextOfLatestToast());
        view(sheet, "ibClose").performClick();
        assertTrue(sheet.isFinishing());
    }
}
