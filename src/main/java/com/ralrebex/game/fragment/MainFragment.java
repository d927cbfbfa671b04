/*
 * Runs the main home screen: a tab strip over a view pager of tab pages, login and VIP buttons
 * with a clock at the top, full-screen pages opened over the tabs, and a top banner area shared by
 * a back-exit tip and a game-offline notice. MainPresenter is created in onCreate and started in
 * onStart and on retry, and it hands back the tab strip through addTabLayout and the pages through
 * addFragmentList. Tab focus moves the pager, and a pager change moves tab focus and sends an
 * analytics label. A receiver registered in onStart and unregistered in onStop lets other
 * components open the questionnaire or payment dialog, jump to the hot tab or refresh the member
 * buttons. The dialogs report back through onActivityResult, keyed by the request codes declared
 * below.
 */
package com.ralrebex.game.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.MainpageViewPagerAdapter;
import com.ralrebex.game.callback.IMainView;
import com.ralrebex.game.callback.ITopPageSelectListener;
import com.ralrebex.game.constant.Constants;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.model.QuestionnaireModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.presenter.BackExitHelper;
import com.ralrebex.game.presenter.GameOfflineHelper;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.presenter.MainPresenter;
import com.ralrebex.game.presenter.TopViewBaseHelper;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.CustomDigitalClock;
import com.ralrebex.game.view.CustomedTabLayout;
import com.ralrebex.game.view.TabItem;
import com.ralrebex.info.InfoApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment about main page
 *
 */
