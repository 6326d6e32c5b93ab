// Stand-in for youth Banner (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

// Makes the view of each banner page and puts the image at path into it.
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
