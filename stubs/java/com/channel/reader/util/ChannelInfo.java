/*
 * Stand-in for the channel reader library's ChannelInfo (com.channel.reader.util), which cannot be
 * had. Written from the app's calls: it holds the distribution channel read by ChannelReader.
 */
package com.channel.reader.util;

public class ChannelInfo {
    private final String mChannel;

    public ChannelInfo(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }
}
