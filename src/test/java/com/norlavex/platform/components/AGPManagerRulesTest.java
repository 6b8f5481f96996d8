/*
 * Checks the rules behind AGPManager's calls, partly through the Start harness and partly by
 * direct calls: share throttling and the share switch, which channel flags each regional share
 * call sets, which extra permissions are kept and in what order they are asked, role info
 * defaults, and float menu placement across activities. Each test resets the harness and points
 * EGLS_PASSPORT_HOST at a fresh local passport server. Some tests skip the harness login by
 * setting helper state or calling FloatMenuManager directly.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.norlavex.platform.floatmenu.FloatMenuIconView;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.PermissionUtil;
import com.ralritra.tkp.gp.R;
import com.ralritra.tkp.gp.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import passport.PassportServer;

/** The rules AGPManager's share, float menu, permission and role calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class AGPManagerRulesTest {

    private final Start s = new Start();

    @Before
    public void setUp() throws Exception {
        Start.reset();
        // The port returned by start(0) is the one the SDK's passport requests are sent to.
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + PassportServer.start(0));
    }

    @After
    public void tearDown() {
        PassportServer.stop();
    }

    private void started() throws Exception {
        s.launch();
        for (String step : new String[] {"tap btn_permission_ok", "allow", "wait 1"}) {
            s.step(step);
        }
    }

    /** The share sheet a share call opened, or null; its extra fileAddress tells the image it got. */
    private AGSShareActivity shared(String call) throws Exception {
        // The 0.3 second wait lets the sheet open; the sheet object is kept after backing out so
        // its intent can still be read.
        s.step(call);
        s.waitFor(0.3);
        AGSShareActivity sheet = s.top() instanceof AGSShareActivity ? (AGSShareActivity) s.top() : null;
        if (sheet != null) {
            s.step("back");
        }
        s.waitFor(1.6); // the guarded calls' interval
        return sheet;
    }

    @Test
    public void shareGoesOnWithoutAnImageTakesAFileAsItIsAndNeedsTheChannelShareSwitch() throws Exception {
        started();
        // A null image path leaves fileAddress unset while the sheet still opens.
        assertNull(shared("call AGPManager.share Hi Play null https://game.example").getIntent().getStringExtra("fileAddress"));
        File image = new File(s.top().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real 8x8 PNG in the cache dir is passed through unchanged as fileAddress.
        assertEquals(image.getPath(), shared("call AGPManager.share Hi Play " + image.getPath() + " null").getIntent().getStringExtra("fileAddress"));

        s.step("call AGPManager.share Hi Play null null");
        s.waitFor(0.3);
        // This share comes 0.3 seconds after the first, inside the interval, so after backing out
        // of the first sheet none is left on top.
        s.step("call AGPManager.share Hi Again null null");
        s.waitFor(0.3);
        s.step("back");
        assertFalse("a second share within the interval is dropped", s.top() instanceof AGSShareActivity);
        // Waits past the interval so the next share is not dropped for timing.
        s.waitFor(1.6);

        s.step("call AGPManager.setOpenChannelShare false");
        // With the switch off no sheet opens, and turning it on with a null second argument still
        // opens none.
        assertNull(shared("call AGPManager.share Hi Play null null"));
        AGPManager.setOpenChannelShare(true, null);
        assertNull(shared("call AGPManager.share Hi Play null null"));
    }

    @Test
    public void eachRegionalShareCallShowsItsOwnChannels() {
        AGPHelper.getInstance().setChannelShareOpen(false);
        // One empty bundle serves every call; the checks only read the channel flags.
        Bundle data = new Bundle();
        AGPManager.shareInCN(true, true, true, data);
        assertEquals("wechat qq weibo", open());
        AGPManager.shareInJP(data);
        // Each call replaces the earlier flags, so the call after CN shows facebook alone.
        assertEquals("facebook", open());
        AGPManager.shareInUS(data);
        assertEquals("facebook", open());
        AGPManager.shareInKR(true, true, data);
        assertEquals("facebook naver", open());
        AGPManager.shareInTW(true, false, data);
        assertEquals("facebook", open());
        AGPManager.shareInTW(false, true, data);
        // In shareInTW the first boolean turns on facebook and the second line.
        assertEquals("line", open());
    }

    /**
     * Lists the enabled share flags in a fixed order, space-separated; if only facebook and naver
     * are on it returns "facebook naver", and with none on an empty string.
     */
    private static String open() {
        AGSHelper h = AGSHelper.getInstance();
        boolean[] on = {h.isOpenWechatShare(), h.isOpenQQShare(), h.isOpenWeiboShare(), h.isOpenFacebookShare(), h.isOpenLINEShare(),
                h.isOpenTwitterShare(), h.isOpenNaverCafeShare()};
        String[] names = {"wechat", "qq", "weibo", "facebook", "line", "twitter", "naver"};
        StringBuilder open = new StringBuilder();
        for (int i = 0; i < on.length; i++) {
            // A space is added only when text already exists, so there is never a leading space.
            open.append(on[i] ? (open.length() > 0 ? " " : "") + names[i] : "");
        }
        return open.toString();
    }

    @Test
    public void extraPermissionsAreAskedInTheirOrderAfterStorageAndOnlyThenMayBeRefused() throws Exception {
        for (String name : new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW, "", null,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            AGPManager.addNecessaryPermission(name);
        }
        // Storage, the overlay permission, the empty string and null are not kept; CAMERA and
        // RECORD_AUDIO keep their insertion order.
        assertEquals("[android.permission.CAMERA, android.permission.RECORD_AUDIO]", AGPHelper.getInstance().getPermissionList().toString());
        s.launch();
        s.step("tap btn_permission_ok");
        String[] asked = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each allow answers the last request, after which the next permission is requested,
            // with storage first.
            asked[i] = shadowOf(s.top()).getLastRequestedPermission().requestedPermissions[0];
            s.step("allow");
        }
        assertEquals("WRITE_EXTERNAL_STORAGE CAMERA RECORD_AUDIO", String.join(" ", asked).replace("android.permission.", ""));
        // Once every permission is granted nothing is left to refuse.
        assertFalse(PermissionUtil.isNecessary());
    }

    @Test
    public void roleInfoWaitsForALoginAndMissingValuesTakeTheirDefaults() {
        Bundle role = new Bundle();
        role.putString("roleId", "r9");
        AGPManager.setRoleInfo(role);
        // Without login info the role data is dropped rather than kept for later.
        assertNull(AGPHelper.getInstance().getLoginInfo());

        PayInfo player = new PayInfo();
        player.setAccountType("" + ComponentEnums.LoginChannel.Quick.ordinal());
        // A Quick channel player is set as the login; the null bundle after it changes nothing.
        AGPHelper.getInstance().setLoginInfo(player);
        AGPManager.setRoleInfo(null);
        AGPManager.setRoleInfo(role);
        // Only roleId was given: serverId stays empty, level defaults to 1 and vip to 0.
        assertEquals("/r9/1/0", player.getServerId() + "/" + player.getRoleId() + "/" + player.getRoleLevel() + "/" + player.getVipLevel());
    }

    @Test
    public void floatMenuNeedsALoginKeepsADropAwayFromTheEdgesAndItsIconOpensAndClosesTheGuide() throws Exception {
        started();
        s.step("call AGPManager.showFloateMenu");
        // showFloateMenu adds no icon before login; showMenu below places it without that check.
        assertFalse(NativeManager.isLogin());
        assertNull(s.top().findViewById(R.id.iv_floatemenu_icon_img));
        FloatMenuManager.getInstance().showMenu(s.top());
        // Lets the attached menu lay out before its views are found.
        s.settle();
        FloatMenuIconView icon = (FloatMenuIconView) s.find("iv_floatemenu_icon_img").getParent().getParent();

        s.step("touch iv_floatemenu_icon_img 100 80");
        // Dropped at 100,80, away from the edges, the icon lands at x 82 and stays fully opaque
        // instead of snapping and dimming.
        assertEquals(82f, icon.getX(), 0);
        assertEquals(1f, icon.getAlpha(), 0);
        s.step("touch iv_floatemenu_icon_img");
        assertEquals(View.VISIBLE, s.find("rl_floatemenu_guide_usercenter").getVisibility());
        // Without server type 3 the user center item shows and the agreement item is gone.
        assertEquals(View.GONE, s.find("rl_floatemenu_guide_agreement").getVisibility());
        s.step("touch iv_floatemenu_icon_img");
        // A second touch removes the guide entirely.
        assertNull(s.top().findViewById(R.id.rl_floatemenu_guide_usercenter));

        FloatMenuManager.getInstance().hideMenu(s.top());
        // Hiding stores the icon's x, 82, as the string under left in gamePropData.
        assertEquals("82.0", EglsBase.gamePropData.get("left"));
    }

    @Test
    public void floatMenuShownOnAnotherActivityMovesThereAndEachActivityDetachesItsOwn() throws Exception {
        started();
        Activity game = s.top();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FloatMenuManager menu = FloatMenuManager.getInstance();
        menu.showMenu(game);
        menu.showMenu(other);
        // Showing on a second activity moves the icon there.
        assertNotNull(other.findViewById(R.id.iv_floatemenu_icon_img));
        // Each detach touches only its own activity's root, so refreshing the game attaches the
        // icon there again.
        menu.detachRoot(other);
        menu.detachRoot(game);
        menu.refreshRoot(game);
        assertNotNull(game.findViewById(R.id.iv_floatemenu_icon_img));
    }
}
