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
 * J12 hour-VIP out-of-time dialog, J13 start-up questionnaire, J14 back-exit prompt, J15 key binding for a game.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static final int BACK = KeyEvent.KEYCODE_BACK;
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER;

    private AppDriver d;

    /** The websocket client is one per process; a socket another test left open would stand in for the login page's. */
    @Before
    @After
    public void closeSharedSocket() {
        WebSocketClient.getInstance().closeWebSocket();
    }

    private void waitFor(BooleanSupplier condition) {
        assertTrue(d.waitFor(condition));
    }

    @Test
    public void questionnaireAfterHotLoadsAndItsMembershipButton() {
        int beacons = StandInServer.start().beacons().size();
        d = AppDriver.start();
        assertTrue(d.showsText("先玩遥控器游戏"));
        assertEquals(R.id.fragment_launch_tip_left_button, d.focused().getId());
        waitFor(() -> d.beacon("1005", "0", beacons));
        d.press(OK);   // 开通会员: page "4"
        assertTrue(d.showsText("会员中心"));
        waitFor(() -> d.beacon("1005", "1", beacons) && d.beacon("1022", "1", beacons));
    }

    @Test
    public void questionnaireButtonJumpsToItsTab() {
        d = AppDriver.start();
        d.press(RIGHT, OK);   // page "7"
        assertFalse(d.showsText("先玩遥控器游戏"));
        assertEquals("遥控器游戏", AppDriver.describe(d.focused()).replaceAll(".*\"(.*)\"", "$1"));
        assertTrue(d.showsText("遥控器精选"));
    }

    @Test
    public void backOnTheMainPageOffersExit() {
        d = AppDriver.start();
        d.press(BACK);   // the questionnaire
        d.press(BACK);
        assertTrue(d.showsText("还有好多好玩的游戏，再玩一会儿吧"));
        assertEquals(R.id.back_exit_play_more, d.focused().getId());
        d.press(BACK);
        assertFalse(d.showsText("确定要退出吗？"));
        d.press(BACK, OK);   // 再玩一会
        assertFalse(d.showsText("确定要退出吗？"));
        assertFalse(d.activity.isFinishing());

        int beacons = d.server.beacons().size();
        d.press(BACK, RIGHT, OK);   // 退出
        assertTrue(d.activity.isFinishing());
        waitFor(() -> d.beacon("1006", "2", beacons));
    }

    @Test
    public void hourVipWithNoMinutesLeftIsOfferedMembership() {
        d = AppDriver.start();
        d.press(BACK, UP, RIGHT, OK);   // membership
        waitFor(() -> d.server.requests().contains("GET /l/hm/websocket/" + d.server.loginQr()));
        d.server.scanLogin();   // member 20001: hour-VIP, 0 minutes
        waitFor(() -> d.showsText("138*****001"));
        d.press(BACK, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, OK);   // 更多好玩: 极限滑板
        waitFor(() -> d.showsText("您的小时会员时长已用完"));
        d.press(LEFT, OK);   // 关闭
        assertFalse(d.showsText("您的小时会员时长已用完"));
        assertEquals(R.id.game_detail_info_start_game, d.focused().getId());

        d.press(OK);   // 开始游戏
        assertTrue(d.showsText("您的小时会员时长已用完"));
        d.press(OK);   // 立即开通
        assertTrue(d.showsText("会员中心"));
        assertFalse(d.showsText("您的小时会员时长已用完"));
    }

    @Test
    public void boundKeysApplyInTheGame() throws Exception {
        d = AppDriver.start();
        d.press(BACK, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, OK);   // 游戏分类: 格斗对战
        waitFor(() -> d.showsText("英雄对战"));
        d.press(RIGHT, RIGHT, RIGHT, OK);
        waitFor(() -> d.showsText("设置按键"));
        d.press(RIGHT, RIGHT);
        // slots in turn: bottom (A), skills (L1 L2 R2), level-ups (X Y B), attack (R1); Z, then C takes A's place
        for (int bottom : new int[] {KeyEvent.KEYCODE_BUTTON_Z, KeyEvent.KEYCODE_BUTTON_C}) {
            d.press(OK);
            assertEquals(R.id.btn_start, d.focused().getId());
            d.press(OK);
            d.press(bottom, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
                    KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_R1);
            assertEquals(R.id.btn_ok, d.focused().getId());
            d.press(OK);
        }
        SharedPreferences keys = d.activity.getSharedPreferences("key_for_wzry", Context.MODE_PRIVATE);
        assertTrue(keys.getBoolean("KEY_FOR_WZRY_IS_KEY_SET", false));
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys.getInt("" + KeyEvent.KEYCODE_BUTTON_C, 0));
        assertEquals(0, keys.getInt("" + KeyEvent.KEYCODE_BUTTON_Z, 0));

        d.press(LEFT, LEFT, OK);   // 开始游戏, full screen
        d.settle(3000);
        WebSocketManager input = input(find(d.topRoot()));
        int sent = input.getSentMessages().size();
        d.press(KeyEvent.KEYCODE_BUTTON_C);   // C has no point of its own; it arrives as A (a click or A's touch)
        List<String> messages = input.getSentMessages();
        assertTrue(messages.subList(sent, messages.size()).toString().contains("mouse:1:"));
    }

    private static HmcpVideoView find(View view) {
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
        field.setAccessible(true);
        return (WebSocketManager) field.get(videoView);
    }
}
