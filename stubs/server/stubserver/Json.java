// Stand-in for the app's servers (a test replacement, not the real service): the small JSON reader
// and writer the replacement server uses for its data files and answers (JDK only, no library).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects read as LinkedHashMap (key order kept), arrays as ArrayList, numbers as Long or Double. */
final class Json {
    /**
     * The whole input text; it is never changed.
     */
    private final String s;
    /**
     * The read position in s: every helper reads from here and moves it forward, so each parse
     * call needs its own Json.
     */
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /**
     * Reads one value, skips trailing whitespace, then requires the end of the text, so "1 2"
     * gives 1, stops at index 2 and throws "trailing text at 2".
     */
    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.ws();
        if (p.i != text.length()) throw p.error("trailing text");
        return v;
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    /**
     * Picks the value kind from its first non-space character: object, array, string, a literal,
     * or else a number.
     */
    private Object value() {
        ws();
        if (i >= s.length()) throw error("unexpected end");
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            // The closing brace is consumed here, so "{}" gives an empty map; after a comma,
            // string() requires a quote, so {"a":1,} is refused.
            if (peek('}')) return m;
            do {
                ws();
                String k = string();
                ws();
                expect(':');
                // A repeated key keeps its first place in the map but takes the later value.
                m.put(k, value());
                ws();
            } while (peek(','));
            expect('}');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (peek(']')) return l;
            do {
                l.add(value());
                ws();
            } while (peek(','));
            expect(']');
            return l;
        }
        if (c == '"') return string();
        // Literals are matched as prefixes at the cursor; true and false come back as Boolean,
        // null as Java null.
        for (String w : new String[] {"true", "false", "null"}) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        // Takes the longest run of number characters, so "-12," reads "-12" and stops at the
        // comma.
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error("unexpected character");
        // Whole numbers match -?\d+ and become Long; others such as "1.5e3" become Double 1500.0,
        // and a run like "1-2" throws NumberFormatException, which is also an
        // IllegalArgumentException.
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            // Text that ends before the closing quote throws StringIndexOutOfBoundsException from
            // charAt, not the parser's own error.
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                // Any other escaped character stands for itself, which covers \" \\ and \/.
                default: b.append(e);
            }
        }
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    /**
     * Moves past c only when it matches, so callers can test for an optional character.
     */
    private boolean peek(char c) {
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!peek(c)) throw error("expected '" + c + "'");
    }

    /**
     * The message ends with the position in the text.
     */
    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + i);
    }

    @SuppressWarnings("unchecked")
    private static void write(Object v, StringBuilder b) {
        if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            // Keys are written in the map's own order; getBookWeblink hashes this output, so the
            // key order read from api.json decides the md5 it sends.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                quote(e.getKey(), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) b.append(',');
                first = false;
                write(o, b);
            }
            b.append(']');
        } else if (v instanceof String) {
            quote((String) v, b);
        } else {
            // StringBuilder.append writes null as "null", Long 5 as "5" and Double 1500.0 as
            // "1500.0".
            b.append(v); // numbers, booleans, null
        }
    }

    private static void quote(String str, StringBuilder b) {
        b.append('"');
        for (char c : str.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
