import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A tokenizer after java.io.StreamTokenizer that reads 16-bit characters from a Reader. Token
 * types and the default syntax are those of StreamTokenizer: TT_EOF, TT_EOL, TT_NUMBER, TT_WORD,
 * a quote character for a quoted string, or the ordinary character itself. Words are letters
 * (and every character from 160 up) followed by letters or number characters; 0 to 32 are white
 * space; '/' starts a comment to the end of the line; '"' and '\'' quote strings; digits, '.' and
 * '-' start numbers.
 * <p>
 * Beyond StreamTokenizer: numbers may be read as words (parseNumbersAsWord), may start with '+'
 * (numberPlusSign) and may have an exponent (numberExponents); quoted strings may hold \xHH
 * (asciiHexEscapes) and backslash-u HHHH (unicodeHexEscapes) escapes besides the C escapes and
 * octal escapes.
 */
class StreamTokenizer16 {
	/**
	 * TT_EOL equals '\n', so a caller cannot tell a returned end of line from an ordinary '\n'; in
	 * practice '\n' is white space and only ever comes back as TT_EOL.
	 */
	public static final int TT_EOF = -1;
	public static final int TT_EOL = '\n';
	public static final int TT_NUMBER = -2;
	public static final int TT_WORD = -3;
	/**
	 * ttype holds this until the first nextToken call.
	 */
	private static final int TT_NOTHING = -4;

	/**
	 * The classes are bit flags, so one character can carry several, such as '.' and '-', which
	 * are also number starters.
	 */
	private static final byte CT_WHITESPACE = 1;
	private static final byte CT_DIGIT = 2;
	private static final byte CT_ALPHA = 4;
	private static final byte CT_QUOTE = 8;
	private static final byte CT_COMMENT = 16;

	/** The type of the last token read. */
	public int ttype = TT_NOTHING;
	/** The text of the last word or quoted string. */
	public String sval;
	/** The value of the last number. */
	public double nval;

	private Reader reader;
	/**
	 * Only characters 0 to 255 are looked up here; ctypeOf treats every higher character as a
	 * letter.
	 */
	private byte[] ctype = new byte[256];
	private char[] buf = new char[20];
	/**
	 * Holds one character already read past the last token. NEED_CHAR means the next call reads
	 * afresh, and SKIP_LF means a '\r' was just returned as TT_EOL, so a '\n' right after it must
	 * be swallowed.
	 */
	private int peekc = NEED_CHAR;
	private static final int NEED_CHAR = Integer.MAX_VALUE;
	private static final int SKIP_LF = Integer.MAX_VALUE - 1;
	/**
	 * A stack of at most two characters that only the exponent check pushes back; read takes from
	 * it before the reader.
	 */
	private int[] pushed = new int[2];
	private int npushed = 0;
	private int lineno = 1;
	private boolean eolIsSignificant = false;
	private boolean slashStarComments = false;
	private boolean numbersAsWord = false;
	private boolean plusSign = false;
	private boolean exponents = false;
	private boolean asciiHex = false;
	private boolean unicodeHex = true;

	public StreamTokenizer16(Reader r) {
		reader = r;
		for (int c = 'a'; c <= 'z'; c++) ctype[c] |= CT_ALPHA;
		for (int c = 'A'; c <= 'Z'; c++) ctype[c] |= CT_ALPHA;
		for (int c = 128 + 32; c <= 255; c++) ctype[c] |= CT_ALPHA;
		// Plain assignment wipes any flags set above, so 0 to 32 are white space only.
		for (int c = 0; c <= ' '; c++) ctype[c] = CT_WHITESPACE;
		ctype['/'] = CT_COMMENT;
		ctype['"'] = CT_QUOTE;
		ctype['\''] = CT_QUOTE;
		for (int c = '0'; c <= '9'; c++) ctype[c] |= CT_DIGIT;
		ctype['.'] |= CT_DIGIT;
		ctype['-'] |= CT_DIGIT;
	}

	/**
	 * The bytes are read as characters of the platform's default charset.
	 */
	public StreamTokenizer16(InputStream is) {
		this(new BufferedReader(new InputStreamReader(is)));
	}

	public void eolIsSignificant(boolean flag) {
		eolIsSignificant = flag;
	}

	public void slashStarComments(boolean flag) {
		slashStarComments = flag;
	}

	/**
	 * With flag set, a number is returned as a TT_WORD of its characters, so that forms such as
	 * 0x1F or 1e-3 can be decoded by the caller.
	 */
	public void parseNumbersAsWord(boolean flag) {
		numbersAsWord = flag;
	}

