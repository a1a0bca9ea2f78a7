package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an XML-RPC methodCall with its params.
 */
public final class XmlRpcRequest
{
	private XmlWriter writer;

	public XmlRpcRequest(XmlWriter writer)
	{
		this.writer = writer;
	}

	public final void writeCall(String methodName, Vector params) throws IOException
	{
		writer.startTag(null, "methodCall");
		writer.startTag(null, "methodName").text(methodName).endTag(null, "methodName");
		writer.startTag(null, "params");
		for (int i = 0; params != null && i < params.size(); i++)
		{
			writer.startTag(null, "param");
			writeValue(params.elementAt(i));
			writer.endTag(null, "param");
		}
		writer.endTag(null, "params");
		writer.endTag(null, "methodCall");
	}

	private void writeValue(Object value) throws IOException
	{
		writer.startTag(null, "value");
		if (value instanceof Integer)
		{
			writer.startTag(null, "int").text(value.toString()).endTag(null, "int");
		}
		else if (value instanceof Boolean)
		{
			writer.startTag(null, "boolean").text(((Boolean) value).booleanValue() ? "1" : "0")
					.endTag(null, "boolean");
		}
		else if (value instanceof Double)
		{
			writer.startTag(null, "double").text(value.toString()).endTag(null, "double");
		}
		else if (value instanceof Date)
		{
			writer.startTag(null, "dateTime.iso8601").text(DateFormatter.format((Date) value))
					.endTag(null, "dateTime.iso8601");
		}
		else if (value instanceof byte[])
		{
			writer.startTag(null, "base64").text(Base64.encode((byte[]) value)).endTag(null, "base64");
		}
		else if (value instanceof Hashtable)
		{
			Hashtable struct = (Hashtable) value;
			writer.startTag(null, "struct");
			for (Enumeration e = struct.keys(); e.hasMoreElements();)
			{
				Object key = e.nextElement();
				writer.startTag(null, "member");
				writer.startTag(null, "name").text(key.toString()).endTag(null, "name");
				writeValue(struct.get(key));
				writer.endTag(null, "member");
			}
			writer.endTag(null, "struct");
		}
		else if (value instanceof Vector)
		{
			Vector array = (Vector) value;
			writer.startTag(null, "array").startTag(null, "data");
			for (int i = 0; i < array.size(); i++)
			{
				writeValue(array.elementAt(i));
			}
			writer.endTag(null, "data").endTag(null, "array");
		}
		else
		{
			writer.startTag(null, "string").text(value.toString()).endTag(null, "string");
		}
		writer.endTag(null, "value");
	}
}
