import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.io.IOException;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

    //%%%%%%%% Pxlib Services
    XXLIBOpenDriverServices driver;		// for driver related actions
    protected Kpxlib pxlib;

    protected final boolean oldPixciGui = false;

    /**
     * The constructor ignores win and diag.
     */
    class Memory extends XXAPDriverAssistDialog.Feature {
        public Memory(MuiWindow win, XXLIBOpenDriverAssistDialog diag)
        {
        }

    }

    class WinMemory extends Memory implements MuiInputee {

        public WinMemory(MuiWindow win, XXLIBOpenDriverAssistDialog diag)
        {
            super(win, diag);
        }

        //----------------------------------------------------------------------
// FUNCTION: memHelpWinNT2K
/**
*      Windows: Display help message on memory allocation.
*
*	@param pdlg Parent frame
*       @param title Dialog title
*       @param iconType Dialog icon type
*       @param pxlib Board information
*       @param is_smp Selects the message text on reserved memory
**/
        protected void memHelpWinNT2K(MuiFrame pdlg, Frase title,
            String iconType, Kpxlib pxlib, boolean is_smp)
        {
            MoiFrases r = new MoiFrases(getClass());
            Frase[] f1, f2, f3, f4;
            f1 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                Frase.format(r.ftext("The Forceful Frame Buffer allocation " +
            "allows using almost all of the machine's memory for frame " +
            "buffers.  However, the video display rate (and image " +
            "processing) may be slower, but the video capture rate (such " +
            "as sequence capture to frame buffers) is NOT adversely " +
            "affected.  For some combinations of camera, {0}, and " +
            "computer, deselecting 'Map Frame Buffer Direct into App', " +
            "under Set {1} Driver Advanced Options, may improve the " +
            "display and processing speed."),
            new Frase(pxlib.getBoardNameAndNoun()),
            new Frase(pxlib.getBoardName())));
            // is_smp selects the text that also explains the 'BIOS Reserved Memory Hole Size'
            // entry.
            if (!is_smp)
            { f2 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
            Frase.format(r.ftext("Be careful - the values entered for " +
            "'Memory Remaining for Windows' and the 'Memory Requested for " +
            "Frame Buffers' MUST be valid.  The former must provide " +
            "reasonable space for Windows, the sum must not be larger than " +
            "the size of the machine's physically available memory.  Note " +
            "than on a PC populated with 4 gigabytes of memory, memory at " +
            "the high end overlaps other hardware resources and is " +
            "unavailable to either the operating system or for use as " +
            "frame buffers.")));
            }
            else f2 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
            Frase.format(r.ftext("Be careful - the values entered for " +
            "'Memory Remaining for Windows' and the 'Memory Requested for " +
            "Frame Buffers' MUST be valid.  The former must provide " +
            "reasonable space for Windows, the sum must not be larger than " +
            "the size of the machine's physically available memory.  Note " +
            "than on a PC populated with 4 or more gigabytes of memory, " +
            "BIOS and other hardware resources overlaps memory immediately " +
            "below the 4 gigabyte address and is unavailable to either the " +
            "operating system or for use as frame buffers. The size of " +
            "this reserved region must be specified as the 'BIOS Reserved " +
            "Memory Hole Size'; and will reduce the size of available " +
            "frame buffer memory.")));
            f3 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                Frase.format(r.ftext("A Windows boot selection allows " +
            "running Windows with or without the {0} frame buffer allocation." +
            "  In case of trouble, choose the option without frame buffer " +
            "allocation - don't try opening the {1}, but you can use this " +
            "Driver Assistant to change the allocation."),
            new Frase(pxlib.getBoardName()),
            new Frase(pxlib.getBoardNameAndNoun())));
            f4 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                Frase.format(r.ftext("The Frame Buffer Memory Partition " +
            "Size specifies the size into which frame buffer memory is " +
            "partitioned for the sake of virtual memory management: " +
            "(a) Each frame buffer must be completely contained within a " +
            "partition. (b) A value of 0 specifies that the entire frame " +
            "buffer memory is to be handled as one partition, and (c) The " +
            "maximum number of partitions is 256. For most systems, a " +
            "value of 8192 or 16384 is suggested; though the value need not " +
            "be a power of two. Systems with very high resolution cameras " +
            "using large frame buffers should choose the partition size " +
            "carefully, so as to minimize the unusable memory remaining, " +
            "smaller than a frame buffer, at the end of each partition."),
            new Frase(pxlib.getBoardName()),
            new Frase(pxlib.getBoardNameAndNoun())));
            // The four paragraphs are joined in order f1, f2, f3, f4.
            Frase[] f =
            Frase.build(f1, 1, Frase.build(f2, 1, Frase.build(f3, 1, f4)));
            MuiMesgDialog mesgDialog = new MuiMesgDialog(pdlg, true,
            196608,
            title, iconType, f, MuiStyle.largeLabelFont());
        }

    }	// WinMemory

    /**
     * The default services: each returns 0 or does nothing. LOADONLY and INSTALLONLY share the
     * value 1; NOTADMIN (4) and NOTROOT (8) are separate bits. btnsVisible(int) defers to
     * btnsVisible(), so overriding the no-argument form changes both.
     */
    class Feature {

        // Driver Load Feature Status

        static final int LOADONLY = 1;

        // Initial Installation

        static final int INSTALLONLY = 1;	// Driver installation only

        // PixciGui Screen Update

        static final int UPDATEONLY = 2;

        // Feature Requirements

        static final int NOTADMIN =	4;
	// Not available to non-administrators
                
        static final int NOTROOT =	8;
	// Root user required
                
        //........ Dialog Services - Public

    //---------------------------------------------------------------------
// FUNCTION: addTo
/**
* Add to the dialog the information associated with the feature.
* This default does nothing.
*
*  @param r Internationalization Support
*  @param d Input Items for Dialog
**/
        public void addTo(MoiFrases r, MuiDoxInput d, MuiFlip f, boolean doDr)
        {
        }


    //-------------------------------------------------------------------------
// FUNCTION: run
/**
*	Provide feature services. This default does nothing.
**/
        public void run(int driverOp, int driverOpResult,
            int rner, MuiErrorContext status, Component dialog,
            XCLIBOpenDriverServices driver)
        {
        }


    //-------------------------------------------------------------------------
// FUNCTION: btnsEnabled
/**
*	Provide Driver Assistant {Apply, Restore Default} button status that
*	feature prefers, but leaving enabled state for other features as is.
*	<p>
*    This default returns 0.
*
*  @param doSuperUser [i] Not used here.
**/
        public int btnsEnabled(int doSuperUser)
                { return 0; }


    //---------------------------------------------------------------------
// FUNCTION: btnsVisible
/**
*	Provide Driver Assistant {Apply, Restore Default} button visibility that
*	feature prefers; this default defers to btnsVisible().
*
*  @param doSuperUser [i] Not used here.
**/
        public int btnsVisible(int doSuperUser)
        { return btnsVisible(); }


    //----------------------------------------------------------------------
// FUNCTION: btnsVisible
/**
*	Provide Driver Assistant {Apply, Restore Default} button visibility that
*	feature prefers. This default returns 0.
**/
        public int btnsVisible()
            { return 0; }


        //--------------------------------------------------------------------
// FUNCTION: statsVisible
/**
*	Provide Driver Assistant Status Text visibility that
*	feature prefers. This default returns 0.
*
*  @param doSuperUser Not used here.
**/
        public int statsVisible(int doSuperUser)
        { return 0; }


        //---------------------------------------------------------------------
// FUNCTION: muiActionHelpBtn
/*
   Display help for feature. This default does nothing.
**/
        protected void muiActionHelpBtn(int doSuperUser, Object pxlibCP)
                { }

    }

    /**
     * Installs and uninstalls the V4L2 driver on Linux and edits its settings file. The
     * constructor dereferences the outer driver and pxlib, so both must be set before it is built.
     */
    class TTYSerial implements MuiInputee {

        //%%%%%% MUI Widget Declarations
       protected MuiDoxInput   dox_drv3LoadMode;
	// LNX: V4L2 installation method selector
       
        protected MuiLostInput lst_drv3LNXselectObj;
	// LNX: Specific precompiled obj w. vers. suffix
       
        protected MuiLostInput lst_drv3LNXselectSrc;
	// LNX: Binary blob to compile from
       
        protected MuiTextInput  txt_drv3LNXkernel;
	// LNX: Current Kernel name

        protected MuiGOnInput          gon_v4l2StreamMode;
	// Streaming mode & alt

        protected MuiOnInput           on_v4l2FieldStamp;
	// Insert Field Number into data

        protected MuiOnInput           on_v4l2InitUtility;
	// Install Initialization utility

        protected MuiOnInput           on_v4l2RawData;
	// Treat data as B&W

        protected MuiDoxInput          dox_v4l2ReadMode;
	// Read mode

        protected MuiNumInput          ni_v4l2StreamBuffers;

        protected MuiBoxN              box_loaddriver3;

        protected MuiBoxN              box_unloaddriver3;

        //-------------------------------------------------------------------
// FUNCTION: Constructor
        public TTYSerial(MuiWindow owner)
        {

            MoiFrases r = new MoiFrases(getClass());

        //----Read  Initialization data

   PropertiesBash pxlibQueryProp = new PropertiesBash(new MoiFile(driver.pathPixciV4LIniLinux));
   // A missing or unreadable file is ignored, so the inputs fall back to the defaults given to
   // getPropertyIntValue: STREAM_MODE 0, DATA_MODE 0, READ_MODE 1, STREAM_BUFFERS 5.
   try { pxlibQueryProp.load(); }
   catch (IOException exceptionObj) { }

	//........Kernel Version

	txt_drv3LNXkernel = new MuiTextInput( this, r
            , "Current Kernel Version"
            , "Linux: Current Kernel Version"
            , new RefStringVar(driver.sysprop_osversion)
            , MuiStyle.strWidth/2, false, 11 );

	//........Installation Method

		lst_drv3LNXselectObj = new MuiLostInput( this
            , new RefObjVar(null), r
            , "Select Precompiled V4L2 Driver for Kernel"
            , "Linux: Select Precompiled V4L2 Driver for Kernel"
            , MuiStyle.strWidth/2, true, 48  );
            
        build_drvLNXSelectObj( r, lst_drv3LNXselectObj, null
            , 256 );

        lst_drv3LNXselectSrc = new MuiLostInput( this
            , new RefObjVar(null), r
            , "Compile w. V4L2 Binary Blob from Kernel"
            , "Linux: Compile w. V4L2 Binary Blob from Kernel"
            , MuiStyle.strWidth/2, true, 48  );
        // The source list gets the 'v4lsrc_' prefix plus the kernel version and target
        // architecture from the driver services.
        build_drvLNXSelectSrc( r, lst_drv3LNXselectSrc, "v4lsrc_"
                , driver.linux_mejversion
                , 0
                , driver.linux_targetarch );

	// The initial value 99 matches neither entry code (111, 115); setMuiDisableApplyBtn() and
	// run() compare against these codes, so all three places must stay in sync.
	dox_drv3LoadMode = new MuiDoxInput( this
            , new RefIntVar(99), -1, true
            , 0 );
	dox_drv3LoadMode.add(r, "Install Precompiled V4L2 Driver",
			     "Linux: Install Precompiled V4L2 Driver", 111, true);
	dox_drv3LoadMode.add(r, "Compile & Install V4L2 Driver",
			     "Linux: Compile & Install V4L2 Driver", 115, true);

	//........ Streaming Mode

        gon_v4l2StreamMode = new MuiGOnInput (this
              , new RefIntVar( pxlibQueryProp.getPropertyIntValue("STREAM_MODE", 0) )
              , true, 48 );
	// Item values 1, 2 and 0 are the STREAM_MODE numbers saved by run(); the UserPtr item is added
	// disabled.
	gon_v4l2StreamMode.addItem(r, "Streaming MemMap",
				   "Linux: Streaming MemMap Mode",
				   1, 1, true);
	gon_v4l2StreamMode.addItem(r, "Streaming UserPtr",
				   "Linux: Streaming UserPtr Mode",
				   2, 2, false);
	gon_v4l2StreamMode.addItem(r, "Non-Streaming Read",
				   "Linux: Non-Stream Read Mode",
				   0, 3, true);

	//........ Data Mode

        on_v4l2FieldStamp = new MuiOnInput (this, new RefIntVar( pxlibQueryProp.getPropertyIntValue( "DATA_MODE", 0 ) & 1 ), -1
                 , 1, r, "Image Data includes Field Counter"
                 , "Linux V4L2: Image Data includes Field Counter"
                 , true, true, 48 );

        // This input holds 0 or 2, not 0 or 1, and the field-counter input holds 0 or 1, so ORing
        // them in run() rebuilds DATA_MODE; for example, both checked gives 1 | 2 = 3.
        on_v4l2RawData = new MuiOnInput (this, new RefIntVar( pxlibQueryProp.getPropertyIntValue( "DATA_MODE", 0) & 2 ), -1
                 , 2, r, "Image Data labeled as 8 Bit Grey"
                 , "Linux V4L2: Image Data labeled as 8 Bit Grey"
                 , true, true, 48 );

        //........ Etc

        on_v4l2InitUtility = new MuiOnInput (this, new RefIntVar(0), -1
                 , 1, r, "Install 'pixcinit' Utility"
                 , "Linux V4L2: Install 'pixcinit' Utility"
                 , true, true, 48 );

	//........ Read Mode

        dox_v4l2ReadMode = new MuiDoxInput (this, new RefIntVar( pxlibQueryProp.getPropertyIntValue("READ_MODE", 1) )
            , -1, true, 0 );
            
	// Read mode values 1 to 3 are saved as READ_MODE.
	dox_v4l2ReadMode.add(r, "Read Snap Mode",
			     "Linux V4L2: Read Snap Mode", 1, true);
	dox_v4l2ReadMode.add(r, "Read Live Newest Mode",
			     "Linux V4L2: Read Live Newest Mode", 2, true);
	dox_v4l2ReadMode.add(r, "Read Live Oldest Mode",
			     "Linux V4L2: Read Live Oldest Mode", 3, true);

	//........ Streaming Buffers

        ni_v4l2StreamBuffers = new MuiNumInput( this, r
             , "Streaming Buffers", "Linux V4L2: Streaming Buffers"
             , new RefIntVar( pxlibQueryProp.getPropertyIntValue("STREAM_BUFFERS", 5) )
             , new MoiConstraintLong(2L, 999L), new MoiStrLong(10)
             , new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001696 );

        // This must run after every input exists, so the stored STREAM_MODE decides from the start
        // which of buffers or read mode is active.
        setMuiDisable();

        //----Install box

    box_loaddriver3 = new MuiBoxN(r,
				  "Install " + pxlib.getBoardName()
				  + " V4L2 Driver", new GridBagLayout());
    // Only Linux fills the install box; on other systems it stays empty.
    if (driver.isLinux)
    {

      Frase f1 = mesgFormat0123(mesgLinuxSUNote);
      Frase f2 = r.fxyz("Use the 'Compile & Install ...' if none of " +
			"the precompiled V4L2 drivers match the current " +
			"system, selecting a V4L2 binary blob from a similar " +
			"system.  The 'Compile ...' feature expects Linux' " +
			"compilation tools and kernel build files to have " +
			"been installed from the Linux distribution.");

      Frase f3 = r.fxyz("The " + pxlib.getBoardName() +
			" V4L2 driver is NOT needed for use of the video " +
			"capture, display, save or similar features in " +
			XXAP.getSoftN() + ".");
      Frase vgSummary = f1.cat(Frase.ss(), f2).cat(f3);
      add(box_loaddriver3, vgSummary);

      MuiBoxN bx;

      bx = new MuiBoxN(r, "Driver", new GridBagLayout());
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, dox_drv3LoadMode
                 , MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, lst_drv3LNXselectObj
                 , MuiStyle.getScaledVerticalInsets(100) );
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
                 , GridBagConstraints.EAST, lst_drv3LNXselectSrc );
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
                 , GridBagConstraints.EAST, txt_drv3LNXkernel );

        //........ V4L2 Presentation

        MuiBoxN bw = new MuiBoxN(r, "Parameters", new GridBagLayout());

	AwtX.gridBagAdd(bw, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, gon_v4l2StreamMode);
	// The empty label fills column 1, so read mode and the data checkboxes line up in column 2.
	AwtX.gridBagAdd(bw, 1, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, new Label(""));
	AwtX.gridBagAdd(bw, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, dox_v4l2ReadMode);
	AwtX.gridBagAdd(bw, 0, GridBagConstraints.RELATIVE, 1, 2
		   , GridBagConstraints.EAST, ni_v4l2StreamBuffers);
	AwtX.gridBagAdd(bw, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, on_v4l2FieldStamp);
	AwtX.gridBagAdd(bw, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, on_v4l2RawData);

        //........ Etc

        MuiBoxN bq = new MuiBoxN(r, "Etc", new GridBagLayout());

	AwtX.gridBagAdd(bq, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, on_v4l2InitUtility);

	//........ Presentation

	MuiPanel jp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd( jp, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, 2, bx);
	AwtX.gridBagAdd( jp, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, 2, bw);
	AwtX.gridBagAdd( jp, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, 2, bq);

	// The whole parameter panel is placed in a scroll panel inside the install box.
	AwtX.gridBagAdd( box_loaddriver3, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, 1
		   , new MuiScrollPanel( jp, 0
				       , 0 ) );
        }

        //----Uninstall box

	box_unloaddriver3 = new MuiBoxN(r, "Uninstall " + pxlib.getBoardName()
				      + " V4L2 Driver", new GridBagLayout());
	if (driver.isLinux) {
	  Frase vgSummary = mesgFormat0123(mesgLinuxSUNote);
	  if (oldPixciGui) {
	    vgSummary = vgSummary.cat(Frase.ss(),
                      r.fxyz("Note: This option unloads the V4L2 driver, " +
			     "if loaded, but does not configure Linux to " +
			     "cease automatic loading of the driver upon " +
			     "boot."));
	  }
	  add( box_unloaddriver3, vgSummary
	      );
	}


        } // TTYSerial.Constructor


