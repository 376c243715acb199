import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoreStoreTest {
    /** The value saved at a record index of the "GameScores" store. */
    static int stored(int index) throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameScores", false);
        byte[] record = store.getRecord(index + 1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record)).readShort();
    }

    @Test
    public void saveAndLoadRoundTripCutsValuesTo16Bits() throws Exception {
        Phone.start();
        assertEquals("a new store holds 24 records", 24, RecordStore.openRecordStore("GameScores", false).getNumRecords());
        BattleScreen.gold = 40000;
        BattleScreen.experience = 1500;
        ShopPanel.bitem[9][0] = 3;
        ScoreStore.saveAll();
        ScoreStore.closeStore();
        BattleScreen.gold = 0;
        BattleScreen.experience = 0;
        ShopPanel.bitem[9][0] = -1;
        ScoreStore.loadScores();
        assertEquals(-25536, BattleScreen.gold);
        assertEquals(1500, BattleScreen.experience);
        assertEquals(3, ShopPanel.bitem[9][0]);
    }
}
