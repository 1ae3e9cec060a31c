/*
 * Holds one pay plan's values, all as strings, for a multi-item list adapter, which asks
 * getItemType to pick the row layout. The nullable fields are public Java fields with hand-written
 * accessors; the rest are lateinit.
 */
package com.qq5.wawa.android.pay

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * getItemType returns 2 only when desc is non-null and contains the marker text; a null desc or
 * any other text gives 1.
 */
class PayPlan : MultiItemEntity {
    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var plan_id: String
    lateinit var name: String
    lateinit var extra: String
    @JvmField var desc: String? = null

    fun getDesc(): String? {
        return desc
    }

    fun setDesc(desc: String?) {
        this.desc = desc
    }

    lateinit var coins: String
    @JvmField var percent: String? = null

    fun getPercent(): String? {
        return percent
    }

    fun setPercent(percent: String?) {
        this.percent = percent
    }

    @JvmField var mark: String? = null

    lateinit var origin_coins: String
    fun getMark(): String? {
        return mark
    }

    fun setMark(mark: String?) {
        this.mark = mark
    }

    lateinit var price: String
    @JvmField var card_days: String? = null

    fun getCard_days(): String? {
        return card_days
    }

    fun setCard_days(card_days: String?) {
        this.card_days = card_days
    }

    @JvmField var left_days: String? = null

    fun getLeft_days(): String? {
        return left_days
    }

    fun setLeft_days(left_days: String?) {
        this.left_days = left_days
    }

    @JvmField var is_get_coins: String? = null

    fun is_get_coins(): String? {
        return is_get_coins
    }

    fun set_get_coins(is_get_coins: String?) {
        this.is_get_coins = is_get_coins
    }

    // Plans whose description mentions a first recharge get their own item type
    override fun getItemType(): Int =
        if (desc != null && desc!!.contains("首充")) 2 else 1
}
