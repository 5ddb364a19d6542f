/*
 * Implements MuiErrorLog by discarding everything: every posting method returns null and does
 * nothing else. contextToTitle returns an empty string. It fits wherever a log object is required
 * but no output is wanted.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

class MuiErrorLogNop
implements MuiErrorLog
{
	public String postAdviseECS(MuiErrorContext mec, Frase fr)
	{return null;}
	public String postWarningECS(MuiErrorContext mec, Frase fr)
	{return null;}
	public String postErrorECS(MuiErrorContext mec, Frase fr)
	{return null;}
	public String postWarning(MuiErrorContext mec, Frase fr)
	{return null;}
	public String postAdvise(MuiErrorContext mec, Frase fr)
	{return null;}
	public String postError(MuiErrorContext mec, Frase fr)
	{return null;}
	public String postAppError(MuiErrorContext mec, String emsg)
	{return null;}
	public String postIOError(MuiErrorContext mec, String emsg)
	{return null;}
	public String postLog(MuiErrorContext mec, String emsg)
	{return null;}
	public String postTipStory(MuiErrorContext mec, Frase fr)
	{return null;}
	/**
	 * The interface's default post(Exception) routes here, so it also yields null.
	 */
	public String post(MuiErrorContext mec, Exception exc)
	{return null;}
	public String post(MuiErrorContext mec, IOException ioe)
	{return null;}
	public String postFile(MuiErrorContext mec, IOException e, String sPath)
	{return null;}
	public String postFile(MuiErrorContext mec, FileNotFoundException ne, String sPath)
	{return null;}
	public String postFileOpen(MuiErrorContext mec, FileNotFoundException e, String sPath)
	{return null;}
	public String postFileCreate(MuiErrorContext mec, FileNotFoundException fnf, String sPath)
	{return null;}
	public String postTraceRD(MuiErrorContext mec, String emsg)
	{return null;}
	/**
	 * Unlike the posting methods, this returns "" rather than null, so callers that use the title
	 * as text get an empty string.
	 */
	public String contextToTitle(MuiErrorContext mec)
	{return "";}
};
