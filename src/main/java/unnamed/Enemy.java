/*
 * Runs one enemy's per-frame behaviour, its drawing and its damage handling. updateLogic picks one
 * path each frame: following a type 94 effect, the flag 16384 hold in tryThrow, the dead and
 * respawn path through tryChase or canAct, and then a behaviour by type: chaseTarget for type 52,
 * decideChase for type 102 and decideAction for the rest. Hit points come from static tables that
 * init loads once and that setLevel indexes by a dice roll. Damage arrives through onAttached or
 * onHit, and a kill ends in takeTurn, which grants experience, spawns effects and lowers a kill
 * counter. Counter 0 serves as the respawn delay, the hold timer and the volley timer.
 */
package unnamed;

import java.util.Vector;

/**
 * Per-instance combat and movement state on top of Actor. The static tables are shared by every
 * instance, so init must run before setLevel, getDamage or getPriority.
 */
public final class Enemy extends Actor implements Updatable {

    /**
     * Indexed by level minus one in setLevel, so level 1 reads entry 0.
     */
    static int[] hpTable;
    /**
     * Indexed by a fresh roll(1) minus one on each getDamage call, so attack power is rerolled per
     * hit.
     */
    static int[] attackTable;
    /**
     * Indexed the same way as attackTable, but by getPriority, and subtracted from the attacker's
     * damage.
     */
    static int[] defenseTable;
    /**
     * One entry per difficulty, each a String array; pickSpeech takes a random element from the
     * entry for the current difficulty.
     */
    static Vector speeches;
    /**
     * isDead treats any value at or below zero as dead, and kill forces it to -1.
     */
    int hp;
    /** The max hp. */
    int maxHp;
    /**
     * Home point set by afterCopy. engage respawns here, and wanderRandom jumps to within 40
     * pixels of it.
     */
    int	targetX;
    int targetY;
    int lockedId = -1;
    /**
     * Frame period between wander turns, drawn from 10 to 100 in afterCopy. It is the divisor of a
     * modulus, so afterCopy must run before wander or wanderRandom.
     */
    private int wanderInterval;
    /** Whether the summon is being held in place. */
    boolean isShooting;
    /** The summon. */
    Actor	summon;
    /**
     * Frames the speech bubble stays visible. applyEffect counts it down, and maybeSpeak starts a
     * new speech only once it reaches zero.
     */
    int speechTimer;
    /**
     * Text of the current bubble; it is only read while speechTimer is above zero.
     */
    String speech;
    /** The roaming. */
    boolean roaming = true;
    /**
     * Set in patrol when a locked enemy starts a charge. It stays set for 20 patrol calls and is
     * cleared again by engage.
     */
    private boolean charging;
    /**
     * Counts patrol calls during a charge; it is reset to 0 at 20 and on respawn.
     */
    private int chargeTimer;

    // Static
    public static void loadTables() {

        Vector v = null;
        int i = 0;

        try {

            // The returned Vector holds the hp, attack and defense arrays at positions 0, 1 and 2,
            // in that order.
            v = DataLoader.readTables();

        } catch ( Exception e) {

            // The failure is only printed; the lines below still run.
            e.printStackTrace();
        }

        // i steps through positions 0, 1 and 2 so that each table takes the next entry.
        hpTable = (int[]) v.elementAt(i++);
        attackTable = (int[]) v.elementAt(i++);
        defenseTable = (int[]) v.elementAt(i++);     

        try {

            // Loaded in its own try, so a speech failure leaves the three tables already set.
            speeches = DataLoader.loadSpeeches();

        } catch ( Exception e ) {

            e.printStackTrace();

        }
    }

    /** Try to emit a random speech. */
    public void maybeSpeak() {

        // A new speech starts only when no bubble is showing.
        if (speechTimer == 0) {
            if(MathUtil.chance(1)) {
                // Type 49 never speaks.
                if(!isSameType(49)) {
                    // Lasts 20 drawn frames, because applyEffect decrements it once per draw.
                    speechTimer = 20;
                    speech = pickSpeech();
                }
            }
        }
    }

    /**
     * Resets the game's roll count and wait time.
     */
    public void resetTimers() {

        // roll(2) modulo 3 always gives 0 to 2; a roll of 5, for example, gives 2.
        Entity.game.rollCount = Entity.game.dice.roll(2) % 3;
        Entity.game.waitTime = 30;

    }

    /**
     * Rolls the game's dice with 1.
     */
    public int rollOne() {

        return Entity.game.dice.roll(1);
    }

    /**
     * Grants the player experience unless the level gap is too large.
     */
    private void flashHit() {

        // Two separate rolls are used. With level 9, a first roll of 3 gives a gap of 6, which is
        // over 5, so no experience is granted; a roll of 4 gives 5 and passes.
        if ((BattleScene.level - rollOne()) > 5) {
            return;
        }

        // The experience amount is a second, independent roll.
        Actor.owner.gainExp(rollOne());
    }

    /**
     * Kill Enemy immediately.
     */
    public void kill() { 

        // The support effect is spawned before reset, while the enemy is still in place.
        spawnSupport();
        reset(true);
        // hp of -1 keeps isDead true until setLevel gives new hp on respawn.
        hp = -1;

    }

