/*
 * Acts as the single controller of a MIDlet translator: it builds the main menu and the wait form
 * once, and every screen's commands arrive in commandAction, which picks a branch by the command's
 * localized label or by an implicit list's selected index. Screens are pushed onto history by show
 * and taken off by back or chosen, while replace swaps the current screen without remembering it.
 * Each server call runs through a fresh RequestHandler, which reports back through onResult or
 * onError and drives the wait form through showMessage, setStatus and refresh. The selection lists
 * share listMode and listItems, so choose knows what a selected index means. Since display() reads
 * midlet, midlet must be set before any screen is shown.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * The controller: builds the screens, listens to their commands, runs the server calls and keeps
 * the current choice of languages and dictionary. Commands are told apart by their labels.
 */
public final class AppContext extends AppNavigator implements CommandListener, ResultListener {
  /**
   * Values for listMode; choose tests the first five by name, and any other mode, such as ACCOUNT,
   * falls through to the index-based account actions.
   */
  private static final int SOURCES=0,TARGETS=1,DICTIONARIES=2,RECENT=3,RECIPIENTS=4,ACCOUNT=5;
  /**
   * Created on the first call to get and reused after that.
   */
  private static AppContext instance;
  /**
   * commandAction sets this to 0 when an InformationForm is left with its reset choice selected.
   */
  public static int urlMode;
  /**
   * The screen the app treats as current; onResult can change it without showing it, and refresh
   * or onError then put it on the display.
   */
  public Displayable screen;
  public MIDlet midlet;
  public String errorMessage;
  public LanguageStore languageStore= new LanguageStore(null);
  public String source;
  public String target;
  public String dictionary;
  private List menu;
  /**
   * Stack of earlier screens: show pushes, and pop, back and chosen remove.
   */
  private Vector history= new Vector();
  private Form waitForm= new Form("");
  private StringItem statusItem= new StringItem("","");
  /**
   * Handler of the most recent call; the cancel command changes this one's state.
   */
  private RequestHandler handler;
  /**
   * Message that refresh shows as a confirmation alert; onResult sets it to "done" except after a
   * translation.
   */
  private String confirmation;
  /**
   * Body sent by the send command, kept from compose rather than read back from the form.
   */
  private String mailText;
  private int listMode;
  private String[] listItems;
  /**
   * Source picked in the first of the two language lists, held until a target is picked.
   */
  private String chosenSource;

  public static AppContext get() {
    if(instance==null) {
      instance=new AppContext();
    }
    return instance;
  }

  /**
   * The language tree is built first because the defaults come from its first language: its name,
   * the name of its first dictionary, and that dictionary's first entry. The menu entries are
   * appended in the order that select's indexes 0 to 3 expect.
   */
  private AppContext() {
    languageStore.buildLanguageTree();
    source=LanguageStore.languages[0].name;
    target=LanguageStore.languages[0].dictionaries[0].name;
    dictionary=LanguageStore.languages[0].dictionaries[0].entries[0];
    menu= new List(Strings.menuText,List.IMPLICIT);
    menu.append(Strings.m0Label,null);
    menu.append(Strings.optionsLabel,null);
    menu.append(Strings.m4Label,null);
    menu.append(text("m5"),null);
    menu.addCommand(new Command(text("exit"),Command.EXIT,1));
    menu.setCommandListener(this);
    screen=menu;
    waitForm.append(statusItem);
    // setCommandLabels replaces the navigator's command array, so element 0 below is the cancel
    // command just made.
    setCommandLabels(new String[]{text("cancel")});
    waitForm.addCommand(getCommands(this)[0]);
    waitForm.setCommandListener(this);
  }

  private static String text(String key) {
    return Strings.Localizer.getString(key);
  }

  /**
   * Commands are matched by comparing labels with the localized text, so a command only matches
   * when its label came from the same key.
   */
  private static boolean is(Command c,String key) {
    return c.getLabel().equals(text(key));
  }

  /**
   * Each array element becomes one call parameter, in order.
   */
  public static Vector params(String[] values) {
    Vector params= new Vector();
    for(int i=0;i<values.length;i++) {
      params.addElement(values[i]);
    }
    return params;
  }

