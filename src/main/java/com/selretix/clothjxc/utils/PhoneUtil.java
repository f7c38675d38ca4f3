/*
 * Validates phone text. Null gives false instead of throwing, and the whole string must match the
 * pattern.
 */
package com.selretix.clothjxc.utils;

/**
 * Checks of phone numbers.
 */
public class PhoneUtil {
    /**
     * A mainland mobile number: 11 digits, starting with 1 and a digit from 3 to 9.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
