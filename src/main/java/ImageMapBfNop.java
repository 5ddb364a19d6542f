/* buffer map nop */
class ImageMapBfNop implements ImageMapBf {
/**
 * Both directions return their input unchanged, so the mapping is the identity.
 */
public int mapLogicalToPhysical(int logical){
	return logical;
}
public int mapPhysicalToLogical(int physical){
	return physical;
}
public boolean isIdentityMapping() {
	return true;
	}
}
