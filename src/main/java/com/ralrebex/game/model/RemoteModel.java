/*
 * Bundles the top introduction data and the remote-control game groups, and reports data only when
 * both parts are present and each part reports data of its own.
 */
package com.ralrebex.game.model;

import java.io.Serializable;

/**
 * Remote modle (包括 上部介绍，遥控器等部分数据)
 */
public class RemoteModel extends BaseModel implements Serializable{

    private final static String TAG = RemoteModel.class.getSimpleName();

    public RemoteTopModel remoteTopModel; // RemoteTopModel

    public RemoteControlGameModel remoteControlGameModel; // RemoteControlGameModel

    @Override
    public boolean hasData() {
        return remoteTopModel != null && remoteTopModel.hasData()
                && remoteControlGameModel != null && remoteControlGameModel.hasData();
    }
}
