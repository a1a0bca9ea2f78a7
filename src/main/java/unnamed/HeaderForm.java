/*
 * Shows a screen with a header image loaded from the application resources, followed by four
 * localized text lines, with only a back command.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

/**
 * Form with the header image and text lines.
 */
public final class HeaderForm extends Form
{
  
  public Image headerImage=null;
  public ImageItem headerImageItem;
  
  public HeaderForm(AppNavigator navigator)
  {
    super(Strings.Localizer.getString("m5"));
    try
    {
      // If loading fails, the error is printed and headerImage stays null, so the ImageItem below
      // is built without an image.
      headerImage=Image.createImage("/header.png");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    headerImageItem= new ImageItem("",headerImage,ImageItem.LAYOUT_LEFT,"");   
    append("\n");
	append(headerImageItem);
	append("\n");
    append(Strings.Localizer.getString("aTxt1")+"\n");
	append(Strings.Localizer.getString("aTxt2")+"\n");
	append(Strings.Localizer.getString("aTxt3")+"\n");
	append(Strings.Localizer.getString("aTxt4")+"\n");
    navigator.setRightLabel(Strings.Localizer.getString("back"));
    addCommand(AppNavigator.getBackCommand(navigator));    
  }
}
