import java.io.Serializable;

/**
 * Class for a reference to a
 * float variable or object <br>
 * Cloneable and Serializable
 */
class RefFltVar extends RefFlt implements Cloneable, Serializable {

/* @serial */ private float value;

/**
 * Constructor. A float is
 * referenced. The float is set to x.
 *
 */
public RefFltVar (float x)
{value = x;}


/**
 * Returns the float
 *
 * @return  the value of the float
 *
 */
public float get()
{return value;}


/**
 * Stores the float
 *
 * @param x   the value for the float
 */
public void set (float x) {
   value = x; }

/**
 * The float is copied into the clone, so later sets on either object leave the other unchanged.
 */
public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}

}
