/*
 * Public id and unit text with no behaviour.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A unit of measure, a row of the internal "tbl_unit" table.
 */
public class UnitModel {
    public int id;
    public String unit;
}
