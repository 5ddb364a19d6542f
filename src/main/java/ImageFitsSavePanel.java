/*
 * Builds a tabbed options panel for saving an image as FITS and turns its inputs into the settings
 * passed to the writer. Parameters come from the caller or from the shared keeper copy, are
 * adjusted by fixParms, and are shown through input widgets bound to their values. getMuiInput
 * copies widget values back into parms. getJpximfileinfo and getImageFitsParms then work out the
 * final bit depth, bit alignment, date cards and comment text on a clone. dispose stores parms
 * back as the keeper copy.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.text.DateFormat;

//*** ImageFitsSavePanel
class ImageFitsSavePanel
			extends ImageFormatSavePanel
			implements MuiInputee
		{
//-----------------------------------------------------------------------------
//---------------------------------------- fields
//-----------------------------------------------------------------------------

	protected	MuiDoxInput	dox_palette;
	/**
	 * Both this box and dox_planar are loaded from one bit of parms.s.fits_colorpacked and are
	 * ORed back together in getMuiInput.
	 */
	protected	MuiDoxInput	dox_2d3d;
	protected	MuiDoxInput	dox_planar;
	protected	MuiTextAreaInput txt_comment;
	protected	MuiTextAreaInput txt_history;
	protected	MuiTextInput  txt_observer;
	protected	MuiTextInput  txt_object;
	protected	MuiTextInput  txt_origin;
	/**
	 * Built in the constructor but never placed on a card or read back.
	 */
	protected	MuiNumInput	ni_dateobs;
	protected	MuiNumInput	 ni_bits;
	/**
	 * Item values 1, 8, 16 and 0 are decoded by allbits(); 0 means the number typed into ni_bits
	 * is used.
	 */
	protected 	MuiDoxInput	dox_allbits;
	/**
	 * Item values 1 and -1 end up in tiff_bitspersample[1] when the output has more bits than the
	 * image uses.
	 */
	protected 	MuiDoxInput	dox_lsb;

	/**
	 * Same object as super.parms, cast to the FITS type so the FITS-only fields can be reached.
	 */
	protected ImageFitsParms parms;
	/**
	 * Needed by allbits() and setActive to compare the chosen bit depth with the bits the image
	 * actually uses.
	 */
	protected Jpximagedata ipdata;

	/**
	 * Holds a two-long time value for the Date-Obs card, filled by setDate2 according to
	 * dox_date2Source.
	 */
	protected MuiNumInput ni_date2;
	protected MuiDoxInput dox_date2Style;
	/**
	 * Read back only when it holds items. Its DateFormat is then replaced whenever dox_date2Style
	 * also holds items.
	 */
	protected MuiLostInput	lst_date2Format;	
	protected MuiDoxInput dox_date2Source;

//-----------------------------------------------------------------------------
//---------------------------------------- fixParms
//-----------------------------------------------------------------------------
	private void fixParms (Jpximagedata _ipdata,Jpximagedata _iporigdata)
		{
		// The superclass holds the parameters; the cast fails if a non-FITS parms object was
		// passed in.
		parms = (ImageFitsParms)super.parms;

		// Outside XXAP style, palette saving and packed color are turned off.
		if (!XXAP.isXXAPStyle())
			{
			parms.saveData = 0;
			parms.s.fits_colorpacked = 0;
			}

		// Palette data can only be saved for a single-pixie image that also has original data.
		if (_ipdata.pixies != 1 || _iporigdata == null)
			parms.saveData = 0;

		//*
		//*	Fix bits based on application
		//*
		if (parms.idXXAP != XXAP.getID())
			{
			parms.allbits = 1;
			parms.bitslsb = 1;
			// The stored bits-per-sample is moved to the image's used bits only when the image's
			// bit count differs from the one last recorded. A value the user set for the same
			// image depth is kept.
			if (parms.bitsforbits != _ipdata.i_bitsused)
				parms.s.tiff_bitspersample[0] = _ipdata.i_bitsused;
			parms.bitsforbits = _ipdata.i_bitsused;

			parms.idXXAP = XXAP.getID();
			}

		//*
		//*	Fix bits for a few styles
		//*
		if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle())
			{
			// These styles offer only 8 and 16 in dox_allbits, so any other stored choice, such as
			// 1 or 0, becomes 8.
			if (parms.allbits != 8 && parms.allbits != 16)
				parms.allbits = 8;

			parms.saveData = 0;
			}
		}

