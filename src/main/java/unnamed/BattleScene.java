/*
 * The player character: it holds the shared stats, the inventory grids, equipment, skills and save
 * data, and it runs the player's per-tick behaviour. updateLogic is the entry point each tick. It
 * handles revival and death first, then cutscene walking, the scrolling modes 2 and 8, the skill
 * burst phase and form switching. After those come hit collection and either normal movement or
 * guard-mode sliding. Stats are rebuilt in two steps, recomputeStats then recalcStats, whenever
 * the level, equipment or bonuses change. Inventory changes go through addItem and addItemStacked,
 * which compact the grids so saveSlots can write them as a contiguous run that loadSlots reads
 * back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player actor. Most fields are static: they outlive any one instance and are read by static
 * helpers such as saveAll, addItem and compactSlots. Per-instance fields hold motion, combo and
 * timer state.
 */
public final class BattleScene extends Actor implements Playable {
    /**
     * Set to 30 on revival and decremented once per updateLogic call. While it is positive, HP is
     * refilled to maxHp every tick and applyEffect makes the sprite blink.
     */
    int freezeTimer;
    /**
     * Written as one byte by saveState and read back by loadState; afterCopy sets it to 6 for a
     * new game.
     */
    static int savedState = 6;
    static final String[] dialogTexts = {"西门吹血", "楚流香", "叶古城", "李巡欢", "花漫楼", "陆小风"};
    /**
     * While set, updateLogic only walks the player toward Effect.focusTarget through
     * handleCutscene, and tryAttack skips hit checks; handleCutscene clears it on arrival.
     */
    static boolean paused;
    /**
     * Five permanent bonuses added by recalcStats: index 0 to maxHp, 1 to dodgeChance, 2 to
     * luckValue, 3 to maxMpCap and 4 to critChance. They are saved, loaded and zeroed on a new
     * game.
     */
    private static int[] statBonuses = new int[5];
    /**
     * Shared particle emitter; each coloured form loads its own .par file into it, and applyEffect
     * draws it around the player outside stage 2 and battle mode.
     */
    static ParticleSystem particles;
    /**
     * Passed first, with paletteSecond for stage 0 or paletteThird for stage 1, when /a_zhujue.png
     * is loaded; all three arrays hold 27 entries.
     */
    static final int[] paletteMain = {3283740, 1901060, 1662661, 9460297, 1257063, 805284, 12036770, 4009774, 4754410,
            6765623, 16770137, 13261372, 16185849, 15174753, 6113346, 1283324, 16022018, 9718047, 1984856, 16111259,
            5267863, 16358210, 7186377, 12680813, 5881525, 9628900, 11071712};
    static final int[] paletteSecond = {3283740, 1901060, 11471370, 9460297, 5510401, 8660231, 12036770, 4009774,
            15342877, 6765623, 16770137, 13261372, 16185849, 15174753, 6113346, 16728642, 16022018, 9718047, 1984856,
            16111259, 10759946, 16358210, 15359005, 12680813, 15438745, 12474978, 16354139};
    static final int[] paletteThird = {1718845, 8481, 8219864, 7699034, 3682116, 7488703, 12036770, 4009774, 10918119,
            2451561, 9691385, 13261372, 16185849, 15174753, 6113346, 11839223, 97525, 9718047, 1984856, 16111259,
            7899334, 16358210, 9543379, 7189189, 15438745, 12474978, 12109043};
    /**
     * Passed first, with paletteAllyAlt for stage 0 or paletteAllyFinal for stage 1, when
     * /a_chou.png is loaded; all three arrays hold 9 entries.
     */
    static final int[] paletteAlly = {48316, 10878207, 29812, 6940651, 33023, 2146559, 2138367, 6356991, 24704};
    static final int[] paletteAllyAlt = {13863218, 15197567, 9990718, 13876786, 33023, 2146559, 2138367, 6356991, 24704};
    static final int[] paletteAllyFinal = {7754207, 12697815, 4013242, 10325949, 33023, 2146559, 2138367, 6356991, 24704};
    /**
     * Set by enterDefense and cleared by exitDefense, both triggered by tiles in the collision
     * checks. While it is set, updateLogic drives the player with updateMovement and handleActions
     * instead of handleMovementInput.
     */
    private boolean guardMode;
    public boolean attacking;
    /**
     * Form index 0, 1 or 2; doRoll advances it modulo 3. Stage 2 uses the unpaletted sprite
     * sheets. collectHits also multiplies it by 60 for the vibration length, so stage 0 gives no
     * vibration.
     */
    public static int currentStage = 2;
    /**
     * Inventory grids of rows with four cells. getSlotGrid maps category 0 to weaponSlots, 1 to
     * scrollSlots, 2 to potionSlots, 3 to armorSlots and 4 to healthSlots; growGrid replaces a
     * full grid with one that has an extra row.
     */
    static ItemSlot[][] armorSlots = new ItemSlot[4][4];
    static ItemSlot[][] weaponSlots = new ItemSlot[4][4];
    static ItemSlot[][] potionSlots = new ItemSlot[4][4];
    static ItemSlot[][] scrollSlots = new ItemSlot[4][4];
    static ItemSlot[][] healthSlots = new ItemSlot[4][4];
    /**
     * Every skill, indexed by id and built in initStatics; equippedSkills holds the three bound to
     * keys 2048, 1024 and 512.
     */
    static Skill2[] skills;
    /**
     * Per-level tables from DataLoader.loadStats, indexed by level - 1. recomputeStats feeds
     * baseAttack into baseAtkIndex (then maxHp), baseDefense into attackPower and baseSpeed into
     * defensePower.
     */
    static int[] baseAttack = null;
    static int[] baseDefense = null;
    static int[] baseSpeed = null;
    static int reservedValue = 0;
    /**
     * Percentage applied to incoming damage when skill 6 is learned. applyStat derives it from
     * skill 7: a cost of 30 gives 100 * 70 / 100 = 70.
     */
    static int powerCap = 100;
    static int maxLevelCap = 15;
    static int spareStat = 0;
    /**
     * Set to the skill's value by useSkill and put back to 100 by resetPower whenever applyTurn
     * enters actions 8 to 23.
     */
    int skillCooldown = 100;
    /**
     * Set by backupPlayerState and cleared by restorePlayerState. While it is set, useSkill spends
     * no mana, the attached effect and particles are not drawn, and useHealSlot refuses items that
     * would restore a full bar.
     */
    static boolean inBattleMode;
    /**
     * Decremented inside applyTurn, so it counts applyTurn calls, not ticks. The player stays
     * invincible while it runs; revival and initValues set it to 40.
     */
    static int stunTimer;
    /**
     * When set, the next afterCopy performs a full new-game reset and clears it.
     */
    static boolean stageLoaded;
    /**
     * Set by loadState so the next afterCopy rebuilds stats for the loaded level and restores the
     * saved HP and MP.
     */
    static boolean loadPending;
    /**
     * Experience needed to leave each level, indexed by level - 1 in gainExp.
     */
    static int[] levelThresholds;
    /**
     * The four equipped items. Every stat sum reads all four entries, so resetState or loadSlots
     * must fill them before stats are computed.
     */
    static ItemSlot[] itemSlots = null;
    /**
     * Hold HP and MP read by loadState until afterCopy applies them; they cannot go straight into
     * currentHp and currentMp because setLevel refills both to maximum.
     */
    private static int savedHp;
    private static int savedMp;
    /**
     * Per-level base from baseAttack; recalcStats adds statBonuses[0] to it to form maxHp.
     */
    private static int baseAtkIndex;
    static int maxHp;
    static int currentHp;
    static int currentMp = 1000;
    /**
     * The stat fields from here on are reset by recomputeStats and then raised by recalcStats with
     * equipment and bonuses.
     */
    static int attackPower;
    static int defensePower;
    static int critChance = 10;
    /**
     * Receives the sum of the equipped items' getBonusX values.
     */
    static int posBonusX;
    static int dodgeChance = 10;
    static int regenRate = 0;
    static int manaRegen = 0;
    static int luckValue = 0;
    /**
     * Walking speed that handleMovementInput sets as velocity on one axis each tick a direction
     * key is down.
     */
    static int sprintSpeed = 8;
    /**
     * Zeroed by recomputeStats; the cap addMana and setLevel use for mana is maxMpCap, 1000 plus
     * statBonuses[3].
     */
    static int maxMp = 80;
    static int maxMpCap = 1000;
    static int gold;
    /**
     * Reset to 0 by every setLevel call, so experience left over after a level-up is discarded.
     */
    static int experience;
    static int level = 1;
    /**
     * An attack press during actions 8 to 19 stores actionId + 4 in comboAction. The follow-up
     * plays when the current action finishes.
     */
    private boolean comboQueued;
    private int comboAction;
    static boolean invincible;
    static boolean hidden;
    /**
     * The three skills fired by the skill keys in handleMovementInput, indices 0, 1 and 2.
     */
    static Skill2[] equippedSkills;
    /**
     * Phase counter of the burst skill: fireBurst increments it and handleAiPhase steps it through
     * its phases.
     */
    int actionTicks;
    /**
     * Set by rollCrit on each attack press; with a status action it lets triggerCombo play a
     * finisher.
     */
    boolean critical;
    /**
     * Snapshot taken by backupPlayerState and reapplied by restorePlayerState.
     */
    private static int savedActionId;
    private static int savedFrame;
    private static int savedPosX;
    private static int savedPosY;
    private static boolean savedFlipped;
    /**
     * When true, an attack press from a standing action casts the ultimate instead of a normal
     * attack.
     */
    boolean ultimateEnabled;
    /**
     * Guard-mode slide velocity: updateMovement changes it by 3 per tick and clamps it to -12..12.
     */
    int moveY = 0;
    final int idleLimit;
    /**
     * Direction of the guard slide. Set by checkAnimSwitch and handleActions from the facing; both
     * flags are flipped by reverseDirection.
     */
    boolean facingDown;
    int moveX;
    final int attackLimit;
    boolean facingRight;
    /**
     * Palette pair used with /ma.png in applyMountSprites; each holds 12 entries.
     */
    static int[] rowColorsA = {11095895, 14969430, 7286079, 4395277, 15308614, 6252885, 15841946, 14459144, 10562370,
            13974594, 12285211, 16702723};
    static int[] rowColorsB = {9397065, 14129496, 5317146, 4395277, 15586401, 10233658, 16642986, 16643243, 13314882,
            14040387, 14599317, 16708266};
    /**
     * Cleared by resetCounter when a new game starts.
     */
    private static int auxCounter;

