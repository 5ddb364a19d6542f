/*
 * Holds the 3900 light source's settings and status readings, with value comparison and copying
 * that cover both and then defer to CameraState.
 */
import java.io.Serializable;

//IlluminationTechnologies 3900 Light Controller.

class IlluminationTechnologies3900State extends CameraState implements Serializable {

  public String theVersion = "";
  /**
   * Level and mode are what camUploadState sends; version, temperature and lamp status are only
   * read back from the device.
   */
  public int level = 128;
  public int mode = 1;
  public double temp = 0D;
  public String lampstatus = "";

  public boolean equals(CameraState a) {
    if (a instanceof IlluminationTechnologies3900State) return(equals((IlluminationTechnologies3900State) a));
    else return(false);
  }

  public boolean equals(IlluminationTechnologies3900State a) {
    if (theVersion.equals(a.theVersion) && lampstatus.equals(a.lampstatus)) {
      // Temperature is compared with exact double equality, so any change in a read-back value
      // makes two states unequal.
      if (level != a.level || mode != a.mode || temp != a.temp) return(false);
      return(super.equals(a));
    }
    else return(false);
  }

  public void copy(CameraState a, CameraState b) {
    if (a instanceof IlluminationTechnologies3900State && b instanceof IlluminationTechnologies3900State)
          copy((IlluminationTechnologies3900State) a, (IlluminationTechnologies3900State) b);
    else throw new IllegalArgumentException();
  }

  public void copy(IlluminationTechnologies3900State a, IlluminationTechnologies3900State b) {
    b.theVersion = a.theVersion;
    b.lampstatus = a.lampstatus;

    b.level = a.level;
    b.mode = a.mode;
    b.temp = a.temp;

    super.copy(a,b);
  }

}
