// Stand-in for the app's server: the tiny JSON reader/writer that standin.ApiServer uses (plain JVM, no org.json).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects are read as LinkedHashMap&lt;String,Object&gt;, arrays as ArrayList&lt;Object&gt;, numbers as Long (or Double
 * when they have a fraction or exponent), strings, Boolean and null. write() takes the same kinds (any Number).
 */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on bad input or trailing text. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		if (p.next() != 0)
			throw p.fail("trailing text");
		return v;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	/** Skips white space and returns the next char without taking it (0 at the end). */
	private char next() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i < s.length() ? s.charAt(i) : 0;
	}

	private void expect(char c) {
		if (next() != c)
			throw fail("'" + c + "' expected");
		i++;
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			if (next() == '}') {
				i++;
				return m;
			}
			do {
				if (next() != '"')
					throw fail("key expected");
				String key = string();
				expect(':');
				m.put(key, value());
			} while (more('}'));
			return m;
		}
		if (c == '[') {
			List<Object> a = new ArrayList<Object>();
			i++;
			if (next() == ']') {
				i++;
				return a;
			}
			do
				a.add(value());
			while (more(']'));
			return a;
		}
		if (c == '"')
			return string();
		for (Object literal : new Object[] { true, false, null })
			if (s.startsWith(String.valueOf(literal), i)) {
				i += String.valueOf(literal).length();
				return literal;
			}
		return number();
	}

	/** After an element: true on ',', false on the closing char, else an error. */
	private boolean more(char close) {
		char c = next();
		i++;
		if (c == ',' || c == close)
			return c == ',';
		throw fail("',' or '" + close + "' expected");
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++; // opening quote
		while (true) {
			if (i >= s.length())
				throw fail("unterminated string");
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = i < s.length() ? s.charAt(i++) : 0;
			int k = "bfnrt".indexOf(e);
			if (k >= 0) {
				b.append("\b\f\n\r\t".charAt(k));
			} else if (e == 'u' && i + 4 <= s.length()) {
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
			} else if (e == '"' || e == '\\' || e == '/') {
				b.append(e);
			} else {
				throw fail("bad escape");
			}
		}
	}

	private Object number() {
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String t = s.substring(start, i);
		try {
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		} catch (NumberFormatException ex) {
			throw fail("value expected");
		}
	}

	private IllegalArgumentException fail(String why) {
		return new IllegalArgumentException("JSON: " + why + " at " + i);
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Number) {
			b.append(v);
		} else if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				b.append(sep);
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<Object>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String t) {
		b.append('"');
		for (int k = 0; k < t.length(); k++) {
			char c = t.charAt(k);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}
}
