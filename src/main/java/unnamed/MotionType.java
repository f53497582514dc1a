package unnamed;

/** Motion types of Actor.setMotionType. */
public class MotionType {

	public static final int NONE = 0;

	public static final int VERTICAL = 1;

	public static final int HORIZONTAL = 2;
}
