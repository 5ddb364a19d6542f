/*
 * Shows an IPv4 address packed into an int as dotted text and parses such text back, with the
 * first octet in the top byte.
 */
import java.util.StringTokenizer;

/**
* the Ip Address object exposition
**/

class MoiStrIPAddress extends MoiStr
{

  public MoiStrIPAddress()
  {
    super();
  }

  public String valueStr(Object fo)
  {
    if (fo instanceof RefInt)
    {
      return this.valueStr((RefInt) fo);
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  public String valueStr(RefInt target)
    throws IllegalArgumentException
  {
    // Each shift is masked to one byte, so sign extension from a first octet above 127 cannot leak
    // in; for example, 0xC0A8010A prints as 192.168.1.10.
    int ip = target.get();

    String ipAddress = "";
    ipAddress += Integer.toString((ip >> 24) & 0xff) + ".";
    ipAddress += Integer.toString((ip >> 16) & 0xff) + ".";
    ipAddress += Integer.toString((ip >> 8) & 0xff) + ".";
    ipAddress += Integer.toString((ip >> 0) & 0xff);

    return ipAddress;

  }

  public String baseStr(Object fo)
  {
    return "ip adrs";
  }

  public void strValue(String valueStr, Object target)
  {
    if (target instanceof RefInt)
    {
      this.strValue(valueStr, (RefInt) target);
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  public void strValue(String valueStr, RefInt target)
    throws NumberFormatException
  {
    int bytes[] = {0, 0, 0, 0};

    // Spaces and dots both separate octets, and runs of them collapse, so "192 168 1 10" and
    // "192..168.1.10" also parse. Exactly four tokens from 0 to 255 are required: a short address
    // or a fifth token throws IllegalArgumentException, and non-numeric text throws
    // NumberFormatException from parseInt.
    StringTokenizer st = new StringTokenizer(valueStr, " .", false);
    for (int i = 0; i < 4; i++)
    {
      if (st.hasMoreTokens())
      {
        int ipValue = Integer.parseInt(st.nextToken());

        if (ipValue < 0 || ipValue > 255)
        {
          throw new IllegalArgumentException();
        }
        else
        {
          bytes[i] = ipValue;
        }
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }

    if (st.hasMoreTokens())
    {
      throw new IllegalArgumentException();
    }

			// convert into int
    int ip = (bytes[0] << 24) | (bytes[1] << 16) | (bytes[2] << 8) | (bytes[3] << 0);
    // Reached only after every check has passed, so a rejected string leaves the target unchanged.
    target.set(ip);
  }

  public Object strValue(String valueStr)
    throws NumberFormatException
  {
    RefIntVar target = new RefIntVar(0);
    this.strValue(valueStr, target);
    return target;
  }

  public void copyValue(Object source, Object dest)
    throws IllegalArgumentException
  {
    if (source instanceof RefInt && dest instanceof RefInt)
    {
      ((RefInt) dest).set(((RefInt) source).get());
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }
}
