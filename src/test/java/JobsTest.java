/*
 * Runs end-to-end JUnit tests that drive the MIDlet in MicroEmulator through the Phone helpers,
 * picking entries, pressing commands, typing into fields and awaiting screens by title. The
 * asserted replies, such as "gut morgen" or "no recipient", come from the stub server the tests
 * run against. Phone starts once per class, and each test begins from the home screen. Some tests
 * seed record stores directly, and some reach app classes by reflection through the MIDlet's own
 * class loader so the classes match those the running MIDlet uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.KeyValueStore;

/**
 * Each job of the MIDlet once, as a user does it on the phone's screens.
 */
public class JobsTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Before
  public void home() throws Exception {
    Phone.home();
  }

  /**
   * Types into the "Text:" field, presses Translate and waits until the translation screen is back
   * after the call.
   */
  private static void translate(String text) throws Exception {
    Phone.type("Text:",text);
    Phone.command("Translate");
    Phone.await("Translate");
  }

  private static void openTranslation() throws Exception {
    Phone.choose("Translate");
    Phone.await("Translate");
  }

  /**
   * The account list is the fourth entry of the options list.
   */
  private static void openAccount() throws Exception {
    Phone.choose("Options");
    Phone.await("Options");
    Phone.choose("Account");
    Phone.await("Account");
  }

  /**
   * The target list carries the same "Languages" title as the source list.
   */
  private static void chooseLanguages(String source,String target) throws Exception {
    Phone.choose(source);
    Phone.await("Languages");
    Phone.choose(target);
  }

  @Test
  public void startShowsMainMenu() {
    // The order matches the entries appended in AppContext's constructor.
    assertEquals("Translate|Options|Help|About",Phone.entries());
    assertNotNull(Phone.find("Exit"));
  }

  @Test
  public void translateShowsTranslationAndKeepsText() throws Exception {
    openTranslation();
    Phone.type("Text:","Good morning");
    Phone.command("Translate");
    // The wait screen shows this status while the call runs.
    Phone.waiting("Translating...");
    Phone.await("Translate");
    assertTrue(Phone.form(),Phone.form().contains("gut morgen"));
    assertNotNull(Phone.find("Mail"));
    // A finished translation is added to the recent messages store.
    Phone.command("Last 10 messages");
    Phone.await("Last 10 messages");
    assertTrue(Phone.entries().contains("Good morning"));
    Phone.command("Back");
    Phone.await("Translate");
    // An empty text makes the stub answer with an error, shown as an alert.
    Phone.type("Text:","");
    Phone.command("Translate");
    assertEquals("TRANS_SER_ERROR",Phone.alert());
    Phone.await("Translate");
  }

  private static ClassLoader loader() {
    return MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader();
  }

  /** Two calls started one after the other each send their own method and report it. */
  @Test
  public void overlappingCallsKeepTheirMethods() throws Exception {
    // Each handler gets a proxy listener that records the handler's index and the first argument
    // of any callback, so only an onResult naming the right method matches.
    Class<?> listener=loader().loadClass("unnamed.ResultListener");
    Class<?> handler=loader().loadClass("unnamed.RequestHandler");
    final Vector<String> told=new Vector<String>();
    Object[] handlers=new Object[2];
    for(int i=0;i<2;i++) {
      final int n=i;
      handlers[i]=handler.getConstructor(listener).newInstance(Proxy.newProxyInstance(loader(),new Class<?>[]{listener},
          new InvocationHandler() {
            public Object invoke(Object proxy,Method method,Object[] args) {
              told.add(n+" "+args[0]);
              return null;
            }
          }));
    }
    Method execute=handler.getMethod("execute",String.class,Vector.class);
    Vector<Object> translate=new Vector<Object>();
    for(String param:new String[]{"hello","EN","DE","general"}) {
      translate.add(param);
    }
    Vector<Object> pause=new Vector<Object>();
    pause.add("me@example.com");
    execute.invoke(handlers[0],"translation.translate",translate);
    execute.invoke(handlers[1],"account.pause",pause);
    // Polls for up to 100 times 50 ms, 5 seconds.
    for(int i=0;i<100&&told.size()<2;i++) {
      Thread.sleep(50);
    }
    assertTrue(told.toString(),told.contains("0 translation.translate")&&told.contains("1 account.pause"));
    Phone.settle();
  }

  /** A list left empty, here the targets of English when its targets are disabled, can be left. */
  @Test
  public void emptyListCanBeLeft() throws Exception {
    // The records written here, per this test's comment, leave English without targets. The two
    // swaps that follow rebuild the language tree from them and restore the original direction.
    KeyValueStore updates=new KeyValueStore("LANGUAGEUPDATES");
    updates.open();
    updates.addRecord("DE~3");
    updates.addRecord("FR~3");
    updates.close();
    openTranslation();
    Phone.command("Swap");
    Phone.await("Translate");
    Phone.command("Swap");
    Phone.await("Translate");
    Phone.command("Languages");
    Phone.await("Languages");
    assertEquals("English",Phone.entries());
    Phone.choose("English");
    Phone.await("Languages");
    // An empty list shows one placeholder row, and Select on it goes back to the source list.
    assertEquals("No entries",Phone.entries());
    Phone.command("Select");
    Phone.await("Languages");
    assertEquals("English",Phone.entries());
    // Further records are written, and two more swaps rebuild the tree from them before the test
    // ends.
    updates.open();
    updates.addRecord("DE~1");
    updates.addRecord("FR~1");
    updates.close();
    Phone.command("Back");
    Phone.await("Translate");
    Phone.command("Swap");
    Phone.await("Translate");
    Phone.command("Swap");
    Phone.await("Translate");
  }

  @Test
  public void languagesAreChosenFromLists() throws Exception {
    openTranslation();
    Phone.command("Languages");
    Phone.await("Languages");
    assertTrue(Phone.entries().startsWith("English|German"));
    chooseLanguages("German","English");
    Phone.await("Translate");
    // Choosing a target also picks the pair's first dictionary, "general".
    assertTrue(Phone.form(),Phone.form().contains("Info: DE > EN (general)"));
    translate("gut morgen");
    assertTrue(Phone.form(),Phone.form().contains("good morning"));
    Phone.command("Back");
    Phone.choose("Options");
    Phone.await("Options");
    assertTrue(Phone.entries().startsWith("Languages DE > EN"));
    Phone.choose("Languages");
    Phone.await("Languages");
    // A choice started from the options list returns to a rebuilt options list.
    chooseLanguages("English","German");
    Phone.await("Options");
    assertTrue(Phone.entries().startsWith("Languages EN > DE (general)"));
  }

  @Test
  public void dictionaryIsChosenFromTheList() throws Exception {
    openTranslation();
    Phone.command("Dictionary");
    Phone.await("Dictionary");
    // These are the dictionaries of the default pair, English to German.
    assertEquals("general|travel",Phone.entries());
    Phone.choose("travel");
    Phone.await("Translate");
    translate("where is the station");
    // The stub's reply for the travel dictionary.
    assertTrue(Phone.form(),Phone.form().contains("wo ist der bahnhof|"));
    Phone.command("Back");
    Phone.choose("Options");
    Phone.await("Options");
    Phone.choose("Dictionary");
    Phone.await("Dictionary");
    Phone.choose("general");
    Phone.await("Options");
    assertTrue(Phone.entries().contains("(general)"));
  }

  @Test
  public void swapTranslatesTheOtherWay() throws Exception {
    openTranslation();
    translate("the dog");
    assertTrue(Phone.form(),Phone.form().contains("der hund"));
    // The field is cleared, but the swapped form still shows "the dog" because the last translated
    // text is kept as currentText.
    Phone.type("Text:","");
    Phone.command("Swap");
    Phone.await("Translate");
    assertTrue(Phone.form(),Phone.form().contains("Info: DE > EN (general)"));
    assertTrue(Phone.form(),Phone.form().contains("Text:the dog|"));
    translate("der hund");
    assertTrue(Phone.form(),Phone.form().contains("the dog|"));
    Phone.command("Swap");
    Phone.await("Translate");
    assertTrue(Phone.form(),Phone.form().contains("Info: EN > DE (general)"));
    assertTrue(Phone.form(),Phone.form().contains("Text:der hund|der hund|"));
  }

  @Test
  public void lastMessageIsTranslatedAgain() throws Exception {
    openTranslation();
    translate("hello");
    Phone.command("Back");
    openTranslation();
    Phone.command("Last 10 messages");
    Phone.await("Last 10 messages");
    Phone.choose("hello");
    Phone.await("Translate");
    assertTrue(Phone.form(),Phone.form().contains("Text:hello|hallo|"));
  }

  @Test
  public void translationIsMailed() throws Exception {
    // The stub server writes each sent mail into this file.
    File outbox=File.createTempFile("outbox",".txt");
    StubServer.outbox=outbox;
    openTranslation();
    translate("good dog");
    Phone.command("Mail");
    Phone.await("Mail");
    Phone.type("Subject:","Hi");
    Phone.command("Send");
    Phone.waiting("Sending...");
    // With no To address, the stub's error is shown, and the compose form returns.
    assertEquals("no recipient",Phone.alert());
    Phone.await("Mail");
    Phone.type("To:","friend@example.com");
    Phone.command("Send");
    // A successful send pops the compose form, back to the translation.
    assertEquals("Done",Phone.alert());
    Phone.await("Translate");
    String mail=new String(Files.readAllBytes(outbox.toPath()));
    // The body is the translation, kept from when the compose form was opened.
    assertTrue(mail,mail.contains("To: friend@example.com\nSubject: Hi\n\ngut hund"));
    Phone.command("Mail");
    Phone.await("Mail");
    Phone.command("Add recipient");
    Phone.await("Add recipient");
    assertTrue(Phone.entries().contains("friend@example.com"));
  }

  @Test
  public void recipientIsAddedFromTheList() throws Exception {
    // Seeds the recipient store directly, as a previous send would.
    KeyValueStore recipients=new KeyValueStore("RECIPIENTS");
    recipients.open();
    recipients.addToRecentList("pal@example.com",1,10);
    recipients.close();
    Phone.choose("Help");
    Phone.await("Help");
    Phone.choose("Report bugs");
    Phone.await("Mail");
    Phone.command("Add recipient");
    Phone.await("Add recipient");
    Phone.choose("pal@example.com");
    Phone.await("Mail");
    assertTrue(Phone.form(),Phone.form().contains("To:pal@example.com|"));
  }

  @Test
  public void ownAddressIsStoredAndTheTrialIsRefused() throws Exception {
    openAccount();
    assertEquals("E-mail address|Update data|Pause account|Resume account",Phone.entries());
    Phone.choose("E-mail address");
    Phone.await("E-mail address");
    // The address field has an empty label.
    Phone.type("","me@example.com");
    Phone.command("Next");
    Phone.waiting("Initializing...");
    // The stub refuses the trial, yet the address was stored before the call, as the From field
    // later shows.
    assertEquals("trial licence refused for me@example.com",Phone.alert());
    Phone.await("E-mail address");
    Phone.command("Back");
    Phone.await("Account");
    Phone.command("Back");
    Phone.await("Options");
    Phone.choose("Info");
    Phone.await("Information");
    // No days-left line appears, since activation never stored NOD.
    assertTrue(!Phone.form().contains("Days left"));
    Phone.command("Back");
    Phone.command("Back");
    Phone.choose("Help");
    Phone.await("Help");
    Phone.choose("Report bugs");
    Phone.await("Mail");
    assertTrue(Phone.form(),Phone.form().contains("From:me@example.com|"));
  }

  @Test
  public void updateDataChangesTheLists() throws Exception {
    for(int i=0;i<2;i++) {
      openAccount();
      Phone.choose("Update data");
      assertEquals("Done",Phone.alert());
      Phone.await("Account");
      Phone.command("Back");
      Phone.await("Options");
      Phone.choose("Languages");
      Phone.await("Languages");
      assertEquals("English|German|French",Phone.entries());
      chooseLanguages("German","English");
      Phone.await("Options");
      Phone.choose("Dictionary");
      Phone.await("Dictionary");
      assertEquals("general|Travel",Phone.entries());
      Phone.command("Back");
      Phone.choose("Languages");
      Phone.await("Languages");
      chooseLanguages("English","French");
      Phone.await("Options");
      Phone.choose("Languages");
      Phone.await("Languages");
      chooseLanguages("English","German");
      Phone.await("Options");
      Phone.command("Back");
    }
  }

  @Test
  public void accountIsPausedAndResumed() throws Exception {
    openAccount();
    Phone.choose("Pause account");
    Phone.waiting("Pausing...");
    assertEquals("Done",Phone.alert());
    Phone.await("Account");
    Phone.choose("Resume account");
    Phone.waiting("Resuming...");
    assertEquals("Done",Phone.alert());
    Phone.await("Account");
  }

  @Test
  public void informationShowsServerAndDaysLeft() throws Exception {
    // NOD is 30, and the stored time is 3 days plus 43200000 ms, half a day, in the past. The
    // assertion expects 27, so the half day is not counted.
    KeyValueStore nod=new KeyValueStore("NOD");
    nod.open();
    nod.addRecord("30");
    nod.close();
    KeyValueStore expiry=new KeyValueStore("EXPIRYDATE");
    expiry.open();
    expiry.addRecord(""+(System.currentTimeMillis()-3*86400000L-43200000L));
    expiry.close();
    openTranslation();
    Phone.command("Info");
    Phone.await("Information");
    assertTrue(Phone.form(),Phone.form().contains("Days left: 27|"));
    assertTrue(Phone.form(),Phone.form().contains("Server: www.example.com|"));
    // Selects the reset choice, the form's last item, so Back sets urlMode to 0.
    Form form=(Form)Phone.current();
    ((ChoiceGroup)form.get(form.size()-1)).setSelectedIndex(0,true);
    Phone.command("Back");
    Phone.await("Translate");
    // serverUrl is swapped by reflection and restored before the assertion, so a failure cannot
    // leave it changed.
    Class<?> navigator=loader().loadClass("unnamed.AppNavigator");
    Object url=navigator.getField("serverUrl").get(null);
    navigator.getField("serverUrl").set(null,"http://localhost:8089/RPC2");
    Phone.command("Info");
    Phone.await("Information");
    navigator.getField("serverUrl").set(null,url);
    assertTrue(Phone.form(),Phone.form().contains("Server: localhost:8089/RPC2|"));
    Phone.command("Back");
    // The stores are deleted so the other tests see no trial data.
    RecordStore.deleteRecordStore("NOD");
    RecordStore.deleteRecordStore("EXPIRYDATE");
  }

  @Test
  public void helpAndAbout() throws Exception {
    final String[] shown=new String[1];
    // The emulator reports the platform request as a message, which this listener captures.
    Message.addListener(new MessageListener() {
      public void showMessage(int level,String title,String text,Throwable throwable) {
        shown[0]=text;
      }
    });
    Phone.choose("Help");
    Phone.await("Help");
    Phone.choose("FAQ");
    Phone.await("FAQ");
    assertTrue(Phone.form().startsWith("Type a text"));
    Phone.command("Back");
    Phone.await("Help");
    Phone.choose("Report bugs");
    Phone.await("Mail");
    assertTrue(Phone.form(),Phone.form().contains("To:support@example.com|"));
    Phone.command("Back");
    Phone.await("Help");
    Phone.choose("Online help");
    for(int i=0;i<100&&shown[0]==null;i++) {
      Thread.sleep(50);
    }
    assertTrue(shown[0].endsWith("http://www.example.com/help"));
    Phone.command("Back");
    Phone.choose("About");
    Phone.await("About");
    assertTrue(Phone.form(),Phone.form().contains("Translator for mobile phones"));
  }

  @Test
  public void cancelAndNetworkErrorAreShown() throws Exception {
    // The proxy port is pointed at a socket that never answers, so the call hangs until Cancel.
    // Once the socket is closed, the next call fails with a network error. The original port is
    // restored in finally.
    String port=System.getProperty("http.proxyPort");
    ServerSocket silent=new ServerSocket(0);
    try {
      openTranslation();
      System.setProperty("http.proxyPort",""+silent.getLocalPort());
      Phone.type("Text:","hello");
      Phone.command("Translate");
      Phone.command("Cancel");
      assertEquals("Transaction cancelled",Phone.alert());
      Phone.await("Translate");
      silent.close();
      Phone.command("Translate");
      assertEquals("Network error",Phone.alert());
    } finally {
      silent.close();
      System.setProperty("http.proxyPort",port);
    }
  }
}
