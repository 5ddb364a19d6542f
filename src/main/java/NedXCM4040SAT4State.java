/*
 * Holds model-dependent sensor limits, identity strings and user parameters on top of CameraState.
 * The limit fields start with the XCM4040SAT4 values. The constructor hands its model name to
 * fixForModel, which overwrites those fields for each name it knows. equals and copy follow the
 * two-overload pattern of NacMV02State: check the runtime type, handle this class's fields, then
 * defer to the superclass.
 */
import java.io.Serializable;

class NedXCM4040SAT4State extends CameraState implements Serializable {
	int WIDTH = 4096;
	int CLTAPS = 4;
	double CLCLK = 40000000.0;
	double EXPCLK = 40000000.0;
	double MINLINEPERIOD = 26.8e-3;

	// system state
	double READOUT = 25.6e-3;
	double MINEXPOSURE = 0.024399999999999998;
	double MAXEXPOSURE = 838.042;

	// image state
	String type = "";
	String ver = "";
	String serial = "";
	String sensor = "";
	String checkcode = "";

	// user-controlled parameters
	double analogGain = 1.0;
	double digitalGain = 1.0;
	int digitalOffset8 = 0;
	int digitalOffset10 = 0;
	int exposureMode = 102;
	double exposure = 1.0;
	int outputBits = 10;
	int outputLog = 0;
	int testPattern = 0;
	int correctionMode = 0;
	int correctionLevel = 900;
	int scanDirection = 0;
	double lineperiod = 1.0;
	int useLineperiod = 0;

