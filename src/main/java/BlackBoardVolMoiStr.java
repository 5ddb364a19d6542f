/* class BlackBoardVolMoiStr ***************************************************
	This class converts a volume number held in a RefInt to and from
	a single letter (0 = 'A').
 ******************************************************************************/
class BlackBoardVolMoiStr extends BlackBoardMoiStr implements Cloneable {

public BlackBoardVolMoiStr() {
}

public String valueStr(Object value) {

	if (!(value instanceof RefInt)) {
		throw new IllegalArgumentException();
	};

	char c[] = new char[1];
	// Volume 0 maps to 'A', so 3 gives "D". No range check is made here.
	c[0] = (char) (65 + ((RefInt)value).get());

	return (new String(c));

}/*valueStr*/
	
public void strValue(String s, Object value) {
	
	if (!(value instanceof RefInt)) {
		throw new IllegalArgumentException();
	};

	s = s.trim();
	// Exactly one letter after trimming is accepted. Lowercase is folded, so "d" stores 3.
	if (s.length() != 1 || !Character.isLetter(s.charAt(0))) {
		throw new IllegalArgumentException();
	};
	((RefInt)value).set(
		((int) (Character.toUpperCase(s.charAt(0)))) - 65
	);
	return;
}/*strValue*/

}/*class BlackBoardVolMoiStr*/
