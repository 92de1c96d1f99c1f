/*
 * Shows a live map of a fleet's cars, polls a server for their positions, and lets the user focus
 * on, search for and follow one car. Once the map is ready, a repeating handler task calls Http
 * every few seconds. A parsed reply fills markersmap, removes stale markers from markerlist, and
 * then upDateTaxiPosition moves, recolours or adds markers. Tapping a marker or typing its key
 * sets taxiFocus and calls infowindow, whose separate details request fills the fields that the
 * info window adapter reads. The shared flag allowGetCarsRequest gates both polling and marker
 * updates; it is cleared around camera work and user gestures and set again when they end.
 */
package com.rensabex.autotaxiview.Fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.rensabex.autotaxiview.AsyncRequest.CustomRequest;
import com.rensabex.autotaxiview.AsyncRequest.MySigleton;
import com.rensabex.autotaxiview.MainActivity;
import com.rensabex.autotaxiview.R;
import com.rensabex.autotaxiview.Utils.Globals;
import com.rensabex.autotaxiview.Utils.InternetAndWifi;
import com.rensabex.autotaxiview.Utils.LottieAnim;
import com.rensabex.autotaxiview.Utils.MapMarkers;
import com.rensabex.autotaxiview.Utils.SlideAnim;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all map, marker and focus state in instance fields that the map callbacks, the poll loop
 * and both request listeners read and write.
 */
public class MapFrag extends Fragment {

    // URL for get all cars data
    String url = "https://customers.fleet-portal.example/develop/scripts/mobile/getcars.php";
    final Handler handler = new Handler();
    /**
     * handler2 times the one-second wait between the camera going idle and polling being allowed
     * again; a gesture removes that pending task.
     */
    final Handler handler2 = new Handler();
    public GoogleMap googleMapMain;

    TextView allcarsTv, eleytheraTv, promisthomenaTv, timeResponse, hint, connection;
    LottieAnimationView searchCars, fitCars, lottieloading;
    EditText searchCarID;
    TextView misthomenaTv;
    LinearLayout synola;
    View view;
    ImageView direction;
    /**
     * Set when the fit-all animation finishes; the next camera move uses it to reverse the fit
     * button's animation, enable the button again, and clear the flag.
     */
    Boolean fitinBounds = false;


    /**
     * False while upDateTaxiPosition runs; a poll reply that arrives in that time skips all of its
     * parsing.
     */
    Boolean addMarkersComplete = true;
    float currentZoom = -1;
    /**
     * Http sends nothing and upDateTaxiPosition changes no marker while this is false. It starts
     * false and is first set true one second after the camera goes idle; it is cleared for the
     * fit, focus, search and marker-tap camera work and for user gestures, and set again when they
     * end.
     */
    public Boolean allowGetCarsRequest = false;

    /**
     * Rebuilt from each parsed poll reply: the key is the car's taxi value, and the value is the
     * string "lat,lon,taxi,status,hasclient" that upDateTaxiPosition splits on commas.
     */
    public HashMap<String, Object> markersmap = new HashMap<>();
    public HashMap<String, Object> markersmap1 = new HashMap<>();
    public ObjectMapper mapper = new ObjectMapper();
    public final int mapFragID = 13121; // Id for map bottom navigation

    public HashMap<String, Object> map = new HashMap<>();
    public Boolean firstTimeOpenMap = false;        // is first time open map set markers and zoom to bounds
    List<Marker> markers = new ArrayList<>();


    /**
     * Uses the same keys as markersmap; an entry is added when a car first appears and is removed,
     * with its marker taken off the map, when a reply with points no longer lists that car.
     */
    public HashMap<String, Marker> markerlist = new HashMap<>();    //Stores all car markers

    // Variables for InfoWindow
    String taxiFocus = "";
    /**
     * These fields are filled by each infowindow reply and read by the info window adapter;
     * bearingTaxiFocus must hold integer text by the time a window is drawn, because the adapter
     * parses it with Integer.parseInt.
     */
    String infonameTaxifocus = "";
    String infotaxiTaxifocus = "";
    String infostatusTaxifocus = "";
    String speedTaxifocus = "";
    String bearingTaxiFocus = "";

    /**
     * Rebuilt whenever a marker is added or moved, from a builder local to one upDateTaxiPosition
     * call, so it covers only the cars changed in that call.
     */
    public LatLngBounds boundsAll;

    /**
     * Parameters for the details request; onResume fills them with the all_cars action, and
     * infowindow replaces them with car_details plus the focused unitid before each send.
     */
    HashMap<String, String> paramsHash2;


    public Thread thread;
    public final int callsFragID = 13122; // call Fragment ID
    public final int customRadevouWvID = 13124;
    public final int customWvID = 13123;
    public final int settingsID = 13125;

