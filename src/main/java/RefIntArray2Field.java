import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * int array variable in an object
 */
class RefIntArray2Field extends RefInt {

/* @serial */ private Field f;
/* @serial */ private Object obj;
/* @serial */ private int index1, index2;

/**
 * Constructor. A int array variable in the object
 * is referenced.
 * The name of the field is given as a String.
 * The index gives the location in the array.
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

public RefIntArray2Field (Object objx, String s, int i, int j)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}

// Only negative indices are rejected here. An index past the array or row end is found at access
// time, where get returns 0 and set stores nothing.
if(i < 0 || j < 0)throw new IllegalArgumentException();

// The two-dimensional array is fetched through the field each time, so rows of differing lengths
// are checked against the row actually used.
index1 = i; index2 = j;}


/**
 * Returns the integer value of a variable
 *
 * @return returns 0 if the &nbsp; Array Field &nbsp; does not exist
 *
 * @see       RefIntArray2Field#set(int)
 */

public synchronized int get()
{try{return ((int[][])f.get(obj))[index1][index2];}

   catch(ArrayIndexOutOfBoundsException e){return 0;}
   catch(ClassCastException f1){return 0;}
   catch(IllegalAccessException e){return 0;}
}


/**
 * Stores the integer operand
 *  
 *
 * @param x     the integer operand
 * @see         RefIntArray2Field#get()
 */

public synchronized void set (int x)
{try{((int[][])f.get(obj))[index1][index2]=x;}

   catch(ArrayIndexOutOfBoundsException e){}
   catch(ClassCastException f1){}
   catch(IllegalAccessException e){}
}


}
