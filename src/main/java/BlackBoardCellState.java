/**
 * Holds what one cell currently displays. The content code sits in the low byte of stuff and the
 * show-as code in the high byte, next to the rendered text and suffix, the last raw input and the
 * source variable N. The constructor renders text according to show-as. Modes 1 and 2 format the
 * source as a long or a double with the cell's format object, cloning the shared default on first
 * use, and put any base string in parentheses as the suffix. A null source leaves "??". Modes 3 to
 * 5 show the input, and mode 6 shows the source's string or, failing that, the input. Unknown
 * modes show "??".
 */
class BlackBoardCellState {
	short stuff;	// 0-7 - cell Contents, 8-15 cell shows as
	String text = "", suffix = "";		// what is now displayed in the cell display field

	RefFlintsVar N=null;		// source variable; if N==null => not updatable

	String inputString = "";			// what was last inputed in the field - not evaluated

	public BlackBoardCellState() { }
	public BlackBoardCellState(BlackBoardCell cell, byte contents, byte showas, String inputString, RefFlintsVar sourceVar) {

		stuff =  (short) (contents + (showas<<8));
		this.inputString = inputString;

		switch (showas) {
			case 0: 		 text = ""; break;
			case 1: 	
				if (cell.amoistrlong == null) 
					cell.amoistrlong = (MoiStrLong)BlackBoardCell.smoistrlong10.clone();
				try {	
					MoiStr format = cell.amoistrlong;
					suffix = format.baseStr(new RefLongVar(0L)); 
					if (suffix.length() != 0) suffix = " ("+suffix+")";
					text = format.valueStr(new RefLongVar(sourceVar.getLong())); 
					this.N = sourceVar;	
				} catch (NullPointerException e) { text = "??"; }
				break;
			case 2: 
				if (cell.amoistrdbl == null)
					cell.amoistrdbl  = (MoiStrDbl)BlackBoardCell.smoistrdbl.clone();
				try {	
					MoiStr format = cell.amoistrdbl; 
					suffix = format.baseStr(new RefDblVar(0.0)); 
					if (suffix.length() != 0) suffix = " ("+suffix+")";
					text = format.valueStr(new RefDblVar(sourceVar.getDbl()));
					this.N = sourceVar;	
				} catch (NullPointerException e) { text = "??"; }
				break;

			case 3: 	 
			case 4:
			case 5:   text = inputString;
												this.N = sourceVar;	 break;
			case 6: 	
											if (sourceVar != null && sourceVar.isString() ) {
												text = sourceVar.getString();
												this.N = sourceVar;
											} else
												text = inputString;
												break;
			default: text = "??"; break;
		}


	}

	public final byte getContent() 	{ return (byte) (stuff & 0xff);	}
	public final byte getShowas()  	{ return (byte) (stuff >> 8);}

	public String toString() {
		return new StringBuilder().append("stuff=").append(Integer.toString(stuff, 16)).append(",")
		   .append("text=").append(text).append(",")
		   .append("suffix=").append(suffix).append(",")
		   .append("N=\"").append(N).append("\",")
		   .append("inputString=").append(inputString).toString();
	}
};
