/*
 * Its abort() ends the caller by throwing a NullPointerException through throw null.
 */
package com.fenrorex.app51zxw.android.customControls;

public class NullThrower {
    public void abort() {
        throw null;
    }
}
