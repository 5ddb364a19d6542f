/*
 * Runs a set of frame-grabber diagnostics from a modeless dialog, on a background thread. The
 * tests cover frame buffer memory patterns (unique address, static 00/FF, seeded random values),
 * timed frame buffer reads, a register bit test, and DMA and EEPROM exercises. The constructor
 * builds controls bound to a PIXCIDiagnosticParms. muiAction copies control values back into parms
 * and starts, stops or pauses the worker. run() repeats the chosen operation once, or until
 * stopped. The UI thread and the worker share stopflag, paused, the pass and error counters and
 * the timing sums, and every test loop polls stopflag and paused, so Stop and Pause act in the
 * middle of a pass. Closing the dialog, or a "close" notice from pxlib, stops the worker and
 * stores parms for the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * MuiInputee delivers control events to muiAction, Runnable supplies the worker body, and Observer
 * lets pxlib close the dialog through update.
 */
class PIXCIDiagnosticDialog
		extends MuiDialog
		implements MuiInputee, Runnable, Observer
	{
	/**
	 * Result displays for the pass and error counters; run and incError replace their variables
	 * whenever the counters change, and getMuiInput reads them back.
	 */
	MuiNumInput ni_pass;
	MuiNumInput ni_errors;
	/**
	 * Address range fields used by the memory, block read and EEPROM tests; setMuiDisable enables
	 * them only for those operations.
	 */
	MuiNumInput ni_adrsstart;
	MuiNumInput ni_adrsend;
	/**
	 * Time per read from the latest readbuffer pass; ni_timeave shows the running mean kept in
	 * sumtime and sumN.
	 */
	MuiNumInput ni_time;
	MuiNumInput ni_timeave;
	/**
	 * Physical address handed to dmatarget; it is editable only when that operation is selected.
	 */
	MuiNumInput ni_targetadrs;
	MuiDoxInput dox_repeat;
	MuiDoxInput dox_op;
	MuiDoxInput dox_seedmode;
	MuiDoxInput dox_iosetmode;
	MuiDoxInput dox_filtermode;
	MuiOnInput on_refresh;
	MuiOnInput on_stop1;
	MuiStdBtn btn_std;

	/**
	 * Worker thread, non-null while a run is active; Start creates it only when it is null, and
	 * both run and stoprun clear it.
	 */
	Thread thrd;
	/**
	 * Set by stoprun and polled by run's pass loop and by every test loop; Start resets it to
	 * false before it starts a new thread.
	 */
	boolean stopflag;
	Kpxlib pxlib;
	VideoImageObj imageobj;
	ImageVorkerVideo imagevorker;
	PIXCIDiagnosticParms parms;
	/**
	 * Optional progress and abort helper; it may be null, so every use is guarded, and a nonzero
	 * abortfunc result ends a test through a -4 JpxerrnoException.
	 */
	Jpxabort abort=null;
	/**
	 * Counters read and written by both the worker and getMuiInput; run resets both to zero.
	 */
	int pass=0;
	int errors=0;
	/**
	 * Toggled by the pause button on the UI thread; test loops sleep in 100 ms steps while it is
	 * set and stopflag is clear.
	 */
	boolean paused;
	/**
	 * Running sum and count of per-pass read times, giving the average as sumtime/sumN; reset at
	 * the start of each run.
	 */
	double sumtime=0;
	int sumN=0;

public
	PIXCIDiagnosticDialog (
		MuiFrame bframe,
		Kpxlib pxlib,
		ImageVorkerVideo imagevorker,
		VideoImageObj imageobj,
		PIXCIDiagnosticParms diagparms)
		{
		super (bframe, imageobj.getName()+eTcs()+"Diagnostics", false, 100);
		MoiFrases frases=new MoiFrases (getClass());

		this.setNameTitleTcs (imageobj.getName(), frases, "Diagnostics");
		// Uses the caller's parms when given, otherwise a copy of the kept parms from an earlier
		// dialog.
		if (diagparms!=null)
			parms=diagparms;
		else
			parms=PIXCIDiagnosticParms.getKeeperCopy ();
		this.imageobj=imageobj;
		this.imagevorker=imagevorker;
		this.pxlib=pxlib;
		//////////////////////////////////////////////////
		Kpxdevinfo desc=pxlib.getKpxdevinfo (this.imageobj.getUnitID());
		//////////////////////////////////////////////////
		parms.adrsstart=0;
		// The range is reset to the whole frame buffer every time the dialog opens, overriding any
		// saved range; for example, a memsize of 0x400000 gives an end of 0x3FFFFF.
		parms.adrsend=desc.memsize-1;

		// May yield null, in which case no abort component is added to the button row and progress
		// reporting is skipped.
		abort=XxapIpr.aJpxabort (this);

		// Selector bound to the current op; its heads group the items, and its item values are the
		// OP_ constants that run dispatches on.
		dox_op=new MuiDoxInput (this, new RefIntVar(parms.op),
					-1, true, 16384);
		dox_op.addHead (frases, "Frame Buffer Memory Diagnostics:", "", "Diagnostics: ", 0, true);
		dox_op.addItem (frases, "Unique Address", "Frame Buffer Memory: Unique Address",
			PIXCIDiagnosticParms.OP_ADRS, true);
		dox_op.addItem (frases, "Static 00 & FF", "Frame Buffer Memory: Static 00 & FF",
			PIXCIDiagnosticParms.OP_00FF, true);
		dox_op.addItem (frases, "Random Value, 1 Byte Access", "Frame Buffer Memory: Random Value, 1 Byte Access",
			PIXCIDiagnosticParms.OP_RAND1, true);
		dox_op.addItem (frases, "Random Value, 2 Byte Access", "Frame Buffer Memory: Random Value, 2 Byte Access",
			PIXCIDiagnosticParms.OP_RAND2, true);
		dox_op.addItem (frases, "Random Value, 4 Byte Access", "Frame Buffer Memory: Random Value, 4 Byte Access",
			PIXCIDiagnosticParms.OP_RAND4, true);
		dox_op.addItem (frases, "All Above", "Frame Buffer Memory: All Above",
			PIXCIDiagnosticParms.OP_ALL, true);
		dox_op.addHead (frases, "Frame Buffer I/O Performance:", "", "Diagnostics: ", 0, true);
		dox_op.addItem (frases, "Timed Read (loadPximageBuf)", "Frame Buffer: Time Read (loadPximageBuf)",
			PIXCIDiagnosticParms.OP_READLOAD, true);
		dox_op.addItem (frases, "Timed Read (Grey)", "Frame Buffer: Time Read (Grey)",
			PIXCIDiagnosticParms.OP_READGREY, true);
		dox_op.addItem (frases, "Timed Read (Bayer)", "Frame Buffer: Time Read (Bayer)",
			PIXCIDiagnosticParms.OP_READBAYER, true);
		dox_op.addItem (frases, "Timed Read (RGB)", "Frame Buffer: Time Read (RGB",
			PIXCIDiagnosticParms.OP_READRGB, true);
		dox_op.addHead (frases, "Register Diagnostics:", "", "Diagnostics: ", 0, true);
		dox_op.addItem (frases, "Shifting 1's", "Test Register: Shifting 1's",
			PIXCIDiagnosticParms.OP_REGSHIFT1, true);
		dox_op.addHead (frases, "Miscellaneous:", "", "Diagnostics: ", 0, true);
		dox_op.addItem (frases, "PCI Target Abort Test",
			PIXCIDiagnosticParms.OP_DMATARGETABORT, true);
		dox_op.addItem (frases, "DMA Boundaries Test",
			PIXCIDiagnosticParms.OP_DMABOUND, true);
		dox_op.addItem (frases, "Block Read DMA Exercise",
			PIXCIDiagnosticParms.OP_DMABLOCKREAD, true);
		dox_op.addItem (frases, "Read EEPROM Exercise",
			PIXCIDiagnosticParms.OP_EEPROMREAD, true);
		// Tooltips for the operations whose effect is not clear from the label alone.
		dox_op.setTip (frases, "Test that PCI DMA gets Target Abort when given an invalid bus address; " +
			"will use the physical address provided without question or correction.", PIXCIDiagnosticParms.OP_DMATARGETABORT);
		dox_op.setTip (frases, "Test that capturing an image into the current frame buffer changes all pixels in the frame buffer.",
			PIXCIDiagnosticParms.OP_DMABOUND);
		dox_op.setTip (frases, "Uses IGCR register.", PIXCIDiagnosticParms.OP_REGSHIFT1);

		// Read-only timing displays, both starting at zero; readbuffer updates them after each
		// timed pass.
		ni_time=new MuiNumInput (this, frases, "Elapsed Time", new RefDblVar(0),
			new MoiStrDblTime (102, 3, MuiStyle.intWidth, 1.0, 
				15, 2, 2), MuiStyle.intWidth, 3);
		ni_timeave=new MuiNumInput (this, frases, "Ave Elapsed Time", new RefDblVar(0),
			new MoiStrDblTime (102, 3, MuiStyle.intWidth, 1.0, 
				15, 2, 2), MuiStyle.intWidth, 3);

		// The counters start from the field values and are kept in step by run and incError.
		ni_pass=new MuiNumInput (this, frases, "Current Pass", null,
			new RefIntVar(pass), null, new MoiStrLong(10), null,
				MuiStyle.intWidth, 3);
		ni_errors=new MuiNumInput (this, frases, "Total Errors", null,
			new RefIntVar(errors), null, new MoiStrLong(10), null,
				MuiStyle.intWidth, 3);


		// Both range fields are bounded to 0 through the last memory address and step by 1024 per
		// increment.
		ni_adrsstart=new MuiNumInput (this, frases, "Frame Buffer Memory Start Address",
			null, new RefLongVar(parms.adrsstart), new MoiConstraintLong (0, parms.adrsend),
				new MoiStrLong(16), new MoiIncDecLong(1024),
				MuiStyle.intWidth, 4259840);
		ni_adrsend=new MuiNumInput (this, frases, "Frame Buffer Memory End Address",
			null, new RefLongVar(parms.adrsend), new MoiConstraintLong (0, parms.adrsend),
				new MoiStrLong(16), new MoiIncDecLong(1024),
				MuiStyle.intWidth, 4259840);
		// The PCI target address is bounded to the unsigned 32-bit range 0 through 0xFFFFFFFF.
		ni_targetadrs=new MuiNumInput (this, frases, "PCI Target Address",
			null, new RefLongVar(parms.targetadrs), new MoiConstraintLong (0, 0xFFFFFFFFL),
				new MoiStrLong(16), new MoiIncDecLong(1024),
				MuiStyle.intWidth, 4259840);

		// Item value 1 keeps run's do-while looping until Stop; value 0 runs exactly one pass.
		dox_repeat=new MuiDoxInput (this, new RefIntVar(parms.repeat),
					-1, true, 0);
		dox_repeat.addItem (frases, "Do Repeatedly", 1, true);
		dox_repeat.addItem (frases, "Do Once", 0, true);
		dox_repeat.setLayout (new GridLayout(1, 0));
		// In random(), seedmode 0 seeds with 0, so every run writes the same sequence; any other
		// value, such as 115, seeds from the current time.
		dox_seedmode=new MuiDoxInput (this, new RefIntVar(parms.seedmode),
					-1, true, 0);
		dox_seedmode.addItem (frases, "Consistent Pseudo-Random", 0, true);
		dox_seedmode.addItem (frases, "Pseudo-Unique Pseudo-Random", 115, true);
		// These values go straight to pximage.ioset. readbuffer reads the whole image per call for
		// 64 and 66, row by row for 0, and column by column for anything else, such as 2.
		dox_iosetmode=new MuiDoxInput (this, new RefIntVar(parms.iosetmode),
					-1, true, 0);
		dox_iosetmode.addItem (frases, "X Scan w. Line Wrap I/O", 
			64, true);
		dox_iosetmode.addItem (frases, "X Scan Line by Line I/O", 
			0, true);
		dox_iosetmode.addItem (frases, "Y Scan w. Line Wrap I/O",
			66, true);
		dox_iosetmode.addItem (frases, "Y Scan Line by Line I/O", 
			2, true);
		// filtermode 0 makes readbuffer use the raw image; any other value uses the filtered
		// image.
		dox_filtermode=new MuiDoxInput (this, new RefIntVar(parms.filtermode),
					-1, true, 0);
		dox_filtermode.addItem (frases, "Raw I/O", 0, true);
		dox_filtermode.addItem (frases, "Filtered I/O", 
			102, true);

		// A nonzero refresh makes the memory tests open the image with startModify and close it
		// with endModifyAndNotify instead of startAccess and endAccess.
		on_refresh=new MuiOnInput (this, new RefIntVar(parms.refresh),
					-1, 1, frases, "Refresh Image Display after each Pass", true, true, 0);
		// A nonzero stop1 makes a test return at its first mismatch, so the pass ends early.
		on_stop1=new MuiOnInput (this, new RefIntVar(parms.stop1),
					-1, 1, frases, "Stop after Error", "Stop after First Error", true, true, 0);

		// The button ids handled in muiAction are 2 (close), 16 (start), 32 (stop) and 32768
		// (pause). Stop starts highlighted because the dialog opens idle, and Pause stays disabled
		// until run starts.
		btn_std=new MuiStdBtn (this, 32818);
		btn_std.setForeground1 (32, MuiStyle.activityhighlightColor);
		btn_std.setEnabled (32768, false);

		// Must run after every control exists, because it enables or disables each one from
		// parms.op.
		setMuiDisable ();

		// Results column: pass, errors, elapsed time and average time, stacked one per row.
		MuiPanel pass_errors_panel=new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (pass_errors_panel,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pass);
		AwtX.gridBagAdd (pass_errors_panel,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_errors);
		AwtX.gridBagAdd (pass_errors_panel,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_time);
		AwtX.gridBagAdd (pass_errors_panel,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeave);

		// Options column. Address fields span two cells; I/O mode and filter mode share a row, as
		// do stop-after-error and repeat.
		MuiPanel options_panel=new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_adrsstart);
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_adrsend);
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_targetadrs);
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 2, 2, GridBagConstraints.EAST, dox_seedmode,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (options_panel,
			1, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.CENTER, dox_iosetmode,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.CENTER, dox_filtermode,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 2, 2, GridBagConstraints.EAST, on_refresh,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (options_panel,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_stop1,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (options_panel,
			1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_repeat,
			MuiStyle.getScaledVerticalInsets());

		// Operations go on the left, options over results on the right, and the standard buttons
		// plus any abort component along the bottom.
		swingSetLayout (new BorderLayout());
		swingAdd (BorderLayout.WEST, new MuiBox1 (frases, "Operations", dox_op));
		swingAdd (BorderLayout.EAST, new MuiBorderPanel (
			new MuiBox1 (frases, "Options", options_panel),
			null,
			null,
			null,
			new MuiBox1 (frases, "Results", pass_errors_panel)));
		swingAdd (BorderLayout.SOUTH, new MuiFlowPanel (btn_std, 
			(abort==null)? null : abort.getComponent()));

		pack ();
		setDefaultLocation ();
		setVisible (true);
		// Registers for pxlib notices after the dialog is shown; update disposes the dialog when
		// pxlib reports "close".
		pxlib.addObserver (this);
		}

/**
 * Stops a still-running worker if the dialog is collected without being disposed.
 */
protected void
	finalize ()
		throws Throwable
	{
	stoprun();
	super.finalize();
	}

/**
 * Signals the worker and waits for it to finish. It skips the wait when called on the worker
 * itself, because a thread joining itself would block forever.
 */
private void
	stoprun ()
		{
		// Reads thrd once into a local, so a concurrent clear to null cannot occur between the
		// check and the join.
		Thread osthrd=thrd;
		if (osthrd!=null && osthrd!=Thread.currentThread())
			{
			try {
				// stopflag makes the loops exit; the interrupt only cuts short a pending sleep,
				// since sleep() swallows the exception.
				stopflag=true;
				osthrd.interrupt();
				osthrd.join();
			} catch (InterruptedException e) {}
			}
		// Cleared under the same lock that Start holds, so the next Start creates a fresh thread.
		synchronized (this) {
			thrd=null;
			}
		}


/**
 * Stops the worker before saving parms. The settings are stored both in the image context and as
 * the kept copy that the next dialog's constructor reads.
 */
public void
	dispose ()
		{
		if (pxlib!=null)
			pxlib.deleteObserver (this);
		stoprun ();
		imagevorker.setImageContextParms (parms);
		PIXCIDiagnosticParms.setKeeper (parms);
		if (abort!=null)
			abort.abortAndDestruct();
		super.dispose();
		}


/**
 * Disposes the dialog only for the "close" string sent by this dialog's own pxlib; other notices
 * are ignored.
 */
public void
	update (Observable observe, Object argobj)
		{
		if (observe==pxlib &&
			argobj instanceof String &&
			((String)argobj).equals("close")==true)
			dispose ();
		}


/**
 * Copies every control's current value into parms and the counters. The worker reads parms fields
 * directly, so changes made during a run take effect at the worker's next check of the field.
 */
private void
	getMuiInput ()
		{
		parms.op=dox_op.getTheVar().get();
		parms.repeat=dox_repeat.getTheVar().get();
		parms.seedmode=dox_seedmode.getTheVar().get();
		parms.iosetmode=dox_iosetmode.getTheVar().get();
		parms.filtermode=dox_filtermode.getTheVar().get();
		parms.refresh=on_refresh.getTheVar().get();
		parms.stop1=on_stop1.getTheVar().get();
		// The result displays hold RefInt and RefLong variables, which are cast back to read the
		// counters and addresses.
		pass=((RefInt)ni_pass.getTheVar()).get();
		errors=((RefInt)ni_errors.getTheVar()).get();
		parms.adrsstart=((RefLong)ni_adrsstart.getTheVar()).get();
		parms.adrsend=((RefLong)ni_adrsend.getTheVar()).get();
		parms.targetadrs=((RefLong)ni_targetadrs.getTheVar()).get();
		}


/**
 * Enables only the controls the selected op uses. For the read-only displays, the second argument
 * is 3 when the value applies to the op and 0 otherwise.
 */
private void
	setMuiDisable ()
		{
		// The address range applies to the 00/FF, random, block read and EEPROM ops; the unique
		// address test always spans all of memory, so it is not listed.
		ni_adrsstart.setActive ((parms.op==PIXCIDiagnosticParms.OP_00FF ||
			parms.op==PIXCIDiagnosticParms.OP_RAND1 ||
			parms.op==PIXCIDiagnosticParms.OP_RAND2 ||
			parms.op==PIXCIDiagnosticParms.OP_RAND4 ||
			parms.op==PIXCIDiagnosticParms.OP_DMABLOCKREAD ||
			parms.op==PIXCIDiagnosticParms.OP_EEPROMREAD), 0);
		ni_adrsend.setActive ((parms.op==PIXCIDiagnosticParms.OP_00FF ||
			parms.op==PIXCIDiagnosticParms.OP_RAND1 ||
			parms.op==PIXCIDiagnosticParms.OP_RAND2 ||
			parms.op==PIXCIDiagnosticParms.OP_RAND4 ||
			parms.op==PIXCIDiagnosticParms.OP_DMABLOCKREAD ||
			parms.op==PIXCIDiagnosticParms.OP_EEPROMREAD), 0);
		// The seed choice matters only for the three random-value ops, the only ones that call
		// random().
		dox_seedmode.setActive ((parms.op==PIXCIDiagnosticParms.OP_RAND1 ||
			parms.op==PIXCIDiagnosticParms.OP_RAND2 ||
			parms.op==PIXCIDiagnosticParms.OP_RAND4), 0);
		ni_targetadrs.setActive ((parms.op==PIXCIDiagnosticParms.OP_DMATARGETABORT), 0);

		// Timed frame buffer read operations.
		boolean buffops=(parms.op==PIXCIDiagnosticParms.OP_READGREY ||
				parms.op==PIXCIDiagnosticParms.OP_READLOAD ||
				parms.op==PIXCIDiagnosticParms.OP_READBAYER ||
				parms.op==PIXCIDiagnosticParms.OP_READRGB);
		// Operations that count errors.
		boolean nonbufops=!buffops &&
			parms.op!=PIXCIDiagnosticParms.OP_DMABLOCKREAD;
		// The timed read that goes through loadPximageBuf ignores the I/O and filter modes, so
		// they stay disabled for OP_READLOAD.
		dox_iosetmode.setActive ((buffops &&
			parms.op!=PIXCIDiagnosticParms.OP_READLOAD), 0);
		dox_filtermode.setActive ((buffops &&
			parms.op!=PIXCIDiagnosticParms.OP_READLOAD), 0);
		ni_time.setActive (false, (buffops)? 3 : 0);
		ni_timeave.setActive (false, (buffops)? 3 : 0);
		ni_errors.setActive (false, (nonbufops)? 3 : 0);
		// dmatarget and dmablockread never open the image for modify, so the refresh option does
		// not apply to them.
		on_refresh.setActive (parms.op!=PIXCIDiagnosticParms.OP_DMATARGETABORT &&
			parms.op!=PIXCIDiagnosticParms.OP_DMABLOCKREAD, 0);
		on_stop1.setActive (parms.op!=PIXCIDiagnosticParms.OP_DMABLOCKREAD, 0);
		}


public void
	muiAction (Object obj, Object id, Object arg)
		{
		// An operation change refreshes parms and the enable state, then returns before the
		// generic input copy at the end.
		if (obj.equals(dox_op))
			{
			getMuiInput ();
			setMuiDisable ();
			return;
			}
		else if (obj.equals(btn_std) && id instanceof Integer)
			{
			switch (((Integer)id).intValue())
				{
				case 2:
					stoprun();
					dispose ();
					break;

				case 16:
					// Locked together with stoprun's clear, so repeated Start clicks cannot launch
					// a second worker.
					synchronized (this)
						{
						if (thrd==null)
							{
							stopflag=false;
							// The worker runs in the process thread group supplied by MuiSystem.
							thrd=new Thread (MuiSystem.theProcessThreadGroup(), this);
							thrd.start ();
							}
						}
					break;

				case 32:
					stoprun();
					break;

				case 32768:
					// Toggles pause and highlights the Pause button while paused; the test loops
					// pick up the change at their next check.
					paused=!paused;
					btn_std.setForeground1 (32768, 
									(paused)? MuiStyle.activityhighlightColor : MuiStyle.foreColor);
					break;
				}
			}

		// Any other control change, including buttons, refreshes parms so the next pass uses the
		// current values.
		if (obj instanceof MuiInput) getMuiInput ();
		}


/**
 * Pre-increments errors, then installs a new variable so the display shows the new count.
 */
private void
	incError ()
		{
		ni_errors.setVar (new RefIntVar (++errors));
		}


//*****************************************************************
//	Diagnostics.
//*****************************************************************
public void
	run ()
		{
		// Worker body. It sets button highlights for the running state, resets the counters and
		// timing sums, takes video out of live mode, then runs passes until stopped or after one
		// pass in Do Once mode.
		btn_std.setForeground1 (16, MuiStyle.activityhighlightColor);
		btn_std.setForeground1 (32, MuiStyle.foreColor);
		btn_std.setEnabled (32768, true);
		paused=false;

		ni_pass.setVar (new RefIntVar (pass=0));
		ni_errors.setVar (new RefIntVar (errors=0));
		ni_time.setVar (new RefDblVar (0));
		ni_timeave.setVar (new RefDblVar (0));
		sumtime = 0;
		sumN=0;
		
		// Video is taken out of live mode before any test touches the frame buffer.
		imagevorker.getVideoControl().goUnLive (false);

		do
			{
			// The pass counter advances before each pass, so the first pass shows 1.
			ni_pass.setVar (new RefIntVar (++pass));
			switch (parms.op)
				{
				case PIXCIDiagnosticParms.OP_READLOAD:
				case PIXCIDiagnosticParms.OP_READGREY:
				case PIXCIDiagnosticParms.OP_READBAYER:
				case PIXCIDiagnosticParms.OP_READRGB:
					readbuffer (parms.op, parms.iosetmode, parms.filtermode);
					break;
		
				case PIXCIDiagnosticParms.OP_ADRS:
					uniqueaddress ();
					break;
		
				case PIXCIDiagnosticParms.OP_00FF:
					static01 ();
					break;
		
				case PIXCIDiagnosticParms.OP_REGSHIFT1:
					reg ();
					break;
		
				case PIXCIDiagnosticParms.OP_RAND1:
					random (1);
					break;
		
				case PIXCIDiagnosticParms.OP_RAND2:
					random (2);
					break;
		
				case PIXCIDiagnosticParms.OP_RAND4:
					random (4);
					break;
		
				case PIXCIDiagnosticParms.OP_DMATARGETABORT:
					dmatarget ();
					break;
		
				case PIXCIDiagnosticParms.OP_DMABOUND:
					dmaboundary ();
					break;

				case PIXCIDiagnosticParms.OP_DMABLOCKREAD:
					dmablockread ();
					break;

				case PIXCIDiagnosticParms.OP_EEPROMREAD:
					eepromread ();
					break;
		
				// All Above runs the five memory tests back to back within a single pass.
				case PIXCIDiagnosticParms.OP_ALL:
					uniqueaddress ();
					static01 ();
					random (1);
					random (2);
					random (4);
					break;
				}
			} while (parms.repeat==1 && !stopflag);

		// Restores the idle state of the buttons: Stop highlighted and Pause disabled.
		btn_std.setForeground1 (32, MuiStyle.activityhighlightColor);
		btn_std.setForeground1 (16, MuiStyle.foreColor);
		btn_std.setForeground1 (32768, MuiStyle.foreColor);
		btn_std.setEnabled (32768, false);
		thrd=null;
		}


//*****************************************************************
//*****************************************************************
private void
	writetestreg (int bit)
		{
		// Writes one 32-bit value through ioctl_int; the final argument is 1 here and 0 in
		// readtestreg. A failure is posted but not thrown, so reg() keeps going.
		int rv[]={ bit };
		try {
			pxlib.ioctl_int (0, imageobj.getUnitBit(), 0,
				IntX.CCCC('F', '0', 'F', '1'),
				IntX.CCCC('I', 'G', 'C', 'R'), rv,
				rv.length, 1);
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post (null, new SerialControlException (
				-22, " Test Register Write Error"));
			}
		}
private int
	readtestreg ()
		{
		// On failure the initial 0 is returned, and reg() then reports it as a mismatch against
		// any nonzero written value.
		int rv[]={ 0x00000000 };
		try {
			pxlib.ioctl_int (0, imageobj.getUnitBit(), 0,
				IntX.CCCC('F', '0', 'F', '1'),
				IntX.CCCC('I', 'G', 'C', 'R'), rv,
				rv.length, 0);
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post (null, new SerialControlException (
				-22, " Test Control Register Read Error"));
			}
		return (rv[0]);
		}


/**
 * Measures the average time per full-image read. It repeats reads until more than 1000 ms have
 * passed, then divides the elapsed time by the read count; for example, 21 reads (i=20) finishing
 * at 1050 ms give 50 ms per read.
 */
private void
	readbuffer (int swopt, int openmode, int filtermode)
		{
		Object objs=null;
		Kpximagebuf pximagebuf=null;
		Jpximage pximage=null;
		try {
			if (abort!=null) abort.startProcessing (getTitle());
			objs=imageobj.startAccess();
			long startms=WinPeer.sysTimeMillis();

			// The swopt 0 path builds one image buffer and reloads it on every iteration; the
			// finally block frees it.
			if (swopt==0)
				{
				pximagebuf=new Kpximagebuf ();
				pxlib.makePximageBuf (0, imageobj.getUnitBit(),
								pximagebuf, 0,
								imagevorker.getDisplayPixelHint(), 0,
								31232+
								imageobj.getDefineState(), 0, 0);
				for (int i=0; ; ++i)
					{
					pxlib.loadPximageBuf (0, imageobj.getUnitBit(),
								pximagebuf, 1,
								imagevorker.getDisplayPixelHint(), 0,
								31232+
								imageobj.getDefineState(), 0, 0);
					if (WinPeer.sysTimeMillis()-startms>1000)
						{
						// i+1 is the number of completed reads, since i starts at 0.
						double time = ((double)(WinPeer.sysTimeMillis()-startms)/(1+i));
						ni_time.setVar (new RefDblVar (time));
						sumtime += time;
						ni_timeave.setVar (new RefDblVar (sumtime/(++sumN)));
						break;
						}
					}
				return;
				}

			// Selects the raw or filtered image in the format named by the op, with a component
			// mask covering all pixies.
			pximage=(filtermode==0)?
				imageobj.getRawPximage (swopt, 0) :
				imageobj.getFilteredPximage (swopt,
					IntX.mask(imageobj.getImageData().pixies), 0);
			pximage.ioset (openmode, pximage.d.pixietype, IntX.mask(pximage.d.pixies));
			byte bdat[]=null;
			short sdat[]=null;
			int pixcount=0;
			// Buffers hold a whole image, width × height × components; only pixel types 1 and 2
			// get a buffer.
			if (pximage.d.pixietype==1)
				bdat=new byte[pximage.imdim.sex*pximage.imdim.sey*pximage.d.pixies];
			if (pximage.d.pixietype==2)
				sdat=new short[pximage.imdim.sex*pximage.imdim.sey*pximage.d.pixies];
			for (int i=0; ; ++i)
				{
				// Modes 64 and 66 read width × height pixels in one call. Mode 0 reads one row of
				// width pixels per call at (0,y), and any other mode reads one column of height
				// pixels at (x,0). Each call refills the buffer from its start.
				if (openmode==64 ||
					openmode==66)
					{
					if (pximage.d.pixietype==1)
						pixcount = pximage.ioread_byte (0, bdat, pximage.imdim.sex*pximage.imdim.sey, 0, 0);
					if (pximage.d.pixietype==2)
						pixcount = pximage.ioread_short (0, sdat, pximage.imdim.sex*pximage.imdim.sey, 0, 0);
					}
				else if (openmode==0)
					{
					pixcount=0;
					for (int y=0; y<pximage.imdim.sey; ++y)
						{
						if (pximage.d.pixietype==1)
							pixcount += pximage.ioread_byte (0, bdat, pximage.imdim.sex, 0, y);
						if (pximage.d.pixietype==2)
							pixcount += pximage.ioread_short (0, sdat, pximage.imdim.sex, 0, y);
						}
					}
				else
					{
					pixcount=0;
					for (int x=0; x<pximage.imdim.sex; ++x)
						{
						if (pximage.d.pixietype==1)
							pixcount += pximage.ioread_byte (0, bdat, pximage.imdim.sey, x, 0);
						if (pximage.d.pixietype==2)
							pixcount += pximage.ioread_short (0, sdat, pximage.imdim.sey, x, 0);
						}
					}

				// Also prints the pixel count from the last read and the device chain used, to
				// show which path was timed.
				if (WinPeer.sysTimeMillis()-startms>1000)
					{
					double time=((double)(WinPeer.sysTimeMillis()-startms)/(1+i));
					ni_time.setVar (new RefDblVar (time));
					sumtime += time;
					ni_timeave.setVar (new RefDblVar (sumtime/(++sumN)));
					System.out.println (pixcount +
										" pixels read per image, " +
										Jpximage.hintToString(pximage.d.pixelhint) + " format.");
					System.out.println ("using "+Jpximage.getDevnameChain(pximage));
					break;
					}
				}
			}
		catch (JpxerrnoException e)
			{
			// A failed read zeroes both timing displays rather than leaving stale values.
			ni_time.setVar (new RefDblVar (0));
			ni_timeave.setVar (new RefDblVar (0));
			ErrLog.post (this, e);
			}
		finally
			{
			// The image buffer is released both through pxlib and by destroying its image.
			if (pximagebuf!=null)
				{
				try {
					pxlib.freePximageBuf (0, imageobj.getUnitBit(),
								pximagebuf, 0,
								imagevorker.getDisplayPixelHint(), 0,
								31232+
								imageobj.getDefineState(), 0, 0);
					}
				catch (JpxerrnoException e) {}
				pximagebuf.image.destruct();
				}
			if (abort!=null) abort.endProcessing ();
			if (pximage!=null) pximage.destruct();
			// Always pairs with the startAccess above, including after a failure or an abort.
			imageobj.endAccess (objs);
			}
		}


//*****************************************************************
//	Unique address test.
//*****************************************************************
private void
	uniqueaddress ()
		{
		// Writes to every 32-bit word across the whole frame buffer its own byte address,
		// little-endian, then reads memory back and compares each word; for example, the word at
		// 0x1000 must read back as 0x1000. The parms address range is not used.
		Object objs=null;
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			// objs must later go to endModifyAndNotify or endAccess, whichever matches the start
			// call chosen here by refresh.
			if (parms.refresh!=0) objs=imageobj.startModify();
			else objs=imageobj.startAccess();
			//////////////////////////////////////////////////
			Kpxdevinfo desc=pxlib.getKpxdevinfo (imageobj.getUnitID());
			//////////////////////////////////////////////////
			byte buf[]=new byte[1024];
			long maxsize=desc.memsize;

			//
			// Write.
			//
			long cursize=0;
			for (cursize=0; cursize<maxsize && !stopflag; cursize+=buf.length)
				{
				while (paused && !stopflag) this.sleep(100);
				// Progress is reported every 16384 bytes in KB units, out of a total of twice the
				// memory size in KB; writes fill the first half of that scale and reads the
				// second.
				if ((cursize%(buf.length*16))==0 && abort!=null)
					{
					if ((abort.abortfunc ((int)(cursize/1024), (int)(2*(maxsize/1024))))!=0)
						throw new JpxerrnoException (-4, "");
					}
				for (int i=0; i<buf.length; i+=4)
					MuiPeer.bytesFromInt32LE (buf, i, (int)(i+cursize));
				// The last chunk is trimmed to the bytes that remain, so nothing is written past
				// memsize.
				pxlib.io32 (0, imageobj.getUnitBit(), (int)cursize, 0,
						buf, (int)Math.min(buf.length, desc.memsize-cursize), 1);
				}

			//
			// Read back and verify.
			//
			for (cursize=0; cursize<maxsize && !stopflag; cursize+=buf.length)
				{
				while (paused && !stopflag) this.sleep(100);
				if ((cursize%(buf.length*16))==0 && abort!=null)
					{
					// The read phase reports from maxsize/1024 onward, continuing where the write
					// phase's scale ended.
					if ((abort.abortfunc ((int)((maxsize/1024)+cursize/1024), (int)(2*(desc.memsize/1024))))!=0)
						throw new JpxerrnoException (-4, "");
					}
				pxlib.io32 (0, imageobj.getUnitBit(), (int)cursize, 0,
						buf, (int)Math.min(buf.length, desc.memsize-cursize), 0);
				for (int i=0; i<buf.length; i+=4)
					{
					// Masked to unsigned before comparing with the long address, so words at
					// 0x80000000 and above do not sign-extend.
					long data=MuiPeer.bytesToInt32LE (buf, i)&0xFFFFFFFFL;
					if (data!=cursize+i)
						{
						while (paused && !stopflag) this.sleep(100);
						ErrLog.postError (this, new Frase (
							"Unique Address Diagnostic: Adrs="+
							LongX.toUpperCaseHex (cursize+i, 16)+
							" Was="+LongX.toUpperCaseHex (cursize+i, 16)+
							" Is="+LongX.toUpperCaseHex (data, 16)));
						incError ();
						// Returning still runs the finally block, which ends processing and
						// releases the image.
						if (parms.stop1!=0)
							return;
						}
					}
				}
			}
			catch (JpxerrnoException e)
				{
				ErrLog.post (this, e);
				}

		finally
			{
			if (abort!=null) abort.endProcessing ();
			if (parms.refresh!=0)
				imageobj.endModifyAndNotify (objs);
			else imageobj.endAccess (objs);
			}
		}


