/*
 * Holds a DuncanTech class-1 camera's identity readings, three-element gain, offset, exposure and
 * digital gain arrays with gaingang, offsetgang and exposuregang beside them, and port, trigger
 * and resolution settings. equals, copy and clone each cover every field and array here and also
 * call CameraState's version. DuncanTech3100State chains onto all three of them through super.
 */
import java.io.Serializable;

class DuncanTechClass1State
  extends CameraState
  implements Serializable
{
  /**
   * The id fields have no initializer and start at 0, as does every idConfig entry.
   */
  public int idFirmware;           // CAM_RevisionNumber
  public int idTimingFPGA;         // CAM_FpgaTimingRevisionNumber
  public int idSignalFPGA;         // CAM_FpgaSignalRevisionNumber
  public int idVideoFPGA;          // CAM_FpgaVideoRevisionNumber
  public int idMemoryFPGA;         // CAM_FpgaMemoryRevisionNumber
  public int idClockType;          // CAM_DataRateClock
  public double idClockRate;       // CAM_dataRateClockNanoseconds
  // candidates for readonly state
  public int idConfig[] = new int[5];

  /**
   * gain, offset, exposure and digitalGain hold three entries each, indexed 0 to 2 by equals and
   * copy; the gang fields are separate values that those methods compare and copy on their own,
   * and nothing here links them to the arrays.
   */
  public double gain[] = {0, 0, 0};     // red readGainCamra0Alc
  public double gaingang = 0;      // ganged readGainCamra0Alc
  public int offset[] = new int[3];
  public int offsetgang = 0;
  public double exposure[] = { 50, 50, 50};    // red writeCcdShutter0SetupCamera0
  public double exposuregang = 50; // ganged writeCcdShutter0SetupCamera0
  public int digitalGain[] = {1,1,1}; // writeDigitalGainSetupCamera0
  /**
   * Four entries, indexes 0 to 3; DuncanTech3100State's constructor overwrites all four after this
   * default is set.
   */
  public int portSelect[] = {0x0072, 0x0067, 0x0062, 0x0000};
  // videoModeRegister oy, ox, table
  public int resolution = 8; // writeVideoModeCamera0
  public int triggerMode = 0x76; // orgTriggerVideoModeRegister
  public int triggerSource = 0x66; // trig<abc>SourceRegister
  public int triggerPolarity = 0x70;

  /**
   * Leaves every field at its initializer.
   */
  public DuncanTechClass1State() {
  }

  public boolean equals(CameraState obj) {
    if (obj instanceof DuncanTechClass1State)
      return equals((DuncanTechClass1State) obj);
    return false;
  }
  /**
   * Compares with ==, doubles included, so NaN in any gain or exposure never matches;
   * CameraState's equals runs only when all of these agree.
   */
  public boolean equals(DuncanTechClass1State o) {
    if (idFirmware == o.idFirmware &&   // CAM_RevisionNumber
        idTimingFPGA == o.idTimingFPGA &&
        idSignalFPGA == o.idSignalFPGA &&
        idVideoFPGA == o.idVideoFPGA &&
        idMemoryFPGA == o.idMemoryFPGA &&
        idClockType == o.idClockType &&
        idClockRate == o.idClockRate &&
        idConfig[0] == o.idConfig[0] &&
        idConfig[1] == o.idConfig[1] &&
        idConfig[2] == o.idConfig[2] &&
        idConfig[3] == o.idConfig[3] &&
        idConfig[4] == o.idConfig[4] &&

        gaingang == o.gaingang &&
        gain[0] == o.gain[0] &&
        gain[1] == o.gain[1] &&
        gain[2] == o.gain[2] &&
        offsetgang == o.offsetgang &&
        offset[0] == o.offset[0] &&
        offset[1] == o.offset[1] &&
        offset[2] == o.offset[2] &&
        exposuregang == o.exposuregang &&
        exposure[0] == o.exposure[0] &&
        exposure[1] == o.exposure[1] &&
        exposure[2] == o.exposure[2] &&
        digitalGain[0] == o.digitalGain[0] &&
        digitalGain[1] == o.digitalGain[1] &&
        digitalGain[2] == o.digitalGain[2] &&

        portSelect[0] == o.portSelect[0] &&
        portSelect[1] == o.portSelect[1] &&
        portSelect[2] == o.portSelect[2] &&
        portSelect[3] == o.portSelect[3] &&
        triggerMode == o.triggerMode &&
        triggerSource == o.triggerSource &&
        triggerPolarity == o.triggerPolarity &&
        resolution == o.resolution
        )
      return super.equals(o);
    return false;
  }
  /**
   * Gives the clone its own copies of all six arrays, so writes to one object's entries never
   * reach the other; super.clone must return this class or the cast throws.
   */
  public Object clone() {
    DuncanTechClass1State ret = (DuncanTechClass1State) super.clone();
    ret.idConfig = idConfig.clone();
    ret.exposure = exposure.clone();
    ret.gain = gain.clone();
    ret.offset = offset.clone();
    ret.digitalGain = digitalGain.clone();
    ret.portSelect = portSelect.clone();
    return ret;
  }

  /**
   * Throws IllegalArgumentException unless both arguments are DuncanTechClass1State.
   */
  public void copy(CameraState src, CameraState dst) {
    if (src instanceof DuncanTechClass1State && dst instanceof DuncanTechClass1State)
      copy((DuncanTechClass1State) src, (DuncanTechClass1State) dst);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Writes into dst's existing arrays, so each must cover the indexes used: 5 for idConfig, 4 for
   * portSelect and 3 for the rest. CameraState's copy runs last.
   */
  public void copy(DuncanTechClass1State src, DuncanTechClass1State dst) {
    dst.idFirmware = src.idFirmware;
    dst.idTimingFPGA = src.idTimingFPGA;
    dst.idSignalFPGA = src.idSignalFPGA;
    dst.idVideoFPGA = src.idVideoFPGA;
    dst.idMemoryFPGA = src.idMemoryFPGA;
    dst.idClockType = src.idClockType;
    dst.idClockRate = src.idClockRate;

    dst.idConfig[0] = src.idConfig[0];
    dst.idConfig[1] = src.idConfig[1];
    dst.idConfig[2] = src.idConfig[2];
    dst.idConfig[3] = src.idConfig[3];
    dst.idConfig[4] = src.idConfig[4];

    dst.gaingang = src.gaingang;
    dst.gain[0] = src.gain[0];
    dst.gain[1] = src.gain[1];
    dst.gain[2] = src.gain[2];

    dst.offsetgang = src.offsetgang;
    dst.offset[0] = src.offset[0];
    dst.offset[1] = src.offset[1];
    dst.offset[2] = src.offset[2];

    dst.exposuregang = src.exposuregang;
    dst.exposure[0] = src.exposure[0];
    dst.exposure[1] = src.exposure[1];
    dst.exposure[2] = src.exposure[2];

    dst.digitalGain[0] = src.digitalGain[0];
    dst.digitalGain[1] = src.digitalGain[1];
    dst.digitalGain[2] = src.digitalGain[2];

    dst.portSelect[0] = src.portSelect[0];
    dst.portSelect[1] = src.portSelect[1];
    dst.portSelect[2] = src.portSelect[2];
    dst.portSelect[3] = src.portSelect[3];

    dst.triggerMode = src.triggerMode;
    dst.triggerSource = src.triggerSource;
    dst.triggerPolarity = src.triggerPolarity;

    dst.resolution = src.resolution;
    super.copy(src, dst);
  }
}
