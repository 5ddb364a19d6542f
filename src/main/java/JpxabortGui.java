//----------------------------------------------------------------------
// JpxabortGui class
//
// Enables a GUI once a delay has run out after processing started,
// then passes the percentage done to setGuiMesg().
// Subclasses supply the GUI.
//
class JpxabortGui extends Jpxabort
   {
   private int abortphase=0; // number of states begun
   private int abortphases=0; // total number of states
   private int abortdisable=0; // disables progress updates if negative
   private int abortflag=0;        // 0==continue, -4==abort
   private int guiEnableDelay=250; // delay time before GUI is enabled
   private long starttime=0;  // start of processing
   private boolean guienabled; // indicates whether GUI has been enabled by abortfunc
   private boolean destroyed; // set by abortAndDestruct()
   protected String guidescription;


   //----------------------------------------------------------
   // JpxabortGui.JpxabortGui
   //
   // Indicate the delay time for the busy cursor or the dialog
   // to appear.
   //
   // PARAMS
   // guiEnableDelay
   //
public JpxabortGui(int _guiEnableDelay)
   {
   this.guiEnableDelay=_guiEnableDelay;
   }


   //--------------------------------------------
   // JpxabortGui.setGuiMesg
   //
   // Sets the estimate for the percentage of the
   // process made so far.
   //
   protected void setGuiMesg(int perc)
      {
      }


   //----------------------------------------------
   // JpxabortGui.setGuiEnabled
   //
   // Set the GUI enabled state
   //
   // PARAMS
   // enable
   //
   protected void setGuiEnabled(boolean enable)
      {
      }


   //-----------------------------------------------
   // JpxabortGui.abortfunc
   //
   // Enables the GUI once the delay has run out,
   // and afterwards calls setGuiMesg with the
   // percentage done.
   //
   public int abortfunc(int a, int b)
      {
      // b==0, a!=0: a is added to the disable count
      // b<0: a new state begins; a==1 also adds -b states
      
      if (starttime==0) starttime=System.currentTimeMillis();

      // a!=0 with b==0 only adjusts the disable count, for example (-1,0) hides progress until a
      // matching (1,0). Like state calls, it returns 0 and never reports a pending abort.
      if (a!=0 && b==0) {
         abortdisable+=a;
         return(0);
         }

      if (b<0) { // internal-state
         if (a==1) abortphases+=-b;
         abortphase++;
         return(0);
         }

      else { // !(b<0)
         if (!destroyed) {
            if (!guienabled) {
               // The call that finds the delay expired only enables the GUI. Percentages are shown
               // from the next call on.
               if (starttime+guiEnableDelay<System.currentTimeMillis()) {
                  setGuiEnabled(true);
                  guienabled=true;
                  }
               }
            else {
               if (b>0 && abortdisable>=0) {
                  if (abortphases==0) {
                     // Rounded to nearest: a=1, b=3 gives 33.3+.5, which truncates to 33.
                     setGuiMesg((int)(a*(100.d)/b+.5));
                     }
                  else {
                     // Super-bar: with 4 states, in state 2 and a=50 of b=100, this gives
                     // 25+12.5+.5, so 38.
                     setGuiMesg((int)((abortphase-1)*(100.d)/abortphases+a*(100.d)/(abortphases*b)+.5));
                     }
                  }
               }
            }
         }
      // Returns 0, or -4 after setAbort or abortAndDestruct.
      return(abortflag);
      }


   //-------------------------------------------------
   // JpxabortGui.abortAndDestruct
   //
   // Can be called from a separate thread to disable
   // the GUI set up for startProcessing(), and to
   // force a 'break' out of the current lengthy operation
   // by returning the abort code from abortfunc() and getAbort().
   //
   // Also resets the state counts.
   //
   public void abortAndDestruct()
      {
      // Once destroyed is set, nothing clears it. startProcessing and endProcessing then return
      // early, so abortflag stays -4 and the GUI is never re-enabled.
      destroyed=true;
      guienabled=false;
      guidescription=null;
      setGuiEnabled(false);
      starttime=0;
      abortdisable=0;
      abortphases=0;
      abortphase=0;
      abortflag=-4;
      }


   //-----------------------------------------------
   // JpxabortGui.setAbort
   //
   // Requests an abort of the current operation.
   //
   public void setAbort() {abortflag=-4;}
   public int getAbort() {return(abortflag);}


public long getStartTime() { return(starttime); }


   //--------------------------------------------------
   // JpxabortGui.startProcessing
   //
   // Starts processing, with a description of the
   // operation being performed that a GUI may show.
   // abortfunc must then be called to update the progress.
   //
public void startProcessing(String _guidescription)
   {
   if (this.destroyed) return;
   this.abortdisable=0;
   this.abortphases=0;
   this.abortphase=0;
   this.abortflag=0;
   // The enable delay is measured from here; otherwise the first abortfunc call sets starttime.
   starttime=System.currentTimeMillis();
   guidescription=_guidescription;
   }

public void startProcessing()
   {
   startProcessing(null);
   }



public void endProcessing()
   {
   // After abortAndDestruct this returns early, keeping the abort code for later getAbort calls.
   if (destroyed) return;
   guienabled=false;
   guidescription=null;
   setGuiEnabled(false);
   this.abortdisable=0;
   this.abortphases=0;
   this.abortphase=0;
   this.abortflag=0;
   starttime=0;
   }


   }
