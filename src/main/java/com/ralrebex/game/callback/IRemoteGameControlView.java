/*
 * Extends INewBaseView with callbacks for a list of remote-control games and for top data.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.RemoteControlGameModel;
import com.ralrebex.game.model.RemoteTopModel;

import java.util.List;

public interface IRemoteGameControlView extends INewBaseView {
    void getRemoteContolGameDataSuccess(List<RemoteControlGameModel.ListBean> listBeanBeans);
    void getTopDataSuccess(RemoteTopModel.DataBean data);
}
