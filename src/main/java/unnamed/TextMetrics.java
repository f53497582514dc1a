/*
 * Creates one shared instance on the first call, keeps it in the inherited metrics field, and
 * returns it afterwards.
 */
package unnamed;

public class TextMetrics extends FontCache {

	public static TextMetrics get() {
		if (metrics == null) {
			metrics = new TextMetrics();
		}
		return metrics;
	}
}
