/*
 * Builds a dialog for inspecting and reprogramming a frame grabber's on-board EEPROM through
 * pxlib. Each operation that modeFlags enables adds an entry to the dox_op selector and a panel to
 * flp_mode under the same operation code. muiAction is the single event hub: it routes the script
 * fields, switches panels, runs the chosen apply method on the standard buttons, and otherwise
 * passes events to the handler for the current operation. Every EEPROM access goes through
 * pxlib.ioctl_byte with a fresh timestamp and an address-based passkey, and the clear, script,
 * submodel and user writes notify pxlib observers with "eepromChanged". The dialog observes pxlib
 * and closes when pxlib sends "close"; the nested DumpPanel and DumpCanvas draw the hex image held
 * in data24C16.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements MuiInputee so its components call back muiAction, and Observer so pxlib can close it;
 * the component fields below are created only by the add methods for enabled modes and stay null
 * otherwise.
 */
class PIXCIMaintenanceDialog extends MuiDialog implements MuiInputee,Observer {
  public static final int USEREEPROMSUBMODEL=0x0001; // Offer user-level submodel selection.
   public static final int EPIXEEPROM=0x0002; // Offer EEPROM submodel maintenance.
   public static final int EPIXEEPROMDUMP=0x0004; // Add dump/clear EEPROM as a selection.
   public static final int EPIXI2CPEEKPOKE=0x0008; // Add I2C peek&poke as a selection.
   public static final int USEREEPROMPRESET=0x0010; // As per USEREEPROMSUBMODEL, but instead offer preset access.
   public static final int USEREEPROMSANITIZE=0x0020; // Offer option for EEPROM sanitization.
   protected Kpxlib pxlib;
   protected MuiDoxInput dox_op;	// Over-all operation.
   protected MuiStdBtn btn_std;		// Std push buttons.
   protected MuiFlip flp_mode;		// Per operation components.
   /**
    * Unit index used in every driver call as the unit bit 1<<unit; the constructor's model lookups
    * treat -1 as unit 0.
    */
   protected int unit=0;
   protected MuiDoxInput dox_unit;	// Unit selection.
   protected Frase mesgErrorRead;
   protected Frase mesgErrorWrite;
   protected Frase mesgErrorUnits;
   protected int confmodel;				// Model type as configured (may reflect multiple X's/frame grabber).
   protected int model;					// Model type of the given unit's (single X) frame grabber.
/**
 * Builds the enabled modes, lays them out, picks the initial operation, registers with pxlib,
 * loads the EEPROM state and shows the dialog; the add methods must run first because muiAction
 * and updateFromXCLIB read the components they create.
 */
public PIXCIMaintenanceDialog(MuiFrame parent,Kpxlib pxlib,int modeFlags,boolean modeless,boolean unitflag,int unit) {
   // The dialog is modal whenever the current thread is a script thread, even if modeless was
   // requested.
   super(parent,pxlib.getBoardName()+" "+"Maintenance",modeless&&(!MuiSystem.currentThreadIsScript()),100);
   MoiFrases moi_frases=new MoiFrases(this.getClass());

   this.setNameTitleSpc(pxlib.getBoardName(),moi_frases,"Maintenance");
   this.pxlib=pxlib;
   this.unit=unit;
   // A unit of -1 is looked up as unit 0 for both the configured and the real model.
   confmodel=pxlib.getConfModel((this.unit==-1)?0:this.unit);
   model=pxlib.getRealModel((this.unit==-1)?0:this.unit);
	mesgErrorRead=moi_frases.ferror("Error reading submodel information.");
	mesgErrorWrite=moi_frases.ferror("Error saving submodel information.");
	mesgErrorUnits=moi_frases.ferror("Can't read or save submodel information with multiple {0}(s) open.");

  // The selector starts at 0x30, which is none of the apply cases, so applying does nothing until
  // an operation is chosen; muiAction disables standard button 9 for it.
  dox_op=new MuiDoxInput(this,new RefIntVar(0x30),-1,true,0);
  flp_mode=new MuiFlip();
  flp_mode.addFlip("0",new MuiBoxN(""));

  // Without unitflag, dox_unit stays null and the unit passed in is fixed for the dialog's life.
  if (unitflag) {
     dox_unit=new MuiDoxInput(this,new RefIntVar(unit),-1,true,0);
     for (int i=0;i<pxlib.nUnits();i++)
		dox_unit.addItem(moi_frases,"Unit "+i,i,true);
	}

  // The script fields must exist before layout, which places flp_script and, when they were
  // created, the script buttons.
  if (((modeFlags&USEREEPROMSUBMODEL)!=0) || ((modeFlags&USEREEPROMPRESET)!=0)) addEepromScriptMode(moi_frases);
  btn_std=new MuiStdBtn(this,11);
  if (((modeFlags&USEREEPROMSUBMODEL)!=0) || ((modeFlags&USEREEPROMPRESET)!=0)) {
	 addUserEepromMode(moi_frases,(modeFlags&USEREEPROMSUBMODEL)!=0);
	 // When user EEPROM mode is offered it replaces 0x30 as the starting operation.
	 dox_op.setVar(new RefIntVar(0x65));	// Default to the user EEPROM selection.
  }
  if ((modeFlags&USEREEPROMSANITIZE)!=0) addUserSanitizeEepromMode(moi_frases,(modeFlags&USEREEPROMSUBMODEL)!=0);
  if ((modeFlags&EPIXEEPROM)!=0) addSubmodelMode(moi_frases);
  if ((modeFlags&EPIXEEPROMDUMP)!=0) addDumpMode(moi_frases);
  if ((modeFlags&EPIXI2CPEEKPOKE)!=0) addI2CPeekPokeMode(moi_frases);

  swingSetLayout(new BorderLayout());
  swingAdd("West",new MuiBorderPanel(dox_op,null,dox_unit,null,flp_script)	);
  swingAdd("Center",flp_mode);
  // The south area includes the script-command buttons only when addEepromScriptMode created them.
  if (btn_script1!=null) {
	 swingAdd("South",new MuiBorderPanel(new MuiFlowPanel(btn_std),null,btn_script1,null,btn_script2)	);
	}
  else {
	 swingAdd("South",new MuiFlowPanel(btn_std));
	}

  // Running the selector action once sets the button states, shows the chosen panel and loads its
  // data, just as if the user had picked it.
  muiAction(dox_op,null,null);
  pxlib.addObserver(this);
  updateFromXCLIB(true);
  pack();
  AwtX.moveMe(this,10);
  setVisible(true);
}
public void dispose() {
   // Unregisters so pxlib stops calling update on a disposed dialog; the null check covers
   // disposal before pxlib was set.
   if (pxlib!=null) pxlib.deleteObserver(this);
   super.dispose();
}
public void update(Observable obs,Object obj) {
	// Closes only for notices from this pxlib whose argument is a String starting with "close";
	// other notices such as "eepromChanged" are ignored.
	if ((obs==pxlib) && (obj instanceof String) && ((String)obj).startsWith("close")) dispose();
}
/**
 * Central callback for every component: script sources first, then selector and unit changes, then
 * the standard buttons, and finally the handler for the current operation.
 */
public void muiAction(Object src,Object det,Object det2) {
	// Script events return here and never reach the standard buttons or the mode dispatch.
	if (src.equals(txt_script) || src.equals(btn_script1) || src.equals(btn_script2)) {
		muiActionEepromScriptMode(src,det);
		return;
	}
	if (src.equals(dox_op)) {
		// Operations 0x30 and 0x69 have nothing to apply, so button 9 is disabled; for 0x73 and
		// 0x53 button 1 is disabled and button 8 enabled, so sanitizing runs only through button
		// 8, which also closes the dialog.
		if ((dox_op.getTheVar().get()==0x30) || (dox_op.getTheVar().get()==0x69)) btn_std.setEnabled(9,false);
		else if ((dox_op.getTheVar().get()==0x73) || (dox_op.getTheVar().get()==0x53)) {
			btn_std.setEnabled(1,false);
			btn_std.setEnabled(8,true);
		}
		else {
			btn_std.setEnabled(9,true);
		}
		flp_mode.setFlip(dox_op.getTheVar().get());
	}
   // Only confmodel is re-read for the new unit here; model keeps its constructor value.
   if ((dox_unit!=null) && src.equals(dox_unit)) {
		unit=dox_unit.getTheVar().get();
		confmodel=pxlib.getConfModel(unit);
	}
   // A selector or unit change reloads the panel's data under a wait cursor, which is skipped on
   // script threads, and returns before any mode handler runs.
   if (((dox_unit!=null) && src.equals(dox_unit)) || src.equals(dox_op)) {
		MuiWaitCursor btn_wait=null; try {
			if (!MuiSystem.currentThreadIsScript()) btn_wait=new MuiWaitCursor(this,100);
         updateFromXCLIB(true);
		}
		finally {
			if (btn_wait!=null) btn_wait.dispose();
		}
		return;
	}
   // Standard button 1 applies, 8 applies and then closes, and 2 closes without applying.
   if (src.equals(btn_std) && (det instanceof Integer)) {
		switch ((Integer)det) {
			case 1 :
			case 8 :
				try {
               // The buttons are inactive during the apply and reactivated in finally, so an
               // exception from an apply method still restores them.
               btn_std.setActive(false,0);
					// Each code maps to its apply method; 0x60, 0x76 and 0x8C share applyClearMode
					// with fill words 0x0000, 0x00FF and 0xFFFF, and codes without a case, such as
					// 0x69, apply nothing.
					switch (dox_op.getTheVar().get()) {
						case 0x73 :
                  applyUserSanitizeEepromMode(0x73,src); break;
						case 0x53 :
                  applyUserSanitizeEepromMode(0x53,src); break;
						case 0x60 :
                  applyClearMode(0x0000); break;
						case 0x76 :
                  applyClearMode(0x00FF); break;
						case 0x8C :
                  applyClearMode(0xFFFF); break;
						case 0x77 :
                  applyTestMode(0x00FF); break;
						case 0x64 :
                  applyDumpMode(src); break;
						case 0x65 :
                  applyUserEepromMode(src); break;
						case 0x66 :
                  applySubmodelMode(src); break;
					}
					switch (dox_op.getTheVar().get()) {
						case 0x65 :
					}
				}
				finally {
               btn_std.setActive(true,0);
				}
				// Closing comes after finally has reactivated the buttons.
				if ((Integer)det==8) dispose();
				return;
			case 2 :
				dispose();
				return;
		}
	}
   // All other events go to the handler for the current operation; the dump and user EEPROM
   // handlers have empty bodies.
   switch (dox_op.getTheVar().get()) {
		case 0x64 :
         muiActionDumpMode(src,det); break;
		case 0x65 :
         muiActionUserEepromMode(src,det); break;
		case 0x66 :
         muiActionSubmodelMode(src,det); break;
		case 0x69 :
         muiActionI2CPeekPokeMode(src,det); break;
	}
}

