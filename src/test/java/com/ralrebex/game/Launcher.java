package com.ralrebex.game;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/**
 * The start command (README): the app on a 1920x1080 TV (robolectric.properties) in Robolectric, driven by remote-control keys.
 * <pre>mvn -B -q test -Dtest=Launcher -Dkeys="DPAD_DOWN DPAD_RIGHT WAIT:5000 BACK" [-Ddata="game://open?page=..."]</pre>
 * A step is a KeyEvent name without KEYCODE_ (DPAD_DOWN, DPAD_CENTER, BACK, MENU, BUTTON_A, ...), WAIT or
 * WAIT:ms (the app's time moves on), or SCAN (the stand-in server acts as the phone scanning the login QR).
 * After the start and after each step it prints the focused view and the visible texts and saves
 * target/screens/NN-step.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() {
        String data = System.getProperty("data", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!data.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        }
        AppDriver driver = AppDriver.start(intent);
        int n = 0;
        show(driver, n++, "start");
        for (String step : System.getProperty("keys", "").trim().split("[\\s,]+")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("WAIT")) {
                driver.settle(step.contains(":") ? Long.parseLong(step.substring(5)) : 3000);
            } else if (step.equals("SCAN")) {
                driver.server.scanLogin();
                driver.settle(3000);
            } else {
                int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + step);
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("unknown step " + step);
                }
                driver.press(keyCode);
                driver.settle(2000);
            }
            show(driver, n++, step);
        }
        if (driver.activity.isFinishing()) {
            // the app left (back-exit prompt): the system ends the finished activity, as Robolectric does not
            driver.controller.pause().stop();
            driver.settle(500);
            driver.controller.destroy();
            driver.settle(3000);
        }
        System.out.println("== stand-in server record");
        for (Map<String, String> beacon : driver.server.beacons()) {
            System.out.println("beacon " + beacon);
        }
        System.out.println("uploads " + driver.server.uploads().size());
    }

    private static void show(AppDriver driver, int n, String step) {
        System.out.println("== " + step);
        System.out.println("focus: " + AppDriver.describe(driver.focused()));
        System.out.println("texts: " + String.join(" | ", driver.texts()));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("latest toast: " + toast);
        }
        File png = new File(String.format("target/screens/%02d-%s.png", n, step.replace(':', '_')));
        if (driver.screenshot(png)) {
            System.out.println("screenshot: " + png);
        }
    }
}
