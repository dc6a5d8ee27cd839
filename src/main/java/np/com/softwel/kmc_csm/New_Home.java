/*
 * Runs the app's home screen: starting a new report, reopening a saved report for editing,
 * uploading a report, pulling reference data from the server and setting the user account. Report
 * folders under the app storage directory are listed into two tabs, split by a "U_" name prefix,
 * and picking a row sets selectedBackupName, which the database copy, zip and upload steps all
 * read. An upload runs as a chain of AsyncTasks, each starting the next from its callbacks:
 * CheckConnectivity, then GetRegistrationDetail, then UploadFile, then CallApi. A reference sync
 * runs CheckConnectivity, then GetDetails, then GetObservationList, and account setup runs
 * CheckUserConnectivity, then GetUserDetail. syncMode picks the branch taken after the
 * connectivity check, and the shared pDialog is created by the first task of a chain and dismissed
 * by a later one.
 */
package np.com.softwel.kmc_csm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.databases.InternalDatabase;
import np.com.softwel.kmc_csm.models.ContractScopeModel;
import np.com.softwel.kmc_csm.models.Contract_Model;
import np.com.softwel.kmc_csm.models.EventsSpinnerModel;
import np.com.softwel.kmc_csm.models.ObservationItemModel;
import np.com.softwel.kmc_csm.models.ReportListviewModel;
import np.com.softwel.kmc_csm.models.UnitModel;
import np.com.softwel.kmc_csm.models.WardModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the click handlers, the dialogs and the nested AsyncTasks. The
 * tasks take no parameters and read selectedBackupName, username and password straight from these
 * fields, so those must hold the right values before a task is started.
 */
public class New_Home extends CommonActivity {
    /**
     * Holds the activity itself, so anonymous listeners, where `this` means the listener, still
     * have a Context for dialogs and databases.
     */
    final Context context = this;
    /**
     * Spinner views on the Edit and Upload cards; they are shown when a card is pressed and hidden
     * once a list row is clicked or a dialog button is pressed.
     */
    View editProgressView;
    View uploadProgressView;
    /**
     * pDialog is shared along a chain: CheckConnectivity or CheckUserConnectivity creates it,
     * GetDetails and GetObservationList only change its message, and the last task of the chain
     * dismisses it. pDialog_Ftp belongs to UploadFile alone.
     */
    private ProgressDialog pDialog;
    private ProgressDialog pDialog_update;
    private ProgressDialog pDialog_Ftp;
    EditText usernameInput, passwordInput;
    CardView new_form, edit_form, sync_to, sync_from;
    UpdateApp appUpdater;
    TabHost reportTabHost;
    ListView reportListView,uploadedListView;
    /**
     * Both lists are rebuilt from the folder listing every time an Edit or Upload dialog opens;
     * the adapters get these same list objects.
     */
    ArrayList<ReportListviewModel> notUploadedReports, uploadedReports;
    NotUploadedAdapter notUploadedAdapter;
    UploadedAdapter uploadedAdapter;
    /**
     * selectionState is 0 until a row is clicked in the open dialog, then 1; each dialog resets
     * it. appVersion is the number this build reports, and latestAppVersion is filled from the
     * server reply in GetUserDetail.
     */
    int selectionState,appVersion,latestAppVersion;
    /**
     * selectedBackupName is the full folder name, including any "U_" prefix, and names the folder,
     * its .db file and the zip. selectedReportName is only the first "_"-separated part of the
     * name, as shown in the row.
     */
    String versionText, device_id, username, password, selectedReportName, selectedBackupName;
    InternalDatabase internalDatabase;
    ExternalDatabase externalDatabase;
    JSONParser jsonParser = new JSONParser();
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    StringBuilder versionBuilder;
    /**
     * syncedFlag mirrors the "flag_synced" preference. uploadCompleted is set to 1 only by the FTP
     * listener. zipStatus is 1 when a zip was written. syncMode is 1 for the upload or user path
     * and 2 for a reference sync. backPressCount toggles between 0 and 1.
     */
    int syncedFlag = 0, backPressCount = 0, uploadCompleted=0,zipStatus=0, retryCount=0, syncMode=0;
    /**
     * zipValid is only read when zipStatus is 1, after NewZipManager.isValid has run for the
     * current zip.
     */
    boolean zipValid;
    private ProgressDialog dialogue_check;
    private ProgressDialog dialogue_check_2;
    /**
     * Root of the report folders. Each folder named N holds N.db, and the upload zip is written
     * beside the folder as N.zip.
     */
    String appStorageDir = Environment.getExternalStorageDirectory() + "/KMC_CSM/";
    int remoteVersion;
    /**
     * CheckUpdateConnectivity compares installedVersion with the number read from the remote
     * version file; any difference, not only a larger remote number, starts the APK download.
     */
    int installedVersion = 6;
    List<String> names = new ArrayList<>();
    List<String> folderNames = new ArrayList<>();
    ArrayList<String> entries = new ArrayList<>();

    /**
     * The first press only arms the exit and shows a toast. The second press moves the task to the
     * background instead of finishing the activity, then disarms. So press, press gives toast and
     * then background; a third press shows the toast again.
     */
    @Override
    public void onBackPressed() {

        if (backPressCount == 0) {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    /**
     * Server endpoints: url_cons returns the event list (GetObservationList), url_get_details
     * returns wards, contracts, units, scopes and observation items (GetDetails),
     * url_getRegistrationInfo checks credentials (GetRegistrationDetail and GetUserDetail), and
     * url_call_api is told which zip was uploaded (CallApi).
     */
    private static final String url_cons = "http://sync-server.example/service/check_type_sync";
    private static final String url_get_details = "http://sync-server.example/service/get_details";
    private static final String url_getRegistrationInfo = "http://sync-server.example/service/check_user";
    private static final String url_call_api = "http://sync-server.example/service/sync_api";
    private ProgressDialog dialog_call_api;
    /**
     * errorMessage is written on background threads and read in onPostExecute. previousUsername is
     * captured when the account dialog opens, so GetUserDetail can tell whether a different user
     * signed in. wardCode starts at "00" and is saved as "w_code" when the server sends no "ward".
     */
    String errorMessage = "",previousUsername = "", versionLine = "", groups = "", wardCode = "00";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Credentials, the synced flag and the stored device id are read once here. Click handlers
        // reread the preferences where a value may have changed since onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);
        // permitAll lifts StrictMode penalties for disk and network work on the main thread. The
        // database file copies in dialog callbacks and the version-file read in
        // CheckUpdateConnectivity.onPostExecute run there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        // "flag_synced" becomes 1 only after GetDetails and GetObservationList both succeed, and
        // GetUserDetail resets it to 0 when a different user signs in.
        syncedFlag = preferences.getInt("flag_synced", 0);
        device_id = preferences.getString("imie", "0");
        // Fixed build number that the server's "app_version" is compared against; a larger server
        // value only brings up a warning.
        appVersion = 1;
        internalDatabase = new InternalDatabase(context);
        externalDatabase = new ExternalDatabase(getApplicationContext());

        // A stored id of "0" or "" means none exists yet, so a random upper-case UUID is generated
        // and saved under "imie" for later launches to reuse. If that fails the id stays "0" and
        // the next launch tries again.
        if (device_id.equals("0") || device_id.equals("")) {

            try{
                device_id = generateUUID();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("imie", device_id);
                preferencesEditor.apply();
            } catch(Exception ex){
                device_id = "0";
                ex.printStackTrace();
            }


        }
        //configure all the buttons
        //....................... 1. new_form
        new_form = (CardView) findViewById(R.id.new_form);
        // A new report needs three things: a saved username, flag_synced equal to 1 and at least
        // one contract row. Only then does it open Initial_details with direction "cons"; each
        // missing step gets its own warning.
        new_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, new_form);
                //check sync
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Reads the username from preferences rather than the field, so an account saved
                // by GetUserDetail earlier in this session counts.
                if (!preferences.getString("username", "").equals("")) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    syncedFlag = preferences.getInt("flag_synced", 0);
                    if (syncedFlag == 1) { //if Details are already Synced
                        //check for at least one contract
                        int countTestcase = internalDatabase.getRowCount("contract");
                        if (countTestcase == 0) {
                            AlertMessage(context, "Warning!!!", "No Contracts has been assigned to the user (" + username + ").\nPlease contact your admin or 'Sync from Server'");
                        } else {
                            Intent newListActivity = new Intent(New_Home.this, Initial_details.class);
                            newListActivity.putExtra("direction", "cons");
                            startActivity(newListActivity);
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("You have not Synced from server.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else {
                    notset();
                }
            }
        });


