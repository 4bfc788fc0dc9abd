/*
 * Runs a console wizard that reads and edits first-time settings through the VMIS connection held
 * in a WizardInstance, then posts that instance to a local HTTP servlet. main keeps calling the
 * constructor until login succeeds. The constructor gathers the LAN and WAN paths and seeds
 * default values. runWizard then loops on page_handler, which clears the screen, prints one page,
 * pads the console and reads one command. On pages 1 to 3 printPageData rebuilds
 * current_data_info, so a row number typed at a prompt maps to a data path and node type that
 * doModify and doSelection write to. All printers share lines_printed so that each screen can be
 * padded to LINES_ON_CONSOLE rows.
 */
package cmdline;

import appengine.WizardInstance;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import vmis.AMISplaceholder;
import vmis.ConfigureInfo;
import vmis.VMIS;
import vmis.base.CONST;
import vmis.exceptions.VMISException;
import vmis.exceptions.VMISInvalidSelectionException;
import vmis.exceptions.VMISLoginFailedException;
import vmis.nodes.VMISbasenode;

/**
 * QW is the command line version of the Quick Start Wizard. It shows the first time
 * settings page by page on a text console and posts them to the wizard servlet on apply.
 */

public class QW {

    /**
     * Number of the Summary page, which is also the upper bound for Next. Apply is offered only on
     * this page, and Modify is hidden there.
     */
    private final static int LAST_PAGE = 4;

    /**
     * Each row holds the path segments returned by VMIS_GetChildren plus two trailing slots.
     * Before each read the code overwrites the last two slots with a section name and a field
     * name, so one array serves every field of that interface.
     */
    private String[][] LANS = null;
    /**
     * Same layout as LANS, but the section slot is W500LanSummary and four fields are read per
     * interface.
     */
    private String[][] WANS = null;
    /**
     * Written into the Apply post. The constructor replaces these defaults only when both the
     * username and the password it receives are non-empty.
     */
    private String userid = "supervisor";
    private String userpwd = "visor";
    private boolean TimeZone_update = false;
    private boolean Region_update = false;

    //
    // Console related static data
    //
    private static final String WIZARD_NAME    = "Command Line Quick Start Wizard" ;
    private static final String LEFT_BUFFER    = "   " ;
    /**
     * Screens are padded to this height. Each padding step prints LINES_ON_CONSOLE - lines_printed
     * - 1 blank lines, which leaves one row for the prompt.
     */
    private static final int LINES_ON_CONSOLE  = 25 ;
    /**
     * Maximum number of bytes taken by one System.in.read. Longer input stays in the stream until
     * the next page header skips the available bytes.
     */
    private static final int BUFFER_LENGTH     = 70 ;
    /**
     * Rows already printed on the current screen. PrintPageHeader resets it to 3, the page
     * printers add their own rows, and each padding step sets it to 24.
     */
    private int lines_printed = 0;

    /**
     * Runs from 1 to LAST_PAGE once runWizard starts. printPageData throws for any other value.
     */
    private int      Current_Page          = -1 ;
    /**
     * Row number typed directly at the main prompt. doModify uses it once and resets it to -1, so
     * the next Modify prompts again.
     */
    private int      next_modify_selection = -1;

    //
    // instance of the wizard
    //
    WizardInstance wi = null ;

    //
    // main output management data: for each numbered row, the data path and its node type
    //
    private String[][] current_data_info = null ;


    /* Print the command line wizard's top banner, will be followed by other banners */
    private static void PrintPageHeader() {
        // Banner used before any page exists, and by printTitledPageHeader for a page number it
        // does not know.
        System.out.print("\n"+WIZARD_NAME+" - Initializing" +"\n");
    }


    /**
     * Prints a blank line, the title line and another blank line, which is why lines_printed
     * restarts at 3.
     */
    private void PrintPageHeader(String page_banner) {
        System.out.print("\n"+WIZARD_NAME) ;
        if (null!=page_banner) {
            System.out.print(" - "+page_banner);
        }
        System.out.println("\n");

        // flush input
        try {
            // Discards keystrokes typed ahead, so leftover input from the previous prompt cannot
            // answer the next one.
            System.in.skip(System.in.available());
        } catch (IOException e) {/* ignore any skip errors */}
        lines_printed = 3 ;
    }


    private static void InputProblemQuit() {
        System.out.println("Problem reading input.");
        Quit() ;
    }


    /**
     * Every exit path goes through here, so the process ends with status 0 even after an error.
     */
    private static void Quit() {
        System.out.println("\n");
        System.exit(0);
    }


    /**
     * All page text is indented by LEFT_BUFFER so it lines up with the prompts printed through
     * printBlankChars.
     */
    private static void BufferPrintln(String s) {
        BufferPrint(s);
        System.out.println("");
    }

    private static void BufferPrint(String s) {
        System.out.print(LEFT_BUFFER+s);
    }

    /**
     * Logs into the BCM, prompting for new credentials while the login fails,
     * and then runs the wizard.
     *
     * @param args     not used.
     */