    public BattleScene() {
        idleLimit = 3;
        moveX = 0;
        attackLimit = 3;
    }

    /**
     * Per-tick control for game modes 2 and 8. Action 2 returns to action 0 once it finishes, then
     * an enemy may be summoned and hostiles touched. Ramming is skipped during action 2, so the
     * actor that triggered it is not rammed again until the animation ends. move() runs before
     * handleIdleMovement, so the velocity chosen there takes effect on the next tick.
     */
    public void handleInput() {
        if (isActionDone(2)) {
            applyTurn(0, false);
        }
        summonIfReady();
        touchHostiles();
        if (actionId != 2) {
            ramEnemies();
        }
        move();
        handleIdleMovement();
    }

    /**
     * Walks the whole entities array, not just entityCount. Each entity of the given type gets
     * sprite spriteID at frame 0 and is hidden. The sprite cache slot for the type is then dropped
     * and path is loaded.
     */
    public void removeEntity(int type, int spriteID, String path) {
        int n = Entity.game.entities.length;
        while (--n > -1) {
            if (Entity.game.entities[n].type == type) {
                Effect effect = (Effect) Entity.game.entities[n];
                effect.setSprite(spriteID, 0);
                effect.setVisible(false);
                effect.frame = 0x00;
            }
        }
        Entity.game.spriteCache[type] = null;
        Screen.loadResource(path);
    }

    /**
     * Loads the stage-0 form: body and companion sheets with the second palettes, weapon sheet t2,
     * a fresh attached effect 36 and the /b.par particles. reloadLevel calls it while currentStage
     * is still 2, just before doRoll advances the stage to 0.
     */
    public void loadStageOne() {
        Tools.log("ID_主角火");
        setSprite(34, 0x00);
        setImage(0, SpriteImage.load("/a_zhujue.png", paletteMain, paletteSecond), true);
        setImage(2, SpriteImage.load("/a_chou.png", paletteAlly, paletteAllyAlt), true);
        setImage(3, SpriteImage.load("/a_t2.png"), true);
        // The old attached effect is hidden before being replaced, so it does not stay on screen
        // unowned.
        if (attachedEffects[0] != null) {
            attachedEffects[0].setVisible(false);
        }
        attachedEffects[0] = (Effect) spawn(36);
        attachedEffects[0].setLooping(false);
        removeEntity(6, 41, "/beikan.png0");
        particles.load("/b.par");
    }

    /**
     * Loads the stage-1 form with the third palettes, weapon sheet t3, attached effect 37 and
     * /h.par; reloadLevel calls it while the stage is still 0.
     */
    public void loadStageTwo() {
        setSprite(35, 0x00);
        setImage(0, SpriteImage.load("/a_zhujue.png", paletteMain, paletteThird), true);
        setImage(2, SpriteImage.load("/a_chou.png", paletteAlly, paletteAllyFinal), true);
        setImage(3, SpriteImage.load("/a_t3.png"), true);
        if (attachedEffects[0] != null) {
            attachedEffects[0].setVisible(false);
        }
        attachedEffects[0] = (Effect) spawn(37);
        attachedEffects[0].setLooping(false);
        removeEntity(41, 42, "/hithuo.png0");
        particles.load("/h.par");
    }

    /**
     * Returns to the unpaletted stage-2 sheets. It hides attached effect 0 without replacing it,
     * so it relies on an earlier form having spawned that effect.
     */
    public void loadStageThree() {
        Tools.log("ID_主角");
        setSprite(0x00, 0x00);
        setImage(0, SpriteImage.load("/a_zhujue.png"), true);
        setImage(2, SpriteImage.load("/a_chou.png"), true);
        setImage(3, SpriteImage.load("/a_t1.png"), true);
        removeEntity(42, 6, "/hitbing.png0");
        attachedEffects[0].setVisible(false);
    }

    /**
     * Runs the burst skill started by useSkill id 3. fireBurst(21) there raises actionTicks from 0
     * to 1, then ticks 1–9 fire nine more bursts of type 21, ticks 10–12 only count, ticks 13–20
     * fire eight bursts of type 22, and tick 21 resets and returns to the facing stand. It returns
     * true while active so updateLogic skips all other input.
     */
    public boolean handleAiPhase() {
        if (actionTicks == 0) {
            return false;
        }
        if (actionTicks < 10) {
            fireBurst(21);
        } else if (actionTicks >= 10 && actionTicks <= 12) {
            actionTicks++;
        } else if (actionTicks > 12 && actionTicks <= 20) {
            fireBurst(22);
        } else if (actionTicks >= 20) {
            actionTicks = 0;
            applyTurn(getDirection(), false);
        }
        return true;
    }

    /**
     * Half the time nothing is dropped. Otherwise the count comes from skill 5's value; if skill 5
     * is not learned getSkillCost returns 100, so 100 to 200 attempts are made. Each attempt picks
     * a random on-screen point, and terrain 1 spawns effect 39, any other nonzero terrain effect
     * 38 and terrain 0 nothing.
     */
    public void spawnDrops() {
        if (!Tools.chance(50)) return;

        int count = Actor.player.getSkillCost(0x05);
        int loop = Tools.random(count, 2 * count);
        while (--loop > -1) {
            int x = Tools.random(0x00, Input.getScreenWidth()) + Entity.game.cameraX;
            int y = Tools.random(0x00, Input.getScreenHeight()) + Entity.game.cameraY;

            int type = getTerrainAt(x, y);

            Effect effect = null;
            if (type == 1) {
                effect = (Effect) spawn(39);
            } else if (type != 0) {
                effect = (Effect) spawn(38);
            }

            if (null == effect) {
                continue;
            }

            effect.setLayer(0x02);
            effect.setPosition(x, y);
            effect.setLife(1);
            effect.setDelay(Tools.random(0, 8));
            effect.setDamage(attackPower);
        }
    }

    /**
     * Runs contact checks and moves the player unless a cutscene has paused input.
     */
    private void tryAttack() {
        if (!paused) {
            hitEnemies();
            move();
        }
    }

    /**
     * Guard-mode slide. When the guard-entry action finishes, the slide action 24 + direction
     * starts. Motion ramps by 3 per tick toward the facing, reaching ±12 after four ticks, and the
     * other axis is zeroed so the slide stays on one axis.
     */
    private void updateMovement() {
        if (checkAnimSwitch()) {
            applyTurn(getDirection() + 0x18, false);
        }

        if (isVerticalMove()) {
            moveX = 0;
            if (facingDown) {
                moveY += 3;
            } else {
                moveY -= 3;
            }
            moveY = GameUtil.clamp(moveY, -12, 12);
        }

        if (isHorizontalMove()) {
            moveY = 0;
            if (facingRight) {
                moveX += 3;
            } else {
                moveX -= 3;
            }
            moveX = GameUtil.clamp(moveX, -12, 12);
        }

        setVelocity(moveX, moveY);
    }

    /**
     * Adds equipment sums and permanent bonuses on top of the values recomputeStats wrote. The
     * adds accumulate, so each call must follow a recomputeStats call, as it does in setLevel and
     * addAt.
     */
    public void recalcStats() {
        maxHp = baseAtkIndex + statBonuses[0];
        maxMpCap = 1000 + statBonuses[3];
        attackPower += sumItemAtk();
        defensePower += sumItemDef();
        critChance += sumItemSpeed() + statBonuses[4];
        posBonusX += sumItemMp();
        regenRate += sumItemCrit();
        dodgeChance += sumItemHp() + statBonuses[1];
        manaRegen += sumItemDodge();
        luckValue += sumItemLuck() + statBonuses[2];
    }

