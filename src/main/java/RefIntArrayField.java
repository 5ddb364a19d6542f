import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * int array variable in an object
 */
class RefIntArrayField extends RefInt {

/* @serial */ private Field f;
/* @serial */ private Object obj;
/* @serial */ private int index;

/**
 * Constructor. A int array variable in the object
 * is referenced.
 * The name of the field is given as a String.
 * The index gives the location in the array.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 * @param k   the index of the locations in the array
 *
 * @exception NoSuchFieldException   if the field is not found
 *
 * @exception IllegalArgumentException  if the index is negative
 */

public RefIntArrayField (Object objx, String s, int k)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}

// Only a negative index is rejected here; a too-large index makes get return 0 and set store
// nothing.
if(k < 0)throw new IllegalArgumentException();

// The array is read from the field on every access, so a replacement array in the field is
// followed. The lock guards only this reference, not other code using the array.
index = k;}


/**
 * Returns the integer value of a variable
 *
 * @return returns 0 if the &nbsp; Array Field &nbsp; does not exist
 *
 * @see       RefIntArrayField#set(int)
 */

public synchronized int get()
{try{return ((int[])f.get(obj))[index];}

   catch(ArrayIndexOutOfBoundsException e){return 0;}
   catch(ClassCastException f1){return 0;}
   catch(IllegalAccessException e){return 0;}
}


/**
 * Stores the integer operand
 *  
 *
 * @param x     the integer operand
 * @see         RefIntArrayField#get()
 */

public synchronized void set (int x)
{try{((int[])f.get(obj))[index]=x;}

   catch(ArrayIndexOutOfBoundsException e){}
   catch(ClassCastException f1){}
   catch(IllegalAccessException e){}
}


}
