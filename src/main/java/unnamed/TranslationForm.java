/*
 * Builds the main translation screen: an editable text field of up to 275 characters, the
 * translation of the navigator's current text, and an info line. The compose flag picks one of two
 * label sets; the constructor sets them on the navigator and then adds one command per label, so
 * the command array must be read after setCommandLabels. The setters later replace the text, the
 * info line, or text and translation together.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form with the text to translate and its translation.
 */
public final class TranslationForm
extends Form
{
  public TextField textField;
  public StringItem infoItem;
  public StringItem translatedItem=
  new StringItem(Strings.Localizer.getString("translatedText")+" : ","");
  
  public TranslationForm(AppNavigator navigator,boolean compose,String infoMsg)
  {
    super(Strings.Localizer.getString("m0"));
    String[] labels;
    int l;
    
    textField= new TextField(Strings.Localizer.getString("text")+":","",275,TextField.ANY);
	textField.setString("");
    append(textField);    
    append("\n");
    
	append(translatedItem);
	
	try
	{	
      // A null current text is shown as-is and no translation is attempted; a translation failure
      // is printed and leaves the translated item empty.
      if(AppNavigator.currentText==null)
      {
        translatedItem.setText(AppNavigator.currentText);
      }
      else
      {
        translatedItem.setText(Translator.translate(AppNavigator.currentText));
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

	append("\n");
	
    infoItem= new StringItem("","\n"+Strings.Localizer.getString("o3")+": "+infoMsg);
    append(infoItem);
    append("\n");
      
    // With compose set there are eight labels, the second being the mail entry; without it there
    // are seven, and each later command sits one index lower.
    if(compose==true)
    {
      labels= new String[]
                         {Strings.Localizer.getString("back"),Strings.Localizer.getString("m2"),
          Strings.Localizer.getString("m0"),Strings.Localizer.getString("swap"),
          Strings.Localizer.getString("o0"),Strings.Localizer.getString("o3"),
          Strings.Localizer.getString("dictionary"),Strings.Localizer.getString("last10msgs")
      };    
    }
    else
    {
      labels= new String[]
                         {Strings.Localizer.getString("back"),Strings.Localizer.getString("m0"),
          Strings.Localizer.getString("swap"),Strings.Localizer.getString("o0"),
          Strings.Localizer.getString("o3"),Strings.Localizer.getString("dictionary"),
          Strings.Localizer.getString("last10msgs")
      };
    }
    navigator.setCommandLabels(labels);  
    for(l=0;l<labels.length;l++)
    {
      addCommand(AppNavigator.getCommands(navigator)[l]);
    }
  }
    
  public final String getText()
  {
    return textField.getString();
  }
  
  public final void setText(String text)
  {
    textField.setString(text);
  }
  
  public final void setInfo(String infoMsg)
  {
    // A null message leaves the current info line unchanged.
    if(infoMsg==null)
    {
      return;
    }
    infoItem.setText("\n"+Strings.Localizer.getString("o3")+": "+infoMsg);
  }
  
  /**
   * Sets both values as given; no translation is run here.
   */
  public final void setTextAndTranslation(String text,String translation)
  {
    textField.setString(text);
    translatedItem.setText(translation);
  }
  
}
