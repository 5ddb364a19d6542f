import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// Numeric input field built on MuiTextField, with optional inc/dec buttons,
// scrollbar, scroll pot, scroll pad mode, blackboard modes and a popup menu
// for formats and modes.

/**
* MuiNumInput implements a multi-modal variable input field. 
*/
class MuiNumInput extends MuiComponent implements
	MuiInput,MuiInputee,
	AdjustmentListener,MouseListener,MouseMotionListener,
	MuiBlackBoardListener,MuiScriptListener,MuiScriptSnap,
	FocusListener
	{

//====== Options/appearance

// buttons
    public static final int BTNUD         =0x00010000;//up/down buttons
    public static final int BTNLR         =0x00020000;//left/right buttons
    public static final int BTNDU         =0x00040000;//down/up buttons
    public static final int BTNBITS       =0x00070000;//button bits
// scrollbar
    public static final int HSCROLLBAR    =0x00080000;//horizontal scrollbar
    public static final int HSCROLLPOT    =0x00100000;//scroll pot
    public static final int VSCROLLBAR    =0x00200000;//vertical scrollbar
// domain/range
    public static final int AUTOMINMAX    =0x00400000;//fix typed values to the constraints
    public static final int NOEXPRESSION  =0x00800000;//no Expression menu item
    public static final int SCRIPTSTRING  =0x01000000;//script records the value string rather than the value
    public static final int NOTIFYFORMAT  =0x02000000;//notify notifee on format change
    public static final int DELAYSCROLL   =0x04000000;//delay scroll updates until released
    public static final int NOSCROLLPAD   =0x08000000;//exclude ScrollPad from menu
    public static final int AUTOPOTTICKS  =0x10000000;//heuristically make pot ticks
    public static final int DEFSCROLLPAD  =0x20000000;//start in scroll pad mode
// init constraints
	public static final int USERMINMAX    =0x40000000;//don't fix the value when it is set
	/**
	 * With neither bit set the initial value is fixed. USERMINMAX alone leaves the initial value
	 * as given, and INITMINMAX adds the initial fix back.
	 */
	public static final int INITMINMAX    =0x80000000;//fix the initial value even with USERMINMAX
	
	// Strings for MuiNumInput
    private static String xMesgIncDecE="IncDec=";
    private static String eMesgSetIncDec="Set Inc/Dec";
    private static String xMesgSetIncDec="Set Inc/Dec";
    private static String eMesgScrollPad="ScrollPad";
    private static String xMesgScrollPad="ScrollPad";
	private static String eMesgExpression="Expression";
	private static String xMesgExpression="Expression";
	static
		{
        MoiFrases muiNumInputFrases=new MoiFrases("MuiNumInput");
		xMesgIncDecE=muiNumInputFrases.xyz(
			xMesgIncDecE,"numeric control's prefix");
		xMesgSetIncDec=muiNumInputFrases.xyz(
			xMesgSetIncDec,"numeric control's menu");
		xMesgScrollPad=muiNumInputFrases.xyz(
			xMesgScrollPad,"numeric control's menu");
        xMesgExpression=muiNumInputFrases.xyz(
            xMesgExpression,"numeric control's menu");
		}
    private static final String codeFormat="Format";
    private static final String codeDinc="IncDec";
    private static final String codeMuiNumInput="MuiNumInput";
    private static final String codeIncDecNum="IncDecNum";
    private static final String codeIncDecMode="IncDecMode";
    
	private MuiTextField txt;
	private MuiNumButtons btn;
	private Object lab;//MuiLabel or MuiLabelN
	private String scriptLabel;
	private int options;
	private MuiScrollbar theScroll;
	private MuiNumPotLH thePot;
    private String label;
    private String longLabel;
    private short columns;
    private Font labelFont;
    
    //====== parsing modes
    class Mode implements Cloneable
    	{
   		/**
   		 * A Mode pairs a value container with its constraint, format and inc/dec object. clone
   		 * copies only the references, so a clone shares all four.
   		 */
   		RefObj var;//value container
   		MoiConstraint varcons;//range
   		MoiStr varstr;//value format
   		MoiIncDec varincdec;
        char mode;//MODEENTRY,MODEINCDEC,MODEBB...
        char submode;//SUBMODEKEYENTRY,SUBMODESCROLLPAD,SUBMODENONE
        String prefix;
        String suffix="";
		public Mode(RefObj var,MoiConstraint varcons,MoiStr varstr,MoiIncDec varincdec,
			char mode,char submode,String prefix)
			{
			this.var=var;this.varcons=varcons;
			this.varstr=varstr;this.varincdec=varincdec;
			this.mode=mode;this.submode=submode;
			this.prefix=prefix;
			}
		public Object clone()
			{try {return super.clone();}catch (CloneNotSupportedException e){throw new InternalError();}
			}
    	}
    /**
     * myMode is the displayed mode, while keyMode holds the real value. The other modes display
     * either the step size (dincMode) or a blackboard cell number, and only keyMode reaches the
     * scrollbar, pot, script and notifee.
     */
    Mode myMode=null;
    
    //the keyboard mode is the one set up in the constructor
    Mode keyMode=null;
    Mode bbXmtMode=null;
    Mode bbRcvMode=null;
    Mode bbGetMode=null;
    Mode bbPutMode=null;
    Mode dincMode=null;
    
	private static final char MODEENTRY='k';
	private static final char MODEINCDEC='i';
    private static final char MODEBBRCV='r';
    private static final char MODEBBXMT='x';
    private static final char MODEBBGET='R';
    private static final char MODEBBPUT='W';

	private static final char SUBMODEKEYENTRY='k';
	private static final char SUBMODESCROLLPAD='s';
	private static final char SUBMODENONE=0;
	    
    private static final String codeDoAsISay="DOASISAY";
    
    private int labelx,labely,labelwidth,labelheight;
    private int dimwidth,dimheight;
    private int fieldx,fieldy,fieldwidth,fieldheight;
    private int btnx,btny;

    private static final int NOBB=1;
    private static final int NOSB=2;
    private static final int NOSR=4;
    private static final int NOMA=8;
    private static final int NOSP=16;
    private static final int NOALL=31;
    
//====== constructors

	/**
	* Create an active text input field for numbers.
    * @param notifee the MuiInputee to notify - may be null
    * @param frase the MoiFrase used to translate labels - may be null
    * @param label the NumInput label
    * @param scriptLabel script-language label
    * @param field0val the value container
    * @param field1delay the constraint - defines domain of values (min,max)
    * @param field2int the value format
    * @param field3inc the inc/dec object
    * @param cols number of display columns desired
    * @param options options
	*/
	public MuiNumInput(
		MuiInputee notifee,MoiFrase frase,
		String label,String scriptLabel,RefObj field0val,
		MoiConstraint field1delay,MoiStr field2int,MoiIncDec field3inc,
		int cols,int options)
		{
		this(notifee,frase,label,scriptLabel,field0val,
			field1delay,field2int,field3inc,
			cols,true,options);
		}
		
	/**
	* Create an active text input field for numbers.
    * @param notifee the MuiInputee to notify - may be null
    * @param frase the MoiFrase used to translate labels - may be null
    * @param labcols if nonzero, the label is a MuiLabelN of this many columns.
    * @param label the NumInput label
    * @param scriptLabel script-language label
    * @param field0val the value container
    * @param field1delay the constraint - defines domain of values (min,max)
    * @param field2int the value format
    * @param field3inc the inc/dec object
    * @param cols number of display columns desired
    * @param options options
	*/
	public MuiNumInput(MuiInputee notifee,MoiFrase frase,
		int labcols,
		String label,
		String scriptLabel,
		RefObj field0val,
		MoiConstraint field1delay,MoiStr field2int,MoiIncDec field3inc,
		int cols,int options)
		{
		this(notifee,frase,labcols,label,null,scriptLabel,
			field0val,field1delay,field2int,field3inc,
			cols,true,options);
		}
		
	/**
	* Create a text input field for numbers.
    * @param notifee the MuiInputee to notify - may be null
    * @param frase the MoiFrase used to translate labels - may be null
    * @param label the NumInput label
    * @param scriptLabel script-language label
    * @param field0val the value container
    * @param field1delay the constraint - defines domain of values (min,max)
    * @param field2int the value format
    * @param field3inc the inc/dec object
    * @param cols number of display columns desired
    * @param active true if the object should be active at its creation; false=inactive
    * @param options options
	*/
	public MuiNumInput(MuiInputee notifee,MoiFrase frase, 
		String label,String scriptLabel,RefObj field0val,
		MoiConstraint field1delay,MoiStr field2int,MoiIncDec field3inc,
		int cols,boolean active,int options)
		{
		this(notifee,frase,label,null,scriptLabel,
			field0val,field1delay,field2int,field3inc,
			cols,active,options);
		}
		
	/**
	* Create a text input field for numbers.
    * @param notifee the MuiInputee to notify - may be null
    * @param frase the MoiFrase used to translate labels - may be null
    * @param label the NumInput label
    * @param longLabel the long label; if null, label will be used.
    * @param scriptLabel script-language label
    * @param field0val the value container
    * @param field1delay the constraint - defines domain of values (min,max)
    * @param field2int the value format
    * @param field3inc the inc/dec object
    * @param cols number of display columns desired
    * @param active true if the object should be active at its creation; false=inactive
    * @param options options
	*/
public MuiNumInput(MuiInputee notifee,MoiFrase frase,
	String label,String longLabel,
	String scriptLabel,
	RefObj field0val,
	MoiConstraint field1delay,MoiStr field2int,MoiIncDec field3inc,
	int cols,boolean active,int options)
	{
	this(notifee,frase,0,label,longLabel,scriptLabel,
		field0val,field1delay,field2int,field3inc,
		cols,active,options);
	}
    
/**
* Create a text input field for numbers.
* Inc/dec buttons, scrollbar and scroll pot depend on the options.
* @param notifee the MuiInputee to notify - may be null
* @param frase the MoiFrase used to translate labels - may be null
* @param labcols if nonzero, the label is a MuiLabelN of this many columns.
* @param label the NumInput label
* @param longLabel the long label; if null, label will be used.
* @param scriptLabel script-language label
* @param field0val the value container
* @param field1delay the constraint - defines domain of values (min,max)
* @param field2int the value format
* @param field3inc the inc/dec object
* @param cols number of columns in the text field
* @param active true if the object should be active at its creation; false=inactive
* @param options options
* @see #BTNUD
* @see #BTNLR
* @see #HSCROLLBAR
* @see #HSCROLLPOT
* @see #AUTOMINMAX
*/
public MuiNumInput(
	MuiInputee notifee,MoiFrase frase,
	int labcols,
	String label,
	String longLabel,
	String scriptLabel,
	RefObj field0val,
	MoiConstraint field1delay,MoiStr field2int,MoiIncDec field3inc,
	int cols,boolean active,int options)
	{

// create base widget
	super(notifee);
// inactive: no inc/dec, no buttons or scrollbars
	if (!active)
		{
		// An inactive field never steps or scrolls. The inc/dec object is dropped and the button
		// and scrollbar bits are cleared, so none of those widgets is built below.
		field3inc=null;
		options&=~(BTNBITS|HSCROLLBAR|VSCROLLBAR);
		}
    columns=(short)cols;
// load parms into structure
	this.active=active;
	// The low three option bits give the starting appearance for both the inactive and the active
	// state.
	this.appear0=appear0=(options&7);
	this.appear1=appear1=(options&7);
    myMode=keyMode=new Mode(field0val,field1delay,field2int,field3inc,
    	MODEENTRY,SUBMODEKEYENTRY,"");
// set options			
	this.options=options;
    this.notifee=notifee;
// make up script label
    this.scriptLabel=scriptLabel!=null?scriptLabel:
        label!=null?label:"";
    // scriptLabel is set above from the untranslated label, falling back to "", so it is never
    // null; only this.label is translated.
    this.label=frase!=null?frase.xyz(label,"numeric control"):label;
    // A null longLabel reuses the translated label. Option bit 0x4000, tested next, replaces it
    // with the script label up to its first 0, and newlines in both labels become spaces.
    this.longLabel=longLabel==null?this.label:
        frase!=null?frase.xyz(longLabel,"numeric control"):longLabel;
// make long label from the script label, if wanted
	if ((options&0x4000)!=0)
		this.longLabel=frase!=null?
			frase.xyz(StringX.sub0string(this.scriptLabel),"numeric control"):
			StringX.sub0string(this.scriptLabel);
// make scriptLabel single-line
	if (this.scriptLabel!=null && this.scriptLabel.indexOf('\n')>=0)
		this.scriptLabel=this.scriptLabel.replace('\n',' ');
// make longLabel single-line
	if (this.longLabel!=null && this.longLabel.indexOf('\n')>=0)
		this.longLabel=this.longLabel.replace('\n',' ');
// label font
   	labelFont=MuiStyle.labelFont();
// the text field
	txt=new MuiTextField(this,"",cols,active,!active?appear0:appear1);
// set units textfield's suffix
	sendTextSuffix();
// make scrollbar
	if ((options&(HSCROLLBAR|VSCROLLBAR))!=0 && field1delay!=null && field3inc!=null)
		{
		// The scrollbar needs both a constraint and an inc/dec object. It works in the
		// constraint's integer scroll domain, not in value units, and starts at the current value
		// mapped into that domain.
		theScroll=new MuiScrollbar(
			(options&HSCROLLBAR)!=0?Scrollbar.HORIZONTAL:Scrollbar.VERTICAL,
			field1delay.scrollRangeToDomain(
				field2int,field0val),
			0,
			field1delay.getScrollDomainMin(
				field2int,field0val),
			field1delay.getScrollDomainMax(
				field2int,field0val)+
				AwtX.scrollbarMaxIncExcl());
		if (!MuiStyle.accessibleDefaultColors) theScroll.setBackground(MuiStyle.scrollBackColor);
      theScroll.setLineIncrement(1);
   	// The page step is 1% of the domain, at least 5 and at most the whole domain. A domain of 1000
   	// pages by 10, one of 200 by 5, and one of 3 by 3.
   	theScroll.setPageIncrement(Math.min(theScroll.getMaximum()-theScroll.getMinimum(),
   		Math.max(5,(theScroll.getMaximum()-theScroll.getMinimum())/100)));
		theScroll.addAdjustmentListener(this);
		}
	if ((options&HSCROLLPOT)!=0)
		{
		// Without a constraint the pot has no index range. Only option bit 0x400 is passed
		// through, and DELAYSCROLL becomes the pot's DELAYEDDRAG flag.
		if (field1delay!=null)
			thePot=new MuiNumPotLH(this,scriptLabel,
				field1delay.scrollRangeToDomain(field2int,field0val),
				field1delay.getScrollDomainMin(field2int,field0val),
				field1delay.getScrollDomainMax(field2int,field0val),
				options&0x400|
					((options&DELAYSCROLL)!=0?MuiNumPotLH.DELAYEDDRAG:0));
		else thePot=new MuiNumPotLH(this,scriptLabel,
			options&0x400|
				((options&DELAYSCROLL)!=0?MuiNumPotLH.DELAYEDDRAG:0));
		// This does nothing unless AUTOPOTTICKS is set.
		sendPotTicks(thePot);
		}
// make keymode buttons
	if (field3inc!=null ||
		(options&(BTNBITS))!=0 && field1delay!=null)
		{
		// This block runs when there is an inc/dec object, or when a button bit is set and a
		// constraint exists.
		if (MuiStyle.allowNumberBrowse())
			{
			// Without directional browsing, the last argument is always BTNUD.
			btn=new MuiNumButtons(this,0,0,
				field3inc!=null && (options&(BTNBITS))!=0,
				active|(options&3)!=0,
				MuiStyle.allowNumberDirectionalBrowse()?options&(BTNBITS):BTNUD);
			}
			else
			{
			// With browsing off, option bit 8 stands in for the buttons. setlayout still reserves
			// their width, so the field is as wide as one with buttons.
			options|=8;
			this.options|=8;
			}
		}
// make label component, if wanted
	if (label!=null && (
		(isLinux && JavaX.javaVersion()<=JavaX.javaVersion(1,3,1))
			|| (labcols!=0) && (options&0x30)==0x20
			|| MuiStyle.accessiblePreferPeerWidgets
			))
			{
			// A label component is made only in these cases. Otherwise paint draws the label, and
			// focus changes repaint this component.
			if (labcols==0)
				{
				lab=new MuiLabel(this.label,labelFont);
				add((MuiLabel)lab);
				}
				else
				{
				lab=new MuiLabelN(this.label,labelFont,labcols,txt.getFont());
				add((MuiLabelN)lab);
				}
			}
// add buttons before field			
	if (btn!=null)
		{
		add(btn);
		}
// add textfield		
	add(txt);
// set properties
	setActiveMode(active,appear0,appear1);
// fix and show the variable
	fixSetVar((options&INITMINMAX)!=0 || (options&USERMINMAX)==0,true);
// add mouse listener
    addMouseListener(this);
// make textfield notify us on focus
	txt.addFocusListener(this);
    // The label takes the same listener, so a popup trigger or tip over the label acts as it would
    // over the field.
    if (lab!=null && lab instanceof MuiLabel) ((MuiLabel)lab).addMouseListener(this);
    if (lab!=null && lab instanceof MuiLabelN) ((MuiLabelN)lab).addMouseListener(this);
	}

	/* constructor to suppress everything but text widget */
	public MuiNumInput(MuiInputee notifee,MoiFrase frase,
		String label,
		RefObj field0val,MoiStr field1docfmt,int cols,int options)
		{
		// This is the display-only variant: inactive, with no constraint and no inc/dec,
		// AUTOMINMAX forced, and the button and scrollbar bits cleared. A null script label falls
		// back to the label.
		this(notifee,frase,label,null,
			field0val,null,field1docfmt,null,
			cols,false,(options|AUTOMINMAX)&~(BTNBITS|HSCROLLBAR|VSCROLLBAR));
		}

	public MuiNumInput(MuiInputee notifee,MoiFrase frase,
		String label,String scriptLabel,
		RefObj field0val,MoiStr field1docfmt,int cols,int options)
		{
		this(notifee,frase,label,scriptLabel,
			field0val,null,field1docfmt,null,
			cols,false,(options|AUTOMINMAX)&~(BTNBITS|HSCROLLBAR|VSCROLLBAR));
		}

//====== detach from blackboard and listeners at end
	protected void finalize()
		throws Throwable
		{
		// Only a receiver mode with a real cell was registered with the blackboard, so only then
		// is it removed.
		if (bbRcvMode!=null && ((RefInt)bbRcvMode.var).get()!=MuiSystem.theBlackBoard.notACell())
			{
			MuiSystem.theBlackBoard.removeReceiver(this);
			}
		tipCancel();
		removeMouseListener(this);
		removeMouseMotionListener(this);
		super.finalize();
		}
	
//====== 
/**
* alter the option bits 0x38.
* @param options new options.
*/	
	public void setOptions(int options)
		{
		synchronized(this)
			{
			// Only bits 0x38 change: 0x30 picks the layout and 8 reserves button width. The cached
			// layout is not recomputed here, so new layout bits apply the next time setlayout
			// runs.
			this.options=this.options&~0x38|(options&0x38);
			}
		}
	
/**
* return options.
* @return options current options.
*/	
	public int getOptions()
		{
		return options;
		}
	
//====== Layout routine
	private void setlayout()
		{
synchronized (getTreeLock())
	{
	// Layout bits 0 are stored back as 0x30, which takes the label, field, buttons branch below.
	if ((options&0x30)==0)
		{
		options=options&~0x30|0x30;
		}
    Dimension txtsize=txt.getPreferredSize();
    FontMetrics fm=getFontMetrics(txt.getFont());
    fieldwidth=MuiStyle.getFieldWidth(columns,fm);
	// Option 0x2000 narrows the field by the buttons' width, but not below 0. Option 0x8000 widens
	// it by the buttons plus their left pad.
	if ((options&0x2000)!=0)
		fieldwidth=Math.max(0,fieldwidth-MuiStyle.getButtonsWidth());
	if ((options&0x8000)!=0)
		fieldwidth+=MuiStyle.getButtonsWidth()+MuiStyle.getButtonsLeftPad();
	// getFieldHeight may exceed the text field's own height. The surplus becomes fieldplus and is
	// split evenly above and below the field.
	fieldheight=MuiStyle.getFieldHeight(columns,fm);
// extra height beyond the text field's preferred height
    int fieldplus=Math.max(0,fieldheight-txtsize.height);
    // fieldheight takes the text field's height before the zero check. A height of 0 therefore
    // leaves fieldheight at 0, and the next layout or getPreferredSize runs setlayout again.
    fieldheight=txtsize.height;
// if zero height, don't layout yet
    if (txtsize.height==0) return;
	int buttonswidth=0;
	int buttonsleftpad=0;
	// Button width is reserved even without btn when option bit 8 stands in for the buttons.
	if (btn!=null || (options&8)!=0)
		{
		buttonswidth=MuiStyle.getButtonsWidth();
		buttonsleftpad=MuiStyle.getButtonsLeftPad();
		}
    fm=getFontMetrics(labelFont);
    labelwidth=label!=null?fm.stringWidth(label):0;
	labelheight=fm.getHeight();
	// A label drawn by paint is placed at a baseline, so it gets leading and a space on each side.
	// A label component brings its own size and needs neither.
	int labelheightplus=fm.getLeading();
	int labelsepwidth=label!=null?fm.charWidth(' '):0;
	if (lab!=null)
		{
        if (lab instanceof MuiLabel)
            {
            final Dimension tmpsize=((MuiLabel)lab).getPreferredSize();
            labelwidth=tmpsize.width;
            labelheight=tmpsize.height;
            }
        if (lab instanceof MuiLabelN)
            {
            final Dimension tmpsize=((MuiLabelN)lab).getPreferredSize();
            labelwidth=tmpsize.width;
            labelheight=tmpsize.height;
            }
		labelheightplus=0;
		labelsepwidth=0;
		}
	// The stacked layout needs layout bits 0x20 and a label; otherwise the layout is side by side.
	if (((options&0x30)==0x20) && label!=null)
		{
		//field under label
	   	dimwidth=Math.max(labelwidth,fieldwidth+buttonswidth+buttonsleftpad);
		dimheight=fieldheight+fieldplus+labelheight+labelheightplus;
		// The field is right-aligned under a wider label but never starts past the space left for
		// the buttons. Example: label 120, field 80, buttons 16, pad 4 gives dimwidth 120 and
		// fieldx min(20,40)=20.
		fieldx=Math.min(dimwidth-fieldwidth-buttonswidth-buttonsleftpad,
			Math.max(0,labelwidth-fieldwidth));
		// The field sits at the bottom, with half the surplus height below it.
		fieldy=dimheight-fieldheight-fieldplus/2;
		labelx=0;
		// labely is a baseline here because paint draws the string. A label component needs a top
		// edge instead, which is set below.
		labely=fm.getAscent()+labelheightplus+fieldplus/2;
		btnx=fieldx+fieldwidth+buttonsleftpad;
		// The buttons start one pixel below the field top, or two on Linux, and layout trims the
		// same amount again from their bottom.
		btny=fieldy+(isLinux?2:1);
        if (lab!=null)
            {
		    // This is the top of the label component, just above the field and never above 0.
		    labely=Math.max(0,fieldy-labelheight+labelheightplus-2);
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setAlignment(Label.CENTER);
            if (lab instanceof MuiLabelN)
                {
                ((MuiLabelN)lab).setAlignment(Label.CENTER);
		        // A MuiLabelN is aligned with the field at x 0, and the buttons follow the field.
		        fieldx=0;
                btnx=fieldx+fieldwidth+buttonsleftpad;
                }
            }
		}
		else
		{
		//or a side-by-side layout
	   	dimwidth=fieldwidth+labelwidth+buttonswidth+buttonsleftpad+labelsepwidth*2;
		// Example: field 80, label 50, buttons 16, pad 4 and a space of 5 give a dimwidth of
		// 80+50+16+4+10=160.
		dimheight=fieldheight+fieldplus;
		fieldy=fieldplus/2;
		// This baseline centres the drawn label vertically on the field.
		labely=fieldy+fieldheight-1-fm.getMaxDescent()-Math.max(0,(fieldheight-labelheight)/2);
		btny=fieldy+Math.max(0,(fieldheight-18)/2);
		btny=fieldy+(isLinux?2:1);
		// Bits 0x10 place the field, buttons, then label. Any other value places the label, then
		// the field, with the buttons at the right edge.
		if ((options&0x30)==0x10)
			{
			//field, buttons, then label
			fieldx=0;
			btnx=fieldwidth+buttonsleftpad;
			labelx=fieldwidth+buttonsleftpad+buttonswidth+labelsepwidth;
			}
			else
			{
			//label, field, buttons on right
	    	labelx=labelsepwidth;
			fieldx=labelx+labelwidth+labelsepwidth;
			// The buttons are aligned to the total width, so stretching below moves them with the
			// rest.
			btnx=dimwidth-MuiNumButtons.stdWidth;
			}
        if (lab!=null)
            {
		    labely=fieldy+fieldheight-labelheight-Math.max(0,(fieldheight-labelheight)/2);
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setAlignment(Label.CENTER);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setAlignment(Label.CENTER);
            }
		}
	}
// stretch to the current width, if wider
	if ((options&0x1000)!=0)
		{
		// Option 0x1000 right-aligns everything inside a wider current width. Because that width
		// can change, the layout is recomputed on every query.
		final int parentWidth=getWidth();
		if (parentWidth>dimwidth)
			{
			labelx+=parentWidth-dimwidth;
			fieldx+=parentWidth-dimwidth;
			btnx+=parentWidth-dimwidth;
			dimwidth=parentWidth;
			}
		}
		}
		
	public void doLayout()
		{
		layout();
		}
	public void layout()
		{
		// The cached layout is reused unless option 0x1000 ties it to the current width or it has
		// not yet succeeded.
		if ((options&0x1000)!=0 || fieldheight==0) setlayout();
		setSize(dimwidth,dimheight);
	    txt.setBounds(fieldx,fieldy,fieldwidth,fieldheight);
	    if (btn!=null)
			{
			btn.move(btnx,btny);
			// The button height takes the top offset off at both ends. With btny one pixel below
			// fieldy, the buttons are fieldheight-2 high.
			btn.setSize(MuiNumButtons.stdWidth,
				fieldheight-(btny-fieldy)*2);
			}
        if (lab!=null)
            {
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setBounds(labelx,labely,labelwidth,labelheight);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setBounds(labelx,labely,labelwidth,labelheight);
	        }
	    //switch to the default scroll pad mode once
		if ((options&DEFSCROLLPAD)!=0)
			{
			// DEFSCROLLPAD is applied on the first layout, after the text field has its bounds,
			// because scroll pad mode takes its size from the field. The bit is then cleared so
			// this happens only once.
			muiAction(new MuiCheckboxMenuItem(this,
				xMesgScrollPad,eMesgScrollPad,true),null,null);
			options&=~DEFSCROLLPAD;
			}
	    }
	    
/*
* return MuiTextField position.
* @return Dimension with x,y of where MuiTextField starts
*/
	public Dimension getTextFieldPosition()
		{
		if ((options&0x1000)!=0 || fieldheight==0) setlayout();
		return new Dimension(fieldx,fieldy);
		}

	public Dimension getPreferredSize()
		{
		if ((options&0x1000)!=0 || fieldheight==0) setlayout();
		return new Dimension(dimwidth,dimheight);
		}
    
    public Dimension getMinimumSize()
        {
        return getPreferredSize();
        }
        
//====== blackboard modes
    protected synchronized void initBB()
    	{
		// The blackboard modes are made on first use. Each holds a cell number starting at
		// notACell, and all four share the constraint and format taken from the blackboard.
		if (bbRcvMode==null)
			{
			bbRcvMode=new Mode(
				new RefIntVar(MuiSystem.theBlackBoard.notACell()),
				MuiSystem.theBlackBoard.getMoiConstraint(),
				MuiSystem.theBlackBoard.getMoiStr(),
				null,
				MODEBBRCV,SUBMODENONE,xMesgBBSrcE);
			}
		if (bbXmtMode==null)
			{
			bbXmtMode=new Mode(
				new RefIntVar(MuiSystem.theBlackBoard.notACell()),
				bbRcvMode.varcons,bbRcvMode.varstr,null,
				MODEBBXMT,SUBMODENONE,xMesgBBDstE);
			}
		if (bbGetMode==null)
			{
			bbGetMode=new Mode(
				new RefIntVar(MuiSystem.theBlackBoard.notACell()),
				bbRcvMode.varcons,bbRcvMode.varstr,null,
				MODEBBGET,SUBMODENONE,xMesgBBGetE);
			}
		if (bbPutMode==null)
			{
			bbPutMode=new Mode(
				new RefIntVar(MuiSystem.theBlackBoard.notACell()),
				bbRcvMode.varcons,bbRcvMode.varstr,null,
				MODEBBPUT,SUBMODENONE,xMesgBBPutE);
			}
    	}
	    
    /**
     * This builds dincMode, whose value is the step size. Steps are limited to 1..0x1FFFFFF
     * (33554431) and shown in decimal unless the key format is a scaled one. Adjustment mode 2
     * always gets a long step. Otherwise the adjustment's type picks long or double, and any other
     * type leaves dincMode as it was.
     */
    private void initIncDec()
    	{
    	//build inc/dec Mode
		if (keyMode.varincdec!=null)
			{
			int type=keyMode.varincdec.adjustmentMode();
			if (type==MoiIncDec.ADJUST_STEPS)
				{
				dincMode=new Mode(
					keyMode.varincdec.theAdjustment(keyMode.varstr,keyMode.var),
					new MoiConstraintLong(1L,0x1FFFFFFL),
					new MoiStrLong(10),
					new MoiIncDecLong(1L),
					MODEINCDEC,SUBMODENONE,
					xMesgIncDecE);
		    	// The step mode shows the inc/dec object's own units.
		    	dincMode.suffix=keyMode.varincdec.getUnits(keyMode.varstr,keyMode.var);
				return;	        
	    		}
	    	}
		if (keyMode.varincdec==null) return;
		if (keyMode.varincdec.theAdjustment(keyMode.varstr,keyMode.var) instanceof RefLong)
			{
			dincMode=new Mode(
				keyMode.varincdec.theAdjustment(keyMode.varstr,keyMode.var),
				new MoiConstraintLong(1L,0x1FFFFFFL),
				keyMode.varstr instanceof MoiStrLongScale
					?keyMode.varstr:new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MODEINCDEC,SUBMODENONE,
				xMesgIncDecE);
	    	dincMode.suffix=keyMode.varincdec.getUnits(keyMode.varstr,keyMode.var);
			}
		else if (keyMode.varincdec.theAdjustment(keyMode.varstr,keyMode.var) instanceof RefDbl)
			{
			// The double bounds match the long ones: 0.000001 up to 33554431.0, which is
			// 0x1FFFFFF.
			dincMode=new Mode(
				keyMode.varincdec.theAdjustment(keyMode.varstr,keyMode.var),
				new MoiConstraintDbl(0.000001,33554431.0),
				keyMode.varstr instanceof MoiStrDblScale
					?keyMode.varstr:new MoiStrDbl(102,2,MuiStyle.intWidth),
				new MoiIncDecDbl(1.0),
				MODEINCDEC,SUBMODENONE,
				xMesgIncDecE);
	    	dincMode.suffix=keyMode.varincdec.getUnits(keyMode.varstr,keyMode.var);
			}
		}
		
//====== handle string entry

    private boolean setupBB(Mode mode,String text,boolean post)
    	{
		// This parses a typed cell number for one blackboard mode and acts on it. A bad number
		// leaves the cell at notACell, which the steps below treat as no cell. Returns true only
		// on a good parse.
		boolean res=false;
		String bbcmd="";
		synchronized(mode)
			{
	    	// The receiver is removed first, so changing or clearing the cell never leaves the old
	    	// registration behind.
	    	if (mode==bbRcvMode) MuiSystem.theBlackBoard.removeReceiver(this);
	    	try	{
	    		mode.varstr.strValue(text,mode.var);
	    		res=true;
	    		}
	    	catch (NumberFormatException e)
	    		{((RefInt)mode.var).set(MuiSystem.theBlackBoard.notACell()); }
	    	catch (IllegalArgumentException e)
	    		{((RefInt)mode.var).set(MuiSystem.theBlackBoard.notACell()); }
			if (mode==bbRcvMode)
				{
				if (((RefInt)mode.var).get()!=MuiSystem.theBlackBoard.notACell())
					 MuiSystem.theBlackBoard.addReceiver(
						this,((RefInt)mode.var).get(),
						parentWindowOf(),
						StringX.sub0string(scriptLabel));
				bbcmd="BBSrc";
				}
			if (mode==bbGetMode)
			    {
			    try	{
				    if (((RefInt)mode.var).get()!=MuiSystem.theBlackBoard.notACell())
					    {
					    MuiSystem.theBlackBoard.readCell(this,((RefInt)mode.var).get());
					    }
	    		    }
	    		catch (IllegalArgumentException e) {}
				bbcmd="BBRead";
				}
			if (mode==bbXmtMode)
				{
				sendVar(0xFFFE);//only send to the blackboard cell
				bbcmd="BBDst";
				}
			if (mode==bbPutMode)
				{
				// Put writes the key mode's value once, together with its formatted text, into the
				// chosen cell.
				MuiSystem.theBlackBoard.setCell(
					((RefInt)mode.var).get(),
					parentWindowOf(),
					StringX.sub0string(scriptLabel),
					keyMode.var,
					keyMode.varstr.valueStr(keyMode.var));
				bbcmd="BBWrite";
				}
			}
		// The script gets the typed text and the command word, but only after a good parse. Option
		// bit 0x400 turns off every script post in this class.
		if (res && post && (options&0x400)==0)
			{
	    	MuiScriptRecorder mysr=MuiSystem.theScriptRecorder;
			if (mysr!=null)
				mysr.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),txt.mygetText(),bbcmd);
			}
		return res;
    	}
	    	
    /**
     * This stores an incoming script or blackboard value into the mode. It tries, in order: the
     * value as it is, as a long, as a double, then a RefString's text, then stringValue. The first
     * one the format accepts wins, and the result is false if none is accepted.
     */
    private boolean modeEvalObj(Mode mode,Object value,String stringValue)
    	{
		boolean res=false;
		synchronized(mode)
			{
			//interpret incoming value
			try {RefFlintVar valueaux=new RefFlintVar(0L);
				valueaux.set(value);
				try	{mode.varstr.copyValue(valueaux,mode.var);res=true;}
				catch (IllegalArgumentException longexc)
					{
					try	{mode.varstr.copyValue(new RefLongVar(valueaux.getLong()),mode.var);res=true;}
					catch (IllegalArgumentException longexc2)
						{
						try	{mode.varstr.copyValue(new RefDblVar(valueaux.getDbl()),mode.var);res=true;}
						catch (IllegalArgumentException dblexc)
							{}
						}
					}
				}
			catch (IllegalArgumentException longexc) {}

			// also interpret as string
			if (!res && value instanceof RefString)
				{try	{mode.varstr.strValue(((RefString)value).get(),mode.var);res=true;}
				catch (NumberFormatException e) {}
				catch (IllegalArgumentException e) {}
				}

			// also interpret incoming string
			if (!res && stringValue!=null)
				{try	{mode.varstr.strValue(stringValue,mode.var);res=true;}
				catch (NumberFormatException e) {}
				catch (IllegalArgumentException e) {}
				}

			}
		return res;
    	}
	    	
    /**
     * This stores the first num values as an array: all as longs if the format takes a long array,
     * otherwise all as doubles. The result is false if neither is accepted.
     */
    private boolean modeEvalObjs(Mode mode,Object[] values,int num)
    	{
		boolean res=false;

		synchronized(mode)
			{
			//interpret incoming values as longs
			try {long[] vals=new long[num];
				RefFlintVar valueaux=new RefFlintVar(0L);
				for (int j=0;j<num;j++)
					{
					valueaux.set(values[j]);
					vals[j]=valueaux.getLong();
					}
				mode.varstr.copyValue(new RefLongsVar(vals),mode.var);
				res=true;
				}
			catch (IllegalArgumentException longexc)
				{
				try	{double[] vals=new double[num];
					RefFlintVar valueaux=new RefFlintVar(0L);
					for (int j=0;j<num;j++)
						{
						valueaux.set(values[j]);
						vals[j]=valueaux.getDbl();
						}
					mode.varstr.copyValue(new RefDblsVar(vals),mode.var);
					res=true;
					}
				catch (IllegalArgumentException dblexc)
					{}
				}
			}
		return res;
    	}
	    	
    /**
     * This builds the base and units suffix. With when 116 the parts are separated by spaces and
     * trimmed, so base B and units U give "B U"; otherwise they give " (B) (U)". Key entry shows
     * the key units after the base, and inc/dec mode shows its own units in place of the base.
     * Other modes get nothing.
     */
    private String textSuffix(Mode mode,int when)
    	{
        final String start=when==116?" ":" (";
        final String end=when==116?"":")";
    	String res="";
    	if (mode.mode==MODEENTRY)
       		{
       		if (mode.varstr.baseStr(mode.var).length()!=0)
       			res=res+start+mode.varstr.baseStr(mode.var)+end;
       		if (keyMode.suffix.length()!=0)
       			res=res+start+keyMode.suffix+end;
			}
    	if (mode.mode==MODEINCDEC)
			{
			if (mode.suffix.length()!=0)
				res=res+start+mode.suffix+end;
			else if (mode.varstr.baseStr(mode.var).length()!=0)
				res=res+start+mode.varstr.baseStr(mode.var)+end;
			}
		return (when==116?res.trim():res);
    	}
	    	

	// set the text field's suffix and prefix for the current mode
	private void sendTextSuffix()
		{
		final Mode mode=myMode;
		txt.setSuffix(textSuffix(mode,0));
		txt.setPrefix(mode.prefix);
		}
		
	// codebits: 1 no blackboard, 2 no scroll, 4 no script, 8 no notify, 0x10 no scrollpad
    private void sendVar(int codebits)
    	{
		//send to BB dest
		if (bbXmtMode!=null && (codebits&NOBB)==0)
			{
			// A transmitting cell of notACell means there is no destination, and only then is the
			// write skipped.
			final int cell=((RefInt)bbXmtMode.var).get();
			if (cell!=MuiSystem.theBlackBoard.notACell())
				MuiSystem.theBlackBoard.setCell(
					cell,
					parentWindowOf(),
					StringX.sub0string(scriptLabel),
					keyMode.var,
					keyMode.varstr.valueStr(keyMode.var));
			}
		//set pot and scroll
		if (theScroll!=null && (codebits&NOSB)==0)
			{
			theScroll.setValue(
				keyMode.varcons.scrollRangeToDomain(
				keyMode.varstr,keyMode.var));
			}
		if (thePot!=null && (codebits&NOSB)==0 && keyMode.varcons!=null)
			{
			thePot.setIndex(
				keyMode.varcons.scrollRangeToDomain(
				keyMode.varstr,keyMode.var));
			}
		//set scrollpad
        if ((codebits&NOSP)==0)                    
			sendScrollPad();
		//record script
		if ((codebits&NOSR)==0 && (options&0x400)==0)
			{
			MuiScriptRecorder mysr=MuiSystem.theScriptRecorder;
		    if (mysr!=null)
		    	{
		    	if ((options&SCRIPTSTRING)==0)
					mysr.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),
						keyMode.var);
		    	else	mysr.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),
						keyMode.varstr.valueStr(keyMode.var));
		    	}
		    }
		//notify listener
		if ((codebits&NOMA)==0 && notifee!=null)				
			notifee.muiAction(
				(Object)this,//source
				keyMode.var.clone(),//arg
				null);//extra
		}
			
