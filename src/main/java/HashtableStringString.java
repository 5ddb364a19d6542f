/*
 * Wraps a raw Hashtable with put and get overloads that take String keys and cast the returned
 * value to String.
 */
import java.util.Hashtable;

class HashtableStringString extends Hashtable
{
  public HashtableStringString ()
    { super(); }
  public HashtableStringString (int size)
    { super(size); }

  public String put (String key, String value)
    { return (String) super.put (key, value); }
  public String get (String key)
    { return (String) super.get(key); }

}
