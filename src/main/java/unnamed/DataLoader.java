package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the data tables from plain UTF-8 text files in the jar: one table per line, the numbers
 * separated by ',' and the strings by ';'. Lines starting with '/' are comments.
 */
public class DataLoader {

	/** max-HP base, attack and defence by level (1..99). */
	public static Vector loadStats() throws Exception {
		return readInts("/data/stats.txt");
	}

	/** EXP needed to leave each level. */
	public static Vector loadLevels() throws Exception {
		return readInts("/data/levels.txt");
	}

	/** Enemy HP, attack and defence by enemy level. */
	public static Vector readTables() throws Exception {
		return readInts("/data/enemies.txt");
	}

	/** Enemy speech lines for difficulty 0, 1 and 2. */
	public static Vector loadSpeeches() throws Exception {
		return readStrings("/data/speeches.txt");
	}

	/** Task names and their descriptions. */
	public static Vector loadTables() throws Exception {
		return readStrings("/data/tables.txt");
	}

	static Vector readInts(String path) throws Exception {
		Vector lines = readLines(path);
		Vector tables = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String[] parts = split((String) lines.elementAt(i), ',');
			int[] table = new int[parts.length];
			for (int j = 0; j < parts.length; j++) {
				table[j] = Integer.parseInt(parts[j].trim());
			}
			tables.addElement(table);
		}
		return tables;
	}

	static Vector readStrings(String path) throws Exception {
		Vector lines = readLines(path);
		Vector tables = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			tables.addElement(split((String) lines.elementAt(i), ';'));
		}
		return tables;
	}

	static Vector readLines(String path) throws Exception {
		String[] all = split(readText(path), '\n');
		Vector lines = new Vector();
		for (int i = 0; i < all.length; i++) {
			if (all[i].length() > 0 && all[i].charAt(0) != '/') {
				lines.addElement(all[i]);
			}
		}
		return lines;
	}

	/** The parts of text between the separators, each trimmed. */
	static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end).trim());
			start = end + 1;
		}
		parts.addElement(text.substring(start).trim());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** The UTF-8 text of a resource in the jar, or null when there is none. */
	static String readText(String path) {
		InputStream in = DataLoader.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) > 0) {
				bytes.write(chunk, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