//====== MuiCompo implementations
/**
* Set active and its appearance.
* @param enabled whether field is changeable
* @param appear visual indication
*/
	public void setActive(boolean enabled,int appear)
		{setActive(enabled,appear,appear);}
/**
* Set active (changeable) and its appearance.
* @param enabled whether field is changeable
* @param appear0 visual indication used for false enabled
* @param appear1 visual indication used for true enabled
*/
	public void setActive(boolean enabled,int appear0,int appear1)
		{
		if (active==enabled && this.appear0==appear0 && this.appear1==appear1)
			return;
		setActiveMode(enabled,appear0,appear1);
		}
    private void setActiveMode(boolean enabled,int appear0,int appear1)
    	{
		synchronized(this)
			{
			active=enabled;
	    	this.appear0=appear0;
	    	this.appear1=appear1;
			}
		// While the display is frozen only the state is stored, and the widgets are left as they
		// are.
		if (MuiAWT.isDisplayFrozen()) return;
    	// Blackboard modes stay editable even when the field is inactive, because their text is a
    	// cell number, not the value. They always use appearance 0.
    	boolean editable=enabled && myMode.submode!=SUBMODESCROLLPAD
    		|| myMode.mode==MODEBBXMT
    		|| myMode.mode==MODEBBRCV
    		|| myMode.mode==MODEBBGET
    		|| myMode.mode==MODEBBPUT;
    	int txtappear=(!active?appear0:appear1);
		if (myMode.mode==MODEBBXMT
			|| myMode.mode==MODEBBRCV
			|| myMode.mode==MODEBBGET
			|| myMode.mode==MODEBBPUT
			)
			txtappear=0;
		//if becoming inactive, abort editing and restore the value
    	if (this.active==false && txt.isInfocus()  && !editable)
    	    {
    	    // Becoming inactive during an edit drops the edit and shows the fixed stored value
    	    // again.
    	    txt.stopEditing(true);
		    fixSetVar(true,true);
    	    }
    	if (enabled && myMode.submode==SUBMODESCROLLPAD)
    		{
    		// Scroll pad mode uses appearance 3 and a text field that cannot be typed into.
    		txtappear=3;
    		txt.setScrollPadMode(true);
    		}
    	else
    		{
    		txt.setScrollPadMode(false);
    		}
		txt.setActive(editable,txtappear);
		if (btn!=null)
			btn.setActive(enabled);
		if (theScroll!=null)
			theScroll.setEnabled(enabled);
		if (thePot!=null)
			thePot.setActive(enabled,(!active?appear0:appear1));
       	if (lab!=null)
        	{
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setActive(enabled,appear0,appear1);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setActive(enabled,appear0,appear1);
        	}
    	else
    		{
    		// Without a label component this component paints the label, so it must repaint to
    		// show the new state.
    		repaint();
    		}	
    	}

	/**
	* Change the label.
	* Updates components.  If repaint needed, repaints.
	* @param frase MoiFrase to use in translating string
	* @param label the new label.
	*/	
    public void setLabel1(MoiFrase frase,String label)
    	{
		this.label=frase!=null?
			frase.xyz(label,"numeric control"):label;
    	// The layout is recomputed here because the label width changes and the cached layout
    	// would otherwise be kept.
    	setlayout();
    	layout();
       	if (lab!=null)
            {
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setText(this.label);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setText(this.label);
            }
    	else
    		{
    		repaint();
    		}	
    	}

	/**
	* Change the label/scriptLabel.
	* Updates components.  If repaint needed, repaints.
	* @param frase MoiFrase to use in translating
	* @param label the new label.
	*/	
    public void setLabels(MoiFrase frase,String label)
    	{
		setLabels(frase,label,null,null);
    	}

	/**
	* Change the label/scriptLabel.
	* Updates components.  If repaint needed, repaints.
	* @param frase MoiFrase to use in translating
	* @param label the new label.
	* @param scriptlabel the new script-language label
	*/	
    public void setLabels(MoiFrase frase,String label,String scriptlabel)
    	{
		setLabels(frase,label,null,scriptlabel);
    	}

	/**
	* Change the label/longLabel/scriptLabel.
	* Updates components.  If repaint needed, repaints.
	* @param frase MoiFrase to use in translating
	* @param label the new label.
	* @param longlabel the new long label.
	* @param scriptlabel the new script-language label
	*/	
    public void setLabels(MoiFrase frase,String label,String longlabel,String scriptlabel)
    	{
		this.scriptLabel=scriptlabel!=null?scriptlabel:
			label!=null?label:"";
		this.label=frase!=null?
			frase.xyz(label,"numeric control"):label;
		this.longLabel=longlabel==null?this.label:
			frase!=null?
			frase.xyz(longlabel,"numeric control"):longlabel;
// make long label from the script label, if wanted
		if ((options&0x4000)!=0)
			this.longLabel=frase!=null?
				frase.xyz(StringX.sub0string(this.scriptLabel),"numeric control"):
				StringX.sub0string(this.scriptLabel);
// make scriptLabel single-line
		if (this.scriptLabel!=null && this.scriptLabel.indexOf('\n')>=0)
			this.scriptLabel=this.scriptLabel.replace('\n',' ');
// make longLabel single-line
		if (this.longLabel!=null && this.longLabel.indexOf('\n')>=0)
			this.longLabel=this.longLabel.replace('\n',' ');
    	setlayout();
    	layout();
       	if (lab!=null)
            {
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setText(this.label);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setText(this.label);
            }
    	else
    		{
    		repaint();
    		}	
    	}
    
