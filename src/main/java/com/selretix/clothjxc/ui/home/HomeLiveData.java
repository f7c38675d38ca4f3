/*
 * Keeps one process-wide LiveData whose value is the object itself, carrying the home screen's
 * sale summary and the lunbotu list. Each setter stores its data, records which field changed in
 * changeType (1 for the sale info, 2 for the list) and republishes this object. Observers then
 * read changeType to decide which part of the screen to refresh.
 */
package com.selretix.clothjxc.ui.home;

import androidx.lifecycle.LiveData;

import com.selretix.clothjxc.bean.LunbotuEntity;
import com.selretix.clothjxc.bean.SaleBscInfo;

import java.util.ArrayList;

public class HomeLiveData extends LiveData<HomeLiveData> {

    private static HomeLiveData homeLiveData;
    int changeType; //改变的数据类型，数据驱动，根据类型选择是否是否特定的方法
    SaleBscInfo saleBscInfo;
    ArrayList<LunbotuEntity> lunbotuEntities = new ArrayList<>();

    /**
     * Created lazily on first call and then always returned, so every caller shares the same data
     * and observers.
     */
    public static HomeLiveData getInstance(){
        if(homeLiveData == null){
            homeLiveData = new HomeLiveData();
        }
        return homeLiveData;
    }

    public SaleBscInfo getSaleBscInfo() {
        return saleBscInfo;
    }

    public void setSaleBscInfo(SaleBscInfo saleBscInfo) {
        this.saleBscInfo = saleBscInfo;
        this.changeType = 1;
        // setValue must run on the main thread; because the value is this same object, observers
        // can read every field, and changeType tells them which one just changed.
        setValue(this);
    }

    public ArrayList<LunbotuEntity> getLunbotuEntities() {
        return lunbotuEntities;
    }

    public void setLunbotuEntities(ArrayList<LunbotuEntity> lunbotuEntities) {
        this.lunbotuEntities = lunbotuEntities;
        this.changeType = 2;
        setValue(this);
    }
}
