/*
 * Turns push-message and in-app actions into screen changes. jumpPage maps an action type and
 * value to an explicit Intent for one of the app's activities. If the main activity is on the
 * stack, it starts that Intent from the main activity; otherwise it starts MainActivity and passes
 * the raw action along. jumpAlert and handleAlert read action_value from a push message's JSON
 * content and, for "friendpay" values, show a LoveNoticeDialog on the top activity.
 * ActivityStackManager and WaApplication provide all the activity and context state these methods
 * use.
 */
package com.weltelor.android.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltelor.android.Constants
import com.weltelor.android.WaApplication
import com.weltelor.android.bean.DollPlay
import com.weltelor.android.hepler.AppHelper
import com.weltelor.android.homepage.CoinActivity
import com.weltelor.android.pay.PayActivity
import com.weltelor.android.ui.activity.WebViewActivity
import com.weltelor.android.ui.activity.homepage.CatchRecordActivity
import com.weltelor.android.ui.activity.homepage.MyDollActivity
import com.weltelor.android.ui.activity.homepage.MyInfoActivity
import com.weltelor.android.ui.activity.homepage.OrderDetailActivity
import com.weltelor.android.ui.activity.homepage.SignActivity
import com.weltelor.android.ui.activity.homepage.SystemMessageActivity
import com.weltelor.android.ui.activity.main.MainActivity
import com.weltelor.android.ui.activity.play.GamePlayActivity
import com.weltelor.android.ui.dialog.LoveNoticeDialog
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage

object PageJumpManager {

    /**
     * For "goto", the branches test substrings in order and the first match wins, so any value
     * containing "room" opens game play even if it also contains a later keyword. An unknown
     * action_type or unmatched value leaves intent.component null.
     */
    fun jumpPage(action_type: String, action_value: String) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        when (action_type) {
            "goto" -> {
                when {
                    action_value.contains("room") -> {
                        val dollPlay = DollPlay()
                        // Takes the text between the first and second dot, so "room.42" gives
                        // room_id "42". A value without a dot throws IndexOutOfBoundsException
                        // here, and the same holds for the "orderdetail" and "user" branches.
                        dollPlay.room_id = action_value.split(".")[1]
                        intent.component = getComponentName(GamePlayActivity::class.qualifiedName)
                        intent.putExtra("doll_play", dollPlay)
                    }
                    action_value.contains("myaccount") -> {
                        intent.component = getComponentName(CoinActivity::class.qualifiedName)
                    }
                    action_value.contains("orderdetail") -> {
                        intent.component = getComponentName(OrderDetailActivity::class.qualifiedName)
                        // "orderdetail.123" yields 123L, while a non-numeric second part throws
                        // NumberFormatException.
                        intent.putExtra("order_id", action_value.split(".")[1].toLong())
                    }
                    action_value.contains("recharge") -> {
                        intent.component = getComponentName(PayActivity::class.qualifiedName)
                    }
                    action_value.contains("index") -> {
                        intent.component = getComponentName(MainActivity::class.qualifiedName)
                    }
                    action_value.contains("sysmsg") -> {
                        intent.component = getComponentName(SystemMessageActivity::class.qualifiedName)
                    }
                    action_value.contains("checkin") -> {
                        intent.component = getComponentName(SignActivity::class.qualifiedName)
                    }
                    action_value.contains("mytoys") -> {
                        intent.component = getComponentName(MyDollActivity::class.qualifiedName)
                    }
                    action_value.contains("mycatch") -> {
                        intent.component = getComponentName(CatchRecordActivity::class.qualifiedName)
                    }
                    action_value.contains("user") -> {
                        intent.component = getComponentName(MyInfoActivity::class.qualifiedName)
                        intent.putExtra("uid", action_value.split(".")[1])
                    }
                }
            }
            "webview" -> {
                // The whole action_value is used as the URL, nested in a Bundle stored under the
                // key "bundle" rather than as a direct extra.
                val bundle = Bundle()
                bundle.putString("url", action_value)
                intent.putExtra("bundle", bundle)
                intent.component = getComponentName(WebViewActivity::class.qualifiedName)
            }
        }
        // Without a main activity, the Intent built above is discarded. MainActivity instead
        // receives the original type and value under "jumpPage", and it starts even when the value
        // matched no screen.
        if (ActivityStackManager.getInstance().isHaveMainActivity) {
            // a type or value that names no screen leaves the app where it is
            if (intent.component != null) ActivityStackManager.getInstance().mainActivity.startActivity(intent)
        } else {
            val intentToMain = Intent(WaApplication.getINSTANCE(), MainActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putString("action_type", action_type)
                bundle.putString("action_value", action_value)
                putExtra("jumpPage", bundle)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            WaApplication.getINSTANCE().startActivity(intentToMain)
        }
    }

    /**
     * The package is fixed, so only classes inside this app can be targeted. qualifiedName is null
     * only for local or anonymous classes.
     */
    private fun getComponentName(classStr: String?): ComponentName {
        return ComponentName("com.weltelor.android", classStr)
    }

    /**
     * The message content must be a JSON object with a string "action_value", or parsing throws
     * before any branch runs. If the process is not alive, or no activity is on top, the full
     * message goes to MainActivity under "jumpAlert".
     */
    fun jumpAlert(miPushMessage: MiPushMessage, context: Context) {
        val action_value = Constants._jsonParser.parse(miPushMessage.content).asJsonObject.get("action_value").asString
        if (AppHelper.isProcessAlive(context)) {
            val curActivity = ActivityStackManager.getInstance().topActivity
            if (curActivity != null) {
                // The app is brought to the foreground before any dialog is shown, so the dialog
                // appears over a visible activity.
                if (AppHelper.isBackground(context)) {
                    AppHelper.switchAppToForeground(context)
                }
                // Any value other than "friendpay" only brings the app forward and shows nothing.
                if (action_value.contains("friendpay")) {
                    // The dialog is built and shown on the top activity's UI thread, whatever
                    // thread called this method.
                    curActivity.runOnUiThread {
                        LoveNoticeDialog(curActivity).setContent(miPushMessage.description).show()
                    }
                }
            } else {
                val intentToMain = Intent(WaApplication.getINSTANCE(), MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("jumpAlert", miPushMessage.toBundle())
                }
                WaApplication.getINSTANCE().startActivity(intentToMain)
            }
        } else {
            val intentToMain = Intent(WaApplication.getINSTANCE(), MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("jumpAlert", miPushMessage.toBundle())
            }
            WaApplication.getINSTANCE().startActivity(intentToMain)
        }
    }

    /**
     * This method acts only when the process is alive and in the foreground; otherwise it does
     * nothing. In that case it clears the app's notifications whether or not a dialog was shown.
     */
    fun handleAlert(miPushMessage: MiPushMessage, context: Context) {
        val action_value = Constants._jsonParser.parse(miPushMessage.content).asJsonObject.get("action_value").asString
        if (AppHelper.isProcessAlive(context)) {
            if (!AppHelper.isBackground(context)) {
                val curActivity = ActivityStackManager.getInstance().topActivity
                if (action_value.contains("friendpay")) {
                    curActivity.runOnUiThread {
                        LoveNoticeDialog(curActivity).setContent(miPushMessage.description).show()
                    }
                }
                MiPushClient.clearNotification(context)
            }
        }
    }
}
