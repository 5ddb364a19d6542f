/*
 * Builds a fixed-font text panel describing the cable connectors and headers of one camera
 * interface board, chosen by a packed model id and a revision. The constructor sorts the model
 * into flags and fills the {n} slots of the template line arrays with connector names. It then
 * picks the body, PoCL, pinout and connector lines and joins them with a shared header text. The
 * canvas is sized from the joined lines, and paint draws them one per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIMiniH2Description extends MuiCanvas{
/**
 * dx is the width of the digit 0 and dy the line height in the fixed font; they turn character and
 * line counts into pixels for sizing and painting.
 */
int dx, dy;
int xpad=10, ypad=10;
String text[];
boolean isH2X4=false, isMF2280=false, isMF2280p=false;
public PIXCIMiniH2Description(int mid){this(mid,0);}
/**
 * The flag tests first compare mid with four packed characters for the two MF2280 variants.
 * Failing those, they test the byte at bits 16 to 23 for the character '4', so at most one flag is
 * ever set.
 */
public PIXCIMiniH2Description(int mid, int rev){
  FontMetrics fm=this.getFontMetrics(MuiStyle.fixedFont());
  dy=fm.getHeight(); dx=fm.stringWidth("0");

  // model ids are packed character codes
  if(mid==IntX.CCCC('m','f','2','2')) isMF2280=true;
  else if(mid==IntX.CCCC('m','f','2',']')) isMF2280p=true;
  else if(((mid>>16)&0xff)=='4') isH2X4=true;

  // make body lines text
  if(isH2X4 || isMF2280){
    // The return values are not kept, so these calls are made for their effect on the template
    // arrays. The templates are instance fields created anew for each object, so one panel's names
    // do not leak into another's.
    StringX.format(minih2textmf,
      "MDR0","MDR1","P1", null,null);
    StringX.format(minih2textlf,
      "J1","J0","P1", null,null);
  }else if(isMF2280p){
    StringX.format(minih2textmf,
      "MDR0","MDR1","J1", null,null);
    StringX.format(minih2text4mf2280p,
      "PoclPWR0","PoclPWR1", null,null,null);
  }else if(rev==0){
    // Revision 0 numbers the MDR connectors 1 and 2 with headers P1 and P2; later revisions use
    // MDR0 and MDR1, with P1 for both units.
    StringX.format(minih2textmb,
      "MDR1","P1","MDR2","P2", null);
    StringX.format(minih2textmf,
      "MDR1","MDR2","P1", null,null);
    StringX.format(minih2textlf,
      "J1","J0","P1", null,null);
    StringX.format(minih2textlb,
      "J1","P2","J0","P1", null);
  }else{
    StringX.format(minih2textmb,
      "MDR0","P1","MDR1","P1", null);
    StringX.format(minih2textmf,
      "MDR0","MDR1","P1", null,null);
    StringX.format(minih2textlf,
      "J1","J0","P1", null,null);
    StringX.format(minih2textlb,
      "J1","P1","J0","P1", null);
  }

  // pocl stays null for the plain MF2280, and head and tail stay null for an id that none of the
  // blocks below matches.
  String[] body=null, head=null, tail=null, pocl=null;
  // get body
  if(isMF2280 || isMF2280p){
    body=minih2text3mf2280; 
    if(isMF2280p) pocl=minih2text4mf2280p;
  }else if(isH2X4){
    body=minih2text3x4; pocl=minih2text4;
  }else if(rev==0){
    body=minih2text3rev0; pocl=nulltext;
  }else{
    body=minih2text3rev1; pocl=minih2text4;
  }

  // Each block below sets head and tail, and where more than one matches, the last to run decides.
  // head is this instance's minih2text_head with its title line, index 2, overwritten, unless the
  // 20-pin molexf list replaces it.
  if(mid==IntX.CC('m','b')){
    head=minih2text_head; tail=minih2textmb;
    if(rev==0) head[2]=minih2text_headmb[0];
    else head=minih2text_molexf;
  }
  if(isH2X4 || isMF2280){
    head=minih2text_head; tail=minih2textmf;
    head[2]=minih2text_molexmf[0];
  }
  if(isMF2280p){
    head=minih2text_head; tail=minih2textmf;
    head[2]=minih2text_sems105[0];
  }
  if(mid==IntX.CC('m','f')){
    head=minih2text_head; tail=minih2textmf;
    if(rev==0) head[2]=minih2text_headmf[0];
    else head[2]=minih2text_molexmf[0];
  }
  if(mid==IntX.CC('l','b')){
    head=minih2text_head; tail=minih2textlb;
    if(rev==0) head[2]=minih2text_headmb[0];
    else head=minih2text_molexf;
  }
  if(mid==IntX.CC('l','f')){
    head=minih2text_head; tail=minih2textlf;
    if(rev==0) head[2]=minih2text_headmf[0];
    else head[2]=minih2text_molexmf[0]; 
  }

  this.setFont(MuiStyle.fixedFont());
  // The lines join in the order tail, head, body, pocl, then PIXCICLDescription.headertext, with
  // "" passed between each pair.
  text=StringX.concat(tail,"",StringX.concat(head,"",
    StringX.concat(body,"",StringX.concat(pocl,"",PIXCICLDescription.headertext))));
  // For example, a longest line of 50 characters with dx 7 and 40 lines with dy 15 gives 350+20 by
  // 600+20 pixels.
  this.setSize(dx*StringX.maxLength(text)+2*xpad, dy*text.length+2*ypad);
}
public void paint(Graphics g){
  if(MuiAWT.isDisplayFrozen()) return;
  // drawString takes a baseline, so row ij sits at ypad plus ij line heights; the empty first
  // lines of the tail templates keep the text off the top edge.
  for(int ij=0; ij<text.length; ij++)
    g.drawString(text[ij],xpad+0*dx, ypad+ij*dy);
}

