package com.weltelor.android.bean;

/**
 * One activity shortcut of catch/act_entrance; action_type and action_value go to PageJumpManager
 * on a tap.
 */
public class Function {

    private String icon;
    private String name;
    private String action_type;
    private String action_value;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getAction_value() {
        return action_value;
    }
}