/**
* Set the units suffix.
* @param frase MoiFrase to use in translation - may be null
* @param units the new units string.  if null, no suffix is used.
*/
	public void setUnits(MoiFrase frase,String units)
		{
		// A null units string clears the suffix. Otherwise the units are translated when a
		// MoiFrase is given.
		if (units==null)
			keyMode.suffix="";
			else
			keyMode.suffix=frase==null?units:frase.units(units);
		sendTextSuffix();
		//set pot ticks
		sendPotTicks(thePot);
		}
/**
* Gets the units suffix.
* @return the units string.
*/
	public String getUnits()
		{
		return keyMode.suffix;
		}
/**
* Gets the suffix suitable for pot ticks.
* @return the suffix string.
*/
	public String getSuffixForPot()
		{
		MoiConstraint varcons;
		MoiStr varstr;
		String suffix;
		// The three fields are read under one lock so that they belong to the same state.
		synchronized (this)
			{
			varcons=keyMode.varcons;
			varstr=keyMode.varstr;
			suffix=keyMode.suffix;
			}
		return getSuffixForPot(suffix,varcons,varstr);
		}
/**
* Gets the suffix suitable for pot ticks.
* @param suffix Suffix String
* @param varcons Constraints
* @param varstr Str for pot
* @return the suffix, or the base string if the suffix is empty.
*/
	public String getSuffixForPot(String suffix,MoiConstraint varcons,MoiStr varstr)
		{
		// A units suffix wins. Otherwise the base text is used unless it starts with
		// MoiStrLong.xMesgBases. baseStr needs a value, so an extreme dummy of the constraint's
		// type is passed.
		if (varcons instanceof MoiConstraintDbl)
			{
			RefDblVar varaux=new RefDblVar(-Double.MAX_VALUE);
			if (suffix.length()==0)
				{
				String bases=varstr.baseStr(varaux);
				if (bases.length()!=0 && !bases.startsWith(MoiStrLong.xMesgBases))
					suffix=bases;
				}
			}
		if (varcons instanceof MoiConstraintLong
			|| varcons instanceof MoiConstraintLongBit)
			{
			RefLongVar varaux=new RefLongVar(Long.MIN_VALUE);
			if (suffix.length()==0)
				{
				String bases=varstr.baseStr(varaux);
				if (bases.length()!=0 && !bases.startsWith(MoiStrLong.xMesgBases))
					suffix=bases;
				}
			}
		return suffix;
		}
	    