        //progress bar of the edit button
        editProgressView = findViewById(R.id.pb_edit);
        //....................... 2. edit_form
        edit_form = (CardView) findViewById(R.id.edit_form);
        // Editing has the same sync and contract checks as a new report but does not check the
        // username. The spinner stays up until the edit dialog is dismissed or a row is picked.
        edit_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, edit_form);
                //check sync
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                syncedFlag = preferences.getInt("flag_synced", 0);
                if (syncedFlag == 0) {
                    AlertMessage(context, "Warning!!", "You have not Synced from server.");
                } else {
                    int countTestcase = internalDatabase.getRowCount("contract");
                    if (countTestcase == 0) {
                        AlertMessage(context, "Warning!!!", "No Contracts has been assigned to the user (" + username + ").\nPlease contact your admin or 'Sync from Server'");
                    } else {
                        showEditProgress(true);
                        // The click already runs on the UI thread, so runOnUiThread runs
                        // tabForEdit immediately within this same call.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabForEdit();
                            }
                        });
                       }
                }
            }
        });
        //progress bar of the upload button
        uploadProgressView = findViewById(R.id.pb_upload);
        //....................... 3. sync_to
        sync_to = (CardView) findViewById(R.id.sync_to);
        // The username is reloaded from preferences because the upload chain later sends the saved
        // credentials, not the ones typed in the dialog.
        sync_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, sync_to);
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                username = preferences.getString("username", "");
                if (!username.equals("")) {
                    showUploadProgress(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tabForSync();
                        }
                    });
                } else {
                    notset();
                }
            }
        });
        sync_from = (CardView) findViewById(R.id.sync_from);
        // Asks for confirmation, then sets syncMode to 2 so that CheckConnectivity goes on to
        // GetDetails. The check here uses the username field, which is loaded at onCreate or set
        // by the account dialog.
        sync_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, sync_from);
                AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                builder.setTitle("Alert!!!");
                builder.setMessage("Are you sure you want to Sync?? It may take some time.");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!username.equals("")) {
                                    syncMode = 2;
                                    new CheckConnectivity().execute();
                                } else {
                                    notset();
                                }
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Account dialog: fields are prefilled from preferences, and the shown username is kept in
        // previousUsername for GetUserDetail's change-of-user check.
        if (id == R.id.action_set) {
            // get user_detail.xml view
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.user_detail, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // set user_detail.xml to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            usernameInput = (EditText) promptsView.findViewById(R.id.username);
            passwordInput = (EditText) promptsView.findViewById(R.id.password);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String temp_username = preferences.getString("username", "");
            String temp_password = preferences.getString("password", "");
            previousUsername = temp_username;
            usernameInput.setText(temp_username);
            passwordInput.setText(temp_password);
            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Set",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // get user input
                                    String temp_username = usernameInput.getText().toString().trim();
                                    String temp_password = passwordInput.getText().toString().trim();
                                    // Both fields must be non-empty after trimming. The stored
                                    // username and password are removed and committed right away,
                                    // before the server check, and the new values live only in the
                                    // fields until GetUserDetail saves them on success. A failed
                                    // check therefore leaves no account stored.
                                    if (!(temp_username.equals("") || temp_password.equals(""))) {
                                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        preferencesEditor = preferences.edit();
                                        preferencesEditor.remove("username");
                                        preferencesEditor.remove("password");
                                        preferencesEditor.commit();
                                        username = temp_username;
                                        password = temp_password;
                                        // The server check runs on the typed credentials held in
                                        // username and password; CheckUserConnectivity continues
                                        // to GetUserDetail.
                                        new CheckUserConnectivity().execute();
                                    } else {
                                        Toast.makeText(New_Home.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            return true;
        }
        // Opens the map screen, then falls through to super, which returns false for items it does
        // not handle.
        if (id == R.id.action_map) {
            Intent listActivity = new Intent(New_Home.this, Google_Map.class);
            startActivity(listActivity);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Builds a dialog with "Not Uploaded" and "Uploaded" tabs listing report folders. A row click
     * records the folder in selectedBackupName. Edit copies that folder's database into the
     * working database and opens Initial_details_edit with the folder name.
     */
    public void tabForEdit() {
        LayoutInflater li = LayoutInflater.from(context);
        // TabHost.setup must run before addTab; this overload takes a LocalActivityManager,
        // although both tabs show plain views by id.
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
        //built the dialog box
        View promptsView;
        promptsView = li.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        //for resource creation for tabhost
        reportListView = (ListView) promptsView.findViewById(R.id.tab_report_listview);
        uploadedListView = (ListView) promptsView.findViewById(R.id.u_tab_report_listview);
        LinearLayout ll = (LinearLayout) promptsView.findViewById(R.id.ll_note);
        // The note area is hidden in the edit dialog; the upload dialog leaves it as laid out.
        ll.setVisibility(View.GONE);

        // Resetting before the lists load stops a row picked in an earlier dialog from counting as
        // a selection here.
        selectionState = 0;
        // Fills notUploadedReports and uploadedReports, which the two adapters below then show.
        tabLoadListViewData();

        //Not uploaded Report Listview
        notUploadedAdapter = new NotUploadedAdapter(New_Home.this, notUploadedReports);
        reportListView.setAdapter(notUploadedAdapter);

        //Uploaded Report Listview
        uploadedAdapter = new UploadedAdapter(New_Home.this, uploadedReports);
        uploadedListView.setAdapter(uploadedAdapter);

        //Tab Operation
        reportTabHost = (TabHost) promptsView.findViewById(R.id.report_tabhost);
        reportTabHost.setup(mLocalActivityManager);

        //For Not Uploaded Part
        TabHost.TabSpec spec = reportTabHost.newTabSpec("Not Uploaded");
        spec.setContent(R.id.tab_report_listview);
        spec.setIndicator("Not Uploaded");
        reportTabHost.addTab(spec);

        TabHost.TabSpec spec_u = reportTabHost.newTabSpec("Uploaded");
        spec_u.setContent(R.id.u_tab_report_listview);
        spec_u.setIndicator("Uploaded");
        reportTabHost.addTab(spec_u);

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showEditProgress(false);
                // The names come from the clicked row's TextViews, not from the adapter, because
                // getItem returns only the position. backup_report_name holds the full folder name
                // and report_name its first part.
                TextView report_name = (TextView)view.findViewById(R.id.report_name);
                TextView backup_name = (TextView)view.findViewById(R.id.backup_report_name);
                selectedReportName = report_name.getText().toString();
                selectedBackupName = backup_name.getText().toString();
                selectionState = 1;
            }
        });
        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showEditProgress(false);
                TextView report_name = (TextView)view.findViewById(R.id.report_name);
                TextView backup_name = (TextView)view.findViewById(R.id.backup_report_name);
                selectedReportName = report_name.getText().toString();
                selectedBackupName = backup_name.getText().toString();
                selectionState = 1;
            }
        });

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Edit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showEditProgress(false);
                                // With no row picked only a warning is shown. The positive button
                                // has already closed the list dialog, so the user must press Edit
                                // again to choose.
                                if (selectionState == 0) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(New_Home.this);
                                    alertDialog.setTitle("Warning!!!!");
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                    alertDialog.setMessage("No report selected. Please select a report.");
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                                    alertDialog.show();
                                } else if (selectionState == 1) {

                                    // importDBFromSdCard returns false only on an exception, such
                                    // as a missing .db file. Its result is checked before the
                                    // editor is opened on a working database that was not
                                    // replaced.
                                    if (!importDBFromSdCard()) {
                                        AlertMessage(context, "Alert!!", "File does not exist");
                                        return;
                                    }
                                    Intent newActivity = new Intent(New_Home.this, Initial_details_edit.class);
                                    // The editor gets the full folder name as "dbname".
                                    newActivity.putExtra("dbname", selectedBackupName);
                                    startActivity(newActivity);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showEditProgress(false);
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Shows or hides the spinner on the Edit card.
     */
    private void showEditProgress(final boolean show) {
        editProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * Shows or hides the spinner on the Upload card.
     */
    private void showUploadProgress(final boolean show) {
        uploadProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown wherever an action needs a saved or typed username and none is present.
     */
    private void notset() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
        builder1.setTitle("Error!!!");
        builder1.setMessage("Account Not Set");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder1.show();
    }


    /**
     * Shown when UploadFile ends without its FTP listener having reported completion, whatever the
     * cause.
     */
    private void imageUploadFail() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
        builder1.setTitle("Error!!!");
        builder1.setMessage("Image Upload Failed. Please try again");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder1.show();
    }

    /**
     * Shown for any credential-check reply code other than 1, 2 or 3.
     */
    private void unregistered() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
        builder1.setTitle("Error!!!");
        builder1.setMessage("Unregistered Device");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder1.show();
    }

    /**
     * Shown for credential-check reply code 3.
     */
    private void incorrect() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
        builder1.setTitle("Error!!!");
        builder1.setMessage("Incorrect Username/Password");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder1.show();
    }

    /**
     * Shown only after CallApi gets success 1 from the server, after the zip upload and the server
     * notification have both finished.
     */
    private void UploadComplete() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
        builder1.setTitle("Success!!!");
        builder1.setMessage("File Upload Completed");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder1.show();
    }

    /**
     * Request code that onRequestPermissionsResult matches to route the READ_PHONE_STATE answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Initiates Permission Request Operation
     */
    private void requestReadPhoneStatePermission() {
        // Both branches make the same request; whether a rationale should be shown changes nothing
        // here.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Loads IMEI of the device only if the permission is given else initiate permission request
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();

        } else {
            // READ_PHONE_STATE permission has been granted. continue as usual
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Operation (optional) to be called upon granting of permission
     */
    public void doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires READ_PHONE_STATE, so the grant is checked again here. When the
        // telephony id is null, Build.SERIAL is used instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        device_id = tm.getDeviceId();
        if (device_id == null) {
            device_id = Build.SERIAL;
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // Overwrites any UUID stored at onCreate under the same "imie" key.
        preferencesEditor.putString("imie", device_id);
        preferencesEditor.apply();
    }

    public String generateUUID(){
        // Random UUID string in upper case, used as the device id when none is stored.
        return UUID.randomUUID().toString().toUpperCase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 0 is handled. A cancelled request delivers an empty grant array, which
        // fails the length check and is only logged.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted, do whatever
                    doPermissionGrantedStuffs();

                } else {
                    //Permission not granted
                    Log.i("LOG", "Permission not granted.");

                }
                return;
            }
        }
    }

    /**
     * @param unix_timestamp timestamp in milliseconds
     * @return corresponding string for Date
     */
    public String getDateTimeFromTimestamp(String unix_timestamp){
        // Long.parseLong throws NumberFormatException for a non-numeric string, and it reaches the
        // calling getView. The date is formatted in the device's default time zone, as two-digit
        // day and month with a four-digit year.
        long a = Long.parseLong(unix_timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String converted = sdf.format(new Date(a));
        return  converted;
    }
    /**
     * @param unix_timestamp timestamp in milliseconds
     * @return corresponding string for Time
     */
    public String getTimeFromTimestamp(String unix_timestamp){
        // Same parsing as the date helper, formatted as 24-hour hours, minutes and seconds in the
        // default time zone.
        long a = Long.parseLong(unix_timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String converted = sdf.format(new Date(a));
        return  converted;
    }

    /**
     * Loads the report folders into the not uploaded and uploaded lists, skipping folders ending in "E"
     */
    public void tabLoadListViewData() {
        //build list view
        notUploadedReports = new ArrayList<ReportListviewModel>();
        // New lists are made on every call, so adapters built from an earlier dialog keep their
        // old lists.
        uploadedReports = new ArrayList<ReportListviewModel>();

        ReportListviewModel data;
        notUploadedReports.clear();
        uploadedReports.clear();

        // listOfFolders may return null, and then both tabs stay empty.
        folderNames = listOfFolders();
        if(folderNames!=null){
            for (int i=0;i<folderNames.size();i++){
                String folderName = folderNames.get(i);
                // Only names longer than 30 characters are reports, which also keeps substring(0,
                // 2) in range. Names ending in "E" are left out of the edit dialog. For example,
                // "U_" followed by a 30-character name goes to the uploaded tab, the same
                // 30-character name alone goes to not uploaded, and that name ending in "E" is
                // skipped.
                if(folderName.length()>30){
                    if(!folderName.substring(folderName.length()-1).equals("E")){
                        data = new ReportListviewModel();
                        data.setReport_name(folderName);
                        if(folderName.substring(0,2).equals("U_")){
                            uploadedReports.add(data);
                        } else if(!folderName.substring(0,2).equals("U_")){
                            notUploadedReports.add(data);
                        }
                    }
                }

            }

        }

    }
    /**
     * Same split as tabLoadListViewData, but folders ending in "E" are kept, so the upload dialog
     * lists every report folder longer than 30 characters.
     */
    public void tabLoadListViewDataForUpload() {
        //build list view
        notUploadedReports = new ArrayList<ReportListviewModel>();
        uploadedReports = new ArrayList<ReportListviewModel>();

        ReportListviewModel data;
        notUploadedReports.clear();
        uploadedReports.clear();

        folderNames = listOfFolders();
        if(folderNames!=null){
            for (int i=0;i<folderNames.size();i++){
                String folderName = folderNames.get(i);
                if(folderName.length()>30){
                    data = new ReportListviewModel();
                    data.setReport_name(folderName);
                    if(folderName.substring(0,2).equals("U_")){
                        uploadedReports.add(data);
                    } else if(!folderName.substring(0,2).equals("U_")){
                        notUploadedReports.add(data);
                    }
                }

            }

        }

    }

    /**
     * Copies the app's kmc_csm_ex.db database into the selected folder as <selectedBackupName>.db,
     * replacing the file there. An IOException is only logged, so the zip step that follows packs
     * whatever the folder then holds.
     */
    private void exportDB() {

        String currentDBPath = context.getDatabasePath("kmc_csm_ex.db").getPath();
        String backupDBPath = selectedBackupName + ".db";
        File currentDB = new File(currentDBPath);
        File backupDB = new File(export_path + selectedBackupName + "/", backupDBPath);

        try {
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            // FileOutputStream has already truncated the target, and transferFrom copies
            // src.size() bytes from position 0, so the backup ends up exactly the size of the
            // source.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rows for folders without the "U_" prefix; each row shows the first name part, plus a date
     * and time decoded from the third part.
     */
    public class NotUploadedAdapter extends BaseAdapter {
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<ReportListviewModel>();
        private LayoutInflater layoutInflater;
        String current_report_name;

        public NotUploadedAdapter(Context aContext, ArrayList<ReportListviewModel> listdata) {
            this.tabListdata = listdata;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {

            return tabListdata.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the model; click handlers read the row views
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; the holder caches the
            // lookups, and a recycled row reuses them through its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_upload_report_listview_row, null);
                holder = new ViewHolder();

                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.eventView = (TextView) convertView.findViewById(R.id.tv_event);
                holder.reportName = (TextView) convertView.findViewById(R.id.report_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.update_status);
                holder.timeView = (TextView) convertView.findViewById(R.id.update_time);
                holder.backupNameView = (TextView) convertView.findViewById(R.id.backup_report_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            //getting the current report
            current_report_name = tabListdata.get(position).getReport_name();
            // The folder name must have at least three "_"-separated parts, the third a
            // millisecond timestamp. For example, "Survey_C01_1600000000000_R" splits into 4
            // parts: "Survey" is shown, the third part gives date and time, and four parts give a
            // sea-green row. With three parts the row is transparent.
            String[] reportData = current_report_name.split("_");
            // The hidden backup_report_name view carries the full folder name that the click
            // handlers read into selectedBackupName.
            holder.backupNameView.setText(current_report_name);
            holder.reportName.setText(reportData[0]);
            String date = getDateTimeFromTimestamp(reportData[2]);
            String time = getTimeFromTimestamp(reportData[2]);

            holder.statusView.setText(date);
            holder.timeView.setText(time);
            if (reportData.length==4) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.sea_green));
            } else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            // Every row bind rewrites the "uploaded" preference, to 0 here and to 1 in
            // UploadedAdapter, so the stored value reflects whichever adapter last drew a row.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 0);
            preferencesEditor.apply();
            return convertView;
        }

        class ViewHolder {
            LinearLayout rowLayout;
            TextView reportName, statusView, backupNameView, timeView, eventView;
        }


    }

    /**
     * Rows for "U_" folders, using the same layout and colour rule as NotUploadedAdapter.
     */
    public class UploadedAdapter extends BaseAdapter {
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<ReportListviewModel>();
        private LayoutInflater layoutInflater;
        String current_report_name;

        public UploadedAdapter(Context aContext, ArrayList<ReportListviewModel> listdata) {
            this.tabListdata = listdata;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {

            return tabListdata.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_upload_report_listview_row, null);
                holder = new ViewHolder();
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.eventView = (TextView) convertView.findViewById(R.id.tv_event);
                holder.reportName = (TextView) convertView.findViewById(R.id.report_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.update_status);
                holder.timeView = (TextView) convertView.findViewById(R.id.update_time);
                holder.backupNameView = (TextView) convertView.findViewById(R.id.backup_report_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //getting the current report, without the "U_" prefix
            current_report_name = tabListdata.get(position).getReport_name();
            // The two-character "U_" prefix is stripped before splitting so the indices match the
            // other tab. For example, "U_Survey_C01_1600000000000" gives ["Survey", "C01",
            // "1600000000000"], a transparent row.
            String[] reportData = current_report_name.substring(2).split("_");
            holder.backupNameView.setText(current_report_name);
            holder.reportName.setText(reportData[0]);
            String date = getDateTimeFromTimestamp(reportData[2]);
            String time = getTimeFromTimestamp(reportData[2]);
            holder.statusView.setText(date);
            holder.timeView.setText(time);
            if (reportData.length==4) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.sea_green));
            } else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            // Writes 1 where NotUploadedAdapter writes 0; see the note there.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 1);
            preferencesEditor.apply();
            return convertView;
        }

        class ViewHolder {
            LinearLayout rowLayout;
            TextView reportName, statusView, backupNameView, timeView, eventView;
        }


    }

    /**
     * Copies the selected report's db file into the app's working database
     */
    public boolean importDBFromSdCard() {
        // Starts as true, so when external storage is not writable nothing is copied and true is
        // still returned; only an exception makes it false.
        boolean response = true;
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String backupDBPath = "";
                // An uploaded folder may hold its database as U_<name>.db, after CallApi renamed
                // the file, or as <name>.db, when only the folder was renamed. For "U_Survey_…",
                // U_Survey_….db is used if it exists, otherwise Survey_….db.
                if (selectedBackupName.substring(0, 2).equals("U_")) {

                    File getTempPath = new File(appStorageDir + selectedBackupName + "/" + selectedBackupName+".db");
                    if (getTempPath.exists()) {
                        backupDBPath = selectedBackupName + ".db";
                    } else {
                        backupDBPath = selectedBackupName.substring(2) + ".db";
                    }
                    File currentDB = new File(CURRENT_DB_PATH);
                    File backupDB = new File(export_path + selectedBackupName + "/", backupDBPath);

                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    // The working database at CURRENT_DB_PATH is truncated and replaced by the
                    // folder's copy, so anything in the working database that was not exported is
                    // overwritten.
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                } else {

                    // A not-uploaded folder always keeps its database as <name>.db.
                    backupDBPath = selectedBackupName+".db";
                    File currentDB = new File(CURRENT_DB_PATH);
                    File backupDB = new File(export_path + selectedBackupName + "/", backupDBPath);

                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }

        } catch (Exception e) {
            response = false;
        }
        return response;
    }

    /**
     * Same two-tab dialog as tabForEdit, but every report folder is listed. Sync asks for
     * confirmation, then copies the database in and back out, zips the folder, checks the zip and
     * starts the upload chain in syncMode 1.
     */
    public void tabForSync() {

        LayoutInflater li = LayoutInflater.from(context);
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
        //built the dialog box
        View promptsView;
        promptsView = li.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        //for resource creation for tabhost
        reportListView = (ListView) promptsView.findViewById(R.id.tab_report_listview);
        uploadedListView = (ListView) promptsView.findViewById(R.id.u_tab_report_listview);

        // Loads the lists before the adapters below are built over them.
        tabLoadListViewDataForUpload();
        NotUploadedAdapter notUploadedAdapter = new NotUploadedAdapter(New_Home.this, notUploadedReports);
        reportListView.setAdapter(notUploadedAdapter);

        //uploaded Listview
        UploadedAdapter uploadedAdapter = new UploadedAdapter(New_Home.this, uploadedReports);
        uploadedListView.setAdapter(uploadedAdapter);

        // Reset after the lists load; a row click in either tab sets it to 1.
        selectionState = 0;
        reportTabHost = (TabHost) promptsView.findViewById(R.id.report_tabhost);
        reportTabHost.setup(mLocalActivityManager);

        // Clicking a row hides the Upload spinner and records the row's display name and full
        // folder name.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showUploadProgress(false);
                TextView report_name = (TextView)view.findViewById(R.id.report_name);
                TextView backup_name = (TextView)view.findViewById(R.id.backup_report_name);
                selectedReportName = report_name.getText().toString();
                selectedBackupName = backup_name.getText().toString();
                selectionState = 1;
            }
        });
        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showUploadProgress(false);
                TextView report_name = (TextView)view.findViewById(R.id.report_name);
                TextView backup_name = (TextView)view.findViewById(R.id.backup_report_name);
                selectedReportName = report_name.getText().toString();
                selectedBackupName = backup_name.getText().toString();
                selectionState = 1;
            }
        });

        //For Not Uploaded Part
        TabHost.TabSpec spec = reportTabHost.newTabSpec("Not Uploaded");
        spec.setContent(R.id.tab_report_listview);
        spec.setIndicator("Not Uploaded");
        reportTabHost.addTab(spec);

        //for uploaded part
        TabHost.TabSpec spec_u = reportTabHost.newTabSpec("Uploaded");
        spec_u.setContent(R.id.u_tab_report_listview);
        spec_u.setIndicator("Uploaded");
        reportTabHost.addTab(spec_u);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Sync",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showUploadProgress(false);
                                AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                                builder.setTitle("Alert!!!");
                                builder.setMessage("Are you sure you want to Upload?");
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The selection is checked only after the second
                                                // confirmation, so with nothing picked the user sees
                                                // both prompts and then the warning.
                                                if (selectionState == 0) { //Report Not Selected
                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(New_Home.this);
                                                    alertDialog.setTitle("Warning!!!!");
                                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                                    alertDialog.setMessage("No report selected. Please select a report.");
                                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    alertDialog.show();
                                                    return;
                                                }
                                                //Import db! convert from external to internal
                                                if (!importDBFromSdCard()) {
                                                    AlertMessage(context, "Alert!!", "File does not exist");
                                                    return;
                                                }
                                                //copy the working db back into the report folder
                                                exportDB();
                                                //convert to .zip format
                                                zipStatus = 0;
                                                if (new File(appStorageDir + selectedBackupName).exists()) {
                                                    NewZipManager zm = new NewZipManager();
                                                    try {
                                                        zipStatus = zm.zipFile(appStorageDir + selectedBackupName);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }


                                                    if (zipStatus == 1) {
                                                        String zipPath = appStorageDir + selectedBackupName + ".zip";
                                                        zipValid = zm.isValid(zipPath);
                                                    }
                                                }


                                                if (zipStatus == 1) {
                                                    // A zip that fails isValid stops the chain here with
                                                    // an alert; nothing is uploaded.
                                                    if (!zipValid) {
                                                        AlertDialog dialog_alert = new AlertDialog.Builder(New_Home.this)
                                                                .setTitle("Error!!!")
                                                                .setMessage("Zip file is corrupted, Please try to sync again")
                                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .show();
                                                    } else {
                                                        //.....Zip file successfully created and valid
                                                        Log.d("Home", "Zipped Successfully");
                                                        // syncMode 1 makes CheckConnectivity continue with
                                                        // GetRegistrationDetail, which leads on to
                                                        // UploadFile and CallApi.
                                                        syncMode = 1;
                                                        new CheckConnectivity().execute();
                                                    }


                                                } else if (zipStatus == 0) {
                                                    AlertMessage(context, "Alert!!", "File does not exist");
                                                }
                                            }
                                        }
                                );
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showUploadProgress(false);
                                dialog.dismiss();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Tells the server which zip was uploaded. On success it renames a not-yet-uploaded folder,
     * and the database file inside it, with a "U_" prefix, so the report moves to the Uploaded tab
     * next time.
     */
    @SuppressLint("StaticFieldLeak")
    class CallApi extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_call_api = new ProgressDialog(context);
            dialog_call_api.setMessage("Synchronizing.......");
            dialog_call_api.setIndeterminate(true);
            dialog_call_api.setCancelable(false);
            dialog_call_api.show();
        }

        @Override
        protected Integer doInBackground(String... params) {


            int successCode = 0;

            errorMessage = "";
            // Must match the file name UploadFile sent: <selectedBackupName>.zip.
            String filename = selectedBackupName + ".zip";
            try {
                // Building Parameters
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("username", username));
                parameters.add(new BasicNameValuePair("password", password));
                parameters.add(new BasicNameValuePair("file_name", filename));

                // Posting user data to script
                JSONObject json = jsonParser.makeHttpRequest(url_call_api, "GET", parameters);

                // full json response
                if (json != null) {
                    Log.d("Single Record Details", json.toString());

                    int success = json.getInt("success");
                    if (success == 1) {
                        //Success on saving json data into server.
                        if (selectedBackupName.substring(0, 2).equals("U_")) {
                            successCode = 1;

                        } else {

                            // The folder is renamed first, then the .db inside it under the new
                            // folder. For example, "Survey_…" becomes "U_Survey_…" and Survey_….db
                            // becomes U_Survey_….db. Neither rename result changes successCode,
                            // which importDBFromSdCard allows for by accepting either database
                            // name.
                            File from = new File(export_path + selectedBackupName);
                            File to = new File(export_path + "U_" + selectedBackupName);
                            boolean done = false;
                            if (from.exists()) {
                                done = from.renameTo(to);
                            }
                            if (done) {
                                File from_db = new File(export_path + "U_" + selectedBackupName + "/", selectedBackupName + ".db");
                                File to_db = new File(export_path + "U_" + selectedBackupName, "/U_" + selectedBackupName + ".db");
                                if (to.exists()) {
                                    from_db.renameTo(to_db);
                                }

                            }
                            successCode = 1;

                        }
                    } else {
                        // A reply without "message" makes getString throw, which lands in the
                        // catch, so the result is code 0 with an "Error: …" text instead of code
                        // 2.
                        errorMessage = json.getString("message");
                        if (errorMessage.equals("")) {
                            errorMessage = "Uploaded but failed to sync.";
                        }
                        successCode = 2;
                    }
                } else {
                    errorMessage = "No response from the server";
                }
            } catch (JSONException e) {
                errorMessage = "Error: " + e.toString();
                e.printStackTrace();
            }
            // 0 means no reply or a parse error, 1 means done, and 2 means the server refused.
            // onPostExecute treats only 1 as success and shows errorMessage for the others.
            return successCode;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            if (response == 1) {
                dialog_call_api.dismiss();
                // onPostExecute already runs on the UI thread, so the runnable runs immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UploadComplete();
                    }
                });

            } else {
                dialog_call_api.dismiss();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks for a working connection, then continues according to syncMode. The pDialog created
     * here is shared with the tasks that follow.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        private void connectivityMessage() {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
            builder1.setTitle("Error!!!");
            builder1.setMessage("No Internet Connection!!");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder1.show();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(New_Home.this);
            pDialog.setMessage("Checking Internet Connection.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each WIFI or MOBILE network reported as connected gets an HTTP connect to a fixed
            // address with a 10-second connect timeout. A 200 response returns true at once;
            // otherwise isOnline() decides, and the loop goes on to the next network. If no
            // network passes, the result is false.
            NetworkInfo networks[] = cm.getAllNetworkInfo();

            for (int i = 0; i < networks.length; i++) {
                if (networks[i].getTypeName().equalsIgnoreCase("WIFI"))
                    if (networks[i] != null && networks[i].isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        if (isOnline()) {
                            return true;
                        }
                    }
                // Same probe as the WIFI branch, for mobile data; other network types are ignored.
                if (networks[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networks[i] != null && networks[i].isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        if (isOnline()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            if (result) {

                // The upload path dismisses the check dialog and reloads the saved credentials, so
                // GetRegistrationDetail checks the stored account. The sync path keeps pDialog
                // open for GetDetails and GetObservationList to reuse and dismiss.
                if (syncMode == 1) {
                    pDialog.dismiss();
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    username = preferences.getString("username", "");
                    password = preferences.getString("password", "");
                    new GetRegistrationDetail().execute();
                }
                if(syncMode == 2){
                    new GetDetails().execute();
                }


            } else {
                pDialog.dismiss();
                connectivityMessage();


            }
        }
    }
    /**
     * Same connection check as CheckConnectivity, run for the account dialog. On success it goes
     * straight on to GetUserDetail with the credentials just typed, leaving pDialog for
     * GetUserDetail to dismiss.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckUserConnectivity extends AsyncTask<String, String, Boolean> {
        private void connectivityMessage() {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(New_Home.this);
            builder1.setTitle("Error!!!");
            builder1.setMessage("No Internet Connection!!");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder1.show();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(New_Home.this);
            pDialog.setMessage("Checking User.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networks[] = cm.getAllNetworkInfo();

            for (int i = 0; i < networks.length; i++) {
                if (networks[i].getTypeName().equalsIgnoreCase("WIFI"))
                    if (networks[i] != null && networks[i].isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return Boolean.TRUE;
                            }
                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        if (isOnline()) {
                            return Boolean.TRUE;
                        }
                    }
                if (networks[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networks[i] != null && networks[i].isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return Boolean.TRUE;
                            }
                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        if (isOnline()) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            if (result) {
                // syncMode is set to 1 right before the test, so GetUserDetail always runs once
                // the connection check passes.
                syncMode = 1;
                if (syncMode == 1) {
                    new GetUserDetail().execute();
                }


            } else {
                pDialog.dismiss();
                connectivityMessage();


            }
        }
    }

    /**
     * Fetches wards, main data of the particular user
     */
    @SuppressLint("StaticFieldLeak")
    class GetDetails extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the pDialog that CheckConnectivity created and did not dismiss in syncMode 2;
            // this task must only run after that one.
            pDialog.setMessage("Fetching Districts...");

        }

        @Override
        protected Boolean doInBackground(String... params) {

            int success;
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String temp_username = preferences.getString("username", "");
                // Building Parameters
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The in-memory username and password are sent, not the values just read from
                // preferences.
                parameters.add(new BasicNameValuePair("username", username));
                parameters.add(new BasicNameValuePair("password", password));

                // Posting user data to script
                // full json response
                JSONObject json = jsonParser.makeHttpRequest(url_get_details, "GET", parameters);
                // json success element
                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    success = json.getInt("success");
                    if (success == 1) {


                        // "wards" is optional and replaces tbl_wards only when present.
                        // "contract", "unit", "scopes" and "observation_items" are required: a
                        // missing key throws JSONException, which ends the task with false, while
                        // tables already replaced earlier in this run stay replaced.
                        if (json.has("wards")) {
                            JSONArray wardArray = json.getJSONArray("wards");
                            if (wardArray != null) {
                                // Each array's rows are all parsed before its table is emptied, so
                                // a parse error partway through leaves that table as it was.
                                ContentValues[] values = new ContentValues[wardArray.length()];
                                for (int i = 0; i < wardArray.length(); i++) {
                                    JSONObject jsonobject = wardArray.getJSONObject(i);

                                    String mWard = jsonobject.getString("ward_no").trim();
                                    String mward_code = jsonobject.getString("ward_code").trim();
                                    WardModel wardModel = new WardModel();
                                    wardModel.ward = mWard;
                                    wardModel.ward_code = mward_code;

                                    ContentValues val = new ContentValues();
                                    val.put("wards", wardModel.ward);
                                    val.put("ward_code", wardModel.ward_code);

                                    values[i] = val;

                                }
                                internalDatabase.emptyAbbrWards();
                                String columns[] = {"wards", "ward_code"};
                                internalDatabase.insertData(values, "tbl_wards", columns);
                            }
                        }


                        //contracts
                        JSONArray contractArray = json.getJSONArray("contract");
                        // The whole contract table is replaced; the New Form and Edit buttons
                        // require at least one row in it.
                        if (contractArray != null) {
                            ContentValues[] values = new ContentValues[contractArray.length()];
                            for (int i = 0; i < contractArray.length(); i++) {
                                JSONObject jsonobject = contractArray.getJSONObject(i);

                                String scope_id = jsonobject.getString("scope_id").trim();
                                String cscope = jsonobject.getString("contract_scope").trim();
                                String contract_id = jsonobject.getString("contract_id").trim();
                                String contract_name = jsonobject.getString("contract_name").trim();
                                String desc = jsonobject.getString("description").trim();
                                String year = jsonobject.getString("contract_year").trim();
                                String ward = jsonobject.getString("ward").trim();
                                String code = jsonobject.getString("ward_code").trim();
                                Contract_Model cm = new Contract_Model();
                                cm.scope_id = scope_id;
                                cm.contract_scope = cscope;
                                cm.contract_id = contract_id;
                                cm.contract_name = contract_name;
                                cm.description = desc;
                                cm.dyear = year;
                                cm.dcode = code;
                                cm.ward_num = ward;

                                ContentValues cval = new ContentValues();

                                cval.put("scope_id", cm.scope_id);
                                cval.put("contract_scope", cm.contract_scope);
                                cval.put("contract_id", cm.contract_id);
                                cval.put("contract_name", cm.contract_name);
                                cval.put("description", cm.description);
                                cval.put("dyear", cm.dyear);
                                cval.put("dcode", cm.dcode);
                                cval.put("ward_num", cm.ward_num);
                                values[i] = cval;

                            }
                            internalDatabase.emptyContract();
                            internalDatabase.fastInsertContract(values);
                        }

                        //units
                        JSONArray unitArray = json.getJSONArray("unit");
                        if (unitArray != null) {
                            ContentValues[] values = new ContentValues[unitArray.length()];
                            for (int i = 0; i < unitArray.length(); i++) {
                                JSONObject jsonobject = unitArray.getJSONObject(i);

                                // An "id" that is not an int throws and ends the whole sync with
                                // false.
                                int id = jsonobject.getInt("id");
                                String unit = jsonobject.getString("unit").trim();

                                UnitModel unitModel = new UnitModel();
                                unitModel.id = id;
                                unitModel.unit = unit;
                                ContentValues val = new ContentValues();
                                val.put("id", unitModel.id);
                                val.put("unit", unitModel.unit);
                                values[i] = val;
                            }
                            internalDatabase.emptyUnitTable();
                            internalDatabase.fastInsertUnits(values);
                        }
                        //scopes
                        JSONArray scopesArray = json.getJSONArray("scopes");
                        if (scopesArray != null) {
                            ContentValues[] values = new ContentValues[scopesArray.length()];
                            for (int i = 0; i < scopesArray.length(); i++) {
                                JSONObject jsonobject = scopesArray.getJSONObject(i);

                                // The server's "orderid", "pname" and "status" become scope_id,
                                // scope_name and status in tbl_scopes.
                                int scopeId = jsonobject.getInt("orderid");
                                String scopeName = jsonobject.getString("pname").trim();
                                String scopeStatus = jsonobject.getString("status").trim();

                                ContractScopeModel contractModel = new ContractScopeModel();
                                contractModel.scope_id = scopeId;
                                contractModel.scope_name = scopeName;
                                contractModel.status = scopeStatus;
                                ContentValues val = new ContentValues();
                                val.put("scope_id", contractModel.scope_id);
                                val.put("scope_name", contractModel.scope_name);
                                val.put("status", contractModel.status);

                                values[i] = val;
                            }
                            internalDatabase.emptyScopesTable();
                            String[] columns = {"scope_id", "scope_name", "status"};
                            internalDatabase.insertData(values, "tbl_scopes", columns);
                        }

                        //observation items
                        JSONArray obsItemArray = json.getJSONArray("observation_items");
                        if (obsItemArray != null) {
                            ContentValues[] values = new ContentValues[obsItemArray.length()];
                            for (int i = 0; i < obsItemArray.length(); i++) {
                                JSONObject jsonobject = obsItemArray.getJSONObject(i);

                                int observationId = jsonobject.getInt("observation_id");
                                String contractId = jsonobject.getString("contract_id").trim();
                                String observationItem = jsonobject.getString("observation_items").trim();

                                ObservationItemModel observationItemModel = new ObservationItemModel();
                                observationItemModel.observation_id = observationId;
                                observationItemModel.contract_id = contractId;
                                observationItemModel.observation_item = observationItem;

                                ContentValues val = new ContentValues();
                                val.put("observation_id", observationItemModel.observation_id);
                                val.put("contract_id", observationItemModel.contract_id);
                                val.put("observation_item", observationItemModel.observation_item);

                                values[i] = val;
                            }
                            internalDatabase.emptyObsItemTable();
                            String[] columns = {"observation_id", "contract_id", "observation_item"};
                            internalDatabase.insertData(values, "tbl_observation_items", columns);
                        }


                        return Boolean.TRUE;
                    } else if (success == 2) {
                        errorMessage = json.getString("message");
                    }

                } else {
                    //internet issue
                    errorMessage = "No response from the server";
                }
            } catch (JSONException e) {
                errorMessage = "Error:" + e;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // On success the dialog stays open and GetObservationList continues the sync. On
            // failure the dialog is dismissed and the error is shown both as an alert and as a
            // toast.
            if (response) {

                Toast.makeText(New_Home.this, "Districts fetched", Toast.LENGTH_SHORT).show();
                new GetObservationList().execute();
            } else {
                pDialog.dismiss();
                AlertMessage(context, "Sync Failed!", errorMessage);
                Toast.makeText(New_Home.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fetches the event list and marks the details as synced
     */
    @SuppressLint("StaticFieldLeak")
    class GetObservationList extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same shared pDialog, now with the final step's message; the dialog is dismissed in
            // this task's onPostExecute.
            pDialog.setMessage("Fetching Type and Events......");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            int success;
            try {
                // Building Parameters
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The request carries the single fixed parameter "sql" = "Request".
                parameters.add(new BasicNameValuePair("sql", "Request"));

                // Posting user data to script
                // full json response
                JSONObject json = jsonParser.makeHttpRequest(url_cons, "GET", parameters);
                // json success element
                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    success = json.getInt("success");
                    if (success == 1) {

                        JSONArray eventsArray = json.getJSONArray("events");

                        // replace the stored event list
                        internalDatabase.emptyEventList();
                        for (int i = 0; i < eventsArray.length(); i++) {
                            JSONObject jsonobject = eventsArray.getJSONObject(i);
                            String event = jsonobject.getString("events");
                            EventsSpinnerModel ESM = new EventsSpinnerModel();
                            ESM.event = event;
                            //for insertion purpose
                            internalDatabase.addEvents(ESM);
                        }


                        return Boolean.TRUE;

                    } else {
                        errorMessage = json.getString("message");
                    }

                } else {
                    //internet issue
                    errorMessage = "No response from the server";
                }
            } catch (JSONException e) {
                errorMessage = "Error: " + e;
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {

            // Only here is flag_synced set to 1, and that is the flag the New Form and Edit
            // buttons check. It is set only after both GetDetails and this task have succeeded.
            if (response) {
                pDialog.dismiss();
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("flag_synced");
                preferencesEditor.commit();
                preferencesEditor.putInt("flag_synced", 1);
                syncedFlag = 1;
                preferencesEditor.apply();

                Toast.makeText(getApplicationContext(), "Sync Complete....", Toast.LENGTH_SHORT)
                        .show();
            } else {
                pDialog.dismiss();
                Toast.makeText(New_Home.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Checks the saved account before an upload; the username is sent in the "email" parameter. On
     * success the report database is copied in again and UploadFile starts.
     */
    @SuppressLint("StaticFieldLeak")
    class GetRegistrationDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("email", username));
            parameters.add(new BasicNameValuePair("password", password));
            // Posting user data to script
            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", parameters);
            // The reply is handled in a runnable posted to the UI thread so dialogs can be shown.
            // doInBackground returns null and onPostExecute does nothing, so the chain continues
            // from this runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // full json response
                        if (json != null) {
                            Log.d("Single Record Details", json.toString());

                            int success = json.getInt("success");
                            if (success == 1) {
                                int latestVersion = json.getInt("app_version");
                                // An outdated app only brings up a warning; pressing OK still
                                // starts the upload. Both paths call importDBFromSdCard again
                                // without checking its result.
                                if (appVersion < latestVersion) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                                    builder.setTitle("Alert!!!");
                                    builder.setCancelable(false);
                                    builder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            importDBFromSdCard();
                                            new UploadFile().execute();
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.show();
                                } else {
                                    importDBFromSdCard();
                                    new UploadFile().execute();
                                }
                            } else {
                                // 2 means an inactive account, 3 wrong credentials, and anything
                                // else an unregistered device; none of these start the upload.
                                if (success == 2) {
                                    Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG)
                                            .show();
                                } else if (success == 3) {
                                    incorrect();
                                } else {
                                    unregistered();
                                }

                            }
                        } else {
                            errorMessage = "No response from the server";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

        }
    }

    /**
     * Verifies the credentials typed in the account dialog. On success they are saved with
     * "groups" and "w_code", and flag_synced is cleared if the user changed. On failure all stored
     * account keys are removed. It also records the server's app version for the warning in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class GetUserDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("email", username));
            parameters.add(new BasicNameValuePair("password", password));
            // Posting user data to script
            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", parameters);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // full json response
                        if (json != null) {
                            Log.d("Single Record Details", json.toString());

                            int success = json.getInt("success");
                            // Read before success is tested, so a reply missing "app_version"
                            // throws into the catch, which only dismisses the dialog and saves
                            // nothing.
                            latestAppVersion = json.getInt("app_version");

                            // "groups" and "ward" are optional; when absent, the values left in
                            // the fields (at first "" and "00") are what gets saved.
                            if(json.has("groups")){
                                groups = json.getString("groups");
                            }

                            if(json.has("ward")){
                                wardCode = json.getString("ward");
                            }

                            if (success == 1) {

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferencesEditor = preferences.edit();
                                preferencesEditor.putString("username", username);
                                preferencesEditor.putString("password", password);

                                // a different user logged in, so the synced details are no longer valid
                                if(!previousUsername.equals("")){
                                    if(!previousUsername.equals(username)){
                                        preferencesEditor.putInt("flag_synced", 0);
                                        syncedFlag = 0;
                                    }
                                }

                                preferencesEditor.putString("groups", groups);
                                preferencesEditor.putString("w_code", wardCode);

                                preferencesEditor.apply();


                                pDialog.dismiss();
                                Toast.makeText(
                                        getApplicationContext(),
                                        "User Details set successfully",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // Every failure branch removes username, password, groups and
                                // w_code with a synchronous commit before telling the user.
                                if (success == 2) {
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    preferencesEditor = preferences.edit();
                                    preferencesEditor.remove("username");
                                    preferencesEditor.remove("password");
                                    preferencesEditor.remove("groups");
                                    preferencesEditor.remove("w_code");
                                    preferencesEditor.commit();
                                    pDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG)
                                            .show();
                                } else if (success == 3) {

                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    preferencesEditor = preferences.edit();
                                    preferencesEditor.remove("username");
                                    preferencesEditor.remove("password");
                                    preferencesEditor.remove("groups");
                                    preferencesEditor.remove("w_code");
                                    preferencesEditor.commit();
                                    pDialog.dismiss();
                                    incorrect();
                                } else {

                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    preferencesEditor = preferences.edit();
                                    preferencesEditor.remove("username");
                                    preferencesEditor.remove("password");
                                    preferencesEditor.remove("groups");
                                    preferencesEditor.remove("w_code");
                                    preferencesEditor.commit();
                                    pDialog.dismiss();
                                    unregistered();
                                }

                            }
                        } else {
                            // A null reply leaves the stored account cleared, since the dialog
                            // removed it before this check.
                            errorMessage = "No response from the server";
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        /**
         * Warns when the server reported a newer version; latestAppVersion stays 0 until a reply
         * has set it.
         */
        @Override
        protected void onPostExecute(String file_url) {
            if(appVersion < latestAppVersion){
                AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                builder.setTitle("Alert!!!");
                builder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Runs the update flow through the `activity` field: it checks for a connection, reads a
     * remote version number and, when that differs from installedVersion, starts UpdateApp on the
     * APK location.
     */
    class CheckUpdateConnectivity extends AsyncTask<String, String, Boolean> {
        New_Home activity;

        private void connectivityMessage() {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setTitle("Error!!!");
            builder1.setMessage("No Internet Connection!!");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder1.show();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The update dialog is stored on the activity as pDialog_update, apart from the
            // pDialog used by the sync chains.
            activity.pDialog_update = new ProgressDialog(activity);
            activity.pDialog_update.setMessage("Updating Application.....");
            activity.pDialog_update.setIndeterminate(false);
            activity.pDialog_update.setCancelable(false);
            activity.pDialog_update.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Same WIFI-then-MOBILE probe as CheckConnectivity, with isOnline taken from the
            // activity.
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networks[] = cm.getAllNetworkInfo();

            for (int i = 0; i < networks.length; i++) {
                if (networks[i].getTypeName().equalsIgnoreCase("WIFI"))
                    if (networks[i] != null && networks[i].isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        if (activity.isOnline()) {
                            return true;
                        }
                    }
                if (networks[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networks[i] != null && networks[i].isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        if (activity.isOnline()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            if (result) {
                activity.syncMode = 1;
                if (activity.syncMode == 1) {

                    URL url = null;
                    try {
                        url = new URL("http://app-updates.example/csm/app_update/version.txt");
                        activity.versionBuilder = new StringBuilder();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));

                        // Each line is appended and the whole text so far is parsed. For example,
                        // a single line "7" gives remoteVersion 7, which differs from
                        // installedVersion 6, so the download starts; two lines "1" and "2" parse
                        // as 1 and then 12.
                        while ((activity.versionLine = bufferedReader.readLine()) != null) {
                            activity.versionBuilder.append(activity.versionLine);
                            activity.versionText = activity.versionBuilder.toString();

                            activity.remoteVersion = Integer.parseInt(activity.versionText);

                        }
                        bufferedReader.close();
                    } catch (IOException e) {
                    }

                    // The comparison uses !=, so a remote number lower than the installed one also
                    // starts the download.
                    if (activity.remoteVersion != activity.installedVersion) {
                        activity.appUpdater = new UpdateApp();
                        activity.appUpdater.setContext(activity.getApplicationContext());
                        activity.appUpdater.execute("http://app-updates.example/csm/app_update/kmc_csm.apk");

                    } else {
                        Toast.makeText(activity, "No Update Available", Toast.LENGTH_LONG).show();
                    }


                }


            } else {
                activity.pDialog_update.dismiss();
                connectivityMessage();


            }
        }
    }

    /**
     * Uploads <appStorageDir><selectedBackupName>.zip over FTP into /file_zip. The listener's
     * completed() callback sets uploadCompleted, and onPostExecute reads it to decide between
     * CallApi and the failure alert.
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // Reset so a completed earlier upload is not mistaken for this one.
            uploadCompleted = 0;
            pDialog_Ftp = new ProgressDialog(context);
            pDialog_Ftp.setMessage("Uploading");
            pDialog_Ftp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog_Ftp.setCancelable(false);
            pDialog_Ftp.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            //Upload zip file.
            FTPClient client = null;
            try {
                // FTPUtility.connect returns null on any connect or login failure. The
                // changeDirectory call then throws, the retry in the inner catch throws again, the
                // outer catch logs it, and uploadCompleted stays 0, so the failure alert is shown.
                client = FTPUtility.connect("sync-server.example", "<FTP_USERNAME>", "<FTP_PASSWORD>");
                try {
                    // Entering the folder fails when it does not exist yet; the catch creates it
                    // and then enters it.
                    client.changeDirectory("/file_zip");
                }catch(Exception e){
                    // the directory does not exist yet
                    client.createDirectory("/file_zip");
                    client.changeDirectory("/file_zip");
                }
                if (client != null) {

                    try {

                        File file = new File(appStorageDir + selectedBackupName + ".zip");
                        // The total size is read before sending and is the denominator for the
                        // progress percentage.
                        long fileSize = file.length();

                        Log.d("FTPSync","File Size: " + fileSize);
                        // ftp4j's upload blocks until the transfer ends and calls the listener on
                        // this background thread, so uploadCompleted is already set when
                        // doInBackground returns.
                        client.upload(file, new FTPDataTransferListener() {

                            int transferredSize = 0;

                            @Override
                            public void aborted() {
                                // Transfer aborted
                                Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");
                            }

                            @Override
                            public void completed() {
                                // Transfer completed
                                Log.d("FTP", "TRANSFER-STATUS: File transfer completed...");
                                uploadCompleted = 1;
                            }

                            @Override
                            public void failed() {
                                // Transfer failed
                                Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");
                            }

                            @Override
                            public void started() {
                                // Transfer started
                                Log.d("FTP", "TRANSFER-STATUS: File transfer started...");
                            }

                            @Override
                            public void transferred(int length) {
                                transferredSize += length;
                                // Percentage of bytes sent so far, computed in float. For example,
                                // 512 of 2048 bytes gives 25, and 2048 of 2048 gives 100.
                                publishProgress((int) ((transferredSize * 100.0f) / fileSize));
                                // Yet other length bytes has been transferred since the last time this
                                // method was called
                                Log.d("FTP", "Progress: " + transferredSize);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (client != null) {
                        // disconnect(true) sends QUIT to the server instead of dropping the
                        // socket; its failure is only logged.
                        client.disconnect(true);
                    }
                }catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // The return value carries nothing; the outcome travels through uploadCompleted.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            pDialog_Ftp.dismiss();
            // Only a completed transfer leads on to CallApi, which tells the server which zip was
            // uploaded.
            if(uploadCompleted ==1){
                pDialog_Ftp.dismiss();
                new CallApi().execute();
            } else {
                pDialog_Ftp.dismiss();
                imageUploadFail();
            }


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Values of 100 or more are not applied; the dialog closes in onPostExecute right
            // after the last chunk.
            int progressPercent = progress[0];
            if(progressPercent<100)
                pDialog_Ftp.setProgress(progress[0]);
        }
    }

    /**
     * Opens an FTP session in binary mode so the zip bytes are not altered in transit. Any
     * exception during connect or login is logged and null is returned instead of a client, which
     * callers must allow for.
     */
    private static class FTPUtility {

        public static FTPClient connect(String host, String user, String pass) {
            final FTPClient client = new FTPClient();

            Log.d("FTP", "Connecting to " + host);

            try {
                // The transfer type is set before connecting; with binary mode, line endings
                // inside the zip are never rewritten.
                client.setType(FTPClient.TYPE_BINARY);
                client.connect(host);

                client.login(user, pass);

                return client;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
