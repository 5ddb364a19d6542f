/**
 * Shows a sequence image object in a viewer window and also watches the capture image object it
 * came from. The first viewer of a sequence (isViewer1) gets a Capture menu with an Adjustments
 * item and loses Close Viewer. It opens its adjustments panel unless multiple mode is 4 or 5, and
 * destroys the sequence when disposed. Later viewers lose Close & Dispose of Image instead and
 * leave the sequence alive. The capture object's events stop here, and a 0x40 change disposes the
 * viewer; other objects' events and all commands except Vis-a-Vis help go to the superclass.
 */
class PIXCISeqMemImageViewer extends ImageViewer1 implements ImageVatcher
{
	protected PIXCISeqMemImageObj seqio;
	protected Kpxlib pxlib;
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	
	protected boolean isViewer1;
	
	public PIXCISeqMemImageViewer (
		MuiFrame parentframe,
		PIXCISeqMemImageObj seqio, // view this single image
		Kpxlib pxlib,
		VideoImageObj xcio,
		ImageVorkerVideo xciv,
		String viewname,
		MuiParms initParms, // may be null
		String iv1NameStyle,
		boolean isViewer1
	)
	{
		// The style string picks the menu set for the base viewer: the first viewer adds Capture
		// and drops Close Viewer, and others drop Close & Dispose of Image.
		super(parentframe, seqio, new Frase(viewname), viewname, initParms, isViewer1 ? iv1NameStyle + ",AddMenu=Capture,NoMenu=CloseViewer" : iv1NameStyle + ",NoMenu=Close&DisposeofImage");
		
		this.seqio = seqio;
		this.xcio = xcio;
		this.xciv = xciv;
		this.pxlib = pxlib;
		this.isViewer1 = isViewer1;
		
		MoiFrases ft = new MoiFrases(getClass());
		
		// Multiple modes 4 and 5 lock adjustments: the menu item is disabled and the panel is not
		// opened.
		boolean isAdjustmentsLocked = xcio.getMultipleMode() == 5 || xcio.getMultipleMode() == 4;
		
		if (isViewer1)
		{
			if ((m_capt = new MuiMenu(this, this, ft, "Capture")) != null)
			{
				m_capt.add(cmi_adjustments1 = new MuiCheckboxMenuItem(this, this, ft, "Adjustments", null, false));
				cmi_adjustments1.setEnabled(!isAdjustmentsLocked);
			}
		}
		if (m_file != null)
		{
			if (isViewer1)
			{
			// The matching File item is also removed here, so it is gone even if the base viewer
			// added it.
			MuiMenuItem fix = MuiMenu.getLabeledMuiMenuItem(m_file, "Close Viewer");
			if (fix != null) m_file.remove(fix);
			}
			else
			{
			MuiMenuItem fix = MuiMenu.getLabeledMuiMenuItem(m_file, "Close & Dispose of Image");
			if (fix != null) m_file.remove(fix);
			}
		}
		updateMenuBar(); // show just added menus and menu items
		
		// Watches both the capture object and the sequence, so events from either can dispose this
		// viewer.
		xcio.addVatcher(this);
		seqio.addVatcher(this);
		
		videoControlStateChanged();
		
		if (!isAdjustmentsLocked && isViewer1)
		{
			// The check mark shows whether adding the panel succeeded; the panel is made visible
			// either way.
			if (addAdjustments(""))
				cmi_adjustments1.setState(true);
			
			setAdjustmentsVisible(true);
		}
	}
	
	
	public void dispose ()
	{
	PIXCISeqMemImageObj seqio;
	
		// Takes the field before disposeAndKeepImageObj clears it; only the first viewer then
		// destroys the sequence, which in turn destroys its companions.
		seqio = this.seqio;
		
		disposeAndKeepImageObj();
		
		if (seqio != null && isViewer1)
			seqio.destruct();
	}
	
	void disposeAndKeepImageObj ()
	{
	PIXCISeqMemImageObj seqio;
	
		seqio = this.seqio;
		
		// Clears seqio first, so later events and panel requests see no object, then stops
		// watching before the base dispose.
		this.seqio = null;
		
		if (xcio != null) xcio.removeVatcher(this);
		if (seqio != null) seqio.removeVatcher(this);
		
		super.dispose();
	}
	
	
	// Shows the Vis-a-Vis message; other actions go to the superclass
	public void muiAction (
		Object sender,
		Object command,
		Object data
	)
	{
		// help
		if (
			(sender instanceof MuiMenu || sender instanceof MuiMenuItem) &&
			command instanceof String &&
			((String)command).equals("Vis-a-Vis")
		)
		{
		// Reads the field once, since disposal can set it to null.
		PIXCISeqMemImageObj seqio = this.seqio;
			
			if (seqio != null)
			{
			MoiFrases ft = new MoiFrases(getClass());
			// For the first viewer, ", and capture of," is inserted into the message.
			Frase[] messages =
					Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2,
					Frase.format(ft.ftext(
						"This window provides a view into{0} a sequence of images that are stored in the computer's virtual memory (in contrast to frame buffers).  Long image sequences captured on computers with insufficient memory will be partially captured to physical memory and partly to virtual memory - i.e. to disk."),
						isViewer1 ? ft.ftext(", and capture of,") : new Frase(""))
					);
			new MuiMesgDialog(
					this,
					true,
					524288,
					new Frase(seqio.getName() + xTcs() + MuiDialog.xMesgVisAVis),
					seqio.getName() + eTcs() + MuiDialog.eMesgVisAVis,
					messages,
					MuiStyle.largeLabelFont());
			}
			
			return;
		}
		
