/*
 * Shows a saved initial details record read-only and lets the user continue from it to the
 * observation list. On create, the screen fills the ward spinner first. It then reads rows from
 * the external database and, for each row, looks up the scope name, description and ward name in
 * the internal database, then fills and selects the scope, year, contract id and contract name
 * spinners. The Continue button checks that the date field has text, stores ids in shared
 * preferences and opens the observation list. A nested dialog fragment writes a formatted date and
 * time into the static date field it shares with this class.
 */
package np.com.softwel.kmc_csm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.databases.InternalDatabase;
import np.com.softwel.kmc_csm.models.Contract_Model;
import np.com.softwel.kmc_csm.models.Initial_details_Model;
import np.com.softwel.kmc_csm.models.WardModel;

public class Initial_details_edit extends CommonActivity {
	/**
	 * Scratch values for the date picker: onDateSet rewrites them on each pick, and they are
	 * static so the nested static fragment can use them.
	 */
	private static String dayText, monthText;
	private static int hour, minute;
	/**
	 * Static so the nested fragment and checkValidation can reach it; each onCreate reassigns it,
	 * so it refers to the view of the screen created last.
	 */
	static EditText dateField;
	String formId, dbName;
	Spinner wardSpinner, yearSpinner, scopeSpinner, contractIdSpinner,
			contractNameSpinner;
	EditText descriptionField;
	CheckBox testDataCheckBox;
	Button saveButton;
	ExternalDatabase externalDb;
	InternalDatabase internalDb;
	int recordId;

	/**
	 * 0 means no recent back press, and 1 means the next back press sends the task to the
	 * background; only onBackPressed changes it.
	 */
	int exitPending = 0;

	/**
	 * These defaults stay until onCreate reads a stored record; scopeId, contractId and date are
	 * what the Continue button passes on.
	 */
	String scopeId = "0", scopeName = "", contractId = "", wardName = "",
			description = "", date = "", extraText = "";
	/**
	 * Filled only by loadWards and backing the ward spinner's adapter; the ward selection at the
	 * end of onCreate searches these names.
	 */
	ArrayList<String> wardNames = new ArrayList<>();

	/**
	 * Only the date is required. It checks dateField, the date of the screen created last: here
	 * disabled and filled from the stored record, in Initial_details set by the date picker.
	 */
	static boolean checkValidation() {
		boolean ret = true;

		// Check for a valid date.
		if (!Validation.hasText(dateField))
			ret = false;

		return ret;
	}

