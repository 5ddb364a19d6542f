/**
 * Rotates buffer indices by offset modulo buffers; for example, with 4 buffers and offset 1,
 * logical 3 maps to physical 0, and physical 0 maps back to 3. With zero buffers, indices pass
 * through unchanged.
 */
class ImageMapBfRotate implements ImageMapBf {
private int buffers;
private int offset;
public ImageMapBfRotate(int buffers,int offset){
	this.buffers=buffers;
	this.offset=offset;
}
public int mapLogicalToPhysical(int logical){
	if(buffers==0) return logical;
	int l=logical+offset;
	if(l<0)
		l+=buffers;
	return l%buffers;
}
public int mapPhysicalToLogical(int phys){
	if(buffers==0) return phys;
	int p=phys-offset;
	if(p<0)
		p+=buffers;
	return p%buffers;
}
public boolean isIdentityMapping() {
	return offset==0;
	}
public int getOffset() {
	return offset;
}
}
