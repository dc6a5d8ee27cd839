/*
 * Plain holder that ties a file's name, note and type to its record through form_id.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A file attached to a record, a row of the external "file" table. id is the file_id column.
 */
public class File_Model {
    public int id;
    public String uuid;
    public String form_id;
    public String file_name;
    public String file_note;
    public String file_type;
}
