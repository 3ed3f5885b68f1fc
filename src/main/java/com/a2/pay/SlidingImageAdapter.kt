/*
 * Binds a fixed list of image URLs to pages: the page count is the list size, and each page is one
 * inflated sliding_image_item whose iv_banner Glide fills on bind.
 */
package com.a2.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

/**
 * ViewPager2 pages of banner images, one page per image URL, loaded with Glide.
 */
class SlidingImageAdapter(private val context: Context?, private val imageList: List<String>) :
    RecyclerView.Adapter<SlidingImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // ViewPager2 needs match_parent pages; sliding_image_item is.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sliding_image_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Uses the holder's own view context when none was passed, so a null context never reaches
        // Glide; into() replaces any earlier request for a recycled ImageView, so the page shows
        // its new URL.
        Glide.with(context ?: holder.iv_banner.context).load(imageList[position]).into(holder.iv_banner)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_banner: ImageView = view.findViewById(R.id.iv_banner)
    }
}
