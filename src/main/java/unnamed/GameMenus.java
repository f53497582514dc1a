/*
 * Static UI layer for a pause menu and a set of blocking dialogs, all drawn through the shared
 * Canvas in graphics. Almost every interactive method loops over GameManager.getCanvas(), Device
 * input checks, drawing and GameManager.flush(), and returns only when select, cancel or a dismiss
 * check ends it, so the caller waits until then. openGameMenu dispatches on currentTab to per-tab
 * runners that return true when the tab changed and false to close. Those runners nest further
 * loops for bags, skills, tasks, system entries and the shop. initFields and loadResources must
 * run first, because the drawing code uses graphics, playerData, gameScreen and iconImages without
 * null checks.
 */
package unnamed;

import cn.x6game.p63.XMIDlet;

import java.util.Vector;

public class GameMenus {
    /**
     * Assigned by initFields; selectOption and showYesNo also create it on demand while it is
     * still null. openGameMenu and openBlacksmith shift its origin to panelX, panelY, so the fixed
     * coordinates used by the panel drawers are relative to the 176 by 208 panel.
     */
    static Canvas graphics;                                      // 游戏画布
    /**
     * Set from GameScreen.battleScene in initFields. Instance calls such as spendGold, setPosition
     * and equipItem go through it, while many of the displayed stats are read from BattleScene
     * statics instead.
     */
    static BattleScene playerData;                               // 玩家数据
    static GameScreen gameScreen;
    /**
     * Shop stock laid out by initShop as 10 rows of 7 cells; cells without an item stay null, and
     * drawShopScreen and runEquipMove index it by row and column.
     */
    static Item[][] equipGrid;
    public static int lineSpacing = 12;
    /**
     * drawListItems spaces rows by 6 plus this value, so with 12 each option sits 18 pixels below
     * the previous one.
     */
    public static int padding = 12;
    static boolean active = true;
    /**
     * Scratch buffer shared by every number drawn: setNumberText clears it and writes one value,
     * and callers may append more before calling toString. Its contents hold only until the next
     * setNumberText or clearTextBuffer.
     */
    static StringBuffer textBuffer = new StringBuffer();
    /**
     * Per-glyph offset table handed to drawNumberText together with sprite sheet 10; sizeTable
     * below plays the same role for sheet 11.
     */
    public static int[] numberOffsets = {6, 7, 6};
    private static int[] sizeTable = {7, 8, 7};
    private static int[] heightTable = {5, 7, 5};

    private static int tickCount = 0;
    private static int panelColor = 15924136;
    private static int borderColor = 4800295;
    private static int noColor = -1;
    /**
     * Main label and outline colour for the menus; it also outlines the price tooltips and insets
     * the green message box.
     */
    private static int highlightColor = 16771201;
    /**
     * Colour for refusal messages passed to showInfo, and for the highlighted entry text in
     * drawSystemScreen.
     */
    private static int warningColor = 16740864;
    private static int[] rarityColors = {1516557, 9017522, 273003};
    /**
     * Indexed 0 to 24 and filled by initSprites from /ui<i>.png; entries 16 and 20 stay null, so
     * no drawing code may use those two indices.
     */
    public static SpriteLoader[] iconImages;

    /**
     * Computed once when the class loads. Shift binds more loosely than minus, so this is (width -
     * 176) >> 1: a 240-pixel-wide screen gives 32, centring the 176-pixel panel. A later change of
     * screen size is not picked up.
     */
    public static int panelX = Device.getWidth() - 176 >> 1;     // 面板 X 坐标（居中）
    /**
     * Same centring for the 208-pixel panel height, e.g. a 320-pixel-tall screen gives (320 - 208)
     * >> 1 = 56.
     */
    public static int panelY = Device.getHeight() - 208 >> 1;    // 面板 Y 坐标（居中）

    /**
     * Labels shown by mainMenu; mainMenuActions below gives the action code for the label at the
     * same index.
     */
    private static final String[] mainMenuItems = {"金钱购买", "双倍经验", "连升八级", "继续游戏", "退出游戏"};
    /**
     * Parallel to mainMenuItems and read by mainMenu's switch: selecting index 1 yields code 2,
     * the double-experience branch, and index 4 yields code 8, which returns to state 0 through
     * backToMenu.
     */
    private static final int[] mainMenuActions = {0, 2, 3, 4, 8};
    public static final int[] tabColors = {-1, 799552, 799552, -1};
    /**
     * Two-colour gradient for unselected rows in a tinted drawOptionBox and for drawLabel text.
     */
    public static final int[] selectedColors = {16777215, 14540253};
    /**
     * Gradient for the option box title and for the selected row when the box is tinted.
     */
    public static final int[] highlightColors = {16711680, 14540253};
    private static SpriteLoader cachedPanel;

    /**
     * Gradient colours used by drawCharGrid for each revealed character.
     */
    public static int[] textColors = {16567467, 8927802};
    /**
     * Tab captions for openGameMenu; currentTab indexes this array, and drawSkillPanel lays the
     * captions out 29 pixels apart starting at x 1.
     */
    static String[] tabNames = {"属性", "物品", "技能", "任务", "系统", "商店"};
    static int hashSeed = 84328;
    /**
     * charWidth and charHeight form the box passed to drawTextLeft in drawListItems and to
     * drawSlotIconSized.
     */
    static int charWidth = 37;
    static int charHeight = 16;
    /**
     * Eight labels drawn by drawStatusPanel in two columns of four; the first four go in the left
     * column and the last four in the right, matching the order of the values drawn beside them.
     */
    static String[] combatStatNames = {"攻击", "防御", "暴击", "闪避", "吸血", "击晕", "回气", "根骨"};
    static SpriteLoader frameImage;

    /**
     * Selected tab of the pause menu. Being static, it survives closing the menu, so the next
     * openGameMenu reopens on the same tab; drawButtonBg and showSuccess also branch on it.
     */
    static int currentTab;
    static final int[] buttonStateColors = {4732984, -1, 14200936, 4732984, -1, 14200936};
    /**
     * Three colours for drawBars, one ring each; drawSlotSelect and drawSkillEquipDone use it to
     * ring the selected cell.
     */
    static final int[] selectionColors = {0, 16740864, 0};
    /**
     * Twelve-entry colour ramps filled in loadResources; drawStatusPanel rewrites gradientBottom
     * with random values every frame and draws with its first entry.
     */
    static int[] gradientTop = new int[12];
    static int[] gradientBottom = new int[12];
    /**
     * Task titles from the first table returned by DataLoader.loadTables; its length also sets the
     * task list length and the size of itemUnlocked.
     */
    static String[] itemNames;
    static String[] itemDescriptions;
    /**
     * One flag per task title: 0 shows "???" in place of the name and hides the description, 1
     * shows both.
     */
    static byte[] itemUnlocked;
    static byte[] slotFlags = new byte[6];
    static final short[] levelCosts = {99, 143, 100, 2, 2, 2};
    /**
     * System tab entries; the index selected here is the index handleMenuChoice switches on, so
     * the two must stay in the same order.
     */
    static final String[] menuEntries = {"继续游戏", "记录游戏", "游戏设置", "游戏帮助", "读取记录", "回主菜单"};
    static final String[] systemMenuEntries = {"继续游戏", "记录游戏", "游戏设置", "游戏帮助", "读取记录", "回主菜单", "积分上传"};
    /**
     * Choices offered for an equipment item in runBagCategory: index 0 equips and 1 sells.
     * useMenuItems plays the same role for consumables, with 0 using the item.
     */
    private static String[] equipMenuItems = {"装备", "出售"};
    private static String[] useMenuItems = {"使用", "出售"};
    static int[] rankColors = {-1, 183284, 46394, 7213534, 16645376};
    /**
     * Top-left corners of five 21-pixel slot boxes forming a cross; indices 0 to 3 are equipment
     * slots drawn from equippedItems and index 4 is the bag slot. runBagSelect reaches 4 and 3 by
     * moving left or right on the middle row.
     */
    static int[][] gridPositions = {{33, 53}, {33, 75}, {33, 97}, {55, 75}, {11, 75}};
    /**
     * Grid of items the blacksmith may upgrade, built by collectUpgradableItems in openBlacksmith
     * and set back to null when that screen closes.
     */
    static Item[][] shopGrid;
    /**
     * Blacksmith choices: 0 normal upgrade, 1 upgrade straight to the maximum, 2 cancel.
     */
    static final String[] equipActions = {"装备升级", "装备满级", "取消"};
    static final String[] upgradeActions = {"升级", "取消"};
    /**
     * Gold charged by upgradeItem for an upgrade to the maximum level. drawUpgradeScreen prints
     * its own literal 20000 as that price, so the two have to be changed together.
     */
    static int upgradeCost = 20000;


    /**
     * Stops the running screen and returns the manager to state 0. The result is false in every
     * case, so callers that assign it to their loop flag, such as mainMenu, leave their loop.
     */
    public static boolean backToMenu() {
        boolean result = false;
        GameManager.currentScreen.running = false;
        GameManager.setState(0);
        return result;
    }

    /**
     * trySaveSlot makes Device.getScreen() current on the display; the origin and clip are reset
     * to the full screen around that call and then restored, so panel-relative drawing resumes
     * unchanged afterwards.
     */
    public static boolean saveToSlot(int slot) {
        int[] savedOrigin = graphics.setOrigin(0, 0);
        int[] savedClip = graphics.clipRect(0, 0, Device.getWidth(), Device.getHeight());
        boolean saved = trySaveSlot(slot);
        graphics.setClip(savedClip);
        graphics.restoreOrigin(savedOrigin);
        return saved;
    }

    /**
     * Draws frames 0, 1 and 2 of a three-frame sheet side by side; with a spacing of 40 they land
     * at x, x + 40 and x + 80, the three skill slots of drawSkillEquipDone.
     */
    public static void drawTripleIcon(Canvas canvas, int x, int y, int spacing, SpriteLoader icon) {
        for (int i = 0; i < 3; i++) {
            canvas.drawIconFrame(icon, 3, i, false, false, x + spacing * i, y, 0);
        }
    }

