import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JEditorPane;

/**
 * JEditorX contains methods that use browsers and editors to display
 * HTML, PDF and text files and HTTP URLs.
 * 
 *
 */
class JEditorX 
{
	/**
	 * Built once in the static block below. {0} is the file name, and {1} is the extension for
	 * mesgXXXAssoc.
	 */
	private static Frase mesgXXXAssoc;
	private static Frase mesgURLAssoc;
	private static Frase mesgNotAdmin;
	private static Frase mesgNotRoot;
	private static Frase mesgCantBrowse;
	private static String browserListLinux[];

	static
	{
		MoiFrases mf = new MoiFrases("JEditorX");
		mesgXXXAssoc = mf.ferror(
				"Document file '{0}' can't be displayed.\n" +
				"Windows has no association or browser for {1} files.\n" +
				"Consult Windows technical support.");

		mesgURLAssoc = mf.ferror(
				"Document file '{0}' can't be displayed.\n" +
				"Windows has no association or browser for this type of file.\n" +
				"Install an Internet browser or consult Windows technical support.");

		mesgNotAdmin = mf.ferror(
				"Can't browse as (elevated) Administrator.\n" +
				"\n" +
				"Browse {0} from the desktop.");

		mesgNotRoot  = mf.ferror(
				"Can't browse as super-user.\n" +
				"\n" +
				"Browse {0} from the desktop.");

		mesgCantBrowse  = mf.ferror(
				"Can't browse {0}.");
	}

/**
 *  Browser list for Linux and Unix, tried in order.  This table serves
 *  the same function as the Windows association repository.
 */
	static
	{
		// The order matters: the first browser that starts and stays up, or exits with 0, wins.
		browserListLinux = new String [] 
		{"sensible-browser", "firefox", "htmlview", "netscape", "opera", "chromium"};
	}

	/*---------------------- browse ------------------------ */
/**
 * Find an editor/browser and ask it to browse a file.
 * @param mce the error context
 * @param owner the parent frame (NULL or MuiFrame)
 * @param filename the appropriate filename
 * @param uri the URI
 * @param mesg the message posted when Windows has no association
 * @param extension the filename extension
 * @return true|false  : success|failure
 */

	private static boolean browse (MuiErrorContext mce, MuiFrame owner,
		String filename, String uri, Frase mesg, String extension)
	{
		boolean elevatedAdmin = false;

		// Windows

		if (WinPeer.isWindows ())
		{
			// An elevated administrator skips ShellExecute and falls through to the text viewer or
			// to mesgNotAdmin.
			elevatedAdmin = WinPeer.hasWinUAC ()
				&& WinPeer.IsMemberAdminLocalGroup ();
			if (!elevatedAdmin)
			{
				try
				{
					long r = WinPeer.ShellExecute (0, null, filename, null, null);
					// ShellExecute returns a value above 32 on success and an error code below
					// that. 2 and 3 mean the file or path was not found, and 31 means there is no
					// association. Any other code falls through to the later steps.
					if ((r == 2) || (r == 3))
					{	// Not Found
						MuiSystem.theErrorLog.postError (mce, Frase.format (new Frase (MuiPathInput.mesgFileNotExist),
								new Frase (filename)));
						return false;
					}
					else if (r == 31)
					{	// No Association
						MuiSystem.theErrorLog.postErrorECS (mce, Frase.format (mesg, new Frase (filename), new Frase (extension)));
						return false;
					}
					else if (r >= 32)
						return true;
				}
				finally
				{
				}
			}
		}

		// Unix & Linux

		boolean superUser = false;

		if (WinPeer.isLinux ())
		{
			// An effective uid of 0 is root; in that case no browser is launched.
			superUser = WinPeer.geteuid () == 0;
			if (!superUser)
			{
				// try each browser in turn until process success
				// the Runtime.exec does not provide feedback as to success
				// so use a 1 second quasi timeout and process running

				for (int i = 0; i < browserListLinux.length; i++)
				{
					try
					{
						String[] cmdarray = new String [] {browserListLinux [i], uri};
						Process p = Runtime.getRuntime ().exec (cmdarray);
						if (p == null)
							continue;

						// exec gives no launch status. A process still running after one second
						// makes exitValue throw IllegalThreadStateException, which counts as
						// success. A non-zero exit ends the whole loop. An IOException, for
						// example when the browser is not installed, moves on to the next entry.
						Thread.sleep (1000);
						if (p.exitValue () != 0)
							break;
						return true;
					}
					catch (IOException e)
					{}
					catch (InterruptedException  e)
					{}
					catch (IllegalThreadStateException  e)
					{
						return true;
					}
				}
			}
		}

		// Only ".txt" gets the in-process JEditorPane viewer after the native attempts fail. The
		// pane loads uri as a URL.
		if (extension.equals (".txt"))
		{	// For simple text files, use a Java text editor.
			try
			{
				new MuiDialog (owner, filename, false, new MuiScrollPanel (new JEditorPane (uri)));
				return true;
			}
			catch (FileNotFoundException e)
			{
				ErrLog.postFileOpen (mce, e, filename);
				return false;
			}
			catch (IOException e)
			{
				ErrLog.postFile (mce, e, filename);
				return false;
			}
		}
		else
		if (elevatedAdmin)
		{
			MuiSystem.theErrorLog.postError (mce, Frase.format (mesgNotAdmin, new Frase (filename)));
			return false;
		}
		else if (superUser)
		{
			MuiSystem.theErrorLog.postError (mce, Frase.format (mesgNotRoot, new Frase (filename)));
			return false;
		}
		else
		{
			MuiSystem.theErrorLog.postError (mce, Frase.format (mesgCantBrowse, new Frase (filename)));
			return false;
		}
	}

