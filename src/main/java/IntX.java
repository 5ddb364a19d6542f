/** Class runtime interface for converting native int between bit strings, hex, etc.
 */
class IntX {
	/** Least common multiple of 2 ints.  Caller must check answer for overflow.
	 */
	public static int lcm(int a, int b) {
		// Both operands must be positive. Zero or a negative value is rejected rather than
		// returning a meaningless multiple.
		if (a < 1 || b < 1) { throw new IllegalArgumentException(); }
		// Orders the pair so b is the larger. Stepping by the larger value takes fewer iterations.
		// Since a is at least 1, a nonzero swap means a > b.
		int swap = (a > b) ? a : 0; if (swap > 0) { a = b; b = swap; } // ensure a <= b
		// starting at b, step by b until answer found or answer overflows and goes negative
		for (int l = b;; l += b) { if (l < 0) { break; } if ((l / a) * a == l) { return l; } }
		// Reached only when the running multiple wrapped negative before a common multiple was
		// found. Example: lcm(4,6) steps 6 then 12 and returns 12 without getting here.
		throw new IllegalArgumentException();
	}
	/** Greatest common divisor of 2 ints.
	 */
	public static int gcd(int a, int b) {
		if (a < 1 || b < 1) { throw new IllegalArgumentException(); }
		// Euclid's algorithm. When a < b the first pass only swaps them. Example: gcd(12,18) goes
		// (18,12,6) then (12,6,0) and returns 6.
		for (int rem=a % b; rem != 0; a=b,b=rem,rem=a % b);
		return b;
	}

	/**
	 * Testing the low bit also works for negative n, where n % 2 would give -1 rather than 1.
	 */
	public static final boolean isEven(int n) { return (n&1)==0; }
	public static final boolean isOdd(int n) { return (n&1)!=0; }
	/**
	 * Operands are expected in 0..255. Nothing masks them, so a wider or negative value spills
	 * into the neighbouring byte. Example: CC(0x12,0x34) is 0x1234.
	 */
	public static final int CC(int o1, int o0) {
		return (o1<<8)|o0;
	}
	public static final int CCC(int o2, int o1, int o0) {
		return (o2<<16)|(o1<<8)|o0;
	}
	public static final int CCCC(int o3, int o2, int o1, int o0) {
		return (o3<<24)|(o2<<16)|(o1<<8)|o0;
	}
	/**
	 * Extracts byte 0..3. The & 0xFF removes the sign bits that >> copies in from a negative n.
	 */
	public static final int CC0(int n) { return (n>>0) & 0xFF; }
	public static final int CC1(int n) { return (n>>8) & 0xFF; }
	public static final int CC2(int n) { return (n>>16) & 0xFF; }
	public static final int CC3(int n) { return (n>>24) & 0xFF; }
	/**
	 * Swaps byte order end for end. Example: 0x11223344 becomes 0x44332211.
	 */
	public static final int byteReorder(int n) {
		return (CC0(n) << 24) | (CC1(n) << 16) | (CC2(n) <<  8) | (CC3(n) <<  0);
	}

