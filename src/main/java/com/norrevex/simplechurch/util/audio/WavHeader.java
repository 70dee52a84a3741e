/*
 * Builds the 44-byte RIFF/WAVE header for 8000 Hz mono audio with 8-bit samples. Format code 7
 * marks the data as mu-law. writeToStream writes the header with a given data length; WavCapture
 * passes 0 when a recording starts. updateFile later overwrites the header in place, using the
 * file size minus 44 as the data length.
 */
package com.norrevex.simplechurch.util.audio;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WavHeader
{
	private static final int HEADER_LENGTH = 44;
	private static final int SAMPLE_RATE = 8000;
	private static final int TOTAL_CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 8;

	private static byte[] intToBytes(int value)
	{
		return intToBytes(value, 4);
	}

	private static byte[] shortToBytes(int value)
	{
		return intToBytes(value, 2);
	}

	/**
	 * Writes the lowest byte first (little-endian), as WAV requires. For example, 8000 (0x1F40)
	 * becomes 0x40, 0x1F, 0x00, 0x00.
	 */
	private static byte[] intToBytes(int value, int bytes)
	{
		byte[] data = new byte[bytes];
		for(int i = 0; i < bytes; i++)
			data[i] = (byte)( value >> (i*8) );
		return data;
	}

	private static byte[] create(int len)
	{
		byte[] dataLength = intToBytes(len);
		byte[] bitsPerSample = shortToBytes(BITS_PER_SAMPLE);
		// Block align equals channels times bytes per sample: 1 * 1 = 1.
		byte[] blockAlign = shortToBytes(1);
		// Byte rate is 8000 samples per second * 1 channel * 1 byte = 8000.
		byte[] byteRate = intToBytes(SAMPLE_RATE);
		// The RIFF size counts everything after its own 8 bytes: the remaining 36 header bytes
		// plus the data.
		byte[] riffLength = intToBytes(len + 36);
		byte[] sampleRate = intToBytes(SAMPLE_RATE);
		byte[] channels = shortToBytes(TOTAL_CHANNELS);
		byte[] format = shortToBytes(7);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			baos.write(new byte[] {'R', 'I', 'F', 'F'});
			baos.write(riffLength);
			baos.write(new byte[] {'W', 'A', 'V', 'E'});

			baos.write(new byte[] {'f', 'm', 't', ' '});
			baos.write(intToBytes(16)); // fmt subchunk length
			baos.write(format);
			baos.write(channels);
			baos.write(sampleRate);
			baos.write(byteRate);
			baos.write(blockAlign);
			baos.write(bitsPerSample);

			baos.write(new byte[] {'d', 'a', 't', 'a'});

			baos.write(dataLength);

			return baos.toByteArray();
		}
		catch (IOException ex)
		{
			Log.e("Create WAV", ex.getMessage());
			return baos.toByteArray();
		}
	}

	public static void updateFile(File afile)
	{
		// Example: a 16044-byte file gives a data length of 16000 and a RIFF size of 16036.
		int len = (int) afile.length() - HEADER_LENGTH;
		byte[] header = create(len);

		try
		{
			RandomAccessFile raf = new RandomAccessFile(afile, "rw");
			// Writing from offset 0 replaces only the 44 header bytes and leaves the audio data
			// after them untouched.
			raf.seek(0);
			raf.write(header);
			raf.close();
		}
		catch (FileNotFoundException e)
		{
			Log.e("HEADER", "Tried to append header to invalid file: " + e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			Log.e("HEADER", "IO Error during header append: " + e.getLocalizedMessage());
		}
	}

	public static void writeToStream(OutputStream stream, int len) throws IOException
	{
		byte[] header = create(len);
		stream.write(header);
	}
}
