// Stand-in for the BCM management library's refused value, written from QW's calls.
package vmis.exceptions;

/**
 * VMISInvalidSelectionException is thrown when a node refuses a value, with the node's reason.
 */
public class VMISInvalidSelectionException extends VMISException {

    private final String rejection_reason;

    public VMISInvalidSelectionException(String reason) {
        super(reason);
        rejection_reason = reason;
    }

    public String getRejectionReason() {
        return rejection_reason;
    }
}
