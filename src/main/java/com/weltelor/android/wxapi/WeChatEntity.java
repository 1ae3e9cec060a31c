/*
 * Serializable holder for a WeChat profile and the outcome of a share.
 */
package com.weltelor.android.wxapi;

import java.io.Serializable;

public class WeChatEntity implements Serializable {
    public String avatar;
    public String nickname;//微信昵称
    public String union_id;//微信ID
    public String transaction;//用于判断微信分享的类型
    public int shareStatus = -1;//本次微信分享的状态
}
