/**
 * Carries a Kpxdevfault alongside the error number and description handed to JpxerrnoException.
 */
class JpxdevfaultException extends JpxerrnoException {

Kpxdevfault fault;


public JpxdevfaultException(int _jpxerrno, String _description, Kpxdevfault _fault)
   {
   super(_jpxerrno,_description);
   this.fault=_fault;
   }
}
