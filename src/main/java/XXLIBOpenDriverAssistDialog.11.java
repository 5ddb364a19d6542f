import java.awt.Component;
import java.io.File;
import java.util.Vector;

/**
 * Collects the driver-assist features for the board reached through pxlib. These remove old
 * registry entries and files, install the NT service, show manual install steps, and size
 * frame-buffer memory.
 */
class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
{
/**
 * Exception during driver assist processing.
 */
class ODAException extends Exception
{
   public ODAException(String message)
   {
      super(message);
   }
   /**
    * The Frase is converted with string(), so the exception carries only its plain text.
    */
   public ODAException(Frase message)
   {
      super(message.string());
   }
}

////////////////////////////////////////////////////////////////////////////////
// Enclosing class.
////////////////////////////////////////////////////////////////////////////////

/**
 * OD driver.
 */
XXLIBOpenDriverServices driver;

/**
 * OD board API.
 */
protected Kpxlib pxlib;

////////////////////////////////////////////////////////////////////////////////
// Feature.
////////////////////////////////////////////////////////////////////////////////

class Feature
{

static final int LOADONLY   = 0x0001;
static final int INSTALLONLY= 0x0001;
static final int UPDATEONLY = 0x0002;
static final int NOTADMIN   = 0x0004;
static final int NOTROOT    = 0x0008;

/**
 * Adds dox to embed this feature.
 *
 * @param ns        message frases.
 * @param dox       dox for this feature.
 * @param secs      section flip.
 * @param enabled   enable this section.
 */
public void addTo
   (
   MoiFrases ns,           // message frases
   MuiDoxInput dox,        // dox for this feature
   MuiFlip secs,           // section flip
   boolean enabled         // enable this section
   )
{
}

/**
 * Runs this feature.
 *
 * @param dialog
 *                dialog.
 * @param enabled
 *                Options enabled.
 * @param actionErrCtr
 *                Count of errors previously posted.
 * @param errctx
 *                Error context.
 * @param parent
 *                Parent component.
 * @param driver
 *                Driver services.
 */
public
void run
   (int dialog,
    int enabled,
    int actionErrCtr,
    MuiErrorContext errctx,
    Component parent,
    XCLIBOpenDriverServices driver
   )
{
}

/**
 * Button enable flags.
 *
 * @param dialog
 *                dialog.
 * @return
 *                enabled button bits
 */
public
int btnsEnabled
   (
   int dialog
   )
{
   // Zero means no buttons are enabled. Features report their own bits by overriding this.
   return 0x0000;
}

/**
 * Button visible flags.
 *
 * @param dialog
 *                dialog.
 *
 * @return visible button bits
 */
public
int btnsVisible
   (
   int dialog
   )
{
   // This defers to the no-argument form, so a subclass that overrides only btnsVisible() changes
   // the result for every dialog.
   return btnsVisible();
}

/**
 * Button visible flags.
 *
 * @return visible button bits
 */
public
int btnsVisible()
{
   return 0x0000;
}

/**
 * Status visible flags.
 *
 * @param dialog
 *                dialog.
 *
 * @return visible status bits
 */
public
int statsVisible
   (
   int dialog
   )
{
   // Zero means no status items are visible unless a feature overrides this.
   return 0x0000;
}

/**
 * Performs the help button action.
 *
 * @param index   option index
 * @param opt     private options.
 */
protected
void muiActionHelpBtn
   (
   int index,
   Object opt)
{
}

}

////////////////////////////////////////////////////////////////////////////////////////////////
// Windows
////////////////////////////////////////////////////////////////////////////////////////////////

class WinDriver extends XXAPDriverAssistDialog.Feature
                implements MuiInputee
{
/// Registry heuristic match on PCI id.
// \param verbose     true to enable verbose messages.
// \param errctx      error context for posting errors.
// \param driver      Driver Services.

private
void cleanRegistryWin95
   ( boolean verbose,
     MuiErrorContext errctx,
     XCLIBOpenDriverServices driver
   )
{
   String root;                  // registry root
   // steps starts at 1 and advances after every announcement, so phase numbers run on
   // consecutively across all the loops below.
   int steps = 1;                // step counter
   final String stepmesg = "Cleanup phase ";
   final String donemesg = "Cleanup done";

   root = "HKLM";

   try
   {  // announce phase
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));

      // abort feature
      if (abort != null)
      {  // reset abort for this phase of processing
         // The abort state is reset with this dialog's title before any scanning. The result of
         // this first check does not stop the cleanup.
         abort.startProcessing(getTitle());
         // abort ? (processing continues regardless)
         if (abort.abortfunc(0, 0) != 0)
            {
            }
        }

   // looking all device IDs
   int i;
   // Each fgPciIDList entry is upper-cased in place in the shared static array, and each
   // enumerated key is upper-cased too, so the prefix test ignores case. The upper-cased entries
   // stay in the array for any later use.
   for (i = 0; ; i++)
   {
      // beyond known list of devices ?
      if (i >= XCLIBOpenDriverServices.fgPciIDList.length)
         // done
         break;

      // announce max possible steps
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));

