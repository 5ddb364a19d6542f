/*
 * Lets the user pick one area of interest, or a pair, triplet or mixed sequence combination of
 * them, each edited in its own AOIPickPanel, and reports each result to a MuiInputee. Each full
 * constructor stores the options and the input object, builds the panels under a wait cursor, lays
 * them out and shows the dialog. It then saves the starting selection in originalAOI through
 * makeAOICopy and registers the dialog as a watcher on its image object. makeAOICopy reads the
 * panels back into a new object of the input's type and checks the rule bits held in
 * imageaoirules. muiAction rebuilds source panels when their image changes, forwards copies live
 * or on a button press, and can restore the saved selection.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;

/** Dialog for selecting source and destination AOI's (or ROI's)
  * from a pair or triplet of AOI's,
  * or for selecting a single AOI.
  * <br>A registered {@link MuiInputee} is notified
  * of AOI selection changes.
  */
class AOIPickDialog extends MuiDialog
   implements MuiInputee, ImageVatcher {
   
   /** Use ROI's if appropriate. */
   public static final int ALLOWROI = 1;
   
   /** Add OK button. */
   public static final int NEEDSOK = 2;
   
   /**
    * Option bits are distinct powers of two, so callers OR them together; for example
    * ALLOWROI|NEEDSOK gives 3, and each bit is tested with a mask such as (options&NEEDSOK) != 0.
    */
   public static final int NOBUFFER = 4;
   
   public static final int DOBUFFER = 8;
   
   public static final int SLCTIMAGE = 16;
   
   public static final int AREAONLY = 32;
   
   public static final int NOOTHER = 64;
   
   /** Notify {@link #notifee} when this dialog is closed. */
   public static final int NOTIFYCLOSE = 128;
   
   /**
    * Receives every result through muiAction. It may be null; selections are then still built by
    * makeAOICopy, but nothing is ever sent.
    */
   MuiInputee notifee;
   /**
    * Button bar. muiAction recognises its events by comparing the event source with this field,
    * and it reads the pressed button from an Integer value.
    */
   MuiStdBtn btn_std;
   /**
    * Panel for the single AOI or for the first source. muiAction and setSrc1 replace it whenever
    * that source's image changes, so code must read this field fresh rather than keep an old
    * reference.
    */
   AOIPickPanel pck_aoi1;
   /**
    * Second panel: the destination of a pair, the single or sequence half of a mixed pair, or
    * source B of a triplet. It is null for single selections.
    */
   AOIPickPanel pck_aoi2;
   /**
    * Destination panel. Only the triplet constructors set it, and only the triplet branch of
    * makeAOICopy reads it.
    */
   AOIPickPanel pck_aoi3;
   /**
    * Object passed in by the caller. Its runtime type decides the panel rebuild path in muiAction
    * and the branch taken in makeAOICopy.
    */
   ImageAOI aoi;
   /**
    * Selection saved at the end of construction and sent back by the restoring button. It is null
    * if makeAOICopy rejected the starting selection.
    */
   ImageAOI originalAOI = null;
   /**
    * Rule bits copied from the input pair or triplet. Value 1 requires isSameSize on the wind
    * fields; value 2 requires equal slice counts, or equal ilog2e of the slice maps for mixed
    * pairs. It stays 0 for single selections.
    */
   int imageaoirules;
   /**
    * Box holding the first source panel in pair and triplet layouts. It is null in single layouts,
    * and muiAction relies on that to tell the two layouts apart.
    */
   MuiBox1 box_src1;
   /**
    * Box holding source B. Only layout3 creates it, so only triplets reach the source B branch of
    * muiAction.
    */
   MuiBox1 box_src2;
   /**
    * Vorker for the dialog's own image. It may be null; then no watcher is registered and
    * getASrcVorker returns null for every image.
    */
   ImageVorker imagevorker;
   /**
    * Component currently added for the first panel. It is kept so that muiAction can remove
    * exactly that component before adding a replacement.
    */
   Container pan_removable1;
   Container pan_removable2;
   /**
    * OR of the option bits above. It is read for the whole life of the dialog, by layout,
    * muiAction and dispose.
    */
   int options;
   MuiWindow parent;
   /**
    * Error messages posted by makeAOICopy when a rule check fails.
    */
   private static Frase mesgSameSize;
   private static Frase mesgSamePixies;
   private static String mesgAOI = "Select AOI: ";
   private static String mesgROI = "Select ROI: ";
   public static String mesgAOIPair = "Select AOI Pair: ";
   public static String mesgROIPair = "Select ROI Pair: ";
   private static String mesgAOITriplet = "Select AOI Triplet: ";
   private static String mesgROITriplet = "Select ROI Triplet: ";
   private static String mesgAOISeq = "Select AOI Sequence: ";
   private static String mesgAOISeqDest = "Select AOI Sequence+Destination: ";
   private static String mesgSrc = "Source";
   public static String mesgSrcA = "Source A";
   public static String mesgSrcB = "Source B";
   private static String mesgDst = "Destination";

   static {
      // Runs once when the class loads, so both messages exist before any dialog can call
      // makeAOICopy.
      MoiFrases frases = new MoiFrases("AOIPickDialog");
      mesgSameSize = frases.ferror("Source and destination AOI must be same size.");
      mesgSamePixies = frases.ferror("Source and destination AOI must have same number of pixies.");
   }
   
   /** Select single AOI from an Image. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageXOI1 aoi, int options) {
      // Picks the title from the ALLOWROI bit. For example, options 3 gives mesgROI and options 2
      // gives mesgAOI.
      this(notifee, parent,
         ((options&ALLOWROI) != 0) ? mesgROI : mesgAOI,
         imagevorker, aoi, options);
   }
   
   /** Select single AOI from an Image. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageXOI1 aoi, int options) {
      // The frame parent is unwrapped with getFrame before the superclass sees it; the
      // dialog-parent variants pass their parent through unchanged.
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      // Stored before any panel is built, because makeAOICopy and muiAction branch on its runtime
      // type.
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      setPrefixTitle(parent, new MoiFrases(getClass()), title);
      // The wait cursor is shown only on non-script threads. The finally block disposes it even if
      // building the panel or the layout throws.
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Single-AOI panel with an empty prompt. The caller's options are handed to the panel as
         // they are.
         pck_aoi1 = new AOIPickPanel(this, imagevorker, aoi, null, "",
            options);
         // layout1 builds the button bar, adds the panel and shows the dialog before this
         // constructor goes on.
         layout1(parent);  // default layout follows
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      // Must follow panel construction, because makeAOICopy reads pck_aoi1; calling it earlier
      // would dereference a null panel.
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         // Registers for image events, so the dialog closes itself on the events tested in
         // eventFromImageObj. dispose removes this registration.
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOI from an Image. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageXOI1 aoi, int options) {
      // Same title choice as the frame variant; the work is done in the titled MuiDialog
      // constructor below.
      this(notifee, parent,
         ((options&ALLOWROI) != 0) ? mesgROI : mesgAOI,
         imagevorker, aoi, options);
   }
   
   /** Select single AOI from an Image. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageXOI1 aoi, int options) {
      // Same steps as the titled MuiFrame constructor above, except that the dialog parent goes to
      // the superclass directly.
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      setPrefixTitle(parent, new MoiFrases(getClass()), title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         pck_aoi1 = new AOIPickPanel(this, imagevorker, aoi, null, "",
            options);
         layout1(parent);  // default layout follows
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOI. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOI1 aoi, boolean allowroi, int options) {
      this(notifee, parent, mesgAOI, imagevorker, aoi, allowroi, options);
   }
   
   /** Select single AOI. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOI1 aoi, boolean allowroi, int options) {
      // Same steps as the ImageXOI1 constructors, but for an ImageAOI1 input.
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      setPrefixTitle(parent, new MoiFrases(getClass()), title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Here options is not given to the panel. It still reaches layout1, where NEEDSOK picks
         // the button bar, and muiAction, where it decides between live and button-driven sending.
         pck_aoi1 = new AOIPickPanel(this, imagevorker, aoi, null, "", 0x18);
         layout1(parent);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOI. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOI1 aoi, boolean allowroi, int options) {
      this(notifee, parent, mesgAOI, imagevorker, aoi, allowroi, options);
   }
   
   /** Select single AOI. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOI1 aoi, boolean allowroi, int options) {
      // Dialog-parent twin of the ImageAOI1 constructor above.
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      setPrefixTitle(parent, new MoiFrases(getClass()), title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         pck_aoi1 = new AOIPickPanel(this, imagevorker, aoi, null, "", 0x18);
         layout1(parent);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOISeq aoi, int options) {
      this(notifee, parent, mesgAOISeq, imagevorker, aoi, options);
   }
   
   /** Select single AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOISeq aoi, int options) {
      // Sequence selection: the same steps, with a panel built through the constructor that takes
      // two AOI arguments and two booleans.
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      setPrefixTitle(parent, new MoiFrases(getClass()), title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // The sequence is passed as both AOI arguments of the panel.
         pck_aoi1 = new AOIPickPanel(this, imagevorker, aoi, aoi, false, true,
            "");
         layout1(parent);  // default layout follows
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      // For an ImageAOISeq input, makeAOICopy reaches the sequence branch unless an earlier test
      // in its order, ImageROI1 or ImageAOISeqPG, matches first.
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOISeq aoi, int options) {
      this(notifee, parent, mesgAOISeq, imagevorker, aoi, options);
   }
   
   /** Select single AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOISeq aoi, int options) {
      // Dialog-parent twin of the sequence constructor above.
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      setPrefixTitle(parent, new MoiFrases(getClass()), title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         pck_aoi1 = new AOIPickPanel(this, imagevorker, aoi, aoi, false, true,
            "");
         layout1(parent);  // default layout follows
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Default layout for single AOI's. */
   private void layout1(MuiWindow parent) {
      // The NEEDSOK bit picks the button bar variant. In muiAction the same bit decides whether
      // panel edits are sent at once or only when a button is pressed.
      if((options&NEEDSOK) != 0) {
         btn_std = new MuiStdBtn(this, 11);
      } else {
         btn_std = new MuiStdBtn(this, 10);
      }
      setLayout(new BorderLayout());
      // The panel is recorded in pan_removable1 so that muiAction can later remove it from the
      // dialog when the image changes.
      add("Center", pan_removable1 = pck_aoi1);
      add("South", btn_std);
      pack();
      // The dialog becomes visible before the constructor returns, so it is on screen before
      // originalAOI is taken and before the watcher is registered.
      show();
      this.parent = parent;
   }
   
   /** Select AOI pair from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOIPair aoi, int options) {
      // Delegation chain: this constructor adds the pair title, and the next one adds the Source
      // and Destination prompts.
      this(notifee, parent, mesgAOIPair, imagevorker, aoi, options);
   }
   
   /** Select AOI pair from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOIPair aoi, int options) {
      this(notifee, parent, title, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select AOI pair from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOIPair aoi,
      String src_prompt, String dst_prompt, int options) {
      this(notifee, parent, mesgAOIPair, imagevorker, aoi,
         src_prompt, dst_prompt, options);
   }
   
   /** Select AOI pair from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOIPair aoi,
      String src_prompt, String dst_prompt, int options) {
      // Pair selection on a frame parent; the source panel is built through setSrc1 and the
      // destination panel directly.
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      // Copied so that makeAOICopy can check the rules and carry them into every pair it builds.
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      // One phrase source serves both the title prefix and the boxes and cards that layout2
      // builds.
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // this.aoi is already set, which setSrc1 checks. The source panel opens on the first
         // AOI's current image, so getASrcVorker may find and show another vorker when that image
         // is not the dialog's own.
         setSrc1(aoi, aoi.aoi1.io);
         // The destination panel stays on the dialog's own vorker, and the ALLOWROI bit is passed
         // as the panel's last argument.
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, null,
            false, true, "Destination: ",
            ((options&ALLOWROI) != 0));
         // layout2 wraps both pck_aoi1 and pck_aoi2, so both panels must exist before it runs.
         layout2(parent, frases, src_prompt, dst_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      // For pairs this also applies the rules. If rule value 1 is set and the starting areas
      // differ in size, mesgSameSize is posted and originalAOI stays null.
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select AOI pair from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOIPair aoi, int options) {
      this(notifee, parent, mesgAOIPair, imagevorker, aoi, options);
   }
   
   /** Select AOI pair from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOIPair aoi, int options) {
      this(notifee, parent, title, imagevorker, aoi, mesgSrc, mesgDst, options);
   }
   
   /** Select AOI pair from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOIPair aoi,
      String src_prompt, String dst_prompt, int options) {
      this(notifee, parent, mesgAOIPair, imagevorker, aoi,
         src_prompt, dst_prompt, options);
   }
   
   /** Select AOI pair from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOIPair aoi,
      String src_prompt, String dst_prompt, int options) {
      // Dialog-parent twin of the pair constructor above, with the same step order.
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         setSrc1(aoi, aoi.aoi1.io);
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, null,
            false, true, "Destination: ",
            ((options&ALLOWROI) != 0));
         layout2(parent, frases, src_prompt, dst_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select AOI triplet from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOITriplet aoi, int options) {
      this(notifee, parent, mesgAOITriplet, imagevorker, aoi, options);
   }
   
   /** Select AOI triplet from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOITriplet aoi, int options) {
      // Supplies the Source A, Source B and Destination prompts for the triplet layout.
      this(notifee, parent, title, imagevorker, aoi,
         mesgSrcA, mesgSrcB, mesgDst, options);
   }
   
   /** Select AOI triplet from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOITriplet aoi,
      String srcA_prompt, String srcB_prompt, String dst_prompt, int options) {
      this(notifee, parent, mesgAOITriplet, imagevorker, aoi,
         srcA_prompt, srcB_prompt, dst_prompt, options);
   }
   
   /** Select AOI triplet from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOITriplet aoi,
      String srcA_prompt, String srcB_prompt, String dst_prompt, int options) {
      // Triplet selection: two source panels, each possibly on its own image, and one destination
      // panel.
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Both sources get their panels, and possibly their own vorkers, before the destination
         // panel is built.
         setSrc1(aoi, aoi.aoi1.io);
         setSrc2(aoi, aoi.aoi2.io);
         pck_aoi3 = new AOIPickPanel(this, imagevorker, aoi.aoi3, null,
            false, true, "Destination: ",
            ((options&ALLOWROI) != 0));
         // layout3 wraps all three panels, so every one of them must already exist.
         layout3(parent, frases, srcA_prompt, srcB_prompt, dst_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      // Runs the triplet rule checks against the starting selection. A failure posts an error and
      // leaves originalAOI null.
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select AOI triplet from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOITriplet aoi, int options) {
      this(notifee, parent, mesgAOITriplet, imagevorker, aoi, options);
   }
   
   /** Select AOI triplet from a single Image.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOITriplet aoi, int options) {
      this(notifee, parent, title, imagevorker, aoi,
         mesgSrcA, mesgSrcB, mesgDst, options);
   }
   
   /** Select AOI triplet from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOITriplet aoi,
      String srcA_prompt, String srcB_prompt, String dst_prompt, int options) {
      this(notifee, parent, mesgAOITriplet, imagevorker, aoi,
         srcA_prompt, srcB_prompt, dst_prompt, options);
   }
   
   /** Select AOI triplet from a single Image. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOITriplet aoi,
      String srcA_prompt, String srcB_prompt, String dst_prompt, int options) {
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Dialog-parent twin of the triplet constructor, with the same order of source A, source
         // B, destination and layout.
         setSrc1(aoi, aoi.aoi1.io);
         setSrc2(aoi, aoi.aoi2.io);
         pck_aoi3 = new AOIPickPanel(this, imagevorker, aoi.aoi3, null,
            false, true, "Destination: ",
            ((options&ALLOWROI) != 0));
         layout3(parent, frases, srcA_prompt, srcB_prompt, dst_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select AOI Seq and single AOI.
     * <br>Prompt for separate boxes.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOISeq1Pair aoi,
      String seq_prompt, String single_prompt, int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         seq_prompt, single_prompt, options);
   }
   
   /** Select AOI Seq and single AOI.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOISeq1Pair aoi, int options) {
      // Options-only variant: uses the generic Source and Destination prompts with the
      // sequence-plus-destination title.
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select AOI Seq and single AOI.
     * <br>Prompt for separate boxes.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOISeq1Pair aoi,
      String seq_prompt, String single_prompt, int options) {
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // In this mixed pair, pck_aoi1 holds the sequence and pck_aoi2 the single destination.
         // makeAOICopy reads them in that same order.
         setSrc1(aoi, aoi.aoi1.io);
         // The destination panel is built through the prompt-plus-int panel constructor, not the
         // boolean one used for plain pairs.
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, null,
            "Destination: ", 8);
         layout2(parent, frases, seq_prompt, single_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select AOI Seq and single AOI.
     * <br>Prompt for separate boxes.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOISeq1Pair aoi,
      String seq_prompt, String single_prompt, int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         seq_prompt, single_prompt, options);
   }
   
   /** Select AOI Seq and single AOI.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOISeq1Pair aoi, int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select AOI Seq and single AOI.
     * <br>Prompt for separate boxes.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOISeq1Pair aoi,
      String seq_prompt, String single_prompt, int options) {
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Same roles as the frame variant: the sequence is in pck_aoi1 and the single area in
         // pck_aoi2.
         setSrc1(aoi, aoi.aoi1.io);
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, null,
            "Destination: ", 8);
         layout2(parent, frases, seq_prompt, single_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOI and AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOI1SeqPair aoi,
      String seq_prompt, String single_prompt, int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         seq_prompt, single_prompt, options);
   }
   
   /** Select single AOI and AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageAOI1SeqPair aoi,
      int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select single AOI and AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageAOI1SeqPair aoi,
      String seq_prompt, String single_prompt, int options) {
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Here the roles are swapped: pck_aoi1 holds the single AOI and pck_aoi2 the sequence,
         // matching the ImageAOI1SeqPair branch of makeAOICopy.
         setSrc1(aoi, aoi.aoi1.io);
         // The sequence panel gets aoi.aoi2 as both AOI arguments, as in the single-sequence
         // constructors.
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, aoi.aoi2,
            false, true, "Destination: ");
         layout2(parent, frases, seq_prompt, single_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select single AOI and AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOI1SeqPair aoi,
      String seq_prompt, String single_prompt, int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         seq_prompt, single_prompt, options);
   }
   
   /** Select single AOI and AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageAOI1SeqPair aoi,
      int options) {
      this(notifee, parent, mesgAOISeqDest, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select single AOI and AOISeq. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageAOI1SeqPair aoi,
      String seq_prompt, String single_prompt, int options) {
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      imageaoirules = aoi.aoirules;
      this.imagevorker = imagevorker;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         setSrc1(aoi, aoi.aoi1.io);
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, aoi.aoi2,
            false, true, "Destination: ");
         layout2(parent, frases, seq_prompt, single_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select XOI pair. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent,
      ImageVorker imagevorker, ImageXOIPair aoi, int options) {
      // Title from the ALLOWROI bit: the ROI pair prompt when it is set, the AOI pair prompt
      // otherwise.
      this(notifee, parent,
         ((options&ALLOWROI) != 0) ? mesgROIPair : mesgAOIPair,
         imagevorker, aoi, options);
   }
   
   /** Select XOI pair.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageXOIPair aoi, int options) {
      this(notifee, parent, title, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select XOI pair. */
   public AOIPickDialog(MuiInputee notifee, MuiFrame parent, String title,
      ImageVorker imagevorker, ImageXOIPair aoi,
      String src_prompt, String dst_prompt, int options) {
      super(parent.getFrame(), title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      // Rules are read here too, so the XOI branch of makeAOICopy can check sizes and slice
      // counts.
      imageaoirules = aoi.aoirules;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // The static type picks the ImageXOIPair overload of setSrc1, whose source panel also
         // receives the ALLOWROI bit.
         setSrc1(aoi, aoi.aoi1.io);
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, null,
            false, true, "Destination: ",
            ((options&ALLOWROI) != 0));
         layout2(parent, frases, src_prompt, dst_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      // makeAOICopy tests ImageXOIPair before the plain ImageAOIPair branch, so an XOI pair is
      // read through the branch with the ROI fallback.
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Select XOI pair. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent,
      ImageVorker imagevorker, ImageXOIPair aoi, int options) {
      this(notifee, parent,
         ((options&ALLOWROI) != 0) ? mesgROIPair : mesgAOIPair,
         imagevorker, aoi, options);
   }
   
   /** Select XOI pair.
     * <br>Prompt for separate source versus destination prompts.
     */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageXOIPair aoi, int options) {
      this(notifee, parent, title, imagevorker, aoi,
         mesgSrc, mesgDst, options);
   }
   
   /** Select XOI pair. */
   public AOIPickDialog(MuiInputee notifee, MuiDialog parent, String title,
      ImageVorker imagevorker, ImageXOIPair aoi,
      String src_prompt, String dst_prompt, int options) {
      super(parent, title, false, 100);
      this.notifee = notifee;
      this.options = options;
      this.aoi = aoi;
      this.imagevorker = imagevorker;
      imageaoirules = aoi.aoirules;
      MoiFrases frases = new MoiFrases(getClass());
      setPrefixTitle(parent, frases, title);
      MuiWaitCursor mib = null;
      try {
         if(!MuiSystem.currentThreadIsScript()) {
            mib = new MuiWaitCursor(this, 100,
               MuiSystem.theDaemonThreadGroup,
               MuiSystem.theThreadNamePrefix+"-WaitCursor");
         }
         // Dialog-parent twin of the XOI pair constructor, with the same source-then-destination
         // order.
         setSrc1(aoi, aoi.aoi1.io);
         pck_aoi2 = new AOIPickPanel(this, imagevorker, aoi.aoi2, null,
            false, true, "Destination: ",
            ((options&ALLOWROI) != 0));
         layout2(parent, frases, src_prompt, dst_prompt);
      } finally {
         if(mib != null) {
            mib.dispose();
         }
      }
      originalAOI = makeAOICopy();
      if(this.imagevorker != null) {
         this.imagevorker.getImageObj().addVatcher((ImageVatcher)this);
      }
   }
   
   /** Return an {@link ImageVorker} showing a source {@link ImageObj},
     * finding and showing one if it is not this dialog's own image.
     */
   private ImageVorker getASrcVorker(ImageObj imageobj) {
      // With no dialog vorker, null is returned even for other images, and the caller's panel is
      // then built without a vorker.
      if(imagevorker == null) {
         return null;
      }
      // Compared by reference, so the dialog's own vorker is reused only for the very same image
      // object.
      if(imagevorker.getImageObj() == imageobj) {
         return imagevorker;  // use same imagevorker
      }
      // For another image, a vorker is found under the main frame and shown so the user can pick
      // on that image. Only the dialog's own image is registered as watched.
      ImageVorker iv = imageobj.findAVorker(XXAP.theMainFrame, true);
      iv.showIV();
      return iv;
   }
   
   /** Set source AOI pair. */
   private void setSrc1(ImageAOIPair aoi, ImageObj imageobj) {
      // The check is made on the stored this.aoi, not on the parameter, and the panel is built
      // through this.aoi too. this.aoi must therefore be set before any setSrc overload is called.
      if(!(this.aoi instanceof ImageAOIPair)) {
         throw new IllegalArgumentException();
      }
      ((ImageAOIPair)this.aoi).aoi1.io = imageobj;
      // Replaces pck_aoi1 without adding it to any container. The caller, layout2 or muiAction,
      // adds the new panel.
      pck_aoi1 = new AOIPickPanel(this, getASrcVorker(imageobj),
         ((ImageAOIPair)this.aoi).aoi1, null, "Source: ", 24);
   }
   
   /** Set source XOI pair. */
   private void setSrc1(ImageXOIPair aoi, ImageObj imageobj) {
      if(!(this.aoi instanceof ImageXOIPair)) {
         throw new IllegalArgumentException();
      }
      ((ImageXOIPair)this.aoi).aoi1.io = imageobj;
      // Unlike the AOI pair source, this panel is built with the two boolean flags and the
      // ALLOWROI bit.
      pck_aoi1 = new AOIPickPanel(this, getASrcVorker(imageobj),
         ((ImageXOIPair)this.aoi).aoi1, null,
         true, true, "Source: ", ((options&ALLOWROI) != 0));
   }
   
   /** Set source AOISeq1Pair. */
   private void setSrc1(ImageAOISeq1Pair aoi, ImageObj imageobj) {
      if(!(this.aoi instanceof ImageAOISeq1Pair)) {
         throw new IllegalArgumentException();
      }
      ((ImageAOISeq1Pair)this.aoi).aoi1.io = imageobj;
      // The sequence is passed as both AOI arguments, as in the single-sequence constructors.
      pck_aoi1 = new AOIPickPanel(this, getASrcVorker(imageobj),
         ((ImageAOISeq1Pair)this.aoi).aoi1,
         ((ImageAOISeq1Pair)this.aoi).aoi1, true, true,
         "Source: ", ((options&ALLOWROI) != 0));
   }
   
   /** Set source AOI1SeqPair. */
   private void setSrc1(ImageAOI1SeqPair aoi, ImageObj imageobj) {
      if(!(this.aoi instanceof ImageAOI1SeqPair)) {
         throw new IllegalArgumentException();
      }
      ((ImageAOI1SeqPair)this.aoi).aoi1.io = imageobj;
      // The single source of an ImageAOI1SeqPair uses the boolean constructor and carries the
      // ALLOWROI bit.
      pck_aoi1 = new AOIPickPanel(this, getASrcVorker(imageobj),
         ((ImageAOI1SeqPair)this.aoi).aoi1,
         null, true, true, "Source: ", ((options&ALLOWROI) != 0));
   }
   
   /** Set source A of an AOI triplet. */
   private void setSrc1(ImageAOITriplet aoi, ImageObj imageobj) {
      if(!(this.aoi instanceof ImageAOITriplet)) {
         throw new IllegalArgumentException();
      }
      ((ImageAOITriplet)this.aoi).aoi1.io = imageobj;
      // Source A of a triplet is built like the source of a plain AOI pair, with a different
      // prompt.
      pck_aoi1 = new AOIPickPanel(this, getASrcVorker(imageobj),
         ((ImageAOITriplet)this.aoi).aoi1, null,
         "Source A: ", 24);
   }
   
   /** Set source B of an AOI triplet. */
   private void setSrc2(ImageAOITriplet aoi, ImageObj imageobj) {
      if(!(this.aoi instanceof ImageAOITriplet)) {
         throw new IllegalArgumentException();
      }
      ((ImageAOITriplet)this.aoi).aoi2.io = imageobj;
      // For triplets, pck_aoi2 is a source panel, not the destination, so this replaces source B.
      pck_aoi2 = new AOIPickPanel(this, getASrcVorker(imageobj),
         ((ImageAOITriplet)this.aoi).aoi2, null,
         "Source B: ", 24);
   }
   
   /** Default layout for an AOI pair. */
   private void layout2(MuiWindow parent, MoiFrases frases,
      String src_prompt, String dst_prompt) {
      if((options&NEEDSOK) != 0) {
         btn_std = new MuiStdBtn(this, 11);
      } else {
         btn_std = new MuiStdBtn(this, 10);
      }
      // Setting box_src1 marks the layout as a pair or triplet layout for muiAction, and
      // pan_removable1 records the component that a later image switch removes.
      box_src1 = new MuiBox1(frases, src_prompt,
         pan_removable1 = pck_aoi1);
      // Each part goes on its own card, named by its prompt.
      MuiCard card = new MuiCard();
      card.addCard(frases, src_prompt, box_src1);
      // The destination panel is nested in two boxes and is never recorded in a pan_removable
      // field, so muiAction has no path that swaps it.
      card.addCard(frases, dst_prompt,
         new MuiBox1(frases, dst_prompt,
            new MuiBox1("", pck_aoi2)));
      setLayout(new BorderLayout());
      add("Center", card);
      add("South", btn_std);
      pack();
      show();
      this.parent = parent;
   }
   
   /** Default layout for an AOI triplet. */
   private void layout3(MuiWindow parent, MoiFrases frases,
      String srcA_prompt, String srcB_prompt, String dst_prompt) {
      if((options&NEEDSOK) != 0) {
         btn_std = new MuiStdBtn(this, 11);
      } else {
         btn_std = new MuiStdBtn(this, 10);
      }
      box_src1 = new MuiBox1(frases, srcA_prompt,
         pan_removable1 = pck_aoi1);
      // Only here is box_src2 set, which enables the source B branch in muiAction.
      box_src2 = new MuiBox1(frases, srcB_prompt,
         pan_removable2 = pck_aoi2);
      MuiCard card = new MuiCard();
      card.addCard(frases, srcA_prompt, box_src1);
      card.addCard(frases, srcB_prompt, box_src2);
      // The triplet destination is nested like the pair destination, so it too stays in place on
      // an image switch.
      card.addCard(frases, dst_prompt,
         new MuiBox1(frases, dst_prompt,
            new MuiBox1("", pck_aoi3)));
      setLayout(new BorderLayout());
      add("Center", card);
      add("South", btn_std);
      pack();
      show();
      this.parent = parent;
   }

   /**
    * Handles three kinds of events in turn: a panel edit with a null value, a panel switching to a
    * new image with an ImageObj value, and a button press with an Integer value from btn_std.
    */
   public void muiAction(Object source, Object value) {
      // With NEEDSOK set, panel edits are not sent here; they wait until a button is pressed.
      if(source instanceof AOIPickPanel && value == null &&
      notifee != null && (options&NEEDSOK) == 0) {
         // Without an OK button, every change is passed on at once.
         ImageAOI aoi = makeAOICopy();
         // A null copy means a rule check failed and an error was already posted, so nothing is
         // sent.
         if(aoi != null) {
            notifee.muiAction(this, aoi);
         }
      }
      // A new image was chosen for one of the panels.
      if(source instanceof AOIPickPanel && value instanceof ImageObj) {
         // box_src1 is non-null only in pair and triplet layouts, so in a single layout pck_aoi1
         // skips this branch and reaches the single-AOI branch below.
         if(box_src1 != null && source.equals(pck_aoi1)) {
            // Source 1
            if(pck_aoi1 != null) {
               // The old panel is disposed and its component removed before setSrc1 replaces
               // pck_aoi1, so the box does not hold the old and the new panel together.
               pck_aoi1.dispose();
               box_src1.remove(pan_removable1);
               pck_aoi1 = null;
               pan_removable1 = null;
            }
            // The matching setSrc1 overload records the new image on the first AOI and builds
            // pck_aoi1 on a vorker for that image.
            if(aoi instanceof ImageXOIPair) {
               setSrc1((ImageXOIPair)aoi, (ImageObj)value);
            }
            if(aoi instanceof ImageAOIPair) {
               setSrc1((ImageAOIPair)aoi, (ImageObj)value);
            }
            if(aoi instanceof ImageAOITriplet) {
               setSrc1((ImageAOITriplet)aoi, (ImageObj)value);
            }
            if(aoi instanceof ImageAOISeq1Pair) {
               setSrc1((ImageAOISeq1Pair)aoi, (ImageObj)value);
            }
            if(aoi instanceof ImageAOI1SeqPair) {
               setSrc1((ImageAOI1SeqPair)aoi, (ImageObj)value);
            }
            // invalidate followed by validate lays the box out again, so the new panel is sized
            // and shown.
            box_src1.add("Center", pan_removable1 = pck_aoi1);
            box_src1.invalidate();
            box_src1.validate();
         } else if(box_src2 != null && source.equals(pck_aoi2)) {
            // Source 2
            if(pck_aoi2 != null) {
               // Source B is torn down the same way as source A before setSrc2 builds its
               // replacement.
               pck_aoi2.dispose();
               box_src2.remove(pan_removable2);
               pck_aoi2 = null;
               pan_removable2 = null;
            }
            if(aoi instanceof ImageAOITriplet) {
               setSrc2((ImageAOITriplet)aoi, (ImageObj)value);
            }
            box_src2.add("Center", pan_removable2 = pck_aoi2);
            box_src2.invalidate();
            box_src2.validate();
         } else {
            // single AOI
            if(aoi instanceof ImageAOI1) {
               // A new image on a destination panel also lands in this branch, which acts only
               // when aoi is an ImageAOI1. In that case the panel sits directly in the dialog, so
               // it is removed from the dialog itself.
               pck_aoi1.dispose();
               remove(pan_removable1);
               pan_removable1 = null;
               ((ImageAOI1)aoi).io = (ImageObj)value;
               // The new panel is built on a vorker for the chosen image and placed in the same
               // Center slot.
               pck_aoi1 = new AOIPickPanel(this,
                  getASrcVorker((ImageObj)value),
                  ((ImageAOI1)aoi), null, "", 24);
               add("Center", pan_removable1 = pck_aoi1);
               invalidate();
               validate();
            }
         }
         // Sent only after the layout change, so the copy is read from the new panel.
         if(notifee != null && (options&NEEDSOK) == 0) {
            // Without an OK button, every change is passed on at once.
            ImageAOI aoi = makeAOICopy();
            if(aoi != null) {
               notifee.muiAction(this, aoi);
            }
         }
         // Returning here keeps an image switch from also being handled as a button press.
         return;
      }
      if(source.equals(btn_std)) {
         // Button events without an Integer value are ignored.
         if(!(value instanceof Integer)) {
            return;
         }
         switch(((Integer)value).intValue()) {
         // Value 1 falls through to the code after the switch, which sends the current copy and
         // leaves the dialog open.
         case 1:
            break;
         case 2:
            // Restore the original AOI.
            if(notifee != null && originalAOI != null) {
               notifee.muiAction(this, originalAOI);
            }
            // dispose runs after the send, so the notifee receives the saved selection before any
            // NOTIFYCLOSE close event.
            dispose();
            return;
         // Value 8 sends the current copy and closes. If a rule fails, the error is posted and the
         // dialog still closes without sending anything.
         case 8:
            if(notifee != null) {
               ImageAOI aoi = makeAOICopy();
               if(aoi != null) {
                  notifee.muiAction(this, aoi);
               }
            }
            dispose();
            return;
         // Any other button value is ignored.
         default:
            return;
         }
         if(notifee != null) {
            ImageAOI aoi = makeAOICopy();
            if(aoi != null) {
               notifee.muiAction(this, aoi);
            }
         }
         return;
      }
   }
   
   /**
    * Builds a new selection from the current panels. this.aoi is matched against the tests below
    * in order and the first match wins. Returns null after posting an error when a rule check
    * fails, and null when no test matches.
    */
   private ImageAOI makeAOICopy() {
      // Tests run in this order, so an object that passes several of them is read through the
      // earlier getter.
      if(aoi instanceof ImageROI1) {
         return pck_aoi1.getROI1();
      }
      if(aoi instanceof ImageAOISeqPG) {
         return pck_aoi1.getAOISeqPG();
      }
      if(aoi instanceof ImageAOISeq) {
         return pck_aoi1.getAOISeq();
      }
      if(aoi instanceof ImageAOI1PG) {
         return pck_aoi1.getAOI1PG();
      }
      if(aoi instanceof ImageAOI1) {
         // If getAOI1 throws IllegalArgumentException, the panel is read as an ROI instead.
         try {
            return pck_aoi1.getAOI1();
         } catch(IllegalArgumentException e) {
            return pck_aoi1.getROI1();
         }
      }
      if(aoi instanceof ImageXOIPair) {
         try {
            ImageXOI1 aoi1 = pck_aoi1.getAOI1();
            ImageXOI1 aoi2 =  pck_aoi2.getAOI1();
            // Worked example: with imageaoirules 3, two areas of equal size but with slice counts
            // 3 and 1 pass this test, fail the next one, post mesgSamePixies and return null.
            if((imageaoirules&1) != 0 &&
            !((ImageAOI1)aoi1).wind.isSameSize(((ImageAOI1)aoi2).wind)) {
               ErrLog.postError(mesgSameSize);
               return null;
            }
            if((imageaoirules&2) != 0 &&
            aoi1.cs.getSliceCount() !=
            aoi2.cs.getSliceCount()) {
               ErrLog.postError(mesgSamePixies);
               return null;
            }
            return new ImageXOIPair(aoi1, aoi2, imageaoirules);
         } catch(IllegalArgumentException e) {
            // The ROI fallback builds the pair without the size or count checks.
            ImageROI1 aoi1 = pck_aoi1.getROI1();
            ImageROI1 aoi2 = pck_aoi2.getROI1();
            return new ImageXOIPair(aoi1, aoi2, imageaoirules);
         }
      }
      if(aoi instanceof ImageAOIPair) {
         // Source from pck_aoi1 and destination from pck_aoi2, matching the pair layouts.
         ImageAOI1 aoi1 = pck_aoi1.getAOI1();
         ImageAOI1 aoi2 = pck_aoi2.getAOI1();
         if((imageaoirules&1) != 0 &&
          !aoi1.wind.isSameSize(aoi2.wind)) {
            ErrLog.postError(mesgSameSize);
            return null;
         }
         if((imageaoirules&2) != 0 &&
         aoi1.cs.getSliceCount() !=
         aoi2.cs.getSliceCount()) {
            ErrLog.postError(mesgSamePixies);
            return null;
         }
         // OK
         return new ImageAOIPair(aoi1, aoi2, imageaoirules);
      }
      if(aoi instanceof ImageAOITriplet) {
         ImageAOI1 aoi1 = pck_aoi1.getAOI1();
         ImageAOI1 aoi2 = pck_aoi2.getAOI1();
         ImageAOI1 aoi3 = pck_aoi3.getAOI1();
         // Both other areas are compared with the first. With rule value 1, if A and B match but C
         // differs, the second comparison fails and mesgSameSize is posted.
         if((imageaoirules&1) != 0 &&
           (!aoi1.wind.isSameSize(aoi2.wind) ||
            !aoi1.wind.isSameSize(aoi3.wind))) {
            ErrLog.postError(mesgSameSize);
            return null;
         }
         if((imageaoirules&2) != 0 &&
            (aoi1.cs.getSliceCount() !=
             aoi2.cs.getSliceCount() ||
            aoi1.cs.getSliceCount() !=
             aoi3.cs.getSliceCount())) {
            ErrLog.postError(mesgSamePixies);
            return null;
         }
         // OK
         return new ImageAOITriplet(aoi1, aoi2, aoi3, imageaoirules);
      }
      if(aoi instanceof ImageAOISeq1Pair) {
         // The sequence comes from pck_aoi1 and the single AOI from pck_aoi2, as the
         // ImageAOISeq1Pair constructors built them.
         ImageAOISeq aoiseq = pck_aoi1.getAOISeq();
         ImageAOI1 aoi1 = pck_aoi2.getAOI1();
         if((imageaoirules&1) != 0 &&
          !aoiseq.wind.isSameSize(aoi1.wind)) {
            ErrLog.postError(mesgSameSize);
            return null;
         }
         // The count rule here compares ilog2e of the two slice maps, not slice counts.
         if((imageaoirules&2) != 0 &&
            MathX.ilog2e(aoiseq.cs.getSliceMap()) !=
            MathX.ilog2e(aoi1.cs.getSliceMap())) {
            ErrLog.postError(mesgSamePixies);
            return null;
         }
         // OK
         return new ImageAOISeq1Pair(aoiseq, aoi1, imageaoirules);
      }
      if(aoi instanceof ImageAOI1SeqPair) {
         // Mirror of the branch above: pck_aoi1 holds the single AOI and pck_aoi2 the sequence.
         ImageAOISeq aoiseq = pck_aoi2.getAOISeq();
         ImageAOI1 aoi1 = pck_aoi1.getAOI1();
         if((imageaoirules&1) != 0 &&
          !aoi1.wind.isSameSize(aoiseq.wind)) {
            ErrLog.postError(mesgSameSize);
            return null;
         }
         if((imageaoirules&2) != 0 &&
         MathX.ilog2e(aoi1.cs.getSliceMap()) !=
         MathX.ilog2e(aoiseq.cs.getSliceMap())) {
            ErrLog.postError(mesgSamePixies);
            return null;
         }
         // OK
         return new ImageAOI1SeqPair(aoi1, aoiseq, imageaoirules);
      }
      // No test matched. Callers treat this null like a failed check and send nothing.
      return null;
   }
   /**
    * Order of steps: unregister the watcher, dispose each panel that exists, send the close event
    * if NOTIFYCLOSE is set, then dispose the window itself.
    */
   public void dispose() {
      // The watcher is removed from the image object the vorker holds at this moment, and only
      // when there is one.
      if(imagevorker != null && imagevorker.getImageObj() != null) {
         imagevorker.getImageObj().removeVatcher((ImageVatcher)this);
      }
      if(pck_aoi1 != null) {
         pck_aoi1.dispose();
      }
      if(pck_aoi2 != null) {
         pck_aoi2.dispose();
      }
      if(pck_aoi3 != null) {
         pck_aoi3.dispose();
      }
      // Selections arrive as ImageAOI values and the close arrives as a WindowEvent with
      // WINDOW_CLOSED, so a notifee that asked for NOTIFYCLOSE can tell the two apart.
      if(notifee != null && (options&NOTIFYCLOSE) != 0) {
         notifee.muiAction(this, new WindowEvent(this, WindowEvent.WINDOW_CLOSED));
      }
      super.dispose();
   }
   public void eventFromImageObj(ImageObj imageobj, ImageObjEvent event,
           int hint) {
      // If any of the three tested event bits is set, the dialog closes itself; other events and
      // the hint are ignored.
      if((event.flags&(0x100|0x800|0x40)) != 0) {
         dispose();
         return;
      }
   }
   public void eventFromImageViewer(ImageObj imageobj, ImageVorker image_vorker,
        ImageObjEvent event, int hint) {
   }
}