    /**
     * Handles this enemy's defeat: rewards, effects and kill counting.
     */
    public void takeTurn(boolean coolDown) {

        // Steps run in order: experience, the type 18 aid effect, a chance to fire, then the
        // reset.
        flashHit();
        spawnAid();
        tryFire(false);
        // The cooldown reset is only requested when the caller asks for it and the game is not
        // paused.
        reset(coolDown && !Entity.game.isPaused);

        Entity.game.update();
        // Sets a random action from 0 to 3.
        applyTurn(MathUtil.randomInt(0, 3), false);

        // The screen is refreshed every Game.interval frames, except on frame 0.
        if ((Entity.game.frameNo % Game.interval) == 0) {
            if (Entity.game.frameNo != 0) {
                Game.screen.refresh(true);
            }
        }

        // A flag 16384 kill also drops the shield that tryThrow gives the player and clears the
        // game.
        if (this.hasFlag(16384)) {
            Actor.owner.shielded = false;
            Entity.game.clear();
        }

        // Decrease enemies
        if (Entity.game.checkState(4) || Entity.game.checkState(8) || Entity.game.checkState(9)) {
            GameManager.stats[8]--;
            MathUtil.print("剩余杀敌人数：" + GameManager.stats[8]);
        }

    }

    /**
     * Try to cast a Skill.
     */
    public void tryCast() {

        if (canCast()) {
            // Find a free instance of the Skill class, if available.
            Skill delta = (Skill) createActor(55);
            // No free instance means no skill is cast.
            if (isNullTarget(delta)) {
                return;
            }
            // Aims the skill from this enemy before starting its action 1.
            delta.aim(this, 0, 2);
            delta.applyTurn(1, false);
        }
    }

