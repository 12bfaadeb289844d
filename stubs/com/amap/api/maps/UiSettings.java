// Stands in for com.amap.api.maps.UiSettings (AMap SDK): the stand-in draws no controls, so the
// settings are accepted and have no effect.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
