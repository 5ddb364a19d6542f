/*
 * Styled AWT menu bar whose menus are read back as MuiMenu.
 */
import java.awt.MenuBar;

class MuiMenuBar extends MenuBar {
	public MuiMenuBar () { MuiStyle.setStyle(this); }
	public MuiMenu getMuiMenu (int index) { return (MuiMenu) super.getMenu(index); }
	public static void fix () { }
}
