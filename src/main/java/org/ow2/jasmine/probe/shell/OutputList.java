/*
 * Implements the shell command jasmine:output-list as an iPOJO component and prints outputs from
 * the required JasmineProbeManager to standard output. Without a name argument, it lists every
 * output, optionally keeping only those whose type equals -t. With -v it prints each output's
 * toLine form, and otherwise only its name. With a name, it prints that one output's toString.
 * Field reads and writes go through accessor pairs that switch to the InstanceManager's
 * onGet/onSet for registered fields, and errors are logged, not thrown.
 */
package org.ow2.jasmine.probe.shell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.felix.gogo.commands.Action;
import org.apache.felix.gogo.commands.Argument;
import org.apache.felix.gogo.commands.Command;
import org.apache.felix.gogo.commands.Option;
import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.HandlerDeclaration;
import org.apache.felix.ipojo.annotations.Requires;
import org.apache.felix.service.command.CommandSession;
import org.ow2.jasmine.probe.JasmineOutput;
import org.ow2.jasmine.probe.JasmineProbeManager;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Implements CLI "output-list".
 * <br>
 * List outputs, or show the output with the given name.
 */
@Command(scope = "jasmine", name = "output-list", description = "List JASMINe outputs")
@Component
@HandlerDeclaration("<sh:command xmlns:sh='org.ow2.shelbie'/>")
public class  OutputList implements Action, Pojo {

    /**
     * Returns the injected manager, or the intercepted value from onGet once the field is
     * registered.
     */
    JasmineProbeManager getProbeManager() {
        if (!this.probeManagerIntercepted) {
            return this.probeManager;
        } else {
            return (JasmineProbeManager) this.instanceManager.onGet(this, "probeManager");
        }
    }

    void setProbeManager(JasmineProbeManager pProbeManager) {
        if (!this.probeManagerIntercepted) {
            this.probeManager = pProbeManager;
        } else {
                this.instanceManager.onSet(this, "probeManager", pProbeManager);
       }
    }

    /**
     * Output Name (optional).
     */
   String getName() {
        if (!this.nameIntercepted) {
            return this.name;
        } else {
            return (String) this.instanceManager.onGet(this, "name");        
	}
    }

    void setName(String pName) {
        if (!this.nameIntercepted) {
            this.name = pName;
        } else {
                this.instanceManager.onSet(this, "name", pName);
       }    }

    /**
     * Output Type (optional).
     */
    String getType() {
        if (!this.typeIntercepted) {
            return this.type;
        } else {
            return (String) this.instanceManager.onGet(this, "type");        
	}
    }

    void setType(String pType) {
        if (!this.typeIntercepted) {
            this.type = pType;
        } else {
                this.instanceManager.onSet(this, "type", pType);
       }    }
    
    
    /**
     * Show details of each output.
     */
    Boolean getVerbose() {
        // doExecute unboxes this value. The private constructor starts it at false, so without -v
        // only names are printed.
        if (!this.verboseIntercepted) {
            return this.verbose;
        } else {
            return (Boolean) this.instanceManager.onGet(this, "verbose");        
	}
    }

    void setVerbose(Boolean pVerbose) {
        if (!this.verboseIntercepted) {
            this.verbose = pVerbose;
        } else {
                this.instanceManager.onSet(this, "verbose", pVerbose);
       }
    }

 /**
    * Default constructor.
    */
    public OutputList() {
        // With no instance manager, every accessor uses its plain field.
        this(null);
    } 

