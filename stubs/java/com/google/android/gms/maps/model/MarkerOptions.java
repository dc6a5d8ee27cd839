// Stand-in for the maps library's MarkerOptions (the library is served by no registry): a marker's
// position and title, set in a chain.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
