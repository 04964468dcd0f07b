/*
 * Implements the shell command jasmine:output-create as an iPOJO component. execute runs
 * doExecute, which turns each -d key=value into an entry of a new property map. doExecute then
 * builds a JasmineOutput from the name argument, the -t type and that map, and passes it to
 * createOutput on the required JasmineProbeManager. Field access goes through getter/setter pairs
 * that switch to the InstanceManager's onGet/onSet for fields that _setInstanceManager marks as
 * registered. Errors are logged, and doExecute returns null on every path.
 */
package org.ow2.jasmine.probe.shell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Implements CLI "output-create".
 * <br>
 * Create an output.
 */
@Command(scope = "jasmine", name = "output-create", description = "Create a JASMINe output")
@Component
@HandlerDeclaration("<sh:command xmlns:sh='org.ow2.shelbie'/>")
public class  OutputCreate implements Action, Pojo {
    /**
     * Returns the injected manager, or the value from onGet once the field is intercepted, so
     * doExecute uses this getter and not the field.
     */
    JasmineProbeManager getProbeManager() {
        if (!this.probeManagerIntercepted) {
            return this.probeManager;
        } else {
            return (JasmineProbeManager) this.instanceManager.onGet(this, "probeManager");
        }
    }

    /**
     * Writes the field until probeManagerIntercepted is set, and after that it passes the value to
     * onSet.
     */
    void setProbeManager(JasmineProbeManager pProbeManager) {
        if (!this.probeManagerIntercepted) {
            this.probeManager = pProbeManager;
        } else {
                this.instanceManager.onSet(this, "probeManager", pProbeManager);
       }
    }

    /**
     * OutputName (mandatory).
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
     * Output Type (mandatory).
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
     * output properties: -d propName=propValue (optional). <br>
     * Validity is to be checked.
     */
    List getParams() {
        if (!this.paramsIntercepted) {
            return this.params;
        } else {
            return (List) this.instanceManager.onGet(this, "params");        
	}
    }

    void setParams(List params) {
        if (!this.paramsIntercepted) {
            this.params = params;
        } else {
                this.instanceManager.onSet(this, "params", params);
       }
    }

 /**
    * Default constructor.
    */
    public OutputCreate() {
        // Delegates with a null manager, so no flag is set and all fields are used directly.
        this(null);
    } 

  private OutputCreate(InstanceManager im) {
      // The flags must exist before setProbeManager runs, because they choose between the field
      // and onSet.
      this._setInstanceManager(im);    
      this.setProbeManager(null);
    }

/**
 * The shell calls this method. When the method is registered, doExecute is wrapped by onEntry with
 * the session and onExit with the result. If doExecute throws, onError is called and the throwable
 * is rethrown. The key string must match the one checked in _setInstanceManager.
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
     * No existing output is looked up, so the properties contain only what -d supplies.
     */
    private Object doExecute(CommandSession commandSession) {
        logger.debug("", new Object[] {});
        try {
                // Without any -d option the output is created with an empty property map. A key
                // given twice keeps its last value, because put overwrites.
                Map<String, String> params = new HashMap<String, String>();
                if (getParams() != null) {
                        for (String paramStr : (List<String>)getParams()) {
                            if (Util.validParam(paramStr)) {
                                // The entry is split at the first '='. For example, "host=x" gives
                                // name "host" and value "x", and "a=b=c" gives name "a" and value
                                // "b=c".
                                int indexEqual = paramStr.indexOf("=");
                                String pName = paramStr.substring(0, indexEqual);
                                String pValue = paramStr.substring(indexEqual + 1, paramStr.length());
                                params.put(pName, pValue);
                            } else {
                    logger.error("output-create "+getName()+" failed", new Object[] {});
                    logger.error("Wrong properties format for " + paramStr, new Object[] {});
                    logger.error("Expected format is paramName=paramValue", new Object[] {});
                                // Returns before createOutput, so an invalid entry creates
                                // nothing.
                                return null;
                            }                           
                 }
                }
                
                    // The type is taken only from -t, which the shell requires; no default is
                    // applied.
                    JasmineOutput jout = new JasmineOutput();
                    jout.setName(getName());
                    jout.setType(getType());
                    jout.setProperties(params);
                
                    // Any exception raised by createOutput lands in the catch below and is logged
                    // with the output name.
                    getProbeManager().createOutput(jout);
                    logger.info("output-create "+getName()+" successful", new Object[] {});
                            
           
        } catch (Exception e) {
            // Logs the exception and does not rethrow it, so the shell still receives null.
            logger.error("output-create "+getName()+" failed", new Object[] {e});
        }

        return null;
    }

    /**
     * Marks each registered field, and the execute method, as intercepted. It returns immediately
     * for a null manager, and a null registered set leaves its flags false.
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
            if (registredFields.contains("name")) {
                this.nameIntercepted = true;
            }
            if (registredFields.contains("params")) {
                this.paramsIntercepted = true;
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
     * Required by Pojo. It returns null when no instance manager was given.
     */
    public ComponentInstance getComponentInstance() {
        return this.instanceManager;
    }


    protected static Log logger = LogFactory.getLog(Util.class);

    /* Inner Fields */

    @Requires
    JasmineProbeManager probeManager;

    /**
     * Required positional argument that becomes the new output's name.
     */
    @Argument(index = 0, name = "name", description = "Output Name", required = true, multiValued = false)
    private String name;

    /**
     * Required option. Its value is copied unchanged into the new output's type.
     */
    @Option(name = "-t", aliases = {"--type"}, description = "Output Type", required = true, multiValued = false)
    private String type;

    /* Params must be given == as D properties*/
    @Option(name = "-d", aliases = {"--define"}, description = "Specific output properties given in key=value format", required = false, multiValued = true)
    private List<String> params;

   /**
    * Set only by _setInstanceManager. Each intercepted branch depends on it.
    */
   private InstanceManager instanceManager;
    /**
     * When true, execute wraps doExecute with the entry, exit and error callbacks.
     */
    private boolean executeIntercepted;
    private boolean paramsIntercepted;
    private boolean typeIntercepted;
    private boolean nameIntercepted;
    private boolean probeManagerIntercepted;
}
