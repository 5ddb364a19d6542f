/**
 * Incoming mail (or FTP) login: server, account and password, as edited by MuiPOPInput.
 */
class MoiPOP implements Cloneable
{
	public MoiPOP ()
	{
		// Same values as the field initializers, so a new object never holds null fields.
		server = "";
		account = "";
		password = "";
	}

	/**
	 * Shallow copy. The class is Cloneable, so the catch cannot run.
	 */
	public Object clone ()
	{
	MoiPOP obj;
		try {
			// The copy shares the String values; assigning a field on the copy leaves the original
			// unchanged.
			obj = (MoiPOP)super.clone ();
		} catch (CloneNotSupportedException e) {
			throw (new InternalError ());
		}
		return (obj);
	}

	String server = "";
	String account = "";
	String password = "";
}
