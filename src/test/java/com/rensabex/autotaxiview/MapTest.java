/*
 * Checks the map screen against the stub server's car list. Polling fills the totals and one
 * marker per taxi. Markers move, recolour or disappear as the data changes. Search and marker taps
 * focus a car, and its info window opens that car's calls. Tests edit cars.json mid-run and use
 * runUntil to advance the app's clock until a later poll shows the change. After each test,
 * restoreData puts the shipped files back.
 */
package com.rensabex.autotaxiview;

import static com.rensabex.autotaxiview.AppTestRunner.runUntil;
import static com.rensabex.autotaxiview.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rensabex.autotaxiview.Fragments.CallsFragment;
import com.rensabex.autotaxiview.Fragments.MapFrag;
import com.rensabex.autotaxiview.Utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class MapTest {

    private MainActivity activity;
    private MapFrag map;

    @After
    public void restore() {
        App.restoreData();
    }

    /** Signs in and lets the map poll the server once. */
    private void mapWithCars() {
        // Signing in ends with the map fragment in the container, and poll then waits until all
        // five stub cars have markers.
        signIn();
        poll(5);
    }

    private void signIn() {
        activity = App.signedIn(App.MARIA);
        map = (MapFrag) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void poll(int cars) {
        // markerlist is keyed by taxi number. The wait advances the clock a second at a time so
        // the poll timer keeps firing until exactly that many markers exist.
        runUntil(cars + " cars", () -> map.markerlist.size() == cars);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tells marker icons apart by one pixel, 4 px from the left at half the icon height. A new
     * marker drawable would need new expected colours.
     */
    private static int colour(Marker marker) {
        Bitmap icon = marker.getIcon();
        return icon.getPixel(4, icon.getHeight() / 2);
    }

    @Test
    public void pollingFillsTotalsAndMarkersThenFitsAllCars() {
        signIn();
        // The flag is set before the first poll, so the update dialog checked further down is
        // shown by this run.
        Globals.appUpdateRequire = true;
        poll(5);

        assertEquals("5", text(R.id.allcars));
        assertEquals("2", text(R.id.eleythera));
        assertEquals("1", text(R.id.misthomena));
        assertEquals("2", text(R.id.promisthomena));
        assertEquals(new LatLng(37.9650, 23.7100), map.markerlist.get("TX103").getPosition());
        assertEquals(Color.rgb(46, 160, 67), colour(map.markerlist.get("TX101")));
        assertEquals(Color.rgb(211, 47, 47), colour(map.markerlist.get("TX103")));
        assertEquals(Color.rgb(25, 118, 210), colour(map.markerlist.get("TX104")));
        for (Marker marker : map.markerlist.values()) assertTrue(marker.isVisible());
        // A zoom above 10 shows the camera moved in to fit the cars once the markers were placed.
        assertTrue(map.googleMapMain.getCameraPosition().zoom > 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchCar).getVisibility());
        assertEquals(activity.getString(R.string.updatemsg),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());

        // every second reply shows the headings for 2 s
        runUntil("the headings", () -> text(R.id.allcars).equals("ΣΥΝΟΛΟ"));
        // Two seconds after the headings appear, the totals return, starting again with 5 cars in
        // all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("5", text(R.id.allcars));
    }

    @Test
    public void noCarsOnlineKeepsTheMapPollingUntilCarsComeBack() {
        // An empty array stands for no cars online. restoreData brings the five back while the map
        // keeps polling.
        App.editData("cars.json", s -> "[]");
        signIn();
        runUntil("an empty reply", () -> text(R.id.allcars).equals("0"));
        App.restoreData();
        poll(5);
        for (Marker marker : map.markerlist.values()) assertTrue(marker.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchCar).getVisibility());
    }

    @Test
    public void aGestureRightAfterTheCameraStopsKeepsPollingOff() {
        mapWithCars();
        // fitCars moves the camera, and a gesture started right after it stops keeps
        // allowGetCarsRequest false even after two seconds.
        activity.findViewById(R.id.fitCars).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        map.googleMapMain.startGesture();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(map.allowGetCarsRequest);
    }

    @Test
    public void markersFollowTheServersData() {
        mapWithCars();
        Marker removed = map.markerlist.get("TX105");
        // The edit deletes TX105's line and moves TX101 north from 37.9755. It also changes
        // TX102's latitude and its status from 0 to 1. The wait looks for four markers and TX102
        // turning the same colour as TX103.
        App.editData("cars.json", s -> s.replaceAll(".*TX105.*\n", "")
                .replace("\"lat\": \"37.9755\"", "\"lat\": \"37.9800\"")
                .replace("\"taxi\": \"TX102\", \"name\": \"Eleni M.\", \"lat\": \"37.9901\", \"lon\": \"23.7380\", \"status\": \"0\"",
                        "\"taxi\": \"TX102\", \"name\": \"Eleni M.\", \"lat\": \"37.9911\", \"lon\": \"23.7380\", \"status\": \"1\""));
        runUntil("the new data", () -> map.markerlist.size() == 4 && colour(map.markerlist.get("TX102")) == Color.rgb(211, 47, 47));

        // The marker for the removed car is taken off the map, not only hidden.
        assertTrue(removed.isRemoved());
        assertEquals(new LatLng(37.9800, 23.7348), map.markerlist.get("TX101").getPosition());
    }

    private EditText searchFor(String taxi) {
        EditText box = activity.findViewById(R.id.searchCarID);
        // The first click on searchCar opens the box. The text is left for the caller to submit.
        activity.findViewById(R.id.searchCar).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText(taxi);
        return box;
    }

    @Test
    public void searchFocusesACarAndFillsItsInfoWindow() {
        mapWithCars();
        // Lowercase "tx103" still finds TX103, and a second click on searchCar submits the search.
        searchFor("tx103");
        activity.findViewById(R.id.searchCar).performClick();
        waitFor("the info window", () -> map.markerlist.get("TX103").isInfoWindowShown());
        shadowOf(Looper.getMainLooper()).idle();

        View window = map.googleMapMain.getInfoWindow();
        // Each info window field is prefixed with two spaces. The heading is shown by rotating the
        // direction view, here 180 degrees, and the camera centres on the car at zoom 16.
        assertEquals("  Kostas P.", ((TextView) window.findViewById(R.id.name)).getText().toString());
        assertEquals("  TX103", ((TextView) window.findViewById(R.id.taxi)).getText().toString());
        assertEquals("  ΠΡΟΜΙΣΘΩΜΕΝΟ", ((TextView) window.findViewById(R.id.status)).getText().toString());
        assertEquals("  41 χλμ", ((TextView) window.findViewById(R.id.speed)).getText().toString());
        assertEquals(180f, window.findViewById(R.id.direction).getRotation(), 0);
        assertEquals(16f, map.googleMapMain.getCameraPosition().zoom, 0);
        assertEquals(new LatLng(37.9650, 23.7100), map.googleMapMain.getCameraPosition().target);

        // each poll adds the car's place to the trail
        App.editData("cars.json", s -> s.replace("\"lat\": \"37.9650\"", "\"lat\": \"37.9660\""));
        // With the car moved, the trail gains points on later polls, and the camera follows the
        // car to the new latitude 37.9660.
        runUntil("the trail", () -> trail() > 0);
        int trail = trail();
        runUntil("a longer trail", () -> trail() > trail);
        assertEquals(new LatLng(37.9660, 23.7100), map.googleMapMain.getCameraPosition().target);
        assertTrue(map.markerlist.get("TX103").isInfoWindowShown());

        // A tap on the map away from the car closes its info window and clears the trail to zero
        // points.
        map.googleMapMain.clickMap(new LatLng(38, 23.7));
        assertFalse(map.markerlist.get("TX103").isInfoWindowShown());
        assertEquals(0, trail());

        activity.findViewById(R.id.fitCars).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // fitCars centres on the bounds of all markers and zooms out below the single-car zoom of
        // 16.
        assertEquals(map.getBoundsFromHash(map.markerlist).getCenter(), map.googleMapMain.getCameraPosition().target);
        assertTrue(map.googleMapMain.getCameraPosition().zoom < 16);
    }

    private int trail() {
        try {
            // Reads MapFrag's private field polyline by reflection, so renaming that field breaks
            // this helper. A null field, meaning no trail yet, counts as 0 points.
            java.lang.reflect.Field field = MapFrag.class.getDeclaredField("polyline");
            field.setAccessible(true);
            Object polyline = field.get(map);
            return polyline == null ? 0 : ((com.google.android.gms.maps.model.Polyline) polyline).getPoints().size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void enterSearchesAndAnUnknownNumberLeavesThePanelOpen() {
        mapWithCars();
        EditText box = searchFor("NOPE");
        // ENTER submits like the button. An unknown number empties the box but keeps it open, and
        // no info window is shown.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("", box.getText().toString());
        assertNull(map.googleMapMain.getInfoWindowMarker());

        box.setText("TX101");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the info window", () -> map.markerlist.get("TX101").isInfoWindowShown());
    }

    @Test
    public void tappingTheInfoWindowOpensTheCallsOfThatCar() {
        mapWithCars();
        // Tapping TX104's marker and then its info window replaces the map with CallsFragment.
        // TX104 is in the "Data" argument and the calls tab is selected.
        map.googleMapMain.clickMarker(map.markerlist.get("TX104"));
        waitFor("the info window", () -> map.markerlist.get("TX104").isInfoWindowShown());
        map.googleMapMain.clickInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();

        CallsFragment calls = (CallsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("TX104", calls.getArguments().getString("Data"));
        assertEquals(activity.callsFragID, MainActivity.bottomNavigation.getSelectedItemId());

        // the calls of that car since this time yesterday
        android.webkit.WebView page = activity.findViewById(R.id.callsWv);
        App.pageFinished(page);
        waitFor("the calls", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:getCalls("));
        // Inside the javascript: URL the reply's quotes are escaped with backslashes, so the id is
        // matched in that escaped form.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\\\"id\\\":\\\"5005\\\""));
        assertEquals("TX104", CallsFragment.taxiIdSearch);
        String yesterday = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        // For a car opened from the map, datefrom starts at yesterday's date rather than today's.
        assertTrue(CallsFragment.datefrom.startsWith(yesterday));
    }

    @Test
    public void aFailedPollWhileOfflineShowsTheConnectionBanner() {
        mapWithCars();
        // The broken cars.json makes the next poll fail. With no active network, that failure
        // shows the connection banner.
        App.editData("cars.json", s -> "not json");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        runUntil("the banner", () -> activity.findViewById(R.id.connection).getVisibility() == View.VISIBLE);
    }
}
