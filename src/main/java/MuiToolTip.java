/*
 * Shows a delayed popup tip for a component, then hides it after a further delay. The constructor
 * stamps starttime and starts a TipWait daemon thread, which sleeps until MuiStyle.tipShowDelay
 * has passed since that stamp; resetStartTime moves the stamp later, so the wait goes on. Once the
 * delay has passed, a TipEvent is posted to the AWT event queue. Its dispatch, on the event
 * thread, either restarts the wait or starts a TipDialog thread that runs showTip. The volatile
 * thrdflag is the shared stop signal: stopp sets it and interrupts both threads, and each stage
 * tests it before going on.
 */
import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * MuiToolTip
 * Mui tool tips
 */
class MuiToolTip
{

   /**
    * Text to show; showTip may rewrite it as newline-joined wrapped lines before showing and
    * logging it.
    */
   private String tip;
   /**
    * Screen point for the tip; the dialog branch of showTip overwrites it with the placed origin.
    */
   private int x, y;

   /**
    * Handle from WinPeer.CreateToolTip, 0 when no native tip exists; read and cleared under the
    * object lock.
    */
   private long hWnd;
   
   /**
    * Popup made by the Linux branch of showTip, null when none is showing.
    */
   private Dialog dlg;
   private Process proc;
   private Font font;
   private Color background, foreground;
   
   /**
    * Moment in milliseconds from which the show delay is counted, written by the constructor and
    * resetStartTime and read by both threads.
    */
   private volatile long starttime;
   /**
    * Set by stopp and never cleared, so a stopped tooltip cannot show again.
    */
   private volatile boolean thrdflag = false;
   private volatile Thread thrd1, thrd2;
   
   private Component comp;

   // New ToolTip
   public MuiToolTip(Component source, String tip, int x, int y,
       Font font, Color foreground, Color background)
   {
      this.tip = tip;
      this.x = x;
      this.y = y;
      this.font = font;
      this.background = background;
      this.foreground = foreground;
      starttime = System.currentTimeMillis();
      this.comp = source;
      // The wait thread reads these fields, so they must all be set before this line.
      new TipWait(this);
   }

   // Reset position
   public void resetStartCoordinates(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   // Reset time
   public void resetStartTime()
   {
      starttime = System.currentTimeMillis();
   }

   public Component getComponent()
   {
      return comp;
   }

   public void dispose()
   {
      // Stopping first means a thread not yet inside showTip's locked block finds thrdflag set
      // there and returns without creating a tip.
      stopp();
      synchronized(this)
      {
         // The handle is deleted and zeroed inside the lock, so this code and showTip's hide step
         // never delete the same handle twice.
         long hWnd = this.hWnd;
         if (hWnd != 0L)
         {
            WinPeer.DeleteToolTip(hWnd);
            this.hWnd = 0;
         }
      }
      Dialog dlg = this.dlg;
      if (dlg != null)
      {
         dlg.dispose();
         this.dlg = null;
      }
      Process proc = this.proc;
      if (proc != null)
      {
         proc.destroy();
         this.proc = null;
      }
   }

   protected void finalize()
      throws Throwable
   {
      // Same teardown as dispose, for an instance that is reclaimed without having been disposed.
      stopp();
      if (hWnd != 0L)
      {
         WinPeer.DeleteToolTip(hWnd);
         hWnd = 0;
      }
      if (dlg != null)
      {
         dlg.dispose();
         dlg = null;
      }
      if (proc != null)
      {
         proc.destroy();
         proc = null;
      }
      super.finalize();
   }

   // Stop the tool tip thread
   private void stopp()
   {
      // Each thread field is read once into a local, so a reassignment between the null test and
      // interrupt cannot hand interrupt a null.
      Thread thrd1 = this.thrd1;
      if (thrd1 != null)
      {
         // The flag is set before the interrupt, so the woken thread finds it whether it wakes in
         // sleep or at its loop test.
         thrdflag = true;
         thrd1.interrupt();
      }
      Thread thrd2 = this.thrd2;
      if (thrd2 != null)
      {
         thrdflag = true;
         thrd2.interrupt();
      }
   }

   class TipWait implements Runnable
   {

      MuiToolTip tip;
      public TipWait(MuiToolTip t)
      {
         tip = t;
         // Each new TipWait replaces thrd1, so after a restart stopp reaches only the newest wait
         // thread.
         thrd1 = new Thread(MuiSystem.theDaemonThreadGroup, this,
             MuiSystem.theThreadNamePrefix+"-MuiToolTip.TipWait");
         thrd1.setDaemon(true);
         thrd1.start();
      }

      public void run()
      {
         Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
         for (;;)
         {
            try
            {
               // Sleeps for the rest of the delay, but at least 100 ms: with a 500 ms delay and
               // 200 ms gone it sleeps 300 ms. If starttime was reset meanwhile, the loop sleeps
               // again for the new remainder.
               Thread.sleep(Math.max(100L,
                   starttime+MuiStyle.tipShowDelay-System.currentTimeMillis()));
            }
            catch (InterruptedException e)
            {
               // Only stopp interrupts this thread, so the wait ends here.
               break;
            }
            if (thrdflag)
            {
               break;
            }
            if (System.currentTimeMillis()-starttime >= MuiStyle.tipShowDelay)
            {
               Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                   new TipEvent(tip));
               break;
            }
         }
      }
   }

