/*
 * Checks in the background whether a document folder matches an expected hash, then reports the
 * result to a listener on the UI thread. collectFileHashes MD5-hashes the content of each listed
 * file except the excluded names. Descriptor files are hashed whole and others only by their first
 * 40960 bytes. It joins the per-file hashes twice, once in sorted-file order and once in
 * sorted-hash order, and hashes each join. doInBackground salts each of the two folder hashes with
 * the package name and salt and accepts the folder if either matches.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class HashCheckTask extends AsyncTask<Void,Void,Boolean>
{
	private Context context;
	private HashCheckListener listener;
	
	/**
	 * Files whose extension is in this list are read in full instead of being cut at 40960 bytes.
	 */
	private static final List<String> documentExtensions = new ArrayList<String>(Arrays.asList(".proj",".xml"));
	private String documentPath;
	private String salt;
	private String expectedHash;
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Matched against the bare file name, so any file with exactly one of these names is left
		// out of both fingerprints.
		List<String> forbiddenFiles = new ArrayList<String>();
		forbiddenFiles.add(".nomedia");
		forbiddenFiles.add(".readerpersistence");
		
		boolean isValidHash = false;
		
        // Empty when the path is not a directory or reading fails, in which case the loop never
        // runs and the task reports false.
        List<String> resultList = collectFileHashes(documentPath, forbiddenFiles);

		for (String hash : resultList)
		{
			String hexa = MD5.getHashString(this.context.getPackageName() + this.salt + hash);


            // An empty expected hash can never match, whatever the computed value.
            isValidHash = hexa.equals(this.expectedHash) && this.expectedHash.length() > 0;

			if (isValidHash)
			{
                //Hash is OK! -> No need to test others
				break;
			}
		}
		
		return isValidHash;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		
		// Runs on the UI thread; with no listener the result is simply dropped.
		if (this.listener != null)
        {
            this.listener.onHashChecked(result);
        }
	}
	
	public interface HashCheckListener 
	{
		void onHashChecked(boolean valid);
	}

    public HashCheckTask(Context context, HashCheckListener listener, String documentPath, String salt, String expectedHash)
    {
        this.context = context;
        this.listener = listener;
        this.documentPath = documentPath;
        this.salt = salt;
        this.expectedHash = expectedHash;
    }

    private List<String> collectFileHashes(String _directoryPath, List<String> forbiddenFiles)
    {
        List<String> result = new ArrayList<String>();
        List<String> resultList = new ArrayList<String>();
        File directory = new File(_directoryPath);

        // Reused for every file of at least 40960 bytes, which avoids allocating a fresh array for
        // each large file.
        byte[] buffer = new byte[40960];

        try
        {
            if (directory.isDirectory())
            {
                List<File> dirObjList = FileUtils.listFiles(directory, null, new FileFilter()
                {
                    @Override
                    public boolean accept(File pathname)
                    {
                        return pathname.isDirectory() && !pathname.getName().startsWith(".");
                    }
                }, true);

                // Sorting by path gives the first fingerprint a fixed file order regardless of
                // listing order.
                Collections.sort(dirObjList);

                StringBuilder fileSB = new StringBuilder();

                StringBuilder resultSB = new StringBuilder();
                for (File _file : dirObjList)
                {
                    if (!forbiddenFiles.contains(_file.getName()))
                    {
                        fileSB.setLength(0);
                        InputStream is = null;
                        try
                        {
                            is = InputStreamFactory.getInstance().createInputStream(_file.getAbsolutePath());

                            byte[] bytes;
                            // document descriptors are hashed whole, other files only by their first bytes
                            if (documentExtensions.contains(FileUtils.getExtension(_file)))
                            {
                                bytes = new byte[(int) _file.length()];
                                IOUtils.read(is, bytes);
                            }
                            else
                            {
                                // E.g. a 100000-byte file gives len 40960 and reads into the
                                // shared buffer, while a 500-byte file gets an exact 500-byte
                                // array.
                                int len = Math.min((int) _file.length(), 40960);
                                if (len < 40960)
                                {
                                    bytes = new byte[len];
                                }
                                else
                                {
                                    bytes = buffer;
                                }
                                IOUtils.read(is, bytes);
                            }
                            fileSB.append(CryptoUtils.md5(bytes));
                            resultSB.append(fileSB.toString());
                            resultList.add(fileSB.toString());
                        }
                        finally
                        {
                			// Closes the stream even when the read throws.
                			IOUtils.closeQuietly(is);
                        }
                    }
                }
                // Sorting the hash strings makes the second fingerprint independent of file names
                // and locations.
                Collections.sort(resultList);
                StringBuilder secondResultSB = new StringBuilder();
                for (String string : resultList)
                {
                    secondResultSB.append(string);
                }

                // The path-ordered fingerprint comes first and the hash-ordered one second; either
                // may match.
                result.add(MD5.getHashString(resultSB.toString()));
                result.add(MD5.getHashString(secondResultSB.toString()));
            }
        }
        catch (IOException e)
        {
            // Any IOException skips both additions, so an empty list is returned.
            new StringBuilder("Error when create Package hash : ").append(e.getMessage());
        }
        return result;
    }
}
