package np.com.softwel.kmc_csm;

/** Placeholder until issue 4 writes this screen. */
public class Initial_details extends CommonActivity {
}
