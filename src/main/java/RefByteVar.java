import java.io.Serializable;

/**
 * Class for a reference to a
 * byte variable or object <br>
 * Cloneable and Serializable
 */
class RefByteVar extends RefByte implements Cloneable, Serializable {

/* @serial */ private byte value;

/**
 * Constructor. A byte is
 * referenced. The byte is set to b.
 *
 */
public RefByteVar (byte b)
{value = b;}

/**
 * Returns the byte
 *
 * @return  the value of the byte
 *
 */
public byte get()
{return value;}


/**
 * Stores the byte
 *
 * @param b   the value for the byte
 */
public void set (byte b) {
   value = b; }

/**
 * The byte is copied into the clone, so later sets on either object do not affect the other.
 */
public Object clone()
{try{if(false)throw new CloneNotSupportedException();return super.clone();}
    catch(CloneNotSupportedException e) {throw new InternalError();}}

}
