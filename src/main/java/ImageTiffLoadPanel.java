/*
 * Builds the load-options panel for TIFF and BigTIFF files: a resize-mode choice, a palette
 * switch, and a subfile number limited by the file's subfile count, all bound to one
 * ImageTiffParms. The parms come from the caller or from a copy of the shared keeper. getMuiInput
 * copies the widget values back into them, and dispose stores them as the new keeper so later
 * panels start from them. The layout depends on the application style: one style spreads the
 * groups over cards, while the others stack the boxes in a grid.
 */
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;

class ImageTiffLoadPanel extends ImageFormatLoadPanel implements MuiInputee
	{
	protected MuiNumInput	ni_subfile;
	protected MuiOnInput	on_pallete;
	protected MuiDoxInput   dox_resizemode;

	/**
	 * This is the superclass parms, cast by fixParms; it must be set before any widget reads from
	 * it.
	 */
	protected ImageTiffParms	parms;
	protected Jpximfileinfo		fileinfo;

	private void fixParms(Jpximagedata data, Jpximagedata pal)
		{parms = (ImageTiffParms)super.parms;}

	public ImageTiffLoadPanel(Jpximagedata data, Jpximagedata pal
									 , ImageTiffParms ippp)
		{
		// A null ippp is replaced by a copy of the keeper, so edits reach the shared keeper only
		// through dispose.
		super((ippp != null ? ippp : ImageTiffParms.getKeeperCopy()));
		fixParms(data, pal);
		}

	@SuppressWarnings("unused")
	public ImageTiffLoadPanel(Jpximagedata data, Jpximagedata pal,
				 			  ImageTiffParms ippp, String pfx,
							  Jpximfileinfo fileinfo,
							  String id, boolean fseq, boolean big)
		{
		super(ippp != null ? ippp : ImageTiffParms.getKeeperCopy(), pfx, id);
		this.fileinfo = fileinfo;
		fixParms(data, pal);

		MoiFrases	frases = new MoiFrases(getClass());

        // The switch starts on only when loadData is set, data.pixies is 1 and a palette is given.
        // It is active only when the file also has a palette, so fileinfo must not be null here.
        on_pallete = new MuiOnInput(this, 
                new RefIntVar(parms.loadData != 0 && data.pixies == 1
                                && pal != null ? 1 : 0), 1, 1, frases,
                                "Load with Palette", pfx + "Load with Palette",
                                true, data.pixies == 1 && pal!= null && fileinfo.tiff_palette != 0,
                    		16);

		String  tipsubfile = fseq ? "First Loaded Subfile" : "Load Subfile"; 
		int colen = 3*MuiStyle.intWidth/4;
		// Subfile numbers are 1-based and run from 1 to fileinfo.tiff_subfiles; load subtracts one
		// from them.
		ni_subfile = new MuiNumInput(this, frases, tipsubfile, pfx + "Load Subfile",
										new RefIntVar(parms.loadsubfile),
									   new MoiConstraintLong(1L, fileinfo.tiff_subfiles), 
									   new MoiStrLong(10),
									   new MoiIncDecLong(1L), colen,
									   4259840);
		// resize mode
		dox_resizemode = new MuiDoxInput(this, new RefIntVar(parms.loadresizemode), -1, true, 0);
		dox_resizemode.addItem(frases, "Resize: Bilinear",pfx + "Resize: Bilinear", 'b', true);
		dox_resizemode.addItem(frases, "Resize: Nearest Neighbor", pfx + "Resize: Nearest Neighbor" , 'n', true);
		dox_resizemode.fixVar();

	
		// Copies the starting widget values into parms, including tempLoadData, before the layout
		// is built.
		getMuiInput();
		if (XXAP.isXXAPStyle()) {
			MuiPanel primaPanel = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(primaPanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1(
					frases, "Resize", dox_resizemode, 524288));
			AwtX.gridBagAdd(primaPanel, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new MuiBox1(
					frases, "Palette", on_pallete, 524288));

			MuiPanel secondaPanel = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(secondaPanel, 0, -1, 1, 2, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
					new MuiBox1(frases, "Subfile", ni_subfile, 524288));

			MuiBoxN timestampPane = new MuiBoxN(frases, "Date&Time",
					new GridBagLayout());
			AwtX.gridBagAdd(timestampPane, 0, -1, 1, 2, GridBagConstraints.EAST, GridBagConstraints.BOTH, dox_setDate);

			MuiBoxN ioPanel = new MuiBoxN(frases, "I/O Options",
					new GridBagLayout());
			AwtX.gridBagAdd(ioPanel, 0, -1, 1, 0, GridBagConstraints.EAST, on_bufiodefault);
			AwtX.gridBagAdd(ioPanel, 0, -1, 1, 0, GridBagConstraints.EAST, ni_bufiosize);

			MuiCard muicard = new MuiCard(131072);
			String vitag = big ? "Big" : "";
			muicard.addCard(frases, vitag + "TIFF How", primaPanel);
			muicard.addCard(frases, vitag + "TIFF What", secondaPanel);
			// The time card and the I/O card are added only when id contains the matching text.
			if (id.indexOf("TimeStamp") >= 0)
				muicard.addCard(frases, vitag + "TIFF Time", timestampPane);
			if (id.indexOf("I/OBuffer") >= 0)
				muicard.addCard(frases, vitag + "TIFF I/O", ioPanel);
		
			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, muicard);
		} else {
			dox_resizemode.setLayout(new GridLayout(2, 1));
			swingSetLayout(new GridBagLayout());
			AwtX
			.		gridBagAdd(this, 0, -1, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH,
								  new MuiBox1(frases, "TIFF Options", 
														   dox_resizemode));
			
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) {
			AwtX
			.  gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new MuiBox1(frases, "", on_pallete));
			}
			
			AwtX
			.		gridBagAdd(this, 0, -1, 1, 2, GridBagConstraints.EAST, GridBagConstraints.BOTH,
									  new MuiBox1(frases, "", ni_subfile));
		}
		setMuiDisable();
		}

	/**
	 * Stores the edited parms as the shared keeper, so the next panel built without parms starts
	 * from them.
	 */
	public void dispose()
		{
		ImageTiffParms.setKeeper(parms);	   
		super.dispose();
		}

	protected void buildSetDateItems(ImageFormatParms prms, MoiFrases frases,
												  String pfx)
		{
		dox_setDate.addItem(frases, "Set from TIFF Date&Time Tag",
								pfx + "Image's Date&Time Stamp: Set from Date&Time Tag",
								116, true);
		}

	protected void setMuiDisable()
		{
		super.setMuiDisable(); 
		}
	
	/**
	 * The palette choice becomes loadData only while the switch is active, but tempLoadData always
	 * takes it, and load reads tempLoadData to decide whether to fill the gray image.
	 */
	protected void getMuiInput()
		{
		parms.loadresizemode = dox_resizemode.getTheVar().get();
		if(on_pallete.getActive())
			{
			parms.loadData = on_pallete.getTheVar().get();
			}
		parms.loadsubfile = ((RefInt)ni_subfile.getTheVar()).get();
		parms.tempLoadData = on_pallete.getTheVar().get();
		super.getMuiInput(); 
		}

	/**
	 * Reports the panel's settings in file-info fields: tiff_subfiles holds the 0-based subfile
	 * index and tiff_compression holds the resize mode.
	 */
	public Jpximfileinfo getJpximfileinfo()
		{
		Jpximfileinfo retur = new Jpximfileinfo();
		retur.tiff_palette = on_pallete.getTheVar().get();
		retur.tiff_subfiles = parms.loadsubfile - 1;
		retur.tiff_compression = parms.loadresizemode;
		return retur;
		}

	/**
	 * Returns a clone, so later edits made in the panel do not change it.
	 */
	public ImageTiffParms getImageTiffParms()	
		{
		return (ImageTiffParms)parms.clone();
		}
	}
