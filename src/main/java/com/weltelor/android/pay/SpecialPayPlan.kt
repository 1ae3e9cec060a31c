/*
 * Holds a pay plan that reports item type 2 when mark is set and 1 otherwise, letting a multi-item
 * adapter show card plans differently; its lateinit fields must be assigned before they are read.
 */
package com.weltelor.android.pay

import com.chad.library.adapter.base.entity.MultiItemEntity

class SpecialPayPlan : MultiItemEntity {
    lateinit var coins: String
    lateinit var extra: String
    lateinit var name: String
    lateinit var origin_coins: String
    lateinit var plan_id: String
    lateinit var price: String
    var card_days: String? = null
    var desc: String? = null
    var is_get_coins: String? = null
    var left_days: String? = null
    var mark: String? = null
    var percent:String?=null
    override fun getItemType(): Int {
        return if (mark != null) 2 else 1
    }

}
