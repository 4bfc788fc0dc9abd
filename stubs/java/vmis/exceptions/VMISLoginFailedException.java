// Stand-in for the BCM management library's login refusal, written from QW's calls.
package vmis.exceptions;

/**
 * VMISLoginFailedException is thrown when the BCM refuses the username and password.
 */
public class VMISLoginFailedException extends VMISException {

    public VMISLoginFailedException(String message) {
        super(message);
    }
}
