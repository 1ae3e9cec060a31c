/*
 * Plain holder for one invitation record: a numeric id plus content, reward and time strings, each
 * behind an unchecked getter and setter.
 */
package com.weltelor.android.bean;

public class InviteRecord {
    /**
     * Primitive id reads 0 when never set, so 0 cannot be told apart from a missing id.
     */
    private long id;
    private String invite_content;
    private String invite_reward;
    private String invite_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInvite_content() {
        return invite_content;
    }

    public void setInvite_content(String invite_content) {
        this.invite_content = invite_content;
    }

    public String getInvite_time() {
        return invite_time;
    }

    public void setInvite_time(String invite_time) {
        this.invite_time = invite_time;
    }

    public String getInvite_reward() {
        return invite_reward;
    }

    public void setInvite_reward(String invite_reward) {
        this.invite_reward = invite_reward;
    }
}
