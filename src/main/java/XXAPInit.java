/*
 * Keeps the class names recorded through loadedLibrary and, for a given index, reports the name,
 * the result of its static peerVersionId(0), and optionally peerHeapStatus(0) and
 * peerHeapStatus(1), all found by reflection.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

class XXAPInit {
   private static Vector libraryList = new Vector();

   public static void loadedLibrary(String name) {
       libraryList.addElement(name);
   }

   public static String [] getLibraryInfo(int ii, boolean chk_heap) {
      String [] rval = null;
      try {
         // An index out of range lands in the outer catch and returns null.
         String name = ((String)libraryList.elementAt(ii));
         rval = new String[4];
         rval[0] = name;
         rval[1] = null;
         rval[2] = null;
         rval[3] = null;

         // no other way ?
         Class clazz = null;
         Method method = null;
         // Any reflection failure keeps the name in rval[0] and leaves the later entries null.
         try {
            clazz = Class.forName(name);

            Class [] parms1 = new Class[1];
            parms1[0] = Integer.TYPE;
            method = clazz.getDeclaredMethod("peerVersionId", parms1);
            Object [] args1 = new Object[1];
            args1[0] = new Integer(0);
            // The class is passed as the target; for a static method, invoke ignores it.
            rval[1] = method.invoke(clazz,args1).toString();

            if (chk_heap) {
               method = clazz.getDeclaredMethod("peerHeapStatus", parms1);

               args1[0] = new Integer(0);
               rval[2] = method.invoke(clazz,args1).toString();
               args1[0] = new Integer(1);
               rval[3] = method.invoke(clazz,args1).toString();
            }
         } catch (IllegalAccessException ex) {
         } catch (InvocationTargetException ex) {
         } catch (NoSuchMethodException ex) {
         } catch (ClassNotFoundException ex) {
         } catch (Exception ex) {
         }
      } catch (ArrayIndexOutOfBoundsException ex) {
         rval = null;
      }

      return rval;
   }
}
