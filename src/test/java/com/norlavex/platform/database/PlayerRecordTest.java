/*
 * These tests write player records to AgpDatabaseManager in the order the login path uses, then
 * check what the returning-user screen AGPLoggedinActivity and the reset lookup read back.
 * player() builds a PayInfo whose account, password and passport fields go through encryption.
 * save() replays the database steps of a successful login. Each test then reads through queries or
 * by building the screen and inspecting PayInfo, views or the next started intent.
 */
package com.norlavex.platform.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPLoggedinActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.player.PayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player record as the login path saves it and the returning-user screen reads it back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRecordTest {

    private Activity game;

    @Before
    public void setUp() {
        // A plain Activity is enough as the game for AGPHelper and for opening the database.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AGPHelper.getInstance().init(game, "1.0", (state, message) -> { });
        AGPHelper.getInstance().setAutoLogin(false);
        AGPHelper.getInstance().setSwitchAccount(false);
        // Auto login, account switching and login info are cleared, so any login info seen after a
        // screen is built was loaded by that screen from the database.
        AGPHelper.getInstance().setLoginInfo(null);
    }

    @Test
    public void aLoginIsReadBackByTheReturningUserScreen() {
        save(player("ann@example.com", "s3cret", "uid-7", "token-7", "ann-passport"));

        AGPLoggedinActivity screen = Robolectric.buildActivity(AGPLoggedinActivity.class).setup().get();
        PayInfo back = AGPHelper.getInstance().getLoginInfo();
        // Account and password are stored encrypted, so they must be decrypted to compare with the
        // plain text that was saved.
        assertEquals("ann@example.com", CipherUtil.decrypt(back.getUserAccount()));
        assertEquals("s3cret", CipherUtil.decrypt(back.getUserPassword()));
        assertEquals("uid-7", back.getEglsUid());
        assertEquals("token-7", back.getEglsToken());
        assertEquals("1", back.getAccountType());
        // With an empty nickname saved, the label for the last account shows the decrypted
        // account.
        assertEquals("ann@example.com", ((TextView) screen.findViewById(R.id.tv_loggedin_nickname_last)).getText().toString());
    }

    @Test
    public void theLatestLoginIsTheCurrentAccountAndEarlierOnesStaySaved() {
        save(player("ann@example.com", "s3cret", "uid-7", "token-7", "ann-passport"));
        save(player("bob@example.com", "hunter2", "uid-8", "token-8", "bob-passport"));

        AgpDatabaseManager db = new AgpDatabaseManager(game);
        Cursor current = db.queryPlayerAccounts();
        // Only the latest save counts as the current account, and it is the second player's uid.
        assertEquals(1, current.getCount());
        current.moveToFirst();
        assertEquals("uid-8", current.getString(current.getColumnIndex("egls_uid")));
        current.close();
        Cursor saved = db.queryGuestPlayers();
        // Both players stay saved, because each save deletes only rows with its own passport
        // account before inserting.
        assertEquals(2, saved.getCount());
        saved.close();
        db.close();
    }

    @Test
    public void aPasswordResetByBoundMailMakesTheReturningUserTypeItAgain() {
        PayInfo ann = player("ann", "s3cret", "uid-7", "token-7", "ann-passport");
        ann.setMail("ann@example.com", true);
        save(ann);

        // AGPFindActivity: the account typed for the reset is looked up in user_account, extra_1, extra_2
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        // Lookups compare stored ciphertext, so the typed mail must be encrypted with the same
        // CipherUtil first.
        String key = CipherUtil.encrypt("ann@example.com");
        Cursor byAccount = db.queryPlayer("user_account", key);
        Cursor byMail = db.queryPlayer("extra_2", key);
        // The account column holds the encrypted "ann", so only extra_2, where the bound mail is
        // kept, matches the mail.
        assertFalse(byAccount.moveToFirst());
        assertTrue(byMail.moveToFirst());
        byAccount.close();
        byMail.close();
        ContentValues values = new ContentValues();
        values.put("user_password", "");
        // Blanking the password of the row found by mail is what a reset does to the stored
        // record.
        db.updatePlayer(values, "extra_2", new String[]{key});
        db.close();

        AGPLoggedinActivity screen = Robolectric.buildActivity(AGPLoggedinActivity.class).setup().get();
        // With no stored password, confirming sends the player to the account login screen,
        // prefilled with the encrypted account and type "1", instead of logging in.
        screen.findViewById(R.id.btn_loggedin_confirm).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AGPAccountLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann", CipherUtil.decrypt(next.getStringExtra("userAccount")));
        assertEquals("1", next.getStringExtra("accountType"));
    }

    /** A password login as AGPAccountLoginActivity and AGPHelper.responseLogin fill it. */
    private static PayInfo player(String account, String password, String uid, String token, String passport) {
        PayInfo p = new PayInfo();
        // The true flag makes the getters return the encrypted form, which the tests decrypt with
        // CipherUtil.
        p.setUserAccount(account, true);
        p.setUserPassword(password, true);
        p.setAccountType("1");
        p.setNickname("");
        p.setEglsToken(token);
        p.setEglsUid(uid);
        p.setEglsAccount(passport, true);
        return p;
    }

    /** The save of AGPHelper.responseLogin once the account query succeeded. */
    private void save(PayInfo p) {
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        // The last table is emptied and refilled with only this passport account, so it names one
        // most recent player.
        db.clearLastTable();
        db.replaceLast(p.getEglsAccount());
        // Removing any earlier row for the same passport account before the insert keeps one row
        // per account; saving the same player twice leaves one row.
        db.deletePlayer("egls_account", p.getEglsAccount());
        db.replacePlayer(p);
        db.close();
    }
}
