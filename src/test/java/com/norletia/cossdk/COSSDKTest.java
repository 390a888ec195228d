package com.norletia.cossdk;

import static com.norletia.camera.CameraScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.qcloud.core.common.QCloudClientException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class COSSDKTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File bucket;

    @Before
    public void setUp() {
        System.setProperty("cos.standin.dir", folder.getRoot().getAbsolutePath());
        System.setProperty("cos.standin.path", "ptx");
        bucket = new File(folder.getRoot(), "YOUR_BUCKET_NAME");
    }

    @After
    public void tearDown() {
        System.clearProperty("cos.standin.path");
        System.clearProperty("cos.standin.error");
        System.clearProperty("cos.standin.ttl");
    }

    private File file(String name, long length) throws Exception {
        File file = folder.newFile(name);
        RandomAccessFile content = new RandomAccessFile(file, "rw");
        content.setLength(length);
        content.close();
        return file;
    }

    /** Uploads and returns "succ:URL" or "fail:MESSAGE". */
    private static String upload(String path, String category) throws Exception {
        final String[] answer = new String[1];
        new COSSDK(RuntimeEnvironment.getApplication(), "1.0.0").upload(path, category, new UploadStatus() {
            @Override
            public void uploadSucc(String url) {
                answer[0] = "succ:" + url;
            }

            @Override
            public void uploadFail(String msg) {
                answer[0] = "fail:" + msg;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    @Test
    public void uploadLandsTheFileAndItsExtraPathPrefixesTheNext() throws Exception {
        String answer = upload(file("a.jpg", 10 * 1024).getPath(), "u1");
        assertTrue(answer, answer.startsWith("succ:http://cos.example/pt/u1/android_") && answer.endsWith(".jpg"));
        File stored = new File(bucket, answer.substring("succ:http://cos.example/".length()));
        assertEquals(10 * 1024, stored.length());
        assertEquals("ptx", PaitiPrefAppStore.getExtraPath(RuntimeEnvironment.getApplication()));
        answer = upload(file("b.jpg", 6 * 1024).getPath(), "u1");
        assertTrue(answer, answer.startsWith("succ:http://cos.example/ptx/u1/android_"));
    }

    @Test
    public void missingAndBadlySizedFilesAreRefused() throws Exception {
        assertEquals("fail:", upload(new File(folder.getRoot(), "none.jpg").getPath(), "u1"));
        assertEquals("fail:size", upload(file("small.jpg", 4 * 1024).getPath(), "u1"));
        assertEquals("fail:size", upload(file("big.jpg", 5 * 1024 * 1024 + 1).getPath(), "u1"));
    }

    @Test
    public void refusedOrExpiredCredentialsFailTheUpload() throws Exception {
        System.setProperty("cos.standin.error", "403");
        assertEquals("fail:", upload(file("a.jpg", 10 * 1024).getPath(), "u1"));
        System.clearProperty("cos.standin.error");
        System.setProperty("cos.standin.ttl", "-60");
        assertEquals("fail:", upload(file("b.jpg", 10 * 1024).getPath(), "u1"));
        assertEquals(0, bucket.exists() ? bucket.list().length : 0);
    }

    @Test
    public void serverAnswersAreParsed() throws Exception {
        String credentials = "\"credentials\":{\"tmpSecretId\":\"id\",\"tmpSecretKey\":\"key\",\"sessionToken\":\"token\"}";
        CustomSessionQCloudCredentials wrapped = CustomSessionCredentialProvider.parseStandardSTSJsonResponse(
                "{\"code\":0,\"data\":{" + credentials + ",\"startTime\":100,\"expiredTime\":200,\"path\":\"p1\"}}");
        assertEquals(100, wrapped.getStartTime());
        assertEquals(200, wrapped.getExpiredTime());
        assertEquals("p1", wrapped.getExtraPath());
        long now = System.currentTimeMillis() / 1000;
        CustomSessionQCloudCredentials bare = CustomSessionCredentialProvider.parseStandardSTSJsonResponse(
                "{" + credentials + ",\"expiredTime\":" + (now + 60) + ",\"path\":\"p2\"}");
        assertEquals(now, bare.getStartTime(), 2);
        assertTrue(bare.isValid());
        assertEquals("p2", bare.getExtraPath());
        assertNull(CustomSessionCredentialProvider.parseStandardSTSJsonResponse("{\"code\":0}"));
        for (String refused : new String[]{"{\"code\":5,\"msg\":\"no\"}", "{\"data\":{\"code\":2}}", "not json"}) {
            try {
                CustomSessionCredentialProvider.parseStandardSTSJsonResponse(refused);
                fail(refused);
            } catch (QCloudClientException expected) {
                // refused
            }
        }
    }
}