protected String[] nulltext=new String[]{};
protected String
minih2textmf[]={ "", "",
  "{0} is the Base Camera Link connector, ", 
  "{1} is the Full Camera Link connector, ", 
  "with additional signals available on {2}."},
minih2textmb[]={ "", "",
  "{0} is the unit 0 Base Camera Link connector ", 
  "with additional signals available on {1}.", 
  "{2} is the unit 1 Base Camera Link connector, ", 
  "with additional signals available on {3}."},
minih2textlf[]={ "", "",
  "{0} connects to Full Camera Link interface card, ", 
  "{1} connects to Base Camera Link interface card, ", 
  "with additional signals available on {2}."},
minih2textlb[]={ "", "",
  "{0} connects to unit 1 Base Camera Link interface card, ", 
  "with additional signals available on {1}.", 
  "{2} connects to unit 0 Base Camera Link interface card, ", 
  "with additional signals available on {3}."},
minih2text3rev0[]={ 
  "Requires 12 VDC on P6 (Molex 22051022).",
  "Connects to mini PCIe via P4 (via cable)."},
minih2text3rev1[]={ 
  "Requires 12 VDC on P6 (Molex 22051022).",
  "Connects to mini PCIe or M.2 via P4 (via cable)."},
minih2text3x4[]={ 
  "Requires 12 VDC on PWR (Molex 22051022).",
  "Connects to M.2 via UEC5 (via cable)."},
minih2text3mf2280[]={ 
  "Requires 12 VDC on PWR for PoCL."},
minih2text4[]={ 
  "PoCL0 enables Power over CL for Base connector,",
  "PoCL1 enables Power over CL for Full connector."},
minih2text4mf2280p[]={ 
  "{0} enables Power over CL for Base connector,",
  "{1} enables Power over CL for Full connector."},
minih2text_headmf[]={
  "10 Pin Header (P1)"},
minih2text_headmb[]={
  "10 Pin Header (P1, P2)"},
minih2text_molexmf[]={
  "10 Pin (P1) (Molex 501331-1007)"},
minih2text_sems105[]={
  "10 Pin (J1) (SEMS-105-02-03.0-FG-D-K-TR-0)"},
minih2text_head[]={
 "", "","10 Pin Header (P1, P2)",
 "---------------------------------------------",
 "Pin 1     Ground",
 "Pin 2     +3.3V",
 "Pin 3     TRG    TTL(3.3V) Trigger Input",
 "Pin 4     STR    TTL(3.3V) Strobe Output",
 "Pin 5     FENIN  TTL(3.3V) Frame Enable Input",
 "Pin 6     FENOUT TTL(3.3V) Copy of FENIN",
 "Pin 7     IN2    TTL(3.3V) G.P. Input",
 "Pin 8     OUT1   TTL(3.3V) G.P. Output",
 "Pin 9     IN1    TTL(3.3V) G.P. Input",
 "Pin 10    OUT2   TTL(3.3V) G.P. Output"},
minih2text_molexf[]={
 "", "", "20 Pin (P1) (Molex 501190-2017)",
 "---------------------------------------------",
 "Pin 1     Ground",
 "Pin 2     +3.3V",
 "Pin 3     TRG      TTL(3.3V) Trigger Input",
 "Pin 4     STR      TTL(3.3V) Strobe Output",
 "Pin 5     FENIN    TTL(3.3V) Frame Enable Input",
 "Pin 6     FENOUT   TTL(3.3V) Copy of FENIN",
 "Pin 7     IN2      TTL(3.3V) G.P. Input",
 "Pin 8     OUT1     TTL(3.3V) G.P. Output",
 "Pin 9     IN1      TTL(3.3V) G.P. Input",
 "Pin 10    OUT2     TTL(3.3V) G.P. Output",
 "Pin 11    Ground",
 "Pin 12    +3.3V",
 "Pin 13    TRG2     TTL(3.3V) Trigger Input",
 "Pin 14    STR2     TTL(3.3V) Strobe Output",
 "Pin 15    FENIN2   TTL(3.3V) Frame Enable Input",
 "Pin 16    FENOUT2  TTL(3.3V) Copy of FENIN",
 "Pin 17    IN22     TTL(3.3V) G.P. Input",
 "Pin 18    OUT12    TTL(3.3V) G.P. Output",
 "Pin 19    IN12     TTL(3.3V) G.P. Input",
 "Pin 20    OUT22    TTL(3.3V) G.P. Output"};
}