//-----------------------------------------------------------------------------
//---------------------------------------- ImageFitsSavePanel
//-----------------------------------------------------------------------------
	public ImageFitsSavePanel (Jpximagedata _ipdata,Jpximagedata _iporigdata, ImageFitsParms _parms)
		{
		// Creates no input widgets; only the parameters are chosen and fixed.
		super ((_parms != null) ? _parms : ImageFitsParms.getKeeperCopy());

		fixParms (_ipdata, _iporigdata);
		
		}

	public ImageFitsSavePanel (Jpximagedata _ipdata,Jpximagedata _iporigdata, ImageFitsParms _parms, String _caption)
		{
		// Passes an empty options string, so no Narrow, I/OBuffer or FileDate layout is used.
		this (_ipdata,_iporigdata,_parms,_caption,"");
		}
	public ImageFitsSavePanel (Jpximagedata _ipdata,Jpximagedata _iporigdata, ImageFitsParms _parms, 
									   String _caption, String _options)
		{
		this (_ipdata,_iporigdata,_parms,_caption,_options, null);
		}
		
	public ImageFitsSavePanel (Jpximagedata _ipdata,Jpximagedata _iporigdata, ImageFitsParms _parms, 
									   String _caption, String _options, ImageFileCaptureParameters _captureParameters)
		{
		// A null _parms falls back to ImageFitsParms.getKeeperCopy(), the settings stored by
		// dispose.
		super( (_parms != null) ? _parms : ImageFitsParms.getKeeperCopy(),
			    _caption, _options, _captureParameters, "Comment");
			    
		// Must be set before fixParms and before any call to allbits() or setActive.
		ipdata = _ipdata;
		fixParms (_ipdata, _iporigdata);

		MoiFrases frases = new MoiFrases (getClass());
		// Options are plain substring tests, so "Narrow" anywhere in _options halves or shrinks
		// the text field widths.
		boolean	narrow = (_options.indexOf("Narrow") >= 0);

		// Allowed range is 1 to 16 bits; only active when dox_allbits is on "Other" (value 0).
		ni_bits = new MuiNumInput (this, frases, "Save Bits per Pixie", _caption+"Save Bits per Pixie",						
				 new RefIntVar (parms.s.tiff_bitspersample[0]),
				 new MoiConstraintLong(1L, 16L),
				 new MoiStrLong (10, false),
				 new MoiIncDecLong (1L),
				 (MuiStyle.intWidth * 3) / 4, 4259872);

		//********

		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
			{
			// These styles get all four choices, including image bits (1) and a typed value (0).
			dox_allbits = new MuiDoxInput (this, new RefIntVar (parms.allbits),-1,true,0);
			dox_allbits.addItem (frases, "Save All Bits per Pixie",_caption+"Save All Bits per Pixie", 1, true);
			dox_allbits.addItem (frases, "Save 8 Bits per Pixie",_caption+"Save 8 Bits per Pixie",  8, true);
			dox_allbits.addItem (frases, "Save 16 Bits per Pixie",_caption+"Save 16 Bits per Pixie", 16, true);
			dox_allbits.addItem (frases, "Save Other Bits per Pixie",_caption+"Save Other Bits per Pixie",     0, true);
			dox_allbits.fixVar();
			}

		if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle())
			{
			// These styles get only 8 and 16, matching what fixParms forces.
			dox_allbits = new MuiDoxInput (this, new RefIntVar (parms.allbits),-1,true,0);
			dox_allbits.addItem (frases, "Save 8 Bits per Pixie",_caption+"Save 8 Bits per Pixie",  8, true);
			dox_allbits.addItem (frases, "Save 16 Bits per Pixie",_caption+"Save 16 Bits per Pixie", 16, true);
			dox_allbits.fixVar();
			}

		//********


		dox_lsb = new MuiDoxInput (this, new RefIntVar (parms.bitslsb),-1,true,0);
		// fixVar is called after the items are added so that the bound value matches an existing
		// item.
		dox_lsb.addItem (frases, "Postfix 0 bits",_caption+"Postfix 0 bits",  1, true);
		dox_lsb.addItem (frases, "Prefix 0 bits",_caption+"Prefix 0 bits", -1, true);
		dox_lsb.fixVar();

		//********

		txt_comment = new MuiTextAreaInput (this, frases, "Comment Card(s)", _caption+"Comment Card(s)",
								new RefStringVar (parms.s.fits_comment),
								new MoiStrTextHex (1,97,'\n'),2,
								_options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth/2 : MuiStyle.strWidth, true, 0);

		txt_history = new MuiTextAreaInput (this, frases, "History Card(s)", _caption+"History Card(s)",
								new RefStringVar (parms.s.fits_history),
								new MoiStrTextHex (1,97,'\n'),2,
								_options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth/2 : MuiStyle.strWidth, true, 0);


		// ni_date belongs to the superclass; only its labels are changed here.
		ni_date.setLabels (frases, "Date Card", _caption+"Date/Time Comment");
		
		//********

		dox_date2Source = new MuiDoxInput (this, new RefIntVar (parms.date2Source),-1,true,0);
		// Source codes are 99 for current time, 101 for edited time and 100 for the image's stamp.
		// setDate2, setActive and getJpximfileinfo test these values.
		dox_date2Source.addItem (frases, "Current Date&Time", _caption+"Date-Obs Source: Current Date&Time", 99, true);
		dox_date2Source.addItem (frases, "Edit Date&Time", _caption+"Date-Obs Source: Edit Date&Time", 101, true);
		dox_date2Source.addItem (frases, "Image's Date&Time Stamp", _caption+"Date-Obs Source: Image's Date&Time Stamp", 100, true);
		dox_date2Source.fixVar();

		// Starts as {0,0}; setDate2 later replaces the bound value. Width uses the narrow flag at
		// two thirds of strWidth rather than half.
		ni_date2 = new MuiNumInput (this, frases, "Date-Obs Card", _caption+"Date-Obs Comment",
				 new RefLongsVar (new long[2]),
				 new MoiConstraintDate (),
				 new MoiStrDateX (dateSyleToFormat(parms.date2Style),true,false),null,
				 narrow ? MuiStyle.strWidth*2/3 : MuiStyle.strWidth, 
				 false,
				 3 | 32);

		// Placeholder box with no items; buildDate2Style below replaces it with the populated one.
		dox_date2Style = new MuiDoxInput (this, new RefIntVar (parms.date2Style),-1,true,0);
		lst_date2Format = new MuiLostInput (this, new RefObjectVar(parms.date2Format),
					frases, "Date-Obs Format", 
					null, MuiStyle.strWidth,true,32);

		// Adds the 's' and 'm' resolution items and fixes the bound value.
		buildDate2Style (parms, frases, _caption);

		//****
		//****
		//****

		ni_dateobs = new MuiNumInput (this, frases, "Date-Obs Card", _caption+"Date-Obs Comment",
				 new RefLongsVar (new long[2]),
				 new MoiConstraintDate (),
				 new MoiStrDateX (dateSyleToFormat(parms.dateStyle),true,false),null,
				 _options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth/2 : MuiStyle.strWidth, true, 0 );


		txt_observer = new MuiTextInput (this,frases,"Observer Card", _caption+"Observer Card",
								new RefStringVar (parms.s.fits_observer),
								new MoiStrTextHex (1,97),
								_options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth/2 : MuiStyle.strWidth, true, 0);

		txt_object = new MuiTextInput (this,frases,"Object Card", _caption+"Object Card",
								new RefStringVar (parms.s.fits_object),
								new MoiStrTextHex (1,97),
								_options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth/2 : MuiStyle.strWidth, true, 0);

		txt_origin = new MuiTextInput (this,frases,"Origin Card",_caption+"Origin Card",
								new RefStringVar (parms.s.fits_origin),
								new MoiStrTextHex (1,97),
								_options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth/2 : MuiStyle.strWidth, true, 0);

		// Item 0 saves image data and item 1 saves palette data; the chosen value goes to
		// parms.saveData.
		dox_palette = new MuiDoxInput (this,new RefIntVar(parms.saveData),-1,true,0);
		dox_palette.addItem (frases, "Save Image Data",_caption+"Save Image Data", 0, true);
		dox_palette.addItem (frases, "Save Palette Data",_caption+"Save Palette Data", 1, true);

		// Greys out only the palette item, matching the saveData reset in fixParms.
		if (_ipdata.pixies != 1 || _iporigdata == null)
			dox_palette.setActive1 (false,1);

		// fixVarActive rather than fixVar, so a stored value pointing at the disabled item is
		// moved off it.
		dox_palette.fixVarActive();


		// Bit 0 selects packed (1) or planar (0). For colorpacked = 3 this box gets 1 and dox_2d3d
		// gets 2, and getMuiInput ORs them back to 3.
		dox_planar = new MuiDoxInput (this,new RefIntVar(parms.s.fits_colorpacked & 1),-1,true,0);
		dox_planar.addItem (frases, "Color in Planar Format",_caption+"Color in Planar Format", 0, true);
		dox_planar.addItem (frases, "Color in Packed Format",_caption+"Color in Packed Format", 1, true);
		dox_planar.fixVar();

		// Bit 1 selects 2-axis (2) or 3-axis (0) storage for monochromatic data.
		dox_2d3d = new MuiDoxInput (this,new RefIntVar(parms.s.fits_colorpacked & 2),-1,true,0);
		dox_2d3d.addItem (frases, "Monochromatic as 3-Axis Data",_caption+"Monochromatic as 3-Axis Data", 0, true);
		dox_2d3d.addItem (frases, "Monochromatic as 2-Axis Data",_caption+"Monochromatic as 2-Axis Data", 2, true);
		dox_2d3d.fixVar();

		//****
		//****
		//****

		getMuiInput(null);


		// The typed bit count is only shown in the styles that offer the "Other" choice.
		MuiBoxN whatPanel = new MuiBoxN (frases,"Bits", new GridBagLayout());
		AwtX.gridBagAdd (whatPanel,0,-1,1,4, GridBagConstraints.EAST,dox_allbits);
		AwtX.gridBagAdd (whatPanel,1,-1,1,2, GridBagConstraints.EAST,dox_lsb);
		
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
			{
			AwtX.gridBagAdd (whatPanel,1,-1,1,2, GridBagConstraints.EAST,ni_bits);
			}

		MuiBoxN paletteFormatPanel = new MuiBoxN (frases,"Palette", new GridBagLayout());
		AwtX.gridBagAdd (paletteFormatPanel,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,dox_palette);
		
		MuiBoxN box_format = new MuiBoxN (frases,"Format", new GridBagLayout());
		AwtX.gridBagAdd (box_format, 0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,dox_2d3d);
		AwtX.gridBagAdd (box_format, 0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,dox_planar);

		//****
		//****
		//****

		MuiPanel	panel = new MuiPanel ( new GridBagLayout());
		// All string-card inputs span two columns, one per row.
		AwtX.gridBagAdd (panel,0,-1, 2,1, GridBagConstraints.EAST, txt_observer);
		AwtX.gridBagAdd (panel,0,-1, 2,1, GridBagConstraints.EAST, txt_object);
		AwtX.gridBagAdd (panel,0,-1, 2,1, GridBagConstraints.EAST, txt_origin);
		AwtX.gridBagAdd (panel,0,-1, 2,1, GridBagConstraints.EAST, txt_history);
		AwtX.gridBagAdd (panel,0,-1, 2,1, GridBagConstraints.EAST, txt_comment);
		
		//*
		//*	Additional Settings
		//*
		if (_options.indexOf("Narrow") >= 0)
			{
			// In narrow layout the whole additional-settings group takes one wide cell.
			AwtX.gridBagAdd (panel,0,-1, 2,5, GridBagConstraints.EAST, gon_addSettings);
			}
		else
			{
			// Wide layout puts the six text fields in column 1 and the group's components in
			// column 0.
			AwtX.gridBagAdd (panel,1,-1, 1,1, GridBagConstraints.EAST, txt_addACASettings);
			AwtX.gridBagAdd (panel,1,-1, 1,1, GridBagConstraints.EAST, txt_addCamSettings);
			AwtX.gridBagAdd (panel,1,-1, 1,1, GridBagConstraints.EAST, txt_addTTGSettings);
			AwtX.gridBagAdd (panel,1,-1, 1,1, GridBagConstraints.EAST, txt_addADCSettings);
			AwtX.gridBagAdd (panel,1,-1, 1,1, GridBagConstraints.EAST, txt_addCamStatus);
			AwtX.gridBagAdd (panel,1,-1, 1,1, GridBagConstraints.EAST, txt_addCamInfo);

			// Components are picked from the group by bit values 8, 1, 4, 2, 16 and 32.
			AwtX.gridBagAdd (panel,0,-1, 1,1, GridBagConstraints.EAST, gon_addSettings.getComponent1(8,8));
			AwtX.gridBagAdd (panel,0,-1, 1,1, GridBagConstraints.EAST, gon_addSettings.getComponent1(1,1));
			AwtX.gridBagAdd (panel,0,-1, 1,1, GridBagConstraints.EAST, gon_addSettings.getComponent1(4, 4));
			AwtX.gridBagAdd (panel,0,-1, 1,1, GridBagConstraints.EAST, gon_addSettings.getComponent1(2, 2));
			AwtX.gridBagAdd (panel,0,-1, 1,1, GridBagConstraints.EAST, gon_addSettings.getComponent1(16, 16));
			AwtX.gridBagAdd (panel,0,-1, 1,1, GridBagConstraints.EAST, gon_addSettings.getComponent1(32, 32));
			}


		// The Date card and Date-Obs card panels share one layout: value on top, then style and
		// source side by side.
		MuiBoxN dateCardPanel = new MuiBoxN (frases,"Date Card", new GridBagLayout());
		AwtX.gridBagAdd (dateCardPanel,0,-1,2,1, GridBagConstraints.CENTER,ni_date);
		AwtX.gridBagAdd (dateCardPanel,0,-1,1,1, GridBagConstraints.EAST,dox_dateStyle,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd (dateCardPanel,1,-1,1,1, GridBagConstraints.EAST,dox_dateSource,MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN dateObsCardPanel = new MuiBoxN (frases,"Date-Obs Card", new GridBagLayout());
		AwtX.gridBagAdd (dateObsCardPanel,0,-1,2,1, GridBagConstraints.CENTER,ni_date2);
		AwtX.gridBagAdd (dateObsCardPanel,0,-1,1,1, GridBagConstraints.EAST,dox_date2Style,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd (dateObsCardPanel,1,-1,1,1, GridBagConstraints.EAST,dox_date2Source,MuiStyle.getScaledVerticalInsets(50));

		//****
		//****
		//****

		MuiBoxN IOOptionsPanel = new MuiBoxN (frases,"I/O Options", new GridBagLayout());

		// The buffer controls are added only when the caller asks for them through _options.
		if (_options.indexOf("I/OBuffer") >= 0)
			{
			AwtX.gridBagAdd (IOOptionsPanel, 2,-1, 1,1, GridBagConstraints.EAST, on_bufiodefault);
			AwtX.gridBagAdd (IOOptionsPanel, 2,-1, 1,1, GridBagConstraints.EAST, ni_bufiosize);
			}

		// An empty label fills column 1.
		AwtX.gridBagAdd (IOOptionsPanel, 1,-1, 1,1, GridBagConstraints.EAST, new Label(""));

		// The file date box is added only when "FileDate" appears in _options.
		if (_options.indexOf("FileDate") >= 0)
			AwtX.gridBagAdd (IOOptionsPanel, 0,-1, 1,3, GridBagConstraints.EAST, dox_fileDate);		

		//****
		//****
		//****
		
		MuiCard card = new MuiCard (131072);

		// The palette panel is shown only in the styles that allow palette saving.
		if (!XXAP.isXXAPStyle() && !XXAP.isICASStyle() && !XXAP.isWatchGuardStyle())
			{
			card.addCard (frases, "FITS What",new MuiGridBagPanel (10, 1, 1.0,1.0, 
					whatPanel));
			}
		else
			{
			card.addCard (frases, "FITS What",new MuiGridBagPanel (10, 1, 1.0,1.0, 
					whatPanel,
					paletteFormatPanel
					));
			}
		
		// Holds the planar and axis choices that make up fits_colorpacked.
		card.addCard (frases, "FITS How", 
				new MuiGridBagPanel (10, 1, 1.0,1.0, box_format));
		card.addCard (frases, "FITS With", new MuiBox1 (frases, "String Cards", 
				new MuiScrollPanel (panel, 0, 3)));

		// Date card on top and Date-Obs card below, inside a scroll panel.
		card.addCard (frases, "FITS Date",
				new MuiScrollPanel (new MuiBorderPanel (dateCardPanel, null, null, null, dateObsCardPanel), 0, 3));

		// The I/O card needs both one of these styles and at least one I/O option; otherwise
		// IOOptionsPanel is built but not shown.
		if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) 
				&& (_options.indexOf("I/OBuffer") >= 0 || _options.indexOf("FileDate") >= 0))
			card.addCard (frases, "FITS I/O", IOOptionsPanel);



		swingSetLayout (new GridBagLayout());
		// The card control fills the whole panel with weights 1.0 in both directions.
		AwtX.gridBagAdd (this,0,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH,card);

		//****
		//****
		//****

		setMuiConstraints (null);
		// Constraints must be set first so that ni_date2 has its formatter before setDate2 formats
		// its value.
		setMuiDisable();
		setDate();
		setDate2();
		setAddSettings();
		
		// Called last, once every widget and card exists.
		startrun ();
		}
