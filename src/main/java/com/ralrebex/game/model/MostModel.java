/*
 * Combines a top-recommendation model and a most-played model; hasData is true only when both are
 * non-null and each reports data of its own.
 */
package com.ralrebex.game.model;

import java.io.Serializable;

public class MostModel extends BaseModel implements Serializable {
    private static final String TAG = MostModel.class.getSimpleName();
    public MostTopModel mostTopModel;
    public MostPlayedGameModel mostPlayedGameModel;

    @Override
    public boolean hasData() {
        return mostTopModel != null && mostTopModel.hasData()
                && mostPlayedGameModel != null && mostPlayedGameModel.hasData();
    }
}