    public static void main(String[] args) {
        PrintPageHeader();
        try {

            //
            // Login or quit if login failure
            //
            QW qw = null;
            // The first attempt uses these defaults without prompting. The user is asked for
            // credentials only after a login fails.
            String username = "supervisor"; 
            String password = "visor";
            byte[] buffer = new byte[BUFFER_LENGTH];
            boolean done = false;
            boolean success = false ;
            // The first failure goes straight to the credential prompt. Each later failure first
            // asks whether to continue.
            boolean first_pwd_attempt = true;

            // Only VMISLoginFailedException keeps this loop going. Any other VMISException leaves
            // through the outer catch and ends the program.
            while (!done) {
                try {
                    qw = new QW( username, password ) ;
                    done = true ;
                    success = true ;
                } catch (VMISLoginFailedException coe) {

                    //
                    // After a failed retry ask whether to continue or quit.
                    //
                    if ( first_pwd_attempt==false ) {
                        BufferPrintln("Login failed.\n");
                        boolean retry = false ;
                        while (!retry) {
                            byte ch = 0 ;
                            BufferPrint("Continue? (y/n): ");
                            // A read that returns 0 or -1, as at end of input, counts as 'n'. A
                            // closed input therefore quits instead of looping forever.
                            if ( 1<=System.in.read(buffer)) {
                                ch = buffer[0] ;
                            } else {
                                ch = 'n' ;
                            }
                            if ( 'y' == ch || 'Y' == ch ) {
                                retry = true ;
                            } else if ( 'n' == ch || 'N' == ch ) {
                                retry = true ;
                                Quit();
                            } else {
                                // Any other key prints blank lines and asks again.
                                System.out.print("\n\n");
                            }
                        }
                        PrintPageHeader();
                    } else {
                        first_pwd_attempt = false ;
                    }

                    //
                    // Reinit login
                    //
                    BufferPrint("Username: ") ;
                    // Up to BUFFER_LENGTH bytes are read, and len-2 drops the two-byte line
                    // ending. A len of at least 3 therefore means one or more characters were
                    // typed. For example, "admin" followed by CR LF gives len 7 and the username
                    // "admin". Shorter input sets the username to "" and skips the password
                    // prompt, so the previous password is kept.
                    int len = System.in.read(buffer);
                    if ( 3<=len ) {
                        username = new String( buffer, 0, len-2 );
                        BufferPrint("Password: ") ;
                        len = System.in.read(buffer);
                        // Moves to a fresh line after the password entry.
                        System.out.println("")  ;// throw away password input followed by one \n
                        if ( 3<=len ) {
                            password = new String( buffer, 0, len-2 );
                        } else {
                            password = "" ;
                        }
                    } else {
                        username = "" ;
                    }
                }
            }

            //
            // Attempt to run the wizard
            //
            if ( null != qw && success==true) {
                qw.runWizard() ;
            }
            return ;
        } catch (VMISException ite) {
            // Handles failures other than login, such as those raised while reading settings. The
            // message is shown, and the five-second pause leaves time to read it before the
            // program exits.
            System.out.println("");
            System.out.println("Error: "+ite.getMessage());
            System.out.println("");
            try { Thread.sleep(5000);} catch(Exception e){}

            log_exception( ite ) ;

            Quit() ;
        } catch (Exception e) {
            // Any other failure, including IOException from System.in, is logged and then reported
            // as an input problem.
            log_exception( e ) ;
            
            InputProblemQuit();
        }
    }

    /**
     * Appends the stack trace to a fixed file because the stream is opened in append mode. Any
     * failure while logging is swallowed, so the caller still reaches its Quit call.
     */
    private static void log_exception( Exception e ) {
        try {
            FileOutputStream error_file = new FileOutputStream( "C:\\Program Files\\Example Corp\\Unified Manager\\java\\QW_error.txt", true );
            PrintWriter error_writer = new PrintWriter( error_file, true );
            e.printStackTrace( error_writer);
            error_writer.close();
            error_file.close();
        } catch (Exception errexp) {}
    }


