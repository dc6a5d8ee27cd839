/*
 * Test helper of static steps that drive the app as a user would, each returning only once its
 * effect can be seen. connect must run before a home screen is built so that the app finds a
 * network. setAccount and syncFromServer come next; syncedNewHome bundles these steps, and
 * newReport then makes a report. Background work is awaited by idling the main looper in a loop:
 * waitUntil stops when a condition holds or after 20 s, while settle always runs for 1.5 s. The
 * dialog helpers always act on the latest dialog Robolectric recorded.
 */
package np.com.softwel.kmc_csm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import syncserver.SyncServer;

/**
 * The host's part of a run: the sync server stand-in, a phone's connected MOBILE network, and the
 * taps a user makes on dialogs.
 */
public final class AppHost {
    /**
     * The account that syncedNewHome sets and that the database test stores as a record's
     * username.
     */
    public static final String USER = "supervisor@example.com";
    public static final String PASSWORD = "secret";

    private AppHost() {
    }

    /** Starts the server stand-in and gives the device a connected network named as a phone names it. */
    public static void connect() {
        SyncServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the mTypeName field is set by reflection afterwards.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        // Clearing first removes Robolectric's default networks, so the mobile network is the only
        // network and also the active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    /**
     * A home's JSONParser that notes the requests made on the main thread; with serverDown set, it
     * sends them to a port where no server listens.
     */
    public static class WatchedParser extends JSONParser {
        public final List<String> onMainThread = new ArrayList<>();
        public boolean serverDown;

        public WatchedParser(Activity home) {
            // Puts itself into the home's jsonParser field, so every request the home makes
            // afterwards passes through this override.
            ReflectionHelpers.setField(home, "jsonParser", this);
        }

        @Override
        public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
            // Notes the url once per call made on the main thread; calls from background threads
            // pass with no note.
            if (Looper.getMainLooper().isCurrentThread()) {
                onMainThread.add(url);
            }
            // Every occurrence of .example/ gains the port before the slash. A url without it is
            // sent unchanged, even with serverDown set.
            return super.makeHttpRequest(serverDown ? url.replace(".example/", ".example:9/") : url, method, params);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitUntil(BooleanSupplier condition) {
        // Idles the looper before each check so that results posted from background threads are
        // delivered. It checks every 20 ms and fails with timed out once 20 s have passed.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the tasks that are running finish. */
    public static void settle() {
        // Has no condition: it always takes 1.5 s, idling every 20 ms, so work that runs longer
        // than that is not awaited.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static AlertDialog latestDialog() {
        // Null when no dialog has been shown, which makes latestMessage and tap fail. The cast
        // assumes the newest dialog is an android.app.AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static CharSequence latestMessage() {
        return shadowOf(latestDialog()).getMessage();
    }

    /** Taps a button of the dialog on top. */
    public static void tap(int whichButton) {
        latestDialog().getButton(whichButton).performClick();
        // Idling after the click delivers whatever the listener posted, such as a following
        // dialog, before the next helper looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu Set: the account dialog filled in and Set tapped, until the check has answered. */
    public static void setAccount(Activity home, String email, String password) {
        shadowOf(home).clickMenuItem(R.id.action_set);
        // The Set menu item has just opened this dialog, so the newest recorded dialog is the
        // account dialog.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        tap(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** Sync from server with OK, until the preferences say synced. */
    public static void syncFromServer(Activity home) {
        home.findViewById(R.id.sync_from).performClick();
        // OK on the confirmation starts the sync. The wait then polls the flag_synced preference,
        // which defaults to 0, until it reads 1.
        tap(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(home)
                .getInt("flag_synced", 0) == 1);
    }

    /** Taps the row of a report list that shows the report's folder name. */
    public static void chooseReport(ListView list, String folderName) {
        // Measuring and laying out gives the list a size. Rows are then built straight from the
        // adapter and matched on the backup_report_name text, exactly and case-sensitively.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            CharSequence name = ((android.widget.TextView) row.findViewById(R.id.backup_report_name)).getText();
            if (name.toString().equals(folderName)) {
                // Passing the index as both position and id fires the list's item listener as a
                // real tap would.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no report " + folderName);
    }

    /** Sync to server from a home: the report chosen in the Not Uploaded list, Sync and OK tapped. */
    public static void syncTo(Activity home, String folderName) {
        home.findViewById(R.id.sync_to).performClick();
        chooseReport(latestDialog().findViewById(R.id.tab_report_listview), folderName);
        // The first positive tap is Sync on the list dialog. tap idles the looper, so the dialog
        // that follows exists for the second tap, OK.
        tap(DialogInterface.BUTTON_POSITIVE);
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    /** New_Home with the account set and Sync from server done. */
    public static New_Home syncedNewHome() {
        connect();
        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        setAccount(home, USER, PASSWORD);
        syncFromServer(home);
        return home;
    }

    /** New form or New event tapped on a home: the Initial_details screen it starts. */
    public static Initial_details openNewForm(Activity home, int button) {
        home.findViewById(button).performClick();
        // getNextStartedActivity takes the intent the button started, so Initial_details is built
        // with its extras, such as direction.
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Initial_details.class, started).setup().get();
    }

    /** Picks the item shown as text in a spinner; the spinners below it follow. */
    public static void choose(Activity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches the item's toString exactly. Idling after setSelection runs the selection
            // listener, which refills the spinner below.
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the date field and sets the date (month 1 to 12) in the picker. */
    public static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) latestDialog()).updateDate(year, month - 1, day);
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    /** A report made with New form or New event, the choices made and a day of March 2024 picked: its folder name. */
    public static String newReport(Activity home, int button, String scope, String ward, String year,
                                   String contract, int day) {
        Initial_details form = openNewForm(home, button);
        // The choices go from the top down because each one refills the spinner below it; the name
        // spinner is left as it was filled.
        choose(form, R.id.contract_scope, scope);
        choose(form, R.id.ward, ward);
        choose(form, R.id.d_year, year);
        choose(form, R.id.contract_id, contract);
        pickDate(form, 2024, 3, day);
        form.findViewById(R.id.save).performClick();
        // peek reads the Observation_List intent without removing it, and its dbname extra is the
        // report's folder name.
        return shadowOf(form).peekNextStartedActivity().getStringExtra("dbname");
    }
}
