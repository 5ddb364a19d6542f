/*
 * Lets a menu item take part in script recording and replay. When a recorder is installed,
 * recordComponent posts the item's first script label for its window under the "MuiMenu" event
 * code. applyToComponent answers a replayed event and, for a matching enabled item, calls the
 * inputee as a click would. Only items built with a window can match.
 */
import java.awt.Component;

class MuiMenu2Item extends MuiMenuItem {
	protected String	mode;
	private Component	inWindow;
	private MuiInputee	notifee;
	private static final String	codeMuiMenu = "MuiMenu";

	public MuiMenu2Item (MoiFrase text, String scriptLabel) { this(text, scriptLabel, scriptLabel); }
	public MuiMenu2Item (MoiFrase text, String label, String scriptLabel) {
		super(text, label, scriptLabel);
		this.mode = "MuiMenu2";
	}
	public MuiMenu2Item (Component inWindow, MuiInputee notifee, MoiFrase text, String scriptLabel) {
		super(notifee, text, scriptLabel, true);
		this.inWindow = inWindow;
		this.notifee = notifee;
		this.mode = "MuiMenu2Bar";
	}
	public MuiMenu2Item (Component inWindow, MuiInputee notifee, MoiFrase text, String label, String scriptLabel) {
		super(notifee, text, label, scriptLabel, true);
		this.inWindow = inWindow;
		this.notifee = notifee;
		this.mode = "MuiMenu2Bar";
	}
	public void recordComponent () {
		MuiScriptRecorder scriptRecorder;
		if ((scriptRecorder = MuiSystem.theScriptRecorder) == null) { return; }
		scriptRecorder.post(this.inWindow , MuiMenu2Item.codeMuiMenu, this.getScriptLabel0());
	}
	public int applyToComponent (String event, String label, int fudge, Object[] stuff, int n) {
		// The checks run from cheapest to most specific, so a disabled item reports INACTIVE only
		// after its event, window and label all match.
		if (!event.equals(MuiMenu2Item.codeMuiMenu)) { return MuiScriptListener.NOTME; }
		if (this.inWindow == null) { return MuiScriptListener.NOTME; }
		if (!StringX.sub0fudgeEquals(label, this.getScriptLabels(), fudge)) { return MuiScriptListener.NOTME; }
		if (!this.isEnabled()) { return MuiScriptListener.INACTIVE; }
		if (this.notifee != null) { this.notifee.muiAction(this, this.getScriptLabel0(), null); }
		return MuiScriptListener.APPLIED;
	}
}
