package com.dortedex.lib.micaudio;

import com.dortedex.lib.micaudio.transcoder.AudioEncoding;
import com.dortedex.lib.micaudio.transcoder.AudioTranscoder;

import java.io.IOException;
import java.io.PipedOutputStream;

/**
 * The writing end of the audio pipe: PCM written by the source is resampled from the source's to
 * the sink's sample rate and transcoded into the sink's encoding before it enters the pipe.
 */
public class AudioPipedOutputStream extends PipedOutputStream {

    private final AudioEncoding encoding;
    private final int sourceSampleRate;
    private final int sinkSampleRate;
    private final AudioTranscoder transcoder;

    public AudioPipedOutputStream(AudioEncoding encoding, int sourceSampleRate, int sinkSampleRate,
                                  AudioTranscoder transcoder) {
        this.encoding = encoding;
        this.sourceSampleRate = sourceSampleRate;
        this.sinkSampleRate = sinkSampleRate;
        this.transcoder = transcoder;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] data;
        if (encoding == AudioEncoding.PCM) {
            short[] samples = ArrayData.toShorts(b, off, len);
            samples = AudioResampler.resample(samples, samples.length, sourceSampleRate, sinkSampleRate);
            data = new ArrayData(samples).getBytes();
        } else {
            data = new byte[len];
            System.arraycopy(b, off, data, 0, len);
        }
        byte[] encoded = transcoder.transcode(data);
        super.write(encoded, 0, encoded.length);
    }
}
