/*
 * Runs the home screen of a field-reporting app. It keeps the user's credentials in shared
 * preferences, pulls reference tables from a web service into the internal database, lists the
 * report folders saved on external storage for editing or upload, and sends a zipped report over
 * FTP before registering it with the service. The work is chained through AsyncTasks that share
 * the activity's fields. A connectivity check reads connectionAction and starts either the upload
 * path (GetRegistrationDetail, then UploadFile, then CallApi) or the download path (GetDetails,
 * then GetObservationList). The progress dialog pDialog is created by the connectivity checks and
 * is reused and dismissed by the tasks they start, so those tasks must run in that order.
 * reportName is set when a row is picked in a report dialog, and it picks the folder that every
 * file step works on.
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import np.com.softwel.kmc_csm.models.DistrictAbbrModel;
import np.com.softwel.kmc_csm.models.EventsSpinnerModel;
import np.com.softwel.kmc_csm.models.ObservationItemModel;
import np.com.softwel.kmc_csm.models.ReportListviewModel;
import np.com.softwel.kmc_csm.models.UnitModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonActivity. Most fields below are shared state handed between inner tasks and
 * dialogs, so a task's result often lands in a field rather than in its return value.
 */
public class Old_Home extends CommonActivity{
    // CheckConnectivity verifies Internet connectivity and then starts
    // "GetRegistrationDetail" or "GetDetails" depending on connectionAction
    //////////////////////////////////////////////////
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

//        method to display alert message
        private void connectivityMessage() {
            // Shown on the main thread from onPostExecute when no probe succeeded. The OK button
            // only closes the dialog, so the user has to start the action again.
            AlertDialog.Builder alert=new AlertDialog.Builder(Old_Home.this);
            alert.setTitle("Error!!!");
            alert.setMessage("No Internet Connection!!");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
//            check for Internet connectivity
            ConnectivityManager cm= (
                ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE
                    );

            // Every network the system reports is visited in array order. The first connected WIFI
            // or MOBILE entry that passes a probe ends the task with true. An empty array, or no
            // passing network, falls through to the final false.
            NetworkInfo[] netArray=cm.getAllNetworkInfo();

            for(NetworkInfo net:netArray)
            {

                // The WIFI branch and the MOBILE branch below are identical. On a device with
                // both, whichever the array lists first is tried first.
                if(net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected())
                    {
                        try {
                            // Probes a fixed public page. The 10000 ms connect timeout bounds how
                            // long each attempt can block the background thread before it falls
                            // back to isOnline.
                            URL url = new URL("http://www.google.com.np");

                            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

                            urlc.setConnectTimeout(10000);

                            urlc.connect();

                            // Only HTTP 200 returns true here. Any other status, or an exception
                            // while connecting, falls through to the isOnline check below.
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                            {
                              return true;
                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();

                        } catch (IOException e) {

                            e.printStackTrace();
                        }


                        // Second chance when the probe did not return 200. If isOnline is also
                        // false, the loop moves on to the next network entry.
                        if(isOnline()) {return true;}

                    }

                // Same probe and isOnline fallback for a connected mobile-data network.
                if(net.getTypeName().equalsIgnoreCase("MOBILE"))

                    if (net != null && net.isConnected())
                    {
                        try {
                            URL url = new URL("http://www.google.com.np");

                            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

                            urlc.setConnectTimeout(10000);

                            urlc.connect();

                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                            {
                                return true;
                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();

                        } catch (IOException e) {

                            e.printStackTrace();
                        }


                        if(isOnline()) {return true;}

                    }



            }

            // Reached when no connected WIFI or MOBILE network passed either check, and also when
            // the network array is empty.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

//            show ProgressDialog with some message
            pDialog = new ProgressDialog(Old_Home.this);

            // pDialog is created here and stays in the field after it is dismissed. GetDetails and
            // GetObservationList reuse this same instance, so they depend on this task having run
            // first.
            pDialog.setMessage("Checking Internet Connection.....");

            pDialog.setIndeterminate(false);

            // Not cancelable, so a back press cannot close it while the probe runs. onPostExecute
            // dismisses it on both outcomes before starting any follow-up task.
            pDialog.setCancelable(false);

            pDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

//            if there is no Internet connection i.e. result false
            if (!result) {

                pDialog.dismiss();

                connectivityMessage();


            } else {
                pDialog.dismiss();

                // connectionAction must be set by the caller before execute. 1 comes from the Sync
                // dialog in tabForSync after a valid zip, and 2 from the Sync from button. Any
                // other value just closes the dialog.
                if(connectionAction==1)
                {


                    prefs = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());

                    // Credentials are re-read from preferences, so the upload authenticates with
                    // the last account that passed GetUserDetail, not a name typed into a settings
                    // dialog whose check failed.
                    username = prefs.getString("username", "");

                    password = prefs.getString("password", "");

                    // Upload path: GetRegistrationDetail checks the account, then imports the
                    // report database and starts UploadFile.
                    new GetRegistrationDetail()
                            .execute();
                }

                if(connectionAction==2){

                    // Download path: GetDetails gives the pDialog that was just dismissed a new
                    // message and shows it again.
                    new GetDetails()
                            .execute();
                }

            }

        }
    }

    //////////////////////////////////////////////////

