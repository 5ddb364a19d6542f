import java.io.Serializable;

class PIXCIDXXVarian2520State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

/**
 * Panels store and take copies of this state, so a panel and the keeper never hold the same
 * instance.
 */
public Object clone() {
    try {return super.clone();} // shallow copy
    catch (CloneNotSupportedException exc) {throw new InternalError();} 
    // this should never happen since we're cloneable 
    }
}
