/*
 * Builds the options panel for loading images from ASCII text files, editing a shared
 * ImageAsciiParms through input widgets. The constructor adjusts the parameters, creates the
 * widgets bound to their values, copies the widget values back with getMuiInput, lays them out,
 * and then calls setMuiDisable so that only the controls relevant to the chosen load mode are
 * active. dispose stores the edited parameters as the shared keeper copy, and getImageAsciiParms
 * hands callers an independent clone.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.text.DateFormat;

class ImageAsciiLoadPanel extends ImageFormatLoadPanel implements MuiInputee {
	// data
	protected MuiDoxInput dox_saveData;
	protected MuiTextInput txt_linedelim;
	protected MuiTextInput txt_imagedelim;
	protected MuiLostInput lst_dateFormat;
	protected ImageAsciiParms parms;

	//---------------------------------------------------------------
	private void fixParms(Jpximagedata image, Jpximagedata palette) {
		// Caches the superclass parameters under their concrete type so the rest of the panel can
		// reach the ASCII fields; in CView style the load mode is forced to 0, image data only.
		parms = (ImageAsciiParms)super.parms;
		if(XXAP.isCViewStyle())
			parms.loadData = 0;
	}

	//---------------------------------------------------------------
	public ImageAsciiLoadPanel(Jpximagedata image, Jpximagedata palette, ImageAsciiParms parms) {
		// A null parms argument falls back to a clone of the keeper, so the panel never edits the
		// shared keeper directly.
		super((parms != null) ? parms : ImageAsciiParms.getKeeperCopy());
		fixParms(image, palette);
	}

	//---------------------------------------------------------------
	public ImageAsciiLoadPanel(Jpximagedata image, Jpximagedata palette, ImageAsciiParms parms,
			String prefix, String options, boolean showImageDelim) {
		super((parms != null) ? parms : ImageAsciiParms.getKeeperCopy(), prefix, options);
		fixParms(image, palette);
		MoiFrases frases = new MoiFrases(this.getClass());
		// Mode 1, palette data, is kept only for images with pixies == 1 and a palette present;
		// otherwise it falls back to 0.
		if((image.pixies != 1) || (palette == null)) {
			if(this.parms.loadData == 1)
				this.parms.loadData = 0;
		}
		// The item values 0, 1 and 116 are the same loadData codes that setMuiDisable and
		// getMuiInput test.
		dox_saveData = new MuiDoxInput(this, new RefIntVar(this.parms.loadData), -1, true, 0);
		dox_saveData.addItem(frases, "Load Image Data", prefix+"Load Image Data",
			0, true);
		dox_saveData.addItem(frases, "Load Palette Data", prefix+"Load Palette Data",
			1, true);
		dox_saveData.addItem(frases, "Load Date&Time Data", prefix+"Load Date&Time Data",
			116, true);
		// limit what can be loaded from file
		if((image.pixies != 1) || (palette == null))
			dox_saveData.setActive1(false, 1);
		// Called after the palette item may have been deactivated, so the selection is rechecked
		// against the remaining active items.
		dox_saveData.fixVarActive();
		// The label key depends on the compiled version: below 40 it uses the older "Image Line
		// Delimiter" wording.
		txt_linedelim = new MuiTextInput(this,
			frases, "Pixel Line Delimiter",
			(XXAP.getCompiledVersion() < 40) ?
				(prefix+"Image Line Delimiter") :
				(prefix+"Pixel Line Delimiter"),
			new RefStringVar(this.parms.loadlinedelim), new MoiStrTextHex(1,0x61), MuiStyle.intWidth, true,
			524296);
		txt_imagedelim = new MuiTextInput(this,
			frases, "Image Delimiter",
			prefix+"Image Delimiter",
			new RefStringVar(this.parms.loadimagedelim), new MoiStrTextHex(1,0x61), MuiStyle.intWidth, true,
			524296);
		lst_dateFormat = new MuiLostInput(this,
			new RefObjectVar(this.parms.dateFormat), frases, "Date & Time Format", null, MuiStyle.strWidth, true, 0x20);
		// Fills the date format list with the same choices the save panel offers.
		ImageAsciiSavePanel.buildDateStyle(this, super.parms, frases, prefix, lst_dateFormat);
		// Copies the initial widget values into parms and trims the delimiters before
		// setMuiDisable reads loadData at the end of the constructor.
		getMuiInput();
		if(XXAP.isXXAPStyle()) {
			MuiBoxN formattingBox = new MuiBoxN(frases, "File Formatting", new GridBagLayout());
			{
				AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_linedelim);
				if(showImageDelim)
					AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_imagedelim);
			}
			MuiBoxN dataBox = new MuiBoxN(frases, "File Data", new GridBagLayout());
			{
				AwtX.gridBagAdd(dataBox, 1, -1, 1, 1, GridBagConstraints.WEST, dox_saveData);
			}
			MuiBoxN dateBox = new MuiBoxN(frases, "Date&Time", new GridBagLayout());
			{
				AwtX.gridBagAdd(dateBox, 0, -1, 1, 2, GridBagConstraints.EAST, GridBagConstraints.BOTH, dox_setDate);
				AwtX.gridBagAdd(dateBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dateFormat, MuiStyle.getScaledVerticalInsets(100));
			}
			MuiBoxN ioBox = new MuiBoxN(frases, "I/O Options", new GridBagLayout());
			{
				AwtX.gridBagAdd(ioBox, 0, -1, 1, 0, GridBagConstraints.EAST, on_bufiodefault);
				AwtX.gridBagAdd(ioBox, 0, -1, 1, 0, GridBagConstraints.EAST, ni_bufiosize);
			}
			MuiCard card = new MuiCard(131072);
			card.addCard(frases, "ASCII How",
						new MuiBorderPanel(null,null,formattingBox,null,dataBox));
			// The time and I/O cards appear only when options contains the matching keyword, so an
			// empty options string shows just the "ASCII How" card.
			if(options.indexOf("TimeStamp") >= 0)
				card.addCard(frases, "ASCII Time", dateBox);
			if(options.indexOf("I/OBuffer") >= 0)
				card.addCard(frases, "ASCII I/O", ioBox);
			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, card);
		} else {
			MuiBoxN formattingBox = new MuiBoxN(frases, "File Formatting", new GridBagLayout());
			{
				AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_linedelim);
				if(showImageDelim)
					AwtX.gridBagAdd(formattingBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_imagedelim);
			}
			MuiBoxN dataBox = new MuiBoxN(frases, "File Data", new GridBagLayout());
			{
				AwtX.gridBagAdd(dataBox, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, dox_saveData);
			}
			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, formattingBox);
			if(XXAP.isXXAPStyle())
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, dataBox);
		}
		setMuiDisable();
	}

	//---------------------------------------------------------------
	@Override
	public void dispose() {
		// Later panels built without parms start from the values last edited here.
		ImageAsciiParms.setKeeper(parms);
		super.dispose();
	}

	//---------------------------------------------------------------
	@Override
	protected void buildSetDateItems(ImageFormatParms parms, MoiFrases frases, String prefix) {
		// Item 116 is enabled by setMuiDisable only while the load mode is 116.
		dox_setDate.addItem(frases, "Set from Date&Time Data", prefix+"Image's Date&Time Stamp: Set from Date&Time Data",
			116, true);
	}

	//---------------------------------------------------------------
	@Override
	protected void setMuiDisable() {
		// Delimiters only matter when image or palette data is read (modes 0 and 1).
		txt_linedelim.setActive(parms.loadData == 0 || parms.loadData == 1, 0);
		txt_imagedelim.setActive(parms.loadData == 0 || parms.loadData == 1, 0);
		lst_dateFormat.setActive((parms.loadData == 116), 0);
		// disable things
		dox_setDate.setActive1(102, (parms.loadData == 0));
		dox_setDate.setActive1(116, (parms.loadData == 116));
		dox_setDate.fixVarActive();
		super.setMuiDisable();
	}

	//---------------------------------------------------------------
	@Override
	protected void getMuiInput() {
		// The setters below truncate any delimiter longer than one character to its first
		// character and push that value back into the widget, so ";;x" becomes ";". An empty
		// string is kept as is.
		parms.loadData = dox_saveData.getTheVar().get();
		parms.loadlinedelim = ((RefString)txt_linedelim.getTheVar()).get();
		if(parms.loadlinedelim.length() > 1) {
			parms.loadlinedelim = parms.loadlinedelim.substring(0,1);
			txt_linedelim.setVar(new RefStringVar(parms.loadlinedelim));
		}
		parms.loadimagedelim = ((RefString)txt_imagedelim.getTheVar()).get();
		if(parms.loadimagedelim.length() > 1) {
			parms.loadimagedelim = parms.loadimagedelim.substring(0,1);
			txt_imagedelim.setVar(new RefStringVar(parms.loadimagedelim));
		}
		// If the selected list value is not a DateFormat, the cast fails and the previous
		// dateFormat is kept.
		try {
			parms.dateFormat = (DateFormat)lst_dateFormat.getTheVar().get();
		} catch(ClassCastException e) {};
		super.getMuiInput();
	}

	//---------------------------------------------------------------
	public ImageAsciiParms getImageAsciiParms() {
		// Returns a clone so that callers can change it without affecting the panel's working
		// parameters.
		return (ImageAsciiParms)parms.clone();
	}

}
