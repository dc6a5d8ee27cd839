/*
 * setContext must be called before execute, because doInBackground uses context with no check. The
 * single parameter is the download URL. The body streams the response into update.apk, replacing
 * any earlier file, and then starts an ACTION_VIEW intent with the apk MIME type. Any exception is
 * only logged, and the task returns null either way, so callers get no result.
 */
package np.com.softwel.kmc_csm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's apk from the URL given to execute into the external cache folder and hands
 * it to the package installer.
 */
public class UpdateApp extends AsyncTask<String, Void, Void> {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.connect();

            File dir = context.getExternalCacheDir();
            if (dir == null) {
                // External storage is not available, so there is nowhere the installer can read.
                return null;
            }
            dir.mkdirs();
            File apk = new File(dir, "update.apk");

            InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream(apk);
            // Each pass writes exactly the bytes that were read, from 1 up to 4096. read returns
            // -1 only at the end of the stream.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.close();
            input.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context need not be an Activity, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("UpdateApp", "Update error! " + e);
        } finally {
            // Released in finally, so the connection is closed on success, on an error and on the
            // early return when there is no cache folder.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
