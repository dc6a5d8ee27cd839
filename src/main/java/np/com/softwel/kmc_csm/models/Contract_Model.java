/*
 * Plain holder whose getters feed the spinner lists: Initial_details reads getDyear and
 * getContract_id. Fields that a query does not select stay null, and id stays 0.
 */
package np.com.softwel.kmc_csm.models;

/**
 * One row of the internal "contract" table; each query fills only the columns it selects.
 */
public class Contract_Model {
    public int id;
    public String scope_id;
    public String contract_scope;
    public String ward_num;
    public String dcode;
    public String dyear;
    public String contract_id;
    public String contract_name;
    public String description;

    public String getDyear() {
        return dyear;
    }

    public String getContract_id() {
        return contract_id;
    }

    public String getContract_name() {
        return contract_name;
    }
}
