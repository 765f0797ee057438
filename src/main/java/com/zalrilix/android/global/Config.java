/*
 * Holds one process-wide static flag, addressAdded, starting false.
 */
package com.zalrilix.android.global;

public class Config {

    static public boolean addressAdded;

}
