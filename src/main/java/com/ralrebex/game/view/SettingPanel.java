/*
 * Builds and drives an in-game settings overlay with a main menu and three sub-panels for
 * sensitivity, resolution and instruction images, all inflated once into a single root view
 * returned by getView. Button, seek bar, grid and pager events are turned into calls on the host's
 * Callback; the host supplies the resolution choices on each show call, while the image URLs and
 * the starting sensitivity are fixed when the panel is built. A back-key release in a sub-panel
 * hides it and returns focus to the menu button that opened it. In the menu itself, back resumes
 * the game. Choosing a resolution, resuming or exiting hides the whole overlay before the matching
 * callback fires.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.OpViewPagerAdapter;
import com.ralrebex.game.adapter.ResolGridAdapter;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SettingPanel {
    private static final String TAG = "SettingPanel";

    /**
     * Events reported to the host; the panel does nothing when no callback is set, so every
     * callback call is null-guarded.
     */
    public interface Callback {
        public void onHide();
        public void onShow();
        public void onGameResume();
        public void onGameExit();
        public void onSensitivityChange(int sensity);
        /**
         * Receives the entry from the current show list at the grid position the user clicked.
         */
        public void onResolutionChange(ResolutionInfo info);
    }

    private RelativeLayout mRootLayout;
    private View mCatalogueLayout; // 目录
    private Button mSensitivityButton; // 灵敏度（调节）
    private View mSensitivityLayout; // 灵敏度调节
    private Button mResolutionButton; // 分辨率调节
    private GridView mResolGridView; //分辨率调节(grid布局)
    private Button mOperationDescButton; // 操作说明
    private View mOpDescLayout; // 操作说明布局
    private LinearLayout mOpDescIndexLayout; // 操作说明图片索引
    private Button mResumeGameButton; // 继续游戏
    private Button mExitGameButton; // 退出游戏
    /**
     * The menu button whose sub-panel was last opened; backToCatalogue gives it focus again, and
     * it starts as the sensitivity button.
     */
    private Button mSelectedCatalButton; // 当前选中按钮

    private TextView mProgressText; // 灵敏度数值
    private SeekBar mSeekBar;
    private ViewPager mOpViewPager;

    /**
     * Index of the instruction page whose dot is currently highlighted, needed so onPageSelected
     * can reset the old dot.
     */
    private int mOpPageIndex = 0;
    /**
     * Raw seek bar progress, seeded by the constructor and updated on every progress change, so
     * reopening the sensitivity panel restores the last value.
     */
    private int mLastMouseSensitivity;
    /**
     * Replaced on every show call; the grid shows these entries in the same order, so a grid
     * position indexes this list directly.
     */
    private List<ResolutionInfo> mResolutionInfoList = new ArrayList<ResolutionInfo>();
    private List<String> mOpImgUrls = new ArrayList<String>();
    private ResolutionInfo mCurrResolutionInfo;

    private Callback mCallback;
    private ResolGridAdapter mResolGridAdapter;

    /**
     * Blocks construction without a context, sensitivity and image list.
     */
    private SettingPanel() {}

    /**
     * The listener fields declared further down are field initialisers, which run before this
     * body, so they are already assigned when the init methods attach them.
     */
    public SettingPanel(Context context, int sensitivity, List<String> imgUrls) {
        mLastMouseSensitivity = sensitivity;
        mOpImgUrls.addAll(imgUrls);

        // The ImageLoader singleton must be configured before initOpDescLayout starts loading
        // images.
        initImageLoader(context);

        mRootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.setting_layout, null, false);

        initCatalogueLayout();
        initSensitivityLayout();
        initResolutionLayout();
        initOpDescLayout();

        // No callback can be set yet, so this only makes the overlay start hidden and fires no
        // onHide.
        hide();
    }

    public View getView() {
        return mRootLayout;
    }

    private void initCatalogueLayout() {
        mCatalogueLayout = mRootLayout.findViewById(R.id.catalogue_layout);

        mSensitivityButton = (Button) mRootLayout.findViewById(R.id.btn_sensitivity);
        // Default focus target for backToCatalogue until another menu button is clicked.
        mSelectedCatalButton = mSensitivityButton;
        mSensitivityButton.setOnKeyListener(mCatalOnKeyListener);
        mSensitivityButton.setOnClickListener(mCatalOnClickListener);

        mResolutionButton = (Button) mRootLayout.findViewById(R.id.btn_resolution);
        mResolutionButton.setOnKeyListener(mCatalOnKeyListener);
        mResolutionButton.setOnClickListener(mCatalOnClickListener);

        mOperationDescButton = (Button) mRootLayout.findViewById(R.id.btn_operation_description);
        mOperationDescButton.setOnKeyListener(mCatalOnKeyListener);
        mOperationDescButton.setOnClickListener(mCatalOnClickListener);

        mResumeGameButton = (Button) mRootLayout.findViewById(R.id.btn_resume_game);
        mResumeGameButton.setOnKeyListener(mCatalOnKeyListener);
        mResumeGameButton.setOnClickListener(mCatalOnClickListener);

        mExitGameButton = (Button) mRootLayout.findViewById(R.id.btn_exit_game);
        mExitGameButton.setOnKeyListener(mCatalOnKeyListener);
        mExitGameButton.setOnClickListener(mCatalOnClickListener);
    }

    private void initSensitivityLayout() {
        mSensitivityLayout = mRootLayout.findViewById(R.id.sensitivity_layout);

        mProgressText = (TextView) mRootLayout.findViewById(R.id.tv_progress);
        mSeekBar = (SeekBar) mRootLayout.findViewById(R.id.sensiti_seekbar);
        mSeekBar.setOnKeyListener(mSensitiOnKeyListener);
        // fromUser is ignored, so a change made by setProgress in showSensitivity is reported to
        // the host just like a drag.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows ten percent per progress step; progress 5 is shown as "50%",
                // while the host gets the raw 5.
                mProgressText.setText(progress * 10 + "%");
                changeSensitivity(progress);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mSensitivityLayout.setVisibility(View.GONE);
    }

    private void initResolutionLayout() {
        mResolGridView = (GridView) mRootLayout.findViewById(R.id.resolution_gridView);
        // Starts with no data; showResolution fills it with names on each opening.
        mResolGridAdapter = new ResolGridAdapter(mRootLayout.getContext(), null);
        mResolGridView.setAdapter(mResolGridAdapter);
        mResolGridView.setOnKeyListener(mResolOnKeyListener);
        mResolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mResolGridView onItemClick: " + position);
                // The position matches the list because showResolution builds the adapter's names
                // from this list in the same order.
                if (mResolutionInfoList != null) {
                    changeResolution(mResolutionInfoList.get(position));
                }
            }
        });

        mResolGridView.setVisibility(View.GONE);
    }

    /**
     * Builds one indicator dot and one pager page per image URL given to the constructor; they are
     * never rebuilt, so later changes cannot alter them. With no URLs nothing is built and
     * showOpDesc refuses to open.
     */
    private void initOpDescLayout() {
        mOpDescLayout = mRootLayout.findViewById(R.id.oper_desc_layout);

        final int n = mOpImgUrls.size();

        mOpDescIndexLayout = (LinearLayout) mRootLayout.findViewById(R.id.oper_desc_index_layout);
        // 提示点view的list
        final List<View> pointViewList = new ArrayList<View>();
        // Clears any children the layout file placed here, so exactly n dots exist and dot i
        // matches page i.
        mOpDescIndexLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mOpDescLayout.getContext());
        for (int i = 0; i < n; i++) {
            View view = inflater.inflate(R.layout.point, mOpDescIndexLayout, false);
            // The first page is shown first, so its dot starts selected and enlarged with the same
            // factor onPageSelected applies.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.op_desc_index_select);
                view.setScaleX(1.267f);
                view.setScaleY(1.267f);
            } else {
                view.setBackgroundResource(R.drawable.op_desc_index_unselect);
            }
            mOpDescIndexLayout.addView(view);
            pointViewList.add(view);
        }


        mOpViewPager = (ViewPager) mRootLayout.findViewById(R.id.vp_oper_desc_imgs);
        List<ImageView> imageViews = new ArrayList<ImageView>();

        final DisplayImageOptions options = getImgOptions();
        final ImageLoadingListener listener = getLoadImgListener();

        for (int i = 0; i < n; i++) {
            // Each page is a full-size image view filled asynchronously by ImageLoader with the
            // options and logging listener built once above.
            ImageView imageView = new ImageView(mOpDescLayout.getContext());
            // 设置布局
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                 ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // 设置图片
            ImageLoader.getInstance().displayImage(mOpImgUrls.get(i), imageView, options, listener);
            imageViews.add(imageView);
        }

        OpViewPagerAdapter adapter = new OpViewPagerAdapter(imageViews);
        mOpViewPager.setAdapter(adapter);
        mOpViewPager.setOnKeyListener(OpDescOnKeyListener);
        // Keeps the dots in step with the pager: the previously selected dot is reset, then the
        // new one is highlighted.
        mOpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int index) {
                LogUtils.d(TAG, "onPageSelected...position = " + index + ", last = " + mOpPageIndex);
                // Moving from page 0 to page 2, for example, dot 0 is set to normal size and dot 2
                // is enlarged, and mOpPageIndex becomes 2.
                final int last = mOpPageIndex;
                mOpPageIndex = index;

                View pointView = pointViewList.get(last);
                pointView.setBackgroundResource(R.drawable.op_desc_index_unselect);
                pointView.setScaleX(1.0f);
                pointView.setScaleY(1.0f);

                pointView = pointViewList.get(index);
                pointView.setBackgroundResource(R.drawable.op_desc_index_select);
                pointView.setScaleX(1.267f);
                pointView.setScaleY(1.267f);
            }
        });
        // mOpPageIndex is still 0 here, matching the dot preselected above.
        mOpViewPager.setCurrentItem(mOpPageIndex);

        mOpDescLayout.setVisibility(View.GONE);
    }

    /**
     * Per-call options for instruction images, used instead of the defaults set in
     * initImageLoader. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, EXACTLY
     * decodes to the target view size, and the reset clears the view before loading.
     */
    private DisplayImageOptions getImgOptions() {
        return (new DisplayImageOptions.Builder())
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /**
     * Only logs each loading stage; a failed load leaves the page empty and does not report
     * anything to the host.
     */
    private ImageLoadingListener getLoadImgListener() {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view){
                LogUtils.d(TAG, "ImageLoader--->onLoadingStarted, imageUri = " + imageUri);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtils.d(TAG, "ImageLoader--->onLoadingFailed, imageUri = " + imageUri);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.d(TAG, "ImageLoader--->onLoadingComplete, imageUri = " + imageUri);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.d(TAG, "ImageLoader--->onLoadingCancelled, imageUri = " + imageUri);
            }
        };
    }

    /**
     * Entry point each time the overlay opens; the resolution data passed here is used until the
     * next show call.
     */
    public void show(List<ResolutionInfo> resolutionInfoList, ResolutionInfo currResolutionInfo) {
        // Cleared even for a null or empty argument, so stale choices from an earlier show never
        // remain and showResolution then shows a toast instead.
        mResolutionInfoList.clear();
        if (resolutionInfoList != null && resolutionInfoList.size() > 0) {
            mResolutionInfoList.addAll(resolutionInfoList);
        }
        mCurrResolutionInfo = currResolutionInfo;

        // Any sub-panel left open when the overlay was hidden is closed, so the overlay always
        // reopens on the menu.
        mSensitivityLayout.setVisibility(View.GONE);
        mResolGridView.setVisibility(View.GONE);
        mOpDescLayout.setVisibility(View.GONE);

        mRootLayout.setVisibility(View.VISIBLE);
        mCatalogueLayout.setVisibility(View.VISIBLE);
        // Resume is the focused default each time, regardless of mSelectedCatalButton.
        mResumeGameButton.requestFocus();

        if (mCallback != null) {
            mCallback.onShow();
        }
    }

    /**
     * Hides only the root; the visibility of the menu and sub-panels is left as it was, and show
     * resets it.
     */
    public void hide() {
        mRootLayout.setVisibility(View.GONE);
        if (mCallback != null) {
            mCallback.onHide();
        }
    }

    /**
     * The menu is hidden while a sub-panel is open, and the back listener restores it.
     */
    private void showSensitivity() {
        mCatalogueLayout.setVisibility(View.GONE);
        // Restores the saved value before showing; if it differs from the current progress, the
        // change listener reports it again.
        mSeekBar.setProgress(mLastMouseSensitivity);
        mSensitivityLayout.setVisibility(View.VISIBLE);
        mSeekBar.requestFocus();
    }

    /**
     * Called for every progress change, so the host may receive many updates during one drag.
     */
    private void changeSensitivity(int sensity) {
        mLastMouseSensitivity = sensity;
        if (mCallback != null) {
            mCallback.onSensitivityChange(sensity);
        }
    }

    /**
     * Opens the grid only when choices exist; otherwise the menu stays visible and a toast is
     * shown.
     */
    private void showResolution() {
        if (mResolutionInfoList == null || mResolutionInfoList.size() == 0) {
            ToastUtils.showTopToast(mRootLayout.getContext(), "暂无画质信息");
        } else {
            // Stays 0 when there is no current resolution or no id matches; with ids a, b, c and
            // current b, the loop sets it to 1.
            int defaultSelectPos = 0;

            final List<String> resolutionList = new ArrayList<String>();
            for (int i = 0, n = mResolutionInfoList.size(); i < n; i++) {
                ResolutionInfo info = mResolutionInfoList.get(i);
                resolutionList.add("" + info.name);

                if (mCurrResolutionInfo != null && mCurrResolutionInfo.id.equals(info.id)) {
                    defaultSelectPos = i;
                }
            }
            // Names are pushed into the adapter before the grid becomes visible, then focus and
            // selection go to the current resolution's cell.
            mResolGridAdapter.updateData(resolutionList);
            mCatalogueLayout.setVisibility(View.GONE);
            mResolGridView.setVisibility(View.VISIBLE);
            mResolGridView.requestFocus();
            mResolGridView.setSelection(defaultSelectPos);
        }
    }

    /**
     * Hiding happens first, so the host receives onHide before onResolutionChange.
     */
    private void changeResolution(ResolutionInfo currentResolutionInfo) {
        hide();
        if (mCallback != null) {
            mCallback.onResolutionChange(currentResolutionInfo);
        }
    }

    /**
     * Opens only when the constructor received image URLs, since the pages and dots exist only for
     * those.
     */
    private void showOpDesc() {
        if (mOpImgUrls == null || mOpImgUrls.size() == 0) {
            ToastUtils.showTopToast(mRootLayout.getContext(), "暂无操作说明");
        } else {
            mCatalogueLayout.setVisibility(View.GONE);
            mOpDescLayout.setVisibility(View.VISIBLE);
            mOpViewPager.requestFocus();
        }
    }

    /**
     * Hiding first means the host gets onHide and then onGameResume.
     */
    private void resumeGame() {
        hide();
        if (mCallback != null) {
            mCallback.onGameResume();
        }
    }

    /**
     * Unlike the other menu actions, this leaves mSelectedCatalButton unchanged.
     */
    private void exitGame() {
        hide();
        if (mCallback != null) {
            mCallback.onGameExit();
        }
    }

    /**
     * Callers hide their own sub-panel before calling this; only the menu is shown again.
     */
    private void backToCatalogue() {
        mCatalogueLayout.setVisibility(View.VISIBLE);
        mSelectedCatalButton.requestFocus();
    }

    /**
     * ImageLoader is a process-wide singleton, so only the first panel configures it and later
     * panels reuse that setup.
     */
    private void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }

        // Defaults apply to any display call that passes no options of its own.
        DisplayImageOptions defaultOptions = (new DisplayImageOptions.Builder())
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)  // 设置下载的图片是否缓存在磁盘中
            .build();

        // Loading runs below normal thread priority, the most recently queued image loads first,
        // one decoded size per image is kept in memory, and disk cache file names are MD5 hashes
        // of the URLs.
        ImageLoaderConfiguration.Builder config =
            new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Back is consumed on key down so default back handling never runs, and it acts on key up by
     * resuming the game. Other keys return false so normal focus movement between buttons keeps
     * working.
     */
    private View.OnKeyListener mCatalOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtils.d(TAG, "mCatalOnKeyListener onKey:" + keyCode + "," + event.getAction());
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resumeGame();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * One click handler serves all five menu buttons and dispatches on view id; each branch except
     * exit records its button for backToCatalogue.
     */
    private View.OnClickListener mCatalOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.d(TAG, "mCatalOnClickListener onClick:" + v.getId());
            switch (v.getId()) {
                case R.id.btn_sensitivity: // 灵敏度（调节）
                    mSelectedCatalButton = mSensitivityButton;
                    showSensitivity();
                    break;

                case R.id.btn_resolution: // 分辨率调节
                    mSelectedCatalButton = mResolutionButton;
                    showResolution();
                    break;

                case R.id.btn_operation_description: // 操作说明
                    mSelectedCatalButton = mOperationDescButton;
                    showOpDesc();
                    break;

                case R.id.btn_resume_game: // 继续游戏
                    mSelectedCatalButton = mResumeGameButton;
                    resumeGame();
                    break;

                case R.id.btn_exit_game: // 退出游戏
                    exitGame();
                    break;
            }
        }
    };

    /**
     * Same back-key pattern as the menu: consume on down, and on up close this sub-panel and
     * return to the menu. Returning false for other keys lets the seek bar handle left and right
     * itself.
     */
    private View.OnKeyListener mSensitiOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtils.d(TAG, "mSensitiOnKeyListener onKey:" + keyCode + "," + event.getAction());
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mSensitivityLayout.setVisibility(View.GONE);
                    backToCatalogue();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * On back release the grid is hidden and the menu returns without choosing anything; other
     * keys go on to move the grid selection.
     */
    private View.OnKeyListener mResolOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtils.d(TAG, "mResolOnKeyListener onKey:" + keyCode + "," + event.getAction());
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mResolGridView.setVisibility(View.GONE);
                    backToCatalogue();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Back release closes the instruction pager; other keys fall through, so the pager can still
     * page with arrow keys.
     */
    private View.OnKeyListener OpDescOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtils.d(TAG, "OpDescOnKeyListener onKey:" + keyCode + "," + event.getAction());
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mOpDescLayout.setVisibility(View.GONE);
                    backToCatalogue();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * May be set after construction; events that happen before it is set are dropped.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

}
