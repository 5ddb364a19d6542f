/*
 * Runs a script recorder: it starts and stops a MuiScriptRecord writing to a chosen .scr file and,
 * while it runs, lets the user insert comments, dialog pauses, timed pauses and modalized-dialog
 * entries. Typing a file name enables the standard buttons' start and stop codes. start() creates
 * the recorder, publishes it in MuiSystem.theScriptRecorder, writes a header and enables the
 * insert buttons, and stopp() undoes all of that. The inner dialogs reuse the outer input
 * components and write through the shared recorder field when confirmed with code 8. setOptions
 * copies the option inputs into the recorder at start and again each time the options dialog is
 * confirmed.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.GridBagConstraints;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
*	ScriptRecordDialog.
*
*	Records scripts with comments, pauses and modalized dialogs.
*/
class ScriptRecordDialog extends MuiDialog implements MuiInputee
{

	// input objects
	protected MuiStdBtn 		btn_std;
	protected MuiFileInput 		fi_filename;
	/**
	 * Shown inside TimedPauseDialog; its value reaches the recorder only through the timedpause
	 * copy that getMuiInput refreshes.
	 */
	protected MuiNumInput 		ni_timedpause;
	/**
	 * Refilled and given a fresh variable each time ModalizeDialogDialog opens, so a previous
	 * selection never carries over.
	 */
	protected MuiLostInput 		lst_dialogs;
	/**
	 * Shared with the dialog-pause CommentDialog and never reset, so the last choice persists
	 * between insertions; it starts at 1.
	 */
	protected MuiOnInput 		on_modal;
	protected MuiOnInput 		on_ignoremove;
	protected MuiOnInput 		on_ignoreresize;
	protected MuiOnInput 		on_modalizenow;
	/**
	 * These three choosers appear only in OptionsDialog and are read only by setOptions.
	 */
	protected MuiDoxInput		dox_incdec;
	protected MuiDoxInput		dox_filebrowse1;
	protected MuiDoxInput		dox_filebrowse2;

	
	// recorder 
	protected MuiScriptRecord 	recorder = null;

	// action buttons
	protected MuiButton 	btn_addcomment;
	protected MuiButton 	btn_addpause;
	protected MuiButton 	btn_timedpause;
	protected MuiButton 	btn_options;
	protected MuiButton 	btn_modalize;

	// vars
	protected double timedpause	= 1.0;

	// frases
	protected String 	mesgTimed;	 	// Dialog title
	protected String 	mesgModalize;	// Dialog title
	protected String 	mesgComments; 	// Dialog title
	protected String 	mesgPrompts; 	// Dialog title
	protected String 	mesgOptions; 	// Dialog title
	
	protected String 	mesgRecordedOn; 	// Prefix of the software comment line
	protected String 	mesgRecordedBy; 	// Prefix of the date comment line