    /**
     * QW Constructor opens a communication to the BCM and obtains
     * the required QW settings.
     *
     * @param username     user login string.
     * @param password     user login pwd.
     *
     * @exception VMISException
     */
    public QW( String username, String password ) throws VMISException {

        // main depends on this constructor throwing VMISLoginFailedException for bad credentials,
        // which lets it prompt again.
        wi = new WizardInstance( 1, WIZARD_NAME, "127.0.0.1", username, password); 
 
        // An empty username or password keeps the default credentials for the Apply post.
        if ( 0 != username.length()  && 0 != password.length() ) {
            userid  = username ;
            userpwd = password ;
        }
        
        wi.setQuickStart( true ) ;
        // wi.vmis must be set here, before any data access, because every page and the summary
        // read through it.
        wi.vmis = new VMIS( wi.server, wi.username, wi.password ) ;
        
        
        // A null result is treated as having no LAN interfaces, which leaves page 2 without LAN
        // rows.
        LANS = wi.vmis.VMIS_GetChildren("Resources|LAN", "GenPageNode");
        if ( null==LANS ) {
            LANS = new String[0][] ;
        }
        for (int i=0 ; i < LANS.length ; i++) {
            // The row is rebuilt so that its last two indexes can be overwritten. The next lines
            // write the section and field names there and read each field once. The values read
            // are discarded.
            LANS[i] = AMISplaceholder.prepareInObjArray(LANS[i], 2);
            LANS[i][LANS[i].length - 2] = "Resources";
            LANS[i][LANS[i].length - 1] = "IPAddr";
            wi.vmis.VMIS_GetValue(LANS[i], "GenDataNode" );
            LANS[i][LANS[i].length - 1] = "IPMask";
            wi.vmis.VMIS_GetValue(LANS[i], "GenDataNode" );
        }
        
        WANS = wi.vmis.VMIS_GetChildren("Resources|WAN", "GenPageNode");
        if ( null == WANS) {
            WANS = new String[0][] ;
        }
            // WAN rows are read the same way, with the W500LanSummary section and four fields:
            // IPAddr, IPMask, IfType and L2Proto.
            for (int i=0;i < WANS.length;i++) {
            WANS[i] = AMISplaceholder.prepareInObjArray(WANS[i], 2);
            WANS[i][WANS[i].length - 2] = "W500LanSummary";
            WANS[i][WANS[i].length - 1] = "IPAddr";
            wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
            WANS[i][WANS[i].length - 1] = "IPMask";
            wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
            WANS[i][WANS[i].length - 1] = "IfType";
            wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
            WANS[i][WANS[i].length - 1] = "L2Proto";
            wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
        }

        //
        // System Identification
        //
        String hostname = wi.vmis.VMIS_GetValue("System|Identification|Info|Name", "GenDataNode");
        wi.vmis.VMIS_SetValue("System|Identification|Info|Name", hostname, "GenDataNode");

        //
        // Name and Country
        //
        String region = "North America" ;
        // Country is forced to this region at start, whatever it was before. Zone is derived from
        // the region through CONST.getDefaultTimeZone, and doSelection repeats this pairing
        // whenever Country is changed.
        wi.vmis.VMIS_SetValue("System|Identification|Info|Country", region, "GenDataNode");
        wi.vmis.VMIS_SetValue("System|Identification|Info|Zone", 
                          CONST.getDefaultTimeZone(region), "GenDataNode");

        //
        // Mobility and carrier protocols
        //
        String mobility = wi.vmis.VMIS_GetValue("NMIS1|CoreSW|Upload|Mobility", "NmisMenuDataNode");
        wi.vmis.VMIS_SetValue("NMIS1|CoreSW|Upload|Mobility", mobility, "NmisMenuDataNode");
        String carrier = wi.vmis.VMIS_GetValue("NMIS1|CoreSW|Upload|Carrier", "NmisMenuDataNode");
        wi.vmis.VMIS_SetValue("NMIS1|CoreSW|Upload|Carrier", carrier, "NmisMenuDataNode");

        //
        // Explicitly set the begin button invocation to 1
        //
        wi.vmis.VMIS_UpdateInvokeCount("NMIS1|CoreSW|Upload", 1, "NmisMenuItemNode" ) ;
        wi.vmis.VMIS_UpdateInvokeCount("System|Logoff|Reboot", 1, "GenMenuItemNode" ) ;

        //
        // Next hop address
        //
        String nexthop = wi.vmis.VMIS_GetValue("Services|WanLinkMgr|PermNailUp|PriNextHop", "GenDataNode");
        wi.vmis.VMIS_SetValue("Services|WanLinkMgr|PermNailUp|PriNextHop",
                              nexthop, "GenDataNode");

        //
        // Set the Apply DS30 Split text to "No"
        //
        wi.vmis.VMIS_SetValue("NMIS1|GenPage|S|ApplyDS30Split", "No", "NmisDataNode");

        //
        // Default the KSU startup parameters
        //
        wi.vmis.VMIS_SetValue("Diagnostics|KSU||Maintenance|Configuration|Startup|Template", "PBX", "GenMenuDataNode");
        wi.vmis.VMIS_SetValue("Diagnostics|KSU||Maintenance|Configuration|Startup|Region", "North America", "GenMenuDataNode");
        wi.vmis.VMIS_SetValue("Diagnostics|KSU||Maintenance|Configuration|Startup|StartDN", "221", "GenMenuDataNode");
        // Sets the invoke count of the startup menu item to 1 so that the seeded values are
        // applied.
        wi.vmis.VMIS_UpdateInvokeCount("Diagnostics|KSU||Maintenance|Configuration|Startup", 1, "GenMenuItemNode" ) ;
    }

