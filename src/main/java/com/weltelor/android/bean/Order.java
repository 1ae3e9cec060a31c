/*
 * Holds one order: its id, time, status, toy count, address, post time, a toy image, a list of
 * Doll entries and delivery details (express name, number, status and link). Getters and setters
 * store and return values as given with no checks.
 */
package com.weltelor.android.bean;

import java.util.List;

/**
 * Unlike Doll, this class isn't Serializable, so holding Serializable Doll items does not make an
 * Order Java-serializable.
 */
public class Order {
    private long order_id;
    private String order_time;
    private int status;
    private String express_no;
    /**
     * toy_num is a separate value, not derived from toy_detail's size; nothing here keeps the two
     * equal.
     */
    private int toy_num;
    private String post_time;
    private String order_address;
    private String toy_img;
    /**
     * The getter hands back the stored list itself, so caller edits show up in this order; it is
     * null until set.
     */
    private List<Doll> toy_detail;


    /**
     * Delivery details are all plain strings; express_link is stored without any URL check.
     */
    private String express;
    private String express_status;
    private String express_link;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getToy_img() {
        return toy_img;
    }

    public void setToy_img(String toy_img) {
        this.toy_img = toy_img;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpress_no() {
        return express_no;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public int getToy_num() {
        return toy_num;
    }

    public void setToy_num(int toy_num) {
        this.toy_num = toy_num;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getOrder_address() {
        return order_address;
    }

    public void setOrder_address(String order_address) {
        this.order_address = order_address;
    }

    public List<Doll> getToy_detail() {
        return toy_detail;
    }

    public void setToy_detail(List<Doll> toy_detail) {
        this.toy_detail = toy_detail;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getExpress_status() {
        return express_status;
    }

    public void setExpress_status(String express_status) {
        this.express_status = express_status;
    }

    public String getExpress_link() {
        return express_link;
    }

    public void setExpress_link(String express_link) {
        this.express_link = express_link;
    }
}
