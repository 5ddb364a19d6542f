import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.util.Vector;

/**
 *  Collect script lines and write them to file.
 */
class MuiScriptRecord implements MuiScriptRecorder
{
	/**
	 * When set, windowMoved posts are dropped.
	 */
	public    boolean         ignoreMove = false;
	/**
	 *  Ignore window RESIZE but NOT move.
	 */
	public    boolean         ignoreResized = false;
	/**
	 *  Whether increment/decrement values in numeric input fields
	 *  are recorded as relative.
	 */
	public    boolean         incdecIsRelative = false;

	/**
	 *  Whether file browsing is recorded as interactive.
	 */
	public    boolean         fileBrowseIsInteractive = false;
	/**
	 *  Whether file entries are recorded by name only.
	 */
	public    boolean         fileEntryIsNameOnly = false;
	/**
	 *  Where to write the data to
	 */
	protected MoiScriptWriter msw;
	/**
	 *  Last parent's component
	 */
	protected Component       lastInWindow;
	/**
	 *  Last event type
	 */
	protected String          lastType;
	/**
	 *  Last event label
	 */
	protected String          lastLabel;
	/**
	 *  Last value 1
	 */
	protected Object          lastValue1;
	/**
	 *  Last value 2
	 */
	protected Object          lastValue2;

	/**
	 *  The last IO exception that occurred while writing, null if none.
	 */
	private   IOException     lastIOException = null;

	/**
	 *  Constructor, must have a pathname
	 *  @exception java.io.IOException if the file cannot be created
	 */
	public MuiScriptRecord(String pathName)
	throws
		  IOException
	{
		msw = new MoiScriptWriter(pathName, false);
	}

	/**
	 *  Constructor
	 *  @exception java.io.IOException if the file cannot be created
	 */
	public MuiScriptRecord(MoiScriptWriter writer)
	throws
		  IOException
	{
		// destruct() and finalize() destroy this writer, including one passed in here.
		msw = writer;
	}

	/**
	 *  @return whether increment/decrement values are recorded as relative
	 */
	public boolean isIncDecRelative()
	{
		return incdecIsRelative;
	}

	/**
	 *  @return whether file browsing is recorded as interactive
	 */
	public boolean isFileBrowseInteractive()
	{
		return fileBrowseIsInteractive;
	}

	/**
	 *  @return whether file entries are recorded by name only
	 */
	public boolean isFileEntryNameOnly()
	{
		return fileEntryIsNameOnly;
	}

	/**
	 *  Destructor
	 */
	public synchronized void destruct()
	{
		if(msw != null)
		{
			msw.destruct();
		}
	}

	/**
	 *  Finalizer
	 */
	protected void finalize()
	throws
		  Throwable
	{
		destruct();
		super.finalize();
	}

	public synchronized void addModalized(MuiDialog dlg, boolean on)
	{
		post
			( dlg
			, "windowModalize"
			, ""
			, new RefBoolVar(on)
			, null/*value2*/);
	}

	/**
	 *  Add a timed pause.
	 */
	public synchronized void addTimedPause(double time)
	{
		try
		{
			msw.writeChars("MuiScript.apply(");
			msw.writeLong(1); //  nPath
			msw.writeChar(',');
			  // Pauses are recorded with a one-window path naming the first window in
			  // MuiAWT.windowList, which must not be empty.
			  msw.writeString(((MuiWindow)MuiAWT.windowList.elementAt(0)).getScriptTitle());
			msw.writeChar(',');
			msw.writeString("MuiScriptTimedPause");
			msw.writeChar(',');
			msw.writeString("");
			msw.writeChar(',');
			msw.writeLong(1);
			msw.writeChar(',');
			msw.writeObject(new RefDblVar(time));
			msw.writeChars(");" + msw.lineseparator);
		}
		catch(IOException e)
		    { lastIOException = e; }
	}

	/**
	 *  Add a pause dialog.
	 *
	 *  @param message the message to be displayed at pause
	 *  @param askPause flag recorded with the pause
	 */
	public synchronized void addPauseDialog(String message, boolean askPause)
	{
		try
		{
			msw.writeChars("MuiScript.apply(");
			msw.writeLong(1); //  nPath
			msw.writeChar(',');
			  msw.writeString(((MuiWindow)MuiAWT.windowList.elementAt(0)).getScriptTitle());
			msw.writeChar(',');
			msw.writeString("MuiScriptPauseDialog");
			msw.writeChar(',');
			msw.writeString("");
			msw.writeChar(',');
			// Two values follow: the askPause flag, then the message.
			msw.writeLong(2); // 2 values
			msw.writeChar(',');
			msw.writeObject(new RefBoolVar(askPause));
			msw.writeChar(',');
			msw.writeString(message);
			msw.writeChars(");" + msw.lineseparator);
		}
		catch(IOException e)
		    { lastIOException = e; }
	}

	/**
	 *  Add a comment line
	 */
	public void addCommentLine(String pathName)
	{
		try
		{
			msw.writeChars("//  ");
			msw.writeChars(pathName);
			msw.writeChars(msw.lineseparator);
		}
		catch(IOException e)
		    { lastIOException = e; }
	}

	/**
	 *  No values posted
	 */
	public void post(Component parent, String type, String label)
	{
		post(parent, type, label, null, null, null);
	}

	/**
	 *  Post one value
	 */
	public void post(Component parent, String type, String label, Object value1)
	{
		post(parent, type, label, value1, null, null);
	}

