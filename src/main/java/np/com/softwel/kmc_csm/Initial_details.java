/*
 * Drives a chain of five spinners from the internal database. A scope fills the wards, a ward
 * fills the years, a year fills the contract numbers, and a contract number fills the name and the
 * description. Each listener stores its choice in a string field that the queries further down
 * read, so every query uses the latest choice of each level above it. Save takes those fields, the
 * shared date field and the stored username and builds the record in save.
 */
package np.com.softwel.kmc_csm;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.UUID;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.databases.InternalDatabase;
import np.com.softwel.kmc_csm.models.Contract_Model;
import np.com.softwel.kmc_csm.models.Initial_details_Model;
import np.com.softwel.kmc_csm.models.WardModel;

/**
 * Screen that starts a new report: the editable twin of Initial_details_edit. Each spinner lists
 * what the choice above it allows; Save writes the record into a fresh working database, copies it
 * into the report's folder and opens Observation_List. The intent's direction "event" (New event)
 * ends the report's name in "_E".
 */
public class Initial_details extends CommonActivity {
	Spinner wardSpinner, yearSpinner, scopeSpinner, contractIdSpinner,
			contractNameSpinner;
	EditText descriptionField;
	CheckBox testDataCheckBox;
	Button saveButton;
	InternalDatabase internalDb;

	/**
	 * The current choice of each level. Each is overwritten only by its own spinner's listener,
	 * and save reads them as they stand at the moment of the tap.
	 */
	String direction, scopeId = "", wardCode = "", dYear = "", contractId = "",
			contractName = "";

	/** Runs chosen(text) when the user picks an item, chosen("") when the list is empty. */
	abstract class OnChosen implements AdapterView.OnItemSelectedListener {
		abstract void chosen(String text);

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The item's toString is the text the spinner displays, which the listeners then look
			// up by name.
			chosen(parent.getItemAtPosition(position).toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			chosen("");
		}
	}

	/**
	 * Swaps in a new adapter built from items, so the spinner's previous list and selection are
	 * dropped.
	 */
	private void fill(Spinner spinner, ArrayList<String> items) {
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adp);
	}

	private void save() {
		String formId = UUID.randomUUID().toString().toUpperCase();
		// The name joins the contract id, the upper-case random formId and the epoch milliseconds.
		// For example, contract KMC-1 saved at 1700000000000 gives KMC-1_<FORMID>_1700000000000,
		// with _E added when direction is event.
		String dbName = contractId + "_" + formId + "_" + System.currentTimeMillis();
		if ("event".equals(direction))
			dbName = dbName + "_E";

		Initial_details_Model details = new Initial_details_Model();
		details.form_id = formId;
		details.ward_no = wardCode;
		details.contract_scope = scopeId;
		details.dyear = dYear;
		details.contract_id = contractId;
		details.contract_name = contractName;
		details.date = Initial_details_edit.dateField.getText().toString();
		// Empty string when no username has been stored in the default preferences.
		details.username = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("username", "");
		details.istestdata = testDataCheckBox.isChecked();
		// The (context, version) constructor deletes the previous working database.
		new ExternalDatabase(getApplicationContext(), 1).addInitialDetails(details);

		// The order matters. The record must be in the working database before exportDB copies it,
		// and the copy must exist before Observation_List is opened on that name.
		Initial_details_edit.exportDB(dbName);
		Initial_details_edit.openObservationList(this, dbName, formId, contractId, scopeId,
				details.date);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_details);
		// Keeps the keyboard closed when the screen opens, since most inputs are spinners.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Null when the intent carries no direction extra. Only the exact value event changes the
		// report name, so null behaves as a plain form.
		direction = getIntent().getStringExtra("direction");
		internalDb = new InternalDatabase(getApplicationContext());
		testDataCheckBox = (CheckBox) findViewById(R.id.chk_testdata);
		descriptionField = (EditText) findViewById(R.id.et_description);
		scopeSpinner = (Spinner) findViewById(R.id.contract_scope);
		wardSpinner = (Spinner) findViewById(R.id.ward);
		yearSpinner = (Spinner) findViewById(R.id.d_year);
		contractIdSpinner = (Spinner) findViewById(R.id.contract_id);
		contractNameSpinner = (Spinner) findViewById(R.id.contract_name);

		// The date picker writes into Initial_details_edit's static date field.
		Initial_details_edit.dateField = (EditText) findViewById(R.id.date);
		Initial_details_edit.dateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Initial_details_edit.DatePickerFragment().show(
						getFragmentManager(), "datePicker");
			}
		});

		// Scopes show their names; the queries below take the scope's id.
		fill(scopeSpinner, internalDb.getContractScopeWithContract());
		scopeSpinner.setOnItemSelectedListener(new OnChosen() {
			@Override
			void chosen(String scopeName) {
				// The scope id found by name limits the ward list to wards that have contracts in
				// that scope.
				scopeId = internalDb.getValueFromWhere("tbl_scopes", "scope_name=?",
						new String[]{scopeName}, "scope_id");
				ArrayList<String> wards = new ArrayList<String>();
				for (WardModel ward : internalDb.getAllWardsWithContracts(scopeId)) {
					wards.add(ward.getWard());
				}
				fill(wardSpinner, wards);
			}
		});

		// Wards show their names; contracts hold the ward's code in dcode.
		wardSpinner.setOnItemSelectedListener(new OnChosen() {
			@Override
			void chosen(String wardName) {
				wardCode = internalDb.getValueFromWhere("tbl_wards", "wards=?",
						new String[]{wardName}, "ward_code");
				ArrayList<String> years = new ArrayList<String>();
				// Years come from contracts that match both the chosen scope id and the ward code.
				for (Contract_Model contract : internalDb.getDyearFromScopeId(scopeId, wardCode)) {
					years.add(contract.getDyear());
				}
				fill(yearSpinner, years);
			}
		});

		yearSpinner.setOnItemSelectedListener(new OnChosen() {
			@Override
			void chosen(String year) {
				dYear = year;
				ArrayList<String> contractNumbers = new ArrayList<String>();
				// Contract numbers are narrowed by all three earlier choices: year, ward code and
				// scope id.
				for (Contract_Model contract : internalDb.getContractIdFromDyear(dYear,
						wardCode, scopeId)) {
					contractNumbers.add(contract.getContract_id());
				}
				fill(contractIdSpinner, contractNumbers);
			}
		});

		contractIdSpinner.setOnItemSelectedListener(new OnChosen() {
			@Override
			void chosen(String contractNumber) {
				contractId = contractNumber;
				contractName = internalDb.getContractName(contractId, dYear, scopeId,
						wardCode);
				ArrayList<String> names = new ArrayList<String>();
				// An empty name leaves the name spinner with no items rather than a blank entry.
				if (!contractName.equals(""))
					names.add(contractName);
				fill(contractNameSpinner, names);
				// The description row is matched on contract id, year and ward code; the scope
				// takes no part in this lookup.
				descriptionField.setText(internalDb.getValueFromWhere("contract",
						"contract_id=? AND dyear=? AND dcode=?",
						new String[]{contractId, dYear, wardCode}, "description"));
			}
		});

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save runs only when Initial_details_edit.checkValidation returns true; otherwise
				// nothing is written.
				if (Initial_details_edit.checkValidation())
					save();
			}
		});
	}
}