	/**
	 * With flag set, '+' may start a number, as '-' does.
	 */
	public void numberPlusSign(boolean flag) {
		plusSign = flag;
		// '+' has no class by default, so clearing the bit returns it to being an ordinary
		// character.
		if (flag) ctype['+'] |= CT_DIGIT;
		else ctype['+'] &= ~CT_DIGIT;
	}

	/**
	 * With flag set, a number may end with an exponent: 'e' or 'E', an optional sign and digits.
	 */
	public void numberExponents(boolean flag) {
		exponents = flag;
	}

	/**
	 * With flag set, \xHH (one or two hex digits) in a quoted string gives that character.
	 */
	public void asciiHexEscapes(boolean flag) {
		asciiHex = flag;
	}

	/**
	 * With flag set (the default), backslash-u and four hex digits in a quoted string give that
	 * character.
	 */
	public void unicodeHexEscapes(boolean flag) {
		unicodeHex = flag;
	}

	public int lineno() {
		return lineno;
	}

	private int read() throws IOException {
		if (npushed > 0) return pushed[--npushed];
		return reader.read();
	}

	private void unread(int c) {
		pushed[npushed++] = c;
	}

	private int ctypeOf(int c) {
		// Callers never pass end of input here: each one checks for a negative c first, or maps it
		// to CT_WHITESPACE.
		return c < 256 ? ctype[c] : CT_ALPHA;
	}

	private void append(int i, int c) {
		// Writes come one index at a time, so one doubling always suffices; for example, index 20
		// grows the buffer from 20 to 40.
		if (i >= buf.length) {
			char[] nb = new char[buf.length * 2];
			System.arraycopy(buf, 0, nb, 0, buf.length);
			buf = nb;
		}
		buf[i] = (char) c;
	}

	private static int hexValue(int c) {
		return Character.digit((char) c, 16);
	}