	/** Returns a mask of <i>'width'</i> lowest order bits.
	 *  @param width  how many 1 bits to return
	 */
	public static final int mask(int width) {
		// Java shifts an int by the count mod 32, so 1 << 32 is 1. That would give a mask of 0,
		// hence the explicit all-ones case for width 32 and up.
		return (width >= 32) ? ~0 : ((1 << width) - 1);
	}
	/** Returns total number of bits set.
	 */
	public static final int bitcount(int n) {
		int count = 0;
		// m walks each of the 32 bit positions and becomes 0 once shifted past bit 31, which ends
		// the loop.
		for (int m=1; m != 0; m<<=1) {
			if ((n & m) != 0) { count++; }
		}
		return count;
	}
	/** Returns index of lowest order 1 bit in a number.
	 *  @param val  The number whose bit index is to be returned
	 */
	public static final int lsbIndex(int val) throws IllegalArgumentException {
		// Test start value, cannot start with 0
		if (val == 0) { throw new IllegalArgumentException(); }
		// Find index of LSB
		int icnt = 0;
		// Terminates because val is nonzero. A negative val keeps its sign bit under >>, so a 1
		// bit is always reached.
		while (true) {
			// Return with lowest order bit index number
			if ((val & 1) != 0) { return icnt; }
			// ...otherwise keep shifting right
			icnt++;
			val >>= 1;
		}
	}
	/** Returns index of the lowest order 1 bit after skipping <i>'numbits'</i> lower 1 bits.
	 *  @param val      The number whose bit index is to be returned.
	 *  @param numbits  How many lower 1 bits to skip.<br>
	 *                    <blockquote>
	 *                      If looking for the first 1 bit, <i>'numbits'</i> must be zero.<br>
	 *                      If looking for the <b>N</b>th 1 bit, <i>'numbits'</i> must be <b>N-1</b>.
	 *                    </blockquote>
	 */
	public static final int lsbIndex(int val, int numbits) throws IllegalArgumentException {
		// Test input args
		if (val == 0 || numbits < 0) { throw new IllegalArgumentException(); }
		// Find index of LSB
		int icnt = 0;
		// The post-decrement tests numbits before lowering it, so exactly numbits 1 bits are
		// passed over. Example: val 0b10110 with numbits 1 skips bit 1 and returns 2.
		while (true) {
			// No 1 bits remain, so there is no such bit to find.
			if (val == 0) { throw new IllegalArgumentException(); }
			// Stop at a 1 bit once no more 1 bits are left to skip.
			if ((val & 1) != 0 && (numbits--) == 0) { break; }
			// ...otherwise keep shifting right
			icnt++;
			val >>= 1;
		}
		return icnt;
	}

	/**
	 * Index i holds the digit for value i, so a 4 bit nibble selects its character directly.
	 */
	private static final char[] hexLowerCaseDigit = { '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };
	private static final char[] hexUpperCaseDigit = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };
	public static final String toLowerCaseHex(int n,int len) {
		char[] ch = new char[len];
		// Fills from the right, using >>> so a negative n yields its two's complement digits. A
		// len under 8 keeps only the low digits, and a larger len pads with '0'. Example: (0x1A,4)
		// gives "001a".
		while (len-- > 0) { ch[len]=hexLowerCaseDigit[(n&0xF)]; n>>>=4; }
		return new String(ch);
	}
	public static final String toUpperCaseHex(int n,int len) {
		char[] ch = new char[len];
		while (len-- > 0) { ch[len]=hexUpperCaseDigit[(n&0xF)]; n>>>=4; }
		return new String(ch);
	}
	public static final char toLowerCaseHex(int n) {
		return hexLowerCaseDigit[(n&0xF)];
	}
	public static final char toUpperCaseHex(int n) {
		return hexUpperCaseDigit[(n&0xF)];
	}
	public static final String toUpperCaseHex(byte[] value) {
		char[] ch = new char[value.length*2];
		for (int i=0; i < value.length; i++) {
			ch[i*2+0] = hexUpperCaseDigit[(value[i]>>4) & 0xF];
			ch[i*2+1] = hexUpperCaseDigit[(value[i]>>0) & 0xF];
		}
		return new String(ch);
	}
	public static final String toUpperCaseHexSlashes(byte[] value) {
		char[] ch = new char[value.length*4];
		for (int i=0; i < value.length; i++) {
			ch[i*4+0] = '/';
			ch[i*4+1] = hexUpperCaseDigit[(value[i]>>4) & 0xF];
			ch[i*4+2] = hexUpperCaseDigit[(value[i]>>0) & 0xF];
			ch[i*4+3] = '/';
		}
		return new String(ch);
	}
	public static final String toUpperCaseHexDelim(byte[] value, char delim) {
		// Two digits per byte plus one delimiter between bytes. Example: 3 bytes need 8 chars, and
		// an empty array needs 0.
		StringBuilder sb = new StringBuilder(value.length*2+Math.max(0,value.length-1)*1);
		for (int i=0; i < value.length; i++) {
			if (i != 0) { sb.append(delim); }
			sb.append(hexUpperCaseDigit[(value[i]>>4) & 0xF]);
			sb.append(hexUpperCaseDigit[(value[i]>>0) & 0xF]);
		}
		return new String(sb);
	}

