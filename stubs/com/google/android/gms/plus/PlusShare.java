// Stand-in for Google Play Services' PlusShare: the builder makes a plain ACTION_SEND intent, so the
// share goes on through the system chooser to any app that takes it.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text;
        private Uri contentUrl;

        /**
         * The activity is unused and no package is set on the intent, unlike the real builder,
         * which aims it at the Google+ app.
         */
        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            this.contentUrl = uri;
            return this;
        }

        /** The content URL, if any, follows the text on its own line. */
        public Intent getIntent() {
            String body = text == null ? "" : text.toString();
            if (contentUrl != null) {
                body = body.length() == 0 ? contentUrl.toString() : body + "\n" + contentUrl;
            }
            intent.putExtra(Intent.EXTRA_TEXT, body);
            return intent;
        }
    }
}
