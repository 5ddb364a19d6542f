import java.io.Serializable;
import java.util.Properties;

class DVCcViewState extends DVC1300State implements Serializable {
	public void save(Properties p) {
		// Properties rejects null values, so label and port3 must be non-null here. load always
		// leaves them non-null.
		p.put("label", label);
		p.put("gain", Double.toString(gain));
		p.put("offset", Double.toString(offset));
		p.put("exposure", Double.toString(frameexposure));
		p.put("shutter", Double.toString(shutter));
		// Binning is written in hex and load parses it back in base 16. For example, 0x0101 is
		// stored as "101".
		p.put("binning", Integer.toString(binning, 16));
		p.put("port", Integer.toString(port));
		p.put("port3", port3);
		p.put("reset", Integer.toString(resetmode));
		p.put("autobrite", Integer.toString(autobrite));
		p.put("slowscan",Integer.toString(slowscan));
		// An expmode outside these six writes no "mode" key. load then falls back to
		// NormalExposure (110).
		switch (expmode) {
			case 117: p.put("mode", new String("UltraLongExposure")); break;
			case 108: p.put("mode", new String("LongExposure")); break;
			case 110: p.put("mode", new String("NormalExposure")); break;
			case 112: p.put("mode", new String("PulseDrivenExposure")); break;
			case 115: p.put("mode", new String("ShortExposure")); break;
			case 83: p.put("mode", new String("UltraShortExposure")); break;
		}
		switch (this.intenseModes) {
			case 112: p.put("intensifiermode", new String("Pulse")); break;
			case 103: p.put("intensifiermode", new String("Gain")); break;
			case 88: p.put("intensifiermode", new String("ExternalPulse")); break;
			case 80: p.put("intensifiermode", new String("ShortPulse")); break;
			default: break; // don't write unknown ones out at all
		}
		p.put("intensifiergain", Double.toString(this.intenseGain));
		p.put("intensifierpulseduration", Double.toString(this.intensePulseDuration));
		p.put("intensifierpulsedelay", Double.toString(this.intensePulseDelay));
		// Any nonzero intenseOn is saved as "On". load only accepts the exact text "On".
		p.put("intensifier", new String(intenseOn!= 0 ? "On" : "Off"));
	}

