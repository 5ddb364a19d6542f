/**
 * Shows the merged colour image in a window. The first viewer only also gets a Capture menu that
 * snaps or goes live into video buffers 0 to 2. The viewer watches both the video object and the
 * merge object: video dispose or format-change events close it, and other merge-object events go
 * to the base viewer. Video control state events keep the Capture items enabled to match the
 * control. Disposing the first viewer also destroys the merge object; later viewers only detach.
 */
class PIXCIRGBMergeImageViewer extends ImageViewer1 implements ImageVatcherVideo
{
	MuiMenuItem	mi_snap1, mi_snap2, mi_snap3,
			mi_live1, mi_live2, mi_live3, mi_unlive;
	VideoImageObj xcio;
	ImageVorkerVideo xciv;

	PIXCIRGBMergeImageObj mrgio;
	boolean viewer1;

	public PIXCIRGBMergeImageViewer (
		MuiFrame frame,
		PIXCIRGBMergeImageObj mrgio,
		VideoImageObj xcio, ImageVorkerVideo xciv,
		String name, MuiParms parms, String menuOptions, boolean viewer1)
	{
		// Only the first viewer asks for the Capture menu; every viewer suppresses the
		// close-and-dispose item.
		super (frame, mrgio, new Frase(name), name, parms,
			viewer1?
				menuOptions + ",AddMenu=Capture,NoMenu=Close&DisposeofImage":
				menuOptions + ",NoMenu=Close&DisposeofImage");
		this.mrgio = mrgio;
		this.xcio = xcio;
		this.xciv = xciv;
		this.viewer1 = viewer1;

		MoiFrases t = new MoiFrases (this.getClass());

		if (viewer1)
		{
			// In either of two multiple modes the capture items start disabled.
			boolean animating = xcio.getMultipleMode() == 5 ||
				xcio.getMultipleMode() == 4;

			m_capt = new MuiMenu (this, this, t, "Capture");
			if (m_capt!=null)
			{
				m_capt.add (cmi_adjustments1 =
					new MuiCheckboxMenuItem (
						this, this, t, "Adjustments", null, false));
				m_capt.addSeparator ();
				m_capt.add (mi_snap1 = new MuiMenuItem (t, "Snap 1", !animating));
				m_capt.add (mi_snap2 = new MuiMenuItem (t, "Snap 2", !animating));
				m_capt.add (mi_snap3 = new MuiMenuItem (t, "Snap 3", !animating));
				m_capt.add (mi_live1 = new MuiMenuItem (t, "Live 1", !animating));
				m_capt.add (mi_live2 = new MuiMenuItem (t, "Live 2", !animating));
				m_capt.add (mi_live3 = new MuiMenuItem (t, "Live 3", !animating));
				m_capt.add (mi_unlive = new MuiMenuItem (t, "UnLive", !animating));
			}
		}
		// Any item labelled close-and-dispose left in the File menu is removed.
		if (m_file != null)
		{
			MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem (m_file,
			 "Close & Dispose of Image");
			if (mi != null)
				m_file.remove (mi);
		}
		updateMenuBar ();
		xcio.addVatcher (this);
		mrgio.addVatcher (this);
		// Sets the initial enabled state of the capture items; it returns at once for later
		// viewers, whose items are never created.
		videoControlStateChanged ();
	}

	public void dispose()
	{
		PIXCIRGBMergeImageObj stabobj = mrgio;
		// The first viewer owns the merge object and destroys it before detaching.
		if (stabobj != null && viewer1)
			stabobj.destruct();
		disposeAndKeepImageObj ();
	}

	void disposeAndKeepImageObj()
	{
		PIXCIRGBMergeImageObj stabobj = mrgio;
		// mrgio is cleared before unregistering, so the help and adjustments paths, which test for
		// null, stop using the object.
		mrgio = null;
		if (xcio != null)
		xcio.removeVatcher (this);
		if (stabobj != null)
			stabobj.removeVatcher (this);
		super.dispose ();
	}

	public void muiAction (Object source, Object command, Object calldata)
	{
		if (((source instanceof MuiMenu) || (source instanceof MuiMenuItem)) &&
			(command instanceof String) &&
			((String) command).equals ("Vis-a-Vis"))
		{
			PIXCIRGBMergeImageObj mrgioX = mrgio;
			if (mrgioX != null)
			{
				MoiFrases t = new MoiFrases(this.getClass());
				// The help text's two placeholders are both filled with the board name.
				Frase mesg [] = Frase.roff (
					MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2, Frase.format (
	t.ftext(
	"This window provides a view of an RGB merged copy of the first three {0} " +
	"frame grabber's frame buffers.  The RGB merged image buffer copy is " +
	"automatically updated whenever a {1} frame grabber " +
	"frame buffer is modified.  The features in the Examine, Modify, and " +
	"Measure dialogs all reflect or modify the contents of the RGB merged " +
	"copy; for image copy and other image processing operations utilizing a " +
	"distinct source and destination, this image buffer is always the " +
	"(modified) destination, and may also be the (unmodified) source.  A " +
	"second view into this image buffer can be launched with View, " +
	"Launch 2nd Viewer."),
					new Frase (xcio.getBoardName()),
					new Frase (xcio.getBoardName())));

				new MuiMesgDialog (
					/* parentFrame */ this, /* modal */ true,
					524288,
					/* title */ new Frase (mrgioX.getName() + 
					xTcs() + MuiDialog.xMesgVisAVis),
					/* actionmsg */ mrgioX.getName() + 
					eTcs() + MuiDialog.eMesgVisAVis,
					mesg, MuiStyle.largeLabelFont());
			}
		}
		else if ((source instanceof MuiMenu || source instanceof MuiMenuItem) &&
			command instanceof String && ((String)command).length() > 0)
		{
			String cmd = (String) command;
			char base = cmd.charAt (0);
			// A command matched below returns, while an unmatched one breaks out of the switch and
			// reaches super.muiAction. Menu labels are one-based and buffer indices zero-based, so
			// Snap 1 snaps buffer 0.
			switch (base)
			{
				case 'S':
				if (cmd.equals ("Snap 1"))
					xciv.getVideoControl().goSnapBuf (true, 0);
				else if (cmd.equals ("Snap 2"))
					xciv.getVideoControl().goSnapBuf (true, 1);
				else if (cmd.equals ("Snap 3"))
					xciv.getVideoControl().goSnapBuf (true, 2);
				else
				break;
				return;

				case 'L':
				if (cmd.equals ("Live 1"))
					xciv.getVideoControl().goLiveBuf (false, 0);
				else if (cmd.equals ("Live 2"))
					xciv.getVideoControl().goLiveBuf (false, 1);
				else if (cmd.equals ("Live 3"))
					xciv.getVideoControl().goLiveBuf (false, 2);
				else
				break;
				return;

				case 'U':
				if (cmd.equals ("UnLive"))
					xciv.getVideoControl().goUnLive (false);
				else
				break;
				return;
			}
		}
		super.muiAction (source, command, null);
	}