//-----------------------------------------------------------------------------
//---------------------------------------- buildDateStyle
//-----------------------------------------------------------------------------
	@Override
	protected void buildDateStyle (ImageFormatParms _parms, MoiFrases frases, String caption)
		{
		// Item values are the chars 's' and 'm', which dateSyleToFormat turns into formats.
		dox_dateStyle = new MuiDoxInput (this, new RefIntVar (_parms.dateStyle),-1,true,0);
		dox_dateStyle.addItem (frases, "Sec. Resolution",caption+"Date&Time Format: Sec. Resolution", 's', true);
		dox_dateStyle.addItem (frases, "Millisec. Resolution",caption+"Date&Time Format: Millisec. Resolution", 'm', true);
		dox_dateStyle.fixVar();
		}
//-----------------------------------------------------------------------------
//---------------------------------------- buildDate2Style
//-----------------------------------------------------------------------------
	protected void buildDate2Style (ImageFitsParms _parms, MoiFrases frases, String caption)
		{
		// Same 's' and 'm' values as the Date card, bound to date2Style.
		dox_date2Style = new MuiDoxInput (this, new RefIntVar (_parms.date2Style),-1,true,0);
		dox_date2Style.addItem (frases, "Sec. Resolution",caption+"Date-Obs Format: Sec. Resolution", 's', true);
		dox_date2Style.addItem (frases, "Millisec. Resolution",caption+"Date-Obs Format: Millisec. Resolution", 'm', true);
		dox_date2Style.fixVar();
		}
