import java.awt.GridBagConstraints;
import java.util.Observable;
import java.util.Observer;

class XCLIBOpenDialog extends XXLIBOpenDialog
implements MuiInputee, Observer
{
  //=======================================================================
  class AdvancedDialog extends MuiDialog
  implements MuiInputee
  {
    Kxcdevparms devparms;
    XCLIBOpenDriverParms drvparms;
    boolean devparmsok;
    String options;

    MuiOnInput on_useirq;
    MuiOnInput on_shareirq;
    MuiOnInput on_sharemem;
    MuiOnInput on_shareunit;
    MuiOnInput on_memextra;
    MuiGOnInput gon_memmap;
    MuiGOnInput gon_bufstat;
    MuiGOnInput gon_timer;
    MuiGOnInput gon_oswinnt;
    MuiGOnInput gon_linux;
    MuiGOnInput gon_sv5;
    MuiGOnInput gon_sv6;
    MuiStdBtn btn_std;
    MuiNumInput ni_pollperiod;
    MuiNumInput ni_memsize;
    MuiNumInput ni_memblksize;
    MuiNumInput ni_memholesize;
    MuiNumInput ni_biosholesize;
    MuiNumInput ni_memadrs;
    MuiNumInput ni_vectpassup;
    MuiNumInput ni_physunitmap;
    MuiNumInput ni_i2cfreq;

    //-----------------------------------------------------------------------
    // Enables or disables the inputs; most are disabled for "4GBOnly".
    private void setMuiDisable()
    {
        // The "4GBOnly" option clears notfw, which disables most inputs. wb4g records that this
        // option is present.
        boolean notfw = true;
        int wb4g = 0;
        if ( options.indexOf("4GBOnly") >= 0 )
            { notfw = false; wb4g = 1;}

        // Share IRQ is enabled only when Use IRQ is nonzero and "4GBOnly" is absent.
        on_shareirq .setActive (notfw && on_useirq.getTheVar().get()!=0,
                                0);
        on_useirq .setActive ( notfw, 0);
        on_sharemem .setActive ( notfw, 0);
        on_shareunit .setActive ( notfw, 0);
        on_memextra .setActive ( false, 0);
        gon_memmap .setActive ( notfw, 0);
        gon_memmap .setActive1 ( notfw, 1, 1);
        gon_memmap .setActive1 ( notfw, 2, 2);
        gon_memmap .setActive1 ( notfw, 0, 4);
        gon_memmap .setActive1 ( notfw, 8, 8);
        gon_memmap .setActive1 ( notfw, 0, 8);
        gon_memmap .setActive1 ( notfw, 32, 32);
        gon_memmap .setActive1 ( notfw, 0, 32);
        gon_bufstat .setActive ( notfw, 0);
        gon_bufstat .setActive1 ( notfw, 1, 1);
        gon_oswinnt .setActive ( true, 0);
        gon_oswinnt .setActive1 ( notfw, 32, 32);
        gon_oswinnt .setActive1 ( notfw, 64, 64);
        // Bit 128 stays enabled under "4GBOnly". The Linux group below handles it the same way.
        gon_oswinnt .setActive1 ( notfw || wb4g!=0, 128, 128);
        gon_linux .setActive ( true, 0);
        gon_linux .setActive1 ( notfw, 32, 32);
        gon_linux .setActive1 ( notfw || wb4g!=0, 128, 128);
        gon_timer .setActive ( notfw, 0);
        gon_timer .setActive1 ( notfw, 0, 0xff);
        gon_timer .setActive1 ( notfw, 1, 0xff);
        gon_timer .setActive1 ( notfw, 2, 0xff);
        gon_timer .setActive1 ( notfw, 3, 0xff);
        gon_timer .setActive1 ( notfw, 4, 0xff);
        gon_sv5 .setActive ( notfw, 0);
        gon_sv5 .setActive1 ( notfw, 4, 4);
        gon_sv5 .setActive1 ( notfw, 2, 2);
        gon_sv6 .setActive ( notfw, 0);
        gon_sv6 .setActive1 ( notfw, 8, 8);
        ni_pollperiod .setActive ( notfw, 0);
        ni_i2cfreq .setActive ( notfw, 0);
        // These numeric inputs always get false as the first argument. Only the second argument
        // follows notfw.
        ni_physunitmap .setActive ( false, notfw? 3: 0);
        ni_memsize .setActive ( false, notfw? 3: 0);
        ni_memblksize .setActive ( false, notfw? 3: 0);
        ni_memholesize .setActive ( false, notfw? 3: 0);
        ni_biosholesize .setActive ( false, notfw? 3: 0);
        ni_memadrs .setActive ( false, notfw? 3: 0);
        ni_vectpassup .setActive ( false, notfw? 3: 0);
    }

    //-----------------------------------------------------------------------
    // Copies the inputs into devparms and drvparms.
    private void getMuiInput()
    {

        devparms.shareirq = (byte) on_shareirq.getTheVar().get();
        devparms.useirq = (byte) on_useirq.getTheVar().get();
        devparms.sharemem = (byte) on_sharemem.getTheVar().get();
        devparms.memmap = (byte) gon_memmap.getTheVar().get();
        devparms.bufstat = (byte) gon_bufstat.getTheVar().get();
        devparms.shareunit = (byte) on_shareunit.getTheVar().get();
        devparms.memsize = ((RefLong) ni_memsize.getTheVar()).get();
        devparms.memblksize = ((RefLong) ni_memblksize.getTheVar()).get();
        devparms.memholesize = ((RefLong) ni_memholesize.getTheVar()).get();
        devparms.biosholesize = ((RefLong) ni_biosholesize.getTheVar()).get();
        devparms.memadrs = ((RefLong) ni_memadrs.getTheVar()).get();
        // A fractional poll period is truncated toward zero, so 2.9 becomes 2.
        devparms.pollperiod = (int)((RefDbl) ni_pollperiod.getTheVar()).get();
        devparms.vectpassup = (short)((RefInt) ni_vectpassup.getTheVar()).get();
        devparms.physunitmap = (short)((RefInt) ni_physunitmap.getTheVar()).get();
        // The double is truncated toward zero, then only the low 16 bits are kept. For example,
        // 40000 becomes -25536.
        devparms.i2cfreq=(short)(int)((RefDbl) ni_i2cfreq.getTheVar()).get();
        devparms.timer = (byte) gon_timer.getTheVar().get();

        // Only bits 0x20, 0x40 and 0x80 of wt come from the Windows group; all other bits keep
        // their old value. For example, wt 0x1F with input 0xA0 gives 0xBF.
        drvparms.wt = (drvparms.wt & ~0xe0)
                      | (gon_oswinnt.getTheVar().get() & 0xe0);
        drvparms.lx = gon_linux.getTheVar().get();
        // These copies read the devparms fields assigned above, so they must stay after those
        // assignments.
        drvparms.qs = devparms.shareirq;
        drvparms.qu = devparms.useirq;
        drvparms.xm = devparms.sharemem;
        drvparms.mu = devparms.memmap;
        drvparms.bs = devparms.bufstat;
        drvparms.xu = devparms.shareunit;
        drvparms.po = devparms.pollperiod;
        // Bits 2 and 4 of sv5 are cleared, then the group value is ORed in. Bits of sv5 outside
        // mask 6 are kept.
        drvparms.sv5 = (drvparms.sv5 & ~6)
                       | gon_sv5.getTheVar().get();
        // Only bit 8 of sv6 is cleared before the group value is ORed in. Other sv6 bits are
        // preserved.
        drvparms.sv6 = (drvparms.sv6 & ~8)
                       | gon_sv6.getTheVar().get();
        drvparms.i2cfreq = devparms.i2cfreq;
        drvparms.ti = devparms.timer;
        drvparms.qp = devparms.vectpassup;
        // The mask reads the short as an unsigned 16-bit value, so a short of -1 becomes 65535
        // rather than -1.
        drvparms.dm = devparms.physunitmap & 0xFFFF;


    }

//-----------------------------------------------------------------------
    public void muiAction(Object gadget, Object data)
    {

        // Each input marks the matching drvparms "set" flag, recording which parameters the user
        // touched.
        if ( gadget.equals(on_shareirq) )  drvparms.qsset = true;
        if ( gadget.equals(on_useirq) )  drvparms.quset = true;
        if ( gadget.equals(on_sharemem) )  drvparms.xmset = true;
        if ( gadget.equals(gon_memmap) )  drvparms.muset = true;
        if ( gadget.equals(gon_bufstat) )  drvparms.bsset = true;
        if ( gadget.equals(gon_oswinnt) )  drvparms.wtset = true;
        if ( gadget.equals(gon_linux) )  drvparms.lxset = true;
        // The extra-memory input marks the same wtset flag as the Windows group.
        if ( gadget.equals(on_memextra) )  drvparms.wtset = true;
        if ( gadget.equals(gon_sv5) )  drvparms.sv5set = true;
        if ( gadget.equals(gon_sv6) )  drvparms.sv6set = true;
        if ( gadget.equals(on_shareunit) )  drvparms.xuset = true;
        if ( gadget.equals(ni_pollperiod) )  drvparms.poset = true;
        if ( gadget.equals(ni_memsize) )  drvparms.imset = true;
        if ( gadget.equals(ni_memblksize) )  drvparms.mbset = true;
        if ( gadget.equals(ni_memholesize) )  drvparms.mhset = true;
        if ( gadget.equals(ni_biosholesize) )  drvparms.bhset = true;
        if ( gadget.equals(ni_memadrs) )  drvparms.iaset = true;
        if ( gadget.equals(ni_vectpassup) )  drvparms.qpset = true;
        if ( gadget.equals(ni_physunitmap) )  drvparms.dmset = true;
        if ( gadget.equals(ni_i2cfreq) )  drvparms.i2cfreqset = true;
        if ( gadget.equals(gon_timer) )  drvparms.tiset = true;

        // Standard button code 2 closes the dialog without saving, and code 8 saves and then
        // closes. Any other code falls through to refresh the enables.
        if ( gadget.equals(btn_std) && data instanceof Integer )
        {
            switch ((Integer )data)
            {

            case 2:
            {
                dispose();
                return;
            }


            case 8:
            {
                // Reading the inputs and writing both parameter sets happen under this dialog's
                // lock.
                synchronized (this)
                {
                    // Device parameters go to the library only when devparmsok is set. The driver
                    // parameters below are written in either case, even after a caught exception.
                    if ( devparmsok )
                    {
                        getMuiInput();
                        try
                        {
                            // peer1 fills the one-element array with a handle. The unit is opened
                            // with "-configure" for setDevParms, then closed, and the handle is
                            // released through peer0.
                            long[] peer1v = {0};
                            KxclibPeer.peer1( peer1v);
                            KxclibPeer.open3( peer1v[0],
                                              "-configure", XCLIBOpenDialog.this.epixDriverParms(), null, null);
                            KxclibPeer.setDevParms( peer1v[0], 0, 0, devparms);
                            KxclibPeer.close3( peer1v[0]);
                            KxclibPeer.peer0( peer1v);
                        }
                        catch(JpxerrnoException e)
                        {
                            ErrLog.post( this, e);
                        }
                    }

                    // Write the driver parameters.
                    drvparms.writeDriverParms();

                } // synchronized (this)

                dispose();
                return;
            }

            default:
                break;

            } // switch
        } // if ( gadget.equals(btn_std) )

        // Update disables.
        setMuiDisable();
    }

} // class AdvancedDialog

//===========================================================================
    class XCUnitInfoPanel extends UnitInfoPanel
    implements MuiInputee, Observer
    {
    Kxclib xclib;
    MuiButton btn_eepromsubmodel;
    MuiButton btn_eeprompreset;
    MuiButton btn_driverassist;
    int unit;


    //-----------------------------------------------------------------------
    public XCUnitInfoPanel(Kxclib xclib, int unit )
    {
        // The base class gets 115 for submodel class 5 or 11 and 102 for every other class.
        super( xclib, unit,
               PIXCI_DOPE.SUBMODEL_CLASS(
                   xclib.getConfModel(unit)
               ) != 5
               && PIXCI_DOPE.SUBMODEL_CLASS(
                   xclib.getConfModel(unit)
               ) != 11?
                   102: 115  );

        this.xclib = xclib;
        this.unit = unit;

        MoiFrases frases = new MoiFrases(this.getClass());

        // Driver assist button.
        btn_driverassist = new MuiButton( this, frases, "Memory Setup", 0,
                                          64);
        if ( pxlib.hasOnBoardFrameBuffers(unit) )
            btn_driverassist . setEnabled( false);

        int model = PIXCI_DOPE.SUBMODEL_CLASS(pxlib.getConfModel(unit) );
        // Configured model 12 is handled as class 5, so it gets a disabled "Submodel Setup"
        // button.
        if ( pxlib.getConfModel(unit) == 12 )
            model = 5;
        switch( model )
        {
        case 5:
            btn_eepromsubmodel = new MuiButton( this, frases, "Submodel Setup", 0,
                                                64);
            btn_eepromsubmodel . setEnabled( false);
            break;
        case 11:
            btn_eepromsubmodel = new MuiButton( this, frases, "Submodel Setup", 0,
                                                64);
            break;
        case 20:
        case 47:
            btn_eeprompreset = new MuiButton( this, frases, "Preset Setup", 0,
                                                64);
            break;
        default:
            break;
        }

        // The panel registers as an observer only when an EEPROM button exists. dispose() removes
        // the registration.
        if ( (btn_eepromsubmodel!=null || btn_eeprompreset!=null)
             && pxlib != null)
        {

            pxlib.addObserver( this);  // update when the EEPROM changes
        }


        // Revision level.
        if ( XXAP.okObscureAny() )
            {
            // The revision input exists only when okObscureAny() allows it. Otherwise ni_revlevel
            // stays null, which is why later code checks it.
            ni_revlevel = new MuiNumInput ( this, frases,
                                                    "Revision Level",
                                                    new RefIntVar(0),
                                                    new MoiStrLong(10),
                                                    MuiStyle.strWidth,
                                                    11);
            AwtX.gridBagAdd( this, 0,-1,1,1,
                             GridBagConstraints.EAST,
                             ni_revlevel);
            }

        // The submodel and preset buttons share one grid cell. The switch above creates at most
        // one of them, so they never overlap.
        if ( btn_eepromsubmodel != null )
            AwtX.gridBagAdd( this, 1,y_realsubmodel,1,1,
                             GridBagConstraints.EAST,
                             GridBagConstraints.HORIZONTAL,
                             btn_eepromsubmodel);

        if ( btn_eeprompreset != null )
            AwtX.gridBagAdd( this, 1,y_realsubmodel,1,1,
                             GridBagConstraints.EAST,
                             GridBagConstraints.HORIZONTAL,
                             btn_eeprompreset);

        if ( btn_driverassist != null )
            AwtX.gridBagAdd( this, 1,y_imagemem,1,1,
                             GridBagConstraints.EAST,
                             GridBagConstraints.HORIZONTAL,
                             btn_driverassist);

        updateFromXXLIB();

    }


//-----------------------------------------------------------------------
@Override
public void dispose()
{
    // Delete observables.
    if ( pxlib != null )  pxlib.deleteObserver(this);
}

//-----------------------------------------------------------------------
    @Override
    protected void updateFromXXLIB()
    {
        if ( xclib != null )
        {
            // When no device info is available, the revision level shows 0.
            Kxcdevinfo info = xclib.getKxcdevinfo(unit);
            if ( info != null )
            {
                if ( ni_revlevel != null )
                {
                    ni_revlevel.setVar( new RefIntVar(info.revlevel));
                }
            }
            else
               if ( ni_revlevel != null )
                  ni_revlevel.setVar( new RefIntVar(0));
        }
        // The base refresh runs after the revision level is set.
        super.updateFromXXLIB();
    }

//-----------------------------------------------------------------------
    @Override
    public void muiAction (Object gadget,
                           Object data,
                           Object arg )
    {

        // Each button opens its dialog and returns, so the base class never also handles that
        // gadget.
        if ( btn_driverassist != null && gadget == btn_driverassist )
        {
            new XCLIBOpenDriverAssist
                ( MuiDialog.parentMuiFrameOf(this), null, this.xclib,
                264, true );
            return;
        }

        if ( btn_eepromsubmodel != null &&
             gadget == btn_eepromsubmodel )
        {
            new PIXCIMaintenanceDialog
                ( MuiDialog.parentMuiFrameOf(this), this.xclib,
                33, true, false, unit );
            return;
        }

        if ( btn_eeprompreset != null &&
             gadget == btn_eeprompreset )
        {
            new PIXCIMaintenanceDialog
                ( MuiDialog.parentMuiFrameOf(this), this.xclib,
                48, true, false, unit );
            return;
        }

        super.muiAction( gadget, data, null);
    }

//-----------------------------------------------------------------------
    // The following methods provide specifics for model.

    @Override
    int enumModel( int model)
    {
        return PIXCI.enumModel(model);
    }

    @Override
    int enumSubmodel( int model, int submodel)
    {
        return PIXCI.enumSubmodel(model,submodel);
    }
    @Override
    int[] listSubmodel( int model)
    {
        return PIXCI.listSubmodel(model);
    }

    @Override
    int enumSubformat( int model, int submodel, int subformat)
    {
        return PIXCI.enumSubformat(model,submodel,subformat);
    }

    @Override
    String submodelName( int model, int submodel)
    {
        return PIXCI.submodelName(model,submodel, true, false);
    }

    @Override
    String subformatName( int model, int submodel,int subformat)
    {
        return PIXCI.subformatName(model,submodel,subformat);
    }

    @Override
    String modelName( int model)
    {
        return PIXCI.modelName(model);
    }
    @Override
    int nClientsUnits()      { return Kxclib.nClientsUnits(); }

//-----------------------------------------------------------------------
    /*=+
      public void update( Observable o, Object arg)
      arg tells what changed; only "eepromChanged" is acted on.
      -=+ */
    @Override
    public void update( Observable observable,
                        Object arg)
    {
        // Only the "eepromChanged" notice from xclib triggers a refresh. Every other notice is
        // ignored.
        if ( observable == xclib
             && arg instanceof String
             && ((String)arg).equals("eepromChanged") )
        {
            updateFromXXLIB();
        }
    }
}

//-----------------------------------------------------------------------
    // Reports device faults of every client; closes on fault code 50.
    @Override
    protected void chkFault()
    {
        Kpxdevfault fault = new Kpxdevfault();
        // unitbase numbers units across all clients. For example, if client 0 has 2 units, client
        // 1's first unit is reported as 2.
        int unitbase = 0;
        for ( int client = 0; client < Kxclib.nClients(); client++ )
        {
            Kxclib lib = Kxclib.xcliblist[client];
            if ( lib != null )
            {
                try
                {
                    if ( lib.getFault(IntX.mask(lib.nUnits()), 0, fault) > 0 )
                    {
                        String boardName = lib.getBoardName();
                        // The unit list is added to the board name only when more than one unit
                        // could be meant: several clients or a multi-unit board.
                        if ( fault.unitmap != 0
                             && (Kxclib.nClients() > 1 || lib.nUnits() > 1) )
                        {
                            String units = IntX.bitsToString(fault.unitmap, unitbase, ", ");
                            boardName = boardName + " " + lib.getBoardUnitNoun() + " " + units;
                        }
                        // Fault code 50 is posted like any other fault, and then the dialog closes
                        // as well.
                        if ( fault.mesgcode == 50 )
                        {
                            ErrLog.postError( this, new Frase(boardName + ": " + fault.formattedmesg[0]));
                            doClose();
                        }
                        else
                        {
                            ErrLog.postError( this, new Frase(boardName + ": " + fault.formattedmesg[0]));
                        }
                    }
                }
                catch(JpxerrnoException e)
                {
                }
                // The base still advances when getFault throws. Null clients add nothing to it.
                unitbase += lib.nUnits();
            }
        }
    }
}
