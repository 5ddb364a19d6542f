/**
 * Carries an error code and a function name. Codes -4 and -24 get fixed cancel and timeout
 * messages, and any other code gets an empty message.
 */
class NetXException extends Exception
{
	public static final int ERRBREAK = -4;
	public static final int ERRTIMEOUT = -24;
	static final String mesgBreak = "Canceled by user";
	static final String mesgTimeout = "Canceled after time out";
	
	int err;
	String func;
		
	public NetXException(int er, String fn)
	{
		super( (er == ERRBREAK) ? mesgBreak : 
		       (er == ERRTIMEOUT) ? mesgTimeout : "" );
		err = er;
		func = fn;
	}
}
