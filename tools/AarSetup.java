/*
 * Build step run by exec-maven-plugin (single-file launch, JDK only). Maven puts no AAR on a class
 * path, so this unzips each AAR's classes.jar and libs/*.jar into target/classes (the test-only
 * AARs into target/test-classes), copies each non-empty res/ out, and runs Debian's aapt once to
 * make R for the app and for every AAR package, plus the resource package Robolectric reads.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Main AARs are unpacked first, then test AARs whose file name was not already seen. Only the main
 * pass gathers resource folders and manifest package names, in sorted file order. Those lists then
 * become extra -S folders and one --extra-packages argument on a single aapt command. Unzipped
 * files overwrite earlier ones of the same path, so the last AAR written wins.
 */
public class AarSetup {
    /**
     * Passed to aapt with -I so the app and AAR resources can refer to framework resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        // Matching is by file name alone, so a test AAR with the same name as a main one is
        // skipped entirely.
        Set<String> done = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : list(target.resolve("aars"))) {
            done.add(aar.getFileName().toString());
            unpack(aar, target.resolve("classes"), target.resolve("aar-res"), resDirs, packages);
        }
        for (Path aar : list(target.resolve("test-aars"))) {
            if (!done.contains(aar.getFileName().toString())) {
                // With null outputs, test AARs add classes only: no resources and no package
                // names.
                unpack(aar, target.resolve("test-classes"), null, null, null);
            }
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // -J gets the generated R sources, -F the packaged resource file, and the app's own res
        // folder is always the first -S.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // Packages are joined with colons, e.g. "a.b:c.d", so aapt also writes an R class under
        // each AAR package.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build, and the message carries the full command line.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing folder gives an empty list, so a build with no AARs still runs aapt for the
        // app alone.
        if (!Files.isDirectory(dir)) return out;
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path p : s) out.add(p);
        }
        // Sorting by path fixes the unpack order, which sets both overwrite order and -S order.
        Collections.sort(out);
        return out;
    }

    static void unpack(Path aar, Path classes, Path resOut, List<Path> resDirs, List<String> packages) throws IOException {
        // For example, "foo-1.0.aar" gives resources under aar-res/foo-1.0/res.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = resOut == null ? null : resOut.resolve(name).resolve("res");
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String n = entry.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzipJar(in, classes);
                    }
                } else if (res != null && n.startsWith("res/") && !entry.isDirectory()) {
                    // Stripping "res/" maps "res/values/values.xml" to values/values.xml under the
                    // AAR's folder.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    hasRes = true;
                } else if (packages != null && n.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    // A package is listed only if the AAR has a resource file, which matches when
                    // its folder is added as -S.
                    if (m.find() && zip.stream().anyMatch(z -> z.getName().startsWith("res/") && !z.isDirectory())) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        if (hasRes) resDirs.add(res);
    }

    static void unzipJar(InputStream jar, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Folders are skipped because each file's parent folder is created as it is written.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copying from the stream reads only up to the end of the current entry.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