	public void eventFromImageObj (ImageObj stabobj,
		ImageObjEvent ev, int flags)
	{
		// Flag 0x800 closes only this viewer, and 0x100 destroys the merge object too. A format
		// change from the video object closes the viewer, and any other video event is ignored
		// here.
		if ((ev.flags & 0x800) != 0)
		{
			dispose();
			return;
		}
		if ((ev.flags & 0x100) != 0)
		{
			PIXCIRGBMergeImageObj stab2 = mrgio;
			if (stab2 != null)
				stab2.destruct();
			dispose ();
			return;
		}
		if (stabobj == xcio && (ev.flags & 0x40) != 0)
		{
			dispose();
			return;
		}
		if (stabobj == xcio)
		{
			return;
		}
		super.eventFromImageObj (stabobj, ev, flags);
		return;
	}

	public void eventFromImageViewer (
		ImageObj stabobj, ImageVorker iv, ImageObjEvent ev, int flags)
	{
		// Unpacks the control-state bits in the same order as the parameters of the private
		// overload.
		if ((ev.flags & 0x400) != 0)
		{
			videoControlStateChanged (
				(ev.controlstate & 1) != 0, 
				(ev.controlstate & 2) != 0, 
				(ev.controlstate & 4) != 0,
				(ev.controlstate & 0x100) != 0,
				(ev.controlstate & 0x200) != 0,
				(ev.controlstate & 0x400) != 0,
				(ev.controlstate & 0x10) != 0,
				(ev.controlstate & 0x20) != 0);
		}
		if (stabobj == xcio)
		return;
		super.eventFromImageViewer (stabobj, iv, ev, flags);
	}

	private void videoControlStateChanged ()
	{
		// Later viewers have no capture items, so both overloads return for them.
		if (!viewer1)
		return;
		ImageVorkerVideoControl videoControl = xciv.getVideoControl();
		if (videoControl == null)
		return;
		videoControlStateChanged (
			videoControl.areSnapButtonsActive(),
			videoControl.areLiveButtonsActive(),
			videoControl.areBufferButtonsActive(),
			videoControl.isCapturing(),
			videoControl.isCaptureQueued(),
			videoControl.isLive(),
			videoControl.areSnapModesSupported(),
			videoControl.areLiveModesSupported());
	}

	private void videoControlStateChanged (
		boolean areSnapButtonsActive,
		boolean areLiveButtonsActive,
		boolean areBufferButtonsActive,
		boolean isCapturing,
		boolean isCaptureQueued,
		boolean isLive,
		boolean areSnapModesSupported,
		boolean areLiveModesSupported)
	{
		if (!viewer1)
		return;
		// Live N is enabled unless the board is already live into buffer N. UnLive is enabled only
		// while live, and the Snap items follow the snap buttons.
		mi_live1.setEnabled (areLiveButtonsActive &&
			(!isLive || xciv.getCurrentBuffer() != 0));
		mi_live2.setEnabled (areLiveButtonsActive &&
			(!isLive || xciv.getCurrentBuffer() != 1));
		mi_live3.setEnabled (areLiveButtonsActive &&
			(!isLive || xciv.getCurrentBuffer() != 2));
		mi_unlive.setEnabled (areLiveButtonsActive && isLive);
		mi_snap1.setEnabled (areSnapButtonsActive);
		mi_snap2.setEnabled (areSnapButtonsActive);
		mi_snap3.setEnabled (areSnapButtonsActive);
	}

	protected MuiPanel makeAdjustmentsPanel()
	{
		// Returns null once detached; the panel gets the merge object's own parms, so its edits
		// reach the object directly.
		PIXCIRGBMergeImageObj stabobj = mrgio;
		if (stabobj == null)
		return null;
		return new PIXCIRGBMergeAdjustPanel (
		 this, stabobj, this, xcio, xciv, stabobj.parms, false);
	}

	protected MuiDialog makeAdjustmentsDialog()
	{
		return super.makeAdjustmentsDialog();
	}

	protected boolean hasAdjustments()
	{
		return true;
	}
}
