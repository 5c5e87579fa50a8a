/*
 * Robolectric tests of AnnotationRepository over an AnnotationDatabaseHelper built on the test
 * application, with a local Note model and a NoteMapper that turn cursor rows into notes and notes
 * into content values by column name. Each test gets a new repository in setUp, and checks saving
 * and reading back, replacement on an existing id, a selection by document path, deletion, and the
 * false results for a missing row and a null note.
 */
package com.ralvavan.dp.annotations;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.utils.dao.ISqlMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationRepositoryTest {

	/** A text annotation as the PDF layer keeps it: id, selection, excerpt and document. */
	static final class Note {
		String id;
		float startX, startY, endX, endY;
		String excerpt;
		String pdfPath;
		int color;
	}

	static final class NoteMapper implements ISqlMapper<Note> {
		@Override
		public Note convert(Cursor c) {
			Note n = new Note();
			// getColumnIndexOrThrow makes a missing column fail at once instead of reading from a
			// wrong index.
			n.id = c.getString(c.getColumnIndexOrThrow("id"));
			n.startX = c.getFloat(c.getColumnIndexOrThrow("start_x"));
			n.startY = c.getFloat(c.getColumnIndexOrThrow("start_y"));
			n.endX = c.getFloat(c.getColumnIndexOrThrow("end_x"));
			n.endY = c.getFloat(c.getColumnIndexOrThrow("end_y"));
			n.excerpt = c.getString(c.getColumnIndexOrThrow("excerpt"));
			n.pdfPath = c.getString(c.getColumnIndexOrThrow("pdf_path"));
			n.color = c.getInt(c.getColumnIndexOrThrow("color"));
			return n;
		}

		@Override
		public ContentValues createSaveValues(Note n) {
			ContentValues v = new ContentValues();
			v.put("id", n.id);
			v.put("start_x", n.startX);
			v.put("start_y", n.startY);
			v.put("end_x", n.endX);
			v.put("end_y", n.endY);
			v.put("excerpt", n.excerpt);
			v.put("pdf_path", n.pdfPath);
			v.put("color", n.color);
			return v;
		}

		@Override
		public String getId(Note n) {
			return n.id;
		}
	}

	private AnnotationRepository<Note> repository;

	@Before
	public void setUp() {
		repository = new AnnotationRepository<Note>(new AnnotationDatabaseHelper(RuntimeEnvironment.getApplication()), new NoteMapper());
	}

	private static Note note(String id, String excerpt, String pdf) {
		Note n = new Note();
		n.id = id;
		n.startX = 10.5f;
		n.startY = 20f;
		n.endX = 110f;
		n.endY = 32f;
		n.excerpt = excerpt;
		n.pdfPath = pdf;
		// annotationIsSavedAndReadBack expects this style value to read back as 1.
		n.color = AnnotationRepository.AnnotationStyle.UNDERLINE.value;
		return n;
	}

	@Test
	public void annotationIsSavedAndReadBack() {
		assertTrue(repository.save(note("a1", "Once upon a time", "/doc/issue.pdf")));

		Note read = repository.findOneById("a1");
		assertEquals("Once upon a time", read.excerpt);
		assertEquals("/doc/issue.pdf", read.pdfPath);
		// Floats are compared with a delta of 0, since a stored float must come back unchanged.
		assertEquals(10.5f, read.startX, 0f);
		assertEquals(32f, read.endY, 0f);
		assertEquals(1, read.color);
		assertEquals(1, repository.getAll().size());
	}

	@Test
	public void savingTheSameIdReplacesAndDeleteRemoves() {
		repository.save(note("a1", "first", "/doc/a.pdf"));
		repository.save(note("a2", "other", "/doc/b.pdf"));
		// Saving a1 again must replace its row, not add a third: the count stays 2 and the excerpt
		// is the new one.
		repository.save(note("a1", "changed", "/doc/a.pdf"));

		assertEquals(2, repository.getAll().size());
		assertEquals("changed", repository.findOneById("a1").excerpt);

		// The where clause and its argument filter on pdf_path; only a1 lies in /doc/a.pdf, so one
		// note is expected.
		List<Note> inA = repository.find(new AnnotationDatabaseHelper.Selection() {
			@Override
			public String getWhereClause() {
				return "pdf_path = ?";
			}

			@Override
			public String[] getWhereArgs() {
				return new String[] { "/doc/a.pdf" };
			}
		});
		assertEquals(1, inA.size());

		assertTrue(repository.delete(repository.findOneById("a1")));
		assertNull(repository.findOneById("a1"));
		// After the delete the id is gone, so a second delete reports false instead of failing;
		// saving null reports false too.
		assertFalse(repository.delete(note("a1", "gone", "/doc/a.pdf")));
		assertFalse(repository.save(null));
	}
}
