/*
 * Makes XML-RPC calls over MIDP HTTP. execute writes the method call with kXML into memory, POSTs
 * it as text/xml with an explicit Content-Length, reads the whole reply into a byte array and
 * parses it. The connection and streams are held in fields, which execute resets and closes itself
 * and close releases again. A parsed reply that is an Exception is thrown to the caller; other
 * failures are printed and give null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML-RPC 客户端类，通过 MIDP 的 HTTP 连接以 POST 方式发送请求。
 */
public final class XmlRpcClient
{
	public String url;
	private byte[] responseBytes = null;
	public HttpConnection connection;// 使用httpconnection的方式来进行http通讯
	public InputStream input;
	public OutputStream output;
	public boolean ready = true;
	public KXmlSerializer writer;
	public KXmlParser reader;

	public XmlRpcClient(String url)
	{
		this.url = url;
		writer = new KXmlSerializer();
		reader = new KXmlParser();
	}

	/**
	 * 注释：发送生成的xmlrpc字符串到服务器，并从服务器中得到相应的返回值，并解析成相应的对象，
	 * 如果返回的对象是异常则抛出该异常，否则返回对象，由此对象来进行相关的显示操作。
	 */
	public final Object execute(String methodName, Vector params)
			throws Exception
	{
		// The fields are cleared first so that the finally block closes only what this call
		// opened.
		connection = null;
		input = null;
		output = null;
		Object response = null;
		try
		{
			// 注释：该函数是进行xmlrpc生成的重点。
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(baos);
			writer.setOutput(osw);
			XmlRpcRequest request = new XmlRpcRequest(writer);
			request.writeCall(methodName, params);
			writer.flush();
			// 注释：需要返回的是一个字节数组，该数组就是由自己生成的xmlrpc字符串转成的。
			byte[] bytes = baos.toByteArray();
			int contentLength = bytes.length;
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Length", Integer
					.toString(contentLength));
			// 注释：请求内容类型指定为 text/xml。
			connection.setRequestProperty("Content-Type", "text/xml");
			output = connection.openOutputStream();
			output.write(bytes);
			// 以上发送请求数据内容

			input = connection.openInputStream();
			// 以上服务器返回数据放在了input里面。

			// 以下是转换成服务器的返回字节数组。
			byte[] b = new byte[1024];
			ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
			int len = 0;
			// Reads in 1024-byte chunks until end of stream, so the whole reply is held before
			// parsing starts.
			while ((len = input.read(b, 0, b.length)) != -1)
			{
				bAOS.write(b, 0, len);
			}
			responseBytes = bAOS.toByteArray();
			// responseBytes为服务器的返回的字节数组。

			// 此行代码开始解析服务器返回数组。
			response = parseResponse(responseBytes);
		}
		catch (SecurityException se)
		{
			// A SecurityException, such as network permission being denied, ends the MIDlet
			// through the context's midlet field, and response stays null.
			AppContext.get().midlet.notifyDestroyed();
			se.printStackTrace();
			System.out.println("  Exception in SecurityException ==> " + se);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("  Exception in xmlRpcClient ==> " + e);
		}
		finally
		{
			try
			{
				if (connection != null)
					connection.close();
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// parseResponse returns null on any parse error, so only an Exception value that the
		// parser itself returned is thrown here.
		if (response instanceof Exception)
		{
			throw (Exception) response;
		}
		return response;
	}

	// 关闭
	public final void close()
	{
		try
		{
			if (connection != null)
				connection.close();
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		connection = null;
		input = null;
		output = null;
	}

	// 解析，这里开始解析服务器返回的字节数组了。
	private Object parseResponse(byte[] responseBytes)
	{
		Object response = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);
		try
		{
			// The reader and parser fields are reused across calls, so setInput restarts parsing
			// on each new reply.
			reader.setInput(new InputStreamReader(bais));
			XmlRpcResponseParser responseParser = new XmlRpcResponseParser(reader);
			// Parse and I/O errors below are printed and swallowed, which leaves null as the
			// result.
			response = responseParser.parse();
		}
		catch (XmlParseException e)
		{
			// If this happens then the response XML stream must be bad
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return response;
	}
	
}
