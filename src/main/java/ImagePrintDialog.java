import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

//---------------------------------------------------------------------------
//
//	Image Print Dialog
//
class ImagePrintDialog extends MuiDialog implements MuiInputee, Runnable, ImageVatcher {

	//---------------------------------------------------------------------------
	//	Variables
	//
	// member variables
	protected volatile Thread thrd		= null;
	protected ImageObj imageobj;
	protected ImageVorker imagevorker;
	
	// Windows
	protected PickAoiDimPanel pck_printaoi;
	protected MuiFlip flp_printaoi;
	protected MuiButton btn_setup;
	protected MuiStdBtn btn_std;
	
	protected MuiDoxInput dox_op;
	
	// AOI
	protected ImageAOI1PG ipaoi1;
	protected AOIDescriptionBox box_aoi;
	protected ImageAOIPickDialog dlg_aoi;
	
	protected ImagePrintParms parms;
	
	protected boolean disposeAfterRun = false;
	
	protected PrintJob printjob = null;
	protected Dimension printdim = null;
	protected int printres = 0;
	
	protected Jpxabort abort = null;

	//---------------------------------------------------------------------------
	//
	//	Construction
	//
		
	// Constructor
	public ImagePrintDialog(boolean resource, MuiFrame parent, ImageObj imageobj, 
			ImageVorker imagevorker, ImagePrintParms parms) {
		// This title is replaced just below by setNameTitleTcs, which picks the caption by
		// application style.
		super(parent, imageobj.getName() + eTcs() + "Image Print", false, 100);
		
		MoiFrases f = new MoiFrases(this.getClass());
		if (XXAP.isROSFidsStyle())
			setNameTitleTcs(imageobj.getName(), f, "Print");
		else
			setNameTitleTcs(imageobj.getName(), f, "Image Print");

		// Store objects
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		
		// extract or copy parms
		if (parms != null)
			this.parms = parms;
		else
			this.parms = ImagePrintParms.getKeeperCopy();
		
		// Default aoi
		if (imagevorker != null)
			ipaoi1 = imagevorker.getDefaultAOIPG();
		
		// Create title box
		if (imagevorker != null)
			box_aoi = new AOIDescriptionBox(ipaoi1, "");		
		
		// print to menu
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);
		// The menu writes into a RefIntVar seeded from parms.op, and every variant uses the item
		// value 110, which is the ImagePrintParms default op.
		if (WinPeer.isWindows())
			dox_op.addItem(f, "Print via Windows Drivers", "Print via Native Drivers", 110, true);
		else if(WinPeer.isLinux())
			dox_op.addItem(f, "Print via Linux Drivers", "Print via Native Drivers", 110, true);
		else
			dox_op.addItem(f, "Print via Native Drivers", 110, true);
		
		// print area aoi pg
		pck_printaoi = new PickAoiDimPanel(this, new Jpxydwindow(0, 0, 999, 999), 
				this.parms.awtwind, null,
				new MoiStrDblLength(102, 2, MuiStyle.intWidth, 196630, 16, 65536),
				new MoiIncDecDbl(0.1), 0.0, this.parms.awtoptions);
		// Set aspect ratio to match image viewer
		if (imagevorker != null && ipaoi1.wind.xdim() != 0)
			pck_printaoi.setAspectRatio(this.imagevorker.getAspectRatio() *
					ipaoi1.wind.ydim() / ipaoi1.wind.xdim());
		
		// Printer setup button
		btn_setup = new MuiButton(this, f, "Printer Setup");
		
		// standard buttons
		if (XXAP.isCViewStyle() || XXAP.isPuttFitStyle())
			btn_std = new MuiStdBtn(this, 
					(imagevorker != null ? 4 : 0) | 
					2 | 8);
		else
			btn_std = new MuiStdBtn(this, 
					(imagevorker != null ? 4 : 0) | 
					1 | 2 | 8);
		
		//
		//	-- Layout --
		//
		
