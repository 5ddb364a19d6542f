import java.awt.Component;
import java.awt.GridBagLayout;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
{
  protected Kpxlib pxlib;
  protected Frase mesgOsRebootParm;

  /**
   * Base page whose methods are no-op defaults that return 0.
   */
  class Feature
  {
    public void addTo(MoiFrases frases, MuiDoxInput doxInput, MuiFlip flip, boolean update)
    // Add page to assist dialog.
    {}

    public void run(int command, int demoDelay, int card, MuiErrorContext ec,
                    Component dialogParent, XCLIBOpenDriverServices osp)
    {}

    static final int LOADONLY = 1;
    static final int INSTALLONLY = 1;
    static final int UPDATEONLY = 2;
    static final int NOTADMIN = 4;
    static final int NOTROOT = 8;

    public int btnsEnabled(int command)
    // Return runkit button enablement pattern for specified command.
    {
      return  0;
    }

    public int btnsVisible(int command)
    // Return runkit button visibility pattern for specified command.
    {
      return  btnsVisible();
    }

    public int btnsVisible()
    // Return default runkit button visibility pattern.
    {
      return  0;
    }

    public int statsVisible(int command)
    // Return status label visibility pattern for specified command.
    {
      return  0;
    }

    protected void muiActionHelpBtn(int doxCard, Object dialogParent)
    {}
  }

  /**
   * Advanced driver options page. It copies values between the input widgets and both devparms and
   * drvparms, and applies them in runApply.
   */
  class AdvancedPanel extends XXAPDriverAssistDialog.Feature implements MuiInputee
  {
    protected MuiOnInput on_useirq, on_shareirq, 
                         on_sharemem, on_shareunit;

    protected MuiOnInput on_memextra;

    protected MuiGOnInput gon_memmap,gon_bufstat,
                          gon_timer, gon_oswinnt1, gon_oswinnt2,
                          gon_winsymlink, gon_winioctldirect,
                          gon_linux, gon_linux2, gon_sv5, gon_sv6;

    protected MuiNumInput ni_pollperiod, 
                          ni_memsize, ni_memblksize, ni_memholesize,
                          ni_biosholesize, ni_memadrs, ni_vectpassup,
                          ni_physunitmap;

    protected MuiGOnInput gon_physunitmap;

    protected MuiNumInput ni_i2cfreq, ni_serialbufsize,
                          ni_qusize;
    protected MuiOnInput on_qubuffer;

    protected MuiGOnInput gon_serialoptions, gon_cameralink;

    protected Kxcdevparms devparms;

    protected XCLIBOpenDriverParms drvparms, odrvparms;

    protected boolean devparmsOk = false;

    protected MuiCard card;

    protected String options;
    protected boolean parmsInSync=true;

    public MuiPanel getPanel()
    {
      return  (pan_advanced != null) ? pan_advanced : box_advanced;
    }

    @Override
    public void addTo(MoiFrases frases, MuiDoxInput doxInput, MuiFlip flip,
                      boolean focus, MuiPanel[] parent)
    {
      doxInput.addItem(frases, 
          "Set " + pxlib.getBoardName() + " Driver Advanced Options", 
          8353,
          true);
       
      // The page is registered under item 8353, the same number given to doxInput, preferring
      // box_advanced when it exists.
      if (box_advanced != null)
        flip.addFlip(8353, box_advanced);
      else
        flip.addFlip(8353, pan_advanced);

      if (focus)
        doxInput.updateVar(8353);  
       
      // In stand-alone use, parent[0] is wrapped with the intro text in a Note card. parent[0] is
      // cleared once the card holds it.
      if (stdAlone)  // wrap intro text and the given panel in a note card
      {
        MuiPanel temp;
        temp = new MuiPanel(new GridBagLayout());
        addText(temp, mesgIntro);

        card.addCard(frases, "Note", null, null, 
          new MuiGridPanel(0, 1, new MuiLabel(""), temp, 
                           new MuiLabel(""), parent[0],
                           new MuiLabel("")),
          null);
        card.setCard("Note"); 
        parent[0] = null;
      }
    }

    private void setMuiDisable()
    {
      boolean all = true;
      int all2 = 0;

      // With "Advanced:4GBOnly" in options, almost every input is deactivated. all2 keeps the bit
      // 128 choices of gon_oswinnt1 and gon_linux active.
      if (options.indexOf("Advanced:4GBOnly") >= 0)
      {
        all = false;
        all2 = 1;
      }

      // Sharing the interrupt is offered only while the use-interrupt input is nonzero and not
      // restricted by 4GBOnly.
      boolean sharei = all && (on_useirq.getTheVar().get() != 0);

      on_shareirq.setActive(sharei, 0);
      on_useirq.setActive(all, 0);

      boolean share1 = all & nopWoutAdmin;

      on_sharemem.setActive(share1, nopWoutAdmin ? 3 : 0);
      on_shareunit.setActive(all, 0);

      on_memextra.setActive(all & false & nopWoutAdmin, nopWoutAdmin ? 3 : 0);

      gon_memmap.setActive(all, 0);
      gon_memmap.setActive1(all, 1, 1);
      gon_memmap.setActive1(all, 2, 2);
      gon_memmap.setActive1(all & nopWoutAdmin, 
                             0, 4);
      gon_memmap.setActive1(all, 8, 8);
      gon_memmap.setActive1(all, 0, 8);
      gon_memmap.setActive1(all, 32, 32);
      gon_memmap.setActive1(all, 0, 32);
      
      gon_bufstat.setActive(all & nopWoutAdmin, nopWoutAdmin ? 3 : 0);
      gon_bufstat.setActive1(all, 1, 1);

      gon_oswinnt1.setActive(((true & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
      gon_oswinnt1.setActive1(all, 32, 32);
      gon_oswinnt1.setActive1(all, 64,  64);
      gon_oswinnt1.setActive1(all || all2 != 0, 128, 128);
      
      gon_oswinnt2.setActive(((true & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
      gon_oswinnt2.setActive1(all, 256, 256);
      gon_winsymlink.setActive((true & nopWoutAdmin), 
			  nopWoutAdmin ? 3 : 0);
      gon_winsymlink.setActive1(all, 4096, 4096);
      gon_winioctldirect.setActive((true & nopWoutAdmin), 
			  nopWoutAdmin ? 3 : 0);
      gon_winioctldirect.setActive1(all, 512, 512);
      gon_linux.setActive((true & nopWoutAdmin), 
			  nopWoutAdmin ? 3 : 0);
      gon_linux.setActive1(all, 32, 32);
      gon_linux.setActive1(all || all2 != 0, 128,  128);
      gon_linux2.setActive(((true & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
      gon_linux2.setActive1(all, 512, 512);

      gon_timer.setActive(((all & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
        gon_timer.setActive1(all, 0, 255);
        gon_timer.setActive1(all, 1, 255);
        gon_timer.setActive1(all, 2, 255);
        gon_timer.setActive1(all, 3, 255);
        gon_timer.setActive1(all, 4, 255);
        gon_timer.setActive1(all, 5, 255);

      gon_sv5.setActive(all, 0);
      gon_sv5.setActive1(all, 4, 4);
      gon_sv5.setActive1(all, 2, 2);
      gon_sv6.setActive(all, 0);
      gon_sv6.setActive1(all, 8, 8);

      ni_pollperiod.setActive(all, 0);
      ni_i2cfreq.setActive(all, 0);
      ni_serialbufsize.setActive(all, 0);
      gon_serialoptions.setActive(all, 0);
      gon_cameralink.setActive(all, 0);
      ni_physunitmap.setActive(all, 0);
      gon_physunitmap.setActive(all, 0);

      // The memory size, address and vector inputs are never made active here; only the second
      // argument varies with all.
      ni_memsize.setActive(false, all ? 3 : 0);
      ni_memblksize.setActive(false, all ? 3 : 0);
      ni_memholesize.setActive(false, all ? 3 : 0);
      ni_biosholesize.setActive(false, all ? 3 : 0);
      ni_memadrs.setActive(false, all ? 3 : 0);

      ni_vectpassup.setActive(false, all ? 3 : 0);

      ni_qusize.setActive(all, 0);
      on_qubuffer.setActive(all, 0);
    }

    private void setMuiInput(Kxcdevparms devparms)
    {
      on_shareirq.setVar(new RefIntVar(devparms.shareirq));
      on_useirq.setVar(new RefIntVar(devparms.useirq));
      on_sharemem.setVar(new RefIntVar(devparms.sharemem));

      on_shareunit.setVar(new RefIntVar(devparms.shareunit));
      gon_memmap.setVar(new RefIntVar(devparms.memmap));
      gon_bufstat.setVar(new RefIntVar(devparms.bufstat));

      // Both physunitmap inputs hold the low 16 bits of the same value, and muiAction mirrors each
      // into the other on change.
      ni_physunitmap.setVar(new RefIntVar(devparms.physunitmap & 0xFFFF));
      gon_physunitmap.setVar(new RefIntVar(devparms.physunitmap & 0xFFFF));

      ni_pollperiod.setVar(new RefDblVar(devparms.pollperiod));
      ni_memsize.setVar(new RefLongVar(devparms.memsize));
      ni_memblksize.setVar(new RefLongVar(devparms.memblksize));
      ni_memholesize.setVar(new RefLongVar(devparms.memholesize));
      ni_biosholesize.setVar(new RefLongVar(devparms.biosholesize));
      ni_memadrs.setVar(new RefLongVar(devparms.memadrs));
      ni_vectpassup.setVar(new RefIntVar(devparms.vectpassup));

      ni_i2cfreq.setVar(new RefDblVar(devparms.i2cfreq));
      ni_serialbufsize.setVar(new RefIntVar(devparms.serialbufsize));
      gon_serialoptions.setVar(new RefIntVar(devparms.serialoptions));
      gon_cameralink.setVar(new RefIntVar(devparms.cameralink));
    }

    private void setMuiInput(XCLIBOpenDriverParms drvparms)
    {
      on_shareirq.setVar(new RefIntVar(drvparms.qs));
      on_useirq.setVar(new RefIntVar(drvparms.qu));
      on_sharemem.setVar(new RefIntVar(drvparms.xm));

      on_shareunit.setVar(new RefIntVar(drvparms.xu));
      gon_memmap.setVar(new RefIntVar(drvparms.mu));
      gon_bufstat.setVar(new RefIntVar(drvparms.bs));

      ni_pollperiod.setVar(new RefDblVar(drvparms.po));
      ni_physunitmap.setVar(new RefIntVar(drvparms.dm & 0xFFFF));
      gon_physunitmap.setVar(new RefIntVar(drvparms.dm & 0xFFFF));
      ni_memsize.setVar(new RefLongVar(drvparms.im));
      ni_memblksize.setVar(new RefLongVar(drvparms.mb));
      ni_memholesize.setVar(new RefLongVar(drvparms.mh));
      ni_biosholesize.setVar(new RefLongVar(drvparms.bh));
      ni_memadrs.setVar(new RefLongVar(drvparms.ia));
      ni_vectpassup.setVar(new RefIntVar(drvparms.qp));
      ni_i2cfreq.setVar(new RefDblVar(drvparms.i2cfreq));
      ni_serialbufsize.setVar(new RefIntVar(drvparms.serialbufsize));
      gon_serialoptions.setVar(new RefIntVar(drvparms.serialoptions));
      gon_cameralink.setVar(new RefIntVar(drvparms.cl));
      gon_oswinnt1.setVar(new RefIntVar(drvparms.wt & 0x000000FF));
      gon_oswinnt2.setVar(new RefIntVar(drvparms.wt & 0x00000100));
      gon_winsymlink.setVar(new RefIntVar(drvparms.wt & 0x00001000));
      gon_winioctldirect.setVar(new RefIntVar(drvparms.wt & 0x00000200));
      on_memextra.setVar(new RefIntVar(drvparms.wt));

      gon_linux.setVar(new RefIntVar(drvparms.lx));
      gon_linux2.setVar(new RefIntVar(drvparms.lx));

      // When the timer was never set explicitly, it is derived from bit 0x20: of wt on Windows, of
      // lx on Linux, giving 2 if the bit is set and 1 if not. The Linux check runs second, so it
      // wins if both tests hold.
      int ti = drvparms.ti;
      if (!drvparms.tiset)
      {
        if (WinPeer.isWindows())
          ti = ((drvparms.wt & 0x00000020) != 0) ? 2 : 1;
        if (WinPeer.isLinux())
          ti = ((drvparms.lx & 0x00000020) != 0) ? 2 : 1;
      }
      gon_timer.setVar(new RefIntVar(ti));

      gon_sv5.setVar(new RefIntVar(drvparms.sv5));
      gon_sv6.setVar(new RefIntVar(drvparms.sv6));
      // cq packs the queue size in its low 12 bits (0 to 4095) and the buffer flag at 0x8000.
      // getMuiInput ORs them back together, so cq 0x8010 splits into 16 and 0x8000 and rejoins as
      // 0x8010.
      ni_qusize.setVar(new RefIntVar(drvparms.cq & 0x00000FFF));
      on_qubuffer.setVar(new RefIntVar(drvparms.cq & 0x00008000));
    }

    private void getMuiInput()
    {
      // Byte casts keep only the low 8 bits of each input value.
      devparms.shareirq = (byte)on_shareirq.getTheVar().get();
      devparms.useirq = (byte)on_useirq.getTheVar().get();
      devparms.sharemem = (byte)on_sharemem.getTheVar().get();

      devparms.memmap = (byte)gon_memmap.getTheVar().get();
      devparms.bufstat = (byte)gon_bufstat.getTheVar().get();
      devparms.shareunit = (byte)on_shareunit.getTheVar().get();

      devparms.memsize = ((RefLong)ni_memsize.getTheVar()).get();
      devparms.memblksize = ((RefLong)ni_memblksize.getTheVar()).get();
      devparms.memholesize = ((RefLong)ni_memholesize.getTheVar()).get();
      devparms.biosholesize = ((RefLong)ni_biosholesize.getTheVar()).get();
      devparms.memadrs = ((RefLong)ni_memadrs.getTheVar()).get();
      // Fractional poll period and I2C frequency values are truncated toward zero; the I2C value
      // is also narrowed to short.
      devparms.pollperiod = (int)((RefDbl)ni_pollperiod.getTheVar()).get();
      devparms.vectpassup = (short)((RefInt)ni_vectpassup.getTheVar()).get();

      // The cast to short makes maps above 0x7FFF negative. drvparms.dm below reads the full int
      // from the same input instead.
      devparms.physunitmap = (short)((RefInt)ni_physunitmap.getTheVar()).get();

      devparms.i2cfreq = (short)(int)((RefDbl)ni_i2cfreq.getTheVar()).get();
      devparms.serialbufsize = ((RefInt)ni_serialbufsize.getTheVar()).get();

      devparms.serialoptions = gon_serialoptions.getTheVar().get();
      devparms.cameralink = gon_cameralink.getTheVar().get();

      devparms.timer = (byte)gon_timer.getTheVar().get();

      devparms.captqueuesize = ((RefInt)ni_qusize.getTheVar()).get() |
                               on_qubuffer.getTheVar().get();

      // Bits of wt outside mask 0x11E0 keep their prior value, and the four Windows inputs are
      // then ORed in, each limited to its own bits. Example: wt 0x0003 with oswinnt1 0x60 and the
      // rest 0 gives 0x0063.
      drvparms.wt = drvparms.wt & ~0x000011E0 | 
                         (gon_oswinnt1.getTheVar().get() & 0x000000E0) |
                         (gon_oswinnt2.getTheVar().get() & 0x00000100) | 
                         (gon_winsymlink.getTheVar().get() & 0x00001000) |
                         (gon_winioctldirect.getTheVar().get() & 0x00000200);
      // The low byte of lx comes from gon_linux and the next byte from gon_linux2. Bits above
      // 0xFFFF are not carried over.
      drvparms.lx = (gon_linux.getTheVar().get() & 0x000000FF) | 
                         (gon_linux2.getTheVar().get() & 0x0000FF00);

      drvparms.qs = devparms.shareirq;
      drvparms.qu = devparms.useirq;
      drvparms.xm = devparms.sharemem;
      drvparms.mu = devparms.memmap;
      drvparms.bs = devparms.bufstat;
      drvparms.xu = devparms.shareunit;

      drvparms.po = devparms.pollperiod;

      // Only the sv5 bits 0x6 and the sv6 bit 0x8 are cleared before the inputs are ORed in. All
      // other bits survive.
      drvparms.sv5 = (drvparms.sv5 & ~0x00000006) | gon_sv5.getTheVar().get();
      drvparms.sv6 = (drvparms.sv6 & ~0x00000008) | gon_sv6.getTheVar().get();

      drvparms.i2cfreq = devparms.i2cfreq;
      drvparms.serialbufsize = devparms.serialbufsize;
      drvparms.serialoptions = devparms.serialoptions;
      // Only bit 0 of the camera link value reaches drvparms.cl.
      drvparms.cl = devparms.cameralink & 1;
      drvparms.ti = devparms.timer;

      drvparms.dm = ((RefInt)ni_physunitmap.getTheVar()).get();

      drvparms.qp = devparms.vectpassup;

      drvparms.cq = devparms.captqueuesize;
    }

    @Override
    public void muiAction(Object input, Object par1, Object par2)
    {
      if (input.equals(ni_physunitmap))
      {
        gon_physunitmap.updateVar(((RefInt)ni_physunitmap.getTheVar()).get());
      }
      if (input.equals(gon_physunitmap))
      {
        ni_physunitmap.updateVar(gon_physunitmap.getTheVar().get());
      }

      // Each input sets the matching flag in drvparms to record that this field came from the
      // user. Paired inputs that share a field set the same flag.
      if (input.equals(on_shareirq)) drvparms.qsset = true;
      if (input.equals(on_useirq)) drvparms.quset = true;
      if (input.equals(on_sharemem)) drvparms.xmset = true;
      if (input.equals(gon_memmap)) drvparms.muset = true;
      if (input.equals(gon_bufstat)) drvparms.bsset = true;
      if (input.equals(gon_oswinnt1)) drvparms.wtset = true;
      if (input.equals(gon_oswinnt2)) drvparms.wtset = true;
      if (input.equals(gon_winsymlink)) drvparms.wtset = true;
      if (input.equals(gon_winioctldirect)) drvparms.wtset = true;
      if (input.equals(gon_linux)) drvparms.lxset = true;
      if (input.equals(gon_linux2)) drvparms.lxset = true;
      if (input.equals(on_memextra)) drvparms.wtset = true;
      if (input.equals(gon_sv5)) drvparms.sv5set = true;
      if (input.equals(gon_sv6)) drvparms.sv6set = true;
      if (input.equals(on_shareunit)) drvparms.xuset = true;
      if (input.equals(ni_pollperiod)) drvparms.poset = true;
      if (input.equals(ni_memsize)) drvparms.imset = true;
      if (input.equals(ni_memblksize)) drvparms.mbset = true;
      if (input.equals(ni_memholesize)) drvparms.mhset = true;
      if (input.equals(ni_biosholesize)) drvparms.bhset = true;
      if (input.equals(ni_memadrs)) drvparms.iaset = true;
      if (input.equals(ni_vectpassup)) drvparms.qpset = true;
      if (input.equals(ni_physunitmap)) drvparms.dmset = true;
      if (input.equals(gon_physunitmap)) drvparms.dmset = true;
      if (input.equals(ni_i2cfreq)) drvparms.i2cfreqset = true;
      if (input.equals(ni_serialbufsize)) drvparms.serialbufsizeset = true;
      if (input.equals(gon_serialoptions)) drvparms.serialoptionsset = true;
      if (input.equals(gon_cameralink)) drvparms.clset = true;
      if (input.equals(gon_timer)) drvparms.tiset = true;
      if (input.equals(ni_qusize)) drvparms.cqset = true;
      if (input.equals(on_qubuffer)) drvparms.cqset = true;

      // Enablement is recomputed after every event, because shareirq depends on the current useirq
      // value.
      setMuiDisable();

      // A change from the card also refreshes the outer dialog's enablement.
      if (input.equals(card)) s.setMuiDisable();
    }

    public void runApply(int command, MuiErrorContext ec, 
                                Component frame,
                                XCLIBOpenDriverServices osp)
    {
      synchronized (this)
      {
        // Device parameters are pushed only once devparmsOk holds. A JpxerrnoException is posted
        // to ec, and the driver parameter write still follows.
        if (devparmsOk)
        {
          getMuiInput();
          try
            {
              long[] pxp = {0};

              // The order is peer1, open3, setDevParms, close3, then peer0, with the handle passed
              // through pxp[0].
              KxclibPeer.peer1(pxp);
              KxclibPeer.open3(pxp[0], "-configure", "", null, null);
              KxclibPeer.setDevParms(pxp[0], 0, 0, devparms);
              KxclibPeer.close3(pxp[0]);
              KxclibPeer.peer0(pxp);
            }
          catch (JpxerrnoException e)
            {
              ErrLog.post(ec, e);
            }
        }

        // On a failed write, drvparms is re-read. On success, the unit map is published and a
        // reboot is offered only when rebootNeeded finds a difference from odrvparms.
        if (!drvparms.writeDriverParms(ec)) drvparms.readDriverParms();
        else
        {
          XCLIBOpenParms.keeper.multipleUnits = drvparms.dm;
          if(rebootNeeded(drvparms,odrvparms))
          {
            MuiQueryDialog dialog;
            Frase frases[];
            int button;
            RefFlag noRebootQ=null;

            frases = Frase.roff(MuiStyle.largeLabelFont(),
                                mesgAreaWidth, mesgFormat0123(mesgOsRebootParm));

            dialog = new MuiQueryDialog(getFrame(), getFraseTitle(),
                                          getScriptTitle(), frases,
                                          mesgOsRebootNowQ, 
                                          MuiStyle.largeLabelFont(),
                                          10);
          
            button = dialog.ask();
            // Only answer code 8 from the query starts the reboot.
            if (button == 8) osp.reboot(ec);
          }
        }
        parmsInSync = !parmsInSync(drvparms, devparms);
      }
    }

    protected boolean rebootNeeded(XCLIBOpenDriverParms tstparms, 
                                XCLIBOpenDriverParms refparms)
    {
      // A reboot is needed when any of xm, bs, ti, sv5 or sv6 differs, or any of mu bit 0x4, wt
      // bits 0x40, 0x80, 0x100, 0x200, 0x1000 or lx bits 0x80, 0x200 differs. Other fields, such
      // as po or dm, return false here.
      if (tstparms.xm == refparms.xm &&
         tstparms.bs == refparms.bs &&
         tstparms.ti == refparms.ti &&
         tstparms.sv5 == refparms.sv5 && 
         tstparms.sv6 == refparms.sv6 &&
         (tstparms.mu & 0x4) == (refparms.mu & 0x4) &&
         (tstparms.wt & 0x40) == (refparms.wt & 0x40) &&
         (tstparms.wt & 0x80) == (refparms.wt & 0x80) &&
         (tstparms.wt & 0x100) == (refparms.wt & 0x100) &&
         (tstparms.wt & 0x200) == (refparms.wt & 0x200) &&
         (tstparms.wt & 0x1000) == (refparms.wt & 0x1000) &&
         ((tstparms.lx & 0x00000280) == (refparms.lx & 0x00000280))) return false;
      else
        return true;
    }

    protected MuiPanel box_advanced, pan_advanced;
    protected boolean nopWoutAdmin;
    protected boolean stdAlone;
    protected Frase mesgIntro;

    protected XXLIBOpenDriverAssistDialog s;
  }

}
