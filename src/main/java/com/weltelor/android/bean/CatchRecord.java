package com.weltelor.android.bean;

import java.util.List;

/**
 * The dolls of one day of the catch log, grouped on the client.
 */
public class CatchRecord {
    private List<Doll> dolls;

    public List<Doll> getDolls() {
        return dolls;
    }

    public void setDolls(List<Doll> dolls) {
        this.dolls = dolls;
    }
}
