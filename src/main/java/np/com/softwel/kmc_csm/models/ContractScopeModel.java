/*
 * Plain holder. scope_id is numeric here, whereas Contract_Model keeps it as text.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A contract scope fetched from the server, a row of the internal "tbl_scopes" table.
 */
public class ContractScopeModel {
    public int scope_id;
    public String scope_name;
    public String status;
}
