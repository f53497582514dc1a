/*
 * Runs the game's front end: the constructor builds the dialog engine, init shows the splash
 * screens, loads the game modules and asks whether music is on, and runMainMenu loops frame by
 * frame until an entry starts, loads or leaves the game. Progress is saved in the record store
 * "p63_record", where record 1 holds the state that writeState writes and readState reads back in
 * the same order, and record 2 holds extra data. Loading keeps the player's kind, skin and state
 * as pending values, which createScene applies to the player of the next scene built and then
 * resets to -1.
 */
package unnamed;

import cn.x6game.p63.XMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MainMenuScreen extends GameManager {

	public static Device screen;

	/**
	 * Cached by showSplash the first time it runs.
	 */
	public static Canvas graphics;

	/**
	 * One byte per slot, 143 in all; clearSaveData zeroes them, and record 1 stores them in index
	 * order right after the mode byte.
	 */
	public static byte[] flags = new byte[143];

	public static DialogBuilder gameEngine;

	/**
	 * Read from the application properties each time a screen object is constructed.
	 */
	String tj1Url = XMIDlet.getInstance().getAppProperty("Tj1Url");

	int state = 0;

	String feeNotice = "温馨提示：免费下载（不含通信费）游戏过程中会收取部分功能费，具体资费游戏中会提示确认。";

	/**
	 * Passes 80 to the GameManager constructor, then builds and sets up the dialog engine kept in
	 * the static gameEngine field.
	 */
	public MainMenuScreen() {
		super(80);
		initEngine();
	}

	/**
	 * Sets the inherited mode to 17; the new-game entry calls it, while loading overwrites mode
	 * from the save instead.
	 */
	public static void resetMode() {
		mode = 17;
	}

	private void initEngine() {
		gameEngine = new DialogBuilderImpl();
		gameEngine.setup();
	}

	/**
	 * Builds the GameScreen for the scene and hands it any values left pending by readState: each
	 * value other than -1 is applied to the player once and reset to -1, so later scenes do not
	 * apply it again. When the scene has no player, the pending values stay for the next scene.
	 */
	protected EntityList createScene(int sceneId, int startX, int startY) {
		EntityList scene = new GameScreen(sceneId, startX, startY);
		if (scene.player != null) {
			if (pendingKind != -1) {
				scene.player.id = pendingKind;
				pendingKind = -1;
			}

			if (pendingSkin != -1) {
				scene.player.level = pendingSkin;
				pendingSkin = -1;
			}

			if (pendingState != -1) {
				scene.player.setState(pendingState, true);
				pendingState = -1;
			}
		}

		return scene;
	}

	/**
	 * Runs the splash, module setup and the blocking music question in that order, so the menu
	 * later starts with the modules loaded and the music choice set.
	 */
	protected void init() {
		// 得到全局的显示对象和画布对象
		showSplash();
		initModules();
		chooseMusicSetting();
	}

	protected void shutdown() {
		XMIDlet.exitApp();
	}

	protected void onIdle() {
	}

	/**
	 * Initializes each game module's static data, then sets the graphics language to "ZK".
	 */
	public void initModules() {
		GameMenus.loadResources();
		Skill2.initSkills();
		BattleScene.initStatics();
		ItemSlot.initSlots();
		GameScreen.resetState();
		Monster.init();
		Device.getGraphics().setLanguage("ZK");
	}

	/**
	 * Channels 190 and 352, read as a number from string entry 5, first get an extra logo centered
	 * on a filled screen. Every run then shows the main logo centered on a cleared screen, with
	 * the year image bottom-centered one pixel above the edge. Each screen is held for 1500 ms, so
	 * this blocks the caller for 1.5 or 3 seconds.
	 */
	public static void showSplash() {
		SpriteLoader logo;
		if (graphics == null) {
			graphics = Device.getGraphics();
		}

		if (Integer.parseInt(MathUtil.getString((byte) 5)) == 190
				|| Integer.parseInt(MathUtil.getString((byte) 5)) == 352) {
			logo = SpriteLoader.load("/logo_uc.png");
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
			Device.flush();
			graphics.drawImage(logo, Device.getWidth() / 2,
					Device.getHeight() / 2, 3);
			Device.flush();
			logo = null;
			sleep(1500L);
		}

		Canvas canvas = graphics;
		logo = SpriteLoader.load("/x6_logo.png");
		SpriteLoader yearImage = SpriteLoader.load("/x6_2009.png");
		canvas.setColor(0);
		canvas.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		canvas.drawImage(logo, Device.getWidth() / 2, Device.getHeight() / 2, 3);
		canvas.drawImage(yearImage, Device.getWidth() / 2, Device.getHeight() - yearImage.getHeight()
				- 1, 3);
		Device.flush();
		logo = null;
		yearImage = null;
		sleep(1500L);
	}

	/**
	 * Redraws the prompt each frame until OK or cancel is pressed; OK turns music on and cancel
	 * turns it off, so the method never returns without a choice.
	 */
	public static void chooseMusicSetting() {
		boolean waiting = true;

		while (waiting) {
			Canvas canvas = getCanvas();
			canvas.setAlpha(0);
			canvas.drawTitle("是否开启音乐？", 16777215);
			canvas.drawChoices("是", "否");
			if (Device.isOkPressed()) {
				TextUtil.musicOn = true;
				waiting = false;
			} else if (Device.isCancelPressed()) {
				TextUtil.musicOn = false;
				waiting = false;
			}

			flushFrame();
		}

	}

	/**
	 * Loads the cover art and builds the entry list for the current channel. It then loops one
	 * frame per pass, drawing the menu and acting on OK until an entry clears the running flag.
	 */
	public void runMainMenu() {
		TextUtil.playMusic(0, true);
	    int newGameEntry=0,continueEntry=1,helpEntry=2,settingsEntry=3; 
	    int aboutEntry=4,exitEntry=5,linkEntry=6,siteEntry=7;
	    int arrowOffset = 0;
	    SpriteLoader[] images = new SpriteLoader[4];

	    // Slots 0 and 1 both hold the arrow image; slots 2 and 3 load cover_2.png and cover_3.png,
	    // used as the entry strip and the background.
	    for (int index = 0; index < images.length; ++index) {
	      if(index!=0&&index!=1)
	    	  images[index] = SpriteLoader.load(new StringBuffer().append("/cover_").append(index).append(".png").toString());
	      else images[index] = SpriteLoader.load("/fengmianjiantou.png");
		}
	   
	    int[] menuItems = null;
	    int[] menuFrames = null;
	    // UC mode adds a seventh entry: channels 144, 130, 190, 352, 248 and 292 get the link
	    // entry 6, and other channels get the site entry 7; otherwise only six entries are shown.
	    // menuItems and menuFrames hold the same values, so the strip frame drawn is the entry id
	    // itself.
	    if (MathUtil.isUcMode()) {
	      int channelId = Integer.parseInt(XMIDlet.getInstance().getAppProperty("Channel-ID"));
	      if (channelId == 144 ||channelId==130|| channelId == 190 || channelId == 352||channelId==248||channelId==292){
	    	  menuItems = new int[]{newGameEntry, continueEntry, helpEntry, aboutEntry,settingsEntry,linkEntry,exitEntry};
		      menuFrames = new int[]{newGameEntry, continueEntry, helpEntry, aboutEntry,settingsEntry,linkEntry,exitEntry};
		  } else {
	        menuItems = new int[]{newGameEntry, continueEntry, helpEntry,aboutEntry,settingsEntry, siteEntry, exitEntry };
	        menuFrames = new int[]{newGameEntry, continueEntry, helpEntry,aboutEntry,settingsEntry, siteEntry, exitEntry };
	      }
	    } else {
	      menuItems = new int[]{newGameEntry, continueEntry, helpEntry, aboutEntry,settingsEntry,exitEntry };
	      menuFrames = new int[]{newGameEntry, continueEntry, helpEntry, aboutEntry,settingsEntry,exitEntry };
	    }

	    boolean running = true;
	    int selection = 0;
	    while (running) {
	      Canvas canvas = getCanvas();
	      // The index comes back from GameMenus each frame, and menuFrames[selection] and
	      // menuItems[selection] rely on it staying below menuItems.length.
	      selection = GameMenus.moveIndexPrevious(selection, menuItems.length, true);
	      canvas.drawImage(images[3], 0,0,0);
	      int centerX = Device.getWidth() / 2;
	      int centerY = Device.getHeight() - 20;
	      // Draws the strip frame for the selected entry at the bottom center; the arrows are then
	      // placed half the strip's width out to each side.
	      canvas.drawSprite(images[2], 1, 9, 0, menuFrames[selection], false, false, centerX, centerY, 33);
	      arrowOffset=0;
	      // Every third tick the arrows move 3 pixels outward, which makes them pulse; the right
	      // arrow is the same image drawn with the first flip flag set.
	      if (tickCount() % 3 == 0) {
	        arrowOffset =3;
	      }
	      canvas.drawFlipped(images[0], false, false, centerX - images[2].getWidth() / 2 - arrowOffset, centerY - 3, 40);
	      canvas.drawFlipped(images[0], true, false, centerX + images[2].getWidth() / 2 + arrowOffset, centerY - 3, 36);
	      if (Device.isOkPressed()) {
	    	  
            // Each case acts on the entry id, not its position, so the same cases serve every menu
            // layout.
            switch (menuItems[selection]) {
              case 0:
                // New game: clears in-memory progress, resets the mode and drops any pending
                // player values before opening scene 1.
                running = false;
                clearSaveData();
                resetMode();
                pendingKind = -1;
                pendingSkin = -1;
                pendingState = -1;
                openScene(1);
                break;
              case 1:
                // The menu ends whether or not a save loads; scene 1 opens only when continueGame
                // reports success.
                running = false;
                if (continueGame()) {
                  openScene(1);
                }
                break;
              case 2:
                GameMenus.showHelp();
                break;
              case 3:
                // Choice 0 turns music on and restarts track 0 looping; any other result turns it
                // off and stops playback.
                String[] options = new String[]{"音乐开启", "音乐关闭"};
                int choice = GameMenus.selectOption("游戏设置", options, true);
                if (choice == 0) {
                  TextUtil.musicOn = true;
                  TextUtil.playMusic(0, true);
                } else {
                  TextUtil.musicOn = false;
                  TextUtil.stopMusic();
                }
                break;
              case 4:
            	  
                GameMenus.showPackage("游戏关于", MathUtil.getString((byte) 1));
                break;
              case 5:
                // In UC mode, once the exit is confirmed, the channel from string entry 5 picks
                // which URL string is offered, and accepting opens it and exits at once.
                // Declining, or taking the default site offer, still falls through to exiting the
                // game.
                if (MathUtil.isUcMode()) {
                  if (GameMenus.confirmDialog("是否确定退出游戏？")) {
                    int channelId = Integer.parseInt(MathUtil.getString((byte) 5));
                    // 按渠道号提示跳转
                    if(channelId==130){
                    	if(GameMenus.confirmDialog("是否跳转至更多游戏？")){
                    	    	XMIDlet.openUrl(MathUtil.getString((byte) 25),true);
                    	        GameManager.exitGame();
                    	    }
                    }else if (channelId == 144) {
                      if (GameMenus.confirmDialog("是否跳转至更多游戏？")) {
                    	  XMIDlet.openUrl(MathUtil.getString((byte) 26), true);
                        GameManager.exitGame();
                      }
                    }else if (channelId == 190 || channelId == 352) {
                        if (GameMenus.confirmDialog("是否跳转至UCWEB游戏中心？")) {
                        	XMIDlet.openUrl(MathUtil.getString((byte) 29), true);
                          GameManager.exitGame();
                        }
                      }else if(channelId==248){
                    	  if (GameMenus.confirmDialog("是否跳转至更多游戏？")) {
                        	  XMIDlet.openUrl(MathUtil.getString((byte) 27), true);
                            GameManager.exitGame();
                          } 
                      }else if(channelId==292){
                    	  if (GameMenus.confirmDialog("是否跳转至更多游戏？")) {
                        	  XMIDlet.openUrl(MathUtil.getString((byte) 30), true);
                            GameManager.exitGame();
                          } 
                      } else if (GameMenus.confirmDialog("是否跳转至星海官网？")) {
                        XMIDlet.openUrl(MathUtil.getString((byte) 21), true);
                      }
                      running = false;
                      GameManager.exitGame();
                  }
                } else if (GameMenus.confirmDialog("是否确定退出游戏？")) {
                  running = false;
                  GameManager.exitGame();
                }
                break;
              case 6:
                // Keys are released before and after opening the link so the press that chose it
                // is not read again; the menu ends only if openUrl returns true, otherwise it
                // keeps running.
                Device.releaseKeys();
                // 按渠道号打开对应链接
                int channelId = Integer.parseInt(MathUtil.getString((byte) 5));
                if(channelId==130){
                    if (XMIDlet.openUrl(MathUtil.getString((byte) 25),false))
                        running = false; 
               }else if (channelId == 144) {
                       if (XMIDlet.openUrl(MathUtil.getString((byte) 26),false)) 
                         running = false;
               }else if (channelId == 190 || channelId == 352) {
            	   if (XMIDlet.openUrl(MathUtil.getString((byte) 29),false)) 
                       running = false;
                   }else if(channelId==248){
                 	  if (XMIDlet.openUrl(MathUtil.getString((byte) 27),false)) 
                          running = false;
                   }else if(channelId==292){
                 	  if (XMIDlet.openUrl(MathUtil.getString((byte) 30),false)) 
                          running = false;
                   } else  {
                 	   if (XMIDlet.openUrl(MathUtil.getString((byte) 21),false)) 
                                   running = false; 	  
                 	  }
            
             Device.releaseKeys();
                break;
              case 7:
					// Opens the site string, then asks the game to exit while leaving the loop
					// flag set.
					XMIDlet.openUrl(MathUtil.getString((byte) 21),true);	
					 GameManager.exitGame();
            	  running = true;
            	  break;
              case 10:
            	  Device.releaseKeys();
            	  if (XMIDlet.openUrl(XMIDlet.getProperty("GameCenterUrl"), false))
                      running = false;
                Device.releaseKeys();
            	  break;
            
            }
	      } else if (Device.isKeyHeld(Device.KEY_SOFT_RIGHT) ) {
	      }

	      flushFrame();
	    }
		
		
	}

	/**
	 * Draws a one-line progress bar at 90% of the screen height, with the percent label 5 pixels
	 * above it. The filled width scales with percent and is capped at the screen width from 100
	 * on; for example, 50 on a 240-pixel screen fills 120 pixels.
	 */
	protected void drawProgress(int percent) {
		Canvas canvas = Device.getGraphics();
		canvas.setAlpha(0);
		int barY = Device.getHeight() * 9 / 10;
		int maxPercent = 100;
		canvas.setColor(14540253);
		canvas.drawText(percent + "%", Device.getWidth() >> 1, barY - 5, 33);
		int barWidth = percent < maxPercent ? Device.getWidth() * percent / maxPercent
				: Device.getWidth();
		// Two outer lines, one pixel above and one below, frame a darker center track, and the
		// last color then covers that track from the left edge up to barWidth.
		canvas.setColor(7829367);
		canvas.drawLine(0, barY - 1, Device.getWidth(), barY - 1);
		canvas.drawLine(0, barY + 1, Device.getWidth(), barY + 1);
		canvas.setColor(3355443);
		canvas.drawLine(0, barY, Device.getWidth(), barY);
		canvas.setColor(16777215);
		canvas.drawLine(0, barY, barWidth, barY);
		String[] lines = TextUtil.wrapText("", '|', Device.getWidth());
		int lineHeight = 25;

		for (int i = 0; i < lines.length; ++i) {
			canvas.drawStringAt(lines[i], 0, 0 + lineHeight * i, 0, -1);
		}

		// Finally draws the current entry of frames over the whole screen and flushes it.
		canvas.drawRegion(frames[frameIndex], 0, 0, Device.getWidth(),
				Device.getHeight(), -1);
		Device.flush();
		Device.getGraphics().setAlpha(0);
	}

	/**
	 * Resets in-memory progress by calling resetAll, zeroing all flags and setting stageLoaded to
	 * true. If the store holds a second record, that record is read back; any store error is
	 * ignored.
	 */
	public static void clearSaveData() {
		resetAll();

		for (int i = 0; i < flags.length; ++i) {
			flags[i] = 0;
		}

		BattleScene.stageLoaded = true;

		try {
			RecordStore store = RecordStore.openRecordStore("p63_record", true);
			if (store.getNumRecords() > 1) {
				readRecord(2, store);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Serializes record 1 with writeState or record 2 with writeExtra and stores it in
	 * "p63_record", creating the store if needed; any other id writes no record. Errors are only
	 * printed.
	 */
	public static void saveRecord(int recordId) {
		byte[] data = null;
		RecordStore store = null;
		ByteArrayOutputStream bytes = null;
		DataOutputStream out = null;

		try {
			store = RecordStore.openRecordStore("p63_record", true);
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			switch (recordId) {
			case 1:
				writeState(out);
				break;
			case 2:
				writeExtra(out);
			}

			out.flush();
			data = bytes.toByteArray();
			// Record ids are assigned in order from 1, so adding into an empty store creates
			// record 1 and the next add creates record 2; later saves overwrite in place.
			if (recordId == 1) {
				if (store.getNumRecords() < 1) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} else if (recordId == 2) {
				// 记录 1 不存在时先写入一字节占位
				if (store.getNumRecords() < 1) {
					store.addRecord(new byte[1], 0, 1);
					store.addRecord(data, 0, data.length);
				} else if (store.getNumRecords() < 2) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(2, data, 0, data.length);
				}
			}
			store.closeRecordStore();
			out.close();
			bytes.close();
			data = null;
			store = null;
			bytes = null;
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Layout of record 1, which readState must read in the same order: one int per stats entry,
	 * then three shorts for the player's id, level and variant (all -1 without a player), then the
	 * mode byte, one byte per flag, and finally the battle data from BattleScene.saveAll.
	 */
	private static void writeState(DataOutputStream out) throws IOException {
		int i;
		for (i = 0; i < GameManager.stats.length; ++i) {
			out.writeInt(GameManager.stats[i]);
		}
		if (currentScreen.player != null) {
			out.writeShort(currentScreen.player.id);
			out.writeShort(currentScreen.player.level);
			out.writeShort(currentScreen.player.variant);
		} else {
			out.writeShort(-1);
			out.writeShort(-1);
			out.writeShort(-1);
		}
		// Only the low 8 bits are kept and readState reads the byte back signed, so the mode
		// round-trips only within -128 to 127.
		out.writeByte(mode);

		for (i = 0; i < flags.length; ++i) {
			out.writeByte(flags[i]);
		}
		BattleScene.saveAll(out);
	}

	private static void writeExtra(DataOutputStream out) {
	}

	/**
	 * Reads record 1, and record 2 if present, and returns true once both reads finish. With an
	 * empty store it shows a no-save message instead: a success popup in battle mode, otherwise
	 * text pages. Any exception is printed and, since loaded is set only after the reads, the
	 * result stays false.
	 */
	public static boolean continueGame() {
		boolean loaded = false;

		try {
			RecordStore store = RecordStore.openRecordStore("p63_record", true);
			if (store.getNumRecords() > 0) {
				readRecord(1, store);
				if (store.getNumRecords() > 1) {
					readRecord(2, store);
				}

				loaded = true;
			} else if (BattleScene.inBattleMode) {
				GameMenus.showSuccess("无存档", 0);
			} else {
				GameMenus.showTextPages(null, "无存档", 5, 5, false);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loaded;
	}

	/**
	 * Fetches the record's bytes and decodes them with the reader for its id; other ids are
	 * fetched but not decoded. A one-byte record resets progress through clearSaveData instead of
	 * being decoded.
	 */
	private static void readRecord(int recordId, RecordStore store) throws IOException, RecordStoreException {
		byte[] data = store.getRecord(recordId);
		// 一字节的记录只是占位
		if (data.length == 1) {
			clearSaveData();
		} else {
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bytes);
			switch (recordId) {
			case 1:
				readState(in);
				break;
			case 2:
				readExtra(in);
			}

			in.close();
			bytes.close();
		}

	}

	/**
	 * Restores stats, mode and flags directly but keeps the player's three values as pending, so
	 * the next createScene applies them; after the battle data is loaded, restoreState receives
	 * the mode and those values.
	 */
	private static void readState(DataInputStream in) throws IOException {
		int i;
		for (i = 0; i < GameManager.stats.length; ++i) {
			GameManager.stats[i] = in.readInt();
		}
		pendingKind = in.readShort();
		pendingSkin = in.readShort();
		pendingState = in.readShort();

		mode = in.readByte();

		for (i = 0; i < flags.length; ++i) {
			flags[i] = in.readByte();
		}
		BattleScene.loadAll(in);
		restoreState(GameManager.mode, pendingKind, pendingSkin, pendingState);
	}

	/**
	 * Writes straight into GameManager.stats with no range check, so an index outside the array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void setValue(int index, int value) {
		GameManager.stats[index] = value;
	}

	private static void readExtra(DataInputStream in) {
	}
}
