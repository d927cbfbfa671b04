/*
 * Starts the app with AppDriver, opens the top game on the 热门 page and plays and exits it,
 * checking the player fragment, the SDK views inside it, the beacons and analytics events the
 * driver's server receives, and what UserApi and MainActivityHelper store afterwards. Each test
 * calls startApp and then pressTile, or presses CENTER itself when no game should start. endApp
 * then tears the activity down. Wall-clock play time is moved by writing private start-time fields
 * through reflection, while timers that run on the looper are moved with settle.
 */
package com.ralrebex.game;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.widgets.GameInput;
import com.privilin.hmcp.widgets.TelevisionVideoView;
import com.ralrebex.game.fragment.MembershipFragment;
import com.ralrebex.game.fragment.PlayGameFragment;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.view.InGamePurchaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A game played full screen from the 热门 top tile (星河赛车, id 101) through the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
    /**
     * Prefix of the stream label the player shows; tests append the quality name, 超清 at start and
     * 高清 after switching.
     */
    private static final String STREAM = "com.standin.game101 · ";
    /**
     * Title of the exit-reason chooser; whether this text shows tells whether the chooser is open.
     */
    private static final String REASON_TITLE = "请告诉我们您退出游戏的原因";

    /**
     * Set by startApp and read by endApp; it stays null when a test fails before starting the app,
     * hence the null check there.
     */
    private AppDriver mDriver;

    /** Ends the app, so the sockets it holds (a shared WebSocketClient) are closed for the next test. */
    @After
    public void endApp() {
        if (mDriver != null) {
            // Runs the activity controller through pause, stop and destroy, in lifecycle order.
            mDriver.controller.pause().stop().destroy();
        }
    }

    /** Starts the app with the questionnaire closed and the focus on the 热门 top tile. */
    private Context startApp() {
        mDriver = AppDriver.start();
        // BACK closes the start-up questionnaire, then DOWN moves the focus from the selected tab
        // onto the top tile.
        mDriver.press(KEYCODE_BACK, KEYCODE_DPAD_DOWN);
        return mDriver.activity;
    }

    /** Presses the top tile and waits (looper time) until the player is on screen. */
    private TelevisionVideoView pressTile() {
        mDriver.press(KEYCODE_DPAD_CENTER);
        // Polls at most 100 times with 50 ms of looper time each, so this returns null if no
        // player shows within 5000 ms.
        for (int i = 0; i < 100 && videoView() == null; i++) {
            mDriver.settle(50);
        }
        return videoView();
    }

    private PlayGameFragment player() {
        // Null once the game has been exited, which is how the tests detect an exit.
        return (PlayGameFragment) mDriver.activity.getSupportFragmentManager().findFragmentById(R.id.main_play_game);
    }

    private TelevisionVideoView videoView() {
        PlayGameFragment player = player();
        // Null while there is no player or its view is not yet created; otherwise the first
        // TelevisionVideoView found depth-first in its view tree.
        return player == null || player.getView() == null ? null : find(player.getView(), TelevisionVideoView.class);
    }

    /**
     * Pre-order depth-first search: the view itself if it matches, else the first match among its
     * children in child order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Plays the part of real time for the play-time accounting and the exit-reason window (both
     * read the wall clock, not the looper's): charging and play started minutes ago.
     */
    private void playStartedMinutesAgo(int minutes) throws Exception {
        // Backdates by the given minutes plus one second, so the elapsed time is strictly past the
        // whole minutes: for 6 this is now − 360000 − 1000 ms.
        long then = System.currentTimeMillis() - minutes * 60_000L - 1000L;
        // Writes the private field of the MainActivityHelper singleton; renaming that field makes
        // this helper throw NoSuchFieldException at run time.
        Field charge = MainActivityHelper.class.getDeclaredField("mStartChargeTime");
        charge.setAccessible(true);
        charge.setLong(MainActivityHelper.getInstance(), then);
        // The fragment's start time is an instance field, so this must run after pressTile; before
        // that player() is null and Field.set throws.
        Field start = PlayGameFragment.class.getDeclaredField("mStartTime");
        start.setAccessible(true);
        start.set(player(), new Date(then));
    }

    private int countBeacons(String i) {
        // Tests read this count before and after an action and compare, so beacons from earlier in
        // the run only shift the baseline.
        return mDriver.server.beacons(i, 0).size();
    }

    private int countCountlyEvents(String accessKeyId) {
        int n = 0;
        for (Map<String, String> event : mDriver.server.countlyEvents()) {
            // An event counts only when both its accessKeyId and its app_key equal the app's key;
            // events with another key are ignored.
            if (accessKeyId.equals(event.get("accessKeyId")) && accessKeyId.equals(event.get("app_key"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void topTileStartsTheGameAndExitRecordsRecentGameAndTrialMinutes() throws Exception {
        Context context = startApp();
        String accessKeyId = context.getString(R.string.access_key_id);
        // Baseline taken before the tile is pressed, so only events from this game session raise
        // the count.
        int events = countCountlyEvents(accessKeyId);
        TelevisionVideoView video = pressTile();
        assertNotNull("player added", video);
        View loading = mDriver.activity.findViewById(com.privilin.hmcp.saas_ui.R.id.dotFirst);
        // dotFirst belongs to the SDK's loading animation: shown right after the player appears,
        // hidden after 2 s of looper time.
        assertTrue("SDK loading view", loading != null && loading.isShown());

        mDriver.settle(2000);
        assertFalse(loading.isShown());
        // the events the SDK's analytics recorded (CountlyUtil) reach its server, the stand-in
        for (int i = 0; i < 50 && countCountlyEvents(accessKeyId) == events; i++) {
            // At most 50 steps of 100 ms, about 5 s of looper time, until the count passes the
            // baseline.
            mDriver.settle(100);
        }
        assertTrue(mDriver.server.countlyEvents().toString(), countCountlyEvents(accessKeyId) > events);
        // 超清 is the quality the stream starts in.
        assertTrue(mDriver.texts().toString(), mDriver.showsText(STREAM + "超清"));
        assertEquals(video, mDriver.focused());
        // the game starts in mouse mode: the D-pad moves the cursor, the centre key clicks at it
        int sent = GameInput.sentBy(video).size();
        // RIGHT moves the cursor and CENTER clicks; either must add to the inputs GameInput
        // records for the video view.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(GameInput.sentBy(video).toString(), GameInput.sentBy(video).size() > sent);

        // past the exit-reason minutes (5 in the data) 退出游戏 exits at once
        int exits = countBeacons("1003");
        // Gives 6 min 1 s of play, which skips the chooser and is also the trial total expected
        // after the exit.
        playStartedMinutesAgo(6);
        // MENU opens the in-game menu, DOWN moves to 退出游戏 and CENTER picks it.
        mDriver.press(KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);

        assertNull("player removed", player());
        assertTrue(mDriver.showsText("热门"));
        // The game just played (id 101) becomes the first entry of the locally kept recent list.
        assertEquals(101, MainActivityHelper.getRecentLocalList(context).get(0).getId());
        List<String> texts = mDriver.texts();
        // The text right after 更多 is the first recent tile, which must now be 星河赛车.
        assertEquals(texts.toString(), "星河赛车", texts.get(texts.indexOf("更多") + 1));
        // 6 min 1 s of play is stored as 6 trial minutes; the extra second does not make it 7.
        assertEquals(6, UserApi.getGameTrialTime(context));
        // Exactly one more 1003 beacon arrives for this exit.
        assertEquals(exits + 1, countBeacons("1003"));
    }

    @Test
    public void exitReasonChooserResumesOnBackAndReportsTheChosenReason() {
        startApp();
        TelevisionVideoView video = pressTile();
        // No backdating here, so play time is under the exit-reason minutes and 退出游戏 opens the
        // chooser instead of exiting.
        mDriver.settle(2000);
        int reasons = countBeacons("1010");

        mDriver.press(KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(mDriver.texts().toString(), mDriver.showsText(REASON_TITLE));
        // BACK closes the chooser and returns to the game; the player stays.
        mDriver.press(KEYCODE_BACK);
        assertFalse(mDriver.showsText(REASON_TITLE));
        // back in the game: the activity swallows the keys the game leaves (a gamepad B left to
        // the system comes back as BACK), D-pad keys go to the game, the focus stays on the player
        assertTrue(mDriver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
        // The up event must be consumed as well as the down.
        assertTrue(mDriver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)));
        int sent = GameInput.sentBy(video).size();
        // DOWN and CENTER, which would move or click in the app's own views, still reach the game:
        // the focus stays on the video view and the input count grows.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(video, mDriver.focused());
        assertTrue(GameInput.sentBy(video).size() > sent);

        // Reopens the chooser, then RIGHT and CENTER pick the reason next to the first one, which
        // the beacon reports as exit_reason_id 2.
        mDriver.press(KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertNull(player());
        assertEquals(reasons + 1, countBeacons("1010"));
        // Index reasons is the first beacon added after the baseline, i.e. the one for this exit.
        Map<String, String> beacon = mDriver.server.beacons("1010", 0).get(reasons);
        assertEquals("101", beacon.get("game_id"));
        assertEquals("2", beacon.get("exit_reason_id"));
    }

    /**
     * Builds an SDK Message to feed straight into the player's onMessage, bypassing any server
     * push.
     */
    private static Message message(int type, String payload) {
        Message message = new Message();
        message.type = type;
        message.payload = payload;
        return message;
    }

    @Test
    public void sdkErrorsToastAndServerOrSdkExitsEndTheGame() {
        startApp();
        pressTile();
        mDriver.settle(2000);

        // what the SDK reports to the player (the stand-in has no game server that pushes these)
        player().onError(ErrorType.PARAM_ERROR, "云游戏服务异常");
        assertEquals("云游戏服务异常", ShadowToast.getTextOfLatestToast());
        // Type 4 with code 101 must leave the player in place.
        player().onMessage(message(4, "{\"code\":101}"));
        assertNotNull("relogin notice only", player());
        player().onMessage(message(4, "{\"code\":100}"));
        // The removal for code 100 happens on the looper, so 500 ms of settling comes before the
        // assertion.
        mDriver.settle(500);
        assertNull("server ends the game", player());

        // the SDK's own settings popup (gamepad MODE key): 退出游戏, then 确定 in its quit prompt
        pressTile();
        mDriver.settle(2000);
        // MODE opens the SDK popup; three DOWNs move to its 退出游戏 entry and CENTER opens the quit
        // prompt.
        mDriver.press(KeyEvent.KEYCODE_BUTTON_MODE, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        mDriver.press(KEYCODE_DPAD_CENTER);
        // the prompt opens on 取消; LEFT reaches 确定
        assertEquals(com.privilin.hmcp.saas_ui.R.id.quit_btn_no, mDriver.focused().getId());
        mDriver.press(KEYCODE_DPAD_LEFT);
        assertEquals(com.privilin.hmcp.saas_ui.R.id.quit_btn_yes, mDriver.focused().getId());
        mDriver.press(KEYCODE_DPAD_CENTER);
        mDriver.settle(500);
        assertNull("SDK exit (onExitQueue) ends the game", player());
    }

    @Test
    public void inGameMenuSwitchesTheResolution() {
        Context context = startApp();
        pressTile();
        mDriver.settle(2000);

        // MENU and two UPs reach the quality item; CENTER opens the choices, 标清 among them.
        mDriver.press(KEYCODE_MENU, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertTrue(mDriver.texts().toString(), mDriver.showsText("标清"));
        // RIGHT then CENTER picks the neighbouring choice, which the label below shows as 高清.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        mDriver.settle(1000);

        assertTrue(mDriver.texts().toString(), mDriver.showsText(STREAM + "高清"));
        // The choice is also saved: play_rate in the hm_game preferences holds 4000 after the
        // switch.
        assertEquals("4000", context.getSharedPreferences("hm_game", Context.MODE_PRIVATE).getString("play_rate", ""));
    }

    @Test
    public void noTrialLeftShowsToastAndOpensMembership() {
        Context context = startApp();
        // With 30 trial minutes recorded as used, the tile must not start the game.
        UserApi.saveGameTrialTime(context, 30);

        // CENTER is pressed directly rather than through pressTile, which would spend its 5 s
        // polling for a player that never appears.
        mDriver.press(KEYCODE_DPAD_CENTER);
        mDriver.settle(2000);

        assertNull(player());
        assertEquals(context.getString(R.string.no_enough_time), ShadowToast.getTextOfLatestToast());
        assertTrue(mDriver.focused().toString(), isInside(mDriver.focused(), MembershipFragment.class));
    }

    private boolean isInside(View view, Class<?> fragmentType) {
        // Only child fragments one level under each top-level fragment are checked; the top-level
        // fragments themselves never match.
        for (Fragment f : mDriver.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (fragmentType.isInstance(child) && child.getView() != null && isAncestor(child.getView(), view)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isAncestor(View ancestor, View view) {
        // Starts at the view itself, so a view counts as its own ancestor; the walk stops when a
        // parent is not a View.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trialRunningOutWhilePlayingShowsLoginQrThenPayQrAndStaysUnpaid() {
        Context context = startApp();
        // 29 of the 30 trial minutes used leaves one minute, so the overlay is hidden at start.
        UserApi.saveGameTrialTime(context, 29);
        pressTile();
        mDriver.settle(2000);
        InGamePurchaseView overlay = find(player().getView(), InGamePurchaseView.class);
        assertFalse(overlay.isShown());

        // One minute of looper time uses up the last trial minute and brings up the overlay with
        // the login text.
        mDriver.settle(60_000);
        assertTrue(overlay.isShown());
        assertTrue(mDriver.showsText(context.getString(R.string.in_game_purchase_login_desc)));
        // The login QR code the server handed out; the app must then open a websocket named after
        // it, polled for up to 5 s.
        String qr = mDriver.server.loginQr();
        assertNotNull(qr);
        for (int i = 0; i < 50 && !mDriver.server.requests().contains("GET /l/hm/websocket/" + qr); i++) {
            mDriver.settle(100);
        }
        assertTrue(mDriver.server.requests().toString(), mDriver.server.requests().contains("GET /l/hm/websocket/" + qr));

        // Ten more seconds with no payment must not close the overlay.
        mDriver.settle(10_000);
        assertTrue("stays unpaid", overlay.isShown());

        // a sign-in through the QR turns the overlay into a pay QR, still unpaid
        int from = mDriver.server.requests().size();
        mDriver.server.scanLogin();
        assertTrue(mDriver.waitFor(() -> mDriver.server.requests().subList(from, mDriver.server.requests().size())
                .stream().anyMatch(request -> request.startsWith("GET /p/websocket/"))));
        assertTrue(mDriver.server.requests().subList(from, mDriver.server.requests().size())
                .contains("POST /l/hm/pay/code"));
        mDriver.settle(10_000);
        assertTrue("stays unpaid", overlay.isShown());
    }

    @Test
    public void hourVipRunningOutShowsPayQrAndMinusTimeIsAccepted() throws Exception {
        Context context = startApp();
        // an hour-VIP (its day card over) with one minute left, as member info would leave it
        UserApi.saveAccount(context, "20001");
        UserApi.saveToken(context, "20001", "tk-20001-hourvip");
        UserApi.changeLoginStatus(context, "20001", true);
        UserApi.changeVipStatus(context, "20001", true);
        UserApi.saveVipType(context, 1);
        UserApi.saveExpirationDate(context, "20001", "2024-01-31");
        // One minute of paid game time left on the device.
        UserApi.saveGameTime(context, 1);
        // Server-side used minutes before play, the baseline for the charge below.
        long used = mDriver.server.usedMinutes("20001");

        pressTile();
        mDriver.settle(2000);
        InGamePurchaseView overlay = find(player().getView(), InGamePurchaseView.class);
        // Backdating one minute lines the wall clock up with the 61 s of looper time that follows,
        // so a full minute is charged.
        playStartedMinutesAgo(1);
        mDriver.settle(61_000);

        assertTrue(overlay.isShown());
        assertTrue(mDriver.showsText(context.getString(R.string.charge_to_play)));
        // Polls up to 50 × 100 ms for the payment websocket the pay QR opens.
        for (int i = 0; i < 50 && mDriver.server.paymentSocket() == null; i++) {
            mDriver.settle(100);
        }
        assertNotNull("pay socket open", mDriver.server.paymentSocket());
        // Exactly one minute is charged on the server, and the local game time falls from 1 to 0.
        assertEquals(used + 1, mDriver.server.usedMinutes("20001"));
        assertEquals(0, UserApi.getGameTime(context));
    }
}