      // upper case
      XCLIBOpenDriverServices.fgPciIDList[i] = XCLIBOpenDriverServices.fgPciIDList[i].toUpperCase();

      // save keys to be deleted
      Vector vec = new Vector();

      // scan all PCI registry keys at this level
      int j;
      // Matching keys are only collected during this scan and are deleted in a second loop.
      // Deleting while enumerating by index would shift the later subkeys down, and some would be
      // skipped.
      for (j = 0; ; j++)
         {  // get
            // A null key marks the end of the subkeys under Enum\PCI.
            String key = WinPeer.RegEnumSubKey(root, "Enum\\PCI", 0, j);
            // done ?
            if (key == null)
               // done
               break;
            // upper case
            key = key.toUpperCase();
            // if key begins with device id like "PCI\VEN_1234&DEV_5678"
            if (key.startsWith(XCLIBOpenDriverServices.fgPciIDList[i]))
            {  // save key and subkeys for delete
               vec.addElement("Enum\\PCI\\" + key);
            }
         }
      // delete
      for (j = 0; j < vec.size(); j++)
         {  // key
            // fgSuffixList is indexed with i in step with fgPciIDList, so it must have at least as
            // many entries.
            String key = (String)vec.elementAt(j);
            // delete key and subkeys
            deleteKeyTree
               (errctx,
                pxlib.getBoardName() + XCLIBOpenDriverServices.fgSuffixList[i],
                verbose,
                abort,
                root,
                key);
         }
      }

   // check possible driver hits
   String[] classList = {
      "Unknown",
      "Image",
      };
   // scan keys
   for (i = 0; i < classList.length; i++)
   {  // check announce
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));
      // list
      String[] valueList = {
         "DevLoader",
         "StaticVxD",
         };
      // scan
      int j;
      // Up to 1000 numbered subkeys are probed for each device class. The abort callback gets j
      // out of 1000 as progress, and an abort ends only the scan of the current class.
      for (j = 0; j < 1000; j++)
         {  // abort check
            if (abort != null)
               // abort ?
               if (abort.abortfunc(j, 1000) != 0)
               // done
               break;

            // key path assuming DriverId field
            String propPath = "System\\CurrentControlSet\\Services\\Class\\" + classList[i] + "\\" + IntX.toString(j, 10, 4);

            // scan all expected value names
            int n;
            for (n = 0; n < valueList.length; n++)
               {  // get value
                  // A null result is skipped, so absent subkeys and values cost nothing but the
                  // query.
                  String keyDriver = WinPeer.RegQueryValueString(root, propPath, 0, valueList[n]);
                  // check
                  if (keyDriver != null)
                     {  // compare
                        boolean match = false;
                        // compare
                        if ("EPIXXC32.VXD".equalsIgnoreCase(keyDriver))
                           match = true;
                        else if ("EPIXXCW5.VXD".equalsIgnoreCase(keyDriver))
                           match = true;
                        // match ?
                        if (match)
                           {  // files match, key is old
                              // The whole class subkey is removed when either value names one of
                              // the two VXD files, compared ignoring case. A zero return is
                              // treated as success, and only that case is reported.
                              if (WinPeer.RegDeleteKey(root, propPath, 0) == 0)
                                 {  // report
                                    if (verbose)
                                       ErrLog.postLog
                                          (errctx,
                                           "Registry entry " + root + "\\" + propPath + " removed.");
                                 }
                           }
                     }
               }
         }
      }
   // announce
   if (verbose)
      ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));
   // delete drivers
   String fname;
   // Both VXD names are deleted from both the system directory and the Windows directory, four
   // attempts in all.
   fname = driver.winSysDir + "\\" + "EPIXXC32.VXD";
   driver.deleteDriver(errctx, fname, true);
   fname = driver.winSysDir + "\\" + "EPIXXCW5.VXD";
   driver.deleteDriver(errctx, fname, true);
   fname = driver.winDir + "\\" + "EPIXXC32.VXD";
   driver.deleteDriver(errctx, fname, true);
   fname = driver.winDir + "\\" + "EPIXXCW5.VXD";
   driver.deleteDriver(errctx, fname, true);

   // scan INF path
   String[] dirList = {
      "\\inf",
      "\\inf\\Other",
      };
   // A missing INF directory is skipped. File.list() returns null on an I/O error, and such a
   // directory is passed over as well.
   for (i = 0; i < dirList.length; i++)
   {  // announce
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));

      // scan path
      File dir = new File(driver.winDir + dirList[i]);
      // directory ?
      if (!dir.isDirectory())
         // next
         continue;
      // list entries in this directory
      String[] fname2List = dir.list();
      // any ?
      if (fname2List != null)
         // scan each entry
         for (int j = 0; j < fname2List.length; j++)
            {  // abort check
               // An abort breaks out of this directory's file loop only. The next directory is
               // still listed and checks the abort again.
               if (abort != null)
                  // abort ?
                  if (abort.abortfunc(j, fname2List.length) != 0)
                  // done
                  break;

               // Windows<version>\inf\file
               if (XCLIBOpenDriverServices.searchFile
                      (driver.winDir + dirList[i] + "\\" + fname2List[j],
                       XCLIBOpenDriverServices.fgPciIDList))
                  {  // file matches, delete
                     // Only files for which searchFile reports a hit against fgPciIDList are
                     // deleted. The removal is logged only when the delete succeeds and verbose is
                     // set.
                     MoiFile f = new MoiFile(
                           driver.winDir + dirList[i] + "\\" + fname2List[j]);
                     // delete
                     if (f.delete())
                        // report
                        if (verbose)
                           ErrLog.postLog
                              (errctx,
                               "Driver.inf " + f.getAbsolutePath() + " removed.");
                  }
            }
      }

   // check abort
   if (abort != null && abort.abortfunc(0, 0) != 0)
      {  // post error
         // After all phases, a pending abort is posted as error -4 instead of the done message.
         ErrLog.post
            (errctx,
         new JpxerrnoException(-4, ""));
      }
   else
      // announce done
      if (verbose)
         ErrLog.postLog(errctx, donemesg);
   // done
   }
