/*
 * Turns TV remote keys and gamepad input into messages for the remote instance and into simulated
 * touches on the streamed game view, in the input mode held in mCurrentInputMode. In the none
 * mode, keys and stick axes go to the instance as text over mWebSocketManager. In the mouse mode,
 * D-pad keys, the A button and the left stick drive the cursor held by mMouseManager. In the map
 * mode, buttons and sticks press, drag and lift mapped screen points through sendMotionEvent. Each
 * press that starts something records how to undo it in downEventMap or mapModeEventMap, and
 * clearAllKeyDown replays those records when the mode changes; gamePad connect and disconnect are
 * announced once per change, guarded by gamepadEventDetected.
 */
package com.privilin.hmcp.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.ButtonMapContent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.ralrebex.game.util.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelevisionVideoView extends HmcpVideoView {

    private static final String TAG = "TelevisionVideoView";

    /**
     * Prefixes for keyboard messages that carry a code from KeyMap, for example keyDown:38 for
     * D-pad up; the keyUp form is also what downEventMap stores to release a held key later.
     */
    private final String KEYBOARD_DOWN = "keyDown";
    private final String KEYBOARD_UP = "keyUp";

    /**
     * Sent as is to the instance by sendMessageToInstance; gamepadEventDetected keeps the two
     * alternating, so each is sent once per change of gamepad presence.
     */
    private final String GAMEPAD_CONNECTED = "startGamePad:";
    private final String GAMEPAD_DISCONNECTED = "stopGamePad:";

    /**
     * Values recorded with the analytics event in sendMessageToInstance: 1 for a connect message
     * and 0 for any other message.
     */
    private final String GAMEPAD_STATUS_CONNECTED = "1";
    private final String GAMEPAD_STATUS_DISCONNECTED = "0";

    /**
     * Named keys in mapModeEventMap for touches held by the D-pad drag, the two sticks and the
     * right-stick move thread; clearMapModeEvent recognises these keys and lifts the matching
     * point instead of sending a cached string.
     */
    private final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    private final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    private final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    private final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";

    /**
     * Keys in downEventMap for the left stick, the right stick and the hat while they are off
     * centre in the none mode; the hat entry holds an empty string, and clearAllKeyDown expands it
     * into two zero hat messages.
     */
    private final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    private final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    private final String GAME_PAD_EVENT_ABS = "gamePadABS";

    /**
     * Flags that end a gamePad:<key name>:<flag> message for keys KeyMap cannot translate: 1 on
     * press, 0 on release.
     */
    private final String KEYBOARD_DOWN_FLAG = "1";
    private final String KEYBOARD_UP_FLAG = "0";
    /**
     * Input modes stored in mCurrentInputMode and compared only by equality; GAMEPAD_MODE_NONE is
     * the start value set in init.
     */
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    /**
     * USB vendor and product id pairs that isGamePad accepts even when the device exposes no HID
     * interface.
     */
    private static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(0x20BC, 0x5500),
    };

    /**
     * Plain pair of a USB vendor id and product id, compared field by field against the values a
     * UsbDevice reports.
     */
    private static class GamePadId {
        public int vendorId;
        public int productId;

        public GamePadId(int vid, int pid) {
            vendorId = vid;
            productId = pid;
        }
    }

    /**
     * One of the GAMEPAD_MODE constants; it selects the branch taken in onKeyDown, onKeyUp,
     * processJoystickInput and clearAllKeyDown.
     */
    private int mCurrentInputMode;
    /**
     * Mapping in force for the map mode; while it is null the map mode cannot be entered, and
     * processKey and processDpadInput do nothing.
     */
    private ButtonMappings mCurrentButtonMappings;
    /**
     * True after a connect message has gone out and until a disconnect message goes out. It is set
     * only when the send succeeded, so with no socket the announcement is tried again on the next
     * event.
     */
    private boolean gamepadEventDetected = false;

    /**
     * TCMouseManager
     */
    private TcMouseManager mMouseManager;
    /**
     * Set and cleared by the thumb-stick button events; those handlers return right after setting
     * them, so thumb-stick clicks are not forwarded in any mode.
     */
    private boolean mThumbLDown = false;
    private boolean mThumbRDown = false;
    /**
     * Held state of the mapping's Fn button, set and cleared by processKey.
     */
    private boolean mFnDown = false;

    /**
     * Main-thread handler created in init; the mode switch and the mouse-mode stick handling post
     * show, hide and move messages to it.
     */
    private Handler mTVHandler;
    public static final int MSG_INIT_BUTTON_MAPPING = 0;
    public static final int MSG_SHOW_MOUSE = 1;
    public static final int MSG_HIDE_MOUSE = 2;
    public static final int MSG_MOVE_MOUSE = 3;


    /**
     * Action codes passed to sendMotionEvent and cacheModeMapEvent; the up value is also written
     * into the cached release strings, for example mouse:2:0.2500,0.5000.
     */
    private static final int ACTION_DOWN_TYPE = 1;
    private static final int ACTION_UP_TYPE = 2;
    private static final int ACTION_MOVE_TYPE = 3;

    /**
     * Runs every 50 ms from TVHandler while the left stick is off centre in mouse mode; mZ and mRZ
     * hold that stick's x and y. Each axis beyond the 0.1 dead band passes a D-pad direction and a
     * step of three times its magnitude, truncated, to mMouseManager: x = 0.8 gives step (int) 2.4
     * = 2 to the right, while x = 0.3 gives step 0, so small deflections pass a direction with a
     * zero step.
     */
    public void moveMouse() {
        int stepX = (int) (3 * Math.abs(mZ));
        int setpY = (int) (3 * Math.abs(mRZ));
        if (mZ > 0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_RIGHT, stepX);
        } else if (mZ < -0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_LEFT, stepX);
        }

        if (mRZ > 0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_DOWN, setpY);
        } else if (mRZ < -0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_UP, setpY);
        }
    }

    /**
     * Holds the view weakly, so queued messages do not keep it alive. MSG_MOVE_MOUSE re-posts
     * itself every 50 ms until it is removed when the stick centres or mouse mode ends.
     */
    private static class TVHandler extends Handler {
        private final WeakReference<TelevisionVideoView> mVideoView;

        public TVHandler(TelevisionVideoView view) {
            mVideoView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view may have been collected while messages were queued; then the message is
            // dropped, and a move message is not posted again, which ends the move loop.
            if (mVideoView.get() == null)
                return;
            switch (msg.what) {
                case MSG_SHOW_MOUSE:
                    mVideoView.get().showMouse();
                    break;
                case MSG_HIDE_MOUSE:
                    mVideoView.get().hideMouse();
                    break;
                case MSG_MOVE_MOUSE:
                    mVideoView.get().moveMouse();
                    sendEmptyMessageDelayed(MSG_MOVE_MOUSE, 50);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Each constructor runs init after the superclass setup, so the handler and mouse manager
     * exist before any input arrives.
     */
    public TelevisionVideoView(Context context) {
        super(context);
        init(context);
    }

    public TelevisionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelevisionVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The handler must exist before anything posts to it, and the mode starts as none so keys go
     * to the instance until another mode is set.
     */
    private void init(Context context) {
        mTVHandler = new TVHandler(this);
        mCurrentInputMode = GAMEPAD_MODE_NONE;
        initMouse();
    }

    private void showMouse() {
        if (mMouseManager != null)
            mMouseManager.setShowMouse(true);
    }

    private void hideMouse() {
        if (mMouseManager != null)
            mMouseManager.setShowMouse(false);
    }

    public void initMouse() {
        initMouseMrg();
    }

    /**
     * Creates a fresh manager on each call, sets up its cursor view and hides it straight away;
     * the cursor becomes visible only when the mouse mode posts MSG_SHOW_MOUSE.
     */
    public void initMouseMrg() {
        mMouseManager = new TcMouseManager();
        mMouseManager.init(this, 0);
        mMouseManager.showMouseView();
        hideMouse();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        // Unregisters the USB receiver added on attach and ends any right-stick move thread, which
        // would otherwise keep sending motion events after the view has left the window.
        unregisterReceiver();
        stopTrackBallRMove();
    }

    /**
     * usbDetectReceiver is registered on every attach and unregistered again on detach.
     */
    private void registerReceiver() {
        if (usbDetectReceiver != null) {
            IntentFilter usbFilter = new IntentFilter();
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);     //插入、拔出事件
            getContext().registerReceiver(usbDetectReceiver, usbFilter);
        }
    }

    private void unregisterReceiver() {
        if (usbDetectReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver======usbDetectReceiver=====");
                getContext().unregisterReceiver(usbDetectReceiver);
                // If unregistering throws, the exception is logged below.
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver usbDetectReceiver==" + e.toString());
            }
        }
    }

    /**
     * Reacts to USB attach and detach by checking the Android input devices present at that moment
     * rather than the USB device in the intent. A connect goes out only while none is outstanding
     * and a joystick input device exists; a disconnect goes out only after a connect and once no
     * joystick remains. The flag changes only when the message was actually sent.
     */
    BroadcastReceiver usbDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e(TAG, action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                LogUtils.d(TAG, "BroadcastReceiver GAMEPAD_CONNECTED:" + joyStickInsert());
                if (!gamepadEventDetected && joyStickInsert() && sendMessageToInstance(GAMEPAD_CONNECTED)) {
                    gamepadEventDetected = true;
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                LogUtils.d(TAG, "BroadcastReceiver GAMEPAD_DISCONNECTED:" + !joyStickInsert() + " :" + gamepadEventDetected);
                if (gamepadEventDetected && (!joyStickInsert()) && sendMessageToInstance(GAMEPAD_DISCONNECTED)) {
                    gamepadEventDetected = false;
                }
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onInstanceConnected() {
        if (joyStickInsert()) {
            sendMessageToInstance(GAMEPAD_CONNECTED);
            gamepadEventDetected = true;
        }
    }

    /**
     * Scans every attached USB device and returns true at the first one isGamePad accepts; an
     * empty device list gives false.
     */
    private boolean hidDeviceInsert() {
        boolean result = false;
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> usbDeviceIterator = deviceList.values().iterator();
        while (usbDeviceIterator.hasNext()) {
            UsbDevice usbDevice = usbDeviceIterator.next();
            LogUtils.i(TAG, String.format("hidDeviceInser inserted device: %s", usbDevice.toString()));
            if (isGamePad(usbDevice)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A device counts as a gamepad when its ids are in __GAME_PAD_LIST or, failing that, when any
     * of its interfaces reports the HID class; so a keyboard or mouse with a HID interface also
     * counts.
     */
    private boolean isGamePad(UsbDevice usbDevice) {
        boolean result = false;
        for (GamePadId gamepadId : __GAME_PAD_LIST) {
            if (gamepadId.vendorId == usbDevice.getVendorId() && gamepadId.productId == usbDevice.getProductId()) {
                result = true;
                break;
            }
        }
        if (!result) {
            for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {
                UsbInterface intf = usbDevice.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns true if any input device reports the joystick source; below Jelly Bean, where
     * InputManager is not available, it returns false.
     */
    private boolean joyStickInsert() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
            int[] allDeviceIds = inputManager.getInputDeviceIds();
            for (int i = 0; i < allDeviceIds.length; ++i) {
                InputDevice device = inputManager.getInputDevice(allDeviceIds[i]);
                if (isJoystick(device)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isJoystick(InputDevice device) {
        boolean res = false;
        LogUtils.d(TAG, "isJoystick: " + device.getName() + ", source: " + device.getSources());
        // The mask test needs every bit of SOURCE_JOYSTICK, class bit included, so a device that
        // reports only gamepad buttons does not pass.
        if ((device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            res = true;
        }
        return res;
    }

    /**
     * Records analytics event 13001 with 1 for a connect message and 0 for anything else, even
     * when nothing can be sent, then sends the text to the instance. The return value tells
     * callers whether the message went out, and they update gamepadEventDetected only when it is
     * true.
     */
    private boolean sendMessageToInstance(String data) {
        if (GAMEPAD_CONNECTED.equals(data)) {
            CountlyUtil.recordEvent("13001", GAMEPAD_STATUS_CONNECTED);
        } else {
            CountlyUtil.recordEvent("13001", GAMEPAD_STATUS_DISCONNECTED);
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);
            return true;
        }
        return false;
    }

    /**
     * Sets the gamepad input mode.
     */
    public boolean setButtonMappingMode(int inputMode) {
        // Mode changes are refused with false until the game has started.
        if (!isGameStart) {
            return false;
        }
        LogUtils.d(TAG, "set button mapping mode: " + inputMode);
        // in case of giving GAMEPAD_MODE_MAP, check if mCurrentButtonMappings has valid button mapping settings
        switch (inputMode) {
            // With no mapping the map mode is refused and nothing changes; with a mapping the case
            // falls through to the default branch. Any other value, including one outside the
            // three constants, is stored without a check.
            case GAMEPAD_MODE_MAP:
                if (mCurrentButtonMappings == null) {
                    LogUtils.i("setButtonMappingMode", "set button mapping mode: " + inputMode + "fail");
                    return false;
                }
            default:
                break;
        }
        // Order matters: the mode is stored before clearAllKeyDown, which picks what to release by
        // the new mode. Leaving the mouse mode also drops the queued cursor-move message and
        // resets mMouseMoving, so the next stick push in mouse mode restarts the loop.
        mCurrentInputMode = inputMode;
        if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            mTVHandler.sendEmptyMessage(MSG_SHOW_MOUSE);
        } else {
            mTVHandler.sendEmptyMessage(MSG_HIDE_MOUSE);
            mMouseMoving = false;
            mTVHandler.removeMessages(MSG_MOVE_MOUSE);
        }
        // The right-stick move thread only runs in the map mode, so any other mode stops it and
        // marks the right stick released.
        if (mCurrentInputMode != GAMEPAD_MODE_MAP) {
            stopTrackBallRMove();
        }
        clearAllKeyDown();
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
        return true;
    }

    /**
     * Releases what the previous mode left pressed, choosing by the current mode and by whether a
     * mapping exists. In mouse mode with no mapping, it replays each release string in
     * downEventMap; in mouse mode with a mapping, it lifts each map-mode touch; otherwise it calls
     * clearFPoint on mMouseManager. Without a socket nothing is released or cleared.
     */
    private void clearAllKeyDown() {
        if (mWebSocketManager == null) {
            return;
        }
        if (mCurrentInputMode == GAMEPAD_MODE_MOUSE && mCurrentButtonMappings == null) {
            Set<String> strings = ((AbstractMap<String, String>) downEventMap).keySet();
            for (String key : strings) {
                if (GAME_PAD_EVENT_ABS.equals(key)) {
                    // %.4f with Locale.US gives gamePad:ABS_HAT0X:0.0000, with a dot as decimal
                    // separator whatever the device locale.
                    String data = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", 0.0F);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);

                    data = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", 0.0F);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, downEventMap.get(key));
                }
            }
            // The map is emptied only after every entry has been replayed, so each held key gets
            // exactly one release.
            downEventMap.clear();
        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE && mCurrentButtonMappings != null) {
            Set<String> strings = ((AbstractMap<String, String>) mapModeEventMap).keySet();
            for (String key : strings) {
                LogUtils.e(TAG, "clearAllKeyDown: " + key);
                clearMapModeEvent(key);
            }
            // mapModeEventMap is also written by TrackBallRMoveThread; as a ConcurrentHashMap it
            // can be iterated while that thread adds or removes its entry.
            mapModeEventMap.clear();
        } else if (mMouseManager != null) {
            mMouseManager.clearFPoint();
        }
    }

    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    /**
     * Copies the stick points out of the mapping so processJoystickInput can use them directly. A
     * right stick with sp of 0 drags its point directly; any other sp switches to the continuous
     * move thread and becomes moveSpeed. A null mapping leaves the stick points and move settings
     * as they were, and a null right stick leaves mTrackBallRMove unchanged.
     */
    public void setButtonMapping(ButtonMappings buttonMappings) {
        mCurrentButtonMappings = buttonMappings;
        if (mCurrentButtonMappings != null) {
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            if (mTrackBallR != null) {
                if (mTrackBallR.sp == 0) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }

    private List<ButtonMappings> mButtonMappingsList;

    /**
     * Reads the key_map_content_tv meta value, parses it with fastjson and makes the first mapping
     * current. An empty or missing value, or an empty list, leaves the current mapping unchanged.
     * Parse errors are printed and reported to analytics, so bad mapping data does not escape this
     * callback.
     */
    @Override
    public void onReceiveMetaInfos(int metaType, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos, List<ResolutionInfo> supported, List<IntroImageInfo> introImageInfos) {
        super.onReceiveMetaInfos(metaType, metaInfos, tipsInfos, supported, introImageInfos);
        String jsonbuttonMap = getMetaInfoByKey("key_map_content_tv");
        if (!TextUtils.isEmpty(jsonbuttonMap)) {
            try {
                ButtonMapContent buttonMapContent = JSON.parseObject(jsonbuttonMap, ButtonMapContent.class);
                mButtonMappingsList = buttonMapContent.buttonMappingsList;
                if (mButtonMappingsList != null && mButtonMappingsList.size() > 0) {
                    // The first mapping is stored here and then passed to setButtonMapping, which
                    // also copies its stick points.
                    mCurrentButtonMappings = mButtonMappingsList.get(0);
                    LogUtils.e(TAG, "current button mappings: " + mCurrentButtonMappings.toString());
                    if (mCurrentButtonMappings != null) {
                        setButtonMapping(mCurrentButtonMappings);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CountlyUtil.recordErrorEvent("VolleyManager::parseResponse::" + e.toString());
            }
        }
    }

    /**
     * Announces a connect for one attached USB device when isGamePad accepts it; unlike the
     * receiver, it does not check whether a connect is already outstanding.
     */
    private void usbDeviceInserted(UsbDevice usbDevice) {
        if (usbDevice == null) {
            LogUtils.e(TAG, "_usbDeviceInserted got device is null");
            return;
        }
        LogUtils.i(TAG, String.format("_usbDeviceInserted got inserted device: %s", usbDevice.toString()));
        if (isGamePad(usbDevice) && sendMessageToInstance(GAMEPAD_CONNECTED)) {
            gamepadEventDetected = true;
        }
    }

    /**
     * Sends a disconnect only when the removed device was a gamepad and no other USB device that
     * isGamePad accepts is still attached, so removing one of two pads keeps the session
     * connected.
     */
    private void usbDeviceRemoved(UsbDevice usbDevice) {
        if (usbDevice == null) {
            LogUtils.e(TAG, "_usbDeviceRemoved got device is null");
            return;
        }
        LogUtils.i(TAG, String.format("_usbDeviceRemoved got removed device: %s", usbDevice.toString()));
        if (isGamePad(usbDevice) && !hidDeviceInsert() && sendMessageToInstance(GAMEPAD_DISCONNECTED)) {
            gamepadEventDetected = false;
        }
    }

    /**
     * Handles each key press in three stages: a switch for keys with fixed behaviour, a
     * translation through KeyMap, then a branch by mode. It returns false in every case except a
     * repeated volume-up, so the key still reaches default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() +
                "\n event: " + event.getKeyCharacterMap() +
                "\n characters: " + event.getCharacters() +
                "\n unicode: " + event.getUnicodeChar() +
                "\n source: " + event.getSource() +
                "\n string: " + event.toString() +
                "\n scan: " + event.getScanCode() +
                "\n number: " + event.getNumber()

        );

        switch (keyCode) {
            // A repeated volume-up means the key is held: the timer that toggles the mouse mode
            // starts once and the repeats are consumed. The first press falls through; it is not a
            // direction key, so it goes on to the mode branch like any other key.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getRepeatCount() > 0) {
                    startShowMouseTimer();
                    return true;
                }
                // fall through
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // In map mode only the first press of a direction key starts the D-pad drag, since
                // each call presses the touch again. The isDirectionKey check keeps the volume-up
                // fall-through out.
                if (mCurrentInputMode == GAMEPAD_MODE_MAP && event.getRepeatCount() <= 0 && isDirectionKey(keyCode)) {
                    processDpadInput(keyCode, ACTION_DOWN_TYPE);
                }
                break;
            // Thumb-stick clicks, the mode button and the menu key return before the mode branch,
            // so none of them reaches the instance or the mapping on press.
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                mThumbLDown = true;
                return false;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                mThumbRDown = true;
                return false;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                return false;
            case KeyEvent.KEYCODE_MENU:
                return false;
            default:
                break;
        }
        // Zero means KeyMap has no entry for the key; in the none mode this picks the name-based
        // gamePad message instead of a keyDown code.
        int passKeyCode = KeyMap.androidKeyCode2PASSKey(keyCode);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            // 手柄按键
            if (KeyEvent.isGamepadButton(keyCode)) {
                // The first gamepad button seen in map mode also counts as proof that a pad is
                // present, for pads that never raised a USB broadcast.
                if (!gamepadEventDetected && sendMessageToInstance(GAMEPAD_CONNECTED)) {
                    gamepadEventDetected = true;
                }
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                processKey(event, ACTION_DOWN_TYPE);
            } else if (isNumKey(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                LogUtils.e(TAG, "onKeyDown  isNumKey(keyCode) -----------: mCurrentInputMode == GAMEPAD_MODE_MAP");
                processKey(event, ACTION_DOWN_TYPE);
            }
            return false;
        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                // Only the first A press clicks; held repeats are ignored, while the release in
                // onKeyUp is always passed on.
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A && event.getRepeatCount() == 0) {
                    processMouseMove(event);
                }
                return false;
            }
            // Arrow keys reach the cursor on every repeat, so holding one keeps the cursor moving;
            // the centre key passes only on its first press.
            if (isDirectionKey(keyCode) &&
                    (keyCode != KeyEvent.KEYCODE_DPAD_CENTER || event.getRepeatCount() == 0)) {
                processMouseMove(event);
            }
        } else {
            // D-pad up maps to 38 and is sent as keyDown:38; a key with no entry, such as a
            // gamepad button, is sent by its KeyEvent name with flag 1.
            if (passKeyCode != 0) {
                sendKeyboardEvent(KEYBOARD_DOWN, passKeyCode);
            } else {
                // no mapped key code: send the key name instead
                sendKeyboardEvent(KEYBOARD_DOWN_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
            }

        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown for releases and returns false on every path. Releasing volume-up
        // cancels the mode timer, so a hold shorter than the timer switches nothing.
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
                cleanShowMouseTimer();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Unlike the press, the release is not limited by repeat count; processDpadInput
                // ends the drag whatever started it.
                if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
                    processDpadInput(keyCode, ACTION_UP_TYPE);
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                mThumbLDown = false;
                return false;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                mThumbRDown = false;
                return false;
            case KeyEvent.KEYCODE_BUTTON_MODE:
            case KeyEvent.KEYCODE_MENU:
                // Releasing the mode or menu key sends a status callback with code 101 to the UI;
                // the press of these keys was ignored in onKeyDown.
                UiMessageSend(StatusCallbackUtil.getCallbackData(101, ""));
                return false;
            default:
                break;
        }
        int passKeyCode = KeyMap.androidKeyCode2PASSKey(keyCode);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            // 手柄按键
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected && sendMessageToInstance(GAMEPAD_CONNECTED)) {
                    gamepadEventDetected = true;
                }
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                processKey(event, ACTION_UP_TYPE);
            } else if (isNumKey(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                LogUtils.e(TAG, "onKeyup  isNumKey(keyCode) -----------: mCurrentInputMode == GAMEPAD_MODE_MAP");
                processKey(event, ACTION_UP_TYPE);
            }
            return false;
        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                // The A release always reaches the cursor, to pair with the click started on the
                // first press.
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    processMouseMove(event);
                }
                return false;
            }
            if (isDirectionKey(keyCode)) {
                processMouseMove(event);
                return false;
            }
        } else {
            // In the none mode the release also removes the matching downEventMap entry through
            // sendKeyboardEvent, so it is not replayed later.
            if (passKeyCode != 0) {
                sendKeyboardEvent(KEYBOARD_UP, passKeyCode);
                return false;
            } else {
                sendKeyboardEvent(KEYBOARD_UP_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
                return false;
            }
        }
        return false;
    }

    /**
     * Passes arrow, centre and A key events, press and release alike, to mMouseManager; any other
     * key is ignored. It returns true in every case, and its callers discard the result.
     */
    public boolean processMouseMove(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:

                mMouseManager.onclick(this, event);
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Turns a mapped key into a touch at its point and returns whether one was sent. Only first
     * presses and releases count, and nothing happens without a mapping. The mapping's Fn button
     * only sets mFnDown and returns true.
     */
    public boolean processKey(KeyEvent event, int type) {
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keyCode = event.getKeyCode();
            if (mCurrentButtonMappings.buttonFn == keyCode) {
                if (type == ACTION_DOWN_TYPE) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }
            // Each listed key picks its own point from the mapping; a key that is not listed, or a
            // listed one whose point is null, yields null, so no touch is sent and the method
            // returns false.
            PointCoord pointCoord =
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER ? mCurrentButtonMappings.buttonCenter :
                            keyCode == KeyEvent.KEYCODE_BUTTON_A ? mCurrentButtonMappings.buttonA :
                                    keyCode == KeyEvent.KEYCODE_BUTTON_B ? mCurrentButtonMappings.buttonB :
                                            keyCode == KeyEvent.KEYCODE_BUTTON_Y ? mCurrentButtonMappings.buttonY :
                                                    keyCode == KeyEvent.KEYCODE_BUTTON_X ? mCurrentButtonMappings.buttonX :
                                                            keyCode == KeyEvent.KEYCODE_0 ? mCurrentButtonMappings.buttonNum0 :
                                                                    keyCode == KeyEvent.KEYCODE_1 ? mCurrentButtonMappings.buttonNum1 :
                                                                            keyCode == KeyEvent.KEYCODE_2 ? mCurrentButtonMappings.buttonNum2 :
                                                                                    keyCode == KeyEvent.KEYCODE_3 ? mCurrentButtonMappings.buttonNum3 :
                                                                                            keyCode == KeyEvent.KEYCODE_4 ? mCurrentButtonMappings.buttonNum4 :
                                                                                                    keyCode == KeyEvent.KEYCODE_5 ? mCurrentButtonMappings.buttonNum5 :
                                                                                                            keyCode == KeyEvent.KEYCODE_6 ? mCurrentButtonMappings.buttonNum6 :
                                                                                                                    keyCode == KeyEvent.KEYCODE_7 ? mCurrentButtonMappings.buttonNum7 :
                                                                                                                            keyCode == KeyEvent.KEYCODE_8 ? mCurrentButtonMappings.buttonNum8 :
                                                                                                                                    keyCode == KeyEvent.KEYCODE_9 ? mCurrentButtonMappings.buttonNum9 :
                                                                                                                                            keyCode == KeyEvent.KEYCODE_BUTTON_L1 ? mCurrentButtonMappings.buttonL1 :
                                                                                                                                                    keyCode == KeyEvent.KEYCODE_BUTTON_L2 ? mCurrentButtonMappings.buttonL2 :
                                                                                                                                                            keyCode == KeyEvent.KEYCODE_BUTTON_R1 ? mCurrentButtonMappings.buttonR1 :
                                                                                                                                                                    keyCode == KeyEvent.KEYCODE_BUTTON_R2 ? mCurrentButtonMappings.buttonR2 : null;
            // without a right trackball, the pressed button point can be dragged by the right stick
            if (pointCoord != null && mTrackBallR == null) {
                // On press the point is latched only while no other key holds the latch (keyCode
                // 0); its start stays in oX and oY while x and y follow the stick. A second key
                // pressed meanwhile is touched normally but not latched.
                if (type == ACTION_DOWN_TYPE) {
                    if (mTrackBallRZ.keyCode == 0) {
                        mTrackBallRZ.oX = pointCoord.x;
                        mTrackBallRZ.oY = pointCoord.y;
                        mTrackBallRZ.x = pointCoord.x;
                        mTrackBallRZ.y = pointCoord.y;
                        mTrackBallRZ.keyCode = keyCode;
                    }
                } else if (type == ACTION_UP_TYPE) {
                    // Releasing the latched button lifts the touch where the right stick left it,
                    // not at its mapped point. The cache entry is removed under the original
                    // point, where it was stored.
                    if (mTrackBallRZ.keyCode == keyCode) {
                        mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(type, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(type, mTrackBallRZ.oX, mTrackBallRZ.oY, null);
                        return true;
                    }
                }
            }

            // Even a latched press touches the mapped point here; only the release goes through
            // the latch. On success the release string is cached under the point's coordinates, so
            // a mode change can lift it.
            boolean b = sendMotionEvent(type, pointCoord);
            if (b) {
                cacheModeMapEvent(type, pointCoord.x, pointCoord.y, null);
            }
            return b;
        }
        return false;
    }

    /**
     * Reads one axis, from a history sample when historyPos is 0 or more, or the current value
     * when it is negative. Values within the device's flat band become 0: with flat 0.1, 0.08
     * gives 0 and 0.3 gives 0.3. When the device reports no range for the axis, the current raw
     * value is returned, even for a history sample.
     */
    private static float getCenteredAxis(MotionEvent event, InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);

            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * Flat table of Android key code and target code pairs; KEY_MAP_LENGTH is the stride between
     * pairs.
     */
    public static class KeyMap {
        private static final int KEY_MAP_LENGTH = 2;
        private static final int[] KeyMap_androidKeyCode2PASSKey = {
                KeyEvent.KEYCODE_SHIFT_LEFT         /*Left Shift key              */, 16,
                KeyEvent.KEYCODE_ESCAPE             /*Escape key                  */, 27,
                KeyEvent.KEYCODE_TAB                /*Tab Key                     */, 9,
                KeyEvent.KEYCODE_BACK               /*Back key                    */, 158,
                KeyEvent.KEYCODE_ENTER              /*Enter Key                   */, 232,
                KeyEvent.KEYCODE_DPAD_CENTER        /*DPad center key             */, 232,
                KeyEvent.KEYCODE_CTRL_LEFT          /*Left Ctrl key               */, 17,
                KeyEvent.KEYCODE_HOME               /*Home Key                    */, 36,
                KeyEvent.KEYCODE_DPAD_LEFT          /*Left Arrow Key              */, 37,
                KeyEvent.KEYCODE_DPAD_UP            /*UpArrow Key                 */, 38,
                KeyEvent.KEYCODE_DPAD_RIGHT         /*RightArrow Key              */, 39,
                KeyEvent.KEYCODE_DPAD_DOWN          /*DownArrow Key               */, 40,
                KeyEvent.KEYCODE_DEL                /*Backspace Key               */, 8,
                KeyEvent.KEYCODE_CAPS_LOCK          /*Caps Lock key               */, 20,
                KeyEvent.KEYCODE_NUM_LOCK           /*Num Lock key                */, 144,
                KeyEvent.KEYCODE_ALT_LEFT           /*Left Alt key                */, 18,
                KeyEvent.KEYCODE_0                  /* 0                          */, 48,
                KeyEvent.KEYCODE_1                  /* 1                          */, 49,
                KeyEvent.KEYCODE_2                  /* 2                          */, 50,
                KeyEvent.KEYCODE_3                  /* 3                          */, 51,
                KeyEvent.KEYCODE_4                  /* 4                          */, 52,
                KeyEvent.KEYCODE_5                  /* 5                          */, 53,
                KeyEvent.KEYCODE_6                  /* 6                          */, 54,
                KeyEvent.KEYCODE_7                  /* 7                          */, 55,
                KeyEvent.KEYCODE_8                  /* 8                          */, 56,
                KeyEvent.KEYCODE_9                  /* 9                          */, 57,
        };

        /**
         * Scans the pairs in order and returns the code next to the first match, so D-pad up gives
         * 38; an unlisted key gives 0, which callers treat as no translation. Enter and D-pad
         * centre share one value.
         */
        public static int androidKeyCode2PASSKey(final int keyCode) {
            for (int i = 0; i < KeyMap_androidKeyCode2PASSKey.length; i += KEY_MAP_LENGTH) {
                if (keyCode == KeyMap_androidKeyCode2PASSKey[i]) {
                    return KeyMap_androidKeyCode2PASSKey[i + 1];
                }
            }
            return 0;
        }
    }

    /**
     * Simulates a swipe from the mapping's direction point. The press touches down there and
     * starts a DpadTimer that drags the touch in the key's direction; the release stops the timer
     * and lifts at the last dragged position. Without a mapping or a direction point it does
     * nothing.
     */
    private void processDpadInput(int keyCode, int type) {
        if (mCurrentButtonMappings == null) {
            return;
        }
        PointCoord buttonDirection = mCurrentButtonMappings.buttonDirection;
        if (buttonDirection == null) {
            return;
        }
        if (type == ACTION_DOWN_TYPE) {
            sendMotionEvent(type, buttonDirection);
            cacheModeMapEvent(type, 0.0f, 0.0f, buttonDirection);
            // An older timer is cancelled first, because startDpadTimer creates a timer only when
            // none exists.
            cleanDpadTimer();
            startDpadTimer(keyCode, buttonDirection);

        } else if (type == ACTION_UP_TYPE) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    cleanDpadTimer();
                    // The move to dpadPoint before the up places the lift where the drag ended;
                    // dpadPoint is the point the timer sent last.
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
                    sendMotionEvent(type, dpadPoint);
                    cacheModeMapEvent(type, 0.0f, 0.0f, buttonDirection);
                    break;
            }
        }

    }

    /**
     * Left stick x and y as last read in mouse mode, read by moveMouse on the handler.
     */
    private float mZ;
    private float mRZ;
    /**
     * True while MSG_MOVE_MOUSE is looping, so a stick push posts the message only once.
     */
    private boolean mMouseMoving;
    /**
     * Stick touch states for the map mode: 0 before first use, 1 while pressed, 2 after release;
     * only 1 is tested, so 0 and 2 behave alike.
     */
    private int mAxisStatus = 0;
    private int mAxisStatusR = 0;

    /**
     * Handles one sample of a joystick motion event in the current mode. The left stick is AXIS_X
     * and AXIS_Y, the right stick AXIS_Z and AXIS_RZ (held in r2 and rz), and the hat AXIS_HAT_X
     * and AXIS_HAT_Y, each centred by getCenteredAxis. Events with no device are ignored.
     */
    private void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }

        final float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        final float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        final float r2 = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        final float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        final float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        final float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        // In mouse mode only the left stick counts: centring it stops the 50 ms move loop, and the
        // first off-centre sample starts it; later samples only update mZ and mRZ for moveMouse.
        if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            mZ = x;
            mRZ = y;
            LogUtils.d(TAG, "processJoystickInput mRZ ---" + mZ + ", " + mRZ);
            if (mZ == 0 && mRZ == 0) {
                mMouseMoving = false;
                mTVHandler.removeMessages(MSG_MOVE_MOUSE);
            } else if (!mMouseMoving) {
                mMouseMoving = true;
                mTVHandler.sendEmptyMessage(MSG_MOVE_MOUSE);
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            // 处理摇杆左触点
            if (mTrackBallL != null) {
                // The left stick presses its point on first deflection, drags it while held, and
                // on centring moves back to the point and lifts there. A lift follows only a
                // press, so repeated centred samples send nothing.
                if (x == 0 && y == 0) {
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallL);
                        sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                        cacheModeMapEvent(ACTION_UP_TYPE, 0.0f, 0.0f, mTrackBallL);
                    }
                } else if (mAxisStatus != 1) {
                    mAxisStatus = 1;
                    cacheModeMapEvent(ACTION_DOWN_TYPE, 0.0f, 0.0f, mTrackBallL);
                    sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallL);
                } else {
                    // A zero scale would pin the touch, so defaults of 0.1 and 0.18 are written
                    // back into the mapping's point the first time. Example: point x 0.5, rx 0.1
                    // and stick x -0.6 move the touch to x 0.44.
                    if (mTrackBallL.rx == 0) {
                        LogUtils.d(TAG, "init mTrackBallL.rx");
                        mTrackBallL.rx = 0.1f;
                    }
                    if (mTrackBallL.ry == 0) {
                        LogUtils.d(TAG, "init mTrackBallL.ry");
                        mTrackBallL.ry = 0.18f;
                    }
                    float mr = mTrackBallL.rx * x;
                    float mt = mTrackBallL.ry * y;
                    sendMotionEvent(ACTION_MOVE_TYPE,
                            new FPoint(mTrackBallL.x + mr, mTrackBallL.y + mt));
                }
            }

            // 处理摇杆右触点
            if (mTrackBallR != null) {
                // Same press, drag and lift cycle for the right stick, except that with
                // mTrackBallRMove set the drag is done by TrackBallRMoveThread from the stick's
                // values, and centring stops that thread, which then lifts the touch itself.
                if (r2 == 0 && rz == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false, r2, rz);
                            cacheModeMapEvent(ACTION_UP_TYPE, 0.0f, 0.0f, mTrackBallR);
                        } else {
                            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
                            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
                            cacheModeMapEvent(ACTION_UP_TYPE, 0.0f, 0.0f, mTrackBallR);
                        }
                    }
                } else if (mAxisStatusR != 1) {
                    mAxisStatusR = 1;
                    if (!mTrackBallRMove) {
                        sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallR);
                        cacheModeMapEvent(ACTION_DOWN_TYPE, 0.0f, 0.0f, mTrackBallR);
                    } else {
                        sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallR);
                        sendTrackBallRMove(true, r2, rz);
                        cacheModeMapEvent(ACTION_DOWN_TYPE, 0.0f, 0.0f, mTrackBallR);
                    }
                } else {
                    // Both scales default to 0.18 here. Example: point y 0.4, ry 0.18 and rz 0.5
                    // move the touch to y 0.49.
                    if (mTrackBallR.rx == 0) {
                        LogUtils.d(TAG, "init mTrackBallR.rx");
                        mTrackBallR.rx = 0.18f;
                    }
                    if (mTrackBallR.ry == 0) {
                        LogUtils.d(TAG, "init mTrackBallR.ry");
                        mTrackBallR.ry = 0.18f;
                    }
                    if (mTrackBallRMove) {
                        sendTrackBallRMove(true, r2, rz);
                    } else {
                        float mr = mTrackBallR.rx * r2;
                        float mt = mTrackBallR.ry * rz;
                        sendMotionEvent(ACTION_MOVE_TYPE,
                                new FPoint(mTrackBallR.x + mr, mTrackBallR.y + mt));
                    }

                }
            }
            // Drags the key latched by processKey when no right stick is mapped. Offsets are
            // measured from the latched key's start point, 0.1 per unit of AXIS_Z and 0.18 per
            // unit of AXIS_RZ, so r2 of 0.5 shifts x by 0.05. A centred stick leaves the touch
            // where it was.
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
                if (rz != 0 || r2 != 0) {
                    mTrackBallRZ.x = mTrackBallRZ.oX + r2 * 0.1f;
                    mTrackBallRZ.y = mTrackBallRZ.oY + rz * 0.18f;
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                }
            }
            // 处理十字键
            PointCoord direction = null;// 用来标记当前触发的十字点

            // Hat values past 0.5 pick a direction point; when both axes are past it, the vertical
            // point wins because it is assigned last.
            if (hatX > 0.5) {
                direction = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                direction = mCurrentButtonMappings.buttonLeft;
            }

            if (hatY > 0.5) {
                direction = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                direction = mCurrentButtonMappings.buttonUp;
            }
            // Only one hat point is held at a time: the held one is lifted before the new one is
            // pressed, and a centred hat lifts it. While the hat stays pressed, each sample lifts
            // and presses the point again.
            if (direction != null) {
                if (mHatCoord != null) { // 之前触发的点
                    sendMotionEvent(ACTION_UP_TYPE, mHatCoord); // 还原
                    mHatCoord = null;
                }
                sendMotionEvent(ACTION_DOWN_TYPE, direction);// 按下当前点
                mHatCoord = direction;
            } else if (mHatCoord != null) { // 之前点
                sendMotionEvent(ACTION_UP_TYPE, mHatCoord); // 还原
                mHatCoord = null;
            }

        } else if (mCurrentInputMode == GAMEPAD_MODE_NONE) {
            // forward joystick event to instance
            if (mWebSocketManager != null) {
                // generate joystick events for instance to consume
                boolean xyChanged = false;
                // Stick values are compared with the last ones sent, so a stream of unchanged
                // samples sends nothing. One message carries all four stick axes, for example
                // gamePad:MOVE_EVENT:0.5000:-0.2500:0.0000:0.0000.
                if (mLastX != x) {
                    mLastX = x;
                    xyChanged = true;
                }

                if (mLastY != y) {
                    mLastY = y;
                    xyChanged = true;
                }

                boolean zrzChanged = false;
                if (mLastZ != r2) {
                    mLastZ = r2;
                    zrzChanged = true;
                }

                if (mLastRZ != rz) {
                    mLastRZ = rz;
                    zrzChanged = true;
                }

                if (xyChanged || zrzChanged) {
                    String data = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, r2, rz);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);
                    // While a stick is off centre, downEventMap holds a message that zeroes that
                    // stick but keeps the other stick's values from that moment; clearAllKeyDown
                    // sends it on a mode change. A centred stick removes its entry.
                    if (xyChanged && x == 0 && y == 0) {
                        downEventMap.remove(GAME_PAD_EVENT_TRACKBALL);
                    } else if (xyChanged) {
                        String data2 = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0.0f, 0.0f, r2, rz);
                        downEventMap.put(GAME_PAD_EVENT_TRACKBALL, data2);
                    }

                    if (zrzChanged && r2 == 0 && rz == 0) {
                        downEventMap.remove(GAME_PAD_EVENT_TRACKBALR);
                    } else if (zrzChanged) {
                        String data2 = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0.0f, 0.0f);
                        downEventMap.put(GAME_PAD_EVENT_TRACKBALR, data2);
                    }
                }

                boolean hatChanged = false;
                if (mLastHatX != hatX) {
                    mLastHatX = hatX;
                    hatChanged = true;
                }

                if (mLastHatY != hatY) {
                    mLastHatY = hatY;
                    hatChanged = true;
                }

                // A hat change sends both hat axes, even if only one changed. The downEventMap
                // entry only marks the hat as held; clearAllKeyDown replaces it with two zero
                // messages.
                if (hatChanged) {
                    String dataX = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, dataX);


                    String dataY = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, dataY);

                    if (hatY == 0 && hatX == 0) {
                        downEventMap.remove(GAME_PAD_EVENT_ABS);
                    } else {
                        downEventMap.put(GAME_PAD_EVENT_ABS, "");
                    }
                }
            }
        }
    }

    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    private float mLastRZ = 0;
    private float mLastHatX = 0;
    private float mLastHatY = 0;

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Consumes joystick moves. Batched history samples are processed oldest first, then the
        // current values with index -1, so the last state applied is the newest. A joystick move
        // also announces the gamepad if that has not happened yet; other events go to the
        // superclass.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!gamepadEventDetected && sendMessageToInstance(GAMEPAD_CONNECTED)) {
                gamepadEventDetected = true;
            }
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; ++i) {
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * True when the right stick's mapping asks for continuous moves instead of a direct drag; only
     * setButtonMapping sets it.
     */
    private boolean mTrackBallRMove = false;    // 是否模拟移动触摸
    /**
     * Step per unit of stick value for each 80 ms step of the move thread; replaced by the right
     * stick's sp when that is non-zero.
     */
    private float moveSpeed = 0.04f;
    /**
     * Stick points copied from the current mapping by setButtonMapping; null means that stick is
     * not mapped. Default scales are written into them by processJoystickInput.
     */
    private PointCoord mTrackBallL = null;
    private PointCoord mTrackBallR = null;

    /**
     * Latch for a key that the right stick drags when no right stick point is mapped; keyCode 0
     * means free. The object itself is created once and never replaced.
     */
    private PointCoord mTrackBallRZ = new PointCoord();

    /**
     * Hat direction point currently pressed, or null when none is held.
     */
    private PointCoord mHatCoord = null;    // 十字键

    /**
     * Converts a mapping point to an FPoint and sends it; a null point gives false, which lets
     * callers skip caching when a key has no point.
     */
    private boolean sendMotionEvent(int action, PointCoord pointcoord) {
        if (pointcoord != null) {
            sendMotionEvent(action, new FPoint(pointcoord.x, pointcoord.y));
            return true;
        }
        return false;
    }

    /**
     * Worker thread that keeps a touch moving from the right stick's point while the stick is
     * held. Every 80 ms it steps the position by moveSpeed times the stick value, clamped to 0..1.
     * On reaching an edge it lifts, presses again at the start and carries on, so a held stick
     * makes repeated swipes. It shares moveSpeed, mapModeEventMap and the send path with the main
     * thread.
     */
    class TrackBallRMoveThread extends Thread {

        /**
         * Cleared by setIsSend to end the loop; it is checked once per step, so the thread may
         * finish one more step and sleep before lifting.
         */
        private boolean isSend = true;
        private float x;
        private float y;
        private float startX, startY;
        private float zSpeed;
        private float rzSpeed;

        public TrackBallRMoveThread(float startX, float startY) {
            this.startX = startX;
            this.startY = startY;
            this.x = startX;
            this.y = startY;
        }

        @Override
        public void run() {
            super.run();

            // Registers the move touch in mapModeEventMap so a mode change can lift it at the
            // right stick's point.
            mapModeEventMap.put(CACHE_EVENT_TRACKBALL_RIGHT_MOVE, "" + x + y);
            while (isSend) {

                // Example: moveSpeed 0.04 and a stick value of 0.5 advance x by 0.02 each step;
                // from 0.5 it reaches the clamp at 1 after about 25 steps, roughly two seconds at
                // 80 ms.
                x = chooseNo(x + moveSpeed * zSpeed);
                y = chooseNo(y + moveSpeed * rzSpeed);
                // Because chooseNo clamps, a position past an edge reads exactly 0 or 1, and this
                // test catches it.
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    // reached the edge: release and restart from the start point
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(x, y));
                    x = startX;
                    y = startY;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);

                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(x, y));
                    x = chooseNo(x + moveSpeed * zSpeed);
                    y = chooseNo(y + moveSpeed * rzSpeed);
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                }
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the loop ends, the touch is lifted where it last was and the held marker is
            // removed.
            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
            sendMotionEvent(ACTION_UP_TYPE, new FPoint(x, y));
            mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_RIGHT_MOVE);
        }


        private float chooseNo(float i) {
            return Math.max(Math.min(i, 1f), 0f);
        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        public void setMoveSp(float zSpeed, float rzSpeed) {
            this.zSpeed = zSpeed;
            this.rzSpeed = rzSpeed;
        }
    }

    // 设置右触点模拟移动
    private TrackBallRMoveThread moveThread;

    /**
     * Ends the move thread if one runs and marks the right stick released, so its next deflection
     * presses the point again.
     */
    private void stopTrackBallRMove() {
        if (moveThread != null) {
            sendTrackBallRMove(false, 0f, 0f);
            mAxisStatusR = 2;
        }
    }

    // 设置摇杆联动
    private void sendTrackBallRMove(boolean moving, float z, float rz) {
        // 创建右触点
        if (moving) {
            // The first moving call starts a thread at the right stick's point; later calls only
            // update its speed, which the thread uses on its next step. A stop call asks the
            // thread to end and drops it, so the next push starts a fresh thread.
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(z, rz);
                moveThread.start();
            } else
                moveThread.setMoveSp(z, rz);

        } else {
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * Sends eventType:code and, for a press, keeps the matching keyUp message in downEventMap
     * under the code as text: keyDown:38 stores keyUp:38 under 38. Any other type removes that
     * entry. Without a socket nothing is sent or recorded.
     */
    private void sendKeyboardEvent(String eventType, int keyCode) {
        if (mWebSocketManager != null) {
            String data = eventType + ":" + keyCode;
            // ex. keyDown:65
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);

            if (KEYBOARD_DOWN.equals(eventType)) {
                String cancelKeyboard = KEYBOARD_UP + ":" + keyCode;
                downEventMap.put("" + keyCode, cancelKeyboard);
            } else {
                downEventMap.remove("" + keyCode);
            }
        }
    }

    /**
     * Name-based form for keys KeyMap cannot translate: flag 1 stores the flag-0 message under the
     * key name, and any other flag removes it.
     */
    private void sendKeyboardEvent(String eventType, String eventName) {
        if (mWebSocketManager != null) {
            String data = "gamePad" + ":" + eventName + ":" + eventType;
            // ex. gamePad:BUTTON_TL:1
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);
            if (KEYBOARD_DOWN_FLAG.equals(eventType)) {
                String cancelKeyboard = "gamePad" + ":" + eventName + ":" + KEYBOARD_UP_FLAG;
                downEventMap.put(eventName, cancelKeyboard);
            } else {
                downEventMap.remove(eventName);
            }
        }
    }

    /**
     * One-shot timer for a held volume-up: on finish it switches into mouse mode, or out of it to
     * the map mode when a mapping exists and to the none mode otherwise. Ticks do nothing.
     */
    class ShowMouseTimer extends CountDownTimer {


        //参数依次为总时长,    和计时的时间间隔
        public ShowMouseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            LogUtils.e(TAG, "mRequestManager != null");
            if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
                if (mCurrentButtonMappings == null) {
                    setButtonMappingMode(GAMEPAD_MODE_NONE);
                } else {
                    setButtonMappingMode(GAMEPAD_MODE_MAP);
                }
            } else {
                setButtonMappingMode(GAMEPAD_MODE_MOUSE);
            }
        }

        //参数上面有解释    间隔时间
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    // 长按音量加键后切换输入模式
    private ShowMouseTimer timer;

    protected void startShowMouseTimer() {
        LogUtils.e(TAG, "===startTimer ====");
        // Starts a timer only when none exists; it is cleared only on volume-up release, so one
        // hold toggles the mode once however long it lasts.
        if (timer == null) {
            timer = new ShowMouseTimer(SHOW_MOUSE_TIME, SHOW_MOUSE_TIME);
            timer.start();
        }
    }

    protected void cleanShowMouseTimer() {
        // Cancelling before SHOW_MOUSE_TIME has elapsed means the mode does not switch.
        if (null != timer) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            timer.cancel();    //如果计时器不为空，则取消计时器
            timer = null;
        }
    }

    // 设置定时器，滑动屏幕，间隔发送move消息
    private FPoint dpadPoint;

    /**
     * Pending D-pad drag timer, or null; dpadPoint above is the last point it sent, read when the
     * drag is lifted or cleared.
     */
    private DpadTimer dpadtimer;

    /**
     * Drives the D-pad swipe: each tick moves the touch a further quarter of the direction point's
     * scale in the key's direction. Example: x 0.5, rx 0.2 and D-pad left make the second tick
     * send x 0.5 + 0.2 * -0.5 = 0.4. Finishing leaves the touch down until the key is released.
     */
    class DpadTimer extends CountDownTimer {
        private int tickCount = 0;
        private PointCoord coord;
        private int keycode;

        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            this.keycode = keycode;
            this.coord = coord;
        }


        @Override
        public void onFinish() {
        }

        //参数上面有解释    间隔时间
        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x + coord.rx * (tickCount * -0.25f), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x + coord.rx * (tickCount * 0.25f), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x, coord.y + coord.ry * (tickCount * -0.25f)));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x, coord.y + coord.ry * (tickCount * 0.25f)));
                    break;
            }
        }
    }

    protected void startDpadTimer(int keycode, PointCoord coord) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            // Ticks every 20 ms within 80 ms, so the swipe covers only a few quarter steps; key
            // repeats do not restart it, because onKeyDown passes only the first press.
            dpadtimer = new DpadTimer(80L, 20L, keycode, coord);
            dpadtimer.start();
        }
    }

    protected void cleanDpadTimer() {
        if (null != dpadtimer) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();    //如果计时器不为空，则取消计时器
            dpadtimer = null;
        }
    }


    /**
     * Forwards the cursor step to mMouseManager; false only when there is no manager.
     */
    public boolean setMouseMoveStep(int step) {
        if (mMouseManager == null)
            return false;
        mMouseManager.setMouseMoveStep(step);
        return true;
    }

    /**
     * Re-reads key_map_content_tv with org.json and returns one summary object per mapping,
     * holding its name and two key lists built by ButtonMappingUtil. A missing value gives null; a
     * JSON error is logged and the objects built so far are returned, which may be an empty list.
     */
    public List getButtonMappings() {
        String jsonbuttonMap = getMetaInfoByKey("key_map_content_tv");
        if (TextUtils.isEmpty(jsonbuttonMap)) {
            LogUtils.e(TAG, "getButtonMappings:mButtonMappingsList数据为空");
            return null;
        }
        List<JSONObject> data = new ArrayList<>();
        LogUtils.e(TAG, "getButtonMappings:" + jsonbuttonMap);
        try {
            JSONObject jsonBase = new JSONObject(jsonbuttonMap);
            JSONArray jsonArr = jsonBase.getJSONArray("buttonMappingsList");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject = jsonArr.getJSONObject(i);
                JSONObject buttonMapsItem = new JSONObject();
                buttonMapsItem.put("mappingName", jsonObject.getString("mappingName"));
                buttonMapsItem.put("joyKeymappingList", ButtonMappingUtil.getKeymappingList(jsonObject, 0));
                buttonMapsItem.put("dpadKeymappingList", ButtonMappingUtil.getKeymappingList(jsonObject, 1));
                data.add(buttonMapsItem);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        return data;
    }


    //--------------buttonMapping MapMode---------------------------

    // 缓存还原按下的事件
    private ConcurrentHashMap<String, String> downEventMap = new ConcurrentHashMap<>();
    /**
     * downEventMap holds release messages for the none mode, keyed by code, key name or
     * GAME_PAD_EVENT key; mapModeEventMap holds map-mode touches, keyed by point text or a
     * CACHE_EVENT key. Both are concurrent maps, and TrackBallRMoveThread writes to the second
     * one.
     */
    private ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();

    /**
     * cache key(x,y) of dpadDirection
     */
    private void cacheModeMapEvent(int status, float x, float y, PointCoord coord) {
        // Plain points are keyed by concatenating their coordinates, so x 0.25 and y 0.5 give
        // 0.250.5, and the stored release is mouse:2:0.2500,0.5000. Points passed as coord are
        // matched by identity against the direction and stick points; any other object is not
        // cached. A non-null coord needs a current mapping, since its direction point is read
        // first.
        String xy = "" + x + y;
        if (status == ACTION_DOWN_TYPE) {//down
            if (null == coord) {
                String data = String.format(Locale.US, "mouse:%d:%.4f,%.4f", ACTION_UP_TYPE, x, y);
                mapModeEventMap.put(xy, data);
            } else if (coord == mCurrentButtonMappings.buttonDirection) {
                mapModeEventMap.put(CACHE_EVENT_DPAD_DIRECTION, xy);
            } else if (coord == mTrackBallL) {
                mapModeEventMap.put(CACHE_EVENT_TRACKBALL_LEFT, xy);
            } else if (coord == mTrackBallR) {
                mapModeEventMap.put(CACHE_EVENT_TRACKBALL_RIGHT, xy);
            }
        } else if (status == ACTION_UP_TYPE) {
            if (null == coord) {
                mapModeEventMap.remove(xy);
            } else if (coord == mCurrentButtonMappings.buttonDirection) {
                mapModeEventMap.remove(CACHE_EVENT_DPAD_DIRECTION);
            } else if (coord == mTrackBallL) {
                mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_LEFT);
            } else if (coord == mTrackBallR) {
                mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_RIGHT);
            }
        }
    }

    private void clearMapModeEvent(String key) {
        // Named entries are lifted by a move and an up at their point; the D-pad entry uses
        // dpadPoint and the move-thread entry the right stick's start point. Any other key sends
        // its cached release string as is.
        if (CACHE_EVENT_DPAD_DIRECTION.equals(key)) {
            sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
            sendMotionEvent(ACTION_UP_TYPE, dpadPoint);
        } else if (CACHE_EVENT_TRACKBALL_LEFT.equals(key)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallL);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
        } else if (CACHE_EVENT_TRACKBALL_RIGHT.equals(key)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
        } else if (CACHE_EVENT_TRACKBALL_RIGHT_MOVE.equals(key)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
        } else
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(key));
    }

//--------------------------------------------------------------

    private boolean isDirectionKey(int keyCode) {
        // D-pad centre counts as a direction key along with the four arrows.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
        }
        return false;
    }

    private boolean isNumKey(int keyCode) {
        // Only the top-row digit keys count; numeric keypad codes are not included.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                return true;
        }
        return false;
    }
}
