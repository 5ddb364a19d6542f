/*
 * Builds the TIFF options panel of an image save dialog and turns the user's choices into TIFF
 * header settings. The constructors take stored or supplied ImageTiffParms and reset them for the
 * running application through fixParms. They then create one Mui control per setting, most of them
 * seeded from a parms field, and place the controls in titled boxes on the pages of a MuiCard.
 * While the panel is open, getMuiInput copies control values back into parms, setMuiConstraints
 * switches off EPIX compression when more than 12 bits are saved, and setActive enables controls
 * that depend on other choices. getJpximfileinfo and getImageTiffParms derive the final tag
 * values, and dispose hands parms back as the kept copy for the next panel.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.text.DateFormat;

class ImageTiffSavePanel extends ImageFormatSavePanel implements MuiInputee
    {
    /**
     * Bit count used only when the Other bits choice (allbits 0) is selected, limited to 1..16; it
     * is placed in the layout only for the XXAP, ICAS and WatchGuard styles.
     */
    protected MuiNumInput ni_bits;
    /**
     * Resolution values, enabled only while the resolution tag is on, and the strip size, enabled
     * only while the default strip size is off.
     */
    protected MuiNumInput ni_xres, ni_yres, ni_stripsize;

    /**
     * The resolution unit selector exists only without the Narrow option; the compression
     * selector's item values are the TIFF compression codes written to the file.
     */
    protected MuiDoxInput dox_restype, dox_compress;
    /**
     * Resolution unit list used in place of dox_restype under the Narrow option; the if/else in
     * the constructor creates exactly one of the two.
     */
    protected MuiListInput lst_restype;

    /**
     * Toggles for the palette, the resolution tag and the default strip size; their variables hold
     * 1 for on and 0 for off.
     */
    protected MuiOnInput on_pallete, on_restag, on_dfltstrip;

    /**
     * String tags; empty strings are left out of the file settings by getJpximfileinfo and
     * getImageTiffParms.
     */
    protected MuiTextInput txt_desc, txt_cr, txt_soft;
    /**
     * Selected bits choice, decoded into a real bit count by allbits().
     */
    protected MuiDoxInput dox_allbits;
    /**
     * Zero padding side: 1 pads after the data bits, -1 before.
     */
    protected MuiDoxInput dox_lsb;

    /**
     * The same object as super.parms, typed as ImageTiffParms; fixParms assigns it, so it is null
     * until fixParms runs.
     */
    protected ImageTiffParms parms;
    /**
     * Source image; its i_bitsused is the depth behind the all-bits choice and decides whether the
     * EPIX compression items start enabled.
     */
    protected Jpximagedata ipdata;

    /**
     * Thread count picker, null unless options contains ThreadSelect.
     */
    protected PickThreadPanel lst_threadN;

    /**
     * In the shown code this only adds a Big prefix to the card page titles.
     */
    protected boolean isBigTiff;

    /**
     * Prepares parms for this application: a full reset of bits, padding and resolution happens
     * only when parms was last set up under another application ID, while the bit limit for
     * CView/PuttFit styles and the software tag are applied every time.
     */
    private void fixParms (Jpximagedata ipdata,
                           Jpximagedata maskData, double xres)
      {
	parms = (ImageTiffParms) super.parms;
	// Running the reset once per application ID lets later panels keep the user's edits stored in
	// the kept copy.
	if (parms.idXXAP != XXAP.getID())
	  {
	    // allbits 1 means save every bit the image uses; bitslsb 1 selects the Postfix choice
	    // (zeros after the data bits).
	    parms.allbits = 1;
	    parms.bitslsb = 1;
	    // bitsforbits records the image depth seen at the last reset, so the per-sample bit count
	    // is replaced only when that depth changed.
	    if (parms.bitsforbits != ipdata.i_bitsused)
		    parms.s.tiff_bitspersample [0]
			= ipdata.i_bitsused;
	    parms.bitsforbits = ipdata.i_bitsused;
	    // Unit 1 is the TIFF code for no absolute unit, so xres and yres express an aspect ratio.
	    parms.s.tiff_resolutionunit = 1;
	    // Maps res to a ratio: 0 turns the tag off at 1:1, 3 gives xres 3 and yres 1, and 0.5
	    // gives xres 1 and yres 1/0.5 = 2.
	    if (xres == 0.)
	      {
		parms.useres = 0;
		parms.xres = 1.;
		parms.yres = 1.;
	      }
	    else if (xres > 1.)
	      {
		parms.useres = 1;
		parms.xres = xres;
		parms.yres = 1.;
	      }
    	    else
	      {
		parms.useres = 1;
		parms.xres = 1.;
		parms.yres = 1. / xres;
	      }
            parms.idXXAP = XXAP.getID();
	  }
        // These styles offer only 8 and 16 in the bits selector, so any other stored value,
        // including 1 from the reset above, becomes 8.
        if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle())
          {
            if (parms.allbits != 8 && parms.allbits != 16)
              parms.allbits = 8;
          }
	// The software tag is rewritten on each panel build, so an edited value from an earlier
	// session is replaced.
	parms.s.tiff_software = "EPIX(R) " + XXAP.getSoftNTV ();
      }

    /**
     * Adopts the given parameters, or the kept copy when null, and resets them with no resolution;
     * this constructor builds no controls.
     */
    public ImageTiffSavePanel (Jpximagedata ipdata, Jpximagedata maskData,
			       ImageTiffParms parms)
      {
	super(parms!=null?parms:
	      ImageTiffParms.getKeeperCopy ());
	fixParms (ipdata, maskData, 0.);
      }

    /**
     * Defaults options to an empty string, so none of the Narrow, Short, ThreadSelect, I/OBuffer
     * or FileDate layout options apply.
     */
    public ImageTiffSavePanel (Jpximagedata ipdata, Jpximagedata maskData,
			       ImageTiffParms parms, String prefix, double res)
      {
	this (ipdata, maskData, parms, prefix, "", res);
      }

    public ImageTiffSavePanel (Jpximagedata ipdata, Jpximagedata maskData,
			       ImageTiffParms parms, String prefix,
			       String options, double res)
      {
        // No capture parameters, so no settings text is appended to the description.
        this (ipdata, maskData, parms, prefix, options, res, null);
      }

    public ImageTiffSavePanel (Jpximagedata ipdata, Jpximagedata maskData,
			       ImageTiffParms parms, String prefix,
			       String options, double res, 
                               ImageFileCaptureParameters captureParameters)
      {
        // Defaults to an ordinary TIFF rather than BigTIFF page titles.
        this (ipdata, maskData, parms, prefix, options, res, false,
              captureParameters);
      }
    /**
     * Builds the full panel; options is searched for substrings such as Narrow, Short,
     * ThreadSelect, I/OBuffer, FileDate and HideDisabledPallete that change widths, pages and
     * which controls appear.
     */
    public ImageTiffSavePanel (Jpximagedata ipdata, Jpximagedata maskData,
			       ImageTiffParms parms, String prefix,
			       String options, double res, boolean isBigTiff,
                               ImageFileCaptureParameters captureParameters)
      {
	super(parms!=null?parms:
	      ImageTiffParms.getKeeperCopy (),
	      prefix, options, captureParameters,
              "Desc. Tag", "Description Tag");
        this.ipdata = ipdata;
        this.isBigTiff = isBigTiff;

	// fixParms must run before any control is built, since every control below reads its starting
	// value from this.parms.
	fixParms (ipdata, maskData, res);
	
	MoiFrases frases = new MoiFrases(getClass()); // local phrase finder
        // Seeded from tiff_bitspersample[0], which after a reset equals the image's bits used.
        ni_bits = new MuiNumInput (this, frases,
				   "Save Bits per Pixie",
				   prefix+"Save Bits per Pixie",
				   new RefIntVar (this.parms.s.tiff_bitspersample [0]),
				   new MoiConstraintLong (1, 16),
				   new MoiStrLong (10, false),
				   new MoiIncDecLong (1),
				   MuiStyle.intWidth * 3 / 4,
				   4259872);

        // These styles get four choices: all bits (1), 8, 16 and Other (0), and Other enables
        // ni_bits in setActive.
        if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || 
            XXAP.isWatchGuardStyle())
          {
            dox_allbits = new MuiDoxInput (this, 
                                           new RefIntVar (this.parms.allbits),
                                           -1,
                                           true,
                                           0);
            dox_allbits.addItem (frases, "Save All Bits per Pixie",
                                 prefix+"Save All Bits per Pixie", 1, true);
            dox_allbits.addItem (frases, "Save 8 Bits per Pixie",
                                 prefix+"Save 8 Bits per Pixie", 8, true);
            dox_allbits.addItem (frases, "Save 16 Bits per Pixie",
                                 prefix+"Save 16 Bits per Pixie", 16, true);
            dox_allbits.addItem (frases, "Save Other Bits per Pixie",
                                 prefix+"Save Other Bits per Pixie", 0, true);
            dox_allbits.fixVar ();
          }
        // Only 8 and 16 are offered here, matching the clamp fixParms applies for these styles.
        if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle())
          {
            dox_allbits = new MuiDoxInput (this, 
                                           new RefIntVar (this.parms.allbits),
                                           -1,
                                           true,
                                           0);
            dox_allbits.addItem (frases, "Save 8 Bits per Pixie",
                                 prefix+"Save 8 Bits per Pixie", 8, true);
            dox_allbits.addItem (frases, "Save 16 Bits per Pixie",
                                 prefix+"Save 16 Bits per Pixie", 16, true);
            dox_allbits.fixVar ();
          }

        // The padding side matters only when more bits are saved than the image uses, which is
        // when setActive enables this control.
        dox_lsb = new MuiDoxInput (this, 
                                   new RefIntVar (this.parms.bitslsb),
                                   -1,
                                   true,
                                   0);
        dox_lsb.addItem (frases, "Postfix 0 bits",
                         prefix+"Postfix 0 bits", 1, true);
        dox_lsb.addItem (frases, "Prefix 0 bits",
                         prefix+"Prefix 0 bits", -1, true);
        dox_lsb.fixVar ();

	// Starts on only if a palette was requested, the image has one pixie per pixel and maskData
	// exists; the same pixie and mask test decides whether the toggle is enabled.
	on_pallete = new MuiOnInput (this, 
				new RefIntVar (
					(this.parms.s.tiff_palette != 0 &&
					 ipdata.pixies == 1 &&
					 maskData != null) ? 1 : 0),
				     1, 1, frases,
                                     XXAP.getCompiledVersion () <= 22 ?
				     "Save with Palette" :
				     "Save w. Palette Data",
                                     XXAP.getCompiledVersion () <= 22 ?
				     prefix+"Save with Palette" :
                                     prefix+"Save w. Palette Data",
				     true,
				     ipdata.pixies == 1 && maskData != null,
				     48);

	// Under the Narrow option all three string tag fields get half the normal width.
	txt_soft = new MuiTextInput (this, frases, "Software Tag",
				     prefix+"Software Tag",
				     new RefStringVar (this.parms.s.tiff_software),
				     new MoiStrTextHex (1, 97),
			       	
                                     options.indexOf ("Narrow")>=0?
                                         MuiStyle.strWidth/2:
                                         MuiStyle.strWidth,
                                     false,
                                     3);

	txt_desc = new MuiTextInput (this, frases, "Image Description Tag",
				     prefix+"Image Description Tag",
				     new RefStringVar (this.parms.s.tiff_description),
				     new MoiStrTextHex (1, 97),
                                     options.indexOf ("Narrow")>=0?
                                         MuiStyle.strWidth/2:
                                         MuiStyle.strWidth,
                                     true,
                                     0);

	txt_cr = new MuiTextInput (this, frases, "Copyright Notice Tag",
				   prefix+"Copyright Notice Tag",
				   new RefStringVar (this.parms.s.tiff_copyright),
				   new MoiStrTextHex (1, 97),
                                     options.indexOf ("Narrow")>=0?
                                         MuiStyle.strWidth/2:
                                         MuiStyle.strWidth,
                                     true,
                                     0);
	// ni_date is created by the base class; only its labels are set here.
	ni_date.setLabels (frases, "Date&Time Tag", prefix+"Date/Time Tag");

	on_restag = new MuiOnInput (this, 
				    new RefIntVar (this.parms.useres),
				    1, 1, frases,
                                     "Use Resolution Tag",
				     prefix+"Use Resolution Tag",
				     true, true, 48);
	// Both resolution fields accept any non-negative double and step by 0.1.
	ni_xres = new MuiNumInput (this, frases,
				   "Horizontal Resolution Tag",
				   prefix+"Horizontal Resolution",
				   new RefDblVar (this.parms.xres),
				   new MoiConstraintDbl (0, Double.MAX_VALUE),
				   new MoiStrDbl (103, 4, MuiStyle.intWidth),
				   new MoiIncDecDbl (0.1),
				   MuiStyle.intWidth,
				   4259840);
	ni_yres = new MuiNumInput (this, frases,
				   "Vertical Resolution Tag",
				   prefix+"Vertical Resolution",
				   new RefDblVar (this.parms.yres),
				   new MoiConstraintDbl (0, Double.MAX_VALUE),
				   new MoiStrDbl (103, 4, MuiStyle.intWidth),
				   new MoiIncDecDbl (0.1),
				   MuiStyle.intWidth,
				   4259840);

        if (options.indexOf ("Narrow")>=0)
          {
            // Starts at unit 1 rather than from parms, and the chosen unit is not stored back into
            // parms by getMuiInput.
            lst_restype = new MuiListInput (this, 
                                            new RefIntVar (1), frases,
                                            "Resolution Tag Units",
                                            prefix+"Resolution Units",
                                            MuiStyle.intWidth,
                                            true,
                                            0);
            lst_restype.addItem (frases,
                                 ShowFileTIFFInfo.resunitName (1), 1);
            lst_restype.addItem (frases,
                                 ShowFileTIFFInfo.resunitName (2), 2);
            lst_restype.addItem (frases,
                                 ShowFileTIFFInfo.resunitName (3), 3);
            lst_restype.fixVar ();
          }
        else
          {
            dox_restype = new MuiDoxInput (this, 
                                           new RefIntVar (1),
                                           -1,
                                           true,
                                           0);
            // Values 1, 2 and 3 follow the TIFF ResolutionUnit codes for none, inch and
            // centimeter, as the item keys name them.
            dox_restype.addItem (null,
                                 ShowFileTIFFInfo.resunitName (1),
                                 prefix+"Dimensionless Ratio", 1, true);
            dox_restype.addItem (null,
                                 ShowFileTIFFInfo.resunitName (2),
                                 prefix+"Inches", 2, true);
            dox_restype.addItem (null,
                                 ShowFileTIFFInfo.resunitName (3),
                                 prefix+"Centimeters", 3, true);
            dox_restype.fixVar ();
          }

	// Item values 1, 32773 and 5 are the TIFF codes for no compression, PackBits and LZW; the
	// other items use the values their labels name.
	dox_compress = new MuiDoxInput (this, 
					new RefIntVar (this.parms.s.tiff_compression),
					-1, true,
					0);
						dox_compress.addItem (frases,
									   "Compression: None",
							  prefix+"Compression: None",
							  1, true);
	dox_compress.addItem (frases,
							  "Compression: PackBits Lossless",
							  prefix+"Compression: Pack Bits",
							  32773, true);
	// The EPIX items start enabled only for images of at most 12 bits; setActive later re-checks
	// against the bits actually saved.
	dox_compress.addItem (frases,
							  "Compression: EPIX"+((char)0xAE)+" Lossless",
							  prefix+"Compression: EPIX"+((char)0xAE)+" Lossless",
							  32885, ipdata.i_bitsused <= 12);
	dox_compress.addItem (frases,
							  "Compression: EPIX"+((char)0xAE)+" Lossless-HP",
							  prefix+"Compression: EPIX"+((char)0xAE)+" Lossless-HP",
							  33397, ipdata.i_bitsused <= 12);
						dox_compress.addItem (frases,
							  "Compression: LZW Lossless",
							  prefix+"Compression: LZW",
							  5, true);
						dox_compress.addItem (frases,
							  "Compression: LZW-HP Lossless",
							  prefix+"Compression: LZW",
							  517, true);
	dox_compress.fixVarActive ();

					// While this is on, the strip size field is disabled and the file settings use
					// strip size 0.
					on_dfltstrip = new MuiOnInput (this,
							  new RefIntVar (this.parms.usedfltstrip),
							  1, 1,
							  frases,
							  "File Strip Size: Default",
								  prefix+"Use Default Strip Size",
							  true, true,
							  48);

					// Accepts 0 up to the largest int and steps by 4096.
					ni_stripsize = new MuiNumInput (this,
									frases,
									"",
									"File Strip Size",
									prefix+"File Strip Size",
									new RefIntVar (this.parms.s.tiff_maxstripsize),
									new MoiConstraintLong (0, 2147483647),
									new MoiStrLong (10, false),
									new MoiIncDecLong (4096),
									MuiStyle.intWidth,
									true,
									4259840);

        if (options.indexOf ("ThreadSelect")>=0)
          {
            // The picker is enabled unless the program runs in Ltd or Lite mode.
            lst_threadN = new PickThreadPanel (this,
                                               new RefIntVar (this.parms.threadN),
                                               frases,
                                               "Process Threads",
                                               prefix+"Process Threads",
                                               MuiStyle.intWidth,
                                               !(XxapIpr.isLtdMode (false) ||
                                                 XxapIpr.isLiteMode (false)),
                                               32,
                                               7);
            lst_threadN.fixVar ();
          }

        // Reads all controls once so parms matches what they show before layout and before the
        // constraint pass at the end.
        getMuiInput (null);

        // The Bits box always holds the bits choice and padding side; the free bit count is added
        // only for styles that offer Other.
        MuiBoxN bitsBox = new MuiBoxN (frases, 
                                       "Bits",
                                       new GridBagLayout ());
        AwtX.gridBagAdd (bitsBox, 0, GridBagConstraints.RELATIVE,
                         1, 4,
                         GridBagConstraints.EAST,
                         dox_allbits);
        AwtX.gridBagAdd (bitsBox, 1, GridBagConstraints.RELATIVE,
                         1, 2,
                         GridBagConstraints.EAST,
                         dox_lsb);
        if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || 
            XXAP.isWatchGuardStyle())
          {
            AwtX.gridBagAdd (bitsBox, 1, GridBagConstraints.RELATIVE,
                             1, 2,
                             GridBagConstraints.EAST,
                             ni_bits);
          }

        // The palette box is dropped only when the palette toggle is disabled and options asks to
        // hide it.
        MuiBoxN paletteBox = new MuiBoxN (frases,
                                          "Palette",
                                          new GridBagLayout ());
        AwtX.gridBagAdd (paletteBox, 0, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         on_pallete);
        if (on_pallete.getActive () ||
            options.indexOf ("HideDisabledPallete") < 0)
          {
          }
        else
          paletteBox = null;

        // thePanel collects the string tags and the added settings choices, and is shown inside a
        // scroll panel.
        MuiPanel thePanel = new MuiPanel (new GridBagLayout ());

        AwtX.gridBagAdd (thePanel,
			 0, GridBagConstraints.RELATIVE,
			 2, 1,
			 GridBagConstraints.EAST,
			 txt_soft);

        AwtX.gridBagAdd (thePanel,
			 0, GridBagConstraints.RELATIVE,
			 2, 1,
			 GridBagConstraints.EAST,
			 txt_cr);
        AwtX.gridBagAdd (thePanel,
                         0, GridBagConstraints.RELATIVE,
                         2, 1,
                         GridBagConstraints.EAST,
			 txt_desc);
        // Narrow places the whole gon_addSettings group in one cell; otherwise its text fields and
        // single components are laid out in two columns.
        if (options.indexOf ("Narrow")>=0)
          {
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 5,
                             GridBagConstraints.EAST,
			     gon_addSettings);
          }
        else
          {
            AwtX.gridBagAdd (thePanel,
                             1, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             txt_addACASettings);
            AwtX.gridBagAdd (thePanel,
                             1, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             txt_addCamSettings);
            AwtX.gridBagAdd (thePanel,
                             1, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             txt_addTTGSettings);
            AwtX.gridBagAdd (thePanel,
                             1, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             txt_addADCSettings);
            AwtX.gridBagAdd (thePanel,
                             1, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             txt_addCamStatus);
            AwtX.gridBagAdd (thePanel,
                             1, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             txt_addCamInfo);
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             gon_addSettings.getComponent1(8,8));
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             gon_addSettings.getComponent1(1,1));
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             gon_addSettings.getComponent1(4,4));
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             gon_addSettings.getComponent1(2,2));
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             gon_addSettings.getComponent1(16,16));
            AwtX.gridBagAdd (thePanel,
                             0, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             gon_addSettings.getComponent1(32,32));
          }

        // Date box: the date field spans both columns, with format and source selectors on the
        // next row.
        MuiBoxN dateBox = new MuiBoxN (frases,
                                       "Date&Time Tags",
                                       new GridBagLayout ());

        AwtX.gridBagAdd (dateBox, 0, GridBagConstraints.RELATIVE,
                         2, 1,
                         GridBagConstraints.CENTER,
                         ni_date);
        AwtX.gridBagAdd (dateBox,
			 0, GridBagConstraints.RELATIVE,
			 1, 1,
			 GridBagConstraints.EAST,
			 dox_dateStyle,
                         MuiStyle.getScaledVerticalInsets (100));
        AwtX.gridBagAdd (dateBox,
                         1, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         dox_dateSource,
                         MuiStyle.getScaledVerticalInsets (100));

        // Resolution box; the unit selector goes to the right of the values, or the unit list
        // below them under Narrow.
        MuiBoxN resBox = new MuiBoxN (frases,
                                      "Resolution Tag",
                                      new GridBagLayout ());
        AwtX.gridBagAdd (resBox,
                         0, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         on_restag);
        AwtX.gridBagAdd (resBox,
                         0, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         ni_xres);
        AwtX.gridBagAdd (resBox,
                         0, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         ni_yres);
        if (dox_restype != null)
          AwtX.gridBagAdd (resBox,
                           1, GridBagConstraints.RELATIVE,
                           1, 3,
                           GridBagConstraints.EAST,
                           GridBagConstraints.NONE, dox_restype, new Insets(0,10,0,0));
        if (lst_restype != null)
          AwtX.gridBagAdd (resBox,
                           0, GridBagConstraints.RELATIVE,
                           1, 1,
                           GridBagConstraints.EAST,
                           lst_restype);

        MuiBoxN compBox = new MuiBoxN (frases,
                                       "Compression",
                                       new GridBagLayout ());

	AwtX.gridBagAdd (compBox,
			 0, GridBagConstraints.RELATIVE,
			 1, 1,
			 GridBagConstraints.EAST,
			 dox_compress);

        // The I/O box is built in every case but becomes a card page only under the conditions
        // checked further down.
        MuiBoxN ioBox = new MuiBoxN (frases,
                                     "I/O Options",
                                     new GridBagLayout ());
        AwtX.gridBagAdd (ioBox, 2, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         on_dfltstrip);
        AwtX.gridBagAdd (ioBox, 2, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         ni_stripsize);
        if (options.indexOf ("I/OBuffer")>=0)
          {
            AwtX.gridBagAdd (ioBox, 2, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             on_bufiodefault);
            AwtX.gridBagAdd (ioBox, 2, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             ni_bufiosize);
          }
        if (options.indexOf ("ThreadSelect")>=0)
          {
            AwtX.gridBagAdd (ioBox, 2, GridBagConstraints.RELATIVE,
                             1, 1,
                             GridBagConstraints.EAST,
                             lst_threadN,
                             MuiStyle.getScaledVerticalInsets (150));
          }
        AwtX.gridBagAdd (ioBox, 
                         1, GridBagConstraints.RELATIVE,
                         1, 1,
                         GridBagConstraints.EAST,
                         new Label (""));
        // The file date selector is added only when options asks for it.
        if (options.indexOf ("FileDate")>=0)
          {
            AwtX.gridBagAdd (ioBox, 
                             0, GridBagConstraints.RELATIVE,
                             1, 3,
                             GridBagConstraints.WEST,
                             dox_fileDate);
          }

        MuiCard card = new MuiCard (131072);

        // BigTIFF only changes page titles, for example BigTIFF What instead of TIFF What.
        String bigPrefix = isBigTiff ? "Big" : "";
        // The What page exists only for the style families that created dox_allbits; the
        // CView/PuttFit variant leaves out the palette box.
        if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || 
            XXAP.isWatchGuardStyle())
          card.addCard (frases, bigPrefix+"TIFF What", 
                        new MuiGridBagPanel (10,
                                             1, 1., 1.,
                                             bitsBox,
                                             paletteBox));
	else if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle())
          card.addCard (frases, bigPrefix+"TIFF What", 
                        new MuiGridBagPanel (10,
                                             1, 1., 1.,
                                             bitsBox));
        // Short puts the string tags and the resolution box on separate pages; otherwise they
        // share one page.
        if (options.indexOf ("Short")>=0)
	  {
            card.addCard (frases, bigPrefix+"TIFF With", 
			  new MuiBox1 (frases,
				       "String Tags",
				       new MuiScrollPanel (thePanel,
							   0,
							   2)));
            card.addCard (frases, bigPrefix+"TIFF Aspect", resBox);
	  }
        else
	  {
	    card.addCard (frases,  bigPrefix+"TIFF With",
	      new MuiGridBagPanel (10,
		1, 1., 1.,
		new MuiBox1  (frases, "String Tags",
                                 new MuiScrollPanel (thePanel,
                                                     0,
                                                     2)),
                                resBox));
	  }
        card.addCard (frases,  bigPrefix+"TIFF Date", dateBox);
        card.addCard (frases,  bigPrefix+"TIFF How", compBox);
        // The I/O page appears only for the XXAP, ICAS and WatchGuard styles, and only if options
        // includes I/OBuffer or FileDate.
        if ((XXAP.isXXAPStyle() || 
             XXAP.isICASStyle() ||
             XXAP.isWatchGuardStyle()) &&
            (options.indexOf ("I/OBuffer")>=0 || options.indexOf ("FileDate")>=0))
          card.addCard (frases,  bigPrefix+"TIFF I/O", ioBox);

        // The card fills the whole panel, stretching with weights 1 in both directions.
        swingSetLayout (new GridBagLayout ());

	AwtX.gridBagAdd (this,
			 0, GridBagConstraints.RELATIVE,
			 1, 1,
			 1., 1., 
			 GridBagConstraints.EAST,
			 GridBagConstraints.BOTH,
			 card);

	// The constraint pass runs after every control it touches exists; null asks for all
	// constraints, including the date formatter.
	setMuiConstraints (null);
	setMuiDisable ();
        setDate ();
        setAddSettings ();
        startrun ();
      }

    /**
     * Supplies the date format choices; item values are the characters t, m and u stored as ints,
     * which dateSyleToFormat maps back to formats.
     */
    protected void buildDateStyle (ImageFormatParms baseParms,
                                   MoiFrases frases, String prefix)
      {
        dox_dateStyle = new MuiDoxInput (this,
                                     new RefIntVar (baseParms.dateStyle),
                                     -1,
                                     true,
                                     0);
        dox_dateStyle.addItem (frases,
			   "TIFF Compliant",
                           prefix+"Date&Time Format: TIFF Compliant",
			   't', true);
        dox_dateStyle.addItem (frases,
			   "TIFF.msec",
                           prefix+"Date&Time Format: TIFF.millisec.",
			   'm', true);
        dox_dateStyle.addItem (frases,
			   "TIFF.msec.\u00b5sec",
                           prefix+"Date&Time Format: TIFF.millisec.microsec.",
			   'u', true);
        dox_dateStyle.fixVar ();
      }

    /**
     * Stores parms as the kept copy, so the next panel built with null parms starts from these
     * choices, before the base class disposes the rest.
     */
    public void dispose ()
	{
	  ImageTiffParms.setKeeper (parms);
	  super.dispose ();
	}

    protected DateFormat dateSyleToFormat (int ds)
        {
	  switch (ds)
	    {
	    case 'm' :
	      return (ImageTiffIO.enumDateFormats (1));
	    case 'u' :
	      return (ImageTiffIO.enumDateFormats (0));
	    default :
	      return (ImageTiffIO.enumDateFormats (2));
	    }
        }

    /**
     * Reapplies cross-field rules; o1 is the control that changed, or null to apply every rule.
     */
    protected void setMuiConstraints (Object o1)
	{
          // EPIX compression is offered only up to 12 bits, so choosing 16 bits while 32885 is
          // selected resets compression to 1 (none) and reloads the selector.
          if (allbits () > 12 &&
              (parms.s.tiff_compression == 32885 ||
               parms.s.tiff_compression == 33397))
            {
              parms.s.tiff_compression = 1;
              dox_compress.setVar (new RefIntVar (parms.s.tiff_compression));
	    }

          // The date field's formatter follows the date style, so it is rebuilt only on a full
          // pass or a style change.
          if (o1 == null || o1 == dox_dateStyle)
	    ni_date.setStr (new MoiStrDateX (dateSyleToFormat (parms.dateStyle),
					     true, false));
          super.setMuiConstraints (o1);
	}

    /**
     * After the base class updates the date field, its formatted text is stored as parms.date,
     * which getJpximfileinfo uses for fixed date sources.
     */
    protected synchronized void setDate ()
	{
	  super.setDate ();
	  parms.date = ni_date.getStr ().valueStr (ni_date.getTheVar ());
	}

    /**
     * Enables each control from active and the current parms: dependent fields turn on only when
     * the setting they rely on allows them.
     */
    public void setActive (boolean active, int rup, int commentRup)
    {
      this.active = active;
      this.appear = rup;
      this.commentAppear = commentRup;

      // ni_bits is editable only for the Other choice (allbits 0), the strip size only with the
      // default strip off, and the resolution fields only with the tag on.
      ni_bits.setActive (active && parms.allbits == 0, rup);
      ni_stripsize.setActive (active && parms.usedfltstrip == 0, rup);
      ni_xres.setActive (active && parms.useres != 0, rup);
      ni_yres.setActive (active && parms.useres != 0, rup);
      if (dox_restype != null)
        dox_restype.setActive (active && parms.useres != 0, rup);
      if (lst_restype != null)
        lst_restype.setActive (active && parms.useres != 0, rup);
      // Padding matters only when more bits are saved than the image uses: a 10-bit image saved at
      // 16 bits enables it, while all bits gives 10, not above 10, and disables it.
      dox_lsb.setActive (active && allbits () > ipdata.i_bitsused, rup);

      // Enables each compression item by its code, repeating the 12-bit limit on the EPIX items
      // against the bits actually saved.
      dox_compress.setActive1 (active, 1, rup);
      dox_compress.setActive1 (active, 32773, rup);
      dox_compress.setActive1 (active && allbits() <= 12, 32885, rup);
      dox_compress.setActive1 (active && allbits() <= 12, 33397, rup);
      dox_compress.setActive1 (active, 5, rup);
      dox_compress.setActive1 (active, 517, rup);
      on_pallete.setActive (active, rup);
      on_restag.setActive (active, rup);
      on_dfltstrip.setActive (active, rup);
      dox_allbits.setActive (active, rup);
      txt_cr.setActive (active, rup);
      txt_soft.setActive (active, rup);
      // The description follows commentRup instead of rup.
      txt_desc.setActive (active, commentRup);
      if (lst_threadN != null)
        lst_threadN.setActive (active, rup);

      super.setActive (active, rup, commentRup);
    }

    /**
     * Copies every control's value into parms, then lets the base class read its own controls.
     */
    protected void getMuiInput (Object o1)
	{
	  parms.s.tiff_description =
	      ((RefString)txt_desc.getTheVar ()).get ();
	  parms.s.tiff_copyright =
	      ((RefString)txt_cr.getTheVar ()).get ();
	  parms.s.tiff_compression =
	      dox_compress.getTheVar().get ();
	  parms.s.tiff_maxstripsize =
	      ((RefInt)ni_stripsize.getTheVar()).get ();
	  // A disabled palette toggle leaves the stored palette choice unchanged, so it survives for
	  // images where a palette applies.
	  if (on_pallete.getActive ())
	      parms.s.tiff_palette =
		on_pallete.getTheVar().get ();
	  parms.s.tiff_bitspersample [0] =
	      ((RefInt)ni_bits.getTheVar()).get ();
	  parms.allbits =
              dox_allbits.getTheVar ().get ();
	  parms.bitslsb =
              dox_lsb.getTheVar ().get ();
	  parms.useres =
	      on_restag.getTheVar ().get ();
	  parms.usedfltstrip =
	      on_dfltstrip.getTheVar ().get ();
	  parms.xres =
              ((RefDbl)ni_xres.getTheVar ()).get ();
	  parms.yres =
	      ((RefDbl)ni_yres.getTheVar ()).get ();
	  parms.date =
	      ni_date.getStr ().valueStr (ni_date.getTheVar ());

          if (lst_threadN != null)
            parms.threadN = lst_threadN.getTheVar ().get ();
	  super.getMuiInput (o1);
	}


    /**
     * Turns the bits choice into a bit count: 0 reads ni_bits, 1 gives the image's bits used, 8
     * and 16 give themselves, and any other value gives 0.
     */
    private int allbits ()
        {
          switch (parms.allbits)
            {
            case(0):
              return (((RefInt)ni_bits.getTheVar()).get ());
            case(1):
              return (ipdata.i_bitsused);
            case(8):
              return (8);
            case(16):
              return (16);
            default:
              return (0);
            }
        }

    /**
     * Builds a new file info for the writer from the current controls and parms, applying defaults
     * and dropping empty tags.
     */
    public Jpximfileinfo getJpximfileinfo ()
	{
	  Jpximfileinfo fileInfo = new Jpximfileinfo ();

	  // Element 0 is the saved bit count; element 1 is 1 for Postfix padding, or -1 when Prefix is
	  // chosen and padding is needed, for example 16 saved from 12 used.
	  fileInfo.tiff_bitspersample [0] = allbits ();
	  fileInfo.tiff_bitspersample [1] = 1;
	  if (parms.bitslsb == -1 && allbits () > ipdata.i_bitsused)
	    fileInfo.tiff_bitspersample [1] = -1;
	  fileInfo.tiff_palette = on_pallete.getTheVar().get ();
	  // 0 stands for the default strip size; the field value is used only when the default toggle
	  // is off.
	  fileInfo.tiff_maxstripsize = 0;
	  if (parms.usedfltstrip == 0)
	    fileInfo.tiff_maxstripsize =
	      ((RefInt)ni_stripsize.getTheVar()).get ();
	  fileInfo.tiff_compression = dox_compress.getTheVar().get ();
	  // With the tag off the unit is 0 and no resolution ratios are set; otherwise the unit comes
	  // from whichever unit control exists.
	  if (parms.useres == 0)
	    fileInfo.tiff_resolutionunit = 0;
	  else
	    {
              if (dox_restype != null)
                fileInfo.tiff_resolutionunit =
                  dox_restype.getTheVar ().get ();
              if (lst_restype != null)
                fileInfo.tiff_resolutionunit =
                  lst_restype.getTheVar ().get ();
	      // IntX.doubleToRatio turns the double into the ratio form that TIFF resolution tags use.
	      fileInfo.tiff_xresolution =
                         IntX.doubleToRatio (parms.xres,
                                             1073741824,
                                             0);
	      fileInfo.tiff_yresolution =
                         IntX.doubleToRatio (parms.yres,
                                             1073741824,
                                             0);
	    }
	  // Empty or null strings leave the tag unset in the file info.
	  String str = ((RefString)txt_desc.getTheVar ()).get ();
	  if (str != null && str.length () > 0)
	    fileInfo.tiff_description = str;
	  str = ((RefString)txt_cr.getTheVar ()).get ();
	  if (str != null && str.length () > 0)
	    fileInfo.tiff_copyright = str;
	  str = ((RefString)txt_soft.getTheVar ()).get ();
	  if (str != null && str.length () > 0)
	    fileInfo.tiff_software = str;
	  // Date style 0 leaves the date tag out; sources 100 and 99 format the current system time at
	  // save time, and other sources use the stored parms.date.
	  if (parms.dateStyle != 0)
	    {
	      if (parms.dateSource == 100 ||
		  parms.dateSource == 99)
		{
		  long[] longs = new long[2];
                  longs[0] = WinPeer.sysTimeMillis ();
		  longs[1] = 0;
		  str = ni_date.getStr ().valueStr (new RefLongsVar (longs));
		  fileInfo.tiff_datetime = str;
		}
	      else
		fileInfo.tiff_datetime = parms.date;
	    }

          // With added settings selected and capture parameters available, their text is appended
          // to the description, or becomes the description when none was entered.
          if (parms.addSettings != 0 && captureParameters != null)
            {
              str = captureParameters.getCaptureParameters (parms.addSettings,
                                                            MuiScriptSnapper.TICKERFORMAT2);
              if (str != null)
                {
                  if (fileInfo.tiff_description != null)
		    fileInfo.tiff_description += str;
                  else
                    fileInfo.tiff_description = str;
                }
            }

	  return (fileInfo);
	}

    /**
     * Returns a copy of parms adjusted the same way as getJpximfileinfo, so the kept parms are not
     * altered.
     */
    public ImageTiffParms getImageTiffParms ()
    {
      // Working on a clone keeps dispose storing the user's raw choices rather than these derived
      // values.
      ImageTiffParms ptifParms = (ImageTiffParms) parms.clone ();
      ptifParms.s.tiff_bitspersample [0] = allbits ();
      ptifParms.s.tiff_bitspersample [1] = 1;
      if (parms.bitslsb == -1 && allbits () > ipdata.i_bitsused)
	ptifParms.s.tiff_bitspersample [1] = -1;
      // The default strip toggle maps to strip size 0 here as in getJpximfileinfo.
      if (parms.usedfltstrip != 0)
        ptifParms.s.tiff_maxstripsize = 0;
      if (parms.useres == 0)
        ptifParms.s.tiff_resolutionunit = 0;
      else
	{
          if (dox_restype != null)
            ptifParms.s.tiff_resolutionunit =
              dox_restype.getTheVar ().get ();
          if (lst_restype != null)
            ptifParms.s.tiff_resolutionunit =
              lst_restype.getTheVar ().get ();
          ptifParms.s.tiff_xresolution =
            IntX.doubleToRatio (parms.xres,
                          1073741824,
                          0);
          ptifParms.s.tiff_yresolution =
            IntX.doubleToRatio (parms.yres,
                          1073741824,
                          0);
	}
      // Empty strings become null so the tags are treated as absent; unlike getJpximfileinfo, the
      // software tag is copied as it stands.
      if (ptifParms.s.tiff_description != null &&
          ptifParms.s.tiff_description.length() == 0)
	ptifParms.s.tiff_description = null;
      if (ptifParms.s.tiff_copyright != null &&
          ptifParms.s.tiff_copyright.length() == 0)
	ptifParms.s.tiff_copyright = null;
      if (ptifParms.s.tiff_datetime != null &&
          ptifParms.s.tiff_datetime.length() == 0)
	ptifParms.s.tiff_datetime = null;
      // Capture settings text is appended the same way as in getJpximfileinfo.
      if (parms.addSettings != 0 && captureParameters != null)
        {
          String str = captureParameters.getCaptureParameters (parms.addSettings,
                                                               MuiScriptSnapper.TICKERFORMAT2);
          if (str != null)
            {
              if (ptifParms.s.tiff_description != null)
		ptifParms.s.tiff_description += str;
              else
                ptifParms.s.tiff_description = str;
            }
        }

      return (ptifParms);
    }
}
