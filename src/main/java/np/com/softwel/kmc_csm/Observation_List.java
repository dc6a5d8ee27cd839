package np.com.softwel.kmc_csm;

/** Placeholder until issue 5 writes this screen. */
public class Observation_List extends CommonActivity {
}
