/*
 * Keeps scores as text records in the record store named ScoreList and reads back the top three.
 * open must run before addScore, getScores or close, since each of them uses the store that open
 * sets.
 */
package hello;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore {
    RecordStore store = null;
    private RecordEnumeration enumerator = null;

    public ScoreStore() {
    }
    public final void open() {
        try {
            store = RecordStore.openRecordStore("ScoreList", true);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    public final void addScore(String score) {
        byte[] data = score.getBytes();
        try {
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    public final void close() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    public final String[] getScores() {

        String scoreList[] = {"Score 1 # --", "Score 2 # --", "Score 3 # --"};
        int index = -1;
        try {
            ScoreComparator scoreComparator = new ScoreComparator();
            // The comparator sorts highest first, and false takes a snapshot that later additions
            // do not change.
            enumerator = store.enumerateRecords(null, scoreComparator, false);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        // Each non-null record fills the next slot, and the loop stops once the third slot is
        // filled; slots left unfilled keep their -- text. Example: records 50, 120 and 80 give
        // 120, 80 and 50 in slots 1 to 3.
        while (enumerator.hasNextElement()) {
            try {
                byte[] record = enumerator.nextRecord();
                if (record != null) {
                    index++;
                    scoreList[index] = "Score " + (index + 1) + " # " + new String(record);
                    if (index != scoreList.length - 1) {
                        continue;
                    }
                } else {
                    continue;
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
                continue;
            }
            break;
        }
        // listRecordStores returns null when the suite has no record stores.
        if (RecordStore.listRecordStores() != null) {
            enumerator.destroy();
        }

        return scoreList;
    }
}
