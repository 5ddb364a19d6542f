/*
 * Builds the options panel for loading a FITS image and keeps an ImageFitsParms object in step
 * with it. The parameters come from the caller or from a copy of the stored keeper and are
 * corrected by fixParms. They are then bound to widgets for resize method, image-or-palette data
 * and subfile, plus the date and I/O widgets inherited from the base panel. getMuiInput writes
 * widget values back into parms, getImageFitsParms hands out a clone, and dispose stores parms as
 * the new keeper. In XXAP style the widgets go on cards; otherwise only the resize choice is laid
 * out.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class ImageFITSLoadPanel extends ImageFormatLoadPanel implements MuiInputee {

	protected MuiDoxInput dox_resizemode, dox_palette;
	protected ImageFitsParms parms;
	protected MuiNumInput ni_subfile;

	/**
	 * Must run after the superclass constructor has set super.parms; it points this class's own
	 * parms field, which hides the inherited one, at the same object so both names see the same
	 * settings.
	 */
	private void fixParms (Jpximagedata meta, Jpximagedata paletteSource) {
		this.parms = (ImageFitsParms) super.parms;

		// A loadData of 0 selects image data, the value of the first palette-box item; outside
		// XXAP style the palette choice is not offered, so it is forced to 0.
		if (!XXAP.isXXAPStyle())
			this.parms.loadData = 0;

		// palette loading only applies to single-pixie images with a palette source
		if (meta.pixies != 1 || paletteSource == null)
			this.parms.loadData = 0;
		}

	public ImageFITSLoadPanel (Jpximagedata meta, Jpximagedata paletteSource, ImageFitsParms parms) {
		// A null parms falls back to a copy of the stored keeper, so edits here leave the keeper
		// alone until dispose.
		super ((parms != null ? parms : ImageFitsParms.getKeeperCopy()));
		fixParms (meta, paletteSource);
		}

	public ImageFITSLoadPanel (Jpximagedata meta, Jpximagedata paletteSource,
			Jpximfileinfo info, ImageFitsParms parms, String frasesDomain, String moreInfo, boolean initially) {
		super ((parms != null ? parms : ImageFitsParms.getKeeperCopy()), frasesDomain, moreInfo);
		fixParms (meta, paletteSource);

		MoiFrases moi = new MoiFrases (getClass());
		dox_palette = new MuiDoxInput (this, new RefIntVar(this.parms.loadData), -1, true, 0);
		dox_palette.addItem (moi, "Load Image Data", frasesDomain + "Load Image Data", 0, true);
		dox_palette.addItem (moi, "Load Palette Data", frasesDomain + "Load Palette Data", 1, true);
		// Greys out the palette item, value 1, under the same conditions that made fixParms force
		// image data.
		if (meta.pixies != 1 || paletteSource == null)
			dox_palette.setActive1 (false, 1);
		dox_palette.fixVarActive();

		// Resize modes are stored as the characters 'b' for bilinear and 'n' for nearest neighbor.
		dox_resizemode = new MuiDoxInput (this, new RefIntVar(this.parms.loadresizemode), -1, true, 0);
		dox_resizemode.addItem (moi, "Resize: Bilinear", frasesDomain + "Resize: Bilinear", 'b', true);
		dox_resizemode.addItem (moi, "Resize: Nearest Neighbor", frasesDomain + "Resize: Nearest Neighbor", 'n', true);
		dox_resizemode.fixVar();

		RefIntVar subfilevar = new RefIntVar (this.parms.loadsubfile);
		// The subfile is constrained to 1 through info.fits_subfiles, so loadsubfile is one-based
		// here; initially only changes the label.
		ni_subfile = new MuiNumInput (this, moi,
			initially ? "First Loaded Subfile" : "Load Subfile", frasesDomain + "Load Subfile", subfilevar,
			new MoiConstraintLong (1L, info.fits_subfiles), new MoiStrLong(10),
			new MoiIncDecLong (1L), MuiStyle.intWidth*3/4, 4259840);

		// Copies the new widget values into parms at once, so parms match what is displayed before
		// any user change.
		getMuiInput();
		if (XXAP.isXXAPStyle()) {
			MuiPanel puiB = new MuiPanel (new GridBagLayout());
			AwtX.gridBagAdd(puiB, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1(moi, "Resize", dox_resizemode, 524288));
			AwtX.gridBagAdd(puiB, 1, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new MuiBox1(moi, "Palette", dox_palette, 524288));

			MuiBoxN puiTime = new MuiBoxN (moi, "Date&Time", new GridBagLayout());
			AwtX.gridBagAdd(puiTime, 0, -1, 1, 2, GridBagConstraints.EAST, GridBagConstraints.BOTH, dox_setDate);

			MuiPanel puiC = new MuiPanel (new GridBagLayout());
			AwtX.gridBagAdd(puiC, 0, -1, 1, 2, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1(moi, "Subfile", ni_subfile, 524288));

			MuiBoxN puiFileIO = new MuiBoxN (moi, "I/O Options", new GridBagLayout());
			AwtX.gridBagAdd(puiFileIO, 0, -1, 1, 0, GridBagConstraints.EAST, on_bufiodefault);
			AwtX.gridBagAdd(puiFileIO, 0, -1, 1, 0, GridBagConstraints.EAST, ni_bufiosize);

			MuiCard cd = new MuiCard (131072);
			cd.addCard (moi, "FITS How", puiB);
			cd.addCard (moi, "FITS What", puiC);
			// The Time and I/O cards appear only when moreInfo names them; the How and What cards
			// are always added.
			if (moreInfo.indexOf("TimeStamp") >= 0)
				cd.addCard(moi, "FITS Time", puiTime);
			if (moreInfo.indexOf("I/OBuffer") >= 0)
				cd.addCard (moi, "FITS I/O", puiFileIO);

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, cd);
			}
		else {	
			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, -1, 1, 2, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new MuiBox1 (moi, "FITS Options", dox_resizemode));

			if (XXAP.isXXAPStyle())
				AwtX.gridBagAdd(this, 0, -1, 1, 1, 
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new MuiBox1 (moi, "", dox_palette));
			}
			
		setMuiDisable();
		}

	/**
	 * Storing parms as the keeper before super.dispose lets the next panel built with null parms
	 * start from these choices.
	 */
	public void dispose() {
		ImageFitsParms.setKeeper (parms);
		super.dispose();
		}

	/**
	 * Date items store the characters 't' for the Date card and 'T' for the Date-Obs card.
	 */
	protected void buildSetDateItems(ImageFormatParms parms, MoiFrases moi, String frasesDomain) {
		dox_setDate.addItem (moi, "Set from FITS Date Card", frasesDomain + "Image's Date&Time Stamp: Set from Date Card", 't', true);
		dox_setDate.addItem (moi, "Set from FITS Date-Obs Card", frasesDomain + "Image's Date&Time Stamp: Set from Date-Obs Card", 'T', true);
		}

	protected void setMuiDisable() {
		// enable/disable items
		dox_resizemode.setActive (true, 0);
		dox_palette.setActive (true, 0);
		super.setMuiDisable();
		}

	/**
	 * Reads this class's widgets first, then lets the base panel read its own.
	 */
	protected void getMuiInput() {
		// put settings into parms
		parms.loadresizemode = dox_resizemode.getTheVar().get();
		parms.loadData = dox_palette.getTheVar().get();
		parms.loadsubfile = ((RefInt)ni_subfile.getTheVar()).get();
		super.getMuiInput();
		}

	/**
	 * Returns a clone so callers cannot change the settings this panel still edits.
	 */
	public ImageFitsParms getImageFitsParms() {
		return (ImageFitsParms) parms.clone();
		}
	}