    // CheckUserConnectivity verifies Internet connectivity and then checks the user details
    @SuppressLint("StaticFieldLeak")
    class CheckUserConnectivity extends AsyncTask<String, String, Boolean> {

//        method to display alert message
        private void connectivityMessage() {
            AlertDialog.Builder alert=new AlertDialog.Builder(Old_Home.this);
            alert.setTitle("Error!!!");
            alert.setMessage("No Internet Connection!!");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
//            check for Internet connectivity
            ConnectivityManager cm= (
                ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE
                    );

            // Same WIFI/MOBILE probe with the isOnline fallback as CheckConnectivity, returning
            // Boolean.TRUE on the first passing network.
            NetworkInfo[] netArray=cm.getAllNetworkInfo();

            for(NetworkInfo net:netArray)
            {

                if(net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected())
                    {
                        try {
                            URL url = new URL("http://www.google.com.np");

                            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

                            urlc.setConnectTimeout(10000);

                            urlc.connect();

                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                            {
                                return Boolean.TRUE;
                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();

                        } catch (IOException e) {

                            e.printStackTrace();
                        }


                        if(isOnline()) {return Boolean.TRUE;}

                    }

                if(net.getTypeName().equalsIgnoreCase("MOBILE"))

                    if (net != null && net.isConnected())
                    {
                        try {
                            URL url = new URL("http://www.google.com.np");

                            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

                            urlc.setConnectTimeout(10000);

                            urlc.connect();

                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                            {
                                return Boolean.TRUE;
                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();

                        } catch (IOException e) {

                            e.printStackTrace();
                        }


                        if(isOnline()) {return Boolean.TRUE;}

                    }

            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

//            show ProgressDialog with some message
            pDialog = new ProgressDialog(Old_Home.this);

            // Unlike CheckConnectivity, this dialog is not dismissed when the probe succeeds.
            // GetUserDetail closes it once the server has answered.
            pDialog.setMessage("Checking User.....");

            pDialog.setIndeterminate(false);

            pDialog.setCancelable(false);

            pDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // On success pDialog is deliberately left open. Every branch of GetUserDetail's
            // main-thread Runnable, including its JSON error catch, dismisses it.
            if (result) {

                connectionAction=1;

                if(connectionAction==1)
                {
                    new GetUserDetail()
                            .execute();
                }

            } else {

                // On failure the dialog is closed here, because no follow-up task will run to
                // close it.
                pDialog.dismiss();

                connectivityMessage();

            }

        }
    }

    //////////////////////////////////////////////////

    // CheckUpdateConnectivity verifies Internet connectivity and then checks for an application update
    class CheckUpdateConnectivity extends AsyncTask<String, String, Boolean> {

        /**
         * Activity whose fields this task reads and writes. It must be assigned before execute,
         * because every step, including getSystemService and isOnline, goes through it.
         */
        Old_Home activity;

//        method to display alert message
        private void connectivityMessage() {
            AlertDialog.Builder alert=new AlertDialog.Builder(activity);
            alert.setTitle("Error!!!");
            alert.setMessage("No Internet Connection!!");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
//            check for Internet connectivity
            ConnectivityManager cm= (
                ConnectivityManager)
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE
                    );

            // Same WIFI/MOBILE probe as the other connectivity tasks, except that isOnline and the
            // system service are reached through the activity field.
            NetworkInfo[] netArray=cm.getAllNetworkInfo();

            for(NetworkInfo net:netArray)
            {

                if(net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected())
                    {
                        try {
                            URL url = new URL("http://www.google.com.np");

                            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

                            urlc.setConnectTimeout(10000);

                            urlc.connect();

                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                            {
                                return true;
                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();

                        } catch (IOException e) {

                            e.printStackTrace();
                        }


                        if(activity.isOnline()) {return true;}

                    }

                if(net.getTypeName().equalsIgnoreCase("MOBILE"))

                    if (net != null && net.isConnected())
                    {
                        try {
                            URL url = new URL("http://www.google.com.np");

                            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

                            urlc.setConnectTimeout(10000);

                            urlc.connect();

                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                            {
                                return true;
                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();

                        } catch (IOException e) {

                            e.printStackTrace();
                        }


                        if(activity.isOnline()) {return true;}

                    }

            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

//            show ProgressDialog with some message
            activity.pDialog_update = new ProgressDialog(activity);

            // Uses the separate pDialog_update field, so it does not replace pDialog, which the
            // sync tasks share.
            activity.pDialog_update.setMessage("Updating Application.....");

            activity.pDialog_update.setIndeterminate(false);

            activity.pDialog_update.setCancelable(false);

            activity.pDialog_update.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            if (result) {

                activity.connectionAction=1;

                if(activity.connectionAction==1)
                {

                    try {

                        // This read runs in onPostExecute, on the main thread. It can do network
                        // I/O there because onCreate installs a StrictMode thread policy that
                        // permits everything.
                        URL url = new URL("http://updates.example/app_update/version.txt");

                        activity.versionBuilder = new StringBuilder();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

                        // Each line is appended and the text so far is parsed as an int; a
                        // one-line file holding 7 sets remoteVersion to 7. An IOException is
                        // swallowed, which leaves remoteVersion at its previous value (0 on first
                        // use).
                        while ((activity.versionLine = reader.readLine()) != null) {

                            activity.versionBuilder.append(activity.versionLine);

                            activity.versionText = activity.versionBuilder.toString();

                            activity.remoteVersion = Integer.parseInt(activity.versionText);
                        }

                        reader.close();

                    } catch (IOException e) {
                    }

                    // Any difference from currentAppVersion (6), higher or lower, starts a
                    // download. For example, remote 7 starts UpdateApp, while remote 6 only shows
                    // the No Update Available toast.
                    if(activity.remoteVersion!=activity.currentAppVersion) {

                        activity.updateTask=new UpdateApp();

                        // UpdateApp gets the application context before execute and is then given
                        // the package address to fetch.
                        activity.updateTask.setContext(activity.getApplicationContext());

                        activity.updateTask.execute("http://updates.example/app_update/app.apk");
                    }

                    else
                    {
                        Toast.makeText(activity, "No Update Available", Toast.LENGTH_LONG).show();
                    }

                }

            } else {

                activity.pDialog_update.dismiss();

                connectivityMessage();

            }

        }
    }

    //////////////////////////////////////////////////

    @SuppressLint("StaticFieldLeak")
    class GetUserDetail extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // The typed username is sent as the email parameter together with the password. Both
            // are the fields the settings dialog filled in just before CheckUserConnectivity ran.
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.add(new BasicNameValuePair("email", username));

            parameters.add(new BasicNameValuePair("password", password));



            // Getting JSON Object

            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", parameters);

            // The HTTP call above runs on the background thread. JSON handling, preference writes
            // and dialogs run on the main thread through this Runnable, and doInBackground returns
            // without waiting for it.
            runOnUiThread(
                new Runnable()
                {
                    public void run() {

                try {

//                                    if json is not NULL get data from JSONObject
                    if (json!=null)
                    {

                        Log.d("Single Record Details", json.toString());

                        // Success codes: 1 means the credentials were accepted, 2 an inactive
                        // account, 3 a wrong username or password, and anything else an
                        // unregistered device. Every branch dismisses the pDialog that
                        // CheckUserConnectivity left open.
                        int success=json.getInt("success");

                        // Read before the success check, so a response without app_version throws
                        // JSONException. That jumps to the catch, which only dismisses the dialog
                        // and stores nothing.
                        serverAppVersion=json.getInt("app_version");

                        // check for user groups

                        if(json.has("groups")){

                            // groups is optional. When it is absent, userGroups keeps its previous
                            // value (empty at first), and that value is what gets written to
                            // preferences on success.
                            userGroups=json.getString("groups");

                        }

//                                        if activation was successful
                        if (success==1){

                            prefs = PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext());
                            prefsEditor = prefs.edit();

                            // Credentials are written back only on success. The settings dialog
                            // removed them before this check, so any other outcome leaves the
                            // account unset.
                            prefsEditor.putString("username", username);
                            prefsEditor.putString("password", password);

                            // a different user needs a new sync from the server
                            if(!previousUsername.equals("") && !previousUsername.equals(username)){

                                // previousUsername is captured when the settings dialog opens. If
                                // it is non-empty and differs from the new name, the stored and
                                // in-memory sync flags drop to 0, and New Form, New Event and Edit
                                // are blocked until Sync from runs again.
                                prefsEditor.putInt("flag_synced", 0);

                                syncFlag=0;

                            }

                            prefsEditor.putString("groups", userGroups);

                            // apply writes to disk asynchronously. The failure branches below use
                            // commit, which writes synchronously.
                            prefsEditor.apply();

                            pDialog.dismiss();

                            Toast.makeText(getApplicationContext(), "User Details set successfully", Toast.LENGTH_LONG).show();

                        }

                        else if(success==2){

                            prefs = PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext());
                            prefsEditor = prefs.edit();

                            // Inactive account: the stored username, password and groups are
                            // cleared, so every button that checks for a username shows Account
                            // Not Set.
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            // remove user groups

                            prefsEditor.remove("groups");

                            prefsEditor.commit();


                            Old_Home.this.pDialog.dismiss();

                            Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();

                        }

                        else if(success==3){

                            prefs = PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext());
                            prefsEditor = prefs.edit();

                            // Wrong credentials: the same three keys are cleared, then the
                            // incorrect() dialog is shown.
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            // remove user groups

                            prefsEditor.remove("groups");

                            prefsEditor.commit();


                            pDialog.dismiss();

                            incorrect();

                        }

                        else{

                            prefs = PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext());
                            prefsEditor = prefs.edit();

                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            // remove user groups

                            prefsEditor.remove("groups");

                            prefsEditor.commit();


                            Old_Home.this.pDialog.dismiss();

                            unregistered();
                        }
                    }



                    else
                    {

                        // A null result from makeHttpRequest is reported as no response from the
                        // server.
                        errorMessage="No response from the server";

                        pDialog.dismiss();

                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                    }

                }

                 catch (JSONException e) {

                     pDialog.dismiss();

                     e.printStackTrace();

                 }
                    }
                });

            // Returns at once with null. onPostExecute runs after this on the main thread.
            return null;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        protected void onPostExecute(String result)
        {
            // serverAppVersion is filled in by the Runnable, which was queued on the main thread
            // before this callback. It is compared with appVersion (2, set in onCreate): a server
            // value of 3 shows the update alert, and 2 does not.
            if(appVersion<serverAppVersion) {

                AlertDialog.Builder alert=new AlertDialog.Builder(Old_Home.this);

                alert.setTitle("Alert!!!");

                alert.setMessage("Your app version is less than the latest version of the app. Please update the app.");

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }

        }
    }

    //////////////////////////////////////////////////

    @SuppressLint("StaticFieldLeak")
    class GetRegistrationDetail extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // Same credential request as GetUserDetail, but here it gates the upload. The
            // credentials are the ones CheckConnectivity just re-read from preferences.
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.add(new BasicNameValuePair("email", username));

            parameters.add(new BasicNameValuePair("password", password));



            // Getting JSON Object

            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", parameters);

            runOnUiThread(
                new Runnable()
                {
                    public void run() {

                try {

//                                    if json is not NULL get data from JSONObject
                    if (json!=null)
                    {

                        Log.d("Single Record Details", json.toString());

                        // Unlike GetUserDetail, this task changes no preferences. Only success 1
                        // moves on to the upload.
                        int success=json.getInt("success");

//                                        if activation was successful
                        if (success==1){

                            // app_version is read only when success is 1, so a rejected account
                            // never reaches the version check.
                            int responseAppVersion=json.getInt("app_version");

                            if(appVersion < responseAppVersion){

                                AlertDialog.Builder alert=new AlertDialog.Builder(Old_Home.this);

                                alert.setTitle("Alert!!!");

                                // Not cancelable, so OK is the only way out, and OK still imports
                                // and uploads. An outdated app is warned but not blocked.
                                alert.setCancelable(false);

                                alert.setMessage("Your app version is less than the latest version of the app. Please update the app.");

                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The zip that UploadFile sends was already built and
                                        // checked in tabForSync before CheckConnectivity started
                                        // this task.
                                        importDBFromSdCard();

                                        new UploadFile()
                                                .execute();

                                        dialog.dismiss();
                                    }
                                });
                                alert.show();

                            }

                            else
                            {
                                importDBFromSdCard();

                                new UploadFile()
                                        .execute();
                            }

                        }

                        else if(success==2){

                            Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();

                        }

                        else if(success==3){

                            incorrect();

                        }

                        else{

                            unregistered();
                        }
                    }



                    else
                    {

                        errorMessage="No response from the server";

                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                    }

                }

