package unnamed;

import java.util.Vector;

/**
 * The running scene: map, camera, hero, the fixed pool of actors and the scene's script. Every
 * world member lives here; GameScreen is the class built for a scene.
 * A scene is read from /s{id}.txt; the format is described at the top of /s1.txt.
 */
public class EntityList {

	/** Slots in the actor pool. Slot 0 is the hero; free slots hold an inert placeholder. */
	public static final int POOL = 64;

	/** Kind of the look indicator drawn under the HUD portrait (companion/statusActor). */
	public static final int LOOK_KIND = 19;

	/** Sprite sets are indexed by kind; kinds in these files stay below this. */
	static final int SETS = 300;

	/** One frame of play: input, the actors' logic and the camera. GameManager's loop calls it. */
	public void step() {
		frameNo++;
		blink = !blink;
		if (shakeTimer > 0) {
			shakeTimer--;
		}
		// Each actor: its logic, then its motion and animation tick.
		player.updateLogic();
		player.updateFrame();
		for (int i = 1; i < entities.length; i++) {
			if (inUse(i)) {
				entities[i].updateLogic();
				entities[i].updateFrame();
			}
		}
		companion.updateLogic();
		companion.updateFrame();
		for (int i = 0; i < dmgTime.length; i++) {
			if (dmgTime[i] > 0) {
				dmgTime[i]--;
				dmgY[i] -= 2;
			}
		}
		follow();

		// Scripted triggers run last, after every actor has moved this frame.
		if (pending == null && Input.isPressed(256)) {
			pending = npcInReach();
		}
		if (pending == null) {
			pending = zoneEntered();
		}
		update();
		if (pending != null) {
			Vector t = pending;
			pending = null;
			run(t);
			Device.releaseKeys();
			return;
		}

		if (Device.isCancelPressed()) {
			GameMenus.openGameMenu(this);
			Device.releaseKeys();
		} else if (Device.isSelectPressed() && !Input.isPressed(256)) {
			// Select that is not the fire key is the left soft key: the value-added menu.
			GameMenus.mainMenu((GameScreen) this);
			Device.releaseKeys();
		}
	}

	public Actor[] entities;

	public Actor player;

	public boolean running;

	/** After a menu closes (the menus may have moved the hero for previews): recentre. */
	public void updateScene(BattleScene player) {
		follow();
	}

	public static BattleScene battleScene;

	public static BattleScene hero;

	public static boolean mindEnabled;

	public static SpriteLoader slotSprite;

	public static SpriteLoader hudTop;

	public static SpriteLoader hudPortrait;

	public static SpriteLoader softKeys;

	public static SpriteLoader barSprite;

	public static SpriteLoader skillBar;

	public static SpriteLoader skillIcons;

	public static SpriteLoader skillCursor;

	private static SpriteLoader retrySprite;

	/** Loads the HUD images once, at start-up. */
	public static void resetState() {
		hudTop = SpriteLoader.load("/hud_top.png");
		hudPortrait = SpriteLoader.load("/hud_head.png");
		softKeys = SpriteLoader.load("/hud_keys.png");
		barSprite = SpriteLoader.load("/hud_bar.png");
		skillBar = SpriteLoader.load("/hud_skillbar.png");
		skillIcons = SpriteLoader.load("/hud_skills.png");
		skillCursor = SpriteLoader.load("/hud_cursor.png");
		slotSprite = SpriteLoader.load("/hud_slots.png");
		retrySprite = SpriteLoader.load("/hud_retry.png");
		battleScene = null;
		hero = null;
		// The task log is the hero's saved flag bytes: cleared on a new game, written by the save.
		Hud.flags = GameMenus.itemUnlocked;
	}

	public static SpriteLoader getRetrySprite() {
		return retrySprite;
	}

	public int sceneId;

	public int entityCount;

	public int retryTimer;

	public int retryFrame;

	public Actor statusActor;

	public boolean isLocked() {
		return locked;
	}

	/** Scene flag n from the level's "flags" line; flag 9 forbids saving. */
	public boolean checkFlag(int flag) {
		return (flags >> flag & 1) != 0;
	}

