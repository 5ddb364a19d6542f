import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/* package */ class MuiScriptApply implements Runnable {
	protected final int version = 2;

	protected FileInputStream fis;
	protected StreamTokenizer16 st;
	protected InputStreamReader isr;
	protected MuiInputee notifee;
	protected String filename;		/* Info: script filename */
	protected MuiWindow owner;		/* Info: Owner window */
	protected int repeater = 1;		/* Input: repeat the script * so many times */
	protected MuiNumInput ni_repeated = null; /* Output: # of repetitions done */
	protected MuiScriptPlayOptions options; /* Options */

	protected ThreadGroup thrdGroupSync;	/* Thread group for sync processing */
	protected ThreadGroup thrdGroupAsync;	/* Thread group for async processing */
	protected volatile Thread thrd;
	protected volatile boolean thrdflag = false;
	protected volatile boolean pauseflag = false;

	protected java.util.Vector windnamelist = new java.util.Vector<String>();

	protected String widgettype; 	/* Dialog/MenuBar/MenuURL/... */

	protected String widgetlabel; 	/* "OK"/"Cut"/"http://..."/... */

	/**
	 * Capacity 4 is the upper limit parse accepts for nvalue.
	 */
	protected Object[] values = new Object[4]; /* Values to set 	*/

	protected int nvalue;				/* # of values to set	*/

	protected int nwind;				/* # names in windnamelist */

	protected Window targetwindow;

	protected int applyr; /* Return code from async process */

	/* Messages, etc. */
        protected String eMesgScript = "Script";
        protected String xMesgScript;
        protected String mesgBadScript;
        protected String mesgSyntax;
	protected String mesgNoWindow;
	protected String mesgNotMe1;
	protected String mesgNotMe2;
	protected String mesgBadObj1;
	protected String mesgInactive1;
        protected String mesgSlow;

	public MuiScriptApply(MuiInputee notifee, MuiFrame owner, String URL,
			FileInputStream fis) throws IOException {
		this(notifee, owner, URL, fis, 1, null, new MuiScriptPlayOptions());
	}

	public MuiScriptApply(MuiInputee notifee, MuiFrame owner, String filename)
				throws IOException {
		this(notifee, owner, filename, 1, null, new MuiScriptPlayOptions());
	}

	public MuiScriptApply(
			MuiInputee notifee, MuiFrame owner, String URL, FileInputStream fis,
			MuiScriptPlayOptions options) throws IOException {
		this(notifee, owner, URL, fis, 1, null, options);
	}

	public MuiScriptApply(
			MuiInputee notifee, MuiFrame owner, String URL,
			int repeater, MuiScriptPlayOptions options)
						throws IOException {
		this(notifee, owner, URL, null, repeater, null, options);
	}

	public MuiScriptApply(
			MuiInputee notifee, MuiFrame owner, String URL,
			int repeater, MuiNumInput ni_repeated, MuiScriptPlayOptions options)
						throws IOException {
		this(notifee, owner, URL, null, repeater, ni_repeated, options);
	}

	protected MuiScriptApply(MuiInputee notifee, MuiWindow owner, String filename,
			FileInputStream fis, int repeater, MuiNumInput ni_repeated,
			MuiScriptPlayOptions options) throws IOException {
		this.notifee = notifee;
		this.filename = filename;
		this.owner = owner;
		this.repeater = repeater;
		this.options = options;
		this.ni_repeated = ni_repeated;

		/* Set text for localized text:
		 */
                MoiFrases frases = new MoiFrases(getClass());
               	xMesgScript = frases.title(eMesgScript);
                mesgBadScript = frases.error("Error in Script: {0}.");
                mesgSyntax = frases.error("Line {0}: Syntax error.");
		mesgNoWindow = frases.error("Line {0}: Can't find window titled:");
		mesgNotMe1 = frases.error("Line {0}: Item label '{1}':");
		mesgNotMe2 = frases.error("No such label in window: '{0}'");
		mesgBadObj1 = frases.error(
			"Line {0}: Item label '{1}': Invalid values or options specified.");
		mesgInactive1 = frases.error(
			"Line {0}: Item label '{1}': Item is inactive.");
                mesgSlow = frases.error("Script: Processing threads started, but not finished within {0} " +
                        "seconds.");

		this.openfile(fis);		/* Open the file */

		pauseflag = false;
		thrdflag = true;
		if (!MuiSystem.scriptsUseAWTEvent) {
			this.thrdGroupSync = new ThreadGroup(MuiSystem.theThreadNamePrefix +
									"-ScriptApplySync");
			this.thrd = new Thread(thrdGroupSync, this, MuiSystem.theThreadNamePrefix +
									"-ScriptApply");
		} else {
			/* Arrange for Components updated by the script to be in a separate
			 * ThreadGroup from this thread so they can be waited upon.
			 */
			this.thrdGroupSync = new ThreadGroup(MuiSystem.theThreadNamePrefix +
								"-ScriptApplyProcessSync");
			this.thrdGroupAsync = new ThreadGroup(MuiSystem.theThreadNamePrefix +
								"-ScriptApplyProcessAsync");
			// The script thread sits in the process group, outside both script groups, so waits on
			// those groups never count the script thread itself.
			this.thrd = new Thread(MuiSystem.theProcessThreadGroup(), this,
						MuiSystem.theThreadNamePrefix + "-ScriptApply");
		}
		// A non-daemon thread keeps the JVM running until the script ends.
		this.thrd.setDaemon(false); /* Accept destructor wait time as needed */
		this.thrd.start();
	}

	protected synchronized void openfile(FileInputStream fis)
						throws IOException {
		// A supplied stream is used for the first pass only.
		if (fis != null) {
			this.fis = fis;
		} else {
			this.fis = new FileInputStream(filename);
		}
		this.isr = new InputStreamReader(this.fis);
		this.st = new StreamTokenizer16(new BufferedReader(this.isr));
		this.st.numberPlusSign(true);
		this.st.numberExponents(true);
	}

	/**
	 * Only the file stream is closed; the reader and tokenizer still refer to it until openfile
	 * replaces them.
	 */
	protected synchronized void closefile() {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException closeex) {
				MuiSystem.theErrorLog.post(null, closeex);
			}
			fis = null;
		}
	}

	public synchronized void destruct() {
		if (thrd != null) {
			// The script thread cannot wait for itself, so it only clears the flags.
			if (thrd != Thread.currentThread()) {
				/* Stop the script thread and wait for it: */
				for (;;) {
					// The flags are cleared before the interrupt so the pause and repeat loops
					// exit instead of resuming.
					thrdflag = false;
					pauseflag = false;
					try {
						thrd.interrupt();
						// Waits at most 100 ms. The loop repeats only if this thread is
						// interrupted during the join.
						thrd.join(100);
						break;
					} catch (InterruptedException joinex) {
						/* do nothing */
					}
				}
			}
		}
		thrdflag = false;
		pauseflag = false;

		closefile();		/* Close input file */
	}

	/* Indirect to utility method that does all the work: */
	protected void makeMuiMesgDialog(MuiWindow owner, boolean modal, Frase title,
			String scripttitle, Frase[] mesgs, Font font) {
		MuiMesgDialog.makeMuiMesgDialog(owner, modal, title, scripttitle, mesgs, font);
	}

	/* Run */
	public void run() {
		/* Use this thread's own group for sync waits: */
		if (!MuiSystem.scriptsUseAWTEvent) {
			// In thread mode the script thread was created in thrdGroupSync, so this assignment
			// leaves the same group in place.
			this.thrdGroupSync = Thread.currentThread().getThreadGroup();
		}

		// One below Thread.NORM_PRIORITY (5).
		Thread.currentThread().setPriority(4);

		if (this.ni_repeated != null) {
			this.ni_repeated.updateVar(0);
		}

		int repcnt = 0;
		// A negative repeater means options.repeatScriptCount is used instead. A count of 0 runs
		// no pass, but the notifee is still called at the end.
		repeatLoop:
		for (; this.thrdflag && (repcnt < (this.repeater >= 0 ?
			this.repeater : this.options.repeatScriptCount)); ) {
			for (;;) {
				if (!this.thrdflag) {
					break;
				}
				/* Pause if pause flag is set externally: */
				while (this.pauseflag) {
					try {
						Thread.sleep(25);
					} catch (InterruptedException intex) {
						/* do nothing */
					}
				}
				/* For each line in the input: */
				int r;
				try {
					r = parse(this.st, this.options.logTrace, this.filename);
					// A return of 0 is end of file. It ends only the current pass; the repeat
					// logic below then decides whether to reopen the file.
					if (r == 0) {
						break;		
					}
				} catch (IOException ioex) {
					MuiSystem.theErrorLog.postFile(null, ioex, this.filename);
					break repeatLoop;
				}

				// Any negative parse code, including -1 for a leading token other than
				// MuiScript.apply, stops the whole script after one dialog.
				if (r < 0){			/* If a syntax/translation error: */

					Frase[] frases = new Frase[2];
					frases[0] = new Frase(StringX.format(this.mesgBadScript, this.filename));
					frases[1] = new Frase(StringX.format(this.mesgSyntax, Integer.toString(this.st.lineno())));
					this.makeMuiMesgDialog(this.owner, true,
							new Frase(this.xMesgScript + MuiDialog.xTcs() + this.filename),
							this.eMesgScript + MuiDialog.eTcs() + this.filename,
							frases, MuiStyle.largeMesgFont());

					break repeatLoop;
				}

				/* If window [un]moved and trying to ignore that:	 */
				if ((this.options.ignoreMove &&
						this.widgettype.equals("windowMoved")) ||
					/* If window [un]resized and trying to ignore that: */
					(this.options.ignoreResize &&
						this.widgettype.equals("windowResized")) ||
					/* If window [un]visible and trying to ignore that: */
					(this.options.ignoreVisible &&
						this.widgettype.equals("windowVisible"))) {
					/* Next statement: */
					continue;
				}

				// Statements skipped by the ignore filters above get no delay.
				if (this.options.delayEachAction != 0) {
					try {
						Thread.sleep(this.options.delayEachAction);
					} catch (InterruptedException delayex) {
						/* do nothing */
					}
				}

				/* Do window title translations if needed: */
				if (this.options.xlateFromTo.size() > 0) {
					/* For each window in the list of window names: */
					for (int i=0; i<this.windnamelist.size(); i++) {
						// The names are rewritten in place, so the translated names are the ones
						// shown if the window is not found.
						String nstrs = translate(
								(String) this.windnamelist.elementAt(i),
								this.options.xlateFromTo);
						this.windnamelist.setElementAt(nstrs, i); /* Update */
					}
				}

				/* Find the target window: */
				int findr = findwindow(this.windnamelist, this.nwind);
				// findwindow returns 0 when no window or more than one matches, and -1 when the
				// parent chain differs. A missing window is skipped silently for resize,
				// visibility and modality statements. Otherwise ten retries follow: five sleep 1
				// ms and five sleep 5 ms, about 30 ms in all.
				if (findr < 1) {
					if ((findr == 0 &&
						this.widgettype.equals("windowResized")) ||
						(findr == 0 &&
						this.widgettype.equals("windowVisible")) ||
						(findr == 0 &&
						this.widgettype.equals("windowModalize"))) {
						/* Next statement: */
						continue;
					}

					/* Brief retry wait for the window: */
					for (int waitr = 0; waitr < 10; waitr++) {
						try {
							Thread.sleep((waitr < 5) ? 1 : 5);
						} catch (InterruptedException intex) {
							/* do nothing */
						}
						findr = findwindow(this.windnamelist, this.nwind);
						if (findr > 1) {
							break repeatLoop;
						} else if (findr == 0 &&
							this.widgettype.equals("windowResized")) {
							/* Do nothing: */
						}
					}
					if (findr < 1) {
						Frase[] frases = new Frase[this.nwind+2];
						frases[0] = new Frase(StringX.format(this.mesgBadScript, this.filename));
						frases[1] = new Frase(StringX.format(this.mesgNoWindow, Integer.toString(this.st.lineno())));
						for (int i=0; i<this.nwind; i++) {
							String s = (String) this.windnamelist.elementAt(i);
							// An empty name is shown as a quoted blank so its line in the dialog
							// is still visible.
							if (s.length() == 0) {
								s = "\" \"";
							}
							frases[i+2] = new Frase("    " + s);
						}
						this.makeMuiMesgDialog(this.owner, true,
							new Frase(this.xMesgScript + MuiDialog.xTcs() + this.filename),
							this.eMesgScript + MuiDialog.eTcs() + this.filename,
							frases, MuiStyle.largeMesgFont());

						break repeatLoop;
					}
				}

				/* Try to apply the recorded command to the target for both script
				 * commands and regular commands:
				 */
				if (!MuiSystem.scriptsUseAWTEvent) {
					// -2 from applyScriptCommand means "not a script command", so the statement is
					// then tried as a widget command.
					this.applyr = this.applyScriptCommand(this.targetwindow, false);
					if (this.applyr != 1) {
						this.applyr = this.applyCommand(this.targetwindow);
					}
					if (this.applyr == 1) {
						/* Wait for any threads started by the successful
						 * command to die:
						 */
						Thread.currentThread().yield();
						long timmilli = System.currentTimeMillis();
						// The wait runs in slices of at least 100 ms. With slowOperation at 2000,
						// a warning with the elapsed seconds to one decimal appears about every 2
						// s until the group's threads finish.
						while (JavaX.nonDaemonThreadWait(this.thrdGroupSync,
							Math.max(100, this.options.slowOperation)) != 0) {
							if ((this.options.slowOperation != 0) &&
									this.thrdflag) {
			                                        MuiSystem.theErrorLog.postWarning(null,
                        			                        new Frase(StringX.format(this.mesgSlow,
										MuiPeer.doubleToFF(
									(System.currentTimeMillis() - timmilli)/1000.0, 1))));
							}
						}
					}
				} else {
					/* Handle script commands (only) through posting our
					 * own synchronization event:
					 */
					this.applyr = this.applyScriptCommand(this.targetwindow, true);
					// In AWT mode only MuiScriptTimedPause runs on this thread. Everything else,
					// including MuiScriptPauseDialog (which returns -2 when async is true), is run
					// on the event thread by ScriptApplyEvent.dispatch(). With runAsync the
					// component threads go into the async group, so only the end-of-pass wait
					// covers them.
					if (this.applyr != 1) {
						EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
						// Posting and waiting under one lock means dispatch() cannot reach its
						// notify() before this thread is in wait(), because notify() needs the
						// monitor that wait() gives up.
						synchronized(this) {
							eq.postEvent(new ScriptApplyEvent(this, this.targetwindow,
								this.options.runAsync ? this.thrdGroupAsync : this.thrdGroupSync));
							try {
								this.wait();
							} catch (InterruptedException postex) {
								if (!this.thrdflag) {
									break repeatLoop;
								}
							}
						}
						/* Wait for any threads to die: */
						if (this.applyr == 1) {
							processingWait(this.thrdGroupSync);
						}
					}
				}
				// With ignoreInactive set, an inactive item counts as success and is only logged
				// when tracing.
				if (this.applyr == 0 && this.options.ignoreInactive) {
					this.applyr = 1;
					if (this.options.logTrace) {
						MuiSystem.theErrorLog.postLog(null, this.filename + ": " +
							StringX.format(this.mesgInactive1, Integer.toString(this.st.lineno()),
								this.widgetlabel));
					}
				}

				if (this.applyr != 1) {	/* If not succeeded: */
					Frase[] frases = new Frase[3];
					frases[0] = new Frase(StringX.format(this.mesgBadScript, this.filename));
					switch (this.applyr) {
					case -2:
						frases[1] = new Frase(StringX.format(this.mesgNotMe1, Integer.toString(this.st.lineno()), this.widgetlabel));
						// For -2 the dialog names the last window in the list, which is the target
						// window.
						frases[2] = new Frase(StringX.format(this.mesgNotMe2, (String) this.windnamelist.elementAt(this.nwind-1)));
						break;
					case -1:
						frases[1] = new Frase(StringX.format(this.mesgBadObj1, Integer.toString(this.st.lineno()), this.widgetlabel));
						frases[2] = new Frase("");
						break;
					case 0:
						frases[1] = new Frase(StringX.format(this.mesgInactive1, Integer.toString(this.st.lineno()), this.widgetlabel));
						frases[2] = new Frase("");
						break;
					}

					this.makeMuiMesgDialog(this.owner, true,
						new Frase(this.xMesgScript + MuiDialog.xTcs() + this.filename),
						this.eMesgScript + MuiDialog.eTcs() + this.filename,
						frases, MuiStyle.largeMesgFont());

					break repeatLoop;
				}
			}

			/* Wait for any async threads to die, if requested: */
			if (this.options.endWaitAsync && this.thrdGroupAsync != null) {
				processingWait(this.thrdGroupAsync);
			}

			repcnt++;
			if (this.ni_repeated != null) {
				this.ni_repeated.updateVar(repcnt);
			}
			// The count is checked before the file is closed, so the last pass does not reopen it.
			if (repcnt >= (this.repeater >= 0 ?
				this.repeater : this.options.repeatScriptCount)) {
				break;
			}
			// Later passes reopen by filename even when the first pass read a caller-supplied
			// stream.
			this.closefile();

			if (this.options.delayEachRepeat != 0) {
				try {
					Thread.sleep(this.options.delayEachRepeat);
				} catch (InterruptedException delayex) {
					/* do nothing */
				}
			}
			try {
				this.openfile(null);
			} catch (IOException openex) {
				// A failed reopen ends the run without a dialog.
				break;
			}
		}

		this.closefile();		/* End */

		// Every exit from the loop reaches here, including error breaks, so the notifee always
		// gets "c".
		if (this.notifee != null) {
			notifee.muiAction(this, "c", null);
		}
	}

        /**
         * Polls until the group has no active threads or thrdflag is cleared. The sleep is
         * min(100, slowOperation) ms, so a slowOperation of 0 means 0 ms sleeps and no warnings. A
         * warning is repeated each time slowOperation ms pass since the last one.
         */
        private void processingWait(ThreadGroup tgrp) {
        	long start = System.currentTimeMillis();
                long lastMessage = start;
                while (this.thrdflag) {
                	if (tgrp.activeCount() == 0) {
				break;
			}
                        try {
                                Thread.sleep(Math.min(100, this.options.slowOperation));
                        } catch (InterruptedException intex) {
                                /* do nothing */
                        }
                        if ((this.options.slowOperation != 0) && ((System.currentTimeMillis() - lastMessage) >
                                        this.options.slowOperation)) {
                                MuiSystem.theErrorLog.postWarning(null,
                                        new Frase(StringX.format(this.mesgSlow,
                                            MuiPeer.doubleToFF(
                                               (System.currentTimeMillis() - start)/1000.0, 1))));
                                lastMessage = System.currentTimeMillis();
                        }
                }
        }

	/* Class ScriptApplyEvent */
	class ScriptApplyEvent extends AWTEvent implements ActiveEvent {
		/**
		 * The first constructor carries a command for the target window; the second carries a
		 * message dialog. dispatch() tells them apart by whether mesgs is null.
		 */
		MuiScriptApply src;
		ThreadGroup thrdGroup;

		Window targetwindow = null;	/* Input: target window */

		MuiWindow owner;	/* Input: Owner window */
		boolean modal;		/* Input: modality */
		Frase title;		/* Input: dialog title */
		String scripttitle;	/* Input: dialog title */
		Frase mesgs[];		/* Input: messages to display */
		Font font;	/* Input: font for dialog */

		public ScriptApplyEvent(MuiScriptApply src, Window targetwindow, ThreadGroup thrdGroup) {
			super(src, 2004);
			this.targetwindow = targetwindow;

			this.src = src;
			this.thrdGroup = thrdGroup;
		}

		public ScriptApplyEvent(MuiScriptApply src, MuiWindow owner, boolean modal,
			Frase title, String scripttitle, Frase[] mesgs, Font font) {
			super(src, 2004);

			this.src = src;

			this.owner = owner;
			this.modal = modal;
			this.title = title;
			this.scripttitle = scripttitle;
			this.mesgs = mesgs;
			this.font = font;
		}

		/* AWT interface */
		public void dispatch() {
			if (this.mesgs != null) {
				/* This is a message dispatch: */
				MuiMesgDialog.makeMuiMesgDialog(this.owner, this.modal, this.title,
					this.scripttitle, this.mesgs, this.font);
			} else if (MuiScriptApply.this.thrdflag) {
				// While the command runs, threads it starts are routed to thrdGroup so the script
				// thread can wait on that group; the finally block always removes the routing.
				try {
					/* This is a command dispatch: updates done while
					 * applying the command are vectored to this
					 * event's ThreadGroup:
					 */
					MuiSystem.setThreadGroupVectoring(this.src,
						Thread.currentThread(), this.thrdGroup);

					MuiScriptApply.this.applyr = MuiScriptApply.this.applyScriptCommand(this.targetwindow, false);
					if (MuiScriptApply.this.applyr != 1) {
						MuiScriptApply.this.applyr = MuiScriptApply.this.applyCommand(this.targetwindow);
					}
				} catch (Exception ex) {
					/* do nothing */
				} finally {
					MuiSystem.setThreadGroupVectoring(this.src, null, null);
				}
			}

			// Both dispatch branches end here, even after a caught exception, so the script thread
			// waiting at line 373 is always released.
			synchronized(this.src) {
				this.src.notify();
			}
		}
	}

	/* translate(): Translate request windows and components */
	protected String translate(
				String s,					/* string to process	*/
				Vector translations				/* From/to pairs	*/
					) {
		// Entries are read as from/to pairs; an odd trailing entry is ignored. Pairs apply in
		// order, so a later pair also sees the output of earlier ones.
		int i;
		for (i=0; i<translations.size()-1; i+=2) {
			String from = (String) translations.elementAt(i);
			String to   = (String) translations.elementAt(i+1);
			// An empty from string is skipped.
			if (from.length() > 0) {
				s = StringX.replace(s, from, to);
			}
		}
		return s;
	}

	/* parse(): Parse script command */
	protected int parse(StreamTokenizer16 st, boolean logTrace, String f)
				throws IOException {
		// Accepted statement, for example: MuiScript.apply(1, "Main", "windowMoved", "", 2, 100,
		// 50); That is a window count, that many quoted names each followed by a comma, a quoted
		// type, a quoted label, a value count, then each value after a comma. Values can be
		// numbers, quoted strings, or true or false.
		String xs = "";
		int args = 0;
		try {
			int tokType = st.nextToken();
			if (tokType == -1) {			/* End of file */
				return 0;
			} else if (tokType == -3 &&		/* Word */
					st.sval.equals("MuiScript.apply")) {
				if (logTrace) {
					xs += "MuiScript.apply";
					// args holds the statement's starting line number for the trace message.
					args = st.lineno();
				}
				tokType = st.nextToken();	/* Skip punctuation */
				if (tokType != '(') {
					return(-2);	/* Bad syntax */
				}
				if (logTrace) {
					xs += '(';
				}
				tokType = st.nextToken();
				if (tokType != -2) {		/* Number */
					return(-3);	/* Bad syntax */
				}
				if (logTrace) {
					xs += Integer.toString((int) st.nval);
				}
				// The number is truncated, so 2.7 names two windows.
				this.nwind = (int) st.nval;
				if (this.nwind < 1) {
					return(-4);	/* Bad data */
				}
				tokType = st.nextToken();	/* Skip punctuation */
				if (tokType != ',') {
					return(-5);	/* Bad syntax */
				}
				if (logTrace) {
					xs += ',';
				}
				this.windnamelist.removeAllElements();
				for (int i=0; i<this.nwind; i++) {
					tokType = st.nextToken();
					if (tokType != '"') {
						return(-6);	/* Bad syntax */
					}
					this.windnamelist.addElement(st.sval);
					if (logTrace) {
						xs += '\"' + st.sval + '\"';
					}
					tokType = st.nextToken();	/* Skip punctuation */
					if (tokType != ',') {
						return(-7);	/* Bad syntax */
					}
					if (logTrace) {
						xs += ',';
					}
				}
				tokType = st.nextToken();
				if (tokType != '"') {
					return(-8);	/* Bad data */
				}
				this.widgettype = st.sval;
				if (logTrace) {
					xs += '\"' + st.sval + '\"';
				}
				tokType = st.nextToken();	/* Skip punctuation */
				if (tokType != ',') {
					return(-9);	/* Bad syntax */
				}
				if (logTrace) {
					xs += ',';
				}
				tokType = st.nextToken();
				if (tokType != '"') {
					return(-10);	/* Bad data */
				}
				this.widgetlabel = st.sval;
				if (logTrace) {
					xs += '\"' + st.sval + '\"';
				}
				tokType = st.nextToken();	/* Skip punctuation */
				if (tokType != ',') {
					return(-11);	/* Bad syntax */
				}
				if (logTrace) {
					xs += ',';
				}
				tokType = st.nextToken();
				if (tokType != -2) {		/* Number */
					return(-12);	/* Bad syntax */
				}
				this.nvalue = (int) st.nval;
				if (logTrace) {
					xs += Integer.toString((int) st.nval);
				}
				// At most values.length (4) values. Entries past nvalue keep objects from earlier
				// statements, so consumers must check nvalue.
				if (this.nvalue < 0 || this.nvalue > this.values.length) {
					return(-13);	/* Bad data */
				}
				for (int i=0; i<this.nvalue; i++) {
					tokType = st.nextToken();	/* Skip punctuation */
					if (tokType != ',') {
						return(-14);	/* Bad syntax */
					}
					if (logTrace) {
						xs += ',';
					}
					tokType = st.nextToken();
					if (tokType == -2) {		/* Number */
						this.values[i] =
							new RefFlintVar(st.nval);
						if (logTrace) {
							xs += Double.toString(st.nval);
						}
					} else if (tokType == '"') {
						this.values[i] =
							new RefStringVar(st.sval);
						if (logTrace) {
							xs += '\"' + st.sval + '\"';
						}
					} else if (tokType == -3) {	/* Word */
						/* Must be true, false, or newcomer */
						if (logTrace) {
							xs += st.sval;
						}
						if (st.sval.equals("true")) {
							this.values[i] = new RefBoolVar(true);
						} else if (st.sval.equals("false")) {
							this.values[i] = new RefBoolVar(false);
						} else {
							return(-15);	/* Bad data */
						}
					} else {
						return(-16);	/* Bad data */
					}
				}
				tokType = st.nextToken();	/* Skip punctuation */
				if (tokType != ')') {
					return(-17);	/* Bad syntax */
				}
				if (logTrace) {
					xs += ')';
				}
				tokType = st.nextToken();	/* Skip punctuation */
				if (tokType != ';') {
					return(-18);	/* Bad syntax */
				}
				if (logTrace) {
					xs += ';';
				}
				return 1;		/* Success */
			} else {
				return(-1);
			}
		} finally {
			// Trace output is written even on an error return, showing how far the statement was
			// read.
			if (logTrace && xs.length() > 0) {
				MuiSystem.theErrorLog.postLog(null, f + ": Line " + args + ": " + xs);
			}
		}
	}

	protected int findwindow(Vector windnamelist, int n) {
		int r = findwindow1(windnamelist, n);
		if (r > 0) {
			return r;
		}
		/* Try again after converting between dotted and numbered
		 * duplicate-title forms:
		 */
		Vector vx = (Vector) windnamelist.clone();
		boolean replaced = false;
		for (int i=0; i<vx.size(); i++) {
			String s = (String) vx.elementAt(i);
			String x;
			// When titles are differentiated with dots, "Edit (3)" in the script is tried as
			// "Edit..."; otherwise "Edit..." is tried as "Edit(3)".
			if (MuiStyle.differentiateDuplicateTitles() == '.') {
				x = nedTitleToDotted(s);
			} else {
				x = dottedTitleToNed(s);
			}
			if (x != null) {
				vx.setElementAt(x, i);
				replaced = true;
			}
		}
		// The retry happens only if at least one name converted; otherwise the first result
		// stands.
		if (replaced) {
			r = findwindow1(vx, n);
			if (r > 0) {
				return r;
			}
		}
		return r;
	}

	/**
	 * Counts trailing dots, for example "Edit..." gives 3 and "..." gives 3. Returns -1 when there
	 * are fewer than two.
	 */
	protected int nTitleDotted(String s) {
		s = s.trim();
		if (s.length() < 2 || s.charAt(s.length()-1) != '.' ||
					s.charAt(s.length()-2) != '.') {
			return -1;
		} else {
			for (int i=2; i<s.length(); i++) {
				if (s.charAt(s.length()-i-1) != '.') {
					return i;
				}
			}
			return s.length();
		}
	}

	/**
	 * "Edit (12)" gives 12. A missing or non-numeric count gives -1. Strings of 3 characters or
	 * fewer are rejected.
	 */
	protected int nTitleNed(String s) {
		s = s.trim();
		int x;
		if (s.length() <= 3 || s.charAt(s.length()-1) != ')' ||
					(x = s.lastIndexOf('(')) < 0) {
			return -1;
		} else {
			try {
				return Integer.parseInt(s.substring(x + 1, s.length() - 1));
			} catch (NumberFormatException nfe) {
				return -1;
			}
		}
	}

	/**
	 * "Edit..." becomes "Edit(3)": the loop stops at the first non-dot, leaving i equal to the
	 * number of trailing dots.
	 */
	protected String dottedTitleToNed(String s) {
		s = s.trim();
		if (s.length() < 2 || s.charAt(s.length()-1) != '.' ||
					s.charAt(s.length()-2) != '.') {
			return null;
		} else {
			int i;
			for (i=2; i<s.length() && s.charAt(s.length()-i-1) == '.'; i++)
				/* do nothing */;
			return s.substring(0, s.length() - i).trim() +
								'(' + Integer.toString(i) + ')';
		}
	}

	/**
	 * "Edit (3)" becomes "Edit..."; the text before the last "(" is trimmed.
	 */
	protected String nedTitleToDotted(String s) {
		s = s.trim();
		int x;
		if (s.length() <= 3 || s.charAt(s.length()-1) != ')' ||
					(x = s.lastIndexOf('(')) < 0) {
			return null;
		} else {
			int n;
			try {
				n = Integer.parseInt(s.substring(x + 1, s.length() - 1));
			} catch (NumberFormatException nfe) {
				return null;
			}
			return s.substring(0, x).trim() + StringX.repeatedChars('.', n);
		}
	}

	/* See if parents of target window have expected titles:
	 * Depending upon the fudging passed, do several passes over the
	 * list of target windows, so as to give preference to exact
	 * window title matches if multiple windows in the list have
	 * roughly similar titles:
	 */
	protected int findwindow1(Vector windnamelist, int n) {
		// Returns the result of the last pass tried: 0 and 1 without fudgeMatching; 0, 9 and 27
		// with it.
		int r;
		if ((r = this.findwindow1(windnamelist, n, 0)) == 1) {
			return r;
		}
		if (!this.options.fudgeMatching) {
			return this.findwindow1(windnamelist, n, 1);
		}
		if ((r = this.findwindow1(windnamelist, n, 9)) == 1) {
			return r;
		}
		/* Next level of fudging: */
		if ((r = this.findwindow1(windnamelist, n, 27)) == 1) {
			return r;
		}
		return r;
	}

	/**
	 * The last name is the target window; earlier names are its parents, outermost first.
	 * targetwindow is set as a side effect and stays set even when the parent check fails.
	 */
	protected int findwindow1(Vector windnamelist, int n, int fudging) {
		/* If we can find the window itself by title: */
		this.targetwindow = null;
		int nfound = 0;
		String s = (String) windnamelist.elementAt(n-1);
		// The window list may shrink while it is scanned; the scan then ends with whatever was
		// found.
		try {	/* array OOB for threading access */
			for (int i=0; i<MuiAWT.windowList.size(); i++) {
				MuiWindow mw = (MuiWindow)
						MuiAWT.windowList.elementAt(i);
				if (StringX.fudgeEquals(s, mw.getScriptTitle(), fudging)) {

					this.targetwindow = (Window) mw;
					nfound++;
				}
			}
		} catch (ArrayIndexOutOfBoundsException intex) {
			/* do nothing */
		}
		// An ambiguous match counts as not found, so the caller moves on to the next fudging pass.
		if (this.targetwindow == null || nfound > 1) {
			return 0;	/* Error: No such window; none/too many match */
		}
		/* Go looking for the intervening parent windows: */
		Window w = this.targetwindow;
		for (int i=n-2; i>=0; i--) {			/* For each parent: 	 */
			if (w instanceof MuiDialog) {
				w = ((MuiDialog) w).getFrame();
			} else if (w instanceof MuiFrame) {
				w = ((MuiFrame) w).getParentFrame();
			} else {
				return(-1);				/* Error */
			}
			if (w == null || !(w instanceof MuiWindow)) {
				return(-1);				/* Error */
			}
			s = ((MuiWindow) w).getScriptTitle();
			if (!StringX.fudgeEquals(s,
					(String) windnamelist.elementAt(i), fudging)) {
				return(-1);				/* Error */
			}
		}
		return(1);			/* Success */
	}

	/* retcode(): Condense two return codes */
	protected int retcode(int r1, int r2) {
		// -2 (not found) loses to any other code; otherwise the higher code wins. Examples: (-2,
		// 0) gives 0, (1, -2) gives 1, and (-1, 0) gives 0.
		if (r2 == -2) {
			return r1;
		} else {
			return Math.max(r1, r2);
		}
	}

	/** applyScriptCommand(): Apply a script control command
		Handles the script's own pause commands; a paused dialog
		is only shown when not called for async processing.
		Returns
		1 for success
		-1 for error: Invalid parameters
		-2 for error: Not a script command handled here
	*/
	protected int applyScriptCommand(Container container, boolean async) {
		// The value is in seconds, so 1.5 sleeps 1500 ms. This runs in both thread and AWT modes.
		if (this.widgettype.equals("MuiScriptTimedPause")) {
			if (this.nvalue < 1) {
				return(-1);
			}
			if (!(this.values[0] instanceof RefFlint)) {
				return(-1);
			}
			try {
				Thread.sleep((long) (1000.0 * ((RefFlint) this.values[0]).getDbl()));
			} catch (InterruptedException pausex) {
				/* do nothing */
			}
		} else if (!async) {
			// Needs a boolean (modal) and a string of lines.
			if (this.widgettype.equals("MuiScriptPauseDialog")) {
				if (this.nvalue < 2) {
					return(-1);
				}
				if (!(this.values[0] instanceof RefBool)) {
					return(-1);
				}
				if (!(this.values[1] instanceof RefString)) {
					return(-1);
				}

				/* Parse string into lines: */
				java.util.Vector vs = new Vector();
				String s = ((RefString) this.values[1]).get();
				// Splits on newlines; a trailing newline adds no empty line. "a\n\nb\n" gives "a",
				// "", "b".
				while(s.length() > 0) {
					if (s.indexOf('\n') >= 0) {
						vs.addElement(s.substring(0, s.indexOf('\n')));
						s = s.substring(s.indexOf('\n') + 1, s.length());
					} else {
						vs.addElement(s);
						s = "";
					}
				}

				Frase[] frases = new Frase[vs.size()];
				for (int i=0; i<vs.size(); i++) {
					frases[i] = new Frase((String) vs.elementAt(i));
				}
				// A non-modal dialog pauses the script through pauseflag until
				// PauseDialog.dispose() clears it.
				if (!((RefBool) this.values[0]).get()) {
					this.pauseflag = true;
				}
				if (this.owner instanceof MuiFrame) {
					new PauseDialog((MuiFrame) this.owner,
				    		new Frase(this.xMesgScript + MuiDialog.xTcs() + this.filename),
						this.eMesgScript + MuiDialog.eTcs() + this.filename,
						frases, ((RefBool) this.values[0]).get());
				} else {
					new PauseDialog((MuiDialog) this.owner,
				    		new Frase(this.xMesgScript + MuiDialog.xTcs() + this.filename),
						this.eMesgScript + MuiDialog.eTcs() + this.filename,
						frases, ((RefBool) this.values[0]).get());
				}
			} else {
				return(-2);
			}
		} else {
			return(-2);
		}
		return(1);
	}

	/** applyCommand(): Try to apply each of the command args
		Compare the widget type and titles to tell what we have.
		If not handled, then pass the widget to the method for
		handling widgets that are contained within other widgets.
		Returns
		1 for success
		0 for error: Component inactive
		-1 for error: Invalid parameters
		-2 for error: Component not found
	*/
	protected int applyCommand(Container container) {
		// Tries fudging levels 0, 9, 11 and 15, stopping at the first success; otherwise returns
		// the last pass's code.
		int r;
		if ((r = applyCommand(container, 0)) == 1) {
			return r;
		}
		if ((r = applyCommand(container, 9)) == 1) {
			return r;
		}
		if ((r = applyCommand(container, 11)) == 1) {
			return r;
		}
		if ((r = applyCommand(container, 15)) == 1) {
			return r;
		}
		return r;
	}

	protected int applyCommand(Container container, int fudging) {
		int r = -2;

		// Window commands return here. r stays -2 when the container is not of the required type.
		if (widgettype.startsWith("window")) {
			/* Window widgets: */
			if (widgettype.equals("windowClosing") &&
					container instanceof WindowListener) {
				/* WindowListener window closing: */
				if (container instanceof Frame) {
					((WindowListener) container).windowClosing(
						new WindowEvent((Frame) container,
							WindowEvent.WINDOW_CLOSING));
					// The listener is called directly on this thread rather than through the event
					// queue.
					r = 1;	/* Success */
				} else if (container instanceof Dialog) {
					((WindowListener) container).windowClosing(
						new WindowEvent((Dialog) container,
							WindowEvent.WINDOW_CLOSING));
					r = 1;	/* Success */
				}

			} else if (widgettype.equals("windowMoved") &&
					container instanceof Component) {
				/* Moving windows: */
				if (nvalue < 2) {
					return(-1);
				}
				if (!(this.values[0] instanceof RefFlint)) {
					return(-1);
				}
				if (!(this.values[1] instanceof RefFlint)) {
					return(-1);
				}
				/* Unless the display is frozen, or we're ignoring the move,
				 * do the actual move:
				 */
				if (!MuiAWT.isDisplayFrozen() && !this.options.ignoreMove) {
					container.setLocation((int) ((RefFlint) this.values[0]).getLong(),
						(int) ((RefFlint) this.values[1]).getLong());
				}
				// Success is reported even when the display is frozen or moves are ignored, so the
				// script goes on.
				r = 1;		/* Success */

			} else if (widgettype.equals("windowResized") &&
					container instanceof Component) {
				/* Resizing windows: */
				if (nvalue < 2) {
					return(-1);
				}
				if (!(this.values[0] instanceof RefFlint)) {
					return(-1);
				}
				if (!(this.values[1] instanceof RefFlint)) {
					return(-1);
				}
				/* Unless the display is frozen, or we're ignoring the resize,
				 * do the actual resizing:
				 */
				if (!MuiAWT.isDisplayFrozen() && !this.options.ignoreResize) {
					container.setSize((int) ((RefFlint) this.values[0]).getLong(),
						(int) ((RefFlint) this.values[1]).getLong());
				}
				r = 1;		/* Success */

			} else if (widgettype.equals("windowVisible") &&
					container instanceof Component) {
				/* Showing windows: */
				if (nvalue < 1) {
					return(-1);
				}
				if (!(this.values[0] instanceof RefBool)) {
					return(-1);
				}
				/* Unless the display is frozen, or we're ignoring visibility,
				 * do the actual showing:
				 */
				if (!MuiAWT.isDisplayFrozen() && !this.options.ignoreVisible) {
					container.setVisible(((RefBool) this.values[0]).get());
				}
				r = 1;		/* Success */

			} else if (widgettype.equals("windowModalize") &&
					container instanceof MuiDialog) {
				/* Modalizing windows: */
				if (nvalue < 1) {
					return(-1);
				}
				if (!(this.values[0] instanceof RefBool)) {
					return(-1);
				}
				/* Unless the display is frozen, do the actual modalizing: */
				if (!MuiAWT.isDisplayFrozen()) {
					boolean modal = ((RefBool) this.values[0]).get();;
					MuiDialog d = (MuiDialog) container;
					// This holds visibility. The dialog is re-shown only if it was visible before.
					boolean wasVisible = d.isVisible();
					if (wasVisible) {
						/* Hide dialog window to change modality: */
						d.setVisible(false);
					}
					d.setModal(modal); /* Change modality on-the-fly */
					d.setVisible(wasVisible);
				}
				r = 1;		/* Success */

			}

			return r;
		}

		/* ScriptListener menu items:
		 */
		if (widgettype.equals("MuiCheckboxMenuItem")) {
			/* Select from top-level menu bar, if a frame: */
			if (container instanceof MuiFrame) {
				MuiMenuBar mnubr =
					((MuiFrame) container).getScriptMenuBar();
				if (mnubr != null) {
					try {		/* Array OOB threading */
						int mc = mnubr.getMenuCount();
						while (--mc >= 0) {
							r = retcode(r,
								applyCommand(mnubr.getMenu(mc), fudging));
						}
					} catch (ArrayIndexOutOfBoundsException intex) {
						/* do nothing */
					}
				}
			}
			/* Select from last-active Popup menu, if a window: */
			PopupMenu pm;
			if (container instanceof MuiWindow) {
				// The popup is cleared after use, so each recorded popup serves one command.
				if ((pm = ((MuiWindow) container).getLastPopup()) != null) {
					r = retcode(r, applyCommand(pm, fudging));
					((MuiWindow) container).setLastPopup(null);
				}
			}
		}
		if (widgettype.equals("MuiMenu")) {
			/* Select menu item from top-level menu bar, if a frame: */
			if (container instanceof MuiFrame) {
				MuiMenuBar mnubr = ((MuiFrame) container).getScriptMenuBar();
				if (mnubr != null) {
					try {		/* Array OOB threading */
						int mc = mnubr.getMenuCount();
						while (--mc >= 0) {
							r = retcode(r, applyCommand(mnubr.getMenu(mc), fudging));
						}
					} catch (ArrayIndexOutOfBoundsException intex) {
						/* do nothing */
					}
				}
			}
		}
		// MuiCheckboxMenuItem and MuiMenu fall through to the component scan below; only
		// MuiPopupMenu returns here.
		if (widgettype.equals("MuiPopupMenu")) {
			/* Select menu item from last-active Popup menu, if a window: */
			PopupMenu pm;
			if (container instanceof MuiWindow) {
				if ((pm = ((MuiWindow) container).getLastPopup()) != null) {
					r = retcode(r, applyCommand(pm, fudging));
					((MuiWindow) container).setLastPopup(null);
				}
			}
			return(r);
		}

		/* For all other types of components, just try to apply
		 * the command to each of the container's contained components.
		 */
		/* Scan all components contained by this container
		 * for a match -- traverse the hierarchy:
		 */
		int i = container.getComponentCount();
		// Children are visited last to first. A success does not end the scan; it only stops
		// descent into further children.
		while (--i >= 0) {
			try {				/* Array OOB for	*/
							/* threaded shared access	*/
				Component cc = 
							container.getComponent(i);

				/* Apply to MuiScriptListener component: */
				if (cc instanceof MuiScriptListener) {
					r = retcode(r, ((MuiScriptListener) cc).applyToComponent(
							widgettype, widgetlabel, fudging, this.values, this.nvalue));
				}

				// Frames and Dialogs are separate windows found by title, so they are not
				// descended into.
				if ((r != 1) &&
						(cc instanceof Container) &&
						!(cc instanceof Frame) &&
						!(cc instanceof Dialog)) {
					/* Recursive traverse: */
					r = retcode(r, applyCommand((Container) cc, fudging));
				}
			} catch (ArrayIndexOutOfBoundsException intex) {
				/* do nothing */
			}
		}

		/* If not found yet, try to apply to the current container: */
		if ((r != 1) && (container instanceof MuiScriptListener)) {
			// The container itself is tried only after none of its children succeeded.
			r = retcode(r, ((MuiScriptListener) container).applyToComponent(
					widgettype, widgetlabel, fudging, this.values, this.nvalue));
		}

		return r;
	}

	/* applyCommand(Menu menu):
	 * Receives an AWT menu and walks it so as to apply the command to the menu.
	 */
	protected int applyCommand(Menu menu, int fudging) {
		int r = -2;

		/* Apply to menu: */
		if (menu instanceof MuiScriptListener) {
			r = retcode(r, ((MuiScriptListener) menu).applyToComponent(
					widgettype, widgetlabel, fudging, this.values, this.nvalue));
		}

		try {
			int ic = menu.getItemCount();
			// Items are visited last to first, and submenus recursively.
			while (--ic >= 0) {
				MenuItem mi = menu.getItem(ic);

				/* Apply to MuiCheckboxMenuItem: */
				if ((mi instanceof MuiCheckboxMenuItem) &&
						mi instanceof MuiScriptListener) {
					r = retcode(r, ((MuiScriptListener) mi).applyToComponent(
							widgettype, widgetlabel, fudging, this.values, this.nvalue));
				}
				/* Apply to menu item of the menu: */
				if (mi instanceof Menu) {
					r = retcode(r, applyCommand((Menu) mi, fudging));
				}
			}
		} catch (ArrayIndexOutOfBoundsException intex) {
			/* do nothing */
		}

		return(r);
	}

/* PauseDialog */

	class PauseDialog extends MuiMesgDialog {

		public PauseDialog(MuiFrame owner, Frase title, String scripttitle, Frase[] mesgs, boolean pause) {
			super(owner, pause, title, scripttitle, mesgs, MuiStyle.largeMesgFont());
		}

		public PauseDialog(MuiDialog owner, Frase title, String scripttitle, Frase[] mesgs, boolean pause) {
			super(owner, pause, title, scripttitle, mesgs, MuiStyle.largeMesgFont());
		}

		public void dispose() {
			// Only a non-modal pause dialog sets pauseflag, so only that kind clears it on close.
			if (!this.isModal()) {
				MuiScriptApply.this.pauseflag = false;
			}
			super.dispose();
		}
	}
}
