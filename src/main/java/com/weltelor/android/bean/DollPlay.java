/*
 * Groups what a play room carries: room id and name, cost, status, tags, an account string, the
 * playing user, a list of catch users, a Doll detail, toy name and image, an IP address and port,
 * front and side RTMP URLs and a power timeout. All access goes through plain getters and setters,
 * which store and return the given references without copies or checks.
 */
package com.weltelor.android.bean;

import java.io.Serializable;
import java.util.List;

public class DollPlay implements Serializable {
    private String room_id;
    private String cost;
    /**
     * status and power_timeout are primitives that read 0 when unset; this class fixes no meaning
     * for their values.
     */
    private int status;
    private String tags;
    private String my_account;
    private User playing_user;
    /**
     * The getter returns the stored list itself, so changes a caller makes to it are seen by this
     * object; it is null until set.
     */
    private List<User> catch_list;
    private Doll detail;
    /**
     * toy_name and toy_img are kept apart from detail's own toy_name and toy_img; no setter here
     * syncs them, so callers must update both if they should agree.
     */
    private String toy_name;
    private String ip_address;
    private String front_rtmp_url;
    private String side_rtmp_url;
    private String room_name;
    /**
     * Pairs with ip_address; as a primitive it reads 0 until set.
     */
    private int ip_port;
    private int power_timeout;
    private String toy_img;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getToy_img() {
        return toy_img;
    }

    public void setToy_img(String toy_img) {
        this.toy_img = toy_img;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMy_account() {
        return my_account;
    }

    public void setMy_account(String my_account) {
        this.my_account = my_account;
    }

    public User getPlaying_user() {
        return playing_user;
    }

    public void setPlaying_user(User playing_user) {
        this.playing_user = playing_user;
    }

    public List<User> getCatch_list() {
        return catch_list;
    }

    public void setCatch_list(List<User> catch_list) {
        this.catch_list = catch_list;
    }

    public Doll getDetail() {
        return detail;
    }

    public void setDetail(Doll detail) {
        this.detail = detail;
    }

    public String getToy_name() {
        return toy_name;
    }

    public void setToy_name(String toy_name) {
        this.toy_name = toy_name;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getFront_rtmp_url() {
        return front_rtmp_url;
    }

    public void setFront_rtmp_url(String front_rtmp_url) {
        this.front_rtmp_url = front_rtmp_url;
    }

    public String getSide_rtmp_url() {
        return side_rtmp_url;
    }

    public void setSide_rtmp_url(String side_rtmp_url) {
        this.side_rtmp_url = side_rtmp_url;
    }

    public int getIp_port() {
        return ip_port;
    }

    public void setIp_port(int ip_port) {
        this.ip_port = ip_port;
    }

    public int getPower_timeout() {
        return power_timeout;
    }

    public void setPower_timeout(int power_timeout) {
        this.power_timeout = power_timeout;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
