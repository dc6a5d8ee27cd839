/*
 * Public id and event text with no behaviour.
 */
package np.com.softwel.kmc_csm.models;

/**
 * One entry of the event list, a row of the internal "events" table.
 */
public class EventsSpinnerModel {
    public int id;
    public String event;
}
