/*
 * Builds an information screen that can show the days of use left, the server host and a check box
 * for resetting the server URL. The day count combines two record stores: "NOD" holds a number of
 * days and "EXPIRYDATE" a start time in milliseconds. isResetSelected lets the caller read the
 * check box after the form closes.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

/**
 * Information screen.
 */
public final class InformationForm extends Form {
  private ChoiceGroup serverResetChoice= new ChoiceGroup("",ChoiceGroup.MULTIPLE);
  public InformationForm(AppNavigator navigator) {
    super(Strings.Localizer.getString("information"));
    String str=null;
    serverResetChoice.append(Strings.Localizer.getString("resetServerUrl"),null);
    KeyValueStore rms= new KeyValueStore("NOD");
    try {
      rms.open();
      str=rms.getRecord(1);
      rms.close();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    System.out.println(" rmsStringms     "+str);
    // The days line appears only when "NOD" yields a record other than a single space; a failed
    // read leaves str null and hides it.
    if(str!=null&&!str.equals(" ")) {
      long nod=getDaysLeft();    
      append(Strings.Localizer.getString("numberOfDaysLeft")+" "+nod);
      append("\n");
    }
    // The host up to ".com", or all after "//" where there is no ".com".
    String host=AppNavigator.serverUrl.substring(AppNavigator.serverUrl.indexOf("//")+2);
    // If serverUrl has no "//", indexOf gives -1 and the host starts at index 1.
    append(Strings.Localizer.getString("urlText")+" "+(host.indexOf(".com")!=-1?host.substring(0,host.indexOf(".com")+4):host));
    append(serverResetChoice);
    navigator.setCommandLabels(new String[]{Strings.Localizer.getString("back")});
    addCommand(AppNavigator.getCommands(navigator)[0]);
  }
  
  
  public final boolean isResetSelected() {
    return serverResetChoice.isSelected(0);
  }
  
  /**
   * Days left are the stored day count minus whole days elapsed since the stored time, clamped at
   * 0. With 30 days stored and 388800000 ms (4.5 days) elapsed, 4 days count as used and 26 are
   * returned. The method returns 0 if either record could not be read; a non-numeric record throws
   * NumberFormatException to the caller.
   */
  private static long getDaysLeft() {
    String str=null;
    String nodStr=null;
    int numberOfDays=0;
    int usedDays=0;
    long nod=0;
    KeyValueStore rms= new KeyValueStore("EXPIRYDATE");
    try {
      rms.open();
      str=rms.getRecord(1);
      rms.close();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    rms= new KeyValueStore("NOD");
    try {
      rms.open();
      nodStr=rms.getRecord(1);
      rms.close();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    if(str!=null&&nodStr!=null) {
      numberOfDays=Integer.parseInt(nodStr);
      long expDate=Long.parseLong(str);
      long now= System.currentTimeMillis();
      // 86400000 is the number of milliseconds in a day; integer division drops the partial day.
      usedDays=(int)((now-expDate)/86400000);
      usedDays=numberOfDays-usedDays;
      if(usedDays<0)
        usedDays=0;
      nod=(long)usedDays;
    }
    return nod;
  }
}
