/*
 * Records mono 16-bit microphone audio at 8000 Hz on whichever thread runs it. Each buffer read is
 * mu-law encoded by ULawEncoder and appended to a WAV file that begins with a placeholder header.
 * When stopCapture clears the flag, the loop ends and the recorder is released. The stream is then
 * closed and WavHeader.updateFile rewrites the header with the real data length. Failures are
 * passed to the error handler, which is posted to the main looper.
 */
package com.norrevex.simplechurch.util.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class WavCapture implements Runnable
{

	public String voiceMessageFilename;
	/**
	 * The field is volatile so that a stopCapture call from another thread is seen by the
	 * recording loop.
	 */
	public volatile boolean isRecording;

	private WavCaptureTaskErrorHandler errorHandler;
	private AudioRecord recordInstance;
	private FileOutputStream outStream;
	private File voiceMessageFile;
	private int bufferSize;
	private Handler mHandler;

	public WavCapture(String voiceMessageFilename, WavCaptureTaskErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
		// Bound to the main looper, so the error handler runs on the UI thread even though run
		// works on a background thread.
		mHandler = new Handler(Looper.getMainLooper());
		this.voiceMessageFilename = voiceMessageFilename;
	}

	public void stopCapture()
	{
		isRecording = false;
	}

	@Override
	public void run()
	{
		// Raises the priority of the calling thread, so run is meant to execute on its own thread
		// rather than on the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		if (!prepareRecorder())
			return;
		if (!prepareOutput())
		{
			// The recorder already exists at this point, and this return skips the cleanup at the
			// end of run, so it is released here.
			recordInstance.release();
			return;
		}

		isRecording = true;

		byte[] buffer = new byte[bufferSize];
		int recordingSize;

		recordInstance.startRecording();

		try
		{
			while (isRecording)
			{
				recordingSize = recordInstance.read(buffer, 0, bufferSize);
				if (recordingSize < 0)
					throw new IOException(String.format(Locale.US, "Reading from the microphone failed with error %d", recordingSize));
				// Converts bytes read into a sample count at two bytes per sample. For example,
				// 640 bytes give 320 samples and 320 encoded bytes.
				recordingSize /= 2;
				byte[] encodedData = new byte[recordingSize];
				ULawEncoder.encode(buffer, 0, encodedData, 0, recordingSize);
				outStream.write(encodedData);
			}
		}
		catch (IOException ex)
		{
			// After this handler, control falls through to the cleanup below, so data written so
			// far is kept and the header is still updated.
			errorHandler.updateErrorMessage("An exception occurred when writing to disk or reading from the microphone\n" + ex.getLocalizedMessage() + "\nWhat you have recorded so far should be saved to disk.");
			runOnUiThread(errorHandler);
		}
		catch (OutOfMemoryError ex)
		{
			errorHandler.updateErrorMessage("Out of memory - what you recorded up to now has been saved.");
			runOnUiThread(errorHandler);
			System.gc();
		}

		Log.d("Capture", "Recording stopped");
		recordInstance.stop();
		recordInstance.release();
		try
		{
			// close and update the file header
			outStream.close();
			// This must follow close so that the file length counts all data, including what was
			// still buffered.
			WavHeader.updateFile(voiceMessageFile);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			outStream = null;
			voiceMessageFile = null;
		}
	}

	private boolean prepareOutput()
	{
		voiceMessageFile = new File(voiceMessageFilename);
		if (voiceMessageFile.exists())
		{
			boolean wasDeleted = voiceMessageFile.delete();
			Log.d("FILE", String.format(Locale.US, "Voice file deleted? %s", wasDeleted ? "Yes" : ""));
		}
		try
		{
			boolean createdFile = voiceMessageFile.createNewFile();
			Log.d("FILE", String.format(Locale.US,"Voice file created? %s", createdFile ? "Yes" : ""));

			//Open an output file stream, overwriting the file
			outStream = new FileOutputStream(voiceMessageFile);

			// Write a placeholder header so that its length is included in the size of voiceMessageFile
			WavHeader.writeToStream(outStream, 0);
		}
		catch (Exception ex)
		{
			errorHandler.updateErrorMessage("The audio file couldn't be created");
			runOnUiThread(errorHandler);
		}

		// outStream stays null when creating or opening the file failed, and run then stops
		// without recording.
		if (outStream == null)
			return false;

		return true;
	}

	private boolean prepareRecorder()
	{
		// The minimum buffer for 8000 Hz mono 16-bit input; an error code here means the format is
		// unsupported.
		int bufferUncompressed = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (AudioRecord.ERROR_BAD_VALUE == bufferUncompressed || AudioRecord.ERROR == bufferUncompressed)
		{
		    errorHandler.updateErrorMessage("Your audio hardware doesn't support the sampling rate you have specified.");
			runOnUiThread(errorHandler);
			return false;
		}

		// Twice the minimum is used both as the recorder's internal buffer and as the size of each
		// read.
		bufferSize = 2 * bufferUncompressed;

		recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// A failed AudioRecord setup does not throw, so only getState reveals it.
		if (AudioRecord.STATE_INITIALIZED != recordInstance.getState())
		{
			errorHandler.updateErrorMessage("Unable to access the audio recording hardware - is your mic working?");
			runOnUiThread(errorHandler);
			return false;
		}

		return true;
	}

	private void runOnUiThread(Runnable r)
	{
		mHandler.post(r);
	}
}
