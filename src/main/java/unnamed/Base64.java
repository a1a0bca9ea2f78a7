/*
 * Converts bytes to Base64 text and back, using the standard alphabet with '=' padding. Encoding
 * packs each three bytes into a 24-bit int and writes four 6-bit indexes, adding CRLF after every
 * 15 groups. Decoding skips whitespace and control characters before each four-character group and
 * stops at the first padding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Base64 编码与解码
 */
public final class Base64
{

	static public final char[] ALPHABET = {'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '+', '/'};

	public static String encode(byte[] s)
	{
		return encodeTo(s, 0, s.length, null).toString();
	}

	// 字节数组编码，每 15 组插入一个换行

	private static StringBuffer encodeTo(byte[] s, int start, int len,
			StringBuffer b)
	{
		if (b == null)
		{
			b = new StringBuffer((s.length * 3) / 2);
		}
		// The loop runs while three whole bytes remain. For example, len 7 gives end 4, so groups
		// start at i=0 and i=3, and i=6 is left as a one-byte tail.
		int end = len - 3;

		int i = start;
		int n = 0;
		while (i <= end)
		{
			int d = ((s[i] & 0x0ff) << 16)
					| ((s[i + 1] & 0x0ff) << 8)
					| (s[i + 2] & 0x0ff);

			b.append(ALPHABET[(d >> 18) & 63]);
			b.append(ALPHABET[(d >> 12) & 63]);
			b.append(ALPHABET[(d >> 6) & 63]);
			b.append(ALPHABET[d & 63]);

			i += 3;

			// n is tested before it is incremented, so the break follows the 15th group, when n
			// was 14, and then resets.
			if (n++ >= 14)
			{
				n = 0;
				b.append("\r\n");
			}
		}

		// Two leftover bytes give three characters plus one '='. One leftover byte gives two
		// characters plus '=='.
		if (i == start + len - 2)
		{
			int d =
					((s[i] & 0x0ff) << 16)
							| ((s[i + 1] & 255) << 8);

			b.append(ALPHABET[(d >> 18) & 63]);
			b.append(ALPHABET[(d >> 12) & 63]);
			b.append(ALPHABET[(d >> 6) & 63]);
			b.append("=");
		}
		else if (i == start + len - 1)
		{
			int d = (s[i] & 0x0ff) << 16;

			b.append(ALPHABET[(d >> 18) & 63]);
			b.append(ALPHABET[(d >> 12) & 63]);
			b.append("==");
		}

		return b;
	}

	private static int decodeChar(char c)
	{
		if (c >= 'A' && c <= 'Z')
			return c - 65;
		else if (c >= 'a' && c <= 'z')
			return c - 97 + 26;
		else if (c >= '0' && c <= '9')
			return c - 48 + 26 + 26;
		else
			switch (c)
			{
				case '+':
					return 62;
				case '/':
					return 63;
				// Padding counts as zero bits. decode stops writing bytes once it has checked for
				// it.
				case '=':
					return 0;
				default:
					throw new RuntimeException(
							"unexpected code: "
									+ c);
			}
	}

	/**
         * Decodes the given Base64 encoded String to a new byte array. The
         * byte array holding the decoded data is returned.
         */

	public static byte[] decode(String s)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int i = 0;
		int len = s.length();
		while (true)
		{
			// Characters at or below space, including the CR and LF written by encodeTo, are
			// skipped only between groups, so each group must be four adjacent characters.
			while (i < len && s.charAt(i) <= ' ')
				i++;

			if (i == len)
				break;

			int tri = (decodeChar(s.charAt(i)) << 18)
					+ (decodeChar(s.charAt(i + 1)) << 12)
					+ (decodeChar(s.charAt(i + 2)) << 6)
					+ (decodeChar(s.charAt(i + 3)));

			bos.write((tri >> 16) & 255);
			// A group such as 'xy==' writes one byte, 'xyz=' writes two, and a group with no
			// padding writes three.
			if (s.charAt(i + 2) == '=')
				break;
			bos.write((tri >> 8) & 255);
			if (s.charAt(i + 3) == '=')
				break;
			bos.write(tri & 255);

			i += 4;
		}
		return bos.toByteArray();
	}
}
