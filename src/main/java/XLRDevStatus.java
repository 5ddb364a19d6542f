/** Each member is <code>non-zero</code> if a particular subsystem
 *  is in the state indicated by its name.
 *  <BR>A true value for SystemReady indicates that hardware detection,
 *  clock locking, and drive mode setting has completed,
 *  that all drives are communicating,
 *  and that all hardware functions are ready for use.
 *  <BR>A true value for BootmonReady indicates that
 *  the firmware is ready to process commands from the host.
 *  <BR>A true value for Recording indicates that the
 *  <code>XLRRecord</code> function has been called
 *  and the firmware is in the "ready to record" state.
 *  <BR>A true value for <code>n</code>th element of any other member indicates
 *  "Active" - that the particular operation is in process for the
 *  <code>n</code>th XLR.
 *  <BR>A true value for FifoActive indicates that the data recording system
 *  is currently in the process of copying data out of the
 *  Host-to-SSD FIFOs to the disks,
 *  or from the disks to the SSD-to-Host streaming FIFO.
 *  <BR>A true value for DriveFail indicates that the firmware is reporting a
 *  drive status error.  This error returns an unknown status
 *  in response to a disk command block.  The subsystem is assumed to have
 *  failed as reported by DriveFailNumber.
 *  This error can also be caused by a system software failure not associated
 *  with drive failure, sector reordering of the read FIFO, or the timing of
 *  data played back from the disks to the host.
 *  <BR>A true value for SysError indicates that the firmware is reporting a
 *  system status error.  This is an over-temperature error.
 *  The error code is provided by SysErrorCode.
 *  <BR>A true value for CtlrError indicates that the DMA subsystem has
 *  detected a parity error.  This could be due to a host contention error
 *  or a firmware program error when accessing the biu page registers.
 *  No subsystem has been assumed to have failed.
 *  <BR>A true value for FifoFull indicates that the host-to-SSD FIFO
 *  is full of data not yet written to disk.
 *  This will occur if records are posted at a rate that exceeds the
 *  bandwidth capability of the disks during recording or playback.
 *  This does not necessarilly indicate that a FIFO overrun has occurred.
 *  <BR>Further system details are not implemented or reported.
 */

class XLRDevStatus {

  /**
   * Length of the per-recorder arrays; valid indices are 0 to 3, index n holding the state of the
   * nth XLR.
   */
  static final int XLR_MAX_VRS = 4;

  /** The system is ready for use.
   */
  public boolean SystemReady;

  /** The firmware is ready to process commands.
   */
  public boolean BootmonReady;

  /** State is "ready to record".
   */
  public boolean Recording;

  /** Virtual recorder is active; state is either "full"
   *  or "ready to record".
   */
  public int VRActive[];

  /** Virtual recording operation is active.
   */
  public int RecordActive[];

  /** Virtual read operation is active.
   */
  public int ReadActive[];

  /** Data recording system is in the process of copying data.
   */
  public boolean FifoActive;

  /** System to which failure is assumed.
   */
  public boolean DriveFail;

  /** Drive number to which failure is assumed.
   */
  public int DriveFailNumber;

  /** System error reported by firmware.
   */
  public boolean SysError;

  /** System error code.
   */
  public int SysErrorCode;

  /** Parity error reported in system controller.
   */
  public boolean CtlrError;

  /** Host-to-SSD FIFO full.
   */
  public boolean FifoFull;

  /**
   * Allocates all three arrays, so they are never null after construction. Each element is
   * non-zero while that operation is active for its recorder and zero otherwise. An index of
   * XLR_MAX_VRS or more is out of range.
   */
  public XLRDevStatus() {
      VRActive = new int[XLR_MAX_VRS];
      RecordActive = new int[XLR_MAX_VRS];
      ReadActive = new int[XLR_MAX_VRS];
  }//<init>

}//XLRDevStatus
