package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {

	/** The world draws into the back buffer and loads images: the MIDlet must be running. */
	@BeforeClass
	public static void boot() {
		Host.toTitle();
	}

	/** What New game does before it opens a scene: a fresh hero. */
	@Before
	public void newGame() {
		MainMenuScreen.clearSaveData();
	}

	/** New game: scene 1 comes from its data with the hero, map, guard tiles, NPCs and enemies. */
	@Test
	public void newGameBuildsSceneOneFromItsData() {
		GameScreen w = new GameScreen(1, -1, -1);
		BattleScene h = (BattleScene) w.player;
		assertSame(w, Entity.game);
		assertSame(h, w.entities[0]);
		assertSame(h, Actor.player);
		assertSame(h, Actor.owner);
		assertSame(h, GameScreen.hero);
		assertSame(h, w.playerActor);
		assertSame(w, GameMenus.gameScreen);
		assertSame(h, GameMenus.playerData);
		assertEquals(80, w.startX);
		assertEquals(80, w.startY);
		assertTrue(GameScreen.mindEnabled);
		assertFalse(w.isLocked());

		TileMap m = w.tileMap;
		assertEquals(40, m.columns);
		assertEquals(30, m.rows);

		int npcs = 0;
		int enemies = 0;
		for (int i = 1; i < w.entities.length; i++) {
			Actor a = w.entities[i];
			if (a instanceof Npc && w.permanent[i]) {
				npcs++;
				assertNotNull("every NPC talks", w.find(-2, a.subKind));
			}
			if (a instanceof Enemy) {
				enemies++;
			}
		}
		assertEquals(4, npcs);
		assertEquals(5, enemies);
		assertTrue(w.hasEnemies());
	}

	@Test
	public void spawnReturnsNullWhenThePoolIsFullAndReusesRemovedSlots() {
		GameScreen w = new GameScreen(3, -1, -1);
		Actor last = null;
		int made = 0;
		for (Actor a = w.spawnActor(21); a != null; a = w.spawnActor(21)) {
			assertTrue(a instanceof Npc);
			a.posX = 100;
			last = a;
			made++;
		}
		assertTrue(made > 0 && made < EntityList.POOL);
		assertNull(w.createActor(88));
		assertEquals(EntityList.POOL, w.entities.length);
		for (int i = 0; i < w.entities.length; i++) {
			assertNotNull("callers loop over every slot", w.entities[i]);
		}
		// release() (an effect's end) frees its slot; reset(false) (a defeat for good) does the same.
		last.release();
		Actor again = w.spawnActor(1);
		assertTrue(again instanceof Enemy);
		assertNull(w.spawnActor(1));
		// A defeated enemy waiting to come back (reset(true)) keeps its slot.
		again.reset(true);
		assertNull(w.spawnActor(1));
	}

	@Test
	public void cameraFollowsTheHeroAndStaysInsideTheMap() {
		GameScreen w = new GameScreen(1, -1, -1);
		w.viewWidth = 240;
		w.viewHeight = 320;
		w.player.posX = 300;
		w.player.posY = 240;
		w.follow();
		assertEquals(180, w.cameraX);
		assertEquals(80, w.cameraY);
		w.player.posX = 20;
		w.player.posY = 470;
		w.follow();
		assertEquals(0, w.cameraX);
		assertEquals(480 - 320, w.cameraY);
		w.player.posX = 630;
		w.follow();
		assertEquals(640 - 240, w.cameraX);
	}

	/** Mind duel: scene 132 is locked and unsaveable, and its door leads back to variables[26]. */
	@Test
	public void mindDuelSceneIsLockedAndItsDoorLeadsBack() {
		GameManager.variables[26] = new GameScreen(1, -1, -1).sceneId;
		assertEquals(1, GameManager.variables[26]);
		GameScreen w = new GameScreen(132, -1, -1);
		assertEquals(132, w.levelIndex);
		assertTrue(w.isLocked());
		assertTrue(w.checkFlag(9));
		assertFalse(w.checkFlag(8));
		assertFalse(GameScreen.mindEnabled);
		assertNull(w.zoneEntered());
		w.player.posX = 144;
		w.player.posY = 290;
		java.util.Vector t = w.zoneEntered();
		assertEquals("back", ((String[]) t.elementAt(1))[0]);
		assertNull("a zone fires once on entry", w.zoneEntered());
	}

	/** Kill-count stage: the count is set from the data and the clear trigger runs when it runs out. */
	@Test
	public void killCountStageClearsWhenTheCountRunsOut() {
		GameScreen w = new GameScreen(3, -1, -1);
		assertTrue(w.checkState(4));
		assertEquals(8, GameManager.stats[8]);
		w.update();
		assertNull(w.pending);
		GameManager.stats[8] = 0;
		w.update();
		assertSame(w.clearTrigger, w.pending);
		assertEquals("goto", ((String[]) w.pending.elementAt(2))[0]);
	}

	@Test
	public void chaseStageRunsInModeTwo() {
		GameScreen w = new GameScreen(2, -1, -1);
		assertTrue(w.isMode(2));
		assertFalse(w.isMode(8));
		assertEquals(2, w.levelIndex);
	}
}
