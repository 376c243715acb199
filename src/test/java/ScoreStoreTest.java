/*
 * Reads the "GameScores" record store directly to check how ScoreStore writes and reads it.
 * ScoreStore's indices start at 0 and RMS record IDs at 1, so stored adds 1, and each record
 * starts with a 16-bit short. The test saves after closing the store to show that it reopens, and
 * checks that 40000 comes back as -25536. It then swaps in a record store manager with no space
 * left.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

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
        // 40000 does not fit a signed short, so it is stored as 40000 − 65536 = −25536.
        assertEquals(-25536, stored(22));
        ScoreStore.closeStore();
        BattleScreen.gold = 0;
        // Loading after a close reopens the store and puts record 22 into gold.
        ScoreStore.loadScores();
        assertEquals(-25536, BattleScreen.gold);

        // A full device: the store opens empty and takes no default records.
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        // Closing first makes the next load open the store through the new manager.
        ScoreStore.closeStore();
        ScoreStore.loadScores();
        assertEquals("loading keeps the values", -25536, BattleScreen.gold);
        // With no space available, this save must still return without an exception for the test
        // to pass.
        ScoreStore.saveValue(22, 5);
    }
}
