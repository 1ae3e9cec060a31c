/*
 * Holds one system message: its text, its time string, and an action_type and action_value pair,
 * all read-only.
 */
package com.weltelor.android.bean;

public class SystemMessage {
    private String msg_content;
    private String msg_time;
    private String action_type;
    private String action_value;

    public String getMsg_content() {
        return msg_content;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getAction_value() {
        return action_value;
    }
}
