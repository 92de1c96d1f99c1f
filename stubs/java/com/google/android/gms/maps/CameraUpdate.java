// Stand-in for the Google Maps SDK, a renderer that cannot run here (see README.md): a camera move
// that GoogleMap applies to its current position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition from) {
        if (bounds != null) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            float fit = (float) Math.min(21, Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), fit, 0, 0);
        }
        return new CameraPosition(target, zoom != null ? zoom : from.zoom, from.tilt, from.bearing);
    }
}
