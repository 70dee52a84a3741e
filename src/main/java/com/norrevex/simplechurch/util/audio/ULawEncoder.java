/*
 * Converts little-endian signed 16-bit PCM bytes into 8-bit mu-law codes, writing one output byte
 * for every two input bytes. Each sample is first scaled down to about ±8192, then placed in one
 * of eight segments by its size. Within a segment, larger values give smaller codes: positive
 * values count down from 0xff, and negative values count down from 0x7f.
 */
package com.norrevex.simplechurch.util.audio;

public final class ULawEncoder
{
    private static final int SCALE_BITS = 16;
    private static final int MAX_ULAW = 8192;

    /**
     * size counts samples, not bytes, so buf_in must hold 2*size bytes from in_offset and buf_out
     * must hold size bytes from out_offset. The offsets are parameters, so the caller's own values
     * do not change.
     */
    public static void encode(byte[] buf_in, int in_offset, byte[] buf_out, int out_offset, int size)
    {
        for (int i = 0; i < size; ++i)
        {
            // The low byte is masked so it stays unsigned, while the high byte keeps its sign. For
            // example, bytes 0x00,0x80 give 0 + (-128 << 8) = -32768.
            int sample = (buf_in[in_offset++] & 0xff) + (buf_in[in_offset++] << 8);
            // A 16-bit sample's full scale, 1 << 15, maps to MAX_ULAW, the range the segments below cover.
            sample = (sample * MAX_ULAW) >> (SCALE_BITS - 1);
            // Worked example: -32768 * 8192 >> 15 = -8192, which is below -8159 and so encodes to
            // 0x00. 32767 scales to 8191, which is above 8158 and clamps to 0x80.
            byte encoded;

            if (sample >= 0)
            {
                // Only zero reaches this branch. Example: sample 100 falls in (94, 222], giving
                // 0xd0 + (122 >> 3) = 0xdf.
                if (sample <= 0)
                    encoded = (byte) 0xff;
                else if (sample <= 30)
                    encoded = (byte) (0xf0 + ((30 - sample) >> 1));
                else if (sample <= 94)
                    encoded = (byte) (0xe0 + ((94 - sample) >> 2));
                else if (sample <= 222)
                    encoded = (byte) (0xd0 + ((222 - sample) >> 3));
                else if (sample <= 478)
                    encoded = (byte) (0xc0 + ((478 - sample) >> 4));
                else if (sample <= 990)
                    encoded = (byte) (0xb0 + ((990 - sample) >> 5));
                else if (sample <= 2014)
                    encoded = (byte) (0xa0 + ((2014 - sample) >> 6));
                else if (sample <= 4062)
                    encoded = (byte) (0x90 + ((4062 - sample) >> 7));
                else if (sample <= 8158)
                    encoded = (byte) (0x80 + ((8158 - sample) >> 8));
                else
                    encoded = (byte) 0x80;
            }
            else
            {
                // The negative segments mirror the positive ones, shifted by one. Example: -100
                // falls in [-223, -96], giving 0x50 + (123 >> 3) = 0x5f.
                if (-1 <= sample)
                    encoded = (byte) 0x7f;
                else if (-31 <= sample)
                    encoded = (byte) (0x70 + ((sample + 31) >> 1));
                else if (-95 <= sample)
                    encoded = (byte) (0x60 + ((sample + 95) >> 2));
                else if (-223 <= sample)
                    encoded = (byte) (0x50 + ((sample + 223) >> 3));
                else if (-479 <= sample)
                    encoded = (byte) (0x40 + ((sample + 479) >> 4));
                else if (-991 <= sample)
                    encoded = (byte) (0x30 + ((sample + 991) >> 5));
                else if (-2015 <= sample)
                    encoded = (byte) (0x20 + ((sample + 2015) >> 6));
                else if (-4063 <= sample)
                    encoded = (byte) (0x10 + ((sample + 4063) >> 7));
                else if (-8159 <= sample)
                    encoded = (byte) (0x00 + ((sample + 8159) >> 8));
                else
                    encoded = (byte) 0x00;
            }
            buf_out[out_offset++] = encoded;
        }
    }
}
