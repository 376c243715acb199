// Stand-in for the billing library's launch-counted trial (not rebuilt here). It answers unpaid:
// the trial is always in force. The launches used are kept in a record store of their own, and
// once they reach the fixed limit the trial has expired.
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TrialOnLaunches {

    private static final String STORE = "TrialLaunches";

    private static final int LIMIT = 5;

    public static boolean expirationOnLaunches(MIDlet midlet) {
        return launchesUsed() >= LIMIT;
    }

    public static void setIsCheckedExpiration() {
        byte[] data = { (byte) (launchesUsed() + 1) };
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    private static int launchesUsed() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            int used = store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
            store.closeRecordStore();
            return used;
        } catch (RecordStoreException e) {
            // A store that cannot be read counts as a spent trial.
            return LIMIT;
        }
    }
}
