/*
 * Moves items between bag and storage in the keeper's storage scene (11). Two DOWN presses aim the
 * cursor at the bag and two UP presses at the storage. Each move goes to the first free slot on
 * the other side, and a full side refuses the move.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StorageTest {
    @Test
    public void itemsMoveBetweenBagAndStorageWhileThereIsRoom() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        MainCanvas scenes = phone.scenes();
        phone.meetKeeper();
        phone.hold(Canvas.RIGHT, 1);
        phone.choose();
        assertEquals("the storage", 11, scenes.scene);
        ShopPanel.bagItems[0][0] = 0;
        ShopPanel.bagItems[0][1] = 100;
        // From here, choose moves bag slot 0 into storage slot 0.
        phone.hold(Canvas.DOWN, 1);
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("stored", 0, ShopPanel.storedItems[0][0]);
        assertEquals(-1, ShopPanel.bagItems[0][0]);
        // Filling storage slots 1 to 9 leaves no free slot for the next item.
        for (int i = 1; i < 10; i++) {
            ShopPanel.storedItems[i][0] = 1;
        }
        ShopPanel.bagItems[0][0] = 4;
        phone.choose();
        assertEquals("no room in the storage", 4, ShopPanel.bagItems[0][0]);

        for (int i = 0; i < 10; i++) {
            ShopPanel.bagItems[i][0] = 4;
        }
        phone.hold(Canvas.UP, 1);
        phone.hold(Canvas.UP, 1);
        phone.choose();
        assertEquals("no room in the bag", 0, ShopPanel.storedItems[0][0]);
        // Freeing slot 5 makes it the first free bag slot, so the stored item lands there.
        ShopPanel.bagItems[5][0] = -1;
        phone.choose();
        assertEquals("taken back", 0, ShopPanel.bagItems[5][0]);
        assertEquals(100, ShopPanel.bagItems[5][1]);
        assertEquals(-1, ShopPanel.storedItems[0][0]);
        ShopPanel.bagItems[5][0] = -1;
        ShopPanel.storedItems[0][0] = 2;
        phone.choose();
        // A type-2 item comes back priced 1000, although only its type was set in storage.
        assertEquals("a ruby taken back keeps its price", 1000, ShopPanel.bagItems[5][1]);
    }
}