  private Display display() {
    return Display.getDisplay(midlet);
  }

  /** Shows next; back returns to the screen shown before. */
  private void show(Displayable next) {
    history.addElement(screen);
    replace(next);
  }

  /** Shows next in place of the current screen. */
  private void replace(Displayable next) {
    screen=next;
    // Every screen shown this way sends its commands back to commandAction.
    next.setCommandListener(this);
    display().setCurrent(next);
  }

  private Displayable pop() {
    // lastElement throws on an empty history, so every pop needs an earlier show.
    Displayable previous=(Displayable)history.lastElement();
    history.removeElementAt(history.size()-1);
    return previous;
  }

  private void back() {
    screen=pop();
    // The popped screen already has this listener from when it was first shown.
    display().setCurrent(screen);
  }

  private String info() {
    // For example source "EN", target "DE" and dictionary "general" give "EN > DE (general)".
    return source+" > "+target+" ("+dictionary+")";
  }

  private TranslationForm translationForm() {
    // When a text is kept from an earlier screen, the form is told so and receives the text.
    TranslationForm form= new TranslationForm(this,currentText!=null,info());
    if(currentText!=null) {
      form.setText(currentText);
    }
    return form;
  }

  /** After a new choice, goes back to the form or options list it was made from, rebuilt. */
  private void chosen() {
    do {
      screen=pop();
    } while(!(screen instanceof TranslationForm)&&!(screen instanceof OptionsList));
    if(screen instanceof OptionsList) {
      replace(new OptionsList(this," "+info()));
    } else {
      replace(translationForm());
    }
  }

  /**
   * items are the values choose reads and names are the labels shown. The preselected row is the
   * last item equal to current, or 0 when none matches or items is null; for example items
   * {"general","travel"} with current "travel" gives 1.
   */
  private void showList(int mode,String label,String[] items,String[] names,String current) {
    int selected=0;
    listMode=mode;
    listItems=items;
    for(int i=0;items!=null&&i<items.length;i++) {
      if(items[i].equals(current)) {
        selected=i;
      }
    }
    show(new SelectionList(this,label,names,selected));
  }

  /** Names an update stored first, else the given ones. */
  private static String[] longNames(String prefix,String[] codes,String[] names) throws Exception {
    KeyValueStore kvs= new KeyValueStore("ABBREVIATIONLONGFORM");
    kvs.open();
    for(int i=0;i<codes.length;i++) {
      String name=kvs.getValue(prefix+codes[i]);
      names[i]=name!=null?name:prefix.length()>0?codes[i]:Strings.langProps.getString(codes[i]);
    }
    kvs.close();
    return names;
  }

  private void showLanguages(int mode,String[] codes,String current) throws Exception {
    // Source and target lists share the same label.
    showList(mode,text("o0"),codes,longNames("",codes,new String[codes.length]),current);
  }

  private void showDictionaries() throws Exception {
    String[] entries=LanguageStore.getEntries(source,target);
    // Dictionary names are stored under the current source and target codes joined, as prefix.
    showList(DICTIONARIES,text("dictionary"),entries,longNames(source+target,entries,new String[entries.length]),dictionary);
  }

  private void showStored(int mode,String label,String storeName) throws Exception {
    KeyValueStore kvs= new KeyValueStore(storeName);
    kvs.open();
    String[] items=kvs.getList();
    kvs.close();
    // Stored items are both values and labels; with no current item, row 0 is preselected.
    showList(mode,label,items,items,null);
  }

  private static void addToList(String storeName,String item,int max) throws Exception {
    KeyValueStore kvs= new KeyValueStore(storeName);
    kvs.open();
    // Both callers pass a maximum of 10.
    kvs.addToRecentList(item,1,max);
    kvs.close();
  }

  /** Sets record 1 of the store. */
  private static void store(String storeName,String value) throws Exception {
    KeyValueStore kvs= new KeyValueStore(storeName);
    kvs.open();
    if(kvs.getRecordCount()==0) {
      kvs.addRecord(value);
    } else {
      kvs.setRecord(1,value);
    }
    kvs.close();
  }

