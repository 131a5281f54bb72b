package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixnezo.Bitmap.BitmapDisplayConfig;
import com.ixnezo.Bitmap.BitmapGlobalConfig;
import com.ixnezo.skin.Resource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapUtils {
    /**
     * Created on the first getInstance call. The globalConfig and fileUtils built at that point
     * are kept for the life of the process.
     */
    private static BitmapUtils _instance;
    private String localuri = "local://";

    private String regex = "^local://\\d*$";
    private Context context;
    private BitmapGlobalConfig globalConfig;
    private BitmapDisplayConfig defaultDisplayConfig;

    private Pattern pattern;
    private Pattern IDPattern = Pattern.compile("[^0-9]");    //匹配除数字以外的所有字符
    private FileUtils fileUtils;

    private BitmapUtils(Context context, String rootCachePath) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        // BitmapGlobalConfig and FileUtils still receive the context exactly as it was passed.
        this.context = context.getApplicationContext();
        globalConfig = new BitmapGlobalConfig(context);
        defaultDisplayConfig = new BitmapDisplayConfig();
        pattern = Pattern.compile(regex);
        fileUtils = new FileUtils(context);

    }

    private BitmapUtils(Context context) {
        this(context, null);
    }

    /**
     * The first call builds the instance. Later calls only replace the context used for resource
     * and package lookups; the cache and file helper stay the same.
     */
    public static BitmapUtils getInstance(Context context) {
        if (_instance == null)
            _instance = new BitmapUtils(context);
        else
            _instance.setContext(context);
        return _instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The resource id is turned into a uri by Resource.getResourceUri, so it shares cache entries
     * with callers that pass that same uri string.
     */
    public <T extends View> boolean display(T container, int resId) {
        return display(container, Resource.getResourceUri(context, resId));
    }

    public <T extends View> boolean display(T container, String uri) {
        return display(container, uri, null);
    }

    public <T extends View> boolean display(T container, int resId, DecodeBitmapSize size) {
        return display(container, Resource.getResourceUri(context, resId), size);
    }

    public <T extends View> boolean display(T container, String uri, DecodeBitmapSize size) {
        return display(container, uri, null, size);
    }

    public void removeOldSameNameIcon(String fileName) {
        if (fileName != null) {
            globalConfig.getBitmapCache().removeBimap(fileName);
        }
    }

    /**
     * Returns false only when a bitmap could not be decoded. A null container or an empty uri
     * returns true without doing anything.
     */
    private <T extends View> boolean display(T container, String uri, BitmapDisplayConfig config, DecodeBitmapSize cacheSize) {
        if (container == null) {
            return true;
        }
        if (uri == null || uri.equals("")) {
            return true;
        }
        // The default config is never passed on as is. It is replaced by the result of cloneNew
        // before the cache lookup.
        if (config == null || config == defaultDisplayConfig) {
            config = defaultDisplayConfig.cloneNew();
        }

        // On a hit the cached bitmap is shown and the config's animation, if any, is started. The
        // miss branch below shows the bitmap without any animation.
        Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, config);
        if (bitmap != null) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                // Views other than ImageView receive the bitmap as their background drawable.
                container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
            }
            Animation animation = config.getAnimation();
            if (animation != null) {
                // 优先启动动画的副本，克隆失败时使用原动画
                try {
                    // Animation.clone() is protected, so it is looked up by reflection and made
                    // accessible before it is called.
                    Method cloneMethod = Animation.class.getDeclaredMethod("clone");
                    cloneMethod.setAccessible(true);
                    container.startAnimation((Animation) cloneMethod.invoke(animation));
                } catch (Throwable e) {
                    container.startAnimation(animation);
                }
            }
        } else {
            // On a miss the bitmap is decoded and cached under the same uri and config, so the
            // next display call for that uri hits the cache.
            bitmap = addBitmapToMemCache(uri, config, container, cacheSize);
            if (bitmap == null) {
                Log.CLib.e("read file bitmap error!");
                return false;
            }
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        }

        return true;
    }


    public void clearCache() {
        globalConfig.clearCache();
    }

    public void clearMemoryCache() {
        globalConfig.clearMemoryCache();
    }

    public void clearCache(String uri) {
        globalConfig.clearCache(uri);
    }

    public void clearMemoryCache(String uri) {
        globalConfig.clearMemoryCache(uri);
    }

    public int getMemoryCacheSize() {
        return globalConfig.getBitmapCache().getCacheSize();
    }

    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        BitmapDisplayConfig displayConfig = config;
        if (displayConfig == null) {
            // A null config falls back to the shared default without cloning, unlike the private
            // display method.
            displayConfig = defaultDisplayConfig;
        }
        return globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);
    }

    public Bitmap getBitmapFromMemCache(int resId, BitmapDisplayConfig config) {
        // A resId of -1 means no resource and returns null without a lookup.
        return  resId == -1 ? null : getBitmapFromMemCache(Resource.getResourceUri(context, resId), config);
    }

    /**
     * 通过 path 把图片加入到缓存。
     *
     * @param uri
     * @param config 图片显示配置
     * @return 返回加载到缓存的图片
     */
    public Bitmap addBitmapToMemCache(String uri, BitmapDisplayConfig config, View container, DecodeBitmapSize cacheSize) {
        // A null uri returns null before any cache or decode work.
        Bitmap bitmap = null;
        String fileName = uri;
        if (uri == null) {
            return bitmap;
        }
        if (config == null) {
            config = defaultDisplayConfig;
        }

        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) { // 判断是否属于应用程序资源目录下的文件
            int resdId = Integer.parseInt(IDPattern.matcher(fileName).replaceAll(""));    //获取数字
            if (cacheSize != null) {
                bitmap = decodeOptionBitmap(resdId, cacheSize);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resdId);
            }
        } else if (fileUtils.hasSD()) { // 没有则从sd卡查找
            String myFileName = fileName;
            // A relative name such as "img/a.png" becomes SDPATH + "/img/a.png". A path that
            // already starts with the SD root plus separator is used unchanged.
            if (!fileName.startsWith(fileUtils.getSDPATH() + File.separator))
                myFileName = fileUtils.getSDPATH() + File.separator + fileName;
            if (cacheSize != null) {
                bitmap = decodeOptionBitmap(myFileName, cacheSize);
            } else
                bitmap = BitmapFactory.decodeFile(myFileName);

        }
        if (bitmap != null) {
            // The entry is stored under the original uri, not the expanded file path, so later
            // lookups by that uri will find it.
            globalConfig.getBitmapCache().addBitmapToMemoryCache(uri, config, bitmap);
        }
        return bitmap;
    }

    public Bitmap decodeBitmap(String uri) {
        // Same as addBitmapToMemCache with the default config and no size limit, so the image
        // decodes at full size.
        return addBitmapToMemCache(uri, null, null, null);
    }

    public void saveBitmapToCache(String uri, Bitmap saveBitmap) {
        globalConfig.getBitmapCache().addBitmapToMemoryCache(uri, defaultDisplayConfig, saveBitmap);
    }

    public Bitmap getBitmapFromCache(String uri) {
        return globalConfig.getBitmapCache().getBitmapFromMemCache(uri, defaultDisplayConfig);
    }

    /**
     * The cache key comes from getResUri. On a miss with a null cacheSize nothing is decoded and
     * null is returned. A hit is added to the cache again under the same key.
     */
    public Bitmap resBitmapCacheManager(int resId, DecodeBitmapSize cacheSize) {
        String uri = getResUri(resId);
        Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, defaultDisplayConfig);
        if (bitmap == null && cacheSize != null)
            bitmap = decodeOptionBitmap(resId, cacheSize);

        if (bitmap != null) {
            globalConfig.getBitmapCache().addBitmapToMemoryCache(uri, defaultDisplayConfig, bitmap);
        }
        return bitmap;
    }

    private String getResUri(int resId) {
        return new StringBuffer("android.resource://").append(context.getPackageName()).append("/").append(resId).toString();
    }

    /**
     * Bounds are read first from the resource. If outWidth or outHeight is not positive, the size
     * check below decodes nothing.
     */
    public Bitmap decodeOptionBitmap2(int ResId, DecodeBitmapSize cacheSize) {
        Bitmap bitmap = null;
        Resources res = context.getResources();
        if (cacheSize != null) {
            // The stream is opened before the bounds pass. That pass reads through decodeResource,
            // not this stream, so decodeStream later starts at the beginning.
            InputStream is = res.openRawResource(ResId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inTempStorage = new byte[5 * 1024 * 1024];
            BitmapFactory.decodeResource(res, ResId, options);
            options.inJustDecodeBounds = false;
            if (options.outWidth > 0 && options.outHeight > 0) {
                try {
                    if (cacheSize.width >= options.outWidth && cacheSize.height >= options.outHeight) {
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                    } else {
                        // The larger of the two width and height ratios decides the sample size.
                        // Clamping keeps it at 1 or more, and rounding makes it a whole number.
                        float scale = Math.max(options.outWidth * 1.0f / cacheSize.width, options.outHeight * 1.0f / cacheSize.height);
                        if (scale <= 1.0f) scale = 1.0f;
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inDither = true;
                        options.inSampleSize = Math.round(scale);
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the error is logged and null is returned.
                    Log.Bitmap.e("decode resId=" + ResId + " throw OOM Exception");
                }
            }
        }
        return bitmap;
    }


    /**
     * Decodes in two passes. The first pass reads only the bounds; the second decodes at full size
     * if the image fits both limits, otherwise it downsamples.
     */
    public Bitmap decodeOptionBitmap(int ResId, DecodeBitmapSize cacheSize) {
        Bitmap bitmap = null;
        Resources res = context.getResources();
        if (cacheSize != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, ResId, options);
            // When the bounds cannot be read, outWidth and outHeight are not positive and null is
            // returned.
            if (options.outWidth > 0 && options.outHeight > 0) {
                try {
                    if (cacheSize.width >= options.outWidth && cacheSize.height >= options.outHeight) {
                        bitmap = BitmapFactory.decodeResource(res, ResId);
                    } else {
                        // A 1000x500 image with a 200x200 limit gives max(5.0, 2.5) = 5, so
                        // inSampleSize is 5. A 280x200 image gives 1.4, which rounds to 1 and
                        // decodes at full size. BitmapFactory may round the sample size down to a
                        // power of two.
                        float scale = Math.max(options.outWidth * 1.0f / cacheSize.width, options.outHeight * 1.0f / cacheSize.height);
                        if (scale <= 1.0f) scale = 1.0f;
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inDither = true;
                        options.inSampleSize = Math.round(scale);
                        options.inTempStorage = new byte[5 * 1024 * 1024];
                        bitmap = BitmapFactory.decodeResource(res, ResId, options);
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the error is logged and null is returned instead of the
                    // exception spreading.
                    Log.Bitmap.e("decode resId=" + ResId + " throw OOM Exception");
                }
            }
        }
        return bitmap;
    }

    /**
     * File version of the same two-pass decode. A missing or unreadable path leaves the bounds not
     * positive and returns null.
     */
    public Bitmap decodeOptionBitmap(String path, DecodeBitmapSize cacheSize) {
        Bitmap bitmap = null;
        if (cacheSize != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                try {
                    if (cacheSize.width >= options.outWidth && cacheSize.height >= options.outHeight) {
                        bitmap = BitmapFactory.decodeFile(path);
                    } else {
                        float scale = Math.max(options.outWidth * 1.0f / cacheSize.width, options.outHeight * 1.0f / cacheSize.height);
                        if (scale <= 1.0f) scale = 1.0f;
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inJustDecodeBounds = false;
                        options.inDither = true;
                        options.inSampleSize = Math.round(scale);
                        bitmap = BitmapFactory.decodeFile(path, options);
                    }
                } catch (OutOfMemoryError e) {
                    Log.Bitmap.e("decode path=" + path + " throw OOM Exception");
                }
            }
        }
        return bitmap;
    }

    /**
     * Rounds the initial sample size up to a power of two while it is 8 or less, and up to a
     * multiple of 8 above that. For example, 3 becomes 4 and 11 becomes (11 + 7) / 8 * 8 = 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * A value of -1 turns off the matching limit. For a 4000x3000 image with maxNumOfPixels
     * 1,000,000 and minSideLength -1: lowerBound = round(sqrt(12)) = 3 and upperBound = 128, so 3
     * is returned, which computeSampleSize turns into 4.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options
            , int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.round(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));
        // When the side-length limit would sample less than the pixel limit needs, the pixel limit
        // wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public Bitmap addBitmapToMemCache(int resId, BitmapDisplayConfig config, DecodeBitmapSize cacheSize) {
        // A resId of -1 returns null. The call passes no container.
        return resId == -1 ? null : addBitmapToMemCache(Resource.getResourceUri(context, resId), config, null, cacheSize);
    }

    public boolean containsKey(String uri) {
        return globalConfig.getBitmapCache().containsKey(uri);
    }

    public boolean containsKey(int resId) {
        String uri = Resource.getResourceUri(context, resId);
        return globalConfig.getBitmapCache().containsKey(uri);
    }

    /**
     * Always prefixes the SD root, even for a path that already contains it. Returns true when the
     * bounds pass finds positive dimensions, without decoding any pixels.
     */
    public boolean isPicture(String path) {
        String filePath = fileUtils.getSDPATH() + File.separator + path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Maximum target size in pixels. An image that fits within both width and height is decoded at
     * full size; otherwise it is downsampled by the larger ratio.
     */
    public static class DecodeBitmapSize {
        public int width;
        public int height;
    }


}
