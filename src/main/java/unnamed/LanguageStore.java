/*
 * Keeps language and dictionary update records in record stores and builds from them, together
 * with the base pairs in languagepair.properties, a static tree of languages, their dictionaries
 * and each dictionary's entries. storeLanguages and storeDictionaries write the incoming records
 * Hashtable into the LANGUAGEUPDATES, DICTIONARYUPDATES and ABBREVIATIONLONGFORM stores.
 * buildLanguageTree first calls loadPairs. loadPairs merges the base pairs with the
 * DICTIONARYUPDATES records into strings of the form "B,x#y*A" and their reversed forms.
 * buildLanguageTree then drops the languages disabled in LANGUAGEUPDATES and fills the static
 * languages array. getLanguageNames, getSubLanguages and getEntries only read that array, so
 * buildLanguageTree must run before them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Each instance wraps one batch of records, but the built tree lives in the static languages
 * field, so the last buildLanguageTree call on any instance decides what the getters return.
 */
public final class LanguageStore {

    /**
     * Input batch keyed by the decimal strings "0" to size()-1. Both store loops look up exactly
     * those keys, so a missing key gives a null record and a NullPointerException.
     */
    public Hashtable records = null;
    /**
     * Shared by all instances and by the static getters; null until buildLanguageTree runs.
     */
    public static LanguageEntry[] languages = null;
    /**
     * Output of findEntryIndex: an index into dictionaryEntries, or -1 when loadPairs has reset it
     * and nothing matched.
     */
    public int matchIndex = 0;
    /**
     * Items "B,x*A" built from DICTIONARYUPDATES records, with values merged by '#', kept while
     * loadPairs folds them into the base pairs.
     */
    public Vector dictionaryEntries;
    /**
     * Pairs "B,x#y*A" produced by loadPairs. reverseList holds the same pairs reversed at the same
     * indices, and buildLanguageTree relies on that because it reads both lists with one size.
     */
    public Vector translationPairs;
    public Vector reverseList;
    /**
     * When true, buildLanguageTree reads reverseList, so languages are grouped by the part of the
     * stored pairs before ',' instead of the part after '*'.
     */
    public boolean reverse;

    public LanguageStore(Hashtable records) {
        super();
        this.records = records;
    }

