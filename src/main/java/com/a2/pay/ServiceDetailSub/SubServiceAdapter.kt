/*
 * Holds the list and context it was built with. getItemCount reports 0 for a null list, so bind is
 * never called then. Each bind sets the name, picks the icon source and replaces the cell's click
 * listener, so a recycled cell always opens the item it now shows.
 */
package com.a2.pay.ServiceDetailSub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.a2.pay.MainActivity
import com.a2.pay.R
import com.bumptech.glide.Glide

/**
 * A grid cell per service: its icon and name. The icon is the service_image URL when there is
 * one, otherwise the item's drawable. A tap goes to the hosting MainActivity.
 */
class SubServiceAdapter(private val context: Context?, private val list: List<SubServiceItem>?) :
    RecyclerView.Adapter<SubServiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sub_service_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // list!! cannot throw here, because a null list makes getItemCount 0.
        val item = list!![position]
        holder.tv_service_name.text = item.service_name
        // A null context falls back to the image view's own context.
        val glide = Glide.with(context ?: holder.iv_service_image.context)
        if (!item.service_image.isNullOrEmpty()) {
            glide.load(item.service_image).into(holder.iv_service_image)
        } else {
            // A recycled cell may still have a Glide load pending; clear it before the drawable.
            glide.clear(holder.iv_service_image)
            holder.iv_service_image.setImageResource(item.image)
        }
        holder.itemView.setOnClickListener {
            (context as? MainActivity)?.mOpenService(item)
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_service_image: ImageView = view.findViewById(R.id.iv_service_image)
        val tv_service_name: TextView = view.findViewById(R.id.tv_service_name)
    }
}
