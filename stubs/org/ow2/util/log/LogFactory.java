/*
 * Stand-in for the logging library that the commands call, which is not served here.
 */
package org.ow2.util.log;

/**
 * Gives the logger of a class.
 */
public final class LogFactory {

    /**
     * No instances.
     */
    private LogFactory() {
    }

    /**
     * @param pClass the class to log for
     * @return a logger named after the class
     */
    public static Log getLog(Class<?> pClass) {
        return new Log(pClass.getName());
    }
}
