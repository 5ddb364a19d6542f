/*
 * Holds one camera configuration as public fields, with constructor defaults. equals and copy
 * cover each field declared here and then defer to CameraState for the inherited ones. The control
 * class compares old and new instances to decide which commands to upload.
 */
import java.io.Serializable;

class SMD6M3State extends CameraState implements Serializable {
   //default camera settings
   public SMD6M3State() {
      // With binning 1 these defaults already meet setStateConstraints: 500000 + 200 + 359500 =
      // 859700 does not exceed 1e6.
      this.integrateMode = 105;
      this.videoGain = 1;
      this.syncMode = 105;
      this.binningMode = 1;
      this.pixelOffset = 0;
      this.framePeriod = 1e6;
      this.shutterPeriod = 500000.0;
   }
   /**
    * Both equals methods overload rather than override equals(Object), so code that calls
    * equals(Object) does not reach them.
    */
   public boolean equals(CameraState st) {
      if (st instanceof SMD6M3State)
         return equals((SMD6M3State )st);
      else
         return false;
   }
   public boolean equals(SMD6M3State s) {
      // The periods are compared with exact double equality.
      return ((this.integrateMode == s.integrateMode) &&
            (this.videoGain == s.videoGain) &&
            (this.binningMode == s.binningMode) &&
            (this.syncMode == s.syncMode) &&
            (this.pixelOffset == s.pixelOffset) &&
            (this.framePeriod == s.framePeriod) &&
            (this.shutterPeriod == s.shutterPeriod) &&
            (this.cameraType == s.cameraType) &&
            (this.firmwareRev == s.firmwareRev) &&
            super.equals(s));
   }
   /**
    * Throws IllegalArgumentException unless both source and destination are SMD6M3State.
    */
   public void copy(CameraState src, CameraState dst) {
      if ((src instanceof SMD6M3State) &&
            (dst instanceof SMD6M3State))
         copy((SMD6M3State )src, (SMD6M3State )dst);
      else
         throw new IllegalArgumentException();
   }
   public void copy(SMD6M3State s, SMD6M3State d) {
      d.integrateMode = s.integrateMode;
      d.videoGain = s.videoGain;
      d.binningMode = s.binningMode;
      d.syncMode = s.syncMode;
      d.pixelOffset = s.pixelOffset;
      d.framePeriod = s.framePeriod;
      d.shutterPeriod = s.shutterPeriod;
      d.cameraType = s.cameraType;
      d.firmwareRev = s.firmwareRev;
      super.copy(s, d);
   }

   public int integrateMode;
   public int videoGain;
   public int syncMode;
   public int binningMode;
   public int pixelOffset;
   public double shutterPeriod;
   public double framePeriod;
   public int cameraType;
   public int firmwareRev;
}
