/*
 * Builds the options panel for saving images as ASCII text files, editing an ImageAsciiParms
 * through input widgets. The constructor adjusts the parameters, creates the widgets, reads their
 * values back, and lays them out as cards chosen by style and option keywords. It then calls
 * setMuiDisable, setDate, setAddSettings and startrun, in that order. setActive enables each
 * control according to the chosen save mode. getImageAsciiParms returns a clone with the capture
 * settings text filled in, and dispose stores the edited parameters as the shared keeper.
 */
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class ImageAsciiSavePanel extends ImageFormatSavePanel implements MuiInputee {
	// data
	protected MuiNumInput ni_linesize;
	protected MuiDoxInput dox_saveData;
	protected MuiTextInput txt_linedelim;
	protected MuiTextInput txt_imagedelim;
	// custom settings + header
	protected MuiDoxInput dox_addStyle;
	protected ImageAsciiParms parms = null;

	//---------------------------------------------------------------
	private void fixParms(Jpximagedata image, Jpximagedata palette) {
		// Caches the typed parameters. CView style forces mode 0, and palette mode 1 falls back to
		// 0 unless pixies == 1 and a palette exists.
		parms = (ImageAsciiParms)super.parms;
		if(XXAP.isCViewStyle())
			parms.saveData = 0;
		if((image.pixies != 1) || (palette == null)) {
			if(parms.saveData == 1)
				parms.saveData = 0;
		}
	}

	//---------------------------------------------------------------
	public ImageAsciiSavePanel(Jpximagedata image, Jpximagedata palette, ImageAsciiParms parms) {
		super((parms != null) ? parms : ImageAsciiParms.getKeeperCopy());
		fixParms(image, palette);
	}

	//---------------------------------------------------------------
	public ImageAsciiSavePanel(Jpximagedata image, Jpximagedata palette, ImageAsciiParms parms,
			String prefix, boolean showImageDelim) {
		this(image, palette, parms, prefix, "", showImageDelim);
	}

	//---------------------------------------------------------------
	public ImageAsciiSavePanel(Jpximagedata image, Jpximagedata palette, ImageAsciiParms parms,
			String prefix, String options, boolean showImageDelim) {
		this(image, palette, parms, prefix, options, showImageDelim, null);
	}

	//---------------------------------------------------------------
	public ImageAsciiSavePanel(Jpximagedata image, Jpximagedata palette, ImageAsciiParms parms,
			String prefix, String options, boolean showImageDelim, ImageFileCaptureParameters parameters) {
		// A null parms argument uses a clone of the keeper, so the shared keeper changes only
		// through dispose.
		super((parms != null) ? parms : ImageAsciiParms.getKeeperCopy(), prefix, options, parameters, "Data");
		fixParms(image, palette);
		MoiFrases frases = new MoiFrases(this.getClass());
		// Item values 0, 1, 116 and 115 are the saveData codes that setActive tests.
		dox_saveData = new MuiDoxInput(this, new RefIntVar(this.parms.saveData), -1, true, 0);
		dox_saveData.addItem(frases, "Save Image Data", prefix+"Save Image Data",
			0, true);
		dox_saveData.addItem(frases, "Save Palette Data", prefix+"Save Palette Data",
			1, true);
		dox_saveData.addItem(frases, "Save Date&Time Data", prefix+"Save Date&Time Data",
			116, true);
		dox_saveData.addItem(frases, "Save Settings Data", prefix+"Save Date&Time Data",
			115, true);
		// limit what can be saved to file
		if((image.pixies != 1) || (palette == null))
			dox_saveData.setActive1(false, 1);
		// Without capture parameters there is no settings text to write, so mode 115 is
		// deactivated before fixVarActive rechecks the selection.
		if(parameters == null)
			dox_saveData.setActive1(false, 115);
		dox_saveData.fixVarActive();
		// The line size is constrained to 1 through Integer.MAX_VALUE, so it is never zero or
		// negative.
		ni_linesize = new MuiNumInput(this,
			frases, "Max Pixels per File Line",
			prefix+"Max Pixels per File Line",
			new RefIntVar(this.parms.savelinesize),new MoiConstraintLong(1L, 2147483647L),
			new MoiStrLong(10), new MoiIncDecLong(1L),
			MuiStyle.intWidth, 4259840);
		txt_linedelim = new MuiTextInput(this,
			frases, "Pixel Line Delimiter",
			(XXAP.getCompiledVersion() < 40) ?
				(prefix+"Image Line Delimiter") :
				(prefix+"Pixel Line Delimiter"),
			new RefStringVar(this.parms.savelinedelim), new MoiStrTextHex(1,0x61), MuiStyle.intWidth, true,
			524296);
		txt_imagedelim = new MuiTextInput(this,
			frases, "Image Delimiter",
			prefix+"Image Delimiter",
			new RefStringVar(this.parms.saveimagedelim), new MoiStrTextHex(1,0x61), MuiStyle.intWidth, true,
			524296);
		ni_date.setLabels(frases, "Date & Time Data", prefix+"Date & Time Data");
		// The style values 108 and 49 are the addStyle codes, and getImageAsciiParms treats 108
		// (0x6c) as the one-line format.
		dox_addStyle = new MuiDoxInput(this, new RefIntVar(this.parms.addStyle), -1, true, 0);
		dox_addStyle.addItem(frases, "Settings: One Line", prefix+"Settings: One Line",
			108, true);
		dox_addStyle.addItem(frases, "Settings: One per Line", prefix+"Settings: One per Line",
			49, true);
		dox_addStyle.fixVar();
		// Loads the initial widget values into parms, trimming the delimiters, before the layout
		// is built and setActive uses saveData.
		getMuiInput(null);
		MuiBoxN formattingBox = new MuiBoxN(frases, "File Formatting", new GridBagLayout());
		{
			AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linesize);
			AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_linedelim);
			if(showImageDelim)
				AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_imagedelim);
			AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_addStyle, MuiStyle.getScaledVerticalInsets(100));
			AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dateFormat, MuiStyle.getScaledVerticalInsets(100));
		}
		MuiBoxN dataBox = new MuiBoxN(frases, "File Data", new GridBagLayout());
		{
			AwtX.gridBagAdd(dataBox, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, dox_saveData);
		}
		MuiBoxN settingsBox = new MuiBoxN(frases, "File Settings", new GridBagLayout());
		{
			// With "Narrow", the whole settings group fills one cell. Otherwise the text fields go
			// in column 1 and the single bit checkboxes (masks 8, 1, 4, 2, 16, 32) go beside them
			// in column 0, in matching order.
			if(options.indexOf("Narrow") >= 0)
				AwtX.gridBagAdd(settingsBox, 0, -1, 2, 5, GridBagConstraints.EAST, gon_addSettings);
			else {
				AwtX.gridBagAdd(settingsBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addACASettings);
				AwtX.gridBagAdd(settingsBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamSettings);
				AwtX.gridBagAdd(settingsBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addTTGSettings);
				AwtX.gridBagAdd(settingsBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addADCSettings);
				AwtX.gridBagAdd(settingsBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamStatus);
				AwtX.gridBagAdd(settingsBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamInfo);
				// second column
				AwtX.gridBagAdd(settingsBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(8, 8));
				AwtX.gridBagAdd(settingsBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(1, 1));
				AwtX.gridBagAdd(settingsBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(4, 4));
				AwtX.gridBagAdd(settingsBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(2, 2));
				AwtX.gridBagAdd(settingsBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(16, 16));
				AwtX.gridBagAdd(settingsBox, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(32, 32));
			}
		}
		MuiBoxN ioBox = new MuiBoxN(frases, "I/O Options", new GridBagLayout());
		{
			if(options.indexOf("I/OBuffer") >= 0) {
				AwtX.gridBagAdd(ioBox, 2, -1, 1, 1, GridBagConstraints.EAST, on_bufiodefault);
				AwtX.gridBagAdd(ioBox, 2, -1, 1, 1, GridBagConstraints.EAST, ni_bufiosize);
			}
			// An empty label in column 1 keeps the column present whichever optional controls are
			// added.
			AwtX.gridBagAdd(ioBox, 1, -1, 1, 1, GridBagConstraints.EAST,
				new Label(""));
			if(options.indexOf("FileDate") >= 0)
				AwtX.gridBagAdd(ioBox, 0, -1, 1, 3, GridBagConstraints.EAST, dox_fileDate);
		}
		MuiCard card = new MuiCard(131072);
		if(XXAP.isXXAPStyle()) {
			card.addCard(frases, "ASCII What",
						new MuiGridBagPanel(10, 1, 1.0, 1.0, dataBox));
		}
		card.addCard(frases, "ASCII How",
						new MuiGridBagPanel(10, 1, 1.0, 1.0, formattingBox));
		card.addCard(frases, "ASCII With",
						new MuiGridBagPanel(10, 1, 1.0, 1.0, settingsBox));
		// The I/O card is added only for the listed styles and only when options asks for the I/O
		// buffer or the file date.
		if((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
				&& ((options.indexOf("I/OBuffer") >= 0) || (options.indexOf("FileDate") >= 0)))
			card.addCard(frases, "ASCII I/O", ioBox);
		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, card);
		setMuiDisable();
		setDate();
		setAddSettings();
		startrun();
	}

	//---------------------------------------------------------------
	@Override
	protected void buildDateStyle(ImageFormatParms parms, MoiFrases frases, String prefix) {
		// Delegates to the static builder so the load panel can reuse the same list.
		buildDateStyle(this, parms, frases, prefix, lst_dateFormat);
	}

	//---------------------------------------------------------------
	protected static void buildDateStyle(MuiInputee inputee,
			ImageFormatParms parms, MoiFrases frases, String prefix,
			MuiLostInput input) {
		// Date(0) is the epoch, so each list entry shows a sample of that fixed instant in the
		// format it stands for.
		Date date = new Date(0);
		// The first entry uses MuiStyle.dateFormat with no zone suffix.
		addDate(input, date, 0, MuiStyle.dateFormat);
		// first pass local time, second pass GMT
		for(int i=0; i<2; i++) {
			// Each iteration builds a fresh set of formats, so setting GMT on the second pass
			// leaves the first pass's local entries unchanged. Each loop yields 13 entries per
			// pass, 27 in total with the first entry.
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormat("d MMM yyyy HH:mm:ss zzz", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, DateFormat.getDateTimeInstance());
			addDate(input, date, (i == 0) ? 0x6c : 0x67, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormat("yy.MM.dd HH:mm:ss.SSS", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormatX("yy.MM.dd HH:mm:ss.SSS", ".UUU", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSS", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormatX("yyyy.MM.dd HH:mm:ss.SSS", ".UUU", Locale.US));
			addDate(input, date, (i == 0) ? 0x6c : 0x67, new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss.SSS", ".UUU", Locale.US));
		}
	}

	//---------------------------------------------------------------
	private static void addDate(MuiLostInput input, Date date,
			int i, DateFormat format) {
		// Code 0 adds a plain label, 0x6c appends " (Local)", and 0x67 switches the format itself
		// to GMT before labeling. Any other code adds nothing.
		if(i == 0)
			input.addItem(null, format.format(date), format);
		if(i == 0x6c)
			input.addItem(null, format.format(date)+" (Local)", format);
		if(i == 0x67) {
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			input.addItem(null, format.format(date)+" (GMT)", format);
		}
	}

	//---------------------------------------------------------------
	@Override
	public void dispose() {
		// Makes the edited parameters the keeper, so the next panel built without parms starts
		// from them.
		ImageAsciiParms.setKeeper(parms);
		super.dispose();
	}

	//---------------------------------------------------------------
	@Override
	public void setActive(boolean active, int appear, int i) {
		this.active = active;
		this.appear = appear;
		// Formatting controls apply only to image or palette output (modes 0 and 1). The date list
		// applies only to mode 116 and the settings style only to mode 115.
		ni_linesize.setActive(active &&
			(parms.saveData == 0 || parms.saveData == 1), appear);
		txt_linedelim.setActive(active &&
			(parms.saveData == 0 || parms.saveData == 1), appear);
		txt_imagedelim.setActive(active &&
			(parms.saveData == 0 || parms.saveData == 1), appear);
		lst_dateFormat.setActive(active && (parms.saveData == 116), appear);
		dox_saveData.setActive(active, appear);
		// custom settings + header
		dox_addStyle.setActive(active && (parms.saveData == 115), appear);
		super.setActive(active, appear, i);
	}

	//---------------------------------------------------------------
	@Override
	protected void getMuiInput(Object o) {
		// Delimiters longer than one character are cut to their first character and written back
		// to the widget. The image delimiter is handled before the line delimiter.
		parms.saveData = dox_saveData.getTheVar().get();
		parms.addStyle = dox_addStyle.getTheVar().get();
		parms.savelinesize = ((RefInt)ni_linesize.getTheVar()).get();
		parms.saveimagedelim = ((RefString)txt_imagedelim.getTheVar()).get();
		if(parms.saveimagedelim.length() > 1) {
			parms.saveimagedelim = parms.saveimagedelim.substring(0,1);
			txt_imagedelim.setVar(new RefStringVar(parms.saveimagedelim));
		}
		parms.savelinedelim = ((RefString)txt_linedelim.getTheVar()).get();
		if(parms.savelinedelim.length() > 1) {
			parms.savelinedelim = parms.savelinedelim.substring(0,1);
			txt_linedelim.setVar(new RefStringVar(parms.savelinedelim));
		}
		super.getMuiInput(o);
	}

	//---------------------------------------------------------------
	public ImageAsciiParms getImageAsciiParms() {
		// The clone starts with settings null, which stays null unless capture parameters exist
		// and the addSettings mask is nonzero. Style 0x6c (108, "One Line") selects TICKERFORMAT2;
		// any other style, such as 49, selects INIFORMAT.
		ImageAsciiParms parms = (ImageAsciiParms)this.parms.clone();
		parms.settings = null;
		if((captureParameters != null) && (this.parms.addSettings != 0)) {
			if(this.parms.addStyle == 0x6c)
				parms.settings = captureParameters.getCaptureParameters(
					this.parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
			else
				parms.settings = captureParameters.getCaptureParameters(
					this.parms.addSettings, MuiScriptSnapper.INIFORMAT);
		}
		return parms;
	}

}
