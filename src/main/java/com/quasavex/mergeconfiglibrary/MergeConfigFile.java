/*
 * Runs the one-time merge on a new thread and reports the result to a listener. The worker looks
 * for a pre_resource folder under each path SdCardUtil returns, points ConstantValue at it, copies
 * it into its broadcast folder and then builds the XML. A card whose broadcast folder already
 * exists is not merged again. Because ConstantValue is static, the paths left behind are those of
 * the last pre_resource folder found.
 */
package com.quasavex.mergeconfiglibrary;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 合成方法类
 * <p>
 * 使用方法：
 * 初始化：把"pre_resource/broadcast/config"下的json配置文件修改好，放进磁盘，然后在初始化该类的init方法
 * 有了上面的前提后，便可以在MergeConfigListener接口中的onSuccess处理同步完成后的事务
 * <p>
 * 额外说明：
 * 如果 该类在某些APP升级后依然无法使用（因为APP修改了文件结构），请查看 ConstantValue 的path，里面设置了不同文件的路径
 * 写上新的路径，请将MergeConfigFile源代码迁移到新的项目中使用。
 */

public class MergeConfigFile {
    private MergeConfigListener listener;

    public void setListener(MergeConfigListener listener) {
        this.listener = listener;
    }

    public MergeConfigFile() {

    }

    public void init(final MergeConfigListener listener, final Context context) {
        this.listener = listener;
        startThread(context);
    }

    /**
     * The root given here only lasts until the worker finds a pre_resource folder on a card, which
     * replaces it through setPath.
     */
    public void init(String pre_resourcePath, final MergeConfigListener listener, final Context context) {
        this.listener = listener;
        ConstantValue.setPath(pre_resourcePath);
        startThread(context);
    }

    private void startThread(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> extSDCardPathList = SdCardUtil.externalSDCardPath(context);
                    // An existing broadcast folder stops the whole scan, so cards later in the
                    // list are not checked; otherwise the loop goes on and may merge several
                    // cards.
                    for (int i = 0; i < extSDCardPathList.size(); i++) {
                        File preResourceFile = new File(extSDCardPathList.get(i) + File.separator + "pre_resource");
                        if (preResourceFile.exists()) {
                            ConstantValue.setPath(preResourceFile.getAbsolutePath());

                            File broadcastFile = new File(ConstantValue.broadcastPath);
                            if (broadcastFile.exists()) {
                                System.out.println("已经合成"); //如果已经合成过一次，不再合并
                                break;
                            }

                            //复制config和resource
                            FileUtil.copyDir(ConstantValue.pre_resourcePath, ConstantValue.broadcastPath);
                            File configFile = new File(ConstantValue.configDirPath);
                            if (configFile.exists()) {
                                JsonToXmlUtil.jsonToXml();
                            } else {
                                System.out.println(String.format("%s 不存在", configFile.getAbsolutePath()));
                            }
                        } else {
                            System.out.println(String.format("%s 不存在", preResourceFile.getAbsolutePath()));
                        }
                    }
                    //不论是否合成，都调用onSuccess（在子线程中）
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        };
        // init returns at once, and the result arrives later on this thread.
        new Thread(runnable).start();
    }
}
