// Single-In-line Pin HEADER (SIP header)
// Thru-hole (through hole header)
// male or female (SIP socket, THSS)

class EcapSipHeader extends EcapDipHeader
{
static final int PINTEXT=1;
static final int PIN1CONTRAST=2;
static final int PINPOPUPTEXT=4;

public EcapSipHeader(MuiInputee pno,double dim,
	int ps,							// total pins of header
	int pd								// pin pitch
) { this(pno,dim,ps,pd,0); }

public EcapSipHeader(MuiInputee pno,double dim,
	int ps,							// total pins of header
	int pd,								// pin pitch
	int mask							// see PIN constants
){
	// A single row of the DIP header. Mask bits combine, e.g. PINTEXT|PIN1CONTRAST = 3.
	super(1,pno,dim,ps,pd,mask);			// one row
}

}
