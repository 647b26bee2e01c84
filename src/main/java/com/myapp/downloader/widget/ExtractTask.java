/*
 * Unzips an .osz archive on a background thread into a directory named by the archive path with
 * ".osz" removed, then, if the archive's processBeatmaps flag is set, rewrites each .osu file
 * found directly in that directory. doInBackground runs extract, which returns true or false.
 * onPostExecute then runs on the UI thread, deletes the archive on success and notifies the
 * archive's observers with that Boolean. Any exception while unzipping ends extraction with false,
 * including an entry whose path escapes the destination. An IOException while rewriting one .osu
 * file is only printed, and the loop moves on to the next file.
 */
package com.myapp.downloader.widget;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

final class ExtractTask extends AsyncTask {
    final OszArchive archive;

    protected final Object doInBackground(Object params[]) {
        return extract();
    }

    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // Only a successful run deletes the .osz; on false it stays in place.
        if (success) archive.file.delete();
        // Observable.notifyObservers does nothing unless setChanged was called first, so this
        // order is required.
        archive.setChanged();
        archive.notifyObservers(success);
    }

    ExtractTask(OszArchive archive) {
        super();
        this.archive = archive;
    }

    private Boolean extract() {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(archive.file);

            for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // replaceAll takes a regex and removes every ".osz" in the path, e.g.
                // "/sdcard/Songs/123 Song.osz" becomes "/sdcard/Songs/123 Song"; the value is the
                // same for every entry.
                String destinationPath = archive.file.getPath().replaceAll("\\.osz", "");

                if (entry.isDirectory()) {
                    File destinationDirectory = new File(destinationPath, entry.getName());
                    // The check runs before anything is created, so an escaping entry throws
                    // before touching the disk; entries extracted earlier stay written.
                    checkInsideDirectory(destinationPath, destinationDirectory);
                    createDirectory(destinationDirectory);
                } else {
                    File destinationFile = new File(destinationPath, entry.getName());
                    checkInsideDirectory(destinationPath, destinationFile);
                    // A file entry may arrive without a preceding directory entry, so its parent
                    // is created on demand.
                    if (!destinationFile.getParentFile().exists()) {
                        createDirectory(destinationFile.getParentFile());
                    }
                    Log.v("UnZip", "Extracting: " + entry);
                    BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                    BufferedOutputStream outputStream = new BufferedOutputStream(
                            new FileOutputStream(destinationFile));
                    try {
                        IOUtils.copy(inputStream, outputStream);
                    } finally {
                        // Both streams are closed even when the copy throws, so the exception
                        // reaches the outer catch without leaving the output file open.
                        outputStream.close();
                        inputStream.close();
                    }
                }
            }

            if (archive.processBeatmaps) {
                File beatmapDirectory = new File(archive.file.getPath().replaceAll("\\.osz", ""));
                // Only top-level .osu files are rewritten; files in subfolders of the extracted
                // directory are not listed.
                for (File osuFile : beatmapDirectory.listFiles(new OsuFileFilter(this))) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(osuFile));
                        StringBuffer output = new StringBuffer();
                        String line = reader.readLine();
                        line = line.trim();
                        // The version number comes from the trimmed first line, e.g. "osu file
                        // format v14" gives 14; only the matched text is kept as the new first
                        // line.
                        Pattern pattern = Pattern.compile("osu file format v(\\d+)");
                        Matcher matcher = pattern.matcher(line);
                        int version = -1;
                        if (matcher.find()) {
                            version = Integer.parseInt(matcher.group(1));
                        }
                        output.append(matcher.group()).append(System.getProperty("line.separator"));
                        while ((line = reader.readLine()) != null) {
                            // A section header such as "[General]" gets an extra blank line before
                            // it unless the output already ends with two line separators.
                            if (line.startsWith("[") && line.endsWith("]") && !output.toString().endsWith(System.getProperty("line.separator") + System.getProperty("line.separator"))) {
                                output.append(System.getProperty("line.separator"));
                            }
                            output.append(line).append(System.getProperty("line.separator"));
                            matcher = Pattern.compile("\\[(\\w+)]").matcher(line);
                            if (matcher.find()) {
                                String section = matcher.group(1);
                                // Rounding applies only to format version 13 and later; older
                                // files keep their Difficulty values.
                                if (version >= 13 && section.equals("Difficulty")) {
                                    // Reads key:value lines up to the first blank line; the four
                                    // listed keys are rounded, e.g. "CircleSize:4.5" becomes
                                    // "CircleSize:5" and "ApproachRate:9.2" becomes
                                    // "ApproachRate:9". The blank line is copied and ends the
                                    // section, so the next header needs no extra separator.
                                    while ((line = reader.readLine()) != null) {
                                        if (!TextUtils.isEmpty(line.trim())) {
                                            String[] split = line.split(":");
                                            String key = split[0];
                                            if (!key.equals("HPDrainRate") && !key.equals("CircleSize") && !key.equals("OverallDifficulty") && !key.equals("ApproachRate")) {
                                                output.append(line).append(System.getProperty("line.separator"));
                                                continue;
                                            }
                                            int val = Math.round(Float.parseFloat(split[1]));
                                            output.append(split[0] + ":" + val)
                                                    .append(System.getProperty("line.separator"));
                                            continue;
                                        }
                                        output.append(line).append(System.getProperty("line.separator"));
                                        break;
                                    }

                                }
                                // Each non-empty line is split on commas and its fourth field is
                                // read as bit flags; bits 1 and 8 are tested before bit 2, so a
                                // type carrying both 1 and 2 takes the first branch.
                                if (section.equals("HitObjects")) {
                                    while ((line = reader.readLine()) != null) {
                                        if (!TextUtils.isEmpty(line.trim())) {
                                            String[] split = line.split(",");
                                            // Circles and spinners keep only the leading digits of the fifth field,
                                            // sliders are kept as they are, other objects are dropped
                                            int type = Integer.parseInt(split[3]);
                                            if ((type & 1) == 1 || (type & 8) == 8) {
                                                Pattern typePattern = Pattern.compile("(\\d+).*");
                                                // Rebuilds the line field by field with commas
                                                // between them, changing only index 4, e.g.
                                                // "64,128,500,1,2:0:0:0:" becomes "64,128,500,1,2".
                                                for (int i = 0; i < split.length; i++) {
                                                    if (i == 4) {
                                                        matcher = typePattern.matcher(split[4]);
                                                        if (matcher.find()) {
                                                            output.append(matcher.group(1));
                                                        } else {
                                                            output.append(split[i]);
                                                        }
                                                    } else {
                                                        output.append(split[i]);
                                                    }
                                                    if (i < split.length - 1) {
                                                        output.append(",");
                                                    }
                                                }
                                                output.append(System.getProperty("line.separator"));
                                            } else if ((type & 2) == 2) {
                                                output.append(line).append(System.getProperty("line.separator"));
                                            }
                                        } else {
                                            // The blank line that ends HitObjects is kept and
                                            // stops the inner loop.
                                            output.append(line).append(System.getProperty("line.separator"));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Close the reader and write the processed beatmap back
                        reader.close();
                        // The whole rewritten text is already buffered in output, so the file can
                        // be truncated and written over once the reader is closed.
                        FileOutputStream fOut = new FileOutputStream(osuFile);
                        PrintWriter writer = new PrintWriter(fOut);

                        writer.write(output.toString().toCharArray());
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the reader on the exception paths as well; a second close after
                        // the explicit one has no effect.
                        IOUtils.closeQuietly(reader);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UnZip", "Error while extracting file " + archive.file, e);
            return false;
        } finally {
            // The zip is closed whether extraction succeeded or failed.
            IOUtils.closeQuietly(zipFile);
        }

        return true;
    }

    // Rejects archive entries that would be written outside the destination directory
    private static void checkInsideDirectory(String directory, File file) throws IOException {
        // The trailing separator stops a sibling with a longer name from matching, e.g. base
        // "/a/b/" rejects "/a/bc/x"; canonical paths resolve "..", so an entry "../x" lands
        // outside and throws.
        String base = new File(directory).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Entry outside destination dir " + file);
        }
    }

    /**
     * A directory that cannot be made throws RuntimeException, which the outer catch in extract
     * turns into false.
     */
    private static void createDirectory(File file) {
        if (!file.exists()) {
            Log.v("UnZip", "Creating dir " + file.getName());
            if (!file.mkdirs()) {
                throw new RuntimeException("Can not create dir " + file);
            }
        }
    }

}
