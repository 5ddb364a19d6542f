/*
 * Sets the contract for turning a typed value into text and back: format it, name its base, parse
 * into a new or an existing value, and copy between values. The append hooks default to a plain
 * copy and the menu hooks to doing nothing, so a subclass overrides only what it needs.
 */
import java.awt.Component;
import java.awt.PopupMenu;

abstract class MoiStr
{
	public abstract String valueStr (Object value)
	throws IllegalArgumentException;
	public abstract String baseStr (Object value);
	public abstract void strValue (String s, Object value)
	throws NumberFormatException;
	public abstract Object strValue (String s)
	throws NumberFormatException;
	public abstract void copyValue (Object value1, Object value2)
	throws IllegalArgumentException;

	public void appValue (RefObj value1, RefObj value2)
	throws IllegalArgumentException
		{ copyValue (value1,value2); }
	public void valueApp (RefObj value1, RefObj value2)
	throws IllegalArgumentException
		{ copyValue (value1,value2); }

	public void buildMenuOption (Component host, MuiInputee target,
		Object options, PopupMenu menu, boolean forApp, boolean forObj)
	{
	}

	public boolean processMenuOption (Object options,
		Object opt, Object def)
	{
		return (false);
	}
}