															// XCLIB User Level EEPROM Script Playback Support
private void addEepromScriptMode(MoiFrases moi_frases) {
	// mesgErrorScript takes four arguments: a fixed error identifier, the two values compared and
	// the current time in milliseconds.
	mesgErrorScript=moi_frases.ferror("EEPROM Script Error {0}:{1}:{2}:{3}");
	mesgErrorEprom=moi_frases.ferror("Error saving EEPROM information.");
	txt_script=new MuiTextInput(this,moi_frases,null,"Overwrite EEPROM Submodel",new RefStringVar(""),MuiStyle.intWidth,true,8);
	flp_script=new MuiFlip();
	flp_script.addFlip("0",new MuiPanel());
	flp_script.addFlip("1",txt_script);
	// The script buttons exist only when XXAP.okObscureRD() is true and a script recorder is
	// active; otherwise both stay null, which the equals checks in muiAction and the layout test
	// in the constructor both allow.
	if (XXAP.okObscureRD() && (MuiSystem.theScriptRecorder!=null)) {
	  btn_script1=new MuiButton(this,moi_frases,"Add Script Command to Reprogram EEPROM on Same Model Board to User Submodel Shown Above",0,1024);
	  btn_script2=new MuiButton(this,moi_frases,"Add Script Command to Reprogram EEPROM on Same Model Board to Fact+User Submodel Shown Above",0,1024);
	}
}

protected MuiTextInput txt_script;
protected MuiFlip flp_script;
protected MuiButton btn_script1;
protected MuiButton btn_script2;
protected Frase mesgErrorScript;
protected Frase mesgErrorEprom;

/**
 * Works in two directions: text entered in txt_script is parsed, checked and written to the
 * EEPROM, while either script button builds such a line from the board's current values and posts
 * it to the script recorder.
 */
private void muiActionEepromScriptMode(Object src,Object det) {
long code_date;
long code_model,code_submodel,code_type;
long code_user,code_fact;
String scriptAll,scriptCheck,scriptCheckX;
   if (src.equals(txt_script)) {
	  try {
		 // The line holds six 16-digit hex fields, each followed by one separator, with the check
		 // string after that: fields at 0-15, 17-32, 34-49, 51-66, 68-83 and 85-100, check from
		 // 102; too short a line raises StringIndexOutOfBoundsException and a non-hex field
		 // NumberFormatException, both shown as mesgErrorEprom.
		 scriptAll=((RefString)txt_script.getTheVar()).get();
		 code_model=Long.parseLong(scriptAll.substring(0,16),16);
		 code_submodel=Long.parseLong(scriptAll.substring(17,33),16);
		 code_user=Long.parseLong(scriptAll.substring(34,50),16);
		 code_fact=Long.parseLong(scriptAll.substring(51,67),16);
		 code_type=Long.parseLong(scriptAll.substring(68,84),16);
		 code_date=Long.parseLong(scriptAll.substring(85,101),16);
		 scriptCheck=scriptAll.substring(102)	;
		 // The check must equal MuiPeer.encrypt of the first 101 characters, the six fields with
		 // their separators, exactly as the button branch computes it.
		 scriptCheckX=MuiPeer.encrypt(scriptAll.substring(0,101),837)	;
		 if (!scriptCheck.equals(scriptCheckX)) {
			ErrLog.postError(this,Frase.format(mesgErrorScript,new Frase("18465731"),new Frase(scriptCheck),
																	  new Frase(scriptCheckX),
                                                                      new Frase(Long.toString(System.currentTimeMillis())))	);
			 new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorEprom);
			 return;
		}
		// A line made on a board of another real model is rejected before anything is written.
		if (code_model!=pxlib.getRealModel(unit)) {
			ErrLog.postError(this,Frase.format(mesgErrorScript,new Frase("98746102"),new Frase(Long.toString(code_model,16)),
																	 new Frase(Long.toString(pxlib.getRealModel(unit),16)),
                                                                     new Frase(Long.toString(System.currentTimeMillis())))	);
			 new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorEprom);
			 return;
		}
		boolean failed=false;
		try {
			// Type 0x53 writes only the user code at 0x48; type 0x41 also writes the factory code
			// at 0x80 and the four valid-flag bytes at 0x40-0x43, the same sequence as
			// applySubmodelMode. Any other type writes nothing but still waits and closes.
			if (code_type==0x53) writeEeprom(unit,0x48,2,(int)code_user);
			if (code_type==0x41) {
				writeEeprom(unit,0x48,2,(int)code_user);
				writeEeprom(unit,0x80,2,(int)code_fact);
				writeEeprom(unit,0x40,1,0xE8);
				writeEeprom(unit,0x41,1,0x10);
				writeEeprom(unit,0x42,1,0xD6);
				writeEeprom(unit,0x43,1,0x80);
			}
			// After the writes the thread sleeps ten seconds before the dialog closes; an
			// interrupt just ends the wait early.
			try {
				Thread.sleep(10000);
			}
			catch (InterruptedException e) { }
			dispose();
		}
		catch (JpxerrnoException e) {
			 failed=true;
		}
		finally {
			// Observers are notified even after a failure, since earlier bytes may already have
			// been written.
			pxlib.setChanged();
         pxlib.notifyObservers("eepromChanged");
		}
		if (failed) new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorEprom);
		return;
     }
	 catch (StringIndexOutOfBoundsException e) { 
		 new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorEprom);
		 return;
	  }
	 catch (NumberFormatException e) {
		 new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorEprom);
		 return;
	  }
	}
	if (src.equals(btn_script1) || src.equals(btn_script2)) {
	   int eeprom_user=0;
	   int eeprom_fact=0;
		try {
			// If the read fails, the message is shown and no script is built.
			eeprom_user=readEeprom(unit,0x48,2);
			eeprom_fact=readEeprom(unit,0x80,2);
		}
		catch (JpxerrnoException e) { 
			 new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorRead);
			 return;
		}
		// btn_script1 encodes type 0x53 (user code only) and btn_script2 encodes type 0x41
		// (factory and user codes), matching the cases the parse branch writes.
		int code=src.equals(btn_script1)?0x53:0x41;
	   // Fields follow the order the parse branch reads: real model, real submodel, user code,
	   // factory code, type and current time, each as 16 lowercase hex digits joined by ';', which
	   // gives 6*16+5 = 101 characters before the final ';' and the check.
	   String url=LongX.toLowerCaseHex(pxlib.getRealModel(unit),16)+";";
		url+=LongX.toLowerCaseHex(pxlib.getRealSubmodel(unit),16)+";";
		url+=LongX.toLowerCaseHex(eeprom_user,16)+";";
		url+=LongX.toLowerCaseHex(eeprom_fact,16)+";";
		url+=LongX.toLowerCaseHex(code,16)+";";
		url+=LongX.toLowerCaseHex(System.currentTimeMillis(),16)	;
		String urlCheck=MuiPeer.encrypt(url,837)	;
		txt_script.setVar(new RefStringVar(url+";"+urlCheck	));
		// Modality is dropped only while scriptPost runs and is then restored to its earlier
		// state, after which the dialog closes.
		boolean mode=isModal();
		setModal(false);
		txt_script.scriptPost();
		setModal(mode);
		dispose();
	}
}

/**
 * Byte count of the 24C16 image covered by the dump, clear and test operations.
 */
final int EEPROMSIZE=2048;
/**
 * Two uppercase hex characters per EEPROM byte, filled by updateDumpMode and read directly by
 * DumpCanvas.paint.
 */
protected char[] data24C16=new char[EEPROMSIZE*2];
protected MuiNumInput ni_i2cadrs;
protected MuiNumInput ni_i2cslave;
protected MuiNumInput ni_i2cdataread;
protected MuiNumInput ni_i2cdatarite;
protected MuiNumInput ni_i2cadrssize;
protected MuiNumInput ni_i2cdatasize;
protected MuiNumInput ni_i2cadrsend;
protected MuiListInput lst_i2cbus;       // I2C bus 0=A, 1=B
protected MuiListInput lst_i2cprotocol;  // I2C, SPI Lupa-300 or SPI CMV2000
protected MuiListInput lst_i2cslaveformat; // Slave address format, 1+7 or 7+1 bit
protected MuiTextInput txt_i2cstatus;
protected MuiButton btn_i2cread;
protected MuiButton btn_i2crite;
protected MuiButton btn_i2cdump;
protected MuiButton btn_i2cping;
protected MuiOnInput on_i2cautoread;
protected MuiOnInput on_i2cautorite;
protected MuiOnInput on_i2criteread; // Read after a write
protected MuiOnInput on_i2cautoincadrs;
protected MuiNumInput ni_submodelset0;
protected MuiNumInput ni_submodelset1;
protected MuiNumInput ni_submodelnew0;
protected MuiNumInput ni_submodelnew1;
protected MuiNumInput ni_validflagset;
protected MuiNumInput ni_validflagnew;
protected MuiListInput lst_submodelset0;
protected MuiListInput lst_submodelset1;
protected MuiListInput lst_submodelnew0;
protected MuiListInput lst_submodelnew1;
protected MuiTextInput txt_submodelset0;
protected MuiTextInput txt_submodelset1;
protected MuiTextInput txt_fpgaset0;
protected MuiTextInput txt_fpgaset1;
protected MuiTextInput txt_fpganew0;
protected MuiTextInput txt_fpganew1;

/**
 * Only the dump panel has content; the clear operations show an empty panel and act only on apply.
 */
private void addDumpMode(MoiFrases moi_frases) { 
  dox_op.addItem(moi_frases,"24C16 Dump",0x64,true);
  dox_op.addItem(moi_frases,"24C16 Clear to FF",0x8C,true);
  dox_op.addItem(moi_frases,"24C16 Clear to 00",0x60,true);
  flp_mode.addFlip(0x64,new MuiBox1(new DumpPanel(this))	);
  flp_mode.addFlip(0x60,new MuiBox1(new Panel())	);
  flp_mode.addFlip(0x8C,new MuiBox1(new Panel())	);
  flp_mode.addFlip(0x76,new MuiBox1(new Panel())	);
  flp_mode.addFlip(0x77,new MuiBox1(new Panel())	);
}

/**
 * Reads the EEPROM in 16-byte blocks from address 0 up to EEPROMSIZE and stores each byte as two
 * uppercase hex digits; a byte 0xA7, held as -89, still becomes 'A','7' because each nibble is
 * masked to 0-15 before Character.forDigit.
 */
private void updateDumpMode(boolean moderless) {
  try {
		for (int adrs=0;adrs<(EEPROMSIZE);) {
			byte[] buf=new byte[16];
			// The timestamp is the current time in milliseconds cut to an int with its low 8 bits
			// cleared; the passkey adds the access address and is XORed with a fixed constant, the
			// same derivation used for every EEPROM access in this class.
			int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
			int passkey=timestamp+adrs;
			passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
			// data24C16.length-adrs is always above 2048 here, so every block reads 16 bytes.
			pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,buf,Math.min(buf.length,data24C16.length-adrs),0);
			for (int i=0;i<Math.min(buf.length,EEPROMSIZE-adrs);i++) {
				// The offset adrs*2+i*2 puts EEPROM byte n at characters 2n and 2n+1.
				data24C16[adrs*2+i*2+0]=Character.toUpperCase(Character.forDigit((buf[i]>>4)&0x0F,16)	);
				data24C16[adrs*2+i*2+1]=Character.toUpperCase(Character.forDigit((buf[i]>>0)&0x0F,16)	);
			}
			adrs+=buf.length;
		}
	}
	catch (JpxerrnoException e) {
		// With moderless true the driver error appears in a message dialog; otherwise it goes to
		// the error log.
		if (moderless) new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),new Frase(e.getMessage()+ErrLog.getColon()+e.funcName+ErrLog.getPeriod()));
		else ErrLog.post(this,e);
	}
}