	/** Convert from integer to string with numeric base and field width parameters.
	 *  @param val   The number to be converted to string.
	 *  @param base  The numeric base to use when converting number to string.
	 *  @param width The field width of the string.  The string is prepended with
	 *               '0' as required to be this wide.
	 */
	public static final String toString(int val, int base, int width) {
		// Convert number to string and prepend '0's to make the string field 'width' wide.
		String s = Integer.toString(val, base);
		// A string already at or beyond width is returned unchanged, never truncated.
		while (s.length() < width) { s = "0" + s; }
		return s;
	}
	public static final byte[] toBytesLE(int n, int width) {
		byte[] b = new byte[width];
		// Least significant byte first. Example: (0x01020304,4) gives {04,03,02,01}. Widths above
		// 4 fill with 0x00 or 0xFF according to the sign, because >> is arithmetic.
		for (int i=0; i < width; i++) { b[i] = (byte) n; n >>= 8; }
		return b;
	}
	public static final void toBytesLE(int n, int width, byte[] b, int offset) {
		for (int i=0; i < width; i++) { b[offset+i] = (byte) n; n >>= 8; }
	}
	public static final int fromBytesLE(int width, byte[] b, int offset) {
		int n = 0;
		// The & 0xFF stops a negative byte from OR-ing ones into the higher bytes. A result
		// narrower than 4 bytes is not sign extended.
		for (int i=0; i < width; i++) { n |= (b[offset+i]&0xFF)<<(i*8); }
		return n;
	}
	public static final int unsignedShiftRight(int n, int shift) {
		// The mask clears the bits that >> copied from the sign. Example: (-16,4) gives
		// 0x0FFFFFFF. A shift of 0 uses mask(32), which keeps all bits.
		return (n >> shift) & mask(32-shift);
	}

	/** Returns the bit reverse of an integer.
	 */
	public static final int bitReverse(int n) {
		// Byte 0 moves to the top byte position and byte 3 to the bottom. The & 0xFF keeps a
		// negative byte from spreading ones over the other three bytes.
		return (ByteX.bitReverse((byte)(n>>0)) & 0xFF) << 24 |
		       (ByteX.bitReverse((byte)(n>>8)) & 0xFF) << 16 |
		       (ByteX.bitReverse((byte)(n>>16)) & 0xFF) << 8 |
		       (ByteX.bitReverse((byte)(n>>24)) & 0xFF) << 0;
	}

	/** Converts a double to an integer.  Values are rounded to the nearest integer.
	 *  Values are also clipped at the highest and lowest values possible by int.
	 */
	public static final int round(double d) {
		// Round the floating point value to the nearest integer value.
		if (d >= 0.0) { d=Math.floor(d+0.5); }
		// Negative values round halves away from zero, matching the positive branch. Example: -2.5
		// gives -3, -2.4 gives -2, and 2.5 gives 3. An already-rounded positive d passes through
		// ceil(d-0.5) unchanged.
		double r = Math.ceil(d-0.5);

		// Clip the rounded value at the highest and lowest values represented by int.
		if (r > Integer.MAX_VALUE) { return Integer.MAX_VALUE; }
		// NaN fails both comparisons, and casting NaN to int yields 0.
		if (r < Integer.MIN_VALUE) { return Integer.MIN_VALUE; }
		return (int) r;
	}

	/** Returns the count rounded <b>up</b> to the nearest multiple of <i>'multiple'</i>.
	 */
	public static final int multup(int count, int multiple) {
		if (count < 0 || multiple == 0) { throw new IllegalArgumentException(); }
		// Example: (10,4) gives 12, and a count of 0 gives 0.
		return multiple * ((count + multiple - 1) / multiple);
	}

	/** Returns the count rounded <b>down</b> to the nearest multiple of <i>'multiple'</i>.
	 */
	public static final int multdn(int count, int multiple) {
		if (count < 0 || multiple == 0) { throw new IllegalArgumentException(); }
		// Example: (10,4) gives 8.
		return multiple * (count / multiple);
	}

	/** Insert commas into a string to format displaying ints so that every 3rd digit
	 *  contains a comma.  A leading non-digit character (sign) is kept as is.
	 */
	public static String toStringWithCommas(int val) {
		String s = Integer.toString(val);
		StringBuffer sb = new StringBuffer(s.length()*2);
		for (int i=0; i < s.length();) {
			// Only one pass of the outer loop runs, because the inner loop consumes the rest.
			// Example: -1234567 gives "-1,234,567". A comma precedes each digit that has a
			// multiple of 3 digits from its position to the end.
			if (!Character.isDigit(s.charAt(0))) { sb.append(s.charAt(0)); i++; }
			if (s.length() > i) { sb.append(s.charAt(i)); i++; }
			for (; i < s.length(); i++) {
				if (((s.length() - i) % 3) == 0) { sb.append(','); }
				sb.append(s.charAt(i));
			}
		}
		return new String(sb);
	}

