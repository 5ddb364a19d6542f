/*
 * Implements MuiErrorLog like ErrorLog, but every posting call passes 2 as a leading argument to
 * ErrLog and returns ErrLog's String result to the caller, not null. Plain methods such as
 * postError use the numbered ErrLog overloads here too, while ErrorLog calls the overloads without
 * a number. contextToTitle forwards exactly as in ErrorLog.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* ErrorLogText implements MuiErrorLog by routing MuiErrorLog
* requests somewhere, bidirectionally.
*/
class ErrorLogText
	implements MuiErrorLog
{
	/**
	* @see MuiErrorLog#postErrorECS
	*/
	public String postErrorECS(MuiErrorContext context, Frase mesg)
	{
		// Returns ErrLog's String result to the caller.
		return (ErrLog.postErrorECS(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postWarningECS
	*/
	public String postWarningECS(MuiErrorContext context, Frase mesg)
	{
		return (ErrLog.postWarningECS(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postAdviseECS
	*/
	public String postAdviseECS(MuiErrorContext context, Frase mesg)
	{
		return (ErrLog.postAdviseECS(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postError
	*/
	public String postError(MuiErrorContext context, Frase mesg)
	{
		// Uses the numbered overload that ErrorLog calls without a number.
		return (ErrLog.postError(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postWarning
	*/
	public String postWarning(MuiErrorContext context, Frase mesg)
	{
		return (ErrLog.postWarning(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postAdvise
	*/
	public String postAdvise(MuiErrorContext context, Frase mesg)
	{
		return (ErrLog.postAdvise(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postAppError
	*/
	public String postAppError(MuiErrorContext context, String mesg)
	{
		return (ErrLog.postAppError(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postIOError
	*/
	public String postIOError(MuiErrorContext context, String mesg)
	{
		return (ErrLog.postIOError(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postLog
	*/
	public String postLog(MuiErrorContext context, String mesg)
	{
		return (ErrLog.postLog(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#postTipStory
	*/
	public String postTipStory(MuiErrorContext context, Frase tip)
	{
		return (ErrLog.postTipStory(2, context, tip));
	}

	/**
	* @see MuiErrorLog#post(MuiErrorContext, Exception)
	*/
	public String post(MuiErrorContext context, Exception ex)
	{
		// Overloads resolve by static type, so an IOException passed as Exception arrives here.
		return (ErrLog.post(2, context, ex));
	}

	/**
	* @see MuiErrorLog#post(MuiErrorContext, IOException)
	*/
	public String post(MuiErrorContext context, IOException ex)
	{
		return (ErrLog.post(2, context, ex));
	}

	/**
	* @see MuiErrorLog#postFile(MuiErrorContext, IOException, String)
	*/
	public String postFile(MuiErrorContext context, IOException ex, String filename)
	{
		return (ErrLog.postFile(2, context, ex, filename));
	}

	/**
	* @see MuiErrorLog#postFile(MuiErrorContext, FileNotFoundException, String)
	*/
	public String postFile(MuiErrorContext context, FileNotFoundException ex, String filename)
	{
		// FileNotFoundException arguments take this version over the IOException one.
		return (ErrLog.postFile(2, context, ex, filename));
	}

	/**
	* @see MuiErrorLog#postFileOpen
	*/
	public String postFileOpen(MuiErrorContext context, FileNotFoundException ex, String filename)
	{
		return (ErrLog.postFileOpen(2, context, ex, filename));
	}

	/**
	* @see MuiErrorLog#postFileCreate(MuiErrorContext, FileNotFoundException, String)
	*/
	public String postFileCreate(MuiErrorContext context, FileNotFoundException ex, String filename)
	{
		return (ErrLog.postFileCreate(2, context, ex, filename));
	}

	/**
	* @see MuiErrorLog#postTraceRD
	*/
	public String postTraceRD(MuiErrorContext context, String mesg)
	{
		return (ErrLog.postTraceRD(2, context, mesg));
	}

	/**
	* @see MuiErrorLog#contextToTitle
	*/
	public String contextToTitle(MuiErrorContext context)
	{
		// Same result as ErrorLog.contextToTitle, with no leading number.
		return (ErrLog.contextToTitle(context));
	}

}

/* EOF */
