/*
 * Runs the quad pixel merge dialog over a video image object with at least four monochrome
 * buffers. It builds a merge image object twice as wide and twice as tall as one buffer. Style 49
 * shows the adjust panel inside the dialog. Style 50 hides the dialog and has mrgio create its own
 * viewer. While merge is on, reconnect holds two tokens, one setting mrgio as xcio's alternate
 * image and one installing a custom VideoControl on xciv, and disconnect hands both back. dispose
 * also destroys mrgio and saves parms as the keeper copy.
 */
import java.awt.BorderLayout;
import java.util.Vector;

class PIXCIQPMMergeDialog
	extends MuiDialog
	implements MuiInputee,
			ImageVatcher
{

	MuiFrame frame;

	/**
	 * Non-null only while the custom VideoControl is installed on xciv; handed back through
	 * setDefaultVideoControl.
	 */
	Object livetoken;

	VideoImageObj xcio;
	ImageVorkerVideo xciv;

	PIXCIQPMMergeImageObj mrgio;

	PIXCIImageQPMMergeParms parms;

	Kpxlib pxlib;

	Frase mesgLiveUse;
	Frase mesgObjUse;
	Frase mesgMustBeMono;
	Frase mesgMustHaveNBuffers;

	/**
	 * Non-null only while mrgio is xcio's alternate image; handed back through
	 * cancelAlternateImage.
	 */
	Object objtoken;

	/**
	 * Exists only in style 49; style 50 disposes it and sets it to null.
	 */
	PIXCIQPMMergeAdjustPanel pan_mrg;

	static String mesgQPMMerge = new MoiFrases ("PIXCIQPMMergeDialog").error ("Quad Pixel Merge");


	public PIXCIQPMMergeDialog (boolean modal, MuiFrame frame, Kpxlib pxlib,
									VideoImageObj xcio, ImageVorkerVideo xciv,
									PIXCIQPMMergeImageObj mrgio,
									PIXCIImageQPMMergeParms parms)
	{
		super (frame, xcio.getName() + eTcs () + "Quad Pixel Merge", false, 100);

		MoiFrases frases = new MoiFrases (getClass ());

		setNameTitleTcs (xcio.getName(), frases, "Quad Pixel Merge");

		this.frame = frame;
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;

		mesgLiveUse = frases.ferror ("Video is under another feature's control.");
		mesgObjUse = frases.ferror ("Processed imagery is under another feature's control.");
		mesgMustBeMono = frases.ferror ("Feature only works with monochrome frame buffers.");
		mesgMustHaveNBuffers = frases.ferror ("Feature requires that {0} frame buffers be configured.");

		Jpxyzwindow imdim = xcio.getImdim3 ();
		Jpximagedata imgdat = xcio.getImageData ();

		// With no parms given, the dialog works on the keeper copy, which dispose stores back.
		if (parms != null)
			this.parms = parms;
		else
			this.parms = PIXCIImageQPMMergeParms.getKeeperCopy ();

		// A failed check disposes the dialog and throws, so the caller never gets a dialog for
		// unsuitable buffers; for example, three configured buffers are rejected.
		if (imgdat.pixies != 1)
		{
			ErrLog.postError (this, mesgMustBeMono);
			dispose ();
			throw new IllegalStateException ();
		}
		if (imdim.sez < 4)
		{
			ErrLog.postError (this, Frase.format (mesgMustHaveNBuffers, new Frase ("4")));
			dispose ();
			throw new IllegalStateException ();
		}

		boolean isLicensed = false;

		// customized installation
		if (XXAP.okCustomized ("customer@vendor.example")
		  && (!XxapIpr.isDemoMode (false) || !XxapIpr.isLiteMode (false) || !XxapIpr.isLtdMode (false)))
			isLicensed = true;

		// otherwise check for Plus mode
		if (!isLicensed && XxapIpr.isPlusMode (true, 8, mesgQPMMerge))
			isLicensed = true;
	}

	public PIXCIQPMMergeDialog (MuiFrame frame, Kpxlib pxlib,
									VideoImageObj xcio, ImageVorkerVideo xciv,
									PIXCIQPMMergeImageObj mrgio,
									PIXCIImageQPMMergeParms parms)
	{
		// The chained constructor has already checked pixel type and buffer count before mrgio is
		// built.
		this (true, frame, pxlib, xcio, xciv, mrgio, parms);

		Jpxyzwindow imdim = xcio.getImdim3 ();
		Jpximagedata imgdat = xcio.getImageData ();

		try
		{
			this.mrgio = mrgio;

			// Reuses a supplied merge object; otherwise it sizes a new one at twice each buffer
			// dimension, so 640x480 buffers give a 1280x960 merge.
			if (mrgio == null)
			{
				this.mrgio = new PIXCIQPMMergeImageObj (frame, this.parms,
						pxlib, this, xcio, xciv,
						xcio.getName() + eTcs() + "Quad Pixel Merge",
						xcio.getDescription() + eTcs() + "Quad Pixel Merge",
						imgdat.pixietype, new Jpxy (imdim.sex*2, imdim.sey*2),
						imgdat.i_bitsused, xciv.getDefaultAspectRatio ());
			}

			this.mrgio.setAsPublic ();
		}
		catch (JpxerrnoException ex)
		{
			ErrLog.post (this, ex);
			dispose ();
			throw new IllegalStateException ();
		}

		swingSetLayout (new BorderLayout ());

		xcio.addVatcher (this);
		this.mrgio.addVatcher (this);

		// With merge off, the style is forced to 49 so the dialog shows the panel and its toggle.
		if (this.parms.on == 0)
			this.parms.windowStyle = 49;

		setNewStyle (this.parms.windowStyle);
	}
	
	public void dispose ()
	{
		if (xcio != null)
			xcio.removeVatcher (this);

		// Hands back both tokens before mrgio is destroyed, so xcio and xciv no longer point at
		// the merge object.
		disconnect ();

		if (mrgio != null)
		{
			mrgio.removeVatcher (this);
			mrgio.destruct ();
		}

		if (xciv != null)
			xciv.setImageContextParms (parms);

		PIXCIImageQPMMergeParms.setKeeper (parms);

		super.dispose ();
	}

	void reconnect ()
	{
		// Starts with no tokens, so a repeated reconnect never stacks a second alternate image or
		// video control.
		disconnect ();

// The check and the set happen under the lock so only one token is taken.
synchronized (this)
{
		if (objtoken == null)
		{
			objtoken = xcio.setAlternateImage (mrgio);
		}
}

		// If the alternate image is refused, merge is switched off and the panel's toggle and
		// enabled states are reset to match.
		if (objtoken == null)
		{
			ErrLog.postError (this, mesgObjUse);
			disconnect ();
			parms.on = 0;
			if (pan_mrg != null)
			{
				pan_mrg.setMuiInput ();
				pan_mrg.setDisable ();
			}
			return;
		}

		// Reconfigures xcio once the alternate image has been set.
		xcio.reconfigure ();

synchronized (this)
{
		if (livetoken == null)
		{
			livetoken = xciv.setCustomVideoControl (new VideoControl (
							pxlib, xcio, xciv, false));
		}
}

		// Same fallback when the video control is refused; disconnect also returns the image token
		// already taken.
		if (livetoken == null)
		{
			ErrLog.postError (this, mesgLiveUse);
			disconnect ();
			parms.on = 0;
			if (pan_mrg != null)
			{
				pan_mrg.setMuiInput ();
				pan_mrg.setDisable ();
			}
			return;
		}

		if (pan_mrg != null)
			pan_mrg.setDisable ();
	}

	void disconnect ()
	{
		// Checked first without the lock to skip reconfigure when nothing is held, then checked
		// again inside the lock before cancelling.
		if (xcio != null && objtoken != null)
		{
synchronized (this)
{
			if (objtoken != null)
			{
				xcio.cancelAlternateImage (objtoken);
				objtoken = null;
			}
}

			xcio.reconfigure ();
		}

		if (xciv != null)
		{
synchronized (this)
{
			if (livetoken != null)
			{
				xciv.setDefaultVideoControl (livetoken);
				livetoken = null;
			}
}

		}

		if (pan_mrg != null)
			pan_mrg.setDisable ();
	}

	public void muiAction (Object source, Object arg1, Object arg2)
	{
	}

	public void show ()
	{
		// The dialog is always shown in style 49, which rebuilds the panel if needed.
		if (parms.windowStyle != 49)
			setNewStyle (49);

		super.show ();
	}

	/*************************************************************************************/
    ////////// implement ImageVatcher interface ///////////////
	/*************************************************************************************/

	public void eventFromImageObj (ImageObj imgobj, ImageObjEvent info, int from)
	{
		// Flag 0x100 tears down the dialog and the merge object.
		if ((info.flags & 0x100) != 0)
		{
			dispose ();
			if (mrgio != null)
				mrgio.destruct ();
			return;
		}

		if ((info.flags & (2 | 1 | 4)) != 0)
		{
		}
	}

	public void eventFromImageViewer (ImageObj imgobj, ImageVorker imgwndo, ImageObjEvent info, int from)
	{
	}


	/********************************************************************************
	**	PXLIBDS2 video
	********************************************************************************/
	
	class VideoControl
		extends PXLIBDS2VideoControl
	{

		public VideoControl (Kpxlib pxlib, VideoImageObj ximio,
								ImageVorkerVideo imgvorkervideo, boolean doAutoStart)
		{
			super (pxlib, ximio, imgvorkervideo, doAutoStart);
		}

		/**
		 * These overrides report false so xciv's standard snap, live and buffer controls stay
		 * disabled while merge owns the video.
		 */
		public boolean areLiveButtonsActive ()
		{
			return false;
		}

		public boolean areSnapButtonsActive ()
		{
			return false;
		}

		public boolean areBufferButtonsActive ()
		{
			return false;
		}

		public boolean areLiveModesSupported ()
		{
			return false;
		}

		public boolean areSnapModesSupported ()
		{
			return false;
		}



		/**
		 * Sends the base class's real state straight to the panel, then notifies viewers of xcio
		 * with event code 1024 so a style 50 panel can decode the same state.
		 */
		protected void sendVideoControlStateChanged ()
		{
			if (pan_mrg != null)
			{
				pan_mrg.videoControlStateChanged (
					super.areSnapButtonsActive (),
					super.areLiveButtonsActive (),
					super.areBufferButtonsActive (),
					super.isCapturing (),
					super.isCaptureQueued (),
					super.isLive (),
					super.areSnapModesSupported (),
					super.areLiveModesSupported ());
			}
			xcio.notifyImageViewerUpdate (imagevorker,
				new ImageObjEvent (1024,
				0L,
				liveMode),	0);
		}
	}


	
	
	void setNewStyle (int style)
	{
		int num;
		ImageVorker imgwndo;

		// Style 50 hands back both tokens, hides the dialog, has mrgio build a viewer from xciv's
		// viewer parms, and drops the panel.
		if (style == 50)
		{
			disconnect ();
			setVisible (false);
			parms.windowStyle = 50;
			mrgio.makeVorker (frame, (ImageViewer1Parms)xciv.getParms (), "InheritParentAspect");
			if (pan_mrg != null)
			{
				removeAll ();
				pan_mrg.dispose ();
				pan_mrg = null;
			}
		}
		if (style == 49)
		{
			// Iterates over a copy of the viewer list, so viewers can be disposed without walking
			// the live list.
			@SuppressWarnings("unchecked") Vector<ImageVorker> vorkers = (Vector<ImageVorker>) mrgio.vorkerlist.clone ();

			for (num = 0;  num < vorkers.size ();  num++)
			{
				imgwndo = vorkers.elementAt (num);
				if (imgwndo instanceof PIXCIQPMMergeImageViewer)
					((PIXCIQPMMergeImageViewer)imgwndo).disposeAndKeepImageObj ();
			}

			mrgio.notifyImageObjUpdate (new ImageObjEvent (2048, 0, 0),
											1);

			parms.windowStyle = 49;

			// The panel is built only once per stay in style 49; pack sizes the dialog to it.
			if (pan_mrg == null)
			{
				pan_mrg = new PIXCIQPMMergeAdjustPanel (this, mrgio, null,
												xcio, xciv, parms, true);
				add (BorderLayout.NORTH, pan_mrg);
				pack ();
			}

			// Takes the tokens again only when merge is on; otherwise the panel shows with merge
			// off.
			if (parms.on != 0)
				reconnect ();

			setVisible (true);
		}
		
	}

}