	public static final int signExtend(int val, int width) {
		// width counts the field's bits, and its top bit is taken as the sign. Example: (0xF,4)
		// gives -1 and (0x7,4) gives 7.
		if ((val & (1 << (width - 1))) != 0) {
			return val | ~((1 << width) - 1);
		}
		return val;
	}

	/** Convenience function that calls parseInts(s,false,".")
	 */
	public static int[] parseInts(String s) throws NumberFormatException, IllegalArgumentException { return parseInts(s,false); }
	/** Convenience function that calls parseInts(s,allowTrailing,".")
	 */
	public static int[] parseInts(String s,boolean allowTrailing) throws NumberFormatException, IllegalArgumentException { return parseInts(s,allowTrailing,"."); }

	/** Parse separated list of ARRAY like values.
	 *  @param s               String
	 *  @param allowNull       If true, parsing stops at an empty or invalid item and the values parsed so far
	 *                         are returned, otherwise 0 length strings and invalid items are not allowed.
	 *  @param commaSeparators Characters that separate values.
	 *                         each character in this string is separator.
	 */
	public static int[] parseInts(String s,boolean allowNull,String commaSeparators) throws NumberFormatException, IllegalArgumentException {
		int[] arr = new int[0];
		// Each parsed value grows the array by one. An empty s returns an empty array. Example:
		// "1.2.3" gives {1,2,3}.
		for (; s.length() > 0;) {
			// Find comma terminating the very next value
			String item; {
				// A negative index means no separator remains, so the rest of s is the last item.
				int idxComma = StringX.indexOfAnyChar(s,commaSeparators);
				if (idxComma >= 0) {
					item=s.substring(0,idxComma);
					// A separator with nothing after it is an error unless allowNull is set. With
					// allowNull the loop simply ends after this item.
					s=s.substring(idxComma+1); if (!allowNull && s.length() == 0) { throw new IllegalArgumentException(); }
				}
				else {
					item=s;
					s="";
				}
			}
			// Do not allow 0 length string values.  Java's parseInt does not accept 0 length strings.
			if (item.length() == 0) {
				// With allowNull, an empty item ends parsing, and only the values before it are
				// returned. Example: "1..3" gives {1}.
				if (allowNull) { return arr; }
				throw new IllegalArgumentException();
			}

			// Convert value string to int
			int value;
			try {
				value = Integer.parseInt(item);
			}
			catch (NumberFormatException e) {
				// With allowNull, a bad item likewise ends parsing and keeps the earlier values.
				if (allowNull) { break; }
				throw e;
			}
			// Save converted value
			int[] newarr = new int[arr.length+1];
			System.arraycopy(arr,0,newarr,0,arr.length);
			arr=newarr;
			arr[arr.length-1]=value;
		}
		return arr;
	}
	/** Allocate an array of 'length' elements and assign them all 'value'.
	 */
	public static int[] array(int length,int value) {
		int[] array = new int[length];
		for (int i=0; i < length; i++) { array[i] = value; }
		return array;
	}