finally
   {
   // The finally block pairs endProcessing with the startProcessing above, even when a step
   // throws.
   if (abort != null)
      abort.endProcessing();
   }

   // done
   return;
}

/////////////////////////////////////////////////////////////////////////////
/// Registry heuristic to remove
// \param verbose     true to enable verbose messages.
// \param driver      Driver Services.

private
void _removeDriverWinNT2K
   ( boolean verbose,
     XCLIBOpenDriverServices driver
   )
{
   // old driver services to remove
   String[] serviceList = {
      "EPIXXCNT",   // old
      "EPIXXCWT",   // old
      "EPIXXCW2",   // old
      "EPIXXCW2",   // old
      };
   // old driver name files
   String[] fnameList = {
      "EPIXXCNT.SYS",   // old
      "EPIXXCWT.SYS",   // old
      "EPIXXCW2.SYS",   // old
      "EPIXXCW2.SYS",   // old
      "EPIXXC32.VXD",
      "EPIXXCW5.VXD",
      "EPIXXC32.VXD",
      "EPIXXCW5.VXD",
      "EPIXXC32.VXD",
      "EPIXXCW5.VXD",
      };
   removeDriverWinNT2K(verbose, serviceList, fnameList);

   // done
   return;
}

/////////////////////////////////////////////////////////////////////////////
// Install Windows NT driver.
//
// \param errctx      error context for posting errors.
// \param parm        driver parameters
// \param lbl         service name.
// \param fnamesrc    driver file to be copied.
// \param fnamedrv    driver file name in the system's Drivers directory.
// \param props       registry value name for driver properties.
// \return false on error.

