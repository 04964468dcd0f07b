/*
 * Static check on the name=value form of a -d argument.
 */
package org.ow2.jasmine.probe.shell;

/**
 * Helpers shared by the output commands, which also log under this class.
 */
public final class Util {

    /**
     * No instances.
     */
    private Util() {
    }

    /**
     * @param pParam a property given as name=value
     * @return true when the name before the first '=' is not empty
     */
    public static boolean validParam(String pParam) {
        // indexOf gives -1 with no '=' and 0 when '=' comes first, so both of those fail.
        return pParam.indexOf('=') > 0;
    }
}
