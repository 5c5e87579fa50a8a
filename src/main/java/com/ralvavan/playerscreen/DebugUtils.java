/*
 * Debug helpers: one formats native-heap and Java-runtime memory figures in megabytes, and the
 * other reads a whole file into a byte array. When asked, the file reader hands those bytes to a
 * PlaceholderRequest built from PlayerState.currentPath and returns whatever that request
 * produces.
 */
package com.ralvavan.playerscreen;

import android.os.Debug;

import com.ralvavan.placeholder.PlaceholderRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

final public class DebugUtils {

	public static boolean debugEnabled = false; 

	/**
	 * build heap and allocation information
	 * @param clazz
	 */
	public static void logHeapUsage(Class<?> clazz) {

		// Dividing by 1048576.0 (bytes per MB) keeps the fraction, so 3670016 bytes becomes 3.50.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()/1048576.0); 
		Double available = new Double(Debug.getNativeHeapSize()/1048576.0);
		Double free = new Double(Debug.getNativeHeapFreeSize()/1048576.0);

		// Two fraction digits are always shown, so 3.5 prints as 3.50 and 3 as 3.00.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		StringBuilder heapLog = new StringBuilder();
		heapLog.append("debug.heap native: allocated ").append(df.format(allocated)).append("MB of ").append(df.format(available)).append("MB (")
		.append(df.format(free)).append("MB free) in [").append(clazz.getName().replaceAll("com.myapp.android.", "")).append("]");

		// Here the division by 1048576L is done on longs, so the value is cut to whole MB before
		// formatting: 3670016 bytes gives 3, printed as 3.00.
		Double runtimeAllocated = new Double(Runtime.getRuntime().totalMemory() / 1048576L);
		Double runtimeMax = new Double(Runtime.getRuntime().maxMemory() / 1048576L);
		Double runtimeFree = new Double(Runtime.getRuntime().freeMemory() / 1048576L);

		StringBuilder runtimeLog = new StringBuilder();
		runtimeLog.append("debug.memory: allocated: ").append(df.format(runtimeAllocated)).append("MB of ")
		.append(df.format(runtimeMax)).append("MB (").append(df.format(runtimeFree)).append("MB free)");
	}

	/**
	 * open and read a whole file, optionally passing its bytes through a request
	 * @param filePath
	 * @param pageTitle
	 * @param usePlaceholderScheme
	 * @return the bytes read, or the request's result
	 */
	public static byte[] readFileBytes(String filePath, String pageTitle, boolean usePlaceholderScheme) {

		// Stays null when the file cannot be opened, because the buffer is allocated only after
		// the stream opens.
		byte[] result = null;
		boolean error = false;

		String bookName = "";
		File appFile = null; 
		try {

			appFile = new File(filePath);
			bookName = appFile.getName(); 

			// expected length
			int expectedLength = (int)appFile.length();

			// open input stream
			FileInputStream fis = new FileInputStream(appFile);

			// init our local buffer
			result = new byte[expectedLength];

			// read bytes
			int bytesLeft = result.length;
			int bytesRead = 0;
			int offset = 0;

			// A read may return fewer bytes than asked, so reading goes on until the buffer is
			// full; a return of -1 (end of stream) or 0 stops early and leaves the rest of the
			// buffer zero-filled.
			while (bytesLeft > 0) {
				bytesRead = fis.read(result, offset, bytesLeft);
				if (bytesRead > 0) {
					offset += bytesRead;
					bytesLeft -= bytesRead;
				} else {
					break; 
				}
			}

			// close input stream
			fis.close();

		} catch (FileNotFoundException e) {
			StringBuilder errorLog = new StringBuilder();
			errorLog.append("FileNotFound => ").append(appFile.getAbsolutePath());
			error = true; 
		} catch (IOException e) {
			StringBuilder errorLog = new StringBuilder();
			errorLog.append("IOException => ").append(appFile.getAbsolutePath());
			// An I/O error drops any partly read data, so the caller gets null.
			result = null;
			error = true; 
		}
		
		// apply placeholder if requested and the file was read correctly
		if (usePlaceholderScheme) {
			// The request runs only after a successful read, so on error null is returned
			// unchanged; otherwise the request's output replaces the file bytes.
			if (!error) {
				PlaceholderRequest placeholderRequest = new PlaceholderRequest(PlayerState.currentPath, bookName, pageTitle); 
				placeholderRequest.data = result;
				result = placeholderRequest.execute(); 
			}
		}

		return result;

	}


}
