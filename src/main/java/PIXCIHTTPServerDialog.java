/*
 * Serves the current image of one video image object as a JPEG over a minimal HTTP server on a
 * fixed port, in a background thread that the constructor starts. run() loops with a one-second
 * accept timeout so that it notices thrdflag, which stopp() sets before interrupting and joining
 * the thread. dispose() unregisters the watcher and stops the thread; it is called by the dialog
 * itself when the image object reports flag 0x100 or 0x800. Each request writes a temporary JPEG
 * file, reads it back into memory and sends it, and the finally block then closes the socket and
 * stream, destroys the image and deletes the file.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
*	Dialog window for HTTP server.
**/

class PIXCIHTTPServerDialog extends MuiDialog 
	implements MuiInputee, Runnable, ImageVatcher
	{
	Kpxlib			pxlib;
	VideoImageObj		imageobj;
	ImageVorkerVideo	imagevorker;
// worker thread
	volatile boolean	thrdflag = false;
	volatile Thread		thrd;
	/**
	 * If the port is already bound, the ServerSocket constructor throws IOException; this is
	 * logged and the thread ends without serving.
	 */
	final int		PORT = 81;
/**
*	Constructor.
*
*	@param	frame		parent frame.
*	@param	pxlib		imaging library handle.
*	@param	imageobj	image object.
*	@param	imagevorker	image viewer.
**/
	public PIXCIHTTPServerDialog(
			MuiFrame frame,
			Kpxlib pxlib,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker)
		{
		super(frame, ""+imageobj.getName() 
			+ eTcs()
			+ "HTTP Server",
			false,
			100);

		MoiFrases	frases = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(),
				frases,
				"HTTP Server");
		this.pxlib		= pxlib;
		this.imageobj		= imageobj;
		this.imagevorker	= imagevorker;
		this.imageobj.addVatcher(this);
		setDefaultLocation();
		setVisible(true);
		// The thread starts only after all fields are assigned and the watcher is registered,
		// because run() reads imageobj and imagevorker.
		thrd =
			new Thread(
				MuiSystem.theProcessThreadGroup(),
				this);
					
		thrd.start();
		}
/**
*	Disconnect itself.
**/
	public void dispose()
		{
		if (imageobj != null)
			imageobj.removeVatcher(this);
		stopp();
		super.dispose();
		}
/**
*	Stop thread.
**/
	private synchronized void stopp() 
		{
	 	// The flag is set before the interrupt, so the loop exits at its next check, at the latest
	 	// after one accept timeout.
	 	thrdflag = true;
	 	if (thrd != null)
			{
 			try	{
 				thrd.interrupt();
 				thrd.join();
 				}
 			catch (NullPointerException e) {}
 			catch (InterruptedException e) {}
 			thrd = null;
			}
		}
/**
*	Wait for and process web browsers.
**/
	public void run()
		{

		ServerSocket server = null;

		try
			{
			server = new ServerSocket(PORT);
		
			// A one-second accept timeout raises SocketTimeoutException, which is caught silently,
			// so thrdflag is rechecked about once a second.
			server.setSoTimeout(1000);
			while(thrdflag == false)
				{

				// Create a client socket, with a
				// timeout specification
				Socket	client		= null;
				String	tempfilename	= null;
				Jpximage	pximage		= null;
				FileInputStream	in		= null;

				try {

					client	= server.accept();
					client.setSoTimeout(server.getSoTimeout());
			
					// Read the browser's request
					OutputStream 
						out 	= 
						new BufferedOutputStream(
						client.getOutputStream());
					InputStream  
						input 	= 
						new BufferedInputStream(
						client.getInputStream());
			
					// Parse the request
					StringBuffer browserRequest 
							= 
							new StringBuffer(80);
					int 	c;
					// Only the request line is read, ending at CR, LF, end of stream or 8192
					// characters; any header lines that follow are left unread.
					while (true)
						{
						c = input.read();
						if (c == 13 
							|| 
							c == 10 
							|| 
							c == -1)
							break;
						browserRequest.append((char)c);
						if (browserRequest.length()
							>= 8192)
							break;
						}
					System.out.println(
							browserRequest.toString());

					tempfilename	= 
						MoiFile.getUniqueTempFilename(
						XXAP.getTmpDir());
					// The image is taken from the buffer the viewer currently shows, and is
					// destructed in the finally block.
					pximage		= imageobj
						.getFilteredPximage(
							67,
							7,
							imagevorker
								.getCurrentBuffer());

					Jpximfileinfo fi =
						new Jpximfileinfo();
					fi.jpeg_quality 	= 1000;

					Jpxipl.pxio8_jpegwrite(null, pximage,
						null, tempfilename, 8, fi);

					// The array is sized from the temporary file's length, so image.length is also
					// the value sent as Content-length.
					byte[]	image	=
							new byte[(int)
								new MoiFile(tempfilename)
								.length()];
					in 	= 	new FileInputStream(
							tempfilename);
			
					int 	bytesRead 	= 
							0;
					int 	len		= 
							image.length;
					bytesRead = in.read(image, 
								bytesRead, 
								len);
			
					// HTTP/1.0 404 File Not Found	
					if (browserRequest.toString().indexOf("HTTP/")!=-1)
						{
			
						if (browserRequest.toString().indexOf("PIXCI.jpg")<0)
							{
							out.write("HTTP/1.0 404 File Not Found\r\n".getBytes("ASCII"));
							}
						else
							{
							String disp = "HTTP/1.0 200 OK\r\n"+
							"Server: XCAP V2.2\r\n"+
									"Content-length: "+Integer.toString(image.length)+"\r\n";
							out.write(
							(disp+"Content-type: image/jpeg\r\n\r\n").getBytes("ASCII"));
							}
			 
			 			}
			
					out.write(image);
					out.flush();
					}
				catch (JpxerrnoException e)
						{ ErrLog.post(this, e); }
				catch (SocketTimeoutException e)
						{ }
				catch (IOException e)
						{ ErrLog.post(this, e); }
				finally
					{
					// Close the streams and the socket
					try {
						// Cleanup runs on success, timeout and error alike, so neither the
						// temporary file nor the image outlives one request.
						if (client != null) client.close();
						if (in != null) in.close();
						}
					catch (IOException e)
						{;}
					if (pximage != null)
						pximage.destruct();
					if (tempfilename != null)
						{
						new MoiFile(tempfilename)
							.delete();
						}
					}
				}

			}
		catch (IOException e)
			{ 	ErrLog.post(this, e); 
			}
		finally
			{
			try	{
				if (server != null)
					server.close();
				}
			catch (IOException e) {}
			}
		
		}
/**
*	Responds to controls.
**/
	public void muiAction(Object muiobj, 
					Object action, Object extra)
		{
		}
/**
*	Response to image object events.
**/
	public void eventFromImageObj(ImageObj imageobj, 
				ImageObjEvent e, int level)
		{
		if ((e.flags & (0x100 | 0x800))
					!= 0)
			{
			dispose();
			}
		}
/**
*	Response to image viewer errors, events.
**/
	public void eventFromImageViewer(ImageObj imageobj,
					ImageVorker imagevorker, 
					ImageObjEvent e, int level)
		{
		}
	};
