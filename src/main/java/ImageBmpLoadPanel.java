/*
 * Builds the panel of load options for BMP files, or for AVI files when a subclass passes isAVI: a
 * palette toggle, a subfile number and a resize mode. It edits either the caller's parameters or a
 * copy of the shared keeper. getMuiInput copies the controls back into those parameters, and
 * dispose stores them as the new keeper. The layout depends on the application style: a card panel
 * in XXAP style, otherwise a short panel that holds only the resize choice and sometimes the
 * palette toggle.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

class ImageBmpLoadPanel extends ImageFormatLoadPanel implements MuiInputee
{
	protected MuiOnInput on_pallete;

	protected Jpximage ip;
	protected Jpximage lutip;
	protected MuiDoxInput dox_resizemode;
	protected MuiNumInput ni_subfile;
	protected ImageBmpParms parms;
	protected Jpximfileinfo fileinfo;
	protected boolean isAVI;

	private void fixParms(Jpximagedata ipdata, Jpximagedata lutipdata, boolean isAVI)
	{
		// Assigns the field, so from here on this class's parms and the base class's parms are the
		// same object.
		parms = (ImageBmpParms)super.parms;  /***** note tricky scope ******/
		this.isAVI = isAVI;
	}

	public ImageBmpLoadPanel(Jpximagedata ipdata, Jpximagedata lutipdata, ImageBmpParms _parms)
	{
		this(false, ipdata, lutipdata, _parms);
	}

	protected ImageBmpLoadPanel(boolean isAVI, Jpximagedata ipdata, Jpximagedata lutipdata, ImageBmpParms _parms)
	{
		// With no parameters given, a copy of the keeper is edited, so the keeper changes only
		// when dispose stores it.
		super(_parms != null ? _parms : ImageBmpParms.getKeeperCopy());
		fixParms(ipdata, lutipdata, isAVI);
	}

	public ImageBmpLoadPanel(Jpximagedata ipdata, Jpximagedata lutipdata, ImageBmpParms _parms, String keyPrefix,
		Jpximfileinfo fileinfo, String options, boolean multiLoad)
	{
		this(false, ipdata, lutipdata, _parms, keyPrefix, fileinfo, options, multiLoad);
	}

	protected ImageBmpLoadPanel(boolean isAVI, Jpximagedata ipdata, Jpximagedata lutipdata, ImageBmpParms _parms,
		String keyPrefix, Jpximfileinfo fileinfo, String options, boolean multiLoad)
	{
		super(_parms != null ? _parms : ImageBmpParms.getKeeperCopy(), keyPrefix, options);
		this.fileinfo = fileinfo;

		ImageBmpParms parms = (ImageBmpParms)super.parms;
		fixParms(ipdata, lutipdata, isAVI);

		MoiFrases mfDlg = new MoiFrases(getClass());
		// The toggle starts on only when loadData is set, the image has one component and a
		// palette image exists; the second condition also requires the file to carry a palette.
		on_pallete = new MuiOnInput(this,
			new RefIntVar( (parms.loadData != 0 && ipdata.pixies == 1 && lutipdata != null) ? 1 : 0), 1, 1,
			mfDlg, "Load with Palette", true, ipdata.pixies == 1 && lutipdata != null && fileinfo.bmp_palette != 0, 16);
		// Subfiles are numbered from 1 up to the file's total AVI frame count, in steps of 1.
		ni_subfile = new MuiNumInput(this, mfDlg,
			multiLoad ? "First Loaded Subfile" : "Load Subfile", keyPrefix + "Load Subfile", new RefIntVar(parms.loadsubfile),
			new MoiConstraintLong(1L, fileinfo.bmp_aviTotalFrames),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth*3/4, 4259840);
		// The two items store 'b' or 'n' in loadresizemode.
		dox_resizemode = new MuiDoxInput(this, new RefIntVar(parms.loadresizemode),
			-1, true, 0);
		dox_resizemode.addItem(mfDlg, "Resize: Bilinear", keyPrefix + "Resize: Bilinear", 'b', true);
		dox_resizemode.addItem(mfDlg, "Resize: Nearest Neighbor", keyPrefix + "Resize: Nearest Neighbor", 'n', true);
		// Copies the fresh controls into the parameters before any layout is done.
		getMuiInput();

		// The How card is always added, What only for AVI, and Time and I/O only when options
		// contain "TimeStamp" or "I/OBuffer"; the date and buffer controls are defined outside
		// this class.
		if (XXAP.isXXAPStyle())
		{
			MuiPanel panel1 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new MuiBox1(mfDlg, "Resize", dox_resizemode, 524288));
			AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new MuiBox1(mfDlg, "Palette", on_pallete, 524288));

			MuiPanel panel2 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(panel2, 0, GridBagConstraints.RELATIVE, 1, 2,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new MuiBox1(mfDlg, "Subfile", ni_subfile, 524288));

			MuiBoxN panel3 = new MuiBoxN(mfDlg, "Date&Time", new GridBagLayout());
			AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 2,
					GridBagConstraints.EAST, GridBagConstraints.BOTH, dox_setDate);
			MuiBoxN panel4 = new MuiBoxN(mfDlg, "I/O Options", new GridBagLayout());
			AwtX.gridBagAdd(panel4, 0, GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER, GridBagConstraints.EAST, on_bufiodefault);
			AwtX.gridBagAdd(panel4, 0, GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER, GridBagConstraints.EAST, ni_bufiosize);

			MuiCard card1 = new MuiCard(131072);
			card1.addCard(mfDlg,
				isAVI ? "AVI How" : "BMP How", panel1);
			if (isAVI) card1.addCard(mfDlg,
				"AVI What", panel2);
			if (options.indexOf("TimeStamp") >= 0) card1.addCard(mfDlg,
				isAVI ? "AVI Time" : "BMP Time", panel3);
			if (options.indexOf("I/OBuffer") >= 0) card1.addCard(mfDlg,
				isAVI ? "AVI I/O" : "BMP I/O", panel4);

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
				card1);
		}
		else
		{
			// This branch shows only the resize choice in two rows, plus the palette toggle under
			// one of the other style checks; the subfile input is not laid out here.
			dox_resizemode.setLayout(new GridLayout(2, 1));
			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 2,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new MuiBox1(mfDlg, isAVI ? "AVI Options" : "BMP Options", dox_resizemode));
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) {
				AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new MuiBox1(mfDlg, "", on_pallete));
			}
		}
		setMuiDisable();
	}

	public void dispose()
	{
		// Stores the panel's own parameters, not a copy, so the next getKeeperCopy starts from
		// these values.
		ImageBmpParms.setKeeper(parms);
		super.dispose();
	}

	protected void setMuiDisable()
	{
		super.setMuiDisable();
	}

	protected void getMuiInput()
	{
		ImageBmpParms parms = (ImageBmpParms)super.parms;  /***** note tricky scope ******/
		parms.loadresizemode = dox_resizemode.getTheVar().get();
		// loadData changes only while the toggle is active, so an inactive toggle keeps the
		// remembered value; tempLoadData always follows the toggle.
		if (on_pallete.getActive()) parms.loadData = on_pallete.getTheVar().get();
		parms.tempLoadData = on_pallete.getTheVar().get();
		parms.loadsubfile = ((RefInt)ni_subfile.getTheVar()).get();
		super.getMuiInput();
	}

	/**
	 * Reflects the parameters as of the last getMuiInput; bmp_compress carries the resize mode,
	 * and the subfile becomes zero based, so subfile 1 gives 0.
	 */
	public Jpximfileinfo getJpximfileinfo()
	{
		Jpximfileinfo fileinfo = new Jpximfileinfo();
		fileinfo.bmp_palette = on_pallete.getTheVar().get();
		fileinfo.bmp_compress = ((ImageBmpParms)super.parms).loadresizemode;
		fileinfo.bmp_aviTotalFrames = parms.loadsubfile - 1;
		return fileinfo;
	}

	public ImageBmpParms getImageBmpParms()
	{
		// Returns a clone, so callers cannot change the panel's parameters.
		return (ImageBmpParms)parms.clone();
	}
}