//-----------------------------------------------------------------------------
//---------------------------------------- dispose
//-----------------------------------------------------------------------------
	@Override
	public void dispose()
		{
		// Saves the edited parms so that a later panel built with null parameters starts from
		// them.
		ImageFitsParms.setKeeper(parms);
		super.dispose();
		}
//-----------------------------------------------------------------------------
//---------------------------------------- dateSyleToFormat
//-----------------------------------------------------------------------------
	@Override
	protected DateFormat dateSyleToFormat (int dateStyle)
		{
		// Maps an 'm' or 's' style code to an index for ImageFitsIO.enumDateFormats.
		switch (dateStyle)
			{
			case 'm':
				// 'm' is the millisecond resolution item.
				return ImageFitsIO.enumDateFormats (0);

			case 's':
			// 's' and any unknown code both use index 1, so a bad stored style still yields a
			// format.
			default:
				return ImageFitsIO.enumDateFormats (1);
			}
		}
//-----------------------------------------------------------------------------
//---------------------------------------- setActive
//-----------------------------------------------------------------------------
	@Override
	public void setActive (boolean _bActive, int _appear, int _commentappear)
		{
		// Stored for the superclass and later refreshes.
		active        = _bActive;
		appear        = _appear;
		commentAppear = _commentappear;

		// The typed bit count is editable only for "Other" (allbits 0).
		ni_bits.setActive  (active && parms.allbits == 0, appear);
		// Prefix/postfix matters only when padding is added. For example, with 12 used bits and 16
		// chosen, 16 > 12 enables it; choosing "all bits" gives 12 and disables it.
		dox_lsb.setActive (active && allbits() > ipdata.i_bitsused, appear);
		// Editable only for source 101. With source 99, styleMax(appear,3) raises its appearance.
		ni_date.setActive       (active && parms.dateSource == 101, (parms.dateSource == 99) ? MuiStyle.styleMax(appear,3) : appear);
		dox_palette.setActive    (active, appear);
		dox_planar.setActive  (active, appear);
		dox_2d3d.setActive  (active, appear);
		txt_comment.setActive  (active, appear);
		// The string cards other than the comment follow _commentappear; the comment field uses
		// appear.
		txt_history.setActive  (active, _commentappear);
		txt_observer.setActive (active, _commentappear);
		txt_object.setActive   (active, _commentappear);
		txt_origin.setActive   (active, _commentappear);
		
		dox_allbits.setActive  (active, appear);
		dox_date2Source.setActive     (active, appear);
		dox_date2Style.setActive 	  (active, appear);
		// Follows the same rule as ni_date, using date2Source.
		ni_date2.setActive     (active && parms.date2Source == 101, (parms.date2Source == 99) ? MuiStyle.styleMax(appear,3) : appear);
		
		// Called last so that the superclass applies its own widgets after the FITS ones.
		super.setActive (_bActive, _appear, _commentappear);
		}
