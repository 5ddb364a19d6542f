import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {
    XXLIBOpenDriverServices driver;
    protected Kpxlib pxlib;
    protected Frase mesgOsMemReboot;
    protected Frase mesgOsMemRebootMenu;
    protected Frase mesgForceMem;
    protected Frase mesgLiteMem;

    // ===========================================================
    // ======================= Memories =======================
    // ===========================================================
    class Memory extends XXAPDriverAssistDialog.Feature {
	public Memory(MuiWindow w, XXLIBOpenDriverAssistDialog test)
	{
	    super();
	}
    }

    // ==============================================================
    // ======================== LNX Memory ==========================
    // ==============================================================
    protected int memBufferSize = 0;
    class LnxMemory extends Memory implements MuiInputee {
	protected MuiNumInput ni_memLNXpixci;	// Memory requested for frame buffers.
	protected MuiNumInput ni_memLNXhole;	// Size of Reserved memory hole.
	protected MuiNumInput ni_memLNXseg;	// Size of each memory partition
	protected MuiNumInput ni_memLNXos;
	protected MuiNumInput ni_memLNXsys;
	protected MuiNumInput ni_memLNXbuffers;
	protected MuiDoxInput dox_memLNXmode;	// 109: normal, 108: forceful allocation
	protected MuiOnInput on_memLNXseg;
	protected MuiFlip flp_memLNXsysos;
	protected MuiBoxN box_memorysize;
	protected XXLIBOpenDriverAssistDialog s; // parent for advisories and wait cursor
	// =================
	public LnxMemory(MuiWindow w, XXLIBOpenDriverAssistDialog test)
	{
	    super(w, test);
	    s = test;
	    MoiFrases f = new MoiFrases(this.getClass());
	    ni_memLNXpixci = new MuiNumInput(this,
		f, 
		"Memory Requested for Frame Buffers",
		"Linux: Memory Requested for Frame Buffers",
	        new RefLongVar(0),
		new MoiConstraintLong(0, 
		    Jpximage.pixelptrsize() == 4 ? 4*1024*1024L : 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXhole = new MuiNumInput(this,
		f, 
		"BIOS Reserved Memory Hole Size",
		"Linux: BIOS Reserved Memory Hole Size",
	        new RefLongVar(0),
		new MoiConstraintLong(0, 1536*1024L),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXbuffers = new MuiNumInput(this,
		f,
		"Frame Buffers Requested within Memory",
		"Linux: Frame Buffers Requested within Memory",
	        new RefLongVar(0),
		new MoiConstraintLong(1L, 0x7FFFFFFFL),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXbuffers.setUnits(f, "buffers");
	    ni_memLNXseg = new MuiNumInput(this,
		f, 
		"Frame Buffer Memory Partition Size",
		"Linux: Frame Buffer Memory Partition Size",
	        new RefLongVar(0),
		new MoiConstraintLong(0, 
		    Jpximage.pixelptrsize() == 4 ? 4*1024*1024L : 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXos = new MuiNumInput(this,
		f, 
		"Memory Remaining for Linux",
		"Linux: Memory Remaining for Linux",
	        new RefLongVar(0),
		new MoiConstraintLong(driver.lnxMinMemoryOS, 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXsys = new MuiNumInput(this,
		f, 
		"Total Computer System Memory",
		"Linux: Total System Memory",
	        new RefLongVar(0),
		new MoiConstraintLong(0L, 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    dox_memLNXmode = new MuiDoxInput(
		this,
		new RefIntVar(109),
		-1,
		true,
		0);
	    dox_memLNXmode.addItem(
		f, 
		"Request Normal Frame Buffer Allocation",
		"Linux: Request Normal Frame Buffer Allocation",
		109, true);
	    dox_memLNXmode.addItem(
		f, 
		"Request Forceful Frame Buffer Allocation",
		"Linux: Request Forceful Frame Buffer Allocation",
		108, true);
	    if (    driver.linux_targetarch.equals("aarch64") 
		 || driver.linux_targetarch.equals("armv7l")) {
		// Forceful allocation is unavailable on ARM targets, matching forceMemoryLinux, which
		// never forces there.
		dox_memLNXmode.setActive1(false, 108);
	    }
	    on_memLNXseg = new MuiOnInput(this,
		new RefIntVar(1),
		-1, 
		1,
		f, 
		"Use Default",
		"Linux: Use Default Frame Buffer Memory Partition Size",
		true,
		true,
		48);
	    // Runs before the flip is created, which is why setMuiDisable checks it for null.
	    setMuiDisable();

				// Configuration box:
	    box_memorysize = new MuiBoxN(
		f, 
		"Set " + pxlib.getBoardName() + " Frame Buffer Memory Size", 
		new GridBagLayout());
	    // A nonzero memBufferSize also adds the buffer-count input, which changes the help text
	    // and row spacing.
	    Frase frs = (memBufferSize == 0) 
		? f.fxyz("Use this option to specify the requested size of memory for use as frame buffers.  Read 'Help' before using the 'Forceful' mode!")
		: f.fxyz("Use this option to specify the requested number of frame buffers or size of frame buffer memory.  Read 'Help' before using the 'Forceful' mode!");
	    frs = frs.cat(Frase.ss(), 
		mesgFormat0123(mesgLinuxSUNote));
	    int y = addText(box_memorysize, frs);
	    AwtX.gridBagAdd(box_memorysize, 
		0,  y++,
		3, 1,    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new MuiBox1(
		    f, 
		    pxlib.getBoardName() + " Configuration", 
		    0,
		    1.0));
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		2, 2,    GridBagConstraints.CENTER,
		dox_memLNXmode);
	    y++;
	    if (memBufferSize != 0) {
		AwtX.gridBagAdd(box_memorysize, 0, y++, 
		    1, 1,    GridBagConstraints.EAST,
		    ni_memLNXbuffers,
		    MuiStyle.getScaledVerticalInsets());
	    }
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1, 1,    GridBagConstraints.EAST,
		ni_memLNXpixci,
		(memBufferSize == 0) 
			? MuiStyle.getScaledVerticalInsets()
			: new Insets(0,0,0,0));
	    AwtX.gridBagAdd(box_memorysize, 1, y, 
		1, 1,    GridBagConstraints.WEST,
		on_memLNXseg);
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1, 1,    GridBagConstraints.EAST,
		ni_memLNXseg);

				// Computer box:
	    AwtX.gridBagAdd(box_memorysize, 
		0,  y++,
		3, 1,    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new MuiBox1(
		    f, 
		    "Computer Configuration", 
		    0,
		    1.0));
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1, 1,    GridBagConstraints.EAST,
		ni_memLNXsys);
	    MuiPanel pan = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(pan,  0, GridBagConstraints.RELATIVE,    1,1,    1.0,0.0,    GridBagConstraints.EAST,   ni_memLNXhole);
	    AwtX.gridBagAdd(pan,  0, GridBagConstraints.RELATIVE,    1,1,    1.0,0.0,    GridBagConstraints.EAST,   ni_memLNXos);
	    flp_memLNXsysos = new MuiFlip(); 
	    flp_memLNXsysos.addFlip(false, new MuiPanel());
	    flp_memLNXsysos.addFlip(true, pan);
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1,2,          1.0,0.0,  GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,   flp_memLNXsysos);
	}
	@Override
	public void addTo(MoiFrases f, MuiDoxInput d, MuiFlip fl, boolean first)
	{
  	    // 8193 ties this feature's selector item, flip page, install run and help together, so all
  	    // four must match.
  	    d.addItem(
		f,
		"Set " + pxlib.getBoardName() + " Frame Buffer Memory Size",
		8193,
		true);
	    fl.addFlip(8193, box_memorysize);
	    if (first)
		d.updateVar(8193);
	}
	protected void setMuiDisable()
	{
	    // Until the inputs exist there is nothing to enable.
	    if (ni_memLNXpixci != null) {
		ni_memLNXsys.setActive(
		    this.dox_memLNXmode.getTheVar().get() == 108, 
		    4);
		ni_memLNXos.setActive(
		    this.dox_memLNXmode.getTheVar().get() == 108, 
		    0);
		ni_memLNXhole.setActive(
		    this.dox_memLNXmode.getTheVar().get() == 108, 
		    0);
		ni_memLNXseg.setActive(
		    this.on_memLNXseg.getTheVar().get() != 1, 
		    4);
		if ( this.flp_memLNXsysos != null)
		    this.flp_memLNXsysos.setFlip(
			this.dox_memLNXmode.getTheVar().get() == 108
			);
	    }
	}
	protected boolean init = false;
	/**
	 * Reads stored parameters and kernel memory only once, on the first btnsEnabled call.
	 */
	protected void initWhenSelected() {
	    if (init)
		return;
	    init = true;
	    getMemoryLinux(new XCLIBOpenDriverParms(true), true);
	    setFrameBuffersFromFrameMemory();
	}
	@Override
	public int btnsEnabled(int options)
	{
	    initWhenSelected();
	    return btnsVisible(options);
	}
	@Override
	public int btnsVisible(int options)
	{
	     return btnsVisible();
	}
	@Override
	public int btnsVisible() {
	     int options = 9;
	    // ARM targets clear the 8 bit, leaving 1.
	    if (	   driver.linux_targetarch.equals("aarch64") 
	    	|| driver.linux_targetarch.equals("armv7l")) {
		options &= ~8;
	    }
	    return options;
	}
	@Override
	public int statsVisible(int options)
	{
	    return 32;
	}

	private void getMuiInput() {}
	
	@Override
	public void muiAction(
	    Object from,
	    Object reason,
	    Object data)
	{
	    if (from instanceof MuiInput) {
		getMuiInput();
		setMuiDisable();
	    }
	    if (from.equals(ni_memLNXpixci) || from.equals(dox_memLNXmode)) {
		// A nonzero limit from editing frame memory switches to forceful mode and re-applies the
		// enables so the system, OS and hole fields become editable. The advisory shows the limit
		// divided by 1024.
		long xmb = forceMemoryLinux(from);
		if (xmb != 0) {
		    if (from.equals(ni_memLNXpixci)) {
			dox_memLNXmode.setVar(new RefIntVar(108));
			setMuiDisable();
		    }
		    ErrLog.postAdvise(s, Frase.format(mesgForceMem, new Frase(Long.toString(xmb/1024))));
		}
		adjustMemoryLinux(from);
	    }
	    if (from.equals(ni_memLNXpixci)
		|| from.equals(ni_memLNXhole)
		|| from.equals(ni_memLNXsys)
		|| from.equals(ni_memLNXos)
		|| from.equals(on_memLNXseg)) 
	    {
		adjustMemoryLinux(from);
	    }
	    // Frame buffer count and frame memory are derived from each other. Editing memory
	    // recomputes the count, and editing the count recomputes memory, then rebalances as though
	    // memory had been edited.
	    if (	from.equals(ni_memLNXpixci)
		 || from.equals(ni_memLNXsys)
		 || from.equals(ni_memLNXos)
		 || from.equals(ni_memLNXhole)
		 || from.equals(ni_memLNXseg)
		 || from.equals(on_memLNXseg)) 
	    {
		    setFrameBuffersFromFrameMemory();
	    } else if (from.equals(ni_memLNXbuffers)) {
		setFrameMemoryFromFrameBuffers();
		if (driver.isLinux)
		    adjustMemoryLinux(ni_memLNXpixci);
	    }
	}
	@Override
	protected void muiActionHelpBtn(int options, Object from)
	{
	    if (from.equals(btn_help)) {
		if (options == 8193) {
		    if (driver.isLinux)
			memHelpLinux(getFrame(), getFraseTitle(), getScriptTitle(), pxlib);
		}
		return;
	    }
	}
	
	protected void runInstall(
	    int btn, 
	    MuiErrorContext ec,
	    Component pi,
	    XCLIBOpenDriverServices s)
	{
	    boolean ok = false;
	    long xmbReq = 0;
	    if (s.isLinux) {
		MuiWaitCursor wc = null;
		try {
		    if (!MuiSystem.currentThreadIsScript())
			wc = new MuiWaitCursor(this.s, 100);
		    // After writing, settings are read back with first false so the dialog shows what was
		    // stored while keeping the system and hole sizes already on screen.
		    ok = setMemoryLinux(ec, new XCLIBOpenDriverParms(true), 0);
		    getMemoryLinux(new XCLIBOpenDriverParms(true), false);
		    setFrameBuffersFromFrameMemory();
		} finally {
		    if (wc != null)
			wc.dispose();
		}
		if (ok)  
		{
		    // Forceful mode shows the boot-menu advisory only when boot text is found. Normal mode
		    // always shows the generic reboot advisory.
		    if (dox_memLNXmode.getTheVar().get() == 108) {
			String linuxBootMenu = getLinuxBootText(ec, "PIXCI");
			if (linuxBootMenu != null) {
			    final Frase[] rof = Frase.roff(
				MuiStyle.largeLabelFont(),
				mesgAreaWidth, 
				Frase.format(mesgOsMemRebootMenu, 
				    new Frase(linuxBootMenu),
				    mesgOsName)
				);
			    new MuiMesgDialog(
				    getFrame(),
				    getFraseTitle(),
				    getScriptTitle(),
				    rof, 
				    MuiStyle.largeLabelFont());
			}
		    } else {
			// Advise user requires Linux reboot.
			final Frase[] rof = Frase.roff(
			    MuiStyle.largeLabelFont(),
			    mesgAreaWidth, 
			    mesgFormat0123(mesgOsMemReboot));
			new MuiMesgDialog(
				getFrame(),
				getFraseTitle(),
				getScriptTitle(),
				rof, 
				MuiStyle.largeLabelFont());
		    }
		}
		xmbReq = ((RefLong)ni_memLNXpixci.getTheVar()).get();
	    }
	    // Nothing is written unless the target is Linux, so the size checks below are skipped.
	    if (! ok)
		return;

	    // User may have requested too much frame buffer memory:
	    if (XXAP.isLiteVersion()
		 && PXLIBImageObj.maxLiteMbytes() != 0
		 && xmbReq > PXLIBImageObj.maxLiteMbytes()*1024
		) 
	    {
		final Frase[] rof = Frase.roff(
		    MuiStyle.largeLabelFont(),
		    mesgAreaWidth, 
		    Frase.format(
			mesgLiteMem,
			new Frase(XXAP.getSoftNT()),
			new Frase(Integer.toString(PXLIBImageObj.maxLiteMbytes())),
			new Frase(pxlib.getBoardNameAndNoun()),
			new Frase(pxlib.getBoardNameAndNoun())
			));
		new MuiMesgDialog(
			getFrame(),
			getFraseTitle(),
			getScriptTitle(),
			rof, 
			MuiStyle.largeLabelFont());
	    }
	    if (XXAP.isLtdVersion()
		 && PXLIBImageObj.maxLtdMbytes() != 0
		 && xmbReq > PXLIBImageObj.maxLtdMbytes()*1024
		) 
	    {
		final Frase[] rof = Frase.roff(
		    MuiStyle.largeLabelFont(),
		    mesgAreaWidth, 
		    Frase.format(
			mesgLiteMem,
			new Frase(XXAP.getSoftNT()),
			new Frase(Integer.toString(PXLIBImageObj.maxLtdMbytes())),
			new Frase(pxlib.getBoardNameAndNoun()),
			new Frase(pxlib.getBoardNameAndNoun())
			));
		new MuiMesgDialog(
			getFrame(),
			getFraseTitle(),
			getScriptTitle(),
			rof, 
			MuiStyle.largeLabelFont());
	    }
	}
	@Override
	public void run(
	    int btn, 
	    int reason, 
	    int options,
	    MuiErrorContext ec,
	    Component pi,
	    XXAPDriverServices services)
	{
	    if (btn == 8193) 
		runInstall(btn, ec, pi, 
		    (XCLIBOpenDriverServices)services);
	}

	protected long forceMemoryLinux(Object from)
	{
	    // A nonzero result is the largest frame memory allowed, and the caller reports it. ARM
	    // targets never force.
	    if (driver.linux_targetarch.equals("aarch64")) 
		return 0;
	    if (driver.linux_targetarch.equals("armv7l")) 
		return 0;
	    long xos = ((RefLong)this.ni_memLNXsys.getTheVar()).get();
	    long xfb = ((RefLong)this.ni_memLNXpixci.getTheVar()).get();
	    if (driver.linux_targetarch.equals("x86_64")) 
	    {
		    // On x86_64, systems under 2048*1024 are capped at 512*1024, and otherwise 256*1024 is
		    // left for the OS. For example, with 8388608 system memory and a request of 8300000,
		    // this returns 8132608.
		    if (xos < 2048*1024L && xfb > 512*1024L)
			return 512*1024L;
		    if (xfb >= xos - 256*1024L)
			return xos - 256*1024L;
	    } else {
		    // Other targets are capped at 4096.
		    if (xfb >= 4096)
			return 4096L;
	    }
	    return 0;
	}
	protected void adjustMemoryLinux(
	    Object from) 
	{
	    long xfb = ((RefLong)this.ni_memLNXpixci.getTheVar()).get();
	    long xos = ((RefLong)this.ni_memLNXos.getTheVar()).get();
	    long xsys =	      ((RefLong)this.ni_memLNXsys.getTheVar()).get();
	    long brh =	      ((RefLong)this.ni_memLNXhole.getTheVar()).get();

	    // In forceful mode (108) all four values are rounded down to multiples of 1024 and
	    // rebalanced so that frame memory plus OS memory equals xsysx. Values are in kilobytes, as
	    // the Lite check compares them against megabytes times 1024.
	    if (	this.dox_memLNXmode.getTheVar().get() 
		== 108)
	    {
		// Adjust settings to be reasonable.
		xfb = LongX.multdn(xfb, 1024);
		xos = LongX.multdn(xos, 1024);
		xsys = LongX.multdn(xsys, 1024);
		brh = LongX.multdn(brh, 1024);
		// xsysx is the memory available to split. For 4096*1024 or more it is xsys less the hole;
		// for example, 8388608 with a 524288 hole gives 7864320. Below that it is min(xsys,
		// 4096*1024 - hole).
		long xsysx = 4096*1024;
		if (xsys >= xsysx)
		    xsysx = xsys - brh - 0;
		else if (xsys >= xsysx - brh)
		    xsysx = xsysx - brh;
		else
		    xsysx = xsys;
		if (	   from == null
			|| from.equals(ni_memLNXpixci)
			|| from.equals(dox_memLNXmode)
			|| from.equals(ni_memLNXsys)
			|| from.equals(ni_memLNXhole)) 
		{
		    // When frame memory, mode, system size or hole changed, or from is null, OS memory
		    // takes the remainder and frame memory is clipped to what is left.
		    xos = Math.max(0,xsysx - xfb);
		    xfb = Math.max(0,xsysx - xos);
		} else if (from.equals(ni_memLNXos)
			|| from == null
			|| from.equals(dox_memLNXmode)) 
		{
		    // When OS memory was edited, frame memory takes the remainder instead.
		    xfb = Math.max(0,xsysx - xos);
		    xos = Math.max(0,xsysx - xfb);
		}
		// Caps frame memory so OS keeps at least max(xos, lnxMinMemoryOS), then recomputes OS so
		// the two still sum to xsysx.
		xfb = Math.min(xfb, Math.max(0,
		    xsysx - Math.min(xsysx, 
			Math.max(xos, driver.lnxMinMemoryOS))));
		xos = Math.max(0, xsysx - xfb);
		ni_memLNXpixci.setVar(new RefLongVar((long)xfb));
		ni_memLNXos.setVar(new RefLongVar((long)xos));
		ni_memLNXsys.setVar(new RefLongVar((long)xsys));
		ni_memLNXhole.setVar(new RefLongVar((long)brh));
	    }
	    // With "Use Default" on, the partition follows frame memory and is never larger than it.
	    // Outside forceful mode xfb here is unrounded.
	    if (	this.on_memLNXseg.getTheVar().get() 
		== 1)
	    {
		ni_memLNXseg.setVar(new RefLongVar(
		     Math.min(xfb, defaultMemSegLinux(xfb))));
	    }	
	}
	protected void getMemoryLinux(XXLIBOpenDriverParms drvp, boolean first)
	{
	    // Get persistent values.
	    XXLIBOpenDriverParms dxx = (XXLIBOpenDriverParms)drvp.clone();
	    dxx.defaultDriverParms();
	    drvp.resetDriverParms();
	    drvp.readDriverParms();

	    if (! drvp.imset)	{ // If no new default value taken
		    drvp.im = dxx.im;		// use the real default.
	    }
	    ni_memLNXpixci.setVar(new RefLongVar(drvp.im));
	    ni_memLNXos.setVar(new RefLongVar(
		Math.max(drvp.ia, driver.lnxMinMemoryOS)));
	    // A stored ia of zero means normal mode, and any other value means forceful.
	    dox_memLNXmode.setVar(new RefIntVar(
		(drvp.ia == 0) 
			? 109
			: 108));
	    ni_memLNXseg.setVar(new RefLongVar(
		(drvp.mbset) 
			? drvp.mb
			: defaultMemSegLinux(drvp.im)));
	    // "Use Default" stays on unless a nonzero stored partition differs from the default for
	    // this frame memory.
	    if (	((RefLong)ni_memLNXseg.getTheVar()).get() 
		  != Math.min(drvp.im, defaultMemSegLinux(drvp.im))
		&&	((RefLong)ni_memLNXseg.getTheVar()).get() 
		 != 0)
	    {
		on_memLNXseg.setVar(new RefIntVar(0));
	    } else {
		on_memLNXseg.setVar(new RefIntVar(1));
	    }
	    // Get default values from kernel.
	    if (first) 
	    {
		long[] mem = new long[14];
		WinPeer.sysinfo(mem);
		long xsys = mem[4] * mem[13] / 1024;
		// Reported memory, kept to derive the hole size after rounding up.
		long bh = xsys; 
		// Reported memory is rounded up to 2*1024*1024 above 14*1024*1024, to 1024*1024 above
		// 3*1024*1024, and otherwise to 16*1024. The rounding gap becomes the hole. For example,
		// 16300000 rounds to 16777216, giving a hole of 478208. The smallest band reports no hole.
		if (xsys > 14*1024*1024L) {
		    xsys = LongX.multup(xsys, 2*1024*1024);
		    bh = LongX.multup(xsys - bh, 1024);
		} else if (xsys > 3*1024*1024L) {
		    xsys = LongX.multup(xsys, 1024*1024);
		    bh = LongX.multup(xsys - bh, 1024);
		} else {
		    xsys = LongX.multup(xsys, 16*1024);
		    bh = 0;
		}
		// Stored system and hole sizes win when larger than the detected ones.
		ni_memLNXsys.setVar(new RefLongVar(
		    Math.max(drvp.sm, xsys)));
		ni_memLNXhole.setVar(new RefLongVar(
		    Math.max(drvp.bh, bh)));
	    }
	    // A null source takes the first branch, so OS memory is derived from frame memory.
	    adjustMemoryLinux(null);
	}

    } // end of class LnxMemory

} // end of class XXLIBOpenDriverAssistDialog