	public NedXCM4040SAT4State(String modelname) {
		// model must be non-null because fixForModel calls model.equals on it; an unknown name
		// keeps every default.
		fixForModel(modelname);
		timeout = 2000;
	}
	/**
	 * Each test is an exact, case-sensitive match and all the names are distinct, so at most one
	 * block runs. Fields a block leaves out keep their current values, including any set by an
	 * earlier call. For example, XCM4040SAT2 compared with XCM4040SAT4 halves CLTAPS (4 to 2) and
	 * EXPCLK (40000000 to 20000000). It doubles MINLINEPERIOD (26.8e-3 to 53.6e-3), MINEXPOSURE,
	 * MAXEXPOSURE (838.042 to 1676.0832) and READOUT (25.6e-3 to 51.2e-3).
	 */
	public void fixForModel(String model) {
		if (model.equals("XCM8040SAT8")) {
			WIDTH = 8192;
			CLCLK = 40000000.0;
			EXPCLK = 40000000.0;
			CLTAPS = 8;
			MINLINEPERIOD = 29.78e-3;
		}
		if (model.equals("XCM8060SAT4")) {
			WIDTH = 8192;
			CLCLK = 60000000.0;
			CLTAPS = 4;
			EXPCLK = 30000000.0;
			MINLINEPERIOD = 35.73e-3;
		}
		if (model.equals("XCM8040SAT4")) {
			WIDTH = 8192;
			CLCLK = 40000000.0;
			CLTAPS = 4;
			EXPCLK = 20000000.0;
			MINLINEPERIOD = 53.6e-3;
		}
		if (model.equals("XCM8040SAT2")) {
			WIDTH = 8192;
			CLCLK = 40000000.0;
			CLTAPS = 2;
			EXPCLK = 20000000.0;
			MINLINEPERIOD = 107.2e-3;
		}
		if (model.equals("XCM6060SAT4")) {
			WIDTH = 6144;
			CLCLK = 60000000.0;
			EXPCLK = 60000000.0;
			CLTAPS = 4;
			MINLINEPERIOD = 29.78e-3;
		}
		if (model.equals("XCM6040SAT4")) {
			WIDTH = 6144;
			CLCLK = 40000000.0;
			CLTAPS = 4;
			EXPCLK = 26666667.0;
			MINLINEPERIOD = 40.2e-3;
		}
		if (model.equals("XCM6040SAT2")) {
			WIDTH = 6144;
			CLCLK = 40000000.0;
			CLTAPS = 2;
			EXPCLK = 26666667.0;
			MINLINEPERIOD = 80.4e-3;
		}
		if (model.equals("XCM4040SAT4")) {
			WIDTH = 4096;
			CLCLK = 40000000.0;
			CLTAPS = 4;
			EXPCLK = 40000000.0;
			MINLINEPERIOD = 26.8e-3;
			MINEXPOSURE = 0.024399999999999998;
			MAXEXPOSURE = 838.042;
			READOUT = 25.6e-3;
		}
		if (model.equals("XCM4040SAT2")) {
			WIDTH = 4096;
			CLCLK = 40000000.0;
			CLTAPS = 2;
			EXPCLK = 20000000.0;
			MINLINEPERIOD = 53.6e-3;
			MINEXPOSURE = 0.048799999999999996;
			MAXEXPOSURE = 1676.0832;
			READOUT = 51.2e-3;
		}
		if (model.equals("XCM2080SAT4")) {
			WIDTH = 2048;
			CLCLK = 80000000.0;
			EXPCLK = 80000000.0;
			CLTAPS = 4;
			MINLINEPERIOD = 8e-3;
		}
		if (model.equals("XCM2080SAT2")) {
			WIDTH = 2048;
			CLCLK = 80000000.0;
			EXPCLK = 80000000.0;
			CLTAPS = 2;
			MINLINEPERIOD = 14.7e-3;
		}
		if (model.equals("XCM2040SAT4")) {
			WIDTH = 2048;
			CLCLK = 40000000.0;
			CLTAPS = 4;
			EXPCLK = 40000000.0;
			MINLINEPERIOD = 16e-3;
		}
		if (model.equals("XCM2040SAT2")) {
			WIDTH = 2048;
			CLCLK = 40000000.0;
			CLTAPS = 2;
			EXPCLK = 40000000.0;
			MINLINEPERIOD = 29.4e-3;
		}
		if (model.equals("XCM1080SAT2")) {
			WIDTH = 1024;
			CLCLK = 80000000.0;
			EXPCLK = 80000000.0;
			CLTAPS = 2;
			MINLINEPERIOD = 8e-3;
		}
		if (model.equals("XCM1040SAT2")) {
			WIDTH = 1024;
			CLCLK = 40000000.0;
			CLTAPS = 2;
			EXPCLK = 20000000.0;
			MINLINEPERIOD = 16e-3;
		}
	}
	public boolean equals(CameraState other) {
		// A null or any other CameraState type compares unequal.
		if (other instanceof NedXCM4040SAT4State) {
			return equals((NedXCM4040SAT4State)other);
		} else {
			return false;
		}
	}
	public boolean equals(NedXCM4040SAT4State other) {
		// The identity strings come first, each tested with a direct .equals call, so none of them
		// may be null.
		if (!type.equals(other.type)) {
			return false;
		}
		if (!ver.equals(other.ver)) {
			return false;
		}
		if (!serial.equals(other.serial)) {
			return false;
		}
		if (!sensor.equals(other.sensor)) {
			return false;
		}
		if (!checkcode.equals(other.checkcode)) {
			return false;
		}
		// Doubles here are compared exactly; a value off by any rounding, or a NaN, makes the
		// states unequal.
		if ((WIDTH != other.WIDTH) 
		 || (CLCLK != other.CLCLK)
		 || (EXPCLK != other.EXPCLK)
		 || (CLTAPS != other.CLTAPS)
		 || (MINLINEPERIOD != other.MINLINEPERIOD)
		 || (analogGain != other.analogGain)
		 || (digitalGain != other.digitalGain)
		 || (digitalOffset8 != other.digitalOffset8)
		 || (digitalOffset10 != other.digitalOffset10)
		 || (exposureMode != other.exposureMode)
		 || (exposure != other.exposure)
		 || (outputBits != other.outputBits)
		 || (outputLog != other.outputLog)
		 || (testPattern != other.testPattern)
		 || (correctionMode != other.correctionMode)
		 || (correctionLevel != other.correctionLevel)
		 || (scanDirection != other.scanDirection)
		 || (lineperiod != other.lineperiod)
		 || (useLineperiod != other.useLineperiod)
		) {
			return false;
		}
		return super.equals(other);
	}
	public void copy(CameraState src, CameraState dst) {
		// Throws IllegalArgumentException unless both states are of this class, before any field
		// is written.
		if ((src instanceof NedXCM4040SAT4State) && (dst instanceof NedXCM4040SAT4State)) {
			copy((NedXCM4040SAT4State)src, (NedXCM4040SAT4State)dst);
		} else {
			throw new IllegalArgumentException();
		}
	}
	/**
	 * Copying the five limit fields gives dst the model limits of src without a fixForModel call.
	 * The three fields noted at READOUT are not copied here.
	 */
	public void copy(NedXCM4040SAT4State src, NedXCM4040SAT4State dst) {
		dst.WIDTH = src.WIDTH;
		dst.CLCLK = src.CLCLK;
		dst.EXPCLK = src.EXPCLK;
		dst.CLTAPS = src.CLTAPS;
		dst.MINLINEPERIOD = src.MINLINEPERIOD;
		dst.type = src.type;
		dst.ver = src.ver;
		dst.serial = src.serial;
		dst.sensor = src.sensor;
		dst.checkcode = src.checkcode;
		dst.analogGain = src.analogGain;
		dst.digitalGain = src.digitalGain;
		dst.digitalOffset8 = src.digitalOffset8;
		dst.digitalOffset10 = src.digitalOffset10;
		dst.exposureMode = src.exposureMode;
		dst.exposure = src.exposure;
		dst.outputBits = src.outputBits;
		dst.outputLog = src.outputLog;
		dst.testPattern = src.testPattern;
		dst.correctionMode = src.correctionMode;
		dst.correctionLevel = src.correctionLevel;
		dst.scanDirection = src.scanDirection;
		dst.lineperiod = src.lineperiod;
		dst.useLineperiod = src.useLineperiod;
		super.copy(src, dst);
	}
};
