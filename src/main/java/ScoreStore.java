/*
 * Persists progress in a MIDP record store named GameScores as 24 records holding one 16-bit value
 * each, with record ID = index + 1. IDs 1-10 hold bag item types, 11-20 stored item types, and
 * 21-24 level, experience, gold and unlocked slots. openStore fills an empty store with zero
 * records on first run. saveAll writes each value through saveValue, and loadScores reads them
 * back into static fields of the shop, battle and tile classes. Record store and I/O errors are
 * caught, so a failed read or write leaves the affected values as they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 记录存储类，处理游戏数据的保存和加载
public class ScoreStore {
    /**
     * Shared by all methods and null when closed or never opened. In that case loadScores and
     * saveValue open it again.
     */
    private static RecordStore recordStore; // 记录存储对象
    /**
     * True only when openStore found an empty store and filled it.
     */
    public static boolean firstRun; // 是否首次运行
    /**
     * The canvas's scene 24 reads and clears this and saveRequested to choose between loading and
     * saving.
     */
    public static boolean loadRequested; // 加载请求标志
    public static boolean saveRequested; // 保存请求标志
    
    // 打开记录存储
    public static void openStore() {
        ScoreStore.firstRun = false;
        
        try {
            ScoreStore.recordStore = RecordStore.openRecordStore("GameScores", true);
            // An empty store means a first run. 24 zero records are added, then saveAll overwrites
            // them with the values currently in memory.
            if (ScoreStore.recordStore.getNumRecords() == 0) {
                ScoreStore.firstRun = true;
                writeDefaultRecords();
                saveAll();
            }
        } catch (RecordStoreException ex) {
        }
        
    }
    
    // 写入默认记录
    public static void writeDefaultRecords() {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        DataOutputStream oData = new DataOutputStream(oStream);
        
        try {
            byte[] zeroRecord;
            try {
                // Every default record is the same two-byte zero short.
                oData.writeShort(0);
                zeroRecord = oStream.toByteArray();
                oData.close();
            } catch (IOException ioEx) {
                // Turns an I/O failure into a store exception so that it also ends in closeStore.
                throw new RecordStoreException();
            }
            
            for (int i = 0; i < 24; ++i) {
                // On a fresh store these records get IDs 1 to 24 in order, matching the index + 1
                // used by the read and write methods.
                ScoreStore.recordStore.addRecord(zeroRecord, 0, zeroRecord.length);
            }
        } catch (RecordStoreException recordEx) {
            // Closing resets the store to null, so later loads and saves reopen it.
            closeStore();
        }
        
    }
    
    // 加载分数
    public static void loadScores() {
        
        if (ScoreStore.recordStore == null) {
            try {
                ScoreStore.recordStore = RecordStore.openRecordStore("GameScores", true);
                if (ScoreStore.recordStore.getNumRecords() == 0) {
                    writeDefaultRecords();
                }
            } catch (RecordStoreException ex) {
            }
            
            // A store that could not be opened or filled leaves every value as it was.
            if (ScoreStore.recordStore == null) {
                return;
            }
        }
        
        try {
            for (int i = 0; i < 24; ++i) {
                // A record that throws an IOException is skipped and the rest are still read. A
                // store exception stops the whole loop, and any values not yet read keep their old
                // contents.
                byte[] tempRecord = ScoreStore.recordStore.getRecord(i + 1);
                if (tempRecord != null) {
                    try {
                        ByteArrayInputStream iStream = new ByteArrayInputStream(tempRecord);
                        DataInputStream iData = new DataInputStream(iStream);
                        if (i < 10) {
                            ShopPanel.bagItems[i][0] = iData.readShort();
                        } else if (i >= 10 && i < 20) {
                            ShopPanel.storedItems[i - 10][0] = iData.readShort();
                        } else if (i == 20) {
                            BattleScreen.level = iData.readShort();
                        } else if (i == 21) {
                            BattleScreen.experience = iData.readShort();
                        } else if (i == 22) {
                            BattleScreen.gold = iData.readShort();
                        } else if (i == 23) {
                            TileScene.unlockedSlots = iData.readShort();
                        }
                        
                        iData.close();
                    } catch (IOException ioEx) {
                    }
                    
                }
            }
        } catch (RecordStoreException recordEx) {
            
        }
        
    }
    
    public static void closeStore() {
        if (ScoreStore.recordStore != null) {
            try {
                ScoreStore.recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            
            ScoreStore.recordStore = null;
        }
        
    }
    
    /**
     * Writes value as a two-byte short into record recordIndex + 1, reopening the store (and
     * filling it if empty) when it is closed. Only the low 16 bits are kept, so 40000 reads back
     * as -25536.
     */
    public static void saveValue(int recordIndex, int value) {
        try {
            byte[] tempRecord;
            try {
                ByteArrayOutputStream oStream = new ByteArrayOutputStream();
                DataOutputStream oData = new DataOutputStream(oStream);
                oData.writeShort(value);
                tempRecord = oStream.toByteArray();
                oData.close();
            } catch (IOException ioEx) {
                throw new RecordStoreException();
            }
            
            if (ScoreStore.recordStore != null) {
                ScoreStore.recordStore.setRecord(recordIndex + 1, tempRecord, 0, tempRecord.length);
            } else {
                ScoreStore.recordStore = RecordStore.openRecordStore("GameScores", true);
                if (ScoreStore.recordStore.getNumRecords() == 0) {
                    writeDefaultRecords();
                }
                
                if (ScoreStore.recordStore != null) {
                    ScoreStore.recordStore.setRecord(recordIndex + 1, tempRecord, 0, tempRecord.length);
                }
            }
        } catch (RecordStoreException ex) {
        }
        
    }
    
    /**
     * Writes all 24 records in the layout loadScores reads. Only column 0 of each item row, the
     * item type, is saved, which is why prices are recomputed after a load.
     */
    public static void saveAll() {
        for (int i = 0; i < 10; ++i) {
            saveValue(i, ShopPanel.bagItems[i][0]);
            
            saveValue(10 + i, ShopPanel.storedItems[i][0]);
            
        }
        
        saveValue(20, BattleScreen.level);
        saveValue(21, BattleScreen.experience);
        saveValue(22, BattleScreen.gold);
        saveValue(23, TileScene.unlockedSlots);
    }
}
