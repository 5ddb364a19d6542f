/*
 * Holds a set of per-index exposure, gain and offset arrays alongside link, readout, threshold and
 * correction settings. Four arrays have 14 entries and exposure has 3. equals and copy walk these
 * arrays element by element, and clone gives each one a fresh copy so states never share an array.
 * equals checks every scalar first, then the arrays, and defers to DalsaClass1State only when both
 * pass. The constructor sets the inherited retries field to 3.
 */
import java.io.Serializable;

class DalsaPC30State extends DalsaClass1State implements Serializable {

	// PIXELED
	public double exposure[] = { 1, 1, 1};
	public double exposuregang = 1;
	public double gain[] = new double[14];
	public int offset[] = new int[14];
	public int digoffset[] = new int[14];
	public double diggain[] = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

	/**
	 * The fourteen constants R0 to GANGGANG run 0 through 13, matching the fourteen slots of the
	 * arrays above.
	 */
	public final int R0 = 0;
	public final int R1 = 1;
	public final int R2 = 2;
	public final int R3 = 3;
	public final int G0 = 4;
	public final int G1 = 5;
	public final int G2 = 6;
	public final int G3 = 7;
	public final int B0 = 8;
	public final int B1 = 9;
	public final int RGANG = 10;
	public final int GGANG = 11;
	public final int BGANG = 12;
	public final int GANGGANG = 13;

// INTERNALS
	public int cablelen = 100;
	public int scandir='f';
	public int readout ='l';
	public int pixelrate=60;
	public int camlinkmode = IntX.CCC('b',0x03, 8);
	public int exposuremode = 0;
	public double linerate = 1000;
	public int videomode = 0;
	
	

	public int readoutmode = 0;
	
	public int bluecorrect = 0;

// Special Effects &
// Evaluation Ops
	public int eolsequence = 0;
	public int inputlut = 0;
	public int lowerthreshold = 0;
	public int upperthreshold = 4095;

// PRNU Ops
	public int prnu = 0;
	public int fpn = 0;
	public int samplesize = 1024;          // alignment smoothing
	public int avehorz = 1;
	public int spatialalign = 0;
	
	
	/**
	 * Integer division, giving 1024, a quarter of the 4096 span whose top value 4095 is the
	 * default upperthreshold.
	 */
	public int gaintarget = 4096/4;            // aligned test scene dc target level
	public int gainalgorithm = 1;

	public DalsaPC30State() {
		retries = 3;
	}

	public boolean equals(CameraState state) {
		
		if(state instanceof DalsaPC30State)
		return equals((DalsaPC30State)state);
		return false;
	}
	
	
	/**
	 * exposuregang, exposure and linerate are doubles compared with !=, so a NaN always counts as
	 * a difference. A null state throws NullPointerException on the first field read.
	 */
	public boolean equals(DalsaPC30State state) {

		if(fpn != state.fpn
			 || prnu != state.prnu
			 || exposuregang != state.exposuregang
			 || exposure[0] != state.exposure[0]
			 || exposure[1] != state.exposure[1]
			 || exposure[2] != state.exposure[2]
			 || scandir != state.scandir
			 || readout != state.readout
			 || avehorz != state.avehorz
			 || pixelrate != state.pixelrate
			 || camlinkmode != state.camlinkmode
			 || spatialalign != state.spatialalign
			 || exposuremode != state.exposuremode
			 || linerate != state.linerate
			 || videomode != state.videomode
			 || readoutmode != state.readoutmode
			 || inputlut != state.inputlut
			 || bluecorrect != state.bluecorrect
			 || eolsequence != state.eolsequence
			 || lowerthreshold != state.lowerthreshold
			 || upperthreshold != state.upperthreshold
			 || gaintarget != state.gaintarget
			 || gainalgorithm != state.gainalgorithm
			 || samplesize != state.samplesize
			 || cablelen != state.cablelen
		   ) {
			return false;
		}

		// Uses this.gain.length (14) as the bound for all four arrays on both sides. Any of them
		// shorter than 14 throws ArrayIndexOutOfBoundsException instead of returning false.
		for (int i = 0; i < gain.length; i++) {
			if (gain[i] != state.gain[i]
					|| diggain[i] != state.diggain[i]
					|| offset[i] != state.offset[i]
					|| digoffset[i] != state.digoffset[i]
					)
      {
				return false;
			}
		}

		return super.equals(state);
	}

	/**
	 * Each array is cloned after the parent clone, so the new state and this one hold separate
	 * arrays. Without this, copy writing into one state would also change the other.
	 */
	public Object clone() {
		DalsaPC30State obj = null;
		obj = (DalsaPC30State) super.clone();
		obj.diggain = diggain.clone();
		obj.exposure = exposure.clone();
		obj.gain = gain.clone();
		obj.offset = offset.clone();
		obj.digoffset = digoffset.clone();
		return obj;
	}
	
	
	public void copy(CameraState s, CameraState d) {
		if(!(s instanceof DalsaPC30State) || !(d instanceof DalsaPC30State))
			throw new IllegalArgumentException();
			copy((DalsaPC30State)s,(DalsaPC30State)d);
	}
	/**
	 * Writes array contents into d's existing arrays instead of replacing references, so d keeps
	 * arrays of its own. The loop bound d.gain.length (14) requires s's arrays to be at least that
	 * long. exposure is copied by its three fixed indexes.
	 */
	public void copy(DalsaPC30State s, DalsaPC30State d) {
		d.samplesize = s.samplesize;

		d.prnu = s.prnu;
		d.fpn = s.fpn;
		d.exposuregang = s.exposuregang;
		d.exposure[0] = s.exposure[0];
		d.exposure[1] = s.exposure[1];
		d.exposure[2] = s.exposure[2];
		d.cablelen = s.cablelen;
		d.scandir = s.scandir;
		d.readout = s.readout;
		d.avehorz = s.avehorz;
		d.pixelrate = s.pixelrate;
		d.camlinkmode = s.camlinkmode;
		d.spatialalign = s.spatialalign;
		d.exposuremode = s.exposuremode;
		d.linerate = s.linerate;
		d.videomode = s.videomode;

		d.readoutmode = s.readoutmode;
		d.inputlut = s.inputlut;
		d.bluecorrect = s.bluecorrect;
		d.eolsequence = s.eolsequence;
		d.lowerthreshold = s.lowerthreshold;
		d.upperthreshold = s.upperthreshold;
		d.gaintarget = s.gaintarget;
		d.gainalgorithm = s.gainalgorithm;

		for (int i = 0; i < d.gain.length; i++) {
			d.gain[i] = s.gain[i];
			d.diggain[i] = s.diggain[i];
			d.offset[i] = s.offset[i];
			d.digoffset[i] = s.digoffset[i];
		}
		// Resolves to the DalsaClass1State typed copy, so the inherited strings follow without
		// another type check.
		super.copy(s, d);

	}
}
