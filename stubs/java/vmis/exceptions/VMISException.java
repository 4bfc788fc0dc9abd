// Stand-in for the BCM management library's base exception, written from QW's calls.
package vmis.exceptions;

/**
 * VMISException is thrown when the BCM's management store can't be reached or read.
 */
public class VMISException extends Exception {

    public VMISException(String message) {
        super(message);
    }
}
