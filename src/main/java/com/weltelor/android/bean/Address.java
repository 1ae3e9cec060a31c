/*
 * Holds one delivery address: server id, recipient name, phone, region prefix, detailed address,
 * and a selection flag. Serializable, so it can travel in an Intent or Bundle.
 */
package com.weltelor.android.bean;

import java.io.Serializable;

/**
 * One delivery address of user/delivery_address; checked is kept on the client only.
 */
public class Address implements Serializable {
    private long id;
    private String name;
    private String phone;
    private String address_pre;
    private String detailed_address;
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress_pre() {
        return address_pre;
    }

    public String getDetailed_address() {
        return detailed_address;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The only setter; every other field is read-only once filled.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
