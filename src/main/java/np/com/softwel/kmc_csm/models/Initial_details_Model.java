/*
 * Holder that Initial_details.save fills and that Google_Map and the tests read back. There is a
 * getter for every field except username. istestdata is a boolean, so an unset record reads false,
 * and id stays 0 until a query fills it.
 */
package np.com.softwel.kmc_csm.models;

/**
 * One saved record's initial details, a row of the external "initial_details" table. username is
 * stored in the "email" column.
 */
public class Initial_details_Model {
    public int id;
    public String form_id;
    public String date;
    public String ward_no;
    public String contract_scope;
    public String dyear;
    public String contract_id;
    public String contract_name;
    public String username;
    public boolean istestdata;

    public int getId() {
        return id;
    }

    public String getForm_id() {
        return form_id;
    }

    public String getDate() {
        return date;
    }

    public String getWard_no() {
        return ward_no;
    }

    public String getContract_scope() {
        return contract_scope;
    }

    public String getDyear() {
        return dyear;
    }

    public String getContract_id() {
        return contract_id;
    }

    public String getContract_name() {
        return contract_name;
    }

    public boolean getIstestdata() {
        return istestdata;
    }
}
