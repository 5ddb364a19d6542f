import java.io.Serializable;

/**
 * Class for a reference to a
 * long, double or String variable. The long or double
 * can be used for arithmetic operations <br>
 * <br>
 * Used for processing variables holding numbers and Strings<br>
 * Cloneable and Serializable <br>
 *
 * @see       RefFlintsVar#RefFlintsVar(Object)
 * @see       RefFlintsVar#set(Object)
 */

class RefFlintsVar extends RefFlints implements Cloneable, Serializable {

/* @serial */ private double doubleValue;
/* @serial */ private long longValue;
/* @serial */ private String s = null;
/* @serial */ private boolean isint;

/**
 * Constructor as long. A long is
 * referenced. The long is set to x.
 *
 */
public RefFlintsVar (long x)
{longValue = x; isint = true;}


/**
 * Constructor as double. A double is
 * referenced. The double is set to x.
 *
 */
public RefFlintsVar (double x)
{doubleValue = x; isint = false;}


/**
 * Constructor as String. A string is
 * referenced. The string is set to x.
 *
 */
public RefFlintsVar (String x)
{s = x; isint = true;}


/**
 * Constructor. A reference to an operand
 * which is assigned to a RefReal or RefString is created.
 * The type of the operand determines
 * the data type of the RefReal <br>
 * valid data types:
 *        Byte, Short, Integer, Long instances <br>
 *        Float, Double instances <br>
 *        instances of subtypes of RefInteger <br>
 *        instances of subtypes of RefReal <br>
 *        instances of subtypes of RefFlint <br>
 *        instances of subtypes of RefString <br>
 * !!! for an invalid data type an IllegalArgumentException is thrown <br>
 *
 *
 * @param o     Object with the operand <br>
 * @exception   IllegalArgumentException
 *                 if o is invalid
 */
public RefFlintsVar (Object o)
                throws IllegalArgumentException
{set(o);}


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is integer (long)
 *
 * @return if the variable is integer - true, otherwise false
 *
 * @see          RefFlint#set(long)
 * @see          RefFlint#set(double)
 */
public boolean isInt()
{if (s != null) return false;
 // A held String takes precedence over the number flags: the String constructor sets isint to
 // true, yet isInt reports false. set(String) with null brings back whatever number was held
 // before.
 return isint;
}


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is real (double)
 *
 * @return if the variable is real - true, otherwise false
 *
 * @see          RefFlint#set(long)
 * @see          RefFlint#set(double)
 */
public boolean isReal()
{if (s != null) return false;
 // At most one of isInt, isReal and isString is true; with no String held, exactly one of the
 // first two is.
 return !isint;
}


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is a String
 *
 * @return if the variable is a String - true, otherwise false
 *
 * @see          RefFlint#set(long)
 * @see          RefFlint#set(double)
 */
public boolean isString()
{return s != null;
}


/**
 * This method returns the long value of the RefReal
 *
 * @see       java.lang.Number#longValue()
 *
 * @return  the value of the long
 */
public synchronized long getLong() 
{if (isint) return longValue;
 else  return (long)doubleValue;
}


/**
 * This method returns the double value of the RefReal
 *
 * @see       java.lang.Number#doubleValue()
 *
 * @return  the value of the double
 */
public synchronized double getDbl()
{if (isint) return (double)longValue;
 else  return doubleValue;
}


/**
 * This method returns the String value of the RefString
 *
 * @return  the String
 */
public String getString()
{return s;
}


/**
 * Stores the long operand
 *
 * @param x     the long  value for the operand
 * @see         RefFlintsVar#set(double)
 */
public synchronized void set (long x) {
   // Clearing s makes the number current again; without it an earlier String would still win in
   // the type tests and in toString.
   s = null; longValue = x; isint = true; }


/**
 * Stores the double operand
 *
 * @param x     the double  value for the operand
 * @see         RefFlintsVar#set(long)
 */
public synchronized void set (double x) {
   // getLong and getDbl ignore s, so after set(String) they still return the last number, or 0 for
   // a reference built from a String.
   s = null; doubleValue = x; isint = false; }


/**
 * Stores the RefReal operand
 *
 * @param refReal     the reference to a RefReal for the operand
 */
public void set (RefReal refReal)
{set(refReal.getDbl());}


/**
 * Stores the RefInteger operand
 *
 * @param refInteger     the reference to a RefInteger for the operand
 */
public void set (RefInteger refInteger)
{set(refInteger.getLong());}


/**
 * Stores the RefFlint operand
 *
 * @param refFlint     the reference to a RefFlint for the operand
 */
public void set (RefFlint refFlint)
{if(refFlint.isInt())set(refFlint.getLong());
 else                set(refFlint.getDbl());}


/**
 * Stores the Number operand
 *
 * @param n  the Number for the operand
 */
public void set (Number n)
{if(n instanceof Byte|n instanceof Short|
    n instanceof Integer|n instanceof Long) set(n.longValue());
 // At most one of the two tests matches; any other Number subclass, such as BigDecimal, stores
 // nothing.
 if(n instanceof Float|n instanceof Double) set(n.doubleValue());
}


/**
 * Stores the Object operand
 *
 * @param o  the Object for the operand
 *
 * @exception   IllegalArgumentException
 *                 if o is invalid
 */
public void set (Object o)
                throws IllegalArgumentException
{if(o instanceof RefInteger) set((RefInteger)o);
 else if(o instanceof RefReal) set((RefReal)o);
 else if(o instanceof RefFlint) set((RefFlint)o);
 else if(o instanceof Number) set((Number)o);
 else if(o instanceof RefString) set((RefString)o);
 else {throw new IllegalArgumentException();}}


/**
 * Stores the String operand
 *
 * @param x  the String for the operand
 */
public void set (RefString x) 
{set(x.get());}


/**
 * Stores the String operand
 *
 * @param x  the String for the operand
 */
public void set (String x) 
{s = x;}


/**
 * Returns the representation as a String
 *
 * @see       java.lang.Object#toString()
 *
 * @return    the String with the representation
 */
public synchronized String toString()
{if(s != null)return("String "+s);
 else{
 // This is reached only with s null, so the number kind is shown, as "Int 7" or "Float 2.5", only
 // when no String is held.
 if(isint) return("Int "+longValue);
 else      return("Float "+doubleValue);}
}


/**
 * The clone shares the String object but holds its own fields, so a later set on either does not
 * change the other.
 */
public synchronized Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}
    
}
