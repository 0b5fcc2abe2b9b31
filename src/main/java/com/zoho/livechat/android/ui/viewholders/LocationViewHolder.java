/*
 * Shows a shared-location card made of a rounded map image, the address text, and a tap that opens
 * a maps link for the place. bind reads the card data in the message meta as a table holding
 * "lat", "lng" and "image", and loads the image through Universal Image Loader. It also sets a
 * click listener that builds the link from the message text and the coordinates and starts a
 * viewing activity.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

public class LocationViewHolder extends BaseMessageHolder {
    private LinearLayout container;

    private LinearLayout background;

    private ImageView photoView;

    private TextView addressView;

    public LocationViewHolder(View pView, boolean pIncoming) {
        super(pView, pIncoming);
        container = pView.findViewById(R.id.LOCATION_CONTAINER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        background = pView.findViewById(R.id.LOCATION_BACKGROUND);
        background.setBackgroundColor(ColorUtils.getDefaultBackground(pView.getContext()));
        photoView = pView.findViewById(R.id.LOCATION_PHOTO);
        addressView = pView.findViewById(R.id.LOCATION_ADDRESS);
        addressView.setTypeface(UiUtils.getTypeface());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(ChatBlock pChatBlock, final ChatMessage pChatMessage, boolean pIsScrollingUp) {
        super.bind(pChatBlock, pChatMessage, pIsScrollingUp);
        // The card value is read as a raw Hashtable keyed by the names below, which is why the
        // unchecked warning is suppressed.
        Hashtable location = (Hashtable) pChatMessage.getMsgMeta().getCardData().getValue();
        final String lat = ChatUtils.toStringValue(location.get("lat"));
        final String lng = ChatUtils.toStringValue(location.get("lng"));
        String imageUrl = ChatUtils.toStringValue(location.get("image"));
        // Images are cached in memory and on disk and rotated according to their EXIF data. They
        // are decoded as RGB_565, which uses 16 bits per pixel, half of ARGB_8888, and drawn with
        // corners of 12 dp converted to pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(UiUtils.dpToPx(12.0F))).build();
        ImageLoader.getInstance().displayImage(imageUrl, photoView, options);
        addressView.setText(pChatMessage.getText());
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("https://maps.google.com/maps?");
                stringBuilder.append("q=");
                try {
                    stringBuilder.append(URLEncoder.encode(pChatMessage.getText(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the error is only logged and the query holds just the
                    // coordinates after "q=".
                    ChatUtils.logException(e);
                }
                stringBuilder.append("@").append(lat).append(",").append(lng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString()));
                // The activity starts only when some app can handle the view intent, so on a
                // device with no such app the tap does nothing instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                    itemView.getContext().startActivity(intent);
                }
            }
        });
    }
}
