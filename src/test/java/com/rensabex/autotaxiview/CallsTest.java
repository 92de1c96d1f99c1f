/*
 * Acts as the page for the calls and appointments screens by calling their JavaScript bridge
 * objects directly. It then checks the JSON that Java passes back into page functions against the
 * stub server's data. Each test signs in, selects a screen and fires the page load by hand. It
 * then repeats clear, bridge call and reply, so each reply read is the answer to the call just
 * made. Some tests overwrite the stub files, and restore puts them back after every test.
 */
package com.rensabex.autotaxiview;

import static com.rensabex.autotaxiview.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.rensabex.autotaxiview.Fragments.CallsFragment;
import com.rensabex.autotaxiview.Fragments.CustomRadevouWebview;
import com.rensabex.autotaxiview.Utils.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class CallsTest {

    /**
     * Dates use the day-first form the bridge methods take. YESTERDAY is exactly 86400000 ms
     * before now, not necessarily the previous calendar day at midnight.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    private static final String YESTERDAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));

    private MainActivity activity;
    private WebView page;

    @After
    public void restore() {
        App.restoreData();
    }

    /**
     * appointments picks between the two screens. The shadow WebView never loads a page, so
     * onPageFinished is fired by hand to stand in for the load.
     */
    private void open(boolean appointments) {
        activity = App.signedIn(App.MARIA);
        MainActivity.bottomNavigation.setSelectedItemId(appointments ? activity.customRadevouWvID : activity.callsFragID);
        // Idling the main looper lets the navigation's fragment change commit, so that the page
        // view can be found just below.
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.findViewById(appointments ? R.id.callsRadevouWv : R.id.callsWv);
        App.pageFinished(page);
    }

    /** Forgets what Java last sent to the page, so that reply() waits for the next answer. */
    private void clear() {
        // Both routes are overwritten because replies can arrive through loadUrl or
        // evaluateJavascript, and reply() checks both. Neither about:blank nor an empty script
        // starts with a function name.
        page.loadUrl("about:blank");
        page.evaluateJavascript("", null);
    }

    /** Waits for the page function that Java calls with the server's reply, and gives its JSON argument. */
    private String reply(String function) {
        // Polls both channels until either one begins with the function name and an opening
        // parenthesis. For loadUrl that is after the "javascript:" prefix.
        waitFor(function, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:" + function + "(")
                || String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(function + "("));
        String script = String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:" + function + "(")
                ? shadowOf(page).getLastLoadedUrl() : shadowOf(page).getLastEvaluatedJavascript();
        // Takes the text between the first '(' and the last ')'. For getSound("[...]",true) that
        // is "\"[...]\",true". Wrapped in brackets it parses as a JSON array, and element 0 is the
        // first argument as a decoded string.
        String argument = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        try {
            return new JSONArray("[" + argument + "]").getString(0);
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /**
     * Returns the "id" of each entry in the reply's "calls" array, in the order the server sent
     * them.
     */
    private static List<String> ids(String json) throws JSONException {
        JSONArray calls = new JSONObject(json).getJSONArray("calls");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < calls.length(); i++) ids.add(calls.getJSONObject(i).getString("id"));
        return ids;
    }

    private CallsFragment.MyJavascriptInterface calls() {
        return (CallsFragment.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("MyJSClient");
    }

    @Test
    public void firstLoadShowsTodaysCallsThenTheNextPage() throws JSONException {
        open(false);
        // The first load gives today's five newest calls, newest first. datefrom and dateto span
        // today from 00:01 to 23:59.
        assertEquals(List.of("5007", "5006", "5005", "5004", "5003"), ids(reply("getCalls")));
        assertEquals(TODAY + " 00:01", CallsFragment.datefrom);
        assertEquals(TODAY + " 23:59", CallsFragment.dateto);
        // waitForLoading returns the overlay's visibility, so this asserts it ended GONE rather
        // than INVISIBLE.
        assertEquals(View.GONE, waitForLoading(false));

        clear();
        // The next page after the first five holds the two remaining calls, 5002 and 5001.
        calls().nextCalls("5", "5");
        assertEquals(List.of("5002", "5001"), ids(reply("getCalls")));
    }

    private int waitForLoading(boolean shown) {
        View loading = activity.findViewById(R.id.loadingLayout);
        // Only VISIBLE counts as shown, so both GONE and INVISIBLE satisfy a wait for hidden.
        waitFor("the loading overlay", () -> (loading.getVisibility() == View.VISIBLE) == shown);
        return loading.getVisibility();
    }

    @Test
    public void searchByDatesCarAndMode() throws JSONException {
        open(false);
        reply("getCalls");
        clear();
        calls().searchCalls(YESTERDAY, TODAY, "TX102", "oles");
        // Searching with a car number and a mode over two days returns calls from both dates,
        // including 4001.
        assertEquals(List.of("5004", "5002", "4001"), ids(reply("getCallsRefresh")));
        clear();
        calls().searchCalls(YESTERDAY, TODAY, "", "radevou2");
        assertEquals(List.of("5006", "5004", "4002"), ids(reply("getCallsRefresh")));
        clear();
        // refresh repeats the last search, so it gives the same three ids as the radevou2 search
        // just before it.
        calls().refresh();
        assertEquals(List.of("5006", "5004", "4002"), ids(reply("getCallsRefresh")));
    }

    @Test
    public void recordingsOfACall() {
        open(false);
        reply("getCalls");
        clear();
        calls().callItemClicked("5002");
        // The reply keeps JSON's escaped slashes, so each '/' in the expected text becomes '\/'. A
        // call can have several recordings.
        assertEquals("[\"https://webview.example/sounds/5002a.mp3\",\"https://webview.example/sounds/5002b.mp3\"]".replace("/", "\\/"), reply("getSound"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(",true);"));
        clear();
        calls().callItemClicked("5001");
        assertEquals("[\"https:\\/\\/webview.example\\/sounds\\/5001.mp3\"]", reply("getSound"));
        clear();
        calls().callItemClicked("5003");
        // A call with no recordings still calls getSound, with an empty array and true.
        waitFor("no recordings", () -> shadowOf(page).getLastLoadedUrl().equals("javascript:getSound(\"[]\",true);"));
    }

    @Test
    public void analysisOfACall() throws JSONException {
        open(false);
        reply("getCalls");
        clear();
        calls().analysi("5002");
        JSONObject analysis = new JSONObject(reply("showAnalisiData")).getJSONObject("analysis");
        assertEquals(12, analysis.getInt("waiting_seconds"));
    }

    @Test
    public void aFailedRequestHidesTheLoadingOverlay() {
        open(false);
        reply("getCalls");
        // Replacing calls.json with text that is not JSON makes the next calls request fail on the
        // server side.
        App.editData("calls.json", s -> "not json");
        clear();
        // The overlay must be hidden before the refresh, so that seeing it GONE afterwards means
        // it was shown and hidden again.
        waitForLoading(false);
        // SetAnim sets the speed to 1, so it tells that the overlay was shown even when the
        // failure hides it again within the same turn of the main looper.
        Globals.loadingRequest.setSpeed(0);
        calls().refresh();
        waitFor("the overlay shown and hidden", () -> Globals.loadingRequest.getSpeed() == 1
                && activity.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // The failed request delivers nothing to the page, so getCallsRefresh is never loaded.
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:getCallsRefresh"));
    }

    @Test
    public void appointmentsLoadAndSearch() throws JSONException {
        open(true);
        // Advancing the paused clock by a second lets delayed work posted to the main looper run
        // before the first reply is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("5006", "5004"), ids(reply("getCalls")));
        CustomRadevouWebview.MyJavascriptInterface bridge = (CustomRadevouWebview.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("MyJSClient");
        clear();
        bridge.searchCalls(YESTERDAY, TODAY);
        assertEquals(List.of("5006", "5004", "4002"), ids(reply("getCallsRefresh")));
        clear();
        bridge.callItemClicked("5006");
        assertEquals("[\"https:\\/\\/webview.example\\/sounds\\/5006.mp3\"]", reply("getSound"));
    }
}
