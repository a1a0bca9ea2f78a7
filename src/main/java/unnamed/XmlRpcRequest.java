/*
 * Writes one XML-RPC call into a KXmlSerializer supplied by the caller; only the elements are
 * written here, so the caller starts, ends and flushes the document. Each parameter is written by
 * writeValue, where a Vector becomes an array and anything else becomes a string.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.io.KXmlSerializer;

/**
 * Writes an XML-RPC methodCall with its params: strings, and arrays (Vector) of them.
 */
public final class XmlRpcRequest
{
	private KXmlSerializer writer;

	public XmlRpcRequest(KXmlSerializer writer)
	{
		this.writer = writer;
	}

	public final void writeCall(String methodName, Vector params) throws IOException
	{
		writer.startTag(null, "methodCall");
		writer.startTag(null, "methodName").text(methodName).endTag(null, "methodName");
		writer.startTag(null, "params");
		for (int i = 0; i < params.size(); i++)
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
		if (value instanceof Vector)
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
			// Any non-Vector, numbers included, goes out as its toString text, and a null element
			// fails at toString.
			writer.startTag(null, "string").text(value.toString()).endTag(null, "string");
		}
		writer.endTag(null, "value");
	}
}
