/*
 * Tests what MainActivity does right after launch: it fetches the server's time and shows the web
 * login page with the splash and without the bottom navigation. The login-page test prints the
 * loaded URL and the tree of visible views, so a failure can be read from the output. An @After
 * hook calls App.restoreData, since one test rewrites settings.json.
 */
package com.rensabex.autotaxiview;

import static com.rensabex.autotaxiview.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.rensabex.autotaxiview.Utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @After
    public void restore() {
        App.restoreData();
    }

    @Test
    public void startFetchesTheServersTime() {
        // A 90-minute offset makes millsServer non-zero, so the wait below can end. With the
        // default 0 it would keep polling.
        App.editData("settings.json", s -> s.replace("\"clock_offset_minutes\": 0", "\"clock_offset_minutes\": 90"));
        App.start();
        waitFor("the server's time", () -> MainActivity.millsServer != 0);
        // The expected value is 90 × 60000 = 5,400,000 ms. The one-minute tolerance accepts
        // anything from 5,340,000 to 5,460,000.
        assertEquals(90 * 60000, MainActivity.millsServer, 60000);
    }

    @Test
    public void startShowsTheLoginPage() {
        MainActivity activity = App.start();

        String page = shadowOf(Globals.wvMain).getLastLoadedUrl();
        System.out.println("page: " + page);
        // Diagnostic output only; the assertions below do not depend on it.
        printShown(activity.findViewById(android.R.id.content), "");
        assertEquals("file:///android_asset/login.html", page);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginSplash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
    }

    private static void printShown(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, even visible
        // ones.
        if (view.getVisibility() != View.VISIBLE) return;
        // getResourceEntryName gives the id's plain name, such as "loginSplash". Each level of
        // depth adds two spaces of indent.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println("shown: " + indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