	/** Adjusts the value of each array element so that the lowest values matches 'minresult'.  If 'clamp' is true
	 *  the result cannot sink below minval (nor exceed maxval), otherwise any value is allowed.
	 */
	public static int setGangValuesAsMin(int minresult,int[] modify,int minval,int maxval,boolean clamp) {
		return setGangValuesAsMin(minresult,modify,modify.length,minval,maxval,clamp);
	}
	/** Adjusts the value of each array element so that the lowest values matches 'minresult'.  If 'clamp' is true
	 *  the result cannot sink below minval (nor exceed maxval), otherwise any value is allowed.
	 */
	public static int setGangValuesAsMin(int minresult,int[] modify,int length,int minval,int maxval,boolean clamp) {
		return setGangValuesAsMin(minresult,modify,0,length-1,minval,maxval,clamp);
	}
	/** Adjusts the value of each array element so that the lowest values matches 'minresult'.  If 'clamp' is true
	 *  the result cannot sink below minval (nor exceed maxval), otherwise any value is allowed.
	 */
	public static int setGangValuesAsMin(int minresult,int[] modify,int minidx,int maxidx,int minval,int maxval,boolean clamp) {
		if (minidx < 0 || minidx >= modify.length || maxidx < 0 || maxidx >= modify.length || maxidx < minidx) { throw new IllegalArgumentException(); }
		// Without clamp nothing is modified, and only the current minimum of the range is
		// returned.
		if (clamp) {
			// --- Shift gang values so lowest matches 'minresult'.
			// Compute min.
			int curval;
			// Every step adds one offset to all elements, so the spacing between values never
			// changes. The max limit is applied last, so maxval wins when the spread exceeds
			// maxval-minval. Example: {5,7,9}, minresult 2, minval 3, maxval 8 gives {3,5,7} and
			// returns 3.
			curval=modify[minidx]; for (int i=minidx+1; i <= maxidx; i++) { curval=Math.min(curval,modify[i]); }
			// Add offset required to move min to minresult.
			for (int i=minidx; i <= maxidx; i++) { modify[i]+=minresult-curval; }

			// --- Limit minimum gang values to 'minval' if required.
			// Compute min.
			curval=modify[minidx]; for (int i=minidx+1; i <= maxidx; i++) { curval=Math.min(curval,modify[i]); }
			// Add offset required to move min to minval.
			if (curval < minval) { for (int i=minidx; i <= maxidx; i++) { modify[i]+=minval-curval; } }

			// --- Limit maximum gang values to 'maxval' if required.
			// Compute max.
			curval=modify[minidx]; for (int i=minidx+1; i <= maxidx; i++) { curval=Math.max(curval,modify[i]); }
			// Add offset required to move max to maxval.
			if (curval > maxval) { for (int i=minidx; i <= maxidx; i++) { modify[i]-=curval-maxval; } }
		}
		// Return effective min.
		int curval=modify[minidx]; for (int i=minidx+1; i <= maxidx; i++) { curval=Math.min(curval,modify[i]); }
		return curval;
	}

	/** Converts integer to it's integer Gray Code equivalent value.  The result is never negative.
	 *  @param  val  Integer to be converted.
	 */
	public static int Gray(int val) {
		if (val < 0) { throw new IllegalArgumentException(); }
		// For non-negative val, val/2 equals val>>1, which is why negatives are rejected. Example:
		// 6 gives 6^3 = 5.
		return val^(val/2);
	}
	/** XORs the value with itself shifted right by 1, 2, 4, 8 and 16 bits in turn,
	 *  stopping early once the shifted value is 1 or less.
	 *  @param  val  Integer to be converted.
	 */
	public static int Gray1(int val) {
		if (val < 0) { throw new IllegalArgumentException(); }
		// Shifts of 1+2+4+8+16 cover all 31 value bits of a non-negative int. Example: 5 gives 7
		// and then 6, which undoes Gray(6) = 5.
		int step = 0x01, val0=val;
		for (int i=0;; i++) {
			int val1= val0>>step;
			val0^=val1;
			if (val1 <= 0x01 || step == 0x10) { break; }
			step <<= 1;			// Double the shift value each loop.
		}
		return val0;
	}

