/*
 * Implements MuiErrorLog by forwarding each call to the matching static method of ErrLog and
 * always returning null, whatever ErrLog does with it. The ECS variants and postTipStory pass 0 as
 * a leading argument. The other posting methods call ErrLog overloads that take no such number.
 * contextToTitle is the only method that passes ErrLog's result back.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* ErrorLog implements MuiErrorLog by routing MuiErrorLog
* requests somewhere, uni-directionally.
*/
class ErrorLog
	implements MuiErrorLog
{

	/**
	* @see MuiErrorLog#postErrorECS
	*/
	public String postErrorECS(MuiErrorContext context, Frase mesg)
	{
		// Passes 0 as the leading number; ErrorLogText passes 2 to the same call.
		ErrLog.postErrorECS(0, context, mesg);
		// Callers always get null, so they cannot tell whether the post was shown.
		return (null);
	}

	/**
	* @see MuiErrorLog#postWarningECS
	*/
	public String postWarningECS(MuiErrorContext context, Frase mesg)
	{
		ErrLog.postWarningECS(0, context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postAdviseECS
	*/
	public String postAdviseECS(MuiErrorContext context, Frase mesg)
	{
		ErrLog.postAdviseECS(0, context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postError
	*/
	public String postError(MuiErrorContext context, Frase mesg)
	{
		// Uses the ErrLog overload without a leading number.
		ErrLog.postError(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postWarning
	*/
	public String postWarning(MuiErrorContext context, Frase mesg)
	{
		ErrLog.postWarning(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postAdvise
	*/
	public String postAdvise(MuiErrorContext context, Frase mesg)
	{
		ErrLog.postAdvise(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postAppError
	*/
	public String postAppError(MuiErrorContext context, String mesg)
	{
		ErrLog.postAppError(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postIOError
	*/
	public String postIOError(MuiErrorContext context, String mesg)
	{
		ErrLog.postIOError(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postLog
	*/
	public String postLog(MuiErrorContext context, String mesg)
	{
		ErrLog.postLog(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#postTipStory
	*/
	public String postTipStory(MuiErrorContext context, Frase tip)
	{
		ErrLog.postTipStory(0, context, tip);
		return (null);
	}

	/**
	* @see MuiErrorLog#post(MuiErrorContext, Exception)
	*/
	public String post(MuiErrorContext context, Exception ex)
	{
		// Java chooses the ErrLog overload from the static type, so this one always reaches the
		// Exception overload even for an IOException.
		ErrLog.post(context, ex);
		return (null);
	}

	/**
	* @see MuiErrorLog#post(MuiErrorContext, IOException)
	*/
	public String post(MuiErrorContext context, IOException ex)
	{
		// Callers whose argument is statically an IOException land here and reach ErrLog's
		// IOException overload.
		ErrLog.post(context, ex);
		return (null);
	}

	/**
	* @see MuiErrorLog#postFile(MuiErrorContext, IOException, String)
	*/
	public String postFile(MuiErrorContext context, IOException ex, String filename)
	{
		ErrLog.postFile(context, ex, filename);
		return (null);
	}

	/**
	* @see MuiErrorLog#postFile(MuiErrorContext, FileNotFoundException, String)
	*/
	public String postFile(MuiErrorContext context, FileNotFoundException ex, String filename)
	{
		// Same routing for FileNotFoundException arguments, which are chosen over the IOException
		// version.
		ErrLog.postFile(context, ex, filename);
		return (null);
	}

	/**
	* @see MuiErrorLog#postFileOpen
	*/
	public String postFileOpen(MuiErrorContext context, FileNotFoundException ex, String filename)
	{
		ErrLog.postFileOpen(context, ex, filename);
		return (null);
	}

	/**
	* @see MuiErrorLog#postFileCreate(MuiErrorContext, FileNotFoundException, String)
	*/
	public String postFileCreate(MuiErrorContext context, FileNotFoundException ex, String filename)
	{
		ErrLog.postFileCreate(context, ex, filename);
		return (null);
	}

	/**
	* @see MuiErrorLog#postTraceRD
	*/
	public String postTraceRD(MuiErrorContext context, String mesg)
	{
		ErrLog.postTraceRD(context, mesg);
		return (null);
	}

	/**
	* @see MuiErrorLog#contextToTitle
	*/
	public String contextToTitle(MuiErrorContext context)
	{
		// Unlike the posting methods, returns ErrLog's title.
		return (ErrLog.contextToTitle(context));
	}

}

/* EOF */
