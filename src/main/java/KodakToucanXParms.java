/**
 * Adds softGamma, default 1000, to the base settings and extends equals and copy to cover it;
 * clone works because the base clone keeps the runtime class.
 */
class KodakToucanXParms extends KodakToucanParms implements Cloneable {
	public KodakToucanXParms() {}

	public KodakToucanXParms(String cameraType) {
		super(cameraType);
	}

	public int softGamma = 1000;

	public boolean equals(KodakToucanXParms m) {
		if (softGamma != m.softGamma)
			return false;
		return super.equals(m);
	}

	public static void copy(KodakToucanXParms src, KodakToucanXParms dest) {
		dest.softGamma = src.softGamma;
		KodakToucanParms.copy(src, dest);
	}

	@Override
	public Object clone() {
		return (KodakToucanXParms)super.clone();
	}
}