	/** Converts a double value to a pair of integer values expressed as a fraction.  The numbers are positive.
	 *  @param val   Number to convert.
	 *  @param cap   Denominator will be at least as small as this value.
	 *  @param prec  Result is accurate to this many decimal places.  This is not implemented yet.
	 *  @return      Returns int[] {numerator,denominator}.
	 */
	public static int[] doubleToRatio(double val, int cap, int prec) {
		if (val < 0 || cap <= 1) { throw new IllegalArgumentException(); }
		// A zero val returns {0,0} rather than a fraction.
		int[] n = new int[2];

		// Handle special case where numerator is 0 and denominator is 0.
		if (val == 0) { n[0]=n[1]=0; return n; }

		// Compute max allowed value of denominator that is equal to or less than 'cap'.
		// This is only an approximate value.
		int den=1;
		{
			// Compute max decimal value not exceeding 'cap'.
			for (; den*10 <= cap && den*10/10 == den; den*=10) { }
			// Reduce den while the value multiplied by den exceeds 'cap'.
			for (; den > 1;) {
				// den starts at the largest power of 10 not above cap; the divide-back test stops
				// the multiply on overflow. It is then lowered until val*den fits under cap.
				if (val*den <= cap) { break; }
				den/=10;
			}
		}
		// Reduce den while the value is exactly represented with den / 10.
		for (; den > 1;) {
			// Drops a factor of 10 while the fraction stays exact. Example: 0.25 passes at den 100
			// but not at den 10, where (int)2.5/10 is 0.2.
			int nextden=den/10;
			n[0]=(int)((val+.1/nextden)*nextden); n[1]=nextden;
			if (val == ((double)n[0])/n[1]) {
				den=nextden;
				continue;
			}
			break;
		}

		// Add .1 times 1/den to value to get general approximation
		n[0]=(int)((val+.1/den)*den); n[1]=den;
		// Example: val 0.25, cap 1000 ends at den 100 and returns {25,100}, which is not reduced.
		// The tenth of a unit added first keeps a product landing just below a whole number from
		// truncating one too low.
		return n;
	}

	/** Returns a string of the bits set with comma between them.
	 */
	public static String bitsToString(int n,int offset,String commaStr) {
		String s = "";
		// The >>> shift ends the loop for negative n too. Example: (0b1010,1,", ") gives "2, 4".
		for (int i=0; n != 0; i++) {
			if ((n & 0x01) != 0) {
				s = s + (s.length() > 0 ? commaStr : "") + Integer.toString(i+offset);
			}
			n >>>= 1;
		}
		return s;
	}

	/** Convert an integer to double using fixed point.
	 */
	public static double fromFixedPoint(int p,int nfracbits) {
		// Example: p 384 with 8 fraction bits is 1.5.
		return (double)p / (1<<nfracbits);
	}
	/** Convert double to int using fixed point.
	 */
	public static int toFixedPoint(double p,int nfracbits) {
		// Example: 1.5 with 8 fraction bits is 384. round() clips results that exceed the int
		// range.
		return round(p*(1<<nfracbits));
	}

	/** Get the lowest order bit index that is 0 and set it to 1.
	 */
	public static int setLowest0BitTo1(int val) {
		// 1<<5 is 32, one pass per bit position. Throws when all 32 bits are already set.
		for (int i=0; i < 1<<5; i++) {
			if ((val & (1<<i)) == 0) { return val | (1<<i); }
		}
		throw new IllegalArgumentException();
	}
	/** Get the highest order bit index that is 1 and set it to 0.
	 */
	public static int setHighest1BitTo0(int val) {
		// Scans down from bit 31. Throws when val is 0.
		for (int i=(1<<5)-1; i >= 0; i--) {
			if ((val & (1<<i)) != 0) { return val & ~(1<<i); }
		}
		throw new IllegalArgumentException();
	}
	/** Force total number of bits flagged as 1 to equal 'cnt' by either turning bits on or off.
	 */
	public static int adjustBitmapCount(int val,int cnt) {
		// Example: val 0b1001 with cnt 3 sets bit 1 to give 0b1011. With cnt 1 it clears bit 3 to
		// give 0b0001.
		if (cnt < 0 || cnt > (1<<5)) { throw new IllegalArgumentException(); }
		// Count bits present.
		int cur=0; { for (int m=1; m != 0; m<<=1) { if ((val&m) != 0) { cur++; } } }
		// If cnt is more than number of bits present, then turn on additional bits starting at lowest bit index.
		if (cnt > cur) {
			for (int i=0; i < 1<<5; i++) {
				if (cnt <= cur) { break; }
				if ((val & (1<<i)) == 0) { val |= 1<<i; cur++; }
			}
		}
		// If cnt is less than number of bits present, then turn off bits starting at highest bit index.
		if (cnt < cur) {
			for (int i=(1<<5)-1; i >= 0; i--) {
				if (cnt >= cur) { break; }
				if ((val & (1<<i)) != 0) { val &= ~(1<<i); cur--; }
			}
		}
		return val;
	}

	//                             Operations on arrays
	/** Returns true if any bit of the mask 'bitidx' is set in n.
	 */
	static final boolean isbit(int n,int bitidx) {
		// bitidx is used as a mask, not as a bit position.
		return (n & bitidx) != 0;
	}

