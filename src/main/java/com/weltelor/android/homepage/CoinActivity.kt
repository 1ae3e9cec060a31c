/*
 * Shows the user's coin balance above a list of coin transactions. init sets up the list and its
 * adapter, then requests the account log. The reply sets the balance from total_coins and fills
 * the list with CoinBill rows. A header holding a button that opens PayActivity is also added to
 * the adapter. onRestart fetches the user info again and rewrites only the balance text, for
 * example after returning from PayActivity. Both balance updates draw the number large and the
 * trailing coin word small.
 */
package com.weltelor.android.homepage

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltelor.android.R
import com.weltelor.android.RunTimeInfo
import com.weltelor.android.base.BaseTopBarActivity
import com.weltelor.android.bean.User
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.weltelor.android.pay.PayActivity
import com.weltelor.android.utils.ParseJsonUtils
import com.weltelor.android.utils.ScreenUtils

class CoinActivity : BaseTopBarActivity() {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: CoinAdapter
    private lateinit var mNumber: TextView

    override fun getContentView(): Int {
        return R.layout.activity_coin
    }

    override fun init(savedInstanceState: Bundle?) {
        mRecyclerView = findViewById(R.id.recyclerview)
        mNumber = findViewById(R.id.activity_coin_text)
        setTitle("我的金币")
        setTopLeftButton(R.drawable.icon_back, object : BaseTopBarActivity.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mBaseActivity)
        mAdapter = CoinAdapter()
        mRecyclerView.adapter = mAdapter
        WaApiManager.getInstance().sendRequest("user/account_log", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // total_coins is read from the whole reply body, while the bill list below is
                // parsed from its data part.
                val number = netMessage.allData.asJsonObject["total_coins"].asString
                var text = SpannableString(number + "金币")
                // The number gets 24dp and the two-character suffix gets 14dp. For "120" the spans
                // cover characters 0–3 and 3–5.
                text.setSpan(AbsoluteSizeSpan(
                        ScreenUtils.dip2px(mBaseActivity, 24f)), 0, number.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(AbsoluteSizeSpan(
                        ScreenUtils.dip2px(mBaseActivity, 14f)),
                        number.length, number.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mNumber.text = text
                val list = ParseJsonUtils.jsonToList(netMessage.data, CoinBill::class.java)
                mAdapter.addData(list)
            }
        }, HttpData.getSystemMessageData(RunTimeInfo.getInstance().loginToken, "1", "1000"))
        val inflater = LayoutInflater.from(mBaseActivity)
        // The header is inflated against the RecyclerView with attachToRoot set to false, so it
        // gets list layout params, then added as an adapter header rather than as a data row.
        val view = inflater.inflate(R.layout.component_coin_header_button, mRecyclerView, false)
        view.findViewById<Button>(R.id.button1).setOnClickListener { mBaseActivity.startActivity(Intent(mBaseActivity,PayActivity::class.java)) }
        mAdapter.addHeaderView(view)
    }

    /**
     * onRestart runs only when the activity comes back from the stopped state, not on first
     * launch, so the first balance always comes from the request in init.
     */
    override fun onRestart() {
        super.onRestart()
        WaApiManager.getInstance().sendRequest("user/info", object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                val user = ParseJsonUtils.getObjectFromJson(netMessage.data, User::class.java)
                // Uses the same span layout as init, but the number comes from the account field
                // of User.
                var text = SpannableString(user.account + "金币")
                text.setSpan(AbsoluteSizeSpan(
                        ScreenUtils.dip2px(mBaseActivity, 24f)), 0, user.account.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(AbsoluteSizeSpan(
                        ScreenUtils.dip2px(mBaseActivity, 14f)),
                        user.account.length, user.account.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mNumber.text = text
            }
        }, HttpData.getLoginTokenData())
    }

    /**
     * Looks up the three row views once per row. The row layout must use these framework ids,
     * since the lateinit fields cannot hold a missing view.
     */
    inner class CoinViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var nameText: TextView
        lateinit var timeText: TextView
        lateinit var numberText: TextView

        init {
            nameText = itemView.findViewById(android.R.id.text1)
            timeText = itemView.findViewById(android.R.id.text2)
            numberText = itemView.findViewById(android.R.id.title)
        }
    }

    private inner class CoinAdapter : BaseQuickAdapter<CoinBill, CoinViewHolder>(R.layout.recyclerview_coin_bill) {
        override fun convert(helper: CoinViewHolder, item: CoinBill) {
            helper.nameText.text = item.content
            helper.timeText.text = item.time
            // A value starting with a minus stays gray and unchanged. Any other value gets a plus
            // sign and the fixed ARGB color below, so "5" is shown as "+5".
            if(item.value.startsWith("-")){
                helper.numberText.setTextColor(Color.GRAY)
                helper.numberText.text=item.value
            }
            else{
                helper.numberText.text="+${item.value}"
                helper.numberText.setTextColor(0xfffe5b85.toInt())
            }
        }

        /**
         * Overriding this makes the adapter create CoinViewHolder instances, so convert receives
         * holders whose fields were already set in their init block.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): CoinViewHolder {
            val view = LayoutInflater.from(mBaseActivity).inflate(R.layout.recyclerview_coin_bill, parent, false)
            return CoinViewHolder(view)
        }
    }

    /**
     * Row model filled by ParseJsonUtils from the log's data array. Reading a lateinit field that
     * the parse left unset throws UninitializedPropertyAccessException.
     */
    inner class CoinBill {
        lateinit var id: String
        lateinit var content: String
        lateinit var time: String
        lateinit var value: String
    }
}
