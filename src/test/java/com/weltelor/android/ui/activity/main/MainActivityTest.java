/*
 * Tests the home screen after a phone login: the machine grid and its pull-to-refresh, the banner
 * pager, the shortcut pages and unread badge, the win ticker toast, the balance and avatar links,
 * the first-login coin prompt, and push messages sent as broadcasts. Views are found by id name
 * through the inherited device, backend fixtures are changed between steps to see what the screen
 * reloads, and each check reads the activity on top, the latest dialog or the latest toast.
 */
package com.weltelor.android.ui.activity.main;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qq5.wawa.android.homepage.PersonalCenterActivity;
import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.homepage.CoinActivity;
import com.weltelor.android.manager.ActivityStackManager;
import com.weltelor.android.pay.PayActivity;
import com.weltelor.android.ui.activity.WebViewActivity;
import com.weltelor.android.ui.activity.homepage.MyDollActivity;
import com.weltelor.android.ui.activity.homepage.SignActivity;
import com.weltelor.android.ui.activity.homepage.SystemMessageActivity;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.ui.dialog.CoinPromptDialog;
import com.weltelor.android.ui.dialog.LoveNoticeDialog;
import com.weltelor.android.view.header.CustomRefreshHeader;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends BackendTest {

    private String text(String id) {
        // Throws ClassCastException if the view with that id name is not a TextView.
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Sends a synthetic drag: down at y=100, then 14 moves from y=120 to y=900 in steps of 60,
     * then up at 900. All events share downTime t and their event time grows with y, so the layout
     * sees one continuous 800 px pull.
     */
    private void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 900; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 900, 0));
    }

    @Test
    public void machinesFillTheGridAPullReloadsThemAndATapOpensTheRoom() throws Exception {
        logIn("13850000001");
        State.Account account = backend.state.accountByMobile("13850000001");
        RecyclerView grid = (RecyclerView) device.find("main_content_recyclerview");
        // One card per backend machine.
        assertEquals(backend.machines.all.size(), grid.getAdapter().getItemCount());
        // Position 4 must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        View card = grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("哆啦A梦", ((TextView) card.findViewById(R.id.doll_name_text)).getText().toString());
        assertEquals("20金币/次", ((TextView) card.findViewById(R.id.money_magic_text)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.doll_tags).getVisibility());
        // Baseline for the badge; it must be a plain number, since "10+" would fail in
        // Integer.parseInt below.
        String unread = text("main_message_count");

        ViewGroup refresh = (ViewGroup) device.find("main_refresh_layout");
        boolean header = false;
        // Scans every direct child because the header's index in the refresh layout is not fixed.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            header |= refresh.getChildAt(i) instanceof CustomRefreshHeader;
        }
        assertTrue(header);
        // One message is added before the pull, so the reloaded badge must read baseline plus one,
        // e.g. "3" becomes "4".
        backend.records.message(account, "新消息", "goto", "sysmsg");
        pullDown(refresh);
        device.settle(1500);
        assertEquals(String.valueOf(Integer.parseInt(unread) + 1), text("main_message_count"));
        // a pull whose reload fails ends, so the next one reloads
        failNext("catch/list");
        pullDown(refresh);
        device.settle(1500);
        // This message is added after the failed pull, so only the last pull can count it;
        // baseline plus two proves that pull reloaded.
        backend.records.message(account, "又一条消息", "goto", "sysmsg");
        pullDown(refresh);
        device.settle(1500);
        assertEquals(String.valueOf(Integer.parseInt(unread) + 2), text("main_message_count"));

        // Adapter position 2 carries room id "3", handed to GamePlayActivity as the serializable
        // "doll_play" extra.
        device.step("item:main_content_recyclerview=2");
        assertEquals(GamePlayActivity.class, device.top().getClass());
        assertEquals("3", ((DollPlay) device.top().getIntent().getSerializableExtra("doll_play")).getRoom_id());
    }

    @Test
    public void bannersOpenTheirPagesThroughPageJumpManager() throws Exception {
        logIn("13850000002");
        // The banner widget holds its ViewPager as its first child.
        ViewPager pager = (ViewPager) ((ViewGroup) device.find("main_top_banner")).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Indexed by page position: page 0 opens pay, page 1 sign-in, page 2 a room, page 3 a web
        // page.
        Class<?>[] targets = {PayActivity.class, SignActivity.class, GamePlayActivity.class, WebViewActivity.class};
        // The pager may be mid-scroll, so this waits up to 20 × 200 ms for a page whose left edge
        // equals the scroll offset. Its index is left / width: with width 1080 and left 2160 it is
        // page 2, a GamePlayActivity.
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX()) {
                    Class<?> target = targets[page.getLeft() / pager.getWidth()];
                    page.performClick();
                    device.settle(1500);
                    assertEquals(target, device.top().getClass());
                    return;
                }
            }
            device.settle(200);
        }
        throw new AssertionError("no banner page in view");
    }

    @Test
    public void theBadgeShowsTenPlusAndGoesOnceTheMessagesAreRead() throws Exception {
        logIn("13850000009");
        device.step("back");
        State.Account account = backend.state.accountByMobile("13850000009");
        // Eleven new messages push the unread count past ten, which the badge shows as "10+".
        for (int i = 0; i < 11; i++) {
            backend.records.message(account, "消息" + i, "goto", "sysmsg");
        }
        pullDown(device.find("main_refresh_layout"));
        device.settle(1500);
        assertEquals("10+", text("main_message_count"));
        // Child 1 of the shortcut pager is its second page, whose first cell leads to system
        // messages.
        GridView second = (GridView) ((ViewPager) device.find("function_grid_view_pager")).getChildAt(1);
        second.getChildAt(0).performClick();
        device.settle(1500);
        assertEquals(SystemMessageActivity.class, device.top().getClass());
        device.step("back");
        // Once the messages are read the badge is hidden with GONE, not left blank.
        assertEquals(View.GONE, device.find("main_message_count").getVisibility());
    }

    @Test
    public void shortcutsPageFourAtATimeAndOpenTheirPages() throws Exception {
        logIn("13850000003");
        ViewPager pager = (ViewPager) device.find("function_grid_view_pager");
        // Two pages of at most four shortcuts, with one indicator child per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) device.find("function_indicator")).getChildCount());
        GridView first = (GridView) pager.getChildAt(0);
        assertEquals(4, first.getAdapter().getCount());
        assertEquals("我的娃娃", ((TextView) first.getChildAt(2).findViewById(R.id.function_text)).getText().toString());
        first.getChildAt(2).performClick();
        device.settle(1500);
        assertEquals(MyDollActivity.class, device.top().getClass());
    }

    @Test
    public void theWinTickerShowsWhoCaughtWhat() throws Exception {
        logIn("13850000004");
        // Ten seconds lets the ticker show at least one toast.
        device.settle(10000);
        View toast = ShadowToast.getLatestToast().getView();
        String shown = ((TextView) toast.findViewById(R.id.mask_text)).getText().toString();
        List<String> wins = new ArrayList<>();
        for (JsonObject win : backend.machines.wins()) {
            // Builds every expected line in the ticker's format, nickname, two spaces, 抓到了 and toy
            // name; the shown text may match any one win.
            wins.add(win.get("nickname").getAsString() + "  抓到了" + win.get("toy_name").getAsString());
        }
        assertTrue(shown, wins.contains(shown));
    }

    @Test
    public void balanceOpensTheCoinsAndIsReloadedOnReturnTheAvatarOpensTheCenter() throws Exception {
        logIn("13850000005");
        assertEquals("60", text("main_user_account"));
        device.step("back");
        device.step("tap:main_user_account");
        assertEquals(CoinActivity.class, device.top().getClass());
        // Coins are changed in the backend while CoinActivity is open, so reading 75 on return
        // shows Main reloads the balance rather than keeping the login value of 60.
        backend.state.accountByMobile("13850000005").coins = 75;
        device.step("back");
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("75", text("main_user_account"));
        device.step("tap:main_user_avatar");
        assertEquals(PersonalCenterActivity.class, device.top().getClass());
    }

    @Test
    public void theCoinPromptShowsOnTheFirstLoginOnly() throws Exception {
        logIn("13850000006");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinPromptDialog);
        // After the prompt the runtime user reports first_login "0".
        assertEquals("0", RunTimeInfo.getInstance().getUserInfo().getFirst_login());
        device.step("back");
        device.launch();
        assertEquals(MainActivity.class, device.top().getClass());
        // The latest dialog is still the prompt from the first login; after a relaunch it must not
        // be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushesReachTheReceiverAndOpenThePageOrTheNotice() throws Exception {
        logIn("13850000008");
        device.step("back");
        // The JSON content says where to go and the description is the text; "mytoys" opens
        // MyDollActivity.
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "{\"action_type\":\"goto\",\"action_value\":\"mytoys\"}", "看看娃娃");
        assertEquals(MyDollActivity.class, device.top().getClass());
        // A "friendpay." value opens the notice dialog with the description instead of a page.
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "{\"action_type\":\"goto\",\"action_value\":\"friendpay.9\"}", "好友代付成功");
        assertNotice("好友代付成功");
    }

    @Test
    public void aPushAfterTheUserLeftOpensHomeWithTheJumpExtrasThenThePageOrTheNotice() throws Exception {
        logIn("13850000010");
        device.step("back");
        device.step("back");
        // Two backs empty the stack, so the push arrives with none of the app's activities left.
        assertEquals(null, ActivityStackManager.getInstance().getTopActivity());
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "{\"action_type\":\"goto\",\"action_value\":\"sysmsg\"}", "新消息");
        assertEquals(SystemMessageActivity.class, device.top().getClass());
        // The target page is opened with MainActivity recreated beneath it.
        assertTrue(ActivityStackManager.getInstance().isHaveMainActivity());
        device.step("back");
        device.step("back");
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "{\"action_type\":\"goto\",\"action_value\":\"friendpay.3\"}", "好友帮你充值了");
        // With the stack empty again, a friendpay push brings up Main with the notice over it.
        assertEquals(MainActivity.class, device.top().getClass());
        assertNotice("好友帮你充值了");
    }

    private void push(String action, String content, String description) throws Exception {
        // Extras "content" and "description" are read by the receiver; settling 2 s leaves time
        // for any activity it starts.
        app().sendBroadcast(new Intent(action).putExtra("content", content).putExtra("description", description));
        device.settle(2000);
    }

    private void assertNotice(String content) {
        // The notice must be the latest dialog, showing, and carry the pushed text in
        // love_content.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoveNoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(content, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.love_content)).getText().toString());
    }
}
