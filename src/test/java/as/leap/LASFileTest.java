package as.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import as.leap.callback.GetDataCallback;
import as.leap.callback.ProgressCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;

/** Public files, uploaded with progress, downloaded from the local copy first, then from the server; cancel. */
@RunWith(RobolectricTestRunner.class)
public class LASFileTest {

    @Test
    public void uploadThenDownloadFromServer() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        byte[] data = "a public attachment".getBytes("UTF-8");
        LASFile file = new LASFile("d1-upload.txt", data);
        final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        LASFileManager.saveInBackground(file, new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        }, new ProgressCallback() {
            @Override
            public void done(int percentDone) {
                progress.add(percentDone);
            }
        });
        saved.get();
        assertFalse(file.isDirty());
        assertTrue(file.getUrl(), file.getUrl().startsWith(s.api() + "/files/"));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        // A handle with no local copy fetches the bytes from the URL and keeps them in the cache.
        LASFile remote = new LASFile("d1-remote.txt", file.getUrl());
        assertArrayEquals(data, getData(remote).get());
        assertArrayEquals(data, remote.getCacheFile().tryReadBytes());
        assertArrayEquals(data, remote.getData());
    }

    @Test
    public void downloadPrefersLocalCopyAndReportsServerErrors() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        String missingUrl = s.api() + "/files/999/gone.txt";

        // Cached bytes win: the URL, which the server no longer knows, is not asked.
        LASFile cached = new LASFile("d1-cached.txt", missingUrl);
        cached.getCacheFile().tryWriteBytes("from cache".getBytes("UTF-8"));
        assertEquals("from cache", new String(getData(cached).get(), "UTF-8"));

        // Without a local copy the server's answer counts.
        CloudTestSupport.Result<byte[]> failed = getData(new LASFile("d1-nowhere.txt", missingUrl)).await();
        assertNotNull(failed.error);
        assertEquals(404, failed.error.getCode());
    }

    @Test
    public void cancelledDownloadNeverCallsBack() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        CloudTestSupport.Result<byte[]> result = getData(new LASFile("d1-cancel.txt", s.api() + "/files/1/x.txt"));
        LASFileManager.cancel();
        for (int i = 0; i < 30; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(result.value == null && result.error == null);
    }

    private static CloudTestSupport.Result<byte[]> getData(LASFile file) {
        final CloudTestSupport.Result<byte[]> result = new CloudTestSupport.Result<byte[]>();
        LASFileManager.getDataInBackground(file, new GetDataCallback() {
            @Override
            public void done(byte[] data, LASException e) {
                result.set(data, e);
            }
        });
        return result;
    }
}
