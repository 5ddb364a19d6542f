/**
 * Abstract class for a reference to a
 * long, double or String variable. The long or double
 * can be used for arithmetic operations <br>
 * <br>
 * Used for processing variables holding numbers and Strings <br>
 *
 * @see       RefFlint#set(long)
 * @see       RefFlint#set(double)
 */

abstract class RefFlints extends RefFlint implements Cloneable {

/**
 * Stores the String
 *
 * @param x     the  String for the String
 * @see         RefFlint#set(long)
 * @see         RefFlint#set(double)
 */
public abstract void set (RefString x);


/**
 * Stores the String
 *
 * @param x     the  String for the String
 * @see         RefFlint#set(long)
 * @see         RefFlint#set(double)
 */
public abstract void set (String x);


/**
 * This method returns the String value of the RefString
 *
 * @return  the String
 */
public abstract String getString();


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is integer (long) or real (double)
 *
 * @return if the variable is real (double) - true, otherwise false
 */
public abstract boolean isReal();


/**
 * The method returns a boolean value indicating 
 * whether the referenced variable is a String
 *
 * @return if the variable is a String - true, otherwise false
 */
public abstract boolean isString();


}
