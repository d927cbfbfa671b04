/*
 * Drives the app's dialogs with key presses. It covers the start-up questionnaire and where its
 * buttons lead, the exit prompt on BACK, the hour-VIP out-of-time dialog after a phone-scan
 * sign-in, and binding gamepad keys for one game. For the key binding, the test also checks that a
 * bound key reaches the cloud game's input socket. Beacon checks take the beacon count before an
 * action as a baseline. waitFor lets the app's time run until the server's answer arrives on its
 * own threads.
 */
package com.ralrebex.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.ralrebex.game.network.WebSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hour-VIP out-of-time dialog, start-up questionnaire, back-exit prompt, key binding for a game.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Short names keep the key sequences readable as remote-control steps.
     */
    private static final int BACK = KeyEvent.KEYCODE_BACK;
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER;

    /**
     * Set by each test from its own AppDriver.start.
     */
    private AppDriver mDriver;

    /** The websocket client is one per process; a socket another test left open would stand in for the login page's. */
    @Before
    @After
    public void closeSharedSocket() {
        WebSocketClient.getInstance().closeWebSocket();
    }

    private void waitFor(BooleanSupplier condition) {
        // Fails the test if the condition never holds within the driver's wait.
        assertTrue(mDriver.waitFor(condition));
    }

    @Test
    public void questionnaireAfterHotLoadsAndItsMembershipButton() {
        // The beacon count is taken before the app starts and passed as the baseline. That way
        // only beacons from this launch are matched.
        int beacons = StandInServer.start().beacons().size();
        mDriver = AppDriver.start();
        assertTrue(mDriver.showsText("先玩遥控器游戏"));
        // The left button has focus by default, so OK opens membership.
        assertEquals(R.id.fragment_launch_tip_left_button, mDriver.focused().getId());
        waitFor(() -> mDriver.beacon("1005", "0", beacons));
        mDriver.press(OK);   // 开通会员: page "4"
        assertTrue(mDriver.showsText("会员中心"));
        waitFor(() -> mDriver.beacon("1005", "1", beacons) && mDriver.beacon("1022", "1", beacons));
    }

    @Test
    public void questionnaireButtonJumpsToItsTab() {
        mDriver = AppDriver.start();
        mDriver.press(RIGHT, OK);   // page "7"
        assertFalse(mDriver.showsText("先玩遥控器游戏"));
        // The regex keeps only the text inside the last pair of quotes in the description. This
        // compares the focused tab's label whatever view type is named before it.
        assertEquals("遥控器游戏", AppDriver.describe(mDriver.focused()).replaceAll(".*\"(.*)\"", "$1"));
        assertTrue(mDriver.showsText("遥控器精选"));
    }

    @Test
    public void backOnTheMainPageOffersExit() {
        mDriver = AppDriver.start();
        mDriver.press(BACK);   // the questionnaire
        // The second BACK opens the exit prompt with 再玩一会 focused. A third BACK closes the prompt,
        // and BACK then OK opens it again and picks 再玩一会, so the activity keeps running.
        mDriver.press(BACK);
        assertTrue(mDriver.showsText("还有好多好玩的游戏，再玩一会儿吧"));
        assertEquals(R.id.back_exit_play_more, mDriver.focused().getId());
        mDriver.press(BACK);
        assertFalse(mDriver.showsText("确定要退出吗？"));
        mDriver.press(BACK, OK);   // 再玩一会
        assertFalse(mDriver.showsText("确定要退出吗？"));
        assertFalse(mDriver.activity.isFinishing());

        int beacons = mDriver.server.beacons().size();
        // RIGHT moves to 退出, which finishes the activity and sends a beacon counted after the
        // baseline.
        mDriver.press(BACK, RIGHT, OK);   // 退出
        assertTrue(mDriver.activity.isFinishing());
        waitFor(() -> mDriver.beacon("1006", "2", beacons));
    }

    @Test
    public void hourVipWithNoMinutesLeftIsOfferedMembership() {
        mDriver = AppDriver.start();
        // BACK closes the questionnaire, UP reaches the top bar, and RIGHT reaches the VIP button,
        // the same path MembershipTest's setup takes.
        mDriver.press(BACK, UP, RIGHT, OK);   // membership
        // Waits until the login page has requested the websocket for the current login QR, so the
        // scan has a socket to answer on.
        waitFor(() -> mDriver.server.requests().contains("GET /l/hm/websocket/" + mDriver.server.loginQr()));
        mDriver.server.scanLogin();   // member 20001: hour-VIP, 0 minutes
        waitFor(() -> mDriver.showsText("138*****001"));
        mDriver.press(BACK, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, OK);   // 更多好玩: 极限滑板
        waitFor(() -> mDriver.showsText("您的小时会员时长已用完"));
        // LEFT moves to the close button, and focus returns to the detail's start button.
        mDriver.press(LEFT, OK);   // 关闭
        assertFalse(mDriver.showsText("您的小时会员时长已用完"));
        assertEquals(R.id.game_detail_info_start_game, mDriver.focused().getId());

        mDriver.press(OK);   // 开始游戏
        // Pressing start again brings the dialog back. Its focused 立即开通 button opens membership
        // and closes the dialog.
        assertTrue(mDriver.showsText("您的小时会员时长已用完"));
        mDriver.press(OK);   // 立即开通
        assertTrue(mDriver.showsText("会员中心"));
        assertFalse(mDriver.showsText("您的小时会员时长已用完"));
    }

    @Test
    public void boundKeysApplyInTheGame() throws Exception {
        mDriver = AppDriver.start();
        mDriver.press(BACK, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, OK);   // 游戏分类: 格斗对战
        waitFor(() -> mDriver.showsText("英雄对战"));
        mDriver.press(RIGHT, RIGHT, RIGHT, OK);
        waitFor(() -> mDriver.showsText("设置按键"));
        // Two RIGHT presses move from the start button to 设置按键.
        mDriver.press(RIGHT, RIGHT);
        // slots in turn: bottom (A), skills (L1 L2 R2), level-ups (X Y B), attack (R1); Z, then C takes A's place
        for (int bottom : new int[] {KeyEvent.KEYCODE_BUTTON_Z, KeyEvent.KEYCODE_BUTTON_C}) {
            // The first OK opens the binding dialog with btn_start focused. The second starts the
            // capture, and the eight presses fill the slots in the listed order, after which focus
            // moves to btn_ok.
            mDriver.press(OK);
            assertEquals(R.id.btn_start, mDriver.focused().getId());
            mDriver.press(OK);
            mDriver.press(bottom, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
                    KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_R1);
            assertEquals(R.id.btn_ok, mDriver.focused().getId());
            mDriver.press(OK);
        }
        // Each binding is stored under the physical key's code as a string, with the code of the
        // key it stands for as the value.
        SharedPreferences keys = mDriver.activity.getSharedPreferences("key_for_wzry", Context.MODE_PRIVATE);
        assertTrue(keys.getBoolean("KEY_FOR_WZRY_IS_KEY_SET", false));
        // C now maps to A. Z's entry reads 0, the default, because C took its place in the second
        // pass.
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys.getInt("" + KeyEvent.KEYCODE_BUTTON_C, 0));
        assertEquals(0, keys.getInt("" + KeyEvent.KEYCODE_BUTTON_Z, 0));

        // Two LEFT presses return to the start button. The three seconds let the full-screen game
        // set up its view and socket.
        mDriver.press(LEFT, LEFT, OK);   // 开始游戏, full screen
        mDriver.settle(3000);
        WebSocketManager input = input(find(mDriver.topRoot()));
        // Only messages sent after this count are checked, so earlier traffic cannot satisfy the
        // check.
        int sent = input.getSentMessages().size();
        mDriver.press(KeyEvent.KEYCODE_BUTTON_C);   // C has no point of its own; it arrives as A (a click or A's touch)
        List<String> messages = input.getSentMessages();
        assertTrue(messages.subList(sent, messages.size()).toString().contains("mouse:1:"));
    }

    private static HmcpVideoView find(View view) {
        // Depth-first search that returns the first HmcpVideoView found, or null if the tree holds
        // none.
        if (view instanceof HmcpVideoView) {
            return (HmcpVideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HmcpVideoView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebSocketManager input(HmcpVideoView videoView) throws ReflectiveOperationException {
        Field field = HmcpVideoView.class.getDeclaredField("mWebSocketManager");
        // setAccessible lets the test read the field whatever its declared access.
        field.setAccessible(true);
        return (WebSocketManager) field.get(videoView);
    }
}