    Boolean closeSearch = true;     // Close search panel

    Boolean closeSearchFromMarkerClick = false;
    Boolean mapclick = false;       //If the map has been pressed for search panel to close
    Boolean firsttimeFocus = false;
    /**
     * Trail of the focused car: the tapped marker's position, then one point appended on each
     * processed update, all drawn as one polyline by drawLine.
     */
    List<LatLng> routeArray = new ArrayList<>();
    /**
     * Runs the repeating poll task; its callbacks are removed when an info window is tapped and in
     * onDestroy.
     */
    public Handler requestHandler = new Handler();


    int delay = 3 * 1000;     // delay in milliseconds how often send a request on the server

    Boolean destroyFrag = false;  // Set once the fragment is destroyed
    /**
     * Last status set by infowindow: 0 when the details status is "0", 1 for any other status, and
     * -1 before any details reply.
     */
    Integer infostatusInt = -1;
    Polyline polyline;
    Marker markerFocus;
    /**
     * Set when the focused car's marker is found; map taps and closing the search use it to hide
     * that car's info window.
     */
    Marker taxiFocusMarker;
    /**
     * Counts poll replies; when it reaches 2, the totals row switches back to its labels for two
     * seconds.
     */
    int requestFlag = 0;
    PolylineOptions options;



    /**
     * Both error listeners use this to decide whether to slide the connection banner down.
     */
    InternetAndWifi gps_net = new InternetAndWifi();

