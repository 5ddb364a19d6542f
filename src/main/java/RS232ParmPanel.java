import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
* MUI rs232 com port parameter panel.
* <br><br>
* The object is instantiated by:
* <pre><code>
*     public RS232ParmPanel(MuiInputee notifee_arg
*                         , SerialControlParms       parms_arg
*                         , int       options_arg
*     )
* </code></pre>
* <ul>
*   <li><code>notifee_arg</code> is the notifiee told of every change
*       by <code>muiAction(this, null, null)</code></li>
*   <li><code>parms_arg</code> the indcated serial port
*       parameter; the object is updated to reflect changes in the parms.
*   <li><code>options_arg</code>
*       the set of options bits indicated by the <code>OR</code>
*       of the following:
*       <ul>
*       <li><code>NOPORTOPEN</code> suppress the <code>port</code> and <code>open</code> list</li>
*       <li><code>NOBAUD</code> suppress the <code>baud</code> controls</li>
*       <li><code>NOBITS</code> suppress the <code>bits</code> controls</li>
*       <li><code>NOPARITY</code> suppress the <code>parity</code> controls</li>
*       <li><code>NOSTOPBITS</code> suppress the <code>stop bits</code> controls</li>
*       <li><code>NOFLOW</code> suppress the <code>flow</code> controls</li>
*       <li><code>TWOCOL</code> place the mode controls in the right column</li>
*       <li><code>AUTOPORT</code> offer the first search port in the <code>port</code> list</li>
*       <li><code>NOPREFIXPORT</code> do not prefix the port label with the <code>parm.guiLabel()</code></li>
*       <li><code>PREFIXPARM</code> prefix the parm description with 
*                                 the <code>parm.guiLabel()</code> if  non-blank</li>
*       <li><code>LABELOVER</code> overlay the labels</li>
*       <li><code>YESPORT</code> force present <code>port</code> control</li>
*       <li><code>YESOPEN</code> present a <code>Connect</code> on/off button</li>
*       <li><code>PREFIXOPEN</code> prefix the connect label with the <code>parm.guiLabel()</code></li>
*       <li><code>YESRESCAN</code> add a rescan entry to the port list popups</li>
*       </ul>
*   </li>
* </ul>
* <br><br>
* The <code>muiAction()</code> gets called whenever: (a) an input changes,
* (b) the user asks for a port rescan.
*/
class RS232ParmPanel  extends MuiPanel
                      implements      MuiInputee
{

//**************************************************************************
// public constants
//

/** 
* The <code>port</code> controls are suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOPORTOPEN    = 0x0001;   
/** 
* The <code>baud</code> controls are suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOBAUD        = 0x0002;
/** 
* The <code>bits</code> controls are suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOBITS        = 0x0004;
/** 
* The <code>parity</code> controls are suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOPARITY      = 0x0008;
/** 
* The <code>stop bits</code> controls are suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOSTOPBITS    = 0x0010;
/** 
* The <code>flow</code> controls are suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOFLOW        = 0x0020;
/** 
* The <code>mode</code> controls are visually placed in there own column by setting this <code>options_arg</code> bit.
*/
static public final int        TWOCOL        = 0x0040;
/** 
* If <code>options_arg</code> has this bit set,
* <code>SerialParms.guiSearchPort()[0]</code> is offered as the first port choice.
*/
static public final int        AUTOPORT      = 0x0080;
/** 
* The <code>parms.guiLabel()</code> prefix of the port labels is suppressed by setting this <code>options_arg</code> bit.
*/
static public final int        NOPREFIXPORT  = 0x0100;
/** 
* If a non-blank <code>parms.guiLabel()</code> string is defined, it is used to prefix the
* parameter descriptions when this <code>options_arg</code> bit is set.
*/
static public final int        PREFIXPARM    = 0x0200;
/** 
* The parameter labels are overlaid 
* by setting this <code>options_arg</code> bit.
*/
static public final int        LABELOVER     = 0x0400;
/** 
* Force the present of the port control.
* by setting this <code>options_arg</code> bit.
*/
static public final int        YESPORT       = 0x0800;
/** 
* Present a "Connect" on/off button control,
* by setting this <code>options_arg</code> bit.
*/
static public final int        YESOPEN       = 0x1000;
/** 
* Use <code>parms.guiLabel()</code> as a prefix of the connect control,
* by setting this <code>options_arg</code> bit.
*/
static public final int       PREFIXOPEN     = 0x2000;
/** 
* Add a port rescan entry to the port list popups,
* by setting this <code>options_arg</code> bit.
*/
static public final int        YESRESCAN    = 0x4000;



//**************************************************************************
// local data
//

private MuiInputee             notifee;                    // parent to notify

private MuiLostInput   lst_portopen;               // port open list
private MuiLostInput   lst_port;               // port list
private MuiListInput   lst_baud;               // baud list
private MuiListInput   lst_bits;               // bits list
private MuiListInput   lst_parity;             // parity list
private MuiListInput   lst_stopbits;           // stopbits list
private MuiListInput   lst_flow;               // flow list

private MuiOnBtnInput  on_open;                // open btn (on/off)
private MuiButton      btn_rescan;             // rescan btn

private boolean        active = true;          // is this widget active
private int            appear = 0;             // if active, how it appears

private int            options = 0;            // option bits
private String         eMesgRescan = "Refresh";

/** the serial port parameters */
private SerialControlParms        parms;

//**************************************************************************
// new()
//

/**
* Create an RS232ParmPanel with the MUI controls.
*
* <br><br>
* The object is instantiated by:
* <pre><code>
* RS232ParmPanel rs232panel = new RS232ParmPanel( ... );
* add(rs232panel);
* </code></pre>
* 
* @param notifee_arg  the notifee for lost input events
* @param parms_arg     serial port parameter
* @param options_arg  the options bit set

*/
public RS232ParmPanel(MuiInputee notifee_arg,
                      SerialControlParms       parms_arg,
                      int                       options_arg)
{
  this(notifee_arg, parms_arg, options_arg, "");
}

/**
* Create an RS232ParmPanel with the MUI controls.
*
* <br><br>
* The object is instantiated by:
* <pre><code>
* RS232ParmPanel rs232panel = new RS232ParmPanel( ... );
* add(rs232panel);
* </code></pre>
* 
* @param notifee_arg  the notifee for lost input events
* @param parms_arg     serial port parameter
* @param options_arg  the options bit set

* @param prefix the scriptID prefix
*/
public RS232ParmPanel(MuiInputee notifee_arg,
                      SerialControlParms       parms_arg,
                      int                       options_arg,
                      String                    prefix)
{
  notifee = notifee_arg;
  parms     = parms_arg;
  options = options_arg;

  // Phrase lookup for this class; the same instance is handed to every control and list item.
  MoiFrases frase = new MoiFrases(this.getClass());

  String plabel = parms.guiLabel();
  String splabel = parms.guiScriptLabel();
  // A non-empty label is trimmed and given one trailing space so it can be glued before a control
  // name, e.g. " Modem " becomes "Modem Port".
  if (plabel.length() > 0) {
    plabel = plabel.trim() + " ";
  }
  if (splabel.length() > 0) {
    splabel = splabel.trim() + " ";
  }

  // The parameter and connect prefixes are copied before NOPREFIXPORT blanks plabel, so that bit
  // clears only the port labels, never the parameter or Connect labels.
  String label1 = plabel;
  String label3 = plabel;

  String scriptID1 = splabel;
  String scriptID3 = splabel;

  if ((options_arg & NOPREFIXPORT) != 0) {
    plabel = "";
    splabel = "";
  }

  // Without PREFIXPARM the rate, bits, parity, stop-bit and flow labels and script IDs get no
  // prefix.
  if ((options_arg & PREFIXPARM) == 0) {
    label1 = "";
    scriptID1 = "";
  }

  // Without PREFIXOPEN the Connect label and script ID get no prefix.
  if ((options_arg & PREFIXOPEN) == 0) {
    label3 = "";
    scriptID3 = "";
  }

  // setup the [port] open list
  if ((options_arg & NOPORTOPEN) == 0) {
    // The list starts at "" when the parms say the port is closed (open == 0), otherwise at the
    // port name; getMuiInput() leaves open unchanged while the choice is "".
    lst_portopen = new MuiLostInput(this
                      , new RefObjectVar((parms_arg.open == 0) ? "" : parms_arg.port)
                      , frase
                      ,plabel+"Port"
                      , prefix + splabel + "Port"
                      , MuiStyle.intWidth, true
                      ,((options_arg & LABELOVER) != 0) ? 32 : 0
                      );
    if ((options_arg & YESRESCAN) != 0) {
      // setup [Rescan]
      lst_portopen.setUserPopup(frase.xyz(eMesgRescan, "control's popup"), eMesgRescan);
    }

    // Fills the choices after the control exists; the shown selection is kept where it is still
    // listed.
    configurePortopen(frase, options_arg);
  }

  // setup the [port] list
  if ((options_arg & YESPORT) != 0) {
    // get the list of available ports
    String[] ports = parms_arg.guiPorts(false);

    parms_arg.guiSearchPort();
    // port shown when there are no available ports
    String nonePort = parms_arg.guiNonePort();

    String defaultPort = parms_arg.port;
    // The port list is built only when guiPorts() returns an array that has entries or a "none"
    // port exists; otherwise lst_port stays null and the layout leaves it out.
    if ((ports != null) && ((ports.length > 0) || (nonePort != null))) {
      // figure out a default port
      if (ports.length == 0 && nonePort != null) {
        defaultPort = nonePort;
      } else if (!StringX.hasElement(ports, defaultPort)) {   // is default in list
        defaultPort = parms_arg.guiDefaultPort();
      }

      // present the list as is to the caller
      lst_port
          = new MuiLostInput(this
                            , new RefObjectVar(defaultPort)
                            , frase
                            ,plabel+"Port"
                            , prefix + splabel + "Port"
                            , MuiStyle.intWidth, true
                            ,((options_arg & LABELOVER) != 0) ? 32 : 0
                            );
      if ((options_arg & YESRESCAN) != 0) {
        // setup [Rescan]
        lst_port.setUserPopup(frase.xyz(eMesgRescan, "control's popup"), eMesgRescan);
      }

      configurePort(frase, options_arg);
    }
  }

  // setup [Open] as a on/of btn
  if ((options_arg & YESOPEN) != 0) {
    // have the user setup [port] before allow an [open]
    on_open = new MuiOnBtnInput(this
                      , new RefIntVar((parms_arg.open > 0) ? 1 : 0)
                      , 1, 1
                      , frase
                      ,label3+"Connect"
                      , prefix + scriptID3 + "Connect"
                      , MuiStyle.intWidth, true, true
                      ,163840
                      );
  }

  // setup the baud list
  if ((options_arg & NOBAUD) == 0) {
    // Every list starts from the current parms value; fixVar() is called once the items are added.
    lst_baud = new MuiListInput(this
                      ,new RefIntVar(parms_arg.baud)
                      ,frase
                      ,label1+"Rate"
                      ,prefix + scriptID1+"Rate"
                      , MuiStyle.intWidth, true
                      ,((options_arg & LABELOVER) != 0) ? 32 : 0
                      );
    int[] baud;
    baud = parms_arg.guiBaud(0);
    // Each rate is listed as "<rate> (baud)" with the integer rate as its value, e.g. "9600
    // (baud)" carries 9600.
    for (int ii = 0; ii < baud.length; ii++)
      lst_baud.addItem(frase, Integer.toString(baud[ii])+" (baud)", baud[ii]);
    lst_baud.fixVar();            // update of current
  }

  // setup the bits list
  if ((options_arg & NOBITS) == 0) {
    lst_bits = new MuiListInput(this
                      ,new RefIntVar(parms_arg.bits)
                      ,frase
                      ,label1+"Data Bits"
                      ,prefix + scriptID1+"Data Bits"
                      , MuiStyle.intWidth, true
                      ,((options_arg & LABELOVER) != 0) ? 32 : 0
                      );
    int[] bits;
    bits = parms_arg.guiBits(0);
    for (int ii = 0; ii < bits.length; ii++)
      lst_bits.addItem(frase, Integer.toString(bits[ii]), bits[ii]);
    lst_bits.fixVar();            // update of current
  }

  // setup the parity list (codes are the letters n, m, s, e, o)
  if ((options_arg & NOPARITY) == 0) {
    lst_parity = new MuiListInput(this
                      ,new RefIntVar(parms_arg.parity)
                      ,frase
                      ,label1+"Parity"
                      ,prefix + scriptID1+"Parity"
                      , MuiStyle.intWidth, true
                      ,((options_arg & LABELOVER) != 0) ? 32 : 0
                      );
    int[] parity;
    parity = parms_arg.guiParity(0);
    // Only codes that guiParity() offers are listed, always in the order None, Mark, Space, Even,
    // Odd, whatever order the array has.
    if (IntX.hasElement(parity, 110))
      lst_parity.addItem(frase, "None", 110);
    if (IntX.hasElement(parity, 109))
      lst_parity.addItem(frase, "Mark", 109);
    if (IntX.hasElement(parity, 115))
      lst_parity.addItem(frase, "Space", 115);
    if (IntX.hasElement(parity, 101))
      lst_parity.addItem(frase, "Even", 101);
    if (IntX.hasElement(parity, 111))
      lst_parity.addItem(frase, "Odd", 111);

    lst_parity.fixVar();            // update of current
  }

  // setup the stopbits list (codes are tenths of a bit)
  if ((options_arg & NOSTOPBITS) == 0) {
    lst_stopbits = new MuiListInput(this
                      ,new RefIntVar(parms_arg.stopbits)
                      ,frase
                      ,label1+"Stop Bits"
                      ,prefix + scriptID1+"Stop Bits"
                      , MuiStyle.intWidth, true
                      ,((options_arg & LABELOVER) != 0) ? 32 : 0
                      );

    int[] stopbits;
    stopbits = parms_arg.guiStopbits(0);
    // Values are tenths of a bit: 10 is shown as "1", 15 as "1.5", 20 as "2"; codes guiStopbits()
    // does not offer are left out.
    if (IntX.hasElement(stopbits, 10))
      lst_stopbits.addItem(frase, "1", 10);
      if (IntX.hasElement(stopbits, 15))
        lst_stopbits.addItem(frase, "1.5", 15);
      if (IntX.hasElement(stopbits, 20))
        lst_stopbits.addItem(frase, "2", 20);

    lst_stopbits.fixVar();            // update of current
  }

  // setup the flow list (codes are 0, and the letters x and r)
  if ((options_arg & NOFLOW) == 0) {
    lst_flow = new MuiListInput(this
                      ,new RefIntVar(parms_arg.flow)
                      ,frase
                      ,label1+"Flow Cntl"
                      ,prefix + scriptID1+"Flow Cntl"
                      , MuiStyle.intWidth, true
                      ,((options_arg & LABELOVER) != 0) ? 32 : 0
                      );

    int[] flow;
    flow = parms_arg.guiFlow(0);
    // Only the flow codes that guiFlow() offers are listed.
    if (IntX.hasElement(flow, 0))
      lst_flow.addItem(frase, "None", 0);
    if (IntX.hasElement(flow, 120))
      lst_flow.addItem(frase, "Xon/Xoff", 120);
    if (IntX.hasElement(flow, 114))
      lst_flow.addItem(frase, "RTS/CTS", 114);
    lst_flow.fixVar();            // update of current
  }

  // get user [port] and classes and setup widget state
  getMuiInput();
  // Runs after getMuiInput() so the Connect button's enabled state matches the port list just
  // read.
  setActive();

  // present the components
  int col = 0;
  int modeCol = 0;
  if ((options_arg & TWOCOL) != 0) {
    // With TWOCOL, parity, stop bits and data bits go in column 1; otherwise they stay in column 0
    // under the other controls.
    modeCol = 1;            // next fill second column
  }
  int row = 0;

  setLayout(new GridBagLayout());

  // Rows are counted in the order Connect, port, port-open, rescan, flow, rate; a control that was
  // not built takes no row.
  if (on_open != null) {
    AwtX.gridBagAdd(this, col , row++ , 1, 1, GridBagConstraints.EAST, on_open
                  , MuiStyle.getScaledVerticalInsets(0, 25));
  }
  if (lst_port != null) {
    AwtX.gridBagAdd(this, col , row++ , 1, 1, GridBagConstraints.EAST, lst_port);
  }
  if (lst_portopen != null) {
    AwtX.gridBagAdd(this, col , row++ , 1, 1, GridBagConstraints.EAST, lst_portopen);
  }
  if (btn_rescan != null) {
    // With TWOCOL the rescan button takes its own row in column 0; otherwise it sits in column 1
    // beside the control placed just before it (row-1).
    if ((options_arg & TWOCOL) != 0) {
      // add to left column
      AwtX.gridBagAdd(this, col , row++ , 1, 1, GridBagConstraints.EAST, btn_rescan);
    } else {
      // add to right column
      AwtX.gridBagAdd(this, 1 , row-1 , 1, 1, GridBagConstraints.EAST, btn_rescan);
    }
  }
  if (lst_flow != null) {
    AwtX.gridBagAdd(this, col , row++ , 1, 1, GridBagConstraints.EAST, lst_flow);
  }
  if (lst_baud != null) {
    AwtX.gridBagAdd(this, col , row++ , 1, 1, GridBagConstraints.EAST, lst_baud);
  }

  if (lst_parity != null) {
    AwtX.gridBagAdd(this, modeCol , -1 , 1, 1, GridBagConstraints.EAST, lst_parity);
  }
  if (lst_stopbits != null) {
    AwtX.gridBagAdd(this, modeCol , -1 , 1, 1, GridBagConstraints.EAST, lst_stopbits);
  }
  if (lst_bits != null) {
    AwtX.gridBagAdd(this, modeCol , -1 , 1, 1, GridBagConstraints.EAST, lst_bits);
  }
}

/**
* "popupmenu" configure the port list, maintain existing selection.
*/
private void configurePort(MoiFrases frase, int options_arg) {
  if (lst_port == null) {
    return;
  }
  // Rebuilt from scratch on each call, so a rescan replaces every choice rather than adding to it.
  lst_port.removeAll();
  String[] ports       = parms.guiPorts(false);
  String[] searchPort  = parms.guiSearchPort();
  // The first character of each port string is not shown; entries display substring(1) and keep
  // the full string as the value.
  if (ports.length == 0) {
    lst_port.addItem(null, parms.guiNonePort().substring(1), parms.guiNonePort());
    // With no ports, only the "none" entry is listed and the port is marked not open.
    parms.open = 0;
  } else {
    // AUTOPORT puts the first search port at the top of the list; without it, an open value of -1
    // is reset to 0.
    if (((options_arg & AUTOPORT) != 0) && searchPort.length >= 1) {
      lst_port.addItem(frase, searchPort[0].substring(1), searchPort[0]);
    } else {
      if (parms.open == -1) {
        parms.open = 0;
      }
    }
    for (int ii = 0; ii < ports.length; ii++) {
      lst_port.addItem(null, ports[ii].substring(1), ports[ii]);
    }
  }
  lst_port.fixVar();
}

/**
* "popupmenu" configure the port open list, maintain existing selection.
*/
private void configurePortopen(MoiFrases frase, int options_arg) {
  if (lst_portopen == null) {
    return;
  }
  lst_portopen.removeAll();
  // The list is built only when guiOpenPorts() is non-null, in the order disabled port, search
  // port (AUTOPORT only), then the listed ports.
  String[] ports       = parms.guiOpenPorts(false);
  String disabledPort  = parms.guiDisabledOpenPort();
  if (ports != null) {
    // add the special disabled port
    if (disabledPort != null) {
      lst_portopen.addItem(frase, disabledPort.substring(1), disabledPort);
    }

    // add the select first available port
    String[] searchPort  = parms.guiSearchPort();
    // Without AUTOPORT an open value of -1 is reset to 0, as in configurePort().
    if (((options_arg & AUTOPORT) != 0) && searchPort.length >= 1) {
      lst_portopen.addItem(frase, searchPort[0].substring(1), searchPort[0]);
    } else {
      if (parms.open == -1) {
        parms.open = 0;
      }
    }

    // add default and available ports
    for (int ii = 0; ii < ports.length; ii++) {
      lst_portopen.addItem(frase, ports[ii].substring(1), ports[ii]);
    }
  }
  lst_portopen.fixVar();
}

/**
* Update the parms to reflect the GUI.
*/
private void getMuiInput() {

  if (lst_baud != null) {
    // Only fields with a control are copied back; the fields of suppressed controls keep their
    // values in parms.
    parms.baud = lst_baud.getTheVar().get();
  }
  if (lst_bits != null) {
    parms.bits = lst_bits.getTheVar().get();
  }
  if (lst_parity != null) {
    parms.parity = lst_parity.getTheVar().get();
  }
  if (lst_stopbits != null) {
    parms.stopbits = lst_stopbits.getTheVar().get();
  }
  if (lst_flow != null) {
    parms.flow = lst_flow.getTheVar().get();
  }
  if (on_open != null) {
    // Any nonzero button value with a port name starting with char 0xFFFF is stored as open = -1,
    // not 1; this check uses parms.port before lst_port updates it below.
    parms.open = on_open.getTheVar().get();
    if (parms.open != 0 && parms.port.charAt(0) == (char)0xFFFF) {
      parms.open = -1;
    }
  }
  if (lst_port != null) {
    String pname = (String)lst_port.getTheVar().get();
    parms.port = pname;
  }
  // Read last, so the port-open list's choice overrides the open value the Connect button set.
  if (lst_portopen != null) {
    String pname = (String)lst_portopen.getTheVar().get();
    // An empty choice leaves open as it was; a first char of 0 sets open = 0, 0xFFFF sets -1; any
    // other name sets open = 1 and becomes the port.
    if (pname.length() > 0) {
      if (pname.charAt(0) == 0) {
        parms.open = 0;
      } else if (pname.charAt(0) == (char)0xFFFF) {
        parms.open = -1;
      } else {
        parms.open = 1;
        parms.port = pname;
      }
    }
  }
}

/**
* Update the GUI to reflect the parms.
*/
private void setMuiInput() {

  if (lst_baud != null) {
    lst_baud.updateVar(parms.baud);
  }
  if (lst_bits != null) {
    lst_bits.updateVar(parms.bits);
  }
  if (lst_parity != null) {
    lst_parity.updateVar(parms.parity);
  }
  if (lst_stopbits != null) {
    lst_stopbits.updateVar(parms.stopbits);
  }
  if (lst_flow != null) {
    lst_flow.updateVar(parms.flow);
  }
  if (lst_port != null) {
    // The port-open list shows "" whenever the parms say the port is closed (open == 0), matching
    // the constructor.
    lst_port.updateVar(new RefObjectVar(parms.port));
  }
  if (on_open != null) {
    on_open.updateVar((parms.open > 0) ? 1 : 0);
  }
  if (lst_portopen != null) {
    lst_portopen.updateVar(new RefObjectVar((parms.open == 0) ? "" : parms.port));
  }
}

/**
* Get the parms selected in the GUI.
*/
public SerialControlParms getParms() {
  // A clone, so changing the returned object does not change the panel's parms.
  return (SerialControlParms)parms.clone();
}
/**
* Update the parms and GUI. 
*/
public void setParms(SerialControlParms parm_arg) {
  // Public fields are copied into the existing parms object, whose reference is kept; the widgets
  // are then refreshed from it.
  JavaX.classPublicFieldCopy(parm_arg, parms);
  setMuiInput();
}


//**************************************************************************
// implements MuiInputee
//

/**
* MUI port parms IO has a action.
* Notify the caller.
*
* @param source the source of the action
* @param objs  the command; <code>eMesgRescan</code> rescans the ports
* @param objs2 unused
*/
public void muiAction(Object source, Object objs, Object objs2)
{
  // A rescan comes from the popup entry sending eMesgRescan as objs, or from the rescan button.
  if ((objs instanceof String) && ((String)objs).equals(eMesgRescan)
         || (btn_rescan != null) && (source == btn_rescan)
  ) {
    // fill the list of ports
    parms.updatePortList(true);           // force a re-scan

    MoiFrases frase = new MoiFrases(this.getClass());

    // list available ports
    configurePort(frase, options);
    configurePortopen(frase, options);

    // read current user choices
    getMuiInput();
  }

  // if GUI chages to parms
  if (source instanceof MuiInput) {
    // Only events from MUI input controls copy the GUI into parms; the notifee is told after every
    // event either way.
    getMuiInput();
  }

  // disable [Open] with no ports
  setActive();

  // notify the caller
  if (notifee != null) {
    // The notifee always gets this panel as the source and null for both arguments; it reads the
    // values through getParms().
    notifee.muiAction(this, null, null);
  }
}

//**************************************************************************
// setActive()
//

/**
* Modify the active state of the RS232Parm GUI.
* 
* @param active_arg  does the X take input
* @param appear_arg  how X appears if inactive
*/
public void setActive(boolean active_arg, int appear_arg)
{
  active = active_arg;
  appear = appear_arg;
  // Applies the new state to every control that was built.
  setActive();
}

/**
* Change the state of the MUI widgets to reflect the state of the 
* object's <code>active</code> and <code>appear</code>.
*/
private void setActive()
{
  if (lst_baud != null) {
    lst_baud.setActive(active, appear);
  }
  if (lst_bits != null) {
    lst_bits.setActive(active, appear);
  }
  if (lst_parity != null) {
    lst_parity.setActive(active, appear);
  }
  if (lst_stopbits != null) {
    lst_stopbits.setActive(active, appear);
  }
  if (lst_flow != null) {
    lst_flow.setActive(active, appear);
  }
  if (lst_port != null) {
    lst_port.setActive(active, appear);
  }
  if (lst_portopen != null) {
    lst_portopen.setActive(active, appear);
  }
  if (btn_rescan != null) {
    btn_rescan.setActive(active, appear);
  }
  if (on_open != null) {
    String[] p = parms.guiPorts(false);
    // Connect is enabled only when the panel is active and guiPorts() returns null or a list with
    // at least one port.
    on_open.setActive(active && (p == null || p.length > 0), appear);
  }
}

}
