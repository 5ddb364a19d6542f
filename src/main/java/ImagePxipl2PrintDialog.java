/*
 * Extends the image print dialog with a second print route that renders through Jpxipl.pxio8_print
 * to a port or a file. The constructor adds op 112 to the inherited operation input and builds
 * inputs bound to the pxipl parameters. getMuiInput then copies those values into pxparms, filling
 * the driver names from the chosen indexes. setMuiDisable flips the options panel by op and
 * enables only the inputs the chosen layout and destination use. runPrint builds the destination
 * name and leaves every other op to the superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//---------------------------------------------------------------------------
//
//	Image Pxipl Print Dialog
//
//	The image print dialog with a second way to print: through the PXIPL
//	printer drivers (op 112), to a printer port or to a file. Op 110 prints
//	through the native drivers, as in ImagePrintDialog.
//
class ImagePxipl2PrintDialog extends ImagePrintDialog {

	//---------------------------------------------------------------------------
	//	Variables
	//
	protected ImagePxiplPrintParms pxparms;

	/**
	 * Index into printerName. The chosen name is stored in pxparms.pxipl.printer by getMuiInput.
	 */
	protected MuiListInput lst_printer;
	protected MuiListInput lst_halftone;
	protected MuiNumInput ni_halfparm;
	protected MuiNumInput ni_copies;
	protected MuiDoxInput dox_replicresize;
	protected MuiNumInput ni_hsize, ni_vsize;
	protected MuiNumInput ni_hreplic, ni_vreplic;
	protected MuiNumInput ni_hmargin, ni_vmargin;
	protected MuiNumInput ni_gamma;
	protected MuiNumInput ni_sharpen;
	protected MuiDoxInput dox_orient;
	protected MuiDoxInput dox_lptfile;
	protected MuiNumInput ni_port;
	protected MuiFileInput fi_filename;
	/**
	 * Shows the PXIPL options for op 112 and an empty panel for op 110.
	 */
	protected MuiFlip flp_op;

	//---------------------------------------------------------------------------
	//
	//	Construction
	//

	// Constructor
	public ImagePxipl2PrintDialog(boolean resource, MuiFrame parent, ImageObj imageobj,
			ImageVorker imagevorker, ImagePxiplPrintParms parms) {
		// Without caller parms, work on a copy of the kept pxipl parms.
		super(resource, parent, imageobj, imagevorker,
				(parms != null) ? parms : (ImagePxiplPrintParms) ImagePxiplPrintParms.getKeeperCopy());
		// The cast holds because the constructor always passes an ImagePxiplPrintParms to super,
		// which keeps it as parms.
		this.pxparms = (ImagePxiplPrintParms) this.parms;

		MoiFrases f = new MoiFrases(this.getClass());

		// print to menu: the native drivers item is added by ImagePrintDialog
		dox_op.addItem(f, "Print via PXIPL Drivers", 112, true);

		// printer and halftone lists, by the names the parms know
		lst_printer = new MuiListInput(this, new RefIntVar(pxparms.printerN),
				f, "Printer", MuiStyle.strWidth, true, 0);
		// Names are listed until printerName returns null, and each item's value is its index.
		for (int n = 0; ImagePxiplPrintParms.printerName(n) != null; n++)
			lst_printer.addItem(null, ImagePxiplPrintParms.printerName(n), n);
		lst_halftone = new MuiListInput(this, new RefIntVar(pxparms.halftoneN),
				f, "Halftone", MuiStyle.strWidth, true, 0);
		// Display names (true) fill the list, while getMuiInput stores the driver name (false) for
		// the same index.
		for (int n = 0; ImagePxiplPrintParms.halftoneName(n, true) != null; n++)
			lst_halftone.addItem(f, ImagePxiplPrintParms.halftoneName(n, true), n);
		ni_halfparm = new MuiNumInput(this, f, "Halftone Parameter", null,
				new RefDblVar(pxparms.pxipl.halfparm),
				new MoiConstraintDbl(0.0, 1000.0), new MoiStrDbl('f', 2, MuiStyle.intWidth),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0);
		ni_copies = new MuiNumInput(this, f, "Copies", null,
				new RefIntVar(pxparms.pxipl.copies),
				new MoiConstraintLong(1L, 999L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 0);

		// image size on the sheet, or number of images across and down the sheet
		dox_replicresize = new MuiDoxInput(this, new RefIntVar(pxparms.replicresize), -1, true, 0);
		// The values 105 and 114 are those tested in setMuiDisable to enable the size or
		// replication inputs.
		dox_replicresize.addItem(f, "Image Size", 105, true);
		dox_replicresize.addItem(f, "Image Replication", 114, true);
		ni_hsize = new MuiNumInput(this, f, "Width", null,
				new RefDblVar(pxparms.pxipl.hsize),
				new MoiConstraintDbl(0.0, 999.0), new MoiStrDbl('f', 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, 0);
		ni_vsize = new MuiNumInput(this, f, "Height", null,
				new RefDblVar(pxparms.pxipl.vsize),
				new MoiConstraintDbl(0.0, 999.0), new MoiStrDbl('f', 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, 0);
		ni_hreplic = new MuiNumInput(this, f, "Across", null,
				new RefIntVar(pxparms.pxipl.hreplic),
				new MoiConstraintLong(1L, 99L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 0);
		ni_vreplic = new MuiNumInput(this, f, "Down", null,
				new RefIntVar(pxparms.pxipl.vreplic),
				new MoiConstraintLong(1L, 99L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 0);
		ni_hmargin = new MuiNumInput(this, f, "Left Margin", null,
				new RefDblVar(pxparms.pxipl.hmargin),
				new MoiConstraintDbl(0.0, 999.0), new MoiStrDbl('f', 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, 0);
		ni_vmargin = new MuiNumInput(this, f, "Top Margin", null,
				new RefDblVar(pxparms.pxipl.vmargin),
				new MoiConstraintDbl(0.0, 999.0), new MoiStrDbl('f', 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, 0);
		ni_hsize.setUnits(f, "inch");
		ni_vsize.setUnits(f, "inch");
		ni_hmargin.setUnits(f, "inch");
		ni_vmargin.setUnits(f, "inch");
		dox_orient = new MuiDoxInput(this, new RefIntVar(pxparms.pxipl.orient), -1, true, 0);
		// The chars 'p' and 'l' are stored as int values in pxipl.orient.
		dox_orient.addItem(f, "Portrait", 'p', true);
		dox_orient.addItem(f, "Landscape", 'l', true);
		ni_gamma = new MuiNumInput(this, f, "Gamma", null,
				new RefDblVar(pxparms.pxipl.gamma),
				new MoiConstraintDbl(0.01, 10.0), new MoiStrDbl('f', 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.05), MuiStyle.intWidth, 0);
		ni_sharpen = new MuiNumInput(this, f, "Sharpen", null,
				new RefIntVar(pxparms.pxipl.sharpen),
				new MoiConstraintLong(0L, 9L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 0);

		// destination: printer port or file
		dox_lptfile = new MuiDoxInput(this, new RefIntVar(pxparms.lptfile), -1, true, 0);
		// The values 108 and 102 select between the port number and the file name in setMuiDisable
		// and runPrint.
		dox_lptfile.addItem(f, "Printer Port", 108, true);
		dox_lptfile.addItem(f, "File", 102, true);
		// Windows names ports LPT1, LPT2, ...; Linux names them /dev/lp0, /dev/lp1, ...
		ni_port = new MuiNumInput(this, f, "Port", null,
				new RefIntVar(WinPeer.isWindows() ? pxparms.lptN : pxparms.lpN),
				WinPeer.isWindows() ? new MoiConstraintLong(1L, 9L) : new MoiConstraintLong(0L, 9L),
				new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 0);
		fi_filename = new MuiFileInput(this, this, new RefStringVar(pxparms.filename),
				f, "File Name", null,
				f, "Print to File", true, MuiStyle.strWidth, 0,
				1, 0, "", MuiSystem.theDefaultDirectory);

		// Runs after every input exists, so pxparms is fully loaded before layout.
		getMuiInput();

		//
		//	-- Layout --
		//
		MuiBoxN box_printer = new MuiBoxN(f, "Printer", new GridBagLayout());
		AwtX.gridBagAdd(box_printer, 0, -1, 1, 1, GridBagConstraints.EAST, lst_printer);
		AwtX.gridBagAdd(box_printer, 0, -1, 1, 1, GridBagConstraints.EAST, lst_halftone);
		AwtX.gridBagAdd(box_printer, 0, -1, 1, 1, GridBagConstraints.EAST, ni_halfparm);
		AwtX.gridBagAdd(box_printer, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gamma);
		AwtX.gridBagAdd(box_printer, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		AwtX.gridBagAdd(box_printer, 0, -1, 1, 1, GridBagConstraints.EAST, ni_copies);

		MuiBoxN box_sheet = new MuiBoxN(f, "Sheet", new GridBagLayout());
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.WEST, dox_orient);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.WEST, dox_replicresize);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hsize);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vsize);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hreplic);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vreplic);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hmargin);
		AwtX.gridBagAdd(box_sheet, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vmargin);

		MuiBoxN box_dest = new MuiBoxN(f, "Print To", new GridBagLayout());
		AwtX.gridBagAdd(box_dest, 0, -1, 1, 1, GridBagConstraints.WEST, dox_lptfile);
		AwtX.gridBagAdd(box_dest, 0, -1, 1, 1, GridBagConstraints.EAST, ni_port);
		AwtX.gridBagAdd(box_dest, 0, -1, 1, 1, GridBagConstraints.EAST, fi_filename);

		MuiPanel pan_pxipl = new MuiPanel(new BorderLayout());
		pan_pxipl.add("West", box_printer);
		pan_pxipl.add("Center", box_sheet);
		pan_pxipl.add("South", box_dest);

		// The PXIPL options are shown only while op 112 is chosen.
		flp_op = new MuiFlip();
		// Op 110 shows an empty panel, so only the print route choice is visible for native
		// printing.
		flp_op.addFlip(112, pan_pxipl);
		flp_op.addFlip(110, new MuiPanel());

		this.swingAdd("West", new MuiBox1(f, "Print", dox_op));
		this.swingAdd("East", flp_op);
	}

	// Secondary constructor
	public ImagePxipl2PrintDialog(MuiFrame parent, ImageObj imageobj,
			ImageVorker imagevorker, ImagePxiplPrintParms parms) {
		// As the secondary constructor of ImagePrintDialog: show, register as watcher, open the
		// printer dialog, and then set the widget states.
		this(true, parent, imageobj, imagevorker, parms);

		// Packing happens here because all inputs and panels now exist.
		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);

		imageobj.addVatcher(this);

		// The printer is initialized after the dialog is shown and registered as a watcher.
		initPrinter();

		// Widget states are set last, after initPrinter, so they reflect its results.
		setMuiDisable();
	}

	//---------------------------------------------------------------------------
	//
	//	Destruction
	//
	public void dispose() {
		// The pxipl parms also go to their own keeper; ImagePrintDialog stores them to the viewer.
		ImagePxiplPrintParms.setKeeper(pxparms);
		// Stored before super.dispose, so the keeper holds the final values.
		super.dispose();
	}

	//---------------------------------------------------------------------------
	//
	//	Helpers
	//
	protected void getMuiInput() {
		// The superclass runs first so parms.op and the shared fields are current.
		super.getMuiInput();
		// updatePrinterRes may call this before this class's inputs are built.
		if (lst_printer == null)
			return;
		pxparms.printerN = lst_printer.getTheVar().get();
		pxparms.halftoneN = lst_halftone.getTheVar().get();
		pxparms.replicresize = dox_replicresize.getTheVar().get();
		pxparms.lptfile = dox_lptfile.getTheVar().get();
		if (WinPeer.isWindows())
			pxparms.lptN = ((RefInt) ni_port.getTheVar()).get();
		else
			pxparms.lpN = ((RefInt) ni_port.getTheVar()).get();
		pxparms.filename = fi_filename.getTheVar().get();

		// Each index is turned into its driver name, giving the print call names rather than list
		// positions.
		pxparms.pxipl.printer = ImagePxiplPrintParms.printerName(pxparms.printerN);
		pxparms.pxipl.halftone = ImagePxiplPrintParms.halftoneName(pxparms.halftoneN, false);
		// Double inputs are narrowed to float for the pxipl fields.
		pxparms.pxipl.halfparm = (float) ((RefDbl) ni_halfparm.getTheVar()).get();
		pxparms.pxipl.copies = ((RefInt) ni_copies.getTheVar()).get();
		pxparms.pxipl.hsize = (float) ((RefDbl) ni_hsize.getTheVar()).get();
		pxparms.pxipl.vsize = (float) ((RefDbl) ni_vsize.getTheVar()).get();
		pxparms.pxipl.hreplic = ((RefInt) ni_hreplic.getTheVar()).get();
		pxparms.pxipl.vreplic = ((RefInt) ni_vreplic.getTheVar()).get();
		pxparms.pxipl.hmargin = (float) ((RefDbl) ni_hmargin.getTheVar()).get();
		pxparms.pxipl.vmargin = (float) ((RefDbl) ni_vmargin.getTheVar()).get();
		pxparms.pxipl.orient = dox_orient.getTheVar().get();
		pxparms.pxipl.gamma = (float) ((RefDbl) ni_gamma.getTheVar()).get();
		pxparms.pxipl.sharpen = ((RefInt) ni_sharpen.getTheVar()).get();
	}

	protected void setMuiDisable() {
		super.setMuiDisable();
		// Every input is disabled unless op 112 is chosen, whatever the other choices.
		boolean pxipl = (parms.op == 112);
		flp_op.setFlip(pxipl ? 112 : 110);
		// Size and replication exclude each other; the port and the file name likewise.
		ni_hsize.setActive(pxipl && pxparms.replicresize == 105, 0);
		ni_vsize.setActive(pxipl && pxparms.replicresize == 105, 0);
		ni_hreplic.setActive(pxipl && pxparms.replicresize == 114, 0);
		ni_vreplic.setActive(pxipl && pxparms.replicresize == 114, 0);
		ni_port.setActive(pxipl && pxparms.lptfile == 108, 0);
		fi_filename.setActive(pxipl && pxparms.lptfile == 102, 0);
	}

	/**
	 * Op 112 writes directly to a port or file, so it passes even without a native printer.
	 */
	protected boolean isPrinterSelected() {
		// Op 112 needs no print job.
		return super.isPrinterSelected() || parms.op == 112;
	}

	//---------------------------------------------------------------------------
	//
	//	Process
	//
	protected void runPrint(Jpximage pximage) throws JpxerrnoException {
		// Every op other than 112 goes to the native print path.
		if (parms.op != 112) {
			super.runPrint(pximage);
			return;
		}
		String name;
		// For example, lptN 2 on Windows gives "LPT2", lpN 0 elsewhere gives "/dev/lp0", and file
		// mode uses the typed name unchanged.
		if (pxparms.lptfile == 102)
			name = pxparms.filename;
		else if (WinPeer.isWindows())
			name = "LPT" + pxparms.lptN;
		else
			name = "/dev/lp" + pxparms.lpN;
		// abort may be null. When it is not, processing is ended in the finally block, even if
		// printing throws.
		if (abort != null)
			abort.startProcessing(getTitle());
		try {
			// A JpxerrnoException from the driver propagates to the caller.
			Jpxipl.pxio8_print(abort, pximage, pxparms.pxipl, name);
		} finally {
			if (abort != null)
				abort.endProcessing();
		}
	}
}
