package com.zoho.livechat.android;

/**
 * Aliases of R.layout entries under the names the code uses: public static final int name = R.layout.name;
 * Each area adds the entries its files use.
 */
public final class ChatLayouts {
    public static final int fileMessage = R.layout.chat_file_message;
    public static final int fileAttachment = R.layout.chat_file_attachment;
    public static final int audioMessage = R.layout.chat_audio_message;
    public static final int h = R.layout.chat_image_page;
}
