/*
 * Shows and edits a RefString either as plain text or as upper-case hexadecimal (packed,
 * space-separated or slash-delimited), selected by format. mode decides how characters become hex:
 * ASCII and BYTE work on the string's bytes, and UNICODE works on its chars. When an eol character
 * is given, the string is split into lines at it and each line is converted on its own, with eol
 * kept between lines. The popup menu lists the four formats with labels suited to mode, and
 * processMenuOption sets format from the chosen item.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;
import java.util.StringTokenizer;

class MoiStrTextHex extends MoiStr implements Cloneable, Serializable {
	/**
	 * Character codes selecting how text maps to hex; any other value takes the char-based branch
	 * in toHex and fromHex.
	 */
	static final int ASCII='a', UNICODE='u', BYTE='b';
	/**
	 * Display formats; ints and each label array list them in this same order.
	 */
	static final int TEXT=1,HEX=2,HEXSPACE=3,HEXSLASH=4;
	protected int mode;
	protected int format;
	/**
	 * Zero means no line splitting; eols holds the same character as a one-character string.
	 */
	protected char eol=0;
	protected String eols="";
	static String eMesgMenuText="Text";
	static String eMesgMenuAsciiHex="ASCII 54657874", eMesgMenuAsciiHexSpace="ASCII 54 65 78 74", eMesgMenuAsciiHexSlash="ASCII /54//65//78//74/";
	static String eMesgMenuByteHex="54657874", eMesgMenuByteHexSpace="54 65 78 74", eMesgMenuByteHexSlash="/54//65//78//74/";
	static String eMesgMenuUnicodeHex="Unicode 0054006500780074", eMesgMenuUnicodeHexSpace="Unicode 0054 0065 0078 0074", eMesgMenuUnicodeHexSlash="Unicode /0054//0065//0078//0074/";
	static String eMesgBaseAscii="ASCII Hex",eMesgBaseUnicode="Unicode Hex",eMesgBaseByte="Byte Hex";
	static String xMesgFormat="", xMesgMenuText="Text";
	static String xMesgMenuAsciiHex, xMesgMenuAsciiHexSpace, xMesgMenuAsciiHexSlash;
	static String xMesgMenuByteHex, xMesgMenuByteHexSpace, xMesgMenuByteHexSlash;
	static String xMesgMenuUnicodeHex, xMesgMenuUnicodeHexSpace, xMesgMenuUnicodeHexSlash;
	static String xMesgBaseAscii, xMesgBaseUnicode, xMesgBaseByte;
	static {
		xMesgMenuAsciiHex="ASCII 54657874"; xMesgMenuAsciiHexSpace="ASCII 54 65 78 74"; xMesgMenuAsciiHexSlash="ASCII /54//65//78//74/";
		xMesgMenuByteHex="54657874"; xMesgMenuByteHexSpace="54 65 78 74"; xMesgMenuByteHexSlash="/54//65//78//74/";
		xMesgMenuUnicodeHex="Unicode 0054006500780074"; xMesgMenuUnicodeHexSpace="Unicode 0054 0065 0078 0074"; xMesgMenuUnicodeHexSlash="Unicode /0054//0065//0078//0074/";
		xMesgBaseAscii="ASCII Hex";xMesgBaseUnicode="Unicode Hex";xMesgBaseByte="Byte Hex";
		MoiFrases frases=new MoiFrases("MoiStrTextHex");
		xMesgFormat            =frases.xyz("Format",                 "text control's menu");
		xMesgMenuText          =frases.xyz(eMesgMenuText,          "text control's menu");
		xMesgMenuAsciiHex      =frases.xyz(eMesgMenuAsciiHex,      "text control's menu");
		xMesgMenuAsciiHexSpace =frases.xyz(eMesgMenuAsciiHexSpace, "text control's menu");
		xMesgMenuAsciiHexSlash =frases.xyz(eMesgMenuAsciiHexSlash, "text control's menu");
		xMesgMenuUnicodeHex      =frases.xyz(eMesgMenuUnicodeHex,      "text control's menu");
		xMesgMenuUnicodeHexSpace =frases.xyz(eMesgMenuUnicodeHexSpace, "text control's menu");
		xMesgMenuUnicodeHexSlash =frases.xyz(eMesgMenuUnicodeHexSlash, "text control's menu");
		xMesgBaseAscii           =frases.xyz(eMesgBaseAscii,           "text control's suffix");
		xMesgBaseUnicode         =frases.xyz(eMesgBaseUnicode,         "text control's suffix");
		xMesgBaseByte            =frases.xyz(eMesgBaseByte,            "text control's suffix");
		}
	/**
	 * These are declared after the static block, so they get the translated labels; position i in
	 * each array matches ints[i].
	 */
	private static String xAscii[]={xMesgMenuText,xMesgMenuAsciiHex,xMesgMenuAsciiHexSpace,xMesgMenuAsciiHexSlash};
	private static String eAscii[]={eMesgMenuText,eMesgMenuAsciiHex,eMesgMenuAsciiHexSpace,eMesgMenuAsciiHexSlash};
	private static String xByte[]={xMesgMenuText,xMesgMenuByteHex,xMesgMenuByteHexSpace,xMesgMenuByteHexSlash};
	private static String eByte[]={eMesgMenuText,eMesgMenuByteHex,eMesgMenuByteHexSpace,eMesgMenuByteHexSlash};
	private static String xUnicode[]={xMesgMenuText,xMesgMenuUnicodeHex,xMesgMenuUnicodeHexSpace,xMesgMenuUnicodeHexSlash};
	private static String eUnicode[]={eMesgMenuText,eMesgMenuUnicodeHex,eMesgMenuUnicodeHexSpace,eMesgMenuUnicodeHexSlash};
	private static int ints[]={TEXT,HEX,HEXSPACE,HEXSLASH};
	public MoiStrTextHex(int format, int mode) {this.format=format; this.mode=mode;}
	public MoiStrTextHex(int format, int mode, char eol) {this.format=format; this.mode=mode; this.eol=eol; eols=StringX.fromChar(eol);}
	public String valueStr(Object value) {
		if (!(value instanceof RefString)) throw new IllegalArgumentException();
		String s=((RefString)value).get();
		if (s==null) return null;
		if (eol==0) return toHex(s,format);
		// Appending eol when it is absent lets the tokenizer end the last line like the others,
		// and a non-empty ss marks that this added eol must be stripped later. Example with eol
		// '\n': "ab\ncd" gives tokens "ab" and "cd", each converted and followed by '\n', and the
		// final '\n' is then dropped; "ab\n" keeps its own trailing '\n'.
		String ss = s.endsWith(eols) ? "" : eols;	//add eol boundary if s does not end in eol
		StringTokenizer stok=new StringTokenizer(s + ss, eols);
		StringBuffer result=new StringBuffer(0); //ack! aughts to be just a regular String!
		String sss="";
		// The tokenizer returns no empty tokens, so a run of eol characters comes out as a single
		// one.
		while (stok.hasMoreTokens()) {
			String cs=stok.nextToken();
			sss+=toHex(cs,format);
			sss+=eols; }
		// Removing one character is enough because eols holds exactly one.
		if (ss.length() > 0 && sss.endsWith(eols)) sss=sss.substring(0, sss.length()-1);	//if added eol above, then remove it now
		return sss; }
	private String toHex(String s, int format) {
		switch (format) {
			case TEXT:  return s;
			case HEX:
				// getBytes uses the platform default charset, so the hex digits for non-ASCII text
				// depend on that charset.
				if ((mode==ASCII) || (mode==BYTE)) return new String(ByteX.toUpperCaseHexBytes(s.getBytes()));
				else return CharX.toUpperCaseHex(s.toCharArray());
			case HEXSPACE:
				if ((mode==ASCII) || (mode==BYTE)) return IntX.toUpperCaseHexDelim(s.getBytes(),' ');
				else return CharX.toUpperCaseHexDelim(s.toCharArray(),' ');
			case HEXSLASH:
				if ((mode==ASCII) || (mode==BYTE)) return IntX.toUpperCaseHexSlashes(s.getBytes());
				else return CharX.toUpperCaseHexSlashes(s.toCharArray());
			default: throw new IllegalArgumentException();
			} }
	/**
	 * Suffix naming the hex flavour for the three hex formats; TEXT gets none.
	 */
	public String baseStr(Object value) {switch (format) {case TEXT: return ""; default: return ((mode==BYTE) ? xMesgBaseByte : ((mode==ASCII) ? xMesgBaseAscii : xMesgBaseUnicode));}}
	public void strValue(String to, Object value) throws NumberFormatException {
		if (!(value instanceof RefString)) {		//runtime type checking
		   throw new IllegalArgumentException();  }
		if (to != null) {						//null is stored as is
			if (eol==0)	{
				to = fromHex(to, format); }
			else {
				// Uses the same line splitting as valueStr, so text shown with eol separators
				// parses back line by line.
				String ss = to.endsWith(eols) ? "" : eols;	//add eol boundary if s does not end in eol
				StringTokenizer stok=new StringTokenizer(to + ss, eols);
				StringBuffer result=new StringBuffer(0);
				String sss="";
				while (stok.hasMoreTokens()) {
					String cs = stok.nextToken();
					sss+= fromHex(cs, format);
					sss+= eols; }
				if (ss.length() > 0 && sss.endsWith(eols) ) sss=sss.substring(0, sss.length()-1);	//if added eol above, then remove it now
				to=sss; }}
		((RefString)value).set(to); }
	private String fromHex(String s, int format) {
		switch (format) {
			case TEXT:  return s;
			// ASCII and BYTE use the byte parser here, while UNICODE parses as Unicode.
			case HEX:   if ((mode==ASCII) || (mode==BYTE)) return StringX.parseHexAscii(s); else return StringX.parseHexUnicode(s);
			case HEXSPACE:
			case HEXSLASH:
				// Space, comma, colon, slash and backslash all separate, for both spaced and
				// slashed formats, and each token is one hex number. Example: "41 42" parses to
				// 0x41 and 0x42 and yields the two chars with those codes.
				StringTokenizer stok=new StringTokenizer(new String(s), " ,:/\\");
				StringBuffer result=new StringBuffer(0);
				while (stok.hasMoreTokens()) {
					String ss=stok.nextToken(); int i=Integer.parseInt(ss,16);
					// Integer.parseInt throws NumberFormatException on a non-hex token; "-1",
					// "100" in ASCII mode and "10000" in UNICODE mode are rejected here.
					if ((i<0) || ((mode==ASCII) && (i>0xff)) || ((mode==UNICODE) && (i>0xffff))) {throw new NumberFormatException();}
					result.append((char) i); }
				return new String(result);
			default: throw new IllegalArgumentException(); } }
	/**
	 * Parses into a fresh holder through strValue so the text is converted from the current format
	 * before it is returned.
	 */
	public Object strValue(String to) throws NumberFormatException {	RefStringVar rs=new RefStringVar(""); strValue(to,rs); return rs;}
	public void copyValue(Object from, Object to) throws IllegalArgumentException {
		if ((from instanceof RefString) && (to instanceof RefString)) {
		   ((RefString)to).set(((RefString)from).get());
		} else {	throw new IllegalArgumentException(); } }
	public void buildMenuOption(Component master, MuiInputee inputee, Object currentDialog, PopupMenu menu, boolean needSeparator, boolean needMenuItem) {
		Menu formatMenu=menu;
		// With needSeparator, the items go into a Format submenu that is enabled only when
		// needMenuItem is true; otherwise they follow a separator in the popup itself.
		if (needSeparator) {menu.add(formatMenu=new MuiMenu(xMesgFormat)); ((MuiMenu)formatMenu).setEnabled(needMenuItem);}
		else menu.addSeparator();
		for (int i=0; i<xAscii.length; i++) {
		   // The display and script labels come from the array set for the current mode, and the
		   // item for the current format is checked.
		   MuiCheckboxMenuItem mmi=new MuiCheckboxMenuItem(master, inputee,null, (mode==BYTE ? xByte[i] : (mode==ASCII ? xAscii[i] : xUnicode[i])), (mode==BYTE ? eByte[i] : (mode==ASCII ? eAscii[i] : eUnicode[i])), format==ints[i], needMenuItem);
		   mmi.addTo(formatMenu);}}
	public boolean processMenuOption(Object dialog, Object menu, Object menuItem) {
		if ((menuItem instanceof MuiCheckboxMenuItem)) {
			String l0=((MuiCheckboxMenuItem)menuItem).getScriptLabel0();
			// Only the label array for the current mode is compared, and the matching index gives
			// the new format through ints.
			for (int i=0; i<eAscii.length; i++) {
				if ((mode==ASCII) && eAscii[i].equals(l0)) {format=ints[i]; return true;}
				if ((mode==UNICODE) && eUnicode[i].equals(l0)) {format=ints[i]; return true;}
				if ((mode==BYTE) && eByte[i].equals(l0)) {format=ints[i]; return true;}}}
		return false; }	}
