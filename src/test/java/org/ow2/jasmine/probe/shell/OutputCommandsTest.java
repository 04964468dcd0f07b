/*
 * Drives the four output commands through a Gogo session built by ProbeShell.createProcessor. An
 * in-memory manager is used to seed and inspect outputs, and a byte buffer is the session's
 * standard output. The ThreadIO must be started before the processor is built, and the session is
 * closed before it is stopped. Each test runs lines through run and compares the printed text or
 * the manager's stored outputs.
 */
package org.ow2.jasmine.probe.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;

import org.apache.felix.gogo.runtime.threadio.ThreadIOImpl;
import org.apache.felix.service.command.CommandSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ow2.jasmine.probe.JasmineOutput;
import org.ow2.jasmine.probe.JasmineProbeManagerImpl;

/**
 * Runs the commands through the shell wiring of the start.
 */
public class OutputCommandsTest {

    /**
     * The manager the commands are handed.
     */
    private JasmineProbeManagerImpl manager = new JasmineProbeManagerImpl();

    /**
     * Standard output of the session.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * The threads' streams.
     */
    private ThreadIOImpl threadIO = new ThreadIOImpl();

    /**
     * The session the lines run in.
     */
    private CommandSession session;

    /**
     * Starts the shell.
     */
    @Before
    public void setUp() {
        threadIO.start();
        // The input is empty, since lines come only through execute. Errors go to the real
        // standard error, not into the buffer.
        session = ProbeShell.createProcessor(threadIO, manager).createSession(
                new ByteArrayInputStream(new byte[0]), new PrintStream(out, true), System.err);
    }

    /**
     * Stops the shell.
     */
    @After
    public void tearDown() {
        session.close();
        threadIO.stop();
    }

    /**
     * @param pLine a command line
     * @return what the line printed
     */
    private String run(String pLine) throws Exception {
        // Resetting first makes the result hold only this line's output. Carriage returns are
        // dropped so the expected strings can use "\n" whatever the line separator.
        out.reset();
        session.execute(pLine);
        return out.toString().replace("\r", "");
    }

    /**
     * Stores a console output c1 and a file output f1.
     */
    private void createC1F1() {
        // Seeds the manager directly, c1 before f1, so listings show c1 first by creation order.
        JasmineOutput c1 = new JasmineOutput();
        c1.setName("c1");
        c1.setType("console");
        c1.setProperties(new HashMap<String, String>());
        manager.createOutput(c1);
        JasmineOutput f1 = new JasmineOutput();
        f1.setName("f1");
        f1.setType("file");
        f1.setProperties(new HashMap<String, String>(Collections.singletonMap("path", "probe.log")));
        manager.createOutput(f1);
    }

    /**
     * output-properties prints the header and path flagged by *, and nothing for console.
     */
    @Test
    public void outputPropertiesFlagsMandatoryPath() throws Exception {
        String printed = run("output-properties -t file");
        assertTrue(printed.startsWith("The properties flagged with * are mandatory:\n* path"));
        // console has no properties, and the test expects nothing at all, not even the header.
        assertEquals("", run("output-properties -t console"));
    }

    /**
     * output-create stores the output from -t and -d, and a malformed -d creates nothing.
     */
    @Test
    public void outputCreateStoresTypeAndProperties() throws Exception {
        // -d may repeat, and only the first '=' splits the value, so url gets a=b.
        run("output-create -t file -d path=probe.log -d url=a=b f1");
        JasmineOutput f1 = manager.getOutput("f1");
        assertEquals("file", f1.getType());
        assertEquals("probe.log", f1.getProperties().get("path"));
        assertEquals("a=b", f1.getProperties().get("url"));
        // "bad" has no '=', so this command stores nothing and the count stays 1.
        run("output-create -t console -d bad c2");
        assertEquals(1, manager.getOutputs().size());
    }

    /**
     * output-list prints the names, -v one line each, and a name that output's description.
     */
    @Test
    public void outputListPrintsNamesLinesAndOneOutput() throws Exception {
        createC1F1();
        assertEquals("c1\nf1\n", run("output-list"));
        // -v prints each output's toLine; a name argument prints that output's toString.
        assertEquals("c1 (type=console) {}\nf1 (type=file) {path=probe.log}\n", run("output-list -v"));
        assertEquals("Output f1\n  type: file\n  path: probe.log\n", run("output-list f1"));
    }

    /**
     * output-list -t lists only the outputs of that type.
     */
    @Test
    public void outputListWithTypeListsOnlyThatType() throws Exception {
        createC1F1();
        assertEquals("c1\n", run("output-list -t console"));
        assertEquals("f1 (type=file) {path=probe.log}\n", run("output-list -v -t file"));
        // An unknown type is expected to print nothing rather than fail.
        assertEquals("", run("output-list -t nosuch"));
    }

    /**
     * output-change -d sets the property and keeps the type.
     */
    @Test
    public void outputChangeSetsPropertyAndKeepsType() throws Exception {
        createC1F1();
        // There is no -t, so the stored type file is expected to stay.
        run("output-change -d path=other.log f1");
        JasmineOutput f1 = manager.getOutput("f1");
        assertEquals("file", f1.getType());
        // The whole map is compared, so the new path replaces the old one and nothing else is
        // added.
        assertEquals(Collections.singletonMap("path", "other.log"), f1.getProperties());
    }

    /**
     * A malformed -d, or a change the manager refuses, leaves the output as it was.
     */
    @Test
    public void outputChangeWithMalformedParamChangesNothing() throws Exception {
        createC1F1();
        // One malformed -d among good ones blocks the whole change.
        run("output-change -d path=other.log -d bad f1");
        assertEquals("probe.log", manager.getOutput("f1").getProperties().get("path"));
        // The manager refuses a file output without path. If the command passed that refusal on,
        // run would throw and fail the test, so the test also expects the command to handle it. c1
        // stays console.
        run("output-change -t file c1");
        assertEquals("console", manager.getOutput("c1").getType());
    }
}