                catch (JSONException e) {

                    e.printStackTrace();

                }
                    }
                });

            return null;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        /**
         * Nothing happens here; all follow-up runs inside the Runnable posted from doInBackground.
         */
        protected void onPostExecute(String result)
        {

        }
    }

    //////////////////////////////////////////////////

    @SuppressLint("StaticFieldLeak")
    class GetDetails extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

                try {

                    prefs = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());

                    prefs.getString("username","");

                    List<NameValuePair> Params=new ArrayList<>();

                    // Uses the username and password fields, which onCreate loaded from
                    // preferences and the settings flow may have replaced.
                    Params.add(new BasicNameValuePair("username",username));

                    Params.add(new BasicNameValuePair("password", password));

                    // One request returns every reference list. The blocks below replace the local
                    // tables one at a time from this single object.
                    JSONObject json = jsonParser.makeHttpRequest(url_get_details, "GET", Params);

                    if (json != null) {

                    //Check your log cat for JSON return response
                    Log.d("Single Record Details", json.toString());

                    ContentValues[] districts;
                    ContentValues[] contractNums;
                    ContentValues[] scopesNums;
                    ContentValues[] unitsNums;
                    ContentValues[] observationItems;




                    // success 1 stores the data and returns true. For 2, the server's message goes
                    // into errorMessage. Every path other than success 1 returns false, which
                    // sends onPostExecute to the Sync Failed alert.
                    int success = json.getInt("success");


//                    if data was successfully fetched
                    if (success == 1) {

                        // district is the only optional array, so the district table is left
                        // untouched when it is missing. The later arrays are read with
                        // getJSONArray, which throws JSONException when a key is absent; that
                        // jumps to the catch after the earlier tables were already replaced.
                        if (json.has("district")) {

                            JSONArray districtArray=json.getJSONArray("district");



                            if(districtArray!=null){

                                // Rows are collected into an array the size of the JSON array, so
                                // the whole set goes to one fast-insert call after the table is
                                // emptied.
                                districts=new ContentValues[districtArray.length()];


                                for(int i=0;i<districtArray.length();i++){

                                    JSONObject districtObject=districtArray.getJSONObject(i);

                                    String name=districtObject.getString("district_name").trim();

                                    String abbr=districtObject.getString("dcode").trim();

                                    DistrictAbbrModel districtAbbrModel=new DistrictAbbrModel();

                                    districtAbbrModel.district_name=name;
                                    districtAbbrModel.district_abbr=abbr;


                                    ContentValues values=new ContentValues();

                                    values.put("district_name", districtAbbrModel.district_name);

                                    values.put("district_abbr", districtAbbrModel.district_abbr);

                                    districts[i]=values;

                                }

                                // Truncate the district table first
                                internalDb.emptyAbbrDistrict();

//                    insert all data to the district table
                                internalDb.fastInsertAbbrDistrict(districts);

                            }

                        }

                        // Insert default wards from 1 to 32
                        String[] WardNums=new String[32];

                        // Populate the ward numbers in the WardNums array
                        for(int i=0;i<32;i++)

                            WardNums[i]=String.valueOf(i+1);


                        // Builds 32 rows holding the strings "1" through "32", independent of the
                        // server response. The ward table is emptied and refilled on every
                        // successful sync.
                        ContentValues[] information=new ContentValues[WardNums.length];


                        for(int j=0;j<WardNums.length;j++) {

                            ContentValues values = new ContentValues();

                            values.put("wards", WardNums[j]);

                            information[j]=values;

                        }

                        internalDb.emptyAbbrWards();

                        // insertData takes the rows, the table name and the column list. The same
                        // helper is used below for scopes and observation items.
                        internalDb.insertData(information,"tbl_wards",new String[]{"wards"});

                        // get contract details from JSON

                        JSONArray contractArray=json.getJSONArray("contract");




                        if(contractArray!=null){

                            // Every contract field is read as a trimmed string. A missing key in
                            // any object throws JSONException and ends the sync in the catch.
                            contractNums=new ContentValues[contractArray.length()];


                            for(int i=0;i<contractArray.length();i++){

                                JSONObject contractObject=contractArray.getJSONObject(i);

                                String scopeID=contractObject.getString("scope_id").trim();

                                String contractScope=contractObject.getString("contract_scope").trim();

                                String contractID=contractObject.getString("contract_id").trim();

                                String contractName=contractObject.getString("contract_name").trim();

                                String description=contractObject.getString("description").trim();

                                String year=contractObject.getString("contract_year").trim();

                                String ward=contractObject.getString("ward").trim();

                                Contract_Model contractModel=new Contract_Model();

                                contractModel.scope_id=scopeID;
                                contractModel.contract_scope=contractScope;
                                contractModel.contract_id=contractID;
                                contractModel.contract_name=contractName;
                                contractModel.description=description;
                                contractModel.dyear=year;
                                contractModel.dcode=ward;
                                contractModel.ward_num=ward;

                                ContentValues values=new ContentValues();

                                values.put("scope_id", contractModel.scope_id);

                                values.put("contract_scope", contractModel.contract_scope);

                                values.put("contract_id", contractModel.contract_id);

                                values.put("contract_name", contractModel.contract_name);

                                values.put("description", contractModel.description);

                                values.put("dyear", contractModel.dyear);

                                values.put("dcode", contractModel.dcode);

                                values.put("ward_num", contractModel.ward_num);


                                contractNums[i]=values;

                            }

                            // The contract table is emptied only after every row has parsed, so an
                            // error inside the loop above leaves the old contracts in place.
                            internalDb.emptyContract();

//                    insert all data to the tbl_contract table
                            internalDb.fastInsertContract(contractNums);

                        }

                        JSONArray unitArray=json.getJSONArray("unit");


                        if(unitArray!=null){

                            unitsNums=new ContentValues[unitArray.length()];


                            for(int i=0;i<unitArray.length();i++){

                                JSONObject unitObject=unitArray.getJSONObject(i);

                                // The unit id is read with getInt, so a non-numeric id ends the
                                // sync with a JSON error before the unit table is touched.
                                int ID=unitObject.getInt("id");

                                String unit=unitObject.getString("unit").trim();



                                UnitModel unitModel=new UnitModel();

                                unitModel.id=ID;
                                unitModel.unit=unit;


                                ContentValues values=new ContentValues();

                                values.put("id", unitModel.id);

                                values.put("unit", unitModel.unit);


                                unitsNums[i]=values;

                            }

                            internalDb.emptyUnitTable();

//                    insert all data to the unit table
                            internalDb.fastInsertUnits(unitsNums);

                        }

                        JSONArray scopesArray=json.getJSONArray("scopes");


                        if(scopesArray!=null){

                            scopesNums=new ContentValues[scopesArray.length()];


                            for(int i=0;i<scopesArray.length();i++){

                                JSONObject scopesObject=scopesArray.getJSONObject(i);

                                // scope_id is numeric here, while the contract rows above store
                                // scope_id as text.
                                int id=scopesObject.getInt("scope_id");

                                String scopeName=scopesObject.getString("scope_name").trim();

                                String status=scopesObject.getString("status").trim();



                                ContractScopeModel scopesModel=new ContractScopeModel();

                                scopesModel.scope_id=id;
                                scopesModel.scope_name=scopeName;
                                scopesModel.status=status;


                                ContentValues values=new ContentValues();

                                values.put("scope_id", scopesModel.scope_id);

                                values.put("scope_name", scopesModel.scope_name);

                                values.put("status", scopesModel.status);


                                scopesNums[i]=values;

                            }


                            // Truncate existing data table

                            internalDb.emptyScopesTable();

//                    insert all data to the tbl_scopes table
                            internalDb.insertData(scopesNums,"tbl_scopes",
                                    new String[]{"scope_id","scope_name","status"});

                        }

                        JSONArray observationArray=json.getJSONArray("observation_items");


                        // Same pattern as the other blocks: parse every observation item first,
                        // then empty the table and insert the set.
                        if(observationArray!=null){

                            observationItems=new ContentValues[observationArray.length()];


                            for(int i=0;i<observationArray.length();i++){

                                JSONObject observationObject=observationArray.getJSONObject(i);

                                int id=observationObject.getInt("observation_id");

                                String constractId=observationObject.getString("contract_id").trim();

                                String observationItem=observationObject.getString("observation_items").trim();



                                ObservationItemModel OIModel=new ObservationItemModel();

                                OIModel.observation_id=id;
                                OIModel.contract_id=constractId;
                                OIModel.observation_item=observationItem;


                                ContentValues values=new ContentValues();

                                values.put("observation_id", OIModel.observation_id);

                                values.put("contract_id", OIModel.contract_id);

                                values.put("observation_item", OIModel.observation_item);


                                observationItems[i]=values;

                            }


                            // Truncate existing data table

                            internalDb.emptyObsItemTable();

//                    insert all data to the tbl_observation_items table
                            internalDb.insertData(observationItems,"tbl_observation_items",
                                    new String[]{"observation_id","contract_id","observation_item"});

                        }

                        // Reached only when every required array parsed and was written.
                        return true;


                    }

                    else if (success==2)
                    {
                        // The server's explanation becomes errorMessage for the Sync Failed alert.
                        errorMessage=json.getString("message");
                    }

                    }

                    else
                    {
                        errorMessage="No response from the server";
                    }

                } catch (JSONException e) {

                     // The exception text becomes the message shown by both the alert and the
                     // toast in onPostExecute.
                     errorMessage="Error:"+e;

                }



            return false;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // pDialog is the instance that CheckConnectivity created and dismissed. Setting a new
            // message and calling show brings it back, so this task assumes that instance already
            // exists.
            pDialog.setMessage("Fetching Districts...");

            pDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {


            if (result) {

                // get the related observation items

                Toast.makeText(Old_Home.this, "Districts fetched", Toast.LENGTH_SHORT).show();

                // The dialog stays visible. GetObservationList changes its text and dismisses it
                // when it finishes.
                new GetObservationList().execute();


            } else {

                pDialog.dismiss();

                // context is the activity itself (the field is initialised to this), so the alert
                // attaches to this screen.
                AlertMessage(Old_Home.this.context,"Sync Failed!",errorMessage);

                Toast.makeText(Old_Home.this, errorMessage, Toast.LENGTH_SHORT).show();

            }

        }
    }

    //////////////////////////////////////////////////

    @SuppressLint("StaticFieldLeak")
    class GetObservationList extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // Sends a fixed sql parameter to url_cons; the reply carries the event list in an
                // events array.
                String SQL="Request";

//    create list of NameValuePair to hold the request parameters
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();

                params2.add(new BasicNameValuePair("sql", SQL));

                // following line runs the JSON parser class for reading from remote server
                JSONObject json = jsonParser.makeHttpRequest(url_cons, "GET", params2);

