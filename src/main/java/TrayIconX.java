/*
 * Wraps java.awt.TrayIcon through reflection. The constructor looks up the class by name, builds
 * an instance from an Image and caches four Method handles, and each public method then invokes
 * its handle on that instance. The lookup happens at run time, so if the class cannot be found or
 * built, the constructor throws AWTException instead.
 */
import java.awt.AWTException;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class TrayIconX {
	private Class  classTrayIcon;
	private Object theTrayIcon;
	private Method setImageAutoSize;
	private Method addMouseListener;
	private Method removeMouseListener;
	private Method setToolTip;

	public TrayIconX(Image image) throws AWTException {
		try {
			classTrayIcon = Class.forName("java.awt.TrayIcon");
			Class tray[] = new Class[1];
			tray[0] = Class.forName("java.awt.Image");
			Constructor cons = classTrayIcon.getDeclaredConstructor(tray);
			Object trays[] = new Object[1];
			trays[0] = image;
			theTrayIcon = cons.newInstance(trays);

			Class tray1[] = new Class[1];
			tray1[0] = Boolean.TYPE;
			setImageAutoSize = classTrayIcon.getDeclaredMethod("setImageAutoSize",tray1);

			Class tray2[] = new Class[1];
			tray2[0] = Class.forName("java.awt.event.MouseListener");
			addMouseListener = classTrayIcon.getDeclaredMethod("addMouseListener",tray2);
			removeMouseListener = classTrayIcon.getDeclaredMethod("removeMouseListener",tray2);

			Class tray3[] = new Class[1];
			tray3[0] = Class.forName("java.lang.String");
			setToolTip = classTrayIcon.getDeclaredMethod("setToolTip",tray3);


			// Success leaves here; any exception from the lookups is swallowed and ends at the
			// AWTException below.
			return;
		} catch(NullPointerException  ex) {
		} catch(ClassNotFoundException  ex) {
		} catch(NoSuchMethodException  ex) {
		} catch(InvocationTargetException  ex) {
		} catch(InstantiationException  ex) {
		} catch(IllegalArgumentException  ex) {
		} catch(IllegalAccessException  ex) {
		} catch(Exception e) {
		};
		throw new AWTException("Can't construct TrayIcon");
	};
	/**
	 * Each wrapper passes its argument in a one-element array and discards
	 * InvocationTargetException and IllegalAccessException, so a failing call is silent; other
	 * runtime exceptions still propagate.
	 */
	public void setImageAutoSize(boolean autosize) {
		try {
			Object paras[] = new Object[1];
			// Boxed, since Method.invoke takes Object arguments.
			paras[0] = new Boolean(autosize);
			setImageAutoSize.invoke(theTrayIcon,paras);
			}
		catch(InvocationTargetException  ex) {
		} catch(IllegalAccessException  ex) {
		};
	};
	public void setToolTip(String tip) {
		try {
			Object paras[] = new Object[1];
			paras[0] = tip;
			setToolTip.invoke(theTrayIcon,paras);
			}
		catch(InvocationTargetException  ex) {
		} catch(IllegalAccessException  ex) {
		};
	};
	public void addMouseListener(MouseListener l) {
		try {
			Object paras[] = new Object[1];
			paras[0] = l;
			addMouseListener.invoke(theTrayIcon,paras);
			}
		catch(InvocationTargetException  ex) {
		} catch(IllegalAccessException  ex) {
		};
	}

	public void removeMouseListener(MouseListener l) {
		try {
			Object paras[] = new Object[1];
			paras[0] = l;
			removeMouseListener.invoke(theTrayIcon,paras);
			}
		catch(InvocationTargetException  ex) {
		} catch(IllegalAccessException  ex) {
		};
	}


	/**
	 * Returns the underlying TrayIcon instance for callers that need the real object.
	 */
	public Object getTrayIconObject() {
		return theTrayIcon;
	}
}
