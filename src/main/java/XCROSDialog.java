/*
 * A non-modal dialog that starts and stops ROS FIDS capture on a background thread, with two extra
 * windows that each hold one scrollbar, for X and Y travel. The constructor builds the standard
 * button bar, a video parameters dialog, and two Adjust dialogs wrapping that dialog's scrollbars,
 * then shows them all. muiAction dispatches on the button code: 16 starts a new ROSFIDSRun daemon
 * thread, 32 stops it, 2 stops and disposes, and 1024 shows the parameter and scroll windows
 * again. Stopping relies on the shared thrdflag, which the worker is handed, plus an interrupt and
 * a join.
 */
import java.awt.BorderLayout;
import java.awt.Scrollbar;

/**
 *  A dialog to control ROS capture.
 */
class XCROSDialog extends MuiDialog
 implements MuiInputee {

   protected VideoImageObj imageobj;
   protected PIXCIImageViewer imagevorker;
   protected MuiStdBtn btn_std;
   protected MuiDialog dlg_hscroll;
   protected MuiDialog dlg_vscroll;

   /**
    * Volatile so that doStop, running on the UI thread, reads the thread most recently started by
    * muiAction.
    */
   protected volatile Thread thrd = null;	// the thread to run
		// 'thrdflag' may be read & written by both threads
   protected RefInt thrdflag = new RefIntVar(0);

   protected ROSFIDSVideoParmsDialog dlg_setup;

   protected Kpxlib pxlib;

   /**
    * The scrollbar comes from dlg_setup, so these windows show the setup dialog's X and Y controls
    * in their own frames.
    */
   class Adjust			// a dialog holding a single scrollbar
    extends MuiDialog {
      public Adjust(
       MuiFrame parent, String title, Scrollbar sb) {
         super(parent, title, false,
          104);
         swingSetLayout(new BorderLayout());
         swingAdd("Center", sb);
         pack();
      }//<init>
   }//Adjust

   public XCROSDialog(MuiFrame parent, Kpxlib pxlib,
    VideoImageObj imageobj,
    PIXCIImageViewer imagevorker) {
      super(parent,
       imageobj.getName() + eTcs() +
        "ROS FIDS",
       false, 100);
      this.imageobj = imageobj;
      this.imagevorker = imagevorker;
      this.pxlib = pxlib;

      // buttons
      btn_std = new MuiStdBtn(this, 1074);
      // Stop starts disabled because no capture thread exists yet; the action button (16) stays
      // enabled.
      btn_std.setEnabled(32, false);	// stop

      // input dialog for video parms
      dlg_setup = new ROSFIDSVideoParmsDialog(null, imagevorker, 104);

      // scrollbars
      dlg_hscroll = new Adjust(parent, "X Travel", dlg_setup.getScrollbarX());
      dlg_vscroll = new Adjust(parent, "Y Travel", dlg_setup.getScrollbarY());

      dlg_hscroll.setVisible(true);
      dlg_vscroll.setVisible(true);

      // merchandise
      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.SOUTH, btn_std);

      pack();

      setDefaultLocation();
      setVisible(true);
   }//<init>

   /**
    * Sets the flag first so the worker can end by itself, then interrupts and waits for it. The
    * join is skipped when the caller is the worker thread, because a thread joining itself never
    * returns. Buttons are reset in every case, so calling this with no thread running only updates
    * the buttons.
    */
   private void doStop() {
      thrdflag.set(1);

      // The field is read once, so the null check and the join act on the same thread object.
      Thread t = this.thrd;	// temp
      if (t != null && t != Thread.currentThread()) {
         try {
            t.interrupt();
            t.join();
         }
         catch (NullPointerException e) {	// someone beat me to it
         }
         catch (InterruptedException e) {
         }
         t = null;
      }

      btn_std.setEnabled(16, true);	// action
      btn_std.setEnabled(32, false);	// stop
   }//doStop

   public void dispose() {
      // Capture is stopped and joined before the dialog and scroll windows are disposed.
      doStop();

      if (dlg_hscroll != null) {
         dlg_hscroll.dispose();
      }
      if (dlg_vscroll != null) {
         dlg_vscroll.dispose();
      }

      super.dispose();
   }//dispose

   public void muiAction(Object src, Object arg0, Object arg1) {
      if (src.equals(btn_std) && arg0 instanceof Integer) {
         switch (((Integer)arg0).intValue()) {
            case 2:	// close
               // dispose calls doStop again; with the thread already joined, that second call only
               // resets the buttons.
               doStop();
               dispose();
               break;
            case 16:	// do
               btn_std.setEnabled(16, false);
               btn_std.setEnabled(32, true);

               // Reset before the new thread starts; a 1 left by an earlier stop would otherwise
               // be read by the new worker.
               thrdflag.set(0);
               thrd = new ROSFIDSRun(pxlib,
                imageobj, imageobj, imagevorker,
                thrdflag, null, null, null, null);
               // Daemon, so a running capture does not keep the JVM alive.
               thrd.setDaemon(true);
               thrd.start();
               break;
            case 32:	// stop it
               doStop();
               break;
            case 1024:	// set parms
               dlg_setup.setVisible(true);
               dlg_hscroll.setVisible(true);
               dlg_vscroll.setVisible(true);
               break;
            default:
               break;
         }//switch
      }//if
   }

}//XCROSDialog
