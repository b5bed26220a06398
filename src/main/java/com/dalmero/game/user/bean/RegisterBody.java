package com.dalmero.game.user.bean;

/**
 * JSON body of user/register; Gson writes the field names as the keys.
 */
public class RegisterBody {
    private String user;
    /**
     * Sent exactly as set.
     */
    private String pass;
    /**
     * Device id, "AID:<android id>;IMEI:<imei>".
     */
    private String did;
    /**
     * SMS code, only for a phone registration.
     */
    private String code;
    /**
     * 0 registers a user name, 1 a phone number.
     */
    private int is_mobile;

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Only the password can be read back; the other fields are write-only.
     */
    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Left at 0 it registers a user name, so a phone registration has to set 1.
     */
    public void setIs_mobile(int is_mobile) {
        this.is_mobile = is_mobile;
    }
}
