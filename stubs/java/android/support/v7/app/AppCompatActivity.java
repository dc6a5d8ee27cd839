// Stand-in for the support library's AppCompatActivity (served only as an AAR): a platform
// Activity whose setSupportActionBar makes the given Toolbar its action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        // Needs API 21; the library's setSupportActionBar also works below it.
        setActionBar(toolbar);
    }
}
