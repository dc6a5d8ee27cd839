// Stand-in for the maps library's MapView (the library is served by no registry): a vertical
// LinearLayout that draws no map; each marker added to its map shows as a line of text.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Lacks lifecycle calls such as onResume, which the library's MapView needs forwarded.
 */
public class MapView extends LinearLayout {
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Hands the map on at once: there is nothing to load. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(new GoogleMap(this));
    }
}