//*****************************************************************
//	EEPROM read exercise.
//*****************************************************************
private void
	eepromread ()
		{
		// Reads adrsend-adrsstart+1 bytes through ioctl_byte into a scratch buffer that is then
		// discarded; no data is checked.
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			//////////////////////////////////////////////////
			long size=parms.adrsend-parms.adrsstart+1;
			// Ranges too large for a Java array are rejected as OutOfMemoryError, the same error a
			// failed allocation raises; both are posted below.
			if (size>Integer.MAX_VALUE) throw new OutOfMemoryError ();
			byte buf[]=new byte[(int)size];
			int sgn=(int)parms.adrsstart;
			// rboff is the current time in milliseconds with its low 8 bits cleared, and it is
			// combined into arg by XOR with the start address.
			int rboff=((int)System.currentTimeMillis())&0xFFFFFF00;
			int arg=IntX.CCCC('2', '4', '1', '6')^(rboff+sgn);
			pxlib.ioctl_byte (0, imageobj.getUnitBit(), sgn, rboff, 
				arg, buf, (int)size, 0);
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post (this, e);
			}
		catch (OutOfMemoryError e)
			{
			ErrLog.post (this, e);
			}
		finally
			{
			if (abort!=null) abort.endProcessing ();
			}
		}


//*****************************************************************
//	Block read exercise.
//*****************************************************************
private void
	dmablockread ()
		{
		// Reads the whole address range from frame buffer memory in a single io32 call, without
		// verification or progress reporting; for example, 0 to 0xFFFFF reads 1 MB at once.
		Object objs=null;
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			objs=imageobj.startAccess();
			//////////////////////////////////////////////////
			long size=parms.adrsend-parms.adrsstart+1;
			if (size>Integer.MAX_VALUE) throw new OutOfMemoryError ();
			byte buf[]=new byte[(int)size];
			pxlib.io32 (0, imageobj.getUnitBit(), (int)parms.adrsstart, 0,
					buf, (int)size, 0);
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post (this, e);
			}
		catch (OutOfMemoryError e)
			{
			ErrLog.post (this, e);
			}
		finally
			{
			if (abort!=null) abort.endProcessing ();
			imageobj.endAccess (objs);
			}
		}


