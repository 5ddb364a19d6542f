/*
 * Builds and runs the program's non-modal setup dialog, which views and edits global settings
 * stored as XXAP properties. The constructor creates the input widgets, each bound to a fresh
 * reference variable. It then groups them into boxes and shows those boxes as cards of a MuiCard.
 * The public constructor then calls showAndTell, which registers the dialog as a property observer
 * and fills the widgets through update. When a widget reports a change, muiAction either handles
 * it directly (directory moves, auto-start shortcuts, label editing, API preference order) or
 * copies widget values back with getMuiInput, then saves and notifies. Static helpers search,
 * create and delete Windows shortcut files so Auto Startup reflects the real startup folders.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives widget callbacks through MuiInputee.muiAction and property-change callbacks through
 * Observer.update. Those two paths form a loop: an edit writes properties and notifies, and the
 * notification reloads the widgets from the properties.
 */
class XXAPSetupDialog extends MuiDialog implements MuiInputee,Observer {
	MuiFileInput	fi_initscript;
	MuiDirInput	fi_homedir;
	MuiDirInput	fi_userdir;
	MuiDirInput	fi_tempdir;
	MuiDirInput	fi_datadir;
	MuiDirInput	fi_scriptsdir;
	MuiDirInput	fi_settingsdir;
	MuiDirInput	fi_inidir;
	MuiDirInput	fi_labelsdir;
	MuiDirInput	fi_helpdir;
	MuiTextAreaInput
			txt_custom;
	MuiTextInput		txt_version;
	MuiTextInput		txt_setup;
	MuiSMTPInput		txt_smtp;
	MuiPOPInput		txt_pop;
	/**
	 * One selector per display-API preference rank; the array length is fixed when the dialog is
	 * built from XXAP.getApiNChoices(). The layout loop, update and muiAction all index it over
	 * that same range.
	 */
	MuiDoxInput[]	dox_apimodes = new MuiDoxInput[XXAP.getApiNChoices()];
	MuiDoxInput	dox_timerapi;
	MuiOnInput	on_taskpriorityhigh;
	MuiLostInput	lst_taskpriority;
	MuiListInput	lst_drivasstproxy;
	MuiListInput	lst_apiNthread;
	MuiNumInput	ni_timerperiod;
	MuiOnBtnInput	on_labelsxlate,on_labelstest;
	MuiOnBtnInput	on_labelsask;
	MuiOnInput	on_savesettings,on_loadsettings,on_initmessages;
	MuiOnInput	on_deletesettings,on_tooltask,on_minimizetask,on_autostartuser,on_autostartall;
	MuiOnInput	on_multipletask;
	MuiOnInput	on_autostartdelay,on_autowindowdrag,on_autoscreensaver,on_autopowersaver;
	MuiButton	btn_labeledit,btn_changesetup,btn_emailfromreg,btn_download,btn_upgradekey;
	MuiBoxN	box_startend,box_preset,box_email,box_custom,box_intl,box_api;
	MuiPanel	pan_startend,pan_startend0;
	MuiBoxN	box_gui;
	String		mesgBadObscurity;
	/**
	 * Frase texts whose {0} placeholder is filled with XXAP.getSoftN() through Frase.format.
	 * muiAction picks one of them by Windows version after an Auto Startup change.
	 */
	Frase		mesgNoAutoStart,mesgNoAutoStartVS;
	Frase		mesgNoAutoStart10,mesgAutoStart10,mesgNoAutoStart8;
	/**
	 * Posted as an advisory after a change to any setting in muiAction's restart list; {0} becomes
	 * the product name.
	 */
	Frase		mesgRestart;
	MuiOnInput	on_numericbrowse,on_coloricbrowse;
	MuiOnInput	on_tipspopup,on_tipslog;
	MuiOnInput	on_modifypreview,on_modifylive;
	MuiOnInput	on_numericdirectionalbrowse,on_numericvariablebrowse,on_numericautorepeatbrowse;
	MuiOnInput	on_filesaveexists,on_fileloadexists,on_directoryselect,on_filebrowselessentry,on_explicitdialogclose;
	MuiNumInput	ni_tipshowdelay,ni_tiphidedelay,ni_tipworddelay,ni_scaleSketches,ni_scaleFonts,ni_scaleIcons;
	MuiNumInput	ni_swaLeft,ni_swaTop,ni_swaWidth,ni_swaHeight;
	MuiDoxInput	dox_imagezindex;
	MuiListInput	lst_procindicator,lst_duptitles,lst_procreport;
	/**
	 * Shows the active obscurity level, or nothing at level 0. It is set in the constructor and
	 * reset in muiAction after the customization passwords change.
	 */
	Label		lab_obscurity;
	/**
	 * The label-edit file dialog, kept so a second click on btn_labeledit reshows it instead of
	 * opening another one. It is read and written only inside muiAction's synchronized block, and
	 * set back to null when that dialog reports it has closed.
	 */
	MuiDialog		dlg_edit;
	/**
	 * Stays null unless XXAP.guiExplicitCloseButton() held during construction. muiAction tests it
	 * with source.equals(btn_std), which is simply false when it is null.
	 */
	MuiStdBtn	btn_std;

/**
 * Builds the dialog and shows it at once. showAndTell must run after construction because it reads
 * the widgets the constructor creates.
 */
public	XXAPSetupDialog(MuiFrame parent, MuiInputee inputee)
{
	this(parent,inputee,true);
	showAndTell();
}

/**
 * Builds and lays out the widgets without showing them; viaprivatemethod is not read. Widget
 * values here are only initial ones, because showAndTell's call to update loads the stored
 * properties into the widgets afterwards.
 */
protected XXAPSetupDialog(MuiFrame parent, MuiInputee inputee, boolean viaprivatemethod)
{
	super(parent,inputee,XXAP.getSoftN()+" Program Setup", false/*not modal*/, 100);
	// Passes every label and message through this class-scoped MoiFrases, so that translation
	// applies to the whole dialog.
	MoiFrases	moi = new MoiFrases(getClass());

	setNameTitle(XXAP.getSoftN()+" Program Setup");

	// error and ferror return the texts used later; the ferror results are Frase objects so that
	// {0} can be substituted when a message is posted.
	mesgBadObscurity = moi.error("Obscurity not recognized");
	mesgRestart = moi.ferror("Modified setting will take effect"+
			" after {0} is restarted.");
	mesgNoAutoStart = moi.ferror("Unable to set the Auto Startup feature.  Instead,"+
			" set the Auto Startup manually by copying the {0} shortcut into the Windows"+
			" StartUp group: Right click on the TaskBar, click Properties,"+
			" select Start Menu Programs, click Advanced,"+
			" highlight the {0} shortcut, click Edit and Copy,"+
			" highlight the StartUp folder, click Edit and Copy Shortcut.");
	mesgNoAutoStartVS = moi.ferror("Unable to set the Auto Startup feature.  Instead,"+
			" set the Auto Startup manually by copying the {0} shortcut into the Windows"+
			" StartUp group at Start, All Programs, right-click on Startup, and Open.");
	mesgNoAutoStart8 = moi.ferror("Unable to set the Auto Startup feature.  Instead,"+
			" use Windows Explorer to copy the {0} shortcut into the Windows"+
			" StartUp group.");
	mesgAutoStart10 = moi.ferror("The Auto Startup feature may require the Windows"+
			" Auto-Login feature to be enabled;  {0} does not try to adjust security settings"+
			" such as Auto-Login.");
	mesgNoAutoStart10 = moi.ferror("Unable to set the Auto Startup feature.  Instead,"+
			" use Windows Explorer to copy the {0} shortcut into:"+
			" Users, App Data, Roaming, Microsoft, Windows, Start Menu,"+
			" Programs, Startup (select Hidden Items to see all of these folders).");

	// The version and setup fields begin with empty strings; update fills them from XXAP and the
	// software key.
	txt_version = new MuiTextInput(this,moi,"Program Version",new RefStringVar(""),MuiStyle.strWidth,false,524299);
	txt_setup = new MuiTextInput(this,moi,"Program Setup",new RefStringVar(""),MuiStyle.strWidth,false,524299);
	// The home and user directory rows take XXAP.okObscureRD() where the data and scripts rows
	// pass true. Only the data and scripts directories are acted on in muiAction, where a change
	// moves the stored directory.
	fi_homedir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Program Directory",null,null,XXAP.okObscureRD(),MuiStyle.strWidth,524299,8,65536,null);
	fi_userdir = new MuiDirInput(this,this,new RefStringVar(""),moi,"User Directory",null,null,XXAP.okObscureRD(),MuiStyle.strWidth,524299,8,65536,null);
	fi_datadir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Data Directory",null,null,true,MuiStyle.strWidth,524288,14,327680,null);
	fi_scriptsdir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Scripts Directory",null,null,true,MuiStyle.strWidth,524288,14,327680,null);
	fi_settingsdir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Last Settings Directory",null,null,false,MuiStyle.strWidth,524299,8,65536,null);
	fi_inidir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Configuration Directory",null,null,false,MuiStyle.strWidth,524299,8,65536,null);
	fi_tempdir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Temporary Files Directory",null,null,false,MuiStyle.strWidth,524299,8,65536,null);
	fi_labelsdir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Internationalization Directory",null,null,false,MuiStyle.strWidth,524299,8,65536,null);
	fi_helpdir = new MuiDirInput(this,this,new RefStringVar(""),moi,"Documentation Directory",null,null,false,MuiStyle.strWidth,524299,8,65536,null);
	// Toggles passed true for autoextract and autoupdate. Their RefIntVar starts at 0, and update
	// replaces it with the property value.
	on_savesettings = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Save Settings on Exit",true/*autoextract*/,true/*autoupdate*/,48);
	on_loadsettings = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Load Settings on Startup",true/*autoextract*/,true/*autoupdate*/,48);
	on_deletesettings = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Reset Settings on Exit (Once)",true/*autoextract*/,true/*autoupdate*/,48);
	on_labelsxlate = new MuiOnBtnInput(this,new RefIntVar(0),-1,1,moi,"Translation Active",MuiStyle.strWidth,true/*autoextract*/,true/*autoupdate*/,48);
	on_labelsask = new MuiOnBtnInput(this,new RefIntVar(0),-1,1,moi,"Prompt for Translation",MuiStyle.strWidth,true/*autoextract*/,true/*autoupdate*/,48);
	on_labelstest = new MuiOnBtnInput(this,new RefIntVar(0),-1,1,moi,"Translation Test",MuiStyle.strWidth,true/*autoextract*/,true/*autoupdate*/,48);
	on_initmessages = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Startup Warnings & Advisories",true/*autoextract*/,true/*autoupdate*/,48);
	on_tooltask = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Background Task in System Tray",true/*autoextract*/,true/*autoupdate*/,48);
	on_minimizetask = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Minimize after Startup",true/*autoextract*/,true/*autoupdate*/,48);
	on_multipletask = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Allow Multiple Instances",true/*autoextract*/,true/*autoupdate*/,48);
	on_autostartuser = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Auto Startup w. Windows",true/*autoextract*/,true/*autoupdate*/,48);
	on_autostartall = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Auto Startup w. Windows all Users",true/*autoextract*/,true/*autoupdate*/,48);
	on_autostartdelay = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Auto Startup: Wait for Drivers",true/*autoextract*/,true/*autoupdate*/,48);
	on_autowindowdrag = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Auto Disable 'Show .. While Dragging'",true/*autoextract*/,true/*autoupdate*/,48);
	on_autoscreensaver = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Auto Disable Screen Saver",true/*autoextract*/,true/*autoupdate*/,48);
	on_autopowersaver = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Auto Disable Power Conservation Sleep",true/*autoextract*/,true/*autoupdate*/,48);
	on_taskpriorityhigh = new MuiOnInput(this,new RefIntVar(0),-1,128,moi,"Run w. High Priority",true,true,48);
	// Items pair a display label with a stored String value; "Below Normal", for example, is
	// stored as "BelowNormal". getMuiInput writes that string to init.priority.task. update turns
	// a stored "1" into "High" before selecting.
	lst_taskpriority = new MuiLostInput(this, new RefObjectVar(""), moi,
			"Run w. Task Priority", MuiStyle.strWidth/2, true, 32);
	lst_taskpriority.addItem(moi, "Default","Default");
	lst_taskpriority.addItem(moi, "Idle","Idle");
	lst_taskpriority.addItem(moi, "Below Normal","BelowNormal");
	lst_taskpriority.addItem(moi, "Normal","Normal");
	lst_taskpriority.addItem(moi, "Above Normal","AboveNormal");
	lst_taskpriority.addItem(moi, "High","High");
	lst_taskpriority.addItem(moi, "Real Time","RealTime");
	// fixVar runs after all items are added, so that the list's variable agrees with the finished
	// item set.
	lst_taskpriority.fixVar();
	btn_labeledit = new MuiButton(this,moi,"Edit Translation",MuiStyle.strWidth,0);
	btn_changesetup = new MuiButton(this,moi,"Change Setup",MuiStyle.strWidth,8);
	btn_upgradekey = new MuiButton(this,moi,"Upgrade Authorization Key",MuiStyle.strWidth,8);
	btn_download = new MuiButton(this,moi,"Download Newest Release",MuiStyle.strWidth,8);
	txt_smtp = new MuiSMTPInput(this,new MoiSMTP(),moi,"","Outgoing: ",true,0,1703936);
	txt_pop = new MuiPOPInput(this,new MoiPOP(),moi,"","Incoming: ",true,0,458752);
	btn_emailfromreg = new MuiButton(this,moi,"Setup E-Mail from Registry",0,64);
	txt_custom = new MuiTextAreaInput(this,moi,"Customization Passwords",new RefStringVar(""),3,MuiStyle.strWidth,true/*autoextract*/,32);
	// At obscurity level 0 the label is empty. At level 2 it reads " Level 2 Obscurities Active",
	// with a leading space that muiAction's refresh text does not have.
	lab_obscurity = new Label((XXAP.getObscureLevel() == 0) ?
			"" : " Level "+Integer.toString(XXAP.getObscureLevel())+" Obscurities Active");
	lab_obscurity.setForeground(MuiStyle.warnhighlightColor);

	// Two choices with values 0 and 1. getMuiInput stores the value in gui.image.z.index, and
	// update selects 1 only when that property equals 1 exactly; any other value selects 0.
	dox_imagezindex = new MuiDoxInput(this,new RefIntVar(0),-1,true/*autoextract*/,0);
	dox_imagezindex.addItem(moi,"Show First Image Index as 0","First Image Index as 0",0,true);
	dox_imagezindex.addItem(moi,"Show First Image Index as 1","First Image Index as 1",1,true);

	on_numericbrowse = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Numeric Field Browse",true/*autoextract*/,true/*autoupdate*/,2096);
	on_modifypreview = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Modify Preview Mode",true/*autoextract*/,true/*autoupdate*/,2096);
	on_modifylive = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Modify Live Mode",true/*autoextract*/,true/*autoupdate*/,2096);
	on_numericdirectionalbrowse = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Numeric Field Browse Directional",true/*autoextract*/,true/*autoupdate*/,2096);
	on_numericvariablebrowse = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Numeric Field Browse Variable Effect",
							"Show Numeric Field Browse Variable Strength",
							true/*autoextract*/,true/*autoupdate*/,2096);
	on_numericautorepeatbrowse = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Numeric Field Browse Auto-Repeat",true/*autoextract*/,true/*autoupdate*/,2096);
	on_coloricbrowse = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Color Field Browse",true/*autoextract*/,true/*autoupdate*/,2096);
	on_tipspopup = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Tool Tips Popup",true/*autoextract*/,true/*autoupdate*/,2096);
	on_tipslog = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Tool Tips Log",true/*autoextract*/,true/*autoupdate*/,2096);
	on_fileloadexists = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show File Load Exists Error Popup",true/*autoextract*/,true/*autoupdate*/,2096);
	on_filesaveexists = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show File Save Exists Error Popup",true/*autoextract*/,true/*autoupdate*/,2096);
	on_directoryselect = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Directory Selection Error Popup",true/*autoextract*/,true/*autoupdate*/,2096);
	on_filebrowselessentry = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show File Browse-less Entry",true/*autoextract*/,true/*autoupdate*/,2096);
	on_explicitdialogclose = new MuiOnInput(this,new RefIntVar(0),-1,1,moi,"Show Explicit Dialog Close Button",true/*autoextract*/,true/*autoupdate*/,2096);