	/** Indicates if a value is an element of an array of ints.
	 */
	public static boolean hasElement(int[] array,int val) {
		for (int i=0; i < array.length; i++) { if (array[i] == val) { return true; } }
		return false;
	}

	/** Returns the number of elements that are non-zero in an int array.
	 */
	public static int countNonzeroElements(int[] array) {
		int count=0; for (int i=0; i < array.length; i++) { if (array[i] != 0) { count++; } }
		return count;
	}

	/** Return new array with the elements of array0 that are also elements of array1.
	 */
	public static int[] intersection(int[] array0,int[] array1) {
		// Count elements in array0 that are also elements of array1
		int len=0;
		// Two passes: the first sizes the result, the second fills it. array0 order and its
		// duplicates are kept.
		for (int i=0; i < array0.length; i++) { if (hasElement(array1,array0[i])) { len++; } }
		// Copy matching elements into result
		int[] result = new int[len];
		for (int i0=0,i=0; i < array0.length; i++) {
			if (hasElement(array1,array0[i])) {
				result[i0++]=array0[i];
			}
		}
		return result;
	}

	/** Move elements of an array at positions indicated by 1 bits to the front.  Unused
	 *  positions are assigned 'fillVal'.  The size of the array is unchanged.
	 */
	public static void packElements(int[] array,int selectBits,int fillVal) {
		int to,from;
		// to never passes from, so each source is read before it can be overwritten. Bits set
		// above the array length would index past its end.
		for (to=0,from=0; selectBits != 0; from++,selectBits>>>=1) {
			if ((selectBits & 0x01) != 0) {
				array[to++] = array[from];
			}
			// Clears the slot just read unless it is the slot just written. Example: {a,b,c,d}
			// with 0b1010 and fill 0 gives {b,d,0,0}.
			if (from != to-1) {
				array[from] = fillVal;
			}
		}
		for (; to < array.length;) { array[to++]=fillVal; }
	}

	/** Copy packed elements of an array to positions indicated by 1 bits.  Other
	 *  positions are assigned 'fillVal'.  This is the reverse of packElements().
	 */
	public static void unpackElements(int[] array,int selectBits,int fillVal) {
		// Works downward so each packed source at index icount, which never exceeds i, is read
		// before being overwritten. Example: {b,d,0,0} with 0b1010 gives {0,b,0,d}.
		for (int i=array.length-1,icount=bitcount(selectBits);; i--) {
			if (i < 0) { break; }
			if ((selectBits & (1<<i)) != 0) {
				array[i]=array[--icount];
			}
			else {
				array[i]=fillVal;
			}
		}
	}

	/** Compares 2 equal length arrays of numbers element by element.  The first element that differs
	 *  decides the result: -1 if it is less in the first array, 1 if greater.  0 is returned if all
	 *  elements are equal.
	 */
	public static int compareInts(int[] array0,int[] array1) throws IllegalArgumentException {
		if (array0 == null || array1 == null || array0.length != array1.length) { throw new IllegalArgumentException(); }
		for (int i=0; i < array0.length; i++) {
			if (array0[i] == array1[i]) { continue; }
			if (array0[i] < array1[i]) { return -1; }
			return 1;
		}
		return 0;
	}

	public static int indexOfNearestElement(int val,int[] array) {
		if (array.length == 0) { throw new IllegalArgumentException(); }
		// The strict < keeps the lowest index when two elements are equally near.
		int idx=0; int delta=Math.abs(array[idx]-val);
		for (int i=1; i < array.length; i++) {
			if (Math.abs(array[i]-val) < delta) {
				delta=Math.abs(array[i]-val);
				idx=i;
			}
		}
		return idx;
	}

	/** Sorts a list of values in ascending order.  This is a fairly dumb sort algorithm but it is
	 *  small and less likely to have bugs.  If you need better than O(N^2),
	 *  implement an O(N.log(N)) algorithm.
	 */
	public static void sort(int[] val) { try { sort(val,null); } catch (IllegalArgumentException e) { } }

