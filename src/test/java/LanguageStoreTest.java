/*
 * These tests drive the MIDlet's LanguageStore class purely by reflection, because it is loaded
 * through the MIDlet's own class loader. The tree helper wipes the three update record stores and
 * builds a LanguageStore from a null table. It then places each update in the public records field
 * and calls storeDictionaries. Finally it builds the tree and renders the static language,
 * sub-language and entry arrays as one string. Each assertion compares that string, so the order
 * the arrays come back in matters. A status of "1" in a record adds a dictionary and "3" removes
 * it.
 */
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * LanguageStore on the shipped pairs (EN > DE: general travel, DE > EN: general) and dictionary
 * updates, run in the MIDlet's class loader, which finds the .properties files as a phone does.
 */
public class LanguageStoreTest {
  /**
   * Held as a Class and called only through reflection, since the copy from the MIDlet's loader is
   * not the test loader's own class.
   */
  static Class<?> store;

  @BeforeClass
  public static void start() throws Exception {
    // Phone.start launches the emulator and MIDlet only on its first call, so the MIDlet access
    // used on the next line exists.
    Phone.start();
    store=MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader().loadClass("unnamed.LanguageStore");
  }

  /**
   * Builds one dictionary record in the update format, with the code repeated as the display name
   * (DICN), e.g. SL EN, TL FR, DIC business, s "1".
   */
  private static Hashtable<String,Object> dictionary(String source,String target,String dictionary,String s) {
    Hashtable<String,Object> record=new Hashtable<String,Object>();
    record.put("SL",source);
    record.put("TL",target);
    record.put("DIC",dictionary);
    record.put("DICN",dictionary);
    record.put("s",s);
    return record;
  }

  /** Stores each update in turn, then builds the tree and shows it as "A > B: x y|...". */
  @SafeVarargs
  private static String tree(Hashtable<String,Object>... updates) throws Exception {
    // Opening with create set first makes sure each store exists, so the delete cannot fail on a
    // missing store. Every tree call therefore starts from the shipped pairs alone.
    for(String name:new String[]{"LANGUAGEUPDATES","DICTIONARYUPDATES","ABBREVIATIONLONGFORM"}) {
      RecordStore.openRecordStore(name,true).closeRecordStore();
      RecordStore.deleteRecordStore(name);
    }
    // The cast makes newInstance receive one null argument instead of a null varargs array.
    Object languageStore=store.getConstructor(Hashtable.class).newInstance((Object)null);
    for(Hashtable<String,Object> update:updates) {
      // Updates are stored one after another, so a later update can undo an earlier one, as the
      // tech and FR cases below rely on.
      store.getField("records").set(languageStore,update);
      store.getMethod("storeDictionaries").invoke(languageStore);
    }
    store.getMethod("buildLanguageTree").invoke(languageStore);
    StringBuilder tree=new StringBuilder();
    // Invoked with a null receiver, so these three methods are static. The rendered order, EN
    // before DE, is the order they return.
    for(String language:(String[])store.getMethod("getLanguageNames").invoke(null)) {
      for(String target:(String[])store.getMethod("getSubLanguages",String.class).invoke(null,language)) {
        tree.append(language).append(" > ").append(target).append(':');
        for(String entry:(String[])store.getMethod("getEntries",String.class,String.class).invoke(null,language,target)) {
          tree.append(' ').append(entry);
        }
        tree.append('|');
      }
    }
    return tree.toString();
  }

  /**
   * Keys the records "0", "1", ... in argument order.
   */
  private static Hashtable<String,Object> update(Object... records) {
    Hashtable<String,Object> update=new Hashtable<String,Object>();
    for(int i=0;i<records.length;i++) {
      update.put(""+i,records[i]);
    }
    return update;
  }

  @Test
  public void updatesAddDictionariesAndPairs() throws Exception {
    // With no updates, only the shipped pairs appear.
    assertEquals("EN > DE: general travel|DE > EN: general|",tree());
    assertEquals("EN > DE: general travel business medical|DE > EN: general|",
        tree(update(dictionary("EN","DE","business","1"),dictionary("EN","DE","medical","1"))));
    assertEquals("EN > DE: general travel|EN > FR: general business|DE > EN: general|",
        tree(update(dictionary("EN","FR","general","1"),dictionary("EN","FR","business","1"))));
  }

  @Test
  public void sameUpdateTwiceAddsOnce() throws Exception {
    // Storing the same business record twice still lists it once.
    assertEquals("EN > DE: general travel business|DE > EN: general|",
        tree(update(dictionary("EN","DE","business","1")),update(dictionary("EN","DE","business","1"))));
  }

  @Test
  public void disabledDictionaryGoes() throws Exception {
    assertEquals("EN > DE: travel|DE > EN: general|",tree(update(dictionary("EN","DE","general","3"))));
    assertEquals("EN > DE: general|DE > EN: general|",tree(update(dictionary("EN","DE","travel","3"))));
    // Removing both EN > DE dictionaries drops the pair and leaves EN with no sub-language at all.
    assertEquals("DE > EN: general|",tree(update(dictionary("EN","DE","general","3"),dictionary("EN","DE","travel","3"))));
    // tech is added then disabled, while technical, a different code, stays.
    assertEquals("EN > DE: general travel|EN > FR: technical|DE > EN: general|",
        tree(update(dictionary("EN","FR","technical","1"),dictionary("EN","FR","tech","1")),update(dictionary("EN","FR","tech","3"))));
    assertEquals("EN > DE: general travel|DE > EN: general|",
        tree(update(dictionary("EN","FR","general","1"),dictionary("EN","FR","business","1")),
            update(dictionary("EN","FR","general","3"),dictionary("EN","FR","business","3"))));
  }
}
