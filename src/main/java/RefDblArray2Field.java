import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * double array variable in an object
 */
class RefDblArray2Field extends RefDbl {

/* @serial */ private Field f;
/* @serial */ private Object obj;
/* @serial */ private int index1, index2;

/**
 * Constructor. A double array variable in the object
 * is referenced.
 * The name of the field is given as a String.
 * If the desired variable is an entry of an array
 * then the index has to be given too.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 * @param i   the index of the locations in the array
 * @param j   the second index of the locations in the array
 *
 * @exception NoSuchFieldException   if the field is not found
 *
 * @exception IllegalArgumentException  if an index is negative
 */

public RefDblArray2Field (Object objx, String s, int i, int j)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}

// Only negative indices are rejected here. An index past the array or row end is found at each
// access, where get returns 0.0 and set does nothing.
if(i < 0 || j < 0)throw new IllegalArgumentException();

// The indices stay fixed, but the array is read from the field on every access, so a new array
// assigned to the field is used from then on.
index1 = i; index2 = j;
}


/**
 * Returns the double variable
 *
 * @return !!! returns 0.0 if the &nbsp; Array Field &nbsp; does not exist
 *
 * @see       RefDblArray2Field#set(double)
 */

public synchronized double get()
{try{return ((double[][])f.get(obj))[index1][index2];}

   catch(ArrayIndexOutOfBoundsException e){return 0.0;}
   catch(ClassCastException f1){return 0.0;}
   catch(IllegalAccessException e){return 0.0;}
}


/**
 * Stores the Double
 *  
 * !!! If &nbsp; Array Field &nbsp; does not exist,
 *         the value is ignored.
 *
 * @param x     the double to be stored
 * @see         RefDblArray2Field#get()
 */

public synchronized void set (double x)
{try{((double[][])f.get(obj))[index1][index2]=x;}

   catch(ArrayIndexOutOfBoundsException e){}
   catch(ClassCastException f1){}
   catch(IllegalAccessException e){}
}


}
