/*
 * Lets the banner library show images in Fresco views by creating each one as a center-cropped
 * SimpleDraweeView.
 */
package com.obdera.assistant.uitls

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.facebook.drawee.view.SimpleDraweeView
import com.youth.banner.loader.ImageLoader

/**
 * 把BannerView默认的ImageView替换成SimpleDraweeView
 */
class FrescoImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // path must be a String; null or any other type makes the cast throw.
        imageView.setImageURI(Uri.parse(path as String))
    }

    //根据自己的需求换成不同的ImageView
    override fun createImageView(context: Context?): ImageView {
        val simpleDraweeView = SimpleDraweeView(context)
        simpleDraweeView.scaleType = ImageView.ScaleType.CENTER_CROP
        return simpleDraweeView
    }
}
