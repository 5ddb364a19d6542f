/** Directory information for a storage device.
 *  Return value for <code>XLRGetDirectory</code> method.
 */
class XLRDirInfo {
  /** Current statically-reserved data length.
   */
	public long Length;
  /** Current extendable data length.
   */
	public long AppendLength;
  /** True when all user-allocated disk space has been consumed,
   *  in which case the next write will loop back to the beginning.
   */
	public boolean Full;

  /** True when the storage device is marked as write-protected.
   */
	public boolean WriteProtected;
}//XLRDirInfo
