package com.weltelor.android.bean;

/**
 * One banner of res/banners; action_type and action_value go to PageJumpManager on a tap.
 */
public class WaBanner {

    private String image;
    private String action_type;
    private String action_value;

    public String getImage() {
        return image;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getAction_value() {
        return action_value;
    }
}
