// Stand-in for Groupie's core Item (com.xwray:groupie): one row with its own layout and binding.
package com.xwray.groupie

import android.view.View

abstract class Item<VH : GroupieViewHolder> {

    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    abstract fun createViewHolder(itemView: View): VH
}