protected
boolean installDriverWinNT
   (MuiErrorContext errctx,
    XXLIBOpenDriverParms parm,
    String lbl,
    String fnamesrc,
    String fnamedrv,
    String props
   )
{
   // Defaults are applied before any field of parm is read, so parm.im has its default value when
   // it is written as "-IM n", e.g. "-IM 2" for an im of 2.
   parm.defaultDriverParms();

   // registry
   boolean e = false;         // error
   // All keys are created under HKLM. The service key gets the standard Windows service values
   // Type 1 (kernel driver), Start 1 (system start) and ErrorControl 1 (normal).
   String root = "HKLM";      // root
   // access
   String servname = lbl;
   String servpath = "SYSTEM\\CurrentControlSet\\Services\\" + servname;
   // The event log source key is named after the service, which ties the driver's events to
   // IoLogMsg.dll as their message file.
   String evtpath = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\System\\" + servname;

   _mark_:
   {  // first entry
   // The non-short-circuit | runs every registry write even after one has failed. e ends up true
   // if any call returned nonzero, and the later values are still written. Changing | to || would
   // stop at the first failure.
   e = false
      | (WinPeer.RegCreateKey(root, servpath, 0) != 0)
      ;

   // driver path
   e = e
      | (WinPeer.RegSetValueDword(root, servpath, 0, "ErrorControl", 1) != 0)
      | (WinPeer.RegSetValueDword(root, servpath, 0, "Start", 1) != 0)
      | (WinPeer.RegSetValueDword(root, servpath, 0, "Type", 1) != 0)
      | (WinPeer.RegSetValueString(root, servpath, 0, "Group", "Extended base") != 0)
      | (WinPeer.RegSetValueString(root, servpath, 0, props, "-IM " + Integer.toString(parm.im)) != 0)
      // event
      | (WinPeer.RegCreateKey(root, evtpath, 0) != 0)
      | (WinPeer.RegSetValueString(root, evtpath, 0, "EventMessageFile", "%SystemRoot%\\System32\\IoLogMsg.dll") != 0)
      | (WinPeer.RegSetValueDword(root, evtpath, 0, "TypesSupported", 7) != 0)   // Error, Warning, Information
      ;
   // check
   if (e)
      {
      // Any registry failure skips the driver file copy. Control leaves the labelled block and
      // reaches the single error report below, which returns false.
      break _mark_;
      }

   // post file
   return (driver.filecopy
           (errctx,
            fnamesrc,
            driver.winSysDir + "\\Drivers\\" + fnamedrv));
   }
   // report
   ErrLog.postErrorECS
      (0,
       errctx,
       Frase.cats
          (mesgCantInstallDriver,
           XXLIBOpenDriverParms.mesgCantSaveReg));
   // done
   return (false);
}

/////////////////////////////////////////////////////////////////////////////
// Shows instructions for installing the driver with the
// Windows 95/98/ME Device Manager.
//
// \param parent      focus for parent for dialogs.
// \param title       title for dialog.
// \param mesg        message for dialog.
// \param pxlib       PXLib.
// \param driver      location of driver file
// \param inf         location of inf file

