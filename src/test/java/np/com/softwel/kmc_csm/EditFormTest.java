/*
 * Drives the edit path from both home screens: a report is created, picked again in the Edit form
 * dialog, and Initial_details_edit must show its saved details before Continue hands its form id
 * to Observation_List. Reports are made through AppHost.newReport, after which the working
 * database holds the latest report, so observations meant for an earlier report are written to the
 * working database and then copied over that report's exported file before the next report
 * replaces them. The same dialog is also checked for a deleted report database and for no choice
 * at all, and the edit screen for Back and its menu.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.models.Construction_Observation_Model;

/** Issue 5: Edit form loads a report into Initial_details_edit, whose Continue lists its observations. */
@RunWith(RobolectricTestRunner.class)
public class EditFormTest {

    @Test
    public void editLoadsTheChosenReportAndContinueListsItsObservations() throws Exception {
        New_Home home = AppHost.syncedNewHome();
        String observed = AppHost.newReport(home, R.id.new_form, "Drainage Works", "2", "2080", "KMC-DR-2080-01", 5);
        // The report name is contract id, form id and suffix joined by underscores, and the
        // contract id holds only hyphens, so index 1 is the form id; for example
        // "KMC-DR-2080-01_AB12CD_N" gives "AB12CD".
        String formId = observed.split("_")[1];
        ExternalDatabase working = new ExternalDatabase(RuntimeEnvironment.getApplication());
        // Observations go to the working database first because the report's own file is only
        // written by the copy below; without that copy the next newReport would leave the chosen
        // report with no observations.
        working.addConstructionDetails(observation(formId, "Drain slope", "", "Market street", "Good", "03-06-2024 10:00"));
        working.addConstructionDetails(observation(formId, "Other", "Manhole cover", "Bus park", "Poor", "03-07-2024 11:00"));
        Files.copy(new File(CommonActivity.CURRENT_DB_PATH).toPath(),
                new File(CommonActivity.export_path + observed, observed + ".db").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The working database now holds this other report.
        AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-01", 9);

        home.findViewById(R.id.edit_form).performClick();
        ListView notUploaded = AppHost.latestDialog().findViewById(R.id.tab_report_listview);
        // Both reports are still unsent, so the dialog lists both of them.
        assertEquals(2, notUploaded.getCount());
        AppHost.chooseReport(notUploaded, observed);
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);

        // Robolectric only records the started intent, so it is replayed into an activity built by
        // hand.
        Intent editIntent = shadowOf(home).getNextStartedActivity();
        Initial_details_edit edit = Robolectric.buildActivity(Initial_details_edit.class, editIntent).setup().get();
        String date = ((EditText) edit.findViewById(R.id.date)).getText().toString();
        // The date field holds the date followed by a time, so only its first ten characters are
        // compared.
        assertEquals("03-05-2024", date.substring(0, 10));
        assertEquals("2", selected(edit, R.id.ward));
        assertEquals("Drainage Works", selected(edit, R.id.contract_scope));
        assertEquals("2080", selected(edit, R.id.d_year));
        assertEquals("KMC-DR-2080-01", selected(edit, R.id.contract_id));

        edit.findViewById(R.id.save).performClick();
        Intent listIntent = shadowOf(edit).getNextStartedActivity();
        // The form id passed on must be the one taken from the folder name, or Observation_List
        // would query another report's rows.
        assertEquals(formId, listIntent.getStringExtra("form_id"));
        Observation_List list = Robolectric.buildActivity(Observation_List.class, listIntent).setup().get();
        ListView observations = list.findViewById(R.id.observation_list);
        assertEquals(2, observations.getCount());
        assertFalse(list.findViewById(R.id.no_observation).isShown());
        // The row added last comes first. Its type is "Other", so the title shows
        // other_construction_type, and the second line joins location, rating and date with
        // newlines.
        assertEquals("Manhole cover", rowText(observations, 0, android.R.id.text1));
        assertEquals("Location: Bus park\nQuality rating: Poor\nDate: 03-07-2024 11:00",
                rowText(observations, 0, android.R.id.text2));
        assertEquals("Drain slope", rowText(observations, 1, android.R.id.text1));
    }

