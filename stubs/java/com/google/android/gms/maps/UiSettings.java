// Stand-in for the Google Maps SDK, a renderer that cannot run here (see README.md).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, myLocationButton = true, tilt = true, rotate = true;

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
}
