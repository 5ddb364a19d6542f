/*
 * Keeps one shared list of graphics and notifies its observers after each add or remove, passing
 * Integer 'a' or 'r' so they can tell which happened.
 */
import java.util.Observable;
import java.util.Vector;

class GraphicObjList extends Observable
{
        public Vector graphicobjs = new Vector();
        public static GraphicObjList graphicobjlist = new GraphicObjList();
        public static void add(GraphicObj x)
        { graphicobjlist.graphicobjs.addElement(x);
          // setChanged is required first, or notifyObservers sends nothing.
          graphicobjlist.setChanged();
          graphicobjlist.notifyObservers(new Integer('a'));
        }
        public static void remove(GraphicObj x)
        { graphicobjlist.graphicobjs.removeElement(x);
          graphicobjlist.setChanged();
          graphicobjlist.notifyObservers(new Integer('r'));
        }
}
