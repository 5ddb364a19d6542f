/*
 * Builds a dialog that shows one or more message lines above either a standard button bar or a
 * column of custom buttons, and records which button closed it. Each public constructor calls the
 * superclass constructor and then one of three private builders, which lay out labels and buttons
 * and pack the window. ask() clears the result, positions and shows the dialog, and returns the
 * value muiAction stored before disposing it. This relies on setVisible blocking until the dialog
 * is disposed, as it does for a modal AWT dialog.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;

/**
 * Modal query dialog with standard or custom buttons.
 */
class MuiQueryDialog extends MuiDialog implements MuiInputee {
	/**
	 * Result read by ask(); it stays 0 unless muiAction stores a button before disposing.
	 */
	private int buttonhit = 0;

	// Constructors

	public MuiQueryDialog(MuiFrame muiframe, Frase frHeader, String header, Frase frMessage, Font btnfont, int btnflg) {
		super(muiframe, frHeader, header, true, 356);
		_MuiQueryDialog(muiframe, frHeader, header, frMessage, btnfont, btnflg);
	}

	public MuiQueryDialog(MuiDialog muidialog, Frase frHeader, String header, Frase frMessage,  Font btnfont, int btnflg) {
		super(muidialog, frHeader, header, true, 356);
		_MuiQueryDialog(muidialog, frHeader, header, frMessage, btnfont, btnflg);
	}

	/**
	 * Single-message form: the text becomes one label padded with two spaces on each side, with
	 * the standard buttons selected by btnflg below it.
	 */
	private void _MuiQueryDialog(MuiWindow muiparent, Frase frHeader, String header, Frase frMessage,  Font btnfont, int btnflg) {

		setLayout(new BorderLayout());
		add("Center", new Label("  " + frMessage.toString() + "  "));
		add("South", new MuiStdBtn(this, btnflg));
		pack();
	}

	public MuiQueryDialog(MuiFrame muiframe, Frase frHeader, String header, Frase[] frMessages, Frase frCancel, Font btnfont, int btnflg) {
		super(muiframe, frHeader, header, true, 356);
		// btnflg is passed as both the shown and the enabled set, so every button shown starts
		// enabled.
		_MuiQueryDialog(muiframe, frHeader, header, frMessages, frCancel, btnfont, btnflg, btnflg);
	}

	public MuiQueryDialog(MuiDialog muidialog, Frase frHeader, String header, Frase[] frMessages, Frase frCancel, Font btnfont, int btnflg) {
		super(muidialog, frHeader, header, true, 356);
		_MuiQueryDialog(muidialog, frHeader, header, frMessages, frCancel, btnfont, btnflg, btnflg);
	}

	public MuiQueryDialog(MuiFrame muiframe, Frase frHeader, String header, Frase[] frMessages, Frase frCancel, Font btnfont, int buttonsused, int buttonsflg) {
		super(muiframe, frHeader, header, true, 356);
		_MuiQueryDialog(muiframe, frHeader, header, frMessages, frCancel, btnfont, buttonsused, buttonsflg);
	}

	public MuiQueryDialog(MuiDialog muidialog, Frase frHeader, String header, Frase[] frMessages,  Frase frCancel, Font btnfont, int buttonsused, int buttonsflg) {
		super(muidialog, frHeader, header, true, 356);
		_MuiQueryDialog(muidialog, frHeader, header, frMessages, frCancel, btnfont, buttonsused, buttonsflg);
	}

	/**
	 * buttonsused selects which standard buttons exist and buttonsflg which of them stay enabled;
	 * e.g. buttonsused 3 and buttonsflg 1 give 3 & ~1 = 2, so that button is shown but disabled.
	 */
	private void _MuiQueryDialog(MuiWindow muiparent, Frase frHeader, String header, Frase[] frMessages, Frase frCancel, Font btnfont, int buttonsused, int buttonsflg) {
		MuiPanel p = new MuiPanel(new GridBagLayout());
		if (!MuiStyle.accessibleDefaultFonts) p.setFont(btnfont);
		FontMetrics fm = getFontMetrics(btnfont);
		// Vertical gap is three quarters of the font's line height (16 gives 12); horizontal
		// padding is the width of two spaces.
		int border = (fm.getHeight() * 3 / 4);
		int border0 = fm.stringWidth("  ");
		// Only the first label gets the top gap and only the last gets the bottom gap; with a
		// single message both apply to the same label.
		for(int i0 = 0; i0 < frMessages.length; i0++) {
			AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST,
				new Label(frMessages[i0].toString()),
				new Insets(i0 == 0 ? border : 0,
					border0,
					i0 == frMessages.length - 1 ? border: 0,
					border0));
		}
		MuiStdBtn btns = new MuiStdBtn(this, buttonsused);
		btns.setEnabled(buttonsused & ~buttonsflg, false);
		setLayout(new BorderLayout());
		if (!MuiStyle.accessibleDefaultFonts) setFont(btnfont);
		add ("Center", new MuiScrollPanel(p));
		add ("South", new MuiBorderPanel(new MuiFlowPanel(new Label(frCancel.toString())), null, null, null, btns));
		pack();

