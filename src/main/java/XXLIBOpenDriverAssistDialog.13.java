import java.awt.Component;

/**
 * Standard driver setup assist dialog. See {@link XXAPDriverAssistDialog
 * base class} for details.
 */
class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {
  XXLIBOpenDriverServices driver;
  protected Kpxlib pxlib;

  /*
   * Base class for memory features.
   */
  class Memory extends XXAPDriverAssistDialog.Feature
  {
    public Memory(final MuiWindow pframe,
                  final XXLIBOpenDriverAssistDialog episode) {
      super();
    }
  }


  /*
   * Buffer size of the memory driver.
   */

  protected int memBufferSize = 0;

  /*
   * Message texts.
   */
  protected Frase mesgOsMemReboot;
  protected Frase mesgOsMemRebootMenu;
  protected Frase mesgForceMem;
  protected Frase mesgForceMem2;
  protected Frase mesgLiteMem;

  /**
   * Feature for setting the frame buffer memory size under Windows.
   */
  class WinMemory extends Memory implements MuiInputee
  {
    /**
     * Constructor.
     */
    public WinMemory(final MuiWindow pframe, final XXLIBOpenDriverAssistDialog dialog) {
      super(pframe, dialog);
    }
    /*
     * Add the memory size menu item.
     */
    @Override
    public void addTo(final MoiFrases frases,
                      final MuiDoxInput dox_parms,
                      final MuiFlip flp_parms,
                      final boolean choose) {
      // The id 8193 ties this menu item to its flip panel and to the help button handling.
      dox_parms.addItem(frases,
        "Set " + pxlib.getBoardName() + " Frame Buffer Memory Size",
        8193, true);
      flp_parms.addFlip(8193, box_memorysize);
      if (choose)
        dox_parms.updateVar(8193);
    }

    /**
     * Enables each input according to the selected mode. Each OS group is updated only if its
     * pixci or os input exists; the other inputs of that group are assumed to exist along with it.
     */
    protected void setMuiDisable() {
      if (ni_mem95pixci != null) {
        ni_mem95pixci.setActive  (dox_mem95mode.getTheVar().get()==105, 0);
        ni_mem95buffers.setActive(dox_mem95mode.getTheVar().get()==105, 0);
        ni_mem95os.setActive     (dox_mem95mode.getTheVar().get()==119, 0);
        // In mode 105 the hole input is active only when the pixci size exceeds 8192; in any other
        // mode, only when the os size is below 32768.
        if (dox_mem95mode.getTheVar().get()==105)
          ni_mem95hole.setActive(((RefLong)ni_mem95pixci.getTheVar()).get()>8192L,0);
        else
          ni_mem95hole.setActive(((RefLong)ni_mem95os.getTheVar()).get()<32768L,0);
      }
      if (ni_memNTpixci != null) {
        ni_memNTsys.setActive (dox_memNTmode.getTheVar().get()==108, 0x4);
        ni_memNTos.setActive     (dox_memNTmode.getTheVar().get()==108, 0);
        ni_memNThole.setActive (dox_memNTmode.getTheVar().get()==108, 0);
        ni_memNTseg.setActive  (on_memNTseg.getTheVar().get()!=1, 0x4);
        if (flp_memNTsysos!=null)
          flp_memNTsysos.setFlip(dox_memNTmode.getTheVar().get()==108);
      }
      if (ni_memXPpixci != null) {
        ni_memXPsys.setActive (dox_memXPmode.getTheVar().get()==108, 0x4);
        ni_memXPos.setActive     (dox_memXPmode.getTheVar().get()==108, 0);
        ni_memXPhole.setActive (dox_memXPmode.getTheVar().get()==108, 0);
        ni_memXPseg.setActive  (on_memXPseg.getTheVar().get()!=1, 0x4);
        if (flp_memXPsysos!=null)
          flp_memXPsysos.setFlip(dox_memXPmode.getTheVar().get()==108);
      }
      if (ni_memMEos != null) {
        ni_memMEos.setActive     (dox_memMEmode.getTheVar().get()==108, 0);
        ni_memMEseg.setActive (dox_memMEmode.getTheVar().get()==108, 0);
      }
    }

