package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** On the running MIDlet: enemies, EXP, death, bosses and the two special stages. */
public class FightTest {

	static GameScreen w;

	static BattleScene hero;

	@BeforeClass
	public static void boot() {
		Host.toTitle();
	}

	/** Each test starts a new game from the title (a lost game has gone back to it). */
	@Before
	public void newGame() {
		if (GameManager.state != 1 || !(GameManager.currentScreen instanceof GameScreen) || !GameManager.currentScreen.running) {
			Host.until(() -> Host.pixel(5, 5) == Host.COVER, 8000);
			Host.tap(Host.key(Canvas.FIRE));
			Host.until(() -> GameManager.currentScreen instanceof GameScreen && GameManager.state == 1, 5000);
		}
		Host.frames(2);
		MathUtil.continueFlag = 0;
		BattleScene.stunTimer = 0;
		scene(1);
		hero.setLevel(1);
	}

	/** Builds the scene afresh (a switch to the same id rebuilds it). */
	static void scene(int id) {
		EntityList old = GameManager.currentScreen;
		GameManager.switchScene(id, -1, -1, 0);
		// A box left open by a failed test holds the scene: a key closes it.
		for (int i = 0; i < 10 && (GameManager.currentScreen == old || GameManager.currentScreen.sceneId != id); i++) {
			Host.tap(Host.key(Canvas.FIRE));
			Host.frames(5);
		}
		Host.frames(1);
		w = (GameScreen) GameManager.currentScreen;
		hero = (BattleScene) w.player;
		BattleScene.currentHp = BattleScene.maxHp;
	}

	static Enemy enemy(int kind, int flag) {
		for (int i = 1; i < w.entities.length; i++) {
			Actor a = w.entities[i];
			if (a instanceof Enemy && a.type == kind && (flag == 0 || a.hasFlag(flag)) && a.posX > -1000) {
				return (Enemy) a;
			}
		}
		return null;
	}

	static BossEnemy boss() {
		BossEnemy boss = null;
		for (int i = 1; i < w.entities.length; i++) {
			boss = w.entities[i] instanceof BossEnemy ? (BossEnemy) w.entities[i] : boss;
		}
		return boss;
	}

	static int count(int kind) {
		int n = 0;
		for (int i = 1; i < w.entities.length; i++) {
			n += w.entities[i].alive && w.entities[i].type == kind && w.entities[i].posX > -1000 ? 1 : 0;
		}
		return n;
	}

	/** Swings at the target from its left until it falls (or taps run out); the hero is kept alive. */
	static void strike(Actor target, int taps) {
		for (int i = 0; i < taps && !target.isDead(); i++) {
			BattleScene.currentHp = BattleScene.maxHp;
			hero.setPosition(target.posX - 18, target.posY);
			Host.tap(Host.key(Canvas.RIGHT));
			Host.tap(Host.key(Canvas.FIRE));
		}
	}

	static void noMedicine() {
		BattleScene.healthSlots = new ItemSlot[4][4];
	}

	/** An enemy comes at the hero and strikes; shots of the ranged kind; the defeated one returns to its post. */
	@Test
	public void enemiesApproachStrikeShootAndRespawnAtTheirPost() {
		Enemy e = enemy(1, 0);
		int post = e.targetX;
		hero.setPosition(e.posX - 45, e.posY);
		Host.until(() -> BattleScene.currentHp < BattleScene.maxHp, 10000);
		strike(e, 40);
		assertTrue(e.isDead());
		Host.until(() -> e.posX == -10000, 2000);
		hero.setPosition(80, 80);
		Host.until(() -> Math.abs(e.posX - post) < 20 && e.hp == e.maxHp && e.hp > 0, 10000);

		Enemy archer = enemy(52, 0);
		hero.setPosition(archer.posX - 60, archer.posY);
		Host.until(() -> count(53) > 0, 5000);
	}

	/** A chaser's strike takes it to the hero's near side: from below the hero, straight up. */
	@Test
	public void chaserBelowTheHeroStrikesStraightUp() {
		BattleScene.stunTimer = 10000;
		// Difficulty 0: a chaser in reach always strikes when it attacks.
		w.dice = new Dice(new int[] { 0, 1, 0 });
		hero.setPosition(200, 200);
		// Made outside the pool, so the test alone steps it.
		Enemy e = (Enemy) w.make(102);
		e.afterCopy();
		e.onUpdate();
		for (int i = 0; i < 400 && e.actionId != 8; i++) {
			e.setPosition(hero.posX, hero.posY + 30);
			// Walking up, as a chaser does.
			e.setActionFrame(4);
			e.updateLogic();
		}
		assertEquals(8, e.actionId);
		assertEquals(0, e.velX);
		assertTrue(e.velY < 0);
	}