protected
void useDeviceManagerWin9598ME
   ( MuiFrame parent,
     Frase title,
     String mesg,
     Kpxlib pxlib,
     String driver,
     String inf
   )
{
   // Every block is wrapped to mesgAreaWidth in the large label font. fs3 first gets the Windows
   // 98 steps on 95 or 98. On Windows 95 the Windows 95 steps are placed before them, since that
   // text refers to "the steps below". Windows ME replaces fs3 and fs5 with its own text, which
   // shows the inf path where the others show the driver path.
   MoiFrases ns;
   ns = new MoiFrases(getClass());

   // frases
   Frase[]
      fs1 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Under Windows 95/98/ME, the Windows' Device Manager must be used for initial installation of the {0} driver.")
                ,
				new Frase(pxlib.getBoardName())));
   Frase[]
      fs2 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("The first time Windows starts after initial installation of the {0}, Windows will notice the new device and inquire.")
                ,
				new Frase(pxlib.getBoardNameAndNoun())));

   // check
   Frase[]
      fs3 = null;

   // win98 ?
   if (   XXLIBOpenDriverAssistDialog.this.driver.isWin98
       || XXLIBOpenDriverAssistDialog.this.driver.isWin95)
      // Windows 98
      fs3 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("The first time Windows 98 starts after installation of the {0}, a pop-up window with the message 'New PCI Multimedia Device' will flash.  A window stating:\n\t\f'The wizard searches for new driver for PCI Multimedia Video Device'\n\fappears.  Click:\n\t\f'Next'\n\fSelect:\n\t\f'Search for the best driver for your device'\n\fClick:\n\t\f'Next'\n\fA window stating:\n\t\f'Windows will search for new driver ...'\n\fand\n\t\f'Specify Location'\n\fappears.  Enter path:\n\t\f{1}\n\fand click:\n\t\f'Next'\n\fA window reports that a driver was found, namely:\n\t\f{2}\n\fClick:\n\t\f'Next'\n\fand\n\t\f'Finish'\n\f")
                ,
                new Frase(pxlib.getBoardNameAndNoun()),
                new Frase(new MoiFile(driver).getParent()),
                new Frase(driver)));

   // win95 ?
   if (XXLIBOpenDriverAssistDialog.this.driver.isWin95)
      fs3 = Frase.build
        (Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("The first time Windows 95 starts after installation of the {0}, a window titled 'New Hardware Found' appears.  Select:\n\t\f'Driver from disk provided by hardware manufacturer'\n\fClick:\n\t\f'OK'\n\fA window stating:\n\t\f'Insert the manufacturer's installation disk ...'\n\f\t\f'Copy manufacturer's files from ...'\n\fappears.  Click:\n\t\f'Browse'\n\fEnter path:\n\t\f{1}\n\fand click:\n\t\f'OK' and 'OK'\n\fDo not accept the offer to 'Reboot'; a full shutdown and reboot is required.  Some later releases of Windows 95 behave similar to Windows 98; the inquiries and responses may instead follow the steps below.")
                ,
                new Frase(pxlib.getBoardNameAndNoun()),
                new Frase(driver))),
         1,
         fs3);

   // win ME ?
   if (XXLIBOpenDriverAssistDialog.this.driver.isWinME)
      fs3 = Frase.roff
      (MuiStyle.largeLabelFont(),
       mesgAreaWidth,
       Frase.format
          (ns.ftext
("The first time Windows ME starts after installation of the {0}, a pop-up window with the message 'New PCI Multimedia Device' will flash.  A window stating\n\t\f'Windows has found the following new hardware: PCI Multimedia Video Device'\n\fappears.  Select:\n\t\f'Specify the location of the driver (Advanced)'\n\fClick:\n\t\f'Next'\n\fSelect:\n\t\f'Search for the best driver for your device'\n\fCheck box:\n\t\f'Specify a Location'\n\fEnter path:\n\t\f{1}\n\fand click:\n\t\f'Next'\n\fA window reports that a driver was found, namely:\n\t\f{2}\n\fClick:\n\t\f'Next'\n\fand\n\t\f'Finish'")
           ,
           new Frase(pxlib.getBoardNameAndNoun()),
           new Frase(new MoiFile(inf).getParent()),
           new Frase(inf)));

   // frases
   Frase[]
      fs4 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("If the {0} was already installed, and 'Cancel' was clicked when Windows started and announced the presence of new 'PCI Multimedia Hardware', then instruct Windows to load the appropriate driver.")
                ,
				new Frase(pxlib.getBoardNameAndNoun())));
   // frases
   Frase[]
      fs5 = null;
   // Win95 or Win98 ?
   if (   XXLIBOpenDriverAssistDialog.this.driver.isWin95
       || XXLIBOpenDriverAssistDialog.this.driver.isWin98)
      // Win95 and Win98
      fs5 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Click:\n\t\f'Start'\n\f\t\f'Control Panel'\n\f\t\f'System'\n\f\t\f'Device Manager'\n\fand under 'Other Devices' double-click:\n\t\f'PCI MultiMedia Video Device'\n\for\t\f'PIXCI(R) Video Capture Board'\n\fSelect:\n\t\f'Driver'\n\f\t\f'Change Driver'\n\f\t\f'Other'\n\fSelect:\n\t\f'PCI MultiMedia Video Device'\n\for\t\f'PIXCI(R) Video Capture Board'\n\fSelect:\n\t\f'Have Disk'\n\fEnter path:\n\t\f{0}\n\fand click:\n\t'OK'")
                ,
				new Frase(driver)));
   // WinME ?
   if (XXLIBOpenDriverAssistDialog.this.driver.isWinME)
      // WinME
      fs5 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Click:\n\t\f'Start'\n\f\t\f'Settings'\n\f\t\f'Control Panel'\n\f\t\f'System'\n\f(if 'System' is not listed, click on 'View all Control Panel options')\n\t\f'Device Manager'\n\fand under 'Other Devices' double-click:\n\t\f'PCI MultiMedia Video Device'\n\for\t\f'PIXCI(R) Video Capture Board'\n\fSelect:\n\t\f'Properties'\n\f\t\f'Driver'\n\f\t\f'Change Driver' or 'Update Driver'\n\fA window reporting:\n\t\f'This wizard searches for updated drivers for: PCI MultiMedia Video Device'\n\for\n\t\f'This wizard searches for updated drivers for: PIXCI(R) Video Capture Board'\n\fappears.  Select:\n\t\f'Specify the location of the driver (Advanced)'\n\f\t\f'Next'\n\f\t\f'Search for the best driver for your device'\n\f\t\f'Specify a Location'\n\fEnter path:\n\t\f{0}\n\f\t\f'Next'\n\f\t\f'Next'\n\f\t\f'Finish'\n\f")
                ,
				new Frase(inf))
         );

   // frases
   Frase[]
      fs6 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Decline the offer to reboot the computer; do so using Windows' 'Start', 'Shutdown' instead.")));

   // display results
                     new MuiMesgDialog
                        (parent,
                         true,
                         196608,
                         title,
                         mesg,
                         Frase.build
                           (fs1,
                            1,
                            Frase.build
                              (fs2,
                               1,
                               Frase.build
                                 (fs3,
                                  1,
                                  Frase.build
                                    (fs4,
                                     0,
                                     Frase.build
                                        (fs5,
                                         0,
                                         fs6)))))
                        , MuiStyle.largeLabelFont());
   // done
   return;
}