  private OutputList(InstanceManager im) {
      // The interception flags come first so that the three setters below go to the right place.
      // Together the setters give a null manager, no type filter and verbose off.
      this._setInstanceManager(im);    
      this.setProbeManager(null);
	this.setType(null);
	this.setVerbose(false);
    }

/**
 * The shell calls this method. If it is registered, doExecute runs between onEntry and onExit, or
 * onError is called before the throwable is rethrown. The key string must match the one tested in
 * _setInstanceManager.
 */
public Object execute(CommandSession session) {
        if (! this.executeIntercepted) {
            return doExecute(session);
        } else {
            try {
                this.instanceManager.onEntry(this, "execute$org_apache_felix_service_command_CommandSession", new Object[] {session});
                Object retval = doExecute(session);
                this.instanceManager.onExit(this, "execute$org_apache_felix_service_command_CommandSession", retval);
                return retval;
            } catch (Throwable throwable) {
                this.instanceManager.onError(this, "execute$org_apache_felix_service_command_CommandSession", throwable);
                throw throwable;
            }
        }
    }

/**
 * The presence of the name argument chooses between a listing and a single lookup, and every
 * exception is logged rather than propagated.
 */
private Object doExecute(CommandSession commandSession) {
        logger.debug("", new Object[] {});
        try {
            JasmineOutput jOut = null;
            Collection<JasmineOutput> jOuts = null;
            // Case 1: name not given: return the outputs list
             if (getName() == null) {
                jOuts = getProbeManager().getOutputs();
                // -t keeps only the outputs of that type.
                if (getType() != null) {
                    // Filters a new ArrayList, so removeIf never changes the collection returned
                    // by getOutputs.
                    jOuts = new ArrayList<JasmineOutput>(jOuts);
                    // Keeps only exact type matches. An output whose type is null is dropped,
                    // because equals(null) is false.
                    jOuts.removeIf(outp -> !getType().equals(outp.getType()));
                }
                // An empty result, whether from no outputs or from no match, is logged as an error
                // and nothing is printed.
                if (jOuts.isEmpty()) {
                    String typeStr = "";
                    String errStr = "There are no JasmineOutputs"; 
                    // With -t the message names the type, e.g. "-t foo" gives "There are no
                    // JasmineOutputs of type foo".
                    if (getType() != null) typeStr = " of type "+getType();
                    errStr += typeStr; 
                    logger.error(errStr, new Object[] {});
                    return null;
                }
                for (JasmineOutput outp : jOuts) {
                    // Prints one line per output, in the order the collection yields them.
                    if (getVerbose().booleanValue()) {
                        System.out.println(outp.toLine());
                    } else {
                        System.out.println(outp.getName());
                    }
                }
            } // Case 2: name is given: return the single output
            else {
                // With a name given, -t and -v are ignored. An exception from the lookup or the
                // print ends in the catch below.
                jOut = getProbeManager().getOutput(getName());
                System.out.println(jOut.toString());    
            }
        } catch (Exception e) {
            logger.error("output-list failed: ", new Object[] {e});
        }
        return null;
    }

    /**
     * Flags each registered field and the execute method. It returns immediately for a null
     * manager, and a null registered set leaves its flags false.
     */
    private void _setInstanceManager(InstanceManager im) {
        if (im == null) {
            return;
        }
        this.instanceManager = im;
        Set registredFields = this.instanceManager.getRegistredFields();
        if (registredFields != null) {
            if (registredFields.contains("probeManager")) {
                this.probeManagerIntercepted = true;
            }
            if (registredFields.contains("verbose")) {
                this.verboseIntercepted = true;
            }
            if (registredFields.contains("name")) {
                this.nameIntercepted = true;
            }
            if (registredFields.contains("type")) {
                this.typeIntercepted = true;
            }
        }
        Set registredMethods = this.instanceManager.getRegistredMethods();
        if (registredMethods != null
                && registredMethods.contains("execute$org_apache_felix_service_command_CommandSession")) {
            this.executeIntercepted = true;
        }
    }

    /**
     * Required by Pojo. It returns null when the instance was built through the public
     * constructor.
     */
    public ComponentInstance getComponentInstance() {
        return this.instanceManager;
    }


    protected static Log logger = LogFactory.getLog(Util.class);

    /* Inner Fields */

    @Requires
    JasmineProbeManager probeManager;

    /**
     * Optional. Its presence switches doExecute from listing to a single lookup.
     */
    @Argument(index = 0, name = "name", description = "Output Name", required = false, multiValued = false)
    private String name;

    /**
     * Applies only to the listing case.
     */
    @Option(name = "-t", aliases = {"--type"}, description = "Output Type", required = false, multiValued = false)
    private String type;
    
    /**
     * Boolean flag. The private constructor initialises it to false before any option is applied.
     */
    @Option(name = "-v", aliases = {"--verbose"}, description = "If true, print details about outputs", required = false, multiValued = false)
    private Boolean verbose;


   /**
    * Used only when an interception flag is true.
    */
   private InstanceManager instanceManager;
    /**
     * When true, execute is wrapped by the instance manager's callbacks.
     */
    private boolean executeIntercepted;
    private boolean verboseIntercepted;
    private boolean typeIntercepted;
    private boolean nameIntercepted;
    private boolean probeManagerIntercepted;
}