	// Each item carries an int code that getMuiInput writes unchanged to gui.processing.indicator.
	// muiAction then passes the code on to XxapIpr.setProcessingIndicator. The first item also has
	// a second label.
	lst_procindicator = new MuiListInput(this,new RefIntVar(0),moi,"Show Processing Indicator",
						MuiStyle.strWidth/2,
						true,48);
	lst_procindicator.addItem(moi,"%Done & Cancel Popup","%Done & Abort Popup",
							37);
	lst_procindicator.addItem(moi,"Hourglass Cursor",
							104);
	lst_procindicator.addItem(moi,"%Done & Cancel Popon",
							20);
	lst_procindicator.addItem(moi,"Meter & Cancel Popon",
							29);
	lst_procindicator.addItem(moi,"None",
							0);
	lst_procindicator.fixVar();
	// Items carry the char codes '.' and 'n'. getMuiInput stores ".." for '.' and "(2)" for
	// anything else; update reverses this, so a stored "(2)" selects 'n' and any other string
	// selects '.'.
	lst_duptitles = new MuiListInput(this,new RefIntVar(0),moi,"Differentiate Duplicate Titles",
						MuiStyle.strWidth/2,
						true,48);
	lst_duptitles.addItem(moi,".., ..., ....","n dots",'.');
	lst_duptitles.addItem(moi,"(2), (3), (4)","(n)",'n');
	lst_duptitles.fixVar();
	// Values are 't' for elapsed time and 0 for none, written as ints to gui.processing.report.
	lst_procreport = new MuiListInput(this,new RefIntVar(0),moi,"Show Process Report",
						MuiStyle.strWidth/2,
						true,48);
	lst_procreport.addItem(moi,"Elapsed Time",'t');
	lst_procreport.addItem(moi,"None",0);
	lst_procreport.fixVar();
	// Browses for ".scr" files, starting in MuiSystem.theDefaultScriptDirectory as it stood when
	// the dialog was built. getMuiInput stores the path with backslashes turned into forward
	// slashes.
	fi_initscript = new MuiFileInput(this,this,new RefStringVar(""),moi,"Startup Script",null,moi,
			"Startup Script",true,MuiStyle.strWidth/2,32,6,
			327680,".scr",
			MuiSystem.theDefaultScriptDirectory);

	// Creates one selector per preference rank. Every rank except the last passes true for
	// autoextract; the last passes false.
	for (int ii = 0; ii < XXAP.getApiNChoices(); ++ii) {
		dox_apimodes[ii] = new MuiDoxInput(this,new RefIntVar(0),-1,
				ii<XXAP.getApiNChoices()-1 ?
				true/*autoextract*/ : false, 0);
		// Walks XXAP.enumApiDope from index 0 until it returns null. Each entry is read as {text,
		// Integer value, tip, Boolean good, Boolean peer}; entries whose good flag is false are
		// skipped.
		for (int ji = 0; ; ++ji) {
			Object[] oo = XXAP.enumApiDope(ji);
			if (oo == null) {
				break;
			}
			String		text = (String)oo[0];
			Integer		val = (Integer)oo[1];
			String		tip = (String)oo[2];
			Boolean		good = (Boolean)oo[3];
			Boolean		peer  = (Boolean)oo[4];
			if (good.booleanValue()) {
				// Rank 0 shows the entry text followed by "?" as its label, with no second label.
				// Higher ranks get an empty label and a second label with the rank number
				// appended: for ii=1 and text "X", that is "X?2".
				dox_apimodes[ii].addItem(moi,(ii == 0)?
							(text+"?") : "",
						(ii == 0)? null : (text+"?"+Integer.toString(ii+1)),
						val.intValue(),peer.booleanValue());
			}
		}
	}

	// Timer sources use the value 0 for the Java clock and IntX.CCCC codes for the two Windows
	// calls. The Windows items are enabled only when WinPeer.isWindows() is true. getMuiInput
	// turns the selected code back into a property string.
	dox_timerapi = new MuiDoxInput(this,new RefIntVar(0),-1,true/*autoextract*/,0x4010);
	dox_timerapi.addHead(moi,"Performance Timer:",null,"Performance Timer: ",-1,true);
	dox_timerapi.addItem(moi,"Java.System.currentTimeMillis",0,true);
	dox_timerapi.addItem(moi,"Windows.QueryPerformanceMillis",IntX.CCCC('W','Q','P','M'),WinPeer.isWindows());
	dox_timerapi.addItem(moi,"Windows.GetTickCount",IntX.CCCC('W','G','T','C'),WinPeer.isWindows());

