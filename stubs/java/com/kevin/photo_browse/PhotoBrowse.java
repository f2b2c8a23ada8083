// Stand-in for the kevin photo_browse library's PhotoBrowse (not served by Maven Central): shows the
// images full screen in a dialog, one page per image loaded by Picasso; a tap closes it.
package com.kevin.photo_browse;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the URL list and the start page, and on show opens a full-screen black
 * dialog whose ViewPager makes each page on demand: an ImageView that Picasso fills from its URL
 * and that closes the dialog on a tap. An empty list shows nothing. The start page is clamped into
 * range, so position 5 with 3 URLs opens page 2.
 */
public class PhotoBrowse {

    private final Context context;
    private ShowType showType = ShowType.MULTIPLE_URL;  // the one type there is: a list of image URLs
    private final List<String> urls = new ArrayList<>();
    private int position;

    private PhotoBrowse(Context context) {
        this.context = context;
    }

    public static PhotoBrowse with(Context context) {
        return new PhotoBrowse(context);
    }

    public PhotoBrowse showType(ShowType showType) {
        this.showType = showType;
        return this;
    }

    public PhotoBrowse url(List<String> urls) {
        this.urls.clear();
        if (urls != null) {
            this.urls.addAll(urls);
        }
        return this;
    }

    public PhotoBrowse position(int position) {
        this.position = position;
        return this;
    }

    public void show() {
        if (urls.isEmpty()) {
            return;
        }
        final List<String> shown = urls;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Picasso.with(context).load(shown.get(index)).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.min(Math.max(0, position), shown.size() - 1));
        dialog.setContentView(pager);
        dialog.show();
    }
}
