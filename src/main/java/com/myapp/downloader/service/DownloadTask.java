/*
 * Downloads one beatmap archive in the background for DownloadService and then moves the file into
 * place. The constructor fixes the URL and the temporary file. doInBackground calls fetchToFile,
 * which streams into the id-plus-.tmp file, may resume it with a Range request, and sends progress
 * broadcasts. On the main thread, onPostExecute renames the file, records it and may extract it,
 * while onCancelled removes the task and its partial file. Both then call
 * service.startNextDownload, which removes the task from the service lists and frees a slot.
 */
package com.myapp.downloader.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.DatabaseManager;
import com.myapp.downloader.widget.OszArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DownloadTask extends AsyncTask {
    Beatmap beatmap;
    /**
     * fileName is set by fetchToFile from the response and read by onPostExecute to name the final
     * file.
     */
    String fileName;
    final DownloadService service;
    File targetDir = null;
    File tempFile = null;
    String url;

    DownloadTask(DownloadService service, Beatmap beatmap) {
        this.service = service;
        this.beatmap = beatmap;

        // A positive status selects a URL built from the hash. Otherwise the URL is built from the
        // id, and fetchToFile adds the option cookie.
        if (beatmap.getStatus() > 0) {
            url = "http://loli.al/" + beatmap.getHash();
        } else {
            url = "https://bloodcat.com/osu/m/" + beatmap.getId();
        }
        targetDir = new File(service.downloadPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // The name matches DownloadService.deleteTempFile, so the service can remove this file by
        // id.
        tempFile = new File(targetDir, beatmap.getId() + ".tmp");
    }

    private Integer download() {
        try {
            fetchToFile(url, tempFile);
            // A successful download returns the beatmap id, and any exception returns -1.
            // onPostExecute tells the two cases apart with integer > 0.
            return beatmap.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected final Object doInBackground(Object[] arg1) {
        return download();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Integer integer = (Integer) object;
        // The task is removed before startNextDownload runs, so the slot it held counts as free.
        service.runningTasks.remove(this);

        if (integer > 0) {
            beatmap.setLength(2);
            Toast.makeText(service, beatmap.getId() + " " + beatmap.getCreator() + " " + service.getString(R.string.download_succeeded), Toast.LENGTH_SHORT).show();
            // Any existing file with the same name is deleted first, so renameTo can move the
            // temporary file into place.
            File destFile = new File(targetDir, fileName);
            if (destFile.exists()) {
                destFile.delete();
            }
            tempFile.renameTo(destFile);

            DatabaseManager database = new DatabaseManager();
            database.open(service);
            database.markBeatmapDownloaded(beatmap.getId());

            // Extraction runs when the unzip preference is on or getStoryboard is set. The
            // service, as observer, shows the result toast.
            if (service.preferences.getBoolean("unzip", false) || beatmap.getStoryboard()) {
                OszArchive oszArchive = new OszArchive(destFile, beatmap.getStoryboard());
                oszArchive.addObserver(service);
                oszArchive.extract();
            }
        } else {
            beatmap.setLength(-1);
            Toast.makeText(service, beatmap.getId() + " " + beatmap.getCreator() + " " + service.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            // Only when getVideo is false is the partial file removed and the byte count reset.
            // Otherwise the .tmp stays for a later Range resume.
            if (!beatmap.getVideo()) {
                beatmap.beatmapSetId = 0;
                if (tempFile.exists()) {
                    tempFile.delete();
                }

            }
        }
        Intent intent = new Intent("com.myapp.downloader.progressfinished");
        service.broadcastManager.sendBroadcast(intent);
        service.startNextDownload();
    }

    @Override
    protected final void onCancelled() {
        if (service.runningTasks.contains(this)) {
            service.runningTasks.remove(this);
        }
        if (service.queuedTasks.contains(this)) {
            service.queuedTasks.remove(this);
        }
        // Keep the partial file only for paused downloads that can be resumed
        if ((beatmap.getLength() != 3) || (!beatmap.getVideo())) {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
        // This clears the favorite flag that pausealltask sets just before cancelling.
        beatmap.favorite = false;
        service.startNextDownload();
        super.onCancelled();
    }

    private long fetchToFile(String urlString, File tempFile) throws Exception {
        HttpURLConnection urlConnection = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        long downloadedSize = 0;
        long totalSize;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only status 0 requests carry the cookie, whose JSON is filled from getRanked,
            // getOffline and getStoryboard and then URL-encoded.
            if (beatmap.getStatus() == 0) {
                String params = String.format("{\"direct\":false,\"bg\":false,\"video\":%s,\"skin\":%s,\"droid\":%s}", beatmap.getRanked(), beatmap.getOffline(), beatmap.getStoryboard());
                urlConnection.setRequestProperty("Cookie", "DLOPT=" + URLEncoder.encode(params, "UTF-8"));
            }

            urlConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1664.3 Safari/537.36");

            // Resume from the end of an existing partial file
            if (tempFile.exists() && beatmap.getVideo()) {
                // The existing length is both the starting count and the Range start. For example,
                // a 300000-byte file asks for bytes=300000- .
                downloadedSize = tempFile.length();
                urlConnection.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
            }
            urlConnection.setDoInput(true);
            // Output stays off: on Android it would turn the GET into a POST.
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(20000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            // A server that ignores the range sends the whole file (200, not 206): start over.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // With the count at 0, the stream below is opened without append, so the old
                // partial file is overwritten.
                downloadedSize = 0;
            }

            // The total is the bytes already on disk plus this response's length. For example,
            // 300000 bytes resumed plus a 206 response of 700000 bytes gives 1000000.
            totalSize = downloadedSize + urlConnection.getContentLength();
            beatmap.setLastUpdate(totalSize);

            if (beatmap.getStatus() > 0) {
                String responseUrl = urlConnection.getURL().getFile();
                // getURL gives the URL after redirects have been followed, and the last path
                // segment is decoded. For example, /files/My%20Map.osz gives My Map.osz.
                fileName = URLDecoder.decode(responseUrl.substring(1 + responseUrl.lastIndexOf("/")), "UTF-8");
            } else {
                String headerField = urlConnection.getHeaderField("Content-Disposition");
                // The lazy group takes the first quoted filename. If no match is found, the
                // download fails.
                Pattern p = Pattern.compile("filename=\"(.+?)\"");
                Matcher m = p.matcher(headerField);
                if (!m.find()) {
                    throw new Exception("fail!");
                }
                fileName = m.group(1);
            }
            // A name passes only if it resolves directly inside targetDir. For example, ../x.osz
            // or sub/x.osz fails the task.
            if (!isDirectChild(targetDir, fileName)) {
                throw new Exception("fail!");
            }
            inputStream = urlConnection.getInputStream();
            // The file is opened in append mode only when resuming with bytes already kept.
            // Otherwise it is truncated.
            if (beatmap.getVideo() && downloadedSize > 0) {
                outputStream = new FileOutputStream(tempFile, true);
            } else {
                outputStream = new FileOutputStream(tempFile);
            }

            byte data[] = new byte[4096];
            int count;
            int n = 0;
            while ((count = inputStream.read(data)) > 0) {
                // A cancel stops the copy at the next chunk and leaves whatever was already
                // written in the file.
                if (isCancelled()) {
                    break;
                }
                outputStream.write(data, 0, count);
                downloadedSize += count;
                // n goes up by one per broadcast, so broadcasts come about once per percent. For
                // example, with a total of 1000000, the first chunk sends one, and the next is
                // sent once 10000 bytes are reached.
                if ((n == 0) || ((int) ((downloadedSize * 100) / (totalSize)) >= n)) {
                    n++;
                    // beatmapSetId holds the running byte count that progress listeners read.
                    beatmap.beatmapSetId = downloadedSize;
                    Intent intent = new Intent("com.myapp.downloader.progressupdate");
                    intent.putExtra("position", service.beatmaps.indexOf(beatmap));
                    service.broadcastManager.sendBroadcast(intent);
                }
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return downloadedSize;
    }

    private static boolean isDirectChild(File dir, String name) throws IOException {
        if (name == null) {
            return false;
        }
        // Canonical paths resolve .. segments and links, so the parent comparison checks the real
        // location of the file.
        File base = dir.getCanonicalFile();
        File candidate = new File(base, name).getCanonicalFile();
        return base.equals(candidate.getParentFile());
    }
}
