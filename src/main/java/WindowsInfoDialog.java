/*
 * Builds a Windows diagnostics dialog. The constructor queries the native peers (WinPeer,
 * WinDDPeer, WinD3DPeer) once for GDI, DirectDraw, Direct3D, version, directory, memory, system,
 * processor, process, special-folder and environment data. It wraps each value in a Mui input
 * widget and arranges the widgets as cards of a MuiCard. Once the dialog is visible, it starts a
 * daemon thread whose run loop samples three clocks each second and refreshes the timer and memory
 * widgets. The reset button and the worker share the timerinit flag, and dispose and finalize stop
 * the worker through stopp before tearing the dialog down.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.util.Date;

class WindowsInfoDialog extends MuiDialog implements MuiInputee, Runnable
{
   /**
    * Each of these three arrays has exactly eight slots. The memstatusMake, sysinfoMake and
    * nativesysinfoMake calls fill indexes 0 to 7, and the matching update methods assume that
    * every slot is already filled.
    */
   protected MuiNumInput ni_memstat[] = new MuiNumInput[8];
   protected MuiNumInput ni_sysinfo[] = new MuiNumInput[8];
   protected MuiNumInput ni_nativesysinfo[] = new MuiNumInput[8];
   /**
    * Stays null; the GDI capability widgets live in GdiCapsPanel's own array of the same name.
    */
   protected MuiNumInput ni_caps[] = null;
   /**
    * Null until the constructor allocates it with 16 slots and fills every slot through ddmake.
    */
   protected MuiNumInput ni_ddcaps[] = null;
   protected MuiNumInput ni_d3dcaps[] = null;
   /**
    * Holds 22 check-box widgets, assigned in the constructor. Slots 0 to 17 show FourCC support
    * flags and slots 18 to 21 show the four ovl1to entries.
    */
   protected MuiOnInput on_ddcaps[] = null;
   /**
    * Holds ten processor-feature widgets, one for each procinfoMake call.
    */
   protected MuiOnInput on_procinfo[] = new MuiOnInput[10];
   protected MuiTextInput txt_version, txt_build, txt_platformid;
   protected MuiTextInput txt_sysdir, txt_sysnativedir, txt_windir, txt_javadate, txt_tickdate, txt_hpdate;
   protected MuiTextInput txt_admin, txt_PIN, txt_dwm;
   protected MuiNumInput ni_PID, ni_timeDevCapMin, ni_timeDevCapMax;
   protected MuiNumInput ni_hpfreq, ni_hptimer, ni_ticktimer, ni_javatimer, ni_hpVsJava, ni_tickVsJava;
   protected MuiButton btn_resettimer;
   /**
    * Starts true so that the first run pass takes its baselines. muiAction sets it again when the
    * reset button is pressed, and run clears it once the baselines and frequency are captured.
    */
   protected boolean timerinit=true;
   protected MuiStdBtn btn_std;
   protected MuiListInput lst_priority;
   protected MuiPanel pan_opt;
   /**
    * Either panel stays null if building it throws a WinPeerException, and then its card is left
    * out.
    */
   protected GdiCapsPanel pan_GdiCaps, pan_PrtGdiCaps;
   /**
    * Created here so that fields read by the constructor exist even when the native fill call
    * fails.
    */
   protected WinPeerDirectDrawCaps ddcaps=new WinPeerDirectDrawCaps();
   protected WinPeerDirect3DCaps d3dcaps=new WinPeerDirect3DCaps();
   /**
    * Written by stopp on the caller's thread and polled by the worker loop. Being volatile makes
    * the stop request visible to the worker without locking.
    */
   protected volatile boolean thrdflag=false;
   /**
    * Handle to the refresh thread. stopp interrupts and joins it, then clears it under the
    * dialog's monitor.
    */
   protected volatile Thread thrd=null;

   public WindowsInfoDialog(MuiFrame parent, MuiInputee creator)
   {
      super(parent, creator, "Windows Info", false, 100);
      MoiFrases frcs=new MoiFrases(getClass());
      setTitle(frcs, "Windows Info");
      // Kept outside the try so that the finally block can release the screen DC whether or not
      // GdiCapsPanel construction throws.
      WinHDC dc=null;
      try {
         dc=new WinHDC(WinPeer.GetScreenWindow());
         // GdiCapsPanel reads all its capabilities inside its constructor, so the DC can be freed
         // as soon as the constructor returns.
         pan_GdiCaps=new GdiCapsPanel(dc.getHDC());
      } catch(WinPeerException e) {
        } finally {
         if(dc!=null) dc.free();
      }
      try {
         // A failure here is logged and construction goes on. The DirectDraw and Direct3D widgets
         // then show whatever the freshly created caps objects hold.
         WinDDPeer.GetDirectDrawCaps(ddcaps, XXAP.theMainFrame.gethWnd());
         WinD3DPeer.GetDirect3DCaps(d3dcaps);
      } catch(WinPeerException e) {
         ErrLog.post(this, e);
      }
      try {
         // The handle from PrintDlg2Start is read by GdiCapsPanel and then passed to
         // PrintDlg2Done. If any step throws, the error is logged and the Print GDI card is
         // omitted.
         long hDC=WinPeer.PrintDlg2Start(XXAP.theMainFrame.gethWnd(), 6);
         pan_PrtGdiCaps=new GdiCapsPanel(hDC);
         WinPeer.PrintDlg2Done(hDC);
      } catch(WinPeerException e) {
         ErrLog.post(this, e);
      }
      // The 16 slots must match the 16 ddmake calls below, because the layout loops split the
      // array by its length.
      ni_ddcaps = new MuiNumInput[16];
      // Flag words use format 16 and sizes and counts use 10. ddmake masks each int to its
      // unsigned value first.
      ddmake(ni_ddcaps, 0, ddcaps.ddcaps_dwCaps,      "Caps",                   16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 1, ddcaps.ddcaps_dwCaps2,     "Caps2",                  16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 2, ddcaps.ddcaps_dwCKeyCaps,  "CKeyCaps",               16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 3, ddcaps.ddcaps_dwFXCaps,    "FXCaps",                 16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 4, ddcaps.ddcaps_dwFXAlphaCaps,"FXAlphaCaps",           16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 5, ddcaps.ddcaps_dwPalCaps,   "PalCaps",                16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 6, ddcaps.ddcaps_dwVidMemTotal,"VidMemTotal",           10, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 7, ddcaps.ddcaps_dwVidMemFree,"VidMemFree",             10, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 8, ddcaps.ddcaps_dwNumFourCCCodes,"NumFourCCCodes",     10, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps, 9, ddcaps.ddcaps_ddsCaps,     "sCaps",                  16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps,10, ddcaps.prisurface_ddsCaps, "PriSurface sCaps",       16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps,11, ddcaps.prisurface_dwWidth, "PriSurface Width",       10, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps,12, ddcaps.prisurface_dwHeight,"PriSurface Height",      10, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps,13, ddcaps.ovlsurface_ddsCaps, "OvlSurface sCaps",       16, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps,14, ddcaps.ovlsurface_dwWidth, "OvlSurface Width",       10, "GetDirectDrawCaps()");
      ddmake(ni_ddcaps,15, ddcaps.ovlsurface_dwHeight,"OvlSurface Height",      10, "GetDirectDrawCaps()");
      on_ddcaps = new MuiOnInput[22];
      // Each boolean FourCC flag becomes 1 or 0 because MuiOnInput takes a RefIntVar.
      on_ddcaps[0] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_YVYU?1:0),1,1,null,"FourCC YVYU",true,false,3);
      on_ddcaps[1] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_UYVY?1:0),1,1,null,"FourCC UYVY",true,false,3);
      on_ddcaps[2] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_YUY2?1:0),1,1,null,"FourCC YUY2",true,false,3);
      on_ddcaps[3] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_Y211?1:0),1,1,null,"FourCC Y211",true,false,3);
      on_ddcaps[4] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_MSVC?1:0),1,1,null,"FourCC MSVC",true,false,3);
      on_ddcaps[5] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_MRLE?1:0),1,1,null,"FourCC MRLE",true,false,3);
      on_ddcaps[6] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_cvid?1:0),1,1,null,"FourCC cvid",true,false,3);
      on_ddcaps[7] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_RT21?1:0),1,1,null,"FourCC RT21",true,false,3);
      on_ddcaps[8] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_IV31?1:0),1,1,null,"FourCC IV31",true,false,3);
      on_ddcaps[9] =new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_IV32?1:0),1,1,null,"FourCC IV32",true,false,3);
      on_ddcaps[10]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_YVU9?1:0),1,1,null,"FourCC YVU9",true,false,3);
      on_ddcaps[11]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_Y411?1:0),1,1,null,"FourCC Y411",true,false,3);
      on_ddcaps[12]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_IFO9?1:0),1,1,null,"FourCC IFO9",true,false,3);
      on_ddcaps[13]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_YV12?1:0),1,1,null,"FourCC YV12",true,false,3);
      on_ddcaps[14]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_VBID?1:0),1,1,null,"FourCC VBID",true,false,3);
      on_ddcaps[15]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_Y41P?1:0),1,1,null,"FourCC Y41P",true,false,3);
      on_ddcaps[16]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_Y800?1:0),1,1,null,"FourCC Y800",true,false,3);
      on_ddcaps[17]=new MuiOnInput(this,new RefIntVar(ddcaps.FOURCC_Y8?1:0),  1,1,null,"FourCC Y8  ",true,false,3);
      // The ovl1to entries are already ints, so they are passed without conversion.
      on_ddcaps[18]=new MuiOnInput(this,new RefIntVar(ddcaps.ovl1to[0]),      1,1,null,"Overlay 1:.5",true,false,3);
      on_ddcaps[19]=new MuiOnInput(this,new RefIntVar(ddcaps.ovl1to[1]),      1,1,null,"Overlay 1:1", true,false,3);
      on_ddcaps[20]=new MuiOnInput(this,new RefIntVar(ddcaps.ovl1to[2]),      1,1,null,"Overlay 1:1.5",true,false,3);
      on_ddcaps[21]=new MuiOnInput(this,new RefIntVar(ddcaps.ovl1to[3]),      1,1,null,"Overlay 1:2", true,false,3);
      // All 22 check boxes share the same tip.
      for(int i=0; i<on_ddcaps.length; i++)
         on_ddcaps[i].setTip(null, "GetDirectDrawCaps()");
      // Eight slots, matching the eight calls below. The layout puts indexes 0 to 4 in one column
      // and 5 to 7 in the next.
      ni_d3dcaps = new MuiNumInput[8];
      ddmake(ni_d3dcaps,0, d3dcaps.d3dcaps_Caps,      "Caps",                   16, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,1, d3dcaps.d3dcaps_Caps2,     "Caps2",                  16, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,2, d3dcaps.d3dcaps_Caps3,     "Caps3",                  16, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,3, d3dcaps.d3dcaps_CursorCaps,"CursorCaps",             16, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,4, d3dcaps.d3dcaps_DevCaps,   "DevCaps",                16, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,5, d3dcaps.d3dmode_Width,     "Width",                  10, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,6, d3dcaps.d3dmode_Height,    "Height",                 10, "GetDirectDraw3DCaps()");
      ddmake(ni_d3dcaps,7, d3dcaps.d3dmode_RefreshRate,"RefreshRate",           10, "GetDirectDraw3DCaps()");
      // Only the Memory Load entry uses the plain decimal format with a "%" unit. Slots 1 to 7 use
      // the byte-size format.
      memstatusMake(frcs,0,"Memory Load",                         false, "%");
      memstatusMake(frcs,1, "Total Physical Memory",              true,  null);
      memstatusMake(frcs,2, "Available Physical Memory",          true,  null);
      memstatusMake(frcs,3, "Total Page File",                    true,  null);
      memstatusMake(frcs,4, "Available Page File",                true,  null);
      memstatusMake(frcs,5, "Total Virtual Memory",               true,  null);
      memstatusMake(frcs,6, "Available Virtual Memory",           true,  null);
      memstatusMake(frcs,7, "Available Extended Virtual Memory",  true,  null);
      // Fills the memory widgets once so they are not empty before the worker's first pass. The
      // worker calls this again every second.
      memstatusUpdate();
      // System info is read only here, not refreshed by the worker.
      sysinfoMake(frcs,0, "Page Size",                     109);
      sysinfoMake(frcs,1, "Allocation Granularity",        109);
      sysinfoMake(frcs,2, "Number Of Processors",          10);
      sysinfoMake(frcs,3, "Active ProcessorMask",          10);
      sysinfoMake(frcs,4, "Processor Architecture",        10);
      sysinfoMake(frcs,5, "Processor Type",                10);
      sysinfoMake(frcs,6, "Processor Level",               10);
      sysinfoMake(frcs,7, "Processor Revision",            16);
      sysinfoUpdate();
      // Same layout as the sysinfo block, but filled from GetNativeSystemInfo. The two sets appear
      // side by side in the System card.
      nativesysinfoMake(frcs,0, "Native Page Size",                     109);
      nativesysinfoMake(frcs,1, "Native Allocation Granularity",        109);
      nativesysinfoMake(frcs,2, "Native Number Of Processors",          10);
      nativesysinfoMake(frcs,3, "Native Active ProcessorMask",          10);
      nativesysinfoMake(frcs,4, "Native Processor Architecture",        10);
      nativesysinfoMake(frcs,5, "Native Processor Type",                10);
      nativesysinfoMake(frcs,6, "Native Processor Level",               10);
      nativesysinfoMake(frcs,7, "Native Processor Revision",            16);
      nativesysinfoUpdate();
      // The second argument is the feature number passed to IsProcessorFeaturePresent, and it
      // differs from the display slot. For example, slot 4 queries feature 6 and slot 5 queries
      // feature 10.
      procinfoMake(frcs,0, 0,  "FLOATING_POINT_PRECISION_ERRATA");
      procinfoMake(frcs,1, 1,  "FLOATING_POINT_EMULATED");
      procinfoMake(frcs,2, 2,  "COMPARE_EXCHANGE_DOUBLE");
      procinfoMake(frcs,3, 3,  "MMX_INSTRUCTIONS_AVAILABLE");
      procinfoMake(frcs,4, 6,  "XMMI_INSTRUCTIONS_AVAILABLE");
      procinfoMake(frcs,5, 10, "XMMI64_INSTRUCTIONS_AVAILABLE");
      procinfoMake(frcs,6, 8,  "RDTSC_INSTRUCTION_AVAILABLE");
      procinfoMake(frcs,7, 7,  "3DNOW_INSTRUCTIONS_AVAILABLE");
      procinfoMake(frcs,8, 9,  "PAE_ENABLED");
      procinfoMake(frcs,9, 12, "NX_ENABLED");
      // GetVersion fills all four slots. The text fields below use slots 0 and 1 for the version
      // and slot 2 for the build.
      int ver1[]=new int[4];
      WinPeer.GetVersion(ver1);
      String name=WinPeer.GetWindowsName();
      // With no name available, the four numbers are joined with dots and a trailing dot is kept.
      // For example, {1,2,3,4} becomes "1.2.3.4.".
      if(name==null)
         name=Integer.toString(ver1[0])+"."+Integer.toString(ver1[1])+
              "."+Integer.toString(ver1[2])+"."+Integer.toString(ver1[3])+".";
      txt_platformid= new MuiTextInput(this, frcs, "Windows Platform ID",new RefStringVar(name),
                                       MuiStyle.strWidth,false,3);
      txt_platformid.setTip(null, "GetVersionEx()/RtlGetVersion()");
      txt_version   = new MuiTextInput(this, frcs, "Windows Version",new RefStringVar(Integer.toString(ver1[0])
                                       +"."+Integer.toString(ver1[1])),MuiStyle.strWidth,false,3);
      txt_version.setTip(null, "GetVersion()/RtlGetVersion()");
      txt_build   = new MuiTextInput(this, frcs, "Windows Build",new RefStringVar(Integer.toString(ver1[2])), MuiStyle.strWidth,false,3);
      txt_build.setTip(null, "GetVersion()/RtlGetVersion()");
      txt_windir    = new MuiTextInput(this, frcs, "Windows Directory",new RefStringVar(WinPeer.GetWindowsDirectory()), MuiStyle.strWidth,false,3);
      txt_windir.setTip(null, "GetWindowsDirectory()");
      txt_sysdir    = new MuiTextInput(this, frcs, "System Directory",new RefStringVar(WinPeer.GetSystemDirectory()), MuiStyle.strWidth,false,3);
      txt_sysdir.setTip(null, "GetSystemDirectory()");
      // Created only in a WOW64 process with a non-null sysnative path. Otherwise the field stays
      // null and the ID layout skips it.
      if(WinPeer.isWow64() && (WinPeer.GetSysnativeDirectory()!=null))
         txt_sysnativedir = new MuiTextInput(this, frcs, "System Native Directory",new RefStringVar(WinPeer.GetSysnativeDirectory()), MuiStyle.strWidth,false,3);
      // The four timer widgets start at 0 and are filled by run. The frequency is set only on an
      // init pass.
      ni_hpfreq = new MuiNumInput(this,frcs,"Windows High-Resolution Timer Frequency",null,new RefDblVar(0),null,
                      new MoiStrDblFreq(102,3,MuiStyle.intWidth,
                      1835008,524288,262144),
                      null, MuiStyle.strWidth/2, false, 3);
      ni_hpfreq.setTip(null, "QueryPerformanceFrequency()");
      ni_hptimer= new MuiNumInput(this,frcs,"Windows High-Resolution Timer",null,new RefDblVar(0),null,
                      new MoiStrDblTime(102,3,MuiStyle.intWidth,
                      15,4,4),
                      null, MuiStyle.strWidth/2, false, 3);
      ni_hptimer.setTip(null, "QueryPerformanceMillis()");
      ni_ticktimer= new MuiNumInput(this,frcs,"Windows Tick Timer",null,new RefDblVar(0),null,
                      new MoiStrDblTime(102,3,MuiStyle.intWidth,
                      15,4,4),
                      null, MuiStyle.strWidth/2, false, 3);
      ni_ticktimer.setTip(null, "GetTickCount()");
      ni_javatimer= new MuiNumInput(this,frcs,"Java Timer",null,new RefDblVar(0),null,
                      new MoiStrDblTime(102,3,MuiStyle.intWidth,
                      1.0,
                      15,4,4),
                      null, MuiStyle.strWidth/2, false, 3);
      ni_javatimer.setTip(null, "System.currentTimeMillis()");
      // Filled by run as the ratio, in percent, between high-resolution or tick elapsed time and
      // Java elapsed time over the same interval.
      ni_hpVsJava = new MuiNumInput(this,frcs,"High-Resolution vs Java Timer",null,new RefDblVar(0),null,
                      new MoiStrDbl(102,3,MuiStyle.intWidth),null, MuiStyle.intWidth, false, 35);
      ni_hpVsJava.setUnits(frcs,"%");
      ni_tickVsJava = new MuiNumInput(this,frcs,"Tick vs Java Timer",null,new RefDblVar(0),null,
                      new MoiStrDbl(102,3,MuiStyle.intWidth),null, MuiStyle.intWidth, false, 35);
      ni_tickVsJava.setUnits(frcs,"%");
      // Start empty; run writes formatted dates into them each pass.
      txt_javadate  = new MuiTextInput(this, frcs, "Java Date & Time",      null,new RefStringVar(""), MuiStyle.strWidth/2,false,3);
      txt_tickdate  = new MuiTextInput(this, frcs, "Windows Tick Date & Time",null,new RefStringVar(""),MuiStyle.strWidth/2,false,3);
      txt_hpdate    = new MuiTextInput(this, frcs, "Windows High-Resolution Date",null,new RefStringVar(""),MuiStyle.strWidth/2,false,3);
      btn_resettimer= new MuiButton(this, frcs, "Reset Timer Display", 0, 64);
      // TimeGetDevCaps fills tdc[0] with the minimum resolution and tdc[1] with the maximum, and
      // both are shown without refresh.
      int[] tdc=new int[2];
      WinPeer.TimeGetDevCaps(tdc);
      ni_timeDevCapMin = new MuiNumInput(this,frcs,"Timer Supported Resolution, Min",null,new RefDblVar(tdc[0]),null,
                            new MoiStrDblTime(102,3,MuiStyle.intWidth,
                                              15,
                                              2, 2),
                            null, MuiStyle.strWidth/2, false, 3);
      ni_timeDevCapMax = new MuiNumInput(this,frcs,"Timer Supported Resolution, Max",null,new RefDblVar(tdc[1]),null,
                            new MoiStrDblTime(102,3,MuiStyle.intWidth,
                                              15,
                                              2, 2),
                            null, MuiStyle.strWidth/2, false, 3);
      ni_timeDevCapMin.setTip(null,"timeGetDevCaps");
      ni_timeDevCapMax.setTip(null,"timeGetDevCaps");
      // The selection starts at the current priority class. Each addItem pairs a label with the
      // value that GetPriorityClass would return for it.
      lst_priority=new MuiListInput(this,new RefIntVar(WinPeer.GetPriorityClass()),frcs,"Priority Class", MuiStyle.strWidth, false, -2147483637);
      lst_priority.addItem(frcs,"Idle",                  64);
      lst_priority.addItem(frcs,"Below Normal",          16384);
      lst_priority.addItem(frcs,"Normal",                32);
      lst_priority.addItem(frcs,"Above Normal",          32768);
      lst_priority.addItem(frcs,"High",                  128);
      lst_priority.addItem(frcs,"Real Time",             256);
      lst_priority.setTip(null, "GetPriorityClass()");
      txt_admin=new MuiTextInput(this,frcs,"Administrator Privileges",
         new RefStringVar(WinPeer.IsMemberAdminLocalGroup()?"Yes":"No"),MuiStyle.strWidth,false,11);
      txt_admin.setTip(null,"AllocateAndInitializeSid()/CheckTokenMembership()");
      // Masking turns the int ID into its unsigned 32-bit value, so -2 is shown as 4294967294.
      ni_PID=new MuiNumInput(this,frcs,"Process ID",new RefLongVar(WinPeer.GetCurrentProcessId()&0xffffffffL),
         new MoiStrLong(10),MuiStyle.strWidth,11);
      ni_PID.setTip(null,"GetCurrentProcessId()");
      txt_PIN=new MuiTextInput(this,frcs,"Process Image Name",
         new RefStringVar(WinPeer.GetProcessImageName()),MuiStyle.strWidth,false,11);
      txt_dwm=new MuiTextInput(this,frcs,"DWM Composition",
         new RefStringVar(WinPeer.DwmIsCompositionEnabled()?"Enabled":"Disabled"),MuiStyle.strWidth,false,11);
      txt_dwm.setTip(null,"DwmIsCompositionEnabled()");


      // Keys and values go into two separate grid panels that MuiBorderPanel places side by side.
      // Each csidlmake call adds one row to each panel, so the rows stay aligned.
      MuiPanel pan_csidl_key = new MuiPanel(new GridBagLayout());
      MuiPanel pan_csidl_val = new MuiPanel(new GridBagLayout());
      // The second argument is the folder index passed to GetSpecialFolderPath. Index 15 is not
      // requested.
      csidlmake(pan_csidl_key, pan_csidl_val, "DESKTOP",         0);
      csidlmake(pan_csidl_key, pan_csidl_val, "INTERNET",        1);
      csidlmake(pan_csidl_key, pan_csidl_val, "PROGRAMS",        2);
      csidlmake(pan_csidl_key, pan_csidl_val, "CONTROLS",        3);
      csidlmake(pan_csidl_key, pan_csidl_val, "PRINTERS",        4);
      csidlmake(pan_csidl_key, pan_csidl_val, "PERSONAL",        5);
      csidlmake(pan_csidl_key, pan_csidl_val, "FAVORITES",       6);
      csidlmake(pan_csidl_key, pan_csidl_val, "STARTUP",         7);
      csidlmake(pan_csidl_key, pan_csidl_val, "RECENT",          8);
      csidlmake(pan_csidl_key, pan_csidl_val, "SENDTO",          9);
      csidlmake(pan_csidl_key, pan_csidl_val, "BITBUCKET",       10);
      csidlmake(pan_csidl_key, pan_csidl_val, "STARTMENU",       11);
      csidlmake(pan_csidl_key, pan_csidl_val, "MYDOCUMENTS",     12);
      csidlmake(pan_csidl_key, pan_csidl_val, "MYMUSIC",         13);
      csidlmake(pan_csidl_key, pan_csidl_val, "MYVIDEO",         14);
      csidlmake(pan_csidl_key, pan_csidl_val, "DESKTOPDIRECTORY",16);
      csidlmake(pan_csidl_key, pan_csidl_val, "DRIVES",          17);
      csidlmake(pan_csidl_key, pan_csidl_val, "NETWORK",         18);
      csidlmake(pan_csidl_key, pan_csidl_val, "NETHOOD",         19);
      csidlmake(pan_csidl_key, pan_csidl_val, "FONTS",           20);
      csidlmake(pan_csidl_key, pan_csidl_val, "TEMPLATES",       21);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_STARTMENU",22);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_PROGRAMS", 23);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_STARTUP",  24);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_DESKTOPDIRECTORY",25);
      csidlmake(pan_csidl_key, pan_csidl_val, "APPDATA",         26);
      csidlmake(pan_csidl_key, pan_csidl_val, "PRINTHOOD",       27);
      csidlmake(pan_csidl_key, pan_csidl_val, "LOCAL_APPDATA",   28);
      csidlmake(pan_csidl_key, pan_csidl_val, "ALTSTARTUP",      29);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_ALTSTARTUP",30);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_FAVORITES",31);
      csidlmake(pan_csidl_key, pan_csidl_val, "INTERNET_CACHE",  32);
      csidlmake(pan_csidl_key, pan_csidl_val, "COOKIES",         33);
      csidlmake(pan_csidl_key, pan_csidl_val, "HISTORY",         34);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_APPDATA",  35);
      csidlmake(pan_csidl_key, pan_csidl_val, "WINDOWS",         36);
      csidlmake(pan_csidl_key, pan_csidl_val, "SYSTEM ",         37);
      csidlmake(pan_csidl_key, pan_csidl_val, "PROGRAM_FILES",   38);
      csidlmake(pan_csidl_key, pan_csidl_val, "MYPICTURES",      39);
      csidlmake(pan_csidl_key, pan_csidl_val, "PROFILE",         40);
      csidlmake(pan_csidl_key, pan_csidl_val, "SYSTEMX86",       41);
      csidlmake(pan_csidl_key, pan_csidl_val, "PROGRAM_FILESX86",42);
      csidlmake(pan_csidl_key, pan_csidl_val, "PROGRAM_FILES_COMMON",43);
      csidlmake(pan_csidl_key, pan_csidl_val, "PROGRAM_FILES_COMMONX86",44);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_TEMPLATES",45);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_DOCUMENTS",46);
      csidlmake(pan_csidl_key, pan_csidl_val, "COMMON_ADMINTOOLS",47);
      csidlmake(pan_csidl_key, pan_csidl_val, "ADMINTOOLS",      48);
      csidlmake(pan_csidl_key, pan_csidl_val, "CONNECTIONS",     49);

      MuiPanel pan_env_key = new MuiPanel(new GridBagLayout());
      MuiPanel pan_env_val = new MuiPanel(new GridBagLayout());
      // environment entries come as "NAME=value" until null
      for(int i=0;;i++) {
         String el=WinPeer.enumEnvironmentVariables(i);
         if(el==null) break;
         String ev="";
         // Splits at the first '='. An entry with no '=' keeps its whole text as the name with an
         // empty value. An entry starting with '=' gets an empty name, and everything after that
         // first '=' becomes its value.
         if(el.indexOf('=')>=0)
            { ev=el.substring(el.indexOf('=')+1); el=el.substring(0, el.indexOf('=')); }
         AwtX.gridBagAdd(pan_env_key, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(el));
         AwtX.gridBagAdd(pan_env_val, 0, -1, 1, 1, GridBagConstraints.WEST, new Label(ev));
      }
      // btn_std stays null when no explicit close button is wanted. muiAction's equals test
      // against it then never matches.
      if(XXAP.guiExplicitCloseButton())
         btn_std = new MuiStdBtn(this, 256, 64);
      MuiPanel ddcapspanel=new MuiPanel(new GridBagLayout());
      // With 22 check boxes, indexes 0 to 10 go in column 0 and 11 to 21 in column 1. The 16
      // numeric fields then fill columns 2 and 3 with eight each.
      for(int i=0; i<on_ddcaps.length/2; i++)
         AwtX.gridBagAdd(ddcapspanel,0,-1,1,1,GridBagConstraints.WEST, on_ddcaps[i]);
      for(int i=on_ddcaps.length/2; i<on_ddcaps.length; i++)
         AwtX.gridBagAdd(ddcapspanel,1,-1,1,1,GridBagConstraints.WEST, on_ddcaps[i]);
      for(int i=0; i<ni_ddcaps.length/2; i++)
         AwtX.gridBagAdd(ddcapspanel,2,-1,1,1,GridBagConstraints.EAST,   ni_ddcaps[i]);
      for(int i=ni_ddcaps.length/2; i<ni_ddcaps.length; i++)
         AwtX.gridBagAdd(ddcapspanel,3,-1,1,1,GridBagConstraints.EAST,   ni_ddcaps[i]);
      MuiPanel d3dcapspanel=new MuiPanel(new GridBagLayout());
      for(int i=0; i<ni_d3dcaps.length; i++)
         AwtX.gridBagAdd(d3dcapspanel,i<=4?0:1,-1,1,1,GridBagConstraints.EAST,   ni_d3dcaps[i]);
      MuiPanel idpanel=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(idpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_platformid);
      AwtX.gridBagAdd(idpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version);
      AwtX.gridBagAdd(idpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_build);
      AwtX.gridBagAdd(idpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_windir);
      AwtX.gridBagAdd(idpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sysdir);
      if(txt_sysnativedir!=null)
         AwtX.gridBagAdd(idpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sysnativedir);
      MuiPanel idopts=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(idopts, 0, -1, 1, 1, GridBagConstraints.EAST, lst_priority);
      AwtX.gridBagAdd(idopts, 0, -1, 1, 1, GridBagConstraints.EAST, txt_admin);
      AwtX.gridBagAdd(idopts, 0, -1, 1, 1, GridBagConstraints.EAST, ni_PID);
      AwtX.gridBagAdd(idopts, 0, -1, 1, 1, GridBagConstraints.EAST, txt_PIN);
      MuiPanel dwmpanel=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(dwmpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dwm);
      MuiPanel timerpanel=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hptimer);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ticktimer);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_javatimer);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_javadate);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_tickdate);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_hpdate);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hpfreq);
      // An empty label spanning two rows in column 1 separates the clock column from the ratio
      // column.
      AwtX.gridBagAdd(timerpanel, 1, -1, 1, 2, GridBagConstraints.EAST, new Label(""));
      AwtX.gridBagAdd(timerpanel, 2, -1, 1, 2, GridBagConstraints.EAST, ni_hpVsJava);
      AwtX.gridBagAdd(timerpanel, 2, -1, 1, 2, GridBagConstraints.EAST, ni_tickVsJava);
      // Another empty label leaves a gap above the reset button in column 2.
      AwtX.gridBagAdd(timerpanel, 2, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
      AwtX.gridBagAdd(timerpanel, 2, -1, 1, 1, GridBagConstraints.EAST, btn_resettimer);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeDevCapMin);
      AwtX.gridBagAdd(timerpanel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeDevCapMax);
      MuiPanel mempanel=new MuiPanel(new GridBagLayout());
      for(int i=0; i<ni_memstat.length; i++)
         AwtX.gridBagAdd(mempanel, 1, -1, 1, 1, GridBagConstraints.EAST, ni_memstat[i]);
      MuiPanel sysinfopanel=new MuiPanel(new GridBagLayout());
      for(int i=0; i<ni_sysinfo.length; i++)
         AwtX.gridBagAdd(sysinfopanel, 1, -1, 1, 1, GridBagConstraints.EAST, ni_sysinfo[i]);
      for(int i=0; i<ni_nativesysinfo.length; i++)
         AwtX.gridBagAdd(sysinfopanel, 2, -1, 1, 1, GridBagConstraints.EAST, ni_nativesysinfo[i]);
      MuiPanel procinfopanel=new MuiPanel(new GridBagLayout());
      for(int i=0; i<on_procinfo.length; i++)
         AwtX.gridBagAdd(procinfopanel,1,-1,1,1,GridBagConstraints.WEST, on_procinfo[i]);
      MuiCard wincard=new MuiCard();
      // Both GDI cards are added only if their panel was built, so the card list can start with
      // DirectDraw.
      if(pan_GdiCaps!=null)
         wincard.addCard(frcs,"Display GDI", new MuiBox1(frcs,"Display GDI",    new MuiScrollPanel(pan_GdiCaps,0,0)));
      if(pan_PrtGdiCaps!=null)
         wincard.addCard(frcs,"Print GDI",   new MuiBox1(frcs,"Print GDI",      new MuiScrollPanel(pan_PrtGdiCaps,0,0)));
      wincard.addCard(frcs,"DirectDraw",     new MuiBox1(frcs,"DirectDraw",      new MuiScrollPanel(ddcapspanel,0,0)));
      wincard.addCard(frcs,"Direct3D",       new MuiBox1(frcs,"Direct3D",        new MuiScrollPanel(d3dcapspanel,0,0)));
      wincard.addCard(frcs,"ID",             new MuiBox1(frcs,"ID",              new MuiScrollPanel(idpanel)));
      wincard.addCard(frcs,"Memory",         new MuiBox1(frcs,"Memory",          new MuiScrollPanel(mempanel)));
      wincard.addCard(frcs,"System",         new MuiBox1(frcs,"System Info",     new MuiScrollPanel(sysinfopanel)));
      wincard.addCard(frcs,"Process",        new MuiBox1(frcs,"Process",         new MuiScrollPanel(idopts)));
      wincard.addCard(frcs,"Timers",         new MuiBox1(frcs,"Timers",          new MuiScrollPanel(timerpanel)));
      wincard.addCard(frcs,"CSIDL",          new MuiBox1(frcs,"CSIDL",           new MuiScrollPanel(new MuiBorderPanel(null, pan_csidl_key, pan_csidl_val, null, null),
                                                                                    0,3)));
      wincard.addCard(frcs,"Processor",      new MuiBox1(frcs,"Processor",       new MuiScrollPanel(procinfopanel)));
      wincard.addCard(frcs,"Environment",    new MuiBox1(frcs,"Environment",     new MuiScrollPanel(new MuiBorderPanel(null, pan_env_key, null, pan_env_val, null),
                                                      0,3)));
      wincard.addCard(frcs,"DWM",            new MuiBox1(frcs,"Dispay Windows Manager",   new MuiScrollPanel(dwmpanel)));
      swingSetLayout(new BorderLayout());
      swingAdd("North",wincard);
      swingAdd("South",new MuiFlowPanel(btn_std));
      pack();
      setDefaultLocation();
      setVisible(true);
      // The thread starts only after the dialog is packed and shown, so every widget run updates
      // already exists. Making it a daemon keeps it from holding the JVM open.
      thrd=new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-WindowsInfo");
      thrd.setDaemon(true);
      thrd.start();
   }
   public void dispose()
   {
      // Stops and joins the worker before the superclass tears down the widgets it updates.
      stopp();
      super.dispose();
   }
   protected void finalize() throws Throwable
   {
      // Also stops the worker here in case dispose was never called. A second stopp finds thrd
      // null and does nothing but clear it again.
      stopp();
      super.finalize();
   }
   private void stopp()
   {
      // The handle is copied once so that the check, interrupt and join all use the same thread
      // even if thrd is cleared meanwhile.
      Thread x=thrd;
      // Joining is skipped when the worker itself calls stopp, because a thread joining itself
      // would wait forever.
      if(x!=null && x!=Thread.currentThread()) {
         try {
           // The flag is set before the interrupt, so the worker sees it whether it wakes from
           // sleep or reaches its next loop check.
           thrdflag=true;
           x.interrupt();
           // Waits until run has returned, so no widget update happens after this point. An
           // interrupt of the calling thread ends the wait early and is ignored.
           x.join();
         } catch(InterruptedException e) {
         }
      }
      synchronized(this) {
         thrd=null;
      }
   }
   // refreshes the timer and memory displays once a second
   public void run()
   {
      // The baselines below persist across passes and are replaced only when timerinit is true.
      double hpfreq=0;
      double hptimer_thissec=0;
      int tcnt_thissec=0;
      long jtimer_thissec=0;
      long hpmtimer_thissec=0;
      // Reused for both the counter and the frequency, as low word in slot 0 and high word in slot
      // 1.
      int cnt[]=new int[2];
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      while(!thrdflag) {
         // Priority is raised only while the four clocks are read back to back, which keeps the
         // samples close in time. It is dropped again before the slower widget updates.
         Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
         WinPeer.QueryPerformanceCounter(cnt);
         int tcnt=WinPeer.GetTickCount();
         long jcnt=System.currentTimeMillis();
         long hpm=WinPeer.QueryPerformanceMillis();
         Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
         // Joins the two halves into one 64-bit count, masking the low word so its sign bit does
         // not spread. For example, high 1 and low -1 give (1<<32)|0xffffffff = 8589934591.
         double hptimer=(((long)cnt[1])<<32)|(((long)cnt[0])&0xffffffffL);
         // On the first pass, and after each reset, all four baselines are set to the current
         // samples and the frequency is re-read. Elapsed values in that pass are therefore 0.
         if(timerinit)
            { tcnt_thissec=tcnt;
              jtimer_thissec=jcnt;
              hptimer_thissec=hptimer;
              hpmtimer_thissec=hpm;
              WinPeer.QueryPerformanceFrequency(cnt);
              hpfreq=(((long)cnt[1])<<32)|(((long)cnt[0])&0xffffffffL);
              ni_hpfreq.setVar(new RefDblVar(hpfreq));
              timerinit=false; }
         // The int subtraction is done before the conversion to double, so a wrap of the tick
         // count still yields the correct elapsed milliseconds as long as less than 2^31 ms has
         // passed.
         ni_ticktimer.setVar(new RefDblVar(((double)(tcnt-tcnt_thissec))/1000));
         ni_javatimer.setVar(new RefDblVar(((double)(jcnt-jtimer_thissec))/1000));
         // Elapsed counts divided by counts per second give seconds. A zero frequency shows 0
         // instead of dividing by zero.
         ni_hptimer.setVar(new RefDblVar(hpfreq==0?0:(hptimer-hptimer_thissec)/hpfreq));
         // Both divisors are checked. With 10.0 s of counter time against 10.002 s of Java time,
         // this shows 100*10.0/10.002, about 99.98%.
         if(hpfreq!=0 && (jcnt-jtimer_thissec!=0))
         ni_hpVsJava.setVar(new RefDblVar(100*((hptimer-hptimer_thissec)/hpfreq)/((double)(jcnt-jtimer_thissec)/1000)));
         else ni_hpVsJava.setVar(new RefDblVar(0));
         // Right after a reset, Java elapsed time is 0 and the ratio is shown as 0.
         if(jcnt-jtimer_thissec!=0)
         ni_tickVsJava.setVar(new RefDblVar(100*((double)(tcnt-tcnt_thissec)/1000)/((double)(jcnt-jtimer_thissec)/1000)));
         else ni_tickVsJava.setVar(new RefDblVar(0));
         txt_javadate.setVar(new RefStringVar(MuiStyle.dateFormat.format(new Date(jcnt))));
         // Adds tick-count elapsed time to the Java baseline, so any drift between the two clocks
         // shows up as a different date.
         txt_tickdate.setVar(new RefStringVar(MuiStyle.dateFormat.format(new Date(jtimer_thissec+(long)(tcnt-tcnt_thissec)))));
         // Same idea, using the millisecond form of the performance counter.
         txt_hpdate.setVar(new RefStringVar(MuiStyle.dateFormat.format(new Date(jtimer_thissec+(hpm-hpmtimer_thissec)))));
         memstatusUpdate();
         try {
           // Checking the flag again before sleeping avoids a one-second wait when stopp arrives
           // during the updates. An interrupt ends the sleep, and the while condition then sees
           // the flag.
           if(thrdflag) break;
           Thread.sleep(1000);
         } catch(InterruptedException e) {
         }
      }
   }
   private void ddmake(MuiNumInput list[], int which, int value, String caption, int hex, String tip)
   {
      // The value is masked to unsigned 32 bits, so a flag word of -1 becomes 4294967295 (all bits
      // set) rather than a negative number.
      list[which] = new MuiNumInput(this,null,caption,
                                    new RefLongVar(value&0xffffffffL),
                                    new MoiStrLong(hex),
                                    MuiStyle.intWidth,
                                    3);
      list[which].setTip(null,tip);
   }
   private void memstatusMake(MoiFrase f, int which, String fld, boolean bytes, String units)
   {
      // The bytes flag chooses between a plain decimal long and MoiStrLongBytes formatting. All
      // slots start at 0 until memstatusUpdate runs.
      if(!bytes)
         ni_memstat[which] = new MuiNumInput(this, f, fld,
                                             new RefLongVar(0),
                                             new MoiStrLong(10),
                                             MuiStyle.strWidth,
                                             3);
      else ni_memstat[which] = new MuiNumInput(this, f, fld,
                                             new RefLongVar(0),
                                             new MoiStrLongBytes(2,
                                                     990,
                                                     4,1),
                                             MuiStyle.strWidth,
                                             3);
      ni_memstat[which].setTip(null,"GlobalMemoryStatus()/GlobalMemoryStatusEx()");
      // Only slot 0 is given a unit ("%"). The byte-formatted slots pass null and get none.
      if(units!=null) ni_memstat[which].setUnits(f, units);
   }
   private void memstatusUpdate()
   {
      // A fresh status object is used each call. Both native calls fill the same object, the Ex
      // call last, and the widgets read it afterward.
      WinPeerMemoryStatus stat=new WinPeerMemoryStatus();
      WinPeer.GlobalMemoryStatus(stat);
      WinPeer.GlobalMemoryStatusEx(stat);
      // Eight fixed slot assignments. The slot order must match the memstatusMake calls in the
      // constructor.
      ni_memstat[0].setVar(new RefLongVar(stat.MemoryLoad));
      ni_memstat[1].setVar(new RefLongVar(stat.TotalPhys));
      ni_memstat[2].setVar(new RefLongVar(stat.AvailPhys));
      ni_memstat[3].setVar(new RefLongVar(stat.TotalPageFile));
      ni_memstat[4].setVar(new RefLongVar(stat.AvailPageFile));
      ni_memstat[5].setVar(new RefLongVar(stat.TotalVirtual));
      ni_memstat[6].setVar(new RefLongVar(stat.AvailVirtual));
      ni_memstat[7].setVar(new RefLongVar(stat.AvailExtendedVirtual));
   }
   private void procinfoMake(MoiFrase f, int which, int value, String caption)
   {
      // The feature test runs once here. Its boolean result becomes 1 or 0 for the check box.
      on_procinfo[which] = new MuiOnInput(this,new RefIntVar(WinPeer.IsProcessorFeaturePresent(value)?1:0),
                                      1,1,null,caption,true,false,3);
      on_procinfo[which].setTip(null,"IsProcessorFeaturePresent()");
   }
   // hex==109 selects a byte-size display
   private void sysinfoMake(MoiFrase f, int which, String fld, int hex)
   {
      // Both branches start at 0; sysinfoUpdate supplies the values.
      if(hex==109)
         ni_sysinfo[which] = new MuiNumInput(this, f, fld,
            new RefLongVar(0),
            new MoiStrLongBytes(2,199,
                                1,1),
            MuiStyle.strWidth/2,
            3);
      else
         ni_sysinfo[which] = new MuiNumInput(this, f, fld,
            new RefLongVar(0),
            new MoiStrLong(hex),
            MuiStyle.strWidth/2,
            3);
      ni_sysinfo[which].setTip(null, "GetSystemInfo()");
   }
   private void nativesysinfoMake(MoiFrase f, int which, String fld, int hex)
   {
      if(hex==109)
         ni_nativesysinfo[which] = new MuiNumInput(this, f, fld,
            new RefLongVar(0),
            new MoiStrLongBytes(2,199,
                                1,1),
            MuiStyle.strWidth/2,
            3);
      else
         ni_nativesysinfo[which] = new MuiNumInput(this, f, fld,
            new RefLongVar(0),
            new MoiStrLong(hex),
            MuiStyle.strWidth/2,
            3);
      ni_nativesysinfo[which].setTip(null, "GetNativeSystemInfo()");
   }
   private void sysinfoUpdate()
   {
      WinPeerSystemInfo si=new WinPeerSystemInfo();
      WinPeer.GetSystemInfo(si);
      // Each 32-bit field is masked to its unsigned value before widening. ActiveProcessorMask is
      // passed as-is.
      ni_sysinfo[0].setVar(new RefLongVar((long)si.PageSize&0xffffffffL));
      ni_sysinfo[1].setVar(new RefLongVar((long)si.AllocationGranularity&0xffffffffL));
      ni_sysinfo[2].setVar(new RefLongVar((long)si.NumberOfProcessors&0xffffffffL));
      ni_sysinfo[3].setVar(new RefLongVar(si.ActiveProcessorMask));
      ni_sysinfo[4].setVar(new RefLongVar((long)si.ProcessorArchitecture&0xffffffffL));
      ni_sysinfo[5].setVar(new RefLongVar((long)si.ProcessorType&0xffffffffL));
      ni_sysinfo[6].setVar(new RefLongVar((long)si.ProcessorLevel&0xffffffffL));
      ni_sysinfo[7].setVar(new RefLongVar((long)si.ProcessorRevision&0xffffffffL));
   }
   private void nativesysinfoUpdate()
   {
      WinPeerSystemInfo si=new WinPeerSystemInfo();
      WinPeer.GetNativeSystemInfo(si);
      // Same slot mapping and masking as sysinfoUpdate, but from GetNativeSystemInfo.
      ni_nativesysinfo[0].setVar(new RefLongVar((long)si.PageSize&0xffffffffL));
      ni_nativesysinfo[1].setVar(new RefLongVar((long)si.AllocationGranularity&0xffffffffL));
      ni_nativesysinfo[2].setVar(new RefLongVar((long)si.NumberOfProcessors&0xffffffffL));
      ni_nativesysinfo[3].setVar(new RefLongVar(si.ActiveProcessorMask));
      ni_nativesysinfo[4].setVar(new RefLongVar((long)si.ProcessorArchitecture&0xffffffffL));
      ni_nativesysinfo[5].setVar(new RefLongVar((long)si.ProcessorType&0xffffffffL));
      ni_nativesysinfo[6].setVar(new RefLongVar((long)si.ProcessorLevel&0xffffffffL));
      ni_nativesysinfo[7].setVar(new RefLongVar((long)si.ProcessorRevision&0xffffffffL));
   }
   private void csidlmake(MuiPanel key, MuiPanel val, String nam, int idx)
   {
      AwtX.gridBagAdd(key, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(nam));
      // Both labels are added in column 0 of their own panel with the next row, so key i and value
      // i line up.
      AwtX.gridBagAdd(val, 0, -1, 1, 1, GridBagConstraints.WEST,   new Label(WinPeer.GetSpecialFolderPath(idx)));
   }

   public void muiAction(Object src, Object cmd, Object cl)
   {
      // Called through the MuiInputee interface. Only command 256 from the standard button closes
      // the dialog.
      if(src.equals(btn_std)) {
         if(cmd instanceof Integer) {
            switch(((Integer)cmd).intValue()) {
              case 256:
                dispose();
                break;
            }
         }
      }
      // Checked separately from the close-button branch. The worker takes new baselines on its
      // next pass, so the timer displays restart from 0 within about a second.
      if(src==btn_resettimer)
         timerinit=true;
   }

   /**
    * Inner panel that reads 31 device capabilities from the DC given to its constructor and lays
    * them out in three columns. The DC is used only during construction.
    */
   class GdiCapsPanel extends MuiPanel implements MuiInputee
   {
      private MuiNumInput ni_caps[]=new MuiNumInput[31];

      /**
       * The caller owns hDC and may release it once this constructor returns.
       */
      public GdiCapsPanel(long hDC)
      {
         super(new GridBagLayout());
         // The first argument is the slot and the third is the GetDeviceCaps index. Indexes are
         // not contiguous; for example, 26 is skipped between NUMCOLORS and CURVECAPS.
         make(0, hDC, 0,    "DRIVERVERSION",   10);
         make(1, hDC, 2,    "TECHNOLOGY",      10);
         make(2, hDC, 4,    "HORZSIZE",        10);
         make(3, hDC, 6,    "VERTSIZE",        10);
         make(4, hDC, 8,    "HORZRES",         10);
         make(5, hDC, 10,   "VERTRES",         10);
         make(6, hDC, 12,   "BITSPIXEL",       10);
         make(7, hDC, 14,   "PLANES",          10);
         make(8, hDC, 16,   "NUMBRUSHES",      10);
         make(9, hDC, 18,   "NUMPENS",         10);
         make(10,hDC, 20,   "NUMMARKERS",      10);
         make(11,hDC, 22,   "NUMFONTS",        10);
         make(12,hDC, 24,   "NUMCOLORS",       10);
         make(13,hDC, 28,   "CURVECAPS",       16);
         make(14,hDC, 30,   "LINECAPS",        16);
         make(15,hDC, 32,   "POLYGONALCAPS",   16);
         make(16,hDC, 34,   "TEXTCAPS",        16);
         make(17,hDC, 36,   "CLIPCAPS",        16);
         make(18,hDC, 38,   "RASTERCAPS",      16);
         make(19,hDC, 40,   "ASPECTX",         10);
         make(20,hDC, 42,   "ASPECTY",         10);
         make(21,hDC, 44,   "ASPECTXY",        10);
         make(22,hDC, 88,   "LOGPIXELSX",      10);
         make(23,hDC, 90,   "LOGPIXELSY",      10);
         make(24,hDC, 104,  "SIZEPALETTE",     10);
         make(25,hDC, 106,  "NUMRESERVED",     10);
         make(26,hDC, 108,  "COLORRES",        10);
         make(27,hDC, 116,  "VREFRESH",        10);
         make(28,hDC, 117,  "DESKTOPVERTRES",  10);
         make(29,hDC, 118,  "DESKTOPHORZRES",  10);
         make(30,hDC, 119,  "BLTALIGNMENT",    10);
         // 31/3 is 10, so column 0 takes slots 0 to 9, column 1 takes 10 to 19 (2*31/3 is 20), and
         // column 2 takes the remaining 11 slots, 20 to 30.
         for(int i=0; i<ni_caps.length/3; i++)
            AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST, ni_caps[i]);
         for(int i=ni_caps.length/3; i<2*ni_caps.length/3; i++)
            AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST, ni_caps[i]);
         for(int i=2*ni_caps.length/3; i<ni_caps.length; i++)
            AwtX.gridBagAdd(this,2,-1,1,1,GridBagConstraints.EAST, ni_caps[i]);
      }
      private void make(int which, long hDC, int where, String caption, int hex)
      {
         // Only flag values shown with format 16 are masked to unsigned. Decimal values keep their
         // sign.
         int val=WinPeer.GetDeviceCaps(hDC,where);
         ni_caps[which]=new MuiNumInput(this,null,caption,
                                    new RefLongVar(hex==16?val&0xffffffffL:val),
                                    new MoiStrLong(hex),
                                    MuiStyle.intWidth,
                                    3);
         ni_caps[which].setTip(null,"GetDeviceCaps()");
      }
      /**
       * Left empty; the panel implements MuiInputee only so it can be passed as the owner of its
       * widgets.
       */
      public void muiAction(Object src, Object cmd, Object cl)
      {
      }
   }

}
