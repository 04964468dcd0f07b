/*
 * Immutable description of one property of an output type, built in the manager's type table.
 * check reads getName and isMandatory. toString gives a line such as "* path: path of the file the
 * output writes to", whose start the output-properties test looks for.
 */
package org.ow2.jasmine.probe;

/**
 * Describes one property of an output type.
 */
public class JasminePropertyInfo {

    /**
     * Property name.
     */
    private String name;

    /**
     * What the property is for.
     */
    private String description;

    /**
     * True when an output of the type must set this property.
     */
    private boolean mandatory;

    /**
     * @param pName the property name
     * @param pDescription what the property is for
     * @param pMandatory true when an output of the type must set this property
     */
    public JasminePropertyInfo(String pName, String pDescription, boolean pMandatory) {
        name = pName;
        description = pDescription;
        mandatory = pMandatory;
    }

    /**
     * @return the property name
     */
    public String getName() {
        return name;
    }

    /**
     * @return true when an output of the type must set this property
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * @return the property on one line, flagged by a * when it is mandatory
     */
    @Override
    public String toString() {
        // The two-space prefix keeps optional names aligned with the "* " of mandatory ones.
        return (mandatory ? "* " : "  ") + name + ": " + description;
    }
}
