/*
 * Keeps outputs in an insertion-ordered map keyed by name, and guards every use of it with the
 * instance lock. createOutput and changeOutput differ only in whether the name must be absent or
 * present. Both then run check against the fixed type table filled in the constructor, and store a
 * copy. Reads hand back copies too, so the stored beans never leave this class.
 */
package org.ow2.jasmine.probe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the probe's outputs in memory. Known output types: console, with no properties, and
 * file, with one mandatory property, path. Outputs are copied in and out, so a caller's changes
 * reach the stored output only through changeOutput.
 */
public class JasmineProbeManagerImpl implements JasmineProbeManager {

    /**
     * Properties of each known output type.
     */
    private Map<String, List<JasminePropertyInfo>> propertyInfos = new HashMap<String, List<JasminePropertyInfo>>();

    /**
     * Stored outputs by name, in creation order.
     */
    private Map<String, JasmineOutput> outputs = new LinkedHashMap<String, JasmineOutput>();

    /**
     * Registers the known output types.
     */
    public JasmineProbeManagerImpl() {
        // console maps to an empty list, so check accepts it with any properties. file has one
        // mandatory entry, path. Both lists are unmodifiable and are handed out as they are by
        // getOutputPropertyInfos.
        propertyInfos.put("console", Collections.<JasminePropertyInfo>emptyList());
        propertyInfos.put("file", Collections.singletonList(
                new JasminePropertyInfo("path", "path of the file the output writes to", true)));
    }

    /**
     * @return a copy of every output, in creation order
     */
    public synchronized Collection<JasmineOutput> getOutputs() {
        // The copies are taken under the lock, so the caller can iterate and edit the result
        // without racing a change or touching stored outputs.
        List<JasmineOutput> result = new ArrayList<JasmineOutput>();
        for (JasmineOutput output : outputs.values()) {
            result.add(copy(output));
        }
        return result;
    }

    /**
     * @param pName an output name
     * @return a copy of the output of that name
     * @throws IllegalArgumentException if there is no output of that name
     */
    public synchronized JasmineOutput getOutput(String pName) {
        // A null here always means no such name, because every stored value is a copy and never
        // null.
        JasmineOutput output = outputs.get(pName);
        if (output == null) {
            throw new IllegalArgumentException("No output named " + pName);
        }
        return copy(output);
    }

    /**
     * Stores a copy of the output.
     * @param pOutput the output to create
     * @throws IllegalArgumentException if the name is in use, the type unknown or a mandatory
     *         property missing
     */
    public synchronized void createOutput(JasmineOutput pOutput) {
        // The name test runs before check, so a duplicate is reported as such even when the output
        // is also invalid.
        if (outputs.containsKey(pOutput.getName())) {
            throw new IllegalArgumentException("An output named " + pOutput.getName() + " already exists");
        }
        check(pOutput);
        // Storing a copy rather than pOutput keeps later edits to the caller's bean or map from
        // reaching the manager.
        outputs.put(pOutput.getName(), copy(pOutput));
    }

    /**
     * Replaces the stored output of the same name with a copy of this one.
     * @param pOutput the output's new state
     * @throws IllegalArgumentException if there is no output of that name, the type is unknown or a
     *         mandatory property missing
     */
    public synchronized void changeOutput(JasmineOutput pOutput) {
        // Nothing is written until both tests pass, so a refused change leaves the old output
        // whole. A put on an existing key keeps that key's place in creation order.
        if (!outputs.containsKey(pOutput.getName())) {
            throw new IllegalArgumentException("No output named " + pOutput.getName());
        }
        check(pOutput);
        outputs.put(pOutput.getName(), copy(pOutput));
    }

    /**
     * @param pType an output type
     * @return the properties of that type, or null when the type is unknown
     */
    public List<JasminePropertyInfo> getOutputPropertyInfos(String pType) {
        // Not synchronized: the table is written only in the constructor. An unknown type, or a
        // null one, gives null.
        return propertyInfos.get(pType);
    }

    /**
     * Checks that the output's type is known and that it sets every mandatory property.
     * @param pOutput the output to check
     * @throws IllegalArgumentException if it does not
     */
    private void check(JasmineOutput pOutput) {
        // Only the presence of each mandatory key is tested; its value is not looked at.
        // Properties missing from the type's list are accepted, such as url on a file output.
        List<JasminePropertyInfo> infos = getOutputPropertyInfos(pOutput.getType());
        if (infos == null) {
            throw new IllegalArgumentException("Unknown output type " + pOutput.getType());
        }
        for (JasminePropertyInfo info : infos) {
            if (info.isMandatory()
                    && (pOutput.getProperties() == null || !pOutput.getProperties().containsKey(info.getName()))) {
                throw new IllegalArgumentException("Output type " + pOutput.getType() + " needs the property "
                        + info.getName());
            }
        }
    }

    /**
     * @param pOutput an output
     * @return a copy of it with its own property map
     */
    private JasmineOutput copy(JasmineOutput pOutput) {
        JasmineOutput result = new JasmineOutput();
        result.setName(pOutput.getName());
        result.setType(pOutput.getType());
        // A null map becomes an empty one, so every stored or returned output has its own non-null
        // map.
        result.setProperties(pOutput.getProperties() == null ? new HashMap<String, String>()
                : new HashMap<String, String>(pOutput.getProperties()));
        return result;
    }
}