//*****************************************************************
//	Fixed value test.
//*****************************************************************
private void
	static01 ()
		{
		// Fills the address range with 0x00 and verifies it, then does the same with 0xFF,
		// checking every byte after each write phase.
		Object objs=null;
		try 
			{
			if (abort!=null) abort.startProcessing (getTitle());
			if (parms.refresh!=0) objs=imageobj.startModify();
			else objs=imageobj.startAccess();
			//////////////////////////////////////////////////
			byte buf[]=new byte[1024];
			long adrs;

			long size=parms.adrsend-parms.adrsstart+1;
			// This local pass shadows the field, so the pass counter shown in the dialog is not
			// affected.
			for (int pass=0; pass<2; ++pass)
				{
				byte data=(byte)((pass==0)? 0 : 0xFF);

				for (int i=0; i<buf.length; ++i)
					buf[i]=data;
				for (adrs=parms.adrsstart; adrs<=parms.adrsend && !stopflag; adrs+=buf.length)
					{
					while (paused && !stopflag) this.sleep(100);
					// Progress uses 4 × size/1024 KB units, with write phase p starting at 2p ×
					// size/1024 and its read at (2p+1) × size/1024. For a 1 MB range, the 0xFF
					// read phase starts at 3072 of 4096. It is checked only when the absolute
					// address falls on a 16 KB boundary.
					if ((adrs%(buf.length*16))==0 && abort!=null)
						{
						if ((abort.abortfunc ((int)(pass*2*(size/1024)+(adrs-parms.adrsstart)/1024), 
							(int)(4*(size/1024))))!=0)
							throw new JpxerrnoException (-4, "");
						}
					// The chunk is trimmed so the final write stops at adrsend inclusive.
					pxlib.io32 (0, imageobj.getUnitBit(), (int)adrs, 0,
						buf, (int)Math.min(buf.length, parms.adrsend-adrs+1), 1);
					}

				for (adrs=parms.adrsstart; adrs<=parms.adrsend && !stopflag; adrs+=buf.length)
					{
					while (paused && !stopflag) this.sleep(100);
					if ((adrs%(buf.length*16))==0 && abort!=null)
						{
						if ((abort.abortfunc ((int)((2*pass+1)*(size/1024)+(adrs-parms.adrsstart)/1024), 
							(int)(4*(size/1024))))!=0)
							throw new JpxerrnoException (-4, "");
						}
					pxlib.io32 (0, imageobj.getUnitBit(), (int)adrs, 0,
						buf, (int)Math.min(buf.length, parms.adrsend-adrs+1), 0);
					for (int i=0; i<buf.length && !stopflag; ++i)
						{
						// The expected byte and the read byte are both printed as unsigned
						// two-digit hex.
						if (buf[i]!=data)
							{
							while (paused && !stopflag) this.sleep(100);
							ErrLog.postError (this, new Frase (
								"Static 0 & 1 Diagnostic: Adrs="+
								LongX.toUpperCaseHex (adrs+i, 8)+
								" Was="+IntX.toUpperCaseHex ((data&0xFF), 2)+
								" Is="+IntX.toUpperCaseHex ((buf[i]&0xFF), 2)));
							incError ();
							if (parms.stop1!=0)
								return;
							}
						}
					}
				}
			}
			catch (JpxerrnoException e)
				{
				ErrLog.post (this, e);
				}

		finally
			{
			if (abort!=null) abort.endProcessing ();
			if (parms.refresh!=0)
				imageobj.endModifyAndNotify (objs);
			else imageobj.endAccess (objs);
			}
		}
	

