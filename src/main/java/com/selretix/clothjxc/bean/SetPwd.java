/*
 * Packs the parameters of a set-new-password request, copying them from a SetPwdLiveData when it
 * is built, and implements Serializable. The only constructor needs the live data object, so there
 * is no way to create an empty instance.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.livedatas.SetPwdLiveData;

import java.io.Serializable;

/*用来传递设置新密码请求的参数的封装类*/
public class SetPwd implements Serializable {
    String phone_number;
    String phone_verify_code;
    String uuid;
    /**
     * first_pwd and confirm_pwd are both kept as given; this class does not compare them.
     */
    String first_pwd;
    String confirm_pwd;
    String sms_code;

    /**
     * Reads each of the six values once and stores the String references. Later changes to the
     * live data therefore do not reach this object. A null setPwdLiveData throws
     * NullPointerException.
     */
    public SetPwd(SetPwdLiveData setPwdLiveData){
        this.phone_number = setPwdLiveData.getPhone_number();
        this.phone_verify_code = setPwdLiveData.getPhone_verify_code();
        this.uuid = setPwdLiveData.getUuid();
        this.first_pwd = setPwdLiveData.getFirst_pwd();
        this.confirm_pwd = setPwdLiveData.getConfirm_pwd();
        this.sms_code = setPwdLiveData.getSms_code();
    }
    public String getPhone_number() {
        return phone_number;
    }
    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
    public String getPhone_verify_code() {
        return phone_verify_code;
    }

    public void setPhone_verify_code(String phone_verify_code) {
        this.phone_verify_code = phone_verify_code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirst_pwd() {
        return first_pwd;
    }

    public void setFirst_pwd(String first_pwd) {
        this.first_pwd = first_pwd;
    }

    public String getConfirm_pwd() {
        return confirm_pwd;
    }

    public void setConfirm_pwd(String confirm_pwd) {
        this.confirm_pwd = confirm_pwd;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }
}