/**
 * Fills the whole EEPROMSIZE range with a repeating 16-bit word, low byte at even addresses and
 * high byte at odd ones: 0x00FF gives FF,00,FF,00 and so on, while 0xFFFF gives all FF.
 */
private void applyClearMode(int code) {
	MuiWaitCursor btn_wait=null;
	byte[] buf=new byte[16];
	int timestamp;
	int passkey;
	int adrs=0;
	try {
		if (!MuiSystem.currentThreadIsScript()) btn_wait=new MuiWaitCursor(this,100);
		for (int i=0;i<buf.length;i+=2) {
			buf[i+0]=(byte)((code>>0)&0xFF);
			buf[i+1]=(byte)((code>>8)&0xFF);
		}
      for (adrs=0;adrs<EEPROMSIZE;adrs+=buf.length) {
			timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
			passkey=timestamp+adrs;
			passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
			// data24C16.length/2-adrs equals EEPROMSIZE-adrs, which is at least 16 for every
			// block, so whole 16-byte blocks are written.
			pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,buf,Math.min(buf.length,data24C16.length/2-adrs),1);
		}
	}
	catch (JpxerrnoException e) {
		// The message names the failing block address and length in hex, for example "7f0/10" for
		// the last block.
		new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(new Frase(e.getMessage()+ErrLog.getColon()+e.funcName+ErrLog.getColon()+" Adrs/Len={0}"+ErrLog.getPeriod()),
																					 new Frase(Integer.toString(adrs,16)+"/"+Integer.toString(buf.length,16)))			);
	}
	finally {
		// Observers hear of the change even after a partial failure, and the wait cursor is always
		// removed.
		pxlib.setChanged();
      pxlib.notifyObservers("eepromChanged");
		if (btn_wait!=null) btn_wait.dispose();
	}
}

private void applyDumpMode(Object src) {
	// Applying the dump operation just rereads the EEPROM, with errors shown in a dialog.
	updateDumpMode(true);
}

private void muiActionDumpMode(Object src,Object det) {
}

/**
 * Reads every 16-byte block without writing and compares it with the pattern applyClearMode writes
 * for the same code, logging each differing byte with its address, expected and actual value; with
 * 0x00FF, FF is expected at even addresses and 00 at odd ones.
 */
private void applyTestMode(int code) {
	MuiWaitCursor btn_wait=null;
	byte[] buf=new byte[16];
	byte[] bufread=new byte[16];
	try {
		if (!MuiSystem.currentThreadIsScript()) btn_wait=new MuiWaitCursor(this,100);
		for (int i=0;i<buf.length;i+=2) {
			buf[i+0]=(byte)((code>>0)&0xFF);
			buf[i+1]=(byte)((code>>8)&0xFF);
		}
		for (int adrs=0;adrs<EEPROMSIZE;adrs+=buf.length) {
			int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
			int passkey=timestamp+adrs;
			passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
			pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,bufread,Math.min(buf.length,data24C16.length/2-adrs),0);
			for (int i=0;i<buf.length;i++) {
				// bufread is reused across blocks; each read fills all 16 bytes, so no stale
				// values are compared.
				if (buf[i]!=bufread[i]) ErrLog.postError(this,new Frase("24C16 Test: Adrs="+LongX.toUpperCaseHex(adrs+i,4)
																	+" Was="+IntX.toUpperCaseHex(buf[i]&0xFF,2)
																	+" Is="+IntX.toUpperCaseHex(bufread[i]&0xFF,2)));
			}
		}
	}
	catch (JpxerrnoException e) {
		ErrLog.post(this,e);
	}
	finally {
		if (btn_wait!=null) btn_wait.dispose();
	}
}

/**
 * Creates the peek and poke controls, starting with slave, address and data limited to 0-0xFF and
 * the two size fields at MoiConstraintLongMod(8,16,8) with step 8, and lays them out in one grid
 * panel registered under 0x69.
 */
private void addI2CPeekPokeMode(MoiFrases moi_frases) {
	dox_op.addItem(moi_frases,"I\u00b2C Peek & Poke",0x69,true);
  ni_i2cslave=new MuiNumInput(this,moi_frases,"Slave Adrs",null,
                    new RefIntVar(0),new MoiConstraintLong(0L,0xFFL),
								    new MoiStrLong(16,0xFFL,true),new MoiIncDecLong(1L),
										  MuiStyle.intWidth,-1069481984);
  ni_i2cadrs=new MuiNumInput(this,moi_frases,"Register Adrs",null,
							 new RefIntVar(0),new MoiConstraintLong(0L,0xFFL),
								    new MoiStrLong(16,0xFFL,true),new MoiIncDecLong(1L),
											MuiStyle.intWidth,-1069481984);
  ni_i2cadrsend=new MuiNumInput(this,moi_frases,"Reg. Adrs End",null,
										 new RefIntVar(0),new MoiConstraintLong(0L,0xFFL),
											new MoiStrLong(16,0xFFL,true),new MoiIncDecLong(1L),
													MuiStyle.intWidth,-1069481984);
  ni_i2cdatarite=new MuiNumInput(this,moi_frases,"Write Data",null,
							 new RefIntVar(0),new MoiConstraintLong(0L,0xFFL),
								    new MoiStrLong(16,0xFFL,true),new MoiIncDecLong(1L),
											MuiStyle.intWidth,-1069481984);
  ni_i2cdataread=new MuiNumInput(this,moi_frases,"Read Data",null,
									   new RefIntVar(0),new MoiConstraintLong(0L,0xFFL),
								    new MoiStrLong(16,0xFFL,true),new MoiIncDecLong(1L),
											 MuiStyle.intWidth,false,11);
  ni_i2cadrssize=new MuiNumInput(this,moi_frases,"Reg. Adrs Size",
											 "Register Adrs Size",
												  new RefIntVar(0),new MoiConstraintLongMod(8L,16L,8L),
								    				new MoiStrLong(10),new MoiIncDecLong(8L),
													MuiStyle.intWidth*5/8,-1069481984);
  ni_i2cdatasize=new MuiNumInput(this,moi_frases,"Reg. Data Size",
											 "Register Data Size",
												  new RefIntVar(0),new MoiConstraintLongMod(8L,16L,8L),
											new MoiStrLong(10), new MoiIncDecLong(8L),
													MuiStyle.intWidth*5/8,-1069481984);
  ni_i2cadrssize.setUnits(moi_frases,"bits");
  ni_i2cdatasize.setUnits(moi_frases,"bits");
  txt_i2cstatus=new MuiTextInput(this,moi_frases,"Last Read/Write",new RefStringVar(""),
										MuiStyle.strWidth,false,11);
  btn_i2cread=new MuiButton(this,moi_frases,"Read Register",MuiStyle.intWidth,72);
  btn_i2crite=new MuiButton(this,moi_frases,"Write Register",MuiStyle.intWidth,72);
  btn_i2cdump=new MuiButton(this,moi_frases,"Dump Registers to Log",MuiStyle.intWidth,32832);
  btn_i2cping=new MuiButton(this,moi_frases,"Ping all Slave Adrs",MuiStyle.intWidth,32832);

  lst_i2cbus=new MuiListInput(this,new RefIntVar(0),moi_frases,"Bus",null,MuiStyle.intWidth,true,0);
  lst_i2cbus.addItem(moi_frases,"A",0);
  lst_i2cbus.addItem(moi_frases,"B",1);
  on_i2cautoread=new MuiOnInput(this,new RefIntVar(0),-1,1,
									   moi_frases,"Auto Read on Adrs Entry",true,true,0x30);
  on_i2cautorite=new MuiOnInput(this,new RefIntVar(0),-1,1,
									   moi_frases,"Auto Write on Data Entry",true,true,0x30);
  on_i2criteread=new MuiOnInput(this,new RefIntVar(0),-1,1,
									   moi_frases,"Auto Read after Write",true,true,0x30);
  on_i2cautoincadrs=new MuiOnInput(this,new RefIntVar(0),-1,1,
									   moi_frases,"Auto Inc. Reg. Adrs after Read/Write",true,true,0x30);
  // 0x69 selects I2C; for the two SPI entries the low byte of their IntX.CC value is later packed
  // into bits 24-31 of the SPI parameter.
  lst_i2cprotocol=new MuiListInput(this,new RefIntVar(0x69),moi_frases,"Bus Protocol",null,MuiStyle.intWidth,true,0);
  lst_i2cprotocol.addItem(moi_frases,"I\u00b2C",0x69);
  lst_i2cprotocol.addItem(moi_frases,"SPI Lupa-300",IntX.CC('s',0x0000));
  lst_i2cprotocol.addItem(moi_frases,"SPI CMV2000",IntX.CC('s',0x0001));
  // Format 7 (1+7 bit) treats the entry as a 7-bit address and shifts it left before use; format 8
  // (7+1 bit) passes it as entered, with bit 0 kept clear.
  lst_i2cslaveformat=new MuiListInput(this,new RefIntVar(7),moi_frases,"Slave Adrs",
											   "Slave Adrs Format",MuiStyle.intWidth*5/8,true,0);
  lst_i2cslaveformat.addItem(moi_frases,"1+7 bit",7);
  lst_i2cslaveformat.addItem(moi_frases,"7+1 bit",8);

  MuiBoxN panel=new MuiBoxN(moi_frases,"I\u00b2C Peek & Poke",new GridBagLayout());
  AwtX.gridBagAdd(panel,0,0,1,1,GridBagConstraints.EAST,lst_i2cbus);
  AwtX.gridBagAdd(panel,0,1,1,1,GridBagConstraints.EAST,lst_i2cprotocol);
  AwtX.gridBagAdd(panel,0,2,1,1,GridBagConstraints.EAST,ni_i2cslave);
  AwtX.gridBagAdd(panel,1,2,1,1,GridBagConstraints.EAST,lst_i2cslaveformat);
  AwtX.gridBagAdd(panel,1,4,1,1,GridBagConstraints.EAST,ni_i2cdatasize);
  AwtX.gridBagAdd(panel,0,3,1,1,GridBagConstraints.EAST,ni_i2cadrs);
  AwtX.gridBagAdd(panel,0,4,1,1,GridBagConstraints.EAST,on_i2cautoincadrs);
  AwtX.gridBagAdd(panel,1,3,1,1,GridBagConstraints.EAST,ni_i2cadrssize);
  AwtX.gridBagAdd(panel,1,5,2,1,GridBagConstraints.EAST,new Label(""));
  AwtX.gridBagAdd(panel,0,6,1,1,GridBagConstraints.EAST,ni_i2cdataread);
  AwtX.gridBagAdd(panel,0,7,1,1,GridBagConstraints.EAST,btn_i2cread);
  AwtX.gridBagAdd(panel,0,8,1,1,GridBagConstraints.EAST,on_i2cautoread);
  AwtX.gridBagAdd(panel,1,6,1,1,GridBagConstraints.EAST,ni_i2cdatarite);
  AwtX.gridBagAdd(panel,1,7,1,1,GridBagConstraints.EAST,btn_i2crite);
  AwtX.gridBagAdd(panel,1,8,1,1,GridBagConstraints.EAST,on_i2cautorite);
  AwtX.gridBagAdd(panel,1,9,1,1,GridBagConstraints.EAST,on_i2criteread);
  AwtX.gridBagAdd(panel,0,12,2,1,GridBagConstraints.EAST,txt_i2cstatus,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,2,3,1,1,GridBagConstraints.EAST,new Label(" "));
  AwtX.gridBagAdd(panel,3,3,1,1,GridBagConstraints.EAST,ni_i2cadrsend,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,3,7,1,1,GridBagConstraints.EAST,btn_i2cdump);
  AwtX.gridBagAdd(panel,3,8,1,1,GridBagConstraints.EAST,btn_i2cping);
  flp_mode.addFlip(0x69,panel);
}