/**
 * Logs the PCI device status reported by the Device Manager.
 *
 * @param errctx
 *                error posting.
 * @param parent
 *                focus.
 * @param driver
 *                driver services
 */
private
void logPCIStatus
   (
    MuiErrorContext errctx,
    Component parent,
    XCLIBOpenDriverServices driver
   )
{
   // The devconInfoPCI result lines are joined with newlines into one logged story. An
   // ODAException is posted to errctx instead of propagating, so a failed query never ends the
   // caller's action.
   try
      {
      // query device status
      String[]
         workb
            = (String[])
              (driver.devconInfoPCI
                (errctx,
                 getDevconPath(),
                 "status",
                 XCLIBOpenDriverServices.fgPciID2List,
                 "165A")
              .toArray(new String[0]));
      // output
      ErrLog.postStory(errctx, "Device Manager: ",
                       new Frase(StringX.deparse(workb, "\n")));
      }
   catch (XXAPDriverAssistDialog.ODAException e)
      {  // report
         ErrLog.post(errctx, e);
      }
}

} // end WinDriver

/////////////////////////////////////////////////////////////////////////////
// Memory.
/////////////////////////////////////////////////////////////////////////////

class Memory extends XXAPDriverAssistDialog.Feature
{
/**
 * Constructs memory options.
 *
 * @param app     application.
 * @param outer   owning dialog.
 */
   public
   Memory
      (MuiWindow app
      ,XXLIBOpenDriverAssistDialog outer
      )
   {
      // Neither argument is stored; the memory settings read by the sizing methods are fields of
      // the enclosing dialog.
      super();
   }
}
/**
 * Memory units (could be octets, chunks, bank, etc.).
 */
protected
int memUnits = 0;

/**
 * Memory buffer size.
 */
protected
int memBufferSize = 0;

/**
 * Reserved buffers to support option.
 */
protected
int memRsvdBuffers = 0;

/**
 * Memory model.
 */
protected
int memModel = 0;

/**
 * Memory API for frame buffer quantity
 * <P>
 *
 * @return number of frame buffers.
 */
protected
long getFrameBuffers
   (
   long size,                        // memory size
   long avail                        // available memory parm max
   )
{
   // memBufferSize 0 means full-size buffers, and the result is 0. Otherwise the result is never
   // below 1, since the reserved buffers are subtracted inside the outer max. With no limit (avail
   // 0) or avail >= size: 64 MB size, 1 MB buffers, memUnits 1 and 2 reserved gives 64 - 2 = 62.
   // With a limit: size 64 MB and avail 16 MB give 64/16 = 4 sets, 4/1 = 4, 4 * (16 MB/1 MB) = 64,
   // and 64 - 2 = 62. memUnits must be nonzero whenever memBufferSize is, or the long division
   // throws.
   long fb;                      // frame buffers

   // full size
   if (memBufferSize == 0)
      fb = 0;
   // dropping buffers ?
   else if (avail == 0 || avail >= size)
      fb = Math.max
             (1,                  // at least one frame buffer
              size                 // memory
                 / (memBufferSize  // per buffer
                    * memUnits)    // for fast model
              - memRsvdBuffers);  // less reserved buffers
   else
      // avail < size
      fb = Math.max               // largest of:
             (1,                     // at least one frame buffer
              Math.max               // largest of:
                 (1,                  // at least one set of buffers
                  Math.max            // largest of:
                     (1,               //   at least one
                      size             // memory
                         / avail)      // per memory limit
                  / memUnits           // per model
                 ) * (avail / memBufferSize)  // times buffers
              - memRsvdBuffers);  // less reserved buffers

   // check
   return (fb);
}

