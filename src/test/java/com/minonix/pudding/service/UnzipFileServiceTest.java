/*
 * Builds a small zip in the cache directory holding a file, a directory entry and a nested file.
 * It queues an UnZipFileTask through UnzipFileService.addTaskAndExecute and checks that this
 * starts the service. It then runs the service with the recorded intent, waits until the service
 * stops itself with that start's id, and compares the extracted files with what was written.
 */
package com.minonix.pudding.service;

import android.content.Context;
import android.content.Intent;

import com.minonix.pudding.TestEnv;
import com.minonix.pudding.task.UnZipFileTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnzipFileServiceTest {
    private static String read(File f) throws Exception {
        // Decoded as UTF-8, the same charset the entries were written with.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void unzipsEveryEntryAndStopsItself() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "res.zip"), dir = new File(app.getFilesDir(), "res");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"a.txt", "sub/", "sub/b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries get no bytes; each file holds "内容" followed by its entry name.
                out.write(name.endsWith("/") ? new byte[0] : ("内容" + name).getBytes("UTF-8"));
            }
        }
        UnzipFileService.addTaskAndExecute(app, new UnZipFileTask(zip.getPath(), dir.getPath()));
        // Robolectric records the start without running the service, so the service is built from
        // this intent below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UnzipFileService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes flags 0 and start id 1, the id that stopSelf must report
        // below.
        ServiceController<UnzipFileService> service = Robolectric.buildService(UnzipFileService.class, started).create().startCommand(0, 1);
        // The unzip may finish after startCommand returns, so the test waits for the stop before
        // reading the files.
        TestEnv.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(service.get()).getStopSelfId());
        assertEquals("内容a.txt", read(new File(dir, "a.txt")));
        assertEquals("内容sub/b.txt", read(new File(dir, "sub/b.txt")));
        service.destroy();
    }
}
