/*
 * Finds a firmware version folder under a root directory and copies its matching files into a
 * destination. findAndCopy turns the optional user version into a VersionSpecification with
 * parseInputVersion and maps it to a folder name with toFolderName. When no version is given,
 * findLatestVersionDir scans the subfolders and keeps the highest Candidate by compareTo.
 * copyDirectoryContents then walks the chosen folder and copies files whose lowercased name ends
 * with the extension's suffix. No mutable state is shared between calls; the compiled patterns are
 * constants.
 */
package de.welberen.draco.tera.firmware.utils;

import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Searches in the root directory for the specified firmware with optional version.
 * If no version is provided, the latest version is used.
 *
 * NOTE: Version strings must match either supported formats as documented:
 *    - <major>.<minor>.<yyMMdd> (date based)
 *    - <major>.<minor>.<patch>.<build> (explicit version)
 */
public final class FirmwareFinder {

    private static final System.Logger LOG = System.getLogger(FirmwareFinder.class.getName());

    // Folder patterns
    private static final Pattern VERSION_DATE_FOLDER = Pattern.compile("^(\\w{1})(\\d{2})\\.(\\d{2})_(\\d{4})-(\\d{2})-(\\d{2})$");
    /**
     * Matches exact version folders such as H06.01.10.0167: one id character, then a two-digit
     * major, minor and patch, and a four-digit build.
     */
    private static final Pattern VERSION_FOLDER = Pattern.compile("^(\\w{1})(\\d{2})\\.(\\d{2})\\.(\\d{2})\\.(\\d{4})$");
    /**
     * Matches NG folders with an optional prefix ending in an underscore, an upper-case id letter,
     * version parts and a date. For HDSI_I13.00.02.0009_2024-11-11 the groups are I, 13, 00, 02,
     * 0009, 2024, 11 and 11.
     */
    private static final Pattern VERSION_NG = Pattern.compile("^(?:[^_]+_)?([A-Z])(\\d{2})\\.(\\d{2})\\.(\\d{2})\\.(\\d{4})_(\\d{4})-(\\d{2})-(\\d{2})$");

    // User input patterns for the version parameter
    // <major>.<minor>.<yymmdd> -> ID<major>.<minor>.<yymmdd>
    private static final Pattern INPUT_VERSION_DATE_BASED = Pattern.compile("^(\\w{1})(\\d+)\\.(\\d+)\\.(\\d{6})$");
    // <major>.<minor>.<patch>.<build> -> ID<major>.<minor>.<patch>.<build>
    private static final Pattern INPUT_VERSION_BASED = Pattern.compile("^(\\w{1})(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)$");

    /**
     * Throws so that even a reflective instantiation fails, since the class offers only static
     * members.
     */
    private FirmwareFinder() {
        throw new UnsupportedOperationException();
    }

    /**
     * Finds and copies firmware contents into the destination folder.
     *
     * @param rootPath        firmware root
     * @param firmwareName    firmware name, e.g. "F" or ...
     * @param versionOrEmpty  optional specific version (see format above) or null/empty for latest
     * @return list of copied file names, never {@code null}
     */
    public static List<String> findAndCopy(Path rootPath, Path destinationPath, String firmwareName, String versionOrEmpty, TeraExtension ext) throws IOException {
        // A null or blank name fails fast with IllegalArgumentException before any file access.
        if (firmwareName == null || firmwareName.isBlank()) {
            throw new IllegalArgumentException("firmwareName must not be empty");
        }

        // Expecting src/<firmwareName>
        Path firmwareRoot = rootPath.resolve(firmwareName);
        // A missing firmware folder is not an error: it is logged at INFO and an empty list is
        // returned. A missing version folder further down throws IOException instead.
        if (!Files.isDirectory(firmwareRoot)) {
            LOG.log(System.Logger.Level.INFO, "Firmware directory not found: " + firmwareRoot);
            return Collections.emptyList();
        }

        // May throw IllegalArgumentException for an unsupported format, NumberFormatException for
        // oversized numbers, or DateTimeException for an impossible date such as F2.10.241301.
        Optional<VersionSpecification> requestedVersion = parseInputVersion(versionOrEmpty);

        Path sourceVersionDir;
        if (requestedVersion.isPresent()) {
            // F2.10.240701 yields F02.10_2024-07-01, and F2.10.00.0001 yields F02.10.00.0001.
            String folderName = toFolderName(requestedVersion.get());
            Path candicate;
            // Names starting with MX take the first subdirectory whose name contains the folder
            // name rather than equals it, so a prefixed folder like HDSI_I13.00.02.0009_2024-11-11
            // still matches I13.00.02.0009. When several folders match, the listing order decides
            // which one is used.
            if (firmwareName.startsWith("MX"))
                candicate = Files.list(firmwareRoot)
                        .filter(Files::isDirectory)
                        .filter(p -> p.getFileName().toString().contains(folderName)) // z. B. "F2.10"
                        .findFirst()
                        .orElse(null);
            else
                candicate = firmwareRoot.resolve(folderName);
            // candicate is null only when the MX search found nothing; for other names the
            // resolved path is checked for existence here.
            if (candicate == null || !Files.isDirectory(candicate)) {
                throw new IOException("Requested version not found: " + folderName);
            }
            sourceVersionDir = candicate;
        } else {
            // pick latest according to comparison rules
            sourceVersionDir = findLatestVersionDir(firmwareRoot).orElseThrow(() -> new IOException("No version folders found under: " + firmwareRoot));
        }

        // copy all contents of chosen version dir (files only) into destination folder
        return copyDirectoryContents(sourceVersionDir, destinationPath, ext);
    }

