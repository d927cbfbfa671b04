/*
 * Opens the membership page from the main page's VIP button before each test. The tests then check
 * sign-in by a simulated phone scan, sign-out, the purchase flow that shows a pay QR, and how the
 * page reacts to gateway socket messages for paid, closed and timed-out orders. The server records
 * requests, beacons, QR codes and socket messages. Tests take a count or QR value before an action
 * and compare it after. The shared WebSocketClient is closed before each setup and after each
 * test, so no socket carries over.
 */
package com.ralrebex.game;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrebex.game.fragment.MembershipFragment;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.WebSocketClient;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.view.InGamePurchaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The membership page opened from the main page's VIP button; sign-in through the stand-in's phone scan, sign-out,
 * purchase (pay QR dialog, unpaid), the gateway's paid/time-out/close messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    /**
     * Gateway message whose arrival the tests expect to bring the 支付成功 toast, a 1009 "2" beacon
     * and a fresh member request.
     */
    private static final String PAID = "{\"status\":false,\"code\":1002}";

    private AppDriver mDriver;

    /** The websocket client is one per process; a socket another test left open would stand in for this page's. */
    @After
    public void closeSharedSocket() {
        WebSocketClient.getInstance().closeWebSocket();
    }

    @Before
    public void openMembershipFromVipButton() {
        // Called directly here because closeSharedSocket carries only @After.
        closeSharedSocket();
        mDriver = AppDriver.start();
        // BACK closes the questionnaire, then UP, RIGHT and OK open membership from the VIP
        // button.
        mDriver.press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        mDriver.settle(2000);
    }

    /** Lets the app's time run until the condition holds (the stand-in answers on its own threads). */
    private void waitFor(BooleanSupplier condition) {
        assertTrue(mDriver.waitFor(condition));
    }

    private void signIn() {
        // The scan comes only after the login socket is open. The masked phone number showing
        // marks that sign-in has finished.
        waitFor(this::loginSocketOpen);
        mDriver.server.scanLogin();
        waitFor(() -> mDriver.showsText("138*****001"));
    }

    private void purchase() {
        mDriver.press(KeyEvent.KEYCODE_DPAD_CENTER);   // 立即购买
        // The pay dialog's title shows once the server's pay code has arrived.
        waitFor(() -> mDriver.showsText("扫码支付"));
    }

    private int count(List<String> list, String prefix) {
        // Requests are recorded as method, path and query, so a prefix picks out one endpoint
        // whatever its query.
        int n = 0;
        for (String item : list) {
            if (item.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The membership page over the main page's tabs. */
    private View page() {
        // The activity's first fragment is taken as the main fragment. Unlike BrowseTest's page,
        // this helper also asserts the page type.
        Fragment page = mDriver.activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.fragment_content_full_screen);
        assertTrue(page instanceof MembershipFragment);
        return page.getView();
    }

    private boolean loginSocketOpen() {
        // The login socket's path ends with the current QR, so a new QR plus this request means
        // the socket has reopened.
        return mDriver.server.requests().contains("GET /l/hm/websocket/" + mDriver.server.loginQr());
    }

    @Test
    public void scanSignsInAndSignOutReturnsToTheLoginQr() {
        assertTrue(mDriver.showsText("会员中心"));
        // Before sign-in the top area holds three children.
        assertEquals(3, ((ViewGroup) page().findViewById(R.id.fragment_membership_top_area_layout)).getChildCount());
        assertTrue(mDriver.showsText("客服QQ群：10000001"));
        assertTrue(mDriver.showsText("微信扫码登录"));
        // Sign-in must set off at least one more member request than this baseline.
        int memberRequests = count(mDriver.server.requests(), "GET /member?");
        signIn();
        assertEquals("20001", UserApi.getAccount(mDriver.activity));
        assertEquals("tk-20001-hourvip", UserApi.getToken(mDriver.activity, "20001"));
        assertEquals(1, UserApi.getVipType(mDriver.activity));   // minutes only, none left
        assertTrue(mDriver.showsText("会员已过期"));
        assertTrue(count(mDriver.server.requests(), "GET /member?") > memberRequests);

        // Sign-out must bring a new login QR with its own socket. The old value is kept to see the
        // change.
        String oldQr = mDriver.server.loginQr();
        // DOWN from the page's first button reaches 退出登录.
        mDriver.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);   // 退出登录
        assertFalse(UserApi.isLogin(mDriver.activity));
        assertTrue(mDriver.showsText("微信扫码登录"));
        waitFor(() -> !oldQr.equals(mDriver.server.loginQr()) && loginSocketOpen());

        mDriver.press(KeyEvent.KEYCODE_BACK);
        assertFalse(mDriver.showsText("会员中心"));
        // After BACK, the main page offers 登录 again because the account is gone.
        assertTrue(mDriver.showsText("登录"));
    }

    @Test
    public void signInChangesTheMainPageButtons() {
        signIn();
        mDriver.press(KeyEvent.KEYCODE_BACK);
        assertFalse(mDriver.showsText("会员中心"));
        assertTrue(mDriver.showsText("账号：138*****001"));
        assertTrue(mDriver.showsText("续费会员"));
    }

    @Test
    public void purchaseShowsThePayQrAndNothingIsGranted() {
        signIn();
        int beacons = mDriver.server.beacons().size();
        // One purchase must add exactly one cart request and one pay-code request.
        int carts = count(mDriver.server.requests(), "POST /p/cart/list");
        int payCodes = count(mDriver.server.requests(), "POST /l/hm/pay/code");
        purchase();
        assertEquals(carts + 1, count(mDriver.server.requests(), "POST /p/cart/list"));
        assertEquals(payCodes + 1, count(mDriver.server.requests(), "POST /l/hm/pay/code"));

        mDriver.settle(15 * 60 * 1000 + 5000);   // the order's 15 minutes pass unpaid
        assertFalse(mDriver.showsText("扫码支付"));
        // The unpaid order's expiry sends the 1009 "4" beacon and never the "2" one. The account
        // also stays non-VIP.
        assertTrue(mDriver.beacon("1009", "4", beacons));
        assertFalse(mDriver.beacon("1009", "2", beacons));
        assertFalse(UserApi.isVIP(mDriver.activity));
        assertTrue(mDriver.showsText("会员已过期"));
    }

    @Test
    public void paidByTheGatewayRefreshesTheMembership() {
        signIn();
        purchase();
        // The server issues a new payment QR when the order's socket closes, so waiting for a
        // different value detects the page closing it.
        String qr = mDriver.server.paymentQr();
        int memberRequests = count(mDriver.server.requests(), "GET /member?");
        int beacons = mDriver.server.beacons().size();

        mDriver.server.paymentSocket().send(PAID);
        waitFor(() -> !qr.equals(mDriver.server.paymentQr()));   // the page closes the order's socket
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The server logs the socket message sent for that QR.
        assertTrue(mDriver.server.socketMessages().contains("pay/" + qr + ": ok"));
        assertTrue(mDriver.beacon("1009", "2", beacons));
        assertTrue(count(mDriver.server.requests(), "GET /member?") > memberRequests);
        assertFalse(mDriver.showsText("扫码支付"));
    }

    @Test
    public void gatewayCloseAndTimeOutEndTheOrder() {
        signIn();
        purchase();
        String closed = mDriver.server.paymentQr();
        // Code 1004 is the closing message. The page then closes the order's socket, as the
        // changed QR shows.
        mDriver.server.paymentSocket().send("{\"status\":false,\"code\":1004}");
        waitFor(() -> !closed.equals(mDriver.server.paymentQr()));

        mDriver.press(KeyEvent.KEYCODE_BACK);   // the pay dialog
        assertTrue(mDriver.showsText("会员中心"));
        purchase();
        int beacons = mDriver.server.beacons().size();
        String timedOut = mDriver.server.paymentQr();
        // Code 1001 is the timed-out message, and it sends the same "4" beacon as the expiry in
        // the unpaid test.
        mDriver.server.paymentSocket().send("{\"status\":false,\"code\":1001}");
        waitFor(() -> !timedOut.equals(mDriver.server.paymentQr()));
        assertTrue(mDriver.beacon("1009", "4", beacons));
    }

    @Test
    public void aSecondOrderKeepsItsSocketWhenTheFirstOneCloses() {
        signIn();
        purchase();
        String first = mDriver.server.paymentQr();
        mDriver.press(KeyEvent.KEYCODE_BACK);   // the pay dialog; the page stays
        waitFor(() -> !mDriver.showsText("扫码支付"));
        // Closing the first order's socket must not close the second's. Otherwise the paid message
        // below would go unheard.
        purchase();   // closes the first order's socket, opens the second's
        waitFor(() -> !first.equals(mDriver.server.paymentQr()));
        String second = mDriver.server.paymentQr();
        mDriver.server.paymentSocket().send(PAID);
        waitFor(() -> !second.equals(mDriver.server.paymentQr()));   // the page closes it after the paid message
        assertTrue(mDriver.server.socketMessages().contains("pay/" + second + ": ok"));
    }

    @Test
    public void backOnTheLoggedOutPageReturnsBelow() {
        // Without a sign-in, BACK leaves the page straight for the main page without the exit
        // prompt.
        mDriver.press(KeyEvent.KEYCODE_BACK);
        assertFalse(mDriver.showsText("会员中心"));
        assertFalse(mDriver.showsText("确定要退出吗？"));
        assertTrue(mDriver.showsText("热门"));
    }

    @Test
    public void onlyTheSecondSimpleProductViewTakesTheMargin() {
        ViewGroup simple = page().findViewById(R.id.fragment_membership_simple_top_area_layout);
        assertEquals(0, ((LinearLayout.LayoutParams) simple.getChildAt(0).getLayoutParams()).leftMargin);
        // The second child's margin is 37dp, converted to pixels at the activity's density, while
        // the first child has none.
        assertEquals(ImageUtils.dp2px(mDriver.activity, 37), ((LinearLayout.LayoutParams) simple.getChildAt(1).getLayoutParams()).leftMargin);
    }

    @Test
    public void purchaseAfterTheInGameOverlayConnectedStillShowsThePayQr() {
        signIn();
        // the in-game purchase overlay and this page share one WebSocketClient; the overlay connects in between
        InGamePurchaseView overlay = new InGamePurchaseView(mDriver.activity);
        overlay.show();
        int payCodes = count(mDriver.server.requests(), "POST /l/hm/pay/code");
        waitFor(() -> count(mDriver.server.requests(), "POST /l/hm/pay/code") > payCodes);   // the overlay's pay QR
        purchase();
    }
}