  private static String ownAddress() throws Exception {
    KeyValueStore kvs= new KeyValueStore("email");
    kvs.open();
    // Gives an empty string when no address has been stored yet.
    String address=kvs.getRecordCount()==0?"":kvs.getRecord(1);
    kvs.close();
    return address;
  }

  private void request(String method,Vector params) {
    // A new handler per call, kept in handler so cancel reaches the latest call.
    handler= new RequestHandler(this);
    handler.execute(method,params);
  }

  private void compose(String to,String text) {
    ComposeMailForm form= new ComposeMailForm(this);
    // Kept so that send uses this text as the body.
    mailText=text;
    form.setTo(to);
    form.setText(text);
    show(form);
  }

  /**
   * Any exception from a branch is printed and shown as an error alert over the current screen.
   * The list's select command is checked first and EXIT by its type; the rest go by label. The
   * casts assume each label arrives only from its own kind of screen.
   */
  public void commandAction(Command c,Displayable d) {
    try {
      if(c==List.SELECT_COMMAND) {
        select(d,((List)d).getSelectedIndex());
      } else if(c.getCommandType()==Command.EXIT) {
        midlet.notifyDestroyed();
      } else if(is(c,"back")) {
        if(d instanceof InformationForm&&((InformationForm)d).isResetSelected()) {
          urlMode=0;
        }
        back();
      } else if(is(c,"cancel")) {
        // Marks the running call with state 4, which RequestHandler reads.
        handler.state=4;
      } else if(is(c,"select")) {
        choose(((List)d).getSelectedIndex());
      } else if(is(c,"m0")) {
        // Parameter order is text, source, target, dictionary.
        request(RequestHandler.translateCommand,params(new String[]{((TranslationForm)d).getText(),source,target,dictionary}));
      } else if(is(c,"m2")) {
        compose("",((TranslationForm)d).translatedItem.getText());
      } else if(is(c,"swap")) {
        // The direction flag flips and the tree is rebuilt before the codes swap. replace keeps
        // the history unchanged, so back still leaves to the screen before the form.
        languageStore.reverse=!languageStore.reverse;
        languageStore.buildLanguageTree();
        String language=source;
        source=target;
        target=language;
        replace(translationForm());
      } else if(is(c,"o0")) {
        // Only the source list opens here; choose opens the target list next.
        showLanguages(SOURCES,LanguageStore.getLanguageNames(),source);
      } else if(is(c,"o3")) {
        show(new InformationForm(this));
      } else if(is(c,"dictionary")) {
        showDictionaries();
      } else if(is(c,"last10msgs")) {
        showStored(RECENT,text("last10msgs"),"RECENTMSGS");
      } else if(is(c,"addrecepient")) {
        showStored(RECIPIENTS,text("addrecepient"),"RECIPIENTS");
      } else if(is(c,"send")) {
        ComposeMailForm form=(ComposeMailForm)d;
        request(RequestHandler.sendCommand,params(new String[]{form.getFrom(),form.getTo(),form.getSubject(),mailText}));
      } else if(is(c,"next")) {
        String address=((EmailAddressForm)d).getEmailAddress();
        // The address is stored before the call, so it is kept even when activation fails.
        store("email",address);
        request(RequestHandler.activateCommand,params(new String[]{address}));
      }
    } catch(Exception e) {
      e.printStackTrace();
      onError(e.toString());
    }
  }

  /** An entry of an implicit list: the main menu, the options or the help menu. */
  private void select(Displayable d,int index) throws Exception {
    if(d==menu) {
      show(index==0?translationForm():index==1?new OptionsList(this," "+info())
          :index==2?new HelpMenuList(this):new HeaderForm(this));
    } else if(d instanceof OptionsList) {
      if(index==0) {
        showLanguages(SOURCES,LanguageStore.getLanguageNames(),source);
      } else if(index==1) {
        show(new InformationForm(this));
      } else if(index==2) {
        showDictionaries();
      } else {
        // The order of these actions matches choose's account indexes 0 to 3.
        String[] actions= new String[]{text("emailAddress"),text("updateData"),text("pause"),text("resume")};
        showList(ACCOUNT,text("options"),actions,actions,null);
      }
    } else if(index==0) {
      show(new FaqForm(this));
    } else if(index==1) {
      compose(text("supportEmail"),"");
    } else {
      // Asks the platform to open the help URL.
      midlet.platformRequest(text("helpUrl"));
    }
  }

