/*
 * Builds the profile screen of the logged-in account: it requests the user record and a message
 * count with the login token data, fills the header views from the first reply and shows or hides
 * a badge from the second. Both requests run in init and again in onRestart. The settings button,
 * eight rows and the avatar each lead somewhere: onClick starts a fixed activity for most of them,
 * while the last row first requests a setting and passes its URL on. Views are looked up by id
 * inside the callbacks, so the layout from getContentView must already be in place.
 */
package com.qq5.wawa.android.homepage

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.weltelor.android.R
import com.weltelor.android.base.BaseTopBarActivity
import com.weltelor.android.bean.User
import com.weltelor.android.hepler.GlideLoader
import com.weltelor.android.manager.PageJumpManager
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.weltelor.android.pay.PayActivity
import com.weltelor.android.ui.activity.homepage.AddressManagerActivity
import com.weltelor.android.ui.activity.homepage.CatchRecordActivity
import com.weltelor.android.ui.activity.homepage.InviteAwardActivity
import com.weltelor.android.ui.activity.homepage.ModifyInfoActivity
import com.weltelor.android.ui.activity.homepage.MyDollActivity
import com.weltelor.android.ui.activity.homepage.SettingActivity
import com.weltelor.android.ui.activity.homepage.SystemMessageActivity
import com.weltelor.android.ui.activity.homepage.WelfareActivity
import com.weltelor.android.utils.ParseJsonUtils
import com.sunfusheng.glideimageview.GlideImageView

class PersonalCenterActivity : BaseTopBarActivity(), View.OnClickListener {
    override fun getContentView(): Int = R.layout.activity_personal_center

    override fun init(savedInstanceState: Bundle?) {
        setTitle("个人中心")
        // The back button runs the normal back handling; the settings icon on the right, which has
        // an empty label, opens SettingActivity.
        setTopLeftButton(R.drawable.icon_back) {
            onBackPressed()
        }
        setTopRightButton("", R.drawable.icon_setting) {
            val intent = Intent(mBaseActivity, SettingActivity::class.java)
            startActivity(intent)
        }
        // Both requests start before initEvent attaches the click listeners, and their results
        // arrive later through the callbacks, so until then the views show what the layout itself
        // holds.
        loadUserInfo()
        loadPoint()
        initEvent()
    }

    /**
     * onRestart runs when the activity comes back from being stopped, such as when returning from
     * a screen opened in onClick, so the header and badge are fetched again even though init is
     * not rerun.
     */
    override fun onRestart() {
        super.onRestart()
        this.loadUserInfo()
        this.loadPoint()
    }

    /**
     * All nine views share this activity as their listener; a view missing from this list never
     * reaches onClick, so a new row needs both a line here and a branch there.
     */
    fun initEvent() {
        findViewById<RelativeLayout>(R.id.center_0).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_1).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_2).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_3).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_4).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_5).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_6).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.center_7).setOnClickListener(this)
        findViewById<GlideImageView>(R.id.center_avatar).setOnClickListener(this)
    }

    fun loadUserInfo() {
        val callback = object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // The reply's data is turned into a User and drawn at once; no other place keeps
                // the parsed user.
                val user = ParseJsonUtils.getObjectFromJson(netMessage.data, User::class.java)
                loadUI(user)
            }
        }
        WaApiManager.getInstance().sendRequest("user/info", callback, HttpData.getLoginTokenData())
    }

    fun loadUI(user: User) {
        val avatarIV = findViewById<GlideImageView>(R.id.center_avatar)
        // Loads the avatar URL as a round image with avatar_holder as the placeholder, passing 1
        // and white_100 through to GlideLoader as given.
        GlideLoader.displayRoundImage(avatarIV, user.avatar, 1, R.color.white_100, R.drawable.avatar_holder)
        val nameTV = findViewById<TextView>(R.id.center_name)
        nameTV.text = user.nickname
        val gender = findViewById<ImageView>(R.id.center_gender)
        val userGender = user.gender
        // "m" shows the boy icon and "f" the girl icon; any other value, null included, sets an
        // empty BitmapDrawable, so an icon left from an earlier load is cleared.
        when (userGender) {
            "m" -> gender.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.boy_icon))
            "f" -> gender.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.girl_icon))
            else -> gender.setImageDrawable(BitmapDrawable())
        }
        val idTV = findViewById<TextView>(R.id.center_id)
        // For a uid of 1024 the label reads "ID: 1024".
        idTV.text = "ID: " + user.uid
        val coinTV = findViewById<TextView>(R.id.center_coin)
        coinTV.text = user.account
    }

    fun loadPoint() {
        val callback = object : MySubscriber() {
            override fun onNext(netMessage: NetMessage) {
                // The badge is hidden only when msg_count reads exactly "0"; any other string,
                // such as "3" or "00", shows it.
                if (netMessage.data.asJsonObject.get("msg_count").asString == "0") {
                    findViewById<View>(R.id.system_message_count).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.system_message_count).visibility = View.VISIBLE
                }
            }
        }
        WaApiManager.getInstance().sendRequest("catch/list", callback, HttpData.getLoginTokenData())
    }

    override fun onClick(v: View) {
        val id = v.id
        // One Intent serves every branch that only needs a target class; center_7 leaves it
        // unused.
        val intent = Intent()
        when (id) {
            R.id.center_0 -> {
                intent.setClass(mBaseActivity, PayActivity::class.java)
                startActivity(intent)
            }
            R.id.center_1 -> {
                intent.setClass(mBaseActivity, MyDollActivity::class.java)
                startActivity(intent)
            }
            R.id.center_2 -> {
                intent.setClass(mBaseActivity, CatchRecordActivity::class.java)
                startActivity(intent)
            }
            R.id.center_3 -> {
                intent.setClass(mBaseActivity, InviteAwardActivity::class.java)
                startActivity(intent)
            }
            R.id.center_4 -> {
                intent.setClass(mBaseActivity, WelfareActivity::class.java)
                startActivity(intent)
            }
            R.id.center_5 -> {
                intent.setClass(mBaseActivity, AddressManagerActivity::class.java)
                startActivity(intent)
            }
            R.id.center_6 -> {
                intent.setClass(mBaseActivity, SystemMessageActivity::class.java)
                startActivity(intent)
            }
            R.id.center_7 -> {
                // This row opens no activity directly: it asks res/setting for custom_url and
                // hands that string to PageJumpManager under the "webview" page name, so nothing
                // happens until the reply arrives.
                val helpCallback = object : MySubscriber() {
                    override fun onNext(netMessage: NetMessage) {
                        PageJumpManager.jumpPage("webview", netMessage.data.asJsonObject.get("custom_url").asString)
                    }
                }
                WaApiManager.getInstance().sendRequest("res/setting", helpCallback, HttpData.getEmptyData())
            }
            R.id.center_avatar -> {
                intent.setClass(mBaseActivity, ModifyInfoActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
