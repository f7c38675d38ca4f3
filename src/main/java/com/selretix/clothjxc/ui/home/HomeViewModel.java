/*
 * Exposes the shared HomeLiveData singleton to the UI; every instance starts with that same object
 * unless setHomeLiveData replaces it.
 */
package com.selretix.clothjxc.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {


    HomeLiveData homeLiveData = HomeLiveData.getInstance();

    public HomeLiveData getHomeLiveData() {
        return homeLiveData;
    }

    public void setHomeLiveData(HomeLiveData homeLiveData) {
        this.homeLiveData = homeLiveData;
    }

}
