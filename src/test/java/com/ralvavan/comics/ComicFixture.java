/*
 * Builds comic documents as XML strings and writes them, with generated PNG images, into folders
 * that the tests read. xml(pages, scenes, width, height) declares the shared pages and embeds
 * device() three times; device() lays out each page as equal horizontal bands of scenes, each band
 * split into two shots. The other write methods build on write(folder) and overwrite some of its
 * files: bigger pages, an article shot with a broken image, or every file ciphered. png() and
 * chunk() encode a PNG by hand, and fingers() builds multi-pointer touch events.
 */
package com.ralvavan.comics;

import android.view.InputDevice;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A two-page comic written for the tests: the shared pages, a "Screen" layout for the guided
 * player and the iPhone-H / iPhone-V cinematics for the animated player, with small page and
 * scene images; and a guided comic of three pages of three scenes of two shots, at full size.
 */
public final class ComicFixture {

	private ComicFixture() {
	}

	/**
	 * Scene s of page p gets the id "s" + p + s and the band y = s / scenes with height 1 /
	 * scenes; with scenes = 3 the bands start at 0, 1/3 and 2/3. A null imagePrefix points every
	 * scene at its page file, as the Screen layout does; otherwise the file is prefix + id, e.g.
	 * h_s11.png.
	 */
	private static String device(String type, String imagePrefix, int pages, int scenes) {
		StringBuilder sb = new StringBuilder();
		sb.append("<device type=\"").append(type).append("\" name=\"").append(type)
			.append("\" width=\"480\" height=\"320\" scaleText=\"1\" version=\"1\"><pages>");
		for (int p = 0; p < pages; p++) {
			sb.append("<page pageId=\"").append(p).append("\"><scenes>");
			for (int s = 0; s < scenes; s++) {
				String id = "s" + p + s;
				sb.append("<scene id=\"").append(id).append("\" x=\"0\" y=\"").append((float) s / scenes)
					.append("\" width=\"1\" height=\"").append(1f / scenes).append("\" fileName=\"").append(imagePrefix == null ? "page" + p + ".png" : imagePrefix + id + ".png")
					.append("\" widthFile=\"64\" heightFile=\"48\" backgroundColor=\"FFFFFF\" backgroundColorActive=\"false\"><shots>")
					.append("<shot id=\"").append(id).append("a\" type=\"1\" x=\"0\" y=\"0\" width=\"0.5\" height=\"1\">")
					.append("<wait time=\"10\"/><move time=\"10\" easing=\"1\"/><zoom time=\"10\" easing=\"1\"/></shot>")
					.append("<shot id=\"").append(id).append("b\" type=\"1\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"1\">")
					.append("<wait time=\"10\"/><move time=\"10\" easing=\"1\"/></shot>")
					.append("</shots></scene>");
			}
			sb.append("</scenes></page>");
		}
		sb.append("</pages></device>");
		return sb.toString();
	}

	public static String xml() {
		// Two pages of two scenes, with pages declared 200 x 300.
		return xml(2, 2, 200, 300);
	}

	private static String xml(int pages, int scenes, int width, int height) {
		StringBuilder sb = new StringBuilder("<pages>");
		for (int p = 0; p < pages; p++)
			sb.append("<page pageId=\"").append(p).append("\" name=\"P").append(p).append("\" fileName=\"page").append(p)
				.append(".png\" thumbnail=\"thumb").append(p).append(".png\" width=\"").append(width).append("\" height=\"").append(height)
				.append("\" backgroundColor=\"#000000\"/>");
		// The shared pages come first, then the Screen, iPhone-H and iPhone-V devices, all with
		// the same page and scene ids, so a replace on one of their tags reaches all three.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<aveComicsXML version=\"2.1\">"
			+ "<comic id=\"fixture\" title=\"Fixture comic\" author=\"A. Uthor\" cover=\"cover.png\" advicedOrientation=\"landscape\">"
			+ sb + "</pages>"
			+ "<cinematics><devices>"
			+ device("Screen", null, pages, scenes)
			+ device("iPhone-H", "h_", pages, scenes)
			+ device("iPhone-V", "v_", pages, scenes)
			+ "</devices></cinematics>"
			+ "</comic></aveComicsXML>";
	}

