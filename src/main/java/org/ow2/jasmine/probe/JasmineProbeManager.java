package org.ow2.jasmine.probe;

import java.util.Collection;
import java.util.List;

/**
 * Manages the probe's outputs.
 */
public interface JasmineProbeManager {

    /**
     * @return every output, in the order they were created
     */
    Collection<JasmineOutput> getOutputs();

    /**
     * @param pName an output name
     * @return the output of that name
     */
    JasmineOutput getOutput(String pName);

    /**
     * Creates an output.
     * @param pOutput the output to create
     */
    void createOutput(JasmineOutput pOutput);

    /**
     * Replaces the output of the same name.
     * @param pOutput the output's new state
     */
    void changeOutput(JasmineOutput pOutput);

    /**
     * @param pType an output type
     * @return the properties of that type, or null when the type is unknown
     */
    List<JasminePropertyInfo> getOutputPropertyInfos(String pType);
}
