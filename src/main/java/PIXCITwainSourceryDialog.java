/*
 * Connects the image in imageobj to an external TWAIN client, or to a second image application,
 * through a handshake built from files in the tmp folder under user.dir. The dialog's start action
 * launches a daemon thread that runs run(). That thread polls every 50 ms for the go file and
 * handles whichever command file is present. It answers with an empty ack or nak file, then waits
 * in waitNoGo until the client removes go. The dialog, the worker and the pxlib observer callback
 * share parms, isShowing, appId and lastImd. Changing a source option rebuilds the
 * image-descriptor file through makeTWIMD and setTWIMD, and TWAIN bit settings persist to WIN.INI
 * or the registry.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * One object plays three roles: the polling worker (Runnable), the receiver of every control's
 * muiAction (MuiInputee), and an Observer of pxlib for the close and formatChanged messages.
 */
class PIXCITwainSourceryDialog extends MuiDialog
                                            implements MuiInputee,Runnable,Observer {

	Kpxlib pxlib ;
	VideoImageObj imageobj ;
	/**
	 * The TWAIN bit toggles, on_autostart and ni_twainbits are backed by plain RefIntVar values
	 * rather than parms fields. Their state lives only in the widgets and in WIN.INI or the
	 * registry, and loadINIParms loads it once in the constructor.
	 */
	MuiOnInput on_twainforcebits ;
	MuiOnInput on_twaindefaultbits ;
	MuiOnInput on_twainallowfilexfer ;
	MuiOnInput on_forceviewerdefaultsize ;
	MuiOnInput on_forceviewerontop ;
	MuiNumInput ni_twainbits ;
	MuiOnInput on_autostart ;

	MuiOnInput on_twainautolive ;

	MuiOnInput on_twainpopup ;
	MuiOnInput on_log ;

	MuiStdBtn btn_std ;
	MuiListInput lst_pixeldata ;
	MuiListInput lst_colorspace ;
	MuiListInput lst_bitdepth ;
	MuiButton btn_twacq ;
	MuiButton btn_twcan ;
	MuiButton btn_ipacq ;
	MuiButton btn_ipcan ;

	/**
	 * Stop request for the worker. stopp sets it, and run reads it after each sleep while waitNoGo
	 * reads it on each poll. It is volatile so the worker sees the write without locking.
	 */
	volatile boolean thrdflag = false ;
	/**
	 * The running worker thread, or null when stopped. muiAction, commandAcquire and commandCancel
	 * treat a non-null value as meaning the protocol is active.
	 */
	volatile Thread thrd ;

	Frase mesgResA ;
	Frase mesgResCip ;
	Frase mesgResCtw ;
	String mesgTWAIN ;
	String mesgIP ;

	PIXCITwainSourceryParms parms ;

	/**
	 * True from a show command until a hide command. The worker writes it and setDisable reads it,
	 * locking the option controls while a client is attached.
	 */
	boolean isShowing = false ;
	/**
	 * Last descriptor written to the twimd file, compared by update when the format changes so a
	 * warning is posted only on a real change.
	 */
	int [] lastImd = {0} ;

	/**
	 * Client application id and window handle, read from the show-command file. appId decides
	 * which acquire and cancel buttons setDisable enables and which advice update appends to its
	 * warning.
	 */
	long appId = 0 ;
	long apphWnd = 0 ;

	/**
	 * Every protocol file lives in tmp under user.dir and has a five-character name starting with
	 * "tw", which is the pattern the static clean() deletes.
	 */
	File dir = new File(System.getProperties().getProperty("user.dir"),"tmp");
	File showUI = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twsui");
	File hideUI = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twhui");
	File die = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twdie");
	File save = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twsav");
	File ack = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twack");
	File nak = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twnak");
	File clrbuf = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twclr");
	File image = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twimg");
	File snap = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twsnp");
	File unlive = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twunl");
	File live = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twliv");

	File seqlive = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twseq");

	/**
	 * imdata holds the image descriptor the client reads. go is the signal the client creates
	 * after writing a command file, and name optionally overrides the save path.
	 */
	File imdata = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twimd");
	File go = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twogo");
	File name = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twnam");

	/**
	 * readline and writeline carry a row number in; lineread and linewrote carry that row's pixels
	 * out and in. buf, bufquery and bufresponse set or report the current buffer.
	 */
	File readline = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twral");
	File writeline = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twwal");
	File buf = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twbuf");
	File bufquery = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twbfq");
	File bufresponse = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twbfa");

	File lineread = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twlar");
	File linewrote = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twlaw");

	/**
	 * Query files: the answer goes to the matching response file before the ack, and the response
	 * file is deleted once the client clears go.
	 */
	File livequery = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twlvq");
	File liveresponse = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twlva");

	/**
	 * run never dispatches on these four files. twacquire and twcancel are created by this side
	 * for the client, and imageproopen is only tested for existence in update. A go that arrives
	 * with only ping present falls through to the plain ack.
	 */
	File ping = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twpng");
	File twacquire = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twacq");
	File twcancel = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twcan");
	File imageproopen = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twipo");

	/**
	 * Capture query pair; the answer is 1 while a capture is running or queued.
	 */
	File captquery = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twveq");
	File captresponse = new File(System.getProperties().getProperty("user.dir"),"tmp"+File.separator+"twvea");

	public PIXCITwainSourceryDialog(
			MuiFrame w,MuiInputee o,
			Kpxlib k,VideoImageObj i,
			boolean acq) {

		super(w,o,
				i.getName()+" "+"TWAIN & Image-Pro Sourcery",
				false,104);

		// fncres supplies the localized text for every label and message built below.
		final MoiFrases fncres = new MoiFrases(
										this.getClass()) ;
		if (XXAP.isXXAPStyle()
				|| XXAP.isICASStyle()
				|| XXAP.isWatchGuardStyle())
			setNameTitleSpc(i.getName(),fncres,
							"TWAIN & Image-Pro Sourcery") ;
		if (XXAP.isCViewStyle())
			setNameTitleSpc(i.getName(),fncres,
							"TWAIN & Image-Pro Support") ;

		imageobj = i ;
		pxlib = k ;

		// Works on a keeper copy of the parameters. dispose hands the copy back through setKeeper,
		// so choices survive reopening the dialog.
		parms = PIXCITwainSourceryParms.getKeeperCopy() ;

		if (XXAP.isCViewStyle()) {
		}

		// Under these three styles the source options are reset to 0, meaning the frame buffer's
		// own format. Their list controls are placed in the layout only under the CView style.
		if (XXAP.isXXAPStyle()
				|| XXAP.isICASStyle()
				|| XXAP.isWatchGuardStyle()) {
			parms.pixeldata = 0 ;
			parms.colorspace = 0 ;
			parms.bitdepth = 0 ;
		}

		mesgTWAIN = fncres.xyz("TWAIN Application") ;
		mesgIP = fncres.xyz("Image-Pro Application") ;
		// {0} is filled with the client's name and {1} with the board's name when update detects a
		// format change while a client is attached.
		mesgResA = fncres.ferror("The {0} may receive a portion of the image, the image padded with extra lines or columns, or a garbled image.\nThe {1} image's attributes have been changed; the {0} has already interrogated the image's attributes and doesn't expect change.") ;
		mesgResCip = fncres.ferror("Close and restart Image-Pro, or within Image-Pro select a different device (Acquire=>Video/Digital=>Setup=>CurrentDriver) then reselect the XCAP Sourcery.") ;
		mesgResCtw = fncres.ferror("Cancel TWAIN Acquire, and re-request TWAIN Acquire from the TWAIN application.") ;

		// RefIntField binds a control to the named parms field. A NoSuchFieldException is only
		// logged, and every control after the failing one is left unbuilt.
		try {
			btn_twacq = new MuiButton(
						this,
						fncres,
						"Acquire Image into TWAIN Application") ;
			btn_twcan = new MuiButton(
						this,
						fncres,
						"Cancel TWAIN Application Acquire") ;
			btn_ipacq = new MuiButton(
						this,
						fncres,
						"Snap Image into Image-Pro Workspace") ;
			btn_ipcan = new MuiButton(
						this,
						fncres,
						"Cancel Image-Pro Acquisition Preview") ;

			on_log = new MuiOnInput(this,
							new RefIntField(parms,"log"),
							-1,1,fncres,
							"Log Messages",
							true,true,
							48) ;

			on_forceviewerdefaultsize =
				new MuiOnInput(this,
							new RefIntField(parms,"forceViewerToDefaultSize"),
							-1,1,fncres,
							"Create Image Viewer as Default Size",
							true,true,
							48) ;
			on_forceviewerontop =
				new MuiOnInput(this,
							new RefIntField(parms,"forceViewerAlwaysOnTop"),
							-1,1,fncres,
							"Activate Image Viewer as Always-On-Top",
							true,true,
							48) ;

			// The item values are what parms.pixeldata stores; the save command tests that field
			// against 0 and 215.
			lst_pixeldata = new MuiListInput(this,
						new RefIntField(parms,"pixeldata"),
						fncres,
						"Source Pixel Data",
						MuiStyle.strWidth,true,0
						) ;
			lst_pixeldata.addItem(fncres,"as Frame Buffer's",0) ;
			lst_pixeldata.addItem(fncres,"as Frame Buffer's+Palette",112) ;
			lst_pixeldata.addItem(fncres,"as Frame Buffer's+Palette+Graphics",215) ;

			// Stored in parms.colorspace. makeTWIMD sends its low four bits in place of pixies, so
			// 67 & 0xF gives 3 and 1 gives 1.
			lst_colorspace = new MuiListInput(this,
						new RefIntField(parms,"colorspace"),
						fncres,
						"Source Color Space",
						MuiStyle.strWidth,true,0
						) ;
			lst_colorspace.addItem(fncres,"as Frame Buffer's",0) ;
			lst_colorspace.addItem(fncres,"as Grey Level",1) ;
			lst_colorspace.addItem(fncres,"as RGB",67) ;

			// Stored in parms.bitdepth. makeTWIMD reports a value of 8 or less as 1 and anything
			// larger as 2 in place of pixietype, and sends the bit count itself in place of
			// i_bitsused.
			lst_bitdepth = new MuiListInput(this,
						new RefIntField(parms,"bitdepth"),
						fncres,
						"Source Bit Depth",
						MuiStyle.strWidth,true,0
						) ;
			lst_bitdepth.addItem(fncres,"as Frame Buffer's",0) ;
			lst_bitdepth.addItem(fncres,"as 8 bits",8) ;
			lst_bitdepth.addItem(fncres,"as 10 bits",10) ;
			lst_bitdepth.addItem(fncres,"as 12 bits",12) ;
			lst_bitdepth.addItem(fncres,"as 14 bits",14) ;
			lst_bitdepth.addItem(fncres,"as 16 bits",16) ;

			// These four toggles are not tied to parms. Their values come from loadINIParms and
			// are written back by setINIParms.
			on_autostart =
				new MuiOnInput(this,
								new RefIntVar(0),
								-1,1,fncres,
								"Auto Start XCAP",
								true,true,
								48) ;

			on_twainforcebits =
				new MuiOnInput(this,
								new RefIntVar(0),
								-1,1,fncres,
								"TWAIN Force Bits per Sample",
								true,true,
								48) ;

			on_twaindefaultbits =
				new MuiOnInput(this,
								new RefIntVar(0),
								-1,1,fncres,
								"TWAIN Default Bits per Sample",
								true,true,
								48) ;

			on_twainallowfilexfer =
				new MuiOnInput(this,
								new RefIntVar(0),
								-1,1,fncres,
								"TWAIN Allow File Xfer Mode",
								true,true,
								48) ;
			on_twainautolive =
				new MuiOnInput(this,
								new RefIntVar(0),
								-1,108,fncres,
								"TWAIN Auto Live on Show",
								true,true,
								48) ;

			// One bit count shared by the force and default modes. It is limited to 1..16 and
			// starts at 8 until loadINIParms overrides it.
			ni_twainbits =
				new MuiNumInput(this,
								fncres,
								"TWAIN Force/Default Bits",
								null,
								new RefIntVar(8),
								new MoiConstraintLong(1,16),
								new MoiStrLong(10),
								new MoiIncDecLong(1),
								MuiStyle.intWidth/2,
								4259840) ;
			on_twainpopup =
				new MuiOnInput(this,
								new RefIntField(parms,"twainPopup"),
								-1,1,fncres,
								"Show TWAIN Popup Controls",
								true,true,
								48) ;

		} catch (NoSuchFieldException e) {
			ErrLog.post(this,e) ;
		}

		// Standard button row. Highlighting 262144 here matches what muiAction sets after a stop,
		// so the dialog opens showing the stopped state.
		btn_std = new MuiStdBtn(
						this,
						17170432) ;
		btn_std.setForeground1(262144,MuiStyle.activityhighlightColor) ;
		btn_std.setForeground1(131072,MuiStyle.foreColor) ;

		// Must run after the controls exist and before setDisable, whose enable rules read the
		// toggles that loadINIParms sets.
		loadINIParms() ;

		setDisable() ;

		MuiBoxN togBox = new MuiBoxN(fncres,"Common Options",
			new GridBagLayout()) ;
		// The source-option lists are placed only under the CView style. setDisable still enables
		// and disables them under every style.
		if (XXAP.isCViewStyle()) {
			AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,lst_pixeldata) ;
			AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,lst_colorspace) ;
			AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,lst_bitdepth) ;
		}
		AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,on_forceviewerdefaultsize,MuiStyle.getScaledVerticalInsets()) ;
		AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,on_forceviewerontop) ;
		if (XXAP.okObscureAny())
			AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,on_autostart) ;
		if (XXAP.okObscureEPIX())
			AwtX.gridBagAdd(togBox,0,-1,1,1,GridBagConstraints.EAST,on_log) ;
		MuiBoxN twbox = new MuiBoxN(fncres,"TWAIN Options",
			new GridBagLayout()) ;
		// A compiled version of 20 or newer adds the popup toggle and the Controls card. makeTWIMD
		// applies the same version test to the popup flag bit.
		if (XXAP.getCompiledVersion() >= 20)
			AwtX.gridBagAdd(twbox,0,-1,1,1,GridBagConstraints.EAST,on_twainpopup) ;
		AwtX.gridBagAdd(twbox,0,-1,1,1,GridBagConstraints.EAST,on_twainforcebits) ;
		AwtX.gridBagAdd(twbox,0,-1,1,1,GridBagConstraints.EAST,on_twaindefaultbits) ;
		AwtX.gridBagAdd(twbox,0,-1,1,1,GridBagConstraints.EAST,on_twainallowfilexfer) ;
		AwtX.gridBagAdd(twbox,0,-1,1,1,GridBagConstraints.EAST,on_twainautolive) ;
		AwtX.gridBagAdd(twbox,0,-1,1,1,GridBagConstraints.EAST,ni_twainbits) ;
		MuiBoxN ipbox = new MuiBoxN(fncres,"Image-Pro Options",
			new GridBagLayout()) ;
		AwtX.gridBagAdd(ipbox,0,-1,1,1,GridBagConstraints.CENTER,
						new Label("(There are no Image-Pro specific options)")) ;

		MuiBoxN ctlbox = new MuiBoxN(fncres,"Controls",
			new GridBagLayout()) ;
		AwtX.gridBagAdd(ctlbox,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						btn_twacq) ;
		AwtX.gridBagAdd(ctlbox,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						btn_twcan) ;
		AwtX.gridBagAdd(ctlbox,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						btn_ipacq) ;
		AwtX.gridBagAdd(ctlbox,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						btn_ipcan) ;

		MuiCard card = new MuiCard() ;

		if (XXAP.getCompiledVersion() >= 20)
			card.addCard(fncres,"Acquire Controls",ctlbox) ;
		card.addCard(fncres,"Common Options",togBox) ;
		card.addCard(fncres,"TWAIN Options",twbox) ;
		card.addCard(fncres,"Image-Pro Options",ipbox) ;

		swingSetLayout(new BorderLayout()) ;
		swingAdd("North",card) ;
		swingAdd("South",btn_std) ;
		pack() ;

		// With acq true the dialog stays hidden and the worker starts at once, as if the start
		// button were pressed. Otherwise the dialog is shown and waits for the user.
		if (acq)
			muiAction(btn_std,
					new Integer(131072),null) ;
		else {
			setDefaultLocation() ;
			setVisible(true) ;
		}

		// Registered last, so close and formatChanged messages arrive only after every control
		// exists.
		pxlib.addObserver(this) ;
	}

	final String iniFile = "WIN.INI" ;
	final String iniSection = "EPIX_XC" ;
	final String REGKEY = "HKCU" ;
	final String REGSUBKEY = "SOFTWARE\\EPIX\\TWAIN\\PIXCI" ;
	/**
	 * Returns false on 8-byte-pointer builds, so the registry is used there. Otherwise it returns
	 * true unless the Windows directory is known and its WIN.INI lacks the section; a null windirs
	 * also gives true.
	 */
	private boolean useWinIni() {
		if (Jpximage.pixelptrsize() == 8)
			return false  ;
		boolean use= true ;
		String windirs = WinPeer.GetWindowsDirectory() ;
		if (windirs != null)
			use = WinPeer.HasPrivateProfileSection(iniSection,
							windirs + File.separator + iniFile) ;
		return use ;
	}

	/**
	 * Reads five values, each defaulting to 0, from whichever store useWinIni picks. A nonzero
	 * force value wins: force is switched on, ni_twainbits takes that value, and the default value
	 * is ignored. Only when force is 0 does a nonzero default switch on default mode. If both are
	 * 0 the bit count stays at 8.
	 */
	private void loadINIParms() {
		int twainForceBits ;
		int twainDefaultBits ;
		int twainAllowXfer ;
		int autoStart ;
		int autoLive ;
		if (useWinIni()) {
			twainForceBits = WinPeer.GetPrivateProfileInt(iniSection,
													"TwainForceBitsPerSample",0,iniFile) ;
			twainDefaultBits = WinPeer.GetPrivateProfileInt(iniSection,
													"TwainDefaultBitsPerSample",0,iniFile) ;
			twainAllowXfer = WinPeer.GetPrivateProfileInt(iniSection,
													"TwainAllowFileTransferMode",0,iniFile) ;
			autoStart = WinPeer.GetPrivateProfileInt(iniSection,
													"XCAPSourceryAutoStart",0,iniFile) ;
			autoLive = WinPeer.GetPrivateProfileInt(iniSection,
													"TwainShowUIVideoMode",0,iniFile) ;
		} else {
			twainForceBits = WinPeer.RegQueryValueDword(REGKEY,
													REGSUBKEY,0,
													"TwainForceBitsPerSample",0) ;
			twainDefaultBits = WinPeer.RegQueryValueDword(REGKEY,
													REGSUBKEY,0,
													"TwainDefaultBitsPerSample",0) ;
			twainAllowXfer = WinPeer.RegQueryValueDword(REGKEY,
													REGSUBKEY,0,
													"TwainAllowFileTransferMode",0) ;
			autoStart = WinPeer.RegQueryValueDword(REGKEY,
													REGSUBKEY,0,
													"XCAPSourceryAutoStart",0) ;

			autoLive = WinPeer.RegQueryValueDword(REGKEY,
													REGSUBKEY,0,
													"TwainShowUIVideoMode",0) ;
		}

		if (twainForceBits != 0) {
			on_twainforcebits.setVar(new RefIntVar(1)) ;
			ni_twainbits.setVar(new RefIntVar(twainForceBits)) ;
		} else {
			on_twainforcebits.setVar(new RefIntVar(0)) ;
			if (twainDefaultBits != 0) {
				on_twaindefaultbits.setVar(new RefIntVar(1)) ;
				ni_twainbits.setVar(new RefIntVar(twainDefaultBits)) ;
			} else {
				on_twainforcebits.setVar(new RefIntVar(0)) ;
			}
		}
		on_twainallowfilexfer.setVar(new RefIntVar(twainAllowXfer)) ;
		on_autostart.setVar(new RefIntVar(autoStart)) ;
		on_twainautolive.setVar(new RefIntVar(autoLive)) ;
	}

	/**
	 * Inverse of loadINIParms. Each bit setting is written as ni_twainbits' value while its toggle
	 * is on and as 0 while it is off. For example, force on with 10 bits and default off writes
	 * TwainForceBitsPerSample=10 and TwainDefaultBitsPerSample=0. Values go out as strings to
	 * WIN.INI or as DWORDs to the registry.
	 */
	private void setINIParms() {
		int twainForceBits ;
		int twainDefaultBits ;
		int twainAllowXfer ;
		int autoStart ;
		int autoLive ;

		twainAllowXfer = on_twainallowfilexfer.getTheVar().get() ;
		twainForceBits = on_twainforcebits.getTheVar().get() == 0
							? 0 : ((RefInt)ni_twainbits.getTheVar()).get() ;
		twainDefaultBits = on_twaindefaultbits.getTheVar().get() == 0
							? 0 : ((RefInt)ni_twainbits.getTheVar()).get() ;
		autoStart = on_autostart.getTheVar().get() ;
		autoLive = on_twainautolive.getTheVar().get() ;

		if (useWinIni()) {
			WinPeer.SetPrivateProfileString(iniSection,
						"TwainAllowFileTransferMode",
						Integer.toString(twainAllowXfer),iniFile) ;
			WinPeer.SetPrivateProfileString(iniSection,
						"TwainForceBitsPerSample",
						Integer.toString(twainForceBits),iniFile) ;
			WinPeer.SetPrivateProfileString(iniSection,
						"TwainDefaultBitsPerSample",
						Integer.toString(twainDefaultBits),iniFile) ;
			WinPeer.SetPrivateProfileString(iniSection,
						"XCAPSourceryAutoStart",
						Integer.toString(autoStart),iniFile) ;
			WinPeer.SetPrivateProfileString(iniSection,
						"TwainShowUIVideoMode",
						Integer.toString(autoLive),iniFile) ;
		} else {
			WinPeer.RegSetValueDword(REGKEY,
								REGSUBKEY,0,
								"TwainAllowFileTransferMode",twainAllowXfer) ;
			WinPeer.RegSetValueDword(REGKEY,
								REGSUBKEY,0,
								"TwainForceBitsPerSample",twainForceBits) ;
			WinPeer.RegSetValueDword(REGKEY,
								REGSUBKEY,0,
								"TwainDefaultBitsPerSample",twainDefaultBits) ;
			WinPeer.RegSetValueDword(REGKEY,
								REGSUBKEY,0,
								"XCAPSourceryAutoStart",autoStart) ;
			WinPeer.RegSetValueDword(REGKEY,
								REGSUBKEY,0,
								"TwainShowUIVideoMode",autoLive) ;
		}
	}

	/**
	 * While a client is attached every option is locked and only the button pair matching appId
	 * works. When detached, the options unlock and all four buttons go inactive. The default
	 * toggle unlocks only while force is off, and the bit count only while either toggle is on.
	 */
	private void setDisable() {
		on_twaindefaultbits.setActive(
			!isShowing &&
			on_twainforcebits.getTheVar().get() == 0,0) ;
		ni_twainbits.setActive(
			!isShowing &&
				(on_twainforcebits.getTheVar().get() != 0
					|| on_twaindefaultbits.getTheVar().get() != 0),0) ;
		on_twainforcebits.setActive(
			!isShowing,0) ;
		on_twainallowfilexfer.setActive(
			!isShowing,0) ;
		on_twainpopup.setActive(
			!isShowing,0) ;
		on_twainautolive.setActive(
			!isShowing,0) ;
		lst_pixeldata.setActive(
			!isShowing,0) ;
		lst_colorspace.setActive(
			!isShowing,0) ;
		lst_bitdepth.setActive(
			!isShowing,0) ;
		on_autostart.setActive(
			!isShowing,0) ;
		// Each button pair is enabled only when appId equals the IntX.CC value it is compared
		// against here.
		btn_twacq.setActive(
			isShowing && appId == IntX.CC('t', 'w'),0) ;
		btn_twcan.setActive(
			isShowing && appId == IntX.CC('t', 'w'),0) ;
		btn_ipacq.setActive(
			isShowing && appId == IntX.CC('i', 'p'),0) ;
		btn_ipcan.setActive(
			isShowing && appId == IntX.CC('i', 'p'),0) ;
	}

	/**
	 * Synchronized with muiAction. It sets the flag, interrupts the worker's sleep, then joins. It
	 * can block while the worker finishes its current command, including a capture wait of up to
	 * 5000 ms that does not look at the flag.
	 */
	private synchronized void stopp() {
		if (thrd != null) {
			try {
				thrdflag = true ;
				thrd.interrupt() ;
				thrd.join() ;
			} catch (InterruptedException e) {
			}
			thrd = null ;
		}
	}

	/**
	 * Shared by dispose and finalize. It stops the worker, tells listeners the client is gone,
	 * deletes the protocol files and unregisters from pxlib. Errors from makeClean are swallowed
	 * so that unregistering still happens.
	 */
	private void deconstruct() {
		stopp() ;
		notifyDisconnected(this) ;
		try {
			makeClean() ;
		} catch (Exception e) {
		}
		if (pxlib != null)
			pxlib.deleteObserver(this) ;
	}

	/**
	 * Parameters are stored back before teardown, so the next dialog's getKeeperCopy sees them.
	 */
	public void dispose() {
		PIXCITwainSourceryParms.setKeeper(parms) ;
		deconstruct() ;
		super.dispose() ;
	}

	protected void finalize() throws Throwable {
		deconstruct() ;
		super.finalize() ;
	}

	/**
	 * Writes each int to a .tmp sibling, then deletes the old file and renames the new one into
	 * place. The client therefore finds either no descriptor or a complete one. A write error is
	 * logged, and the rename still runs.
	 */
	private void setTWIMD(
		int [] imdat) {
		FileOutputStream str = null ;
		try {
			str = new FileOutputStream(imdata.getAbsolutePath()+".tmp") ;
			for (int x=0;x<imdat.length;x++) {
					writeInt(str,imdat[x]) ;
			}
		} catch (FileNotFoundException e) {
			ErrLog.postFileCreate(this,e,imdata.getAbsolutePath()) ;
		} catch (IOException e) {
			ErrLog.postFile(this,e,imdata.getAbsolutePath()) ;
		} finally {
			try {
				if (str != null)
					str.close() ;
			} catch (IOException e) {
			}
		}
		File file = new File(imdata.getAbsolutePath()+".tmp") ;
		File file2 = new File(imdata.getAbsolutePath()) ;
		// The target is deleted first because File.renameTo can fail when the target already
		// exists, as it does on Windows.
		file2.delete() ;
		file.renameTo(file2) ;
	}

	/**
	 * Builds the fifteen-int descriptor from the current image: dimensions, sample type, component
	 * count, hint, bits used, depth, a flag word, and pixel size and units, with floats stored as
	 * raw bits. A nonzero parms field replaces the frame buffer's value; bitdepth 12 gives type 2
	 * and 12 bits. If either image fetch throws, the one-element {0} is returned.
	 */
	private int [] makeTWIMD(ImageVorker vorker) {
		Jpximage img = null ;
		Jpximage3 img3 = null ;
		int [] twimd = {0} ;
		try {
			img = getImage(vorker) ;
			img3 = getImage3(vorker) ;
			twimd = new int[15] ;
			twimd[0] = 4417 ;
			twimd[1] = img.imdim.sex ;
			twimd[2] = img.imdim.sey ;
			twimd[3] = parms.bitdepth == 0
							? img.d.pixietype
							: parms.bitdepth <= 8 ? 1 : 2 ;
			twimd[4] = parms.colorspace == 0
							? img.d.pixies
							: parms.colorspace & 0xF ;
			twimd[5] = parms.colorspace == 0
							? img.d.pixelhint
							: parms.colorspace ;
			twimd[6] = parms.bitdepth == 0
							? img.d.i_bitsused
							: parms.bitdepth ;
			twimd[7] = img3.imdim.sez ;
			twimd[8] = 0 ;
			// Bit 0 of the flag word is set when the popup controls are turned off on version-20
			// builds.
			if (XXAP.getCompiledVersion() >= 20
					&& parms.twainPopup == 0)
				twimd[8] |= 0x0001 ;
			twimd[9] = Float.floatToRawIntBits(img.h.pixelwidth) ;
			twimd[10] = Float.floatToRawIntBits(img.h.pixelheight) ;
			twimd[11] =Float.floatToRawIntBits( img.h.pixeldepth) ;
			twimd[12] = img.h.widthunits ;
			twimd[13] = img.h.heightunits ;
			twimd[14] = img.h.depthunits ;
		} catch(JpxerrnoException e) {
		} finally {
			// Both image handles are released on success and on failure.
			if (img != null)
				img.destruct() ;
			if (img3 != null)
				img3.destruct() ;
		}
		return twimd ;
	}

	// Polls the tmp directory for command files from the TWAIN/Image-Pro
	// side and answers each command with an ack or nak file.
    public void run() {
		// State kept across commands: the vorker in use, whether it was already showing, its
		// previous topmost setting, whether this worker created it, whether the main frame was
		// minimized, and a deadline for raising the viewer again.
		ImageVorker vorker =  null ;
		boolean isShown = false ;
		int wasTopMost = 0 ;
		boolean viewerTopMost = false ;
		int isCreated = 0 ;
		int isIconic = 0 ;
		long lastForeground = 0 ;

		// Creates tmp if needed, clears leftover files, and publishes a descriptor before polling
		// starts, so a client can read it straight away.
		dir.mkdir() ;
		makeClean() ;
		// vorker is still null, so the image of buffer 0 is described.
		lastImd = makeTWIMD(vorker) ;
		setTWIMD(lastImd) ;

		Thread.currentThread().setPriority(Thread.NORM_PRIORITY-1) ;
		while (!thrdflag) {
			// stopp's interrupt cuts this sleep short, and the flag is checked again right after.
			try { Thread.sleep(50) ; } catch (InterruptedException e) {  }

			if (thrdflag)
				return ;

			// A vorker whose window is no longer in MuiAWT.windowList is dropped, so later
			// commands look the viewer up again.
			if (vorker != null
					&& !MuiAWT.windowList.contains(vorker))
				vorker = null ;

			// A show sets lastForeground to now plus 250 ms. The next pass, about 50 ms later,
			// falls inside that window, so it raises the viewer and places the client window
			// against it once more, then clears the deadline.
			if (vorker != null
					&& lastForeground != 0
					&& lastForeground >= System.currentTimeMillis()) {
				try {
					WinPeer.SetForegroundWindow(
							((ImageViewer1)vorker).gethWnd()) ;
					if (WinPeer.IsWindow(apphWnd))
						WinPeer.SetWindowPos(
								apphWnd,
								((ImageViewer1)vorker).gethWnd(),
								16384) ;
				} catch (WinPeerException e) {
				}
				lastForeground = 0 ;
			}

			// Every command is gated on go; command files are ignored until the client creates go.
			// Each pass handles only the first existing file in the order below. Command files are
			// not deleted here, only ack, nak and response files.
			if (go.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Cmnd") ;

			if (showUI.exists()) {
				try {
					// The show file holds two little-endian values of 4 or 8 bytes, matching the
					// pointer size, so the window handle fits the platform. A read error sets both
					// values to 0.
					if (Jpximage.pixelptrsize() == 4) {
						int [] ints = readInts(showUI,2) ;
						appId = ints[0] ;
						apphWnd = ints[1] ;
					} else {
						long [] longs = readLongs(showUI,2) ;
						appId = longs[0] ;
						apphWnd = longs[1] ;
					}
				} catch(IOException e) {
					appId = 0 ;
					apphWnd = 0 ;
				}
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Show AppId="
							+Long.toString(appId,16)
							+ " ApphWnd="
							+Long.toString(apphWnd,16)
							+ " ApphWnd="
							+WinPeer.IsWindow(apphWnd)) ;
				isShowing = true ;
				setDisable() ;
				// restore the main window if it is iconic
				try {
					isIconic = 0 ;
					if(WinPeer.IsIconic(
								XXAP.theMainFrame.gethWnd())) {
						// isIconic records that show restored a minimized main frame, so hide can
						// minimize it again.
						isIconic = 1 ;
						if (XXAP.initToolTask())
							WinPeer.BackgroundTaskNormalize(
								XXAP.theMainFrame.gethWnd()) ;
						else
							WinPeer.SetShowWindow(
								XXAP.theMainFrame.gethWnd(),
								1) ;
						if (parms.log != 0)
							ErrLog.postLog(this,"TWAIN Sourcery: Show - Normalized Iconic") ;
					}
				} catch (WinPeerException e) {
				}
				// make the image's vorker visible.
				if (vorker == null) {
					// An existing viewer is preferred. One created here is flagged so that hide
					// can dispose of it.
					vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								false) ;
					isCreated = 0 ;
					if (vorker == null) {
						vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								true) ;
						isCreated = 1 ;
						if (parms.log != 0)
							ErrLog.postLog(this,"TWAIN Sourcery: Show - Created Vorker") ;
					}
				}
				if (vorker instanceof ImageViewer1) {
					// The saved showing and topmost states let hide return the viewer to how it
					// was.
					isShown = ((ImageViewer1)vorker).isShowing() ;
					viewerTopMost =
						((ImageViewer1)vorker).getTopMost() ;
					wasTopMost = 0 ;
					// Default sizing is forced only on a viewer that is new or whose main frame
					// was just restored.
					if (parms.forceViewerToDefaultSize != 0
							&& (isCreated != 0
									|| isIconic != 0))
						((ImageViewer1)vorker).setWindowSizingMode(
							0
							) ;
					((ImageViewer1)vorker).show() ;
					if (parms.forceViewerAlwaysOnTop != 0) {
						((ImageViewer1)vorker).setTopMost(true) ;
						wasTopMost = 1 ;
					}
					try {
						WinPeer.SetForegroundWindow(
								((ImageViewer1)vorker).gethWnd()) ;
						if (WinPeer.IsWindow(apphWnd))
						WinPeer.SetWindowPos(
								apphWnd,
								((ImageViewer1)vorker).gethWnd(),
								16384) ;
					} catch (WinPeerException e) {
					}
					lastForeground = System.currentTimeMillis() + 250 ;
				}

				// Listeners learn of the connection before the ack, so they are up to date by the
				// time the client proceeds.
				notifyConnected(this,(int)appId) ;
				makeFile(ack) ;
				waitNoGo() ;

			} else if (hideUI.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Hide") ;
				// Hide undoes show step by step. It unlocks the options, restores topmost,
				// disposes a viewer that show created or hides one that was hidden before, and
				// minimizes the main frame again if show restored it.
				isShowing = false ;
				setDisable() ;
				if (vorker instanceof ImageViewer1) {
					if (wasTopMost != 0) {
						((ImageViewer1)vorker).setTopMost(
								viewerTopMost) ;
						wasTopMost = 0 ;
						if (parms.log != 0)
							ErrLog.postLog(this,"TWAIN Sourcery: Show - UnSet Top Most") ;
					}
					if (isCreated != 0) {
						((ImageViewer1)vorker).dispose() ;
						if (parms.log != 0)
							ErrLog.postLog(this,"TWAIN Sourcery: Show - UnCreated Vorker") ;
					} else {
						if (!isShown) {
							((ImageViewer1)vorker).setVisible(false) ;
							if (parms.log != 0)
								ErrLog.postLog(this,"TWAIN Sourcery: Show - Hide Vorker") ;
						}
					}
				}
				// Cleared, so the next command looks the viewer up afresh.
				vorker = null ;
				if (isIconic != 0) {
					try {
						if (XXAP.initToolTask())
							WinPeer.BackgroundTaskMinimize(
								XXAP.theMainFrame.gethWnd()) ;
						else
							WinPeer.SetShowWindow(
								XXAP.theMainFrame.gethWnd(),
								6) ;
					} catch (WinPeerException e) {
					}
					isIconic = 0 ;
					if (parms.log != 0)
						ErrLog.postLog(this,"TWAIN Sourcery: Show - Minimized Iconic") ;
				}
				notifyDisconnected(this) ;
				makeFile(ack) ;
				waitNoGo() ;

			} else if (clrbuf.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Clear") ;
				// bg holds sv.d.pixies zero values, so every component of every pixel is set to 0.
				// startModify and endModifyAndNotify bracket the change, so observers are notified
				// even when the fill fails.
				Jpximage sv = null ;
				Object wh = null ;
				try {
					wh = imageobj.startModify() ;
					sv = getImage(vorker) ;
					int[] bg = new int[sv.d.pixies] ;
					Jpxipl.pxip8_pixset3(
						null,
						sv,
						bg) ;
				} catch (JpxerrnoException e) {
				} finally {
					if (sv != null)
						sv.destruct() ;
					imageobj.endModifyAndNotify(wh) ;
				}
				makeFile(ack) ;
				waitNoGo() ;

			} else if (bufquery.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Buffer Query") ;
				try {
					if (vorker == null)
						vorker = imageobj.findAVorker(
									XXAP.theMainFrame,
									false) ;
					// The response is written before the ack and must be read before go is
					// cleared. Without a vorker it reports buffer 0.
					writeInt(bufresponse,(vorker != null
											? vorker.getCurrentBuffer()
											: 0)) ;
				} catch (IOException e) {
				}
				makeFile(ack) ;
				waitNoGo() ;
				bufresponse.delete() ;

			} else if (livequery.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Live Query") ;
				try {
					if (vorker == null)
						vorker = imageobj.findAVorker(
									XXAP.theMainFrame,
									false) ;
					// Reports 1 only for a video vorker that is live. Every other case, including
					// no vorker at all, writes 0.
					if (vorker != null
								&& vorker instanceof ImageVorkerVideo) {
						writeInt(liveresponse,
									((ImageVorkerVideo)vorker).getVideoControl().isLive()
										? 1 : 0) ;
					} else {
						writeInt(liveresponse,0) ;
					}
				} catch (IOException e) {
				}
				makeFile(ack) ;
				waitNoGo() ;
				liveresponse.delete() ;

			} else if (captquery.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Capturing Query") ;
				try {
					if (vorker == null)
						vorker = imageobj.findAVorker(
									XXAP.theMainFrame,
									false) ;
					if (vorker != null
								&& vorker instanceof ImageVorkerVideo) {
						// 1 while a capture is running or queued, otherwise 0.
						writeInt(captresponse,
										!((ImageVorkerVideo)vorker).getVideoControl().isCapturing()
												&& !((ImageVorkerVideo)vorker).getVideoControl().isCaptureQueued()
													? 0 : 1) ;
					} else {
						writeInt(captresponse,0) ;
					}
				} catch (IOException e) {
				}
				makeFile(ack) ;
				waitNoGo() ;
				captresponse.delete() ;

			} else if (buf.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Buffer") ;
				try {
					// An unreadable buffer file is ignored and the command is still acked.
					int nn = readInt(buf) ;
					if (vorker == null)
						vorker = imageobj.findAVorker(
									XXAP.theMainFrame,
									false) ;
					if (vorker != null) {
						vorker.setCurrentBuffer(nn) ;
					}
				} catch (IOException e) {
				}
				makeFile(ack) ;
				waitNoGo() ;

			} else if (readline.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Read Line") ;
				Jpximage sv = null ;
				try {
					int nn = readInt(readline) ;
					if (parms.log != 0)
						ErrLog.postLog(this,"TWAIN Sourcery: Read Line "
											+ nn) ;
					sv = getImage(vorker) ;
					sv.wind.nwy = nn ;
					sv.wind.sey = nn+1 ;
					sv.xwind(
						sv.wind,
						115) ;

					Jpxipl.pxio8_binwrite(
						null,
						sv,
						lineread.getAbsolutePath()) ;
				} catch (IOException e) {
				} catch (JpxerrnoException e) {
				} finally {
					if (sv != null)
						sv.destruct() ;
				}
				makeFile(ack) ;
				waitNoGo() ;
				lineread.delete() ;

			} else if (writeline.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Write Line") ;
				Jpximage sv = null ;
				try {
					int nn = readInt(writeline) ;
					if (parms.log != 0)
						ErrLog.postLog(this,"TWAIN Sourcery: Write Line "
											+ nn) ;
					sv = getImage(vorker) ;
					// The same one-line window, this time filled from the raw binary the client
					// left in linewrote.
					sv.wind.nwy = nn ;
					sv.wind.sey = nn+1 ;
					sv.xwind(
						sv.wind,
						115) ;

					Jpxipl.pxio8_binread(
						null,
						sv,
						linewrote.getAbsolutePath(),0) ;
				} catch (IOException e) {
				} catch (JpxerrnoException e) {
				} finally {
					if (sv != null)
						sv.destruct() ;
				}
				makeFile(ack) ;
				waitNoGo() ;
				linewrote.delete() ;

			} else if (die.exists()) {
				// Acks and waits for go to clear before cleaning up and shutting down, so the
				// client knows the command was taken.
				makeFile(ack) ;
				waitNoGo() ;
				makeClean() ;
				XXAPFrame.shutDown() ;

			} else if (seqlive.exists()) {
				int dmy = 0 ;
				int start = 0 ;
				int stop = 0 ;
				int cnt = 0 ;
				try {
					// Four ints: a wait flag, start buffer, stop buffer and count. A read error
					// leaves all four at 0.
					int [] ints = readInts(seqlive,4) ;
					dmy = ints[0] ;
					start = ints[1] ;
					stop = ints[2] ;
					cnt = ints[3] ;
				} catch (IOException e) {
				}
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Sequence "
							+ start + "," + stop + "," + cnt
							+ "  " + (dmy != 0 ? "& Wait" : "")) ;
				// Video commands create a viewer when none exists, so there is a vorker to drive.
				if (vorker == null) {
					vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								false) ;
					isCreated = 0 ;
					if (vorker == null) {
						vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								true) ;
						isCreated = 1 ;
					}
				}
				if (vorker instanceof ImageVorkerVideo) {
					ImageVorkerVideoControl cont =
						((ImageVorkerVideo) vorker).getVideoControl() ;
					// Live mode is stopped before a sequence starts.
					if (cont.isLive())
						cont.goUnLive(false) ;
					cont.goSeqBuf(
								false,start,stop,cnt) ;
					// With the wait flag set, this polls every 5 ms until the capture ends or 5000
					// ms pass, and only then sends the ack.
					long to = WinPeer.sysTimeMillis() ;
					while (dmy != 0
							&& (cont.isCapturing()
								|| cont.isCaptureQueued())
							&& to + 5000 >= WinPeer.sysTimeMillis())
						cont.sleep(5);
				}
				makeFile(ack) ;
				waitNoGo() ;

			} else if (snap.exists()) {
				int dmy = 0 ;
				try {
					// A nonzero int asks for the ack to wait until the capture finishes.
					int nn = readInt(snap) ;
					dmy = nn ;
				} catch (IOException e) {
				}
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Snap "
						+ (dmy != 0 ? "& Wait" : "")) ;
				if (vorker == null) {
					vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								false) ;
					isCreated = 0 ;
					if (vorker == null) {
						vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								true) ;
						isCreated = 1 ;
					}
				}
				if (vorker instanceof ImageVorkerVideo) {
					ImageVorkerVideoControl cont =
						((ImageVorkerVideo) vorker).getVideoControl() ;
					// A snap is issued only when the video is not live. While live, going unlive
					// is used instead.
					if (!cont.isLive())
						cont.goSnap(false) ;
					else
						cont.goUnLive(false) ;
					long to = WinPeer.sysTimeMillis() ;
					while (dmy != 0
							&& (cont.isCapturing()
									|| cont.isCaptureQueued())
							&& to + 5000 >= WinPeer.sysTimeMillis())
						cont.sleep(5);
				}
				makeFile(ack) ;
				waitNoGo() ;

			} else if (unlive.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: UnLive") ;
				if (vorker == null) {
					vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								false) ;
					isCreated = 0 ;
					if (vorker == null) {
						vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								true) ;
						isCreated = 1 ;
					}
				}
				if (vorker instanceof ImageVorkerVideo) {
					ImageVorkerVideoControl cont =
						((ImageVorkerVideo) vorker).getVideoControl() ;
					cont.goUnLive(false) ;
				}
				makeFile(ack) ;
				waitNoGo() ;

			} else if (live.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Live") ;
				if (vorker == null) {
					vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								false) ;
					isCreated = 0 ;
					if (vorker == null) {
						vorker = imageobj.findAVorker(
								XXAP.theMainFrame,
								true) ;
						isCreated = 1 ;
					}
				}
				if (vorker instanceof ImageVorkerVideo) {
					ImageVorkerVideoControl cont =
						((ImageVorkerVideo) vorker).getVideoControl() ;
					cont.goLive(false) ;
				}
				makeFile(ack) ;
				waitNoGo() ;

			} else if (save.exists()) {

				// The target path defaults to the twimg file; a twnam file replaces it with its
				// bytes decoded in the platform charset. mode holds 16 bytes from the save file:
				// mode[1] selects the writer and mode[2] the bit count. A nonzero mode[3] negates
				// the TIFF bit argument, so 16 becomes -16.
				String imgname = image.getAbsolutePath() ;
				byte [] mode = new byte[16] ;
				if (name.exists()) {
					byte [] nm = new byte[(int)name.length()] ;
					readFile(name,nm) ;
					imgname = new String(nm) ;
				}
				readFile(save,mode) ;
				if (parms.log != 0) {
					if (XXAP.okObscureRD())
						ErrLog.postLog(this,"TWAIN Sourcery: Save to "
										+ imgname
										+ ",mode=" +  mode[1]
										+ ",bits=" +  mode[2]
										+ ",lsb=" +  mode[3]) ;
					else
						ErrLog.postLog(this,"TWAIN Sourcery: Acquire") ;
				}
				Jpximage sv = null ;
				Jpximage scv = null ;
				Jpximage cv = null ;
				MemImageObj mio = null ;
				try {
					sv = getImage(vorker) ;
					// A nonzero pixeldata copies the displayed image into a temporary memory
					// image; the fourth argument is true only for 215. Otherwise the frame buffer
					// image is saved directly.
					if (parms.pixeldata != 0) {
						if (vorker == null) {
							vorker = imageobj.findAVorker(
										XXAP.theMainFrame,
										false) ;
							isCreated = 0 ;
							if (vorker == null) {
								vorker = imageobj.findAVorker(
										XXAP.theMainFrame,
										true) ;
								isCreated = 1 ;
								if (parms.log != 0)
									ErrLog.postLog(this,"TWAIN Sourcery: Save - Created Vorker") ;
							}
						}
						mio = new MemImageObj(
							"","",0,
							new Jpxyz(sv.imdim.sex,sv.imdim.sey,1),
							sv.d.i_bitsused,
							67,
							3,
							1.0) ;
						scv = mio.getRawPximage(
							0,0) ;
						vorker.copyDisplayedImage(
							scv,
							vorker != null
								? vorker.getCurrentBuffer()
								: 0,
							true,
							parms.pixeldata == 215,
							null) ;
					} else {
						scv = getImage(vorker) ;
					}
					// The target color space is parms.colorspace, or the frame buffer's hint when
					// that is 0. A converted copy replaces scv only when the two differ.
					int csp = parms.colorspace != 0
									? parms.colorspace
									: sv.d.pixelhint ;
					if (csp != scv.d.pixelhint) {
						cv = new Jpximage() ;
						cv.pximage_colorconverter(
							scv,
							csp,
							0) ;
						scv = cv ;
					}

					// A mode[1] value other than 't', 'b' or 'x' writes nothing, yet is still
					// acked.
					if (mode[1] == 't')
						Jpxipl.pxio8_tifwrite(
							null,
							scv,
							null,
							imgname,
							mode[2]*(mode[3] != 0 ? -1 : 1),
							0,0,
							null) ;

					if (mode[1] == 'b')
						Jpxipl.pxio8_bmpwrite(
							null,
							scv,
							null,
							imgname,
							mode[2],
							null) ;

					if (mode[1] == 'x')
						Jpxipl.pxio8_binwrite(
							null,
							scv,
							imgname) ;

					// The ack is sent only after a successful write. A library error is logged
					// against the path and answered with nak.
					makeFile(ack) ;
				} catch (JpxerrnoException e) {
					ErrLog.postFile(this,e,imgname) ;
					makeFile(nak) ;
				} finally {
					if (sv != null)
						sv.destruct() ;
					if (scv != null)
						scv.destruct() ;
					if (cv != null)
						cv.destruct() ;
					if (mio != null)
						mio.destruct() ;
				}
				waitNoGo() ;

			} else {
				// A go with no recognised command file, such as ping, is simply acked.
				makeFile(ack) ;
				waitNoGo() ;
			}
			}

		}
		// Reached when the loop test finds the flag already set, for example after it was set
		// during a command. The early return after the sleep does not come here.
		makeClean() ;
	}

	/**
	 * Polls every 10 ms until the client deletes go or a stop is requested. It then removes ack
	 * and nak, so the next command starts with neither file present.
	 */
	private void waitNoGo() {
		while (true) {
			if (thrdflag)
				break ;
			try { Thread.sleep(10) ; } catch (InterruptedException e) {  }
			if (!go.exists()) {
				if (parms.log != 0)
					ErrLog.postLog(this,"TWAIN Sourcery: Cmnd Cleared") ;
				break ;
			}
		}
		ack.delete() ;
		nak.delete() ;
	}

	/**
	 * Deletes every protocol file, whether command, response or handshake. A file that is already
	 * missing just makes its delete return false.
	 */
	private void makeClean() {
		showUI.delete() ;
		hideUI.delete() ;
		snap.delete() ;
		unlive.delete() ;
		live.delete() ;
		die.delete() ;
		ack.delete() ;
		nak.delete() ;
		go.delete() ;
		save.delete() ;
		imdata.delete() ;
		image.delete() ;
		name.delete() ;
		clrbuf.delete() ;
		seqlive.delete() ;
		buf.delete() ;
		bufquery.delete() ;
		bufresponse.delete() ;
		livequery.delete() ;
		liveresponse.delete() ;
		readline.delete() ;
		writeline.delete() ;
		lineread.delete() ;
		linewrote.delete() ;
		ping.delete() ;
		twacquire.delete() ;
		twcancel.delete() ;
		imageproopen.delete() ;
		captquery.delete() ;
		captresponse.delete() ;

	}

	/**
	 * Creates the file, or truncates it to zero length; its existence alone is the signal.
	 * Failures are only logged, and the client then never sees the file.
	 */
	private void makeFile(
		File file) {
		if (parms.log != 0)
			ErrLog.postLog(this,"TWAIN Sourcery: Response "
								+ file.getAbsolutePath()) ;
		FileOutputStream str = null ;
		try {
			str = new FileOutputStream(file) ;
		} catch (FileNotFoundException e) {
			ErrLog.postFileCreate(this,e,file.getAbsolutePath()) ;
		} catch (IOException e) {
			ErrLog.postFile(this,e,file.getAbsolutePath()) ;
		} finally {
			try {
				if (str != null)
					str.close() ;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A single read fills at most mode.length bytes and leaves the rest at 0. A short save file
	 * therefore reads mode[1] as 0 and writes nothing.
	 */
	private void readFile(
		File file,
		byte [] mode) {
		FileInputStream str = null ;
		try {
			str = new FileInputStream(file) ;
			str.read(mode) ;
		} catch (FileNotFoundException e) {
			ErrLog.postFileOpen(this,e,file.getAbsolutePath()) ;
		} catch (IOException e) {
			ErrLog.postFile(this,e,file.getAbsolutePath()) ;
		} finally {
			try {
				if (str != null)
					str.close() ;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Little-endian: 0x12345678 is written as the bytes 78 56 34 12, the order that readInt and
	 * readInts expect.
	 */
	private void writeInt(FileOutputStream str,int i) throws IOException {
		byte [] b = new byte[4] ;
		b[0] = (byte)(i &  0xFF) ;
		b[1] = (byte)((i >> 8) &  0xFF) ;
		b[2] = (byte)((i >> 16) &  0xFF) ;
		b[3] = (byte)((i >> 24) &  0xFF) ;
		str.write(b) ;
	}

	private void writeFlt(FileOutputStream str,float f) throws IOException {
		writeInt(str,Float.floatToRawIntBits(f)) ;
	}

	/**
	 * Reassembles a little-endian int; bytes 78 56 34 12 give 0x12345678. The top byte needs no
	 * mask because its sign bits are shifted past bit 31.
	 */
	private int readInt(File file) throws IOException {
		FileInputStream str = null ;
		try {
			str = new FileInputStream(
							file.getAbsolutePath()) ;
			byte [] b = new byte[4] ;
			str.read(b) ;
			return (b[3]<<24) | ((b[2]&0xff)<<16) | ((b[1]&0xff)<<8) | (b[0]&0xff) ;
		} finally {
			if (str != null)
				str.close() ;
		}
	}

	private float readFlt(File file) throws IOException {
		return Float.intBitsToFloat(readInt(file)) ;
	}

	private void writeInt(File file,int i) throws IOException {
		FileOutputStream str = null ;
		try {
			str = new FileOutputStream(
							file.getAbsolutePath()) ;
			writeInt(str,i) ;
		} finally {
			if (str != null)
				str.close() ;
		}
	}

	/**
	 * Reads cnt consecutive 4-byte little-endian values, as found in the show and sequence files.
	 */
	private int [] readInts(File file,int cnt) throws IOException {
		int [] ii = new int[cnt] ;
		FileInputStream str = null ;
		try {
			str = new FileInputStream(
							file.getAbsolutePath()) ;
			for (int x = 0;x< cnt;x++) {

				byte [] b = new byte[4] ;
				str.read(b) ;

				ii[x] = ((b[3]&0xff)<<24) | ((b[2]&0xff)<<16) | ((b[1]&0xff)<<8) | (b[0]&0xff) ;

			}
		} finally {
			if (str != null)
				str.close() ;
		}
		return ii ;
	}

	/**
	 * Reads 8-byte values the same way. Each byte is masked and widened to long before shifting,
	 * so none of them sign-extends.
	 */
	private long [] readLongs(File file,int cnt) throws IOException {
		long [] ll = new long[cnt] ;
		FileInputStream str = null ;
		try {
			str = new FileInputStream(
							file.getAbsolutePath()) ;
			for (int x = 0;x< cnt;x++) {

				byte [] b = new byte[8] ;
				str.read(b) ;

				ll[x] = ((long)(b[7]&0xff)<<56)
						| ((long)(b[6]&0xff)<<48)
							| ((long)(b[5]&0xff)<<40)
								| ((long)(b[4]&0xff)<<32)
						| ((long)(b[3]&0xff)<<24)
						| ((long)(b[2]&0xff)<<16)
							| ((long)(b[1]&0xff)<<8) | (b[0]&0xff)
				;

			}
		} finally {
			if (str != null)
				str.close() ;
		}
		return ll ;
	}

	/**
	 * Picks the filtered image by the frame buffer's component count: one component asks with
	 * (1,1), any other count with (67,7). The buffer is the vorker's current one, or 0 when there
	 * is no vorker.
	 */
	private Jpximage getImage(ImageVorker vorker) throws JpxerrnoException {
		Jpximage img = null ;
		switch(imageobj.getImageData().pixies) {
			case 1 :
				img = imageobj.getFilteredPximage(
					1,
					1,
					(vorker != null ? vorker.getCurrentBuffer() : 0)) ;
				break ;
			default :
				img = imageobj.getFilteredPximage(
					67,
					7,
					(vorker != null ? vorker.getCurrentBuffer() : 0)) ;
				break ;
		}
		return img ;
	}

	/**
	 * Makes the same choice for the three-dimensional image, with no buffer number; makeTWIMD
	 * reads only its depth.
	 */
	private Jpximage3 getImage3(ImageVorker vorker) throws JpxerrnoException {
		Jpximage3 img3 = null ;

		switch(imageobj.getImageData().pixies) {
			case 1 :
				img3 = imageobj.getFilteredPximage3(
					1,
					1
					) ;
				break ;
			default :
				img3 = imageobj.getFilteredPximage3(
					67,
					7
					) ;
				break ;
		}
		return img3 ;
	}

	/**
	 * Synchronized with stopp so that start and stop cannot interleave. The acquire and cancel
	 * buttons only leave a file for the client, and they do nothing while the worker is stopped.
	 */
	public synchronized void muiAction(Object obj,Object action,Object objarg) {
		if (obj.equals(btn_twacq)
				|| obj.equals(btn_ipacq)) {
			if (thrd != null)
				makeFile(twacquire) ;

		} else if (obj.equals(btn_twcan)
				|| obj.equals(btn_ipcan)) {
			if (thrd != null)
				makeFile(twcancel) ;

		} else if (obj.equals(lst_pixeldata)
				|| obj.equals(lst_colorspace)
				|| obj.equals(lst_bitdepth)
				|| obj.equals(on_twainpopup)
				) {
			// Source option changes rebuild and republish the descriptor only while the worker
			// runs.
			if (thrd != null) {
				lastImd = makeTWIMD(null) ;
				setTWIMD(lastImd) ;
				setDisable() ;
			}
		} else if (obj.equals(on_twainforcebits)
					|| obj.equals(on_twaindefaultbits)
					|| obj.equals(on_twainallowfilexfer)
					|| obj.equals(on_twainautolive)
					|| obj.equals(ni_twainbits)) {
			// Bit toggles are saved at once. They do not change the descriptor.
			setINIParms() ;
			setDisable() ;

		} else if (obj.equals(btn_std)
					&& action instanceof Integer) {
			switch (((Integer)action).intValue()) {
				case(131072) :
					// Pressing start while already running only refreshes the highlight.
					if (thrd == null) {
						thrdflag = false ;
						thrd = new Thread(
							MuiSystem.theDaemonThreadGroup,
							this,
							MuiSystem.theThreadNamePrefix + "-XCAPTwainSourcery") ;
						// Marked daemon, so a running worker does not keep the process alive.
						thrd.setDaemon(true) ;
						thrd.start() ;
					}
					btn_std.setForeground1(262144,MuiStyle.foreColor) ;
					btn_std.setForeground1(131072,MuiStyle.activityhighlightColor) ;
					break ;
				case(262144) :
					stopp() ;
					btn_std.setForeground1(262144,MuiStyle.activityhighlightColor) ;
					btn_std.setForeground1(131072,MuiStyle.foreColor) ;
					break ;
				// Hides the dialog without stopping the worker.
				case(16777216) :
					setVisible(false) ;
					break ;
			}
		}
	}

	public void update(
		Observable o, Object message) {
		if (o == pxlib) {
			if (message instanceof String
					&& ((String)message).equals("close")) {
				muiAction(btn_std,
						new Integer(262144),null) ;
				dispose() ;
			}
			if (message instanceof String
					&& ((String)message).equals("formatChanged")) {
				if (thrd != null) {
					int [] imd = makeTWIMD(null) ;
					// A warning is posted only when a client may already have read the old
					// descriptor. The new descriptor is written either way.
					if (!compareTWIMD(lastImd,imd)) {
						if (isShowing
								|| (appId == IntX.CC('i', 'p')
									&& imageproopen.exists()))  {
							// The client is chosen by appId: the IntX.CC('i','p') id gets the
							// restart advice, and any other id gets the TWAIN cancel advice.
							if (appId == IntX.CC('i', 'p'))
								ErrLog.postWarningECS(0,this,
									Frase.format(mesgResA,
													new Frase(mesgIP),
													new Frase(pxlib.getBoardNameAndNoun())
										).cat(mesgResCip)
									) ;
							else
								ErrLog.postWarningECS(0,this,
									Frase.format(mesgResA,
													new Frase(mesgTWAIN),
													new Frase(pxlib.getBoardNameAndNoun())
										).cat(mesgResCtw)
									) ;
						}
						lastImd = imd ;
						setTWIMD(lastImd) ;
					}
				}
			}
		}
	}

	/**
	 * Returns false at the first differing element. A length mismatch is caught on the first pass,
	 * so {0} against fifteen values returns false.
	 */
	private boolean compareTWIMD(int [] a,int []b) {
		for(int x=0;x<a.length;x++) {
			if (a.length != b.length)
				return false ;
			if (a[x] != b[x])
				return false ;
		}
		return true ;
	}

	/**
	 * Static cleanup that needs no dialog. It deletes tmp entries whose names have five characters
	 * and start with "tw" in any case, so twack is removed but twimd.tmp is kept.
	 */
	public static void clean() {
		File dir = new File(System.getProperties().getProperty("user.dir"),"tmp");
		if (!dir.isDirectory())
			return ;
		String [] dirListFile =  dir.list() ;
		for (int x=0;dirListFile != null && x<dirListFile.length;x++) {
			if (dirListFile[x].length() != 5)
				continue ;
			if (dirListFile[x].substring(0,2).equalsIgnoreCase("tw")) {
				File file = new File(dir.getAbsolutePath() + File.separator + dirListFile[x]) ;
				file.delete() ;
			}
		}
	}

	/**
	 * A static list shared by every dialog in the process.
	 */
	private static Vector sourceryListeners = new Vector() ;
	static public void addSourceryListener(PIXCITwainSourceryListener listener) {
		sourceryListeners.addElement(listener) ;
	}
	static public void removeSourceryListener(PIXCITwainSourceryListener listener) {
		sourceryListeners.removeElement(listener) ;
	}
	static private void notifyConnected(PIXCITwainSourceryDialog o, int appId) {
		// Make a copy of the list
		Vector list = (Vector)sourceryListeners.clone() ;
		for (int i=0; i<list.size(); i++) {
			PIXCITwainSourceryListener listener = (PIXCITwainSourceryListener)list.elementAt(i) ;
			try {
			listener.sourceryConnected(o,appId) ;
			} catch (Exception e) {ErrLog.post(null,e); e.printStackTrace();}
		}
	}
	static private void notifyDisconnected(PIXCITwainSourceryDialog o) {
		// Make a copy of the list
		Vector list = (Vector)sourceryListeners.clone() ;
		for (int i=0; i<list.size(); i++) {
			PIXCITwainSourceryListener listener = (PIXCITwainSourceryListener)list.elementAt(i) ;
			try {
			listener.sourceryDisconnected(o) ;
			} catch (Exception e) {ErrLog.post(null,e); e.printStackTrace();}
		}
	}
	/**
	 * Public counterparts of the acquire and cancel buttons. The file is written only while the
	 * worker runs and is left for the client to pick up.
	 */
	public void commandAcquire() {
		if (thrd != null)
			makeFile(twacquire) ;
	}
	public void commandCancel() {
		if (thrd != null)
			makeFile(twcancel) ;
	}
}