//*****************************************************************
//	IGCR test.
//*****************************************************************
private void
	reg ()
		{
		// Steps through 64 register values. Steps 0–31 write a single 1 bit. Steps 32–63 write its
		// complement, because Java uses only the low 5 bits of an int shift count. Each written
		// value is read back 1000 times.
		Object objs=null;
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			//////////////////////////////////////////////////
			int bit, __readtestreg, __writetestreg;

			for (bit=0; bit<64 && !stopflag; ++bit)
				{
				while (paused && !stopflag) this.sleep(100);
				if (abort!=null)
					{
					if ((abort.abortfunc (bit, 64))!=0)
						throw new JpxerrnoException (-4, "");
					}
				// For example, step 3 writes 0x00000008, and step 35 writes ~(1<<3) = 0xFFFFFFF7.
				__writetestreg=(bit<32)? (1<<bit) : ~(1<<bit);
				writetestreg (__writetestreg);

				for (int i=0; i<1000; ++i)
					{
					while (paused && !stopflag) this.sleep(100);
					if (abort!=null)
						{
						if ((abort.abortfunc (bit, 64))!=0)
							throw new JpxerrnoException (-4, "");
						}
					__readtestreg=readtestreg ();
					// Both sides are widened to unsigned longs, so the comparison and the hex
					// message show all 32 bits.
					if ((__writetestreg&0xFFFFFFFFL)!=(__readtestreg&0xFFFFFFFFL))
						{
						ErrLog.postError (this, new Frase (
							"Register Read/Write Diagnostic: Wrote="+
							LongX.toUpperCaseHex (__writetestreg&0xFFFFFFFFL, 8)+
							" Read="+LongX.toUpperCaseHex (__readtestreg&0xFFFFFFFFL, 8)));
						incError ();
						if (parms.stop1!=0)
							return;
						}
					}
				}
			}
			catch (JpxerrnoException e)
				{
				ErrLog.post (this, e);
				}

		finally
			{
			if (abort!=null) abort.endProcessing ();
			}
		}


