import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * double array variable in an object
 */
class RefDblArrayField extends RefDbl {

/* @serial */ private Field f;
/* @serial */ private Object obj;
/* @serial */ private int index;

/**
 * Constructor. A double array variable in the object
 * is referenced.
 * The name of the field is given as a String.
 * If the desired variable is an entry of an array
 * then the index has to be given too.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 * @param k   the index of the locations in the array
 *
 * @exception NoSuchFieldException   if the field is not found
 *
 * @exception IllegalArgumentException  if the index is negative
 */

public RefDblArrayField (Object objx, String s, int k)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}

// Only a negative index is rejected here. An index past the end is found at each access, where get
// returns 0.0 and set stores nothing.
if(k < 0)throw new IllegalArgumentException();

// The index stays fixed while the array is fetched through the field each time, so replacing the
// field's array redirects this reference.
index = k;
}


/**
 * Returns the double variable
 *
 * @return !!! returns 0.0 if the &nbsp; Array Field &nbsp; does not exist
 *
 * @see       RefDblArrayField#set(double)
 */

public synchronized double get()
{try{return ((double[])f.get(obj))[index];}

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
 * @see         RefDblArrayField#get()
 */

public synchronized void set (double x)
{try{((double[])f.get(obj))[index]=x;}

   catch(ArrayIndexOutOfBoundsException e){}
   catch(ClassCastException f1){}
   catch(IllegalAccessException e){}
}


}
