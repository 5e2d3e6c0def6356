/*
 * Downloads the image named by the "Url" extra into a cache subdirectory, on IntentService's
 * worker thread. Each request first empties that directory, then names the new file after the
 * URL's hash code, so only the latest download remains.
 */
package com.cyrotix.android;

import android.app.IntentService;
import android.content.Intent;

import com.cyrotix.util.BitmapUtil;

import java.io.File;

/**
 * Download image cache to disk.
 * */
public class ImageDownLoadService extends IntentService {

    private AppAllBuy app;
    private final String AD_CACHE = "ad-cache";

    public ImageDownLoadService() {
        super("ImageDownLoadService");
    }

    /**
     * The name argument is unused; the worker is always named "ImageDownLoadService".
     */
    public ImageDownLoadService(String name) {
        super("ImageDownLoadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = AppAllBuy.getResource();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null) {
            String url = intent.getStringExtra("Url");
            if(url!=null) {
                // hashCode can be negative, so the file name may begin with "-"; equal URLs always
                // map to the same name.
                String ad = String.valueOf(url.hashCode());
                File path = createDefaultCacheDir();
                deleteFile(path);
                File file = new File(path, ad);
                BitmapUtil util = new BitmapUtil();
                util.getNetBitmap(intent.getStringExtra("Url"), file);
            }
        }
    }

    public File createDefaultCacheDir() {
        File cache = new File(app.getApplicationContext().getCacheDir(), AD_CACHE);
        if(!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Recurses into directories but deletes only regular files, so the directories themselves,
     * including the cache root, are kept.
     */
    public void deleteFile(File oldPath) {
        if(oldPath.isDirectory()){
            File[] files = oldPath.listFiles();
            for(File file:files){
                this.deleteFile(file);
            }
            return;

        }
        oldPath.delete();
    }
}
