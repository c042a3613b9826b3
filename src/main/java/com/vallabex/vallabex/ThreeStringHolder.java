/*
 * Its constructor takes three strings; the class declares no fields or methods.
 */
package com.vallabex.vallabex;

public class ThreeStringHolder {

    public ThreeStringHolder(String str1, String str2, String str3) {
    }
}
