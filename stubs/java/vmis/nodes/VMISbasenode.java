// Stand-in for the BCM management library's node class, written from QW's calls.
package vmis.nodes;

/**
 * VMISbasenode turns a node's path elements into the store's path string.
 */
public class VMISbasenode {

    public static String toPathString(String[] elements) {
        return String.join("|", elements);
    }
}