    /**
     * Fills the area, outlines it and then lays sprite 18 along the frame, so the sprite border
     * sits on top of the outline; drawTextRow puts it behind task descriptions.
     */
    public static void drawPanel(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h, -1);
        graphics.drawRectOutline(x, y, w, h, 0);
        graphics.drawSpriteFrame(iconImages[18], x, y, w, h);
    }

    /**
     * Full-panel backdrop for the skill preview, drawn at the panel origin each frame by
     * drawSceneContent before the actors are drawn over it.
     */
    private static void drawDialogFrame() {
        int x = 0;
        int y = 0;
        int w = 176;
        int h = 208;
        graphics.drawFrame(1, x, y, w, h, 3606536);
        graphics.drawFrame(1, x + 1, y + 1, w - 2, h - 2, 12757562);
        graphics.fillRect(0, 0, 176, 208, 10522456);
        graphics.drawFrame(1, x + 2, y + 2, w - 4, h - 4, 3748370);
        graphics.drawSpriteFrame(frameImage, x, y, w, h);
        graphics.drawSpriteBox(iconImages[8], x, y, w, h);
    }

    /**
     * Saves the player's state and stops actor movement; exitScene is the matching call, and
     * openGameMenu and openBlacksmith bracket their whole session with the pair.
     */
    public static void enterScene(EntityList scene) {
        playerData.backupPlayerState();
        Actor.setActorsMove(false);
    }

    /**
     * Sets the actors moving again and turns off NPCs in state 3. The scene is then updated
     * against the player, and the backed-up player state is restored last.
     */
    public static void exitScene(EntityList scene) {
        Actor.setActorsMove(true);
        for (int i = 0; i < scene.entities.length; i++) {
            if (scene.entities[i] instanceof Npc) {
                Npc npc = (Npc) scene.entities[i];
                if (npc.state == 3) {
                    npc.setActive(false);
                }
            }
        }
        scene.updateScene(playerData);
        playerData.restorePlayerState();
    }

    /**
     * Asks for confirmation, then continues the saved game and shows a success box only when that
     * load worked. The result is false on every path, so the caller's loop or menu closes whether
     * or not anything was loaded.
     */
    public static boolean loadArchive() {
        boolean confirmed = showYesNo("是否读档？");
        boolean loaded = false;
        if (confirmed) {
            loaded = MainMenuScreen.continueGame();
        }
        if (loaded) {
            showSuccess("读取存档成功", -1);
        }
        return false;
    }

    /**
     * On confirmation the success box is shown and dismissed before MainMenuScreen.saveRecord(1)
     * runs. Returns false on every path, like loadArchive.
     */
    public static boolean saveArchive() {
        if (showYesNo("是否存档？")) {
            showSuccess("记录成功", -1);
            MainMenuScreen.saveRecord(1);
        }
        return false;
    }

    /**
     * Only moves the player: icons of kind 4 place it at 88,164 and every other kind at 88,104;
     * drawFrameOuter and drawSceneContent use it to set up the skill preview.
     */
    public static void drawSkillButton(Icon icon) {
        if (icon.getKind() == 4) {
            playerData.setPosition(88, 164);
        } else {
            playerData.setPosition(88, 104);
        }
    }

    /**
     * Option 0 turns music on and restarts the screen; any other result, including the -1 that
     * selectOption returns on cancel, turns it off and stops playback.
     */
    public static void toggleMusic(GameScreen screen) {
        if (selectOption("游戏设置", new String[]{"音乐开启", "音乐关闭"}, true) == 0) {
            TextUtil.musicOn = true;
            screen.restart();
        } else {
            TextUtil.musicOn = false;
            TextUtil.stopMusic();
        }
    }

    /**
     * A value of -1 means nothing selected and becomes 0 of 100, which also spares callers passing
     * max 1 a zero divisor. The marker offset is h * value / (max - 1): with h 82, value 2 and max
     * 9 it is 20, so the sprite is drawn at y + 16.
     */
    public static void drawProgressBar(int x, int y, int h, int value, int max) {
        if (value == -1) {
            value = 0;
            max = 100;
        }
        int barWidth = 4;
        graphics.drawRectOutline(x, y, barWidth, h, 11184810);
        int fill = h * value / (max - 1);
        graphics.drawSprite(iconImages[12], x - 1, y + fill - 4, 0);
    }

    /**
     * Borrows the shared player actor to draw it at x,y inside a panel, then puts its position
     * back; flag 44 forces action 0 in place of the requested one. The action set here is not
     * reset afterwards.
     */
    public static void drawScene(Canvas canvas, int x, int y, int action) {
        int savedX = playerData.posX;
        int savedY = playerData.posY;
        if (currentTab == 2) {
        }
        if (playerData.hasFlag(44)) {
            playerData.setAction(0, false);
        } else {
            playerData.setAction(action, false);
        }
        playerData.setPosition(x, y);
        playerData.updateFrame();
        playerData.draw(canvas, 0, 0);
        playerData.setPosition(savedX, savedY);
    }

    /**
     * Text tables load first, then the two colour ramps, the frame sprite and the icon set. Each
     * ramp entry packs three channels, e.g. entry 3 of gradientTop is (60 << 16) + (60 << 8) +
     * 180.
     */
    public static void loadResources() {
        loadTextTables();
        int length = gradientTop.length;
        while (--length > -1) {
            gradientTop[length] = (length * 20 << 16) + (length * 20 << 8) + length * 60;
            gradientBottom[length] = (length * 20 << 16) + (length * 2 << 8) + length * 12;
        }
        frameImage = GameManager.loadSprite("/ui21.png");
        initSprites();
    }

    /**
     * Dark fill, a one-pixel inset line and a sprite-18 border inside it; the base for list boxes,
     * trade dialogs, the upgrade dialog and the skill slot box.
     */
    public static void drawBox(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h, 4800295);
        graphics.drawInsetRect(x, y, w, h, 1, 12757562);
        graphics.drawSpriteFrame(iconImages[18], x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * The 32 by 32 tile is built once and kept in cachedPanel. The interior is tiled only when
     * filled and tinted are both set and Device.supportsPattern() is true; otherwise a filled box
     * gets a solid colour. The one-pixel frame is drawn in every case.
     */
    public static void drawHeadFrame(Canvas canvas, int x, int y, int w, int h, boolean filled, boolean tinted) {
        if (cachedPanel == null) {
            cachedPanel = SpriteLoader.createFilled(32, 32, 13816443, 80);
        }
        if (filled) {
            if (tinted) {
                if (Device.supportsPattern()) {
                    canvas.drawTiled(cachedPanel, x + 1, y + 1, w - 2, h - 2);
                } else {
                    canvas.fillRect(x + 1, y + 1, w - 2, h - 2, 15924136);
                }
            } else {
                canvas.fillRect(x + 1, y + 1, w - 2, h - 2, 15924136);
            }
        }
        canvas.drawFrame(1, x, y, w, h, 5882084);
    }

    /**
     * Fills the content area between the tab header and the soft-key row.
     */
    private static void drawMenuBackground() {
        int x = 4;
        int y = 25;
        int w = 168;
        int h = 158;
        graphics.fillRect(x, y, w, h, 7298874);
    }

    /**
     * Runs the paged message with fill and tint enabled and clears the screen once it is
     * dismissed.
     */
    public static void showMessage(GameScreen screen, String title, String text, int x, int y) {
        showMessageDetail(screen, title, text, x, y, true, true);
        Device.clearScreen();
    }

    /**
     * Shows a message two lines per page at the bottom of the screen, with an optional opening
     * animation, while the scene keeps rendering behind it. Input is read once per frame: select
     * or any key turns the page, cancel closes at once.
     */
    public static void showMessageDetail(GameScreen screen, String title, String text, int x, int y, boolean fill, boolean tinted) {
        Device.consumed = false;
        int margin = 30;
        boolean headRight = true;
        // Lines are broken on '|' and at the screen width minus 30 so the text fits inside the box
        // margins.
        String[] lines = TextUtil.splitLines(text, '|', Device.getWidth() - margin);
        // Two lines per page: five lines give pages [0,1], [2,3] and [4,""], and the third advance
        // moves offset to 6, past the end, which ends the loop.
        int page = 2;
        String[] pageLines = new String[page];
        int offset = 0;
        for (int i = 0; i < page; i++) {
            if (i + offset >= lines.length) {
                pageLines[i] = "";
            } else {
                pageLines[i] = lines[i + offset];
            }
        }
        // The growing-box animation runs only when both coordinates are non-negative; a negative
        // value skips it.
        if (x >= 0 && y >= 0) {
            int step = 4;
            int screenW = Device.getWidth();
            int boxH = 68;
            // Four steps each for width, height and left edge; the vertical path is spread from
            // the smaller of y and the box's final top to the larger.
            int[] sizes = MathUtil.spread(step, 0, screenW, false);
            int[] sizesH = MathUtil.spread(step, 0, boxH, false);
            int[] starts = MathUtil.spread(step, 0, x, false);
            int maxY = Device.getHeight() - 68;
            int[] ends;
            if (maxY >= y) {
                ends = MathUtil.spread(step, y, maxY, false);
            } else {
                ends = MathUtil.spread(step, maxY, y, false);
            }
            for (int i = 0; i < sizes.length; i++) {
                Canvas canvas = GameManager.getCanvas();
                if (fill) {
                    if (screen != null) {
                        screen.refresh();
                    }
                    if (screen != null) {
                        screen.render(canvas);
                    }
                }
                // starts is read in reverse order while sizes, sizesH and ends are read forward,
                // so the left edge and the size move in opposite directions over the four frames.
                drawHeadFrame(canvas, starts[sizes.length - i - 1], ends[i], sizes[i], sizesH[i], true, tinted);
                GameManager.flush();
            }
        }
        int waiting = 1;
        while (waiting != 0) {
            Canvas canvas = GameManager.getCanvas();
            if (!Device.isSelectPressed() && !Device.isAnyKeyPressed()) {
                if (Device.isCancelPressed()) {
                    waiting = 0;
                }
            } else {
                offset += page;
                for (int i = 0; i < page; i++) {
                    if (i + offset >= lines.length) {
                        pageLines[i] = "";
                    } else {
                        pageLines[i] = lines[i + offset];
                    }
                }
                if (offset >= lines.length) {
                    waiting = 0;
                }
            }
            if (screen != null) {
                for (int i = 0; i < screen.entityCount; i++) {
                    Actor actor = screen.entities[i];
                    // While the message is up only visible actors of kind 55 or 30 keep running
                    // their logic; all others stay frozen.
                    if (actor.visible && (actor.kind == 55 || actor.kind == 30)) {
                        actor.updateLogic();
                    }
                }
                screen.refresh();
            }
            if (screen != null) {
                screen.render(canvas);
            }
            drawMessageBox(canvas, title, pageLines, headRight, tinted);
            GameManager.flush();
        }
    }

    /**
     * Draws one page of a message: an optional portrait above the box, an optional title tag and
     * the text rows. headRight decides which side the portrait goes on; the title tag goes to the
     * opposite side.
     */
    public static void drawMessageBox(Canvas canvas, String title, String[] lines, boolean headRight, boolean tinted) {
        int x = 0;
        int screenW = Device.getWidth();
        int boxH = 68;
        int boxY = Device.getHeight() - boxH;
        int titleX = 0;
        int titleW = 80;
        int titleH = 32;
        int titleY = Device.getHeight() - boxH - 5 - titleH;
        int textX = 15;
        int textY = boxY + 10;
        int rowH = 25;
        if (TextUtil.hasText(title)) {
            // Title tag width is 80 by default, 90 for more than two characters, and from four
            // characters on the width of '我' times the length plus 18, e.g. 12-pixel glyphs and
            // four characters give 66.
            if (title.length() > 2) {
                titleW += 10;
            }
            if (title.length() >= 4) {
                titleW = FontCache.instance().charWidth('我') * title.length() + 18;
            }
        }
        SpriteLoader head = null;
        int headX = 0;
        if (title != null) {
            // Some titles map to portrait images; two specific titles use portrait 01 and force it
            // to the left edge, which moves the title tag to the right.
            if (!title.equals("林云志") && !title.equals("叶云志")) {
                if (title.equals("水月仙")) {
                    head = GameManager.loadSprite("/a_rolehead02.png");
                } else if (title.equals("碧君")) {
                    head = GameManager.loadSprite("/a_rolehead03.png");
                } else if (title.equals("花放")) {
                    head = GameManager.loadSprite("/a_rolehead04.png");
                } else if (title.equals("关羽")) {
                    head = GameManager.loadSprite("/a_rolehead05.png");
                }
            } else {
                head = GameManager.loadSprite("/a_rolehead01.png");
                headRight = false;
            }
            if (head != null) {
                // On the right side the portrait's right edge meets the screen edge; either way it
                // stands on top of the text box.
                if (headRight) {
                    headX = Device.getWidth() - head.width();
                }
                canvas.drawSprite(head, headX, boxY - head.height(), 0);
                head = null;
            }
        }
        if (!headRight) {
            titleX = Device.getWidth() - titleW;
        }
        if (TextUtil.hasText(title)) {
            drawFramedBox(canvas, titleX, titleY, titleW, titleH, tinted);
            canvas.drawTextBox(title, titleX, titleY, titleW, titleH, 0);
        }
        drawFramedBox(canvas, x, boxY, screenW, boxH, tinted);
        for (int i = 0; i < lines.length; i++) {
            // Rows sit 25 pixels apart, the first baseline 21 pixels below the box top (10 plus
            // 11).
            canvas.drawText(lines[i], textX, textY + 11 + i * rowH, 6, 0);
        }
    }

    /**
     * Shows text one line per page in a centred box. count sets the number of growing-box frames
     * played before each page, and a positive delay turns pages automatically; empty text returns
     * at once.
     */
    public static void showTextPages(GameScreen screen, String text, int count, int delay, boolean refresh) {
        if (TextUtil.isEmpty(text)) {
            return;
        }
        int screenW = Device.getWidth();
        int screenH = Device.getHeight();
        int w = screenW - 40;
        int textW = w - 10;
        int h = 32;
        int[] ws = new int[0];
        int[] hs = new int[0];
        // With count 0 or less the arrays stay empty and both animation loops are skipped.
        if (count > 0) {
            ws = MathUtil.spread(count, 0, w, false);
            hs = MathUtil.spread(count, 0, h, false);
        }
        String[] lines = TextUtil.splitLines(text, '|', textW);
        int index = 0;
        int running = 1;
        int wait = delay;
        for (int i = 0; i < ws.length; i++) {
            drawTextPage(GameManager.getCanvas(), screen, lines[index], screenW, screenH, ws[i], hs[i], false, refresh);
            GameManager.flush();
        }
        while (running != 0) {
            drawTextPage(GameManager.getCanvas(), screen, lines[index], screenW, screenH, w, h, false, refresh);
            int advance = 0;
            if (Device.isSelectPressed() || Device.isCancelPressed() || Device.isAnyKeyPressed()) {
                advance = 1;
            }
            // wait is compared before it is decremented, so a delay of 5 sees 5, 4, 3, 2, 1, 0 and
            // -1 and advances on the seventh frame; a delay of 0 or less never auto-advances and
            // only keys move on.
            if (delay > 0 && wait-- < 0) {
                advance = 1;
            }
            if (advance != 0) {
                index++;
                if (index >= lines.length) {
                    running = 0;
                } else {
                    wait = delay;
                }
            }
            GameManager.flush();
            // The grow animation is replayed for the next page before that page is shown still.
            if (advance != 0 && running != 0) {
                for (int i = 0; i < ws.length; i++) {
                    drawTextPage(GameManager.getCanvas(), screen, lines[index], screenW, screenH, ws[i], hs[i], false, refresh);
                    GameManager.flush();
                }
            }
        }
    }

    /**
     * Centres the box and lifts it 10 pixels above centre; in battle mode widths of 176 or more
     * are capped at 176. With refresh set the scene is updated and drawn first, so the box sits on
     * a fresh frame.
     */
    public static void drawTextPage(Canvas canvas, GameScreen screen, String text, int screenW, int screenH, int w, int h, boolean filled, boolean refresh) {
        if (BattleScene.inBattleMode && w >= 176) {
            w = 176;
        }
        int left = screenW - w >> 1;
        int top = (screenH - h >> 1) - 10;
        if (refresh && screen != null) {
            screen.refresh();
            screen.render(canvas);
        }
        drawFramedBox(canvas, left, top, w, h, filled);
        if (TextUtil.hasText(text)) {
            int pad = 4;
            canvas.drawTextBoxAligned(text, left, top, w, h, 0, pad);
        }
    }

    /**
     * Reveals the text one character at a time on a grid and, after the last character, waits for
     * select or cancel. horizontal false swaps the box width and height so the lines are laid out
     * as columns.
     */
    public static void showOptionList(GameScreen screen, String text, int delay, boolean horizontal) {
        String[] lines = TextUtil.splitLines(text, '|', Device.getWidth() - 30);
        int cellW = FontCache.instance().charWidth('我') + 5;
        int cellH = FontCache.instance().lineHeight() + 10;
        int boxW = 0;
        int totalChars = 0;
        for (int i = 0; i < lines.length; i++) {
            totalChars += lines[i].length();
            // Box width is the longest line times the cell width; its height is the line count
            // times the cell height.
            boxW = Math.max(boxW, cellW * lines[i].length());
        }
        int boxH = cellH * lines.length;
        if (!horizontal) {
            int swap = boxW;
            boxW = boxH;
            boxH = swap;
        }
        int boxX = Device.getWidth() - boxW >> 1;
        int boxY = Device.getHeight() - boxH >> 1;
        int step = 1;
        for (int k = 1; k <= totalChars; k++) {
            String[][] rows = new String[lines.length][];
            fillCharGrid(rows, lines, k);
            // Each reveal step draws until the delay budget is spent. step starts at 1 and becomes
            // 5, or 10 with fast scroll, after the first draw: with delay 20 the first character
            // gets 5 frames (20, 19, 14, 9, 4) and later ones 4 (20, 15, 10, 5).
            int remaining = delay;
            // On the last character the budget is ignored and the loop runs until select or cancel
            // breaks it.
            while (remaining > 0 || k == totalChars) {
                drawCharGrid(GameManager.getCanvas(), screen, rows, horizontal, boxX, boxY, boxW, boxH);
                remaining -= step;
                if (k == totalChars && (Device.isSelectPressed() || Device.isCancelPressed())) {
                    break;
                }
                if (Device.isFastScroll()) {
                    step = 10;
                } else {
                    step = 5;
                }
                GameManager.flush();
            }
        }
    }

    /**
     * Fills rows with one-character strings, row by row, and stops after count characters. For
     * lines "ab" and "cd" with count 3, row 0 is ["a","b"] and row 1 is ["c", null]; rows not
     * reached stay null.
     */
    private static void fillCharGrid(String[][] rows, String[] lines, int count) {
        int filled = 0;
        if (count == filled) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            String line = lines[i];
            rows[i] = new String[line.length()];
            for (int j = 0; j < rows[i].length; j++) {
                char c = line.charAt(j);
                rows[i][j] = String.valueOf(c);
                if (++filled >= count) {
                    return;
                }
            }
        }
    }

    /**
     * Drawing stops at the first null row and, within a row, at the first cell TextUtil.isEmpty
     * reports empty. Horizontal text runs left to right per row; vertical text puts each line in a
     * column, the first line rightmost.
     */
    public static void drawCharGrid(Canvas canvas, GameScreen screen, String[][] rows, boolean horizontal, int x, int y, int w, int h) {
        if (screen != null) {
            screen.render(canvas);
        }
        int cellW = FontCache.instance().charWidth('我') + 3;
        int rowH = h / rows.length;
        int colW = w / rows.length;
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            if (row == null) {
                break;
            }
            int cellH = h / row.length;
            for (int j = 0; j < row.length; j++) {
                String text = row[j];
                if (TextUtil.isEmpty(text)) {
                    break;
                }
                if (horizontal) {
                    canvas.drawTextGradient(text, x + j * cellW, y + i * rowH + (rowH >> 1), 3, textColors);
                } else {
                    // In vertical mode column i sits at (rows.length - i - 1) * colW, with
                    // characters spaced h / row.length down it.
                    canvas.drawTextGradient(text, x + (rows.length - i - 1) * colW + (colW >> 1), y + j * cellH + (cellH >> 1), 3, textColors);
                }
            }
        }
    }

    /**
     * Blocking menu centred on the screen. 17 is the sum of the two key codes moveIndexVertical
     * tests, so either one moves the cursor, without wrapping. Returns the chosen index on select,
     * or -1 on cancel when cancelable.
     */
    public static int selectOption(String title, String[] options, boolean cancelable) {
        int index = 0;
        int done = 0;
        while (done == 0) {
            GameManager.getCanvas();
            if (Device.wasPressed(17)) {
                index = moveIndexVertical(index, options.length, false);
            } else if (Device.isSelectPressed()) {
                done = 1;
            } else if (cancelable && Device.isCancelPressed()) {
                return -1;
            }
            if (graphics == null) {
                graphics = Device.createCanvas();
            }
            // The origin is reset to 0,0 for the draw so the box stays centred on the screen even
            // when called from inside the panel.
            int[] origin = graphics.setOrigin(0, 0);
            drawOptionBox(graphics, title, options, index, false);
            graphics.restoreOrigin(origin);
            GameManager.flush();
        }
        return index;
    }

    /**
     * Like selectOption but wrapping, and drawn as a small list box at x,y in the current origin,
     * which is how the item and blacksmith menus pop up inside the panel.
     */
    public static int selectOptionAt(int x, int y, String[] options, boolean cancelable) {
        int index = 0;
        int done = 0;
        while (done == 0) {
            GameManager.getCanvas();
            if (Device.wasPressed(17)) {
                index = moveIndexVertical(index, options.length, true);
            } else if (Device.isSelectPressed()) {
                done = 1;
            } else if (cancelable && Device.isCancelPressed()) {
                return -1;
            }
            drawListBox(x, y, options, index);
            GameManager.flush();
        }
        return index;
    }

    /**
     * Draws one rectangle outline per colour, inset by its index, so three colours give nested
     * rings at insets 2, 1 and 0.
     */
    private static void drawBars(Canvas canvas, int x, int y, int w, int h, int[] colors) {
        int i = colors.length;
        while (--i > -1) {
            canvas.drawInsetRect(x, y, w, h, i, colors[i % colors.length]);
        }
    }

    private static void drawListBox(int x, int y, String[] options, int selected) {
        // Height is 12 per option plus 28: two options give a 52-pixel box, 60 pixels wide.
        drawBox(x, y, 60, options.length * 12 + 28);
        drawListItems(options, x + 12, y + 8, selected);
    }

    /**
     * The selected row gets the selected slot sprite and red text; rows sit 6 + padding pixels
     * apart.
     */
    private static void drawListItems(String[] options, int x, int y, int selected) {
        int pad = 6;
        int i = options.length;
        while (--i > -1) {
            if (selected == i) {
                drawSlotIcon(x, y + i * (pad + padding), true);
                graphics.drawTextLeft(options[i], x, y + i * (pad + padding), charWidth, charHeight, 16711680);
                continue;
            }
            drawSlotIcon(x, y + i * (pad + padding), false);
            graphics.drawTextLeft(options[i], x, y + i * (pad + padding), charWidth, charHeight, -1);
        }
    }

    /**
     * Centred option box whose height is built from its parts: 45 for a title block or 4
     * otherwise, 21 per non-empty option, minus 1, plus a 4-pixel margin. A title and two options
     * give 45 + 42 - 1 + 4 = 90. A title wider than 108 pixels widens the box to the title plus
     * 16.
     */
    public static void drawOptionBox(Canvas canvas, String title, String[] options, int selected, boolean tinted) {
        int[] origin = GameMenus.graphics.setOrigin(0, 0);
        int margin = 4;
        int w = 108;
        if (TextUtil.hasText(title)) {
            int textW = GameMenus.graphics.getFont().stringWidth(title);
            if (textW > w) {
                w = textW + 8 + 8;
            }
        }
        int h = 0;
        int titleH = 30;
        int titleBlock = 31;
        int rowH = 20;
        int rowBlock = 21;
        int hasTitle;
        if (!TextUtil.isEmpty(title)) {
            h += 35;
            h += 10;
            hasTitle = 1;
        } else {
            h += margin;
            hasTitle = 0;
        }
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                if (!TextUtil.isEmpty(options[i])) {
                    h += rowBlock;
                }
            }
            h--;
        }
        h += margin;
        int x = Device.getWidth() - w >> 1;
        int y = (Device.getHeight() - h >> 1) - 10;
        // A box taller than the screen would start above it, so the top is pinned at 1.
        if (y < 0) {
            y = 1;
        }
        int titleX = x;
        int titleY = y + margin;
        int lineX = x;
        int lineY;
        if (hasTitle == 0) {
            lineY = y + margin;
        } else {
            lineY = y + margin + titleBlock;
        }
        drawFramedBox(GameMenus.graphics, x, y, w, h, false);
        if (!TextUtil.isEmpty(title)) {
            GameMenus.graphics.drawTextBoxGradient(title, titleX, titleY, w, titleH, highlightColors);
        }
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                if (!TextUtil.isEmpty(options[i])) {
                    // The selected row is drawn red in plain mode or with highlightColors when
                    // tinted; other rows use colour 0 or selectedColors.
                    if (i != selected) {
                        if (tinted) {
                            GameMenus.graphics.drawTextBoxGradient(options[i], lineX, lineY + rowBlock * i, w, rowH, selectedColors);
                        } else {
                            GameMenus.graphics.drawTextBox(options[i], lineX, lineY + rowBlock * i, w, rowH, 0);
                        }
                    } else {
                        if (tinted) {
                            GameMenus.graphics.drawTextBoxGradient(options[i], lineX, lineY + rowBlock * i, w, rowH, highlightColors);
                        } else {
                            GameMenus.graphics.drawTextBox(options[i], lineX, lineY + rowBlock * i, w, rowH, 16711680);
                        }
                    }
                }
            }
        }
        GameMenus.graphics.restoreOrigin(origin);
    }

    /**
     * Full-screen scrolling text viewer that runs until cancel. The list starts at y 25 and
     * scrolls 10 pixels per repeat; scrolling down is allowed only when there are more than five
     * lines.
     */
    public static void showPackage(String title, String text) {
        int titleX = 0;
        int titleY = 0;
        int screenW = Device.getWidth();
        int titleH = 25;
        int clipX = 0;
        int clipY = 25;
        int clipH = Device.getHeight() - clipY - 30;
        int margin = 26;
        String[] lines = TextUtil.splitLines(text, '|', Device.getWidth() - margin);
        String[] packLines = TextUtil.splitLines("打包信息", '|', Device.getWidth() - margin);
        int lineH = FontCache.instance().lineHeight() + 7;
        int step = 10;
        int topY = 25;
        int visibleRows = 5;
        int scrollY = topY;
        int running = 1;
        // 按下这一串方向键后切换为打包信息
        int[] keys = {1, 1, 16, 16, 64, 4, 64, 4, 128, 2, 128, 2};
        int keyIndex = 0;
        int keyTimer = 0;
        while (running != 0) {
            Canvas canvas = GameManager.getCanvas();
            if (Device.isRepeat(1)) {
                if (scrollY + step < topY) {
                    scrollY += step;
                } else {
                    scrollY = topY;
                }
            } else if (Device.isRepeat(16) && lines.length > visibleRows) {
                // Lowest scroll position that still shows the last five rows: with 20-pixel rows
                // and 8 lines it is -160 + 25 + 100 = -35.
                int minY = -lineH * lines.length + topY + lineH * visibleRows;
                if (scrollY - step > minY) {
                    scrollY -= step;
                } else {
                    scrollY = minY;
                }
            }
            if (Device.isCancelPressed()) {
                running = 0;
            }
            // Each press matching the next code advances keyIndex and resets the idle timer, and
            // completing the sequence also returns the scroll to the top. Once keyTimer passes 10
            // without the expected press the sequence restarts from its first code.
            if (Device.wasPressed(keys[keyIndex])) {
                keyIndex++;
                keyTimer = 0;
                if (keyIndex > keys.length - 1) {
                    keyIndex = 0;
                    scrollY = topY;
                    lines = packLines;
                }
            } else if (keyTimer++ > 10) {
                keyIndex = 0;
                keyTimer = 0;
            }
            canvas.setColor(0);
            canvas.fillArea(0, 0, Device.getWidth(), Device.getHeight());
            canvas.setColor(65535);
            canvas.drawTextFit(title, titleX, titleY, screenW, titleH);
            canvas.setColor(16777215);
            int[] clip = canvas.clipRect(clipX, clipY, screenW, clipH);
            for (int i = 0; i < lines.length; i++) {
                int lineY = scrollY + i * lineH;
                // Lines whose y falls outside the screen are skipped; the clip set above trims
                // those overlapping the title or soft-key row.
                if (lineY > 0 && lineY < Device.getHeight()) {
                    canvas.drawTextAt(lines[i], 13, lineY, 20);
                }
            }
            canvas.setClip(clip);
            canvas.setColor(16777215);
            canvas.drawSoftKeys(null, "返回");
            GameManager.flush();
        }
    }

    public static void showNotice(String text) {
        int running = 1;
        String[] lines = TextUtil.splitLines(text, '|', Device.getWidth());
        while (running != 0) {
            Canvas canvas = GameManager.getCanvas();
            if (Device.isDismissed()) {
                running = 0;
            }
            canvas.clear(0);
            int startY = Device.getHeight() - 25 * lines.length >> 1;
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], Device.getWidth() >> 1, startY + i * 25, 17, -1);
            }
            GameManager.flush();
        }
    }

    /**
     * Full 176 by 208 confirmation at the panel position; true for select, false for cancel.
     */
    public static boolean confirmDialog(String text) {
        int running = 1;
        boolean result = false;
        while (running != 0) {
            Canvas canvas = GameManager.getCanvas();
            if (Device.isSelectPressed()) {
                result = true;
                running = 0;
            } else if (Device.isCancelPressed()) {
                running = 0;
                result = false;
            }
            drawFramedBox(canvas, panelX, panelY, 176, 208, false);
            canvas.drawTextBox(text, panelX, panelY, 176, 208, 0);
            canvas.drawText("确定", panelX + 4, 208 + panelY - 5, 36, 0);
            canvas.drawTextAt("取消", 176 + panelX - 4, 208 + panelY - 5, 40);
            GameManager.flush();
        }
        return result;
    }

    /**
     * Like confirmDialog but with a fixed 161 by 155 box at 8,31 in graphics' current origin, so
     * inside the pause menu it sits within the panel. graphics is created here if initFields has
     * not run.
     */
    public static boolean showYesNo(String text) {
        if (GameMenus.graphics == null) {
            GameMenus.graphics = Device.createCanvas();
        }
        int running = 1;
        boolean result = false;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isSelectPressed()) {
                result = true;
                running = 0;
            } else if (Device.isCancelPressed()) {
                running = 0;
                result = false;
            }
            int x = 8;
            int y = 31;
            int w = 161;
            int h = 155;
            drawFramedBox(GameMenus.graphics, x, y, w, h, false);
            GameMenus.graphics.drawTextBox(text, x, y, w, h, 0);
            GameMenus.graphics.drawText("确定", x + 10, h + y - 3, 36, 0);
            GameMenus.graphics.drawTextAt("取消", w + x - 10, h + y - 3, 40);
            GameManager.flush();
        }
        return result;
    }

    /**
     * Writes the slot, then makes Device.getScreen() current on the display again. The slot number
     * doubles as the action code: a successful write of 4 raises the level by eight and refunds
     * 5000 coins through applyMenuAction.
     */
    public static boolean trySaveSlot(int slot) {
        boolean ok = MainMenuScreen.gameEngine.writeSlot(slot);
        XMIDlet.prepareDisplay();
        XMIDlet.getDisplay().setCurrent(Device.getScreen());
        if (ok) {
            applyMenuAction(slot);
        }
        return ok;
    }

    /**
     * Applies the reward tied to a slot code. Codes 1, 2, 4 and 6 have effects; any other code,
     * such as the 7 written by handleGameOver, changes nothing here.
     */
    public static void applyMenuAction(int action) {
        switch (action) {
            case 1:
                // Mode 2 marks double experience active; mainMenu offers the purchase only while
                // the mode is 1.
                MathUtil.doubleExpMode = 2;
                break;
            case 2:
                GameMenus.playerData.refundCoins(MathUtil.extraGold);
                break;
            case 4: {
                BattleScene scene = GameMenus.playerData;
                // The new level is BattleScene.level + 8, passed to setLevel on the player
                // instance, e.g. level 40 becomes 48.
                scene.setLevel(BattleScene.level + 8);
                GameMenus.playerData.refundCoins(5000);
                break;
            }
            case 6:
                MathUtil.continueFlag = 1;
                break;
            default:
                break;
        }
    }

    /**
     * A filled, tinted head frame with gradient text inside.
     */
    public static void drawLabel(Canvas canvas, String text, int x, int y, int w, int h) {
        drawHeadFrame(canvas, x, y, w, h, true, true);
        canvas.drawTextBoxGradient(text, x, y, w, h, selectedColors);
    }

    /**
     * Style 0 is a fixed 7-pixel bar that ignores h, with the fill end computed as an absolute x:
     * x 10, w 102 and 50 percent give 10 + 50 = 60. Any other style is a bevelled box of height h
     * whose fill width percent * (w - 1) / 100 is measured from x.
     */
    public static void drawProgress(Canvas canvas, int x, int y, int w, int h, int percent, int style) {
        if (style == 0) {
            canvas.setRgb(65, 206, 75);
            canvas.drawRect(x, y, w - 1, 7);
            int innerW = x + w - 2;
            canvas.setRgb(234, 245, 239);
            canvas.drawLine(x + 1, y + 1, innerW, y + 1);
            canvas.setRgb(223, 239, 229);
            canvas.drawLine(x + 1, y + 2, innerW, y + 2);
            canvas.setRgb(217, 234, 216);
            canvas.drawLine(x + 1, y + 3, innerW, y + 3);
            canvas.setRgb(181, 226, 183);
            canvas.drawLine(x + 1, y + 4, innerW, y + 4);
            canvas.setRgb(193, 231, 192);
            canvas.drawLine(x + 1, y + 5, innerW, y + 5);
            canvas.setRgb(203, 236, 205);
            canvas.drawLine(x + 1, y + 6, innerW, y + 6);
            int fillW = x + percent * (w - 2) / 100;
            canvas.setRgb(214, 249, 216);
            canvas.drawLine(x + 1, y + 1, fillW, y + 1);
            canvas.setRgb(176, 247, 181);
            canvas.drawLine(x + 1, y + 2, fillW, y + 2);
            canvas.setRgb(144, 238, 150);
            canvas.drawLine(x + 1, y + 3, fillW, y + 3);
            canvas.setRgb(57, 202, 71);
            canvas.drawLine(x + 1, y + 4, fillW, y + 4);
            canvas.setRgb(110, 217, 121);
            canvas.drawLine(x + 1, y + 5, fillW, y + 5);
            canvas.setRgb(149, 226, 154);
            canvas.drawLine(x + 1, y + 6, fillW, y + 6);
        } else {
            int innerW = w - 1;
            canvas.setRgb(191, 191, 191);
            canvas.drawLine(x, y, x, y + h);
            canvas.drawLine(x, y, x + innerW, y);
            canvas.setRgb(37, 37, 37);
            canvas.drawLine(x + innerW, y, x + innerW, y + h);
            canvas.drawLine(x, y + h, x + innerW, y + h);
            canvas.setRgb(144, 144, 144);
            canvas.drawLine(x + 1, y + 1, x + 1, y + h - 2);
            canvas.drawLine(x + 1, y + 1, x + innerW - 2, y + 1);
            canvas.setRgb(85, 85, 85);
            canvas.drawLine(x + innerW - 1, y + 1, x + innerW - 1, y + h - 1);
            canvas.drawLine(x + 1, y + h - 1, x + innerW - 2, y + h - 1);
            canvas.setRgb(128, 128, 128);
            canvas.fillArea(x + 2, y + 2, innerW - 3, h - 3);
            int fillW = percent * innerW / 100;
            canvas.setRgb(96, 255, 96);
            canvas.drawLine(x, y, x, y + h);
            canvas.drawLine(x, y, x + fillW, y);
            canvas.setRgb(0, 55, 0);
            canvas.drawLine(x, y + h, x + fillW, y + h);
            canvas.setRgb(0, 232, 0);
            canvas.drawLine(x + 1, y + 1, x + 1, y + h - 2);
            canvas.drawLine(x + 1, y + 1, x + fillW, y + 1);
            canvas.setRgb(0, 128, 0);
            canvas.drawLine(x + 1, y + h - 1, x + fillW, y + h - 1);
            canvas.setRgb(0, 192, 0);
            canvas.fillArea(x + 2, y + 2, fillW - 1, h - 3);
        }
    }

    /**
     * Blocking purchase and options menu over the background sprite. Each entry maps through
     * mainMenuActions to an action code; purchases go through trySaveSlot with the matching reward
     * code and then usually close the menu.
     */
    public static void mainMenu(GameScreen screen) {
        String[] items = new String[mainMenuActions.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = mainMenuItems[i];
        }
        int selected = 0;
        boolean running = true;
        while (running) {
            GameManager.getCanvas();
            drawBackground();
            drawOptionBox(graphics, null, items, selected, false);
            if (Device.wasPressed(17)) {
                selected = moveIndexVertical(selected, items.length, true);
            } else if (Device.isSelectPressed()) {
                switch (mainMenuActions[selected]) {
                    case 0: {
                        trySaveSlot(2);
                        running = false;
                        break;
                    }
                    case 2:
                        // Double experience can be bought only while the mode is 1; a successful
                        // purchase sets it to 2 through applyMenuAction, so a second selection
                        // just shows the already-active message.
                        if (MathUtil.doubleExpMode == 1) {
                            trySaveSlot(1);
                            running = false;
                            break;
                        }
                        showTextPages(null, "双倍经验已开启", 3, -1, false);
                        break;
                    case 3: {
                        // At level 99 nothing is sold. If level plus MathUtil.levelBonus would
                        // pass 99 the purchase still runs, then the max-level message is shown and
                        // the menu stays open; otherwise the menu closes after the purchase.
                        if (BattleScene.level == 99) {
                            showTextPages(null, "已到最大等级", 5, 5, false);
                            break;
                        }
                        if (BattleScene.level + MathUtil.levelBonus > 99) {
                            trySaveSlot(4);
                            showTextPages(null, "已到最大等级", 5, 5, false);
                            break;
                        }
                        trySaveSlot(4);
                        running = false;
                        break;
                    }
                    // Code 4 closes the menu directly; the other closing branches take the false
                    // returned by saveArchive, loadArchive and backToMenu.
                    case 4:
                        running = false;
                        break;
                    case 5:
                        running = saveArchive();
                        break;
                    case 6:
                        running = loadArchive();
                        break;
                    case 7:
                        toggleMusic(screen);
                        break;
                    case 8:
                        running = backToMenu();
                        break;
                    default:
                        break;
                }
            } else if (Device.isCancelPressed()) {
                running = false;
                MathUtil.menuMode = 0;
            }
            GameManager.flush();
        }
    }

    /**
     * Four stacked outlines with the sprite-18 border inside; used for task rows and system
     * entries.
     */
    private static void drawSlotFrame(int x, int y, int w, int h) {
        graphics.drawRectOutline(x, y, w, h, 3606536);
        graphics.drawInsetRect(x, y, w, h, 1, 3606536);
        graphics.drawInsetRect(x, y, w, h, 2, 12757562);
        graphics.drawInsetRect(x, y, w, h, 3, 3748370);
        graphics.drawSpriteFrame(iconImages[18], x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * 21-pixel cell outline with a one-pixel inner line; the boxes behind the equipment slots.
     */
    private static void drawInnerBox(int x, int y) {
        int w = 21;
        int h = 21;
        graphics.drawRectOutline(x, y, w, h, 0);
        graphics.drawInsetRect(x, y, w, h, 1, 5654828);
    }

    private static void drawItemBox(int x, int y, int w, int h) {
        graphics.drawRectOutline(x, y, w, h, 0);
        graphics.drawInsetRect(x, y, w, h, 1, 5654828);
    }

    /**
     * Filled box with a two-pixel highlight inset; the backing of showInfo and showSuccess.
     */
    private static void drawGreenBox(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h, 4800295);
        graphics.drawInsetRect(x, y, w, h, 2, highlightColor);
    }

    private static void drawHighlightBox(int x, int y, int w, int h) {
        graphics.drawFrame(2, x, y, w, h, 16774588);
        graphics.drawShade(1, x, y, w, h);
    }

    private static void drawSlotIcon(int x, int y, boolean selected) {
        drawSlotIconSized(x, y, charWidth, charHeight, selected);
    }

    /**
     * Only the selected flag matters: sprite 23 when selected, sprite 0 otherwise.
     */
    private static void drawSlotIconSized(int x, int y, int w, int h, boolean selected) {
        if (selected) {
            graphics.drawSprite(iconImages[23], x, y, 0);
        } else {
            graphics.drawSprite(iconImages[0], x, y, 0);
        }
    }

    /**
     * Row highlight 146 pixels wide, narrowed to 138 while the task tab is current.
     */
    private static void drawButtonBg(int x, int y, boolean selected) {
        int w = 146;
        if (currentTab == 3) {
            w = 138;
        }
        int h = 15;
        if (selected) {
            graphics.fillRect(x, y, w, h, borderColor);
        } else {
            graphics.drawRectOutline(x, y, w, h, 4732984);
            graphics.fillRect(x, y, w, h, 4732984);
        }
    }

    /**
     * Common chrome for every tab screen: fill, frame, header, tab captions, gold total and the
     * marker on currentTab. The tab screens call it first each frame and draw their own content
     * over it.
     */
    public static void drawSkillPanel() {
        graphics.fillRect(0, 4, 176, 208, 7298874);
        drawSlotFrame(0, 20, 176, 188);
        drawHeader();
        int tabX = 1;
        int tabStep = 29;
        for (int i = 0; i < tabNames.length; i++) {
            drawTitledText(tabNames[i], tabX + tabStep * i, 6, 0);
        }
        graphics.drawSprite(iconImages[3], 173, 205, 40);
        graphics.drawSprite(iconImages[4], 58, 192, 0);
        setNumberText(BattleScene.gold);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, 75, 195, 20);
        graphics.drawSprite(iconImages[5], 3, 205, 36);
        // Sprite 2 sits under the current tab and its caption is redrawn in red on top.
        graphics.drawSprite(iconImages[2], tabX + currentTab * tabStep - 2, 3, 0);
        graphics.drawTextColored(tabNames[currentTab], tabX + tabStep * currentTab + 1, 7, 0, 16711680);
    }

    /**
     * Filled cell with two frames; drawGrid uses it when no cell sprite is given.
     */
    static void drawStatusPanelGrid(Canvas canvas, int x, int y, int w, int h) {
        canvas.fillInsetRect(x, y, w, h, 2, 4732984);
        canvas.drawFrame(1, x, y, w, h, 14200936);
        canvas.drawInsetRect(x, y, w, h, 1, 14200936);
        canvas.drawFrame(1, x + 1, y + 1, w - 2, h - 2, -1);
    }

    /**
     * Attribute tab content: level, HP and MP as current/max, an experience bar, the mind-system
     * prompt when it is available, the eight combat stats and the player figure.
     */
    static void drawStatusPanel() {
        drawHeaderBox(8, 33, 160, 154);
        int x = 124;
        int y = 42;
        graphics.drawTextColored("级", x, y, 0, -1);
        setNumberText(BattleScene.level);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, 121, 44, 24);
        drawTitledText("等级", 62, 39, 0);
        drawTitledText("生命", 62, 59, 0);
        drawTitledText("斗气", 62, 75, 0);
        int hpX = 127;
        int hpY = 74;
        // setNumberText writes the current value and the appends add "/max", giving e.g. "120/300"
        // in one buffer.
        setNumberText(BattleScene.currentHp);
        textBuffer.append('/');
        textBuffer.append(BattleScene.maxHp);
        graphics.drawNumberText(iconImages[10], textBuffer.toString(), numberOffsets, hpX, hpY, 33);
        setNumberText(BattleScene.currentMp);
        textBuffer.append('/');
        textBuffer.append(BattleScene.maxMpCap);
        graphics.drawNumberText(iconImages[10], textBuffer.toString(), numberOffsets, 127, 89, 33);
        drawTitledText("经验", 11, 88, 0);
        int expX = 44;
        int expY = 93;
        int barW = iconImages[9].width();
        int barH = iconImages[9].height();
        // The bar sprite is clipped to the experience fraction of the current level: a 100-pixel
        // bar with 30 of 120 experience shows 25 pixels. levelThresholds is indexed by level - 1.
        int[] clip = graphics.clipRect(expX, expY, barW * BattleScene.experience / BattleScene.levelThresholds[BattleScene.level - 1], barH);
        graphics.drawSprite(iconImages[9], expX, expY, 0);
        graphics.setClip(clip);
        graphics.drawSprite(iconImages[7], 41, 91, 0);
        // The prompt's colour comes from gradientBottom[0] after the ramp is refilled with random
        // values, so it changes every frame.
        if (!GameMenus.gameScreen.isLocked() && GameScreen.mindEnabled) {
            int length = gradientTop.length;
            while (--length > -1) {
                int seed = GameManager.nextRandom() % 800;
                gradientBottom[length] = (seed * 20 << 16) + (seed * 2 << 8) + seed * 12 * length;
            }
            graphics.drawTextColored("按确定键进入意念斗系统", 88, 109, 3, gradientBottom[0]);
        }
        int labelX = 20;
        int labelY = 118;
        int colStep = 73;
        int rowStep = 17;
        int length = combatStatNames.length;
        int col = 2;
        // Labels are consumed from the end: column 1 gets indices 7 down to 4 and column 0 gets 3
        // down to 0, each list running top to bottom.
        while (--col > -1) {
            int row = 4;
            while (--row > -1) {
                drawTitledText(combatStatNames[--length], labelX + col * colStep, labelY + row * rowStep, 0);
            }
        }
        int leftValueX = 50;
        int rightValueX = 122;
        int valueY = 123;
        // Values follow the same layout, the left column at x 50 and the right at x 122, rows 17
        // pixels apart from y 123.
        setNumberText(GameMenus.playerData.getDamage());
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, leftValueX, valueY, 20);
        setNumberText(GameMenus.playerData.getPriority());
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, leftValueX, 140, 20);
        setNumberText(BattleScene.critChance);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, leftValueX, 157, 20);
        setNumberText(BattleScene.dodgeChance);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, leftValueX, 174, 20);
        setNumberText(BattleScene.luckValue);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, rightValueX, valueY, 20);
        setNumberText(BattleScene.posBonusX);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, rightValueX, 140, 20);
        setNumberText(BattleScene.regenRate);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, rightValueX, 157, 20);
        setNumberText(BattleScene.manaRegen);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, rightValueX, 174, 20);
        int sceneX = 33;
        int sceneY = 86;
        drawScene(graphics, sceneX, sceneY, 1);
    }

    /**
     * Clears textBuffer and writes value in decimal; callers draw textBuffer.toString() right
     * after.
     */
    static void setNumberText(int value) {
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(value);
    }

    /**
     * Skill tab content: four rows of skill icons, each with its level and three action buttons, a
     * scroll bar and the selected skill's text. selected -1 shows the first four skills with
     * nothing highlighted.
     */
    private static void drawEquipScreen(int selected, int action, int scroll) {
        drawSkillPanel();
        graphics.drawSprite(iconImages[8], 8, 33, 0);
        drawEquipBox();
        int rowH = 22;
        int row = 4;
        while (--row > -1) {
            graphics.drawSprite(iconImages[22], 33, 36 + rowH * row, 0);
            drawOption("设置", 59, 34 + rowH * row, false);
            drawOption("升级", 94, 34 + rowH * row, false);
            drawOption("查看", 129, 34 + rowH * row, false);
            drawHighlightBox(10, 35 + rowH * row, 19, 19);
        }
        if (selected >= 0) {
            int cursorRow = selected;
            // The cursor stays on the fourth visible row once selection passes index 3, while
            // scroll moves the list under it.
            if (selected > 3) {
                cursorRow = 3;
            }
            int i = 4;
            while (--i > -1) {
                // Visible row i shows skill i + scroll, so scroll has to keep i + scroll inside
                // the skills array.
                graphics.drawIconFrame(iconImages[13], Icon.defaultFrame, i + scroll, false, false, 11, 36 + i * 22, 0);
                graphics.drawTextOrigin(String.valueOf(BattleScene.skills[i + scroll].skillLevel), 35, 39 + i * 22, 0);
                graphics.drawTextOrigin("重", 47, 39 + i * 22, 0);
            }
            if (action == 0) {
                drawOption("设置", 59, 34 + rowH * cursorRow, true);
            } else if (action == 1) {
                drawOption("升级", 94, 34 + rowH * cursorRow, true);
            } else if (action == 2) {
                drawOption("查看", 129, 34 + rowH * cursorRow, true);
            }
        } else {
            int i = 4;
            while (--i > -1) {
                graphics.drawIconFrame(iconImages[13], Icon.defaultFrame, i, false, false, 11, 36 + i * 22, 0);
                graphics.drawTextOrigin(String.valueOf(BattleScene.skills[i].skillLevel), 35, 39 + i * 22, 0);
                graphics.drawTextOrigin("重", 47, 39 + i * 22, 0);
            }
        }
        int barX = 166;
        int barY = 36;
        int barH = 82;
        drawProgressBar(barX, barY, barH, selected, Icon.defaultFrame);
        drawEquipInfo(selected);
    }

    /**
     * Panel box used by dialogs: filled selects a tinted head-frame interior, otherwise a solid
     * fill; both get the same three frames and the frame sprite.
     */
    static void drawFramedBox(Canvas canvas, int x, int y, int w, int h, boolean filled) {
        if (filled) {
            drawHeadFrame(canvas, x, y, w, h, true, true);
            canvas.drawFrame(1, x, y, w, h, 3606536);
            canvas.drawFrame(1, x + 1, y + 1, w - 2, h - 2, 12757562);
            canvas.drawFrame(1, x + 2, y + 2, w - 4, h - 4, 3748370);
            canvas.drawSpriteFrame(frameImage, x, y, w, h);
        } else {
            canvas.fillRect(x, y, w, h, 10257226);
            canvas.drawFrame(1, x, y, w, h, 3606536);
            canvas.drawFrame(1, x + 1, y + 1, w - 2, h - 2, 12757562);
            canvas.drawFrame(1, x + 2, y + 2, w - 4, h - 4, 3748370);
            canvas.drawSpriteFrame(frameImage, x, y, w, h);
        }
    }

    /**
     * Draws a cols by rows grid at the given steps, with drawStatusPanelGrid cells when cell is
     * null and the sprite otherwise.
     */
    public static void drawGrid(Canvas canvas, int cols, int rows, int x, int y, int w, int h, int stepX, int stepY, SpriteLoader cell) {
        if (cell == null) {
            int col = cols;
            while (--col > -1) {
                int row = rows;
                while (--row > -1) {
                    drawStatusPanelGrid(canvas, x + col * stepX, y + row * stepY, w, h);
                }
            }
        } else {
            int col = cols;
            while (--col > -1) {
                int row = rows;
                while (--row > -1) {
                    canvas.drawSprite(cell, x + col * stepX, y + row * stepY, 0);
                }
            }
        }
    }

    /**
     * Runs the pause menu: saves the player state and freezes actors, clips and shifts graphics to
     * the centred panel, and loops over tab runners. Each runner returns true when the player
     * moved to another tab and false to close; the origin and clip are then restored before
     * exitScene restores the player.
     */
    public static void openGameMenu(EntityList scene) {
        enterScene(scene);
        int[] clip = graphics.clipRect(panelX, panelY, 176, 208);
        int[] origin = graphics.setOrigin(panelX, panelY);
        boolean running = true;
        while (running) {
            drawBackground();
            drawSkillPanel();
            // updateTabIndex inside the runner has already changed currentTab, so the next
            // iteration starts the runner for the new tab.
            switch (currentTab) {
                case 0:
                    running = runEquipTab();
                    continue;
                case 1:
                    running = runEquipMenu();
                    continue;
                case 2:
                    running = runSkillMenu();
                    continue;
                case 3:
                    running = runTaskMenu();
                    continue;
                case 4:
                    running = runSystemMenu();
                    continue;
                case 5:
                    running = runShopMenu();
                    continue;
                default:
                    continue;
            }
        }
        graphics.restoreOrigin(origin);
        graphics.setClip(clip);
        exitScene(scene);
    }

    /**
     * Attribute tab loop. Select enters the mind system when the screen is unlocked and it is
     * enabled, and closes the menu in either case; a tab change returns true.
     */
    static boolean runEquipTab() {
        while (true) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                return false;
            }
            if (Device.isSelectPressed()) {
                if (!gameScreen.isLocked() && GameScreen.mindEnabled) {
                    resetGameState();
                    Device.clearScreen();
                }
                return false;
            }
            int previousTab = currentTab;
            updateTabIndex();
            if (currentTab != previousTab) {
                return true;
            }
            drawSkillPanel();
            drawMenuBackground();
            drawStatusPanel();
            GameManager.flush();
        }
    }

    /**
     * Item tab loop; select or key 16 opens the equipment slot selector, and when that returns the
     * loop continues on this tab.
     */
    private static boolean runEquipMenu() {
        while (true) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                return false;
            }
            if (!Device.isSelectPressed() && !Device.wasPressed(16)) {
                int previousTab = currentTab;
                updateTabIndex();
                if (currentTab != previousTab) {
                    return true;
                }
            } else {
                runBagSelect();
            }
            drawItemScreen(0, -1, -1, -1, -1);
            GameManager.flush();
        }
    }

    /**
     * Draws four rows of a bag grid starting at row scroll. top moves up by scroll * 22 so the
     * first visible row lands at y 35: scroll 2 gives top -9 and row 2 at -9 + 44 = 35.
     */
    private static void drawBagGrid(int category, int scroll) {
        Item[][] items = BattleScene.getBag(category);
        int x = 79;
        int top = 35 - scroll * 22;
        int stepX = 22;
        int stepY = 22;
        int row = 4 + scroll;
        while (true) {
            row--;
            if (row <= scroll - 1) {
                return;
            }
            int col = 4;
            while (--col > -1) {
                if (items[row][col] != null) {
                    items[row][col].drawAt(graphics, x + col * stepX, top + row * stepY);
                }
                drawItemBox(77 + stepX * col, top - 2 + stepY * row, 21, 21);
            }
        }
    }

    /**
     * Skill list loop. Select runs the action under the cursor: 1 upgrades, 0 assigns the skill to
     * a slot, 2 previews it unless the player has a charge; skills failing canEquip get a refusal
     * message for 0 and 2.
     */
    static void runItemMenu() {
        int running = 1;
        int action = 1;
        int index = 0;
        int scroll = 0;
        int count = Icon.defaultFrame;
        int max = 3;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                running = 0;
            } else if (Device.isSelectPressed()) {
                if (action == 1) {
                    upgradeSkill(BattleScene.skills[index]);
                } else if (action == 0) {
                    if (BattleScene.skills[index].canEquip()) {
                        showSkillEquip(BattleScene.skills[index]);
                    } else {
                        showInfo("被动技能无需设置", warningColor);
                    }
                } else if (!playerData.hasCharge()) {
                    if (BattleScene.skills[index].canEquip()) {
                        drawFrameOuter(BattleScene.skills[index]);
                    } else {
                        showInfo("被动技能无需设置", warningColor);
                    }
                } else {
                    showInfo("此场景不可查看", warningColor);
                }
            } else if (Device.isHeld(1)) {
                int prevIndex = index;
                index = moveIndexNext(index, count, false);
                if (index == 0 && prevIndex == 0) {
                    running = 0;
                } else if (index >= max) {
                    scroll--;
                }
            } else if (Device.isHeld(16)) {
                int prevIndex = index;
                index = moveIndexNext(index, count, false);
                if (prevIndex != index && index > max) {
                    scroll++;
                }
            } else {
                // Left and right choose among the three actions and wrap.
                action = moveIndexPrevious(action, 3, true);
            }
            drawEquipScreen(index, action, scroll);
            GameManager.flush();
        }
    }

    /**
     * Skill tab loop; select or key 16 enters runItemMenu.
     */
    static boolean runSkillMenu() {
        while (true) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                return false;
            }
            if (!Device.isSelectPressed() && !Device.wasPressed(16)) {
                int previousTab = currentTab;
                updateTabIndex();
                if (currentTab != previousTab) {
                    return true;
                }
            } else {
                runItemMenu();
            }
            drawEquipScreen(-1, -1, -1);
            GameManager.flush();
        }
    }

    /**
     * Loads /ui0.png to /ui24.png into iconImages by index, leaving 16 and 20 null.
     */
    public static void initSprites() {
        int count = 25;
        iconImages = new SpriteLoader[count];
        int i = count;
        while (--i > -1) {
            if (i != 16 && i != 20) {
                iconImages[i] = GameManager.loadSprite(new StringBuffer().append("/ui").append(i).append(".png").toString());
            }
        }
    }

    /**
     * Takes the first table as task names and the second as descriptions, and sizes itemUnlocked
     * to match; every task starts hidden, since a new byte array holds zeros.
     */
    public static void loadTextTables() {
        Vector vector = null;
        int index = 0;
        try {
            vector = DataLoader.loadTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemNames = (String[]) vector.elementAt(index++);
        itemDescriptions = (String[]) vector.elementAt(index++);
        itemUnlocked = new byte[itemNames.length];
    }

    /**
     * The four move helpers differ only in keys and trigger: this one reacts to presses of 1 and
     * 16, moveIndexHorizontal to presses of 64 and 4, moveIndexPrevious to holds of 64 and 4,
     * moveIndexNext to holds of 1 and 16. Each result goes through TextUtil.wrap or TextUtil.clamp
     * over 0 to count - 1.
     */
    public static int moveIndexVertical(int index, int count, boolean wrap) {
        if (Device.wasPressed(1)) {
            index--;
        }
        if (Device.wasPressed(16)) {
            index++;
        }
        int result;
        if (wrap) {
            result = TextUtil.wrap(index, 0, count - 1);
        } else {
            result = TextUtil.clamp(index, 0, count - 1);
        }
        return result;
    }

    public static int moveIndexHorizontal(int index, int count, boolean wrap) {
        if (Device.wasPressed(64)) {
            index--;
        }
        if (Device.wasPressed(4)) {
            index++;
        }
        int result;
        if (wrap) {
            result = TextUtil.wrap(index, 0, count - 1);
        } else {
            result = TextUtil.clamp(index, 0, count - 1);
        }
        return result;
    }

    public static int moveIndexPrevious(int index, int count, boolean wrap) {
        if (Device.isHeld(64)) {
            index--;
        }
        if (Device.isHeld(4)) {
            index++;
        }
        int result;
        if (wrap) {
            result = TextUtil.wrap(index, 0, count - 1);
        } else {
            result = TextUtil.clamp(index, 0, count - 1);
        }
        return result;
    }

    public static int moveIndexNext(int index, int count, boolean wrap) {
        if (Device.isHeld(1)) {
            index--;
        }
        if (Device.isHeld(16)) {
            index++;
        }
        int result;
        if (wrap) {
            result = TextUtil.wrap(index, 0, count - 1);
        } else {
            result = TextUtil.clamp(index, 0, count - 1);
        }
        return result;
    }

    /**
     * Task tab loop; select or key 16 opens the scrollable task list.
     */
    private static boolean runTaskMenu() {
        while (true) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                return false;
            }
            if (!Device.isSelectPressed() && !Device.wasPressed(16)) {
                int previousTab = currentTab;
                updateTabIndex();
                if (currentTab != previousTab) {
                    return true;
                }
            } else {
                runTaskList();
            }
            drawTaskScreen(0, 0, 0);
            GameManager.flush();
        }
    }

    /**
     * System tab loop. runSelectScene returns 1 to stay on this tab and 2 to close the whole menu,
     * which this method turns into false.
     */
    private static boolean runSystemMenu() {
        int state = 1;
        while (state == 1) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                return false;
            }
            if (!Device.isSelectPressed() && !Device.wasPressed(16)) {
                int previousTab = currentTab;
                updateTabIndex();
                if (currentTab != previousTab) {
                    return true;
                }
            } else {
                state = runSelectScene();
            }
            drawSystemScreen(0, 0, 0);
            GameManager.flush();
        }
        return state == 1;
    }

    /**
     * Equipment slot selector over the cross of gridPositions. Up and down pick slots 0 to 2 only
     * in the middle column; left and right on row 1 select column 0 or 2, mapped to slot 4, the
     * bag, and slot 3. Select opens that category's bag, and up from slot 0 returns.
     */
    private static void runBagSelect() {
        int running = 1;
        int row = 0;
        int column = 1;
        int category = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                running = 0;
            } else if (Device.isSelectPressed()) {
                runBagCategory(category);
            } else if (Device.wasPressed(1) && column == 1) {
                int prevRow = row;
                row = moveIndexNext(row, 3, false);
                if (row == 0 && prevRow == 0) {
                    running = 0;
                }
            } else if (Device.wasPressed(16) && column == 1) {
                row = moveIndexNext(row, 3, false);
            } else if (row == 1) {
                column = moveIndexPrevious(column, 3, true);
            }
            category = row;
            if (column == 0) {
                category = 4;
            } else if (column == 2) {
                category = 3;
            }
            drawItemScreen(1, category, -1, -1, -1);
            GameManager.flush();
        }
    }

    /**
     * Slot picker for a skill: left and right move across the equipped slots, and select assigns
     * the skill when icon.canAssign() allows it, shows the result and returns. Cancel returns with
     * nothing changed.
     */
    private static void showSkillEquip(Icon icon) {
        int slot = 0;
        int running = 1;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                running = 0;
            } else if (Device.isSelectPressed()) {
                if (icon.canAssign()) {
                    GameMenus.playerData.setSkill(icon, slot);
                    drawSkillEquipDone(slot);
                    showInfo("操作成功", noColor);
                    running = 0;
                }
            } else {
                slot = moveIndexHorizontal(slot, BattleScene.equippedSkills.length, true);
            }
            drawSkillEquipDone(slot);
            GameManager.flush();
        }
    }

    /**
     * Three 21-pixel slots 40 pixels apart, each with its equipped skill's icon, the rings on the
     * chosen slot and the slot sprite frames drawn over them.
     */
    private static void drawSkillEquipDone(int slot) {
        int w = 124;
        int h = 37;
        int x = 26;
        int y = 61;
        drawBox(x, y, w, h);
        int gridX = 37;
        int gridY = 70;
        int cell = 21;
        int step = 40;
        drawGrid(graphics, 3, 1, gridX, gridY, cell, cell, step, 0, null);
        int length = BattleScene.equippedSkills.length;
        while (--length > -1) {
            Icon skill = BattleScene.equippedSkills[length];
            if (skill != null) {
                skill.draw(graphics, gridX + length * step + 2, 72, iconImages[13]);
            }
        }
        // The rings are drawn at gridX + 40 * slot, e.g. slot 2 at x 117.
        drawBars(graphics, gridX + step * slot, gridY, cell, cell, selectionColors);
        drawTripleIcon(graphics, gridX, gridY, step, GameScreen.slotSprite);
    }

    /**
     * Shop tab loop. The stock is rebuilt by initShop each time the tab starts; select or key 16
     * opens the buy cursor.
     */
    public static boolean runShopMenu() {
        initShop();
        while (true) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                return false;
            }
            if (!Device.isSelectPressed() && !Device.wasPressed(16)) {
                int previousTab = currentTab;
                updateTabIndex();
                if (currentTab != previousTab) {
                    return true;
                }
            } else {
                runEquipMove();
            }
            drawShopScreen(0, -1, -1, 0);
            GameManager.flush();
        }
    }

    /**
     * Horizontal keys move among the six tabs and wrap.
     */
    private static void updateTabIndex() {
        currentTab = moveIndexHorizontal(currentTab, tabNames.length, true);
    }

    /**
     * When continueFlag is 0 the game ends to state 0 with a notice. Otherwise event 7 fires and a
     * slot-7 write is attempted: success revives the player, failure also returns to state 0.
     */
    static void handleGameOver() {
        if (0 != 0) {
            return;
        }
        if (MathUtil.continueFlag == 0) {
            GameManager.currentScreen.triggerEvent(7, 1);
            GameManager.currentScreen.running = false;
            GameManager.setState(0);
            showNotice("游戏失败|请按任意键|返回主菜单");
            return;
        }
        GameManager.currentScreen.triggerEvent(7, 1);
        if (trySaveSlot(7)) {
            playerData.revive();
        } else {
            GameManager.currentScreen.running = false;
            GameManager.setState(0);
        }
    }

    /**
     * Clears and returns textBuffer for callers that build their own text in it.
     */
    public static StringBuffer clearTextBuffer() {
        textBuffer.delete(0, textBuffer.length());
        return textBuffer;
    }

    public static void drawBackground() {
        graphics.drawSprite(Device.getBackgroundImage(), 0, 0, 0);
    }

    /**
     * Item tab content in three modes: 0 the overview with the first bag, 1 a highlighted slot
     * with its type label and bag, 2 a cursor inside a bag with the picked item compared against
     * the equipped one.
     */
    private static void drawItemScreen(int mode, int index, int col, int category, int scroll) {
        drawSkillPanel();
        graphics.drawSprite(iconImages[8], 8, 33, 0);
        int length = gridPositions.length;
        while (--length > -1) {
            drawInnerBox(gridPositions[length][0], gridPositions[length][1]);
        }
        int slot = 4;
        while (--slot > -1) {
            BattleScene.equippedItems[slot].drawAt(graphics, gridPositions[slot][0] + 2, gridPositions[slot][1] + 2);
        }
        graphics.drawSprite(iconImages[14], gridPositions[4][0] + 2, gridPositions[4][1] + 2, 0);
        int outer = 4;
        while (--outer > -1) {
            int inner = 3;
            while (--inner > -1) {
            }
        }
        int barX = 166;
        int barY = 37;
        int barH = 84;
        if (mode == 0) {
            drawBagGrid(0, 0);
            drawProgressBar(barX, barY, barH, -1, 1);
            drawEquipBox();
        } else if (mode == 1) {
            int selectedSlot = index;
            drawSlotSelect(gridPositions[selectedSlot][0], gridPositions[selectedSlot][1]);
            if (selectedSlot < 4) {
                String typeName = null;
                // The label follows the equipped item's itemId: 0 to 4 map to five fixed labels,
                // and any other id leaves it null.
                switch (BattleScene.equippedItems[index].itemId()) {
                    case 0:
                        typeName = "饰品";
                        break;
                    case 1:
                        typeName = "防具";
                        break;
                    case 2:
                        typeName = "战靴";
                        break;
                    case 3:
                        typeName = "武器";
                        break;
                    case 4:
                        typeName = "药品";
                        break;
                    default:
                        break;
                }
                graphics.drawTextColored(typeName, 43, 51, 33, 0);
                drawItemIcon(BattleScene.equippedItems[index]);
            } else {
                graphics.drawTextColored("背包", 43, 51, 33, 0);
            }
            drawEquipBox();
            drawBagGrid(index, 0);
            // In mode 1 the scroll bar marker stays at position 0.
            drawProgressBar(barX, barY, barH, 0, BattleScene.getBag(index).length - 1);
        } else if (mode == 2) {
            drawBagGrid(category, scroll);
            drawSlotSelect(77 + col * 22, 33 + MathUtil.min(index, 3) * 22);
            if (category != 4) {
                // For equipment categories the bag item is shown against equippedItems[category];
                // category 4 has no equipped counterpart, so only the item's own icon is drawn.
                swapItems(BattleScene.equippedItems[category], BattleScene.getBag(category)[index][col]);
            } else if (BattleScene.getBag(category)[index][col] != null) {
                BattleScene.getBag(category)[index][col].drawIcon(graphics);
            }
            drawEquipBox();
            drawProgressBar(barX, barY, barH, index, BattleScene.getBag(category).length);
            String typeName = null;
            switch (category) {
                case 0:
                    typeName = "饰品";
                    break;
                case 1:
                    typeName = "防具";
                    break;
                case 2:
                    typeName = "战靴";
                    break;
                case 3:
                    typeName = "武器";
                    break;
                case 4:
                    typeName = "药品";
                    break;
                default:
                    break;
            }
            graphics.drawTextColored(typeName, 43, 51, 33, 0);
        }
    }

    /**
     * Task tab content: six rows of task names starting at scroll, locked tasks shown as "???". In
     * mode 1 the row for index is highlighted, and an unlocked task's description is drawn at y
     * 102 for the first three tasks and at y 29 otherwise.
     */
    private static void drawTaskScreen(int mode, int index, int scroll) {
        drawMenuBackground();
        drawSkillPanel();
        drawContentPanel();
        int x = 14;
        int y = 40;
        int w = 145;
        int h = 23;
        int step = 22;
        int row = 6;
        while (--row > -1) {
            drawSlotFrame(x, y + row * step - 1, w, h);
        }
        int barX = 161;
        int barY = 44;
        int barH = 123;
        drawProgressBar(barX, barY, barH, index, itemNames.length);
        if (mode == 0) {
            int i = 6;
            while (--i > -1) {
                if (itemUnlocked[i + scroll] == 0) {
                    graphics.drawTextLeft("???", 17, 42 + i * step, 141, 19, -1);
                    continue;
                }
                graphics.drawTextLeft(itemNames[i + scroll], 17, 42 + i * step, 141, 19, -1);
            }
        }
        if (mode == 1) {
            // The highlight row is clamped to 0 to 5, the visible rows.
            drawButtonBg(17, 43 + TextUtil.clamp(index, 0, 5) * step, true);
            int i = 6;
            while (--i > -1) {
                if (itemUnlocked[i + scroll] == 0) {
                    graphics.drawTextLeft("???", 17, 42 + i * step, 141, 19, -1);
                    continue;
                }
                graphics.drawTextLeft(itemNames[i + scroll], 17, 42 + i * step, 141, 19, -1);
            }
            int descH = 70;
            if (index < 3) {
                if (itemUnlocked[index] == 1) {
                    drawTextRow(4, 102, 168, descH, index);
                }
            } else if (itemUnlocked[index] == 1) {
                drawTextRow(4, 29, 168, descH, index);
            }
        }
    }

    /**
     * System tab content; mode 1 highlights the entry at index after TextUtil.clamp to the last
     * entry, which is why showSuccess can pass 6.
     */
    public static void drawSystemScreen(int mode, int index, int scroll) {
        drawMenuBackground();
        drawSkillPanel();
        int x = 11;
        int y = 45;
        int w = 154;
        int h = 22;
        int step = 21;
        String[] entries = GameMenus.menuEntries;
        y -= 8;
        int length = entries.length;
        drawContentPanel();
        int i = length;
        while (--i > -1) {
            drawSlotFrame(x, y + i * step, w, h);
            graphics.drawTextLeft(entries[i], x, y + i * step, w, h, highlightColor);
        }
        if (mode == 1) {
            drawButtonBg(15, y + 4 + TextUtil.clamp(index, 0, length - 1) * step, true);
            graphics.drawTextLeft(entries[TextUtil.clamp(index, 0, length - 1)], x, y + TextUtil.clamp(index, 0, length - 1) * step, w, h, warningColor);
        }
    }

    /**
     * Shop content: four rows of seven item boxes from row scroll, the items, and in mode 1 the
     * cursor and a price tooltip. Mode 0 returns once the items are drawn.
     */
    private static void drawShopScreen(int mode, int row, int col, int scroll) {
        drawSkillPanel();
        graphics.drawSprite(iconImages[8], 8, 33, 0);
        drawEquipBox();
        int x = 11;
        int top = 34 - scroll * 22;
        int cell = 21;
        int step = 22;
        int r = 4 + scroll;
        while (true) {
            r--;
            if (r <= scroll - 1) {
                break;
            }
            int c = 7;
            while (--c > -1) {
                drawItemBox(x + c * step, top + r * step, cell, cell);
            }
        }
        int barX = 166;
        int barY = 38;
        int barH = 82;
        drawProgressBar(barX, barY, barH, row, equipGrid.length);
        if (mode == 0) {
            int rr = 4 + scroll;
            while (true) {
                rr--;
                if (rr <= scroll - 1) {
                    return;
                }
                int c = 7;
                while (--c > -1) {
                    if (equipGrid[rr] != null && equipGrid[rr][c] != null) {
                        equipGrid[rr][c].drawAt(graphics, x + c * step + 2, top + rr * step + 2);
                    }
                }
            }
        }
        if (mode == 1) {
            int rr = 4 + scroll;
            while (true) {
                rr--;
                if (rr <= scroll - 1) {
                    break;
                }
                int c = 7;
                while (--c > -1) {
                    if (equipGrid[rr] != null && equipGrid[rr][c] != null) {
                        equipGrid[rr][c].drawAt(graphics, x + c * step + 2, top + rr * step + 2);
                    }
                }
            }
            Item selectedItem = equipGrid[row][col];
            drawSlotSelect(x + col * step, top + row * step);
            if (selectedItem != null) {
                // The tooltip starts 6 pixels left of the cell and moves further left in the last
                // two columns to stay in the panel: column 6 puts it at 11 + 132 - 32 = 111,
                // ending at 176, and column 5 at 110.
                int offX = -6;
                if (col == 5) {
                    offX -= 5;
                }
                if (col == 6) {
                    offX -= 26;
                }
                int offY = 20;
                int boxW = 65;
                int boxH = 14;
                graphics.fillRect(x + col * step + offX, top + row * step + offY, boxW, boxH, 0);
                graphics.drawSprite(iconImages[15], x + col * step + offX + 2, top + row * step + offY + 2, 0);
                graphics.drawRectOutline(x + col * step + offX, top + row * step + offY, boxW, boxH, highlightColor);
                graphics.drawTextColored(String.valueOf(selectedItem.buyPrice()), x + col * step + offX + boxW - 1, top + row * step + offY + 1, 24, -1);
                drawItemIcon(equipGrid[row][col]);
            }
            return;
        }
    }

    /**
     * Task list cursor over all task names; moving up from the first task, or cancel without
     * select, returns.
     */
    private static void runTaskList() {
        int running = 1;
        int visibleRows = 5;
        int index = 0;
        int scroll = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.wasPressed(1)) {
                int prev = index;
                index = moveIndexNext(index, itemNames.length, false);
                if (index == 0 && prev == 0) {
                    running = 0;
                } else if (index >= visibleRows) {
                    scroll--;
                }
            } else if (Device.wasPressed(16)) {
                int prev = index;
                index = moveIndexNext(index, itemNames.length, false);
                if (prev != index && index > visibleRows) {
                    scroll++;
                }
            } else if (!Device.isSelectPressed() && Device.isCancelPressed()) {
                running = 0;
            }
            drawTaskScreen(1, index, scroll);
            GameManager.flush();
        }
    }

    /**
     * Cursor inside one bag. Select on an empty cell returns to the slot selector; otherwise a
     * small menu equips or sells for categories 0 to 3, or uses or sells for category 4.
     */
    private static void runBagCategory(int category) {
        int running = 1;
        int row = 0;
        int col = 0;
        int scroll = 0;
        int visibleRows = 3;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                running = 0;
            } else if (Device.isSelectPressed()) {
                Item item = BattleScene.getBag(category)[row][col];
                if (item == null) {
                    return;
                }
                if (category < 4) {
                    int choice = selectOptionAt(58, 78, equipMenuItems, true);
                    if (choice == 0) {
                        playerData.equipItem(category, row, col);
                    } else if (choice == 1) {
                        sellItem(item);
                    }
                } else {
                    int choice = selectOptionAt(58, 78, useMenuItems, true);
                    if (choice == 0) {
                        if (playerData.useItem(row, col)) {
                            showInfo("物品使用成功！", 16776960);
                        }
                    } else if (choice == 1) {
                        sellItem(item);
                    }
                }
            } else if (Device.isHeld(1)) {
                row = moveIndexNext(row, BattleScene.getBag(category).length, false);
                if (row >= visibleRows) {
                    scroll--;
                }
            } else if (Device.isHeld(16)) {
                int prev = row;
                row = moveIndexNext(row, BattleScene.getBag(category).length, false);
                if (prev != row && row > visibleRows) {
                    scroll++;
                }
            } else {
                // The column count comes from BattleScene.bagGrid[0].length, not from this
                // category's bag.
                col = moveIndexHorizontal(col, BattleScene.bagGrid[0].length, false);
            }
            drawItemScreen(2, row, col, category, scroll);
            GameManager.flush();
        }
    }

    private static void drawEquipInfo(int index) {
        if (index == -1) {
            return;
        }
        Icon icon = BattleScene.skills[index];
        int x = 11;
        int y = 130;
        String title = icon.getTitle();
        String desc = icon.getDescription();
        graphics.drawTextColored(title, x, y, 0, noColor);
        String[] lines = TextUtil.wrapText(desc, '|', 157);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            graphics.drawTextColored(line, 10, y + (i + 1) * 13, 0, noColor);
        }
    }

    /**
     * Rings a 21-pixel cell with a 23-pixel box one pixel up and left.
     */
    private static void drawSlotSelect(int x, int y) {
        x--;
        y--;
        drawBars(graphics, x, y, 23, 23, selectionColors);
    }

    private static void drawSlotPanelStatic() {
        int x = 8;
        int y = 32;
        int w = 158;
        int h = 90;
        graphics.drawShade(2, x, y, w, h);
        graphics.drawRectOutline(x, y, w, h, highlightColor);
    }

    private static void drawSlotMark() {
        graphics.drawFrame(2, 8, 126, 158, 60, highlightColor);
    }

    /**
     * Upper and lower panels plus the sprite-21 frame shared by the item, skill, shop and
     * blacksmith screens.
     */
    private static void drawEquipBox() {
        drawSlotPanelStatic();
        drawSlotMark();
        graphics.drawSpriteFrame(iconImages[21], 3, 27, 170, 163);
    }

    private static void drawItemIcon(Item item) {
        if (item == null) {
            return;
        }
        item.drawIcon(graphics);
    }

    /**
     * Draws a's comparison against b when both exist; the items themselves are not exchanged.
     */
    private static void swapItems(Item a, Item b) {
        if (a != null && b != null) {
            a.drawWithCompare(graphics, b);
            return;
        }
    }

    /**
     * Shop cursor loop. Select opens the quantity dialog for the item under it; up from row 0
     * returns; left and right move along the row with wrap.
     */
    private static void runEquipMove() {
        int running = 1;
        int row = 0;
        int col = 0;
        int visibleRows = 3;
        int scroll = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isSelectPressed()) {
                buyItem(equipGrid[row][col]);
            } else if (Device.isCancelPressed()) {
                running = 0;
            } else if (Device.wasPressed(1)) {
                int prev = row;
                row = moveIndexVertical(row, equipGrid.length, false);
                if (row == 0 && prev == 0) {
                    running = 0;
                }
                if (row >= visibleRows) {
                    scroll--;
                }
            } else if (Device.wasPressed(16)) {
                int prev = row;
                row = moveIndexVertical(row, equipGrid.length, false);
                if (prev != row && row > visibleRows) {
                    scroll++;
                }
            } else {
                col = moveIndexPrevious(col, equipGrid[row].length, true);
            }
            drawShopScreen(1, row, col, scroll);
            GameManager.flush();
        }
    }

    /**
     * Message box in the panel, closed by Device.isDismissed(). On the system tab the system
     * screen is redrawn behind it, except for the save and load messages.
     */
    public static void showSuccess(String text, int color) {
        int x = 11;
        int y = 88;
        int w = 154;
        int h = 30;
        int running = 1;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isDismissed()) {
                running = 0;
            }
            if (currentTab == 4 && !text.equals("记录成功") && !text.equals("读取存档成功")) {
                drawSystemScreen(1, 6, 0);
            }
            drawGreenBox(x, y, w, h);
            graphics.drawTextBox(text, x, y, w, h, color);
            GameManager.flush();
        }
    }

    /**
     * Wider message box without the system screen redraw.
     */
    public static void showInfo(String text, int color) {
        int x = 1;
        int y = 88;
        int w = 174;
        int h = 30;
        int running = 1;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isDismissed()) {
                running = 0;
            }
            drawGreenBox(x, y, w, h);
            graphics.drawTextBox(text, x, y, w, h, color);
            GameManager.flush();
        }
    }

    /**
     * Quantity dialog for a purchase, quantity 1 to 99 by left and right. Select spends buyPrice
     * times quantity, e.g. 50 and 3 make 150, and adds the stack only when the spend succeeds; the
     * dialog closes after select either way. An empty cell returns at once.
     */
    private static void buyItem(Item item) {
        if (item == null) {
            return;
        }
        int running = 1;
        int count = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isSelectPressed()) {
                if (GameMenus.playerData.spendGold(item.buyPrice() * (count + 1))) {
                    BattleScene.addItemStacked(item.itemId(), item.id, count + 1, item.rarity());
                    showInfo("购买成功！", noColor);
                }
                running = 0;
            } else if (Device.isCancelPressed()) {
                running = 0;
            } else {
                count = moveIndexPrevious(count, 99, true);
            }
            drawTradeDialog(item, count + 1, true);
            GameManager.flush();
        }
    }

    /**
     * The quantity wraps over 1..item.count. chosen follows index + 1, the quantity shown.
     */
    private static void sellItem(Item item) {
        int running = 1;
        int index = 0;
        int chosen = 1;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isSelectPressed()) {
                // Select sells the quantity currently shown and closes; cancel closes with nothing
                // sold.
                playerData.consumeItem(item, chosen);
                showInfo("出售成功！", 0);
                running = 0;
            } else if (Device.isCancelPressed()) {
                running = 0;
            } else {
                index = moveIndexPrevious(index, item.count, true);
                chosen = index + 1;
            }
            drawTradeDialog(item, index + 1, false);
            GameManager.flush();
        }
    }

    /**
     * Shared buy and sell dialog: name, quantity and total, where the total is buyPrice or
     * sellPrice times count. Two frames of sprite 6 flank the quantity whenever count is non-zero.
     */
    private static void drawTradeDialog(Item item, int count, boolean buy) {
        int boxX = 9;
        int boxY = 73;
        int boxW = 156;
        int boxH = 56;
        drawBox(boxX, boxY, boxW, boxH);
        int x = 21;
        int y = 79;
        if (buy) {
            graphics.drawTextColored("购买", x, y, 20, highlightColor);
            graphics.drawTextColored(item.getName(), 112, y, 17, warningColor);
        } else {
            graphics.drawTextColored("出售", x, y, 20, highlightColor);
            graphics.drawTextColored(item.getName(), 112, y, 17, item.getColor());
        }
        graphics.drawTextColored("数量：", x, 97, 0, highlightColor);
        graphics.drawTextColored("合计：", x, 114, 0, highlightColor);
        setNumberText(count);
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, 112, 104, 33);
        if (buy) {
            setNumberText(item.buyPrice() * count);
        } else {
            setNumberText(item.sellPrice() * count);
        }
        graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, 112, 125, 33);
        if (count != 0) {
            graphics.drawIconFrame(iconImages[6], 2, 0, false, false, 85, 95, 0);
            graphics.drawIconFrame(iconImages[6], 2, 1, false, false, 129, 95, 0);
        }
    }

    /**
     * Confirms a skill upgrade. The level cap is checked before spending, so a maxed skill costs
     * nothing; the level rises only when spendGold succeeds. The dialog closes after select.
     */
    private static void upgradeSkill(Icon icon) {
        int running = 1;
        int index = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isSelectPressed()) {
                if (icon.isMaxLevel()) {
                    showInfo("该技能已满级！", warningColor);
                } else if (playerData.spendGold(icon.getUpgradeCost())) {
                    showInfo("技能升级成功！", noColor);
                    icon.levelUp();
                }
                running = 0;
            } else if (Device.isCancelPressed()) {
                running = 0;
            }
            drawUpgradeDialog(icon, index);
            GameManager.flush();
        }
    }

    /**
     * Centred in the 176-pixel panel: (176 - 122) / 2 = 27.
     */
    private static void drawUpgradeDialog(Icon icon, int index) {
        int w = 122;
        int h = 55;
        int x = (176 - w) / 2;
        int y = 60;
        drawBox(x, y, w, h);
        GameMenus.graphics.drawTextColored("升级费用：", x + 8, y + 8, 0, highlightColor);
        setNumberText(icon.getUpgradeCost());
        GameMenus.graphics.drawNumberText(iconImages[11], textBuffer.toString(), sizeTable, x + 68, y + 10, 20);
        GameMenus.graphics.setColor(highlightColor);
        GameMenus.graphics.drawChoiceBar("升级", "取消", x, y, w, h);
    }

    /**
     * Binds the shared player, canvas and game screen; must run before any menu is drawn.
     */
    public static void initFields() {
        playerData = GameScreen.battleScene;
        graphics = Device.createCanvas();
        gameScreen = Actor.gameScreen;
    }

    /**
     * Caption plate: sprite 1 with the text left-aligned inside the sprite's size.
     */
    private static void drawTitledText(String text, int x, int y, int anchor) {
        graphics.drawSprite(iconImages[1], x, y, anchor);
        graphics.drawTextLeft(text, x, y, iconImages[1].width(), iconImages[1].height(), -1);
    }

    private static void drawContentPanel() {
        drawHeaderBox(8, 33, 160, 154);
    }

    /**
     * Fill and sprite-8 box at x,y with an outline, plus the sprite-21 frame at fixed panel
     * coordinates regardless of x and y.
     */
    private static void drawHeaderBox(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h, 10522456);
        graphics.drawSpriteBox(iconImages[8], x, y, w, h);
        graphics.drawRectOutline(x, y, w, h, 16770902);
        graphics.drawSpriteFrame(iconImages[21], 3, 27, 170, 163);
    }

    /**
     * Skill preview: moves the player to the preview spot, calls setActive(false) on NPCs in state
     * 3, sets guarding, then each frame applies the skill and draws the scene until dismissed.
     */
    private static void drawFrameOuter(Icon icon) {
        int running = 1;
        drawSkillButton(icon);
        for (int i = 0; i < gameScreen.entities.length; i++) {
            if (gameScreen.entities[i] instanceof Npc) {
                Npc npc = (Npc) gameScreen.entities[i];
                if (npc.state == 3) {
                    npc.setActive(false);
                }
            }
        }
        playerData.setGuarding(true);
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isDismissed()) {
                running = 0;
            }
            playerData.applyStat(icon);
            drawSceneContent(icon);
            GameManager.flush();
        }
    }

    /**
     * Slot sprite with a caption, red when selected.
     */
    private static void drawOption(String text, int x, int y, boolean selected) {
        drawSlotIcon(x, y, selected);
        if (selected) {
            graphics.drawTextColored(text, x + 3, y + 4, 0, 16711680);
        } else {
            graphics.drawTextColored(text, x + 3, y + 4, 0, -1);
        }
    }

    /**
     * System entry cursor. Returns 1 when the player leaves upward from the first entry or
     * cancels, and otherwise the positive result of handleMenuChoice.
     */
    private static int runSelectScene() {
        int running = 1;
        int length = menuEntries.length;
        int index = 0;
        int scroll = 0;
        int result = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.wasPressed(1)) {
                int prev = index;
                index = moveIndexNext(index, length, false);
                if (index == 0 && prev == 0) {
                    running = 0;
                    result = 1;
                } else if (index >= length) {
                    scroll--;
                }
            } else if (Device.wasPressed(16)) {
                int prev = index;
                index = moveIndexNext(index, length, false);
                if (prev != index && index > length) {
                    scroll++;
                }
            } else if (Device.isSelectPressed()) {
                result = handleMenuChoice(index);
                // A result of 0, as handleMenuChoice gives for save and settings, keeps the list
                // running.
                running = result <= 0 ? 1 : 0;
            } else if (Device.isCancelPressed()) {
                running = 0;
                result = 1;
            }
            drawSystemScreen(1, index, scroll);
            GameManager.flush();
        }
        return result;
    }

    /**
     * One preview frame inside the panel clip: backdrop, then per icon kind 0 a reposition, 2
     * action 1, 3 the skill group, then the player if visible and each visible NPC in state 3,
     * stepped and drawn.
     */
    private static void drawSceneContent(Icon icon) {
        int[] clip = graphics.clipRect(0, 0, 176, 208);
        drawDialogFrame();
        switch (icon.getKind()) {
            case 0:
                drawSkillButton(icon);
                break;
            case 2:
                playerData.setAction(1, false);
                break;
            case 3: {
                playerData.runSkillGroup();
                break;
            }
            default:
                break;
        }
        if (playerData.visible) {
            playerData.updateFrame();
            playerData.draw(graphics, 0, 0);
        }
        for (int i = 0; i < gameScreen.entities.length; i++) {
            Actor actor = gameScreen.entities[i];
            if (actor instanceof Npc && actor.visible && ((Npc) actor).isInState(3)) {
                actor.prepare();
                actor.updateFrame();
                actor.updateLogic();
                actor.draw(graphics, 0, 0);
            }
        }
        graphics.setClip(clip);
    }

    /**
     * Stores the current scene id in variable 26 and switches to scene 132; runEquipTab calls it
     * to enter the mind system.
     */
    private static void resetGameState() {
        GameManager.variables[26] = gameScreen.sceneId;
        GameManager.switchScene(132, -1, -1, 0);
    }

    /**
     * Fills the 10 by 7 shop grid with one Item per shopFlags entry equal to 1, scanning from the
     * last index down, so the highest flagged index takes the first cell and the ninth match goes
     * to row 1, column 1. The grid holds 70 items.
     */
    private static void initShop() {
        equipGrid = null;
        int cols = 7;
        equipGrid = new Item[10][cols];
        int count = 0;
        int length = Item.shopFlags.length;
        while (--length > -1) {
            if (Item.shopFlags[length] == 1) {
                equipGrid[count / cols][count % cols] = new Item(length);
                count++;
            }
        }
    }

    private static int handleMenuChoice(int index) {
        int result = 0;
        switch (index) {
            case 0:
                result = 2;
                break;
            case 1:
                if (!gameScreen.checkFlag(9) && !gameScreen.isLocked()) {
                    saveArchive();
                    break;
                }
                showSuccess("此处不可记录", 16711680);
                break;
            case 2:
                toggleMusic(gameScreen);
                break;
            case 3: {
                int[] origin = GameMenus.graphics.setOrigin(0, 0);
                int[] clip = GameMenus.graphics.clipRect(0, 0, Device.getWidth(), Device.getHeight());
                showHelp();
                GameMenus.graphics.setClip(clip);
                GameMenus.graphics.restoreOrigin(origin);
                result = 2;
                break;
            }
            case 4: {
                loadArchive();
                result = 2;
                break;
            }
            case 5: {
                backToMenu();
                result = 2;
                break;
            }
            default:
                break;
        }
        return result;
    }

    // 收集可升级的装备：已穿戴的和背包中第 1、3 类的装备
    private static Item[][] collectUpgradableItems() {
        int count = 0;
        int cols = 7;
        // Rows are the item count divided by 7 plus one, at least four so the four rows drawn by
        // drawUpgradeScreen exist: 10 items give 2 rows, raised to 4.
        int rows = playerData.getItemCount() / cols + 1;
        if (rows < 4) {
            rows = 4;
        }
        Item[][] items = new Item[rows][cols];
        int length = BattleScene.equippedItems.length;
        // Equipped slots are taken in descending order, 3 then 1, followed by bags 3 then 1, each
        // scanned from its last cell back to the first.
        while (--length > -1) {
            if (length != 3 && length != 1) {
                continue;
            }
            items[count / cols][count % cols] = BattleScene.equippedItems[length];
            count++;
        }
        int category = 4;
        while (--category > -1) {
            if (category != 3 && category != 1) {
                continue;
            }
            Item[][] bag = BattleScene.getBag(category);
            int row = bag.length;
            while (--row > -1) {
                int col = bag[0].length;
                while (--col > -1) {
                    if (bag[row][col] != null) {
                        items[count / cols][count % cols] = bag[row][col];
                        count++;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Blacksmith screen: builds the upgradable list, freezes the scene in the panel, draws the
     * empty grid once and asks for an action. 0 and 1 enter the list in normal or to-max mode;
     * whatever the choice, the panel state is restored and shopGrid cleared.
     */
    public static void openBlacksmith() {
        shopGrid = collectUpgradableItems();
        enterScene(gameScreen);
        int[] clip = GameMenus.graphics.clipRect(panelX, panelY, 176, 208);
        int[] origin = GameMenus.graphics.setOrigin(panelX, panelY);
        int close = 1;
        drawUpgradeScreen(0, 0, 0, 0, false);
        int choice = selectOptionAt(58, 78, equipActions, true);
        switch (choice) {
            case 0:
            case 1:
                runUpgradeList(choice == 1);
                break;
            case 2:
                close = 1;
                break;
            default:
                break;
        }
        if (close != 0) {
            GameMenus.graphics.restoreOrigin(origin);
            GameMenus.graphics.setClip(clip);
            exitScene(gameScreen);
            shopGrid = null;
            return;
        }
    }

    /**
     * Cursor over shopGrid; select on an item below the maximum asks for confirmation and upgrades
     * it. Rows move on held keys without wrap, columns wrap.
     */
    private static void runUpgradeList(boolean toMax) {
        int running = 1;
        int row = 0;
        int col = 0;
        int visibleRows = 3;
        int scroll = 0;
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isCancelPressed()) {
                running = 0;
            } else if (Device.isSelectPressed()) {
                if (shopGrid[row][col] != null) {
                    if (shopGrid[row][col].isMaxLevel()) {
                        showInfo("装备已经满级", 16711680);
                    } else if (selectOptionAt(58, 78, upgradeActions, true) == 0) {
                        if (toMax) {
                            upgradeItem(shopGrid[row][col], toMax);
                        } else {
                            upgradeItem(shopGrid[row][col], toMax);
                        }
                        System.out.println("升级了");
                    }
                }
            } else if (Device.isHeld(1)) {
                row = moveIndexNext(row, shopGrid.length, false);
                if (row >= visibleRows) {
                    scroll--;
                }
            } else if (Device.isHeld(16)) {
                int prev = row;
                row = moveIndexNext(row, shopGrid.length, false);
                if (prev != row && row > visibleRows) {
                    scroll++;
                }
            } else {
                col = moveIndexHorizontal(col, shopGrid[0].length, true);
            }
            drawUpgradeScreen(1, row, col, scroll, toMax);
            GameManager.flush();
        }
    }

    /**
     * Draws the blacksmith grid; mode 1 adds the items, cursor and a price tooltip showing the
     * fixed price in to-max mode and upgradePrice otherwise. The header and shop name are drawn
     * last over the panel chrome.
     */
    private static void drawUpgradeScreen(int mode, int row, int col, int scroll, boolean toMax) {
        drawSkillPanel();
        graphics.drawSprite(iconImages[8], 8, 33, 0);
        drawEquipBox();
        int x = 11;
        int y = 34;
        int cell = 21;
        int step = 22;
        int r = 4 + scroll;
        while (true) {
            r--;
            if (r <= scroll - 1) {
                break;
            }
            int c = 7;
            while (--c > -1) {
                drawItemBox(x + c * step, y + r * step, cell, cell);
            }
        }
        if (mode != 0 && mode == 1) {
            int rr = 4 + scroll;
            while (true) {
                rr--;
                if (rr <= scroll - 1) {
                    break;
                }
                int c = 7;
                while (--c > -1) {
                    if (shopGrid[rr][c] != null) {
                        shopGrid[rr][c].drawAt(graphics, x + c * step + 2, y + rr * step + 2);
                    }
                }
            }
            Item selectedItem = shopGrid[row][col];
            drawSlotSelect(x + col * step, y + row * step);
            if (selectedItem != null) {
                int offX = -6;
                if (col == 5) {
                    offX -= 5;
                }
                if (col == 6) {
                    offX -= 26;
                }
                int offY = 20;
                int boxW = 65;
                int boxH = 14;
                graphics.fillRect(x + col * step + offX, y + row * step + offY, boxW, boxH, 0);
                graphics.drawRectOutline(x + col * step + offX, y + row * step + offY, boxW, boxH, highlightColor);
                if (toMax) {
                    graphics.drawTextColored(String.valueOf(20000), x + col * step + offX + boxW - 1, y + row * step + offY + 1, 24, -1);
                    graphics.drawSprite(iconImages[15], x + col * step + offX + 2, y + row * step + offY + 2, 0);
                } else {
                    graphics.drawTextColored(String.valueOf(selectedItem.upgradePrice()), x + col * step + offX + boxW - 1, y + row * step + offY + 1, 24, -1);
                    graphics.drawSprite(iconImages[15], x + col * step + offX + 2, y + row * step + offY + 2, 0);
                }
                drawItemIcon(shopGrid[row][col]);
            }
        }
        drawHeader();
        graphics.drawTextBox("柳氏铁匠铺", 0, 0, 176, 28, 16711680);
    }

    /**
     * Header strip with three bevel lines at its top and three at its bottom.
     */
    private static void drawHeader() {
        GameMenus.graphics.fillRect(0, 4, 176, 20, 10522456);
        GameMenus.graphics.drawColorLine(3, 1, 172, 1, 3606536);
        GameMenus.graphics.drawColorLine(2, 2, 173, 2, 13352075);
        GameMenus.graphics.drawColorLine(1, 3, 174, 3, 13352075);
        GameMenus.graphics.drawColorLine(3, 22, 172, 22, 5654828);
        GameMenus.graphics.drawColorLine(2, 23, 173, 23, 5654828);
        GameMenus.graphics.drawColorLine(1, 24, 174, 24, 0);
    }

    /**
     * To-max upgrades spend upgradeCost and then upgrade. Normal upgrades spend upgradePrice
     * through canAffordUpgrade before rolling getUpgradeChance, so a failed roll keeps the gold
     * spent. Stats are recalculated only after an upgrade.
     */
    private static void upgradeItem(Item item, boolean toMax) {
        if (toMax) {
            if (playerData.spendGold(upgradeCost)) {
                item.upgrade(toMax);
                playerData.recalcStats();
                playerData.refreshStats();
            }
            return;
        }
        if (canAffordUpgrade(item)) {
            if (MathUtil.chance(item.getUpgradeChance())) {
                item.upgrade(toMax);
                playerData.recalcStats();
                playerData.refreshStats();
            } else {
                showSuccess("升级失败", 16711680);
            }
        }
    }

    /**
     * Slot 2 write, whose success grants the extraGold refund through applyMenuAction.
     */
    public static void runSettings() {
        saveToSlot(2);
    }

    /**
     * True once continueFlag is positive, which applyMenuAction case 6 sets.
     */
    public static boolean isGameStarted() {
        return MathUtil.continueFlag > 0;
    }

    private static void drawTextRow(int x, int y, int w, int h, int index) {
        drawPanel(x, y, w, h);
        String[] lines = TextUtil.wrapText(itemDescriptions[index], '|', 157);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            graphics.drawTextColored(line, 10, y + (i + 1) * 13, 0, 0);
        }
    }

    /**
     * Builds the ranking from BattleScene.dialogTexts and inserts one of two fixed names at
     * position savedState, choosing by whether variable 41 is 3 or more; closes on dismiss.
     */
    public static void showRankingList() {
        int running = 1;
        Vector list = new Vector();
        for (int i = 0; i < BattleScene.dialogTexts.length; i++) {
            list.addElement(BattleScene.dialogTexts[i]);
        }
        String mine = GameManager.variables[41] >= 3 ? "叶云志" : "林云志";
        list.insertElementAt(mine, BattleScene.savedState);
        while (running != 0) {
            GameManager.getCanvas();
            if (Device.isDismissed()) {
                running = 0;
            }
            drawRankingList(list);
            GameManager.flush();
        }
    }

    /**
     * 94-pixel column centred on the screen, rows 25 pixels apart from panelY + 33; entries equal
     * to either name showRankingList may insert get a distinct colour.
     */
    private static void drawRankingList(Vector list) {
        int h = 208;
        int w = 94;
        int x = Device.getWidth() - w >> 1;
        int y = Device.getHeight() - 208 >> 1;
        drawHeadFrame(GameMenus.graphics, x, y, w, h, true, true);
        GameMenus.graphics.drawFrame(1, x, y, w, h, 3606536);
        GameMenus.graphics.drawFrame(1, x + 1, y + 1, w - 2, h - 2, 12757562);
        GameMenus.graphics.drawFrame(1, x + 2, y + 2, w - 4, h - 4, 3748370);
        GameMenus.graphics.drawSpriteFrame(frameImage, x, y, w, h);
        GameMenus.graphics.drawText("排行榜", Device.getWidth() / 2, panelY + 5, 17, 16711680);
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.elementAt(i);
            int color = 0;
            if (name.equals("林云志") || name.equals("叶云志")) {
                color = 65535;
            }
            GameMenus.graphics.drawText(name, Device.getWidth() / 2, panelY + 33 + i * 25, 17, color);
        }
    }

    /**
     * The help text goes through showPackage, with '|' separating lines.
     */
    public static void showHelp() {
        showPackage("游戏帮助",
                "【游戏描述】|一段武林的传说，|两代人纠葛的命运。|仇恨，亲情。|爱情，责任。|铁与血，情与火。|是谁站在武林之巅？|君临天下！||【操作说明】|方向键（上、下、左、右）|或数字键（2、4、6、8）：|控制菜单指令或角色移动。|方向键（中）或数字（5）键：|确定/对话/攻击。|左软键：|确定/游戏中调出商城或增值菜单。|右软键：|返回/游戏中调出系统菜单。|*、0、#技能键。|9键切换状态||【客服】电话：|000-00000000-000|客服邮箱:|service@mail.example");
    }

    /**
     * Spends the upgrade price at once; the result says whether the spend succeeded, not merely
     * whether it could.
     */
    private static boolean canAffordUpgrade(Item item) {
        int cost = item.upgradePrice();
        return playerData.spendGold(cost);
    }
}