    /**
     * Each record must hold "s" and one more key; the first key and value left after removing "s"
     * are used, and a record with nothing else makes elementAt(0) throw. Removing "s" changes the
     * Hashtable held in records. For example {s=3, de=v} adds "de~3" to LANGUAGEUPDATES unless an
     * equal record exists, then passes de and v to putValue on ABBREVIATIONLONGFORM. A
     * RecordStoreException is printed, and the loop goes on with the next record.
     */
    public final void storeLanguages() {
        Enumeration e = null;
        int size = this.records.size();
        Hashtable h = new Hashtable();
        Vector keys = null;
        Vector elements = null;
        String key = null;
        String value = null;
        String status = null;
        for (int x = 0; x < size; x++) {
            keys = new Vector();
            elements = new Vector();
            h = (Hashtable) records.get("" + x);
            status = (String) h.get("s");
            h.remove("s");
            e = h.keys();
            while (e.hasMoreElements()) {
                keys.addElement(e.nextElement());
            }
            e = h.elements();
            while (e.hasMoreElements()) {
                elements.addElement(e.nextElement());
            }
            key = (String) keys.elementAt(0);
            value = (String) elements.elementAt(0);
            KeyValueStore kvs = new KeyValueStore("LANGUAGEUPDATES");
            try {
                kvs.open();
                // check in existing list
                if (!containsEntry(kvs, key + "~" + status)) {
                    kvs.addRecord(key + "~" + status);
                }
                kvs.close();
                kvs = new KeyValueStore("ABBREVIATIONLONGFORM");
                kvs.open();
                kvs.putValue(key, value);
                kvs.close();
            } catch (RecordStoreException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Stores each update as "TL,DIC*SL~s", the format loadPairs parses. With SL en, TL fr, DIC gen
     * and s 1 the record is "fr,gen*en~1", added only when no equal record exists. DICN is then
     * passed to putValue under the key SL+TL+DIC, here "enfrgen". A missing field appears as the
     * text "null" in both strings.
     */
    public final void storeDictionaries() {
        int size = this.records.size();
        Hashtable h = new Hashtable();
        String sourceLanguage = null;
        String targetLanguage = null;
        String dictionary = null;
        String description = null;
        String status = null;
        String tempKey = null;
        for (int x = 0; x < size; x++) {
            h = (Hashtable) records.get("" + x);
            sourceLanguage = (String) h.get("SL");
            targetLanguage = (String) h.get("TL");
            dictionary = (String) h.get("DIC");
            description = (String) h.get("DICN");
            status = (String) h.get("s");

            KeyValueStore kvs = new KeyValueStore("DICTIONARYUPDATES");
            try {
                kvs.open();
                tempKey = targetLanguage + "," + dictionary + "*" + sourceLanguage;
                // check in existing list
                if (!containsEntry(kvs, tempKey + "~" + status)) {
                    kvs.addRecord(tempKey + "~" + status);
                }
                kvs.close();
                kvs = new KeyValueStore("ABBREVIATIONLONGFORM");
                kvs.open();
                tempKey = sourceLanguage + targetLanguage + dictionary;
                kvs.putValue(tempKey, description);
                kvs.close();
            } catch (RecordStoreException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads record IDs 1 to count and returns true at a record equal to entry. Returns false at the
     * first record that has neither '=' nor '~'.
     */
    private static boolean containsEntry(KeyValueStore kvs, String entry) throws RecordStoreNotOpenException,
            RecordStoreException {
        String temp = null;
        int separatorIndex = -1;
        for (int ind = 0; ind < kvs.getRecordCount(); ind++) {
            temp = kvs.getRecord(ind + 1);
            // separator is '=' if present, else '~'
            if (temp.indexOf("=") > -1) {
                separatorIndex = temp.indexOf("=");
            } else {
                separatorIndex = temp.indexOf("~");
            }
            // Only whether a separator exists is used here; its position is not.
            if(separatorIndex == -1){
                return false;
            }
            if (temp.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before buildLanguageTree runs, languages is null and this throws NullPointerException. The
     * names come out in the order in which the languages were first seen in the pairs.
     */
    public static String[] getLanguageNames() {
        int size = LanguageStore.languages.length;
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = LanguageStore.languages[i].name;
        }
        return names;
    }

    /**
     * Returns null when no language has this name. A language whose dictionaries were all disabled
     * gives an empty array.
     */
    public static String[] getSubLanguages(String language) {
        int size = LanguageStore.languages.length;
        String[] names = null;
        for (int i = 0; i < size; i++) {
            if (language.equals(LanguageStore.languages[i].name)) {
                names = new String[LanguageStore.languages[i].dictionaries.length];
                for (int j = 0; j < LanguageStore.languages[i].dictionaries.length; j++) {
                    names[j] = LanguageStore.languages[i].dictionaries[j].name;
                }
            }
        }
        return names;
    }

    /**
     * Returns the array stored in the tree itself, not a copy, so changing it changes what later
     * calls see. Returns null when the language or dictionary is not found. When one language
     * holds two dictionaries with the same name, the later one wins.
     */
    public static String[] getEntries(String language, String subLanguage) {
        int size = LanguageStore.languages.length;
        String[] entries = null;
        for (int i = 0; i < size; i++) {
            if (language.equals(LanguageStore.languages[i].name)) {
                for (int j = 0; j < LanguageStore.languages[i].dictionaries.length; j++) {
                    if (subLanguage.equals(LanguageStore.languages[i].dictionaries[j].name)) {
                        entries = LanguageStore.languages[i].dictionaries[j].entries;
                    }
                }
            }
        }
        return entries;
    }

    /**
     * A language is the part of each pair after '*', and its dictionaries are the parts before
     * ','. For example, the pairs "fr,gen#med*en" and "de,gen*en" with reverse false give one
     * language en. en holds dictionary fr with entries gen and med, and dictionary de with entry
     * gen; if de is disabled, en holds only fr.
     */
    public final void buildLanguageTree() {
        String temp = null;
        String pairEntry = null;
        String language = null;
        Vector dictionaries = new Vector();
        Vector entryValues = new Vector();
        Vector languageList = new Vector();

        loadPairs();

        int size = this.translationPairs.size();
        KeyValueStore kvs = null;
        Vector disabledLanguages = new Vector();

        try {
            kvs = new KeyValueStore("LANGUAGEUPDATES");
            kvs.open();
            // Records are read in ID order, and the last status per language wins: "3" disables
            // it, "1" enables it again, and any other status is ignored. If the store fails, the
            // languages disabled up to that point still apply.
            for (int i = 0; i < kvs.getRecordCount(); i++) {
                temp = kvs.getRecord(i + 1);
                if (temp.substring(temp.indexOf("~") + 1).equals("3")) {
                    disabledLanguages.addElement(temp.substring(0, temp.indexOf("~")));
                } else if (temp.substring(temp.indexOf("~") + 1).equals("1")) {
                    if (disabledLanguages.contains((temp.substring(0, temp.indexOf("~"))))) {
                        disabledLanguages.removeElementAt(disabledLanguages.indexOf(temp.substring(0, temp.indexOf("~"))));
                    }
                }
            }
            kvs.close();
        } catch (Exception ex) {
            System.out.println("   exception in load languages   " + ex);
        }
        // Distinct languages are collected in the order first seen, skipping disabled ones.
        for (int i = 0; i < size; i++) {
            if (this.reverse == true) {
                pairEntry = (String) this.reverseList.elementAt(i);
            } else {
                pairEntry = (String) this.translationPairs.elementAt(i);
            }
            language = pairEntry.substring(pairEntry.indexOf("*") + 1);
            if (!languageList.contains(language)) {
                if (!disabledLanguages.contains(language)) {
                    languageList.addElement(language);
                }
            }
        }
        languages = new LanguageEntry[languageList.size()];
        for (int x = 0; x < languageList.size(); x++) {
            languages[x] = new LanguageEntry();
            languages[x].name = (String) languageList.elementAt(x);
            // dictionaries and entryValues are parallel lists for the current language. They are
            // cleared at the end of each pass, so the next language starts empty.
            for (int i = 0; i < size; i++) {
                if (this.reverse == true) {
                    pairEntry = (String) this.reverseList.elementAt(i);
                } else {
                    pairEntry = (String) this.translationPairs.elementAt(i);
                }
                language = pairEntry.substring(pairEntry.indexOf("*") + 1);
                if (languageList.elementAt(x).equals(language)) {
                    // A dictionary is left out when its own name is in the disabled list.
                    if (!disabledLanguages.contains(pairEntry.substring(0, pairEntry.indexOf(",")))) {
                        dictionaries.addElement(pairEntry.substring(0, pairEntry.indexOf(",")));
                        entryValues.addElement(pairEntry.substring(
                                pairEntry.indexOf(",") + 1,
                                pairEntry.indexOf("*")));
                    }
                }
            }
            languages[x].dictionaries = new DictionaryEntry[dictionaries.size()];

            for (int j = 0; j < dictionaries.size(); j++) {
                languages[x].dictionaries[j] = new DictionaryEntry();
                languages[x].dictionaries[j].name = (String) dictionaries.elementAt(j);
                languages[x].dictionaries[j].entries = splitEntries((String) entryValues.elementAt(j));
            }
            dictionaries.removeAllElements();
            entryValues.removeAllElements();
        }
    }

    /**
     * Splits on '#' only while a '#' sits after position 0, and the remainder is always added, so
     * at least one element comes back. "gen#med" gives gen and med, "gen#" gives gen and an empty
     * string, and "#a" stays as the single value "#a".
     */
    private static String[] splitEntries(String entries) {
        String[] values = null;
        String text = entries;
        Vector splitedValues = new Vector();
        while (text.indexOf("#") > 0) {
            splitedValues.addElement(text.substring(0, text.indexOf("#")));
            text = text.substring(text.indexOf("#") + 1);
        }
        splitedValues.addElement(text);
        values = new String[splitedValues.size()];
        splitedValues.copyInto(values);
        splitedValues.removeAllElements();
        return values;
    }

    /**
     * Sets matchIndex to the first entry with this target after '*' and this name before ','. If
     * nothing matches, matchIndex keeps its value, so loadPairs sets it to -1, no match, before.
     */
    private void findEntryIndex(String targetLang, String entry) {
        String existingEntry = null;
        String existingLang = null;
        String valueToAdd = null;
        // check in dictionary entries
        if (this.dictionaryEntries.size() > 0) {
            for (int ind = 0; ind < this.dictionaryEntries.size(); ind++) {
                existingEntry = (String) this.dictionaryEntries.elementAt(ind);
                existingLang = existingEntry.substring(existingEntry.indexOf("*") + 1);
                valueToAdd = existingEntry.substring(0, existingEntry.indexOf(","));
                if (targetLang.equals(existingLang) && entry.equals(valueToAdd)) {
                    this.matchIndex = ind;
                    return;
                }
            }
        }
    }

    /**
     * Index in item "B,x#y*A" of the whole value x or y equal to value, or -1.
     */
    private static int valueIndex(String item, String value) {
        // Wrapping the values in '#' makes only whole values match. For "fr,gen#med*en" and "med",
        // "#gen#med#" has "#med#" at 4 and ',' is at 2, so 2+1+4 gives 7, where med starts; the
        // leading '#' and the '#' searched for cancel out. "me" gives -1.
        int index = ("#" + item.substring(item.indexOf(",") + 1, item.indexOf("*")) + "#").indexOf("#" + value + "#");
        return index == -1 ? -1 : item.indexOf(",") + 1 + index;
    }

    /**
     * Builds translationPairs from three sources in order. First, DICTIONARYUPDATES records are
     * folded into dictionaryEntries. Next, the base pairs "0" to t-1 of languagepair.properties
     * are edited by the same records. Last, any dictionaryEntries items no base pair consumed are
     * added. The DICTIONARYUPDATES handle stays open from the first pass through the base-pair
     * loop and is closed after it. Any exception is printed and ends loading with the lists as
     * filled so far.
     */
    private void loadPairs()
    {
        try{
            String str = null;
            String pair = null;
            String subRecord = null;
            this.translationPairs = new Vector();
            this.reverseList = new Vector();
            String targetLang = null;
            String entry = null;
            String check = null;
            String langKey = null;
            String existingEntry = null;
            String valueToAdd = null;
            String existingValue = null;
            String initValue = "";
            String existingTarget = null;
            boolean subEntry = false;
            PropertyStore ps = new PropertyStore("languagepair.properties");
            KeyValueStore kvs = null;
            Vector enabledLanguages = new Vector();
            String status;
            try {
                kvs = new KeyValueStore("LANGUAGEUPDATES");
                kvs.open();
                if (kvs.getRecordCount() > 0) {
                    for (int i = 0; i < kvs.getRecordCount(); i++) {
                        str = kvs.getRecord(i + 1);
                        status = str.substring(str.indexOf("~") + 1);
                        entry = str.substring(0, str.indexOf("~"));
                        if (status.equals("1")) {
                            enabledLanguages.addElement(entry);
                        }
                    }
                }
                kvs.close();
            } catch (RecordStoreException e1) {
                e1.printStackTrace();
            }

            // handle disable entry
            kvs = new KeyValueStore("DICTIONARYUPDATES");
            kvs.open();
            this.dictionaryEntries = new Vector();
            if (kvs.getRecordCount() > 0) {
                // Each record is "B,x*A~s": entry is "B,x*A", targetLang is A, valueToAdd is B and
                // existingValue is x. matchIndex is reset to -1 before each search, so an index
                // from an earlier record is never reused.
                for (int j = 0; j < kvs.getRecordCount(); j++) {
                    existingTarget = null;
                    existingEntry = null;
                    check = kvs.getRecord(j + 1);
                    status = check.substring(check.indexOf("~") + 1);
                    entry = check.substring(0, check.indexOf("~"));
                    targetLang = check.substring(check.indexOf("*") + 1, check.indexOf("~"));
                    valueToAdd = check.substring(0, check.indexOf(","));
                    existingValue = check.substring(check.indexOf(",") + 1, check.indexOf("*"));
                    this.matchIndex = -1;
                    findEntryIndex(targetLang, valueToAdd);
                    // Status "1" with no item for this A and B appends the record. If such an item
                    // exists, x is merged into it, so "fr,gen*en~1" followed by "fr,med*en~1"
                    // gives the single item "fr,gen#med*en".
                    if (status.equals("1") && this.matchIndex == -1) {
                        dictionaryEntries.addElement(entry);
                    } else if (status.equals("1") && this.matchIndex != -1) {
                        existingEntry = (String) dictionaryEntries.elementAt(this.matchIndex);
                        String mergedValue = existingEntry.substring(existingEntry.indexOf(",") + 1,
                                existingEntry.indexOf("*"));
                        dictionaryEntries.removeElementAt(this.matchIndex);
                        dictionaryEntries.insertElementAt(valueToAdd + "," + mergedValue + "#" + existingValue + "*" + targetLang, this.matchIndex);
                        matchIndex = 0;
                    } else if (status.equals("3") && this.matchIndex != -1) {
                        existingEntry = (String) dictionaryEntries.elementAt(this.matchIndex);
                        if (valueIndex(existingEntry, existingValue) != -1) {
                            existingTarget = existingEntry.substring(0, valueIndex(existingEntry, existingValue));
                            subRecord = "";
                            // remove it from the list
                            dictionaryEntries.removeElementAt(this.matchIndex);
                            if (existingEntry.indexOf("#") != -1) {// sub entries are available
                                // The character after x tells where x sits. If it is '#', more
                                // values follow, so removing "gen" from "fr,gen#med*en" joins
                                // "fr," with "med*en". Otherwise it is '*' and x is last, so the
                                // '#' before x is trimmed, and removing "med" gives "fr,gen" plus
                                // "*en".
                                if (existingEntry.charAt(existingTarget.length() + existingValue.length()) == '#') {
                                    subRecord = existingEntry.substring(existingTarget.length() + existingValue.length() + 1);
                                } else {// value is the last sub entry
                                    existingTarget = existingTarget.substring(0, existingTarget.length() - 1);
                                    subRecord = existingEntry.substring(existingTarget.length() + existingValue.length() + 1);
                                }
                                dictionaryEntries.insertElementAt(existingTarget + subRecord, this.matchIndex);
                            }
                        }
                        matchIndex = 0;
                    }
                }
            }

            // check for dic entries disabled
            int pairCount = Integer.parseInt(ps.getString("t"));
            // Each base pair "B,x#y*A" is checked against every update record with the same A
            // after '*' and the same B before ','; records for other pairs are skipped.
            for (int i = 0; i < pairCount; i++) {
                pair = ps.getString("" + i);
                subEntry = false;
                if (kvs.getRecordCount() > 0) {// some dic entries updated
                    for (int k = 0; k < kvs.getRecordCount(); k++) {
                        entry = kvs.getRecord(k + 1);
                        status = entry.substring(entry.indexOf("~") + 1);
                        check = entry.substring(0, entry.indexOf(","));
                        targetLang = entry.substring(entry.indexOf("*") + 1, entry.indexOf("~"));
                        existingValue = entry.substring(entry.indexOf(",") + 1, entry.indexOf("*"));
                        existingEntry = pair.substring(pair.indexOf("*") + 1);
                        initValue = pair.substring(0, pair.indexOf(","));
                        // check if the entry belongs to this pair
                        if (existingEntry.equals(targetLang) && initValue.equals(check)) {
                            // Disabling uses the same splice as for dictionaryEntries. When the
                            // pair holds only x, subEntry marks it so it is left out of
                            // translationPairs.
                            if (status.equals("3") && valueIndex(pair, existingValue) != -1) {// mean to be disabled
                                existingTarget = pair.substring(0, valueIndex(pair, existingValue));
                                subEntry = false;
                                if (pair.indexOf("#") != -1) {// sub entries are available
                                    if (pair.charAt(existingTarget.length() + existingValue.length()) == '#') {
                                        subRecord = pair.substring(existingTarget.length() + existingValue.length() + 1);
                                    } else {// value is the last sub entry
                                        existingTarget = existingTarget.substring(0, existingTarget.length() - 1);
                                        subRecord = pair.substring(existingTarget.length() + existingValue.length() + 1);
                                    }
                                    pair = existingTarget + subRecord;
                                    subEntry = false;//to add the pair
                                } else {// single dictionary entry
                                    subEntry = true;//pair to be excluded
                                }
                            } else if (status.equals("1")) {
                                // A "1" adds the value before '*' and removes this pair's item,
                                // merged or not, from dictionaryEntries, so it is not added again
                                // at the end.
                                existingTarget = pair.substring(pair.indexOf("*"));
                                existingEntry = pair.substring(0, pair.indexOf("*"));
                                pair = existingEntry + "#" + existingValue + existingTarget;

                                this.matchIndex = -1;
                                findEntryIndex(targetLang, check);
                                if (this.matchIndex != -1) {
                                    dictionaryEntries.removeElementAt(this.matchIndex);
                                }
                            }
                        }
                    }
                    // A pair is added only if no equal string is already present and it was not
                    // marked for exclusion.
                    if (!this.translationPairs.contains(pair)) {// to avoid duplicates
                        if (langKey == null) {
                            if (subEntry == false) {
                                this.translationPairs.addElement(pair);
                            }
                        }
                    }
                } else if (!this.translationPairs.contains(pair)) {
                    this.translationPairs.addElement(pair);
                }

            }
            kvs.close();
            // Items still here had their status "1" records matched by no base pair, so each
            // becomes a pair of its own.
            if (this.dictionaryEntries != null && this.dictionaryEntries.size() > 0) {
                for (int j = 0; j < this.dictionaryEntries.size(); j++) {
                    entry = (String) this.dictionaryEntries.elementAt(j);
                    if (!this.translationPairs.contains(entry)) {
                        this.translationPairs.addElement(entry);
                    }
                }
            }
            // "B,x#y*A" read the other way is "A,x#y*B".
            for (int j = 0; j < this.translationPairs.size(); j++) {
                pair = (String) this.translationPairs.elementAt(j);
                // Each pair gets one reversed item at the same index, so "fr,gen*en" becomes
                // "en,gen*fr".
                this.reverseList.addElement(pair.substring(pair.indexOf("*") + 1) + pair.substring(pair.indexOf(","), pair.indexOf("*") + 1) + pair.substring(0, pair.indexOf(",")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One node of the tree: name is the text after '*' of the pairs read, and dictionaries holds
     * one node per pair for that name.
     */
    public static final class LanguageEntry {

        public String name;
        public DictionaryEntry[] dictionaries;
    }

    /**
     * name is the text before ',' of a pair, and entries holds the '#'-separated values given by
     * splitEntries.
     */
    public static final class DictionaryEntry {

        public String name;
        public String[] entries;
    }
}