    //
    // ---------------------------
    // Wizard runtime methods
    // ---------------------------
    //
    private void runWizard() throws Exception {
        // Starts on page 1. The first command, R)eload, makes page_handler show the main options
        // instead of the modify prompt.
        Current_Page = 1 ;
        String command  = COMMAND_RELOAD;
        boolean quit = false;
        // Each pass sends the previous result back into page_handler. The results are compared
        // ignoring case against the COMMAND_ constants that doMainOptions and page_handler return.
        while ( !quit ) {
            command = page_handler( command ) ;
            if ( 0==COMMAND_CANCEL.compareToIgnoreCase(command) ) {
                quit=true;

            } else if ( 0==COMMAND_APPLY.compareToIgnoreCase(command) ) {

               // Apply also ends the loop, so the wizard exits after a single post.
               quit = true;
                //
                // database post and page forward at apply
                //
                PrintPageHeader( "Applying" );

                // Post in data
                URL xiva_url = new URL("http://127.0.0.1:6800/Programming/Wizards?action=Apply&page=1&load=QW");
                // Posts a Java-serialized body to the local wizard servlet in this fixed order:
                // userid, userpwd, the host string, then the WizardInstance with every value set
                // during the session. The servlet must read them in the same order. writeObject
                // needs wi to be Serializable.
                URLConnection connection = xiva_url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                ObjectOutputStream outstream = new ObjectOutputStream(connection.getOutputStream());
                outstream.writeObject( userid ) ;
                outstream.writeObject( userpwd ) ;
                outstream.writeObject("127.0.0.1");
                outstream.writeObject( wi );
                // The request body is flushed and closed before the response is requested through
                // getInputStream.
                outstream.flush();
                outstream.close();

                // Get response
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                // Each response line is printed after a fixed prefix.
                while (null != (line=rd.readLine()) ) {
                    line = "Results URL is http:// <<BCM IP address>> :6800"+line ;
                    System.out.println( line ) ;
                }
                rd.close();
                connection.getInputStream().close();

                System.out.println("") ;
                System.out.println("The BCM will be rebooted several times." );
                // Pauses ten seconds after the reboot notice before the loop ends.
                Thread.sleep(10000) ;
                BufferPrintln("");
                BufferPrintln("");

            } else if ( 0==COMMAND_BACK.compareToIgnoreCase(command) ) {               
                // Back stops at page 1 and Next stops at LAST_PAGE. Reload and Modify leave the
                // page unchanged, so the same page is redrawn.
                Current_Page -- ;
                if ( 1 > Current_Page ) {
                    Current_Page = 1 ;
                }
            } else if ( 0==COMMAND_NEXT.compareToIgnoreCase(command) ) {               
                Current_Page ++ ;
                if ( LAST_PAGE < Current_Page ) {
                    Current_Page = LAST_PAGE ;
                }
            }
        }
    }