//-----------------------------------------------------------------------------
//---------------------------------------- setMuiConstraints
//-----------------------------------------------------------------------------
	@Override
	protected void setMuiConstraints (Object _target)
		{
		// Runs after the superclass so the Date-Obs formatter is rebuilt only for its own targets
		// or a full (null) refresh.
		if (_target != null)
			{
			if (_target == dox_dateStyle)
				{
				
				}
			}

		super.setMuiConstraints(_target);

		// A style change rebuilds the formatter from 's'/'m'.
		if (_target == null || _target == dox_date2Style) ni_date2.setStr(new MoiStrDateX (dateSyleToFormat(parms.date2Style),true,false));
		// With a null target both lines run, so the formatter from date2Format is the one that
		// stays.
		if (_target == null || _target == lst_date2Format) ni_date2.setStr(new MoiStrDateX (parms.date2Format,true,false));
		}
//-----------------------------------------------------------------------------
//---------------------------------------- setDate2
//-----------------------------------------------------------------------------
	protected synchronized void setDate2()
		{
		// Image stamp: the value is cleared to {0,0}; getJpximfileinfo later stamps it.
		if (parms.date2Source == 100)
			{
			long[] times = {0,0};
			ni_date2.setVar (new RefLongsVar (times));
			}
		else
		if (parms.date2Source == 99)
			{
			// Current time: milliseconds now with a zero second long.
			long[] times = {WinPeer.sysTimeMillis(), 0};
			ni_date2.setVar (new RefLongsVar (times));
			}
		else
		if (parms.date2Source == 101)
			{
			// Edited time keeps the user's value; only an all-zero value, as left by source 100,
			// is replaced with now.
			long[] now = (long[])(((RefLongsVar) ni_date2.getTheVar()).get());
			if (now[0] == 0 && now[1] == 0)
				{
				long[] times = {WinPeer.sysTimeMillis(), 0};
				ni_date2.setVar (new RefLongsVar (times));
				}
			}
		// Formats whatever value ended up bound into the Date-Obs card string.
		parms.s.fits_date_obs = ni_date2.getStr().valueStr (ni_date2.getTheVar());
		}
