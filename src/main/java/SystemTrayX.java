/*
 * Reaches the platform system tray only through reflection, so the code holds no compile-time
 * reference to the tray classes. The constructor looks up the shared tray object and its add and
 * remove methods once, turning any failure into AWTException. add and remove then invoke those
 * stored methods with the tray icon object that TrayIconX supplies.
 */
import java.awt.AWTException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SystemTrayX
{
    private Object theSystemTray;
    private Method add;
    private Method remove;

    public SystemTrayX() throws AWTException
    {
    	try
    	{
    		// Looking the class up by name means a runtime without a system tray class fails here,
    		// and the catches below report that as AWTException.
    		Class<?> classSystemTray = Class.forName ("java.awt.SystemTray");
    		
    		Method getSystemTray = classSystemTray.getDeclaredMethod ("getSystemTray");
    		// getSystemTray is static, so the receiver passed is ignored; the returned tray
    		// instance is the target of every later add and remove.
    		theSystemTray = getSystemTray.invoke (classSystemTray);
    		
            // The tray's add and remove each take one TrayIcon, so that class is the parameter
            // signature for both lookups.
            Class<?> [] systemTrayParameter = new Class<?> [] {Class.forName ("java.awt.TrayIcon")};
    		this.add = classSystemTray.getDeclaredMethod ("add", systemTrayParameter);
    		this.remove = classSystemTray.getDeclaredMethod ("remove", systemTrayParameter);
    	}
        catch (NullPointerException eNullPointerException){throw (new AWTException ("Can't construct SystemTrayX"));}
        catch (ClassNotFoundException eClassNotFoundException){throw (new AWTException ("Can't construct SystemTrayX"));}
        catch (NoSuchMethodException eNoSuchMethodException){throw (new AWTException ("Can't construct SystemTrayX"));}
        catch (InvocationTargetException eInvocationTargetException){throw (new AWTException ("Can't construct SystemTrayX"));}
        catch (IllegalArgumentException eIllegalArgumentException){throw (new AWTException ("Can't construct SystemTrayX"));}
        catch (IllegalAccessException eIllegalAccessException){throw (new AWTException ("Can't construct SystemTrayX"));}
        catch (Exception eException){throw (new AWTException ("Can't construct SystemTrayX"));}
    }
    public void add (TrayIconX theTrayIconX) throws AWTException
    {
        // Reflection errors from the call are caught here, and the method then returns normally.
        try {this.add.invoke(theSystemTray,theTrayIconX.getTrayIconObject());}
        catch (InvocationTargetException eInvocationTargetException){}
        catch (IllegalAccessException eIllegalAccessException){}
    }
    public void remove (TrayIconX theTrayIconX) throws AWTException
    {
        try {this.remove.invoke(theSystemTray,theTrayIconX.getTrayIconObject());}
        catch (InvocationTargetException eInvocationTargetException){}
        catch (IllegalAccessException eIllegalAccessException){}
    }
}
