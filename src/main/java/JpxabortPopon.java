import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

//----------------------------------------------------------------------
// JpxabortPopon class
//
// Provides a canvas showing the percentage done and/or a progress bar,
// available from getComponent().
//
class JpxabortPopon extends JpxabortGui {

private long updatetime=0;
private int perc=0;
private boolean mesgset=false;
/** true means the repaint should be done synchronously via a Graphics context obtained from Component.getGraphics(). */
private boolean syncPaint=false;

/** Progress bar */
protected EcapBar pic=null;

/** Status message that shows percentage done */
protected AbortCanvas cnv=null;
/**
 * These defaults are replaced by the translated text in the static block below.
 */
protected static String mesgDone="% Done";
protected static String mesgTime="Processing Time: ";
static { MoiFrases frases=new MoiFrases("JpxabortPopon"); mesgDone=frases.xyz(mesgDone); mesgTime=frases.xyz(mesgTime);}
   

   //----------------------------------------------------------
   // JpxabortPopon.JpxabortPopon
   //
   // Indicate the delay time for the progress display
   // to appear.
   //
   // PARAMS
   // abortDelay       [i] time in ms before the display appears
   // abortOptions     [i] 't' (canvas), 'v' (progress bar) or 2 (both)
   //
public JpxabortPopon(int abortDelay, int abortOptions)
   {
   this(abortDelay,abortOptions,false);
   }

   
public JpxabortPopon(int abortDelay, int abortOptions, boolean paintSynchronously)
   {
   super(abortDelay); // set the display delay
   
   // abortOptions is compared with the char codes 't' and 'v', or 2 for both. Any other value
   // creates neither component, and getComponent then throws IllegalArgumentException.
   if (abortOptions=='t' || abortOptions==2)
      cnv=new AbortCanvas();

   if (abortOptions=='v' || abortOptions==2) {
      FontMetrics fm=new Canvas().getFontMetrics(MuiStyle.labelFont());
      // Bar dimensions follow the label font's line height, so it scales with the font.
      pic=new EcapBar(null,1.d,(4*fm.getHeight()), (1*fm.getHeight()), 0., 100., true);
      // hidden until the GUI is enabled
      pic.setInvisible(true);
      }
   this.syncPaint=paintSynchronously;
   }
   

   //------------------------------------
   // JpxabortPopon.finalize
   //
   // Clears and hides the progress bar, and clears the canvas.
   //
   protected void finalize() throws Throwable
      {
      if (pic!=null) { pic.setState(0.d); pic.setInvisible(true); }
      if (cnv!=null) { mesgset=false; cnv.repaint(); }
      super.finalize();
      }
      
   
   //------------------------------------
   // JpxabortPopon.setSyncPaint
   //
   // Indicates whether the canvas is repainted synchronously.
   //
   // PARAMS
   // paintSynchronously
   //   true - the canvas will be repainted synchronously via a call
   //          to Canvas.getGraphics().
   //   false- the canvas will be repainted asynchronously via a call
   //          to Canvas.repaint().
   //
public void setSyncPaint(boolean paintSynchronously)
   {
   syncPaint=paintSynchronously;
   }
   

   //-----------------------------------------------
   // JpxabortPopon.abortAndDestruct
   //
   // Can be called from a separate thread to disable
   // the display set up for startProcessing(), and to
   // force a 'break' out of the current lengthy operation
   // by returning the abort code from abortfunc() and getAbort().
   //
public void abortAndDestruct()
   {
   super.abortAndDestruct();
   }

   public Component getComponent() {
      // When both exist, the canvas is returned; the bar is then only reachable through pic.
      if (cnv!=null) return(cnv);
      if (pic!=null) return(pic);
      throw new IllegalArgumentException();
      }

   public void startProcessing()
      {
      super.startProcessing();
      }
   


