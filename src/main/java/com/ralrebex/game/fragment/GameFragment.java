/*
 * Holds a child container (R.id.game_content) that shows one of three pages: recommend, category
 * detail or game detail. The page is chosen by a page code and id stored in the fragment
 * arguments. Every child it creates gets this fragment's parentFragment and pageArgs, and a fixed
 * tag. The public methods use those tags, or the child back stack, to find the current child and
 * forward calls to it; they do nothing when no matching child is present. canGoBack and goBack use
 * pageType and the back-stack count to decide between popping and switching back to the recommend
 * page.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.event.RecommendEvents;
import com.ralrebex.game.util.Logger;

import java.util.List;

public class GameFragment extends BaseFragment {

    // 1000: recommend, 1001: category detail, 1002: game detail
    private int pageType = 1000;
    /**
     * Read from "key_id", defaulting to 0. It is passed as the id to both the game detail factory
     * and the category detail factory.
     */
    private long gameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, normally through newInstance; otherwise getInt throws
        // NullPointerException. Missing keys fall back to the recommend page (1000) and id 0.
        Bundle arguments = getArguments();
        pageType = arguments.getInt("key_page", 1000);
        gameId = arguments.getLong("key_id", 0L);
        Logger.debug("GameFragment", "mPage = " + pageType + ", mId = " + gameId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd both use the simple class name "GameFragment", so each start
        // pairs with the end in onPause.
        StatService.onPageStart(getHostContext(), GameFragment.class
                .getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getHostContext(), GameFragment
                .class.getSimpleName());
    }

    /**
     * Storing page and id in the arguments bundle lets the framework hand them back when it
     * recreates the fragment, and onCreate reads them from there.
     */
    public static GameFragment newInstance(int page, long id) {
        GameFragment fragment = new GameFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_page", page);
        bundle.putLong("key_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        FragmentManager manager = getChildFragmentManager();
        // If a child already occupies the container, for example one restored by the child
        // FragmentManager, no second child is added on top of it.
        if (manager.findFragmentById(R.id.game_content) != null) {
            return view;
        }
        FragmentTransaction ft = manager.beginTransaction();

        showPage(ft);

        // Only the initial recommend page is pushed onto the back stack, under the name that
        // goBack pops to.
        if (pageType == 1000) {
            ft.addToBackStack("GameFragment");
        }
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved; in
        // that case the transaction may be lost on restore.
        ft.commitAllowingStateLoss();
        return view;
    }

    public void showRecommend() {
        // Resetting pageType makes canGoBack and goBack treat the container as the recommend page
        // from now on. Each call pushes a further back-stack entry named "GameFragment".
        pageType = 1000;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setPageArgs(pageArgs);
        fragment.parentFragment = parentFragment;
        ft.replace(R.id.game_content, fragment, "RecommendFragment");
        ft.addToBackStack("GameFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * The tag chosen here is the one the find helpers later look up. For example, pageType 1002
     * with id 42 replaces the container with GameDetailInfoFragment.newInstance(42) tagged
     * "GameDetailInfoFragment". Any unknown code gets a RecommendFragment under the default tag.
     */
    private void showPage(FragmentTransaction ft) {
        String tag = "RecommendFragment";
        BaseFragment fragment;
        switch (pageType) {
            case 1000:
                tag = "RecommendFragment";
                fragment = new RecommendFragment();
                break;
            case 1002:
                tag = "GameDetailInfoFragment";
                fragment = GameDetailInfoFragment.newInstance(gameId);
                break;
            case 1001:
                tag = "CategoryDetailFragment";
                fragment = CategoryDetailFragment.newInstance(false, gameId);
                break;
            default:
                fragment = new RecommendFragment();
                break;
        }
        fragment.parentFragment = parentFragment;
        fragment.setPageArgs(pageArgs);
        ft.replace(R.id.game_content, fragment, tag);
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public int getTabIndex() {
        return MainFragment.gameTabIndex;
    }

    public void setDetailFlag(boolean detailFlag) {
        GameDetailInfoFragment fragment = findGameDetailFragment();
        if (fragment != null) {
            fragment.setFlag(detailFlag);
        }
    }

    public void onRecommendEvent(RecommendEvents.RecommendEvent event) {
        RecommendFragment fragment = findRecommendFragment();
        if (fragment != null) {
            fragment.refreshLatestUsedGame(event);
        }
    }

    public void updateRecommendId(long id) {
        RecommendFragment fragment = findRecommendFragment();
        if (fragment != null) {
            fragment.removeOfflineGame(id);
        }
    }

    /**
     * Works on the top of the back stack, not on the tag, so changePicture runs only when the
     * recommend page is on top.
     */
    public void setRecommendFlag(boolean flag) {
        Fragment top = getTopFragment();
        if (top instanceof RecommendFragment) {
            ((RecommendFragment) top).changePicture(flag);
        } else {
            Logger.debug("GameFragment", "top is not recommend fragment");
        }
    }

    public void setDetailValue(int value) {
        GameDetailInfoFragment fragment = findGameDetailFragment();
        if (fragment != null) {
            fragment.setValue(value);
        }
    }

    private GameDetailInfoFragment findGameDetailFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("GameDetailInfoFragment");
        Logger.debug("GameFragment", "fragment is null = " + (fragment == null));
        return fragment instanceof GameDetailInfoFragment ? (GameDetailInfoFragment) fragment : null;
    }

    /**
     * Uses the back-stack count as an index into getFragments(). For example, count 2 with three
     * fragments returns fragments.get(1). The result is null when the list is null or empty, when
     * count is 0, or when count exceeds the list size. The logging loop does not affect the
     * result.
     */
    private Fragment getTopFragment() {
        FragmentManager fm = getChildFragmentManager();

        int count = fm.getBackStackEntryCount();
        Logger.debug("GameFragment", "backStackEntryCount, count = " + count);

        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return null;
        }

        int size = fragments.size();
        Logger.debug("GameFragment", "getTopFragment, size = " + size);
        if (count <= size) {
            for (int i = 0; i < size; i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    Logger.debug("GameFragment", "fragment " + i + " = " + fragment.toString());
                } else {
                    Logger.debug("GameFragment", "fragment " + i + " is null");
                }
            }
            return count > 0 ? fragments.get(count - 1) : null;
        }

        return null;
    }

    private RecommendFragment findRecommendFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("RecommendFragment");
        Logger.debug("GameFragment", "fragment is null = " + (fragment == null));
        return fragment instanceof RecommendFragment ? (RecommendFragment) fragment : null;
    }

    /**
     * Any non-recommend page can always go back. The recommend page can go back only when more
     * than its own initial entry is on the stack: a count of 1 gives false, a count of 2 gives
     * true.
     */
    public boolean canGoBack() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        Logger.debug("GameFragment", "backStackEntryCount = " + count);
        return pageType != 1000 || count > 1;
    }

    /**
     * Returns whatever scrollToTopIfNeeded reports, or false when no recommend child exists.
     */
    public boolean hasRecommendFlag() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("RecommendFragment");
        if (fragment instanceof RecommendFragment) {
            return ((RecommendFragment) fragment).scrollToTopIfNeeded();
        }
        return false;
    }

    public void goBack() {
        // A detail page is not popped; it is replaced by a fresh recommend page. On the recommend
        // page, flags 0 means the entry named "GameFragment" is kept and not popped itself.
        if (pageType != 1000) {
            showRecommend();
        } else {
            getChildFragmentManager().popBackStack("GameFragment", 0);
        }
    }

    public void onGameOffline(int page, long gameId, int gameState) {
        Logger.debug("GameFragment", "hideGameOffline = " + page);
        FragmentManager fm = getChildFragmentManager();
        // Page code 100 routes to the category detail child's hideGame. Any other code goes to the
        // game detail child, whose onOffline uses neither gameId nor gameState.
        if (page == 100) {
            Fragment fragment = fm.findFragmentByTag("CategoryDetailFragment");
            Logger.debug("GameFragment", "fragment is null = " + (fragment == null));
            if (fragment instanceof CategoryDetailFragment) {
                ((CategoryDetailFragment) fragment).hideGame(gameId, gameState);
            }
        } else {
            Fragment fragment = fm.findFragmentByTag("GameDetailInfoFragment");
            Logger.debug("GameFragment", "fragment is null = " + (fragment == null));
            if (fragment instanceof GameDetailInfoFragment) {
                ((GameDetailInfoFragment) fragment).onOffline();
            }
        }
    }
}
