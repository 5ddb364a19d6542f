/*
 * Extends the DuncanTech class-1 state with color balance, head configuration and a Bayer mux
 * setting. The constructor rewrites the inherited port selection by model and changes the trigger
 * source default. equals and copy handle the fields here, then pass to the parent's typed
 * overloads for the inherited fields; clone lets the parent copy its arrays and then copies the
 * three declared here.
 */
import java.io.Serializable;

class DuncanTech3100State
  extends DuncanTechClass1State
  implements Serializable
{
  public double digitalColorBalance[] = {0, 0, 0}; // ColorBalanceRG, ColorBalanceBG
  public double analogColorBalance[] = {0, 0, 0};  // analogColorBalanceVrefA
  public int headConfiguration[] = {0, 0, 0};     // senses multi-head cameras
  public int bayerMux = 1;         // muxbayerSelectBits


  /**
   * The parent constructor has already filled portSelect, so it is overwritten in place: a model
   * starting with "MS4100" gets 1, 3, 2, 0, and anything else gets 2, 1, 3, 0. A null model throws
   * NullPointerException.
   */
  public DuncanTech3100State(String model) {
    if (model.startsWith("MS4100")) {
      portSelect[0] = 0x0001;
      portSelect[1] = 0x0003;
      portSelect[2] = 0x0002;
      portSelect[3] = 0x0;
    }
    else {
      portSelect[0] = 0x0002;
      portSelect[1] = 0x0001;
      portSelect[2] = 0x0003;
      portSelect[3] = 0x0;
    }
    // triggerMode repeats the parent default; triggerSource changes it from 0x66 to 0x62.
    triggerMode = 0x76;      // orgTriggerVideoModeRegister
    triggerSource = 0x62;    // trig<abc>SourceRegister
  }
  public boolean equals(CameraState obj) {
    if (obj instanceof DuncanTech3100State)
      return equals((DuncanTech3100State) obj);
    return false;
  }
  /**
   * super.equals(obj) resolves to the parent's equals(DuncanTechClass1State), the most specific
   * overload for obj's type, so the inherited fields are compared next.
   */
  public boolean equals(DuncanTech3100State obj) {
    if (digitalColorBalance[0] == obj.digitalColorBalance[0] &&
        digitalColorBalance[1] == obj.digitalColorBalance[1] &&
        digitalColorBalance[2] == obj.digitalColorBalance[2] &&
        analogColorBalance[0] == obj.analogColorBalance[0] &&
        analogColorBalance[1] == obj.analogColorBalance[1] &&
        analogColorBalance[2] == obj.analogColorBalance[2] &&
        headConfiguration[0] == obj.headConfiguration[0] &&
        headConfiguration[1] == obj.headConfiguration[1] &&
        headConfiguration[2] == obj.headConfiguration[2] &&
        bayerMux == obj.bayerMux)
      return super.equals(obj);
    return false;
  }
  public Object clone() {
    DuncanTech3100State ret = (DuncanTech3100State) super.clone();
    ret.digitalColorBalance = digitalColorBalance.clone();
    ret.analogColorBalance = analogColorBalance.clone();
    ret.headConfiguration = headConfiguration.clone();
    return ret;
  }

  public void copy(CameraState src, CameraState dst) {
    if (src instanceof DuncanTech3100State && dst instanceof DuncanTech3100State)
      copy((DuncanTech3100State) src, (DuncanTech3100State) dst);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Element-wise writes keep dst's own arrays; super.copy then resolves to the parent's typed
   * copy.
   */
  public void copy(DuncanTech3100State src, DuncanTech3100State dst) {
    dst.digitalColorBalance[0] = src.digitalColorBalance[0];
    dst.digitalColorBalance[1] = src.digitalColorBalance[1];
    dst.digitalColorBalance[2] = src.digitalColorBalance[2];
    dst.analogColorBalance[0] = src.analogColorBalance[0];
    dst.analogColorBalance[1] = src.analogColorBalance[1];
    dst.analogColorBalance[2] = src.analogColorBalance[2];
    dst.headConfiguration[0] = src.headConfiguration[0];
    dst.headConfiguration[1] = src.headConfiguration[1];
    dst.headConfiguration[2] = src.headConfiguration[2];
    dst.bayerMux = src.bayerMux;

    super.copy(src, dst);
  }
}
