/*
 * A checkbox menu item that reports each toggle to the script recorder and to the notifee.
 * Recording happens only when the item was built with a window and a recorder exists, and the
 * notifee receives the new state wrapped in a RefBoolVar. Every constructor chains to the
 * seven-argument one. applyToComponent plays a recorded toggle back by matching the code and the
 * fuzzy-matched script label, and recordToScript posts the current state on demand.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MuiCheckboxMenuItem extends CheckboxMenuItem implements ItemListener,
        MuiScriptListener {

    private MuiInputee notifee;
    /**
     * Window the item is recorded under. When it is null, neither itemStateChanged nor
     * recordToScript posts anything to the script recorder.
     */
    private Component inWindow;
    /**
     * Name used to match recorded steps. It defaults to the raw label argument, so it stays the
     * same whatever translation phrases gives the visible text.
     */
    private String scriptLabel;
    protected static final String codeMuiCheckboxMenuItem = "MuiCheckboxMenuItem";

    public MuiCheckboxMenuItem(MuiInputee notifee, String label, boolean state) {
        this(null, notifee, null, label, null, state);
    }
    public MuiCheckboxMenuItem(MuiInputee notifee, String label, boolean state, boolean ena) {
        this(null, notifee, null, label, null, state, ena);
    }

    public MuiCheckboxMenuItem(MuiInputee notifee, MoiFrase phrases, String label, boolean state) {
        this(null, notifee, phrases, label, null, state);
    }
    public MuiCheckboxMenuItem(MuiInputee notifee, String label, String scriptLabel,
           boolean state) {
        this(null, notifee, null, label, scriptLabel, state);
    }
    public MuiCheckboxMenuItem(MuiInputee notifee, String label, String scriptLabel,
           boolean state, boolean ena) {
        this(null, notifee, null, label, scriptLabel, state, ena);
    }
    public MuiCheckboxMenuItem(MuiInputee notifee, MoiFrase phrases, String label,
            String scriptLabel, boolean state) {
        this(null, notifee, phrases, label, scriptLabel, state);
    }

    public MuiCheckboxMenuItem(Component w,MuiInputee notifee, String label) {
        this(w, notifee, null, label, null, false);
    }
    public MuiCheckboxMenuItem(Component w, MuiInputee notifee, String label, boolean state) {
        this(w, notifee, null, label, null, state);
    }

    public MuiCheckboxMenuItem(Component window, MuiInputee notifee, MoiFrase phrases,
            String label, String scriptLabel, boolean state) {
        this(window, notifee, phrases, label, scriptLabel, state, true);
    }
    public MuiCheckboxMenuItem(Component window, MuiInputee notifee, MoiFrase phrases,
            String label, String scriptLabel, boolean state, boolean ena) {
        // The shown text is the label translated by phrases in the menu context, or the label
        // itself when phrases is null.
        super(phrases != null ? phrases.xyz(label,"menu") : label, state);
        MuiStyle.setStyle(this);
        this.notifee = notifee;
        this.inWindow = window;
        this.scriptLabel = scriptLabel;
        if (scriptLabel == null) this.scriptLabel = label;
        addItemListener(this);
        setEnabled(ena);
    }

    public String getScriptLabel0() {
        return StringX.sub0string(scriptLabel);
    }

    /**
     * Reached through the listener registered on this item. AWT raises no ItemEvent when setState
     * is called from code, which is why applyToComponent notifies the notifee itself.
     */
    public void itemStateChanged(ItemEvent e) {
        if (inWindow != null) {
            MuiScriptRecorder scriptRecorder = MuiSystem.theScriptRecorder;
            if (scriptRecorder != null) {
                scriptRecorder.post(inWindow, codeMuiCheckboxMenuItem, StringX
                        .sub0string(scriptLabel), new RefBoolVar(getState()) );
            }
        }
        if (notifee != null) {
            notifee.muiAction(this, new RefBoolVar(getState()), null);
        }
    }

    public int applyToComponent(String code, String scriptLabeltemp, int fudge,
            Object[] args, int args_len) {
        // A step is applied only when the code names this class and the label matches within
        // fudge; otherwise NOTME is returned with no change of state.
        if (!code.equals(codeMuiCheckboxMenuItem)) return MuiScriptListener.NOTME;
        if (!StringX.sub0fudgeEquals(scriptLabeltemp, scriptLabel, fudge)) return MuiScriptListener.NOTME;
        if ((args_len >= 1) && (args[0] instanceof RefBool)) {
            // Requires a RefBool as the first argument, and the notifee receives that same object
            // rather than a fresh RefBoolVar as in itemStateChanged.
            setState( ((RefBool)args[0]).get() );
            if (notifee != null) {
                notifee.muiAction(this, args[0], null);
            }
        } else return MuiScriptListener.BADOBJ; // did interact with the correct widget
                          // but with incorrect or missing args
        return MuiScriptListener.APPLIED;
    }

    public void recordToScript() {
        if (inWindow != null) {
            MuiScriptRecorder scriptRecorder = MuiSystem.theScriptRecorder;
            if (scriptRecorder != null) {
                scriptRecorder.post(inWindow, codeMuiCheckboxMenuItem, StringX
                        .sub0string(scriptLabel), new RefBoolVar(getState()) );
            }
        }
    }

 /**
  * Accepts a Menu or a PopupMenu and adds this item to it; any other object raises
  * IllegalArgumentException.
  */
 public void addTo(Object mu) {
     if (mu instanceof Menu) ((Menu)mu).add(this);
     else if (mu instanceof PopupMenu) ((PopupMenu)mu).add(this) ;
     else throw new IllegalArgumentException();
 }


}
