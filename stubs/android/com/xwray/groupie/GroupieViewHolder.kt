// Stand-in for Groupie's core view holder (com.xwray:groupie), under its new name and its old one.
package com.xwray.groupie

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

typealias ViewHolder = GroupieViewHolder
