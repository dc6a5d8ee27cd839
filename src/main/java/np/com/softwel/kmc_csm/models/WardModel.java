/*
 * Plain holder. Only the name has a getter, which Initial_details uses to fill the ward spinner.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A ward name and its code, as kept in the internal "tbl_wards" table.
 */
public class WardModel {
    public String ward;
    public String ward_code;

    public String getWard() {
        return ward;
    }
}
