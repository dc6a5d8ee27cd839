/*
 * Sends reports with Sync to server from both homes and follows each one to its end: the zip
 * arrives under file_zip in the FTP root, the server marks it synced, and the local folder and
 * database are renamed with a "U_" prefix. A failed upload after a good one must still be reported
 * as failed, without any parser call on the main thread. A report whose database was deleted must
 * be refused with "File does not exist" and must not be recreated from the working database, which
 * by then holds another report.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import syncserver.SyncServer;

/** Sync to server from New_Home: zip, account check, FTP upload, sync_api, U_ prefix. */
@RunWith(RobolectricTestRunner.class)
public class SyncToServerTest {

    @Test
    public void aReportIsUploadedEndToEnd() {
        New_Home home = AppHost.syncedNewHome();
        String report = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-02", 5);

        AppHost.syncTo(home, report);
        // The upload finishes asynchronously, so the test polls until the completion message
        // appears.
        AppHost.waitUntil(() -> "File Upload Completed".equals(String.valueOf(AppHost.latestMessage())));

        assertTrue(new File(SyncServer.ftpRoot(), "file_zip/" + report + ".zip").isFile());
        assertTrue(SyncServer.isSynced(report + ".zip"));
        // After success the unsent folder is gone and both the folder and its database carry the
        // "U_" prefix.
        assertFalse(new File(CommonActivity.export_path + report).exists());
        assertTrue(new File(CommonActivity.export_path + "U_" + report, "U_" + report + ".db").isFile());
    }

    @Test
    public void anUploadThatFailsAfterAGoodOneIsReportedAsFailed() {
        New_Home newHome = AppHost.syncedNewHome();
        for (Activity home : new Activity[]{newHome, Robolectric.buildActivity(Old_Home.class).setup().get()}) {
            AppHost.WatchedParser parser = new AppHost.WatchedParser(home);
            String good = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-02", 5);
            // Same contract but a different last argument, giving a second report with its own
            // form id.
            String refused = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-02", 6);
            AppHost.syncTo(home, good);
            AppHost.waitUntil(() -> "File Upload Completed".equals(String.valueOf(AppHost.latestMessage())));

            // a folder stands where the server would store the zip, so it refuses the upload
            assertTrue(new File(SyncServer.ftpRoot(), "file_zip/" + refused + ".zip").mkdirs());
            AppHost.syncTo(home, refused);
            // A good earlier upload must not hide this failure; the failure message must be shown.
            AppHost.waitUntil(() -> "Image Upload Failed. Please try again".equals(String.valueOf(AppHost.latestMessage())));
            assertFalse(SyncServer.isSynced(refused + ".zip"));
            assertEquals(List.of(), parser.onMainThread);
        }
    }

    @Test
    public void aReportWhoseDatabaseIsGoneIsNeitherOverwrittenNorUploaded() {
        New_Home newHome = AppHost.syncedNewHome();
        for (Activity home : new Activity[]{newHome, Robolectric.buildActivity(Old_Home.class).setup().get()}) {
            String gone = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-02", 7);
            // the working database now holds this other report
            AppHost.newReport(home, R.id.new_form, "Drainage Works", "2", "2080", "KMC-DR-2080-01", 8);
            File db = new File(CommonActivity.export_path + gone, gone + ".db");
            assertTrue(db.delete());

            AppHost.syncTo(home, gone);
            assertEquals("File does not exist", AppHost.latestMessage());
            // The missing file must not be written back from the working database.
            assertFalse(db.exists());
        }
    }

    @Test
    public void syncWithNoReportChosenSaysSo() {
        AppHost.connect();
        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);
        home.findViewById(R.id.sync_to).performClick();
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        // The no-selection message appears only after the second positive tap.
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", AppHost.latestMessage());
    }
}
