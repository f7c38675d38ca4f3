/*
 * An empty class with no fields or methods.
 */
package com.selretix.clothjxc.utils;

public class CreateSupplierActivity {
}
