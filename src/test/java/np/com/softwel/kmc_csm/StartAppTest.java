/*
 * Starts the app the way the launcher does: it resolves the launch intent, builds New_Home from it
 * and checks the four cards are shown. A recursive walk over the decor view gathers every shown,
 * non-empty text, which is printed and checked. The decor view is then drawn into a bitmap and
 * saved as a PNG in the directory named by the "screen.dir" system property, or "target" by
 * default. The native graphics mode is what lets the drawing produce real pixels.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as the launcher does it; also the README's start command, which prints the
 * texts on the screen and writes its picture to target/new_home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherStartsNewHomeWithItsFourCards() throws Exception {
        AppHost.connect();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher activity must be New_Home.
        assertEquals(New_Home.class.getName(), launch.getComponent().getClassName());

        New_Home home = Robolectric.buildActivity(New_Home.class, launch).setup().get();
        View screen = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screen texts: " + texts);
        for (int id : new int[]{R.id.new_form, R.id.edit_form, R.id.sync_to, R.id.sync_from}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(texts.containsAll(List.of("New Form", "Edit Form", "Sync to Server", "Sync from Server")));

        // The bitmap takes the decor view's size after setup has laid it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The directory must already exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screen.dir", "target"), "new_home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first with each parent before its children, so the texts follow the order of the view
     * tree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
