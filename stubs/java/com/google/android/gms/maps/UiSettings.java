// Stand-in for the Google Maps SDK, a renderer that cannot run here (see README.md).
package com.google.android.gms.maps;

/** Nothing is drawn or touched here, so the map's controls have no effect. */
public final class UiSettings {
    public void setCompassEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }

    public void setTiltGesturesEnabled(boolean enabled) { }

    public void setRotateGesturesEnabled(boolean enabled) { }
}
