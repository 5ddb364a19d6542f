/**
 * Generate MUI inputs for the fields of a pixelValue.
 */
class PixelValue0Panel extends MuiPanel implements MuiInputee {
	
	/**-----------------------------------------------------------------------
	 * Instance Variables
	 *-----------------------------------------------------------------------*/
	
	//[ Info
	protected MuiInputee notifee;
	protected PixelValue pv;
	
	//[ Inputs
	protected MuiNumInput ni_grey;
	protected MuiNumInput ni_max;
	protected MuiNumInput ni_rgb0;	
	protected MuiNumInput ni_rgb1;	
	protected MuiNumInput ni_rgb2;	
	protected MuiNumInput ni_hsb0;	
	protected MuiNumInput ni_hsb1;	
	protected MuiNumInput ni_hsb2;	
	protected MuiNumInput ni_yrb0;	
	protected MuiNumInput ni_yrb1;	
	protected MuiNumInput ni_yrb2;	
	protected MuiNumInput ni_cmy0;	
	protected MuiNumInput ni_cmy1;	
	protected MuiNumInput ni_cmy2;	
	protected MuiNumInput ni_cmyk0;	
	protected MuiNumInput ni_cmyk1;	
	protected MuiNumInput ni_cmyk2;	
	protected MuiNumInput ni_cmyk3;	
	
	protected MuiNumInput ni_fgrey;
	protected MuiNumInput ni_frgb0;	
	protected MuiNumInput ni_frgb1;	
	protected MuiNumInput ni_frgb2;	
	protected MuiNumInput ni_fhsb0;	
	protected MuiNumInput ni_fhsb1;	
	protected MuiNumInput ni_fhsb2;	
	protected MuiNumInput ni_fyrb0;	
	protected MuiNumInput ni_fyrb1;	
	protected MuiNumInput ni_fyrb2;	
	protected MuiNumInput ni_fcmy0;	
	protected MuiNumInput ni_fcmy1;	
	protected MuiNumInput ni_fcmy2;	
	protected MuiNumInput ni_fcmyk0;	
	protected MuiNumInput ni_fcmyk1;	
	protected MuiNumInput ni_fcmyk2;	
	protected MuiNumInput ni_fcmyk3;	
	
	//[ Other
	protected boolean active = true;
	protected int appear = 0;
	protected int maxvalue;
	
	/**-----------------------------------------------------------------------
	 * Constructors
	 *-----------------------------------------------------------------------*/
	
