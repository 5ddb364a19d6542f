/** Information about a storage device.
 *  Return value for <code>XLRGetDeviceInfo</code>
 *  method.
 */
class XLRDevInfo {
  /** Model name of the board found.
   */
  public String BoardType = "";

  /** Serial number of the board.
   *  If this value is zero then the serial number is not defined.
   */
  public int SerialNum;

  /** Number of drive slots on the board.
   */
  public int NumDrives;

  /** Number of PCI buses on the board.
   */
  public int NumBuses;

  /** Maximum storage capacity of the board.
   */
  public int TotalCapacity;

  /** Maximum bandwidth for recording and playback.
   */
  public int MaxBandwidth;

  /** Bus ID for this device.
   */
  public int PciBus;

  /** Slot ID for this device.
   */
  public int PciSlot;

  /** Base address range requested by hardware.
   */
  public int BaseRange;

  /** Base address.
   */
  public int BaseAddr;

}//XLRDevInfo
