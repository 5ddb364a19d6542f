/**
* ErrLogMesg specs an error message.
* <p>
* Each field is permitted to be an empty string, or
* each of the fields can simply be null.
*/
class ErrLogMesg
{
	/**
	 * Style codes are char values held as ints, so toString prints them as numbers, e.g. THREEPART
	 * shows as 51.
	 */
	public static final int				THREEPART = '3';
	public static final int				ONEPART = '1';

	public static final int				LOG = 'l';

	public static final int				STORY = 's';

	/**
	 * Fields start as empty strings, so any part a constructor does not set is "" rather than
	 * null.
	 */
	String									head1 = "";
	String									mesg1 = "";
	String									head2 = "";
	String									mesg2 = "";
	String									head3 = "";
	String									mesg3 = "";
	String									date = "";
	String									context = "";
	int										style;

	public ErrLogMesg(
		String date,
		int style
		)
	{
		// Date is stored as given; only heads, messages and context have null replaced by "".
		this.date = date;
		this.style = style;
	}

	public ErrLogMesg(
		String date,
		int style,
		String head,
		String mesg
		)
	{
		this(date, style);
		this.head1 = (head != null ? head : "");
		this.mesg1 = (mesg != null ? mesg : "");
	}

	public ErrLogMesg(
		String date,
		int style,
		String head,
		String mesg,
		String context
		)
	{
		this(date, style, head, mesg);
		// Context is not part of toString's output.
		this.context = (context != null ? context : "");
	}

	public ErrLogMesg(
		String date,
		int style,
		String head1,
		String mesg1,
		String head2,
		String mesg2,
		String head3,
		String mesg3
		)
	{
		// Chains to the base constructor and sets all three head/message pairs itself.
		this(date, style);
		this.head1 = (head1 != null ? head1 : "");
		this.mesg1 = (mesg1 != null ? mesg1 : "");
		this.head2 = (head2 != null ? head2 : "");
		this.mesg2 = (mesg2 != null ? mesg2 : "");
		this.head3 = (head3 != null ? head3 : "");
		this.mesg3 = (mesg3 != null ? mesg3 : "");
	}

	public String toString()
	{
		return ("date="+date+", style="+style+", head1="+head1+", mesg1="+mesg1+", head2="+head2+", mesg2="+mesg2+", head3="+head3+", mesg3="+mesg3);
	}
}

/* EOF */
