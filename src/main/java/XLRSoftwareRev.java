/** Version information for the firmware and association DLLs.
 *  Return value for <code>XLRGetVersion</code> method.
 */
class XLRSoftwareRev {
  /** Current version of the XLR-API DLL.
   */
  public String ApiVersion = "";

  /** Date code of the XLR-API DLL.
   */
  public String ApiDateCode = "";

  /** Version of the main board firmware.
   */
  public String FirmwareVersion = "";

  /** Date code of the main board firmware.
   */
  public String FirmDateCode = "";

  /** Version of the bootmon firmware.
   */
  public String MonitorVersion = "";

  /** Version of XLRCFF (not used?).
   */
  public String XbarVersion = "";

  /** Version of ATALIB (not used?).
   */
  public String AtaVersion = "";

  /** Version of UATALIB (not used?).
   */
  public String UAtaVersion = "";

}//XLRSoftwareRev
