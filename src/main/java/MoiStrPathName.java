/*
 * Shows and edits a path name held in a RefString in one of two modes: PATHNAME shows the stored
 * string unchanged, while FILENAME shows only the name part that MoiFile reports. In FILENAME
 * mode, a relative name typed by the user is joined to the parent directory of the stored path, so
 * the stored value stays a full path. A popup menu offers both modes as checkboxes, and
 * processMenuOption switches mode when one is picked.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrPathName extends MoiStr implements Cloneable, Serializable {
	static final int PATHNAME=1,FILENAME=2;
	protected int mode;
	static String eMesgMenuPathname="Path + File Name", eMesgMenuFilename="File Name";
	/**
	 * The static block below fills these with translated labels for display; the eMesg strings
	 * stay untranslated and are matched as script labels.
	 */
	static String xMesgFormat="", xMesgMenuPathname="", xMesgMenuFilename="";
	static {
		MoiFrases frases=new MoiFrases("MoiStrPathName");
		xMesgFormat        =frases.xyz("Format",             "file control's menu");
		xMesgMenuPathname  =frases.xyz(eMesgMenuPathname,  "file control's menu");
		xMesgMenuFilename  =frases.xyz(eMesgMenuFilename,  "file control's menu");
		}
	/**
	 * These are declared after the static block, so static initialisation order gives them the
	 * translated labels rather than the empty defaults.
	 */
	private static String xMess[]={xMesgMenuPathname,xMesgMenuFilename};
	private static String eMess[]={eMesgMenuPathname,eMesgMenuFilename};
	/**
	 * Position i here, in xMess and in eMess describes the same mode.
	 */
	private static int ints[]={PATHNAME,FILENAME};
	public MoiStrPathName(int mode) {this.mode=mode;}
	public String valueStr(Object value) {
		if (!(value instanceof RefString)) {		//runtime type checking
		   throw new IllegalArgumentException(); }
		String s=((RefString)value).get();
		if (s==null) return null;
		if (mode==PATHNAME) return s; else return new MoiFile(s).getName(); } //go from fullname to filename
	public String baseStr(Object value) {return "";}
	public void strValue(String to, Object value) {
		if (!(value instanceof RefString)) {		//runtime type checking
		   throw new IllegalArgumentException(); }
		if ((to != null) && (mode==FILENAME) && (MoiFile.isPathRelativeInDefaultDrive(to))) { //must convert from filename to full name
		   String formerPathname=((RefString)value).get();
		   // With no stored path, the typed name is stored as typed.
		   if ((formerPathname!=null) && (formerPathname.length()>0)) { //make current filename with new specified relative name
		      to=new MoiFile(formerPathname).getParent() + MoiFile.separator + to; }}
		((RefString)value).set(to); }
	public Object strValue(String to) throws NumberFormatException {return new RefStringVar(to);}
	public void copyValue(Object from, Object to) throws IllegalArgumentException {
		if ((from instanceof RefString) && (to instanceof RefString)) {
		   ((RefString)to).set(((RefString)from).get());
		} else {throw new IllegalArgumentException(); } }
	public void buildMenuOption(Component master, MuiInputee inputee, Object currentDialog, PopupMenu menu, boolean needSeparator, boolean needMenuItem) {
		Menu formatMenu=menu;
		// With needSeparator, the items go into a Format submenu that is enabled only when
		// needMenuItem is true; otherwise they follow a separator in the popup itself.
		if (needSeparator) {menu.add(formatMenu=new MuiMenu(xMesgFormat)); ((MuiMenu)formatMenu).setEnabled(needMenuItem);}
		else menu.addSeparator();
		for (int i=0; i<xMess.length; i++) {
			MuiCheckboxMenuItem mmi=new MuiCheckboxMenuItem(master,inputee,null,xMess[i],eMess[i],mode==ints[i]);
			mmi.addTo(formatMenu);}}
	public boolean processMenuOption(Object dialog, Object menu, Object menuItem) {
		if ((menuItem instanceof MuiCheckboxMenuItem)) {
			String l0=((MuiCheckboxMenuItem)menuItem).getScriptLabel0();
			for (int i=0; i<eMess.length; i++) {
				// Returns false when the item is not one of these labels, so the caller can try
				// other handlers.
				if (eMess[i].equals(l0)) {mode=ints[i]; return true;}}}
		return false; }	}