    @Override
    protected void muiActionHelpBtn(final int id, final Object target) {
      if (target.equals(btn_help)) {
        // The OS checks are not exclusive; if more than one flag holds, each matching help dialog
        // is shown in turn.
        if (id == 8193 &&
            (driver.isWin95|| driver.isWin98))
          memHelpWin95(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        memBufferSize != 0);
        if (id == 8193 &&
            driver.isWinME)
          memHelpWinME(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib);
        if (id == 8193 &&
            (driver.isWinNT|| driver.isWin2K))
          memHelpWinNT2K(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib,false);
        if (id == 8193 &&
            (driver.isWinXP || driver.isWinS03 ||
             driver.isWinVS ||  driver.isWin7   || driver.isWin81011))
          memHelpWinXP(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib,false);
        // The 64-bit systems use the XP help with its 64-bit flag set.
        if (id == 8193 &&
            driver.isWindows64)
          memHelpWinXP(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib,true);
      }
    }
    /*
     * Read the current memory settings once, when first selected.
     */
    protected boolean init = false;
    protected void initWhenSelected() {
      if (init)
        return;
      // The flag is set before reading, so if a read throws, the settings are not read again on a
      // later selection.
      init = true;
      if (driver.isWin95 || driver.isWin98)
        getMemoryWin9598(new XCLIBOpenDriverParms(true), "EPIXXC.SYS");
      if (driver.isWinME)
        getMemoryWinME(s, new XCLIBOpenDriverParms(true));
      if (driver.isWinNT || driver.isWin2K)
        getMemoryWinNT2K(s, new XCLIBOpenDriverParms(true),true);
      if (driver.isWinXP    || driver.isWinXPx64 ||
          driver.isWinS03 ||
          driver.isWinVS  || driver.isWinVSx64 ||
          driver.isWin7   || driver.isWin7x64 ||
          driver.isWin81011 || driver.isWin81011x64)
        getMemoryWinXPS03(new XCLIBOpenDriverParms(true),true);
      setFrameBuffersFromFrameMemory();
    }
    @Override
    public int btnsEnabled(final int feature) {
      // Enabling the buttons is the first point the feature is used, so the current settings are
      // loaded lazily here, at most once.
      initWhenSelected();
      return btnsVisible(feature);
    }
    /**
     * The button set does not depend on the feature.
     */
    @Override
    public int btnsVisible(final int feature) {
      return btnsVisible();
    }
    @Override
    public int btnsVisible() {
      return 9;
    }
    @Override
    public int statsVisible(final int feature) {
      return 16;
    }

    protected MuiNumInput  ni_mem95pixci;
    protected MuiNumInput  ni_mem95hole;
    protected MuiNumInput  ni_mem95os;
    protected MuiNumInput  ni_mem95buffers;
    protected MuiNumInput  ni_memMEpixci;
    protected MuiNumInput  ni_memMEseg;
    protected MuiNumInput  ni_memMEos;
    protected MuiNumInput  ni_memMEbuffers;
    protected MuiNumInput  ni_memNTpixci;
    protected MuiNumInput  ni_memNThole;
    protected MuiNumInput  ni_memNTseg;
    protected MuiNumInput  ni_memNTos;
    protected MuiNumInput  ni_memNTsys;
    protected MuiNumInput  ni_memNTbuffers;
    protected MuiNumInput  ni_memXPpixci;
    protected MuiNumInput  ni_memXPhole;
    protected MuiNumInput  ni_memXPseg;
    protected MuiNumInput  ni_memXPos;
    protected MuiNumInput  ni_memXPsys;
    protected MuiNumInput  ni_memXPbuffers;
    protected MuiDoxInput  dox_mem95mode;
    protected MuiDoxInput  dox_memMEmode;
    protected MuiDoxInput  dox_memNTmode;
    protected MuiDoxInput  dox_memXPmode;
    protected MuiOnInput   on_memNTseg;
    protected MuiOnInput   on_memXPseg;
    protected MuiFlip      flp_memNTsysos;
    protected MuiFlip      flp_memXPsysos;
    protected MuiBoxN      box_memorysize;
    protected XXLIBOpenDriverAssistDialog s;

    private void getMuiInput() {}

