/*
 * Shows one option as an icon and a label in a vertical layout, tinted from a selected flag read
 * once from XML attributes. setNormalState restores full label opacity and the icon's color list
 * for that flag, while setDimmedState lowers the label to 0.6 opacity and gives the icon one
 * dimmed color for that flag; selectionOn and selectionOff just map to these two. setTintForIcon
 * overrides the icon tint until the next state call.
 */
package com.dalneren.cut.paste.photo.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import res.ColorIds
import res.Styleable
import databinding.OptionItemBinding

class OptionItemView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : LinearLayout(context, attrs, defStyle) {
        // Chooses the selected or default color list from the selected flag, which is set only in
        // init, so the choice is fixed from then on.
        private fun getDefaultColors(): ColorStateList {
            return if (selected) {
                AppCompatResources.getColorStateList(
                    context,
                    ColorIds.option_selected
                )
            } else {
                AppCompatResources.getColorStateList(context, ColorIds.option_default)
            }
        }

        private val binding = OptionItemBinding.inflate(LayoutInflater.from(context), this)
        private var selected = false

        // The attributes are read before recycle, and the label text color is set only here; the
        // state methods change only the label's alpha and the icon tint.
        init {
            orientation = VERTICAL
            val typedArray = context.obtainStyledAttributes(attrs, Styleable.OptionItemView, 0, 0)
            binding.icon.setImageResource(typedArray.getResourceId(Styleable.OptionItemView_icon, 0))
            binding.label.text = typedArray.getString(Styleable.OptionItemView_title)
            selected = typedArray.getBoolean(Styleable.OptionItemView_selected, false)
            val colors = getDefaultColors()
            binding.icon.imageTintList = colors
            binding.label.setTextColor(colors)
            typedArray.recycle()
        }

        fun setNormalState() {
            binding.label.alpha = 1f
            binding.icon.imageTintList = getDefaultColors()
        }

        fun setDimmedState() {
            binding.label.alpha = 0.6f
            if (selected) {
                binding.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.option_selected_dimmed))
            } else {
                binding.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.option_dimmed))
            }
        }

        /** The tool's on look. */
        fun selectionOn() = setNormalState()

        /** The tool's off look, while another tool is on. */
        fun selectionOff() = setDimmedState()

        fun setTintForIcon(
            @ColorInt color: Int
        ) {
            binding.icon.imageTintList = ColorStateList.valueOf(color)
        }
    }
