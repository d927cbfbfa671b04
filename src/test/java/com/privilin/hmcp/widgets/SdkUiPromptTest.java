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
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUiPromptTest extends SdkSessionTestBase {

    @Test
    public void noNetworkShowsNetworkPrompt() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        videoView.play(playBundle());
        idle();

        View prompt = overlayOf(R.id.ivPromptIcon);
        assertNotNull("prompt view added", prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        TextView text = (TextView) prompt.findViewById(R.id.tvPrompt);
        assertEquals(activity.getString(R.string.privilin_hmcp_network_unavailable_prompt), text.getText().toString());
        assertTrue(listener.networks.contains(NetWorkState.NO_NETWORK));
        assertEquals(0, listener.successes);
    }

    @Test
    public void timeoutStatusShowsMessageWithCode() {
        playToFirstFrame();

        videoView.UiMessageSend(StatusCallbackUtil.getCallbackData(23, "连接游戏超时"));
        idle();

        TextView text = (TextView) overlayOf(R.id.ivPromptIcon).findViewById(R.id.tvPrompt);
        assertEquals("连接游戏超时[100099009]", text.getText().toString());
        assertTrue(listener.playerErrors.toString(), listener.playerErrors.contains("100099009:连接游戏超时"));
    }
}
