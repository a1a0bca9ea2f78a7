/*
 * Builds an exclusive-choice list from the given items with one entry preselected, and adds the
 * navigator's select command; the caller reads the choice through List's selection methods.
 */
package unnamed;

import javax.microedition.lcdui.List;

public final class SelectionList
extends List
{

  public SelectionList(AppNavigator navigator,String label,String[] listItems,int selectedItem)
  {
    super(label,List.EXCLUSIVE);
    try
    {
      int l;
     
      // With no items, null or empty, the list shows one placeholder entry and gets only "select",
      // with no back command.
      if(listItems==null||listItems.length==0)
      {
        append(Strings.Localizer.getString("noElements"),null);
      }
      else
      {
        for(l=0;l<listItems.length;l++)
        {
          append(listItems[l],null);
        }
        // An index at or past the item count falls back to the first entry. A negative index makes
        // setSelectedIndex throw into the catch below, and then neither the back nor the select
        // command is added.
        if(selectedItem<listItems.length)
        {
          setSelectedIndex(selectedItem,true);
        }
        else
        {
          setSelectedIndex(0,true);
        }
        navigator.setRightLabel(Strings.Localizer.getString("back"));
        addCommand(AppNavigator.getBackCommand(navigator));
      }
      // One label, so only command 0 is added.
      navigator.setCommandLabels(new String[]{Strings.Localizer.getString("select")});
      addCommand(AppNavigator.getCommands(navigator)[0]);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }  
  }
  
}
