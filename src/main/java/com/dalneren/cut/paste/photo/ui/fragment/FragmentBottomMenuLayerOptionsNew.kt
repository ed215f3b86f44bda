/*
 * Bottom menu of layer tools that passes each button tap to the host activity when it implements
 * MenuLayerOptionsCallback. Rotate, eraser and smoothing work as modes: tapping one marks it
 * selected at normal look and dims the rest, and the host can check this through the is...Selected
 * methods. The other four buttons set every button back to unselected and normal before
 * forwarding. The binding exists only between onCreateView and onDestroyView, so the public
 * methods need a live view.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import databinding.FragmentBottomMenuLayerOptionsNewBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalneren.cut.paste.photo.views.OptionItemView

class FragmentBottomMenuLayerOptionsNew : Fragment() {

    private var _binding: FragmentBottomMenuLayerOptionsNewBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    interface MenuLayerOptionsCallback{
        fun onFlipHClick()
        fun onFlipVClick()
        fun onRotateClick()
        fun onColorClick()
        fun onEraserClick()
        fun onSmoothingClick()
        fun onDeleteClick()
    }

    /**
     * Rebuilt from the current binding on each read, so it never refers to a destroyed view's
     * buttons; each entry must offer setNormalState and setDimmedState.
     */
    private val allButtonsView
        get() = listOf(
            binding.buttonFlipH,
            binding.buttonFlipV,
            binding.buttonRotate,
            binding.buttonColor,
            binding.buttonEraser,
            binding.buttonSmoothing,
            binding.buttonDelete,
        )

    /**
     * For a mode button, all seven buttons are dimmed first, then only the tapped one is shown
     * selected and normal; the cast requires an OptionItemView.
     */
    private fun selectView(view: View) {
        unselectAll()
        view.isSelected = true
        (view as OptionItemView).setNormalState()
    }

    fun unselectAll() {
        allButtonsView.forEach {
            it.isSelected = false
            it.setDimmedState()
        }
    }

    /**
     * True only while the eraser mode is active; any tap on flip, color or delete, or a call to
     * unselectAll or restoreDefaultState, clears it.
     */
    fun isEraseSelected(): Boolean{
        return binding.buttonEraser.isSelected
    }

    fun isRotateSelected(): Boolean{
        return binding.buttonRotate.isSelected
    }

    fun isSmoothSelected(): Boolean{
        return binding.buttonSmoothing.isSelected
    }

    /**
     * Unlike unselectAll, this leaves every button at normal brightness, so the menu shows no mode
     * as active.
     */
    fun restoreDefaultState() {
        allButtonsView.forEach {
            it.isSelected = false
            it.setNormalState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBottomMenuLayerOptionsNewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding together with the view hierarchy; binding reads after this throw.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    private fun setupView() {
        // Flip H, flip V, color and delete are one-shot actions: they reset every button first, so
        // an active mode is cancelled before the host is told.
        binding.buttonFlipH.setOnClickListener {
            restoreDefaultState()

            val activity = requireActivity()
            // When the host activity does not implement the callback, the tap only changes button
            // states.
            if(activity is MenuLayerOptionsCallback)
                activity.onFlipHClick()
        }
        binding.buttonFlipV.setOnClickListener {
            restoreDefaultState()

            val activity = requireActivity()
            if(activity is MenuLayerOptionsCallback)
                activity.onFlipVClick()
        }
        // Selection is updated before the callback, so isRotateSelected() already returns true
        // inside onRotateClick.
        binding.buttonRotate.setOnClickListener {
            selectView(it)

            val activity = requireActivity()
            if(activity is MenuLayerOptionsCallback)
                activity.onRotateClick()
        }
        binding.buttonColor.setOnClickListener {
            restoreDefaultState()

            val activity = requireActivity()
            if(activity is MenuLayerOptionsCallback)
                activity.onColorClick()
        }
        binding.buttonEraser.setOnClickListener {
            selectView(it)

            val activity = requireActivity()
            if(activity is MenuLayerOptionsCallback)
                activity.onEraserClick()
        }
        binding.buttonSmoothing.setOnClickListener {
            selectView(it)

            val activity = requireActivity()
            if(activity is MenuLayerOptionsCallback)
                activity.onSmoothingClick()
        }

        binding.buttonDelete.setOnClickListener {
            restoreDefaultState()

            val activity = requireActivity()
            if(activity is MenuLayerOptionsCallback)
                activity.onDeleteClick()
        }
    }
}
