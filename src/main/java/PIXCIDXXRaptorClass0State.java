/*
 * Raptor class-0 adjust settings, cloneable and serializable, with single-shot and no-trigger
 * defaults, a max frame rate of 30, bitpack 1, and framerate and exposure at 0.
 */
import java.io.Serializable;

class PIXCIDXXRaptorClass0State extends XCAPCaptureAdjustState
  implements Cloneable, Serializable {

  public int trigmode = 's';
  public int triginput = 'n';
  public int trigstyle = '~';
  public double framerate, exposure, maxframerate = 30;
  public int bitpack = 0x1;
  public int bits = 12;

  public PIXCIDXXRaptorClass0State(int cameratype) {
    // Pixel bit depth by camera type
    switch (cameratype) {
    case 16138:
    case 16145:
    case 16277:
    case 16278:
      bits = 14;
      break;
    case 16265:
    case 16267:
    case 16273:
    case 16276:
    case 16279:
      bits = 12;
      break;
    case 16266:
    case 16284:
      bits = 16;
      break;
    case 16268:
    case 16269:
    case 16282:
    case 16283:
      bits = 16;
      break;
    case 16274:
    case 16281:
      bits = 12;
      break;
    case 16275:
    case 16286:
    case 16287:
      bits = 12;
      break;
    case 16280:
      bits = 14;
      break;
    case 16288:
      bits = 8;
      break;
    default:
    }
  }

  @Override
  public Object clone() {
    try {
      return (PIXCIDXXRaptorClass0State)super.clone();
    } catch (CloneNotSupportedException cloneNotSupportedException) {
      throw new InternalError();
    }
  }
}