	/**
	 *  Post two values
	 */
	public void post(Component parent, String type, String label, Object value1, Object value2)
	{
		post(parent, type, label, value1, value2, null);
	}

	/**
	 *  Post an event report
	 *
	 *  @param parent the parent component for which this report applies
	 *  @param type the named type of action to perform
	 *  @param label the identifier of the report
	 *  @param value1 first value or null
	 *  @param value2 second value or null
	 *  @param value3 third value or null
	 */
	public synchronized void post
		( Component parent
		, String    type
		, String    label
		, Object    value1
		, Object    value2
		, Object    value3
		)
	{
		//  Ignore empty reports
		if( label == null || parent == null )
			return;

		// type must not be null; only label and parent are checked.
		if(ignoreMove && type.equals("windowMoved"))
			return; // Ignore moved events

		if(ignoreResized && type.equals("windowResized"))
			return; // Ignore resized events

		//  Skip repeated resize reports with the same size for the same window.
		if  (
		    	type.equals("windowResized") &&
		    	lastInWindow != null
		    &&
		    	lastInWindow == parent
		    )
		{
			// A resize for the same window, with the same label and the same two integer values as
			// the last recorded post, is dropped.
			if  (
				lastType != null &&
				lastType.equals(type) &&
				lastLabel != null &&
				lastLabel.equals(label) &&
				lastValue1 != null &&
				lastValue1 instanceof RefInt &&
				lastValue2 != null &&
				lastValue2 instanceof RefInt &&
				value1 != null &&
				lastValue1 instanceof RefInt &&
				value2 != null &&
				lastValue2 instanceof RefInt &&
				((RefInt)lastValue1).get() == ((RefInt)value1).get() &&
				((RefInt)lastValue2).get() == ((RefInt)value2).get()
			)
			return; // Ignore multiple equal events
		}

		// The last-post fields are updated before the window checks, so a post dropped below still
		// counts for the duplicate test.
		lastInWindow = parent;
		lastType = type;
		lastLabel = label;
		lastValue1 = value1;
		lastValue2 = value2;
		//  Find top frame
		Component topWindow =
			(parent instanceof Window)
		?
			parent
		:
			AwtX.parentWindowOf(parent);
		// Posts with no enclosing window, or inside a modal dialog, are not recorded.
		if( topWindow == null )
			return;
		//  Only keep track of non-modal windows.
		if(
			(topWindow instanceof Dialog)
		&&
			((Dialog)topWindow).isModal()
		)
			return;
		//  Create a list with the window sequence from top to way down to parent.
		Vector actionPath = new Vector();
		while( topWindow != null ) // Through hierarchy of windows to top window
		{
			// If any window in the chain is not a MuiWindow, the whole post is dropped.
			if( !(topWindow instanceof MuiWindow) ) return;
			actionPath.addElement(((MuiWindow)topWindow).getScriptTitle());
			if( topWindow instanceof MuiDialog)
			{
				topWindow = ((MuiDialog)topWindow).getFrame();
			}
			else if( topWindow instanceof MuiFrame )
			{
				topWindow =  ((MuiFrame)topWindow).getParentFrame();
			}
			else
			{
				break;
			}
		}
		//  Write to file
		try
		{
			msw.writeChars("MuiScript.apply(");
			msw.writeLong(actionPath.size()); //  nPath
			msw.writeChar(',');
			// actionPath runs from the innermost window outwards, so writing it backwards puts the
			// outermost frame first. For example, frame F holding dialog D gives the count 2, then
			// F, then D.
			for(int w=actionPath.size(); --w >= 0;)
			{
				msw.writeString((String)actionPath.elementAt(w));
				msw.writeChar(',');
			}
			msw.writeString(type);
			msw.writeChar(',');
			msw.writeString(label);
			msw.writeChar(',');
			// An index array is written as its length and then each index, so {3,5} gives 2,3,5;
			// value2 and value3 are not written.
			if( value1 instanceof RefIntegers )
			{
				//  Special integer array report, record in range values.
				long [] indices = ((RefIntegers)value1).getLongs();
				msw.writeLong(indices.length);
				msw.writeChar(',');
				for(int i = 0; i < indices.length; ++i)
				{
				    msw.writeLong(indices[i]);
					if( i < indices.length-1 )
						msw.writeChar(',');
				}
			}
			else
			{
				//  Normally just write values
				msw.writeLong
					( (value1 == null)?
						0
					:
					(value2 == null)?
						1
					:
					(value3 == null)?
						2
					:
						3)
				;
				// Values are written only up to the first null, to match the count. A null value1
				// with value2 set writes 0 and no values.
				if( value1 != null )
				{
					msw.writeChar(',');
					msw.writeObject(value1);
					if( value2 != null )
					{
						msw.writeChar(',');
						msw.writeObject(value2);
						if( value3 != null )
						{
							msw.writeChar(',');
							msw.writeObject(value3);
						}
					}
				}
			}
			msw.writeChars(");" + msw.lineseparator);
		}
		catch(IOException e)
		    { lastIOException = e; }
	}

	/**
	 *  @return the last exception that may have occurred while writing.
	 *  The exception is reset to null.  null means no error.
	 */
	public IOException getLastException()
	{
		// Write errors are kept rather than thrown; reading one here clears it, so each error is
		// returned once.
		IOException exception = lastIOException;
		lastIOException = null;
		return exception;
	}
}  //  End class
