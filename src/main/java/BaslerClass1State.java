/*
 * Holds a Basler camera's identification strings, status words and temperatures on top of the
 * common CameraState. Typed equality and copying cover every added field and then defer to the
 * superclass.
 */
import java.io.Serializable;

class BaslerClass1State extends CameraState
 implements Serializable {
  
  /**
   * Strings start empty rather than null, which equals relies on, since it calls equals on this
   * object's fields.
   */
  public String version = "";
  public String vendor = "";
  public String model = "";
  public String id = "";
  public String serial = "";
  public String controllerFirmware = "";
  public String cameraFirmware = "";
  public String fpgaFirmware = "";
  public String fpgaConfig = "";
  public String eepromFirmware = "";
  public long camstatus=0;
  public int cmndstatus=0;
  public long fpgastatus=0;
  public double sensorTemp=0;
  public double coreTemp=0;

  /**
   * Any CameraState that is not a BaslerClass1State compares unequal.
   */
  public boolean equals(CameraState other) {
    if (other instanceof BaslerClass1State)
      return equals((BaslerClass1State) other);
    else
      return false;
  }


  public boolean equals(BaslerClass1State other) {
	
  // All strings must match, then all numbers, with doubles compared by ==; only then does the
  // superclass decide.
  if (this.controllerFirmware.equals(other.controllerFirmware) &&
      this.cameraFirmware.equals(other.cameraFirmware) && 
      this.fpgaFirmware.equals(other.fpgaFirmware) && 
      this.fpgaConfig.equals(other.fpgaConfig) && 
      this.eepromFirmware.equals(other.eepromFirmware) && 
      this.vendor.equals(other.vendor) && 
      this.version.equals(other.version) && 
      this.model.equals(other.model) && 
      this.id.equals(other.id) && 
      this.serial.equals(other.serial) 
     )
     
     if ( this.camstatus==other.camstatus &&
        this.cmndstatus==other.cmndstatus   &&
        this.sensorTemp==other.sensorTemp   &&
        this.coreTemp==other.coreTemp   &&
        this.fpgastatus==other.fpgastatus   )
        return super.equals(other);
    
   return false;
  }


  public Object clone() {
    return (BaslerClass1State) super.clone();
  }
  
  /**
   * Both arguments must be BaslerClass1State, or IllegalArgumentException is thrown.
   */
  public void copy(CameraState from, CameraState to) {
    if (from instanceof BaslerClass1State 
      && to instanceof BaslerClass1State)
      copy((BaslerClass1State) from, (BaslerClass1State) to);
    else
      throw new IllegalArgumentException();
  }
  
  /**
   * Assigns field by field, sharing the immutable strings, then lets the superclass copy its own
   * fields.
   */
  public void copy(BaslerClass1State from, BaslerClass1State to) {
    to.controllerFirmware = from.controllerFirmware;
    to.cameraFirmware = from.cameraFirmware;
    to.fpgaFirmware = from.fpgaFirmware;
    to.fpgaConfig = from.fpgaConfig;
    to.eepromFirmware = from.eepromFirmware;
    
    to.vendor = from.vendor;
    to.version = from.version;
    to.model = from.model;
    to.id = from.id;
    to.serial = from.serial;
    
    to.camstatus=from.camstatus;
    to.cmndstatus=from.cmndstatus;
    to.sensorTemp=from.sensorTemp;
    to.coreTemp=from.coreTemp;
    to.fpgastatus=from.fpgastatus;
    
    super.copy(from, to);
  }

}
