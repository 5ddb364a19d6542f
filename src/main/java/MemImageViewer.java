/*
 * Shows an in-memory image object through ImageViewer1. It adds an explanatory dialog for the
 * Vis-a-Vis menu action, forwards other UI events to the base viewer, and can destroy the image
 * object when its window closes.
 */
import java.awt.event.WindowEvent;

class MemImageViewer
 extends ImageViewer1
 implements MuiInputee
{
   ImageObj imageobj;
   /**
    * Option string from the creator; only the DestroyImageObjOnClose substring is checked here.
    */
   String options="";

   public MemImageViewer (MuiFrame parent, ImageObj imageobj,
    Frase frase, String etitle,
    MuiParms parms,
    String options)
   {
      super(parent,
       imageobj,
       frase,etitle,
       parms,
       options);
      this.imageobj = imageobj;
      this.options = options;
   }

   public void muiAction (Object source, Object action, Object muiparms)
   {
      // Only menu, popup-menu or menu-item sources with the action string Vis-a-Vis open the
      // explanation. Other actions from those sources fall through to the next branch.
      if (((source instanceof MuiMenu
             || (source instanceof MuiPopupMenu)
	     || (source instanceof MuiMenuItem))
           && ((action instanceof String) && ((String)action).equals("Vis-a-Vis"))))
             {
		MoiFrases mf = new MoiFrases(this.getClass());
		Jpxyzwindow imdim3=imageobj.getImdim3();
		Frase mesg = mf.ftext(
       "This window provides a view into {0} in a memory buffer, named {1}.  The features in the Examine, Modify, and Measure windows all reflect or modify the contents of this image buffer; for image copy and other image processing operations utilizing a distinct source and destination, this image buffer is always the (modified) destination, and may also be the (unmodified) source.\n"+
       "\n"+
       "A second view into this image buffer can be launched with View, Launch 2nd Viewer.\n"+
       "\n"+
       "This image buffer is not directly related to the video frame buffers;"+
       " i.e. a video image is not directly captured into this buffer.\n"+
       "\n"+
       "The File, Load will load an image file into this image buffer,"+
       " but will not resize this image; "+
       "to load into a new buffer sized as per the image file, use File under the main {2} window.");
		// {0} becomes "an image" for one plane or "a sequence of images" otherwise, {1} the object
		// name and {2} the name from XXAP.getSoftN(). The text wraps at half the screen work
		// width.
		new MuiMesgDialog(this/*MuiFrame parent*/,
		 true,
		 524288/*option*/,
		 new Frase(imageobj.getName() + xTcs() + MuiDialog.xMesgVisAVis),
		 imageobj.getName() + eTcs() + MuiDialog.eMesgVisAVis,
		 Frase.roff(MuiStyle.largeMesgFont(),
		 MuiAWT.getScreenWorkWidth()/2,
		 Frase.format(mesg,
		  imdim3.sez==1 ? mf.ftext("an image") :
		   mf.ftext("a sequence of images"),
		  new Frase(imageobj.getName()),
		  new Frase(XXAP.getSoftN()) )),
		  MuiStyle.largeMesgFont());
	    }
      else if (source instanceof ImageViewerAwtCanvas
        || source instanceof MuiInput
        || source instanceof MuiDialog
        || source instanceof MuiFrame
        || source instanceof ImageAOIPickDialog
        || source instanceof MuiCheckboxMenuItem
	|| source instanceof MuiPopupMenu
        || source instanceof MuiMenuItem
        || source instanceof MuiMenu
        )
      {
	 // Events from the listed sources go to the base viewer with null parms; events from any other
	 // source are ignored.
	 super.muiAction(source, action, null);
      }
   }

   public void windowClosed (WindowEvent event)
   {
      super.windowClosed(event);

      // Runs after the base close handling; the option is matched as a substring anywhere in
      // options.
      if (options.indexOf("DestroyImageObjOnClose") >= 0)
      {
	 if (imageobj != null)
	    imageobj.destruct();
      }
   }
}
