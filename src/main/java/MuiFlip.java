/*
 * Stacks components as named cards and shows one at a time. It remembers the key of the shown card
 * so that repeating a request skips the layout call. Integer and boolean keys are turned into
 * strings, so addFlip(3, c) pairs with setFlip(3).
 */
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

class MuiFlip extends MuiPanel {
    public MuiFlip() {
        super(new CardLayout(0,0));
    }

    public MuiFlip(boolean linear) {
        super(new CardXLayout(linear, 0, 0));
    }

    public float getAlignmentX() { return 1.0f; }

    public float getAlignmentY() { return 0.5f; }

    /**
     * The first key added is taken as already shown, since a card layout displays its first card.
     * nkeys counts every add, including repeated keys.
     */
    public void addFlip(String s, Component c1) {
        super.add(s,c1);
        if (lastkey == null)
            lastkey = s;
        ++ nkeys;
    }

    public void add(String s, Container c1) {
        super.add(s,c1);
        if (lastkey == null)
            lastkey = s;
        ++ nkeys;
    }

    public void addFlip(int form, Component c1) {
        addFlip(Integer.toString(form), c1);
    }

    public void addFlip(boolean form, Component c1) {
        addFlip(form ? "true" : "false", c1);
    }

    /**
     * Nothing happens when the key is already the one shown, or when both the key and lastkey are
     * null.
     */
    public void setFlip(String s) {
        if (s == null && lastkey == null)
            return;
        if (s != null && s.equals(lastkey))
            return;
        ((CardLayout) getLayout()).show(this, s);
        lastkey = s;
    }

    public void setFlip(int form) {
        setFlip(Integer.toString(form));
    }

    public void setFlip(boolean form) {
        setFlip(form ? "true" : "false");
    }

    public String getLastKey() { return lastkey; }
    public int getNKeys() { return nkeys; }

    private String lastkey = null;
    private int nkeys = 0;
}