		// After packing, the size grows by the scroll corner dimension in each direction and is
		// then capped at the screen work area; e.g. a packed width of 500 plus 16 on a 400-wide
		// work area gives 400.
		Rectangle r =  MuiAWT.getScreenWorkArea();
		setSize(Math.min(r.width, getSize().width + WinPeer.scrollCornerDim.width),
			Math.min(r.height, getSize().height + WinPeer.scrollCornerDim.height));
	}
 
	/**
	 * Non-null only after the custom-button builder has run; muiAction uses it to choose between
	 * custom and standard result codes.
	 */
	MuiButton[] btn_custom = null;

	public MuiQueryDialog(MuiDialog muidialog, Frase frHeader, String header,  Frase[] frMessages, Frase[] frCustomBtns, Font btnfont, int stdbtnflg) {
		super(muidialog, frHeader, header, true, 356);
		_MuiQueryDialog(muidialog, frHeader, header, frMessages, frCustomBtns, btnfont, stdbtnflg);
	}

	public MuiQueryDialog(MuiFrame muiframe, Frase frHeader, String header,  Frase[] frMessages, Frase[] frCustomBtns, Font btnfont, int stdbtnflg) {
		super(muiframe, frHeader, header, true, 356);
		_MuiQueryDialog(muiframe, frHeader, header, frMessages, frCustomBtns, btnfont, stdbtnflg);
	}

	/**
	 * Custom-button form: an empty label adds a spacer row after the messages, and stdbtnflg 0
	 * passes a null button bar so only the custom buttons appear.
	 */
	private void _MuiQueryDialog(MuiWindow muiparent, Frase frHeader, String header,  Frase[] frMessages, Frase[] frCustomBtns, Font btnfont, int stdbtnflg) {
		MuiPanel p = new MuiPanel(new GridBagLayout());
		if (!MuiStyle.accessibleDefaultFonts) p.setFont(btnfont);
		FontMetrics fm = getFontMetrics(btnfont);
		int border = (fm.getHeight() * 3 / 4);
		int border0 = fm.stringWidth("  ");
		for(int i0 = 0; i0 < frMessages.length; i0++) {
			AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST,
				new Label(frMessages[i0].toString()),
				new Insets(i0 == 0 ? border : 0,
					border0,
					i0 == frMessages.length - 1 ? border: 0,
					border0));
		}
		// empty spacer row
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new Label(""));

		// Zero rows with one column stacks any number of custom buttons vertically.
		MuiPanel panCust = new MuiPanel(new GridLayout(0, 1));
		btn_custom = new MuiButton[frCustomBtns.length];
		for(int i0 = 0; i0 < frCustomBtns.length; i0++) {
			btn_custom[i0] = new MuiButton(this, null, frCustomBtns[i0].toString());
			panCust.add(btn_custom[i0]);
		}

		MuiStdBtn btns = null;
		if (stdbtnflg != 0) btns = new MuiStdBtn(this, stdbtnflg);

		setLayout(new BorderLayout());
		if (!MuiStyle.accessibleDefaultFonts) setFont(btnfont);
		add ("Center", new MuiScrollPanel(p));
		add ("South", new MuiBorderPanel(panCust, null, null, null, btns));
		pack();
		Rectangle r =  MuiAWT.getScreenWorkArea();
		setSize(Math.min(r.width, getSize().width + WinPeer.scrollCornerDim.width),
			Math.min(r.height, getSize().height + WinPeer.scrollCornerDim.height));
	}

	/**
	 * Reset so that closing the window without a button press, or asking a second time, does not
	 * return an earlier answer.
	 */
	public int ask() {
		buttonhit = 0;
		AwtX.moveMe(this, 10);
		setVisible(true);
		return buttonhit;
	}

	// MuiInputee

	public void muiAction(Object source, Object event, Object extra) {
		// In custom mode any standard button yields 0, while custom button i yields i + 1, so the
		// second custom button makes ask() return 2.
		if (btn_custom != null) {
			if (source instanceof MuiStdBtn && event instanceof Integer) {
				buttonhit = 0;
				dispose();
			}
			for(int i0 = 0; i0 < btn_custom.length; i0++) {
				if (source.equals(btn_custom[i0])) {
					buttonhit = i0 + 1;
					dispose();
				}
			}
		} else {
			// In standard mode the result is the integer that the standard button bar sends as its
			// event.
			if (source instanceof MuiStdBtn && event instanceof Integer) {
				buttonhit = ((Integer)event).intValue();
				dispose();
			}
		}
	}
}
