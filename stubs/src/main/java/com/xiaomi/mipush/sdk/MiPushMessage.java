// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): one pushed message, its JSON content
// and the description shown with it; it travels in Bundles (and broadcast extras) under the keys
// "content" and "description".
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

public class MiPushMessage {

    private static final String KEY_CONTENT = "content";
    private static final String KEY_DESCRIPTION = "description";

    private String content;
    private String description;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_DESCRIPTION, description);
        return bundle;
    }

    public static MiPushMessage fromBundle(Bundle bundle) {
        MiPushMessage message = new MiPushMessage();
        message.content = bundle.getString(KEY_CONTENT);
        message.description = bundle.getString(KEY_DESCRIPTION);
        return message;
    }
}
