import java.io.File;
import java.util.Vector;

/**
 * Serial RS232 parameter list.
 */
class RS232SerialControlParms extends SerialControlParms
{
   
   /** open port list */
   protected String[] guiOpenPortsList;
   
   /** device baud rate list */
   protected int[]  baudRateList = null;
   
   /** tty prefixes (linux) */
   protected String[] ttyPrefixes = {"ttyS", "ttyUSB", "ttyACM"};
   
   /** class constructor */
   public RS232SerialControlParms()
   {
      this.initOpenPortsList();
   }
   
   /** class constructor */
   public RS232SerialControlParms(String[] ttyPrefixes)
   {
      this.ttyPrefixes = ttyPrefixes;
      this.initOpenPortsList();
   }
   
   /** class constructor */
   public RS232SerialControlParms(String ttyPrefix)
   {
      this.ttyPrefixes = new String[1];
      this.ttyPrefixes[0] = ttyPrefix;
      this.initOpenPortsList();
   }
   
   /** init open ports list */
   private void initOpenPortsList()
   {
      if (WinPeer.isLinux() && this.ttyPrefixes.length > 0)
      {
         String[] ports = new String[8*this.ttyPrefixes.length];
         int n = 0;
         for (int p=0; p<this.ttyPrefixes.length; p++)
         {
            for (int k=0; k<8; k++)
            {
               ports[n++] = StringX.fromChar((char)(1+k)) + this.ttyPrefixes[p] + Integer.toString(k);
            }
         }
         this.guiOpenPortsList = ports;
      }
      else if (WinPeer.isWindows())
      {   // what the heck, just put in 8
         this.guiOpenPortsList = new String[] {
            "\u0001" + "COM1",
            "\u0002" + "COM2",
            "\u0003" + "COM3",
            "\u0004" + "COM4",
            "\u0005" + "COM5",
            "\u0006" + "COM6",
            "\u0007" + "COM7",
            "\b" + "COM8",
         };
      }
      else
      {
         this.guiOpenPortsList = new String[0];
      }
   }
   
   /** get gui config port info */
   public String[] guiOpenPorts(boolean disabled)
   {
      return this.guiOpenPortsList;
   }
   
   /** get gui config port info */
   public String[] guiSearchPort()
   {
      if (WinPeer.isLinux())
      {
         return new String[] {
            "\uFFFF" + "tty?" + " - Search",
         };
      }
      else if (WinPeer.isWindows())
      {
         return new String[] {
            "\uFFFF" + "COM?" + " - Search",
         };
      }
      else
      {
         return new String[0];
      }
   }

   /** get gui config baud info */
   public int[] guiBaud(int reserved)
   {
      // intersect the "standard" available baud rates with those sent in from the device
      int[] available = super.guiBaud(reserved);
      if (this.baudRateList != null)
         return IntX.intersection(this.baudRateList,available);
      else
         return available;
   }
   
   /** set supported device baudrates */
   public void setDeviceBaudRates(int[] list)
   {
      this.baudRateList = list;
   }

   /** get gui config bits info */
   public int[] guiBits(int reserved)
   {
      return new int[] {6,7,8};
   }

   /** get gui config parity info */
   public int[] guiParity(int reserved)
   {
      if (WinPeer.isLinux())
      {
         return new int[] {'n','e','o'};
      }
      else if (WinPeer.isWindows())
      {
         return new int[] {'n','m','s','e','o'};
      }
      else
      {
         return new int[0];
      }
   }

   /** get gui config stopbits info */
   public int[] guiStopbits(int reserved)
   {
      if (WinPeer.isLinux())
      {
         return new int[] {10,20};
      }
      else if (WinPeer.isWindows())
      {
         return new int[] {10,15,20};
      }
      else
      {
         return new int[0];
      }
   }

   /** get gui config flow info */
   public int[] guiFlow(int reserved)
   {
      return new int[] {0,'x','r'};
   }

   /** get gui config label */
   public String guiLabel()
   {
      return "RS-232";
   }
   
   /** update port list */
   public void updatePortList(boolean safe)
   {
      Vector ports = new Vector();
      if (WinPeer.isWindows())
      {
         int i;
         
         // search registry
         if (WinPeer.RegIsKey("HKEY_LOCAL_MACHINE","HARDWARE\\DEVICEMAP\\SERIALCOMM",0))
         {
            String name, value;
            for (i=0; i<=4095; i++)
            {
               // enumerate name and then get the port value for that name
               value = null;
               name = WinPeer.RegEnumValue("HKEY_LOCAL_MACHINE","HARDWARE\\DEVICEMAP\\SERIALCOMM",0,i);
               if (name != null)
               {
                  value = WinPeer.RegQueryValueString("HKEY_LOCAL_MACHINE","HARDWARE\\DEVICEMAP\\SERIALCOMM",0,name);
               }
               else
                  break;
               if (value != null && value.length() > 0)
                  ports.addElement(value);
            }
         }
         else
         {
            // search for com ports by testing for their existence
            String name = null;
            boolean exists = false;
            i = 1;
            while (i < 256)
            {
               name = "COM" + Integer.toString(i);
               exists = WinPeer.GetDefaultCommConfig(name);
               if (exists)
                  ports.addElement(name);
               if (i >= 9 && !exists)
                  break;
               i++;
            }
         }
      }
      
      if (WinPeer.isLinux())
      {
          File root = new File("/dev");
          if (root.isDirectory())
          {
              String[] files = root.list();
              for (int i=0; files!=null && i<files.length && i<=4095; i++)
              {
                  for (int p=0; p<this.ttyPrefixes.length; p++)
                  {
                      if (files[i].startsWith(this.ttyPrefixes[p]))
                      {
                          ports.addElement(files[i]);
                          break;
                      }
                  }
              }
          }
      }
      
      String list[] = new String[ports.size()];
      String sorted[] = new String[ports.size()];
      for (int i=0; i<ports.size(); i++)
         sorted[i] = (String)ports.elementAt(i);
      StringX.sortAlphaNumeric(sorted);
      for (int i=0; i<ports.size(); i++)
      {
         char[] control = new char[1];
         control[0] = (char)(1+i);
         list[i] = new String(control) + sorted[i];
      }
      this.guiOpenPortsList = list;
   }

   /** clone method */
   public Object clone()
   {
      // SerialControlParms.clone() already handles CloneNotSupportedException.
      RS232SerialControlParms the = (RS232SerialControlParms)super.clone();
      the.guiOpenPortsList = this.guiOpenPortsList.clone();
      return the;
   }

   /** to string method */
   public String toString()
   {
      return new StringBuilder()
      .append("(port=").append(this.port).append(",")
      .append("open=").append(this.open).append(",")
      .append("baud=").append(this.baud).append(",")
      .append("bits=").append(this.bits).append(",")
      .append("parity=").append(this.parity).append(",")
      .append("stopbits=").append(this.stopbits).append(",")
      .append("flow=").append(this.flow).append(")")
      .toString();
   }
   
}
