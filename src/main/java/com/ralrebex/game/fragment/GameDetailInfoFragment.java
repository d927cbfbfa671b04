/*
 * Shows one game's detail page and plays a live preview of it in a small video frame, which a
 * click enlarges to full screen. GameDetailInfoPresenter loads the data and drives the page
 * through the view methods here; startGame then embeds a PlayGameFragment child in the video
 * frame. Clicks, focus changes and keys on the images and buttons are handled in this class. An
 * "exit_game" broadcast shrinks the player back. The page hides the parent's main page while it is
 * shown, and returnBack restores it. onActivityResult routes the key-setting, hours-VIP and
 * membership dialogs back into the presenter or to other pages.
 */
package com.ralrebex.game.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.ICloseBigPicture;
import com.ralrebex.game.callback.IGameDetailInfoView;
import com.ralrebex.game.constant.Constants;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.presenter.GameDetailInfoPresenter;
import com.ralrebex.game.presenter.GameOfflineHelper;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.util.DeviceUtils;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GameDetailInfoFragment extends BaseFragment<GameDetailInfoPresenter>
        implements IGameDetailInfoView, View.OnClickListener, View.OnFocusChangeListener,
        View.OnKeyListener, HmcpPlayerListener {

    /**
     * Log tag. It is also public, so other code can name this fragment, for example as a
     * transaction tag.
     */
    public static final String TAG = "GameDetailInfoFragment";

    /**
     * Argument keys written by newInstance and read in onActivityCreated; the two sides must use
     * the same constants.
     */
    private final static String KEY_GAME_ID = "key_game_id";
    private final static String KEY_PLAY_TYPE_ID = "play_type_id";
    /**
     * Result codes the key-setting dialog sends back through onActivityResult: go to game pad
     * setup, skip setup, or don't ask again. The last two lead to the same action there.
     */
    public static final int RESULT_CODE_GOTO_GAME_PAD_CONFIG    = 1001;
    public static final int RESULT_CODE_DO_NOT_CONFIG_GAME_PAD  = 1002;
    public static final int RESULT_CODE_DO_NOT_SHOW_GAME_PAD_CONFIG  = 1003;
    private ImageView mGameBackground;
    private ImageView mGameIcon;
    private TextView mGameName;
    private TextView mGameType;
    private TextView mPlayType;
    private TextView mTrialTime;
    private TextView mGameDesc;

    private RelativeLayout mGameImageDescLayout;
    private ImageView mGameImage1;
    private ImageView mGameImage2;
    private ImageView mGameImage3;

    private Button mStartGame;
    private Button mJumpToOtherPage;
    private Button setKeyForGame;

    private Animator mZoomInAnimator;
    private Animator mZoomOutAnimator;

    private MainJumpListener mMainJumpListener;
    /**
     * Two layouts swapped onto the video frame: the small preview box and the full screen player.
     */
    private FrameLayout.LayoutParams mSmallVideoLayoutParams;
    private FrameLayout.LayoutParams mFullVideoLayoutParams;
    /**
     * The embedded player child. It is null until startGame has run with the SDK ready, and null
     * again after returnBack removes it; onClick uses that null to ask for a start instead of
     * enlarging.
     */
    private PlayGameFragment mPlayGameFragment;
    private String mGameId;
    private GameDetailInfoModel.GameDetailInfoData mGameDetailInfoData;

    /**
     * Last view that was clicked, focused or got a key, so requestFocus can put focus back there
     * when the page is shown again.
     */
    private View mFocusView;
    private NetworkImp networkImp;
    /**
     * Play type ids from the arguments. A value of 1 in the list is what keeps the key-setting
     * button visible in onResume.
     */
    private List<Integer> mPlayTypeIds;

    private FrameLayout mGameVideoViewFrameLayout;
    private RelativeLayout mGameDetailRelativeLayout;

    public String getmGameId() {
        return mGameId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets this fragment as its view, so it is in place before onActivityCreated
        // hands it the game id.
        presenter = new GameDetailInfoPresenter(this);
        networkImp = NetworkImp.getInstance();

        mZoomInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_in);
        mZoomOutAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_out);

        // The small preview is 333 by 187 dp, with a 40 dp left and top margin inside its parent
        // frame.
        int videoWidth = (int) getResources().getDimension(R.dimen.dp_333);
        int videoHeight = (int) getResources().getDimension(R.dimen.dp_187);

        mSmallVideoLayoutParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        mSmallVideoLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dp_40);
        mSmallVideoLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp_40);

        // Full screen fills the parent with zero margins, so switching layouts just replaces one
        // params object with the other.
        mFullVideoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mFullVideoLayoutParams.leftMargin = 0;
        mFullVideoLayoutParams.topMargin = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle argumentsBundle = getArguments();
        // Both a missing bundle and a missing id throw, so the page can't run without a game id.
        // newInstance always writes the id.
        if (argumentsBundle != null && argumentsBundle.containsKey(KEY_GAME_ID)) {
            String gameId = argumentsBundle.getString(KEY_GAME_ID);
            // String concatenation turns a null id into the text "null" instead of leaving the
            // field null.
            this.mGameId = "" + gameId;
            LogUtils.d(TAG, "gameId = " + gameId);
            presenter.setGameId(gameId);
            if (argumentsBundle.containsKey(KEY_PLAY_TYPE_ID)) {
                mPlayTypeIds = argumentsBundle.getIntegerArrayList(KEY_PLAY_TYPE_ID);
            }
            LogUtils.d(TAG, "mPlayTypeIds = " + mPlayTypeIds);
        } else {
            throw new IllegalArgumentException("game id must not be empty");
        }

        // The page must sit inside a parent that implements MainJumpListener, because
        // jumpToOtherPage and onActivityResult call it without a null check. Any other parent
        // throws here.
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment instanceof MainJumpListener) {
            mMainJumpListener = (MainJumpListener) parentFragment;
        } else {
            throw new IllegalArgumentException("Parent fragment must implement MainJumpListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
        // Each start asks the presenter to load again. Coming back from the key-setting dialog can
        // therefore start the game a second time, which is why startGame removes an existing
        // player.
        presenter.start();
        IntentFilter filter = new IntentFilter("focus_start_game_button");
        filter.addAction("exit_game");
        // Registered in onStart and removed in onStop so the pair stays balanced; Android throws
        // if a receiver that is not registered is unregistered.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        StatService.onPageEnd(getContext(), GameDetailInfoFragment.class.getSimpleName());
        // Reports the seconds spent on the page with integer division. For example, 90,500 ms
        // since onResume is sent as 90.
        networkImp.collectUserBehaviour(getContext(), "1004", 3, (System.currentTimeMillis() - enterTime) / 1000L ,mGameId, "");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtils.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");

        mMainJumpListener = null;
    }

    /**
     * The long id is stored as text, and the play type list is copied into an ArrayList because a
     * Bundle only takes that type. A null list writes no key, so mPlayTypeIds stays null.
     */
    public static GameDetailInfoFragment newInstance(long gameId, List<Integer> playTypeIds) {
        GameDetailInfoFragment gameDetailInfoFragment = new GameDetailInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GAME_ID, "" + gameId);
        if (playTypeIds != null) {
            bundle.putIntegerArrayList(KEY_PLAY_TYPE_ID, new ArrayList<>(playTypeIds));
        }
        gameDetailInfoFragment.setArguments(bundle);

        return gameDetailInfoFragment;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_game_detail_info, container, false);
        mGameVideoViewFrameLayout = (FrameLayout) contentView.findViewById(R.id.game_detail_info_game_video_view);
        mGameVideoViewFrameLayout.setVisibility(View.VISIBLE);
        // The parent's main page is hidden while this page is up; returnBack shows it again. Both
        // look it up in the parent's view, so the parent view must already exist.
        View fragment_main_page = this.getParentFragment().getView().findViewById(R.id.fragment_main_page);
        fragment_main_page.setVisibility(View.INVISIBLE);

        mGameDetailRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_game_detail_info);
        mGameBackground = (ImageView) contentView.findViewById(R.id.game_detail_info_background);
        mGameIcon = (ImageView) contentView.findViewById(R.id.game_detail_info_icon);
        mGameName = (TextView) contentView.findViewById(R.id.game_detail_info_name);
        mGameType = (TextView) contentView.findViewById(R.id.game_detail_info_game_type);
        mPlayType = (TextView) contentView.findViewById(R.id.game_detail_info_play_type);
        mTrialTime = (TextView) contentView.findViewById(R.id.game_detail_info_free_trial);
        mGameDesc = (TextView) contentView.findViewById(R.id.game_detail_info_game_introduce);

        mGameImageDescLayout = (RelativeLayout) contentView.findViewById(R.id.game_detail_info_image_desc_layout);
        mGameImage1 = (ImageView) contentView.findViewById(R.id.game_detail_info_image_desc_1);
        mGameImage2 = (ImageView) contentView.findViewById(R.id.game_detail_info_image_desc_2);
        mGameImage3 = (ImageView) contentView.findViewById(R.id.game_detail_info_image_desc_3);

        mStartGame = (Button) contentView.findViewById(R.id.game_detail_info_start_game);
        mJumpToOtherPage = (Button) contentView.findViewById(R.id.game_detail_info_jump_to_other_page);
        setKeyForGame = (Button) contentView.findViewById(R.id.game_detail_info_set_game_pad_button);

        // Only the three images zoom on focus; the buttons are clicked and keyed but never
        // animated.
        mGameImage1.setOnFocusChangeListener(this);
        mGameImage2.setOnFocusChangeListener(this);
        mGameImage3.setOnFocusChangeListener(this);

        mGameVideoViewFrameLayout.setOnClickListener(this);
        mGameImage1.setOnClickListener(this);
        mGameImage2.setOnClickListener(this);
        mGameImage3.setOnClickListener(this);
        mStartGame.setOnClickListener(this);
        mJumpToOtherPage.setOnClickListener(this);
        setKeyForGame.setOnClickListener(this);

        // Every focusable control shares onKey, so Back behaves the same whichever one has focus.
        mGameImage1.setOnKeyListener(this);
        mGameImage2.setOnKeyListener(this);
        mGameImage3.setOnKeyListener(this);
        mStartGame.setOnKeyListener(this);
        mJumpToOtherPage.setOnKeyListener(this);
        setKeyForGame.setOnKeyListener(this);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The button is only ever hidden here, never shown again. Once play types lack 1, it stays
        // gone for the life of the view.
        if (mPlayTypeIds == null || !mPlayTypeIds.contains(1)) {
            setKeyForGame.setVisibility(View.GONE);
        }

        StatService.onPageStart(getContext(), GameDetailInfoFragment.class.getSimpleName());
        // Start of the stay that onPause reports; code 0 marks the page being shown.
        enterTime = System.currentTimeMillis();
        networkImp.collectUserBehaviour(getContext(), "1004", 0, 0L ,mGameId, "");
    }

    @Override
    public void retryRequest() {
        presenter.start();
    }

    @Override
    public boolean retryButtonBackKey(int action) {
        // Only ACTION_UP of back goes back. Every action of back is reported as consumed.
        if (action == KeyEvent.ACTION_UP) {
            returnBack();
        }

        return true;
    }

    @Override
    public ImageView getGameBackgroundView() {
        return mGameBackground;
    }

    @Override
    public ImageView getGameIconView() {
        return mGameIcon;
    }

    @Override
    public void showGameName(String gameName) {
        mGameName.setText(gameName);
    }

    @Override
    public void showGameType(String gameTypes) {
        mGameType.setText(gameTypes);
    }

    @Override
    public void showPlayType(String playType) {
        mPlayType.setText(playType);
    }

    /**
     * The trial label is made visible each time, because hideTrialTime leaves it INVISIBLE.
     */
    @Override
    public void showTrialTime(String playType) {
        mTrialTime.setVisibility(View.VISIBLE);
        mTrialTime.setText(playType);
    }

    @Override
    public void hideTrialTime() {
        // INVISIBLE rather than GONE keeps the label's space, so the layout around it does not
        // shift.
        mTrialTime.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setJumpPageStr(String jumpPageStr) {
        mJumpToOtherPage.setText(jumpPageStr);
    }

    @Override
    public void showGameIntroduce(String gameDesc) {
        mGameDesc.setText(gameDesc);
    }

    @Override
    public void showStartGame(boolean enable, boolean shouldFocus) {
        // A disabled start button also stops being focusable. Pointing the jump button's left
        // focus at itself keeps D-pad left from leaving it while start can't take focus.
        mStartGame.setEnabled(enable);
        if (enable) {
            mStartGame.setFocusable(true);
            mStartGame.setFocusableInTouchMode(true);
            mStartGame.setTextColor(getContext().getResources().getColor(R.color.btn_enabled_text_color));
            mJumpToOtherPage.setNextFocusLeftId(R.id.game_detail_info_start_game);
        } else {
            mStartGame.setFocusable(false);
            mStartGame.setFocusableInTouchMode(false);
            mStartGame.setTextColor(getContext().getResources().getColor(R.color.btn_disabled_text_color));
            mJumpToOtherPage.setNextFocusLeftId(R.id.game_detail_info_jump_to_other_page);
        }
        // Only the presenter decides whether to move focus. When start is disabled, focus goes to
        // the jump button instead.
        if (shouldFocus) {
            if (enable) {
                mStartGame.requestFocus();
            } else {
                mJumpToOtherPage.requestFocus();
            }
        }
    }

    @Override
    public void showIntroduceImageLayout(int imageCount) {
        // The layout is shown even with an image count of 0 or 1. Images 2 and 3 are only made
        // visible, never hidden, so with a count of 2 image 3 stays as the layout defines it.
        mGameImageDescLayout.setVisibility(View.VISIBLE);
        if (imageCount > 1) {
            mGameImage2.setVisibility(View.VISIBLE);
        }
        if (imageCount > 2) {
            mGameImage3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIntroduceImageLayout() {
        // Makes D-pad down stay on each button, so focus can't drop into the image row below.
        mStartGame.setNextFocusDownId(R.id.game_detail_info_start_game);
        mJumpToOtherPage.setNextFocusDownId(R.id.game_detail_info_jump_to_other_page);
    }

    @Override
    public ImageView getIntroduceImageView1() {
        return mGameImage1;
    }

    @Override
    public ImageView getIntroduceImageView2() {
        return mGameImage2;
    }

    @Override
    public ImageView getIntroduceImageView3() {
        return mGameImage3;
    }

    @Override
    public void returnBack() {
        LogUtils.d(TAG, "returnBack, mStopped = " + mStopped);
        // After the fragment has stopped, Back does nothing, so no transaction runs on a stopped
        // page.
        if (mStopped) {
            return;
        }
        // The player is removed first, with commitAllowingStateLoss, so leaving never fails even
        // after state is saved. Its field is cleared so it can't be enlarged later.
        if (mPlayGameFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(mPlayGameFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mPlayGameFragment = null;
        }
        // Pops the parent's back stack to leave this page, then restores the main page and gives
        // focus back to the page that opened this one. Code 5 records the exit.
        getParentFragment().getChildFragmentManager().popBackStack();

        View fragment_main_page = this.getParentFragment().getView().findViewById(R.id.fragment_main_page);
        fragment_main_page.setVisibility(View.VISIBLE);
        if (mLastPage != null) {
            mLastPage.requestFocus();
        }

        networkImp.collectUserBehaviour(getContext(), "1004", 5, 0L, mGameId, "");
    }

    @Override
    public void startGame(final GameDetailInfoModel.GameDetailInfoData gameDetailInfoData,
                          int playFourStatus, String userId, String hasAccess, Bundle hasAccessBundle, List<String> guideImgUrls) {

        LogUtils.d(TAG, "startGame, guideList = " + guideImgUrls + ", mMainActionListener=" + mMainActionListener);
        mGameDetailInfoData = gameDetailInfoData;
        // Nothing starts without an action listener; the new player needs it passed on.
        if (mMainActionListener != null) {
            networkImp.collectUserBehaviour(getContext(), "1004", 4, 0L ,mGameId, "");
            MainActivityHelper mainActivityHelper = MainActivityHelper.getInstance();
            // If the SDK isn't ready yet, a toast is shown and init is started, but no player is
            // built. The next click on start finds a null player and asks the presenter again.
            if (!mainActivityHelper.isHMSdkInitSuccess()) {
                LogUtils.i(TAG, "!mHelper.isHMSdkInitSuccess()");
                ToastUtils.showTopToast(getContext(), "请稍后，正在初始化游戏...");
                mainActivityHelper.initHMSdk(getContext());
            } else {
                StatService.onEvent(getContext(), "start_game", "开始游戏", 1);
                // 通知无论如何都不要静音
                LogUtils.i(TAG, "startPlayGame unmute");
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Sets the music stream to its current volume, using the flag that drops the
                // change sound and vibration.
                int volume = audioManager != null? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC): 0;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // A restart (key setting, onStart again) replaces the player held so far.
                if (mPlayGameFragment != null) {
                    fragmentTransaction.remove(mPlayGameFragment);
                }
                // A null guide image list is sent as an empty list, so the player never gets null.
                // The current system brightness is passed along too.
                mPlayGameFragment = PlayGameFragment.newInstance(gameDetailInfoData.getId(), playFourStatus, userId, hasAccess, guideImgUrls != null ? new ArrayList<>(guideImgUrls) : new ArrayList<String>(), hasAccessBundle,
                        DeviceUtils.getSystemBrightness(getContext()));
                // The player starts as a silent preview: its counting is held back and it does not
                // take focus. onClick turns both on when the player is enlarged.
                mPlayGameFragment.setDontStartCountTime(true);
                mPlayGameFragment.setShouldRequestFocus(false);
                mPlayGameFragment.setMainActionListener(mMainActionListener);
                mPlayGameFragment.setHmcpExtraPlayerListener(this);
                // 初始化fragment时先设置为小屏
                mGameVideoViewFrameLayout.setLayoutParams(mSmallVideoLayoutParams);
                // The video frame is shrunk before the child is added, so the first frame already
                // shows in the small box.
                fragmentTransaction.add(R.id.game_detail_info_game_video_view, mPlayGameFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void jumpToOtherPage() {
        String jumpPageId = presenter.getJumpPageId();
        LogUtils.d(TAG, "jumpToOtherPage, jumpPageId = " + jumpPageId);
        // An empty or null jump page id means no target, so nothing happens.
        if (TextUtils.isEmpty(jumpPageId)) {
            return;
        }
        mMainJumpListener.jumpTo(jumpPageId);
    }

    @Override
    public void showBigPicture(List<String> bigPictureUrls, int index, ICloseBigPicture iCloseBigPicture) {
        if (mMainActionListener != null) {
            mMainActionListener.showBigPicture(bigPictureUrls, index, iCloseBigPicture);
        }
    }

    @Override
    public void showGameOffline() {
        if (mMainActionListener != null) {
            mMainActionListener.showGameOffline(GameOfflineHelper.GAME_OFFLINE_TYPE_GAME_DETAIL_INFO, 0L, "", 0);
        }
    }

    @Override
    public void showGamePadConfig() {
        // The page opens this dialog itself (passive mode), unlike the button in onClick. Its
        // result comes back under SET_KEY_FOR_GAME_REQUEST_CODE.
        KeyForGameFragment gamePadStartSettingFragment = new KeyForGameFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_initiative_set_key_for_game", false);
        gamePadStartSettingFragment.setArguments(bundle);
        gamePadStartSettingFragment.setTargetFragment(this, Constants.SET_KEY_FOR_GAME_REQUEST_CODE);
        gamePadStartSettingFragment.show(getFragmentManager(), "GamePadStartSettingFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.SET_KEY_FOR_GAME_REQUEST_CODE) {
            // "Go to setup" switches the main page to tab "2" and broadcasts so that page opens
            // its game pad settings.
            if (resultCode == RESULT_CODE_GOTO_GAME_PAD_CONFIG) {
                mMainJumpListener.jumpTo("2");
                getContext().sendBroadcast(new Intent("goto_game_pad_setting_page"));
            }
            // CODE_DO_NOT_CONFIG_GAME_PAD 与CODE_DO_NOT_SHOW_GAME_PAD_CONFIG效果相同
            if (resultCode == RESULT_CODE_DO_NOT_CONFIG_GAME_PAD || resultCode == RESULT_CODE_DO_NOT_SHOW_GAME_PAD_CONFIG) {
                presenter.startGame(false);
            }
        }
        // A key setup the user opened from the button retries the start only when the dialog
        // returns RESULT_OK, and puts focus back on that button first.
        if (requestCode == Constants.SET_KEY_FOR_GAME_INITIATIVE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            setKeyForGame.requestFocus();
            presenter.startGame(false);
        }

        // 3002 is the code that showHoursVipOutOfTimeView gives its dialog. Any result from it
        // opens the membership page.
        if (requestCode == 3002) {
            jumpToMembershipPage();
        }
    }

    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_INVALID_INDEX;
    }

    /**
     * When this page is shown again, the trial time is refreshed as a first refresh (focus on
     * start or jump), then focus returns to the last view that had it if it can still take it.
     */
    @Override
    public void requestFocus() {
        refreshFreeTrialTime(true);
        if (mFocusView != null) {
            mFocusView.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Recorded before the switch, so even a click that does nothing is where focus returns in
        // requestFocus.
        mFocusView = v;
        switch (v.getId()) {
            // Clicking the preview or the start button makes the video full screen and hides the
            // detail layout. Without a player (SDK not ready, hours VIP out of time) the start is
            // asked again instead.
            case R.id.game_detail_info_game_video_view:   // 点击后进入全屏
            case R.id.game_detail_info_start_game:
                if (mPlayGameFragment == null) {
                    presenter.startGame(false);
                    break;
                }
                // Enlarge order: fill the screen, let the player take focus, hide the details,
                // record the start, then let the player count time.
                mGameVideoViewFrameLayout.setLayoutParams(mFullVideoLayoutParams);
                mPlayGameFragment.setShouldRequestFocus(true);
                mGameDetailRelativeLayout.setVisibility(View.INVISIBLE);
                MainActivityHelper.getInstance().recordStarGame(getContext(), mGameDetailInfoData);
                mPlayGameFragment.setDontStartCountTime(false);
                break;
            // The three images pass their index 0 to 2. The close callback hands the index back to
            // selectImageDesc, so closing the big picture puts focus back on the same image.
            case R.id.game_detail_info_image_desc_1:
                presenter.showBigPicture(0, mICloseBigPicture);
                break;
            case R.id.game_detail_info_image_desc_2:
                presenter.showBigPicture(1, mICloseBigPicture);
                break;
            case R.id.game_detail_info_image_desc_3:
                presenter.showBigPicture(2, mICloseBigPicture);
                break;
            case R.id.game_detail_info_jump_to_other_page:
                // Reports entry to the membership page with source 4 before opening it.
                MainActivityHelper.uploadEnterVipParams(getActivity(), 4);
                jumpToMembershipPage();
                break;
            case R.id.game_detail_info_set_game_pad_button:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 3);
                // Same dialog as showGamePadConfig but in initiative mode, with its own request
                // code so onActivityResult can tell the two apart.
                KeyForGameFragment settingFragment = new KeyForGameFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_initiative_set_key_for_game", true);
                settingFragment.setArguments(bundle);
                settingFragment.setTargetFragment(this, Constants.SET_KEY_FOR_GAME_INITIATIVE_REQUEST_CODE);
                settingFragment.show(getFragmentManager(), "GamePadStartSettingFragment");
                break;
            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // One animator is shared by all images. Ending a running one jumps its old target to
            // the end state before it is pointed at the new view.
            if (mZoomInAnimator.isStarted()) {
                mZoomInAnimator.end();
            }
            mZoomInAnimator.setTarget(v);
            mZoomInAnimator.start();
            mFocusView = v;
        } else {
            if (mZoomOutAnimator.isStarted()) {
                mZoomOutAnimator.end();
            }
            mZoomOutAnimator.setTarget(v);
            mZoomOutAnimator.start();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key, not just clicks, updates the remembered focus view.
        mFocusView = v;

        int action = event.getAction();
        LogUtils.d(TAG, "keyCode = " + keyCode + ", action= " + action);
        // Back runs only on ACTION_UP but is consumed on down and up alike. Any other key returns
        // false, so normal D-pad focus moves still happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_UP) {
                returnBack();
            }
            return true;
        }

        return false;
    }

    /**
     * When the key-setting button is visible it is the only item to recover. Otherwise it is the
     * start button or the jump button.
     */
    public boolean shouldRecoverItemStatus(int id) {
        if (setKeyForGame.getVisibility() == View.VISIBLE) {
            return id == R.id.game_detail_info_set_game_pad_button;
        }
        return id == R.id.game_detail_info_start_game || id == R.id.game_detail_info_jump_to_other_page;
    }

    public void refreshFreeTrialTime(boolean firstRefresh) {
        presenter.refreshFreeTrialTime(firstRefresh);
    }

    public void selectImageDesc(int position) {
        LogUtils.d(TAG, "selectImageDesc, index = " + position);
        // Indexes outside 0 to 2 are ignored; 0 falls to the default case and focuses the first
        // image.
        if (position >= 0 && position <= 2) {
            switch (position) {
                case 1:
                    mGameImage2.requestFocus();
                    break;
                case 2:
                    mGameImage3.requestFocus();
                    break;
                default:
                    mGameImage1.requestFocus();
            }
        }
    }

    /**
     * Closing the offline notice leaves the page the same way Back does, including the mStopped
     * guard.
     */
    public void hideGameOffline() {
        returnBack();
    }

    private void jumpToMembershipPage() {
        // Membership is added to the parent's full screen container on the parent's back stack.
        // returnBack pops that same stack.
        FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
        MembershipFragment membershipFragment = new MembershipFragment();
        // Membership gets this page as its last page, so it can give focus back to this fragment
        // when it closes.
        membershipFragment.setLastPage(this);
        fragmentTransaction.add(R.id.fragment_content_full_screen, membershipFragment);
        fragmentTransaction.addToBackStack("GameDetailInfoFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showHoursVipOutOfTimeView() {
        HourVipOutOfTimeFragment hourVipOutOfTimeFragment = new HourVipOutOfTimeFragment();
        // The target request code ties this dialog's result to the 3002 branch in
        // onActivityResult.
        hourVipOutOfTimeFragment.setTargetFragment(this, 3002);
        hourVipOutOfTimeFragment.show(getFragmentManager(), "HourVipOutOfTimeFragment");
    }

    private ICloseBigPicture mICloseBigPicture = new ICloseBigPicture() {
        @Override
        public void onClose(int position) {
            selectImageDesc(position);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Both actions are checked separately. "focus_start_game_button" only moves focus
                // to the start button.
                if (intent.getAction().equals("focus_start_game_button")) {
                    mStartGame.requestFocus();
                }
                if (intent.getAction().equals("exit_game")) {
                    // Leaving full screen: the details come back, the trial time refreshes as a
                    // first refresh, the player gives up focus, and the frame returns to the small
                    // layout.
                    mGameDetailRelativeLayout.setVisibility(View.VISIBLE);
                    refreshFreeTrialTime(true);
                    if (mPlayGameFragment != null) {
                        mPlayGameFragment.setShouldRequestFocus(false);
                    }
                    mGameVideoViewFrameLayout.setLayoutParams(mSmallVideoLayoutParams);
                }
            }
        }
    };

    /**
     * Of the player callbacks, only onSceneChanged does anything; the rest are empty.
     */
    @Override
    public void onSuccess() {
        // interface HmcpPlayerListener
    }

    @Override
    public void HmcpPlayerStatusCallback(String msg) {
        // interface HmcpPlayerListener
    }

    @Override
    public void onExitQueue() {
        // interface HmcpPlayerListener
    }

    @Override
    public void onSceneChanged(String msg) {
        // interface HmcpPlayerListener
        if (msg.contains("firstFrameArrival")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mGameBackground.setVisibility(View.INVISIBLE);
                    mGameVideoViewFrameLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onError(ErrorType errorType, String errorMsg) {
        // interface HmcpPlayerListener
    }

    @Override
    public void onMessage(Message message) {
        // interface HmcpPlayerListener
    }

    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        // interface HmcpPlayerListener
    }

    @Override
    public void onNetworkChanged(NetWorkState state) {
        // interface HmcpPlayerListener
    }

    @Override
    public void onPlayStatus(int p, long playTime, String cloudServerName) {
        // interface HmcpPlayerListener
    }
}