//-----------------------------------------------------------------------------
//---------------------------------------- setDate
//-----------------------------------------------------------------------------
	@Override
	protected synchronized void setDate()
		{
		// The superclass updates ni_date first; its formatted text becomes the FITS date card.
		super.setDate();
		parms.s.fits_date = ni_date.getStr().valueStr (ni_date.getTheVar());
		}
//-----------------------------------------------------------------------------
	private int allbits()
		{
		// Turns the allbits choice into a bit count: 0 gives the typed count, 1 the image's used
		// bits, 8 and 16 themselves. Any other value gives 0.
		switch (parms.allbits)
			{
			case 0:	return parms.s.tiff_bitspersample[0];
			case 1:	return ipdata.i_bitsused;
			case 8:	return  8;
			case 16:	return 16;
			}

		return 0;
		}
//-----------------------------------------------------------------------------
//---------------------------------------- getMuiInput
//-----------------------------------------------------------------------------
	@Override
	protected void getMuiInput (Object _target)
		{
		// Copies every FITS widget into parms before the superclass reads its own inputs.
		parms.s.fits_comment = ((RefString) txt_comment.getTheVar()).get();
		parms.s.fits_history = ((RefString) txt_history.getTheVar()).get();
		parms.s.fits_observer = ((RefString) txt_observer.getTheVar()).get();
		parms.s.fits_object = ((RefString) txt_object.getTheVar()).get();
		parms.s.fits_origin = ((RefString) txt_origin.getTheVar()).get();
		parms.s.tiff_bitspersample[0] = ((RefInt) ni_bits.getTheVar()).get();
		// Recombines the two color choices, for example planar 0 and 2-axis 2 give 2.
		parms.s.fits_colorpacked = dox_planar.getTheVar().get() | dox_2d3d.getTheVar().get();
		parms.saveData  = dox_palette.getTheVar().get();
		parms.allbits  = dox_allbits.getTheVar().get();
		parms.bitslsb  = dox_lsb.getTheVar().get();
		parms.s.fits_date = ni_date.getStr().valueStr (ni_date.getTheVar());
		parms.s.fits_date_obs = ni_date2.getStr().valueStr (ni_date2.getTheVar());
		// Superclass input is read before the Date-Obs fields below.
		super.getMuiInput(_target);

		// Date-Obs settings are read after the superclass call.
		parms.date2Source  = dox_date2Source.getTheVar().get();
		try
			{
			// Only read when the list holds items. A non-DateFormat value raises
			// ClassCastException, which is ignored, leaving the previous format.
			if (lst_date2Format.getItemCount() > 0) parms.date2Format = (DateFormat)lst_date2Format.getTheVar().get();
			}
		catch (ClassCastException _cc)
			{
			}
		// When the style box has items, the format is rebuilt from the style, replacing any value
		// taken from lst_date2Format above.
		if (dox_date2Style.getItemCount() > 0)
			{
			parms.date2Style = dox_date2Style.getTheVar().get();
			parms.date2Format = dateSyleToFormat (parms.date2Style);			
			}
		}
