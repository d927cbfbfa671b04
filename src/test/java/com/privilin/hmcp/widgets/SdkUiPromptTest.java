/*
 * Drives a video view through play requests and status messages under Robolectric, then checks the
 * prompt overlay that results: its icon view, its text and what the listener records. Each test
 * either starts play and idles the main looper, or reaches the first frame through the base class.
 * It then sends status callbacks built by StatusCallbackUtil through UiMessageSend. idle() runs
 * the posted UI work before the overlay is looked up.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.privilin.hmcp.enums.NetWorkState;
import com.example.saas_ui.UIcode.dialog.VideoDialog;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkUiPromptTest extends SdkSessionTestBase {

    @Test
    public void noNetworkShowsNetworkPrompt() {
        // Clearing the shadow's active network makes the device look offline before play starts,
        // so the play request meets no network.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        videoView.play(playBundle());
        idle();

        View prompt = overlayOf(R.id.ivPromptIcon);
        assertNotNull("prompt view added", prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        TextView text = prompt.findViewById(R.id.tvPrompt);
        // The prompt text must be the network-unavailable string resource, the listener must have
        // recorded NO_NETWORK, and no successful start may be counted.
        assertEquals(activity.getString(R.string.privilin_hmcp_network_unavailable_prompt), text.getText().toString());
        assertTrue(listener.networks.contains(NetWorkState.NO_NETWORK));
        assertEquals(0, listener.successes);
    }

    @Test
    public void timeoutStatusShowsMessageWithCode() {
        playToFirstFrame();

        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(23, "连接游戏超时"));
        idle();

        TextView text = overlayOf(R.id.ivPromptIcon).findViewById(R.id.tvPrompt);
        // The shown text is the status message with the code 100099009 in brackets, while the
        // error listener receives code and message joined by a colon.
        assertEquals("连接游戏超时[100099009]", text.getText().toString());
        assertTrue(listener.playerErrors.toString(), listener.playerErrors.contains("100099009:连接游戏超时"));
    }

    @Test
    public void refusedQueueReplacesTheQueueDialogWithItsPrompt() {
        playToFirstFrame();

        // Status 7 is sent and idled first so its UI is on screen when status 10 arrives; the
        // overlay found afterwards must carry status 10's message.
        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(7, "排队中"));
        idle();
        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(10, "排队被拒绝"));
        idle();

        View prompt = overlayOf(R.id.ivPromptIcon);
        assertNotNull("refusal prompt", prompt);
        assertEquals("排队被拒绝", ((TextView) prompt.findViewById(R.id.tvPrompt)).getText().toString());
    }

    @Test
    public void errorUnderTheQueueDialogWhileTheIntroVideoPlaysWaitsForTheDialog() throws Exception {
        // The test writes nothing into the temp file; it only stores the file's path under
        // VideoDialog's intro-video key before play.
        File intro = File.createTempFile("intro", ".mp4");
        DataUtils.getSharedInstance(activity).putPreferences(VideoDialog.KEY_INTRO_VIDEO_PATH, intro.getPath());
        videoView.play(playBundle());
        idle();

        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(7, "排队中"));
        // Both messages go in before a single idle, so status 29 arrives while status 7's UI is
        // still up; its data is a JSON object with errorCode and errorMessage.
        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(29, "{\"errorCode\":\"1\",\"errorMessage\":\"出错\"}"));
        idle();

        // the queue dialog holds later prompts back, so no error prompt is built to hide
        assertTrue(listener.playerErrors.toString(), listener.playerErrors.isEmpty());
    }
}
