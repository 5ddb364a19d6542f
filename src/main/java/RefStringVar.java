/*
 * Holds one replaceable String behind the RefString type, so every holder of the same object sees
 * each set call; get returns whatever set or a constructor stored last, and nothing checks the
 * argument, so null is stored as given.
 */
import java.io.Serializable;

/**
 * Class for a reference to a
 * String variable <br>
 * Cloneable (through RefString, which copies the reference to the immutable
 * String) and Serializable
 *
 * @see       RefStringVar#RefStringVar(String)
 * @see       RefStringVar#get()
 * @see       RefStringVar#set(String)
 */
class RefStringVar extends RefString implements Cloneable, Serializable {

/* @serial */ private String value;

/**
 * Constructor. A String is
 * referenced. The String starts empty.
 *
 */
public RefStringVar ()
{value = "";}

/**
 * Constructor. A String is
 * referenced. The String is set to x.
 *
 */
public RefStringVar (String x)
{value = x;}


/**
 * Returns the String
 *
 * @return  the value of the String
 *
 * @see       RefStringVar#set(String)
 */
public String get()
{return value;}


/**
 * Stores the String
 *
 * @param x   the value for the String
 *
 * @see       RefStringVar#get()
 */
public void set (String x) {
   value = x; }

}
