// Stand-in for the maps library's OnMapReadyCallback (the library is served by no registry): what
// MapView.getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
