/*
 * Starts the app, closes the start-up questionnaire and checks the main page: the labels of the
 * four tabs and the header, that the ViewPager is on page 1 whose adapter item is a
 * NewRecommendFragment, and that the focus is on the TabItem for 热门.
 */
package com.ralrebex.game;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ralrebex.game.fragment.NewRecommendFragment;
import com.ralrebex.game.view.TabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheMainPageWithFourTabsAndTheHotTabSelected() {
        AppDriver driver = AppDriver.start();
        driver.press(KeyEvent.KEYCODE_BACK); // closes the start-up questionnaire
        // 1000 ms of looper time lets the pages load before the shown texts are read.
        driver.settle(1000);
        for (String text : new String[]{"我的", "热门", "遥控器游戏", "大家都在玩", "登录", "开通会员"}) {
            assertTrue(text, driver.texts().contains(text));
        }
        ViewPager pager = driver.activity.findViewById(R.id.main_fragment_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof NewRecommendFragment);
        assertTrue(driver.focused() instanceof TabItem);
        // The focused tab is identified by the quoted label at the end of its description.
        assertTrue(AppDriver.describe(driver.focused()).endsWith("\"热门\""));
    }
}
