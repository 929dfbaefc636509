/*
 * Tests the annotation processor end to end. Each test writes a source string into a temporary
 * folder, compiles it in-process with the system javac against the test classpath, then loads the
 * produced class and calls its methods by reflection. compile and load share the folder root as
 * output directory and class-loader root, so load only finds a class after compile has produced
 * it. All javac output goes to the shared log, which assertions print on failure and some tests
 * search for expected text.
 */
package org.demo.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles small sources with the JDK's javac, which finds TestProcessor through its service
 * registration on the classpath, as a user's javac does.
 */
public class TestProcessorTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so classes compiled
     * in one test never reach another.
     */
    @Rule
    public TemporaryFolder out = new TemporaryFolder();
    /**
     * Receives javac's diagnostics and printed output, including the rewritten statement the first
     * test looks for.
     */
    private final StringWriter log = new StringWriter();

    @Test
    public void nullParameterTakesItsDefaultAndGivenValueStays() throws Exception {
        assertTrue(log.toString(), compile("Defaults",
                "public class Defaults { @org.demo.dependent.Mark public static String pick("
                        + "@org.demo.dependent.MyDefaultValue(\"v\") String p) { return p; } }"));
        Method pick = load("Defaults").getMethod("pick", String.class);
        // The cast makes null a single argument; an uncast null would be taken as the whole
        // varargs array.
        assertEquals("v", pick.invoke(null, (String) null));
        assertEquals("given", pick.invoke(null, "given"));
        assertTrue(log.toString(), log.toString().contains("if (p == null) p = \"v\";"));
    }

    @Test
    public void onlyMarkedMethodsAndAnnotatedParametersAreRewritten() throws Exception {
        assertTrue(log.toString(), compile("Rules", "import org.demo.dependent.*;\n"
                + "public class Rules {\n"
                + "  @Mark public static String mixed(String plain, @MyDefaultValue(\"a\") String a) { return plain + a; }\n"
                + "  public static String unmarked(@MyDefaultValue(\"u\") String u) { return u; }\n"
                + "  @Mark public static String inner(@MyDefaultValue(\"i\") String i) { class L { String get(String i) {"
                + " return i; } } return i + new L().get(null); }\n"
                + "}"));
        Class<?> rules = load("Rules");
        // Only the annotated parameter is filled, so null and "a" concatenate to "nulla".
        assertEquals("nulla", rules.getMethod("mixed", String.class, String.class).invoke(null, null, null));
        // Without @Mark the method is left alone and null comes back unchanged.
        assertNull(rules.getMethod("unmarked", String.class).invoke(null, (String) null));
        // The outer i becomes "i", but the local class's own parameter i is not rewritten, so
        // get(null) yields null and the result is "inull".
        assertEquals("inull", rules.getMethod("inner", String.class).invoke(null, (String) null));
    }

    @Test
    public void defaultOnParameterThatTakesNoStringFailsTheCompile() throws Exception {
        // A String default cannot be assigned to an Integer parameter, so javac rejects the
        // rewritten code and call returns false.
        assertFalse(compile("Wrong", "public class Wrong { @org.demo.dependent.Mark public static Integer n("
                + "@org.demo.dependent.MyDefaultValue(\"1\") Integer n) { return n; } }"));
        assertTrue(log.toString(), log.toString().contains("incompatible types"));
    }

    @Test
    public void classMarkIsKeptAtRunTimeAndSourceMarksAreNot() throws Exception {
        assertTrue(log.toString(), compile("Marked", "@annotation.CLassMark @gpt.demo.GenerateGetterSetter"
                + " @processor.CombatJCTree public class Marked {"
                + " @org.demo.dependent.Adapt(String.class) public void m() {} }"));
        Class<?> marked = load("Marked");
        assertTrue(marked.isAnnotationPresent(annotation.CLassMark.class));
        // Of the three class annotations only CLassMark may survive into the class file as visible
        // at run time, and Adapt must leave nothing on m.
        assertEquals(1, marked.getAnnotations().length);
        assertEquals(0, marked.getMethod("m").getAnnotations().length);
    }

    private boolean compile(String name, String source) throws Exception {
        Path file = out.getRoot().toPath().resolve(name + ".java");
        Files.writeString(file, source);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Passing the test's own classpath lets the annotation types resolve, and -d puts the
        // class files where load looks for them.
        List<String> options = List.of("-cp", System.getProperty("java.class.path"), "-d", out.getRoot().getPath());
        // call returns true only when compilation finishes without errors; with a null diagnostic
        // listener, messages are written to log.
        return javac.getTask(log, null, null, options, null,
                javac.getStandardFileManager(null, null, null).getJavaFileObjects(file)).call();
    }

    private Class<?> load(String name) throws Exception {
        URL[] root = {out.getRoot().toURI().toURL()};
        // Parenting on the test's loader makes annotation.CLassMark the same Class object on both
        // sides, which isAnnotationPresent needs.
        return new URLClassLoader(root, getClass().getClassLoader()).loadClass(name);
    }
}