    /**
     * Reads every value again from wi.vmis and counts its rows. With one LAN and one WAN it prints
     * 22 rows including the header, so the padding adds 25-22-1=2 blank lines. When a page runs
     * longer than the screen, the loop adds none.
     */
    private void printSummary() throws VMISException {
        //
        // General
        //
        BufferPrintln("  General" );
        BufferPrintln("    Name                : "+wi.vmis.VMIS_GetValue("System|Identification|Info|Name", "GenDataNode" ));
        BufferPrintln("    Region              : "+wi.vmis.VMIS_GetValue("System|Identification|Info|Country", "GenDataNode" ));
        lines_printed += 3 ;

        //
        // Network
        //
        BufferPrintln("  Network" );
        lines_printed++ ;
        for (int i=0; i<LANS.length ; i++) {                                 
            // Only the field slot is rewritten here. The section slot keeps whatever the
            // constructor or page 2 last wrote, which is Resources for LAN rows and W500LanSummary
            // for WAN rows.
            LANS[i][LANS[i].length - 1] = "IPAddr";
            BufferPrintln("    LAN "+(i+1)+" IP Address    : "+wi.vmis.VMIS_GetValue(LANS[i], "GenDataNode" )) ;
            LANS[i][LANS[i].length - 1] = "IPMask";
            BufferPrintln("    LAN "+(i+1)+" Subnet Mask   : "+wi.vmis.VMIS_GetValue(LANS[i], "GenDataNode" )) ;
            lines_printed += 2 ;
        }
        for (int i=0 ; i < WANS.length ;i++) {
            WANS[i][WANS[i].length-1] = "IPAddr";
            BufferPrintln("    WAN "+(i+1)+" IP Address    : "+wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" )) ;
            WANS[i][WANS[i].length-1] = "IPMask";
            BufferPrintln("    WAN "+(i+1)+" Subnet Mask   : "+wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" )) ;
            WANS[i][WANS[i].length-1] = "L2Proto";
            BufferPrintln("    WAN "+(i+1)+" Link Protocol : "+wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" )) ;
            lines_printed += 3 ;
        }                                                                        
        BufferPrintln("    Next Hop            : "+wi.vmis.VMIS_GetValue("Services|WanLinkMgr|PermNailUp|PriNextHop", "GenDataNode" )) ;
        lines_printed += 1 ;

        //
        // Telephony
        //
        BufferPrintln("  Telephony" );
        BufferPrintln("    Mobility Protocol   : "+wi.vmis.VMIS_GetValue("NMIS1|CoreSW|Upload|Mobility", "NmisMenuDataNode" )) ;
        BufferPrintln("    Carrier Protocol    : "+wi.vmis.VMIS_GetValue("NMIS1|CoreSW|Upload|Carrier", "NmisMenuDataNode" )) ;
        BufferPrintln("    Region              : "+wi.vmis.VMIS_GetValue("Diagnostics|KSU||Maintenance|Configuration|Startup|Region", "GenMenuDataNode" )) ;
        BufferPrintln("    Software Version    : "+wi.vmis.VMIS_GetValue("NMIS1|CoreSW|Upload|Version", "NmisMenuDataNode" )) ;
        BufferPrintln("    Template            : "+wi.vmis.VMIS_GetValue("Diagnostics|KSU||Maintenance|Configuration|Startup|Template", "GenMenuDataNode" )) ;
        BufferPrintln("    Start DN length     : "+wi.vmis.VMIS_GetValue("NMIS1|GenPage|S|StartupDNLength", "NmisDataNode" )) ;
        BufferPrintln("    Start DN            : "+wi.vmis.VMIS_GetValue("Diagnostics|KSU||Maintenance|Configuration|Startup|StartDN", "GenMenuDataNode" )) ;
        BufferPrintln("    3/5 DS30 Split      : "+wi.vmis.VMIS_GetValue("NMIS1|GenPage|S|ApplyDS30Split", "NmisDataNode" )) ;
        lines_printed += 9 ;

        //
        // output blanks to fill the whole console
        //
        int lines_to_print = (LINES_ON_CONSOLE - lines_printed) -1 ;
        for (int lines = 0 ; lines < lines_to_print ; lines++ ) {
            System.out.println("");
        }
        // Marks the screen as full less the prompt row, so the padding in page_handler adds
        // nothing more.
        lines_printed = 24 ;
    }

    /**
     * Picks the banner from Current_Page. Any value outside 1 to LAST_PAGE falls back to the
     * static banner.
     */
    private  void printTitledPageHeader() {
        if ( 1==Current_Page ) {
            PrintPageHeader("General");
        } else if ( 2 == Current_Page ) {
            PrintPageHeader("Network");
        } else if ( 3 == Current_Page ) {
            PrintPageHeader("Telephony");
        }  else if ( LAST_PAGE == Current_Page ) {
            PrintPageHeader("Summary");
        } else {
            PrintPageHeader();
        }
    }


    /**
     * The incoming command is the result of the previous pass. M)odify draws the page and then
     * asks for a row, returning R)eload so the page is redrawn with the new value. Any other
     * command shows the main menu and returns the key the user picked.
     */
    private String page_handler( String command ) throws Exception {
        String nextcommand = COMMAND_CANCEL;
        //
        // print page title, database data read-in and page output
        //
        printTitledPageHeader() ;
        printPageData();

        //
        // output blanks to fill the whole console
        //
        int lines_to_print = (LINES_ON_CONSOLE - lines_printed) -1 ;
        // Pads the remaining rows so the prompt lands on the last console line.
        for (int lines = 0 ; lines < lines_to_print ; lines++ ) {
            System.out.println("");
        }
        lines_printed = 24 ;

        //
        // Input reader called here
        //
        if (0 == COMMAND_MODIFY.compareToIgnoreCase(command) ) {
            doModify();
            nextcommand = COMMAND_RELOAD ;
        } else {
            nextcommand = doMainOptions();
        }
        return nextcommand;
    }


    private void doModify() {

        try {
            int selection = -1;
            //
            // Display page options and prompt users for selection
            //
            if ( 0 < next_modify_selection ) {
                selection = next_modify_selection ;
                next_modify_selection = -1;
            } else {
                printBlankChars( LEFT_BUFFER.length() );
                System.out.print("Modify Value: ");
                byte[] buffer = new byte[BUFFER_LENGTH];
                int len = System.in.read(buffer);
                if ( 0< len ){
                    // len-2 drops the line ending. Input of only one or two bytes leaves no
                    // digits, so parsing throws and "Invalid selection" is shown.
                    selection = Integer.parseInt(new String(buffer, 0, len-2));
                }
            }
            // The pre-decrement turns the 1-based row into an index. Page 1 has two rows, so
            // typing 3 gives index 2, which is out of range and is reported through the same catch
            // as bad numbers.
            if ( 0 > --selection || current_data_info.length <= selection) {
                throw new NumberFormatException();
            }

            //
            // Update database based on selection if it is valid
            //
            doSelection( current_data_info[selection][0], current_data_info[selection][1]) ;
        }
        catch( Exception e ) {

            //
            // Output error and return back to main page
            //
            try {
                BufferPrintln("");
                BufferPrintln("Invalid selection.");
                BufferPrintln("");
                // Pauses so the message stays visible before page_handler redraws the page.
                Thread.sleep(1500);
            } catch(Exception ee){}
        }
    }

    /**
     * While true, choosing a Country option also copies that option into the telephony Region. It
     * turns false for good once the user sets the telephony Region directly.
     */
    private  boolean auto_update_tel_region = true ;

    /**
     * Each string is both a menu label and a return value. doMainOptions matches the letter before
     * ')', and runWizard compares the strings ignoring case.
     */
    private static final String COMMAND_BACK   = "B)ack"   ;
    private static final String COMMAND_NEXT   = "N)ext"   ;
    private static final String COMMAND_CANCEL = "C)ancel" ;
    private static final String COMMAND_APPLY  = "A)pply"  ;
    private static final String COMMAND_RELOAD = "R)eload" ;
    private static final String COMMAND_MODIFY = "M)odify" ;

    /**
     * Clears to a page banner and shows the first descriptor entry from VMIS_GetConfigInfo for the
     * chosen path. For an option list it numbers the options and takes a 1-based choice. Otherwise
     * the typed text is written as it stands.
     */
    private void doSelection( String path, String nodetype ) {                                        

        String[] select_array = null;
        String in_str = null;

        printTitledPageHeader() ;

        try {

            ConfigureInfo config_info = wi.vmis.VMIS_GetConfigInfo(path, nodetype);
            //
            // Output the information descriptor
            //
            BufferPrintln( config_info.get(0));
            BufferPrintln("");
            lines_printed+=2;

            //
            // Output the selection options
            //
            if ( config_info.isOptionList()) {
                select_array = config_info.getTokenizedOptions();
                int i = 0;
                BufferPrintln("  Select an option:");
                for (; i < select_array.length; i++) {
                    BufferPrintln( LEFT_BUFFER+(i+1)+") "+select_array[i]) ;
                }
                // Adds one row per option plus the "Select an option" line.
                lines_printed+=(i+1);
            }

            //
            // output blanks to fill the console (less 1 command line line)
            //
            int lines_to_print = (LINES_ON_CONSOLE - lines_printed) -1 ;
            for (int lines = 0 ; lines < lines_to_print ; lines++ ) {
                System.out.println("");
            }
            lines_printed = 24 ;

            //
            // Output selection prompt
            //
            printBlankChars( LEFT_BUFFER.length() );
            System.out.print("New Value: ");
            byte[] buffer = new byte[BUFFER_LENGTH];
            int bytes_read = System.in.read(buffer);
            // Drops the two-byte line ending. A read shorter than two bytes throws here and is
            // reported by the general catch.
            in_str = new String(buffer, 0, bytes_read-2);

            //
            // When the selection option is a list, validate entry as an integer
            // and if result is within bounds, write to database.
            //
            if (config_info.isOptionList()) {
                // For example, with three options, typing 2 decrements to index 1 and writes
                // select_array[1]. Typing 0 or 4 is rejected through NumberFormatException.
                int select = Integer.parseInt(in_str);
                if (0 > --select || select_array.length <= select) {
                    throw new NumberFormatException();
                }
                wi.vmis.VMIS_SetValue( path, select_array[select], nodetype);
                // Paths are compared ignoring case. Setting the telephony Region directly stops
                // any later copying from Country.
                if ( 0 == "Diagnostics|KSU||Maintenance|Configuration|Startup|Region".compareToIgnoreCase(path) ) {
                    auto_update_tel_region = false ;
                } else if ( 0 == "System|Identification|Info|Country".compareToIgnoreCase(path) ) {
                    // A new Country resets Zone from the stored country value. It also copies the
                    // chosen option into the telephony Region while auto_update_tel_region is
                    // still true.
                    String new_region = wi.vmis.VMIS_GetValue("System|Identification|Info|Country", "GenDataNode" );
                    wi.vmis.VMIS_SetValue( "System|Identification|Info|Zone", CONST.getDefaultTimeZone(new_region), "GenDataNode" );
                    if ( true==auto_update_tel_region ) {
                        wi.vmis.VMIS_SetValue( "Diagnostics|KSU||Maintenance|Configuration|Startup|Region", select_array[select], "GenMenuDataNode");
                    }
                }

            } else {
                // Free text is passed to VMIS_SetValue unchanged.
                wi.vmis.VMIS_SetValue( path, in_str, nodetype);
            }
        } catch (VMISInvalidSelectionException ee) {
            //
            // Output error and return back to main page
            //
            BufferPrintln("");
            // A VMISInvalidSelectionException from any call in the try block is shown with its
            // rejection reason. Other failures are shown with the raw input instead.
            BufferPrintln("Invalid selection: "+ee.getRejectionReason());
            BufferPrintln("");
            try {
                Thread.sleep(1500);
            } catch(Exception e){}
        } catch(Exception e) {
            //
            // Output invalid exception
            //
            BufferPrintln("");
            BufferPrintln("Invalid selection: "+in_str);
            BufferPrintln("");
            try {
                Thread.sleep(1500);
            } catch(Exception ee){}
        }                                                                                                                      
    }

    //
    // Debug printing routine
    //
    private void debugprint(String s)                                                        {

        // Prints the text and then holds the screen for 1.5 seconds so it can be read before the
        // next redraw.
        System.out.println(s);
        try {
            Thread.sleep(1500);
        } catch(Exception ee) {}
    }

    /**
     * Pages 1 to 3 rebuild current_data_info, where index plus one is the number printed beside
     * each editable row. Read-only rows are printed without a number and stay out of the table.
     * The Summary page leaves the table from the last page shown.
     */
    private void printPageData() throws Exception {                                                       

        if (1==Current_Page) {                                      

            //
            // General
            //
            current_data_info = new String[2][2];

            //
            // Name
            //
            current_data_info[0][0] = "System|Identification|Info|Name";
            current_data_info[0][1] = "GenDataNode";
            //
            // Region
            //
            current_data_info[1][0] = "System|Identification|Info|Country";
            current_data_info[1][1] = "GenDataNode";

            BufferPrintln("1) System Name: "+wi.vmis.VMIS_GetValue(current_data_info[0][0], current_data_info[0][1]));
            BufferPrintln("");
            BufferPrintln("2) Region     : "+wi.vmis.VMIS_GetValue(current_data_info[1][0], current_data_info[1][1]));

            BufferPrintln("");
            // Counts three printed rows plus the trailing blank line.
            lines_printed += 4 ;
        } 
        else if (2==Current_Page) {

            //
            // Network
            //
            current_data_info = new String[(LANS.length*2+WANS.length*3+1)][2];
            int next_index = 0;
            int i=0;
            for (;i<LANS.length;i++) {
                BufferPrintln("LAN "+(i+1)+" :");
                // Both trailing slots are set every time, because other methods rewrite the field
                // slot and the section slot may hold a stale name.
                LANS[i][LANS[i].length-2] = "Resources";
                LANS[i][LANS[i].length-1] = "IPAddr";
                String temp_str = wi.vmis.VMIS_GetValue(LANS[i], "GenDataNode" );
                // Stores the path string built from the segments, which doSelection later writes
                // to.
                current_data_info[2*i+0][0] = VMISbasenode.toPathString(LANS[i]);
                current_data_info[2*i+0][1] = "GenDataNode";
                BufferPrintln("   "+(2*i+1)+") IP Address : "+temp_str);
                LANS[i][LANS[i].length-1] = "IPMask";
                temp_str = wi.vmis.VMIS_GetValue(LANS[i], "GenDataNode" );
                current_data_info[2*i+1][0] = VMISbasenode.toPathString(LANS[i]);
                current_data_info[2*i+1][1] = "GenDataNode";
                BufferPrintln("   "+(2*i+2)+") Subnet Mask: "+temp_str);
            }
            next_index=2*i;

            // Counts three rows per LAN: its header and two value rows.
            lines_printed += i*3 ;

            BufferPrintln("");
            for (i = 0 ; i < WANS.length ; i++) {
                BufferPrintln("WAN "+(i+1)+" :");
                WANS[i][WANS[i].length-2] = "W500LanSummary";
                WANS[i][WANS[i].length-1] = "IPAddr";
                String temp_str = wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
                current_data_info[next_index+3*i+0][0] = VMISbasenode.toPathString(WANS[i]);
                current_data_info[next_index+3*i+0][1] = "GenDataNode";
                BufferPrintln("   "+(next_index+3*i+1)+") IP Address    : "+temp_str);
                WANS[i][WANS[i].length-1] = "IPMask";
                temp_str = wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
                current_data_info[next_index+3*i+1][0] = VMISbasenode.toPathString(WANS[i]);
                current_data_info[next_index+3*i+1][1] = "GenDataNode";
                int row_number = (next_index+3*i+2) ;
                BufferPrintln("   "+(row_number)+") Subnet Mask   : "+temp_str);


                WANS[i][WANS[i].length - 1] = "IfType";
                temp_str = wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
                // pad the unnumbered row to line up with two digit labels
                String temp_buf = "   ";
                // row_number is the Subnet Mask row, and the Link Protocol row that follows is
                // row_number+1. From 9 onwards that label has two digits, so the unnumbered Port
                // row gets one more space to stay aligned.
                if ( 9 <= row_number ) {
                    temp_buf+=" ";
                }
                BufferPrintln("   "+temp_buf+"Port          : "+temp_str+" (read-only)");
                WANS[i][WANS[i].length - 1] = "L2Proto";
                temp_str = wi.vmis.VMIS_GetValue(WANS[i], "GenDataNode" );
                row_number = (next_index+3*i+3) ;
                current_data_info[next_index+3*i+2][0] = VMISbasenode.toPathString(WANS[i]);
                current_data_info[next_index+3*i+2][1] = "GenDataNode";
                BufferPrintln("   "+(row_number)+") Link Protocol : "+temp_str);
            }
            // Counts five rows per WAN, the header and four value rows, plus the blank line before
            // the WAN block.
            lines_printed += (i*5)+1 ;
            // Moves next_index past the WAN rows, so the next hop takes the last table row.
            next_index=next_index+3*i;

            BufferPrintln("");
            BufferPrintln("Next Hop Router on Primary Link :");
            current_data_info[next_index][0] = "Services|WanLinkMgr|PermNailUp|PriNextHop";
            current_data_info[next_index][1] = "GenDataNode";
            BufferPrintln("   "+(next_index+1)+") Next Hop      : "+wi.vmis.VMIS_GetValue(current_data_info[next_index][0], current_data_info[next_index][1]));

            // Counts the blank line, the heading and the Next Hop row.
            lines_printed += 3 ;

        } else if (3==Current_Page) {
        

            //
            // Telephony
            //
            current_data_info = new String[7][2];

            //
            // Mobility Protocol
            //
            current_data_info[0][0] = "NMIS1|CoreSW|Upload|Mobility";
            current_data_info[0][1] = "NmisMenuDataNode";
            //
            // Carrier Protocol
            //
            current_data_info[1][0] = "NMIS1|CoreSW|Upload|Carrier";
            current_data_info[1][1] = "NmisMenuDataNode";
            //
            // Region
            //
            current_data_info[2][0] = "Diagnostics|KSU||Maintenance|Configuration|Startup|Region";
            current_data_info[2][1] = "GenMenuDataNode";
            //
            // Template
            //
            current_data_info[3][0] = "Diagnostics|KSU||Maintenance|Configuration|Startup|Template";
            current_data_info[3][1] = "GenMenuDataNode";
            //
            // Startup DN Length 
            //
            current_data_info[4][0] = "NMIS1|GenPage|S|StartupDNLength";
            current_data_info[4][1] = "NmisDataNode";
            //
            // Start DN 
            //
            current_data_info[5][0] = "Diagnostics|KSU||Maintenance|Configuration|Startup|StartDN";
            current_data_info[5][1] = "GenMenuDataNode";
            //
            // 3/5 DS30 split 
            //
            current_data_info[6][0] = "NMIS1|GenPage|S|ApplyDS30Split";
            current_data_info[6][1] = "NmisDataNode";

            BufferPrintln("1) Mobility Protocol : "+wi.vmis.VMIS_GetValue(current_data_info[0][0], current_data_info[0][1]));
            BufferPrintln("");
            BufferPrintln("2) Carrier Protocol  : "+wi.vmis.VMIS_GetValue(current_data_info[1][0], current_data_info[1][1]));
            BufferPrintln("");
            BufferPrintln("3) Region            : "+wi.vmis.VMIS_GetValue(current_data_info[2][0], current_data_info[2][1]));
            BufferPrintln("");

            // Read only value
            BufferPrintln("   Software Version  : "+wi.vmis.VMIS_GetValue("NMIS1|CoreSW|Upload|Version", "NmisMenuDataNode")+" (read-only)");
            BufferPrintln("");
            BufferPrintln("4) Template          : "+wi.vmis.VMIS_GetValue(current_data_info[3][0], current_data_info[3][1]));
            BufferPrintln("");
            BufferPrintln("5) Start DN length   : "+wi.vmis.VMIS_GetValue(current_data_info[4][0], current_data_info[4][1]));
            BufferPrintln("");
            BufferPrintln("6) Start DN          : "+wi.vmis.VMIS_GetValue(current_data_info[5][0], current_data_info[5][1]));
            BufferPrintln("");
            BufferPrintln("7) 3/5 DS30 Split    : "+wi.vmis.VMIS_GetValue(current_data_info[6][0], current_data_info[6][1]));
            BufferPrintln("");

            // Counts eight value rows and eight blank lines.
            lines_printed += 16 ;
        } else if (LAST_PAGE==Current_Page) {
        

            //
            // Summary
            //

            //
            // Local summary that accesses all of the data again by using the VMIS iface
            //
            printSummary();

        } else {
            // This exception leaves runWizard and reaches main's general catch, which logs it and
            // quits.
            throw new Exception("Corrupted page index.");
        }
    }

    /**
     * Prints the command row, with any unavailable command replaced by spaces of the same width so
     * the columns stay fixed. It then reads one line and matches its first byte. The match does
     * not depend on the current page.
     */
    private String doMainOptions() throws IOException {
        //
        // Output the main page selection options
        //
        printBlankChars(LEFT_BUFFER.length());
        //
        // Back command does not exist for page 1
        //
        if ( 1 < Current_Page ) {
            System.out.print(COMMAND_BACK);
        } else {
            printBlankChars( COMMAND_BACK.length() ) ;
        }
        printBlankChars(2);
        //
        // Next command does not exist for last page
        //
        if ( LAST_PAGE > Current_Page ) {
            System.out.print(COMMAND_NEXT);
        } else {
            printBlankChars( COMMAND_NEXT.length() ) ;
        }
        printBlankChars(5);
        //
        // Command does not exist for Summary page
        //
        if ( LAST_PAGE != Current_Page ) {
            System.out.print(COMMAND_MODIFY);
        } else {
            printBlankChars( COMMAND_MODIFY.length() ) ;
        }
        printBlankChars(5);
        System.out.print(COMMAND_CANCEL);
        printBlankChars(2);
        if ( LAST_PAGE == Current_Page ) {
            System.out.print(COMMAND_APPLY);
        } else {
            printBlankChars( COMMAND_APPLY.length() ) ;
        }
        System.out.print("  : ");

        //
        // Read the command
        //
        byte[] buffer = new byte[BUFFER_LENGTH];
        // An empty read keeps 'C', so end of input returns C)ancel.
        byte ch = 'C';
        int bytes_read = System.in.read(buffer);
        if ( 1<=bytes_read) {
            ch = buffer[0] ;
        }

        //
        // Set the default return command
        //
        String cmd = COMMAND_RELOAD;

        //
        // Waiting for command
        //
        if (  'b' == ch || 'B' == ch ) {
            cmd = COMMAND_BACK;
        } else if ( 'n' == ch || 'N' == ch ) {
            cmd = COMMAND_NEXT;
        } else if ( 'm' == ch || 'M' == ch  ) {
            cmd = COMMAND_MODIFY;
        } else if ( 'c' == ch || 'C' == ch  ) {
            cmd = COMMAND_CANCEL;
        } else if ( 'a' == ch || 'A' == ch  ) {
            cmd = COMMAND_APPLY;
        } else {
            try {
                // Any other input is parsed as a row number after dropping the line ending. For
                // example, "5" with CR LF stores 5 and returns M)odify. A zero or negative value
                // makes doModify prompt for a row instead. Non-numeric input keeps R)eload and
                // just redraws the page.
                next_modify_selection = Integer.parseInt( new String(buffer, 0, bytes_read-2) );
                cmd = COMMAND_MODIFY;
            } catch (NumberFormatException nfe) {
                // command remains as reload
            }
        }
        return cmd;
    }

    /**
     * Prints count spaces. Zero or a negative count prints nothing.
     */
    private void printBlankChars( int count ) {
        if ( 0 < count ) {
            for (int j = 0; j < count; j++) {
                System.out.print(" ");
            }
        }
    }
}
