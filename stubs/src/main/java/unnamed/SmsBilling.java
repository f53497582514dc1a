package unnamed;

/**
 * STAND-IN for the SMS billing service (charging by text message through the operator). That
 * service and its messaging API are not available here, so this stand-in sends nothing and
 * answers every charge UNPAID. Only test code may set {@link #testAnswerPaid} to make it answer
 * paid, to test what a paid purchase grants; the game's own code never sets it.
 */
public class SmsBilling {

	/** Set only by tests. */
	static boolean testAnswerPaid;

	/** Asks to charge the given offer; true means paid. */
	static boolean charge(int id, int price) {
		return testAnswerPaid;
	}

	/** No SMS service is reachable from the stand-in. */
	static boolean isConnected() {
		return false;
	}
}