/**
 * Memory API for size.
 * <P>
 *
 * @return number of bytes required.
 */
protected
long getMemorySize
   (
   long preferredFrameBuffers,
                                     // preferred frame buffers
   long avail)                       // available memory parm max
{
   // memBufferSize 0 selects a fixed platform size. The result is always rounded up to a whole MB,
   // e.g. 5 MB plus 1 byte becomes 6 MB, while exact multiples are unchanged. With avail 0 it is
   // simply buffers * size * units, e.g. 10 * 1 MB * 1 = 10 MB. With a limit it counts whole sets
   // of avail/memBufferSize buffers. For example, 62 preferred buffers with avail 16 MB and 1 MB
   // buffers give 62/16 = 3 sets, so 3 * 1 * 16 MB = 48 MB. The truncated remainder of 14 buffers
   // is not covered.
   long sz;                      // required buff request

   // full buffers
   if (memBufferSize == 0)
   {
      // platform specific
      if (   (false)
          || driver.isWinNT
          || driver.isWin2K
          || driver.isWinXP
          || driver.isWinS03
          || driver.isWinVS
          || driver.isWin7
          || driver.isWin81011
         ) {
         // 16 MB * 2 is 32 MB, the default for these Windows versions. The 64-bit versions in the
         // next branch get the same amount. Linux gets 4 MB with 4-byte pixel pointers and 32 MB
         // with 8-byte ones, and any other platform 4 MB.
         sz =  16 * 1024 * 1024 * 2;
      } else if (   (false)
          || driver.isWinXPx64
          || driver.isWinVSx64
          || driver.isWin7x64
          || driver.isWin81011x64
         ) {
         sz =  16 * 1024 * 1024 * 2;
      } else if (false
          || (   driver.isLinux
              && Jpximage.pixelptrsize() == 4))
         sz = 4 * 1024 * 1024;
      else if (false
          || (   driver.isLinux
              && Jpximage.pixelptrsize() == 8))
         sz = 32 * 1024 * 1024;
      else
         sz = 4 * 1024 * 1024;
   }
   // dropping buffers ?
   else if (avail == 0)
      {   // required buffer memory for quantity
      // preferredFrameBuffers is a long, so this product is computed in long arithmetic.
      sz =
           preferredFrameBuffers     // preferred frame buffers
         * memBufferSize           // per buffer
         * memUnits;               // for fast model
      }
   else
      // limited memory
      sz =
           Math.max                  // largest of:
              (1,                     // at least one frame buffer
               preferredFrameBuffers  // FrameBuffers
               /                      // divided by
               Math.max               // number of buffer sets of:
                  (1,                  // at least one
                   avail                // memory limit
                   / memBufferSize)     // per set of memory buffers
           )                         // adjusted to limit
         * memUnits                 // for fast model
         * avail;                   // times memory limit

   // roundup to 1 MB
   sz = (sz + (1024 * 1024 - 1)) & ~(1024 * 1024 - 1);

   // check
   return (sz);
}

/**
 * Memory API for 64-bit value supporting ignored 4GB address region.
 * <P>
 *
 * @param preferredFrameBuffers
 *                        number of preferred frames (or zero for all).
 * @param avail
 *                        available memory to hold these buffers (or zero if
 *                        preferredFrameBuffers buffers should always be used).
 * @param iodma
 *                        true if the address hole is to be accounted for.
 * @param ramaddress
 *                        starting address if RAM to be allocated.
 * @param ramhole
 *                        length of 4GB hole or 0 if none.
 * @return
 *                        number of bytes required.
 */
