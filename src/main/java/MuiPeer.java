/**
 * Collects static helpers, most of them native: number formatting, array comparison, byte case and
 * search, CRCs, file times, the float matrix routines under the numrec heading, and a pair that
 * turn a string into hex text and back. Only doubleToFF, the two ElementsToString methods, encrypt
 * and decrypt have Java bodies, each built on the native calls or plain loops. encrypt appends a
 * two-byte value from EC, transforms the buffer with EN1 and hex-encodes it; decrypt undoes the
 * hex, applies EN2 and accepts the result only if EC over the whole buffer returns 0.
 */
class MuiPeer {
	public native static String doubleToE(double d, int n);

	public native static String doubleToG(double d, int n);

	public native static String doubleToF(double d, int n);

	public native static String doubleToFE(double d, int flags, int n, int dp, boolean pad);

	// F must round up value so that something always appears (0 or number)
	public static String doubleToFF(double d, int flags) {
		// doubleToF always receives n of at least 1; for example flags 0 or -3 becomes 1, while
		// flags 4 stays 4.
		return doubleToF(d, Math.max(1, flags));
	}

	public native static String gcvt(double d, int n);

	public native static int DBL_DIG();

	public native static int algexpfton(String algexp, RefFlintVar n, int hugelimit);

	public native static void charmapfixup(byte[] cp, int[] euroItfFiu, int euroItfFiuSize);

	public native static boolean byteArrayEqual(byte[] a, byte[] b, int n);

	public native static boolean shortArrayEqual(short[] a, short[] b, int n);

	public native static boolean intArrayEqual(int[] a, int[] b, int n);

	public native static boolean longArrayEqual(long[] a, long[] b, int n);

	public native static boolean dblArrayEqual(double[] a, double[] b, int n);

	/**
	 * Each element is followed by one space, so {1, 2} gives "1 2 " and an empty array gives an
	 * empty string.
	 */
	public static String intElementsToString(int[] a) {
		String s = "";
		for (int i = 0; i < a.length; i++) {
			s += a[i] + " ";
		}
		return s;
	}

	public static String dblElementsToString(double[] a) {
		String s = "";
		for (int i = 0; i < a.length; i++) {
			s += a[i] + " ";
		}
		return s;
	}

	// crt
	public native static void byteArrayLowerCase(byte[] a, /* counted */int n);

	public native static void byteArrayUpperCase(byte[] a, /* counted */int n);

	public native static int byteArrayIndexOf(byte[] haystack, /* counted */int hn, byte[] niddle,
			/* unpadded */int nn);

	public native static int bytesToInt32LE(byte[] c, int o);

	public native static void bytesFromInt32LE(byte[] c, /* c.length >= o+4 */int o, int n);

	public native static boolean getFileModifyTime(String filename, int[] array2);

	public native static boolean setFileModifyTime(String filename, int[] array2);

	public native static int crc8(byte[] array, /* counted */int length);

	public native static int crc16(byte[] array, /* counted */int length);

	public native static int crc16CCITT(byte[] array, /* counted */int length);

	public native static int crc32(byte[] array, int nArray, int lengthArray);

	// numrec
	public native static int ludcmp(float[][] a, int n, int[] indx, int[] dig, float[] vv);

	public native static int lubksb(float[][] a, int n, int[] indx, float[] b);

	public native static int ludinv(float[][] a, int n, int[] indx, float[][] ai, float[] v);

	public native static int svdcmp(float[][] a, int m, int n, float[] w, float[][] v);

	public native static int svbksb(float[][] a, float w[], float[][] v, int m, int n, float[] b, float[] x);

	public native static double roundToFloatPrecision(double d);

	public native static void EN1(byte[] d, int n, int b);

	public native static void EN2(byte[] d, int n, int b);

	public native static int EC(byte[] d, int n);

	public static String encrypt(String s, int b) {
		byte[] ans = s.getBytes();
		// Two extra bytes at the end hold the check value; EC is computed over the original bytes
		// only, while those two bytes are still zero.
		byte[] ansenc = new byte[ans.length + 2];
		System.arraycopy(ans, 0, ansenc, 0, ans.length);
		int crc = EC(ansenc, ans.length);
		// The low byte of crc goes last and the next byte before it; any higher bits are dropped.
		ansenc[ansenc.length - 1] = (byte) (crc & 0xff);
		ansenc[ansenc.length - 2] = (byte) ((crc >> 8) & 0xff);
		MuiPeer.EN1(ansenc, ansenc.length, b);
		String enctext = "";
		for (int i = 0; i < ansenc.length; i++) {
			// Each byte becomes exactly two lowercase hex digits, zero-padded, so byte 0x0a
			// becomes "0a" and the output is 2 * (input bytes + 2) characters long.
			String x = Integer.toHexString(ansenc[i] & 0xff);
			if (x.length() == 2) {
				enctext += x;
			} else {
				enctext += "0" + x;
			}
		}
		return enctext;
	}

	public static String decrypt(String s, int b) throws IllegalArgumentException {
		// The shortest accepted input is 4 hex digits, the two check bytes alone; odd lengths are
		// rejected.
		if (s.length() < 4 || (s.length() & 1) != 0) {
			throw new IllegalArgumentException();
		}
		byte[] ansenc = new byte[s.length() / 2];
		try {
			for (int i = 0; i < ansenc.length; i++) {
				ansenc[i] = (byte) (Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		}
		MuiPeer.EN2(ansenc, ansenc.length, b);
		// EC runs over all bytes including the trailing two, and any nonzero result rejects the
		// text.
		if (MuiPeer.EC(ansenc, ansenc.length) != 0) {
			throw new IllegalArgumentException();
		}
		// The two trailing check bytes are cut off, and each remaining byte maps to one char.
		return new String(ansenc, 0).substring(0, ansenc.length - 2);
	}

	public native static String peerVersionId(int i);

	public native static long peerHeapStatus(int i);
}
