import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * integer variable in an object <br>
 * also byte, short and long fields can be read and set
 */
class RefIntField extends RefInt {

/* @serial */ private Field f;
/* @serial */ private Object obj;


/**
 * Constructor. An integer variable in the object
 * is referenced.
 * The name of the field is given as a String.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 *
 * @exception NoSuchFieldException   if the field is not found
 */

public RefIntField (Object objx, String s)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}}


/**
 * Returns the integer value of a variable
 *
 * @return !!! returns 0 if the &nbsp; Field &nbsp; does not exist
 *
 * @see       RefIntField#set(int)
 */

public int get()
{try{try{return f.getInt(obj);}
        catch(java.lang.IllegalArgumentException e){
           // getInt widens only from byte, short, char and int fields, so long fields and
           // wrapper-typed fields land here and their boxed value is read.
           Object wert = f.get(obj);
           if(wert instanceof Byte) return (int) ((Byte)wert).byteValue();
           if(wert instanceof Short) return (int) ((Short)wert).shortValue();
           if(wert instanceof Integer) return ((Integer)wert).intValue();
           // This keeps the low 32 bits, so a long 4294967297 reads as 1.
           if(wert instanceof Long) return (int) ((Long)wert).longValue();
           return 0;}}
   catch(IllegalAccessException e){return 0;}
}


/**
 * Stores the integer operand
 *  
 *
 * @param x     the integer operand
 * @see         RefIntField#get()
 */

public void set (int x) 
{try{try{f.setInt(obj, x);}
        catch(java.lang.IllegalArgumentException e){
           Object wert = f.get(obj);
           // setInt cannot narrow into byte or short fields, so the value is cut here and 200 is
           // stored as -56. A null value stores nothing.
           if(wert instanceof Byte) f.set(obj, Byte.valueOf((byte)x));
           else if(wert instanceof Short) f.set(obj, Short.valueOf((short)x));
           else if(wert instanceof Integer) f.set(obj, Integer.valueOf(x));
           else if(wert instanceof Long) f.set(obj, Long.valueOf((long)x));}}
   catch(IllegalAccessException e){}
}


}
