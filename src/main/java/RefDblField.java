import java.lang.reflect.Field;

/**
 * Class for a reference to a
 * double variable in an object <br>
 * also float fields can be read and set
 */
class RefDblField extends RefDbl {

/* @serial */ private Field f;
/* @serial */ private Object obj;


/**
 * Constructor. A double variable in the object
 * is referenced.
 * The name of the field is given as a String.
 *
 * @param objx    the object containing the field
 * @param s   the name of the field
 *
 * @exception NoSuchFieldException   if the field is not found
 */

public RefDblField (Object objx, String s)
                throws NoSuchFieldException
{try{obj = objx; f = objx.getClass().getField(s);}
    catch(NoSuchFieldException e) {throw new NoSuchFieldException("NoSuchFieldException: "+s);}}


/**
 * Returns the double variable.
 * If the argument is no Double, a cast is tried.
 *
 * @return !!! returns 0 if the &nbsp; Field &nbsp; does not exist
 *                 or is no Double (and no convertible)
 *
 * @see       RefDblField#set(double)
 */

public double get()
{try{try{return f.getDouble(obj);}
        catch(java.lang.IllegalArgumentException e){
           // getDouble widens only from primitive fields, so a field declared as a Float or Double
           // wrapper fails there and its boxed value is read instead.
           Object wert = f.get(obj);
           if(wert instanceof Float) return ((Float) wert).doubleValue();
           if(wert instanceof Double) return ((Double) wert).doubleValue();
           // A null value or any other type, such as Integer, yields 0.0.
           return 0.0;}}
   catch(IllegalAccessException e){return 0.0;}
}


/**
 * Stores the double  <br>
 *  If the argument is no Double, a cast is tried.
 *
 * @param x     the double to be stored
 * @see         RefDblField#get()
 */

public void set (double x)
{try{try{f.setDouble(obj, x);}
        catch(java.lang.IllegalArgumentException e){
           Object wert = f.get(obj);
           // setDouble cannot narrow into a float field, so the value is rounded to float here;
           // 1e39 becomes Infinity.
           if(wert instanceof Float || f.getType() == Float.class) f.set(obj, Float.valueOf((float)x));
           else
           if(wert instanceof Double || f.getType() == Double.class) f.set(obj, Double.valueOf(x));}}

   catch(IllegalAccessException e){}
}


}
