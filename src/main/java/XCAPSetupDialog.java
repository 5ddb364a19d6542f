/*
 * Builds the setup preferences dialog: a General card holding the inherited start/end panel plus a
 * Show Hints checkbox, and one card per capture board, each an XXSetup panel of startup and viewer
 * checkboxes and a shortcuts file field. Every control mirrors one property in the XXAP table, and
 * a user change is written with putPropS, saved, and broadcast with notifyProps. A board panel
 * then relays the action to this dialog, which re-reads properties into both board panels and
 * recomputes which controls are active before passing the event to the superclass. When properties
 * change elsewhere, update re-reads them the same way.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.util.Observable;

/**
 * The Setup Preferences dialog.
 */
class XCAPSetupDialog extends  XXAPSetupDialog implements MuiInputee {


  /**
   * Bound to the init.helphints property, stored as "1" when the checkbox reads 1 and "0" for any
   * other value.
   */
  MuiOnInput on_showhints; 	// show hints
  /**
   * Always created; its property keys use the code "xc".
   */
  XXSetup pan_xc;				// panel for the xclib board
  /**
   * Created only when XCAPFrame.FW is set and stays null otherwise, so every use of it checks for
   * null first.
   */
  XXSetup pan_fw;    		   	// panel for the fwlib board

  /** Construct.
  */
  public  XCAPSetupDialog(MuiFrame theFrame, MuiInputee theInputee) {
    super(theFrame, theInputee, true);


	/* translations */
	MoiFrases frases = new MoiFrases(this.getClass());

	
    /* make this ui */
     
    /* our inputs */
    on_showhints = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
      "Show Hints", true, true,  48);
   
    /* new panel for each board */
    pan_xc = new XXSetup(this, "xc", Kxclib.xclibsOffline);
    if (XCAPFrame.FW) pan_fw = new XXSetup(this, "fw", Kfwlib.fwlibsOffline);
    
  
    /* startup and ending */
    if (XXAP.isXXAPStyle() ||
 		 XXAP.isICASStyle()  ||
		  XXAP.isWatchGuardStyle() || 
		  XXAP.isROSFidsStyle()
		 ) AwtX.gridBagAdd( pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_showhints);
	   
	   /* make mui cards for each */
	   box_startend.swingRemoveAll();
	   // box_startend was emptied just above, so pan_startend shows again only through this
	   // General card, which sits beside one card per board.
	   MuiCard card = new MuiCard();
	   card.addCard(frases, "General", new MuiBox1(frases, "General", pan_startend));
	   
	   
	   // pan_xc is always assigned in the constructor, but both board cards use the same guard;
	   // each card is titled with the board name from its offline library object.
	   if (pan_xc != null)card.addCard(frases, 
	   	Kxclib.xclibsOffline.getBoardName(),
	   	new MuiBox1(frases, Kxclib.xclibsOffline.getBoardName(), pan_xc));
	   if (pan_fw != null)card.addCard(frases, 
	   	Kfwlib.fwlibsOffline.getBoardName(),
		new MuiBox1(frases, Kfwlib.fwlibsOffline.getBoardName(), pan_fw));
	   
	   
	   	box_startend.swingAdd(BorderLayout.CENTER,card);
	   
		   
	
