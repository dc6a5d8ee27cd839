/*
 * Two public string fields that callers fill directly.
 */
package np.com.softwel.kmc_csm.models;

/**
 * A user's login name and password, as kept in the "user_detail" tables.
 */
public class UserDetailModel {
    public String username;
    public String password;
}
