/*
 * Renders one chat text message in a list row, or a horizontal divider in its place when the row
 * is selected. bind decodes the message text and wraps the cached spannable in a fresh builder.
 * For incoming messages it adds formatting and attachment styling. When linkEnabled is set, it
 * runs the three linkify helpers in a fixed order so that phone numbers, email addresses and web
 * addresses become tappable ClickableSpans. Each helper changes and returns the same Spannable it
 * was given, so the calls chain on one builder, and setLinkEnabled has to be called before bind
 * for links to appear.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.cache.CacheManager;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

/**
 * The holder is reused across rows, so bind resets the visibility and style of each view on every
 * call instead of relying on what the constructor set.
 */
public class TextMessageHolder extends BaseMessageHolder {

    /**
     * Receives the long press on the message text, which passes the bound message to
     * onMessageRetry.
     */
    private ChatEventListener messageListener;
    private TextView messageText4;
    private LinearLayout attachmentLayout;
    private View divider;
    private ImageView attachmentIcon;
    /**
     * Read only in bind; it stays false until setLinkEnabled(true) is called, so links are off by
     * default.
     */
    private boolean linkEnabled;

    public TextMessageHolder(View itemView,boolean incoming, ChatEventListener listener) {
        super(itemView,incoming);
        this.messageListener=listener;
        messageText4 = itemView.findViewById(R.id.message_text);
        messageText4.setTypeface(UiUtils.getTypeface());
        divider = itemView.findViewById(R.id.divider);
        attachmentLayout=itemView.findViewById(R.id.attachment_detail);
        attachmentIcon=itemView.findViewById(R.id.attachment_icon);
    }
    /**
     * Finds email addresses in s and attaches a ClickableSpan to each match not already covered by
     * one; a tap opens a mail app with a mailto: URI.
     */
    private Spannable linkifyEmails(final Context context, Spannable s, final int color) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        final Matcher matcher = emailPattern.matcher(s);
        while (matcher.find()) {
            final int start = matcher.start(0);
            final int end = matcher.end(0);
            // Skipping ranges that already hold a ClickableSpan stops text claimed by an earlier
            // helper from getting a second, competing link; phones run before emails.
            ClickableSpan[] spans = s.getSpans(start, end, ClickableSpan.class);
            if (spans.length == 0) {
                final String email = matcher.group(0);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse("mailto:"+email));
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                            // The activity starts only when some app handles ACTION_SENDTO;
                            // otherwise the tap does nothing and the user sees no message.
                            if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(emailIntent);
                            }
                        } catch (Exception e) {
                            ChatUtils.logException(e);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        paint.setUnderlineText(true);
                        // A color argument of 0 counts as unset, and the link is drawn white
                        // instead.
                        paint.setColor(color == 0 ? Color.WHITE : color);
                    }
                };
                // EXCLUSIVE_EXCLUSIVE keeps characters later inserted at either edge of the match
                // out of the link.
                s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * Works like linkifyEmails but for phone-like digit runs, opening the dialer with a tel: URI.
     * For example, '+1 555-123-4567' matches as a whole through the grouped branch, while a bare
     * '12345678' is too short for that branch and matches the 8-11 digit alternative.
     */
    private Spannable linkifyPhones(final Context context, Spannable s, final int color) {
        // Optional country code, then a grouped number with optional extension, or a plain run of 8-11 digits
        String p = "((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))";
        Pattern phonePattern = Pattern.compile(p);
        final Matcher matcher = phonePattern.matcher(s);
        while (matcher.find()) {
            int start = matcher.start(0);
            int end = matcher.end(0);
            ClickableSpan[] spans = s.getSpans(start, end, ClickableSpan.class);
            if (spans.length == 0) {
                final String phone = matcher.group(0);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // places no call. There is no resolveActivity check here, so a device
                            // with no dialer ends in the logged exception.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phone));
                            context.startActivity(callIntent);
                        } catch (Exception e) {
                            ChatUtils.logException(e);
                        }
                    }
                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        paint.setUnderlineText(true);
                        paint.setColor(color == 0 ? Color.WHITE : color);
                    }
                };
                s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * Links web addresses found by Patterns.WEB_URL and opens them with ACTION_VIEW. It runs last,
     * so it only links text that phones and emails have not already claimed.
     */
    private Spannable linkifyUrls(final Context context, Spannable s, final int color) {
        Pattern webUrlPattern = Patterns.WEB_URL;
        final Matcher matcher = webUrlPattern.matcher(s);
        while (matcher.find()) {
            final int start = matcher.start(0);
            final int end = matcher.end(0);
            ClickableSpan[] spans = s.getSpans(start, end, ClickableSpan.class);
            if (spans.length == 0) {
                String url = matcher.group(0);
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                final String url2 = url;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse(url2));
                            context.startActivity(webIntent);
                        } catch (Exception e) {
                            ChatUtils.logException(e);
                            // Unlike the other two helpers, this one also tells the user about a
                            // failed launch, with a short toast.
                            Toast.makeText(context, "You don't have an application to open this web page", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        paint.setUnderlineText(true);
                        paint.setColor(color == 0 ? Color.WHITE : color);
                    }
                };
                s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * Whether phone numbers, email addresses and web addresses in the text become links.
     */
    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    /**
     * A selected row swaps the message for a divider. Otherwise the message is rendered fresh,
     * which also clears any views a previous bind on this recycled holder had shown.
     */
    @Override
    public void bind(ChatBlock chatBlock, final ChatMessage message, boolean showDivider) {
        super.bind(chatBlock, message, showDivider);

        if (!super.isSelected()) {
            messageText4.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            String messageString = message.getText();
            messageString = ChatUtils.decodeText(messageString);
            if (incoming) {
                messageText4.setTextAppearance(messageText4.getContext(), R.style.incomingMessageText);
            } else {
                messageText4.setTextAppearance(messageText4.getContext(), R.style.outgoingMessageText);
            }
            // setTextAppearance can replace the typeface from the style, so the shared typeface is
            // applied again afterwards.
            messageText4.setTypeface(UiUtils.getTypeface());

            // Copying into a SpannableStringBuilder means the formatting and link spans land on
            // this builder, not on the object the cache returned.
            SpannableStringBuilder spanStr = new SpannableStringBuilder(CacheManager.getInstance().getSpannable(messageString));
            int defaultHighlightColor = 0;
            if (incoming) {
                defaultHighlightColor = ColorUtils.getColor(messageText4.getContext(), R.color.messageHighlight);
                int boldColor = ColorUtils.getColor(messageText4.getContext(), R.color.messageBold);
                int italicsColor = ColorUtils.getColor(messageText4.getContext(), R.color.messageItalic);
                SpannableUtils.applyFormatting(messageText4.getContext(), spanStr, defaultHighlightColor, boldColor, italicsColor, false);
                // The result of formatBlanks replaces spanStr, and all later link spans go onto
                // that result.
                spanStr = SpannableUtils.formatBlanks(spanStr, "__________");
            }
            int linkTextColor = 0;

            if (incoming) {
                linkTextColor = ColorUtils.getColor(messageText4.getContext(), R.color.incomingLink);
                // Attachment details show only for incoming messages whose attachment has a file
                // name, and the message text then switches to the theme's secondary text color.
                if (message.getAttachment() != null && message.getAttachment().getFileName() != null) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                    messageText4.setTextColor(ColorUtils.getColor(messageText4.getContext(), android.R.attr.textColorSecondary));
                    attachmentIcon.setColorFilter(ColorUtils.getColor(attachmentIcon.getContext(), R.color.attachmentIcon), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                linkTextColor = ColorUtils.getColor(messageText4.getContext(), R.color.outgoingLink);
            }
            // Links are drawn in defaultHighlightColor: the message highlight color for incoming
            // messages and the outgoing link color for outgoing ones.
            if (!incoming) {
                defaultHighlightColor = linkTextColor;
            }
            Spannable linkifiedText = spanStr;
            // Order matters here: phones claim digit runs first, so an email or web address that
            // overlaps an already linked run stays unlinked. With linkEnabled false, the text
            // shows with formatting only.
            if (linkEnabled) {
                linkifiedText = linkifyPhones(messageText4.getContext(), spanStr, defaultHighlightColor);
                linkifiedText = linkifyEmails(messageText4.getContext(), linkifiedText, defaultHighlightColor);
                linkifiedText = linkifyUrls(messageText4.getContext(), linkifiedText, defaultHighlightColor);
            }
            messageText4.setText(linkifiedText);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
            messageText4.setMovementMethod(LinkMovementMethod.getInstance());
            // A long press hands the bound message to the listener's onMessageRetry and consumes
            // the event.
            messageText4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    messageListener.onMessageRetry(message);
                    return true;
                }
            });
            // The text is capped 28dp narrower than the holder's max width, and the divider in the
            // selected branch uses the same width.
            messageText4.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28f));
        } else {
            messageText4.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.GONE);
            // The divider is as wide as the text would be (max width minus 28dp), 2dp tall, with
            // 10dp above and below; new params are built on each bind and replace the earlier
            // ones.
            ViewGroup.LayoutParams dividerParam = new LinearLayout.LayoutParams(getMaxWidth() - UiUtils.dpToPx(28f), UiUtils.dpToPx(2f));
            ((LinearLayout.LayoutParams) dividerParam).setMargins(0,UiUtils.dpToPx(10f),0,UiUtils.dpToPx(10f));
            divider.setLayoutParams(dividerParam);
        }
    }
}
