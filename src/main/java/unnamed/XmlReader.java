package unnamed;

import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser that XmlRpcClient reads responses with.
 */
public final class XmlReader extends KXmlParser
{
	/**
	 * Same as KXmlParser's, which only throws for a null reader.
	 */
	public final void setInput(Reader reader)
	{
		try
		{
			super.setInput(reader);
		}
		catch (XmlPullParserException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
