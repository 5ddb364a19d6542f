/*
 * Shows a message dialog, either one message line in an inset panel or a list of lines in a
 * scrollable grid, optionally with a standard button bar chosen by the BTN flags. Every
 * constructor passes a modality from forceModal to super, then calls a private builder that lays
 * out, packs, positions and shows the dialog. The makeMuiMesgDialog factories pick the MuiFrame or
 * MuiDialog constructor by the parent's type. The dialog is its own inputee: OK, Close and Cancel
 * dispose it, while Save opens a file dialog whose answer returns to muiAction and writes the
 * lines to a file.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.IOException;

class MuiMesgDialog extends MuiDialog implements MuiInputee {
	/**
	 * Bit in btnMask that turns script recording off for this dialog.
	 */
	public static final int NOSCRIPTRECORD = 1024;
	/**
	 * Each BTN flag adds one button; the builders translate them into the standard button bar's
	 * own flag values.
	 */
	public static final int BTNOK = 65536;
	public static final int BTNSAVE = 131072;
	public static final int BTNCANCEL = 262144;
	public static final int BTNCLOSE = 524288;
	
	/**
	 * Set by the single-message constructors and by setMessage; save falls back to it when mesgs
	 * is null.
	 */
	private Frase mesg;
	private Frase[] mesgs;
	/**
	 * Set only by the single-message builder, so setMessage can swap the label only in that
	 * layout.
	 */
	private Label lab_mesg;
	private MuiPanel pan_mesg;
	private static final String notFraseFlag = "...";

	
	public MuiMesgDialog (MuiFrame parent, Frase title, String help, Frase mesg) { this(parent, true, 0, title, help, mesg); }
	public MuiMesgDialog (MuiFrame parent, boolean isModal, Frase title, String help, Frase mesg) { this(parent, isModal, 0, title, help, mesg); }
	public MuiMesgDialog (MuiFrame parent, boolean isModal, int btnMask, Frase title, String help, Frase mesg) {
		super(parent, title, help, MuiMesgDialog.forceModal(isModal, btnMask), 356);
		this._MuiMesgDialog(parent, isModal, btnMask, title, help, mesg);
	}
	public MuiMesgDialog (MuiDialog parent, Frase title, String help, Frase mesg) { this(parent, true, 0, title, help, mesg); }
	public MuiMesgDialog (MuiDialog parent, boolean isModal, Frase title, String help, Frase mesg) { this(parent, isModal, 0, title, help, mesg); }
	public MuiMesgDialog (MuiDialog parent, boolean isModal, int btnMask, Frase title, String help, Frase mesg) {
		super(parent, title, help, MuiMesgDialog.forceModal(isModal, btnMask), 356);
		this._MuiMesgDialog(parent, isModal, btnMask, title, help, mesg);
	}
	private void _MuiMesgDialog (MuiWindow parent, boolean isModal, int btnMask, Frase title, String help, Frase mesg) {
		// Script recording stays on unless the caller sets the NOSCRIPTRECORD bit.
		boolean scriptRecord = (btnMask & MuiMesgDialog.NOSCRIPTRECORD) == 0;
		this.setScriptRecording(scriptRecord);
		this.mesg = mesg;
		// The message must be non-null, because its text is read here.
		this.lab_mesg = new Label(mesg.toString());
		MuiInsetPanel pan_space = new MuiInsetPanel(new Insets(8, 8, 8, 8));
		this.pan_mesg = pan_space;
		if (!MuiStyle.accessibleDefaultFonts) { pan_space.setFont(MuiStyle.largeMesgFont()); }
		pan_space.setLayout(new BorderLayout());
		pan_space.add("Center", this.lab_mesg);
		this.setLayout(new BorderLayout());
		// With any button flag set, the message is boxed above a button bar; with none, it fills
		// the dialog alone. For example, BTNOK|BTNCANCEL maps to 8|2 = 10 for MuiStdBtn.
		if ((btnMask & (MuiMesgDialog.BTNOK|MuiMesgDialog.BTNSAVE|MuiMesgDialog.BTNCANCEL|MuiMesgDialog.BTNCLOSE)) != 0) {
			// map the dialog's button flags to the standard button bar's flags
			int stdBtnMask = (((btnMask & MuiMesgDialog.BTNOK) != 0 ? 8 : 0)
				| ((btnMask & MuiMesgDialog.BTNSAVE) != 0 ? 2048 : 0)
				| ((btnMask & MuiMesgDialog.BTNCANCEL) != 0 ? 2 : 0)
				| ((btnMask & MuiMesgDialog.BTNCLOSE) != 0 ? 256 : 0));
			this.add("Center", new MuiBox1("", this.pan_mesg));
			this.add("South", new MuiStdBtn(this, stdBtnMask));
		} else {
			this.add("Center", this.pan_mesg);
		}
		// Packing first gives the dialog its real size before it is placed.
		this.pack();
		AwtX.moveMe(this, 10);
		// The Modaler starts before setVisible because a modal setVisible(true) blocks until the
		// dialog closes; the thread polls until the dialog is showing.
		if (!isModal && MuiMesgDialog.forceModal(isModal, btnMask)) { // modality was forced, drop it again once shown
			new Modaler(this, 100).start();
		}
		this.setVisible(true);
	}
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, Frase title, String help, Frase mesg) { return MuiMesgDialog.makeMuiMesgDialog(parent, true, 0, title, help, mesg); }
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, boolean isModal, Frase title, String help, Frase mesg) { return MuiMesgDialog.makeMuiMesgDialog(parent, isModal, 0, title, help, mesg); }
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, boolean isModal, int btnMask, Frase title, String help, Frase mesg) {
		// Any parent that is not a MuiFrame is cast to MuiDialog, so another MuiWindow type throws
		// ClassCastException.
		return (parent instanceof MuiFrame
			? new MuiMesgDialog((MuiFrame) parent, isModal, btnMask, title, help, mesg)
			: new MuiMesgDialog((MuiDialog) parent, isModal, btnMask, title, help, mesg));
	}

	public MuiMesgDialog (MuiFrame parent, Frase title, String help, Frase[] mesg, Font font) { this(parent, true, title, help, mesg, font); }
	public MuiMesgDialog (MuiFrame parent, Frase title, String help, Frase[] mesg, Font font, int maxRowSpan) {
		this(parent, null, true, MuiMesgDialog.BTNOK, title, help, mesg, font, maxRowSpan);
	}
	public MuiMesgDialog (MuiFrame parent, boolean isModalWhenVisible, Frase title, String help, Frase[] mesg, Font font) { this(parent, isModalWhenVisible, MuiMesgDialog.BTNOK, title, help, mesg, font); }
	public MuiMesgDialog (MuiFrame parent, MuiInputee notifee, boolean isModalWhenVisible, Frase title, String help, Frase[] mesg, Font font) { this(parent, notifee, isModalWhenVisible, MuiMesgDialog.BTNOK, title, help, mesg, font); }
	public MuiMesgDialog (MuiFrame parent, boolean isModalWhenVisible, int btnMask, Frase title, String help, Frase mesg[], Font font) {
		this(parent, null, isModalWhenVisible, btnMask, title, help, mesg, font);
	}
	public MuiMesgDialog (MuiFrame parent, MuiInputee notifee, boolean isModalWhenVisible, int btnMask, Frase title, String help, Frase mesg[], Font font) {
		// A maxRowSpan of 0 leaves the scroll panel's height uncapped.
		this(parent, notifee, isModalWhenVisible, btnMask, title, help, mesg, font, 0);
	}
	public MuiMesgDialog (MuiFrame parent, MuiInputee notifee, boolean isModalWhenVisible,
		int btnMask, Frase title, String help, Frase mesg[], Font font, int maxRowSpan) {
		super(parent, notifee, title, help, MuiMesgDialog.forceModal(isModalWhenVisible, btnMask), 356);
		_MuiMesgDialog(parent, notifee, isModalWhenVisible, btnMask, title, help, mesg, font, maxRowSpan);
	}
	public MuiMesgDialog (MuiDialog parent, Frase title, String help, Frase[] mesg, Font font) { this(parent, true, title, help, mesg, font); }
	public MuiMesgDialog (MuiDialog parent, Frase title, String help, Frase[] mesg, Font font, int maxRowSpan) {
		this(parent, null, true, MuiMesgDialog.BTNOK, title, help, mesg, font, maxRowSpan);
	}
	public MuiMesgDialog (MuiDialog parent, boolean isModalWhenVisible, Frase title, String help, Frase[] mesg, Font font) { this(parent, isModalWhenVisible, MuiMesgDialog.BTNOK, title, help, mesg, font); }
	public MuiMesgDialog (MuiDialog parent, MuiInputee notifee, boolean isModalWhenVisible, Frase title, String help, Frase[] mesg, Font font) { this(parent, notifee, isModalWhenVisible, MuiMesgDialog.BTNOK, title, help, mesg, font); }
	public MuiMesgDialog (MuiDialog parent, boolean isModalWhenVisible, int btnMask, Frase title, String help, Frase mesg[], Font font) {
		this(parent, null, isModalWhenVisible, btnMask, title, help, mesg, font);
	}
	public MuiMesgDialog (MuiDialog parent, MuiInputee notifee, boolean isModalWhenVisible, int btnMask, Frase title, String help, Frase mesg[], Font font) {
		this(parent, notifee, isModalWhenVisible, btnMask, title, help, mesg, font, 0);
	}
	public MuiMesgDialog (MuiDialog parent, MuiInputee notifee, boolean isModalWhenVisible,
		int btnMask, Frase title, String help, Frase mesg[], Font font, int maxRowSpan) {
		super(parent, notifee, title, help, MuiMesgDialog.forceModal(isModalWhenVisible, btnMask), 356);
		_MuiMesgDialog(parent, notifee, isModalWhenVisible, btnMask, title, help, mesg, font, maxRowSpan);
	}
	private void _MuiMesgDialog (MuiWindow parent, MuiInputee notifee, boolean isModalWhenVisible,
		int btnMask, Frase title, String help, Frase mesg[], Font font, int maxRowSpan) {
		boolean scriptRecord = (btnMask & MuiMesgDialog.NOSCRIPTRECORD) == 0;
		this.setScriptRecording(scriptRecord);
		this.mesgs = mesg;
		// Space.
		MuiPanel mesgPanel = new MuiPanel(new GridBagLayout());
		if (!MuiStyle.accessibleDefaultFonts) { mesgPanel.setFont(font); }
		// Spacing comes from the message font. With a line height of 16, yinsets is 16*2/4 = 8;
		// integer division truncates, so a height of 15 gives 7. xinsets is the width of two
		// spaces.
		FontMetrics fm = this.getFontMetrics(font);
		int yinsets = fm.getHeight() * 2/4;
		int xinsets = fm.stringWidth("  ");
		// Panel.
		for (int i = 0; i < mesg.length; i++) {
			// Each line is a west-aligned label. Only the first row gets top space and only the
			// last row gets bottom space, so a single line gets both; an empty array adds no
			// labels.
			AwtX.gridBagAdd(mesgPanel, 0, -1, 1, 1, GridBagConstraints.WEST,
				new Label(mesg[i].toString()),
				new Insets(i == 0 ? yinsets : 0, xinsets, i == (mesg.length-1) ? yinsets : 0, xinsets));
		}
		// Scroll: a negative row span counts lines of text.
		if (maxRowSpan < 0) {
			// For example, -5 with a line height of 16 becomes a cap of 80 pixels.
			maxRowSpan = fm.getHeight() * -maxRowSpan;
		}
		this.setLayout(new BorderLayout());
		// A zero span is passed as -1 height to the scroll panel.
		this.add("Center",
			new MuiScrollPanel(mesgPanel, 0, new Dimension(-1, (maxRowSpan != 0 ? maxRowSpan : -1))));
		// Unlike the single-message layout, the list is not boxed; only the button bar is added.
		if ((btnMask & (MuiMesgDialog.BTNOK|MuiMesgDialog.BTNSAVE|MuiMesgDialog.BTNCANCEL|MuiMesgDialog.BTNCLOSE)) != 0) {
			int stdBtnMask = (
				((btnMask & MuiMesgDialog.BTNOK) != 0 ? 8 : 0)
				| ((btnMask & MuiMesgDialog.BTNSAVE) != 0 ? 2048 : 0)
				| ((btnMask & MuiMesgDialog.BTNCANCEL) != 0 ? 2 : 0)
				| ((btnMask & MuiMesgDialog.BTNCLOSE) != 0 ? 256 : 0));
			this.add("South", new MuiStdBtn(this, stdBtnMask));
		}
		this.pack();
		Rectangle r = MuiAWT.getScreenWorkArea();
		// Enlarges the packed size by the scroll-corner size, capped to the screen work area. For
		// example, a packed size of 400x300 with a 16x16 corner in a 1024x600 area gives 416x316.
		this.setSize(Math.min(r.width, this.getSize().width + WinPeer.scrollCornerDim.width), Math.min(r.height, this.getSize().height + WinPeer.scrollCornerDim.height));
		AwtX.moveMe(this, 10);
		// This has the same ordering reason as the single-message builder: the thread must start
		// before a modal setVisible blocks.
		if (!isModalWhenVisible && MuiMesgDialog.forceModal(isModalWhenVisible, btnMask)) { // modality was forced, drop it again once shown
			new Modaler(this, 100).start();
		}
		this.setVisible(true);
	}
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, Frase title, String help, Frase[] mesg, Font font) { return MuiMesgDialog.makeMuiMesgDialog(parent, true, title, help, mesg, font); }
	/**
	 * The factories without a mask default to an OK button and no notifee.
	 */
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, boolean isModalWhenVisible, Frase title, String help, Frase[] mesg, Font font) { return MuiMesgDialog.makeMuiMesgDialog(parent, isModalWhenVisible, MuiMesgDialog.BTNOK, title, help, mesg, font); }
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, MuiInputee notifee, boolean isModalWhenVisible, Frase title, String help, Frase[] mesg, Font font) { return MuiMesgDialog.makeMuiMesgDialog(parent, notifee, isModalWhenVisible, MuiMesgDialog.BTNOK, title, help, mesg, font); }
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, boolean isModalWhenVisible, int btnMask, Frase title, String help, Frase mesg[], Font font) {
		return MuiMesgDialog.makeMuiMesgDialog(parent, null, isModalWhenVisible, btnMask, title, help, mesg, font);
   }
	public static MuiMesgDialog makeMuiMesgDialog (MuiWindow parent, MuiInputee notifee, boolean isModalWhenVisible, int btnMask, Frase title, String help, Frase mesg[], Font font) {
		return (parent instanceof MuiFrame
			? new MuiMesgDialog((MuiFrame) parent, notifee, isModalWhenVisible, btnMask, title, help, mesg, font)
			: new MuiMesgDialog((MuiDialog) parent, notifee, isModalWhenVisible, btnMask, title, help, mesg, font));
	}

	@Override
	public void muiAction (Object source, Object info, Object more) {
		// Button codes arrive as an Integer in info; any code other than the four handled here is
		// ignored.
		if (source instanceof MuiStdBtn) {
			if (info instanceof Integer) {
				switch (((Integer) info).intValue()) {
					case MuiStdBtn.OK: case MuiStdBtn.CLOSE: case MuiStdBtn.CANCEL:
						this.dispose();
						break;
					case MuiStdBtn.SAVE:
						// Opens a save dialog titled from this dialog's title, with a .txt
						// extension and the "Save" command, reporting back to this dialog.
						new MuiFileNoInputDialog(this, this, getTitle()+xTcs()+MuiFileInputDialog.xltMesgSave, 1, ".txt", "Save", null, MuiSystem.theDefaultDirectory);
						break;
				}
			}
		}
		// The file dialog answers with an array whose first entry is the command and whose second
		// entry is the chosen file name.
		if (source instanceof MuiFileInputDialog || source instanceof MuiFileNoInputDialog) {
			if (info instanceof Object[]) {
				Object[] inputs = (Object[]) info;
				if (((String) inputs[0]).equals("Save")) {
					try {
						if (this.mesgs != null) {
							this.save((String) inputs[1], this.mesgs);
						} else {
							// A single-message dialog is saved as a one-line list.
							Frase[] frases = {this.mesg};
							this.save((String) inputs[1], frases);
						}
					} catch (IOException e) {
						// A write failure goes to the error log with the file name, and the dialog
						// stays open.
						MuiSystem.theErrorLog.postFile(this, e, (String) inputs[1]);
					}
				}
			}
		}
	}
	public void setMessageShow (Frase mesg) { this.setMessage(mesg); this.setVisible(true); }
	/**
	 * Only the single-message layout has a label to replace; in a list dialog only the stored
	 * frase changes. Repacking resizes the dialog to the new text.
	 */
	public void setMessage (Frase mesg) { // we'll assume no embedded cr's
		this.mesg = mesg;
		if (this.pan_mesg != null && this.lab_mesg != null) {
			this.pan_mesg.remove(this.lab_mesg);
			this.lab_mesg = new Label(mesg.toString());
			this.pan_mesg.add("Center", this.lab_mesg);
			this.invalidate();
			this.validate();
			this.pack();
		}
	}
	/**
	 * Overwrites the file, writing each frase's string in the platform's default charset followed
	 * by the platform line separator. The finally block closes the stream even when a write fails,
	 * and the IOException still reaches the caller.
	 */
	private void save (String fileName, Frase[] mesgs) throws IOException {
		FileOutputStream s = null;
		String eol = java.lang.System.getProperties().getProperty("line.separator");
		try {
			s = new FileOutputStream(fileName);
			Frase message = null;
			for (int i = 0; i < mesgs.length; i++) {
				message = mesgs[i];
				s.write(message.string().getBytes());
				s.write(eol.getBytes());
			}
		} finally {
			if (s != null) { s.close(); }
		}
	}
	private static boolean forceModal (boolean isModalWhenVisible, int btnMask) {
		// Modality the caller asked for is always kept.
		if (isModalWhenVisible == true) { return true; }
		if (WinPeer.isLinux() && JavaX.javaVersion() <= JavaX.javaVersion(1, 6, 0) && (btnMask & (MuiMesgDialog.BTNOK|MuiMesgDialog.BTNSAVE|MuiMesgDialog.BTNCANCEL|MuiMesgDialog.BTNCLOSE)) == 0) {
			return true; // on older Linux Java, a dialog without buttons is made modal
		}
		return false;
	}

	/**
	 * Waits until the dialog is showing, polling every 5 ms, then waits deltaT more milliseconds.
	 * It then hides the dialog, clears modality, revalidates it and shows it again, because a
	 * modality change on a visible dialog may not take effect until the dialog is shown anew.
	 */
	class Modaler extends Thread {
		MuiDialog win; int deltaT;
		public Modaler (MuiDialog win, int deltaT) { super(MuiSystem.theProcessThreadGroup(), null, MuiSystem.theThreadNamePrefix+"-XXAP.Dialog.Modaler"); this.win = win; this.deltaT = deltaT; }
		@Override
		public void run () {
			try {
				while (!this.win.isVisible()) { Thread.sleep(5); }
				Thread.sleep(this.deltaT);
			} catch (InterruptedException e) {
			}
			this.win.setVisible(false);
			this.win.setModal(false);
			MuiMesgDialog.this.invalidate();
			MuiMesgDialog.this.validate();
			this.win.setVisible(true);
		}
	}
}
