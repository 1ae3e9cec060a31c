/*
 * Shows a payment-plan dialog that fetches the plan list from the server, puts the weekly, monthly
 * and first-charge cards into a RecyclerView header, and lays out the other plans in a
 * three-column grid. The header is rebuilt by addHeadContent from the full list before
 * sendRequestForPayPlan filters the header plans out for the grid. Tapping a purchasable card
 * opens PayDialog and closes this dialog. Tapping an active card that hasn't been claimed calls
 * the claim endpoint, and a successful claim reloads the whole list. The friend-pay grid entry
 * fetches share info and opens FriendPayDialog.
 */
package com.weltelor.android.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltelor.android.R
import com.weltelor.android.RunTimeInfo
import com.weltelor.android.hepler.ShareHelper
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.weltelor.android.ui.dialog.FriendPayDialog
import com.weltelor.android.ui.dialog.ReceivePromptDialog
import com.weltelor.android.utils.ParseJsonUtils
import com.weltelor.android.utils.ScreenUtils
import com.weltelor.android.view.MagicTextView
import java.util.Locale

/**
 * Must be shown from an Activity, because mContext is also used to build the follow-up dialogs and
 * for Glide.
 */
class PayPlanDialog(var mContext: Activity) : AlertDialog(mContext) {

    /**
     * Set in onCreate. Network callbacks and header building use it, so no request may start
     * before onCreate runs.
     */
    internal lateinit var mAdapter: PayPlanRecyclerAdapter
    lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_plan)
        // Replaces the default dialog frame with the custom background. Zero padding removes the
        // decor view's insets so the content fills the window.
        window!!.decorView.background = ContextCompat.getDrawable(mContext, R.drawable.drawable_pay_plan_background)
        window!!.decorView.setPadding(0, 0, 0, 0)

        mRecyclerView = findViewById(R.id.recyclerview)
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 3)
        mAdapter = PayPlanRecyclerAdapter(R.layout.recyclerview_pay_plan_item)
        mRecyclerView.adapter = mAdapter

        // The grid stays empty until the response arrives. Each later call replaces both the
        // header and the grid contents.
        sendRequestForPayPlan()
    }

    private fun sendRequestForPayPlan() {
        val subscriber = object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // The result is parsed into a mutable list, because the steps below remove entries
                // from it.
                val planList = ParseJsonUtils.jsonToList(netMessage.data, SpecialPayPlan::class.java)

                // Runs before the filtering so the header still sees the weekly, monthly and
                // first-charge plans.
                addHeadContent(planList)

                // Weekly, monthly and first-charge plans are shown in the header, not in the grid
                val removeIndexList = ArrayList<Int>()
                // Indices are collected from last to first, so removing them in that order never
                // shifts a position that is still to be removed.
                for (i in planList.indices.reversed()) {
                    val item = planList[i]
                    // A plan is kept for the grid only if its name contains none of the three
                    // substrings. Any name that matches one of them is marked for removal.
                    if (!item.getName().contains("周")) {
                        if (!item.getName().contains("月")) {
                            if (!item.getName().contains("首充")) {
                                continue
                            }
                        }
                    }
                    removeIndexList.add(i)
                }
                for (index in removeIndexList) {
                    planList.removeAt(index)
                }

                // Clears the previous rows so a reload after claiming coins does not append
                // duplicates.
                mAdapter.setNewData(null)
                // Friend-pay entries go after all other plans
                val normalList = ArrayList<SpecialPayPlan>()
                for (payPlan in planList) {
                    if (payPlan.getName() != "好友代付") {
                        normalList.add(payPlan)
                    }
                }
                // A second pass appends friend-pay plans last. Both passes keep the server's
                // relative order.
                for (payPlan in planList) {
                    if (payPlan.getName() == "好友代付") {
                        normalList.add(payPlan)
                    }
                }
                mAdapter.addData(normalList)
            }
        }
        WaApiManager.getInstance().sendRequest("pay/plans", subscriber, HttpData.getLoginTokenData())
    }

    @SuppressLint("WrongViewCast")
    private fun addHeadContent(planList: ArrayList<SpecialPayPlan>) {
        // Called on every reload, so the old header is dropped first to avoid stacking several
        // headers.
        mAdapter.removeAllHeaderView()
        val layoutInflater = LayoutInflater.from(mContext)
        val view = layoutInflater.inflate(R.layout.component_pay_plan_dialog_header, mRecyclerView, false)
        mAdapter.addHeaderView(view)

        val cardView1: ViewGroup = view.findViewById(R.id.item1)
        val cardView2: ViewGroup = view.findViewById(R.id.item2)
        val cardView3: ViewGroup = view.findViewById(R.id.item3)

        // The first two cards start INVISIBLE, so they still take up their space when their plan
        // is missing. The third starts GONE and collapses until a first-charge plan appears.
        cardView1.visibility = View.INVISIBLE
        cardView2.visibility = View.INVISIBLE
        cardView3.visibility = View.GONE

        for (payPlan in planList) {
            when (payPlan.getName()) {
                "燃爆月卡", "超级周卡" -> {
                    // The weekly card always goes into the first slot and the monthly card into
                    // the second.
                    val cardView = if (payPlan.getName() == "超级周卡") cardView1 else cardView2
                    cardView.visibility = View.VISIBLE
                    // The discount equals coins×10 divided by coins plus the daily extra times the
                    // number of days. With coins 300, extra 10 and 30 days, that is 3000/600 =
                    // 5.0, so the text reads "5.0折".
                    cardView.findViewById<TextView>(R.id.text1).text = String.format(Locale.CHINESE, "%.1f折" + (if (payPlan.getName() == "超级周卡") "热销" else "超值"), payPlan.getCoins().toFloat() * 10 / (payPlan.getCoins().toFloat() + payPlan.getExtra().toInt() * payPlan.getCard_days()!!.toInt()))
                    cardView.findViewById<TextView>(R.id.text2).text = payPlan.getName()
                    cardView.findViewById<TextView>(R.id.text3).text = String.format(Locale.CHINESE, "返%s", payPlan.getPercent())
                    cardView.findViewById<TextView>(R.id.text4).text = String.format(Locale.CHINESE, "总到账%d币，送%d币", payPlan.getExtra().toInt() * payPlan.getCard_days()!!.toInt() + payPlan.getCoins().toInt(), payPlan.getExtra().toInt() * payPlan.getCard_days()!!.toInt())
                    // A positive left_days means the card is already owned, so the card shows the
                    // remaining days instead of a price.
                    if (payPlan.getLeft_days()!!.toInt() > 0) {
                        cardView.findViewById<TextView>(R.id.text6).text = payPlan.getCard_days() + "天 | 还剩" + payPlan.getLeft_days() + "天到期"
                        // When the value is 1, today's coins are already claimed. The card turns
                        // grey and its click listener is removed.
                        if (payPlan.is_get_coins()!!.toInt() == 1) {
                            cardView.findViewById<TextView>(R.id.text5).setText("已领取")
                            cardView.findViewById<TextView>(R.id.text5).setBackgroundResource(R.drawable.pay_plan_item_bottom_text_background_grey)
                            cardView.setOnClickListener(null)
                            cardView.findViewById<View>(R.id.icon1).setBackgroundResource(R.drawable.pay_bg_0)
                            cardView.findViewById<MagicTextView>(R.id.text1).setStyle("#dcdcdc", "#FFFFFF", "#FFFFFF", 3f, 15)
                            cardView.findViewById<View>(R.id.icon2).setBackgroundResource(R.drawable.pay_plan_item_background_grey)
                        } else {
                            cardView.findViewById<TextView>(R.id.text5).setText("领" + payPlan.getExtra() + "金币")
                            cardView.findViewById<TextView>(R.id.text5).setBackgroundResource(R.drawable.pay_plan_item_bottom_text_background_red)
                            // Sends the plan's mark as the card type to the claim endpoint.
                            cardView.setOnClickListener(View.OnClickListener { sendRequestForReceiveCoins(payPlan.getMark()!!) })
                            cardView.findViewById<View>(R.id.icon1).setBackgroundResource(R.drawable.pay_bg_1)
                            cardView.findViewById<MagicTextView>(R.id.text1).setStyle("#FE5985", "#FFF235", "#FFF235", 3f, 15)
                            cardView.findViewById<View>(R.id.icon2).setBackgroundResource(R.drawable.pay_plan_item_background_red)
                        }
                    } else {
                        // Not owned: the card offers a purchase. Tapping it swaps this dialog for
                        // PayDialog.
                        val totalCoins = payPlan.getExtra().toInt() * payPlan.getCard_days()!!.toInt() + payPlan.getCoins().toInt()
                        cardView.findViewById<TextView>(R.id.text5).text = "￥" + payPlan.getPrice()
                        cardView.findViewById<TextView>(R.id.text6).text = payPlan.getCard_days() + "天 | 每天领取" + payPlan.getExtra() + "金币"
                        cardView.setOnClickListener {
                            val payDialog = PayDialog(mContext, payPlan)
                            payDialog.show()
                            dismiss()
                        }
                        cardView.findViewById<View>(R.id.icon1).setBackgroundResource(R.drawable.pay_bg_1)
                        cardView.findViewById<MagicTextView>(R.id.text1).setStyle("#FE5985", "#FFF235", "#FFF235", 3f, 15)
                        cardView.findViewById<View>(R.id.icon2).setBackgroundResource(R.drawable.pay_plan_item_background_red)
                    }
                }
                "首充", "首充礼包" -> {
                    cardView3.visibility = View.VISIBLE
                    // The first-charge discount equals origin_coins×10 divided by coins. With
                    // origin 100 and coins 200, it reads "5.0折首充".
                    cardView3.findViewById<TextView>(R.id.text1).text = String.format(Locale.CHINESE, "%.1f折首充", payPlan.getOrigin_coins().toFloat() * 10 / (payPlan.getCoins().toFloat()))
                    cardView3.findViewById<TextView>(R.id.text2).text = "首充礼包"
                    // Integer division. With extra 50 and origin_coins 100, the text is "返50%",
                    // and any fraction is dropped.
                    cardView3.findViewById<TextView>(R.id.text3).text = String.format(Locale.CHINESE, "返%d%%", payPlan.getExtra().toInt() * 100 / payPlan.getOrigin_coins().toInt())
                    cardView3.findViewById<TextView>(R.id.text4).text = String.format(Locale.CHINESE, "总到账%d币，送%d币", payPlan.getOrigin_coins().toInt() + payPlan.getExtra().toInt(), payPlan.getExtra().toInt())
                    cardView3.findViewById<TextView>(R.id.text5).text = "￥" + payPlan.getPrice()
                    cardView3.findViewById<MagicTextView>(R.id.text1).setStyle("#16CBD6", "#FFF235", "#FFF235", 3f, 15)
                    cardView3.setOnClickListener {
                        val payDialog = PayDialog(mContext, payPlan)
                        payDialog.show()
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Used by the friend-pay grid item. The four string fields of the response become a ShareInfo,
     * passed in the order title, content, url, image.
     */
    internal fun sendRequestForShareInfo() {
        val subscriber = object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                val title = netMessage.data.getAsJsonObject().get("title").asString
                val content = netMessage.data.getAsJsonObject().get("content").asString
                val image = netMessage.data.getAsJsonObject().get("image").asString
                val url = netMessage.data.getAsJsonObject().get("url").asString
                FriendPayDialog(mContext).setShareInfo(ShareHelper.ShareInfo(title, content, url, image)).show()
            }
        }
        WaApiManager.getInstance().sendRequest("res/share_info", subscriber, HttpData.getShareInfoData(RunTimeInfo.getInstance().loginToken, "pay_for_friend"))
    }

    /**
     * On success it shows a prompt and reruns sendRequestForPayPlan. That rebuilds the header, so
     * the claimed card comes back in its grey state.
     */
    private fun sendRequestForReceiveCoins(card_type: String) {
        val subscriber = object : MySubscriber() {
            override fun onNext(netMessage: NetMessage?) {
                val dialog = ReceivePromptDialog(mContext)
                dialog.setPromptText("领取成功").show()
                sendRequestForPayPlan()
            }
        }
        WaApiManager.getInstance().sendRequest("pay/get_vip_card_coins", subscriber, HttpData.getReceiveCoinsData(RunTimeInfo.getInstance().loginToken, card_type))
    }

    /**
     * Loads a badge image for the three known descriptions. A null or unknown description gets an
     * empty drawable, which clears any image left over from a reused view.
     */
    private fun setImageBadge(desc: String?, imageView: ImageView) {
        if (desc != null) {
            when (desc) {
                "热销" -> {
                    Glide.with(mContext).load(R.drawable.pay_hot_1).apply(RequestOptions().fitCenter()).into(imageView)
                    return
                }
                "超值" -> {
                    Glide.with(mContext).load(R.drawable.pay_super_1).apply(RequestOptions().fitCenter()).into(imageView)
                    return
                }
                "首充" -> {
                    Glide.with(mContext).load(R.drawable.pay_first_1).apply(RequestOptions().fitCenter()).into(imageView)
                    return
                }
            }
        }
        imageView.setImageDrawable(BitmapDrawable())
    }

    /**
     * Inner class, so it can read mRecyclerView and mContext and dismiss the dialog from item
     * clicks.
     */
    inner class PayPlanRecyclerAdapter(layoutId: Int) : BaseQuickAdapter<SpecialPayPlan, PayPlanViewHolder>(layoutId) {

        override fun convert(helper: PayPlanViewHolder, item: SpecialPayPlan) {

            val layoutParams = helper.itemView.layoutParams
            // The row height comes from the grid's measured width: integer-divide by 30, then
            // multiply by 9. A width of 1000 px gives 33×9 = 297 px. A width of 0 (not yet
            // measured) gives a height of 0.
            layoutParams.height = mRecyclerView.measuredWidth / 30 * 9
            helper.itemView.layoutParams = layoutParams

            // The friend-pay item replaces price and coin texts with its own label, icon and amber
            // styling. Tapping it requests share info and closes this dialog.
            if (item.getName() == "好友代付") {
                helper.itemView.setBackgroundResource(R.drawable.drawable_pay_plan_item_background_amber)
                helper.text3.text = "好友代付"
                helper.text3.setBackgroundResource(R.drawable.drawable_pay_plan_item_bottom_text_background_amber)
                // A reused row may last have shown a plan's coins.
                helper.text1.text = ""
                helper.text2.text = ""
                helper.text1.setCompoundDrawables(null, null, null, null)
                Glide.with(mContext).load(R.drawable.friend).into(helper.getView<ImageView>(R.id.icon2))
                helper.itemView.setOnClickListener {
                    sendRequestForShareInfo()
                    dismiss()
                }
            } else {
                helper.getView<ImageView>(R.id.icon2).setImageDrawable(BitmapDrawable())
                // A reused row may last have shown the amber friend-pay entry.
                helper.itemView.setBackgroundResource(R.drawable.pay_plan_item_background_red)
                helper.text3.setBackgroundResource(R.drawable.pay_plan_item_bottom_text_background_red)
                // Shows the total coins, origin plus extra. With origin 600 and extra 60, text1 is
                // "660" and text2 is "600+送60".
                helper.text1.text = (item.getOrigin_coins().toInt() + item.getExtra().toInt()).toString()
                helper.text2.text = item.getOrigin_coins() + "+送" + item.getExtra()
                helper.text3.text = "￥" + item.getPrice()
                val drawable = ContextCompat.getDrawable(mContext, R.drawable.catch_money)
                // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set
                // first or the coin icon would not have its 12 dp size.
                drawable!!.setBounds(0, 0, ScreenUtils.dip2px(12f), ScreenUtils.dip2px(12f))
                helper.text1.setCompoundDrawables(drawable, null, null, null)
                helper.text1.compoundDrawablePadding = ScreenUtils.dip2px(4f)
                helper.itemView.setOnClickListener {
                    val payDialog = PayDialog(mContext, item)
                    payDialog.show()
                    dismiss()
                }
            }
        }

        /**
         * Overrides holder creation so that convert gets a PayPlanViewHolder, with its three text
         * views already looked up, instead of the base holder type.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): PayPlanViewHolder {
            return PayPlanViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false))
        }
    }

    /**
     * Looks up the three text views once per inflated row, so convert can set them directly on
     * each bind.
     */
    inner class PayPlanViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var text1: TextView = itemView.findViewById<TextView>(R.id.text1)
        var text2: TextView = itemView.findViewById<TextView>(R.id.text2)
        var text3: TextView = itemView.findViewById<TextView>(R.id.text3)
    }
}

// The Java-style getters this dialog calls on SpecialPayPlan's properties
private fun SpecialPayPlan.getName() = name
private fun SpecialPayPlan.getCoins() = coins
private fun SpecialPayPlan.getExtra() = extra
private fun SpecialPayPlan.getCard_days() = card_days
private fun SpecialPayPlan.getPercent() = percent
private fun SpecialPayPlan.getLeft_days() = left_days
private fun SpecialPayPlan.is_get_coins() = is_get_coins
private fun SpecialPayPlan.getMark() = mark
private fun SpecialPayPlan.getPrice() = price
private fun SpecialPayPlan.getOrigin_coins() = origin_coins