	/**
	 * Constructor.
	 */
	public ScriptRecordDialog(MuiFrame frame) {
		super(frame, "Script Recorder", false, 104);

		MoiFrases fc = new MoiFrases(getClass());

		setTitle(fc, "Script Recorder");

		mesgTimed	 	= fc.xyz("Script Recorder Pause");
		mesgModalize	= fc.xyz("Script Recorder Modalize");
		mesgComments 	= fc.xyz("Script Recorder Comments");
		mesgPrompts 	= fc.xyz("Script Recorder Prompts");
		mesgOptions 	= fc.xyz("Script Recorder Options");

		// texts are crossed with the field names; start() uses them so the lines read correctly
		mesgRecordedOn = fc.xyz("Recorded by: ");
		mesgRecordedBy = fc.xyz("Recorded on: ");


		/** Misc */
		setScriptRecording(false);

		/** Doxes */
		dox_incdec = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		// Item values map onto setOptions: 1 sets incdecIsRelative to true, 0 sets it to false.
		dox_incdec.addItem(fc, "Inc/Dec Effect is Relative", 	1, true);
		dox_incdec.addItem(fc, "Inc/Dec Effect is Absolute ", 	0, true);

		dox_filebrowse1 = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		dox_filebrowse1.addItem(fc, "File Browse Effect is Interactive", 	1, true);
		dox_filebrowse1.addItem(fc, "File Browse Effect is Recorded", 		0, true);

		dox_filebrowse2 = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		// Here the order is reversed: value 0 is listed first and means full path, and 1 sets
		// fileEntryIsNameOnly.
		dox_filebrowse2.addItem(fc, "File/Path Effect is Full Path", 0, true);
		dox_filebrowse2.addItem(fc, "File/Path Effect is File Name", 1, true);


		/** Inputs */
		ni_timedpause 	= new MuiNumInput(this,  fc, "Timed Pause", null, new RefDblVar(timedpause),
			new MoiConstraintDblTime(0.0, Double.MAX_VALUE),
			new MoiStrDblTime(102, 2, MuiStyle.intWidth, 0.001, 62, 4, 4),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4260864);
		lst_dialogs 	= new MuiLostInput(this, new RefObjVar(null), fc, "Select Dialog", MuiStyle.intWidth,  true, 32);
		// Changes to this input are handled by the first branch of muiAction, which enables or
		// disables start and stop by whether the name is empty.
		fi_filename 	= new MuiFileInput(this, this, new RefStringVar(""), fc, "Record to File", null, null, null, true, 
			MuiStyle.strWidth, 0, 1, 0, ".scr", XXAP.getScriptsDir());
		btn_std 	= new MuiStdBtn(this, 67108896, 1024);

		// Both start and stop begin disabled and stay so until a non-empty file name is entered.
		btn_std.setEnabled(67108864, false);
		btn_std.setEnabled(32,  false);
		btn_addcomment 		= new MuiButton(this,  fc, "Insert Comment", 		null, 1024);
		btn_addpause 		= new MuiButton(this,  fc, "Insert Dialog Pause", 	null, 1024);
		btn_timedpause 		= new MuiButton(this,  fc, "Insert Timed Pause", 	null, 1024);
		btn_modalize 		= new MuiButton(this,  fc, "Insert Modalized Dialog", 	null, 1024);
		btn_options 		= new MuiButton(this,  fc, "Options", 				null, 1024);

		// The insert and options buttons stay disabled until start() succeeds, so their
		// sub-dialogs can only open while recorder is set.
		btn_addcomment.setEnabled(false);
		btn_addpause.setEnabled(false);
		btn_timedpause.setEnabled(false);
		btn_modalize.setEnabled(false);
		btn_options.setEnabled(false);
		on_modal 		= new MuiOnInput(this,  new RefIntVar(1), -1, 1, null, "Modal Dialog", true, true, 0 );
		on_ignoremove 		= new MuiOnInput(this,  new RefIntVar(0), -1, 1, fc, "Ignore Window Move", true, true, 0 );
		on_ignoreresize 		= new MuiOnInput(this,  new RefIntVar(0), -1, 1, fc, "Ignore Window Resize", true, true, 0 );
		on_modalizenow 		= new MuiOnInput(this,  new RefIntVar(0), -1, 1, fc, "Modalize Now, Too", true, true, 0 );

		/** Assemble */
		MuiPanel  ss = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(ss,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,  btn_addcomment);
		AwtX.gridBagAdd(ss,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,  btn_addpause);
		AwtX.gridBagAdd(ss,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,  btn_timedpause);
		AwtX.gridBagAdd(ss,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,  btn_modalize);
		AwtX.gridBagAdd(ss,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,  btn_options);

	
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, new MuiBorderPanel(new MuiBox1("", fi_filename), null, null, null, new MuiBox1("", btn_std)));
		swingAdd(BorderLayout.EAST, ss);
	}

	/**
	*	Stops the current recording, if any.
	*/
	private void stopp() {
		// Resets the UI to the idle state: file input editable again, start and stop colours
		// swapped back, insert buttons disabled.
		fi_filename.setActive(true, 0);

		btn_std.setForeground1(32, MuiStyle.activityhighlightColor);
		btn_std.setForeground1(67108864, MuiStyle.foreColor);
		btn_addcomment.setEnabled(false);
		btn_addpause.setEnabled(false);
		btn_timedpause.setEnabled(false);
		btn_modalize.setEnabled(false);
		btn_options.setEnabled(false);

		// After destruct, any I/O exception the recorder kept is posted to the error log, but the
		// reset below happens either way.
		if (recorder != null) {
			recorder.destruct();
			IOException ex = recorder.getLastException();
			if (ex!=null) ErrLog.post(this, ex);
		}
		// With no recorder, stopp only resets the UI, so calling it before start() causes no
		// effect beyond that.
		MuiSystem.theScriptRecorder = null;
		recorder = null;
	}

	/**
	*	Reads the timed pause from its input.
	*/
	private void getMuiInput() {
		timedpause 	= ((RefDbl)ni_timedpause.getTheVar()).get();
	}

	/**
	*	Starts recording to the chosen file.
	*/
	private void start() {
		String newfilename = fi_filename.getTheVar().get();
		// An empty name posts an error and leaves recorder null and the UI unchanged.
		if (newfilename.length()==0) {
			ErrLog.postNoFileName(this);
			return;
		}
		try {
			// If the constructor throws, neither reference is assigned and none of the UI changes
			// below run, because they follow inside the try.
			MuiSystem.theScriptRecorder = 
				recorder = new MuiScriptRecord(newfilename);
		
			fi_filename.setActive(false, 3);

			btn_std.setForeground1(67108864, MuiStyle.activityhighlightColor);
			btn_std.setForeground1(32, MuiStyle.foreColor);

			btn_addcomment.setEnabled(true);
			btn_addpause.setEnabled(true);
			btn_timedpause.setEnabled(true);
			btn_modalize.setEnabled(true);
			btn_options.setEnabled(true);
			
			// Applies options the user set before recording started, since OptionsDialog is
			// reachable only while recording.
			setOptions(recorder);
		}
		catch(FileNotFoundException ex) {
			ErrLog.postFileCreate(this, ex, newfilename);
			return;
		}
		catch(IOException ex) {
			ErrLog.postFile(this, ex, newfilename);
			return;
		}
		// comments
		  
		recorder.addCommentLine("");
		recorder.addCommentLine(mesgRecordedOn + XXAP.getSoftNTV());
		recorder.addCommentLine(mesgRecordedBy + (new Date(WinPeer.sysTimeMillis())).toGMTString());
		recorder.addCommentLine("");
	}

	/**
	*	Handles the file input and the buttons.
	*/
	@Override
	public void muiAction(Object what, Object msg1, Object msg2) {
		// Any edit of the file name resets the button colours to idle and enables start and stop
		// only for a non-empty name.
		if (what.equals(fi_filename)) {
			btn_std.setEnabled(67108864, fi_filename.getTheVar().get().length()>0);
			btn_std.setEnabled(32,  fi_filename.getTheVar().get().length()>0);
			btn_std.setForeground1(32, MuiStyle.activityhighlightColor);
			btn_std.setForeground1(67108864, MuiStyle.foreColor);
			return;
		}
		else if (what.equals(btn_std) && msg1 instanceof Integer) { 
			switch(((Integer)msg1).intValue()) {
				case 16:
				case 16384:
				case 67108864:
				{
					// Each of these checks can end the action here, so no recording starts.
					if (XxapIpr.isDemoMode(true, 4, "Script recording")
					||	XxapIpr.isLiteMode(true, 4, "Script recording")
					||	XxapIpr.isLtdMode(true, 4, "Script recording")) return;
					
					// Codes 16, 16384 and 67108864 all start recording, but only when idle;
					// pressing start while recording does nothing, and stopp runs first to reset
					// the UI.
					if (recorder == null) {
						stopp();
						start();
					}
				}
				break;
				// Code 32 stops recording and closes the file through stopp.
				case 32:
					stopp();
					break;
				default:
					break;
			}
		}
		// A btn_std action also reaches this chain but matches none of these buttons.
		if (what.equals(btn_timedpause)) new TimedPauseDialog(this, getFrame(), mesgTimed);
		if (what.equals(btn_modalize)) new ModalizeDialogDialog(this, getFrame(), mesgModalize);
		if (what.equals(btn_options)) 	new OptionsDialog(this, getFrame(), mesgOptions);
		if (what.equals(btn_addcomment)) 	new CommentDialog(getFrame(), mesgComments, 99);
		if (what.equals(btn_addpause)) 	new CommentDialog(getFrame(), mesgPrompts, 112);
		// Any input change refreshes timedpause, which keeps the copy current before
		// TimedPauseDialog reads it.
		if (what  instanceof MuiInput) getMuiInput();
	}

	/**
	* Inserts a comment (mode 99) or a dialog pause.
	*/
	class CommentDialog extends MuiDialog implements MuiInputee
	{

		// input objects
		MuiStdBtn btn_std;
		TextArea txt 	= new TextArea(5, 80);
		int			mode;

		public CommentDialog(MuiFrame frame, String title, int mode0) {
			super(frame, title, true, 100);
			mode = mode0;

			btn_std = 
				new MuiStdBtn(this, 10, 1024);
			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.NORTH, txt);
			// Mode 99 shows only the buttons; any other mode adds the shared on_modal switch for
			// the pause's modal flag.
			if (mode == 99) {
			swingAdd(BorderLayout.SOUTH, btn_std);
			}
			else {
					swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(
						on_modal,new Label("  "),
						btn_std));
			}
			pack();
			setDefaultLocation();
			setVisible(true);
		}

		// muiAction
		@Override
		public void muiAction(Object what, Object msg1, Object msg2) {
		   	
			if (what.equals(btn_std) && msg1 instanceof Integer) { 
				switch(((Integer)msg1).intValue()) {
					// Code 2 closes the dialog without writing; any code other than 2 or 8 returns
					// early and leaves it open.
					case 2:
							break;
					case 8:
						Vector buffer = new Vector();
						if (mode == 99) {
							// one comment line per text line
							String str = txt.getText();
							// Splits on newlines, so "a\n\nb" writes the lines "a", "" and "b",
							// while a trailing newline adds no empty line and empty text writes
							// nothing.
							while (str.length() > 0) {
								if (str.indexOf('\n') >= 0) {
									recorder.addCommentLine(str.substring(0, str.indexOf('\n')));
									str = str.substring(str.indexOf('\n')+1, str.length());
								} else {
									recorder.addCommentLine(str);
									str = "";
								}
							}
						} else {
							// The whole text becomes one pause entry, whose modal flag comes from
							// the shared on_modal value.
							recorder.addPauseDialog(txt.getText(), on_modal.getTheVar().get()!=0);
						}
						dispose();
						break;
					default:
						return;
				}
				dispose();
			}
		}
	}
	/**
	* Inserts a timed pause.
	*/
	class TimedPauseDialog extends MuiDialog implements MuiInputee
	{
		// input objects
		MuiStdBtn btn_std;

		ScriptRecordDialog parent;

		public TimedPauseDialog(ScriptRecordDialog parent0, MuiFrame frame, String title) {
			super(frame, title, true, 100);
			parent	= parent0;

			btn_std = 
				new MuiStdBtn(this, 10, 1024);

			swingSetLayout(new BorderLayout());
			// Embeds the outer dialog's own input, so a value edited here stays set for the next
			// timed pause.
			swingAdd(BorderLayout.NORTH, ni_timedpause);
			swingAdd(BorderLayout.SOUTH, btn_std);

			pack();
			setDefaultLocation();
			setVisible(true);
		}

		// muiAction
		@Override
		public void muiAction(Object what, Object msg1, Object msg2) {
		   	
			if (what.equals(btn_std) && msg1 instanceof Integer) { 
				switch(((Integer)msg1).intValue()) {
					case 2:
							break;
					case 8:
						// Uses the copy held by the outer dialog, which getMuiInput last updated
						// from ni_timedpause.
						recorder.addTimedPause(parent.timedpause);
						dispose();
						break;
					default:
						return;
				}
				dispose();
			}
		}
	}
	/**
	* Script options.
	*/
	class OptionsDialog extends MuiDialog implements MuiInputee
	{
		// input objects
		MuiStdBtn btn_std;

		ScriptRecordDialog parent;

		public OptionsDialog(ScriptRecordDialog parent0, MuiFrame frame, String title) {
			super(frame, title, true, 100);
			parent	= parent0;

			btn_std = 
				new MuiStdBtn(this, 10, 1024);
			/** Assemble */
			MuiBoxN  box = new MuiBoxN("", new GridBagLayout());

			// Adds the outer dialog's shared option inputs, so their values persist after this
			// dialog closes.
			AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.WEST, 	on_ignoremove);
			AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.WEST, 	on_ignoreresize);
			AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.WEST, 	dox_incdec,MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.WEST, 	dox_filebrowse1,
				MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.WEST, 	dox_filebrowse2,
				MuiStyle.getScaledVerticalInsets());

			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.NORTH, box);
			swingAdd(BorderLayout.SOUTH,  btn_std);
			pack();
			setDefaultLocation();
			setVisible(true);
		}

		// muiAction
		@Override
		public void muiAction(Object what, Object msg1, Object msg2) {
		   	
			if (what.equals(btn_std) && msg1 instanceof Integer) { 
				switch(((Integer)msg1).intValue()) {
					case 2:
							break;
					case 8:
						// Pushes the edited options into the running recorder at once.
						setOptions(recorder);
						dispose();
						break;
					default:
						return;
				}
				dispose();
			}
		}
	}
	/**
	* Modalize 
	*/
	class ModalizeDialogDialog extends MuiDialog implements MuiInputee
	{
		// input objects
		MuiStdBtn btn_std;

		ScriptRecordDialog parent;

		public ModalizeDialogDialog(ScriptRecordDialog parent0, MuiFrame frame, String title) {
			super(frame, title, true, 100);
			parent	= parent0;

			btn_std = 
				new MuiStdBtn(this, 10, 1024);

			// Fresh variables clear the previous selection and set "modalize now" back to off each
			// time this dialog opens.
			lst_dialogs.setVar(new RefObjVar(null));
			on_modalizenow.setVar(new RefIntVar(0));
			lst_dialogs.removeAll();
			// list the visible dialogs
			for (int i=0; i<MuiAWT.windowList.size(); i++) {
				Object obj = MuiAWT.windowList.elementAt(i);
				if (obj instanceof MuiDialog 
				&& ((MuiDialog)obj).isVisible()) {
					lst_dialogs.addItem(null,((MuiDialog)obj).getTitle(),obj);
				}
			}

			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.NORTH, new MuiBorderPanel(lst_dialogs,
					null,
					null,
					null,
					on_modalizenow
				));
			swingAdd(BorderLayout.SOUTH, btn_std);


			pack();
			setDefaultLocation();
			setVisible(true);
		}

		// muiAction
		@Override
		public void muiAction(Object what, Object msg1, Object msg2) {
		   	
			if (what.equals(btn_std) && msg1 instanceof Integer) { 
				switch(((Integer)msg1).intValue()) {
					case 2:
							break;
					case 8:
						Object msg = lst_dialogs.getTheVar().get();
						if (msg instanceof MuiDialog) {
							// The modalized entry is recorded whenever a dialog is chosen, whether
							// or not "modalize now" is on.
							recorder.addModalized((MuiDialog)msg, true);
						}
						dispose();
						if (on_modalizenow.getTheVar().get() != 0 && msg instanceof MuiDialog) {
							// re-show the dialog so the modal flag takes effect
							MuiDialog dialog = (MuiDialog)msg;
							boolean visible = dialog.isVisible();
							// Only a shown dialog is hidden and shown again; a hidden one gets the
							// modal flag but stays hidden.
							if (visible) dialog.setVisible(false);
							dialog.setModal(true);
							dialog.setVisible(visible);
						}
						break;
					default:
						return;
				}
				dispose();
			}
		}
	}
	/**
	* Set options into dialog recorder if not null.
	*/	
	private void setOptions(MuiScriptRecord rec) {
		// With a null recorder nothing is written, and the chosen options stay in the inputs until
		// the next start().
		if (rec != null) {
			rec.ignoreMove 				= on_ignoremove.getTheVar().get()!=0;
			rec.ignoreResized 			= on_ignoreresize.getTheVar().get()!=0;
			rec.incdecIsRelative		= dox_incdec.getTheVar().get()!=0;
			rec.fileBrowseIsInteractive = dox_filebrowse1.getTheVar().get()!=0;
			rec.fileEntryIsNameOnly		= dox_filebrowse2.getTheVar().get()!=0;
		}
	}


}