// Services

        //---------------------------------------------------------------------
// FUNCTION: setMuiDisable
    protected void setMuiDisable()
    {
      // Streaming modes (1, 2) use the buffer count and the non-streaming read mode (0) uses the
      // read mode, so exactly one of the two inputs is active.
      if (driver.isLinux) {
        if (ni_v4l2StreamBuffers != null)
        { ni_v4l2StreamBuffers.setActive(
            gon_v4l2StreamMode.getTheVar().get() != 0, 0 );
	}

        if (dox_v4l2ReadMode != null)
        { dox_v4l2ReadMode.setActive(
            gon_v4l2StreamMode.getTheVar().get() == 0, 0 );
        }
      }
    }


    //---------------------------------------------------------------------
// FUNCTION: setMuiDisableApplyBtn
/**
    Set enablement of Apply Button

* @param REALLYDRIVERLOAD If != 307, return true
*					without doing anything.
**/
    protected boolean setMuiDisableApplyBtn(int REALLYDRIVERLOAD)
    {
      boolean enable= true;
      // For any code other than 307, or on a non-Linux system, the Apply button stays enabled.
      if (REALLYDRIVERLOAD == 307)
      if (driver.isLinux) {
	boolean linuxOk = true, kernelOk = true;
	if (lst_drv3LNXselectObj != null)
	if ( (String)lst_drv3LNXselectObj.getTheVar().get() == null)
	  linuxOk = false;

	if (lst_drv3LNXselectSrc != null)
	if ( (String)lst_drv3LNXselectSrc.getTheVar().get() == null)
	  kernelOk = false;

	// Apply is allowed if either method has a selection; for example, no precompiled match but a
	// source selected gives linuxOk false, kernelOk true, enable true, and entry 111 disabled.
	enable = linuxOk || kernelOk;
	dox_drv3LoadMode.setActive1(linuxOk, 111);
	dox_drv3LoadMode.setActive1(kernelOk, 115);
	// fixVar() is called only when at least one of the two entries is active.
	if (linuxOk || kernelOk)
	  dox_drv3LoadMode.fixVar();

	// Only the list matching the chosen load mode, 111 or 115, can be edited.
	lst_drv3LNXselectObj.setActive(
          dox_drv3LoadMode.getTheVar().get() == 111, 0);
	lst_drv3LNXselectSrc.setActive(
          dox_drv3LoadMode.getTheVar().get() == 115, 0);
      }

      return enable;
    }


  //--------------------------------------------------------------------------
  private void getMuiInput()
  {
  }


    //%%%%% User-Initiated Action Methods

    //---------------------------------------------------------------------
