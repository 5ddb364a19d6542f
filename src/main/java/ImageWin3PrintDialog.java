/** Win32 printing dialog.
 **/
class ImageWin3PrintDialog extends ImagePrintDialog {
  protected long hDC = 0;
  protected int[] hDC_res = new int[4];

  public ImageWin3PrintDialog(MuiFrame parent,
      ImageObj img, ImageVorker iv, ImagePrintParms parmsObj) {
    // The dialog is shown before initPrinter so that getAhWnd, outside the PuttFit style, can use
    // this dialog's own window handle.
    super(true, parent, img, iv, parmsObj);
    pack();
    setDefaultLocation();
    setVisible(true);
    initPrinter();
    setMuiDisable();
  }

  protected void initPrinter() {
    try {
      hDC = WinPeer.PrintDlg2Start(getAhWnd(), 6);
    } catch (WinPeerException wce) {
      // A failed printer dialog is only logged; hDC keeps its previous value, and updatePrinterRes
      // skips the capability query when that value is zero.
      ErrLog.post(this, wce);
    }
    updatePrinterRes();
  }
  private long getAhWnd() throws WinPeerException {
    if (XXAP.isPuttFitStyle()) {
      return parentMuiFrameOf(this).gethWnd();
    } else return gethWnd();
  }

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
      // The old handle is released before a new one is requested; a WinPeerException is swallowed,
      // which leaves hDC at zero.
      hDCfree(); hDC = WinPeer.PrintDlg2Start(getAhWnd(), 7); updatePrinterRes();
    } catch (WinPeerException ee) { }
  }

  protected void runNative(Jpximage printerImgRGB) throws JpxerrnoException {
    // In demo mode nothing is sent to the printer and no document is started.
    if (XxapIpr.isDemoMode(true)) return;
    long[] hp_dib = new long[1];
    try {
      WinPeer.StartEndDoc(hDC, true);
      // The version-10 path passes the window's two corners, while the other path builds a DIB
      // into hp_dib and passes the window's origin and size to StretchDIBits.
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
      // The finally block always ends the document and releases the DIB, even when drawing throws;
      // on the version-10 path hp_dib[0] is still zero, and any error from that release is
      // ignored.
      WinPeer.StartEndDoc(hDC, false);
      try { Jpxipl.pxio8_DIBCreateDone(hp_dib[0]); } catch (JpxerrnoException eju) { }
    }
  }
} // class ImageWin3PrintDialog
