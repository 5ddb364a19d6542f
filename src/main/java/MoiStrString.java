/*
 * Passes the string in a RefString through as text unchanged in both directions, with an empty
 * suffix and no menu options. Any holder other than a RefString throws IllegalArgumentException.
 */
import java.awt.Component;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrString extends MoiStr implements Cloneable, Serializable {
	public MoiStrString() {}
	public String valueStr(Object value) {
		if (value instanceof RefString) return ((RefString)value).get(); else throw new IllegalArgumentException(); }
	public String baseStr(Object value) {return "";}
	public void strValue(String to, Object value) {
		if (!(value instanceof RefString)) throw new IllegalArgumentException();
		((RefString)value).set(to); }
	public Object strValue(String to) throws NumberFormatException {return new RefStringVar(to);}
	public void copyValue(Object from, Object to) throws IllegalArgumentException {
		if ((from instanceof RefString) && (to instanceof RefString)) ((RefString)to).set(((RefString)from).get());
		else throw new IllegalArgumentException(); }
	/**
	 * Adds nothing to the popup, so processMenuOption never has an item of its own and returns
	 * false.
	 */
	public void buildMenuOption(Component master, MuiInputee inputee, Object currentDialog,PopupMenu menu,boolean needSeparator,boolean needMenuItem) {}
	public boolean processMenuOption(Object dialog,Object menu,Object menuItem)	{return false;} }