	/** Construct a PixelValue0Panel.
	* @param pre label prefix
 	*/
	public PixelValue0Panel(
		MuiInputee notifee, PixelValue pv,
		String pre, boolean intEnabled, boolean floatEnabled, boolean noLabels
	) {
		// Keeps the listener that muiAction calls once a user edit has been copied into pv; it may
		// be null, and muiAction checks for that before calling it.
		this.notifee = notifee;
		this.pv = pv;
		// A null prefix becomes the empty string, so the second label of each input still comes
		// out as, for example, " Grey Level" rather than "null Grey Level".
		if (pre == null) {
			pre = "";
		}
		// The phrase lookup is keyed by the runtime class of this object, so a subclass gets a
		// lookup keyed by its own class.
		MoiFrases frases = new MoiFrases(this.getClass());
		
		// The largest integer a component may take comes from the pixel value's pixie bit count
		// through IntX.mask; it bounds every integer input created below, and setResolution
		// recomputes it when the bit count changes.
		maxvalue = IntX.mask(pv.getPixieBits());
		
		//-----------------------------------------------------------------
		// non-float
		//-----------------------------------------------------------------
		if (intEnabled) {
			//Construct input for max value (range at any given pixie resolution).
			ni_max = new MuiNumInput(this, frases, (noLabels ? null : "Max"),
				new RefIntVar(maxvalue), new MoiStrLong(10), MuiStyle.intWidth, 11
			);
		
			//Construct inputs for all colorspace slices and values.
			// A. grey
			ni_grey = new MuiNumInput(this, frases, (noLabels ? null : "Grey Level"), (pre + " Grey Level"),
				new RefIntVar(pv.grey[0]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
		
			// B. rgb
			ni_rgb0 = new MuiNumInput(this, frases, (noLabels ? null : "Red of RGB"), (pre + " Red of RGB"),
				new RefIntVar(pv.rgb[0]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// Each integer input is built the same way: a null label when noLabels is set, a
			// second label that always carries the prefix, a variable holding the component's
			// current value, bounds of 0 to maxvalue, base-10 text and a step of 1.
			ni_rgb1 = new MuiNumInput(this, frases, (noLabels ? null : "Green of RGB"), (pre + " Green of RGB"),
				new RefIntVar(pv.rgb[1]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// The three RGB inputs read rgb in index order 0, 1, 2; muiAction writes them back in
			// that same order.
			ni_rgb2 = new MuiNumInput(this, frases, (noLabels ? null : "Blue of RGB"), (pre + " Blue of RGB"),
				new RefIntVar(pv.rgb[2]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
		
			// C. hsb
			ni_hsb0 = new MuiNumInput(this, frases, (noLabels ? null : "Hue of HSB"), (pre + " Hue of HSB"),
				new RefIntVar(pv.bsh[2]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// The HSB inputs map onto bsh in reverse: input 0 (hue) reads bsh[2], input 1 reads
			// bsh[1] and input 2 (brightness) reads bsh[0]. setMuiInput, muiAction and setActive
			// all keep this reversal, so any change to it must be made in all four places.
			ni_hsb1 = new MuiNumInput(this, frases, (noLabels ? null : "Saturation of HSB"), (pre + " Saturation of HSB"),
				new RefIntVar(pv.bsh[1]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			ni_hsb2 = new MuiNumInput(this, frases, (noLabels ? null : "Brightness of HSB"), (pre + " Brightness of HSB"),
				new RefIntVar(pv.bsh[0]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
		
			// D. yrb
			ni_yrb0 = new MuiNumInput(this, frases, (noLabels ? null : "Y of YCrCb"), (pre + " Y of YCrCb"),
				new RefIntVar(pv.YCrCb[0]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// The YCrCb inputs map straight onto indexes 0, 1 and 2 of YCrCb.
			ni_yrb1 = new MuiNumInput(this, frases, (noLabels ? null : "Cr of YCrCb"), (pre + " Cr of YCrCb"),
				new RefIntVar(pv.YCrCb[1]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			ni_yrb2 = new MuiNumInput(this, frases, (noLabels ? null : "Cb of YCrCb"), (pre + " Cb of YCrCb"),
				new RefIntVar(pv.YCrCb[2]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
		
			// E. cmy
			ni_cmy0 = new MuiNumInput(this, frases, (noLabels ? null : "Cyan of CMY"), (pre + " Cyan of CMY"),
				new RefIntVar(pv.cmy[0]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// The CMY inputs map straight onto indexes 0, 1 and 2 of cmy.
			ni_cmy1 = new MuiNumInput(this, frases, (noLabels ? null : "Magenta of CMY"), (pre + " Magenta of CMY"),
				new RefIntVar(pv.cmy[1]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			ni_cmy2 = new MuiNumInput(this, frases, (noLabels ? null : "Yellow of CMY"), (pre + " Yellow of CMY"),
				new RefIntVar(pv.cmy[2]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
		
			// F. cmyk
			ni_cmyk0 = new MuiNumInput(this, frases, (noLabels ? null : "Cyan of CMYK"), (pre + " Cyan of CMYK"),
				new RefIntVar(pv.cmyk[0]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// The CMYK group is the only four-component group; its fourth input, black, reads
			// cmyk[3].
			ni_cmyk1 = new MuiNumInput(this, frases, (noLabels ? null : "Magenta of CMYK"), (pre + " Magenta of CMYK"),
				new RefIntVar(pv.cmyk[1]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			ni_cmyk2 = new MuiNumInput(this, frases, (noLabels ? null : "Yellow of CMYK"), (pre + " Yellow of CMYK"),
				new RefIntVar(pv.cmyk[2]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
			// The integer inputs exist only when intEnabled is true; otherwise every integer field
			// stays null, and each later method checks them for null one by one.
			ni_cmyk3 = new MuiNumInput(this, frases, (noLabels ? null : "Black of CMYK"), (pre + " Black of CMYK"),
				new RefIntVar(pv.cmyk[3]), new MoiConstraintLong(0, maxvalue),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 1078001664
			);
		}
		
		//-----------------------------------------------------------------
		// floats
		//-----------------------------------------------------------------
		if (floatEnabled) {
			// The float inputs are bound to 0 to 1.0 no matter how many pixie bits there are, so
			// setResolution never has to touch them. Each step adds or subtracts 1/100 = 0.01, and
			// text uses the two-decimal formatter at the integer input width.
			ni_fgrey = new MuiNumInput(this, frases, (noLabels ? null : "Grey Level"), (pre + " Grey Level Float"),
				new RefDblVar(pv.fgrey[0]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			// The float RGB inputs use the same index order as the integer ones, reading frgb[0],
			// frgb[1] and frgb[2].
			ni_frgb0 = new MuiNumInput(this, frases, (noLabels ? null : "Red of RGB"), (pre + " Red of RGB Float"),
				new RefDblVar(pv.frgb[0]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_frgb1 = new MuiNumInput(this, frases, (noLabels ? null : "Green of RGB"), (pre + " Green of RGB Float"),
				new RefDblVar(pv.frgb[1]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_frgb2 = new MuiNumInput(this, frases, (noLabels ? null : "Blue of RGB"), (pre + " Blue of RGB Float"),
				new RefDblVar(pv.frgb[2]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			// The float hue input alone uses a formatter given a 360.0 scale and a step of 1/36
			// (about 0.0278) instead of 0.01; 1/36 times 360 comes to 10. Like the integer hue, it
			// reads the last slot, fbsh[2].
			ni_fhsb0 = new MuiNumInput(this, frases, (noLabels ? null : "Hue of HSB"), (pre + " Hue of HSB Float"),
				new RefDblVar(pv.fbsh[2]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDblScale(360.0D, 102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/36.0D),
				MuiStyle.intWidth, 1078001664
			);
			// Float saturation and brightness follow the same reversed order as the integer HSB
			// inputs, reading fbsh[1] and fbsh[0].
			ni_fhsb1 = new MuiNumInput(this, frases, (noLabels ? null : "Saturation of HSB"), (pre + " Saturation of HSB Float"),
				new RefDblVar(pv.fbsh[1]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fhsb2 = new MuiNumInput(this, frases, (noLabels ? null : "Brightness of HSB"), (pre + " Brightness of HSB Float"),
				new RefDblVar(pv.fbsh[0]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			// The float YCrCb inputs map straight onto indexes 0, 1 and 2 of fYCrCb.
			ni_fyrb0 = new MuiNumInput(this, frases, (noLabels ? null : "Y of YCrCb"), (pre + " Y of YCrCb Float"),
				new RefDblVar(pv.fYCrCb[0]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fyrb1 = new MuiNumInput(this, frases, (noLabels ? null : "Cr of YCrCb"), (pre + " Cr of YCrCb Float"),
				new RefDblVar(pv.fYCrCb[1]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fyrb2 = new MuiNumInput(this, frases, (noLabels ? null : "Cb of YCrCb"), (pre + " Cb of YCrCb Float"),
				new RefDblVar(pv.fYCrCb[2]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			// The float CMY inputs map straight onto indexes 0, 1 and 2 of fcmy.
			ni_fcmy0 = new MuiNumInput(this, frases, (noLabels ? null : "Cyan of CMY"), (pre + " Cyan of CMY Float"),
				new RefDblVar(pv.fcmy[0]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fcmy1 = new MuiNumInput(this, frases, (noLabels ? null : "Magenta of CMY"), (pre + " Magenta of CMY Float"),
				new RefDblVar(pv.fcmy[1]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fcmy2 = new MuiNumInput(this, frases, (noLabels ? null : "Yellow of CMY"), (pre + " Yellow of CMY Float"),
				new RefDblVar(pv.fcmy[2]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			// The float CMYK inputs map straight onto fcmyk indexes 0 to 3, with black at index 3
			// as in the integer group.
			ni_fcmyk0 = new MuiNumInput(this, frases, (noLabels ? null : "Cyan of CMYK"), (pre + " Cyan of CMYK Float"),
				new RefDblVar(pv.fcmyk[0]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fcmyk1 = new MuiNumInput(this, frases, (noLabels ? null : "Magenta of CMYK"), (pre + " Magenta of CMYK Float"),
				new RefDblVar(pv.fcmyk[1]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			ni_fcmyk2 = new MuiNumInput(this, frases, (noLabels ? null : "Yellow of CMYK"), (pre + " Yellow of CMYK Float"),
				new RefDblVar(pv.fcmyk[2]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
			// The float inputs exist only when floatEnabled is true, so a panel may hold integer
			// inputs, float inputs, both or neither.
			ni_fcmyk3 = new MuiNumInput(this, frases, (noLabels ? null : "Black of CMYK"), (pre + " Black of CMYK Float"),
				new RefDblVar(pv.fcmyk[3]), new MoiConstraintDbl(0, 1.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D/100.0D),
				MuiStyle.intWidth, 1078001664
			);
		}
		
		// Applies the defaults (active true, appear 0) so that, from the start, only the inputs
		// matching pv's colorspace hint and slice map are enabled.
		setActive(active, appear);
	}
	
	/**-----------------------------------------------------------------------
	 * Methods
	 *-----------------------------------------------------------------------*/
	
	@Override
	public void dispose() {
		// Adds nothing to the superclass disposal; the inputs are not released here one by one.
		super.dispose();
	}
	
	/**
	 * Runs only from setPixelValue, and only when the new pixel value has a different pixie bit
	 * count. It refreshes maxvalue, the max display and the upper bound of every integer input.
	 */
	private void setResolution() {
		maxvalue = IntX.mask(pv.getPixieBits());
		
		// The max input gets a new variable holding the recomputed maxvalue; muiAction never reads
		// it back, so editing it changes nothing in pv.
		if (ni_max != null) { ni_max.setVar(new RefIntVar(maxvalue)); }
		// Each integer input gets a fresh 0 to maxvalue bound; the long cast matches the long
		// bounds the constructor uses.
		if (ni_grey != null) { ni_grey.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		
		if (ni_rgb0 != null) { ni_rgb0.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_rgb1 != null) { ni_rgb1.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_rgb2 != null) { ni_rgb2.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_hsb0 != null) { ni_hsb0.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_hsb1 != null) { ni_hsb1.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_hsb2 != null) { ni_hsb2.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_yrb0 != null) { ni_yrb0.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_yrb1 != null) { ni_yrb1.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_yrb2 != null) { ni_yrb2.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmy0 != null) { ni_cmy0.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmy1 != null) { ni_cmy1.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmy2 != null) { ni_cmy2.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmyk0 != null) { ni_cmyk0.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmyk1 != null) { ni_cmyk1.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmyk2 != null) { ni_cmyk2.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
		if (ni_cmyk3 != null) { ni_cmyk3.setConstraints(new MoiConstraintLong(0, (long) maxvalue)); }
	}
	
	/**
	 * Binds every input that exists to a new variable holding the matching component of the
	 * current pv. It runs after any pixel value change and after each handled edit, so all inputs
	 * show pv's values, not only the one the user touched.
	 */
	void setMuiInput() {		
		if (ni_grey != null) { ni_grey.setVar(new RefIntVar(pv.grey[0])); }
		
		if (ni_rgb0 != null) { ni_rgb0.setVar(new RefIntVar(pv.rgb[0])); }
		if (ni_rgb1 != null) { ni_rgb1.setVar(new RefIntVar(pv.rgb[1])); }
		if (ni_rgb2 != null) { ni_rgb2.setVar(new RefIntVar(pv.rgb[2])); }
		
		// This repeats the reversed HSB mapping from the constructor: hue from bsh[2] and
		// brightness from bsh[0].
		if (ni_hsb0 != null) { ni_hsb0.setVar(new RefIntVar(pv.bsh[2])); }
		if (ni_hsb1 != null) { ni_hsb1.setVar(new RefIntVar(pv.bsh[1])); }
		if (ni_hsb2 != null) { ni_hsb2.setVar(new RefIntVar(pv.bsh[0])); }
		
		if (ni_yrb0 != null) { ni_yrb0.setVar(new RefIntVar(pv.YCrCb[0])); }
		if (ni_yrb1 != null) { ni_yrb1.setVar(new RefIntVar(pv.YCrCb[1])); }
		if (ni_yrb2 != null) { ni_yrb2.setVar(new RefIntVar(pv.YCrCb[2])); }
		
		if (ni_cmy0 != null) { ni_cmy0.setVar(new RefIntVar(pv.cmy[0])); }
		if (ni_cmy1 != null) { ni_cmy1.setVar(new RefIntVar(pv.cmy[1])); }
		if (ni_cmy2 != null) { ni_cmy2.setVar(new RefIntVar(pv.cmy[2])); }
		
		if (ni_cmyk0 != null) { ni_cmyk0.setVar(new RefIntVar(pv.cmyk[0])); }
		if (ni_cmyk1 != null) { ni_cmyk1.setVar(new RefIntVar(pv.cmyk[1])); }
		if (ni_cmyk2 != null) { ni_cmyk2.setVar(new RefIntVar(pv.cmyk[2])); }
		if (ni_cmyk3 != null) { ni_cmyk3.setVar(new RefIntVar(pv.cmyk[3])); }
		
		// Float inputs are refreshed from the f-prefixed arrays of pv with the same index mapping
		// as at construction, including the reversed fbsh order.
		if (ni_fgrey != null) { ni_fgrey.setVar(new RefDblVar(pv.fgrey[0])); }
		
		if (ni_frgb0 != null) { ni_frgb0.setVar(new RefDblVar(pv.frgb[0])); }
		if (ni_frgb1 != null) { ni_frgb1.setVar(new RefDblVar(pv.frgb[1])); }
		if (ni_frgb2 != null) { ni_frgb2.setVar(new RefDblVar(pv.frgb[2])); }
		
		// Float hue comes from fbsh[2] and float brightness from fbsh[0], matching the constructor
		// and muiAction.
		if (ni_fhsb0 != null) { ni_fhsb0.setVar(new RefDblVar(pv.fbsh[2])); }
		if (ni_fhsb1 != null) { ni_fhsb1.setVar(new RefDblVar(pv.fbsh[1])); }
		if (ni_fhsb2 != null) { ni_fhsb2.setVar(new RefDblVar(pv.fbsh[0])); }
		
		if (ni_fyrb0 != null) { ni_fyrb0.setVar(new RefDblVar(pv.fYCrCb[0])); }
		if (ni_fyrb1 != null) { ni_fyrb1.setVar(new RefDblVar(pv.fYCrCb[1])); }
		if (ni_fyrb2 != null) { ni_fyrb2.setVar(new RefDblVar(pv.fYCrCb[2])); }
		
		if (ni_fcmy0 != null) { ni_fcmy0.setVar(new RefDblVar(pv.fcmy[0])); }
		if (ni_fcmy1 != null) { ni_fcmy1.setVar(new RefDblVar(pv.fcmy[1])); }
		if (ni_fcmy2 != null) { ni_fcmy2.setVar(new RefDblVar(pv.fcmy[2])); }
		
		// All four float CMYK inputs are refreshed, with black from fcmyk[3].
		if (ni_fcmyk0 != null) { ni_fcmyk0.setVar(new RefDblVar(pv.fcmyk[0])); }
		if (ni_fcmyk1 != null) { ni_fcmyk1.setVar(new RefDblVar(pv.fcmyk[1])); }
		if (ni_fcmyk2 != null) { ni_fcmyk2.setVar(new RefDblVar(pv.fcmyk[2])); }
		if (ni_fcmyk3 != null) { ni_fcmyk3.setVar(new RefDblVar(pv.fcmyk[3])); }
	}
	
	/** Return the pixel value shown by this panel.
 	*/
	public PixelValue getThePixelValue() { return pv; }
	
	/** Set the pixel value shown by this panel.
 	*/
	public void setPixelValue(PixelValue pv) {
		// The previous pixel value is kept only to compare bit counts, so both it and the new pv
		// must be non-null.
		PixelValue oldPv = this.pv;
		this.pv = pv;
		// Bounds are rebuilt only when the pixie bit count differs; with an equal count the old
		// maxvalue and bounds still fit.
		if (pv.getPixieBits() != oldPv.getPixieBits()) {
			setResolution();
		}
		// setResolution comes first so the new bounds are in place before the inputs are bound to
		// the new pv's values.
		setMuiInput();
		// Activity is worked out again because the new pv may carry a different colorspace hint or
		// slice map; the stored active and appear flags are reused as they were.
		setActive(active, appear);
	}

	/**
	 * Handles an edit from one of this panel's inputs. It finds which colorspace group the source
	 * belongs to, copies that whole group from its inputs into pv, and picks a kind code for the
	 * group. It then lets pv react through pixelValueModified, refreshes every input, and passes
	 * pv on to the notifee. A source that matches no group, such as the max input, leaves kind at
	 * 0 and does nothing.
	 */
	@Override
	public void muiAction(Object source, Object value, Object extra) {
		// Kind codes used here: 1 grey, 2 RGB, 3 HSB, 4 YCrCb, 11 CMY, 13 CMYK, and 5, 6, 7, 8, 12
		// and 14 for the float forms in the same order. pixelValueModified receives the code
		// unchanged.
		int kind = 0;
		
		// Only the copying into pv's arrays is done under the lock on this panel;
		// pixelValueModified, the refresh and the notifee call run after the lock is released.
		synchronized (this) {
			if (source.equals(ni_grey)) {
				// Integer inputs hold RefInt variables and float inputs hold RefDbl variables; the
				// casts depend on the constructor and setMuiInput binding exactly those types.
				pv.grey[0] = ((RefInt) ni_grey.getTheVar()).get();
				kind = 1;
			}
			if (source.equals(ni_fgrey)) {
				pv.fgrey[0] = ((RefDbl) ni_fgrey.getTheVar()).get();
				kind = 5;
			}
			
			// When any RGB input changes, all three components are read back, so pv gets a
			// complete tuple. This works because the three inputs are always created together.
			if ( (source.equals(ni_rgb0)) || (source.equals(ni_rgb1)) || (source.equals(ni_rgb2)) ) {
				pv.rgb[0] = ((RefInt) ni_rgb0.getTheVar()).get();
				pv.rgb[1] = ((RefInt) ni_rgb1.getTheVar()).get();
				pv.rgb[2] = ((RefInt) ni_rgb2.getTheVar()).get();
				kind = 2;
			}
			if ( (source.equals(ni_frgb0)) || (source.equals(ni_frgb1)) || (source.equals(ni_frgb2)) ) {
				pv.frgb[0] = ((RefDbl) ni_frgb0.getTheVar()).get();
				pv.frgb[1] = ((RefDbl) ni_frgb1.getTheVar()).get();
				pv.frgb[2] = ((RefDbl) ni_frgb2.getTheVar()).get();
				kind = 6;
			}
			
			// The YCrCb group is copied back in straight index order, like RGB.
			if ( (source.equals(ni_yrb0)) || (source.equals(ni_yrb1)) || (source.equals(ni_yrb2)) ) {
				pv.YCrCb[0] = ((RefInt) ni_yrb0.getTheVar()).get();
				pv.YCrCb[1] = ((RefInt) ni_yrb1.getTheVar()).get();
				pv.YCrCb[2] = ((RefInt) ni_yrb2.getTheVar()).get();
				kind = 4;
			}
			if ( (source.equals(ni_fyrb0)) || (source.equals(ni_fyrb1)) || (source.equals(ni_fyrb2)) ) {
				pv.fYCrCb[0] = ((RefDbl) ni_fyrb0.getTheVar()).get();
				pv.fYCrCb[1] = ((RefDbl) ni_fyrb1.getTheVar()).get();
				pv.fYCrCb[2] = ((RefDbl) ni_fyrb2.getTheVar()).get();
				kind = 8;
			}
			
			// The HSB write-back keeps the reversed mapping: the hue input goes to bsh[2] and the
			// brightness input to bsh[0].
			if ( (source.equals(ni_hsb0)) || (source.equals(ni_hsb1)) || (source.equals(ni_hsb2)) ) {
				pv.bsh[2] = ((RefInt) ni_hsb0.getTheVar()).get();
				pv.bsh[1] = ((RefInt) ni_hsb1.getTheVar()).get();
				pv.bsh[0] = ((RefInt) ni_hsb2.getTheVar()).get();
				kind = 3;
			}
			// The float HSB write-back reverses the order the same way, into fbsh.
			if ( (source.equals(ni_fhsb0)) || (source.equals(ni_fhsb1)) || (source.equals(ni_fhsb2)) ) {
				pv.fbsh[2] = ((RefDbl) ni_fhsb0.getTheVar()).get();
				pv.fbsh[1] = ((RefDbl) ni_fhsb1.getTheVar()).get();
				pv.fbsh[0] = ((RefDbl) ni_fhsb2.getTheVar()).get();
				kind = 7;
			}
			
			if ( (source.equals(ni_cmy0)) || (source.equals(ni_cmy1)) || (source.equals(ni_cmy2)) ) {
				pv.cmy[0] = ((RefInt) ni_cmy0.getTheVar()).get();
				pv.cmy[1] = ((RefInt) ni_cmy1.getTheVar()).get();
				pv.cmy[2] = ((RefInt) ni_cmy2.getTheVar()).get();
				kind = 11;
			}
			if ( (source.equals(ni_fcmy0)) || (source.equals(ni_fcmy1)) || (source.equals(ni_fcmy2)) ) {
				pv.fcmy[0] = ((RefDbl) ni_fcmy0.getTheVar()).get();
				pv.fcmy[1] = ((RefDbl) ni_fcmy1.getTheVar()).get();
				pv.fcmy[2] = ((RefDbl) ni_fcmy2.getTheVar()).get();
				kind = 12;
			}
			
			// The CMYK group checks and copies all four inputs, black included.
			if ( (source.equals(ni_cmyk0)) || (source.equals(ni_cmyk1)) || (source.equals(ni_cmyk2)) || (source.equals(ni_cmyk3))) {
				pv.cmyk[0] = ((RefInt) ni_cmyk0.getTheVar()).get();
				pv.cmyk[1] = ((RefInt) ni_cmyk1.getTheVar()).get();
				pv.cmyk[2] = ((RefInt) ni_cmyk2.getTheVar()).get();
				pv.cmyk[3] = ((RefInt) ni_cmyk3.getTheVar()).get();
				kind = 13;
			}
			if ( (source.equals(ni_fcmyk0)) || (source.equals(ni_fcmyk1)) || (source.equals(ni_fcmyk2)) || (source.equals(ni_fcmyk3))) {
				pv.fcmyk[0] = ((RefDbl) ni_fcmyk0.getTheVar()).get();
				pv.fcmyk[1] = ((RefDbl) ni_fcmyk1.getTheVar()).get();
				pv.fcmyk[2] = ((RefDbl) ni_fcmyk2.getTheVar()).get();
				pv.fcmyk[3] = ((RefDbl) ni_fcmyk3.getTheVar()).get();
				kind = 14;
			}
		}		
		
		// Work is done only when the source matched a group.
		if (kind != 0) {
			// pv is told which group the edit came from before the inputs are refreshed, so the
			// refresh shows whatever state pixelValueModified leaves in pv.
			pv.pixelValueModified(kind);
			// This rebinds every input, including those of other groups, to pv's current values.
			setMuiInput();
			if (notifee != null) {
				// The notifee receives this panel as the source and the edited pv as the value.
				notifee.muiAction(this, pv, null);
			}
		}
	}
	
	/** Make those input-slots active whose values will have an effect on what is drawn,
	 * judged by the colorspace hint and its slice map.
 	*/
	public void setActive(boolean active, int appear) {
	// Both arguments are stored so that setPixelValue can apply them again to a new pixel value.
	this.active = active;
	this.appear = appear;
	// The hint picks the colorspace group that may be active, and the slice-map bits pick which
	// components of that group are enabled. No input is active when the active flag is false.
	int colorspace = pv.colorspace.getHint();
	int cmap = pv.colorspace.getSliceMap();
    	// Grey inputs depend only on a hint of 1; the slice map is not consulted.
    	if (ni_grey != null) { ni_grey.setActive(active && (colorspace == 1), appear); }
    	if (ni_fgrey != null) { ni_fgrey.setActive(active && (colorspace == 1), appear); }
    	// The RGB inputs test the slice map in opposite bit orders for the two hints. Under 67,
    	// input 0 needs bit 0x1 and input 2 needs bit 0x4; under 3 this is swapped. For example, a
    	// map of 0x1 enables red alone under 67 but blue alone under 3.
    	if (ni_rgb0 != null) { ni_rgb0.setActive(active && ((colorspace == 67 && (cmap & 0x1) != 0) || (colorspace == 3 && (cmap & 0x4) != 0)), appear); }
    	if (ni_rgb1 != null) { ni_rgb1.setActive(active && ((colorspace == 67 && (cmap & 0x2) != 0) || (colorspace == 3 && (cmap & 0x2) != 0)), appear); }
    	if (ni_rgb2 != null) { ni_rgb2.setActive(active && ((colorspace == 67 && (cmap & 0x4) != 0) || (colorspace == 3 && (cmap & 0x1) != 0)), appear); }
    	if (ni_frgb0 != null) { ni_frgb0.setActive(active && ((colorspace == 67 && (cmap & 0x1) != 0) || (colorspace == 3 && (cmap & 0x4) != 0)), appear); }
    	if (ni_frgb1 != null) { ni_frgb1.setActive(active && ((colorspace == 67 && (cmap & 0x2) != 0) || (colorspace == 3 && (cmap & 0x2) != 0)), appear); }
    	if (ni_frgb2 != null) { ni_frgb2.setActive(active && ((colorspace == 67 && (cmap & 0x4) != 0) || (colorspace == 3 && (cmap & 0x1) != 0)), appear); }
    	// HSB inputs follow the reversed storage order: hue needs bit 0x4 and brightness needs bit
    	// 0x1. So with hint 35 and a map of 0x5, hue and brightness are enabled and saturation is
    	// not.
    	if (ni_hsb0 != null) { ni_hsb0.setActive(active && (colorspace == 35 && (cmap & 0x4) != 0), appear); }
    	if (ni_hsb1 != null) { ni_hsb1.setActive(active && (colorspace == 35 && (cmap & 0x2) != 0), appear); }
    	if (ni_hsb2 != null) { ni_hsb2.setActive(active && (colorspace == 35 && (cmap & 0x1) != 0), appear); }
    	if (ni_fhsb0 != null) { ni_fhsb0.setActive(active && (colorspace == 35 && (cmap & 0x4) != 0), appear); }
    	if (ni_fhsb1 != null) { ni_fhsb1.setActive(active && (colorspace == 35 && (cmap & 0x2) != 0), appear); }
    	if (ni_fhsb2 != null) { ni_fhsb2.setActive(active && (colorspace == 35 && (cmap & 0x1) != 0), appear); }
    	// YCrCb, with hint 19, and CMY, with hint 99, use bit 0x1 for input 0, 0x2 for input 1 and
    	// 0x4 for input 2.
    	if (ni_yrb0 != null) { ni_yrb0.setActive(active && (colorspace == 19 && (cmap & 0x1) != 0), appear); }
    	if (ni_yrb1 != null) { ni_yrb1.setActive(active && (colorspace == 19 && (cmap & 0x2) != 0), appear); }
    	if (ni_yrb2 != null) { ni_yrb2.setActive(active && (colorspace == 19 && (cmap & 0x4) != 0), appear); }
    	if (ni_fyrb0 != null) { ni_fyrb0.setActive(active && (colorspace == 19 && (cmap & 0x1) != 0), appear); }
    	if (ni_fyrb1 != null) { ni_fyrb1.setActive(active && (colorspace == 19 && (cmap & 0x2) != 0), appear); }
    	if (ni_fyrb2 != null) { ni_fyrb2.setActive(active && (colorspace == 19 && (cmap & 0x4) != 0), appear); }
    	if (ni_cmy0 != null) { ni_cmy0.setActive(active && (colorspace == 99 && (cmap & 0x1) != 0), appear); }
    	if (ni_cmy1 != null) { ni_cmy1.setActive(active && (colorspace == 99 && (cmap & 0x2) != 0), appear); }
    	if (ni_cmy2 != null) { ni_cmy2.setActive(active && (colorspace == 99 && (cmap & 0x4) != 0), appear); }
    	if (ni_fcmy0 != null) { ni_fcmy0.setActive(active && (colorspace == 99 && (cmap & 0x1) != 0), appear); }
    	if (ni_fcmy1 != null) { ni_fcmy1.setActive(active && (colorspace == 99 && (cmap & 0x2) != 0), appear); }
    	if (ni_fcmy2 != null) { ni_fcmy2.setActive(active && (colorspace == 99 && (cmap & 0x4) != 0), appear); }
    	// CMYK, with hint 68, uses four map bits, and black needs bit 0x8. The max input is never
    	// touched here, so its activity stays whatever the input had from construction.
    	if (ni_cmyk0 != null) { ni_cmyk0.setActive(active && (colorspace == 68 && (cmap & 0x1) != 0), appear); }
    	if (ni_cmyk1 != null) { ni_cmyk1.setActive(active && (colorspace == 68 && (cmap & 0x2) != 0), appear); }
    	if (ni_cmyk2 != null) { ni_cmyk2.setActive(active && (colorspace == 68 && (cmap & 0x4) != 0), appear); }
    	if (ni_cmyk3 != null) { ni_cmyk3.setActive(active && (colorspace == 68 && (cmap & 0x8) != 0), appear); }
    	if (ni_fcmyk0 != null) { ni_fcmyk0.setActive(active && (colorspace == 68 && (cmap & 0x1) != 0), appear); }
    	if (ni_fcmyk1 != null) { ni_fcmyk1.setActive(active && (colorspace == 68 && (cmap & 0x2) != 0), appear); }
    	if (ni_fcmyk2 != null) { ni_fcmyk2.setActive(active && (colorspace == 68 && (cmap & 0x4) != 0), appear); }
    	if (ni_fcmyk3 != null) { ni_fcmyk3.setActive(active && (colorspace == 68 && (cmap & 0x8) != 0), appear); }
	}
	
}
