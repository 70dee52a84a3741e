package com.norrevex.simplechurch.data;

public class AttendanceRecord {
    public Long uid;
    public String fname;
    public String lname;
    public String name;
    public boolean hasPicture;

    /**
     * Terms must already be lowercase. Counts the terms that start some word: "Mary Ann" with
     * {"ma","an"} gives 2 = 2, so true. Empty terms always match.
     */
    public boolean nameContains(String[] terms) {
        int matched = 0;
        String[] words = name.toLowerCase().split(" ");
        for (String term : terms) {
            for (String word : words) {
                if (word.startsWith(term)) {
                    matched += 1;
                    break;
                }
            }
        }
        return matched == terms.length;
    }
}
