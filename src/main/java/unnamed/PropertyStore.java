/*
 * Reads a UTF-8 key=value resource from the classpath into a Hashtable once, at construction, and
 * serves lookups by key. The text is split into lines on '\n', and '$' becomes a newline inside a
 * value. Lines without '=' are ignored, and keys and values are trimmed. A missing key returns the
 * key wrapped in '???' rather than null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 注释：资源文件读取类
 * 
 */
public final class PropertyStore
{
	private Hashtable table;
	private boolean loaded; 
	private static String locale;
	private String resourceName;

	public PropertyStore(String resourceName)
	{
		this.resourceName = resourceName;

		table = new Hashtable();

		// Load failures, such as a missing resource, are only printed, so the table stays empty
		// and every lookup returns the '???' form.
		try
		{
			load();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void load() throws Exception
	{
		if (!loaded)
		{
			loadResource(resourceName);
			loaded = true;

			String s = getString("locale");
			applyLocale(s);
		}
	}

	private void loadResource(String name) throws IOException
	{
		InputStream input = table.getClass().getResourceAsStream("/" + name);
		Reader reader = new InputStreamReader(input, "UTF-8");

		StringBuffer buf = new StringBuffer();

		Vector lines = new Vector();

		// 每行以换行符结束，'$' 表示值中的换行
		for (int c = reader.read(); c != -1; c = reader.read())
		{
			// The file is read as UTF-8; text after the final '\n' is a line too.
			char ch = (char) c;

			if (ch == '\n')
			{
				lines.addElement(buf.toString());
				buf = new StringBuffer();
			}
			else if (ch == '$')
			{
				buf.append('\n');
			}
			else
			{
				buf.append(ch);
			}
		}
		lines.addElement(buf.toString());
		reader.close();

		parseLines(lines);
	}

	private void parseLines(Vector lines)
	{
		Enumeration e = lines.elements();
		while (e.hasMoreElements())
		{
			parseLine((String) e.nextElement());
		}
	}

	private void parseLine(String s)
	{
		int k;

		// The split is at the first '=', so a value may contain '='. For example, 'a = b=c' stores
		// key 'a' with value 'b=c'.
		if ((k = s.indexOf('=')) == -1)
			return;

		String key = s.substring(0, k);
		String value = s.substring(k + 1, s.length());

		// Trimming also removes the '\r' that a CRLF file leaves at the end of each line.
		table.put(key.trim(), value.trim());
	}

	private static void applyLocale(String loc)
	{
		loc = loc.trim();

		if (locale != null)
		{
			if (loc.equals(locale))
			{
				return;
			}
		}
	}

	public final String getString(String key)
	{
		String s;
		if ((s = lookup(key)) == null)
		{
			return "???" + key + "???";
		}
		else
		{
			return s;
		}
	}

	private String lookup(String key)
	{
		return (String) table.get(key);
	}
}
