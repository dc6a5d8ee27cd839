// Stand-in for the maps library's GoogleMap (the library is served by no registry): a marker
// becomes a line "title (latitude, longitude)" in its MapView.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final MapView mapView;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Returns nothing, where the library returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        LatLng position = options.getPosition();
        TextView line = new TextView(mapView.getContext());
        line.setText(options.getTitle() + " (" + position.latitude + ", " + position.longitude + ")");
        mapView.addView(line);
    }
}
