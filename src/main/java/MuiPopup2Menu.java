/*
 * A popup menu that turns a chosen item into a muiAction on its notifee, either from a user click
 * through actionPerformed or from a script step through applyToComponent. User choices are also
 * posted to the script recorder under the MuiPopupMenu code and the menu's name.
 */
import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MuiPopup2Menu extends MuiMenu implements ActionListener, MuiScriptListener {
	private final static String codeMuiPopupMenu = "MuiPopupMenu";

	public MuiPopup2Menu(Component component, MuiInputee notifee, String name, MoiFrase frase, String muiLabel) {
		super(component, notifee, frase, muiLabel);
		scriptLabel = name;
	}

	public void actionPerformed(ActionEvent e) {
		// While a script thread drives the menu, the parent window's last-popup record is cleared
		// first.
		if (MuiSystem.currentThreadIsScript() == true && this.inWindow != null) {
			MuiWindow mw = MuiWindowX.parentMuiWindowOf(this.inWindow);
			if (mw != null) {
				mw.setLastPopup(null);
			}
		}
		try {
			int i = getItemCount();
			// Items are scanned from the last down and the first match stops the loop, so with
			// duplicate labels the highest-index item wins.
			while (--i >= 0) {
				MenuItem item = getItem(i);
				if (item.getLabel().equals(e.getActionCommand()) == false) {
					continue;
				}
				String scriptLabel;
				if (item instanceof MuiMenuItem) {
					scriptLabel = ((MuiMenuItem) item).getScriptLabel0();
				} else {
					scriptLabel = item.getLabel();
				}
				MuiScriptRecorder scr = MuiSystem.theScriptRecorder;
				if (scr != null && this.inWindow != null) {
					// this.scriptLabel is the menu's name from the constructor, while the local
					// scriptLabel is the chosen item's.
					scr.post(this.inWindow, codeMuiPopupMenu, StringX.sub0string(this.scriptLabel), scriptLabel);
				}
				if (notifee != null) {
					notifee.muiAction(item, scriptLabel, null);
				}
				break;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
	}

	public int applyToComponent(String component, String scriptLabel, int fudge, Object[] muiparms, int numparams) {
		if (component.equals(codeMuiPopupMenu) == false) {
			return MuiScriptListener.NOTME;
		}
		if (StringX.sub0fudgeEquals(scriptLabel, this.scriptLabel, fudge) == false) {
			return MuiScriptListener.NOTME;
		}
		// numparams is checked first, so muiparms[0] is read only when it is at least 1.
		if (numparams < 1 || (muiparms[0] instanceof RefString) == false) {
			return MuiScriptListener.BADOBJ;
		}
		try {
			String action = ((RefString) muiparms[0]).get();
			int i = getItemCount();
			while (--i >= 0) {
				MenuItem mi = getItem(i);
				String data = null;
				String label = mi.getLabel();
				// Matching uses getScriptLabels, but the notifee receives getScriptLabel0, the
				// same value actionPerformed sends.
				if (mi instanceof MuiMenuItem) {
					label = ((MuiMenuItem) mi).getScriptLabel0();
					data = ((MuiMenuItem) mi).getScriptLabels();
				} else {
					data = mi.getLabel();
				}
				if (StringX.sub0fudgeEquals(action, data, fudge) == false) {
					continue;
				}
				// A matching disabled item stops the search and reports INACTIVE instead of trying
				// other items.
				if (mi.isEnabled() == false) {
					return MuiScriptListener.INACTIVE;
				}
				if (notifee != null) {
					notifee.muiAction(mi, label, null);
				}
				return MuiScriptListener.APPLIED;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		return MuiScriptListener.NOTME;
	}
}
