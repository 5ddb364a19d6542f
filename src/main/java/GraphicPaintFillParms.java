/**
 * Holds the fill settings: seed position, cursor link, op code (default 101), wrap mode, the two
 * boundary values, the two colours and the draw pattern. clone deep-copies every mutable member,
 * so a dialog's edits never reach the keeper it was copied from. The static keeper gets boundary
 * defaults 0x80 and 0xff before it goes to parmsListAndLoad. getKeeperCopy hands out clones, while
 * setKeeper stores the given object itself.
 */
class GraphicPaintFillParms extends ImageModifyParms
		implements Cloneable
	{
		public int op = 101;
		public int wrap = 0;
		public int cursorlink = 1;
		public Jpxy pos = new Jpxy( 0, 0 );
		PixelValue tv1;
		PixelValue tv2;
		PixelValue pvfore = new PixelValue( 8, 0x80, 0x80, 0x80 );
		PixelValue pvback = new PixelValue( 8, 0x00, 0x00, 0x00 );
		DrawPattern pattern = new DrawPattern();
		
		public Object clone()
		{
			GraphicPaintFillParms newparms = (GraphicPaintFillParms) super.clone();
			newparms.pattern = (DrawPattern) pattern.clone();
			newparms.tv1 = (PixelValue) tv1.clone();
			newparms.tv2 = (PixelValue) tv2.clone();
			newparms.pvfore = (PixelValue) pvfore.clone();
			newparms.pvback = (PixelValue) pvback.clone();
			newparms.pos = (Jpxy) pos.clone();
			return newparms;
		}
		private static GraphicPaintFillParms keeper = new GraphicPaintFillParms();
		static
		{
			keeper.tv2 = new PixelValue( 8, 0xff, 0xff, 0xff );
			keeper.tv1 = new PixelValue( 8, 0x80, 0x80, 0x80 );
			MuiParms.parmsListAndLoad( keeper );
		}
		public Object getParmsSaveee()
		{
			return keeper;
		}
		public void setParmsSaveee( Object keeper )
		{
			GraphicPaintFillParms.keeper = (GraphicPaintFillParms) keeper;
		}
		public static void setKeeper( GraphicPaintFillParms newkeeper )
		{
			GraphicPaintFillParms.keeper = newkeeper;
		}
		public static GraphicPaintFillParms getKeeperCopy()
		{
			return (GraphicPaintFillParms) GraphicPaintFillParms.keeper.clone();
		}
	}
