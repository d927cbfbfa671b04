/*
 * Hosts three stacked FrameLayouts (main list, game play, big picture viewer) and switches between
 * them with showPageByType, which also records the mode in mType. onCreate sets up logging,
 * StatService and the MainActivityHelper singleton, loads MainFragment, and starts a thread that
 * writes a device info string to DataAnalyseUtils; USB broadcasts rerun that thread. Fragments
 * call back through MainActionListener to add or remove the game and picture fragments. Key
 * presses are routed by mType to the current fragment, and D-pad and gamepad keys are consumed
 * during play unless the game menu is showing. onStart and onStop send behaviour records built
 * from enterTime.
 */
package com.ralrebex.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.callback.ICloseBigPicture;
import com.ralrebex.game.fragment.BaseFragment;
import com.ralrebex.game.fragment.MainFragment;
import com.ralrebex.game.fragment.PlayGameFragment;
import com.ralrebex.game.fragment.ShowBigPictureFragment;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.GameExitReasonModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.util.DataAnalyseUtils;
import com.ralrebex.game.util.DeviceUtils;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements MainActionListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String FRAGMENT_TAG_PLAY_GAME = "PLAY_GAME";
    private static final String FRAGMENT_TAG_BIG_PICTURE = "BIG_PICTURE";
    private static final String FRAGMENT_TAG_MAIN = "MAIN";

    private static final int TYPE_MAIN = 1;
    private static final int TYPE_PLAY_GAME = 2;
    private static final int TYPE_BIG_PICTURE = 3;

    /**
     * Current page mode. It is changed only by showPageByType and read by the key handlers and by
     * dispatchKeyEvent, which flags presses made during play.
     */
    private int mType = TYPE_MAIN;

    private MainFragment mMainFragment;
    private PlayGameFragment mPlayGameFragment;
    private ShowBigPictureFragment mShowBigPictureFragment;

    private FrameLayout mMainLayout;
    private FrameLayout mPlayGameLayout;
    private FrameLayout mBigPictureLayout;

    /**
     * The MainActivityHelper singleton, fetched in onCreate and cleared in onDestroy.
     */
    private MainActivityHelper mHelper;
    /**
     * Set by each showBigPicture and told the selected index in exitShowBigPicture. It is not
     * cleared after use.
     */
    private ICloseBigPicture mICloseBigPicture;

    private long lastClickBackTime = 0;
    /**
     * Set in onStart and used in onStop to work out how long the activity stayed visible.
     */
    private long enterTime;

    /**
     * Set through setShowGameMenu and reset to false by exitGame. While it is true, directional
     * and gamepad keys during play are not consumed by this activity.
     */
    private boolean isShowingGameMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Log output follows BuildConfig.LOG_DEBUG.
        if (BuildConfig.LOG_DEBUG) {
            LogUtils.setDebug(true);
        } else {
            LogUtils.setDebug(false);
        }
        // The TV flag is set before start so that the start call already runs in TV mode.
        StatService.setForTv(this, true);
        StatService.start(this);

        getRandomString();

        mHelper = MainActivityHelper.getInstance();

        // Must run before loadPage, which passes mHelper.getOpenPage() and mHelper.getId() into
        // MainFragment.
        mHelper.getParamsAndUploadInfo(this, getIntent());
        mHelper.initHMSdk(this);

        mHelper.testNetworkSpeed(this);
        mHelper.initConfig();

        // The layouts must be looked up before loadPage, because showPageByType sets their
        // visibility and would throw on null fields.
        mMainLayout = (FrameLayout) findViewById(R.id.main_content);
        mPlayGameLayout = (FrameLayout) findViewById(R.id.main_play_game);
        mBigPictureLayout = (FrameLayout) findViewById(R.id.main_game_detail_big_picture);

        loadPage();

        // Device info is gathered on a worker thread and the result goes into the static
        // DataAnalyseUtils.deviceInformation, which onDestroy resets to "".
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataAnalyseUtils.deviceInformation = getExternalDeviceInfo();
                LogUtils.i(TAG, "oncreate deviceInformation = " + DataAnalyseUtils.deviceInformation);
            }
        }).start();

        // Covers device and accessory attach and detach plus the raw USB_STATE action. The
        // receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        registerReceiver(usbStateChangeReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 记录enterTime
        enterTime = System.currentTimeMillis();
        // Behaviour type 1 marks entry, with a duration of 0.
        NetworkImp.getInstance().collectUserBehaviour(this, 1, 0L, enterTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        long exitTime = System.currentTimeMillis();
        // Integer division gives whole seconds: 90500 ms becomes 90. The record is sent as type 2
        // with the matching enterTime.
        long duration = (exitTime - enterTime) / 1000;
        NetworkImp.getInstance().collectUserBehaviour(this, 2, duration, enterTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        try {
            // Upload failures are only logged, so onResume always finishes.
            DataAnalyseUtils.uploadKeyEvent(this);
        } catch (Exception e) {
            LogUtils.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.clear();
        try {
            // Key events are saved to file after the helper is cleared. A failure is only logged,
            // so the receiver is still unregistered.
            DataAnalyseUtils.saveKeyEvent2File(MainActivity.this);
        } catch (Exception e) {
            LogUtils.printStackTrace(TAG, e);
        }
        DataAnalyseUtils.deviceInformation = "";
        unregisterReceiver(usbStateChangeReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.i(TAG, "dispatchKeyEvent keycode = " + event.getKeyCode() + ", action = " + event.getAction());
        // Only ACTION_DOWN is recorded. The event always goes on to super either way.
        if (event.getAction() == event.ACTION_DOWN) {
            DataAnalyseUtils.collectKeyEvent(this, KeyEvent.keyCodeToString(event.getKeyCode()), event.getKeyCode(), event.getAction(), mType == TYPE_PLAY_GAME);
        }

        return super.dispatchKeyEvent(event);
    }

    private BroadcastReceiver usbStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored before any equals call.
            if (action == null) return;

            if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED) || action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED) ||
                    action.equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED) || action.equals(UsbManager.ACTION_USB_ACCESSORY_DETACHED) ||
                    action.equals("android.hardware.usb.action.USB_STATE")) {

                LogUtils.i(TAG, "action = " + action);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataAnalyseUtils.deviceInformation = getExternalDeviceInfo();
                        LogUtils.i(TAG, "deviceInformation = " + DataAnalyseUtils.deviceInformation);
                    }
                }).start();
            }
        }
    };

    /**
     * Builds "<usb|usb|bt|bt>". USB entries are joined with "|", and each Bluetooth entry gets its
     * own leading "|". USB ["a","b"] with BT ["c"] gives "<a|b|c>"; no USB with BT ["c"] gives
     * "<|c>"; both empty gives "<>". This runs on worker threads.
     */
    private String getExternalDeviceInfo() {
        List<String> infos1 = DeviceUtils.getUsbDeviceInfo(MainActivity.this);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<");

        for (int i = 0; i < infos1.size(); i++) {
            String str = infos1.get(i);
            stringBuilder.append(str);
            if (i != infos1.size()-1) {
                stringBuilder.append("|");
            }
        }

        List<String> infos = DeviceUtils.getBlueToothDeviceInfo();

        for (int j = 0; j < infos.size(); j++) {
            String str = infos.get(j);
            stringBuilder.append("|");
            stringBuilder.append(str);
        }

        stringBuilder.append(">");

        return stringBuilder.toString();
    }

    private void loadPage() {
        LogUtils.d(TAG, "loadPage");
        FragmentManager manager = getSupportFragmentManager();

        mMainFragment = MainFragment.newInstance(mHelper.getOpenPage(), mHelper.getId());
        mMainFragment.setMainActionListener(this);

        FragmentTransaction transaction = manager.beginTransaction();
        // replace uses the MAIN tag. commitAllowingStateLoss lets the commit go through even after
        // the state has been saved, instead of throwing.
        transaction.replace(R.id.main_content, mMainFragment, FRAGMENT_TAG_MAIN);
        transaction.commitAllowingStateLoss();
        showPageByType(TYPE_MAIN);
    }

    /**
     * Big picture mode leaves the main layout visible under the picture layout, while play mode
     * hides both of the others. A type not in the switch still changes mType but leaves visibility
     * as it was.
     */
    private void showPageByType(int type) {
        mType = type;

        switch (type) {
            case TYPE_MAIN:
                mMainLayout.setVisibility(View.VISIBLE);
                mBigPictureLayout.setVisibility(View.GONE);
                mPlayGameLayout.setVisibility(View.GONE);
                break;

            case TYPE_PLAY_GAME:
                mMainLayout.setVisibility(View.GONE);
                mBigPictureLayout.setVisibility(View.GONE);
                mPlayGameLayout.setVisibility(View.VISIBLE);
                break;

            case TYPE_BIG_PICTURE:
                mMainLayout.setVisibility(View.VISIBLE);
                mBigPictureLayout.setVisibility(View.VISIBLE);
                mPlayGameLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mType == TYPE_PLAY_GAME) { //处理方向键， 上下左右在MainActivity处理，防止多次处理
            if (KeyEvent.isGamepadButton(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                LogUtils.d(TAG, "consume the event");
                // Returns true (consumed) when no menu is showing. When the menu is showing it
                // returns false without calling super, leaving the key to others.
                return !isShowingGameMenu;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.i(TAG, "onKeyDown keycode = " + keyCode + ", action = " + event.getAction() + ", mType = " + mType);

        boolean result = false;

        // Play mode consumes the same keys as onKeyUp and sends the rest to mPlayGameFragment,
        // which startPlayGame sets before it switches to this mode.
        if (mType == TYPE_PLAY_GAME) {
            if (KeyEvent.isGamepadButton(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                LogUtils.d(TAG, "consume the event");
                return !isShowingGameMenu;
            }

            result = mPlayGameFragment.onKeyDown(keyCode, event);
        } else if (mType == TYPE_BIG_PICTURE) {
            result = mShowBigPictureFragment.onKeyDown(keyCode, event);
        } else {
            // In main mode, a BACK press opens the exit layout and is consumed, so it never
            // reaches MainFragment or super.
            if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                mMainFragment.showBackExitLayout();
                return true;
            }

            result = mMainFragment.onKeyDown(keyCode, event);
        }

        // The key counts as handled when either the fragment or super handled it. super is asked
        // only when the fragment returns false.
        if (!result && !super.onKeyDown(keyCode, event)) {
            return false;
        }

        return true;
    }

    @Override
    public void startPlayGame(GameDetailInfoModel.GameDetailInfoData gdd, int gameSource, String openPageName,
                              String sourceTag, Bundle bundle,
                              List<String> itemList, BaseFragment fragment) {
        // If the SDK is not ready, this shows a toast, retries the init and returns without
        // starting the game, so the caller has to ask again.
        if (!mHelper.isHMSdkInitSuccess()) {
            ToastUtils.showTopToast(this, "正在初始化游戏...");
            mHelper.initHMSdk(this);
            return;
        }


        StatService.onEvent(this, "start_game", "开始游戏", 1);
        mHelper.recordStarGame(this, gdd);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // itemList is copied (empty when the game has no guide_img). Later changes to the caller's
        // list do not reach the fragment.
        mPlayGameFragment = PlayGameFragment.newInstance(gdd.getId(), gameSource, openPageName, sourceTag,
                itemList != null ? new ArrayList<String>(itemList) : new ArrayList<String>(), bundle, DeviceUtils.getSystemBrightness(this));

        mPlayGameFragment.setMainActionListener(this);
        mPlayGameFragment.setLastPage(fragment);
        mPlayGameFragment.setShouldRequestFocus(true);
        // add rather than replace keeps MainFragment alive underneath. exitGame removes this
        // fragment later.
        transaction.add(R.id.main_play_game, mPlayGameFragment);
        transaction.commitAllowingStateLoss();
        showPageByType(TYPE_PLAY_GAME);
    }

    @Override
    public void exitGame(long playTime) {
        // Removes the game fragment if one exists, then always broadcasts "exit_game", returns to
        // main mode, clears the menu flag and records the play time, even when no fragment was
        // present.
        if (mPlayGameFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(mPlayGameFragment);
            transaction.commitAllowingStateLoss();
            mPlayGameFragment = null;
        }

        sendBroadcast(new Intent("exit_game"));
        showPageByType(TYPE_MAIN);
        isShowingGameMenu = false;

        MainActivityHelper.getInstance().recordExitGame(this, playTime);

    }

    @Override
    public void showBigPicture(List<String> itemList, int selectedItem, ICloseBigPicture iCloseBigPicture) {
        this.mICloseBigPicture = iCloseBigPicture;

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Each call adds a new fragment. hideShowBigPicture removes only the latest one it holds.
        mShowBigPictureFragment = ShowBigPictureFragment.newInstance(itemList, selectedItem);
        mShowBigPictureFragment.setMainActionListener(this);
        transaction.add(R.id.main_game_detail_big_picture, mShowBigPictureFragment);
        transaction.commitAllowingStateLoss();
        showPageByType(TYPE_BIG_PICTURE);
    }

    @Override
    public void exitShowBigPicture(int selectedItem) {
        // The viewer is closed first, then the stored callback gets the index that was selected
        // last.
        hideShowBigPicture();

        if (mICloseBigPicture != null) {
            mICloseBigPicture.onClose(selectedItem);
        }
    }

    @Override
    public void hideShowBigPicture() {
        // Does nothing when no viewer is open, so the page switches back to main only when a
        // fragment was actually removed.
        if (mShowBigPictureFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(mShowBigPictureFragment);
            transaction.commitAllowingStateLoss();
            mShowBigPictureFragment = null;
            showPageByType(TYPE_MAIN);
        }
    }

    @Override
    public String getBackExitTip() {
        return mHelper.getBackExitTip();
    }

    @Override
    public void showGameOffline(int type, long gameId, String gameName, int position) {
        // Goes straight to mMainFragment, which loadPage created in onCreate.
        mMainFragment.showGameOffline(type, gameId, gameName, position);
    }

    @Override
    public List<GameExitReasonModel.GameExitReasonItem> getGameExitReasonList() {
        return mHelper.getGameExitReasonList();
    }

    @Override
    public int getShowExitReasonTime() {
        return mHelper.getShowExitReasonTime();
    }

    @Override
    public void setShowGameMenu(boolean flag) {
        isShowingGameMenu = flag;
    }

    /**
     * Stores a random 1 or 2 under "gamepad_random_code". Math.random() is in [0, 1), so (int) (2
     * * dou) + 1 is 1 or 2. A stored 1 or 2 is kept. Any other value, including the -1 default when
     * unset, is drawn again.
     */
    private void getRandomString() {
        SharedPreferences preferences = getSharedPreferences("account", MODE_PRIVATE);
        int code = preferences.getInt("gamepad_random_code", -1);

        if (code == 1 || code == 2) {
            return;
        }

        double dou = Math.random();
        int i = (int) (2 * dou) + 1;
        // apply writes in the background, so the code does not wait on disk.
        preferences.edit().putInt("gamepad_random_code", i).apply();
    }
}