/**
 * Keeps the limits in line with the chosen sizes and protocol, turns entries into Read or Write
 * clicks when the auto options are on, and then runs a read, write, dump or ping with the controls
 * locked.
 */
private void muiActionI2CPeekPokeMode(Object src,Object det) {
	if (src==lst_i2cprotocol) {
		 // Slave address and format matter only for I2C; SPI sizes get
		 // MoiConstraintLongMod(1,16,1) and step 1, while I2C keeps (8,16,8) and step 8.
		 ni_i2cslave.setActive(lst_i2cprotocol.getTheVar().get()==0x69,0);
		 lst_i2cslaveformat.setActive(lst_i2cprotocol.getTheVar().get()==0x69,0);
		 ni_i2cadrssize.setConstraintsAndFix((lst_i2cprotocol.getTheVar().get()==0x69)?new MoiConstraintLongMod(8L,16L,8L):new MoiConstraintLongMod(1L,16L,1L));
		 ni_i2cdatasize.setConstraintsAndFix((lst_i2cprotocol.getTheVar().get()==0x69)?new MoiConstraintLongMod(8L,16L,8L):new MoiConstraintLongMod(1L,16L,1L));
		 ni_i2cdatasize.setIncDec((lst_i2cprotocol.getTheVar().get()==0x69)?new MoiIncDecLong(8L):new MoiIncDecLong(1L));
		 ni_i2cadrssize.setIncDec((lst_i2cprotocol.getTheVar().get()==0x69)?new MoiIncDecLong(8L):new MoiIncDecLong(1L));
		 // Calling back with the size fields reapplies the address and data limits for whatever
		 // size the new constraints left.
		 muiActionI2CPeekPokeMode(ni_i2cadrssize,null);
		 muiActionI2CPeekPokeMode(ni_i2cdatasize,null);
	}
	else if (src==ni_i2cadrssize) {
		 int adrssize=((RefInt)ni_i2cadrssize.getTheVar()).get();
		 // Address and end-address limits follow the address size through IntX.mask, and their hex
		 // display is sized to match.
		 ni_i2cadrs.setConstraintsAndFix(new MoiConstraintLong(0L,IntX.mask(adrssize)));
		 ni_i2cadrs.setStr(new MoiStrLong(16,IntX.mask(adrssize),true));
		 ni_i2cadrsend.setConstraintsAndFix(new MoiConstraintLong(0L,IntX.mask(adrssize)));
		 ni_i2cadrsend.setStr(new MoiStrLong(16,IntX.mask(adrssize),true));
	}
	else if (src==ni_i2cdatasize) {
		 int datasize=((RefInt)ni_i2cdatasize.getTheVar()).get();
		 ni_i2cdataread.setConstraintsAndFix(new MoiConstraintLong(0L,IntX.mask(datasize)));
		 ni_i2cdatarite.setConstraintsAndFix(new MoiConstraintLong(0L,IntX.mask(datasize)));
		 ni_i2cdataread.setStr(new MoiStrLong(16,IntX.mask(datasize),true));
		 ni_i2cdatarite.setStr(new MoiStrLong(16,IntX.mask(datasize),true));
	}
	else if ((src==lst_i2cslaveformat) || (src==ni_i2cslave)) {
	   // The entry is masked to fit the format: 1+7 keeps bits 0-6 and 7+1 keeps bits 1-7, so 0xA1
	   // becomes 0x21 or 0xA0.
	   int mask=(lst_i2cslaveformat.getTheVar().get()==7)?0x7F:0xFE;
		 ni_i2cslave.updateVar(((RefInt)ni_i2cslave.getTheVar()).get()&mask);
	}
	// In 7+1 format the spin step is 2, so bit 0 stays clear.
	if (src==lst_i2cslaveformat) ni_i2cslave.setIncDec(new MoiIncDecLong((lst_i2cslaveformat.getTheVar().get()==7)?1L:2L));
	// With auto-read on, an address or slave entry acts as a Read click; with auto-write on, a
	// data entry acts as a Write click.
	if ((src==ni_i2cadrs) || (src==ni_i2cslave) || (src==lst_i2cslaveformat)) {
		if (on_i2cautoread.getTheVar().get()!=0) src=btn_i2cread;
	}
   if (src==ni_i2cdatarite) {
		if (on_i2cautorite.getTheVar().get()!=0) src=btn_i2crite;
	}
   if ((src==btn_i2cread) || (src==btn_i2crite) || (src==btn_i2cdump) || (src==btn_i2cping)) {
	   int adrssize=((RefInt)ni_i2cadrssize.getTheVar()).get();
	   int datasize=((RefInt)ni_i2cdatasize.getTheVar()).get();
	   int adrs=((RefInt)ni_i2cadrs.getTheVar()).get();
	   int adrsend=((RefInt)ni_i2cadrsend.getTheVar()).get();
		int slave=((RefInt)ni_i2cslave.getTheVar()).get();
		int data=((RefInt)ni_i2cdatarite.getTheVar()).get();
		// Bus list values 0 and 1 become 1 and 2 for the driver.
		int bus=lst_i2cbus.getTheVar().get()+1;
		int protocol=lst_i2cprotocol.getTheVar().get();
		boolean rite2read=on_i2criteread.getTheVar().get()!=0;
		boolean incradrs=on_i2cautoincadrs.getTheVar().get()!=0;
		String protstr=((protocol==0x69)?"I2C":"SPI");
		String status="";
		byte[] buf_byte=null;
		short[] buf_byte_short=null;
		short[] buf_short=null;
		// A 1+7 address of 0x50 is sent as 0xA0.
		if (lst_i2cslaveformat.getTheVar().get()==7)  slave=slave<<1;
		// Buttons are disabled and fields put in active mode 5 (Read Data in 3) for the transfer;
		// finally restores them whatever is thrown.
		try {
			btn_i2crite.setEnabled(false);
			btn_i2cread.setEnabled(false);
			btn_i2cdump.setEnabled(false);
			btn_i2cping.setEnabled(false);
			ni_i2cadrs.setActive(true,5);
			ni_i2cadrsend.setActive(true,5);
			ni_i2cslave.setActive(lst_i2cprotocol.getTheVar().get()==0x69,5);
			lst_i2cslaveformat.setActive(lst_i2cprotocol.getTheVar().get()==0x69,5);
			ni_i2cdataread.setActive(false,3);
			ni_i2cdatarite.setActive(true,5);
			ni_i2cadrssize.setActive(true,5);
			ni_i2cdatasize.setActive(true,5);
			lst_i2cbus.setActive(true,5);
			lst_i2cprotocol.setActive(true,5);
			if (src==btn_i2crite) {
				try {
					// Data size 8 uses a one-byte buffer with ioctl_byte; any other size,
					// including SPI sizes below 8, uses a one-short buffer with ioctl_short.
					if (datasize==8) {
						buf_byte=new byte[1];
						buf_byte[0]=(byte)data;
						// I2C packs the slave address in the low bits and the bus from bit 16, and
						// the function code is IntX.CCC('I','2','C') for 8-bit addresses or
						// ('I','2','D') otherwise. SPI packs address size at bits 0-7, data size
						// at 8-15, bus at 20 and protocol at 24; bus B with 8-bit address and
						// 16-bit data gives 0x201008 plus the protocol byte.
						if (protocol==0x69) pxlib.ioctl_byte(0,1<<unit,adrs,(adrssize==8)?IntX.CCC('I','2','C'):IntX.CCC('I','2','D'),slave|((bus)<<16),buf_byte,1,1);
						else pxlib.ioctl_byte(0,1<<unit,adrs,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte,1,1);
					}
					else {
						buf_short=new short[1];
						buf_short[0]=(short)data;
						if (protocol==0x69) pxlib.ioctl_short(0,1<<unit,adrs,(adrssize==8)?IntX.CCC('I','4','C'):IntX.CCC('I','4','D'),slave|((bus)<<16),buf_short,1,1);
						else pxlib.ioctl_short(0,1<<unit,adrs,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|(bus<<20)|(protocol&0xFF)<<24,buf_short,1,1);
					}
					status=protstr+"-ACK";
				}
				catch (JpxerrnoException e) {
					// Driver error -22 is reported as a NAK; other errors show their message.
					if (e.errcode==-22) status=protstr+"-NAK";
					else status=e.getMessage();
				}
				if (src==btn_i2crite) txt_i2cstatus.updateVar(status);
			}
			// A write with Auto Read after Write also runs this read, appending " / " and the read
			// status, for example "I2C-ACK / I2C-ACK".
			if ((src==btn_i2cread)		// Used by btn_i2crite
				|| (src==btn_i2crite) && rite2read) {
				if ((src==btn_i2crite) && rite2read) status+=" / ";
				try {
					if (datasize==8) {
						buf_byte=new byte[1];
						buf_byte[0]=0;
						if (protocol==0x69) pxlib.ioctl_byte(0,1<<unit,adrs,(adrssize==8)?IntX.CCC('I','2','C'):IntX.CCC('I','2','D'),slave|((bus)<<16),buf_byte,1,0);
						else pxlib.ioctl_byte(0,1<<unit,adrs,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte,1,0);
						ni_i2cdataread.updateVar((buf_byte[0]&0xFF));
					}
					else {
						buf_byte_short=new short[1];
						buf_byte_short[0]=0;
						if (protocol==0x69) pxlib.ioctl_short(0,1<<unit,adrs,(adrssize==8)?IntX.CCC('I','4','C'):IntX.CCC('I','4','D'),slave|((bus)<<16),buf_byte_short,1,0);
						else pxlib.ioctl_short(0,1<<unit,adrs,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte_short,1,0);
						ni_i2cdataread.updateVar((buf_byte_short[0]&0xFFFF));
					}
					status+=protstr+"-ACK";
				}
				catch (JpxerrnoException e) {
					// A failed read shows 0 in Read Data.
					ni_i2cdataread.updateVar(0L);
					if (e.errcode==-22) status+=protstr+"-NAK";
					else status+=e.getMessage();
				}
				txt_i2cstatus.updateVar(status);
			}
			// After a read or write the address advances by the step from the address field's
			// inc/dec object, with the end-address variable passed to theAdjustment.
			if (((src==btn_i2crite)		// Used by both btn's.
				|| (src==btn_i2cread)) && incradrs) {
			   MoiIncDecLong incdec=(MoiIncDecLong)ni_i2cadrs.getIncDec();
			   RefObj oAdj=incdec.theAdjustment(ni_i2cadrs.getStr(),(RefInt)ni_i2cadrsend.getTheVar());
				ni_i2cadrs.updateVar(adrs+incdec.getLongValue(oAdj));
			}
			if (src==btn_i2cdump) {
				// Covers the inclusive range between the two addresses in either order. It steps
				// datasize/8 registers, at least 1: 1 for 8-bit data, 2 for 16-bit.
				for (int i=Math.min(adrs,adrsend);i<=Math.max(adrs,adrsend);i+=Math.max(1,datasize/8)) {
					String retstr="";
					buf_byte=new byte[1];
					buf_byte[0]=0;
					buf_byte_short=new short[1];
					buf_byte_short[0]=0;

					try {
						if (datasize==8) {
							if (protocol==0x69) pxlib.ioctl_byte(0,1<<unit,i,(adrssize==8)?IntX.CCC('I','2','C'):IntX.CCC('I','2','D'),slave|((bus)<<16),buf_byte,1,0);
							else pxlib.ioctl_byte(0,1<<unit,i,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte,1,0);
							ni_i2cdataread.updateVar((buf_byte[0]&0xFF));
							buf_byte_short[0]=(short)buf_byte[0];
						}
						else {
							if (protocol==0x69) pxlib.ioctl_short(0,1<<unit,i,(adrssize==8)?IntX.CCC('I','4','C'):IntX.CCC('I','4','D'),slave|((bus)<<16),buf_byte_short,1,0);
							else pxlib.ioctl_short(0,1<<unit,i,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte_short,1,0);
							ni_i2cdataread.updateVar((buf_byte_short[0]&0xFFFF));
						}

						retstr+=protstr+"-ACK";
					}
					catch (JpxerrnoException e) {
						ni_i2cdataread.updateVar(0L);
						if (e.errcode==-22) retstr+=protstr+"-NAK";
						else retstr+=e.getMessage();
					}
					txt_i2cstatus.updateVar(retstr);
					// Each register is logged with the address in 2*adrssize/8 hex digits, 2 for
					// 8-bit and 4 for 16-bit, and the last status is also shown in the status
					// field.
					ErrLog.postLog(this,protstr+": Adrs="+IntX.toUpperCaseHex(i,2*adrssize/8)+" Data="+IntX.toUpperCaseHex(buf_byte_short[0],2*datasize/8)+" Status="+retstr);
				}
			}
			// Tries every even slave value from 0 to 254 at the current register address and logs
			// only the slaves that answer; failures are skipped silently. In 1+7 format the log
			// shows n>>>1, so 0xA0 is logged as 50.
			if (src==btn_i2cping) {
				txt_i2cstatus.updateVar("");
				for (int n=0;n<=254;n+=2) {
					String retstr="";
					buf_byte=new byte[1];
					buf_byte[0]=0;
					buf_byte_short=new short[1];
					buf_byte_short[0]=0;

					try {
						if (datasize==8) {
							if (protocol==0x69) pxlib.ioctl_byte(0,1<<unit,adrs,(adrssize==8)?IntX.CCC('I','2','C'):IntX.CCC('I','2','D'),n|((bus)<<16),buf_byte,1,0);
							else pxlib.ioctl_byte(0,1<<unit,adrs,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte,1,0);
							buf_byte_short[0]=(short)buf_byte[0];
						}
						else {
							if (protocol==0x69) pxlib.ioctl_short(0,1<<unit,adrs,(adrssize==8)?IntX.CCC('I','4','C'):IntX.CCC('I','4','D'),n|((bus)<<16),buf_byte_short,1,0);
							else pxlib.ioctl_short(0,1<<unit,adrs,IntX.CCC('S','P','I'),adrssize<<0|datasize<<8|((bus)<<20)|(protocol&0xFF)<<24,buf_byte_short,1,0);
						}

						retstr+=protstr+"-ACK";

						int ptrstr=((lst_i2cslaveformat.getTheVar().get()==7)?(n>>>1):n);
						ErrLog.postLog(this,protstr+": SlaveAdrs="+IntX.toUpperCaseHex(ptrstr,2)+" Adrs="+IntX.toUpperCaseHex(adrs,2*adrssize/8)+" Data="+IntX.toUpperCaseHex(buf_byte_short[0],2*datasize/8)+" Status="+retstr);
					}
					catch (JpxerrnoException e) {
					}
				}
			}
		}
		finally {
			// Controls are restored in finally, with the slave address and format active only for
			// I2C.
			btn_i2crite.setEnabled(true);
			btn_i2cread.setEnabled(true);
			btn_i2cdump.setEnabled(true);
			btn_i2cping.setEnabled(true);
			ni_i2cadrs.setActive(true,0);
			ni_i2cadrsend.setActive(true,0);
			ni_i2cslave.setActive((lst_i2cprotocol.getTheVar().get()==0x69),0);
			lst_i2cslaveformat.setActive(lst_i2cprotocol.getTheVar().get()==0x69,0);
			ni_i2cdataread.setActive(true,0);
			ni_i2cdatarite.setActive(true,0);
			ni_i2cadrssize.setActive(true,0);
			ni_i2cdatasize.setActive(true,0);
			lst_i2cbus.setActive(true,0);
			lst_i2cprotocol.setActive(true,0);
		}
	}
}