//-----------------------------------------
//--------------------------------------------------------- muiAction
//-----------------------------------------------------------------------------
	@Override
	public void muiAction(Object source, Object event,Object obj)
		{
		// The superclass handles the event first, so parms already holds the new source, style or
		// format when setDate2 runs.
		super.muiAction(source,event,obj);
		if (source == dox_date2Source || source == dox_date2Style || source == lst_date2Format) setDate2();
		}
//-----------------------------------------------------------------------------
//---------------------------------------- setDates
//-----------------------------------------------------------------------------
	@Override
	protected void setDates()
		{
		super.setDates();
		// Only the current-time source needs a new time on each refresh; edited and image-stamp
		// values are left alone.
		if (parms.date2Source == 99) setDate2();
		}
//-----------------------------------------------------------------------------
//---------------------------------------- getJpximfileinfo
//-----------------------------------------------------------------------------
	@Override
	public Jpximfileinfo getJpximfileinfo()
		{
		// Works on a clone so the panel's own parms keep the user's choices rather than the
		// computed values.
		Jpximfileinfo ifi = (Jpximfileinfo)parms.s.clone();

		// The saveData choice (0 image data, 1 palette) is written into bmp_palette.
		ifi.bmp_palette		    = parms.saveData;
		// Element 0 carries the resolved bit count and element 1 the alignment: 1 by default, -1
		// only for prefix zero bits when padding is added. Example: 12 used bits, 16 chosen,
		// prefix gives {16, -1}.
		ifi.tiff_bitspersample[0]  = allbits();
		ifi.tiff_bitspersample[1]  = 1;
		if (parms.bitslsb  == -1 && allbits() > ipdata.i_bitsused) ifi.tiff_bitspersample[1]  = -1;

		// Both current-time and image-stamp sources are stamped here with the time of this call.
		if (parms.dateSource == 100 ||
			 parms.dateSource == 99)
			{
			long[] times = {WinPeer.sysTimeMillis(), 0};
			ifi.fits_date = ni_date.getStr().valueStr (new RefLongsVar (times));
			}

		// Date-Obs follows the same rule using ni_date2's formatter.
		if (parms.date2Source == 100 ||
			 parms.date2Source == 99)
			{
			long[] times = {WinPeer.sysTimeMillis(), 0};
			ifi.fits_date_obs = ni_date2.getStr().valueStr (new RefLongsVar (times));
			}
		
		if (parms.addSettings != 0 && captureParameters != null)
			{
			// Capture settings selected by the addSettings bit mask are fetched as text for the
			// comment card.
			String st_addSettings = captureParameters.getCaptureParameters (parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
			if (st_addSettings != null)
				{
				// With no comment, the settings become the whole comment plus a newline.
				if (ifi.fits_comment == null)
					ifi.fits_comment = st_addSettings + "\n";
				else
					{
					// A comment such as "abc" gets a newline first, giving "abc\n" followed by the
					// settings and "\n". An empty comment gets no extra newline.
					if (ifi.fits_comment.length() > 0 && !ifi.fits_comment.endsWith("\n"))
						ifi.fits_comment = ifi.fits_comment + "\n";
					ifi.fits_comment = ifi.fits_comment + st_addSettings + "\n";
					}
				}
			}

		return ifi;
		}
//-----------------------------------------------------------------------------
//---------------------------------------- getImageFitsParms
//-----------------------------------------------------------------------------
	public ImageFitsParms getImageFitsParms()
		{
		// Clones the whole parms rather than only parms.s, and leaves the date cards as they are.
		ImageFitsParms ifparms = (ImageFitsParms)parms.clone();

		ifparms.s.bmp_palette		    = parms.saveData;
		// Bit count and alignment follow the same rules as getJpximfileinfo.
		ifparms.s.tiff_bitspersample[0]  = allbits();
		ifparms.s.tiff_bitspersample[1]  = 1;
		if (parms.bitslsb  == -1 && allbits() > ipdata.i_bitsused) ifparms.s.tiff_bitspersample[1]  = -1;
		
		// Appends capture settings to the comment in the same way as getJpximfileinfo.
		if (parms.addSettings != 0 && captureParameters != null)
			{
			String st_addSettings = captureParameters.getCaptureParameters (parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
			if (st_addSettings != null)
				{
				if (ifparms.s.fits_comment == null)
					ifparms.s.fits_comment = st_addSettings + "\n";
				else
					{
					if (ifparms.s.fits_comment.length() > 0 && !ifparms.s.fits_comment.endsWith("\n"))
						ifparms.s.fits_comment = ifparms.s.fits_comment + "\n";
					ifparms.s.fits_comment = ifparms.s.fits_comment + st_addSettings + "\n";
					}
				}
			}

		return ifparms;
		}
//-----------------------------------------------------------------------------
	}