/**
* Change the script label.
* @param label the new script label.
*/	
    public void setScriptLabel(String label)
    	{
    	this.scriptLabel=label;
    	}
    
/**
* Get the script label.
* @return the script label up to its first 0.
*/
	public String getScriptLabel0()
		{
		return StringX.sub0string(scriptLabel);
		}
		
// true if the text field has focus
    public boolean isInfocus()
    	{return txt.isInfocus();}
/**
* @return the label.
*/
	public String getLabel()
		{
		if (label==null)
			return "";
		return label;
		}

/**
* Get the value text.
* @return the value as formatted text
*/
	public String getDisplayedText()
		{
		return keyMode.varstr.valueStr(keyMode.var);
		}

    /**
    * 'fix' the variable and the viewable text
    * @param isfirst fix the variable to the constraints
    * @param settext resets the text
    */
	private void fixSetVar(boolean isfirst,boolean settext)
		{
		synchronized (keyMode)
			{
			// Fixing and display are separate. A key value that is not displayed is still fixed,
			// but a step size or cell number on show is left alone.
			if (isfirst && keyMode.varcons!=null)
				keyMode.varcons.fix(keyMode.varstr,keyMode.var);
			if (settext && keyMode.var==myMode.var)//only when key mode is shown
				txt.mysetText(keyMode.varstr.valueStr(keyMode.var));
			}
		}
						
//====== variable management
/**
* Update the viewable text.
*/
	public void updateVar()
		{
		// A value set by code is fixed to the constraint only when USERMINMAX is clear.
		fixSetVar((options&USERMINMAX)==0,true);
		sendVar(12);
		}
		
/**
* Set the variable container.
* 'fixes' the viewable text.
* @param var the new container.
* @exception IllegalArgumentException if var is incompatible with this one.
*/
	public void setVar(Object var)
		{
		synchronized (keyMode)
			{
			// The new container must be an instance of the current container's class, so the
			// format and constraint keep working with it.
			if (!(var instanceof RefObj)) throw new IllegalArgumentException();
			if (!(keyMode.var.getClass().isInstance(var))) throw new IllegalArgumentException();
			keyMode.var=(RefObj)var;
			}
		fixSetVar((options&USERMINMAX)==0,true);
		sendVar(12);
		}

/**
* Set the variable container without notifying.
* 'fixes' the viewable text.
* Scripting will occur.
* @param var the new container.
* @exception IllegalArgumentException if var is incompatible with this one.
*/
	public void setVarAndScript(Object var)
		{
		synchronized (keyMode)
			{
			if (!(var instanceof RefObj)) throw new IllegalArgumentException();
			if (!(keyMode.var.getClass().isInstance(var))) throw new IllegalArgumentException();
			keyMode.var=(RefObj)var;
			}
		fixSetVar((options&USERMINMAX)==0,true);
		// Mask 8 leaves out only the notifee, so the change is still scripted.
		sendVar(NOMA);
		}

/**
* Update the variable's value.
* 'fixes' the viewable text.
* @param value the new value.
* @exception IllegalArgumentException if value is not a RefObj.
*/
	public void updateVar(Object value)
		{
		boolean fixTxt;
		if (!(value instanceof RefObj)) throw new IllegalArgumentException();
		synchronized (keyMode)
			{
			// The result of compareAndSet decides whether the text is rewritten.
			fixTxt=RefObj.compareAndSet(keyMode.var,(RefObj)value);
			}
		fixSetVar((options&USERMINMAX)==0,fixTxt);
		sendVar(12);
		}

/**
* Update the variable's value.
* 'fixes' the viewable text.
* @param num the new value.
*/
	public void updateVar(long num)
		{
		boolean fixTxt;
		synchronized (keyMode)
			{
			fixTxt=RefObj.compareAndSet(keyMode.var,num);
			}
		fixSetVar((options&USERMINMAX)==0,fixTxt);
		sendVar(12);
		}

/**
* Update the variable's value.
* 'fixes' the viewable text.
* @param num the new value.
*/
	public void updateVar(double num)
		{
		boolean fixTxt;
		synchronized (keyMode)
			{
			fixTxt=RefObj.compareAndSet(keyMode.var,num);
			}
		fixSetVar((options&USERMINMAX)==0,fixTxt);
		sendVar(12);
		}

/**
* Get the variable container.
* @return The current container.
*/
	public RefObj getTheVar()
		{
		return keyMode.var;
		}
		
/**
* Fix displayed value.
* Scripting will not occur.
*/
	public void fixVar()
        {
        // This fixes the value even when USERMINMAX is set.
        fixSetVar(true,true);
        sendVar(12);
        }
		
/**
* Fix a mode's variable and show it if it is the current mode.
*/
	private void modeFixSetVar(Mode mode)
        {
		synchronized(mode)
			{
	        // With USERMINMAX the key mode is not fixed; the step and blackboard modes are always
	        // fixed.
	        if (mode.varcons!=null && (mode!=keyMode || (options&USERMINMAX)==0))
	        	{
				mode.varcons.fix(mode.varstr,mode.var);
				}
		    if (mode==myMode)
		   		txt.mysetText(mode.varstr.valueStr(mode.var));
			}
        }


/**
 * This refreshes a mode after its value changed. Only the key mode reaches the consumers, and a
 * blackboard mode re-applies its cell number through setupBB.
 */
private void modeSetVar(Mode mode,int sendbits)
	{
	modeFixSetVar(mode);
    if (mode==keyMode) sendVar(sendbits);
    if (mode==bbRcvMode
    	|| mode==bbXmtMode
    	|| mode==bbGetMode
    	|| mode==bbPutMode
    	)
    	setupBB(mode,mode.varstr.valueStr(mode.var),true);
	}

private void modeSetVar(Mode mode,int sendbits,Object val)
	{
	synchronized(mode)
		{
		// The value is copied into the mode's existing container, so a cloned Mode writes into the
		// container of the Mode it came from.
		mode.varstr.copyValue(val,mode.var);
		}
	modeSetVar(mode,sendbits);
	}

//====== constraints

/**
* return constraint function
* @return the current constraint
* @see MoiConstraint
*/
	public MoiConstraint getConstraints()
		{
		return keyMode.varcons;
		}
		
/**
* set constraint and 'fix' value to fit constraint.
* @param field1delay the new constraints itself
* @see MoiConstraint
*/
	public void setConstraintsAndFix(MoiConstraint field1delay)
    	{
		setConstraints(field1delay,true);
    	}
/**
* set constraint; the value is fixed unless USERMINMAX is set.
* @param field1delay the new constraints itself
* @see MoiConstraint
*/
	public void setConstraints(MoiConstraint field1delay)
    	{
		setConstraints(field1delay,(options&USERMINMAX)==0);
    	}
