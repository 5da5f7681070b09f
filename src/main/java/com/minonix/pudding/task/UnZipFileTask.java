/*
 * Extracts every entry of a zip archive under a destination directory, synchronously on the
 * caller's thread. Entries are handled in archive order, directories created as met and files
 * streamed out one at a time with a shared buffer. An IOException stops extraction and is only
 * logged, so files written before it stay on disk and execute still returns normally.
 */
package com.minonix.pudding.task;

import com.minonix.pudding.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把 zip 文件解压到目标目录
 */
public class UnZipFileTask {
    private final String zipPath;
    private final String destDir;

    public UnZipFileTask(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    /**
     * 在调用线程上解压
     */
    public void execute() {
        try {
            File dest = new File(destDir);
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
            try {
                byte[] buf = new byte[8192];
                ZipEntry entry;
                // getNextEntry moves to the next entry and positions the stream at its data.
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(dest, entry.getName());
                    if (entry.isDirectory()) {
                        // Directory entries have no data to copy.
                        out.mkdirs();
                        continue;
                    }
                    // Creates a file's folders even when the archive lists no directory entry for
                    // them.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        // zip.read returns data of the current entry only and ends at that entry's
                        // end.
                        while ((n = zip.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            MLog.loge("UnZipFileTask", "unzip " + zipPath + " failed", e);
        }
    }
}
