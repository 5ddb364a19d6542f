/**
*	This is a panel to display and edit a frame grabber
*	video format.
*	<p>
*	Changes are written back into the Kpxvidformat and,
*	if a notifee was given, reported to it.
*/
class KpxvidformatPanel extends MuiPanel implements MuiInputee
	{
	/**
	 * Receiver of change reports, or null. After each edit is written back into vidformat,
	 * muiAction calls it with this panel as notifier, the edited vidformat as new value and null
	 * as old value.
	 */
	MuiInputee notifee;
	/**
	 * Object the panel edits in place. setMuiInput reads it into the controls and getMuiInput
	 * writes the controls back into it. Only setVar replaces it, and getTheVar hands out this same
	 * reference.
	 */
	Kpxvidformat vidformat;
				// Reflected components.
	MuiTextInput txt_fgfamily;
	MuiTextInput txt_fgmodel;
	MuiTextInput txt_fgsubmodel;
	MuiTextInput txt_fgdefdate;
	MuiTextInput txt_fgcamera;
	MuiTextInput txt_fgsignature;
	/**
	 * Each of these range controls edits a small int array as a single entry. The formatter chosen
	 * in the constructor fixes the label and is paired with an array of matching length: four
	 * elements for MoiStrLHCM and MoiStrMMBM, eight for the MoiStrLOVC family.
	 */
	MuiNumInput ni_xviddim;
	MuiNumInput ni_xdatdim;
	MuiNumInput ni_yviddim;
	MuiNumInput ni_ydatdim;
	MuiNumInput ni_xvidoffset;
	MuiNumInput ni_yvidoffset;
	MuiNumInput ni_xvidoffdim;
	MuiNumInput ni_yvidoffdim;
	MuiNumInput ni_datfields;
	MuiNumInput ni_datphylds;
	MuiNumInput ni_datchannels;
	MuiNumInput ni_vidylaces;
	MuiNumInput ni_vidxlaces;
	MuiNumInput ni_vidchannels;
	MuiNumInput ni_inputmuxs;
	MuiNumInput ni_outputmuxs;
	MuiNumInput ni_splitscreens;
	MuiNumInput ni_syncsources;
	MuiNumInput ni_videomodes;
	MuiNumInput ni_fieldmods;
	MuiNumInput ni_buffers;
	MuiNumInput ni_hoffset;
	MuiNumInput ni_voffset;
	MuiNumInput ni_fieldsperframe;
	MuiNumInput ni_phyldsperframe;
	MuiNumInput ni_pixelsperclock;
	MuiNumInput ni_pixiesperclock;
	MuiNumInput ni_linesperframe;
	MuiNumInput ni_pixelsperline;
	MuiNumInput ni_pixelclkfreq;
	MuiNumInput ni_vperiod;
	MuiNumInput ni_hperiod;
	MuiNumInput ni_framerate;
	/**
	 * The list controls hold an int code, and each item added in the constructor pairs a label
	 * with one code. Where a "?" item exists it carries code 0, so a zero value still has
	 * something to show.
	 */
	MuiListInput lst_fieldperiodicity;
	MuiListInput lst_lineperiodicity;
	MuiListInput lst_hscanorder;
	MuiListInput lst_vscanorder;
	MuiNumInput ni_framespertrigger;
	MuiListInput lst_scanclass;
	/**
	 * Holds 'a' or 'i'. setMuiInput and getMuiInput both use it to pick vidformat.as or
	 * vidformat.is as the timing set that the timing controls show and edit.
	 */
	MuiDoxInput dox_slctAsIs;
	MuiNumInput ni_pixelwidth;
	MuiNumInput ni_pixelheight;
	MuiNumInput ni_pixeldepth;
	MuiListInput lst_widthunits;
	MuiListInput lst_heightunits;
	MuiListInput lst_depthunits;
	MuiNumInput ni_boardspercamera;
	MuiNumInput ni_linesyncupdelay;
	MuiNumInput ni_fieldsyncupdelay;
	MuiNumInput ni_framesyncupdelay;
	MuiNumInput ni_fieldflip;
	MuiNumInput ni_phyldflip;
	MuiNumInput ni_nosynctimeout;
	MuiNumInput ni_prefixdata;
	MuiNumInput ni_postfixdata;
	MuiNumInput ni_imagesperframe;
	MuiListInput lst_camlinkconfig;
	MuiListInput lst_xxxpixhints;
	MuiListInput lst_xxxpixmems1;
	MuiListInput lst_xxxpixmems2;
	MuiListInput lst_xxxpixmems3;
	MuiListInput lst_xxxpixmems4;
	MuiListInput lst_xxxpixmems5;
	MuiListInput lst_xxxpixmems6;
	/**
	 * One two-element range control per pixie, indexed 0 to 3, matching pixbits[n][0..3] of the
	 * selected stream entry.
	 */
	MuiNumInput [] ni_xxxpixbits = new MuiNumInput[4];
	/**
	 * Holds 'v', 'i' or 'd' and selects vidformat.vid, img or dat as the stream whose pixel fields
	 * are shown. A change only reloads the panel; see muiAction.
	 */
	MuiListInput lst_slctPixVidimgdat;
	/**
	 * Entry index, constrained to 0..7. It indexes pixhints, pixmems and pixbits of the selected
	 * stream in both transfer methods.
	 */
	MuiNumInput ni_slctPixLovc;


	/**
	 * Formatter for the four-element limit arrays. Only the base label is overridden, and all
	 * value formatting and parsing come from MoiStrLongs.
	 */
	class MoiStrLHCM extends MoiStrLongs
		{
		/**
		 * Returns the same fixed label whatever var is passed.
		 */
		@Override
		public String baseStr(Object var)
			{ return "low/high/cong/mod"; }

		/**
		 * The 4 passed to the superclass matches the int[4] arrays these fields are built with.
		 */
		public MoiStrLHCM()
			{ super(4); }
		}

	/**
	 * Formatter for the two-element per-pixie bit ranges in ni_xxxpixbits.
	 */
	class MoiStrLH extends MoiStrLongs
		{
		@Override
		public String baseStr(Object var)
			{ return "low/high"; }

		/**
		 * The 2 matches the int[2] array each pixie control is built with.
		 */
		public MoiStrLH()
			{ super(2); }
		}

	/**
	 * Formatter for the four-element arrays of the video interlace and channel selections. Only
	 * its label differs from MoiStrLHCM.
	 */
	class MoiStrMMBM extends MoiStrLongs
		{
		@Override
		public String baseStr(Object var)
			{ return "min#bits/max#bits/bitmask"; }

		public MoiStrMMBM()
			{ super(4); }
		}

	/**
	 * Base formatter for the eight-element choice lists: input and output muxes and split screens
	 * directly, and the sync, mode and field lists through the subclasses below.
	 */
	class MoiStrLOVC extends MoiStrLongs
		{
		@Override
		public String baseStr(Object var)
			{ return "valid choices"; }

		/**
		 * The leading 8 matches the int[8] arrays the choice controls use. The other two arguments
		 * are passed through to MoiStrLongs unchanged.
		 */
		public MoiStrLOVC()
			{ super(8, 7, 0L); }
		}

	/**
	 * Shows and parses each slot of the eight-element choice list by PXSYNC name rather than by
	 * number. It accepts only the codes 1 and 2.
	 */
	class MoiStrLOVCPXSYNC extends MoiStrLOVC
		{
		/**
		*	Gets a formatted value.
		*
		*	@param value
		*		The value.
		*	@return
		*		The formatted value.
		**/
		@Override
		public String valueStr(long [] value)
			throws IllegalArgumentException
			{
			// Builds the text by concatenation. Slot 0 is always written; later slots are written
			// only when they differ from naValue, each preceded by "/".
			String ret = "";
			for (int i = 0;  i < value.length;  i++)
				{
				/* Omit missing values after the first.  */
				if  (i < 1 || value[i] != naValue)
					{
					if  (i != 0)
						{ ret += "/"; }
					// A code whose PXSYNC name is empty shows as "?", so every written slot has
					// visible text. Codes 1 and 2 followed by naValue give the two names joined by
					// a single "/".
					ret += (PXSYNC.toString((int)value[i])
							.length() != 0) ?
							PXSYNC.toString((int)value[i]) : "?";
					}
				}
			return ret;
			}

		/**
		*	Sets the value from a String representation.
		*
		*	@param string
		*		The string.
		*	@param value
		*		The value;  changed upon return.
		*	@exception IllegalArgumentException
		*		Value not suited to type;
		*		value unchanged.
		**/
		@Override
		public void strValue(String string, long [] value)
			throws NumberFormatException
			{
			// Parsed codes go into a scratch array first, so a failure part way through throws
			// before value is touched.
			long [] v;
			v = new long [value.length];

			java.util.StringTokenizer tokens;
			// Spaces and slashes both separate names and are not returned as tokens, so "x/y", "x
			// y" and "x / y" split the same way.
			tokens = new java.util.StringTokenizer(string, " /", false);
			for (int i = 0;  i < v.length;  i++)
				{
				// Running out of names is allowed after the first slot: the remaining slots become
				// naValue. For example, two names with eight slots fill slots 0 and 1 and set
				// slots 2 to 7 to naValue.
				if  (!tokens.hasMoreTokens())
					{
					// Empty or all-separator input has no first name and is rejected.
					if  (i == 0)
						{ throw new IllegalArgumentException(); }
					v[i] = naValue;
					continue;
					}
				String s1;
				s1 = tokens.nextToken();
				// Matching is case-insensitive against the PXSYNC names of codes 1 and 2. Any
				// other token rejects the whole string.
				if  (s1.equalsIgnoreCase(PXSYNC.toString(1)))
					{ v[i] = 1; }
				else if  (s1.equalsIgnoreCase(PXSYNC.toString(2)))
					{ v[i] = 2; }
				else
					{ throw new IllegalArgumentException(); }
				}
			// More names than slots is rejected instead of being silently dropped.
			if  (tokens.hasMoreTokens())
				{ throw new IllegalArgumentException(); }

			/* Accept.  */
			for (int i = 0;  i < v.length;  i++)
				{ value[i] = v[i]; }
			}
		}


	/**
	 * Same formatting and parsing as the sync list, but names come from PXMODE. The accepted codes
	 * are 31232, 28672, 12288 and 25088.
	 */
	class MoiStrLOVCPXMODE extends MoiStrLOVC
		{
		/**
		*	Gets a formatted value.
		*
		*	@param value
		*		The value.
		*	@return
		*		The formatted value.
		**/
		@Override
		public String valueStr(long [] value)
			throws IllegalArgumentException
			{
			// Slot 0 always appears; later slots appear only when not naValue, separated by "/".
			String ret = "";
			for (int i = 0;  i < value.length;  i++)
				{
				/* Omit missing values after the first.  */
				if  (i < 1 || value[i] != naValue)
					{
					if  (i != 0)
						{ ret += "/"; }
					// An empty PXMODE name for a stored code is shown as "?".
					ret += (PXMODE.toString((int)value[i])
							.length() != 0) ?
							PXMODE.toString((int)value[i]) : "?";
					}
				}
			return ret;
			}

		/**
		*	Sets the value from a String representation.
		*
		*	@param string
		*		The string.
		*	@param value
		*		The value;  changed upon return.
		*	@exception IllegalArgumentException
		*		Value not suited to type;
		*		value unchanged.
		**/
		@Override
		public void strValue(String string, long [] value)
			throws NumberFormatException
			{
			// Scratch array: value changes only after every token has parsed and no token is left
			// over.
			long [] v;
			v = new long [value.length];

			java.util.StringTokenizer tokens;
			tokens = new java.util.StringTokenizer(string, " /", false);
			for (int i = 0;  i < v.length;  i++)
				{
				// Missing names after the first slot fill with naValue, and a missing first name
				// throws.
				if  (!tokens.hasMoreTokens())
					{
					if  (i == 0)
						{ throw new IllegalArgumentException(); }
					v[i] = naValue;
					continue;
					}
				String s1;
				s1 = tokens.nextToken();
				// Case-insensitive match against the four PXMODE names. Anything else throws
				// IllegalArgumentException.
				if  (s1.equalsIgnoreCase(PXMODE.toString(31232)))
					{ v[i] = 31232; }
				else if  (s1.equalsIgnoreCase(PXMODE.toString(28672)))
					{ v[i] = 28672; }
				else if  (s1.equalsIgnoreCase(PXMODE.toString(12288)))
					{ v[i] = 12288; }
				else if  (s1.equalsIgnoreCase(PXMODE.toString(25088)))
					{ v[i] = 25088; }
				else
					{ throw new IllegalArgumentException(); }
				}
			// Leftover tokens beyond the slot count reject the input.
			if  (tokens.hasMoreTokens())
				{ throw new IllegalArgumentException(); }

			/* Accept.  */
			for (int i = 0;  i < v.length;  i++)
				{ value[i] = v[i]; }
			}
		}


	/**
	 * Same pattern again with PXFIELD names. The accepted codes are 1, 2, 4 and 256.
	 */
	class MoiStrLOVCPXFIELD extends MoiStrLOVC
		{
		/**
		*	Gets a formatted value.
		*
		*	@param value
		*		The value.
		*	@return
		*		The formatted value.
		**/
		@Override
		public String valueStr(long [] value)
			throws IllegalArgumentException
			{
			// Slot 0 always appears; later non-naValue slots follow, each after "/".
			String ret = "";
			for (int i = 0;  i < value.length;  i++)
				{
				/* Omit missing values after the first.  */
				if  (i < 1 || value[i] != naValue)
					{
					if  (i != 0)
						{ ret += "/"; }
					// A code with an empty PXFIELD name is shown as "?".
					ret += (PXFIELD.toString((int)value[i])
							.length() != 0) ?
							PXFIELD.toString((int)value[i]) : "?";
					}
				}
			return ret;
			}

		/**
		*	Sets the value from a String representation.
		*
		*	@param string
		*		The string.
		*	@param value
		*		The value;  changed upon return.
		*	@exception IllegalArgumentException
		*		Value not suited to type;
		*		value unchanged.
		**/
		@Override
		public void strValue(String string, long [] value)
			throws NumberFormatException
			{
			// Parsed into v first so a rejected string leaves value unchanged.
			long [] v;
			v = new long [value.length];

			java.util.StringTokenizer tokens;
			tokens = new java.util.StringTokenizer(string, " /", false);
			for (int i = 0;  i < v.length;  i++)
				{
				// Slots after the first may be left without a name and become naValue; the first
				// may not.
				if  (!tokens.hasMoreTokens())
					{
					if  (i == 0)
						{ throw new IllegalArgumentException(); }
					v[i] = naValue;
					continue;
					}
				String s1;
				s1 = tokens.nextToken();
				// Only the PXFIELD names of 1, 2, 4 and 256 are recognised, ignoring case.
				if  (s1.equalsIgnoreCase(PXFIELD.toString(1)))
					{ v[i] = 1; }
				else if  (s1.equalsIgnoreCase(PXFIELD.toString(2)))
					{ v[i] = 2; }
				else if  (s1.equalsIgnoreCase(PXFIELD.toString(4)))
					{ v[i] = 4; }
				else if  (s1.equalsIgnoreCase(PXFIELD.toString(256)))
					{ v[i] = 256; }
				else
					{ throw new IllegalArgumentException(); }
				}
			// Extra names past the last slot make the whole string invalid.
			if  (tokens.hasMoreTokens())
				{ throw new IllegalArgumentException(); }

			/* Accept.  */
			for (int i = 0;  i < v.length;  i++)
				{ value[i] = v[i]; }
			}
		}


	/**
	*  Construct a KpxvidformatPanel.
	*
	*  @param notifee
	*       Notification handler,  or null.
	*  @param vidformat
	*       The Kpxvidformat to initialize the panel with.
	**/
	public KpxvidformatPanel(MuiInputee notifee,
			Kpxvidformat vidformat)
		{
		// Every control is built with this panel as its first argument and a placeholder value.
		// The real values are loaded by the setMuiInput call at the end, which needs all controls,
		// including the selectors, to exist first.
		this.notifee = notifee;
		this.vidformat = vidformat;

		/* Phrases for this class.  */
		MoiFrases frases;
		// One phrase table for the class, shared by every control, box and card page built below.
		frases = new MoiFrases(getClass());

		/* Camera ID fields.  */
		txt_fgfamily = new MuiTextInput(this,
				frases, "Created for Family", 
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

		// The six ID text fields start empty and are filled by setMuiInput. getMuiInput reads none
		// of them, so text typed here is not written into vidformat.
		txt_fgmodel = new MuiTextInput(this,
				frases, "Created for Model", 
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

		txt_fgsubmodel = new MuiTextInput(this,
				frases, "Created for Submodel", 
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

		txt_fgdefdate = new MuiTextInput(this,
				frases, "Created Date", 
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

		txt_fgcamera = new MuiTextInput(this,
				frases, "Created for Camera", 
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

		txt_fgsignature = new MuiTextInput(this,
				frases, "Created Signature", 
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

		/* Longs.  */
		ni_xviddim = new MuiNumInput(this,
				frases,   "X Video Dim. Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		// Limit arrays use the four-element MoiStrLHCM formatter on an int[4] placeholder.
		// setMuiInput later swaps in the vidformat array.
		ni_xdatdim = new MuiNumInput(this,
				frases,   "X Data Dim. Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_yviddim = new MuiNumInput(this,
				frases,   "Y Video Dim. Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_ydatdim = new MuiNumInput(this,
				frases,   "Y Data Dim. Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_xvidoffset = new MuiNumInput(this,
				frases,   "X Video Offset Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_yvidoffset = new MuiNumInput(this,
				frases,   "Y Video Offset Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_xvidoffdim = new MuiNumInput(this,
				frases,   "X Video Dim+Offset Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_yvidoffdim = new MuiNumInput(this,
				frases,   "Y Video Dim+Offset Limits",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_datfields = new MuiNumInput(this,
				frases,   "Data Interlace Fields",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_datphylds = new MuiNumInput(this,
				frases,   "Data Interlace Phylds",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		ni_datchannels = new MuiNumInput(this,
				frases,   "Data Channels Frames",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		// The video interlace and channel selections use the MoiStrMMBM label on four-element
		// arrays.
		ni_vidylaces = new MuiNumInput(this,
				frases,   "Video Interlace Fields",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrMMBM(),
				null,   MuiStyle.strWidth, 0);

		ni_vidxlaces = new MuiNumInput(this,
				frases,   "Video Interlace Phylds",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrMMBM(),
				null,   MuiStyle.strWidth, 0);

		ni_vidchannels = new MuiNumInput(this,
				frases,   "Video Channels",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrMMBM(),
				null,   MuiStyle.strWidth, 0);

		// Mux and split-screen lists use eight-element arrays shown with the plain MoiStrLOVC
		// formatter, so their entries appear as numbers.
		ni_inputmuxs = new MuiNumInput(this,
				frases,   "Input Muxes",
				null, new RefIntsVar(new int[8]),
				null, new MoiStrLOVC(),
				null,   MuiStyle.strWidth, 0);

		ni_outputmuxs = new MuiNumInput(this,
				frases,   "Output Muxes",
				null, new RefIntsVar(new int[8]),
				null, new MoiStrLOVC(),
				null,   MuiStyle.strWidth, 0);

		ni_splitscreens = new MuiNumInput(this,
				frases,   "Split Screens",
				null, new RefIntsVar(new int[8]),
				null, new MoiStrLOVC(),
				null,   MuiStyle.strWidth, 0);

		// The sync list uses the PXSYNC subclass, so its entries are shown and typed as names.
		ni_syncsources = new MuiNumInput(this,
				frases,   "Sync Sources",
				null, new RefIntsVar(new int[8]),
				null, new MoiStrLOVCPXSYNC(),
				null,   MuiStyle.strWidth, 0);

		// Labelled "Video Sources" but bound to videomodes, formatted by the PXMODE subclass.
		ni_videomodes = new MuiNumInput(this,
				frases,   "Video Sources",
				null, new RefIntsVar(new int[8]),
				null, new MoiStrLOVCPXMODE(),
				null,   MuiStyle.strWidth, 0);

		// The field list uses the PXFIELD subclass for names.
		ni_fieldmods = new MuiNumInput(this,
				frases,   "Field Mods",
				null, new RefIntsVar(new int[8]),
				null, new MoiStrLOVCPXFIELD(),
				null,   MuiStyle.strWidth, 0);

		// Buffers is placed in the Limits box and uses the same four-element formatter as the
		// other limits.
		ni_buffers = new MuiNumInput(this,
				frases,   "Buffers",
				null, new RefIntsVar(new int[4]), null,
				new MoiStrLHCM(),
				null,   MuiStyle.strWidth, 0);

		// Single-int timing fields are constrained to 0..2147483647, the full non-negative int
		// range, so each value fits the int field it is written back to.
		ni_hoffset = new MuiNumInput(this,
				frases,   "H Active Pixel Offset",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_voffset = new MuiNumInput(this,
				frases,   "V Active Line Offset",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_fieldsperframe = new MuiNumInput(this,
				frases,   "Fields per Frame",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_phyldsperframe = new MuiNumInput(this,
				frases,   "Phylds per Frame",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_pixelsperclock = new MuiNumInput(this,
				frases,   "Pixels per Clock",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_pixiesperclock = new MuiNumInput(this,
				frases,   "Pixies per Clock",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_linesperframe = new MuiNumInput(this,
				frases,   "Lines per Frame",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		ni_pixelsperline = new MuiNumInput(this,
				frases,   "Pixels per Line",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		// Shown as a double derived from the two-element ratio in the timing set and limited by
		// its constraint to 0..1e3.
		ni_pixelclkfreq = new MuiNumInput(this,
				frases,   "Clock Frequency",
				null, new RefDblVar(0.0),
				new MoiConstraintDblFreq(0.0, 1e3),
				new MoiStrDblFreq(102, 3,
				MuiStyle.strWidth, 1572865,
				1048576, 1048576),
				null,
				MuiStyle.strWidth/2,
				4194312);

		// The period is displayed as 1e3 times the stored ratio, and getMuiInput multiplies by
		// 1e-3 to undo that before storing.
		ni_vperiod = new MuiNumInput(this,
				frases,   "V Period",
				null, new RefDblVar(0.0),
				new MoiConstraintDblTime(0.0, 1e3),
				new MoiStrDblTime(102, 4,
				MuiStyle.intWidth, 1.0,
				131079,
				2, 2),
				null,
				MuiStyle.strWidth/2,
				-1069547512);

		// Same scaling as V Period: 1e3 times the ratio on display, 1e-3 on the way back.
		ni_hperiod = new MuiNumInput(this,
				frases,   "H Period",
				null, new RefDblVar(0.0),
				new MoiConstraintDblTime(0.0, 1e3),
				new MoiStrDblTime(102, 4,
				MuiStyle.intWidth, 1.0,
				131079,
				2, 2),
				null,
				MuiStyle.strWidth/2,
				-1069547512);

		// Frame rate is shown directly as the ratio value, without scaling, limited to 0..1e3.
		ni_framerate = new MuiNumInput(this,
				frases, "Frame Rate",
				null, new RefDblVar(0.0),
				new MoiConstraintDbl(0.0, 1e3),
				new MoiStrDbl(102, 4, MuiStyle.strWidth),
				null, MuiStyle.strWidth/2, -1069547512);
		// Adds an "fps" unit label to the frame rate field.
		ni_framerate.setUnits(frases, "fps");

		/* Longs lists.  */
		lst_fieldperiodicity = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Field Periodicity",
				MuiStyle.strWidth/2, true, 0);
		// Item labels come from PXCAM.toString for each code. The final "?" item carries 0.
		lst_fieldperiodicity.addItem(frases,
				PXCAM.toString(1), 1);
		lst_fieldperiodicity.addItem(frases,
				PXCAM.toString(2), 2);
		lst_fieldperiodicity.addItem(frases,
				PXCAM.toString(4), 4);
		lst_fieldperiodicity.addItem(frases,
				PXCAM.toString(8), 8);
		lst_fieldperiodicity.addItem(frases,
				PXCAM.toString(16), 16);
		lst_fieldperiodicity.addItem(frases,
				PXCAM.toString(257), 257);
		lst_fieldperiodicity.addItem(frases,
				"?", 0);

		// Line periodicity offers the same codes and the same "?" fallback as field periodicity.
		lst_lineperiodicity = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Line Periodicity",
				MuiStyle.strWidth/2, true, 0);
		lst_lineperiodicity.addItem(frases,
				PXCAM.toString(1), 1);
		lst_lineperiodicity.addItem(frases,
				PXCAM.toString(2), 2);
		lst_lineperiodicity.addItem(frases,
				PXCAM.toString(4), 4);
		lst_lineperiodicity.addItem(frases,
				PXCAM.toString(8), 8);
		lst_lineperiodicity.addItem(frases,
				PXCAM.toString(16), 16);
		lst_lineperiodicity.addItem(frases,
				PXCAM.toString(257), 257);
		lst_lineperiodicity.addItem(frases,
				"?", 0);

		lst_hscanorder = new MuiListInput(this,
				new RefIntVar(0),
				frases, "H Scan",
				MuiStyle.strWidth/2, true, 0);
		// Scan-order codes are the chars 'l' and 'r', stored in the int variable as their char
		// values.
		lst_hscanorder.addItem(frases,
				"Left to Right", 'l');
		lst_hscanorder.addItem(frases,
				"Right to Left", 'r');
		lst_hscanorder.addItem(frases,
				"?", 0);

		lst_vscanorder = new MuiListInput(this,
				new RefIntVar(0),
				frases, "V Scan",
				MuiStyle.strWidth/2, true, 0);
		// Vertical order uses 't' and 'b' in the same way, with "?" as 0.
		lst_vscanorder.addItem(frases,
				"Top to Bottom", 't');
		lst_vscanorder.addItem(frases,
				"Bottom to Top", 'b');
		lst_vscanorder.addItem(frases,
				"?", 0);

		// Frames per trigger belongs to the timing set, so it follows the Declarative/Descriptive
		// selection.
		ni_framespertrigger = new MuiNumInput(this,
				frases,   "Frames Per Trigger",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth/2,
				-1069547512);

		lst_scanclass = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Scan Class",
				MuiStyle.strWidth/2, true, 0);
		// Unlike the periodicity lists, this one has no "?" item; code 0 is labelled "n/a".
		lst_scanclass.addItem(frases,
				"n/a", 0);
		lst_scanclass.addItem(frases,
				"Area", 2);
		lst_scanclass.addItem(frases,
				"Line", 1);
		lst_scanclass.addItem(frases,
				"Area/RS170", 258);
		lst_scanclass.addItem(frases,
				"Area/NTSC", 514);
		lst_scanclass.addItem(frases,
				"Area/NTSC_J", 770);
		lst_scanclass.addItem(frases,
				"Area/CCIR", 1026);
		lst_scanclass.addItem(frases,
				"Area/PAL", 1282);
		lst_scanclass.addItem(frases,
				"Area/PAL/M", 1538);
		lst_scanclass.addItem(frases,
				"Area/PAL/N", 1794);
		lst_scanclass.addItem(frases,
				"Area/SECAM", 2050);
		lst_scanclass.addItem(frases,
				"Area/PAL/60", 2562);
		lst_scanclass.addItem(frases,
				"Area/NTSC_4.43", 2818);
		lst_scanclass.addItem(frases,
				"Area/RS170/YC", 274);
		lst_scanclass.addItem(frases,
				"Area/NTSC/YC", 530);
		lst_scanclass.addItem(frases,
				"Area/NTSC_J/YC", 786);
		lst_scanclass.addItem(frases,
				"Area/CCIR/YC", 1042);
		lst_scanclass.addItem(frases,
				"Area/PAL/YC", 1298);
		lst_scanclass.addItem(frases,
				"Area/PAL/M/YC", 1554);
		lst_scanclass.addItem(frases,
				"Area/PAL/N/YC", 1810);
		lst_scanclass.addItem(frases,
				"Area/SECAM/YC", 2066);

		/* Timing selection.  */
		dox_slctAsIs = new MuiDoxInput(this,
				new RefIntVar('i'),   -1,   true,   0);
		// The two choices store 'a' and 'i'. The initial variable is 'i', so the set behind 'i',
		// vidformat.is, is shown first.
		dox_slctAsIs.addItem(frases, "Declarative",
				'a', true);
		dox_slctAsIs.addItem(frases, "Descriptive",
				'i', true);

		/* Doubles.  */
		ni_pixelwidth = new MuiNumInput(this,
				frases, "Pixel Width Is",
				null, new RefDblVar(0.0),
				new MoiConstraintDbl(0.0, 1e6),
				new MoiStrDbl(102, 4, MuiStyle.strWidth),
				null, MuiStyle.strWidth, -1069547512);

		ni_pixelheight = new MuiNumInput(this,
				frases, "Pixel Height Is",
				null, new RefDblVar(0.0),
				new MoiConstraintDbl(0.0, 1e6),
				new MoiStrDbl(102, 4, MuiStyle.strWidth),
				null, MuiStyle.strWidth, -1069547512);

		ni_pixeldepth = new MuiNumInput(this,
				frases, "Pixel Depth Is",
				null, new RefDblVar(0.0),
				new MoiConstraintDbl(0.0, 1e6),
				new MoiStrDbl(102, 4, MuiStyle.strWidth),
				null, MuiStyle.strWidth, -1069547512);

		/* Longs lists.  */
		lst_widthunits = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Width Units",
				MuiStyle.strWidth, true, 0);
		// Labels come from Jpximage.unitToString. The same eight unit codes are offered for width,
		// height and depth.
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(0),
				0);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(114),
				114);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(188),
				188);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(184),
				184);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(109),
				109);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(183),
				183);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(171),
				171);
		lst_widthunits.addItem(frases,
				Jpximage.unitToString(131),
				131);

		// Height units repeat the width list so each axis can carry its own unit code.
		lst_heightunits = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Height Units",
				MuiStyle.strWidth, true, 0);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(0),
				0);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(114),
				114);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(188),
				188);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(184),
				184);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(109),
				109);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(183),
				183);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(171),
				171);
		lst_heightunits.addItem(frases,
				Jpximage.unitToString(131),
				131);

		lst_depthunits = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Depth Units",
				MuiStyle.strWidth, true, 0);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(0),
				0);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(114),
				114);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(188),
				188);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(184),
				184);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(109),
				109);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(183),
				183);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(171),
				171);
		lst_depthunits.addItem(frases,
				Jpximage.unitToString(131),
				131);

		/* Longs.  */
		ni_boardspercamera = new MuiNumInput(this,
				frases,   "Boards per Camera",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		ni_linesyncupdelay = new MuiNumInput(this,
				frases,   "Line Syncup Delay",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		ni_fieldsyncupdelay = new MuiNumInput(this,
				frases,   "Field Syncup Delay",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		ni_framesyncupdelay = new MuiNumInput(this,
				frases,   "Frame Syncup Delay",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		ni_fieldflip = new MuiNumInput(this,
				frases,   "Field Flip",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		ni_phyldflip = new MuiNumInput(this,
				frases,   "Phyld Flip",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		// The timeout is edited as a double up to 2.147483647E09. getMuiInput casts it to int on
		// the way back, dropping any fraction.
		ni_nosynctimeout = new MuiNumInput(this,
				frases, "No Sync Timeout",
				null, new RefDblVar(0.0),
				new MoiConstraintDblTime(0.0, 2.147483647E09),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth,
				1.0, 6, 4, 2),
				null,
				MuiStyle.strWidth,
				-1069547512);

		ni_prefixdata = new MuiNumInput(this,
				frases,   "Prefix Data",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);
		// Adds a "bytes" unit label, as for postfix data below.
		ni_prefixdata.setUnits(frases, "bytes");

		ni_postfixdata = new MuiNumInput(this,
				frases,   "Postfix Data",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);
		ni_postfixdata.setUnits(frases, "bytes");

		ni_imagesperframe = new MuiNumInput(this,
				frases,   "Images per Frame",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 2147483647L), 
				new MoiStrLong(10),   null,
				MuiStyle.strWidth,
				-1069547512);

		/* Longs lists.  */
		lst_camlinkconfig = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Camera Link Configuration",
				MuiStyle.strWidth, true, 0);
		// Code 0 has an empty label. The other items pair a tap-order label with its code.
		lst_camlinkconfig.addItem(frases,
				"", 0);
		lst_camlinkconfig.addItem(frases,
				"A", 0x1);
		lst_camlinkconfig.addItem(frases,
				"A-B", 0x21);
		lst_camlinkconfig.addItem(frases,
				"B-A", 0x12);
		lst_camlinkconfig.addItem(frases,
				"A-B-C", 0x321);
		lst_camlinkconfig.addItem(frases,
				"C-B-A", 0x123);
		lst_camlinkconfig.addItem(frases,
				"A-B-C-D", 0x4321);
		lst_camlinkconfig.addItem(frases,
				"A-C-B-D", 0x4231);
		lst_camlinkconfig.addItem(frases,
				"B-A-D-C", 0x3412);
		lst_camlinkconfig.addItem(frases,
				"D-C-B-A", 0x1234);

		/* Selections.  */
		lst_slctPixVidimgdat = new MuiListInput(this,
				new RefIntVar('d'),
				frases, "Select Stream",
				MuiStyle.intWidth, true, 32);
		// Starts on 'd', so the data stream vidformat.dat is shown first.
		lst_slctPixVidimgdat.addItem(frases,
				"Video", 'v');
		lst_slctPixVidimgdat.addItem(frases,
				"Image", 'i');
		lst_slctPixVidimgdat.addItem(frases,
				"Data", 'd');
		// Constrained to 0..7 with a step of 1, which keeps n within the entry arrays read and
		// written through pixhints, pixmems and pixbits.
		ni_slctPixLovc = new MuiNumInput(this,
				frases, "Select Entry #",
				null, new RefIntVar(0),
				new MoiConstraintLong(0L, 7L),
				new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth,
				-1069481952);

		/* Pixel color tags.  */
		lst_xxxpixhints = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Color Format",
				MuiStyle.strWidth, true, 0);
		// Each label maps to one pixhints code.
		lst_xxxpixhints.addItem(frases,
				"Unused",	0);
		lst_xxxpixhints.addItem(frases,
				"Grey Level",	1);
		lst_xxxpixhints.addItem(frases,
				"Bayer RGB",	33);
		lst_xxxpixhints.addItem(frases,
				"RGB15",		28915);
		lst_xxxpixhints.addItem(frases,
				"BGR30",		29155);
		lst_xxxpixhints.addItem(frases,
				"RGB30",		29219);
		lst_xxxpixhints.addItem(frases,
				"BGR24+6",	29059);
		lst_xxxpixhints.addItem(frases,
				"RGB24+6",	29123);
		lst_xxxpixhints.addItem(frases,
				"BGR+Pad",	4);
		lst_xxxpixhints.addItem(frases,
				"RGB+Pad",	36);
		lst_xxxpixhints.addItem(frases,
				"RGB",		67);
		lst_xxxpixhints.addItem(frases,
				"BGR",		3);
		lst_xxxpixhints.addItem(frases,
				"YUY2 (YUYV)",		34);
		lst_xxxpixhints.addItem(frases,
				"UYVY",		18);
		lst_xxxpixhints.addItem(frases,
				"BtYUV",		45346);
		lst_xxxpixhints.addItem(frases,
				"RGB TDI",	28867);
		lst_xxxpixhints.addItem(frases,
				"RGBX TDI",	28836);
		lst_xxxpixhints.addItem(frases,
				"BGRG",		82);
		lst_xxxpixhints.addItem(frases,
				"RGGB",		98);
		lst_xxxpixhints.addItem(frases,
				"RGBG",		114);
		// Six more format entries are added only when XXAP.okCustomized returns true for the given
		// key. Otherwise those codes have no item in the list.
		if  (XXAP.okCustomized("Chrontel"))
			{
			lst_xxxpixhints.addItem(frases, "CH5001 CIF 8", 0x7122);
			lst_xxxpixhints.addItem(frases, "CH5001 CIF 16", 0x7152);
			lst_xxxpixhints.addItem(frases, "CH5001 QCIF 8", 0x7132);
			lst_xxxpixhints.addItem(frases, "CH5001 QCIF 16", 0x7162);
			lst_xxxpixhints.addItem(frases, "CH5001 CCIR601 8", 0x7142);
			lst_xxxpixhints.addItem(frases, "CH5001 CCIR601 16", 0x7172);
			}

		/* Pixel memory layout.  */
		lst_xxxpixmems1 = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Memory Format",
				"Pixel Memory Format, Bytes",
				MuiStyle.strWidth, true, 0);
		// Byte-count items use codes 1..12, all inside the low-nibble mask 0x000f applied to
		// pixmems in setMuiInput.
		lst_xxxpixmems1.addItem(frases,
				"1 Byte", 0x0001);
		lst_xxxpixmems1.addItem(frases,
				"2 Byte", 0x0002);
		lst_xxxpixmems1.addItem(frases,
				"3 Byte", 0x0003);
		lst_xxxpixmems1.addItem(frases,
				"4 Byte", 0x0004);
		lst_xxxpixmems1.addItem(frases,
				"5 Byte", 0x0005);
		lst_xxxpixmems1.addItem(frases,
				"6 Byte", 0x0006);
		lst_xxxpixmems1.addItem(frases,
				"7 Byte", 0x0007);
		lst_xxxpixmems1.addItem(frases,
				"8 Byte", 0x0008);
		lst_xxxpixmems1.addItem(frases,
				"9 Byte", 0x0009);
		lst_xxxpixmems1.addItem(frases,
				"10 Byte", 0x000a);
		lst_xxxpixmems1.addItem(frases,
				"11 Byte", 0x000b);
		lst_xxxpixmems1.addItem(frases,
				"12 Byte", 0x000c);

		lst_xxxpixmems2 = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Memory Format",
				"Pixel Memory Format, Justification",
				MuiStyle.strWidth, true, 0);
		// Justification is a single bit: 0x0010 or 0. It matches the 0x0010 mask used in
		// setMuiInput.
		lst_xxxpixmems2.addItem(frases,
				"Bits Right Justified", 0x0000);
		lst_xxxpixmems2.addItem(frases,
				"Bits Left Justified", 0x0010);

		lst_xxxpixmems3 = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Memory Format",
				"Pixel Memory Format, Endian",
				MuiStyle.strWidth, true, 0);
		// Endian is the 0x0100 bit.
		lst_xxxpixmems3.addItem(frases,
				"Little Endian", 0x0000);
		lst_xxxpixmems3.addItem(frases,
				"Big Endian", 0x0100);

		lst_xxxpixmems4 = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Memory Format",
				"Pixel Memory Format, Pack Order",
				MuiStyle.strWidth, true, 0);
		// Pack order is the 0x0200 bit.
		lst_xxxpixmems4.addItem(frases,
				"Packed Left to Right", 0x0000);
		lst_xxxpixmems4.addItem(frases,
				"Packed Right to Left", 0x0200);

		lst_xxxpixmems5 = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Memory Format",
				"Pixel Memory Format, Excess Bits",
				MuiStyle.strWidth, true, 0);
		// Excess bits is the 0x0800 bit; here the item with the bit set comes first.
		lst_xxxpixmems5.addItem(frases,
				"Excess Bits Unknown", 0x0800);
		lst_xxxpixmems5.addItem(frases,
				"Excess Bits Zero", 0x0000);

		lst_xxxpixmems6 = new MuiListInput(this,
				new RefIntVar(0),
				frases, "Pixel Memory Format",
				"Pixel Memory Format, Pixie Packing",
				MuiStyle.strWidth, true, 0);
		// The packing items use the 0x1000 and 0x0400 bits, both inside the 0x1400 mask. A stored
		// value with both bits set matches none of the three items.
		lst_xxxpixmems6.addItem(frases,
				"Pixels Packed (Bytes are per Group)", 0x1000);
		lst_xxxpixmems6.addItem(frases,
				"Pixies Packed (Bytes are per Pixel)", 0x0400);
		lst_xxxpixmems6.addItem(frases,
				"Pixies Unpacked (Bytes are per Pixie)", 0x0000);

		/* Low/high bit range of each pixie.  */
		for (int i = 0;  i < 4;  i++)
			{
			// One range control per pixie, labelled "Pixie 0 Bits" to "Pixie 3 Bits", each editing
			// a two-element array.
			ni_xxxpixbits[i] = new MuiNumInput(this,
					frases,   "Pixie " + i + " Bits",
					null, new RefIntsVar(new int[2]), null,
					new MoiStrLH(),
					null,   MuiStyle.strWidth, 8);
			}

		/* Layout.  */
		MuiBoxN boxlim;
		// Limits page: the range controls stacked in a single grid-bag column, each anchored EAST.
		boxlim = new MuiBoxN(frases, "Limits",
				new java.awt.GridBagLayout());
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_xviddim);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_xdatdim);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_yviddim);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_ydatdim);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_xvidoffset);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_yvidoffset);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_xvidoffdim);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_yvidoffdim);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_datfields);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_datphylds);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_datchannels);
		AwtX.gridBagAdd(boxlim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_buffers);

		// Selections page: the four- and eight-element choice controls stacked in one column.
		MuiBoxN boxsel;
		boxsel = new MuiBoxN(frases, "Selections",
				new java.awt.GridBagLayout());
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_vidylaces);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_vidxlaces);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_vidchannels);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_inputmuxs);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_outputmuxs);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_splitscreens);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_syncsources);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_videomodes);
		AwtX.gridBagAdd(boxsel,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_fieldmods);

		// Plain panel for the timing controls, later wrapped by the Timing box together with the
		// Declarative/Descriptive selector.
		MuiPanel boxtim;
		boxtim = new MuiPanel(new java.awt.GridBagLayout());
		// Controls given 0 and 1 as the first coordinate alternate, so horizontal and vertical
		// counterparts such as H and V offset sit side by side.
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_hoffset);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_voffset);
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_phyldsperframe);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_fieldsperframe);
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_hperiod);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_vperiod);
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_hscanorder);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_vscanorder);
		// The extra scaled vertical insets add spacing at the start of each new group of timing
		// rows.
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixelsperclock,   MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixiesperclock);
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixelsperline);
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixelclkfreq);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_fieldperiodicity,   MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_lineperiodicity);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_linesperframe);
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_framerate);
		AwtX.gridBagAdd(boxtim,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_framespertrigger,   MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxtim,
				1, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_scanclass,   MuiStyle.getScaledVerticalInsets());

		MuiBoxN boxpri;
		boxpri = new MuiBoxN(frases, "Timing",
				new java.awt.BorderLayout());
		// The timing grid takes the center and the set selector sits below it, so the selector
		// stays visible while editing.
		boxpri.add("Center", boxtim);
		boxpri.add("South", new MuiFlowPanel(dox_slctAsIs));
			// GridLayout(1, 0) is one row with as many columns as needed, putting the two choices
			// side by side.
			dox_slctAsIs.setLayout(new java.awt.GridLayout(1, 0));

		// Aspect page: pixel size values above, their unit lists below.
		MuiBoxN boxasp;
		boxasp = new MuiBoxN(frases, "Aspect",
				new java.awt.GridBagLayout());
		AwtX.gridBagAdd(boxasp,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixelwidth);
		AwtX.gridBagAdd(boxasp,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixelheight);
		AwtX.gridBagAdd(boxasp,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_pixeldepth);
		AwtX.gridBagAdd(boxasp,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_widthunits);
		AwtX.gridBagAdd(boxasp,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_heightunits);
		AwtX.gridBagAdd(boxasp,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_depthunits);

		// Misc page with the remaining single values and the camera-link list.
		MuiBoxN boxmis;
		boxmis = new MuiBoxN(frases, "Misc",
				new java.awt.GridBagLayout());
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_boardspercamera);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_linesyncupdelay);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_fieldsyncupdelay);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_framesyncupdelay);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_fieldflip);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_phyldflip);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_nosynctimeout);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_prefixdata);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_postfixdata);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				ni_imagesperframe);
		AwtX.gridBagAdd(boxmis,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_camlinkconfig);

		// ID page with the six text fields filled from vidformat.
		MuiBoxN boxid;
		boxid = new MuiBoxN(frases, "ID",
				new java.awt.GridBagLayout());
		AwtX.gridBagAdd(boxid,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				txt_fgfamily);
		AwtX.gridBagAdd(boxid,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				txt_fgmodel);
		AwtX.gridBagAdd(boxid,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				txt_fgsubmodel);
		AwtX.gridBagAdd(boxid,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				txt_fgdefdate);
		AwtX.gridBagAdd(boxid,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				txt_fgcamera);
		AwtX.gridBagAdd(boxid,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				txt_fgsignature);

		// Pixel fields for one stream entry: format, four pixie bit ranges, then the memory layout
		// parts.
		MuiPanel boxpix;
		boxpix = new MuiPanel(new java.awt.GridBagLayout());
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixhints);
		for (int i = 0;  i < 4;  i++)
			{
			AwtX.gridBagAdd(boxpix,
					0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
					ni_xxxpixbits[i]);
			}
		// On screen the endian list comes before justification, although both are decoded and
		// recombined by mask, not by position.
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixmems1);
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixmems3);
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixmems2);
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixmems4);
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixmems5);
		AwtX.gridBagAdd(boxpix,
				0, -1, 1, 1, java.awt.GridBagConstraints.EAST,
				lst_xxxpixmems6);

		MuiBoxN boxstp;
		boxstp = new MuiBoxN(frases, "Pixel Format",
				new java.awt.BorderLayout());
		// The stream and entry selectors sit below the pixel fields they choose between.
		boxstp.add("Center", boxpix);
		boxstp.add("South", new MuiFlowPanel(
			lst_slctPixVidimgdat,   ni_slctPixLovc));

		/* The cards.  */
		MuiCard card;
		// Seven pages, in the order they are added below.
		card = new MuiCard(131072);
		card.addCard(frases, "Limits", boxlim);
		card.addCard(frases, "Selections", boxsel);
		card.addCard(frases, "Timing", boxpri);
		card.addCard(frases, "Aspect", boxasp);
		card.addCard(frases, "Misc", boxmis);
		card.addCard(frases, "ID", boxid);
		card.addCard(frases, "Pixels", boxstp);


		/* Complete the layout.  */
		swingSetLayout(new java.awt.BorderLayout());
		// The card set fills the whole panel.
		swingAdd("Center", card);

		// Loads vidformat into the controls now that every control and selector exists.
		setMuiInput();
		}

	/**
	*  Transfer variable to the panel.
	**/
	private void setMuiInput()
		{
		/* Fall back to the numeric code where no name is known.  */
		txt_fgfamily.setVar(new RefStringVar(PXFAM.toString(
				vidformat.fgfamily)));
		String model;
		// The model name comes from PIXCI. An empty name falls back to the decimal code, so an
		// unnamed model 7 shows as "7".
		model = PIXCI.modelName(vidformat.fgmodel);
		txt_fgmodel.setVar(new RefStringVar((model.length() > 0) ?
				model : Integer.toString(vidformat.fgmodel)));
		String submodel;
		// Looking up the submodel name also needs the model code. It falls back to the decimal
		// submodel code in the same way.
		submodel = PIXCI.submodelName(vidformat.fgmodel,
				vidformat.fgsubmodel, false, false);
		txt_fgsubmodel.setVar(new RefStringVar((submodel.length() > 0) ?
				submodel : Integer.toString(vidformat.fgsubmodel)));

		// Joins fgdefdate[0], [1] and [2] with "/". The array needs at least three elements.
		txt_fgdefdate.setVar(new RefStringVar(
				Integer.toString(vidformat.fgdefdate[0]) + "/"
				+ Integer.toString(vidformat.fgdefdate[1]) + "/"
				+ Integer.toString(vidformat.fgdefdate[2])));
		// The camera text is shown as stored. The signature is shown as its decimal int.
		txt_fgcamera.setVar(new RefStringVar(vidformat.fgcamera));
		txt_fgsignature.setVar(new RefStringVar(
				Integer.toString(vidformat.fgsignature)));

		// Each control receives a fresh RefIntsVar around the vidformat array. getMuiInput later
		// assigns back whatever array that variable returns.
		ni_xviddim.setVar(new RefIntsVar(vidformat.xviddim));
		ni_xdatdim.setVar(new RefIntsVar(vidformat.xdatdim));
		ni_yviddim.setVar(new RefIntsVar(vidformat.yviddim));
		ni_ydatdim.setVar(new RefIntsVar(vidformat.ydatdim));
		ni_xvidoffset.setVar(new RefIntsVar(vidformat.xvidoffset));
		ni_yvidoffset.setVar(new RefIntsVar(vidformat.yvidoffset));
		ni_xvidoffdim.setVar(new RefIntsVar(vidformat.xvidoffdim));
		ni_yvidoffdim.setVar(new RefIntsVar(vidformat.yvidoffdim));
		ni_datfields.setVar(new RefIntsVar(vidformat.datfields));
		ni_datphylds.setVar(new RefIntsVar(vidformat.datphylds));
		ni_datchannels.setVar(new RefIntsVar(vidformat.datchannels));
		ni_vidylaces.setVar(new RefIntsVar(vidformat.vidylaces));
		ni_vidxlaces.setVar(new RefIntsVar(vidformat.vidxlaces));
		ni_vidchannels.setVar(new RefIntsVar(vidformat.vidchannels));
		ni_inputmuxs.setVar(new RefIntsVar(vidformat.inputmuxs));
		ni_outputmuxs.setVar(new RefIntsVar(vidformat.outputmuxs));
		ni_splitscreens.setVar(new RefIntsVar(vidformat.splitscreens));
		ni_syncsources.setVar(new RefIntsVar(vidformat.syncsources));
		ni_videomodes.setVar(new RefIntsVar(vidformat.videomodes));
		ni_fieldmods.setVar(new RefIntsVar(vidformat.fieldmods));
		ni_buffers.setVar(new RefIntsVar(vidformat.buffers));

		// Defaults to the 'a' set. Only 'a' and 'i' are handled, so any other value leaves the 'a'
		// set selected. getMuiInput uses the same choice, so edits land in the set on screen.
		Kpxvidformat.Cvc tmg = vidformat.as;
		switch(dox_slctAsIs.getTheVar().get())
			{
		case 'a':
			tmg = vidformat.as;
			break;
		case 'i':
			tmg = vidformat.is;
			break;
			}
		// Timing integers are read from the chosen set, not from vidformat directly.
		ni_hoffset.setVar(new RefIntVar(tmg.hoffset));
		ni_voffset.setVar(new RefIntVar(tmg.voffset));
		ni_fieldsperframe.setVar(new RefIntVar(tmg.fieldsperframe));
		ni_phyldsperframe.setVar(new RefIntVar(tmg.phyldsperframe));
		ni_pixelsperclock.setVar(new RefIntVar(tmg.pixelsperclock));
		ni_pixiesperclock.setVar(new RefIntVar(tmg.pixiesperclock));
		ni_linesperframe.setVar(new RefIntVar(tmg.linesperframe));
		ni_pixelsperline.setVar(new RefIntVar(tmg.pixelsperline));

		// Ratio fields are stored as {numerator, denominator}. A zero denominator shows 0.0
		// instead of dividing; for example {25, 2} shows 12.5.
		ni_pixelclkfreq.setVar(new RefDblVar(
				(tmg.pixelclkfreq[1] != 0)
				? (1.0 * tmg.pixelclkfreq[0] / tmg.pixelclkfreq[1]) 
				: 0.0));
		// Scaled by 1e3 for display: {1, 50} gives 1e3 * 1 / 50 = 20.0.
		ni_vperiod.setVar(new RefDblVar(
				(tmg.vperiod[1] != 0)
				? (1e3 * tmg.vperiod[0] / tmg.vperiod[1])
				: 0.0));
		ni_hperiod.setVar(new RefDblVar(
				(tmg.hperiod[1] != 0)
				? (1e3 * tmg.hperiod[0] / tmg.hperiod[1])
				: 0.0));
		// Frame rate ratio without scaling: {30, 1} shows 30.0, and a zero denominator shows 0.0.
		ni_framerate.setVar(new RefDblVar(
				(tmg.framerate[1] != 0)
				? (1.0 * tmg.framerate[0] / tmg.framerate[1])
				: 0.0));

		ni_framespertrigger.setVar(new RefIntVar(tmg.framespertrigger));
		// Periodicity, scan orders and scan class come from the chosen timing set as plain int
		// codes.
		lst_fieldperiodicity.setVar(new RefIntVar(
				tmg.fieldperiodicity));
		lst_lineperiodicity.setVar(new RefIntVar(
				tmg.lineperiodicity));
		lst_hscanorder.setVar(new RefIntVar(tmg.hscanorder));
		lst_vscanorder.setVar(new RefIntVar(tmg.vscanorder));

		lst_scanclass.setVar(new RefIntVar(tmg.scanclass));

		// Pixel size ratios belong to vidformat itself, not to a timing set. They use the same
		// zero-denominator rule.
		ni_pixelwidth.setVar(new RefDblVar(
				(vidformat.pixelwidth[1] != 0)
				? (1.0 * vidformat.pixelwidth[0]
				/ vidformat.pixelwidth[1]) 
				: 0.0));
		ni_pixelheight.setVar(new RefDblVar(
				(vidformat.pixelheight[1] != 0)
				? (1.0 * vidformat.pixelheight[0]
				/ vidformat.pixelheight[1])
				: 0.0));
		ni_pixeldepth.setVar(new RefDblVar(
				(vidformat.pixeldepth[1] != 0)
				? (1.0 * vidformat.pixeldepth[0]
				/ vidformat.pixeldepth[1])
				: 0.0));
		// Unit codes go straight into the list controls.
		lst_widthunits.setVar(new RefIntVar(vidformat.widthunits));
		lst_heightunits.setVar(new RefIntVar(vidformat.heightunits));
		lst_depthunits.setVar(new RefIntVar(vidformat.depthunits));

		ni_boardspercamera.setVar(new RefIntVar(vidformat.boardspercamera));
		ni_linesyncupdelay.setVar(new RefIntVar(vidformat.linesyncupdelay));
		ni_fieldsyncupdelay.setVar(new RefIntVar(vidformat.fieldsyncupdelay));
		ni_framesyncupdelay.setVar(new RefIntVar(vidformat.framesyncupdelay));
		ni_fieldflip.setVar(new RefIntVar(vidformat.fieldflip));
		ni_phyldflip.setVar(new RefIntVar(vidformat.phyldflip));
		// The int timeout is widened to a double for the time field.
		ni_nosynctimeout.setVar(new RefDblVar(vidformat.nosynctimeout));
		ni_prefixdata.setVar(new RefIntVar(vidformat.prefixdata));
		ni_postfixdata.setVar(new RefIntVar(vidformat.postfixdata));
		ni_imagesperframe.setVar(new RefIntVar(vidformat.imagesperframe));
		lst_camlinkconfig.setVar(new RefIntVar(vidformat.camlinkconfig));

		// Defaults to vid. 'i' and 'd' switch to img and dat, and any other value keeps vid.
		// getMuiInput repeats this choice.
		Kpxvidformat.Pix stm;
		stm = vidformat.vid;
		switch(lst_slctPixVidimgdat.getTheVar().get())
			{
		case 'v':
			stm = vidformat.vid;
			break;
		case 'i':
			stm = vidformat.img;
			break;
		case 'd':
			stm = vidformat.dat;
			break;
			}
		int n;
		// Entry index n, kept in 0..7 by the selector's constraint. All three per-entry arrays use
		// it.
		n = ((RefInt)(ni_slctPixLovc.getTheVar())).get();
		lst_xxxpixhints.setVar(new RefIntVar(stm.pixhints[n]));
		// pixmems[n] is split by mask into the six list controls. For 0x0103 this gives 3 ("3
		// Byte"), justification 0, endian 0x0100, pack order 0, excess bits 0 and packing 0, each
		// matching one list item.
		lst_xxxpixmems1.setVar(new RefIntVar(stm.pixmems[n] & 0x000f));
		lst_xxxpixmems2.setVar(new RefIntVar(stm.pixmems[n] & 0x0010));
		lst_xxxpixmems3.setVar(new RefIntVar(stm.pixmems[n] & 0x0100));
		lst_xxxpixmems4.setVar(new RefIntVar(stm.pixmems[n] & 0x0200));
		lst_xxxpixmems5.setVar(new RefIntVar(stm.pixmems[n] & 0x0800));
		// The 0x1400 mask keeps both packing bits together, so the single list can show 0x1000,
		// 0x0400 or 0.
		lst_xxxpixmems6.setVar(new RefIntVar(stm.pixmems[n] & 0x1400));
		for (int ii = 0;  ii < 4;  ii++)
			{
			// pixbits[n] holds one two-element array per pixie.
			ni_xxxpixbits[ii].setVar(new RefIntsVar(
					stm.pixbits[n][ii]));
			}

		}

	/**
	*  Transfer variable from the panel.
	**/
	private void getMuiInput()
		{
		/* Transfer as integers.  */
		vidformat.xviddim = (int [])(((RefIntsVar)(ni_xviddim.getTheVar()))
				.get());
		// Each array field is set to the int[] held by its control's RefIntsVar.
		vidformat.xdatdim = (int [])(((RefIntsVar)(ni_xdatdim.getTheVar()))
				.get());
		vidformat.yviddim = (int [])(((RefIntsVar)(ni_yviddim.getTheVar()))
				.get());
		vidformat.ydatdim = (int [])(((RefIntsVar)(ni_ydatdim.getTheVar()))
				.get());
		vidformat.xvidoffset = (int [])(((RefIntsVar)(ni_xvidoffset.
				getTheVar())).get());
		vidformat.yvidoffset = (int [])(((RefIntsVar)(ni_yvidoffset.
				getTheVar())).get());
		vidformat.xvidoffdim = (int [])(((RefIntsVar)(ni_xvidoffdim.
				getTheVar())).get());
		vidformat.yvidoffdim = (int [])(((RefIntsVar)(ni_yvidoffdim.
				getTheVar())).get());
		vidformat.datfields = (int [])(((RefIntsVar)(ni_datfields.getTheVar()))
				.get());
		vidformat.datphylds = (int [])(((RefIntsVar)(ni_datphylds.getTheVar()))
				.get());
		vidformat.datchannels = (int [])(((RefIntsVar)(ni_datchannels.
				getTheVar())).get());
		vidformat.vidylaces = (int [])(((RefIntsVar)(ni_vidylaces.getTheVar()))
				.get());
		vidformat.vidxlaces = (int [])(((RefIntsVar)(ni_vidxlaces.getTheVar()))
				.get());
		vidformat.vidchannels = (int [])(((RefIntsVar)(ni_vidchannels.
				getTheVar())).get());
		vidformat.inputmuxs = (int [])(((RefIntsVar)(ni_inputmuxs.getTheVar()))
				.get());
		vidformat.outputmuxs = (int [])(((RefIntsVar)(ni_outputmuxs.
				getTheVar())).get());
		vidformat.splitscreens = (int [])(((RefIntsVar)(ni_splitscreens.
				getTheVar())).get());
		vidformat.syncsources = (int [])(((RefIntsVar)(ni_syncsources.
				getTheVar())).get());
		vidformat.videomodes = (int [])(((RefIntsVar)(ni_videomodes.getTheVar()))
				.get());
		vidformat.fieldmods = (int [])(((RefIntsVar)(ni_fieldmods.getTheVar()))
				.get());
		vidformat.buffers = (int [])(((RefIntsVar)(ni_buffers.getTheVar()))
				.get());

		// Same timing set selection as setMuiInput, so values are written into the set being
		// displayed.
		Kpxvidformat.Cvc tmg = vidformat.as;
		switch(dox_slctAsIs.getTheVar().get())
			{
		case 'a':
			tmg = vidformat.as;
			break;
		case 'i':
			tmg = vidformat.is;
			break;
			}
		// Integer timing values go into the chosen set only; the other set is left as it was.
		tmg.hoffset = ((RefInt)(ni_hoffset.getTheVar())).get();
		tmg.voffset = ((RefInt)(ni_voffset.getTheVar())).get();
		tmg.fieldsperframe = ((RefInt)(ni_fieldsperframe.getTheVar())).get();
		tmg.phyldsperframe = ((RefInt)(ni_phyldsperframe.getTheVar())).get();
		tmg.pixelsperclock = ((RefInt)(ni_pixelsperclock.getTheVar())).get();
		tmg.pixiesperclock = ((RefInt)(ni_pixiesperclock.getTheVar())).get();
		tmg.linesperframe = ((RefInt)(ni_linesperframe.getTheVar())).get();
		tmg.pixelsperline = ((RefInt)(ni_pixelsperline.getTheVar())).get();
		tmg.framespertrigger = ((RefInt)(ni_framespertrigger.getTheVar()))
				.get();

		// List codes are stored unchanged, including 0 from a "?" item.
		tmg.fieldperiodicity = lst_fieldperiodicity.getTheVar().get();
		tmg.lineperiodicity = lst_lineperiodicity.getTheVar().get();
		tmg.hscanorder = lst_hscanorder.getTheVar().get();
		tmg.vscanorder = lst_vscanorder.getTheVar().get();

		// Converts the displayed double back to a ratio through IntX.doubleToRatio with arguments
		// 1<<25 (33554432) and 0. The result is later read as [0]/[1] by setMuiInput.
		tmg.pixelclkfreq = IntX.doubleToRatio(
				((RefDbl)(ni_pixelclkfreq.getTheVar())).get(), 1<<25, 0);
		// The 1e-3 factor undoes the display scaling: a shown 20.0 is converted from 0.02.
		tmg.vperiod = IntX.doubleToRatio(
				1e-3 * ((RefDbl)(ni_vperiod.getTheVar())).get(), 1<<25, 0);
		tmg.hperiod = IntX.doubleToRatio(
				1e-3 * ((RefDbl)(ni_hperiod.getTheVar())).get(), 1<<25, 0);
		tmg.framerate = IntX.doubleToRatio(
				((RefDbl)(ni_framerate.getTheVar())).get(), 1<<25, 0);

		tmg.scanclass = lst_scanclass.getTheVar().get();

		// Pixel size doubles go back through the same ratio conversion into vidformat's own
		// fields.
		vidformat.pixelwidth = IntX.doubleToRatio(
				((RefDbl)(ni_pixelwidth.getTheVar())).get(), 1<<25, 0);
		vidformat.pixelheight = IntX.doubleToRatio(
				((RefDbl)(ni_pixelheight.getTheVar())).get(), 1<<25, 0);
		vidformat.pixeldepth = IntX.doubleToRatio(
				((RefDbl)(ni_pixeldepth.getTheVar())).get(), 1<<25, 0);
		vidformat.widthunits = lst_widthunits.getTheVar().get();
		vidformat.heightunits = lst_heightunits.getTheVar().get();
		vidformat.depthunits = lst_depthunits.getTheVar().get();

		// Misc integers are copied straight into vidformat.
		vidformat.boardspercamera = ((RefInt)(ni_boardspercamera.getTheVar())).get();
		vidformat.linesyncupdelay = ((RefInt)(ni_linesyncupdelay.getTheVar())).get();
		vidformat.fieldsyncupdelay = ((RefInt)(ni_fieldsyncupdelay.getTheVar())).get();
		vidformat.framesyncupdelay = ((RefInt)(ni_framesyncupdelay.getTheVar())).get();
		vidformat.fieldflip = ((RefInt)(ni_fieldflip.getTheVar())).get();
		vidformat.phyldflip = ((RefInt)(ni_phyldflip.getTheVar())).get();
		vidformat.prefixdata = ((RefInt)(ni_prefixdata.getTheVar())).get();
		vidformat.postfixdata = ((RefInt)(ni_postfixdata.getTheVar())).get();
		vidformat.imagesperframe = ((RefInt)(ni_imagesperframe.getTheVar())).get();

		vidformat.camlinkconfig = lst_camlinkconfig.getTheVar().get();

		// The cast truncates toward zero, so 2.9 is stored as 2 and shows as 2.0 on the next load.
		vidformat.nosynctimeout = (int)((RefDbl)(ni_nosynctimeout.getTheVar())).get();

		// Same stream choice as setMuiInput, with vid as the default.
		Kpxvidformat.Pix stm;
		stm = vidformat.vid;
		switch(lst_slctPixVidimgdat.getTheVar().get())
			{
		case 'v':
			stm = vidformat.vid;
			break;
		case 'i':
			stm = vidformat.img;
			break;
		case 'd':
			stm = vidformat.dat;
			break;
			}
		int n;
		// n still names the entry on screen, because selector changes only reload and never write.
		n = ((RefInt)(ni_slctPixLovc.getTheVar())).get();
		stm.pixhints[n] = lst_xxxpixhints.getTheVar().get();
		// Recombines the six parts with OR. The masks do not overlap, so 3 | 0 | 0x0100 | 0 | 0 |
		// 0 gives back 0x0103. Bits outside these masks are not taken from the old pixmems[n].
		stm.pixmems[n] = lst_xxxpixmems1.getTheVar().get()
				| lst_xxxpixmems2.getTheVar().get()
				| lst_xxxpixmems3.getTheVar().get()
				| lst_xxxpixmems4.getTheVar().get()
				| lst_xxxpixmems5.getTheVar().get()
				| lst_xxxpixmems6.getTheVar().get();
		for (int i = 0;  i < 4;  i++)
			{
			// Each pixie's two-element range replaces pixbits[n][i].
			stm.pixbits[n][i] =
					(int [])(((RefIntsVar)(ni_xxxpixbits[i].
					getTheVar())).get());
			}

		}

	/**
	*  Set the displayed information.
	**/
	public void setVar(Kpxvidformat vidformat)
		{
		// The selectors keep their values, so the new object is shown with the same timing set,
		// stream and entry as before.
		this.vidformat = vidformat;
		setMuiInput();
		}

	/**
	*  Get the present information.
	**/
	public Kpxvidformat getTheVar()
		{
		// Returns the object that edits are written into, so a caller sees later edits through
		// this same reference.
		return vidformat;
		}

	/**
	*  Take action when information changes.
	**/
	@Override
	public synchronized void muiAction(Object notifier,
			Object oldvalue, Object newvalue)
		{
		// Selector changes only choose what is shown. They reload from vidformat without writing
		// back or notifying, because every earlier edit was already written when it was made.
		if  (notifier.equals(lst_slctPixVidimgdat)
				|| notifier.equals(ni_slctPixLovc)   )
			{
			setMuiInput();
			}
		else if  (notifier.equals(dox_slctAsIs))
			{
			// Switching timing set reloads the timing controls from the newly chosen set.
			setMuiInput();
			}
		else
			{
			// Any other control writes every panel value into vidformat, for the selected timing
			// set, stream and entry, before reporting the change.
			getMuiInput();
			if  (notifee != null)
				{
				// Reports this panel and the edited vidformat, with null as the old value.
				notifee.muiAction(this, vidformat, null);
				}
			}
		}
	}