	// Minimum timer resolution, limited to 1.0–1000.0 by MoiConstraintDblTime. update loads
	// init.timerperiod.task with a default of 1000.0.
	ni_timerperiod = new MuiNumInput(this, moi, "Timer Minimum Resolution",
						null,
						new RefDblVar(0.0),
						new MoiConstraintDblTime(1.0,1000.0),
						new MoiStrDblTime(
							102,
							1,
							MuiStyle.intWidth,
							1.0,
							6,
							2,
							2),
						null,
						MuiStyle.strWidth/2,  
						4194344);

	// On other platforms the Windows-only task, auto-start, auto-disable, priority and timer
	// controls are made inactive. They are still created and laid out.
	if (!WinPeer.isWindows()) {
		on_multipletask.setActive(false,0);
		on_minimizetask.setActive(false,0);
		on_tooltask.setActive(false,0);
		on_autostartuser.setActive(false,0);
		on_autostartall.setActive(false,0);
		on_autostartdelay.setActive(false,0);
		on_autowindowdrag.setActive(false,0);
		on_autoscreensaver.setActive(false,0);
		on_autopowersaver.setActive(false,0);
		on_taskpriorityhigh.setActive(false,0);
		lst_taskpriority.setActive(false,0);
		ni_timerperiod.setActive(false,0);
	}

	// The show and hide delays accept 100 ms to 60*60*1000 = 3,600,000 ms; the word delay below
	// accepts 0 as its minimum. Initial values come from the current MuiStyle fields, and update
	// overwrites them from properties.
	ni_tipshowdelay = new MuiNumInput(this, moi, "Tool Tip Show Delay",
			null, new RefDblVar(MuiStyle.tipShowDelay),
			new MoiConstraintDblTime(100.0,60.0*60.0*1000.0),
			new MoiStrDblTime(102,1,MuiStyle.intWidth,
						1.0, 14, 4, 2),
			new MoiIncDecDbl(1.0/*multiplier*/),
			MuiStyle.strWidth/2, 4259840);
	ni_tiphidedelay = new MuiNumInput(this, moi, "Tool Tip Hide Delay",
			null, new RefDblVar(MuiStyle.tipHideDelay),
			new MoiConstraintDblTime(100.0,60.0*60.0*1000.0),
			new MoiStrDblTime(102,1,MuiStyle.intWidth,
						1.0, 14, 4, 2),
			new MoiIncDecDbl(1.0/*multiplier*/),
			MuiStyle.strWidth/2, 4259840);
	ni_tipworddelay = new MuiNumInput(this, moi, "Tool Tip Word Delay",
			null, new RefDblVar(MuiStyle.tipWordDelay),
			new MoiConstraintDblTime(0.0,60.0*60.0*1000.0),
			new MoiStrDblTime(102,1,MuiStyle.intWidth,
						1.0, 14, 4, 2),
			new MoiIncDecDbl(1.0/*multiplier*/),
			MuiStyle.strWidth/2, 4259840);
	ni_tipworddelay.setUnits(moi, "per word");

	// The screen work-area bounds read their properties only here, at construction, with defaults
	// of 0 for left and top and 99999 for width and height. Each is limited to 0–99999, and update
	// does not reload them.
	ni_swaLeft = new MuiNumInput(this, moi, "Min Screen Area  Left",
			"Screen Work Area Boundary Left",
			new RefIntVar(XXAP.getPropInt("screen.workarea.bounds.left", 0)),
			new MoiConstraintLong(0L, 99999L),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth*4/8, -1069465600);
	ni_swaWidth = new MuiNumInput(this, moi, "Max Screen Area  Width",
			"Screen Work Area Boundary Width",
			new RefIntVar(XXAP.getPropInt("screen.workarea.bounds.width", 99999)),
			new MoiConstraintLong(0L, 99999L),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth*4/8, -1069465600);
	ni_swaTop = new MuiNumInput(this, moi, "Top",
			"Screen Work Area Boundary Top",
			new RefIntVar(XXAP.getPropInt("screen.workarea.bounds.top", 0)),
			new MoiConstraintLong(0L, 99999L),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth*4/8, -1069465600);
	ni_swaHeight = new MuiNumInput(this, moi, "Height",
			"Screen Work Area Boundary Height",
			new RefIntVar(XXAP.getPropInt("screen.workarea.bounds.height", 99999)),
			new MoiConstraintLong(0L, 99999L),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth*4/8, -1069465600);

	// Scales are shown as percentages: a MuiStyle.scaleFonts of 1.25 appears as 125. getMuiInput
	// divides by 100.0 before storing, and the accepted range is 10–1000 %.
	ni_scaleFonts = new MuiNumInput(this, moi, "Scale GUI Fonts",
			null, new RefDblVar(MuiStyle.scaleFonts*100.0),
			new MoiConstraintDbl(10.0, 1000.0),
			new MoiStrDbl(102,0,MuiStyle.intWidth),
			new MoiIncDecDbl(5.0/*multiplier*/),
			MuiStyle.strWidth/2, 4259840);
	ni_scaleSketches = new MuiNumInput(this, moi, "Scale GUI Sketches",
			null, new RefDblVar(MuiStyle.scaleSketches*100.0),
			new MoiConstraintDbl(10.0, 1000.0),
			new MoiStrDbl(102,0,MuiStyle.intWidth),
			new MoiIncDecDbl(5.0/*multiplier*/),
			MuiStyle.strWidth/2, 4259840);
	ni_scaleIcons = new MuiNumInput(this, moi, "Scale GUI Icons",
			null, new RefDblVar(MuiStyle.scaleIcons*100.0),
			new MoiConstraintDbl(10.0, 1000.0),
			new MoiStrDbl(102,0,MuiStyle.intWidth),
			new MoiIncDecDbl(5.0/*multiplier*/),
			MuiStyle.strWidth/2, 4259840);
	ni_scaleFonts.setUnits(moi, "%");
	ni_scaleSketches.setUnits(moi, "%");
	ni_scaleIcons.setUnits(moi, "%");

	// Prefix for the proxy choices: "Administrator " on Windows, "Super-User " on Linux, and empty
	// on other platforms.
	String nameadmin = "";
	if (WinPeer.isWindows()) {
		nameadmin = "Administrator ";
	}
	if (WinPeer.isLinux()) {
		nameadmin = "Super-User ";
	}

	// Values are 0 for Auto, 'a' for Always and 'n' for Never. muiAction maps them onto RuntimeX
	// exec proxy defaults after a change.
	lst_drivasstproxy = new MuiListInput(this, new RefIntVar(0),moi, "Driver Assistant",
				MuiStyle.strWidth/2, true, 32);
	lst_drivasstproxy.addItem(moi, nameadmin+"Proxy: Auto", 0);
	lst_drivasstproxy.addItem(moi, nameadmin+"Proxy: Always", 'a');
	lst_drivasstproxy.addItem(moi, nameadmin+"Proxy: Never", 'n');
	lst_drivasstproxy.fixVar();

	// A PickThreadPanel held in a MuiListInput field. Its int value is written to
	// api.display.threads, and update loads it with a default of 1.
	lst_apiNthread = new PickThreadPanel(this, new RefIntVar(0),moi, "Render with", "Render w. Threads",
				MuiStyle.intWidth/2, true, 32, 7);
	lst_apiNthread.fixVar();

	if (XXAP.guiExplicitCloseButton()) {
		btn_std = new MuiStdBtn(this,256,64);
	}

	// Sets the initial active states of the dependent inputs from the toggles' starting values,
	// before any of them are laid out.
	setMuiDisable();

	// The "Setup" card holds the read-only version and setup lines and the directory fields.
	box_preset = new MuiBoxN(moi,"Setup",new GridBagLayout());
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,txt_setup);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,txt_version);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_homedir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_userdir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_datadir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_scriptsdir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_settingsdir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_inidir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_helpdir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_tempdir);
	AwtX.gridBagAdd(box_preset,0,-1,4/*width*/,1/*height*/,GridBagConstraints.EAST,fi_labelsdir);
// The change-setup and upgrade-key buttons are added only for the listed product styles. The
// download button also needs a non-empty XXAP.getUpdateURL().
if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isPuttFitStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
	AwtX.gridBagAdd(box_preset,2,-1,2/*width*/,1/*height*/,GridBagConstraints.EAST,GridBagConstraints.NONE/*xpad*/,
			btn_changesetup,MuiStyle.getScaledVerticalInsets());
if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isPuttFitStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
	AwtX.gridBagAdd(box_preset,2,-1,2/*width*/,1/*height*/,GridBagConstraints.EAST,GridBagConstraints.NONE/*xpad*/,
			btn_upgradekey,MuiStyle.getScaledVerticalInsets(50));
if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isPuttFitStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
	if (XXAP.getUpdateURL().length() > 0) {
		AwtX.gridBagAdd(box_preset,2,-1,2/*width*/,1/*height*/,GridBagConstraints.EAST,GridBagConstraints.NONE/*xpad*/,
				btn_download,MuiStyle.getScaledVerticalInsets(50));
	}
}

	// The passwords area spans four rows, with the obscurity label under it.
	box_custom = new MuiBoxN(moi,"Custom",new GridBagLayout());
	AwtX.gridBagAdd(box_custom,0,-1,1/*width*/,4/*height*/,GridBagConstraints.WEST,txt_custom);
	AwtX.gridBagAdd(box_custom,0,-1,1/*width*/,1/*height*/,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL/*xpad*/,
			lab_obscurity,MuiStyle.getScaledVerticalInsets());

	// Left column of the Start/End card: the settings and startup toggles, stacked in the order
	// they are added.
	pan_startend0 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_startend0,0,-1,1,1,GridBagConstraints.EAST,on_savesettings);
	AwtX.gridBagAdd(pan_startend0,0,-1,1,1,GridBagConstraints.EAST,on_loadsettings);
	AwtX.gridBagAdd(pan_startend0,0,-1,1,1,GridBagConstraints.EAST,on_deletesettings);
        AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_initmessages);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_tooltask);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_autowindowdrag);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_autopowersaver);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_autoscreensaver);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_autostartuser);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_autostartall);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_autostartdelay);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_multipletask);
	AwtX.gridBagAdd(pan_startend0, 0,-1,1,1,GridBagConstraints.EAST,on_minimizetask);

	// Right column of the Start/End card. The startup script field appears only for the four
	// listed styles; task priority is always present.
	MuiPanel pan_right = new MuiPanel(new GridBagLayout());
