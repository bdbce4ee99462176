/*
 * Merges a plain-text settings file and the JSON files for apps, clients, videos and pictures into
 * one XML document, written to ConstantValue.BroadcastConfigPath. jsonToXml builds the root and
 * one section per kind. It hands each section's list and category elements to a helper that reads
 * its files from the current ConstantValue paths. Each helper writes categories as elements with a
 * 1-based index, and replaces an item's category name with that index when the name is listed.
 * File references are cut to their bare name by getName before they go into the XML.
 */
package com.quasavex.mergeconfiglibrary;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class JsonToXmlUtil {

    /**
     * 将json转换为xml
     */
    public static void jsonToXml() throws IOException {

        // The sections are appended in a fixed order, so the XML always lists config, Apps,
        // Clients, Videos and Pictures. The file is written only at the end, so an exception from
        // any helper leaves the output file untouched.
        System.out.println("开始合并配置文件");
        //创建xml文件
        Document document = DocumentHelper.createDocument();

        //加根节点
        Element rootElement = document.addElement("root");
        //config
        Element configElement = rootElement.addElement("config");
        configToXml(configElement);

        //Apps
        Element appsElement = rootElement.addElement("Apps");
        Element appListElement = appsElement.addElement("AppList");
        Element appCategoriesElement = appsElement.addElement("AppCategories");
        appToXml(appListElement, appCategoriesElement);

        //Clients
        Element clientsElement = rootElement.addElement("Clients");
        Element clientListElement = clientsElement.addElement("ClientList");
        Element clientCategoriesElement = clientsElement.addElement("ClientCategories");
        clientToXml(clientListElement, clientCategoriesElement);

        //Videos
        Element videosElement = rootElement.addElement("Videos");
        Element videoListElement = videosElement.addElement("VideoList");
        Element videoCategoriesElement = videosElement.addElement("VideoCategories");
        videoToXml(videoListElement, videoCategoriesElement);

        //Picture
        Element picturesElement = rootElement.addElement("Pictures");
        Element pictureListElement = picturesElement.addElement("PictureList");
        Element pictureCategoriesElement = picturesElement.addElement("PictureCategories");
        pictureToXml(pictureListElement, pictureCategoriesElement);

        formatOutput(document);

        System.out.println("完成文件合并");
    }

    /**
     * Turns each non-blank line of the settings file into an attribute of the config element.
     * Every such line needs at least one colon; otherwise the split yields a single part and
     * reading the value fails. A repeated key replaces the earlier attribute.
     */
    private static void configToXml(Element element) throws IOException {

        String configFileStr = FileUtil.readFile(ConstantValue.configPath);

        //每行一个 key:value 属性，value 取第一个冒号之后的全部；空行跳过
        String[] configStrs = configFileStr.split("\r?\n");
        for (int i = 0; i < configStrs.length; i++) {
            if (configStrs[i].trim().isEmpty()) {
                continue;
            }
            String[] elementStrs = configStrs[i].split(":", 2);
            element.addAttribute(elementStrs[0], elementStrs[1]);
        }
    }

    /**
     * 将json转换为xml
     */
    private static void appToXml(Element appListXmlElement, Element appCategoriesElement) throws IOException {

        //categories
        //读取json
        String jsonStr = FileUtil.readFile(ConstantValue.appCategoriesPath);
        // appCategories.json must be a JSON array of strings; its order fixes each category's
        // index, starting at 1.
        Gson gsonCategories = new Gson();

        //将json转化为字符串数组
        List<String> categoriesStr = gsonCategories.fromJson(jsonStr, new TypeToken<List<String>>() {}.getType());

        //添加分类
        for (int i = 0; i < categoriesStr.size(); i++) {
            Element categoryElement = appCategoriesElement.addElement("category");

            // Indices are 1-based, matching the numbers written into each app's category attribute
            // below.
            categoryElement.addAttribute("index", Integer.toString(i + 1));
            categoryElement.addAttribute("name", categoriesStr.get(i));
        }
        //apps
        String appsJson = FileUtil.readFile(ConstantValue.appsPath);

        Gson gsonList = new Gson();
        // JsonObject.get returns null for an absent member, so an apps.json without AppList, or an
        // app missing id, category, title, picture or pkgname, fails with a NullPointerException.
        JsonObject jsonObject = gsonList.fromJson(appsJson, JsonObject.class);
        JsonElement appListElement = jsonObject.get("AppList");


        // AppList must be an array of objects; it is serialized back to text and parsed again to
        // obtain those objects as a list.
        List<JsonObject> appElementList = gsonList.fromJson(appListElement.toString(), new TypeToken<List<JsonObject>>() {}.getType());
        for (int i = 0; i < appElementList.size(); i++) {
            JsonObject temp = appElementList.get(i);

            Element appElement = appListXmlElement.addElement("app");
            String tempStr = temp.get("id").getAsString();
            appElement.addAttribute("id", tempStr);
            tempStr = temp.get("category").getAsString();
            // A linear search finds the first category with the same name. With categories [Game,
            // Tool], category Tool becomes 2, while an unlisted name such as Other is written
            // unchanged.
            for (int j = 0; j < categoriesStr.size(); j++) {
                if (tempStr.equals(categoriesStr.get(j))) {
                    // j + 1 is added as numbers before the empty string turns it into text, so j =
                    // 1 yields "2", not "11".
                    tempStr = j + 1 + "";
                    break;
                }
            }
            appElement.addAttribute("category", tempStr);

            Element nameElement = appElement.addElement("name");
            tempStr = temp.get("title").getAsString();
            nameElement.addText(tempStr);

            Element posterURLElement = appElement.addElement("posterURL");
            tempStr = temp.get("picture").getAsString();
            tempStr = getName(tempStr);
            posterURLElement.addText(tempStr);

            Element pkgnameElement = appElement.addElement("pkgname");
            tempStr = temp.get("pkgname").getAsString();
            pkgnameElement.addText(tempStr);
        }

    }

    /**
     * Follows the same pattern as the app section. clientCategories.json is a string array giving
     * 1-based indices, and clients.json holds a ClientList array whose objects need id, category
     * and sn, all written as attributes.
     */
    private static void clientToXml(Element listXmlElement, Element categoriesElement) throws IOException {
        String jsonStr = FileUtil.readFile(ConstantValue.clientCategoriesPath);
        Gson categoriesGson = new Gson();
        List<String> categoriesStr = categoriesGson.fromJson(jsonStr, new TypeToken<List<String>>() {}.getType());

        //添加分类
        for (int i = 0; i < categoriesStr.size(); i++) {
            Element categoryElement = categoriesElement.addElement("category");

            categoryElement.addAttribute("index", Integer.toString(i + 1));
            categoryElement.addAttribute("name", categoriesStr.get(i));
        }
        //添加client
        JsonObject rootJO;
        List<JsonObject> clientsJO;
        String clientListStr = FileUtil.readFile(ConstantValue.clientsPath);
        Gson gson = new Gson();
        rootJO = gson.fromJson(clientListStr, JsonObject.class);

        // Prints the raw ClientList JSON to standard output before it is parsed.
        System.out.println(rootJO.get("ClientList").toString());

        String clientsStr = rootJO.get("ClientList").toString();
        clientsJO = gson.fromJson(clientsStr, new TypeToken<List<JsonObject>>() {}.getType());

        //循环添加
        for (int i = 0; i < clientsJO.size(); i++) {
            JsonObject tempJO = clientsJO.get(i);
            Element clientElement = listXmlElement.addElement("client");

            clientElement.addAttribute("id", tempJO.get("id").getAsString());
            String cateTemp = tempJO.get("category").getAsString();
            for (int j = 0; j < categoriesStr.size(); j++) {
                if (cateTemp.equals(categoriesStr.get(j))) {
                    cateTemp = j + 1 + "";
                    break;
                }
            }
            clientElement.addAttribute("category", cateTemp);
            clientElement.addAttribute("sn", tempJO.get("sn").getAsString());
        }
    }

    /**
     * Builds the video section the same way; each VideoList object must carry id, category, mode,
     * name, picture, video, type, secret and pcSecret. Category and mode become attributes and the
     * rest become child elements, with picture and video reduced to file names as posterURL and
     * videoURL.
     */
    private static void videoToXml(Element listElement, Element categoriesElement) throws IOException {
        String jsonStr = FileUtil.readFile(ConstantValue.videoCategoriesPath);
        Gson categoriesGson = new Gson();
        List<String> categoriesStr = categoriesGson.fromJson(jsonStr, new TypeToken<List<String>>() {}.getType());

        //向categories下添加category
        for (int i = 0; i < categoriesStr.size(); i++) {
            Element categoryElement = categoriesElement.addElement("category");
            categoryElement.addAttribute("index", Integer.toString(i + 1));
            categoryElement.addAttribute("name", categoriesStr.get(i));
        }

        //读取videoList中的信息
        List<JsonObject> videoListJO;
        JsonObject rootJO;
        String jsonListStr = FileUtil.readFile(ConstantValue.videosPath);
        Gson gson = new Gson();
        rootJO = gson.fromJson(jsonListStr, JsonObject.class);

        // VideoList must be an array of objects; if the member is absent, get returns null and the
        // toString call fails.
        videoListJO = gson.fromJson(rootJO.get("VideoList").toString(), new TypeToken<List<JsonObject>>() {}.getType());

        int size = videoListJO.size();
        for (int i = 0; i < size; i++) {
            //获取json对象
            JsonObject temp = videoListJO.get(i);

            Element videoElement = listElement.addElement("video");
            videoElement.addAttribute("id", temp.get("id").getAsString());

            String cateStr = temp.get("category").getAsString();
            for (int j = 0; j < categoriesStr.size(); j++) {
                if (cateStr.equals(categoriesStr.get(j))) {
                    cateStr = j + 1 + "";
                    break;
                }
            }

            videoElement.addAttribute("category", cateStr);
            videoElement.addAttribute("mode", temp.get("mode").getAsString());

            videoElement.addElement("name").addText(temp.get("name").getAsString());

            String tempStr = getName(temp.get("picture").getAsString());
            videoElement.addElement("posterURL").addText(tempStr);

            tempStr = getName(temp.get("video").getAsString());
            videoElement.addElement("videoURL").addText(tempStr);

            // The JSON member type is written under the element name videoType.
            videoElement.addElement("videoType").addText(temp.get("type").getAsString());
            videoElement.addElement("secret").addText(temp.get("secret").getAsString());
            videoElement.addElement("pcSecret").addText(temp.get("pcSecret").getAsString());

        }
    }


    /**
     * Builds the picture section from pictureCategories.json and the PictureList array in
     * pictures.json. Each entry needs id, category, mode, name, coverLink and photoLink, and the
     * two links are reduced to file names as posterURL and pictureURL.
     */
    private static void pictureToXml(Element listElement, Element categoriesElement) throws IOException {
        String jsonStr = FileUtil.readFile(ConstantValue.pictureCategoriesPath);
        Gson categoriesGson = new Gson();
        List<String> categoriesStr = categoriesGson.fromJson(jsonStr, new TypeToken<List<String>>() {}.getType());

        //向categories下添加category
        for (int i = 0; i < categoriesStr.size(); i++) {
            Element categoryElement = categoriesElement.addElement("category");
            categoryElement.addAttribute("index", Integer.toString(i + 1));
            categoryElement.addAttribute("name", categoriesStr.get(i));
        }

        //读取PictureList中的信息
        List<JsonObject> pictureListJO;
        JsonObject rootJO;
        String jsonListStr = FileUtil.readFile(ConstantValue.picturesPath);
        Gson gson = new Gson();
        rootJO = gson.fromJson(jsonListStr, JsonObject.class);

        pictureListJO = gson.fromJson(rootJO.get("PictureList").toString(), new TypeToken<List<JsonObject>>() {}.getType());

        int size = pictureListJO.size();
        for (int i = 0; i < size; i++) {
            //获取json对象
            JsonObject temp = pictureListJO.get(i);

            Element pictureElement = listElement.addElement("picture");
            pictureElement.addAttribute("id", temp.get("id").getAsString());

            String cateTemp = temp.get("category").getAsString();
            for (int j = 0; j < categoriesStr.size(); j++) {
                if (cateTemp.equals(categoriesStr.get(j))) {
                    cateTemp = j + 1 + "";
                    break;
                }
            }
            pictureElement.addAttribute("category", cateTemp);
            pictureElement.addAttribute("mode", temp.get("mode").getAsString());

            pictureElement.addElement("name").addText(temp.get("name").getAsString());

            String tempStr = getName(temp.get("coverLink").getAsString());
            pictureElement.addElement("posterURL").addText(tempStr);

            tempStr = getName(temp.get("photoLink").getAsString());
            pictureElement.addElement("pictureURL").addText(tempStr);

        }
    }

    /**
     * 格式化输出xml文档
     */
    private static void formatOutput(Document document) throws IOException {
        // Writes the document with indentation and line breaks to BroadcastConfigPath.
        // FileOutputStream replaces any file already there, and the parent folder must already
        // exist.
        OutputFormat format = new OutputFormat();
        format.setIndent(true);
        format.setNewlines(true);

        XMLWriter writer = new XMLWriter(format);

        FileOutputStream fos = new FileOutputStream(ConstantValue.BroadcastConfigPath);
        writer.setOutputStream(fos);

        writer.write(document);

        writer.close();
    }


    //取反斜杠之后的文件名
    private static String getName(String path) {
        // lastIndexOf returns -1 when there is no backslash, so the whole string is kept:
        // C:\res\a.png gives a.png, while res/a.png stays res/a.png.
        return path.substring(path.lastIndexOf("\\") + 1);
    }
}