    /* show */
    showAndTell();

  }


  /**
   * Adds nothing to the superclass, because the checkbox and the board panels store their
   * properties at once in muiAction.
   */
  protected void getMuiInput() {
    super.getMuiInput();

  }

  /** Set fields enabled/disabled/visible/invisible
   */
  protected void setMuiDisable() {
    // Only the superclass's fields are handled here; board panels recompute their own active
    // states through XXSetup.setMuiDisable, which muiAction and update call.
    super.setMuiDisable();
  }

  /** Relay action to any listener.
   *  @param event passed on to the parent dialog
   *  @param value value being reported with event; currently ignored.
   */
  public void muiAction(Object source, Object event, Object value ) {

	// The Show Hints change is written, saved and broadcast, then handled fully here: the method
	// returns without relaying to the superclass.
	if (source.equals(on_showhints)){
	
	  /* update */
      XXAP.putPropS("init.helphints", (on_showhints.getTheVar().get()==1)?"1":"0");
      XXAP.saveProps(false);
	  XXAP.notifyProps();
      setMuiDisable();
  	  return;
	}
    	 
	// Board panels relay their own actions with themselves as source, so this branch runs after
	// any board control changes. Keys such as videoviewer.as.mainframe and the autoshow keys are
	// shared by both panels, so both are re-read; otherwise a toggle in the xc panel would leave
	// the fw panel showing the old value.
	if (source instanceof XXSetup){
			
	    /* update both boards */
	    if (pan_xc != null) {
		    pan_xc.update();
		    pan_xc.setMuiDisable();
		 }
		 
	    if (pan_fw != null) {
		    pan_fw.update();
	  		pan_fw.setMuiDisable();
		}
   
   }

    // The value is dropped and null passed on, both for board actions and for any other source.
    super.muiAction(source, event, null);
  }



  /** Configuration properties have been updated, enable or
   *  disable controls as appropriate.
   *  @param o the observed object
   *  @param arg the update data
   */
  public void update(java.util.Observable o, Object arg) {
    // The superclass refreshes first; then the hint checkbox gets a fresh variable read from
    // init.helphints, so a value changed elsewhere shows here.
    super.update(o,arg);

	/* update local state */
    on_showhints.setVar(new RefIntVar(XXAP.getPropInt("init.helphints")));

     /* update both boards */
	if (pan_xc != null) {
	    pan_xc.update();
	    pan_xc.setMuiDisable();
	 }
	 
    if (pan_fw != null) {
	    pan_fw.update();
  		pan_fw.setMuiDisable();
	}
   
 }

  /* one panel */
  class XXSetup extends MuiPanel implements MuiInputee {
    /**
     * One control per property; the TWAIN and Image-Pro controls stay null unless a matching style
     * created them, and every later use tests for null.
     */
    MuiOnInput on_autoopen;
    MuiOnInput on_autolive;
	MuiOnInput on_autoclear;
	MuiOnInput on_twain;
	MuiOnInput on_imagepro;
	MuiOnInput on_twainminimal;
	MuiOnInput on_imageprominimal;
    MuiOnInput on_videomainframe;
    MuiOnInput on_showshortcuts;
	MuiOnInput on_showadjustments;
	MuiOnInput on_showmenubar;
	MuiOnInput on_showstatusbar;
    MuiOnInput on_attachshortcuts;
	MuiOnInput on_attachadjustments;
	MuiFileInput fi_shortcuts;

	/**
	 * Board code placed into per-board keys, for example "xc" gives videosetup.xc.autoopen;
	 * videoviewer keys without the code are shared by every board panel.
	 */
	String libCode;
	/**
	 * Owning dialog, told of every action so it can refresh both board panels.
	 */
	XCAPSetupDialog dialog;
	
    /** Construct.
     *  @param dialog dialog to notify of changes
     *  @param libCode library code used in property names
     *  @param lib board library
     */
    public XXSetup(XCAPSetupDialog dialog, String libCode, Kpxlib lib) {

	  /* remember */
	  this.libCode = libCode;
	  this.dialog = dialog;


	  
   	  /* translations */
	  MoiFrases frases = new MoiFrases(this.getClass());

      /* controls */
	  on_autoopen = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	"Open " + lib.getBoardName() + " on Startup", true, true,  48);
   // In the XXAP, ICAS and WatchGuard styles the four TWAIN and Image-Pro controls are labelled
   // Sourcery; the CView style below labels them Support. Under any other style they remain null,
   // so they are neither laid out, updated nor activated.
   if (XXAP.isXXAPStyle() ||
   		 XXAP.isICASStyle()  ||
		  XXAP.isWatchGuardStyle()
	   ) on_twain = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	"TWAIN Sourcery on Startup", true, true,  48);
   if (XXAP.isXXAPStyle() ||
   		 XXAP.isICASStyle()  ||
		  XXAP.isWatchGuardStyle()
	   ) on_imagepro = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	"Image-Pro Sourcery on Startup", true, true,  48);
   if (XXAP.isXXAPStyle() ||
   		 XXAP.isICASStyle()  ||
		  XXAP.isWatchGuardStyle()
	   ) on_twainminimal = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Viewer is Minimal TWAIN Sourcery", true, true,  48);
	   if (XXAP.isXXAPStyle() ||
   		 XXAP.isICASStyle()  ||
		  XXAP.isWatchGuardStyle()
	   ) on_imageprominimal = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Viewer is Minimal Image-Pro Sourcery", true, true,  48);
	   
   if (XXAP.isCViewStyle() 
	   ) on_twain = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	"TWAIN Support on Startup", true, true,  48);
   if (XXAP.isCViewStyle() 
	   ) on_imagepro = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	"Image-Pro Support on Startup", true, true,  48);
   if (XXAP.isCViewStyle() 
	   ) on_twainminimal = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Viewer is Minimal TWAIN Support", true, true,  48);
	   if (XXAP.isCViewStyle() 
	   ) on_imageprominimal = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Viewer is Minimal Image-Pro Support", true, true,  48);
	   
	   
	   on_videomainframe = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Viewer is Main Window", true, true,  48);
      on_autolive = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Live Video on Startup", true, true,  48);
	  on_autoclear = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Clear Buffers on Startup", true, true,  48);
      on_showshortcuts = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Shortcuts on Open", true, true,  48);
	  on_showadjustments = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Adjustments on Open", true, true,  48);
	  on_showmenubar = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Menu Bar on Open", true, true,  48);
	  on_showstatusbar = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Status Bar on Open", true, true,  48);
      on_attachshortcuts = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Shortcuts Attached to Viewer", true, true,  48);
	  on_attachadjustments = new MuiOnInput(this,new RefIntVar(0),1,1, frases,
	  	lib.getBoardName() + " Adjustments Attached to Viewer", true, true,  48);
	  // File field for a custom shortcuts file, given the .ini extension and XXAP.getScriptsDir();
	  // its text is stored in videoviewer.<libCode>.shortcuts.ini unchanged.
	  fi_shortcuts =  new MuiFileInput(this,dialog,new RefStringVar(""),frases,
		 	lib.getBoardName()+" Custom Shortcuts",null,frases,
			lib.getBoardName()+" Custom Shortcuts",
			true,  MuiStyle.strWidth/2, 0,  6,327680,
			".ini", XXAP.getScriptsDir()
			);
	  
	  /* set values now */
	  update();
      // Values are loaded from properties and active states set before layout, so the controls
      // hold stored values rather than their initial zero.
      setMuiDisable();
	  
    /* layout */
    this.swingSetLayout(new GridBagLayout());
	
    // Rows are added in this order, which differs from the construction order; each add is guarded
    // because some controls may be null.
    if (on_autoopen != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_autoopen);
    if (on_autolive != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_autolive);
    if (on_autoclear != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_autoclear);
	if (on_videomainframe != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_videomainframe);
	if (on_imagepro != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_imagepro);
	if (on_twain != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_twain);
	if (on_showshortcuts != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_showshortcuts);
    if (on_showmenubar != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_showmenubar);
	if (on_showstatusbar != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_showstatusbar);
    if (on_showadjustments != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_showadjustments);
   	// The attach checkboxes are laid out only in these four styles, yet they are created, updated
   	// and activated in every style.
   	if (XXAP.isXXAPStyle() ||
   		 XXAP.isICASStyle() ||
		  XXAP.isWatchGuardStyle() || 
		  XXAP.isROSFidsStyle()
		 ){
      	 	if (on_attachshortcuts != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_attachshortcuts);
		    if (on_attachadjustments != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_attachadjustments);
   	}
	if (on_twainminimal != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_twainminimal);
    if (on_imageprominimal != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,on_imageprominimal);
	if (fi_shortcuts != null) AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,fi_shortcuts);
    }


   /** Set fields enabled/disabled/visible/invisible
   */
  void setMuiDisable() {
    
	 /* enable or disable */
	 if (on_videomainframe != null)on_videomainframe.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0,0);
     // Activity is read from stored properties, not from control values, so it reflects what
     // muiAction last saved. The main-window, TWAIN, Image-Pro, live and clear controls are active
     // only while videosetup.<libCode>.autoopen is nonzero; on_autoopen, the show controls and the
     // file field are not touched here.
     if (on_twain != null)on_twain.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0,0);
     if (on_imagepro != null)on_imagepro.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0,0);
     if (on_autolive != null)on_autolive.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0,0);
     if (on_autoclear != null)on_autoclear.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0,0);
	 // Minimal viewer controls need three nonzero properties: board autoopen,
	 // videoviewer.as.mainframe and the matching sourcery autoopen. Example: autoopen 1, mainframe
	 // 0 and twainsourcery 1 leave on_twainminimal inactive.
	 if (on_twainminimal != null)on_twainminimal.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0 &&
		XXAP.getPropInt("videoviewer.as.mainframe") != 0 &&
			XXAP.getPropInt("videosetup." + 
	  	libCode + ".twainsourcery.autoopen") != 0,0);
	 if (on_imageprominimal != null)on_imageprominimal.setActive(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen") != 0 &&
		XXAP.getPropInt("videoviewer.as.mainframe") != 0 &&
			XXAP.getPropInt("videosetup." + 
	  	libCode + ".imageprosourcery.autoopen") != 0,0);

	 // Attach options depend only on the shared autoshow keys; shortcuts.autoshow 0 makes the
	 // attach-shortcuts checkbox inactive.
	 if (on_attachshortcuts != null)on_attachshortcuts.setActive(XXAP.getPropInt("videoviewer.shortcuts.autoshow") != 0,0);
	 if (on_attachadjustments != null )on_attachadjustments.setActive(XXAP.getPropInt("videoviewer.adjustments.autoshow") != 0,0);
	
	 }


 /** props changed, update all
   */
  public void update() {
     
	 // Each control gets a fresh RefIntVar holding the property's int value; unlike setMuiDisable,
	 // this copies values in and leaves activity alone.
	 if (on_autoopen != null)on_autoopen.setVar(new RefIntVar(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoopen")));
	 if (on_twain != null)on_twain.setVar(new RefIntVar(XXAP.getPropInt("videosetup." + 
	  	libCode + ".twainsourcery.autoopen")));
     if (on_imagepro != null)on_imagepro.setVar(new RefIntVar(XXAP.getPropInt("videosetup." + 
	  	libCode + ".imageprosourcery.autoopen")));
     // These keys have no board code, so both board panels read the same values.
     if (on_twainminimal != null)on_twainminimal.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.style.twainsourcery.minimal")));
     if (on_imageprominimal != null)on_imageprominimal.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.style.imageprosourcery.minimal")));
  	 if (on_videomainframe != null)on_videomainframe.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.as.mainframe")));
    if (on_autolive != null)on_autolive.setVar(new RefIntVar(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autolive")));
	if (on_autoclear != null) on_autoclear.setVar(new RefIntVar(XXAP.getPropInt("videosetup." + 
	  	libCode + ".autoclear")));
	if (on_showshortcuts != null)on_showshortcuts.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.shortcuts.autoshow")));
		if (on_showadjustments != null) on_showadjustments.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.adjustments.autoshow")));
		if (on_showmenubar != null)on_showmenubar.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.menubar.autoshow")));
		if (on_showstatusbar != null)on_showstatusbar.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.statusbar.autoshow")));
		if (on_attachshortcuts != null)on_attachshortcuts.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.shortcuts.autoattach")));
		if (on_attachadjustments != null )on_attachadjustments.setVar(new RefIntVar(XXAP.getPropInt("videoviewer.adjustments.autoattach")));
		// The shortcuts path is per board and read as a string with getPropS.
		if (fi_shortcuts != null) fi_shortcuts.setVar(new RefStringVar(XXAP.getPropS("videoviewer." +
		 libCode + ".shortcuts.ini")));
		}

		
  /** Relay action to any listener.
   *  @param event passed on to the dialog
   *  @param value value being reported with event; currently ignored.
   */
  public void muiAction(Object source, Object event, Object value ) {

  	// Each matching branch turns the checkbox value into "1" when it reads 1 and "0" otherwise,
  	// stores it under the control's key, saves, then calls notifyProps so observers read the new
  	// value. The checks are separate ifs, not else-ifs; a source that matches none still reaches
  	// the relay at the end.
  	if (source.equals(on_autoopen)) 
	  {
		 /* into property */
		 XXAP.putPropS("videosetup." + 
	  	libCode + ".autoopen", (on_autoopen.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		}
  	if (source.equals(on_twain))
		  {
		 /* into property */
		 XXAP.putPropS("videosetup." + 
	  	libCode + ".twainsourcery.autoopen", (on_twain.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
  		}
   	if (source.equals(on_imagepro)) 
		{
		 /* into property */
		 XXAP.putPropS("videosetup." + 
	  	libCode + ".imageprosourcery.autoopen", (on_imagepro.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
   	// Shared key: the same property backs this control in every board panel.
   	if (source.equals(on_twainminimal)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.style.twainsourcery.minimal", (on_twainminimal.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
   	if (source.equals(on_imageprominimal)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.style.imageprosourcery.minimal", (on_imageprominimal.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
   	if (source.equals(on_autolive)) 
		{
		 /* into property */
		 XXAP.putPropS("videosetup." + 
	  	libCode + ".autolive", (on_autolive.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
   	if (source.equals(on_autoclear)) 
		{
		 /* into property */
		 XXAP.putPropS("videosetup." + 
	  	libCode + ".autoclear", (on_autoclear.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
   	// The main-window flag is one of the inputs for the minimal controls' activity; the dialog's
   	// refresh after the relay recomputes that activity for both panels.
   	if (source.equals(on_videomainframe)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.as.mainframe", (on_videomainframe.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
 		}

		   	if (source.equals(on_showshortcuts)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.shortcuts.autoshow", (on_showshortcuts.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
		if (source.equals(on_showadjustments)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.adjustments.autoshow", (on_showadjustments.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
		if (source.equals(on_showmenubar)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.menubar.autoshow", (on_showmenubar.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
		if (source.equals(on_showstatusbar)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.statusbar.autoshow", (on_showstatusbar.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
			
			
		if (source.equals(on_attachshortcuts)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.shortcuts.autoattach", (on_attachshortcuts.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		  }
		  
			
		if (source.equals(on_attachadjustments)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer.adjustments.autoattach", (on_attachadjustments.getTheVar().get() == 1) ? "1" : "0"); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		}
		// The file field's string is stored as is, with no 1/0 conversion. After all checks the
		// action is relayed to the dialog with this panel as source and a null value, which makes
		// the dialog refresh both panels.
		if (source.equals(fi_shortcuts)) 
		{
		 /* into property */
		 XXAP.putPropS("videoviewer." + libCode + ".shortcuts.ini", fi_shortcuts.getTheVar().get()); 
	     	 
		 /* keep props table up to date */
		  XXAP.saveProps(false);
		  XXAP.notifyProps();
		}
		
	

    /* notify through to dialog */
    dialog.muiAction(this, event, null);
  }


}
}
