/*
 * Maps English interface keys to texts read from the /strings.txt resource, and turns Cyrillic
 * text into Latin letters. The first call to get fills the shared static table through readLines,
 * which decodes a whole resource as UTF-8 and splits it into lines. Later calls only look keys up.
 */
package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface texts by their English keys, and transliteration
 */
public final class Localizer {

	private static Hashtable table;

	/** Латинские буквы для а..я */
	private static final String[] latin = {
		"a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
		"r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "sch", "", "y", "", "e", "yu", "ya"
	};

	/**
	 * Текст для английского ключа, или сам ключ, если в таблице его нет
	 */
	public static String get(String key) {
		if(table == null) {
			table = new Hashtable();
			try {
				Vector lines = readLines("/strings.txt");
				for(int i = 0; i < lines.size(); i++) {
					String line = (String)lines.elementAt(i);
					int eq = line.indexOf('=');
					// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". Lines
					// without '=', or starting with it, are skipped, and a repeated key keeps its
					// last value.
					if(eq > 0)
						table.put(line.substring(0, eq), line.substring(eq + 1));
				}
			} catch(IOException e) {
			}
		}
		String value = (String)table.get(key);
		return value == null ? key : value;
	}

	/**
	 * Читает ресурс в UTF-8 построчно
	 */
	public static Vector readLines(String resource) throws IOException {
		InputStream in = Localizer.class.getResourceAsStream(resource);
		if(in == null)
			throw new IOException(resource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		for(int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		// Decoding only after all bytes are gathered keeps a multi-byte character intact when it
		// straddles two 512-byte reads.
		String text = new String(out.toByteArray(), "UTF-8");
		Vector lines = new Vector();
		int start = 0;
		// A final newline adds no empty line, since the loop stops once start reaches the length;
		// empty text gives an empty Vector.
		for(int end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if(end < 0)
				end = text.length();
			String line = text.substring(start, end);
			if(line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			lines.addElement(line);
		}
		return lines;
	}

	/**
	 * Переводит кириллицу в латиницу
	 */
	public static StringBuffer transliterate(String text) {
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean upper = (c >= 'А' && c <= 'Я') || c == 'Ё';
			char lower = c == 'Ё' ? 'ё' : upper ? (char)(c + 32) : c;
			String letters = lower == 'ё' ? "yo" : lower >= 'а' && lower <= 'я' ? latin[lower - 'а'] : null;
			if(letters == null)
				result.append(c);
			else if(upper && letters.length() > 0)
				result.append(letters.substring(0, 1).toUpperCase()).append(letters.substring(1));
			else
				result.append(letters);
		}
		return result;
	}
}
