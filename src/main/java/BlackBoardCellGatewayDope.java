/* ---------------------------------------------------------------------------*\
 * BlackBoardCellGatewayDope -- lump remote parameters for in/out transactions
 * ========================================================================= */
class BlackBoardCellGatewayDope {
	int ulcell  = BlackBoard.getCellId(0,0,0,0);
	/**
	 * Packs to id 9, because rows sit in the low bits with shift 0; with ulcell at id 0 this spans
	 * rows 0 to 9 of column 0.
	 */
	int lrcell  = BlackBoard.getCellId(0,0,0,9);
	int poscell  = BlackBoard.getCellId(0,0,0,0);
	int mode  = 0;
	/**
	 * Replaces all four defaults as given.
	 */
	public BlackBoardCellGatewayDope(int ulcell1, int lrcell1, int poscell1, int mode1) {
		ulcell = ulcell1;
		lrcell = lrcell1;
		poscell = poscell1;
		mode = mode1;
	}
}