	/**
	 * Copies the file at CURRENT_DB_PATH into a folder named export_path followed by dbName,
	 * saving it as dbName plus .db and creating the folder if needed. The whole file moves in one
	 * transferFrom call starting at offset 0. An IOException is only printed, and the method
	 * returns normally.
	 */
	static void exportDB(String dbName) {
		File reportFolder = new File(CommonActivity.export_path + dbName);
		reportFolder.mkdirs();
		File currentDB = new File(CURRENT_DB_PATH);
		File backupDB = new File(reportFolder, dbName + ".db");
		try {
			FileChannel src = new FileInputStream(currentDB).getChannel();
			FileChannel dst = new FileOutputStream(backupDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// load ward names into spinner
	private void loadWards() {
		internalDb = new InternalDatabase(getApplicationContext());
		ArrayList<WardModel> wardArray = internalDb.getAllWards();
		// With no wards the list stays empty and the spinner has no items, so the ward selection
		// in onCreate matches nothing.
		if (wardArray.size() > 0) {
			for (int i = 0; i < wardArray.size(); i++) {
				String wards = wardArray.get(i).getWard();
				wardNames.add(wards);
			}
		}
		ArrayAdapter<String> adp = new ArrayAdapter<String>(
				Initial_details_edit.this, R.layout.spinner_bg, wardNames);
		adp.setDropDownViewResource(R.layout.dropdown_spinner_bg);
		wardSpinner.setAdapter(adp);
	}

	/**
	 * Zero-pads to at least two digits, e.g. 7 gives 07 and 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Saves the contract and scope ids in default shared preferences, where apply writes them in
	 * the background. It then shows a toast and starts Observation_List with the database name,
	 * the form id (sent under both form_id and uuid), the contract id and the date as extras.
	 * scopeId goes only into preferences, not into the intent.
	 */
	static void openObservationList(Activity context, String dbName, String formId,
			String contractId, String scopeId, String date) {
		/** SET VALUES TO SHARED PREFERENCES **/
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("scope_id", contractId);
		prefsEditor.putString("scope", scopeId);
		prefsEditor.apply();

		Toast.makeText(context, "Data Saved Successfully!!!",
				Toast.LENGTH_LONG).show();

		Intent i = new Intent(context, Observation_List.class);
		i.putExtra("dbname", dbName);
		i.putExtra("form_id", formId);
		i.putExtra("uuid", formId);
		i.putExtra("contract_id", contractId);
		i.putExtra("date", date);
		context.startActivity(i);

	}

	@Override
	public void onBackPressed() {
		// The first press only warns. The second press moves the whole task to the background
		// without finishing this activity, then resets the flag for the next cycle.
		if (exitPending == 0) {
			Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG)
					.show();
			exitPending = 1;
		} else if (exitPending == 1) {
			moveTaskToBack(true);
			exitPending = 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_details);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initialize spinners & other fields
		dbName = getIntent().getStringExtra("dbname");
		testDataCheckBox = (CheckBox) findViewById(R.id.chk_testdata);
		dateField = (EditText) findViewById(R.id.date);
		// Every field but the description is disabled, so the record is shown read-only; the date
		// that checkValidation checks comes only from the stored record here.
		dateField.setEnabled(false);
		wardSpinner = (Spinner) findViewById(R.id.ward);
		wardSpinner.setEnabled(false);
		yearSpinner = (Spinner) findViewById(R.id.d_year);
		yearSpinner.setEnabled(false);
		scopeSpinner = (Spinner) findViewById(R.id.contract_scope);
		scopeSpinner.setEnabled(false);
		descriptionField = (EditText) findViewById(R.id.et_description);
		contractIdSpinner = (Spinner) findViewById(R.id.contract_id);
		contractIdSpinner.setEnabled(false);
		contractNameSpinner = (Spinner) findViewById(R.id.contract_name);
		contractNameSpinner.setEnabled(false);

		// Must run before the loop below, whose last step selects the ward by name among the names
		// loaded here.
		loadWards();

		// read data from external db
		externalDb = new ExternalDatabase(getApplicationContext());
		internalDb = new InternalDatabase(getApplicationContext());
		ArrayList<Initial_details_Model> allData = externalDb
				.getInitialDetail();
		// Each row overwrites the fields and spinner selections, so with several rows the screen
		// ends on the last one. With no rows, formId stays null and the string fields keep their
		// defaults.
		for (int i = 0; i < allData.size(); i++) {
			recordId = allData.get(i).getId();
			formId = allData.get(i).getForm_id();

			String wardNo = allData.get(i).getWard_no();
			String dYear = allData.get(i).getDyear();
			scopeId = allData.get(i).getContract_scope();
			// The scope name shown in the spinner comes from the internal contract table row whose
			// scope_id matches the stored scope.
			String condition = "scope_id='" + scopeId + "'";
			scopeName = internalDb.getValueFromWhere("contract", condition,
					"contract_scope");
			contractId = allData.get(i).getContract_id();
			String contractName = allData.get(i).getContract_name();

			date = allData.get(i).getDate();

			// The description is looked up with a match on all three of contract id, year (dyear)
			// and ward code (dcode).
			condition = "contract_id='" + contractId + "' AND dyear='" + dYear
					+ "' AND dcode='" + wardNo + "'";
			description = internalDb.getValueFromWhere("contract", condition,
					"description");
			descriptionField.setText(description);

			// Both branches disable the box; only its checked state follows the record.
			boolean istestData = allData.get(i).getIstestdata();
			if (istestData) {
				testDataCheckBox.setChecked(true);
				testDataCheckBox.setEnabled(false);
			} else {
				testDataCheckBox.setChecked(false);
				testDataCheckBox.setEnabled(false);
			}

			// The spinner holds ward names, so the stored ward code is first mapped to its name.
			condition = "ward_code='" + wardNo + "'";
			wardName = internalDb
					.getValueFromWhere("tbl_wards", condition, "wards");

			// set contract scope spinner value
			ArrayList<String> scopeArraylist = new ArrayList<String>();
			scopeArraylist.clear();
			ArrayList<String> scopes = internalDb.getContractScope();
			if (scopes.size() > 0) {
				scopeArraylist.addAll(scopes);
			}
			ArrayAdapter<String> scopeAdp = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, scopeArraylist);
			scopeAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			scopeSpinner.setAdapter(scopeAdp);
			// Selects by matching text. The loop does not stop at a match, so the last match wins;
			// with no match, the spinner keeps its default first item. The same pattern is used
			// for the other spinners below.
			for (int j = 0; j < scopeSpinner.getCount(); j++) {
				if (scopeSpinner.getItemAtPosition(j).toString()
						.equals(scopeName)) {
					scopeSpinner.setSelection(j);
				}
			}

			// set Year Spinner value
			ArrayList<String> yearArraylist = new ArrayList<String>();
			yearArraylist.clear();
			// Years come only from contracts with this scope and ward, so the stored year is
			// selected only if such a contract exists.
			ArrayList<Contract_Model> contracts = internalDb
					.getDyearFromScopeId(scopeId, wardNo);
			if (contracts.size() > 0) {
				for (int j = 0; j < contracts.size(); j++) {
					yearArraylist.add(contracts.get(j).getDyear());
				}
			}
			ArrayAdapter<String> yearAdp = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, yearArraylist);
			yearAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdp);
			for (int j = 0; j < yearSpinner.getCount(); j++) {
				if (yearSpinner.getItemAtPosition(j).toString()
						.equals(dYear)) {
					yearSpinner.setSelection(j);
				}
			}

			// set Contract Number Spinner value
			ArrayList<String> contractNumber = new ArrayList<String>();
			contractNumber.clear();
			// Contract ids are limited to those with the stored year, ward and scope; the contract
			// names below use the same filter.
			ArrayList<Contract_Model> contractIdList = internalDb
					.getContractIdFromDyear(dYear, wardNo, scopeId);
			if (contractIdList.size() > 0) {
				for (int j = 0; j < contractIdList.size(); j++) {
					contractNumber.add(contractIdList.get(j).getContract_id());
				}
			}
			ArrayAdapter<String> contractAdp = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, contractNumber);
			contractAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contractIdSpinner.setAdapter(contractAdp);
			for (int j = 0; j < contractIdSpinner.getCount(); j++) {
				if (contractIdSpinner.getItemAtPosition(j).toString()
						.equals(contractId)) {
					contractIdSpinner.setSelection(j);
				}
			}

