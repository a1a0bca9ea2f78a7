import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.apache.xmlrpc.webserver.WebServer;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * The MIDlet, started once in MicroEmulator against the stand-in on a free port, and a user's
 * hands on its screens.
 */
public final class Phone {
  static WebServer stub;

  static synchronized void start() throws Exception {
    if(stub!=null) {
      return;
    }
    stub=StubServer.start(0);
    System.setProperty("java.awt.headless","true");
    System.setProperty("http.proxyHost","127.0.0.1");
    System.setProperty("http.proxyPort",""+stub.getPort());
    org.microemu.app.Headless.main(new String[]{"--rms","memory","com.jallabex.j2me.m.Main"});
    await("Menu");
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    return display().getCurrent();
  }

  /** Waits for a screen with this title, passing by wait screens and alerts. */
  static Displayable await(String title) throws InterruptedException {
    for(int i=0;i<300;i++) {
      Displayable d=current();
      if(d!=null&&title.equals(d.getTitle())) {
        return d;
      }
      Thread.sleep(50);
    }
    fail("no screen "+title+", but "+current().getTitle());
    return null;
  }

  /** Waits for an alert, dismisses it and returns its text. */
  static String alert() throws InterruptedException {
    for(int i=0;i<300;i++) {
      if(current() instanceof Alert) {
        String text=((Alert)current()).getString();
        display().commandAction(((CommandUI)display().getCurrentUI().getCommandsUI().elementAt(0)).getCommand(),current());
        settle();
        return text;
      }
      Thread.sleep(50);
    }
    fail("no alert on "+current().getTitle());
    return null;
  }

  static Command find(String label) {
    Vector commands=display().getCurrentUI().getCommandsUI();
    for(int i=0;i<commands.size();i++) {
      Command c=((CommandUI)commands.elementAt(i)).getCommand();
      if(c.getLabel().equals(label)) {
        return c;
      }
    }
    return null;
  }

  static void command(String label) throws InterruptedException {
    Command c=find(label);
    if(c==null) {
      fail("no command "+label+" on "+current().getTitle());
    }
    display().commandAction(c,current());
    settle();
  }

  /** Waits until the display has shown what the MIDlet set current. */
  static void settle() throws InterruptedException {
    final boolean[] done=new boolean[1];
    display().getDisplay().callSerially(new Runnable() {
      public void run() {
        done[0]=true;
      }
    });
    for(int i=0;i<100&&!done[0];i++) {
      Thread.sleep(20);
    }
  }

  /** Picks the entry starting with this text: with Select where the list has it, else at once. */
  static void choose(String entry) throws InterruptedException {
    List list=(List)current();
    for(int i=0;i<list.size();i++) {
      if(list.getString(i).startsWith(entry)) {
        list.setSelectedIndex(i,true);
        if(find("Select")!=null) {
          command("Select");
        } else {
          display().commandAction(List.SELECT_COMMAND,list);
          settle();
        }
        return;
      }
    }
    fail("no entry "+entry+" in "+entries());
  }

  static String entries() {
    List list=(List)current();
    StringBuffer s=new StringBuffer();
    for(int i=0;i<list.size();i++) {
      s.append(i>0?"|":"").append(list.getString(i));
    }
    return s.toString();
  }

  /** The text of every item of the current form, one after the other. */
  static String form() {
    return form((Form)current());
  }

  /** The wait screen shows this message, unless the call ended so fast that its alert is up. */
  static void waiting(String message) {
    Displayable d=current();
    if(!(d instanceof Alert)) {
      assertTrue(form((Form)d),form((Form)d).contains(message));
    }
  }

  static String form(Form form) {
    StringBuffer s=new StringBuffer();
    for(int i=0;i<form.size();i++) {
      Item item=form.get(i);
      String text=item instanceof TextField?item.getLabel()+((TextField)item).getString()
          :item instanceof StringItem?((StringItem)item).getText().trim():"";
      s.append(text.length()>0?text+"|":"");
    }
    return s.toString();
  }

  static void type(String label,String text) {
    Form form=(Form)current();
    for(int i=0;i<form.size();i++) {
      if(form.get(i) instanceof TextField&&label.equals(form.get(i).getLabel())) {
        ((TextField)form.get(i)).setString(text);
        return;
      }
    }
    fail("no field "+label);
  }

  /** Goes back to the main menu. */
  static void home() throws InterruptedException {
    for(int i=0;i<10&&!"Menu".equals(current().getTitle());i++) {
      if(current() instanceof Alert) {
        alert();
      } else {
        command("Back");
      }
    }
    assertTrue(current().getTitle().equals("Menu"));
  }
}