    /**
     * The loader's vector holds the attack, defense and speed tables at elements 0, 1 and 2.
     */
    public static void loadStatData() {
        Vector vector = null;
        try {
            vector = DataLoader.loadStats();
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseAttack = (int[]) vector.elementAt(0);
        baseDefense = (int[]) vector.elementAt(1);
        baseSpeed = (int[]) vector.elementAt(2);
    }

    /**
     * Sets draw depth and the body box from (-7,-12) to (7,3). It then performs a pending new-game
     * reset and applies pending save data, in that order, so a loaded level overrides the reset.
     */
    public void afterCopy() {
        setDepth(1);
        Tools.setBox(bounds, -7, -12, 7, 3);
        if (stageLoaded) {
            // The bonuses go first: resetState's setLevel derives the stats from them.
            clearBonuses();
            resetState();
            stageLoaded = false;
            Actor.player.onNewGame();
            // resetState nulled the equipped skills, so this refills them with the first three
            // entries of skills.
            System.arraycopy(skills, 0, equippedSkills, 0, equippedSkills.length);
            resetCounter();
            savedState = 0x06;
            int n = Hud.flags.length;
            while (--n > -1) {
                Hud.flags[n] = 0x00;
            }
            Notice.enabled = false;
            setCoins(0);
            Notice.progress = 0;
        }
        // values read from a save are applied here
        if (loadPending) {
            // setLevel refills HP and MP to maximum, so the saved values must be assigned after
            // it.
            setLevel(level);
            currentHp = savedHp;
            currentMp = savedMp;
            loadPending = false;
        }
    }

    /**
     * Actions 0–7 end invincibility. Actions 8–23 reset the skill value and grant invincibility
     * only for 21–23. The stun count then drops by one per call. When it goes from 1 to 0,
     * invincibility is set and immediately cleared, so the stun ends on that call.
     */
    public void applyTurn(int newAction, boolean loop) {
        super.applyTurn(newAction, loop);
        if (actionId < 8) {
            setInvincible(false);
        } else if (actionId > 7 && actionId <= 23) {
            if (actionId > 20) {
                setInvincible(true);
            } else {
                setInvincible(false);
            }
            resetPower();
        }
        if (stunTimer-- > 0) {
            setInvincible(true);
            if (stunTimer == 0) {
                setInvincible(false);
            }
        }
    }

    /**
     * The loop stops above index 0, so only attached effects 1 and up take the direction as their
     * frame.
     */
    public void setFacing(int direction) {
        super.setFacing(direction);
        int index = attachedEffects.length;
        while (--index > 0) {
            attachedEffects[index].frame = direction;
        }
    }

    public void gainCoins(int coins) {
        gold += coins;
    }

    public void refundCoins(int coins) {
        gold += coins;
    }

    /**
     * Overwrites the gold total; afterCopy and resetState use it to start from 0.
     */
    public static void setCoins(int coins) {
        gold = coins;
    }

    /**
     * Draws in three layers: the form's attached effect, the body, then the particles. With
     * freezeTimer and EntityList.blink both set, the body is drawn only on even freezeTimer
     * values, or every time in battle mode. The particle size follows the attached effect's frame:
     * 0 gives 48, halved to size 24 and spread 12; 6 gives size 29, spread 14; 12 gives size 37,
     * spread 18; any other frame gives 0.
     */
    public void applyEffect(Painter graphics, int xDif, int yDif) {
        if (animation == null) return;
        if (!isStage(0x02)) {
            if (hasSpriteId(0) || hasSpriteId(35) || hasSpriteId(34)) {
                if (!inBattleMode) {
                    attachedEffects[0].follow(this);
                    attachedEffects[0].draw(graphics, xDif, yDif);
                }
            }
        }
        // blink while the revival timer runs
        if (freezeTimer != 0 && EntityList.blink) {
            if (freezeTimer != 0 && freezeTimer % 2 == 0) {
                super.applyEffect(graphics, xDif, yDif);
            } else if (inBattleMode) {
                super.applyEffect(graphics, xDif, yDif);
            }
        } else {
            super.applyEffect(graphics, xDif, yDif);
        }
        if (particles != null && !Actor.player.isStage(0x02) && !inBattleMode) {
            // The shared emitter is locked while it is repositioned and updated, and unlocked
            // before drawing.
            ParticleSystem.lock(0x00);
            particles.setPosition(Actor.player.posX - xDif, Actor.player.posY - yDif - 0x0a);
            if (isStage(0) && attachedEffects[0] != null) {
                int xx = 0x00;
                switch (attachedEffects[0].frame) {
                    case 0:
                        xx = 0x30;
                        break;
                    case 6:
                        xx = 0x3B;
                        break;
                    case 12:
                        xx = 0x4B;
                        break;
                    default:
                        break;
                }
                int set = xx / 2;
                int set2 = set / 2;
                particles.setSize(set, set);
                particles.setSpread(set2, set2);
                particles.setPosition(Actor.player.posX - xDif, Actor.player.posY - yDif);
            }
            particles.update();
            ParticleSystem.unlock();
            particles.draw(graphics);
        }
    }

    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Updates the slide facing from the direction (0 and 1 set facingDown false and true; 2 and 3
     * set facingRight false and true). It returns true once a guard-entry action 52–55 has
     * finished.
     */
    boolean checkAnimSwitch() {
        switch (getDirection()) {
            case 0:
                facingDown = false;
                break;
            case 1:
                facingDown = true;
                break;
            case 2:
                facingRight = false;
                break;
            case 3:
                facingRight = true;
                break;
            default:
                break;
        }
        return actionId >= 0x34 && actionId <= 0x37 && actionDone;
    }

    /**
     * Each tick runs one of several exclusive paths: freeze, death, cutscene, scrolling mode,
     * burst phase, form switch, then normal play. On death it blocks, repainting and stepping a
     * fade to 0xFF0000 until fadeStep returns true. After the death action 0x4E finishes, revival
     * sets a 30-tick freeze. Levels up to index 17 revive for free with 40 stun; later levels use
     * Hud.canRevive.
     */
    public void updateLogic() {
        if (freezeTimer > 0) {
            freezeTimer--;
            currentHp = maxHp;
        } else if (isDead()) {
            int collision = 0xFF0000;
            boolean remain = true;

            while (remain) {
                Painter painter = Screen.getPainter();
                Entity.game.paint(painter);
                if (painter.fadeStep(true, collision)) remain = false;
                Screen.flush();
            }

            if (isActionDone(0x4E)) {
                freezeTimer = 30;
                if (Entity.game.levelIndex <= 17) {
                    currentHp = maxHp;
                    stunTimer = 40;
                    Notice.show("试玩期间，免费复活");
                } else if (Hud.canRevive()) {
                    Hud.revive();
                }
                Entity.game.restart();
            }
            return;
        }

        super.updateLogic();

        if (paused) {
            handleCutscene();
            return;
        }

        if (Entity.game.isMode(2) || Entity.game.isMode(8)) {
            handleInput();
            return;
        }

        if (handleAiPhase()) return;

        // Actions 79–81 are the form switch from doRoll; input waits until one finishes, then
        // action 1 is applied.
        if (isSwitchAction() && !actionDone) {
            return;
        }
        if (isSwitchAction() && actionDone) {
            applyTurn(0x01, false);
        }

        collectHits();
        tryAttack();

        if (guardMode) {
            updateMovement();
            handleActions();
        } else {
            handleMovementInput();
        }

        // Runs last so the animation's own frame offsets override the input velocity for moving
        // frames.
        applyAnimationMotion();
    }

    /**
     * Fires three effects per call at headings base - r, base and base + r, with r random from 5
     * up to a bound of 15–25. Each starts 20 pixels above the player's position. If a spawn fails
     * it returns early, so fewer than three may appear.
     */
    private void fireBurst(int type) {
        actionTicks++;
        int base = getHeading();
        applyTurn(60 + getDirection(), false);
        for (int i = -1; i < 2; i++) {
            Effect e = (Effect) spawn(type);
            if (null == e) return;

            e.setPosition(posX, posY - 20);
            e.setLife(1);
            e.launch(base + i * Tools.random(5, Tools.random(15, 25)), 10);
            e.setMode(0x03);
            e.setLayer(0x02);
            e.setDamage(getAttack());
            e.setDelay(Tools.random(0, 15));
        }
    }

    public void applyAnimationMotion() {
        // each frame entry holds 6 values; 1 and 2 are the x and y offsets
        short[] frameData = animation.frames[actionId];
        // frame points at the start of a 6-value entry, so the previous entry starts at frame - 6.
        short dx = frameData[frame + 1];
        short dy = frameData[frame + 2];
        if (dx == 0 && dy == 0) {
            setMotionType(MotionType.NONE);
        } else if (!hasHorizontalMotion() && !hasForcedMotion()) {
            // On the first tick of a frame, velocity is the change from the previous entry's
            // offset: a previous dy of 4 and a current dy of 10 give a velocity of 6.
            if (frameTick == 0) {
                setVelocity(0, frame == 0 ? dy : dy - frameData[frame - 6 + 2]);
            }
            setMotionType(MotionType.VERTICAL);
        } else {
            if (frameTick == 0) {
                setVelocity(frame == 0 ? dx : dx - frameData[frame - 6 + 1], 0);
            }
            setMotionType(MotionType.HORIZONTAL);
        }
    }

    /**
     * Called when another actor hits the player. Damage is attack minus defense, randomized to
     * 90–110% and scaled by difficulty. A dodge sets side 3 and skips damage, but the number is
     * still shown. Otherwise side 1 means the player is right of the attacker. Example: 50 - 20 =
     * 30, rolled 30, difficulty 0 gives 45, scaled again gives 67, and the cap for maxHp 200
     * brings it to 40.
     */
    public void onAttached(Actor other) {
        int dmg;
        int side;
        if (invincible || hidden) return;

        setHurt(true);

        dmg = other.getAttack() - getDefense();
        dmg = applyDefenseScale(Tools.random((dmg * 0x9) / 0xA, (dmg * 0xB) / 0xA));
        side = 0x00;
        if (rollDodge()) {
            side = 0x03;
        } else if (posX > other.posX) {
            side = 0x01;
        }

        if (side != 0x03) {
            if (isSkillReady(0x06)) {
                dmg = (powerCap * dmg) / 0x64;
            }
            dmg = applyDefenseScale(GameUtil.clamp(dmg, 1, 9999));
            // Hazards ignore attack and defense and take a fixed tenth of maxHp.
            if (other instanceof Hazard) {
                dmg = maxHp / 10;
            }
            // No single hit removes more than a fifth of maxHp.
            if (dmg > maxHp / 5) dmg = maxHp / 5;
            takeDamage(dmg);
            playHurt();
            Entity.game.damageFlash.trigger();
            autoHeal();
        }

        Entity.game.showDamage(dmg, posX, posY - (getHeight() >> 1), side);

        if (currentHp <= 0) {
            // In mode 2 death refills HP and restarts the level at once; elsewhere the death
            // action plays and updateLogic handles revival.
            if (Entity.game.isMode(0x02)) {
                currentHp = maxHp;
                Hud.showDialog(Entity.game, "你被敌人杀死了", 0x03, 0x0F, true);
                Screen.restartLevel(Entity.game.levelIndex, -1, -1, -1);
            } else {
                applyTurn(0x4E, false);
            }
        }
    }

    /**
     * Adds to HP and caps it at maxHp; a negative delta has no lower bound.
     */
    public void setState(int hpDelta) {
        currentHp += hpDelta;
        currentHp = Tools.min(currentHp, maxHp);
    }

    public void addMana(int delta) {
        currentMp += delta;
        currentMp = Tools.min(currentMp, maxMpCap);
    }

    public void takeDamage(int damage) {
        currentHp -= damage;
    }

    /**
     * Body contact with three kinds of entity. Live flag-4096 actors also end guard mode when
     * touched during a slide action, unless their type is 0x36. Flag-0x40000 actors need contact
     * only. Flag-0x8000 actors need sprite 0x6D or 0x6A and action 0.
     */
    final void hitEnemies() {
        int n = Entity.game.entityCount;
        while (--n > -1) {
            Actor other = Entity.game.entities[n];
            if (other.hasFlag(4096)) {
                if (!other.isDead() && collidesWith(other, true)) {
                    if (isAttackAction() && other.type != 0x36) exitDefense();
                    onHitLanded();
                }
            } else if (other.hasFlag(0x40000)) {
                if (collidesWith(other, true)) onHitLanded();
            } else if (other.hasFlag(0x8000) && (other.hasSpriteId(0x6D) || other.hasSpriteId(0x6A)) && other.actionId == 0) {
                if (collidesWith(other, true)) {
                    onHitLanded();
                }
            }
        }
    }

    /**
     * The player's attack hitbox against hostiles; each hit actor receives onAttached(this), and
     * misses clear its hurt flag unless the player is locked. The rewards after the loop apply
     * once per tick however many actors were hit. They are vibration of currentStage * 60,
     * possible drops, luckValue percent of maxHp as healing (5% of 300 is 15) and regenRate mana.
     */
    private void collectHits() {
        int collected = 0;
        int n = Entity.game.entityCount;
        while (--n > -1) {
            Actor other = Entity.game.entities[n];
            if (other.isHostile()) {
                if (!other.isDead() && hitsActor(other, true)) {
                    other.onAttached(this);
                    collected = 0x01;
                } else if (!isLocked()) other.setHurt(false);
            }
        }
        if (collected != 0) {
            GameUtil.vibrate(currentStage * 0x3C);
            applyRegen();
            spawnDrops();
            // Actions 64–71, the combo finishers, add sparks and stronger shakes.
            if (isHealingAction()) {
                spawnSparks();
                Input.shakeScreen(0x06);
                Entity.game.shake(0x0A);
            }
            setState(luckValue * maxHp / 100);
            addMana(regenRate);
        }
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    /**
     * A flat 20% chance that also records the result in critical.
     */
    public boolean rollCrit() {
        if (Tools.chance(20)) {
            critical = true;
            return true;
        }
        critical = false;
        return false;
    }

    public boolean rollMiss() {
        return !Tools.chance(100);
    }

    public boolean rollDodge() {
        return Tools.chance(dodgeChance);
    }

    /**
     * Velocity is zeroed first, so the player moves only while a direction key is down. An attack
     * from a stand 0–3 plays attack 8–11 for the same direction. Presses during 8–19 queue
     * actionId + 4, so the chain runs 8–11, 12–15, 16–19, 20–23. Keys 0x01, 0x10, 0x40 and 0x04
     * walk with actions 4–7. The other keys only act when no movement key and none of 0x80, 0x02
     * or 0x20 is held.
     */
    private void handleMovementInput() {
        if (ultimateEnabled && Input.isPressed(256) && isStandAction()) {
            castUltimate();
            setGuarding(false);
            return;
        }
        setVelocity(0, 0);

        if (Input.isPressed(256)) {
            rollCrit();
            if (actionId < 4) {
                applyTurn(actionId + 8, false);
            } else if (actionId > 7 && actionId < 20 && !comboQueued) {
                comboAction = actionId + 4;
                comboQueued = true;
            }
        }
        if (Input.isHeld(0x01) || Input.isPressed(1)) {
            if (actionDone || !isLocked()) {
                setVelocity(0, -sprintSpeed);
                applyTurn(4, false);
            }
        } else if (Input.isHeld(0x10) || Input.isPressed(0x10)) {
            if (actionDone || !isLocked()) {
                setVelocity(0, sprintSpeed);
                applyTurn(5, false);
            }
        } else if (Input.isHeld(0x40) || Input.isPressed(0x40)) {
            if (actionDone || !isLocked()) {
                setVelocity(-sprintSpeed, 0);
                applyTurn(6, false);
            }
        } else if (Input.isHeld(0x04) || Input.isPressed(4)) {
            if (actionDone || !isLocked()) {
                setVelocity(sprintSpeed, 0);
                applyTurn(7, false);
            }
        } else if (!Input.isHeld(0x80) && !Input.isHeld(0x02) && !Input.isHeld(0x20)) {
            if (Input.isHeld(0x08)) {
                try {
                    doRoll();
                } catch (Exception e) {
                    doRoll();
                }
            } else if (Input.isHeld(2048)) {
                useSkill(equippedSkills[0]);
            } else if (Input.isHeld(1024)) {
                useSkill(equippedSkills[0x01]);
            } else if (Input.isHeld(512)) {
                useSkill(equippedSkills[0x02]);
            } else if (actionId < 8) {
                applyTurn(getDirection(), false);
            } else if (actionDone && comboQueued) {
                // comboAction % 4 is the queued direction: a queued 13 gives 1 and plays only
                // while facing 1. If the player turned, the next stage of the current action plays
                // instead.
                if (comboAction % 4 == getDirection()) {
                    applyTurn(comboAction, false);
                    // A fourth-stage hit (20–23) that rolled critical chains into a finisher.
                    if (isStatusAction() && critical) {
                        triggerCombo();
                    }
                } else if (actionId > 7 && actionId < 20) {
                    applyTurn(actionId + 4, false);
                }
                comboQueued = false;
            } else if (actionDone && !comboQueued) {
                applyTurn(getDirection(), true);
            }
        }
    }

    public void setInvincible(boolean value) {
        invincible = value;
    }

    /**
     * Equips the item at grid[row][col]. type also indexes itemSlots, so it must be 0–3. A single
     * item swaps places with the currently equipped one. From a stack, the count drops by one, the
     * old equipped item goes back through addItem, and the stack's object is equipped with count
     * 1. Stats are then rebuilt and the weapon icon refreshed.
     */
    public void addAt(int type, int row, int col) {
        ItemSlot[][] grid = getSlotGrid(type);
        ItemSlot item = grid[row][col];
        if (item.getRequiredLevel() > level) {
            Hud.showTip("等级不够", 0xff0000);
            return;
        }
        if (item.count == 1) {
            ItemSlot temp = itemSlots[type];
            itemSlots[type] = item;
            grid[row][col] = temp;
        } else {
            ItemSlot temp = itemSlots[type];
            item.count--;
            addItem(temp);
            itemSlots[type] = item;
            itemSlots[type].count = 1;
        }
        recomputeStats();
        recalcStats();
        refreshHud();
    }

    final void setLevel(int newLevel) {
        // The level is clamped to 1–99 and experience restarts at 0; stats are rebuilt and HP and
        // MP refilled.
        int clamped = GameUtil.clamp(newLevel, 1, 99);
        experience = 0;
        level = clamped;
        clamped--;
        recomputeStats();
        recalcStats();
        currentHp = maxHp;
        currentMp = maxMpCap;
    }

    /**
     * Resets every derived stat to the level's base from the tables (row level - 1) and zeroes the
     * stats that only equipment raises. It then applies passive skills. recalcStats must follow it
     * to add equipment and bonuses.
     */
    public void recomputeStats() {
        int index = level - 1;
        baseAtkIndex = baseAttack[index];
        attackPower = baseDefense[index];
        defensePower = baseSpeed[index];
        critChance = 0;
        dodgeChance = 0;
        maxMp = 0;
        luckValue = 0;
        maxLevelCap = 0x0F;
        powerCap = 0x64;
        regenRate = 0;
        dodgeChance = 0;
        manaRegen = 0;
        posBonusX = 0;
        applyItemEffects();
    }

    /**
     * Applies every skill that is not active; applyStat only changes stats for ids 7 and 8.
     */
    public static void applyItemEffects() {
        int n = skills.length;
        while (--n > -1) {
            if (!skills[n].isActiveSkill()) applyStat(skills[n].getId());
        }
    }

    public static void applyStat(int idNumber) {
        // getSkillCost returns 100 for an unlearned skill, so an unlearned skill 7 gives a
        // powerCap of 0.
        int result = Actor.player.getSkillCost(idNumber);
        switch (idNumber) {
            case 0x07:
                powerCap = 0x64 * (0x64 - result) / 0x64;
                break;
            case 0x08:
                // regenRate is the mana collectHits adds on each tick with a hit.
                regenRate = result;
                break;
            default:
                break;
        }
    }

    /**
     * Shows the equipped slot-3 item's icon, on image layer 1 for the coloured form sprites (0,
     * 34, 35) and on layer 3 otherwise.
     */
    private void refreshHud() {
        if (!hasSpriteId(0) && !hasSpriteId(35) && !hasSpriteId(34)) {
            setImage(3, iconFor(itemSlots[0x03].getIconIndex()), true);
        } else {
            setImage(1, iconFor(itemSlots[0x03].getIconIndex()), true);
        }
    }

    /**
     * Index 0 loads /a_jian.png; any other index n loads /a_jian(n+1).png, so 2 loads
     * /a_jian3.png.
     */
    private SpriteImage iconFor(int type) {
        return type == 0
                ? SpriteImage.load("/a_jian.png")
                : SpriteImage.load(new StringBuffer().append("/a_jian").append(type + 1).append(".png").toString());
    }

    void gainExp(int exp) {
        // Higher levels gain more and larger exp values gain less. Level 3 with exp 50 gives 15 -
        // 147 / 100 = 14. Level 1 with exp 500 gives 5 - 5 = 0, so nothing is gained. The gain is
        // multiplied by MathUtil.doubleExpMode.
        int diff = level * 5 - (100 + exp - level) / 100;
        if (diff <= 0)
            return;
        experience += diff * MathUtil.doubleExpMode;
        System.out.println("得到exp   " + diff * MathUtil.doubleExpMode);
        Tools.log("exx " + experience);
        int next = levelThresholds[level - 1];
        System.out.println("next    " + next);
        // At most one level is gained per call, and setLevel drops any surplus.
        if (experience >= next) {
            System.out.println("升级！！！！！");
            setLevel(level + 1);
            Entity.game.onLevelUp();
        }
    }

    public static void loadLevelData() {
        Vector vector = null;
        try {
            vector = DataLoader.loadLevels();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The level loader's vector holds the threshold table at element 0.
        levelThresholds = (int[]) vector.elementAt(0);
    }

    /**
     * Deducts only when the full amount is available; otherwise it shows a notice and returns
     * false.
     */
    public boolean spendMana(int amount) {
        if (currentMp >= amount) {
            currentMp -= amount;
            return true;
        }
        Notice.show("怒气不足");
        return false;
    }

    public void useSkill(Skill2 skill) {
        // mana is not spent in battle mode
        if (!inBattleMode && (null == skill || !spendMana(skill.getCost())))
            return;

        // Id 0 plays action 72 + direction, ids 1 and 4 spawn effects 23 and 94, id 2 spawns the
        // orbiting pairs and id 3 starts the burst phase.
        switch (skill.getId()) {
            case 0:
                applyTurn(72 + getDirection(), false);
                break;
            case 1:
                spawnSkillEffect(23);
                break;
            case 2:
                spawnOrbitingEffects();
                break;
            case 3:
                fireBurst(21);
                break;
            case 4:
                spawnSkillEffect(94);
                break;
            default:
                break;
        }

        skillCooldown = getSkillCost(skill.getId());
        // Input is cleared so the held skill key does not cast again on the next tick.
        Input.clear();
    }

    public void setEquippedSkill(Skill2 skill, int index) {
        equippedSkills[index] = skill;
    }

    /**
     * Fields are written in the exact order loadState reads them. Each array goes from its last
     * index down. Skill levels and equipped-skill ids are bytes, and an equipped id is later used
     * to index skills. An IOException is printed and stops writing partway.
     */
    public static void saveState(DataOutputStream out) {
        try {
            out.writeBoolean(Notice.enabled);
            out.writeInt(currentHp);
            out.writeInt(currentMp);
            out.writeInt(gold);
            out.writeInt(level);
            int length = skills.length;
            while (--length > -1) {
                out.writeByte(skills[length].level);
            }
            length = equippedSkills.length;
            while (--length > -1) {
                out.writeByte(equippedSkills[length].getId());
            }
            length = statBonuses.length;
            while (--length > -1) {
                out.writeInt(statBonuses[length]);
            }
            out.writeByte(savedState);
            length = Hud.flags.length;
            while (--length > -1) {
                out.writeByte(Hud.flags[length]);
            }
            out.writeShort(Settings.value);
            out.writeBoolean(Settings.enabled);
            out.writeInt(Notice.progress);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets loadPending first so the next afterCopy rebuilds stats. level is assigned directly, so
     * stats stay stale until then. HP and MP wait in savedHp and savedMp because setLevel would
     * refill them.
     */
    public static void loadState(DataInputStream in) {
        loadPending = true;
        try {
            Notice.enabled = in.readBoolean();
            savedHp = in.readInt();
            savedMp = in.readInt();
            gold = in.readInt();
            level = in.readInt();
            int length = skills.length;
            while (--length > -1) {
                skills[length].setLevel(in.readByte());
            }
            length = equippedSkills.length;
            while (--length > -1) {
                equippedSkills[length] = skills[in.readByte()];
            }
            length = statBonuses.length;
            while (--length > -1) {
                statBonuses[length] = in.readInt();
            }
            savedState = in.readByte();
            length = Hud.flags.length;
            while (--length > -1) {
                Hud.flags[length] = in.readByte();
            }
            Settings.value = in.readShort();
            Settings.enabled = in.readBoolean();
            Notice.progress = in.readInt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Equipped items must exist before setLevel(1), because its recalcStats sums all four of them.
     * Equipped skills are nulled here and refilled by afterCopy.
     */
    void resetState() {
        setCoins(0);
        itemSlots = null;
        itemSlots = new ItemSlot[4];
        itemSlots[0x00] = new ItemSlot(0x00);
        itemSlots[0x01] = new ItemSlot(0x11);
        itemSlots[0x02] = new ItemSlot(0x1C);
        itemSlots[0x03] = new ItemSlot(0x37);

        int n = equippedSkills.length;
        while (--n > -1) {
            equippedSkills[n] = null;
        }
        setLevel(0x01);
        clearGrid(armorSlots);
        clearGrid(weaponSlots);
        clearGrid(scrollSlots);
        clearGrid(healthSlots);
        clearGrid(potionSlots);
    }

    /**
     * Runs below half of maxHp (200 gives a threshold of 100). It scans the health grid row by row
     * and uses healing stacks until HP reaches the threshold or the cell empties. useHealSlot
     * compacts the grid when a stack runs out, so items shift while the scan goes on.
     */
    private void autoHeal() {
        int value = (maxHp * 0x05) / 0x0A;
        if (currentHp < value) {
            int x = 0x00;
            while (x < healthSlots.length) {
                int y = 0x00;
                while (y < healthSlots[x].length) {
                    ItemSlot item = healthSlots[x][y];
                    if (item != null && item.getHpRestore() != 0x00) {
                        while (currentHp < value && healthSlots[x][y] != null) {
                            useHealSlot(x, y);
                            Notice.show("自动补血");
                        }
                    }
                    y++;
                }
                x++;
            }
        }
    }

    /**
     * Restores percentages of the maxima: hpRestore 30 on a maxHp of 200 heals 60. In battle mode
     * an item is refused when the bar it restores is full. A stack that reaches 0 is removed and
     * the grid compacted.
     */
    public boolean useHealSlot(int x, int y) {
        ItemSlot item = healthSlots[x][y];
        if (item == null) return false;
        if (inBattleMode) {
            if (item.getHpRestore() != 0x00 && currentHp == maxHp) {
                Hud.showWarning("生命已满", 0xff0000);
                return false;
            }
            if (item.getMpRestore() != 0x00 && currentMp == maxMpCap) {
                Hud.showWarning("斗气已满", 0xff0000);
                return false;
            }
            Actor.player.setState(((maxHp * item.getHpRestore()) / 0x64));
            Actor.player.addMana(((maxMpCap * item.getMpRestore()) / 0x64));
            if (--item.count == 0x00) {
                healthSlots[x][y] = null;
                compactSlots(0x04);
            }
            return true;
        }
        Actor.player.setState(((maxHp * item.getHpRestore()) / 0x64));
        Actor.player.addMana(((maxMpCap * item.getMpRestore()) / 0x64));
        if (--item.count == 0x00) {
            healthSlots[x][y] = null;
            compactSlots(0x04);
        }
        return true;
    }

    /**
     * Categories 0–4 map to their grids; any other value returns null.
     */
    public static ItemSlot[][] getSlotGrid(int x) {
        ItemSlot[][] itemSlot = null;
        switch (x) {
            case 0:
                itemSlot = weaponSlots;
                break;
            case 1:
                itemSlot = scrollSlots;
                break;
            case 2:
                itemSlot = potionSlots;
                break;
            case 3:
                itemSlot = armorSlots;
                break;
            case 4:
                itemSlot = healthSlots;
                break;
            default:
                break;
        }
        return itemSlot;
    }

    /**
     * Pulls every item out row by row into a buffer of rows × 4, then re-adds them through
     * addItem. The grid ends up contiguous from cell (0,0), and health stacks with the same id
     * merge. The buffer is filled from the front, so the re-add loop stops at the first null.
     */
    public static void compactSlots(int type) {
        ItemSlot[][] grid = getSlotGrid(type);

        ItemSlot[] source = new ItemSlot[grid.length * 4];
        int nested = 0;
        int x = 0;
        while (x < grid.length) {
            for (int n = 0; n < grid[x].length; n++) {
                if (grid[x][n] != null) {
                    source[nested++] = grid[x][n];
                    grid[x][n] = null;
                }
            }
            x++;
        }
        x = 0;
        while (x < source.length && source[x] != null) {
            addItem(source[x++]);
        }
    }

    /**
     * Copies the cells into a grid one row longer. It replaces whichever static field holds the
     * same reference and clears the old array. Callers holding the old reference must fetch the
     * grid again, which is why addItemToGrid and addItemStacked recurse after growing.
     */
    public static void growGrid(ItemSlot[][] pItemSlot) {
        ItemSlot[][] pItemSlot1 = new ItemSlot[pItemSlot.length + 1][4];
        int length = pItemSlot.length;
        while (--length > -1) {
            int length2 = pItemSlot[length].length;
            while (--length2 > -1) {
                pItemSlot1[length][length2] = pItemSlot[length][length2];
            }
        }
        if (armorSlots == pItemSlot) {
            clearGrid(armorSlots);
            armorSlots = null;
            armorSlots = pItemSlot1;
        } else if (scrollSlots == pItemSlot) {
            clearGrid(scrollSlots);
            scrollSlots = null;
            scrollSlots = pItemSlot1;
        } else if (healthSlots == pItemSlot) {
            clearGrid(healthSlots);
            healthSlots = null;
            healthSlots = pItemSlot1;
        } else if (weaponSlots == pItemSlot) {
            clearGrid(weaponSlots);
            weaponSlots = null;
            weaponSlots = pItemSlot1;
        } else if (potionSlots == pItemSlot) {
            clearGrid(potionSlots);
            potionSlots = null;
            potionSlots = pItemSlot1;
        }
    }

    private static void clearGrid(ItemSlot[][] grid) {
        int length = grid.length;
        while (--length > -1) {
            int length2 = grid[length].length;
            while (--length2 > -1) {
                grid[length][length2] = null;
            }
        }
    }

    public void onNewGame() {
    }

    /**
     * Fresh empty 4×4 grids and an itemSlots of four nulls, which loadSlots fills before stats are
     * read.
     */
    public static void resetGrids() {
        armorSlots = null;
        scrollSlots = null;
        healthSlots = null;
        weaponSlots = null;
        potionSlots = null;
        armorSlots = new ItemSlot[4][4];
        scrollSlots = new ItemSlot[4][4];
        healthSlots = new ItemSlot[4][4];
        weaponSlots = new ItemSlot[4][4];
        potionSlots = new ItemSlot[4][4];
        itemSlots = null;
        itemSlots = new ItemSlot[4];
    }

    /**
     * Deducts only when enough gold is held; otherwise it shows a tip and returns false.
     */
    public boolean spendGold(int amount) {
        if (gold >= amount) {
            gold -= amount;
            return true;
        }
        Hud.showTip("金钱不足！", 0x000000);
        Hud.refresh();
        return false;
    }

    /**
     * Routes the item into the grid for its category, keeping its count and extra value.
     */
    public static void addItem(ItemSlot item) {
        addItemStacked(item.getCategory(), item.id, item.count, item.getExtra());
    }

    /**
     * Puts a new single item in the first empty cell, row by row. A full grid grows by one row and
     * the call repeats on the new grid.
     */
    private static void addItemToGrid(int type, int id, int extra) {
        ItemSlot[][] grid = getSlotGrid(type);
        for (int x = 0; x < grid.length; x++) {
            for (int n = 0; n < grid[x].length; n++) {
                if (grid[x][n] == null) {
                    ItemSlot item = new ItemSlot(id, extra);
                    grid[x][n] = item;
                    return;
                }
            }
        }
        growGrid(grid);
        addItemToGrid(type, id, extra);
    }

    public static void addItemStacked(int type, int id, int amount, int anotherATR) {
        // Compacting first means the first empty cell follows all existing stacks, so the health
        // scan below checks every stack before opening a new one.
        compactSlots(type);
        if (type != 0x04) {
            // Other categories do not stack: an amount of 3 fills three separate cells.
            int n = amount;
            while (--n > -1) addItemToGrid(type, id, anotherATR);
            return;
        }
        if (amount == 0) return;

        // health items stack up to 99 per slot
        ItemSlot[][] grid = getSlotGrid(type);
        for (int x = 0; x < grid.length; x++) {
            for (int i = 0; i < grid[x].length; i++) {
                ItemSlot slot = grid[x][i];
                if (slot == null) {
                    ItemSlot newItem = new ItemSlot(type, id, amount);
                    grid[x][i] = newItem;
                    return;
                }
                if (slot.id == id && slot.count < 99) {
                    // Overflow carries into another call: 95 plus 10 leaves 99 here and adds 6
                    // again.
                    slot.count += amount;
                    if (slot.count >= 99) {
                        int extra = slot.count - 99;
                        slot.count = 99;
                        addItemStacked(type, id, extra, anotherATR);
                        return;
                    }
                    return;
                }
            }
        }
        growGrid(grid);
        addItemStacked(type, id, amount, anotherATR);
    }

    /**
     * Fills HP and MP, starts 40 calls of stun, gives 1000 gold and one health item with id 48.
     */
    public void initValues() {
        currentHp = maxHp;
        currentMp = maxMpCap;
        stunTimer = 40;
        refundCoins(1000);
        addItemStacked(4, 48, 1, 1);
    }

    /**
     * Value grows linearly with skill level: base 10, step 5 and level 3 give 10 + 5 * 2 = 20. An
     * unlearned skill returns 100.
     */
    public int getSkillCost(int skillId) {
        int cost = skills[skillId].getBaseValue() + skills[skillId].getLevelStep() * (skills[skillId].level - 1);
        if (!isSkillReady(skillId)) {
            cost = 100;
        }
        return cost;
    }

    public void resetPower() {
        skillCooldown = 100;
    }

    public boolean isSkillReady(int skillId) {
        return skills[skillId].isLearned();
    }

    /**
     * Removes qty units and pays price × qty. Compaction re-adds the item with its new count, so
     * an item left at 0 is not re-added and vanishes.
     */
    void consumeItem(ItemSlot item, int qty) {
        item.count -= qty;
        gainCoins(item.getPrice() * qty);
        compactSlots(item.getCategory());
    }

    /**
     * Returns the row and column of the first empty cell, row by row; a full grid gives row =
     * grid.length and column 0.
     */
    public static int[] findEmptySlot(ItemSlot[][] grid) {
        int[] slotCoord = new int[2];
        int x = 0x00;
        int y = 0x00;
        boolean found = false;
        int i = 0x00;

        while (i < grid.length) {
            int n = 0x00;
            while (n < grid[i].length) {
                if (grid[i][n] == null) {
                    y = n;
                    found = true;
                    break;
                }
                n++;
            }
            if (found) {
                break;
            }
            x++;
            i++;
        }

        slotCoord[0x00] = x;
        slotCoord[0x01] = y;
        return slotCoord;
    }

    /**
     * Categories are written from 4 down to 0. Each writes its first empty cell as two bytes, then
     * the items before it: x full rows of 4 plus y in row x (x 1, y 2 writes 6). This assumes
     * compacted grids with no gaps. A full grid yields row x with 0 items. The four equipped items
     * and ItemSlot.extraFlags follow.
     */
    public static void saveSlots(DataOutputStream out) {
        int x;
        int y;
        x = 0x00;
        y = 0x00;
        try {
            int type = 0x05;

            while (--type > -1) {
                ItemSlot[][] grid = getSlotGrid(type);
                int[] array = findEmptySlot(grid);

                x = array[0];
                y = array[1];
                out.writeByte(x);
                out.writeByte(y);
                int i = 0x00;
                while (i < x + 1) {
                    int n = (i == x) ? y : 0x04;
                    int j = 0x00;
                    while (j < n) {
                        grid[i][j].write(out);
                        j++;
                    }
                    i++;
                }
            }

            int n = itemSlots.length;
            while (--n > -1) {
                itemSlots[n].write(out);
            }

            n = ItemSlot.extraFlags.length;
            while (--n > -1) {
                out.writeByte(ItemSlot.extraFlags[n]);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors saveSlots. It starts from empty grids and re-adds each item through addItem, so
     * items land compacted and health stacks merge again. It assumes four cells per row as
     * written.
     */
    public static void loadSlots(DataInputStream in) {
        resetGrids();
        int type = 0x05;
        try {
            while (--type > -1) {
                int x = in.readByte();
                int y = in.readByte();

                int i = 0x00;
                while (i < x + 1) {
                    int n = (i == x) ? y : 0x04;
                    int j = 0x00;
                    while (j < n) {
                        addItem(ItemSlot.read(in));
                        j++;
                    }
                    i++;
                }
            }

            int n = itemSlots.length;
            while (--n > -1) {
                itemSlots[n] = ItemSlot.read(in);
            }
            n = ItemSlot.extraFlags.length;
            while (--n > -1) {
                ItemSlot.extraFlags[n] = in.readByte();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before any stat calculation: it loads both tables, fills three placeholder equipped
     * skills and builds one Skill2 per id from 0 to Skill2.count - 1.
     */
    public static void initStatics() {
        loadStatData();
        loadLevelData();
        equippedSkills = new Skill2[0x03];
        int n = equippedSkills.length;
        while (--n > -1) {
            equippedSkills[n] = new Skill2(n);
        }

        skills = new Skill2[Skill2.count];
        int m = skills.length;
        while (--m > -1) {
            skills[m] = new Skill2(m);
            skills[m].setId(m);
        }
    }

    /**
     * Enters battle mode and remembers action, frame, position and flip so restorePlayerState can
     * put the player back.
     */
    public void backupPlayerState() {
        inBattleMode = true;
        savedActionId = Actor.player.actionId;
        savedFrame = Actor.player.frame;
        savedPosX = posX;
        savedPosY = posY;
        savedFlipped = flipped;
    }

    public void restorePlayerState() {
        setFlipped(savedFlipped);
        applyTurn(savedActionId, false);
        setFacing(savedFrame);
        inBattleMode = false;
        setPosition(savedPosX, savedPosY);
        // The burst counter is cleared so handleAiPhase does not resume a burst after battle.
        actionTicks = 0;
    }

    public void spawnEffects() {
        // Places the emitter three screen widths right of the camera at height 20 and deactivates
        // it, then spawns one sprite-5 projectile per emitter slot.
        Entity.game.sceneEmitter.setPosition(Input.getScreenWidth() * 0x03 + Entity.game.cameraX, 0x14);
        Entity.game.sceneEmitter.setActive(false);
        int n = Entity.game.sceneEmitter.slots.length;
        while (--n > -1) {
            spawnProjectile(5, 0x00, 5, n, Entity.game.sceneEmitter);
        }
    }

    /**
     * The effect starts still at the player's position and shares the player's bounds array, not a
     * copy of it. The player is unflipped as part of the cast.
     */
    private void spawnSkillEffect(int spriteId) {
        Effect effect = (Effect) spawn(spriteId);
        if (effect == null) return;
        effect.setPosition(posX, posY);
        effect.setLayer(2);
        effect.setMode(0);
        effect.setBehavior(1);
        effect.setAction(0, false);
        effect.setDamage(getAttack());
        setFlipped(false);
        Entity.game.addEffect(effect);
        effect.setVelocity(0, 0);
        effect.bounds = Actor.player.bounds;
    }

    private void castUltimate() {
        switch (0) {
            case 0:
                spawnSkillEffect(4);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a new effect to one slot of the emitter and starts its default action.
     */
    public void spawnProjectile(int spriteId, int layer, int mode, int slot, ParticleSystem emitter) {
        Effect effect = (Effect) spawn(spriteId);
        if (effect == null) return;
        effect.setLayer(layer);
        effect.setMode(mode);
        effect.setSlot(slot);
        effect.setEmitter(emitter);
        effect.setBehavior(0x03);
        effect.setAction(effect.getDefaultAction(), false);
        effect.setVisible(true);
    }

    /**
     * Enters guard once: plays entry action 52 + direction, which checkAnimSwitch watches to start
     * the slide.
     */
    void enterDefense() {
        if (guardMode) return;
        applyTurn(52 + getDirection(), false);
        guardMode = true;
    }

    /**
     * Plays exit action 56 + side and zeroes the slide so the next guard starts from rest.
     */
    void exitDefense() {
        if (!guardMode) return;
        applyTurn(56 + getSide(), false);
        guardMode = false;
        moveY = 0;
        moveX = 0;
    }

    /**
     * Actions 24–27 are the guard slide actions started by updateMovement and handleActions.
     */
    boolean isAttackAction() {
        return Tools.inRange(actionId, 24, 27);
    }

    /**
     * Actions 56–59 are the guard-exit actions from exitDefense.
     */
    private boolean isSpecialAction() {
        return Tools.inRange(actionId, 56, 59);
    }

    /**
     * Switches form only while standing still: action below 4 and zero velocity. Sprites for the
     * next stage load before currentStage advances, so stage 2 loads stage-0 sheets and becomes 0,
     * playing switch action 79. The companion restarts in step with the player.
     */
    public void doRoll() {
        Input.clear();
        if (actionId >= 4 || velocityX != 0 || velocityY != 0) {
            return;
        }
        frame = 0;
        frameTick = 0;
        Entity.game.companion.frame = 0;
        Entity.game.companion.frameTick = 0;
        reloadLevel();
        int index = ++currentStage % 3;
        setStage(index);
        applyTurn(index + 79, false);
        Entity.game.companion.setAction(index, false);
        Entity.game.refreshPlayer();
    }

    public void setStage(int index) {
        currentStage = index;
    }

    /**
     * Loads the sheets for the current stage without advancing it; applyMountSprites uses it for
     * the coloured form sprites.
     */
    public void loadCurrentStage() {
        Entity.game.spriteCache[super.type] = null;
        if (isStage(2)) {
            setSprite(0x00, 0x00);
            setImage(0, SpriteImage.load("/a_zhujue.png"), true);
            setImage(2, SpriteImage.load("/a_chou.png"), true);
            return;
        }
        if (isStage(0)) {
            setSprite(34, 0x00);
            setImage(0, SpriteImage.load("/a_zhujue.png", paletteMain, paletteSecond), true);
            setImage(2, SpriteImage.load("/a_chou.png", paletteAlly, paletteAllyAlt), true);
            setImage(3, SpriteImage.load("/a_t2.png"), true);
            attachedEffects[0] = (Effect) spawn(36);
            attachedEffects[0].setLooping(false);
            removeEntity(6, 41, "/beikan.png0");
            particles.load("/b.par");
        } else if (isStage(1)) {
            setSprite(35, 0x00);
            setImage(0, SpriteImage.load("/a_zhujue.png", paletteMain, paletteThird), true);
            setImage(2, SpriteImage.load("/a_chou.png", paletteAlly, paletteAllyFinal), true);
            setImage(3, SpriteImage.load("/a_t3.png"), true);
            attachedEffects[0] = (Effect) spawn(37);
            attachedEffects[0].setLooping(false);
            removeEntity(6, 42, "/beikan.png0");
            particles.load("/h.par");
        }
    }

    public boolean isStage(int index) {
        return currentStage == index;
    }

    /**
     * Picks the loader for the stage that follows the current one: 2 to 0, 0 to 1, 1 to 2.
     */
    private void reloadLevel() {
        Entity.game.spriteCache[super.type] = null;
        if (isStage(2)) {
            loadStageOne();
        } else if (isStage(0)) {
            loadStageTwo();
        } else if (isStage(1)) {
            loadStageThree();
        }
    }

    /**
     * Sums the attack bonus of all four equipped items; this and the helpers below need every
     * entry of itemSlots non-null.
     */
    private int sumItemAtk() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getAttackBonus();
        }
        return sum;
    }

    private int sumItemDef() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getDefenseBonus();
        }
        return sum;
    }

    /**
     * Sums getDodgeBonus, which recalcStats adds to dodgeChance.
     */
    private int sumItemHp() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getDodgeBonus();
        }
        return sum;
    }

    /**
     * Sums getCritBonus, which recalcStats adds to critChance.
     */
    private int sumItemSpeed() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getCritBonus();
        }
        return sum;
    }

    /**
     * Sums getBonusX, which recalcStats adds to posBonusX.
     */
    private int sumItemMp() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getBonusX();
        }
        return sum;
    }

    /**
     * Sums getRegenBonus, which recalcStats adds to regenRate.
     */
    private int sumItemCrit() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getRegenBonus();
        }
        return sum;
    }

    /**
     * Sums getManaRegenBonus, which recalcStats adds to manaRegen.
     */
    private int sumItemDodge() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getManaRegenBonus();
        }
        return sum;
    }

    /**
     * Sums getLuckBonus, which recalcStats adds to luckValue, the healing percent in collectHits.
     */
    private int sumItemLuck() {
        int sum = 0x00;
        int i = itemSlots.length;
        while (--i > -1) {
            sum += itemSlots[i].getLuckBonus();
        }
        return sum;
    }

    /**
     * Slots first, then state; loadAll reads them in the same order.
     */
    public static void saveAll(DataOutputStream out) {
        saveSlots(out);
        saveState(out);
    }

    public static void loadAll(DataInputStream in) {
        loadSlots(in);
        loadState(in);
    }

    /**
     * Counts only the armor (3) and scroll (1) grids. Each row is scanned from its last column
     * leftward and stops at the first empty cell. In a compacted grid only completely full rows
     * add, so a row holding two items adds 0. Four is added to the total.
     */
    public int countFilledSlots() {
        int count = 0x00;
        int i = 0x04;

        while (--i > -1) {
            if (i != 0x03 && i != 0x01) continue;

            ItemSlot[][] grid = getSlotGrid(i);
            int n = grid.length;
            while (--n > -1) {
                int n2 = grid[0].length;
                while (--n2 > -1) {
                    if (grid[n][n2] != null) {
                        count++;
                    } else
                        break;
                }
            }
        }
        return count + 0x04;
    }

    /**
     * Actions 20–23 are the fourth stage of the attack chain.
     */
    boolean isStatusAction() {
        return actionId <= 0x17 && actionId >= 0x14;
    }

    /**
     * 80% of the time nothing happens. Otherwise third-stage hits (16–19) shake input and the
     * world, and fourth-stage hits (20–23) give a stronger input shake.
     */
    private void applyRegen() {
        if (Tools.chance(80)) return;
        if (actionId >= 0x10 && actionId <= 0x13) {
            Input.shakeScreen(0x02);
            Entity.game.shake(0x0A);
        } else if (actionId >= 0x14 && actionId <= 0x17) {
            Input.shakeScreen(0x04);
        }
    }

    /**
     * Guard-mode input. An attack press turns a slide (24–27) into 28–31, and presses during 28–39
     * queue actionId + 4. Direction keys set the slide facing and action. With no keys held, a
     * finished exit action returns to the stand, otherwise a queued combo or a looping slide
     * plays. A locked action finally cancels the slide velocity.
     */
    private void handleActions() {
        if (Input.isPressed(256)) {
            if (actionId < 28) {
                applyTurn(actionId + 4, false);
            } else if (actionId > 27 && actionId < 40 && !comboQueued) {
                comboAction = actionId + 4;
                comboQueued = true;
            }
        }

        if (Input.isHeld(0x01)) {
            if (actionDone || !isLocked()) {
                facingDown = false;
                applyTurn(0x18, false);
            }
        } else if (Input.isHeld(0x10)) {
            if (actionDone || !isLocked()) {
                facingDown = true;
                applyTurn(0x19, false);
            }
        } else if (Input.isHeld(0x40)) {
            if (actionDone || !isLocked()) {
                facingRight = false;
                applyTurn(0x1A, false);
            }
        } else if (Input.isHeld(0x04)) {
            if (actionDone || !isLocked()) {
                facingRight = true;
                applyTurn(0x1B, false);
            }
        } else if (!Input.isHeld(128) && !Input.isHeld(0x02) && !Input.isHeld(0x20) && !Input.isHeld(0x08)) {
            if (isSpecialAction()) {
                if (actionDone) applyTurn(getDirection(), false);
            } else if (actionDone && comboQueued) {
                if (comboAction % 4 == getDirection()) {
                    applyTurn(comboAction, false);
                } else if (actionId > 27 && actionId < 40) {
                    applyTurn(actionId + 4, false);
                }
                comboQueued = false;
            } else if (actionDone && !comboQueued) {
                applyTurn(getDirection() + 0x18, true);
            }
        }

        if (isLocked()) setVelocity(0, 0);
    }

    /**
     * Finishers: 68 + direction in guard mode, 64 + direction after a fourth-stage hit; both lie
     * in the range isHealingAction checks.
     */
    private void triggerCombo() {
        if (guardMode) {
            applyTurn(0x44 + getDirection(), false);
        } else if (isStatusAction()) {
            applyTurn(0x40 + getDirection(), false);
        }
    }

    boolean isHealingAction() {
        return Tools.inRange(actionId, 0x40, 0x47);
    }

    /**
     * Attaches sparks one pixel below the player and starts them at action 0.
     */
    public void spawnSparks() {
        Actor sparks = spawn(0x1F);
        if (null == sparks) {
            return;
        }
        sparks.attachTo(this);
        sparks.posY++;
        sparks.setFlag(64, true);
        sparks.applyTurn(0, false);
    }

    // tile 0 blocks movement, tiles 1 and 3 start guard mode, tile 2 ends it
    public boolean checkHorizontalCollision(int left, int right, int top, int bottom, boolean stop) {
        // Columns are scanned in the direction of motion and the first deciding tile wins. Hitting
        // tile 0 while moving right snaps posX so the box ends just left of the tile: column 5,
        // width 16 and bounds[2] 7 give 80 - 7 - 1 = 72. Slide actions stop and reverse instead of
        // resolving. Side bits are 8 for right, 4 left, 2 down and 1 up.
        int sides = 0;
        if (velocityX > 0) {
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    byte tile = Entity.game.tileMap.layer.tiles[row * Entity.game.tileMap.columns + col];
                    // When the box spans exactly two rows, a tile 2 above a tile 1 is skipped so
                    // the guard-entry tile below decides.
                    if (row == top && bottom == top + 1) {
                        byte below = Entity.game.tileMap.layer.tiles[(row + 1) * Entity.game.tileMap.columns + col];
                        if (tile == 2 && below == 1) {
                            continue;
                        }
                    }
                    if (tile == 0) {
                        posX = col * Entity.game.tileMap.tileWidth - bounds[2] - 1;
                        int hitSides = sides | 8;
                        if (isAttackAction()) {
                            stopMotion();
                            reverseDirection();
                        } else {
                            resolveCollision(hitSides, top, left, stop, bottom, right);
                        }
                        return true;
                    }
                    if ((tile == 1 || tile == 3) && !isSpecialAction()) {
                        enterDefense();
                        return true;
                    }
                    if (tile == 2 && isAttackAction()) {
                        exitDefense();
                        return true;
                    }
                }
            }
        } else if (velocityX < 0) {
            for (int col = right; col >= left; col--) {
                for (int row = top; row <= bottom; row++) {
                    byte tile = Entity.game.tileMap.layer.tiles[row * Entity.game.tileMap.columns + col];
                    if (row == top && bottom == top + 1) {
                        byte below = Entity.game.tileMap.layer.tiles[(row + 1) * Entity.game.tileMap.columns + col];
                        if (tile == 2 && below == 1) {
                            continue;
                        }
                    }
                    if (tile == 0) {
                        // Moving left snaps the box's left edge to the tile's right edge, column +
                        // 1 times the tile width.
                        posX = (col + 1) * Entity.game.tileMap.tileWidth - bounds[0];
                        int hitSides = sides | 4;
                        if (isAttackAction()) {
                            stopMotion();
                            reverseDirection();
                        } else {
                            resolveCollision(hitSides, top, left, stop, bottom, right);
                        }
                        return true;
                    }
                    if ((tile == 1 || tile == 3) && !isSpecialAction()) {
                        enterDefense();
                        return true;
                    }
                    if (tile == 2 && isAttackAction()) {
                        exitDefense();
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same rules as the horizontal check on rows. When the box spans exactly two columns, a tile 2
     * is skipped if the other column holds tile 1. Downward hits snap the box just above the tile;
     * upward hits snap it to the tile's lower edge.
     */
    public boolean checkVerticalCollision(int left, int right, int top, int bottom, boolean stop) {
        int sides = 0;
        if (velocityY > 0) {
            for (int row = top; row <= bottom; row++) {
                for (int col = right; col >= left; col--) {
                    byte tile = Entity.game.tileMap.layer.tiles[row * Entity.game.tileMap.columns + col];
                    if (col == right && left == right - 1) {
                        byte beside = Entity.game.tileMap.layer.tiles[row * Entity.game.tileMap.columns + col - 1];
                        if (tile == 2 && beside == 1) {
                            continue;
                        }
                    }
                    if (tile == 0) {
                        posY = row * Entity.game.tileMap.tileHeight - bounds[3] - 1;
                        int hitSides = sides | 2;
                        if (isAttackAction()) {
                            stopMotion();
                            reverseDirection();
                        } else {
                            resolveCollision(hitSides, top, left, stop, bottom, right);
                        }
                        return true;
                    }
                    if ((tile == 1 || tile == 3) && !isSpecialAction()) {
                        enterDefense();
                        return true;
                    }
                    if (tile == 2 && isAttackAction()) {
                        exitDefense();
                        return true;
                    }
                }
            }
        } else if (velocityY < 0) {
            for (int row = bottom; row >= top; row--) {
                for (int col = left; col <= right; col++) {
                    byte tile = Entity.game.tileMap.layer.tiles[row * Entity.game.tileMap.columns + col];
                    if (col == left && right == left + 1) {
                        byte beside = Entity.game.tileMap.layer.tiles[row * Entity.game.tileMap.columns + col + 1];
                        if (tile == 2 && beside == 1) {
                            continue;
                        }
                    }
                    if (tile == 0) {
                        posY = (row + 1) * Entity.game.tileMap.tileHeight - bounds[1];
                        int hitSides = sides | 1;
                        if (isAttackAction()) {
                            stopMotion();
                            reverseDirection();
                        } else {
                            resolveCollision(hitSides, top, left, stop, bottom, right);
                        }
                        return true;
                    }
                    if ((tile == 1 || tile == 3) && !isSpecialAction()) {
                        enterDefense();
                        return true;
                    }
                    if (tile == 2 && isAttackAction()) {
                        exitDefense();
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Also stops the slide and flips both facing flags, so updateMovement ramps the opposite way.
     */
    public void reverseDirection() {
        super.reverseDirection();
        moveX = 0;
        moveY = 0;
        facingRight = !facingRight;
        facingDown = !facingDown;
    }

    public String toString() {
        return super.toString() + "\n actionIDNow " + actionId + "\n posX " + posX
                + "\n posY " + posY + "\n vX " + velocityX + "\n vY " + velocityY;
    }

    /**
     * Five pairs of orbiting effects, the two of each pair at opposite angles 180 degrees apart.
     * They share orbit speed 30, radius 25 and life 8. Delays of 3, 6, 9, 12 and 15 stagger the
     * pairs. A failed spawn stops the loop early.
     */
    private void spawnOrbitingEffects() {
        int angle = Tools.random(0, 179);

        for (int n = 1; n < 6; n++) {
            int speed = 30;
            int radius = 25;
            int life = 8;

            Effect e1 = (Effect) spawn(20);
            if (e1 == null) return;

            e1.setLayer(2);
            e1.setMode(1);
            e1.setOrigin(posX, posY);
            e1.setAngle(angle);
            e1.setOrbit(speed, 0, radius);
            e1.setOwner(this);
            e1.setLife(life);
            e1.setDamage(attackPower);
            e1.setDelay(n * 3);

            Effect e2 = (Effect) spawn(20);
            if (e2 == null) return;
            e2.setLayer(2);
            e2.setMode(1);
            e2.setOrbit(speed, 0, radius);
            e2.delay = speed - 20;
            e2.setOwner(this);
            e2.setAction(1, false);
            e2.setOrigin(posX, posY);
            e2.setAngle(angle + 180);
            e2.setLife(life);
            e2.setDamage(attackPower);
            e2.setDelay(n * 3);
        }
    }

    /**
     * Actions 0–3 are the standing poses, one per direction.
     */
    public boolean isStandAction() {
        return Tools.inRange(actionId, 0, 3);
    }

    /**
     * Actions 79–81 are the form-switch actions from doRoll.
     */
    private boolean isSwitchAction() {
        return Tools.inRange(actionId, 0x4F, 0x51);
    }

    /**
     * Scrolling-mode movement. Velocity defaults to 12 to the right. Up and down keep that and add
     * ±12 vertically. Left sets 12 and raises scrollOffset by 4, but only while more than 20
     * pixels from the view's left edge. Right sets 20 and lowers scrollOffset by 4 inside the
     * right margin. With no keys held, the view scrolls by 12.
     */
    private void handleIdleMovement() {
        int speed = 12;
        setVelocity(speed, 0);

        if (Input.isHeld(0x01) || Input.isPressed(0x01)) {
            if (actionId != 2) applyTurn(0, false);
            setVelocity(velocityX, -speed);
        } else if (Input.isHeld(0x10) || Input.isPressed(0x10)) {
            if (actionId != 2) applyTurn(0, false);
            setVelocity(velocityX, speed);
        } else if (Input.isHeld(0x40) || Input.isPressed(0x40)) {
            if (actionId != 2) applyTurn(0, false);
            if (posX > Entity.game.cameraX + 20) {
                setVelocity(speed, 0);
                Entity.game.scrollOffset += 4;
            }
        } else if (Input.isHeld(0x04) || Input.isPressed(0x04)) {
            if (actionId != 2) applyTurn(0, false);
            if (posX < Entity.game.cameraX + Entity.game.viewWidth - 20) {
                setVelocity(speed + 8, 0);
                Entity.game.scrollOffset -= 4;
            }
        } else if (Input.isPressed(256)) {
            if (actionId != 2) applyTurn(1, false);
        } else {
            if (isActionDone(1) || isActionDone(2)) applyTurn(0, false);
            scroll(speed);
        }
    }

    /**
     * Live type-1 enemies touched are knocked back 15–30 away from the player and play their hurt
     * action, with a 15% chance of vibration. A touched flag-0x8000 actor gets onAttached and the
     * player plays action 2.
     */
    private void ramEnemies() {
        int n = Entity.game.entityCount;
        while (--n > -1) {
            Actor other = Entity.game.entities[n];
            if (other.type == 1) {
                if (!other.isDead() && collidesWith(other, true)) {
                    Enemy enemy = (Enemy) other;
                    enemy.stunTicks = 0x00;
                    enemy.knockBack(enemy.directionFrom(this), -Tools.random(15, 30));
                    enemy.setAction(enemy.getHurtAction(), false);
                    enemy.playHurt();
                    if (Tools.chance(15)) {
                        Input.vibrate(0x02);
                    }
                }
            } else if (other.hasFlag(0x8000) && collidesWith(other, true)) {
                other.onAttached(this);
                applyTurn(0x02, false);
            }
        }
    }

    /**
     * When timer 0 is due at 20, an enemy of sprite 0x2B enters at the camera's left edge, at a
     * random height of 250–350, moving right.
     */
    private void summonIfReady() {
        if (isTimerDue(0, 20)) {
            Enemy enemy = (Enemy) spawn(0x2B);
            if (null == enemy) {
                return;
            }
            enemy.setAction(0, false);
            enemy.setPosition(Entity.game.cameraX, Tools.random(250, 350));
            enemy.setVelocity(Tools.random(22, 16), 0);
        }
    }

    /**
     * Same scan as collectHits, but each hit hostile receives touch instead of onAttached and no
     * rewards follow.
     */
    private void touchHostiles() {
        int n = Entity.game.entityCount;
        while (--n > -1) {
            Actor other = Entity.game.entities[n];
            if (other.isHostile()) {
                if (!other.isDead() && hitsActor(other, true)) {
                    other.touch(this);
                } else if (!isLocked()) {
                    other.setHurt(false);
                }
            }
        }
    }

    public boolean isDead() {
        return currentHp <= 0;
    }

    /**
     * Coloured form sprites reload their stage's sheets. Other sprites load /ma.png with the row
     * palettes on layer 0 and the rider sheets on layers 1, 2 and 4. For the form sprites, boxes 0
     * and 4 then move 9 right and box 2 and 6 move 18 and 25 down. These offsets add up again on
     * each call.
     */
    public void applyMountSprites() {
        if (hasSpriteId(0) || hasSpriteId(35) || hasSpriteId(34)) {
            Actor.player.loadCurrentStage();
        }
        if (!hasSpriteId(0) && !hasSpriteId(35) && !hasSpriteId(34)) {
            Actor.player.setImage(0, SpriteImage.load("/ma.png", rowColorsA, rowColorsB), false);
            if (isStage(0x02)) {
                setImage(1, SpriteImage.load("/a_zhujue.png"), true);
                setImage(2, SpriteImage.load("/a_chou.png"), true);
                return;
            }
            if (isStage(0)) {
                setImage(1, SpriteImage.load("/a_zhujue.png", paletteMain, paletteSecond), false);
                setImage(2, SpriteImage.load("/a_chou.png", paletteAlly, paletteAllyAlt), true);
                setImage(4, SpriteImage.load("/a_t2.png"), true);
                removeEntity(6, 41, "/beikan.png0");
            } else if (isStage(1)) {
                setImage(1, SpriteImage.load("/a_zhujue.png", paletteMain, paletteThird), true);
                setImage(2, SpriteImage.load("/a_chou.png", paletteAlly, paletteAllyFinal), true);
                setImage(4, SpriteImage.load("/a_t3.png"), true);
                removeEntity(6, 42, "/beikan.png0");
            }
        }
        refreshHud();
        if (hasSpriteId(0) || hasSpriteId(34) || hasSpriteId(35)) {
            animation.boxLeft[0] += 9;
            animation.boxRight[0] += 9;
            animation.boxTop[2] += 18;
            animation.boxBottom[2] += 18;
            animation.boxLeft[4] += 9;
            animation.boxRight[4] += 9;
            animation.boxTop[6] += 25;
            animation.boxBottom[6] += 25;
        }
    }

    /**
     * Rebuilds stats through setLevel, which also refills HP and MP and resets experience to 0.
     */
    public void addStatBonus(int slotIndex, int delta) {
        statBonuses[slotIndex] += delta;
        setLevel(level);
    }

    private void clearBonuses() {
        int length = statBonuses.length;
        while (--length > -1) {
            statBonuses[length] = 0;
        }
    }

    private void resetCounter() {
        auxCounter = 0;
    }

    /**
     * Walks toward the focus target at speed 20 using actions 4–7; input resumes once it arrives
     * and touches the target.
     */
    private void handleCutscene() {
        if (Effect.focusTarget != null) {
            walkToward(Effect.focusTarget, 4, 5, 6, 7);
            setSpeed(20);
            stepMotion();
            if (hasArrived() && collidesWith(Effect.focusTarget, true)) {
                paused = false;
            }
        }
    }

    public int getDefense() {
        return defensePower;
    }

    public int getAttack() {
        return attackPower;
    }

    /**
     * A position of (-10000, -10000) marks a removed actor.
     */
    public boolean isRemoved() {
        return posX == -10000 && posY == -10000;
    }

    public boolean hasCharge() {
        return hasSpriteId(0x2C);
    }

    /**
     * Difficulty 0 multiplies by 3/2 and difficulty 2 halves; other levels pass the value through.
     * At difficulty 0, 31 becomes 46.
     */
    private int applyDefenseScale(int dmg) {
        int scaled = dmg;
        switch (Enemy.getDifficulty()) {
            case 0:
                scaled = (scaled * 0x003) / 0x002;
                break;
            case 2:
                scaled /= 0x002;
                break;
            default:
                break;
        }
        return scaled;
    }
}
