/*
 * A ViewModel that only stores a timer string, a phone number and a verification code. It has no
 * logic of its own.
 */
package com.selretix.clothjxc.livedatas;

import androidx.lifecycle.ViewModel;

public class PhoneViewModel extends ViewModel {
    public String timer;
    String phone_number;
    String phone_verify_code;

    public PhoneViewModel() {

    }
}
