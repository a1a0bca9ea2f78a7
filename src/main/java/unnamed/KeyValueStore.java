/*
 * Wraps one named MIDP record store and stores strings as their default-encoded bytes; open must
 * be called before any other method and close afterwards. Records are used in three ways: raw by
 * record id, as "key=value" lines searched by key, or as one record holding a counted list of
 * recent strings in DataOutputStream form.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class KeyValueStore {
  private RecordStore store;
  private String storeName;
  public KeyValueStore(String storeName) {
    this.storeName=storeName;
  }
  public final void open() throws RecordStoreException {
    // The second argument creates the store if it does not exist yet.
    store=RecordStore.openRecordStore(storeName,true);
  }
  public final void addRecord(String text) throws RecordStoreNotOpenException, RecordStoreException {
      store.addRecord(text.getBytes(),0,text.getBytes().length);
  }
  public final void setRecord(int recordId, String text) throws RecordStoreException {
      store.setRecord(recordId,text.getBytes(),0,text.getBytes().length);
  }
  /**
   * Scans records 1..n in order and returns the text after the first '=' of the first record whose
   * text before it equals key, or null if none matches. A record with no '=' makes substring
   * throw.
   */
  public final String getValue(String key) throws RecordStoreNotOpenException, RecordStoreException {
    String s,temp,value=null;
    int l,index;
    for(l=0;l<store.getNumRecords();l++) {
      temp=getRecord(l+1);
      index=temp.indexOf("=");
      s=temp.substring(0,index);
      if(key.equals(s)) {
        value=temp.substring(index+1);
        break;
      }
    }
    return value;
  }
  /**
   * Replaces the first record whose key matches, or else appends a new "key=value" record, so keys
   * stay unique while only this method writes them. Reading splits on the first '=', so a value
   * may contain '=' but a key may not.
   */
  public final void putValue(String key, String value) throws RecordStoreException {
    String s,temp;
    int i,index;
    for(i=0;i<store.getNumRecords();i++) {
      temp=getRecord(i+1);
      index=temp.indexOf("=");
      s=temp.substring(0,index);
      if(key.equals(s)) {
        setRecord(i+1,s+"="+value);
        return;
      }
    }
    addRecord(key+"="+value);
  }
  public final String getRecord(int recId) throws RecordStoreException {
    // Record ids start at 1; a record with no data yields null bytes and is returned as null.
    byte[] b=store.getRecord(recId);
      if(b==null)
        return null;
      return new String(b);
  }
  public final int getRecordCount() throws RecordStoreNotOpenException {
      return store.getNumRecords();
  }
  /**
   * Keeps up to maxNumberOfItems strings, or any number when it is -1, in record listRecordId as
   * an int count followed by that many UTF strings, oldest first. A null, empty or already present
   * string leaves the list unchanged. When the store is empty, a one-entry record is added under
   * whatever id the store assigns.
   */
  public final void addToRecentList(String str, int listRecordId,int maxNumberOfItems) throws RecordStoreException, IOException {
    if(str==null||str.equals(""))
      return;
    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    DataOutputStream dos=new DataOutputStream(baos);
    if(store.getNumRecords()==0) {
      dos.writeInt(1);
      dos.writeUTF(str);
      dos.flush();
      byte b[]=baos.toByteArray();
      store.addRecord(b,0,b.length);
      return;
    }
    byte[] b=store.getRecord(listRecordId);
    ByteArrayInputStream bais=new ByteArrayInputStream(b);
      DataInputStream dis=new DataInputStream(bais);
    int l=0;
      int n=dis.readInt();
      // The count is capped at the maximum, and the loop skips the first n - max + 1 old entries
      // to make room. Example: with max 10 and 10 stored, entry 1 is skipped, entries 2..10 are
      // kept and the new string is appended, count 10.
      if(n>=maxNumberOfItems && maxNumberOfItems!=-1)
        dos.writeInt(maxNumberOfItems);
      else
        dos.writeInt(n+1);
      while(l++<n) {
        String entry=dis.readUTF();
        // Returning here discards the partly written buffer, so a duplicate is neither moved nor
        // stored twice.
        if(entry.equals(str)) {
          return;
        }
        // a full list drops its oldest entries, down to one less than the maximum
        if(maxNumberOfItems!=-1 && l<=n-maxNumberOfItems+1) {
          continue;
        } else {
          dos.writeUTF(entry);
        }
      }
      dos.writeUTF(str);
      dos.flush();
      b=baos.toByteArray();
      bais.close();
      dis.close();
      baos.close();
      dos.close();
      store.setRecord(listRecordId,b,0,b.length);
  }
  /**
   * Reads the layout written by addToRecentList, always from record 1; returns null when the store
   * is empty or the count is 0.
   */
  public final String[] getList() throws RecordStoreException, IOException {
    if(store.getNumRecords()==0) {
      return null;
    }
    String[] list=null;
    byte[] b=store.getRecord(1);
    ByteArrayInputStream bais=new ByteArrayInputStream(b);
      DataInputStream dis=new DataInputStream(bais);
      int len=dis.readInt();
      if(len>0) {
        list=new String[len];
        for(int l=0;l<len;l++) {
          list[l]=dis.readUTF();
        }
      }
      bais.close();
      dis.close();
      return list;
  }
 
  public final void close() throws RecordStoreNotOpenException, RecordStoreException {
    store.closeRecordStore();
 
  }
}
