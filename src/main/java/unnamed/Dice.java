package unnamed;

/**
 * The scene's fixed values, read as dice.roll(n) by enemies and dice.get(n) by bosses: 1 is the
 * enemies' level (1-based index into the enemy tables), 2 the difficulty (0 hardest .. 2).
 */
public class Dice {

	int[] values;

	public Dice(int[] values) {
		this.values = values;
	}

	public int roll(int n) {
		return get(n);
	}

	public int get(int index) {
		return index < values.length ? values[index] : 0;
	}
}