		// Other commands are forwarded with null data.
		super.muiAction(sender, command, null);
	}
	
	
	// ImageVatcher interface method which we must implement
	public void eventFromImageObj (
		ImageObj io,
		ImageObjEvent eventInfo,
		int eventData
	)
	{
		// Flag 0x800 disposes only this viewer. Flag 0x100 also destroys the sequence first.
		if ((eventInfo.flags & 0x800) != 0)
		{
			dispose();
			return;
		}
		
		else if ((eventInfo.flags & 0x100) != 0)
		{
		PIXCISeqMemImageObj seqio = this.seqio;
		
			if (seqio != null)
				seqio.destruct();
			
			dispose();
			return;
		}
		
		else if (io == xcio && (eventInfo.flags & 0x40) != 0)
		{
			dispose();
			return;
		}
		else if (io == xcio)
		{
			// Other events from the capture object are not passed to the superclass.
			return;
		}
		
		super.eventFromImageObj(io, eventInfo, eventData);
	}
	
	
	// ImageVatcher interface method which we must implement
	public void eventFromImageViewer (
		ImageObj io,
		ImageVorker iv,
		ImageObjEvent eventInfo,
		int eventData
	)
	{
		// Flag 0x400 carries the video control state, unpacked bit by bit into eight arguments;
		// e.g. controlstate 0x105 sets snap, buffer and capturing to true.
		if ((eventInfo.flags & 0x400) != 0)
		{
			videoControlStateChanged(
				(eventInfo.controlstate & 1) != 0,
				(eventInfo.controlstate & 2) != 0,
				(eventInfo.controlstate & 4) != 0,
				(eventInfo.controlstate & 0x100) != 0,
				(eventInfo.controlstate & 0x200) != 0,
				(eventInfo.controlstate & 0x400) != 0,
				(eventInfo.controlstate & 0x10) != 0,
				(eventInfo.controlstate & 0x20) != 0
			);
		}
		
		if (io == xcio)
			return;
		
		super.eventFromImageViewer(io, iv, eventInfo, eventData);
	}
	
	
	/**
	 * Reads the current state from the capture viewer's video control; returns early for later
	 * viewers or when there is no control.
	 */
	private void videoControlStateChanged ()
	{
		if (!isViewer1)
			return;
		
	ImageVorkerVideoControl myvvc = xciv.getVideoControl();
	
		if (myvvc == null)
			return;
		
		videoControlStateChanged(
			myvvc.areSnapButtonsActive(),
			myvvc.areLiveButtonsActive(),
			myvvc.areBufferButtonsActive(),
			myvvc.isCapturing(),
			myvvc.isCaptureQueued(),
			myvvc.isLive(),
			myvvc.areSnapModesSupported(),
			myvvc.areLiveModesSupported()
		);
	}
	
	private void videoControlStateChanged (
		boolean snapButtonsActive,
		boolean liveButtonsActive,
		boolean bufferButtonsActive,
		boolean capturing,
		boolean captureQueued,
		boolean live,
		boolean snapModes,
		boolean liveModes
	)
	{
		if (!isViewer1)
			return;
	}
	
	
	// Creates adjustments panel, if any must be created.
	// None is created once the image object is gone.
	protected MuiPanel makeAdjustmentsPanel ()
	{
	// Reads the field once; null after disposal means no panel is made.
	PIXCISeqMemImageObj seqio = this.seqio;
	
		if (seqio == null)
			return(null);
		
		return(new PIXCISeqMemAdjustPanel(this, pxlib, seqio, this, xcio, xciv, seqio.parms));
	}
	
	
	// Creates adjustments dialog, if any must be created.
	protected MuiDialog makeAdjustmentsDialog ()
	{
		return(super.makeAdjustmentsDialog());
	}
	
	
	// Indicates whether this viewer has adjustments functionality.
	protected boolean hasAdjustments ()
	{
		return(true);
	}
}
