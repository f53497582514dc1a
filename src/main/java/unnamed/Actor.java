package unnamed;

public class Actor extends Player {

	public Actor() {
	}

	public static BattleScene player;

	public static BattleScene owner;

	public static GameScreen gameScreen;

	public static int hitData;

	public static int hitParam;

	public static void setAllPaused(boolean paused) {
	}

	public static void setUseCamera(boolean useCamera) {
	}

	public EntityList scene;

	public Animation sprite;

	public short kind;

	public int subKind;

	public int facing;

	public int animId;

	public int frame;

	public int frameTimer;

	public boolean locked;

	public boolean animating;

	public int layer;

	public int team;

	public int collisionFlags;

	public int timer;

	public int delay;

	public int hitCount;

	public boolean alive;

	public int scaleX;

	public int scaleY;

	public int spawnTimer;

	public int prevX;

	public int prevY;

	public int velX;

	public int velY;

	public int size;

	public short[] hitBox;

	public short[] boxesB;

	public short[] boxesC;

	public int health;

	public int lockCount;

	public Animation animation;

	public int actionId;

	public int actionIdNow;

	public int actionParam;

	public boolean actionDone;

	public int frameTick;

	public int[] bounds;

	public short[] attackBox;

	public Effect[] attachedEffects;

	public Effect[] children;

	public boolean flipped;

	public boolean visible;

	public int velocityX;

	public int velocityY;

	public int moveSpeed;

	public int angle;

	public int speed;

	public byte[] counters;

	public short[] patternData;

	public int level;

	public int variant;

	public int spriteId;

	public int group;

	public int offsetX;

	public int offsetY;

	public boolean attackReady;

	public boolean isVisual;

	public boolean isFollowing;

	public void afterCopy() {
	}

	public void updateLogic() {
	}

	public void updateFrame() {
	}

	public void applyTurn(int action, boolean loop) {
	}

	public void setFacing(int direction) {
	}

	public void applyEffect(Canvas canvas, int dx, int dy) {
	}

	public void applyEffect(Painter painter, int dx, int dy) {
	}

	public void applyEffect(Graphics2 g, int dx, int dy) {
	}

	public void releaseResources() {
	}

	public void reverseDirection() {
	}

	public void tryAttack(int frame, int finish, int row, int ticker, int damage, int chance, int requireEnergy) {
	}

	Actor createActor(int type) {
		return null;
	}

	public boolean isDead() {
		return false;
	}

	public int getDamage() {
		return 0;
	}

	public int getPriority() {
		return 0;
	}

	public int getAttack() {
		return 0;
	}

	public void onAttached(Actor attacker) {
	}

	public void takeTurn(boolean flag) {
	}

	public void setPosition(int x, int y) {
	}

	public void setVelocity(int vx, int vy) {
	}

	public void setSpeed(int speed) {
	}

	public void move() {
	}

	public int getDirection() {
		return 0;
	}

	public void reset(boolean flag) {
	}

	public boolean isSameType(int id) {
		return false;
	}

	public boolean isFrameOf(int action) {
		return false;
	}

	public boolean decrementCounter(int index, int count) {
		return false;
	}

	public void resetCounter(int index) {
	}

	public void rotateStep() {
	}

	public void reverseMove() {
	}

	public boolean isFacingUp() {
		return false;
	}

	public boolean isFacingRight() {
		return false;
	}

	public boolean isFacingDown() {
		return false;
	}

	public boolean isFacingLeft() {
		return false;
	}


	public boolean hasFlag(int flag) {
		return false;
	}

	public void setFlag(int flag, boolean on) {
	}

	public boolean hasSpriteId(int id) {
		return false;
	}

	public boolean isHostile() {
		return false;
	}

	public boolean isActive() {
		return false;
	}

	public boolean isTargetable() {
		return false;
	}

	public void touch(Actor other) {
	}

	public void attachTo(Actor parent) {
	}

	public void setHurt(boolean hurt) {
	}

	public void setAlerted(boolean alerted) {
	}

	public void setAction(int action, boolean loop) {
	}

	public void setState(int state, boolean flag) {
	}

	public void setOrigin(Actor origin) {
	}

	public void setLayer(int layer) {
	}

	public void setMode(int mode) {
	}

	public void setSprite(int id, int palette) {
	}

