package unnamed;

import java.util.Vector;

public class DataLoader {

	public static Vector loadStats() throws Exception {
		return null;
	}

	public static Vector loadLevels() throws Exception {
		return null;
	}

	public static Vector readTables() throws Exception {
		return null;
	}

	public static Vector loadSpeeches() throws Exception {
		return null;
	}

	public static Vector loadTables() throws Exception {
		return null;
	}
}