//*****************************************************************
//	Random sequence exercise.
//*****************************************************************
private void
	random (int datasize)
		{
		// Writes a seeded pseudo-random byte sequence over the address range, datasize bytes per
		// io32 call, then regenerates the same sequence from the same seed and compares it with
		// what is read back.
		Object objs=null;
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			//
			// Prepare.
			//
			if (parms.refresh!=0) objs=imageobj.startModify();
			else objs=imageobj.startAccess();
			//////////////////////////////////////////////////
			long size=parms.adrsend-parms.adrsstart+1;
			Random random;
			byte data1[], data2[];
			long seed=(parms.seedmode==0)?
				0 : System.currentTimeMillis();

			//
			// Write.
			//
			random=new Random (seed);
			data1=new byte[datasize];
			data2=new byte[datasize];
			for (long adrs=parms.adrsstart; adrs<=parms.adrsend && !stopflag; adrs+=data1.length)
				{
				while (paused && !stopflag) this.sleep(100);
				// Each byte is bits 6 through 13 of nextInt(). The write phase and the read phase
				// each draw exactly datasize bytes per chunk, including the last one, so the two
				// sequences stay aligned.
				for (int i=0; i<data1.length; ++i)
					data1[i]=(byte)(random.nextInt()>>6);
				// Progress is checked at each 1 KB boundary of the absolute address, out of 2 ×
				// size/1024 units; writes take the first half and reads the second.
				if ((adrs%1024)==0 && abort!=null)
					{
					if ((abort.abortfunc ((int)(0*(size/1024)+(adrs-parms.adrsstart)/1024), 
						(int)(2*(size/1024))))!=0)
						throw new JpxerrnoException (-4, "");
					}
				pxlib.io32 (0, imageobj.getUnitBit(), (int)adrs, 0,
						data1, (int)Math.min(data1.length, parms.adrsend-adrs+1), 1);
				}

			//
			// Read back and verify.
			//
			random=new Random (seed);
			for (long adrs=parms.adrsstart; adrs<=parms.adrsend && !stopflag; adrs+=data2.length)
				{
				while (paused && !stopflag) this.sleep(100);
				if ((adrs%1024)==0 && abort!=null)
					{
					if ((abort.abortfunc ((int)(1*(size/1024)+(adrs-parms.adrsstart)/1024), 
						(int)(2*(size/1024))))!=0)
						throw new JpxerrnoException (-4, "");
					}
				// The expected bytes go into both arrays. If the last chunk reads fewer than
				// datasize bytes, the untouched part of data1 still equals data2 and counts as a
				// match.
				for (int i=0; i<data2.length; ++i)
					data1[i]=data2[i]=(byte)(random.nextInt()>>6);
				// Overwrites data1 with memory contents, leaving data2 as the expected values.
				pxlib.io32 (0, imageobj.getUnitBit(), (int)adrs, 0,
						data1, (int)Math.min(data1.length, parms.adrsend-adrs+1), 0);
				for (int i=0; i<data2.length; ++i)
					{
					if (data1[i]!=data2[i])
						{
						ErrLog.postError (this, new Frase (
							"Random Value, 1 Byte Access Diagnostic: Adrs="+
							LongX.toUpperCaseHex (adrs+i, 8)+
							" Was="+IntX.toUpperCaseHex ((data2[i]&0xFF), 2)+
							" Is="+IntX.toUpperCaseHex ((data1[i]&0xFF), 2)));
						incError ();
						if (parms.stop1!=0)
							return;
						}
					}
				}
			}
			catch (JpxerrnoException e)
				{
				ErrLog.post (this, e);
				}
	
		finally
			{
			if (abort!=null) abort.endProcessing ();
			if (parms.refresh!=0)
				imageobj.endModifyAndNotify (objs);
			else imageobj.endAccess (objs);
			}
		}
	

