/*
 * Holds one snapshot of camera settings as public fields, compared and copied field by field. The
 * parent class's own part is handled last through super.equals and super.copy. The constructor
 * fills in defaults; per their comments, scanmode and shuttermode store letter codes such as 112
 * and 105. Serializable lets snapshots pass through Java object serialization.
 */
import java.io.Serializable;

class PulnixTMC9700State extends CameraState implements Serializable {
	public String version;
	public int gamma; //45=0.45, 100=1.0
	public int edgeenhance;
    public int scanmode;
    public int shuttermode;
    public int freezemode;
    public int finegain;
    public int coarsegain;
    public int whitemode; // white balance method/source
    public int grngain;
    public int blugrnoffset;
    public int redgrnoffset;
    public int manualshutter;
    public int asyncshutter;
	
	// For .equals() method
	public boolean equals(CameraState s) {
		// These overloads take CameraState rather than Object, so they do not override
		// Object.equals; any other CameraState subtype compares unequal here.
		if (s instanceof PulnixTMC9700State)
			return equals((PulnixTMC9700State) s);
		return false;
	}
	public boolean equals(PulnixTMC9700State s) {
		// version is compared with String.equals, so a null version on this object throws
		// NullPointerException; the constructor starts it as a non-null string.
		if (!this.version.equals(s.version)) return false;
		if (this.gamma != s.gamma) return false;
		if (this.edgeenhance != s.edgeenhance) return false;
		if (this.scanmode != s.scanmode) return false;
		if (this.shuttermode != s.shuttermode) return false;
		if (this.freezemode != s.freezemode) return false;
		if (this.finegain != s.finegain) return false;
		if (this.coarsegain != s.coarsegain) return false;
		if (this.whitemode != s.whitemode) return false;
		if (this.grngain != s.grngain) return false;
		if (this.blugrnoffset != s.blugrnoffset) return false;
		if (this.redgrnoffset != s.redgrnoffset) return false;
		if (this.manualshutter != s.manualshutter) return false;
		if (this.asyncshutter != s.asyncshutter) return false;
		// Checks this class's fields before the parent's, so the parent is consulted only when all
		// of them match.
		return super.equals(s);
	}
	public PulnixTMC9700State() {
		this.version = "";
		this.gamma = 45; //45=0.45, 100=1.0
		this.edgeenhance = 1; 
		this.scanmode = 112; //112=p(rogressive) OR 105=i(nterlaced)
		this.shuttermode = 105; //i(nternal) or e(xternal)
		this.freezemode = 0;
		this.finegain = 32;
		this.coarsegain = 128;
		this.whitemode = 97;
		this.grngain = 11;
		// Offset defaults are negative, so these fields are signed values.
		this.blugrnoffset = -18;
		this.redgrnoffset = -10;
		this.manualshutter = 49;
		this.asyncshutter = 49;
	}
	public void copy(CameraState from, CameraState to) {
		// Mixed or foreign subtypes throw IllegalArgumentException, so no partial copy happens.
		if (from instanceof PulnixTMC9700State && to instanceof PulnixTMC9700State)
			copy((PulnixTMC9700State) from, (PulnixTMC9700State) to);
		else throw new IllegalArgumentException();
	}
	/**
	 * Copies every field, sharing the immutable version string by reference, then super.copy fills
	 * inherited fields; super. calls the parent's method directly, so it cannot loop back into the
	 * overriding copy above.
	 */
	public void copy(PulnixTMC9700State from, PulnixTMC9700State to) {
		to.version = from.version;
		to.gamma = from.gamma;
		to.edgeenhance = from.edgeenhance;
		to.scanmode= from.scanmode;
		to.shuttermode = from.shuttermode;
		to.freezemode = from.freezemode;
		to.finegain = from.finegain;
		to.coarsegain = from.coarsegain;
		to.whitemode = from.whitemode;
		to.grngain = from.grngain;
		to.blugrnoffset = from.blugrnoffset;
		to.redgrnoffset = from.redgrnoffset;
		to.manualshutter = from.manualshutter;
		to.asyncshutter = from.asyncshutter;
		super.copy(from, to);
	}
}
