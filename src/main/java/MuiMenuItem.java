/*
 * Styled AWT menu item that keeps a script label apart from the text it shows. The shown text is
 * text.xyz(label, "menu"), or the raw label when no frase is given, and a null script label falls
 * back to the label. Constructors taking a MuiInputee register the item as its own action
 * listener, so a click passes getScriptLabel0 to the inputee's muiAction.
 */
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MuiMenuItem extends MenuItem implements ActionListener {
	private String scriptLabel;
	private MuiInputee notifee;
	public MuiMenuItem (String text) {
		super(text);
		MuiStyle.setStyle(this);
		this.scriptLabel = text;
	}
	public MuiMenuItem (MoiFrase text, String scriptLabel) {
		super(text == null ? scriptLabel : text.xyz(scriptLabel, "menu"));
		MuiStyle.setStyle(this);
		this.scriptLabel = scriptLabel;
	}
	public MuiMenuItem (MoiFrase text, String label, String scriptLabel) {
		super(text == null ? label : text.xyz(label, "menu"));
		MuiStyle.setStyle(this);
		this.scriptLabel = scriptLabel != null ? scriptLabel : label;
	}
	public MuiMenuItem (MoiFrase text, String scriptLabel, boolean isEnabled) {
		this(text, scriptLabel);
		this.setEnabled(isEnabled);
	}
	public MuiMenuItem (MoiFrase text, String label, String scriptLabel, boolean isEnabled) {
		this(text, label, scriptLabel);
		this.setEnabled(isEnabled);
	}
	public MuiMenuItem (MoiFrase text, String scriptLabel, MenuShortcut shortcut, boolean isEnabled) {
		this(text, scriptLabel, shortcut);
		this.setEnabled(isEnabled);
	}
	public MuiMenuItem (MoiFrase text, String scriptLabel, MenuShortcut shortcut) {
		super(text == null ? scriptLabel : text.xyz(scriptLabel, "menu"), shortcut);
		MuiStyle.setStyle(this);
		this.scriptLabel = scriptLabel;
	}
	public MuiMenuItem (MoiFrase text, String label, String scriptLabel, MenuShortcut shortcut) {
		super(text == null ? label : text.xyz(label, "menu"), shortcut);
		MuiStyle.setStyle(this);
		this.scriptLabel = scriptLabel != null ? scriptLabel : label;
	}
	public MuiMenuItem (MuiInputee notifee, MoiFrase text, String scriptLabel, boolean isEnabled) {
		this(text, scriptLabel);
		this.setEnabled(isEnabled);
		this.notifee = notifee;
		this.addActionListener(this);
	}
	public MuiMenuItem (MuiInputee notifee, MoiFrase text, String label, String scriptLabel, boolean isEnabled) {
		// Chaining with the label alone sets the script label to that label; the next lines then
		// replace it from scriptLabel and attach the notifee.
		this(text, label);
		this.setEnabled(isEnabled);
		this.scriptLabel = scriptLabel != null ? scriptLabel : label;
		this.notifee = notifee;
		this.addActionListener(this);
	}
	/**
	 * Enables or disables this menu item, only when the state changes.
	 * @param b true enables this menu item, false disables it.
	 */
	@Override
	public void setEnabled (boolean b) {
		// Returning early when the state already matches keeps redundant enable calls from
		// reaching AWT.
		if (b == this.isEnabled()) { return; }
		try {
			super.setEnabled(b);
		} catch (NullPointerException e) { // ignored
		}
	}
	/**
	 * This is the value sent to inputees and recorded in scripts; getScriptLabels returns the
	 * stored label whole, which MuiMenu2Item matches with StringX.sub0fudgeEquals.
	 */
	public String getScriptLabel0 () { return StringX.sub0string(this.scriptLabel); }
	public String getScriptLabels () { return this.scriptLabel; }
	@Override
	public void actionPerformed (ActionEvent ae) {
		// Runs on the AWT event thread for each click; an item without a notifee ignores clicks.
		if (this.notifee != null) { this.notifee.muiAction(this, this.getScriptLabel0(), null); }
		return;
	}
}
