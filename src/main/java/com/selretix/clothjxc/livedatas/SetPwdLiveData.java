/*
 * Holds password-reset form state and an SMS resend countdown in one lazily created LiveData that
 * publishes itself as its own value. Only setTimer calls setValue, so observers hear about
 * countdown changes while the other setters change fields silently. startTimer drives setTimer
 * once a second for 60 seconds and clears the text on finish. Because LiveData.setValue must run
 * on the main thread, setTimer and the timer callbacks need that thread.
 */
package com.selretix.clothjxc.livedatas;

import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;

public class SetPwdLiveData extends LiveData<SetPwdLiveData> {
    /**
     * This is created on the first getInstance call and returned by every later call while the
     * field stays non-null, so form state outlives any single screen.
     */
    public static SetPwdLiveData setPwdLiveData=null;

    /**
     * This is the countdown text read by observers, for example "42s", or an empty string once the
     * countdown has finished.
     */
    String timer;

    String phone_number;
    String phone_verify_code;
    String uuid;
    String first_pwd;
    String confirm_pwd;
    String sms_code;
    CountDownTimer countDownTimer;
    public static SetPwdLiveData getInstance(){
        if(setPwdLiveData==null){
            setPwdLiveData=new SetPwdLiveData();
        }
        return setPwdLiveData;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer=timer;
        // This publishes this same object, so observers read the new timer and all other fields
        // through the getters.
        setValue(this);
    }

    public String getPhone_number() {
        return phone_number;
    }

    /**
     * Unlike setTimer, this setter and the other field setters store the value without notifying
     * observers.
     */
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

    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimer countDownTimer) {
        // This replaces the stored reference only; it neither starts nor cancels the timer passed
        // in.
        this.countDownTimer = countDownTimer;
    }

    @Override
    public String toString() {
        return "SetPwdLiveData{" +
                "timer='" + timer + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", phone_verify_code='" + phone_verify_code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", first_pwd='" + first_pwd + '\'' +
                ", confirm_pwd='" + confirm_pwd + '\'' +
                ", sms_code='" + sms_code + '\'' +
                '}';
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {
        //倒计时60秒，间隔1秒
        countDownTimer = new CountDownTimer(60000, 1000) {
            //在规定的间隔时间内回调一次的方法
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 1500 ms left shows "1s" and 999 ms
                // shows "0s".
                long seconds = millisUntilFinished / 1000;
                // Each tick publishes through setTimer, so observers receive a fresh value about
                // once per second until onFinish.
                setTimer(seconds + "s");
            }

            //倒计时完成之后清空倒计时文字
            @Override
            public void onFinish() {
                setTimer("");
            }
        }.start();
    }
}
