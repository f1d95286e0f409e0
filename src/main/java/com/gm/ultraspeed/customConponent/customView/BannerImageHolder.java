/*
 * A ConvenientBanner page holder that shows one image URL in an ImageView stretched to fill the
 * page, loading it through the shared ImageLoader.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ultraspeed.vpn1.R;

public class BannerImageHolder implements Holder<String>
{
    private ImageView imageView;


    @Override
    public View createView(Context context)
    {
        // The view is kept in a field because UpdateUI draws into it, so createView must run
        // before UpdateUI.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data)
    {
        // The placeholder is set first so a reused page does not show its previous image while the
        // new URL loads.
        imageView.setImageResource(R.drawable.empty_ad_img);
        ImageLoader.getInstance().displayImage(data, imageView);

    }
}
