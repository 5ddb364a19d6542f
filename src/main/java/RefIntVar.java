import java.io.Serializable;

/**
 * Class for a reference to a
 * integer variable or object <br>
 * Cloneable and Serializable
 */
class RefIntVar extends RefInt implements Cloneable, Serializable {

/* @serial */ private int value;

/**
 * Constructor. A integer is
 * referenced. The integer is set to x.
 *
 */
public RefIntVar (int x)
{value = x;}


/**
 * Returns the integer
 *
 * @return  the value of the integer
 *
 */
public int get()
{return value;}


/**
 * Stores the integer
 *
 * @param x   the value for the integer
 */
public void set (int x) {
   value = x; }

/**
 * The int is copied into the clone, so later sets on either object leave the other unchanged.
 */
public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}

}
