import java.awt.Component;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A popup menu that notifies a MuiInputee and takes part in script recording and playback.
 */
class MuiPopupMenu extends PopupMenu implements ActionListener, MuiScriptListener {

    private MuiInputee notifee;
    private Component inWindow = null;
    private String scriptLabel = null;

    protected static final boolean isWindows = WinPeer.isWindows();
    protected static final boolean isLinux = WinPeer.isLinux();

    private static final String codeMuiPopupMenu = "MuiPopupMenu";

    /**
    * Creates a new MuiPopupMenu instance.
    */
    public MuiPopupMenu(Component inWindow, MuiInputee notifee, String scriptLabel) {
        super();
        MuiStyle.setStyle(this);
		this.notifee = notifee;
		this.inWindow = inWindow;
		this.scriptLabel = scriptLabel;
		addActionListener(this);
    }

    /**
    * Creates a new MuiPopupMenu instance.
    */
    public MuiPopupMenu(MuiInputee notifee) {
        super();
        MuiStyle.setStyle(this);
		this.notifee = notifee;
		addActionListener(this);
    }

    /**
    * Add an object to this menu.
    */
    public synchronized MenuItem add(MenuItem mi) {
    	return super.add(mi);
    }

    /**
    * Add an object to this menu.
    */
    public synchronized MenuItem add(MuiMenuItem mi) {
    	return super.add(mi);
    }

    /**
    * Add a separator to this menu.
    */
    public void addSeparator() {
    	super.addSeparator();
    }

    /**
    * Insert an object at a given position in this menu.
    */
    public synchronized void insert(MenuItem mi, int i) {
    	super.insert(mi, i);
    }

    /**
    * Insert an object at a given position in this menu.
    */
    public synchronized void insert(MuiMenuItem mi, int i) {
    	super.insert(mi, i);
    }

    /**
    * Insert a separator at a given position in this menu.
    */
    public synchronized void insertSeparator(int i) {
    	super.insertSeparator(i);
    }

    /**
    * Remove the i-th object in this menu.
    */
    public synchronized void remove(int i) {
    	try {
    	    super.remove(i);
		} catch (ArrayIndexOutOfBoundsException oib) {
			// ignored: no such item
 		}
   }

    /**
    * Remove a given object from this menu.
    */
    public synchronized void remove(MenuComponent mc) {
    	super.remove(mc);
    }

	/**
	* Action performed method. Part of ActionListener interface
	*/
	public void actionPerformed(ActionEvent e) {
		// While a script runs, this clears the popup that addToAndShow stored on the window
		// instead of showing it.
		if (MuiSystem.currentThreadIsScript() && inWindow != null) {
			MuiWindow mw = MuiWindowX.parentMuiWindowOf(inWindow);
			if (mw != null) {
				mw.setLastPopup(null);
			}
		}

		// Index errors from items removed during the scan are swallowed, and the action is then
		// dropped.
		try {
			// Scans from the last item to the first and stops at the first label match, so with
			// duplicate labels the last-added item is acted on.
			for (int i = getItemCount(); --i >= 0;) {
				MenuItem item = getItem(i);
				if (item.getLabel().equals(e.getActionCommand())) {
					String muiactionscriptlabel;
					if (item instanceof MuiMenuItem) {
						muiactionscriptlabel = ((MuiMenuItem)item).getScriptLabel0();
					} else {
						muiactionscriptlabel = item.getLabel();
					}
					// The script entry is posted before the notifee runs, so a recording lists the
					// choice ahead of anything the handler triggers.
					recordComponent(muiactionscriptlabel);
					if (notifee != null) {
						notifee.muiAction(item, muiactionscriptlabel, null);
					}
					break;
				}
			}
     	} catch (ArrayIndexOutOfBoundsException oib) {
 		}
    }

	/**
	* Adds this popup to the component and shows it; while a script runs,
	* it is only remembered as the window's last popup.
	*/
	public void addToAndShow(Component c, int x, int y) {
		// During script playback with a known window, the menu is never shown; it is only stored
		// as the window's last popup.
		if (MuiSystem.currentThreadIsScript() && inWindow != null) {
			MuiWindow mw = MuiWindowX.parentMuiWindowOf(inWindow);
			if (mw != null) {
				mw.setLastPopup(this);
				return;
			}
		}

		// The menu must be added to c first, because PopupMenu.show needs the origin inside the
		// menu's parent hierarchy.
		c.add(this);
		show(c, x, y);
	}