/**
 * Builds the factory (F) and user (U) code editor, with read-only current values on the left and
 * new code, name and FPGA fields on the right. The new valid flag starts at 0x80D610E8, the value
 * updateSubmodelMode assembles after applySubmodelMode writes E8, 10, D6 and 80 to 0x40-0x43.
 */
private void addSubmodelMode(MoiFrases moi_frases) {
	mesgEprom0=moi_frases.ferror("The F(actory) Code must be camera specific, not a \"0\" or \"00\" code.");
  dox_op.addItem(moi_frases,"24C16 Sub Model",0x66,true);
  ni_submodelset0=new MuiNumInput(this,moi_frases,"Code F","Current Code F",
							 new RefIntVar(0),null,
							      new MoiStrLong(16,0xFFFFL,true,0,0),null,
									MuiStyle.intWidth*3,false,11);
  ni_submodelset1=new MuiNumInput(this,moi_frases,"Code U","Current Code U",
							 new RefIntVar(0),null,
							   new MoiStrLong(16,0xFFFFL,true,0,0),null,
									MuiStyle.intWidth*3,false,11);
  ni_submodelnew0=new MuiNumInput(this,moi_frases,"","New Code F",
							 new RefIntVar(0),null,
							   new MoiStrLong(16,0xFFFFL,true,0,0),new MoiIncDecLong(1L),
									(MuiStyle.intWidth*7)/2,65536);
  ni_submodelnew1=new MuiNumInput(this,moi_frases,"","New Code U",
							 new RefIntVar(0),null,
							   new MoiStrLong(16,0xFFFFL,true,0,0),new MoiIncDecLong(1L),
									(MuiStyle.intWidth*7)/2,65536);
  lst_submodelset0=new MuiListInput(this,new RefIntVar(0),moi_frases,"Name F","Current Name F",
									(MuiStyle.intWidth*7)/2,false,3);
  lst_submodelset1=new MuiListInput(this,new RefIntVar(0),moi_frases,"Name U","Current Name U",
									(MuiStyle.intWidth*7)/2,false,3);
  txt_submodelset0=new MuiTextInput(this,moi_frases,"Name F","Current Name F",new RefStringVar(""),
									MuiStyle.intWidth*3,false,11);
  txt_submodelset1=new MuiTextInput(this,moi_frases,"Name U","Current Name U",new RefStringVar(""),
									MuiStyle.intWidth*3,false,11);
  lst_submodelnew0=new MuiListInput(this,new RefIntVar(0),moi_frases,"","New Name F",
									(MuiStyle.intWidth*7)/2,true,0);
  lst_submodelnew1=new MuiListInput(this,new RefIntVar(0),moi_frases,"","New Name U",
									(MuiStyle.intWidth*7)/2,true,0);
  // Both new-name lists get the same entries from buildSubmodelList.
  buildSubmodelList(moi_frases,lst_submodelnew0);
  buildSubmodelList(moi_frases,lst_submodelnew1);
  txt_fpgaset0=new MuiTextInput(this,moi_frases,"FPGA F","Current FPGA Code F",new RefStringVar(""),
													MuiStyle.intWidth*3,false,11);
  txt_fpgaset1=new MuiTextInput(this,moi_frases,"FPGA U","Current FPGA Code U",new RefStringVar(""),
													MuiStyle.intWidth*3,false,11);
  txt_fpganew0=new MuiTextInput(this,moi_frases,"","New FPGA Code F",new RefStringVar(""),
												(MuiStyle.intWidth*7)/2,false,11);
  txt_fpganew1=new MuiTextInput(this,moi_frases,"","New FPGA Code U",new RefStringVar(""),
												(MuiStyle.intWidth*7)/2,false,11);
  ni_validflagset=new MuiNumInput(this,moi_frases,"Valid Flag","Current Valid Flag",
							 new RefLongVar(0L),null,
								 new MoiStrLong(16,-1L,true,0,0),null,
									MuiStyle.intWidth*3,false,11);
  ni_validflagnew=new MuiNumInput(this,moi_frases,"","New Valid Flag",
							 new RefLongVar(0x80D610E8L),null,
									new MoiStrLong(16,-1L,true,0,0),null,
										(MuiStyle.intWidth*7)/2,false,11);
  MuiBoxN panel=new MuiBoxN(moi_frases,"24C16 Sub Model",new GridBagLayout());
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.CENTER,new MuiLabel(moi_frases,"Current Sub Model"));
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.CENTER,new MuiLabel(moi_frases,"Set To"));
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,ni_validflagset,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,ni_submodelset0);
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,txt_submodelset0);
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaset0);
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,ni_submodelset1,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,txt_submodelset1);
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaset1);
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,ni_validflagnew,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,ni_submodelnew0);
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,lst_submodelnew0);
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,txt_fpganew0);
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,ni_submodelnew1,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,lst_submodelnew1);
  AwtX.gridBagAdd(panel,1,-1,1,1,GridBagConstraints.EAST,txt_fpganew1);
  AwtX.gridBagAdd(panel,0,-1,1,1,GridBagConstraints.EAST,new Label(""));
  // The explanation is left out when confmodel is 44, the same model for which applySubmodelMode
  // skips the factory-code check.
  if (confmodel!=44) addText(panel,new Frase("The Code F(actory) can't be changed by users, and is a record of the factory setting. Code U(ser) can be changed, and is used for the default PIXCI configuration. The 'Apply/Ok' sets both. The Code F also serves as an indicator of FPGA compatibility (i.e. for PIXCI D, D2X, CL1) when Code U has been set to a \"0\" or \"00\" code - forcing XCAP to prompt for camera type. The Code F should never be set to \"0\" or \"00\".  Note that the eeprom reset utility 'xcutilep.exe' sets all codes to FF; the user-level Set Submodel will change the Code U, not the Code F."),(int)(MuiStyle.intWidth*7.5));
  flp_mode.addFlip(0x66,panel);
}

protected Frase mesgEprom0;

/**
 * Proceeds only for real models 73-76, on an AArch64 JVM, or when Jpxipl3.pxip8_pixset0 called
 * with IntX.CCC('K','T','E') returns 0x65; otherwise error -29 is raised and shown with its
 * message.
 */
