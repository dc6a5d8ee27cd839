/*
 * Fills Initial_details through its spinners and date picker from a home screen, then checks
 * everything Save leaves behind: an intent to Observation_List carrying the report name, form id
 * and date, and a per-report folder whose database holds exactly one initial_details row. It also
 * checks that a missing date blocks saving, and that an Old_Home New event report, whose name ends
 * in "_E", is listed by Sync to but not by Edit.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Issue 4: New form and New event write a new report through Initial_details. */
@RunWith(RobolectricTestRunner.class)
public class InitialDetailsTest {

    @Test
    public void newFormSavesTheReportAndOpensObservationList() {
        New_Home home = AppHost.syncedNewHome();
        Initial_details form = AppHost.openNewForm(home, R.id.new_form);
        AppHost.choose(form, R.id.contract_scope, "Road Works");
        AppHost.choose(form, R.id.ward, "1");
        AppHost.choose(form, R.id.d_year, "2081");
        AppHost.choose(form, R.id.contract_id, "KMC-RD-2081-02");
        // Choosing the contract id fills the contract name and description from the contract rows
        // that the sync wrote.
        assertEquals("School Road Widening", ((Spinner) form.findViewById(R.id.contract_name)).getSelectedItem());
        assertEquals("Widening of the school road with footpaths",
                ((EditText) form.findViewById(R.id.et_description)).getText().toString());
        AppHost.pickDate(form, 2024, 3, 5);
        String date = ((EditText) form.findViewById(R.id.date)).getText().toString();
        // A time is appended to the picked date, so only its shape is matched.
        assertTrue(date, date.matches("03-05-2024 \\d\\d:\\d\\d"));
        form.findViewById(R.id.save).performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(Observation_List.class.getName(), next.getComponent().getClassName());
        String name = next.getStringExtra("dbname");
        String[] parts = name.split("_");
        // Exactly three parts, because the contract id contains hyphens but no underscores.
        assertEquals(3, parts.length);
        assertEquals("KMC-RD-2081-02", parts[0]);
        assertEquals(parts[1].toUpperCase(), parts[1]);
        assertEquals(parts[1], next.getStringExtra("form_id"));
        assertEquals(date, next.getStringExtra("date"));

        File db = new File(CommonActivity.export_path + name, name + ".db");
        try (SQLiteDatabase report = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = report.rawQuery("SELECT form_id, ward_no, contract_scope, dyear, contract_id, contract_name,"
                     + " date, email, istestdata FROM initial_details", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // Codes are stored rather than spinner labels: ward "1" is saved as ward_no "01" and
            // scope "Road Works" as "1"; the email is the account user and istestdata is "0".
            String[] expected = {parts[1], "01", "1", "2081", "KMC-RD-2081-02", "School Road Widening", date,
                    AppHost.USER, "0"};
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], row.getString(i));
            }
        }
        Observation_List list = Robolectric.buildActivity(Observation_List.class, next).setup().get();
        // A new report has no observations, so the empty-list view is shown.
        assertTrue(list.findViewById(R.id.no_observation).isShown());
    }

    @Test
    public void saveWithoutADateSavesNothing() {
        New_Home home = AppHost.syncedNewHome();
        Initial_details form = AppHost.openNewForm(home, R.id.new_form);
        form.findViewById(R.id.save).performClick();

        assertEquals("Required", ((EditText) form.findViewById(R.id.date)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        // No report folder exists, which proves nothing was written.
        assertTrue(form.listOfFolders().isEmpty());
    }

    @Test
    public void oldHomesNewEventIsListedBySyncToButNotByEdit() {
        AppHost.syncedNewHome();
        Old_Home home = Robolectric.buildActivity(Old_Home.class).setup().get();
        String name = AppHost.newReport(home, R.id.new_event, "Drainage Works", "2", "2080", "KMC-DR-2080-01", 5);
        assertTrue(name, name.endsWith("_E"));
        assertEquals(List.of(name), home.listOfFolders());

        home.findViewById(R.id.sync_to).performClick();
        assertEquals(1, reportRows());
        // Closing the Sync to dialog first makes latestDialog return the Edit dialog opened next.
        AppHost.tap(DialogInterface.BUTTON_NEGATIVE);
        home.findViewById(R.id.edit_form).performClick();
        assertEquals(0, reportRows());
    }

    private static int reportRows() {
        return ((ListView) AppHost.latestDialog().findViewById(R.id.tab_report_listview)).getCount();
    }
}
