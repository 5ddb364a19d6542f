/*
 * Describes the settings a Camera Link serial port offers and builds the list of ports to choose
 * from. updatePortList finds the library directory the same way the serial control's open() does.
 * It keeps files named clser plus three characters plus .dll, limited to one device code when
 * devname is set, and asks CamPeer how many ports each has. guiOpenPorts then returns that list.
 * The other gui methods return fixed single choices for bits, parity, stop bits and flow, and a
 * fixed baud list, passed through IntX.intersection with the rates from setDeviceBaudRates when
 * those are set.
 */
import java.io.Serializable;
import java.util.Vector;

//----------------------------------------------------------------------------
// Camera Link API Serial Control Params
//----------------------------------------------------------------------------

class CameraLinkAPISerialControlParms extends SerialControlParms implements Cloneable, Serializable 
{

	protected String[] guiOpenPortsList;
	/**
	 * Three-character device code to keep, compared ignoring case; null keeps every library found.
	 */
	protected String devname = null;  
	/**
	 * Rates for the device; while null, guiBaud returns its whole fixed list.
	 */
	protected int[] baudRateList = null;  
    	
    public CameraLinkAPISerialControlParms(String devname){ this.devname = devname; }
    public CameraLinkAPISerialControlParms() { devname = null; }
    
    public String guiDefaultPort()
    { return super.guiDefaultPort(); }
   
    /**
     * Returns the list from the last updatePortList, or null before any call or when no library
     * directory was found; active is not consulted.
     */
    public String[] guiOpenPorts(boolean active)
    { return 	guiOpenPortsList; }
    
    public String[] guiSearchPort()
    { return new String[0]; }// Auto-Search Not Enabled

    public int[] guiBaud(int open)
    {
    	int[] theSpeeds = new int[] {9600,19200,38400,57600,115200,230400,460800,921600};
    	if(baudRateList!=null)
    		return IntX.intersection(baudRateList,theSpeeds);
    	return theSpeeds;
    }

    public void setDeviceBaudRates(int[] baudRates)
    {
    	baudRateList = baudRates;
    }

    public int[] guiBits(int open)
    { return new int[] {8}; }

    public int[] guiParity(int open)
    { return new int[] {(int)'n'}; }

    public int[] guiStopbits(int open)
    { return new int[] {10}; }

    public int[] guiFlow(int open)
    { return new int[] {0}; } // No flow control

    public String guiLabel()
    { return "Camera Link"; }

    public void updatePortList(boolean searchForPort)
    { 
    	//Locate the directory holding the Camera Link serial DLLs
    	String customPath = WinPeer.RegQueryValueString ("HKEY_LOCAL_MACHINE", "software\\cameralink",
    					 0, "CLSERIALPATH");
        if (customPath == null || customPath.length() == 0)
        		customPath = WinPeer.GetSystemDirectory();
        if (customPath == null || customPath.length() == 0){
        		guiOpenPortsList = null;
        		return;
        }
    	Vector devlist = new Vector();
    	MoiFile cldir = new MoiFile(customPath);
    	String[] clinfolist;
    	if (cldir.isDirectory()){
    		clinfolist = cldir.list();
    		for(int m = 0;(clinfolist != null && m < clinfolist.length);m++){
    			String ds = clinfolist[m].toLowerCase();
    			// The length must equal that of "clserXXX.dll", twelve characters, so characters 5
    			// to 7 are the device code; the kept name is the original file name without
    			// ".dll".
    			if (ds.startsWith("clser") && ds.endsWith(".dll") && 
    					ds.length() == "clserXXX.dll".length()){
    				if (devname == null || ds.substring(5, 8).equals(devname.toLowerCase()))
    					devlist.addElement(clinfolist[m].substring(0,ds.length()-".dll".length()));
    			}
    		}
    	}
  
    	Vector portlist = new Vector();;
    	// search each of the possible ports
    	for (int d = 0; d < devlist.size(); d++){
    		String ds = (String)devlist.elementAt(d);
    		int[] numports = {0};
    		CamPeer.clGetNumSerialPorts(customPath + '\\' + ds,numports);
    	
    		if (numports[0] > 0){
    			for (int p = 0;p < numports[0];p++){
    				char[] sport = new char[1];
    				// Each entry starts with one character whose code is its 1-based place in the
    				// list, which open() strips with substring(1); a library with 2 ports adds
    				// entries ending " Port0" and " Port1", and one reporting no ports adds its
    				// bare name.
    				sport[0] = (char)(portlist.size()+1);
    				portlist.addElement(new String(sport) + ds + " Port" + Integer.toString(p));
    				
    			}
    		}else {
    			char[] sport = new char[1];
    			sport[0] = (char)(portlist.size()+1);
    			portlist.addElement(new String(sport) +ds);
    		}
    	}    	

    	// copy the results to the array
    	String[] res = new String[portlist.size()];
    	for (int x = 0; x < res.length;x++)
        	res[x] = (String)portlist.elementAt(x);
    	
    	// When the directory holds no matching library the list is an empty array rather than
    	// null.
    	guiOpenPortsList = res;		//Update the list
    }	
    
}
