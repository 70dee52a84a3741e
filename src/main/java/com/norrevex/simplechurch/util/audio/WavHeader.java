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

	private static byte[] intToBytes(int value, int bytes)
	{
		byte[] data = new byte[bytes];
		for(int i = 0; i < bytes; i++)
			data[i] = (byte)( value >> (i*8) );
		return data;
	}

	private static byte[] create(int len)
	{
		byte[] slen = intToBytes(len);
		byte[] sbps = shortToBytes(8);
		byte[] sba = shortToBytes(1);
		byte[] sbr = intToBytes(SAMPLE_RATE);
		byte[] ssigned = intToBytes(len + 36);
		byte[] ssr = intToBytes(SAMPLE_RATE);
		byte[] stc = shortToBytes(1);
		byte[] sfmt = shortToBytes(7);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			baos.write(new byte[] {'R', 'I', 'F', 'F'});
			baos.write(ssigned);
			baos.write(new byte[] {'W', 'A', 'V', 'E'});

			baos.write(new byte[] {'f', 'm', 't', ' '});
			baos.write(intToBytes(16)); // fmt subchunk length
			baos.write(sfmt);
			baos.write(stc);
			baos.write(ssr);
			baos.write(sbr);
			baos.write(sba);
			baos.write(sbps);

			baos.write(new byte[] {'d', 'a', 't', 'a'});

			baos.write(slen);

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
		int len = (int) afile.length() - HEADER_LENGTH;
		byte[] header = create(len);

		try
		{
			RandomAccessFile raf = new RandomAccessFile(afile, "rw");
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
