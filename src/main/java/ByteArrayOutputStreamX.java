/*
 * Buffers bytes in memory, reshaping each array write by the mode set at construction: a one-byte
 * length prefix, one uppercase hex line per write via ByteX, or the bytes unchanged.
 */
import java.io.ByteArrayOutputStream;

class ByteArrayOutputStreamX extends ByteArrayOutputStream
{
	static final int BYTELENGTHPREFIX = 1;
	static final int HEXDATALINES = 2;
	protected int mode;
	protected byte[] nlbytes;
		
	public ByteArrayOutputStreamX(int mode)
	{
		this.mode = mode;
		// Only the hex mode needs the line ending, with "\n" used if the property is missing.
		if (mode == HEXDATALINES) {
			String nl = System.getProperties().getProperty("line.separator");
			if (nl == null) nl = "\n";
			nlbytes = nl.getBytes();
		}
	}
    
	public synchronized void write(byte bufferbytes[], int bufferarrayos, int bufferlen)	{
		if (mode == BYTELENGTHPREFIX) {
			// Only the low 8 bits of the length are kept, so a 300-byte write gets the prefix 44.
			write((byte)bufferlen);
			super.write(bufferbytes,bufferarrayos,bufferlen);
		} else if (mode == HEXDATALINES) {
			byte[] hexbytes = ByteX.toUpperCaseHexBytes(java.util.Arrays.copyOfRange(bufferbytes, bufferarrayos, bufferarrayos + bufferlen));
			super.write(hexbytes,0,hexbytes.length);
			super.write(nlbytes,0,nlbytes.length);
		} else {
			super.write(bufferbytes,bufferarrayos,bufferlen);
		}
    }
};
