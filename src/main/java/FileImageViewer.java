/*
 * Viewer window for a file-backed image. It answers the Vis-a-Vis menu command with a help dialog,
 * passes other input on to the base viewer, and can destroy the image when the window closes.
 */
import java.awt.event.WindowEvent;

class FileImageViewer extends ImageViewer1 implements MuiInputee {
	ImageObj imageobj;
	String options = "";

	public FileImageViewer(MuiFrame frame, ImageObj pie,
			Frase tit1, String tit2, MuiParms mopa, String opts) {
		super(frame, pie, tit1, tit2, mopa, opts);
		imageobj = pie;
		options = opts;
	}

	/**
	 * Menu sources carrying any other tag fall through to the second branch, because those source
	 * types are listed there too.
	 */
	public void muiAction(Object source, Object tag, Object target) {
		if ((source instanceof MuiMenu ||
			source instanceof MuiPopupMenu ||
				source instanceof MuiMenuItem)
				&& tag instanceof String && ((String)tag).equals("Vis-a-Vis")) {
				MoiFrases fabr = new MoiFrases(getClass());
				Frase terse1 = null;
				Jpxyzwindow window3 = imageobj.getImdim3();
				// Read-write images get the longer text that covers modifying; others get a
				// read-only version.
				if (imageobj.isReadWrite()) {
					terse1 = fabr.ftext("This window provides a view an {0}" +
						" in file(s), named {1}." + "" +
						"  The features in the Examine, Modify, and" +
						" Measure windows all reflect or modify the contents" +
						" of these image(s); for image copy and other" +
						" image processing operations utilizing a distinct source" +
						" and destination, these image(s) are always the" +
						" (modified) destination, and may also" +
						" be the (unmodified) source.\n\n" +
						"A second view into these image(s) can be" +
						" launched with View, Launch 2nd Viewer." +
						"\n\nThese image buffer(s) are not directly" +
						" related to the video frame buffers; i.e." +
						" a video image is not directly captured into" +
						" these buffer(s)." +
						"\n\nThe File, Load will load new image file(s)" +
						" into these image buffer(s), but will not" +
						" resize these image(s); to load into new buffer(s)" +
						" sized as per the new image file, use File under the" +
						" main {2} window."
						);
				} else {
					terse1 = fabr.ftext("This window provides a view an {0}" +
						" in file(s), named {1}.  The features in the Examine and" +
						" Measure windows all reflect the contents" +
						" of these image(s).\n\n" +
						"A second view into these image(s) can be" +
						" launched with View, Launch 2nd Viewer." +
						"\n\nThese image buffer(s) are not directly" +
						" related to the video frame buffers; i.e." +
						" a video image is not directly captured into" +
						" these buffer(s)." +
						"\n\n"
						);
				}
				// {0} becomes "an image" when sez is 1 and "a sequence of images" otherwise. {1}
				// is the image name and {2} is the application name. The text wraps at half the
				// screen work width.
				new MuiMesgDialog(this, true,
						524288,
						new Frase(imageobj.getName() + xTcs() +
								MuiDialog.xMesgVisAVis),
								imageobj.getName() + eTcs() +
									MuiDialog.eMesgVisAVis,
								Frase.roff(MuiStyle.largeMesgFont(),
									MuiAWT.getScreenWorkWidth() / 2, 
									Frase.format(terse1, window3.sez == 1 ?
											fabr.ftext("an image") :
												fabr.ftext("a sequence of images"),
											new Frase(imageobj.getName()),
											new Frase(XXAP.getSoftN()))
											),
											MuiStyle.largeMesgFont());
		} else if (source instanceof ImageViewerAwtCanvas ||
				source instanceof MuiInput ||
					source instanceof MuiDialog ||
					source instanceof MuiFrame ||
					source instanceof ImageAOIPickDialog ||
					source instanceof MuiCheckboxMenuItem ||
					source instanceof MuiPopupMenu ||
					source instanceof MuiMenuItem ||
					source instanceof MuiMenu
					) {
			// Sources of any type not listed are ignored.
			super.muiAction(source, tag, null);	// reroute for command handling
		}
	}

	/**
	 * Lets the superclass finish closing first, then destroys the image only if the viewer's
	 * options contain "DestroyImageObjOnClose".
	 */
	public void windowClosed(WindowEvent e) {
		super.windowClosed(e);
		if (options.indexOf("DestroyImageObjOnClose") >= 0) {
			if (imageobj != null) {
				imageobj.destruct();
			}
		}
	}

}