	public static byte[] xmlBytes() {
		return xml().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Writes comicInfo.xml and every image it names into the folder.
	 */
	public static File write(File folder) throws IOException {
		folder.mkdirs();
		write(new File(folder, "comicInfo.xml"), xmlBytes());
		// Page files are encoded once and reused; scene files are 64 x 48, the widthFile and
		// heightFile every scene declares.
		byte[] page = png(20, 30);
		byte[] scene = png(64, 48);
		// The loop bounds match the two pages and two scenes of xml(), so every image that XML
		// names exists, with the cover written after.
		for (int p = 0; p < 2; p++) {
			write(new File(folder, "page" + p + ".png"), page);
			write(new File(folder, "thumb" + p + ".png"), png(10, 15));
			for (int s = 0; s < 2; s++) {
				write(new File(folder, "h_s" + p + s + ".png"), scene);
				write(new File(folder, "v_s" + p + s + ".png"), scene);
			}
		}
		write(new File(folder, "cover.png"), png(10, 15));
		return folder;
	}

	/**
	 * Writes the guided comic: 3 pages of 600 x 900 pixels, each of 3 scenes (bands of a third of
	 * the page) of 2 shots (their left and right halves).
	 */
	public static File writeGuided(File folder) throws IOException {
		folder.mkdirs();
		// The Screen layout points scenes at page files only, so no scene images are written here.
		write(new File(folder, "comicInfo.xml"), xml(3, 3, 600, 900).getBytes(StandardCharsets.UTF_8));
		for (int p = 0; p < 3; p++) {
			write(new File(folder, "page" + p + ".png"), png(600, 900));
			write(new File(folder, "thumb" + p + ".png"), png(10, 15));
		}
		return folder;
	}

	/** A touch event of fingers on the screen, one finger per x, y pair. */
	public static MotionEvent fingers(long downTime, long time, int action, float... xy) {
		// Values are read from xy in pairs; an odd trailing value is ignored because xy.length / 2
		// rounds down.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < coords.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0, 1, ... in argument order.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// For a second finger going down or up, the caller must encode the pointer index into
		// action, as Android does for ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		return MotionEvent.obtain(downTime, time, action, coords.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * The same comic with pages of 600 x 900 pixels.
	 */
	public static File writeLargePages(File folder) throws IOException {
		// The base comic is written first for its scene images and cover; only comicInfo.xml and
		// the page files are replaced, so the declared and actual page sizes agree at 600 x 900.
		write(folder);
		write(new File(folder, "comicInfo.xml"), xml(2, 2, 600, 900).getBytes(StandardCharsets.UTF_8));
		for (int p = 0; p < 2; p++)
			write(new File(folder, "page" + p + ".png"), png(600, 900));
		return folder;
	}

	/**
	 * The same comic where the second scene of the first page is a text article (its second shot
	 * holds the text); the article's picture, the scene image, holds bytes that are no image.
	 */
	public static File writeWithArticle(File folder) throws IOException {
		write(folder);
		// Both replacements apply to every device, since each has a shot s01b and each ends its
		// pages with that closing sequence.
		String xml = xml().replace("<shot id=\"s01b\" type=\"1\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"1\">",
				"<shot id=\"s01b\" type=\"1\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"1\"><zoneText backgroundColor=\"FFFFFF\"><text>Article text</text></zoneText>")
			.replace("</pages></device>", "</pages><types_reader></types_reader></device>");
		write(new File(folder, "comicInfo.xml"), xml.getBytes(StandardCharsets.UTF_8));
		// Only the scene files for s01 are spoiled; the page files and the other scenes stay valid
		// PNGs.
		byte[] notAnImage = "not an image".getBytes(StandardCharsets.US_ASCII);
		write(new File(folder, "h_s01.png"), notAnImage);
		write(new File(folder, "v_s01.png"), notAnImage);
		return folder;
	}

	/**
	 * The protected form of the same comic: comicInfo.proj and every image ciphered for the key
	 * (16 bytes IV, then AES/CTR keyed by the MD5 digest of the key).
	 */
	public static File writeEncrypted(File folder, String key) throws Exception {
		write(folder);
		File info = new File(folder, "comicInfo.xml");
		// Renaming before the loop means the loop ciphers comicInfo.proj along with every image,
		// and no plain comicInfo.xml remains.
		info.renameTo(new File(folder, "comicInfo.proj"));
		for (File file : folder.listFiles()) {
			byte[] clear = java.nio.file.Files.readAllBytes(file.toPath());
			// Each file is overwritten in place with its ciphered bytes.
			write(file, encrypt(clear, key));
		}
		return folder;
	}

	static byte[] encrypt(byte[] clear, String key) throws Exception {
		byte[] iv = new byte[16];
		new java.util.Random(clear.length).nextBytes(iv);
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
		byte[] aesKey = java.security.MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(aesKey, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(iv);
		// CTR without padding keeps the length, so the result is the clear length plus the 16 IV
		// bytes; a 100-byte file becomes 116 bytes.
		out.write(cipher.doFinal(clear));
		return out.toByteArray();
	}

	private static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** A grey RGB PNG. */
	static byte[] png(int w, int h) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			// Each scanline starts with filter byte 0 (none) followed by w * 3 bytes; png(20, 30)
			// thus holds 30 rows of 61 bytes, 1830 bytes before compression.
			raw.write(0);
			for (int x = 0; x < w * 3; x++)
				raw.write(0x80);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// deflate may return fewer bytes than the buffer holds; the loop writes only what it
		// returned until the stream is finished.
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		// IHDR holds width and height as 4-byte big-endian values with only the low two bytes set,
		// so sizes stay below 65536; then come bit depth 8, colour type 2 (RGB) and zero
		// compression, filter and interlace methods.
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		// A chunk is its data length in 4 big-endian bytes, the type, the data, then a CRC32
		// computed over the type and data but not the length, as PNG requires.
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
