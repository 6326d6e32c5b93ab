/*
 * Sets up the study tab: a one-time guide, a white title with no left button, and a two-page pager
 * joined to sliding tabs. The guide appears while the "study" preference is false, and its next
 * step jumps the tabs to the second page. Both pages are made once and kept alive by the pager.
 */
package com.obdera.assistant.ui.study

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.TitleBar
import com.flyco.tablayout.SlidingTabLayout
import com.obdera.assistant.R
import com.obdera.assistant.dialog.guide.StudyGuide
import org.jetbrains.anko.setTextColorResource

class StudyFragment : BaseFragment() {

    override fun contentViewId(): Int {
        return R.layout.fragment_study
    }

    override fun onFirstVisibleToUser() {
        // Nothing here sets this flag, so the guide is shown on each first visibility until other
        // code sets it.
        if (!SPUtils.instance().getBoolean("study")) {
            val guide = StudyGuide()
            guide.setOnNext(object : StudyGuide.OnNext {
                override fun onNext() {
                    // Moving the tab to index 1 also switches the pager, because the two are
                    // linked below.
                    requireView().findViewById<SlidingTabLayout>(R.id.tab_bar).currentTab = 1
                }
            })
            fragmentManager?.let { guide.show(it, "study") }
        }
        requireView().findViewById<TitleBar>(R.id.titleBar).titleView.text = "学习"
        requireView().findViewById<TitleBar>(R.id.titleBar).titleView.setTextColorResource(R.color.white)
        requireView().findViewById<TitleBar>(R.id.titleBar).showLeft(false)
        // The same two fragment instances are handed out by getItem for as long as this adapter
        // exists.
        val list = ArrayList<Fragment>()
        list.add(TeacherListFragment())
        list.add(HotCourseListFragment())
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                // Pages are kept instead of being destroyed
            }
        }

        // The title array must match the pager's page order: teachers first, then hot courses.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_bar).setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager), arrayOf("推荐老师", "热门课程"))
        requireView().findViewById<SlidingTabLayout>(R.id.tab_bar).currentTab = 0
    }

}
