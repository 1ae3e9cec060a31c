/*
 * Shows a dialog of recharge plans loaded from the "pay/plans" request, split into two 2-column
 * grids. Plans whose name contains 周 or 月 are taken out of the list and shown in a nested grid,
 * which is placed as the header view of the main grid. All other plans fill the main grid. Buying
 * any plan opens PayDialog and dismisses this dialog. On an active card that has not been claimed,
 * a tap sends "pay/get_vip_card_coins", passes the returned account to the listener and reloads
 * the plans, which rebuilds the header.
 */
package com.qq5.wawa.android.pay

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltelor.android.R
import com.weltelor.android.RunTimeInfo
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.weltelor.android.pay.PayDialog
import com.weltelor.android.pay.SpecialPayPlan
import com.weltelor.android.ui.dialog.ReceivePromptDialog
import com.weltelor.android.utils.ParseJsonUtils

/**
 * mContext is the Activity used to inflate every layout, to resolve drawables and colors, and as
 * the owner of each PayDialog this dialog opens.
 */
class PayPlanDialog3(var mContext: Activity) : AlertDialog (mContext) {
    lateinit var mRecyclerView: RecyclerView
    internal lateinit var mPayPlanAdapter: PayPlanAdapter

    lateinit var mHeaderRecyclerView: RecyclerView
    internal lateinit var mPayPlanHeaderAdapter: PayPlanHeaderAdapter

    /**
     * Called with the account string after a coin claim succeeds. The property is lateinit, so
     * setPayPlanDialogListener must run before any claim completes.
     */
    lateinit var mPayPlanDialogListener: PayPlanDialogListener //领取成功后回传account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_plan)

        // Replacing the decor background and zeroing its padding lets the layout's own background
        // fill the whole window, without the default dialog inset.
        window!!.decorView.background = ContextCompat.getDrawable(mContext, R.drawable.drawable_pay_plan_background)
        window!!.decorView.setPadding(0, 0, 0, 0)

        mRecyclerView = findViewById(R.id.recyclerview)
        mPayPlanAdapter = PayPlanAdapter()
        var layoutManager = GridLayoutManager(mContext, 2)

        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mPayPlanAdapter

