/*
 * Runs the merge end to end under Robolectric. Each test writes sample config.txt and JSON inputs
 * into a pre_resource folder, starts MergeConfigFile and waits for its listener. It then reads the
 * resulting BroadcastConfig.xml with dom4j. The start helper turns the asynchronous callback into
 * a returned string. writeInput, video and picture build the inputs, and names lists child element
 * names so their order can be checked. Paths held as static fields in ConstantValue are read after
 * init or setPath has filled them.
 */
package com.quasavex.mergeconfiglibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MergeConfigFileTest {

    /**
     * Fixed bytes that are written as a resource and as a stray config file. Comparing them with
     * assertArrayEquals shows the copy changed nothing.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '\r', '\n'};

    private Context context;
    private File preResource;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Uses the first root that SdCardUtil reports; if the context reports none, get(0) throws.
        preResource = new File(SdCardUtil.externalSDCardPath(context).get(0), "pre_resource");
    }

    @Test
    public void initMergesPreResourceOnStorageRoot() throws Exception {
        writeInput(new File(preResource, "config"));
        write(new File(preResource, "resource/a.png"), IMAGE);

        // A null path makes start call init without a path, so the merge has to find pre_resource
        // on the storage root by itself.
        assertEquals("onSuccess", start(null));

        File broadcast = new File(preResource, "broadcast");
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(broadcast, "resource/a.png").toPath()));
        assertTrue(new File(broadcast, "config/apps.json").isFile());
        // Checks that the output folder holds no nested copy of itself.
        assertFalse(new File(broadcast, "broadcast").exists());

        Element root = new SAXReader().read(new File(broadcast, "config/BroadcastConfig.xml")).getRootElement();
        assertEquals(Arrays.asList("config", "Apps", "Clients", "Videos", "Pictures"), names(root));
        assertEquals("广播", root.element("config").attributeValue("name"));
        assertEquals("2", root.element("config").attributeValue("version"));

        Element apps = root.element("Apps");
        assertEquals(Arrays.asList("AppList", "AppCategories"), names(apps));
        // The categories are ["游戏", "教育"], so 教育 sits at 1-based position 2. An app filed under 教育
        // therefore gets category 2.
        Element category = apps.element("AppCategories").elements().get(1);
        assertEquals("2", category.attributeValue("index"));
        assertEquals("教育", category.attributeValue("name"));
        List<Element> appList = apps.element("AppList").elements();
        assertEquals("2", appList.get(0).attributeValue("category"));
        // The Windows-style path res\img\a.png is cut down to its last part, a.png.
        assertEquals("a.png", appList.get(0).elementText("posterURL"));
        assertEquals("com.a", appList.get(0).elementText("pkgname"));
        // An unknown category name stays as it is, and a forward-slash path is kept whole.
        assertEquals("其他", appList.get(1).attributeValue("category"));
        assertEquals("img/b.png", appList.get(1).elementText("posterURL"));

        Element client = root.element("Clients").element("ClientList").elements().get(1);
        // 教室 comes first in clientCategories, so client 2 gets category 1.
        assertEquals("1", client.attributeValue("category"));
        assertEquals("SN2", client.attributeValue("sn"));

        Element video = root.element("Videos").element("VideoList").elements().get(0);
        // 课程 is second in videoCategories, giving 2. The paths D:\v\v.jpg and D:\v\v.mp4 keep only
        // their file names.
        assertEquals("2", video.attributeValue("category"));
        assertEquals("v.jpg", video.elementText("posterURL"));
        assertEquals("v.mp4", video.elementText("videoURL"));
        assertEquals("s", video.elementText("pcSecret"));

        Element picture = root.element("Pictures").element("PictureList").elements().get(0);
        // coverLink becomes posterURL and photoLink becomes pictureURL, each cut to its file name.
        assertEquals("1", picture.attributeValue("category"));
        assertEquals("c.jpg", picture.elementText("posterURL"));
        assertEquals("p.jpg", picture.elementText("pictureURL"));
    }

    @Test
    public void secondInitLeavesEarlierMergeAlone() throws Exception {
        writeInput(new File(preResource, "config"));
        assertEquals("onSuccess", start(null));
        File xml = new File(preResource, "broadcast/config/BroadcastConfig.xml");
        // If the second init merged again, this marker would be replaced. If it copied again,
        // new.txt would appear in broadcast.
        write(xml, "earlier".getBytes(StandardCharsets.UTF_8));
        write(new File(preResource, "config/new.txt"), IMAGE);

        assertEquals("onSuccess", start(null));

        assertEquals("earlier", FileUtil.readFile(xml.getPath()));
        assertFalse(new File(preResource, "broadcast/config/new.txt").exists());
    }

    @Test
    public void initWithPathKeepsItWhenNoRootHoldsPreResource() throws Exception {
        // This temporary folder lies outside the storage roots, so init works from the given path.
        File given = Files.createTempDirectory("given").resolve("pre_resource").toFile();
        writeInput(new File(given, "config"));

        assertEquals("onSuccess", start(given.getPath()));

        assertEquals(given.getPath(), ConstantValue.pre_resourcePath);
        assertEquals(given.getPath() + "/broadcast/config/", ConstantValue.configDirPath);
        assertFalse(new File(given, "broadcast").exists());
    }

    @Test
    public void missingJsonFileReportsFailure() throws Exception {
        File config = new File(preResource, "config");
        writeInput(config);
        // Removing one of the eight JSON inputs is enough to make the merge fail.
        assertTrue(new File(config, "videos.json").delete());

        assertEquals("onFailed", start(null));

        // A failed merge leaves no BroadcastConfig.xml behind.
        assertFalse(new File(preResource, "broadcast/config/BroadcastConfig.xml").exists());
    }

    @Test
    public void jsonToXmlMergesTheSetPath() throws Exception {
        File given = Files.createTempDirectory("direct").resolve("pre_resource").toFile();
        // Calls jsonToXml directly, with no copy and no listener. setPath must run first so that
        // the ConstantValue paths used below point into the temporary folder.
        ConstantValue.setPath(given.getPath());
        writeInput(new File(ConstantValue.configDirPath));
        // Windows line endings, a blank line and a value that holds colons.
        write(new File(ConstantValue.configPath), "name:A\r\n\r\nserver:http://example.com:8080\r\n".getBytes(StandardCharsets.UTF_8));

        JsonToXmlUtil.jsonToXml();

        Document document = new SAXReader().read(new File(ConstantValue.BroadcastConfigPath));
        assertEquals(2, document.getRootElement().element("Pictures").element("PictureList").elements().size());
        Element config = document.getRootElement().element("config");
        assertEquals("A", config.attributeValue("name"));
        // Only the first colon splits key from value, so the colons later in the URL stay in the
        // value.
        assertEquals("http://example.com:8080", config.attributeValue("server"));
    }

    @Test
    public void storageRootsLeaveOutUnmountedCardsAndRepeats() {
        // Two entries share /storage/emulated/0 and one is null. The expected result keeps
        // first-seen order and lists each root once.
        final File[] dirs = {
                new File("/storage/emulated/0/Android/data/a/files"), null,
                new File("/storage/1234-5678/Android/data/a/files"),
                new File("/storage/emulated/0/Android/data/b/files")};
        // The wrapper passes every other call to the Robolectric context and replaces only
        // getExternalFilesDirs.
        Context wrapper = new ContextWrapper(context) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return dirs;
            }
        };

        assertEquals(Arrays.asList("/storage/emulated/0", "/storage/1234-5678"),
                SdCardUtil.externalSDCardPath(wrapper));
    }

    /** Starts the merge as an app does and waits for the callback that the worker thread makes. */
    private String start(String path) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store a value. countDown followed by a
        // successful await makes that write visible to the test thread.
        final String[] called = new String[1];
        MergeConfigListener listener = new MergeConfigListener() {
            @Override
            public void onSuccess() {
                called[0] = "onSuccess";
                done.countDown();
            }

            @Override
            public void onFailed() {
                called[0] = "onFailed";
                done.countDown();
            }
        };
        if (path == null) {
            new MergeConfigFile().init(listener, context);
        } else {
            new MergeConfigFile().init(path, listener, context);
        }
        // Fails the test if neither callback arrives within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return called[0];
    }

    private static List<String> names(Element element) {
        List<String> names = new ArrayList<>();
        for (Element child : element.elements()) {
            names.add(child.getName());
        }
        return names;
    }

    private static void writeInput(File config) throws IOException {
        // Each row holds a file name and its text. Each item's category names an entry in the
        // matching category list, and that entry's 1-based position is expected as the category
        // attribute.
        String[][] files = {
                {"config.txt", "name:广播\nversion:2\n"},
                {"appCategories.json", "[\"游戏\", \"教育\"]"},
                {"apps.json", "{\"AppList\": ["
                        + "{\"id\": \"1\", \"category\": \"教育\", \"title\": \"A\", \"picture\": \"res\\\\img\\\\a.png\", \"pkgname\": \"com.a\"},"
                        + "{\"id\": \"2\", \"category\": \"其他\", \"title\": \"B\", \"picture\": \"img/b.png\", \"pkgname\": \"com.b\"}]}"},
                {"clientCategories.json", "[\"教室\", \"办公室\"]"},
                {"clients.json", "{\"ClientList\": [{\"id\": \"1\", \"category\": \"办公室\", \"sn\": \"SN1\"},"
                        + "{\"id\": \"2\", \"category\": \"教室\", \"sn\": \"SN2\"}]}"},
                {"videoCategories.json", "[\"电影\", \"课程\"]"},
                {"videos.json", "{\"VideoList\": [" + video("1", "课程") + "," + video("2", "电影") + "]}"},
                {"pictureCategories.json", "[\"风景\", \"人物\"]"},
                {"pictures.json", "{\"PictureList\": [" + picture("1", "风景") + "," + picture("2", "人物") + "]}"}};
        for (String[] file : files) {
            write(new File(config, file[0]), file[1].getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String video(String id, String category) {
        // Backslashes are doubled twice, once for Java and once for JSON, so the value read back
        // is D:\v\v.jpg.
        return "{\"id\": \"" + id + "\", \"category\": \"" + category + "\", \"mode\": \"0\", \"name\": \"V\","
                + " \"picture\": \"D:\\\\v\\\\v.jpg\", \"video\": \"D:\\\\v\\\\v.mp4\", \"type\": \"mp4\","
                + " \"secret\": \"k\", \"pcSecret\": \"s\"}";
    }

    private static String picture(String id, String category) {
        return "{\"id\": \"" + id + "\", \"category\": \"" + category + "\", \"mode\": \"0\", \"name\": \"P\","
                + " \"coverLink\": \"D:\\\\p\\\\c.jpg\", \"photoLink\": \"D:\\\\p\\\\p.jpg\"}";
    }

    private static void write(File file, byte[] content) throws IOException {
        // The mkdirs result is ignored because a missing folder makes the FileOutputStream
        // constructor throw.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
