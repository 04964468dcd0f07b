/*
 * A plain mutable bean for one output: a name, a type and a property map, set with no checks.
 * toLine renders it on one line and toString renders one item a line. The manager stores copies of
 * these beans, and the shell tests compare both renderings word for word.
 */
package org.ow2.jasmine.probe;

import java.util.Map;

/**
 * A probe output: a named destination of a given type, with its key=value properties.
 */
public class JasmineOutput {

    /**
     * Output name, unique within the probe manager.
     */
    private String name;

    /**
     * Output type, one of those the probe manager knows.
     */
    private String type;

    /**
     * Output properties, property name to value.
     */
    private Map<String, String> properties;

    /**
     * @return the output name
     */
    public String getName() {
        return name;
    }

    /**
     * @param pName the output name
     */
    public void setName(String pName) {
        name = pName;
    }

    /**
     * @return the output type
     */
    public String getType() {
        return type;
    }

    /**
     * @param pType the output type
     */
    public void setType(String pType) {
        type = pType;
    }

    /**
     * @return the output properties
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * @param pProperties the output properties
     */
    public void setProperties(Map<String, String> pProperties) {
        properties = pProperties;
    }

    /**
     * @return the output on one line: its name, its type and its properties
     */
    public String toLine() {
        // The map's own toString gives the braces, so this reads "c1 (type=console) {}" or "f1
        // (type=file) {path=probe.log}". A null map prints as null.
        return name + " (type=" + type + ") " + properties;
    }

    /**
     * @return the full description of the output, one item a line
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Output ").append(name).append("\n");
        sb.append("  type: ").append(type);
        // With a null map only the name and type lines appear. Properties follow in the map's
        // iteration order, two spaces in, with no final newline. For example: "Output f1\n  type:
        // file\n  path: probe.log".
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                sb.append("\n  ").append(property.getKey()).append(": ").append(property.getValue());
            }
        }
        return sb.toString();
    }
}
