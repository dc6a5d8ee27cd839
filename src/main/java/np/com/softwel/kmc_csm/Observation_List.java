/*
 * Builds the list once, in onCreate. It reads the form_id extra, fetches that form's observations
 * from the working database and turns each one into a two-line row map. The rows are bound through
 * a SimpleAdapter to the built-in two-line item layout. The empty view is registered before the
 * adapter, so with no rows the no-observation text takes the list's place. Nothing refreshes the
 * list after onCreate.
 */
package np.com.softwel.kmc_csm;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.models.Construction_Observation_Model;

/**
 * Screen that lists the report's observations from the working database, newest first: type,
 * location, quality rating and date of each, or a line saying there are none.
 */
public class Observation_List extends CommonActivity {
	ListView observationListView;
	TextView noObservationView;
	ExternalDatabase externalDb;
	String formId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_observation_list);

		// A missing extra gives null, which is passed straight to the query.
		formId = getIntent().getStringExtra("form_id");
		observationListView = (ListView) findViewById(R.id.observation_list);
		noObservationView = (TextView) findViewById(R.id.no_observation);
		observationListView.setEmptyView(noObservationView);

		externalDb = new ExternalDatabase(getApplicationContext());
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Construction_Observation_Model observation : externalDb.getConstructionObs(formId)) {
			// An empty type or "Other" means the observer typed the type in other_construction_type.
			String type = observation.const_type;
			if (type == null || type.equals("") || type.equals("Other"))
				type = observation.other_construction_type;
			Map<String, String> row = new HashMap<String, String>();
			row.put("type", type);
			// Plain concatenation is used, so a null location, rating or date shows as the word
			// null.
			row.put("details", "Location: " + observation.location + "\nQuality rating: "
					+ observation.quality_rating + "\nDate: " + observation.date);
			rows.add(row);
		}
		// The keys type and details pair with text1 and text2 by position in the two arrays, so
		// the two arrays must keep the same order.
		observationListView.setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[]{"type", "details"},
				new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
