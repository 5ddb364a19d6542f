import java.io.Serializable;

/**
 * Class for a reference to a
 * long or double variable. The long or double
 * can be used for arithmetic operations <br>
 * <br>
 * Used for processing variables holding numbers <br>
 * Cloneable and Serializable <br>
 *
 * @see       RefFlintVar#RefFlintVar(Object)
 * @see       RefFlintVar#set(Object)
 */

class RefFlintVar extends RefFlint implements Cloneable, Serializable {

/* @serial */ private double doubleValue;
/* @serial */ private long longValue;
/* @serial */ private boolean isint;

/**
 * Constructor as long. A long is
 * referenced. The long is set to x.
 *
 */
public RefFlintVar (long x)
{longValue = x; isint = true;}


/**
 * Constructor as double. A double is
 * referenced. The double is set to x.
 *
 */
public RefFlintVar (double x)
{doubleValue = x; isint = false;}


/**
 * Constructor. A reference to an operand
 * which is assigned to a RefReal is created.
 * The type of the operand determines
 * the data type of the RefReal <br>
 * valid data types:
 *        Byte, Short, Integer, Long instances <br>
 *        Float, Double instances <br>
 *        instances of subtypes of RefInteger <br>
 *        instances of subtypes of RefReal <br>
 *        instances of subtypes of RefFlint <br>
 * !!! for an invalid data type an IllegalArgumentException is thrown <br>
 *
 *
 * @param o     Object with the operand <br>
 * @exception   IllegalArgumentException
 *                 if o is neither a RefInteger or a RefReal
 *                 or if a RefInteger or RefReal has an illegal type
 */
public RefFlintVar (Object o)
                throws IllegalArgumentException
{set(o);}


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is integer (long) or real (double)
 *
 * @return if the variable is integer (long) - true,
 *         if the variable is real (double) - false
 *
 * @see          RefFlintVar#set(long)
 * @see          RefFlintVar#set(double)
 */

public boolean isInt()
{return isint;}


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
 * Stores the long operand
 *
 * @param x     the long  value for the operand
 * @see         RefFlintVar#set(double)
 */
public synchronized void set (long x) {
   // doubleValue keeps its old value, and isint alone decides which field the getters and toString
   // read. After set(2.5) then set(7L), doubleValue is still 2.5 but getDbl gives 7.0.
   longValue = x; isint = true; }


/**
 * Stores the double operand
 *
 * @param x     the double  value for the operand
 * @see         RefFlintVar#set(long)
 */
public synchronized void set (double x) {
   // getLong truncates toward zero, so after set(-2.7) it gives -2. NaN gives 0, and values beyond
   // the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
   doubleValue = x; isint = false; }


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
 // The type tests are disjoint, so at most one set runs. Any other Number subclass, such as
 // BigDecimal, matches neither and stores nothing; through the Object constructor it leaves the
 // reference as Float 0.0.
 if(n instanceof Float|n instanceof Double) set(n.doubleValue());
}


/**
 * Stores the Object operand
 *
 * @param o  the Object for the operand
 *
 * @exception   IllegalArgumentException
 *                 if o is neither a RefInteger or a RefReal
 *                 or if a RefInteger or RefReal has an illegal type
 */
public void set (Object o)
                throws IllegalArgumentException
{if(o instanceof RefInteger) {set((RefInteger)o);}
 else if(o instanceof RefReal) {set((RefReal)o);}
 else if(o instanceof RefFlint) {set((RefFlint)o);}
 else if(o instanceof Number) set((Number)o);
 else {throw new IllegalArgumentException();}}


/**
 * Returns the representation as a String
 *
 * @see       java.lang.Object#toString()
 *
 * @return    the String with the representation
 */
public synchronized String toString()
{if(isint) return("Int "+longValue);
 else      return("Float "+doubleValue);
}


/**
 * All fields are primitives, so the clone holds its own value and type flag. The lock keeps the
 * two from being copied mid-update.
 */
public synchronized Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}


}