	/** Once the game menu (right soft key) has been opened and closed, enemies still come at the hero. */
	@Test
	public void enemiesStillComeAfterTheGameMenu() {
		Host.tap(Host.SOFT_RIGHT);
		int n = w.frameNo;
		Host.frames(3);
		assertEquals("the menu holds the scene", n, w.frameNo);
		Host.tap(Host.SOFT_RIGHT);
		Host.until(() -> w.frameNo > n, 2000);
		Enemy e = enemy(1, 0);
		hero.setPosition(e.posX - 45, e.posY);
		Host.until(() -> Math.abs(e.posX - hero.posX) < 30, 5000);
	}

	/** A defeat gives EXP; at the threshold the hero levels up with the tables' stats and full HP. */
	@Test
	public void defeatGivesExpAndLevelsUp() {
		int lv = BattleScene.level;
		int hp = BattleScene.maxHp;
		// Invincible: the blow a falling enemy casts must not land after the level-up's refill.
		BattleScene.stunTimer = 10000;
		BattleScene.experience = BattleScene.levelThresholds[lv - 1] - 1;
		Enemy e = enemy(1, 0);
		strike(e, 40);
		Host.until(() -> BattleScene.level == lv + 1, 2000);
		assertTrue(BattleScene.maxHp > hp);
		assertEquals(BattleScene.maxHp, BattleScene.currentHp);
	}

	/** Hit below half HP, the hero eats its medicine ("自动补血"). */
	@Test
	public void autoHealUsesMedicineBelowHalfHp() {
		noMedicine();
		BattleScene.addItemStacked(4, 48, 2, 0);
		ItemSlot food = BattleScene.healthSlots[0][0];
		int n = food.count;
		BattleScene.currentHp = BattleScene.maxHp / 2 + 1;
		Enemy e = enemy(1, 0);
		hero.setPosition(e.posX - 30, e.posY);
		Host.until(() -> food.count < n || BattleScene.healthSlots[0][0] != food, 10000);
		assertTrue(BattleScene.currentHp >= BattleScene.maxHp / 2);
	}

	static void dieBy(Enemy e) {
		noMedicine();
		BattleScene.currentHp = 1;
		hero.setPosition(e.posX - 30, e.posY);
		Host.until(() -> hero.actionId == 78 || GameManager.state != 1, 10000);
	}

	/** Within the trial (level index up to 17) the hero revives free where it fell. */
	@Test
	public void deathInTheTrialRevivesFree() {
		dieBy(enemy(1, 0));
		Host.until(() -> hero.actionId != 78, 10000);
		assertEquals(BattleScene.maxHp, BattleScene.currentHp);
		assertTrue(w.running);
		assertSame(w, GameManager.currentScreen);
	}

	/** Past the trial without the story bought the game is lost: notice, then the title. */
	@Test
	public void deathPastTheTrialEndsTheGame() {
		w.levelIndex = 18;
		dieBy(enemy(1, 0));
		Host.until(() -> GameManager.state == 0, 10000);
		assertFalse(w.running);
		Host.tap(Host.key(Canvas.FIRE));
		Host.until(() -> Host.pixel(5, 5) == Host.COVER, 8000);
	}

	/** With the story bought the revival stone (slot 7) is offered; unpaid, the game ends too. */
	@Test
	public void unpaidRevivalPastTheTrialEndsTheGame() {
		SmsBilling.testAnswerPaid = false;
		MathUtil.continueFlag = 1;
		w.levelIndex = 18;
		dieBy(enemy(1, 0));
		for (int i = 0; i < 20 && GameManager.state == 1; i++) {
			Host.tap(Host.key(Canvas.FIRE));
		}
		Host.until(() -> GameManager.state == 0 && !w.running, 5000);
		assertEquals(0, MainMenuScreen.gameEngine.itemCounts[7]);
	}

