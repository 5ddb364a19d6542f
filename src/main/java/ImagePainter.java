/**
 * Paints a Jpximage through an ImageMapVGA, optionally with an object and mode.
 */
interface ImagePainter {
	public void ipPaint(final Jpximage ip, final ImageMapVGA painter);
	public void ipPaint(final Jpximage ip, final ImageMapVGA painter, final ImageObj paintObj, final int painterMode);
	public int ipPaintMode();
}
