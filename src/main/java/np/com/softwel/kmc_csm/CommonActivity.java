/*
 * Gives every screen one base class. Its onCreate resets two static paths that any class can read
 * without a context: export_path for report folders and CURRENT_DB_PATH for the working database.
 * CURRENT_DB_PATH stays empty until the first screen has been created. Screens call AlertMessage
 * for one-button notices and AnimationShrink30 as tap feedback. They call listOfFolders to list
 * the reports under export_path and isOnline to probe the network.
 */
package np.com.softwel.kmc_csm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the report folder, the working database and the helpers the screens share.
 */
public class CommonActivity extends AppCompatActivity {
    /** Folder of the report folders, KMC_CSM under external storage; set again by each screen. */
    public static String export_path = Environment.getExternalStorageDirectory() + "/KMC_CSM/";
    /** Path of the working database kmc_csm_ex.db; set by each screen. */
    public static String CURRENT_DB_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        export_path = Environment.getExternalStorageDirectory() + "/KMC_CSM/";
        // getDatabasePath only resolves a path inside the app's database folder and creates no
        // file, so the path is valid before the working database exists.
        CURRENT_DB_PATH = getDatabasePath("kmc_csm_ex.db").getPath();
    }

    /**
     * Returns as soon as the dialog is shown, not when it is closed. OK only dismisses the dialog,
     * so nothing can be chained on the user's answer.
     */
    public void AlertMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /** Shrinks the tapped view by 30% and back. */
    public void AnimationShrink30(Context context, View view) {
        // The pivot at 0.5, 0.5 relative to the view scales it around its centre, and 1 to 0.7 on
        // both axes is the 30% shrink. With one repeat in REVERSE mode, the 150 ms shrink plays
        // forward and then back, 300 ms in all, and the view ends at full size.
        Animation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setDuration(150);
        shrink.setRepeatCount(1);
        shrink.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shrink);
    }

    /** Names of the report folders under export_path; files such as the zips beside them are left out. */
    public List<String> listOfFolders() {
        List<String> folders = new ArrayList<>();
        // listFiles returns null when export_path is missing, is not a directory or cannot be
        // read, so that case yields an empty list instead of an exception. Names come in listFiles
        // order, which is not sorted.
        File[] files = new File(export_path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        return folders;
    }

    // method to check for Internet connectivity
    public boolean isOnline() {

        Runtime runtime = Runtime.getRuntime();

        try {

            // Runs the ping binary for a single packet to a fixed address.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");

            // waitFor blocks the calling thread until ping exits. Exit value 0 means a reply came
            // back. Any other value, a failure to start or an interruption gives false.
            int     exitValue = ipProcess.waitFor();

            return (exitValue == 0);

        } catch (IOException e)          { e.printStackTrace(); }

        catch (InterruptedException e) { e.printStackTrace(); }


        return false;

    }
}
