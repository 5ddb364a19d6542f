import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;

/**
 * <b>XXLIBOpenDriverAssistDialog</b> presents an assistant for installation
 * and configuration of specific operating system drivers for the Open
 * function.
 **/

class XXLIBOpenDriverAssistDialog 
    extends XXAPDriverAssistDialog
{
    /** services for this driver. */
    XXLIBOpenDriverServices driver;
    /** driver instance. */
    protected Kpxlib pxlib;
    /**
     * Message templates for reboot prompts and failures. mesgNoNewer95 and mesgNoNewerNT take the
     * board name as {0}, and mesgWinNoBoard takes the board name and noun.
     */
    protected Frase mesgOsDrvReboot;
    protected Frase mesgOsModReboot;
    protected Frase mesgWinDrvRebootAsk;
    protected Frase mesgWinNoBoard;
    protected Frase mesgNoNewer95;
    protected Frase mesgNoNewerNT;

/*****************************************************************************
 * Local and Common Classes.
 *
 *****************************************************************************
 */

/**
 * ODAException is an exception to report late-detect problem within this
 * application.
 */
class ODAException
	extends Exception
    {
    /** constructor. */
    public ODAException 
            (
            String mesg
            )
	    {
	    super (mesg);
            }

    /** constructor. */
    public ODAException 
            (
            Frase mesg
            )
	    {
	    // The Frase form stores the message's string(). A null mesg throws NullPointerException
	    // before super runs.
	    super (mesg.string ());
	    }
    }
/*****************************************************************************
 * Local and Common Classes.
 *
 *****************************************************************************
 */

/**
 * Feature specifies a potential, single feature for which this dialog may
 * be selected.
 *
 * This class is a placeholder for all features.
 */
class Feature
    {
    /** value for flags indicating load-only feature. */
    static final int LOADONLY = 1;

    /** value for flags indicating installation-only feature. */
    static final int INSTALLONLY = 0x01;
    /** value for flags indicating update-only feature. */
    static final int UPDATEONLY = 0x02;

    /** value for flags indicating not with Admin Privileges. */
    static final int NOTADMIN = 0x04;

    /** value for flags indicating not as root. */
    static final int NOTROOT = 0x08;

    /**
     * Append the MuiInput elements representing this feature to given
     * MuiDox selection.
     * @param frases Frase provider.
     * @param dox selection to extend.
     * @param views set of views to extend.
     * @param selected <i>true</i> feature should be initially selected.
     **/
    public void
    addTo
        (
        MoiFrases frases,
        MuiDoxInput dox,
        MuiFlip views,
        boolean selected
        )
        {}
    
    /**
     * Perform the feature action.
     * @param btn identifier of button selecting the feature action.
     * @param accessLevel access level.
     * @param ioType0 I/O type.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param driver services for this driver. */
    public void
    run
        (
        int btn,
        int accessLevel,
        int ioType0,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {}
    
    /**
     * Get the button flags for features that do not support bitmap.
     * @param logbits diag log bitmap. 
     * @return button flags.
     **/
    public int 
    btnsEnabled
       (
       int logbits
       ) 
        { 
        return 0; 
        }

    /**
     * Get the button flags visible in the dialog and whether they are enabled.
     * @param logbits diag log bitmap. 
     * @return button flags.
     **/
    public int 
    btnsVisible
       (
       int logbits
       ) 
        { 
        // The base version ignores logbits. Subclasses that override only the no-argument form
        // still get the right result here.
        return btnsVisible (); 
        }

    /**
     * Get the button flags visible in the dialog.
     * @return button flags.
     **/
    public int 
    btnsVisible ()
        { 
        // With these defaults a feature shows no buttons and no status fields until a subclass
        // overrides them.
        return 0; 
        }

    /**
     * Get the status field(s) whose value(s) are significant.
     * @param logbits diag log bitmap. 
     * @return flags.
     **/
    public int 
    statsVisible
        (
        int logbits
        ) 
        { 
        return 0; 
        }
        
    /**
     * Called to provide Help for this feature.
     * @param id identifier of selected feature.
     * @param valo information from selected feature.
     */
    protected void
    muiActionHelpBtn
        (
        int id,
        Object valo
        )
        {}
    }

/**
 * WinDriver summarizes a dialog for installing or removing the Windows
 * driver.
 */
class WinDriver
    extends XXAPDriverAssistDialog.Feature
    implements MuiInputee
    {
    protected MuiBoxN box_installdriver;
    protected MuiBoxN box_remclndriver;
    protected MuiBoxN box_removedriver;
    protected MuiBoxN box_newerdriver;
    /** Input to select logging. */
    protected MuiOnInput on_logbusinfo;
    
    protected int flags;
    
    /**
     * Create WinDriver.
     */
    public
    WinDriver
        (
        MuiWindow na,
        int flags
        )
        {
        this.flags = flags;
        /* construct the message set from this class. */
        final MoiFrases frsx = new MoiFrases (getClass ()); 

        /*
         * GUI instructions.
         */          
        on_logbusinfo = new MuiOnInput
                    (this,
                    new RefIntVar (0), 
                    1, 1,
                    frsx,
                    "Log Device Manager and PCI Status", true,
                    true,
                    0);
        box_installdriver = new MuiBoxN
            (frsx, 
            "Install " + pxlib.getBoardName() + " Driver",
            new GridBagLayout ());

        Frase mesg = null;
        mesg = Frase.format
                (frsx.fxyz ("Use 'Install' after viewing a message such as '{0} not installed'."),
                new Frase (((XCLIBOpenDriverServices) driver).fileXCWinDriver));
            mesg = mesg.cat 
                (Frase.ss (),
                Frase.format
                    (frsx.fxyz 
                    ("Use 'Update' if {0} was previously working, and after installing " +
                    "a new version of {1} a message such as 'Wrong Version of {2}' occurred after the attempted Open."),
                    new Frase (XXAP.getSoftN ()),
                    new Frase (XXAP.getSoftN ()),
                    new Frase (((XCLIBOpenDriverServices) driver).fileXCWinDriver)));
        // The NT admin note and the UAC note are appended independently, so a system with both
        // flags gets both notes after the Install and Update text.
        if (driver.isWinNT)
            mesg = mesg.cat 
                (Frase.ss(), 
                mesgFormat0123 (mesgWinNTAdminNote));
        if (driver.hasWinUAC)
            mesg = mesg.cat 
                (Frase.ss(), 
                mesgFormat0123 (mesgWinVSAdminNote));
           
        int py = addText (box_installdriver,  mesg);
        // Skips one grid row past the value returned by addText before the logging checkbox is
        // placed.
        py++;
        AwtX.gridBagAdd (box_installdriver, 0, py++, 1, 1,
            GridBagConstraints.EAST, 
            on_logbusinfo, MuiStyle.getScaledVerticalInsets (100));
        }

    /**
     * Does installation program requires user options.
     * @return <i>true</i> user options required.
     */
    protected boolean
    doesInstallInvolveOptions
        ()
        {
        return false;
        }

    /**
     * Append the MuiInput elements representing this feature to given
     * MuiDox selection.
     * @param frases Frase provider.
     * @param dox selection to extend.
     * @param views set of views to extend.
     * @param selected <i>true</i> feature should be initially selected.
     **/
    public void
    addTo
        (
        MoiFrases frases,
        MuiDoxInput dox,
        MuiFlip views,
        boolean selected
        )
        {
        int val;
       
        // The install entry is always added. The other three are added only when their boxes have
        // been assigned. Each item uses the same identifier as its flip view, which ties the
        // choice to its panel.
        dox.addItem
            (frases,
            "Install " + pxlib.getBoardName() + " Driver",
            8338,
            true);
        val = 8338;
        views.addFlip (val, box_installdriver);
        if (box_remclndriver != null)
            {
            dox.addItem
                (frases,
                "UnInstall " + pxlib.getBoardName() + " Driver & Clean Registry",
                8340,
                true);
            val = 8340;
            views.addFlip (val, box_remclndriver);
            }
        if (box_removedriver != null)
            {
            dox.addItem
                (frases,
                "UnInstall " + pxlib.getBoardName() + " Driver",
                8339,
                true);
            val = 8339;
            views.addFlip (val, box_removedriver);
            }
        if (box_newerdriver != null)
            {
            dox.addItem
                (frases,
                "Update " + pxlib.getBoardName() + " Driver",
                8337,
                true);
            val = 8337;
            views.addFlip (val, box_newerdriver);
            }

        // Selection always preselects the install entry, 8338, whichever other entries exist.
        if (selected)
            {
            dox.updateVar (8338);
            }
        }

    /**
     * Set component sensitivity. */
    protected void
    setMuiDisable
        ()
        {
        }
        
    /**
     * Get the flags of the buttons that should be enabled.
     * @param logbits diag log bitmap. 
     * @return button flags.
     **/
    public int 
    btnsEnabled
       (
       int logbits
       ) 
        {
        // Every visible button is also enabled.
        return btnsVisible (logbits);
        }

    /**
     * Get the button flags for features that do not support enable.
     * @param logbits diag log bitmap. 
     * @return button flags.
     **/
    public int 
    btnsVisible
       (
       int logbits
       ) 
        { 
        return btnsVisible ();
        }

    /**
     * Get the button flags.
     * @return button flags.
     **/
    public int 
    btnsVisible() 
        {
        // 18 when bit 0 of flags is set, otherwise 22. 22 equals 18 | 4, so clearing bit 0 adds
        // the 4 bit to the button set.
        return ((flags & 1) != 0) 
            ? 18
            : 22; 
        }

    /**
     * Get the status field(s) whose value(s) are significant.
     * @param logbits diag log bitmap. 
     * @return flags.
     **/
    public int
    statsVisible
        (
        int logbits
        )
        {
        // The same status field is significant regardless of logbits.
        return 16;
        }

    /**
     * Capture values from input components. */
    private void
    getMuiInput
        ()
        {
        }
        
    /**
     * Capture input and update component sensitivity when an input changes.
     * @param na1 source of the action.
     * @param na2 unused
     * @param na3 unused
     */  
    public void 
    muiAction 
        (
        Object na1, 
        Object na2, 
        Object na3
        )
        {
        // Only MuiInput sources refresh input and sensitivity. Other sources are ignored.
        if (na1 instanceof MuiInput)
            {
            getMuiInput (); 
            setMuiDisable ();
            }
        }

    /**
     * Perform the feature action.
     * @param btn identifier of button selecting the feature action.
     * @param accessLevel access level.
     * @param ioType0 I/O type.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param svcsMAL3n services for this driver. */
    public void
    run
        (
        int btn,
        int accessLevel,
        int ioType0,
        MuiErrorContext ec,
        Component owner,
        XXAPDriverServices svcsMAL3n
        )
        {
        // Button 8338 reaches exactly one of update, install or remove, chosen by accessLevel: 16
        // selects update, 4 selects remove, and any other value selects install. Buttons 8337 and
        // 8339 always go to update and remove. The three tests are independent ifs, but btn holds
        // one value, so at most one runs.
        if (btn == 8337
                || ((btn == 8338) && (accessLevel == 16)))
            {
            {
            runUpdate
                (btn,                   
                ec,                 // error context
                owner,              // dialog owner
                (XCLIBOpenDriverServices)svcsMAL3n);
            }
            }
        
        if (btn == 8338
                && accessLevel != 4 && accessLevel != 16)
            {
            runInstall
                (btn,
                ec,                  
                owner,              // dialog owner
                (XCLIBOpenDriverServices)svcsMAL3n);
            }
          
        if (btn == 8339
                || ((btn == 8338)
                    && (accessLevel == 4)))
            {
            runRemove
                (btn,
                ec,                 // error context
                owner,              // dialog owner
                (XCLIBOpenDriverServices)svcsMAL3n);
            }
        
        // Runs after whichever action ran, and also when no action matched btn. The variable
        // starts at 0, so logging happens only once the checkbox has been set.
        if (on_logbusinfo.getTheVar ().get () > 0)
            logPCIStatus (ec, owner, (XCLIBOpenDriverServices)svcsMAL3n);
        }


    /**
     * Execute driver installation and removal using devcon.
     * @param btn identifier of the feature action.
     * @param ec error context.
     * @param owner owner of modal dialog.
     * @param driver control structure for operating-specific operations.
     */
    private void
    runInstallUpdateDevcon
        (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {
        MuiWaitCursor wc = null;

        try
        {
        /*
         * Set wait cursor.
         */            
        if (!MuiSystem.currentThreadIsScript ())
            wc = new MuiWaitCursor(owner, 100);

        Vector pcis = null;
        // The board search is skipped for removal (8339), so pcis stays null. It is only read on
        // the install/update path.
        if (btn != 8339)
            {
            /*
             * Get installed boards. 
             */
            pcis = driver.devconFindPCI
                (ec,
                getDevconPath (),
                XCLIBOpenDriverServices.fgPciID2List,
                "165A");            // vid
            // No matching boards means nothing to install or update. The return still runs the
            // outer finally, so the wait cursor is disposed.
            if (pcis.size () == 0)
                {
                /*
                 * Bail.
                 */ 
                MuiMesgDialog dialog = new MuiMesgDialog
                    (getFrame (),
                    getFraseTitle (), 
                    getScriptTitle (), 
                    Frase.roff 
                        (MuiStyle.largeLabelFont (), mesgAreaWidth,
                        Frase.format 
                            (mesgWinNoBoard,
                            new Frase (pxlib.getBoardNameAndNoun ()))),
                    MuiStyle.largeLabelFont ());
                return;
                }
            }

        /* 
         * Call driver install program.
         */
        int devcstat = 0;
        try
            {
            try 
                {
                // The main window is set aside before the external program runs. The finally block
                // below restores it on every exit, including an exception from devcon. A
                // WinPeerException is ignored so a failed window change never blocks the driver
                // action.
                if (XXAP.initToolTask ())
                    WinPeer.BackgroundTaskMinimize 
                        (XXAP.theMainFrame.gethWnd ());
                else
                    WinPeer.SetShowWindow
                        (XXAP.theMainFrame.gethWnd (), 
                        6);
                }
            catch (WinPeerException exw) {}
            if (btn == 8339)
                {
                devcstat = driver.devconRemovePCI
                    (ec, 
                    getDevconPath (),
                    XCLIBOpenDriverServices.fgPciID2List,
                    "165A");
                }
            else
                {
                devcstat = driver.devconInstallPCI
                    (ec, 
                    getDevconPath (),
                    pcis,               // installed boards
                    driver.pathXCWinInf,// PIXCI.INF path
                    driver.pathXCWinDrv,// PIXCI.SYS path
                    btn == 8337,
                    btn == 8338,
                    "PIXCI(R)");        // board description
                }
            
            // Reached only when the devcon call returns without throwing.
            MuiStyle.notifyMovement (16);
            }
        finally
            {
            try 
                {
                if (XXAP.initToolTask ())
                    WinPeer.BackgroundTaskNormalize 
                        (XXAP.theMainFrame.gethWnd ());
                else
                    WinPeer.SetShowWindow
                        (XXAP.theMainFrame.gethWnd (), 
                        1);
                }
            catch (WinPeerException exw) {}
            }

        // Status bit value 4 (1 << 2) produces an error only on systems with UAC, and only when
        // the user is not in the local Administrators group.
        if ((devcstat & 1 << 2) != 0
                && driver.hasWinUAC && !WinPeer.IsMemberAdminLocalGroup ())
            {
            ErrLog.postErrorECS 
                    (0, ec, XXLIBOpenDriverParms.mesgCantRunDriverInstaller3);
            }
        
         /*
         * Reboot Question.
         */ 
        if ((devcstat & 1 << 1) != 0)
            {
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsDrvReboot));
            // Button set is 8|2 when the OS can be rebooted here, and 2 otherwise. The answer that
            // reboots, 8, is therefore only offered when isOSRebootable is true.
            MuiQueryDialog dialog = new MuiQueryDialog
                (getFrame (), 
                getFraseTitle(),
                getScriptTitle(),
                mesg,                   // message
                mesgOsRebootNowQ,       // question
                MuiStyle.largeLabelFont (),
                10,
                (driver.isOSRebootable () 
                    ? 8 : 0)
                    | 2);
            if (dialog.ask () == 8)
                driver.reboot (ec);
            }
        }
    catch (XXAPDriverAssistDialog.ODAException ex)
        {
        ErrLog.post (ec, ex);
        return;
        }
    finally
        {
        if (wc != null)
            wc.dispose ();
        }
    }

    /**
     * Execute driver update for Windows.
     * @param btn identifier of button selecting the feature action.
     * @param ec error context.
     * @param owner owner of modal dialog.
     * @param driver configuration.
     */
    protected void
    runUpdate
        (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {
        // installNewerDriver below is reached only on 95/98/ME with the current driver present,
        // and on NT. Every other NT-family system returns through devcon with button 8337.
        if (driver.isWin95 || driver.isWin98 || driver.isWinME)
            {
            if (driver.isWrongDriverInstalledWin9598ME ())
                {
                /*
                 * Failure. No current version on disk.
                 */    
                Frase[] mesg = Frase.roff 
                    (MuiStyle.largeLabelFont (), mesgAreaWidth,
                    Frase.format
                        (mesgNoNewer95,
                        new Frase (pxlib.getBoardName ())));
                MuiMesgDialog dialog = new MuiMesgDialog
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,
                    MuiStyle.largeLabelFont ());
                return;
                }
            }
        else if (driver.isWinNT 
                || driver.isWin2K
                || driver.isWinXP
                || driver.isWinS03
                || driver.isWinVS
                || driver.isWin7
                || driver.isWin81011)
            {
            if (driver.isWrongDriverInstalledWinNT2K ())
                {
                /*
                 * Failure. No current version on disk.
                 */    
                Frase[] mesg = Frase.roff 
                    (MuiStyle.largeLabelFont (), mesgAreaWidth, 
                    Frase.format
                        (mesgNoNewerNT,
                        new Frase (pxlib.getBoardName ())));
                MuiMesgDialog dialog = new MuiMesgDialog
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,
                    MuiStyle.largeLabelFont ());
                return;
                }
            // Non-NT systems in this list update through devcon. NT falls through to
            // installNewerDriver.
            if (!driver.isWinNT)
                {
                runInstallUpdateDevcon (8337, ec, owner, driver);
                return;
                }
            }
        else
            {
             // Any system not matched above, including the x64 flags, updates through devcon.
             runInstallUpdateDevcon (8337, ec, owner, driver);
             return;
            }
        
        /*
         * Update the driver.
         */
        if (driver.installNewerDriver (ec))
            {
            /*
             * Success. Ask for reboot.
             */
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsDrvReboot));
            MuiQueryDialog dialog = new MuiQueryDialog
                (getFrame (), 
                getFraseTitle(),
                getScriptTitle(),
                mesg,                   // message
                mesgOsRebootNowQ,       // question
                MuiStyle.largeLabelFont (),
                10,
                (driver.isOSRebootable () 
                    ? 8 : 0)
                    | 2);
            if (dialog.ask () == 8)
                driver.reboot (ec);
            }
        }

    /**
     * Execute driver installation for Windows.
     * @param btn identifier of button selecting the feature action.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param driver services for this driver. */
    protected void
    runInstall (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {
        if (driver.isWin95 || driver.isWin98 || driver.isWinME)
            {
            /* Install or update Win9598ME. 
             */
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsModReboot));
     
            if (driver.isWrongDriverInstalledWin9598ME ())
                {
                MuiWaitCursor wc = null;

                try
                    {
                    /*
                     * Set wait cursor.
                     */            
                    if (!MuiSystem.currentThreadIsScript ())
                        wc = new MuiWaitCursor(owner, 100);
                    
                    // A failed change sets the first message line to null. That null is the only
                    // signal the reboot question below checks, so the question is skipped after a
                    // failure.
                    if (!changeDriverWin9598ME (ec, driver))
                        mesg[0] = null;
                    }
                finally
                    {
                    if (wc != null)
                        wc.dispose ();
                    }
                
                // Reached only in the wrong-driver branch. The device-manager path never asks
                // about rebooting.
                if (mesg[0] != null)
                    {
                    MuiQueryDialog dialog = new MuiQueryDialog
                        (getFrame (), 
                        getFraseTitle(),
                        getScriptTitle(),
                        mesg,                 // message
                        mesgOsRebootNowQ,       // question
                        MuiStyle.largeLabelFont (),
                        10);
                    if (dialog.ask () == 8)
                        driver.reboot (ec);
                    }
                }
            else
                {   
                useDeviceManagerWin9598ME
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    pxlib,
                    driver.pathXCWin95Inf,
                    driver.pathXCWinMEInf);
                }
            }
        else if (driver.isWinNT
                || driver.isWin2K
                || driver.isWinXP
                || driver.isWinXPx64
                || driver.isWinS03
                || driver.isWinVS
                || driver.isWinVSx64)
            {
            /* Install or update WindowsNT.
             */
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsModReboot));
            MuiWaitCursor wc = null;

            try
                {
                /*
                 * Set wait cursor.
                 */            
                if (!MuiSystem.currentThreadIsScript ())
                    wc = new MuiWaitCursor(owner,100);
             
                if (driver.isWinNT)
                    {
                    if (driver.isWrongDriverInstalledWinNT2K ())
                        removeWinNT2KDriver (false, driver);
     
                    // Only NT takes this in-place path. It first removes a wrong driver without
                    // touching the registry (rmvreg false), then installs. A failed install nulls
                    // the first message line to suppress the reboot question.
                    if (!installDriverWinNT (ec,
                                new XCLIBOpenDriverParms (true),
                                driver.baseXCWinNTDriver,
                                driver.pathXCWinNTDriver,
                                driver.fileXCWinNTDriver,
                                "PIXCI"))
                        mesg[0] = null;    
                    }
                else
                    {
                    if (driver.isWrongDriverInstalledWinNT2K ())
                        removeWinNT2KDriver (false, driver);
                    }
                }
            finally
                {
                if (wc != null)
                    wc.dispose ();
                }

            // Non-NT systems in this list reach devcon only after the wait cursor above is
            // disposed. runInstallUpdateDevcon creates its own cursor, so the two never overlap.
            if (!driver.isWinNT)
                {
                runInstallUpdateDevcon
                    (8338, ec, owner, driver);
                return;
                }
            
            if (mesg[0] != null)
                {
                MuiQueryDialog dialog = new MuiQueryDialog
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,                       // message
                    mesgOsRebootNowQ,           // question
                    MuiStyle.largeLabelFont (),
                    10)
                    ;

                if (dialog.ask () == 8)
                    driver.reboot (ec);
                }
            }
        else
            {   
            // Systems not named in either list, such as newer Windows releases here, always
            // install through devcon.
            runInstallUpdateDevcon (8338, ec, owner, driver);
            return;
            }
        }

    /**
     * Execute driver removal for Windows.
     * @param btn identifier of button selecting the feature action.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param driver services for this driver. */
    protected void
    runRemove (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {

        // 95/98/ME removal only cleans the registry and reports. The message names the ME INF on
        // ME and the 95 INF otherwise, with the board name as second argument.
        if (driver.isWin95 || driver.isWin98 || driver.isWinME)
            {
            /*
             * Remove registry info.
             */
            cleanRegistryWin95 (true, ec, driver);
       
            /*
             * Report.
             */     
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                Frase.format 
                    (mesgWinDrvRebootAsk,
                    new Frase (driver.isWinME 
                        ? driver.pathXCWinMEInf : driver.pathXCWin95Inf),
                    new Frase (pxlib.getBoardName ())));
            new MuiMesgDialog  (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,
                    MuiStyle.largeLabelFont ());
            return;
            }
        else if (driver.isWinNT)
            {
            MuiWaitCursor wc = null;

            try
                {
                /*
                 * Set wait cursor.
                 */            
                if (!MuiSystem.currentThreadIsScript ())
                    wc = new MuiWaitCursor(owner, 100);
             
                /*
                 * Remove driver related data.
                 */
                _removeDriverWinNT2K (true, driver);
                }
            finally
                {
                if (wc != null)
                    wc.dispose ();
                }
            return;
            }
        else
            {   
            // Every other system removes through devcon with button 8339.
            runInstallUpdateDevcon (8339, ec, owner, driver);
            return;
            }
        }


    /**
     * Change association for Win9598ME driver causing driver be used by a
     * newer version of driver.
     * @param ec error context.
     * @param driver configuration.
     */
    private boolean
    changeDriverWin9598ME
        (
        MuiErrorContext ec,
        XCLIBOpenDriverServices driver
        )
        {
        String infBaseDir = "\\inf";
        String otherDir = "\\Other";
        String IDX = "DRVIDX.BIN";
        String INF = ".INF";
        String PIX = "OEM";
        String[] searchNams = new String[]
            {
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD" ,
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD"
            };
        String hive = "HKLM";
        boolean bcpydrv95 = false;
        boolean bcpyinf95 = false;
        boolean bupdestry = false;

        /*
         * Delete previous driver.
         */
        for (int j=0; j < searchNams.length; j++)
            {
            /* 
             * Delete a previous driver.
             */
            driver.deleteDriver 
                (ec, 
                driver.winSysDir + "\\" + searchNams[j], 
                false);
            driver.deleteDriver 
                (ec, 
                driver.winDir + "\\" + searchNams[j], 
                false);
            }

        /*
         * Copy newest driver version.
         */
        if (driver.isWin95 || driver.isWin98)
            bcpydrv95 = driver.filecopy 
                (ec, 
                driver.pathXCWin95Driver, 
                driver.winSysDir + "\\" + driver.fileXCWin95Driver);
        if (driver.isWinME)
            bcpydrv95 = driver.filecopy
                (ec, 
                driver.pathXCWinMEDriver, 
                driver.winSysDir + "\\" + driver.fileXCWinMEDriver);
            
        /*
         * Update the DevLoader or StaticVxD key if contains driver in registry file.
         */
        for (int i = 0; i < 1000; i++)
            {
            String key = "System\\CurrentControlSet\\Services\\Class\\Unknown\\" + IntX.toString (i, 10, 4);
            for (String val : new String[]{"DevLoader", "StaticVxD"})
                {
                String value = WinPeer.RegQueryValueString 
                    (hive, 
                    key, 
                    0, 
                    val);
                // Matches either old driver file name, ignoring case. Any other loader value is
                // left untouched.
                if (value != null  
                  &&    value != null  
                  &&  ("EPIXXC32.VXD".equalsIgnoreCase (value)
                    || "EPIXXCW5.VXD".equalsIgnoreCase (value)))
                    {       // save
                    // The replacement value is always fileXCWin95Driver, whichever 9x flavor is
                    // running.
                    int err = WinPeer.RegSetValueString 
                        (hive, 
                        key, 
                        0, 
                        val, 
                        driver.fileXCWin95Driver);
                    if (err == 0)
                        bupdestry = true;
                    }
                }
            // Stops after the first key in which a write succeeded. Both values of that key have
            // already been examined.
            if (bupdestry)
                    break;
            }
            

        /*
         * Update the .INF associated with REG File, Replace the copy of the
         * driver causing driver be used by a newer version of driver.
         */
        String[] infParentDirs = new String[]
            {
            infBaseDir,
            infBaseDir + otherDir
            };
        for (int j = 0; j < infParentDirs.length; j++)
            {
            // Searches both winDir\inf and winDir\inf\Other. A missing directory is skipped, and
            // list() returning null is guarded in the loop test.
            File infParentDir = new File (driver.winDir + infParentDirs[j]);
            if (infParentDir.isDirectory ())
                {
                String[] filsinf = infParentDir.list ();
                for (int k = 0; filsinf != null && k < filsinf.length; k++)
                    {
                    // Names are upper-cased in place, so the DRVIDX.BIN, OEM prefix and .INF
                    // suffix tests ignore case.
                    filsinf[k] = filsinf[k].toUpperCase ();
                    if (filsinf[k].equals (IDX))
                        {
                        /*
                        * Delete the .bin file
                        */
                        new MoiFile 
                            (driver.winDir 
                            + infParentDirs[j] + "\\" + filsinf[k]).delete ();
                        }
                    // Only OEM*.INF files that mention one of the searchNams names are overwritten
                    // with the new INF.
                    if (filsinf[k].endsWith (INF)
                    	&& filsinf[k].startsWith (PIX))
                        {
                        if (XCLIBOpenDriverServices.searchFile 
                            (driver.winDir 
                            + infParentDirs[j] + "\\" + filsinf[k], searchNams))
                            {
                            if (driver.isWin95 || driver.isWin98)
                                {
                                bcpyinf95 = driver.filecopy
                                    (ec, 
                                    driver.pathXCWin95Inf, 
                                    driver.winDir 
                                        + infParentDirs[j] + "\\" + filsinf[k]);
                                }
                            if (driver.isWinME)
                                {
                                bcpyinf95 = driver.filecopy
                                    (ec, 
                                    driver.pathXCWinMEInf, 
                                    driver.winDir 
                                        + infParentDirs[j] + "\\" + filsinf[k]);
                                }
                            }
                        }
                    }
                }
            }
    
        // Returns true only when the driver copy and the INF copy succeeded. bcpyinf95 holds the
        // result of the last INF file overwritten, and stays false when no matching OEM INF was
        // found. The registry result, bupdestry, does not affect the return value.
        if (bcpydrv95 && bcpydrv95
          && bcpyinf95
            )
            return (true);
        return (false);
        }
 
    /**
     * Remove the WinNT/2K driver.
     */
    private void
    removeWinNT2KDriver 
        (
        boolean rmvreg,
        XCLIBOpenDriverServices driver
        )
        {
        String[] keysInit = new String[]
            {
            "EPIXXCNT",
            "EPIXXCWT",
            "EPIXXCW2",
            "EPIXXCW2"
            };
        String[] filesInit = new String[]
            {
            "EPIXXCNT.SYS",
            "EPIXXCWT.SYS",
            "EPIXXCW2.SYS",
            "EPIXXCW2.SYS",
            "EPIXXC32.VXD" , 
            "EPIXXCW5.VXD" ,
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD" ,
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD" 
            };

        // Passes the fixed key and file name lists. rmvreg decides whether registry data is
        // removed too.
        removeDriverWinNT2K (rmvreg, keysInit, filesInit);
        }            
    }
}