   public void endProcessing()
      {
      if (XxapIpr.getProcessingReport()!=0 && getStartTime()!=0) {
         String s=Long.toString(System.currentTimeMillis()-getStartTime());
         // Same four-digit padding as JpxabortCursor: 42 ms prints as "0.042".
         if (s.length()<4) s=StringX.repeatedChars('0',4-s.length())+s;
         MuiWindow fReporting=MuiWindowX.parentMuiWindowOf(cnv);
         MuiErrorContextString errorContext=null;
         if (fReporting!=null) errorContext=new MuiErrorContextString(fReporting.getErrorContextTitle());
         ErrLog.postLog(errorContext,
            mesgTime+s.substring(0,s.length()-3)+"."+s.substring(s.length()-3)+" "+MoiStrDblTime.xMesgSec
            );
         }
      // Clears the message and rate-limit time so the next run shows its first percentage at once.
      perc=0; mesgset=false; updatetime=0;
      super.endProcessing();
      }
   


   //--------------------------------------------
   // JpxabortPopon.setGuiMesg
   //
   // Sets the estimate for the percentage of the
   // process made so far.
   //
   protected void setGuiMesg(int _perc)
      {
      // Only a first or changed percentage goes further, which avoids repainting identical values.
      if (!mesgset || perc!=_perc) {
         perc=_perc;
         mesgset=true;
         // Repaints at most every 250 ms. perc is still stored, so the next paint shows the latest
         // value. paint() also updates updatetime.
         if (System.currentTimeMillis()-updatetime>=250) { // limit the update rate
            if (cnv!=null) {
               if (syncPaint) cnv.syncUpdate(); else cnv.repaint(); }
            if (pic!=null) {
               // Values over 100 sweep back and forth: 150 gives 150/101=1, odd, so state -49. 250
               // gives 2, even, so state 48.
               if (perc<=100) pic.setState(perc);
               else if (IntX.isOdd(perc/101)) pic.setState(-(perc%101));
               else pic.setState(perc%101);
               if (syncPaint) pic.syncUpdate();
               updatetime=System.currentTimeMillis();
               }
            }
         }
      }


protected void setGuiEnabled(boolean guienabled)
   {
   if (guienabled) {
      if (pic!=null) pic.setInvisible(false);
      }
   else {
      if (pic!=null) { pic.setState(0.d); pic.setInvisible(true); }
      if (cnv!=null) { mesgset=false; if (syncPaint) cnv.syncUpdate(); else cnv.repaint(); }
      }
   }


class AbortCanvas extends Canvas
   {
      
public AbortCanvas()
   {
   // Sized for the widest text, " 100" plus the translated message, with 10% extra width and 1.5
   // lines of height.
   String s=" 100"+mesgDone;
   FontMetrics fm=getFontMetrics(MuiStyle.labelFont());
   int w=fm.stringWidth(s);
   setSize(new Dimension((int)(w*1.1),(int)(1.5*fm.getHeight())));
   }
   
public void update(Graphics g)
   {
      // Skipped while frozen so the background is not cleared without the text being redrawn.
      if (MuiAWT.isDisplayFrozen()) return;
      super.update(g);
   }
   
public void paint(Graphics g)
   {
   if (MuiAWT.isDisplayFrozen()) return;
   if (mesgset) {
      FontMetrics fm=getFontMetrics(MuiStyle.labelFont());
      g.drawString(" "+String.valueOf(perc)+mesgDone, 4, fm.getHeight()*1);
      // Painting counts as an update for the 250 ms rate limit in setGuiMesg.
      updatetime=System.currentTimeMillis();
      }
   }

/** Clears and paints the canvas synchronously using the Graphics context
from <TT>getGraphics()</TT>. Does nothing while the display is frozen. */
public void syncUpdate()
   {
   if (MuiAWT.isDisplayFrozen()) return;
   Graphics g=null;
   try {
      g=this.getGraphics();
      // getGraphics returns null when the canvas is not displayable; nothing is drawn then. The
      // background is cleared first because paint only draws text.
      if (g!=null) { g.setColor(getBackground()); g.fillRect(0,0,this.getWidth(),this.getHeight()); g.setColor(getForeground()); this.paint(g); }
      } // end try
   finally { if (g!=null) g.dispose(); }
   }

   }


   }