			// set Contract Name Spinner value
			ArrayList<String> contractNameArraylist = new ArrayList<String>();
			contractNameArraylist.clear();
			ArrayList<Contract_Model> contractNameList = internalDb
					.getContractNameFromDyear(dYear, wardNo, scopeId);
			if (contractNameList.size() > 0) {
				for (int j = 0; j < contractNameList.size(); j++) {
					contractNameArraylist.add(contractNameList.get(j)
							.getContract_name());
				}
			}
			ArrayAdapter<String> nameAdp = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, contractNameArraylist);
			nameAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contractNameSpinner.setAdapter(nameAdp);
			for (int j = 0; j < contractNameSpinner.getCount(); j++) {
				if (contractNameSpinner.getItemAtPosition(j).toString()
						.equals(contractName)) {
					contractNameSpinner.setSelection(j);
				}
			}

			// set Date and Ward value
			dateField.setText(date);
			for (int j = 0; j < wardSpinner.getCount(); j++) {
				if (wardSpinner.getItemAtPosition(j).toString()
						.equals(wardName)) {
					wardSpinner.setSelection(j);
				}
			}
		}

		// Initialize submit button
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setText("Continue");

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkValidation reads the static dateField, which onCreate filled from the
				// stored date.
				if (checkValidation())
					openObservationList(Initial_details_edit.this, dbName, formId, contractId,
							scopeId, date);
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		getActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens New_Home and finishes this screen, so pressing back there does not return here.
		case R.id.action_search:
			startActivity(new Intent(getApplicationContext(), New_Home.class));
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Code for datepicker
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// The picker opens on today's date from the device calendar.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			// The time part comes from the clock at the moment of picking, not from the picker.
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);

			// DatePicker months are zero-based, so 0 becomes 1 before formatting.
			month = month + 1;
			// The four branches zero-pad whichever of month and day has a single digit, giving
			// MM-DD-YYYY HH:mm; e.g. month 3 and day 25 take this branch and give 03-25, followed
			// by the year and the padded time.
			if (month <= 9 && day > 9) {
				monthText = "0" + month;
				dateField.setText(monthText + "-" + day + "-" + year + " "
						+ pad(hour) + ":" + pad(minute));
			} else if (day <= 9 && month > 9) {
				dayText = "0" + day;

				dateField.setText(month + "-" + dayText + "-" + year + " "
						+ pad(hour) + ":" + pad(minute));
			} else if (month <= 9 && day <= 9) {
				monthText = "0" + month;
				dayText = "0" + day;
				dateField.setText(monthText + "-" + dayText + "-" + year + " "
						+ pad(hour) + ":" + pad(minute));
			} else {
				dateField.setText(month + "-" + day + "-" + year + " "
						+ pad(hour) + ":" + pad(minute));
			}
		}
	}
}
