/*
 * Declares how the main screen is assembled. The caller supplies fragments with matching titles
 * and a custom tab layout with key listeners, and can later read back the recommend and membership
 * fragments and the tab layout.
 */
package com.ralrebex.game.callback;

import android.support.v4.app.Fragment;

import com.ralrebex.game.fragment.MembershipFragment;
import com.ralrebex.game.fragment.NewRecommendFragment;
import com.ralrebex.game.view.CustomedTabLayout;
import com.ralrebex.game.view.TabItem;

import java.util.List;

public interface IMainView extends IView {

    NewRecommendFragment getRecommendFragment();

    MembershipFragment getMembershipFragment();

    /**
     * Set up Fragment collection and title collection.
     */
    void addFragmentList(List<Fragment> mFragmentList, List<String> fragmentTitle);

    /**
     * Add custom Tablayout and associated listener methods.
     */
    void addTabLayout(CustomedTabLayout customedTabLayout, List<TabItem.OnSomeKeyListener> listeners);

    CustomedTabLayout getCustomedTabLayout();
}
