import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Adds FTP commands and transfer helpers on top of FtpClient. It also tracks an open flag, an
 * abort flag and an optional timeout thread that closes the connection.
 */
class SunXFtpClient extends FtpClient
{
	public String pwd() throws IOException
	{
		//Issue PWD command to get the remote current directory
		issueCommand("PWD");

		//Check result
		if (isValidResponse())
		{
			//Early return current directory
			String lastresp=getResponseString();
			// This drops the three-digit code and the space after it, then strips one quote from
			// each end. For example, 257 "/pub" becomes /pub.
			String curdir=lastresp.substring(4).trim();
			if (curdir.startsWith("\"")) {curdir=curdir.substring(1);}
			if (curdir.endsWith  ("\"")) {curdir=curdir.substring(0,(curdir.length()-1));}

			return curdir;
		}
		else
		{
			//Return an empty string to signify a problem
			return "";
		}
	}

	/**
	 * CDUP, MKD and DELE report true only when the reply code is 2xx.
	 */
	public boolean cdup() throws IOException
	{
		//Issue CDUP command to change to the remote parent directory
		issueCommand("CDUP");

		//Check result
		return isValidResponse();
	}

	public boolean mkdir(String dirname) throws IOException
	{
		//Issue MKD command
		issueCommand("MKD "+dirname);

		//Check result
		return isValidResponse();
	}

	public boolean deleteFile(String file) throws IOException
	{
		//Issue DELE command to delete a file on the remote filesystem
		issueCommand("DELE "+file);

		//Check result
		return isValidResponse();
	}

	//Use Rename command to allow for renaming of files, or moving them from one directory to another.
	public boolean renameFile(String oldfile, String newfile) throws IOException
	{
		//Issue RNFR command with the file to rename
		issueCommand("RNFR "+oldfile);

		//Check result
		if (isValidIntermediateResponse())
		{
			//Send renaming command
			issueCommand("RNTO "+newfile);
		}

		//Check result of the last command sent
		return isValidResponse();
	}

	//The list method is supplied only with a InputStream, so we need to open up a BufferedReader and read each line from the InputStream
	public Vector listRaw() throws IOException
	{
		//Create temporary variables
		String listingline="";
		Vector listing=new Vector();
		// Each listing line becomes one String element. The read stops when list() reaches end of
		// stream.
		BufferedReader listingread=new BufferedReader(new InputStreamReader(list()));

		//Do the reading
		while ((listingline=listingread.readLine()) != null) {listing.add(listingline);}
		listingread.close();

		//Return the listing
		return listing;
	}

	//Parse the numeric code from the last response
	public int getResponseCode() throws NumberFormatException
	{
		//The code is the first three characters of the response
		return Integer.parseInt(getResponseString().substring(0,3));
	}

	//Check whether the last response was a completion response
	public boolean isValidResponse()
	{
		// A reply that is shorter than three characters, is not numeric, or is missing ends in the
		// catch block and counts as false. For example, "226 Transfer complete" gives 226, which
		// is true.
		try
		{
			//Successful response qualifies when the code is [200-300)
			int rc=getResponseCode();
			return ((rc>=200) && (rc<300));
		}
		catch (Exception e)
		{
			//Problem, so not a valid response, return false
			return false;
		}
	}

	//Add a non-complete version of the isValidResponse method for when the command has returned an intermediate status
	public boolean isValidIntermediateResponse()
	{
		// A 350 reply, as sent after RNFR, falls in this range.
		try
		{
			//Intermediate response qualifies when the code is [300-400)
			int rc=getResponseCode();
			return ((rc>=300) && (rc<400));
		}
		catch (Exception e)
		{
			//Problem, so not a valid response, return false
			return false;
		}
	}

	//Expose issueCommand to other classes
	public int issueRawCommand(String command) throws IOException
	{
		// This returns the reply code from issueCommand without checking it.
		return issueCommand(command);
	}

	//All files are downloaded in a binary mode
	public boolean downloadFile(int blocksize, String rpccmd, String output_file) throws IOException
	{
		//Variable declaration
		byte readbuf[]=new byte[blocksize];
		int actual_size=0;
		abortflag=false;

		//Open the remote file for reading
		BufferedInputStream rin=new BufferedInputStream(get(rpccmd));

		//Open the local file for writing
		FileOutputStream fout=new FileOutputStream(output_file);

		// The read runs before the abort check, so the block read when the flag is seen is not
		// written. blocksize must be above zero, because zero gives endless zero-length reads and
		// a negative value throws. The method returns true whether the transfer ends at end of
		// stream or by abort.
		while ((actual_size=rin.read(readbuf))>=0 && !abortflag)
		{
			//Save data
			fout.write(readbuf,0,actual_size);
		}

		//Close the files
		fout.close();
		rin.close();

		//If finished normally, will return true
		return true;
	}