	/** Global events (7 = game over) run the level's "on EVENT" trigger, if any. */
	public void triggerEvent(int event, int arg) {
		Vector t = find(-1, event);
		if (t != null) {
			run(t);
		}
	}

	/** Dialog loops call this every frame: keeps the camera on the hero while the scene waits. */
	public void refresh() {
		follow();
	}

	/** Draws the scene as it is, without updating anything. */
	public void render(Canvas canvas) {
		int w = viewWidth;
		int h = viewHeight;
		int ox = cameraX;
		int oy = cameraY;
		if (shakeTimer > 0) {
			ox += (shakeTimer & 1) == 0 ? 3 : -3;
			oy += (shakeTimer & 2) == 0 ? 2 : -2;
		}
		canvas.fillRect(0, 0, w, h, 0x5d7c45);
		TileMap m = tileMap;
		int c0 = Math.max(0, ox / m.tileWidth);
		int r0 = Math.max(0, oy / m.tileHeight);
		int c1 = Math.min(m.columns - 1, (ox + w) / m.tileWidth);
		int r1 = Math.min(m.rows - 1, (oy + h) / m.tileHeight);
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				byte t = m.layer.tiles[r * m.columns + c];
				if (t != -1) {
					canvas.fillRect(c * m.tileWidth - ox, r * m.tileHeight - oy, m.tileWidth, m.tileHeight, tileColor(t));
				}
			}
		}

		// Actors by layer, lower on screen drawn later within a layer.
		int n = 0;
		for (int i = 0; i < entities.length; i++) {
			if (i == 0 || inUse(i)) {
				order[n++] = i;
			}
		}
		for (int i = 1; i < n; i++) {
			int k = order[i];
			int j = i - 1;
			while (j >= 0 && before(k, order[j])) {
				order[j + 1] = order[j];
				j--;
			}
			order[j + 1] = k;
		}
		for (int i = 0; i < n; i++) {
			draw(entities[order[i]], canvas, ox, oy);
		}

		for (int i = 0; i < dmgTime.length; i++) {
			if (dmgTime[i] > 0) {
				int style = dmgStyle[i];
				String text = style == 3 ? "miss" : String.valueOf(dmgValue[i]);
				int color = style == 2 ? 0xffd800 : style == 3 ? 0xc0c0c0 : 0xffffff;
				canvas.drawText(text, dmgX[i] - ox, dmgY[i] - oy, 17, color);
			}
		}
		damageFlash.draw(canvas, w, h);
		if (bossMax > 0 && bossHealth > 0) {
			canvas.fillRect(w - 72, 48, 64, 5, 0x400000);
			canvas.fillRect(w - 72, 48, 64 * bossHealth / bossMax, 5, 0xe02020);
		}
		StatusPanel.drawTopHudOf(statusPanel, canvas);
		StatusPanel.drawItemsOf(statusPanel, canvas);
	}

	/**
	 * Died in a fight: back to play where the hero stands (revival has refilled HP), with the
	 * scene's music on again.
	 */
	public void restart() {
		Screen.getPainter().endFade();
		if (TextUtil.musicOn) {
			TextUtil.playMusic(music, true);
		}
		if (!player.isDead()) {
			player.applyTurn(1, false);
		}
		follow();
	}

	public int cameraX;

	public int cameraY;

	public int levelIndex;

	public int scrollOffset;

	public int viewWidth;

	public int viewHeight;

	public int rollCount;

	public int waitTime;

	public int frameNo;

	public boolean isPaused;

	public Dice dice;

	public ScreenFlash damageFlash;

	public ParticleSystem sceneEmitter;

	public Actor companion;

	public TileMap tileMap;

	public void paint(Painter painter) {
		render(painter);
	}

	public boolean isMode(int mode) {
		return state == mode;
	}

	public boolean checkState(int state) {
		return this.state == state;
	}

	/** Floating number at (x, y) in world space; style 0 left, 1 right, 2 critical, 3 miss. */
	public void showDamage(int amount, int x, int y, int style) {
		int slot = 0;
		for (int i = 1; i < dmgTime.length; i++) {
			if (dmgTime[i] < dmgTime[slot]) {
				slot = i;
			}
		}
		dmgValue[slot] = amount;
		dmgX[slot] = x + (style == 0 ? -6 : style == 1 ? 6 : 0);
		dmgY[slot] = y;
		dmgStyle[slot] = style;
		dmgTime[slot] = 12;
	}

	public void showDamageText(int amount, int x, int y, int style) {
		showDamage(amount, x, y, style);
	}

	public void shake(int amount) {
		shakeTimer = amount;
	}

	/** Same slot as refresh() on the boss: harmless when called often. */
	public void flashScreen() {
		refresh();
	}

	public void onLevelUp() {
		retryFrame = 0;
		retryTimer = 20;
	}

	public void addEffect(Effect effect) {
		adopt(effect);
	}

	public void addSkill(Skill skill, int a, int x, int y) {
		placeEntity(skill, a, x, y);
	}

	/** After a look switch (the companion already shows the new look): recentre. */
	public void refreshPlayer() {
		follow();
	}

	/** After a defeat, and every frame: a reached goal (kill count, bosses) runs the clear trigger once. */
	public void update() {
		if (!cleared && goalReached()) {
			cleared = true;
			pending = clearTrigger;
		}
	}

	/** A boss-class enemy fell. Scenes without a goal run their clear trigger now. */
	public void clear() {
		if (goal == 0 && !cleared) {
			cleared = true;
			pending = clearTrigger;
		}
	}

	/** 0 is the hardest, 2 the easiest; the same value as dice.roll(2). */
	public int getDifficultyLevel() {
		return dice.get(2);
	}

	public Animation[] spriteCache;

	/** The hero. Typed Actor: the hero is a BattleScene, not an Actor2. */
	public Actor playerActor;

	public int sourceKind;

	public int sourceSub;

	public int sourceFacing;

	public int targetKind;

	public int targetSub;

	public int targetFacing;

	public int stunTimer;

	public Animation createSprite(int set, int palette) {
		return new Animation(set, palette);
	}

	/** Events 9, 10 and 11 raised by actors run the level's "event KIND CODE" trigger. */
	public void fireEvent(int kind, int sub, int facing, int event) {
		Vector t = find(kind, event);
		if (t != null) {
			pending = t;
		}
	}

	public void placeActor(Actor actor, int distance, int y, int x) {
		placeEntity(actor, 0, x, y);
	}

	/** A fresh actor of the kind from a free pool slot, or null when the pool is full. */
	public Actor spawnActor(int id) {
		int slot = freeSlot();
		if (slot < 0) {
			return null;
		}
		Actor a = make(id);
		entities[slot] = a;
		permanent[slot] = false;
		a.afterCopy();
		onUpdate(a);
		return a;
	}

	/**
	 * Collision codes from Actor2.fireCollisions: 4/5 an actor overlaps/touches the hero, 6/7 two
	 * 0x100 actors meet. The scenes' scripts react to none of them: NPCs talk by distance (step).
	 */
	public void onCollision(int code) {
	}

	public void showHealth(int health) {
		if (health > bossMax || bossHealth <= 0) {
			bossMax = health;
		}
		bossHealth = health;
	}

	public boolean hasEnemies() {
		for (int i = 1; i < entities.length; i++) {
			if (entities[i] instanceof Enemy && live(i)) {
				return true;
			}
		}
		return false;
	}

	public Actor createActor(int type) {
		return spawnActor(type);
	}

	public void placeEntity(Actor actor, int layer, int x, int y) {
		adopt(actor);
		actor.setPosition(x, y);
	}

	public static boolean blink;

	// ---- scene state read from the level data ----

	int state;

	int flags;

	boolean locked;

	int music;

	int goal;

	boolean cleared;

	int startX;

	int startY;

	int shakeTimer;

	int bossHealth;

	int bossMax;

	/** Draws the top HUD and the skill bar. */
	StatusPanel statusPanel;

	final boolean[] permanent = new boolean[POOL];

	private final int[] order = new int[POOL];

	final int[] dmgValue = new int[8];

	final int[] dmgX = new int[8];

	final int[] dmgY = new int[8];

	final int[] dmgStyle = new int[8];

	final int[] dmgTime = new int[8];

	/** Triggers: {int[] {kind, code}, action lines...}; kind -2 = NPC talk (code = its subKind). */
	final Vector triggers = new Vector();

	/** Zones: int[] {x, y, w, h, inside, index into triggers}. */
	final Vector zones = new Vector();

	Vector clearTrigger;

	Vector pending;

	/** Builds scene sceneId from /s{sceneId}.txt with the hero at (startX, startY), or at the level's start when they are negative. */
	void build(int sceneId, int startX, int startY) {
		Entity.game = this;
		this.sceneId = sceneId;
		levelIndex = sceneId;
		running = true;
		viewWidth = Device.getWidth();
		viewHeight = Device.getHeight();
		spriteCache = new Animation[SETS];
		entities = new Actor[POOL];
		entityCount = POOL;
		for (int i = 0; i < POOL; i++) {
			entities[i] = placeholder();
		}
		dice = new Dice(new int[] { 0, 1, 2 });
		damageFlash = new ScreenFlash();
		sceneEmitter = new ParticleSystem();
		if (sceneEmitter.slots == null) {
			sceneEmitter.slots = new int[5];
		}
		mindEnabled = false;
		read(DataLoader.readText("/s" + sceneId + ".txt"));
		if (startX >= 0 && startY >= 0) {
			this.startX = startX;
			this.startY = startY;
		}
		createHero();
		if (goal == 1) {
			GameManager.stats[8] = goalCount;
		}
		follow();
	}

	int goalCount;

	private void createHero() {
		BattleScene h = new BattleScene();
		h.scene = this;
		h.type = 0;
		h.alive = h.visible = true;
		entities[0] = h;
		permanent[0] = true;
		Actor.player = Actor.owner = battleScene = hero = h;
		player = playerActor = h;
		if (BattleScene.particles == null) {
			BattleScene.particles = new ParticleSystem();
		}
		if (h.attachedEffects == null) {
			h.attachedEffects = new Effect[1];
		}
		h.setPosition(startX, startY);
		h.afterCopy();
		h.applyMountSprites();

		companion = statusActor = make(LOOK_KIND);
		// The indicator stays for the whole scene, like a villager.
		((Effect) companion).setLooping(false);
		companion.setAction(BattleScene.currentStage, true);
		statusPanel = new StatusPanel((GameScreen) this);
		GameMenus.initFields();
	}

	/** Camera on the hero, kept inside the map. Modes 2 and 8 keep the hero on the left third. */
	void follow() {
		TileMap m = tileMap;
		int mw = m.columns * m.tileWidth;
		int mh = m.rows * m.tileHeight;
		int x = isMode(2) || isMode(8) ? player.posX - viewWidth / 3 + scrollOffset : player.posX - viewWidth / 2;
		int y = player.posY - viewHeight / 2;
		cameraX = clamp(x, mw - viewWidth);
		cameraY = clamp(y, mh - viewHeight);
		// StatusPanel places the hero's bounds (relative to the feet) through offsetX/offsetY.
		player.offsetX = player.posX;
		player.offsetY = player.posY;
		// The save writes the hero's id, level and variant: its position and its facing, as the
		// world last placed it (the menus pose the hero for their previews).
		player.id = player.posX;
		player.level = player.posY;
		player.variant = player.getDirection();
	}

	private static int clamp(int v, int max) {
		if (max < 0) {
			return max / 2;
		}
		return Util.clamp(v, max);
	}

	// ---- the pool ----

	private static Actor placeholder() {
		Actor a = new Actor();
		a.type = -1;
		a.kind = -1;
		a.posX = -10000;
		a.posY = -10000;
		return a;
	}

	/**
	 * A slot is in use while its actor is alive (the level's own actors always). An effect that
	 * orbits or waits its delay may still stand at -10000 where setKind parked it.
	 */
	boolean inUse(int i) {
		Actor a = entities[i];
		return a.type >= 0 && (permanent[i] || a.alive);
	}

	private boolean live(int i) {
		return entities[i].posX > -10000 && !entities[i].isDead();
	}

	int freeSlot() {
		for (int i = 1; i < POOL; i++) {
			// Free: the placeholder, or an actor that is no longer alive (release(), reset(false)).
			// A parked actor that is still alive is kept: its maker holds it for later.
			if (!permanent[i] && (entities[i].type < 0 || !entities[i].alive)) {
				return i;
			}
		}
		return -1;
	}

	/** Puts an actor made elsewhere into the pool, unless it is there already. */
	private void adopt(Actor a) {
		for (int i = 0; i < POOL; i++) {
			if (entities[i] == a) {
				return;
			}
		}
		int slot = freeSlot();
		if (slot > 0) {
			a.scene = this;
			entities[slot] = a;
			permanent[slot] = false;
		}
	}

	/** Kind to class: see /kinds.txt. */
	Actor make(int kind) {
		Actor a;
		char c = classOf(kind);
		if (c == 'E') {
			a = new Enemy();
		} else if (c == 'B') {
			a = new BossEnemy();
		} else if (c == 'S') {
			a = new Skill();
		} else {
			a = new Npc();
		}
		a.scene = this;
		// setKind writes every name of the kind, makes the actor live and visible, takes the kind's
		// shared sprite set and puts world-made effects on the enemies' side (their makers change it).
		a.setKind(kind);
		a.prepare();
		return a;
	}

	private static void onUpdate(Actor a) {
		if (a instanceof Enemy) {
			((Enemy) a).onUpdate();
		} else if (a instanceof Actor2) {
			((Actor2) a).onUpdate();
		}
	}

	private static String kindTable;

	static char classOf(int kind) {
		if (kindTable == null) {
			kindTable = DataLoader.readText("/kinds.txt");
		}
		String[] lines = lines(kindTable);
		for (int i = 0; i < lines.length; i++) {
			String[] w = words(lines[i], 99);
			for (int j = 1; j < w.length; j++) {
				if (Integer.parseInt(w[j]) == kind) {
					return w[0].charAt(0);
				}
			}
		}
		return 'N';
	}

	// ---- drawing helpers ----

	private boolean before(int a, int b) {
		Actor p = entities[a];
		Actor q = entities[b];
		return p.layer < q.layer || p.layer == q.layer && p.posY < q.posY;
	}

	private static void draw(Actor a, Canvas c, int dx, int dy) {
		if (c instanceof Graphics2) {
			a.applyEffect((Graphics2) c, dx, dy);
		} else if (c instanceof Painter) {
			a.applyEffect((Painter) c, dx, dy);
		} else {
			a.applyEffect(c, dx, dy);
		}
	}

	private static int tileColor(byte t) {
		switch (t) {
		case 0:
			return 0x3a3a3a;
		case 1:
			return 0x86b0dc;
		case 2:
			return 0x2f5f9e;
		case 3:
			return 0xb8d4f0;
		default:
			return 0x8a7a5a;
		}
	}

	// ---- the scene's script ----

	private Vector npcInReach() {
		for (int i = 1; i < POOL; i++) {
			Actor a = entities[i];
			if (permanent[i] && a instanceof Npc && Math.abs(a.posX - player.posX) < 28
					&& Math.abs(a.posY - player.posY) < 28) {
				Vector t = find(-2, a.subKind);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	Vector zoneEntered() {
		Vector hit = null;
		for (int i = 0; i < zones.size(); i++) {
			int[] z = (int[]) zones.elementAt(i);
			boolean in = player.posX >= z[0] && player.posX < z[0] + z[2] && player.posY >= z[1] && player.posY < z[1] + z[3];
			if (in && z[4] == 0 && hit == null) {
				hit = (Vector) triggers.elementAt(z[5]);
			}
			z[4] = in ? 1 : 0;
		}
		return hit;
	}

	/** Goal 1: the kill count (stats[8]) has run out. Goal 2: no boss or boss-class enemy stands. */
	boolean goalReached() {
		if (goal == 1) {
			return GameManager.stats[8] <= 0;
		}
		if (goal == 2) {
			for (int i = 1; i < POOL; i++) {
				Actor a = entities[i];
				if ((a instanceof BossEnemy || a instanceof Enemy && a.hasFlag(16384)) && live(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	Vector find(int kind, int code) {
		for (int i = 0; i < triggers.size(); i++) {
			Vector t = (Vector) triggers.elementAt(i);
			int[] key = (int[]) t.elementAt(0);
			if (key[0] == kind && key[1] == code) {
				return t;
			}
		}
		return null;
	}

	void run(Vector trigger) {
		for (int i = 1; i < trigger.size(); i++) {
			String[] a = (String[]) trigger.elementAt(i);
			String op = a[0];
			if (op.equals("say")) {
				GameMenus.showMessage((GameScreen) this, a[1], a[2], player.posX - cameraX, player.posY - cameraY);
			} else if (op.equals("pages")) {
				GameMenus.showTextPages((GameScreen) this, a[1], 4, 0, true);
			} else if (op.equals("reveal")) {
				GameMenus.showOptionList((GameScreen) this, a[1], 10, false);
			} else if (op.equals("notice")) {
				GameMenus.showNotice(a[1]);
			} else if (op.equals("smith")) {
				GameMenus.openBlacksmith();
			} else if (op.equals("rank")) {
				GameMenus.showRankingList();
			} else if (op.equals("unlock")) {
				GameMenus.itemUnlocked[Integer.parseInt(a[1])] = 1;
			} else if (op.equals("var")) {
				GameManager.variables[Integer.parseInt(a[1])] = Integer.parseInt(a[2]);
			} else if (op.equals("goto")) {
				int scene = Integer.parseInt(a[1]);
				// A level past the trial is entered only once the story (offer 6) is bought; unpaid,
				// the hero stays where he is.
				if (!GameConfig.isUnlocked(scene) && !GameMenus.trySaveSlot(6)) {
					return;
				}
				GameManager.switchScene(scene, Integer.parseInt(a[2]), Integer.parseInt(a[3]), 0);
			} else if (op.equals("back")) {
				GameManager.switchScene(GameManager.variables[26], -1, -1, 0);
			}
		}
	}

	// ---- level data ----

	private void read(String text) {
		String[] ls = lines(text);
		Vector last = null;
		for (int i = 0; i < ls.length; i++) {
			String line = ls[i];
			String[] w = words(line, 3);
			String op = w[0];
			if (op.equals("map")) {
				i = readMap(ls, i + 1);
			} else if (op.equals("+")) {
				last.addElement(action(w.length > 2 ? w[1] + " " + w[2] : w[1]));
			} else if (op.equals("npc") || op.equals("enemy") || op.equals("boss")) {
				last = place(op, words(line, 99));
			} else if (op.equals("zone")) {
				int[] n = ints(words(line, 99), 1, 4);
				last = trigger(-3, zones.size());
				zones.addElement(new int[] { n[0], n[1], n[2], n[3], 0, triggers.size() - 1 });
			} else if (op.equals("clear")) {
				last = clearTrigger = trigger(-4, 0);
			} else if (op.equals("on")) {
				last = trigger(-1, Integer.parseInt(w[1]));
			} else if (op.equals("event")) {
				int[] n = ints(words(line, 99), 1, 2);
				last = trigger(n[0], n[1]);
			} else {
				int[] n = ints(words(line, 99), 1, 0);
				if (op.equals("start")) {
					startX = n[0];
					startY = n[1];
				} else if (op.equals("state")) {
					state = n[0];
				} else if (op.equals("flags")) {
					for (int k = 0; k < n.length; k++) {
						flags |= 1 << n[k];
					}
				} else if (op.equals("locked")) {
					locked = n[0] != 0;
				} else if (op.equals("mind")) {
					mindEnabled = n[0] != 0;
				} else if (op.equals("music")) {
					music = n[0];
				} else if (op.equals("dice")) {
					dice.values = n;
				} else if (op.equals("goal")) {
					goal = n[0];
					goalCount = n.length > 1 ? n[1] : 0;
				}
			}
		}
	}

	/** Map rows: '#' wall (0), '.' free (-1), digits are tile values 1, 2, 3 (guard tiles). */
	private int readMap(String[] ls, int from) {
		int[] size = ints(words(ls[from], 99), 0, 4);
		int cols = size[0];
		int rows = size[1];
		byte[] tiles = new byte[cols * rows];
		for (int r = 0; r < rows; r++) {
			String row = ls[from + 1 + r];
			for (int c = 0; c < cols; c++) {
				char ch = c < row.length() ? row.charAt(c) : '.';
				tiles[r * cols + c] = (byte) (ch == '#' ? 0 : ch >= '1' && ch <= '9' ? ch - '0' : -1);
			}
		}
		tileMap = new TileMap(cols, rows, size[2], size[3], tiles);
		return from + rows;
	}

	/** Places a level actor in the next pool slot; NPCs get their talk trigger. */
	private Vector place(String op, String[] w) {
		int kind = Integer.parseInt(w[1]);
		Actor a = make(kind);
		int slot = freeSlot();
		entities[slot] = a;
		permanent[slot] = true;
		a.subKind = slot;
		if (op.equals("enemy")) {
			a.setFlag(Integer.parseInt(w[4]), true);
		} else if (op.equals("boss")) {
			BossEnemy b = (BossEnemy) a;
			b.pattern = Integer.parseInt(w[4]);
			b.patternData = new short[w.length - 5];
			for (int i = 0; i < b.patternData.length; i++) {
				b.patternData[i] = Short.parseShort(w[i + 5]);
			}
			// The boss's body, which the hero's swings and its own swing (chargeAndMove) meet.
			MathUtil.setRect(b.hitBox, -20, -56, 20, 0);
		}
		a.setPosition(Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		a.afterCopy();
		onUpdate(a);
		if (op.equals("npc")) {
			// A villager stands for good: its effect does not end after its first cycle.
			((Effect) a).setLooping(false);
			a.setAction(0, true);
			return trigger(-2, slot);
		}
		return null;
	}

	private Vector trigger(int kind, int code) {
		Vector t = new Vector();
		t.addElement(new int[] { kind, code });
		triggers.addElement(t);
		return t;
	}

	/** "say NAME TEXT" keeps the text whole; other actions are split into words. */
	private static String[] action(String s) {
		return words(s, s.startsWith("say ") ? 3 : s.startsWith("pages ") || s.startsWith("reveal ") || s.startsWith("notice ") ? 2 : 99);
	}

	/** Non-empty lines with ';' comments cut off. */
	static String[] lines(String text) {
		Vector v = new Vector();
		String[] lines = DataLoader.split(text, '\n');
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			int cut = line.indexOf(';');
			if (cut >= 0) {
				line = line.substring(0, cut);
			}
			line = line.trim();
			if (line.length() > 0) {
				v.addElement(line);
			}
		}
		String[] out = new String[v.size()];
		v.copyInto(out);
		return out;
	}

	/** Splits at spaces into at most max words; the last word keeps the rest of the line. */
	static String[] words(String line, int max) {
		Vector v = new Vector();
		String s = line.trim();
		while (s.length() > 0) {
			int sp = s.indexOf(' ');
			if (sp < 0 || v.size() == max - 1) {
				v.addElement(s);
				break;
			}
			v.addElement(s.substring(0, sp));
			s = s.substring(sp + 1).trim();
		}
		String[] out = new String[v.size()];
		v.copyInto(out);
		return out;
	}

	private static int[] ints(String[] w, int from, int count) {
		int n = count > 0 ? count : w.length - from;
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			out[i] = Integer.parseInt(w[from + i]);
		}
		return out;
	}
}
