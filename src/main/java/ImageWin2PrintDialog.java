/** Win32 printing dialog.
 **/
class ImageWin2PrintDialog extends ImagePxipl2PrintDialog {
  /**
   * Native printer device handle from PrintDlg2Start. Zero means none is held, which makes
   * updatePrinterRes do nothing and leaves isPrinterSelected depending on parms.op alone.
   */
  protected long hDC = 0;
  /**
   * Filled by PrintCaps: entries 0 and 1, each divided by 25.4, size the print AOI, and entries 2
   * and 3 are the matching per-axis counts used to scale the window in runNative.
   */
  protected int[] hDC_res = new int[4];

  public ImageWin2PrintDialog(MuiFrame parent,
      ImageObj img, ImageVorker iv, ImagePxiplPrintParms parmsObj) {
    super(true, parent, img, iv, parmsObj);
    // Outside the PuttFit style the dialog is packed and shown before initPrinter, and getAhWnd
    // then uses the dialog's own window handle; in that style the parent frame's handle is used
    // instead.
    if (! XXAP.isPuttFitStyle()) {
      pack();
      setDefaultLocation();
      setVisible(true);
    }
    initPrinter();
    setMuiDisable();
    // In the PuttFit style the printer setup dialog opens at once and this dialog is run on a new
    // thread in the process thread group; the thrd check keeps a second thread from starting.
    if (XXAP.isPuttFitStyle()) {
      printerSetupBtn();
      if (thrd == null) {
        disposeAfterRun = true;
        thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
        thrd.start();
      }
    }
  }

  protected void initPrinter() {
    try {
      hDC = WinPeer.PrintDlg2Start(getAhWnd(), 6);
    } catch (WinPeerException wce) {
      ErrLog.post(this, wce);
    }
    updatePrinterRes();
  }
  private long getAhWnd() throws WinPeerException {
    if (XXAP.isPuttFitStyle()) {
      return parentMuiFrameOf(this).gethWnd();
    } else return gethWnd();
  }

  /**
   * Synchronized, and hDC is zeroed after release, so dispose and finalize never release the same
   * handle twice.
   */
  private synchronized void hDCfree() {
    if (hDC != 0) {
      WinPeer.PrintDlg2Done(hDC); hDC = 0;
    }
  }

  protected void finalize() throws Throwable {
    hDCfree();
    super.finalize();
  }

  public void dispose() {
    hDCfree();
    super.dispose();
  }

  protected void updatePrinterRes() {
    if (hDC != 0) {
      WinPeer.PrintCaps(hDC, hDC_res);
      pck_printaoi.setImdim(new
          Jpxydwindow(0,0,((double)hDC_res[0])/25.4,((double)hDC_res[1])/25.4));
      getMuiInput();
    }
  }

  protected boolean isPrinterSelected() {
    return hDC != 0 || parms.op == 112;
  }
  protected void printerSetupBtn() {
    try {
      hDCfree(); hDC = WinPeer.PrintDlg2Start(getAhWnd(), 7); updatePrinterRes();
    } catch (WinPeerException ee) { }
  }

  protected void runNative(Jpximage printerImgRGB) throws JpxerrnoException {
    long[] hp_dib = new long[1];
    try {
      WinPeer.StartEndDoc(hDC, true);
      if (XXAP.getCompiledVersion() == 10) {
        Jpxipl.pxio8_GDIDisplay(null,printerImgRGB,null,0,
            98, 0, 0, hDC, new Jpxywindow(
            IntX.round((parms.awtwind.nwx * hDC_res[2]) / (hDC_res[0]/25.4))
          , IntX.round((parms.awtwind.nwy * hDC_res[3]) / (hDC_res[1]/25.4))
          , IntX.round((parms.awtwind.sex * hDC_res[2]) / (hDC_res[0]/25.4))
          , IntX.round((parms.awtwind.sey * hDC_res[3]) / (hDC_res[1]/25.4)))
          , null, null);
      } else {
        Jpxipl.pxio8_DIBCreate(printerImgRGB, null, 0, hp_dib);
        // A worked example of the scaling: nwx of 10, entry 2 of 4800 and entry 0 of 254 give
        // 10*4800/(254/25.4) = 4800.
        WinPeer.StretchDIBits(hDC,
            IntX.round((parms.awtwind.nwx * hDC_res[2]) / (hDC_res[0]/25.4))
          , IntX.round((parms.awtwind.nwy * hDC_res[3]) / (hDC_res[1]/25.4))
          , IntX.round((parms.awtwind.xdim() * hDC_res[2]) / (hDC_res[0]/25.4))
          , IntX.round((parms.awtwind.ydim() * hDC_res[3]) / (hDC_res[1]/25.4))
          , 0, 0, printerImgRGB.wind.xdim(), printerImgRGB.wind.ydim()
          , hp_dib[0]
        );
      }
    } finally {
      WinPeer.StartEndDoc(hDC, false);
      try { Jpxipl.pxio8_DIBCreateDone(hp_dib[0]); } catch (JpxerrnoException eju) { }
    }
  }
} // class ImageWin2PrintDialog
