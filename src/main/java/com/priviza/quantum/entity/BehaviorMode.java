package com.priviza.quantum.entity;

/**
 * Top-level behavior modes for the Companion.
 *
 *  - STANDING: the only mode.
 */
public enum BehaviorMode {
    /**
     * Because this is the only constant, setMode can never log a transition.
     */
    STANDING
}
