/*
 * Shows a payment dialog for one SpecialPayPlan. On creation it asks the server for the available
 * payment methods, builds one selectable row per method and labels the confirm button with the
 * plan price. The selected row's code is kept in currentType, and the confirm tap sends it with
 * the login token and plan id to start a payment. The reply's type then routes either to a WeChat
 * PayReq or to a Heepay plugin call, and both routes dismiss the dialog. The isPaying field blocks
 * repeat confirm taps while that request is outstanding, and week or month card plans also show a
 * rules header with key numbers in red.
 */
package com.weltelor.android.pay

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltelor.android.R
import com.weltelor.android.RunTimeInfo
import com.weltelor.android.WaApplication
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.heepay.plugin.api.HeepayPlugin
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * mContext must be an Activity because it is used to inflate the method rows and is passed to the
 * Heepay plugin.
 */
class PayDialog(
        var mContext: Activity,
        private var specialPayPlan: SpecialPayPlan
) : AlertDialog(mContext) {

    /**
     * Code of the selected payment method. It stays empty until the method list arrives; then the
     * first row's code becomes the default, and tapping a row replaces it.
     */
    private var currentType: String=""
    lateinit var confirmButton: TextView
    /**
     * True from sending pay/init until its reply is handled, so further taps on the confirm button
     * send no second request.
     */
    var isPaying=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay)

        val content = findViewById<ViewGroup>(R.id.pay_content)
        // The method list arrives asynchronously, so rows are added after the rest of onCreate has
        // already run.
        WaApiManager.getInstance().sendRequest("pay/payment", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                netMessage.data.asJsonArray.let {
                    var size = it.size()
                    for (i in 0 until size) {
                        it.get(i).asJsonObject.apply {
                            get("id").asInt
                            val name = get("name").asString
                            val code = get("code").asString
                            val itemView=LayoutInflater.from(mContext).inflate(R.layout.component_payment_item, content, false)
                            itemView.findViewById<TextView>(R.id.text1).text=name
                            // Only these three codes get an icon; any other code leaves the row's
                            // icon as inflated.
                            when(code){
                                "alipay"->itemView.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.zfb)
                                "weixin"->itemView.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.wx)
                                "app.weixin"->itemView.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.wx)
                            }
                            // A row click unchecks every row in the container and then checks this
                            // one, so exactly one row is checked and currentType matches it.
                            itemView.setOnClickListener {
                                for (j in 0 until content.childCount) {
                                    var child = content.getChildAt(j)
                                    child.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.icon_un_check)
                                }
                                itemView.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.icon_check)
                                currentType=code
                            }

                            // The first row starts checked, so a confirm tap has a method even if
                            // the user never picks one.
                            if(i==0){
                                itemView.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.icon_check)
                                currentType=code
                            }

                            content.addView(itemView)
                        }
                    }
                }

            }


        }, HttpData.getEmptyData())
        // Replaces the default dialog background and padding so the custom drawable fills the
        // window.
        window.decorView.background = ContextCompat.getDrawable(mContext, R.drawable.drawable_pay_plan_background)
        window.decorView.setPadding(0, 0, 0, 0)

       confirmButton = findViewById<TextView>(R.id.text5)

        // For example, a price of "6" gives the label "确认支付 ￥ 6".
        confirmButton.text = "确认支付" + " ￥ " + specialPayPlan.price

        confirmButton.setOnClickListener {
            if(!isPaying){
                // The request carries the login token, plan id and selected method code; the route
                // taken below depends on the type in the reply, not on currentType.
                WaApiManager.getInstance().sendRequest("pay/init", object : MySubscriber() {
                    override fun onNext(netMessage: NetMessage) {
                        netMessage.data.asJsonObject.let {
                            val type=it.get("type").asString
                            when(type){
                                "app.weixin"->{
                                    // Each pay_data field is copied unchanged into the WeChat open
                                    // SDK request, which the application-wide API object then
                                    // sends before the dialog closes.
                                    var pay_data=it.get("pay_data").asJsonObject
                                    val req = PayReq()
                                    req.appId=pay_data.get("appid").asString
                                    req.partnerId=pay_data.get("partnerid").asString
                                    req.prepayId=pay_data.get("prepayid").asString
                                    req.packageValue=pay_data.get("package").asString
                                    req.nonceStr=pay_data.get("noncestr").asString
                                    req.timeStamp=pay_data.get("timestamp").asString
                                    req.sign=pay_data.get("sign").asString
                                    WaApplication.getINSTANCE().getWechatApi().sendReq(req)
                                    dismiss()

                                }
                                "hfb"->{
                                    val pay_channel=it.get("pay_type").asString
                                    val token_id=it.get("token_id").asString
                                    val bill_no=it.get("order_id").asString
                                    val agent_id=it.get("agent_id").asString
                                    // The plugin takes one comma-joined string ordered token,
                                    // agent, order, channel; for example, token T, agent A, order
                                    // O and channel C give "T,A,O,C".
                                    val paramStr = token_id + "," + agent_id + "," + bill_no + "," + pay_channel
                                    dismiss()
                                    HeepayPlugin.setLayerHidden(true)
                                     HeepayPlugin.pay(mContext, paramStr)
                                }

                            }
                        }






                        // Reset after any reply, including one whose type matches neither route,
                        // so the button can send again.
                        isPaying=false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed start lets the button send again too.
                        isPaying=false
                    }

                },HttpData.getPayInit(RunTimeInfo.getInstance().loginToken,specialPayPlan.plan_id,currentType) )
                isPaying=true
            }
        }


        // The header and divider are hidden by default and shown only for the two card marks
        // below.
        var head = findViewById<LinearLayout>(R.id.head)
        head.setVisibility(View.GONE)
        findViewById<View>(R.id.divider) .setVisibility(View.GONE)
        if (specialPayPlan.mark == "week_card" || specialPayPlan.mark == "month_card") {
            head.setVisibility(View.VISIBLE)
            findViewById<View>(R.id.divider) .setVisibility(View.VISIBLE)
            head.findViewById<TextView>(R.id.text1)
                    .text = specialPayPlan.name + "规则"
            // The prefix " · 可立即获得" is 8 characters long, so the red span starts at index 8; coins
            // "100" colors indices 8 to 11.
            var spannableString1 = SpannableString(" · 可立即获得" + specialPayPlan.coins + "金币")
            spannableString1.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.pay_red)),
                    8,
                    8 + specialPayPlan.coins.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            head.findViewById<TextView>(R.id.text2).text = spannableString1

            // The prefix " · 每天可领取" and the middle text "金币，持续时间为" are each 8 characters long,
            // which sets both span offsets below.
            var spannableString2 = SpannableString(" · 每天可领取" + specialPayPlan.extra + "金币，持续时间为" + specialPayPlan.card_days + "天")
            spannableString2.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.pay_red)),
                    8,
                    8 + specialPayPlan.extra.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // Card days start after the prefix, the extra value and the middle text, so extra "10"
            // puts them at index 18. card_days must be non-null here, or !! throws.
            spannableString2.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.pay_red)),
                    8 + 8 + specialPayPlan.extra.length,
                    8 + 8 + specialPayPlan.extra.length + specialPayPlan.card_days!!.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            head.findViewById<TextView>(R.id.text3).text = spannableString2

            var spannableString3 = SpannableString("注意：点击首页右下角“领币”按钮，或直接在充值页面进行领取。周卡或月卡有效期内，如当日未点击领取，则视为自动放弃，当日赠送金币为0。")
            // Colors the three-character label "注意：" at the start of the notice.
            spannableString3.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.pay_red)),
                    0, 3,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            head.findViewById<TextView>(R.id.text4).text = spannableString3


        }
    }


}