if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
	AwtX.gridBagAdd(pan_right,2,-1,1,1,GridBagConstraints.EAST,fi_initscript);
}
	AwtX.gridBagAdd(pan_right,2,-1,1,1,GridBagConstraints.EAST,lst_taskpriority,
			MuiStyle.getScaledVerticalInsets(200));

	// Joins the left and right columns with a blank label as a spacer. BorderLayout.CENTER lets
	// the combined panel fill the Start/End box.
	pan_startend = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_startend,0,-1,1,1,GridBagConstraints.EAST,pan_startend0);
	AwtX.gridBagAdd(pan_startend,1,-1,1,1,GridBagConstraints.EAST,
			new Label("    "));
	AwtX.gridBagAdd(pan_startend,2,-1,1,1,GridBagConstraints.EAST,pan_right);
	box_startend = new MuiBoxN(moi,"Start/End",new BorderLayout());
	box_startend.add(BorderLayout.CENTER,pan_startend);

	// GUI card: toggles in column 0; lists and delay and scale inputs in column 1, spanning two
	// columns. The work-area inputs fill columns 1 and 2 in pairs: Left with Top, then Width with
	// Height.
	box_gui = new MuiBoxN(moi,"GUI",new GridBagLayout());

	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0/*weightx*/,0.0/*weighty*/,
			GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_numericbrowse);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_numericdirectionalbrowse);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_numericvariablebrowse);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_numericautorepeatbrowse);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_coloricbrowse);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_tipspopup);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_tipslog);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_fileloadexists);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_filesaveexists);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_directoryselect);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_filebrowselessentry);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_modifypreview);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_modifylive);
	AwtX.gridBagAdd(box_gui, 0,-1,1,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, on_explicitdialogclose);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0/*weightx*/,0.0/*weighty*/, GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, lst_procindicator);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, lst_procreport);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, lst_duptitles);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_tipshowdelay);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_tiphidedelay);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_scaleFonts);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_scaleSketches);
	AwtX.gridBagAdd(box_gui, 1,-1,2,1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_scaleIcons);
        AwtX.gridBagAdd(box_gui, 1,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_swaLeft);
        AwtX.gridBagAdd(box_gui, 2,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_swaTop);
        AwtX.gridBagAdd(box_gui, 1,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_swaWidth);
        AwtX.gridBagAdd(box_gui, 2,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, ni_swaHeight);
// The image index choice and its spacer are placed only when XXAP.getCompiledVersion() is at least
// 22. The widget exists either way, and getMuiInput still stores its value.
if (XXAP.getCompiledVersion() >= 22) {
	AwtX.gridBagAdd(box_gui, 1,-1,1,1,1.0/*weightx*/,0.0/*weighty*/, GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, new Label(""));
	AwtX.gridBagAdd(box_gui, 1,-1,1,2,0.0/*weightx*/,0.0/*weighty*/, GridBagConstraints.EAST, GridBagConstraints.NONE/*xpad*/, dox_imagezindex);
}

	MuiPanel pan_api = new MuiPanel(new GridBagLayout());
	// Places each rank in its own column ii, with a label over its selector. Only rank 0's label
	// gets the "Display " prefix and the " Preference" suffix around
	// StringX.priorityOrdinal(ii+1).
	for (int ii = 0; ii < XXAP.getApiNChoices(); ++ii) {
		AwtX.gridBagAdd(pan_api,ii,-1,1,1,GridBagConstraints.WEST,
				new MuiLabel(moi,((ii==0)?"Display ":"")+
						StringX.priorityOrdinal(ii+1)+((ii==0)?" Preference":""),
						MuiStyle.labelFont()));
		AwtX.gridBagAdd(pan_api,ii,-1,1,1,GridBagConstraints.WEST,dox_apimodes[ii]);
	}
	// The thread picker goes under the first preference column, with extra vertical insets.
	AwtX.gridBagAdd(pan_api, 0,-1,1,1,GridBagConstraints.WEST,
			lst_apiNthread, MuiStyle.getScaledVerticalInsets(200));

	// The timer source choice spans four rows in column 0, and the resolution input sits in column
	// 2 beyond a spacer.
	MuiPanel pan_timer = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_timer, 0,-1,1,4,GridBagConstraints.WEST,
			dox_timerapi, MuiStyle.getScaledVerticalInsets(200));
	AwtX.gridBagAdd(pan_timer, 1,-1,1,1,GridBagConstraints.WEST,
			new Label(" "), MuiStyle.getScaledVerticalInsets(200));
	AwtX.gridBagAdd(pan_timer, 2,-1,1,1,GridBagConstraints.WEST,
			ni_timerperiod, MuiStyle.getScaledVerticalInsets(200));

	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_misc, 2,-1,1,1,GridBagConstraints.WEST,
			lst_drivasstproxy, MuiStyle.getScaledVerticalInsets(200));

	// The API's card holds a nested card set (Display, Timer, Misc.), each page wrapped in a
	// titled MuiBox1.
	MuiCard pan_card = new MuiCard();
	pan_card.addCard(moi, "Display",
			new MuiBox1(moi, "Display", pan_api));
	pan_card.addCard(moi, "Timer",
			new MuiBox1(moi, "Timer", pan_timer));
	pan_card.addCard(moi, "Misc.",
			new MuiBox1(moi, "Misc", pan_misc));

	box_api = new MuiBoxN(moi, "API's", new BorderLayout());
	box_api.add(BorderLayout.CENTER, pan_card);

	// Outgoing and incoming mail editors each span three rows. The registry import button is added
	// only on Windows.
	MuiBoxN box_mail = new MuiBoxN(moi,"E-Mail",new GridBagLayout());
	AwtX.gridBagAdd(box_mail, 0,-1,1,3,GridBagConstraints.EAST,GridBagConstraints.BOTH,
			new MuiBox1(moi, "Outgoing E-Mail", txt_smtp));
	AwtX.gridBagAdd(box_mail, 0,-1,1,3,GridBagConstraints.EAST,GridBagConstraints.BOTH,
			new MuiBox1(moi, "Incoming E-Mail", txt_pop));
	if (WinPeer.isWindows()) {
		AwtX.gridBagAdd(box_mail,0,-1,1,1,GridBagConstraints.EAST,
				btn_emailfromreg, MuiStyle.getScaledVerticalInsets());
	}

	// The translation test toggle appears only when XXAP.okObscureRD() holds. It is still read by
	// getMuiInput in every case.
	box_intl = new MuiBoxN(moi,"Int'l",new GridBagLayout());
	AwtX.gridBagAdd(box_intl,0,-1,1,1,GridBagConstraints.EAST,on_labelsxlate);
	AwtX.gridBagAdd(box_intl,0,-1,1,1,GridBagConstraints.EAST,on_labelsask,
			MuiStyle.getScaledVerticalInsets());
if (XXAP.okObscureRD()) {
	AwtX.gridBagAdd(box_intl,0,-1,1,1,GridBagConstraints.EAST,on_labelstest,
			MuiStyle.getScaledVerticalInsets());
}
	AwtX.gridBagAdd(box_intl,0,-1,1,1,GridBagConstraints.EAST,btn_labeledit,
			MuiStyle.getScaledVerticalInsets());

	// The Modules panel is built only when the owning frame is an XXAPFrame; otherwise dyl stays
	// null and that card is left out.
	MuiPanel dyl = null;
if (getFrame() instanceof XXAPFrame) {
	XXAPFrame fr = ((XXAPFrame)getFrame());
	MuiPanel pan_name = new MuiPanel(new GridBagLayout());
	MuiPanel pan_id = new MuiPanel(new GridBagLayout());
	MuiPanel pan_heapchk = new MuiPanel(new GridBagLayout());
	MuiPanel pan_heapused = new MuiPanel(new GridBagLayout());
	String[] oo;
	String line;

	// XXAPInit.getLibraryInfo is read by index until it returns null. Each result is {name, ID,
	// heap check, heap used}, and each string becomes a label in its own column panel.
	for (int ii = 0; (oo = XXAPInit.getLibraryInfo(ii,XXAP.okObscureRD())) != null; ++ii) {
		line = oo[0];
		AwtX.gridBagAdd(pan_name,0,-1,1,1,GridBagConstraints.EAST,
				new Label(line));
		line = oo[1];
		AwtX.gridBagAdd(pan_id,0,-1,1,1,GridBagConstraints.WEST,
				new Label("ID: "+"\""+line+"\""));
		// Heap columns are shown only when XXAP.okObscureRD() holds. A null heap string is shown
		// as empty quotes, as in HeapChk: "".
		if (XXAP.okObscureRD()) {
			line = oo[2];
			AwtX.gridBagAdd(pan_heapchk,0,-1,1,1,GridBagConstraints.WEST,
					new Label("HeapChk: "+"\""+((line != null) ? line : "")+"\""));
			line = oo[3];
			AwtX.gridBagAdd(pan_heapused,0,-1,1,1,GridBagConstraints.WEST,
					new Label("HeapUsed: "+"\""+((line != null) ? line : "")+"\""));
		}

	}
		// Places the column panels side by side in one row, in the order name, heap check, heap
		// used, ID.
		dyl = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(dyl,-1,0,1,1,GridBagConstraints.EAST,pan_name);
	if (XXAP.okObscureRD()) {
		AwtX.gridBagAdd(dyl,-1,0,1,1,GridBagConstraints.EAST,pan_heapchk);
		AwtX.gridBagAdd(dyl,-1,0,1,1,GridBagConstraints.EAST,pan_heapused);
	}
		AwtX.gridBagAdd(dyl,-1,0,1,1,GridBagConstraints.EAST,pan_id);
}

	// Card order is fixed here. Custom is added only for the listed styles, and Modules only when
	// dyl was built. GUI and E-Mail need XXAPStyle and must not be in minimal viewer mode,
	// although their boxes are created in all cases.
	MuiCard		cardBox = new MuiCard();
	cardBox.addCard(moi, "Setup", box_preset);
	cardBox.addCard(moi, "Start/End", box_startend);
if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isPuttFitStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
	cardBox.addCard(moi, "Custom", box_custom);
	if (dyl != null) {
		cardBox.addCard(moi, "Modules",new MuiBox1(moi,"Modules",
				new MuiScrollPanel(dyl,0,1)));
	}
	cardBox.addCard(moi, "Int'l", box_intl);
	cardBox.addCard(moi, "API's", box_api);
if (XXAP.isXXAPStyle() && !XXAP.sourceryMinimalViewer()) {
	cardBox.addCard(moi, "GUI", box_gui);
	cardBox.addCard(moi, "E-Mail", box_mail);
}

	// The card set fills the centre of the dialog, and the standard button row sits at the bottom.
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, cardBox);
	swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_std));
}

/**
 * Registers for property changes before the first update, so later property changes also refresh
 * the widgets. The pack call comes after update, so the layout is sized for the loaded values.
 */
