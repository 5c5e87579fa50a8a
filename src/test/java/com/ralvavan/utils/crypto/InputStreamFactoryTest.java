package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The files of a protected document are read in clear only with the document key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputStreamFactoryTest {

	private static final String INFO = "<document><pages count=\"2\"/></document>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		InputStreamFactory.release();
	}

	private File protect(File document, String name, String key) throws Exception {
		byte[] iv = new byte[16];
		for (int i = 0; i < iv.length; i++)
			iv[i] = (byte) (i * 7);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"),
				new IvParameterSpec(iv));
		File file = new File(document, name);
		byte[] body = cipher.doFinal(INFO.getBytes("UTF-8"));
		byte[] content = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, content, 0, iv.length);
		System.arraycopy(body, 0, content, iv.length, body.length);
		FileUtils.writeByteArrayToFile(file, content);
		return file;
	}

	private String read(InputStreamFactory factory, File file) throws Exception {
		InputStream in = factory.createInputStream(file.getAbsolutePath());
		try {
			return new String(IOUtils.toByteArray(in), "ISO-8859-1");
		} finally {
			in.close();
		}
	}

	@Test
	public void protectedFilesNeedTheDocumentKey() throws Exception {
		File document = tmp.newFolder("issue1");
		File proj = protect(document, "documentInfo.proj", "book-key");
		File plain = new File(document, "cover.txt");
		FileUtils.writeStringToFile(plain, "cover", "UTF-8");

		// without a key, files are read as they are
		InputStreamFactory open = InputStreamFactory.getInstance();
		assertFalse(open.isZaveCrypted());
		assertEquals("cover", read(open, plain));
		assertNotEquals(INFO, read(open, proj));

		InputStreamFactory keyed = InputStreamFactory.getInstance(document.getAbsolutePath(), "book-key");
		assertTrue(keyed.isZaveCrypted());
		assertEquals(keyed, InputStreamFactory.getInstance());
		assertEquals(document.getAbsolutePath(), InputStreamFactory.getInstance().getDocumentPath());
		assertEquals(INFO, read(keyed, proj));

		// another key does not open it
		assertNotEquals(INFO, read(InputStreamFactory.getInstance(document.getAbsolutePath(), "other"), proj));
	}
}
