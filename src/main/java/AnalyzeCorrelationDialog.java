/*
 * Builds a non-modal dialog that searches a subject area of interest for up to NMATCH copies of a
 * mask area and shows each match's position and coefficient. Control edits are copied into parms
 * by getMuiInput; in live mode they, AOI changes and image events start a background search
 * through doIfLive and doRun. run1 works on a clone of parms and a private copy of the subject
 * pixels, fills the match array, writes it to the result fields, and asks the viewer to repaint so
 * ipPaint can draw a box per match. The thrd and rerun fields, guarded by the dialog's lock, make
 * sure at most one search thread runs at a time and no request is lost.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

/**
   Dialog used to setup and run a correlation finder algorithm.
**/
class AnalyzeCorrelationDialog extends MuiDialog
implements MuiInputee, Runnable, ImagePainter, ImageVatcher
{
	protected ImageObj imageobj;
	protected ImageVorker imagevorker;
	protected AnalyzeCorrelationParms parms;
	protected AOIDescriptionBox box_aoi;
	protected ImageAOIPickDialog dlg_aoi;
	/**
	 * Stays null when XxapIpr supplies no abort control; each use below checks for null.
	 */
	protected Jpxabort abort = null;
	protected ImageAOIPair ipaoi2;
	protected PickColor pck_atrbbox;
	protected PickColorSpace pck_color;
	protected MuiOnInput on_showbox;
	protected MuiOnInput on_live;
	protected MuiStdBtn btn_std;
	protected MuiNumInput ni_fine;
	protected MuiNumInput ni_coarse;
	protected MuiNumInput ni_nmatch;
	protected MuiNumInput ni_coeflimit;
	protected MuiTextInput txt_units;
	protected MuiDoxInput dox_norm;
	/**
	 * Set by doRun when a search is already running, so run() loops once more after the current
	 * pass.
	 */
	protected boolean rerun = false;
	protected Frase mesgSameSize;
	protected String masklabel = "Mask:    ";
	protected String subjlabel = "Subject: ";
	
	/**
	 * Non-null only while a search thread runs; it is cleared only inside run() under the dialog's
	 * lock.
	 */
	protected volatile Thread thrd = null;
	
	/**
	 * One reported match: its box in image coordinates, its centre in HV units, and its
	 * coefficient, where 0 marks an empty slot.
	 */
	class Match
	{
		Jpxywindow xywind = new Jpxywindow();
		Jpxyd hvpos = new Jpxyd();
		double coef;
	}
	
	/**
	 * Caps the match count; ni_nmatch is limited to 1..NMATCH, so parms.nmatch can index every
	 * array below.
	 */
	final int NMATCH = 4;
	MuiNumInput[] ni_hpos = new MuiNumInput[NMATCH];
	MuiNumInput[] ni_vpos = new MuiNumInput[NMATCH];
	MuiNumInput[] ni_coef = new MuiNumInput[NMATCH];
	Match[] match = new Match[NMATCH];
	
	public AnalyzeCorrelationDialog
		(MuiFrame owner,
		 ImageObj imageobj,
		 ImageVorker imagevorker,
		 AnalyzeCorrelationParms cparms)
	{
		super (owner, imageobj.getName() + eTcs() + "Correlation Finder", false, 100);
		MoiFrases fs = new MoiFrases(getClass());
		setNameTitleTcs (imageobj.getName(), fs, "Correlation Finder");
		
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		mesgSameSize = fs.fxyz("Mask must be smaller than correlation subject.");
		masklabel = fs.xyz(masklabel);
		subjlabel = fs.xyz(subjlabel);
		
		// With no parms passed in, a copy of the shared keeper is edited, so the keeper is only
		// replaced in dispose.
		if (cparms != null)
			this.parms = cparms;
		else
			this.parms = AnalyzeCorrelationParms.getKeeperCopy();
		
		// Setup mask and subject AOIs.
		ipaoi2 = new ImageAOIPair(imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), 2, masklabel, subjlabel);
		box_aoi = new AOIDescriptionBox(ipaoi2, "");
		
		// Setup abort button.
		abort = XxapIpr.aJpxabort(this);
		
		txt_units = new MuiTextInput(this, fs, "HV Units", new RefStringVar(""), MuiStyle.intWidth, false, 3);
		
		// The item values 110 and 0 are the values stored in parms.normmode; 110 is also the parms
		// default.
		dox_norm = new MuiDoxInput(this,
			new RefIntVar(parms.normmode), -1, true, 0);
		dox_norm.addItem(fs, "Normalized: Add, Mult", 110, true);
		dox_norm.addItem(fs, "Unnormalized", 0, true);
		dox_norm.fixVar();

		on_showbox = new MuiOnInput(this,
			new RefIntVar(parms.showbox), -1, 1,
			fs, "Show Box", true, true, 48);
		
		on_live = new MuiOnInput(this,
			new RefIntVar(parms.livemode), -1, 1,
			fs, "Live", true, true, 0);

		ni_coarse = new MuiNumInput (this,
			fs,
			"Coarse Subsampling",
			null,
			new RefIntVar(parms.coarseSubsampling),
			new MoiConstraintLong(1, 64),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, 4259840);
		
		ni_fine = new MuiNumInput (this,
			fs,
			"Fine Subsampling",
			null,
			new RefIntVar(parms.fineSubsampling),
			new MoiConstraintLong(1, 64),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, 4259840);

		pck_atrbbox = new PickColor (this, fs,
			"Box Color", null,
			parms.atrbbox,
			true, 0);
		
		ni_nmatch = new MuiNumInput (this,
			fs,
			"Matches Reported",
			null,
			new RefIntVar(parms.nmatch),
			new MoiConstraintLong(1, NMATCH),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, 4259840);
		
		// The result fields start at 0 and are refilled by run1 or cleared when the match count
		// shrinks.
		for (int j = 0; j < NMATCH; j += 1)
		{
			int jj = j + 1;
			match[j] = new Match();
			
			ni_hpos[j] = new MuiNumInput (this,
				fs,
				"Match " + jj + ", H Coord.",
				new RefDblVar(0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				MuiStyle.intWidth, 3);
			
			ni_vpos[j] = new MuiNumInput (this,
				fs,
				"Match " + jj + ", V Coord.",
				new RefDblVar(0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				MuiStyle.intWidth, 3);
			
			ni_coef[j] = new MuiNumInput (this,
				fs,
				"Match " + jj + ", Coefficient",
				new RefDblVar(0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				MuiStyle.intWidth, 3);
		}
		
		ni_coeflimit = new MuiNumInput (this,
			fs,
			"Coefficient Minimum",
			null,
			new RefDblVar(parms.correlationmin),
			new MoiConstraintDbl(0., 1.),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, 4259840);
			
		btn_std = new MuiStdBtn(this, 7);

		// Syncs parms from the freshly built controls, then greys out the result rows beyond
		// parms.nmatch.
		getMuiInput();
		setDisable();
		
		MuiBoxN box_result = new MuiBoxN(fs, "Result", new GridBagLayout());
		AwtX.gridBagAdd (box_result, 1,-1,1,1, GridBagConstraints.EAST, txt_units);
		for (int j = 0; j < NMATCH; j += 1)
		{
			AwtX.gridBagAdd (box_result, 1,-1,1,1, GridBagConstraints.EAST, ni_hpos[j]);
			AwtX.gridBagAdd (box_result, 1,-1,1,1, GridBagConstraints.EAST, ni_vpos[j]);
			AwtX.gridBagAdd (box_result, 1,-1,1,1, GridBagConstraints.EAST, ni_coef[j]);
			AwtX.gridBagAdd (box_result, 1,-1,1,1, GridBagConstraints.EAST, pck_atrbbox);
		}
		
		MuiBoxN box_opt = new MuiBoxN(fs, "Options", new GridBagLayout());
		
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, dox_norm);
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, ni_coarse);
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, ni_fine);
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, ni_coeflimit);
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, ni_nmatch);
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, pck_atrbbox);
		AwtX.gridBagAdd (box_opt, 1,-1,1,1, GridBagConstraints.EAST, on_showbox);
		
		swingSetLayout (new BorderLayout());
		
		swingAdd (BorderLayout.CENTER, box_opt);
		swingAdd (BorderLayout.EAST, box_result);
		swingAdd (BorderLayout.SOUTH,
			new MuiBorderPanel(
				box_aoi, null, null, null,
				new MuiFlowPanel(on_live, btn_std, (abort == null) ? null : abort.getComponent())));

		// Sizing and showing happen before registering with the image, so events only arrive once
		// the controls exist.
		pack();
		setDefaultLocation();
		setVisible(true);

		imageobj.addVatcher (this);
		imagevorker.addPainter(this);
	} // constructor
	
	/**
	   Cleanup(s).
	**/
	public void dispose()
	{
		// Detach from the image and save the current parameters.
		if (imageobj != null)
			imageobj.removeVatcher(this);
		imagevorker.removePainter(this);
		// Stores the final settings both with the image context and as the keeper that the next
		// dialog copies.
		imagevorker.setImageContextParms (parms);
		AnalyzeCorrelationParms.setKeeper (parms);
		
		if (abort != null)
			abort.abortAndDestruct();
		super.dispose();
	} // dispose
	
	/**
	   Sets the state of the result fields according to the number of matches reported.
	**/
	private void setDisable()
	{
		for (int j = 0; j < NMATCH; j += 1)
		{
			// A row stays shown only when its index is below parms.nmatch; for example, nmatch 2
			// keeps rows 0 and 1 and disables rows 2 and 3.
			ni_hpos[j].setActive (false, j < parms.nmatch ? 3 : 0);
			ni_vpos[j].setActive (false, j < parms.nmatch ? 3 : 0);
			ni_coef[j].setActive (false, j < parms.nmatch ? 3 : 0);
		}
	} // setDisable
	
		
	/**
	   Gets all data entered by user
	**/
	private void getMuiInput()
	{
		// Each value is read back from the control's own variable, so parms reflects what the user
		// last entered.
		parms.normmode = dox_norm.getTheVar().get();
		parms.showbox = on_showbox.getTheVar().get();
		parms.livemode = on_live.getTheVar().get();
		parms.coarseSubsampling = ((RefInt) ni_coarse.getTheVar()).get();
		parms.fineSubsampling = ((RefInt) ni_fine.getTheVar()).get();
		parms.nmatch = ((RefInt) ni_nmatch.getTheVar()).get();
		parms.correlationmin = ((RefDbl) ni_coeflimit.getTheVar()).get();
	} // getMuiInput
	
	/**
		Handles user input from the dialog's controls.
	**/
	public void muiAction(Object obj, Object opt, Object ctx)
	{
		synchronized (this)
		{
		// Determines which component activated the event.
		if (obj.equals(ni_nmatch))
		{
			getMuiInput();
			// When fewer matches are requested, the slots above the new count get zeroed fields
			// and a coefficient of 0, so ipPaint no longer draws their boxes.
			for (int ii = parms.nmatch; ii < NMATCH; ii += 1)
			{
				if (match[ii] != null)
				{
					ni_hpos[ii].setVar(new RefDblVar(0.0));
					ni_vpos[ii].setVar(new RefDblVar(0.0));
					ni_coef[ii].setVar(new RefDblVar(0.0));
					match[ii].coef = 0;
				}
			}
		}

		// Toggling the box display only needs a repaint, not a new search.
		if (obj.equals(on_showbox))
		{
			getMuiInput();
			imagevorker.requestPaint();
			return;
		}
		else if (obj instanceof PickColor)
		{
			parms.atrbbox = pck_atrbbox.getColor();
			getMuiInput();
			setDisable();
			if (parms.showbox != 0)
				imagevorker.requestPaint();
			return;
		}
		else if (obj instanceof ImageAOIPickDialog && opt instanceof WindowEvent)
		{
			dlg_aoi = null;
			return;
		}
		else if (obj instanceof ImageAOIPickDialog && opt instanceof ImageAOIPair)
		{
			ImageAOIPair ipaoi = (ImageAOIPair) opt;
			ipaoi2 = new ImageAOIPair(ipaoi.aoi1,ipaoi.aoi2, ipaoi.aoirules, masklabel, subjlabel);
			box_aoi.setNewAOI(ipaoi2);
			doIfLive(false);
			return;
		}
		else if (obj instanceof MuiInput)
		{
			// First, get data.
			getMuiInput();
			setDisable();
			
			doIfLive(false);
			return;
		}
		} // synchronized (this)
		// Button handling runs outside the lock because doRun and the pick-dialog branch take the
		// lock themselves.
		if (obj.equals(btn_std) && opt instanceof Integer)
		{
			switch ((Integer)opt) {
			// Run button: the search is started only outside the demo, lite and limited modes.
			case 1:
				if (!XxapIpr.isDemoMode(true) && !XxapIpr.isLiteMode(true) && !XxapIpr.isLtdMode(true)) {
					doRun(false);
				}
				break;
			// Close button: while a search is running outside live mode and an abort control
			// exists, the button aborts the search instead of closing the dialog.
			case 2:
				if (parms.livemode != 0 || thrd == null || abort == null)
					dispose();
				else
					abort.setAbort();
				break;
			case 4:
				synchronized (this)
				{
					if (dlg_aoi == null)
						dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker,
							ipaoi2, "Mask", "Subject",
							150995072);
					else
						dlg_aoi.setVisible(true);
				}
				break;
			}
		}
	} // muiAction
	
	/**
		Begins a correlation calculation which may take some time to complete.
	**/
	public void run()
	{
		// Repeats run1 for as long as doRun flagged another request during a pass; thrd is cleared
		// under the same lock that doRun uses, so a request either starts a new thread or is seen
		// here.
		boolean again;
		do
		{
			rerun = false;
			run1();
			synchronized (this)
			{
				again = rerun;
				if (!again) thrd = null;
			}
		}
		while (again);
	} // run
	
	public void run1()
	{
		// Checks the demo, lite and limited modes again, since live updates reach here without
		// passing the Run button check.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
			return;

		Jpxip8corr[] r1 = new Jpxip8corr[] {new Jpxip8corr()};
		Jpxip8corr[] r2 = new Jpxip8corr[] {new Jpxip8corr()};
		Object lock = null;
		Jpximage jpxi1 = null;
		Jpximage jpxi2 = null;
		Jpximage jpxi3 = null;
		JpixelMem jpxmem = null;
		Jpxabort jpxabort = null;
		int nmatch = 0;
		// Works on a clone so that control edits made during the search cannot change its settings
		// halfway.
		AnalyzeCorrelationParms parms = (AnalyzeCorrelationParms) this.parms.clone();
		ImageMapHV mapHV = imagevorker.getMapHV();

		// Without an HV map, a no-op map is used so that mapXYtoHV can still be called.
		if (mapHV == null)
			mapHV = new ImageMapHVNop();
		
		try
		{
			// In live mode, jpxabort is also set whenever an abort control exists; outside live
			// mode the Run button is disabled and Close is enabled only if the search can be
			// aborted.
			if (parms.livemode == 0 || abort != null)
				jpxabort = abort;
			if (parms.livemode == 0)
			{
				btn_std.setEnabled (-3, false);
				btn_std.setEnabled (2, jpxabort != null);
			}

			lock = imageobj.startAccess();
			jpxi1 = ipaoi2.build1();
			jpxi2 = ipaoi2.build2();
			if (jpxabort != null)
				jpxabort.startProcessing(getTitle());

			// Fails when the mask is larger than the subject on either axis; equal sizes pass. The
			// early return still runs the finally block, but skips the field update and repaint.
			if (jpxi1.wind.xdim() > jpxi2.wind.xdim() || jpxi1.wind.ydim() > jpxi2.wind.ydim())
			{
				ErrLog.postError(this, mesgSameSize);
				return;
			}
			
			Jpxy xydim = new Jpxy (jpxi2.wind.xdim(), jpxi2.wind.ydim());
			jpxi3 = new Jpximage();
			// Private buffer sized for the subject's window (width times height times pixies), so
			// found matches can be blanked without touching the real image.
			jpxmem = new JpixelMem
				(jpxi2.d.pixietype, jpxi2.wind.xdim()*jpxi2.wind.ydim()*jpxi2.d.pixies);
			jpxi3.pximage_memory3
				(jpxmem.getAdrs(), jpxmem.getSize(), xydim, 0, jpxi2.d.pixietype,
				jpxi2.d.i_bitsused, jpxi2.d.pixies, 0, 0, 0.0F, 0.0F, 0);
			
			Jpxipl.pxip8_copy (null, jpxi2, jpxi3);
			
			// The larger of the two subsampling settings drives the coarse pass, whatever way
			// round the user entered them.
			int coarse = Math.max(parms.fineSubsampling, parms.coarseSubsampling);
			int fine = Math.min(parms.fineSubsampling, parms.coarseSubsampling);
			
			// Each pass finds the single best match in jpxi3; earlier matches have been zeroed
			// out, so each pass yields a different location.
			for (int mloop = 0; mloop < parms.nmatch; mloop += 1)
			{
				Jpxipl.pxip8_correlatefind (jpxabort, jpxi1, jpxi3, coarse, coarse, parms.normmode,
					1, r1);
					
				// Refines around the coarse hit: the window spans half the mask size plus the
				// coarse step on each side, clipped to the image. For example, a hit at (100, 80),
				// a 20x10 mask and coarse 8 give the window (82, 67) to (118, 93).
				if (fine != coarse)
				{
					jpxi3.wind.nwx = (int) Math.max(0, Math.floor(r1[0].xy.xd - ((double)jpxi1.wind.xdim())/2. - coarse));
					jpxi3.wind.nwy = (int) Math.max(0, Math.floor(r1[0].xy.yd - ((double)jpxi1.wind.ydim())/2. - coarse));
					jpxi3.wind.sex = (int) Math.min(jpxi3.imdim.sex, Math.ceil(r1[0].xy.xd + ((double)jpxi1.wind.xdim())/2. + coarse));
					jpxi3.wind.sey = (int) Math.min(jpxi3.imdim.sey, Math.ceil(r1[0].xy.yd + ((double)jpxi1.wind.ydim())/2. + coarse));
					jpxi3.xwind (jpxi3.wind, 115);
					Jpxipl.pxip8_correlatefind (jpxabort, jpxi1, jpxi3, fine, fine, parms.normmode,
						1, r2);
					// Shifting by the clip origin puts r2 back in the subject buffer's coordinates
					// before the window is reset.
					r2[0].xy.xd += jpxi3.wind.nwx;		// r2 was calculated in clipped coordinates.
					r2[0].xy.yd += jpxi3.wind.nwy;
					jpxi3.xwind (null, 115);
				}
				else
					r2[0] = r1[0];
					
				// Matches are found best first, so the first one under the minimum ends the
				// search.
				if (r2[0].r < parms.correlationmin)
					break;
				
				Match m = new Match();
				m.coef = r2[0].r;
				// Adds the subject window's origin so the centre is in full-image coordinates for
				// the box and the HV mapping.
				r2[0].xy.xd += jpxi2.wind.nwx;		// r2 is relative to the subject window, convert to image coordinates.
				r2[0].xy.yd += jpxi2.wind.nwy;
				// The box is the mask's size, centred on the match; for example, centre (50, 40)
				// with a 20x10 mask gives (40, 35) to (60, 45).
				m.xywind = new Jpxywindow
					((int)(r2[0].xy.xd-((double)jpxi1.wind.xdim())/2.), (int)(r2[0].xy.yd-((double)jpxi1.wind.ydim())/2.),
					 (int)(r2[0].xy.xd+((double)jpxi1.wind.xdim())/2.), (int)(r2[0].xy.yd+((double)jpxi1.wind.ydim())/2.));
				m.hvpos = mapHV.mapXYtoHV (r2[0].xy.xd, r2[0].xy.yd);
				match[mloop] = m;
				nmatch += 1;
				
				// The last requested match needs no blanking, since no later pass would search
				// again.
				if (mloop < parms.nmatch-1)
				{
					// Remove this match so that it will never be found again.
					jpxi3.wind.nwx = (int)(r2[0].xy.xd-((double)jpxi1.wind.xdim())/2.) - jpxi2.wind.nwx;
					jpxi3.wind.nwy = (int)(r2[0].xy.yd-((double)jpxi1.wind.ydim())/2.) - jpxi2.wind.nwy;
					jpxi3.wind.sex = jpxi3.wind.nwx + jpxi1.wind.xdim();
					jpxi3.wind.sey = jpxi3.wind.nwy + jpxi1.wind.ydim();
					jpxi3.xwind (jpxi3.wind, 115);
					// Zeroes the matched box in the working copy, using the integer fill for
					// unsigned pixels and a per-pixie zero array for the other pixel types.
					if (jpxi3.d.isUint())
						Jpxipl.pxip8_pixset(null, jpxi3, 0);
					else
						Jpxipl.pxipf_pixset3(null, jpxi3, new double[jpxi3.d.pixies]);
					jpxi3.xwind (null, 115);
				}
			} // for each match
		}
		catch (JpxerrnoException ex)
		{
			ErrLog.post(this, ex);
		}
		finally
		{
			// jpxi3 is destructed before jpxmem, whose memory it wraps, is freed; image access
			// ends even if the search fails.
			if (jpxabort != null)
				jpxabort.endProcessing();
			if (jpxi1 != null)
				jpxi1.destruct();
			if (jpxi2 != null)
				jpxi2.destruct();
			if (jpxi3 != null)
				jpxi3.destruct();
			if (jpxmem != null)
				jpxmem.free();
			imageobj.endAccess(lock);
			if (parms.livemode == 0)
				btn_std.setActive (true, 0);
			else
			{
				btn_std.setEnabled (65537, false);
				btn_std.setEnabled (2, true);
			}
			
			// Slots that got no match are reset to an empty Match, whose coefficient of 0 keeps
			// them out of ipPaint.
			for (int ii = nmatch; ii < NMATCH && ii < parms.nmatch; ii += 1)
				match[ii] = new Match();
		}
		
		// Move results to GUI elements
		for (int ii = 0; ii < NMATCH && ii < parms.nmatch; ii += 1)
		{
			// Every slot below parms.nmatch holds a Match here, either found or reset by the
			// finally block.
			ni_hpos[ii].setVar(new RefDblVar(match[ii].hvpos.xd));
			ni_vpos[ii].setVar(new RefDblVar(match[ii].hvpos.yd));
			ni_coef[ii].setVar(new RefDblVar(match[ii].coef));
		}
		
		if (parms.showbox != 0)
			imagevorker.requestPaint();
	} // run1
	
	private void doIfLive(boolean force)
	{
		// Outside live mode, changes only update parms and wait for the Run button.
		if (parms.livemode != 0)
		{
			doRun(force);
		}
	}
	
	private synchronized void doRun(boolean force)
	{
		// A search is already running, so instead of starting a second thread the running one is
		// told to repeat.
		if (thrd != null)
		{
			rerun = true;
			return;
		}
		thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
		thrd.start();
	} // doRun

	/**
		Image was updated by some module.
	**/
	private void imageUpdated(ImageObj imgobj, boolean force, ImageObjEvent evt)
	{
		// If live, use current buffer for correlation.
		if (parms.livemode != 0 && parms.curbufmode != 0)
		{
			// In live mode with current-buffer mode on, the subject follows the viewer's current
			// buffer before searching.
			ipaoi2.aoi2.buffer = imagevorker.getCurrentBuffer();
			box_aoi.setNewAOI(ipaoi2);
		}
		doIfLive(force);
	} // imageUpdated
	
	public void eventFromImageObj(ImageObj imgobj, ImageObjEvent evt, int frame)
	{
		// Some flag bits close the dialog; others count as an image update, with force set when
		// the frame is 1.
		if ((evt.flags & (0x100|0x800|0x40)) != 0)
			dispose();
		else if ((evt.flags & (2|1|4)) != 0)
			imageUpdated(imgobj, frame == 1, evt);
	}

	public void eventFromImageViewer(ImageObj imgobj, ImageVorker imgworker, ImageObjEvent evt, int frame)
	{
		// Only flag value 8 from the viewer triggers a live search.
		switch (evt.flags)
		{
		case 8:
			doIfLive(false);
			break;
		}
	}

	public int ipPaintMode() {
        return 0;
    }

    public void ipPaint(Jpximage jpxi, ImageMapVGA mapVGA, ImageObj imgObj, int flags) {
        ipPaint(jpxi, mapVGA);
    }
    
	public void ipPaint(Jpximage jpxi, ImageMapVGA mapVGA)
	{
		// Nothing is drawn unless Show Box is on; the colour is converted to match the target's
		// bits per pixel.
		if (parms.showbox == 0)
			return;
			
		int[] bgr = AwtX.toBGR (parms.atrbbox, jpxi.d.i_bitsused);
		
		for (int j = 0; j < NMATCH; j += 1)
		{
			Match m = match[j];
			// Empty or cleared slots have a coefficient of 0 and are skipped.
			if (m == null || m.coef == 0)
				continue;

			try
			{
				// Both corners are mapped from image to display coordinates; a drawing error is
				// ignored so the remaining boxes are still drawn.
				Jpxy pt1 = mapVGA.mapItoVGA (m.xywind.nwx, m.xywind.nwy, true);
				Jpxy pt2 = mapVGA.mapItoVGA (m.xywind.sex, m.xywind.sey, true);
				Jpxipl.pxip8_drawbox (null, jpxi, new Jpxywindow(pt1.x,pt1.y,pt2.x,pt2.y),
					1,1,115, bgr, null, null);
			}
			catch (JpxerrnoException ex) {}
		}
	} // ipPaint
	
} // class AnalyzeCorrelationDialog
