/*
 * Turns Android AAR libraries into a plain classpath for a Maven build. main first fingerprints
 * its inputs and stops early when nothing changed. Otherwise extract unpacks each archive's jars
 * into the main or test output and copies its resources under the shared static resRoot. When aapt
 * and the framework APK exist, buildApk packages those resources and returns a merged R.txt. genR
 * then writes one R source per package, taking ids from that file or allocating synthetic ones,
 * and compiles it with the system compiler. resRoot must be set before extract runs, and
 * extraction must come before buildApk and genR.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build helper run by maven-antrun-plugin (java sourcefile=...), no compile step needed.
 *
 * Usage: AarPrep <mainAarDir> <testAarDir> <mainOut> <testOut> <workDir> [testManifest [appResDir]]
 *
 * For every *.aar in mainAarDir (test-only ones: in testAarDir but not in mainAarDir):
 *  - unzips classes.jar and libs/*.jar into mainOut (resp. testOut),
 *  - reads the package from AndroidManifest.xml and the symbols from R.txt,
 * then generates one R class per library package with non-conflicting ids
 * (as a merged app build would) and compiles them into mainOut / testOut.
 * Library classes.jar reference their R fields via getstatic, so these are needed at run time.
 * Re-runs only when the set of AAR files changes (target/aar-prep/done.marker).
 * Optional resource APK: if testManifest exists and `aapt` (Debian package aapt) and
 * /usr/share/android-framework-res/framework-res.apk (package android-framework-res) are installed, the res/ folders of
 * all AARs (+ appResDir) are packaged with the manifest into workDir/resources.apk; the R classes then use its ids and
 * testOut/com/android/tools/test_config.properties points Robolectric at it (manifest activities, library strings).
 * aapt v1 quirks handled: aapt2-only <id name=".."/> is rewritten to <item type="id" ../>, and framework attributes
 * unknown to that framework-res.apk (android:lStar) are dropped from styleables.
 * Without aapt: synthetic ids, no APK (Robolectric runs with an empty default package).
 */
public class AarPrep {
    /**
     * Matched against the manifest's text; without a match the library's package stays null and it
     * gets no R class.
     */
    static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
    static final Path FRAMEWORK = Paths.get("/usr/share/android-framework-res/framework-res.apk");
    /**
     * Shared by extract, which writes there, and buildApk, which passes it to aapt and edits it.
     */
    static Path resRoot;  // set by main before extraction: workDir/res

    /**
     * rtxt holds the raw R.txt lines; test selects the test output and R source set.
     */
    record Lib(String pkg, List<String> rtxt, boolean test) {}

    public static void main(String[] a) throws Exception {
        Path mainAars = Paths.get(a[0]), testAars = Paths.get(a[1]);
        Path mainOut = Paths.get(a[2]), testOut = Paths.get(a[3]), work = Paths.get(a[4]);
        Path marker = work.resolve("done.marker");
        // The manifest counts only when the argument is present, non-blank and names a regular
        // file. It is made absolute because its path goes into aapt's command and into the
        // Robolectric config.
        Path manifest = a.length > 5 && !a[5].isBlank() && Files.isRegularFile(Paths.get(a[5])) ? Paths.get(a[5]).toAbsolutePath() : null;
        Path appRes = a.length > 6 && !a[6].isBlank() && Files.isDirectory(Paths.get(a[6])) ? Paths.get(a[6]).toAbsolutePath() : null;
        Path aapt = findOnPath("aapt");
        // The resource APK needs all three: a manifest, aapt on PATH, and framework-res.apk.
        boolean useApk = manifest != null && aapt != null && Files.isRegularFile(FRAMEWORK);
        // The fingerprint joins the sorted AAR paths of both directories, the APK switch and the
        // manifest's modification time. Backslashes become slashes so the same inputs compare
        // equal across separator styles.
        String inputs = (list(mainAars) + "|" + list(testAars) + "|" + useApk + (manifest == null ? "" : "|" + Files.getLastModifiedTime(manifest))).replace('\\', '/');
        // A matching marker is not enough on its own: a removed mainOut/androidx also forces a
        // rerun.
        if (Files.exists(marker) && Files.readString(marker).equals(inputs) && Files.exists(mainOut.resolve("androidx"))) {
            System.out.println("[aar-prep] up to date");
            return;
        }
        Files.createDirectories(mainOut);
        Files.createDirectories(testOut);
        // Must be set before extract, which copies library resources here.
        resRoot = work.resolve("res");
        Set<String> mainNames = new TreeSet<>();
        List<Lib> libs = new ArrayList<>();
        for (Path p : list(mainAars)) {
            mainNames.add(p.getFileName().toString());
            libs.add(extract(p, mainOut, false));
        }
        for (Path p : list(testAars)) {
            // An AAR with the same file name in both directories is extracted for main only.
            if (mainNames.contains(p.getFileName().toString())) continue;
            libs.add(extract(p, testOut, true));
        }
        Path merged = null;
        if (useApk) {
            merged = buildApk(aapt, manifest, appRes, work, testOut);
        } else if (manifest != null) {
            System.out.println("[aar-prep] aapt or " + FRAMEWORK + " not installed: no resource APK, synthetic R ids");
        }
        // merged is null without an APK, in which case genR falls back to synthetic ids.
        genR(libs, work, mainOut, testOut, merged);
        Files.createDirectories(work);
        // Written last, so a run that throws leaves the old marker or none, and the next build
        // repeats the work.
        Files.writeString(marker, inputs);
    }

