/*
 * Shows draw, neon and erase toggles plus a colour button, and passes the user's choices to the
 * hosting activity through DrawingOptionCallback. Clicking the option that is already selected
 * sends null and clears the mode; clicking any other option sends that option's mode. In both
 * cases all three options are dimmed first, and only the chosen one, if any, is restored before
 * the activity is told. The colour button only calls onChooseColorClick, and the activity can set
 * the icon tint through setCurrentColor.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import databinding.FragmentBottomDrawingNewBinding
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import drawing.DrawingCanvas

/**
 * Bottom panel for the draw, neon and erase modes. initialColor tints the color option once
 * setupView runs. The framework recreates it with the editor's starting colour, red.
 */
class FragmentBottomDrawingNew(val initialColor: Int = Color.RED) : Fragment() {
  private var _binding: FragmentBottomDrawingNewBinding? = null

  private val binding: FragmentBottomDrawingNewBinding
    get() = _binding!!

  /**
   * The last mode passed to setCurrentSelectedMode; null means no option is selected.
   */
  private var currentSelectedMode: DrawingCanvas.DrawMode? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    _binding = FragmentBottomDrawingNewBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupView()
  }

  private fun onNewModeSelected(mode: DrawingCanvas.DrawMode?) {
    unselectAll()

    // The null branch leaves all three options dimmed by unselectAll, which is how a second click
    // on the same option turns it off.
    when (mode) {
      null -> {
      }
      DrawingCanvas.DrawMode.DRAW -> {
        binding.optionDraw.isSelected = true
        binding.optionDraw.setNormalState()
      }
      DrawingCanvas.DrawMode.NEON -> {
        binding.optionNeon.isSelected = true
        binding.optionNeon.setNormalState()
      }
      DrawingCanvas.DrawMode.ERASE -> {
        binding.optionErase.isSelected = true
        binding.optionErase.setNormalState()
      }
    }

    (requireActivity() as? DrawingOptionCallback)?.onDrawOptionSelected(mode)
  }

  private fun setCurrentSelectedMode(mode: DrawingCanvas.DrawMode?) {
    currentSelectedMode = mode
    onNewModeSelected(currentSelectedMode)
  }

  private fun setupView() {
    binding.apply {
      optionDraw.setOnClickListener {
        // it.isSelected is the state before this click. For example, clicking draw while draw is
        // selected gives null and clears it, while clicking neon while draw is selected switches
        // to NEON.
        setCurrentSelectedMode(if (it.isSelected) null else DrawingCanvas.DrawMode.DRAW)
      }
      optionNeon.setOnClickListener {
        setCurrentSelectedMode(if (it.isSelected) null else DrawingCanvas.DrawMode.NEON)
      }
      optionErase.setOnClickListener {
        setCurrentSelectedMode(if (it.isSelected) null else DrawingCanvas.DrawMode.ERASE)
      }
      optionColor.setOnClickListener {
        (requireActivity() as? DrawingOptionCallback)?.onChooseColorClick()
      }
    }

    // The tint is applied once the listeners are set, so the colour icon shows initialColor as
    // soon as the view is set up.
    setCurrentColor(initialColor)
  }

  private fun unselectAll() {
    binding.apply {
      optionDraw.isSelected = false
      optionDraw.setDimmedState()

      optionNeon.isSelected = false
      optionNeon.setDimmedState()

      optionErase.isSelected = false
      optionErase.setDimmedState()
    }
  }

  interface DrawingOptionCallback {
    fun onDrawOptionSelected(mode: DrawingCanvas.DrawMode?)

    fun onChooseColorClick()
  }

  /**
   * Goes through binding, so it throws if called before onCreateView or after onDestroyView.
   */
  fun setCurrentColor(color: Int) {
    binding.optionColor.setTintForIcon(color)
  }
}
