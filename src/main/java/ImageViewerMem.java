/*
 * Wraps a viewer around an in-memory image object and adds a "Vis-a-Vis" menu command that shows a
 * help message about the buffer. When the window closes, the image object can also be destroyed on
 * request. Other actions are passed to the superclass only when their source is one of the listed
 * menu, input, dialog, frame or canvas types, and actions from any other source are ignored.
 */
import java.awt.event.WindowEvent;

/** Image Viewer for in memory image objects.
*/

class ImageViewerMem extends ImageViewer1
    implements MuiInputee {
    //======================================================================
    ImageObj imageobj;
    /**
     * Read by windowClosed, which calls indexOf on it, so the options passed to the constructor
     * must be non-null.
     */
    String options = "";
    //======================================================================

    /** Creates an image viewer onto an in memory image object.
     * @param options as per {@link ImageViewer1#ImageViewer1 ImageViewer1} with the addition that
     *  the following are also supported: "DestroyImageObjOnClose"
    */
    public ImageViewerMem (
        MuiFrame parent,
        ImageObj imageobj,
        Frase iname,
        String mname,
        MuiParms parms,
        String options
        ) {
        super (parent, imageobj, iname, mname, parms, options);

        this.imageobj = imageobj;
        this.options = options;
    }

    /** Action listener.
      * @param target The object which originated the event, such as a
      *               button, textfield, list, or menu item.
    */
    public void muiAction (Object target, Object command, Object extra) {

        // Matches only the exact "Vis-a-Vis" command string coming from a menu, popup menu or menu
        // item.
        if((target instanceof MuiMenu || target instanceof MuiPopupMenu || target instanceof MuiMenuItem)
        && command instanceof String && ((String)command).equals("Vis-a-Vis")) {

            MoiFrases frases = new MoiFrases (getClass());
            Jpxyzwindow imdim3 = imageobj.getImdim3();
            // Placeholders: {0} becomes "an image" when the depth sez is 1 and "a sequence of
            // images" otherwise, {1} becomes the buffer name, and {2} becomes the value of
            // XXAP.getSoftN().
            Frase mesg = frases.ftext (
                "This window provides a view into {0} in a memory buffer, named {1}.  "
            +       "The features in the Examine, Modify, and Measure windows all reflect or modify the contents of this image buffer; "
            +       "for image copy and other image processing operations utilizing a distinct source and destination, "
            +       "this image buffer is always the (modified) destination, and may also be the (unmodified) source."
            +"\n\nA second view into this image buffer can be launched with View, Launch 2nd Viewer."
            +"\n\nThis image buffer is not directly related to the video frame buffers; i.e. a video image is not directly captured into this buffer."
            +"\n\nThe File, Load will load an image file into this image buffer, but will not resize this image; "
            +       "to load into a new buffer sized as per the image file, use File under the main {2} window."
            );
            // The message is wrapped at half the screen width and shown in the large message font.
            new MuiMesgDialog (
                this, true,
                new Frase (imageobj.getName()+
                    MuiFrame.xTcs()+MuiDialog.xMesgVisAVis),
                imageobj.getName() +
                    MuiFrame.eTcs()+MuiDialog.eMesgVisAVis,
                Frase.roff (
                     MuiStyle.largeMesgFont(),
                     MuiAWT.screenSize.width/2,
                     Frase.format (
                        mesg,
                        imdim3.sez == 1 ?
                            frases.ftext ("an image") :
                            frases.ftext ("a sequence of images"),
                        new Frase (imageobj.getName()),
                        new Frase (XXAP.getSoftN()))),
                MuiStyle.largeMesgFont());

        } // end menu request

        else if (target instanceof ImageViewerAwtCanvas
        || target instanceof MuiInput
        ||    target instanceof MuiDialog
        ||    target instanceof MuiFrame
        ||    target instanceof ImageAOIPickDialog
        ||    target instanceof MuiCheckboxMenuItem
        ||    target instanceof MuiPopupMenu
        ||    target instanceof MuiMenuItem
        ||    target instanceof MuiMenu)

            super.muiAction (target, command, extra);
    }

    /** When closed, destroy the image object if "DestroyImageObjOnClose"
     *  was given.
    */
    public void windowClosed (WindowEvent e) {
        // The superclass close handling runs first; the image object is destroyed afterwards, and
        // only when the constructor's options contain "DestroyImageObjOnClose".
        super.windowClosed (e);
        if (options.indexOf ("DestroyImageObjOnClose") >= 0
        &&  imageobj != null) {
            imageobj.destruct();
        }
    }
}
