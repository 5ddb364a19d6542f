/*
 * Couples a video source to a PIXCISeqMemImageObj, using the same style switch and token handling
 * as the file dialog. The constructor reads a window from xcio.getImdim3 and passes its sez to the
 * sequence object it creates, then watches xcio and seqio and applies parms.windowStyle through
 * setNewStyle. Style 49 places a PIXCISeqMemAdjustPanel in the dialog and calls reconnect to claim
 * the alternate image on xcio and a custom video control on xciv. Style 50 releases both and lets
 * seqio make viewers. dispose releases everything and stores parms as the PIXCISeqMemParms keeper.
 */
import java.awt.BorderLayout;
import java.util.Vector;

class PIXCISeqMemDialog extends MuiDialog
                        implements MuiInputee
                                  ,ImageVatcher
{
	protected MuiFrame frame;
	protected Object objtoken;
	protected Object livetoken;
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	protected Kpxlib pxlib;
	protected PIXCISeqMemImageObj seqio;
	protected PIXCISeqMemParms parms;
	protected PIXCISeqMemAdjustPanel pan_seq;

        protected Frase mesgObjUse;
        protected Frase mesgLiveUse;

public
PIXCISeqMemDialog(MuiFrame frame
	,Kpxlib pxlib
	,VideoImageObj xcio
	,ImageVorkerVideo xciv
	,PIXCISeqMemImageObj seqio
	,PIXCISeqMemParms parms)
{
	super(frame
			,xcio.getName()+eTcs()+"Video to Virtual Memory"
			,false
			,100);

	MoiFrases frases = new MoiFrases(getClass());

	if (XXAP.getCompiledVersion() >= 23) {
		setNameTitleTcs(xcio.getName(),frases,"Video to Virtual Memory");
	} else {
		setNameTitleTcs(xcio.getName(),frases,"Video to Virtual Memory");
	}

	this.frame = frame;
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;
	mesgLiveUse = frases.ferror("Video is under another feature's control.");
	mesgObjUse = frases.ferror("Processed imagery is under another feature's control.");


	// Only window.sez is used, passed to the PIXCISeqMemImageObj constructor below; with a
	// caller-supplied seqio it goes unread.
	Jpxyzwindow window = xcio.getImdim3();
	xcio.getImageData();

	if (parms != null) {
		this.parms = parms;
	} else {
		// With null parms the dialog edits a clone of the shared keeper, which dispose later
		// replaces with this object.
		this.parms = (PIXCISeqMemParms)PIXCISeqMemParms.getKeeperCopy();
	}

	if (XXAP.isCViewStyle()) {
		// Forcing 49 means the constructor ends by building the panel and connecting.
		this.parms.windowStyle = 49;
	}

	try {
		this.seqio = seqio;
		if (seqio == null) {
			this.seqio = new PIXCISeqMemImageObj
							(frame,this,this.parms,
								(XXAP.getCompiledVersion()>=23
									? "Video to Virtual Memory"
									: "Video to Virtual Memory")
								,(XXAP.getCompiledVersion()>=23
									? "Video to Virtual Memory"
									: "Video to Virtual Memory")
								,pxlib,xcio,xciv
								,window.sez,true,true);
		}
	}
	catch (JpxerrnoException xe) {
		// On construction failure seqio remains null, so dispose skips it but still saves parms,
		// and the caller receives IllegalStateException.
		ErrLog.post(this,xe);
		dispose();
		throw new IllegalStateException();
	}

	swingSetLayout(new BorderLayout());

	// Watching both objects lets eventFromImageObj dispose the dialog on flag 0x100 from either.
	xcio.addVatcher(this);
	this.seqio.addVatcher(this);

	setNewStyle(this.parms.windowStyle);
}

// ------------------------------------------------------------------------

public void
dispose()
{
	// Order: stop watching, release both tokens, destroy seqio, then save the parms to xciv and
	// the keeper.
	if (xcio != null) {
		xcio.removeVatcher(this);
	}

	disconnect();

	if (seqio != null) {
		seqio.removeVatcher(this);
		seqio.destruct();
	}

	if (xciv != null) {
		xciv.setImageContextParms(parms);
	}

	// The dialog's parms object itself becomes the keeper, so its settings carry over to the next
	// dialog.
	PIXCISeqMemParms.setKeeper(parms);

	super.dispose();
}

// ------------------------------------------------------------------------

void
reconnect()
{
	// Disconnecting first makes both claims below start from null tokens.
	disconnect();

	PIXCISeqMemAdjustPanel pan_seq2 = pan_seq;

	// Locked with disconnect so that a token cannot be set and released at the same time.
	synchronized (this) {
		if (objtoken == null) {
			objtoken = xcio.setAlternateImage(seqio);
		}
	}
	// If xcio declines, mesgObjUse is posted and the dialog stays disconnected.
	if (objtoken == null) {
                ErrLog.postError(this,mesgObjUse);
		disconnect();
		return;
	}
	xcio.reconfigure();


	synchronized (this) {
		if (livetoken == null) {
			livetoken = xciv.setCustomVideoControl
								(new PIXCISeqMemVideoControl(pxlib,xcio,xciv,false,true));
		}
	}
	// Failing here also drops objtoken through disconnect, so a half connection never remains.
	if (livetoken == null) {
                ErrLog.postError(this,mesgLiveUse);
		disconnect();
		return;
	}

	// Uses the panel snapshot taken at entry, both on success and after disconnect.
	if (pan_seq2 != null) {
		pan_seq2.setMuiDisable();
	}

	return;
}

// ------------------------------------------------------------------------

void
disconnect()
{
	PIXCISeqMemAdjustPanel pan_seq2 = pan_seq;

	// The outer check skips the lock when nothing is held; the inner check repeats it under the
	// lock.
	if (xcio != null && objtoken != null) {
		synchronized (this) {
			if (objtoken != null) {
				xcio.cancelAlternateImage(objtoken);
				objtoken = null;
			}
		}
		// reconfigure follows every release of the alternate image.
		xcio.reconfigure();
	}

	if (xciv != null) {
		synchronized (this) {
			if (livetoken != null) {
				xciv.setDefaultVideoControl(livetoken);
				livetoken = null;
			}
		}
	}

	if (pan_seq2 != null) {
		pan_seq2.setMuiDisable();
	}

	return;
}

// ------------------------------------------------------------------------

public void
muiAction(Object target, Object action, Object arg) {
}

// ------------------------------------------------------------------------

public void
show()
{
	// A dialog in style 50 is switched to 49 first, so showing always brings up the panel and a
	// fresh connection.
	if (parms.windowStyle != 49) {
		setNewStyle(49);
	}
	super.show();
}

// ------------------------------------------------------------------------

public void
eventFromImageObj
							(ImageObj io
							,ImageObjEvent eo
							,int es)
{
	// Flag 0x100 from xcio or seqio disposes the dialog.
	if ((eo.flags & 0x100) != 0) {
		dispose();
		if (seqio != null) {
			seqio.destruct();
		}
	} else {
		if ((eo.flags &
				(2 |
				 1 |
				 4)) != 0) {
		}
	}
}

// ------------------------------------------------------------------------

public void
eventFromImageViewer
							(ImageObj io
							,ImageVorker iz
							,ImageObjEvent ez
							,int es)
{
}

// ------------------------------------------------------------------------

void
setNewStyle(int newParentStyle)
{
	// Style 50 hides the dialog and hands display to viewers that seqio builds with aspect and LUT
	// from xciv's parms; values other than 49 and 50 change nothing.
	if (newParentStyle == 50) {
		disconnect();
		setVisible(false);
		parms.windowStyle = 50;
		seqio.makeVorkers(frame,(ImageViewer1Parms)xciv.getParms(),"InheritParentAspect,InheritParentLut");
		if (pan_seq != null) {
			removeAll();
			pan_seq.dispose();
			pan_seq = null;
		}
	}
	if (newParentStyle == 49) {
		// A clone of vorkerlist is walked so that changes to the list made while disposing viewers
		// cannot shift the indices; seqio itself is kept.
		Vector v = (Vector)seqio.vorkerlist.clone();
		for (int ii=0; ii<v.size(); ++ii) {
			ImageVorker iv = (ImageVorker)v.elementAt(ii);
			if (iv instanceof PIXCISeqMemImageViewer) {
			    ((PIXCISeqMemImageViewer)iv).disposeAndKeepImageObj();
			}
		}
		// 2048 equals 0x800, the bit on which the viewers' eventFromImageObj disposes them.
		seqio.notifyImageObjUpdate(new ImageObjEvent(2048,0,0),1);

		parms.windowStyle = 49;
		// The panel is created once and reused on later switches to 49.
		if (pan_seq == null) {
			pan_seq = new PIXCISeqMemAdjustPanel(this,pxlib,seqio,xciv,xcio,xciv,parms);
			add("North",pan_seq);
			pack();
		}
		// reconnect runs on every switch to 49, and super.show makes the dialog visible
		// afterwards.
		reconnect();
		super.show();
	}
}


}
