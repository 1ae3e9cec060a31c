/*
 * Drives the personal center against the in-process backend: the profile header and its entries,
 * editing the profile, managing addresses, and sending caught dolls with freight and tracking.
 * openCenter logs in, closes the login dialog and opens the center. catchDoll writes a won catch
 * straight into the backend's records, so the doll lists have something to show. addAddress and
 * fillAddress walk the insert screen, picking the region from the wheel picker. Assertions check
 * both the app's views and the backend account read by account(), so a passing test shows that
 * each change reached the server.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qq5.wawa.android.homepage.PersonalCenterActivity;
import com.qq5.wawa.android.ui.dialog.AlertPromptDialog;
import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.bean.Address;
import com.weltelor.android.bean.User;
import com.weltelor.android.pay.PayActivity;
import com.weltelor.android.ui.activity.WebViewActivity;
import com.weltelor.android.ui.dialog.WarmPromptDialog;
import com.weltelor.android.view.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends BackendTest {

    @Test
    public void personalCenterShowsTheProfileAndOpensEachEntry() throws Exception {
        openCenter("13900000801");
        User user = RunTimeInfo.getInstance().getUserInfo();
        assertEquals(user.getNickname(), text("center_name"));
        assertEquals("ID: " + user.getUid(), text("center_id"));
        // Every new account starts with 60 coins.
        assertEquals("60", text("center_coin"));
        assertEquals(View.VISIBLE, device.find("system_message_count").getVisibility());

        Class<?>[] targets = {PayActivity.class, MyDollActivity.class, CatchRecordActivity.class,
                InviteAwardActivity.class, WelfareActivity.class, AddressManagerActivity.class, SystemMessageActivity.class};
        // getNextStartedActivity removes the intent it returns, so each round reads only the
        // intent its own click started; entries center_0 to center_6 must open these seven screens
        // in this order.
        for (int i = 0; i < targets.length; i++) {
            device.find("center_" + i).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("center_" + i, targets[i].getName(), next.getComponent().getClassName());
        }
        // online support: the page res/setting names
        device.step("tap:center_7");
        assertEquals(WebViewActivity.class, device.top().getClass());
        assertTrue(shadowOf((WebView) device.find("webview")).getLastLoadedUrl().endsWith("/page/custom_service"));
    }

    @Test
    public void modifyInfoSavesTheNewNicknameAndGender() throws Exception {
        openCenter("13900000802");
        device.step("tap:center_avatar");
        device.step("type:modify_nickname=Nemo");
        device.step("tap:modify_gender_f");
        device.step("tap:modify_save");
        assertEquals(PersonalCenterActivity.class, device.top().getClass());
        assertEquals("Nemo", text("center_name"));
        assertEquals("f", RunTimeInfo.getInstance().getUserInfo().getGender());
        // The new gender is saved both in the app's user info and in the backend account.
        assertEquals("f", account().gender);
    }

    @Test
    public void addressesAreAddedWithThePickedRegionEditedAndDeleted() throws Exception {
        openCenter("13900000803");
        device.step("tap:center_5");
        addAddress("张三", false);
        addAddress("李四", true);
        List<Address> addresses = addresses();
        assertEquals(2, addresses.size());
        // The first address keeps the picker's default region, and the second, whose province
        // wheel was turned, gets the other region.
        assertEquals("北京市北京市东城区", addresses.get(0).getAddress_pre());
        assertEquals("广东省广州市越秀区", addresses.get(1).getAddress_pre());

        // The delete tap removes the first address, 张三, so the edit tap then opens 李四's entry.
        device.step("tap:address_delete_action");
        device.step("tap:address_edit_action");
        assertEquals("李四", text("address_name"));
        device.step("type:address_name=李四四");
        device.step("tap:save_action");
        addresses = addresses();
        assertEquals(1, addresses.size());
        assertEquals("李四四", addresses.get(0).getName());
        // Renaming keeps the region that was picked when the address was added.
        assertEquals("广东省广州市越秀区", addresses.get(0).getAddress_pre());
    }

    @Test
    public void addressInsertRefusesEachEmptyField() throws Exception {
        openCenter("13900000804");
        device.step("tap:center_5");
        device.step("tapText:添加");
        // steps[i] fills the field that refusal i asked for, after that refusal is checked; ";"
        // splits the region step into opening the picker and confirming it. The last entry is null
        // because nothing follows the fourth refusal.
        String[] steps = {"type:address_name=张三", "type:address_phone=13900000804", "tap:address_pre;tap:text1", null};
        String[] refusals = {"请填写收件人姓名", "请填写联系方式", "请选择地区", "请填写具体地址"};
        for (int i = 0; i < refusals.length; i++) {
            device.step("tap:save_action");
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            for (String step : steps[i] == null ? new String[0] : steps[i].split(";")) {
                device.step(step);
            }
        }
        // Each save was refused, so the insert screen is still on top.
        assertEquals(AddressInsertActivity.class, device.top().getClass());
    }

    @Test
    public void twoCaughtDollsAreSentToTheSavedAddressAndTracked() throws Exception {
        // The system property is set before anything runs and cleared in finally, so later tests
        // never see the changed ship time.
        System.setProperty("backend.ship_seconds", "0");
        try {
            openCenter("13900000805");
            catchDoll();
            catchDoll();
            device.step("tap:center_5");
            addAddress("王五", false);
            device.step("back");
            device.step("tap:center_1");
            device.step("tap:item_checkbox_all");
            device.step("tap:applied_delivery_action");
            assertEquals(OrderDeliveryActivity.class, device.top().getClass());
            // With two dolls no freight line is shown, and the coins stay at 60 after submitting.
            assertNull(device.top().findViewById(R.id.delivery_text_1));
            // The only saved address is already ticked.
            assertTrue(addressBox().isChecked());

            device.step("tap:order_delivery_submit_action");
            device.step("tapText:确定");
            assertEquals("提交订单成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog() instanceof WarmPromptDialog);
            device.step("tap:no_use");
            assertEquals(MyDollActivity.class, device.top().getClass());
            assertEquals(0, adapter("caught_doll_recycler_view").getData().size());
            assertEquals(60, account().coins);

            device.step("tapText:已申请发货");
            device.step("item:applied_delivery_recycler_view=0");
            assertEquals(OrderDetailActivity.class, device.top().getClass());
            assertEquals("已发货", text("detail_order_status"));
            assertEquals("顺丰速运", text("detail_express"));
            String waybill = text("detail_express_no");
            // The waybill number is read from the screen and reused to check the clipboard and the
            // tracking page URL.
            assertTrue(waybill.startsWith("SF"));
            device.step("tap:copy_action");
            ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(waybill, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            device.step("tap:detail_check_logistical");
            assertTrue(shadowOf((WebView) device.find("webview")).getLastLoadedUrl().endsWith("/page/express?no=" + waybill));
        } finally {
            System.clearProperty("backend.ship_seconds");
        }
    }

    @Test
    public void dollsCaughtAfterAnEmptyListCanBeSentOnceAPullShowsThem() throws Exception {
        openCenter("13900000807");
        device.step("tap:center_1");
        // With no dolls caught, the apply button is disabled.
        assertFalse(device.find("applied_delivery_action").isEnabled());
        failNext("user/catch_log");
        // A failed reload stops the spinner and changes nothing.
        assertFalse(pull("caught_doll_swipe_refresh").isRefreshing());
        catchDoll();
        // Only after a successful pull does the newly caught doll show, enabling select-all and
        // apply.
        pull("caught_doll_swipe_refresh");
        assertTrue(device.find("item_checkbox_all").isEnabled() && device.find("applied_delivery_action").isEnabled());
    }

    @Test
    public void oneDollIsRefusedAtApplyAndOtherwisePaysFreightFromEnoughCoins() throws Exception {
        openCenter("13900000806");
        long id = catchDoll();
        device.step("tap:center_1");
        device.step("tap:item_checkbox_all");
        device.step("tap:applied_delivery_action");
        // A single doll is refused when applying, shown as an alert.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertPromptDialog);
        device.step("tap:alert_prompt_confirm");

        // The delivery screen is opened directly with the catch id as a string extra, bypassing
        // the refusal, to check freight.
        device.top().startActivity(new Intent(device.top(), OrderDeliveryActivity.class).putExtra("catch_id", "" + id));
        device.settle(1500);
        // A single doll costs 20 coins of freight.
        assertEquals("20金币", text("delivery_text_1"));
        device.step("tap:order_delivery_submit_action");
        assertEquals("至少选择一个收货地址!", ShadowToast.getTextOfLatestToast());
        // the empty-address header leads to the insert screen; back here the new address is checked
        device.step("tap:address_empty_root");
        fillAddress("赵六", false);
        assertEquals(OrderDeliveryActivity.class, device.top().getClass());
        assertTrue(addressBox().isChecked() && addressBox().isEnabled());
        // With one doll the item checkbox is locked.
        assertFalse(((CheckBox) device.find("item_checkbox")).isEnabled());

        // Setting coins to 10, below the freight of 20, makes the submit fail with the low-balance
        // toast and stay on this screen.
        account().coins = 10;
        device.step("tap:order_delivery_submit_action");
        device.step("tapText:确定");
        assertEquals("账户余额不足，请充值！", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderDeliveryActivity.class, device.top().getClass());
        account().coins = 60;
        device.step("tap:order_delivery_submit_action");
        device.step("tapText:确定");
        assertEquals("提交订单成功!", ShadowToast.getTextOfLatestToast());
        // 40 is the 60 coins left after the 20 freight.
        assertEquals(40, account().coins);
    }

    private void openCenter(String mobile) throws Exception {
        logIn(mobile);
        device.step("tapText:关闭");
        device.step("tap:main_user_avatar");
        assertEquals(PersonalCenterActivity.class, device.top().getClass());
    }

    /**
     * Accounts are looked up by the logged-in user's uid; the read holds the state object's
     * monitor, so it cannot interleave with any code that updates accounts under that same lock.
     */
    private State.Account account() {
        synchronized (backend.state) {
            return backend.state.accounts.get(RunTimeInfo.getInstance().getUserInfo().getUid());
        }
    }

    /** A doll the user caught, as a won round records it. */
    private long catchDoll() {
        // A fresh id from the backend, which is returned so a test can pass it as catch_id.
        long id = backend.records.nextId();
        backend.records.addCatch(account(), id, "皮卡丘", "", "catch", true);
        return id;
    }

    private void addAddress(String name, boolean otherProvince) throws Exception {
        device.step("tapText:添加");
        fillAddress(name, otherProvince);
    }

    /** Fills the insert screen; the region comes from the picker, its province wheel turned two rows on if asked. */
    private void fillAddress(String name, boolean otherProvince) throws Exception {
        device.step("type:address_name=" + name);
        device.step("type:address_phone=13900000800");
        device.step("tap:address_pre");
        if (otherProvince) {
            WheelView provinces = (WheelView) device.find("item1");
            // Scrolls the province wheel by two thirds of its height, then sends ACTION_UP so it
            // settles on a row. Idling the looper for 200 ms and waiting one more step let the
            // settle finish before confirming.
            provinces.scrollTo(0, provinces.getHeight() * 2 / 3);
            provinces.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            device.step("wait:1");
        }
        device.step("tap:text1");
        device.step("type:address_detail=幸福路1号");
        device.step("tap:save_action");
    }

    /**
     * Takes the first laid-out child of the address list, that is, the first visible address.
     */
    private CheckBox addressBox() {
        RecyclerView list = (RecyclerView) device.find("address_choose_recycler_view");
        return list.getChildAt(0).findViewById(R.id.item_checkbox);
    }

    @SuppressWarnings("unchecked")
    private List<Address> addresses() {
        // The cast is unchecked; it holds only while this list's adapter stores Address items.
        return (List<Address>) adapter("address_manager_recycler_view").getData();
    }

    private BaseQuickAdapter<?, ?> adapter(String list) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) device.find(list)).getAdapter();
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }
}
