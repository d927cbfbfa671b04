/*
 * Each test seeds or breaks the data the pages load, starts the app, moves with D-pad keys and
 * reads what the pages render: tile names through names and firstText, hand-icon visibility
 * through hands, the focused tab through focusedTab and the opened sub-page through subPage.
 * playedBefore writes a recent-games file before start so the 热门 and 我的 pages include that game,
 * and failNext on the server makes chosen requests fail so the retry panel shows. Assertions
 * compare whole ordered lists, so a change in order, count or content of the served data breaks
 * them.
 */
package com.ralrebex.game;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.game.fragment.CategoryDetailFragment;
import com.ralrebex.game.fragment.GameDetailInfoFragment;
import com.ralrebex.game.fragment.MainFragment;
import com.ralrebex.game.fragment.PlayGameFragment;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.util.FileUtils;
import com.ralrebex.game.view.TabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The four tabs filled from the stand-in server (data.json) through the pages' own fetches, their D-pad
 * paths, the retry panel and the tiles' targets.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Hand-icon ids of the five carousel slots, big one first then small one to four; hands
     * reports their visibility in this order.
     */
    private static final int[] TOP_HANDS = {R.id.top_recommend_view_big_foot_icon_image_view,
            R.id.top_recommend_view_small_one_foot_icon_image_view, R.id.top_recommend_view_small_two_foot_icon_image_view,
            R.id.top_recommend_view_small_three_foot_icon_image_view, R.id.top_recommend_view_small_four_foot_icon_image_view};

    /**
     * Set by start(), or directly in tests that must break the server before the app starts.
     */
    private AppDriver mDriver;

    @Test
    public void hotShowsTheServerSectionsAfterTheRecentGamesPlayedHere() {
        // Seeded before start so the page reads it on its first load.
        playedBefore(109, "机甲战线");
        start();
        View top = view(R.id.fragment_recommend_new_top_view);
        assertNotNull(((ImageView) top.findViewById(R.id.top_recommend_view_big_image_button)).getDrawable());
        // Only the fourth small slot hides its icon on this page.
        assertEquals(List.of(true, true, true, false, true), hands(top, TOP_HANDS));
        // The seeded 机甲战线 comes first, ahead of the other recent games.
        assertEquals(List.of("机甲战线", "绿茵球王", "深海寻宝", "农场物语", "数字华容道", "极限滑板"),
                names(R.id.fragment_recommend_new_recent_game_grid_view));
        assertEquals(List.of(true, true, false, false, false, true),
                hands(view(R.id.fragment_recommend_new_recent_game_grid_view), R.id.iv_game_hand_icon));
        assertEquals(List.of("动作冒险", "休闲益智", "体育竞速", "格斗对战"), names(R.id.fragment_recommend_new_category_grid_view));
        assertEquals(List.of("忍者快跑", "王城守卫", "旧日迷城", "极限滑板", "农场物语", "绿茵球王", "深海寻宝", "方块大消除"),
                names(R.id.fragment_recommend_new_game_foot_grid_view));
    }

    @Test
    public void mineShowsTheRecentGamesAndSuggestionsLeavingOutThePlayedOnes() {
        playedBefore(109, "机甲战线");
        start();
        // LEFT from the 热门 tab moves to the 我的 tab and shows its page.
        mDriver.press(KEYCODE_DPAD_LEFT);
        // Seven recent games here against six on the 热门 page.
        assertEquals(List.of("机甲战线", "绿茵球王", "深海寻宝", "农场物语", "数字华容道", "极限滑板", "拳击之夜"),
                names(R.id.fragment_my_games_local_games_grid_view));
        // 机甲战线, the game seeded as played, is not among the suggestions.
        assertEquals(List.of("像素勇者", "王城守卫", "星河赛车", "功夫擂台", "数字华容道", "忍者快跑", "拳击之夜"),
                names(R.id.fragment_my_games_suggest_games_grid_view));
        assertEquals(List.of(true, false, true, true, false, false, true),
                hands(view(R.id.fragment_my_games_suggest_games_grid_view), R.id.item_category_detail_game_hand_icon));
    }

    @Test
    public void remoteShowsTheCarouselAndFourGroups() {
        start();
        // RIGHT from 热门 moves to the 遥控器游戏 tab.
        mDriver.press(KEYCODE_DPAD_RIGHT);
        View top = view(R.id.fragment_remote_control_game_top_view);
        // On this page the loaded drawable is checked on the fourth small slot rather than the big
        // one.
        assertNotNull(((ImageView) top.findViewById(R.id.top_recommend_view_small_four_image_button)).getDrawable());
        // Every carousel icon is hidden on this page.
        assertEquals(List.of(false, false, false, false, false), hands(top, TOP_HANDS));
        assertEquals(List.of("遥控器精选", "休闲益智", "动作冒险", "体育竞速"), List.of(
                text(R.id.fragment_recontrol_games_type_one__text_view), text(R.id.fragment_recontrol_games_type_two__text_view),
                text(R.id.fragment_recontrol_games_type_three__text_view), text(R.id.fragment_recontrol_games_type_four__text_view)));
        assertEquals(List.of("深海寻宝", "像素勇者", "忍者快跑", "旧日迷城", "机甲战线"),
                names(R.id.fragment_recontrol_games_type_three__grid_view));
        assertEquals(List.of(false, true, false, true, true),
                hands(view(R.id.fragment_recontrol_games_type_three__grid_view), R.id.item_category_detail_game_hand_icon));
    }

    @Test
    public void everyoneShowsTheCarouselAndTheGrid() {
        start();
        // Two RIGHTs from 热门 reach the 大家都在玩 tab.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        View top = view(R.id.fragment_most_play_games_top_view);
        assertNotNull(((ImageView) top.findViewById(R.id.top_recommend_view_big_image_button)).getDrawable());
        assertEquals(List.of(true, true, true, true, true), hands(top, TOP_HANDS));
        assertEquals(List.of("功夫擂台", "方块大消除", "深海寻宝", "农场物语", "极限滑板", "数字华容道", "忍者快跑", "王城守卫"),
                names(R.id.fragment_most_play_games_bottom_view));
        assertEquals(List.of(true, false, false, false, true, false, false, false),
                hands(view(R.id.fragment_most_play_games_bottom_view), R.id.item_category_detail_game_hand_icon));
    }

    /** A failed section leaves the 热门 page to the retry panel, which loads it once the server answers. */
    @Test
    public void aFailedSectionShowsTheRetryPanelAndTheRetryLoadsThePage() {
        // Only the next group_list request fails, so the retry's request succeeds; the
        // questionnaire is not up yet, so no BACK comes first.
        StandInServer.start().failNext("game/home/group_list");
        mDriver = AppDriver.start();
        assertEquals(R.id.base_btn_retry, mDriver.focused().getId());
        assertTrue(mDriver.showsText("加载失败"));
        mDriver.press(KEYCODE_DPAD_CENTER);
        mDriver.settle(2000);
        // BACK is needed only now, because the questionnaire appears once the page has loaded.
        mDriver.press(KEYCODE_BACK); // the questionnaire the loaded page brings up
        assertTrue(mDriver.showsText("最近在玩"));
        assertEquals(MainFragment.TAB_HOT_INDEX, focusedTab());
    }

    /** A retry reloads every failed page; one that fails again out of sight leaves the focus to the shown one. */
    @Test
    public void aPageFailingAgainBehindTheShownOneLeavesTheFocusThere() {
        // The 我的 request fails once, but game/our/other fails twice, so the first retry leaves the
        // 大家都在玩 page still failing.
        StandInServer.start().failNext("game/mine/like");
        StandInServer.start().failNext("game/our/other", 2);
        start();
        // LEFT to 我的, DOWN onto its retry button.
        mDriver.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN);
        assertEquals(R.id.base_btn_retry, mDriver.focused().getId());
        mDriver.press(KEYCODE_DPAD_CENTER);
        mDriver.settle(2000);
        assertTrue(mDriver.showsText("猜你喜欢"));
        // The focus goes back to the tab bar, not to the retry panel of the page that failed again
        // out of sight.
        assertTrue(mDriver.focused() instanceof TabItem);
        assertEquals(MainFragment.TAB_MINE_INDEX, focusedTab());
        // Three RIGHTs from 我的 reach 大家都在玩, whose page failed its second load too.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertTrue(mDriver.showsText("加载失败"));
        mDriver.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        mDriver.settle(2000);
        // 功夫擂台 leads that page's grid, so its showing means the second retry loaded the page.
        assertTrue(mDriver.showsText("功夫擂台"));
    }

    @Test
    public void dpadGoesFromTheTabBarIntoAPageAndBack() {
        start();
        // DOWN enters the page at the top tile and RIGHT moves to the first small tile.
        mDriver.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.top_recommend_view_small_one_rl, mDriver.focused().getId());
        mDriver.press(KEYCODE_DPAD_UP);
        assertEquals(MainFragment.TAB_HOT_INDEX, focusedTab());
        // Four DOWNs step through the page's rows to the bottom grid, which scrolls the page down.
        mDriver.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals(R.id.fragment_recommend_new_game_foot_grid_view, mDriver.focused().getId());
        View page = view(R.id.recommend_new_scroll_view);
        assertTrue(page.getScrollY() > 0);
        // BACK from inside a page returns the focus to its tab.
        mDriver.press(KEYCODE_BACK);
        assertEquals(MainFragment.TAB_HOT_INDEX, focusedTab());
        // Leaving the tab and coming back resets the page's scroll to the top.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
        assertEquals(0, page.getScrollY());
        // DOWN then three RIGHTs end with the focus on the 遥控器游戏 tab and its page shown.
        mDriver.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals(MainFragment.TAB_REMOTE_INDEX, focusedTab());
        assertTrue(mDriver.showsText("遥控器精选"));
    }

    /** Up from a suggestion goes to the recent grid's last row, or to its last game where that row is shorter. */
    @Test
    public void upFromASuggestionReachesTheRecentGamesShorterLastRow() {
        start();
        // LEFT to 我的, then three DOWNs reach the suggestions grid.
        mDriver.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals(R.id.fragment_my_games_suggest_games_grid_view, mDriver.focused().getId());
        // Two RIGHTs put the focus on the third suggestion before UP.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP);
        GridView recent = (GridView) view(R.id.fragment_my_games_local_games_grid_view);
        assertEquals(recent, mDriver.focused());
        // Position 5 is the recent grid's last game when no game was seeded.
        assertEquals(5, recent.getSelectedItemPosition());
    }

    @Test
    public void hotTilesOpenTheirTargets() {
        start();
        // Three DOWNs reach the category grid; CENTER opens its first category, 动作冒险, as a
        // full-screen sub-page.
        mDriver.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(subPage() instanceof CategoryDetailFragment);
        assertTrue(mDriver.showsText("动作冒险"));
        // BACK closes it; DOWN reaches the bottom grid, whose first game 忍者快跑 opens a detail page.
        mDriver.press(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(subPage() instanceof GameDetailInfoFragment);
        assertTrue(mDriver.showsText("忍者快跑"));
        // back to the recent row's last tile, up to "more"
        mDriver.press(KEYCODE_BACK, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT,
                KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        // Pressing 更多 switches to the 我的 tab with the focus on that tab.
        assertEquals(MainFragment.TAB_MINE_INDEX, focusedTab());
        // a recent tile asks for the game's status, then starts it
        int before = mDriver.server.requests().size();
        // Requests are searched only from before on, so the status query must come from this
        // press.
        mDriver.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        mDriver.settle(1000);
        assertTrue(mDriver.server.requests().subList(before, mDriver.server.requests().size())
                .stream().anyMatch(request -> request.contains("game/status?ids=105")));
        assertTrue(mDriver.activity.getSupportFragmentManager().findFragmentById(R.id.main_play_game)
                instanceof PlayGameFragment);
    }

    /** Starts the app and closes the questionnaire: the focus is on the 热门 tab. */
    private void start() {
        mDriver = AppDriver.start();
        mDriver.press(KEYCODE_BACK);
    }

    /** The recent-games record as the app keeps it, holding one game with the gamepad play type. */
    private static void playedBefore(long id, String name) {
        // Builds the record with the same model types the app saves, so the app reads it like its
        // own recent list.
        GameDetailInfoModel.GameDetailInfoData game = new GameDetailInfoModel.GameDetailInfoData();
        game.setId(id);
        game.setName(name);
        game.setPlayTypeId(List.of(1));
        PopularGameModel record = new PopularGameModel();
        record.setList(new ArrayList<>(List.of(game)));
        // Written into the Robolectric application's recent-games file before AppDriver.start, so
        // the first page load sees it.
        FileUtils.saveRecentGameList2File(FileUtils.getRecentGameFile(RuntimeEnvironment.getApplication()), record);
    }

    private View view(int id) {
        return mDriver.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int focusedTab() {
        // Throws ClassCastException, and so fails the test, when the focus is not on a tab.
        return ((TabItem) mDriver.focused()).getPosition();
    }

    private Fragment subPage() {
        // Sub-pages opened from tiles live in the fragment_content_full_screen container of
        // MainFragment's child fragment manager, not the activity's.
        MainFragment main = (MainFragment) mDriver.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return main.getChildFragmentManager().findFragmentById(R.id.fragment_content_full_screen);
    }

    /** The name each tile of a grid shows. */
    private List<String> names(int gridId) {
        ViewGroup grid = (ViewGroup) view(gridId);
        List<String> names = new ArrayList<>();
        // Only the grid's current child views are read, so a GridView's tiles that have no view
        // yet are not listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(firstText(grid.getChildAt(i)));
        }
        return names;
    }

    /**
     * Depth-first: a TextView gives its text even when empty, any other view its first descendant
     * TextView's text, or null if there is none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Whether each tile's hand icon shows: the five carousel icons, or the icon of each grid cell. */
    private static List<Boolean> hands(View parent, int... iconIds) {
        List<Boolean> shown = new ArrayList<>();
        // With one id, parent is a grid and the id is looked up in each cell; with several, each
        // id is looked up directly under parent. An id missing from a cell throws
        // NullPointerException.
        if (iconIds.length == 1) {
            ViewGroup grid = (ViewGroup) parent;
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown.add(grid.getChildAt(i).findViewById(iconIds[0]).getVisibility() == View.VISIBLE);
            }
        } else {
            for (int id : iconIds) {
                shown.add(parent.findViewById(id).getVisibility() == View.VISIBLE);
            }
        }
        return shown;
    }
}
