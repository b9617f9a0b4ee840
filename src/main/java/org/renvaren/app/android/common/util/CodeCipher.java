package org.renvaren.app.android.common.util;

/**
 * A keyed character cipher: each character of the text is shifted by the character of the key at
 * the same position (the key repeats), giving printable characters.
 */
public class CodeCipher
{
	private String key;

	public CodeCipher(String key)
	{
		this.key = key;
	}

	/**
	 * Encodes the text with the key.
	 *
	 * @param text the text
	 * @return the encoded text, as long as the text
	 */
	public String encode(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			// An empty key shifts nothing and keeps i % key.length() from dividing by zero. With
			// it, 'A' (65) at position 0 becomes 33 + 65 % 94 = 98, which is 'b'.
			int shift = key.isEmpty() ? 0 : key.charAt(i % key.length());
			// 94 printable characters, from '!' (33) to '~' (126)
			sb.append((char)(33 + (text.charAt(i) + shift + i) % 94));
		}
		return sb.toString();
	}
}
