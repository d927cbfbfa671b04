package com.ralrebex.game;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The manifest's Application: Tinker loads any installed patch first, then hands every
 * Application callback to the delegate MyApplicationLike.
 */
public class GameApplication extends TinkerApplication {

    public GameApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.ralrebex.game.MyApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
