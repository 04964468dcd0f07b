/*
 * Implements the shell command jasmine:output-properties as an iPOJO component. execute runs
 * doExecute, which asks the required JasmineProbeManager for the property descriptions of the -t
 * output type. It then prints a header and one line per description to standard output. A null
 * list is reported as an invalid type, and exceptions are logged. Field access goes through
 * getter/setter pairs that switch to the InstanceManager's onGet/onSet once _setInstanceManager
 * has registered a field.
 */
package org.ow2.jasmine.probe.shell;

import java.util.List;
import java.util.Set;

import org.apache.felix.gogo.commands.Action;
import org.apache.felix.gogo.commands.Command;
import org.apache.felix.gogo.commands.Option;
import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.HandlerDeclaration;
import org.apache.felix.ipojo.annotations.Requires;
import org.apache.felix.service.command.CommandSession;
import org.ow2.jasmine.probe.JasmineProbeManager;
import org.ow2.jasmine.probe.JasminePropertyInfo;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * CLI "output-properties".
 * Display output Properties for a given type.
 */
@Command(scope = "jasmine", name = "output-properties", description = "List properties for the given output type. Mandatory properties are flagged by an *")
@Component
@HandlerDeclaration("<sh:command xmlns:sh='org.ow2.shelbie'/>")
public class OutputProperties implements Action, Pojo {

    /**
     * Returns the injected manager, or the value from onGet when the field is intercepted, so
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
     * Writes the field directly, or through onSet once probeManagerIntercepted is set.
     */
    void setProbeManager(JasmineProbeManager pProbeManager) {
        if (!this.probeManagerIntercepted) {
            this.probeManager = pProbeManager;
        } else {
                this.instanceManager.onSet(this, "probeManager", pProbeManager);
       }
    }

     /**
     * Output Type.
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
    * Default constructor.
    */
    public OutputProperties() {
        // Passing null leaves both field flags and the method flag false.
        this(null);
    } 

  private OutputProperties(InstanceManager im) {
      // The flags are decided first so that both setters below route to the field or to onSet. The
      // setters then reset the manager and the type to null.
      this._setInstanceManager(im);    
      this.setProbeManager(null);
	this.setType(null);
    }

/**
 * The shell calls this method. When it is registered, doExecute runs between onEntry and onExit,
 * and a throwable is reported to onError and then rethrown. The key string must match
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
     * The -t value is passed unchanged. A null list is treated as an unknown type. An empty list
     * prints nothing at all, not even the header.
     */
    private Object doExecute(CommandSession commandSession) {
        logger.debug("", new Object[] {});
        try {
            List<JasminePropertyInfo> lst = getProbeManager().getOutputPropertyInfos(getType());
            if (lst == null) {
                logger.error("Invalid type " + getType(), new Object[] {}); 
                return null;
            }
            if (!lst.isEmpty()) {
                // The header tells the reader that entries marked * are mandatory. Each
                // JasminePropertyInfo then follows as its toString on its own line.
                System.out.println("The properties flagged with * are mandatory:");
                for (JasminePropertyInfo prop : lst) {
                    System.out.println(prop.toString());
                }
            }
        } catch (Exception e) {
            // Exceptions from the manager or from printing are logged with the exception, and the
            // command still returns null.
            logger.error("output-properties failed", new Object[] {e});
        }
        return null;
    }

    /**
     * Marks the two fields and the execute method as intercepted when they are registered. It does
     * nothing for a null manager, and a null registered set leaves its flags false.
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
     * Required by the shell and passed straight to getOutputPropertyInfos.
     */
    @Option(name = "-t", aliases = {"--type"}, description = "Output Type", required = true, multiValued = false)
    private String type;

   /**
    * Assigned only in _setInstanceManager, and used only when a flag is true.
    */
   private InstanceManager instanceManager;
    private boolean executeIntercepted;
    private boolean typeIntercepted;
    private boolean probeManagerIntercepted;
}