    /**
     * Binds the views, wires the search and fit controls and starts the async map load. All map
     * setup and polling begin in onMapReady, so googleMapMain is null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_map, container, false);

        lottieloading = view.findViewById(R.id.loading);
        // Play the loading animation while the car data loads
        Globals.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LottieAnim(lottieloading).playLottieForward();
            }
        });

        allcarsTv = view.findViewById(R.id.allcars);
        eleytheraTv = view.findViewById(R.id.eleythera);
        promisthomenaTv = view.findViewById(R.id.promisthomena);
        timeResponse = view.findViewById(R.id.timeResponse);
        hint = view.findViewById(R.id.hint);
        searchCars = view.findViewById(R.id.searchCar);
        fitCars = view.findViewById(R.id.fitCars);
        searchCarID = view.findViewById(R.id.searchCarID);
        misthomenaTv = view.findViewById(R.id.misthomena);
        synola = view.findViewById(R.id.synola);
        direction = view.findViewById(R.id.direction);
        connection = view.findViewById(R.id.connection);

        // Swaps the search button icon as the text changes. Typing into an empty box shows the
        // enter icon, and emptying it brings the search icon back, so closeSearch tells searchCar
        // whether a press should search or close.
        searchCarID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {            // if searchTxt edittext is empty
                    // When code empties the box after a map tap or a match, mapclick is already
                    // set, so this branch only resets mapclick and does not replay the search icon
                    // animation.
                    if (!closeSearch && !mapclick) {
                        closeSearch = true;
                        searchCars.setAnimation(R.raw.search);
                        new LottieAnim(searchCars).playLottieForward();
                    } else {
                        mapclick = false;
                    }
                } else            // else if searchTxt edittext has some text
                {
                    // Only the first character typed into an empty box flips closeSearch and plays
                    // the icon animation; later keystrokes find it already false.
                    if (closeSearch) {
                        closeSearch = false;
                        searchCars.setAnimation(R.raw.enter);
                        new LottieAnim(searchCars).playLottieReverse();
                    }
                }
            }
        });
        searchCarID.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down events act, so one press of Enter runs a single search; returning
                // true keeps the key from reaching the field's own handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            searchCar();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Animates the camera to a box around every marker in markerlist with 100 px padding;
        // getBoundsFromHash needs at least one marker to build bounds.
        fitCars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LottieAnim(fitCars).playLottieForward();
                fitCars.setEnabled(false); // disable fitCars button
                // Polling is held off during the fit, so the follow animation in
                // upDateTaxiPosition cannot cancel it; both callbacks set the flag back.
                allowGetCarsRequest = false;
              CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                        getBoundsFromHash(markerlist), 100);

                googleMapMain.animateCamera(cu, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        allowGetCarsRequest = true;
                        fitinBounds = true;
                    }

                    @Override
                    public void onCancel() {
                        allowGetCarsRequest = true;
                        new LottieAnim(fitCars).playLottieReverse();
                        fitCars.setEnabled(true);
                    }
                });
            }
        });

        searchCars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCar();
            }
        });

        // The layout must contain the child map fragment; getMapAsync calls back on the main
        // thread once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Starts with an empty markerlist, so the first processed reply adds every car as
                // a new marker.
                markerlist.clear();
                // Request the car data from the server
                Http(url);

                // On a fresh fragment the call above sends nothing, because allowGetCarsRequest
                // starts false. This task posts itself again, so a request is tried every delay ms
                // (3 s) until requestHandler is cleared.
                requestHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Request new car data from the server again
                        Http(url);
                        requestHandler.postDelayed(this, delay);
                    }
                }, delay);

                //Initial Padding
                googleMap.setPadding(0, 70, 0, 0);

                //Center to agent
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                Globals.agentLatLng,
                                Globals.zoom),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                // Tilt and rotate gestures are turned off, so bearing and tilt stay at their
                // defaults because no code here sets them.
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setTiltGesturesEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.setBuildingsEnabled(false);


                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    getActivity(), R.raw.map_style));

                    // firstTimeOpenMap turns on the one-time fit and keeps markers hidden until
                    // that fit, but only when the style was applied. If setMapStyle returns false
                    // or the resource is missing, markers show at once and no first fit runs.
                    if (success)
                        firstTimeOpenMap = true;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                // Initialise googleMap object globally
                googleMapMain = googleMap;

                // Set on marker click listener for car marker item
                googleMapMain.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    // Tapping a marker resets the old trail and starts a new one at the marker.
                    // Polling stops until infowindow's zoom ends, and returning true suppresses
                    // the default tap behaviour, so the window opens only after the details
                    // arrive.
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        // clearPolyline also nulls markerFocus, so the drawLine below does not
                        // trigger a details refresh; infowindow(false) then fetches details and
                        // zooms.
                        clearPolyline();

                        taxiFocus = marker.getTitle();
                        routeArray.add(marker.getPosition());
                        drawLine(routeArray);
                        allowGetCarsRequest = false;
                        markerFocus = marker;

                        infowindow(false);

                        return true;
                    }
                });

                googleMapMain.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Polling resumes one second after the camera settles; a gesture within
                        // that second cancels it through handler2.
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allowGetCarsRequest = true;
                            }
                        }, 1000);
                    }
                });

                googleMapMain.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Hands the marker's title to the calls screen through Globals.bundle
                        // under "Data", then switches the bottom navigation to that screen.
                        Globals.bundle = new Bundle();
                        Globals.bundle.putString("Data", marker.getTitle());

                        MainActivity.bottomNavigation.setSelectedItemId(callsFragID);

                        // Polling stops here; in this class only onMapReady posts the poll task.
                        requestHandler.removeCallbacksAndMessages(null);
                    }
                });

                // InfoWindow adapter custom
                googleMapMain.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // The map draws the returned view as a static image, so new field values
                        // appear only after showInfoWindow is called again.
                        final View v = getLayoutInflater().inflate(R.layout.marker_info_window, null);
                        TextView name = v.findViewById(R.id.name);
                        name.setText("  " + infonameTaxifocus);

                        TextView taxi = v.findViewById(R.id.taxi);
                        taxi.setText("  " + infotaxiTaxifocus);

                        TextView status = v.findViewById(R.id.status);
                        status.setText("  " + infostatusTaxifocus);

                        TextView speed = v.findViewById(R.id.speed);
                        speed.setText("  " + speedTaxifocus + " χλμ");

                        ImageView direction = v.findViewById(R.id.direction);

                        // bearingTaxiFocus must be integer text here; an empty or decimal string
                        // makes parseInt throw NumberFormatException.
                        direction.setRotation(Integer.parseInt(bearingTaxiFocus));

                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // The map uses this only when getInfoWindow returns null, which never
                        // happens here.
                        return null;
                    }
                });

                googleMapMain.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        // After a finished fit, any camera move, programmatic or not, re-enables
                        // the fit button.
                        if (fitinBounds) {
                            new LottieAnim(fitCars).playLottieReverse();
                            fitCars.setEnabled(true);
                            fitinBounds = false;
                        }

                        // Only user gestures clear the pending idle callback and block polling.
                        // Programmatic camera moves keep polling enabled.
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            handler2.removeCallbacksAndMessages(null);
                            allowGetCarsRequest = false;
                        }
                    }
                });

                googleMapMain.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A map tap closes an open search box; mapclick is set before the text is
                        // cleared, so the watcher skips its icon animation.
                        if (searchCarID.getVisibility() == View.VISIBLE) {
                            searchCars.setAnimation(R.raw.search);
                            new LottieAnim(searchCars).playLottieReverse();
                            mapclick = true;
                            new SlideAnim(searchCarID).slideUp();
                            InputMethodManager imm = (InputMethodManager) Globals.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            searchCarID.clearFocus();
                            searchCarID.getText().clear();
                        }
                        // Then any focus is dropped (trail, info window and taxiFocus), so later
                        // polls stop following the car.
                        closeSearchFromMarkerClick = false;
                        taxiFocus = "";
                        clearPolyline();
                        if (taxiFocusMarker != null) {
                            taxiFocusMarker.hideInfoWindow();
                            taxiFocusMarker = null;
                        }
                    }
                });

                googleMapMain.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        //check if camera position zoom has changed
                        if (cameraPosition.zoom != currentZoom) {
                            currentZoom = cameraPosition.zoom;
                        }
                    }
                });
            }
        });


        return view;
    }

    /**
     * Resets markerFocus, the trail points and the drawn polyline; taxiFocus and taxiFocusMarker
     * are left for callers to reset.
     */
    public void clearPolyline() {
        markerFocus = null;
        routeArray.clear();
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Runs from the search button and from Enter. If the box is hidden, it opens the box and then
     * focuses it and forces the keyboard. If the box is visible with text, it looks the text up
     * among the current cars and focuses a match. If the box is visible and empty, it closes the
     * box and drops any focus.
     */
    private void searchCar() {
        if (searchCarID.getVisibility() == View.GONE) {
            closeSearch = true;
            // closeSearchFromMarkerClick is cleared by map taps and in this branch; while set, a
            // press drops the current focus instead of opening the box.
            if (closeSearchFromMarkerClick) {
                closeSearchFromMarkerClick = false;
                searchCars.setAnimation(R.raw.search);
                new LottieAnim(searchCars).playLottieReverse();
                taxiFocus = "";
                clearPolyline();
                if (taxiFocusMarker != null) {
                    taxiFocusMarker.hideInfoWindow();
                    taxiFocusMarker = null;
                }
            } else {
                new SlideAnim(searchCarID).slideDown();
                searchCars.setAnimation(R.raw.search);
                new LottieAnim(searchCars).playLottieForward();
                // Focus is requested and the keyboard forced open with SHOW_FORCED 500 ms after
                // the slide-down starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchCarID.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }, 500);
            }
        } else {
            if (!closeSearch) {

                // Exact match of the text, upper-cased with Locale.ROOT, against markersmap keys,
                // which hold the latest reply's taxi values. For example, "abc12" finds key
                // "ABC12" but not "ABC123", and a car missing from the last reply is not found.
                for (Map.Entry<String, Object> entry : markersmap.entrySet()) {

                    boolean equals = entry.getKey().equals(searchCarID.getText().toString().toUpperCase(Locale.ROOT));

                    if (equals) {
                        searchCars.setAnimation(R.raw.search);
                        new LottieAnim(searchCars).playLottieReverse();
                        // mapclick is set before the text is cleared, so the watcher resets it and
                        // leaves the icon alone.
                        mapclick = true;
                        new SlideAnim(searchCarID).slideUp();
                        searchCarID.getText().clear();

                        clearPolyline();

                        // Polling waits until infowindow's zoom to the car ends.
                        allowGetCarsRequest = false;

                        closeSearch = true;

                        InputMethodManager imm = (InputMethodManager) Globals.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        searchCarID.clearFocus();

                        taxiFocus = entry.getKey();
                        infowindow(false);
                        break;
                    }
                }
                // With no match the box stays open: clearing the text makes the watcher set
                // closeSearch and restore the search icon, so the next press closes the box.
                searchCarID.getText().clear();
            } else {
                // An empty box makes the press close the panel and drop the focused car, as a map
                // tap does.
                new SlideAnim(searchCarID).slideUp();
                InputMethodManager imm = (InputMethodManager) Globals.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchCarID.clearFocus();
                searchCarID.getText().clear();
                searchCars.setAnimation(R.raw.search);
                new LottieAnim(searchCars).playLottieReverse();
                taxiFocus = "";
                clearPolyline();
                if (taxiFocusMarker != null) {
                    taxiFocusMarker.hideInfoWindow();
                    taxiFocusMarker = null;
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Globals.appStop is false between onResume and onPause.
        super.onResume();
        Globals.appStop = false;

        // The first infowindow call replaces these all_cars parameters; the poll builds its own in
        // getParams.
        paramsHash2 = new HashMap<>();
        paramsHash2.put("action", "all_cars"); // all_cars or car_details
        paramsHash2.put("unlockcode", Globals.unlockcode);
        paramsHash2.put("agent", Globals.agent);
        paramsHash2.put("user", Globals.user);
        paramsHash2.put("pass", Globals.pass);
    }

    @Override
    public void onPause() {
        Globals.appStop = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends one all_cars poll when allowGetCarsRequest is true; a reply updates the clock, the
     * totals row and the markers. onMapReady and the repeating task each call it once per tick.
     */
    public void Http(String url) {

        if (allowGetCarsRequest) {
            CustomRequest stringRequest = new CustomRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // A successful reply hides the no-connection banner that an earlier
                            // failure showed.
                            if (connection.getVisibility() == View.VISIBLE)
                                new SlideAnim(connection).slideUp();

                            // Counts every reply, including one skipped below, so the totals
                            // switch is timed per reply.
                            requestFlag++;

                            // Replies that arrive while upDateTaxiPosition is still running are
                            // dropped whole.
                            if (addMarkersComplete) {

                                // The shown time is the device clock shifted by
                                // MainActivity.millsServer; for example, 10:00:00 local time with
                                // an offset of 5000 ms shows 10:00:05.
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                                Long l = System.currentTimeMillis() + MainActivity.millsServer;
                                Date resultdate = new Date(l);
                                String format = sdf.format(resultdate);
                                timeResponse.setText(format);
                                timeResponse.setVisibility(View.VISIBLE);

                                try {
                                    // markersmap is emptied before parsing, so after the loop it
                                    // lists exactly the cars in this reply.
                                    markersmap.clear();
                                    JSONObject jsonObjectTotals = response.getJSONObject("totals");
                                    if (synola.getVisibility() == View.GONE)
                                        synola.setVisibility(View.VISIBLE);
                                    // The totals row alternates between labels and counts. While
                                    // allcarsTv shows its label, counts are written at once;
                                    // otherwise, on the second reply since the last reset, the
                                    // labels are written back and the counts return 2000 ms later.
                                    if (allcarsTv.getText().toString().equals("ΣΥΝΟΛΟ")) {
                                        allcarsTv.setText(jsonObjectTotals.getString("all"));
                                        eleytheraTv.setText(jsonObjectTotals.getString("free"));
                                        misthomenaTv.setText(jsonObjectTotals.getString("hired"));
                                        promisthomenaTv.setText(jsonObjectTotals.getString("hasclient"));
                                    } else {
                                        // Trace: counts are shown and the flag reaches 2, so it
                                        // resets to 0, the labels appear, and the counts are due
                                        // in 2 s. A reply within those 2 s finds the label and
                                        // writes the counts early.
                                        if (requestFlag == 2) {
                                            requestFlag = 0;
                                            String[] stringsReset = {"ΣΥΝΟΛΟ", "ΕΛΕΥΘΕΡΑ", "ΠΡΟΜΙΣΘΩΜΕΝΑ", "ΜΙΣΘΩΜΕΝΑ"};
                                            TextView[] textViewsReset = {allcarsTv, eleytheraTv, misthomenaTv, promisthomenaTv};
                                            setTextToTV(textViewsReset, stringsReset);

                                            // The delayed task reads this reply's
                                            // jsonObjectTotals, so it shows these counts even if
                                            // newer replies came in.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        String[] strings = {jsonObjectTotals.getString("all"), jsonObjectTotals.getString("free"), jsonObjectTotals.getString("hired"), jsonObjectTotals.getString("hasclient")};
                                                        TextView[] textViews = {allcarsTv, eleytheraTv, misthomenaTv, promisthomenaTv};
                                                        setTextToTV(textViews, strings);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 2000);
                                        }
                                    }
                                    // A reply without "points" changes no marker; it only stops
                                    // the loading animation.
                                    if (response.has("points")) {
                                        JSONArray jsonArray = response.getJSONArray("points");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String lat = jsonArray.getJSONObject(i).getString("lat");
                                            String lon = jsonArray.getJSONObject(i).getString("lon");
                                            String status = jsonArray.getJSONObject(i).getString("status");
                                            String infotaxinum = jsonArray.getJSONObject(i).getString("unitid");
                                            // For the focused car, a status that differs from
                                            // infostatusInt fetches fresh details so the open
                                            // window shows it. The match uses unitid, while
                                            // markersmap keys and marker titles use taxi.
                                            if (infotaxinum.equals(taxiFocus)) {           //Check If have info window open
                                                if (infostatusInt != Integer.parseInt(status)) {         //check if the status variables are diferrent
                                                    infowindow(false);   //if  has status changed update info window
                                                }
                                            }
                                            String taxi = jsonArray.getJSONObject(i).getString("taxi");
                                            String hasClient = jsonArray.getJSONObject(i).getString("hasclient");
                                            // upDateTaxiPosition splits this string by position,
                                            // so a comma inside any field would shift every later
                                            // part.
                                            markersmap.put(taxi, lat + "," + lon + "," + taxi + "," + status + "," + hasClient);
                                        }

                                        // Stale keys are gathered first and removed afterwards,
                                        // because removing from markerlist while iterating its
                                        // entry set would throw ConcurrentModificationException.
                                        List<String> removeList = new ArrayList<>();
                                        for (Map.Entry<String, Marker> entry : markerlist.entrySet()) {
                                            if (!markersmap.containsKey(entry.getKey())) {
                                                removeList.add(entry.getKey());
                                            }
                                        }

                                        for (int i = 0; i < removeList.size(); i++) {
                                            markerlist.get(removeList.get(i)).remove();
                                            markerlist.remove(removeList.get(i));
                                        }

                                        upDateTaxiPosition(markersmap);

                                    } else {
                                        // When there are no points, the loading animation is
                                        // cancelled on the main looper.
                                        if (lottieloading.getVisibility() == View.VISIBLE) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new LottieAnim(lottieloading)
                                                            .cancelLottie();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failure also resets the totals counter when it stands at 2.
                    if (requestFlag == 2)
                        requestFlag = 0;

                    // The banner appears only when the device reports no network; a server error
                    // with a working network leaves it hidden.
                    if (!gps_net.isNetworkConnected()) {
                        if (connection.getVisibility() == View.GONE)
                            new SlideAnim(connection).slideDown();
                    }
                    error.printStackTrace();
                }
            }) {
                // Parameters are built from Globals each time a poll is sent, so a changed user or
                // unlockcode applies to the next poll.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "all_cars"); // all_cars or car_details
                    params.put("unlockcode", Globals.unlockcode);
                    params.put("agent", Globals.agent);
                    params.put("user", Globals.user);
                    params.put("pass", Globals.pass);

                    return params;
                }
            };
            // 2500 ms timeout, zero retries and a backoff multiplier of 1: each poll makes one
            // attempt, which gives up before the next 3 s tick.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
            MySigleton.getInstance(Globals.mContext).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Pairs views and strings by index; the string array must be at least as long as the view
     * array.
     */
    public void setTextToTV(TextView[] textviews, String[] stringsReset) {
        for (int i = 0; i < textviews.length; i++) {
            textviews[i].setText(stringsReset[i]);
        }
    }

    /**
     * Applies one reply's cars to the map only while polling is allowed. Each value is split into
     * lat, lon, taxi, status and hasclient. An existing marker is moved and gets a new icon when
     * its status pair changes, a new car gets a marker, and the focused car is followed and its
     * trail extended. On the first run after the styled map loads, it fits the camera to all cars,
     * reveals the markers and controls, and may show the update dialog.
     */
    public void upDateTaxiPosition(HashMap<String, Object> m) {
        try {
            if (allowGetCarsRequest) {
                // Marks the update as running, so Http drops replies until the flag is set back at
                // the end.
                addMarkersComplete = false;

                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    // On first load, the loading animation stops once the cars are about to be
                    // drawn.
                    if (firstTimeOpenMap && lottieloading.getVisibility() == View.VISIBLE) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new LottieAnim(lottieloading)
                                        .cancelLottie();
                            }
                        });
                    }
                    // runOnUiThread runs its block at once on the UI thread and posts it
                    // otherwise; the follow block below looks up the marker that the add block
                    // puts into markerlist.
                    for (Map.Entry entry : m.entrySet()) {

                        // strings holds [lat, lon, taxi, status, hasclient]; for example,
                        // "1.5,2.5,T7,1,0" gives position (1.5, 2.5), title "T7" and snippet
                        // "1&&0".
                        final String[] strings = entry.getValue().toString().split(",");

                        // After onDestroy, entries are skipped, so no marker is touched.
                        if (!destroyFrag) {

                            if (markerlist.containsKey(entry.getKey())) {     // Already markers exists and change the position
                                Globals.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The marker is moved only when its position differs. The
                                        // snippet "status&&hasclient" decides whether the icon is
                                        // rebuilt: a change from "1&&0" to "1&&1" asks mapMarkers
                                        // for a new icon.
                                        if (!markerlist.get(entry.getKey()).getPosition().equals(new LatLng(Double.parseDouble(strings[0]), Double.parseDouble(strings[1])))) {
                                            markerlist.get(entry.getKey()).setPosition(new LatLng(Double.parseDouble(strings[0]), Double.parseDouble(strings[1])));
                                            if (!markerlist.get(entry.getKey()).getSnippet().equals(strings[3] + "&&" + strings[4])) {
                                                markerlist.get(entry.getKey())
                                                        .setIcon(
                                                                BitmapDescriptorFactory
                                                                        .fromBitmap(mapMarkers.setMarkerDrawable(strings[2], strings[3] + "&&" + strings[4])));
                                            }

                                            // Only moved or new markers go into builder, so
                                            // boundsAll covers just the cars changed in this
                                            // update.
                                            builder.include(markerlist.get(entry.getKey()).getPosition());
                                            boundsAll = builder.build();
                                        } else {
                                            if (!markerlist.get(entry.getKey()).getSnippet().equals(strings[3] + "&&" + strings[4])) {
                                                markerlist.get(entry.getKey())
                                                        .setIcon(
                                                                BitmapDescriptorFactory
                                                                        .fromBitmap(mapMarkers.setMarkerDrawable(strings[2], strings[3] + "&&" + strings[4])));
                                            }
                                        }
                                    }
                                });
                            } else {                                     // Set car markers to map

                                Globals.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        MarkerOptions markerOptions = new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(strings[0]),
                                                        Double.parseDouble(strings[1])))
                                                .title(strings[2])
                                                .snippet(strings[3] + "&&" + strings[4])
                                                .icon(BitmapDescriptorFactory
                                                        .fromBitmap(mapMarkers.setMarkerDrawable(strings[2], strings[3] + "&&" + strings[4])));

                                        Marker dataMarker = googleMapMain.addMarker(markerOptions);

                                        // On first load, markers stay hidden until the camera has
                                        // fitted to them.
                                        if (firstTimeOpenMap) {
                                            dataMarker.setVisible(false);
                                        }

                                        // The key is the same taxi value used in markersmap, which
                                        // lets the stale-marker pass in Http match the two maps.
                                        markerlist.put((String) entry.getKey(), dataMarker);

                                        // Build LatLngBound with car data
                                        builder.include(dataMarker.getPosition());
                                        boundsAll = builder.build();
                                    }
                                });
                            }

                            Globals.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // For the focused car, the camera follows it only while
                                    // polling is allowed. Its position is appended to the trail on
                                    // every update, even if it did not move.
                                    if (!taxiFocus.equals("")) {
                                        if (markerlist.get(entry.getKey()).getTitle().equals(taxiFocus)) {
                                            taxiFocusMarker = markerlist.get(entry.getKey());

                                            if (allowGetCarsRequest)
                                                googleMapMain.animateCamera(CameraUpdateFactory.newLatLng(markerlist.get(entry.getKey()).getPosition()));
                                            routeArray.add(markerlist.get(entry.getKey()).getPosition());
                                            drawLine(routeArray);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Zoom and Fit all cars tu bound
                    if (firstTimeOpenMap && allowGetCarsRequest && !m.isEmpty()) {
                        // Runs once, because the block clears firstTimeOpenMap after fitting to
                        // builder with 100 px padding; the !m.isEmpty() check keeps build() from
                        // being called with no points.
                        if (!destroyFrag) {
                            Globals.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                                    googleMapMain.animateCamera(cu);
                                    firstTimeOpenMap = false;
                                    searchCars.setVisibility(View.VISIBLE);
                                    fitCars.setVisibility(View.VISIBLE);
                                    for (Map.Entry<String, Marker> entry : markerlist.entrySet()) {
                                        markerlist.get(entry.getKey()).setVisible(true);
                                    }
                                }
                            });
                            // Called after the fit block; showDialogUpdate does nothing unless
                            // Globals.appUpdateRequire is true.
                            showDialogUpdate(Globals.appUpdateRequire);
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
            // Set back after the loop; a ConcurrentModificationException caught by the inner try
            // still reaches this line, so replies are processed again.
            addMarkersComplete = true;
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable dialog whose OK button opens the store page; does nothing when the
     * flag is false.
     */
    public void showDialogUpdate(Boolean appUpdateRequire) {

        if (appUpdateRequire) {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Globals.mContext);
                    ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(Globals.mContext).inflate(R.layout.dialog_message, viewGroup, false);
                    TextView textView = dialogView.findViewById(R.id.message);
                    Button button = dialogView.findViewById(R.id.buttonOk);
                    textView.setText(R.string.updatemsg);
                    button.setText(R.string.update);
                    builder1.setView(dialogView);
                    final AlertDialog alertDialog = builder1.create();
                    alertDialog.setCancelable(false);
                    dialogView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoStore();
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Opens the app's store listing through the market scheme, and falls back to the web page when
     * no app handles that scheme.
     */
    public void gotoStore() {
        final String appPackageName = Globals.mContext.getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Puts all routeArray points on one red 10 px polyline, which is created on first use after
     * clearPolyline. While markerFocus is set, each redraw also requests fresh details, so a
     * followed car triggers one details request per poll update.
     */
    public void drawLine(List<LatLng> routeArray) {

        // routeArray holds the points of the polyline

        if (routeArray == null) {
            return;
        }

        if (polyline == null) {
            polyline = googleMapMain.addPolyline(new PolylineOptions()
                    .width(10)
                    .color(Color.RED));
        }


        // setPoints replaces the whole point list, so the line always matches routeArray.
        polyline.setPoints(routeArray);
        if (markerFocus != null) {
            infowindow(true);
        }
    }

    /**
     * Fetches details for taxiFocus and stores them for the adapter. With updateFields false, it
     * finds the focused marker, opens its window and zooms to 16, pausing polling until the zoom
     * ends. With true, it only re-shows markerFocus's window so the new values are drawn.
     */
    public void infowindow(Boolean updateFields) {

        // getParams returns this field when the request is sent, so a second call before that send
        // also changes the first request's parameters.
        paramsHash2 = new HashMap<>();
        paramsHash2.put("action", "car_details"); // all_cars or car_details
        paramsHash2.put("unlockcode", Globals.unlockcode);
        paramsHash2.put("agent", Globals.agent);
        paramsHash2.put("user", Globals.user);
        paramsHash2.put("pass", Globals.pass);
        paramsHash2.put("unitid", taxiFocus);

        // Uses this fragment's own queue rather than the one Http uses; onDestroy stops it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://customers.fleet-portal.example/develop/scripts/mobile/getcars.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (connection.getVisibility() == View.VISIBLE)
                            new SlideAnim(connection).slideUp();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            JSONArray jsonArray = mainObject.getJSONArray("points");

                            // infostatusInt is 0 for status "0" and 1 for any other status; Http
                            // compares it with each poll's numeric status for the focused car.
                            String statusTxt;
                            if (jsonArray.getJSONObject(0).getString("status").equals("0")) {
                                statusTxt = "ΕΛΕΥΘΕΡΟ";
                                infostatusInt = 0;

                            } else {
                                if (jsonArray.getJSONObject(0).getString("hasclient").equals("0")) {
                                    statusTxt = "ΠΡΟΜΙΣΘΩΜΕΝΟ";
                                    infostatusInt = 1;

                                } else {
                                    statusTxt = "ΜΙΣΘΩΜΕΝΟ";
                                    infostatusInt = 1;

                                }
                            }

                            infonameTaxifocus = jsonArray.getJSONObject(0).getString("name");
                            infotaxiTaxifocus = jsonArray.getJSONObject(0).getString("taxi");
                            infostatusTaxifocus = statusTxt;
                            speedTaxifocus = jsonArray.getJSONObject(0).getString("speed");
                            bearingTaxiFocus = jsonArray.getJSONObject(0).getString("bearing");
                            // After onDestroy, only the fields are stored.
                            if (!updateFields && !destroyFrag) {
                                for (Map.Entry<String, Object> entry : markersmap.entrySet()) {

                                    if (markerlist.containsKey(entry.getKey())) {
                                        if (!taxiFocus.equals("")) {
                                            if (markerlist.get(entry.getKey()).getTitle().equals(taxiFocus)) {
                                                taxiFocusMarker = markerlist.get(entry.getKey());
                                                markerFocus = markerlist.get(entry.getKey());
                                                markerlist.get(entry.getKey()).showInfoWindow();
                                                allowGetCarsRequest = false;
                                                firsttimeFocus = true;
                                                // allowGetCarsRequest stays false until this zoom
                                                // finishes or is cancelled, so the follow code in
                                                // upDateTaxiPosition does not animate over it.
                                                googleMapMain.animateCamera(CameraUpdateFactory.newLatLngZoom(markerlist.get(entry.getKey()).getPosition(), 16), new GoogleMap.CancelableCallback() {
                                                    @Override
                                                    public void onCancel() {
                                                        allowGetCarsRequest = true;
                                                    }


                                                    @Override
                                                    public void onFinish() {
                                                        allowGetCarsRequest = true;
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A map tap can clear markerFocus while the request is out; the
                                // catch absorbs the exception that the call then throws.
                                if (!destroyFrag) {
                                    try {
                                        markerFocus.showInfoWindow();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As in Http, the banner appears only when the device reports no network.
                        if (!gps_net.isNetworkConnected()) {
                            if (connection.getVisibility() == View.GONE)
                                new SlideAnim(connection).slideDown();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return paramsHash2;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Built when the fragment object is created, so Globals.mContext must be set before then.
     */
    RequestQueue queue = Volley.newRequestQueue(Globals.mContext);
/**
 * Builds each marker icon from the taxi value and the "status&&hasclient" snippet.
 */
MapMarkers mapMarkers = new MapMarkers();
    @Override
    public void onDestroy() {

        // Stops the poll loop and the details queue's threads before the fragment goes.
        // destroyFrag makes late responses skip marker work.
        requestHandler.removeCallbacksAndMessages(null);
        queue.stop();
        destroyFrag = true;
        super.onDestroy();
    }

    /**
     * Builds bounds over every marker's position; with an empty map, LatLngBounds.Builder.build
     * throws IllegalStateException.
     */
    public LatLngBounds getBoundsFromHash(HashMap<String, Marker> positionsHashMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder(); for( Map.Entry<String, Marker> entry : positionsHashMap.entrySet() ) {
            builder.include(positionsHashMap.get(entry.getKey()).getPosition()); }
        return builder.build(); }
}