    /**
     * Parses the version parameter into a VersionSpecification object.
     *
     * @param version version string
     * @return Optional VersionSpecification
     */
    private static Optional<VersionSpecification> parseInputVersion(String version) {
        // Null or blank means "use the latest version" and is signalled by an empty Optional.
        if (version == null || version.isBlank()) {
            return Optional.empty();
        }
        // The date form is tried first. It needs exactly three dot-separated parts ending in six
        // digits, so a four-part input never matches it and falls through to the explicit form.
        Matcher mvd = INPUT_VERSION_DATE_BASED.matcher(version);
        if (mvd.matches()) {
            String id = mvd.group(1);
            int major = Integer.parseInt(mvd.group(2));
            int minor = Integer.parseInt(mvd.group(3));
            String yymmdd = mvd.group(4);

            // The six digits are split by position: 240701 gives yy 24, mm 07 and dd 01.
            int yy = Integer.parseInt(yymmdd.substring(0, 2));
            int mm = Integer.parseInt(yymmdd.substring(2, 4));
            int dd = Integer.parseInt(yymmdd.substring(4, 6));

            // Convert YY to 20YY (assume 2000..2099)
            int yyyy = 2000 + yy;
            // An invalid month or day makes LocalDate.of throw DateTimeException rather than
            // returning empty.
            LocalDate date = LocalDate.of(yyyy, mm, dd);
            return Optional.of(VersionSpecification.dateVersionBased(id, major, minor, date));
        }

        // Groups use \d+, so a very long number makes Integer.parseInt throw
        // NumberFormatException.
        Matcher mv = INPUT_VERSION_BASED.matcher(version);
        if (mv.matches()) {
            String id = mv.group(1);
            int major = Integer.parseInt(mv.group(2));
            int minor = Integer.parseInt(mv.group(3));
            int patch = Integer.parseInt(mv.group(4));
            int build = Integer.parseInt(mv.group(5));
            return Optional.of(VersionSpecification.versionBased(id, major, minor, patch, build));
        }

        // Any non-blank input that matches neither pattern is rejected rather than falling back to
        // the latest version.
        throw new IllegalArgumentException(
                "Unsupported version format. Use either <major>.<minor>.<yymmdd> " +
                        "(e.g. F2.10.240701) or <major>.<minor>.<patch>.<build> (e.g. F2.10.00.0001)."
        );
    }

    /**
     * Zero-pads major and minor to two digits, patch to two and build to four, so inputs 2.10 and
     * 02.10 map to the same folder name. The date form is written with a four-digit year and
     * dashes, even though the input used yymmdd.
     */
    private static String toFolderName(VersionSpecification versionSpecification) {
        if (versionSpecification.type == VersionSpecification.Type.DATE_VERSION) {
            // ID<major>.<minor>_<yyyy>-<MM>-<dd>
            return String.format("%s%02d.%02d_%04d-%02d-%02d",
                    versionSpecification.id, versionSpecification.major, versionSpecification.minor, versionSpecification.date.getYear(), versionSpecification.date.getMonthValue(), versionSpecification.date.getDayOfMonth());
        } else {
            // VERSION: ID<major>.<minor>.<patch>.<build>
            return String.format("%s%02d.%02d.%02d.%04d",
                    versionSpecification.id, versionSpecification.major, versionSpecification.minor, versionSpecification.patch, versionSpecification.build);
        }
    }

