/*
 * Robolectric tests that launch MainActivity against a local InfoServer, writing the server's
 * reply file before each launch to pick a case. The replies folder and the server are shared by
 * the whole class, because the server's port is fixed. The stub StartApp classes record consent,
 * splash, interstitial spacing and back presses in static fields, and those fields are cleared
 * before each test. launch() waits until the app's handler has set strGdprCountry, and the
 * assertions then read the dialogs, preferences, started intents and stub fields.
 */
package com.jaldemex.new_cars_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.sun.net.httpserver.HttpServer;

import infoserver.InfoServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A temporary folder that the server answers from. reply() rewrites the one file in it for
     * each case.
     */
    static Path replies;
    static HttpServer server;

    @BeforeClass
    public static void startInfoServer() throws Exception {
        // Started once per class, because a second HttpServer on the fixed port would fail to
        // bind.
        replies = Files.createTempDirectory("replies");
        server = InfoServer.start(replies);
    }

    @AfterClass
    public static void stopInfoServer() {
        // stop(0) frees the port at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void resetAdsSdk() {
        StartAppSDK.userConsent = null;
        StartAppAd.splashShown = null;
        StartAppAd.autoInterstitialPreferences = null;
        StartAppAd.backPressedCount = 0;
    }

    /** The info server's reply for the app's code, or no reply file (404) when lines is null. */
    static void reply(String lines) throws Exception {
        // The server turns ?i=newcarsmod into this file name.
        Path file = replies.resolve("newcarsmod.txt");
        // The old file is deleted first so that a null argument leaves no file behind, and the
        // server then answers 404.
        Files.deleteIfExists(file);
        if (lines != null) {
            Files.write(file, lines.getBytes());
        }
    }

    /** Launches MainActivity and lets the worker's message reach the handler. */
    static MainActivity launch() throws Exception {
        // setup() runs create, start and resume. The worker's reply arrives later as a message on
        // the main looper, which Robolectric runs only when it is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for at most 250 × 20 ms = 5 s, idling each time so that posted messages run. If
        // strGdprCountry is still null after that, it returns anyway.
        for (int i = 0; i < 250 && activity.strGdprCountry == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static boolean consentStored(Context context) {
        // The stored flag reads false when the dialog's choice has never been saved.
        return context.getSharedPreferences(MainActivity.PREFS_GDPR_INFO, Context.MODE_PRIVATE)
                .getBoolean("gdpr_dlg_shown", false);
    }

    @Test
    public void launchShowsSixteenButtonsAndMenu() throws Exception {
        // Mode 0 with 0:US: the last unreadable-reply case expects no dialog and an immediate
        // splash with this country.
        reply("0\n0:US\n");
        MainActivity activity = launch();
        // Sixteen views: eight images and eight labels, whose ids are built from their names.
        // getIdentifier gives 0 for a missing name, so findViewById returns null and the test
        // fails with an exception.
        for (int n = 1; n <= 8; n++) {
            int image = activity.getResources().getIdentifier("imgoS4bcu4fbBtn" + n, "id", activity.getPackageName());
            int text = activity.getResources().getIdentifier("buttnS4bcu4fb" + n, "id", activity.getPackageName());
            assertTrue(activity.findViewById(image).isShown());
            assertEquals("Car mod " + n, ((TextView) activity.findViewById(text)).getText().toString());
        }
        // The menu is read from the support Toolbar that serves as the action bar.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.action_mnuads));
        assertNotNull(menu.findItem(R.id.action_mnuprivacy));
        assertNotNull(menu.findItem(R.id.action_mnuabout));
    }

    @Test
    public void backTellsAdsSdkAndFinishes() throws Exception {
        reply("0\n0:US\n");
        MainActivity activity = launch();
        activity.onBackPressed();
        // The count is exactly 1 because resetAdsSdk set it to 0 before this test.
        assertEquals(1, StartAppAd.backPressedCount);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentDialogRecordsChoiceOnce() throws Exception {
        // With 1:FR the consent dialog shows, and no splash is asked for until a choice is made.
        reply("0\n1:FR\n");
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(StartAppAd.splashShown);
        dialog.findViewById(R.id.okS4bcu4fbBttno).performClick();
        assertNotNull(StartAppAd.splashShown);
        // OK sets the auto-interstitial spacing to 54 seconds and grants consent.
        assertEquals(54, StartAppAd.autoInterstitialPreferences.secondsBetweenAds);
        assertEquals(Boolean.TRUE, StartAppSDK.userConsent);
        assertTrue(consentStored(activity));

        // Clearing the preferences removes the stored flag so that the next launch asks again. The
        // stub fields are left as they are, so the check below shows that Cancel turns TRUE into
        // FALSE.
        activity.getSharedPreferences(MainActivity.PREFS_GDPR_INFO, Context.MODE_PRIVATE).edit().clear().commit();
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelS4bcu4fbBttno).performClick();
        assertEquals(Boolean.FALSE, StartAppSDK.userConsent);

        activity.getSharedPreferences(MainActivity.PREFS_GDPR_INFO, Context.MODE_PRIVATE).edit().clear().commit();
        // Cleared so that dismissing with back has to set both values by itself.
        StartAppSDK.userConsent = null;
        StartAppAd.splashShown = null;
        launch();
        // Back cancels the dialog, and idle() lets the cancel handling run. That is expected to
        // count as a refusal, with the splash shown and the choice stored.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, StartAppSDK.userConsent);
        assertNotNull(StartAppAd.splashShown);
        assertTrue(consentStored(activity));

        // With the flag stored, the next launch opens no new dialog, so the latest dialog stays
        // the old one, and the splash is asked for straight away.
        dialog = ShadowDialog.getLatestDialog();
        StartAppAd.splashShown = null;
        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNotNull(StartAppAd.splashShown);
    }

    @Test
    public void serverLinkDialogOnlyInModeThreeWithMarkLink() throws Exception {
        // Mode 3: after the country come a URL line, the title, the message and a market: link.
        reply("3\n0:US\nhttp://localhost/\nNew version\nGet the new version\nmarket://details?id=x\n");
        MainActivity activity = launch();
        // The dialog is delayed and appears only once the looper's clock has moved on 203 ms.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(203));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Get the new version", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Positive opens the link as an ACTION_VIEW intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=x", opened.getDataString());

        // Two replies that must show no dialog: mode 3 with an https link, and mode 2 with a
        // market link. reset() drops the last dialog so that the null check tests only this
        // launch, and 1 s is well past the 203 ms delay.
        for (String other : new String[] {"3\n0:US\n\nT\nX\nhttps://example.com/\n", "2\n0:US\n\nT\nX\nmarket://x\n"}) {
            ShadowDialog.reset();
            reply(other);
            launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void unreadableReplyKeepsModeZeroAndLocaleRegion() throws Exception {
        // With no reply file (404), the country mark comes from the locale: fr-FR gives "1:FR",
        // and the consent dialog shows.
        reply(null);
        RuntimeEnvironment.setQualifiers("fr-rFR");
        MainActivity activity = launch();
        assertEquals("1:FR", activity.strGdprCountry);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset();
        // A reply holding only the mode line also falls back to the locale.
        reply("0\n");
        activity = launch();
        assertEquals("1:FR", activity.strGdprCountry);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset();
        // With a non-numeric first line, the whole reply is ignored, including its 1:FR and mode-3
        // lines. The en-US locale then gives "0:US", no dialog and an immediate splash.
        reply("x\n1:FR\n3\nT\nX\nmarket://x\n");
        RuntimeEnvironment.setQualifiers("en-rUS");
        activity = launch();
        assertEquals("0:US", activity.strGdprCountry);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(StartAppAd.splashShown);
    }

    @Test
    public void noNetworkShowsDialogMakesNoRequestAndOkCloses() throws Exception {
        reply("0\n1:FR\n");
        // A null active network counts as offline. The activity is built directly rather than
        // through launch(), which would poll for 5 s for a country that never arrives.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.nointconmywjeongwhttulo),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.nointconmywjeongwhtxtto),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // If a request had been made and answered, the handler would have set strGdprCountry by
        // now. It staying null shows that no request was answered.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.strGdprCountry);
        assertFalse(activity.isFinishing());
        // OK on the no-connection dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsOpenTheirCarMod() throws Exception {
        reply("0\n0:US\n");
        MainActivity activity = launch();
        // The picture and the label of a button both start S4bcu4fbS1Activity, carrying their
        // number as a string extra.
        activity.findViewById(R.id.imgoS4bcu4fbBtn2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(S4bcu4fbS1Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("mywjeongwhmm"));
        activity.findViewById(R.id.buttnS4bcu4fb7).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", opened.getStringExtra("mywjeongwhmm"));

        // Built from the very intent that was sent, so extra "7" must give the name and the
        // drawable at index 6.
        S4bcu4fbS1Activity carMod = Robolectric.buildActivity(S4bcu4fbS1Activity.class, opened).setup().get();
        assertEquals("Car mod 7", ((TextView) carMod.findViewById(R.id.txtS4bcu4fbCar)).getText().toString());
        assertEquals(R.drawable.carmod7, shadowOf(((ImageView) carMod.findViewById(R.id.imgoS4bcu4fbCar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuOpensLinksAndChangesConsent() throws Exception {
        reply("0\n0:US\n");
        MainActivity activity = launch();
        // Privacy and About each open their fixed URL.
        shadowOf(activity).clickMenuItem(R.id.action_mnuprivacy);
        assertEquals("https://example.com/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_mnuabout);
        assertEquals("https://example.com/about", shadowOf(activity).getNextStartedActivity().getDataString());

        // The ads item reopens the consent dialog even for 0:US, and OK stores TRUE and the flag.
        shadowOf(activity).clickMenuItem(R.id.action_mnuads);
        ShadowDialog.getLatestDialog().findViewById(R.id.okS4bcu4fbBttno).performClick();
        assertEquals(Boolean.TRUE, StartAppSDK.userConsent);
        assertTrue(consentStored(activity));
        shadowOf(activity).clickMenuItem(R.id.action_mnuads);
        // Back on this later dialog leaves TRUE in place, unlike the first-launch dialog, where
        // back gave FALSE.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, StartAppSDK.userConsent);
    }
}
