package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewControlTest extends SdkSessionTestBase {

    @Test
    public void switchesResolutionThenExits() throws Exception {
        playToFirstFrame();
        ResolutionInfo target = HmcpManager.getInstance().getResolutionDatas().get(1);

        videoView.onSwitchResolution(1, target, 0);
        idleFor(HmcpVideoView.SWITCH_DELAY_MS);

        assertEquals(target, videoView.mCurResolution);
        JSONObject cred = new JSONObject(listener.scenes.get(listener.scenes.size() - 1));
        assertEquals("cred", cred.getString("sceneId"));
        assertEquals(target.peakBitRate, new JSONObject(cred.getString("extraInfo")).getString("cur_rate"));
        assertTrue(listener.statuses.contains("{\"status\":2,\"data\":\"\"}"));

        videoView.onExitGame();
        idle();

        assertEquals(1, listener.exits);
        assertNull(videoView.mWebSocketManager);
    }
}
