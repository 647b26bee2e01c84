// Stand-in for the app's web services, for tests and the start command: the .osz archives and PNG images it serves.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.*;

final class Blobs {

    /** The set's archive: one .osu per difficulty, then the video and the skin unless left out. */
    static byte[] osz(Data.Beatmapset set, boolean video, boolean skin) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Data.Diff d : set.diffs) {
                String name = set.artist + " - " + set.title + " (" + set.creator + ") [" + d.version + "].osu";
                add(zip, name, set.date, osu(set, d).getBytes(StandardCharsets.UTF_8));
            }
            if (video) {
                // The video is 24576 random bytes seeded by the set id, with only a 12-byte
                // RIFF/AVI header in front. It is not a playable video as a real beatmap's would
                // be.
                byte[] avi = new byte[24576];
                new Random(set.id).nextBytes(avi);
                System.arraycopy("RIFF\0\0\0\0AVI ".getBytes(StandardCharsets.US_ASCII), 0, avi, 0, 12);
                add(zip, "video.avi", set.date, avi);
            }
            if (skin) {
                add(zip, "hitcircle.png", set.date, png(set.id, 32, 32));
                add(zip, "cursor.png", set.date, png(set.id + 1, 16, 16));
            }
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String name, long time, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(time);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    /** A difficulty's .osu text; the hit objects are drawn from a generator seeded with its id. */
    static String osu(Data.Beatmapset set, Data.Diff d) {
        StringBuilder b = new StringBuilder("osu file format v14\r\n\r\n[General]\r\n");
        // The text names audio.mp3, yet osz never adds an audio entry, while a real beatmap
        // archive carries its song.
        b.append("AudioFilename: audio.mp3\r\nAudioLeadIn: 0\r\nPreviewTime: ").append(d.seconds * 400)
                .append("\r\nMode: ").append(d.mode).append("\r\n\r\n[Metadata]\r\n");
        b.append("Title:").append(set.title).append("\r\nTitleUnicode:").append(set.titleUnicode.isEmpty() ? set.title : set.titleUnicode)
                .append("\r\nArtist:").append(set.artist).append("\r\nArtistUnicode:").append(set.artistUnicode.isEmpty() ? set.artist : set.artistUnicode)
                .append("\r\nCreator:").append(set.creator).append("\r\nVersion:").append(d.version)
                .append("\r\nSource:").append(set.source).append("\r\nBeatmapID:").append(d.id)
                .append("\r\nBeatmapSetID:").append(set.id).append("\r\n\r\n[Difficulty]\r\n");
        b.append("HPDrainRate:").append(number(d.hp)).append("\r\nCircleSize:").append(number(d.cs))
                .append("\r\nOverallDifficulty:").append(number(d.od)).append("\r\nApproachRate:").append(number(d.ar))
                .append("\r\nSliderMultiplier:1.4\r\nSliderTickRate:1\r\n\r\n[Events]\r\nVideo,0,\"video.avi\"\r\n\r\n[TimingPoints]\r\n");
        double beat = 60000 / set.bpm;
        b.append("500,").append(number(beat)).append(",4,2,0,70,1,0\r\n\r\n[HitObjects]\r\n");
        Random random = new Random(d.id);
        double time = 500;
        for (int i = 0, n = 24 + d.id % 40; i < n; i++) {
            int x = random.nextInt(512), y = random.nextInt(384), t = (int) time, combo = i % 8 == 0 ? 4 : 0;
            if (i % 7 == 6) {
                b.append("256,192,").append(t).append(',').append(8 | combo).append(",0:0:0:0:,").append((int) (time + 4 * beat));
                time += 5 * beat;
            } else if (random.nextBoolean()) {
                b.append(x).append(',').append(y).append(',').append(t).append(',').append(1 | combo)
                        .append(',').append(2 * random.nextInt(3)).append(":0:0:0:");
                time += beat;
            } else {
                b.append(x).append(',').append(y).append(',').append(t).append(',').append(2 | combo)
                        .append(",0,B|").append(511 - x).append(':').append(383 - y).append(",1,100");
                time += 2 * beat;
            }
            b.append("\r\n");
        }
        return b.toString();
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** A PNG of a diagonal shade of one colour that follows from the id. */
    static byte[] png(int id, int width, int height) throws IOException {
        int colour = id * 0x9E3779B1;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                double shade = 0.4 + 0.6 * (x + y) / (width + height - 2);
                for (int shift = 24; shift >= 8; shift -= 8) raw.write((int) (((colour >>> shift) & 255) * shade));
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(out);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
