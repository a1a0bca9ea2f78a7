/*
 * Reads one XML-RPC response from a KXmlParser set before the root element. It returns either the
 * param's value or, for a fault, a FaultException object as the return value rather than as a
 * thrown exception. parseValue maps struct to Hashtable, array to Vector, int or i4 to Integer,
 * boolean, double, dateTime.iso8601 and base64 through their helpers, and a string or untyped
 * value to String.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML-RPC methodResponse: the value of its param, or a FaultException for a fault.
 */
public final class XmlRpcResponseParser
{
	private KXmlParser reader;

	public XmlRpcResponseParser(KXmlParser reader)
	{
		this.reader = reader;
	}

	public final Object parse() throws XmlParseException, IOException
	{
		try
		{
			reader.nextTag();
			reader.require(XmlPullParser.START_TAG, null, "methodResponse");
			reader.nextTag();
			if ("fault".equals(reader.getName()))
			{
				reader.nextTag();
				Hashtable fault = (Hashtable) parseValue();
				// The fault struct must hold an Integer faultCode; any other type fails the cast
				// and is wrapped below.
				return new FaultException(((Integer) fault.get("faultCode")).intValue(),
						(String) fault.get("faultString"));
			}
			reader.require(XmlPullParser.START_TAG, null, "params");
			reader.nextTag();
			reader.require(XmlPullParser.START_TAG, null, "param");
			reader.nextTag();
			return parseValue();
		}
		catch (XmlParseException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new XmlParseException("bad XML-RPC response", reader, e);
		}
	}

	/**
	 * Reads from a value start tag to its end tag.
	 */
	private Object parseValue() throws Exception
	{
		reader.require(XmlPullParser.START_TAG, null, "value");
		String text = "";
		int event = reader.next();
		if (event == XmlPullParser.TEXT)
		{
			text = reader.getText();
			event = reader.next();
		}
		if (event == XmlPullParser.END_TAG)
		{
			// a value without a type is a string
			return text;
		}
		String type = reader.getName();
		Object value;
		if (type.equals("struct"))
		{
			Hashtable struct = new Hashtable();
			// Each member moves from its start tag to name, reads the name, moves to the value,
			// parses it, then moves to the member end. The loop ends on the struct end tag.
			while (reader.nextTag() == XmlPullParser.START_TAG)
			{
				reader.nextTag();
				String name = reader.nextText();
				reader.nextTag();
				struct.put(name, parseValue());
				reader.nextTag();
			}
			value = struct;
		}
		else if (type.equals("array"))
		{
			Vector array = new Vector();
			// Moves onto data; the loop parses values until data ends, and the step after moves to
			// the array end tag.
			reader.nextTag();
			while (reader.nextTag() == XmlPullParser.START_TAG)
			{
				array.addElement(parseValue());
			}
			reader.nextTag();
			value = array;
		}
		else
		{
			text = reader.nextText();
			if (type.equals("int") || type.equals("i4"))
			{
				value = Integer.valueOf(text.trim());
			}
			else if (type.equals("boolean"))
			{
				// Only "1" gives true; any other text gives false.
				value = "1".equals(text.trim()) ? Boolean.TRUE : Boolean.FALSE;
			}
			else if (type.equals("double"))
			{
				value = Double.valueOf(text.trim());
			}
			else if (type.equals("dateTime.iso8601"))
			{
				value = DateFormatter.parse(text.trim());
			}
			else if (type.equals("base64"))
			{
				value = Base64.decode(text);
			}
			else if (type.equals("string"))
			{
				value = text;
			}
			else
			{
				throw new XmlParseException("unknown type " + type, reader, null);
			}
		}
		// Moves from the type's end tag to the value's end tag, which is then checked.
		reader.nextTag();
		reader.require(XmlPullParser.END_TAG, null, "value");
		return value;
	}
}
