/*
 * Exercises the item, shop, blacksmith and skill rules of BattleScene, ItemSlot and Skill2
 * directly on their static state, with no emulator. setUp rebuilds that state before each test,
 * and the save test calls it again by hand to mimic a new game. Tests add items into per-category
 * grids four cells wide, then sell, equip, upgrade, level skills or save and load, and assert cell
 * positions, counts, gold, levels and ids.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The inventory, shop, blacksmith and skill rules and the saved grids. */
public class ItemRulesTest {

	private BattleScene hero;

	@Before
	public void setUp() {
		Skill2.initSkills();
		ItemSlot.initSlots();
		BattleScene.skills = new Skill2[Skill2.count];
		for (int i = 0; i < Skill2.count; i++) {
			BattleScene.skills[i] = new Skill2(i);
		}
		BattleScene.equippedSkills = new Skill2[3];
		// A new game wears skills 0, 1 and 2 as the very objects held in skills; the save test
		// relies on this.
		System.arraycopy(BattleScene.skills, 0, BattleScene.equippedSkills, 0, 3);
		// One table serves attack, defence and speed: 100 plus 10 per step, so index 9 is 190, the
		// base the equip test expects at level 10.
		int[] table = new int[99];
		for (int i = 0; i < 99; i++) {
			table[i] = 100 + 10 * i;
		}
		BattleScene.baseAttack = table;
		BattleScene.baseDefense = table;
		BattleScene.baseSpeed = table;
		BattleScene.resetGrids();
		BattleScene.itemSlots[0] = new ItemSlot(0);
		BattleScene.itemSlots[1] = new ItemSlot(17);
		BattleScene.itemSlots[2] = new ItemSlot(28);
		BattleScene.itemSlots[3] = new ItemSlot(55);
		BattleScene.gold = 0;
		BattleScene.level = 1;
		hero = new BattleScene();
		// Equipping redraws the worn weapon on the hero's sprite.
		hero.setSprite(0, 0);
		Actor.player = hero;
	}

	@Test
	public void tablesAreInIdOrderAndStartingItemsFitTheirSlots() {
		String[][] items = Item.readTable("/items.txt");
		String[][] skills = Item.readTable("/skills.txt");
		for (int i = 0; i < items.length; i++) {
			assertEquals(String.valueOf(i), items[i][0]);
		}
		for (int i = 0; i < skills.length; i++) {
			assertEquals(String.valueOf(i), skills[i][0]);
		}
		for (int slot = 0; slot < 4; slot++) {
			assertEquals(slot, BattleScene.itemSlots[slot].getCategory());
			assertEquals(1, BattleScene.itemSlots[slot].getRequiredLevel());
		}
		ItemSlot chicken = new ItemSlot(4, 48, 1);
		assertEquals(4, chicken.itemId());
		assertTrue(chicken.getHpRestore() > 0);
		assertTrue(Skill2.count >= 9 && Icon.defaultFrame == Skill2.count);
		for (int i = 0; i < Skill2.count; i++) {
			assertEquals(i < 5, BattleScene.skills[i].canEquip());
		}
	}

	@Test
	public void medicineStacksTo99AndTheRestStartsANewStack() {
		// 95 then 10 of id 48: the first stack caps at 99 and the 6 left open a second; id 40
		// takes the third cell, and the last single 48 tops the second stack up to 7 instead of
		// opening a fourth cell.
		BattleScene.addItemStacked(4, 48, 95, 0);
		BattleScene.addItemStacked(4, 48, 10, 0);
		BattleScene.addItemStacked(4, 40, 3, 0);
		BattleScene.addItemStacked(4, 48, 1, 0);
		ItemSlot[][] grid = BattleScene.getSlotGrid(4);
		assertEquals(99, grid[0][0].count);
		assertEquals(7, grid[0][1].count);
		assertEquals(40, grid[0][2].id);
		assertNull(grid[0][3]);
	}

	@Test
	public void fullGridGrowsAndSellingClosesTheGap() {
		// Seventeen items of id 56 overflow the 16 cells of four rows, so the grid grows a fifth
		// row holding the last one.
		for (int i = 0; i < 17; i++) {
			BattleScene.addItemStacked(3, 56, 1, 0);
		}
		ItemSlot[][] grid = BattleScene.getSlotGrid(3);
		assertEquals(5, grid.length);
		assertEquals(56, grid[4][0].id);
		// Selling the seventh item, at [1][2], pays 300 and shifts the later ones back a cell, so
		// the last lands at [3][3] and the fifth row empties.
		hero.consumeItem(grid[1][2], 1);
		grid = BattleScene.getSlotGrid(3);
		assertEquals(300, BattleScene.gold);
		assertEquals(56, grid[3][3].id);
		assertNull(grid[4][0]);

		BattleScene.addItemStacked(4, 42, 10, 0);
		ItemSlot stack = BattleScene.getSlotGrid(4)[0][0];
		// Selling 4 of a 10-stack of id 42 pays 80 each and leaves 6; selling those 6 empties the
		// cell.
		hero.consumeItem(stack, 4);
		// compaction rebuilds the stack, so it is fetched again
		stack = BattleScene.getSlotGrid(4)[0][0];
		assertEquals(6, stack.count);
		assertEquals(300 + 4 * 80, BattleScene.gold);
		hero.consumeItem(stack, 6);
		assertNull(BattleScene.getSlotGrid(4)[0][0]);
	}

