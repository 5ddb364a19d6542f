/*
 * Serializable camera state holding integration mode, trigger mode, binning, video gain,
 * integration time and pixel offset, plus the identity fields cameraType and firmwareRev. equals
 * and copy handle each of these fields and then defer to CameraState for the inherited ones.
 */
import java.io.Serializable;

class SMD4M4State extends CameraState implements Serializable {
  public int integrateMode=105;
  public int triggerMode =99;            // no external triggering
  public int binningMode=1;              	  // 1x1
  public int videoGain=1;         	          // 1 or 4
  /**
   * The default 32000 is above every upload band, so it is sent as exposure code 0.
   */
  public int integrateTime=32000;
  public int pixelOffset=0;

  public int cameraType;
  public int firmwareRev;

  public boolean equals(CameraState o)
    { if (o instanceof SMD4M4State) return equals((SMD4M4State)o); else return false; }

  public boolean equals(SMD4M4State o)
    { return integrateMode==o.integrateMode
		&& triggerMode==o.triggerMode
		&& binningMode==o.binningMode
		&& videoGain==o.videoGain
		&& integrateTime==o.integrateTime
		&& pixelOffset==o.pixelOffset
		&& cameraType==o.cameraType
		&& firmwareRev==o.firmwareRev
		&& super.equals(o)
          ;
    }

  /**
   * Throws IllegalArgumentException unless both arguments are SMD4M4State, leaving dst untouched.
   */
  public void copy(CameraState src, CameraState dst)
    { if (src instanceof SMD4M4State && dst instanceof SMD4M4State)
	copy((SMD4M4State)src, (SMD4M4State)dst);
      else
        throw new IllegalArgumentException();
    }

  public void copy(SMD4M4State src, SMD4M4State dst) {
    dst.integrateMode=src.integrateMode;
    dst.triggerMode=src.triggerMode;
    dst.binningMode=src.binningMode;
    dst.videoGain=src.videoGain;
    dst.integrateTime=src.integrateTime;
    dst.pixelOffset=src.pixelOffset;
    dst.cameraType=src.cameraType;
    dst.firmwareRev=src.firmwareRev;
    // Inherited CameraState fields are copied last.
    super.copy(src, dst);
  }
}
