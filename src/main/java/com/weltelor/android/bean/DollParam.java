/*
 * Read-only holder of six integer claw machine parameters, with getters only; no constructor or
 * setters fill them, so values stay 0 unless set from outside.
 */
package com.weltelor.android.bean;

/**
 * Timing and power parameters of a claw machine.
 */
public class DollParam {

    private int power_timeout;
    private int power_catch;
    private int power_ontop;
    private int power_move;
    private int power_max;
    private int hold_height;

    public int getPower_timeout() {
        return power_timeout;
    }

    public int getPower_catch() {
        return power_catch;
    }

    public int getPower_ontop() {
        return power_ontop;
    }

    public int getPower_move() {
        return power_move;
    }

    public int getPower_max() {
        return power_max;
    }

    public int getHold_height() {
        return hold_height;
    }
}
