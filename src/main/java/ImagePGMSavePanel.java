/*
 * Builds the settings panel for saving PGM images, covering bits per pixie, image versus palette
 * data, a comment, date and time, extra capture settings and frame rate. The constructor first
 * normalizes the shared parms with fixParms. It then creates widgets seeded from those parms, lays
 * them out in boxed cards and copies the widget values back through getMuiInput. getJpximfileinfo
 * and getImagePGMParms turn the parms into header fields, joining allbits and bitslsb into a
 * bits-per-sample pair and picking one frame rate. dispose stores the parms as the keeper for the
 * next panel.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.text.DateFormat;

class ImagePGMSavePanel
	extends ImageFormatSavePanel
	implements MuiInputee {
	protected MuiTextInput txt_comment;
	protected ImagePGMParms parms;
	protected Jpximagedata ipdata;
	protected MuiNumInput ni_bits;
	protected MuiDoxInput dox_palette;
	protected MuiDoxInput dox_allbits, dox_lsb;
	protected MuiNumInput ni_framerateSpec, ni_framerateDflt;
	protected MuiDoxInput dox_framerateSlct;
	/**
	 * Forces saveData to 0 (image data) unless the app is in XXAP style and the image has one
	 * pixie and a palette. When the parms were last tuned under a different XXAP id, they are
	 * reset to "all bits" and "postfix 0 bits". A framerate of 0 keeps the stored default rate.
	 */
	private void fixParms(Jpximagedata ipdata, Jpximagedata paletteData, double framerate) {
		this.parms = (ImagePGMParms)super.parms;
		if (!XXAP.isXXAPStyle())
			this.parms.saveData = 0;
		if (ipdata.pixies != 1 || paletteData == null)
			this.parms.saveData = 0;

		if (this.parms.idXXAP != XXAP.getID()) {
			this.parms.allbits = 1;
			this.parms.bitslsb = 1;
			// The Save Bits value is overwritten only when the image's bit depth differs from the
			// one recorded last time, so a value chosen for the same depth survives.
			if (this.parms.bitsforbits != ipdata.i_bitsused)
				this.parms.s.tiff_bitspersample[0] = ipdata.i_bitsused;
			this.parms.bitsforbits = ipdata.i_bitsused;
			this.parms.idXXAP = XXAP.getID();
		}
		if (framerate != 0) {
			this.parms.framerateDflt = framerate;
		}
	}
	/**
	 * This form builds no widgets and only normalizes the parms; passing 0 for the frame rate
	 * keeps the stored default.
	 */
	public ImagePGMSavePanel(Jpximagedata ipdata, Jpximagedata paletteData, ImagePGMParms parms) {
		super((parms != null) ? parms : ImagePGMParms.getKeeperCopy());
		this.ipdata = ipdata;
		fixParms(ipdata, paletteData, 0);
	}
	public ImagePGMSavePanel(Jpximagedata ipdata, Jpximagedata paletteData, ImagePGMParms parms, String intrnl, double framerate) {
		this(ipdata, paletteData, parms, intrnl, "", framerate);
	}
	public ImagePGMSavePanel(Jpximagedata ipdata, Jpximagedata paletteData, ImagePGMParms parms, String intrnl, String options, double framerate) {
		this(ipdata, paletteData, parms, intrnl, options, framerate, null);
	}
	/**
	 * fixParms must run before any widget is built, because each widget starts from a copy of a
	 * parms field.
	 */
	public ImagePGMSavePanel(Jpximagedata ipdata, Jpximagedata paletteData, ImagePGMParms parms, String intrnl, String options, double framerate, ImageFileCaptureParameters captureParameters) {
		super((parms != null) ? parms : ImagePGMParms.getKeeperCopy(), intrnl, options, captureParameters, "Comment");
		this.ipdata = ipdata;
		fixParms(ipdata, paletteData, framerate);
		final MoiFrases frases = new MoiFrases(this.getClass());

		// layout the panel

		// build what to save controls
		ni_bits = new MuiNumInput(
			this,
			frases, "Save Bits per Pixie", intrnl + "Save Bits per Pixie",
			new RefIntVar(this.parms.s.tiff_bitspersample[0]),
			new MoiConstraintLong(1, 16),
			new MoiStrLong(10, false),
			new MoiIncDecLong(1),
			MuiStyle.intWidth * 3/4,
			4259872
		);
		// These styles offer four choices: 1 for all of the image's bits, 8, 16, or 0 for "Other",
		// which takes its width from ni_bits (see allbits()).
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) {
			dox_allbits = new MuiDoxInput(this, new RefIntVar(this.parms.allbits), -1, true, 0);
			dox_allbits.addItem(frases, "Save All Bits per Pixie", intrnl + "Save All Bits per Pixie", 1, true);
			dox_allbits.addItem(frases, "Save 8 Bits per Pixie", intrnl + "Save 8 Bits per Pixie", 8, true);
			dox_allbits.addItem(frases, "Save 16 Bits per Pixie", intrnl + "Save 16 Bits per Pixie", 16, true);
			dox_allbits.addItem(frases, "Save Other Bits per Pixie", intrnl + "Save Other Bits per Pixie", 0, true);
			dox_allbits.fixVar();
		}
		// These styles offer only fixed 8 or 16 bit output.
		if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle()) {
			dox_allbits = new MuiDoxInput(this, new RefIntVar(this.parms.allbits), -1, true, 0);
			dox_allbits.addItem(frases, "Save 8 Bits per Pixie", intrnl + "Save 8 Bits per Pixie", 8, true);
			dox_allbits.addItem(frases, "Save 16 Bits per Pixie", intrnl + "Save 16 Bits per Pixie", 16, true);
			dox_allbits.fixVar();
		}
		// 1 appends the zero bits and -1 prepends them. This matters only when the output width
		// exceeds the image's bits used, which is also the only case in which setActive enables
		// it.
		dox_lsb = new MuiDoxInput(this, new RefIntVar(this.parms.bitslsb), -1, true, 0);
		dox_lsb.addItem(frases, "Postfix 0 bits", intrnl + "Postfix 0 bits", 1, true);
		dox_lsb.addItem(frases, "Prefix 0 bits", intrnl + "Prefix 0 bits", -1, true);
		dox_lsb.fixVar();

		// comment
		final int strWidth = (options.indexOf("Narrow") >= 0) ? MuiStyle.strWidth/2 : MuiStyle.strWidth;
		txt_comment = new MuiTextInput(this, frases, "Image Comment", intrnl + "Image Comment", new RefStringVar(this.parms.comment), new MoiStrTextHex(1, 'a'), strWidth, true, 0);
		ni_date.setLabels(frases, "Date&Time Comment", intrnl + "Date&Time Comment");

		// palette
		dox_palette = new MuiDoxInput(this, new RefIntVar(this.parms.saveData), -1, true, 0);
		dox_palette.addItem(frases, "Save Image Data", intrnl + "Save Image Data", 0, true);
		dox_palette.addItem(frases, "Save Palette Data", intrnl + "Save Palette Data", 1, true);
		// Palette saving is greyed out under the same condition that makes fixParms force saveData
		// to 0.
		if (ipdata.pixies != 1 || paletteData == null)
			dox_palette.setActive1(false, 1);
		dox_palette.fixVarActive();

		// frame rate info
		ni_framerateDflt = new MuiNumInput(
			this,
			frases, "Default Frame Rate Info", intrnl + "Default Frame Rate",
			new RefDblVar(this.parms.framerateDflt),
			new MoiConstraintDbl(0, 1000000),
			new MoiStrDbl('f', 2, MuiStyle.intWidth),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth, 4259840
		);
		ni_framerateDflt.setUnits(frases, "fps");
		ni_framerateSpec = new MuiNumInput(
			this,
			frases, "Alternate Frame Rate Info", intrnl + "Alternate Frame Rate",
			new RefDblVar(this.parms.framerateSpec),
			new MoiConstraintDbl(0, 1000000),
			new MoiStrDbl('f', 2, MuiStyle.intWidth),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth, 4259840
		);
		ni_framerateSpec.setUnits(frases, "fps");
		// 0 selects the default rate and 1 the alternate. setActive enables only the selected
		// number field, and the header gets only the selected rate.
		dox_framerateSlct = new MuiDoxInput(this, new RefIntVar(this.parms.framerateSlct), -1, true, 2048);
		dox_framerateSlct.addItem(frases, "Use", intrnl + "Use: Default Frame Rate", 0, true);
		dox_framerateSlct.addItem(frases, "Use", intrnl + "Use: Alternate Frame Rate", 1, true);

		// Each widget holds its own copy of its value, because Java passes the int and double
		// fields by value. This call copies them all back into parms, so it must follow the
		// creation of every widget above.
		this.getMuiInput(null);

		// bits box
		final MuiBoxN bitsBox = new MuiBoxN(frases, "Bits", new GridBagLayout());

		AwtX.gridBagAdd(bitsBox, 0, -1, 1, 4, GridBagConstraints.EAST, dox_allbits);
		AwtX.gridBagAdd(bitsBox, 1, -1, 1, 2, GridBagConstraints.EAST, dox_lsb);
		// ni_bits is shown only in the styles whose allbits choices include "Other" (0), the only
		// choice that reads it.
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
			AwtX.gridBagAdd(bitsBox, 1, -1, 1, 2, GridBagConstraints.EAST, ni_bits);

		// palette
		final MuiBoxN paletteBox = new MuiBoxN(frases, "Palette", new GridBagLayout());

		AwtX.gridBagAdd(paletteBox, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, dox_palette);

		// info
		final MuiBoxN infoBox = new MuiBoxN(frases, "Info", new GridBagLayout());

		AwtX.gridBagAdd(infoBox, 0, -1, 2, 1, GridBagConstraints.EAST, txt_comment);
		if (options.indexOf("Narrow") >= 0) {
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 5, GridBagConstraints.EAST, gon_addSettings);
		} else {
			AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addACASettings);
			AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamSettings);
			AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addTTGSettings);
			AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addADCSettings);
			AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamStatus);
			AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamInfo);
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(8, 8));
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(1, 1));
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(4, 4));
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(2, 2));
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(16, 16));
			AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(32, 32));
		}
		final MuiBoxN dateBox = new MuiBoxN(frases, "Date&Time Info", new GridBagLayout());

		AwtX.gridBagAdd(dateBox, 0, -1, 3, 1, GridBagConstraints.CENTER, ni_date);
		AwtX.gridBagAdd(dateBox, 1, -1, 1, 4, GridBagConstraints.EAST, dox_dateStyle, MuiStyle.getScaledVerticalInsets(125));
		AwtX.gridBagAdd(dateBox, 2, -1, 1, 3, GridBagConstraints.EAST, dox_dateSource, MuiStyle.getScaledVerticalInsets(125));

		// frame rate info
		final MuiBoxN frameBox = new MuiBoxN(frases, "Frame Rate Info", new GridBagLayout());

		AwtX.gridBagAdd(frameBox, 0, 0, 2, 1, GridBagConstraints.EAST, ni_framerateDflt);
		AwtX.gridBagAdd(frameBox, 0, 1, 2, 1, GridBagConstraints.EAST, ni_framerateSpec);
		AwtX.gridBagAdd(frameBox, 2, 0, 1, 2, GridBagConstraints.EAST, dox_framerateSlct);

		// i/o
		final MuiBoxN ioBox = new MuiBoxN(frases, "I/O Options", new GridBagLayout());

		// The I/O box gets content only from the "I/OBuffer" and "FileDate" options. Its card is
		// added further down only when one of them is present.
		if (options.indexOf("I/OBuffer") >= 0) {
			AwtX.gridBagAdd(ioBox, 2, -1, 1, 1, GridBagConstraints.EAST, on_bufiodefault);
			AwtX.gridBagAdd(ioBox, 2, -1, 1, 1, GridBagConstraints.EAST, ni_bufiosize);
		}
		AwtX.gridBagAdd(ioBox, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
		if (options.indexOf("FileDate") >= 0) {
			AwtX.gridBagAdd(ioBox, 0, -1, 1, 3, GridBagConstraints.EAST, dox_fileDate);
		}

		MuiCard card = new MuiCard(131072);
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
			card.addCard(frases, "PxM What", new MuiGridBagPanel(10, 1, 1.0, 1.0, bitsBox, paletteBox));
		else
			card.addCard(frases, "PxM What", new MuiGridBagPanel(10, 1, 1.0, 1.0, bitsBox));
		card.addCard(frases, "PxM With", infoBox);
		card.addCard(frases, "PxM Date", dateBox);
		if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) && (options.indexOf("I/OBuffer") >= 0 || options.indexOf("FileDate") >= 0))
			card.addCard(frases, "PxM I/O", ioBox);

		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, card);

		// Date formatting, enabling and the cached date string are set only after all widgets
		// exist and parms has been synced. startrun comes last.
		this.setMuiConstraints(null);
		this.setMuiDisable();
		this.setDate();
		this.setAddSettings();

		startrun();
	}
	/**
	 * Date styles are stored as the character codes 't', 'm' and 'u', or 0 for none.
	 * dateSyleToFormat maps the codes, and a style of 0 suppresses the date comment when saving.
	 */
	protected void buildDateStyle(ImageFormatParms parms, final MoiFrases frases, String intrnl) {
		dox_dateStyle = new MuiDoxInput(this, new RefIntVar(parms.dateStyle), -1, true, 0);
		dox_dateStyle.addItem(frases, "Second Resolution",  intrnl + "Date&Time Format: Second Resolution",  't', true);
		dox_dateStyle.addItem(frases, "Millisec. Resolution",  intrnl + "Date&Time Format: Millisec. Resolution",  'm', true);
		dox_dateStyle.addItem(frases, "Microsec. Resolution",  intrnl + "Date&Time Format: Microsec. Resolution",  'u', true);
		dox_dateStyle.addItem(frases, "None", intrnl + "Date&Time Format: None", 0, true);
		dox_dateStyle.fixVar();
	}
	/**
	 * The edited parms become the keeper, so the next panel built without explicit parms starts
	 * from these settings.
	 */
	public void dispose() {
		ImagePGMParms.setKeeper(parms);

		super.dispose();
	}
	/**
	 * Each number field is enabled only while its own choice is selected. dox_lsb is enabled only
	 * when the output width exceeds the image's bits used: a 10-bit image saved at 16 gives 16 >
	 * 10 (enabled), while "all bits" gives 10 = 10 (disabled).
	 */
	public void setActive(boolean active, int appear, int cAppear) {
		this.active = active;
		this.appear = appear;
		this.commentAppear = cAppear;
		ni_framerateDflt.setActive(active && (parms.framerateSlct == 0), appear);
		ni_framerateSpec.setActive(active && (parms.framerateSlct == 1), appear);
		ni_bits.setActive(active && (parms.allbits == 0), appear);
		dox_framerateSlct.setActive(active, appear);
		dox_lsb.setActive(active && allbits() > ipdata.i_bitsused, appear);
		dox_palette.setActive(active, appear);
		dox_allbits.setActive(active, appear);
		txt_comment.setActive(active, cAppear);
		super.setActive(active, appear, cAppear);
	}
	/**
	 * The date formatter is reinstalled on the initial call (null trigger) and whenever the date
	 * style changes.
	 */
	protected void setMuiConstraints(Object trigger) {
		if (trigger == null
		|| (trigger == dox_dateStyle)) {
			ni_date.setStr(new MoiStrDateX(dateSyleToFormat(parms.dateStyle), true, false));
		}
		super.setMuiConstraints(trigger);
	}
	/**
	 * 'm' maps to format 1 and 'u' to format 0. 't', 0 and any other code fall through to format
	 * 2.
	 */
	protected DateFormat dateSyleToFormat(int style) {
		switch (style) {
			case 'm':
				return ImagePgmIO.enumDateFormats(1);
			case 'u':
				return ImagePgmIO.enumDateFormats(0);
			default:
			case 't':
				return ImagePgmIO.enumDateFormats(2);
		}
	}
	/**
	 * The formatted date string is cached in parms after the base class updates the date widget.
	 */
	protected synchronized void setDate() {
		super.setDate();
		parms.date = ni_date.getStr().valueStr(ni_date.getTheVar());
	}

	/**
	 * Maps the allbits choice to a width: 0 gives the ni_bits value, 1 gives the image's bits
	 * used, 8 and 16 give themselves, and any other value gives 0.
	 */
	private int allbits() {
	// join these 2 global bits settings together
		switch (parms.allbits) {
			case 0:
				return parms.s.tiff_bitspersample[0];
			case 1:
				return ipdata.i_bitsused;
			case 8:
				return 8;
			case 16:
				return 16;
			default:
				return 0;
		}
	}
	/**
	 * Widget values reach parms only through this copy, so parms is stale between edits and the
	 * next call.
	 */
	protected void getMuiInput(Object src) {
		parms.comment = ((RefString)txt_comment.getTheVar()).get();
		parms.saveData = dox_palette.getTheVar().get();
		parms.allbits = dox_allbits.getTheVar().get();
		parms.bitslsb = dox_lsb.getTheVar().get();
		parms.framerateSpec = ((RefDbl)ni_framerateSpec.getTheVar()).get();
		parms.framerateDflt = ((RefDbl)ni_framerateDflt.getTheVar()).get();
		parms.s.tiff_bitspersample[0] = ((RefInt)ni_bits.getTheVar()).get();
		parms.date = ni_date.getStr().valueStr(ni_date.getTheVar());
		super.getMuiInput(src);
	}
	/**
	 * Fills a fresh header. Comment slot 0 holds the user comment plus any capture settings, and
	 * slot 1 holds the date. tiff_bitspersample holds the output width and then 1 (postfix) or -1
	 * (prefix). Example: a 12-bit image with "16" and "Prefix" gives {16, -1}; with "all bits" it
	 * gives {12, 1}, since 12 is not greater than 12.
	 */
	public Jpximfileinfo getJpximfileinfo() {
		Jpximfileinfo fileInfo = new Jpximfileinfo();

		if (parms.comment.length() > 0)
			fileInfo.pgm_comments[0] = parms.comment;
		fileInfo.bmp_palette = parms.saveData;
		fileInfo.tiff_bitspersample[0] = allbits();
		fileInfo.tiff_bitspersample[1] = 1;
		if (parms.bitslsb == -1 && allbits()  > ipdata.i_bitsused) {
			fileInfo.tiff_bitspersample[1] = -1;
		}
		if (parms.dateStyle != 0) {
			// Source codes 100 and 99 stamp the system time at save time instead of the stored
			// date string.
			if (parms.dateSource == 100 || parms.dateSource == 99) {
				long systemMillis[] = {WinPeer.sysTimeMillis(), 0};
				fileInfo.pgm_comments[1] = "Date&Time=" + ni_date.getStr().valueStr(new RefLongsVar(systemMillis));
			} else {
				fileInfo.pgm_comments[1] = "Date&Time=" + parms.date;
			}
		}
		// Capture settings are appended to the user comment, or become comment slot 0 on their own
		// when there is no comment.
		if (parms.addSettings != 0 && captureParameters != null) {
			String addSettings = captureParameters.getCaptureParameters(parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
			if (addSettings != null) {
				fileInfo.pgm_comments[0] = 
				(fileInfo.pgm_comments[0] != null) ? (fileInfo.pgm_comments[0] + addSettings) : addSettings;
			}
		}
		// The selected frame rate is carried in the fits_datamin field.
		fileInfo.fits_datamin = parms.framerateSlct == 0 ? parms.framerateDflt : parms.framerateSpec;
		return fileInfo;
	}
	/**
	 * Applies the same translation as getJpximfileinfo to the s fields of a clone, so the caller
	 * gets a standalone parms object.
	 */
	public ImagePGMParms getImagePGMParms() {
		ImagePGMParms parms = (ImagePGMParms)this.parms.clone();

		parms.s.bmp_palette = this.parms.saveData;
		parms.s.tiff_bitspersample[0] = allbits();
		parms.s.tiff_bitspersample[1] = 1;
		if (this.parms.bitslsb == -1 && allbits()  > ipdata.i_bitsused) {
			parms.s.tiff_bitspersample[1] = -1;
		}
		// An empty comment sets slot 0 to null rather than leaving whatever the clone carried.
		if (this.parms.comment.length() > 0) {
			parms.s.pgm_comments[0] = this.parms.comment;
		} else {
			parms.s.pgm_comments[0] = null;
		}
		if (this.parms.dateStyle != 0) {
			if (this.parms.dateSource == 100 || this.parms.dateSource == 99) {
				long systemMillis[] = {WinPeer.sysTimeMillis(), 0};
				parms.s.pgm_comments[1] = "Date&Time=" + ni_date.getStr().valueStr(new RefLongsVar(systemMillis));
			} else {
				parms.s.pgm_comments[1] = "Date&Time=" + this.parms.date;
			}
		}
		if (this.parms.addSettings != 0 && captureParameters != null) {
			String addSettings = captureParameters.getCaptureParameters(this.parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
			if (addSettings != null) {
				parms.s.pgm_comments[0] = 
				(parms.s.pgm_comments[0] != null) ? (parms.s.pgm_comments[0] + addSettings) : addSettings;
			}
		}
		double framerate = (this.parms.framerateSlct == 0) ? this.parms.framerateDflt : this.parms.framerateSpec;
		parms.s.fits_datamin = framerate;
		return parms;
	}
}
