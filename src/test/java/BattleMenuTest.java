/*
 * Drives the in-battle menu on floor one through the Phone harness, opening each entry in turn and
 * checking the scene the controller moves to. The skill picker is tried at level 3 by pushing its
 * cursor right four times. The item panel is tried by planting an item type in a bag slot and
 * setting health and magic before each use. Each visit starts from scene 1 and must return there.
 * The menu's cursor carries over between visits, so a single DOWN each time reaches the next
 * entry.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleMenuTest {
    @Test
    public void battleMenuShowsObjectivesSkillsItemsAndStats() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        phone.calmEnemies();
        MainCanvas scenes = phone.scenes();
        phone.battleMenu();
        assertEquals("the battle menu", 16, scenes.scene);
        phone.choose();
        assertEquals("objectives", 18, scenes.scene);
        phone.back();
        assertEquals(1, scenes.scene);

        // Level 3 bounds the skill cursor: four RIGHT presses still end on skill index 2.
        BattleScreen.level = 3;
        phone.battleMenu();
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("skills", 8, scenes.scene);
        for (int i = 0; i < 4; i++) {
            phone.hold(Canvas.RIGHT, 1);
        }
        phone.choose();
        assertEquals("level 3 reaches the third skill and no further", 2, BattleScreen.selectedSkill);
        assertEquals(1, scenes.scene);

        // {type, health, magic, health after, magic after}, each used from the next bag slot until
        // the cursor stops at the row's last: a lotus adds 64 health and a lotus root 32 magic, up
        // to level 3's 192 and 112; a ruby, a sapphire and an amethyst fill one, the other, both.
        int[][] uses = {{0, 10, 40, 74, 40}, {1, 10, 40, 10, 72}, {2, 10, 10, 192, 10}, {3, 10, 10, 10, 112},
            {4, 10, 10, 192, 112}, {0, 150, 40, 192, 40}, {1, 100, 100, 100, 112}};
        phone.battleMenu();
        // The menu kept its cursor on skills, so one DOWN now reaches items.
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("items", 7, scenes.scene);
        for (int i = 0; i < uses.length; i++) {
            // The slot is clamped at 4, so uses 5 and 6 refill and spend slot 4 again. For
            // example, use 5 gives a lotus to 150 health: 150 + 64 would be 214, capped at level
            // 3's 192.
            int slot = Math.min(i, 4);
            ShopPanel.bagItems[slot][0] = uses[i][0];
            BattleScreen.hp = uses[i][1];
            BattleScreen.magicPower = uses[i][2];
            phone.choose();
            assertEquals("health after use " + i, uses[i][3], BattleScreen.hp);
            assertEquals("magic after use " + i, uses[i][4], BattleScreen.magicPower);
            assertEquals("used up", -1, ShopPanel.bagItems[slot][0]);
            phone.hold(Canvas.RIGHT, 1);
        }
        phone.back();
        assertEquals(1, scenes.scene);

        phone.battleMenu();
        // One DOWN from items, where the cursor was left, reaches stats.
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("stats", 6, scenes.scene);
        phone.choose();
        assertEquals(1, scenes.scene);
        phone.battleMenu();
        // One more DOWN from stats lands on the last entry, which closes the menu without a scene
        // of its own.
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("cancel", 1, scenes.scene);
    }
}
