/**
 * Holds an XLR error code and function name; the message comes from XLRGetErrorMessage.
 */
class XLRException extends Exception {
  int err;
  String func;

  public XLRException(int _err, String _func) {
    super(XLRPeer.XLRGetErrorMessage(_err));
    err = _err;
    func = _func;
  }//<init>

}//XLRException
