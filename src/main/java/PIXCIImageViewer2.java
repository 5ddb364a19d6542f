/**
 * A viewer for frame buffers that removes "Close & Dispose of Image" from the File menu, when that
 * menu and item exist, and shows itself as soon as it is built. It answers the "Vis-a-Vis" menu
 * action with a modal message that describes the frame buffers and names the board from
 * Kxclib.xclibsOffline. Every other action goes to ImageViewer1.
 */
class PIXCIImageViewer2 extends ImageViewer1 implements MuiInputee {
    ImageObj imageobj;

    public PIXCIImageViewer2
	(MuiFrame master, ImageObj imageobj, Frase utitle, String qtitle,
	    ImageViewer1Parms parms, String geomProps) {
        super (master, imageobj, utitle, qtitle, parms, geomProps);

	this.imageobj = imageobj;

	if (m_file != null) {
	    MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem
		(m_file, "Close & Dispose of Image");
	    if (mi != null) {
		m_file.remove (mi);
	    }
	}

	setVisible (true);
    }

    public void muiAction (Object obj, Object arg, Object extra) {
	if (obj instanceof MuiMenu || obj instanceof MuiMenuItem) {
	    if (arg instanceof String) {
		MoiFrases fr = new MoiFrases (getClass());

		// The help text is wrapped at half the screen work width, and the board name fills its {0}
		// slot.
		if (((String) arg).equals ("Vis-a-Vis")) {
		    Frase[] fs = Frase.roff (MuiStyle.largeLabelFont(),
			MuiAWT.getScreenWorkWidth() / 2, Frase.format
			(fr.ftext (
		"This window provides a view into the {0} frame buffer(s). The"
		+ " features in the Examine, Modify, and Measure windows all reflect"
		+ " or modify the contents of these frame buffer(s); for image copy and"
		+ " other image processing operations utilizing a distinct source and"
		+ " destination, these image buffer(s) are always the (modified)"
		+ " destination, and may also be the (unmodified) source. A"
		+ " second view into these frame buffer(s) can be launched with"
		+ " View, Launch 2nd Viewer.\n\n"

		+ "Video imagery are directly captured into these frame buffer(s)."
		+ " The dimensions of these buffer(s) can be changed by adjusting the"
		+ " video resolution, although doing so will scramble the current"
		+ " contents of the buffer(s)."),
			    new Frase (Kxclib.xclibsOffline.getBoardNameAndNoun())));

		    new MuiMesgDialog
			(this, true /* modal */,
			 524288,
			 new Frase (imageobj.getName() + xTcs()
				    + MuiDialog.xMesgVisAVis),
			 imageobj.getName() + eTcs()
				    + MuiDialog.eMesgVisAVis,
			 fs, MuiStyle.largeLabelFont());
		    // Returning here keeps the base handler from also acting on "Vis-a-Vis".
		    return;
		}
	    }
	}

	super.muiAction (obj, arg, (Object) null);
    }
}