/**
* set constraint.
* @param field1delay the new constraints itself
* @param allowAllFix true means fix the value to fit the constraint.
* @see MoiConstraint
*/
	public void setConstraints(MoiConstraint field1delay,boolean allowAllFix)
		{
		// A constraint can be replaced but not removed, since null is rejected once one is set. An
		// equal constraint returns early, without refixing or notifying.
		if (field1delay==null && keyMode.varcons!=null)
			throw new IllegalArgumentException();
		if (keyMode.varcons!=null
			&& keyMode.varcons.equals(field1delay))
			return;
		synchronized (keyMode)
			{
		    keyMode.varcons=field1delay;
			fixSetVar(allowAllFix,true);
			if (theScroll!=null && keyMode.varcons!=null)
				{
				// The scrollbar and pot ranges are rebuilt from the new constraint's domain.
				theScroll.setValues(keyMode.varcons.scrollRangeToDomain(
					keyMode.varstr,keyMode.var),
					0,
					keyMode.varcons.getScrollDomainMin(
						keyMode.varstr,keyMode.var),
					keyMode.varcons.getScrollDomainMax(
						keyMode.varstr,keyMode.var)+AwtX.scrollbarMaxIncExcl());
			    theScroll.setPageIncrement(Math.min(theScroll.getMaximum()-theScroll.getMinimum(),
			    	Math.max(5,(theScroll.getMaximum()-theScroll.getMinimum())/100)));
				}
			if (thePot!=null && keyMode.varcons!=null)
				{
				thePot.setIndexs(
					keyMode.varcons.scrollRangeToDomain(keyMode.varstr,keyMode.var),
					keyMode.varcons.getScrollDomainMin(keyMode.varstr,keyMode.var),
					keyMode.varcons.getScrollDomainMax(keyMode.varstr,keyMode.var)
					);
				}
			}
		sendVar(12);
		sendPotTicks(thePot);
		}

/**
* Set my inc/dec container.
* @param varinc the new container.
* @see MoiIncDec
*/
	public void setIncDec(MoiIncDec varinc)
    	{
		// An inc/dec object can be replaced but not removed. An equal one returns early.
		if (varinc==null && keyMode.varincdec!=null)
			throw new IllegalArgumentException();
		if (keyMode.varincdec!=null
			&& keyMode.varincdec.equals(varinc))
			return;
    	//set the container
		synchronized (keyMode)
			{
			keyMode.varincdec=varinc;
			}
		//rebuild dincMode - type could be different
   		if (dincMode!=null && myMode.mode==MODEINCDEC)
			{
			// The step mode is rebuilt only while it is displayed, because the new inc/dec object
			// may adjust a different type.
			initIncDec();
			if (dincMode!=null) myMode=dincMode;
			modeFixSetVar(dincMode);
			sendTextSuffix();
			}
    	}
	    
	/**
	* return inc/dec container.
	* @return the current container.
	*/
	public MoiIncDec getIncDec()
		{
		return keyMode.varincdec;
		}

/**
* set the value format
* @param field2int from/to converter
*/
	public void setStr(MoiStr field2int)
    	{
    	synchronized (keyMode)
			{
	    	keyMode.varstr=field2int;
			fixSetVar((options&USERMINMAX)==0,true);
			if (theScroll!=null && keyMode.varcons!=null)
				{
				theScroll.setValues(keyMode.varcons.scrollRangeToDomain(
					keyMode.varstr,keyMode.var),
					0,
					keyMode.varcons.getScrollDomainMin(
						keyMode.varstr,keyMode.var),
					keyMode.varcons.getScrollDomainMax(
						keyMode.varstr,keyMode.var)+AwtX.scrollbarMaxIncExcl());
				}
			if (thePot!=null && keyMode.varcons!=null)
				{
				thePot.setIndexs(
					keyMode.varcons.scrollRangeToDomain(keyMode.varstr,keyMode.var),
					keyMode.varcons.getScrollDomainMin(keyMode.varstr,keyMode.var),
					keyMode.varcons.getScrollDomainMax(keyMode.varstr,keyMode.var)
					);
				}
    		}
		sendTextSuffix();
		sendPotTicks(thePot);
		sendVar(12);
		}

/**
* get the value format
* @return from/to converter
*/
	public MoiStr getStr()
    	{
    	return keyMode.varstr;
    	}

	/**
	 * This is true from a scroll pad press or drag until its release or exit, so the final update
	 * is sent once.
	 */
	private boolean delayscroll=false;
	
	private void sendScrollPadMouse(MouseEvent e)
		{
		switch (e.getID())
			{
			case (MouseEvent.MOUSE_CLICKED):
				// On Linux the popup opens on click; elsewhere it opens on release, below.
				if (isMyPopupTrigger(e) &&  isLinux)
		    		{
		        	muiAction(txt,e.getPoint(),null);
		        	e.consume();
		    		}
				break;

			case (MouseEvent.MOUSE_PRESSED):
				// A plain press in scroll pad mode moves the value to the pressed x.
				if (!e.isPopupTrigger() && !e.isMetaDown()
					&& myMode.submode==SUBMODESCROLLPAD)
					{
					sendScrollPadClick(e.getX(),false);
		        	delayscroll=true;
					}
				break;
				
			case (MouseEvent.MOUSE_RELEASED):
				if (isMyPopupTrigger(e))
		    		{
					if (!isLinux)
						{
		        		muiAction(txt,e.getPoint(),null);
		        		e.consume();
						}
		    		}
		    		else
		    		{
	        		if (delayscroll)
	        			{
	        			delayscroll=false;
	    				sendScrollPadClick(0,true);
	        			}
		    		}
	        	delayscroll=false;
				break;
			    
			// Leaving the field ends a drag the same way a release does.
			case (MouseEvent.MOUSE_EXITED):
	    		if (delayscroll)
	    			{
	    			delayscroll=false;
					sendScrollPadClick(0,true);
	    			}
	    		delayscroll=false;
			    break;

			case (MouseEvent.MOUSE_DRAGGED):
				if (!isMyPopupTrigger(e) && myMode.submode==SUBMODESCROLLPAD)
					{
					sendScrollPadClick(e.getX(),false);
		        	delayscroll=true;
					}
				break;

			default:
				break;
			}
		}
		
    public void mouseEntered(MouseEvent e)
    	{
    	tipInit(e);
    	}
    public void mouseExited(MouseEvent e)
    	{
    	tipCancel();
    	}
    public void mouseMoved(MouseEvent e)
    	{
    	tipReset(e);
    	}
    public void mouseClicked(MouseEvent e)
    	{
		if (isLinux && isMyPopupTrigger(e))
		    {
		    muiAction(txt,e.getPoint(),null);
		    e.consume();
		    }
    	}
	public void mousePressed(MouseEvent e) {tipCancel();}
	public void mouseDragged(MouseEvent e) {tipReset(e);}
    public void mouseReleased(MouseEvent e)
    	{
		tipCancel();
		if (!isLinux && isMyPopupTrigger(e))
		    {
		    muiAction(txt,e.getPoint(),null);
		    e.consume();
		    }
		}
        
	/**
	* set tooltip strings, also on the text field.
	* @param frase MoiFrase used in translation
	* @param tip0 tipstring to show, or null to clear tip0.
	* @param tip1 tipstring to show, or null to clear tip1.
	*/
	public void setTip(MoiFrase frase,String tip0,String tip1)
		{
		super.setTip(frase,tip0,tip1);
		removeMouseMotionListener(this);
		// Motion events are listened to only while a tip exists. The listener is removed first so
		// it is never added twice.
		if (this.tip0!=null || this.tip1!=null)
			{
			addMouseMotionListener(this);
	        if (lab!=null && lab instanceof MuiLabel) ((MuiLabel)lab).addMouseMotionListener(this);
	        if (lab!=null && lab instanceof MuiLabelN) ((MuiLabelN)lab).addMouseMotionListener(this);
			}
		txt.setTip(null,this.tip0,this.tip1);
		}
        
