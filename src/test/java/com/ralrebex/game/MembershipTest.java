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
 * J11: the membership page opened from the main page's VIP button; sign-in through the stand-in's phone scan, sign-out,
 * purchase (pay QR dialog, unpaid), the gateway's paid/time-out/close messages; and the mends it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    private static final String PAID = "{\"status\":false,\"code\":1002}";

    private AppDriver d;

    /** The websocket client is one per process; a socket another test left open would stand in for this page's. */
    @After
    public void closeSharedSocket() {
        WebSocketClient.getInstance().closeWebSocket();
    }

    @Before
    public void openMembershipFromVipButton() {
        closeSharedSocket();
        d = AppDriver.start();
        d.press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        d.settle(2000);
    }

    /** Lets the app's time run until the condition holds (the stand-in answers on its own threads). */
    private void waitFor(BooleanSupplier condition) {
        assertTrue(d.waitFor(condition));
    }

    private void signIn() {
        waitFor(this::loginSocketOpen);
        d.server.scanLogin();
        waitFor(() -> d.showsText("138*****001"));
    }

    private void purchase() {
        d.press(KeyEvent.KEYCODE_DPAD_CENTER);   // 立即购买
        waitFor(() -> d.showsText("扫码支付"));
    }

    private int count(List<String> list, String prefix) {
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
        Fragment page = d.activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.fragment_content_full_screen);
        assertTrue(page instanceof MembershipFragment);
        return page.getView();
    }

    private boolean loginSocketOpen() {
        return d.server.requests().contains("GET /l/hm/websocket/" + d.server.loginQr());
    }

    @Test
    public void scanSignsInAndSignOutReturnsToTheLoginQr() {
        assertTrue(d.showsText("会员中心"));
        assertEquals(3, ((ViewGroup) page().findViewById(R.id.fragment_membership_top_area_layout)).getChildCount());
        assertTrue(d.showsText("客服QQ群：10000001"));
        assertTrue(d.showsText("微信扫码登录"));
        int memberRequests = count(d.server.requests(), "GET /member?");
        signIn();
        assertEquals("20001", UserApi.getAccount(d.activity));
        assertEquals("tk-20001-hourvip", UserApi.getToken(d.activity, "20001"));
        assertEquals(1, UserApi.getVipType(d.activity));   // minutes only, none left
        assertTrue(d.showsText("会员已过期"));
        assertTrue(count(d.server.requests(), "GET /member?") > memberRequests);

        String oldQr = d.server.loginQr();
        d.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);   // 退出登录
        assertFalse(UserApi.isLogin(d.activity));
        assertTrue(d.showsText("微信扫码登录"));
        waitFor(() -> !oldQr.equals(d.server.loginQr()) && loginSocketOpen());

        d.press(KeyEvent.KEYCODE_BACK);
        assertFalse(d.showsText("会员中心"));
        assertTrue(d.showsText("登录"));
    }

    @Test
    public void signInChangesTheMainPageButtons() {
        signIn();
        d.press(KeyEvent.KEYCODE_BACK);
        assertFalse(d.showsText("会员中心"));
        assertTrue(d.showsText("账号：138*****001"));
        assertTrue(d.showsText("续费会员"));
    }

    @Test
    public void purchaseShowsThePayQrAndNothingIsGranted() {
        signIn();
        int beacons = d.server.beacons().size();
        int carts = count(d.server.requests(), "POST /p/cart/list");
        int payCodes = count(d.server.requests(), "POST /l/hm/pay/code");
        purchase();
        assertEquals(carts + 1, count(d.server.requests(), "POST /p/cart/list"));
        assertEquals(payCodes + 1, count(d.server.requests(), "POST /l/hm/pay/code"));

        d.settle(15 * 60 * 1000 + 5000);   // the order's 15 minutes pass unpaid
        assertFalse(d.showsText("扫码支付"));
        assertTrue(d.beacon("1009", "4", beacons));
        assertFalse(d.beacon("1009", "2", beacons));
        assertFalse(UserApi.isVIP(d.activity));
        assertTrue(d.showsText("会员已过期"));
    }

    @Test
    public void paidByTheGatewayRefreshesTheMembership() {
        signIn();
        purchase();
        String qr = d.server.paymentQr();
        int memberRequests = count(d.server.requests(), "GET /member?");
        int beacons = d.server.beacons().size();

        d.server.paymentSocket().send(PAID);
        waitFor(() -> !qr.equals(d.server.paymentQr()));   // the page closes the order's socket
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.server.socketMessages().contains("pay/" + qr + ": ok"));
        assertTrue(d.beacon("1009", "2", beacons));
        assertTrue(count(d.server.requests(), "GET /member?") > memberRequests);
        assertFalse(d.showsText("扫码支付"));
    }

    @Test
    public void gatewayCloseAndTimeOutEndTheOrder() {
        signIn();
        purchase();
        String closed = d.server.paymentQr();
        d.server.paymentSocket().send("{\"status\":false,\"code\":1004}");
        waitFor(() -> !closed.equals(d.server.paymentQr()));

        d.press(KeyEvent.KEYCODE_BACK);   // the pay dialog
        assertTrue(d.showsText("会员中心"));
        purchase();
        int beacons = d.server.beacons().size();
        String timedOut = d.server.paymentQr();
        d.server.paymentSocket().send("{\"status\":false,\"code\":1001}");
        waitFor(() -> !timedOut.equals(d.server.paymentQr()));
        assertTrue(d.beacon("1009", "4", beacons));
    }

    @Test
    public void aSecondOrderKeepsItsSocketWhenTheFirstOneCloses() {
        signIn();
        purchase();
        String first = d.server.paymentQr();
        d.press(KeyEvent.KEYCODE_BACK);   // the pay dialog; the page stays
        waitFor(() -> !d.showsText("扫码支付"));
        purchase();   // closes the first order's socket, opens the second's
        waitFor(() -> !first.equals(d.server.paymentQr()));
        String second = d.server.paymentQr();
        d.server.paymentSocket().send(PAID);
        waitFor(() -> !second.equals(d.server.paymentQr()));   // the page closes it after the paid message
        assertTrue(d.server.socketMessages().contains("pay/" + second + ": ok"));
    }

    @Test
    public void backOnTheLoggedOutPageReturnsBelow() {
        d.press(KeyEvent.KEYCODE_BACK);
        assertFalse(d.showsText("会员中心"));
        assertFalse(d.showsText("确定要退出吗？"));
        assertTrue(d.showsText("热门"));
    }

    @Test
    public void onlyTheSecondSimpleProductViewTakesTheMargin() {
        ViewGroup simple = page().findViewById(R.id.fragment_membership_simple_top_area_layout);
        assertEquals(0, ((LinearLayout.LayoutParams) simple.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(ImageUtils.dp2px(d.activity, 37), ((LinearLayout.LayoutParams) simple.getChildAt(1).getLayoutParams()).leftMargin);
    }

    @Test
    public void purchaseAfterTheInGameOverlayConnectedStillShowsThePayQr() {
        signIn();
        // the in-game purchase overlay and this page share one WebSocketClient; the overlay connects in between
        InGamePurchaseView overlay = new InGamePurchaseView(d.activity);
        overlay.show();
        int payCodes = count(d.server.requests(), "POST /l/hm/pay/code");
        waitFor(() -> count(d.server.requests(), "POST /l/hm/pay/code") > payCodes);   // the overlay's pay QR
        purchase();
    }
}
