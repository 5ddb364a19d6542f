/* specify buffer mapping*/
interface ImageMapBf {
	int mapLogicalToPhysical(int logical);
	int mapPhysicalToLogical(int physical);
	boolean isIdentityMapping();
}
