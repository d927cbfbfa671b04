/*
 * Groups four home-page sections, top, recent, category and foot, each held in a private field
 * with a plain getter and setter.
 */
package com.ralrebex.game.model;

public class RecommendAndCategoryModel extends BaseModel {

    private HotTopModel hotTopModel;
    private HotRecentModel hotRecentModel;
    private HotCategoryModel hotCategoryModel;
    private HotFootModel hotFootModel;

    public HotTopModel getHotTopModel() {
        return hotTopModel;
    }

    public void setHotTopModel(HotTopModel hotTopModel) {
        this.hotTopModel = hotTopModel;
    }

    public HotRecentModel getHotRecentModel() {
        return hotRecentModel;
    }

    public void setHotRecentModel(HotRecentModel hotRecentModel) {
        this.hotRecentModel = hotRecentModel;
    }

    public HotCategoryModel getHotCategoryModel() {
        return hotCategoryModel;
    }

    public void setHotCategoryModel(HotCategoryModel hotCategoryModel) {
        this.hotCategoryModel = hotCategoryModel;
    }
    public HotFootModel getHotFootModel() {
        return hotFootModel;
    }

    public void setHotFootModel(HotFootModel hotFootModel) {
        this.hotFootModel = hotFootModel;
    }

    @Override
    public boolean hasData() {
        // True once all four sections are set; it does not look into the sections themselves, so a
        // section that is set but empty still counts.
        return hotTopModel != null
                && hotRecentModel != null
                && hotCategoryModel != null
                && hotFootModel != null;
    }
}
