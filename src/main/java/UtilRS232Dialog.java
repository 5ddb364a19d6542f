/*
 * Implements a serial terminal dialog. The user sets up a port and sends typed strings, history
 * entries or single bytes; these can be hex- or escape-decoded, patched by expressions and
 * throttled before they go out through SerialControl. A daemon thread started at construction
 * polls the port, updates the status indicators and counters, and renders received bytes into a
 * CRT text area. The parms object is the shared state: getMuiInput copies control values into it,
 * setMuiConstraints resolves conflicts, setMuiInput pushes values back to the controls, and
 * setDisable enables controls from parms and the port's open state. Disposal stops the thread,
 * closes the port and stores parms back as the keeper.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Acts as the MuiInputee for every control, pad and menu, so all UI events arrive in muiAction,
 * and as the Runnable for the polling thread. muiAction and dispose lock this object; run does
 * not, and relies on the volatile fields for its stop flag, the Get Next request and the counters.
 */
class UtilRS232Dialog extends MuiDialog implements MuiInputee, Runnable {

	/**
	 * Bit flags ORed into the options argument: ALLOWRESCAN changes the flag passed to
	 * RS232ParmPanel, and RS232PINHELP adds a Help menu that shows the pin table.
	 */
	public static final int 	ALLOWRESCAN = 1;
	public static final int		RS232PINHELP = 2;

	/**
	 * The port this dialog drives; dispose closes and destructs it, so it must not be used
	 * elsewhere after the dialog goes away.
	 */
	SerialControl				rs232;
	/**
	 * Port settings; replaced by the setup panel's copy whenever that panel reports a change.
	 */
	SerialControlParms			rs232parms;
	RS232ParmPanel				pck_rs232;

	/**
	 * Send and receive options, taken from the UtilRS232Parms keeper at construction and stored
	 * back on a setup change and in dispose; the send and receive code reads these fields, not the
	 * controls.
	 */
	UtilRS232Parms				parms;
	
	MuiButton 					btn_xmtstr;
	MuiTextInput				txt_xmtstr;
	MuiLostInput				lst_xmtstrhist;
	MuiButton 					btn_xmtstrhist;
	MuiDoxInput					dox_xmtstrmode;

	MuiOnInput 					on_readready;
	MuiOnInput 					on_riteready;
	
	MuiNumInput					ni_rcvcnt;
	MuiNumInput					ni_xmtcnt;
	MuiNumInput					ni_xmtqueud;
	MuiNumInput					ni_rcvlast;
	MuiNumInput					ni_xmtbyte;
	
	MuiNumInput					ni_xmtdelayrate;
	MuiNumInput					ni_diagdelay;
	
	MuiOnInput  				on_xmtdelay;

	MuiNumInput					ni_cols;
	MuiNumInput					ni_rows;
	MuiNumInput					ni_crthcol;

	MuiOnInput  				on_rcv1;
	MuiOnInput  				on_rcvhex;
	MuiOnInput  				on_rcvallhex;
	MuiOnInput  				on_rcvscreen;
	
	MuiOnInput  				on_strescape;
	MuiOnInput  				on_strhex;
	MuiOnInput  				on_strreplace;
	
	MuiOnInput  				on_nl;
	MuiOnInput  				on_cr;
	MuiOnInput  				on_xx;
	MuiOnInput  				on_xmthisttoxmtstr;
	MuiOnInput  				on_xmthistonentry;
	MuiOnInput  				on_xmtonentry;
	MuiOnInput  				on_localecho;
	MuiOnInput  				on_localcrnl;
	MuiOnInput  				on_diagecho;
	MuiOnInput  				on_diagsrc;
	MuiOnInput  				on_diagchk;
	MuiOnInput  				on_diagrpt;
	MuiOnInput  				on_diagstop;
	
	MuiListInput				lst_diagdata;
	
	MuiButton 					btn_rcvnext;
	MuiButton 					btn_xmtbyte;
	MuiButton 					btn_rcvclear1;
	MuiButton 					btn_rcvclear2;
	
	MuiTextInput				txt_rcvlast;
	
	MuiTextAreaInput			txt_replaceExp;
	
	CrtTextArea 				txt_crt;
	HexpadPanel					hexpad;
	AsciiPanel					asciipad;
	
	/**
	 * Collects received printable characters until a line end, or each byte in XX mode, publishes
	 * them into txt_rcvlast.
	 */
	String 						rcvlastline = "";

	MuiPanel					pan_opt;
    MuiPanel					pan_status;
	MuiPanel					pan_options;
	MuiPanel					pan_options2;
	MuiPanel					pan_screen;
	MuiPanel					pan_diag;
	MuiPanel					pan_hexpad;
	MuiPanel					pan_rs232pins; // help

	MuiPanel					pan_asciipad;

	MuiDialog					dlg_save;
	
	final boolean 				useMenu2 = true;
	MuiMenu2Bar					pan_m2bar = null;  // menu for dialog
	
	MuiFlip						flp_option;
	
	int							options;
	
	/**
	 * One-shot request set by RCV: Get Next; in queue-until-Get-Next mode the receive loop
	 * consumes one byte per true value and clears it again. setDisable forces it false whenever
	 * the port is closed.
	 */
	volatile boolean 			rcv1;
	/**
	 * Bytes handed to rs232.xmt since the last close(); xmtcount and rcvcount are likewise reset
	 * only by close().
	 */
	volatile int 				xmtqueud;
	volatile int 				xmtcount;
	volatile int 				rcvcount;
	
	/**
	 * Set by dispose to end the run loop at its next check.
	 */
	volatile boolean 			thrdflag = false; // dispose flag
	volatile Thread 			thrd;

	/**
	 * Single-element arrays so diagvalue can advance a counter in place; transmit and receive keep
	 * separate counters, so data looped back by the far end is compared against the same sequence
	 * from its start.
	 */
	byte[] 						diagxmtdata = {0};
	byte[] 						diagrcvdata = {0};
	
	String 						diagMesg1 = "The quick brown fox jumps over a lazy dog.\r\n";

	/**
	 * Label words chosen by compiled version: 38 or later gives Send and Char, earlier gives XMT
	 * and Byte; they are spliced into the labels and tips below.
	 */
	String						strXmt = (XXAP.getCompiledVersion()>=38 ? "Send" : "XMT");
	String						strByte = (XXAP.getCompiledVersion()>=38 ? "Char" : "Byte");
	
	final boolean				useDoorLayout = true;

	/**
	 * Titles the dialog from object and subtitle and builds it with options 0, so there is no
	 * rescan flag and no pin help menu.
	 */
	public UtilRS232Dialog(
		MuiFrame 				frame,
		String 					objectTitle,
		String 					subTitle, 
		SerialControl 			rs232,
		SerialControlParms 		rs232parms) {
		super(frame, objectTitle+" "+subTitle, false, 100);
		setNameTitleSpc(objectTitle, new MoiFrases(this.getClass()), subTitle);
		UtilRS232Dialog_(frame, rs232, rs232parms, 0); // default options
	}
	
	public UtilRS232Dialog(
		MuiFrame 				frame, 
		String 					objectTitle, 
		String 					subTitle, 
		SerialControl 			rs232,
		SerialControlParms 		rs232parms, 
		String 					mesg) {
		super(frame, objectTitle+" "+subTitle, false, 100);
		setNameTitleSpc(objectTitle, new MoiFrases(this.getClass()), subTitle);
		UtilRS232Dialog_(frame, rs232, rs232parms, 0); // default options
		// Written after the dialog is fully built and the port opened, so the message appears on
		// the receive screen.
		txt_crt.crtWrite(mesg);
	}
	
	public UtilRS232Dialog(
		MuiFrame 				frame, 
		String 					title, 
		SerialControl 			rs232,
		SerialControlParms 		rs232parms, 
		int 					options,
		String 					mesg) {
		// Builds with the given option bits, then shows the message on the receive screen.
		this(frame, title, rs232, rs232parms, options);
		txt_crt.crtWrite(mesg);
	}
	
	public UtilRS232Dialog(
		MuiFrame 				frame, 
		String 					title, 
		SerialControl 			rs232,
		SerialControlParms 		rs232parms, 
		int 					options) {
		super(frame, title, false, 100);
		setTitle(new MoiFrases(this.getClass()), title);
		UtilRS232Dialog_(frame, rs232, rs232parms, options);
	}
	
