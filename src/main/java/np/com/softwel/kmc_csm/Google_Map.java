package np.com.softwel.kmc_csm;

/** Placeholder until issue 7 writes this screen. */
public class Google_Map extends CommonActivity {
}
