/*
 * Keeps the login form's values in one shared object, so separate screens can fill it in step by
 * step and it can be sent as one piece.
 */
package com.selretix.clothjxc.bean;

/**
 * What the login and registration screens collect (login_type 1 = SMS code, 2 = user name and
 * password); one instance for the whole process. Sent whole as JSON, so the field names are the
 * server's keys.
 */
public class LoginInfor {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static LoginInfor instance;

    /**
     * A primitive int, so it reads 0 until a screen sets 1 or 2.
     */
    private int login_type;
    private String phone_number;
    private String verify_code;
    private String sms_code;
    private String username;
    /**
     * The class has no reset, so values from an earlier attempt stay until a setter overwrites
     * them.
     */
    private String pwd;

    /**
     * Synchronized so two threads calling at the same time cannot each create an instance; every
     * later call returns the same object.
     */
    public static synchronized LoginInfor getInstance() {
        if (instance == null) {
            instance = new LoginInfor();
        }
        return instance;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
