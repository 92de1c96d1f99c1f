// Stand-in for the Google Maps SDK, a renderer that cannot run here (see README.md).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
