/*
 * Builds a mail-composing screen with sender, recipient, subject and a read-only body field, and
 * fills in the sender from the first record of the "email" record store. The constructor sets
 * command labels on the navigator and only then adds the commands the navigator returns, so the
 * labels must be set before the commands are fetched. The getters and setters read or replace
 * field contents once the form exists.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ComposeMailForm
extends Form
{
  /**
   * Public, so callers can reach the recipient field directly as well as through getTo and setTo;
   * each field holds up to 1000 characters.
   */
  public TextField toField=
  new TextField(Strings.Localizer.getString("to")+":","",1000,TextField.EMAILADDR);
  private TextField fromField=
  new TextField(Strings.Localizer.getString("from")+":","",1000,TextField.EMAILADDR);
  private TextField subjectField=
  new TextField(Strings.Localizer.getString("subject")+":","",1000,TextField.ANY);
  /**
   * Uneditable, so the body text changes only through setText.
   */
  private TextField textField=
  new TextField(Strings.Localizer.getString("text")+":","",1000,TextField.UNEDITABLE);
  public ComposeMailForm(AppNavigator navigator)
  {
    super(Strings.Localizer.getString("m2"));
    KeyValueStore rms;
    int i;

    append(fromField);
    try
    {
      rms= new KeyValueStore("email");
      rms.open();
      // An empty store leaves the sender blank; otherwise record 1 is taken as the saved sender
      // address. Any store failure is printed and the form is still built.
      if(rms.getRecordCount()==0)
      {
        fromField.setString("");
      }
      else
      {
        fromField.setString(rms.getRecord(1));
      }
      rms.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    append(toField);
    append(subjectField);
    append(textField);
    // Two labels, back and add recipient, so getCommands is expected to return two commands to
    // add.
    navigator.setCommandLabels(new String[]{Strings.Localizer.getString("back"),Strings.Localizer.getString("addrecepient")});
    for(i=0;i<AppNavigator.getCommands(navigator).length;i++)
    {
      addCommand(AppNavigator.getCommands(navigator)[i]);
    }
    navigator.setRightLabel(Strings.Localizer.getString("send"));
    addCommand(AppNavigator.getBackCommand(navigator));
  }
  
  public final String getTo()
  {
    return toField.getString();
  }
  
  public final String getFrom()
  {
    return fromField.getString();
  }
  
  public final String getSubject()
  {
    return subjectField.getString();
  }
  
  public final void setTo(String to)
  {
    toField.setString(to);
  }
  
  public final void setText(String text)
  {
    textField.setString(text);
  }
}
