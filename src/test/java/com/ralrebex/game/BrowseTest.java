/*
 * Drives the app under Robolectric with remote-control keys to check browsing. It covers a
 * category opened from the 热门 tab, a game's detail page with its preview player and trial timer,
 * the big-picture viewer, offline-game notices and deep links. Each test starts a fresh AppDriver,
 * moves focus with DPAD and BACK keys, and lets the app's time run with settle. It then checks the
 * focused view, the visible texts and the fragment held in the main fragment's full-screen
 * container. The page and players helpers read that fragment tree, so tests can tell which page
 * sits over the tabs and how many PlayGameFragment previews it holds.
 */
package com.ralrebex.game;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralrebex.game.fragment.CategoryDetailFragment;
import com.ralrebex.game.fragment.GameDetailInfoFragment;
import com.ralrebex.game.fragment.PlayGameFragment;
import com.ralrebex.game.model.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Category page, game detail, big-picture viewer, game offline, deep link. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Questionnaire closed, then from 热门 the category tile at {@code column}. */
    private static AppDriver openCategory(int column) {
        AppDriver driver = AppDriver.start();
        // BACK closes the start-up questionnaire, and three DOWN presses bring focus to the
        // category tiles. BACK from a category later returns focus to
        // fragment_recommend_new_category_grid_view.
        keys(driver, KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        // Each RIGHT moves one tile. Column 0 opens the first tile, and column 2 opens the third,
        // the sports and racing category that the detail test uses.
        for (int i = 0; i < column; i++) {
            keys(driver, KEYCODE_DPAD_RIGHT);
        }
        keys(driver, KEYCODE_DPAD_CENTER);
        // Two seconds let the category page load its game list before callers look at the grid.
        driver.settle(2000);
        return driver;
    }

    /** Each key pressed, then half a second of the app's time. */
    private static void keys(AppDriver driver, int... keyCodes) {
        driver.press(keyCodes);
    }

    private static AppDriver deepLink(String query) {
        AppDriver driver = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?" + query)));
        keys(driver, KEYCODE_BACK);
        return driver;
    }

    /** The page shown over the tabs. */
    private static Fragment page(AppDriver driver) {
        Fragment main = driver.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The full-screen page is a child of the main fragment, not of the activity. A null here
        // means no page covers the tabs, which the last test relies on.
        return main.getChildFragmentManager().findFragmentById(R.id.fragment_content_full_screen);
    }

    private static int players(AppDriver driver) {
        int players = 0;
        // Only PlayGameFragment children are counted. A detail page is expected to hold at most
        // one preview, and tests check for 0 or 1 after dialogs and restarts.
        for (Fragment fragment : page(driver).getChildFragmentManager().getFragments()) {
            players += fragment instanceof PlayGameFragment ? 1 : 0;
        }
        return players;
    }

    private static int focusedId(AppDriver driver) {
        // Throws if nothing holds focus, so tests using this expect some view to be focused.
        return driver.focused().getId();
    }

    @Test
    public void categoryListsItsGamesBySeqAndOpensADetail() {
        AppDriver driver = openCategory(0);
        GridView grid = driver.activity.findViewById(R.id.category_detail_grid_view);
        // The grid takes focus as soon as the page opens.
        assertEquals(grid, driver.focused());
        assertTrue(driver.showsText("动作冒险"));
        assertEquals(4, grid.getNumColumns());
        // The description lists the grid's games in display order, five games over four columns.
        assertEquals("GridView id/category_detail_grid_view \"深海寻宝 / 像素勇者 / 机甲战线 / 忍者快跑 / 旧日迷城\"",
                AppDriver.describe(grid));

        // Focus is still on the first game, so OK opens 深海寻宝's detail.
        keys(driver, KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        assertTrue(page(driver) instanceof GameDetailInfoFragment);
        assertTrue(driver.showsText("深海寻宝"));
        // play type 2 only: no key setting
        assertFalse(driver.showsText("设置按键"));

        // The first BACK closes the detail and gives focus back to the same grid. The second BACK
        // closes the category and returns focus to the main page's category grid.
        keys(driver, KEYCODE_BACK);
        assertEquals(grid, driver.focused());
        keys(driver, KEYCODE_BACK);
        assertEquals(R.id.fragment_recommend_new_category_grid_view, focusedId(driver));
    }

    @Test
    public void anEmptyGroupShowsTheNoGamesLayout() {
        // Category 7 has no games, so the page focuses its no-game layout instead of an empty
        // grid.
        AppDriver driver = deepLink("page=game_card_page_game_category&category=7");
        assertEquals(R.id.category_detail_no_game_layout, focusedId(driver));
        assertTrue(driver.showsText("新游预告"));

        keys(driver, KEYCODE_BACK);
        // One BACK is enough to remove the category page from the full-screen container.
        assertFalse(page(driver) instanceof CategoryDetailFragment);
        assertTrue(driver.showsText("热门"));
    }

    @Test
    public void detailShowsTheGamePreviewsItAndStartsItFullScreen() {
        AppDriver driver = openCategory(2);
        // With 12 minutes saved before the detail opens, the detail reports 18 minutes left, as
        // the texts below check.
        UserApi.saveGameTrialTime(driver.activity, 12);
        keys(driver, KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        for (String text : new String[]{"星河赛车", "游戏类型：竞速", "操作方式：手柄", "今日剩余免费试玩时间：18分钟",
                "驾驶飞车穿越星河赛道", "设置按键", "com.standin.game101"}) {
            assertTrue(text, driver.showsText(text));
        }
        assertEquals(View.INVISIBLE, driver.activity.findViewById(R.id.game_detail_info_background).getVisibility());
        assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.game_detail_info_image_desc_3).getVisibility());
        assertEquals(1, players(driver));
        View frame = driver.activity.findViewById(R.id.game_detail_info_game_video_view);
        // The preview's small width is kept so the full-screen size can be compared, and so can
        // the exact size it returns to after the game ends.
        int small = frame.getWidth();

        // OK on the start button, which is focused by default, enlarges the same frame instead of
        // making a new one. The video view takes focus, and the info layout is hidden.
        keys(driver, KEYCODE_DPAD_CENTER);
        assertEquals("TelevisionVideoView", driver.focused().getClass().getSimpleName());
        assertTrue(frame.getWidth() > small);
        assertEquals(View.INVISIBLE, driver.activity.findViewById(R.id.rl_game_detail_info).getVisibility());
        // the 18 trial minutes left run from the start
        driver.settle(17 * 60 * 1000);
        assertFalse(driver.showsText("免费试玩时间已用完"));
        driver.settle(2 * 60 * 1000);
        assertTrue(driver.showsText("免费试玩时间已用完"));

        // leave the game from its menu (exit, then the first exit reason)
        keys(driver, KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        driver.settle(1000);
        // Leaving the game puts focus back on the start button, shrinks the frame to its recorded
        // width and keeps one preview player, not two.
        assertEquals(R.id.game_detail_info_start_game, focusedId(driver));
        assertEquals(small, frame.getWidth());
        assertEquals(1, players(driver));

        // RIGHT from the start button reaches the button that opens the membership page.
        keys(driver, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(driver.showsText("会员中心"));
        // BACK from the membership page gives focus back to the button that opened it.
        keys(driver, KEYCODE_DPAD_DOWN, KEYCODE_BACK);
        assertEquals(R.id.game_detail_info_jump_to_other_page, focusedId(driver));

        // BACK from the detail returns to its category's grid, and the category title is shown
        // again.
        keys(driver, KEYCODE_BACK);
        assertEquals(R.id.category_detail_grid_view, focusedId(driver));
        assertTrue(driver.showsText("体育竞速"));
    }

    @Test
    public void aDetailRestartedOrWithoutAPlayerHoldsAtMostOne() {
        // an hours VIP out of time: the detail's start makes no player and shows the out-of-time dialog
        AppDriver driver = openCategory(0);
        // Vip type 1 is the hour VIP from the comment above. It is saved before the detail opens,
        // so the start button shows the dialog.
        UserApi.saveVipType(driver.activity, 1);
        keys(driver, KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        assertTrue(driver.showsText("您的小时会员时长已用完"));
        keys(driver, KEYCODE_BACK);
        // Closing the dialog leaves no player. Pressing start again only shows the dialog again.
        assertEquals(0, players(driver));
        keys(driver, KEYCODE_DPAD_CENTER);
        assertTrue(driver.showsText("您的小时会员时长已用完"));
        keys(driver, KEYCODE_BACK);

        // with time again the start adds the preview; a restart of the activity replaces it
        UserApi.saveVipType(driver.activity, 0);
        keys(driver, KEYCODE_DPAD_CENTER);
        assertEquals(1, players(driver));
        // The controller takes the activity through stop and restart. After it settles the count
        // is still 1, so the restored detail replaces the preview instead of adding a second one.
        driver.controller.pause().stop();
        driver.controller.restart().start().resume();
        driver.settle(2000);
        assertEquals(1, players(driver));
    }

    @Test
    public void introImageOpensTheViewerThatPagesAndReturnsToItsThumbnail() {
        AppDriver driver = openCategory(0);
        keys(driver, KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        // DOWN from the start button reaches the thumbnail row, and LEFT moves to its first image.
        keys(driver, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
        assertEquals(R.id.game_detail_info_image_desc_1, focusedId(driver));

        keys(driver, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.show_big_picture_image, focusedId(driver));
        // There is one indicator dot for each of the game's three intro images.
        assertEquals(3, ((LinearLayout) driver.activity.findViewById(R.id.show_big_picture_indicator)).getChildCount());
        // Only requests made after this count are joined. So the check sees just the large images
        // loaded while paging, the second and third.
        int requests = driver.server.requests().size();
        // The third RIGHT comes after the last image, and focus stays on the viewer's image.
        keys(driver, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        String loaded = String.join(" ", driver.server.requests().subList(requests, driver.server.requests().size()));
        assertTrue(loaded, loaded.contains("intro2_large") && loaded.contains("intro3_large"));
        assertEquals(R.id.show_big_picture_image, focusedId(driver));

        keys(driver, KEYCODE_BACK);
        // BACK gives focus to the thumbnail of the image shown last, the third one, not the first
        // one that opened the viewer.
        assertEquals(R.id.game_detail_info_image_desc_3, focusedId(driver));
        assertTrue(page(driver) instanceof GameDetailInfoFragment);
    }

    @Test
    public void anOfflineGameShowsTheNoticeAndLeavesItsDetail() {
        AppDriver driver = openCategory(0);
        // In the four-column grid, DOWN moves from position 0 to position 4, the fifth game. That
        // game opens as offline.
        keys(driver, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        assertEquals(R.id.game_offline_btn_play_other_game, focusedId(driver));
        assertTrue(driver.showsText("很抱歉，该游戏已下线"));

        // OK on 去玩其他游戏 closes the notice and the detail, and focus goes back to the category grid.
        keys(driver, KEYCODE_DPAD_CENTER);
        assertFalse(driver.showsText("很抱歉，该游戏已下线"));
        assertTrue(page(driver) instanceof CategoryDetailFragment);
        assertEquals(R.id.category_detail_grid_view, focusedId(driver));
    }

    @Test
    public void theOfflineNoticeOfACategoryRemovesTheGameFromTheList() {
        AppDriver driver = openCategory(0);
        CategoryDetailFragment category = (CategoryDetailFragment) page(driver);
        GridView grid = driver.activity.findViewById(R.id.category_detail_grid_view);
        // as the category page reports an offline game (type 100) at position 4
        category.showGameOffline(113, "旧日迷城", 4);
        driver.settle(500);
        assertTrue(driver.showsText("去玩其他游戏"));

        keys(driver, KEYCODE_BACK);
        assertFalse(driver.showsText("很抱歉，该游戏已下线"));
        // After the notice closes, the adapter has dropped that position, so 5 games become 4.
        assertEquals(4, grid.getAdapter().getCount());
        assertFalse(AppDriver.describe(grid).contains("旧日迷城"));
        assertEquals(grid, driver.focused());
    }

    @Test
    public void aDeepLinkOpensTheOfflineNoticeWhoseFocusEndsWithIt() {
        // A deep link to game 113 opens the offline notice straight away, with its button focused.
        AppDriver driver = deepLink("page=game_card_page_game_detail&game_id=113");
        assertEquals(R.id.game_offline_btn_play_other_game, focusedId(driver));
        // No category page lies under a deep-linked notice, so leaving it puts focus on the 热门
        // tab.
        keys(driver, KEYCODE_DPAD_CENTER);
        assertEquals("TabItem \"热门\"", AppDriver.describe(driver.focused()));

        // back in the foreground the hidden notice keeps no focus
        driver.controller.pause().stop();
        driver.controller.restart().start().resume();
        View focused = driver.activity.getWindow().getDecorView().findFocus();
        // findFocus may be null after the restart. The test fails only if the offline button holds
        // focus, and the message shows what does.
        assertFalse(AppDriver.describe(focused), focused != null && focused.getId() == R.id.game_offline_btn_play_other_game);
    }

    @Test
    public void aDeepLinkToAGameOpensItsDetailOverTheTabs() {
        // a game without guide images and with one intro image
        AppDriver driver = deepLink("page=game_card_page_game_detail&game_id=115");
        // Focus starts on the start button, and the page holds a single preview player.
        assertEquals(R.id.game_detail_info_start_game, focusedId(driver));
        assertTrue(driver.showsText("掌上桌球"));
        assertEquals(1, players(driver));
        // With one intro image, only the first thumbnail is shown.
        assertTrue(driver.activity.findViewById(R.id.game_detail_info_image_desc_1).isShown());
        assertFalse(driver.activity.findViewById(R.id.game_detail_info_image_desc_2).isShown());

        keys(driver, KEYCODE_BACK);
        assertEquals("TabItem \"热门\"", AppDriver.describe(driver.focused()));

        // a later launch without data opens the main page
        driver.controller.pause().stop().destroy();
        // The old activity is destroyed, and a MAIN intent with no data starts afresh. No page
        // stands over the tabs, so the deep link does not carry over to a later launch.
        assertEquals(null, page(AppDriver.start(new Intent(Intent.ACTION_MAIN))));
    }
}