//                                    if json is not NULL get data from JSONObject
                if (json!=null)
                {
                    Log.d("Single Record Details", json.toString());

                    int success=json.getInt("success");

//                                        if data retrieval was successful
                    if (success==1){

                        JSONArray eventsJSONArray=json.getJSONArray("events");

                        // The event table is emptied before parsing and rows are added one at a
                        // time. A malformed entry partway through leaves only the events added
                        // before it.
                        internalDb.emptyEventList();

                        for(int i=0;i<eventsJSONArray.length();i++){

                            JSONObject object=eventsJSONArray.getJSONObject(i);
                            String event=object.getString("events");

                            EventsSpinnerModel model=new EventsSpinnerModel();

                            model.event=event;

                            internalDb.addEvents(model);

                        }

                        return true;

                    }
                    else
                    {
//                                    message from the server on failure
                        errorMessage=json.getString("message");
                    }
                }

                else
                {
                    errorMessage="No response from the server";
                }

            }

            catch (JSONException e) {

                errorMessage="Error: "+e;

                e.printStackTrace();
            }

            return false;
        }

        protected void onPreExecute()
        {
            // show() is not called here, because the dialog is still open from GetDetails; only
            // its message changes.
            super.onPreExecute();

            // Show progress dialog
            pDialog.setMessage("Fetching Type and Events......");

        }

        protected void onPostExecute(Boolean result)
        {
            if(result)
            {

                // Sync is complete Display toast
                pDialog.dismiss();

                prefs = PreferenceManager.getDefaultSharedPreferences(
                        Old_Home.this.getApplicationContext());

                prefsEditor = prefs.edit();
                // REMOVE IF THERE IS ANY PREVIOUS FLAG

                prefsEditor.remove("flag_synced");
                // flag_synced is removed and committed, then set to 1 and applied. After this, the
                // New Form, New Event and Edit buttons see a completed sync.
                prefsEditor.commit();

                // PUT THE NEW FLAG
                prefsEditor.putInt("flag_synced", 1);


                // SET THE GLOBAL VARIABLE FLAG TO 1
                syncFlag=1;

                prefsEditor.apply();

                // Flash Message
                Toast.makeText(getApplicationContext(), "Sync Complete....", Toast.LENGTH_SHORT).show();



            }


            else{

                pDialog.dismiss();

                // Failure leaves flag_synced unchanged, but GetDetails may already have replaced
                // some tables.
                Toast.makeText(Old_Home.this, errorMessage, Toast.LENGTH_SHORT).show();

            }
        }
    }

    //////////////////////////////////////////////////

    private static final String url_getRegistrationInfo
            ="http://api.example/service/check_user";

    /**
     * url_getRegistrationInfo serves both credential checks, url_get_details returns the reference
     * tables, url_call_api registers an uploaded zip, and url_cons returns the event list.
     */
    private static final String url_get_details
        ="http://api.example/service/get_details";

    private static final String url_call_api
        ="http://api.example/service/sync_api";

    private static final String url_cons
        ="http://api.example/service/check_type_sync";

    /**
     * prefs and prefsEditor are reassigned by almost every method and adapter row; treat them as
     * scratch values, not long-lived state.
     */
    SharedPreferences prefs;

    SharedPreferences.Editor prefsEditor;

    TabHost reportTabHost;

    /**
     * Set to 1 only by the FTP listener's completed callback. UploadFile decides success from this
     * flag, not from its return value.
     */
    int uploadCompleted=0;

    /**
     * Set in tabForSync from NewZipManager.isValid for the freshly written zip.
     */
    boolean zipValid;

    /**
     * 1 after NewZipManager.zipFile succeeds. tabForSync resets it to 0 before each attempt.
     */
    int zipResult=0;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    final Context context = this;

    /**
     * username and password hold the working account. imei is stored under the preference key
     * imie.
     */
    String imei, username, password;

    /**
     * reportName is the full folder name, including any U_ prefix, that every file path is built
     * from. selectedReportName is the shorter name shown in the row.
     */
    String reportName, selectedReportName;

    /**
     * Mirrors the preference flag_synced: 1 after a complete Sync from, 0 when never synced or
     * after the account changed.
     */
    int syncFlag=0;

    /**
     * 0 or 1; see onBackPressed.
     */
    int backPressCount=0;

    EditText passwordInput, usernameInput;

    Button newFormButton, editFormButton, syncToButton, syncFromButton, mapButton,
            newEventButton;

    InternalDatabase internalDb;

    ExternalDatabase externalDb;

    int unusedCounter=0;

    ArrayList<ReportListviewModel> notUploadedReports, uploadedReports;

    ListView notUploadedListView, uploadedListView;

    /**
     * 1 selects the upload path and 2 the download path once CheckConnectivity succeeds.
     */
    int connectionAction=0;

    /**
     * pDialog is shared by the connectivity checks and the sync tasks. Each of the others belongs
     * to a single task.
     */
    private ProgressDialog pDialog, pDialog_Ftp, pDialog_update, dialog_call_api,
         dialogue_check, dialogue_check_2;

    /**
     * 0 until a row is tapped in the open report dialog. Both dialogs reset it to 0 when they are
     * built.
     */
    int reportSelectionState;

    NotUploadedAdapter notUploadedAdapter;

    UploadedAdapter uploadedAdapter;

    /**
     * Root folder on external storage that holds one sub-folder per report plus the zips built
     * from them.
     */
    String sdRootPath=Environment.getExternalStorageDirectory()+"/KMC_CSM/";

    /**
     * Shared by every task to carry a failure message to its onPostExecute.
     */
    String errorMessage ="";

    /**
     * Account name at the moment the settings dialog opened. GetUserDetail compares it with the
     * new name.
     */
    String previousUsername="";

    StringBuilder versionBuilder;

    String versionText,versionLine;

    /**
     * appVersion (2, set in onCreate) is compared with the account service's app_version.
     * currentAppVersion (6) is compared with the remote version file.
     */
    int appVersion,remoteVersion,currentAppVersion=6;

    int serverAppVersion;

    UpdateApp updateTask;

    View editProgressView, uploadProgressView;

    JSONParser jsonParser = new JSONParser();

    String userGroups="";

    List<String> pendingFolders=new ArrayList<>();

    List<String> folderNames=new ArrayList<>();

    ArrayList<String> unusedFolders=new ArrayList<>();


    ///////////////////////////////////////////////////////////////

    //    Method to copy the working db file into the report's export folder
    private void exportDB() {
        // Copies the working database kmc_csm_ex.db over the report's own db file, replacing its
        // contents. For example, reportName RoadMaintenance_07_1500000000000 writes
        // RoadMaintenance_07_1500000000000/RoadMaintenance_07_1500000000000.db under export_path.
        FileChannel source;
        FileChannel destination;

//        internal db name
        String DB_NAME = "kmc_csm_ex.db";

//        get internal db path
        String CURRENT_DB_PATH = context.getDatabasePath(DB_NAME).getPath();

//        report db name with extension
        String backupDbName=reportName+".db";


        File currentDB = new File(CURRENT_DB_PATH);

        File backupDB = new File(export_path + reportName+"/", backupDbName);


        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // transferFrom copies source.size() bytes starting at offset 0. An IOException, such
            // as a missing report folder, is only logged, and the caller gets no signal.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();

        } catch (IOException e) {
            e.printStackTrace();

        }

    }


    ///////////////////////////////////////////////////////////////

    // Upload is complete
    private void UploadComplete(){
        // Shown by CallApi after the server has registered the zip.
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Success!!!");

        alert.setMessage("File Upload Completed");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }


    ///////////////////////////////////////////////////////////////

    // Image upload fail
    private void imageUploadFail(){
        // Shown by UploadFile whenever the completed callback never fired, whether the connect,
        // the folder change or the transfer failed.
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Error!!!");

        alert.setMessage("Image Upload Failed. Please try again");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }


    //////////////////////////////////////////////////////

    private static class FTPUtility{

        public static FTPClient connect(String host,String username,String pass){

            // The binary transfer type is set before connecting so the zip is sent unaltered. Any
            // exception during connect or login is logged and null is returned.
            FTPClient client=new FTPClient();

            Log.d("FTP", "Connecting to "+host);

            try{

                client.setType(FTPClient.TYPE_BINARY);

                client.connect(host);
                client.login(username,pass);

                return client;
            }
            catch (Exception e){

                e.printStackTrace();

            }

            return null;
        }

    }

    //////////////////////////////////////////////////////

    @SuppressLint("StaticFieldLeak")
    private class UploadFile extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        protected void onPreExecute()
        {

            // Reset before each run, so a success from an earlier upload cannot count for this
            // one.
            uploadCompleted=0;

            pDialog_Ftp = new ProgressDialog(context);

            pDialog_Ftp.setMessage("Uploading");

            // Horizontal style, so onProgressUpdate can show the percentage the transfer listener
            // computes.
            pDialog_Ftp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            pDialog_Ftp.setCancelable(false);

            pDialog_Ftp.show();
        }


        @Override

        protected Boolean doInBackground(String... params) {
            FTPClient client=null;

            try {

                // When connect returns null, changeDirectory and createDirectory below both throw.
                // The task then returns with uploadCompleted still 0, and the failure alert is
                // shown.
                client = FTPUtility.connect("ftp.example", "FTP_USER", "FTP_PASSWORD");

//                    check for folder else create it
                try {

                    // Uploads go into /file_zip, which is created the first time changing into it
                    // fails.
                    client.changeDirectory("/file_zip");

                }

                catch(Exception e){

                    try{
                        client.createDirectory("/file_zip");
                        client.changeDirectory("/file_zip");
                    }
                    catch(Exception e2){

                        // without the target folder nothing is uploaded
                        e2.printStackTrace();

                        // Returning from inside the try still runs the finally block, which
                        // disconnects when a client exists.
                        return null;

                    }
                }

                    if(client!=null){
                        try
                        {
                            //get the location to the file to upload
                            File file = new File(sdRootPath + reportName+".zip");

                            //get the size of the file for the progress calculation
                            final long fileSize = file.length();
                            Log.d("FTPSync", "File Size: " + fileSize);

                            //Connect to FTP and begin transferring the file

                            client.upload(file, new FTPDataTransferListener ()
                            {
                                // bytes accumulates the chunk sizes ftp4j reports, and status is
                                // the percentage of fileSize: 512000 of 2048000 bytes gives 25.
                                // upload blocks until the transfer ends, so these callbacks fire
                                // on this background thread.
                                int bytes = 0;
                                @Override

                                public void transferred(int arg0) {
                                    bytes += arg0;
                                    //Update Sub-Progress
                                    int status = (int) (bytes * 100.0F / fileSize);
                                    publishProgress(status);
                                    Log.d("FTP", "Progress: " + bytes);
                                }

                                @Override

                                public void started() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer started...");
                                }

                                @Override

                                public void failed() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");
                                }

                                @Override

                                public void completed() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer completed...");

                                    // The only place uploadCompleted becomes 1. The failed and
                                    // aborted callbacks only log.
                                    uploadCompleted=1;
                                }

                                @Override

                                public void aborted() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");
                                }
                            });
                        }

                        catch (Exception e){

                            e.printStackTrace();

                        }


                    }

            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (client != null) {
                        // disconnect(true) sends QUIT to the server before closing the connection.
                        client.disconnect(true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The return value is null on every path; onPostExecute reads uploadCompleted instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean status)
        {
            pDialog_Ftp.dismiss();

            // When uploadCompleted is 1, the server is asked to register the zip through CallApi.
            // Otherwise the image-upload-failed alert appears.
            if(uploadCompleted==1){

                pDialog_Ftp.dismiss();

                // Now call the CallApi class

                new CallApi()
                        .execute();


            }
            else{

                pDialog_Ftp.dismiss();
                imageUploadFail();

            }

        }

        @Override

        protected void onProgressUpdate(Integer... values)
        {

            int progressPercent = values[0];

            // Values of 100 and above are not applied. With a zero-length file the division gives
            // infinity, which the cast turns into Integer.MAX_VALUE, so it is skipped here.
            if(progressPercent<100) {

                pDialog_Ftp.setProgress(progressPercent);

            }

        }

    }

    //////////////////////////////////////////////////////

    //display message when incorrect username or password
    private void incorrect(){
        // Shown when a credential check returns success code 3.
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Error!!!");
        alert.setMessage("Incorrect Username/Password");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    //    method to display message when the username and password has not been set
    private void  notset(){
        // Shown by every action that needs an account while the username is empty.
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Error!!!");
        alert.setMessage("Account Not Set");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

//    function to request permission for reading phone state
    private void requestReadPhoneStatePermission() {
        // Both branches issue the same request. The answer arrives in onRequestPermissionsResult
        // with request code 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }


    //    method to show progress for edit form button
    private void showEditProgress(final boolean show) {
        // Swaps the spinner with the Edit button. The report dialog's row taps and buttons call
        // this with false to bring the button back.
        editProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        editFormButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }


    //    method to show progress for sync to button
    private void showUploadProgress(final boolean show) {
        // Same swap for the Sync to button, driven by the sync dialog.
        uploadProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        syncToButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }


    //method to display message when Phone is not registered
    private void unregistered(){
        // Shown when a credential check returns a success code other than 1, 2 or 3.
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Error!!!");
        alert.setMessage("Unregistered Device");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

//    function to store the IMEI number of the phone once permission is granted
    public void doPermissionGrantedStuffs()
    {

        //Have an  object of TelephonyManager
        TelephonyManager tm =(TelephonyManager)getSystemService(
                Context.TELEPHONY_SERVICE);

        // Checked again because this method is public and may be called without the grant. Without
        // it, nothing is read or stored.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            return;

        }

        //Get IMEI Number of Phone, falling back to the serial number
        imei=tm.getDeviceId();

        // getDeviceId can return null, for example on devices without telephony. The build serial
        // is then stored instead.
        if(imei==null){

            imei=Build.SERIAL;

        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        prefsEditor = prefs.edit();
        // imie is the same key onCreate reads, so this overwrites any UUID stored there earlier.
        prefsEditor.putString("imie", imei);
        prefsEditor.apply();

    }

    
    ///////////////////////////////////////////////////////////////

    public String generateUUID(){

        // A random UUID in upper case (36 characters with hyphens), used as the device id when
        // none is stored.
        return UUID.randomUUID().toString().toUpperCase();

    }

///////////////////////////////////////////////////////////////

    public String getDateTimeFromTimestamp(String timestamp){

        String datetime="";

        SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");

        // timestamp is epoch milliseconds as text, formatted as day/month/four-digit year in the
        // device's default time zone. A non-numeric string throws NumberFormatException to the
        // adapter drawing the row.
        Date dateobj=new Date(Long.parseLong(timestamp));

        datetime=dateFormat.format(dateobj);

        return datetime;

    }


    ///////////////////////////////////////////////////////////////


    public String getTimeFromTimestamp(String timestamp){

        String datetime="";

        SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");

        // Same parsing, formatted as 24-hour time: 3600000 shows 01:00:00 when the device zone is
        // UTC.
        Date dateobj=new Date(Long.parseLong(timestamp));

        datetime=dateFormat.format(dateobj);

        return datetime;

    }

    ///////////////////////////////////////////////////////////////

    //    method to copy the report database from the sd card into the working database
    public boolean importDBFromSdCard() {

        // Starts true and becomes false only when an exception is thrown, such as a missing backup
        // file or a reportName shorter than two characters. When storage is not writable, no copy
        // is attempted and true is returned.
        boolean state=true;

        try{

            File sd = Environment.getExternalStorageDirectory();

            FileChannel source;

            FileChannel destination;

            if (sd.canWrite()) {

//                    check if it is an uploaded report ie, U_ prepended
                if(reportName.substring(0,2).equals("U_"))
                {

                    // An uploaded folder may hold its db under the prefixed name (after CallApi
                    // renamed it) or under the original name. For
                    // U_RoadMaintenance_07_1500000000000, the prefixed .db file is tried first,
                    // then RoadMaintenance_07_1500000000000.db.
                    String backupDbName="";


                    //        report db name with extension
                    if(new File(sdRootPath+reportName+"/"+reportName+".db").exists())
                    {

                        backupDbName=reportName+".db";

                    }

                    else {

                        backupDbName=reportName.substring(2) + ".db";

                    }

                    File currentDB = new File(CURRENT_DB_PATH);

                    File backupDB = new File(export_path + reportName + "/", backupDbName);

                    // The reverse of exportDB: the report's db file overwrites the working
                    // database at CURRENT_DB_PATH.
                    source = new FileInputStream(backupDB).getChannel();

                    destination = new FileOutputStream(currentDB).getChannel();

                    destination.transferFrom(source, 0, source.size());

                    source.close();

                    destination.close();

                }


                else

                {

                    // Not-uploaded reports always keep their db as the folder name plus .db inside
                    // the folder.
                    String backupDbName=reportName+".db";


                    File currentDB = new File(CURRENT_DB_PATH);

                    File backupDB = new File(export_path + reportName + "/", backupDbName);

                    source = new FileInputStream(backupDB).getChannel();

                    destination = new FileOutputStream(currentDB).getChannel();

                    destination.transferFrom(source, 0, source.size());

                    source.close();

                    destination.close();
                }



            }
            
        } catch (Exception e) {

            state=false;

        }

        return state;
    }


    ///////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////


    //    method to check for permission of reading the phone state
    public void loadIMEI()
    {

            // Check if we have read phone state permission
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);

            // Without the grant, the system dialog is shown and the id is stored later from
            // onRequestPermissionsResult. With it, the id is stored right away.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestReadPhoneStatePermission();


            }



            else
            {
                // Read Phone State permissions have already been granted.
                doPermissionGrantedStuffs();

            }



    }

//    method to press back again to exit the app
    @Override
    public void onBackPressed() {
        // A second press at any later time moves the task to the background without finishing the
        // activity. Only that second press resets the counter; time does not.
        if(backPressCount==0){

            Toast.makeText(this,
                    "Press Again to Exit",Toast.LENGTH_LONG).show();

            backPressCount=1;

        }

        else if(backPressCount==1){


            moveTaskToBack(true);

            backPressCount=0;

        }


    }

    // Initial settings while loading home layout
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Permitting everything on the main thread allows the network read in
        // CheckUpdateConnectivity.onPostExecute and the file copies in the dialog handlers to run
        // there without a StrictMode violation.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

//        get username and password from shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

        // Empty defaults mean no account. The button handlers treat an empty username as Account
        // Not Set.
        username = prefs.getString("username", "");

        password = prefs.getString("password", "");


//        to check for sync as done in internal DB

        syncFlag=prefs.getInt("flag_synced",0);

//        get imei stored in shared preferences, if not exist store

        imei=prefs.getString("imie","0");

//        current app version

        appVersion=2;

        // Both databases must exist before any button is pressed; the button handlers query
        // internalDb for contract rows.
        internalDb =new InternalDatabase(context);

//      get external db
        externalDb= new ExternalDatabase(getApplicationContext());

        // "0" is both the read default and what the catch stores. Either of those, or an empty
        // value, triggers a new UUID.
        if(imei.equals("0")||imei.equals("")){

            try{

                imei=generateUUID();

                prefsEditor= prefs.edit();

                prefsEditor.putString("imie", imei);

                prefsEditor.apply();



            }

            catch (Exception e){

                e.printStackTrace();

                imei="0";

            }


        }

//        BUTTON New Form
        newFormButton=(Button)findViewById(R.id.new_form);

        // Checks run in order: account set, then flag_synced equal to 1, then at least one row in
        // the contract table. Only then does Initial_details open with direction cons.
        newFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // check for sync e.g.
                prefs = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());

                if(!prefs.getString("username","").equals("")) {

                    prefs = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());

//                if sync flag has been set
                    syncFlag = prefs.getInt("flag_synced", 0);


                    if (syncFlag == 1) {

                        // go to start report activity

                        if(internalDb.getRowCount("contract")==0){

                            AlertMessage(context,"Warning!!!",
                                    "No Contracts has been assigned to the user ("+
                                            username+").\nPlease contact your admin " +
                                            "or 'Sync from Server'");

                        }

                        else {


                            Intent intent = new Intent(Old_Home.this,
                                    Initial_details.class);

                            intent.putExtra("direction","cons");

                            startActivity(intent);


                        }


                    } else {

                        AlertDialog.Builder alert = new AlertDialog.Builder(Old_Home.this);
                        alert.setTitle("Warning!!!");

                        alert.setMessage("You have not Synced from server.");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        });
                        alert.show();

                    }



                }

                else{

                    notset();

                }

            }


        });


        newEventButton=(Button)findViewById(R.id.new_event);

        // Same three checks as New Form, but Initial_details receives direction event.
        newEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // check for sync e.g.
                prefs = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());

                if(!prefs.getString("username","").equals("")) {

                    prefs = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());

