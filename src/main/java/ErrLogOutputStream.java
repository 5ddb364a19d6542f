/*
 * Copies every byte to an optional PrintStream and collects the rest into lines of at most 200
 * bytes. Each line that has a non-space character is posted with ErrLog.postJava, and blank lines
 * are dropped.
 */
import java.awt.Toolkit;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/*
**	I/O and Streams
**
*/

class ErrLogOutputStream
	extends OutputStream
{
	private byte[]					buf = new byte[200];
	private int						pos = 0;
	private boolean				nonblank = false;
	private PrintStream			ostream = null;

	/**
	* Construct.
	*
	* @param ostream optional stream that also receives everything written
	*/
	public ErrLogOutputStream(PrintStream ostream)
	{
		this.ostream = ostream;
	}

	public void write(int b)
		throws IOException
	{
		if (ostream != null)
			ostream.write(b);
		write1(b);
	}

	private void write1(int b)
		throws IOException
	{
		// A bell byte beeps instead of being stored.
		if (b == 7)															// alert
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (b == 13)														// ignore CR
		{
			return;
		}
		// A newline or a full buffer ends the line; a byte arriving at a full buffer is not
		// stored.
		if (b != '\n' && pos != buf.length)
		{
			if (b == '\t')													// tab
			{
				// Tabs pad to the next multiple of 4; from position 5 they add spaces up to 8.
				write1(' ');
				while (pos%4 != 0)
					write1(' ');
			}
			else
			{
				if (b != ' ')
					nonblank = true;
				buf[pos++] = (byte)b;
			}
			return;
		}
		if (pos > 0 && nonblank)
			ErrLog.postJava(new String(buf, 0, 0, pos));
		pos = 0;
		nonblank = false;
	}

	public void write(byte[] buf)
		throws IOException
	{
		write(buf, 0, buf.length);
	}

	public void write(byte[] buf, int o, int l)
		throws IOException
	{
		if (ostream != null)
			ostream.write(buf, o, l);
		for (int i = 0; (i < l); i++)
			write1(buf[o+i]);
	}

	public void flush()
		throws IOException
	{
		if (ostream != null)
			ostream.flush();
		// Flushing posts a pending partial line.
		if (pos > 0)
			write1('\n');
	}

}

/* EOF */
