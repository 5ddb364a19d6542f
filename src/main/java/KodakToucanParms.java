/*
 * Holds the Toucan colour settings: white-balance ratios, a 3×3 colour matrix, hue, saturation and
 * the option flags. It also holds the register values coefficients, coefbluegain and numericgain,
 * which calcColorValues passes with the settings to CamPeer.kodakToucan. The constructors set
 * either neutral defaults or a camera preset, and each successful construction runs
 * calcColorValues once. clone, copy and equals handle every array element by element.
 */
import java.io.Serializable;

class KodakToucanParms implements Cloneable, Serializable {
	public double[] wbratio = {1.0, 1.0, 1.0};
	public double[][] colormatrix = new double[3][3];
	/**
	 * Stored in radians; calcColorValues passes it in degrees.
	 */
	public double hue = 0.0;
	public double saturation = 100.0;
	public int clipon2 = 0;
	public int detailonly = 0;
	public int edgeonly = 0;
	public int sharpgain = 0;
	public int blacksetup = 0;
	public int bayerphase = 0;

	/**
	 * Register values; the one-gain fields are one-element arrays, so they are passed by reference
	 * like coefficients.
	 */
	public int[] coefficients = new int[3];
	public int[] coefbluegain = new int[1];
	public float[] numericgain = new float[1];

	/**
	 * Identity matrix with the default ratios; the register fields are computed at once, and any
	 * error string is ignored.
	 */
	public KodakToucanParms() {
		colormatrix[0][0] = 1.0;
		colormatrix[1][1] = 1.0;
		colormatrix[2][2] = 1.0;
		calcColorValues();
	}

