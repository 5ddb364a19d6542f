/**
 * Displays a PIXCISeqFileImageObj in a window and ties the window's life to that object and to the
 * video source xcio. The constructor adapts menus to isViewer1, adding the Capture menu and
 * Adjustments item only when it is true, then watches xcio and seqio, reads the video control
 * state and may open the adjustments panel. eventFromImageObj closes the viewer on certain flags,
 * while eventFromImageViewer unpacks a control-state word into the eight-argument
 * videoControlStateChanged. There are two ways out: dispose also destructs seqio when isViewer1 is
 * set, and disposeAndKeepImageObj only detaches, which the dialogs use when switching to style 49.
 */
class PIXCISeqFileImageViewer extends ImageViewer1
                                  implements ImageVatcher
{
	protected PIXCISeqFileImageObj seqio;
	protected Kpxlib pxlib;
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	protected boolean isViewer1;

public
PIXCISeqFileImageViewer(MuiFrame frame
					,PIXCISeqFileImageObj seqio
					,Kpxlib pxlib
					,VideoImageObj xcio
					,ImageVorkerVideo xciv
					,String banner
					,MuiParms parms
					,String flags
					,boolean isViewer1)
{
	super(frame,seqio,new Frase(banner),banner,parms
		,isViewer1 ? flags+",AddMenu=Capture,NoMenu=CloseViewer"
							: flags+",NoMenu=Close&DisposeofImage");
	this.seqio = seqio;
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;
	this.isViewer1 = isViewer1;

	MoiFrases frases = new MoiFrases(getClass());
	MuiMenuItem mi;


	// Multiple modes 5 and 4 count as vis-a-vis; then the Adjustments item is disabled and no
	// adjustments panel is opened.
	boolean vis_a_vis =  xcio.getMultipleMode() == 5
					  || xcio.getMultipleMode() == 4;

	if (isViewer1) {
		m_capt = new MuiMenu(this,this,frases,"Capture");
		if (m_capt != null) {
			m_capt.add(cmi_adjustments1
					=new MuiCheckboxMenuItem(this,this,frases,"Adjustments",null,false)
				);
			cmi_adjustments1.setEnabled(!vis_a_vis);
		}
	}

	// The menu item named for this role is also removed from m_file if it is present.
	if (m_file != null) {
		if (isViewer1) {
			mi = MuiMenu.getLabeledMuiMenuItem(m_file,"Close Viewer");
			if (mi != null) {
				m_file.remove(mi);
			}
		} else {
			mi = MuiMenu.getLabeledMuiMenuItem(m_file,"Close & Dispose of Image");
			if (mi != null) {
				m_file.remove(mi);
			}
		}
	}

	updateMenuBar();

	xcio.addVatcher(this);
	seqio.addVatcher(this);

	// Reads the current control state once; later updates come in through eventFromImageViewer
	// with flag 0x400.
	videoControlStateChanged();

	if (vis_a_vis == false && isViewer1) {
		// The checkbox is ticked only when addAdjustments reports success, but the adjustments are
		// made visible either way.
		if (addAdjustments("")) {
			cmi_adjustments1.setState(true);
		}
		setAdjustmentsVisible(true);
	}
}

// --------------------------------------------------------------------

public void
dispose()
{
	// seqio is copied first because disposeAndKeepImageObj nulls the field; only a viewer1
	// destructs the object, and other viewers leave it alive.
	PIXCISeqFileImageObj sto = seqio;
	disposeAndKeepImageObj();
	if (sto != null && isViewer1) {
		sto.destruct();
	}
}

// --------------------------------------------------------------------

void
disposeAndKeepImageObj()
{
	PIXCISeqFileImageObj sto = seqio;
	// Nulling seqio first means a later dispose or event sees null and does not destruct the
	// object through this field.
	seqio = null;

	if (xcio != null) {
		xcio.removeVatcher(this);
	}

	if (sto != null) {
		sto.removeVatcher(this);
	}

	super.dispose();
}

// --------------------------------------------------------------------

public void
muiAction
					(Object source
					,Object action
					,Object arg)
{
	// Only the Vis-a-Vis string from a menu or menu item is handled here; every other action goes
	// to ImageViewer1 with arg replaced by null.
	if (   (   (source instanceof MuiMenu)
			|| (source instanceof MuiMenuItem))
		&& (action instanceof String)
		&& ((String)action).equals("Vis-a-Vis"))
	{
		PIXCISeqFileImageObj sto = seqio;

		// A viewer already detached from its object ignores the request.
		if (sto != null) {
			MoiFrases frases = new MoiFrases(getClass());

			// The text is wrapped for the large label font at half the screen work width; {0}
			// becomes ", and capture of," for viewer1 and empty otherwise.
			Frase[] mesg = Frase.roff
									(MuiStyle.largeLabelFont()
									,MuiAWT.getScreenWorkWidth()/2
									,Frase.format
												(frases.ftext	("This window provides a view into{0} a sequence"
																	+" of images that are stored in a standard image"
																	+" file format."
																  )
												,(isViewer1 ? frases.ftext(", and capture of,") : new Frase(""))
												)
									);

			new MuiMesgDialog(this
						,true
						,524288
						,new Frase(sto.getName()+xTcs()+MuiDialog.xMesgVisAVis)
						,sto.getName()+eTcs()+MuiDialog.eMesgVisAVis
						,mesg
						,MuiStyle.largeLabelFont()
						);
		}
	} else {
		super.muiAction
					(source
					,action
					,null
					);
	}
}

// --------------------------------------------------------------------

public void
eventFromImageObj
							(ImageObj io
							,ImageObjEvent eo
							,int es)
{
	// Branch order matters: flags 0x900 set both 0x800 and 0x100, yet only this first branch runs,
	// so seqio is destructed only if dispose does it for a viewer1.
	if ((eo.flags & 0x800) != 0) {
		dispose();
	} else if ((eo.flags & 0x100) != 0) {
		// On 0x100 the object is destructed whatever isViewer1 is, before the viewer closes.
		if (seqio != null) {
			seqio.destruct();
		}
		dispose();
	} else if (io == xcio && (eo.flags & 0x40) != 0) {
		dispose();
	} else if (io == xcio
			)
	{ // other events from the video source are ignored
	} else {
		super.eventFromImageObj(io,eo,es);
	}
}

// --------------------------------------------------------------------

public void
eventFromImageViewer
							(ImageObj io
							,ImageVorker iz
							,ImageObjEvent ez
							,int es)
{
	// Bits of controlstate map in order to the eight parameters: 1, 2 and 4 snap, live and buffer
	// buttons, 0x100 capturing, 0x200 queued, 0x400 live, 0x10 and 0x20 snap and live modes.
	// Example: 0x103 gives snap buttons, live buttons and capturing true, all else false.
	if ((ez.flags & 0x400) != 0) {
		videoControlStateChanged
							((ez.controlstate & 1) != 0
							,(ez.controlstate & 2) != 0
							,(ez.controlstate & 4) != 0
							,(ez.controlstate & 0x100) != 0
							,(ez.controlstate & 0x200) != 0
							,(ez.controlstate & 0x400) != 0
							,(ez.controlstate & 0x10) != 0
							,(ez.controlstate & 0x20) != 0
							);
	}
}

// --------------------------------------------------------------------

private void
videoControlStateChanged()
{
	// Only a viewer1 reads the control; with no control present the state is left unread.
	if (isViewer1 == false) {
		return;
	}

	ImageVorkerVideoControl ivvc = xciv.getVideoControl();
	if (ivvc == null) {
		return;
	}

	// Argument order matches the bit order decoded in eventFromImageViewer.
	videoControlStateChanged
						(ivvc.areSnapButtonsActive()
						,ivvc.areLiveButtonsActive()
						,ivvc.areBufferButtonsActive()
						,ivvc.isCapturing()
						,ivvc.isCaptureQueued()
						,ivvc.isLive()
						,ivvc.areSnapModesSupported()
						,ivvc.areLiveModesSupported()
						);
}

// --------------------------------------------------------------------

private void
videoControlStateChanged
						(boolean snapbuttons
						,boolean livebuttons
						,boolean bufferbuttons
						,boolean captrunning
						,boolean captstarted
						,boolean caplive
						,boolean snapmodes
						,boolean livemodes)
{
	if (isViewer1 == false) {
		return;
	}
}

// --------------------------------------------------------------------

protected MuiPanel
makeAdjustmentsPanel()
{
	// Needs seqio non-null, so it must not run after disposeAndKeepImageObj; the panel edits
	// seqio's own parms and gets this viewer where the dialogs pass xciv.
	return new PIXCISeqFileAdjustPanel(this,pxlib,seqio,this,xcio,xciv,seqio.parms);
}

// --------------------------------------------------------------------

protected MuiDialog
makeAdjustmentsDialog()
{
	return super.makeAdjustmentsDialog();
}

// --------------------------------------------------------------------

	protected boolean
hasAdjustments()
{
	// Reports adjustments as available for every instance, whatever isViewer1 is.
	return true;
}

}