//====== handle component actions
	public void muiAction(Object source,Object arg,Object extra)
		{
		// The order matters. Mouse events from the text field drive the scroll pad, and a Point
		// from the buttons or the field opens the popup, before any value is handled.
		if (source.equals(txt) && (arg instanceof MouseEvent))
		    {
		    sendScrollPadMouse((MouseEvent)arg);
		    return;
		    }
		tipCancel();
		if ((source.equals(btn) && arg instanceof Point)
			||(source.equals(txt) && arg instanceof Point))
			{
        	buildPopupMenu(source);
        	return;
			}
		if (source.equals(thePot) && (arg instanceof Integer || arg instanceof Long))
			{
			// In key mode, appearance 5 refuses the change: the scrollbar and pot are moved back
			// and a beep is allowed.
			if (myMode==keyMode && (!active?appear0:appear1)==5)
				{
        		// Mask 29 only moves the scrollbar and pot back to the value, which has not
        		// changed.
        		sendVar(29);
        		MuiStyle.allowBeepOnInputReject();
        		return;
				}
			synchronized (keyMode)
				{
				// Pot indices are used as int even when they arrive as a Long.
				if (arg instanceof Integer)
					keyMode.varcons.scrollDomainToRange(
						keyMode.varstr,keyMode.var,
						((Integer)arg).intValue());
					else
					keyMode.varcons.scrollDomainToRange(
						keyMode.varstr,keyMode.var,
						((Long)arg).intValue()
						);
				fixSetVar(true,true);
				}
			// A Long from the pot sends mask 15, which refreshes only the scroll pad. An Integer
			// sends mask 2, which does everything except move the scrollbar and pot.
			if (arg instanceof Long)
				sendVar(15);
				else
				sendVar(NOSB);
			return;
			}
		if ((source.equals(btn) && arg instanceof Integer)
			||(source instanceof TextField && arg instanceof KeyEvent))
			{
			if (myMode==keyMode && (!active?appear0:appear1)==5)
				{
				MuiStyle.allowBeepOnInputReject();
				return;
				}
			Mode mode=myMode;
			//only key entry and inc/dec modes step
			if (mode!=keyMode && mode!=dincMode) return;
			if (mode.varincdec==null) return;
			{
			int numsteps=0;
			synchronized (mode)
				{
				if (arg instanceof Integer)
					{
					numsteps=((Integer)arg).intValue();
					int change=numsteps;
					// Each step is fixed to the constraint at once, so a run of steps stops at the
					// limit. The sign of numsteps gives the direction.
					while (change!=0)
						{
						mode.varincdec.doIncDec(mode.varstr,mode.var,(numsteps>0));
						if (mode.varcons!=null)
							mode.varcons.fix(mode.varstr,mode.var);
						change-=(change>0?1:-1);
						}
					}
					else
					{
					switch (((KeyEvent) arg).getKeyCode())
						{
						case KeyEvent.VK_UP:
                        case KeyEvent.VK_KP_UP:
							mode.varincdec.doIncDec(mode.varstr,mode.var,true);
							numsteps=1;
							break;
						case KeyEvent.VK_DOWN:
                        case KeyEvent.VK_KP_DOWN:
							numsteps=-1;
							mode.varincdec.doIncDec(mode.varstr,mode.var,false);
							break;
						default:
							break;
						}
					if (mode.varcons!=null)
						mode.varcons.fix(mode.varstr,mode.var);
					}
				}
			MuiScriptRecorder mysr=MuiSystem.theScriptRecorder;
			if (mysr!=null && (options&0x400)==0)
				{
				// Stepping in step mode is scripted as the new step size with the Dinc code.
				if (mode==dincMode)
					{
					modeSetVar(mode,0);
					mysr.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),
						mode.var,codeDinc);
					return;
					}
				// With relative recording, each step is posted as its own + or -, after a refresh
				// with mask 4 that skips the script. numsteps 3 gives three + posts.
				if (mode==keyMode && mysr.isIncDecRelative())
					{
					while (numsteps!=0)
						{
						modeSetVar(mode,NOSR);
						mysr.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),
							numsteps>0?"+":"-",codeIncDecNum);
						numsteps-=(numsteps>0?1:-1);
						}
					return;
					}
				}
			// Otherwise mask 0 makes sendVar post the absolute value.
			modeSetVar(mode,0);
			return;
			}
			}
		if (source instanceof TextField)
			{
			if (myMode==keyMode && (!active?appear0:appear1)==5)
				{
				fixSetVar(false,true);
				MuiStyle.allowBeepOnInputReject();
				return;
				}
			Mode mode=myMode;
			String failedstr="";
			boolean isOK=false;
			synchronized (mode)
				{
				// The typed text is parsed into a new value first, and the mode's container
				// changes only when that value passes the constraint. With AUTOMINMAX, and always
				// for the step size, an out-of-range value is clamped instead of rejected.
				try	{Object putval=mode.varstr.strValue(txt.mygetText());
	            	if (mode.varcons!=null && ((options&AUTOMINMAX)!=0
	            		|| mode==dincMode))
	            		mode.varcons.fix(mode.varstr,putval);
					if (mode.varcons==null || mode.varcons.OK(putval))
						{
						mode.varstr.copyValue(putval,mode.var);
		    			isOK=true;
						}
					}
	    		catch (NumberFormatException e) {}	
	    		catch (IllegalArgumentException e) {}
	    			
				// if not OK, put field into var's format
				if (!isOK)
					{
					// On rejection the typed text is kept for the dialog, and the field shows the
					// stored value again.
					failedstr=txt.mygetText();
					txt.mysetText(mode.varstr.valueStr(mode.var));
					}
				}
			if (isOK)
				{
				modeSetVar(mode,0);
				}
				else
				{
				// no error dialog while losing focus
				if (JavaX.getStackTrace().indexOf(".focusLost(")<=0)
					{
					// The rejected text is offered again in the large entry dialog.
					new LargeDialog(MuiDialog.parentMuiFrameOf(this),this,
						new Frase(MuiDialog.xMesgError.toString()+MuiDialog.xTcs()+(label!=null?label:"")),
						MuiDialog.eMesgError+MuiDialog.eTcs()+(scriptLabel!=null?StringX.sub0string(scriptLabel):""),
						myMode,failedstr,
						txt.getActive(),!active?appear0:appear1,false);
					}
				}
			return;
			}
		if (source instanceof LargeDialog)
			{
			if (myMode==keyMode && (!active?appear0:appear1)==5)
				{
				MuiStyle.allowBeepOnInputReject();
				return;
				}
			//replace my var with gotten value
			if (extra!=null)
				{
				//apply to a copy of the mode without constraints
				Mode newmode=(Mode)((LargeDialog)source).mode.clone();
				// The Mode clone is shallow, so newmode.var is the same container as the dialog's
				// mode. Dropping the constraint lets a DOASISAY value in without being fixed.
				newmode.varcons=null;
				modeSetVar(newmode,0,arg);
				Mode origmode=((LargeDialog)source).mode;
				if (origmode==myMode) txt.mysetText(newmode.varstr.valueStr(newmode.var));
				if (origmode==keyMode) sendVar(0);
				}
				else
				modeSetVar(((LargeDialog)source).mode,0,arg);
			return;
			}
		if (source instanceof MuiMenuItem)
        	{
	        String menuItemT=((MuiMenuItem)source).getScriptLabel0();
	        // Items are matched by their untranslated script label, so the translated text on show
	        // does not matter.
	        if (menuItemT.equals(eMesgTip))
    	        {
            	new TipDialog(MuiDialog.parentMuiFrameOf(this),this,
            		new Frase(label!=null?label:""),
            		scriptLabel!=null?StringX.sub0string(scriptLabel):"",
	            	tiptext());
            	return;
    	        }
			if (menuItemT.equals(eMesgExpression))
				{
            	new LargeDialog(MuiDialog.parentMuiFrameOf(this),this,
            		new Frase(label!=null?label:""),
            		scriptLabel!=null?StringX.sub0string(scriptLabel):"",
            		keyMode,
					keyMode.varstr.valueStr(keyMode.var),
					getActive(),!active?appear0:appear1,true);
            	return;
				}
			if (menuItemT.equals(eMesgBigField))
				{
            	new LargeDialog(MuiDialog.parentMuiFrameOf(this),this,
            		new Frase(label!=null?label:""),
            		scriptLabel!=null?StringX.sub0string(scriptLabel):"",
            		keyMode,
					keyMode.varstr.valueStr(keyMode.var),
					getActive(),!active?appear0:appear1,false);
            	return;
				}
	        if (menuItemT.equals(MuiTextField.eMesgCut))
	        	{
				if ((myMode==keyMode) && (!active?appear0:appear1)==5)
					MuiStyle.allowBeepOnInputReject();
					else
			        txt.doCut();
	            return;
	        	}
	        if (menuItemT.equals(MuiTextField.eMesgPaste))
	        	{
				if ((myMode==keyMode) && (!active?appear0:appear1)==5)
					MuiStyle.allowBeepOnInputReject();
					else
			        txt.doPaste();
	            return;
	        	}
	        if (menuItemT.equals(MuiTextField.eMesgCopy))
	        	{
		        txt.doCopy();
	            return;
	        	}
	        if (menuItemT.equals(MuiTextField.eMesgDelete))
	        	{
				if ((myMode==keyMode) && (!active?appear0:appear1)==5)
					MuiStyle.allowBeepOnInputReject();
					else
			        txt.doDelete();
	            return;
	        	}
        	}
        if (source instanceof MuiCheckboxMenuItem)
        	{
	        String menuItemT=((MuiCheckboxMenuItem)source).getScriptLabel0();
	        if (menuItemT.equals(eMesgKeyEntry))
    	        {
    	        keyMode.submode=SUBMODEKEYENTRY;
    	        myMode=keyMode;
				setActiveMode(active,appear0,appear1);
				txt.setScrollPad(false,0,false);
	        	sendTextSuffix();
	            modeFixSetVar(myMode);
            	return;
    	        }
	        if (menuItemT.equals(eMesgScrollPad))
	        	{
	        //initialize scrollpad
    	        keyMode.submode=SUBMODESCROLLPAD;
    	        myMode=keyMode;
    	        // SPsize is read only here, so the pad follows a later resize only after scroll
    	        // pad is chosen again.
    	        SPsize=txt.getSize();
				txt.stopEditing(false);
				setActiveMode(active,appear0,appear1);
				sendScrollPad();
	        	sendTextSuffix();
	            modeFixSetVar(myMode);
            	return;
	        	}
	        if (menuItemT.equals(eMesgSetIncDec))
	        	{
				// initIncDec may leave dincMode null, and then the displayed mode is kept.
				initIncDec();
		   		if (dincMode!=null) myMode=dincMode;
				setActiveMode(active,appear0,appear1);
				txt.setScrollPad(false,0,false);
	        	sendTextSuffix();
	            modeFixSetVar(myMode);
            	return;
	        	}
	        if (menuItemT.equals(eMesgBBDst)
	        	|| menuItemT.equals(eMesgBBSrc)
	        	|| menuItemT.equals(eMesgBBGet)
	        	|| menuItemT.equals(eMesgBBPut)
	        	)
	        	{
				// The chosen blackboard mode becomes the displayed mode, and its text is the cell
				// number.
				initBB();
		        if (menuItemT.equals(eMesgBBDst))
					myMode=bbXmtMode;
		        if (menuItemT.equals(eMesgBBSrc))
					myMode=bbRcvMode;
		        if (menuItemT.equals(eMesgBBGet))
					myMode=bbGetMode;
		        if (menuItemT.equals(eMesgBBPut))
					myMode=bbPutMode;
				setActiveMode(active,appear0,appear1);
				txt.setScrollPad(false,0,false);
	        	sendTextSuffix();
	            modeFixSetVar(myMode);
            	return;
	        	}
        	}
        // The remaining checkbox items are format or inc/dec options and apply only in key entry
        // or step mode. A format change is scripted with the Format code and refreshes the suffix,
        // pot ticks and scroll pad. Otherwise the item goes to the inc/dec object.
        if (source instanceof MuiCheckboxMenuItem && ((myMode==keyMode) || (myMode==dincMode)))
        	{
        	//format menu items go to the mode's format, else to its inc/dec
			Mode mode=myMode;
			boolean newConstraints=false;
			synchronized (mode)
				{
				newConstraints=mode.varstr.processMenuOption(mode.var,source,arg);
				}
			if (newConstraints)
				{
				sendTextSuffix();
		        modeFixSetVar(mode);
				if ((options&0x400)==0)
					{
					MuiScriptRecorder mysr=MuiSystem.theScriptRecorder;
					if (mysr!=null)
				    	mysr.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),
				    		((MuiCheckboxMenuItem)source).getScriptLabel0(),codeFormat);
					}
				if ((options&NOTIFYFORMAT)!=0 && notifee!=null)				
					notifee.muiAction(
						(Object)this,//source
						keyMode.var.clone(),//arg
						null);//extra
				//update pot ticks, scrollpad
				sendPotTicks(thePot);
				sendScrollPad();
				}
				else
				{
				synchronized (mode)
					{
					if (mode.varincdec!=null)
						{
						mode.varincdec.processMenuOption(mode.var,source,arg);
						}
					}
				}
			}
		}

	/**
	 * Focus is shown by underlining the label. A painted label reads txt.hasFocus in paint, so a
	 * repaint is enough.
	 */
	public void focusGained(FocusEvent e)
		{
		if (lab!=null)
			{
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setUnderline(true);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setUnderline(true);
			}
		else
			{
			repaint();
			}
		}
	public void focusLost(FocusEvent e)
		{
		if (lab!=null)
			{
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setUnderline(false);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setUnderline(false);
			}
		else
			{
			repaint();
			}
		}

// build the field's popup menu
	private void buildPopupMenu(Object source)
		{
        final MuiPopupMenu pmnu=new MuiPopupMenu(this);
		boolean btnPressed=txt.isBeingEdited();
		MuiMenuItem mnu;
        pmnu.add(mnu=new MuiMenuItem(null,xMesgBigField,eMesgBigField));
		// Large entry and Expression need plain key entry and no edit in progress.
		mnu.setEnabled(myMode.mode==MODEENTRY && myMode.submode==SUBMODEKEYENTRY
			&& !btnPressed);
		if ((options&NOEXPRESSION)==0)
			{
	        pmnu.add(mnu=new MuiMenuItem(null,xMesgExpression,eMesgExpression));
			mnu.setEnabled(myMode.mode==MODEENTRY && myMode.submode==SUBMODEKEYENTRY
				&& !btnPressed && active);
			MoiStr varstr=myMode.varstr;
			// Expression is offered only for these number formats.
			if (!(varstr instanceof MoiStrDbl)
				&& !(varstr instanceof MoiStrLong)
				&& !(varstr instanceof MoiStrDblTime)
				&& !(varstr instanceof MoiStrDblTemp)
				&& !(varstr instanceof MoiStrDblFreq)
				&& !(varstr instanceof MoiStrDblAngle)
				&& !(varstr instanceof MoiStrDblGain)
				&& !(varstr instanceof MoiStrDblLength)
				&& !(varstr instanceof MoiStrLongBytes)
				)
				mnu.setEnabled(false);
			}
        pmnu.add(mnu=new MuiMenuItem(null,xMesgTip,eMesgTip));
		mnu.setEnabled(tiptext()!=null);
        //mode selections
        pmnu.addSeparator();
        boolean enableSelect=myMode.mode==MODEENTRY && myMode.submode==SUBMODEKEYENTRY;
        MuiCheckboxMenuItem cmnu;
        pmnu.add(cmnu=new MuiCheckboxMenuItem(this,xMesgKeyEntry,eMesgKeyEntry,enableSelect));
		cmnu.setEnabled(!btnPressed);
		if ((options&NOSCROLLPAD)==0)
			{
	        enableSelect=myMode.mode==MODEENTRY && myMode.submode==SUBMODESCROLLPAD;
			boolean allowScrollpad=myMode.varcons!=null
				&& myMode.mode!=MODEINCDEC
				&& active;
	        pmnu.add(cmnu=new MuiCheckboxMenuItem(this,xMesgScrollPad,eMesgScrollPad,enableSelect));
			cmnu.setEnabled(allowScrollpad && !btnPressed);
			}
		if (MuiStyle.allowNumberBrowse())
			{
			enableSelect=myMode.mode==MODEINCDEC;
			// Set Inc/Dec needs buttons, an inc/dec object with an adjustment, an active field,
			// and a mode other than step mode.
			boolean badinit=false;
			if (btn==null) badinit=true;
			if (myMode.varincdec==null
				|| myMode.varincdec.theAdjustment(keyMode.varstr,keyMode.var)==null)
				badinit=true;
			if (!active) badinit=true;
			if (myMode.mode==MODEINCDEC) badinit=true;
	        pmnu.add(cmnu=new MuiCheckboxMenuItem(
	        	this,xMesgSetIncDec,eMesgSetIncDec,
	        	enableSelect));
			cmnu.setEnabled(!badinit && !btnPressed);
			}
		if (MuiSystem.theBlackBoard!=null)
			{
			// Option bit 0x100 blocks the items that write to the blackboard (Dst and Put), and
			// 0x200 those that read (Src and Get). With both set, no blackboard items appear.
			if ((options&0x300)!=0x300)
				{
				Menu pmnu2=pmnu;
				if (isLinux)
					{
		    		pmnu2=new Menu(xMesgBB);
		    		pmnu.add(pmnu2);
					}
				// A field may send or receive but not both. Dst needs no receiving cell, Src needs
				// no sending cell, and Get needs neither.
				final boolean noXmt=
					(bbXmtMode!=null && ((RefInt)bbXmtMode.var).get()!=MuiSystem.theBlackBoard.notACell()
					?false:true);
				final boolean noRcv=
					(bbRcvMode!=null && ((RefInt)bbRcvMode.var).get()!=MuiSystem.theBlackBoard.notACell()
					?false:true);
		        pmnu2.add(cmnu=new MuiCheckboxMenuItem(
		        	this,xMesgBBDst,eMesgBBDst,
		        	myMode.mode==MODEBBXMT));
				cmnu.setEnabled((options&0x100)!=0x100 && noRcv && !btnPressed);
		        pmnu2.add(cmnu=new MuiCheckboxMenuItem(
		        	this,xMesgBBSrc,eMesgBBSrc,
		        	myMode.mode==MODEBBRCV));
				cmnu.setEnabled((options&0x200)!=0x200 && noXmt && !btnPressed);
		        pmnu2.add(cmnu=new MuiCheckboxMenuItem(
		        	this,xMesgBBPut,eMesgBBPut,
		        	myMode.mode==MODEBBPUT));
				cmnu.setEnabled((options&0x100)!=0x100 && !btnPressed);
		        pmnu2.add(cmnu=new MuiCheckboxMenuItem(
		        	this,xMesgBBGet,eMesgBBGet,
		        	myMode.mode==MODEBBGET));
				cmnu.setEnabled((options&0x200)!=0x200 && noRcv && noXmt && !btnPressed);
				}
			}
		//add mode's format and inc/dec items
        pmnu.addSeparator();
		// The displayed mode adds its format items and, if it has one, its inc/dec items. Both are
		// enabled only in key entry with no edit in progress.
		myMode.varstr.buildMenuOption(null,this,myMode.var,pmnu,true,
			myMode.mode==MODEENTRY && !btnPressed);
		if (myMode.varincdec!=null)
			{
			myMode.varincdec.buildMenuOption(null,this, myMode.var, pmnu, null, true,
				myMode.mode==MODEENTRY && !btnPressed,false);
			}
		pmnu.addSeparator();
		pmnu.add(mnu=new MuiMenuItem(null,MuiTextField.xMesgCut,MuiTextField.eMesgCut));
		mnu.setEnabled(txt.isCutable() && active);
		pmnu.add(mnu=new MuiMenuItem(null,MuiTextField.xMesgCopy,MuiTextField.eMesgCopy));
		mnu.setEnabled(txt.isCopyable());
		pmnu.add(mnu=new MuiMenuItem(null,MuiTextField.xMesgPaste,MuiTextField.eMesgPaste));
		mnu.setEnabled(txt.isPasteable() && active);
		pmnu.add(mnu=new MuiMenuItem(null,MuiTextField.xMesgDelete,MuiTextField.eMesgDelete));
		mnu.setEnabled(txt.isDeleteable() && active);
        pmnu.addSeparator();
		pmnu.add(new MuiMenuItem(xMesgCancel));
        add(pmnu);
        if (source.equals(btn))
        	pmnu.show(btn,0,0);
			else
        	pmnu.show(txt,0,0);
		}
	
	// set the pot's ticks from the constraint's range
	private void sendPotTicks(MuiNumPotLH pot)
		{
		// The ticks span the constraint's range. -MAX and MAX are fixed by the constraint to its
		// two ends, then converted to display units by appValue.
		if ((options&AUTOPOTTICKS)==0) return;
		if (pot==null) return;
		MoiConstraint varcons;
		MoiStr varstr;
		String suffix;
		synchronized (this)
			{
			varcons=keyMode.varcons;
			varstr=keyMode.varstr;
			suffix=keyMode.suffix;
			}
		if (varcons==null) return;
		if (varcons instanceof MoiConstraintDbl)
			{
			RefDblVar varaux=new RefDblVar(-Double.MAX_VALUE);
			varcons.fix(varstr,varaux);
			varstr.appValue(varaux,varaux);
			double minval=varaux.get();
			varaux=new RefDblVar(Double.MAX_VALUE);
			varcons.fix(varstr,varaux);
			varstr.appValue(varaux,varaux);
			double maxval=varaux.get();
			suffix=getSuffixForPot(suffix,varcons,varstr);
			pot.setTicksHeuristic(minval,maxval,0,suffix,varstr,varcons,0.0,0.0);
			}
		if (varcons instanceof MoiConstraintLong
			|| varcons instanceof MoiConstraintLongBit)
			{
			RefLongVar varaux=new RefLongVar(Long.MIN_VALUE);
			varcons.fix(varstr,varaux);
			varstr.appValue(varaux,varaux);
			long minval=varaux.get();
			varaux=new RefLongVar(Long.MAX_VALUE);
			varcons.fix(varstr,varaux);
			varstr.appValue(varaux,varaux);
			long maxval=varaux.get();
			suffix=getSuffixForPot(suffix,varcons,varstr);
			pot.setTicksHeuristic(minval,maxval,0,suffix,varstr,varcons,0.0,0.0);
			}
		pot.setIndex(keyMode.varcons.scrollRangeToDomain(
			keyMode.varstr,keyMode.var));
		}