	/** The boss scene: BossEnemy teleports and shoots, its HP on the HUD; both bosses beaten clear the scene. */
	@Test
	public void bossesFightAndFallAndTheSceneClears() {
		scene(4);
		hero.setLevel(50);
		final BossEnemy b = boss();
		Enemy big = enemy(1, 16384);
		Actor captive = null;
		for (int i = 1; i < w.entities.length; i++) {
			captive = captive == null && w.entities[i] instanceof Npc && w.entities[i].type == 30 ? w.entities[i] : captive;
		}
		assertEquals(10 * Enemy.hpTable[w.dice.roll(1) - 1], big.maxHp);
		assertEquals(15, big.children[0].kind);
		int x = b.posX;
		int y = b.posY;
		hero.setPosition(20, 300);
		Host.until(() -> count(88) > 0, 5000);
		Host.until(() -> b.posX != x || b.posY != y, 10000);
		assertEquals(b.maxHealth, w.bossHealth);

		// Phase 1 of the boss's attack: five shots spread on a ring of 100 round the hero close in by 2 a tick.
		BattleScene.stunTimer = 10000;
		java.util.List<Npc> ring = new java.util.ArrayList<Npc>();
		for (int i = 0; i < 40 && ring.size() < 5; i++) {
			// The attack rolls its phase for 10 ticks, then fires.
			b.resetCounter(0);
			b.setBossState(0);
			Host.frames(14);
			ring = ring();
		}
		assertEquals(5, ring.size());
		int[] d = new int[5];
		for (int i = 0; i < 5; i++) {
			Npc n = ring.get(i);
			assertTrue(Math.abs(n.originX - hero.posX) < 3 && Math.abs(n.originY - hero.posY) < 3);
			d[i] = (int) Math.hypot(n.posX - n.originX, n.posY - n.originY);
			assertTrue(d[i] > 50 && d[i] <= 101);
			assertNotEquals(ring.get((i + 1) % 5).angle, n.angle);
		}
		Host.frames(5);
		for (int i = 0; i < 5; i++) {
			Npc n = ring.get(i);
			assertTrue(Math.hypot(n.posX - n.originX, n.posY - n.originY) < d[i] - 6);
		}

		// A hit throws sparks (kinds 6 and 17); the enemy is kept out of the swings, so they are the boss's.
		int bigHp = big.hp;
		for (int i = 0; i < 30 && count(6) + count(17) == 0; i++) {
			if (Math.hypot(b.posX - big.posX, b.posY - big.posY) > 80) {
				strike(b, 1);
			} else {
				Host.frames(3);
			}
		}
		assertTrue(count(6) + count(17) > 0);
		assertEquals(bigHp, big.hp);
		strike(b, 80);
		assertTrue(b.isDead());
		assertTrue(w.bossHealth <= 0);
		assertFalse("the captive is released", captive.alive);
		strike(big, 80);
		assertTrue(big.isDead());
		for (int i = 0; i < 20 && GameManager.currentScreen.sceneId == 4; i++) {
			Host.tap(Host.key(Canvas.FIRE));
		}
		Host.until(() -> GameManager.currentScreen.sceneId == 1, 5000);
		assertEquals(3, GameManager.variables[41]);
	}

	/** The boss's shape attack puts an enemy on each non-zero cell, by row and column; its spread waits its countdown. */
	@Test
	public void bossShapeFillsItsLayoutAndTheSpreadWaitsItsCountdown() {
		scene(4);
		BattleScene.stunTimer = 10000;
		hero.setPosition(192, 250);
		final BossEnemy boss = boss();
		java.util.Set<Actor> old = new java.util.HashSet<Actor>();
		for (int i = 1; i < w.entities.length; i++) {
			old.add(w.entities[i]);
		}
		// Pattern 2 (scene 4's): its first cell is empty; 16 cells in 5 rows of 4 columns. The
		// boss's own patrol may change the state first: then it is set again.
		boss.pattern = 2;
		int n = 0;
		int top = 1000;
		int bottom = -1000;
		for (int k = 0; k < 5 && n == 0; k++) {
			boss.resetCounter(0);
			boss.setBossState(3);
			Host.until(() -> boss.state != 3, 3000);
			// The state changes before the enemies are made: the frame is let end.
			Host.frames(1);
			for (int i = 1; i < w.entities.length; i++) {
				Actor a = w.entities[i];
				if (a instanceof Enemy && a.alive && !old.contains(a)) {
					n++;
					top = Math.min(top, a.posY);
					bottom = Math.max(bottom, a.posY);
				}
			}
		}
		assertEquals(16, n);
		assertTrue("the columns stand apart", bottom - top >= 40);

		boss.resetCounter(0);
		boss.setBossState(2);
		int t = GameManager.ticks;
		Host.until(() -> boss.state != 2, 3000);
		assertTrue(GameManager.ticks - t >= 9);
	}

