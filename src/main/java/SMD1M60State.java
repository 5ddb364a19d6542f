/*
 * Serializable camera state that adds sensor mode, gain, binning, shutter, offset, frame-rate and
 * area-of-interest settings, plus the identity fields cameraType and firmwareRev, to CameraState.
 * Comparison and copying go field by field and then hand off to CameraState, so both this class's
 * fields and the inherited ones take part.
 */
import java.io.Serializable;

class SMD1M60State extends CameraState implements Serializable {

  public String aoiOption="";

  public int integrateMode=105;
  public int antiBloom=101;
  public int syncMode =105;
  public int videoGain=1;         // 1, 2, 4, or 8
  public int binningMode=1;       // 1, 2, or 4
  public int shutterControl=0;    // measured in lines: 0=off; N=offset N lines early
  public int pixelOffset=0;
  public int frameRate=150;
  public int aoiMode=110;
  public int aoiLines=256;
  public double aoiFps=340;

  public int cameraType;
  public int firmwareRev;

  public boolean is1M60_20AOI=false;

  /**
   * Calls the typed overload only when o is an SMD1M60State; any other CameraState, and null,
   * gives false.
   */
  public boolean equals(CameraState o)
    { if (o instanceof SMD1M60State) return equals((SMD1M60State)o); else return false; }

  public boolean equals(SMD1M60State o) {

    // aoiOption is compared by string content first. The other fields, including the double
    // aoiFps, use exact ==, and the inherited fields are checked last.
    if (!aoiOption.equals(o.aoiOption))
      return false;
    return integrateMode==o.integrateMode &&
      videoGain==o.videoGain &&
      antiBloom==o.antiBloom &&
      binningMode==o.binningMode &&
      syncMode==o.syncMode &&
      shutterControl==o.shutterControl &&
      pixelOffset==o.pixelOffset &&
      frameRate==o.frameRate &&
      cameraType==o.cameraType &&
      firmwareRev==o.firmwareRev &&
      is1M60_20AOI==o.is1M60_20AOI &&
      aoiMode==o.aoiMode &&
      aoiLines==o.aoiLines &&
      aoiFps==o.aoiFps &&
    super.equals(o);
  }

  /**
   * Both arguments must be SMD1M60State; otherwise IllegalArgumentException is thrown and dst is
   * left unchanged.
   */
  public void copy(CameraState src, CameraState dst)
    { if (src instanceof SMD1M60State && dst instanceof SMD1M60State)
	copy((SMD1M60State)src, (SMD1M60State)dst);
      else
        throw new IllegalArgumentException();
    }

  public void copy(SMD1M60State src, SMD1M60State dst) {

    dst.aoiOption=src.aoiOption;
    dst.integrateMode=src.integrateMode;
    dst.videoGain=src.videoGain;
    dst.antiBloom=src.antiBloom;
    dst.binningMode=src.binningMode;
    dst.syncMode=src.syncMode;
    dst.shutterControl=src.shutterControl;
    dst.pixelOffset=src.pixelOffset;
    dst.frameRate=src.frameRate;
    dst.cameraType=src.cameraType;
    dst.firmwareRev=src.firmwareRev;
    dst.is1M60_20AOI=src.is1M60_20AOI;
    dst.aoiMode=src.aoiMode;
    dst.aoiLines=src.aoiLines;
    dst.aoiFps=src.aoiFps;
    // Copies the inherited CameraState fields after this class's own fields.
    super.copy(src, dst);
  }
}
