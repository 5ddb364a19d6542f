import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * boolean field in an object. The value is treated
 * as integer: true = 1; false = 0
 */
class RefIntBoolField extends RefInt {

/* @serial */ private Field f;
/* @serial */ private Object obj;


/**
 * Constructor. A boolean variable in the object
 * is referenced.
 * The name of the field is given as a String.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 *
 * @exception NoSuchFieldException   if the field is not found
 */

public RefIntBoolField (Object objx, String s)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}}


/**
 * Returns the boolean value of a variable.
 * The value is treated as integer, e.g. true = 1; false = 0<br>
 * !!! returns 0 if the &nbsp; Field &nbsp; does not exist
 *
 * @return    0 if false, or 1 if true
 *
 * @see       RefIntBoolField#set(int)
 */

public int get()
{try{return f.getBoolean(obj)?1:0;}
   catch(IllegalAccessException e){return 0;}
}


/**
 * Stores the integer operand  <br>
 * The value is treated as integer, e.g. true = 1; false = 0<br>
 *  
 *
 * @param x     the integer operand;
 *                           if it is different from 0 then the value is true
 *
 * @see         RefIntBoolField#get()
 */

public void set (int x) 
{try{f.setBoolean(obj,x!=0);}
   catch(IllegalAccessException e){}
}


}