	@Test
	public void equippingNeedsTheRequiredLevelAndSwapsWithTheWornItem() {
		BattleScene.addItemStacked(3, 57, 1, 0);
		BattleScene.level = 10;
		// At level 10 the id-57 item in cell [0][0] is worn and the old 55 takes its cell; attack
		// is the 190 base plus 38 from the new item.
		hero.addAt(3, 0, 0);
		assertEquals(57, BattleScene.itemSlots[3].id);
		assertEquals(55, BattleScene.getSlotGrid(3)[0][0].id);
		assertEquals(190 + 38 + 0 + 0, BattleScene.attackPower);
	}

	@Test
	public void upgradeCostRisesStopsAtMaxAndSurvivesCompaction() {
		BattleScene.addItemStacked(3, 57, 1, 0);
		BattleScene.addItemStacked(3, 58, 1, 0);
		ItemSlot sword = BattleScene.getSlotGrid(3)[0][1];
		// 1100 at rarity 0; a plain upgrade raises rarity to 1 and doubles the price to 2200.
		assertEquals(1100, sword.upgradePrice());
		assertTrue(sword.getUpgradeChance() > 0 && sword.getUpgradeChance() <= 100);
		sword.upgrade(false);
		assertEquals(2200, sword.upgradePrice());
		// Selling the id-57 item at [0][0] moves the upgraded 58 into that cell, and its rarity
		// and attack bonus, 58 + 11 = 69, come along.
		hero.consumeItem(BattleScene.getSlotGrid(3)[0][0], 1);
		ItemSlot moved = BattleScene.getSlotGrid(3)[0][0];
		assertEquals(58, moved.id);
		assertEquals(1, moved.rarity());
		assertEquals(58 + 58 / 5, moved.getAttackBonus());
		assertFalse(moved.isMaxLevel());
		// upgrade(true) jumps to the maximum, and a further plain upgrade leaves rarity at 6.
		moved.upgrade(true);
		assertTrue(moved.isMaxLevel());
		moved.upgrade(false);
		assertEquals(6, moved.rarity());
		assertTrue(new Item(0).isMaxLevel());
	}

	@Test
	public void skillLevelUpCostsMoreEachLevelUpToTheMaximum() {
		Skill2 skill = BattleScene.skills[0];
		// At level 1 the skill cost is 150 and the upgrade cost 500; one level up gives 165 and
		// 1000.
		assertEquals(150, hero.getSkillCost(0));
		assertEquals(500, skill.getUpgradeCost());
		skill.levelUp();
		assertEquals(2, skill.skillLevel);
		assertEquals(1000, skill.getUpgradeCost());
		assertEquals(165, hero.getSkillCost(0));
		while (!skill.isMaxLevel()) {
			skill.levelUp();
		}
		assertEquals(10, skill.level);
		skill.levelUp();
		assertEquals(10, skill.level);
	}

	@Test
	public void savedGridsSkillsAndFlagsReadBackAsTheyWere() throws Exception {
		// Saves a mixed state: 105 medicine split 99 and 6, seventeen category-1 items with ids 18
		// to 20 and rarities 0 and 1 filling five rows, a rarity-2 worn item, and skill 3 at level
		// 4 in the first skill slot.
		BattleScene.addItemStacked(4, 48, 95, 0);
		BattleScene.addItemStacked(4, 48, 10, 0);
		for (int i = 0; i < 17; i++) {
			BattleScene.addItemStacked(1, 18 + i % 3, 1, i % 2);
		}
		BattleScene.itemSlots[3] = new ItemSlot(57, 2);
		ItemSlot.extraFlags[5] = 1;
		BattleScene.skills[3].setLevel(4);
		BattleScene.equippedSkills[0] = BattleScene.skills[3];
		Hud.flags[2] = 7;
		Settings.value = 300;
		Settings.enabled = true;
		Notice.progress = 9;
		BattleScene.gold = 1234;
		BattleScene.level = 12;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BattleScene.saveAll(new DataOutputStream(bytes));

		// a new game leaves skills[0..2] themselves in the skill slots; loading must not renumber them
		setUp();
		// setUp leaves these alone, so they are zeroed here to prove that loading restores them.
		Hud.flags[2] = 0;
		Settings.value = 0;
		Settings.enabled = false;
		Notice.progress = 0;
		BattleScene.loadAll(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		ItemSlot[][] medicine = BattleScene.getSlotGrid(4);
		assertEquals(99, medicine[0][0].count);
		assertEquals(6, medicine[0][1].count);
		ItemSlot[][] armour = BattleScene.getSlotGrid(1);
		assertEquals(5, armour.length);
		for (int i = 0; i < 17; i++) {
			assertEquals(18 + i % 3, armour[i / 4][i % 4].id);
			assertEquals(i % 2, armour[i / 4][i % 4].rarity());
		}
		assertEquals(57, BattleScene.itemSlots[3].id);
		assertEquals(2, BattleScene.itemSlots[3].rarity());
		assertEquals(28, BattleScene.itemSlots[2].id);
		assertEquals(1, ItemSlot.extraFlags[5]);
		assertEquals(4, BattleScene.skills[3].skillLevel);
		assertEquals(3, BattleScene.equippedSkills[0].getId());
		assertEquals(1, BattleScene.equippedSkills[1].getId());
		for (int i = 0; i < Skill2.count; i++) {
			assertEquals(i, BattleScene.skills[i].getId());
		}
		assertEquals(4, BattleScene.equippedSkills[0].level);
		assertEquals(7, Hud.flags[2]);
		assertEquals(300, Settings.value);
		assertTrue(Settings.enabled);
		assertEquals(9, Notice.progress);
		assertEquals(1234, BattleScene.gold);
		assertEquals(12, BattleScene.level);
	}
}
