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
    public void aClosedStoreReopensToSaveAndLoadValuesCutTo16Bits() throws Exception {
        Phone.start();
        assertEquals("a new store holds 24 records", 24, RecordStore.openRecordStore("GameScores", false).getNumRecords());
        ScoreStore.closeStore();
        ScoreStore.saveValue(22, 40000);
        assertEquals(-25536, stored(22));
        ScoreStore.closeStore();
        BattleScreen.gold = 0;
        ScoreStore.loadScores();
        assertEquals(-25536, BattleScreen.gold);
    }
}
