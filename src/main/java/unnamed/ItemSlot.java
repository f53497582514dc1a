package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The item as BattleScene names it. The storage and the table are Item's; this class adds the
 * constructors, the save format and BattleScene's spellings.
 */
public class ItemSlot extends Item {

	/** One saved flag byte per item id. Nothing reads them yet; they only travel with the save. */
	public static byte[] extraFlags;

	/** One new item at the table's starting level. */
	public ItemSlot(int id) {
		super(id);
	}

	/** One item at upgrade level extra. */
	public ItemSlot(int id, int extra) {
		super(id, extra, 1);
	}

	/** A stack of count items (medicine). */
	public ItemSlot(int category, int id, int count) {
		super(id, table[id][LEVEL], count);
		this.category = category;
	}

	/**
	 * Loads the item table once; the shop flags come with it, and extraFlags gets one byte per id.
	 */
	public static void initSlots() {
		loadTable();
		extraFlags = new byte[names.length];
	}

	/** Reads what write wrote: id, count, upgrade level. */
	public static ItemSlot read(DataInputStream in) throws IOException {
		int id = in.readShort();
		int count = in.readShort();
		ItemSlot item = new ItemSlot(id, in.readByte());
		item.count = count;
		return item;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeShort(id);
		out.writeShort(count);
		out.writeByte(extra);
	}

	public int getCategory() {
		return itemId();
	}

	public int getExtra() {
		return rarity();
	}

	public int getIconIndex() {
		return value(ICON);
	}

	public int getRequiredLevel() {
		return value(REQUIRED_LEVEL);
	}

	/** The price the hero gets for one when selling. */
	public int getPrice() {
		return sellPrice();
	}

	/** Percent of max HP. */
	public int getHpRestore() {
		return value(HP);
	}

	/** Percent of max MP. */
	public int getMpRestore() {
		return value(MP);
	}

	public int getAttackBonus() {
		return bonus(ATTACK);
	}

	public int getDefenseBonus() {
		return bonus(DEFENSE);
	}

	public int getDodgeBonus() {
		return bonus(DODGE);
	}

	public int getCritBonus() {
		return bonus(CRIT);
	}

	/** Stun (击晕), added to posBonusX. */
	public int getBonusX() {
		return bonus(STUN);
	}

	/** Qi recovery (回气), added to regenRate. */
	public int getRegenBonus() {
		return bonus(REGEN);
	}

	/** Constitution (根骨), added to manaRegen. */
	public int getManaRegenBonus() {
		return bonus(ROOT);
	}

	/** Life steal (吸血), added to luckValue. */
	public int getLuckBonus() {
		return bonus(STEAL);
	}
}
