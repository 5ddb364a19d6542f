/*
 * Converts a fixed-length array of longs held in a RefIntegers to and from slash-separated text
 * such as "5/6/0", and copies such arrays between holders. When naParseElements is nonzero, the
 * last naParseElements positions may be left out of the text. Formatting drops a trailing run of
 * naValue there, and parsing fills missing trailing tokens with naValue.
 */
import java.io.Serializable;
import java.util.StringTokenizer;

class MoiStrLongs extends MoiStr implements Cloneable,Serializable
	{
	protected int elements;
	/**
	 * Combined with elements, positions from elements-naParseElements onward are optional; zero
	 * means every position must appear.
	 */
	protected int naParseElements=0;	//elements at end that may be unparsed - set values of naValue
	protected long naValue=0;
		
	public MoiStrLongs(int elements) {this.elements=elements;}
	public MoiStrLongs(int elements,int naParseElements,long naValue) {this.elements=elements;this.naParseElements=naParseElements;this.naValue=naValue;}
	public String valueStr(Object value)
		{
		if (!(((value instanceof RefIntegers))))	//runtime type checking
			{throw new IllegalArgumentException();}
		return valueStr(((RefIntegers)value).getLongs());
		}
	public String valueStr(long pa[]) throws IllegalArgumentException
		{
		String s="";
		for (int i=0;i<pa.length;i++) 
			{
			// Example with elements=4, naParseElements=2, naValue=0: {5,6,0,0} gives "5/6",
			// because from index 2 every remaining value is naValue, while {5,6,0,7} keeps all
			// four as "5/6/0/7".
			if ((naParseElements != 0) && ((i>= elements-naParseElements)) && (pa[i] == naValue) && restIsNa(pa,i)) continue;//omit this element
			if (i!=0) s+="/"; s+=Long.toString(pa[i]);
			}
		return s;
		}
	private boolean restIsNa(long pa[],int from)
		{
		for (int j=from;j<pa.length;j++) {if (pa[j] != naValue) return false;}
		return true;
		}
	public String baseStr(Object value) {return "";}
	public void strValue(String to, Object value)
		{
		if (!(value instanceof RefIntegers))	//runtime type checking
			{throw new IllegalArgumentException();}
		strValue(to,((RefIntegers)value).getLongs());
		}
	public void strValue(String to,long pa[]) throws NumberFormatException
		{
		// Parsing goes into a temporary array so pa is left unchanged when a token fails or the
		// count is wrong.
		long pal[]=new long[pa.length];
		// Spaces and slashes both separate, and runs of them count as one, so "5 / 6" parses like
		// "5/6".
		StringTokenizer stok=new StringTokenizer(to," /",false);
		for (int i=0;i<pa.length;i++)
			{
			if (stok.hasMoreTokens())
				{ pal[i]=Long.parseLong(stok.nextToken()); }
			else
				{
				// With the example above, "5/6" fills {5,6,0,0}, but "5" throws because index 1 is
				// below elements-naParseElements.
				if ((naParseElements == 0) || 	//do not allow omitted values here
					(i < elements-naParseElements))
					{throw new IllegalArgumentException();}
				else
					{pal[i]=naValue;}	//ok to omit element
				}
			}
		if (stok.hasMoreTokens()) {throw new IllegalArgumentException();}
		for (int i=0;i<pa.length;i++) {pa[i]=pal[i];}
		}
	public Object strValue(String to) throws NumberFormatException
		{
		long pa[]=new long[elements];
		strValue(to,pa);
		return new RefLongsVar(pa);
		}
	public void copyValue(Object from,Object to) throws IllegalArgumentException
		{
		if (!(from instanceof RefIntegers))	//runtime type checking
			{throw new IllegalArgumentException();}
		if (!(to instanceof RefIntegers))	//runtime type checking
			{throw new IllegalArgumentException();}
		if (((RefIntegers)from).elements()!=((RefIntegers)to).elements())	//runtime length checking
			{throw new IllegalArgumentException();}
		((RefIntegers)to).setLongs(((RefIntegers)from).getLongs());
		}
	}
