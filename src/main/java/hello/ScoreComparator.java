/*
 * Orders score records, stored as decimal text, by numeric value so that a higher score comes
 * first in a sorted record enumeration.
 */
package hello;

import javax.microedition.rms.RecordComparator;

final class ScoreComparator implements RecordComparator {
	 public final int compare(byte score1[], byte score2[]) {
        String s1 = new String(score1);
        String s2 = new String(score2);
        int diffScore = Integer.parseInt(s1) - Integer.parseInt(s2);
        if (diffScore == 0) {
            return EQUIVALENT;
        }
        if (diffScore < 0) {
            return FOLLOWS;
        } else {
            return PRECEDES;
        }
    }
}
