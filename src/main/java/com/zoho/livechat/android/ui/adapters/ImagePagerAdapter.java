/*
 * Pages through image attachments in a ViewPager, with each page showing a zoomable image loaded
 * from local file storage. instantiateItem inflates chat_image_page, resets zoom, and loads the
 * stored file through ImageLoader with memory and disk caching. It only does so once the local
 * file is at least as long as the attachment's size. destroyItem removes the page view, and
 * isViewFromObject works because instantiateItem returns the page view itself as its key.
 */
package com.zoho.livechat.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.Attachment;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.FileStorage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<Attachment> attachments;
    LayoutInflater inflater;
    public boolean zoomEnabled=false;
    private Activity activity;
    public ImagePagerAdapter(Activity activity,ArrayList<Attachment> attachments) {
        this.activity=activity;
        this.attachments=attachments;
    }
    /**
     * Swaps the list without notifying, so the pager only refreshes after a later
     * notifyDataSetChanged call.
     */
    public void setItems(ArrayList<Attachment> attachments){
        this.attachments=attachments;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of chat_image_page must be a LinearLayout, or this cast fails.
        container.removeView((LinearLayout) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the ViewPager drop and recreate every page on each
        // notifyDataSetChanged, so a replaced list never leaves old pages on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, nothing is added and null is returned as the page key.
        if(inflater!=null) {
            view = inflater.inflate(R.layout.chat_image_page, container, false);
            ZoomableImageView imageView = view.findViewById(R.id.image_page_view);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.resetZoom();
            String url = attachments.get(position).getUrl();
            long createdTime = attachments.get(position).getCreatedTime();
            long fileSize = attachments.get(position).getSize();
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha; considerExifParams
            // applies the orientation stored in the image.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // The local file name is built from both the attachment URL and its created time.
            File file = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.buildFileName(url,createdTime));
            // Only display the cached image once it is fully downloaded
            if(file.length()>=fileSize) {
                // For an attachment of size 200000 with only 150000 bytes on disk, the page stays
                // empty until it is instantiated again.
                ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(file), imageView, options);
            }
            container.addView(view);
        }
        return view;
    }
}
