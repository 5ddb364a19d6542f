/*
 * An IOException subtype that carries only the message passed to its constructor.
 */
import java.io.IOException;

class TemporaryFileNotCreatableException extends IOException
{
  public TemporaryFileNotCreatableException(String s)
  { super(s); }
}
