/*
 * An AWT container whose swing-prefixed methods call Container's own layout, add and remove
 * directly through super, so subclass overrides of those methods are bypassed.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

class MuiContainer extends Container implements MuiErrorContext {

    public MuiContainer() {}

    public void swingSetLayout(LayoutManager mgr) {
        super.setLayout(mgr);
    }

    public java.awt.LayoutManager swingGetLayout(  ) {
        return super.getLayout();
    }

    public Component swingAdd(String name, Component comp) {
        return super.add(name, comp);
    }

    public Component swingAdd(Component comp){
        return super.add(comp);
    }

    public void swingRemove(Component comp) {
        super.remove(comp);
    }

    public void swingRemove(int index) {
        super.remove(index);
    }

    public void swingRemoveAll(){
        super.removeAll();
    }

    /**
     * Takes the title from the enclosing MuiWindow, or returns null when there is none.
     */
    public String getErrorContextTitle() {
        MuiWindow w = MuiWindowX.parentMuiWindowOf(this);
        return (w != null) ? w.getErrorContextTitle(): null;
    }
}