//                if sync flag has been set
                    syncFlag = prefs.getInt("flag_synced", 0);


                    if (syncFlag == 1) {

                        // go to start report activity

                        if(internalDb.getRowCount("contract")==0){

                            AlertMessage(context,"Warning!!!",
                                    "No Contracts has been assigned to the user ("+
                                            username+").\nPlease contact your admin " +
                                            "or 'Sync from Server'");

                        }

                        else {


                            Intent intent = new Intent(Old_Home.this,
                                    Initial_details.class);

                            intent.putExtra("direction","event");

                            startActivity(intent);


                        }


                    } else {

                        AlertDialog.Builder alert = new AlertDialog.Builder(Old_Home.this);
                        alert.setTitle("Warning!!!");

                        alert.setMessage("You have not Synced from server.");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        });
                        alert.show();

                    }



                }

                else{

                    notset();

                }


            }


        });


        editProgressView =  findViewById(R.id.pb_edit);

//        BUTTON Edit Form
        editFormButton=(Button)findViewById(R.id.edit_form);

        // Edit checks the sync flag and the contract rows but not the account, then opens the
        // report picker.
        editFormButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // check for sync e.g.
                prefs = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());

//                if sync flag has been set
                syncFlag = prefs.getInt("flag_synced", 0);



                if (syncFlag == 0) {

                    // show message not synced

                    AlertMessage(context, "Warning!!", "You have not Synced from server.");

                } else {

                    if(internalDb.getRowCount("contract")==0){

                        AlertMessage(context,"Warning!!!",
                                "No Contracts has been assigned to the user ("+
                                        username+").\nPlease contact your admin " +
                                        "or 'Sync from Server'");

                    }

                    else {
                                // The spinner appears before the dialog and is hidden again by a
                                // row tap or either dialog button.
                                showEditProgress(true);

                        // Already on the main thread, so runOnUiThread runs tabForEdit
                        // immediately.
                        runOnUiThread(
                            new Runnable()
                            {

                                @Override
                                public void run() {

                                    tabForEdit();
                                }

                            }
                        );

                    }



                }

            }



        });


        uploadProgressView =  findViewById(R.id.pb_upload);
