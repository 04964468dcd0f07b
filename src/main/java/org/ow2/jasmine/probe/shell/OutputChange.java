/*
 * Implements the shell command jasmine:output-change as an iPOJO component. The shell fills name,
 * -t and -d, and then calls execute, which runs doExecute. doExecute fetches the existing output
 * from the required JasmineProbeManager and keeps its type unless -t is given. It then lays each
 * -d key=value over the output's properties and passes a new JasmineOutput to changeOutput. Every
 * field goes through a getter/setter pair, which uses the plain field or the InstanceManager's
 * onGet/onSet depending on the flags that _setInstanceManager sets. Failures are logged, and
 * doExecute returns null on every path.
 */
package org.ow2.jasmine.probe.shell;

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
 * Implements CLI "output-change".
 * Change a JASMINe output.
 */
@Command(scope = "jasmine", name = "output-change", description = "Change a JASMINe output")
@Component
@HandlerDeclaration("<sh:command xmlns:sh='org.ow2.shelbie'/>")
public class OutputChange implements Action, Pojo {

    JasmineProbeManager getProbeManager() {
        if (!this.probeManagerIntercepted) {
            return this.probeManager;
        } else {
            return (JasmineProbeManager) this.instanceManager.onGet(this, "probeManager");
        }
    }

    /**
     * Follows the same rule as the getter. It writes the field directly until
     * probeManagerIntercepted is set, and after that it hands the value to onSet instead.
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
     * Output Type (optional).
     */
    String getType() {
        if (!this.typeIntercepted) {
            return this.type;
        } else {
            return (String) this.instanceManager.onGet(this, "type");        
	}
    }

    /**
     * doExecute calls this when -t was omitted. Storing the copied type back through the setter
     * means the later getType call returns it.
     */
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
    public OutputChange() {
        // Passing null leaves every interception flag false, so an instance built this way reads
        // and writes its fields directly.
        this(null);
    } 

  private OutputChange(InstanceManager im) {
      // This call must run before any setter, because the flags it sets decide whether the
      // setProbeManager call below goes to the field or to onSet.
      this._setInstanceManager(im);    
      this.setProbeManager(null);
    }

/**
 * The shell calls this method. When the instance manager has registered it, doExecute is wrapped
 * by onEntry with the session and onExit with the result. If doExecute throws, onError is called
 * and the throwable is rethrown. The method key string must match the one tested in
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
     * Nothing reaches changeOutput unless the lookup succeeds and every -d entry passes
     * Util.validParam. On either failure the method logs the problem and returns null.
     */
    private Object doExecute(CommandSession commandSession) {
        logger.debug("", new Object[] {});
        JasmineOutput oldOut = null;
        try {
            // Any exception from getOutput is reported as "no output with that name" and ends the
            // command.
            oldOut = getProbeManager().getOutput(getName());
        } catch (Exception e1) {
            logger.error("There is no Jasmineoutput named "+getName(), new Object[] {});
            return null;
        }
        try {
            if(getType()==null) setType(oldOut.getType());
            // The merge starts from the output's current properties. A -d entry therefore adds a
            // key or overrides one, and every key not named keeps its value.
            Map<String, String> params = oldOut.getProperties();
            if (getParams() != null) {
                for (String paramStr : (List<String>)getParams()) {
                    if (Util.validParam(paramStr)) {
                        // The entry is split at the first '=' only. For example, "period=10" gives
                        // name "period" and value "10", and "a=b=c" gives name "a" and value
                        // "b=c".
                        int indexEqual = paramStr.indexOf("=");
                        String pName = paramStr.substring(0, indexEqual);
                        String pValue = paramStr.substring(indexEqual + 1, paramStr.length());
                        params.put(pName, pValue);
                    } else {
                        logger.error("output-change "+getName()+" failed", new Object[] {});
                        logger.error("Wrong properties format for " + paramStr, new Object[] {});
                        logger.error("Expected format is paramName=paramValue", new Object[] {});

                        // One bad entry aborts the whole change, after three log lines that show
                        // the expected paramName=paramValue form.
                        return null;
                    }                           
            }
            }
        
            // The fetched object is not reused. A fresh JasmineOutput carries the name, the
            // resolved type and the merged properties.
            JasmineOutput newOut = new JasmineOutput();
            newOut.setName(getName());
            newOut.setType(getType());
            newOut.setProperties(params);
            
            logger.debug(newOut.toString(), new Object[] {});

            getProbeManager().changeOutput(newOut);
            logger.info("Changing "+getName()+" successful",new Object[] {});
                        
        } catch (Exception e) {
            // Exceptions from changeOutput, or from the merge above, are logged with the exception
            // and not rethrown.
            logger.error("output-change failed", new Object[] {e});
        }

        return null;
    }

    /**
     * Records which fields and which method the instance manager intercepts. It returns at once
     * for a null manager, which is the path the public constructor takes. A null registered set
     * leaves its flags false.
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
     * Required by Pojo. It returns null for an instance built through the public constructor.
     */
    public ComponentInstance getComponentInstance() {
        return this.instanceManager;
    }


    protected static Log logger = LogFactory.getLog(Util.class);

    /* Inner Fields */

    @Requires
    JasmineProbeManager probeManager;

    /**
     * Required positional argument that names the output to change.
     */
    @Argument(index = 0, name = "name", description = "Output Name", required = true, multiValued = false)
    private String name;

    /**
     * Optional. When it is absent, doExecute fills it with the output's current type.
     */
    @Option(name = "-t", aliases = {"--type"}, description = "Output Type", required = false, multiValued = false)
    private String type;

    /* Params must be given == as D properties*/
    @Option(name = "-d", aliases = {"--define"}, description = "Specific output properties given in key=value format", required = false, multiValued = true)
    private List<String> params;

   /**
    * Set only by _setInstanceManager. Every intercepted branch dereferences it.
    */
   private InstanceManager instanceManager;
    /**
     * When true, execute calls the instance manager's entry, exit and error callbacks around
     * doExecute.
     */
    private boolean executeIntercepted;
    private boolean paramsIntercepted;
    private boolean typeIntercepted;
    private boolean nameIntercepted;
    private boolean probeManagerIntercepted;
}
