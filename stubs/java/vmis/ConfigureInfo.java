// Stand-in for the BCM management library's node description, written from QW's calls.
package vmis;

import java.io.Serializable;

/**
 * ConfigureInfo describes a node the user can change: its description, and its option list when
 * the value is chosen from one.
 */
public class ConfigureInfo implements Serializable {

    private final String[] info;

    public ConfigureInfo(String description, String options) {
        info = new String[] { description, options };
    }

    /** Element 0 is the description, element 1 the comma separated option list or null. */
    public String get(int index) {
        return info[index];
    }

    public boolean isOptionList() {
        return null != info[1];
    }

    public String[] getTokenizedOptions() {
        return info[1].split(",");
    }
}