private void applySubmodelMode(Object src) {
	MuiWaitCursor btn_wait=null; try {
	  String arch=System.getProperty("os.arch");
		if	 (	(model==73) || (model==74)
			|| (model==75) || (model==76)
			|| ((arch!=null) && (arch.toUpperCase().indexOf("AARCH64")>=0))
			|| (  (Jpxipl3.pxip8_pixset0(null,XXAP.theImage,System.currentTimeMillis(),XXAP.getID(),IntX.CCC('K','T','E'))==0x65)  )) ;
		else {
			throw new JpxerrnoException(-29,"");
		}
       // The codes come from the name lists, which muiActionSubmodelMode keeps in step with the
       // numeric fields.
       int	submodelnew0=lst_submodelnew0.getTheVar().get();
       int	submodelnew1=lst_submodelnew1.getTheVar().get();
		// Except for confmodel 44, a factory code that PIXCI.isCameraModelSpecified rejects stops
		// the apply with mesgEprom0 before anything is written.
		if (	(confmodel!=44)
			&& !PIXCI.isCameraModelSpecified(confmodel,submodelnew0)
			) {
			new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgEprom0);
			return;
		}
		if (!MuiSystem.currentThreadIsScript()) btn_wait=new MuiWaitCursor(this,100);
		// User code goes to 0x48-0x49 and factory code to 0x80-0x81, then the four valid-flag
		// bytes; a failure partway leaves the earlier bytes written.
		writeEeprom(unit,0x48,2,submodelnew1);
		writeEeprom(unit,0x80,2,submodelnew0);
		writeEeprom(unit,0x40,1,0xE8);
   	writeEeprom(unit,0x41,1,0x10);
   	writeEeprom(unit,0x42,1,0xD6);
   	writeEeprom(unit,0x43,1,0x80);
		updateFromXCLIB(true);
	}
	catch (JpxerrnoException e) { 
		  // Error -20 gives the multiple-units message naming the board; other errors show the
		  // driver message and function name.
		  if (e.errcode==-20) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgErrorUnits,new Frase(pxlib.getBoardNameAndNoun()))); }
		  else { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),new Frase(e.getMessage()+ErrLog.getColon()+e.funcName+ErrLog.getPeriod())); }
	 }
	finally {
      pxlib.setChanged();
      pxlib.notifyObservers("eepromChanged");
		if (btn_wait!=null) { btn_wait.dispose(); btn_wait=null;}
	}
	// Reached after finally unless the factory-code check returned early, so the display shows
	// what the EEPROM now holds even after a failure.
	updateSubmodelMode(true);
}

/**
 * Reads the user code at 0x48, the factory code at 0x80 and the valid flag, and shows each code
 * with its name and FPGA code for confmodel.
 */
private void updateSubmodelMode(boolean moderless) {
	try {
	  int submodel_user=readEeprom(unit,0x48,2);
	  int submodel_fact=readEeprom(unit,0x80,2);
		txt_submodelset1.setVar(new RefStringVar(submodelName00(confmodel,submodel_user)));
		ni_submodelset1.setVar(new RefIntVar(submodel_user));
		txt_fpgaset1.setVar(new RefStringVar(fpgaCode(confmodel,submodel_user)));
		txt_submodelset0.setVar(new RefStringVar(submodelName00(confmodel,submodel_fact)));
		ni_submodelset0.setVar(new RefIntVar(submodel_fact));
		txt_fpgaset0.setVar(new RefStringVar(fpgaCode(confmodel,submodel_fact)));
	  // The four flag bytes form one value with 0x43 as the high byte, so E8,10,D6,80 at 0x40-0x43
	  // read as 0x80D610E8; readEeprom masks each byte, so no sign bits spread.
	  long valid_flag=((long)readEeprom(unit,0x43,1)<<24)|((long)readEeprom(unit,0x42,1)<<16)|((long)readEeprom(unit,0x41,1)<<8)|((long)readEeprom(unit,0x40,1)<<0);
		ni_validflagset.setVar(new RefLongVar(valid_flag));
	}
	catch (JpxerrnoException e) {
		if (moderless) {
		  if (e.errcode==-20) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgErrorUnits,new Frase(pxlib.getBoardNameAndNoun()))); }
		  else { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),new Frase(e.getMessage()+ErrLog.getColon()+e.funcName+ErrLog.getPeriod())); }
		}
		else
			ErrLog.post(this,e);
	}
}

/**
 * Mirrors each new code between its numeric field and its name list and shows its FPGA code, or
 * "Unknown" when PIXCI returns an empty string; a change to F is copied to U, while a change to U
 * leaves F alone.
 */
private void muiActionSubmodelMode(Object src,Object det) {
	if (src.equals(ni_submodelnew1)) {
	   int code=((RefInt)ni_submodelnew1.getTheVar()).get();
		lst_submodelnew1.setVar(new RefIntVar(code));
		txt_fpganew1.setVar(new RefStringVar((fpgaCode(confmodel,code).equals(""))?"Unknown":fpgaCode(confmodel,code)));
	}
	else if (src.equals(lst_submodelnew1)) {
	   int code=lst_submodelnew1.getTheVar().get();
		ni_submodelnew1.setVar(new RefIntVar(code));
		txt_fpganew1.setVar(new RefStringVar((fpgaCode(confmodel,code).equals(""))?"Unknown":fpgaCode(confmodel,code)));
	}
	else if (src.equals(ni_submodelnew0)) {
	   int code=((RefInt)ni_submodelnew0.getTheVar()).get();
		lst_submodelnew0.setVar(new RefIntVar(code));
		txt_fpganew0.setVar(new RefStringVar((fpgaCode(confmodel,code).equals(""))?"Unknown":fpgaCode(confmodel,code)));
		ni_submodelnew1.setVar(new RefIntVar(code));
		lst_submodelnew1.setVar(new RefIntVar(code));
		txt_fpganew1.setVar(new RefStringVar((fpgaCode(confmodel,code).equals(""))?"Unknown":fpgaCode(confmodel,code)));
	}
	else if (src.equals(lst_submodelnew0)) {
	   int code=lst_submodelnew0.getTheVar().get();
		ni_submodelnew0.setVar(new RefIntVar(code));
		txt_fpganew0.setVar(new RefStringVar((fpgaCode(confmodel,code).equals(""))?"Unknown":fpgaCode(confmodel,code)));
		lst_submodelnew1.setVar(new RefIntVar(code));
		ni_submodelnew1.setVar(new RefIntVar(code));
		txt_fpganew1.setVar(new RefStringVar((fpgaCode(confmodel,code).equals(""))?"Unknown":fpgaCode(confmodel,code)));
	}
}

final int EEPROM_SIBOFFSET=16;								// Offset between the retained data of successive units
protected MuiListInput lst_usersubmodelnew;
protected MuiTextInput txt_usersubmodelset0;
protected MuiTextInput txt_usersubmodelset1;
protected Frase mesgErrorNoWrite;
protected Frase mesgSanitize;
/**
 * Adds the sanitize item under 0x73 with an explanation; the multi-unit note appears only when
 * PIXCI_DOPE.IS_SIBDS(model) exceeds 1.
 */
private void addUserSanitizeEepromMode(MoiFrases moi_frases,boolean case_submodel_preset) {
	mesgSanitize=moi_frases.ferror("Unable to sanitize EEPROM (error {0}).");
   String note_multisib=" For "+pxlib.getBoardNameAndNoun()+" with multiple functional 'units', "
									+" using this feature on any one unit is sufficient.";
	dox_op.addItem(moi_frases,"Sanitize EEPROM w. "+(case_submodel_preset?"Default Submodel":"Preset"),0x73,true);
   String note="Use this option to 'sanitize' the EEPROM containing the board's "+(case_submodel_preset?"submodel":"preset")+" information. "
											+"Unused areas of the EEPROM will be cleared so as to prevent illicit "
											+"storage and transfer of data; the number of unmodified bytes will be reported."
											+((PIXCI_DOPE.IS_SIBDS(model)>1)?note_multisib:"");
  MuiBoxN panel=new MuiBoxN(moi_frases,"Sanitize EEPROM",new GridBagLayout());
  addText(panel,moi_frases.fxyz(note),MuiStyle.intWidth*5);
  flp_mode.addFlip(0x73,panel);
}

/**
 * Code 0x53 sets the whole EEPROM to FF; any other code keeps eight submodel and flag bytes per
 * unit and zeroes the rest. Results go to the log and errors to numbered mesgSanitize messages.
 */
private void applyUserSanitizeEepromMode(int op,Object src) {
short board_id=((Kxclib)pxlib).getKxcdevinfo(unit).sibid;	// Board ID number.
int num_board=Math.max(1,PIXCI_DOPE.IS_SIBDS(model));		// Number of SIBs in board (compatible/baseboard usage).

	try {
		// sizeEeprom writes and restores address 0 while probing, so it runs before any clearing;
		// a size of 0 means no wrap was found, and the operation stops with error "1".
		int size_eeprom=sizeEeprom();
		if (size_eeprom==0) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),
															Frase.format(mesgSanitize,new Frase("1")));
									return;
		}
		if (op==0x53) {				// Sanitize EEPROM (saved, in total)
		  // Each 16-byte block is set to FF and read back; the first mismatch stops with error
		  // "4", leaving later blocks unchanged.
		  for (int adrs=0;adrs<size_eeprom;adrs+=16) {
		  byte[] clean=new byte[16]; Arrays.fill(clean,(byte)0xFF);
			int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
			int passkey=timestamp+adrs;
			passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
			pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,clean,clean.length,1);	// Clear EEPROM
			byte[] post=new byte[16];
			pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,post,post.length,0);		// Post check EEPROM
			if (!Arrays.equals(clean,post)) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),
																Frase.format(mesgSanitize,new Frase("4")));
												return;
			}
		  }
		  ErrLog.postLog(this,"Sanitize EEPROM"+" Size: "+size_eeprom+".");
		}
		else {		// Sanitize Preset EEPROM (saved, multi-SIB retained, in total)
		  byte[] buf=new byte[size_eeprom];
		  byte[] clean=new byte[size_eeprom];
		  System.out.println("eeprom size="+sizeEeprom());
		  int adrs=0;
		  int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
		  int passkey=timestamp+adrs;
		  passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
		  adrs=0;
		  // The whole EEPROM is read at once, giving the bytes to keep.
		  pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,buf,buf.length,0);
		  Arrays.fill(clean,(byte)0);
		  // For each unit i, bytes 0x40-0x43, 0x48-0x49 and 0x80-0x81 are copied at offset
		  // (i-board_id)*16 and all else stays 0; with board_id 1 of 2 units, i=0 keeps 0x30-0x33,
		  // 0x38-0x39 and 0x70-0x71 as well as the unshifted set.
		  for (int i=0;i<num_board;i++) {
			 int offset=(i-board_id)*EEPROM_SIBOFFSET;
			 clean[0x48+offset]=buf[0x48+offset];
			 clean[0x49+offset]=buf[0x49+offset];
			 clean[0x80+offset]=buf[0x80+offset];
			 clean[0x81+offset]=buf[0x81+offset];
			 clean[0x40+offset]=buf[0x40+offset];
			 clean[0x41+offset]=buf[0x41+offset];
			 clean[0x42+offset]=buf[0x42+offset];
			 clean[0x43+offset]=buf[0x43+offset];
			}
         for (int adrs2=0;adrs2<size_eeprom;adrs2+=16) {			// Clear unretained memory
		  // Every nonzero size from sizeEeprom is a multiple of 16, so each copy stays inside
		  // clean.
		  byte[] clean2=new byte[16]; System.arraycopy(clean,adrs2,clean2,0,16);
			int timestamp2=(int)(System.currentTimeMillis())&0xFFFFFF00;
			int passkey2=timestamp2+adrs2;
			passkey2^=IntX.CCCC(0x32,0x34,0x31,0x36);
			pxlib.ioctl_byte(0,1<<unit,adrs2,timestamp2,passkey2,clean2,clean2.length,1);
		  }
		  adrs=size_eeprom;												// Compare retained memory
		  timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
		  passkey=timestamp+adrs;
		  passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
		  pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,buf,buf.length,0);
		  if (!Arrays.equals(buf,clean)) {
			new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgSanitize,new Frase("2")));
												return;
		  }
		  // The log reports 8 retained bytes per unit.
		  ErrLog.postLog(this,"Sanitize EEPROM"+" Size: "+size_eeprom+", bytes retained: "+8*num_board+".");
		}
	}
	catch (JpxerrnoException e) {
		// Any driver error reports code "0".
		new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgSanitize,new Frase("0")));
	}		
}

