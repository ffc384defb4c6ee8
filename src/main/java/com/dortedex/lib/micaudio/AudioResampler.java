/*
 * Changes the sample rate of PCM sample arrays by dropping or repeating whole samples, with no
 * interpolation or filtering. Both public overloads share the same checks and sizing helpers and
 * differ only in element type and size cap. A fractional accumulator decides, for each input
 * sample, how many copies go to the output.
 */
package com.dortedex.lib.micaudio;

import java.util.Arrays;

public class AudioResampler {

    /**
     * Caps count elements, not bytes, so the short cap is half the byte cap and both stay near the
     * same memory size.
     */
    private static final int MAX_BYTE_BUFFER_SIZE = 100_000_000; // 100 MB
    private static final int MAX_SHORT_BUFFER_SIZE = 50_000_000; // 50 million samples
    /**
     * Rates closer than this count as equal and skip resampling.
     */
    private static final double EPSILON = 1e-9;
    private static final int SAMPLE_RATE_RATIO_MATCH = 1;

    /**
     * Resamples raw PCM data if input and output sample rates differ.
     * If the sample rates match, the original data is returned to avoid unnecessary processing.
     */
    public static short[] resample(
            final short[] input,
            final int numberOfSamples,
            final double inputSampleRate,
            final double outputSampleRate) {
        // Returns the same array, not a copy, when the whole buffer is used, before any argument
        // checks, so callers must not assume a fresh buffer.
        if (Math.abs(outputSampleRate - inputSampleRate) < EPSILON) {
            return numberOfSamples >= 0 && numberOfSamples < input.length ? Arrays.copyOf(input, numberOfSamples) : input;
        }

        final double sampleRateRatio = validateAndComputeRatio(numberOfSamples, input.length, inputSampleRate, outputSampleRate);
        final short[] output = allocateShorts(numberOfSamples, sampleRateRatio);

        // Each input sample adds the ratio to the accumulator and is emitted once per whole unit
        // reached. Example 16000 to 8000 Hz: ratio 0.5, the accumulator goes 0.5 then 1.0, so
        // inputs 1, 3, 5 are kept. 8000 to 12000 Hz: ratio 1.5, input 0 is written once (leaving
        // 0.5) and input 1 twice (2.0), giving 3 outputs from 2.
        double accumulator = 0;
        int outputIndex = 0;
        for (int inputIndex = 0; inputIndex < numberOfSamples; inputIndex++) {
            accumulator += sampleRateRatio;
            // The length bound prevents a write past the end when floating-point sums reach one
            // more whole unit than the rounded size allows.
            while (accumulator >= SAMPLE_RATE_RATIO_MATCH && outputIndex < output.length) {
                output[outputIndex++] = input[inputIndex];
                accumulator -= SAMPLE_RATE_RATIO_MATCH;
            }
        }
        return output;
    }

    /**
     * Overloaded method to resample byte array input data.
     */
    public static byte[] resample(
            final byte[] input,
            final int numberOfSamples,
            final double inputSampleRate,
            final double outputSampleRate) {
        if (Math.abs(outputSampleRate - inputSampleRate) < EPSILON) {
            return numberOfSamples >= 0 && numberOfSamples < input.length ? Arrays.copyOf(input, numberOfSamples) : input;
        }

        // Same algorithm as the short overload, with each byte copied as one whole sample.
        final double sampleRateRatio = validateAndComputeRatio(numberOfSamples, input.length, inputSampleRate, outputSampleRate);
        final byte[] output = allocateBytes(numberOfSamples, sampleRateRatio);

        double accumulator = 0;
        int outputIndex = 0;
        for (int inputIndex = 0; inputIndex < numberOfSamples; inputIndex++) {
            accumulator += sampleRateRatio;
            while (accumulator >= SAMPLE_RATE_RATIO_MATCH && outputIndex < output.length) {
                output[outputIndex++] = input[inputIndex];
                accumulator -= SAMPLE_RATE_RATIO_MATCH;
            }
        }
        return output;
    }

    /**
     * Validates input parameters and computes the sample rate ratio.
     */
    private static double validateAndComputeRatio(
            final int numberOfSamples,
            final int dataLength,
            final double inputSampleRate,
            final double outputSampleRate) {
        if (inputSampleRate <= 0 || outputSampleRate <= 0) {
            throw new IllegalArgumentException("Sample rates must be positive. Source: " + inputSampleRate + ", Target: " + outputSampleRate);
        }
        // numberOfSamples may be less than the array length, so only a prefix of a larger buffer
        // is resampled; zero gives an empty output.
        if (numberOfSamples < 0 || numberOfSamples > dataLength) {
            throw new IllegalArgumentException(
                    "Invalid numberOfSamples: " + numberOfSamples + ", dataLength: " + dataLength);
        }
        return outputSampleRate / inputSampleRate;
    }

    private static short[] allocateShorts(final int numberOfSamples, final double sampleRateRatio) {
        return new short[computeResampledSize(numberOfSamples, sampleRateRatio, MAX_SHORT_BUFFER_SIZE)];
    }

    private static byte[] allocateBytes(final int numberOfSamples, final double sampleRateRatio) {
        return new byte[computeResampledSize(numberOfSamples, sampleRateRatio, MAX_BYTE_BUFFER_SIZE)];
    }

    private static int computeResampledSize(
            final int numberOfSamples,
            final double sampleRateRatio,
            final int maxSize) {
        // The product is computed in double, so it cannot wrap around like an int and is checked
        // before the cast. Example: 320 samples at ratio 0.5 give 160, at ratio 1.5 give 480.
        final double size = numberOfSamples * sampleRateRatio;
        if (size > Integer.MAX_VALUE || size < 0) {
            throw new IllegalArgumentException(
                    "Resampled buffer size overflow. numberOfSamples: " + numberOfSamples + ", sampleRateRatio: " + sampleRateRatio + ", computed size: " + size);
        }
        if (size > maxSize) {
            throw new IllegalArgumentException(
                    "Resampled buffer size exceeds reasonable limit. numberOfSamples: " + numberOfSamples + ", sampleRateRatio: " + sampleRateRatio + ", computed size: " + size);
        }
        // Rounded down, so 3 samples at ratio 0.5 give size 1.5 and an array of length 1.
        return (int) Math.floor(size);
    }

}
