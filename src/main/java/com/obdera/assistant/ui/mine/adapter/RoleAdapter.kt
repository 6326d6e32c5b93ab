/*
 * Lists roles and shows the check mark only on the row whose position equals checked.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Role

class RoleAdapter(data: ArrayList<Role>) : HFRecyclerAdapter<Role>(data, R.layout.item_role) {
    /**
     * -1 matches no position, so no row is marked; after changing it, a rebind moves the mark.
     */
    var checked=-1
    override fun onBind(holder: ViewHolder, position: Int, data: Role) {
        holder.setText(R.id.tv_role_name,data.name)
        holder.bind<View>(R.id.iv_check).visibility=if (position==checked){View.VISIBLE}else{View.GONE}
    }


}