    /**
     * Returns path to the latest version directory under the firmware root.
     */
    private static Optional<Path> findLatestVersionDir(Path firmwareRoot) throws IOException {
        // best holds the highest candidate seen so far. It stays null when no subfolder matches
        // any pattern, which yields an empty Optional.
        Candidate best = null;
        // Only directories directly under the firmware root are considered; the filter drops plain
        // files.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(firmwareRoot, Files::isDirectory)) {
            for (Path path : ds) {
                String name = path.getFileName().toString();
                // If we have a date based folder name (H9.00_2024-12-10)
                Matcher mdf = VERSION_DATE_FOLDER.matcher(name);
                // Matches a folder such as H09.00_2024-12-10. Here group 4 is already a four-digit
                // year, unlike the six-digit user input.
                if (mdf.matches()) {
                    String id = mdf.group(1);
                    int major = Integer.parseInt(mdf.group(2));
                    int minor = Integer.parseInt(mdf.group(3));
                    int yy = Integer.parseInt(mdf.group(4));
                    int mm = Integer.parseInt(mdf.group(5));
                    int dd = Integer.parseInt(mdf.group(6));
                    VersionSpecification spec = VersionSpecification.dateVersionBased(id, major, minor, LocalDate.of(yy, mm, dd));
                    Candidate candidate = new Candidate(path, spec);
                    // A candidate replaces best only when compareTo returns a positive value. A
                    // candidate whose id is S therefore never displaces an existing best, though
                    // it becomes best if it is seen first.
                    if (best == null || candidate.compareTo(best) > 0) {
                        best = candidate;
                    }
                    continue;
                }

                // If we have a pure VERSION folder name (H6.01.10.0167)
                Matcher mf = VERSION_FOLDER.matcher(name);
                // Matches a folder such as H06.01.10.0167, with a two-digit major, minor and patch
                // and a four-digit build.
                if (mf.matches()) {
                    String id = mf.group(1);
                    int major = Integer.parseInt(mf.group(2));
                    int minor = Integer.parseInt(mf.group(3));
                    int patch = Integer.parseInt(mf.group(4));
                    int build = Integer.parseInt(mf.group(5));
                    VersionSpecification spec = VersionSpecification.versionBased(id, major, minor, patch, build);
                    Candidate candidate = new Candidate(path, spec);
                    if (best == null || candidate.compareTo(best) > 0) {
                        best = candidate;
                    }
                    continue;
                }

                // If we have a NG folder name (HDSI_I13.00.02.0009_2024-11-11)
                Matcher ngm = VERSION_NG.matcher(name);
                if (ngm.matches()) {
                    String id = ngm.group(1);
                    int major = Integer.parseInt(ngm.group(2));
                    int minor = Integer.parseInt(ngm.group(3));
                    int patch = Integer.parseInt(ngm.group(4));
                    int build = Integer.parseInt(ngm.group(5));
                    int yy = Integer.parseInt(ngm.group(6));
                    int mm = Integer.parseInt(ngm.group(7));
                    int dd = Integer.parseInt(ngm.group(8));
                    // NG folders carry both version parts and a date and are stored with type NG.
                    // compareTo has no NG branch, so two NG folders with equal major and minor are
                    // ordered by folder name.
                    VersionSpecification spec = VersionSpecification.dateVersionBased(id, major, minor, patch, build, LocalDate.of(yy, mm, dd));
                    Candidate candidate = new Candidate(path, spec);
                    if (best == null || candidate.compareTo(best) > 0) {
                        best = candidate;
                    }
                }
            }
        }
        // Only the winner's path is returned; its parsed spec is discarded.
        return Optional.ofNullable(best == null ? null : best.path);
    }

    /**
     * Walks the whole tree under sourceDir, but enters a subdirectory only if a directory with the
     * same relative name already exists in targetDir. Returns the source path strings of the
     * copied files in visiting order.
     */
    private static List<String> copyDirectoryContents(Path sourceDir, final Path targetDir, final TeraExtension ext) throws IOException {
        final List<String> fileNamesList = new ArrayList<>();
        Files.walkFileTree(sourceDir, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // For the root, rel is the empty path and dest resolves to targetDir itself, which
                // is created here along with any missing parents.
                Path rel = sourceDir.relativize(dir);
                Path dest = targetDir.resolve(rel);
                if (!Files.exists(dest)) {
                    if (!dest.equals(targetDir)) {
                        // we do not want any sub-directories
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    Files.createDirectories(dest);
                }
                // A matching subdirectory that already exists in the target is entered, so the
                // files inside it are copied too.
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // The file name is lowercased before the suffix test, so FW.BIN and fw.bin are
                // treated alike.
                String suffixLowerCase = file.getFileName().toString().toLowerCase();
                if (suffixLowerCase.endsWith(ext.getExtension())) {
                    final Path rel = sourceDir.relativize(file);
                    final Path dest = targetDir.resolve(rel);
                    // keep source modification date
                    Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    // create list with names
                    fileNamesList.add(file.toString());
                }
                return FileVisitResult.CONTINUE;
            }
        });

        return fileNamesList;
    }

    /**
     * Immutable value holding one parsed version, built only through the three static factories.
     * Which fields are meaningful depends on type.
     */
    private static final class VersionSpecification {

        /**
         * DATE_VERSION carries a date with zero patch and build, VERSION carries patch and build
         * with a null date, and NG carries all of them.
         */
        enum Type {
            DATE_VERSION, VERSION, NG
        }

        private final Type type;
        private final String id;
        private final int major;
        private final int minor;
        // yyyy-MM-dd; only used if type == DATE_VERSION
        private final LocalDate date;
        // only used if type == VERSION
        private final int patch;
        // 4-digit build; only used if type == VERSION
        private final int build;

        private VersionSpecification(Type type, String id, int major, int minor, LocalDate date, int patch, int build) {
            this.type = type;
            this.id = id;
            this.major = major;
            this.minor = minor;
            this.date = date;
            this.patch = patch;
            this.build = build;
        }

        static VersionSpecification dateVersionBased(String id, int major, int minor, LocalDate date) {
            return new VersionSpecification(Type.DATE_VERSION, id, major, minor, date, 0, 0);
        }

        static VersionSpecification versionBased(String id, int major, int minor, int patch, int build) {
            return new VersionSpecification(Type.VERSION, id, major, minor, null, patch, build);
        }

        /**
         * Shares its name with the four-argument factory, but this overload creates an NG spec
         * that holds both version parts and a date.
         */
        static VersionSpecification dateVersionBased(String id, int major, int minor, int patch, int build, LocalDate date) {
            return new VersionSpecification(Type.NG, id, major, minor, date, patch, build);
        }
    }

    /**
     * Pairs a folder path with its parsed version so findLatestVersionDir can rank folders. The
     * ordering compares major, then minor, then the parts specific to the type, then the folder
     * name.
     */
    private static final class Candidate implements Comparable<Candidate> {

        private final Path path;
        private final VersionSpecification spec;

        Candidate(Path path, VersionSpecification spec) {
            this.path = path;
            this.spec = spec;
        }

        @Override
        public int compareTo(Candidate candicate) {
            // When this candidate's id is S it reports itself as smaller whatever the other side
            // is. Only the receiver's id is checked here.
            if (spec.id.equals("S")) {
                return -1;
            }
            // Compares numerically, so major 10 beats 9. Id letters are not compared except
            // through the S check and the final name fallback.
            int c = Integer.compare(spec.major, candicate.spec.major);
            if (c != 0) {
                return c;
            }

            c = Integer.compare(spec.minor, candicate.spec.minor);
            if (c != 0) {
                return c;
            }

            // Both are DATE_VERSION -> compare by date
            if (spec.type == VersionSpecification.Type.DATE_VERSION && candicate.spec.type == VersionSpecification.Type.DATE_VERSION) {
                // Reached only when both specs are DATE_VERSION with equal major and minor:
                // H09.00_2024-12-10 beats H09.00_2024-11-01. Mixed types, two NG folders or fully
                // equal parts fall through to the lexicographic folder-name comparison at the end.
                c = spec.date.compareTo(candicate.spec.date);
                if (c != 0) {
                    return c;
                }
            } else if (spec.type == VersionSpecification.Type.VERSION && candicate.spec.type == VersionSpecification.Type.VERSION) {
                // Compare explicit version patches then builds
                c = Integer.compare(spec.patch, candicate.spec.patch);
                if (c != 0) {
                    return c;
                }

                // With equal patches the build decides, so H06.01.10.0167 beats H06.01.10.0099.
                c = Integer.compare(spec.build, candicate.spec.build);
                if (c != 0) {
                    return c;
                }
            }

            // fallback: compare folder names lexicographically
            return path.getFileName().toString().compareTo(candicate.path.getFileName().toString());
        }
    }
}
