/*
 * Holds one ordinary pay plan's fields as nullable strings and always reports item type 1 to a
 * multi-item list adapter.
 */
package com.weltelor.android.pay

import com.chad.library.adapter.base.entity.MultiItemEntity

class SimplePayPlan : MultiItemEntity {

    var coins:String?=null
    var extra: String?=null
    var name: String?=null
    var origin_coins: String?=null
    var plan_id: String?=null
    var price: String? = null
    override fun getItemType(): Int {
        return 1
    }

}
