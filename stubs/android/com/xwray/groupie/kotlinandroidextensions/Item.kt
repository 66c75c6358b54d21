// Stand-in for groupie-kotlin-android-extensions: an Item whose holder is a LayoutContainer over
// the row's view, so synthetic view access works on it.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

import com.xwray.groupie.GroupieViewHolder

import kotlinx.android.extensions.LayoutContainer

abstract class Item : com.xwray.groupie.Item<ViewHolder>() {

    override fun createViewHolder(itemView: View) = ViewHolder(itemView)
}

open class ViewHolder(override val containerView: View) : GroupieViewHolder(containerView), LayoutContainer
