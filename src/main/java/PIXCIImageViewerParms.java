import java.io.Serializable;

/**
 *	Definition of PIXCIImageViewer parameters.
 */

class PIXCIImageViewerParms
  extends MuiParms
  implements Cloneable, Serializable {

  /*
   *	Data.
   */
  public PIXCIIOStreamParms thePIXCIIOStreamParms = null;
  public PIXCISeqDiskParms thePIXCISeqDiskParms = null;
  public PIXCIConduantXLRParms thePIXCIConduantXLRParms = null;
  public PIXCISeqBufferParms thePIXCISeqBufferParms = null;
  public PIXCIImageTriggerParms thePIXCIImageTriggerParms = null;
  public PIXCIImageWaterfallParms thePIXCIImageWaterfallParms = null;
  public PIXCIImageRGBMergeParms thePIXCIImageRGBMergeParms = null;
  public PIXCIImageQPMMergeParms thePIXCIImageQPMMergeParms = null;
  public PIXCIImageFrameAveParms thePIXCIImageFrameAveParms = null;
  public PIXCIDiagnosticParms thePIXCIDiagnosticParms = null;
  public PIXCISeqMemParms thePIXCISeqMemParms = null;
  public PIXCISeqFileParms thePIXCISeqFileParms = null;

  /**
   *	Clone my copy.
   */
  public synchronized Object clone() {
    return( (PIXCIImageViewerParms) super.clone() );
  }

  /*
   *	The one copy of the parms saved across instances.
   */
  private static PIXCIImageViewerParms keeper = new PIXCIImageViewerParms();

  /*
   *	Register keeper for auto-load and auto-save of static data.
   */
  static {
    // keeper is declared above this block, so it is already constructed when it is registered at
    // class load.
    MuiParms.parmsListAndLoad(keeper);
  }

  /**
   *	Saveee interface: get keeper.
   */
  public Object getParmsSaveee() {
    return(keeper);
  }

  /**
   *	Saveee interface: set keeper.
   */
  public void setParmsSaveee(Object parms) {
    // Replaces the static keeper shared by every instance. An argument of another type throws
    // ClassCastException.
    keeper = (PIXCIImageViewerParms) parms;
  }

  /**
   *	Set the one copy of the parms saved across instances
   */
  public static void setKeeper(PIXCIImageViewerParms parms) {
    // Stores the given object itself, so later changes by the caller show up in keeper.
    keeper = parms;
  }

  /**
   *	Return the one copy of the parms saved across instances
   */
  public static PIXCIImageViewerParms getKeeperCopy() {
    // Callers get a clone, so their edits do not reach keeper until they call setKeeper.
    return( (PIXCIImageViewerParms) keeper.clone() );
  }
}
