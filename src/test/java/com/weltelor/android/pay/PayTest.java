/*
 * Drives the recharge flows end to end against the in-process backend: the recharge list, claiming
 * a bought card, starting a payment and asking a friend to pay, both from the personal center and
 * from inside a game room. Each test starts with enter, which logs in and replaces the
 * application's WeChat API with a proxy that records every sendReq argument in the wechat list, so
 * tests can read what would have reached WeChat. A hook installed before the first test wraps the
 * backend's pay/init endpoint, so lastInit and lastOrder hold the latest order request and reply.
 * orderId reads that reply, and tests pass the id to PayApi.paid before checking coins and labels.
 */
package com.weltelor.android.pay;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qq5.wawa.android.pay.PayPlanDialog3;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.WaApplication;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.ui.dialog.FriendPayDialog;
import com.weltelor.android.ui.dialog.ReceivePromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.PayApi;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends BackendTest {

    /**
     * The backend's own pay/init handler, kept once. The null check means only the first PayTest
     * instance wraps the endpoint, so the tests rely on the api map keeping that wrapper for later
     * tests; wrapping again would store the wrapper itself as init.
     */
    private static Backend.Endpoint init;
    /**
     * Request of the most recent pay/init call. It is static, so until a test makes its own call
     * it still holds the previous test's request.
     */
    private static Backend.Call lastInit;
    /**
     * JSON object the original handler returned for that request; orderId reads it.
     */
    private static JsonObject lastOrder;
    /** What the app hands the WeChat SDK (no WeChat app on this machine). */
    private final List<BaseReq> wechat = new ArrayList<>();
    /**
     * Backend account of the logged-in user; tests read and sometimes overwrite its coins
     * directly.
     */
    private State.Account me;

    @Before
    public void watchOrders() {
        if (init == null) {
            init = backend.api.get("pay/init");
            // The wrapper records each call and forwards it unchanged, so the app still gets the
            // real reply; getAsJsonObject throws if the handler's reply is not a JSON object.
            backend.api.put("pay/init", call -> {
                lastInit = call;
                lastOrder = init.call(call).getAsJsonObject();
                return lastOrder;
            });
        }
    }

    private void enter(String mobile) throws Exception {
        logIn(mobile);
        // Dismisses the dialog that shows after login by tapping its close text, so the later taps
        // reach the main screen.
        device.step("tapText:关闭");
        me = backend.state.accountByMobile(mobile);
        // Boolean methods of the proxy answer false and all others answer null; only sendReq has a
        // side effect, appending its request to wechat in call order, so wechat.get(0) is the
        // first request of the test.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        wechat.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // Overwrites the application's mWechatApi field, so WeChat calls made through that field
        // reach the proxy rather than the SDK.
        ReflectionHelpers.setField(WaApplication.getINSTANCE(), "mWechatApi", api);
    }

    private void openRecharge() throws Exception {
        device.step("tap:main_user_avatar");
        device.step("tap:center_0");
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a position with no
     * laid-out view; settle(100) gives the list time to lay out before the lookup.
     */
    private String row(int position, int id) throws Exception {
        RecyclerView list = (RecyclerView) device.find("recyclerview");
        list.scrollToPosition(position);
        device.settle(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Handles two reply shapes. A plain order_id is used as is; otherwise the id comes from
     * pay_data.prepayid with its "prepay_" prefix removed, so "prepay_42" gives "42". This is why
     * the tests compare the request's prepayId with "prepay_" plus orderId().
     */
    private String orderId() {
        return lastOrder.has("order_id") ? lastOrder.get("order_id").getAsString()
                : lastOrder.getAsJsonObject("pay_data").get("prepayid").getAsString().substring("prepay_".length());
    }

    /** Pays for the plan whose dialog shows, by Heepay (支付宝); the stand-in answers unpaid. */
    private void payByHeepay() throws Exception {
        device.step("tapText:支付宝");
        // text5 is the confirm button of the payment dialog; another test reads its label as "确认支付
        // ￥ 6".
        device.step("tap:text5");
    }

    private String roomBalance() {
        return ((TextView) device.find("game_play_user_money")).getText().toString();
    }

    /**
     * Rows 0 and 1 are the week and month cards, row 2 is the friend-pay entry (its button reads
     * "立即索要"), and row 3 onwards are coin plans; seven rows in all.
     */
    @Test
    public void rechargeScreenShowsPlansCardsAndFriendPay() throws Exception {
        enter("13900000701");
        openRecharge();
        assertEquals("周卡", row(0, R.id.text1));
        assertEquals("￥30", row(0, R.id.text3));
        assertEquals("充值立即到账300金币，7天每天再领50金币", row(0, R.id.text4));
        assertEquals("月卡", row(1, R.id.text1));
        assertEquals("立即索要", row(2, R.id.text3));
        assertEquals("充值6元送10金币，共得70金币", row(3, R.id.text2).trim());
        assertEquals(7, ((RecyclerView) device.find("recyclerview")).getAdapter().getItemCount());
    }

    @Test
    public void claimingAnOwnedCardGivesItsCoinsOnceADay() throws Exception {
        enter("13900000702");
        openRecharge();
        device.step("item:recyclerview=0");
        payByHeepay();
        PayApi.paid(backend, orderId());
        // Going back and reopening the page reloads the list, which is what makes the new card
        // state show.
        device.step("back");
        device.step("tap:center_0");
        assertEquals("已购，还剩7天到期", row(0, R.id.text2));
        assertEquals("领50金币", row(0, R.id.text3));

        device.step("item:recyclerview=0");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReceivePromptDialog);
        assertEquals("领取成功", ((TextView) device.find("receive_prompt_text")).getText().toString());
        device.step("tap:receive_prompt_confirm");
        assertEquals("已领取", row(0, R.id.text3));
        assertEquals(7, ((RecyclerView) device.find("recyclerview")).getAdapter().getItemCount());
        // 410 is the starting 60 coins, plus 300 paid out on purchase, plus the 50 just claimed.
        assertEquals(410, me.coins);

        device.step("item:recyclerview=0");
        // A second claim on the same day leaves the balance at 410 and only shows the
        // already-claimed toast.
        assertEquals(410, me.coins);
        assertEquals("今天已经领取过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingStartsWeChatPayOrHeepayAndStaysUnpaid() throws Exception {
        enter("13900000703");
        openRecharge();
        device.step("item:recyclerview=3");
        ViewGroup methods = (ViewGroup) device.find("pay_content");
        // The dialog offers three payment methods; tapping confirm without choosing one uses the
        // method that sends payment "app.weixin".
        assertEquals(3, methods.getChildCount());
        assertEquals("确认支付 ￥ 6", ((TextView) device.find("text5")).getText().toString());
        device.step("tap:text5");
        assertEquals("app.weixin", lastInit.get("payment"));
        assertEquals("1", lastInit.get("plan_id"));
        PayReq req = (PayReq) wechat.get(0);
        assertEquals("prepay_" + orderId(), req.prepayId);
        // The dialog closes once the request has been handed to WeChat.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        device.step("item:recyclerview=4");
        payByHeepay();
        assertEquals("alipay", lastInit.get("payment"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The failed second payment leaves the starting 60 coins untouched.
        assertEquals(60, me.coins);
    }

    @Test
    public void aPaymentThatFailsToStartCanBeConfirmedAgain() throws Exception {
        enter("13900000708");
        openRecharge();
        device.step("item:recyclerview=3");
        // The forced pay/init failure surfaces as the busy toast and sends nothing to WeChat; the
        // confirm button stays usable, so the second tap creates an order and sends its PayReq.
        failNext("pay/init");
        device.step("tap:text5");
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
        assertTrue(wechat.isEmpty());
        device.step("tap:text5");
        assertEquals("prepay_" + orderId(), ((PayReq) wechat.get(0)).prepayId);
    }

    @Test
    public void anUnpaidResultLeavesTheRoomBalance() throws Exception {
        enter("13900000704");
        device.step("item:main_content_recyclerview=0");
        device.step("tap:game_play_recharge_layout");
        device.step("tapText:330金币");
        payByHeepay();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Both the room's label and the backend account stay at 60 after the unpaid result.
        assertEquals("60", roomBalance());
        assertEquals(60, me.coins);
    }

    @Test
    public void paidResultInTheRoomRefreshesTheBalance() throws Exception {
        enter("13900000705");
        device.step("item:main_content_recyclerview=0");
        device.step("tap:game_play_recharge_layout");
        device.step("tapText:330金币");
        payByHeepay();
        // the billing's paid answer, which only a test may give
        PayApi.paid(backend, orderId());
        Intent paid = new Intent().putExtra("respCode", "01");
        // onActivityResult is protected on Activity, so it is called by reflection on the front
        // activity, with the paid intent as its data.
        ReflectionHelpers.callInstanceMethod(device.top(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 0x1020),
                ReflectionHelpers.ClassParameter.from(int.class, 0x1020),
                ReflectionHelpers.ClassParameter.from(Intent.class, paid));
        device.settle(1500);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 390 is the starting 60 plus the 330 coins of the chosen plan.
        assertEquals("390", roomBalance());
    }

    @Test
    public void roomRechargeOpensOnButtonAnd30003AndClaimReachesTheBalance() throws Exception {
        enter("13900000706");
        device.step("item:main_content_recyclerview=0");
        assertTrue(device.top() instanceof GamePlayActivity);
        device.step("tap:game_play_recharge_layout");
        device.step("tapText:周卡");
        payByHeepay();
        PayApi.paid(backend, orderId());
        // Marking the order paid on the backend alone does not change the room's label, which
        // still reads 60.
        assertEquals("60", roomBalance());

        // The account is emptied before the start button is tapped; with no coins, the start is
        // expected to bring up PayPlanDialog3.
        me.coins = 0;
        device.step("tap:btn_kaiju");
        device.step("wait:2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayPlanDialog3 && dialog.isShowing());
        device.step("tapText:领50金币");
        assertEquals("50", roomBalance());
        // Claiming the card's daily 50 from that dialog updates both the room label and the
        // account, from 0 to 50.
        assertEquals(50, me.coins);
    }

    @Test
    public void friendPaySharesTheBackEndsInfoToWeChat() throws Exception {
        enter("13900000707");
        openRecharge();
        device.step("item:recyclerview=2");
        assertTrue(ShadowDialog.getLatestDialog() instanceof FriendPayDialog);
        device.step("tap:wx_action");
        device.step("wait:2");
        // Each share reaches the proxy as a SendMessageToWX.Req: the chat share first, at index 0,
        // and the timeline share second.
        SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(me.nickname + "请你帮忙充值", req.message.title);
        device.step("tap:pyq_action");
        device.step("wait:2");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) wechat.get(1)).scene);
    }
}
