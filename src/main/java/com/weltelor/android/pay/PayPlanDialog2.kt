/*
 * Shows a dialog listing pay plans fetched from "pay/plans" with the login token, bound through an
 * inner BaseQuickAdapter into a RecyclerView. Each row is laid out and wired by its plan name.
 * Most rows open PayDialog and close this dialog. The friend-pay row fetches share info and opens
 * FriendPayDialog. An active card row with unclaimed coins posts a claim, shows a prompt, then
 * reloads the plan list. Because mAdapter is only assigned in onCreate, no request may run before
 * the dialog is created.
 */
package com.weltelor.android.pay

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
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
import java.util.Locale

class PayPlanDialog2 : AlertDialog {
    /**
     * Host Activity, used as the context for layout inflation, Glide loads, drawables and every
     * follow-up dialog.
     */
    var mContext: Activity

    constructor(mContext: Activity) : super(mContext) {
        this.mContext = mContext
    }

    /**
     * Assigned in onCreate; both are lateinit, so touching them before the dialog is created
     * throws.
     */
    lateinit var mRecyclerView: RecyclerView
    internal lateinit var mAdapter: PayPlanRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_plan)
        // Clearing the decor background and padding it 68dp top and bottom (dip2px converts dp to
        // pixels) keeps the list inset from the screen edges.
        window!!.decorView.background = null
        window!!.decorView.setPadding(0, ScreenUtils.dip2px(68f), 0, ScreenUtils.dip2px(68f))
        mRecyclerView = findViewById(R.id.recyclerview)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)

        // Only the layout id is passed here; onCreateDefViewHolder inflates it into a
        // PayPlanViewHolder.
        mAdapter = PayPlanRecyclerAdapter(R.layout.recyclerview_pay_plan_item2)
        mRecyclerView.adapter = mAdapter

        findViewById<View>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        // 加载支付计划
        sendRequestForPayPlan()
    }

    /**
     * Also called after a successful coin claim, so it must replace the rows rather than add to
     * them.
     */
    private fun sendRequestForPayPlan() {
        WaApiManager.getInstance().sendRequest("pay/plans", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // BaseQuickAdapter turns a null list into an empty one, so this clears the old
                // rows before the parsed SpecialPayPlan list is added.
                mAdapter.setNewData(null)
                mAdapter.addData(ParseJsonUtils.jsonToList(
                        netMessage.data, SpecialPayPlan::class.java))
            }
        }, HttpData.getLoginTokenData())
    }

    /**
     * Looks up text1 to text3 once per inflated row; convert itself goes through helper ids
     * instead.
     */
    inner class PayPlanViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var text1 = itemView.findViewById(R.id.text1) as TextView
        var text2 = itemView.findViewById(R.id.text2) as TextView
        var text3 = itemView.findViewById(R.id.text3) as TextView
    }

    /**
     * Runs from the friend-pay row, whose click has already dismissed this dialog, so the share
     * dialog opens on its own.
     */
    private fun sendRequestForShareInfo() {
        WaApiManager.getInstance().sendRequest("res/share_info", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // All four fields are read as strings from the data object. ShareInfo takes them
                // in the order title, content, url, image, which differs from the order read here.
                val title = netMessage.data.asJsonObject.get("title").asString
                val content = netMessage.data.asJsonObject.get("content").asString
                val image = netMessage.data.asJsonObject.get("image").asString
                val url = netMessage.data.asJsonObject.get("url").asString
                FriendPayDialog(mContext)
                        .setShareInfo(ShareHelper.ShareInfo(title, content, url, image))
                        .show()
            }
        }, HttpData.getShareInfoData(RunTimeInfo.getInstance().loginToken, "pay_for_friend"))
    }

    /**
     * card_type is the plan's mark. On success it shows a prompt, then reloads the plans so the
     * row rebinds in its claimed state.
     */
    private fun sendRequestForReceiveCoins(card_type: String) {
        WaApiManager.getInstance().sendRequest("pay/get_vip_card_coins",
                object : MySubscriber() {
                    override fun onNext(netMessage: NetMessage?) {
                        ReceivePromptDialog(mContext)
                                .setPromptText("领取成功")
                                .show()
                        // 刷新payplan
                        sendRequestForPayPlan()
                    }
                }, HttpData.getReceiveCoinsData(RunTimeInfo.getInstance().loginToken, card_type)
        )
    }

    /**
     * Binds each SpecialPayPlan to a row. Rows are recycled, so every bind must reset whatever an
     * earlier branch may have changed.
     */
    inner class PayPlanRecyclerAdapter(layoutId: Int) : BaseQuickAdapter<SpecialPayPlan, PayPlanViewHolder>(layoutId) {
        override fun convert(helper: PayPlanViewHolder, item: SpecialPayPlan) {
            // Shows the price and clears text2 and text4 drawables first, because only the
            // friend-pay branch adds them and a recycled row would otherwise keep them.
            helper.setText(R.id.text4, "￥${item.price}")
            helper.getView<TextView>(R.id.text4).setCompoundDrawables(null, null, null, null)
            helper.getView<TextView>(R.id.text2).setCompoundDrawables(null, null, null, null)
            // Default tap opens PayDialog for this plan. The friend-pay branch and active card
            // rows replace this listener.
            helper.itemView.setOnClickListener {
                PayDialog(mContext, item).show()
                dismiss()
            }
            // The plan name decides row height, guideline split, colours, icon, texts and tap
            // action.
            when (item.name) {
                "首充" -> {
                    // dimensionRatio "1:0.26" makes the row's height 0.26 of its width. Guidelines
                    // at 0.6 and 0.8 set the column split for the taller promo layout.
                    val rowParams = helper.getView<LinearLayout>(R.id.item1).layoutParams as ConstraintLayout.LayoutParams
                    rowParams.dimensionRatio = "1:0.26"
                    val guideline3Params = helper.getView<Guideline>(R.id.guideline3).layoutParams as ConstraintLayout.LayoutParams
                    guideline3Params.guidePercent = 0.6f
                    val guideline4Params = helper.getView<Guideline>(R.id.guideline4).layoutParams as ConstraintLayout.LayoutParams
                    guideline4Params.guidePercent = 0.8f
                    // Colours are ARGB Long literals converted to Int.
                    helper.itemView.findViewById<TextView>(R.id.text1).setTextColor(0xfffe5b5b.toInt())
                    helper.itemView.findViewById<TextView>(R.id.text2).setTextColor(Color.WHITE)
                    helper.itemView.findViewById<TextView>(R.id.text3).setTextColor(Color.WHITE)
                    helper.itemView.findViewById<TextView>(R.id.text4).setTextColor(Color.WHITE)
                    Glide.with(mContext).load(R.drawable.pay_icon_1_7).into(helper.itemView.findViewById<ImageView>(R.id.icon1))
                    // Discount = origin_coins × 10 ÷ coins, so origin_coins 60 and coins 100 give
                    // 6.0, shown as "6.0折首充".
                    helper.setText(R.id.text1, String.format(Locale.CHINESE, "%.1f折首充", (item.origin_coins!!.toFloat() * 10 / (item.coins!!.toFloat()))))
                    helper.setText(R.id.text2, "金币:" + item.coins)
                    helper.setText(R.id.text3, "多得" + item.extra!!.toInt())
                }
                "好友代付" -> {
                    // Uses the short row (ratio 0.155, guidelines 0.25 and 0.75). Price and text2
                    // are blanked so only the marker drawable shows.
                    val rowParams = helper.getView<LinearLayout>(R.id.item1).layoutParams as ConstraintLayout.LayoutParams
                    rowParams.dimensionRatio = "1:0.155"
                    val guideline3Params = helper.getView<Guideline>(R.id.guideline3).layoutParams as ConstraintLayout.LayoutParams
                    guideline3Params.guidePercent = 0.25f
                    val guideline4Params = helper.getView<Guideline>(R.id.guideline4).layoutParams as ConstraintLayout.LayoutParams
                    guideline4Params.guidePercent = 0.75f
                    Glide.with(mContext).load(R.drawable.pay_icon_1_6).into(helper.itemView.findViewById<ImageView>(R.id.icon1))
                    helper.setText(R.id.text4, "")
                    helper.setText(R.id.text2, "")
                    helper.setText(R.id.text3, "好友代付")
                    // The drawable getter builds a fresh 14dp drawable on each access, so text4
                    // and text2 each get their own instance with bounds already set, which
                    // setCompoundDrawables needs.
                    helper.getView<TextView>(R.id.text4).setCompoundDrawables(drawable, null, null, null)
                    helper.getView<TextView>(R.id.text2).setCompoundDrawables(drawable, null, null, null)

                    helper.itemView.findViewById<TextView>(R.id.text3).setTextColor(Color.WHITE)
                    // Replaces the PayDialog tap: this row requests share info instead, then
                    // closes.
                    helper.itemView.setOnClickListener {
                        sendRequestForShareInfo()
                        dismiss()
                    }
                }
                "燃爆月卡", "超级周卡" -> {
                    // Discount = coins × 10 ÷ (coins + extra × card_days). For coins 300, extra 10
                    // and card_days 30 that is 3000 ÷ 600 = 5.0, shown as "5.0折超值", or "5.0折热销"
                    // for 超级周卡.
                    helper.setText(R.id.text1, String.format(Locale.CHINESE, "%.1f折" + if (item.name == "超级周卡") "热销" else "超值", (item.coins!!.toFloat() * 10 / (item.coins!!.toFloat() + item.extra!!.toInt() * item.card_days!!.toInt()))))
                    helper.setText(R.id.text2, item.name + ":" + item.coins)
                    // Bonus is the daily extra times the card's days, e.g. 10 × 30 = 300.
                    helper.setText(R.id.text3, "多得" + item.extra!!.toInt() * item.card_days!!.toInt())
                    val rowParams = helper.getView<LinearLayout>(R.id.item1).layoutParams as ConstraintLayout.LayoutParams
                    rowParams.dimensionRatio = "1:0.26"
                    val guideline3Params = helper.getView<Guideline>(R.id.guideline3).layoutParams as ConstraintLayout.LayoutParams
                    guideline3Params.guidePercent = 0.6f

                    val guideline4Params = helper.getView<Guideline>(R.id.guideline4).layoutParams as ConstraintLayout.LayoutParams
                    guideline4Params.guidePercent = 0.8f
                    helper.itemView.findViewById<TextView>(R.id.text1).setTextColor(0xfffe5b5b.toInt())
                    helper.itemView.findViewById<TextView>(R.id.text2).setTextColor(Color.WHITE)
                    helper.itemView.findViewById<TextView>(R.id.text3).setTextColor(Color.WHITE)
                    helper.itemView.findViewById<TextView>(R.id.text4).setTextColor(Color.WHITE)
                    // left_days above zero means the card is active. Otherwise the row keeps its
                    // price text and the default PayDialog tap.
                    if (item.left_days!!.toInt() > 0) {
                        // is_get_coins equal to 1 marks today's coins as claimed. The empty
                        // listener overrides the PayDialog tap so the row does nothing.
                        if (item.is_get_coins!!.toInt() == 1) {
                            Glide.with(mContext).load(R.drawable.pay_icon_1_8).into(helper.itemView.findViewById<ImageView>(R.id.icon1))
                            helper.itemView.findViewById<TextView>(R.id.text4).text = "已领取"
                            helper.itemView.setOnClickListener {
                            }
                        } else {
                            Glide.with(mContext).load(R.drawable.pay_icon_1_7).into(helper.itemView.findViewById<ImageView>(R.id.icon1))
                            helper.itemView.findViewById<TextView>(R.id.text1).setTextColor(Color.WHITE)
                            // Unclaimed: text4 shows the daily extra and a tap claims it using the
                            // plan's mark.
                            helper.itemView.findViewById<TextView>(R.id.text4).text = "领" + item.extra + "金币"
                            helper.itemView.setOnClickListener {
                                sendRequestForReceiveCoins(item.mark!!)
                            }
                        }
                    } else {
                        Glide.with(mContext).load(R.drawable.pay_icon_1_7).into(helper.itemView.findViewById<ImageView>(R.id.icon1))
                    }

                    helper.setText(R.id.text3, "多得" + item.extra!!.toInt() * item.card_days!!.toInt())

                }
                else -> {
                    val rowParams = helper.getView<LinearLayout>(R.id.item1).layoutParams as ConstraintLayout.LayoutParams
                    rowParams.dimensionRatio = "1:0.155"
                    val guideline3Params = helper.getView<Guideline>(R.id.guideline3).layoutParams as ConstraintLayout.LayoutParams
                    guideline3Params.guidePercent = 0.25f
                    val guideline4Params = helper.getView<Guideline>(R.id.guideline4).layoutParams as ConstraintLayout.LayoutParams
                    guideline4Params.guidePercent = 0.75f
                    Glide.with(mContext).load(R.drawable.pay_icon_1_1).into(helper.itemView.findViewById<ImageView>(R.id.icon1))
                    helper.itemView.findViewById<TextView>(R.id.text2).setTextColor(0xfffe5b85.toInt())
                    helper.itemView.findViewById<TextView>(R.id.text3).setTextColor(0xfffe5b85.toInt())
                    helper.itemView.findViewById<TextView>(R.id.text4).setTextColor(0xfffe5b85.toInt())
                    helper.setText(R.id.text2, "金币:" + item.coins)
                    // The bonus is the raw extra, not multiplied by days, unlike the card rows.
                    helper.setText(R.id.text3, "多得" + item.extra!!.toInt())
                }

            }
        }

        /**
         * Recreated on every read, so each caller gets its own bounded instance.
         */
        private val drawable: Drawable
            get() {
                val drawable = ContextCompat.getDrawable(mContext, R.drawable.pay_f_mark)
                val iconSize = ScreenUtils.dip2px(14f)
                drawable!!.setBounds(0, 0, iconSize, iconSize)
                return drawable
            }

        /**
         * Inflating against parent with attachToRoot false applies the parent's layout params and
         * leaves attaching to RecyclerView. It returns the adapter's own holder type.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): PayPlanViewHolder {
            return PayPlanViewHolder(
                    LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false)
            )
        }
    }
}
