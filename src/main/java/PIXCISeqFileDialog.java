/*
 * Couples a video source (xcio, with its viewer xciv) to a PIXCISeqFileImageObj and either hands
 * display to separate viewers or hosts a PIXCISeqFileAdjustPanel, depending on parms.windowStyle.
 * The constructor takes or creates the parms and the sequence object, watches both image objects,
 * then calls setNewStyle. Style 50 lets seqio make its own viewers, while style 49 builds the
 * panel and calls reconnect. reconnect claims two tokens, the alternate image on xcio and a custom
 * video control on xciv, and disconnect gives back whichever is held, so after either call the
 * dialog holds both or neither. dispose releases everything and stores parms as the shared keeper.
 */
import java.awt.BorderLayout;
import java.util.Vector;

class PIXCISeqFileDialog extends MuiDialog
                        implements MuiInputee
                                  ,ImageVatcher
{
	protected MuiFrame frame;
	protected Object objtoken;
	protected Object livetoken;
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	protected Kpxlib pxlib;
	protected PIXCISeqFileImageObj seqio;
	protected PIXCISeqFileParms parms;
	protected PIXCISeqFileAdjustPanel pan_seq;

        protected Frase mesgObjUse;
        protected Frase mesgLiveUse;

public
PIXCISeqFileDialog(MuiFrame frame
	,Kpxlib pxlib
	,VideoImageObj xcio
	,ImageVorkerVideo xciv
	,PIXCISeqFileImageObj seqio
	,PIXCISeqFileParms parms)
{
	super(frame,
		  xcio.getName()+eTcs()+"Video to Image Files",
		  false,
		  100);

	MoiFrases frases = new MoiFrases(getClass());

	setNameTitleTcs(xcio.getName(),frases,"Video to Image Files");

	this.frame = frame;
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;
	mesgLiveUse = frases.ferror("Video is under another feature's control.");
	mesgObjUse = frases.ferror("Processed imagery is under another feature's control.");

	xcio.getImdim3();
	xcio.getImageData();

	if (parms != null) {
		this.parms = parms;
	} else {
		// Without caller parms the dialog works on a clone of the shared keeper, so its edits stay
		// private until dispose stores them back with setKeeper.
		this.parms = (PIXCISeqFileParms)PIXCISeqFileParms.getKeeperCopy();
	}

	if (XXAP.isCViewStyle()) {
		// Forcing 49 makes the setNewStyle call at the end of the constructor build the panel and
		// connect instead of making separate viewers.
		this.parms.windowStyle = 49;
	}

	try {
		this.seqio = seqio;
		// A caller-supplied seqio is used as is; only when it is null does the dialog build its
		// own from the same parms, pxlib, xcio and xciv.
		if (seqio == null) {
			this.seqio = new PIXCISeqFileImageObj
							(frame,this,this.parms,"Video to Image Files","Video to Image Files"
							,pxlib,xcio,xciv
							,true,true,0);
		}
	}
	catch (JpxerrnoException xe) {
                // Here this.seqio is still null, so dispose skips the seqio steps but still pushes
                // parms to xciv and the keeper; the caller then gets an IllegalStateException
                // instead of a half-built dialog.
                ErrLog.post(this,xe);
		dispose();
		throw new IllegalStateException();
	}

	swingSetLayout(new BorderLayout());

	// Registration comes before setNewStyle because eventFromImageObj disposes the dialog when
	// either object reports flag 0x100.
	xcio.addVatcher(this);
	this.seqio.addVatcher(this);

	setNewStyle(this.parms.windowStyle);
}

// --------------------------------------------------------------------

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

	// Stores this very parms object, not a copy, so the next getKeeperCopy clones whatever style
	// and settings the dialog ended with.
	PIXCISeqFileParms.setKeeper(parms);

	super.dispose();
}

// --------------------------------------------------------------------

