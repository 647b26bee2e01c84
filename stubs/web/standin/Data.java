// Stand-in for the app's web services, for tests and the start command: the data of stubs/web/webdata.txt.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

final class Data {

    static final String MODE_LETTERS = "stcm";

    final List<Beatmapset> sets = new ArrayList<>();
    final Map<Integer, Beatmapset> setById = new HashMap<>();
    final Map<Integer, Diff> diffById = new HashMap<>();
    final List<Player> players = new ArrayList<>();
    final Map<Integer, Player> playerById = new HashMap<>();

    static final class Beatmapset {
        int id, status, genre, downloads, creatorId;
        long date;
        double bpm;
        String creator, artist, title, source, artistUnicode, titleUnicode;
        final List<Diff> diffs = new ArrayList<>();

        Beatmapset(String[] f) throws ParseException {
            id = integer(f[1]);
            date = parseDate(f[2]);
            status = integer(f[3]);
            genre = integer(f[4]);
            downloads = integer(f[5]);
            bpm = decimal(f[6]);
            creatorId = integer(f[7]);
            creator = f[8];
            artist = f[9];
            title = f[10];
            source = f[11];
            artistUnicode = f[12];
            titleUnicode = f[13];
        }

        /** One letter per mode of the difficulties, in the order s, t, c, m. */
        String modes() {
            StringBuilder b = new StringBuilder();
            for (int m = 0; m < 4; m++) {
                final int mode = m;
                if (diffs.stream().anyMatch(d -> d.mode == mode)) b.append(MODE_LETTERS.charAt(m));
            }
            return b.toString();
        }

