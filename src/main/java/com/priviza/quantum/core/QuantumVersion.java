/*
 * Holds the program's version number as one compile-time string constant.
 */
package com.priviza.quantum.core;

public final class QuantumVersion {

    public static final String CURRENT = "0.8.176";

    private QuantumVersion() {}
}