// FUNCTION: muiAction
    @Override
    public void muiAction (Object src, Object info, Object extra)
    {
      // Only input widgets trigger a refresh of enablement; other sources are ignored.
      if (src instanceof MuiInput)
      {
        getMuiInput();
        setMuiDisable();
      }
    }


    //----------------------------------------------------------------------
// FUNCTION: run
/**
*	Provide feature services
*	<p>
*    307: save the V4L2 parameters, then install the precompiled driver,
*    or compile and install the driver; optionally install 'pixcinit'.
*    563: uninstall the driver.
*
*  @param driverOp 307 or 563
**/
    public void run(int driverOp, MuiErrorContext status, Component dlg, 
            XCLIBOpenDriverServices driver)
    {

        // Inside run() the parameter named driver hides the outer driver field, while pxlib still
        // comes from the enclosing dialog.
        if (driverOp == 307 && driver.isLinux)
        {
        MuiWaitCursor hourglass;
        hourglass = null;
        try
        {
          // Save V4L2 parameters into the installed and the distributed settings files
	  for (int linear = 0; linear < 2; ++linear)
	  {
	    // Pass 0 writes the installed settings file and pass 1 writes the distributed pixciv4l.df,
	    // so both hold the same values.
	    String querhpath = driver.pathPixciV4LIniLinux;
	    if (linear == 1)
	      querhpath = XXAP.getHomePath("../drivers") + "/pixciv4l.df";
	    // A missing file is skipped, not created.
	    if (!new MoiFile(querhpath).exists())
	      continue;
	    PropertiesBash pxlibQueryProp = new PropertiesBash(querhpath);
	    // An IOException from loading or storing either settings file jumps to the catch below,
	    // which skips the remaining file, the kernel module step and the 'pixcinit' install.
	    pxlibQueryProp.load();

	    pxlibQueryProp.setProperty("STREAM_MODE", Integer.toString(gon_v4l2StreamMode.getTheVar().get()));
	    pxlibQueryProp.setProperty("READ_MODE", Integer.toString(dox_v4l2ReadMode.getTheVar().get()));
	    // Bit 1 is the field counter and bit 2 is 8-bit grey labelling; this only works while the
	    // two inputs keep the on-values 1 and 2 they were built with.
	    pxlibQueryProp.setProperty("DATA_MODE",
		      Integer.toString(on_v4l2FieldStamp.getTheVar().get()
				       | on_v4l2RawData.getTheVar().get()));
	    pxlibQueryProp.setProperty("STREAM_BUFFERS",
		      Integer.toString( ((RefInt)ni_v4l2StreamBuffers.getTheVar()).get() ));

	    pxlibQueryProp.store();
          }

          // Kernel module Loading actions:
	  if (dox_drv3LoadMode.getTheVar().get() == 111)
	  {
	    driver.installDriver3Linux3(
        status, true,
	      (String) lst_drv3LNXselectObj.getTheVar().get() );
          } else
          {
            // When compiling is not possible, only an error is posted; neither the compile nor the
            // install is attempted.
            if (!driver.canCompileDriversLinux())
            {
              ErrLog.postErrorECS(0, status, Frase.format(mesgLnxCantCompile,
			    new Frase(pxlib.getBoardName())));
            }
            else
            {
	      driver.compileDriver3Linux(
	        status, true,
	        (String) lst_drv3LNXselectSrc.getTheVar().get() );

          // The precompiled list is rebuilt after compiling, before the install; in this class
          // that call does nothing.
          build_drv3LNXSelectObj(new MoiFrases(getClass()),
          lst_drv3LNXselectObj, null, 307);

              driver.installDriver3Linux2(status, true);
            }
          }

	// ********* ADDON STEPS ************************************
          if (on_v4l2InitUtility.getTheVar().get() != 0)
          {

        // Copies the architecture-specific 'pixcinit' into /usr/local/bin with mode 755, owned by
        // root:root.
        RuntimeX.exec(
          status, new String[] { "install", "-c", "-m", "755",
	      "-g", "root", "-o", "root"
	      , XXAP.getHomePath("../drivers")
		  + "/" + driver.linux_targetarch + "/etc/pixcinit"
	      , "/usr/local/bin/pixcinit"
	    }, true);
        } // if (init)

          }
      catch (NumberFormatException exceptionObj)
      {
        ErrLog.post(status, exceptionObj);
      }
      catch (IOException exceptionObj)
      {
        ErrLog.post(status, exceptionObj);
      }
      catch (InterruptedException exceptionObj)
      {
        ErrLog.post(status, exceptionObj);
      }
     finally
      {
        if (hourglass != null) hourglass.dispose();
      }

	}


      // Uninstall is checked separately, so driverOp 307 never uninstalls and any code other than
      // 307 or 563 does nothing.
      if (driverOp == 563 && driver.isLinux)
      {
        MuiWaitCursor hourglass;
        hourglass = null;

	try
	{
	  // oldPixciGui is a final false, so the uninstall call is always made here.
	  if (!oldPixciGui)
	    driver.uninstallDriver3Linux2(status, true);
	}
	catch (IOException exceptionObj)
	{
          ErrLog.post(status, exceptionObj);
	}
	catch (InterruptedException exceptionObj)
	{
          ErrLog.post(status, exceptionObj);
	}
	finally
	{
	  if (hourglass != null) hourglass.dispose();
	}

        } // if UNLOAD

    } // run()


    /**
     * Does nothing in this class, so the rebuild in run() has no effect here.
     */
    protected void build_drv3LNXSelectObj(
        MoiFrases r,
        MuiLostInput w,
        String LNXpxlibNameCP,
        int REALLYDRIVERLOAD )
    //-------------------------------------------------------------------------
/*
  Does nothing in this class.
*/
    { }

    }	// TTYSerial

    /**
     * Holds the Linux memory-size inputs; the constructor only passes win and diag to Memory and
     * creates none of them.
     */
    class LnxMemory extends Memory implements MuiInputee {
        protected MuiNumInput ni_memLNXpixci;
        protected MuiNumInput ni_memLNXhole;
        protected MuiNumInput ni_memLNXseg;
        protected MuiNumInput ni_memLNXos;
        protected MuiNumInput ni_memLNXsys;
        protected MuiNumInput ni_memLNXbuffers;
        protected MuiDoxInput dox_memLNXmode;
        protected MuiOnInput on_memLNXseg;
        protected MuiFlip flp_memLNXsysos;
        protected MuiBoxN box_memorysize;
        protected XXLIBOpenDriverAssistDialog s;

        public LnxMemory(MuiWindow win, XXLIBOpenDriverAssistDialog diag)
        {
            super(win, diag);
        }
    }
}