		// Flip
		flp_printaoi = new MuiFlip();
		// The flip is driven by isPrinterSelected(): true shows the page-layout picker, false
		// shows an empty panel while no print job is open.
		flp_printaoi.addFlip(true, pck_printaoi);	// on
		flp_printaoi.addFlip(false, new MuiPanel());	// off
		
		// this
		this.swingSetLayout(new BorderLayout());
	
		this.swingAdd("Center", new MuiBorderPanel(
			null, null, new MuiBox1(f, "Page Layout", flp_printaoi), 
			null, box_aoi));
		this.swingAdd("South",  new MuiFlowPanel(
			btn_setup, btn_std, (abort == null) ? null : abort.getComponent()));
	}
	
	// Secondary constructor
	public ImagePrintDialog(MuiFrame parent, ImageObj imageobj, 
			ImageVorker imagevorker, ImagePrintParms parms) {
		// The resource constructor only builds widgets; this one also packs, shows, registers as
		// watcher and opens the printer dialog. setMuiDisable runs last because it reads the
		// printjob that initPrinter sets.
		this(true, parent, imageobj, imagevorker, parms);
		
		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);
		
		// graphics objects register
		imageobj.addVatcher(this);
		
		// initialize the printer
		initPrinter();
		
		// MUI
		setMuiDisable();
	}
	

	/**
	 * Toolkit.getPrintJob shows the platform print dialog and returns null if the user cancels,
	 * which leaves the print buttons disabled.
	 */
	protected void initPrinter() {
		// No print job on Linux with Java 1.3.1 or older
		if (WinPeer.isLinux() && JavaX.javaVersion() <= JavaX.javaVersion(1,3,1))
			return;
		
		this.printjob = 
			Toolkit.getDefaultToolkit().getPrintJob(getFrame(), "", null);
		updatePrinterRes();
	}
	
	/**
	 * Ends a job left open if dispose never ran.
	 */
	protected void finalize() throws Throwable {
		if (printjob != null)
			printjob.end();
		super.finalize();
	}
	
	
	//---------------------------------------------------------------------------
	//
	//	Destruction
	//
	
    public void dispose() {
		
		// The job is ended outside the lock, then the current parms are handed to the viewer and
		// the keeper. The keeper keeps this same object, and later dialogs get clones of it.
		if (printjob != null) {
			printjob.end();
			printjob = null;
		}
		
    	synchronized(this) {
    		// graphics object unregister
    		if (imageobj != null)
    			imageobj.removeVatcher(this);
    		
    		// store parms to viewer
    		if (imagevorker != null)
    			imagevorker.setImageContextParms(parms);
    		// store parms to keeper
    		ImagePrintParms.setKeeper(parms);
    	}
    	
    	// let job abort
   		if (abort != null)
   			abort.abortAndDestruct();
    
    	super.dispose();
    }

    //---------------------------------------------------------------------------
    //
    //	Helpers
    //
	
	protected void updatePrinterRes() {
		if (printjob != null) {
			// Page size divided by resolution gives the printable area in inches. For example, 612
			// x 792 at 72 gives 8.5 x 11.
			printdim = printjob.getPageDimension();
			printres = printjob.getPageResolution();
			pck_printaoi.setImdim(new Jpxydwindow(0, 0, 
					(double) printdim.width / (double) printres, 
					(double) printdim.height / (double) printres));
			// Reread the picker so parms holds the window as clamped to the new page.
			getMuiInput();
		}
	}
	
	// Extract the MUI input into internal holders (parameters, vars, etc...)
	protected void getMuiInput() {
		parms.op = dox_op.getTheVar().get();
		
		parms.awtwind = pck_printaoi.getWindow();
		parms.awtoptions = pck_printaoi.getOptions();
	}
	
	// Enable widgets based on the printer state
	protected void setMuiDisable() {

		// Mask 9 is buttons 1 and 8, the two that start the print thread, so printing is possible
		// only with an open job.
		btn_std.setEnabled(9, isPrinterSelected());
		
		pck_printaoi.setActive(isPrinterSelected(), 0);
		
		flp_printaoi.setFlip(isPrinterSelected());		
	}
	

	protected boolean isPrinterSelected() {
		return (printjob != null);
	}
	
	//---------------------------------------------------------------------------
	//
	//	Process
	//
	
	// Print thread
	public void run() {
		Jpximage filtimage = null;
		Jpximage palimage = null;
		
		Object access = null;	// open access
		Object buildset[] = null;
		
		try {
    		// Both button rows are disabled for the whole run and re-enabled in finally, even when
    		// building or printing fails.
    		btn_std.setActive(false, 0);
    		this.btn_setup.setActive(false, 0);

    		access = imageobj.startAccess();
    		
    		if (imagevorker != null) {
    			palimage = imagevorker.getCurrentPalette();
    			// The built set's first element is the image to print. The set is unbuilt in
    			// finally.
    			buildset = ipaoi1.build(imagevorker, palimage);
    			filtimage = (Jpximage) buildset[0];
    		}
    		else
    			filtimage = imageobj.getRawPximage(0, 0);
    		
    		runPrint(filtimage);
    	}
    	catch (JpxerrnoException e) {
    		ErrLog.post(this, e);
    	}
    	finally {
    		// clean up
    		if (filtimage != null)
    			filtimage.destruct();
    		if (palimage != null)
    			palimage.destruct();
    		
    		if (buildset != null)
    			ipaoi1.unbuild(buildset);
    		
    		// Always closes the access opened above, even if an exception was thrown.
    		imageobj.endAccess(access);
    		
    		btn_std.setActive(true, 0);
    		btn_setup.setActive(true, 0);
    		// thrd is cleared before any dispose, so the busy checks in muiAction see the run as
    		// finished.
    		thrd = null;
    		if (disposeAfterRun)
    			dispose();
		}
	}
	

	// Prints the image
	// (Derived classes may override this to use different printing methods)
	protected void runPrint(Jpximage pximage) throws JpxerrnoException {
		runNative(pximage);
	}
	
	protected void runNative(Jpximage pximage) throws JpxerrnoException {
	
		Graphics g = null;
		
		// Held locally because the finally block replaces this.printjob with a new job.
		PrintJob printjob = this.printjob;
		try {
			if (printjob == null)
				return;
			
			g = this.printjob.getGraphics();
			if (g == null)
				return;
			
			
			// Draw image, retrying once after garbage collection if
			// memory runs out
       		
       		Jpxydwindow pgwind = parms.awtwind;

       		// On OutOfMemoryError the draw is retried exactly once after a gc. A second failure
       		// propagates out of run().
       		try {
       			// parms.awtwind is in inches, so each edge times printres gives device pixels. For
       			// example, a 4-inch width at 72 gives 288.
       			g.drawImage(createImage(JpximageAwtGlue.createMemoryImageSource(pximage)), 
       					IntX.round(pgwind.nwx * printres), 
       					IntX.round(pgwind.nwy * printres), 
       					IntX.round(pgwind.xdim() * printres), 
       					IntX.round(pgwind.ydim() * printres), 
           				null);
       		} catch (OutOfMemoryError e) {				
       			Runtime.getRuntime().gc();
       			g.drawImage(createImage(JpximageAwtGlue.createMemoryImageSource(pximage)), 
       					IntX.round(pgwind.nwx * printres), 
       					IntX.round(pgwind.nwy * printres), 
       					IntX.round(pgwind.xdim() * printres), 
       					IntX.round(pgwind.ydim() * printres), 
           				null);
       		}		
		}
		finally {
			// Ending the job sends the page. Unless the dialog closes after this run, a new job is
			// then requested at once, which shows the print dialog again. If the user cancels there,
			// the buttons are disabled.
			if (g != null) {
				g.dispose();
				printjob.end();
				this.printjob = disposeAfterRun ? null :
					Toolkit.getDefaultToolkit().getPrintJob(getFrame(), "", null);
				updatePrinterRes();
				setMuiDisable();
			}
		}
	}

	
	// End the old print job, open a new one through the printer dialog
	// and reread the page resolution
	protected void printerSetupBtn() {
		// The old job is ended before asking for a new one. A cancelled dialog leaves printjob
		// null.
		if (printjob != null) {
			printjob.end();
			printjob = null;
		}
		
		printjob = 
			Toolkit.getDefaultToolkit().getPrintJob(getFrame(), "", null);		
		updatePrinterRes();
	}
	
	
	//---------------------------------------------------------------------------
	//
	//	Event Listener
	//
	
	public void muiAction(Object source, Object par1, Object par2) {
		// Combo or Menu
		if (source.equals(dox_op)) {
			getMuiInput();
			setMuiDisable();
		}
		// Any other input zones
		else if (source instanceof MuiInput || source.equals(pck_printaoi)) {
			getMuiInput();
			setMuiDisable();
		}
		
		//
		//	AOI Chooser dialog
		// 	- Collects responses from this dialog, opening and 
		//    closing dialog as needed
		//
		if (source instanceof ImageAOIPickDialog && par1 instanceof WindowEvent) {
			// A window event means the chooser closed, so the next button-4 press builds a new
			// one.
			dlg_aoi = null;
			return;
		}
		if (source instanceof ImageAOIPickDialog && par1 instanceof ImageAOI1PG) {
			ipaoi1 = (ImageAOI1PG) par1;
			
			// Update box
			box_aoi.setNewAOI(ipaoi1);
			
			// Set new aspect ratio for pick print aoi
			if (ipaoi1.wind.ydim() != 0) {
				// Print aspect is the viewer aspect times the AOI height over width. For example,
				// viewer 1.0 and a 640 x 480 AOI give 0.75.
				pck_printaoi.setAspectRatio(imagevorker.getAspectRatio() * 
						ipaoi1.wind.ydim() / ipaoi1.wind.xdim());
				getMuiInput();
			}				
		}			
				
		// Printer setup
		if (source.equals(btn_setup)) {
			// Return so a setup press is not also handled as a standard button.
			printerSetupBtn();
			setMuiDisable();
			return;
		}


		//
		//	Standard Buttons Events
		//
		if (source.equals(btn_std) && par1 instanceof Integer) {
			switch (((Integer) par1).intValue()) {
			case 2:
				// While a print runs and an abort exists, button 2 aborts instead of closing.
				if (thrd != null && abort != null) {
					abort.setAbort();
				}
				else
					dispose();
				break;
			
			case 4:
				synchronized(this) {
					if (dlg_aoi == null)
						dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi1, 
								150995072);
					else
						dlg_aoi.setVisible(true);
				}
				break;
						
			// Button 8 prints, then disposes in run(). Button 1 prints and keeps the dialog. Both
			// are ignored while a run is active.
			case 8:
				synchronized(this) {
					if (thrd != null)
						break;
					// dispose after the run
					disposeAfterRun = true;
					thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
					thrd.start();
				}
				break;
				
			case 1:
				synchronized(this) {
					if (thrd != null)
						break;
					thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
					thrd.start();
				}
				break;		
			}
		}
		
	}
	
	
	//-----------------------------------------------------------------
	//
	//	Image Events 
	//  - Packed as ImageObjEvent
	//
	
	// Listen to imageobj
	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent ioe, int buffer) {
		// Any of these image events closes the dialog.
		if ((ioe.flags & (0x100 | 0x800 | 0x40)) != 0) {
			dispose();
			return;			
		}
	}

	// Listen to image viewer
	public void eventFromImageViewer(ImageObj imageobj, ImageVorker vorker, 
			ImageObjEvent ioe, int buffer) {
		// Matches only when flags equals 32 exactly. A combination that includes 32 is ignored.
		switch(ioe.flags) {
		case 32:
			// Set new aspect ratio for pick print aoi
			if (ipaoi1.wind.ydim() != 0) {
				pck_printaoi.setAspectRatio(imagevorker.getAspectRatio() * 
						ipaoi1.wind.ydim() / ipaoi1.wind.xdim());
				getMuiInput();
			}
			break;
		}
	}
}
