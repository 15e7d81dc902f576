/*
 * Reads a path-separated list of AAR files, rebuilds the EXPLODED tree from scratch and copies
 * every class from each AAR's embedded jars into one shared CLASSES directory. main checks a
 * stamp, clears EXPLODED, names one folder per AAR and calls unpack; unpack streams the AAR and
 * calls write once per file, then again for each class inside the nested jars.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the AARs Maven resolved (Maven puts no AAR on a class path, and maven-dependency-plugin
 * has no unarchiver for "aar"). Run by tools/aapt.sh with Java's single-file launcher:
 *
 *   java UnpackAars.java LIST EXPLODED CLASSES
 *
 * LIST is a file written by dependency:build-classpath (AAR paths joined by the path separator).
 * Each AAR is unpacked to EXPLODED/NN-name/ (AndroidManifest.xml, res/, R.txt, ...), NN keeping
 * Maven's order, and the classes of its classes.jar and libs/*.jar go to CLASSES. Does nothing when
 * LIST is unchanged since the last run (EXPLODED/.list holds the last one).
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path listFile = Path.of(args[0]);
        Path exploded = Path.of(args[1]);
        Path classes = Path.of(args[2]);
        // A missing list file counts as an empty list, and trim drops the trailing newline so the
        // text compares equal to the stamp.
        String list = Files.exists(listFile) ? Files.readString(listFile).trim() : "";
        Path stamp = exploded.resolve(".list");
        // Deleting CLASSES also forces a rerun, even when the list is unchanged.
        if (Files.exists(stamp) && Files.readString(stamp).equals(list) && Files.isDirectory(classes)) {
            return;
        }
        deleteTree(exploded);
        Files.createDirectories(exploded);
        Files.createDirectories(classes);
        int n = 0;
        // Without this check, splitting "" would give one empty path, and getParent would return
        // null for it.
        if (!list.isEmpty()) {
            for (String path : list.split(java.io.File.pathSeparator)) {
                Path aar = Path.of(path);
                // local repository layout: .../<group>/<artifactId>/<version>/<artifactId>-<version>.aar
                String group = aar.getParent().getParent().getParent().getFileName().toString();
                // For example, .../androidx/core/core/1.9.0/core-1.9.0.aar as the first entry
                // becomes "00-core-core-1.9.0".
                String name = String.format("%02d-%s-%s", n++, group,
                        aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                unpack(aar, exploded.resolve(name), classes);
            }
        }
        // The stamp is written only after every AAR has unpacked, so a run that throws leaves no
        // stamp and the next run starts over.
        Files.writeString(stamp, list);
        System.out.println("UnpackAars: " + n + " AARs from " + listFile.getFileName());
    }

    private static void unpack(Path aar, Path dest, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                String name = e.getName();
                // The jar is first saved under dest, then read back from that copy below, so it
                // stays in EXPLODED and is also unpacked; a class with the same name in a later
                // jar overwrites an earlier one.
                write(zip, dest, name, e);
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = Files.newInputStream(dest.resolve(name));
                         ZipInputStream jar = new ZipInputStream(in)) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (!c.isDirectory() && !c.getName().startsWith("META-INF/")) {
                                write(jar, classes, c.getName(), c);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void write(InputStream in, Path root, String name, ZipEntry e) throws IOException {
        Path out = root.resolve(name).normalize();
        // A normalized name that leaves root, such as "../x", throws and stops the whole run.
        if (!out.startsWith(root)) throw new IOException("bad zip entry " + name);
        Files.createDirectories(out.getParent());
        try (OutputStream os = Files.newOutputStream(out)) {
            in.transferTo(os);
        }
        // getTime is -1 when the entry has no time, so those files keep the time they were
        // written.
        if (e.getTime() > 0) Files.setLastModifiedTime(out, FileTime.fromMillis(e.getTime()));
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each child before its parent, so every directory is already empty
            // when it is deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
