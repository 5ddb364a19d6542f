/**
 * Static byte-array helpers: bit reversal, C-style searches returning an index or -1, hex text
 * conversion in both directions, and an unsigned byte sum.
 */
class ByteX {
    private static final byte[] bitReverseNibble = {
		0x0, 0x8, 0x4, 0xC, 0x2, 0xA, 0x6, 0xE,	0x1, 0x9, 0x5, 0xD, 0x3, 0xB, 0x7, 0xF
	};
    /**
     * Swaps the nibbles and reverses each through the table, so 0x01 becomes 0x80.
     */
    public static final byte bitReverse(byte b) {
	    return (byte)	(
	    	(bitReverseNibble[(b     )&0xF] << 4) |
	    	(bitReverseNibble[(b >> 4)&0xF])
    	);
    }

	public static final int strchr(byte[] src, int start, byte c) {
		if (start < 0 || src == null) throw new IllegalArgumentException();
		int i;
		for (i = start; i < src.length; i++) {
			if (src[i] == c) return i;
		}
		return -1;
	}


	public static final int strstr(byte[] src, int start, byte[] subsrc) {
		if (start < 0 || src == null || subsrc == null) throw new IllegalArgumentException();
		// An empty pattern matches at the start position.
		if (subsrc.length == 0) return start;
		byte cParamFirst = subsrc[0];
		int i, ni;
		for (i = start; i < src.length; i++) {
			// Each position holding the first pattern byte is checked byte by byte; a match
			// running past the array end fails.
			if (src[i] == cParamFirst) {
				for (ni = 0; ni < subsrc.length; ni++) {
					if (i+ni >= src.length || src[i+ni] != subsrc[ni]) break;
				}
				if (ni == subsrc.length) return i;
			}
		}
		return -1;
	}
 
 
	public static byte[] hexBytesToBytes(byte[] hexbuffer) {
		return hexBytesToBytes(hexbuffer,0,hexbuffer.length);
	}	

	public static byte[] hexBytesToBytes(byte[] bufferbytes, int bufferarrayos, int bufferlen) throws IllegalArgumentException, NumberFormatException {
		int i, di;
    	// An odd length cannot form whole pairs; any non-hex character throws
    	// NumberFormatException, and "1f" yields the byte 0x1F.
    	if ((bufferlen & 1) != 0) throw new IllegalArgumentException();
		byte[] hexbuffer = new byte[bufferlen/2];
    	for (i = 0; i < hexbuffer.length; i++) {
    		di = Character.digit((char)bufferbytes[bufferarrayos+i*2+0],16); if (di < 0) throw new NumberFormatException(); 
    		hexbuffer[i] = (byte)(di << 4);
    		di = Character.digit((char)bufferbytes[bufferarrayos+i*2+1],16); if (di < 0) throw new NumberFormatException(); 
    		hexbuffer[i] |= (byte)(di << 0);
    	}
    	return hexbuffer;
	}
	
   	private static final byte[] hexUpperCaseDigit = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };
	public static byte[] toUpperCaseHexBytes(byte[] hexbuffer) {
		byte[] hexbytes = new byte[2*hexbuffer.length];
		for (int i = 0; i < hexbuffer.length; i++) {
			// Each byte becomes two digits, high nibble first, so 0xA5 gives "A5".
			hexbytes[i*2+0] = hexUpperCaseDigit[(hexbuffer[i] >> 4) & 0xF];
			hexbytes[i*2+1] = hexUpperCaseDigit[(hexbuffer[i] >> 0) & 0xF];
		}		
		return hexbytes;
	}
	
    public static long unsignedChecksum(byte[] bufferbytes, int bufferarrayos, int bufferlen) {
    	long checksum = 0;
   		while (bufferlen-- != 0) {
   			// Masking adds each byte as 0 to 255, so -1 counts as 255.
   			checksum += (bufferbytes[bufferarrayos++] & 0xFF);
   		}
   		return checksum;
    }
}
