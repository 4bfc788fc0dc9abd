// Stand-in for the BCM management software's wizard instance, written from QW's calls.
package appengine;

import java.io.Serializable;

import vmis.VMIS;

/**
 * WizardInstance carries one wizard's login and its VMIS session to the wizard servlet.
 */
public class WizardInstance implements Serializable {

    public String server;
    public String username;
    public String password;
    public VMIS vmis;
    private final int instance;
    private final String name;
    private boolean quick_start = false;

    public WizardInstance(int instance, String name, String server, String username, String password) {
        this.instance = instance;
        this.name = name;
        this.server = server;
        this.username = username;
        this.password = password;
    }

    public void setQuickStart(boolean quick_start) {
        this.quick_start = quick_start;
    }
}