    @Test
    public void oldHomesEditLoadsTheChosenReport() {
        // The New_Home it returns is discarded; only the state it leaves behind in preferences and
        // databases is needed before Old_Home is built.
        AppHost.syncedNewHome();
        Old_Home home = Robolectric.buildActivity(Old_Home.class).setup().get();
        String chosen = AppHost.newReport(home, R.id.new_form, "Drainage Works", "2", "2080", "KMC-DR-2080-01", 5);
        AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-01", 9);

        home.findViewById(R.id.edit_form).performClick();
        AppHost.chooseReport(AppHost.latestDialog().findViewById(R.id.tab_report_listview), chosen);
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        Initial_details_edit edit = Robolectric.buildActivity(Initial_details_edit.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("03-05-2024", ((EditText) edit.findViewById(R.id.date)).getText().toString().substring(0, 10));
        assertEquals("KMC-DR-2080-01", selected(edit, R.id.contract_id));
    }

    @Test
    public void editScreensMenuGoesHomeAndASecondBackLeavesTheApp() {
        New_Home home = AppHost.syncedNewHome();
        String report = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2080", "KMC-RD-2080-01", 5);
        home.findViewById(R.id.edit_form).performClick();
        AppHost.chooseReport(AppHost.latestDialog().findViewById(R.id.tab_report_listview), report);
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        Initial_details_edit edit = Robolectric.buildActivity(Initial_details_edit.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The first Back only warns with a toast and keeps the task; the second moves the task to
        // the back.
        edit.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(edit).isTaskMovedToBack());
        edit.onBackPressed();
        assertTrue(shadowOf(edit).isTaskMovedToBack());

        // The action_search item starts New_Home and finishes the edit screen.
        shadowOf(edit).clickMenuItem(R.id.action_search);
        assertEquals(New_Home.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editOfAReportWhoseDatabaseIsGoneOpensNothing() {
        New_Home newHome = AppHost.syncedNewHome();
        // One body serves both homes, each making its own report with the same contract id.
        for (Activity home : new Activity[]{newHome, Robolectric.buildActivity(Old_Home.class).setup().get()}) {
            String gone = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2080", "KMC-RD-2080-01", 5);
            assertTrue(new File(CommonActivity.export_path + gone, gone + ".db").delete());
            // Takes the Observation_List intent that newReport left pending, so the assertNull
            // below sees only what the Edit dialog starts.
            shadowOf(home).getNextStartedActivity(); // the new report's Observation_List

            home.findViewById(R.id.edit_form).performClick();
            AppHost.chooseReport(AppHost.latestDialog().findViewById(R.id.tab_report_listview), gone);
            AppHost.tap(DialogInterface.BUTTON_POSITIVE);
            assertEquals("File does not exist", AppHost.latestMessage().toString());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void editWithNoReportChosenAsksForOne() {
        New_Home home = AppHost.syncedNewHome();
        home.findViewById(R.id.edit_form).performClick();
        // Confirms the dialog with no row chosen.
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", AppHost.latestMessage().toString());
    }

    /**
     * Fills only the fields the observation list shows; every other field keeps its default.
     */
    private static Construction_Observation_Model observation(String formId, String type, String otherType,
                                                              String location, String rating, String date) {
        Construction_Observation_Model observation = new Construction_Observation_Model();
        observation.form_id = formId;
        observation.const_type = type;
        observation.other_construction_type = otherType;
        observation.location = location;
        observation.quality_rating = rating;
        observation.date = date;
        return observation;
    }

    private static String selected(Initial_details_edit edit, int spinnerId) {
        return ((Spinner) edit.findViewById(spinnerId)).getSelectedItem().toString();
    }

    private static String rowText(ListView list, int position, int textId) {
        // Passing null as the convertView makes the adapter build a fresh row, so its text can be
        // read without laying out the ListView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }
}
