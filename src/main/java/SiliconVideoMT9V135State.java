/*
 * Holds the settings of a second camera as public fields, several of them four-element arrays,
 * extending CameraState and marked Serializable. equals, clone and copy handle the arrays element
 * by element or as new arrays, so none of these methods leaves two states sharing an array. equals
 * and copy cover every field declared here; equals checks CameraState last, and copy copies
 * CameraState first.
 */
import java.io.Serializable;

class SiliconVideoMT9V135State extends CameraState implements Serializable{

	/**
	 * The field initializers below run after super() returns, and ctrlmode is set after them.
	 */
	public SiliconVideoMT9V135State() {
		super();
		ctrlmode = MINUPLOAD;
	}

	public int ID = 0;

	/*PGA*/
	public int autoReadReg = 1;
	public int autoRiteReg = 1;
	public double gaingang = 0;
	/**
	 * Holds four entries; equals and copy index 0 to 3 directly, so each instance needs at least
	 * four elements or those methods throw ArrayIndexOutOfBoundsException.
	 */
	public double[] gainrgb = {0,0,0,0};

	public int offsetgang = 0;
	/**
	 * Follows the same four-entry rule as gainrgb; unlike gaingang, which is a double, these are
	 * ints.
	 */
	public int[] offsetrgb = {0,0,0,0};

	public int testdata = 0;
	public int scanDirection =  IntX.CC('R', 'T');
	public double pixelClkFreq = 27.0;



	/* FPGA Control */
	public double exposure = 30000.0/900.0;



	/* Digital Gain cont */
	public int digitalgain[] = {1,1,1,1};

	/* Auto correction */
	public int autowb = 1;// auto white balance
	public int autobl = 1;// Auto Black Level adjust
	public int autodc = 1;// Auto defects correction
	public int autolsc = 1;// Auto lens shading correct
	public int autofc = 0;// Flat field correction
	public int autoexp = 1;// Auto Exposure
	public int autoexptarget = 0x3a; //Target Luma.
	public int blackadd = -22; //Target black level.
	public int lumaoffset = 16; //Output luma adjustment offset.


	/**
	 * Returns false for null or another CameraState subclass; otherwise it dispatches to the typed
	 * overload.
	 */
	public boolean equals(CameraState other) {
		if ( other instanceof SiliconVideoMT9V135State)
			return equals((SiliconVideoMT9V135State) other);
		return false;
	}

	/**
	 * Compares the arrays entry by entry at indices 0 to 3, not by reference, so distinct arrays
	 * with equal contents match, and entries past index 3 are ignored. Doubles use !=, so a NaN
	 * never matches. Returns false at the first difference and ends with CameraState.equals.
	 */
	public boolean equals(SiliconVideoMT9V135State target) {
		if (autoReadReg != target.autoReadReg)
			return false;
		if (autoRiteReg != target.autoRiteReg)
			return false;
		if (gaingang != target.gaingang)
			return false;
		if (gainrgb[0] != target.gainrgb[0])
			return false;
		if (gainrgb[1] != target.gainrgb[1])
			return false;
		if (gainrgb[2] != target.gainrgb[2])
			return false;
		if (gainrgb[3] != target.gainrgb[3])
			return false;
		if (offsetgang != target.offsetgang)
			return false;
		if (offsetrgb[0] != target.offsetrgb[0])
			return false;
		if (offsetrgb[1] != target.offsetrgb[1])
			return false;
		if (offsetrgb[2] != target.offsetrgb[2])
			return false;
		if (offsetrgb[3] != target.offsetrgb[3])
			return false;
		if (testdata != target.testdata)
			return false;
		if (scanDirection != target.scanDirection)
			return false;
		if (pixelClkFreq != target.pixelClkFreq)
			return false;
		if (ID != target.ID)
			return false;
		if (digitalgain[0] != target.digitalgain[0])
			return false;
		if (digitalgain[1] != target.digitalgain[1])
			return false;
		if (digitalgain[2] != target.digitalgain[2])
			return false;
		if (digitalgain[3] != target.digitalgain[3])
			return false;
		if (exposure != target.exposure)
			return false;
		if (autodc != target.autodc)
			return false;
		if (autolsc != target.autolsc)
			return false;
		if (blackadd != target.blackadd)
			return false;
		if (lumaoffset != target.lumaoffset)
			return false;
		if (autofc != target.autofc)
			return false;
		if (autowb != target.autowb)
			return false;
		if (autobl != target.autobl)
			return false;
		if (autoexp != target.autoexp)
			return false;
		if (autoexptarget != target.autoexptarget)
			return false;
		return super.equals(target);
	}

	/**
	 * Replaces the three array references with new copies, so the returned state shares no gains
	 * or offsets with this one and later edits to either stay separate.
	 */
	public Object clone() {
		SiliconVideoMT9V135State target = (SiliconVideoMT9V135State) super.clone();
		target.gainrgb = gainrgb.clone();
		target.digitalgain = digitalgain.clone();
		target.offsetrgb = offsetrgb.clone();
		return target;
	}

	/**
	 * Uses only its arguments; a mismatched type on either side throws IllegalArgumentException
	 * before anything is written.
	 */
	public void copy(CameraState origin, CameraState copy) {
		if (origin instanceof SiliconVideoMT9V135State && copy instanceof SiliconVideoMT9V135State)
			copy((SiliconVideoMT9V135State) origin, (SiliconVideoMT9V135State) copy);
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Copies the CameraState part first, then each field here. The arrays are filled entry by
	 * entry into the existing arrays of copy, so copy keeps its own array objects and later edits
	 * to origin's arrays do not reach it. Both sides need at least four entries per array.
	 */
	public void copy(SiliconVideoMT9V135State origin, SiliconVideoMT9V135State copy) {
		super.copy(origin, copy);

		copy.autoReadReg = origin.autoReadReg;
		copy.autoRiteReg = origin.autoRiteReg;
		copy.gaingang = origin.gaingang;
		copy.gainrgb[0] = origin.gainrgb[0];
		copy.gainrgb[1] = origin.gainrgb[1];
		copy.gainrgb[2] = origin.gainrgb[2];
		copy.gainrgb[3] = origin.gainrgb[3];
		copy.offsetgang = origin.offsetgang;
		copy.offsetrgb[0] = origin.offsetrgb[0];
		copy.offsetrgb[1] = origin.offsetrgb[1];
		copy.offsetrgb[2] = origin.offsetrgb[2];
		copy.offsetrgb[3] = origin.offsetrgb[3];
		copy.testdata = origin.testdata;
		copy.scanDirection = origin.scanDirection;
		copy.pixelClkFreq = origin.pixelClkFreq;

		copy.ID = origin.ID;

		copy.exposure = origin.exposure;
		copy.autoexp = origin.autoexp;
		copy.autoexptarget = origin.autoexptarget;
		copy.autowb = origin.autowb;
		copy.autobl = origin.autobl;
		copy.autodc = origin.autodc;
		copy.autolsc = origin.autolsc;
		copy.blackadd = origin.blackadd;
		copy.lumaoffset = origin.lumaoffset;
		copy.autofc = origin.autofc;

		copy.digitalgain[0] = origin.digitalgain[0];
		copy.digitalgain[1] = origin.digitalgain[1];
		copy.digitalgain[2] = origin.digitalgain[2];
		copy.digitalgain[3] = origin.digitalgain[3];
	}
}