	//All files are uploaded in a binary mode
	public boolean uploadFile(int blocksize, String input_file, String rpccmd) throws IOException
	{
		//Variable declaration
		byte writebuf[]=new byte[blocksize];
		int actual_size=0;
		abortflag=false;

		//Open the local file for reading
		FileInputStream fin=new FileInputStream(input_file);

		//Open the remote file for writing
		BufferedOutputStream rout=new BufferedOutputStream(put(rpccmd));

		while ((actual_size=fin.read(writebuf))>=0 && !abortflag)
		{
			//Send this block of data
			rout.write(writebuf,0,actual_size);
		}

		//Close the connections
		fin.close();
		// Closing rout flushes what is still buffered to the server.
		rout.close();

		//If finished normally, will return true
		return true;
	}

	//Add this flag which can be used by other classes to flag the download or upload to stop without closing the server
	private boolean abortflag=false;
	public void abortUploadDownload()
	{
		abortflag=true;
	}

	//Overload some functions so that we can mark the server as opened / closed.
	private boolean serveropen=false;
	/**
	 * openServer sets the flag only after the parent call succeeds, so a failed open leaves it
	 * false. closeServer clears it before the parent call.
	 */
	public boolean isServerOpen()
	{
		return serveropen;
	}
	//Overload the closeServer command
	@Override
	public void closeServer() throws IOException
	{
		//Update the server state
		serveropen=false;

		//Call the original command
		super.closeServer();
	}
	//Overload the string version of openServer command
	@Override
	public void openServer(String host) throws IOException
	{
		//Call the original command
		super.openServer(host);

		//Update the server state
		serveropen=true;
	}
	//Overload the int + string version of openServer command
	@Override
	public void openServer(String host,int port) throws IOException
	{
		//Call the original command
		super.openServer(host,port);

		//Update the server state
		serveropen=true;
	}

	//Add a timeout class so that we can stop requests to a remote FTP server that take too long, closing the server when the time is up
	class Timeout extends Thread
	{
		//Add a copy of the method variables
		int millisecs;

		//Constructor, save the arguments
		public Timeout(int timeoutmillisecs)
		{
			//Call the main thread constructor
			super();

			millisecs=timeoutmillisecs;
		}

		//Run method
		@Override
		public void run()
		{
			//Set the thread priority to low
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			//Save the current time
			long start=System.currentTimeMillis();

			//Check the current time until we reach the timeout
			long now=0;
			// The thread wakes at least every 100 ms to see whether endTimeout has cleared the
			// timeout field. For example, 250 ms sleeps 100, 100 and then 50 ms.
			while ((start+millisecs)>(now=System.currentTimeMillis()))
			{
				//Allow this thread to sleep a short amount of time
				try
				{
					Thread.sleep((int)Math.min(100,(start+millisecs)-now));
				}
				catch (InterruptedException e)
				{

				}

				//Check if the timeout has been set to null, which means this thread can break the wait loop
				if (timeout==null)
				{
					//Simply return
					return;
				}
			}

			try
			{
				// timedout is set only when an open connection is closed without an IOException.
				if (isServerOpen())
				{
					//Abort any running file transfers or server requests
					abortUploadDownload();

					//Time's up, so we can close the server connection and mark it as not open (in case it is open)
					closeServer();

					//Mark a timeout as having occurred
					timedout=true;
				}
			}
			catch (IOException e)
			{
			
			}
		}
	}

	//Add timeout class object
	private Timeout timeout=null;
	private boolean timedout=false;
	public void startTimeout(int millisecs)
	{
		// Only one Timeout thread runs at a time. A second start while one is pending is ignored.
		synchronized (this)
		{
			//The timeouts cannot overwrite each other
			if (timeout==null)
			{
				//Create the timeout
				timeout=new Timeout(millisecs);

				//Start the timeout
				timeout.start();
			}
		}
	}
	/**
	 * The interrupt cuts the sleep short, and join waits for the thread to exit. Once this
	 * returns, that thread cannot close the connection.
	 */
	public void endTimeout()
	{
		//Save the timeout in a temporary variable
		Timeout tmpTimeout=timeout;

		//Check flag
		if (tmpTimeout!=null)
		{
			try
			{
				//Set the timeout to null
				timeout=null;

				//Interrupt the timeout
				tmpTimeout.interrupt();

				//Check in on this thread, it will unblock from the sleep command and break out of the loop if needs be
				tmpTimeout.join();
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	public boolean didTimeout()
	{
		return timedout;
	}
}