	/**
	 * ES-1.0 and ES-2.0 differ only in bayerphase (0 versus 2); A113C has other ratios and
	 * bayerphase 3. Any other name, null included, throws IllegalArgumentException.
	 */
	public KodakToucanParms(String cameraType) {
		if ("ES-1.0".equals(cameraType)) {
			colormatrix[0][0] = 1.638;
			colormatrix[1][0] = -0.123;
			colormatrix[2][0] = -0.028;
			colormatrix[0][1] = -0.472;
			colormatrix[1][1] = 1.198;
			colormatrix[2][1] = -0.231;
			colormatrix[0][2] = -0.166;
			colormatrix[1][2] = -0.075;
			colormatrix[2][2] = 1.259;

			wbratio[0] = 1.000;
			wbratio[1] = 1.02586;
			wbratio[2] = 1.10185;

			bayerphase = 0;

			calcColorValues();
			return;
		}

		if ("A113C".equals(cameraType)) {
			colormatrix[0][0] = 1.638;
			colormatrix[1][0] = -0.123;
			colormatrix[2][0] = -0.028;
			colormatrix[0][1] = -0.472;
			colormatrix[1][1] = 1.198;
			colormatrix[2][1] = -0.231;
			colormatrix[0][2] = -0.166;
			colormatrix[1][2] = -0.075;
			colormatrix[2][2] = 1.259;

			wbratio[0] = 1.363;
			wbratio[1] = 1.825;
			wbratio[2] = 1.0;

			bayerphase = 3;

			calcColorValues();
			return;
		}

		if ("ES-2.0".equals(cameraType)) {
			colormatrix[0][0] = 1.638;
			colormatrix[1][0] = -0.123;
			colormatrix[2][0] = -0.028;
			colormatrix[0][1] = -0.472;
			colormatrix[1][1] = 1.198;
			colormatrix[2][1] = -0.231;
			colormatrix[0][2] = -0.166;
			colormatrix[1][2] = -0.075;
			colormatrix[2][2] = 1.259;

			wbratio[0] = 1.000;
			wbratio[1] = 1.02586;
			wbratio[2] = 1.10185;

			bayerphase = 2;

			calcColorValues();
			return;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * super.clone shares array references, so each array is cloned again, and colormatrix row by
	 * row, since cloning only the outer array would still share rows.
	 */
	@Override
	public Object clone() {
		try {
			KodakToucanParms m = (KodakToucanParms)super.clone();

			m.colormatrix = colormatrix.clone();
			for (int i = 0; i < m.colormatrix.length; ++i)
				m.colormatrix[i] = colormatrix[i].clone();

			m.coefficients = coefficients.clone();

			m.wbratio = wbratio.clone();
			m.coefbluegain = coefbluegain.clone();
			m.numericgain = numericgain.clone();

			return m;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * An overload, not an override of Object.equals. Doubles are compared with ==, so 0.0 matches
	 * -0.0 and NaN matches nothing.
	 */
	public boolean equals(KodakToucanParms m) {
		if (
		hue == m.hue &&
		saturation == m.saturation &&
		clipon2 == m.clipon2 &&
		detailonly == m.detailonly &&
		edgeonly == m.edgeonly &&
		sharpgain == m.sharpgain &&
		blacksetup == m.blacksetup &&
		bayerphase == m.bayerphase &&
		coefbluegain[0] == m.coefbluegain[0] &&
		numericgain[0] == m.numericgain[0]) {
			for (int i = 0; i < 3; ++i)
				if (coefficients[i] != m.coefficients[i] ||
				wbratio[i] != m.wbratio[i] ||
				colormatrix[i][0] != m.colormatrix[i][0] ||
				colormatrix[i][1] != m.colormatrix[i][1] ||
				colormatrix[i][2] != m.colormatrix[i][2])
					return false;
			return true;
		}

		return false;
	}

	/**
	 * Writes element by element into dest's existing arrays, so references others hold to those
	 * arrays stay valid; both objects need arrays of the default sizes.
	 */
	public static void copy(KodakToucanParms src, KodakToucanParms dest) {
		dest.hue = src.hue;
		dest.saturation = src.saturation;
		dest.clipon2 = src.clipon2;
		dest.detailonly = src.detailonly;
		dest.edgeonly = src.edgeonly;
		dest.sharpgain = src.sharpgain;
		dest.blacksetup = src.blacksetup;
		dest.bayerphase = src.bayerphase;
		dest.coefbluegain[0] = src.coefbluegain[0];
		dest.numericgain[0] = src.numericgain[0];
		for (int i = 0; i < 3; ++i) {
			dest.wbratio[i] = src.wbratio[i];
			dest.coefficients[i] = src.coefficients[i];
			dest.colormatrix[i][0] = src.colormatrix[i][0];
			dest.colormatrix[i][1] = src.colormatrix[i][1];
			dest.colormatrix[i][2] = src.colormatrix[i][2];
		}
	}

	/**
	 * Flattens the matrix row-major, [i][j] to i*3+j, so [1][2] lands at index 5. Returns null for
	 * status 0; any other status gives a message prefixed by title, and unknown codes are reported
	 * by number.
	 */
	public String calcColorValues() {
		float[] colormatrix = new float[9];
		String title = "ToucanIntFc.dll";
		for (int i = 0; i < 3; ++i)
			for (int j = 0; j < 3; ++j)
				colormatrix[i * 3 + j] = (float)this.colormatrix[i][j];
		int error = CamPeer.kodakToucan((float)MathX.toDegrees(hue),
		(float)saturation, (float)wbratio[0], (float)wbratio[1],
		(float)wbratio[2], colormatrix, coefficients, coefbluegain, numericgain);

		switch (error) {
			case 0:
				return null;
			case 2:
				return title + ": Invalid parameters.";
			case 3:
				return title + ": Red too low.";
			case 4:
				return title + ": Green too low.";
			case 5:
				return title + ": Blue too low.";
			case 6:
				return title + ": Red too high.";
			case 7:
				return title + ": Green too high.";
			case 8:
				return title + ": Blue too high.";
			case -1:
			case 1:
				return title + ": Usage error.";
			case -39:
				return title + ": Can't find required function.";
			case -38:
				return title + ": Can't find or load.";
			default:
				return title + ": error=" + Integer.toString(error);
		}
	}
}