        /** True when every word of the text occurs in the set's texts, ignoring case. */
        boolean matches(String text) {
            String all = String.join(" ", title, artist, creator, source, artistUnicode, titleUnicode).toLowerCase(Locale.ROOT);
            for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!all.contains(word)) return false;
            }
            return true;
        }

        String fileName() {
            return id + " " + artist + " - " + title + ".osz";
        }
    }

    static final class Diff {
        int id, mode, seconds, approved;
        String version;
        double stars, cs, od, ar, hp;
        final Beatmapset set;
        final List<Score> scores = new ArrayList<>();

        Diff(String[] f, Beatmapset set) {
            id = integer(f[1]);
            mode = integer(f[2]);
            version = f[3];
            stars = decimal(f[4]);
            cs = decimal(f[5]);
            od = decimal(f[6]);
            ar = decimal(f[7]);
            hp = decimal(f[8]);
            seconds = integer(f[9]);
            approved = integer(f[10]);
            this.set = set;
        }

        int hitLength() {
            return seconds - 2 - seconds / 20;
        }

        /** The leaderboard: highest score first. */
        List<Score> ranking() {
            return scores.stream().sorted(Comparator.comparingLong((Score s) -> -s.score)).collect(Collectors.toList());
        }
    }

    static final class Player {
        int id;
        String name, country;
        final int[] playCount = new int[4];
        final long[] totalScore = new long[4];
        final List<Score> scores = new ArrayList<>();

        Player(String[] f) {
            id = integer(f[1]);
            name = f[2];
            country = f[3];
            String[] modes = f[4].split(",");
            for (int m = 0; m < 4; m++) {
                playCount[m] = integer(modes[m].split(":")[0]);
                totalScore[m] = Long.parseLong(modes[m].split(":")[1]);
            }
        }

        /** The scores in a mode, best performance first. */
        List<Score> best(int mode) {
            return scores.stream().filter(s -> s.diff.mode == mode)
                    .sorted(Comparator.comparingDouble((Score s) -> -s.pp())).collect(Collectors.toList());
        }

        /** Weighted sum of the performances: the i-th best counts 0.95^i. */
        double pp(int mode) {
            List<Score> best = best(mode);
            double sum = 0;
            // The weighted sum is the whole total here; the game's total performance also adds a
            // bonus that grows with the number of ranked scores.
            for (int i = 0; i < best.size(); i++) sum += best.get(i).pp() * Math.pow(0.95, i);
            return sum;
        }

        /** Accuracy in percent, weighted like the performances. */
        double accuracy(int mode) {
            List<Score> best = best(mode);
            double sum = 0, weights = 0;
            for (int i = 0; i < best.size(); i++) {
                sum += best.get(i).accuracy() * Math.pow(0.95, i);
                weights += Math.pow(0.95, i);
            }
            return weights == 0 ? 0 : 100 * sum / weights;
        }
    }

    static final class Score {
        final Diff diff;
        final Player player;
        long score, date;
        int combo, n300, n100, n50, miss, geki, katu, mods;

        Score(String[] f, Data data) throws ParseException {
            diff = data.diffById.get(integer(f[1]));
            player = data.playerById.get(integer(f[2]));
            score = Long.parseLong(f[3]);
            combo = integer(f[4]);
            n300 = integer(f[5]);
            n100 = integer(f[6]);
            n50 = integer(f[7]);
            miss = integer(f[8]);
            geki = integer(f[9]);
            katu = integer(f[10]);
            mods = integer(f[11]);
            date = parseDate(f[12]);
        }

        double accuracy() {
            switch (diff.mode) {
                case 1:
                    return (n300 + 0.5 * n100) / (n300 + n100 + miss);
                case 2:
                    return (double) (n300 + n100 + n50) / (n300 + n100 + n50 + katu + miss);
                case 3:
                    return (300.0 * (geki + n300) + 200 * katu + 100 * n100 + 50 * n50)
                            / (300.0 * (geki + n300 + katu + n100 + n50 + miss));
                default:
                    return (300.0 * n300 + 100 * n100 + 50 * n50) / (300.0 * (n300 + n100 + n50 + miss));
            }
        }

        /** The grade from the accuracy and misses; Hidden (8) or Flashlight (1024) turn S and X silver. */
        String rank() {
            double acc = accuracy();
            boolean silver = (mods & (8 | 1024)) != 0;
            if (acc >= 1) return silver ? "XH" : "X";
            if (acc > 0.95 && miss == 0) return silver ? "SH" : "S";
            return acc > 0.9 ? "A" : acc > 0.8 ? "B" : acc > 0.7 ? "C" : "D";
        }

        /** Performance points from the stars, accuracy, misses and mods. */
        double pp() {
            // One product of stars, accuracy to the tenth power, 0.97 per miss and fixed mod
            // factors. It ignores combo, length, approach rate and overall difficulty, on which
            // the game's performance points also depend.
            double pp = 4.5 * Math.pow(diff.stars, 2.3) * Math.pow(accuracy(), 10) * Math.pow(0.97, miss);
            int[] bits = {1, 2, 8, 16, 64, 256, 1024};
            double[] factors = {0.9, 0.5, 1.08, 1.12, 1.3, 0.6, 1.15};
            for (int i = 0; i < bits.length; i++) {
                if ((mods & bits[i]) != 0) pp *= factors[i];
            }
            return pp;
        }

        /** Place on the difficulty's leaderboard, from 1. */
        int place() {
            return diff.ranking().indexOf(this) + 1;
        }
    }

    static Data load(Path file) throws IOException, ParseException {
        Data data = new Data();
        Beatmapset set = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "S":
                    set = new Beatmapset(f);
                    data.sets.add(set);
                    data.setById.put(set.id, set);
                    break;
                case "D":
                    Diff d = new Diff(f, set);
                    set.diffs.add(d);
                    data.diffById.put(d.id, d);
                    break;
                case "P":
                    Player p = new Player(f);
                    data.players.add(p);
                    data.playerById.put(p.id, p);
                    break;
                case "R":
                    Score s = new Score(f, data);
                    s.diff.scores.add(s);
                    s.player.scores.add(s);
                    break;
                default:
                    throw new IOException("unknown line: " + line);
            }
        }
        return data;
    }

    Player playerByName(String name) {
        return players.stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Players with scores in a mode, highest performance first. */
    List<Player> ranking(int mode) {
        return players.stream().filter(p -> !p.best(mode).isEmpty())
                .sorted(Comparator.comparingDouble((Player p) -> -p.pp(mode))).collect(Collectors.toList());
    }

    private static int integer(String text) {
        return Integer.parseInt(text);
    }

    private static double decimal(String text) {
        return Double.parseDouble(text);
    }

    static long parseDate(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text).getTime();
    }

    static String formatDate(long time, String pattern, String zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(time));
    }
}
