/*
 * Unpacks each listed AAR under target/aar, copies the contents of its jars into a class
 * directory, then builds and runs one aapt command from what that pass collected. The compile set
 * drives two choices for every AAR: where its classes land, and whether its res directory and
 * manifest package reach aapt. All unpacking finishes before aapt starts, because aapt reads the
 * res directories it creates.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin (java tools/AndroidBuild.java TARGET GEN_DIR).
 * Maven puts no AAR on a class path: this unpacks every AAR that maven-dependency-plugin listed,
 * puts its classes.jar (and libs/*.jar) into target/classes (test-only AARs into
 * target/test-classes), then runs Debian's aapt over src/main/res and the AARs' resources,
 * writing the R classes to GEN_DIR and the resource APK that Robolectric loads.
 */
public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String R_PACKAGE = "com.ultraspeed.vpn1";

    public static void main(String[] args) throws Exception {
        // Both arguments are required; if one is missing, indexing throws before any work starts.
        Path target = Path.of(args[0]);
        Path gen = Path.of(args[1]);
        Set<String> compile = readList(target.resolve("aars-compile.txt"));
        Set<String> all = readList(target.resolve("aars-all.txt"));
        // Merging into a LinkedHashSet unpacks an AAR listed in both files only once, in listing
        // order, and it counts as compile scope.
        all.addAll(compile);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : all) {
            File file = new File(aar);
            // For example, /m2/foo-1.2.aar unpacks to target/aar/foo-1.2.
            Path dir = target.resolve("aar").resolve(file.getName().replaceAll("\\.aar$", ""));
            unzip(file, dir);
            Path classes = target.resolve(compile.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (var s = Files.list(libs)) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    // All jars share one class directory and copies replace existing files, so a
                    // later jar's class overwrites a same-named earlier one.
                    unzip(jar.toFile(), classes);
                }
            }
            Path rtxt = dir.resolve("R.txt");
            // Only compile-scope AARs with a non-empty R.txt add resources and an R package; the
            // rest contribute classes only.
            if (compile.contains(aar) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                resDirs.add(dir.resolve("res").toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }

        Files.createDirectories(gen);
        // With several -S directories aapt takes the leftmost match, so the app's own res wins
        // over AAR resources; --auto-add-overlay still admits resources found only in later
        // directories.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(Arrays.asList("--custom-package", R_PACKAGE));
        // aapt also writes an R class into each library package, joined with colons, such as
        // "a.b:c.d".
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // waitFor blocks until aapt exits; its output has already reached the console through
        // inheritIO.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    static Set<String> readList(Path file) throws IOException {
        Set<String> out = new LinkedHashSet<>();
        if (Files.exists(file)) {
            // A file "a.aar:b.aar\n" (on Unix) trims and splits to {a.aar, b.aar}; a missing file
            // yields an empty set.
            for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!s.isBlank()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first double-quoted package attribute in the raw text.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    static void unzip(File zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Normalizing first skips entries such as "../x" that would resolve outside the
                // target; META-INF entries are skipped too.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created even when the zip has no directory entries; the copy
                    // reads only the current entry.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