	/**
	 * Reads the next token, and returns and sets its type in ttype.
	 */
	public int nextToken() throws IOException {
		sval = null;
		int c = peekc;
		// A stored end of input is not trusted; the reader is asked again.
		if (c < 0) c = NEED_CHAR;
		if (c == SKIP_LF) {
			c = read();
			if (c < 0) return ttype = TT_EOF;
			if (c == '\n') c = NEED_CHAR;
		}
		if (c == NEED_CHAR) {
			c = read();
			if (c < 0) return ttype = TT_EOF;
		}
		ttype = c;
		peekc = NEED_CHAR;

		int ct = ctypeOf(c);
		// A '\r', a '\n' or a "\r\n" pair counts as one line.
		while ((ct & CT_WHITESPACE) != 0) {
			if (c == '\r') {
				lineno++;
				if (eolIsSignificant) {
					peekc = SKIP_LF;
					return ttype = TT_EOL;
				}
				c = read();
				if (c == '\n') c = read();
			} else {
				if (c == '\n') {
					lineno++;
					if (eolIsSignificant) return ttype = TT_EOL;
				}
				c = read();
			}
			if (c < 0) return ttype = TT_EOF;
			ct = ctypeOf(c);
		}

		// a sign alone is an ordinary character, unless numbers are words
		if ((ct & CT_DIGIT) != 0 && !numbersAsWord) {
			int i = 0;
			if (c == '-' || c == '+') {
				int sign = c;
				c = read();
				// For "-x", the '-' comes back as an ordinary character and the 'x' waits in
				// peekc.
				if (c != '.' && (c < '0' || c > '9')) {
					peekc = c;
					return ttype = sign;
				}
				// Only '-' goes into the text given to parseDouble; a leading '+' is dropped.
				if (sign == '-') append(i++, sign);
			}
			boolean seendot = false;
			boolean seendigit = false;
			while (true) {
				// A second '.' ends the number, so "1.2.3" gives 1.2 and then .3.
				if (c == '.' && !seendot) seendot = true;
				else if ('0' <= c && c <= '9') seendigit = true;
				else break;
				append(i++, c);
				c = read();
			}
			// "2e-3" builds the text "2e-3" and gives 0.002; an exponent needs at least one digit
			// before it.
			if (exponents && seendigit && (c == 'e' || c == 'E')) {
				int e = c;
				int s = read();
				boolean signed = (s == '-' || s == '+');
				int d = signed ? read() : s;
				if ('0' <= d && d <= '9') {
					append(i++, 'e');
					if (s == '-') append(i++, s);
					while ('0' <= d && d <= '9') {
						append(i++, d);
						d = read();
					}
					c = d;
				} else {
					// not an exponent: the 'e' and what followed it are read again as the next
					// token
					unread(d);
					// read pops the stack last in, first out, so the order here makes the 's' come
					// back before 'd'. With the 'e' in peekc, "2ex" gives 2 and then the word
					// "ex".
					if (signed) unread(s);
					c = e;
				}
			}
			peekc = c;
			// a lone '.' is the number 0, as in StreamTokenizer
			nval = seendigit ? Double.parseDouble(String.copyValueOf(buf, 0, i)) : 0.0;
			return ttype = TT_NUMBER;
		}

		// In word mode, '-' and '.' also continue a word, so "a-b" and "0x1F" are one word each.
		if ((ct & CT_ALPHA) != 0 || ((ct & CT_DIGIT) != 0 && numbersAsWord)) {
			int i = 0;
			do {
				append(i++, c);
				c = read();
				// End of input ends the word as white space would.
				ct = c < 0 ? CT_WHITESPACE : ctypeOf(c);
			} while ((ct & (CT_ALPHA | CT_DIGIT)) != 0);
			peekc = c;
			sval = String.copyValueOf(buf, 0, i);
			return ttype = TT_WORD;
		}

		if ((ct & CT_QUOTE) != 0) {
			ttype = c;
			int i = 0;
			int d = read();
			// Inside a string, an escape that reads past the end of input appends one character
			// and then stops the loop, because d is -1.
			while (d >= 0 && d != ttype && d != '\n' && d != '\r') {
				if (d == '\\') {
					c = read();
					int first = c;
					// Up to three octal digits are taken, and three only when the first is 0 to 3,
					// so the value stays within 0377; "\101" gives 'A', while "\477" gives 047
					// followed by '7'.
					if (c >= '0' && c <= '7') {
						c = c - '0';
						int c2 = read();
						if ('0' <= c2 && c2 <= '7') {
							c = (c << 3) + (c2 - '0');
							c2 = read();
							if ('0' <= c2 && c2 <= '7' && first <= '3') {
								c = (c << 3) + (c2 - '0');
								d = read();
							} else d = c2;
						} else d = c2;
					} else if (c == 'x' && asciiHex) {
						d = read();
						// For "\xg", the 'x' is kept and the 'g' is read next as an ordinary
						// string character.
						if (hexValue(d) < 0) c = 'x'; // no digits: the x stands for itself
						else {
							c = hexValue(d);
							d = read();
							if (hexValue(d) >= 0) {
								c = (c << 4) + hexValue(d);
								d = read();
							}
						}
					} else if (c == 'u' && unicodeHex) {
						int v = 0;
						int n = 0;
						d = read();
						while (n < 4 && hexValue(d) >= 0) {
							v = (v << 4) + hexValue(d);
							n++;
							d = read();
						}
						c = (n == 0) ? 'u' : v; // no digits: the u stands for itself
					} else {
						// Any other escaped character stands for itself, so "\\" gives a backslash
						// and "\"" a quote.
						switch (c) {
						case 'a': c = 0x7; break;
						case 'b': c = '\b'; break;
						case 'f': c = 0xC; break;
						case 'n': c = '\n'; break;
						case 'r': c = '\r'; break;
						case 't': c = '\t'; break;
						case 'v': c = 0xB; break;
						}
						d = read();
					}
				} else {
					c = d;
					d = read();
				}
				append(i++, c);
			}
			// the closing quote is dropped; a line end or end of input ends the string too
			peekc = (d == ttype) ? NEED_CHAR : d;
			sval = String.copyValueOf(buf, 0, i);
			return ttype;
		}

		// This test must come before the comment-class test, since '/' carries CT_COMMENT and
		// would otherwise always start a line comment.
		if (c == '/' && slashStarComments) {
			c = read();
			if (c == '*') {
				int prevc = 0;
				while ((c = read()) != '/' || prevc != '*') {
					if (c == '\r') {
						lineno++;
						c = read();
						if (c == '\n') c = read();
					} else if (c == '\n') {
						lineno++;
						c = read();
					}
					if (c < 0) return ttype = TT_EOF;
					prevc = c;
				}
				// Comments are not tokens, so the token after the comment is returned in their
				// place.
				return nextToken();
			}
			if ((ctype['/'] & CT_COMMENT) == 0) {
				peekc = c;
				return ttype = '/';
			}
			// '/' is still the line comment character: the rest of the line is skipped
			while (c != '\n' && c != '\r' && c >= 0) c = read();
			peekc = c;
			return nextToken();
		}

		if ((ct & CT_COMMENT) != 0) {
			while ((c = read()) != '\n' && c != '\r' && c >= 0);
			peekc = c;
			return nextToken();
		}

		// An ordinary character is its own token type.
		return ttype = c;
	}
}
