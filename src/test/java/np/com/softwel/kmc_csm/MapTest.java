/*
 * Writes an initial_details row and two observations with coordinates into the working database,
 * opens Google_Map from New_Home's action_map menu item and reads each marker as the text of a
 * TextView child of map_view. It then checks that Old_Home's map button starts the same activity.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.models.Construction_Observation_Model;
import np.com.softwel.kmc_csm.models.Initial_details_Model;

/** Job 7: the homes' Map opens Google_Map, which shows the working database's observations as markers. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void mapShowsTheObservationsOfTheWorkingDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        ExternalDatabase db = new ExternalDatabase(context);
        Initial_details_Model details = new Initial_details_Model();
        details.form_id = "form-1";
        // Only form_id is set; the observations below refer to it.
        db.addInitialDetails(details);
        db.addConstructionDetails(observation("form-1", "Culvert", 27.7172, 85.324));
        db.addConstructionDetails(observation("form-1", "Drain", 27.6588, 85.3247));

        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_map);
        Intent started = shadowOf(home).getNextStartedActivity();
        Google_Map map = Robolectric.buildActivity(Google_Map.class, started).setup().get();

        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map_view);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            lines.add(((TextView) mapView.getChildAt(i)).getText().toString());
        }
        // Drain was added last yet is listed first, and each coordinate prints as a Java double,
        // so 85.324 keeps no trailing zero.
        assertEquals(List.of("Drain (27.6588, 85.3247)", "Culvert (27.7172, 85.324)"), lines);

        Old_Home oldHome = Robolectric.buildActivity(Old_Home.class).setup().get();
        oldHome.findViewById(R.id.map).performClick();
        assertEquals(Google_Map.class.getName(),
                shadowOf(oldHome).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets only the fields the marker text uses.
     */
    private static Construction_Observation_Model observation(String formId, String type, double lat, double lng) {
        Construction_Observation_Model obs = new Construction_Observation_Model();
        obs.form_id = formId;
        obs.const_type = type;
        obs.point_latitude = lat;
        obs.point_longitude = lng;
        return obs;
    }
}
