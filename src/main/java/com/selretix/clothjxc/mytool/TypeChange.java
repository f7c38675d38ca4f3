/*
 * Converts between price strings, BigDecimal and display text. Empty input parses as zero, and a
 * null decimal prints as "0".
 */
package com.selretix.clothjxc.mytool;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TypeChange {
    public static BigDecimal getDecimal(String price) {
        // Parsing goes through double, so "0.1" becomes 0.1 via Double.toString. Non-numeric text
        // throws NumberFormatException, and a null string counts as empty.
        return BigDecimal.valueOf(TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price));
    }

    @SuppressLint("DefaultLocale")
    public static String DecimalToString(BigDecimal decimal) {
        // This prints at most two decimals and drops trailing zeros, with no grouping. So 12.50
        // gives "12.5" and 3.456 gives "3.46" under DecimalFormat's default HALF_EVEN rounding.
        DecimalFormat decimalFormat = new DecimalFormat("#####.##");
        if (decimal == null) {
            return "0";
        }
        return decimalFormat.format(decimal);
    }
    @SuppressLint("DefaultLocale")
    public static String DecimalToStringInt(BigDecimal decimal) {
        // No fraction digits are printed, and rounding is HALF_EVEN, so 2.5 gives "2" and 3.5
        // gives "4".
        DecimalFormat decimalFormat = new DecimalFormat("#####");
        if (decimal == null) {
            return "0";
        }
        return decimalFormat.format(decimal);
    }
}
