/*
 * Pins validParam to a single rule: a non-empty name before the first '='.
 */
package org.ow2.jasmine.probe.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The -d format check.
 */
public class UtilTest {

    /**
     * A name before the first '=' is needed; the value may be empty or hold more '='.
     */
    @Test
    public void validParamNeedsNameAndEqual() {
        assertTrue(Util.validParam("path=probe.log"));
        assertTrue(Util.validParam("path="));
        assertTrue(Util.validParam("url=a=b"));
        assertFalse(Util.validParam("bad"));
        // '=' at index 0 leaves no name.
        assertFalse(Util.validParam("=value"));
        assertFalse(Util.validParam(""));
    }
}
