package unnamed;

public class TextMetrics extends FontCache {

	public static TextMetrics get() {
		return null;
	}
}
