/*
 * Shows one text field of up to 50 characters for an email address, with a back command and a
 * right label of next; getEmailAddress returns what was typed.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Email address form.
 */
public final class EmailAddressForm
extends Form
{
 public TextField emailField=
  new TextField("","",50,TextField.ANY);

  public EmailAddressForm(AppNavigator navigator)
  {
    super(Strings.Localizer.getString("emailAddress"));
    
    append(emailField);
    // Only one label is set, so only command 0 of the navigator's commands is added.
    navigator.setCommandLabels(new String[]{Strings.Localizer.getString("back")});
    addCommand(AppNavigator.getCommands(navigator)[0]);
    navigator.setRightLabel(Strings.Localizer.getString("next"));
    addCommand(AppNavigator.getBackCommand(navigator));
  }
  
  public final String getEmailAddress()
  {
    return emailField.getString();
  }
  
}
