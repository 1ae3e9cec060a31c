/*
 * Carries one toy record: its name, height, description, id, image and cover references, a catch
 * id, time and flag, a count, source and guess cost, plus two boolean flags. Every field is
 * reached only through a plain getter and setter with no checks, so nulls and any numbers pass
 * straight through.
 */
package com.weltelor.android.bean;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the runtime derives one from the class
 * shape, and adding, removing or retyping a field breaks reading copies serialized before the
 * change.
 */
public class Doll implements Serializable {

    private String toy_name;
    private String height;
    private String description;
    /**
     * Primitive ids read 0 when never set, not null.
     */
    private long toy_id;
    private String toy_img;
    private long catch_id;
    private String catch_time;
    private int is_catch;
    /**
     * Defaults to false; its accessors are isChecked and setChecked, not getIsChecked.
     */
    private boolean isChecked;
    private String imgs;
    private int toy_num;
    private String source;
    /**
     * Starts true, so a Doll reports isOwn() as true until setOwn(false) is called.
     */
    private boolean isOwn = true;
    private String toy_cover;
    private String guess_cost;

    public String getToy_name() {
        return toy_name;
    }

    public void setToy_name(String toy_name) {
        this.toy_name = toy_name;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getToy_id() {
        return toy_id;
    }

    public void setToy_id(long toy_id) {
        this.toy_id = toy_id;
    }

    public String getToy_img() {
        return toy_img;
    }

    public void setToy_img(String toy_img) {
        this.toy_img = toy_img;
    }

    public String getCatch_time() {
        return catch_time;
    }

    public void setCatch_time(String catch_time) {
        this.catch_time = catch_time;
    }

    public int getIs_catch() {
        return is_catch;
    }

    public void setIs_catch(int is_catch) {
        this.is_catch = is_catch;
    }

    public long getCatch_id() {
        return catch_id;
    }

    public void setCatch_id(long catch_id) {
        this.catch_id = catch_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public int getToy_num() {
        return toy_num;
    }

    public void setToy_num(int toy_num) {
        this.toy_num = toy_num;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }

    public String getToy_cover() {
        return toy_cover;
    }

    public void setToy_cover(String toy_cover) {
        this.toy_cover = toy_cover;
    }

    public String getGuess_cost() {
        return guess_cost;
    }

    public void setGuess_cost(String guess_cost) {
        this.guess_cost = guess_cost;
    }
}