/**
 * Finds the EEPROM size by address wrap: a marker written at address 0 that reads back at
 * candidate address N means the device has N bytes. Returns 0 if no candidate up to 0x2000 wraps;
 * address 0 is restored before returning.
 */
private int sizeEeprom() throws JpxerrnoException {
	int[] allsizes={0x0000,0x0080,0x0100,0x0200,0x0400,0x0800,0x1000,0x2000};
	byte[] sizerr=new byte[8]; Arrays.fill(sizerr,(byte)0xFF);				// Original values at each candidate address
	int i;
	byte[] curr=new byte[1];

	// 1 - Save original values
	  for (i=0;i<allsizes.length;i++) {
		// The original byte at address 0 is saved here for step 5; the others feed the marker.
		int adrs=allsizes[i];
		int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
		int passkey=timestamp+adrs;
		passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
		pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,curr,curr.length,0);
		sizerr[i]=curr[0];
	  }

	// 2 - Build a marker which differs from the original value at each candidate address
	  for (i=1,curr[0]=0;i<allsizes.length;i++) curr[0]|=((sizerr[i]^0x00FF)&(1<<i));

	// 3 - Write the marker at address zero
	  int adrs=0x0000;
	  int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
	  int passkey=timestamp+adrs;
	  passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
	  adrs=0x0000;
	 pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,curr,curr.length,1);

	// 4 - Determine EEPROM size from the first address at which the marker reappears (address wrap).
	   int size_eeprom=0;
	   for (i=1;i<allsizes.length;i++) {
		 byte[] buf=new byte[1];
		 adrs=allsizes[i];
		 timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
		 passkey=timestamp+adrs;
		 passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
		 pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,buf,buf.length,0);
		 // Bit i of the marker is the inverse of bit i of the original byte at candidate i, so a
		 // candidate that does not wrap reads a value differing at least in that bit; if 0x80 held
		 // 0x00, marker bit 1 is 1 and 0x80 can match only by wrapping.
		 if (buf[0]==curr[0]) {
			 size_eeprom=allsizes[i];
			 break;
		 }
	   }
	// 5 - Restore the original value at address zero
	   curr[0]=sizerr[0];
	   adrs=0x0000;
	   timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
	   passkey=timestamp+adrs;
	   passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
	   adrs=0x0000;
	   pxlib.ioctl_byte(0,1<<unit,adrs,timestamp,passkey,curr,curr.length,1);
	  return(size_eeprom);
}

/**
 * Reads the user (0x48) and factory (0x80) codes; a read error shows a message and both stay 0.
 * The list offers the current user submodel and every submodel with the same non-empty FPGA code;
 * if the user code is 0 or has no camera model, the factory code drives the list, and if neither
 * qualifies the list gets no items.
 */
private void addUserEepromMode(MoiFrases moi_frases,boolean case_submodel_preset) {
	mesgErrorNoWrite=moi_frases.ferror("Unable to change the "+(case_submodel_preset?"submodel":"preset")+" information on this {0}.");
	dox_op.addItem(moi_frases,"Change "+(case_submodel_preset?"Default Submodel":"Preset"),0x65,true);
	int submodeluser=0;
	int submodelfact=0;
	try {
		submodeluser=readEeprom(unit,0x48,2);
		submodelfact=readEeprom(unit,0x80,2);
	}
	catch (JpxerrnoException e) {
		  if (e.errcode==-20) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgErrorUnits,new Frase(pxlib.getBoardNameAndNoun()))); }
		  else { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorRead); }
	}
  lst_usersubmodelnew=new MuiListInput(this,new RefIntVar(submodeluser),
								moi_frases,(case_submodel_preset?"Set New Submodel":"New Preset"),(MuiStyle.intWidth*4),
								true,1073741824);
  txt_usersubmodelset1=new MuiTextInput(this,moi_frases,"Current "+(case_submodel_preset?"Submodel":"Preset"),
								new RefStringVar(submodelName00(confmodel,submodeluser)),
												MuiStyle.intWidth*4,false,11);
  // A factory code of 0x0000 or 0xFFFF is shown blank.
  txt_usersubmodelset0=new MuiTextInput(this,moi_frases,"Original (Factory) "+(case_submodel_preset?"Submodel":"Preset"),
								new RefStringVar((submodelfact==0x0000)||(submodelfact==0xFFFF)?"":submodelName00(confmodel,submodelfact)),
												MuiStyle.intWidth*4,false,11);
  if ((submodeluser!=0x0000)&&(PIXCI.getCameraModel(confmodel,submodeluser)!=0)) {
	int[] submodellist=listSubmodel(confmodel);
	for (int i=0;i<submodellist.length;i++) {
		int submodel=submodellist[i];
		if (submodel==0) continue;
		if (submodel==submodeluser) lst_usersubmodelnew.addItem(moi_frases,submodelName(confmodel,submodel),submodel);
		else if (fpgaCode(confmodel,submodeluser).length()>0
								&& fpgaCode(confmodel,submodeluser).equals(fpgaCode(confmodel,submodel))) {
			lst_usersubmodelnew.addItem(moi_frases,submodelName(confmodel,submodel),submodel);
		}
	}
  }
  else if ((submodelfact!=0x0000)&&(submodelfact!=0xFFFF)&&(PIXCI.getCameraModel(confmodel,submodelfact)!=0)) {
	int[] submodellist=listSubmodel(confmodel);
	for (int i=0;i<submodellist.length;i++) {
		int submodel=submodellist[i];
		if (submodel==0) continue;
		if (submodel==submodelfact) lst_usersubmodelnew.addItem(moi_frases,submodelName(confmodel,submodel),submodel);
		else if (fpgaCode(confmodel,submodelfact).length()>0
								&& fpgaCode(confmodel,submodelfact).equals(fpgaCode(confmodel,submodel))) {
			lst_usersubmodelnew.addItem(moi_frases,submodelName(confmodel,submodel),submodel);
		}
	}
  }
  lst_usersubmodelnew.fixVar();

  MuiBoxN panel=new MuiBoxN(moi_frases,"Set Submodel",new GridBagLayout());
  int line=0;
  // addText returns how many wrapped lines it added, so line advances past them.
  line+=addText(panel,moi_frases.fxyz("Use this option to reprogram the board's "+(case_submodel_preset?"submodel":"preset")+" - "
				+"the default camera which is assumed by software.  "
				+"The new default will have effect the next time the board is opened.  "
				+"Unlike software override of the board's default, "
				+"the new programmed default will be effective even if the "
				+"board is moved to another computer."),MuiStyle.intWidth*5);
  AwtX.gridBagAdd(panel,0,line++,2,1,GridBagConstraints.WEST,new Label(""));
  AwtX.gridBagAdd(panel,0,line++,1,1,GridBagConstraints.EAST,txt_usersubmodelset0);
  AwtX.gridBagAdd(panel,0,line++,1,1,GridBagConstraints.EAST,txt_usersubmodelset1);
  AwtX.gridBagAdd(panel,0,line++,1,1,GridBagConstraints.EAST,lst_usersubmodelnew,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panel,0,line++,1,1,GridBagConstraints.EAST,lst_usersubmodelnew.getBrowseButton());
  flp_mode.addFlip(0x65,panel);
}

/**
 * submodelfact holds the user code read from 0x48 and is shown as Current; submodelfact2 holds the
 * factory code from 0x80, shown blank when 0x0000 or 0xFFFF.
 */
private void updateUserEepromMode(boolean moderless) {
	try {
	  int submodelfact=readEeprom(unit,0x48,2);
	  int submodelfact2=readEeprom(unit,0x80,2);
		txt_usersubmodelset1.setVar(new RefStringVar(submodelName00(confmodel,submodelfact)));
		txt_usersubmodelset0.setVar(new RefStringVar((submodelfact2==0x0000)||(submodelfact2==0xFFFF)?"":submodelName00(confmodel,submodelfact2)));
	}
	catch (JpxerrnoException e) {
		if (moderless) {
		  if (e.errcode==-20) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgErrorUnits,new Frase(pxlib.getBoardNameAndNoun()))); }
		  else { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorRead); }
		}
		else
			ErrLog.post(this,e);
	}
}

/**
 * Writes only the user code and reads it back, showing mesgErrorNoWrite on a mismatch; a failing
 * read-back is ignored, and the display is refreshed after finally.
 */
private void applyUserEepromMode(Object src) {
	MuiWaitCursor btn_wait=null; try {
	   int	submodel=lst_usersubmodelnew.getTheVar().get();
		if (!MuiSystem.currentThreadIsScript()) btn_wait=new MuiWaitCursor(this,100);
		writeEeprom(unit,0x48,2,submodel);
		try {
	       int	submodelread=readEeprom(unit,0x48,2);
			if (submodelread!=submodel) new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgErrorNoWrite,new Frase(pxlib.getBoardNameAndNoun())));
		}
		catch (JpxerrnoException e) { }
	}
	catch (JpxerrnoException e) { 
		  if (e.errcode==-20) { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),Frase.format(mesgErrorUnits,new Frase(pxlib.getBoardNameAndNoun()))); }
		  else { new MuiMesgDialog(getFrame(),true,getFraseTitle(),getScriptTitle(),mesgErrorWrite); }
	 }
	finally {
      pxlib.setChanged();
      pxlib.notifyObservers("eepromChanged");
		if (btn_wait!=null) btn_wait.dispose();
	}
	updateUserEepromMode(true);
}

private void muiActionUserEepromMode(Object src,Object det) {
}

/**
 * Hex viewer of the dialog's data24C16: a canvas plus the scrollbar of ni_cursy, whose value is
 * the cursor row; a change to it repaints the canvas.
 */
