/**
 * Viewer window for the frame-averaged image: the first viewer of an image object gets a Capture
 * menu with an Adjustments item and owns the image object, destroying it when closed, while later
 * viewers close without it. It watches both the averaged image and the video object, closing on
 * dispose, destroy and video format-change events and ignoring other video events, and its
 * Adjustments panel edits the image object's parms.
 */
class PIXCIFrameAveImageViewer
	extends ImageViewer1
	implements ImageVatcher
{
	protected PIXCIFrameAveImageObj aveio;
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	protected boolean viewer1;

	public PIXCIFrameAveImageViewer(MuiFrame parent, PIXCIFrameAveImageObj aveio,
			VideoImageObj xcio, ImageVorkerVideo xciv,
			String title, MuiParms parms, String viewerlauncherid, boolean owner)
		{
		super(parent, aveio, new Frase(title), title, parms,
				owner ? viewerlauncherid + ",AddMenu=Capture" : viewerlauncherid);

		this.aveio = aveio;
		this.xcio = xcio;
		this.xciv = xciv;
		this.viewer1 = owner;

		MoiFrases frases = new MoiFrases(getClass());
		if (owner)
			{
			boolean capture_allow = (xcio.getMultipleMode() == 5
					|| xcio.getMultipleMode() == 4);

			//  Capture menu

			m_capt = new MuiMenu(this, this, frases, "Capture");
			if (m_capt != null)
				{
				m_capt.add(cmi_adjustments1 = new MuiCheckboxMenuItem(
							this, this, frases,
							"Adjustments",
							null,
							false));
				}
			}

		if (m_file != null)
			{
			MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem(m_file,
					"Close & Dispose of Image");
			if (mi != null)
				m_file.remove(mi);
			}

		updateMenuBar();

		// Registered on both objects; disposeAndKeepImageObj removes both registrations.
		xcio.addVatcher(this);
		aveio.addVatcher(this);

		// Syncs with the current video control state; only the owning viewer does anything there.
		videoControlStateChanged();
		}


	public void	dispose()
		{
		// Read before disposeAndKeepImageObj clears aveio, so the owner can still destroy the
		// image afterwards.
		PIXCIFrameAveImageObj tkill = aveio;

		disposeAndKeepImageObj();

		if (tkill != null && viewer1)
			tkill.destruct();
		}


	void	disposeAndKeepImageObj()
		{
		PIXCIFrameAveImageObj tkill = aveio;
		// Cleared first so handlers and makeAdjustmentsPanel running later find null and do
		// nothing.
		aveio = null;

		if (xcio != null)
			xcio.removeVatcher(this);
		if (tkill != null)
			tkill.removeVatcher(this);

		super.dispose();
		}


	public void	muiAction(Object source, Object command, Object arg1)
		{
		if ((source instanceof MuiMenu 
					|| source instanceof MuiMenuItem)
				&& command instanceof String
				&& ((String)command).equals(
								"Vis-a-Vis"))
			{
			PIXCIFrameAveImageObj subject = aveio;

			if (subject != null)
				{
				MoiFrases frases = new MoiFrases(getClass());

				// The help text is wrapped to half the screen work width, with the board name
				// filled into {0}.
				Frase text[] = Frase.roff(
						MuiStyle.largeLabelFont(),
						MuiAWT.getScreenWorkWidth() / 2,
						Frase.format(
								frases.ftext(
										"This window provides a view of an frame averaged copy of the {0} frame grabber's video.  The features in the Examine, Modify, and Measure windows all reflect or modify the contents of the RGB merged copy; for image copy and other image processing operations utilizing a distinct source and destination, this image buffer is always the (modified) destination, and may also be the (unmodified) source.  A second view into this image buffer can be launched with View, Launch 2nd Viewer."), 
								new Frase(xcio.getBoardName())));

				new MuiMesgDialog(
						this, true,
						524288,
						new Frase(
								subject.getName()
								+ xTcs()
								+ MuiDialog.xMesgVisAVis),
						subject.getName()
								+ eTcs()
								+ MuiDialog.eMesgVisAVis,
						text, MuiStyle.largeLabelFont());
				}
			return;
			}

		else if ((source instanceof MuiMenu
							|| source instanceof MuiMenuItem)
						&& command instanceof String
						&& ((String)command).length() > 0)
			{
			// No single-character commands are handled here, so every other command reaches the
			// superclass, with arg1 replaced by null.
			int da = ((String)command).charAt(0);
			switch (da)
				{
				default:
					break;
				}
			}

		super.muiAction(source, command, null);
		return;
		}


	// *****************************************************************************************
	// **************************** Controlled by various MoiImageObj ************************** 
	// *****************************************************************************************


	public void eventFromImageObj(ImageObj source, ImageObjEvent e, int jdx)
		{
		if ((e.flags & 0x800) != 0)
			{
			dispose();
			return;
			}

		// Destroys the image even from a non-owner viewer, then disposes; for the owner, the
		// second destruct from dispose returns at once because of the image's destroying flag.
		if ((e.flags & 0x100) != 0)
			{
			PIXCIFrameAveImageObj tkill = aveio;
			if (tkill != null)
				tkill.destruct();

			dispose();
			return;
			}

		// A format change on the video source closes the viewer; the image object checks the same
		// flag itself.
		if (source == xcio
				&& (e.flags & 0x40) != 0)
			{
			dispose();
			return;
			}

		else if (source == xcio)
			{
			//  Other video events are not handled here.
			return;
			}

		super.eventFromImageObj(source, e, jdx);
		}


	public void eventFromImageViewer(ImageObj source, ImageVorker eventsource, ImageObjEvent e, int jdx)
		{
		// Bit 0x400 carries the video control state; each controlstate bit becomes one boolean
		// argument.
		if ((e.flags & 0x400) != 0)
			{
			//  Heed video status events.
			videoControlStateChanged((e.controlstate & 1) != 0,
					(e.controlstate & 2) != 0,
					(e.controlstate & 4) != 0,
					(e.controlstate & 0x100) != 0,
					(e.controlstate & 0x200) != 0,
					(e.controlstate & 0x400) != 0,
					(e.controlstate & 0x10) != 0,
					(e.controlstate & 0x20) != 0);
			}

		if (source == xcio)
			return;

		super.eventFromImageViewer(source, eventsource, e, jdx);
		}


	//  Video controls and ImageObjEvents

	private void	videoControlStateChanged()
		{
		// Only the owning viewer tracks video controls; a null control leaves the state alone.
		if (! viewer1)
			return;

		ImageVorkerVideoControl control = xciv.getVideoControl();
		if (control == null)
			return;

		videoControlStateChanged(
				control.areSnapButtonsActive(),
				control.areLiveButtonsActive(),
				control.areBufferButtonsActive(),
				control.isCapturing(),
				control.isCaptureQueued(),
				control.isLive(),
				control.areSnapModesSupported(),
				control.areLiveModesSupported());
		}


	private void	videoControlStateChanged(
			boolean snap_buttons_active,
			boolean live_buttons_active,
			boolean buffer_buttons_active,
			boolean is_capturing,
			boolean is_capture_queued,
			boolean is_live,
			boolean snap_mode_buttons_active,
			boolean live_mode_buttons_active)
		{
		if (! viewer1)
			return;
		}


	protected MuiPanel makeAdjustmentsPanel()
		{
		// Read once, so a concurrent dispose cannot clear it between the check and the use; after
		// disposal no panel is made.
		PIXCIFrameAveImageObj thisimage = aveio;

		if (thisimage == null)
			return	(null);

		PIXCIFrameAveAdjustPanel panel = 
				new PIXCIFrameAveAdjustPanel(			
						this,
						thisimage, this,
						xcio,
						xciv,
						thisimage.parms,
						false);
		return	(panel);
		}


	protected MuiDialog makeAdjustmentsDialog()
		{
		return	(super.makeAdjustmentsDialog());
		}


	protected boolean hasAdjustments()
		{
		return	(true);
		}

}
