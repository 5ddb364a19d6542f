import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

/**
 *  Generic panel for file or directory or URL with a browse button.
 *
 * It also processes user input and records it in the script.  It also
 *  applies input from the script or Black Board or the xxxInput() method
 *  call.
 * @see #muiAction muiAction()
 * @see #applyToComponent applyToComponent()
 */
abstract class MuiPathInput extends MuiPanel
    implements MuiInput, MuiInputee, ActionListener
{  public static final int LOAD = 0;
   public static final int SAVE = 1;
   public static final int LOADSAVE = 6;
   public static final int DIROLD = 8;
   public static final int DIRNEW = 12;
   public static final int DIROLDNEW = 14;
   public static final int DIRLIST = 18;
   public static final int URLLOAD = 20;
   public static final int URLSAVE = 24;
   public static final int URLLOADSAVE = 28;
   /**
    * Option flags use bits 16 to 19 and can be or-ed together in the options argument.
    */
   public static final int NOBROWSEBTN = 0x0001_0000;
   public static final int NOPOPBROWSE = 0x0002_0000;
   public static final int BROWSEICON = 0x0004_0000;
   public static final int PADBROWSEBTN = 0x0008_0000;

   public static String mesgNoFileName = "No file name specified";
   public static String mesgFileUnknown
       = "File  '{0}'  has unknown format.";
   public static String eMesgBrowse = "Browse";
   public static String xMesgBrowse = "Browse";
   public static String mesgAccept = "Accept";       /* button label */
   public static String mesgSave = "Save";       /* button label */
   public static String mesgOpen = "Open";       /* button label */
   public static String mesgCancel = "Cancel";   /* button label */
   public static String mesgYesReuse = "Yes - Reuse";  /* button label */
   public static String mesgYesCreate = "Yes - Create";/* button label */
   public static String mesgNoCancel = "No - Cancel";  /* button label */
   public static String mesgOk = "OK"; /* button label */
   public static String mesgFileExists
       = "File  '{0}'  already exists.";
   public static String mesgFileExistsReuse
       = "File  '{0}'  already exists. Reuse?";
   public static String mesgFileExistReDe
       = "File  '{0}'  already exists. Reuse? Delete?";
   public static String mesgFileNotExist
       = "File  '{0}'  does not exist.";
   public static String mesgDirExists
       = (WinPeer.isWindows()?"Folder (directory)":"Directory")
          + "  '{0}'  already exists.";
   public static String mesgDirNotExist
       = (WinPeer.isWindows()?"Folder (directory)":"Directory")
          + "  '{0}'  does not exist.";
   public static String mesgDirNotExistMake
       = (WinPeer.isWindows()?"Folder (directory)":"Directory")
          + "  '{0}'  does not exist. Create?";
   public static String mesgDirExistsReuse
       = (WinPeer.isWindows()?"Folder (directory)":"Directory")
          + "  '{0}'  already exists. Reuse?";
   public static String mesgDirCantMake
       = (WinPeer.isWindows()?"Folder (directory)":"Directory")
          + "  '{0}'  can't be created.";
   public static String mesgDirExistsFile
       = "A file  '{0}'  already exists; a "
          + (WinPeer.isWindows()?"folder (directory)":"directory")
          + " can't have the same name.";
   public static String mesgYesReuseAll = "Yes - Reuse All";  /* button label */
   public static String mesgYesDeleteAll = "Yes - Delete All";  /* button label */
   public static String mesgCheckExist = "Check Exist";  /* button label */
   public static String eMesgCheckExist2 = "Check against Existing Files";
   public static String xMesgCheckExist2 = "Check against Existing Files";
   public static String mesgChecking = "Checking {0} ...";
   public static String mesgDeleting = "Deleting {0} ...";
   public static String mesgScanning = "Scanning {0} ...";
   public static String eMesgDatetime = "Stamp datetime";
   public static String xMesgDatetime = "Stamp datetime";
   public static String xMesgDatetimes = "Stamp Date & Time";

      //  Technical script codes.
   protected static final String codeBrowse = "Browse";
   /**
    * Script codes are written into recorded scripts and compared on replay, so they must never be
    * translated or renamed.
    */
   protected static final String codeCheckExist = "CheckExist";
   protected static final String codeSetByAssumption
                                               = "SetIndicesAsExistingFiles";
   protected static final String codeTimeStamp = "TimeStamp";

      //  Dialog objects and properties.
   protected static String xMesgFile;
   protected static String xMesgDir
       = WinPeer.isWindows()?"Folder (directory)":"Directory";
   protected static String eMesgFile = "File";
   protected static String eMesgDir = "Directory";
   protected MuiFileDialog fd;
   protected MuiTextInput txt_name;
   protected Button btn_browse;
   protected MuiPanel pan_browse;
   protected MuiOptionButtons btn_optbrowse;
   protected MuiInputee notifee;
   protected boolean active;
   protected int appear0;
   protected int appear1;
   protected int mode;
   protected int options;
   protected String scriptLabel;
   protected String dialogtitle;
   protected String codeMuiXXXInput;

      //  Variable that is used for file name/path.
   protected RefString pathvar;
   protected RefInt kluge = new RefIntVar(0);
   static { //MoiFrases
            // Runs once at class load and replaces the English defaults with translated text. The
            // eMesg* strings stay untranslated because they serve as script labels, and
            // TextField.muiAction matches menu items against them.
            MoiFrases m = new MoiFrases("MuiPathInput");
            mesgNoFileName = m.error(mesgNoFileName);
            mesgFileUnknown = m.error(mesgFileUnknown);
            xMesgBrowse = m.xyz(xMesgBrowse,"file control's button");
            mesgAccept = m.xyz(mesgAccept,"file control's button");
            mesgSave = m.xyz(mesgSave,"file control's button");
            mesgOpen = m.xyz(mesgOpen,"file control's button");
            mesgCancel = m.xyz(mesgCancel,"file control's button");
            mesgNoCancel = m.xyz(mesgNoCancel,"file control's button");
            mesgYesReuse = m.xyz(mesgYesReuse,"file control's button");
            mesgYesCreate = m.xyz(mesgYesCreate,"file control's button");
            mesgOk = m.xyz(mesgOk,"file control's button");
            xMesgFile = m.title(eMesgFile);
            xMesgDir = m.title(xMesgDir);
            mesgFileExists = m.error(mesgFileExists);
            mesgFileExistsReuse = m.error(mesgFileExistsReuse);
            mesgFileExistReDe = m.error(mesgFileExistReDe);
            mesgFileNotExist = m.error(mesgFileNotExist);

            mesgDirExists = m.error(mesgDirExists);
            mesgDirExistsFile = m.error(mesgDirExistsFile);
            mesgDirNotExist = m.error(mesgDirNotExist);
            mesgDirNotExistMake = m.error(mesgDirNotExistMake);
            mesgDirExistsReuse = m.error(mesgDirExistsReuse);
            mesgDirCantMake = m.error(mesgDirCantMake);
            mesgYesReuseAll = m.xyz(mesgYesReuseAll,"file control's button");
            mesgYesDeleteAll = m.xyz(mesgYesDeleteAll,"file control's button");

            mesgCheckExist = m.xyz(mesgCheckExist,"file control's button");
            xMesgCheckExist2 = m.xyz(xMesgCheckExist2,"file control's button");
            mesgChecking = m.text(mesgChecking);
            mesgScanning = m.text(mesgScanning);
                 mesgDeleting = m.text(mesgDeleting);
            xMesgDatetime = m.xyz(xMesgDatetime,"file control's button");
            xMesgDatetimes = m.xyz(xMesgDatetimes,"file control's button");

        }//MoiFrases

     /**
      *  Initialize this input control.
      *@param notifee  A MUI that to notify if our variable changes.
      *@param window   The parent MUI window.
      *@param initialpathvar  A pointer to a string variable to display.
      *@param frases  Phrases used to translate the dialog title.
      *@param scriptLabel  Name of this MUI in the script
      *@param label  Label to display beside this control.
      *@param active  Whether input is currently enabled.
      *@param state  Appearance state of the control.
      *@param columns  Width of displayed text box.
      *@param mode LOAD SAVE etc
      *@param options  Option flags such as NOBROWSEBTN or BROWSEICON.
      *@param fileMask  File types passed to the file dialog.
      *@param codeMuiXXXInput  Script code of this control.
      */
   public MuiPathInput(MuiInputee notifee_, MuiWindow window,
                       RefString initialpathvar,
                       MoiFrase frases,
                       String scriptLabel, String label, String dialogtitle,
                       boolean active, int state,
                       int columns,
                       int mode, int options, String fileMask,
                       String codeMuiXXXInput)
   {    this(notifee_, window, initialpathvar, frases,
              scriptLabel, label, dialogtitle,
              active, state, columns, mode, mode, options, fileMask);
        // Set after delegating because the other constructor never sets it. Every script post and
        // applyToComponent's first check depend on it.
        this.codeMuiXXXInput = codeMuiXXXInput;
              //  Arrange the "text field" and "Browse" button.
        if ((state&0x20)==0 && (options&NOBROWSEBTN)==0) {
                   // Branches are tested in order. While state bit 0x20 is clear, the plain browse
                   // button wins unless NOBROWSEBTN is set, so PADBROWSEBTN and BROWSEICON matter
                   // only alongside NOBROWSEBTN.
                   swingSetLayout( new GridBagLayout());
                   
                   
            // The text field spans grid columns 0 to 2 and the browse control takes column 3, in
            // every GridBagLayout branch.
            AwtX.gridBagAdd(this,0,0,3,1,GridBagConstraints.WEST,txt_name);

            AwtX.gridBagAdd(this,3,0,1,1,GridBagConstraints.WEST,btn_browse);
        } else if ((state&0x20)==0 && (options&PADBROWSEBTN)!=0) {
                   // pan_browse is created only when PADBROWSEBTN is set, so this branch and the
                   // constructor test the same flag.
                   swingSetLayout(new GridBagLayout());
            AwtX.gridBagAdd(this,0,0,3,1,GridBagConstraints.WEST,txt_name);
            AwtX.gridBagAdd(this,3,0,1,1,GridBagConstraints.WEST,pan_browse);
        } else if ((state&0x20)==0 && (options&BROWSEICON)!=0) {
                   swingSetLayout(new GridBagLayout());
            AwtX.gridBagAdd(this,0,0,3,1,GridBagConstraints.WEST,txt_name);
            // btn_optbrowse is non-null here because the constructor builds it whenever BROWSEICON
            // is set.
            AwtX.gridBagAdd(this,3,0,1,1,GridBagConstraints.WEST,btn_optbrowse);
        } else if ((options&BROWSEICON)!=0) {
                   swingSetLayout( new GridBagLayout());
            AwtX.gridBagAdd(this,0,0,3,1,GridBagConstraints.WEST,txt_name);
            AwtX.gridBagAdd(this,3,0,1,1,GridBagConstraints.SOUTHWEST ,btn_optbrowse);
        } else {
                   // Fallback stacks the text field above the button. With NOBROWSEBTN the south
                   // slot stays empty.
                   this.swingSetLayout(new BorderLayout());
                   this.swingAdd(BorderLayout.NORTH,txt_name);
            if ((options&NOBROWSEBTN)==0) {
                       this.swingAdd(BorderLayout.SOUTH,btn_browse); 
            }
        }
    }

     /**
      *  Initialize this input control.
      *@param notifee  A MUI that to notify if our variable changes.
      *@param window The parent MUI window.
      *@param initialpathvar  A pointer to a string variable to display.
      *@param frases  Phrases used to translate the dialog title.
      *@param scriptLabel  Name of this MUI in the script
      *@param label  Label to display beside this control.
      *@param state  Appearance state of the control.
      *@param columns  Width of displayed text box.
      *@param mode0  Mode of this control.
      *@param mode1  Mode passed to the file dialog.
      *@param options  Option flags such as NOBROWSEBTN or BROWSEICON.
      *@param fileTypes  File types passed to the file dialog.
      */
   public MuiPathInput(MuiInputee notifee_, MuiWindow window,
                       RefString initialpathvar,
                       MoiFrase frases,
                       String scriptLabel, String label, String dialogtitle,
                       boolean active, int state,
                       int columns,
                       int mode0, int mode1, int options, String fileTypes)
    {  this.notifee = notifee_;
       this.active = active;
       this.appear0 = state;
       this.appear1 = state;
       this.mode = mode0;
       // The display label takes precedence, and the scriptLabel argument is used only when label
       // is null. The text field below is given the scriptLabel argument itself, so the two names
       // can differ.
       this.scriptLabel = label;
       this.options = options;
       this.pathvar = initialpathvar;
       if (this.scriptLabel==null)  this.scriptLabel = scriptLabel;
       this.dialogtitle = dialogtitle;
       // The title falls back to the scriptLabel argument and is then translated when frases is
       // given.
       if (this.dialogtitle==null)  this.dialogtitle = scriptLabel;
       if (frases!=null)  this.dialogtitle = frases.title(this.dialogtitle);
       
       // Built even when it will not be laid out, because setActiveMode, actionPerformed and
       // getBrowseButton use btn_browse without a null check.
       btn_browse = new ButtonX(xMesgBrowse);
       MuiStyle.setStyle(btn_browse);
       if(!MuiStyle.accessibleDefaultFonts)btn_browse.setFont(MuiStyle.smallBtnFont());
       btn_browse.setEnabled(active);
       btn_browse.addActionListener(this);
       if ((options&BROWSEICON)!=0) {
           btn_optbrowse = new MuiBrowseButtons(this, 0,0, active);
       }
       // CardLayout shows the first card added, the empty label, so the column keeps its place
       // while the hidden button stays out of view.
       if ((options&PADBROWSEBTN)!=0) { //CardLayout
           btn_browse.setVisible(false);
           pan_browse = new MuiPanel(new CardLayout());
           pan_browse.swingAdd("a",new Label(""));
           pan_browse.swingAdd("b",btn_browse);
       }

       // The dialog reports back to this panel's muiAction with itself as source. It gets mode1,
       // while mode0 is kept in mode and drives the popup menu.
       this.fd = new MuiFileDialog(this, window, this, this.dialogtitle,
                                   mode1, fileTypes,
                                   mesgAccept);


       // Built last because its popup menu and cell callbacks reach back into fd, options and
       // mode. It shares initialpathvar with pathvar, and muiAction relies on that when it reads
       // pathvar after updating the text field.
       txt_name = new TextField(this, this,
                                 frases, scriptLabel,null, initialpathvar,
                                 columns, active, state|0x400|0x80000);
    }
    /**Destructs the file dialog, then disposes this panel.*/
     public void dispose()  {
            if (fd != null)  fd.destruct();
            super.dispose();
          }

                 protected void finalize () throws Throwable {
                   if (fd != null)  fd.destruct();
                    super.finalize();
                   }
     /**Returns the position of the text field.*/
    public Dimension getTextFieldPosition()
        {Dimension size = this.txt_name.getTextFieldPosition();
        if ((appear1&0x20)==0 && (options&NOBROWSEBTN)==0) {
        }
        return size;
    }
    /** Changes file type list.  */
    public void setFileTypes (String fileTypes)  {
            fd.setFileTypes(fileTypes);
           }

    /** Returns the title of the browse dialog. */
    public String getBrowseTitle()  { return dialogtitle; }
    public Button getBrowseButton()  { return btn_browse; }

	/** Sets the active state and appearances, updating the text field
	    and the browse buttons unless the display is frozen. */
	protected void setActiveMode(boolean isactive, int appear0_, int appear1_)  {
            active = isactive;
            appear0 = appear0_;
            appear1 = appear1_;
            // The fields are stored even while the display is frozen, so getActive and getAppear
            // report the new state before the widgets show it.
            if( !MuiAWT.isDisplayFrozen() ){
                 txt_name.setActive(active, appear0, appear1);
                 btn_browse.setEnabled(active);
                 // Same rule as getAppear: the active appearance applies when active, the inactive
                 // one otherwise.
                 if (!MuiStyle.accessibleDefaultColors)  btn_browse.setForeground(
                     MuiStyle.labelColor(active,active?appear1:appear0));
                 if (btn_optbrowse!=null) {
                   btn_optbrowse.setEnabled(active);
                 }
            }
        }
	/** Sets whether the subpart is "functioning".  */
	public void setActive(boolean active_, int appear01)  {
            setActive(active_, appear01, appear01);
        }
	/** Sets whether the subpart is "functioning".  */
	public void setActive(boolean active0_, int appear0_, int appear1_)
	   {  if (active==active0_ && appear0==appear0_ && appear1==appear1_ )  return;
              setActiveMode(active0_,appear0_,appear1_);
           }
	/** Returns whether this GUI object is "active", awaiting inputs. */
	public boolean getActive()  {  return active;  }
        /** Returns the appearance of this GUI object. */
        public int getAppear()   {  return active?appear1:appear0; }
        public int getInactiveAppear()  { return appear0; }
        public int getActiveAppear()  { return appear1; }
   /** True iff the text field is in focus at the moment.  */
   public boolean isInfocus()  {  return txt_name.isInfocus(); }
   /** Transfers focus from the text field. */
   public void transferFocus()   {  txt_name.transferFocus(); }

        /**Sets the path variable; it must be a RefString.*/
        public void setVar(Object var) {
            // Rejects anything but a RefString before any state changes. The lock swaps pathvar
            // and the text field's variable together so both refer to the same object.
            if (!(var instanceof RefString)) {
                 throw new IllegalArgumentException();
                }
            synchronized (this) {
            this.pathvar = (RefString)var;
            this.txt_name.setVar(var);
            }
        }

   /**
    *  Updates our name and MUI variable for the current contents of our
    *  file-name field. So call this if you need to get the current state
    *  of our variable.
    */
   public void updateVar()  {
            this.txt_name.updateVar();
           }

   /**
    *  Updates our name and MUI variable for the new contents of our
    *  file-name field.
    */
   public void updateVar(Object var)  {
            this.txt_name.updateVar(var);
           }

   public void updateVar(String var)  {
       this.txt_name.updateVar(var);
      }

    
    /**
     *  Opens the file dialog, starting from the current path if there is one.
     */
        public void doBrowse() {
            doBrowse(false);
        }
        public void doBrowse(boolean quietly) {
        // An empty path leaves the dialog's last path as it was.
        String        lastpath = ((RefString)txt_name.getTheVar()).get();
        String       fileTypes = this.fd.getFileTypes();
       if (lastpath.length() != 0)
           fd.setLastPath(lastpath, fileTypes);
          // quietly is false for a user click and true when a recorded Browse is replayed.
          fd.ask(quietly);
        }

   /**
    *  Handles clicks on the browse icon buttons and the result of the file
    *  dialog: a chosen name is copied into our text field, recorded in the
    *  script and reported to the notifee.
    */
   public void muiAction(Object src, Object arg, Object arg2)  {
       if (src==this.btn_optbrowse) {
             // Point arguments from the icon buttons are ignored and open no dialog.
             if (arg instanceof java.awt.Point) {
                      return;
                  }
                   // An inactive control ignores icon clicks.
                   if( active ){
                        applyBrowseClick(); 
                    } 
      } else if (src instanceof MuiFileDialog)  {
           // An effective appearance of 5 rejects the chosen name. Nothing is stored, recorded or
           // reported.
           if ((!active?appear0:appear1) == 5) {
                 MuiStyle.allowBeepOnInputReject();
                 return;
               }
           if (arg instanceof String) {
                String  newpathname = (String)arg;  /* snag from dialog */
               // An empty name changes nothing and notifies no one.
               if (newpathname.length()>0) {
                          //  Put result in our "current value" variable
                          //  and report the value to the listener.

                   if (newpathname.endsWith(".*.*")) {
                       newpathname = newpathname.substring(0,newpathname.length()-4);
                   }
                   this.txt_name.updateVar(newpathname);

                   MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
                   // Recording is split with applyBrowseClick. In interactive mode only the Browse
                   // click is recorded, otherwise only the chosen path, so one browse yields one
                   // script entry.
                   if (recorder!=null && !recorder.isFileBrowseInteractive()) {
                       // In name-only mode just the last component of the path is recorded.
                       recorder.post(this, codeMuiXXXInput, StringX.sub0string(scriptLabel),
                           !recorder.isFileEntryNameOnly()?
                             pathvar.get():(new MoiFile(pathvar.get()).getName()) );
                       }

                   if (this.notifee!=null) {
                            // The notifee receives pathvar itself, after the text field has
                            // updated it.
                            notifee.muiAction(this, (Object)pathvar, null);
                       }
                  }
              }
         }
      }


    public void actionPerformed(ActionEvent e) {
        Object  source = e.getSource();
        // Only the plain browse button is handled here. Icon buttons arrive through muiAction.
        if( source.equals(btn_browse) ){  applyBrowseClick();   }
    } /*actionPerformed*/


    protected void applyBrowseClick() {
                // An appearance of 5 blocks the dialog just as it blocks the dialog's result.
                if ((!active?appear0:appear1) == 5) {
                  MuiStyle.allowBeepOnInputReject();
                  return;
                 }

                        MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
                        // Posts codeBrowse with an empty value. On replay applyToComponent sees
                        // codeBrowse in inputs[1] and calls doBrowse(true).
                        if (rec!=null && rec.isFileBrowseInteractive()) {
                            rec.post(this, codeMuiXXXInput, StringX.sub0string(scriptLabel),
                                "", codeBrowse);
                          }

                doBrowse();
    }


    /** Records the current state in the script recorder.
     *@param recorder  The script recorder.
     *@param mode  The key that triggered the snapshot.
     */
    public void scriptSnap(MuiScriptRecorder recorder, int mode)  {
         // F5 records the text field's label together with the variable and its value. Any other
         // key records this control's code and the value only.
         if( mode == KeyEvent.VK_F5 )  recorder.post(this,
                                         txt_name.getLabel(),
                                         StringX.sub0string(scriptLabel),
                                         pathvar,pathvar.get());
         else recorder.post(this, codeMuiXXXInput, StringX.sub0string(scriptLabel),
                                   pathvar.get());
         }

   /**
    * Returns -2 when the subpart or label does not match, so the caller can try other components.
    * Returns 0 when inactive, 1 when the input was applied or consumed, and -1 when the inputs are
    * not understood.
    */
   public int applyToComponent(String classSubPart, String label,
                                int fudge, Object [ ] inputs, int nInputs) {
       if (!classSubPart.equals(codeMuiXXXInput)) return MuiScriptListener.NOTME;
       if (!StringX.sub0fudgeEquals(label,scriptLabel,fudge))
             return MuiScriptListener.NOTME;   // Wrong label.

         //  An inactive control accepts no input.
       if (!active)  return MuiScriptListener.INACTIVE;

       // Black Board setup needs a second RefString input and an existing Black Board, and it is
       // skipped when options bits 0x300 are both set. initBB must run before any setupBB.
       if (nInputs>=2 && (inputs[1] instanceof RefString)
                        && MuiSystem.theBlackBoard!=null
                        && (options&0x300)!=0x300) {
            txt_name.initBB();

             boolean done = false;
                       // inputs[1] names the role and inputs[0] the Black Board entry. BBSrc and
                       // BBRead push the current text at once, while BBDst and BBWrite only
                       // register.
                       if (((RefString)inputs[1]).get().equals("BBSrc")) {
                           done |= txt_name.setupBB(txt_name.bbRcv, ((RefString)inputs[0]).get(),false);
                           txt_name.sendText();
                       }
                       if (((RefString)inputs[1]).get().equals("BBDst")) {
                           done |= txt_name.setupBB(txt_name.bbXmt, ((RefString)inputs[0]).get(),false);
                       }
                       if (((RefString)inputs[1]).get().equals("BBRead")) {
                           done |= txt_name.setupBB(txt_name.bbGet, ((RefString)inputs[0]).get(),false);
                           txt_name.sendText();
                       }
                       if (((RefString)inputs[1]).get().equals("BBWrite")) {
                           done |= txt_name.setupBB(txt_name.bbPut, ((RefString)inputs[0]).get(),false);
                       }
             // When no role matched or no setup succeeded, handling falls through to the plain
             // inputs below.
             if (done) {
                 return MuiScriptListener.APPLIED;
             }
       }

       if (nInputs>=1 && inputs[0] instanceof RefString)  {
          if (nInputs==1)  {
               // A single value under appearance 5 counts as consumed but is discarded.
               if ((!active?appear0:appear1) == 5) {
                 return MuiScriptListener.APPLIED;
               }
              this.txt_name.updateVar((RefString)inputs[0]);
              // This class's muiAction does not react to txt_name as a source, so an override must
              // handle it.
              this.muiAction(this.txt_name, this.txt_name.getTheVar(), null);
              return MuiScriptListener.APPLIED;      
          } else if (nInputs>=2 && (inputs[1] instanceof RefString))  { 
             if (((RefString)inputs[1]).get().equals(codeBrowse))  {
                    // Replays a recorded Browse click.
                    this.doBrowse(true);
                    return MuiScriptListener.APPLIED; 
              } else if (((RefString)inputs[1]).get().equals(codeTimeStamp))  {
                    // inputs[0] carries the file type, as in the popup menu's date-time items.
                    this.applyDateTimeStamp( ((RefString)inputs[0]).get() );
                    return MuiScriptListener.APPLIED; 
              }
                 
             return MuiScriptListener.BADOBJ;
          } else {
             return MuiScriptListener.BADOBJ;
          }
        }  else  /*  Unknown subpart  */
         return MuiScriptListener.BADOBJ;
      }


   class TextField  extends MuiTextInput
   {
        MuiPathInput owner;
        public TextField(MuiPathInput owner, MuiInputee notifee,
                                    MoiFrase frase,String label, String altLabel,
                                        RefString var, int columns,
                                        boolean active, int state_)  {
            super(notifee , frase, label, altLabel,
                                       var, columns, active, state_);
            this.owner=owner;
        }

       /**
        * Menu order: the owner's Browse item, then the standard text items, then the date-time
        * submenu, then Cancel.
        */
       protected void buildPopupMenu(MuiPopupMenu popup) {
           owner.buildPopupMenu(popup);
           super.buildPopupMenu(popup,false);
           // Tests mode (mode0), not the dialog's mode.
           if ((MuiPathInput.this.mode==SAVE || MuiPathInput.this.mode==LOADSAVE)
                   && MuiPathInput.this.fd!=null ) {
                   String tmp = MuiPathInput.this.fd.getFileTypes();
                   MuiMenu submenu = null;
                   if(tmp!=null){
                       // File types are comma-separated. "*.*" gets no item, and the separator and
                       // submenu appear only with the first other type. For example "*.txt,*.*"
                       // yields one item whose script label is eMesgDatetime + "*.txt".
                       StringTokenizer stk = new StringTokenizer(tmp,",",false);
                       int i=0;
                       while(stk.hasMoreTokens()){
                           String ext = stk.nextToken();
                           if (ext.equals("*.*") ){
                           } else {
                                if (submenu==null) {
                                popup.addSeparator();  /*----*/
                                submenu = new MuiMenu(xMesgDatetimes);
                                  popup.add(submenu);
                                }
                                  MuiCheckboxMenuItem itm_snap = new MuiCheckboxMenuItem(this,xMesgDatetime+ext, eMesgDatetime+ext, false);
                                  itm_snap.setEnabled(this.getActive());
                                  submenu.add(itm_snap);
                             }
                             i++;
                        }
                   }
               }
           popup.addSeparator();  /*----*/
           popup.add(new MuiMenuItem(xMesgCancel));

        }
        public void muiAction(Object src, Object val, Object val2)  {


                // Any pending tooltip is cancelled before the action is handled.
                tipCancel();
                if(src instanceof MuiCheckboxMenuItem){
                    // Items are matched by their untranslated script label, so translating the
                    // displayed text does not break dispatch.
                    String eplab = ((MuiCheckboxMenuItem)src).getScriptLabel0();
                    if( eplab.equals(eMesgBrowse) ){
                        owner.applyBrowseClick();
                        return;
                    } else if( eplab.startsWith( eMesgDatetime )){
                        // The rest of the label is the file type. For example "Stamp
                        // datetime*.txt" gives "*.txt".
                        eplab = eplab.substring( eMesgDatetime.length() );
                        owner.applyDateTimeStamp( eplab );
                        return;
                    }
                }
                super.muiAction(src,val,null);
             } 
        protected void sendSR2(String label, String muiCode)  {
                // Nothing is recorded when the owner's options have bit 0x400 set.
                if ((owner.options&0x400)==0) {
                   MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
                   if (recorder!=null) {
                         recorder.post(this, owner.codeMuiXXXInput, StringX.sub0string(owner.scriptLabel),
                                           label, muiCode);
                       }
                  }
         }

     @Override
      public boolean cellEvaluated(int col, RefObj viewLine, String line, boolean opt) {
         // An inactive owner reports the cell as not evaluated. Under appearance 5 it reports it
         // as evaluated but discards the line.
         if (!owner.getActive())  return false;
              if ((!owner.active?owner.appear0:owner.appear1) == 5) {
               return true;
              }

             return owner.txtCellEvaluated(col,viewLine,line,opt);
      }
      public void setCell(int col, RefObj viewLine, String line) {
          owner.txtSetCell(col,viewLine,line);
        }


        protected void applyHistory(String path)  {
                                 owner.applyHistory(path);
                                 }
     } /*TextField inner class*/


            /**  Applies a date-time stamp for the given file type.
             * Does nothing here; subclasses override it.
             */
        protected void applyDateTimeStamp(String  fileTypes) {
        }   /*stub applyDateTimeStamp*/


        /** Applies a path taken from the history.
         * Does nothing here; subclasses override it.
         */
     protected void applyHistory(String filePath)  {
                             }


     /**Adds the Browse item to the popup menu unless NOPOPBROWSE is set.*/
      protected void buildPopupMenu(MuiPopupMenu popup){
         if ((options&NOPOPBROWSE)==0) {
           MuiCheckboxMenuItem itm = new MuiCheckboxMenuItem(txt_name, xMesgBrowse, eMesgBrowse, false);
           popup.add(itm);
           itm.setEnabled(this.getActive());
         }
     }
     protected boolean txtCellEvaluated(int col, RefObj viewLine, String line, boolean opt) {
               // Stores the line in pathvar before checking it. The notifee hears of it only when
               // checkAndNormalizeName returns true, which this class never does. Always reports
               // the cell as evaluated.
               this.pathvar.set(line);

                           txt_name.sendText();
               if (this.checkAndNormalizeName(null , !opt, 0)==true && notifee!=null) {
                    notifee.muiAction(MuiPathInput.this, (Object)pathvar, null);
                }
        return true;
      }
     protected void txtSetCell(int col, RefObj viewLine, String line) {
                 // notACell() marks a column that should not be written back to the Black Board.
                 if ( col != MuiSystem.theBlackBoard.notACell()) {
                     MuiSystem.theBlackBoard.setCell(col, this.txt_name.parentWindowOf(),
                        StringX.sub0string(scriptLabel), this.pathvar, this.pathvar.get());
                 }
      }

    /** Tells whether the name is valid; redefined by subclasses. */
    protected boolean checkAndNormalizeName(Object names, boolean tryConflict,
                                                        int  patternSided) {
               // The base class accepts no name, so txtCellEvaluated never notifies here.
               return false;
            }


	/** Sets a Text string for the hover-text ToolTip to display,
            or an explanation of your control in its status bar.  Sentence
             capitalization is assumed.
	*/
	public void setTip(MoiFrase frases, String tip)
	{  txt_name.setTip(frases,tip);  }
        /** Sets a Text string for the hover-text ToolTip to display,
            or an explanation of your control in its status bar.
	*/
	public void setTip(MoiFrase frases, String tip, String mesgGp)
	{  txt_name.setTip(frases,tip,mesgGp);  }


    /**
     *  Invalid name pop-up dialog.
     */
    class InvalidDialog extends MuiDialog
       implements ActionListener, MuiInputee
   {  static final int BTN_CANCEL = 0x01;
      /**
       * Button flags are bits and can be combined with EDIT_PATH.
       */
      static final int BTN_YESRESUSE = 0x02;
      static final int BTN_NOCANCEL = 0x04;
      static final int BTN_YESCREATE = 0x08;
      static final int BTN_OK = 0x10;
      static final int EDIT_PATH = 0x100;

      private MuiPathInput parent;
      private Button btn_ok, btn_cancel;
      private int buttonhit = 0;
      private MuiTextField txt;
      private Label lab_mesg;
      private String mesg;

      /**
       * Create a dialog that reports an invalid name, optionally letting
       * the user edit the path.
       *@param parent the MuiPathInput whose name is checked
       */
      public InvalidDialog(MuiFrame parent_, MuiPathInput parent,
                       Frase frases,
                       String frasdefault,
                       String mesg, String mesg2,
                       int buttons)
      {  super( parent_, frases, frasdefault, true, 100);

         MuiStyle.setStyle(this);
         this.parent = parent;
         this.mesg = mesg;

          // btn_cancel holds whichever cancel button is created last, and btn_ok likewise, so at
          // most one of each kind is shown.
          if ((buttons&BTN_CANCEL)!=0) {
                 btn_cancel = new ButtonX(mesgCancel);
                 MuiStyle.setStyle(btn_cancel);
                 btn_cancel.addActionListener(this);
             }
          if ((buttons&BTN_NOCANCEL)!=0) {
                 btn_cancel = new ButtonX(mesgNoCancel);
                 MuiStyle.setStyle(btn_cancel);
                 btn_cancel.addActionListener(this);
             }
          if ((buttons&BTN_YESRESUSE)!=0) {
                 btn_ok = new ButtonX(mesgYesReuse);
                 MuiStyle.setStyle(btn_ok);
                 btn_ok.addActionListener(this);
             }
          if ((buttons&BTN_YESCREATE)!=0) {
                 btn_ok = new ButtonX(mesgYesCreate);
                 MuiStyle.setStyle(btn_ok);
                 btn_ok.addActionListener(this);
             }
          if ((buttons&BTN_OK)!=0) {
                 btn_ok = new ButtonX(mesgOk);
                 MuiStyle.setStyle(btn_ok);
                 btn_ok.addActionListener(this);
             }
          if ((buttons&EDIT_PATH)!=0) {
                 // The editor starts from the enclosing panel's current path, with the width of
                 // the parent's text field.
                 txt = new MuiTextField(this,
                                        MuiPathInput.this.pathvar.get(), parent.txt_name.getColumns(),
                                        true, 0);
                 MuiStyle.setStyle(txt);
             }
           // mesg2 fills the {0} placeholder of mesg.
           this.lab_mesg = new Label(StringX.format(mesg,mesg2), Label.CENTER);

           // A single-column grid holds the message, the optional editor and the buttons.
           this.swingSetLayout( new GridLayout(0,1));
           this.swingAdd(lab_mesg );
           if (txt!=null) this.swingAdd( new MuiFlowPanel(txt) );
           this.swingAdd( new MuiFlowPanel(btn_ok,btn_cancel)) ;

           this.pack();

      }

     public void muiAction(Object src , Object val, Object val2) {
         // Key events from the editor are ignored. A String value from it is taken as a request to
         // accept.
         if (src.equals(txt) && (val instanceof KeyEvent) ) {  return; }
         if (src.equals(txt)&& val instanceof String) {
             ok();
         }
     }

     /**
      *  Action-performer to process clicks for our MUI Panel Buttons.
      */
     public void actionPerformed(ActionEvent e)
        {  Object ae = e.getSource();

           // Any button other than btn_ok closes the dialog with buttonhit still 0.
           if (!(ae instanceof Button)) {

            } else if (ae.equals(btn_ok)) {
                 ok();
             } else {
                 this.dispose();
             }
       }


      /**
       * buttonhit is reset so that ask returns 0 unless ok() accepted.
       */
      public int ask()   { buttonhit = 0;
                            AwtX.moveMe( this , 10);
                            this.setVisible(true);
                            return buttonhit; 
                           }
      private boolean ok() {
              if (txt==null) {
                 this.buttonhit = BTN_OK;
                  this.dispose(); // returns control to ask()
              } else if (MuiPathInput.this.recheckName(txt.mygetText())) {
                 this.buttonhit = BTN_OK;
                  this.dispose();
              } else {
                      //  The name is still invalid.
                      //  Update the error feedback message.
                      if (lab_mesg!=null) {
                          lab_mesg.setText( StringX.format(mesg, txt.mygetText()) );
                          if(!MuiStyle.accessibleDefaultColors)lab_mesg.setForeground(MuiStyle.warnhighlightColor);
                      }
              }
              // Always returns true, whether or not the dialog closed.
              return true;
      }   
};

     /** Final try at verifying a new name's validity: ok or warning
     if there is a conflict.  Redefined by subclass(es).        */
    protected boolean recheckName(String newname) {
        // The base class accepts any name.
        return true;
      }



};
