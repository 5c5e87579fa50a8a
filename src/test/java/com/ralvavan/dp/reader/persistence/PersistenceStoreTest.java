package com.ralvavan.dp.reader.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in a document's store come back unchanged from its file, whatever their letters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistenceStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storedValuesAreReadBackFromTheFile() throws Exception {
		String folder = tmp.newFolder("issue").getAbsolutePath();
		PersistenceStore store = PersistenceStore.getInstance();
		store.setBasePath(folder);
		Map<String, String> scores = new HashMap<String, String>();
		scores.put("player", "Élodie Ünal");
		scores.put("score", "42");
		store.putMetadata("Highscores", scores);
		PersistenceStore.flush();

		PersistenceStore read = new PersistenceStore(folder);
		assertEquals("Élodie Ünal", read.getValue("Highscores", "player", ""));
		assertEquals(Integer.valueOf(42), read.getValue("Highscores", "score", Integer.valueOf(0)));
	}

	@Test
	public void anEmptyFileGivesAnEmptyStore() throws Exception {
		File folder = tmp.newFolder("issue");
		// a write cut short leaves the store's file empty
		new File(folder, ".readerpersistence").createNewFile();

		PersistenceStore read = new PersistenceStore(folder.getAbsolutePath());
		assertEquals(Integer.valueOf(0), read.getValue("Highscores", "score", Integer.valueOf(0)));
		Map<String, String> scores = new HashMap<String, String>();
		scores.put("score", "7");
		read.putMetadata("Highscores", scores);
		assertEquals(Integer.valueOf(7), read.getValue("Highscores", "score", Integer.valueOf(0)));
	}
}
