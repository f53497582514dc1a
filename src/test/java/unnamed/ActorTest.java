/*
 * JUnit checks of actor rules against a small stub world. setUp builds a 10 by 10 grid of free
 * 16-pixel tiles, a four-slot entity array and an EntityList whose spawnActor makes an Npc of the
 * asked kind. It installs that list as Entity.game, clears Actor.player and fills the shared sine
 * and cosine tables once. Each test then places actors by hand and steps updateFrame or
 * updateLogic itself. It reads back positions, frames and hit results.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the actors rest on: tile snapping, velocity, frames, hit boxes, the ladders, effects. */
public class ActorTest {

	static final int W = 10;

	EntityList world;

	byte[] tiles;

	/**
	 * When true, the stub spawnActor returns null, as a pool with no free slot would.
	 */
	boolean poolFull;

	@Before
	public void setUp() {
		world = new EntityList() {
			public Actor spawnActor(int kind) {
				if (poolFull) {
					return null;
				}
				Npc n = new Npc();
				n.setKind(kind);
				return n;
			}
		};
		tiles = new byte[W * W];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = -1;
		}
		TileMap m = new TileMap(W, W, 16, 16, tiles);
		world.tileMap = m;
		world.entities = new Actor[4];
		// Entity.game is static, so every actor made afterwards sees this world until the next
		// setUp replaces it.
		Entity.game = world;
		Actor.player = null;
		// The tables are static, so only the first setUp in a run fills them; later tests reuse
		// them.
		if (MathUtil.cosTable == null) {
			// The 10-bit sine/cosine tables of quarter turns (0..89 degrees).
			MathUtil.cosTable = new int[90];
			MathUtil.sinTable = new int[90];
			for (int a = 0; a < 90; a++) {
				MathUtil.cosTable[a] = (int) Math.round(Math.cos(Math.toRadians(a)) * 1024);
				MathUtil.sinTable[a] = (int) Math.round(Math.sin(Math.toRadians(a)) * 1024);
			}
		}
	}

	/**
	 * Sets every row of one column, making a vertical strip from x = col * 16 to col * 16 + 15.
	 */
	void wall(int col, byte value) {
		for (int r = 0; r < W; r++) {
			tiles[r * W + col] = value;
		}
	}

	static Animation sprite(int set) {
		Animation a = new Animation(set, 0);
		a.load();
		return a;
	}

	@Test
	public void actorIsStoppedFlushAgainstAWall() {
		wall(5, (byte) 0);
		Actor a = new Actor();
		a.hitBox = new short[] {-7, -16, 7, 0};
		// The right edge starts at 68 + 7 = 75. A move of 10 would put it at 85, inside column 5,
		// so the actor is held at 72 with its edge at 79.
		a.setPosition(68, 60);
		a.setVelocity(10, 0);
		a.updateFrame();
		// Tile column 5 starts at x 80: the box's right edge ends one pixel before it.
		assertEquals(72, a.posX);
		assertTrue(a.isAimFlagged());
		a.setVelocity(-10, 0);
		a.updateFrame();
		// Moving away meets no wall: 72 - 10 = 62, and the aim flag is cleared.
		assertEquals(62, a.posX);
		assertFalse(a.isAimFlagged());
	}

	@Test
	public void tileTwoStopsEnemiesOnlyThroughEnemysOwnScan() {
		wall(5, (byte) 2);
		Actor plain = new Actor();
		plain.hitBox = new short[] {-7, -16, 7, 0};
		plain.setPosition(68, 60);
		plain.setVelocity(10, 0);
		plain.updateFrame();
		// The plain actor ignores tile 2 and moves the full 10 pixels, from 68 to 78.
		assertEquals(78, plain.posX);
		Enemy enemy = new Enemy();
		enemy.hitBox = new short[] {-7, -16, 7, 0};
		enemy.setPosition(68, 60);
		enemy.setVelocity(10, 0);
		enemy.updateFrame();
		// The Enemy's scan treats tile 2 as blocking and stops at 72, as the wall did above.
		assertEquals(72, enemy.posX);
	}

	@Test
	public void heroScanReachesBattleScenesOwnCheckWithItsBounds() {
		wall(5, (byte) 0);
		BattleScene hero = new BattleScene();
		// The hero's scan uses bounds instead of hitBox; a right bound of 7 gives the same stop at
		// 72.
		hero.bounds = new int[] {-7, -12, 7, 3};
		hero.setPosition(68, 60);
		hero.setVelocity(10, 0);
		hero.move();
		assertEquals(72, hero.posX);
	}

	@Test
	public void bossMadeWithAFullPoolGoesWithoutItsHeldShot() {
		// No actor can be spawned, so the boss's first child slot is left null.
		poolFull = true;
		BossEnemy boss = new BossEnemy();
		boss.onUpdate();
		assertNull(boss.children[0]);
	}

	@Test
	public void velocityFollowsAngleAndSpeed() {
		Actor a = new Actor();
		// Angle 90 at speed 10 gives (0, -10), so positive angles turn toward negative y.
		a.angle = 90;
		a.speed = 10;
		a.updateVelocity();
		assertEquals(0, a.velX);
		assertEquals(-10, a.velY);
		// -180 is brought to 180, and the velocity then points to negative x.
		a.angle = -180;
		a.updateVelocity();
		assertEquals(-10, a.velocityX);
		assertEquals(180, a.angle);
	}

	@Test
	public void framesAdvanceByTicksAndTheActionEnds() {
		Actor a = new Actor();
		a.sprite = a.animation = sprite(0);
		// Attack 8: records of 2, 1 and 3 ticks, locked while it plays.
		a.applyTurn(8, false);
		assertTrue(a.isLocked());
		for (int i = 0; i < 5; i++) {
			a.updateFrame();
		}
		// Five ticks over records of 2, 1 and 3 ticks land two ticks into the third record, frame
		// 12. One tick of it is left, so the action is not done.
		assertEquals(12, a.frame);
		assertFalse(a.actionDone);
		a.applyTurn(8, false);
		assertEquals("a playing action is not restarted", 12, a.frame);
		a.updateFrame();
		assertTrue(a.isActionDone(8));
		assertTrue(a.isFrameOf(8));
		assertFalse(a.isLocked());
		assertEquals(12, a.frame);
		// Walking wraps around and is never locked.
		a.applyTurn(7, false);
		for (int i = 0; i < 6; i++) {
			a.updateFrame();
		}
		assertEquals(0, a.frame);
		assertFalse(a.isLocked());
	}

	@Test
	public void strikeBoxHitsOnlyWhatIsInFront() {
		Actor hero = new Actor();
		hero.sprite = sprite(0);
		hero.applyTurn(11, false);
		// On frame 6 of action 11 the strike box reaches a target 20 pixels to the right.
		hero.frame = 6;
		hero.setPosition(100, 100);
		Actor target = new Actor();
		target.hitBox = new short[] {-7, -16, 7, 0};
		target.setPosition(120, 100);
		assertTrue(hero.touches(target, true));
		// A successful touch leaves its result in the static hitData and hitParam fields.
		assertEquals(8, Actor.hitData);
		assertEquals(1, Actor.hitParam);
		target.setPosition(80, 100);
		assertFalse(hero.hitsActor(target, true));
		hero.frame = 0;
		target.setPosition(120, 100);
		assertFalse("the wind-up frame has no box", hero.touches(target, true));
		target.team = 1;
		hero.frame = 6;
		assertFalse("without force only the same side counts", hero.touches(target, false));
	}

	@Test
	public void actorTypedHooksClimbToTheActor2Overloads() {
		// A one-element array lets the anonymous subclass count calls, because locals it captures
		// must be final.
		final int[] seen = new int[1];
		Actor2 receiver = new Actor2() {
			public void onAttached(Actor2 by) {
				seen[0]++;
			}
		};
		// An Actor2 cast to Actor still reaches the Actor2 overload; a plain Actor stops at the
		// Actor one.
		receiver.onAttached((Actor) new Actor2());
		assertEquals(1, seen[0]);
		receiver.onAttached(new Actor());
		assertEquals("a plain actor is not passed down", 1, seen[0]);
		// attackPower is static, so every hero reports the shared value; a plain Actor reports 0.
		BattleScene.attackPower = 42;
		assertEquals(42, new BattleScene().getDamage());
		assertEquals(0, new Actor().getDamage());
	}

	@Test
	public void effectWaitsItsDelayAndEndsAfterItsLife() {
		Npc e = new Npc();
		e.setKind(53);
		e.setLife(2);
		e.setDelay(3);
		// Each of the three delayed steps leaves the frame at 0.
		for (int i = 0; i < 3; i++) {
			e.updateLogic();
			e.updateFrame();
		}
		assertEquals(0, e.frame);
		// Three records of two ticks: two plays take twelve ticks.
		for (int i = 0; i < 11; i++) {
			e.updateFrame();
		}
		assertTrue(e.alive);
		// This twelfth tick ends the second play, and the effect dies.
		e.updateFrame();
		assertFalse(e.alive);
		Npc aura = new Npc();
		aura.setKind(36);
		aura.setLife(1);
		// With looping off, kind 36 is still alive after 40 ticks despite a life of 1.
		aura.setLooping(false);
		for (int i = 0; i < 40; i++) {
			aura.updateFrame();
		}
		assertTrue(aura.alive);
	}

	@Test
	public void heroShotFliesAndIsSpentOnTheFirstEnemyItHits() {
		final int[] hits = new int[2];
		// The overrides add up the damage received and count alerts, in place of the boss's own
		// reactions.
		BossEnemy boss = new BossEnemy() {
			public void onAttached(Actor by) {
				hits[0] += by.getDamage();
			}

			public void onAlert(Actor2 by) {
				hits[1]++;
			}
		};
		boss.health = 100;
		boss.hitBox = new short[] {-10, -20, 10, 0};
		boss.setPosition(100, 100);
		// The boss is placed in the entity array by hand so that the shot's scan can find it.
		world.entities[0] = boss;
		world.entityCount = 1;
		BattleScene hero = new BattleScene();
		Actor.player = hero;
		hero.setSprite(0, 0);
		Npc shot = (Npc) hero.spawn(21);
		assertEquals("the hero's shots hit the enemies' side", 0, shot.team);
		assertEquals(2, shot.life);
		shot.setPosition(60, 100);
		shot.launch(0, 10);
		shot.setMode(3);
		shot.setDamage(7);
		// Four steps carry the shot from x 60 to 100, the boss's centre, and it has not hit yet.
		for (int i = 0; i < 4; i++) {
			shot.updateLogic();
			shot.updateFrame();
		}
		assertEquals(0, hits[0]);
		assertEquals(100, shot.posX);
		shot.updateLogic();
		// The next updateLogic lands the hit: the shot's damage of 7 reaches onAttached, one alert
		// follows, and the shot is removed.
		assertEquals(7, hits[0]);
		assertEquals(1, hits[1]);
		assertFalse(shot.alive);
	}
}
