import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Dialog that waits for a script file to appear, plays it and then deletes it.
 */
class MuiScriptPlayRC
extends          MuiDialog
implements       Runnable
,                MuiInputee
{
	protected MuiStdBtn btn_std;

		//  GUI:
	protected MuiOnInput on_logtrace;
	protected MuiOnInput on_ignoremove;
	protected MuiOnInput on_ignoreinactive;
	protected MuiOnInput on_runasync;
	protected MuiOnInput on_renamedialog;
	protected MuiOnInput on_endwaitasync;
	protected MuiOnInput on_ignoreresize;
	protected MuiOnInput on_ignorevisible;
	protected MuiNumInput ni_delayA;
	protected MuiNumInput ni_slowop;
	protected MuiFileInput fi_pathname;
	protected MuiTextInput txt_status;

		//  Process control:
	protected Thread thrd;
	/**
	 * Volatile because the waiting thread reads it without holding the dialog lock.
	 */
	protected volatile boolean thrdflag = false;

		//  Translations:
	protected String mesgWaiting;
	protected String mesgRunning;
	protected String mesgOpening;
	protected String mesgDelete;

		//  Script to action runner
	protected MuiScriptApply apply;            // Started when the file appears

		//  User options:
	protected MuiScriptPlayOptions options;

	public MuiScriptPlayRC(MuiFrame parent, String headline)
	{
		// Modeless, so other windows stay usable while this dialog waits for a file.
		super(parent, headline, false/*modeless*/, 100);

		MoiFrases frases = new MoiFrases(getClass());
		setTitle(frases, headline);

		//  Options
		options = new MuiScriptPlayOptions();

		fi_pathname = new MuiFileInput(
			this/*parent*/
		,  this/*specifications*/
		,  new RefStringVar("")/*theVar*/
		, frases
		, "Wait, Play & Delete File"
		, null
		, null/*id*/
		, null/*full window*/
		,  true/*force suffix*/
		,  MuiStyle.strWidth
		,  4/*max lines*/
		,  1/*min lines*/
		,  0/*max chars*/
		, ".scr"/*filename suffix*/
		, MuiSystem.theDefaultScriptDirectory
		);

		on_logtrace = new MuiOnInput(
			this/*parent*/
		,
			new RefIntBoolVar(options.logTrace)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Log Trace"
		,  true/*enable*/
		,  true/*label on right*/
		,  2048
		);
		on_logtrace.setTip(
			frases
		, "Select whether each executable line of the script is posted to the Message Log."
		);

		on_ignoremove = new MuiOnInput(
			this/*parent*/
		,
			new RefIntBoolVar(options.ignoreMove)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Ignore Window Move"
		,  true/*enable*/
		,  true/*label on right*/
		,  2048
		);
		on_ignoremove.setTip(
			frases
		, "Select whether window movements, recorded into the script, are ignored."
		);

		on_ignoreresize = new MuiOnInput(
			this/*parent*/
		,
			new RefIntBoolVar(options.ignoreResize)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Ignore Window Resize"
		,  true/*enable*/
		,  true/*label on right*/
		,  2048
		);
		on_ignoreresize.setTip(
			frases
		, "Select whether window resizing, recorded into the script, is ignored."
		);

		on_ignorevisible = new MuiOnInput(
			this/*parent*/
		,
			new RefIntBoolVar(options.ignoreVisible)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Ignore Window Show/Hide"
		,  true/*enable*/
		,  true/*label on right*/
		,  2048
		);

		on_runasync = new MuiOnInput(
				 this/*parent*/
				,
				new RefIntBoolVar(options.runAsync)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Wait for Processing"
		, false/*enable*/
		,  true/*label on right*/
		,  2048
		);
		on_runasync.setTip(
			frases
		, "Select whether the script will wait for each processing operation to complete before continuing execution."
		);

		on_endwaitasync = new MuiOnInput(
				this/*parent*/
				,
				new RefIntBoolVar(options.endWaitAsync)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "End Wait for Processing"
		,  true/*enable*/
		,  true/*label on right*/
		,  2048
		);
		on_endwaitasync.setTip(
			frases
		, "Select whether at the end of the script to wait for all processing operations to complete."
		);

		on_renamedialog = new MuiOnInput(
				this/*parent*/
				,
				new RefIntBoolVar(options.renameDialog)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Rename Dialog w. File Name"
		, false/*enable*/
		,  true/*label on right*/
		,  2048
		);

		on_ignoreinactive = new MuiOnInput(
				this/*parent*/
				,
				new RefIntBoolVar(options.ignoreInactive)
		,  -1/*mtr*/
		,   1/*id*/
		, frases
		, "Ignore 'Inactive Item' Error"
		,  true/*enable*/
		,  true/*label on right*/
		,  2048
		);
		on_ignoreinactive.setTip(
			frases
		, "Select whether applying a script to an inactive item causes an error and halts the script."
		);


		ni_delayA = new MuiNumInput(
			this/*parent*/
		, frases
		, "Delay each Action"
		, null
		, new RefDblVar(options.delayEachAction) // Read and write current status
		, new MoiConstraintDbl(0.0, 10000.0)
		, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0, 6/*szW*/, 4/*szP*/, 2/*ndp*/)
		, new MoiIncDecDbl(1.0)
		, MuiStyle.intWidth
		, 4259840
		);

		ni_slowop = new MuiNumInput(
			this/*parent*/
		, frases
		, "Slow Processing Warning"
		, null
		, new RefDblVar(options.slowOperation) // Read and write current status
		, new MoiConstraintDbl(0.0, 3.1536e+11)
		, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0, 6/*szW*/, 4/*szP*/, 2/*ndp*/)
		, new MoiIncDecDbl(1.0)
		, MuiStyle.intWidth
		, 4259840
		);

		//  Status:
		txt_status = new MuiTextInput(
			null/*parent*/
		, frases
		, "Status"
		, new RefStringVar("")
		, MuiStyle.intWidth/*maxWidth*/
		, false/*editable*/
		, 3
		);

		//  Run, Stop & Close
		btn_std = new MuiStdBtn(
			this/*ItemListener*/
		, 16418
		);

		//  Translations:
		mesgWaiting = frases.xyz("Waiting", "script status");
		mesgRunning = frases.xyz("Running", "script status");
		mesgOpening = frases.xyz("Opening", "script status");
		mesgDelete =
			frases.error("Unable to delete: {0}, Error code: {1}")
		;

		//  Positioning:
		MuiBoxN box_owp = new MuiBoxN("", new GridBagLayout());

		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   3, 1, GridBagConstraints.WEST, fi_pathname);

		AwtX.gridBagAdd(box_owp, 2/*x*/, -1/*y*/,   1, 1, GridBagConstraints.EAST, ni_delayA, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_owp, 2/*x*/, -1/*y*/,   1, 1, GridBagConstraints.EAST, ni_slowop);

		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   1, 1, GridBagConstraints.WEST, on_ignoremove, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   1, 1, GridBagConstraints.WEST, on_ignoreresize);
		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   1, 1, GridBagConstraints.WEST, on_runasync);
		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   1, 1, GridBagConstraints.WEST, on_endwaitasync);
		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   1, 1, GridBagConstraints.WEST, on_ignoreinactive);
		AwtX.gridBagAdd(box_owp, 0/*x*/, -1/*y*/,   1, 1, GridBagConstraints.WEST, on_logtrace);

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, box_owp);
		swingAdd(BorderLayout.CENTER, new MuiBox1("", new MuiFlowPanel(txt_status)));
		swingAdd(BorderLayout.SOUTH, new MuiBox1("", btn_std));

		// Enable states follow the options before pack(), and reset() sets the button colours
		// before the dialog is shown.
		setMuiDisable();
		pack();
		reset();

		setDefaultLocation();
		setVisible(true);
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - -  -

	/**
	 *  Get the user-input into variables.
	 */
	protected void getMuiInput()
	{
		// The int cast drops the fractional part, so 2.75 is stored as 2.
		options.delayEachAction = (int)((RefDbl)ni_delayA.getTheVar()).get();
		options.slowOperation = (int)((RefDbl)ni_slowop.getTheVar()).get();
		options.logTrace = on_logtrace.getTheVar().get() != 0;
		options.ignoreMove = on_ignoremove.getTheVar().get() != 0;
		options.ignoreInactive = on_ignoreinactive.getTheVar().get() != 0;
		options.ignoreResize = on_ignoreresize.getTheVar().get() != 0;
		options.ignoreVisible = on_ignorevisible.getTheVar().get() != 0;
		options.runAsync = on_runasync.getTheVar().get() != 0;
		options.renameDialog = on_renamedialog.getTheVar().get() != 0;
		options.endWaitAsync = on_endwaitasync.getTheVar().get() != 0;
	}

	/**
	 *  Set GUI enable/disable per user options.
	 */
	protected void setMuiDisable()
	{
		// The slow-processing warning applies only when operations are awaited, either at each
		// step or at the end of the script.
		ni_slowop.setActive( !options.runAsync || options.endWaitAsync, 0);
	}

	/**
	 *  Reset the button colors, enable the file input and clear the status.
	 */
	protected synchronized void reset()
	{
		btn_std.setForeground1(MuiStdBtn.STOP, MuiStyle.activityhighlightColor);
		btn_std.setForeground1(MuiStdBtn.START, MuiStyle.foreColor);
		fi_pathname.setActive(true, 4);
		txt_status.updateVar("");
	}

	/**
	 *  Start waiting for the input file to appear.
	 */
	protected synchronized void start()
	{
		// With an empty path an error is posted and no thread starts; the buttons and path input
		// keep their reset state.
		if(fi_pathname.getTheVar().get().length() == 0)
		{
			MuiSystem.theErrorLog.postError
				( this
				, new Frase( MuiFileInputDialog.xltMesgNoFileName )
				);
			return;
		}
		// Moves the highlight from Stop to Re-Start while waiting or playing; reset() moves it
		// back.
		btn_std.setForeground1(MuiStdBtn.START, MuiStyle.activityhighlightColor);
		btn_std.setForeground1(MuiStdBtn.STOP, MuiStyle.foreColor);
		// The path stays locked while the thread uses it, because run() reads it once at start and
		// stop1() deletes by its current value.
		fi_pathname.setActive(false, 4);
		thrdflag = true;
		thrd =
			new Thread
				( MuiSystem.theDaemonThreadGroup
				, this
				, MuiSystem.theThreadNamePrefix+"-ScriptPlayRC"
				);
		// A daemon thread does not keep the JVM alive after the dialogs close.
		thrd.setDaemon(true);
		thrd.start();
	}

	/**
	 *  Stop script processing, then delete the input script file, then clear the status.
	 */
	protected synchronized void stop1()
	{
		//  Stop running API functions
		if (apply != null)
		{
			apply.destruct();
			apply = null;
		}

		//  Delete file
		MoiFile file = new MoiFile(fi_pathname.getTheVar().get());
		// Retries deletion until the file is gone; if it never existed, nothing is done. The waits
		// grow 10, 20, ... 200 ms, about 2.1 s in all, and the error is posted on the 21st failed
		// attempt.
		for( int i=0; file.exists() ;++i)
		{
			String errorshow = "";
			if( WinPeer.DeleteFile(file.getAbsolutePath()) ) break;
			if( WinPeer.isWindows() )
			{
				// Masking to 32 bits shows the code as unsigned hex, so a code of -1 reads
				// "ffffffff" rather than a negative number.
				errorshow = Long.toString(WinPeer.GetLastError() & 0xffffffffl, 16/*radix*/);
			}
			if( WinPeer.isLinux() )
			{
				errorshow = Integer.toString(WinPeer.errno(),  10/*radix*/);
			}
			// After the 11th failure the file is renamed with a trailing underscore, and later
			// attempts delete the renamed file; if the rename fails, the original name is kept.
			if( i == 10 )
			{
				//  Rename
				MoiFile file_ = new MoiFile(file.getAbsolutePath()+"_");
				if( file.renameTo(file_) )
				{
					file = file_;
				}
			}
			if( i < 20 )
			{
				sleep(10*(i+1));
			}
			else
			{
				MuiSystem.theErrorLog.postError
					( this
					, Frase.format
						( new Frase(mesgDelete)
						, new Frase(file.getAbsolutePath())
						, new Frase(errorshow)
						)
					)
				;
				break;
			}
		}
			//  Clear status
		txt_status.updateVar("");
	}

	/**
	 *  Stop Script Play thread, wait for its completion.
	 */
	public void stopp()
	{
		// A local copy, so the join targets the thread that was running even if start() replaces
		// thrd meanwhile.
		Thread t = thrd;
		thrdflag = false;
		// The playing thread must not join itself. join waits at most 100 ms, and the loop repeats
		// only when this caller is interrupted during the join, so the thread may still be running
		// on return.
		if (t != null && t != Thread.currentThread())
		{
			for (;;)
			{
				thrdflag = false;
				try
				{
					t.interrupt();
					t.join(100);
					break;
				}
				catch (InterruptedException e) { }
			}
		}
	}

	public void dispose()
	{
		// The thread is stopped first so it cannot create a new runner for a file that stop1() is
		// about to delete.
		stopp();
		stop1();
		super.dispose();
	}

	/**
	 *  finalizer
	 */
	protected void finalize() throws Throwable
	{
		stopp();
		stop1();
		super.finalize();
	}

	/**
	 *  React to events.
	 */
	public void muiAction( Object reporter,  Object   action,  Object userObject)
	{
		if (reporter instanceof MuiInput)
		{
			getMuiInput();
			setMuiDisable();
		}
		else
		if (reporter instanceof MuiScriptApply)
		{
			// A report from the runner deletes the played file and begins a new wait, so the next
			// file with the same name is picked up.
			synchronized(this)
			{
				stop1();
				start();
			}
		}
		else
		if (
			reporter.equals(btn_std)
		&&
			action instanceof Integer
		)
		{
			switch (((Integer)action).intValue())
			{
			case MuiStdBtn.START:     //  Re-Start
				synchronized(this)
				{
					// The path input is disabled only while a wait or play is active, so Re-Start
					// is ignored then.
					if (!fi_pathname.isEnabled()) break;
					stopp();
					stop1();
					reset();
					start();
				}
				break;
			case MuiStdBtn.STOP:  // Stop
				synchronized(this)
				{
					stopp();
					stop1();
					reset();
				}
				break;
			case MuiStdBtn.CANCEL:   //  Exit
				synchronized(this)
				{
					stopp();
					stop1();
					reset();
				}
				dispose();
				break;
			}
		}
	}

	/**
	 *  Script file waiting thread, later, script running thread
	 */
	public void run()
	{
		MoiFile         file = new MoiFile(fi_pathname.getTheVar().get());

		// Lower priority keeps the 5 ms polling loop below threads at normal priority.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
		txt_status.updateVar(mesgWaiting);

		while (thrdflag)
		{
			if (file.exists())
			{
				//  File existed, open.
				FileInputStream inputStream = null;
				try
				{
					txt_status.updateVar(mesgOpening);
					inputStream = new FileInputStream (file.getAbsolutePath());
				}
				catch (IOException e)
				{
					// The file can exist yet fail to open; the status drops back to waiting and
					// opening is retried after 5 ms.
					txt_status.updateVar(mesgWaiting);
					sleep(5);/*millis*/
					continue;
				}
				//  Start script processing:
				try
				{
					txt_status.updateVar(mesgRunning);
					apply =
						new MuiScriptApply
							( this
							, getFrame()
							,file.getAbsolutePath()
							,inputStream
							, options
							)
					;
					// The waiting thread ends here. The runner now owns the open stream, and its
					// report back to muiAction deletes the file and starts waiting again.
					return;
				}
				catch (IOException e)
				{
					// Runner construction failed: the stream is closed, the error posted, and the
					// wait ends with the controls reset.
					try
					{
						if (inputStream != null)
							inputStream.close ();
					}
					catch (IOException e2) {}

					if(e instanceof FileNotFoundException)
					{
						MuiSystem.theErrorLog.postFileOpen
							(this, (FileNotFoundException)e, file.getAbsolutePath())
						;
					}
					else
					{
						MuiSystem.theErrorLog.postFile
							(this, e, file.getAbsolutePath())
						;
					}
					reset();
					return;
				}
			}
			else
			{
				//  Not there yet, wait a little.
				sleep(5);/*millis*/
			}
		}
	}

	/**
	 *  Sleep a little bit.
	 */
	protected void sleep(int milliseconds)
	{
		try
		{
			// The interrupt is swallowed, so stopp() only cuts a pause short; the waiting loop
			// ends by reading thrdflag.
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e){};
	}
}  //  End class
