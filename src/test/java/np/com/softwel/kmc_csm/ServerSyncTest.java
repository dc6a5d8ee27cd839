/*
 * Runs Set account and Sync from server from both homes, with AppHost.connect() before each test
 * so the app's requests are answered. A good account is stored in default shared preferences along
 * with its ward code, while each refusal shows its own message or toast and stores nothing.
 * WatchedParser checks that the account request runs off the main thread and that a missing answer
 * ends with a toast and no open progress dialog. A sync then fills the reference tables of
 * InternalDatabase, whose row counts are compared with the server's data.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import np.com.softwel.kmc_csm.databases.InternalDatabase;

/** Set account and Sync from server, from the homes, against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    @Before
    public void connect() {
        AppHost.connect();
    }

    private static SharedPreferences prefs(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void setAccountWithTheRightPasswordKeepsIt() {
        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);

        assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(AppHost.USER, prefs(home).getString("username", ""));
        assertEquals(AppHost.PASSWORD, prefs(home).getString("password", ""));
        // The ward code "01" comes from the server's answer, not from anything typed in.
        assertEquals("01", prefs(home).getString("w_code", ""));
    }

    @Test
    public void setAccountRefusalsLeaveNoAccount() {
        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        AppHost.setAccount(home, AppHost.USER, "wrong");
        // A wrong password is shown as a message dialog, while an inactive account and empty
        // fields give toasts.
        assertEquals("Incorrect Username/Password", AppHost.latestMessage());
        assertEquals("", prefs(home).getString("username", ""));

        AppHost.setAccount(home, "retired@example.com", "secret");
        assertEquals("Inactive Account", ShadowToast.getTextOfLatestToast());

        AppHost.setAccount(home, "nobody@example.com", "secret");
        assertEquals("Unregistered Device", AppHost.latestMessage());

        AppHost.setAccount(home, AppHost.USER, "");
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs(home).getString("username", ""));
    }

    @Test
    public void setAccountAsksOffTheMainThreadAndEndsWhenNoAnswerComes() {
        for (Activity home : new Activity[]{Robolectric.buildActivity(New_Home.class).setup().get(),
                Robolectric.buildActivity(Old_Home.class).setup().get()}) {
            AppHost.WatchedParser parser = new AppHost.WatchedParser(home);
            AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);
            assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());

            // From here the parser gets no answer, which must end with the no-response toast.
            parser.serverDown = true;
            AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);
            assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A ProgressDialog left showing after the failure would block the screen.
                assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
            }
            // Every parser call recorded on the main thread would appear in this list.
            assertEquals(List.of(), parser.onMainThread);
        }
    }

    @Test
    public void newHomeSyncFromServerFillsTheReferenceTables() {
        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);
        AppHost.syncFromServer(home);

        assertEquals("Sync Complete....", ShadowToast.getTextOfLatestToast());
        InternalDatabase db = new InternalDatabase(home);
        assertEquals(3, db.getRowCount("tbl_wards"));
        assertEquals(4, db.getRowCount("contract"));
        assertEquals(4, db.getRowCount("tbl_unit"));
        assertEquals(2, db.getRowCount("tbl_scopes"));
        assertEquals(6, db.getRowCount("tbl_observation_items"));
        assertEquals(3, db.getRowCount("events"));
        // The contract row's dcode is looked up by its contract id.
        assertEquals("01", db.getValueFromWhere("contract", "contract_id='KMC-RD-2080-01'", "dcode"));
    }

    @Test
    public void oldHomeSyncFromServerFillsContracts() {
        Old_Home home = Robolectric.buildActivity(Old_Home.class).setup().get();
        AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);
        AppHost.syncFromServer(home);

        InternalDatabase db = new InternalDatabase(home);
        assertEquals(4, db.getRowCount("contract"));
        assertEquals("2", db.getValueFromWhere("contract", "contract_id='KMC-DR-2080-01'", "ward_num"));
    }

    @Test
    public void jsonParserGivesNullWhenARequestGetsNoAnswer() {
        JSONParser parser = new JSONParser();
        List<NameValuePair> params = List.of(new BasicNameValuePair("email", AppHost.USER),
                new BasicNameValuePair("password", AppHost.PASSWORD));
        assertNotNull(parser.makeHttpRequest("http://sync-server.example/service/check_user", "GET", params));
        // Port 9 on the same host gets no answer, and the parser returns null rather than
        // throwing.
        assertNull(parser.makeHttpRequest("http://sync-server.example:9/service/check_user", "GET", params));
    }
}
