/*
 * Declares a category-detail view that takes on the presenter, view, key and adapter callback
 * contracts, but every body is empty or returns a fixed value. It supplies no sub content view,
 * reports title position 0, and leaves every key to default handling.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralrebex.game.callback.ICategoryDetailView;
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.presenter.CategoryDetailPresenter;

import java.util.List;

public class HorizontalCategoryDetailFragment extends BaseFragment<CategoryDetailPresenter> implements
        ICategoryDetailView, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    @Override
    public int getTitlePosition() {
        // The title position is always 0, whatever the fragment's state.
        return 0;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No sub content view is inflated; the method always returns null.
        return null;
    }

    @Override
    public void showCategoryList(List<GameItem> gameList, int selectedPos) {

    }

    @Override
    public void showGameOffline(long gameId, String name, int position) {

    }

    @Override
    public void showCategoryName(String title) {

    }

    @Override
    public void removeRecommendPageOfflineGame(long gameId) {

    }

    @Override
    public void showNoGamePage() {

    }

    @Override
    public void enterGameDetailPage(int selPos, GameItem game) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void requestFocus() {

    }

    /**
     * Returning false means no key is consumed here, so each event goes on to the default
     * handling.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void returnBack() {

    }
}