protected void showAndTell()
{
	XXAP.addPropObserver(this);
	update(null,null);

	pack();
	setDefaultLocation();
	setVisible(true);
	fi_datadir.transferFocus();
	fi_scriptsdir.transferFocus();
}

/**
 * The passwords field goes through its focus-lost handling first. The dialog then stops observing
 * properties before the superclass disposes the window, so update is not invoked on a closed
 * dialog.
 */
@Override
public void dispose()
{
	txt_custom.forceFocusLost();
	XXAP.removePropObserver(this);
	super.dispose();
}

protected void setDisable()
{
}

/**
 * Applies the label options from properties to MoiFrases. Bit 0 of international.labels.xlate
 * turns translation on and bit 1 turns test mode on; for example, 3 turns on both. Prompting is on
 * only when international.labels.ask is the string "1".
 */
public static void setMoiFrasesOptions()
{
	MoiFrases.setDir(XXAP.getLabelsDir());
	MoiFrases.setAsk(XXAP.getPropS("international.labels.ask","0").equals("1"));
	MoiFrases.setXlate((XXAP.getPropInt("international.labels.xlate") & 1) != 0);
	MoiFrases.setTestMode((XXAP.getPropInt("international.labels.xlate") & 2) != 0);
}

/**
 * Copies widget values into properties and the home and user directory setters. It neither saves
 * nor notifies; each caller does that afterwards when needed. The data and scripts directories are
 * not written here.
 */
protected void getMuiInput()
{
	XXAP.setHomedir(fi_homedir.getTheVar().get());
	XXAP.setUserdir(fi_userdir.getTheVar().get());
	XXAP.putPropS("init.script", fi_initscript.getTheVar().get().replace('\\','/'));
	XXAP.putPropS("saved.settings.save", Integer.toString(on_savesettings.getTheVar().get()));
	XXAP.putPropS("saved.settings.load", Integer.toString(on_loadsettings.getTheVar().get()));
	XXAP.putPropS("saved.settings.delete", Integer.toString(on_deletesettings.getTheVar().get()));
	// Packs two toggles into one property: translation adds 1 and the test toggle adds 2.
	// Translation on with test on stores "3"; update splits it again by bits.
	XXAP.putPropS("international.labels.xlate", Integer.toString(
				on_labelsxlate.getTheVar().get() + 2 * on_labelstest.getTheVar().get()));

	// Stored trimmed, so leading and trailing whitespace in the passwords area is dropped.
	XXAP.putPropS("init.customize", ((RefString)txt_custom.getTheVar()).get().trim());

	MoiSMTP smtp = txt_smtp.getTheVar();
	XXAP.putPropS("email.outgoing.server.address", smtp.server);
	XXAP.putPropS("email.sender.address", smtp.from);
	XXAP.putPropS("email.sender.name", smtp.fromname);

	MoiPOP pop = txt_pop.getTheVar();
	XXAP.putPropS("email.incoming.server.address", pop.server);
	XXAP.putPropS("email.account.name", pop.account);
	// The account password goes through MuiPeer.encrypt before storage, while the other mail
	// fields are stored as entered.
	XXAP.putPropS("email.account.password", MuiPeer.encrypt(pop.password,239));

	XXAP.putPropS("international.labels.ask", Integer.toString(on_labelsask.getTheVar().get()));

	XXAP.putPropS("init.warning.dialogs", Integer.toString(on_initmessages.getTheVar().get()));
	XXAP.putPropS("init.background.task", Integer.toString(on_tooltask.getTheVar().get()));
	XXAP.putPropS("init.minimize.task", Integer.toString(on_minimizetask.getTheVar().get()));
	XXAP.putPropS("init.multiple.task", Integer.toString(on_multipletask.getTheVar().get()));
	XXAP.putPropS("init.priority.task", (String)lst_taskpriority.getTheVar().get());
	XXAP.putPropS("init.timerperiod.task", Double.toString(((RefDbl)ni_timerperiod.getTheVar()).get()));
	XXAP.putPropS("gui.numberfield.browse", Integer.toString(on_numericbrowse.getTheVar().get()));
	XXAP.putPropS("gui.numberfield.browse.directional", Integer.toString(on_numericdirectionalbrowse.getTheVar().get()));
	XXAP.putPropS("gui.numberfield.browse.variable", Integer.toString(on_numericvariablebrowse.getTheVar().get()));
	XXAP.putPropS("gui.numberfield.browse.autorepeat", Integer.toString(on_numericautorepeatbrowse.getTheVar().get()));
	XXAP.putPropS("gui.colorfield.browse", Integer.toString(on_coloricbrowse.getTheVar().get()));
	XXAP.putPropS("gui.tooltips.popup", Integer.toString(on_tipspopup.getTheVar().get()));
	XXAP.putPropS("gui.tooltips.log", Integer.toString(on_tipslog.getTheVar().get()));
	XXAP.putPropS("gui.processing.indicator", Integer.toString(lst_procindicator.getTheVar().get()));
	XXAP.putPropS("gui.processing.report", Integer.toString(lst_procreport.getTheVar().get()));
	XXAP.putPropS("gui.image.z.index", Integer.toString(dox_imagezindex.getTheVar().get()));
	XXAP.putPropS("gui.fileloadexists.popup", Integer.toString(on_fileloadexists.getTheVar().get()));
	XXAP.putPropS("gui.filesaveexists.popup", Integer.toString(on_filesaveexists.getTheVar().get()));
	XXAP.putPropS("gui.directoryselect.popup", Integer.toString(on_directoryselect.getTheVar().get()));
	XXAP.putPropS("gui.filebrowseless.entry", Integer.toString(on_filebrowselessentry.getTheVar().get()));
	XXAP.putPropS("gui.dialog.explicitclose", Integer.toString(on_explicitdialogclose.getTheVar().get()));
	XXAP.putPropS("api.display.dragwindows.autodisable", Integer.toString(on_autowindowdrag.getTheVar().get()));
	XXAP.putPropS("api.display.screensaver.autodisable", Integer.toString(on_autoscreensaver.getTheVar().get()));
	XXAP.putPropS("api.capture.powersaver.autodisable", Integer.toString(on_autopowersaver.getTheVar().get()));
	// The tool-tip delays are cast to int, so a fractional value such as 1500.7 ms is stored as
	// "1500".
	XXAP.putPropS("gui.tooltips.showdelay", Integer.toString((int)((RefDbl)ni_tipshowdelay.getTheVar()).get()));
	XXAP.putPropS("gui.tooltips.hidedelay", Integer.toString((int)((RefDbl)ni_tiphidedelay.getTheVar()).get()));
	XXAP.putPropS("imageviewer.modify.previewmode", Integer.toString(on_modifypreview.getTheVar().get()));
	XXAP.putPropS("imageviewer.modify.livemode", Integer.toString(on_modifylive.getTheVar().get()));
	XXAP.putPropS("gui.duplicate.titles.mode", (lst_duptitles.getTheVar().get() == '.') ? ".." : "(2)");

	// Converts the percentage back to a factor: 125 in the field is stored as "1.25".
	XXAP.putPropS("gui.display.scale.fonts",
			Double.toString(((RefDbl)ni_scaleFonts.getTheVar()).get()/100.0));
	XXAP.putPropS("gui.display.scale.icons",
			Double.toString(((RefDbl)ni_scaleIcons.getTheVar()).get()/100.0));
	XXAP.putPropS("gui.display.scale.sketches",
			Double.toString(((RefDbl)ni_scaleSketches.getTheVar()).get()/100.0));
	XXAP.putPropS("screen.workarea.bounds.left", Integer.toString(((RefInt)ni_swaLeft.getTheVar()).get()));
	XXAP.putPropS("screen.workarea.bounds.top", Integer.toString(((RefInt)ni_swaTop.getTheVar()).get()));
	XXAP.putPropS("screen.workarea.bounds.width", Integer.toString(((RefInt)ni_swaWidth.getTheVar()).get()));
	XXAP.putPropS("screen.workarea.bounds.height", Integer.toString(((RefInt)ni_swaHeight.getTheVar()).get()));

	XXAP.putPropS("api.driverassistant.proxy", Integer.toString(lst_drivasstproxy.getTheVar().get()));
	XXAP.putPropS("api.display.threads", Integer.toString(lst_apiNthread.getTheVar().get()));
	// Turning the wait-for-drivers toggle off stores "0". Turning it on stores "60000" only when
	// the stored wait is currently 0, so an existing nonzero wait is kept.
	if (on_autostartdelay.getTheVar().get() == 0) {
		XXAP.putPropS("init.key.driver.wait", "0");
	} else if (XXAP.getPropInt("init.key.driver.wait") == 0) {
		XXAP.putPropS("init.key.driver.wait", "60000");
	}

	// Maps the timer selection code back to its property string; any other code stores the Java
	// clock string.
	if (dox_timerapi.getTheVar().get() == IntX.CCCC('W','Q','P','M')) {
		XXAP.putPropS("api.timer.performance", "Windows.QueryPerformanceMillis()");
	} else if (dox_timerapi.getTheVar().get() == IntX.CCCC('W','G','T','C')) {
		XXAP.putPropS("api.timer.performance", "Windows.GetTickCount()");
	} else {
		XXAP.putPropS("api.timer.performance", "Java.System.currentTimeMillis()");
	}
}

/**
 * Handles widget and child-dialog events. Special sources are matched first and most of them
 * return early. Any other MuiInput falls through to the general path: copy values, refresh active
 * states, then save, notify and apply side effects for the particular source.
 */