protected
long getMemorySize64
   (
   long preferredFrameBuffers,
   long avail,
   boolean iodma,
   long ramaddress,
   long ramhole)
{
   // frame size
   long sz = getMemorySize(preferredFrameBuffers, avail);

   // ignore ?
   if (!iodma)
      // done
      return (sz);

   // special region ?
   if (ramhole == 0)
      // done
      return (sz);

   // limit
   long limit      = 0x100000000L;

   // entirely below the hole ?
   if (ramaddress + sz <= limit - ramhole)
      // done
      return (sz);

   // entirely above 4GB ?
   if (ramaddress >= limit)
      // done
      return (sz);

   // extends past 4GB ?
   if (ramaddress + sz >= limit)
      // increase by the hole
      sz += ramhole;
   else
      // increase by the part within the hole
      sz += ramaddress + sz - (limit - ramhole);

   // check
   return (sz);
}

/**
 * Memory API for 64-bit value supporting ignored 4GB address region.
 * <P>
 *
 * @param size
 *                        size of region in bytes.
 * @param avail
 *                        available memory parm max (0 = no limit).
 * @param iodma
 *                        true if the address hole is to be accounted for.
 * @param ramaddress
 *                        starting address if RAM to be allocated.
 * @param ramhole
 *                        length of 4GB hole or 0 if none.
 * @return
 *                        frame buffers in region.
 */
protected
long getFrameBuffers64
   (long size,
    long avail,
    boolean iodma,
    long ramaddress,
    long ramhole
   )
{
   // ignore ?
   if (!iodma)
      // done
      return (getFrameBuffers(size, avail));

   // special region ?
   if (ramhole == 0)
      // done
      return (getFrameBuffers(size, avail));

   // limit
   long limit      = 0x100000000L;

   // entirely below the hole ?
   if (   ramaddress              < limit
       && ramaddress + size      <= limit - ramhole)
      // done
      return (getFrameBuffers(size, avail));

   // entirely above 4GB ?
   if (ramaddress >= limit)
      // done
      return (getFrameBuffers(size, avail));

   // portion below the hole
   long preferredFrameBuffers = getFrameBuffers(limit - ramhole - ramaddress, avail);

   // portion above 4GB ?
   if (ramaddress + size > limit)
      // second portion
      preferredFrameBuffers += getFrameBuffers
         (ramaddress + size - limit, avail);

   // done
   return (preferredFrameBuffers);
}

////////////////////////////////////////////////////////////////////////////////////////////////
// Windows
////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Memory options UI for Windows.
 */
class WinMemory extends Memory
              implements MuiInputee
{
protected MuiNumInput ni_mem95pixci;// memory management buffers
protected MuiNumInput ni_mem95hole; // memory management buffers
protected MuiNumInput ni_mem95os;   // memory management buffers
protected MuiNumInput ni_mem95buffers; // memory management buffer

protected MuiNumInput ni_memMEpixci;// memory management buffers
protected MuiNumInput ni_memMEseg;  // memory management buffers
protected MuiNumInput ni_memMEos;   // memory management buffers
protected MuiNumInput ni_memMEbuffers; // memory management buffer

protected MuiNumInput ni_memNTpixci;// memory management buffers
protected MuiNumInput ni_memNThole; // memory management buffers
protected MuiNumInput ni_memNTseg;  // memory management buffers
protected MuiNumInput ni_memNTos;   // memory management buffers
protected MuiNumInput ni_memNTsys;  // memory management buffers
protected MuiNumInput ni_memNTbuffers; // memory management buffer

protected MuiNumInput ni_memXPpixci;// memory management buffers
protected MuiNumInput ni_memXPhole; // memory management buffers
protected MuiNumInput ni_memXPseg;  // memory management buffers
protected MuiNumInput ni_memXPos;   // memory management buffers
protected MuiNumInput ni_memXPsys;  // memory management buffers
protected MuiNumInput ni_memXPbuffers; // memory management buffer

protected MuiDoxInput dox_mem95mode;// memory management mode
protected MuiDoxInput dox_memMEmode;// memory management mode
protected MuiDoxInput dox_memNTmode;// memory management mode
protected MuiDoxInput dox_memXPmode;// memory management mode

protected MuiOnInput on_memNTseg;   // memory management segment
protected MuiOnInput on_memXPseg;   // memory management segment

protected MuiFlip flp_memNTsysos;   // memory management
protected MuiFlip flp_memXPsysos;   // memory management

protected MuiBoxN box_memorysize;   // frame buffer memory

protected
XXLIBOpenDriverAssistDialog s;      // owning dialog
}

}
