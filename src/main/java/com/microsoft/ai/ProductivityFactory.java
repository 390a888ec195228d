/*
 * Gives package-external callers the singleton as a LensProcessor, because the implementing class
 * is package-private.
 */
package com.microsoft.ai;

public class ProductivityFactory {
    public static LensProcessor getInstance() {
        return OfficeLensProductivity.getInstance();
    }
}