    /**
     * Try to fire.
     *
     * @param isForced If true, force fire.
     */
    public void tryFire(boolean isForced) {

        // Unless forced, the method goes on only when the roll from 1 to 100 is 2 or lower.
        if (!isForced && MathUtil.randomInt(1, 100) > 2) {
            return;
        } else {
            if (isDead()) {
                Skill s = null;
                if (s != null) {
                    s.applyTurn(0, false);
                    Entity.game.addSkill(s, 0, posX, posY + 1);
                    s.level = level;
                }

                if (s == null) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /** Wander randomly. */
    private void wander() {

        // With an interval of 25, a new direction is chosen on frames 0, 25, 50 and so on. Actions
        // 0 to 3 stand still and 4 to 7 move, as setActionFrame maps them.
        if (GameManager.frameCount() % wanderInterval == 0) {
            setActionFrame(MathUtil.randomInt(0, 7));
            setRecovery(true);
        }

    }

    /**
     * While held in place, lets an attack frame hit other overlapping actors.
     *
     * @return true if the visual flag is set.
     */
    private boolean attackNeighbors() {
        // isVisual marks the held state here; the enemy is stopped for as long as it is set.
        if (isVisual) {
            setVelocity(0, 0);
            // Neighbours are only hit during actions 20 to 23.
            if (isInAttackAction()) {
                // Walks the entity array from the last index down to 0.
                for ( int i = Entity.game.entityCount; --i > -1; ) {
                    Actor other = Entity.game.entities[i];
                    if (other.isActive()) {
                        if (other != this) {
                            // Each live actor that overlaps is hit with the player as the
                            // attacker. Others lose their alert, unless this enemy is locked.
                            if (!other.isDead() && overlaps(other,true)) {
                                other.onAttached(Actor.owner);
                            } else {
                                if (!isLocked()) {
                                    other.setAlerted(false);
                                }
                            }
                        }
                    }
                }
            }
            // Returns true whenever isVisual is set, even when no attack frame is playing, so
            // callers skip their own movement.
            return true;
        }
        return false;
    }

    /**
     * Sets up target, boxes and wander interval after placement.
     */
    public void afterCopy() {

        // The placement point becomes the home point used for respawn and wandering.
        setTarget(posX, posY);

        // Set the HitBox variables
        MathUtil.setRect(hitBox, -7, -16, 7, 0);

        // Set the AttackBox variables
        final int DIST = 60;
        // Attack box 120 by 120 pixels centred on the enemy.
        MathUtil.setRect(attackBox, -DIST, -DIST, DIST, DIST);

        wanderInterval = MathUtil.randomInt(10, 100);

        if (this.hasFlag(16384)) {
            // Flag 16384 enemies start in mode 1.
            setMode(1);
        }

    }

    /**
     * Draws the enemy and, while active, its speech bubble.
     *
     * @param c The Graphics.
     * @param deltaX Adjustment on Actor position.
     * @param deltaY Adjustment on Actor position.
     */
    public void applyEffect(Graphics2 c, final int deltaX, final int deltaY) {

        // The attachment is moved to this enemy and drawn first, so the enemy is drawn over it.
        if (this.hasFlag(16384) && children[0] != null) {

            children[0].setOrigin(this);
            children[0].applyEffect(c, deltaX, deltaY);
        }

        super.applyEffect(c, deltaX, deltaY);

        if (speechTimer > 0) {

            final int COLOR = getSpeechColor();
            // Width is one full-width character times the length, plus 4 for padding. For example,
            // 5 characters at 12 pixels give 64.
            int w = TextMetrics.get().charWidth('我') * speech.length() + 4;
            int h = TextMetrics.get().lineHeight() + 4;
            // Centred horizontally on posX, converted to screen space by the deltas.
            final int SX = (posX - deltaX) - (w / 2);
            // Placed one line height above the top of the sprite.
            final int SY = (posY - deltaY - getHeight()) - TextMetrics.get().lineHeight();

            c.fillRect(Game.bubbleImage, SX, SY, w, h);
            c.drawString(this.speech, SX, SY, w, h, COLOR);

            // Counted per draw, not per logic update.
            speechTimer--;
        }
    }

    /**
     * Update the frame for Actor.
     */
    public void updateFrame() {

        super.updateFrame();
    }

    /**
     * Update the logic for enemy.
     */
    public void updateLogic() {

        // Nothing to do when not alive in states 2 and 8.
        if (Entity.game.checkState(2) && alive == false) {
            // The early return needs states 2 and 8 to hold together while the enemy is not alive.
            if ((Entity.game.checkState(8))) {
                return;
            }
        }

        if (alive) {
            super.updateLogic();
        }

        // Follow the type 94 target.
        if (isFollowing) {

            // Tracks a point 10 pixels above the type 94 effect. The cast expects that target to
            // exist and to be an Effect.
            Effect e = (Effect)getSkillTarget(94);

            moveToward(e.posX, e.posY - 10);
            attackPlayer();
            applyTurn(getHitAction(), false);
            rotateStep();
            // While following, no other behaviour runs this frame.
            return;
        }

        // The flag 16384 hold takes priority over the dead and chase handling.
        if (tryThrow()) {
            return;
        }

        if (tryChase()) {
            return;
        }

        // In other states...
        if (type == 52) {
            // Type 52 fires volleys of type 53 effects from 20 pixels above its position.
            chaseTarget(53, 0, -20);

        } else if (isSameType(102)) {

            // Actor should chase and attack.
            decideChase();

        } else {

            decideAction();
        }

        // Contact with the player deals damage on any frame the enemy is alive, after the chosen
        // behaviour.
        if (alive) {
            if (overlaps(Actor.owner, true)) {
                hitPlayer();
            }
        }
    }

    /** Chase player, if found. */
    private boolean tryChase() {
        // Only applies in state 2.
        if (Entity.game.checkState(2)) {
            // A dead enemy waits for its attack action to become ready, then runs its defeat in
            // takeTurn. canAct also counts down its respawn.
            if (canAct()) {
                if (isInAttackAction()) {
                    if (attackReady) {
                        takeTurn(false);
                    }
                }
                // Returning true keeps a dead enemy from running any other behaviour.
                return true;
            } else {
                if (type == 43) {

                    if (overlaps(Actor.owner, true)) {

                        // On overlap, type 43 switches to action 1 and hits the player only when
                        // it actually touches them.
                        applyTurn(1, false);

                        if (touches(Actor.owner, true)) {
                            Actor.owner.onAttached(this);
                        }

                    } else if (isFrameOf(1)) {

                        applyTurn(actionParam, false);

                    } else {

                        // Every 6 counts of counter 0, the enemy jitters 5 to 10 pixels toward the
                        // player.
                        if (decrementCounter(0, 6)) {


                            if (posY > Actor.owner.posY) {
                                posY -= MathUtil.randomInt(5, 10);
                            }
                            // These are two separate checks. If the first step moves posY to or
                            // past the player's, this one also runs in the same frame.
                            if (posY <= Actor.owner.posY) {
                                posY += MathUtil.randomInt(5, 10);
                            }

                            if (posX > Actor.owner.posX) {
                                posX -= MathUtil.randomInt(5, 10);
                                velX = 8;
                            }
                            if (posX <= Actor.owner.posX) {
                                velX = MathUtil.randomInt(16, 20);
                            }
                        }

                        // This horizontal approach runs on every frame of this branch, not only
                        // when the counter expires.
                        if (posX > Actor.owner.posX) {
                            posX -= MathUtil.randomInt(5, 10);
                            velX = 8;
                        }
                        if (posX <= Actor.owner.posX) {
                            velX = MathUtil.randomInt(16, 20);
                        }

                        if (!alive) {
                            // A type 43 that is no longer alive is reset here.
                            reset(false);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds a summon in place once below half hp (boss only).
     */
    private boolean tryThrow() {

        // Only flag 16384 enemies hold a summon.
        if (this.hasFlag(16384)) {
            if (isShooting) {
                setVelocity(0, 0);
                // The summon is kept just above the enemy's head for the whole hold.
                summon.setPosition(posX, posY - getHeight());
                // Dying during a hold ends it, clears counter 0 and resets the summon.
                if (isDead()) {
                    isShooting = false;
                    resetCounter(0);
                    summon.reset(false);
                } else {
                    // While the 40-count timer runs, the enemy deals contact damage and shields a
                    // reachable player, and the rest of updateLogic is skipped.
                    if (!decrementCounter(0, 40)) {
                        if (overlaps(Actor.owner, true)) {
                            hitPlayer();
                        }
                        if (Actor.owner.canBeTargeted()) {
                            if (canReach(Actor.owner, true)) {
                                Actor.owner.shielded = true;
                            }
                        }
                        return true;
                    } else {
                        // When the hold ends, hp is refilled to maxHp, which lets a later drop
                        // below half start another hold.
                        hp = maxHp;
                        isShooting = false;
                        applyTurn(getBaseAction(), false);
                        summon.reset(false);
                    }
                }
            } else {

                // With maxHp 1000, hp 499 starts a hold and 500 does not; hp 0 never does.
                if (hp < (maxHp / 2) && hp > 0) {
                    summon = createActor(48);
                    if (summon == null) {
                        // With no free actor for the summon, there is no hold and updateLogic goes
                        // on.
                        return false;
                    }
                    applyTurn(getLayer(), false);
                    isShooting = true;
                    setVelocity(0, 0);
                    summon.setPosition(posX, posY - getHeight());
                    summon.applyTurn(1, false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Respawns a dead, non-boss actor after a delay unless paused.
     *
     * @return true when an Actor is dead.
     */
    private boolean canAct() {

        // Only non-boss enemies respawn, and only while the game is not paused; the delay is 60
        // counts on counter 0.
        if (isDead()) {

            if (!hasFlag(16384)) {
                if (!Entity.game.isPaused) {
                    if (decrementCounter(0, 60)) {
                        engage();
                    }
                }
            }
        }
        // Rechecked after engage, so the frame of a successful respawn returns false. An engage
        // that backed off because of overlap leaves it true.
        return isDead();
    }

    /** Take random action based on presence of player. */
    private void decideAction() {
        
        // Dead path: once the attack action is ready, cast, then run the defeat with a cooldown.
        if (canAct()) {
            if (isInAttackAction()) {
                if (attackReady) {
                    tryCast();
                    takeTurn(true);
                }
            }
            return;
        }
        
        // A flagged aim turns the enemy one step and reverses its movement.
        if (isAimFlagged()) {
            rotateStep();
            reverseMove();
        }

        if (!alive) {
            return;
        }

        // Attack
        if (attackNeighbors()) {
            return;
        }

        // Glide
        if (speed != 0) {
            // Any leftover speed puts the enemy in recovery, so it glides.
            setRecovery(true);
        }

        // Roaming enemies patrol and may speak only when the difficulty chance passes and the
        // player is reachable.
        if ((roaming && MathUtil.chance(getAttackPeriod()))
                && canReach(Actor.owner, true)) {
            patrol();
            maybeSpeak();
            return;
        }

        // Non-roaming enemies patrol every frame.
        if (!roaming) {
            patrol();
            return;
        }

        wander();
    }

    /**
     * Applies the given action and the matching velocity.
     *
     * @param index Value ranging from 0 to 7; If index is less than 4, Actor
     * does not move.
     */
    public void setActionFrame(int index) {

        // Assign the new ActionID, but not layer.
        applyTurn(index, false);

        // Speed is 0 for actions 0 to 3 and 2 for actions 4 to 7.
        moveSpeed = 0;

        if (actionIdNow < 4) {
            moveSpeed = 0;
        } else {
            moveSpeed = 2;
        }

        // Type 54 moves at 10 and also moves on actions 0 to 3, which map to the same four
        // directions as 4 to 7.
        if (type == 54) {
            moveSpeed = 10;
            switch (actionIdNow) {

                case 0:
                case 4: // Up
                {
                    setVelocity(0, -moveSpeed);
                    break;
                }
                case 1:
                case 5: // Down
                {
                    setVelocity(0, moveSpeed);
                    break;
                }
                case 2:
                case 6: // Left
                {
                    setVelocity(-moveSpeed, 0);
                    break;
                }
                case 3:
                case 7: // Right
                {
                    setVelocity(moveSpeed, 0);
                    break;
                }
                default:
                {
                    setVelocity(0, 0);
                    break;
                }
            }

        } else {
            // Other types move only on actions 4 to 7; action 6, for example, gives a velocity of
            // (-2, 0). Any other action stops them.
            switch (actionIdNow) {
                case 4: // Up
                {
                    setVelocity(0, -moveSpeed);
                    break;
                }
                case 5: // Down
                {
                    setVelocity(0, moveSpeed);
                    break;
                }
                case 6: // Left
                {
                    setVelocity(-moveSpeed, 0);
                    break;
                }
                case 7: // Right
                {
                    setVelocity(moveSpeed, 0);
                    break;
                }
                default:
                {
                    setVelocity(0, 0);
                    break;
                }
            }
        }
    }

    /**
     * Add eight to normal action.
     *
     * @return the normal action code plus eight.
     */
    private int getStrikeOffset() {

        return (getBaseAction() + 8);
    }

    /** Alter Enemy's action. */
    public void patrol() {

        if (isLocked()) {
            // The chance to start a charge depends on difficulty; on difficulty 0 it is 0.
            if (attackReady && MathUtil.chance(getBonusChance())) {
                charging = true;
            }
        }

        if (charging) {

            chargeTimer++;

            if (chargeTimer < 20) {
                // During a charge, a new moving direction at speed 15 is picked when the timer
                // reaches 1 and 11, so two per charge.
                if ((chargeTimer % 10) == 1) {
                    setActionFrame(MathUtil.randomInt(4, 7));
                    setSpeed(15);
                }
            } else {
                // At 20 the charge ends and normal speed is restored.
                chargeTimer = 0;
                charging = false;
                resetSpeed();
            }

            // No strike or approach happens on charging frames.
            return;

        }

        if (overlaps(Actor.owner, true)) {

            // The chance is 100, 50 or 25 on difficulties 0, 1 and 2.
            if (MathUtil.chance(getSkillChanceBase())) {
                // A new strike turns to the hero first, as chaseTarget does: the facing left by
                // the approach, a walk past the hero or a wander turn may point elsewhere.
                if (!isLocked()) {
                    aimAndMove(Actor.owner, 0, 1, 2, 3);
                }
                applyTurn(getStrikeOffset(), false);
            }

            // The strike hits every live, targetable actor that this enemy touches, not only the
            // player.
            for ( int i = Entity.game.entityCount; --i > -1; ) {
                Actor other = Entity.game.entities[i];
                if (other.isTargetable() && !other.isDead()) {
                    if (touches(other, true)) {
                        other.onAttached(this);
                    }
                }
            }

        } else {

            // Aims using the moving actions 4 to 7, then rebuilds the velocity at normal speed.
            aimAndMove(Actor.owner, 4, 5, 6, 7);
            resetSpeed();
            updateVelocity();

            // Even frames clear X and odd frames clear Y, so the approach moves along one axis at
            // a time.
            if ((GameManager.frameCount() % 2) == 0) {
                velX = 0;
            } else {
                velY = 0;
            }

        }
    }

    /**
     * Chase the player and fire a spread of three effects.
     *
     * @param a The actor type of the fired effects.
     * @param deltaX X adjustment on Actor.
     * @param deltaY Y adjustment on Actor.
     */
    private void chaseTarget(int a, final int deltaX, final int deltaY) {

        if (this.alive != true) {
            return;
        }

        // A dead enemy waits for its attack action to finish, then runs its defeat without a
        // cooldown.
        if (isDead()) {
            if (isInAttackAction()) {
                if (attackReady) {
                    takeTurn(false);
                }
            }
            return;
        }

        if (isAimFlagged()) {
            rotateStep();
            reverseMove();
        }

        if (attackNeighbors()) {
            return;
        }
        
        if (attackReady) {
            // The enemy faces the player only while its attack is ready.
            aimAndMove(Actor.owner, 0, 1, 2, 3);
        }

        // The period is rerolled from 15 to 25 on each call.
        if (decrementCounter(0, MathUtil.randomInt(15, 25))) {

            // i of -1, 0 and 1 fans the three effects at -30, 0 and +30 degrees from the enemy's
            // angle; an angle of 90 gives 60, 90 and 120.
            for ( int i = -1; i < 2; i++ ) {

                Effect e = (Effect) createActor(a);
                if (e == null) {
                    // If the pool runs out part way, the volley stays partial and the speech
                    // chance is skipped.
                    return;
                }

                applyTurn(getBaseAction() + 8, false);
                e.setPosition(deltaX + posX, deltaY + posY);
                e.setSize(15);
                e.setAngle(this.angle + (i * 30), 10);
                e.setState(3);
                // The effect's level is a freshly rolled attack value.
                e.setLevel(getDamage());
                e.reset(true);
            }

            maybeSpeak();
        }
    }

    /**
     * Respawns at the target point unless the player overlaps it.
     */
    public void engage() {

        // The respawn happens at the home point.
        setPosition(targetX, targetY);

        // If the player stands there, the respawn backs off: counter 0 is bumped and the enemy is
        // reset while still dead.
        if (this.overlaps(Actor.owner, true)) {
            this.counters[0]++;
            reset(true);
            return;
        }

        setVelocity(0, 0);
        spawnSupport();
        // The new random level also refills hp.
        setLevel(Entity.game.dice.roll(1));
        // A charge left over from before death does not carry into the new life.
        charging = false;
        chargeTimer = 0;
        setRecovery(true);
    }

    /**
     * Set level-based Actor properties.
     *
     * @param l the level, starting at 1.
     */
    public void setLevel(int l) {

        // l starts at 1, so level 3 reads hpTable[2].
        hp = hpTable[l - 1];

        if (hasFlag(16384)) {
            // Flag 16384 enemies get ten times the table hp.
            hp *= 10;
        }

        // maxHp follows the new level, which moves the half-hp threshold in tryThrow.
        maxHp = hp;
    }

    /**
     * Perform application of turn.
     */
    public void applyTurn(int layer, boolean rel) {

        super.applyTurn(layer, rel);
    }

    /**
     * Modify some properties upon taking a hit.
     */
    public void onHit(Actor a) {

        int dmg = 0;

        // Only type 43 takes damage here; other types just play their hit action.
        if (type == 43) {

            // Rolled attack minus rolled defense, so the same pair can differ from hit to hit.
            dmg = a.getDamage() - getPriority();
            Entity.game.flashScreen();

            int hitType = -1;

            // On a critical, damage is scaled by maxLevelCap over 10; 40 with a cap of 15 gives
            // 60.
            if (Actor.owner.isCriticalHit()) {

                Actor.owner.takeTurn(true);
                hitType = 2;
                dmg = (dmg * BattleScene.maxLevelCap / 10);

            } else if (Actor.owner.isEvading()) {
                // On an evade, hp is left unchanged, but the number is still shown.
                hitType = 3;
            } else {
                // Hit type 1 when the attacker is to the left, 0 otherwise.
                if (posX > a.posX) {
                    hitType = 1;
                } else {
                    hitType = 0;
                }
            }

            // Spreads damage by about ±10 percent; 60 gives 54 to 66.
            dmg = MathUtil.randomInt(dmg * 9 / 10, dmg * 11 / 10);
            // Then scaled by the player's skillCooldown as a percentage; a value of 50 halves it.
            dmg = Actor.owner.skillCooldown * dmg / 100;

            if (hitType != 3) {
                hp -= dmg;
                spawnProjectiles();
                setAlerted(true);
                if (isDead()) {
                    // A lethal hit switches to action 2 and stops the enemy.
                    applyTurn(2, false);
                    setVelocity(0, 0);
                }
            }

            Entity.game.showDamageText(dmg, posX, posY - (getHeight() >> 1), hitType);

        } else {

            applyTurn(getHitAction(), false);
        }
    }

    /**
     * Applies a hit from the given attacker.
     *
     * @param a the attacker
     */
    public void onAttached(Actor a) {

        int flashType = -1;
        int dmg = 0;

        // The enemy turns toward the attacker using the standing actions 0 to 3.
        aimAndMove(a, 0, 1, 2, 3);
        applyTurn(getLayer(), false);

        // Attack 80 against defense 30, with resistance 20, gives 50 × 120 / 100 = 60.
        dmg = (a.getDamage() - getPriority()) * ( 100 + Actor.owner.getResistance(6)) / 100;
        Entity.game.flashScreen();

        // The critical and evade checks read the player's state even when the attacker is another
        // actor.
        if (Actor.owner.isCriticalHit()) {
            Actor.owner.takeTurn(true);
            flashType = 2;
            dmg = (dmg * BattleScene.maxLevelCap / 10);

        } else if (Actor.owner.isEvading()) {
            flashType = 3;
        }
        else {
        	if (posX > a.posX) {
        		flashType = 1;
        	}
        	else {
        		flashType = 0;
        	}
        }

        // Scaled by the player's skillCooldown as a percentage.
        dmg = Actor.owner.skillCooldown * dmg / 100;

        // The AI mode is rolled inside scaleDamage, so the scale changes from hit to hit.
        dmg = scaleDamage(dmg);

        // The floor applies after scaling, so a scaled 0 still shows and deals 50.
        if (dmg < 50) {
        	dmg = 50;
        }

        if (flashType != 3) {
        	
        	hp -= dmg;         	

        	spawnProjectiles();
        	setAlerted(true);
            // resetTimers runs only when damage is actually applied.
            resetTimers();
        }

        Entity.game.showDamageText(dmg, posX, posY - (getHeight() >> 1), flashType);

        // Knockback
        if (this.hasFlag(16384)) {
            // hitData is static, so the zero also stays for any later reader until something sets
            // it again.
            Actor.hitData = 0;
        }

        // hitParam chooses the sign of the knockback speed.
        if (Actor.hitParam == 0) {
            setSpeed(-Actor.hitData);
        } else {
            setSpeed(Actor.hitData);
        }

        updateVelocity();

        // Base actions 0 and 1 keep only the vertical knockback, and 2 and 3 only the horizontal.
        switch (getBaseAction()) {

            case 0:
            case 1:
                setVelocity(0, velY);
                break;

            case 2:
            case 3:
                setVelocity(velX, 0);
                break;

            default:
                break;
        }

        // A critical from the player while the player is in a healing action forces the hit
        // action.
        if ((a == Actor.owner) && (flashType == 2)) {
            if (Actor.owner.isHealingAction()) {
                applyTurn(getHitAction(), false);
            }
        }

        if (isDead() == true) {
            // A kill by the player in an attack action only plays the hit action. The defeat then
            // runs on a later frame, through the dead path, once that action is ready.
            if (a == Actor.owner && Actor.owner.isAttackAction()) {
                applyTurn(getHitAction(), false);
            } else {
                tryCast();
                // Flag 16384 enemies take their defeat without a cooldown and drop their summon.
                if (this.hasFlag(16384)) {
                    takeTurn(false);
                    if (summon != null) {
                        summon.reset(false);
                    }
                } else {
                    takeTurn(true);
                }
            }
        }
    }

    /**
     * Sets the point the enemy returns to.
     */
    public void setTarget(int w, int h) {

        targetX = w;
        targetY = h;
    }

    /** Initialize this class according to extant conditions. */
    public static void init() {

        loadTables();
    }

    /**
     * Decide whether a skill may be cast.
     *
     * @return always true.
     */
    private boolean canCast() {

        if (isDead() && !MathUtil.chance(5)) {
        }

        return true;
    }

    public int getLayer() {

        // State 2 always gives action 2, the same action onHit uses for death.
        if (Entity.game.checkState(2)) {
            return 2;
        } else if (MathUtil.inRange(Actor.owner.actionIdNow, 16, 19)) {
            // While the player is in actions 16 to 19, the enemy plays actions 20 to 23 without
            // recovery. This method changes the recovery state as a side effect.
            setRecovery(false);
            return (getBaseAction() + 20);
        } else {
            setRecovery(true);
            return (getBaseAction() + 12);
        }
    }

    public int getHitAction() {

        // Gives actions 20 to 23, the same range isInAttackAction checks, so a hit action also
        // counts as an attack action on the dead path.
        return (getBaseAction() + 20);
    }

    /**
     * Returns whether this Entity is dead.
     *
     * @return true if hp is less than one.
     */
    public boolean isDead() {

        return (hp <= 0);
    }

    /**
     * Spawns the type 18 actor at this enemy.
     */
    private void spawnAid() {

      // A full pool means no aid effect.
      Actor f = createActor(18);
      if (f == null) {
          return;
      }
      f.setOrigin(this);
      f.setFlag(64, true);
      f.applyTurn(0, false);

    }

    /**
     * Spawns the type 16 actor at this enemy.
     */
    private void spawnSupport() {

        Actor s = createActor(16);
        if (s == null) {
            return;
        }
        s.setOrigin(this);
        s.posY++;
        s.setFlag(64, true);
    }

    /**
     * Returns true if the current action is in 20 to 23.
     *
     * @return true if the current action is in 20 to 23.
     */
    private boolean isInAttackAction() {

        return MathUtil.inRange(actionIdNow, 20, 23);
    }

    /**
     * Spawns random drops at this enemy.
     */
    public void spawnProjectiles() {

        Actor destroyer = null;

        // The two drop checks below are independent rolls, so both, either or neither can drop.
        if (MathUtil.chance(50)) {

            switch (BattleScene.currentStage) {
                case 0:
                    destroyer = createActor(41);
                    if (destroyer == null) {
                        return;
                    }
                    destroyer.applyTurn(0, false);
                    break;
                case 1:
                    destroyer = createActor(42);
                    if (destroyer == null) {
                        return;
                    }
                    destroyer.applyTurn(0, false);
                    break;
                case 2:
                    destroyer = createActor(6);
                    if (destroyer == null) {
                        return;
                    }
                    // On stage 2, the drop's action is 0 to 3 plus four times the variant; variant
                    // 2 gives 8 to 11.
                    destroyer.applyTurn(MathUtil.randomInt(0, 3) + (getVariant() * 4), false);
                    break;
                // Other stages drop nothing in this first check.
                default:
                    break;
            }

            if (destroyer != null) {
                destroyer.setOrigin(this);
                destroyer.posY++;
                destroyer.setFlag(64, true);
            }
        }

        // This second check is independent of the first.
        if (MathUtil.chance(10)) {

            Actor corrupt = createActor(17);
            if (corrupt == null) {
                return;
            }
            corrupt.setOrigin(this);
            corrupt.setFlag(64, true);
            // Action 0 to 2 plus three times the variant.
            corrupt.applyTurn(MathUtil.randomInt(0, 2) + (getVariant() * 3), false);
        }
    }

    public String toString() {

        String temp = super.toString();

        temp += "\n actionIDNow " + actionIdNow;
        temp += "\n posX " + posX;
        temp += "\n posY " + posY;
        temp += "\n hp " + hp;
        // Attack and defense are rolled again for each print, so they can change between calls.
        temp += "\n atk " + getDamage();
        temp += "\n def " + getPriority();

        return temp;
    }

    /**
     * Snaps to the first blocking tile in the horizontal moving direction.
     */
    public boolean resolveHorizontal(int startX, int endX, int startY, int endY, boolean x) {

        // Moving right, columns are scanned left to right and rows top to bottom; the first tile
        // of value 0 or 2 stops the enemy.
        if (velX > 0) {
            for ( int c = startX; c <= endX; c++ ) {
                for ( int r = startY; r <= endY; r++ ) {
                    // Tiles are stored row by row, so the index is the row times the column count
                    // plus the column.
                    int a = Entity.game.tileMap.layer.tiles[r * Entity.game.tileMap.columns + c];
                    if (a == 0 || a == 2) {
                        // Puts the hit box's right edge one pixel left of the tile. With tileWidth
                        // 16, c 5 and hitBox[2] 7, posX becomes 80 - 7 - 1 = 72.
                        posX = c * Entity.game.tileMap.tileWidth - hitBox[2] - 1;
                        return true;
                    }
                }
            }
        } else if (velX < 0) {
            // Moving left, the scan runs from endX back to startX, so the nearest blocking column
            // wins.
            for ( int c = endX; c >= startX; c-- ) {
                for ( int r = startY; r <= endY; r++ ) {
                    int a = Entity.game.tileMap.layer.tiles[r * Entity.game.tileMap.columns + c];
                    if (a == 0 || a == 2) {
                        // Puts the hit box's left edge on the tile's right edge. With c 5 and
                        // hitBox[0] -7, posX becomes 96 + 7 = 103.
                        posX = (c + 1) * Entity.game.tileMap.tileWidth - hitBox[0];
                        return true;
                    }
                }
            }
        }

        // No horizontal velocity, or no blocking tile, means no snap.
        return false;
    }

    /**
     * Snaps to the first blocking tile in the vertical moving direction.
     */
    public boolean resolveVertical(int startX, int endX, int startY, int endY, boolean x) {

        // Moving down, rows are scanned top to bottom.
        if (velY > 0) {
            for ( int r = startY; r <= endY; r++ ) {
                for ( int c = startX; c <= endX; c++ ) {
                    int a = Entity.game.tileMap.layer.tiles[r * Entity.game.tileMap.columns + c];
                    if (a == 0 || a == 2) {
                        // Puts the feet one pixel above the tile. With tileHeight 16, r 4 and
                        // hitBox[3] 0, posY becomes 63.
                        posY = r * Entity.game.tileMap.tileHeight - hitBox[3] - 1;
                        return true;
                    }
                }
            }
        } else if (velY < 0) {
            // Moving up, rows are scanned from endY back to startY.
            for ( int r = endY; r >= startY; r-- ) {
                for ( int c = startX; c <= endX; c++ ) {
                    int a = Entity.game.tileMap.layer.tiles[r * Entity.game.tileMap.columns + c];
                    if (a == 0 || a == 2) {
                        // Puts the hit box's top on the tile's bottom edge. With r 4 and hitBox[1]
                        // -16, posY becomes 80 + 16 = 96.
                        posY = (r + 1) * Entity.game.tileMap.tileHeight - hitBox[1];
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Creates the boss attachment if flagged and sets the level.
     */
    public void onUpdate() {

        if (this.hasFlag(16384)) {
            // Creates the attachment that applyEffect draws for flag 16384. With the pool full
            // there is none, and none is drawn.
            children[0] = (Effect) createActor(15);
            if (children[0] != null) {
                // The attachment starts disabled.
                children[0].setEnabled(false);
            }
        }

        // The starting level is a fresh roll, which also sets hp and maxHp.
        setLevel(Entity.game.dice.roll(1));

    }

    public void onAlert(Actor a) {

        // Only flag 16384 enemies react. They turn and take knockback like onAttached, but without
        // damage.
        if (this.hasFlag(16384)) {
            aimAndMove(a, 0, 1, 2, 3);
            applyTurn(getLayer(), false);

            if (Actor.hitParam == 0) {
                setSpeed(-Actor.hitData);
            } else {
                setSpeed(Actor.hitData);
            }

            updateVelocity();

            // A type 4 source with sprite 96 pulls the enemy to 30 pixels above it.
            if ((a.type == 4) && (a.spriteId == 96)) {
                setPosition(a.posX, a.posY - 30);
            }
            if ((a.type == 4) && (a.spriteId == 276)) {
                // A type 4 source with sprite 276 runs the defeat without a cooldown.
                takeTurn(false);
            }
        }
    }

    public static int getDifficulty() {

        return Entity.game.getDifficultyLevel();
    }

    /**
     * Get the chance of attacking.
     *
     * @return the chance from 0 to 100.
     */
    private int getAttackPeriod() {

        int factor = 0;

        // Difficulty 0 gives 100, 1 gives 80 and 2 gives 50; any other value gives 0.
        switch (getDifficulty()) {

            case 0:
                factor = 100;
                break;

            case 1:
                factor = 80;
                break;

            case 2:
                factor = 50;
                break;

            default:
                break;
        }
        
        if (isSameType(102) == true) {
            // Type 102 is quartered, so 80 becomes 20.
            factor /= 4;
        }

        return factor;
    }

    /**
     * Get the base factor for the skill chance.
     *
     * @return the base factor for the skill chance.
     */
    private int getActionChanceBase() {

        int factor = 0;

        // Difficulty 0, 1 and 2 give 4, 2 and 1; any other value gives 0.
        switch (getDifficulty()) {

            case 0:
                factor = 4;
                break;

            case 1:
                factor = 2;
                break;

            case 2:
                factor = 1;
                break;

            default:
                break;
        }

        return factor;
    }

    /**
     * Get the chance of a strike.
     *
     * @return the chance of a strike.
     */
    private int getSkillChanceBase() {

        // So 100, 50 or 25 by difficulty.
        return (getActionChanceBase() * 25);
    }

    /**
     * Chance to start charging.
     *
     * @return the bonus chance.
     */
    private int getBonusChance() {

        int factor = 0;

        // Difficulty 0, 1 and 2 give 0, 10 and 30, so charges never start on difficulty 0.
        switch (getDifficulty()) {

            case 0:
                factor = 0;
                break;

            case 1:
                factor = 10;
                break;

            case 2:
                factor = 30;
                break;

            default:
                break;
        }

        return factor;
    }

    /**
     * Set the speed.
     */
    private void resetSpeed() {

        // Type 54 moves at 8, all others at 3.
        if (54 == super.type) {
            setSpeed(8);
        } else {
            setSpeed(3);
        }
    }

    /**
     * @return the attack power of Actor.
     */
    public int getDamage() {

        // roll(1) must stay between 1 and the table length, or the index falls outside the array.
        return (attackTable[Entity.game.dice.roll(1) - 1]);
    }

    /**
     * @return the defense power of Actor.
     */
    public int getPriority() {

        // Rerolled per call, like getDamage.
        return (defenseTable[Entity.game.dice.roll(1) - 1]);
    }

    /**
     * Chasing behaviour: attack the player when in reach, otherwise roam
     * around the target point.
     */
    private void decideChase() {

        // Dead path: once the attack action is ready, cast, then run the defeat with a cooldown.
        if (canAct()) {
            if (isInAttackAction()) {
                if (attackReady) {
                    tryCast();
                    takeTurn(true);
                }
            }
            return;
        }

        if (attackNeighbors()) {
            return;
        }

        // Glide
        if (speed != 0) {
            setRecovery(true);
        }

        // The attack runs only when the difficulty chance passes and the player is reachable.
        if (MathUtil.chance(getAttackPeriod())) {
            if (canReach(Actor.owner, true)) {
            	maybeSpeak();
                moveOrAttack();
            }
        }

        // Wandering is skipped only while the enemy is locked and its attack is not ready.
        if (!isLocked() || (isLocked() && attackReady)) {
            wanderRandom();
        }
    }

    /**
     * Maybe strike toward the player, then hit overlapping targets.
     */
    private void moveOrAttack() {

        if (!isLocked()) {

            // Each strike direction gets its own 20-pixel offset from the player in stepToward.
            if (MathUtil.chance(getSkillChanceBase())) {

                applyTurn(getStrikeOffset(), false);

                if (isFacingUp()) {
                    stepToward(Actor.owner, 0, 20);
                }
                if (isFacingLeft()) {
                    stepToward(Actor.owner, -20, 0);
                }
                if (isFacingDown()) {
                    stepToward(Actor.owner, 20, 0);
                }
                if (isFacingRight()) {
                    stepToward(Actor.owner, 0, -20);
                }

                // Each strike spawns a support effect.
                spawnSupport();
            }
        }

        // Runs whether or not a strike started, so touching targets are hit every call.
        for ( int i = Entity.game.entityCount; --i > -1; ) {
            Actor target = Entity.game.entities[i];
            if (target.isTargetable() && !target.isDead()) {
                if (touches(target, true)) {
                    target.onAttached(this);
                }
            }
        }
    }

    /** Move randomly. */
    private void wanderRandom() {

        // Besides the periodic turn, a locked enemy whose attack is ready repositions at once.
        if (GameManager.frameCount() % wanderInterval == 0
                || (isLocked() && attackReady)) {

            setVelocity(0, 0);

            if (alive) {
                aimAndMove(Actor.owner, 0, 1, 2, 3);
            }

            // Jumps to a random point up to 40 pixels from home on each axis, rather than walking
            // there.
            setPosition(targetX + MathUtil.randomInt(-40, 40),
                    targetY + MathUtil.randomInt(-40, 40));

            setRecovery(true);
            spawnSupport();
        }
    }

    /**
     * Return scaled damage based on AI mode and stage.
     *
     * @param value The damage value to scale.
     * @return damage.
     */
    private int scaleDamage(int value) {

        int factor = 0;

        // Mode 0 doubles damage on stage 1, halves it on stage 0 and keeps it on stage 2; mode 1
        // swaps stages 0 and 1. Value 120 in mode 0 on stage 0 gives 60.
        switch (getAiMode()) {

            case 0:

                if (BattleScene.currentStage == 1) {
                    factor = value * 2;
                } else if (BattleScene.currentStage == 0) {
                    factor = value / 2;
                } else if (BattleScene.currentStage == 2) {
                    factor = value;
                }
                break;

            case 1:

                if (BattleScene.currentStage == 1) {
                    factor = value / 2;
                } else if (BattleScene.currentStage == 0) {
                    factor = value * 2;
                } else if (BattleScene.currentStage == 2) {
                    factor = value;
                }
                break;

            case 2:

                // Mode 2 keeps the value on every stage.
                factor = value;
                break;

            default:
                // Any other mode or stage leaves 0, which onAttached then raises to 50.
                break;
        }

        return factor;
    }

    /** Rolls the AI mode. */
    public int getAiMode() {

        // A new roll on each call, so two calls in one hit can differ.
        return (Entity.game.dice.roll(2));
    }

    private String pickSpeech() {

        // The difficulty is the index into speeches.
        String[] array = (String[])speeches.elementAt(getDifficulty());

        // Picks any index from 0 to length - 1.
        return array[MathUtil.randomInt(0, array.length - 1)];
    }

    /**
     * Determine speech color according to difficulty.
     *
     * @return the color to use for speech.
     */
    private int getSpeechColor() {

        int factor = 0;

        // Difficulty 0, 1 and 2 give red, yellow and green as RGB; any other value gives 0, which
        // is black.
        switch (getDifficulty()) {

            case 0:
                factor = 0xff0000;
                break;

            case 1:
                factor = 0xffff00;
                break;

            case 2:
                factor = 0x00ff00;
                break;

            default:
                break;
        }

        return factor;
    }
}
