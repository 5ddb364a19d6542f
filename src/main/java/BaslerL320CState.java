/*
 * Holds a camera's identity strings, a status word and its sensor settings as public fields, and
 * supports comparing, cloning and copying them. Unlike the other states, it extends CameraState
 * directly. equals and copy narrow a general CameraState to this type, handle the fields declared
 * here, and then defer to the superclass. gain and offset are fixed three-entry arrays that start
 * at zero.
 */
import java.io.Serializable;

// general description of camera
class BaslerL320CState extends CameraState
   implements Serializable
   {
   /**
    * Runs after the field initializers, setting only the inherited initmode to 1.
    */
   public BaslerL320CState()
      {
      initmode=1;
      }
   // basler description
   public String vendor="";
   public String model="";
   public String id="";
   public String serial="";
   public String controllerFirmware="";
   public String controllerProtocol="";
   public String fpgaFirmware="";
   public int camstatus=0;
   // sensor
   public int outputMode=0xa;
   public int expMode=IntX.CC('p','f');
   public double exposure=1.;
   public double lineperiod=1.;
   public double expDischarge=1.;
   public int digitalShift=0;
   public int aoiLeft=0;
   public int aoiWidth=2098;
   /**
    * gain holds doubles and offset holds ints, three of each. equals and copy use indices 0 to 2,
    * so shorter arrays make them throw.
    */
   public double gain[] = new double[3];
   public int offset[] = new int[3];
   public int testimage=0;
   public boolean equals(CameraState cs)
      {
      if (cs instanceof BaslerL320CState)
         return equals((BaslerL320CState)cs);
      return false;
      }
   /**
    * Stops at the first field that differs and returns false. Strings are compared by content and
    * numbers with !=. If everything matches, it returns the superclass result. cs must be
    * non-null.
    */
   public boolean equals(BaslerL320CState cs)
      {
      if (!controllerFirmware.equals(cs.controllerFirmware)) return false;
      if (!controllerProtocol.equals(cs.controllerProtocol)) return false;
      if (!fpgaFirmware.equals(cs.fpgaFirmware)) return false;
      if (!vendor.equals(cs.vendor)) return false;
      if (!model.equals(cs.model)) return false;
      if (!id.equals(cs.id)) return false;
      if (!serial.equals(cs.serial)) return false;
      if (camstatus!=cs.camstatus) return false;
      if (outputMode!=cs.outputMode) return false;
      if (expMode!=cs.expMode) return false;
      if (exposure!=cs.exposure) return false;
      if (lineperiod!=cs.lineperiod) return false;
      if (expDischarge!=cs.expDischarge) return false;
      if (digitalShift!=cs.digitalShift) return false;
      if (aoiLeft!=cs.aoiLeft) return false;
      if (aoiWidth!=cs.aoiWidth) return false;
      if (gain[0]!=cs.gain[0]) return false;
      if (gain[1]!=cs.gain[1]) return false;
      if (gain[2]!=cs.gain[2]) return false;
      if (offset[0]!=cs.offset[0]) return false;
      if (offset[1]!=cs.offset[1]) return false;
      if (offset[2]!=cs.offset[2]) return false;
      if (testimage!=cs.testimage) return false;
      return super.equals(cs);
      }
   public Object clone()
      {
      // Replaces the clone's array references with fresh copies, so the two objects' gain and
      // offset entries change independently.
      BaslerL320CState cs = (BaslerL320CState)super.clone();
      cs.gain = gain.clone();
      cs.offset = offset.clone();
      return cs;
      }
   /**
    * Throws IllegalArgumentException unless both arguments are of this class, with null included
    * in that case. The object the method is called on is not used.
    */
   public  void copy(CameraState from, CameraState to)
      {
      if ((from instanceof BaslerL320CState)
         &&(to instanceof BaslerL320CState))
         copy((BaslerL320CState)from,(BaslerL320CState)to);
      else throw new IllegalArgumentException();
      }
   public  void copy(BaslerL320CState from, BaslerL320CState to)
      {
      // Strings are assigned by reference, which is enough because Java strings cannot be changed.
      to.controllerFirmware=from.controllerFirmware;
      to.controllerProtocol=from.controllerProtocol;
      to.fpgaFirmware=from.fpgaFirmware;
      to.vendor=from.vendor;
      to.model=from.model;
      to.id=from.id;
      to.serial=from.serial;
      to.camstatus=from.camstatus;
      to.outputMode=from.outputMode;
      to.expMode=from.expMode;
      to.exposure=from.exposure;
      to.lineperiod=from.lineperiod;
      to.expDischarge=from.expDischarge;
      to.digitalShift=from.digitalShift;
      to.aoiLeft=from.aoiLeft;
      to.aoiWidth=from.aoiWidth;
      // Writes entries into to's existing arrays, which leaves the two objects with separate
      // arrays.
      to.gain[0]=from.gain[0];
      to.gain[1]=from.gain[1];
      to.gain[2]=from.gain[2];
      to.offset[0]=from.offset[0];
      to.offset[1]=from.offset[1];
      to.offset[2]=from.offset[2];
      to.testimage=from.testimage;
      super.copy(from,to);
      }
   }
