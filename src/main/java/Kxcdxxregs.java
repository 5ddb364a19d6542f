/**
 * Holds raw register values; the arrays have 16, 3 and 8 fixed slots.
 */
class Kxcdxxregs {
	int[] S5933 = new int[16];
	int FieldFlip;
	int ICD2053;
	int LTC1448;
	int ToucanOpt;
	int[] ToucanCoef = new int[3];
	int[] QL3025 = new int[8];
}
