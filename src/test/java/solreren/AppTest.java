/*
 * Tests the App command-line tool in two ways: through main with standard output captured, and
 * through its static methods called directly. Each test works on files written into a fresh
 * temporary directory. Most tests first check a case that must leave files untouched, then run the
 * real command.
 */
package solreren;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppTest {

    private static final String SOURCE = "public class A {\n"
            + "    int one() {\n"
            + "        return 1;\n"
            + "    }\n"
            + "\n"
            + "    int two() {\n"
            + "        return 2;\n"
            + "    }\n"
            + "}\n";

    @TempDir
    Path dir;

    private String write(String name, String content) throws Exception {
        Path file = dir.resolve(name);
        Files.writeString(file, content);
        return file.toString();
    }

    /**
     * Swaps System.out for a buffer so main's printed output can be returned. The finally block
     * restores the real stream even if main throws.
     */
    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            App.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void extractFindsOnlyTheMethodSpanningTheLine() throws Exception {
        String file = write("A.java", SOURCE);
        String output = run("extract", file, "7");
        assertTrue(output.contains("int two()") && output.contains("return 2;") && !output.contains("one"), output);
        assertTrue(App.extractMethodAtLine(file, 5).isEmpty());
    }

    @Test
    void replaceSwapsOnlyTheMethodSpanningTheLine() throws Exception {
        String file = write("A.java", SOURCE);
        // The replacement changes the return type and adds a non-ASCII character, so the check
        // also covers text encoding.
        String refactored = write("B.java", "String two() {\n    return \"22 é\";\n}\n");
        App.replaceMethod(file, 5, refactored);
        assertEquals(SOURCE, Files.readString(Path.of(file)));
        run("replace", file, "7", refactored);
        String result = Files.readString(Path.of(file));
        assertTrue(result.contains("return \"22 é\";") && !result.contains("return 2;") && result.contains("return 1;"), result);
    }

    @Test
    void backupCopiesTheFileAndKeepsAnExistingBackup() throws Exception {
        String file = write("A.java", SOURCE);
        run("backup", file);
        Files.writeString(Path.of(file), "changed");
        // A .bak file already exists, so this second backup must not overwrite it; it should still
        // hold SOURCE, not "changed".
        App.createBackup(file);
        assertEquals(SOURCE, Files.readString(Path.of(file + ".bak")));
    }

    @Test
    void restoreBringsTheBackupBackAndRemovesIt() throws Exception {
        String file = write("A.java", "changed");
        // No .bak exists yet, so restoring must keep the current content.
        App.restoreFromBackup(file);
        assertEquals("changed", Files.readString(Path.of(file)));
        write("A.java.bak", SOURCE);
        run("restore", file);
        assertEquals(SOURCE, Files.readString(Path.of(file)));
        assertFalse(Files.exists(Path.of(file + ".bak")));
    }

    @Test
    void mainAnswersUnknownCommandsAndWrongArgumentCounts() throws Exception {
        // trim drops the line terminator that main's printed message ends with.
        assertEquals("Comando desconhecido.", run("nada").trim());
        assertEquals("Uso: backup <arquivo>", run("backup").trim());
    }
}
