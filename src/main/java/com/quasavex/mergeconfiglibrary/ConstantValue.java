/*
 * Holds the locations the merge reads and writes as mutable static strings, all derived from one
 * pre_resource root. The broadcast folder sits directly under that root, and every config file
 * sits in its config subfolder. setPath must run before these values are used, because the
 * initializers build them from a null root.
 */
package com.quasavex.mergeconfiglibrary;

import java.io.File;

public class ConstantValue {

    //安卓文件系统中的pre_resource的路径
    public static String pre_resourcePath = null;


    //请更改文件路径，其下路径都是基于pre_resource，换言之，下面的路径除了pre_resource本身，其他路径均为改变
    public static String broadcastPath = pre_resourcePath + File.separator + "broadcast";
    //配置文件存放的位置
    public static String configDirPath = broadcastPath + File.separator + "config" + File.separator;

    //下面是：每个配置文件的路径
    //合并完成后的xml文件
    public static String BroadcastConfigPath = configDirPath + "BroadcastConfig.xml";
    //添加的App分类的位置
    public static String appCategoriesPath = configDirPath + "appCategories.json";
    //添加App的路径
    public static String appsPath = configDirPath + "apps.json";
    //添加Client类的路径
    public static String clientCategoriesPath = configDirPath + "clientCategories.json";
    //添加Client的路径
    public static String clientsPath = configDirPath + "clients.json";
    //添加config的路径
    public static String configPath = configDirPath + "config.txt";
    //下面是添加图片的路径
    public static String pictureCategoriesPath = configDirPath + "pictureCategories.json";
    public static String picturesPath = configDirPath + "pictures.json";
    //添加video分类和video的路径
    public static String videoCategoriesPath = configDirPath + "videoCategories.json";
    public static String videosPath = configDirPath + "videos.json";
    //添加videoTypes的路径
    public static String videoTypesPath = configDirPath + "videoTypes.json";


    /**
     * Recomputes every derived path from the new root, parent before child, because each path is
     * built from the one above it; leaving out a line would keep that file pointing under the old
     * root. Example with a separator of /: root /sd/pre_resource gives configDirPath
     * /sd/pre_resource/broadcast/config/ and appsPath /sd/pre_resource/broadcast/config/apps.json.
     */
    public static void setPath(String pre_resource) {
        pre_resourcePath = pre_resource;
        broadcastPath = pre_resourcePath + File.separator + "broadcast";
        configDirPath = broadcastPath + File.separator + "config" + File.separator;
        BroadcastConfigPath = configDirPath + "BroadcastConfig.xml";
        appCategoriesPath = configDirPath + "appCategories.json";
        appsPath = configDirPath + "apps.json";
        clientCategoriesPath = configDirPath + "clientCategories.json";
        clientsPath = configDirPath + "clients.json";
        configPath = configDirPath + "config.txt";
        pictureCategoriesPath = configDirPath + "pictureCategories.json";
        picturesPath = configDirPath + "pictures.json";
        videoCategoriesPath = configDirPath + "videoCategories.json";
        videosPath = configDirPath + "videos.json";
        videoTypesPath = configDirPath + "videoTypes.json";
    }
}
