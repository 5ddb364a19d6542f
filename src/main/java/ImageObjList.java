/*
 * Keeps one shared, observable list of image objects and notifies its observers after each add or
 * remove.
 */
import java.util.Observable;
import java.util.Vector;

class ImageObjList
        extends Observable
{
    public Vector imageobjs = new Vector();
    public static ImageObjList imageobjlist = new ImageObjList();

    public static void add(ImageObj imageobj)
    {
        imageobjlist.imageobjs.addElement(imageobj);
        imageobjlist.setChanged();
        // setChanged must come first because notifyObservers skips observers otherwise; the
        // argument is 'a' boxed as the Integer 97.
        imageobjlist.notifyObservers(new Integer('a'));
    }

    public static void remove(ImageObj imageobj)
    {
        imageobjlist.imageobjs.removeElement(imageobj);
        imageobjlist.setChanged();
        // Observers get 'r' even when the object was not on the list, since removeElement's result
        // is ignored.
        imageobjlist.notifyObservers(new Integer('r'));
    }
    
    public static boolean isOnPublicList (ImageObj io)
    {
        return imageobjlist.imageobjs.contains(io);
    }
}