        findViewById<View>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        // Each onCreate starts a fresh request; both grids stay empty until onNext delivers the
        // response.
        sendRequestForPayPlan()
    }

    //请求套餐数据
    private fun sendRequestForPayPlan() {
        WaApiManager.getInstance().sendRequest("pay/plans", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // The same JSON is parsed twice. The SpecialPayPlan list supplies the header cards
                // and the PayPlan list supplies the main grid, and each list is filtered
                // separately below.
                var list = ParseJsonUtils.jsonToList(netMessage.data, SpecialPayPlan::class.java)
                var planList = ParseJsonUtils.jsonToList(netMessage.data, PayPlan::class.java)

                //把名称带“周”或“月”的卡类套餐提取出来作为表头
                var cardList = ArrayList<SpecialPayPlan>()
                var cardIndices = ArrayList<Int>()
                // Indices are collected from the end down, so they are in descending order.
                // Removing them in that order leaves the lower indices still pointing at their
                // original items. For example, matches at 1 and 3 give [3, 1], and cardList ends
                // up as [list[3], list[1]], in reverse server order.
                for(i in list.size - 1 downTo 0) {
                    val cardName = list[i].name
                    if(cardName.contains("周") || cardName.contains("月")) {
                        cardIndices.add(i)
                    }
                }
                for(i in cardIndices) {
                    cardList.add(list[i])
                    list.removeAt(i)
                }

                //在第二个列表中，把卡类套餐剔除
                var planCardIndices = ArrayList<Int>()
                // Same descending scan as above, so planList keeps only the plans whose name
                // contains neither character.
                for(i in planList.size - 1 downTo 0) {
                    val cardName = planList[i].name
                    if(cardName.contains("周") || cardName.contains("月")) {
                        planCardIndices.add(i)
                    }
                }
                for(i in planCardIndices) {
                    planList.removeAt(i)
                }

                // The header is rebuilt only when at least one card plan came back, because
                // addHeadContent does nothing for an empty list.
                addHeadContent(cardList)
                // setNewData replaces everything currently in the main grid with the filtered
                // plans.
                mPayPlanAdapter.setNewData(planList)
            }
        }, HttpData.getLoginTokenData())
    }

    /**
     * card_type is the mark of the tapped header item and is sent together with the current login
     * token. The success path depends on the response data being a JSON object with an "account"
     * field. The plans are requested again afterwards, so the header redraws with the claimed
     * state.
     */
    fun sendRequestForReceiveCoins(card_type: String) {
        WaApiManager.getInstance().sendRequest("pay/get_vip_card_coins", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage?) {
                ReceivePromptDialog(mContext).setPromptText("领取成功").show()
                if(mPayPlanDialogListener != null) {
                    mPayPlanDialogListener.onSetAccount(netMessage!!.data.asJsonObject.get("account").asString)
                }
                sendRequestForPayPlan()
            }
        }, HttpData.getReceiveCoinsData(RunTimeInfo.getInstance().loginToken, card_type))
    }

    /**
     * Each call removes any existing header first, so repeated reloads, such as the one after a
     * claim, do not stack headers. It then inflates a new header holding its own 2-column grid.
     * mHeaderRecyclerView and mPayPlanHeaderAdapter are reassigned every time.
     */
    private fun addHeadContent(list: List<SpecialPayPlan>) {
        if(list.size >= 1) {
            mPayPlanAdapter.removeAllHeaderView() //移除重复表头
            val inflater = LayoutInflater.from(mContext)
            val headView: View = inflater.inflate(R.layout.dialog_pay_plan_header_3, mRecyclerView, false)
            mPayPlanAdapter.addHeaderView(headView)

            mHeaderRecyclerView = headView.findViewById(R.id.header_recyclerview)
            mPayPlanHeaderAdapter = PayPlanHeaderAdapter(R.layout.item_header_pay_plan)
            val layoutManager = GridLayoutManager(mContext, 2)
            mHeaderRecyclerView.layoutManager = layoutManager
            mHeaderRecyclerView.adapter = mPayPlanHeaderAdapter
            mPayPlanHeaderAdapter.setNewData(list)
        }
    }

    /**
     * PayDialog takes a SpecialPayPlan, so main-grid items are copied field by field into a new
     * one before opening it. Header items are already SpecialPayPlan and are passed as they are.
     */
    fun toSpecialPayPlan(payPlan: PayPlan): SpecialPayPlan {
        val specialPayPlan = SpecialPayPlan()
        specialPayPlan.plan_id = payPlan.plan_id
        specialPayPlan.name = payPlan.name
        specialPayPlan.coins = payPlan.coins
        specialPayPlan.extra = payPlan.extra
        specialPayPlan.price = payPlan.price
        specialPayPlan.origin_coins = payPlan.origin_coins
        specialPayPlan.desc = payPlan.desc
        specialPayPlan.percent = payPlan.percent
        specialPayPlan.mark = payPlan.mark
        specialPayPlan.card_days = payPlan.card_days
        specialPayPlan.left_days = payPlan.left_days
        specialPayPlan.is_get_coins = payPlan.is_get_coins
        return specialPayPlan
    }

    //adapter定义
    inner class PayPlanAdapter : BaseMultiItemQuickAdapter<PayPlan, BaseViewHolder> (ArrayList<PayPlan>()) {
        /**
         * The itemType of each PayPlan picks between these two layouts, and onCreateDefViewHolder
         * creates the matching holder for each.
         */
        init {
            addItemType(1, R.layout.item_pay_plan)
            addItemType(2, R.layout.item_special_pay_plan)
        }
        /**
         * Both types build text by string concatenation. For example, origin_coins "100" and extra
         * "20" give "充100送20", and coins "120" gives "120金币". Type 2 also shows the plan name and
         * a fixed mark image.
         */
        override fun convert(helper: BaseViewHolder, item: PayPlan) {
            when(item.itemType) {
                1 -> {
                    helper as CustomPayPlanViewHolder
                    helper.name.text = item.coins + "金币"
                    helper.extra.text = "充" + item.origin_coins + "送" + item.extra
                    helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_3))
                    helper.price.text = "￥" + item.price
                    helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_color))

                    helper.itemView.setOnClickListener {
                        PayDialog(this@PayPlanDialog3.mContext, toSpecialPayPlan(item)).show()
                        dismiss()
                    }
                }

                2 -> {
                    helper as SpecialPayPlanViewHolder
                    helper.name.text = item.name
                    helper.coins.text = item.coins + "金币"
                    helper.extra.text = "充" + item.origin_coins + "送" + item.extra
                    helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_2))
                    helper.desc.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_mark_3))
                    helper.price.text = "￥" + item.price
                    helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_color))

                    helper.itemView.setOnClickListener {
                        PayDialog(this@PayPlanDialog3.mContext, toSpecialPayPlan(item)).show()
                        dismiss()
                    }
                }
            }
        }

        /**
         * Returning the custom holders is what makes the casts in convert succeed. An unknown view
         * type falls back to the type 1 layout and holder.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            var baseViewHolder: BaseViewHolder
            when(viewType) {
                1 -> baseViewHolder = CustomPayPlanViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pay_plan, parent, false))
                2 -> baseViewHolder = SpecialPayPlanViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_special_pay_plan, parent, false))
                else -> baseViewHolder = CustomPayPlanViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pay_plan, parent, false))
            }
            return baseViewHolder
        }

    }

    /**
     * Every header item uses the single layout id given to the constructor; the header's grid is
     * set up and filled with card plans in addHeadContent.
     */
    inner class PayPlanHeaderAdapter(layoutId: Int) : BaseQuickAdapter<SpecialPayPlan, PayPlanHeaderViewHolder>(layoutId) {
        override fun convert(helper: PayPlanHeaderViewHolder, item: SpecialPayPlan) {
            helper.name.text = item.name
            helper.coins.text = item.coins + "金币"
            // The bonus shown is extra times card_days; for example, extra "10" and card_days "7"
            // give "+送70金币". A non-numeric value makes parseInt throw NumberFormatException, and a
            // null card_days makes the !! throw.
            helper.extra.text = "+送" + Integer.parseInt(item.extra) * Integer.parseInt(item.card_days!!) + "金币"
            // Only the marks "week_card" and "month_card" get the state images, content text and
            // click handling; any other mark shows just name, coins and bonus.
            when(item.mark) {
                "week_card" -> {
                    // A left_days above zero means the card is active, so the remaining days are
                    // shown. is_get_coins "1" marks it as already claimed, and no click listener
                    // is set in that case. Otherwise a tap claims the coins through
                    // sendRequestForReceiveCoins. A null left_days makes the !! throw.
                    if(Integer.parseInt(item.left_days!!) > 0) {
                        helper.desc.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_mark_4))
                        helper.content.text = item.card_days + "天,还剩" + item.left_days + "天到期"
                        if(item.is_get_coins == "1") {
                            helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_4))
                            helper.price.text = "已领取"
                            helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.white_100))
                        } else {
                            helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_1))
                            helper.price.text = "领" + item.extra + "金币"
                            helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.pink_color))

                            helper.itemView.setOnClickListener {
                                sendRequestForReceiveCoins(item.mark!!)
                            }
                        }
                    } else {
                        // When left_days is zero or below, the card is offered for purchase. The
                        // item itself goes to PayDialog, and this dialog is dismissed.
                        helper.content.text = item.card_days + "天,每天再领" + item.extra + "金币"
                        helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_1))
                        helper.desc.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_mark_1))
                        helper.price.text = "￥" + item.price
                        helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.pink_color))

                        helper.itemView.setOnClickListener {
                            PayDialog(this@PayPlanDialog3.mContext, item).show()
                            dismiss()
                        }
                    }
                }
                "month_card" -> {
                    // Same active, claimed and purchasable states as week_card. The only
                    // difference is the pay_mark_2 image in the purchasable state, where week_card
                    // uses pay_mark_1.
                    if(Integer.parseInt(item.left_days!!) > 0) {
                        helper.desc.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_mark_4))
                        helper.content.text = item.card_days + "天,还剩" + item.left_days + "天到期"
                        if(item.is_get_coins == "1") {
                            helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_4))
                            helper.price.text = "已领取"
                            helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.white_100))
                        } else {
                            helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_1))
                            helper.price.text = "领" + item.extra + "金币"
                            helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.pink_color))

                            helper.itemView.setOnClickListener {
                                sendRequestForReceiveCoins(item.mark!!)
                            }
                        }
                    } else {
                        helper.content.text = item.card_days + "天,每天再领" + item.extra + "金币"
                        helper.pay_plan_bg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_bg_new_1))
                        helper.desc.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_mark_2))
                        helper.price.text = "￥" + item.price
                        helper.price.setTextColor(ContextCompat.getColor(mContext, R.color.pink_color))

                        helper.itemView.setOnClickListener {
                            PayDialog(this@PayPlanDialog3.mContext, item).show()
                            dismiss()
                        }
                    }
                }
            }
        }
        /**
         * mLayoutResId is the layout id passed to this adapter's constructor. It is inflated
         * without attaching to parent, so the grid adds the view itself.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): PayPlanHeaderViewHolder {
            return PayPlanHeaderViewHolder(LayoutInflater.from(this@PayPlanDialog3.mContext).inflate(mLayoutResId, parent, false))
        }
    }

    /**
     * Holder for type 1 plans; each view is looked up once when the holder is created, and convert
     * reuses them on every bind.
     */
    inner class CustomPayPlanViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var pay_plan_bg: ImageView
        var name: TextView
        var extra: TextView
        var price: TextView
        init {
            pay_plan_bg = itemView.findViewById<ImageView>(R.id.pay_plan_bg)
            name = itemView.findViewById<TextView>(R.id.name)
            extra = itemView.findViewById<TextView>(R.id.extra)
            price = itemView.findViewById<TextView>(R.id.price)
        }
    }

    /**
     * Holder for type 2 plans; it adds the coins text and the desc mark image to the fields of the
     * type 1 holder.
     */
    inner class SpecialPayPlanViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var pay_plan_bg: ImageView
        var name: TextView
        var coins: TextView
        var desc: ImageView
        var extra: TextView
        var price: TextView
        init {
            pay_plan_bg = itemView.findViewById<ImageView>(R.id.pay_plan_bg)
            name = itemView.findViewById<TextView>(R.id.name)
            coins = itemView.findViewById<TextView>(R.id.coins)
            desc = itemView.findViewById<ImageView>(R.id.desc)
            extra = itemView.findViewById<TextView>(R.id.extra)
            price = itemView.findViewById<TextView>(R.id.price)
        }
    }

    /**
     * Holder for header cards; content carries the day-count text, and price doubles as the claim
     * button label or the claimed label.
     */
    inner class PayPlanHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var pay_plan_bg: ImageView
        var name: TextView
        var coins: TextView
        var desc: ImageView
        var extra: TextView
        var price: TextView
        var content: TextView
        init {
            pay_plan_bg = itemView.findViewById<ImageView>(R.id.pay_plan_bg)
            name = itemView.findViewById<TextView>(R.id.name)
            coins = itemView.findViewById<TextView>(R.id.coins)
            desc = itemView.findViewById<ImageView>(R.id.desc)
            extra = itemView.findViewById<TextView>(R.id.extra)
            price = itemView.findViewById<TextView>(R.id.price)
            content = itemView.findViewById<TextView>(R.id.content)
        }
    }

    /**
     * Must be called before a coin claim completes, since the lateinit listener is read in the
     * claim's success handler.
     */
    fun setPayPlanDialogListener(payPlanDialogListener: PayPlanDialogListener) {
        mPayPlanDialogListener = payPlanDialogListener
    }

    /**
     * Implemented by the caller to receive the account value returned by the coin claim response.
     */
    interface PayPlanDialogListener {
        fun onSetAccount(account: String)
    }
}
