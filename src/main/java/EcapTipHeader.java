// Triple-In-line Pin Header
// male or female (THSS)

class EcapTipHeader extends EcapDipHeader
{
static final int PINTEXT=1;
static final int PIN1CONTRAST=2;
static final int PINPOPUPTEXT=4;

public EcapTipHeader(MuiInputee pno,double dim,
	int ps,							// total pins of header
	int pd								// pin pitch
) { this(pno,dim,ps,pd,0); }

public EcapTipHeader(MuiInputee pno,double dim,
	int ps,							// total pins of header
	int pd,								// pin pitch
	int mask							// see PIN constants
){
	// Three rows of the DIP header. The mask takes the PIN bits, combined by OR.
	super(3,pno,dim,ps,pd,mask);			// three rows
}

}
