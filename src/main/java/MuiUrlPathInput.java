/*
 * Checks whether a URL can be reached within a time limit and lets the user correct an address
 * that fails the check. The static block sets the message templates, then replaces each with the
 * result of a MoiFrases lookup. checkUrlExist stores the target in refurl and starts a worker
 * thread that runs run(). It polls until the thread ends or the timeout passes, animating a hint
 * in the text field meanwhile. The worker's verdict comes back through referr. InvalidUrlDialog
 * shows the bad address and reports the user's answer to its parent's muiAction.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

abstract class MuiUrlPathInput extends MuiPathInput
				  implements Runnable {

  /**
   * Untranslated title text; xMesgURL starts equal to it and is replaced by the translated title
   * in the static block.
   */
  static String eMesgURL = "URL";
  static String xMesgURL = eMesgURL;
  protected static String mesgUrlTimeout;
  protected static String mesgUrlExists;
  public  static String mesgUrlNotExist;
  public  static String mesgUrlBadFormatL;
  public  static String mesgUrlBadFormatS;
  public  static String mesgChecking;
  public  static String mesgTimeout;

  static {
    // Templates use {0} and {1} placeholders, which StringX.format fills with the URL and the
    // timeout in seconds.
    mesgUrlTimeout    = "Access to network and/or URL {0} unavailable ({1} second timeout).";
    mesgUrlExists     = "URL '{0}' already exists. Reuse?";
    mesgUrlNotExist   = "URL '{0}' does not exist.";
    mesgUrlBadFormatL = "The URL must be of the form  'ftp://ftp.domain.com/...'  or  'http://www.domain.com/...' .";
    mesgUrlBadFormatS = "The URL must be of the form  'ftp://ftp.domain.com/...' .";
    mesgChecking      = "Accessing ...";
    mesgTimeout       = "Access timeout {0} seconds";
    // Each default text is passed through a MoiFrases lookup keyed by this class name, and the
    // returned string replaces the field, so later code only sees the lookup results.
    MoiFrases  frases = new MoiFrases("MuiUrlPathInput");
    xMesgURL        = frases.title(eMesgURL);
    mesgUrlNotExist   = frases.error(mesgUrlNotExist);
    mesgUrlExists     = frases.error(mesgUrlExists);
    mesgUrlBadFormatL = frases.error(mesgUrlBadFormatL);
    mesgUrlBadFormatS = frases.error(mesgUrlBadFormatS);
    mesgUrlTimeout    = frases.error(mesgUrlTimeout);
    mesgChecking    = frases.hint(mesgChecking);
    mesgTimeout     = frases.xyz(mesgTimeout, "URL control's menu");
    // Milliseconds: 15 * 1000 = 15000, shown in mesgUrlTimeout as "15.0" because checkUrlExist
    // divides it by 1000 as a double.
    timeout= 15 * 1000;
  }

  /**
   * Forwards every argument, including the script label, to MuiPathInput.
   */
  public MuiUrlPathInput(MuiInputee  parent, MuiWindow  parentWindow, 
                         RefString  theVar, MoiFrase  frase, 
			 String  label, String  baseLabel, String  hint, 
	  		 boolean  isActive, int  appear0, int  appear1,
			 int spacing, 
			 int  options, String  tip, String  scriptLabel) {
    super(parent,parentWindow,theVar,frase,label,baseLabel,hint,isActive, 
          appear0,appear1,spacing,options, tip, scriptLabel);
  }

  /**
   * Takes no script label and passes spacing to the superclass in two argument positions.
   */
  public MuiUrlPathInput(MuiInputee  parent, MuiWindow  parentWindow, 
                         RefString  theVar, MoiFrase  frase, 
			 String  label, String  baseLabel, String  hint, 
	  		 boolean  isActive, int  appear0, int  appear1,
			 int spacing, 
			 int  options, String  tip) {
    super(parent,parentWindow,theVar,frase,label,baseLabel,hint,isActive, 
          appear0,appear1,spacing,spacing,options, tip);
  }

  /**
   * Written by the worker thread and read by the polling caller, hence volatile; null after the
   * worker ends means the URL was judged reachable.
   */
  private volatile String  referr = null;
  private volatile URL     refurl = null;
  static int    timeout;

  /**
   * Returns null if the worker finishes without an error or the wait is interrupted, the worker's
   * message otherwise, or a timeout message; locking the instance keeps a second check from
   * overwriting refurl and referr mid-run.
   */
  protected String checkUrlExist(URL u) {
    //SYNCH ALL BY THE INSTANCE.
    synchronized (this) {
      String  saveTxtPrefix = null;
      try {
	//LOCAL SAVE
	saveTxtPrefix = txt_name.getRawPrefix();
	referr = null;
	refurl = u;
	Thread  t = new Thread(MuiSystem.theDefaultThreadGroup, this);
	t.start();
	long bgn = System.currentTimeMillis();
	while (true) {
	  // With the default 15000 ms, a check started at bgn gives up once more than 15 seconds have
	  // passed, stops the worker and reports the timeout.
	  if (bgn + timeout < System.currentTimeMillis()) {
	    t.stop();
	    return StringX.format(mesgUrlTimeout, u.toString(),
				  java.lang.Double.toString((double) timeout/1000));
	  }
	  // The worker has finished, so referr now holds its verdict.
	  if (!t.isAlive())
	    return referr;
	  // The hint is only animated when the field had no prefix of its own.
	  if (saveTxtPrefix.length() == 0) {
	    //GLOBAL CHANGE: animate the "checking" hint while waiting
	    int  n = 1 + (int) (((System.currentTimeMillis() - bgn)/100) % mesgChecking.length());
	    txt_name.setRawPrefix(mesgChecking.substring(0,n) + " ");
	  }
	  // Polls every 25 ms, so the result is seen at most 25 ms after the worker ends.
	  java.lang.Thread.sleep(25);
	}
      } catch (java.lang.InterruptedException e) {
	// An interrupted wait returns null, which callers cannot tell apart from success.
	return null;
      } finally {
	//GLOBAL ROLLBACK
	if (saveTxtPrefix != null)
	  txt_name.setRawPrefix(saveTxtPrefix);
	// Runs on every exit path, so the field is redrawn after its prefix is put back.
	txt_name.updateVar();
      }
    }
  }

  /**
   * Worker body started by checkUrlExist. It only probes the URL in URLLOAD mode; in any other
   * mode referr stays null.
   */
  public void run() {
    try {
      if (mode == URLLOAD) {
	java.net.URLConnection  uc = refurl.openConnection();
	if (uc instanceof java.net.HttpURLConnection) {
	  // HTTP answers are judged by their status code; an error status means the URL does not exist.
	  if (((java.net.HttpURLConnection) uc).getResponseCode() >= 400)
	    referr = StringX.format(mesgUrlNotExist, refurl.toString());
	  // For HTTP, the status code alone decides, and the content length is never looked at.
	  return;
	}
	// getContentLength returns -1 when the length is unknown.
	int contentlength = uc.getContentLength();
	// For other protocols, a content length of -1 (unknown) is treated the same as a failed connection.
	if (contentlength == -1){
	  // Connectivity is established but the URL does not exist.
	  referr = StringX.format(mesgUrlNotExist, refurl.toString());
	}
      }
    } catch (java.io.IOException  e) {
      // Any I/O failure, including failing to open the connection, is reported as a missing URL.
      referr = StringX.format(mesgUrlNotExist, refurl.toString());
    }
  }

  // Modal dialog that lets the user correct or cancel an invalid URL.
  class InvalidUrlDialog extends MuiDialog
				 implements ActionListener, MuiInputee {
    //Inputee stuff
    private MuiUrlPathInput  parent;
    //UI
    private MuiTextField  txt;
    private Button   btn_ok;
    private Button   btn_cancel;

    /**
     * Builds the dialog and shows it at the end of the constructor. text is placed in an editable
     * field and mesg in a label above it. appear and active are accepted but not read here.
     */
    public  InvalidUrlDialog(MuiFrame  pframe, MuiUrlPathInput  parent, Frase frase, 
			     String title, String text, boolean  active, 
			     int  appear, String  mesg) {
      super(pframe, frase, title, true/*modal*/, 100);
      MuiStyle.setStyle(this);
      this.parent   = parent;

      btn_cancel = new ButtonX(MuiPathInput.mesgCancel);
      MuiStyle.setStyle(btn_cancel);
      btn_cancel.addActionListener(this);
      btn_ok     = new ButtonX(MuiPathInput.mesgOk);
      MuiStyle.setStyle(btn_ok);
      btn_ok.addActionListener(this);
      // The large label font is only applied when the default fonts are not the accessible ones.
      if (!MuiStyle.accessibleDefaultFonts)
	setFont(MuiStyle.largeLabelFont());
      txt = new MuiTextField(this, text, 200);
      if (!MuiStyle.accessibleDefaultFonts)
	txt.setFont(MuiStyle.largeLabelFont());

      // Message on top, text field in the middle, OK and Cancel at the bottom; the blank labels
      // east and west act as side margins.
      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH, new java.awt.Label(mesg));
      swingAdd(BorderLayout.EAST, new java.awt.Label(" "));
      swingAdd(BorderLayout.WEST, new java.awt.Label(" "));
      swingAdd(BorderLayout.CENTER, txt);
      swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_ok,btn_cancel));
      pack();
      AwtX.moveMe(this, 10);
      setVisible(true);
    }


    /**
     * Disposes before notifying. OK sends the edited text as a String; Cancel sends RefIntVar(0),
     * which MuiUrlsInput.muiAction treats as clearing the name.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() instanceof java.awt.Button) {
	this.dispose();
	if (e.getSource().equals(btn_ok))
	  parent.muiAction(this, txt.mygetText(),null);
	if (e.getSource().equals(btn_cancel))
	  parent.muiAction(this, new RefIntVar(0),null);
      }
    }

    public void  muiAction(Object  source, Object  un1, Object  un2) {
      // Keystrokes from the text field are ignored; any other action from the field commits its
      // text, as OK does.
      if (source.equals(txt) && un1 instanceof KeyEvent)
	return;
      if (source.equals(txt)) {
	this.dispose();
	parent.muiAction(this, txt.mygetText(),null);
      }
    }

    /**
     * Closing the window is reported the same way as Cancel.
     */
    public void windowClosing(WindowEvent evt) {
      parent.muiAction(this, new RefIntVar(0),null);
      super.windowClosing(evt);
    }
  }
}
