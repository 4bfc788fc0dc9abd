// Stand-in for the BCM management library's path helper, written from QW's calls.
package vmis;

import java.util.Arrays;

/**
 * AMISplaceholder prepares path element arrays for the fields below a node.
 */
public class AMISplaceholder {

    /**
     * Returns a copy of the elements with n more trailing slots.
     */
    public static String[] prepareInObjArray(String[] elements, int n) {
        return Arrays.copyOf(elements, elements.length + n);
    }
}
