/*
 * Shows every observation in the working database as a map marker. onCreate opens the database and
 * asks the MapView for its map. onMapReady, called back once the map exists, walks each
 * initial-details record and the observations under its form_id. It adds one marker at each
 * observation's latitude and longitude.
 */
package np.com.softwel.kmc_csm;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.models.Construction_Observation_Model;
import np.com.softwel.kmc_csm.models.Initial_details_Model;

/** The observations of the working database as markers on a map, titled with their construction type. */
public class Google_Map extends CommonActivity implements OnMapReadyCallback {

    MapView mapView;
    ExternalDatabase externalDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        externalDatabase = new ExternalDatabase(getApplicationContext());
        mapView = (MapView) findViewById(R.id.map_view);
        // getMapAsync returns at once; markers can only be added once onMapReady has been called
        // back.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        for (Initial_details_Model details : externalDatabase.getInitialDetail()) {
            // Observations are fetched per form_id, so an observation whose form_id matches no
            // initial-details row never gets a marker.
            for (Construction_Observation_Model obs : externalDatabase.getConstructionObs(details.form_id)) {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(obs.point_latitude, obs.point_longitude))
                        .title(obs.const_type));
            }
        }
    }
}
