/*
 * Command-line tool that uses JavaParser to work on one method of a Java source file, chosen by a
 * line number the method's source range covers. Extract prints that method. Replace swaps it for
 * the first method in a second file and rewrites the original file. Backup copies a file to the
 * same path plus ".bak", and restore copies that copy back and deletes it, so restore only
 * succeeds after a backup.
 */
package solreren;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.MethodDeclaration;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

public class App {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Uso:");
            System.out.println("  Extrair mÃ©todo: java -jar method-extractor.jar extract <arquivo> <linha>");
            System.out.println("  Substituir mÃ©todo: java -jar method-extractor.jar replace <original> <linha> <refatorado>");
            System.out.println("  Criar backup: java -jar method-extractor.jar backup <arquivo>");
            System.out.println("  Restaurar backup: java -jar method-extractor.jar restore <arquivo>");
            return;
        }

        // Lower-casing lets "EXTRACT" or "Replace" match the same cases as the lower-case names.
        switch (args[0].toLowerCase()) {
            case "extract" -> {
                if (args.length != 3) {
                    System.out.println("Uso: extract <arquivo> <linha>");
                    return;
                }
                String filePath = args[1];
                // A non-numeric line argument makes parseInt throw NumberFormatException, which is
                // not caught and leaves main.
                int lineNumber = Integer.parseInt(args[2]);
                Optional<String> method = extractMethodAtLine(filePath, lineNumber);
                method.ifPresentOrElse(System.out::println,
                        () -> System.out.println("Nenhum mÃ©todo encontrado na linha " + lineNumber));
            }

            case "replace" -> {
                if (args.length != 4) {
                    System.out.println("Uso: replace <original> <linha> <refatorado>");
                    return;
                }
                String originalPath = args[1];
                int lineNumber = Integer.parseInt(args[2]);
                String refactoredPath = args[3];
                replaceMethod(originalPath, lineNumber, refactoredPath);
            }

            case "backup" -> {
                if (args.length != 2) {
                    System.out.println("Uso: backup <arquivo>");
                    return;
                }
                createBackup(args[1]);
            }

            case "restore" -> {
                if (args.length != 2) {
                    System.out.println("Uso: restore <arquivo>");
                    return;
                }
                restoreFromBackup(args[1]);
            }

            default -> System.out.println("Comando desconhecido.");
        }
    }

    /**
     * Parse or read failures are reported here and turned into an empty result, so main then also
     * prints its "not found" message.
     */
    public static Optional<String> extractMethodAtLine(String filePath, int lineNumber) {
        try (FileInputStream input = new FileInputStream(new File(filePath))) {
            CompilationUnit cu = StaticJavaParser.parse(input);

            return cu.findAll(MethodDeclaration.class).stream()
                    .filter(m -> m.getRange().isPresent() &&
                            m.getRange().get().begin.line <= lineNumber &&
                            m.getRange().get().end.line >= lineNumber)
                    .map(Node::toString)
                    .findFirst();

        } catch (Exception e) {
            System.err.println("Erro ao processar arquivo:");
            e.printStackTrace();
            return Optional.empty();
        }
    }

    public static void replaceMethod(String originalPath, int lineNumber, String refactoredPath) {
        try {
            CompilationUnit originalCu = StaticJavaParser.parse(new File(originalPath));

            // Encontra o método alvo da substituição
            Optional<MethodDeclaration> methodToReplace = originalCu.findAll(MethodDeclaration.class).stream()
                    .filter(m -> m.getRange().isPresent()
                            && m.getRange().get().begin.line <= lineNumber
                            && m.getRange().get().end.line >= lineNumber)
                    .findFirst();

            // Returning here leaves the original file unwritten.
            if (methodToReplace.isEmpty()) {
                System.out.println("MÃ©todo nÃ£o encontrado na linha " + lineNumber);
                return;
            }

            // Lê o código refatorado e o embrulha em uma classe para parsing correto
            String refactoredCode = Files.readString(Path.of(refactoredPath));
            // A bare method declaration is not a valid compilation unit on its own, so it is
            // wrapped in a class body to parse it.
            String wrappedCode = "public class Dummy {\n" + refactoredCode + "\n}";

            CompilationUnit refactoredCu = StaticJavaParser.parse(wrappedCode);

            // Only the first method declaration in the snippet is used; any later ones are
            // ignored.
            Optional<MethodDeclaration> refactoredMethod = refactoredCu.findFirst(MethodDeclaration.class);

            if (refactoredMethod.isEmpty()) {
                System.out.println("MÃ©todo refatorado nÃ£o encontrado");
                return;
            }

            // Substitui o método original pelo novo
            methodToReplace.get().replace(refactoredMethod.get());

            // Salva as alterações no arquivo original
            Files.writeString(Path.of(originalPath), originalCu.toString());
            // The whole file is regenerated from the tree's printed form, so formatting outside
            // the replaced method can differ from the input.
            System.out.println("MÃ©todo substituÃ\u00addo com sucesso.");
        } catch (Exception e) {
            System.err.println("Erro ao substituir mÃ©todo:");
            e.printStackTrace();
        }
    }


    public static void createBackup(String path) {
        try {
            Path original = Path.of(path);
            // The backup name appends to the full path, for example "Foo.java" becomes
            // "Foo.java.bak".
            Path backup = Path.of(path + ".bak");
            // No REPLACE_EXISTING option, so if a backup already exists the copy throws and the
            // earlier backup is kept.
            Files.copy(original, backup);
            System.out.println("Backup criado: " + backup);
        } catch (Exception e) {
            System.err.println("Erro ao criar backup:");
            e.printStackTrace();
        }
    }

    public static void restoreFromBackup(String filePath) {
        Path path = Path.of(filePath);
        Path backupPath = Path.of(filePath + ".bak");

        try {
            if (!Files.exists(backupPath)) {
                System.out.println("Backup nÃ£o encontrado para: " + filePath);
                return;
            }

            // Overwrites the current file. The backup is deleted only after the copy succeeds, so
            // a failed copy leaves the backup in place.
            Files.copy(backupPath, path, StandardCopyOption.REPLACE_EXISTING);
            Files.delete(backupPath);
            System.out.println("Arquivo restaurado com sucesso e backup removido.");
        } catch (Exception e) {
            System.err.println("Erro ao restaurar arquivo:");
            e.printStackTrace();
        }
    }
}
