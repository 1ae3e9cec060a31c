/*
 * Exercises a claw-machine room screen against the test backend: entering from the home grid,
 * switching cameras, rounds that win or lose, chat, paid danmaku and barrages, guesses on another
 * player's round, help, leaving, and sound settings. The helpers log in, close the dialog over
 * Main and tap a grid row, while room1() gives the backend machine behind row 0, so a test can
 * make another account play or ask whether the machine is busy. The field helper reads private
 * fields of managers and views by reflection, and the tests share the me account set by enterRoom.
 */
package com.weltelor.android.ui.activity.play;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qq5.wawa.android.pay.PayPlanDialog3;
import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.manager.BGMManager;
import com.weltelor.android.manager.SocketIoManager;
import com.weltelor.android.manager.SoundManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.WaApiDBManager;
import com.weltelor.android.ui.activity.homepage.MyInfoActivity;
import com.weltelor.android.ui.activity.main.MainActivity;
import com.weltelor.android.ui.dialog.GuessResultDialog;
import com.weltelor.android.view.MagicTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Machine;
import backend.State;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamePlayTest extends BackendTest {

    /**
     * Set by enterRoom; null until a test calls it.
     */
    private State.Account me;

    /**
     * Order matters: log in, look up the account, close the dialog shown over Main, tap the grid
     * row, then settle so the room can load. Row 0 is room 1; row 5 is used for the machine fault.
     */
    private void enterRoom(String mobile, int row) throws Exception {
        logIn(mobile);
        me = backend.state.accountByMobile(mobile);
        device.step("tap:dialog_close");
        device.step("item:main_content_recyclerview=" + row);
        device.settle(1500);
    }

    private Machine room1() {
        return backend.machines.machine("1");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Each short press moves the claw once: 6 to the right, 4 back. */
    private void aimAtTheDoll(String right, String back) throws Exception {
        for (int i = 0; i < 6; i++) {
            device.step("hold:" + right + "=60");
        }
        for (int i = 0; i < 4; i++) {
            device.step("hold:" + back + "=60");
        }
    }

    /** Another user takes the machine of room 1 and pays a round; returns that player. */
    private Machine.Player anotherPlayerGrabs(State.Account other) throws Exception {
        // A listener that ignores every event; the test drives this player's round through calls
        // on room1().
        Machine.Player player = (event, data) -> { };
        room1().grab(other, player);
        // Settling lets the app see that the machine is taken.
        device.settle(1500);
        return player;
    }

    @Test
    public void enteringARoomShowsItsEntryViewersTabsAndJoinsItsChat() throws Exception {
        enterRoom("13900000001", 0);
        assertEquals(GamePlayActivity.class, device.top().getClass());
        // The video view shows its stream address as text here; room 1 starts on the front camera.
        assertEquals("rtmp://127.0.0.1/live/room1_front", text("video_view"));
        // One round costs 10, matching 60 becoming 50 after a start.
        assertEquals("X 10", text("btn_kaiju_text"));
        assertEquals("60", text("game_play_user_money"));
        // refreshed when the chat room answers "joined"
        assertEquals(backend.machines.viewers(room1()).size() + "人" + app().getString(R.string.user_total_counts),
                text("game_user_counts"));
        // Entering registers this account as a viewer of the machine.
        assertTrue(backend.machines.viewers(room1()).contains(me));
        assertEquals(2, ((TabLayout) device.find("game_play_tab_layout")).getTabCount());
        assertTrue(SocketIoManager.getSocket().connected());
    }

    @Test
    public void theSideCameraShowsItsStreamAndTurnsTheControls() throws Exception {
        enterRoom("13900000002", 0);
        device.step("tap:switch_camera");
        assertEquals("rtmp://127.0.0.1/live/room1_side", text("video_view"));
        device.step("tap:btn_kaiju");
        // seen from the side, "down" moves the claw right and "right" moves it back
        aimAtTheDoll("btn_down", "btn_right");
        // The same result as from the front, so side-view moves reach the same spot.
        device.step("tap:btn_catch");
        assertEquals("恭喜.抓中了!", text("game_result"));
        device.step("tap:catch_rest");
        device.step("tap:switch_camera");
        assertEquals("rtmp://127.0.0.1/live/room1_front", text("video_view"));
    }

    @Test
    public void aRoundIsWonThenLostAndAgainPaysAnother() throws Exception {
        enterRoom("13900000003", 0);
        device.step("tap:btn_kaiju");
        assertEquals(View.VISIBLE, device.find("btn_catch").getVisibility());
        // 60 minus one round of 10 leaves 50.
        assertEquals("50", text("game_play_user_money"));
        aimAtTheDoll("btn_right", "btn_up");
        device.step("tap:btn_catch");
        assertEquals("恭喜.抓中了!", text("game_result"));
        device.step("tap:catch_rest");
        assertTrue(device.find("btn_kaiju").isEnabled());
        assertEquals(me.nickname, text("detail_nickname"));

        device.step("tap:btn_kaiju");
        // No aiming this time, so the catch misses.
        device.step("tap:btn_catch");
        assertEquals("没抓到!再接再厉.", text("game_result"));
        assertEquals("无力再战", text("catch_rest"));
        // Again pays a new round at once: 60 − 10 − 10 = 30.
        device.step("tap:catch_again");
        assertEquals(View.VISIBLE, device.find("btn_catch").getVisibility());
        assertEquals("30", text("game_play_user_money"));
        device.step("tap:btn_catch");
        device.step("tap:catch_rest");
        // Resting after the last round releases the machine.
        assertFalse(room1().busy());
    }

    @Test
    public void anotherPlayersBarrageOverMyResultLeavesItsChoice() throws Exception {
        enterRoom("13900000011", 0);
        device.step("tap:btn_kaiju");
        aimAtTheDoll("btn_right", "btn_up");
        device.step("tap:btn_catch");
        // another player's start, from a client that sends no catch id, slides a barrage over the result
        JsonObject start = new JsonObject();
        // The fields carry a type, uid, nickname and avatar, but no catch id.
        start.addProperty("type", "grab_result_message");
        start.addProperty("uid", "99999");
        start.addProperty("nickname", "老玩家");
        start.addProperty("avatar", "");
        // Sent into chat room catch_1 as a "message" event.
        backend.chat.sendToRoom("catch_1", "message", start);
        ViewGroup layout = (ViewGroup) device.find("fragment_game_animation_layout");
        device.settle(1500);
        // The barrage is added as the layout's last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof MagicTextView);
        // Waits up to 300 × 200 ms, a minute, for the barrage to leave the layout.
        for (int i = 0; i < 300 && layout.getChildAt(layout.getChildCount() - 1) instanceof MagicTextView; i++) {
            device.settle(200);
        }
        // The result layout is still visible once the barrage is gone, so its choice remains.
        assertEquals(View.VISIBLE, layout.getVisibility());
        device.step("tap:catch_rest");
        assertFalse(room1().busy());
    }

    @Test
    public void aMachineFaultIsReportedAndItsDialogClosesTheRoom() throws Exception {
        enterRoom("13900000004", 5);
        device.step("tap:btn_kaiju");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fault dialog's message ends with the machine's error code, here 3.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("错误代码3"));
        device.step("tapText:确定");
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void chatAndPaidDanmakuAndTooFewCoinsOpensRecharge() throws Exception {
        enterRoom("13900000005", 0);
        device.step("tap:game_play_speak");
        device.step("type:input_field=大家好");
        device.step("tap:send_input");
        // Plain chat shows the typed line in text2.
        assertEquals("大家好", text("text2"));
        device.step("tap:game_play_speak");
        device.step("tap:sb_ios");
        device.step("type:input_field=加油");
        device.step("tap:send_input");
        // Turning on sb_ios makes the message a paid barrage: 60 becomes 58, so one costs 2.
        assertEquals("58", text("game_play_user_money"));
        assertTrue(barrageShows(me.nickname, "加油"));

        // One coin is below the cost of 2, so the next barrage opens the recharge dialog and the
        // balance stays 58.
        me.coins = 1;
        device.step("tap:game_play_speak");
        device.step("tap:sb_ios");
        device.step("type:input_field=再来");
        device.step("tap:send_input");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayPlanDialog3);
        assertEquals("58", text("game_play_user_money"));
    }

    @Test
    public void aGuessInTheCountdownIsPaidAndItsResultShownButNotOnceItHasClosed() throws Exception {
        enterRoom("13900000006", 0);
        State.Account player = backend.state.accountByMobile("13900000016");
        Machine.Player other = anotherPlayerGrabs(player);
        // While another account holds the machine, start is disabled.
        assertFalse(device.find("btn_kaiju").isEnabled());
        device.step("until:guessing_text");
        // The countdown must read one to five seconds.
        assertTrue(text("guessing_text").matches("[1-5]秒"));
        device.step("tap:guessing_icon");
        device.step("tap:guess_button");
        // A guess costs 5: 60 becomes 55.
        assertEquals("55", text("game_play_user_money"));

        room1().check(other);
        room1().start(other);
        // Splits into 11 single letters: six r, four u and a final c, the moves of aimAtTheDoll
        // followed by c, so the round wins and the guess succeeds.
        for (String dir : "rrrrrruuuuc".split("")) {
            room1().control(other, dir);
        }
        device.settle(1500);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof GuessResultDialog);
        assertEquals("竞猜成功", ((TextView) result.findViewById(R.id.guess_result)).getText().toString());
        device.step("back");
        // Ending the other player's turn with "0" frees the machine, so start is enabled again.
        room1().confirmAgain(other, "0");
        device.settle(1500);
        assertTrue(device.find("btn_kaiju").isEnabled());

        other = anotherPlayerGrabs(player);
        device.step("until:guessing_text");
        // the window closes
        for (int i = 0; i < 300 && text("guessing_text").length() > 0; i++) {
            device.settle(200);
        }
        device.step("tap:guessing_icon");
        device.step("tap:guess_button");
        // A guess after the window closed is not charged; the balance stays 55.
        assertEquals("55", text("game_play_user_money"));
        // Ends the other turn so the machine is not left taken.
        room1().confirmAgain(other, "0");
    }

    @Test
    public void tappingThePlayersAvatarShowsThatUser() throws Exception {
        enterRoom("13900000007", 0);
        State.Account player = backend.state.accountByMobile("13900000017");
        Machine.Player other = anotherPlayerGrabs(player);
        device.step("tap:game_playing_user_avatar");
        assertEquals(MyInfoActivity.class, device.top().getClass());
        assertEquals(player.nickname, text("my_info_name"));
        // The id line is "ID: " followed by the uid.
        assertEquals("ID: " + player.uid, text("my_info_id"));
        room1().confirmAgain(other, "0");
    }

    @Test
    public void helpListsTheQandAAndKeepsItCached() throws Exception {
        enterRoom("13900000008", 0);
        device.step("tap:icon1");
        assertEquals(QActivity.class, device.top().getClass());
        assertEquals("Q：怎么玩？", text("text1"));
        // The Q&A answer is kept in WaApiDBManager under "res/qna".
        assertNotNull(WaApiDBManager.getInstance().getNetMessage("res/qna", HttpData.getEmptyData().get("data")));
    }

    @Test
    public void leavingQuitsTheRoomAndClosesTheMachineSocketButNotDuringARound() throws Exception {
        enterRoom("13900000009", 0);
        device.step("tap:btn_kaiju");
        device.step("tap:game_room_close");
        // Closing during a round is refused; the room stays on top.
        assertEquals(GamePlayActivity.class, device.top().getClass());
        device.step("tap:btn_catch");
        // Right after the catch the machine is still taken, so the close below is what frees it.
        assertTrue(room1().busy());
        device.step("tap:game_room_close");
        assertEquals(MainActivity.class, device.top().getClass());
        // Leaving removes this account from the viewers.
        assertFalse(backend.machines.viewers(room1()).contains(me));
        // the machine lets go of a player whose socket closed
        assertFalse(room1().busy());
    }

    @Test
    public void musicAndSoundsFollowTheSettings() throws Exception {
        // Gives every source a 1000 ms duration and no preparation delay, so the background music
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Music and sound are both turned on before entering.
        SharePreferenceHelper.saveSharePreferenceFromBoolean(app(), "app_setting", "bgm_on_off", true);
        SharePreferenceHelper.saveSharePreferenceFromBoolean(app(), "app_setting", "sound_on_off", true);
        enterRoom("13900000010", 0);
        assertTrue(((MediaPlayer) field(BGMManager.getInstance(), "backGroundPlay")).isPlaying());
        device.step("tap:btn_kaiju");
        SoundPool sounds = (SoundPool) field(SoundManager.getInstance(), "soundPool");
        // The shadow records each resource played; the start sound must be among them.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound01));

        // Turned off inside the room, so the catch sound is not played and the setting is read at
        // play time.
        SharePreferenceHelper.saveSharePreferenceFromBoolean(app(), "app_setting", "sound_on_off", false);
        device.step("tap:btn_catch");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.sound06));
        device.step("tap:catch_rest");
    }

    /** Whether the room's danmaku view holds a barrage of that user with that text (it has the avatar once added). */
    private boolean barrageShows(String nickname, String content) throws Exception {
        // Reads the view's private "items" list and each item's "danmaku"; a match needs a Map tag
        // with equal name and content.
        for (Object item : (List<?>) field(device.find("danmaku"), "items")) {
            Object tag = ((BaseDanmaku) field(item, "danmaku")).tag;
            if (tag instanceof Map && nickname.equals(((Map<?, ?>) tag).get("name")) && content.equals(((Map<?, ?>) tag).get("content"))) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones; an absent name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