	public void prepare() {
	}

	public void draw(Canvas canvas, int dx, int dy) {
	}

	public int getHeight() {
		return 0;
	}

	public boolean isLocked() {
		return false;
	}

	public boolean overlaps(Entity other, boolean force) {
		return false;
	}

	public boolean touches(Actor other, boolean force) {
		return false;
	}

	public void playHurt() {
	}

	public boolean isActionDone(int action) {
		return false;
	}

	public void setImage(int slot, SpriteImage image, boolean flag) {
	}

	public Actor spawn(int type) {
		return null;
	}

	public int getTerrainAt(int x, int y) {
		return 0;
	}

	public boolean isVerticalMove() {
		return false;
	}

	public boolean isHorizontalMove() {
		return false;
	}

	public void setDepth(int depth) {
	}

	public int getHeading() {
		return 0;
	}

	public int[] getCenter() {
		return null;
	}

	public void setMotionType(int type) {
	}

	public boolean hasHorizontalMotion() {
		return false;
	}

	public boolean hasForcedMotion() {
		return false;
	}

	public boolean collidesWith(Entity other, boolean force) {
		return false;
	}

	public boolean hitsActor(Actor other, boolean force) {
		return false;
	}

	public void onHitLanded() {
	}

	public void setGuarding_helper(boolean guarding) {
	}

	public void setFlipped(boolean flipped) {
	}

	public int getSide() {
		return 0;
	}

	public void stopMotion() {
	}

	public void resolveCollision(int sides, int top, int left, boolean stop, int bottom, int right) {
	}

	public void scroll(int speed) {
	}

	public boolean isTimerDue(int timer, int period) {
		return false;
	}

	public void stepMotion() {
	}

	public boolean hasArrived() {
		return false;
	}

	public void walkToward(Actor target, int up, int down, int left, int right) {
	}

	public boolean isNullTarget(Actor actor) {
		return false;
	}

	public boolean canReach(Actor other, boolean force) {
		return false;
	}

	public void aimAndMove(Actor target, int up, int down, int left, int right) {
	}

	public void stepToward(Actor target, int dx, int dy) {
	}

	public void moveToward(int x, int y) {
	}

	public void setRecovery(boolean recovery) {
	}

	public Actor getSkillTarget(int type) {
		return null;
	}

	public void attackPlayer() {
	}

	public void hitPlayer() {
	}

	public int getBaseAction() {
		return 0;
	}

	public boolean isAimFlagged() {
		return false;
	}

	public int getVariant() {
		return 0;
	}

	public void updateVelocity() {
	}

	public void consumeItem(Item item, int quantity) {
	}

	public void resetFlags(boolean activity) {
	}

	public void onHit() {
	}

	public int angleTo(Actor target) {
		return 0;
	}

	public boolean moveToward(Actor target, boolean flag) {
		return false;
	}

	public short get(int index) {
		return (short) 0;
	}

	public void release() {
	}

	public boolean isHittable() {
		return false;
	}

	public static Item[] equippedItems;

	public static Item[][] bagGrid;

	public static Item[][] getBag(int category) {
		return null;
	}

	public void setSkill(Icon icon, int slot) {
	}

	public void equipItem(int category, int row, int col) {
	}

	public boolean useItem(int row, int col) {
		return false;
	}

	public int getItemCount() {
		return 0;
	}

	public void refreshStats() {
	}

	public void revive() {
	}

	public void runSkillGroup() {
	}

	public void setGuarding(boolean guarding) {
	}

	public void applyStat(Icon icon) {
	}

	public int getBonusPercent(int index) {
		return 0;
	}

	public boolean isIdle() {
		return false;
	}

	public boolean jumping;

	public boolean isOffscreen() {
		return false;
	}

	public boolean shielded;

	public int power;

	public boolean canBeTargeted() {
		return false;
	}

	public boolean isCriticalHit() {
		return false;
	}

	public boolean isEvading() {
		return false;
	}

	public int getResistance(int index) {
		return 0;
	}

	public int stunTicks;

	public int directionFrom(Actor other) {
		return 0;
	}

	public void knockBack(int direction, int speed) {
	}

	public int getHurtAction() {
		return 0;
	}

	public void placeNear(Actor target, int dx, int dy) {
	}
}
