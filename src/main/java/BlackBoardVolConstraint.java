/**
 * Limits a volume number through MoiConstraintLong's bounds and always describes itself with one
 * localized message asking for a volume letter.
 */
class BlackBoardVolConstraint extends MoiConstraintLong {
private static String mesgVolCons = "Enter a volume, such as A or D.";
static {
	MoiFrases F = new MoiFrases("BlackBoardVolumeConstraint");
	mesgVolCons = F.error(mesgVolCons);
}

public BlackBoardVolConstraint(long min, long max) {
	super(min, max);
}

public String getDescription(Object def, MoiStr valueStr) {
	return mesgVolCons;
}

} /* class BlackBoardVolConstraint */