	/*---------------------- browseHTML ------------------------ */
/**
 * Find an editor/browser and browse an HTML file
 * @param mce the error context
 * @param owner the parent frame (NULL or MuiFrame)
 * @param filename the file
 */

	public static void browseHTML (MuiErrorContext mce, MuiFrame owner,
		String filename)
	{
		String uri;

		if (filename.startsWith (File.separator))
			uri = "file://" + filename;
		else
			uri = "file:///" + filename;

		browse (mce, owner, filename, uri, mesgXXXAssoc, ".htm");
	}

	/*---------------------- browsePDF ------------------------ */
/**
 * Find an editor/browser and browse an PDF file
 * @param mce the error context
 * @param owner the parent frame (NULL or MuiFrame)
 * @param filename the file
 */

	public static void browsePDF (MuiErrorContext mce, MuiFrame owner,
		String filename)
	{
		String uri;

		if (filename.startsWith (File.separator))
			uri = "file://" + filename;
		else
			uri = "file:///" + filename;

		browse (mce, owner, filename, uri, mesgXXXAssoc, ".pdf");
	}


	/*---------------------- browseURL ------------------------ */
/**
 * Find an editor/browser and browse a Web URL
 * @param mce the error context
 * @param owner the parent frame (NULL or MuiFrame)
 * @param url the URL
 */

	public static void browseURL (MuiErrorContext mce, MuiFrame owner,
		String url)
	{
		String uri = "http://" + url + "/";
		browse (mce, owner, uri, uri, mesgURLAssoc, "url");
	}

	/*---------------------- browseText ------------------------ */
/**
 * Find an editor/browser and browse a text file
 * @param mce the error context
 * @param owner the parent frame (NULL or MuiFrame)
 * @param filename the file
 */

	public static void browseText (MuiErrorContext mce, MuiFrame owner,
		String filename)
	{
		String uri;

		if (filename.startsWith (File.separator))
			uri = "file://" + filename;
		else
			uri = "file:///" + filename;

		browse (mce, owner, filename, uri, mesgXXXAssoc, ".txt");
	}

	/*---------------------- browseHTMLorText ------------------------ */

/**
 * Find an editor/browser and browse an HTML or text file.  
 * if the HTML file cannot be browsed, then we try a text file.
 * @param mce the error context
 * @param owner the parent frame (NULL or MuiFrame)
 * @param htmlfile file named HTML
 * @param txtfile file name named txt

 */

	public static void browseHTMLorText (MuiErrorContext mce, MuiFrame owner,
		String htmlfile, String txtfile)
	{
		String uri;

		if (htmlfile.startsWith (File.separator))
			uri = "file://" + htmlfile;
		else
			uri = "file:///" + htmlfile;

		// The failed HTML attempt has already posted its error before the text file is tried.
		if (!browse (mce, owner, htmlfile, uri, JEditorX.mesgXXXAssoc, ".htm"))
		{
			if (txtfile.startsWith (File.separator))
				uri = "file://" + txtfile;
			else
				uri = "file:///" + txtfile;
			browse (mce, owner, txtfile, uri, JEditorX.mesgXXXAssoc, ".txt");
		}
	}
}
