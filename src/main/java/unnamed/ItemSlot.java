package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemSlot extends Item {

	public static byte[] extraFlags;

	public ItemSlot(int id) {
		super(id);
	}

	public ItemSlot(int id, int extra) {
		super(id);
	}

	public ItemSlot(int category, int id, int count) {
		super(id);
	}

	public static void initSlots() {
	}

	public static ItemSlot read(DataInputStream in) throws IOException {
		return null;
	}

	public void write(DataOutputStream out) throws IOException {
	}

	public int getCategory() {
		return 0;
	}

	public int getExtra() {
		return 0;
	}

	public int getIconIndex() {
		return 0;
	}

	public int getRequiredLevel() {
		return 0;
	}

	public int getPrice() {
		return 0;
	}

	public int getHpRestore() {
		return 0;
	}

	public int getMpRestore() {
		return 0;
	}

	public int getAttackBonus() {
		return 0;
	}

	public int getDefenseBonus() {
		return 0;
	}

	public int getDodgeBonus() {
		return 0;
	}

	public int getCritBonus() {
		return 0;
	}

	public int getBonusX() {
		return 0;
	}

	public int getRegenBonus() {
		return 0;
	}

	public int getManaRegenBonus() {
		return 0;
	}

	public int getLuckBonus() {
		return 0;
	}
}