    @Override
    public void muiAction(final Object target,
                          final Object var,final Object vals) {
      // Any input change first refreshes which inputs are active, before the dependent values
      // below are adjusted.
      if (target instanceof MuiInput)
      {getMuiInput(); setMuiDisable();}

      /*
       * If another memory arrangement is needed, adjust config.
       */
      if (target.equals(ni_memNTpixci) ||  target.equals(dox_memNTmode)) {
        // A nonzero result means another memory arrangement is required; it is shown divided by
        // 1024, e.g. 65536 is shown as 64.
        final long memreq = forceMemoryWinNT2K(target);
        if (memreq!=0) {
          // The mode is forced to 108 only when the pixci size was edited; if the mode itself was
          // changed, the user's choice is kept and only advised.
          if (target.equals(ni_memNTpixci)) {
            dox_memNTmode.setVar(new RefIntVar(108));
            setMuiDisable();
          }
          ErrLog.postAdvise(s,
            Frase.format(mesgForceMem,
              new Frase(Long.toString(memreq/1024))));
        }
        // The adjustment runs whether or not a different arrangement was forced.
        adjustMemoryWinNT2K(target);
      }
      if (target.equals(ni_memXPpixci) ||  target.equals(dox_memXPmode)) {
        // The XPS03 check always runs; on the x64 variants its result is then replaced by the x64
        // check. A non-null result must hold at least two entries for the message.
        String[] memreq = forceMemoryWinXPS03(target);
        if (driver.isWinXPx64 || driver.isWinVSx64 ||
            driver.isWin7x64 || driver.isWin81011x64)
          memreq = forceMemoryWinXPx64(target);
        if (memreq!=null) {
          if (target.equals(ni_memXPpixci)) {
            dox_memXPmode.setVar(new RefIntVar(108));
            setMuiDisable();
          }
          ErrLog.postAdvise(s,
            Frase.format(mesgForceMem2,
              new Frase(memreq[0]),
              new Frase(memreq[1])));
        }
        adjustMemoryWinXPS03(target);
      }

      if (target.equals(ni_memXPpixci) ||  target.equals(ni_memXPhole) ||
          target.equals(ni_memXPsys)   || target.equals(ni_memXPos)   ||
          target.equals(on_memXPseg))
        adjustMemoryWinXPS03(target);

      if (target.equals(ni_memNTpixci) ||  target.equals(ni_memNThole) ||
          target.equals(ni_memNTsys)   || target.equals(ni_memNTos)   ||
          target.equals(on_memNTseg))
        adjustMemoryWinNT2K(target);

      // Any change to a memory size, segment or mode input recomputes the buffer counts from the
      // memory size.
      if (target.equals(ni_mem95pixci) ||
          target.equals(ni_memMEpixci) ||  target.equals(ni_memMEseg)  ||
          target.equals(ni_memNTpixci) ||  target.equals(ni_memNTseg)  ||
          target.equals(ni_memNTsys)   ||  target.equals(ni_memNTos)   ||
          target.equals(ni_memNThole) ||
          target.equals(on_memNTseg)  ||
          target.equals(ni_memXPpixci) ||  target.equals(ni_memXPsys)   ||
          target.equals(ni_memXPos)   ||  target.equals(ni_memXPhole)   ||
          target.equals(ni_memXPseg)  ||  target.equals(on_memXPseg))
        setFrameBuffersFromFrameMemory();

      // Editing a buffer count works in reverse: the memory size is derived from the buffers, then
      // the size constraints are applied again.
      if (target.equals(ni_mem95buffers) ||
          target.equals(ni_memNTbuffers) ||
          target.equals(ni_memXPbuffers) ||
          target.equals(ni_memMEbuffers)) {
        setFrameMemoryFromFrameBuffers();
        if (driver.isWinNT || driver.isWin2K)
          adjustMemoryWinNT2K(ni_memNTpixci);
        if (driver.isWinXP    || driver.isWinXPx64 ||
            driver.isWinS03   ||
            driver.isWinVS    || driver.isWinVSx64 ||
            driver.isWin7     || driver.isWin7x64  ||
            driver.isWin81011 || driver.isWin81011x64)
          adjustMemoryWinXPS03(ni_memNTpixci);
      }
    }
    /*
     * Apply the memory settings and offer a reboot.
     */
    protected void runInstall(final int choice,
                              final MuiErrorContext browhttp,
                              final Component awtBRHTTP,
                              final XCLIBOpenDriverServices driver) {
      boolean rebootable = false;
      // thissize stays 0 for the Win95/98/ME branches, so the lite and limited memory checks below
      // can only trigger on the NT-family branches, which set it from their pixci input.
      long thissize = 0;
      Frase[] mesgOsNowRebootable = null;
      if (driver.isWin95 || driver.isWin98) {
        MuiWaitCursor wait = null;
        try {
          // The wait cursor is shown only outside script threads. It is disposed in finally so it
          // is removed even if writing throws.
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWin9598(browhttp,
            new XCLIBOpenDriverParms(true),
            "EPIXXC.SYS",
            driver.pathXCWin95MemDriver);
          // The settings are read back after writing, so the inputs and buffer counts show what
          // was actually stored.
          getMemoryWin9598(new XCLIBOpenDriverParms(true), "EPIXXC.SYS");
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
          mesgFormat0123(mesgOsMemReboot));
      }
      if (driver.isWinME) {
        MuiWaitCursor wait = null;
        try {
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWinME(browhttp,
            new XCLIBOpenDriverParms(true));
          getMemoryWinME(   browhttp,
            new XCLIBOpenDriverParms(true));
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
          mesgFormat0123(mesgOsMemReboot));
      }
      if (driver.isWinNT || driver.isWin2K) {
        MuiWaitCursor wait = null;
        try {
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWinNT2K(browhttp,
            new XCLIBOpenDriverParms(true));
          getMemoryWinNT2K(browhttp,
            new XCLIBOpenDriverParms(true), false);
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        // In mode 108 the message names the boot menu entry; if no boot text is found, no message
        // is built and no reboot is offered.
        if (rebootable) {
          if (dox_memNTmode.getTheVar().get() == 108) {
            final String bootscreenpath =
              getWinNT2KBootIniText(browhttp, "c:\\boot.ini","PIXCI");
            if (bootscreenpath != null)
              mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(),
                mesgAreaWidth,
                Frase.format(mesgOsMemRebootMenu,
                  new Frase(bootscreenpath),
                  mesgOsName));
          } else
            mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
              mesgFormat0123(mesgOsMemReboot));
        }
        thissize = ((RefLong)ni_memNTpixci.getTheVar()).get();
      }
      if (driver.isWinXP    || driver.isWinXPx64 ||
          driver.isWinS03 ||
          driver.isWinVS  || driver.isWinVSx64 ||
          driver.isWin7   || driver.isWin7x64  ||
          driver.isWin81011 || driver.isWin81011x64) {
        MuiWaitCursor wait = null;
        try {
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWinXPS03(browhttp,
            new XCLIBOpenDriverParms(true),0);
          getMemoryWinXPS03(new XCLIBOpenDriverParms(true),false);
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        String bootscreenpath = null;
        if (rebootable) {
          if (dox_memXPmode.getTheVar().get() == 108) {
            // The boot entry text is looked up by OS family: Vista/7/8-10 and their x64 variants
            // use their own driver base name, and XP/S03 read boot.ini.
            if (driver.isWinVS  ||
                driver.isWin7   ||
                driver.isWin81011)
              bootscreenpath =
                getWinVS7BootText(browhttp, "PIXCI(R)",
                                  new XCLIBOpenDriverParms(true).baseWin2KDriver);
            else if (driver.isWinVSx64  ||
                     driver.isWin7x64   ||
                     driver.isWin81011x64)
              bootscreenpath =
                getWinVS7BootText(browhttp, "PIXCI(R)",
                                  new XCLIBOpenDriverParms(true).baseWinXP64Driver);
            else
              bootscreenpath =
                getWinNT2KBootIniText(browhttp, "c:\\boot.ini","PIXCI");
            if (bootscreenpath != null)
              mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(),
                mesgAreaWidth,
                Frase.format(mesgOsMemRebootMenu,
                  new Frase(bootscreenpath),
                  mesgOsName));
          } else
            mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
              mesgFormat0123(mesgOsMemReboot));
        }
        thissize = ((RefLong)ni_memXPpixci.getTheVar()).get();
      }
      // Nothing was changed, so neither the size limit notices nor the reboot offer apply.
      if (!rebootable)
        return; // setting not changed.

