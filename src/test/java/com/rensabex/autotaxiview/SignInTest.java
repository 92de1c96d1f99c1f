/*
 * Tests MainActivity's sign-in flow under Robolectric by playing both the login web page and the
 * sign-in providers. App.bridge() calls the JavaScript-interface methods the page would call, and
 * each check reads the last "javascript:" URL the app loaded into Globals.wvMain. The Google and
 * Facebook screens are answered through the shadow activity with result Intents shaped for the
 * stub SDKs. State is shared across the app through the static Globals and MainActivity fields.
 * App.restoreData runs after every test, and some tests rewrite users.json or settings.json with
 * App.editData.
 */
package com.rensabex.autotaxiview;

import static com.rensabex.autotaxiview.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.rensabex.autotaxiview.Fragments.MapFrag;
import com.rensabex.autotaxiview.Utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class SignInTest {

    @After
    public void restore() {
        App.restoreData();
    }

    /**
     * Only the most recent load is kept, so each check must come straight after the call that
     * should send that script; an earlier script is already overwritten.
     */
    private static String lastScript() {
        return shadowOf(Globals.wvMain).getLastLoadedUrl();
    }

    @Test
    public void firstRunShowsTheTermsAndAcceptingThemStoresTheDate() {
        // pageFinished stands in for the login page finishing its load. On a first run the app
        // answers by asking the page for the terms date.
        App.start();
        App.pageFinished(Globals.wvMain);
        assertEquals("javascript:getOroiDate();", lastScript());

        // No date is stored yet, so the date the page reports does not match and the licence modal
        // is sent.
        App.bridge().getDate(App.TERMS_DATE);
        assertEquals("javascript:licenceModal();", lastScript());

        App.bridge().acceptLicense();
        assertEquals(App.TERMS_DATE, Globals.sharedpreferences.getString("date", ""));
        // Now the stored date equals the one the page reports, so the same call takes the other
        // branch and opens the login form.
        App.bridge().getDate(App.TERMS_DATE);
        assertEquals("javascript:openLogin( );", lastScript());
        assertEquals(View.VISIBLE, Globals.wvMain.getVisibility());
    }

    @Test
    public void newTermsDateShowsTheTermsAgain() {
        App.start();
        // Both the preference and Globals.date are set, so neither place still holds the current
        // terms date when getDate compares.
        Globals.sharedpreferences.edit().putString("date", "01-01-2020").commit();
        Globals.date = "01-01-2020";
        App.bridge().getDate(App.TERMS_DATE);
        assertEquals("javascript:licenceModal();", lastScript());
    }

    @Test
    public void storedTermsAndEmailSignInByThemselves() {
        MainActivity activity = App.signedIn(App.MARIA);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MapFrag);
        assertEquals("101", Globals.agent);
    }

    /**
     * Stores the current terms date in both places before getDate, so the licence branch is
     * skipped and the page is sent to the login form, as in the first test's last step.
     */
    private static MainActivity toLoginPage() {
        MainActivity activity = App.start();
        Globals.sharedpreferences.edit().putString("date", App.TERMS_DATE).commit();
        Globals.date = App.TERMS_DATE;
        App.bridge().getDate(App.TERMS_DATE);
        return activity;
    }

    /**
     * The sign-in call first disables the page's buttons, then starts the Google screen for a
     * result. receiveResult hands that Intent's request code back to onActivityResult with the
     * given code and extras; a null account makes the stub fail with SIGN_IN_REQUIRED.
     */
    private static void googleSignIn(MainActivity activity, int resultCode, Intent account) {
        App.bridge().Google_Sign_In();
        assertEquals("javascript:actButtons(false,false);", lastScript());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, resultCode, account);
    }

    @Test
    public void googleSignInOpensTheMapWithTheMenu() {
        MainActivity activity = toLoginPage();
        // The stub GoogleSignIn reads only the "idToken" extra, so the email and name the app
        // stores must come from this token.
        googleSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("idToken", App.idToken(App.MARIA, "Maria Papadopoulou")));
        Menu menu = MainActivity.bottomNavigation.getMenu();
        // The menu is filled after the user check completes rather than inside receiveResult, so
        // the test polls until it has items.
        waitFor("the menu", () -> menu.size() > 0);

        // Order matters: item i must carry title i, and every item needs an icon.
        String[] titles = {"Χάρτης", "Κλήσεις", "Ραντεβού", "Νέα", "Ρυθμίσεις"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            assertNotNull(menu.getItem(i).getIcon());
        }
        assertEquals(App.MARIA, Globals.sharedpreferences.getString("EMAIL", ""));
        assertEquals("Maria Papadopoulou", Globals.sharedpreferences.getString("EMAIL_USERNAME", ""));
        assertEquals("https://webview.example/autotaxi_view/news.html", Globals.customUrl);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MapFrag);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topviewBar).getVisibility());
        assertEquals("Ταξί Αθήνας", ((TextView) activity.findViewById(R.id.agent)).getText().toString());
        assertEquals(R.drawable.xeiristria, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.agentC)).getDrawable()).getCreatedFromResId());
        // After sign-in the native map replaces the web login, so the WebView is hidden.
        assertEquals(View.GONE, Globals.wvMain.getVisibility());
    }

    @Test
    public void agentWithoutAppointmentsOrCustomPageGetsThreeItems() {
        MainActivity activity = toLoginPage();
        googleSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("idToken", App.idToken("nikos.agent@example.com", "Nikos")));
        Menu menu = MainActivity.bottomNavigation.getMenu();
        waitFor("the menu", () -> menu.size() > 0);
        // The same flow as Maria's gives this account three items instead of five, and a different
        // agent picture.
        assertEquals(3, menu.size());
        assertEquals(R.drawable.automato, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.agentC)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownEmailGetsTheNotValidDialog() {
        MainActivity activity = toLoginPage();
        googleSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("idToken", App.idToken("stranger@example.com", "Someone")));
        // The rejection dialog appears only after the user check completes, hence the wait.
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.notvalidemail), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("javascript:actButtons(true,true);", lastScript());
        // The OK button re-enables the page's buttons, and the empty menu shows the user was not
        // signed in.
        assertEquals(0, MainActivity.bottomNavigation.getMenu().size());
    }

    @Test
    public void aReplyWithoutStatusGetsTheErrorDialog() {
        MainActivity activity = toLoginPage();
        // Replacing users.json with text that is not JSON makes the reply unreadable, which leads
        // to the general error dialog rather than the invalid-email one.
        App.editData("users.json", s -> "not json");
        googleSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("idToken", App.idToken(App.MARIA, "Maria Papadopoulou")));
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("javascript:actButtons(true,true);", lastScript());
    }

    @Test
    public void cancelledGoogleSignInEnablesTheButtons() {
        MainActivity activity = toLoginPage();
        // A cancelled result with no Intent re-enables the buttons within receiveResult itself, so
        // no wait is needed.
        googleSignIn(activity, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:actButtons(true,true);", lastScript());
    }

    @Test
    public void facebookSignInOpensTheMap() {
        MainActivity activity = toLoginPage();
        App.bridge().Facebook_Sign_In();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The stub CallbackManagerImpl routes results by this request code, so the app's callback
        // only fires if the login was started with it.
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb-token").putExtra("user_id", "42")
                .putExtra("email", "nikos.agent@example.com").putExtra("name", "Nikos Georgiou"));
        // The stub Graph "me" answer is posted to the main looper, so the map appears only after
        // that task runs.
        waitFor("the map", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MapFrag);
        assertEquals("nikos.agent@example.com", Globals.sharedpreferences.getString("EMAIL", ""));
        assertEquals("Nikos Georgiou", Globals.userName);
    }

    @Test
    public void cancelledFacebookLoginEnablesTheButtons() {
        MainActivity activity = toLoginPage();
        App.bridge().Facebook_Sign_In();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // With RESULT_CANCELED and no data, the stub LoginManager calls onCancel, which must
        // re-enable the buttons.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:actButtons(true,true);", lastScript());
    }

    @Test
    public void sessionCheckOfADisabledUserSignsOut() {
        MainActivity activity = App.signedIn(App.MARIA);
        // replaceFirst flips only the first "active": true in users.json.
        App.editData("users.json", s -> s.replaceFirst("\"active\": true", "\"active\": false"));
        // Advancing the main looper clock by 60 s lets any check scheduled within that time run
        // against the edited file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("the sign-out", () -> Globals.logout);
        assertFalse(Globals.sharedpreferences.contains("EMAIL"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Sign-out ends by restarting the app through ProcessPhoenix, seen here as the next
        // started activity.
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", restart.getComponent().getClassName());
    }

    @Test
    public void offlineStartCountsDownThenRecreates() {
        MainActivity activity = App.start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline when the page finishes
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        App.pageFinished(Globals.wvMain);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the dialog opens, the countdown label reads 10. The label text and
        // number are joined with no space.
        assertEquals("Αυτόματη Προσπάθεια σε10", ((TextView) dialog.findViewById(R.id.autocheck)).getText().toString());
        // Eleven more seconds run the countdown out. The dialog closes and logout is set, and
        // after the looper idles Globals.mainActivity is a new instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(dialog.isShowing());
        assertTrue(Globals.logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Globals.mainActivity != activity);
    }
}
