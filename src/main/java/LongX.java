/**
 * Static only class that contains low-level utility algorithms on scalar type.
 * Tool that may be suitable for implementing language extensions, entirely making use of
 * existing types and methods, or at least the implementation that generates fast and correct code when compiled.
 *<br>
 * It can be just about anything that tends to occur frequently across methods and classes,
 * although typically a grouping is based on the first argument of a static overloaded method implemented in the class.
 */
class LongX
{
/**
 * Returns value that has the given number of bits turned on.
 * @param varBits Number of bits.
 * @return Bit mask.
 */
public static final long mask(int varBits)
{
	// The shift count in Java is taken mod 64, so 1L<<64 is 1 and would yield 0; 64 and above are
	// therefore special-cased. For example, mask(4) is 0xF.
	return (varBits >= 64) ? -1 : (1L<<varBits)-1; // Typically used to match bit depth of operand.
}

/**
 * Converts long value to byte array, following Intel little-endian format (lowest significant byte at lowest address).
 * @param varData Operand.
 * @param varBytes Size of destination array.
 * @return Byte array of the given size, least significant byte first.
 *         Bytes beyond the eighth repeat the sign of the operand.
 */
public static final byte[] toBytesLE(long varData, /*unsigned*/int varBytes)
{
	// A varBytes of 0 gives an empty array. For example, toBytesLE(0x0102, 3) gives {0x02, 0x01,
	// 0x00}.
	byte[] bytes = new byte[varBytes]; // Create array.
	for (int i = 0; i < varBytes; ++i) // Write each byte in LE format.
	{
		bytes[i] = (byte) varData; // Write LSB.
		varData = varData >> 8; // Shift.
	}
	return bytes;
}

/**
 * Hex digits '0'..'9', 'a'..'f'.
 */
private static final char[] hexLowerCaseDigit = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
/**
 * Hex digits '0'..'9', 'A'..'F'.
 */
private static final char[] hexUpperCaseDigit = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

/**
 * Converts long value to hexadecimal string of the given length,
 * following lowercase hex digits '0' to '9' with 'a' to 'f'.
 * @param varData Operand.
 * @param varDigits Number of digits.
 * @return Hexadecimal string of the given length, holding the least significant digits.
 */
public static final String toLowerCaseHex(long varData, int varDigits)
{
	// The logical shift fills with zeros, so digits beyond 16 come out '0'. Fewer digits drop the
	// high ones. For example, toLowerCaseHex(255, 4) is "00ff" and toLowerCaseHex(-1, 2) is "ff".
	char[] a = new char[varDigits]; // Create char array.
	while (varDigits-- > 0)
	{
		a[varDigits] = hexLowerCaseDigit[(int) (varData&0xF)];
		varData = varData >>> 4;
	}
	return new String(a);
}

/**
 * Converts long value to hexadecimal string of the given length,
 * following uppercase hex digits '0' to '9' with 'A' to 'F'.
 * @param varData Operand.
 * @param varDigits Number of digits.
 * @return Hexadecimal string of the given length, holding the least significant digits.
 */
public static final String toUpperCaseHex(long varData, int varDigits)
{
	char[] a = new char[varDigits]; // Create char array.
	while (varDigits-- > 0)
	{
		a[varDigits] = hexUpperCaseDigit[(int) (varData&0xF)];
		varData = varData >>> 4;
	}
	return new String(a);
}

/**
 * Converts operand to the nearest long value.
 * Halves are rounded away from zero.
 * @param varData Operand.
 * @return Rounded value, clipped to the range of long.
 * @see Math#rint
 */
public static final long round(double varData)
{
	// Non-negative values become an integer n here. ceil(n-0.5) below then leaves n unchanged. For
	// example, 2.5 gives 3 and -2.5 gives ceil(-3.0) = -3.
	if (varData >= 0)
		varData = Math.floor(varData+0.5);
	varData = Math.ceil(varData-0.5);
	if (varData > +Long.MAX_VALUE) // NaN, pInfinity and MAX_VALUE work straight.
		return +Long.MAX_VALUE;
	if (varData < Long.MIN_VALUE)
		return Long.MIN_VALUE;
	return (long) varData;
}

/**
 * Calculates reversal of bits.
 * @param varData Operand.
 * @return Mirror image.
 */
public static final long bitReverse(long varData)
{
	// Each 32-bit half is passed to IntX.bitReverse and the halves swap places. The masks stop the
	// int results from sign-extending into the other half.
	return (IntX.bitReverse((int) (varData>>> 0))&0xFFFFFFFFl)<<32|(IntX.bitReverse((int) (varData>>>32))&0xFFFFFFFFl)<<0;
}

/**
 * Raises value up to a multiple of the given argument, if not already.<p>
 * @param varData Operand.
 * @param varBase Base.
 * @return Multiple of base.
 * @exception IllegalArgumentException when operand is negative or when base is zero.
 * @see #multdn
 */
public static final long multup(long varData, int varBase)
{
	if (varData < 0 || varBase == 0)
		throw new IllegalArgumentException();
	// For example, multup(10, 4) is 12 and multup(12, 4) stays 12.
	return (varData+varBase-1)/varBase*varBase;
}

/**
 * Lowers value down to a multiple of the given argument, if not already.<p>
 * @param varData Operand.
 * @param varBase Base.
 * @return Multiple of base.
 * @exception IllegalArgumentException when operand is negative or when base is zero.
 * @see #multup
 */
public static final long multdn(long varData, int varBase)
{
	if (varData < 0 || varBase == 0)
		throw new IllegalArgumentException();
	// For example, multdn(10, 4) is 8.
	return varData/varBase*varBase;
}

/**
 * Converts a non-negative double value to a numerator and a power-of-ten denominator
 * not exceeding the given maximum, using the smallest denominator that represents the value exactly.
 * @param varData Operand.
 * @param varDenominator Max. denominator.
 * @param bb Not used.
 * @return numerator, denominator; both 0 when the operand is 0.
 * @exception IllegalArgumentException when operand is negative or when max. denominator is not greater than 1.
 */
public static long[] doubleToRatio(double varData, long varDenominator, int bb)
{
	long[] sbl = new long[2]; // Nominator and denominator.
	if (varData < 0 || varDenominator <= 1)
		throw new IllegalArgumentException();
	if (varData == 0) // Short-path.
	{
		sbl[1] = sbl[0] = 0;
		return sbl;
	}
	// First take the largest power of ten not above varDenominator, stopping before int overflow.
	// Then shrink it until varData*j fits within varDenominator. Finally drop further factors of
	// ten while the smaller denominator still gives the value exactly. For example, 0.25 with max
	// 1000 ends with 25/100.
	int j = 1;
	while (j*10 <= varDenominator && j*10/10 == j) j *= 10; // Stop on overflow.
	while (j > 1 && !(varData*j <= varDenominator)) j /= 10;
	while (j > 1)
	{
		int k = j/10;
		sbl[0] = (long) ((varData+0.1/k)*k);
		sbl[1] = k;
		if (varData != (double) sbl[0]/sbl[1])
			break;
		j = k;
	}
	// The 0.1/j nudge keeps truncation from losing a unit. For example, 0.29*100 is
	// 28.999999999999996 in double, but the nudged product gives 29.
	sbl[0] = (long) ((varData+0.1/j)*j);
	sbl[1] = j;
	return sbl;
}
}
