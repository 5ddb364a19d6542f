/*
 * Copies the pixels of a chosen area of interest of an image into the shared black board, one cell
 * per float value, starting at a corner cell the user enters. Button presses arrive in muiAction,
 * which starts run on a worker thread in the process thread group. run converts the area to float,
 * reads it row by row and writes each value to cell (c0, c1, c2+x, c3+y). The thrd field stops a
 * second copy from starting while one runs, and run clears it when finished. The dialog watches
 * its image and closes itself on certain image events.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

class ImageBlackBoardCopyDialog extends MuiDialog implements MuiInputee, Runnable, ImageVatcher
{
	/**
	 * Worker running a copy, or null when idle; it is tested and set under synchronized(this), so
	 * a start request during a copy is ignored.
	 */
	Thread thrd = null;

	ImageObj imageobj;
	ImageVorker imagevorker;
	MuiStdBtn btn_std;
	MuiNumInput ni_bbcell;
	ImageAOI1 ipaoi1;
	AOIDescriptionBox box_aoi;
	ImageAOIPickDialog dlg_aoi;
	/**
	 * May be null; then no abort control is shown and the close button always disposes at once.
	 */
	Jpxabort abort = null;
	/**
	 * Set only by button 8; run checks it at the end and closes the dialog.
	 */
	boolean disposeAfterRun = false;

	public ImageBlackBoardCopyDialog(MuiFrame mframe, ImageObj imageobj, ImageVorker imagevorker, String msg2)
	{
		super(mframe, imageobj.getName() + eTcs() + msg2, false, 100);
		MoiFrases mfDlg = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(), mfDlg, msg2);

		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// The viewer's default area is used until the user picks another with button 4.
		ipaoi1 = imagevorker.getDefaultAOI();
		box_aoi = new AOIDescriptionBox(ipaoi1, "");

		abort = XxapIpr.aJpxabort(this);

		// Starts at the cell id of indices (0,0,0,0); run decodes the entered id back into four
		// indices with getCellIndices.
		ni_bbcell = new MuiNumInput(this, mfDlg,
			"Black Board Corner Cell", null, new RefIntVar(BlackBoard.getCellId(0,0,0,0)),
			new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null, MuiStyle.intWidth, 20971520);
		btn_std = new MuiStdBtn(this, 15);
		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.CENTER, new MuiGridPanel(2,1, new MuiBox1("", ni_bbcell), box_aoi));
		this.swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_std, abort != null? abort.getComponent() : null));
		pack();
		setDefaultLocation();

		// Registered after layout; dispose removes the registration again.
		this.imageobj.addVatcher(this);
		setVisible(true);
	}

	public void dispose()
	{
		// Unregisters from the image, aborts and destroys the abort helper, then closes; reached
		// from the close button, from image events, or from the end of run.
		if (imageobj != null) imageobj.removeVatcher(this);
		if (abort != null) abort.abortAndDestruct();
		super.dispose();
	}

	private void getMuiInput()
	{
	}

	/**
	* Catches actions from the buttons, check boxes, num inputs
	* @param sender sender of the action
	* @param value value of the action
	* @param extra extra value of the action
	*/

	public void muiAction(Object sender, Object value, Object extra)
	{
synchronized(this){
		// Closing the pick dialog only forgets it, so the next pick builds a new one; a picked
		// area replaces ipaoi1 and refreshes the description box.
		if (sender instanceof ImageAOIPickDialog && value instanceof WindowEvent) {
			dlg_aoi = null;
			return;
		} else if (sender instanceof ImageAOIPickDialog && value instanceof ImageAOI1) {
			ipaoi1 = (ImageAOI1)value;
			box_aoi.setNewAOI(ipaoi1);
		}
}
		if (sender.equals(btn_std) && value instanceof Integer) switch (((Integer)value).intValue()) {
		case 1:
			// start copying, unless already running
			synchronized(this) {
				if (thrd != null) break;
				thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
				thrd.start();
			}
			break;
		// While a copy runs and an abort control exists, this only requests an abort; the loop
		// stops at its next row and the dialog stays open.
		case 2:
			// close, or abort a running copy
			if (thrd == null || abort == null)
				dispose();
			else
				abort.setAbort();
			break;
		case 4:
			// pick the AOI
			synchronized(this) {
				// An existing pick dialog is shown again instead of opening a second one.
				if (dlg_aoi != null) {
					dlg_aoi.setVisible(true);
					break;
				}
				dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi1, 150995072);
			}
			break;
		case 8:
			// start copying and close when done
			synchronized(this) {
				if (thrd != null) break;
				// Set before the thread starts, so run's finally block is sure to see it.
				disposeAfterRun = true;
				thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
				thrd.start();
			}
			break;
		}
	}

	public void run()
	{
		Object IVobjVatcher = null;

		Jpximage pximage = null, pximagePlus = null;
		float[] xdata = null;
		try {
			// In these modes nothing is copied, but the finally block still resets the buttons and
			// clears thrd.
			if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return;

			BlackBoard blackBoard = (BlackBoard)XXAP.theBlackBoard;
			if (blackBoard == null) {
				ErrLog.postNoBlackBoard(this);
				return;
			}

			IVobjVatcher = imageobj.startAccess();
			// Disables the buttons, then enables button 2 only when an abort control exists, so it
			// can request an abort.
			btn_std.setEnabled(-3, false);
			btn_std.setEnabled(2, abort != null);
			if (abort != null) abort.startProcessing(getTitle());
			int[] ic4    = BlackBoard.getCellIndices(((RefInt)ni_bbcell.getTheVar()).get());

			/********************************
			** get source AOI and a float copy of it
			*********************************/
			pximage = ipaoi1.build();
			pximagePlus = new Jpximage();
			// Cloning the descriptor and setting pixietype to 16 lets pximage_converter build the
			// float copy named in the banner.
			Jpximagedata pxdata = (Jpximagedata)pximage.d.clone();
			pxdata.pixietype = 16;
			pximagePlus.pximage_converter(pximage, pxdata, 0, 0, 0);
			// Holds one row of all components, for example 640 pixels times 3 components is 1920
			// floats.
			xdata = new float[pximage.wind.xdim() * pximage.d.pixies];
			pximagePlus.ioset(0, 16, IntX.mask(pximage.d.pixies));

			int x, y;
			for (y = 0; y < pximage.wind.ydim(); ++y) {
				// abortfunc receives row progress; a nonzero result throws error -4, which the
				// catch below posts.
				if (abort != null && abort.abortfunc(y, pximage.wind.ydim()) != 0) throw new JpxerrnoException(-4, "");

				pximagePlus.ioread_float(0, xdata, pximage.wind.xdim() , 0, y);

				// x runs over every value in the row, so a multi-component image spans that many
				// times more columns; for corner (0,0,2,5), row 1 and x 3, the value goes to cell
				// (0,0,5,6), stored as a double and as its string form.
				for (x = 0; x < xdata.length; ++x) {
					blackBoard.setCell(BlackBoard.getCellId(ic4[0], ic4[1], ic4[2]+x, ic4[3]+y), this, "", new RefDblVar(xdata[x]), Double.toString(xdata[x]));
				}
			}

		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
			return;
		} finally {
			// Runs on every exit: it ends processing, frees both images, ends image access,
			// reactivates the buttons, clears thrd and disposes if requested.
			if (abort != null) abort.endProcessing();
			if (pximage != null) pximage.destruct();
			if (pximagePlus != null) pximagePlus.destruct();
			imageobj.endAccess(IVobjVatcher);
			btn_std.setActive(true, 0);
			thrd = null;
			if (disposeAfterRun) this.dispose();
		}
	}

	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent ievt, int callnest)
	{
		// Any of these three flag bits closes the dialog.
		if ((ievt.flags & (0x100 | 0x800 | 0x40)) != 0) { dispose(); return; }
	}

	/**
	 * Viewer events are ignored.
	 */
	public void eventFromImageViewer(ImageObj imageobj, ImageVorker ivLocked, ImageObjEvent ievt, int callnest)
	{
	}
}
