// ===========================================================================
/** Class SerialControlException generates a serial control exception.<P>
*/
class SerialControlException extends Exception
  {
      /**
       * Failure kind carried by this exception, set only by the constructors to one of the
       * constants below, so callers can branch on it rather than on message text.
       */
      int code;

      /**
       * Codes run from ACK at 0 down to DATAERROR at -25, with one distinct value each. ACKWARNING
       * and the NACK codes from -2 to -12 sit nearest zero, and a new code needs a value that no
       * other constant uses.
       */
      static final int DATAERROR = -25;  // error in received data
      static final int DLLLINKAGE = -24;
      static final int DATASTREAM = -23;  // incorrect data in stream
      static final int IO = -22;
      static final int NOPORT = -21;
      static final int NORESPONSE = -20;
      static final int NOTBOOTSTATUS = -19;
      static final int BUSYRESPONSE = -18;
      static final int OFFLINERESPONSE = -17;
      static final int WRONGRESPONSE = -16;
      static final int BADRESPONSE = -15;
      static final int UNDEFRESPONSE = -14;
      static final int UNKNOWN = -13;
      static final int NACKNOTCOOL = -12;
      static final int NACKTIMEOUT = -11;
      static final int NACKFRAMING = -10;
      static final int NACKBADCMND = -9;
      static final int NACKBADUSE = -8;
      static final int NACKBADSYNTAX = -7;
      static final int NACKERROR = -6;
      static final int NACKRANGE = -5;
      static final int NACKFEATURE = -4;
      static final int NACKPERM = -3;
      static final int NACKWARNING = -2;
      static final int ACKWARNING = -1;
      static final int ACK = 0;
      
      /**
       * Message templates with numbered placeholders, where {0} is the command, port, data or
       * error text the message names and {1} the reply. The static block below replaces most of
       * them when the class initializes.
       */
      static String mesgNoResponse = "No response to command: {0}";
      static String mesgNotBootStatus = "Not booted/initialized status reported for command: {0}: {1}";
      static String mesgOfflineResponse = "'Offline' response to command: {0}: {1}";
      static String mesgBusyResponse = "'Busy' response to command: {0}: {1}";
      /**
       * Takes three values: the command, the expected reply and the actual reply. It is not
       * reassigned in the static block, so this text stays in use; mesgNackNotCool likewise keeps
       * the text given here.
       */
      static String mesgWrongResponse = "Incorrect response to command: {0}, expected: {1}, response: {2}";
      static String mesgBadResponse = "Invalid response to command: {0}: {1}";
      static String mesgNackFraming = "Data framing/parity/overflow/checksum error reported for command: {0}: {1}";
      static String mesgNackBadCmnd = "Unrecognized error reported for command: {0}: {1}";
      static String mesgNackBadUse = "Bad usage error reported for command: {0}: {1}";
      static String mesgNackBadSyntax = "Syntax error reported for command: {0}: {1}";
      static String mesgNackRange = "Out of range error reported for command: {0}: {1}";
      static String mesgNackPerm = "Not authorized error reported for command: {0}: {1}";
      static String mesgNackFeature = "Feature not enabled error reported for command: {0}: {1}";
      static String mesgNackNotCool = "Not at operating termperature error reported for command: {0}: {1}";
      static String mesgNackTimeout = "Timeout error reported for command: {0}: {1}";
      static String mesgNackError = "Error reported for command: {0}: {1}";
      static String mesgNoPort = "Can't access serial port: {0}";
      static String mesgUnknown = "Can't decipher received: {0}";
      static String mesgUndefResponse = "Unrecognized response for command: {0}: {1}";
      static String mesgIO = "I/O Error: {0}";
      static String mesgNackWarning = "Warning reported for command: {0}: {1}";
      static String mesgDataStream = "Can't find in data stream: {0}";
      static String mesgDataError = "Data error: {0}";

      static {
    	  // Runs once at class initialization, before any template can be read through the class.
    	  // Each reassigned template becomes whatever frases.error returns for its English text,
    	  // so a changed wording has to be changed both here and in the initializer above to stay
    	  // consistent.
    	  MoiFrases frases = new MoiFrases("SerialControlException");
    	  mesgNoResponse = frases.error("No response to command: {0}");
    	  mesgNotBootStatus = frases.error("Not booted/initialized status reported for command: {0}: {1}");
    	  mesgOfflineResponse = frases.error("'Offline' response to command: {0}: {1}");
    	  mesgBusyResponse = frases.error("'Busy' response to command: {0}: {1}");
    	  mesgBadResponse = frases.error("Invalid response to command: {0}: {1}");
    	  mesgNackFraming = frases.error("Data framing/parity/overflow/checksum error reported for command: {0}: {1}");
    	  mesgNackBadCmnd = frases.error("Unrecognized error reported for command: {0}: {1}");
    	  mesgNackBadUse = frases.error("Bad usage error reported for command: {0}: {1}");
    	  mesgNackBadSyntax = frases.error("Syntax error reported for command: {0}: {1}");
    	  mesgNackRange = frases.error("Out of range error reported for command: {0}: {1}");
    	  mesgNackPerm = frases.error("Not authorized error reported for command: {0}: {1}");
    	  mesgNackFeature = frases.error("Feature not enabled error reported for command: {0}: {1}");
    	  mesgNackTimeout = frases.error("Timeout error reported for command: {0}: {1}"); 
    	  mesgNackWarning = frases.error("Warning reported for command: {0}: {1}"); 
    	  mesgNackError = frases.error("Error reported for command: {0}: {1}"); 
    	  mesgNoPort = frases.error("Can't access serial port: {0}");
    	  mesgUnknown = frases.error("Can't decipher received: {0}");
    	  mesgUndefResponse = frases.error("Unrecognized response for command: {0}: {1}");
    	  mesgIO = frases.error("I/O Error: {0}");
    	  mesgDataStream = frases.error("Can't find in data stream: {0}");
    	  mesgDataError = frases.error("Data error: {0}");
      }

      /**
       * Leaves the message empty, so getMessage returns an empty string and only code tells what
       * failed.
       */
      public SerialControlException(int code)
        { super(""); this.code = code; }
 
      /**
       * m becomes the Exception message returned by getMessage, alongside code.
       */
      public SerialControlException(int code, String m)
        { super(m); this.code = code; }
    }
