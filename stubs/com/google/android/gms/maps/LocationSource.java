// Stands in for com.google.android.gms.maps.LocationSource (Google Maps SDK): the app's own location
// provider for the map.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
