import java.awt.Scrollbar;
import java.awt.event.ComponentListener;

class ImageViewer1 extends MuiFrame  implements ImageVorker,
MuiInputee, ComponentListener, ImageMapVGA, java.awt.event.MouseListener, Runnable {

    /**
     * Creates the viewer with the application's main frame as owner.
     */
    public ImageViewer1(ImageObj obj, Frase phrase, String name,
    MuiParms parms, String sid) {
	    this (XXAP.theMainFrame,obj,phrase,name,parms,sid);
	}

    /**
     * Non-static inner class, so it reads the enclosing viewer's canvas. It repaints only for
     * movement-list notices while canvas.getApiDrawn() returns 120.
     */
    class AdaptNML implements MuiInputee {

        ImageViewer1 iv;

        public AdaptNML(ImageViewer1 iv) {
            this.iv = iv;
        }

        @Override
        public void muiAction(Object o1, Object o2, Object o3) {

            // o1 must not be null, since equals is called on it. The instanceof test guards the
            // Integer cast. Only bits 3 to 5 count: 8 or 0x20 passes, while 7 or 0x40 does not.
            if (o1.equals(MuiStyle.notifyMovementList)
                 &&
                o2 instanceof Integer
                 &&
                canvas.getApiDrawn() == 120
                 &&
                (((Integer)o2).intValue() & 0x38) != 0) {
                  canvas.repaint();
              }
        }
    }

    protected ImageViewerAwtCanvas canvas;

    protected ImageObj imageobj;
    protected MuiNumInput ni_panpos1x;
    protected MuiNumInput ni_panpos1y;
    protected MuiNumInput ni_timebase;
    protected MuiOnInput on_timeave;
    protected Scrollbar panxscroll;
    protected Scrollbar panyscroll;
    protected MuiNumInput ni_panpos2x;
    protected MuiNumInput ni_panpos2y;
    protected MuiNumInput ni_buffer;

    protected ImageViewer1Parms parms;

    protected ImageViewer1ZoomDialog dlg_zoom;
    protected ImageViewer1FlipDialog dlg_flip;
    protected ImageViewer1DisplayDialog dlg_display;
    protected ImageViewer1CursorDialog dlg_cursor;
    protected ImageViewer1AttribDialog dlg_attrib;

    protected ImageLutFrame frm_viewlut;

    protected Jpxywindow imdim;
    protected Jpxyzwindow imdim3;
    protected Jpximagedata imdata;
    /**
     * Held as doubles but bounded by the float range, so either bound converts to a finite float.
     */
    protected double[] HVminmax = {-Float.MAX_VALUE,Float.MAX_VALUE};

    protected ImageObj lutimageobj;

    protected ImageAOISeqPG ipaois;

    protected ImageROI1 iproi1;

    protected int cursorcount;

    protected int defaultAoiSpaceBayer = 0;

    /**
     * Vector locks each call separately. Iterating while another thread adds or removes still
     * needs an outer lock.
     */
    protected java.util.Vector imagedrawer  = new java.util.Vector();
    protected java.util.Vector painterlist  = new java.util.Vector();

    protected java.util.Vector substitutorlist        = new java.util.Vector();
    protected AdaptNML ada_NML;

    protected boolean fullscreen=false;
    protected MuiCheckboxMenuItem cmi_fullscreen1;
    protected MuiCheckboxMenuItem cmi_fullscreen3;
    protected MuiCheckboxMenuItem cmi_ontop1;
    protected MuiCheckboxMenuItem cmi_ontop3;
    protected MuiCheckboxMenuItem cmi_shortcuts1;
    protected MuiCheckboxMenuItem cmi_shortcuts3;
    protected MuiCheckboxMenuItem cmi_adjustments1;
    protected MuiCheckboxMenuItem cmi_statusbar1;
    protected MuiCheckboxMenuItem cmi_statusbar3;
    protected MuiCheckboxMenuItem cmi_menubar1;
    protected MuiCheckboxMenuItem cmi_menubar3;
    protected MuiMenuItem mi_seqplay;
    protected MuiMenuItem mi_seqshow;
    protected MuiMenuItem mi_palette;
    protected MuiMenuItem mi_cancel;
    protected MuiMenu m_file;
    protected MuiMenu m_view;
    protected MuiMenu m_exam;
    protected MuiMenu m_modi;
    protected MuiMenu m_meas;
    protected MuiMenu m_grap;
    protected MuiMenu m_aoi;
    protected MuiMenu m_capt;
    protected MuiMenu m_help;
    protected MuiDialog dlg_adjustments;
    protected ImageViewer1ShortcutDialog dlg_shortcuts;
    protected MuiIconPanel pan_shortcuts;
    protected MuiPanel pan_adjustments;
    protected MuiCanvas pan_statusbar;
    protected int displayPixelHint;
    protected ImageAOIPickDialog dlg_aoi;
    protected ImageAOIPickDialog dlg_roi;

    protected String options = "";

    protected double currentDisplayRate = 0.0;

    protected MuiNumInput ni_disprate;
    protected MuiNumInput ni_dispresizex;
    protected MuiNumInput ni_dispresizey;
    /**
     * Both are volatile so the thread running run() and the GUI thread see each other's writes
     * without locking. A check-then-act on them is still not atomic.
     */
    protected volatile boolean thrdflag = false;
    protected volatile Thread thrd;

}