	/** Load timing modes and non-camera properties. */
	public void load(Properties p) {
		label = p.getProperty("label", "Unnamed");

		try {
			// Each field gets its default before parsing. A missing key yields "?", which throws
			// NumberFormatException and leaves the default in place.
			this.gain = 0.0; // default if the value cannot be parsed
			this.gain = Double.valueOf(p.getProperty("gain", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
		}
		try {
			this.offset = 0.0;
			this.offset = Double.valueOf(p.getProperty("offset", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
		}
		try {
			this.frameexposure = 83.33;
			this.frameexposure = Double.valueOf(p.getProperty("exposure", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
		}
		try {
			this.shutter = 82.258;
			this.shutter = Double.valueOf(p.getProperty("shutter", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
		}
		try {
			this.binning = 0x0101;
			this.binning = Integer.parseInt(p.getProperty("binning", "?").trim(), 16);
		} catch (NumberFormatException nfe) {
		}
		try {
			this.slowscan = 1;
			this.slowscan = Integer.parseInt(p.getProperty("slowscan","?").trim());
		} catch (NumberFormatException nfe) {
		}
		try {
			this.port = 1;
			this.port = Integer.parseInt(p.getProperty("port", "?").trim());
		} catch (NumberFormatException nfe) {
		}
		try {
			this.resetmode = 1;
			this.resetmode = Integer.parseInt(p.getProperty("reset", "?").trim());
		} catch (NumberFormatException nfe) {
		}
		try {
			this.autobrite = 0; // default is no autobrite
			this.autobrite = Integer.parseInt(p.getProperty("autobrite", "?").trim());
		} catch (NumberFormatException nfe) {
		}

		// translate the mode name to its expmode code
		String s = p.getProperty("mode", "NormalExposure").trim();
		if (s.equals("ShortExposure"))
			expmode = 115;
		else if (s.equals("NormalExposure"))
			expmode = 110;
		else if (s.equals("LongExposure"))
			expmode = 108;
		else if (s.equals("UltraLongExposure"))
			expmode = 117;
		else if (s.equals("PulseDrivenExposure"))
			expmode = 112;
		else if (s.equals("UltraShortExposure"))
			expmode = 83;
		else
			expmode = 110; // Default to NormalExposure.

		// This runs after expmode and binning are parsed. It narrows them for the 1300 series:
		// ultra long becomes long, ultra short becomes short, and binning is limited to 0x0101 or
		// 0x0102.
		if (this.isSeries == 1300) {
			if (expmode == 117)
				expmode = 108;
			if (expmode == 83)
				expmode = 115;
			if (binning != 0x0101 && binning != 0x0102)
				binning = 0x0101;
		}
		String intenseMode = p.getProperty("intensifiermode", "Gain").trim();
		if (intenseMode.equals("Gain"))
			this.intenseModes = 103;
		else if (intenseMode.equals("Pulse"))
			this.intenseModes = 112;
		else if (intenseMode.equals("ShortPulse"))
			this.intenseModes = 80;
		else if (intenseMode.equals("ExternalPulse"))
			this.intenseModes = 88;
		else
			this.intenseModes = 103;

		String intenseOnOff = p.getProperty("intensifier", "Off").trim();
		if (intenseOnOff.equals("On"))
			this.intenseOn = 1;
		else
			this.intenseOn = 0;

		try {
			this.intenseGain = 0;
			this.intenseGain = Double.valueOf(p.getProperty("intensifiergain", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
			// A missing or unparsable intensifier value gets a fixed fallback here, not the 0
			// assigned above.
			this.intenseGain = 1000.;
		}
		try {
			this.intensePulseDuration = 0;
			this.intensePulseDuration = Double.valueOf(p.getProperty("intensifierpulseduration", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
			this.intensePulseDuration = 25.;
		}
		try {
			this.intensePulseDelay = 0;
			this.intensePulseDelay = Double.valueOf(p.getProperty("intensifierpulsedelay", "?").trim()).doubleValue();
		} catch (NumberFormatException nfe) {
			this.intensePulseDelay = 10.;
		}

		// A missing port3 becomes the empty string.
		this.port3 = p.getProperty("port3","").trim();
	}

	/**
		Given high-level application data structure from the uivew state,
		set the supporting data structures inherited from DVC1300State.
	*/
	public void xlateToSuper() {
		// collaborate with resetmode and expmode
		if (this.intenseId != 0) {
			// if there is an intensifier installed, restrict expmodes to
			// what can reasonable be performed
			switch (expmode) {
				// With an intensifier, expmode itself is left as is, but intenseModes is
				// overwritten. Any intensifier mode read by load is replaced by the one these
				// cases force.
				case 83 : // ultra short exposure
					this.camMode = (resetmode==0?IntX.CCC(78, 79, 82):IntX.CCC(78, 82, 82));
					this.intenseModes = 80; // force intensMode to short pulse
					break;
				case 115 : // special case short exposure
					this.camMode = (resetmode==0?IntX.CCC(78, 79, 82):IntX.CCC(78, 82, 82));
					this.intenseModes = 112; // force intensMode to pulsed
					break;
				case 110 : // just perform Normal
					this.camMode = (resetmode==0?IntX.CCC(78, 79, 82):IntX.CCC(78, 82, 82));
					this.intenseModes = 103;
					break;
				// Long exposure ignores resetmode in this branch and always uses the same camMode.
				case 108 : // just perform Long
					this.camMode = (IntX.CCC(78, 70, 82));
					this.intenseModes = 103;
					break;
				// Ultra long (117) and pulse driven (112) land here when an intensifier is
				// present. They get normal camMode and Gain.
				default :
					this.camMode = (resetmode==0?IntX.CCC(78, 79, 82):IntX.CCC(78, 82, 82));
					this.intenseModes = 103;
					break;
			}
		} else {
			switch (expmode) {
				case 117 :
					this.camMode = IntX.CCC(85, 76, 84);
					break;
				case 108 :
					this.camMode = IntX.CCC(78, 70, 82);
					break;
				case 115 :
					this.camMode = (resetmode==0?IntX.CCC(72, 78, 46):IntX.CCC(72, 68, 46));
					break;
				case 110 :
					this.camMode = (resetmode==0?IntX.CCC(78, 79, 82):IntX.CCC(78, 82, 82));
					break;
				case 112 :
					this.camMode = IntX.CCC(80, 68, 80);
					break;
				// Without an intensifier, an unknown expmode is also reset to normal (110).
				default :
					expmode = 110;
					this.camMode = (resetmode==0?IntX.CCC(78, 79, 82):IntX.CCC(78, 82, 82));
					break;
			}
		}
	}

	/**
		Given supporting DAta structure from DVC1300State, update the
		high-level application data structures in the uiview state.
	*/
	public void xlateFromSuper() {
		// collaborate with resetmode and expmode
		if (this.intenseId != 0) { // if an intensifier is installed
			// With an intensifier, camMode alone cannot tell short from normal, so intenseModes
			// decides. Example: expmode 117 goes to normal camMode with intenseModes 103 and comes
			// back as 110.
			if (this.camMode == IntX.CCC(78, 70, 82)) {
				this.expmode = 108;
				// Long exposure always reads back with resetmode 0, whatever it was before.
				this.resetmode = 0;
			} else if (this.camMode == IntX.CCC(78, 79, 82)) {
				this.expmode = (this.intenseModes == 112 ? 115 : (this.intenseModes == 80 ? 83 : 110));
				this.resetmode = 0;
			} else if (this.camMode == IntX.CCC(78, 82, 82)) {
				this.expmode = (this.intenseModes == 112 ? 115 : (this.intenseModes == 80 ? 83 : 110));
				this.resetmode = 1;
			}
		} else {
			// A camMode matching none of these leaves expmode and resetmode unchanged.
			if (this.camMode == IntX.CCC(72, 78, 46)) {
				this.expmode = 115;
				this.resetmode = 0;
			} else if (this.camMode == IntX.CCC(72, 68, 46)) {
				this.expmode = 115;
				this.resetmode = 1;
			} else if (this.camMode == IntX.CCC(78, 79, 82)) {
				this.expmode = 110;
				this.resetmode = 0;
			} else if (this.camMode == IntX.CCC(78, 82, 82)) {
				this.expmode = 110;
				this.resetmode = 1;
			} else if (this.camMode == IntX.CCC(78, 70, 82)) {
				this.expmode = 108;
				this.resetmode = 0;
			} else if (this.camMode == IntX.CCC(80, 68, 80)) {
				this.expmode = 112;
				this.resetmode = 0;
			} else if (this.camMode == IntX.CCC(85, 76, 84)) {
				this.expmode = 117;
				this.resetmode = 0;
			}
		}
	}

	@Override
	public String toString() {
		// interpret object
		int expmodeTemp = expmode;
		byte[] mode;
		mode = new byte[1];
		// expmode holds a character code, so one byte prints it as a letter. For example, 110
		// prints as "n".
		mode[0] = (byte) expmodeTemp;

		return super.toString()
			+ " label="
			+ label
			+ " port="
			+ port
			+ " port3="
			+ port3
			+ " cameramodel="
			+ cameramodel
			+ " resetmode="
			+ resetmode
			+ " expmode="
			+ new String(mode)
			+ " autobrite="
		+ autobrite;
	}
	public DVCcViewState(String cameramodel) {
		this.cameramodel = cameramodel;
		// Field initializers have already run here, so this uses expmode 110 and resetmode 0.
		xlateToSuper();
	}
	/**
		Configure fields according to the series and intensifier passed
		in, then update the view state from them.
	*/
	@Override
	public void fixForSeries(int isSeries, int intenseId) {
	// The superclass fields must be set first, because xlateFromSuper reads camMode, intenseId and
	// intenseModes from them.
	super.fixForSeries(isSeries, intenseId);
	this.xlateFromSuper();
	}
//////////////////UIVIEW SPECIFIC STATE//////////////////////////
	/**
		Descriptive label
	*/
	public String label = "";
	/**
		Camera ID e.g. 1310
	*/
	public String cameramodel = "1310";
	/**
		Port ID
	*/
	public int port = 1;
	/**
		Reset mode, 0 for normal pixel mode, 1 for reset pixel mode.
		default is 0
	*/
	public int resetmode = 0;
	/**
		Exposure mode as a character code: 'n' normal, 's' short,
		'l' long, 'p' pulse driven, 'u' ultra long, 'S' ultra short.
		<br> default is normal
	*/
	public int expmode = 110;

	/**
		Auto brightness bias, 0 by default
	*/
	public int autobrite = 0;
	/**
		Optional tag for port 3
	*/
	public String port3 = "";
}