class DumpPanel extends MuiPanel implements MuiInputee {
	PIXCIMaintenanceDialog dialog;
	DumpCanvas canvas;
	MuiNumInput ni_cursy;
	int scrolly=0;

public DumpPanel(PIXCIMaintenanceDialog dialog) {
	super(); this.dialog=dialog;
	canvas=new DumpCanvas(dialog);
	// The 0-0 range set here is widened by DumpCanvas.paint to 0 through rows-1 once the column
	// count is known.
	ni_cursy=new MuiNumInput(this,null,"Scroll Position",null,
							 new RefIntVar(0),
									 new MoiConstraintLong(0L,0L),
								    new MoiStrLong(10),
											new MoiIncDecLong(1L),
												MuiStyle.intWidth,2097152);
	swingSetLayout(new BorderLayout());
	swingAdd("Center",canvas);
	swingAdd("East",ni_cursy.getScrollbar());
}
															// Callback scrollbar.
public void muiAction(Object o1,Object o2,Object o3) {
   if (o1.equals(ni_cursy)) {
		canvas.repaint();
	}
}

/**
 * Paints at once through getGraphics instead of queueing a repaint.
 */
public void syncPaint() {
	canvas.syncPaint();
}

/**
 * Draws rows of hex bytes with their start addresses, keeps the cursor row visible, and scrolls
 * from the keyboard.
 */
class DumpCanvas extends MuiCanvas implements ComponentListener,KeyListener,FocusListener {
	PIXCIMaintenanceDialog dialog;

public DumpCanvas(PIXCIMaintenanceDialog dialog) {
	super(); this.dialog=dialog;
	addComponentListener(this);
	addKeyListener(this);
	addFocusListener(this);
}

/**
 * Replaces AWT's update, which clears before painting, since paint covers the whole area from an
 * offscreen image.
 */
public void update(Graphics g) {
	if (MuiAWT.isDisplayFrozen()) return;
	paint(g);
}

/**
 * Draws into an offscreen image and copies it in one drawImage; nothing is drawn while the display
 * is frozen.
 */
public void paint(Graphics g) {
	if (MuiAWT.isDisplayFrozen()) return;
	Font labelfont=MuiStyle.fixedFont();
   Graphics offscreen_g=null; try {
		Dimension size=getSize();
		Image offscreen_image=createImage(size.width,size.height);
	  	offscreen_g=offscreen_image.getGraphics();
	  	offscreen_g.setColor(getBackground());
	  	offscreen_g.fillRect(0,0,size.width,size.height);
		offscreen_g.setColor(MuiStyle.foreColor);
		offscreen_g.setFont(labelfont);
		FontMetrics fmetrics=getFontMetrics(labelfont);
		char[] data=dialog.data24C16;
		if (data!=null) {
		  // w0 is the width of the largest address "7ff", w1 one digit of gap, w2 two hex digits
		  // plus one digit of spacing, and w3 adds a quarter digit for the extra gap after every
		  // four bytes.
		  int w0=fmetrics.stringWidth(Integer.toString(EEPROMSIZE-1,16));
		  int w1=fmetrics.stringWidth("0");
		  int w2=fmetrics.stringWidth(Integer.toString(255,16))+fmetrics.stringWidth("0");
		  int w3=w2+(int)Math.ceil(fmetrics.stringWidth("0")/4.0);
		  int cols=(size.width-w0-w1)/w3;
		  // If no byte cell fits, painting stops before drawImage; finally still disposes the
		  // offscreen graphics.
		  if (cols<1) return;
		  // The column count becomes a power of two, so rows = ceil(2048/cols); 16 columns give
		  // 128 rows.
		  cols=1<<MathX.ilog2a(cols);
		  int rows=(EEPROMSIZE+cols-1)/cols;
		  // h is the number of visible rows, never more than rows.
		  int h=Math.min(size.height/fmetrics.getHeight(),rows);
		  if (h<1) return;
		  ni_cursy.setConstraintsAndFix(new MoiConstraintLong(0L,rows-1));
		  int cursy=((RefInt)ni_cursy.getTheVar()).get();
		  // scrolly moves just enough to keep the cursor row on screen; with h 10, scrolly 0 and
		  // cursor 12, scrolly becomes 3.
		  if (cursy<scrolly) scrolly=cursy;
		  if (cursy>scrolly+h-1) scrolly=cursy-(h-1);
		  for (int i=0;(i<h)&&(scrolly+i<rows);i++) {
			// Each row label is its first byte address in lowercase hex, right-aligned to w0.
			String adrs=Integer.toString((scrolly+i)*cols,16);
			int y=fmetrics.getHeight()*(i+1);
			offscreen_g.drawString(adrs+":",w0-fmetrics.stringWidth(adrs),y);
			// While focused, the cursor row's address is underlined.
			if (this.hasFocus() && (scrolly+i==cursy)) offscreen_g.drawLine(w0-fmetrics.stringWidth(adrs),y+1,w0,y+1);
			for (int j=0;j<cols;j++) {
			  // Byte j of a row reads characters 2k and 2k+1 of data, k being its address; the j/4
			  // term adds one digit of space after each group of four bytes.
			  String bytevalue=new String(data,((scrolly+i)*cols+j)*2,2);
			  offscreen_g.drawString(bytevalue,w0+w1+w2*j+j/4*fmetrics.stringWidth("0")+w2-fmetrics.stringWidth(bytevalue),y);
			}
		  }
		}
		g.drawImage(offscreen_image,0,0,null);
	}
	finally {
	  if (offscreen_g!=null) offscreen_g.dispose();
	}
}

public void syncPaint() {
	if (MuiAWT.isDisplayFrozen()) return;
   Graphics g=null; try {
		g=getGraphics();
		if (g!=null) paint(g);
	}
	finally {
	  if (g!=null) g.dispose();
	}
}

public void componentMoved(ComponentEvent e) { }
public void componentShown(ComponentEvent e) { }
public void componentHidden(ComponentEvent e) { }
/**
 * Repaints on resize because the column count depends on the width.
 */
public void componentResized(ComponentEvent e) {
	repaint();
}

/**
 * Only vertical navigation keys are passed to the scroll field, which moves the cursor row.
 */
public void keyPressed(KeyEvent e) {
	switch (e.getKeyCode()) {
		case KeyEvent.VK_UP :
		case KeyEvent.VK_DOWN :
		case KeyEvent.VK_PAGE_UP :
		case KeyEvent.VK_PAGE_DOWN :
		case KeyEvent.VK_KP_UP :
		case KeyEvent.VK_KP_DOWN :
			ni_cursy.applyScrollbarKey(e.getKeyCode(),e.getModifiers());
			break;
	}
}
public void keyTyped(KeyEvent e) { }
public void keyReleased(KeyEvent e) { }

/**
 * Focus changes repaint because the cursor underline depends on focus.
 */
public void focusGained(FocusEvent e) {
	repaint();
}
public void focusLost(FocusEvent e) {
	repaint();
}
/**
 * Lets the canvas take focus, so keyPressed receives the arrow and page keys.
 */
public boolean isFocusTraversable() {
	return(true);
}

}

/**
 * The dump panel reports a fixed 100x50 minimum and preferred size.
 */
public Dimension getMinimumSize() {
	return(new Dimension(100,50));
}

public Dimension getPreferredSize() {
	return(new Dimension(100,50));
}

}

/**
 * Reloads from the EEPROM only for the dump, user and submodel operations; the others keep their
 * fields as they are.
 */
private void updateFromXCLIB(boolean moderless) {
	switch (dox_op.getTheVar().get()) {
		case 0x64 :
         updateDumpMode(moderless); break;
		case 0x65 :
         updateUserEepromMode(moderless); break;
		case 0x66 :
         updateSubmodelMode(moderless); break;
	}
}

/**
 * Wraps frase into lines no wider than the label-font field size for width, adds each as a Label
 * spanning two grid columns, and returns the line count.
 */
private int addText(MuiPanel panel,Frase frase,int width) {
Frase[] frases=Frase.roff(MuiStyle.labelFont(),MuiStyle.getFieldSize(width,MuiStyle.labelFont()).width,frase);
	for (int i=0;i<frases.length;i++)
	AwtX.gridBagAdd(panel,0,-1,2,1,GridBagConstraints.EAST,new Label(frases[i].string()));
	return(frases.length);
}

/**
 * Fills target with a "00" entry of value 0, then every nonzero submodel from enumSubmodel up to
 * the first negative result, inserting a manufacturer entry before the first submodel of each
 * manufacturer whose name is non-empty.
 */
private void buildSubmodelList(MoiFrases moi_frases,MuiListInput target) {
	Hashtable manufacturers=new Hashtable();
	int i=0;
	target.addItem(moi_frases,"\"00\"",0);
	while (true) {
		int submodel=enumSubmodel(confmodel,i);
		if (submodel<0) break;
		if (submodel!=0) {
			int manuf=PIXCI.getCameraManufacturer(confmodel,submodel);
			// The Hashtable records manufacturers already seen, so each one is considered only
			// once.
			if (manufacturers.get(new Integer(manuf))==null) {
				String manufname=submodelName(confmodel,manuf);
				if (manufname.length()>0) target.addItem(moi_frases,manufname+"- \"0\"",manuf);
				manufacturers.put(new Integer(manuf),"");
			}
			target.addItem(moi_frases,submodelName(confmodel,submodel),submodel);
		}
		i++;
	}
}

/**
 * Code 0 shows "00"; a code equal to its own manufacturer code shows the manufacturer name
 * followed by - "0"; any other code shows its submodel name.
 */
private String submodelName00(int confmodel,int submodelfact) {
	if (submodelfact==0) return("00");
	int manuf=PIXCI.getCameraManufacturer(confmodel,submodelfact);
	if (manuf==submodelfact) return(submodelName(confmodel,manuf)+"- \"0\"");
	else return(submodelName(confmodel,submodelfact));
}

/**
 * These wrappers pass straight to PIXCI, with submodelName asking for both of its flags set true.
 */
private String fpgaCode(int confmodel,int submodel) {
	return(PIXCI.fpgaCode(confmodel,submodel));
}

private int enumSubmodel(int confmodel,int i) {
	return(PIXCI.enumSubmodel(confmodel,i));
}

private int[] listSubmodel(int confmodel) {
	return(PIXCI.listSubmodel(confmodel));
}

private String submodelName(int confmodel,int submodel) {
	return(PIXCI.submodelName(confmodel,submodel,true,true));
}

															// Multi-byte values are stored most significant byte first.
private void writeEeprom(int unit,int adrs,int size,int data) throws JpxerrnoException {
	for (int i=0;i<size;i++) {
	  byte buf[]=new byte[1];
	  buf[0]=(byte)((data>>(8*i))&0xFF);
		try {
			int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
			int passkey=timestamp+adrs+(size-1)-i;
			passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
			pxlib.ioctl_byte(0,1<<unit,adrs+(size-1)-i,timestamp,passkey,buf,buf.length,1);
		}
		catch (JpxerrnoException e) { throw e; }
	}
}

/**
 * Reverse of writeEeprom: the byte at adrs+size-1-i goes into bits 8i, so 0x12 at 0x48 and 0x34 at
 * 0x49 read as 0x1234; each byte is masked to 0-255, so the two-byte results lie between 0 and
 * 0xFFFF.
 */
private int readEeprom(int unit,int adrs,int size) throws JpxerrnoException {
   int data=0;
	for (int i=0;i<size;i++) {
	  byte buf[]=new byte[1];
	  buf[0]=0;
		try {
			int timestamp=(int)(System.currentTimeMillis())&0xFFFFFF00;
			int passkey=timestamp+adrs+(size-1)-i;
			passkey^=IntX.CCCC(0x32,0x34,0x31,0x36);
			pxlib.ioctl_byte(0,1<<unit,adrs+(size-1)-i,timestamp,passkey,buf,buf.length,0);
         data|=((buf[0]&0xFF)<<(8*i));
		}
		catch (JpxerrnoException e) { throw e; }
	}
	return(data);
}


}
