/*
 * Exercises FileUtil's prop-file, stream and preference helpers, and EglsBase's loading of its two
 * prop files, against Robolectric's file system and shared preferences. Prop files are read as
 * key=value lines into a HashMap and written back from one. EglsBase keeps the files and their
 * loaded maps in static fields, which the tests read directly.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private Activity game;

    @Before
    public void setUp() {
        // These EglsBase flags are static; clearing them before each test keeps an earlier init or
        // load from carrying into this one.
        EglsBase.isInitOK = false;
        EglsBase.isLoadPropFile = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadPropFilesCreatesAndLoadsEglsAndPlayerProp() {
        // With external storage mounted, both prop files are expected under its root in an EGLS
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // The line ends in \r\n, yet the value loads as plain "true", so the carriage return is
        // not kept.
        FileUtil.writeByteToFile(root + "/EGLS/egls.prop", "OpenGodModeForGoodGuy=true\r\n".getBytes());
        EglsBase.init(game, Constants.MODE_SDK_AGP, null);
        EglsBase.loadPropFiles();

        assertEquals(new File(root, "EGLS/egls.prop"), EglsBase.sysPropFile);
        assertEquals("true", EglsBase.sysPropData.get("OpenGodModeForGoodGuy"));
        // player.prop doesn't exist beforehand: loadPropFiles creates it, empty, in a folder named
        // after the package.
        assertEquals(new File(root, "EGLS/" + game.getPackageName() + "/player.prop"), EglsBase.gamePropFile);
        assertTrue(EglsBase.gamePropFile.isFile());
        assertTrue(EglsBase.gamePropData.isEmpty());
    }

    @Test
    public void propFileSaveAndLoadRoundTrip() throws Exception {
        File prop = new File(game.getFilesDir(), "player.prop");
        assertTrue(prop.createNewFile());
        HashMap<String, String> saved = new HashMap<>();
        // A value holding '=' comes back whole, so a line splits at its first '=' only.
        saved.put("uniqueNumber", "a=b");
        saved.put("left", "12.5");
        // An empty key doesn't survive save and load, which is why it is removed before the maps
        // are compared.
        saved.put("", "dropped");
        FileUtil.savePropFile(prop, saved);
        HashMap<String, String> loaded = new HashMap<>();
        FileUtil.loadPropFile(prop, loaded);
        saved.remove("");
        assertEquals(saved, loaded);

        loaded.clear();
        // loadPropData parses raw bytes the same way; these lines end in \n alone.
        FileUtil.loadPropData("top=3\nleft=4".getBytes(), loaded);
        assertEquals("3", loaded.get("top"));
        assertEquals("4", loaded.get("left"));
        // A missing file leaves the map as it was, still holding the two entries.
        FileUtil.loadPropFile(new File(prop.getParent(), "missing.prop"), loaded);
        assertEquals(2, loaded.size());

        // Non-ASCII text round-trips, so save and load agree on the character encoding.
        saved.put("nickname", "\u5c0f\u660e");
        FileUtil.savePropFile(prop, saved);
        FileUtil.loadPropFile(prop, loaded);
        assertEquals("\u5c0f\u660e", loaded.get("nickname"));
    }

    @Test
    public void aStreamIsSavedWholeAndAnUnknownDrawableGivesNoFile() throws Exception {
        File saved = new File(game.getFilesDir(), "notice.txt");
        // Two streams are joined into one: the whole input is saved, not just the first read's
        // worth.
        FileUtil.saveInputStreamToFile(new SequenceInputStream(new ByteArrayInputStream("first part, ".getBytes()),
                new ByteArrayInputStream("second part".getBytes())), saved.getPath(), false, false);
        assertEquals("first part, second part", new String(FileUtil.readByteFromFile(saved.getPath())));

        // externalFileDir is set first; for a name with no drawable the path is null.
        EglsBase.externalFileDir = game.getFilesDir().getPath();
        assertNull(FileUtil.getDrawableFilePath(game, "no_such_image"));
    }

    @Test
    public void preferencesKeepEveryKey() {
        // A key that was never set returns the given default.
        assertEquals("true", FileUtil.getSPString(game, "isFirstRun", "true"));
        FileUtil.setSPString(game, "eglsOrderId", "order-1");
        // Two keys set one after another both keep their own values.
        FileUtil.setSPString(game, "egls_agp_account", "anna");
        assertEquals("order-1", FileUtil.getSPString(game, "eglsOrderId", null));
        assertEquals("anna", FileUtil.getSPString(game, "egls_agp_account", null));
    }
}
