/*
 * Exercises the installer on a payload zip built in @BeforeAll from the jobs-manifest.xml resource
 * and a few small files. ProdPack unpacks it, FileParser loads it into the shared Manifest, and
 * INSTALL_DIR is aimed at a temp target. The @Order tests build on one another: the console
 * install writes files and registers FILES in the in-memory database, which the registration test
 * reads back through Registrar. Tests without @Order get a later default order from JUnit. They
 * check single steps, the parser, options, conditions, saved variables and field documents, plus
 * an ssh case that runs only when configured.
 */
package com.vallaza.installer;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.vallaza.installer.XML.FileParser;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.XMLObjectFactory;
import com.vallaza.installer.XMLObjects.CompErrorBlock;
import com.vallaza.installer.XMLObjects.Field;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.XMLObjects.ProdComponent;
import com.vallaza.installer.XMLObjects.VariableDef;
import com.vallaza.installer.XMLObjects.Reqs.InstReq;
import com.vallaza.installer.XMLObjects.steps.CopyDirStep;
import com.vallaza.installer.XMLObjects.steps.JavaStep;
import com.vallaza.installer.XMLObjects.steps.SprocStep;
import com.vallaza.installer.gui.ConsoleWorkPage;
import com.vallaza.installer.gui.InstallerConsole;
import com.vallaza.installer.gui.InstallerWnd;
import com.vallaza.installer.gui.LimitedSizeDocument;
import com.vallaza.installer.gui.PageFieldFilter;
import com.vallaza.installer.processors.ConditionEval;
import com.vallaza.installer.processors.Registrar;
import com.vallaza.installer.util.XMLSAXFileParser;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.jdom.Attribute;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer's jobs on a payload made here (jobs-manifest.xml): the Manifest is one per JVM, so
 * the payload is parsed once and the console install runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InstallerJobsTest {

    @TempDir
    static Path tmp;
    static File zip, payloadDir, target;
    /**
     * Fetched once when the class loads; the parser, every test and the steps built below all use
     * this same instance.
     */
    static Manifest manifest = Manifest.getInstance();
    static final String DB_URL = "jdbc:h2:mem:installerjobs;MODE=Oracle;DB_CLOSE_DELAY=-1";
    /**
     * Set by Sproc.keepArgs when the database calls it, then checked by the sproc test.
     */
    static String sprocArgs;

    @BeforeAll
    static void unpackAndParse() throws Exception {
        zip = tmp.resolve("payload.zip").toFile();
        try (InputStream m = InstallerJobsTest.class.getResourceAsStream("jobs-manifest.xml")) {
            // Entries alternate a name and its bytes: the manifest, an app.conf holding $APPVAR to
            // be resolved, a conf.xml, and extra.zip, a nested zip built by zipBytes.
            writeZip(zip, "manifest.xml", m.readAllBytes(), "files/app.conf", "app.name=$APPVAR\n".getBytes(),
                    "files/conf.xml", "<config><modules/></config>".getBytes(),
                    "extra.zip", zipBytes("extra/x.txt", "x".getBytes()));
        }
        // UnpackPayload returns the directory it unpacked into as a path string; the refusal test
        // shows it gives null instead.
        payloadDir = new File(new ProdPack(zip.getPath(), false).UnpackPayload());
        target = tmp.resolve("target").toFile();
        target.mkdirs();
        manifest.setManifestDir(payloadDir.getPath());
        // The manifest directory is set before the one parse for the class, and INSTALL_DIR then
        // points the install at the temp target.
        new FileParser(manifest).parse(new File(payloadDir, "manifest.xml"));
        manifest.updateVariable("INSTALL_DIR", target.getPath());
    }

    @Test
    @Order(1)
    void consoleModeInstallsRegistersAndRecovers() throws Exception {
        InstallOptions opts = OptionParser.Parse(new String[] { "-s", "-f", zip.getPath() });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        // System.in and System.out are swapped for this run and restored in finally, because later
        // tests and JUnit use them.
        System.setIn(new ByteArrayInputStream("north\nsouth\nY\n".getBytes()));
        System.setOut(new PrintStream(out, true));
        try {
            // piped answers go one a line to the page's fields, and the rest to the installer
            Page page = new Page();
            Field[] fields = { new Field(), new Field() };
            for (Field f : fields) {
                f.setType("string");
                page.AddPageField(f);
            }
            new ConsoleWorkPage().BuildWorkPage(page);
            assertEquals("north", fields[0].getValue());
            assertEquals("south", fields[1].getValue());
            // The constructor itself runs the install to its end; the asserts below only read what
            // it left behind.
            new InstallerConsole(manifest, opts);
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        // $APPVAR in the installed app.conf became demoapp, and the file is readable and writable
        // by its owner only.
        assertEquals("app.name=demoapp", read(new File(target, "app.conf")).trim());
        assertEquals("rw-------", java.nio.file.attribute.PosixFilePermissions.toString(
                Files.getPosixFilePermissions(target.toPath().resolve("app.conf"))));
        // conf.xml shows up under copy/ as conf.xml.bak with its content intact, and extra.zip has
        // been unpacked into extra/.
        assertTrue(new File(target, "copy/app.conf").isFile());
        assertEquals("<config><modules/></config>", read(new File(target, "copy/conf.xml.bak")));
        assertTrue(new File(target, "extra/x.txt").isFile());
        assertFalse(new File(target, "made").exists());
        assertEquals("demoapp", read(new File(target, "plugin.txt")));
        assertTrue(new File(target, "program").isDirectory());
        assertFalse(new File(target, "skipped").exists());
        assertFalse(new File(target, "skippedcomponent").exists());
        // FAILS stops the run after FILES and its patches were registered, and runs its onerror block
        assertTrue(new File(target, "recovered").isDirectory());
        assertTrue(out.toString().contains("Critical step failed"), out.toString());
        // FILES must be registered as licensed at release 1.0, and the subquery counts exactly one
        // row for patch CQR100 in status C.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:installerjobs", "sa", "");
             ResultSet rs = c.createStatement().executeQuery(
                     "select LICENSED_FLAG, RELEASE_NUMBER, (select count(*) from AM_PRODUCT_PATCHES where PATCH_NUMBER='CQR100' and PATCH_STATUS_FLAG='C') from AM_PRODUCTS where SHORT_NAME='FILES'")) {
            assertTrue(rs.next());
            assertEquals("Y", rs.getString(1));
            assertEquals("1.0", rs.getString(2));
            assertEquals(1, rs.getInt(3));
        }
    }

    @Test
    @Order(2)
    void registrationStatusFollowsTheRegisteredRelease() {
        // Compares the release asked for with the registered 1.0: asking for 1.0 gives INSTALLED,
        // a higher 2.0 means an older one is installed, a lower 0.9 means a newer one is, and an
        // unknown product gives UNKNOWN.
        Registrar reg = new Registrar(manifest);
        assertEquals(Registrar.REGISTRAR_STATUS_INSTALLED, reg.getRegistrationInfo("db", null, "FILES", null, "1.0", null));
        assertEquals(Registrar.REGISTRAR_STATUS_OLDER_VERSION_INSTALLED, reg.getRegistrationInfo("db", null, "FILES", null, "2.0", null));
        assertEquals(Registrar.REGISTRAR_STATUS_NEWER_VERSION_INSTALLED, reg.getRegistrationInfo("db", null, "FILES", null, "0.9", null));
        assertEquals(Registrar.REGISTRAR_STATUS_UNKNOWN, reg.getRegistrationInfo("db", null, "NOSUCH", null, "1.0", null));
        // patches name their prerequisites by patch number
        assertEquals(Registrar.REGISTRAR_STATUS_INSTALLED, reg.getRegistrationInfo((ProdComponent) manifest.getInstallComponent(2)));
        // A patch component built by hand whose requirement CQR999 was never registered must fail
        // the requirement check.
        ProdComponent missingReq = new ProdComponent();
        missingReq.setName("FILES");
        missingReq.setRelease("1.0");
        missingReq.setResource("db");
        missingReq.setInstallType("patch");
        missingReq.setPatch("CQR102");
        missingReq.setRequirements("CQR999");
        assertEquals(Registrar.REGISTRAR_STATUS_FAILED_REQ_CHECK, reg.getRegistrationInfo(missingReq));
    }

    @Test
    @Order(4)
    void requirementChecks() throws Exception {
        // Every requirement parsed from the manifest must validate against the unpacked payload
        // directory.
        for (Object req : manifest.getReqs())
            assertEquals(InstReq.REQ_VALIDATE_OK, ((InstReq) req).Validate(payloadDir.getPath()), req.toString());
        // A missing file under ${payload} fails. An installed check with op ge passes for 1.0 but
        // not for 1.1 against the registered 1.0.
        assertNotEquals(InstReq.REQ_VALIDATE_OK, tag("file", "name", "${payload}/missing.txt").Validate(payloadDir.getPath()));
        assertEquals(InstReq.REQ_VALIDATE_OK,
                tag("installed", "resource", "db", "product", "FILES", "release", "1.0", "op", "ge").Validate(null));
        assertNotEquals(InstReq.REQ_VALIDATE_OK,
                tag("installed", "resource", "db", "product", "FILES", "release", "1.1", "op", "ge").Validate(null));
    }

    @Test
    @Order(3)
    void windowModeWithoutPagesGoesOnFromThePromptPhase() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // the payload has no Page; analysis (-a) runs an install's phases but the steps. Runs before
        // requirementChecks, whose requirements join the manifest's and fail
        InstallerWnd wnd = new InstallerWnd(manifest, OptionParser.Parse(new String[] { "-a", "-f", zip.getPath() }));
        try {
            // Polls up to 100 times at 100 ms for a Finished button anywhere in the window.
            for (int i = 0; i < 100 && !hasButton(wnd, "Finished"); i++)
                Thread.sleep(100);
            assertTrue(hasButton(wnd, "Finished"), "the analysis has run to its end");
        } finally {
            wnd.dispose();
        }
    }

    @Test
    void parserNestsStepsAndSkipsGroups() throws Exception {
        // The counts pin the parse of jobs-manifest.xml: five install packages, 13 steps in the
        // first, one in the fifth, and one step in the onerror block of FAILS.
        assertEquals(5, manifest.getInstallPackageCount());
        assertEquals(13, manifest.getInstallComponent(0).countSteps());
        assertEquals(1, manifest.getInstallComponent(4).countSteps());
        CompErrorBlock onerror = manifest.getComponentErrorBlk("FAILS");
        assertEquals(1, onerror.getErrorSteps().size());
        File bad = tmp.resolve("bad.xml").toFile();
        // An unknown tag must fail the parse with an exception whose message names it.
        Files.writeString(bad.toPath(), "<manifest><bogus/></manifest>");
        Exception e = assertThrows(Exception.class, () -> new FileParser(manifest).parse(bad));
        assertTrue(e.getMessage().contains("bogus"));
    }

    @Test
    void copyDirOfTheWholePayloadAndJavaClassWithoutArgs() {
        // The anonymous subclass sets iobjManifest, so the step resolves names against the shared
        // manifest without a parse.
        CopyDirStep copy = new CopyDirStep() {{ iobjManifest = manifest; }};
        // The assert below shows "." taken relative to the payload directory passed to Execute, so
        // the whole payload lands under whole/.
        copy.setAttribute(0, ".");
        copy.setAttribute(1, target.getPath() + "/whole");
        copy.setAttribute(3, "yes");
        assertEquals(0, copy.Execute(payloadDir.getPath()), copy.getErrorText());
        assertTrue(new File(target, "whole/files/app.conf").isFile());
        JavaStep plugin = new JavaStep() {{ iobjManifest = manifest; }};
        plugin.setAttribute(0, MarkerPlugin.class.getName());
        // the plugin runs: without its two arguments MarkerPlugin answers 3
        assertEquals(3, plugin.Execute(payloadDir.getPath()), plugin.getErrorText());
    }

    @Test
    void xmlDataFileKeepsNoonAndAfternoonTimes() throws Exception {
        // Times are written in the XML as text; the expected strings keep the hours 12 and 15
        // exactly, so neither is read on a 12-hour clock.
        File data = tmp.resolve("ts.xml").toFile();
        Files.writeString(data.toPath(), "<table><tnam>TS_ROWS</tnam><key_columns>ID</key_columns><cnam>ID</cnam><cnam>TS</cnam>"
                + "<row><col>1</col><col>2024-05-01 12:30:00</col></row><row><col>2</col><col>2024-05-01 15:45:00</col></row></table>");
        try (Connection c = DriverManager.getConnection(DB_URL, "sa", "")) {
            c.createStatement().execute("create table TS_ROWS(ID int, TS timestamp)");
            assertEquals(0, new XMLSAXFileParser(data, 100, c).runInsertParsing());
            ResultSet rs = c.createStatement().executeQuery("select TS from TS_ROWS order by ID");
            for (String ts : new String[] { "2024-05-01 12:30:00.0", "2024-05-01 15:45:00.0" }) {
                assertTrue(rs.next());
                assertEquals(ts, rs.getTimestamp(1).toString());
            }
        }
    }

    /** The stored procedure of the sproc case (H2 calls public classes only). */
    public static class Sproc {
        /**
         * Joins the three arguments as text, so the test sees the values H2 passed in as
         * BigDecimal, String and java.sql.Date.
         */
        public static void keepArgs(java.math.BigDecimal n, String c, java.sql.Date d) {
            sprocArgs = n + "," + c + "," + d;
        }
    }

    @Test
    void sprocBindsNumberCharAndDateInputs() throws Exception {
        try (Connection c = DriverManager.getConnection(DB_URL, "sa", "")) {
            c.createStatement().execute("create alias KEEP_ARGS for '" + Sproc.class.getName() + ".keepArgs'");
            SprocStep sproc = new SprocStep() {{ iobjManifest = manifest; }};
            sproc.setAttribute(0, "db");
            // Each argument is written as value IN type; the step must bind 42 as NUMBER, abc as
            // CHAR and the date as DATE.
            sproc.setAttribute(1, "KEEP_ARGS( 42 IN NUMBER, abc IN CHAR, 2024-05-01 IN DATE )");
            assertEquals(0, sproc.Execute(payloadDir.getPath()), sproc.getErrorText());
            assertEquals("42,abc,2024-05-01", sprocArgs);
        }
    }

    @Test
    void getAppGivesTheCodeOfTheAppNamedInItsArgs() {
        // The builtin getApp maps the application named in its arguments to that application's
        // short code.
        FunctionDef fnc = new FunctionDef();
        fnc.setAttribute(1, "getApp");
        fnc.setAttribute(2, "builtin");
        fnc.setAttribute(4, "Siebel");
        assertEquals("sb", fnc.Process("."));
    }

    @Test
    void conditions() {
        // $FLAG resolves to 1 and $OFF to a false value; + combines as and, | as or, ! negates,
        // and an undefined variable counts as false.
        assertTrue(eval("($FLAG)"));
        assertFalse(eval("($OFF)"));
        assertTrue(eval("(!$OFF)"));
        assertFalse(eval("($FLAG+$OFF)"));
        assertTrue(eval("($FLAG|$OFF)"));
        assertTrue(eval("(%APPNAME = demoapp)"));
        assertFalse(eval("($FLAG != 1)"));
        assertFalse(eval("($UNDEFINED)"));
    }

    @Test
    void escapedDollarLeavesTheOtherReferencesResolved() throws Exception {
        // The backslash keeps $5 literal and is itself dropped, while $FLAG and %APPNAME still
        // resolve to 1 and demoapp.
        assertEquals("$5 for 1 demoapp", manifest.getNameResolver().Resolve("\\$5 for $FLAG %APPNAME"));
    }

    @Test
    void options() {
        // All these flags are accepted together with -f, and -d takes its level attached, so -d3
        // gives 3.
        InstallOptions o = OptionParser.Parse(new String[] { "-s", "-a", "-c", "-l", "-p", "-x", "-q", "-d3", "-f", zip.getPath() });
        assertTrue(o.getPDisplayOnConsole() && o.getAnalyzeMode() && o.getConsoleLoggingFlag()
                && o.getListPayloadComponentsFlag() && o.usePropertiesFile() && o.getDeletePropertiesFileFlag()
                && o.getDisplayPackagesFlag());
        assertEquals(3, o.getDebugLevel());
        o = OptionParser.Parse(new String[] { "-w", "http://localhost/p.zip" });
        assertTrue(o.isWebPayload());
        // Parse returns null for help, for an unknown flag, and for a file payload combined with a
        // web one.
        assertNull(OptionParser.Parse(new String[] { "-h" }));
        assertNull(OptionParser.Parse(new String[] { "-z", "-f", zip.getPath() }));
        assertNull(OptionParser.Parse(new String[] { "-f", zip.getPath(), "-w", "http://localhost/p.zip" }));
    }

    @Test
    void savedVariablesKeepEncryptedAndSkipUnsaved() throws Exception {
        VariableDef plain = new VariableDef("SITE", "north");
        VariableDef secret = new VariableDef("PW", "s3cret");
        // One variable is marked encrypt and one no. The file must not hold the encrypted value in
        // clear, and the unsaved one is left out, so two come back with their original values.
        secret.setAttribute(2, "encrypt");
        VariableDef unsaved = new VariableDef("TMP", "t");
        unsaved.setAttribute(2, "no");
        PropertiesManager pm = new PropertiesManager();
        try {
            pm.saveVariables(new VariableDef[] { plain, secret, unsaved });
            assertFalse(read(new File(PropertiesManager.PROPERTIES_FILE)).contains("s3cret"));
            VariableDef[] back = pm.getVariables();
            assertEquals(2, back.length);
            for (VariableDef v : back)
                assertEquals(v.getName().equals("PW") ? "s3cret" : "north", v.getValue());
        } finally {
            pm.deletePropertiesFile();
        }
        // Once the file is deleted, getVariables returns null rather than an empty array.
        assertNull(pm.getVariables());
    }

    @Test
    void payloadWithParentEntryIsRefused() throws Exception {
        File evil = tmp.resolve("evil.zip").toFile();
        // An entry named with ../ would land outside the unpack directory, so UnpackPayload must
        // return null and write nothing beside it.
        writeZip(evil, "../escaped.txt", "x".getBytes());
        assertNull(new ProdPack(evil.getPath(), false).UnpackPayload());
        assertFalse(tmp.resolve("escaped.txt").toFile().exists());
    }

    @Test
    void windowFieldCaseAndLength() throws Exception {
        // With the filter built as here, text set into the field comes out in upper case.
        JTextField upper = new JTextField();
        ((AbstractDocument) upper.getDocument()).setDocumentFilter(new PageFieldFilter(1));
        upper.setText("north");
        assertEquals("NORTH", upper.getText());
        JTextField limited = new JTextField();
        // The document holds at most 4 characters and already has abc; inserting de would make 5,
        // so the whole insert is dropped rather than cut down to d.
        limited.setDocument(new LimitedSizeDocument(4));
        limited.setText("abc");
        limited.getDocument().insertString(3, "de", null);
        assertEquals("abc", limited.getText());
    }

    // an sql update whose commit fails throws
    @Test
    void sqlUpdateWhoseCommitFailsThrows() throws Exception {
        try (Connection real = DriverManager.getConnection("jdbc:h2:mem:commitfails", "sa", "")) {
            real.createStatement().execute("create table T(X int)");
            real.setAutoCommit(false);
            // The proxy passes every Connection call to the real H2 connection except commit,
            // which throws, so ExecSQL's commit path can be exercised.
            Connection conn = (Connection) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { Connection.class }, (p, m, a) -> {
                        if (m.getName().equals("commit"))
                            throw new java.sql.SQLException("commit failed");
                        return m.invoke(real, a);
                    });
            // The commit failure must come out of ProcessSQLStatement as an SQLException rather
            // than be swallowed.
            assertThrows(java.sql.SQLException.class, () -> new com.vallaza.installer.db.ExecSQL()
                    .ProcessSQLStatement("db", "insert into T values(1)", true, true, conn));
        }
    }

    // a remote program step leaves no ssh session open (jsch keeps a
    // "Connect thread <host> session" while one is)
    @Test
    void remoteProgramClosesItsSession() throws Exception {
        String user = System.getProperty("installer.ssh.user");
        org.junit.jupiter.api.Assumptions.assumeTrue(user != null,
                "needs an sshd on 127.0.0.1:22 and -Dinstaller.ssh.user=... -Dinstaller.ssh.password=...");
        com.vallaza.installer.XMLObjects.steps.PgmStep pgm = new com.vallaza.installer.XMLObjects.steps.PgmStep() {{ iobjManifest = manifest; }};
        pgm.setAttribute(0, "/bin/true");
        pgm.setAttribute(7, user + "@127.0.0.1");
        pgm.setAttribute(8, System.getProperty("installer.ssh.password"));
        InputStream oldIn = System.in;
        System.setIn(new ByteArrayInputStream(new byte[0])); // rexec passes typed input on
        try {
            assertEquals(0, pgm.Execute(payloadDir.getPath()), pgm.getErrorText());
        } finally {
            System.setIn(oldIn);
        }
        boolean open = true;
        // Polls 20 times at 100 ms, giving the session thread up to two seconds to end after
        // Execute returns.
        for (int i = 0; i < 20 && open; i++, Thread.sleep(100))
            open = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Connect thread 127.0.0.1"));
        assertFalse(open, "the ssh session is still open");
    }

    private static boolean eval(String expr) {
        // Evaluation runs only when parsing succeeded, so a malformed expression counts as false.
        ConditionEval ce = new ConditionEval(manifest);
        return ce.parseCondition(expr) && ce.evaluateCondition();
    }

    /**
     * Pairs the arguments as name and value attributes and builds the tag through
     * XMLObjectFactory; an unpaired last argument is dropped.
     */
    private static InstReq tag(String name, String... attrs) throws Exception {
        Attribute[] list = new Attribute[attrs.length / 2];
        for (int i = 0; i < list.length; i++)
            list[i] = new Attribute(attrs[2 * i], attrs[2 * i + 1]);
        return (InstReq) XMLObjectFactory.ProcessTag(name, Arrays.asList(list), null);
    }

    /**
     * True if any button at any depth carries exactly this text.
     */
    private static boolean hasButton(Container c, String text) {
        for (java.awt.Component k : c.getComponents())
            if (k instanceof JButton && text.equals(((JButton) k).getText()) || k instanceof Container && hasButton((Container) k, text))
                return true;
        return false;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Builds a zip in memory so that it can be nested in another.
     */
    private static byte[] zipBytes(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, entries);
        return bytes.toByteArray();
    }

    private static void writeZip(File f, Object... entries) throws Exception {
        try (OutputStream o = new FileOutputStream(f)) {
            write(o, entries);
        }
    }

    /**
     * Entries alternate a name string and its bytes; closing the ZipOutputStream writes the
     * central directory and also closes o.
     */
    private static void write(OutputStream o, Object... entries) throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry((String) entries[i]));
                z.write((byte[]) entries[i + 1]);
                z.closeEntry();
            }
        }
    }
}
