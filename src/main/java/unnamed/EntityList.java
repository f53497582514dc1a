package unnamed;

public class EntityList {

	/** One frame of play: input, the actors' logic and the camera. GameManager's loop calls it. */
	public void step() {
	}

	public Actor[] entities;

	public Actor player;

	public boolean running;

	public void updateScene(BattleScene player) {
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

	public static void resetState() {
	}

	public static SpriteLoader getRetrySprite() {
		return null;
	}

	public int sceneId;

	public int entityCount;

	public int retryTimer;

	public int retryFrame;

	public int X;

	public int Y;

	public Actor statusActor;

	public boolean isLocked() {
		return false;
	}

	public boolean checkFlag(int flag) {
		return false;
	}

	public void triggerEvent(int event, int arg) {
	}

	public void refresh() {
	}

	public void render(Canvas canvas) {
	}

	public void restart() {
	}

	public Animation[] typeSprites;

	public int cameraX;

	public int cameraY;

	public int actorCount;

	public int levelIndex;

	public int scrollOffset;

	public int viewWidth;

	public int rollCount;

	public int waitTime;

	public int frameNo;

	public boolean isPaused;

	public Dice dice;

	public ScreenFlash damageFlash;

	public ParticleSystem sceneEmitter;

	public Actor companion;

	public TileMap tileMap;

	public TileMap map;

	public void paint(Painter painter) {
	}

	public boolean isMode(int mode) {
		return false;
	}

	public boolean checkState(int state) {
		return false;
	}

	public void showDamage(int amount, int x, int y, int style) {
	}

	public void showDamageText(int amount, int x, int y, int style) {
	}

	public void shake(int amount) {
	}

	public void flashScreen() {
	}

	public void onLevelUp() {
	}

	public void addEffect(Effect effect) {
	}

	public void addSkill(Skill skill, int a, int x, int y) {
	}

	public void refreshPlayer() {
	}

	public void update() {
	}

	public void clear() {
	}

	public int getDifficultyLevel() {
		return 0;
	}

	public TileMap level;

	public Actor[] actorList;

	public Animation[] spriteCache;

	public Actor2 playerActor;

	public int idleLimit;

	public int sourceSub;

	public int attackLimit;

	public int targetKind;

	public int targetSub;

	public int baseAtkIndex;

	public int defensePower;

	public int stunTimer;

	public int paletteAlly;

	public int paletteAllyAlt;

	public Dice store;

	public Animation createSprite(int set, int palette) {
		return null;
	}

	public void fireEvent(int kind, int sub, int facing, int event) {
	}

	public void placeActor(Actor actor, int distance, int y, int x) {
	}

	public Actor spawnActor(int id) {
		return null;
	}

	public void takeDamage(int code) {
	}

	public void showHealth(int health) {
	}

	public boolean hasEnemies() {
		return false;
	}

	public Actor createActor(int type) {
		return null;
	}

	public void placeEntity(Actor actor, int layer, int x, int y) {
	}

	public static boolean blink;

	public Actor[] actors;

	public Actor[] entries;
}
