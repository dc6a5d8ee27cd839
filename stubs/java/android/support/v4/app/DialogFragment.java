// Stand-in for the support library's DialogFragment (served only as an AAR): the platform's
// DialogFragment under the support name, shown through the activity's getFragmentManager().
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
