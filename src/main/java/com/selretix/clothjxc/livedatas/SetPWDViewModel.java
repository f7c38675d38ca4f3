/*
 * Hands a screen the process-wide SetPwdLiveData singleton, so every SetPWDViewModel shares the
 * same password-reset state and countdown.
 */
package com.selretix.clothjxc.livedatas;

import androidx.lifecycle.ViewModel;

//desc: 自定义ViewModel

public class SetPWDViewModel extends ViewModel {
    private SetPwdLiveData setPwdLiveData=SetPwdLiveData.getInstance();

    public SetPWDViewModel(){

    }

    public SetPwdLiveData getSetPwdLiveData() {
        // This returns getInstance() again rather than the field, so it follows whatever instance
        // the static accessor currently holds.
        return SetPwdLiveData.getInstance();
    }

}
