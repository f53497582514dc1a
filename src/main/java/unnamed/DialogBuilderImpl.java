package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's purchase code: keeps the offers GameConfig registers, the bought counts in record
 * store GameConfig.getRecordStoreName(), and runs one purchase per writeSlot call through the
 * billing service (SmsBilling).
 */
public class DialogBuilderImpl extends DialogBuilder {

	/** Offer ids run from 1 to 12. */
	static final int SLOTS = 16;

	/** True while a purchase dialog holds the game. */
	static boolean open;

	/** True while a charge waits for the billing service's answer. */
	static boolean charging;

	String[][] descriptions = new String[SLOTS][];

	String[][] successTexts = new String[SLOTS][];

	String[] ownedTexts = new String[SLOTS];

	int[] icons = new int[SLOTS];

	/** 1 for an offer that can be bought once only (double EXP, the story). */
	int[] oneTime = new int[SLOTS];

	/** The price in yuan. */
	int[] prices = new int[SLOTS];

	int[] extras = new int[SLOTS];

	public DialogBuilderImpl() {
		itemCounts = new int[SLOTS];
	}

	public void addItem(int id, int icon, String[] description, String[] success, int a, int b, int c, String alreadyOwned) {
		icons[id] = icon;
		descriptions[id] = description;
		successTexts[id] = success;
		oneTime[id] = a;
		prices[id] = b;
		extras[id] = c;
		ownedTexts[id] = alreadyOwned;
	}

	/** GameConfig registers through GameContext.gameEngine, so this must be that object. */
	public void setup() {
		GameConfig.initGameData();
		load();
		apply();
		MathUtil.levelBonus = 8;
	}

	/** Passes the bought counts to GameData, then to the state the game reads. */
	static void apply() {
		GameConfig.loadPlayerStats();
		MathUtil.doubleExpMode = GameData.expMultiplier;
		MathUtil.extraGold = GameData.goldReward;
		MathUtil.continueFlag = GameData.storyUnlocked > 0 ? 1 : 0;
	}

	/**
	 * Shows the offer; on confirm asks the billing service, and only a paid answer is counted,
	 * saved and applied. An owned one-time offer shows its owned text and charges nothing.
	 */
	public boolean writeSlot(int slot) {
		if (itemCounts[slot] > 0 && (oneTime[slot] == 1 || ownedTexts[slot].length() > 0)) {
			showText(ownedTexts[slot].length() > 0 ? ownedTexts[slot] : join(successTexts[slot]));
			return false;
		}
		String offer = join(descriptions[slot]) + "|" + GameConfig.getCurrencyPrefix() + prices[slot] + "\u5143";
		if (!askOffer(offer)) {
			return false;
		}
		charging = true;
		boolean paid = SmsBilling.charge(slot, prices[slot]);
		charging = false;
		if (!paid) {
			return false;
		}
		itemCounts[slot]++;
		save();
		apply();
		showText(join(successTexts[slot]));
		return true;
	}

	/** The offer with the confirm/cancel buttons; true when confirmed. */
	protected boolean askOffer(String text) {
		String[] buttons = GameConfig.getDialogButtons();
		boolean result = false;
		boolean running = true;
		open = true;
		// Keys are read after the first flush, so the press that opened the offer (still reported
		// in the caller's frame) does not confirm it.
		while (running) {
			Canvas canvas = GameManager.getCanvas();
			drawLines(canvas, text);
			canvas.drawSoftKeys(buttons[0], buttons[1]);
			GameManager.flush();
			if (Device.isSelectPressed()) {
				result = true;
				running = false;
			} else if (Device.isCancelPressed()) {
				running = false;
			}
		}
		open = false;
		// The answer is used up: the caller's frame goes on after the dialog and must not read it.
		Device.releaseKeys();
		return result;
	}

	/** A message that stays until a key confirms or cancels it. */
	protected void showText(String text) {
		boolean running = true;
		open = true;
		while (running) {
			Canvas canvas = GameManager.getCanvas();
			drawLines(canvas, text);
			canvas.drawSoftKeys(GameConfig.getDialogButtons()[0], null);
			GameManager.flush();
			if (Device.isSelectPressed() || Device.isCancelPressed()) {
				running = false;
			}
		}
		open = false;
		Device.releaseKeys();
	}

	private static void drawLines(Canvas canvas, String text) {
		canvas.clear(0);
		String[] lines = GameConfig.splitText(text, '|', GameConfig.getRightX() - GameConfig.getMarginLeft());
		int y = GameConfig.getMarginTop() + GameConfig.getLineHeight();
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], GameConfig.getMarginLeft(), y, 20, 0xFFFFFF);
			y += GameConfig.getLineHeight();
		}
	}

	private static String join(String[] parts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** A missing or unreadable store leaves every count at 0, that is, nothing bought. */
	private void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(GameConfig.getRecordStoreName(), true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				int n = in.readInt();
				for (int i = 0; i < n && i < SLOTS; i++) {
					itemCounts[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(SLOTS);
			for (int i = 0; i < SLOTS; i++) {
				out.writeInt(itemCounts[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(GameConfig.getRecordStoreName(), true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
