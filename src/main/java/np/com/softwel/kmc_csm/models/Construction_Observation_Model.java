/*
 * Plain data holder with public fields and no logic. Coordinates and elevation are doubles, while
 * quantity, rating and status are kept as text. Google_Map reads the two coordinates, and
 * Observation_List reads the type, location, rating and date.
 */
package np.com.softwel.kmc_csm.models;

/**
 * One construction observation, a row of the external "construction_observation_detail" table.
 * const_type is stored in the "construction_type" column and elevation in "altitude".
 */
public class Construction_Observation_Model {
    public int cons_id;
    public String uuid;
    public String form_id;
    public String contract_id;
    public String scope_id;
    public String date;
    public String const_type;
    public String other_construction_type;
    public String location;
    public String observation_notes;
    public String quality_rating;
    public String observation_status;
    public double point_latitude;
    public double point_longitude;
    public double elevation;
    public String quantity;
    public String unit;
}
