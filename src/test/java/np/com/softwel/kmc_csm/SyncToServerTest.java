package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import syncserver.SyncServer;

/** Sync to server from New_Home: zip, account check, FTP upload, sync_api, U_ prefix. */
@RunWith(RobolectricTestRunner.class)
public class SyncToServerTest {

    @Test
    public void aReportIsUploadedEndToEnd() {
        New_Home home = AppHost.syncedNewHome();
        String report = AppHost.newReport(home, R.id.new_form, "Road Works", "1", "2081", "KMC-RD-2081-02", 5);

        home.findViewById(R.id.sync_to).performClick();
        AlertDialog lists = AppHost.latestDialog();
        AppHost.chooseReport(lists.findViewById(R.id.tab_report_listview), report);
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitUntil(() -> "File Upload Completed".equals(String.valueOf(AppHost.latestMessage())));

        assertTrue(new File(SyncServer.ftpRoot(), "file_zip/" + report + ".zip").isFile());
        assertTrue(SyncServer.isSynced(report + ".zip"));
        assertFalse(new File(CommonActivity.export_path + report).exists());
        assertTrue(new File(CommonActivity.export_path + "U_" + report, "U_" + report + ".db").isFile());
    }

    @Test
    public void syncWithNoReportChosenSaysSo() {
        AppHost.connect();
        New_Home home = Robolectric.buildActivity(New_Home.class).setup().get();
        AppHost.setAccount(home, AppHost.USER, AppHost.PASSWORD);
        home.findViewById(R.id.sync_to).performClick();
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        AppHost.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", AppHost.latestMessage());
    }
}
