/*
 * Covers settings, screen navigation, the custom web page, logout and the back-press rating flow
 * of a signed-in MainActivity, with each test signing in afresh through App. Settings is driven
 * through its JavaScript bridge after a page load fired by hand. Results are read from the WebView
 * shadow, the stub server's stored files, shared preferences and the intents the activity starts.
 */
package com.rensabex.autotaxiview;

import static com.rensabex.autotaxiview.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.rensabex.autotaxiview.Fragments.CallsFragment;
import com.rensabex.autotaxiview.Fragments.CustomRadevouWebview;
import com.rensabex.autotaxiview.Fragments.CustomWebview;
import com.rensabex.autotaxiview.Fragments.MapFrag;
import com.rensabex.autotaxiview.Fragments.SettingFragment;
import com.rensabex.autotaxiview.Utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ScreensTest {

    private MainActivity activity;

    private Fragment select(int item) {
        // Selecting the item and idling the main looper commits the fragment change, so the
        // container holds the new screen when it is read.
        MainActivity.bottomNavigation.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private SettingFragment.MyJavascriptInterface openSettings() {
        activity = App.signedIn(App.MARIA);
        select(activity.settingsID);
        WebView page = activity.findViewById(R.id.settingsWv);
        App.pageFinished(page);
        return (SettingFragment.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("MyJSClient");
    }

    @Test
    public void settingsFillsNameAndEmailAndSendsASupportMessage() throws Exception {
        SettingFragment.MyJavascriptInterface bridge = openSettings();
        WebView page = activity.findViewById(R.id.settingsWv);
        // The name and e-mail come from the EMAIL_USERNAME and EMAIL values that App.signedIn
        // stored.
        assertEquals("fillNameEmail(\"agent\",\"maria.agent@example.com\");", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("1.1.1", bridge.getVersion());

        bridge.supportMessage("Ο χάρτης δεν ανανεώνεται");
        waitFor("the answer", () -> "javascript:successSendedMessage();".equals(shadowOf(page).getLastLoadedUrl()));
        // The stub server appends each accepted message to support_messages.jsonl along with the
        // user's e-mail, username, agent number and app version.
        String stored = Files.readString(App.data("support_messages.jsonl"));
        assertTrue(stored.contains("\"message\": \"Ο χάρτης δεν ανανεώνεται\", \"email\": \"maria.agent@example.com\", \"username\": \"agent\", \"agent\": \"101\", \"version\": \"1.1.1\""));

        // An empty message is refused and the page gets errorSendedMessage.
        bridge.supportMessage("");
        waitFor("the error", () -> "javascript:errorSendedMessage();".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void logoutSignsOutOfFacebookClearsPreferencesAndRestarts() {
        SettingFragment.MyJavascriptInterface bridge = openSettings();
        // A current Facebook token is set first, so the check below shows that logout cleared it.
        AccessToken.setCurrentAccessToken(new AccessToken("42", "Maria", App.MARIA));
        bridge.logout();
        waitFor("the restart", () -> Globals.logout);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(Globals.sharedpreferences.contains("EMAIL"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The app restarts itself by starting ProcessPhoenix's activity, after the EMAIL key has
        // been removed from preferences.
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", restart.getComponent().getClassName());
    }

    @Test
    public void navigationSwitchesScreensAndTheCustomPageLoadsTheUsersUrl() {
        activity = App.signedIn(App.MARIA);
        assertTrue(select(activity.callsFragID) instanceof CallsFragment);
        assertTrue(select(activity.customRadevouWvID) instanceof CustomRadevouWebview);
        assertTrue(select(activity.customWvID) instanceof CustomWebview);
        WebView custom = activity.findViewById(R.id.webview);
        // The custom screen loads the page URL from the signed-in user's data on the stub server.
        assertEquals("https://webview.example/autotaxi_view/news.html", shadowOf(custom).getLastLoadedUrl());
        assertTrue(select(activity.settingsID) instanceof SettingFragment);
        Fragment map = select(activity.mapFragID);
        assertTrue(map instanceof MapFrag);
        // Selecting the map item again returns the same fragment instance instead of a new one.
        assertSame(map, select(activity.mapFragID));
    }

    @Test
    public void backTwiceAsksForARatingAndARatingClosesTheApp() {
        activity = App.signedIn(App.MARIA);
        View backPress = activity.findViewById(R.id.back_press);
        // A single back press only shows the back_press hint, which is hidden again after two
        // seconds.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, backPress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, backPress.getVisibility());

        // Two presses in a row reach Rating.checkRating, and with no stored rating the dialog is
        // shown.
        activity.onBackPressed();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rtb)).setRating(5);
        assertEquals(5, Globals.sharedpreferences.getInt("rating", 0));
        assertEquals("market://details?id=com.rensabex.autotaxiview", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoredRatingClosesTheAppAtOnce() {
        activity = App.signedIn(App.MARIA);
        // A stored rating below 4 still counts, so no dialog appears and the activity finishes.
        Globals.sharedpreferences.edit().putInt("rating", 3).commit();
        activity.onBackPressed();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }
}