//        BUTTON Sync to
        syncToButton=(Button)findViewById(R.id.sync_to);

        syncToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                prefs = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());

                // Re-read from preferences because the field may hold a typed name whose check
                // failed and was never stored.
                username=prefs.getString("username","");



                if (username.equals("")) {

                    // show message account not set

                    notset();

                } else {

                    showUploadProgress(true);

                    // Start the tab view for uploading

                    runOnUiThread(
                        new Runnable()
                        {

                            @Override
                            public void run() {

                                tabForSync();
                            }

                        }
                    );

                }

            }


        });


//        BUTTON Sync from
        syncFromButton=(Button)findViewById(R.id.sync_from);

        syncFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert=new AlertDialog.Builder(Old_Home.this);
                alert.setTitle("Alert!!!");
                alert.setMessage("Are you sure you want to Sync?? It may take some time.");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Checks the username field, not preferences. connectionAction 2 makes a
                        // successful CheckConnectivity start GetDetails.
                        if(!username.equals("")) {

                            // Start the view from here
                            connectionAction=2;
                            new CheckConnectivity().execute();


                        }

                        else{

                            notset();

                        }

                    }

                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();

            }
        });


//        BUTTON Map
        mapButton=(Button)findViewById(R.id.map);

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the map screen without any account or sync check.
                Intent intent=new Intent(Old_Home.this,Google_Map.class);

                startActivity(intent);



            }


        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true shows the inflated menu, whose action_set item is handled below.
        return true;
    }

    // This is where the user sets username and password
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_set) {

            // Builds the account dialog from user_detail and pre-fills it with the stored
            // credentials.
            LayoutInflater layoutInflater=LayoutInflater.from(context);

            View promptsView=layoutInflater.inflate(R.layout.user_detail,null);

            AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(context);

            alertDialogBuilder.setView(promptsView);

            usernameInput=(EditText) promptsView.findViewById(
                    R.id.username
            );

            passwordInput=(EditText) promptsView.findViewById(
                    R.id.password
            );

            prefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());

            String PrevUsername = prefs.getString("username", "");

            String prevPassword = prefs.getString("password", "");

            // Saved so GetUserDetail can tell whether the account changed and reset the sync flag.
            previousUsername=PrevUsername;

            usernameInput.setText(PrevUsername);

            passwordInput.setText(prevPassword);

//          dialog box for users details
            alertDialogBuilder.setCancelable(false).setPositiveButton("Set",
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String editedUsername = usernameInput.getText().toString().trim();

                        String editedPassword = passwordInput.getText().toString().trim();

                        // Both trimmed values must be non-empty. Otherwise only a toast appears
                        // and the stored account is untouched.
                        if(editedUsername.equals("")||editedPassword.equals(""))
                        {

                            Toast.makeText(Old_Home.this,"Username or Password is Empty",Toast.LENGTH_SHORT).show();


                        }
                        else
                        {


                            prefs = PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext());

                            // initiate a prefs editor object
                            prefsEditor= prefs.edit();

                            // The stored credentials are cleared before the check and rewritten
                            // only when GetUserDetail gets success 1.
                            prefsEditor.remove("username");

                            prefsEditor.remove("password");

                            prefsEditor.commit();
                            
                            username=editedUsername;

                            password=editedPassword;

                            // The typed values travel in the username and password fields to
                            // CheckUserConnectivity and then GetUserDetail.
                            new CheckUserConnectivity()
                                    .execute();

                        }

                    }

            }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                        }


            });



            AlertDialog alertDialog=alertDialogBuilder.create();

            alertDialog.show();



            return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Nothing extra happens on pause; running tasks keep their references to this activity.
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 0 is handled. A single granted result stores the device id; anything
        // else is just logged.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Request for read phone state permission.
            if (grantResults.length == 1&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();

            } else {
                Log.i("LOG", "Permission not granted.");
            }
        }
    }


//      tabs for the edit of forms
    public void tabForEdit(){

        LayoutInflater layoutInflater=LayoutInflater.from(context);

        // TabHost.setup is called with this manager before any tab is added, because addTab fails
        // on a TabHost that was not set up.
        LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

        TabHost.TabSpec reportTabSpec;

        View promptView=layoutInflater.inflate(R.layout.tab_layout_for_sync,null);

        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptView);

        // initialize the View
        notUploadedListView=(ListView) promptView.findViewById(
                R.id.tab_report_listview
        );




        uploadedListView=(ListView) promptView.findViewById(
                R.id.u_tab_report_listview
        );

        final LinearLayout noteLayout=(LinearLayout) promptView.findViewById(
                R.id.ll_note
        );

        // The note area in the shared layout is hidden for editing but left visible in the sync
        // dialog.
        noteLayout.setVisibility(View.GONE);

        reportSelectionState =0;


        // Fills notUploadedReports and uploadedReports, leaving out names ending in E. The
        // adapters below hold these same list objects.
        tabLoadListViewData();

        notUploadedAdapter=new NotUploadedAdapter(this,notUploadedReports);

        notUploadedListView.setAdapter(notUploadedAdapter);


        uploadedAdapter=new UploadedAdapter(this,uploadedReports);

        uploadedListView.setAdapter(uploadedAdapter);




        reportTabHost=(TabHost) promptView.findViewById(
                R.id.report_tabhost
        );

        reportTabHost.setup(localActivityManager);
        //Tab 1
        reportTabSpec = reportTabHost.newTabSpec("Not Uploaded");
        reportTabSpec.setContent(R.id.tab_report_listview);
        reportTabSpec.setIndicator("Not Uploaded");


        reportTabHost.addTab(reportTabSpec);

//        Tab 2
        reportTabSpec = reportTabHost.newTabSpec("Uploaded");
        reportTabSpec.setContent(R.id.u_tab_report_listview);
        reportTabSpec.setIndicator("Uploaded");
        reportTabHost.addTab(reportTabSpec);