//*****************************************************************
//	DMA Boundary test.
//*****************************************************************
private void
	dmaboundary ()
		{
		// Sets every pixel of the current buffer to all ones, snaps one frame, then flags each
		// pixel where any component still holds the all-ones value. On models with a time stamp,
		// the stamp is set to 0xFFFFFFFF first and must change.
		Jpximage img, img1, zimage;
		Object objs=null;
		img=img1=zimage=null;
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			if (parms.refresh!=0) objs=imageobj.startModify();
			else objs=imageobj.startAccess();
			//////////////////////////////////////////////////
			long data;
			if (hasTimeStamp(pxlib))
				rwTimeStamp(false);

			//
			// Set all pixels of the image to all ones.
			//
			img=imageobj.getRawPximage (0, imagevorker.getCurrentBuffer());
			int pixdata[]=new int[img.d.pixies];
			for (int pixies=0; pixies<img.d.pixies; ++pixies)
				pixdata[pixies]=-1;
			// Every pixdata entry is -1, i.e. all bits set, for each component.
			Jpxipl.pxip8_pixset3 (abort, img, pixdata);

			//
			// Trigger a single capture into the target image.
			//
			imagevorker.getVideoControl().goSnap (false);
			// Busy-waits until the capture is neither running nor queued, or until Stop is
			// pressed.
			while (!stopflag && (imagevorker.getVideoControl().isCapturing() ||
				imagevorker.getVideoControl().isCaptureQueued()))
				{
				}

			//
			// Access captured image as int pixels.
			//
			img1=new Jpximage();
			// Wraps the captured image so the pixels can be read as int components through ioset
			// type 4.
			img1.pximage_converter (img, null, 0, 0, 0);
			img1.ioset (0, 4, IntX.mask(img.d.pixies));

			//
			// Verify captured image.
			//
			data=0xFFFFFFFF;
			// The int literal 0xFFFFFFFF is -1, so data starts as all ones and is then masked with
			// IntX.mask of the bits used per pixel.
			data &= IntX.mask(img.d.i_bitsused);
			for (int y=0; y<img1.wind.sey; ++y)
				{
				if (abort!=null)
					if ((abort.abortfunc (y, img1.wind.sey))!=0)
						throw new JpxerrnoException (-4, "");
				if (stopflag)
					break;
				while (paused && !stopflag) this.sleep(100);
				for (int x=0; x<img1.wind.sex; ++x)
					{
					while (paused && !stopflag) this.sleep(100);
					img1.ioread_int (0, pixdata, 1, x, y);
					boolean hasdata=false;
					for (int pixies=0; pixies<img1.d.pixies; ++pixies)
						if (pixdata[pixies]==data) hasdata=true;
					if (hasdata)
						{
						ErrLog.postError (this, new Frase (
							"DMA Target Diagnostic: Pixel at "+x+", "+y+" unchanged"));
						incError ();
						if (parms.stop1!=0)
							return;
						}
					}
				}

			//
			// Verify time stamp.
			//
			if (hasTimeStamp(pxlib) && rwTimeStamp(true)==0xFFFFFFFFL)
				{
				ErrLog.postError (this, new Frase (
					"DMA Target Diagnostic: PIXCI D Time stamp unchanged"));
				incError ();
				if (parms.stop1!=0)
					return;
				}
			}

		catch (JpxerrnoException e)
			{
			ErrLog.post (this, e);
			}

		finally
			{
			if (abort!=null) abort.endProcessing ();
			if (img!=null) img.destruct();
			if (img1!=null) img1.destruct();
			if (zimage!=null) zimage.destruct();
			if (parms.refresh!=0)
				imageobj.endModifyAndNotify (objs);
			else imageobj.endAccess (objs);
			}
		}
	

