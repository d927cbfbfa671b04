package com.ralrebex.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a TV would: the stand-in servers up, the Application from the manifest, MainActivity out of touch
 * mode, remote-control keys sent to the top window, and the main looper's clock moved on while background work runs.
 */
public final class AppDriver {
    public final StandInServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppDriver(Intent intent) {
        server = StandInServer.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
    }

    public static AppDriver start() {
        return start(null);
    }

    public static AppDriver start(Intent intent) {
        AppDriver driver = new AppDriver(intent);
        driver.settle(3000);
        return driver;
    }

    /**
     * Lets about {@code ms} of the app's time pass: due tasks run, replies of the stand-in servers arrive, and the
     * scrolls move on as the frames drawn on a screen would move them.
     */
    public void settle(long ms) {
        long step = Math.max(50, ms / 200);
        for (long done = 0; done < ms; done += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            for (View root : roots()) {
                computeScroll(root);
                leaveTouchMode(root);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's time pass until the condition holds (the stand-ins answer on their own threads); false if it never does. */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle(200);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** A window added later starts in touch mode under Robolectric; on a TV none is, and it takes its default focus. */
    private static void leaveTouchMode(View root) {
        if (root.isInTouchMode()) {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            if (root.findFocus() == null) {
                root.restoreDefaultFocus();
            }
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScroll(group.getChildAt(i));
            }
        }
    }

    /** A key pressed and released on the remote; D-pad keys nobody handles move the focus as the window would. */
    public void press(int keyCode) {
        View root = topRoot();
        long now = SystemClock.uptimeMillis();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        int direction = direction(keyCode);
        if (!handled && direction != 0) {
            View focused = root.findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            } else if (focused == null) {
                root.restoreDefaultFocus();
            }
        }
        topRoot().dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
            settle(500);
        }
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                return 0;
        }
    }

    /** The windows on screen, bottom first (the activity, then dialogs and pop-ups). */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown()) {
                roots.add(view);
            }
        }
        return roots;
    }

    public View topRoot() {
        List<View> roots = roots();
        return roots.isEmpty() ? activity.getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    public View focused() {
        return topRoot().findFocus();
    }

    /** The texts a viewer sees, window by window, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Whether the stand-in server received beacon {@code event} with {@code action} after its first {@code from}. */
    public boolean beacon(String event, String action, int from) {
        for (Map<String, String> beacon : server.beacons(event, from)) {
            if (action.equals(beacon.get("action"))) {
                return true;
            }
        }
        return false;
    }

    public boolean showsText(String text) {
        for (String shown : texts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static String describe(View view) {
        if (view == null) {
            return "(nothing)";
        }
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                sb.append(" id=").append(view.getId());
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        if (!texts.isEmpty()) {
            sb.append(" \"").append(String.join(" / ", texts)).append('"');
        }
        return sb.toString();
    }

    /** Draws the windows into a PNG; false where the graphics of this run can't. */
    public boolean screenshot(File file) {
        View bottom = activity.getWindow().getDecorView();
        if (bottom.getWidth() <= 0 || bottom.getHeight() <= 0) {
            return false;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
