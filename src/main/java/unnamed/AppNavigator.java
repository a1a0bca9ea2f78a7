package unnamed;

import javax.microedition.lcdui.Command;

import unnamed.Strings.Localizer;

/**
 * Hands each screen its commands: one per label given to setCommandLabels, and the command that
 * carries the right label. Also holds the server URL and the text being translated.
 */
public class AppNavigator {
  public static String serverUrl = Localizer.messages.getString("url");
  public static String currentText;
  private Command[] commands;
  private Command backCommand;

  public final void setCommandLabels(String[] labels) {
    commands = new Command[labels.length];
    for(int i=0;i<labels.length;i++) {
      commands[i]=new Command(labels[i],Command.SCREEN,i+1);
    }
  }

  public final void setRightLabel(String label) {
    backCommand=new Command(label,Command.BACK,1);
  }

  public static Command[] getCommands(AppNavigator navigator) {
    return navigator.commands;
  }

  public static Command getBackCommand(AppNavigator navigator) {
    return navigator.backCommand;
  }
}