//*****************************************************************
// DMA target test.
//*****************************************************************
private void
	dmatarget ()
		{
		// Points live capture at a user-given physical address. For each of 16 units in the video
		// control map, the first start addresses of field entries 0 and 1 are set to targetadrs
		// and a state copy is signed; then all descriptors are applied at once with setLivePhys.
		try
			{
			if (abort!=null) abort.startProcessing (getTitle());
			//////////////////////////////////////////////////
			Kpxvidstate livestate;
			livestate=new Kpxvidstate ();
			// Fetches the current video state, which serves as the template for each signed copy.
			pxlib.getState (0, 31232+
							imageobj.getDefineState(), livestate);
			//////////////////////////////////////////////////
			Kpxvidphys livephys1[];
			livephys1=new Kpxvidphys[16];
			int unitmap=imageobj.getVideoControlMap();

			for (int unit=0; unit<16; ++unit)
				{
				livephys1[unit]=new Kpxvidphys ();
				// Units outside the map keep a default descriptor in the array passed to
				// setLivePhys.
				if ((unitmap&(1<<unit))!=0)
					{
					livephys1[unit].startadrs[0][0] = parms.targetadrs;
					livephys1[unit].startadrs[1][0] = parms.targetadrs;

					// The shared state object is repointed at each unit's descriptor before
					// signing, so each signed copy carries that unit's addresses.
					livestate.vidphys = livephys1[unit];
					pxlib.signStateCopy (0, 0, livestate,
						112, 115);
					}
				}
			pxlib.setLivePhys (unitmap, 0,
						31232+
						imageobj.getDefineState(), null, livephys1);
			}
			catch (JpxerrnoException e)
				{
				ErrLog.post (this, e);
				}

		finally
			{
			if (abort!=null) abort.endProcessing ();
			}
		}


