/*
 * Stand-in for the logging library that the commands call, which is not served here.
 * It hands each message on to java.util.logging, under the name of the class it logs for.
 */
package org.ow2.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger: debug goes out at FINE, info at INFO and error at SEVERE, each with its arguments
 * shown after the message.
 */
public class Log {

    /**
     * The java.util.logging logger messages are handed on to.
     */
    private Logger logger;

    /**
     * @param pName the logger's name
     */
    Log(String pName) {
        logger = Logger.getLogger(pName);
    }

    /**
     * @param pMessage the message
     * @param pArgs shown after the message
     */
    public void debug(String pMessage, Object... pArgs) {
        log(Level.FINE, pMessage, pArgs);
    }

    /**
     * @param pMessage the message
     * @param pArgs shown after the message
     */
    public void info(String pMessage, Object... pArgs) {
        log(Level.INFO, pMessage, pArgs);
    }

    /**
     * @param pMessage the message
     * @param pArgs shown after the message, an exception included
     */
    public void error(String pMessage, Object... pArgs) {
        log(Level.SEVERE, pMessage, pArgs);
    }

    /**
     * Logs the message followed by its arguments.
     * @param pLevel the level
     * @param pMessage the message
     * @param pArgs the arguments
     */
    private void log(Level pLevel, String pMessage, Object[] pArgs) {
        StringBuilder text = new StringBuilder(pMessage);
        for (Object arg : pArgs) {
            text.append(' ').append(arg);
        }
        logger.logp(pLevel, logger.getName(), null, text.toString());
    }
}