//====== ScrollPad
	private final int SPLeftIndent=5;
	private final int SPRightIndent=10;
    private Dimension SPsize;
    
// show the scroll pad position
	private void sendScrollPad()
    	{
    	if (myMode.submode!=SUBMODESCROLLPAD) return;
		synchronized (keyMode)
			{
			// The pad spans the field width less 5 pixels on the left and 10 on the right.
			// Example: a width of 115 gives 100 pixels, and a value in the middle of the scroll
			// domain puts the mark at 5+50=55.
			int max=SPsize.width-SPLeftIndent-SPRightIndent;
			int min=keyMode.varcons.getScrollDomainMin(keyMode.varstr,keyMode.var);
			int maxd=keyMode.varcons.getScrollDomainMax(keyMode.varstr,keyMode.var);
			if (max>0 && min!=maxd && keyMode.varcons.isScrollRange(
					keyMode.varstr,keyMode.var))
				{
				double fractloc=(keyMode.varcons.scrollRangeToDomain(
					keyMode.varstr,keyMode.var)-min)/(double)(maxd-min);
				txt.setScrollPad(true,(int)(fractloc*max+SPLeftIndent),active);	
				}
				else
				{
				// The mark is -1 when the domain is empty, the pad has no width, or the value is
				// outside the scroll range.
				txt.setScrollPad(true,-1,active);	
				}	
			}
    	}
		
// read the click; return true if a scroll occurred
	private boolean sendScrollPadClick(int x,boolean isfinal)
		{
		if (!active) return false;
		if (myMode==keyMode && (!active?appear0:appear1)==5)
			{
        	MuiStyle.allowBeepOnInputReject();
        	return false;
			}
    	if (!isfinal)
    		{
	    	// Clicks inside the left or right indent are ignored.
	    	if (x<SPLeftIndent || x>SPsize.width-SPRightIndent)
	    		{
	    		return false;
	    		}
			synchronized (keyMode)
				{
		    	if (keyMode.varcons.getScrollDomainMin(keyMode.varstr,keyMode.var)
		    	==keyMode.varcons.getScrollDomainMax(keyMode.varstr,keyMode.var)
		    	|| !keyMode.varcons.isScrollRange(keyMode.varstr,keyMode.var)
		    	)
		    		{
		    		return false;
		    		}
		    	txt.setScrollPad(true,x,active);	
				// This is the inverse of sendScrollPad. With width 115 and domain 0..200, x 55
				// gives (50/100)*200+0 = 100.
				double updval=(double)(x-SPLeftIndent)/(SPsize.width-SPRightIndent-SPLeftIndent)
					*(keyMode.varcons.getScrollDomainMax(keyMode.varstr,keyMode.var)
					-keyMode.varcons.getScrollDomainMin(keyMode.varstr,keyMode.var))
					+keyMode.varcons.getScrollDomainMin(keyMode.varstr,keyMode.var);
				keyMode.varcons.scrollDomainToRange(keyMode.varstr,keyMode.var,(int)updval);	
				fixSetVar(true,true);
				}
			// With DELAYSCROLL, mask 29 only moves the scrollbar and pot during the drag. The
			// final call on release then sends mask 16, which adds the blackboard, script and
			// notify steps once.
			if ((options&DELAYSCROLL)!=0)
        		sendVar(29);
        		else
        		sendVar(NOSP);
			return true;
    		}
    		else
    		{
			// This is the final call from a release or exit. With DELAYSCROLL the deferred update
			// (mask 16) goes out now; without it the updates were already sent during the drag.
			if ((options&DELAYSCROLL)!=0)
        		sendVar(NOSP);
    		}	
    	return false;
		}

	public Graphics getGraphics()
		{
		if (MuiAWT.isDisplayFrozen())
			return null;
		else
			return super.getGraphics();
		}
		
	public void paint(Graphics g)
		{
		super.paint(g);
		// The label is drawn here only when no label component exists. The focus underline is
		// dotted, one pixel in every two.
		if (lab==null && label!=null)
		    {
		    g.setColor(MuiStyle.labelColor(this,active,!active?appear0:appear1));
	        if (!MuiStyle.accessibleDefaultFonts) g.setFont(labelFont);
		    g.drawString(label,labelx,labely);
			if (txt.hasFocus())
				{
				for (int i=labelx;i<labelx+labelwidth;i+=2)
					g.drawLine(i,labely+1,i,labely+1);
				}
		    }
		}

//====== scrollbar changes
	public void adjustmentValueChanged(AdjustmentEvent e)
		{
		tipCancel();
		int curval=e.getValue();
		if (curval>32768 && curval<=65535)
			{
			curval=0-(65536-curval);
			theScroll.setValue(curval);
			}
		synchronized (keyMode)
			{
			keyMode.varcons.scrollDomainToRange(keyMode.varstr,keyMode.var,curval);	
			fixSetVar(true,true);
			}
		sendVar(NOSB);
		}
	public MuiScrollbar getScrollbar()
        {
        return theScroll;
        }
	public MuiNumPotLH getScrollPot()
        {
        return thePot;
        }
	public MuiNumButtons getButtons()
        {
        return btn;
        }
        	    
//====== handle scrollbar key actions
	public void applyScrollbarKey(int keyCode,int mods2)
		{
		if (theScroll==null) return;
		synchronized (keyMode)
			{
			int nextval=0;

			switch (keyCode)
				{
				case KeyEvent.VK_PAGE_UP:{nextval=-theScroll.getPageIncrement();break;}
				case KeyEvent.VK_PAGE_DOWN:{nextval=theScroll.getPageIncrement();break;}
	
	        case KeyEvent.VK_LEFT:
	        case KeyEvent.VK_UP:
	        case KeyEvent.VK_KP_LEFT:
	        case KeyEvent.VK_KP_UP:
	            {
	            nextval=-theScroll.getUnitIncrement();
	            if ((mods2&2)!=0)
	                nextval=-theScroll.getPageIncrement();
	            break;
	            }
	        case KeyEvent.VK_RIGHT:
	        case KeyEvent.VK_DOWN:
	        case KeyEvent.VK_KP_RIGHT:
	        case KeyEvent.VK_KP_DOWN:
	            {
	            nextval=theScroll.getUnitIncrement();
	            if ((mods2&2)!=0)
	                nextval=theScroll.getPageIncrement();
	            break;
	            }
	        default:
	            break;
	            }
			if (nextval==0) return;
		    nextval=theScroll.getValue()+nextval;
		    // The new position is clamped to the scrollbar's minimum and maximum before it is
		    // mapped to the value.
		    nextval=Math.max(theScroll.getMinimum(),Math.min(theScroll.getMaximum(),nextval));
			if (nextval>32768 && nextval<=65535)
				{
				nextval=0-(65536-nextval);
				theScroll.setValue(nextval);
				}
			keyMode.varcons.scrollDomainToRange(keyMode.varstr,keyMode.var,nextval);	
			theScroll.setValue(nextval);
			fixSetVar(true,true);
			}
		sendVar(NOSB);
		}
		        
//====== handle incr/decr key actions
/**
* handle key events that are from the keyboard.
* @param keyCode from KeyEvent.VK_
* @param mods2 modifiers; bit 2 steps by 5
*/
	public void applyIncDecKey(int keyCode,int mods2)
		{
		int numsteps=0;
		boolean isUp=true;
		switch (keyCode)
			{
			// Unlike applyScrollbarKey, up and right increase here. The page keys, and arrows with
			// mods2 bit 2, take five steps.
			case KeyEvent.VK_PAGE_UP:{isUp=true;numsteps=5;break;}
			case KeyEvent.VK_PAGE_DOWN:{isUp=false;numsteps= 5;break;}
	
	        case KeyEvent.VK_LEFT:
	        case KeyEvent.VK_DOWN:
	        case KeyEvent.VK_KP_LEFT:
	        case KeyEvent.VK_KP_DOWN:
				{
				isUp=false;numsteps=1;
				if ((mods2&2)!=0) numsteps=5;
				break;
				}
	        case KeyEvent.VK_RIGHT:
	        case KeyEvent.VK_UP:
	        case KeyEvent.VK_KP_RIGHT:
	        case KeyEvent.VK_KP_UP:
	            {
				isUp=true;numsteps=1;
				if ((mods2&2)!=0) numsteps=5;
	            break;
	            }
	        default: return;
	        }
    	synchronized (keyMode)
    		{
    		// The steps are applied without fixing in between, and the constraint fixes the result
    		// once after all of them.
    		if (keyMode.varincdec==null) return;
	    	while (numsteps-->0)
	    		keyMode.varincdec.doIncDec(keyMode.varstr,keyMode.var,isUp);
			fixSetVar(true,true);
    		}
		// Mask 0 sends to every consumer, including the script and the notifee.
		sendVar(0);
		}
		        
//====== a blackboard cell was evaluated into the variable
	public boolean cellEvaluated(int j,RefObj obj,String name,boolean put2bb)
		{
		// Returns false when inactive, so the value is not taken. With appearance 5 it answers
		// true but leaves the value unchanged.
		if (!active) return false;
		if ((!active?appear0:appear1)==5)
			{ return true; }
		if (modeEvalObj(keyMode,obj,name))
			{
			fixSetVar(true,true);
			// Mask 4 skips the script recorder.
			sendVar(NOSR);
			return true;
			}
		return false;
		}
    
