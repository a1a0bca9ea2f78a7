/*
 * Presents an implicit list of four option entries sharing one icon: a label joined with the
 * directory argument, the info and dictionary labels from Strings, and a general options entry,
 * plus a back command.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Options list.
 */
public final class OptionsList extends List {
  public OptionsList(AppNavigator navigator,String dictAndTransDir) {
    super(Strings.Localizer.getString("m3"),List.IMPLICIT);
    // All four appends are inside the try, so if the icon cannot be loaded the list stays empty.
    try {
      Image icon=Image.createImage("/6.png");
      append(Strings.Localizer.getString("o0")+dictAndTransDir,icon);
      append(Strings.infoLabel,icon);
      append(Strings.dictionaryLabel,icon);
      append(Strings.Localizer.getString("options"),icon);
    } catch(IOException ex) {
      ex.printStackTrace();
    }
   navigator.setRightLabel(Strings.Localizer.getString("back"));
   addCommand(AppNavigator.getBackCommand(navigator));
  }
}