  /** The select command of the shown SelectionList. */
  private void choose(int index) throws Exception {
    if(listItems==null||listItems.length==0) {
      back();
      return;
    }
    String item=listItems[index];
    if(listMode==SOURCES) {
      chosenSource=item;
      showLanguages(TARGETS,LanguageStore.getSubLanguages(item),chosenSource.equals(source)?target:null);
    } else if(listMode==TARGETS) {
      source=chosenSource;
      target=item;
      // The first entry of the new pair becomes the dictionary.
      dictionary=LanguageStore.getEntries(source,target)[0];
      chosen();
    } else if(listMode==DICTIONARIES) {
      dictionary=item;
      chosen();
    } else if(listMode==RECENT) {
      // The rebuilt translation form picks up this text through currentText.
      currentText=item;
      chosen();
    } else if(listMode==RECIPIENTS) {
      // After back, screen is the compose form the recipient list was opened from.
      back();
      ((ComposeMailForm)screen).setTo(item);
    } else if(index==0) {
      show(new EmailAddressForm(this));
    } else if(index==1) {
      Vector params= new Vector();
      // The pairs go as the only parameter.
      params.addElement(languageStore.translationPairs);
      request(RequestHandler.updateDataCommand,params);
    } else {
      // Index 2 pauses and 3 resumes, each with the stored address, which may be empty.
      request(index==2?RequestHandler.pauseCommand:RequestHandler.resumeCommand,params(new String[]{ownAddress()}));
    }
  }

  /**
   * The translated form is only assigned to screen here; refresh shows it when the call ends.
   * currentText is cleared while the form is built and set afterward, so later forms keep the
   * text, and the text joins the recent list. A sent mail saves its recipient and returns to the
   * screen before the compose form. An update stores languages, then dictionaries, through the
   * same records field before rebuilding the tree.
   */
  public void onResult(String command,Object response) throws Exception {
    confirmation=text("done");
    if(RequestHandler.translateCommand.equals(command)) {
      String text=((TranslationForm)screen).getText();
      currentText=null;
      TranslationForm form= new TranslationForm(this,true,info());
      form.setTextAndTranslation(text,(String)response);
      form.setCommandListener(this);
      screen=form;
      currentText=text;
      confirmation=null;
      addToList("RECENTMSGS",text,10);
    } else if(RequestHandler.sendCommand.equals(command)) {
      addToList("RECIPIENTS",((ComposeMailForm)screen).getTo(),10);
      screen=pop();
    } else if(RequestHandler.updateDataCommand.equals(command)) {
      Hashtable update=(Hashtable)response;
      languageStore.records=(Hashtable)update.get("languages");
      languageStore.storeLanguages();
      languageStore.records=(Hashtable)update.get("dictionaries");
      languageStore.storeDictionaries();
      languageStore.buildLanguageTree();
    } else if(RequestHandler.activateCommand.equals(command)) {
      // Activation stores the response as NOD and the current time in milliseconds as EXPIRYDATE.
      store("NOD",String.valueOf(response));
      store("EXPIRYDATE",String.valueOf(System.currentTimeMillis()));
    }
  }

  public void onError(String error) {
    // The alert is followed by the current screen.
    display().setCurrent(new Alert("",error,null,AlertType.ERROR),screen);
  }

  /** Shows the wait screen for a running call; its cancel command cancels the call. */
  public void showMessage(String message) {
    statusItem.setText(message);
    display().setCurrent(waitForm);
  }

  public void setStatus(String status) {
    statusItem.setText(status);
  }

  /** Shows the current screen again, after the confirmation of a finished call if there is one. */
  public void refresh() {
    if(confirmation==null) {
      display().setCurrent(screen);
    } else {
      display().setCurrent(new Alert("",confirmation,null,AlertType.CONFIRMATION),screen);
    }
    // Cleared so the next refresh does not repeat the message.
    confirmation=null;
  }
}