@Override
public void muiAction(Object source, Object detail, Object extra)
{
	// The standard button with detail 256 closes the dialog; any other detail continues into the
	// checks below.
	if (source.equals(btn_std) &&
	    detail instanceof Integer)
		switch(((Integer)detail).intValue()) {
		case 256:
			dispose();
			return;
		}
	// An empty data directory is reset to the default user "data" path. A value that differs from
	// XXAP.getDataDir() is stored relative to the user directory when it lies inside it: with user
	// dir C:\U and C:\U\data, the stored value is "data".
	if (source == fi_datadir) {
		if (fi_datadir.getTheVar().get().length() == 0) {
			fi_datadir.setVar(new RefStringVar(XXAP.getUserPath("data")));
		}
		String newDir = fi_datadir.getTheVar().get();
		if (!newDir.equals(XXAP.getDataDir())) {
			if (newDir.startsWith(XXAP.getUserdir())) {
				newDir = newDir.substring(XXAP.getUserdir().length());
				if (newDir.startsWith(File.separator)) {
					newDir = newDir.substring(File.separator.length());
				}
			}
			// After storing, the new directory is saved and broadcast, becomes MuiSystem's default
			// directory, and the remembered file-dialog paths are cleared so later dialogs start
			// from it.
			XXAP.putPropS("saved.data.dir", newDir);
			XXAP.saveProps(false);
			XXAP.notifyProps();
			MuiSystem.theDefaultDirectory = XXAP.getDataDir();
			MuiFileDialog.clearKeptLastPaths();
		}
		return;
	}
	// Same handling as the data directory, using the "scripts" user path, saved.scripts.dir and
	// the default script directory.
	if (source == fi_scriptsdir) {
		if (fi_scriptsdir.getTheVar().get().length() == 0) {
			fi_scriptsdir.setVar(new RefStringVar(XXAP.getUserPath("scripts")));
		}
		String newDir = fi_scriptsdir.getTheVar().get();
		if (!newDir.equals(XXAP.getScriptsDir())) {
			if (newDir.startsWith(XXAP.getUserdir())) {
				newDir = newDir.substring(XXAP.getUserdir().length());
				if (newDir.startsWith(File.separator)) {
					newDir = newDir.substring(File.separator.length());
				}
			}
			XXAP.putPropS("saved.scripts.dir", newDir);
			XXAP.saveProps(false);
			XXAP.notifyProps();
			MuiSystem.theDefaultScriptDirectory = XXAP.getScriptsDir();
			MuiFileDialog.clearKeptLastPaths();
		}
		return;
	}
	// A file input dialog reports {name, file name}. Only the "Edit Label" request opens the label
	// editor on the chosen file.
	if (source instanceof MuiFileInputDialog &&
	    detail instanceof Object[]) {
		String name = (String)((Object[])detail)[0];
		String fname = (String)((Object[])detail)[1];
		if (name.equals("Edit Label")) {
			new MoiFrasesEditDialog(getFrame(),fname);
		}
		return;
	}

	// The setup and upgrade buttons each open an XXAPIDSetupDialog on the main frame, with
	// different mode arguments.
	if (source == btn_changesetup) {
		new XXAPIDSetupDialog(XXAP.theMainFrame, 3);
		return;
	}

	if (source == btn_upgradekey) {
		new XXAPIDSetupDialog(XXAP.theMainFrame, 17);
		return;
	}

	if (source == btn_download) {
		new XXAPDriverAssistDialog(XXAP.theMainFrame,
				null, 16384, true);
		return;
	}
	// Reads five values from one fixed account key under HKCU. Each non-null value overwrites the
	// matching field of the current mail settings objects, and absent values keep what was there.
	// The editors are then refreshed and all values stored, saved and broadcast.
	if (source == btn_emailfromreg) {

		String ss_smtp = WinPeer.RegQueryValueString("HKCU","Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001",0,"SMTP Server");
		String ss_pop = WinPeer.RegQueryValueString("HKCU","Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001",0,"POP3 Server");
		String ss_smtpfrom = WinPeer.RegQueryValueString("HKCU","Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001",0,"SMTP Email Address");
		String ss_smtpname = WinPeer.RegQueryValueString("HKCU","Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001",0,"SMTP Display Name");
		String ss_popacct = WinPeer.RegQueryValueString("HKCU","Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001",0,"POP3 User Name");
		MoiSMTP smtp = txt_smtp.getTheVar();
		MoiPOP pop = txt_pop.getTheVar();
		if (ss_smtp != null) smtp.server = ss_smtp;
		if (ss_smtpfrom != null) smtp.from = ss_smtpfrom;
		if (ss_smtpname != null) smtp.fromname = ss_smtpname;

		if (ss_popacct != null) pop.account = ss_popacct;
		if (ss_pop != null) pop.server = ss_pop;

		txt_smtp.updateVar();
		txt_pop.updateVar();
		getMuiInput();
		XXAP.saveProps(false);
		XXAP.notifyProps();

		return;
	}
	// Guards dlg_edit. A close event (null detail or a WindowEvent) from the label editor clears
	// the reference so the next click builds a new one. Close events from other dialogs just
	// return.
	synchronized(this) {
	if (source instanceof MuiDialog &&
	    (detail == null || detail instanceof WindowEvent)) {
		if (source == dlg_edit) {
			dlg_edit = null;
		}
		return;
	}
	// Blocked in demo and lite modes. Otherwise the current labels are saved to the labels
	// directory first, so the editor opens on files that are up to date. A wait cursor is shown
	// unless the call runs on a script thread, and finally removes it even if the save throws.
	if (source == btn_labeledit) {
		if (!XxapIpr.isDemoMode(true,btn_labeledit.getLabel()) &&
			!XxapIpr.isLiteMode(true,btn_labeledit.getLabel())) {
			MuiWaitCursor bdwc = null;
			try {
				if (!MuiSystem.currentThreadIsScript()) {
					bdwc = new MuiWaitCursor(this,100);
				}
				MoiFrases.saveLabels(XXAP.getLabelsDir());
			} finally {
				if (bdwc != null) {
					bdwc.dispose();
				}
			}
			if (dlg_edit != null) {
				dlg_edit.setVisible(true);
			} else {
				dlg_edit = new MuiFileInputDialog(this,this,
							new Frase(getTitle()+xTcs()+btn_labeledit.getLabel()),
							getScriptTitle()+eTcs()+btn_labeledit.getScriptLabel0(),
							MuiFileInputDialog.xltMesgFileName,
							MuiFileInputDialog.engMesgFileName,
							0/*flags*/,
							"Edit Label",
							".lab",
							"Edit Label",
							XXAP.getLabelsDir(),
							65536);
			}
		}
		return;
	}
	}

	// The trimmed text is handed to XXAP, then read back; when XXAP's form differs, the field
	// shows XXAP's form. This branch does not return, so the general path below also stores and
	// saves the value.
	if (source.equals(txt_custom)) {
		String sstod = ((RefString)txt_custom.getTheVar()).get().trim();		
		XXAP.setCustomizedPasswords(sstod);
		String ssnew = XXAP.getCustomizedPasswords();
		if (!sstod.equals(ssnew)) {
			txt_custom.setVar(new RefStringVar(ssnew));
		}
		lab_obscurity.setText( (XXAP.getObscureLevel() == 0) ?
				"" : "Level "+Integer.toString(XXAP.getObscureLevel())+
				" Obscurities Active");
	}

	// A change in preference rank ii updates that slot of the API vector, then saves and
	// broadcasts. It returns before getMuiInput, so no other setting is copied.
	for (int ii = 0; ii < XXAP.getApiNChoices(); ++ii) {
		if (source.equals(dox_apimodes[ii])) {
			int[] what = XXAP.getAPIVector();
			XXAP.modAPIVector(what,ii,dox_apimodes[ii].getTheVar().get());
			XXAP.putAPIVector(what);
			XXAP.saveProps(false);
			XXAP.notifyProps();
			return;
		}
	}

	// The general path copies values into properties and refreshes the dependent active states.
	// The checks below rely on the properties written here.
	if (source instanceof MuiInput) {
		getMuiInput();
		setMuiDisable();
	}

	// Settings in this list are saved and then broadcast, which reloads this dialog through
	// update.
	if (source.equals(fi_initscript) ||
	    source.equals(txt_custom) ||
	    source.equals(txt_smtp) ||
	    source.equals(txt_pop) ||
	    source.equals(on_savesettings) ||
	    source.equals(on_loadsettings) ||
	    source.equals(on_deletesettings) ||
	    source.equals(on_initmessages) ||
	    source.equals(on_tooltask) ||
	    source.equals(on_multipletask) ||
	    source.equals(on_minimizetask) ||
	    source.equals(on_taskpriorityhigh) ||
	    source.equals(lst_taskpriority) ||
	    source.equals(ni_timerperiod) ||
	    source.equals(on_autowindowdrag) ||
	    source.equals(on_autoscreensaver) ||
	    source.equals(on_autopowersaver) ||
	    source.equals(on_autostartdelay) ||
	    source.equals(dox_imagezindex) ||
	    source.equals(dox_timerapi) ||
	    source.equals(on_numericbrowse) ||
	    source.equals(on_modifypreview) ||
	    source.equals(on_modifylive) ||
	    source.equals(on_numericdirectionalbrowse) ||
	    source.equals(on_numericvariablebrowse) ||
	    source.equals(on_numericautorepeatbrowse) ||
	    source.equals(on_filebrowselessentry) ||
	    source.equals(on_explicitdialogclose) ||
	    source.equals(on_fileloadexists) ||
	    source.equals(on_filesaveexists) ||
	    source.equals(on_directoryselect) ||
	    source.equals(on_coloricbrowse) ||
	    source.equals(ni_tiphidedelay) ||
	    source.equals(ni_tipworddelay) ||
	    source.equals(ni_tipshowdelay) ||
	    source.equals(on_tipspopup) ||
	    source.equals(on_tipslog) ||
	    source.equals(ni_scaleFonts) ||
	    source.equals(ni_scaleSketches) ||
	    source.equals(ni_scaleIcons) ||
	    source.equals(lst_duptitles) ||
	    source.equals(lst_procindicator) ||
	    source.equals(lst_drivasstproxy) ||
	    source.equals(lst_apiNthread) ||
	    source.equals(lst_procreport)) {
		XXAP.saveProps(false);
		XXAP.notifyProps();
	}

	// Work-area bounds are saved but not broadcast.
	if (source.equals(ni_swaLeft) ||
	    source.equals(ni_swaTop) ||
	    source.equals(ni_swaWidth) ||
	    source.equals(ni_swaHeight)) {
		XXAP.saveProps(false);
	}

	// Reads back the value getMuiInput just stored: 'a' sets exec proxy defaults to 4096, 'n' to
	// 8192, and Auto to 0.
	if (source.equals(lst_drivasstproxy)) {
		int newproxy = XXAP.getPropInt("api.driverassistant.proxy", 0);
		RuntimeX.setExecProxyDefaults((newproxy == 'a') ? 4096 :
						 ((newproxy == 'n') ? 8192 : 0));
	}

	// Pushes the stored delays into MuiStyle, using defaults of 8000 ms (hide), 0.0 (word) and
	// 1000 ms (show) when a property is absent.
	if (source.equals(ni_tiphidedelay) ||
	    source.equals(ni_tipworddelay) ||
	    source.equals(ni_tipshowdelay)) {
		MuiStyle.tipHideDelay = XXAP.getPropInt("gui.tooltips.hidedelay",8000);
		MuiStyle.tipWordDelay = XXAP.getPropDbl("gui.tooltips.worddelay",0.0);
		MuiStyle.tipShowDelay = XXAP.getPropInt("gui.tooltips.showdelay",1000);
	}

	// Pushes the stored scale factors into MuiStyle, with a default of 1.0 each.
	if (source.equals(ni_scaleFonts) ||
	    source.equals(ni_scaleSketches) ||
	    source.equals(ni_scaleIcons)) {
		MuiStyle.scaleFonts = XXAP.getPropDbl("gui.display.scale.fonts",1.0);
		MuiStyle.scaleIcons = XXAP.getPropDbl("gui.display.scale.icons",1.0);
		MuiStyle.scaleSketches = XXAP.getPropDbl("gui.display.scale.sketches",1.0);
	}

	// These settings are stored but take effect only after a restart, so the user is advised of
	// that.
	if (source.equals(on_numericbrowse) ||
	    source.equals(on_modifypreview) ||
	    source.equals(on_modifylive) ||
	    source.equals(on_numericdirectionalbrowse) ||
	    source.equals(on_numericvariablebrowse) ||
	    source.equals(on_numericautorepeatbrowse) ||
	    source.equals(dox_imagezindex) ||
	    source.equals(dox_timerapi) ||
	    source.equals(on_coloricbrowse) ||
	    source.equals(on_filebrowselessentry) ||
	    source.equals(on_explicitdialogclose) ||
	    source.equals(on_fileloadexists) ||
	    source.equals(on_filesaveexists) ||
	    source.equals(on_directoryselect) ||
	    source.equals(on_tipspopup) ||
	    source.equals(on_tipslog) ||
	    source.equals(lst_duptitles) ||
	    source.equals(on_taskpriorityhigh) ||
	    source.equals(lst_taskpriority) ||
	    source.equals(ni_timerperiod)) {
		ErrLog.postAdvise(this, Frase.format(mesgRestart, new Frase(XXAP.getSoftN())));
	}

	// The translation toggles save and broadcast explicitly, then reapply the MoiFrases options so
	// the change acts at once.
	if (source == on_labelsxlate || source == on_labelstest || source == on_labelsask) {
		XXAP.saveProps(false);
		XXAP.notifyProps();
		setMoiFrasesOptions();
	}

	if (source.equals(lst_procindicator)) {
		XxapIpr.setProcessingIndicator(XXAP.getPropInt("gui.processing.indicator"));
	}
	if (source.equals(lst_procreport)) {
		XxapIpr.setProcessingReport(XXAP.getPropInt("gui.processing.report"));
	}

	// 'u' means the current user's startup folder and 'a' means all users. Switching off removes
	// matching shortcuts; switching on adds one. When adding fails, the message shown depends on
	// the Windows version; on success under the 8/10 family, a note about auto-login is posted.
	if (source.equals(on_autostartuser) || source.equals(on_autostartall)) {
		MuiWaitCursor bdwc = null;
		try {
		int allusers = source.equals(on_autostartuser) ?
				'u' : 'a';
		if (!MuiSystem.currentThreadIsScript()) {
			bdwc = new MuiWaitCursor(this,100);
		}
		if (((MuiOnInput)source).getTheVar().get() == 0) {
			removeAutoStart(allusers);
		} else if (!addAutoStart(allusers)) {
			if (WinPeer.isWin10() || WinPeer.isWin10x64() || WinPeer.isWin11x64()) {
				ErrLog.postErrorStory(0, this,Frase.format(mesgNoAutoStart10, new Frase(XXAP.getSoftN())));
			} else if (WinPeer.isWin8() || WinPeer.isWin8x64()) {
				ErrLog.postErrorStory(0, this,Frase.format(mesgNoAutoStart8, new Frase(XXAP.getSoftN())));
			} else if (WinPeer.isWinVS() || WinPeer.isWinVSx64() || WinPeer.isWin7() || WinPeer.isWin7x64()) {
				ErrLog.postErrorStory(0, this,Frase.format(mesgNoAutoStartVS, new Frase(XXAP.getSoftN())));
			} else {
				ErrLog.postErrorStory(0, this,Frase.format(mesgNoAutoStart, new Frase(XXAP.getSoftN())));
			}
		} else {
			if (WinPeer.isWin810() || WinPeer.isWin81011x64()) {
				ErrLog.postNoteStory(0, this,Frase.format(mesgAutoStart10, new Frase(XXAP.getSoftN())));
			}
		}
		// Both toggles are reloaded from the shortcuts that actually exist, so a failed add leaves
		// its toggle off again.
		on_autostartuser.setVar(new RefIntVar(getAutoStart('u') ? 1 : 0));
		on_autostartall.setVar(new RefIntVar(getAutoStart('a') ? 1 : 0));
		} finally {
			if (bdwc != null) {
				bdwc.dispose();
			}
		}
	}
}

