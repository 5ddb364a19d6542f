/*
 * Holds the program's process-wide settings as static state: build stamp, edition and style codes,
 * product names, board configuration entries, directory paths, the obscure access level,
 * customized passwords and the ini property table. Loading the class runs setupHomeDirectory and
 * then setupPropertyFile. That fills the property table from defaults, overlays the ini file, and
 * keeps the result only if its version stamp matches; it then derives the customized passwords and
 * obscure level from the table. setConfig, setNames and setTitles accept only their first call,
 * and setStyle its first recognized one, so startup code fixes them once. Accessors read the live
 * table, some cache their answer on first call, and saveProps writes the table back with a fresh
 * stamp.
 */
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static and the constructor is private, so all state here is shared by every
 * caller in the process.
 */
class XXAP {

private XXAP() {}

/**
 * Taken from the wall clock once, when the class loads, so it differs between runs;
 * okObscureOrKeyedEPIX passes it on through getID.
 */
private static final long id=System.currentTimeMillis();

private static final String compileDate=
"230502";
private static final String compileTime=
"145638";
/**
 * The version gates many branches below: 10 enables one fixed phrase, 20 and up enables date-based
 * codes and the task keys, 37 and up makes CONFIG_DEMO "-Viewer", and 38 and up adds the scaling
 * and power-saver defaults.
 */
private static final int compileVersion=
38;

public static long getID() {
return id;
}

public static final String getCompiledYMD() {
return compileDate;
}

public static final String getCompiledHMS() {
return compileTime;
}

public static final int getCompiledVersion() {
return compileVersion;
}

//************************************************+
//begin: software configuration options
//************************************************+

public final static String CONFIG_DEMO=allowDemoAsViewer()?"-Viewer":"-Demo";

public static final String CONFIG_SETUP="-Setup";

public final static String CONFIG_PLUS="-Plus";

public final static String CONFIG_FULL="-Std";

public final static String CONFIG_LTD="-Ltd";

public final static String CONFIG_LITE="-Lite";

/**
 * softConfig keeps the option text as given, while softConfigCode holds a letter code; 0 means no
 * option yet, and that is what limits setConfig to one effective call.
 */
private static String softConfig="";
private static int softConfigCode=0;

/**only the first call takes effect; unknown options act as setup*/
public static void setConfig(String s) {
// Once any call has stored a code, even the setup fallback, later calls return here. CONFIG_DEMO
// is fixed at class load, and with version 38 allowDemoAsViewer is true, so it holds "-Viewer" and
// a "-Demo" argument falls through to setup.
if(softConfigCode!=0) return;
softConfig=s;
// The letters stored here are the same ones the is...Version tests compare against, so a change to
// one side needs the other; e.g. "-Ltd" gives 'T', which isLtdVersion checks.
if(softConfig.equals(CONFIG_LITE)) softConfigCode=(int)'L'; else
if(softConfig.equals(CONFIG_DEMO)) softConfigCode=(int)'D'; else
if(softConfig.equals(CONFIG_SETUP)) softConfigCode=(int)'S'; else
if(softConfig.equals(CONFIG_FULL)) softConfigCode=(int)'F'; else
if(softConfig.equals(CONFIG_PLUS)) softConfigCode=(int)'P'; else 
if(softConfig.equals(CONFIG_LTD)) softConfigCode=(int)'T'; else softConfigCode=(int)'S';
}
   
/**
 * Returns the text exactly as first passed, even when it was unknown and mapped to setup; it is ""
 * before setConfig runs.
 */
public static String getSoftConfig() {
return softConfig;
}

public static boolean isLiteVersion() {
return softConfigCode==(int)'L';
}

public static boolean isLtdVersion() {
return softConfigCode==(int)'T';
}

public static boolean isDemoVersion() {
return softConfigCode==(int)'D';
}

public static boolean isSetupVersion() {
return softConfigCode==(int)'S';
}

public static boolean isFullVersion() {
return softConfigCode==(int)'F';
}

public static boolean isPlusVersion() {
return softConfigCode==(int)'P';
}

//************************************************+
//begin: software style options
//************************************************+

/**style code: 0 when unset, else a letter chosen by setStyle*/
private static int softStyle=0;

/**
 * An unset style (0) counts as this style, so before setStyle, or after only unknown names, every
 * style-dependent default follows the XXAP branch.
 */
public static final boolean isXXAPStyle() {
return softStyle==0||softStyle==(int)'X';
}

public static final boolean isCViewStyle() {
return softStyle==(int)'C';
}

public static final boolean isICASStyle() {
return softStyle==(int)'N';
}

public static final boolean isPuttFitStyle() {
return softStyle==(int)'P';
}

public static final boolean isWatchGuardStyle() {
return softStyle==(int)'W';
}

public static final boolean isROSFidsStyle() {
return softStyle==(int)'F';
}

/**
 * A recognized name locks the style; an unknown name leaves it 0, so a later call can still set
 * it. Calling this loads the class first, so the static block's defaultProps always runs with no
 * style; style-specific defaults reach the table only through defaultProps calls made afterwards,
 * such as a later setupPropertyFile.
 */
public static void setStyle(String arg) {
if(softStyle!=0) return;
if(arg.equals("XXAP")) softStyle=(int)'X';
if(arg.equals("CVIEW")) softStyle=(int)'C';
if(arg.equals("ICAS")) softStyle=(int)'N';
if(arg.equals("PUTTFIT")) softStyle=(int)'P';
if(arg.equals("WATCHGUARD")) softStyle=(int)'W';
if(arg.equals("ROSFIDS")) softStyle=(int)'F';
}

//************************************************+
//begin: software names
//************************************************+

private static String corpName="Sample Imaging Ltd.";

private static String corpTM="Sample\u00AE";

/**
 * softN starts empty and the other name fields stay null until setNames; a non-null softNT is the
 * marker that names are set.
 */
private static String softN="";

private static String softNT;

private static String softNTV;

private static String softNTVR;

private static String softNVR;

private static String osName;

private static String boardNames;

/**only the first call takes effect*/
public static void setNames(String COR,String COT,String SN,String SNT,String SNTV,String SNTVR,String OSN,String BDN,String UUU,String UBU,String SNVR) {
// softNT is also the guard in addConfigData and removeConfigData, so once names are set the board
// configuration list is frozen as well.
if(softNT!=null) return;
corpName=COR;
corpTM=COT;
softN=SN;
softNT=SNT;
softNTV=SNTV;
softNTVR=SNTVR;
osName=OSN;
boardNames=BDN;
updateURL=UUU;
updateBetaURL=UBU;
softNVR=SNVR;
// At class load this ran with softNTVR still null, which treats the version digits as empty, so
// the saved obscure key is checked again now that the real version text is known.
setObscurePassword(myProps.getProperty("init.obscure",""),false);//the obscure codes depend on softNTVR
}

public static String getSoftN() {
return softN;
}

public static String getSoftNT() {
return softNT;
}

public static String getSoftNTV() {
return softNTV;
}

public static String getSoftNTVR() {
return softNTVR;
}

public static String getOSName() {
return osName;
}

public static String getBoardNames() {
return boardNames;
}

public static String getCorpName() {
return corpName;
}

public static String getCorpTM() {
return corpTM;
}

private static String mainTitle="";

public static void setTitles(String MT) {
// The first non-empty title sticks; an empty argument leaves the slot open for a later call.
if(mainTitle.length()!=0) return;
mainTitle=MT;
}

public static String getMainTitle() {
return mainTitle;
}

private static String updateURL;

public static String getUpdateURL() {
return updateURL;
}

private static String updateBetaURL;

public static String getUpdateBetaURL() {
return updateBetaURL;
}

public static String getSoftNVR() {
return softNVR;
}

//************************************************+
//begin: board configuration data
//************************************************+

static class ConfigData implements Cloneable {

/**
 * The constructor stores these arrays by reference, so later changes by the caller show in the
 * entry; clone gives a copy its own arrays.
 */
int[] KVE=new int[0];
int[] IDID=new int[0];
String type="";
boolean setupViaKey=false;
boolean oneday;
/**
 * Link to the next older entry; configData is the head of this singly linked chain.
 */
ConfigData car=null;

/**
 * Stores each argument as given, without copying the arrays.
 */
public ConfigData(int[] KV,int[] ID,String T,boolean SK,boolean OD,ConfigData CAR) {
KVE=KV;
IDID=ID;
type=T;
setupViaKey=SK;
oneday=OD;
car=CAR;
}

@Override
public Object clone() {
try {
ConfigData theCopy=(ConfigData)super.clone();
theCopy.KVE=KVE.clone();
theCopy.IDID=IDID.clone();
return theCopy;
} catch(CloneNotSupportedException huh) {
throw new InternalError();
} //end of try-catch
}//end of method clone

}//end of class ConfigData

private static ConfigData configData=null; //stack of configurations, newest first

static void addConfigData(int[] KV,int[] ID,String T,boolean SK,boolean OD) {
if(softNT!=null) return;
// Pushes the new entry at the head, so the latest addition becomes index 0 in getConfigData;
// ignored once setNames has run.
configData=new ConfigData(KV,ID,T,SK,OD,configData);
}

static void removeConfigData() {
if(softNT!=null) return;
// Drops every entry at once, not just the newest; ignored after setNames.
configData=null;
}

/**returns a detached copy of the index'th configuration, or null*/
static ConfigData getConfigData(int index) {
// Follows index links down the chain. E.g. after adding A then B, index 0 gives B, 1 gives A, and
// 2 runs off the end and gives null. A negative index gives the head, since the loop test fails at
// once.
ConfigData nameData=configData;
while(index-->0&&nameData!=null) nameData=nameData.car;
if(nameData==null) return null;
else {
ConfigData theNameData=(ConfigData)nameData.clone();
// Cutting car means the caller holds a single entry and can neither reach nor change the rest of
// the chain.
theNameData.car=null;
return theNameData;
} //end of if
}

//************************************************+
//begin: (global variables)
//************************************************+

/**true if for use within TWAIN sourcery modes*/
public static boolean isTWAINSourcery=false;

public static long hInstance=0;

public static boolean doHostBusVideo=false;

public static String scriptpathname=null;
public static String[] rawArgs;
public static String[] cookedArgs;

public static String stubcommandline=null;

//************************************************+
//begin: obscure levels
//************************************************+

public static int getObscureLevel() {
// The level runs from 0 (none) to 4 (RD), and each okObscure test is a threshold, so a higher
// level also passes every lower test.
return obscureCode;
}

public static boolean okObscureAny() {
return obscureCode>=OBSCUREANY;
}

public static boolean okObscureReps() {
return obscureCode>=OBSCUREREPS;
}

public static boolean okObscureEPIX() {
return obscureCode>=OBSCUREEPIX;
}

public static boolean okObscureRD() {
return obscureCode>=OBSCURERD;
}

/**returns true if the obscure level allows it or if keyed*/
public static boolean okObscureOrKeyedEPIX() {
// Level 3 or 4 is enough on its own; otherwise both Jpxipl3 calls, fed the current time and the
// class-load id, must return the expected values.
if(okObscureEPIX()) return true;
if(Jpxipl3.pxip8_pixset1(null,null,System.currentTimeMillis(),0,IntX.CCC('K','P','Q'))==1
 &&Jpxipl3.pxip8_pixset0(null,null,System.currentTimeMillis(),getID(),IntX.CCC('K','T','A'))==101
) return true;
return false;
}

//************************************************+
//begin: customized passwords
//************************************************+

public static boolean okCustomized(String customized) {
// Normalized with StringX.toNoSpace, the same step applied to stored entries in
// setCustomizedPasswords; the comparison after that is exact and case-sensitive.
customized=StringX.toNoSpace(customized);
try {
// passwordVector is read afresh on each pass, so if setCustomizedPasswords swaps in a shorter list
// mid-loop, elementAt throws and the catch below answers false.
for(int i=0;i<passwordVector.size();i++) if(((String)passwordVector.elementAt(i)).equals(customized)) return true;
return false;
} catch(ArrayIndexOutOfBoundsException dontCare) {}
return false;
}

/**returns the customized if found, else empty string*/
public static String keywordCustomized(String customized) {
// Returns the caller's text as passed, not the space-stripped form used for matching.
if(okCustomized(customized)) return customized;
return "";
}

public static String getCustomizedPasswords() {
return passwordString;
}

public static void setCustomizedPasswords(String customizedPasswords) {
Vector tempPasswordVector=new Vector();
String tempPasswordString="";
// Splits on newlines and returns them as tokens too. A line that setObscurePassword recognizes
// sets the level and is dropped along with its newline; other lines go into passwordString
// verbatim and, space-stripped, into the vector. E.g. "abc", a recognized line and "xyz" on three
// lines give passwordString "abc\nxyz" and the vector [abc, xyz].
StringTokenizer tempPaswordTokenizer=new StringTokenizer(customizedPasswords,"\n",true);
while(tempPaswordTokenizer.hasMoreTokens()) {
String token=tempPaswordTokenizer.nextToken();
// Xlate true keeps the current level when the line isn't recognized, so ordinary password lines
// don't reset it.
if(setObscurePassword(token,true)) {//used for obscure passwords
if(!tempPaswordTokenizer.hasMoreTokens()) continue;
token=tempPaswordTokenizer.nextToken();
if(token.equals("\n")) continue;
} //end of if
tempPasswordString+=token;
if(!token.equals("\n")) tempPasswordVector.addElement(StringX.toNoSpace(token));
} //end of while
// Both are built aside and only then assigned, so okCustomized never walks a list that is still
// being filled.
passwordString=tempPasswordString;
passwordVector=tempPasswordVector;
}

/**
 * Both start null and are set by setupHomeDirectory during class loading; afterwards setHomedir
 * and setUserdir can change them only at level 4.
 */
private static String homedir=null;
private static String userdir=null;

public static String getHomedir() {
return homedir;
}

public static String getUserdir() {
return userdir;
}

public static void setHomedir(String value) {
// Below level 4 the call is ignored and the directory from setupHomeDirectory stays.
if(okObscureRD()) homedir=value;
}

public static void setUserdir(String value) {
if(okObscureRD()) userdir=value;
}

public static String getHomePath(String value) {
// Empty input gives "" rather than the home directory; an absolute path is returned in absolute
// form, and any other path is resolved against homedir.
if(value.equals("")) return "";
MoiFile testf=new MoiFile(value);
if(testf.isAbsolute()) return testf.getAbsolutePath();
return new MoiFile(homedir,value).getAbsolutePath();
}

public static String getUserPath(String value) {
if(value.equals("")) return "";
MoiFile testf=new MoiFile(value);
if(testf.isAbsolute()) return testf.getAbsolutePath();
return new MoiFile(userdir,value).getAbsolutePath();
}

public static String propToHomePath(String propsFileKey) {
// A missing key reads as "", so the result is "" rather than the home directory itself.
return getHomePath(myProps.getProperty(propsFileKey,""));
}

public static String propToUserPath(String propsFileKey) {
return getUserPath(myProps.getProperty(propsFileKey,""));
}

/**create directory as needed*/
private static String getUserXXXDir(String propsFileKey) {
// The directory name comes from the property and is resolved against userdir unless absolute, so
// the default "data" for saved.data.dir lands in userdir/data. An empty or missing property
// returns "" and creates nothing. The result of mkdirs is not checked, so the path is returned
// either way.
String XXXDir=propToUserPath(propsFileKey);
if(XXXDir.equals("")) return XXXDir;
MoiFile xxxdir=new MoiFile(XXXDir);
xxxdir.mkdirs();
return xxxdir.getAbsolutePath();
}

/**create xxxdir as needed*/
public static String getUserXXXPath(String propsFileKey,String value) {
// An absolute value is returned as is. With no directory property the value is resolved against
// userdir itself; otherwise the directory is created first and the value is joined under it.
if(value.equals("")) return "";
MoiFile testf=new MoiFile(value);
if(testf.isAbsolute()) return testf.getAbsolutePath();
String XXXDir=propToUserPath(propsFileKey);
if(XXXDir.equals("")) return getUserPath(value);
else {
MoiFile xxxdir=new MoiFile(XXXDir);
xxxdir.mkdirs();
return new MoiFile(XXXDir,value).getAbsolutePath();
} //end of if
}

public static String getSettingsDir() {
return getUserXXXDir("saved.settings.dir");
}

public static String getDataDir() {
return getUserXXXDir("saved.data.dir");
}

public static String getScriptsDir() {
return getUserXXXDir("saved.scripts.dir");
}

public static String getTmpDir() {
return getUserXXXDir("saved.tmp.dir");
}

/**create xxxdir as needed*/
public static String getSettingsPath(String value) {
return getUserXXXPath("saved.settings.dir",value);
}

/**create labels directory as needed*/
public static String getLabelsDir() {
return getUserXXXDir("international.labels.dir");
}

/**return the user "ini" subdirectory if it exists, else the user directory*/
public static String getIniDir() {
// Chooses where the ini file is read and written; the "ini" subdirectory is used only if it
// already exists, and nothing here creates it.
MoiFile testf=new MoiFile(userdir,"ini");
if(testf.isDirectory()) return userdir+File.separator+"ini";
return userdir;
}

private static String getXXXPath(String XXXDir,String value) {
if(value.equals("")) return "";
MoiFile testf=new MoiFile(value);
if(testf.isAbsolute()) return testf.getAbsolutePath();
return new MoiFile(XXXDir,value).getAbsolutePath();
}

/**create saved directory as needed*/
public static final String getSavedDir() {
// The ".." makes this a folder named saved beside homedir, created if needed; getHelpDir below
// does the same with help.
String XXXDir=getHomePath(".."+File.separator+"saved");
new File(XXXDir).mkdirs();
return XXXDir;
}

public static final String getSavedPath(String value) {
return getXXXPath(getSavedDir(),value);
}

/**create help directory as needed*/
public static final String getHelpDir() {
String XXXDir=getHomePath(".."+File.separator+"help");
new File(XXXDir).mkdirs();
return XXXDir;
}

public static final String getHelpPath(String value) {
return getXXXPath(getHelpDir(),value);
}

//************************************************+
//begin: ini properties
//************************************************+

private static String iniFileName="xxap.ini";

/**
 * Starts empty so it exists before the static block replaces it; setupPropertyFile swaps in new
 * tables rather than clearing this one, and every accessor reads whichever table is current.
 */
private static Properties myProps=new Properties();

/**
 * Filled by addPropObserver; notifyProps calls each entry in turn.
 */
private static Vector myPropsObserveList=new Vector();

public static void setupPropertyFile(String FILENAME) {
// The name is kept for saveProps, which writes back to the same ini location.
iniFileName=FILENAME;
// Defaults go in first and the file is loaded over them, so keys absent from the file keep their
// default values.
myProps=defaultProps();
FileInputStream FIS=null;
try {
MoiFile inidir=new MoiFile(getIniDir(),iniFileName);
FIS=new FileInputStream(inidir.getAbsolutePath());
myProps.load(FIS);
} catch(IOException e) {
// A failed read discards anything partly loaded and starts again from defaults only.
myProps=defaultProps();
} finally {
try{if(FIS!=null) FIS.close();}catch(IOException dontCare){}
} //end of try-finally

try {
// A loaded file counts only if its ini.cvr stamp starts with this build's version and a dot:
// "38.230502.145638" passes, while a "37." stamp or none at all brings back every default and
// drops the saved values.
if(!myProps.getProperty("ini.cvr","").startsWith(getCompiledVersion()+".")) {
myProps=defaultProps(); //ini.cvr must exist and match else we default props
}//end of if
} catch(NullPointerException e) {
myProps=defaultProps(); //ini.cvr must exist and match else we default props
} //end of try-catch

// MuiParms gets the settings directory only when loading saved settings is enabled; otherwise it
// is given null.
if(loadSettings()) MuiParms.setDir(propToUserPath("saved.settings.dir"));
else MuiParms.setDir(null);

// Customized lines are read before init.obscure, so init.obscure has the last word: if it doesn't
// match, it resets the level to none even when a customized line had raised it.
setCustomizedPasswords(myProps.getProperty("init.customize",""));

setObscurePassword(myProps.getProperty("init.obscure",""),false);

}//end of method setupPropertyFile

static void putPropS(String key,String datum) {
// Changes only the in-memory table; nothing reaches disk until saveProps, observers hear of it
// only through notifyProps, and values already cached by the flag methods below don't change.
myProps.put(key,datum);
}

static void  notifyProps() {
// A snapshot is iterated so observers may add or remove themselves during update. An exception
// from one observer is printed and the rest are still called. Both arguments are null, so
// observers must read again whatever properties they need.
Vector<Observer> tempObserver = (Vector<Observer>) myPropsObserveList.clone();
		for(int i=0;i<tempObserver.size();i++) {
			Observer actor = tempObserver.get(i);
			try {
				actor.update(null,null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    
}

static String getPropS(String key,String valueIfMissing) {
// Gives valueIfMissing for an absent key, while the one-argument form below gives null.
return myProps.getProperty(key,valueIfMissing);
}

static String getPropS(String key) {
return myProps.getProperty(key);
}

static void addPropObserver(Observer observer) {
// Adding the same observer twice stores and notifies it twice; removeElement drops only the first
// occurrence.
myPropsObserveList.addElement(observer);
}

static void removePropObserver(Observer observer) {
myPropsObserveList.removeElement(observer);
}

public static int getPropInt(String key,int valueIfMissing) {
int i=0;
try {
// "?" can't be parsed, so a missing key and a malformed value both give valueIfMissing; e.g. "12"
// gives 12, while "12.5" gives valueIfMissing.
i=Integer.parseInt(myProps.getProperty(key,"?"));
} catch(NumberFormatException e) {
i=valueIfMissing;
} //end of try-catch
return i;
}

public static int getPropInt(String key) {
int i=0;
try {
// A missing key or a malformed value both give 0.
i=Integer.parseInt(myProps.getProperty(key,"0"));
} catch(NumberFormatException e) {
i=0;
} //end of try-catch
return i;
}

public static double getPropDbl(String key,double valueIfMissing) {
double d=0.0;
try {
// As with getPropInt, the "?" default makes a missing key fall to valueIfMissing.
d=Double.parseDouble(myProps.getProperty(key,"?"));
} catch(NumberFormatException dontCare) {
d=valueIfMissing;
} //end of try-catch
return d;
}

private static String obscurePassword="";
/**
 * The levels are ordered so that a >= test means "at least". OBSCURERD (4) is the top one and
 * alone allows directory changes, float image support and unsupported display APIs.
 */
static final private int OBSCURENONE=0;
static final private int OBSCUREANY=1;
static final private int OBSCUREREPS=2;
static final private int OBSCUREEPIX=3;
static final private int OBSCURERD=4;
private static int obscureCode=OBSCURENONE;

public static void clearObscurePassword() {
// Lowers the level only; obscurePassword keeps its last text.
obscureCode=OBSCURENONE;
}

/**sets the obscure level from a fixed phrase or a date dependent code; returns true if recognized*/
private static boolean setObscurePassword(String Obscure,boolean Xlate) {
// Three fixed phrases, compared in lower case with spaces ignored, set levels 0, 1 and 2 in any
// build.
if(StringX.equalsIgnoreSpace(Obscure.toLowerCase(),"BeCareless".toLowerCase())) {
obscureCode=OBSCURENONE;
obscurePassword=Obscure;
return true;
} //end of if - else
if(StringX.equalsIgnoreSpace(Obscure.toLowerCase(),"BeCareful".toLowerCase())) {
obscureCode=OBSCUREANY;
obscurePassword=Obscure;
return true;
} //end of if - else
if(StringX.equalsIgnoreSpace(Obscure.toLowerCase(),"BeVeryCareful".toLowerCase())) {
obscureCode=OBSCUREREPS;
obscurePassword=Obscure;
return true;
} //end of if - else
// This phrase is accepted only when the version is 10, so in this build (38) it never matches.
if(getCompiledVersion()==10&&StringX.equalsIgnoreSpace(Obscure.toLowerCase(),"HMDsaysOK!!!".toLowerCase())) {
obscureCode=OBSCURERD;
obscurePassword=Obscure;
return true;
} //end of if - else
if(getCompiledVersion()>=20) {
// Date-based codes need version 20 or later and use softNTVR, which is null until setNames; an
// empty text leaves the sum at 0 and the product at 1.
String versionNTVR=(getSoftNTVR()==null)?"":getSoftNTVR();
int testQuotient=0;
int testPower=1;
int testN26=0;
//sum of all digits, and product of the nonzero digits within the first three version parts
for(int i=0;i<versionNTVR.length();i++) {
int ithDigit=Character.digit(versionNTVR.charAt(i),10);
testQuotient+=(ithDigit<0)?0:ithDigit;
if(testN26<3) testPower*=(ithDigit<1)?1:ithDigit;
if(versionNTVR.charAt(i)=='.') testN26++;
} //end of for
// The current date supplies the moving part of each expected code, so the code that matches
// changes as the date changes.
String dateString=(new Date(System.currentTimeMillis())).toString();
GregorianCalendar gregCal=new GregorianCalendar();
// Trimmed and lowercased; on a match this form, not the raw input, is what obscurePassword keeps.
String obscureTrimmed=Obscure.trim().toLowerCase();
char[] rD=new char[2];
if(obscureTrimmed.startsWith("hmd")) {
// The first letter comes from the day of the month and wraps after 26: day 1 gives 'a', day 26 'z'
// and day 27 'a' again. The second is a fixed position in Date.toString's text.
try{rD[0]=(char)((int)'a'+(gregCal.get(Calendar.DATE)-1)%26);rD[1]=dateString.charAt(4);}
catch(StringIndexOutOfBoundsException dontCare){};
// Expects the prefix, then the sum plus the product, then the two letters spelled by
// xlateToPhonetics, compared with spaces ignored; with the example version above the number part
// is 22. A match gives level 4.
if(StringX.equalsIgnoreSpace(obscureTrimmed,(obscureTrimmed.substring(0,3)+" "+String.valueOf(testPower+testQuotient)+" "+StringX.xlateToPhonetics(new String(rD))).toLowerCase())) {obscureCode=OBSCURERD;obscurePassword=obscureTrimmed;return true;}
} //end of if
// This form is the prefix, then the day of the year (1 to 366), then the digit sum; a match gives
// level 3.
if(obscureTrimmed.startsWith("acp"))
if(StringX.equalsIgnoreSpace(obscureTrimmed,(obscureTrimmed.substring(0,3)+" "+String.valueOf(gregCal.get(Calendar.DAY_OF_YEAR))+" "+String.valueOf(testQuotient)).toLowerCase())) {obscureCode=OBSCUREEPIX;obscurePassword=obscureTrimmed;return true;}
// Five prefixes can reach level 3 through the prefix, the digit sum and the spelled day letter;
// hmd is among them, so an hmd code that misses the level 4 form is tried again here.
if(obscureTrimmed.startsWith("mhl")||obscureTrimmed.startsWith("hmd")||obscureTrimmed.startsWith("eap")||obscureTrimmed.startsWith("ksr")||obscureTrimmed.startsWith("cad")) {
char[] eL=new char[1];
try{eL[0]=(char)((int)'a'+(gregCal.get(Calendar.DATE)-1)%26);}catch(StringIndexOutOfBoundsException dontCare){};
if(StringX.equalsIgnoreSpace(obscureTrimmed,(obscureTrimmed.substring(0,3)+" "+String.valueOf(testQuotient)+" "+StringX.xlateToPhonetics(new String(eL))).toLowerCase())) {obscureCode=OBSCUREEPIX;obscurePassword=obscureTrimmed;return true;}
} //end of if
} //end of if
//if none of the above
if(!Xlate) {obscureCode=OBSCURENONE;obscurePassword="";}
// Reached when nothing matched. With Xlate false, as from setNames and setupPropertyFile, the
// level and stored text were reset just above; a customized-password line leaves them as they
// were.
return false;
} //end of setObscurePassword

/**
 * passwordString keeps the customized lines with their newlines for getCustomizedPasswords;
 * passwordVector holds the space-stripped entries that okCustomized compares against.
 */
private static String passwordString="";
private static Vector passwordVector=new Vector();

/**
 * Assigned by other code; saveProps shows its error dialog only while theMainFrame is non-null.
 */
public static MuiFrame theMainFrame;
public static MuiFrame theMainFrameApparent; //the frame that has the apparent title bar
public static Object errMonitor;
public static Object theBlackBoard;
public static Object theBlackBoardFrame;
public static Jpximage theImage;
public static JpixelMem theImageMem;

static {
// Runs on first use of the class, after the initializers of the fields declared above and before
// those declared below. So defaultProps here sees no style and a null softNTVR, and the cached
// flags and apilist get their values only after this block.
setupHomeDirectory("");
setupPropertyFile("xxap.ini");
}

//************************************************+
//begin: (global functions)
//************************************************+

static void setupHomeDirectory(String arg) {
// userdir always starts as the JVM working directory; homedir matches it unless the argument names
// another.
userdir=System.getProperty("user.dir");
if(arg=="") homedir=System.getProperty("user.dir");
else homedir=arg;
// When the program starts inside a folder named program on Windows or Linux, userdir steps up one
// level, so "/opt/app/program" becomes "/opt/app". "\\program" has the same eight characters as
// "/program", so one length serves both.
if((WinPeer.isWindows()||WinPeer.isLinux())&&userdir.equalsIgnoreCase(homedir)&&(userdir.toLowerCase().endsWith("/program")||userdir.toLowerCase().endsWith("\\program"))&&userdir.length()>"/program".length())
userdir=userdir.substring(0,userdir.length()-"/program".length());
// On Linux, userdir moves into an xcap subfolder unless homedir is userdir/program or userdir
// already ends in /xcap. Started in /home/u with no argument, userdir becomes /home/u/xcap, while
// the /opt/app/program case above keeps /opt/app.
if(WinPeer.isLinux()&&!homedir.equals(userdir+"/program")&&!userdir.endsWith("/xcap")) userdir=userdir+"/xcap";
}//end of method setupHomeDir

public static void saveProps(boolean saveAsxxapdrv) {

try {
// The stamp joins version, date and time, e.g. "38.230502.145638", and the next setupPropertyFile
// needs it to start with "38.".
String cpltm="."+getCompiledYMD()+"."+getCompiledHMS();
myProps.put("ini.cvr",String.valueOf(getCompiledVersion())+cpltm);
}catch(NullPointerException dontbotherme){ myProps.put("ini.cvr",""); }
// Same place setupPropertyFile reads from: the ini subdirectory if it exists, else userdir.
MoiFile inidir=new MoiFile(getIniDir(),iniFileName);
String errorArc=null;
try {
FileOutputStream FOS=new FileOutputStream(inidir.getAbsolutePath());

// The table holds defaults merged with loaded values, so every key is written, defaults included.
myProps.store(FOS,null);
FOS.close();
} catch(FileNotFoundException e) {
// Failure to create or open the file is posted as a create error and other write errors as file
// errors; each sink is used only if present, and only the text sink's message can reach the user.
if(MuiSystem.theErrorLog!=null) MuiSystem.theErrorLog.postFileCreate(null,e,inidir.getAbsolutePath());
if(MuiSystem.theErrorText!=null) errorArc=MuiSystem.theErrorText.postFileCreate(null,e,inidir.getAbsolutePath());
} catch(IOException e) {
if(MuiSystem.theErrorLog!=null) MuiSystem.theErrorLog.postFile(null,e,inidir.getAbsolutePath());
if(MuiSystem.theErrorText!=null) errorArc=MuiSystem.theErrorText.postFile(null,e,inidir.getAbsolutePath());
} //end of try-catch

// The dialog needs a text error, an existing main frame and warning dialogs enabled;
// initWarningDialogs refuses in TWAIN sourcery mode.
if(errorArc!=null&&theMainFrame!=null&&initWarningDialogs()) new MuiMesgDialog(theMainFrame
 ,new Frase(theMainFrame.getTitle()+MuiFrame.xTcs()+MuiDialog.xMesgError)
 ,theMainFrame.getScriptTitle()+MuiFrame.eTcs()+MuiDialog.eMesgError
 ,Frase.roff(MuiStyle.largeMesgFont(),MuiAWT.getScreenWorkWidth()/2,new Frase(errorArc))
 ,MuiStyle.largeMesgFont()
 ); //END NEW MESSAGE BOX

}//end of method saveProps

static public Properties defaultProps() {

// A new table on each call; the local name hides the field, so the live properties change only
// when a caller assigns the result. Generic values go in first, and later style and platform
// blocks overwrite them.
Properties myProps=new Properties();

// Version 10 builds get their own icon pair and no gif entry; all others share the later set.
if(getCompiledVersion()==10) {
myProps.put("icon.program.win","xcap10.ico");
myProps.put("icon.program","xcap10.bmp");
} else {
myProps.put("icon.program.win","xcap20.ico");
myProps.put("icon.program","xcap20.bmp");
myProps.put("icon.program.gif","xcap20.gif");
} //end of if
myProps.put("background.image","xxapback.gif");
myProps.put("background.style","tile");
myProps.put("background.color","0xFFFFFF");

// The style is a single value, so at most one of these five style blocks runs.
if(isCViewStyle()) {
myProps.put("icon.program.win","cview.ico");
myProps.put("icon.program","cview.bmp");
myProps.put("background.image","cviewbak.gif");
myProps.put("background.style","center");
myProps.put("background.color","0xFFFFFF");
myProps.put("background.size.width","471");
myProps.put("background.size.height","381");
} //end of if

if(isICASStyle()) {
myProps.put("icon.program.win","nacicon.ico");
myProps.put("icon.program","nacicon.bmp");
myProps.put("background.image","nacback.gif");
myProps.put("background.style","abovecenter");
myProps.put("background.color","0xFFFFFF");
myProps.put("background.size.width","450");
myProps.put("background.size.height","420");
} //end of if

if(isPuttFitStyle()) {
myProps.put("icon.program.win","puttfit.ico");
myProps.put("icon.program","puttfit.bmp");
myProps.put("background.image","");
myProps.put("background.style","abovecenter");
myProps.put("background.color","0xFFFFFF");
} //end of if

if(isWatchGuardStyle()) {
myProps.put("icon.program.win","watchgrd.ico");
myProps.put("icon.program","watchgrd.bmp");
myProps.put("background.image","watchgrd.jpg");
myProps.put("background.style","center");
myProps.put("background.color","0xFFFFFF");
myProps.put("background.size.width","510");
myProps.put("background.size.height","567");
} //end of if

if(isROSFidsStyle()) {
myProps.put("icon.program.win","rosfids.ico");
myProps.put("icon.program","rosfids.bmp");
myProps.put("background.image","");
myProps.put("background.style","abovecenter");
myProps.put("background.color","0xFFFFFF");
} //end of if

myProps.put("icon.snap","xxapsnap.bmp");
myProps.put("icon.flash","xxapflsh.bmp");
myProps.put("icon.live","xxaplive.bmp");
myProps.put("icon.unlive","xxapdead.bmp");
myProps.put("icon.buffirst","xxapbuf0.bmp");
myProps.put("icon.bufnext","xxapbuf5.bmp");
myProps.put("icon.bufprev","xxapbuf4.bmp");
myProps.put("icon.buflast","xxapbuf9.bmp");
myProps.put("icon.palette","xxappalt.bmp");
myProps.put("icon.pixelplot","xxapplot.bmp");
myProps.put("icon.seqdisplay","xxapseqd.bmp");
myProps.put("icon.histogram","xxaphist.bmp");
myProps.put("icon.pixelpeek","xxappeek.bmp");
myProps.put("icon.pixelcursor","xxapcurs.bmp");
myProps.put("icon.seqcquire","xxapseqa.bmp");
myProps.put("icon.zoom","xxapzoom.bmp");
myProps.put("icon.unzoom","xxapz00m.bmp");
myProps.put("icon.trigarmed","xxapfir1.bmp");
myProps.put("icon.trigunarmed","xxapfir0.bmp");
myProps.put("icon.imagetodisk","xxapi2d1.bmp");
myProps.put("icon.videotodisk1","xxapv2d1.bmp");
myProps.put("icon.videotodisk0","xxapv2d0.bmp");
myProps.put("icon.audiorecord","xxapaudr.bmp");
myProps.put("icon.audioplay","xxapaudp.bmp");
myProps.put("icon.duplicate","xxapdupl.bmp");
myProps.put("icon.twain.acquire","xxaptwaq.bmp");
myProps.put("icon.twain.cancel","xxaptwcn.bmp");
myProps.put("icon.imagepro.snap","xxapipsn.bmp");
myProps.put("icon.imagepro.cancel","xxapipcn.bmp");
myProps.put("icon.image.resize.none","xxapsiz0.bmp");
myProps.put("icon.image.resize.aspect","xxapsiza.bmp");
myProps.put("icon.image.resize.replideci","xxapsizs.bmp");
myProps.put("icon.captureadjust","xxapcadj.bmp");
myProps.put("icon.iconwidth","32");
myProps.put("icon.iconheight","32");
myProps.put("icon.dvr.record0","dvrrec0.bmp");
myProps.put("icon.dvr.record1","dvrrec1.bmp");
myProps.put("icon.dvr.play0","dvrfwd0.bmp");
myProps.put("icon.dvr.play1","dvrfwd1.bmp");
myProps.put("icon.dvr.yalp0","dvrbak0.bmp");
myProps.put("icon.dvr.yalp1","dvrbak1.bmp");
myProps.put("icon.dvr.stop0","dvrstp0.bmp");
myProps.put("icon.dvr.stop1","dvrstp1.bmp");
myProps.put("icon.dvr.ffwd0","dvrffwd0.bmp");
myProps.put("icon.dvr.ffwd1","dvrffwd1.bmp");
myProps.put("icon.dvr.fbak0","dvrfbak0.bmp");
myProps.put("icon.dvr.fbak1","dvrfbak1.bmp");
myProps.put("icon.dvr.fplay0","dvr2fwd0.bmp");
myProps.put("icon.dvr.fplay1","dvr2fwd1.bmp");
myProps.put("icon.dvr.fyalp0","dvr2bak0.bmp");
myProps.put("icon.dvr.fyalp1","dvr2bak1.bmp");
myProps.put("icon.dvrwidth","32");
myProps.put("icon.dvrheight","16");

// Keys are stored as KeyEvent codes in decimal text; "0" equals KeyEvent.VK_UNDEFINED.
myProps.put("keycode.snap",Integer.toString(KeyEvent.VK_S));
myProps.put("keycode.flash",Integer.toString(KeyEvent.VK_S));
myProps.put("keycode.live",Integer.toString(KeyEvent.VK_L));
myProps.put("keycode.unlive",Integer.toString(KeyEvent.VK_U));
myProps.put("keycode.buffirst",Integer.toString(KeyEvent.VK_HOME));
myProps.put("keycode.bufnext",Integer.toString(KeyEvent.VK_PAGE_UP));
myProps.put("keycode.bufprev",Integer.toString(KeyEvent.VK_PAGE_DOWN));
myProps.put("keycode.buflast",Integer.toString(KeyEvent.VK_END));
myProps.put("keycode.palette","0");
myProps.put("keycode.pixelplot","0");
myProps.put("keycode.seqdisplay","0");
myProps.put("keycode.histogram","0");
myProps.put("keycode.pixelpeek","0");
myProps.put("keycode.pixelcursor","0");
myProps.put("keycode.seqcquire","0");
myProps.put("keycode.zoom","0");
myProps.put("keycode.unzoom","0");
myProps.put("keycode.trigarmed","0");
myProps.put("keycode.trigunarmed","0");
myProps.put("keycode.imagetodisk","0");
myProps.put("keycode.videotodisk1","0");
myProps.put("keycode.videotodisk0","0");
myProps.put("keycode.audiorecord","0");
myProps.put("keycode.audioplay","0");
myProps.put("keycode.audiostop","0");
myProps.put("keycode.duplicate","0");
myProps.put("keycode.image.resize.none","0");
myProps.put("keycode.image.resize.aspect","0");
myProps.put("keycode.image.resize.decirepli","0");
myProps.put("videosetup.xc","xcvidset.fmt");
myProps.put("videosetup.xc.model","");
myProps.put("videosetup.fw","fwvidset.fmt");
myProps.put("videosetup.fw.model","");
myProps.put("videosetup.xc.autoopen","0");
myProps.put("videosetup.xc.twainsourcery.autoopen","0");
myProps.put("videosetup.xc.imageprosourcery.autoopen","0");
myProps.put("videosetup.xc.autolive","0");
myProps.put("videosetup.xc.autoclear","0");
myProps.put("videosetup.fw.autoopen","0");
myProps.put("videosetup.fw.twainsourcery.autoopen","0");
myProps.put("videosetup.fw.imageprosourcery.autoopen","0");
myProps.put("videosetup.fw.autolive","0");
myProps.put("videosetup.fw.autoclear","0");
// autoopen starts at "0" above and each style turns it on for xc; combinedMainViewer needs it
// together with videoviewer.as.mainframe.
if(isXXAPStyle()) {
myProps.put("videosetup.xc.autoopen","1");
} //end of if
if(isCViewStyle()) {
myProps.put("videosetup.xc.autoopen","1");
myProps.put("videosetup.xc.twainsourcery.autoopen","1");
myProps.put("videosetup.xc.imageprosourcery.autoopen","1");
myProps.put("videosetup.xc.autolive","1");
} //end of if
if(isICASStyle()) {
myProps.put("videosetup.xc.autoopen","1");
} //end of if
if(isWatchGuardStyle()) {
myProps.put("videosetup.xc.autoopen","1");
} //end of if
if(isPuttFitStyle()) {
myProps.put("videosetup.xc.autoopen","1");
myProps.put("videosetup.xc.autoclear","1");
} //end of if
if(isROSFidsStyle()) {
myProps.put("videosetup.xc.autoopen","1");
} //end of if
if(WinPeer.isLinux()) {
}//end of if
myProps.put("email.outgoing.server.address","");
myProps.put("email.incoming.server.address","");
myProps.put("email.sender.address","");
myProps.put("email.sender.name","");
myProps.put("email.account.name","");
myProps.put("email.account.password","");
myProps.put("saved.data.dir","data");
myProps.put("saved.settings.dir","settings");
myProps.put("saved.scripts.dir","scripts");
myProps.put("saved.tmp.dir","tmp");
myProps.put("saved.settings.save","1");
myProps.put("saved.settings.load","1");
myProps.put("saved.settings.delete","0");
myProps.put("international.labels.dir","labels");
myProps.put("international.labels.ask","0");
myProps.put("international.labels.xlate","0");
myProps.put("save.id.license","");
myProps.put("save.id.software","");
myProps.put("save.id.key","");
myProps.put("save.id.key0","");
myProps.put("save.id.key1","");
myProps.put("init.script","");
myProps.put("init.customize","");
myProps.put("init.obscure","");
myProps.put("init.helphints","0");
myProps.put("init.warning.dialogs","1");
// These task keys exist by default only from version 20, though the CView block below sets most of
// them without a version check.
if(getCompiledVersion()>=20) {
myProps.put("init.background.task","0");
myProps.put("init.minimize.task","0");
myProps.put("init.multiple.task","0");
myProps.put("init.autostart.task","0");
myProps.put("init.priority.task","0");
}//end of if
if(isCViewStyle()) {
myProps.put("saved.settings.load","1");
myProps.put("init.background.task","1");
myProps.put("init.minimize.task","1");
myProps.put("init.multiple.task","0");
myProps.put("init.autostart.task","1");
}//end of if
if(isPuttFitStyle()) {
myProps.put("init.helphints","0");
myProps.put("init.warning.dialogs","0");
}//end of if
if(isROSFidsStyle()) {
myProps.put("init.helphints","0");
myProps.put("init.warning.dialogs","0");
}//end of if
myProps.put("init.key.driver.wait","0");

myProps.put("api.display.dci","0");
myProps.put("api.display.gdi.sdib","0");
myProps.put("api.display.awt","0");
myProps.put("api.display.directdraw.dualrgb","0");
myProps.put("api.display.directdraw.dualyuv","0");
myProps.put("api.display.directdraw.video","0");
myProps.put("api.display.directdraw","0");
myProps.put("api.display.vfw","0");
myProps.put("api.display.gdi","0");
myProps.put("api.display.x11","0");
myProps.put("api.display.threads","1");
//the values are bitmasks of the choice slots, see getAPIVector
if(WinPeer.isWindows()) {
 // Bit j of a value puts that API in choice slot j, matching getAPIVector: here vfw 1 is slot 0,
 // gdi 2 slot 1 and awt 4 slot 2.
 if( WinPeer.isWinVS()|WinPeer.isWinVSx64()|WinPeer.isWin7()|WinPeer.isWin7x64()|WinPeer.isWin810()|WinPeer.isWin81011x64() ) {
  myProps.put("api.display.vfw","1");
  myProps.put("api.display.gdi","2");
  myProps.put("api.display.awt","4");
 } else if(!isICASStyle()&&!isWatchGuardStyle()) {
  myProps.put("api.display.directdraw","1");
  myProps.put("api.display.vfw","2");
  myProps.put("api.display.awt","4");
 } else {
  myProps.put("api.display.vfw","1");
  myProps.put("api.display.directdraw","2");
 } //end of if
} //end of if
if(WinPeer.isLinux()) {
// Linux has two slots: X11 first and AWT second.
myProps.put("api.display.x11","1");
myProps.put("api.display.awt","2");

boolean allowCheat=false;
java.util.Properties thisProperties=System.getProperties();
// A kernel version starting "3." on a 64-bit JVM, or a 1.8 runtime on aarch64, puts AWT alone in
// slot 0 and clears X11.
if((thisProperties.getProperty("os.version")!=null&&thisProperties.getProperty("os.version").startsWith("3."))&&(thisProperties.getProperty("sun.arch.data.model")!=null&&thisProperties.getProperty("sun.arch.data.model").equals("64"))) allowCheat=true;
if(thisProperties.getProperty("java.runtime.version")!=null&&thisProperties.getProperty("java.runtime.version").startsWith("1.8.")&&(thisProperties.getProperty("os.arch")!=null&&thisProperties.getProperty("os.arch").equals("aarch64"))) allowCheat=true;
if(allowCheat) {
myProps.put("api.display.awt","1");
myProps.put("api.display.x11","0");
}

}

myProps.put("api.display.dragwindows.autodisable","1");
myProps.put("api.display.screensaver.autodisable","1");

myProps.put("system.stdout","MessageLog");
myProps.put("system.stderr","MessageLog");
myProps.put("message.log.file","");

myProps.put("gui.numberfield.browse.directional","1");
myProps.put("gui.numberfield.browse.variable","1");
myProps.put("gui.numberfield.browse.autorepeat","1");
myProps.put("gui.numberfield.browse","1");
myProps.put("gui.colorfield.browse","1");
myProps.put("gui.processing.indicator","29");

myProps.put("gui.processing.report","0");
myProps.put("gui.tooltips.popup","1");
myProps.put("gui.tooltips.log","0");
myProps.put("gui.tooltips.showdelay","1000");
myProps.put("gui.tooltips.hidedelay","8000");
myProps.put("gui.fileloadexists.popup","1");
myProps.put("gui.filesaveexists.popup","1");
myProps.put("gui.directoryselect.popup","1");
myProps.put("gui.filebrowseless.entry","1");
myProps.put("gui.duplicate.titles.mode","..");

myProps.put("gui.expression.constants.base.mode","b");

if(isCViewStyle()) myProps.put("gui.filebrowseless.entry","0");
if(isICASStyle()) myProps.put("gui.filebrowseless.entry","0");
if(isPuttFitStyle()) myProps.put("gui.filebrowseless.entry","0");
if(isWatchGuardStyle()) myProps.put("gui.filebrowseless.entry","0");
if(isROSFidsStyle()) myProps.put("gui.filebrowseless.entry","0");

if(WinPeer.isWindows()) myProps.put("api.timer.performance","Windows.QueryPerformanceMillis()");
if(WinPeer.isLinux()) myProps.put("api.timer.performance","Java.System.currentTimeMillis()");

myProps.put("imageviewer.modify.previewmode","1");
myProps.put("imageviewer.modify.livemode","1");
myProps.put("videoviewer.as.mainframe","0");
myProps.put("videoviewer.style.twainsourcery.minimal","0");
myProps.put("videoviewer.style.imageprosourcery.minimal","0");
myProps.put("videoviewer.shortcuts.autoshow","1");
myProps.put("videoviewer.adjustments.autoshow","1");
myProps.put("videoviewer.menubar.autoshow","1");
myProps.put("videoviewer.statusbar.autoshow","1");
myProps.put("videoviewer.shortcuts.autoattach","1");
myProps.put("videoviewer.adjustments.autoattach","0");
myProps.put("videoviewer.xc.shortcuts.ini","");
myProps.put("videoviewer.fw.shortcuts.ini","");
if(isCViewStyle()) {
myProps.put("videoviewer.as.mainframe","1");
} //end of if
if(isICASStyle()) {
myProps.put("videoviewer.as.mainframe","1");
} //end of if
if(isWatchGuardStyle()) {
myProps.put("videoviewer.as.mainframe","1");
} //end of if
if(isPuttFitStyle()) {
myProps.put("videoviewer.as.mainframe","0");
myProps.put("videoviewer.shortcuts.autoshow","0");
myProps.put("videoviewer.adjustments.autoshow","0");
} //end of if
if(isROSFidsStyle()) {
myProps.put("videoviewer.as.mainframe","1");
} //end of if

if(getCompiledVersion()>=38) {
myProps.put("api.capture.powersaver.autodisable","1");
myProps.put("init.timerperiod.task","5");
	//scale factor from screen dpi, dampened above 96 dpi and limited to 1.0 .. 1.35
	double screenFar=(double)Toolkit.getDefaultToolkit().getScreenResolution();
  double baseDpi=96;
	double zoomTest=screenFar/baseDpi;
  // Resolution is in dots per inch. 144 dpi gives 1.5, damped to 1+0.5/1.5 ≈ 1.333; 192 dpi gives
  // 1.667 and is capped at 1.35; 72 dpi gives 0.75 and is raised to 1.0.
  if(zoomTest>1) zoomTest=1+(zoomTest-1)/1.5;
	double zoomFactor=Math.min(1.35,Math.max(1.0,zoomTest));
	myProps.put("gui.display.scale.fonts",Double.toString(zoomFactor));
	myProps.put("gui.display.scale.icons",Double.toString(zoomFactor));
	myProps.put("gui.display.scale.sketches",Double.toString(zoomFactor));
	// The work-area bounds default to a fixed 1920 by 1280 at the origin, whatever the measured
	// screen.
	myProps.put("screen.workarea.bounds.left","0");
	myProps.put("screen.workarea.bounds.top","0");
	myProps.put("screen.workarea.bounds.width","1920");
	myProps.put("screen.workarea.bounds.height","1280");
} //end of if

return myProps;
}//end of method defaultProps

static boolean initWarningDialogs() {
// Always off in TWAIN sourcery mode; otherwise only an explicit "1" turns them on, and a missing
// key counts as off.
if(isTWAINSourcery) return false;
else return myProps.getProperty("init.warning.dialogs","0").equals("1");
} //end of method
static boolean initWarningErrLog() {
// Ignores the properties; only TWAIN sourcery mode turns it off.
if(isTWAINSourcery) return false;
else return true;
} //end of method

static boolean loadSettings() {
// A missing key counts as off; the defaults set both of these keys to "1".
return myProps.getProperty("saved.settings.load","0").equals("1");
} //end of method
static boolean saveSettings() {
return myProps.getProperty("saved.settings.save","0").equals("1");
} //end of method

//cached flags: -1 until first read
private static int combinedMainViewer=-1;
private static int sourceryMinimalViewer=-1;
private static int twainSourceryMinimalViewer=-1;
private static int imageproSourceryMinimalViewer=-1;

static private int initToolTask=-1;
static private int guiImageZIndex=-1;
static private int currentTimeMillis=-1;
static private int guiExplicitCloseButton=-1;

static boolean combinedMainViewer() {
// Worked out once, from isTWAINSourcery and the table current at the first call; nothing in this
// class resets it, so later changes to either are not seen. In TWAIN sourcery mode the answer is
// true; otherwise videoviewer.as.mainframe and videosetup.xc.autoopen must both be "1".
if(combinedMainViewer<0) {
if(isTWAINSourcery) combinedMainViewer=1;
else if(myProps.getProperty("videoviewer.as.mainframe","0").equals("1")) combinedMainViewer=(myProps.getProperty("videosetup.xc.autoopen","0").equals("1"))?1:0;
else combinedMainViewer=0;
} //end of if
return combinedMainViewer==1;
} //end of method

static boolean sourceryMinimalViewer() {
if(sourceryMinimalViewer<0) {
// Either sourcery flag is enough, but only when the viewer is combined; the two methods below each
// test just their own flag.
if(!combinedMainViewer()) sourceryMinimalViewer=0;
else if(myProps.getProperty("videoviewer.style.twainsourcery.minimal","0").equals("1")||myProps.getProperty("videoviewer.style.imageprosourcery.minimal","0").equals("1")) sourceryMinimalViewer=1;
else sourceryMinimalViewer=0;
} //end of if
return sourceryMinimalViewer==1;
} //end of method

static boolean twainSourceryMinimalViewer() {
if(twainSourceryMinimalViewer<0) {
if(!combinedMainViewer()) twainSourceryMinimalViewer=0;
else if(myProps.getProperty("videoviewer.style.twainsourcery.minimal","0").equals("1")) twainSourceryMinimalViewer=1;
else twainSourceryMinimalViewer=0;
} //end of if
return twainSourceryMinimalViewer==1;
} //end of method

static boolean imageproSourceryMinimalViewer() {
if(imageproSourceryMinimalViewer<0) {
if(!combinedMainViewer()) imageproSourceryMinimalViewer=0;
else if(myProps.getProperty("videoviewer.style.imageprosourcery.minimal","0").equals("1")) imageproSourceryMinimalViewer=1;
else imageproSourceryMinimalViewer=0;
} //end of if
return imageproSourceryMinimalViewer==1;
} //end of method

static boolean initToolTask() {
if(initToolTask==-1) {
// Cached on first call; the CView style default sets init.background.task to "1".
initToolTask=myProps.getProperty("init.background.task","0").equals("1")?1:0;
} //end of if
return initToolTask==1;
} //end of method

static MoiSMTP getSMTPSettings() {
MoiSMTP sm=new MoiSMTP();
// Read without defaults, so any field is null if its key is absent; the default table holds empty
// strings for all three.
sm.from=myProps.getProperty("email.sender.address");
sm.fromname=myProps.getProperty("email.sender.name");
sm.server=myProps.getProperty("email.outgoing.server.address");
return sm;
}

static MoiPOP getPOPSettings() {
MoiPOP po=new MoiPOP();
try {
// The stored text is passed through MuiPeer.decrypt; if that throws IllegalArgumentException the
// password becomes empty instead.
po.password=MuiPeer.decrypt(myProps.getProperty("email.account.password"),239);
} catch(IllegalArgumentException dontCare) {
po.password="";
} //end of try-catch
po.account=myProps.getProperty("email.account.name");
po.server=myProps.getProperty("email.incoming.server.address");
return po;
}

static int guiImageZIndex() {
if(guiImageZIndex==-1) {
// Returns 0 or 1 as an int, cached on first call; there is no default entry for this key, so it
// stays 0 unless the ini file sets it.
guiImageZIndex=myProps.getProperty("gui.image.z.index","0").equals("1")?1:0;
} //end of if
return guiImageZIndex;
} //end of method

public static boolean getFloatImageSupport() {
// Reads the live level, unlike the cached flags, so it follows later level changes.
return okObscureRD();
} //end of method

/**time in milliseconds from the timer chosen by "api.timer.performance"*/
static long currentTimeMillis() {
// The timer is chosen once. On Windows a name selects it: 1 for the QueryPerformanceMillis name, 2
// for GetTickCount. On Linux or other systems, or with an unknown name, 0 selects
// System.currentTimeMillis; the Windows default picks 1.
if(currentTimeMillis==-1) {
String timerName=myProps.getProperty("api.timer.performance","");
currentTimeMillis=0;
if(WinPeer.isWindows()) {
if(timerName.equals("Windows.QueryPerformanceMillis()")) currentTimeMillis=1;
else if(timerName.equals("Windows.GetTickCount()")) currentTimeMillis=2;
else if(timerName.equals("Java.System.currentTimeMillis()")) currentTimeMillis=0;
} //end of if
if(WinPeer.isLinux()) {
currentTimeMillis=0;
} //end of if
} //end of if
// Any selector other than 1 or 2 takes the default branch.
switch(currentTimeMillis) {
default:
return System.currentTimeMillis();
case 1:
return WinPeer.sysTimeMillis();
case 2:
return WinPeer.GetTickCount();
} //end of switch
} //end of method

static boolean guiExplicitCloseButton() {
// Same caching; there is no default for this key, so it is off unless the ini sets it.
if(guiExplicitCloseButton==-1) guiExplicitCloseButton=myProps.getProperty("gui.dialog.explicitclose","0").equals("1")?1:0;
return guiExplicitCloseButton==1;
} //end of method

public static final boolean allowDemoAsViewer() {
// With version 38 this is true, which is why CONFIG_DEMO holds "-Viewer".
if(getCompiledVersion()>=37) return true;
else return false;
}

//************************************************+
//begin: display api choices
//************************************************+

public static final int API_SDIB=115;
/**
 * These codes fill the choice-slot array and are matched by value in putAPIVector, so they must
 * stay distinct.
 */
public static final int API_GDI=103;
public static final int API_AWT=97;
public static final int API_DCI=100;
public static final int API_DIRECTX=120;
public static final int API_DX2RGB=88;
public static final int API_DX2YUV=89;
public static final int API_DXLIVE=121;
public static final int API_VFW=118;
public static final int API_X11=90;

//five entries per api: name, code, property key, supported, available on this system
private static final Object[] apilist={
"GDI API",new Integer(API_GDI),"api.display.gdi",new Boolean(true),new Boolean(WinPeer.isWindows())
,"StretchDIBits API",new Integer(API_SDIB),"api.display.gdi.sdib",new Boolean(false),new Boolean(WinPeer.isWindows())
,"AWT API",new Integer(API_AWT),"api.display.awt",new Boolean(true),new Boolean(true)
,"DCI API",new Integer(API_DCI),"api.display.dci",new Boolean(false),new Boolean(WinPeer.isWindows())
,"Video for Windows API",new Integer(API_VFW),"api.display.vfw",new Boolean(true),new Boolean(WinPeer.isWindows())
,"DirectX API",new Integer(API_DIRECTX),"api.display.directdraw",new Boolean(true),new Boolean(WinPeer.isWindows())
,"DirectX Dual Buffer RGB API",new Integer(API_DX2RGB),"api.display.directdraw.dualrgb",new Boolean(true),new Boolean(WinPeer.isWindows())
,"DirectX Dual Buffer YUV API",new Integer(API_DX2YUV),"api.display.directdraw.dualyuv",new Boolean(true),new Boolean(WinPeer.isWindows())
,"XWindows/X11 API",new Integer(API_X11),"api.display.x11",new Boolean(true),new Boolean(WinPeer.isLinux())
};

public static Object[] enumApiDope(int apiN) {
// apiN indexes the nine APIs in list order, 0 to 8; any other value gives null. The returned array
// is new, so editing it leaves apilist alone. At level 4 an unsupported entry reads as supported,
// so index 1 (StretchDIBits) then shows true in position 3.
if(apiN<0||apiN>=apilist.length/5) return null;
Object[] apiObject={apilist[(5*apiN+0)],apilist[(5*apiN+1)],apilist[(5*apiN+2)],apilist[(5*apiN+3)],apilist[(5*apiN+4)]};
if((Boolean)apiObject[3]==false&&XXAP.okObscureRD()) apiObject[3]=new Boolean(true);
return apiObject;
}

public static int getApiNChoices(){
	// 3 slots on Windows, 2 on Linux, 1 elsewhere, matching the bit counts used in defaultProps.
	return WinPeer.isWindows() ? 3 :(WinPeer.isLinux() ? 2:1);
}

/**the api code for each choice slot, from the bitmask properties*/
public static int[] getAPIVector() {
// Each slot starts at 0, meaning no API, and stays 0 if no mask names it.
int[] apiVector=new int[getApiNChoices()];
for(int i=0;i<apilist.length;i+=5) {
String ADN=(String)apilist[(i+0)];
int ADC=((Integer)apilist[(i+1)]).intValue();
String CSN=(String)apilist[(i+2)];
boolean SUPPORT=((Boolean)apilist[(i+3)]).booleanValue();
boolean CONFIG=((Boolean)apilist[(i+4)]).booleanValue();
// An API is skipped when unsupported (unless at level 4) or not available on this platform, so a
// Windows-only mask left in the ini has no effect on Linux.
if(!(SUPPORT||XXAP.okObscureRD())||!CONFIG) continue;
int ADCL=XXAP.getPropInt(CSN);
for(int j=0;j<apiVector.length;j++) {
// When several APIs claim one slot, the later one in apilist wins. With the Windows 7 defaults
// (gdi 2, awt 4, vfw 1) the result is {API_VFW, API_GDI, API_AWT}.
if(ADCL>0&&(ADCL&(1<<j))!=0) {
apiVector[j]=ADC;
} //end of if
} //end of for
} //end of for
return apiVector;
} //end of method

public static void putAPIVector(int[] apiVector) {
// Inverse of getAPIVector: each API gets a mask with bit j set wherever slot j holds its code,
// e.g. {API_VFW, API_GDI, API_AWT} stores vfw 1, gdi 2 and awt 4. Every API absent from the array
// gets "0", including ones not available on this platform. Only the in-memory table changes.
for(int i=0;i<apilist.length;i+=5) {
String ADN=(String)apilist[i+0];
Integer ADC=((Integer)apilist[i+1]);
String CSN=(String)apilist[i+2];
boolean SUPPORT=((Boolean)apilist[i+3]).booleanValue();
boolean CONFIG=((Boolean)apilist[i+4]).booleanValue();
int ADCL=0;
for(int j=0;j<apiVector.length;j++) {
if(apiVector[j]==ADC.intValue()) ADCL|=1<<j;
} //end of for
putPropS(CSN,Integer.toString(ADCL));
} //end of for
} //end of method

public static void modAPIVector(int[] apiVector,int action,int apiC) {
// action is the slot index and must lie within the array; apiC is stored without checking that it
// is a known code.
if(action<0||action>=apiVector.length) throw new IllegalArgumentException();
apiVector[action]=apiC;
} //end of method

public static int getAPIThreads() {
// A missing or malformed value gives 1, the same as the default entry.
return getPropInt("api.display.threads",1);
} //end of method

public static void putAPIThreads(int apiThreads) {
putPropS("api.display.threads",Integer.toString(apiThreads));
} //end of method

/**
 * Holds the period granted by the last successful timeBeginPeriod, 0 when none is active;
 * timePeriodObject serializes callers so each begin gets exactly one end.
 */
private static int timePeriodToken=0;

private static Object timePeriodObject=new Object();

public static void setTimePeriod(int period) {
synchronized(timePeriodObject) {
// The earlier period is ended before a new one is asked for, so at most one request is active at a
// time; a period of 0 only ends the current one.
if(timePeriodToken!=0) {
WinPeer.timeEndPeriod(timePeriodToken);
timePeriodToken=0;
} //end of if
// The token is kept only when the begin call reports success, so a refused request is never ended
// later.
if(period!=0&&WinPeer.timeBeginPeriod(period)) timePeriodToken=period;
}; //end of synchronized
} //end of method

public static void setShutDown(int ct) {
// Once set, nothing in this class clears the flag.
shutDown=true;
} //end of method

public static boolean isShutDown() {return shutDown;};

static boolean openedUp=false;

private static boolean shutDown=false;

static boolean restartRequested=false;
static boolean restartAuto=false;

} //end of class XXAP
