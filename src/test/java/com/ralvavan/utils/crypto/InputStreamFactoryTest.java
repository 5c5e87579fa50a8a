/*
 * Writes a file holding only the six characters of <doc/> as documentInfo.proj in a temporary
 * document folder. It asks the factory, built for that folder and a key string, to open the file
 * and expects null. The static release is called after every test.
 */
package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A file of a protected document that can't be deciphered is refused, not read as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputStreamFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		InputStreamFactory.release();
	}

	@Test
	public void aProtectedFileTooShortForItsVectorIsRefused() throws Exception {
		File document = tmp.newFolder("issue1");
		File proj = new File(document, "documentInfo.proj");
		FileUtils.writeStringToFile(proj, "<doc/>", "UTF-8");

		// Too few bytes to hold a vector, so the factory returns null rather than a stream over
		// the plain text.
		assertNull(InputStreamFactory.getInstance(document.getAbsolutePath(), "book-key").createInputStream(proj.getAbsolutePath()));
	}
}
