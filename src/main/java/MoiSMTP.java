/**
 * Holds one mail message's recipient, sender, subject, server and sender display name as plain
 * strings, with no checks on them; clone makes a shallow copy whose fields point at the same
 * String objects.
 */
class MoiSMTP implements Cloneable
{
	public MoiSMTP ()
	{
		to = "";
		from = "";
		subject = "";
		server = "";
		fromname = "";
	}

	public MoiSMTP (String to, String from, String subject,
		String server, String fromname)
	{
		this.to = to;
		this.from = from;
		this.subject = subject;
		this.server = server;
		this.fromname = fromname;
	}

	/**
	 * fromname is not set here and keeps its field value of "".
	 */
	public MoiSMTP (String to, String from, String subject,
		String server)
	{
		this.to = to;
		this.from = from;
		this.subject = subject;
		this.server = server;
	}

	public Object clone ()
	{
	MoiSMTP obj;
		try {
			obj = (MoiSMTP)super.clone ();
		} catch (CloneNotSupportedException e) {
			throw (new InternalError ());
		}
		return (obj);
	}

	String to = "";
	String from = "";
	String subject = "";
	String server = "";
	String fromname = "";
}