	/** Sorts a list of values in ascending order and reorders a second array in equivalent manner.
	 *  This is a fairly dumb sort algorithm but it is
	 *  small and less likely to have bugs.  If you need better than O(N^2), implement an O(N.log(N))
	 *  algorithm.
	 */
	public static void sort(int[] val,int[] val2) throws IllegalArgumentException {
		if (val.length <= 1) { return; }		// A sorted array has 0 or 1 elements.
		// val2 is swapped in step with val so paired entries stay together.
		if (val2 != null && val.length != val2.length) { throw new IllegalArgumentException(); }

		// Perform bubble sort until no values are swapped
		for (int end=val.length-1; end > 0;) {
			// Bubble the largest value to the end of the array
			int swapMarker=-1;
			// Swapping only on strictly greater keeps equal values in their original order. The
			// loop ends when no swap sets swapMarker, leaving it at -1.
			for (int i=0; i <= end-1; i++) {
				// If value at i is larger than the value at i+1 then swap, bubbling the smaller value to index i.
				if (val[i+0] > val[i+1]) {
					int swap=val[i+0];
					val[i+0]=val[i+1];
					val[i+1]=swap;
					if (val2 != null) {
						swap=val2[i+0];
						val2[i+0]=val2[i+1];
						val2[i+1]=swap;
					}
					swapMarker=i;
				}
			}
			// Next last element is where the last swap occurred so anything after doesn't need to be swapped.
			end=swapMarker;
		}
	}

	/** Assigns each element an index value equal to it's ordinal position in the array.
	 */
	public static void index(int[] val) { for (int i=0; i < val.length; i++) { val[i]=i; } }

	/** Reorders 'order' elements so that element i takes the value found at index val2[i].
	 */
	public static void sortedOrder(int[] order,int[] val2) throws IllegalArgumentException {
		if (order.length != val2.length) { throw new IllegalArgumentException(); }
		int[] save = new int[order.length];
		System.arraycopy(order,0,save,0,save.length);
		for (int i=0; i < save.length; i++) {
			// val2 must be a permutation of 0..length-1. An out-of-range entry throws, and a
			// repeated one duplicates an element.
			order[i]=save[val2[i]];
		}
	}
	/** Reverses sortedOrder() rearrangement of order values.
	 *  The order array does not need to be sorted.  It can be any order.  The values in
	 *  'order' are moved to index positions indicated by 'val2'.
	 */
	public static void unsortedOrder(int[] order,int[] val2) throws IllegalArgumentException {
		if (order.length != val2.length) { throw new IllegalArgumentException(); }
		int[] save = new int[order.length];
		System.arraycopy(order,0,save,0,save.length);
		for (int i=0; i < save.length; i++) {
			// Inverse of sortedOrder for the same val2: element i returns to position val2[i].
			order[val2[i]]=save[i];
		}
	}

	/** find the bit index of the bit index in a bitmap where there are numbits bits in lower than bit index.
	 *  @return index of bit.
	 */
	public static int indexOfIthBit(int bitmap,int numbits) {
		int iMax=1<<5;
		for (int val=bitmap, i=0; i < iMax; i++) {
			// Returns at the first 1 bit after numbits ones are skipped, or at the position where
			// val runs out of ones. Example: (0b10110,1) gives 2, and (0b110,5) gives 3.
			if (val != 0 && ((val & 1) == 0 || (--numbits) >= 0)) { } else { return i; }
			val>>>=1;
		}
		return iMax;
	}
	/** Find index of first set bit, or length of int if none set.
	 */
	public static int indexOfFirstBit(int bitmap) {
		int index = 0;
		// Example: 0b1000 gives 3.
		for (int val=bitmap; val != 0 && (val & 1) == 0; val>>>=1, index++);
		return index;
	}

	/** Reciprocal with integer values.  Returns 0 if a or b is 0 and 1 if a==b.  If b<a the result
	 *  is a/b rounded up, otherwise it is the negated b/a.
	 */
	public static int recip(int a,int b) {
		if (a == 0 || b == 0) { return 0; }
		if (a == b) { return 1; }
		// Example: (7,2) gives 4 and (2,7) gives -3.
		if (b < a) { return (a+b-1)/b; }
		return -(b/a);
	}
	/** Divides a by a positive b, multiplies a by -b for a negative b, returns 0 if b is 0.
	 */
	public static int recip1(int a,int b) {
		if (b == 0) { return 0; }
		// Example: (7,2) gives 3 and (7,-2) gives 14.
		if (b > 0) { return a/b; }
		return -b*a;
	}
}