//        for the not uploaded listview
        notUploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditProgress(false);
                // The hidden backup_report_name view carries the full folder name used for file
                // paths. report_name shows only the first name part.
                TextView reportNameView=(TextView) view.findViewById(R.id.report_name);

                TextView backupNameView=(TextView) view.findViewById(R.id.backup_report_name);

                selectedReportName=reportNameView.getText().toString();

                reportName=backupNameView.getText().toString();

                reportSelectionState =1;

            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditProgress(false);
                TextView reportNameView=(TextView) view.findViewById(R.id.report_name);

                TextView backupNameView=(TextView) view.findViewById(R.id.backup_report_name);

                selectedReportName=reportNameView.getText().toString();

                reportName=backupNameView.getText().toString();

                reportSelectionState =1;

            }
        });

        alertDialogBuilder.setCancelable(false).setPositiveButton("Edit",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showEditProgress(false);

                        // reportSelectionState is still 0 when the Edit button is pressed without
                        // tapping a row first.
                        if (reportSelectionState == 0) {

//                              alert pop up
                            AlertDialog.Builder alert = new AlertDialog.Builder(Old_Home.this);
                            alert.setTitle("Warning!!!!");
                            alert.setIcon(android.R.drawable.ic_dialog_alert);

                            alert.setMessage("No report selected. Please select a report.");

                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.show();

                        }

                        else if(reportSelectionState==1){

//                                    import data from the sd card
                            if(!importDBFromSdCard()){

                                // importDBFromSdCard loads the report's db into the working
                                // database before Initial_details_edit opens, and the folder name
                                // is passed on as dbname.
                                AlertMessage(context,"Alert!!","File does not exist");

                                return;

                            }

//                                    call edit initial detail activity to edit records

                            Intent intent=new Intent(Old_Home.this,Initial_details_edit.class);

                            intent.putExtra("dbname",reportName);

                            startActivity(intent);

                        }



                    }

                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showEditProgress(false);
                        dialog.cancel();

                    }


                });

        AlertDialog alertDialog=alertDialogBuilder.create();

        alertDialog.show();


    }


    ///////////////////////////////////////////////////////////////


    //    method to show tab view for the sync..........
    public void tabForSync(){

        LayoutInflater layoutInflater=LayoutInflater.from(context);

        LocalActivityManager localActivityManager = new LocalActivityManager(this, true);


        TabHost.TabSpec reportTabSpec;

        View promptView=layoutInflater.inflate(R.layout.tab_layout_for_sync,null);

        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptView);

        // initialize the View
        notUploadedListView=(ListView) promptView.findViewById(
                R.id.tab_report_listview
        );


        uploadedListView=(ListView) promptView.findViewById(
                R.id.u_tab_report_listview
        );

        // Unlike the edit list, this one also includes folders whose names end in E.
        tabLoadListViewDataForUpload();

        NotUploadedAdapter syncNotUploadedAdapter=new NotUploadedAdapter(this,notUploadedReports);

        notUploadedListView.setAdapter(syncNotUploadedAdapter);


        UploadedAdapter syncUploadedAdapter=new UploadedAdapter(this,uploadedReports);

        uploadedListView.setAdapter(syncUploadedAdapter);

        // Reset so a selection from an earlier dialog does not carry over.
        reportSelectionState =0;

        reportTabHost=(TabHost) promptView.findViewById(
                R.id.report_tabhost
        );

        reportTabHost.setup(localActivityManager);

//        for the not uploaded listview
        notUploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showUploadProgress(false);

                TextView reportNameView=(TextView) view.findViewById(R.id.report_name);

                TextView backupNameView=(TextView) view.findViewById(R.id.backup_report_name);

                selectedReportName=reportNameView.getText().toString();

                reportName=backupNameView.getText().toString();

                reportSelectionState =1;

            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showUploadProgress(false);

                TextView reportNameView=(TextView) view.findViewById(R.id.report_name);

                TextView backupNameView=(TextView) view.findViewById(R.id.backup_report_name);

                selectedReportName=reportNameView.getText().toString();

                reportName=backupNameView.getText().toString();

                reportSelectionState =1;

            }
        });

        //Tab 1
        reportTabSpec = reportTabHost.newTabSpec("Not Uploaded");
        reportTabSpec.setContent(R.id.tab_report_listview);
        reportTabSpec.setIndicator("Not Uploaded");


        reportTabHost.addTab(reportTabSpec);

//        Tab 2
        reportTabSpec = reportTabHost.newTabSpec("Uploaded");
        reportTabSpec.setContent(R.id.u_tab_report_listview);
        reportTabSpec.setIndicator("Uploaded");
        reportTabHost.addTab(reportTabSpec);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Sync",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showUploadProgress(false);

                        AlertDialog.Builder alert = new AlertDialog.Builder(Old_Home.this);
                        alert.setTitle("Alert!!!");


                        alert.setMessage("Are you sure you want to Upload?");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The selection is checked only after the confirm dialog, so OK
                                // with no row picked shows the warning at that point.
                                if (reportSelectionState == 0) {

//                                    alert pop up
                                    AlertDialog.Builder alert = new AlertDialog.Builder(Old_Home.this);
                                    alert.setTitle("Warning!!!!");
                                    alert.setIcon(android.R.drawable.ic_dialog_alert);

                                    alert.setMessage("No report selected. Please select a report.");

                                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                        }
                                    });

                                    alert.show();

                                } else if(reportSelectionState==1){

//                                    import data from the sd card
                                    if(!importDBFromSdCard()){

                                        // The working database now holds the selected report.
                                        // exportDB then writes it back into the report folder
                                        // before zipping.
                                        AlertMessage(context,"Alert!!","File does not exist");

                                        return;

                                    }

//                                    export the working db to the report folder

                                   exportDB();

                                    // zip the report folder
                                    zipResult=0;
                                    // zipResult was reset just before, so a missing folder leaves
                                    // it at 0 and shows File does not exist. A result of 1 is
                                    // treated as success, and the zip at the folder path plus .zip
                                    // is then validated.
                                    File reportFolder = new File(sdRootPath + reportName);
                                    if(reportFolder.exists()){
                                        NewZipManager newZipManager=new NewZipManager();

                                        try {

                                            zipResult=newZipManager.zipFile(sdRootPath+reportName);

                                        } catch (IOException e) {

                                            e.printStackTrace();

                                        }

                                        if(zipResult==1){

                                            String zipPath=sdRootPath+reportName+ ".zip";

                                            zipValid=newZipManager.isValid(zipPath);

                                        }

                                    }

                                    // After a valid zip the chain runs: CheckConnectivity with
                                    // action 1, GetRegistrationDetail, importDBFromSdCard,
                                    // UploadFile, CallApi. A zipResult other than 0 or 1 shows
                                    // nothing.
                                    if(zipResult==1){

                                        if(zipValid){

                                            // start the FTP upload after checking connectivity

                                            Log.d("Home","Zipped Successfully");

                                            connectionAction=1;

                                            new CheckConnectivity()
                                                    .execute();

                                        }

                                        else
                                        {

                                            AlertDialog.Builder builder=new AlertDialog.Builder(Old_Home.this);

                                            builder.setTitle("Error!!!");

                                            builder.setMessage("Zip file is corrupted, Please try to sync again");

                                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();

                                                }
                                            });

                                            builder.show();

                                        }



                                    }

                                    else if(zipResult==0){

                                        AlertMessage(context,"Alert!!","File does not exist");

                                    }

                                }

                            }

                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alert.show();



                    }

                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showUploadProgress(false);

                        dialog.dismiss();

                    }


                });

        AlertDialog alertDialog=alertDialogBuilder.create();

        alertDialog.show();


    }




//      api call to register the uploaded zip file on the server

    @SuppressLint("StaticFieldLeak")
    class CallApi extends AsyncTask<String, String, Integer> {


        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            // A separate indeterminate dialog; the FTP dialog was dismissed just before this task
            // started.
            dialog_call_api = new ProgressDialog(context);

            dialog_call_api.setMessage("Synchronizing.......");

            dialog_call_api.setIndeterminate(true);

            dialog_call_api.setCancelable(false);

            dialog_call_api.show();

        }

        @Override

        protected Integer doInBackground(String... params) {

            // Cleared first so a message from an earlier task cannot appear after this one.
            errorMessage="";

            String fileName=reportName+".zip";

            try {

                List<NameValuePair> parameters = new ArrayList<>();

                parameters.add(new BasicNameValuePair("username", username));

                parameters.add(new BasicNameValuePair("password", password));

                parameters.add(new BasicNameValuePair("file_name", fileName));

                // file_name is the zip's name, reportName plus .zip, as uploaded into /file_zip.
                JSONObject json = jsonParser.makeHttpRequest(url_call_api, "GET", parameters);

//                           if json is not NULL get data from JSONObject
                if (json != null) {
                    Log.d("Single Record Details", json.toString());

                    // Returns 1 on success, 2 when the server rejects with a message, and 0 for no
                    // response or unparsable JSON.
                    int success = json.getInt("success");

                    if (success == 1) { // if data upload was successful

//                          rename outer folder
                        if(!reportName.substring(0,2).equals("U_")) {

                            // After a successful sync, a not-yet-uploaded folder gets the U_
                            // prefix so it moves to the Uploaded tab.
                            // RoadMaintenance_07_1500000000000 becomes
                            // U_RoadMaintenance_07_1500000000000; folders already prefixed keep
                            // their name.
                            File backupFolder = new File(export_path + reportName);
                            String uploadName = "U_" + reportName;
                            File uploadFolder = new File(export_path + uploadName);

                            if (backupFolder.exists() && backupFolder.renameTo(uploadFolder)) {

                                String FName = reportName + ".db";


                                File reportDbFile = new File(export_path + "U_" + reportName + "/", FName);

//                                    backup file name of the db inside the renamed folder

                                File backupFile = new File(export_path + "U_" + reportName, "/" + uploadName + ".db");

//                approach is to rename the db to keep a copy as backup

                                if (uploadFolder.exists()) {

                                    // The db inside is renamed to match, for example
                                    // RoadMaintenance_07_1500000000000.db to
                                    // U_RoadMaintenance_07_1500000000000.db. importDBFromSdCard
                                    // looks for that name first.
                                    reportDbFile.renameTo(backupFile);

                                }
                            }
                        }

                        return 1;

                    }

                    else
                    {
//                                    message from the server on failure
                        errorMessage=json.getString("message");

                        // An empty server message is replaced, so the failure toast has text.
                        if(errorMessage.equals(""))
                        {

                            errorMessage="Uploaded but failed to sync.";

                        }

                        return 2;

                    }
                }

                else
                {
                    errorMessage="No response from the server";
                }

            }

            // catch exception while converting result to JSONObject

            catch (JSONException e) {

                errorMessage="Error: "+e.toString();

                e.printStackTrace();
            }

            return 0;



        }



        @Override

        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            if (result==1) {


                //dismiss the dialog once the file has been synced successfully

                dialog_call_api.dismiss();

                // onPostExecute already runs on the main thread, so this Runnable executes
                // immediately.
                runOnUiThread(
                        new Runnable()
                        {
                            public void run() {

                                UploadComplete();
                            }
                        }
                );


            }
            else{

                dialog_call_api.dismiss();

                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();


            }


        }


    }




