/*
 * Checks, by message text, that the manager refuses bad creations and changes with
 * IllegalArgumentException. It also checks that neither a refusal nor an edit to a returned copy
 * alters what is stored. JUnit builds a new instance for each test, so each test starts with an
 * empty manager.
 */
package org.ow2.jasmine.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The manager's refusals.
 */
public class JasmineProbeManagerImplTest {

    /**
     * The manager under test.
     */
    private JasmineProbeManagerImpl manager = new JasmineProbeManagerImpl();

    /**
     * @param pName the name
     * @param pType the type
     * @param pPath the path property, or null for none
     * @return a new output
     */
    private JasmineOutput output(String pName, String pType, String pPath) {
        // The map is always set and never null, so a missing property means only that path is
        // absent.
        JasmineOutput output = new JasmineOutput();
        output.setName(pName);
        output.setType(pType);
        Map<String, String> properties = new HashMap<String, String>();
        if (pPath != null) {
            properties.put("path", pPath);
        }
        output.setProperties(properties);
        return output;
    }

    /**
     * Expects a refusal whose message holds pWhy.
     * @param pCall the refused call
     * @param pWhy part of the message
     */
    private void assertRefused(Runnable pCall, String pWhy) {
        // fail throws an AssertionError, which this catch does not take, so a call that succeeds
        // fails the test. The message check tells apart which refusal happened.
        try {
            pCall.run();
            fail("not refused: " + pWhy);
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(pWhy));
        }
    }

    /**
     * createOutput refuses a name in use, an unknown type and a missing mandatory property.
     */
    @Test
    public void createRefusesBadOutputs() {
        manager.createOutput(output("c1", "console", null));
        assertRefused(() -> manager.createOutput(output("c1", "console", null)), "already exists");
        assertRefused(() -> manager.createOutput(output("x", "nosuch", null)), "Unknown output type");
        assertRefused(() -> manager.createOutput(output("f2", "file", null)), "path");
        // Only c1 remains, because each refused call stored nothing.
        assertEquals(1, manager.getOutputs().size());
    }

    /**
     * changeOutput and getOutput refuse an unknown name; a refused change leaves the output, and
     * so do edits to a copy that was got back.
     */
    @Test
    public void changeRefusesBadOutputsAndKeepsStoredOne() {
        manager.createOutput(output("f1", "file", "probe.log"));
        assertRefused(() -> manager.changeOutput(output("nosuch", "console", null)), "No output named");
        assertRefused(() -> manager.getOutput("nosuch"), "No output named");
        // The name exists, so this refusal comes from check: a file output without path.
        assertRefused(() -> manager.changeOutput(output("f1", "file", null)), "path");
        // This edits a copy's own map, so the next getOutput still returns probe.log.
        manager.getOutput("f1").getProperties().put("path", "other.log");
        assertEquals("probe.log", manager.getOutput("f1").getProperties().get("path"));
    }
}
