/*
 * Shows a recharge screen whose RecyclerView lists pay plans fetched from the server, with two row
 * layouts: plain coin packs (type 1) and card or friend-pay rows (type 2). refreshList appends the
 * parsed SpecialPayPlan list to the adapter. init loads the list once, while onRestart and a
 * successful coin claim clear the adapter before reloading. Row clicks open PayDialog, fetch share
 * info for a friend-pay dialog, or claim a card's daily coins. onActivityResult turns a payment
 * result returned by a launched activity into a toast, using either a respCode or a respMessage
 * parsed by PayResult.
 */
package com.weltelor.android.pay

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.weltelor.android.R
import com.weltelor.android.RunTimeInfo
import com.weltelor.android.base.BaseTopBarActivity
import com.weltelor.android.hepler.ShareHelper
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.weltelor.android.ui.dialog.FriendPayDialog
import com.weltelor.android.ui.dialog.ReceivePromptDialog
import com.weltelor.android.utils.ParseJsonUtils
import com.weltelor.android.utils.PayResult

import java.util.ArrayList
import java.util.Locale

class PayActivity : BaseTopBarActivity() {

    /**
     * Assigned in init; onRestart and every response callback use it, so they must not run before
     * init.
     */
    private lateinit var mAdapter: PayRecyclerAdapter
    private lateinit var mRecyclerView: RecyclerView

    override fun getContentView() = R.layout.activity_recyclerview