/////////////////////////////////////////////////////////////////////////////


    //      view settings manipulation for the not uploaded list view row
    public class NotUploadedAdapter extends BaseAdapter {



        private ArrayList<ReportListviewModel> tabListdata=new ArrayList<ReportListviewModel>();

        private LayoutInflater layoutInflater;

        String reportName;


        /**
         * Keeps the list reference it is given, so the empty list created at declaration is
         * discarded.
         */
        public NotUploadedAdapter(Context aContext, ArrayList<ReportListviewModel> listdata){

            tabListdata=listdata;
            layoutInflater=LayoutInflater.from(aContext);



        }

        @Override
        public int getCount(){

            return tabListdata.size();
        }

        @Override
        public Object getItem(int position){

            // Returns the position itself. The click handlers read the row's text views instead of
            // items.
            return position;
        }

        @Override
        public long getItemId(int position){

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent){



            ViewHolder holder;

            // Rows are recycled: a view is inflated and tagged with a ViewHolder once, then reused
            // through getTag.
            if(view==null) {


                view=layoutInflater.inflate(R.layout.layout_upload_report_listview_row,null);

                holder=new ViewHolder();
                holder.rowLayout=(LinearLayout) view.findViewById(R.id.ll_list_row);

                holder.eventView = (TextView) view.findViewById(R.id.tv_event);

                holder.reportNameView=(TextView) view.findViewById(R.id.report_name);

                holder.statusView=(TextView) view.findViewById(R.id.update_status);

                holder.timeView=(TextView) view.findViewById(R.id.update_time);

                holder.backupNameView=(TextView) view.findViewById(R.id.backup_report_name);

                view.setTag(holder);

            }

            else{

                holder=(ViewHolder) view.getTag();

            }

            // Stored in the adapter's own reportName field, which hides the activity field of the
            // same name. The selection uses the hidden text view instead.
            reportName=tabListdata.get(position).getReport_name();

            // Names are split on underscores. Part 0 is displayed, part 2 is the epoch-millisecond
            // timestamp, and a fourth part marks a report with events.
            // RoadMaintenance_07_1500000000000 has three parts and a transparent background; a
            // name with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String [] parts = reportName.split("_");

            holder.backupNameView.setText(reportName);


            holder.reportNameView.setText(parts[0]);

//         load date and time from the timestamp part of the name

            String date=getDateTimeFromTimestamp(parts[2]);

            String time=getTimeFromTimestamp(parts[2]);

            holder.statusView.setText(date);

            holder.timeView.setText(time);


            //change the background color     if the reports have events

            if(parts.length==4)
            {

                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.sea_green));


            }

            else
            {

                holder.rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            }


            // Every row drawn writes uploaded=0 and the uploaded adapter writes 1, so the stored
            // value reflects whichever list drew a row last.
            prefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            prefsEditor=prefs.edit();

            prefsEditor.remove("uploaded");

            prefsEditor.commit();

            prefsEditor.putInt("uploaded",0);

            prefsEditor.apply();


            return view;
        }



        class ViewHolder{

            LinearLayout rowLayout;

            TextView statusView, reportNameView, timeView, eventView, backupNameView;
        }


    }

    //      view settings manipulation for the uploaded list view items

    public class UploadedAdapter extends BaseAdapter {



        private ArrayList<ReportListviewModel> tabListdata=new ArrayList<ReportListviewModel>();

        private LayoutInflater layoutInflater;

        String reportName;


        /**
         * Same sharing of the caller's list as NotUploadedAdapter.
         */
        public UploadedAdapter(Context aContext, ArrayList<ReportListviewModel> listdata){

            tabListdata=listdata;
            layoutInflater=LayoutInflater.from(aContext);



        }

        @Override
        public int getCount(){

            return tabListdata.size();
        }

        @Override
        public Object getItem(int position){

            return position;
        }

        @Override
        public long getItemId(int position){

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent){



            ViewHolder holder;

            if(view==null) {


                view=layoutInflater.inflate(R.layout.layout_upload_report_listview_row,null);

                holder=new ViewHolder();
                holder.rowLayout=(LinearLayout) view.findViewById(R.id.ll_list_row);

                holder.eventView = (TextView) view.findViewById(R.id.tv_event);


                holder.reportNameView=(TextView) view.findViewById(R.id.report_name);

                holder.statusView=(TextView) view.findViewById(R.id.update_status);

                holder.timeView=(TextView) view.findViewById(R.id.update_time);

                holder.backupNameView=(TextView) view.findViewById(R.id.backup_report_name);

                view.setTag(holder);

            }

            else{

                holder=(ViewHolder) view.getTag();

            }

            reportName=tabListdata.get(position).getReport_name();

            // skip the "U_" prefix of uploaded reports
            String [] parts = reportName.substring(2).split("_");

            holder.backupNameView.setText(reportName);


            // Stripping U_ first makes the part indices match the not-uploaded rows:
            // U_RoadMaintenance_07_1500000000000 splits into RoadMaintenance, 07 and
            // 1500000000000, while the hidden view keeps the prefixed name for file paths.
            holder.reportNameView.setText(parts[0]);

//         load date and time from the timestamp part of the name

            String date= getDateTimeFromTimestamp(parts[2]);

            String time=getTimeFromTimestamp(parts[2]);

            holder.statusView.setText(date);

            holder.timeView.setText(time);


            //change the background color if the reports have events

            if(parts.length==4)
            {

                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.sea_green));


            }

            else
            {

                holder.rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            }


//          DEFAULT setting for the uploaded items

            prefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            prefsEditor=prefs.edit();

            prefsEditor.remove("uploaded");

            prefsEditor.commit();

            // Each uploaded row drawn sets the shared flag to 1.
            prefsEditor.putInt("uploaded",1);

            prefsEditor.apply();


            return view;
        }



        class ViewHolder{

            LinearLayout rowLayout;

            TextView statusView,reportNameView,timeView,eventView,backupNameView;

        }


    }



///////////////////////////////////////////////////////////////////////////////

//    method to load list view data for edit tab, skipping folders ending with "E"
    public void tabLoadListViewData(){



        // New lists are created on every call, replacing the ones the previous dialog's adapters
        // held.
        notUploadedReports=new ArrayList<ReportListviewModel>();

        uploadedReports=new ArrayList<ReportListviewModel>();

//        clear all items in the array once the function is called to avoid duplication
        notUploadedReports.clear();

        uploadedReports.clear();

//        Fetch list of report folders

        folderNames=listOfFolders();

        // A null folder list leaves both lists empty, so the dialog shows two empty tabs.
        if(folderNames!=null)
        {
            for(int i=0;i<folderNames.size();i++){

                String folderName = folderNames.get(i);

                ReportListviewModel reportListviewModel;

                // Only names longer than 30 characters count as reports.
                // RoadMaintenance_07_1500000000000 has 32 and is listed; a short folder such as
                // images is ignored.
                if (folderName.length() > 30){

                    // Folders whose name ends in E are left out of the edit list but still appear
                    // in the sync list.
                    if(!folderName.substring(folderName.length()-1).equals("E")) {

//                    get report name here

                        reportListviewModel = new ReportListviewModel();

                        reportListviewModel.setReport_name(folderName);

                        // The U_ prefix decides the tab: prefixed names go to Uploaded, all others
                        // to Not Uploaded.
                        if (folderName.substring(0, 2).equals("U_")) {

                            // check for uploaded folder

                            uploadedReports.add(reportListviewModel);

                        }

                        else if (!folderName.substring(0, 2).equals("U_")) {

                            notUploadedReports.add(reportListviewModel);
                        }

                    }
                }

            }

        }




    }

///////////////////////////////////////////////////////////////////////////

    //    method to load list view data for sync tab
    public void tabLoadListViewDataForUpload(){


        // Same folder scan as tabLoadListViewData, without the E filter.
        notUploadedReports=new ArrayList<ReportListviewModel>();

        uploadedReports=new ArrayList<ReportListviewModel>();



//        clear all items in the array once the function is called to avoid duplication
        notUploadedReports.clear();

        uploadedReports.clear();

//        Fetch list of report folders

        folderNames=listOfFolders();

        if(folderNames!=null)
        {
            for(int i=0;i<folderNames.size();i++){

                String folderName = folderNames.get(i);

                ReportListviewModel reportListviewModel;

                // The same 30-character minimum applies here, so short folders are never offered
                // for upload.
                if(folderName.length()>30){

//                    get report name here

                    reportListviewModel=new ReportListviewModel();

                    reportListviewModel.setReport_name(folderName);

                    if(folderName.substring(0, 2).equals("U_")){

                        // check for uploaded folder

                        uploadedReports.add(reportListviewModel);

                    }

                    else if(!folderName.substring(0, 2).equals("U_")){

                        notUploadedReports.add(reportListviewModel);
                    }

                }



            }

        }




    }


}
