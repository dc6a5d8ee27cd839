/*
 * Two public string fields with no behaviour.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A district and its abbreviation, a row of the internal "abbr_district" table.
 */
public class DistrictAbbrModel {
    public String district_name;
    public String district_abbr;
}