/**
 * The three tool-tip delays are active while either tool-tip popups or the tool-tip log is on. The
 * three numeric browse variants are active only while numeric browse is on.
 */
protected void setMuiDisable()
{
	ni_tiphidedelay.setActive(on_tipspopup.getTheVar().get() != 0 ||
				on_tipslog.getTheVar().get() != 0, 0);
	ni_tipworddelay.setActive(on_tipspopup.getTheVar().get() != 0 ||
				on_tipslog.getTheVar().get() != 0, 0);
	ni_tipshowdelay.setActive(on_tipspopup.getTheVar().get() != 0 ||
				on_tipslog.getTheVar().get() != 0, 0);
	on_numericdirectionalbrowse.setActive(on_numericbrowse.getTheVar().get() != 0, 0);
	on_numericvariablebrowse.setActive(on_numericbrowse.getTheVar().get() != 0, 0);
	on_numericautorepeatbrowse.setActive(on_numericbrowse.getTheVar().get() != 0, 0);
}

/**
 * Reloads the widgets from properties. showAndTell calls it with nulls, and the property
 * observable calls it after each notify. The work-area bounds and the high-priority toggle are not
 * reloaded here.
 */
@Override
public void update(Observable obs, Object obj)
{
	// Appends the part of getSoftNTVR() that follows getSoftNT(): with "XY" and "XY 1.2" the
	// suffix is " 1.2", placed after getSoftN().
	txt_version.setVar(new RefStringVar(XXAP.getSoftN()+
			""+XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length())));
	fi_homedir.setVar(new RefStringVar(XXAP.getHomedir()));
	fi_userdir.setVar(new RefStringVar(XXAP.getUserdir()));
	fi_datadir.setVar(new RefStringVar(XXAP.getDataDir()));
	on_savesettings.setVar(new RefIntVar(XXAP.getPropInt("saved.settings.save")));
	on_loadsettings.setVar(new RefIntVar(XXAP.getPropInt("saved.settings.load")));
	on_deletesettings.setVar(new RefIntVar(XXAP.getPropInt("saved.settings.delete")));
	on_labelsxlate.setVar(new RefIntVar((XXAP.getPropInt("international.labels.xlate") >> 0) & 1));
	on_labelsask.setVar(new RefIntVar(XXAP.getPropInt("international.labels.ask")));
	on_labelstest.setVar(new RefIntVar((XXAP.getPropInt("international.labels.xlate") >> 1) & 1));
	on_initmessages.setVar(new RefIntVar(XXAP.getPropInt("init.warning.dialogs")));
	on_tooltask.setVar(new RefIntVar(XXAP.getPropInt("init.background.task")));
	on_minimizetask.setVar(new RefIntVar(XXAP.getPropInt("init.minimize.task")));
	on_multipletask.setVar(new RefIntVar(XXAP.getPropInt("init.multiple.task")));
	// A stored "1" is shown as "High"; any other string is selected as is.
	String ss_pri = XXAP.getPropS("init.priority.task","0");
	if (ss_pri.equals("1"))
		ss_pri = "High";
	lst_taskpriority.setVar(new RefObjectVar(ss_pri));
	// Auto Startup state comes from the shortcut files on disk, not from a property.
	on_autostartuser.setVar(new RefIntVar(getAutoStart('u') ? 1 : 0));
	on_autostartall.setVar(new RefIntVar(getAutoStart('a') ? 1 : 0));
	on_autowindowdrag.setVar(new RefIntVar(XXAP.getPropInt("api.display.dragwindows.autodisable")));
	on_autoscreensaver.setVar(new RefIntVar(XXAP.getPropInt("api.display.screensaver.autodisable")));
	on_autopowersaver.setVar(new RefIntVar(XXAP.getPropInt("api.capture.powersaver.autodisable")));
	txt_smtp.setVar(XXAP.getSMTPSettings());
	txt_pop.setVar(XXAP.getPOPSettings());
	fi_settingsdir.setVar(new RefStringVar(XXAP.propToUserPath("saved.settings.dir")));
	fi_inidir.setVar(new RefStringVar(XXAP.getIniDir()));
	// The temporary directory is shown as the user directory plus "tmp" and is not read from a
	// property.
	fi_tempdir.setVar(new RefStringVar(XXAP.getUserdir()+File.separator+"tmp"));
	fi_scriptsdir.setVar(new RefStringVar(XXAP.propToUserPath("saved.scripts.dir")));
	fi_labelsdir.setVar(new RefStringVar(XXAP.getLabelsDir()));
	fi_helpdir.setVar(new RefStringVar(XXAP.getHelpDir()));

	txt_custom.setVar(new RefStringVar(
			XXAP.getCustomizedPasswords()));
	// Most on/off properties are normalized so that only the exact value 1 turns the toggle on; a
	// stored 2 shows as off. The two previewing modes default to 1 when absent.
	dox_imagezindex.setVar(new RefIntVar((XXAP.getPropInt("gui.image.z.index") == 1) ?
			1 : 0));
	on_numericbrowse.setVar(new RefIntVar((XXAP.getPropInt("gui.numberfield.browse") == 1) ?
			1 : 0));
	on_modifypreview.setVar(new RefIntVar((XXAP.getPropInt("imageviewer.modify.previewmode",1) == 1) ?
			1 : 0));
	on_modifylive.setVar(new RefIntVar((XXAP.getPropInt("imageviewer.modify.livemode",1) == 1) ?
			1 : 0));
	on_numericdirectionalbrowse.setVar(new RefIntVar((XXAP.getPropInt("gui.numberfield.browse.directional") == 1) ?
			1 : 0));
	on_numericvariablebrowse.setVar(new RefIntVar((XXAP.getPropInt("gui.numberfield.browse.variable") == 1) ?
			1 : 0));
	on_numericautorepeatbrowse.setVar(new RefIntVar((XXAP.getPropInt("gui.numberfield.browse.autorepeat") == 1) ?
			1 : 0));
	on_coloricbrowse.setVar(new RefIntVar((XXAP.getPropInt("gui.colorfield.browse") == 1) ?
			1 : 0));
	on_tipspopup.setVar(new RefIntVar((XXAP.getPropInt("gui.tooltips.popup") == 1) ?
			1 : 0));
	on_tipslog.setVar(new RefIntVar((XXAP.getPropInt("gui.tooltips.log") == 1) ?
			1 : 0));
	ni_tipshowdelay.setVar(new RefDblVar(XXAP.getPropInt("gui.tooltips.showdelay",1000)));
	ni_tiphidedelay.setVar(new RefDblVar(XXAP.getPropInt("gui.tooltips.hidedelay",8000)));
	ni_tipworddelay.setVar(new RefDblVar(XXAP.getPropDbl("gui.tooltips.worddelay",0.0)));
	// These two toggles use the opposite rule: any nonzero value turns them on.
	on_filebrowselessentry.setVar(new RefIntVar(XXAP.getPropInt("gui.filebrowseless.entry") == 0 ? 0 : 1));
	on_explicitdialogclose.setVar(new RefIntVar(XXAP.getPropInt("gui.dialog.explicitclose") == 0 ? 0 : 1));
	on_fileloadexists.setVar(new RefIntVar((XXAP.getPropInt("gui.fileloadexists.popup") == 1) ?
			1 : 0));
	on_filesaveexists.setVar(new RefIntVar((XXAP.getPropInt("gui.filesaveexists.popup") == 1) ?
			1 : 0));
	on_directoryselect.setVar(new RefIntVar((XXAP.getPropInt("gui.directoryselect.popup") == 1) ?
			1 : 0));
	lst_procindicator.setVar(new RefIntVar(XXAP.getPropInt("gui.processing.indicator")));
	lst_procreport.setVar(new RefIntVar(XXAP.getPropInt("gui.processing.report")));
	lst_duptitles.setVar(new RefIntVar(XXAP.getPropS("gui.duplicate.titles.mode","(2)").equals("(2)") ? 'n' : '.'));
	fi_initscript.setVar(new RefStringVar(XXAP.getPropS("init.script","")));
	ni_timerperiod.setVar(new RefDblVar(XXAP.getPropDbl("init.timerperiod.task",1000.0)));
	lst_drivasstproxy.setVar(new RefIntVar(XXAP.getPropInt("api.driverassistant.proxy", 0)));
	lst_apiNthread.setVar(new RefIntVar(XXAP.getPropInt("api.display.threads", 1)));

	// The setup line is the product name, followed by a serial string and key colour when
	// Jpxipl3.pxip8_pixdope returns one. The key is "Green Key" when the upper 16 bits of
	// getSoftwareKeySetup() equal 'k', and "Blue Key" otherwise.
	String serialnum = Jpxipl3.pxip8_pixdope(null,"",hashCode()|0x8000,(hashCode()|0x8000)+XXAPIDSetupDialog.getSoftwareKeySetup());
	String keyvend = (XXAPIDSetupDialog.getSoftwareKeySetup() >> 16 == 'k') ? "Green Key" : "Blue Key";
	txt_setup.setVar(new RefStringVar(XXAP.getSoftNT()+
		(serialnum == null ? "" : (" - "+serialnum+" ("+keyvend+")"))));
	// The wait-for-drivers toggle is on for any nonzero init.key.driver.wait.
	on_autostartdelay.setVar(new RefIntVar(XXAP.getPropInt("init.key.driver.wait")==0 ? 0 : 1));

	// Rank ii's selector takes slot ii of the API vector, so the vector must hold at least
	// getApiNChoices() entries.
	int[] which = XXAP.getAPIVector();
	for (int ii = 0; ii < XXAP.getApiNChoices(); ++ii) {
		dox_apimodes[ii].setVar(new RefIntVar(which[ii]));
	}
	// Maps the stored timer string to a selection code; both the Java string and any unrecognized
	// string select 0.
	String ss_timestring = XXAP.getPropS("api.timer.performance");
	if (ss_timestring.equals("Windows.QueryPerformanceMillis()")) {
		dox_timerapi.setVar(new RefIntVar(IntX.CCCC('W','Q','P','M')));
	} else if (ss_timestring.equals("Windows.GetTickCount()")) {
		dox_timerapi.setVar(new RefIntVar(IntX.CCCC('W','G','T','C')));
	} else if (ss_timestring.equals("Java.System.currentTimeMillis()")) {
		dox_timerapi.setVar(new RefIntVar(0));
	} else { // default when unknown
		dox_timerapi.setVar(new RefIntVar(0));
	}

	// Recomputes the active states from the toggle values just loaded.
	setMuiDisable();
}