	/** The shots of a fresh phase-1 ring (radius 100, closing by 2 a tick). */
	static java.util.List<Npc> ring() {
		java.util.List<Npc> ring = new java.util.ArrayList<Npc>();
		for (int i = 1; i < w.entities.length; i++) {
			Actor a = w.entities[i];
			if (a instanceof Npc && a.type == 88 && a.alive && ((Npc) a).mode == 1 && ((Npc) a).speedDelta == -2
					&& ((Npc) a).radialX > 70) {
				ring.add((Npc) a);
			}
		}
		return ring;
	}

	/** Below half HP the boss-class enemy holds its summon; if it outlasts the hold it heals. */
	@Test
	public void bossClassHoldsItsSummonAndHealsIfNotFelled() {
		scene(4);
		Enemy big = enemy(1, 16384);
		big.hp = big.maxHp / 2 - 1;
		// With the pool full there is no summon to hold: the frames go on, the enemy without one.
		java.util.List<Actor> fill = new java.util.ArrayList<Actor>();
		for (int i = 0; i < 5; i++) {
			for (Actor a = w.spawnActor(30); a != null; a = w.spawnActor(30)) {
				fill.add(a);
			}
			Host.frames(1);
		}
		for (Actor a : fill) {
			a.reset(false);
		}
		Host.until(() -> big.isShooting, 2000);
		assertEquals(48, big.summon.type);
		Host.until(() -> !big.isShooting, 8000);
		assertEquals(big.maxHp, big.hp);
	}

	/** The chase runs on by itself, riders come, and death restarts the level. */
	@Test
	public void chaseRunsOnSummonsRidersAndDeathRestartsTheLevel() {
		scene(2);
		// The hero's hit takes its damage off a rider, not the rider's whole HP.
		Enemy rider = enemy(43, 0);
		int hp = rider.hp;
		for (int i = 0; i < 10 && rider.hp == hp; i++) {
			rider.onHit(hero);
		}
		assertTrue(rider.hp > 0 && rider.hp < hp);
		int x = hero.posX;
		int riders = count(43);
		Host.frames(25);
		assertTrue(hero.posX > x + 200);
		assertTrue(count(43) > riders);
		noMedicine();
		GameScreen chase = w;
		BattleScene.currentHp = 1;
		Host.until(() -> GameManager.currentScreen != chase, 20000);
		Host.until(() -> GameManager.currentScreen.sceneId == 2, 5000);
		assertTrue("HP refilled", BattleScene.currentHp > 1);
		assertTrue("run from the start again", GameManager.currentScreen.player.posX < 600);
	}

	/** Each defeat lowers the count left; at zero the scene is cleared. */
	@Test
	public void killCountFallsWithEachDefeatAndClearsAtZero() {
		scene(3);
		assertEquals(8, GameManager.stats[8]);
		strike(enemy(1, 0), 40);
		Host.until(() -> GameManager.stats[8] == 7, 2000);
		GameManager.stats[8] = 1;
		strike(enemy(54, 0), 40);
		for (int i = 0; i < 10 && GameManager.currentScreen.sceneId == 3; i++) {
			Host.tap(Host.key(Canvas.FIRE));
		}
		Host.until(() -> GameManager.currentScreen.sceneId == 1, 5000);
	}

	/** The hero's hits on an enemy: at least 50 each (the floor), so a hit takes 0 (miss) or a multiple of the floor at level 1. */
	@Test
	public void heroHitsOnEnemiesHaveAFloorOfFifty() {
		Enemy e = enemy(1, 0);
		int hp = e.hp;
		for (int i = 0; i < 5 && e.hp == hp; i++) {
			strike(e, 1);
		}
		assertTrue(e.hp < hp && e.hp >= 0);
		assertEquals(0, (hp - e.hp) % 50);
	}

	/** Damage the hero takes: difficulty 0 (hardest) more than 1, 1 more than 2. */
	@Test
	public void difficultyScalesTheDamageTheHeroTakes() {
		hero.setLevel(50);
		Enemy e = enemy(1, 0);
		int[] taken = new int[3];
		for (int d = 0; d < 3; d++) {
			w.dice = new Dice(new int[] { 0, 60, d });
			while (taken[d] == 0) {
				BattleScene.currentHp = BattleScene.maxHp;
				hero.onAttached(e);
				taken[d] = BattleScene.maxHp - BattleScene.currentHp;
			}
		}
		assertTrue(taken[0] > taken[1] && taken[1] > taken[2]);
	}
}
