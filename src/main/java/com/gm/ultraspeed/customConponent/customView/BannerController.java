/*
 * Sets up a ConvenientBanner carousel that shows one image per URL, loading the images through
 * Universal Image Loader. The constructor stores the banner and URL list and runs initBanner at
 * once. initBanner configures the shared ImageLoader singleton before giving the banner a holder
 * factory and the URLs, so BannerImageHolder can call displayImage as pages are bound.
 * startTurning and setOnPageSelectListener forward to the banner.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ultraspeed.vpn1.R;

import java.util.ArrayList;
import java.util.List;

public class BannerController
{
    private Context context;
    private ConvenientBanner banner;

    /**
     * The constructor replaces this empty list with the caller's list, which the banner then uses
     * as its page data.
     */
    private List<String> imageUrls = new ArrayList<String>();

    public BannerController(Context context, ConvenientBanner banner, List<String> imageUrls)
    {
        this.context = context;
        this.banner = banner;
        this.imageUrls = imageUrls;
        initBanner();
    }

    private void initBanner()
    {
        // The loader must be initialised before any holder calls
        // ImageLoader.getInstance().displayImage, so this runs before setPages.
        initImageLoader();
        banner.setPages(new CBViewHolderCreator<BannerImageHolder>()
        {
            @Override
            public BannerImageHolder createHolder()
            {
                return new BannerImageHolder();
            }
        }, imageUrls);
    }

    private void initImageLoader()
    {
        // Empty URIs fall back to empty_ad_img, and loaded images are kept in both memory and disk
        // caches.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_ad_img).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // LIFO loads the most recently requested image first, disk files are named by MD5 of the
        // URI, and only one decoded size per image stays in memory.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                        .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // The loader is a process-wide singleton, so every BannerController shares this
        // configuration; once it is initialised, later init calls leave the first configuration in
        // place.
        ImageLoader.getInstance().init(config);
    }

    public void startTurning()
    {
        banner.startTurning();
    }

    public static interface OnPageSelectListener {
        public void onPageSelected(int position);
    }

    public void setOnPageSelectListener(final OnPageSelectListener listener) {
        // The callback runs when a banner item is clicked and receives that item's index; swiping
        // between pages does not call it.
        this.banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                listener.onPageSelected(index);
            }
        });
    }
}