      /*
       * A lite version is limited in frame buffer memory.
       */
      if (XXAP.isLiteVersion() && PXLIBImageObj.maxLiteMbytes() != 0 &&
          thissize > PXLIBImageObj.maxLiteMbytes() * 1024) {
        // A maximum of 0 disables the check. The size is compared in units of Mbytes * 1024; e.g.
        // a maximum of 32 allows up to 32768. The notice is informational: the settings remain
        // written and the reboot offer still follows.
        final Frase[] mesgLiteMem  =
          Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                     Frase.format(XXLIBOpenDriverAssistDialog.this.mesgLiteMem,
                                  new Frase(XXAP.getSoftNT()),
                                  new Frase(Integer.toString(PXLIBImageObj.maxLiteMbytes())),
                                  new Frase(pxlib.getBoardNameAndNoun()),
                                  new Frase(pxlib.getBoardNameAndNoun())));
        new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(),
                          XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
                          XXLIBOpenDriverAssistDialog.this.getScriptTitle(),
                          mesgLiteMem, MuiStyle.largeLabelFont());
      }

      /*
       * A limited version is limited in frame buffer memory.
       */
      if (XXAP.isLtdVersion() && PXLIBImageObj.maxLtdMbytes() != 0 &&
          thissize > PXLIBImageObj.maxLtdMbytes() * 1024) {
        // The limited version uses the same message text as the lite version, with its own
        // maximum. If both version checks hold, both notices are shown.
        final Frase[] mesgLiteMem  =
          Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                     Frase.format(XXLIBOpenDriverAssistDialog.this.mesgLiteMem,
                                  new Frase(XXAP.getSoftNT()),
                                  new Frase(Integer.toString(PXLIBImageObj.maxLtdMbytes())),
                                  new Frase(pxlib.getBoardNameAndNoun()),
                                  new Frase(pxlib.getBoardNameAndNoun())));
        new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(),
                          XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
                          XXLIBOpenDriverAssistDialog.this.getScriptTitle(),
                          mesgLiteMem, MuiStyle.largeLabelFont());
      }

      // Reboot happens only when the query returns 8.
      if ((driver.isWin95 || driver.isWin98 || driver.isWinME) &&
          mesgOsNowRebootable != null &&
          new MuiQueryDialog(
            XXLIBOpenDriverAssistDialog.this.getFrame(),
            XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
            XXLIBOpenDriverAssistDialog.this.getScriptTitle(), mesgOsNowRebootable,
            mesgOsRebootNowQ, MuiStyle.largeLabelFont(),
            10).ask() == 8)
          driver.reboot(browhttp);
      if ((driver.isWinNT || driver.isWin2K) &&
          mesgOsNowRebootable != null &&
          new MuiQueryDialog(
            XXLIBOpenDriverAssistDialog.this.getFrame(),
            XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
            XXLIBOpenDriverAssistDialog.this.getScriptTitle(), mesgOsNowRebootable,
            mesgOsRebootNowQ, MuiStyle.largeLabelFont(),
            10).ask() == 8)
          driver.reboot(browhttp);
      // On XP and later, option 8 is offered only when the OS reports that it can be rebooted;
      // reboot happens only on answer 8.
      if ((driver.isWinXP || driver.isWinXPx64 ||
           driver.isWinS03 ||
           driver.isWinVS  || driver.isWinVSx64 ||
           driver.isWin7   || driver.isWin7x64 ||
           driver.isWin81011 || driver.isWin81011x64) &&
          mesgOsNowRebootable != null &&
          new MuiQueryDialog(
            XXLIBOpenDriverAssistDialog.this.getFrame(),
            XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
            XXLIBOpenDriverAssistDialog.this.getScriptTitle(), mesgOsNowRebootable,
            mesgOsRebootNowQ, MuiStyle.largeLabelFont(),
            10, (driver.isOSRebootable() ? 8 : 0) | 2).ask() == 8)
          driver.reboot(browhttp);
    }
  }
}
