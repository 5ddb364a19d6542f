/*
 * Builds a non-modal dialog that shows JVM system properties, AWT toolkit screen data, program
 * arguments, heap figures and a key-name probe, each on its own card of a MuiCard. When
 * XXAP.okObscureRD() returns true it also builds a Style card of widget samples, per-library heap
 * rows and an R&D card of diagnostic buttons. The constructor creates every widget, lays it out,
 * shows the dialog and then starts a daemon thread running run(), which refreshes the memory
 * fields about once a second until stopp() sets thrdflag and interrupts it. User actions arrive
 * through muiAction, which tests the event source against each button or input field in turn.
 * dispose() and finalize() both go through stopp(), and the inner Memory and KeyID classes supply
 * a heap-exhaustion thread and a field that reports each pressed key's name.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.GridBagConstraints;
import java.util.Enumeration;
import java.util.Properties;

//-----------------------------------------------
// class XXAPJavaInfoDialog
//-----------------------------------------------
class XXAPJavaInfoDialog
        extends MuiDialog
        implements MuiInputee, Runnable
{
  /**
   * Free-heap readout. It is built with a null inputee, so it only displays values; the
   * constructor, the Run GC action and the refresher thread all write it through setVar.
   */
  protected MuiNumInput ni_freemem;
  /**
   * Total-heap readout, written at the same points as ni_freemem so that the three memory fields
   * stay consistent with one another.
   */
  protected MuiNumInput ni_totalmem;
  /**
   * Used-heap readout, always computed as total minus free from a single pair of Runtime reads, so
   * it cannot disagree with the two fields beside it.
   */
  protected MuiNumInput ni_usedmem;
  /**
   * Code-point entry on the R&D card. Because it is built with this dialog as its inputee, each
   * change reaches muiAction, which writes the matching character into txt_unicode.
   */
  protected MuiNumInput ni_unicode;
  /**
   * Holds two entries per library reported by XXAPInit.getLibraryInfo: slot k*2 is the heap-used
   * field and slot k*2+1 is the heap-status field. It stays null unless okObscureRD() is true, and
   * both the layout code and run() test for null before using it.
   */
  protected MuiNumInput[] ni_libinfo;
  /**
   * The only action button built in every configuration. The other buttons below are created only
   * under okObscureRD(); when they stay null, s.equals(null) in muiAction is false, so their
   * branches never run.
   */
  protected MuiButton btn_gc;
  protected MuiButton btn_exercisemem;
  protected MuiButton btn_listthrd;
  protected MuiButton btn_timekey;
  protected MuiButton btn_listwind;
  protected MuiButton btn_drawwind;
  protected MuiButton btn_hideshow;
  protected MuiButton btn_setSHOW;
  protected MuiButton btn_setHIDE;
  protected MuiButton btn_listprop;
  protected MuiButton btn_updatethreads;
  protected MuiButton btn_stopthread;
  protected MuiButton btn_traceCalls0;
  protected MuiButton btn_traceCalls1;
  protected MuiButton btn_pixelmem0;
  protected MuiButton btn_pixelmem1;
  protected MuiTextInput txt_unicode;
  /**
   * Thread picker on the R&D card. Each item's value is the Thread object itself, which is why
   * muiAction casts both the event payload and getTheVar().get() to Thread.
   */
  protected MuiLostInput lst_threads;
  /**
   * Priority of the selected thread, limited by its constraint to 1 through 10. Edits reach
   * muiAction, which applies the value to the thread and then reads it back.
   */
  protected MuiNumInput ni_threadprio;

  /**
   * A KeyID field on the Info card that posts the name of each pressed key as an advisory message.
   */
  protected MuiTextField txt_keyid;
  /**
   * Message pattern with a {0} slot that KeyID.keyPressed fills with the key name. It is assigned
   * in the constructor before the KeyID field is created.
   */
  protected Frase mesgKey;

  /**
   * Style-sample widgets. Each kind of input comes in left, rite and over groups with active,
   * view, inactive and reject variants. They are built and placed on the Style card only when
   * okObscureRD() is true; otherwise they stay null.
   */
  protected MuiNumInput	ni_styleleftactive;
  protected MuiNumInput	ni_styleleftview;
  protected MuiNumInput	ni_styleleftinactive;
  protected MuiNumInput	ni_styleleftreject1;
  protected MuiNumInput	ni_styleriteactive;
  protected MuiNumInput	ni_styleriteview;
  protected MuiNumInput	ni_styleriteinactive;
  protected MuiNumInput	ni_styleritereject1;
  protected MuiNumInput	ni_styleoveractive;
  protected MuiNumInput	ni_styleoverview;
  protected MuiNumInput	ni_styleoverinactive;
  protected MuiNumInput	ni_styleoverreject1;

  protected MuiTextInput txt_styleleftactive;
  protected MuiTextInput txt_styleleftview;
  protected MuiTextInput txt_styleleftinactive;
  protected MuiTextInput txt_styleleftreject1;
  protected MuiTextInput txt_styleleftreject0;
  protected MuiTextInput txt_styleriteactive;
  protected MuiTextInput txt_styleriteview;
  protected MuiTextInput txt_styleriteinactive;
  protected MuiTextInput txt_styleritereject1;
  protected MuiTextInput txt_styleoveractive;
  protected MuiTextInput txt_styleoverview;
  protected MuiTextInput txt_styleoverinactive;
  protected MuiTextInput txt_styleoverreject1;

  protected MuiDoxInput dox_styleleftactive;
  protected MuiDoxInput dox_styleleftview;
  protected MuiDoxInput dox_styleleftinactive;
  protected MuiDoxInput dox_styleleftreject1;
  protected MuiDoxInput dox_styleleftreject0;
  protected MuiDoxInput dox_styleriteactive;
  protected MuiDoxInput dox_styleriteview;
  protected MuiDoxInput dox_styleriteinactive;
  protected MuiDoxInput dox_styleritereject1;
  protected MuiDoxInput dox_styleoveractive;
  protected MuiDoxInput dox_styleoverview;
  protected MuiDoxInput dox_styleoverinactive;
  protected MuiDoxInput dox_styleoverreject1;

  protected MuiListInput lst_styleleftactive;
  protected MuiListInput lst_styleleftview;
  protected MuiListInput lst_styleleftinactive;
  protected MuiListInput lst_styleleftreject1;
  protected MuiListInput lst_styleriteactive;
  protected MuiListInput lst_styleriteview;
  protected MuiListInput lst_styleriteinactive;
  protected MuiListInput lst_styleritereject1;
  protected MuiListInput lst_styleoveractive;
  protected MuiListInput lst_styleoverview;
  protected MuiListInput lst_styleoverinactive;
  protected MuiListInput lst_styleoverreject1;

  protected MuiOnInput on_styleleftactive;
  protected MuiOnInput on_styleleftview;
  protected MuiOnInput on_styleleftinactive;
  protected MuiOnInput on_styleleftreject1;
  protected MuiOnInput on_styleriteactive;
  protected MuiOnInput on_styleriteview;
  protected MuiOnInput on_styleriteinactive;
  protected MuiOnInput on_styleritereject1;
  protected MuiOnInput on_styleoveractive;
  protected MuiOnInput on_styleoverview;
  protected MuiOnInput on_styleoverinactive;
  protected MuiOnInput on_styleoverreject1;

  protected MuiGOnInput gon_styleleftactive;
  protected MuiGOnInput gon_styleleftview;
  protected MuiGOnInput gon_styleleftinactive;
  protected MuiGOnInput gon_styleleftreject1;
  protected MuiGOnInput gon_styleriteactive;
  protected MuiGOnInput gon_styleriteview;
  protected MuiGOnInput gon_styleriteinactive;
  protected MuiGOnInput gon_styleritereject1;
  protected MuiGOnInput gon_styleoveractive;
  protected MuiGOnInput gon_styleoverview;
  protected MuiGOnInput gon_styleoverinactive;
  protected MuiGOnInput gon_styleoverreject1;

  protected MuiTextAreaInput txta_styleleftactive;
  protected MuiTextAreaInput txta_styleleftview;
  protected MuiTextAreaInput txta_styleleftinactive;
  protected MuiTextAreaInput txta_styleleftreject1;
  protected MuiTextAreaInput txta_styleriteactive;
  protected MuiTextAreaInput txta_styleriteview;
  protected MuiTextAreaInput txta_styleriteinactive;
  protected MuiTextAreaInput txta_styleritereject1;
  protected MuiTextAreaInput txta_styleoveractive;
  protected MuiTextAreaInput txta_styleoverview;
  protected MuiTextAreaInput txta_styleoverinactive;
  protected MuiTextAreaInput txta_styleoverreject1;

  protected MuiOnBtnInput onb_styleleftactive;
  protected MuiOnBtnInput onb_styleleftview;
  protected MuiOnBtnInput onb_styleleftinactive;
  protected MuiOnBtnInput onb_styleleftreject1;
  protected MuiOnBtnInput onb_styleriteactive;
  protected MuiOnBtnInput onb_styleriteview;
  protected MuiOnBtnInput onb_styleriteinactive;
  protected MuiOnBtnInput onb_styleritereject1;
  protected MuiOnBtnInput onb_styleoveractive;
  protected MuiOnBtnInput onb_styleoverview;
  protected MuiOnBtnInput onb_styleoverinactive;
  protected MuiOnBtnInput onb_styleoverreject1;

  /**
   * Extra samples at the end of the Style card that compare how different input kinds, label
   * lengths and style values line up in one column.
   */
  protected MuiListInput lst_testalign;
  protected MuiNumInput	ni_testalign1;
  protected MuiNumInput	ni_testalign2;
  protected MuiNumInput	ni_testalign3;
  protected MuiNumInput	ni_testalign4;
  protected MuiNumInput	ni_testalign5;
  protected MuiNumInput	ni_testalign6;
  protected MuiTextInput txt_testalign;
  protected MuiOnBtnInput onb_testalign1;
  protected MuiOnBtnInput onb_testalign2;
  
  /**
   * Stop request for the refresher thread. It is volatile so that a value set by stopp() on
   * another thread is seen by the loop in run() without locking.
   */
  protected volatile boolean thrdflag = false;
  /**
   * The refresher thread started at the end of the constructor. stopp() reads it into a local
   * before use and sets it to null once the thread has been joined.
   */
  protected volatile Thread thrd = null;
  /**
   * Native pixel buffer allocated by the Allocate Pixel Mem button. It is released by Free Pixel
   * Mem or by dispose(), and it is null while nothing is held.
   */
  protected JpixelMem pixelmem = null;
  /**
   * Standard close button, created only when XXAP.guiExplicitCloseButton() is true. Otherwise null
   * is what gets passed to the south MuiFlowPanel.
   */
  protected MuiStdBtn btn_std;

  public XXAPJavaInfoDialog(MuiFrame parent, MuiInputee main)
  {
    super(parent, main, "Java System Info", false, 100);

    // Phrase table looked up by this class. It is passed to setTitle and to every labelled widget,
    // box and card, so each visible string goes through it.
    MoiFrases frases = new MoiFrases(this.getClass());

    setTitle(frases, "Java System Info");
    // Column panel that collects the style samples. It is wrapped in a scroll panel and added as
    // the Style card only under okObscureRD(), so it stays empty and unused otherwise.
    MuiPanel panel = new MuiPanel(new GridBagLayout());
    if (XXAP.okObscureRD())
    {
      // Text-input samples. The boolean argument differs between active and inactive variants, and
      // each widget gets the same pair of inactive and active tip phrases.
      txt_styleleftactive = new MuiTextInput(this, frases, "Active", new RefStringVar("Active"), MuiStyle.intWidth, true, 48);
      txt_styleleftinactive = new MuiTextInput(this, frases, "Inactive", new RefStringVar("Inactive"), MuiStyle.intWidth, false, 48);
      txt_styleleftview = new MuiTextInput(this, frases, "Display", new RefStringVar("Display"), MuiStyle.intWidth, false, 51);
      txt_styleleftreject1 = new MuiTextInput(this, frases, "ActiveReject", new RefStringVar("ActiveReject"), MuiStyle.intWidth, true, 53);
      txt_styleleftreject0 = new MuiTextInput(this, frases, "InactiveReject", new RefStringVar("InactiveReject"), MuiStyle.intWidth, false, 53);
      txt_styleleftactive.setTip(frases, "Inactive tip", "Active tip");
      txt_styleleftinactive.setTip(frases, "Inactive tip", "Active tip");
      txt_styleleftview.setTip(frases, "Inactive tip", "Active tip");
      txt_styleleftreject0.setTip(frases, "Inactive tip", "Active tip");
      txt_styleleftreject1.setTip(frases, "Inactive tip", "Active tip");
      txt_styleriteactive = new MuiTextInput(this, frases, "Active", new RefStringVar("Active"), MuiStyle.intWidth, true, 16);
      txt_styleriteinactive = new MuiTextInput(this, frases, "Inactive", new RefStringVar("Inactive"), MuiStyle.intWidth, false, 16);
      txt_styleriteview = new MuiTextInput(this, frases, "Display", new RefStringVar("Display"), MuiStyle.intWidth, false, 19);
      txt_styleritereject1 = new MuiTextInput(this, frases, "Reject", new RefStringVar("Reject"), MuiStyle.intWidth, true, 21);
      txt_styleriteactive.setTip(frases, "Inactive tip", "Active tip");
      txt_styleriteinactive.setTip(frases, "Inactive tip", "Active tip");
      txt_styleriteview.setTip(frases, "Inactive tip", "Active tip");
      txt_styleritereject1.setTip(frases, "Inactive tip", "Active tip");
      txt_styleoveractive = new MuiTextInput(this, frases, "Active", new RefStringVar("Active"), MuiStyle.intWidth, true, 32);
      txt_styleoverinactive = new MuiTextInput(this, frases, "Inactive", new RefStringVar("Inactive"), MuiStyle.intWidth, false, 32);
      txt_styleoverview = new MuiTextInput(this, frases, "Display", new RefStringVar("Display"), MuiStyle.intWidth, false, 35);
      txt_styleoverreject1 = new MuiTextInput(this, frases, "Reject", new RefStringVar("Reject"), MuiStyle.intWidth, true, 37);
      txt_styleoveractive.setTip(frases, "Inactive tip", "Active tip");
      txt_styleoverinactive.setTip(frases, "Inactive tip", "Active tip");
      txt_styleoverview.setTip(frases, "Inactive tip", "Active tip");
      txt_styleoverreject1.setTip(frases, "Inactive tip", "Active tip");
      // Two-choice samples, each with items 0 and 1. The GridLayout(1, 0) applied below puts all
      // items in one row with as many columns as there are items.
      dox_styleleftactive = new MuiDoxInput(this, new RefIntVar(0), -1, true, 131120);
      dox_styleleftactive.addItem(frases, "Active 0", 0, true);
      dox_styleleftactive.addItem(frases, "Active 1", 1, true);
      dox_styleleftinactive = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131120);
      dox_styleleftinactive.addItem(frases, "Inactive 0", 0, true);
      dox_styleleftinactive.addItem(frases, "Inactive 1", 1, true);
      dox_styleleftview = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131123);
      dox_styleleftview.addItem(frases, "Display 0", 0, true);
      dox_styleleftview.addItem(frases, "Display 1", 1, true);
      dox_styleleftreject1 = new MuiDoxInput(this, new RefIntVar(0), -1, true, 131125);
      dox_styleleftreject1.addItem(frases, "ActiveReject 0", 0, true);
      dox_styleleftreject1.addItem(frases, "ActiveReject 1", 1, true);
      dox_styleleftreject0 = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131125);
      dox_styleleftreject0.addItem(frases, "InactiveReject 0", 0, true);
      dox_styleleftreject0.addItem(frases, "InactiveReject 1", 1, true);
      dox_styleleftactive.setLayout(new GridLayout(1, 0));
      dox_styleleftinactive.setLayout(new GridLayout(1, 0));
      dox_styleleftview.setLayout(new GridLayout(1, 0));
      dox_styleleftreject1.setLayout(new GridLayout(1, 0));
      dox_styleleftreject0.setLayout(new GridLayout(1, 0));
      dox_styleleftactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleleftactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleleftinactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleleftinactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleleftview.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleleftview.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleleftreject1.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleleftreject1.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleleftreject0.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleleftreject0.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleriteactive = new MuiDoxInput(this, new RefIntVar(0), -1, true, 131088);
      dox_styleriteactive.addItem(frases, "Active 0", 0, true);
      dox_styleriteactive.addItem(frases, "Active 1", 1, true);
      dox_styleriteinactive = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131088);
      dox_styleriteinactive.addItem(frases, "Inactive 0", 0, true);
      dox_styleriteinactive.addItem(frases, "Inactive 1", 1, true);
      dox_styleriteview = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131091);
      dox_styleriteview.addItem(frases, "Display 0", 0, true);
      dox_styleriteview.addItem(frases, "Display 1", 1, true);
      dox_styleritereject1 = new MuiDoxInput(this, new RefIntVar(0), -1, true, 131093);
      dox_styleritereject1.addItem(frases, "Reject 0", 0, true);
      dox_styleritereject1.addItem(frases, "Reject 1", 1, true);
      dox_styleriteactive.setLayout(new GridLayout(1, 0));
      dox_styleriteinactive.setLayout(new GridLayout(1, 0));
      dox_styleriteview.setLayout(new GridLayout(1, 0));
      dox_styleritereject1.setLayout(new GridLayout(1, 0));
      dox_styleriteactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleriteactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleriteinactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleriteinactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleriteview.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleriteview.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleritereject1.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleritereject1.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleoveractive = new MuiDoxInput(this, new RefIntVar(0), -1, true, 131104);
      dox_styleoveractive.addItem(frases, "Active 0", 0, true);
      dox_styleoveractive.addItem(frases, "Active 1", 1, true);
      dox_styleoverinactive = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131104);
      dox_styleoverinactive.addItem(frases, "Inactive 0", 0, true);
      dox_styleoverinactive.addItem(frases, "Inactive 1", 1, true);
      dox_styleoverview = new MuiDoxInput(this, new RefIntVar(0), -1, false, 131107);
      dox_styleoverview.addItem(frases, "Display 0", 0, true);
      dox_styleoverview.addItem(frases, "Display 1", 1, true);
      dox_styleoverreject1 = new MuiDoxInput(this, new RefIntVar(0), -1, true, 131109);
      dox_styleoverreject1.addItem(frases, "Reject 0", 0, true);
      dox_styleoverreject1.addItem(frases, "Reject 1", 1, true);
      dox_styleoveractive.setLayout(new GridLayout(1, 0));
      dox_styleoverinactive.setLayout(new GridLayout(1, 0));
      dox_styleoverview.setLayout(new GridLayout(1, 0));
      dox_styleoverreject1.setLayout(new GridLayout(1, 0));
      dox_styleoveractive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleoveractive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleoverinactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleoverinactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleoverview.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleoverview.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      dox_styleoverreject1.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      dox_styleoverreject1.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      // Drop-down samples whose two items are added with a null phrase table, so the raw texts "0"
      // and "1" are used. Each sample gets a widget tip plus a separate tip per item index.
      lst_styleleftactive = new MuiListInput(this, new RefIntVar(0), frases, "Active", MuiStyle.intWidth, true, 48);
      lst_styleleftactive.addItem(null, "0", 0);
      lst_styleleftactive.addItem(null, "1", 1);
      lst_styleleftinactive = new MuiListInput(this, new RefIntVar(0), frases, "Inactive", MuiStyle.intWidth, false, 48);
      lst_styleleftinactive.addItem(null, "0", 0);
      lst_styleleftinactive.addItem(null, "1", 1);
      lst_styleleftview = new MuiListInput(this, new RefIntVar(0), frases, "Display", MuiStyle.intWidth, false, 51);
      lst_styleleftview.addItem(null, "0", 0);
      lst_styleleftview.addItem(null, "1", 1);
      lst_styleleftreject1 = new MuiListInput(this, new RefIntVar(0), frases, "Reject", MuiStyle.intWidth, true, 53);
      lst_styleleftreject1.addItem(null, "0", 0);
      lst_styleleftreject1.addItem(null, "1", 1);
      lst_styleleftactive.setTip(frases, "Inactive tip", "Active tip");
      lst_styleleftactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleleftactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleleftinactive.setTip(frases, "Inactive tip", "Active tip");
      lst_styleleftinactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleleftinactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleleftview.setTip(frases, "Inactive tip", "Active tip");
      lst_styleleftview.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleleftview.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleleftreject1.setTip(frases, "Inactive tip", "Active tip");
      lst_styleleftreject1.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleleftreject1.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleriteactive = new MuiListInput(this, new RefIntVar(0), frases, "Active", MuiStyle.intWidth, true, 16);
      lst_styleriteactive.addItem(null, "0", 0);
      lst_styleriteactive.addItem(null, "1", 1);
      lst_styleriteinactive = new MuiListInput(this, new RefIntVar(0), frases, "Inactive", MuiStyle.intWidth, false, 16);
      lst_styleriteinactive.addItem(null, "0", 0);
      lst_styleriteinactive.addItem(null, "1", 1);
      lst_styleriteview = new MuiListInput(this, new RefIntVar(0), frases, "Display", MuiStyle.intWidth, false, 19);
      lst_styleriteview.addItem(null, "0", 0);
      lst_styleriteview.addItem(null, "1", 1);
      lst_styleritereject1 = new MuiListInput(this, new RefIntVar(0), frases, "Reject", MuiStyle.intWidth, true, 21);
      lst_styleritereject1.addItem(null, "0", 0);
      lst_styleritereject1.addItem(null, "1", 1);
      lst_styleriteactive.setTip(frases, "Inactive tip", "Active tip");
      lst_styleriteactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleriteactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleriteinactive.setTip(frases, "Inactive tip", "Active tip");
      lst_styleriteinactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleriteinactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleriteview.setTip(frases, "Inactive tip", "Active tip");
      lst_styleriteview.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleriteview.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleritereject1.setTip(frases, "Inactive tip", "Active tip");
      lst_styleritereject1.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleritereject1.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleoveractive = new MuiListInput(this, new RefIntVar(0), frases, "Active", MuiStyle.intWidth, true, 32);
      lst_styleoveractive.addItem(null, "0", 0);
      lst_styleoveractive.addItem(null, "1", 1);
      lst_styleoverinactive = new MuiListInput(this, new RefIntVar(0), frases, "Inactive", MuiStyle.intWidth, false, 32);
      lst_styleoverinactive.addItem(null, "0", 0);
      lst_styleoverinactive.addItem(null, "1", 1);
      lst_styleoverview = new MuiListInput(this, new RefIntVar(0), frases, "Display", MuiStyle.intWidth, false, 35);
      lst_styleoverview.addItem(null, "0", 0);
      lst_styleoverview.addItem(null, "1", 1);
      lst_styleoverreject1 = new MuiListInput(this, new RefIntVar(0), frases, "Reject", MuiStyle.intWidth, true, 37);
      lst_styleoverreject1.addItem(null, "0", 0);
      lst_styleoverreject1.addItem(null, "1", 1);
      lst_styleoveractive.setTip(frases, "Inactive tip", "Active tip");
      lst_styleoveractive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleoveractive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleoverinactive.setTip(frases, "Inactive tip", "Active tip");
      lst_styleoverinactive.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleoverinactive.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleoverview.setTip(frases, "Inactive tip", "Active tip");
      lst_styleoverview.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleoverview.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      lst_styleoverreject1.setTip(frases, "Inactive tip", "Active tip");
      lst_styleoverreject1.setTip(frases, "Inactive tip 0", "Active tip 0", 0);
      lst_styleoverreject1.setTip(frases, "Inactive tip 1", "Active tip 1", 1);
      // On/off samples bound to RefIntVar(1), each with a single widget tip. The rite and over
      // groups below repeat the same pattern with their own style values.
      on_styleleftactive = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Active", true, true, 48);
      on_styleleftinactive = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Inactive", true, false, 48);
      on_styleleftview = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Display", true, false, 51);
      on_styleleftreject1 = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Reject", true, true, 53);
      on_styleleftactive.setTip(frases, "Inactive tip", "Active tip");
      on_styleleftinactive.setTip(frases, "Inactive tip", "Active tip");
      on_styleleftview.setTip(frases, "Inactive tip", "Active tip");
      on_styleleftreject1.setTip(frases, "Inactive tip", "Active tip");
      on_styleriteactive = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Active", true, true, 16);
      on_styleriteinactive = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Inactive", true, false, 16);
      on_styleriteview = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Display", true, false, 19);
      on_styleritereject1 = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Reject", true, true, 21);
      on_styleriteactive.setTip(frases, "Inactive tip", "Active tip");
      on_styleriteinactive.setTip(frases, "Inactive tip", "Active tip");
      on_styleriteview.setTip(frases, "Inactive tip", "Active tip");
      on_styleritereject1.setTip(frases, "Inactive tip", "Active tip");
      on_styleoveractive = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Active", true, true, 32);
      on_styleoverinactive = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Inactive", true, false, 32);
      on_styleoverview = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Display", true, false, 35);
      on_styleoverreject1 = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Reject", true, true, 37);
      on_styleoveractive.setTip(frases, "Inactive tip", "Active tip");
      on_styleoverinactive.setTip(frases, "Inactive tip", "Active tip");
      on_styleoverview.setTip(frases, "Inactive tip", "Active tip");
      on_styleoverreject1.setTip(frases, "Inactive tip", "Active tip");
      // Two-row text-area samples in the same left, rite and over groups as the single-line text
      // inputs.
      txta_styleleftactive = new MuiTextAreaInput(this, frases, "Active", new RefStringVar("Active"), 2, MuiStyle.intWidth, true, 48);
      txta_styleleftinactive = new MuiTextAreaInput(this, frases, "Inactive", new RefStringVar("Inactive"), 2, MuiStyle.intWidth, false, 48);
      txta_styleleftview = new MuiTextAreaInput(this, frases, "Display", new RefStringVar("Display"), 2, MuiStyle.intWidth, false, 51);
      txta_styleleftreject1 = new MuiTextAreaInput(this, frases, "Reject", new RefStringVar("Reject"), 2, MuiStyle.intWidth, true, 53);
      txta_styleleftactive.setTip(frases, "Inactive tip", "Active tip");
      txta_styleleftinactive.setTip(frases, "Inactive tip", "Active tip");
      txta_styleleftview.setTip(frases, "Inactive tip", "Active tip");
      txta_styleleftreject1.setTip(frases, "Inactive tip", "Active tip");
      txta_styleriteactive = new MuiTextAreaInput(this, frases, "Active", new RefStringVar("Active"), 2, MuiStyle.intWidth, true, 16);
      txta_styleriteinactive = new MuiTextAreaInput(this, frases, "Inactive", new RefStringVar("Inactive"), 2, MuiStyle.intWidth, false, 16);
      txta_styleriteview = new MuiTextAreaInput(this, frases, "Display", new RefStringVar("Display"), 2, MuiStyle.intWidth, false, 19);
      txta_styleritereject1 = new MuiTextAreaInput(this, frases, "Reject", new RefStringVar("Reject"), 2, MuiStyle.intWidth, true, 21);
      txta_styleriteactive.setTip(frases, "Inactive tip", "Active tip");
      txta_styleriteinactive.setTip(frases, "Inactive tip", "Active tip");
      txta_styleriteview.setTip(frases, "Inactive tip", "Active tip");
      txta_styleritereject1.setTip(frases, "Inactive tip", "Active tip");
      txta_styleoveractive = new MuiTextAreaInput(this, frases, "Active", new RefStringVar("Active"), 2, MuiStyle.intWidth, true, 32);
      txta_styleoverinactive = new MuiTextAreaInput(this, frases, "Inactive", new RefStringVar("Inactive"), 2, MuiStyle.intWidth, false, 32);
      txta_styleoverview = new MuiTextAreaInput(this, frases, "Display", new RefStringVar("Display"), 2, MuiStyle.intWidth, false, 35);
      txta_styleoverreject1 = new MuiTextAreaInput(this, frases, "Reject", new RefStringVar("Reject"), 2, MuiStyle.intWidth, true, 37);
      txta_styleoveractive.setTip(frases, "Inactive tip", "Active tip");
      txta_styleoverinactive.setTip(frases, "Inactive tip", "Active tip");
      txta_styleoverview.setTip(frases, "Inactive tip", "Active tip");
      txta_styleoverreject1.setTip(frases, "Inactive tip", "Active tip");
      // Grouped on/off samples whose two items are laid out in one row, matching the two-choice
      // samples above.
      gon_styleleftactive = new MuiGOnInput(this, new RefIntVar(0), true, 48);
      gon_styleleftactive.addItem(frases, "Active 0", 0, -1, true);
      gon_styleleftactive.addItem(frases, "Active 1", 1, -1, true);
      gon_styleleftinactive = new MuiGOnInput(this, new RefIntVar(0), false, 48);
      gon_styleleftinactive.addItem(frases, "Inactive 0", 0, -1, true);
      gon_styleleftinactive.addItem(frases, "Inactive 1", 1, -1, true);
      gon_styleleftview = new MuiGOnInput(this, new RefIntVar(0), false, 51);
      gon_styleleftview.addItem(frases, "Display 0", 0, -1, true);
      gon_styleleftview.addItem(frases, "Display 1", 1, -1, true);
      gon_styleleftreject1 = new MuiGOnInput(this, new RefIntVar(0), true, 53);
      gon_styleleftreject1.addItem(frases, "Reject 0", 0, -1, true);
      gon_styleleftreject1.addItem(frases, "Reject 1", 1, -1, true);
      gon_styleleftactive.setLayout(new GridLayout(1, 0));
      gon_styleleftinactive.setLayout(new GridLayout(1, 0));
      gon_styleleftview.setLayout(new GridLayout(1, 0));
      gon_styleleftreject1.setLayout(new GridLayout(1, 0));
      gon_styleriteactive = new MuiGOnInput(this, new RefIntVar(0), true, 16);
      gon_styleriteactive.addItem(frases, "Active 0", 0, -1, true);
      gon_styleriteactive.addItem(frases, "Active 1", 1, -1, true);
      gon_styleriteinactive = new MuiGOnInput(this, new RefIntVar(0), false, 16);
      gon_styleriteinactive.addItem(frases, "Inactive 0", 0, -1, true);
      gon_styleriteinactive.addItem(frases, "Inactive 1", 1, -1, true);
      gon_styleriteview = new MuiGOnInput(this, new RefIntVar(0), false, 19);
      gon_styleriteview.addItem(frases, "Display 0", 0, -1, true);
      gon_styleriteview.addItem(frases, "Display 1", 1, -1, true);
      gon_styleritereject1 = new MuiGOnInput(this, new RefIntVar(0), true, 21);
      gon_styleritereject1.addItem(frases, "Reject 0", 0, -1, true);
      gon_styleritereject1.addItem(frases, "Reject 1", 1, -1, true);
      gon_styleriteactive.setLayout(new GridLayout(1, 0));
      gon_styleriteinactive.setLayout(new GridLayout(1, 0));
      gon_styleriteview.setLayout(new GridLayout(1, 0));
      gon_styleritereject1.setLayout(new GridLayout(1, 0));
      gon_styleoveractive = new MuiGOnInput(this, new RefIntVar(0), true, 32);
      gon_styleoveractive.addItem(frases, "Active 0", 0, -1, true);
      gon_styleoveractive.addItem(frases, "Active 1", 1, -1, true);
      gon_styleoverinactive = new MuiGOnInput(this, new RefIntVar(0), false, 32);
      gon_styleoverinactive.addItem(frases, "Inactive 0", 0, -1, true);
      gon_styleoverinactive.addItem(frases, "Inactive 1", 1, -1, true);
      gon_styleoverview = new MuiGOnInput(this, new RefIntVar(0), false, 35);
      gon_styleoverview.addItem(frases, "Display 0", 0, -1, true);
      gon_styleoverview.addItem(frases, "Display 1", 1, -1, true);
      gon_styleoverreject1 = new MuiGOnInput(this, new RefIntVar(0), true, 37);
      gon_styleoverreject1.addItem(frases, "Reject 0", 0, -1, true);
      gon_styleoverreject1.addItem(frases, "Reject 1", 1, -1, true);
      gon_styleoveractive.setLayout(new GridLayout(1, 0));
      gon_styleoverinactive.setLayout(new GridLayout(1, 0));
      gon_styleoverview.setLayout(new GridLayout(1, 0));
      gon_styleoverreject1.setLayout(new GridLayout(1, 0));
      // Number-input samples that start at 99, are limited to 0 through 100, show base-10 text and
      // step by 1.
      ni_styleleftactive = new MuiNumInput(this, frases, "Active", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, true, 269549616);
      ni_styleleftinactive = new MuiNumInput(this, frases, "Inactive", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, false, 269549616);
      ni_styleleftview = new MuiNumInput(this, frases, "Display", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, false, 269549619);
      ni_styleleftreject1 = new MuiNumInput(this, frases, "Reject", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, true, 269549621);
      ni_styleleftactive.setTip(frases, "inactive tip", "active tip");
      ni_styleleftinactive.setTip(frases, "inactive tip", "active tip");
      ni_styleleftview.setTip(frases, "inactive tip", "active tip");
      ni_styleleftreject1.setTip(frases, "inactive tip", "active tip");
      ni_styleriteactive = new MuiNumInput(this, frases, "Active", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, true, 269549584);
      ni_styleriteinactive = new MuiNumInput(this, frases, "Inactive", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, false, 269549584);
      ni_styleriteview = new MuiNumInput(this, frases, "Display", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, false, 269549587);
      ni_styleritereject1 = new MuiNumInput(this, frases, "Reject", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, true, 269549589);
      ni_styleriteactive.setTip(frases, "inactive tip", "active tip");
      ni_styleriteinactive.setTip(frases, "inactive tip", "active tip");
      ni_styleriteview.setTip(frases, "inactive tip", "active tip");
      ni_styleritereject1.setTip(frases, "inactive tip", "active tip");
      ni_styleoveractive = new MuiNumInput(this, frases, "Active", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, true, 269549600);
      ni_styleoverinactive = new MuiNumInput(this, frases, "Inactive", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, false, 269549600);
      ni_styleoverview = new MuiNumInput(this, frases, "Display", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, false, 269549603);
      ni_styleoverreject1 = new MuiNumInput(this, frases, "Reject", null, new RefIntVar(99), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, true, 269549605);
      ni_styleoveractive.setTip(frases, "inactive tip", "active tip");
      ni_styleoverinactive.setTip(frases, "inactive tip", "active tip");
      ni_styleoverview.setTip(frases, "inactive tip", "active tip");
      ni_styleoverreject1.setTip(frases, "inactive tip", "active tip");
      // Button-style on/off samples. They are added later with smaller insets between variants
      // than between groups.
      onb_styleleftactive = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Active", true, true, 48);
      onb_styleleftinactive = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Inactive", true, false, 48);
      onb_styleleftview = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Display", true, false, 51);
      onb_styleleftreject1 = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Reject", true, true, 53);
      onb_styleleftactive.setTip(frases, "Inactive tip", "Active tip");
      onb_styleleftinactive.setTip(frases, "Inactive tip", "Active tip");
      onb_styleleftview.setTip(frases, "Inactive tip", "Active tip");
      onb_styleleftreject1.setTip(frases, "Inactive tip", "Active tip");
      onb_styleriteactive = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Active", true, true, 16);
      onb_styleriteinactive = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Inactive", true, false, 16);
      onb_styleriteview = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Display", true, false, 19);
      onb_styleritereject1 = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Reject", true, true, 21);
      onb_styleriteactive.setTip(frases, "Inactive tip", "Active tip");
      onb_styleriteinactive.setTip(frases, "Inactive tip", "Active tip");
      onb_styleriteview.setTip(frases, "Inactive tip", "Active tip");
      onb_styleritereject1.setTip(frases, "Inactive tip", "Active tip");
      onb_styleoveractive = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Active", true, true, 32);
      onb_styleoverinactive = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Inactive", true, false, 32);
      onb_styleoverview = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Display", true, false, 35);
      onb_styleoverreject1 = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Reject", true, true, 37);
      onb_styleoveractive.setTip(frases, "Inactive tip", "Active tip");
      onb_styleoverinactive.setTip(frases, "Inactive tip", "Active tip");
      onb_styleoverview.setTip(frases, "Inactive tip", "Active tip");
      onb_styleoverreject1.setTip(frases, "Inactive tip", "Active tip");
      // Alignment probes: a list, a text input and number inputs that differ only in style value,
      // optional step control and label length.
      lst_testalign = new MuiListInput(this, new RefIntVar(0), frases, "Align ?", MuiStyle.intWidth, true, 48);
      lst_testalign.addItem(null, "0", 0);
      lst_testalign.addItem(null, "1", 1);
      txt_testalign = new MuiTextInput(this, frases, "Align ?", new RefStringVar("Active"), MuiStyle.intWidth, true, 56);
      // This probe passes null for both the constraint and the step object, unlike the probes that
      // follow it, and has no inputee, so it is display-only.
      ni_testalign1 = new MuiNumInput(null, frases, "Align ?", null, new RefIntVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth, 8);
      ni_testalign2 = new MuiNumInput(null, frases, "Align ?", null, new RefIntVar(0), null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 65536);
      ni_testalign3 = new MuiNumInput(null, frases, "Align ?", null, new RefIntVar(0), null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 131072);
      ni_testalign4 = new MuiNumInput(null, frases, "Align ?", null, new RefIntVar(0), null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 65568);
      // Uses a twenty-character label, made by repeating 'A', to check alignment against the short
      // "Align ?" labels.
      ni_testalign5 = new MuiNumInput(null, frases, StringX.repeatedChars('A', 20), null, new RefIntVar(0), null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 65568);
      ni_testalign6 = new MuiNumInput(null, frases, StringX.repeatedChars('A', 20), null, new RefIntVar(0), null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 262176);
      // The two button probes differ only in the width argument, MuiStyle.intWidth or 0, so that
      // they can be compared.
      onb_testalign1 = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Active", MuiStyle.intWidth, true, true, 56);
      onb_testalign2 = new MuiOnBtnInput(this, new RefIntVar(1), -1, 1, frases, "Active", 0, true, true, 56);
      // Every sample goes into column 0 of the style panel, anchored east. The first widget of
      // each group gets the inset from getScaledVerticalInsets(100), which sets the groups apart.
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleleftreject0);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, dox_styleoverreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, gon_styleoverreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_styleoverreject1);
      // Number inputs are added in two parts: the input itself, then the component from
      // getScrollPot(), each filled horizontally on its own row.
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftactive.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftinactive.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftview.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleleftreject1.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleriteactive.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleriteinactive.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleriteview.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleritereject1.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoveractive.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoverinactive.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoverview.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoverreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_styleoverreject1.getScrollPot());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, on_styleoverreject1);
      // Button-style samples use an inset of 100 for the first of each group and 50 for the rest,
      // because their variants need spacing between rows.
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleleftinactive, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleleftview, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleleftreject1, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleriteinactive, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleriteview, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleritereject1, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleoverinactive, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleoverview, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_styleoverreject1, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleleftreject0);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_styleoverreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleleftactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleleftinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleleftview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleleftreject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleriteactive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleriteinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleriteview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleritereject1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleoveractive, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleoverinactive);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleoverview);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txta_styleoverreject1);
      // The alignment probes follow the last group, with a group inset above the first probe only.
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_testalign4, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testalign);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_testalign);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_testalign1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_testalign2);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_testalign3);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_testalign5);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_testalign6);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, onb_testalign1);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, onb_testalign2);
    }
    //
    // Tab 1: Java Properties
    //
    Properties props = System.getProperties();
    // Copies the property names into an array sized by props.size(), in whatever order the
    // enumeration returns them.
    Enumeration enames = props.propertyNames();
    String[] keys = new String[props.size()];
    for(int i = 0; enames.hasMoreElements(); ++i)
      keys[i] = (String)enames.nextElement();
    // order the key names
    int swapped;
    // Bubble sort that remembers where the last swap happened. Everything after that point is
    // already in order, so the next pass scans only up to it, and a pass with no swap leaves
    // swapped at -1, which ends the loop. Example with keys c, a, b: the first pass swaps twice to
    // give a, b, c with swapped=1; the second pass finds no swap and stops. With zero or one key,
    // lastswap is at most 0 and no pass runs.
    for(int lastswap = keys.length-1; (lastswap > 0); lastswap = swapped)
    {
      swapped = -1;
      for(int b = 0 ; b <= lastswap-1; b ++)
      {
        // String.compareTo orders by UTF-16 code units, so all upper-case names sort before
        // lower-case ones, for example "Z" before "a".
        if(keys[b+0].compareTo(keys[b+1]) > 0)
        {
          String t = keys[b+0]; keys[b+0] = keys[b+1]; keys[b+1] = t;
          swapped = b;
        }
      }
    }

    // Names and values go into two separate panels, added in the same order. The i-th label in
    // each panel therefore refers to the same property.
    MuiPanel panel1 = new MuiPanel(new GridBagLayout());
    MuiPanel panel2 = new MuiPanel(new GridBagLayout());
    for(int i = 0; i < keys.length; ++i)
    {
      AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(keys[i]));
      // Values pass through escapeString, so control characters or non-ASCII text show both as raw
      // text and in an escaped form.
      AwtX.gridBagAdd(panel2, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(escapeString(props.getProperty(keys[i]))));
    }
    //
    // Tab 2: Java Toolkit
    //
    Toolkit tk = Toolkit.getDefaultToolkit();
    // panel3 holds right-aligned names and panel4 holds left-aligned values for the toolkit
    // figures added below, row by row in matching order.
    MuiPanel panel3 = new MuiPanel(new GridBagLayout());
    MuiPanel panel4 = new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, new Label("Toolkit.ScreenSize"));
    // Calls getScreenSize() twice and shows the result as "width,height".
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(Integer.toString(tk.getScreenSize().width)+","+Integer.toString(tk.getScreenSize().height)));

    AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, new Label("Toolkit.ScreenResolution"));
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(Integer.toString(tk.getScreenResolution())+" dots-per-inch"));
    
    AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, new Label("Toolkit.MaximumCursorColors"));
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(Integer.toString(tk.getMaximumCursorColors())));

    AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, new Label("Toolkit.ColorModel.PixelSize"));
    // Bits per pixel of the default toolkit's color model.
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(Integer.toString(tk.getColorModel().getPixelSize())));
    
    //
    // Tab 3: Program Arguments
    //
    MuiPanel panel5 = new MuiPanel(new GridBagLayout());
    MuiPanel panel6 = new MuiPanel(new GridBagLayout());
    // One row per entry of XXAP.rawArgs, labelled "args[i]" and escaped in the same way as the
    // property values.
    for(int i = 0; i < XXAP.rawArgs.length; ++i)
    {
      AwtX.gridBagAdd(panel5, 0, -1, 1, 1, GridBagConstraints.EAST, new Label("args["+i+"]"));
      AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(escapeString(XXAP.rawArgs[i])));
    }

    if (XXAP.okObscureRD())
    {
      int size = 0;
      // Counts libraries by asking getLibraryInfo for index 0, 1, 2 and so on until it returns
      // null; the loop body is empty.
      for(; XXAPInit.getLibraryInfo(size, XXAP.okObscureRD()) != null ; ++size);
      // Two fields per library, so with three libraries the array has six slots, 0 through 5.
      ni_libinfo = new MuiNumInput[size*2];
      String[] info;
      for(int k = 0; k < size; ++k)
      {
        info = XXAPInit.getLibraryInfo(k, XXAP.okObscureRD());
        // Stops filling early if the answer becomes null before the counted size is reached; any
        // slots not reached stay null.
        if (info == null) break;
        // The heap-used field takes info[0] as its label and shows its value through
        // MoiStrLongBytes. run() later fills it from info[3].
        ni_libinfo[k*2+0] = new MuiNumInput(null, frases, info[0], info[0] + " Heap: Used"
                      , new RefLongVar(0), null, new MoiStrLongBytes(3, 15, 4, 1), null, MuiStyle.intWidth, 3);
        // The heap-status field has a blank two-space label so that it reads as the second half of
        // the library's row. run() later fills it from info[2].
        ni_libinfo[k*2+1] = new MuiNumInput(null, frases, "  ", info[0] + " Heap: Status"
                      , new RefLongVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
      }
    }
    //
    // Tab 4: Memory
    //
    Runtime runtime = Runtime.getRuntime();
    // Initial readings taken at construction time. For example, with 256 MB total and 64 MB free,
    // the used field starts at 192 MB.
    ni_freemem = new MuiNumInput(null, frases, "Free Memory", null
                , new RefLongVar(runtime.freeMemory()), null, new MoiStrLongBytes(3, 15, 4, 1), null, MuiStyle.intWidth, 35);
    ni_totalmem = new MuiNumInput(null, frases, "Total Memory", null
                , new RefLongVar(runtime.totalMemory()), null, new MoiStrLongBytes(3, 15, 4, 1), null, MuiStyle.intWidth, 35);
    ni_usedmem = new MuiNumInput(null, frases, "Used Memory", null
                , new RefLongVar(runtime.totalMemory()-runtime.freeMemory()), null, new MoiStrLongBytes(3, 15, 4, 1), null, MuiStyle.intWidth, 35);
    // Shows its value in hex (base 16), limited to 0 through 0x10000, with a step of 1.
    ni_unicode = new MuiNumInput(this, frases, "Unicode Code", null
                , new RefIntVar(0), new MoiConstraintLong(0, 0x10000), new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
    txt_unicode = new MuiTextInput(this, frases, "Unicode Char", new RefStringVar(""), MuiStyle.intWidth, false, 11);

    // Run GC is the one memory button built in every configuration. The diagnostic buttons below
    // exist only under okObscureRD().
    btn_gc = new MuiButton(this, frases, "Run GC", MuiStyle.intWidth, 64);
    if (XXAP.okObscureRD())
    {
      btn_exercisemem = new MuiButton(this, frases, "Exercise Memory", 0, 64);
      btn_listthrd = new MuiButton(this, frases, "List Threads", 0, 64);
      btn_listwind = new MuiButton(this, frases, "List Windows", 0, 64);
      btn_listprop = new MuiButton(this, frases, "List Properties", 0, 64);
      btn_timekey = new MuiButton(this, frases, "Time Authorization Key", 0, 64);
      btn_drawwind = new MuiButton(this, frases, "ReDraw Windows' Menubar", 0, 64);
      btn_hideshow = new MuiButton(this, frases, "HideShow Windows", 0, 64);
      btn_setSHOW = new MuiButton(this, frases, "SetWindow(SHOW)", 0, 64);
      btn_setHIDE = new MuiButton(this, frases, "SetWindow(HIDE)", 0, 64);
      btn_pixelmem0 = new MuiButton(this, frases, "Allocate Pixel Mem", 0, 64);
      btn_pixelmem1 = new MuiButton(this, frases, "Free Pixel Mem", 0, 64);
    }
    
    // The memory box uses two columns, each three grid cells wide (x 0 and x 3), so free and used
    // share a row, and total shares a row with the Run GC button.
    MuiBoxN memoryBox = new MuiBoxN(frases, "Memory", new GridBagLayout());
    AwtX.gridBagAdd(memoryBox, 0, -1, 3, 1, GridBagConstraints.EAST, ni_freemem);
    AwtX.gridBagAdd(memoryBox, 3, -1, 3, 1, GridBagConstraints.EAST, ni_usedmem);
    AwtX.gridBagAdd(memoryBox, 0, -1, 3, 1, GridBagConstraints.EAST, ni_totalmem);
    AwtX.gridBagAdd(memoryBox, 3, -1, 3, 1, GridBagConstraints.SOUTHEAST, btn_gc);   
    
    if (XXAP.okObscureRD())
    {
    }

    // Library rows start with a blank label spanning all six cells as a spacer, then a header row,
    // then one row per library taken from each pair of slots in ni_libinfo.
    if (ni_libinfo != null)
    {
      AwtX.gridBagAdd(memoryBox, 0, -1, 6, 1, GridBagConstraints.EAST, new Label(""));             
      AwtX.gridBagAdd(memoryBox, 0, -1, 3, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Heap Used"));
      AwtX.gridBagAdd(memoryBox, 3, -1, 3, 1, GridBagConstraints.WEST, new MuiLabel(frases, "Heap Status"));
      for(int k = 0; k < ni_libinfo.length; k += 2)
      {
        AwtX.gridBagAdd(memoryBox, 0, -1, 3, 1, GridBagConstraints.EAST, ni_libinfo[k+0]);
        AwtX.gridBagAdd(memoryBox, 3, -1, 3, 1, GridBagConstraints.WEST, ni_libinfo[k+1]);
      }
    }

    //
    // Tab: R&D
    //
    MuiBoxN rdBox = null;
    if (XXAP.okObscureRD())
    {
      // rdBox stays null unless okObscureRD() is true, and the card step later adds the R&D card
      // only when it is not null.
      rdBox = new MuiBoxN(frases, "", new GridBagLayout());
      lst_threads = new MuiLostInput(this, new RefObjectVar(null), frases, "Thread Name", null, MuiStyle.strWidth, true, 0);
      // The priority field is limited to 1 through 10. Its inputee is this dialog, so edits reach
      // muiAction and are applied to the selected thread.
      ni_threadprio = new MuiNumInput(this, frases, "Thread Priority", null, new RefIntVar(0), new MoiConstraintLong(1, 10), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.strWidth, 4259840);
      btn_updatethreads = new MuiButton(this, frases, "Update Thread List");
      btn_stopthread = new MuiButton(this, frases, "Stop Thread !!!", 0, 64);
      btn_traceCalls0 = new MuiButton(this, frases, "Trace Off", 0, 64);
      btn_traceCalls1 = new MuiButton(this, frases, "Trace On", 0, 64);
      // Must run after lst_threads and ni_threadprio exist, because it clears and refills the list
      // and sets the priority field.
      updateThreads();

      AwtX.gridBagAdd(rdBox, 0, -1, 2, 1, GridBagConstraints.EAST, ni_unicode);
      AwtX.gridBagAdd(rdBox, 0, -1, 2, 1, GridBagConstraints.EAST, txt_unicode);
      AwtX.gridBagAdd(rdBox, 0, -1, 2, 1, GridBagConstraints.EAST, lst_threads);
      AwtX.gridBagAdd(rdBox, 0, -1, 2, 1, GridBagConstraints.EAST, ni_threadprio);

      // Buttons go in pairs at x 0 and x 1, each filled horizontally. The exercise-memory button
      // at the end spans six cells.
      AwtX.gridBagAdd(rdBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_traceCalls0);
      AwtX.gridBagAdd(rdBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_traceCalls1);

      AwtX.gridBagAdd(rdBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_stopthread);
      AwtX.gridBagAdd(rdBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_updatethreads);
      AwtX.gridBagAdd(rdBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_listthrd);
      AwtX.gridBagAdd(rdBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_listwind);
      AwtX.gridBagAdd(rdBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_listprop);
      AwtX.gridBagAdd(rdBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_drawwind);
      AwtX.gridBagAdd(rdBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_hideshow);
      AwtX.gridBagAdd(rdBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_setSHOW);
      AwtX.gridBagAdd(rdBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_setHIDE);
      AwtX.gridBagAdd(rdBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_timekey);
      AwtX.gridBagAdd(rdBox, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_pixelmem0);
      AwtX.gridBagAdd(rdBox, 1, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_pixelmem1);     
      AwtX.gridBagAdd(rdBox, 0, -1, 6, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_exercisemem);
    }

    //
    // Tab: Info
    //

    mesgKey = frases.fxyz("Key name is  '{0}' .");
    txt_keyid = new KeyID(this, MuiStyle.intWidth);
    MuiBoxN infoBox = new MuiBoxN(frases, "Info", new GridBagLayout());
    AwtX.gridBagAdd(infoBox, 0, -1, 1, 1, GridBagConstraints.EAST, new Label("Key Name ID", Label.RIGHT));
    AwtX.gridBagAdd(infoBox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_keyid);
    // Close code 256 given here is the value muiAction's switch tests for before it calls
    // dispose().
    if(XXAP.guiExplicitCloseButton())
      btn_std = new MuiStdBtn(this, 256, 64);
    
    //
    // Showtime
    //
    MuiCard card = new MuiCard();
    // The property names panel and the values panel are placed in a MuiBorderPanel inside a scroll
    // panel, so long property lists can scroll.
    card.addCard(frases, "Properties", new MuiBox1(frases, "Properties", new MuiScrollPanel(new MuiBorderPanel(null, panel1, null, panel2, null), 0, 1)));
    card.addCard(frases, "Toolkit", new MuiBox1(frases, "Toolkit", new MuiScrollPanel(new MuiBorderPanel(null, panel3, panel4, null, null), 0, 1)));
    // The Args card is built the same way in both branches, so it appears whatever okObscureRD()
    // returns.
    if (XXAP.okObscureRD())
      card.addCard(frases, "Args", new MuiBox1(frases, "Args", new MuiScrollPanel(new MuiBorderPanel(null, panel5, panel6, null, null), 0, 1)));
    else
      card.addCard(frases, "Args", new MuiBox1(frases, "Args", new MuiScrollPanel(new MuiBorderPanel(null, panel5, panel6, null, null), 0, 1)));
    
    card.addCard(frases, "Memory", memoryBox);
    // The Info card with the key-name probe is shown only for the three application styles tested
    // here.
    if(XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
      card.addCard(frases, "Info", infoBox);
    if(rdBox != null)
      card.addCard(frases, "R&D", rdBox);
    
    if (XXAP.okObscureRD())
      card.addCard(frases, "Style", new MuiBox1(frases, "Style", new MuiScrollPanel(panel)));

    //
    // prepare Dialog
    //
    swingSetLayout(new BorderLayout());
    swingAdd("Center", card);
    swingAdd("South", new MuiFlowPanel(btn_std));
    
    // Packs to the preferred size, then widens to at least 400 pixels while keeping the packed
    // height. For example, a packed width of 320 becomes 400, and 520 stays 520.
    this.pack();
    this.setSize(Math.max(400, this.getSize().width), this.getSize().height);
    this.setDefaultLocation();
    
    this.setVisible(true);
    //
    // update memory info periodically
    //
    thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-JavaInfo");
    thrd.setDaemon(true);
    thrd.start();
  }

  /**
   * Releases any native pixel buffer, then stops and joins the refresher before the window is
   * disposed. Joining first means run() is no longer writing into the memory fields while they are
   * torn down.
   */
  public void dispose()
  {
    if(pixelmem != null)
      pixelmem.free();
    stopp();
    super.dispose();
  }

  /**
   * Stops the refresher as well, in case the dialog is collected without dispose(). stopp()
   * returns at once when thrd is already null.
   */
  protected void finalize()
    throws Throwable
  {
    stopp();
    super.finalize();
  }

  //
  // stopp the updating thread.
  //
  private void stopp()
  {
    // Works on a local copy of thrd so that a concurrent assignment of null cannot change the
    // reference between the test and the join.
    Thread t = thrd;
    // Skips the join when stopp() runs on the refresher thread itself, since a thread joining
    // itself would wait forever.
    if(t != null && t != Thread.currentThread())
    {
      try {
        // Sets the flag before interrupting. run() then exits either at its post-update check or
        // after the interrupt cuts its one-second sleep short.
        thrdflag = true;
        t.interrupt();
        t.join();
      } catch (InterruptedException _e) {/*NOTHING*/}
    }
    // thrd is cleared even if the join was interrupted, so a second call to stopp() does nothing.
    synchronized(this) { thrd = null; }
  }

  private String escapeString(String s)
  {
    if(s == null)
      return "(null)";

    // The buffer is sized to the input length as a starting capacity; it grows as escapes add
    // characters.
    StringBuffer b = new StringBuffer(s.length());
    for(int i = 0; i < s.length(); ++i)
    {
      char a = s.charAt(i);
      if(a == '\r') b.append("\\r");
      else if(a == '\n') b.append("\\n");
      else if(a == '\\') b.append("\\\\");
      else if(a < 32 || a >= 127) b.append("\\u"+IntX.toUpperCaseHex(a, 4));
      else b.append(a);
    }

    // Each escape is at least two characters long and replaces one, so equal lengths mean no
    // character was escaped and the original can be returned.
    if(b.length() == s.length())
      return s;
    else
      return s + " (\""+new String(b)+"\")";
  }
  
  /**
   * s is the widget that raised the event and t is its payload. Each branch compares s with one
   * widget field. Most branches fall through to later tests, which cannot match a different
   * source; only the pixel-memory branches return early.
   */
  public void muiAction(Object s, Object t, Object u)
  {
    if (s.equals(btn_std) && t instanceof Integer)
      switch (((Integer)t).intValue())
      {
      // 256 matches the code passed to the MuiStdBtn constructor, so this case closes the dialog
      // through dispose().
      case 256:
        dispose();
        break;
      }
    if(s.equals(btn_pixelmem0))
    {
      try {
        // Requests a buffer of 4 * 1024 * 1024 = 4,194,304 in size. A JpxerrnoException is posted
        // to the error log and leaves pixelmem as it was.
        pixelmem = new JpixelMem(1, 4 * 1024 * 1024);
      } catch (JpxerrnoException ex) {
        ErrLog.post(XXAPJavaInfoDialog.this, ex);
      }
      return;
    }
    if(s.equals(btn_pixelmem1))
    {
      if(pixelmem != null)
      {
        // Frees the buffer and clears the field, so dispose() and a second press both see null and
        // skip the free.
        pixelmem.free();
        pixelmem = null;
      }
      return;
    }
    if(s.equals(btn_updatethreads)) { updateThreads(); return; }
    // The list payload is the selected Thread. Its current priority is copied into the priority
    // field.
    if(s.equals(lst_threads))       { Thread t0 = (Thread)t; ni_threadprio.setVar(new RefIntVar(t0.getPriority())); }
    // Runtime.traceMethodCalls(boolean) is gone from Java 14 on; the runtimes that had it ignored it.
    if(s.equals(btn_traceCalls0))   { }
    if(s.equals(btn_traceCalls1))   { }
    
    if(s.equals(btn_stopthread))
    {
      // The selected thread is read back from the list's variable rather than from the event
      // payload. Any Error thrown by stop() is printed instead of propagating into the event
      // handler.
      Thread t0 = (Thread)lst_threads.getTheVar().get();
      try {
        t0.stop();
      }
      catch(Error e) {
        e.printStackTrace();
      }
    }
    
    if(s.equals(ni_threadprio))
    {
      Thread t0 = (Thread)lst_threads.getTheVar().get();
      // Applies the entered priority, then reads it back into the field, because
      // Thread.setPriority limits the value to the maximum priority of the thread's group.
      t0.setPriority(((RefInt)ni_threadprio.getTheVar()).get());
      ni_threadprio.setVar(new RefIntVar(t0.getPriority()));
    }
    if(s.equals(ni_unicode))
    {
      char[] c = new char[1];
      // Casts the entered code point to char and shows that single character in txt_unicode. For
      // example, 0x41 shows "A".
      c[0] = (char)((RefInt)ni_unicode.getTheVar()).get();
      txt_unicode.setVar(new RefStringVar(new String(c)));
    }

    if(s.equals(btn_gc))
    {
      Runtime runtime = Runtime.getRuntime();
      // Runs garbage collection and finalization before reading the figures, so the refreshed
      // fields show the state after collection.
      runtime.gc();
      runtime.runFinalization();
      long freemem = runtime.freeMemory();
      long totalmem = runtime.totalMemory();
      ni_freemem.setVar(new RefLongVar(freemem));
      ni_totalmem.setVar(new RefLongVar(totalmem));
      ni_usedmem.setVar(new RefLongVar(totalmem-freemem));
    }

    if(s.equals(btn_timekey))
    {
      // Runs two timed passes, of 10 and 50 rounds. In each round a first pixset0 call must return
      // 1 before a second call is made. Results of 101 are counted in r0, logged as e, and results
      // of 99 in r8, logged as c.
      long t0 = System.currentTimeMillis();
      int h = Toolkit.getDefaultToolkit().hashCode();
      int r0 = 0;
      int r8 = 0;
      for(int i = 0; i < 10; ++i)
      {
        if(Jpxipl3.pxip8_pixset0(null,null,-1L,h,IntX.CCC('K','E','N')) == 1)
        {
          int res = Jpxipl3.pxip8_pixset0(null,XXAP.theImage,System.currentTimeMillis(),0L, IntX.CCC('K','T','E'));
          if(res == 99)
            ++r8;
          if(res == 101)
            ++r0;
        }
      }
      // Elapsed milliseconds are logged divided by 1000.0 as seconds. For example, 2345 ms is
      // logged as "2.345 sec".
      long t1 = System.currentTimeMillis() - t0;

      ErrLog.postLog(XXAPJavaInfoDialog.this, "10 Tests: "+(t1/1000.)+" sec.  e="+r0+" c="+r8);

      // The second pass resets the clock and both counters, and uses 50 rounds with a different
      // final code in the second call.
      t0 = System.currentTimeMillis();
      r0 = 0;
      r8 = 0;
      for(int i = 0; i < 50; ++i)
      {
        if(Jpxipl3.pxip8_pixset0(null,null,-1L,h,IntX.CCC('K','E','N')) == 1)
        {
          int res = Jpxipl3.pxip8_pixset0(null,XXAP.theImage,System.currentTimeMillis(),0L, IntX.CCC('K','T','A'));
          if(res == 99)
            ++r8;
          if(res == 101)
            ++r0;
        }
      }
      t1 = System.currentTimeMillis() - t0;
      ErrLog.postLog(XXAPJavaInfoDialog.this, "50 ReTests: "+(t1/1000.)+" sec.  e="+r0+" c="+r8);
    }

    if(s.equals(btn_listthrd))
    {
      ThreadGroup tg = Thread.currentThread().getThreadGroup();
      // activeCount() is only an estimate, so the array has 20 spare slots for threads started in
      // the meantime. enumerate also includes threads in subgroups, and unused slots stay null and
      // are skipped.
      Thread[] t0 = new Thread[tg.activeCount() + 20];
      tg.enumerate(t0);
      for(int i = 0; i < t0.length; ++i)
        if(t0[i] != null)
          ErrLog.postLog(XXAPJavaInfoDialog.this, "Thread: "+t0[i].getThreadGroup().getName()+": "+t0[i].getName()+(t0[i].isDaemon() ? " (Daemon)" : ""));
    }

    if(s.equals(btn_listprop))
    {
      // Logs every system property as "name: value" in enumeration order, unsorted and unescaped,
      // unlike the Properties card.
      Properties props = System.getProperties();
      for(Enumeration e = props.propertyNames(); e.hasMoreElements();)
      {
        String tmp = (String)e.nextElement();
        ErrLog.postLog(XXAPJavaInfoDialog.this, tmp+": "+props.getProperty(tmp));
      }
    }

    if(s.equals(btn_hideshow))
    {
      try {
        // Hides and then shows each registered window except this dialog and the two main-frame
        // references. Any window that is not a MuiFrame is cast to MuiDialog.
        for(int i = 0; i < MuiAWT.windowList.size(); ++i)
        {
          MuiWindow w = (MuiWindow)MuiAWT.windowList.elementAt(i);
          // Excluding this dialog keeps it from hiding itself while it is handling its own button
          // event.
          if(w != this && w != XXAP.theMainFrame && w != XXAP.theMainFrameApparent)
          {
            if(w instanceof MuiFrame)
            {
              ((MuiFrame)w).setVisible(false);
              ((MuiFrame)w).setVisible(true);
            }
            else
            {
              ((MuiDialog)w).setVisible(false);
              ((MuiDialog)w).setVisible(true);
            }
          }
        }
      } catch (ArrayIndexOutOfBoundsException _e) { /*NOTHING*/ }
    }

    if(s.equals(btn_setSHOW))
    {
      // Passes 5 to WinPeer.SetShowWindow for each native handle of the other windows. A
      // WinPeerException on one window is ignored so that the loop can continue.
      try {
        for(int i = 0; i < MuiAWT.windowList.size(); ++i)
        {
          MuiWindow w = (MuiWindow)MuiAWT.windowList.elementAt(i);
          if(w != this && w != XXAP.theMainFrame && w != XXAP.theMainFrameApparent)
          {
            long h;

            try {
              if(w instanceof MuiFrame)
                h = ((MuiFrame)w).gethWnd();
              else
                h = ((MuiDialog)w).gethWnd();
              WinPeer.SetShowWindow(h, 5);
            } catch (WinPeerException _e) { /*NOTHING*/ }
          }
        }
      } catch (ArrayIndexOutOfBoundsException _e) { /*NOTHING*/ }
    }

    if(s.equals(btn_setHIDE))
    {
      // Same loop as SetWindow(SHOW), but it passes 0 to WinPeer.SetShowWindow.
      try {
        for(int i = 0; i < MuiAWT.windowList.size(); ++i)
        {
          MuiWindow w = (MuiWindow)MuiAWT.windowList.elementAt(i);
          if(w != this && w != XXAP.theMainFrame && w != XXAP.theMainFrameApparent)
          {
            long h;

            try {
              if(w instanceof MuiFrame)
                h = ((MuiFrame)w).gethWnd();
              else
                h = ((MuiDialog)w).gethWnd();
              WinPeer.SetShowWindow(h, 0);
            } catch (WinPeerException _e) { /*NOTHING*/ }
          }
        }
      } catch (ArrayIndexOutOfBoundsException _e) { /*NOTHING*/ }
    }

    if(s.equals(btn_drawwind))
    {
      // Removes each frame's menu bar and sets it back again, which makes AWT attach it again.
      // Frames without a menu bar and all dialogs are skipped.
      try {
        for(int i = 0; i < MuiAWT.windowList.size(); ++i)
        {
          MuiWindow w = (MuiWindow)MuiAWT.windowList.elementAt(i);
          if(w instanceof MuiFrame)
          {
            MenuBar mb = ((MuiFrame)w).getMenuBar();
            if(mb != null)
            {
              ((MuiFrame)w).remove(mb);
              ((MuiFrame)w).setMenuBar(mb);
            }
          }
        }
      } catch (ArrayIndexOutOfBoundsException _e) { /*NOTHING*/ }
    }

    if(s.equals(btn_listwind))
    {
      // For each window, logs Frame or Dialog with its title and script title, then a line of
      // native details for its handle.
      try {
        for(int i = 0; i < MuiAWT.windowList.size(); ++i)
        {
          MuiWindow w = (MuiWindow)MuiAWT.windowList.elementAt(i);
          if(w instanceof MuiFrame)
            ErrLog.postLog(XXAPJavaInfoDialog.this, "Frame: "+w.getTitle());
          else
            ErrLog.postLog(XXAPJavaInfoDialog.this, "Dialog: "+w.getTitle());
          ErrLog.postLog(XXAPJavaInfoDialog.this, "ScriptTitle: "+w.getScriptTitle());

          long h;
          try {
            if(w instanceof MuiFrame)
              h = ((MuiFrame)w).gethWnd();
            else
              h = ((MuiDialog)w).gethWnd();
            // Values are masked with 0xffffffffL before hex conversion so that a negative 32-bit
            // value prints unsigned. For example, -1 prints as ffffffff and not as -1. The class
            // style is converted without the mask.
            ErrLog.postLog(XXAPJavaInfoDialog.this, "Windows: "+
               " Handle="+Long.toString(h&0xffffffffL,16)+
               " Style="+Long.toString(WinPeer.GetWindowStyle(h)&0xffffffffL,16)+
               " ExStyle="+Long.toString(WinPeer.GetExWindowStyle(h)&0xffffffffL,16)+
               " ClassStyle="+Long.toString(WinPeer.GetClassWindowStyle(h),16)+
               " IsIconic="+WinPeer.IsIconic(h)+
               " IsZoomed="+WinPeer.IsZoomed(h)+
               " IsVisible="+WinPeer.IsVisible(h)+
               " IsTopMost="+WinPeer.IsTopMost(h)+
               " GetShowWindow="+Long.toString(WinPeer.GetShowWindow(h)&0xffffffffL,16)+
               " GetParent="+Long.toString(WinPeer.GetParent(h)&0xffffffffL,16)+
               " isShowing="+w.isShowing()+
               " hasFocus="+(w.getFocusOwner() != null)
               );
          } catch (WinPeerException _e) { /*NOTHING*/ }
        }
      } catch (ArrayIndexOutOfBoundsException _e) { /*NOTHING*/ }
    }

    // Each press starts a separate Memory thread, so several presses run several exhaustion loops
    // at the same time.
    if(s.equals(btn_exercisemem))
      (new Memory(XXAPJavaInfoDialog.this)).start();
  }

  /**
   * Test thread that keeps allocating larger int arrays until the heap runs out, then logs the
   * OutOfMemoryError and prints the size of the last allocation that succeeded.
   */
  class Memory extends Thread
  {
    XXAPJavaInfoDialog s;

    public Memory(XXAPJavaInfoDialog s)
    {
      // Runs in the process thread group. The null Runnable means Thread.run defers to this
      // subclass's overridden run().
      super(MuiSystem.theProcessThreadGroup(), null, MuiSystem.theThreadNamePrefix + "-XXAPJavaInfo.Memory");
      this.s = s;
    }

    public void run()
    {
      int i = 0;
      try {
        // Each pass asks for 4096 more ints than the last: 4096, 8192, 12288, and so on. The loop
        // has no exit condition, so only the OutOfMemoryError ends it.
        for(i = 4096; ; i += 4096)
        {
          int[] p = new int[i];
          // Writes every element, so each array is touched in full before the beep marks a
          // successful step.
          for(int j = i; --j >= 0;)
            p[j] = j;
          Toolkit.getDefaultToolkit().beep();
        }
      } catch (OutOfMemoryError e) {
        ErrLog.post(s, e);
      } finally {
        Runtime.getRuntime().gc();
        // (i - 4096) * 4 is the byte size of the previous, successful array. For example, a
        // failure at i = 12288 reports 8192 ints, which is 32768 bytes.
        System.out.println("Largest allocation: "+Long.toString((i-4096)*4));
      }
    }
  }

  /**
   * Refresher loop on the thread started by the constructor. At minimum priority it rereads heap
   * and per-library figures, then sleeps one second, until thrdflag is set.
   */
  public void run()
  {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    while(!thrdflag)
    {
      Runtime runtime = Runtime.getRuntime();
      long freemem = runtime.freeMemory();
      long totalmem = runtime.totalMemory();

      ni_freemem.setVar(new RefLongVar(freemem));
      ni_totalmem.setVar(new RefLongVar(totalmem));
      ni_usedmem.setVar(new RefLongVar(totalmem-freemem));
      // Library figures are fetched again on each cycle. info[3] feeds the used field and info[2]
      // feeds the status field, a null entry counts as 0, and the loop ends at the first null
      // answer.
      if (ni_libinfo != null)
      {
        for(int k = 0; ; ++k)
        {
          String[] info = XXAPInit.getLibraryInfo(k, XXAP.okObscureRD());
          if (info == null) break;
          try {
            ni_libinfo[k*2+0].setVar(new RefLongVar(info[3] != null ? Long.parseLong(info[3]) : 0));
            ni_libinfo[k*2+1].setVar(new RefLongVar(info[2] != null ? Long.parseLong(info[2]) : 0));
          } catch (NumberFormatException _e) {
            ni_libinfo[k*2+0].setVar(new RefLongVar(0));
            ni_libinfo[k*2+1].setVar(new RefLongVar(0));
          }
        }
      }
      // Checking the flag again after the update lets a stop request made during the update end
      // the thread without waiting out another sleep.
      if(thrdflag)
        return;

      // An interrupt from stopp() ends the sleep early, and the while test then sees thrdflag and
      // exits.
      try { Thread.sleep(1000); } catch (InterruptedException _e) { /*NOTHING*/ }
    }
  }

  /**
   * Refills the thread list from the current thread's group and seeds the priority field once,
   * from the thread in the first array slot. Each item's label is the group name and thread name,
   * with " (Daemon)" added for daemon threads, and its value is the Thread.
   */
  private void updateThreads()
  {
    boolean doit = true;
    // Clears the list first, so that repeated presses of Update Thread List do not add duplicate
    // entries.
    lst_threads.removeAll();
    ThreadGroup tg = Thread.currentThread().getThreadGroup();
    Thread[] t0 = new Thread[tg.activeCount() + 20];
    tg.enumerate(t0);
    for(int i = 0; i < t0.length; ++i)
    {
      if(t0[i] != null)
        lst_threads.addItem(null, t0[i].getThreadGroup().getName()+": "+t0[i].getName()+(t0[i].isDaemon() ? " (Daemon)" : ""), t0[i]);

      // doit is true only for the first slot, so the priority field reflects that one thread until
      // the user picks another.
      if(doit)
      {
        ni_threadprio.setVar(new RefIntVar(t0[i].getPriority()));
        doit = false;
      }
    }
  }

  /**
   * Text field on the Info card that posts an advisory message naming each pressed key, and then
   * passes the event on to normal field handling.
   */
  class KeyID
           extends MuiTextField
  {
    XXAPJavaInfoDialog s;

    public KeyID(XXAPJavaInfoDialog s, int style)
    {
      // No inputee and empty starting text. style comes from the constructor call, which passes
      // MuiStyle.intWidth.
      super(null, "", style);
      this.s = s;
    }

    // when KeyTyped
    public void keyTyped(KeyEvent evt)
    {
      super.keyTyped(evt);
    }

    // when KeyPressed
    public void keyPressed(KeyEvent evt)
    {
      // KeyEvent.getKeyText turns the key code into its display name, for example "A" for VK_A.
      // The name is placed into the {0} slot of mesgKey.
      String name = KeyEvent.getKeyText(evt.getKeyCode());

      ErrLog.postAdvise(s, Frase.format(mesgKey, new Frase(name)));
      // Calls the superclass after posting the message, so the field still handles the key as
      // usual.
      super.keyPressed(evt);
    }

    // when KeyReleased
    public void keyReleased(KeyEvent evt)
    {
      super.keyReleased(evt);
    }
  }

} // end class XXAPJavaInfoDialog
