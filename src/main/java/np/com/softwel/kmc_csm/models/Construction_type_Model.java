/*
 * Public id and text fields with no behaviour; callers fill both directly.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A construction type or observation item: its id and its text.
 */
public class Construction_type_Model {
    public int id;
    public String type;
}