/**
 * Reports whether a startup-folder shortcut targets the running executable. It returns false off
 * Windows, when there is no executable path, or when the folder path is null. The search goes
 * through findShortcut, which includes subfolders.
 */
public static boolean getAutoStart(int allusers)
{
	if (!WinPeer.isWindows())
		return false;
	// getWindowsCommandLine returns the executable at index 0, the icon at 1 and the arguments at
	// 2, as addAutoStart reads them.
	String exe = XXAPFrame.getWindowsCommandLine()[0];
	if (exe == null || exe.length() == 0) {
		return false;
	}
	// Windows startup folder: per user or common to all users
	int[] folders_Win32 = {
			(allusers == 'u') ? 7 : 24
		};
	for (int ii = 0; ii < folders_Win32.length; ++ii) {
		String folder = WinPeer.GetSpecialFolderPath(folders_Win32[ii]);
		if (folder != null) {
			if (findShortcut(folder, exe) != null) {
				return true;
			}
		}
	}
	return false;
}

/**
 * Creates a startup-folder shortcut for the running executable and returns true when SetShellLink
 * reports nonzero. An existing start-menu or desktop shortcut to the same executable supplies the
 * link name; otherwise the product name is used.
 */
public static boolean addAutoStart(int allusers)
{
	if (!WinPeer.isWindows())
		return false;
	String[] cmd = XXAPFrame.getWindowsCommandLine();
	String exe = cmd[0];
	String ico = cmd[1];
	String args = cmd[2];
	if (exe == null || exe.length() == 0) {
		return false;
	}
	String name = null;
	// start menu and desktop folders, per user and all users, searched for an existing shortcut's name
	int[] folders_startmenu = {11, 22};
	int[] folders_desktop = {16, 25};
	// Visits start-menu folders and then desktop folders. Each later match overwrites name, so the
	// last folder holding a matching shortcut decides the name.
	for (int ii = 0; ii < 2; ++ii) {
		for (int ij = 0; ij < 2; ++ij) {
			String folder = WinPeer.GetSpecialFolderPath(ii == 0 ? folders_startmenu[ij] : folders_desktop[ij]);
			if (folder != null) {
			String shortcut = findShortcut(folder, exe);
			if (shortcut != null) {
				String[] info = new String[4];
				// Drops the ".lnk" suffix case-insensitively: "My App.LNK" gives "My App", and the
				// link created below becomes "My App.lnk".
				name = new MoiFile(shortcut).getName();
				if (name.toUpperCase().endsWith(".LNK")) {
					name = name.substring(0,name.length()-4);
				}
			}
			}
		}
	}
	// A command line with no arguments gives no shortcut, even when a name was found above.
	if (args.length() == 0) {
		return false;
	}
	int[] folders_Win32 = {
			(allusers == 'u') ? 7 : 24
		};
	for (int ii = 0; ii < folders_Win32.length; ++ii) {
		String folder = WinPeer.GetSpecialFolderPath(folders_Win32[ii]);
		if (folder != null) {
			// The link is created directly in the startup folder as folder\name.lnk, with the
			// executable, arguments and icon from the command line.
			String linkname = (name != null) ? name : XXAP.getSoftN();
			if (WinPeer.SetShellLink(folder+"\\"+linkname+".lnk", exe, linkname, args, ico) != 0) {
				return true;
			}
		}
	}
	return false;
}

/**
 * Removes every shortcut to the running executable from the chosen startup folder. It does nothing
 * off Windows or without an executable path.
 */
private void removeAutoStart(int allusers)
{
	if (!WinPeer.isWindows())
		return;
	String exe = XXAPFrame.getWindowsCommandLine()[0];
	if (exe == null || exe.length() == 0) {
		return;
	}
	int[] folders_Win32 = {
			(allusers == 'u') ? 7 : 24
		};
	for (int ii = 0; ii < folders_Win32.length; ++ii) {
		String folder = WinPeer.GetSpecialFolderPath(folders_Win32[ii]);
		if (folder != null) {
			removeShortcut(folder, exe);
		}
	}
}

/**
 * findShortcut returns only the first match, so each pass searches the folder again and deletes
 * what it finds. The loop ends when nothing matches or when the same file comes back.
 */
private void removeShortcut(String folder, String exe)
{
	if (!WinPeer.isWindows())
		return;
	String shortcutPrev = null;
	for (;;) {
		String shortcut = findShortcut(folder, exe);
		if (shortcut == null) {
			break;
		}
		// the same shortcut found again means it could not be deleted
		if (shortcutPrev != null && shortcutPrev.equals(shortcut)) {
			break;
		}
		new MoiFile(shortcut).delete(); // result ignored
		shortcutPrev = shortcut;
	}
}

/**
 * Searches folder, or the single file it names, for a ".lnk" whose target is exe. Directories are
 * searched depth first in list() order, and the first matching shortcut path is returned. Non-link
 * files, unreadable links and links without a target give null.
 */
public static String findShortcut(String folder, String exe)
{
	if (!WinPeer.isWindows())
		return null;
	String ret = null;
	MoiFile name = new MoiFile(folder); 
	if (name.isDirectory()) {
		String children[] = name.list();
		// A directory whose list() returns null is treated as empty.
		for (int ii = 0; children != null && ii < children.length; ++ii) {
			if ((ret = findShortcut(folder+"\\"+children[ii], exe)) != null) {
				return ret;
			}
		}
		return null;
	}
	if (!folder.toUpperCase().endsWith(".LNK"))
		return null;
	// GetShellLink fills this array; only slot 0, the link target, is used. A zero return or a
	// null target means the link is skipped.
	String[] args = new String[4];
	if (WinPeer.GetShellLink(folder, args, -1, 0) == 0 || args[0] == null) {
		return null;
	}
	// Both paths go through GetFullPathName and are compared in upper case, so C:\Prog\App.exe
	// matches c:\prog\app.exe.
	String fqexe  = WinPeer.GetFullPathName(args[0]);
	if (fqexe.toUpperCase().equals(WinPeer.GetFullPathName(exe).toUpperCase())) {
		return folder;
	}
	return null;
}

}