public class MainFragment extends BaseFragment<MainPresenter> implements CustomedTabLayout.OnItemStatusChangeListener,
        MainJumpListener, IMainView {
    private static final String TAG = "MainFragment";

    /**
     * Argument keys written by newInstance and read in onCreate to choose a page to open over the
     * tabs.
     */
    public static final String KEY_PAGE = "key_page";
    public static final String KEY_ID = "key_id";
    /**
     * Tab that last gained focus, set only in onItemStatusChanged; onKeyDown uses it to decide
     * whether DPAD_DOWN may leave the tab strip.
     */
    private int focusedPosition;
    /**
     * Request codes given to dialogs through setTargetFragment so that onActivityResult can tell
     * their results apart.
     */
    public static final int PAYMENT_REQUEST_CODE = 2001;
    public static final int QUESTIONNAIRE_REQUEST_CODE = 1988;
    public static final int GAMEPAD_TUTORIAL_CODE = 2002;
    public static final int GAMEPAD_START_SETTING_CODE = 2003;
    public static final String FLAVOR_TYPE_CARD = "card";
    /**
     * Values for KEY_PAGE: the game hall is the default and opens nothing over the tabs, while
     * category and detail open an overlay page in onCreate.
     */
    public static final int PAGE_GAME_HALL = 1000;
    public static final int PAGE_GAME_CATEGORY = 1001;
    public static final int PAGE_GAME_DETAIL = 1002;
    private TextView mBackExitTipOpenGame;
    private Button loginButton;
    private Button beVipButton;
    private Button mPlayMore;
    private Button mHappyExit;
    private View mFocusView;
    /**
     * Page index from the last onPageSelected, or TAB_HOT_INDEX after addFragmentList; DPAD_DOWN
     * from the top buttons sends focus back to this tab.
     */
    private int mSelectedPage;
    private NewRecommendFragment newRecommendFragment;
    /**
     * Instance returned by getMembershipFragment and checked by onKeyDown for the everyone tab;
     * gotoMembership builds its own instance instead of this one.
     */
    private MembershipFragment mMembershipFragment = new MembershipFragment();
    private HorizontalScrollView tabScrollView;
    /**
     * Stays null until launchTipListener succeeds, and while null showQuestionnaireFragment does
     * nothing.
     */
    private QuestionnaireModel.Questionnaire mQuestionnaire;
    private BackExitHelper mBackExitHelper;
    private GameOfflineHelper mGameOfflineHelper;
    private FrameLayout mTopViewLayout;
    private RelativeLayout mBackExitLayout;
    private ViewPager viewPager;
    // 标签页索引
    public static int TAB_COUNT = 4;
    /**
     * Tab positions follow the page order in the view pager, with the hot tab selected first by
     * addFragmentList.
     */
    public static int TAB_MINE_INDEX = 0;
    public static int TAB_INVALID_INDEX = -1;
    public static int TAB_HOT_INDEX = 1;
    public static int TAB_REMOTE_INDEX = 2;
    public static int TAB_EVERYONE_INDEX = 3;
    // top view type
    public static final int TOP_VIEW_TYPE_BACK_EXIT = 100;
    public static final int TOP_VIEW_TYPE_GAME_OFFLINE = 101;
    /**
     * Type of the helper whose root view is in mTopViewLayout, or 0 when none has been added to
     * the current view.
     */
    private int mTopViewType = 0;
    private CustomDigitalClock digitalClock;

    /**
     * Set again by getSubContentView so that each new view gets title focus once, in its first
     * onResume.
     */
    private boolean isFirstShow = true;

    /**
     * Handles the four actions registered in onStart; intents without an action are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equals("show_questionnaire_action")) {
                    showQuestionnaireFragment();
                } else if (action.equals("show_payment_action")) {
                    // The payment dialog receives the purchase QR code data from the
                    // "payment_info" serializable extra unchanged.
                    MembershipModel.PurchaseQrCodeData.PurchaseQrCode purchaseQrCode =
                            (MembershipModel.PurchaseQrCodeData.PurchaseQrCode) intent.getSerializableExtra(
                                    "payment_info");
                    showPayFragment(purchaseQrCode);
                } else if (action.equals("goto_main_page")) {
                    // Moving tab focus to the hot tab also switches the pager to it through
                    // onItemStatusChanged.
                    customedTabLayout.setFocusPosition(TAB_HOT_INDEX);
                } else if (action.equals("refresh_member_state")) {
                    setLoginAndVipState();
                }
            }
        }
    };

    /**
     * A failed fetch only logs, so any questionnaire kept from an earlier successful start stays
     * in use.
     */
    private NetworkListener<QuestionnaireModel> launchTipListener =
            new NetworkListener<QuestionnaireModel>() {
                @Override
                public void onSuccess(QuestionnaireModel questionnaireModel) {
                    LogUtils.e(TAG, "get questionnaire success");
                    LogUtils.i(TAG, "questionnaireModel = " + questionnaireModel.toString());
                    mQuestionnaire = questionnaireModel.questionnaire;
                }

                @Override
                public void onFail(String reason) {
                    LogUtils.e(TAG, "get questionnaire fail, reason is = " + reason);
                }
            };
    /**
     * Keeps the tab strip in step with swipes or programmatic page changes and reports which tab
     * is shown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    LogUtils.d(TAG, "onPageSelected" + position);
                    mSelectedPage = position;
                    // Sets tab focus from the pager side, so the pager is not moved a second time.
                    customedTabLayout.setFocusPositionWithViewPager(position);
                    Fragment fragment = mFragmentList.get(position);
                    // Pages that implement ITopPageSelectListener are told when they become the
                    // selected page.
                    if (fragment instanceof ITopPageSelectListener) {
                        ((ITopPageSelectListener) fragment).onPageSelected();
                    }
                    // Each tab sends its own label code: mine 2, hot 1, remote 3, everyone 4;
                    // other positions send nothing.
                    if (position == TAB_MINE_INDEX) {
                        MainActivityHelper.uploadHomeLabelParams(getActivity(), 2);
                    } else if (position == TAB_HOT_INDEX) {
                        MainActivityHelper.uploadHomeLabelParams(getActivity(), 1);
                    } else if (position == TAB_REMOTE_INDEX) {
                        MainActivityHelper.uploadHomeLabelParams(getActivity(), 3);
                    } else if (position == TAB_EVERYONE_INDEX) {
                        MainActivityHelper.uploadHomeLabelParams(getActivity(), 4);
                    }
                }

                @Override
                public void onPageScrolled(int positionOffset, float positionOffsetPixels,
                        int positionOffsetPixels2) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
    /**
     * Empty until addFragmentList replaces it, so the index lookups in onKeyDown, hideTutorial and
     * getCurrentTabFragment assume the presenter has already delivered the pages.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private CustomedTabLayout customedTabLayout;

    /**
     * The helpers are built in the constructor so that they exist before any view; their views are
     * built later, on first use in showTopView.
     */
    public MainFragment() {
        initHelper();
    }

    /**
     * 初始化各种帮助类，如返回退出帮助类等
     */
    private void initHelper() {
        mBackExitHelper = new BackExitHelper(this, this);
        mGameOfflineHelper = new GameOfflineHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before onStart calls presenter.start().
        presenter = new MainPresenter(this);
        // Expects arguments set by newInstance.
        Bundle bundle = getArguments();
        int pageIndex = bundle.getInt(KEY_PAGE, PAGE_GAME_HALL);
        long gameId = bundle.getLong(KEY_ID, 0);
        LogUtils.d(TAG, "page =" + pageIndex + ", id = " + gameId);
        // The recommend page gets the shared action listener; onKeyDown and getRecommendFragment
        // use this same instance.
        newRecommendFragment = new NewRecommendFragment();
        newRecommendFragment.setMainActionListener(mMainActionListener);
        // A deep link opens its page over the tabs, as the old GameFragment did; back returns here.
        if (savedInstanceState == null && pageIndex == PAGE_GAME_DETAIL) {
            // Checking savedInstanceState keeps a restored fragment from adding a second overlay,
            // because the child fragment manager restores the one added on first creation.
            jumpToGameDetail(gameId, null, getChildFragmentManager(), this);
        } else if (savedInstanceState == null && pageIndex == PAGE_GAME_CATEGORY) {
            // For the category page, the id from KEY_ID is passed to
            // CategoryDetailFragment.newInstance.
            CategoryDetailFragment categoryFragment = CategoryDetailFragment.newInstance(false, gameId);
            categoryFragment.setLastPage(this);
            categoryFragment.setMainActionListener(mMainActionListener);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_content_full_screen, categoryFragment);
            // Adding to the back stack lets back remove the category page and show the tabs again.
            transaction.addToBackStack(CategoryDetailFragment.TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Packs the page and id as arguments; for example newInstance(PAGE_GAME_DETAIL, 42) makes
     * onCreate open the detail page for id 42 over the tabs.
     */
    public static MainFragment newInstance(int page, long id) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, page);
        args.putLong(KEY_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // A new view must select its title again, so the first-show flag is reset with each
        // inflation.
        isFirstShow = true;
        mTopViewLayout = view.findViewById(R.id.main_top_view);
        loginButton = view.findViewById(R.id.main_fragment_login_and_user_info_button);
        beVipButton = view.findViewById(R.id.main_fragment_purchase_button);
        // When the view is inflated again, the old clock's content observer is released before a
        // new clock replaces it.
        if (digitalClock != null) {
            digitalClock.unregisterContentObserver();
        }
        digitalClock = new CustomDigitalClock(getContext());
        digitalClock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.sp_9));
        // ARGB colour: semi-transparent white.
        digitalClock.setTextColor(Color.parseColor("#59ffffff"));
        RelativeLayout layout = view.findViewById(R.id.main_fragment_digital_clock);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(digitalClock, params);
        tabScrollView = view.findViewById(R.id.main_fragment_tab_scroll_view);
        viewPager = view.findViewById(R.id.main_fragment_view_pager);
        // These calls need the buttons and the pager found above, and the retry button and loading
        // indicator from the base view.
        initUserInfoArea();
        initRetryButton();
        initLoadingPosition();
        return view;
    }

    /**
     * Wires the login and VIP buttons: both open the membership page, and the key listener keeps
     * D-pad focus within the top row.
     */
    private void initUserInfoArea() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "top button clicked");
                // Remembered so that requestFocus can return focus to this button once the
                // membership page closes.
                mFocusView = v;
                if (v.getId() == R.id.main_fragment_login_and_user_info_button) {
                    // The login button sends enter-VIP code 2 and the purchase button code 3; both
                    // then open the membership page.
                    MainActivityHelper.uploadEnterVipParams(getActivity(), 2);
                } else if (v.getId() == R.id.main_fragment_purchase_button) {
                    MainActivityHelper.uploadEnterVipParams(getActivity(), 3);
                }
                gotoMembership();
            }
        };

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LogUtils.d(TAG, "top button focus = " + hasFocus);
            }
        };

        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "top button onKey " + keyCode + "," + event.getAction());
                // Keys are consumed only on ACTION_DOWN. DOWN moves focus to the selected tab.
                // LEFT is blocked on the login button, and on the purchase button while the login
                // button is not focusable. RIGHT is blocked on the purchase button.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            customedTabLayout.setFocusPosition(mSelectedPage);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (v.getId() == R.id.main_fragment_login_and_user_info_button) {
                                return true;
                            } else if (v.getId() == R.id.main_fragment_purchase_button) {
                                if (!loginButton.hasFocusable()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (v.getId() == R.id.main_fragment_purchase_button) {
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        setLoginAndVipState();

        loginButton.setOnClickListener(onClickListener);
        beVipButton.setOnClickListener(onClickListener);
        loginButton.setOnKeyListener(onKeyListener);
        beVipButton.setOnKeyListener(onKeyListener);
        loginButton.setOnFocusChangeListener(onFocusChangeListener);
        beVipButton.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Called at setup, from requestFocus and on the refresh broadcast, so the texts follow the
     * current login and VIP state.
     */
    private void setLoginAndVipState() {
        if (UserApi.isLogin(getContext())) {
            String loginInfo = "账号：" + UserApi.getEncryptPhoneNumber(getContext());
            loginButton.setText(loginInfo);
            // When logged in, the account button is display-only and D-pad navigation skips it,
            // which the LEFT rule in the key listener depends on.
            loginButton.setFocusable(false);
        } else {
            loginButton.setText(R.string.login);
            loginButton.setFocusable(true);
        }
        // The extend-VIP text needs both a login and a past VIP record; otherwise the become-VIP
        // text is shown.
        if (UserApi.isLogin(getContext()) && UserApi.hasBeenAVIP(getContext())) {
            beVipButton.setText(R.string.prolong_vip_time);
        } else {
            beVipButton.setText(R.string.be_a_vip);
        }
    }

    /**
     * Each call adds a new MembershipFragment over the tabs in the full-screen container and puts
     * it on the back stack under TAG, so back returns to the tabs.
     */
    private void gotoMembership() {
        LogUtils.d(TAG, "gotoMembership");
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        MembershipFragment fragmentMembership = new MembershipFragment();
        fragmentMembership.setLastPage(this);
        fragmentTransaction.add(R.id.fragment_content_full_screen, fragmentMembership);
        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Casts the loading indicator's params to FrameLayout.LayoutParams and sets its top margin to
     * dp_30 in pixels, truncated from the float that getDimension returns.
     */
    private void initLoadingPosition() {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mAvLoadingIndicatorView.getLayoutParams();
        float topMargin = getResources().getDimension(R.dimen.dp_30);
        LogUtils.d(TAG, "initLoadingPosition, topMargin= " + topMargin);
        params.topMargin = (int) topMargin;
        mAvLoadingIndicatorView.setLayoutParams(params);
    }

    /**
     * The retry button acts through its key listener, which returns true for every key and action,
     * so no key leaves the button while it has focus.
     */
    private void initRetryButton() {
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mRetryButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                LogUtils.d(TAG, "action = " + action + ", keyCode = " + keyCode);
                // Only key-up acts: BACK finishes the activity, and ENTER or DPAD_CENTER restarts
                // the presenter when a network is connected, otherwise shows a toast.
                if (action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().finish();
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (InfoApi.isNetworkConnect(getContext())) {
                            presenter.start();
                        } else {
                            Toast.makeText(getContext(), R.string.network_is_not_connected,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getTitlePosition() {
        // The hot tab is the title position reported to callers of getTitlePosition.
        return TAB_HOT_INDEX;
    }

    @Override
    public void retryRequest() {

    }

    /**
     * Restores focus after an overlay closes: a clicked top button gets it back at once, otherwise
     * the title is focused after 100 ms on the tab scroll view's queue.
     */
    @Override
    public void requestFocus() {
        LogUtils.d(TAG, "requestFocus mFocusView = " + mFocusView);
        if (mFocusView != null) {
            mFocusView.requestFocus();
        } else {
            tabScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "requestFocus focusTitle = " + getTitlePosition());
                    focusTitle();
                }
            }, 100);
        }
        // Refreshes the button texts each time focus comes back.
        setLoginAndVipState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
        // Order: restore the top banner, register the receiver paired with onStop, start the
        // presenter, then fetch the questionnaire again on every start.
        initTopView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("show_questionnaire_action");
        filter.addAction("show_payment_action");
        filter.addAction("goto_main_page");
        filter.addAction("refresh_member_state");
        getContext().registerReceiver(receiver, filter);
        presenter.start();
        QuestionnaireModel questionnaireModel = new QuestionnaireModel();
        questionnaireModel.getQuestionnaire(launchTipListener);
    }

    /**
     * A back-exit tip is hidden on return, while a game-offline notice that is still shown gets
     * focus again.
     */
    private void initTopView() {
        if (mTopViewType == TOP_VIEW_TYPE_BACK_EXIT) {
            mTopViewLayout.setVisibility(View.GONE);
        } else if (mTopViewType == TOP_VIEW_TYPE_GAME_OFFLINE && mTopViewLayout.getVisibility() == View.VISIBLE) {
            mGameOfflineHelper.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        // Only the first resume of a view moves focus to the current title; later resumes keep the
        // focus they have.
        if (isFirstShow) {
            isFirstShow = false;
            selectTitle();
        }
        // Page statistics start here and end in onPause.
        StatService.onPageStart(getContext(), MainFragment.class.getSimpleName());
        changeVipType();
    }

    /**
     * Treats the expiration day as valid up to 23:59:59, so a day D expires only once D 23:59:59
     * is no longer after now; then a stored VIP type of 3 is saved as 1.
     */
    private void changeVipType() {
        if (UserApi.isVIP(getContext())) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String vipDate = UserApi.expirationDate(getContext()) + " 23:59:59";
            Date date = null;
            try {
                date = formatter.parse(vipDate);
            } catch (ParseException e) {
                // When parsing fails the date stays null and the VIP type is left unchanged.
                e.printStackTrace();
            }
            if ((date != null) && !date.after(new Date())) {
                if (UserApi.getVipType(getContext()) == 3) {
                    UserApi.saveVipType(getContext(), 1);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        StatService.onPageEnd(getContext(), MainFragment.class.getSimpleName());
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
        // The new view will have an empty top layout, so clearing the type makes showTopView add
        // the helper's root view again.
        mTopViewType = 0;
        LogUtils.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        // Releases the clock created in getSubContentView.
        digitalClock.unregisterContentObserver();
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Returns true to consume the key. Each tab has its own focusable flag: hot uses
     * newRecommendFragment, everyone uses mMembershipFragment, and mine and remote use their list
     * pages. Example: focusedPosition 2 with that page not focusable consumes DPAD_DOWN.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume DPAD_DOWN while the page under the focused tab cannot take focus
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if ((focusedPosition == TAB_HOT_INDEX && !newRecommendFragment.focusable)
                    || (focusedPosition == TAB_MINE_INDEX
                    && !((BaseFragment) mFragmentList.get(TAB_MINE_INDEX)).focusable)
                    || (focusedPosition == TAB_REMOTE_INDEX
                    && !((BaseFragment) mFragmentList.get(TAB_REMOTE_INDEX)).focusable)
                    || (focusedPosition == TAB_EVERYONE_INDEX
                    && !mMembershipFragment.focusable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Focus on a tab moves the pager there; the resulting onPageSelected then sets tab focus
     * through setFocusPositionWithViewPager.
     */
    @Override
    public void onItemStatusChanged(TabItem item, int position, TabItem.STATUS status) {
        if (status == TabItem.STATUS.FOCUS_TRUE) {
            LogUtils.i(TAG, "position " + position + " FOCUS_TRUE");
            viewPager.setCurrentItem(position);
            focusedPosition = position;
        } else if (status == TabItem.STATUS.FOCUS_FALSE_HIGHLIGHT) {
            LogUtils.i(TAG, "position " + position + " FOCUS_FALSE_HIGHLIGHT");
        } else {
            LogUtils.i(TAG, "position " + position + " FOCUS_FALSE");
        }
    }

    @Override
    public void jumpTo(String pageId) {
        LogUtils.d(TAG, "pageId = " + pageId);
        // The presenter maps the page id to a tab index, and focusing that tab switches the pager.
        int pagePosition = presenter.getPageIndex(pageId);
        LogUtils.d(TAG, "pageIndex = " + pagePosition);
        customedTabLayout.setFocusPosition(pagePosition);
    }

    @Override
    public void hideTopView() {
        mTopViewLayout.setVisibility(View.GONE);
    }

    @Override
    public String getBackExitTip() {
        // Null when no main action listener is set.
        String tip = null;
        if (mMainActionListener != null) {
            tip = mMainActionListener.getBackExitTip();
        }
        LogUtils.d(TAG, "backExitTip = " + tip);
        return tip;
    }

    @Override
    public void selectTitle() {
        // 获取当前选中的title,将title的焦点放到当前页面
        int currentItem = viewPager.getCurrentItem();
        // Puts focus back on the tab of the page that is shown; nothing happens before
        // addTabLayout has set the tab strip.
        LogUtils.d(TAG, "selectTitle, currentItem = " + currentItem
                + ", customedTabLayout = " + customedTabLayout);
        if (customedTabLayout != null) {
            customedTabLayout.setFocusPosition(currentItem);
        }
    }

    @Override
    public void closeCard() {
        // Closing finishes the whole activity.
        getActivity().finish();
    }

    @Override
    public void hideGameOffline(int type, long gameId, int position) {
        mTopViewLayout.setVisibility(View.GONE);
        // The page that showed the notice is the last one added over the tabs: the category page
        // removes the game, the game detail page is left.
        Fragment page = getChildFragmentManager().findFragmentById(R.id.fragment_content_full_screen);
        // Only a matching type and page class is told to drop the game; any other pair just hides
        // the banner.
        if (type == GameOfflineHelper.GAME_OFFLINE_TYPE_CATEGORY_DETAIL && page instanceof CategoryDetailFragment) {
            ((CategoryDetailFragment) page).hideGameOffline(gameId, position);
        } else if (type == GameOfflineHelper.GAME_OFFLINE_TYPE_GAME_DETAIL_INFO && page instanceof GameDetailInfoFragment) {
            ((GameDetailInfoFragment) page).hideGameOffline();
        }
    }

    @Override
    public void hideTutorial() {
        // The page at list index 2, the remote tab's position, must be a
        // GamePadSettingContentFragment for this cast to hold.
        mTopViewLayout.setVisibility(View.GONE);
        GamePadSettingContentFragment tutorialFragment
                = (GamePadSettingContentFragment) mFragmentList.get(2);
        tutorialFragment.hideTutorial();
    }

    /**
     * Shows the fetched questionnaire as a dialog in the parent fragment manager, with this
     * fragment as target so its result reaches onActivityResult.
     */
    private void showQuestionnaireFragment() {
        LogUtils.i(TAG, "showQuestionnaireFragment mQuestionnaire: " + mQuestionnaire);
        if (mQuestionnaire != null) {
            LogUtils.i(TAG, "mQuestionnaire = " + mQuestionnaire.toString());
            LogUtils.i(TAG, "should show QuestionnaireFragment");
            QuestionnaireFragment questionnaireFragment = new QuestionnaireFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("questionnaire", mQuestionnaire);
            questionnaireFragment.setArguments(bundle);
            questionnaireFragment.setTargetFragment(this, QUESTIONNAIRE_REQUEST_CODE);
            questionnaireFragment.show(getFragmentManager(), "questionnaire");
        }
    }

    /**
     * Shows the payment dialog with the QR code data, with the result routed to onActivityResult
     * under PAYMENT_REQUEST_CODE.
     */
    private void showPayFragment(MembershipModel.PurchaseQrCodeData.PurchaseQrCode purchaseQrCode) {
        PayFragment mPayFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment_info", purchaseQrCode);
        mPayFragment.setArguments(bundle);
        mPayFragment.setTargetFragment(this, PAYMENT_REQUEST_CODE);
        mPayFragment.show(getFragmentManager(), "payment");
    }

    @Override
    public NewRecommendFragment getRecommendFragment() {
        return newRecommendFragment;
    }

    /**
     * The tab page the view pager shows now.
     */
    public Fragment getCurrentTabFragment() {
        // Throws if called before addFragmentList has filled the list.
        return mFragmentList.get(viewPager.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(TAG, "onActivityResult");
        // Only RESULT_OK results are handled; any other result changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == QUESTIONNAIRE_REQUEST_CODE && mQuestionnaire != null) {
                // Left-button data is the starting choice; the extra defaults to 1, so a missing
                // extra picks the right button, and values other than 0 or 1 keep the left data.
                String pageId = mQuestionnaire.leftButtonData.page;
                String specialPage = mQuestionnaire.leftButtonData.specialPage;
                // 0: left button, 1: right button
                int flag_to_jump = data.getIntExtra("button_be_clicked", 1);
                if (flag_to_jump != 0) {
                    if (flag_to_jump == 1) {
                        pageId = mQuestionnaire.rightButtonData.page;
                        specialPage = mQuestionnaire.rightButtonData.specialPage;
                    }
                }
                // An empty page id stops here, so specialPage is not applied either.
                if (TextUtils.isEmpty(pageId)) {
                    return;
                }
                // Page id "4" opens the membership page; any other id goes to jumpTo. For example,
                // a right-button page of "4" sends enter-VIP code 1 and opens membership.
                if ("4".equals(pageId)) {
                    MainActivityHelper.uploadEnterVipParams(getActivity(), 1);
                    gotoMembership();
                } else {
                    jumpTo(pageId);
                }
                if (!TextUtils.isEmpty(specialPage)) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric special page.
                    // The value is kept in Constants, and only the game pad setting value also
                    // sends a broadcast.
                    Constants.questionnaireSpecialPage = Integer.parseInt(specialPage);
                    if (Constants.questionnaireSpecialPage == Constants.KEY_GOTO_GAME_PAD_SETTING_PAGE) {
                        Intent intent = new Intent("goto_game_pad_setting_page");
                        getContext().sendBroadcast(intent);
                    }
                }
            } else if (requestCode == PAYMENT_REQUEST_CODE) {
                // 支付
                LogUtils.i(TAG, "PAYMENT_REQUEST_CODE");
                // Only a true pay_status sends the pay-success broadcast; a missing extra counts
                // as false.
                boolean tag = data.getBooleanExtra("pay_status", false);
                if (tag) {
                    // 发送支付成功广播
                    LogUtils.i(TAG, "PAY SUCCESS");
                    Intent intent = new Intent("pay_success_action");
                    getContext().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * The subclass field and the base class field are both set, so code on either side sees the
     * same tab strip.
     */
    @Override
    public void addTabLayout(CustomedTabLayout customedTabLayout,
            List<TabItem.OnSomeKeyListener> listenerList) {
        this.customedTabLayout = customedTabLayout;
        super.customedTabLayout = customedTabLayout;

        // Key listeners must be set before create(); the scroll view is emptied first so that a
        // repeated call replaces the old strip.
        super.customedTabLayout.setOnSomeKeyListenerListeners(listenerList);
        super.customedTabLayout.create();
        super.customedTabLayout.setOnItemStatusChangeListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        tabScrollView.removeAllViews();
        tabScrollView.addView(this.customedTabLayout, params); // add custom tab_layout
    }

    /**
     * Every fragment in the list must be a BaseFragment for the cast below to hold; each gets the
     * shared action listener.
     */
    @Override
    public void addFragmentList(List<Fragment> fragmentList, List<String> titleList) {
        Log.d(TAG, "addFragmentList list size:" + fragmentList.size()
                + ", mMainActionListener=" + mMainActionListener);
        mFragmentList = fragmentList;

        for (Fragment fragment : fragmentList) {
            ((BaseFragment) fragment).setMainActionListener(mMainActionListener);
        }

        viewPager.setAdapter(new MainpageViewPagerAdapter(getChildFragmentManager(),
                fragmentList, titleList));
        // A limit of 3 keeps all four pages alive: the hot page plus three on either side covers
        // every tab.
        viewPager.setOffscreenPageLimit(3);
        // The hot tab is set before the change listener is attached, so this first selection sends
        // no analytics, and mSelectedPage is set by hand to match.
        viewPager.setCurrentItem(TAB_HOT_INDEX);
        mSelectedPage = TAB_HOT_INDEX;
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public MembershipFragment getMembershipFragment() {
        return mMembershipFragment;
    }

    @Override
    public CustomedTabLayout getCustomedTabLayout() {
        return customedTabLayout;
    }

    @Override
    public boolean useSelfView() {
        // Returning false keeps the base class's shared loading and retry views, which
        // initRetryButton and initLoadingPosition use.
        return false; // 默认初始化公共提示ui
    }

    public void showBackExitLayout() {
        // The banner layout is shown first, then the helper fills in the tip.
        showTopView(TOP_VIEW_TYPE_BACK_EXIT);
        mBackExitHelper.showBackExitLayout();
    }

    public void showGameOffline(int type, long gameId, String gameName, int position) {
        showTopView(TOP_VIEW_TYPE_GAME_OFFLINE);
        mGameOfflineHelper.showGameOffline(type, gameId, gameName, position);
    }

    /**
     * 显示某个顶部布局，如“游戏停运”
     *
     * @param topViewType 顶部布局的类型
     */
    private void showTopView(int topViewType) {
        // Swaps the banner content only when the type changes and builds each helper's view once.
        // For example, back-exit then game-offline swaps once, and a second game-offline call only
        // sets the layout visible. An unknown type does nothing.
        TopViewBaseHelper topViewHelper = getTopViewHelperByType(topViewType);
        if (topViewHelper == null) {
            return;
        }
        if (mTopViewType != topViewType) {
            if (!topViewHelper.isInited()) {
                topViewHelper.initView(mTopViewLayout);
            }
            mTopViewLayout.removeAllViews();
            mTopViewLayout.addView(topViewHelper.getRootView());
            mTopViewType = topViewType;
        }
        mTopViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 根据topViewType获取到对应的类
     *
     * @param topViewType 顶部布局的类型
     * @return 对应的帮助类，类型未知时为null
     */
    private TopViewBaseHelper getTopViewHelperByType(int topViewType) {
        // Maps a top view type to its helper: TOP_VIEW_TYPE_BACK_EXIT to the back-exit helper and
        // TOP_VIEW_TYPE_GAME_OFFLINE to the game-offline helper; any other value gives null.
        switch (topViewType) {
            case TOP_VIEW_TYPE_BACK_EXIT:
                return mBackExitHelper;
            case TOP_VIEW_TYPE_GAME_OFFLINE:
                return mGameOfflineHelper;
            default:
                break;
        }
        return null;
    }

}
