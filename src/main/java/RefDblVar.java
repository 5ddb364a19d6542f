import java.io.Serializable;

/**
 * Class for a reference to a
 * double variable <br>
 * Cloneable and Serializable <br>
 *
 * @see       RefDblVar#RefDblVar(double)
 * @see       RefDblVar#get()
 * @see       RefDblVar#set(double)
 */

class RefDblVar extends RefDbl implements Cloneable, Serializable {

/* @serial */ private volatile double value;

/**
 * Constructor. A double is
 * referenced. The double is set to x.
 *
 */
public RefDblVar (double x)
{value = x;}

/**
 * Returns the double
 *
 * @return  the value of the double
 *
 * @see       RefDblVar#set(double)
 */
public double get()
{return value;}


/**
 * Stores the double
 *
 * @param x   the value for the double
 *
 * @see       RefDblVar#get()
 */
public void set (double x) {
   // The field is volatile, so other threads see this write whole; a plain double may be written
   // as two 32-bit halves.
   value = x; }

public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}

}