void
reconnect()
{
	// Starting with disconnect clears both tokens, so the null checks below request fresh ones and
	// a second reconnect does not stack claims.
	disconnect();

	PIXCISeqFileAdjustPanel pan_seq2 = pan_seq;


	synchronized (this) {
		// The check and the assignment share the lock on this with disconnect, so the token cannot
		// be released between them.
		if (objtoken == null) {
			objtoken = xcio.setAlternateImage(seqio);
		}
	}
	if (objtoken == null) {
                ErrLog.postError(this,mesgObjUse);
		disconnect();
		return;
	}
	// xcio is reconfigured after each change of its alternate image, here and in disconnect.
	xcio.reconfigure();


	synchronized (this) {
		if (livetoken == null) {
			livetoken = xciv.setCustomVideoControl
								(new PIXCISeqMemVideoControl
										(pxlib
										,xcio
										,xciv
										,false
										,true));
		}
	}
	if (livetoken == null) {
                ErrLog.postError(this,mesgLiveUse);
		// Dropping the objtoken already held keeps the rule that the dialog holds both tokens or
		// neither.
		disconnect();
		return;
	}

	if (pan_seq2 != null) {
		// The panel gets setMuiDisable after a connect and after a disconnect; pan_seq2 is the
		// snapshot taken at entry.
		pan_seq2.setMuiDisable();
	}

	return;
}

// --------------------------------------------------------------------

void
disconnect()
{
	PIXCISeqFileAdjustPanel pan_seq2 = pan_seq;


	if (xcio != null && objtoken != null) {
		synchronized (this) {
			if (objtoken != null) {
				xcio.cancelAlternateImage(objtoken);
				objtoken = null;
			}
		}
		// reconfigure runs outside the lock, and only when a token was present on entry.
		xcio.reconfigure();
	}

	if (xciv != null) {
		synchronized (this) {
			if (livetoken != null) {
				// livetoken is handed back through setDefaultVideoControl and cleared, so repeated
				// disconnect calls skip this step.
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

// --------------------------------------------------------------------

public void
muiAction(Object target, Object action, Object arg) {

}

// --------------------------------------------------------------------

public void
show()
{
	// Showing always ends in style 49: a dialog still in style 50 is switched first, which builds
	// the panel and reconnects before the window appears.
	if (parms.windowStyle != 49) {
		setNewStyle(49);
	}
	super.show();
}

// --------------------------------------------------------------------

public void
eventFromImageObj
							(ImageObj io
							,ImageObjEvent eo
							,int es)
{
	// Flag 0x100 from either watched object disposes the dialog.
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

// --------------------------------------------------------------------

public void
eventFromImageViewer
							(ImageObj io
							,ImageVorker iz
							,ImageObjEvent ez
							,int es)
{
}

// --------------------------------------------------------------------

void
setNewStyle(int newParentStyle)
{
	// Style 50: both tokens are released, the dialog hides, and seqio makes viewers taking aspect
	// and LUT from xciv's parms; the panel, if any, is removed and disposed. Values other than 49
	// and 50 change nothing.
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
		// Iterating over a clone keeps the loop's indices valid even if disposing a viewer changes
		// seqio.vorkerlist; disposeAndKeepImageObj leaves seqio alive for the panel.
		Vector v = (Vector)seqio.vorkerlist.clone();
		for (int ii=0; ii<v.size(); ++ii) {
			ImageVorker iv = (ImageVorker)v.elementAt(ii);
			if (iv instanceof PIXCISeqFileImageViewer) {
			    ((PIXCISeqFileImageViewer)iv).disposeAndKeepImageObj();
			}
		}
		// 2048 is 0x800, the bit on which PIXCISeqFileImageViewer.eventFromImageObj disposes
		// itself, so remaining watchers of seqio get the same notice.
		seqio.notifyImageObjUpdate(new ImageObjEvent(2048,0,0),1);

		parms.windowStyle = 49;
		// The panel is built once; later switches to style 49 reuse it and only reconnect.
		if (pan_seq == null) {
			pan_seq = new PIXCISeqFileAdjustPanel(this,pxlib,seqio,xciv,xcio,xciv,parms);
			add("North",pan_seq);
			pack();
		}
		reconnect();
		super.show();
	}
}


}