    static Path findOnPath(String exe) {
        // Splits PATH by the platform separator; the first executable match wins, and null means
        // aapt is absent.
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            Path p = Paths.get(d, exe);
            if (Files.isExecutable(p)) return p;
        }
        return null;
    }

    /** Runs aapt; returns the merged R.txt. Drops framework attrs that this framework-res.apk lacks and retries. */
    static Path buildApk(Path aapt, Path manifest, Path appRes, Path work, Path testOut) throws Exception {
        Path gen = work.resolve("aapt-gen"), apk = work.resolve("resources.apk");
        Files.createDirectories(gen);
        // aapt writes R.java and R.txt into aapt-gen and the packaged resources into
        // resources.apk.
        List<String> cmd = new ArrayList<>(List.of(aapt.toString(), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK.toString(), "-J", gen.toString(),
                "--output-text-symbols", gen.toString(), "-F", apk.toString()));
        // The app's resources come first, then each extracted library's res folder in sorted name
        // order.
        if (appRes != null) { cmd.add("-S"); cmd.add(appRes.toString()); }
        if (Files.isDirectory(resRoot)) try (var s = Files.list(resRoot)) {
            for (Path lib : s.sorted().toList()) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        }
        Pattern missing = Pattern.compile("unable to find attribute android:([A-Za-z_]+)");
        Pattern newer = Pattern.compile("No resource identifier found for attribute '([A-Za-z_]+)' in package 'android'");
        // Each failed attempt removes at most one unknown framework attribute and retries; after
        // ten attempts the build stops with an exception.
        for (int attempt = 0; attempt < 10; attempt++) {
            Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // stderr is merged and read to the end before waitFor, so aapt's full log is available
            // for the pattern checks.
            String log = new String(pr.getInputStream().readAllBytes(), "UTF-8");
            // manifest may by now be the stripped copy, and that path is what Robolectric is
            // pointed at.
            if (pr.waitFor() == 0) {
                Path cfg = testOut.resolve("com/android/tools/test_config.properties");
                Files.createDirectories(cfg.getParent());
                Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\n");
                System.out.println("[aar-prep] resource APK " + apk + " (" + Files.size(apk) + " bytes), Robolectric config " + cfg);
                return gen.resolve("R.txt");
            }
            Matcher n = newer.matcher(log);
            // Manifest problems are handled before styleable ones, because both messages can
            // appear in one log.
            if (n.find()) {
                // a manifest attribute newer than this framework-res.apk: package a copy without it
                System.out.println("[aar-prep] framework-res.apk lacks android:" + n.group(1) + ", dropping it from the packaged manifest");
                Path copy = work.resolve("AndroidManifest.xml");
                // Removes the attribute together with its leading whitespace, e.g. `
                // android:x="1"`. Later attempts edit the same copy again, so removals accumulate.
                Files.writeString(copy, Files.readString(manifest).replaceAll("\\s*android:" + n.group(1) + "=\"[^\"]*\"", ""));
                // The -M argument is swapped in place, leaving the rest of the command unchanged.
                cmd.set(cmd.indexOf(manifest.toString()), copy.toString());
                manifest = copy;
                continue;
            }
            Matcher m = missing.matcher(log);
            // Any other failure ends the build with aapt's complete output.
            if (!m.find()) throw new IllegalStateException("aapt failed:\n" + log);
            String attr = m.group(1);
            System.out.println("[aar-prep] framework-res.apk lacks android:" + attr + ", dropping it from library styleables");
            // Only the extracted copies under resRoot in values* folders are edited, and only
            // self-closing attr references are removed. Files that do not change are not
            // rewritten.
            try (var w = Files.walk(resRoot)) {
                for (Path f : w.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values")).toList()) {
                    String x = Files.readString(f);
                    String y = x.replaceAll("<attr name=\"android:" + attr + "\"\\s*/>", "");
                    if (!x.equals(y)) Files.writeString(f, y);
                }
            }
        }
        throw new IllegalStateException("aapt: too many missing framework attributes");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory yields no AARs. Sorting fixes the order, which drives both the
        // fingerprint and id allocation.
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static Lib extract(Path aar, Path out, boolean test) throws IOException {
        String pkg = null;
        List<String> rtxt = List.of();
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    Matcher m = PKG.matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
                    // No match leaves pkg null.
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    rtxt = new String(z.getInputStream(e).readAllBytes(), "UTF-8").lines().toList();
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // All jars of every AAR for one output land in the same directory; later
                    // entries replace earlier ones with the same path.
                    unjar(z.getInputStream(e), out);
                } else if (n.startsWith("res/") && !e.isDirectory()) {
                    // Each library's resources go to resRoot/<aar file name>/res, the folders that
                    // buildApk later passes to aapt.
                    Path t = resRoot.resolve(aar.getFileName().toString()).resolve(n).normalize();
                    Files.createDirectories(t.getParent());
                    byte[] b = z.getInputStream(e).readAllBytes();
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // The aapt2-only id form is rewritten only in values XML; other resource
                        // files are copied byte for byte.
                        String x = new String(b, "UTF-8").replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        b = x.getBytes("UTF-8");
                    }
                    Files.write(t, b);
                }
            }
        }
        return new Lib(pkg, rtxt, test);
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                // Directories, the jar manifest and module descriptors are not copied into the
                // shared class directory.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                Path t = out.resolve(n).normalize();
                // Entries whose normalized path leaves the output directory are skipped.
                if (!t.startsWith(out)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Generates R classes; ids are allocated per type across all libraries, same (type,name) -> same id. */
    static void genR(List<Lib> libs, Path work, Path mainOut, Path testOut, Path merged) throws IOException {
        // R.txt lines read "type kind name value"; splitting into at most four fields keeps array
        // values, which contain spaces, whole in the last field.
        Map<String, String> final_ = new HashMap<>();   // "type/name" -> value text from the merged R.txt
        if (merged != null) for (String line : Files.readAllLines(merged)) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length == 4) final_.put(f[1] + "/" + f[2], f[3]);
        }
        // Types get indexes from 1 in first-seen order, and each type counts its own entries from
        // 0.
        Map<String, Integer> typeIdx = new LinkedHashMap<>();
        Map<String, Integer> ids = new HashMap<>();
        Map<String, Integer> next = new HashMap<>();
        // pass 1: allocate ids for all non-styleable symbols
        for (Lib l : libs) {
            for (String line : l.rtxt) {
                String[] f = line.trim().split("\\s+", 4);
                // Styleable symbols are left out of allocation: their arrays are remapped later
                // and their int entries are indexes.
                if (f.length < 4 || !f[0].equals("int") || f[1].equals("styleable")) continue;
                String key = f[1] + "/" + f[2];
                // The first library to declare a (type, name) fixes its id for every library.
                if (ids.containsKey(key)) continue;
                int ti = typeIdx.computeIfAbsent(f[1], k -> typeIdx.size() + 1);
                // merge returns the new count, so subtracting 1 gives a 0-based entry. For
                // example, the first type seen gets index 1, so its first symbol is 0x7f010000 and
                // its second is 0x7f010001.
                int n = next.merge(f[1], 1, Integer::sum) - 1;
                // The top byte is 0x7f, the next byte is the type index, and the low 16 bits are
                // the entry.
                ids.put(key, 0x7f000000 | (ti << 16) | n);
            }
        }
        Map<String, StringBuilder> srcMain = new TreeMap<>(), srcTest = new TreeMap<>();
        for (Lib l : libs) {
            if (l.pkg == null || l.rtxt.isEmpty()) continue;
            // old attr id -> name, for remapping styleable arrays
            Map<String, String> oldAttr = new HashMap<>();
            for (String line : l.rtxt) {
                String[] f = line.trim().split("\\s+", 4);
                // Old attr values are lowercased so they match array entries, which are lowercased
                // the same way.
                if (f.length == 4 && f[0].equals("int") && f[1].equals("attr")) oldAttr.put(f[3].toLowerCase(), f[2]);
            }
            Map<String, List<String>> byType = new TreeMap<>();
            for (String line : l.rtxt) {
                String[] f = line.trim().split("\\s+", 4);
                if (f.length < 4) continue;
                String decl;
                String fin = final_.get(f[1] + "/" + f[2]);
                // A value from the merged R.txt is used verbatim, arrays included.
                if (fin != null) {
                    decl = "public static final " + f[0] + " " + f[2] + " = " + fin + ";";
                } else if (f[0].equals("int[]")) {
                    // Each old id in a styleable array is replaced by the new id of the same attr
                    // name. Values not found among this library's attrs are kept as they are.
                    String body = f[3].replace("{", "").replace("}", "").trim();
                    List<String> vals = new ArrayList<>();
                    if (!body.isEmpty()) for (String v : body.split(",")) {
                        v = v.trim().toLowerCase();
                        String name = oldAttr.get(v);
                        Integer nv = name == null ? null : ids.get("attr/" + name);
                        vals.add(nv != null ? String.format("0x%08x", nv) : v);
                    }
                    decl = "public static final int[] " + f[2] + " = { " + String.join(", ", vals) + " };";
                } else if (f[1].equals("styleable")) {
                    decl = "public static final int " + f[2] + " = " + f[3] + ";";
                } else {
                    decl = String.format("public static final int %s = 0x%08x;", f[2], ids.get(f[1] + "/" + f[2]));
                }
                byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add(decl);
            }
            StringBuilder sb = new StringBuilder("package " + l.pkg + ";\npublic final class R {\n");
            for (var e : byType.entrySet()) {
                sb.append("  public static final class ").append(e.getKey()).append(" {\n");
                for (String d : e.getValue()) sb.append("    ").append(d).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            (l.test ? srcTest : srcMain).putIfAbsent(l.pkg, sb);
        }
        // A package that already has a main R class gets no second copy for tests.
        srcTest.keySet().removeAll(srcMain.keySet());
        compile(srcMain, work.resolve("r-main"), mainOut);
        compile(srcTest, work.resolve("r-test"), testOut);
        System.out.println("[aar-prep] libraries: " + libs.size() + ", R classes: main " + srcMain.size() + ", test " + srcTest.size());
    }

    static void compile(Map<String, StringBuilder> srcs, Path dir, Path out) throws IOException {
        if (srcs.isEmpty()) return;
        List<File> files = new ArrayList<>();
        for (var e : srcs.entrySet()) {
            // Sources are laid out by package under r-main or r-test.
            Path f = dir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue());
            files.add(f.toFile());
        }
        JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = jc.getStandardFileManager(null, null, null)) {
            // Compiles to Java 8 class files directly into the output directory, next to the
            // extracted library classes.
            List<String> opts = List.of("--release", "8", "-nowarn", "-d", out.toString());
            boolean ok = jc.getTask(null, fm, null, opts, null, fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new IllegalStateException("R class compilation failed in " + dir);
        }
    }
}
