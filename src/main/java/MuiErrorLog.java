/*
 * Declares the sink through which callers post advice, warnings, errors, log and trace text,
 * exceptions and file failures. Each call takes an optional MuiErrorContext, and every method
 * returns a String.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

interface MuiErrorLog
{
	/**
	 * The ECS forms take the same arguments as the plain ones that follow.
	 */
	public abstract String postAdviseECS(MuiErrorContext mec, Frase fr);
	public abstract String postWarningECS(MuiErrorContext mec, Frase fr);
	public abstract String postErrorECS(MuiErrorContext mec, Frase fr);

	public abstract String postWarning(MuiErrorContext mec, Frase fr);
	public abstract String postAdvise(MuiErrorContext mec, Frase fr);
	public abstract String postError(MuiErrorContext mec, Frase fr);

	public abstract String postAppError(MuiErrorContext mec, String emsg);
	public abstract String postIOError(MuiErrorContext mec, String emsg);
	public abstract String postLog(MuiErrorContext mec, String emsg);
	public abstract String postTipStory(MuiErrorContext mec, Frase fr);

	/**
	 * Java picks the IOException overload at compile time only when the argument's static type is
	 * IOException.
	 */
	public abstract String        post(MuiErrorContext mec, Exception ex);
	public abstract String        post(MuiErrorContext mec, IOException ex);
	/**
	 * The form without a context posts with none.
	 */
	public default String         post(Exception ex)
	{ return post((MuiErrorContext)null, ex); }

	/**
	 * The file forms add the path involved, with separate entries for open and create failures.
	 */
	public abstract String  postFile(MuiErrorContext mec, IOException e, String sPath);
	public abstract String  postFile(MuiErrorContext mec, FileNotFoundException ne, String sPath);
	public abstract String  postFileOpen(MuiErrorContext mec, FileNotFoundException e, String sPath);
	public abstract String  postFileCreate(MuiErrorContext mec, FileNotFoundException fnf, String sPath);
	public abstract String postTraceRD(MuiErrorContext mec, String emsg);

	/**
	 * Turns a context into its title text for display.
	 */
	public abstract String contextToTitle(MuiErrorContext mec);
};
