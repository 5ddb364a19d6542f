/*
 * Edits an ImageFormatParms object through a panel of controls for the file's date, the date
 * source, a date and time comment, which capture-setting groups to add, and the I/O buffer size.
 * Each user change reaches muiAction, which copies every control's value back into parms, rebuilds
 * the date comment's formatter and recomputes which controls are enabled, then refreshes the date
 * and the added-settings text. The last enable state is kept in active, appear and commentAppear
 * so that setMuiDisable can reapply it after any change. An optional daemon thread, started by
 * startrun, refreshes the current-time date and the settings text once a second until stoprun
 * clears its flag, interrupts it and joins it. Subclasses can supply date styles through
 * buildDateStyle and dateSyleToFormat, which here add no items and return the stored format.
 */
import java.text.DateFormat;

class ImageFormatSavePanel extends MuiPanel implements MuiInputee,Runnable
{
/*****************************************************************************/
protected MuiDoxInput dox_fileDate;
protected MuiDoxInput dox_dateSource;
protected ImageFormatParms parms;
protected MuiNumInput ni_date;
protected MuiDoxInput dox_dateStyle;
protected MuiLostInput lst_dateFormat;
protected MuiTextInput txt_addCamSettings;
protected MuiTextInput txt_addCamStatus;
protected MuiTextInput txt_addCamInfo;
protected MuiTextInput txt_addTTGSettings;
protected MuiTextInput txt_addADCSettings;
protected MuiTextInput txt_addACASettings;
protected MuiGOnInput gon_addSettings;
protected MuiNumInput ni_bufiosize;
protected MuiOnInput on_bufiodefault;
/**
 * Worker thread created by startrun and reset to null by stoprun; volatile so the UI thread and
 * the worker see the same reference.
 */
protected volatile Thread thrd                                 =null;
/**
 * Loop condition of run; cleared by stoprun before the interrupt, so the loop also ends when the
 * interrupt arrives outside sleep.
 */
protected volatile boolean thrdflag                            =false;
/**
 * Last arguments given to setActive, kept so that setMuiDisable can reapply them after each input
 * change.
 */
protected boolean active                                       =true;
protected int appear                                           =0;
protected int commentAppear                                    =0;
/**
 * May be null, and then every added-settings item is disabled and every settings text is blank.
 */
protected ImageFileCaptureParameters captureParameters=null;
/*****************************************************************************/
public ImageFormatSavePanel(ImageFormatParms parms)
{
// Only parms is set, and every control field stays null.
this.parms=parms;
}//ImageFormatSavePanel
/*****************************************************************************/
public ImageFormatSavePanel(ImageFormatParms parms,String prefix,String format,
			    ImageFileCaptureParameters captureParameters,String caption)
{
// The one caption is passed as both qcaption, used in the shown labels, and acaption, used in the
// prefixed keys.
this(parms,prefix,format,captureParameters,caption,caption);
}//ImageFormatSavePanel
/*****************************************************************************/
public ImageFormatSavePanel(ImageFormatParms parms,String prefix,String fformat,
			    ImageFileCaptureParameters captureParameters,String qcaption,String acaption)
{
super();
this.captureParameters=captureParameters;
this.parms            =parms;
MoiFrases frases=new MoiFrases(getClass());
// A format string containing "Narrow" shrinks the date comment field to two thirds of
// MuiStyle.strWidth.
boolean narrow=(fformat.indexOf("Narrow")>=0);
// Each choice control is bound to a RefIntVar seeded from parms and is read back into parms by
// getMuiInput; fixVar is called only after all items are added.
dox_fileDate=new MuiDoxInput(this,new RefIntVar(parms.fileDate),-1,true,0);
dox_fileDate.addHead(frases,"Set File's Date&Time to:",0,true);
dox_fileDate.addItem(frases,"Date&Time Saved",prefix+"Set File Date&Time to Date&Time Saved",119,true);
dox_fileDate.addItem(frases,"Image's Date&Time Stamp",prefix+"Set File Date&Time to Image's Date&Time Stamp",115,true);
dox_fileDate.fixVar();
dox_dateSource=new MuiDoxInput(this,new RefIntVar(parms.dateSource),-1,true,0);
// The codes 99, 101 and 100 given here are the values that setDate and setActive test in
// parms.dateSource.
dox_dateSource.addItem(frases,"Current Date&Time",prefix+"Date&Time Source: Current Date&Time",99,true);
dox_dateSource.addItem(frases,"Edit Date&Time",prefix+"Date&Time Source: Edit Date&Time",101,true);
dox_dateSource.addItem(frases,"Image's Date&Time Stamp",prefix+"Date&Time Source: Image's Date&Time Stamp",100,true);
dox_dateSource.fixVar();
// The value is a two-element long array; setDate puts a millisecond time in the first element and
// zero in the second, and the formatter comes from dateSyleToFormat.
ni_date=new MuiNumInput(this,frases,"Date&Time Comment",prefix+"Date/Time Comment"+"\000"+prefix+"Date&Time Comment",
			new RefLongsVar(new long[2]),
			new MoiConstraintDate(),new MoiStrDateX(dateSyleToFormat(parms.dateStyle),true,false),null,
			narrow?(MuiStyle.strWidth*2/3):MuiStyle.strWidth,false,3|32);
dox_dateStyle=new MuiDoxInput(this,new RefIntVar(parms.dateStyle),-1,true,0);
lst_dateFormat=new MuiLostInput(this,new RefObjectVar(parms.dateFormat),frases,"Date & Time Format",null,MuiStyle.strWidth,true,32);
// Runs after both dox_dateStyle and lst_dateFormat exist, so that an override can fill them in.
buildDateStyle(parms,frases,prefix);
// Each item maps a label to one bit of parms.addSettings: 8 for all capture and adjust settings, 1
// camera settings, 4 trigger and timing generator, 2 A-D converter, 16 camera status, 32 camera
// info.
gon_addSettings=new MuiGOnInput(this,new RefIntVar(parms.addSettings),true,48);
gon_addSettings.addItem(frases,qcaption+": All Capture & Adjust Settings",prefix+acaption+": All Capture & Adjust Settings",8,8,true);
gon_addSettings.addItem(frases,qcaption+": Camera Settings",prefix+acaption+": Camera Settings",1,1,true);
gon_addSettings.addItem(frases,qcaption+": Trig. & Timing Gen. Settings",prefix+acaption+": Trig. & Timing Gen. Settings",4,4,true);
gon_addSettings.addItem(frases,qcaption+": A-D Converter Settings",prefix+acaption+": A-D Converter Settings",2,2,true);
gon_addSettings.addItem(frases,qcaption+": Camera Status",prefix+acaption+": Camera Status",16,16,true);
gon_addSettings.addItem(frases,qcaption+": Camera Info",prefix+acaption+": Camera Info",32,32,true);
// The six text fields only show the captured settings text for their bit; setActive never makes
// them editable and setAddSettings fills them.
txt_addCamSettings=new MuiTextInput(this,frases,"",prefix+acaption+": Camera Settings Added",
				    new RefStringVar(""),new MoiStrTextHex(1,97),MuiStyle.strWidth/2,false,0);
txt_addCamStatus=new MuiTextInput(this,frases,"",prefix+acaption+": Camera Status Added",
				    new RefStringVar(""),new MoiStrTextHex(1,97),MuiStyle.strWidth/2,false,0);
txt_addCamInfo=new MuiTextInput(this,frases,"",prefix+acaption+": Camera Info Added",
				    new RefStringVar(""),new MoiStrTextHex(1,97),MuiStyle.strWidth/2,false,0);
txt_addTTGSettings=new MuiTextInput(this,frases,"",prefix+acaption+": Trig. & Timing Gen. Settings Added",
				    new RefStringVar(""),new MoiStrTextHex(1,97),MuiStyle.strWidth/2,false,0);
txt_addADCSettings=new MuiTextInput(this,frases,"",prefix+acaption+": A-D Converter Settings Added",
				    new RefStringVar(""),new MoiStrTextHex(1,97),MuiStyle.strWidth/2,false,0);
txt_addACASettings=new MuiTextInput(this,frases,"",prefix+acaption+": All Capture & Adjust Settings Added",
				    new RefStringVar(""),new MoiStrTextHex(1,97),MuiStyle.strWidth/2,false,0);
// The size is held between 256 and 67108864 bytes, which is 64 MiB.
ni_bufiosize=new MuiNumInput(this,frases,"","I/O Buffer Size",prefix+"I/O Buffer Size",
		       new RefIntVar(parms.bufiosize),
		       new MoiConstraintLongBit(256L,67108864L),
		       new MoiStrLongBytes(2,15,1,1),
		       new MoiIncDecLongBit(1L),MuiStyle.intWidth,true,4259840);
// While this switch is on, setActive disables ni_bufiosize.
on_bufiodefault=new MuiOnInput(this,new RefIntVar(parms.bufiodefault),-1,1,frases,"I/O Buffer Size: Default",prefix+"Default I/O Buffer Size",true,true,48);
}//ImageFormatSavePanel
/*****************************************************************************/
protected void setMuiConstraints(Object var)
{
// A null var refreshes both formatters; in that case the list's format is applied second and wins.
if ((var==null)||(var==dox_dateStyle))
    ni_date.setStr(new MoiStrDateX(dateSyleToFormat(parms.dateStyle),true,false));
if ((var==null)||(var==lst_dateFormat))
    ni_date.setStr(new MoiStrDateX(parms.dateFormat,true,false));
}//setMuiConstraints
/*****************************************************************************/
protected void setMuiDisable()
{
// Reapplies the stored state, so that enablement follows the parms values getMuiInput has just
// updated.
setActive(active,appear,commentAppear);
}//setMuiDisable
/*****************************************************************************/
public void setActive(boolean active,int appear)
{
// The comment appearance follows the general appearance.
setActive(active,appear,appear);
}//setActive
/*****************************************************************************/
public void setActive(boolean active,int appear,int commentAppear)
{
this.active       =active;
this.appear       =appear;
this.commentAppear=commentAppear;
dox_fileDate.setActive(active,appear);
dox_dateSource.setActive(active,appear);
dox_dateStyle.setActive(active,appear);
// The date comment is editable only for source 101 (edit); for source 99 (current time) its
// appearance becomes MuiStyle.styleMax(appear,3).
ni_date.setActive(active&&(parms.dateSource==101)       ,
		  (parms.dateSource==99)  ?MuiStyle.styleMax(appear,3):appear);
// A bit can be ticked only when captureParameters exists and returns non-null text for that bit.
gon_addSettings.setActive1(1 ,1 ,active&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(1 ,0)!=null),appear,appear);
gon_addSettings.setActive1(4 ,4 ,active&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(4 ,0)!=null),appear,appear);
gon_addSettings.setActive1(2 ,2 ,active&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(2 ,0)!=null),appear,appear);
gon_addSettings.setActive1(8 ,8 ,active&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(8 ,0)!=null),appear,appear);
gon_addSettings.setActive1(16,16,active&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(16,0)!=null),appear,appear);
gon_addSettings.setActive1(32,32,active&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(32,0)!=null),appear,appear);
// The appearance rises to 3 only when appear is 0, the group is available and its bit is selected;
// for example appear 0 with bit 1 set and camera settings available gives 3, otherwise appear is
// used.
txt_addCamSettings  .setActive(false,(appear==0)&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(1 ,0)!=null)&&((parms.addSettings&1 )!=0)?3:appear);
txt_addCamStatus    .setActive(false,(appear==0)&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(16,0)!=null)&&((parms.addSettings&16)!=0)?3:appear);
txt_addCamInfo      .setActive(false,(appear==0)&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(32,0)!=null)&&((parms.addSettings&32)!=0)?3:appear);
txt_addTTGSettings  .setActive(false,(appear==0)&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(4 ,0)!=null)&&((parms.addSettings&4 )!=0)?3:appear);
txt_addADCSettings  .setActive(false,(appear==0)&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(2 ,0)!=null)&&((parms.addSettings&2 )!=0)?3:appear);
txt_addACASettings  .setActive(false,(appear==0)&&(captureParameters!=null)&&(captureParameters.getCaptureParameters(8 ,0)!=null)&&((parms.addSettings&8 )!=0)?3:appear);
on_bufiodefault.setActive(active,appear);
// The size is editable only while the default switch is off.
ni_bufiosize.setActive(active&&(parms.bufiodefault==0),appear);
}//setActive
/*****************************************************************************/
protected void getMuiInput(Object var)
{
// var is ignored, so every control is read back on every change.
parms.fileDate  =dox_fileDate     .getTheVar().get();
parms.dateSource=dox_dateSource   .getTheVar().get();
parms.addSettings=gon_addSettings .getTheVar().get();
parms.bufiodefault=on_bufiodefault.getTheVar().get();
parms.bufiosize=((RefInt)ni_bufiosize.getTheVar()).get();
// The list's value is taken only when the list has items; a value that is not a DateFormat is
// skipped and the previous format is kept.
try{
if (lst_dateFormat.getItemCount()>0)
    parms.dateFormat=(DateFormat)((RefObjectVar)(lst_dateFormat.getTheVar())).get();
}catch (ClassCastException e) {}
// When a subclass has filled the style choices, the chosen style overrides the list's format
// through dateSyleToFormat.
if (dox_dateStyle.getItemCount()>0)
{
 parms.dateStyle=dox_dateStyle.getTheVar().get();
 parms.dateFormat=dateSyleToFormat(parms.dateStyle);
}//if
}//getMuiInput
/*****************************************************************************/
public void muiAction(Object src,Object var,Object arg)
{
if (src instanceof MuiInput)
    {
     // The order matters: constraints and enablement both read the parms values copied in by
     // getMuiInput.
     getMuiInput(src);
     setMuiConstraints(src);
     setMuiDisable();
    }//if
// The date value depends on the source and the format, so it is refreshed after either one
// changes.
if ((src==dox_dateSource)||(src==dox_dateStyle)||(src==lst_dateFormat)) setDate();
if (src==gon_addSettings) setAddSettings();
}//muiAction
/*****************************************************************************/
protected DateFormat dateSyleToFormat(int style)
{
// With no styles built here, every style maps to the current format.
return parms.dateFormat;
}//dateSyleToFormat
/*****************************************************************************/
protected void buildDateStyle(ImageFormatParms parms,MoiFrases frases,String prefix)
{
}//buildDateStyle
/*****************************************************************************/
protected synchronized void setDate()
{
// synchronized because both the UI thread and the worker thread call this method. Source 100
// clears the value to zeros, 99 sets it to now, and 101 keeps the user's value unless it is still
// all zero, so switching from 100 to 101 starts the edit at the current time.
if      (parms.dateSource==100)
	{long L[]={0,0}; ni_date.setVar(new RefLongsVar(L));}
 else if (parms.dateSource==99 ) 
         {long L[]={WinPeer.sysTimeMillis(),0}; ni_date.setVar(new RefLongsVar(L));}
 else if (parms.dateSource==101)
	 {long L[]=(long[])((RefLongsVar)ni_date.getTheVar()).get(); if ((L[0]==0)&&(L[1]==0)) {long N[]={WinPeer.sysTimeMillis(),0}; ni_date.setVar(new RefLongsVar(N));}}
}//setDate
/*****************************************************************************/
protected void finalize() throws Throwable
{
// Stops the worker if the panel is collected without being disposed.
stoprun();
super.finalize();
}//finalize
/*****************************************************************************/
public void     dispose()
{
stoprun();
super.dispose();
}//dispose
/*****************************************************************************/
private void stoprun()
{
thrdflag=false;
Thread thd=thrd;
// A thread cannot join itself, so the worker never waits on itself here; the null check makes
// repeated calls harmless.
if ((thd!=null)&&(thd!=Thread.currentThread()))
   {
    try{thd.interrupt();
        thd.join();
       }catch(InterruptedException e){}
    // Clearing the reference lets startrun create a new thread later.
    thrd=null;
   }//if
}//stoprun
/*****************************************************************************/
protected void startrun()
{
// At most one worker runs at a time.
if (thrd!=null) return;
thrd=new Thread(MuiSystem.theDaemonThreadGroup,this,MuiSystem.theThreadNamePrefix+"-"+"ImageFormatSave");
// As a daemon thread the worker does not keep the JVM alive.
thrd.setDaemon(true);
// The flag must be set before start, or the loop could exit at once.
thrdflag=true;
thrd.start();
}//startrun
/*****************************************************************************/
public void	run()//----------------------------------------------------------
{
// Runs at minimum priority because its work is a once-a-second display refresh.
Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
while (thrdflag)
   {try{setDates();
	setAddSettings();
	Thread.sleep(1000);
       }catch(InterruptedException e){break;}
   }//while
}//run
/*****************************************************************************/
protected void setDates()
{
// Only a current-time source changes between ticks.
if (parms.dateSource==99)
    setDate();
}//setDates
/*****************************************************************************/
protected void setAddSettings()
{
// For each group, text is fetched with MuiScriptSnapper.TICKERFORMAT2 when captureParameters
// exists and the group's bit is set; null text and unselected groups both show an empty string.
String caption;
if ((captureParameters!=null)&&((parms.addSettings&1)!=0))
   {caption=captureParameters.getCaptureParameters(1,MuiScriptSnapper.TICKERFORMAT2);
    txt_addCamSettings.setVar(new RefStringVar((caption==null)?"":caption));
   } else txt_addCamSettings.setVar(new RefStringVar(""));
if ((captureParameters!=null)&&((parms.addSettings&16)!=0))
   {caption=captureParameters.getCaptureParameters(16,MuiScriptSnapper.TICKERFORMAT2);
    txt_addCamStatus.setVar(new RefStringVar((caption==null)?"":caption));
   } else txt_addCamStatus.setVar(new RefStringVar(""));
if ((captureParameters!=null)&&((parms.addSettings&32)!=0))
   {caption=captureParameters.getCaptureParameters(32,MuiScriptSnapper.TICKERFORMAT2);
    txt_addCamInfo.setVar(new RefStringVar((caption==null)?"":caption));
   } else txt_addCamInfo.setVar(new RefStringVar(""));
if ((captureParameters!=null)&&((parms.addSettings&4)!=0))
   {caption=captureParameters.getCaptureParameters(4,MuiScriptSnapper.TICKERFORMAT2);
    txt_addTTGSettings.setVar(new RefStringVar((caption==null)?"":caption));
   } else txt_addTTGSettings.setVar(new RefStringVar(""));
if ((captureParameters!=null)&&((parms.addSettings&2)!=0))
   {caption=captureParameters.getCaptureParameters(2,MuiScriptSnapper.TICKERFORMAT2);
    txt_addADCSettings.setVar(new RefStringVar((caption==null)?"":caption));
   } else txt_addADCSettings.setVar(new RefStringVar(""));
if ((captureParameters!=null)&&((parms.addSettings&8)!=0))
   {caption=captureParameters.getCaptureParameters(8,MuiScriptSnapper.TICKERFORMAT2);
    txt_addACASettings.setVar(new RefStringVar((caption==null)?"":caption));
   } else txt_addACASettings.setVar(new RefStringVar(""));
}//setAddSettings
/*****************************************************************************/
public ImageFormatParms getImageFormatParms()
{
// Returns parms.clone() rather than the live object that the controls write into.
return (ImageFormatParms)parms.clone();
}//getImageFormatParms
/*****************************************************************************/
public Jpximfileinfo getJpximfileinfo()
{
// Returns a new default object that none of this panel's settings feed into.
return new Jpximfileinfo();
}//getJpximfileinfo
/*****************************************************************************/
}//ImageFormatSavePanel
