package com.dortedex.mobileapps.rtspclient.lib;

/**
 * The audio stream's parameters as the native client gives them: {sample rate, channel count}.
 */
public class AudioParameters {

    private static final int SAMPLE_RATE_INDEX = 0;
    private static final int CHANNEL_COUNT_INDEX = 1;

    private final int sampleRate;
    private final int channelCount;

    public AudioParameters(int[] parameters) {
        sampleRate = parameters.length > SAMPLE_RATE_INDEX ? parameters[SAMPLE_RATE_INDEX] : 0;
        channelCount = parameters.length > CHANNEL_COUNT_INDEX ? parameters[CHANNEL_COUNT_INDEX] : 0;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