    /**
     * The adapter is attached before refreshList runs because the response callback writes
     * straight into mAdapter.
     */
    override fun init(savedInstanceState: Bundle?) {
        mRecyclerView = findViewById(R.id.recyclerview)
        setTitle("充值")
        setTopLeftButton(R.drawable.icon_back, object : BaseTopBarActivity.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PayRecyclerAdapter()
        mRecyclerView.adapter = mAdapter
        refreshList()
    }

    override fun onRestart() {
        super.onRestart()
        // refreshList appends with addData and never replaces, so without this clear the plans
        // would appear twice after returning to the screen.
        mAdapter.setNewData(null)
        refreshList()
    }

    /**
     * card_type is the row's mark (week_card or month_card when called from convert); after
     * success the list is cleared and reloaded so the row switches to its claimed state.
     */
    fun sendRequestForReceiveCoins(card_type: String) {
        WaApiManager.getInstance().sendRequest("pay/get_vip_card_coins", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage?) {
                ReceivePromptDialog(mBaseActivity).setPromptText("领取成功").show()
                mAdapter.setNewData(null)
                refreshList()
            }
        }, HttpData.getReceiveCoinsData(RunTimeInfo.getInstance().loginToken, card_type))
    }

    /**
     * Only onNext is handled here; a failed request leaves the list as it was. Callers that want a
     * fresh list must clear the adapter first, because this only appends.
     */
    fun refreshList() {
        WaApiManager.getInstance().sendRequest("pay/plans", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                val list = ParseJsonUtils.jsonToList(netMessage.data, SpecialPayPlan::class.java)
                mAdapter.addData(list)
            }
        }, HttpData.getLoginTokenData())
    }

    /**
     * 好友代付
     */
    fun sendRequestForShareInfo() {
        WaApiManager.getInstance().sendRequest("res/share_info", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                val title = netMessage.data.asJsonObject.get("title").asString
                val content = netMessage.data.asJsonObject.get("content").asString
                val image = netMessage.data.asJsonObject.get("image").asString
                val url = netMessage.data.asJsonObject.get("url").asString
                // The four fields are read as title, content, image, url, but ShareInfo takes them
                // as title, content, url, image.
                val shareInfo = ShareHelper.ShareInfo(title, content, url, image)
                FriendPayDialog(mBaseActivity).setShareInfo(shareInfo).show()
            }
        }, HttpData.getShareInfoData(RunTimeInfo.getInstance().loginToken, "pay_for_friend"))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code is ignored. data!! throws if this result code arrives without an
        // Intent.
        if (resultCode == 4128) {
            val respCode = data!!.extras.getString("respCode")
            val respMessage = data.extras.getString("respMessage")
            // The respCode and respMessage branches are independent, so a result carrying both can
            // show two toasts; an unrecognised respCode shows nothing.
            if (!TextUtils.isEmpty(respCode)) {
                if ("01" == respCode) {
                    Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show()
                }
                if ("00" == respCode) {
                    Toast.makeText(getApplicationContext(), "处理中...", Toast.LENGTH_SHORT).show()
                }
                if ("-1" == respCode) {
                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
            if (!TextUtils.isEmpty(respMessage)) {
                // resultStatus 8000 means the result is still being confirmed; any other value
                // other than 9000, including a missing one, falls through to the failure toast.
                val result = PayResult(respMessage)
                result.result
                val resultStatus = result.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000"))
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                else if (TextUtils.equals(resultStatus, "8000"))
                    Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Starts from an empty list. addItemType ties item type 1 to the simple layout and type 2 to
     * the special layout, and each item's itemType picks its layout.
     */
    inner class PayRecyclerAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BasePayViewHolder>(ArrayList()) {


        init {
            addItemType(1, R.layout.recyclerview_simple_pay)
            addItemType(2, R.layout.recyclerview_special_pay)
        }


        /**
         * Every item is cast to SpecialPayPlan. Visibility and enabled state are reset first
         * because recycled rows keep whatever an earlier item set. An unknown desc gets an empty
         * BitmapDrawable, which clears a badge left over from a reused row.
         */
        override fun convert(helper: BasePayViewHolder, item: MultiItemEntity) {
            helper.text1_.visibility = View.VISIBLE
            helper.text3.isEnabled = true
            when ((item as SpecialPayPlan).desc) {
                "已购" -> Glide.with(mBaseActivity).load(R.drawable.pay_have).apply(RequestOptions().fitCenter()).into(helper.icon1)
                "热销" -> Glide.with(mBaseActivity).load(R.drawable.pay_hot_2).apply(RequestOptions().fitCenter()).into(helper.icon1)
                "超值" -> Glide.with(mBaseActivity).load(R.drawable.pay_super_2).apply(RequestOptions().fitCenter()).into(helper.icon1)
                "首充" -> Glide.with(mBaseActivity).load(R.drawable.pay_first_2).apply(RequestOptions().fitCenter()).into(helper.icon1)
                else -> helper.icon1.setImageDrawable(BitmapDrawable())
            }
            when (helper.itemViewType) {
                1 -> {
                    //普通充值
                    val extra = item.extra
                    val price = item.price
                    val coins = item.coins
                    helper.text1.text = item.origin_coins
                    // With extra "20" this shows "+20金币".
                    helper.text1_.text = String.format(Locale.CHINESE, "+%s金币", extra)
                    // Example: price "6", extra "20", coins "80" reads as recharge 6 yuan, get 20
                    // extra, 80 coins in total, with the 80 shown in blue. Here coins is the
                    // total, unlike type 2 rows, where it is only the amount paid out at once.
                    helper.text2.text = Html.fromHtml("<p>" + String.format(Locale.CHINESE, "充值%s元送%s金币，共得", price, extra) + "<font color='#4BC7FF'>" + coins + "</font>金币" + "</p>")
                    helper.text3.text = String.format(Locale.CHINESE, "￥%s", price)
                    helper.itemView.setOnClickListener(View.OnClickListener { PayDialog(mBaseActivity, item).show() })
                }
                2 -> {
                    //月卡周卡购卡、领卡
                    helper.text1.text = ""
                    helper.text1_.text = ""
                    helper.text2.text = ""
                    helper.text3.text = ""
                    // A reused row may last have shown friend pay or a claimed card.
                    helper.text1_.visibility = View.VISIBLE
                    helper.text3.isEnabled = true
                    helper.text3.background = ContextCompat.getDrawable(mBaseActivity, R.drawable.blue_circle_corner_shape)
                    (helper as SpecialPayViewHolder).text4.visibility = View.VISIBLE

                    // week_card picks the week-card image and month_card the month-card image. The
                    // line below it fills in the coins paid out at once, the card length in days
                    // and the daily bonus.
                    if (arrayOf("month_card", "week_card").contains(item.mark)) {
                        Glide.with(mBaseActivity).load(if (item.mark == "week_card") R.drawable.weekcard else R.drawable.monthcard).apply(RequestOptions().fitCenter()).into(helper.icon2)
                        helper.text4.text = String.format(Locale.CHINESE, "充值立即到账%s金币，%s天每天再领%s金币",item.coins, item.card_days, item.extra)
                    } else if (item.mark == "friend_pay") {
                        //好友代付
                        Glide.with(mBaseActivity).load(R.drawable.friend).apply(RequestOptions().fitCenter()).into(helper.icon2)
                        helper.text1.text = "好友代付"
                        helper.text1_.visibility = View.INVISIBLE
                        helper.text2.text = "分享给好友，考验真正的感情"
                        helper.text3.text = "立即索要"
                        helper.text4.visibility = View.GONE
                        helper.itemView.setOnClickListener { sendRequestForShareInfo() }
                    }
                    // Card rows parse extra, card_days, coins and left_days with Integer.parseInt,
                    // so a null or non-numeric value throws here. Example: extra "100", card_days
                    // "7", coins "600" gives gift 700 and total_coin 1300.
                    if (item.mark != "friend_pay") {
                        val percent = item.percent
                        val price = item.price
                        val extra = item.extra
                        val card_days = item.card_days
                        val left_days = item.left_days
                        val gift = Integer.parseInt(extra) * Integer.parseInt(card_days!!)
                        val total_coin = gift + Integer.parseInt(item.coins)
                        helper.text1.text = item.name
                        helper.text1_.text = String.format(Locale.CHINESE, "返%s", percent)
                        // left_days 0 means the card is not bought yet: the row shows the price
                        // and opens PayDialog. Any other value means the card is bought: the row
                        // shows the days left and the claim button.
                        when (Integer.parseInt(left_days!!)) {
                            0 -> {
                                //未购
                                helper.text2.text = Html.fromHtml("<p>" + "返" + gift + "金币，共得<font color='#4BC7FF'>" + total_coin + "</font>金币</p>")
                                helper.text3.text = String.format(Locale.CHINESE, "￥%s", price)
                                helper.itemView.setOnClickListener(View.OnClickListener { PayDialog(mBaseActivity, item).show() })
                            }
                            else -> {
                                //已购
                                helper.text2.text = "已购，还剩" + left_days + "天到期"
                                // is_get_coins 1 greys out the button as already claimed; any
                                // other number turns it into a blue claim button for extra coins.
                                if (Integer.parseInt(item.is_get_coins!!) == 1) {
                                    helper.text3.isEnabled = false
                                    helper.text3.text = "已领取"
                                    helper.text3.background = ContextCompat.getDrawable(mBaseActivity, R.drawable.grey_circle_corner_shape)
                                } else {
                                    helper.text3.isEnabled = true
                                    helper.text3.text = "领" + extra + "金币"
                                    helper.text3.background = ContextCompat.getDrawable(mBaseActivity, R.drawable.blue_circle_corner_shape)
                                }
                                // The listener is on the whole row, not on text3, so a click
                                // reaches sendRequestForReceiveCoins even when text3 is disabled.
                                helper.itemView.setOnClickListener { sendRequestForReceiveCoins(item.mark!!) }
                            }

                        }
                    }
                }
            }
        }


        /**
         * The cast to SpecialPayViewHolder in convert relies on type 2 always being built here;
         * any view type other than 1 or 2 throws.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BasePayViewHolder {
            return when (viewType) {
                1 -> SimplePayViewHolder(LayoutInflater.from(mBaseActivity).inflate(R.layout.recyclerview_simple_pay, parent, false))
                2 -> SpecialPayViewHolder(LayoutInflater.from(mBaseActivity).inflate(R.layout.recyclerview_special_pay, parent, false))
                else -> throw RuntimeException()
            }
        }
    }


    /**
     * This init runs for both holder types, so these ids are looked up in both the simple and the
     * special row layout.
     */
    open inner class BasePayViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var text1: TextView
        var text1_: TextView
        var text2: TextView
        var text3: TextView
        var icon1: ImageView


        init {
            text1 = itemView.findViewById(R.id.text1)
            text1_ = itemView.findViewById(R.id.text1_)
            text2 = itemView.findViewById(R.id.text2)
            text3 = itemView.findViewById(R.id.text3)
            icon1 = itemView.findViewById(R.id.icon1)
        }
    }

    inner class SimplePayViewHolder(itemView: View) : BasePayViewHolder(itemView)


    /**
     * icon2 and text4 exist only on the special layout, which is why convert reaches them only in
     * the type 2 branch.
     */
    inner class SpecialPayViewHolder(itemView: View) : BasePayViewHolder(itemView) {
        var icon2: ImageView
        var text4: TextView

        init {
            icon2 = itemView.findViewById(R.id.icon2)
            text4 = itemView.findViewById(R.id.text4)
        }
    }


}
