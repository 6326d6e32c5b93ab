/*
 * onCreateView builds a single SimpleDraweeView in code that fills its parent, and loads the url
 * given to newInstance through Fresco. Fresco is set up by BaseApplication.onCreate.
 */
package cn.sinata.xldutils.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

// Shows one image (the "url" argument) fitted into the page.
class ImageFragment : Fragment() {

    companion object {
        fun newInstance(url: String?): ImageFragment {
            val fragment = ImageFragment()
            val args = Bundle()
            // The url is kept in arguments rather than in a field, so it survives when the system
            // recreates the fragment.
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val imageView = SimpleDraweeView(inflater.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        val url = arguments?.getString("url")
        // A null or empty url leaves the view blank instead of parsing an empty uri.
        if (!url.isNullOrEmpty()) {
            imageView.setImageURI(Uri.parse(url))
        }
        return imageView
    }
}