   class TipEvent extends AWTEvent implements ActiveEvent
   {

      public TipEvent(MuiToolTip tip)
      {
         // The tooltip is the event source, which dispatch casts back.
         super(tip, 2000);
      }

      public void dispatch()
      {
         // EventQueue calls dispatch on the event thread because the event implements ActiveEvent.
         if (thrdflag)
         {
            return;
         }
         // If mouse moved, restart tip wait
         if (System.currentTimeMillis()-starttime < MuiStyle.tipShowDelay)
         {
            // The wait thread ended after posting, so a fresh TipWait takes over.
            new TipWait((MuiToolTip) source);
         }
         else
         {
            // Else, display tip window
            new TipDialog((MuiToolTip) source);
         }
      }
   }

   class TipDialog implements Runnable
   {

      MuiToolTip tip;
      public TipDialog(MuiToolTip t)
      {
         tip = t;
         // Keeping the thread in thrd2 lets stopp cut short showTip's hide sleep.
         thrd2 = new Thread(MuiSystem.theDaemonThreadGroup, this,
             MuiSystem.theThreadNamePrefix+"-MuiToolTip.Tip");
         thrd2.setDaemon(true);
         thrd2.start(); // Start Thread2
      }

      public void run()
      {
         showTip();
      }
   }

   private void showTip()
   {
      // Extra milliseconds added to MuiStyle.tipHideDelay; stays 0 unless tipWordDelay is set.
      int linger = 0;
      
      if (MuiStyle.allowToolTipsPopup)
      {
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
      Rectangle r = MuiAWT.getScreenWorkArea();
      Frase frase = new Frase(tip);
      // Frase.roff gets the font metrics, a third of the work-area width and eight space widths;
      // each resulting string is one line, and nlines counts them.
      String sa[] = Frase.toStrings(Frase.roff(fm, r.width/3, frase,
          8*fm.charWidth(' '), ""));
      int nlines = sa.length;
      if (MuiStyle.tipWordDelay != 0.0)
      {
         StringTokenizer st = new StringTokenizer(tip, " \n\t\f\r", false);
         int count = 0;
         while (st.hasMoreTokens())
         {
            st.nextToken();
            count++;
         }
         
         // Each word counts tipWordDelay seconds, so six words at 0.25 give 1500 ms.
         linger = (int) (count * MuiStyle.tipWordDelay * 1000);

      }
      // The lock makes showing exclusive with dispose, and the flag test inside it keeps a tip
      // from appearing once dispose has begun.
      synchronized (this)
      {
         if (thrdflag)
            return;
         
         // Linux code
         if (WinPeer.isLinux())
         {
            // Probe parents to find one to use for Dialog
            MuiPanel p = new MuiPanel(new GridBagLayout());
            if (!MuiStyle.accessibleDefaultFonts)
               p.setFont(font);
            // Padding is half a line height vertically and two space widths horizontally.
            int ygap = 2 * fm.getHeight()/4;
            int xgap = fm.stringWidth("  ");
            if (sa == null)
            {
               AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.WEST,
                   new Label(tip), new Insets(ygap, xgap, ygap, xgap));
            }
            else
            {
               for (int jj = 0; jj < sa.length; jj++)
               {
                  // One Label per line: the first line gets top padding, the last gets bottom
                  // padding, and a single line gets both.
                  AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.WEST,
                   new Label(sa[jj]),
                   new Insets((jj == 0)? ygap : 0, xgap, (jj == sa.length-1)?
                       ygap : 0, xgap));
               }
            }
            if (!MuiStyle.accessibleDefaultColors)
            {
               p.setBackground(background);
               p.setForeground(foreground);
            }
            
            // A Dialog needs a Frame or Dialog owner. When the enclosing MuiWindow is neither, dlg
            // stays null and this branch shows nothing.
            MuiWindow c = MuiWindowX.parentMuiWindowOf(comp);
            if (c instanceof Dialog)
               dlg = new Dialog((Dialog) c, null, false);
            if (c instanceof Frame)
               dlg = new Dialog((Frame) c, null, false);
            // If found, create a Dialog
            if (dlg != null)
            {
               dlg.setLayout(new BorderLayout());
               dlg.add("Center", p);

               // Call setUndecorated through reflection where available
               try
               {
                  // setUndecorated is found by reflection with errors ignored, so where it is
                  // missing the dialog keeps its decorations.
                  Class [] c2 = new Class[] {Boolean.TYPE};
                  Method method = dlg.getClass().getMethod(
                      "setUndecorated", c2);
                  if (method != null)
                  {
                     Object [] m1 = new Object[1];
                     m1[0] = new Boolean(true);
                     method.invoke(dlg, m1);
                  }
               }
               catch (Exception e) { } // Ignore failure
               
               dlg.pack();
               dlg.setResizable(false);
               
               // Dialog size and origin within the screen bounds
               try
               {
                  Dimension d1 = dlg.getPreferredSize();
                  Point p2 = comp.getLocationOnScreen();
                  Dimension d2 = comp.getSize();
                  // Placed left of the component when x lies in the right half of the screen,
                  // otherwise to its right, then clamped onto the screen. Example: screen 1920
                  // wide, dialog 200, component at 1800 and 50 wide, x 1000 gives 1600, inside the
                  // 0 to 1720 range. y works the same way, above or below.
                  if (x > r.width/2)
                     x = p2.x - d1.width;
                  else
                     x = p2.x + d2.width;
                  x = Math.max(0, Math.min(r.width-d1.width, x)); 
                  if (y > r.height/2)
                     y = p2.y - d1.height;
                  else
                     y = p2.y + d2.height;
                  y = Math.max(0, Math.min(r.height-d1.height, y)); 
               }
               catch (IllegalComponentStateException e) { }
               
               // If getLocationOnScreen throws because the component is not showing, x and y keep
               // their given values.
               dlg.move(x, y);
               dlg.setVisible(true);
            }
         }
         else
         // End of Linux code
         {
            if (sa != null)
            {
               // The wrapped lines are joined with a newline after each. The next two steps leave
               // multi-line text ending in a newline and single-line text without one.
               tip = "";
               for (int jj = 0; jj < sa.length; jj++)
                  tip += (sa[jj]+"\n");
            }
            if (nlines > 1 && !tip.endsWith("\n"))
               tip += "\n";
            if (nlines == 1 && tip.endsWith("\n"))
               tip = tip.substring(0, tip.length()-1);

            int x0 = x;
            int y0 = y;
            int margin = 4;
            int left, top;
            // The side is chosen by which half of the work area holds the point. A point in the
            // left or top half gives point plus 5; otherwise the result is the negated point minus
            // 6. With a work area at 0 and 1920 wide, x 100 gives 105 and x 1500 gives -1494. A
            // point outside the work area is compared with half its size, without the origin.
            if (x0 >= r.x && x0 < r.x+r.width &&
                y0 >= r.y && y0 < r.y+r.height)
            {
               left = (x0 < r.x+r.width/2)?
                   x0+1+margin : -(x0-2-margin);
               top = (y0 < r.y+r.height/2)?
                   y0+1+margin : -(y0-2-margin);
            }
            else
            {
               left = (x0 < r.width/2)?
                   x0+1+margin : -(x0-2-margin);
               top = (y0 < r.height/2)?
                   y0+1+margin : -(y0-2-margin);
            }
            
            if (MuiStyle.accessibleDefaultColors)
            {
               foreground = comp.getForeground();
               background = comp.getBackground();
            }
            // The text is passed as default-charset bytes with a NUL appended. The style value is
            // 1 for italic plus 2 for bold, so bold italic gives 3.
            hWnd = WinPeer.CreateToolTip((tip+"\0").getBytes(),
                left, top, 
                foreground.getRGB(),
                background.getRGB(), font.getSize(), 0,
                (font.isItalic()? 1 : 0) + (font.isBold()? 2 : 0), nlines);
         }
      }
      } // MuiStyle.allowToolTipsPopup

      // Runs even when popups are off. Newlines become spaces, and the story is tied to the
      // enclosing dialog, else the enclosing frame, else nothing.
      if (MuiStyle.allowToolTipsLog)
      {
         if (MuiDialog.parentMuiDialogOf(comp) != null)
         {
            MuiSystem.theErrorLog.postTipStory(
               MuiDialog.parentMuiDialogOf(comp),
               new Frase(tip.replace('\n', ' ')));
         }
         else if (MuiDialog.parentMuiFrameOf(comp) != null)
         {
            MuiSystem.theErrorLog.postTipStory(
               MuiDialog.parentMuiFrameOf(comp),
               new Frase(tip.replace('\n', ' ')));
         }
         else
         {
            MuiSystem.theErrorLog.postTipStory(null,
               new Frase(tip.replace('\n', ' ')));
         }
      }
      
      // Only a tip actually shown is held for tipHideDelay plus linger; an interrupt from stopp
      // ends the wait early.
      if (hWnd != 0 || dlg != null)
      {
         try { Thread.sleep(MuiStyle.tipHideDelay+linger); }
         catch (InterruptedException e) { }
         synchronized (this)
         {
            long hWnd = this.hWnd;
            if (hWnd != 0L)
            {
               WinPeer.DeleteToolTip(hWnd);
               this.hWnd = 0;
            }
         }
         // Linux code
         Dialog dlg = this.dlg;
         if (dlg != null)
         {
            dlg.dispose();
            this.dlg = null;
         }
         // End of Linux code
      }
   }
}
