package com.rensabex.autotaxiview;

import static com.rensabex.autotaxiview.AppTestRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.rensabex.autotaxiview.Utils.Globals;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

/** Plays the host and the pages around MainActivity, and edits the stub server's data. */
final class App {
    static final String TERMS_DATE = "01-09-2023";
    static final String MARIA = "maria.agent@example.com";

    private App() {
    }

    /** Launches MainActivity with the app's process-wide state as a fresh process has it. */
    static MainActivity start() {
        Globals.itemClickedID = 0;
        Globals.logout = false;
        Globals.appUpdateRequire = false;
        Globals.bundle = new Bundle();
        MainActivity.millsServer = 0;
        LoginManager.getInstance().logOut();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts with the terms accepted and an e-mail stored, so the app signs in by itself. */
    static MainActivity signedIn(String email) {
        MainActivity activity = start();
        Globals.sharedpreferences.edit().putString("date", TERMS_DATE).putString("EMAIL", email)
                .putString("EMAIL_USERNAME", "agent").commit();
        Globals.date = TERMS_DATE;
        pageFinished(Globals.wvMain);
        bridge().getDate(TERMS_DATE);
        waitFor("the map", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return activity;
    }

    static MainActivity.MyJavascriptInterface bridge() {
        return (MainActivity.MyJavascriptInterface) shadowOf(Globals.wvMain).getJavascriptInterface("MyJSClient");
    }

    static void pageFinished(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
    }

    /** A Google ID token whose claims give the account's e-mail and name. */
    static String idToken(String email, String name) {
        String claims = "{\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".signature";
    }

    static Path data(String name) {
        return Paths.get(System.getProperty("stub.dir"), "data", name);
    }

    static void editData(String name, UnaryOperator<String> edit) {
        try {
            Files.writeString(data(name), edit.apply(Files.readString(data(name))));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the shipped data back after a test that edited it. */
    static void restoreData() {
        try {
            for (String name : new String[]{"users.json", "cars.json", "calls.json", "settings.json"}) {
                Files.copy(Paths.get("stubs/server/data", name), data(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