    /**
    * Show. 
    * do not use show() on the MuiPopupMenu. use addToAndShow
    */
    public void show(Component c, int x, int y) {
		// An interrupt during the delay is ignored and the menu is still shown.
		if (isLinux) {
            try {
				Thread.sleep(100);// short delay before showing on Linux
            } catch (InterruptedException ie) {}
		}

		super.show(c, x, y);
    }

    protected void recordComponent(String comp) {
		MuiScriptRecorder msr = MuiSystem.theScriptRecorder;
		if (msr != null)
		{
	    	// Posts the window, the menu type code, this menu's script label and the chosen item's
	    	// script label.
	    	msr.post(inWindow, codeMuiPopupMenu, StringX.sub0string(scriptLabel), comp);
		}
    }

	/**
	 * Returns NOTME unless both the code and this menu's script label (within the fudge) match,
	 * and BADOBJ unless params[0] is a RefString naming the item.
	 */
	public int applyToComponent(String code, String script2getter, int script2getfudge, Object[] params, int numparams) {
		if (!code.equals(codeMuiPopupMenu)) return MuiScriptListener.NOTME;
		if (!StringX.sub0fudgeEquals(script2getter, scriptLabel, script2getfudge)) return MuiScriptListener.NOTME;
		if (numparams >= 1 && params[0] instanceof RefString) {
			try {
				for (int i = getItemCount(); --i >= 0;) {
					MenuItem item = getItem(i);
					String muiactionscriptlabel;
					String muipopupscriptlabel;
					if (item instanceof MuiMenuItem) {
						muiactionscriptlabel = ((MuiMenuItem)item).getScriptLabel0();
						// The match is made against getScriptLabels, but the notifee receives
						// getScriptLabel0.
						muipopupscriptlabel = ((MuiMenuItem)item).getScriptLabels();
					} else {
						muiactionscriptlabel = muipopupscriptlabel = item.getLabel();
					}
					if (StringX.sub0fudgeEquals(((RefString)params[0]).get(), muipopupscriptlabel, script2getfudge)) {
						// A matching but disabled item yields INACTIVE, and the notifee is not
						// called.
						if (!item.isEnabled()) return MuiScriptListener.INACTIVE;

						if (notifee != null) notifee.muiAction(item, muiactionscriptlabel, null);

						return MuiScriptListener.APPLIED;
					}
				}
				return MuiScriptListener.NOTME;// menu item not found
			} catch (ArrayIndexOutOfBoundsException oib) {
 				return MuiScriptListener.NOTME; // index out of bounds
			}
		} else {
			return MuiScriptListener.BADOBJ;
		}
	}

    /**
    * Gets a MuiMenu object whose script label or label is 'label'.
    * The search is restricted to MuiMenu's.
    */
    final public static MuiMenu getLabeledMuiMenu(MuiPopupMenu pm, String label) {
		// Only MuiMenu entries count. For each one the script label is tried before the display
		// label, and the first hit from the top wins.
		try {
			for(int i0 = 0; i0 < pm.getItemCount(); i0++) {
				MenuItem mi = pm.getItem(i0);
				if (mi instanceof MuiMenu) {
					if (((MuiMenu)mi).getScriptLabel0().equals(label)) return (MuiMenu)mi;
					if (((MuiMenu)mi).getLabel().equals(label)) return (MuiMenu)mi;
				}
			}
		} catch (ArrayIndexOutOfBoundsException oib) {
		}

		return null;
    }

    /**
     * Same search as getLabeledMuiMenu, but returns the position, or -1 when nothing matches.
     */
    final public static int getLabeledMuiMenuIndex(MuiPopupMenu pm, String label) {
		try {
			for(int i0 = 0; i0 < pm.getItemCount(); i0++) {
				MenuItem mi = pm.getItem(i0);
				if (mi instanceof MuiMenu) {
					if (((MuiMenu)mi).getScriptLabel0().equals(label)) return i0;
					if (((MuiMenu)mi).getLabel().equals(label)) return i0;
				}
			}
		} catch (ArrayIndexOutOfBoundsException oib) {
		}

		return -1;
    }
}
