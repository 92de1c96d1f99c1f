// Stand-in for the Google Maps SDK, a renderer that cannot run here (see README.md): a marker kept
// in memory; getIcon hands back the bitmap that the code drew.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean removed;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; }

    public Bitmap getIcon() { return icon == null ? null : icon.bitmap; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public void showInfoWindow() { map.showInfoWindow(this); }

    public void hideInfoWindow() { map.hideInfoWindow(this); }

    public boolean isInfoWindowShown() { return map.getInfoWindowMarker() == this; }

    /**
     * Only sets a flag and hides the info window, whereas in the Maps SDK removing a marker takes
     * it off the map.
     */
    public void remove() {
        hideInfoWindow();
        removed = true;
    }

    public boolean isRemoved() { return removed; }
}
