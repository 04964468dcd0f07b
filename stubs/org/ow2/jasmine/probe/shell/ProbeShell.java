/*
 * Example start, standing in for the OSGi container that loads these commands in production
 * (its component model injects the @Requires probe manager; its shell parses a typed line into
 * the @Option and @Argument fields and calls execute). It does that part on the Gogo runtime and
 * no more.
 */
package org.ow2.jasmine.probe.shell;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.apache.felix.gogo.commands.Action;
import org.apache.felix.gogo.commands.Command;
import org.apache.felix.gogo.commands.basic.AbstractCommand;
import org.apache.felix.gogo.runtime.CommandProcessorImpl;
import org.apache.felix.gogo.runtime.threadio.ThreadIOImpl;
import org.apache.felix.service.command.CommandSession;
import org.ow2.jasmine.probe.JasmineProbeManager;
import org.ow2.jasmine.probe.JasmineProbeManagerImpl;

/**
 * Reads command lines from standard input and runs them on the four output commands.
 */
public final class ProbeShell {

    /**
     * The command classes.
     */
    private static final Class<?>[] COMMANDS = {OutputCreate.class, OutputList.class, OutputChange.class,
            OutputProperties.class};

    /**
     * No instances.
     */
    private ProbeShell() {
    }

    /**
     * Registers each command under its @Command scope and name. Each run gets a new command whose
     * probeManager field holds pManager.
     * @param pThreadIO a started ThreadIO
     * @param pManager the probe manager handed to every command
     * @return the command processor
     */
    static CommandProcessorImpl createProcessor(ThreadIOImpl pThreadIO, final JasmineProbeManager pManager) {
        CommandProcessorImpl processor = new CommandProcessorImpl(pThreadIO);
        for (final Class<?> commandClass : COMMANDS) {
            Command command = commandClass.getAnnotation(Command.class);
            processor.addCommand(command.scope(), new AbstractCommand() {
                public Action createNewAction() {
                    try {
                        Action action = (Action) commandClass.getConstructor().newInstance();
                        Field field = commandClass.getDeclaredField("probeManager");
                        field.setAccessible(true);
                        field.set(action, pManager);
                        return action;
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, command.name());
        }
        return processor;
    }

    /**
     * Runs each line of standard input in one session, until the end of the input. The message of
     * a line that fails goes to standard error.
     * @param pArgs not used
     * @throws Exception if standard input can't be read
     */
    public static void main(String[] pArgs) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ThreadIOImpl threadIO = new ThreadIOImpl();
        threadIO.start();
        CommandSession session = createProcessor(threadIO, new JasmineProbeManagerImpl()).createSession(in, out, err);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            try {
                session.execute(line);
            } catch (Exception e) {
                err.println(e.getMessage());
            }
        }
        session.close();
        threadIO.stop();
    }
}
