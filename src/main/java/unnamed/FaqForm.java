/*
 * Shows the localized help text on one read-only screen whose only command is the navigator's back
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Faq.
 */
public final class FaqForm extends Form {
  public FaqForm(AppNavigator navigator) {
    super(Strings.Localizer.getString("faq"));
    append(Strings.Localizer.getString("helpText"));
    navigator.setRightLabel(Strings.Localizer.getString("back"));
    addCommand(AppNavigator.getBackCommand(navigator));
  }
}
