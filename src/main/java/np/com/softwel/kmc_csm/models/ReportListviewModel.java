/*
 * Only a private name with a getter and a setter; the name is null until set.
 */
package np.com.softwel.kmc_csm.models;

/**
 * One report folder shown in the home screens' report lists.
 */
public class ReportListviewModel {
    private String report_name;

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }
}
