/*
 * Its constructor takes six strings; the class declares no fields or methods.
 */
package com.vallabex.vallabex;

public class SixStringHolder {

    public SixStringHolder(String l1, String l2, String l3, String r1, String r2, String r3) {
    }
}
