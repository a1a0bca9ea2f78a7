/*
 * Presents an implicit list of three help entries, FAQ, bug reporting and online help, each with
 * the same icon, and only a back command.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Help menu.
 */
public final class HelpMenuList extends List {
  public String[] helpItems= new String[]{Strings.Localizer.getString("faq"),Strings.Localizer.getString("reportBugs"),Strings.Localizer.getString("onlineHelp")};
  public Image helpIcon=null;
  public HelpMenuList(AppNavigator navigator) {
    super(Strings.Localizer.getString("m4"),List.IMPLICIT);
    int j;
    try {
      helpIcon=Image.createImage("/6.png");
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    // The count 3 matches helpItems' length; if the icon failed to load, the entries are appended
    // with a null image.
    for(j=0;j<3;j++) {
      append(helpItems[j],helpIcon);
    }
    navigator.setRightLabel(Strings.Localizer.getString("back"));
    addCommand(AppNavigator.getBackCommand(navigator));
  }
}
