import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

//----------------------------------------------------------------------
// JpxabortPopup class
//
// Puts up a dialog showing a progress meter,
// an abort button and optionally a pause button.
//
class JpxabortPopup extends JpxabortPopon
   {
   private AbortDialog d=null;
   private MuiWindow owner;
   private boolean allowPause;
   private boolean paused;
   static String mesgAbort="Cancel?";
   static String mesgPause="Pause";
   static String mesgProcess="Processing ... ";
   static { MoiFrases fr=new MoiFrases("JpxabortPopup"); mesgAbort=fr.btn(mesgAbort); mesgPause=fr.btn(mesgPause); mesgProcess=fr.text(mesgProcess); }
   

   //----------------------------------------------------------
   // JpxabortPopup.JpxabortPopup
   //
   // Indicate the delay time for the dialog
   // to appear.
   //
   // PARAMS
   // owner            [i] owning MuiWindow
   // abortDelay       [i] time in ms before dialog appears
   //
public JpxabortPopup(MuiWindow _owner, int _abortDelay)
   {
   this(_owner,_abortDelay,false);
   }


   //----------------------------------------------------------
   // JpxabortPopup.JpxabortPopup
   //
   // Indicate the delay time for the dialog
   // to appear.
   //
   // PARAMS
   // owner            [i] owning MuiWindow
   // abortDelay       [i] time in ms before dialog appears
   // allowPause       [i] show a pause button
   //
public JpxabortPopup(MuiWindow _owner, int _abortDelay, boolean _allowPause)
   {
   // 2 creates both the canvas and the bar, which the dialog lays out together.
   super(_abortDelay,2);
   this.owner=_owner;
   this.allowPause=_allowPause;
   }



   public JpxabortPopup(MuiWindow _owner, int _abortDelay, boolean _allowPause,boolean _startPaused)
   {
   this(_owner,_abortDelay,_allowPause);
   if (_allowPause && _startPaused)
      {
      paused=true;
      // Opens the dialog at once. abortfunc blocks while paused, and the dialog's pause button is
      // the only shown way to clear it.
      setGuiEnabled(true);
      }
   }

   //------------------------------------
   // JpxabortPopup.finalize
   //
   // Disposes of the dialog if it is still shown.
   //
   protected void finalize() throws Throwable
      {
      if (d!=null) { d.dispose(); d=null; }
      super.finalize();
      }


   //----------------------------------------------
   // JpxabortPopup.setGuiEnabled
   //
   // Set the GUI enabled state
   //
   // PARAMS
   // enable
   //
protected void setGuiEnabled(boolean enable)
   {
   if (enable && d==null) {
      // owner must be a MuiFrame or a MuiDialog; any other MuiWindow fails the cast.
      if (owner instanceof MuiFrame) d=new AbortDialog((MuiFrame)owner,this,guidescription,allowPause);
      else d=new AbortDialog((MuiDialog)owner,this,guidescription,allowPause);
      d.setVisible(true);
      }
   // Disposing drops the dialog, so the next enable builds a new one with the current description.
   if (!enable && d!=null) { d.dispose(); d=null; }
   super.setGuiEnabled(enable);
   }
   

   //--------------------------------------------
   // JpxabortPopup.setGuiMesg
   //
   // Sets the estimate for the percentage of the
   // process made so far.
   //
protected void setGuiMesg(int perc)
   {
   if (d!=null); // do nothing
   super.setGuiMesg(perc);
   }
   


   class AbortDialog extends MuiDialog implements MuiInputee
      {
      private long updatetime=0;
      private int perc=0;
      private boolean mesgset=false;
      private String description;
      private JpxabortPopup s;   
      private MuiButton btn_abort;
      private MuiButton btn_pause;


   public AbortDialog(MuiFrame mf, JpxabortPopup s, String description, boolean allowPause)
      {
      super(mf,"",false,105);
      setScriptRecording(false);
      _AbortDialog(mf,s,description,allowPause);
      }

   public AbortDialog(MuiDialog md, JpxabortPopup s, String description, boolean allowPause)
      {
      super(md,"",false,105);
      setScriptRecording(false);
      _AbortDialog(md,s,description,allowPause);
      }


   private void _AbortDialog(MuiWindow f, JpxabortPopup s, String description, boolean allowPause)
      {
      this.description=description;
      this.s=s;
      btn_abort=new MuiButton(this,null,mesgAbort,1792);
      btn_pause=new MuiButton(this,null,mesgPause,1792);
      // Highlights the pause button when the dialog is built while already paused, as with the
      // start-paused constructor.
      if (paused) btn_pause.setForeground(MuiStyle.activityhighlightColor);
   
      swingSetLayout(new GridBagLayout());
      AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.EAST, new Label(""));
   
      if (this.description!=null) {
         // The description is wrapped to a fifth of the screen work-area width, with one label per
         // line.
         Frase p[]=Frase.roff(MuiStyle.labelFont(),MuiAWT.getScreenWorkArea().width/5,new Frase(this.description));
         AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.WEST, new MuiLabel(new Frase(mesgProcess), MuiStyle.labelFont()));
         for (int i=0; i<p.length; i++)
            AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.WEST, new MuiLabel(p[i], MuiStyle.labelFont()));
         }

      // pic and cnv belong to the outer object; both exist because the constructor passes 2.
      AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.CENTER, pic, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.CENTER, cnv);
      AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_abort, MuiStyle.getScaledVerticalInsets());
      if (allowPause) AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_pause, MuiStyle.getScaledVerticalInsets());
      pack();
      AwtX.moveMe(this,10);
      }
   

public void muiAction(Object source,Object event,Object obj) 
   {
   if (source==btn_abort) {
      // Clearing paused lets a thread waiting in abortfunc leave its loop and return the abort
      // code.
      paused=false;
      setAbort();
      }
   if (source==btn_pause) {
      paused=!paused;
      btn_pause.setForeground(paused ? MuiStyle.activityhighlightColor : MuiStyle.foreColor);
      }
   }
   
   }

public int abortfunc(int a,int b)
   {
   while (paused) {
      // Blocks the calling thread in 200 ms rounds while paused; only a change from another
      // thread, such as the dialog's buttons, ends it. Interrupts are ignored.
      for (int i=0; i<2; i++) try { Thread.sleep(100); } catch (InterruptedException err) {} // wait while paused
      }
   return(super.abortfunc(a,b));
   }

}
