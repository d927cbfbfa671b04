/*
 * Checks the first-frame path of a play session. Right after play, the loading overlay is visible,
 * one success is counted and the session has a WebSocket manager. Once the main looper's clock
 * passes FIRST_FRAME_DELAY_MS, the overlay is gone and the status and scene reports have followed.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.privilin.hmcp.saas_ui.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelevisionVideoViewSessionTest extends SdkSessionTestBase {

    @Test
    public void loadingGivesWayOnFirstFrame() throws Exception {
        videoView.play(playBundle());
        idle();

        View loading = overlayOf(R.id.dotFirst);
        assertNotNull("loading view added", loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1, listener.successes);
        assertTrue(videoView.isGameStart);
        assertNotNull(videoView.mWebSocketManager);

        idleFor(HmcpVideoView.FIRST_FRAME_DELAY_MS);

        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(listener.statuses.toString(), listener.statuses.contains("{\"status\":102,\"data\":\"\"}"));
        assertTrue(listener.scenes.toString(), listener.scenes.get(listener.scenes.size() - 2).contains("firstFrameArrival"));
        // The last scene is a JSON object whose extraInfo field is itself a JSON string, so it is
        // parsed twice to reach cur_rate.
        JSONObject playScene = new JSONObject(listener.scenes.get(listener.scenes.size() - 1));
        assertEquals("8000", new JSONObject(playScene.getString("extraInfo")).getString("cur_rate"));
    }
}
