package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Purchases B1-B3 and the grants. The dialogs' key loops need the front end (canvas, key states),
 * so the engine here answers the offer dialog itself and notes what was shown.
 */
public class PurchaseTest {

	static class Engine extends DialogBuilderImpl {
		boolean confirm = true;
		String offered;
		String shown;

		protected boolean askOffer(String text) {
			offered = text;
			return confirm;
		}

		protected void showText(String text) {
			shown = text;
		}
	}

	Engine engine;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		try {
			RecordStore.deleteRecordStore(GameConfig.getRecordStoreName());
		} catch (Exception none) {
		}
		engine = start();
		GameMenus.playerData = new BattleScene();
		BattleScene.gold = 0;
	}

	@After
	public void tearDown() {
		SmsBilling.testAnswerPaid = false;
	}

	static Engine start() {
		Engine e = new Engine();
		MainMenuScreen.gameEngine = e;
		e.setup();
		return e;
	}

	@Test
	public void b1UnpaidValueAddedOffersGrantNothing() {
		assertFalse(engine.writeSlot(2));
		assertTrue(engine.offered.indexOf("20000") >= 0 && engine.offered.endsWith("X875 2\u5143"));
		assertFalse(engine.writeSlot(1));
		assertFalse(engine.writeSlot(4));
		assertEquals(1, MathUtil.doubleExpMode);
		assertEquals(0, engine.itemCounts[1] + engine.itemCounts[2] + engine.itemCounts[4]);
		assertNull(engine.shown);
	}

	@Test
	public void b2UnpaidStoryStaysClosed() {
		assertFalse(engine.writeSlot(6));
		assertTrue(engine.offered.endsWith("X875 4\u5143"));
		assertEquals(0, MathUtil.continueFlag);
		assertTrue(Device.isUnlocked(17));
		assertFalse(Device.isUnlocked(18));
	}

	@Test
	public void b3UnpaidRevivalIsRefused() {
		assertFalse(engine.writeSlot(7));
		assertEquals(0, engine.itemCounts[7]);
	}

	@Test
	public void cancelledOfferIsNotCharged() {
		SmsBilling.testAnswerPaid = true;
		engine.confirm = false;
		assertFalse(engine.writeSlot(2));
		assertEquals(0, engine.itemCounts[2]);
	}

	@Test
	public void paidDoubleExpIsOneTime() {
		SmsBilling.testAnswerPaid = true;
		assertTrue(engine.writeSlot(1));
		assertEquals(2, MathUtil.doubleExpMode);
		engine.offered = null;
		assertFalse(engine.writeSlot(1));
		assertNull(engine.offered);
		assertTrue(engine.shown.startsWith("\u5f53\u524d\u7ecf\u9a8c\u4e3a\u53cc\u500d"));
	}

	@Test
	public void paidGoldAddsTwentyThousand() {
		SmsBilling.testAnswerPaid = true;
		assertTrue(engine.writeSlot(2));
		assertTrue(engine.shown.startsWith("\u60a8\u83b7\u5f97\u4e8620000\u91d1"));
		GameMenus.applyMenuAction(2);
		assertEquals(20000, BattleScene.gold);
	}

	@Test
	public void paidLevelsAndRevivalAreCounted() {
		SmsBilling.testAnswerPaid = true;
		assertTrue(engine.writeSlot(4));
		assertTrue(engine.writeSlot(7));
		assertTrue(engine.writeSlot(7));
		assertEquals(1, engine.itemCounts[4]);
		assertEquals(2, engine.itemCounts[7]);
	}

	@Test
	public void paidStoryOpensLevelsPastTheTrial() {
		SmsBilling.testAnswerPaid = true;
		assertTrue(engine.writeSlot(6));
		assertEquals(1, MathUtil.continueFlag);
		assertTrue(Device.isUnlocked(18));
	}

	@Test
	public void purchasesComeBackFromTheRecordStore() {
		SmsBilling.testAnswerPaid = true;
		engine.writeSlot(1);
		engine.writeSlot(6);
		MathUtil.doubleExpMode = 1;
		MathUtil.continueFlag = 0;
		Engine again = start();
		assertEquals(1, again.itemCounts[1]);
		assertEquals(1, again.itemCounts[6]);
		assertEquals(2, MathUtil.doubleExpMode);
		assertEquals(1, MathUtil.continueFlag);
		assertTrue(Device.isUnlocked(30));
	}
}
