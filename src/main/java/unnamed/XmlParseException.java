/*
 * Checked exception that keeps a wrapped cause and, when given a kXML parser, puts the parser's
 * position in its message. Printing its stack trace shows the message and then the cause's own
 * trace.
 */
package unnamed;

import org.kxml2.io.KXmlParser;

/**
 * 注释：xmlrpc解析出现异常之后的封装类， 该类可以封装java中的异常
 */
public final class XmlParseException extends Exception
{

	public Throwable cause;

	public XmlParseException(String message, KXmlParser reader, Throwable cause)
	{
		super((message == null ? "" : message + " ")
				+ (reader == null ? "" : ("(position:"
						+ reader.getPositionDescription() + ") ")) + (cause == null ? "" :
						(( "caused by: " + cause))));
		this.cause = cause;
	}

	public final void printStackTrace()
	{

		if (cause == null)
		{
			super.printStackTrace();
			return;
		}
		synchronized (System.err)
		{

			System.err.println(super.getMessage() + "; nested exception is:");
			cause.printStackTrace();
		}
	}
}
