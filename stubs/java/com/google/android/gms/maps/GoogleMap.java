// Stand-in for the Google Maps SDK, a renderer that cannot run here (see README.md): the map holds
// the camera, the listeners and the open info window, and each Marker and Polyline holds its own
// state; padding and buildings draw nothing. Camera animations finish on the main looper (callback,
// then the idle listener). clickMarker, clickInfoWindow and clickMap stand for a finger.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

public class GoogleMap {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        // The SDK moves the camera across many frames. Here the whole move happens in one posted
        // task, so getCameraPosition returns the old position until the main looper runs.
        main.post(() -> {
            camera = update.apply(camera);
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
            if (callback != null) callback.onFinish();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public final void setPadding(int left, int top, int right, int bottom) {
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setBuildingsEnabled(boolean enabled) {
    }

    /** Returns whether the style parsed, as the SDK does. */
    public final boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        // The SDK builds the line from the options' points and style. This stub ignores the
        // options and returns a bare Polyline.
        return new Polyline();
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }

    public final void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }

    /** Marker.showInfoWindow: the view comes from the adapter that the code set. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null && infoWindowAdapter != null) infoWindow = infoWindowAdapter.getInfoContents(marker);
    }

    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    /** A tap on a marker: the code's listener, else the SDK's default of showing its info window. */
    public void clickMarker(Marker marker) {
        // When no listener handles the tap, the SDK also moves the camera to center the marker.
        // This stub only shows the info window and leaves the camera where it is.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void clickInfoWindow() {
        if (infoWindowClickListener != null && infoWindowMarker != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A finger starts dragging the map. */
    public void startGesture() {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    public void clickMap(LatLng latLng) {
        if (infoWindowMarker != null) hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }
}
