package com.dortedex.lib.streaming.http;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayOutputStream;

/**
 * HTTP streams give the video configuration as an AVCDecoderConfigurationRecord (H.264) or
 * HEVCDecoderConfigurationRecord (H.265); the decoder wants the parameter sets as start-code
 * prefixed NAL units. Data that already has start codes, or of another codec, is left as it is.
 */
public final class HttpStreamConverter {

    private static final byte[] START_CODE = {0, 0, 0, 1};

    private HttpStreamConverter() { }

    public static byte[] attemptConvertVideoExtraData(String codecName, byte[] extraData) {
        if (extraData == null || extraData.length == 0 || HttpStreamHelper.startsWithStartCode(extraData)
                || extraData[0] != 1) {
            return extraData;
        }
        try {
            if ("h264".equalsIgnoreCase(codecName)) {
                return convertAvcC(extraData);
            } else if ("hevc".equalsIgnoreCase(codecName) || "h265".equalsIgnoreCase(codecName)) {
                return convertHvcC(extraData);
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            AxisLog.w("Could not convert video configuration data of " + codecName + ": " + e);
            return null;
        }
        return extraData;
    }

    private static byte[] convertAvcC(byte[] data) {
        ByteReader reader = new ByteReader(data);
        // version, profile, compatibility, level, length size
        reader.skipBytes(5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int spsCount = reader.readUnsignedByte() & 0x1F;
        copyParameterSets(data, reader, spsCount, out);
        int ppsCount = reader.readUnsignedByte();
        copyParameterSets(data, reader, ppsCount, out);
        return out.toByteArray();
    }

    private static byte[] convertHvcC(byte[] data) {
        ByteReader reader = new ByteReader(data);
        // the fixed 22 bytes before the arrays
        reader.skipBytes(22);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int arrayCount = reader.readUnsignedByte();
        for (int i = 0; i < arrayCount; i++) {
            // array completeness and NAL unit type
            reader.skipBytes(1);
            copyParameterSets(data, reader, reader.readUnsignedShort(), out);
        }
        return out.toByteArray();
    }

    private static void copyParameterSets(byte[] data, ByteReader reader, int count, ByteArrayOutputStream out) {
        for (int i = 0; i < count; i++) {
            int length = reader.readUnsignedShort();
            int start = reader.getPosition();
            reader.skipBytes(length);
            out.write(START_CODE, 0, START_CODE.length);
            out.write(data, start, length);
        }
    }
}
