import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * float array variable in an object
 */
class RefFltArrayField extends RefFlt {

/* @serial */ private Field f;
/* @serial */ private Object obj;
/* @serial */ private int index;

/**
 * Constructor. A float array variable in the object
 * is referenced.
 * The name of the field is given as a String.
 * The index gives the location in the array.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 * @param k   the valid index of the location in the array
 *
 * @exception NoSuchFieldException   if the field is not found
 *
 * @exception IllegalArgumentException  if the index is negative
 */

public RefFltArrayField (Object objx, String s, int k)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}

// Only a negative index is rejected here. An index past the end shows up on each access, where get
// returns 0.0F and set stores nothing.
if(k < 0)throw new IllegalArgumentException();

// The array is fetched from the field on every access, so an array newly assigned to the field is
// used from then on.
index = k;
}


/**
 * Returns the float variable
 *
 * @return !!! returns 0.0 if the &nbsp; Array Field &nbsp; does not exist
 *
 * @see       RefFltArrayField#set(float)
 */

public synchronized float get()
{try{return ((float[])f.get(obj))[index];}

   catch(ArrayIndexOutOfBoundsException e){return 0.0F;}
   catch(ClassCastException f1){return 0.0F;}
   catch(IllegalAccessException e){return 0.0F;}
}


/**
 * Stores the Float
 *  
 * !!! If &nbsp; Array Field &nbsp; does not exist,
 *         the value is ignored.
 *
 * @param x     the float to be stored
 * @see         RefFltArrayField#get()
 */

public synchronized void set (float x)
{try{((float[])f.get(obj))[index]=x;}

   catch(ArrayIndexOutOfBoundsException e){}
   catch(ClassCastException f1){}
   catch(IllegalAccessException e){}
}


}
