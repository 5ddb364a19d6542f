/*
 * Holds the serializable Ctec1300 panel settings as int codes. The defaults are single shot,
 * binning 257 (0x101, 1×1), expmode 114 ('r'), counts of 1 and no trigger. clone delegates to the
 * superclass.
 */
import java.io.Serializable;

class PIXCIDXXCtec1300State extends XCAPCaptureAdjustState implements
Cloneable, Serializable {
	public int trigmode = 's';
	public int binning = 257; // 1 * 1
	public int expmode = 114; // Real Time
	public int princ = 1, exsync = 1;
	public int bit6; // 0 for 2 x H
	public int divisor;
	public int triginput = 'n';

	public Object clone() {
		try {
			PIXCIDXXCtec1300State x = (PIXCIDXXCtec1300State) super.clone();
			return (Object) x;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
