/*
 * Stand-in for com.jidesoft.utils.Lm, the licence check of the commercial JIDE components, which
 * no package registry serves. The stand-in components need no licence, so it accepts no key.
 */
package com.jidesoft.utils;

public class Lm {

    /**
     * Verifies nothing: says so on stderr and returns.
     */
    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        System.err.println("Component licence of " + companyName + " for " + projectName + " is not verified.");
    }
}
