/*
 * Gives a screen the shared UserAgreePolicyLiveData, captured when the ViewModel is built. As a
 * result, every such ViewModel observes the same policy and permission state.
 */
package com.selretix.clothjxc.livedatas;

import androidx.lifecycle.ViewModel;

public class UserAgreePolicyViewModel extends ViewModel {
    private UserAgreePolicyLiveData userAgreePolicyLiveData=UserAgreePolicyLiveData.getInstance();

    public UserAgreePolicyViewModel(){

    }

    public UserAgreePolicyLiveData getUserAgreePolicyLiveData(){
        return userAgreePolicyLiveData;
    }

}
