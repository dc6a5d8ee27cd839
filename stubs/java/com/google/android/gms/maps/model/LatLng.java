// Stand-in for the maps library's LatLng (the library is served by no registry): a latitude and
// longitude in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Keeps values as given; the library clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
