/*
 * Plain holder. Coordinates and elevation are doubles, so an unset value reads 0.0, while the
 * message priority is kept as text.
 */
package np.com.softwel.kmc_csm.models;

/**
 * One recorded event, a row of the external "event_recording" table. id is the event_id column
 * and event the "events" column.
 */
public class EventsRecordingModel {
    public int id;
    public String uuid;
    public String contract_id;
    public String form_id;
    public String date;
    public double latitude;
    public double longitude;
    public double elevation;
    public String event;
    public String remarks;
    public String observations;
    public String msg_priority;
}