//====== scripting
	/**
	* Post scriptsnap record to the script recorder.
	* @param sc the ScriptRecorder to use
	* @param flags 116 posts the long label, value text and suffix
	*/	
	public void scriptSnap(MuiScriptRecorder sc,int flags)
		{
		if (flags==116)
			{
			Mode mode=keyMode;
			sc.post(this,
				longLabel,
				StringX.sub0string(scriptLabel),
				mode.var,
				mode.varstr.valueStr(mode.var),
				textSuffix(mode,116));
			}
			else
			sc.post(this,codeMuiNumInput,StringX.sub0string(scriptLabel),keyMode.var);
		}
	
	/**
	* Apply a script command to this item.
	* @param what kind of item
	* @param named name of item
	* @param fudge how to compare the name
	* @param any additional Objects
	* @param howmany how many objects are in any
	* @return -2 if not this item, -1 if error, 0 if inactive, 1 successful.
	*/
	public int applyToComponent(String what,String named,int fudge,Object[] any,int howmany)
		{
		// The kind of command is chosen by howmany and by any[1]. One value sets the value,
		// several non-string values set an array, and a string in any[1] names a command applied
		// to any[0].
		if (!what.equals(codeMuiNumInput))
			return MuiScriptListener.NOTME;
		if (!StringX.sub0fudgeEquals(named,scriptLabel,fudge))
			return MuiScriptListener.NOTME;

		if (howmany<1)
			return MuiScriptListener.BADOBJ;
			else
		if (howmany==1)
			{
			if (!active) return MuiScriptListener.INACTIVE;
			if ((!active?appear0:appear1)==5)
				{return MuiScriptListener.APPLIED; }
			if (modeEvalObj(keyMode,any[0],null))
				{
				fixSetVar(true,true);
				sendVar(NOSR);
				return MuiScriptListener.APPLIED;
				}
				else
				return MuiScriptListener.BADOBJ;
			}
			else
		if (howmany>1 && !(any[1] instanceof RefString))
			{
			if (!active) return MuiScriptListener.INACTIVE;
			if ((!active?appear0:appear1)==5)
				{return MuiScriptListener.APPLIED; }
			if (modeEvalObjs(keyMode,any,howmany))
				{
				fixSetVar(true,true);
				sendVar(NOSR);
				return MuiScriptListener.APPLIED;
				}
				else
				return MuiScriptListener.BADOBJ;
			}
			else
		if (howmany>1 && any[1] instanceof RefString)
            {
            // For IncDecNum, any[0] must be a non-empty string. A leading + steps up and anything
            // else steps down.
            if (((RefString)any[1]).get().equals(codeIncDecNum))
				{
				if (!(any[0] instanceof RefString)
					|| ((RefString)any[0]).get().length()<1)
					return MuiScriptListener.BADOBJ;
				if (!active) return MuiScriptListener.INACTIVE;
				if ((!active?appear0:appear1)==5)
					{
					return MuiScriptListener.APPLIED; 
					}
				initIncDec();
				if (keyMode.varincdec!=null)
					{
					synchronized (keyMode)
						{
						keyMode.varincdec.doIncDec(keyMode.varstr,keyMode.var,
							((RefString)any[0]).get().charAt(0)=='+');
						}
					fixSetVar(true,true);
					sendVar(NOSR);
					}
				return MuiScriptListener.APPLIED;
				}
			else if (((RefString)any[1]).get().equals(codeDinc))
				{
				if (!active) return MuiScriptListener.INACTIVE;
				initIncDec();
				if (dincMode==null) return MuiScriptListener.BADOBJ;
				if (modeEvalObj(dincMode,any[0],null))
					{
					modeFixSetVar(dincMode);
					return MuiScriptListener.APPLIED;
					}
					else
					return MuiScriptListener.BADOBJ;
				}
            if (MuiSystem.theBlackBoard!=null)
                {
                if (((RefString)any[1]).get().equals("BBWrite"))
                    {
    				initBB();
					// BBWrite writes the key value once to the named cell and does not change the
					// displayed mode.
					try	{	bbPutMode.varstr.strValue(((RefString)any[0]).get(),bbPutMode.var);
						if (((RefInt)bbPutMode.var).get()!=MuiSystem.theBlackBoard.notACell())
							MuiSystem.theBlackBoard.setCell(
								((RefInt)bbPutMode.var).get(),
								parentWindowOf(),
								StringX.sub0string(scriptLabel),
								keyMode.var,
								keyMode.varstr.valueStr(keyMode.var));
						return MuiScriptListener.APPLIED;
						}
    				catch (NumberFormatException e) {}	
    				catch (IllegalArgumentException e) {}
    				return MuiScriptListener.BADOBJ; 
                	}	
                if (((RefString)any[1]).get().equals("BBRead"))
                    {
    				initBB();
					try	{bbGetMode.varstr.strValue(((RefString)any[0]).get(),bbGetMode.var);
						if (((RefInt)bbGetMode.var).get()!=MuiSystem.theBlackBoard.notACell())
							MuiSystem.theBlackBoard.readCell(this,((RefInt)bbGetMode.var).get());
						return MuiScriptListener.APPLIED;
						}
    				catch (NumberFormatException e) {}	
    				catch (IllegalArgumentException e) {}
    				return MuiScriptListener.BADOBJ; 
                	}	
                if (((RefString)any[1]).get().equals("BBSrc"))
					{
					initBB();
					// BBSrc and BBDst register the cell without posting to the script.
					if (setupBB(bbRcvMode,((RefString)any[0]).get(),false))
						{
						modeFixSetVar(bbRcvMode);
						return MuiScriptListener.APPLIED;
						}
					return MuiScriptListener.BADOBJ;
					}
                if (((RefString)any[1]).get().equals("BBDst"))
					{
					initBB();
					if (setupBB(bbXmtMode,((RefString)any[0]).get(),false))
						{
						modeFixSetVar(bbXmtMode);
						return MuiScriptListener.APPLIED;
						}
					return MuiScriptListener.BADOBJ;
					}
                }
            if (any[0] instanceof RefString)
            	{
            	if (((RefString)any[1]).get().equals(codeFormat))
	            	{
					boolean newConstraints=false;
					synchronized (keyMode)
						{
						// For Format, the item text in any[0] is applied as a checked menu item,
						// first to the format and otherwise to the inc/dec object. The result is
						// -1 if neither takes it.
						newConstraints=keyMode.varstr.processMenuOption(keyMode.var,
							new MuiCheckboxMenuItem(null,((RefString)any[0]).get(),true),
							new RefBoolVar(true));//on
						}
					if (newConstraints)
						{
						sendTextSuffix();
				        modeFixSetVar(keyMode);
						if ((options&NOTIFYFORMAT)!=0 && notifee!=null)				
							notifee.muiAction(
								(Object)this,//source
								keyMode.var.clone(),//arg
								null);//extra
						//update pot ticks, scrollpad
						sendPotTicks(thePot);
						sendScrollPad();
						return MuiScriptListener.APPLIED;
						}
						else
						{
						synchronized (keyMode)
							{
		    				if (keyMode.varincdec!=null)
								{
								newConstraints=keyMode.varincdec.processMenuOption(keyMode.var,
									new MuiCheckboxMenuItem(null,((RefString)any[0]).get(),true),
									new RefBoolVar(true));//on
								}
							}
						if (newConstraints)
							{
							return MuiScriptListener.APPLIED;
							}
							else
							return MuiScriptListener.BADOBJ;
						}
					}
	            }
			return MuiScriptListener.BADOBJ;
			}
		return MuiScriptListener.BADOBJ;
		}	  
	        
/* Dialog for entering a value or an expression in a large field */
class LargeDialog extends MuiDialog implements MuiInputee,ComponentListener
	{
	/**
	 * This dialog edits one Mode's value in a field three times as wide as the parent's. In
	 * expression mode the text is evaluated first. An accepted value goes back through
	 * parent.muiAction with this dialog as the source.
	 */
	private MuiNumInput parent;
	private MuiTextField txt;
	private MuiStdBtn btn_std;
	private boolean expression;
	private boolean active;
	private java.awt.Label lab_varcons=null;
	protected Mode mode;
	
    private MuiTextArea txt_tip=null;
    private String tip=null;

	public LargeDialog(
		MuiFrame frame, 
		MuiNumInput parent,
		Frase label,String scriptLabel,
		Mode mode,
		String field0val,//initial text
		boolean active,int appear,boolean expression)
		{
		super(frame,label,scriptLabel,true,100);
		this.parent=parent;
		this.mode=mode;
		this.expression=expression;
		this.active=active;
   		if (!MuiStyle.accessibleDefaultFonts) setFont(MuiStyle.largeLabelFont());
		txt=new MuiTextField(this,field0val,parent.txt.getColumns()*3);
		txt.setPrefix(mode.prefix);
		btn_std=new MuiStdBtn(this,10,1792);
		btn_std.setEnabled(MuiStdBtn.OK,active);
        // set units textfield's suffix
        String newstr="";
		String cat=mode.varstr.baseStr(mode.var);
        if (cat.length()!=0 && !cat.startsWith(MoiStrLong.xMesgBases))
       		newstr=newstr+" ("+cat+")";
		if (mode.suffix.length()!=0)
			newstr=newstr+" ("+mode.suffix+")";
		txt.setSuffix(newstr);
   		if (!MuiStyle.accessibleDefaultFonts) txt.setFont(MuiStyle.largeInputFont());
		// A non-decimal long is rewritten in the style set by MuiStyle.atonumFormat, always with
		// an initial digit, so the expression text can be read. Text that does not parse is left
		// as typed.
		if (expression && mode.varstr instanceof MoiStrLong
			&& ((MoiStrLong)mode.varstr).base!=10)
			{
			MoiStrLong lmsl=(MoiStrLong)((MoiStrLong)mode.varstr).clone();
			lmsl.setParseShow0x(MuiStyle.atonumFormat,MuiStyle.atonumFormat);
			lmsl.setAlwaysShowInitialDigit(true);
			try {txt.mysetText(lmsl.valueStr(mode.varstr.strValue(txt.mygetText())));}
			catch (NumberFormatException e) {}
			catch (IllegalArgumentException e) {}
			}
		if (mode.varcons!=null)
			lab_varcons=new java.awt.Label(
				mode.varcons.getDescription(mode.var,mode.varstr),
				java.awt.Label.CENTER);
		tip=parent.tiptext();
		if (tip!=null)
			{
			txt_tip=
				new MuiTextArea(
				null,
				"",
				1,
				MuiStyle.intWidth,
				false,
				3);
			txt_tip.addComponentListener(this);
			}
		swingSetLayout(new BorderLayout());
		swingAdd("North",new MuiBorderPanel(
			lab_varcons,
			null,
			txt,
			null,
			new java.awt.Label(" ")));
		if (txt_tip!=null)
			swingAdd("Center",txt_tip);
		swingAdd("South",new MuiBox1(
			null,
			"",
			btn_std,
			3407872));
		pack();
		if (txt_tip!=null)
			layoutTip();
		setDefaultLocation();
		setLocationAbove(parent);
		setVisible(true);
		}

	private void layoutTip()
		{
		// The tip is wrapped to the area's width less one and a half scroll corners. A corner 16
		// pixels wide takes 24 pixels off.
		int wid=Math.max(0,txt_tip.getSize().width-
			(WinPeer.scrollCornerDim.width+
			WinPeer.scrollCornerDim.width/2));
		FontMetrics fm=Toolkit.getDefaultToolkit().getFontMetrics(txt_tip.getFont());
		String[] roffed=Frase.toStrings(
			Frase.roff(fm,wid,new Frase(tip),8*fm.charWidth(' '),""));
		txt_tip.mysetText(StringX.deparse(roffed,"\n"));
		}
			
	private void ok()
		{
		Object putval;
		if (expression)
			{
			RefFlintVar result=new RefFlintVar(0L);
			// A negative result from the evaluator leaves the dialog open with its text unchanged.
			if (MuiPeer.algexpfton(
					(MuiStyle.atonumFormat==98)
					?StringX.replace(txt.mygetText(),MoiStrLong.xMesgBases.trim(),"base")
					:txt.mygetText(),
					result,
					MuiStyle.atonumFormat
					)<0)
				{
				return;
				}
			// An integer result is shown as a long. A fractional result is shown as a double, or
			// as its long value when the format does not accept that text.
			if (result.isInt())
				txt.mysetText(Long.toString(result.getLong()));
				else
				{
				// fall back to the long value if the double doesn't parse
				txt.mysetText(Double.toString(result.getDbl()));
				try	{mode.varstr.strValue(txt.mygetText());
					}
	    		catch (NumberFormatException e) 
	    			{txt.mysetText(Long.toString(result.getLong())); }
	    		catch (IllegalArgumentException e) 
	    			{txt.mysetText(Long.toString(result.getLong())); }
				}
			// For non-decimal long formats the result is shown again in the field's own format.
			// Text that then fails to parse leaves the dialog open.
			if (mode.varstr instanceof MoiStrLong
				&& ((MoiStrLong)mode.varstr).base!=10)
				{
				MoiStrLong lmsl=(MoiStrLong)((MoiStrLong)mode.varstr).clone();
				lmsl.setParseShow0x(MuiStyle.atonumFormat,MuiStyle.atonumFormat);
				lmsl.setAlwaysShowInitialDigit(true);
				try {txt.mysetText(mode.varstr.valueStr(lmsl.strValue(txt.mygetText())));}
				catch (NumberFormatException e) {return;}
				catch (IllegalArgumentException e) {return;}
				}
			}
		// The constraint label is reset to normal before each try, and it turns to the warning
		// colour when the value is not accepted.
		if (lab_varcons!=null)
			lab_varcons.setForeground(MuiStyle.foreColor);
		try {
			String valstr=txt.mygetText();
			boolean doasisay=false;
			valstr=valstr.trim();
			// A trailing DOASISAY, in any letter case, bypasses the constraint check. It is then
			// passed as extra so the parent stores the value without fixing it.
			if (valstr.toUpperCase().endsWith(codeDoAsISay))
				{
				valstr=valstr.substring(0,valstr.length()-codeDoAsISay.length());
				doasisay=true;
				}
			putval=mode.varstr.strValue(valstr);
	        if (mode.varcons==null || mode.varcons.OK(putval)
	        	||doasisay)
	           	{
	       		parent.muiAction(
	       			this,
					putval,
					doasisay?codeDoAsISay:null);
	    		dispose();
	    		}
			}
		catch (NumberFormatException e) {}
		catch (IllegalArgumentException e) {}
		if (lab_varcons!=null)
			lab_varcons.setForeground(MuiStyle.warnhighlightColor);
    	}
		
	public void muiAction(Object source,Object arg,Object note)
		{
		// Key events from the field are ignored. Any other field action commits the value, but
		// only when the dialog is active.
		if (source.equals(txt) && arg instanceof KeyEvent) return;
		if (source.equals(txt) && active)
			{
	        ok();
			}
		if (source.equals(btn_std) && arg instanceof Integer)
			switch (((Integer)arg).intValue())
				{
				case MuiStdBtn.CANCEL:
					{
					dispose();
					break;
					}
				case MuiStdBtn.OK:
					{
	        		ok();
					break;
					}
				default: {}
				}
		}

	public void componentResized(ComponentEvent e)
		{
		if (txt_tip!=null)
			layoutTip();
		}
	public void componentMoved(ComponentEvent e)
		{}
	public void componentShown(ComponentEvent e)
		{}
	public void componentHidden(ComponentEvent e)
		{}

	}

}