	/**
	 * Shared constructor body. The order of steps matters: parms must be loaded before the
	 * controls are created from its fields, every control must exist before getMuiInput and
	 * setDisable read them, the layout is packed before the kept screen size is applied, and the
	 * polling thread starts before open() so it is already running when the port comes up.
	 */
	protected void UtilRS232Dialog_(
		MuiFrame 				frame, 
		SerialControl 			rs232,
		SerialControlParms 		rs232parms,
		int 					options) {
		
		this.options = options;
		
		this.rs232 = rs232;
		this.rs232parms = rs232parms;
		// Refreshes the port list before the setup panel is built from rs232parms.
		this.rs232parms.updatePortList(false);
		
		// Works on a copy of the kept options; they reach the keeper only through setKeeper.
		parms = UtilRS232Parms.getKeeperCopy();
		
		MoiFrases trans = new MoiFrases(this.getClass());

		// When this XXAP check fails, every test option is forced off and neither the Test menu
		// item nor the test panel is created.
		if (!XXAP.okObscureEPIX()) {
			parms.diagecho = 0;
			parms.diagsrc = 0;
			parms.diagchk = 0;
			parms.diagrpt = 0;
			parms.diagstop = 0;
		}
		// The test data source always starts off, whatever value was kept, so no test bytes go out
		// until the user switches it on.
		parms.diagsrc = 0;
		
		pan_m2bar = new MuiMenu2Bar();
		MuiMenu2 menuFile = new MuiMenu2(this, this, trans, "File");
		pan_m2bar.add(menuFile);
		// Version 38 or later names the item Save Screen; muiAction accepts both names.
		if (XXAP.getCompiledVersion()>=38) {
			menuFile.add(new MuiMenuItem(trans, "Save Screen"));
		} else {
			menuFile.add(new MuiMenuItem(trans, "Save"));
		}
		menuFile.add(new MuiMenuItem(trans, "Close", "Close\0Exit"));
		
		MuiMenu2 menuControls = new MuiMenu2(this, this, trans, "Controls");
		pan_m2bar.add(menuControls);
		menuControls.add(new MuiMenuItem(trans, "None"));
		menuControls.addSeparator();
		menuControls.add(new MuiMenuItem(trans, "Setup"));
		menuControls.add(new MuiMenuItem(trans, "Status"));
		menuControls.add(new MuiMenuItem(trans, "Screen"));
		menuControls.add(new MuiMenuItem(trans, "Options"));
		menuControls.add(new MuiMenuItem(trans, "Options2"));
		menuControls.add(new MuiMenuItem(trans, "BytePad"));
		menuControls.add(new MuiMenuItem(trans, "AsciiPad"));
		if (XXAP.okObscureEPIX()) {
			menuControls.add(new MuiMenuItem(trans, "Test"));
		}
		
		// The Help menu, and with it the only way to select the pin table flip, exists only when
		// RS232PINHELP is set.
		if ((options&RS232PINHELP)!=0) {
			MuiMenu2 menuHelp = new MuiMenu2(this, this, trans, "Help");
			pan_m2bar.add(menuHelp);
			menuHelp.add(new MuiMenuItem(trans, "None"));
			menuHelp.addSeparator();
			menuHelp.add(new MuiMenuItem(trans, "RS-232 Pins"));
		}
		// An explicit Close entry on the bar itself, when XXAP asks for one.
		if (XXAP.guiExplicitCloseButton()) {
			pan_m2bar.add(new MuiMenu2Item(this, this, trans, "Close"));
		}
		
		pck_rs232 = new RS232ParmPanel(this, rs232parms, (ALLOWRESCAN&options)!=0 ? 16384 : 0);
		
		// Starts with 8 rows and the kept column count; the kept row count and tab width are
		// applied after packing, below.
		txt_crt = new CrtTextArea(8, parms.crtcols); // rows, columns
		
		// Read-only indicators that the polling thread sets to 1 or 0 for data waiting and
		// transmit ready.
		on_readready = new MuiOnInput(this, new RefIntVar(0), -1, 1, trans, "RCV Data", true, false, 51);
		on_riteready = new MuiOnInput(this, new RefIntVar(0), -1, 1, trans, "XMT Ready", true, false, 51);
		
		ni_rcvcnt = new MuiNumInput(this, trans, "RCV Count", null, new RefIntVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_rcvcnt.setTip(trans, "Count of characters received.");
		
		ni_xmtqueud = new MuiNumInput(this, trans, "XMT Queued", null, new RefIntVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);

		ni_xmtcnt = new MuiNumInput(this, trans, "XMT Count", null, new RefIntVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_xmtcnt.setTip(trans, "Count of characters sent.");
		
		ni_rcvlast = new MuiNumInput(this, trans, "RCV Last Char", null, new RefIntVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_rcvlast.setTip(trans, "The last character received.");
		
		// Constrained to 0..255 and shown in hex, so the value always fits in the one byte that is
		// sent.
		ni_xmtbyte = new MuiNumInput(this, trans, strXmt+" "+strByte, null, new RefIntVar(0), new MoiConstraintLong(0, 255), new MoiStrLong(16, 255L, true), null, MuiStyle.intWidth*3/2, 4194312);
		ni_xmtbyte.setTip(trans, "The value of one character to be sent.");
		
		btn_rcvclear1 = new MuiButton(this, trans, "RCV: Clear Screen", 0, 64);
		btn_rcvclear2 = new MuiButton(this, trans, "Clear Screen", 0, 64);
		btn_rcvnext =new MuiButton(this, trans, "RCV: Get Next", 0, 64);
		btn_xmtbyte =new MuiButton(this, trans, "Re"+strXmt+" "+strByte, 0, 64);
		btn_xmtbyte.setTip(trans, "Send, or resend, the "+strXmt+" "+strByte+" previously entered.");
		
		txt_xmtstr = new MuiTextInput(this, trans, strXmt+" String", new RefStringVar(""), MuiStyle.intWidth*3/2, true, 8);
		txt_xmtstr.setTip(trans, "The string of characters to be sent.");
		
		btn_xmtstr = new MuiButton(this, trans, "Re"+strXmt+" String", 0, 64);
		btn_xmtstr.setTip(trans, "Send, or resend, the "+strXmt+" String previously entered.");
		
		lst_xmtstrhist = new MuiLostInput(this, new RefObjectVar(null), trans, strXmt+" History", null, MuiStyle.intWidth*3/2, true, 0);
		// A blank first entry, so the history list has an empty choice before anything has been
		// sent.
		lst_xmtstrhist.addItem(null, "", "");
		lst_xmtstrhist.setTip(trans, "A history of "+strXmt+" String's previously entered, for ease of resending a string.");
		
		btn_xmtstrhist = new MuiButton(this, trans, "Re"+strXmt+" History", 0, 64);
		btn_xmtstrhist.setTip(trans, "Send, or resend, the "+strXmt+" History previously selected.");
		
		txt_rcvlast = new MuiTextInput(this, trans, "RCV Last Line", null, new RefStringVar(""), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_rcvlast.setTip(trans, "The last line of characters received.");
		
		// on_nl is bound to the CR option (rcv_cr_crnl) and on_cr to the LF option (rcv_nl_crnl);
		// getMuiInput and setMuiInput keep the same pairing.
		on_nl = new MuiOnInput(this, new RefIntVar(parms.rcv_cr_crnl), -1, 1, trans, "Receive CR => CR+LF", "Receive CR => CR+LF\0Receive CR => CR+NL", true, true, 0);
		on_nl.setTip(trans, "Each received carriage-return (CR) is interpreted as carriage-return (CR) and line-feed characters.");
		
		on_cr = new MuiOnInput(this, new RefIntVar(parms.rcv_nl_crnl), -1, 1, trans, "Receive LF => CR+LF", "Receive LF => CR+LF\0Receive NL => CR+NL", true, true, 0);
		on_cr.setTip(trans, "Each received line-feed (LF) is interpreted as carriage-return (CR) and line-feed characters.");

        // When this customization check fails, on_xx stays null and its option is zeroed; every
        // later use of on_xx tests for null first.
        if (XXAP.okCustomized("terminal@campus.example")) {
    		on_xx = new MuiOnInput(this, new RefIntVar(parms.rcv_xx_xxcrnl), -1, 1, trans, "Receive XX => XX+CR+LF", true, true, 0);
        } else {
        	parms.rcv_xx_xxcrnl = 0;
        }
		
		on_diagecho = new MuiOnInput(this, new RefIntVar(parms.diagecho), -1, 1, trans, "Test: Loopback Rcv=>Xmt", true, true, 0);
		on_diagstop = new MuiOnInput(this, new RefIntVar(parms.diagstop), -1, 1, trans, "Test: Stop Xmt on Error", true, true, 0);
		on_diagchk = new MuiOnInput(this, new RefIntVar(parms.diagchk), -1, 1, trans, "Test: Compare Rcv'ed Data", true, true, 0);
		on_diagrpt = new MuiOnInput(this, new RefIntVar(parms.diagrpt), -1, 1, trans, "Test: Xmt Data Repeat", true, true, 0);
		on_diagsrc = new MuiOnInput(this, new RefIntVar(parms.diagsrc), -1, 1, trans, "Test: Xmt Test Data", true, true, 0);
		on_localecho = new MuiOnInput(this, new RefIntVar(parms.localecho), -1, 1, trans, "Local Echo", true, true, 0);
		on_localecho.setTip(trans, "Each character sent is also displayed on the receive screen.");
		on_localcrnl = new MuiOnInput(this, new RefIntVar(parms.localcrnl), -1, 1, trans, "Local CR+LF before Send", "Local CR+LF before Send\0Local CR+NL before Send", true, true, 0);
		on_localcrnl.setTip(trans, "A carriage return and line-feed is sent to the receive screen before transmitting the next string.");

		on_rcv1 = new MuiOnInput(this, new RefIntVar(parms.rcv1), -1, 1, trans, "Receive: Queue until Get Next", true, true, 0);
		on_rcv1.setTip(trans, "Received data is queued, but not displayed until RCV: Get Next is clicked.");

		on_rcvhex = new MuiOnInput(this, new RefIntVar(parms.rcvhex), -1, 1, trans, "Receive: Show Ctrl Chars as Hex", true, true, 0);
		on_rcvhex.setTip(trans, "Control characters are displayed in hex format, rather than interpreted (for new-line & carriage-return) or displayed as per the font table.");

		on_rcvallhex = new MuiOnInput(this, new RefIntVar(parms.rcvallhex), -1, 1, trans, "Receive: Show All Chars as Hex", true, true, 0);
		on_rcvallhex.setTip(trans, "All characters are displayed in hex format.");

		on_rcvscreen = new MuiOnInput(this, new RefIntVar(parms.rcv_screen), -1, 1, trans, "Receive: Screen Active", true, true, 0);

		on_xmtonentry = new MuiOnInput(this, new RefIntVar(parms.xmtOnEntry), -1, 1, trans, "Send String on Entry", true, true, 0);
		on_xmtonentry.setTip(trans, "Send string immediately after entry, rather than waiting for Re"+strXmt+" String to be clicked.");
		
		on_xmthistonentry = new MuiOnInput(this, new RefIntVar(parms.xmtHistOnEntry), -1, 1, trans, "Send History on Entry", true, true, 0);
		on_xmthistonentry.setTip(trans, "Send history string immediately after selection, rather than waiting for Re"+strXmt+" History to be clicked.");
		
		on_xmthisttoxmtstr = new MuiOnInput(this, new RefIntVar(parms.xmtHistToXmtStr), -1, 1, trans, strXmt+" History => "+strXmt+" String", true, true, 0);
		on_xmthisttoxmtstr.setTip(trans, "The selected "+strXmt+" History string is also copied to the "+strXmt+" String field, so it can be edited.");

		on_strescape = new MuiOnInput(this, new RefIntVar(parms.strEscape), -1, 1, trans, "Send: String has \\ Codes", true, true, 0);
		on_strescape.setTip(trans, "Any \\ and immediately following characters in the string have special meaning, allowing sending control characters along with normal text.");
		
		on_strhex = new MuiOnInput(this, new RefIntVar(parms.strHex), -1, 1, trans, "Send: String is Hexadecimal", true, true, 0);
		on_strhex.setTip(trans, "The string is interpreted as hexadecimal; e.g. type '4869' to send ASCII 'Hi'.");
		
		on_strreplace = new MuiOnInput(this, new RefIntVar(parms.strReplace), -1, 1, trans, "Send: String Char Replacement", true, true, 0);
		on_strreplace.setTip(trans, "Replace selected characters with computed values.");
		
		// The item values 0, 13, 10 and 23 are the codes sendeol matches to choose the line end
		// sent after each string.
		dox_xmtstrmode = new MuiDoxInput(this, new RefIntVar(parms.xmtstrMode), -1, true, 0);
		dox_xmtstrmode.addItem(trans, "Send String As Is", 0, true);
		dox_xmtstrmode.addItem(trans, "Send String with CR", 13, true);
		dox_xmtstrmode.addItem(trans, "Send String with LF", "Send String with LF\0Send String with NL", 10, true);
		dox_xmtstrmode.addItem(trans, "Send String with CR+LF", "Send String with CR+LF\0Send String with CR+NL", 23, true);
		dox_xmtstrmode.setTip(trans, "Nothing is automatically added after transmitting each string.", 0);
		dox_xmtstrmode.setTip(trans, "A carriage-return (CR) character is automatically added after transmitting each string.", 13);
		dox_xmtstrmode.setTip(trans, "A line-feed (LF) character is automatically added after transmitting each string.", 10);
		dox_xmtstrmode.setTip(trans, "A carriage-return (CR) and line-feed (LF) characters are automatically added after transmitting each string.", 23);
		
		// Limited to 0.1..10000; send turns it into a per-character pause of round(1000/rate) ms,
		// e.g. 100 gives 10 ms and 0.1 gives 10000 ms.
		ni_xmtdelayrate = new MuiNumInput(this, trans, "Send: Throttle Rate", null, new RefDblVar(parms.xmtdelayrate), new MoiConstraintDblFreq(0.1, 10000), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 262148, 262144, 262144), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
		ni_xmtdelayrate.setTip(trans, "Insert delay between sending successive characters, throttling the overall data rate.");
		
		on_xmtdelay = new MuiOnInput(this, new RefIntVar(parms.xmtdelay), -1, 1, trans, "Send: Throttle Char Rate", true, true, 0);
		on_xmtdelay.setTip(trans, "Insert delay between sending successive characters, throttling the overall data rate.");

		// Item values 0..5 select the pattern that diagvalue generates.
		lst_diagdata = new MuiListInput(this, new RefIntVar(parms.diagdata), trans, "Test: Phrase", MuiStyle.intWidth, true, 32);
		lst_diagdata.addItem(trans, "00 => FF", 0);
		lst_diagdata.addItem(trans, "FF => 00", 1);
		lst_diagdata.addItem(trans, "Sliding 1", 2);
		lst_diagdata.addItem(trans, "Sliding 0", 3);
		lst_diagdata.addItem(trans, "The quick brown ..", 4);
		lst_diagdata.addItem(trans, "Psuedo Random", 5);
		lst_diagdata.fixVar();
		
		ni_diagdelay = new MuiNumInput(this, trans, "Test: Phrase Delay", null, new RefDblVar(parms.diagdelay), new MoiConstraintDblTime(0, 10000), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0, 6, 4, 2), new MoiIncDecDbl(.100), MuiStyle.intWidth, 4259872);

		// Columns are limited to 1..2048 and rows to 1..8192; muiAction applies either to the CRT
		// area as soon as it changes.
		ni_cols = new MuiNumInput(this, trans, "Screen Columns", null, new RefIntVar(parms.crtcols), new MoiConstraintLong(1, 2048), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259872);
		ni_cols.setTip(trans, "Width of the display screen for received characters.");

		ni_rows = new MuiNumInput(this, trans, "Screen Rows", null, new RefIntVar(parms.crtrows), new MoiConstraintLong(1, 8192), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259872);
		ni_rows.setTip(trans, "Height of the display screen for received characters.");

		ni_crthcol = new MuiNumInput(this, trans, "Screen Horz. Tab", null, new RefIntVar(parms.crthcol), new MoiConstraintLong(1, 2048), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259872);
		ni_crthcol.setUnits(trans, "columns");
		ni_crthcol.setTip(trans, "Horizontal tab positions are at multiples of this value.");

		txt_replaceExp = new MuiTextAreaInput(this, trans, "Char Replacement Expressions", "Send: Char Replacement Expressions", new RefStringVar(parms.strReplaceExp), 3, MuiStyle.intWidth*3/2, true, 32);
		txt_replaceExp.setTip(trans, "For example, 'b4 = b0+b1+b2+b3' to replace fifth byte with sum of first four bytes.");
		
		hexpad = new HexpadPanel(this);
		asciipad = new AsciiPanel(this);
		
		// Copies the control values back into parms so that both agree before setDisable, the
		// layout and the thread read parms.
		getMuiInput();
		setDisable();

		// Status panel: the two indicators share one row, and the remaining controls stack one per
		// row below them.
		pan_status = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_status, 0, -1, 1, 1, GridBagConstraints.EAST, on_riteready);
		AwtX.gridBagAdd(pan_status, 1, -1, 1, 1, GridBagConstraints.EAST, on_readready);
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_rcvnext);
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_rcvclear1);
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, ni_xmtcnt, MuiStyle.getScaledVerticalInsets()); // vertical separation between Sent & recd
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, ni_xmtqueud);
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, ni_rcvcnt);
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, ni_rcvlast);
		AwtX.gridBagAdd(pan_status, 0, -1, 3, 1, GridBagConstraints.EAST, txt_rcvlast);
		

		// Send controls, each field in column 0 with its resend button beside it in column 1:
		// string, history and single byte.
		MuiBoxN pan_recd = new MuiBoxN(trans, "Send", new GridBagLayout());
		AwtX.gridBagAdd(pan_recd, 0, -1, 1, 1, GridBagConstraints.EAST, txt_xmtstr);
		AwtX.gridBagAdd(pan_recd, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_xmtstr);
		AwtX.gridBagAdd(pan_recd, 0, -1, 1, 1, GridBagConstraints.EAST, lst_xmtstrhist);
		AwtX.gridBagAdd(pan_recd, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_xmtstrhist);
		AwtX.gridBagAdd(pan_recd, 0, -1, 1, 1, GridBagConstraints.EAST, ni_xmtbyte);
		AwtX.gridBagAdd(pan_recd, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_xmtbyte);
		
		pan_rs232pins = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_rs232pins, 0, -1, 1, 1, GridBagConstraints.WEST, new RS232PinsPanel(this));
		
		pan_hexpad = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_hexpad, 0, -1, 1, 1, GridBagConstraints.WEST, hexpad);
		
		pan_asciipad = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_asciipad, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new MuiScrollPanel(asciipad, 0, 0));
		
		pan_screen = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_screen, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_rcvclear2);
		AwtX.gridBagAdd(pan_screen, 0, -1, 2, 1, GridBagConstraints.WEST, ni_cols, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_screen, 0, -1, 2, 1, GridBagConstraints.WEST, ni_rows);
		AwtX.gridBagAdd(pan_screen, 0, -1, 2, 1, GridBagConstraints.WEST, ni_crthcol);
		
		pan_options = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_rcvhex);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_rcvallhex);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_rcv1);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_nl);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_cr);
		if (on_xx != null) AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_xx);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_rcvscreen);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 4, GridBagConstraints.WEST, dox_xmtstrmode);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_xmtonentry);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_xmthistonentry);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_xmthisttoxmtstr);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_strescape);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_strhex);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_localcrnl);
		AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, GridBagConstraints.WEST, on_localecho);
		
		pan_options2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_options2, 0, -1, 1, 1, GridBagConstraints.WEST, on_xmtdelay);
		AwtX.gridBagAdd(pan_options2, 0, -1, 1, 1, GridBagConstraints.WEST, ni_xmtdelayrate);
		AwtX.gridBagAdd(pan_options2, 0, -1, 1, 1, GridBagConstraints.WEST, on_strreplace, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_options2, 0, -1, 1, 1, GridBagConstraints.WEST, txt_replaceExp);

		if (XXAP.okObscureEPIX()) {
			pan_diag = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_diag, 0, -1, 1, 1, GridBagConstraints.WEST, on_diagsrc);
			AwtX.gridBagAdd(pan_diag, 0, -1, 1, 1, GridBagConstraints.WEST, on_diagecho);
			AwtX.gridBagAdd(pan_diag, 0, -1, 1, 1, GridBagConstraints.WEST, on_diagchk);
			AwtX.gridBagAdd(pan_diag, 0, -1, 1, 1, GridBagConstraints.WEST, on_diagrpt);
			AwtX.gridBagAdd(pan_diag, 0, -1, 1, 1, GridBagConstraints.WEST, on_diagstop);
			AwtX.gridBagAdd(pan_diag, 0, -1, 1, 1, GridBagConstraints.WEST, lst_diagdata);
			AwtX.gridBagAdd(pan_diag, 0, -1, 2, 1, GridBagConstraints.WEST, ni_diagdelay);
		}
		
		MuiBox1 pan_receive = new MuiBox1(trans, "Receive", txt_crt);
		MuiBorderPanel pan_work = new MuiBorderPanel(null, null, pan_receive, null, pan_recd);
		
		if (useDoorLayout) {
		    swingSetLayout(new BorderLayout());
		    
		    // Each flip is keyed by the same name the Controls menu sends, so setOptionPanel can
		    // select it by command string; None shows an empty panel.
		    flp_option = new MuiFlip(true);
		    flp_option.addFlip("None", new MuiPanel(null, Integer.MIN_VALUE, Integer.MIN_VALUE));
		    flp_option.addFlip("Setup", new MuiBox1("", new MuiScrollPanel(pck_rs232), 131072));
		    flp_option.addFlip("Status", new MuiBox1("", new MuiScrollPanel(pan_status), 131072));
		    flp_option.addFlip("Options", new MuiBox1("", new MuiScrollPanel(pan_options), 131072));
		    flp_option.addFlip("Options2", new MuiBox1("", new MuiScrollPanel(pan_options2), 131072));
		    flp_option.addFlip("Screen", new MuiBox1("", new MuiScrollPanel(pan_screen), 131072));
		    flp_option.addFlip("BytePad", new MuiBox1("", new MuiScrollPanel(pan_hexpad), 131072));
		    flp_option.addFlip("AsciiPad", new MuiBox1("", new MuiScrollPanel(pan_asciipad), 131072));
		    // This flip is always added, but only the Help menu created under RS232PINHELP selects
		    // it.
		    flp_option.addFlip("RS-232 Pins", new MuiBox1("", new MuiScrollPanel(pan_rs232pins), 131072));
			if (pan_diag != null) {
			    flp_option.addFlip("Test", new MuiBox1("", new MuiScrollPanel(pan_diag), 131072));
			}
			
		    swingAdd("East", flp_option);
		    swingAdd("North", pan_m2bar);
		    swingAdd("Center", pan_work);
		    pack();
		    
		    // A frame gets its kept row count and tab width before it is shown, and a dialog after
		    // it is shown.
		    if (isMuiFrame()) {
			    txt_crt.setRows(parms.crtrows);
			    txt_crt.setHTColumns(parms.crthcol);
		    }

		    setDefaultLocation();
		    setVisible(true);
		    
		    if (isMuiDialog()) {
			    txt_crt.setRows(parms.crtrows);
			    txt_crt.setHTColumns(parms.crthcol);
		    }
		}
		
		// Daemon thread running run(); it polls until dispose sets thrdflag, and as a daemon it
		// does not keep the JVM alive.
		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-RS-232");
		thrd.setDaemon(true);
		thrd.start();

		// Resets the port via close(), then opens it only if rs232parms.open is nonzero, posting
		// an error when the open fails.
		open();
		
		// When the port is still closed, the chosen settings are pushed to the port object and the
		// setup panel anyway, so both show them.
		if (!rs232.isOpen()) {
			rs232.updateParms(rs232parms);
			pck_rs232.setParms(rs232parms);
		}
	}
	
	@Override
	public void dispose() {
		// Set before taking the lock, so the polling loop can leave at its next check even while
		// this thread waits for the lock.
		thrdflag = true;
				
		synchronized (this) {
			// The interrupt wakes the thread from a sleep and the join waits for it to end; both
			// are skipped when dispose runs on the polling thread itself, which cannot join
			// itself.
			if (thrd != null && thrd != Thread.currentThread()) {
				try {
					thrd.interrupt();
					thrd.join();
				} catch (InterruptedException e) {
				}
			}

			close();
			if (rs232 != null) {
				rs232.destruct();
			}
		}
		// Kept options are saved after the port is closed, so the next dialog starts from this
		// one's settings.
		UtilRS232Parms.setKeeper(parms);
		super.dispose();
	}
	
	/**
	 * Only the option name is used: it selects the flip of that name added in the constructor, and
	 * pan and where are ignored.
	 */
	void setOptionPanel(Container pan, String where, String option) {
		flp_option.setFlip(option);
	}

	/**
	 * Closes the port and resets both indicators, all three counters and their displays to zero;
	 * open() calls it first, so every reopen starts the counts afresh.
	 */
	private void close() {
		rs232.close();
		on_readready.setVar(new RefIntVar(0));
		on_riteready.setVar(new RefIntVar(0));
		btn_rcvnext.setEnabled(false);
		setDisable();
		rcvcount = 0;
		xmtcount = 0;
		xmtqueud = 0;
		ni_xmtqueud.setVar(new RefIntVar(xmtqueud));
		ni_xmtcnt.setVar(new RefIntVar(xmtcount));
		ni_rcvcnt.setVar(new RefIntVar(rcvcount));
	}

	/**
	 * Opens only when the settings ask for an open port; on failure the error names the port from
	 * rs232parms, and setDisable then greys the send controls.
	 */
	private void open() {
		close();
		if (rs232parms.open!=0) {
			if (!rs232.open(rs232parms)) {
				ErrLog.postError(this, new Frase(StringX.format(SerialControlException.mesgNoPort, rs232parms.portName())));
			}
		}
		setDisable();
	}

	/**
	 * Enables controls from the port state and parms: the send controls need an open port, Get
	 * Next also needs queue mode, the hex and escape toggles each disable the other, and the
	 * throttle rate and replacement text follow their own switches. A closed port, or a screen
	 * switched off, greys the receive screen.
	 */
	void setDisable() {
		boolean open = rs232.isOpen();
		if (!open) {
			rcv1 = false;
		}
		
		if (!open || parms.rcv_screen==0) {
			txt_crt.setBackground(MuiStyle.inactiveBackColor);
			txt_crt.setForeground(MuiStyle.inactiveForeColor);
		} else {
			txt_crt.setBackground(MuiStyle.activeBackColor);
			txt_crt.setForeground(MuiStyle.foreColor);
		}
		
		on_readready.setActive(false, open?3:0);
		on_riteready.setActive(false, open?3:0);
		ni_xmtbyte.setActive(open, 0);
		txt_xmtstr.setActive(open, 0);
		btn_xmtstr.setActive(open, 0);
		lst_xmtstrhist.setActive(open, 0);
		btn_xmtstrhist.setActive(open, 0);
		btn_xmtbyte.setActive(open, 0);
		btn_rcvnext.setActive(open && parms.rcv1!=0, 0);
		on_strescape.setActive(parms.strHex==0, 0);
		on_strhex.setActive(parms.strEscape==0, 0);
		ni_xmtdelayrate.setActive(parms.xmtdelay!=0, 0);
		txt_replaceExp.setActive(parms.strReplace!=0, 0);
	}
	
	/**
	 * Keeps strHex and strEscape from both being set, letting the toggle just clicked win:
	 * clicking hex clears escape, clicking escape clears hex, and when some other control fires
	 * with both set, escape is kept and hex cleared.
	 */
	private void setMuiConstraints(Object obj) {
		if (obj==on_strhex) {
			parms.strEscape = 0;
		}
		if (obj==on_strescape) {
			parms.strHex = 0;
		}
		if (parms.strEscape != 0) {
			parms.strHex = 0;
		}
	}
	
	/**
	 * Pushes every parms field back into its control, so any value changed by setMuiConstraints
	 * shows on screen.
	 */
	private void setMuiInput() {
		on_xmtdelay.updateVar(parms.xmtdelay);
		ni_xmtdelayrate.updateVar(parms.xmtdelayrate);
		ni_diagdelay.updateVar(parms.diagdelay);
		ni_cols.updateVar(parms.crtcols);
		ni_rows.updateVar(parms.crtrows);
		ni_crthcol.updateVar(parms.crthcol);
		dox_xmtstrmode.updateVar(parms.xmtstrMode);
		on_strescape.updateVar(parms.strEscape);
		on_strhex.updateVar(parms.strHex);
		on_strreplace.updateVar(parms.strReplace);
		txt_replaceExp.updateVar(parms.strReplaceExp);
		on_xmtonentry.updateVar(parms.xmtOnEntry);
		on_xmthistonentry.updateVar(parms.xmtHistOnEntry);
		on_xmthisttoxmtstr.updateVar(parms.xmtHistToXmtStr);
		on_rcvscreen.updateVar(parms.rcv_screen);
		on_rcvallhex.updateVar(parms.rcvallhex);
		on_rcvhex.updateVar(parms.rcvhex);
		on_rcv1.updateVar(parms.rcv1);
		on_nl.updateVar(parms.rcv_cr_crnl);
		on_cr.updateVar(parms.rcv_nl_crnl);
		on_localecho.updateVar(parms.localecho);
		on_localcrnl.updateVar(parms.localcrnl);
		on_diagecho.updateVar(parms.diagecho);
		on_diagsrc.updateVar(parms.diagsrc);
		on_diagstop.updateVar(parms.diagstop);
		on_diagchk.updateVar(parms.diagchk);
		on_diagrpt.updateVar(parms.diagrpt);
		lst_diagdata.updateVar(parms.diagdata);
		if (on_xx != null) {
			on_xx.updateVar(parms.rcv_xx_xxcrnl);
		}
	}
	
	/**
	 * Copies every control value into parms; the test delay is cast to int, dropping any fraction.
	 */
	private void getMuiInput() {
		parms.xmtdelayrate = ((RefDbl)ni_xmtdelayrate.getTheVar()).get();
		parms.diagdelay = (int)((RefDbl)ni_diagdelay.getTheVar()).get();
		parms.crtcols = ((RefInt)ni_cols.getTheVar()).get();
		parms.crtrows = ((RefInt)ni_rows.getTheVar()).get();
		parms.crthcol = ((RefInt)ni_crthcol.getTheVar()).get();
		parms.xmtstrMode = dox_xmtstrmode.getTheVar().get();
		parms.strEscape = on_strescape.getTheVar().get();
		parms.xmtdelay = on_xmtdelay.getTheVar().get();
		parms.strHex = on_strhex.getTheVar().get();
		parms.strReplace = on_strreplace.getTheVar().get();
		parms.xmtOnEntry = on_xmtonentry.getTheVar().get();
		parms.xmtHistOnEntry = on_xmthistonentry.getTheVar().get();
		parms.xmtHistToXmtStr = on_xmthisttoxmtstr.getTheVar().get();
		parms.rcv_screen = on_rcvscreen.getTheVar().get();
		parms.rcvallhex = on_rcvallhex.getTheVar().get();
		parms.rcvhex = on_rcvhex.getTheVar().get();
		parms.rcv1 = on_rcv1.getTheVar().get();
		parms.rcv_cr_crnl = on_nl.getTheVar().get();
		parms.rcv_nl_crnl = on_cr.getTheVar().get();
		parms.localecho = on_localecho.getTheVar().get();
		parms.localcrnl = on_localcrnl.getTheVar().get();
		parms.diagecho = on_diagecho.getTheVar().get();
		parms.diagsrc = on_diagsrc.getTheVar().get();
		parms.diagstop = on_diagstop.getTheVar().get();
		parms.diagchk = on_diagchk.getTheVar().get();
		parms.diagrpt = on_diagrpt.getTheVar().get();
		parms.diagdata = lst_diagdata.getTheVar().get();
		parms.strReplaceExp = ((RefString)txt_replaceExp.getTheVar()).get();
		if (on_xx != null) {
			parms.rcv_xx_xxcrnl = on_xx.getTheVar().get();
		}
	}
	
	/**
	 * Static pin table drawn in a fixed-width font; the preferred size fits the longest line, plus
	 * xpad and ypad on each side.
	 */
	class RS232PinsPanel extends MuiCanvas {
		Font font;
		int xpad = 10, ypad = 10;
		int dx, dy; // char width, char height
		/**
		 * paint puts the baseline of line i at ypad+i*dy, so this empty entry at index 0 moves the
		 * heading's baseline one line height down.
		 */
		String[] text = {"", 
				"RS-232 Signal        Pin  DB-25 DB-9", 
				"====================================",
				"Shield               PG   1       ", 
				"Transmit Data        TxD  2     3 ", 
				"Receive Data         RxD  3     2 ", 
				"Request to Send      RTS  4     7 ", 
				"Clear to Send        CTS  5     8 ", 
				"DCE Ready            DSR  6     6 ", 
				"Signal Ground        GND  7     5 ", 
				"Data Carrier Detect  DCD  8     1 ", 
				"DTE Ready            DTR 20     4 ",
				"Ring                 RI  22     9 "};
		
		public RS232PinsPanel(MuiInputee notifee) {
			super(0, 0);
			font = MuiStyle.fixedFont();
			FontMetrics fm = getFontMetrics(font); 
			dy = fm.getHeight();
			dx = fm.stringWidth("0");
			// Width counts every character as wide as "0", which holds for a fixed-width font.
			setPreferredSize(StringX.maxLength(text)*dx+xpad*2, text.length*dy+ypad*2);
		}

		@Override
		public void update(Graphics g) {
			// While the display is frozen, neither update nor paint draws anything.
			if (MuiAWT.isDisplayFrozen()) {
				return;
			}
			
			super.update(g);
		}

		@Override
		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) {
				return;
			}
			
			g.setColor(Color.black);
			g.setFont(font);

			for (int i=0; i<text.length; ++i) {
				g.drawString(text[i], xpad+0*dx, ypad+i*dy);
			}
		}		
	}
	
	/**
	 * Clickable ASCII table of codes 0..127 in four columns of 32 rows; a click or drag reports
	 * the code under the pointer to the notifee as an Integer.
	 */
	class AsciiPanel extends MuiCanvas implements MouseListener, MouseMotionListener {
		int charW = 0, charH = 0;
		int colX[] = {0, 0, 0, 0, 0};
		Font font;
		MuiInputee notifee;
		
		/**
		 * Names of control codes 0..31, indexed by code.
		 */
		String cc[] = {"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US"};
		
		public AsciiPanel(MuiInputee notifee) {
			super(0,0);
			font = MuiStyle.fixedFont();
			FontMetrics fm = getFontMetrics(font); 
			charW = fm.stringWidth("0");
			charH = fm.getHeight();
			colX[0] = 0;
			// Column starts in character widths: column 0 holds 3 digits, space, 2 hex digits,
			// space, a 3-letter name and 2 spaces (12); columns 1 and 2 take 9 each; column 3
			// takes 10 for three digits and DEL. So colX is 0, 12, 21, 30 and 40 character widths.
			colX[1] = 3*charW + 1*charW + 2*charW + 1*charW + 3*charW + 2*charW;
			colX[2] = colX[1] + 2*charW + 1*charW + 2*charW + 1*charW + 1*charW + 2*charW;
			colX[3] = colX[2] + 2*charW + 1*charW + 2*charW + 1*charW + 1*charW + 2*charW;
			colX[4] = colX[3] + 3*charW + 1*charW + 2*charW + 1*charW + 3*charW;
			// One spare character of width; the height is a blank top row, 32 table rows and one
			// row below.
			setPreferredSize(colX[4]+charW, charH + 32*charH + charH);
			this.notifee = notifee;
			addMouseListener(this);
			addMouseMotionListener(this); // dragged
		}
		
		@Override
		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) {
				return;
			}
			
			super.update(g);
		}

		@Override
		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) {
				return;
			}
			
			g.setColor(Color.black);
			g.setFont(font);

			// The baseline for row i is charH*(i+1), so row 0 sits one line below the top.
			for (int i=0; i<cc.length; ++i) {
				g.drawString(StringX.padLeft(Integer.toString(i), 3, ' ') + 
						" " + IntX.toUpperCaseHex(i, 2) +
						" " + StringX.padRight(cc[i], 3, ' ') +
						" " +
						" ", colX[0], charH+i*charH);
			}
			// Codes 32..127 go to column i/32 (1, 2 or 3) and row i%32, e.g. 65 lands in column 2,
			// row 1; column 3 widens the decimal to three digits and the glyph to three
			// characters, so 127 can read DEL.
			for (int i=32; i<128; ++i) {
				int col = i/32;
				g.drawString(StringX.padLeft(Integer.toString(i), col==3 ? 3 : 2, ' ') + 
						" " + IntX.toUpperCaseHex(i, 2) +
						" " + StringX.padRight(i==127 ? "DEL" : StringX.fromChar((char)i), col==3 ? 3 : 1, ' ') +
						StringX.padRight("", col==3 ? 0 : 2, ' '),
						colX[col], charH+(i%32)*charH);
						
			}
		}

		// mouse listener interfaces
		@Override
		public void mouseClicked(MouseEvent e) {
			// Maps the point back to a code: col is the colX interval holding x, and row is (y -
			// charH/8)/charH. E.g. with charH 16 and y 40, row is (40-2)/16 = 2, and a click in
			// column 1 reports 2+32 = 34.
			Point p = e.getPoint();

			if (notifee != null) {
				int col = -1;
				for (int i=0; i<colX.length-1; ++i) {
					if (p.x>=colX[i] && p.x<colX[i+1]) {
						col = i;
						break;
					}
				}
				int row = (p.y-charH/8)/charH;
				// An x outside 0..colX[4] leaves col at -1, and rows outside 0..31 are dropped, so
				// nothing is reported.
				if (row>=0 && row<32 && col>=0 && col<4) {
					notifee.muiAction(this, new Integer(row+32*col), null);
				}
			}
		}	

		@Override
		public void mousePressed(MouseEvent evt) {
		}

		@Override
		public void mouseReleased(MouseEvent evt) {
		}

		@Override
		public void mouseEntered(MouseEvent evt) {
		}

		@Override
		public void mouseExited(MouseEvent evt) {
		}
		
		// MouseMotionListener
		@Override
		public void mouseMoved(MouseEvent e) {
		}
		@Override
		public void mouseDragged(MouseEvent e) { // treat like a click
			mouseClicked(e);
		}
	}
	
	/**
	 * A 16 by 16 grid with one cell per byte value, the row giving the high nibble and the column
	 * the low nibble; clicks and drags report the value to the notifee.
	 */
	class HexpadPanel extends MuiCanvas implements MouseListener, MouseMotionListener {
		
		/**
		 * Cell width, cell height, border thickness and padding, all scaled by
		 * MuiStyle.scaleSketches.
		 */
		final int W = IntX.round(6.0*MuiStyle.scaleSketches);
		final int H = IntX.round(6.0*MuiStyle.scaleSketches);
		final int B = IntX.round(2.0*MuiStyle.scaleSketches);
		final int P = IntX.round(4.0*MuiStyle.scaleSketches);
		
		int cW = 0, cH = 0;
		Font font = new Font("Monospaced", Font.PLAIN, (int)(10.0*MuiStyle.scaleFonts+0.5));
		MuiInputee notifee;
		
		public HexpadPanel(MuiInputee notifee) {
			super(0,0);
			FontMetrics fm = getFontMetrics(font); 
			cW = fm.stringWidth("0");
			cH = fm.getAscent();
			// Width: padding, two characters for the row labels, padding, border, 16 cells,
			// border, padding; the height is built the same way, with one label line above the
			// grid.
			setPreferredSize(P+cW+cW+P+B+W*16+B+P, P+cH+P+B+H*16+B+P);
			this.notifee = notifee;
			addMouseListener(this);
			addMouseMotionListener(this); // dragged
		}
		
		@Override
		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) {
				return;
			}
			
			super.update(g);
		}

		@Override
		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) {
				return;
			}
			
			g.setColor(Color.black);
			
			// The outer frame is drawn as two one-pixel lines on each side, along the grid box's
			// edges.
			g.drawLine(P+cW+cW+P+0, P+cH+P+0, P+cW+cW+P+0, P+cH+P+B+H*16+B-1);
			g.drawLine(P+cW+cW+P+1, P+cH+P+0, P+cW+cW+P+1, P+cH+P+B+H*16+B-1);
			g.drawLine(P+cW+cW+P+B+W*16+B-2, P+cH+P+0, P+cW+cW+P+B+W*16+B-2, P+cH+P+B+H*16+B-1);
			g.drawLine(P+cW+cW+P+B+W*16+B-1, P+cH+P+0, P+cW+cW+P+B+W*16+B-1, P+cH+P+B+H*16+B-1);
			g.drawLine(P+cW+cW+P+0, P+cH+P+0, P+cW+cW+P+B+W*16+B-1, P+cH+P+0);
			g.drawLine(P+cW+cW+P+0, P+cH+P+1, P+cW+cW+P+B+W*16+B-1, P+cH+P+1);
			g.drawLine(P+cW+cW+P+0, P+cH+P+B+H*16+B-2, P+cW+cW+P+B+W*16+B-1, P+cH+P+B+H*16+B-2);
			g.drawLine(P+cW+cW+P+0, P+cH+P+B+H*16+B-1, P+cW+cW+P+B+W*16+B-1, P+cH+P+B+H*16+B-1);

			// Inner lines between the cells; every fourth line is orange, marking groups of four.
			for (int i=1; i<16; ++i) {
				g.setColor(Color.darkGray);
				if (i%4 == 0) {
					g.setColor(Color.orange);
				}
				g.drawLine(P+cW+cW+P+B+i*W, P+cH+P+B, P+cW+cW+P+B+i*W, P+cH+P+B+B+H*16-B-1);
				g.drawLine(P+cW+cW+P+B, P+cH+P+B+i*H, P+cW+cW+P+B+B+W*16-B-1, P+cH+P+B+i*H);
			}

			g.setColor(Color.black);
			g.setFont(font);

			// Column labels 0, 4, 8 and C across the top, and row labels 00, 40, 80 and C0 down
			// the left, each giving the value of the first cell in that row.
			g.drawString("0", P+cW+cW+P+B+0*W, P+cH);
			g.drawString("4", P+cW+cW+P+B+4*W, P+cH);
			g.drawString("8", P+cW+cW+P+B+8*W, P+cH);
			g.drawString("C", P+cW+cW+P+B+12*W, P+cH);

			g.drawString("00", P, P+cH+cH+B+0*W);
			g.drawString("40", P, P+cH+cH+B+4*W);
			g.drawString("80", P, P+cH+cH+B+8*W);
			g.drawString("C0", P, P+cH+cH+B+12*W);
		}

		// mouse listener interfaces
		@Override
		public void mouseClicked(MouseEvent e) {
			Point p = e.getPoint();

			if (notifee != null) {
				// Offsets from the first cell's corner; the value is column + 16*row. E.g. posX
				// 3*W+1 and posY 2*H give 3 + 32 = 35 (0x23). Points on the border or outside the
				// grid are ignored.
				int posX = p.x - P-cW-cW-P-B, posY = p.y - P-cH-P-B;
				if (posX>=0 && posX<16*W && posY>=0 && posY<16*H) {
					notifee.muiAction(this, new Integer(posX/W + 16*(posY/H)), null);
				}
			}
		}	

		@Override
		public void mousePressed(MouseEvent evt) {
		}

		@Override
		public void mouseReleased(MouseEvent evt) {
		}

		@Override
		public void mouseEntered(MouseEvent evt) {
		}

		@Override
		public void mouseExited(MouseEvent evt) {
		}
		
		// MouseMotionListener
		@Override
		public void mouseMoved(MouseEvent e) {
		}
		@Override
		public void mouseDragged(MouseEvent e) { // treat like a click
			mouseClicked(e);
		}
	}

	/**
	 * Adds a string only if it is not listed yet, so repeats do not pile up.
	 */
	private void addHistory(String str) {
		if (!lst_xmtstrhist.hasItem(str)) {
			lst_xmtstrhist.addItem(null, str, str);
		}	
	}
	
	/**
	 * Dispatcher for every control, menu, dialog and file event. The branches for screen size, tab
	 * width, menus, closed dialogs and saving return early; all other events fall through to the
	 * synchronized block, which sends data, applies setup changes or re-reads the options.
	 */
	@Override
	public void muiAction(Object source, Object evnt, Object objct) {

		// A screen size change re-reads all controls and resizes the CRT area at once.
		if (source.equals(ni_cols) || source.equals(ni_rows)) {
			getMuiInput();
			setMuiConstraints(source);
			setMuiInput();
			txt_crt.setColumns(parms.crtcols); // crt
			txt_crt.setRows(parms.crtrows); // crt
			return;

		} else if (source.equals(ni_crthcol)) {
			getMuiInput();
			txt_crt.setHTColumns(parms.crthcol);
			return;
			
		} else if ((source instanceof MuiMenu || source instanceof MuiMenuItem) && evnt instanceof String) {
			
			String cmd = (String)evnt;

    		// Close and Exit dispose first; the command then matches none of the names below, and
    		// the block returns.
    		if (cmd.equals("Exit") || cmd.equals("Close")) {
    			dispose();
    		}
    		
			synchronized (this) {

				if (cmd.equals("None")) {
					setOptionPanel(null, null, cmd);
				}
				if (cmd.equals("Setup")) {
					setOptionPanel(pck_rs232, "East", cmd);
				}
				if (cmd.equals("Status")) {
					setOptionPanel(pan_status, "East", cmd);
				}
				if (cmd.equals("Options")) {
					setOptionPanel(pan_options, "East", cmd);
				}
				if (cmd.equals("Options2")) {
					setOptionPanel(pan_options2, "East", cmd);
				}
				if (cmd.equals("Screen")) {
					setOptionPanel(pan_screen, "East", cmd);
				}
				if (cmd.equals("BytePad")) {
					setOptionPanel(pan_hexpad, "East", cmd);
				}
				if (cmd.equals("AsciiPad")) {
					setOptionPanel(pan_asciipad, "East", cmd);
				}
				if (cmd.equals("RS-232 Pins")) {
					setOptionPanel(pan_rs232pins, "East", cmd);
				}
				if (cmd.equals("Test") && pan_diag!=null) {
					setOptionPanel(pan_diag, "East", cmd);
				}

				// The save dialog is created once and shown again on later requests; when it
				// closes, the closed-dialog branch below drops the reference, so the next Save
				// builds a new one.
				if (cmd.equals("Save") || cmd.equals("Save Screen")) {
					if (dlg_save != null) {
						dlg_save.setVisible(true);
					} else {
						dlg_save = new MuiFileInputDialog(this, this, new Frase(getTitle()+xTcs()+MuiFileInputDialog.xltMesgSave), 
				    		getScriptTitle()+eTcs()+MuiFileInputDialog.engMesgSave,
				    		MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 
						1, "Save", ".txt,.asc,.dat", null, MuiSystem.theDefaultDirectory, 65536);
					}
				}
				return;
			}
			
		} else if (source instanceof MuiDialog && (evnt == null || evnt instanceof WindowEvent)) {
			// a dialog was closed
			synchronized (this) {
				if (source == dlg_save) {
					dlg_save = null;
				}
			}
			return;

		} else if (source instanceof MuiFileInputDialog && evnt instanceof Object[]) {

			// The file dialog reports its title and the chosen path in an Object array; only the
			// Save title is handled.
			String title = (String)((Object[])evnt)[0];
			String dirname = (String)((Object[])evnt)[1];

			if (title.equals("Save")) {

				FileOutputStream fstream = null;
				try {
					fstream = new FileOutputStream(dirname);
						
						// compute file record delimiter characters
						
					String str = txt_crt.getText();
					// Lines are written with the platform's line separator rather than the
					// screen's newlines.
					String del = System.getProperties().getProperty("line.separator");

					// Splits the screen text at each '\n' and writes every piece followed by the
					// separator; e.g. "ab\ncd" writes "ab" and "cd", each ended, and "ab\n" writes
					// only "ab" ended. Empty text writes nothing.
					while (str.length() > 0) {
						if (str.indexOf('\n') >= 0) {
							fstream.write((str.substring(0,str.indexOf('\n')) + del).getBytes());
							str = str.substring(str.indexOf('\n')+1,str.length());
						} else {
							fstream.write((str + del).getBytes());
							str = "";
						}
					}
				} catch (FileNotFoundException e) {
					ErrLog.postFileCreate(this, e, dirname);
				} catch (IOException e) {
					ErrLog.postFile(this, e, dirname);
				} finally {
					// The stream is closed whether or not the write failed; an error while closing
					// is ignored.
					try {
						if (fstream != null) {
								fstream.close();
						}
					} catch (IOException e) {
					}
				}
				return;
			}

		}

		synchronized (this) {

			// Pad clicks only load the byte field and return; they send nothing in this branch.
			if (source instanceof HexpadPanel && evnt instanceof Integer) {
				ni_xmtbyte.setVar(new RefIntVar((Integer)evnt));
				return;
			}
			if (source instanceof AsciiPanel && evnt instanceof Integer) {
				ni_xmtbyte.setVar(new RefIntVar((Integer)evnt));
				return;
			}
			// With history-to-string on, a history selection is copied into the string field; the
			// send branch below may also fire for the same event.
			if (source.equals(lst_xmtstrhist) && parms.xmtHistToXmtStr != 0) {
				txt_xmtstr.setVar(new RefStringVar((String)lst_xmtstrhist.getTheVar().get()));
            }
			
			// History sends use the same path as strings: hex decoding takes precedence over
			// escape decoding, character replacement runs on the resulting low bytes, and the
			// chosen line end follows. A null selection is treated as an empty string.
			if (source.equals(btn_xmtstrhist)
						|| source.equals(lst_xmtstrhist) && parms.xmtHistOnEntry!=0) {
                    
				String str = (String)lst_xmtstrhist.getTheVar().get();
			    
				if (str == null) str = "";
			    
				if (parms.strHex != 0) {
					str = StringX.parseHex(str, true);
				} else if (parms.strEscape != 0) {
			        str = StringX.parseEscapes(str, true);
				}
				
				if (parms.strReplace != 0) {
					// ISO-8859-1 maps each byte 0..255 to the char of the same code, so the
					// patched bytes come back unchanged through getLowBytes.
					str = new String(expReplace(StringX.getLowBytes(str), parms.strReplaceExp), StandardCharsets.ISO_8859_1);
				}
				send(StringX.getLowBytes(str));
				sendeol();

			} else if (source.equals(btn_xmtstr)
						|| source.equals(txt_xmtstr) && parms.xmtOnEntry!=0) {
			    
				String str = ((RefString)txt_xmtstr.getTheVar()).get();
				// The history keeps the string as typed, before any decoding.
				addHistory(str);
			    
				if (parms.strHex != 0) {
					str = StringX.parseHex(str, true);
				} else if (parms.strEscape != 0) {
			        str = StringX.parseEscapes(str, true);
				}
			    
				if (parms.strReplace != 0) {
					str = new String(expReplace(StringX.getLowBytes(str), parms.strReplaceExp), StandardCharsets.ISO_8859_1);
				}
				send(StringX.getLowBytes(str));
				sendeol();

			} else if (source.equals(pck_rs232)) {
				// A setup change adopts the panel's settings, saves the options and reopens the
				// port, so a new port name or speed takes effect.
				rs232parms = pck_rs232.getParms();
				UtilRS232Parms.setKeeper(parms);

				// open() closes the port and reopens it, e.g. for a changed port name
                                open();

				if (!rs232.isOpen()) {
					// A failed open clears the open flag, so the setup panel shows the port as
					// closed.
					rs232parms.open = 0;
					pck_rs232.setParms(rs232parms);
				} else {
					rs232.updateParms(rs232parms);
					pck_rs232.setParms(rs232parms);
				}
			} else if (source.equals(btn_rcvclear1) || source.equals(btn_rcvclear2)) {
            	txt_crt.crtClear();

			} else if (
					source.equals(ni_xmtbyte) && parms.xmtOnEntry!=0
                    || source.equals(btn_xmtbyte)) {
				// The value is held to 0..255, so the cast keeps all 8 bits; values above 127
				// become negative Java bytes with the same bit pattern.
				byte[] bufr = new byte[1];
				bufr[0] = (byte)((RefInt)ni_xmtbyte.getTheVar()).get();
				send(bufr);

			} else if (source.equals(btn_rcvnext)) {
				// Get Next arms rcv1 only while the RCV Data indicator shows data waiting, so a
				// click with nothing queued does not carry over to a later byte.
				if (on_readready.getTheVar().get()!=0) {
					rcv1 = true;
				}
				
			} else if (source instanceof MuiInput) {
				// Any other control re-reads all options, resolves the hex and escape conflict,
				// shows the result and refreshes which controls are enabled.
				getMuiInput();
				setMuiConstraints(source);
				setMuiInput();
				setDisable();
			} 
		}
	}
	
	/**
	 * Appends the line end chosen by xmtstrMode: 13 sends CR, 10 LF, 23 CR then LF, and any other
	 * value, such as 0, nothing. It goes through send, so throttling and local echo apply to it as
	 * well.
	 */
	private void sendeol() {
		if (parms.xmtstrMode == 13) {
			send(StringX.getLowBytes("\r")); // assume ascii (8-bit) encoding
		} else if (parms.xmtstrMode == 10) {
			send(StringX.getLowBytes("\n"));
		} else if (parms.xmtstrMode == 23) {
			send(StringX.getLowBytes("\r\n"));
		}
					
	}
	
	/**
	 * With throttling on and a nonzero rate, each byte goes out alone, followed by a pause of
	 * round(1000/rate) ms, e.g. a rate of 50 gives 20 ms; otherwise the whole array goes out in
	 * one call.
	 */
	private void send(byte[] data) {
		if ((parms.xmtdelay!=0) && parms.xmtdelayrate!=0) {
			for (int i=0; i<data.length; ++i) {
				send1(new byte[] {data[i]});
				rs232.sleep(IntX.round(1000.0/parms.xmtdelayrate)); // msec
			}
		} else {
			send1(data);
		}
	}
	
	private void send1(byte[] data) {
		// The local CR+LF is written to the screen only while the receive screen is active.
		if (parms.localcrnl != 0 && parms.rcv_screen != 0) {
			txt_crt.crtWrite("\r\n");
		}
		if (parms.localecho != 0) {
			// Local echo feeds the bytes through the receive renderer with local set, so they
			// appear on screen without changing the receive count or the last-char and last-line
			// fields.
			applyRcvBytes(data.clone(), true);
		}
		rs232.xmt(data);
		// Counts bytes queued, not bytes known to be sent; the XMT Count display comes from
		// rs232.xmtCount() in the polling thread.
		xmtqueud += data.length;
		ni_xmtqueud.setVar(new RefIntVar(xmtqueud));
	}

	/**
	 * Renders bytes onto the CRT screen, and for received data (local false) also updates the last
	 * char, last line and receive count; when the test source and compare are both on, each byte
	 * is checked against the expected pattern first.
	 */
	private void applyRcvBytes(byte[] data, boolean local) {
		StringBuffer bufr = new StringBuffer();

		for (int i=0; i<data.length; ++i) {
			// c keeps the signed byte value, so bytes 0x80..0xFF are negative and pass the c < 32
			// test; the >>4 and & 0x0f masks still give the right nibbles, e.g. 0xC3 is c = -61
			// and shows as /c3/.
			int c = data[i]; // NOT & 0xff

			// Each byte advances the receive-side generator; on a mismatch the error shows
			// expected and actual values in hex, the counter restarts at 0, and with stop-on-error
			// the test source is also switched off in both parms and its control.
			if (parms.diagsrc != 0 && parms.diagchk != 0) {
				byte b = diagvalue(diagrcvdata);
				if ((byte)c != b) {
					ErrLog.postError(this, new Frase(StringX.format(SerialControlException.mesgBadResponse, Integer.toString(b & 0xff, 16), Integer.toString(c & 0xff, 16))));
					diagrcvdata[0] = 0;
					if (parms.diagstop != 0) {
						on_diagsrc.setVar(new RefIntVar(parms.diagsrc = 0));
					}
				}
			}

			if (!local) {
				ni_rcvlast.setVar(new RefIntVar(c & 0xff));
			}
			
			if (parms.rcv_screen != 0) {
				// All-hex mode shows every byte as /xx/, and control-hex mode only codes below 32,
				// 127 and the negative values; otherwise CR or LF is widened to CR+LF when its
				// option is on.
				if ((parms.rcvallhex != 0) || ((parms.rcvhex != 0) && (c < 32 || c >= 127))) {
					bufr.append('/');
					bufr.append(Character.forDigit((c>>4) & 0x0f, 16));
					bufr.append(Character.forDigit((c>>0) & 0x0f, 16));
					bufr.append('/');
				} else if ((c == 13 && parms.rcv_cr_crnl != 0)
						|| (c == 10 && parms.rcv_nl_crnl != 0)) {
					bufr.append('\r'); bufr.append('\n');
				} else {
					bufr.append((char)c);
				}
				// The buffer is flushed at each raw CR or LF and once more at the end, so a line
				// end goes to the screen as soon as it is seen.
				if (c == 10 || c == 13) {
					txt_crt.crtWrite(new String(bufr));
					bufr.setLength(0);
				}
			}
			
			if (!local) {
				// In XX mode each received byte becomes the whole last line on its own, and the
				// collected line is cleared after every byte.
				if (parms.rcv_xx_xxcrnl != 0) {
					byte[] bufx = {(byte)c};
					rcvlastline += new String(bufx);
					txt_rcvlast.setVar(new RefStringVar(rcvlastline));
					rcvlastline = "";
				} else if (c == 13 && parms.rcv_cr_crnl != 0) {
					txt_rcvlast.setVar(new RefStringVar(rcvlastline));
					rcvlastline = "";
				} else if (c == 10 && parms.rcv_nl_crnl != 0) {
					txt_rcvlast.setVar(new RefStringVar(rcvlastline));
					rcvlastline = "";
				} else if (c >= 32 && c <= 127) {
					byte[] bufx = {(byte)c};
					rcvlastline += new String(bufx);
				}
				++rcvcount;
				ni_rcvcnt.setVar(new RefIntVar(rcvcount));
			}
		}
		if (bufr.length() > 0) {
			txt_crt.crtWrite(new String(bufr));
		}
		
	}
	
	@Override
	public void run() {
		// Each pass either idles, waits for the transmit queue, or sends one test byte, then
		// refreshes the status and drains received data.
		while (!thrdflag) {

			if (!rs232.isOpen() || parms.diagsrc==0) {
				// Idles while the port is closed or the test source is off, for min(100,
				// 20000/(baud/10)) ms, e.g. about 20 ms at 9600 baud and the 100 ms cap at 1200
				// baud.
				rs232.sleep((int)Math.min(100.0, 20000.0/(rs232parms.baud/10)));
			} else if (rs232.xmtDataQueued()) {
				rs232.sleep(5);
			} else {
				// The phrase delay is taken whenever the transmit counter reads 1, e.g. in pattern
				// 0 after 0x00 has gone out and before 0x01.
				if (parms.diagdelay!=0 && diagxmtdata[0]==1) {
					rs232.sleep(parms.diagdelay);
				}
				
				byte[] data = {diagvalue(diagxmtdata)};
				send(data);
			}
			
			// update status
			if (rs232.isOpen()) {
				xmtcount = rs232.xmtCount();
				ni_xmtcnt.setVar(new RefIntVar(xmtcount));
				on_riteready.setVar(new RefIntVar(rs232.xmtReady() ? 1 : 0));
				// Data waiting is shown if the port reports unread data or a nonempty receive
				// queue.
				on_readready.setVar(new RefIntVar(rs232.rcvHasDataUnread() || rs232.rcvHasData()>0 ? 1 : 0));

				// manage incoming data
				while (rs232.rcvHasData()!=0) {
					if (parms.rcv1!=0) {
						if (rcv1) {
							rcv1 = false;
						} else {
						    break;
						}
						
						byte[] bufr = new byte[1];
						bufr[0] = (byte)rs232.rcvNextByte();
						applyRcvBytes(bufr, false);
						if (parms.diagecho != 0) {
							send(bufr);
						}
						
					} else {
						byte[] bufr = rs232.rcvQueueElementAt(0);
						rs232.rcvQueueRemoveElementAt(0);
						applyRcvBytes(bufr, false);
						if (parms.diagecho != 0) {
							send(bufr);
						}
					}
				}
	
			}
		}
	}
	
	/**
	 * Returns the next test byte for the chosen pattern and advances the counter held in next[0];
	 * any other pattern value returns 0 without advancing.
	 */
	private byte diagvalue(byte[] next) {
		byte retval = 0;
		
		switch (parms.diagdata) {
		// Patterns 0 and 1 count up or down through all 256 byte values, wrapping naturally in the
		// byte counter.
		case 0: retval = next[0]++; break;
		case 1: retval = next[0]--; break;
		case 2: 
			// Sliding 1 walks the counter 0..8: 01, 02, 04 ... 80, then 1<<8 truncates to 00
			// before restarting at 01; sliding 0 sends the complements, FE ... 7F, then FF.
			if (next[0]<0 || next[0]>=9) {next[0] = 0;}
			retval = (byte)(1<<next[0]++); 
			break;
		case 3: 
			if (next[0]<0 || next[0]>=9) {next[0] = 0;}
			retval = (byte)~(1<<next[0]++);
			break;
		case 4: 
			// Cycles through the characters of diagMesg1, restarting at index 0 after the last
			// one.
			if (next[0]<0 || next[0]>=diagMesg1.length()) {	next[0] = 0;}
			retval = (byte)(diagMesg1.charAt(next[0]++)); 
			break;
		case 5: 
			// The counter XORed with 0x5A: 5A, 5B, 58, 59 and so on, repeating every 256 bytes.
			retval = (byte)((next[0]++)^0x5a);
			break;
		}
		return retval;
	}

	/**
	 * Applies the replacement lines to bufr in place and returns it. Each line has the form bN =
	 * expression, where b0..b(n-1) name the bytes as unsigned values, and the result's low 8 bits
	 * replace byte N.
	 */
	private byte[] expReplace(byte[] bufr, String exp) {

		int nvars = bufr.length;
		RefFlintVar[] vars = new RefFlintVar[nvars];
		String[] varnames = new String[nvars];
		
		for (int i=0; i<nvars; ++i) {
			// The variables keep the original byte values, so a later line sees the bytes before
			// any replacement, not earlier results; e.g. bytes 1,2,3,4,0 with "b4 = b0+b1+b2+b3"
			// give b4 = 10.
			vars[i] = new RefFlintVar(bufr[i]&0xff);
			varnames[i] = "b"+Integer.toString(i); // b0 thru b(nvars-1)
		}
		
		while (exp.length() > 0) {
			String line = exp;
			int eoli = exp.indexOf('\n');
			if (eoli >= 0) {
				line = exp.substring(0, eoli); // prev line
				exp = exp.substring(eoli+1); // remaining lines
			} else {
				exp = "";
			}
			
			// Skipped without error: blank lines, lines without '=', a left side that is not b
			// plus an integer (a bare "b" included), and indexes beyond the buffer.
			if (line.length()==0) {continue;}
			
			int eqi = line.indexOf('=');
			if (eqi < 0) {continue;}

			String lhs = line.substring(0, eqi).trim();
			String rhs = line.substring(eqi+1);

			if (!lhs.startsWith("b")) {continue;}

			int byteN;
			try {
				byteN = Integer.parseInt(lhs.substring(1)); // b[nvar]
			} catch (NumberFormatException e) {
				continue;
			}
			if (byteN < 0 || byteN >= nvars) {continue;}

			try {
				RefFlintVar result = new RefFlintVar(0L);
				// When atonumFormat is 98, occurrences of the trimmed MoiStrLong.xMesgBases text
				// on the right side are replaced by "base" before evaluation; a line that fails to
				// evaluate leaves its byte unchanged.
				Jpxipl2.algexpfton(
						MuiStyle.atonumFormat==98 ? StringX.replace(rhs, MoiStrLong.xMesgBases.trim(), "base") : rhs,
					result, varnames, vars, MuiStyle.atonumFormat);
				
				// Only the low 8 bits are kept, e.g. a sum of 300 stores 44.
				bufr[byteN] = (byte)result.getLong();
			} catch (JpxerrnoException e) {
			}
		}

		return bufr;
	}
}