//*****************************************************************
//	Time stamp.
//*****************************************************************
private boolean
	hasTimeStamp (Kpxlib pxlib)
		{
		// True only for the listed model codes that getRealModel returns for this unit; any other
		// model skips the time stamp steps in dmaboundary.
		if (pxlib.getRealModel (imageobj.getUnitID())==5 ||
			pxlib.getRealModel (imageobj.getUnitID())==7 ||
			pxlib.getRealModel (imageobj.getUnitID())==8 ||
			pxlib.getRealModel (imageobj.getUnitID())==6 ||
			pxlib.getRealModel (imageobj.getUnitID())==11 ||
			pxlib.getRealModel (imageobj.getUnitID())==15 ||
			pxlib.getRealModel (imageobj.getUnitID())==52 ||
			pxlib.getRealModel (imageobj.getUnitID())==55 ||
			pxlib.getRealModel (imageobj.getUnitID())==18 ||
			pxlib.getRealModel (imageobj.getUnitID())==35 ||
			pxlib.getRealModel (imageobj.getUnitID())==40 ||
			pxlib.getRealModel (imageobj.getUnitID())==43 ||
			pxlib.getRealModel (imageobj.getUnitID())==45 ||
			pxlib.getRealModel (imageobj.getUnitID())==34 ||
			pxlib.getRealModel (imageobj.getUnitID())==67 ||
			pxlib.getRealModel (imageobj.getUnitID())==36 ||
			pxlib.getRealModel (imageobj.getUnitID())==30 ||
			pxlib.getRealModel (imageobj.getUnitID())==12 ||
			pxlib.getRealModel (imageobj.getUnitID())==16 ||
			pxlib.getRealModel (imageobj.getUnitID())==13 ||
			pxlib.getRealModel (imageobj.getUnitID())==14 ||
			pxlib.getRealModel (imageobj.getUnitID())==22 ||
			pxlib.getRealModel (imageobj.getUnitID())==24 ||
			pxlib.getRealModel (imageobj.getUnitID())==31 ||
			pxlib.getRealModel (imageobj.getUnitID())==32 ||
			pxlib.getRealModel (imageobj.getUnitID())==25 ||
			pxlib.getRealModel (imageobj.getUnitID())==27 ||
			pxlib.getRealModel (imageobj.getUnitID())==69 ||
			pxlib.getRealModel (imageobj.getUnitID())==49 ||
			pxlib.getRealModel (imageobj.getUnitID())==54 ||
			pxlib.getRealModel (imageobj.getUnitID())==56 ||
			pxlib.getRealModel (imageobj.getUnitID())==57 ||
			pxlib.getRealModel (imageobj.getUnitID())==58 ||
			pxlib.getRealModel (imageobj.getUnitID())==61 ||
			pxlib.getRealModel (imageobj.getUnitID())==62 ||
			pxlib.getRealModel (imageobj.getUnitID())==64 ||
			pxlib.getRealModel (imageobj.getUnitID())==63 ||
			pxlib.getRealModel (imageobj.getUnitID())==73 ||
			pxlib.getRealModel (imageobj.getUnitID())==74 ||
			pxlib.getRealModel (imageobj.getUnitID())==76 ||
			pxlib.getRealModel (imageobj.getUnitID())==75 ||
			pxlib.getRealModel (imageobj.getUnitID())==17 ||
			pxlib.getRealModel (imageobj.getUnitID())==20 ||
			pxlib.getRealModel (imageobj.getUnitID())==28 ||
			pxlib.getRealModel (imageobj.getUnitID())==51 ||
			pxlib.getRealModel (imageobj.getUnitID())==37 ||
			pxlib.getRealModel (imageobj.getUnitID())==42 ||
			pxlib.getRealModel (imageobj.getUnitID())==41 ||
			pxlib.getRealModel (imageobj.getUnitID())==38 ||
			pxlib.getRealModel (imageobj.getUnitID())==79 ||
			pxlib.getRealModel (imageobj.getUnitID())==80 ||
			pxlib.getRealModel (imageobj.getUnitID())==39 ||
			pxlib.getRealModel (imageobj.getUnitID())==60 ||
			pxlib.getRealModel (imageobj.getUnitID())==81 ||
			pxlib.getRealModel (imageobj.getUnitID())==77 ||
			pxlib.getRealModel (imageobj.getUnitID())==78 ||
			pxlib.getRealModel (imageobj.getUnitID())==82 ||
			pxlib.getRealModel (imageobj.getUnitID())==83 ||
			pxlib.getRealModel (imageobj.getUnitID())==26 ||
			pxlib.getRealModel (imageobj.getUnitID())==71 ||
			pxlib.getRealModel (imageobj.getUnitID())==46 ||
			pxlib.getRealModel (imageobj.getUnitID())==50 ||
			pxlib.getRealModel (imageobj.getUnitID())==23 ||
			pxlib.getRealModel (imageobj.getUnitID())==68 ||
			pxlib.getRealModel (imageobj.getUnitID())==48 ||
			pxlib.getRealModel (imageobj.getUnitID())==29 ||
			pxlib.getRealModel (imageobj.getUnitID())==72 ||
			pxlib.getRealModel (imageobj.getUnitID())==33 ||
			pxlib.getRealModel (imageobj.getUnitID())==21)
			return (true);
		return (false);
		}
/**
 * Reads or writes the 4-byte time stamp of the current frame buffer. A mapped logical buffer is
 * converted to its physical number first, and bufno+1 is passed to initPximage.
 */
private long
	rwTimeStamp (boolean read)
		{
		int bufno=imagevorker.getCurrentBuffer();
		ImageMapBf mapf=imageobj.getMapBf();
		if (mapf!=null) bufno=mapf.mapLogicalToPhysical (bufno);

		Jpximage pximage=null;
		try {
			pximage=new Jpximage (14);
			pxlib.initPximage (imageobj.getUnitBit(), pximage, 0,
				IntX.CC('t', 's'), 31232 +
				imageobj.getDefineState(), bufno+1, 0);
			byte value[]=new byte[4];
			pximage.ioset (0, 1, 1);
			if (read)
				pximage.ioread_byte (0, value, 4, 0, 0);
			else
				{
				// The write path stores 0xFF in all four bytes, so the value returned after a
				// write is 0xFFFFFFFF.
				value[3] = value[2] = value[1] = value[0] = (byte)255;
				pximage.iorite_byte (0, value, 4, 0, 0);
				}
			// Assembled little-endian: bytes 01 02 03 04 give 0x04030201.
			return (unsignedByte(value[3])<<24 |
				unsignedByte(value[2])<<16 |
				unsignedByte(value[1])<<8 |
				unsignedByte(value[0]));
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post (this, e);
			// Failure yields 0, which never matches the 0xFFFFFFFF sentinel that dmaboundary
			// checks.
			return (0);
			}
		finally
			{
			if (pximage!=null) pximage.destruct();
			}
		}
/**
 * Widens a byte to 0–255, so 0xFF becomes 255 instead of -1 and the shifts in rwTimeStamp do not
 * sign-extend.
 */
private long
	unsignedByte (
		byte b)
		{
		return (b&0xFFL);
		}


private void
	sleep (int ms)
		{
		try {
			// Interruption is swallowed, so stoprun's interrupt only ends the current 100 ms wait;
			// the loops then leave through stopflag.
			Thread.sleep (ms);
			} catch (InterruptedException e) {}
		}
	}
