// Stand-in for the BCM management library's store session, written from QW's calls. It logs in
// to the BCM stand-in (bcm.BCMStandIn) and works on its own copy of the store.
package vmis;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import vmis.exceptions.VMISException;
import vmis.exceptions.VMISInvalidSelectionException;
import vmis.exceptions.VMISLoginFailedException;
import vmis.nodes.VMISbasenode;

/**
 * VMIS is a session on the BCM's management store. Values set are kept apart from the store, so
 * that the wizard servlet can write them on Apply. Node types are accepted but not checked.
 */
public class VMIS implements Serializable {

    private final Properties store;
    private final LinkedHashMap<String, String> values_set = new LinkedHashMap<>();
    private final LinkedHashMap<String, Integer> invoke_counts = new LinkedHashMap<>();

    /**
     * Logs in to the BCM at server and gets its store.
     *
     * @exception VMISLoginFailedException when the BCM refuses the login
     * @exception VMISException when the BCM can't be reached
     */
    public VMIS(String server, String username, String password) throws VMISException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server + ":6800/vmis").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            ObjectOutputStream outstream = new ObjectOutputStream(connection.getOutputStream());
            outstream.writeObject(username);
            outstream.writeObject(password);
            outstream.close();
            if (HttpURLConnection.HTTP_FORBIDDEN == connection.getResponseCode()) {
                throw new VMISLoginFailedException("The BCM at " + server + " refused the login of " + username);
            }
            ObjectInputStream instream = new ObjectInputStream(connection.getInputStream());
            store = (Properties) instream.readObject();
            instream.close();
        } catch (IOException | ClassNotFoundException e) {
            throw new VMISException("Cannot reach the BCM at " + server + ": " + e);
        }
    }

    public String VMIS_GetValue(String path, String nodetype) throws VMISException {
        String value = values_set.get(path);
        return null != value ? value : node(path);
    }

    public String VMIS_GetValue(String[] path, String nodetype) throws VMISException {
        return VMIS_GetValue(VMISbasenode.toPathString(path), nodetype);
    }

    /**
     * Sets a node's value, refusing one outside its options or not matching its pattern.
     */
    public void VMIS_SetValue(String path, String value, String nodetype) throws VMISException {
        ConfigureInfo config_info = VMIS_GetConfigInfo(path, nodetype);
        String pattern = store.getProperty(path + ".pattern");
        if ((config_info.isOptionList() && !Arrays.asList(config_info.getTokenizedOptions()).contains(value))
                || (null != pattern && !value.matches(pattern))) {
            throw new VMISInvalidSelectionException(store.getProperty(path + ".reason", "not one of " + config_info.get(1)));
        }
        values_set.put(path, value);
    }

    /**
     * Returns the element paths of the distinct children under path, in order, or null when none.
     */
    public String[][] VMIS_GetChildren(String path, String nodetype) {
        TreeSet<String> children = new TreeSet<>();
        String prefix = path + "|";
        for (String key : store.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                children.add(key.substring(prefix.length()).split("[|.]")[0]);
            }
        }
        if (children.isEmpty()) {
            return null;
        }
        ArrayList<String[]> paths = new ArrayList<>();
        for (String child : children) {
            paths.add((prefix + child).split("\\|", -1));
        }
        return paths.toArray(new String[0][]);
    }

    /**
     * Records how often the menu item at path is to be invoked.
     */
    public void VMIS_UpdateInvokeCount(String path, int count, String nodetype) {
        invoke_counts.put(path, count);
    }

    public ConfigureInfo VMIS_GetConfigInfo(String path, String nodetype) throws VMISException {
        node(path);
        return new ConfigureInfo(store.getProperty(path + ".info"), store.getProperty(path + ".options"));
    }

    /**
     * Returns the values set on this copy, by path, for the wizard servlet to write on Apply.
     */
    public Map<String, String> getValuesSet() {
        return values_set;
    }

    /**
     * Returns how often each menu item is to be invoked, by path.
     */
    public Map<String, Integer> getInvokeCounts() {
        return invoke_counts;
    }

    /**
     * Returns the store's value of the node at path, throwing when the store has no such node.
     */
    private String node(String path) throws VMISException {
        String value = store.getProperty(path);
        if (null == value) {
            throw new VMISException("No node " + path);
        }
        return value;
    }
}
