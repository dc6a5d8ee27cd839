/*
 * Plain holder that ties an observation item's text to a contract id.
 */
package np.com.softwel.kmc_csm.models;

/**
 * An observation item of a contract, a row of the internal "tbl_observation_items" table.
 */
public class ObservationItemModel {
    public int observation_id;
    public String contract_id;
    public String observation_item;
}
