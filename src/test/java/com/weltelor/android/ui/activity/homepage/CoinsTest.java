/*
 * Drives the account pages against the in-process backend: the coin log, catch records,
 * invitations, welfare codes, system messages, daily sign-in, settings and logout. Most checks
 * read the front screen through screen(), which walks the visible view tree and joins each
 * non-empty text with "|" in tree order. That lets one contains call assert that several texts
 * appear next to each other. toast() reads custom toast layouts as well as plain ones, and
 * account() reads the backend's state for a phone number, so tests compare coins the server holds
 * rather than what the app displays.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.homepage.CoinActivity;
import com.weltelor.android.ui.activity.login.LoginActivity;
import com.weltelor.android.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Records;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinsTest extends BackendTest {

    @Test
    public void coinLogShowsTheTotalSpendingGreyAndIncomeWithPlus() throws Exception {
        logIn("13900000101");
        // Charging 10 coins leaves 50 of the starting 60; that balance heads the log page.
        backend.records.charge(account("13900000101"), 10, "游戏消费：皮卡丘");
        device.step("tap:main_user_account");
        assertEquals(CoinActivity.class, device.top().getClass());
        // Because screen() joins texts in tree order, this asserts that the balance, the recharge
        // button and the charge entry appear one right after the other.
        assertTrue(screen(), screen().contains("50金币|去充值|游戏消费：皮卡丘"));
        TextView spent = row("recyclerview", 1).findViewById(android.R.id.title);
        TextView earned = row("recyclerview", 2).findViewById(android.R.id.title);
        assertEquals("-10", spent.getText().toString());
        // Spending rows use the grey color and a minus sign; the income row of +60 uses the other
        // color with a plus sign.
        assertEquals(0xff888888, spent.getCurrentTextColor());
        assertEquals("+60", earned.getText().toString());
        assertEquals(0xfffe5b85, earned.getCurrentTextColor());
    }

    @Test
    public void catchRecordsAreGroupedByDayAndAPullReloadsThem() throws Exception {
        logIn("13900000102");
        State.Account me = account("13900000102");
        backend.records.addCatch(me, 1, "皮卡丘", "", "catch", true);
        backend.records.addCatch(me, 2, "小黄鸭", "", "catch", false);
        backend.records.addCatch(me, 3, "粉红兔", "", "guess", true);
        device.step("tap:main_user_avatar");
        device.step("tap:center_2");
        assertEquals(CatchRecordActivity.class, device.top().getClass());
        // All three catches share today's date, so the adapter holds a single day group.
        assertEquals(1, ((BaseQuickAdapter) ((RecyclerView) device.find("catch_record_recycler_view")).getAdapter()).getData().size());
        assertTrue(screen(), screen().contains("竞猜成功") && screen().contains("抓取失败") && screen().contains("抓取成功"));
        assertTrue(screen(), screen().contains(Records.today()));

        backend.records.addCatch(me, 4, "熊本熊", "", "redelivery", true);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) device.find("catch_record_swipe_refresh");
        // SwipeRefreshLayout.setRefreshing(true) does not notify the listener, so the private
        // mListener is read by reflection and its onRefresh called directly, as a pull gesture
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        device.settle(1500);
        // The reload shows the catch added after the page opened, with its redelivery status.
        assertTrue(screen(), screen().contains("熊本熊") && screen().contains("补发成功"));

        failNext("user/catch_log");
        // After a failed reload the spinner must have stopped and the network-error text must
        // show.
        assertFalse(pull("catch_record_swipe_refresh").isRefreshing());
        assertTrue(screen(), screen().contains("网络似乎出现了问题..."));
    }

    @Test
    public void noCatchesShowTheEmptyView() throws Exception {
        logIn("13900000103");
        device.step("tap:main_user_avatar");
        device.step("tap:center_2");
        assertTrue(screen(), screen().contains("暂无记录~"));
    }

    @Test
    public void inviteShowsTheRewardSharesOnWeChatAndTakesAFriendsCode() throws Exception {
        State.Account friend = account("13900000199");
        logIn("13900000104");
        device.step("tap:main_user_avatar");
        device.step("tap:center_3");
        // The text promises 30 coins to the friend who enters the code and 50 to the inviter.
        assertTrue(screen(), screen().contains("好友填写你的邀请码可得30金币，你可得50金币"));

        device.step("tap:component_top_bar_right_text");
        device.find("share_wechat").performClick();
        Intent toWeChat = null;
        // The WeChat share starts its activity asynchronously, so this polls up to 100 times,
        // idling the main looper and sleeping 50 ms each round, about five seconds at most, until
        // an intent appears.
        for (int i = 0; i < 100 && toWeChat == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            toWeChat = shadowOf((android.app.Application) app()).peekNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        // fromBundle rebuilds the request from the intent's extras, so the scene and link can be
        // checked as the WeChat SDK would read them.
        share.fromBundle(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("invite?code=" + account("13900000104").inviteCode));
        device.settle(500);
        // SMS, and QQ with no SDK of its own here, go through the system's share sheet
        for (String platform : new String[]{"share_sms", "share_qq"}) {
            device.step("tap:component_top_bar_right_text");
            device.find(platform).performClick();
            Intent chooser = shadowOf((android.app.Application) app()).getNextStartedActivity();
            // The platform name is the assertion message, so a failure tells which share went
            // wrong.
            assertEquals(platform, Intent.ACTION_CHOOSER, chooser.getAction());
            Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("invite?code=" + account("13900000104").inviteCode));
        }

        device.step("tap:invite_input_code_button");
        device.step("type:invite_code_intput=" + friend.inviteCode);
        device.step("tap:submit_invite_code");
        assertTrue(screen(), screen().contains("您已被好友" + friend.nickname + "邀请"));
        assertEquals(friend.nickname, RunTimeInfo.getInstance().getUserInfo().getIs_invited());
        // 90 is the starting 60 plus the 30 a user gets for entering a friend's code.
        assertEquals(90, account("13900000104").coins);

        device.step("back");
        device.step("tap:check_invite_record");
        assertTrue(screen(), screen().contains("接受好友" + friend.nickname + "的邀请"));
    }

    @Test
    public void anInviteCodeIsCheckedHereAndByTheServer() throws Exception {
        logIn("13900000105");
        device.step("tap:main_user_avatar");
        device.step("tap:center_3");
        device.step("tap:invite_input_code_button");
        device.step("tap:submit_invite_code");
        // An empty code is refused on the device with a toast.
        assertEquals("请输入邀请码!", ShadowToast.getTextOfLatestToast());
        device.step("type:invite_code_intput=" + account("13900000105").inviteCode);
        device.step("tap:submit_invite_code");
        // The user's own code passes the local check but is refused by the server.
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(), screen().contains("提交"));
        // The form stays open and the account is still not marked invited.
        assertEquals("", account("13900000105").isInvited);
    }

    @Test
    public void welfareCodeRedeemsCoinsAndIsListed() throws Exception {
        logIn("13900000106");
        device.step("tap:main_user_avatar");
        device.step("tap:center_4");
        device.step("tap:submit_welfare_code");
        assertEquals("请输入福利码!", ShadowToast.getTextOfLatestToast());
        device.step("type:welfare_code_input=WAWA2024");
        device.step("tap:submit_welfare_code");
        // The success message appears in the app's custom toast, which is why toast() is used
        // instead of ShadowToast text.
        assertEquals("兑换成功，获得50金币", toast());
        // 110 is 60 plus the 50 this code grants.
        assertEquals(110, account("13900000106").coins);
        device.step("tap:check_welfare_record");
        assertTrue(screen(), screen().contains("兑换福利码WAWA2024"));
    }

    @Test
    public void aWelfareCodeWorksOnceAndAnUnknownOneNever() throws Exception {
        logIn("13900000107");
        device.step("tap:main_user_avatar");
        device.step("tap:center_4");
        device.step("type:welfare_code_input=NEWUSER");
        device.step("tap:submit_welfare_code");
        device.step("type:welfare_code_input=NEWUSER");
        device.step("tap:submit_welfare_code");
        assertEquals("该福利码已兑换过", ShadowToast.getTextOfLatestToast());
        device.step("type:welfare_code_input=NOPE");
        device.step("tap:submit_welfare_code");
        assertEquals("福利码无效", ShadowToast.getTextOfLatestToast());
        // 160 means NEWUSER paid 100 coins once; the repeat and the unknown code added nothing.
        assertEquals(160, account("13900000107").coins);
    }

    @Test
    public void aSystemMessageTapOpensItsPage() throws Exception {
        logIn("13900000108");
        // A message of type goto with target myaccount; tapping it opens the coin page.
        backend.records.message(account("13900000108"), "好友接受了你的邀请，奖励50金币", "goto", "myaccount");
        device.step("tap:main_user_avatar");
        device.step("tap:center_6");
        assertTrue(screen(), screen().contains("好友接受了你的邀请，奖励50金币") && screen().contains("欢迎来到抓娃娃"));
        device.step("item:system_message_recycler_view=0");
        assertEquals(CoinActivity.class, device.top().getClass());
    }

    @Test
    public void aLaterPageOfMessagesThatFailsKeepsTheFirstAndIsAskedForAgain() throws Exception {
        logIn("13900000120");
        // Fourteen messages, so the list needs a second page after its first ten.
        for (int i = 0; i < 14; i++) {
            backend.records.message(account("13900000120"), "第" + i + "条消息", "goto", "myaccount");
        }
        device.step("tap:main_user_avatar");
        device.step("tap:center_6");
        RecyclerView list = (RecyclerView) device.find("system_message_recycler_view");
        failNext("user/message_log");
        // Scrolling to the end asks for the next page, which fails because of failNext.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        device.settle(1500);
        // The first page of 10 is kept after the failed request.
        assertEquals(10, ((BaseQuickAdapter) list.getAdapter()).getData().size());
        device.step("tapText:加载失败，点击重试");
        // The retry fetches the rest: the 14 added messages plus one more the account already has
        // make 15.
        assertEquals(15, ((BaseQuickAdapter) list.getAdapter()).getData().size());
    }

    @Test
    public void signInOnceADayFromTheCheckinMessage() throws Exception {
        logIn("13900000109");
        device.step("tapText:关闭");
        device.step("tap:main_user_avatar");
        device.step("tap:center_6");
        // The first message leads to the sign-in page.
        device.step("item:system_message_recycler_view=0");
        assertEquals(SignActivity.class, device.top().getClass());
        assertTrue(screen(), screen().contains("第7天|+30金币") && !screen().contains("已签到"));
        device.step("tap:sign_button");
        // Signing in gives 5 coins, so the account moves from 60 to 65.
        assertEquals("签到成功，获得5金币", toast());
        assertEquals(65, account("13900000109").coins);

        device.step("back");
        device.step("item:system_message_recycler_view=0");
        assertTrue(screen(), screen().contains("已签到1天"));
        assertFalse(device.find("sign_button").isEnabled());
        // Reopening shows one day signed, disables the button and leaves the balance at 65.
        assertEquals(65, account("13900000109").coins);
    }

    @Test
    public void settingsKeepTheSwitchesClearTheCacheAndShowAbout() throws Exception {
        logIn("13900000110");
        device.step("tap:main_user_avatar");
        device.step("tap:component_top_bar_right_button");
        assertEquals(SettingActivity.class, device.top().getClass());
        device.step("tap:bgm_switch");
        device.step("tap:sound_switch");
        // Both switches read true from the app_setting preferences after one tap each.
        assertTrue(SharePreferenceHelper.getSharePreferenceFromBoolean(app(), "app_setting", "bgm_on_off"));
        assertTrue(SharePreferenceHelper.getSharePreferenceFromBoolean(app(), "app_setting", "sound_on_off"));
        // The cache size label is a number with an optional K, M or G before B, such as 1.5MB or
        // 0B.
        assertTrue(((TextView) device.find("setting_clear_cache")).getText().toString().matches("[0-9.]+[KMG]?B"));
        device.step("tap:setting_clear_cache");
        assertEquals("0B", ((TextView) device.find("setting_clear_cache")).getText().toString());

        device.step("tap:setting_about_layout");
        assertTrue(screen(), screen().contains("抓娃娃|1.0|微信公众号|wawa_stand_in|官方微博|" + backend.host() + "page/weibo"));
        device.step("tap:about_app_wexin_area");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the WeChat account area copies that account name to the clipboard.
        assertEquals("wawa_stand_in", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.step("tap:about_app_weibo_area");
        assertEquals(WebViewActivity.class, device.top().getClass());
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheLoginScreen() throws Exception {
        logIn("13900000111");
        device.step("tap:main_user_avatar");
        device.step("tap:component_top_bar_right_button");
        device.step("tap:login_out");
        assertEquals(LoginActivity.class, device.top().getClass());
        assertFalse(RunTimeInfo.getInstance().isLogin());
        // Logout clears the in-memory login flag and the saved is_login preference as well.
        assertFalse(SharePreferenceHelper.getSharePreferenceFromBoolean(app(), "app_info", "is_login"));
    }

    private State.Account account(String mobile) {
        return backend.state.accountByMobile(mobile);
    }

    /**
     * Unlike the row helper in PayTest, this does not scroll; it returns null for a position whose
     * view is not laid out, and the caller's findViewById call then throws.
     */
    private View row(String list, int position) {
        return ((RecyclerView) device.find(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the latest toast, the app's own custom ones included. */
    private String toast() {
        // A custom toast is recognized by a view with id custom_toast inside its layout;
        // otherwise, or when the toast has no view, the plain toast text is used.
        Toast toast = ShadowToast.getLatestToast();
        View custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.custom_toast);
        return custom == null ? ShadowToast.getTextOfLatestToast() : ((TextView) custom).getText().toString();
    }

    /** The visible texts of the screen in front, joined by "|". */
    private String screen() {
        List<String> texts = new ArrayList<>();
        collect(device.top().getWindow().getDecorView(), texts);
        return String.join("|", texts);
    }

    /**
     * Depth-first and parent before children. isShown is false when the view or any ancestor is
     * not visible, so a hidden subtree is skipped whole. Empty TextViews add nothing. Buttons and
     * EditTexts are TextViews, so their text is included too.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
