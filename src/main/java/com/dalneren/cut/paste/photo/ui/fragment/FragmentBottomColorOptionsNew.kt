/*
 * Shows three colour-adjustment options as a single-choice row and reports the chosen one to the
 * hosting activity. A click first deselects and dims all three options, then selects the clicked
 * one and returns it to its normal state, and only then calls the matching ColorOptionsCallback
 * method. If the activity does not implement that interface, the row still updates but no callback
 * is made.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import databinding.FragmentBottomColorOptionsNewBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalneren.cut.paste.photo.views.OptionItemView

class FragmentBottomColorOptionsNew : Fragment() {
  private var _binding: FragmentBottomColorOptionsNewBinding? = null

  /**
   * Only valid between onCreateView and onDestroyView. Reading it outside that window throws,
   * because _binding is null then.
   */
  private val binding: FragmentBottomColorOptionsNewBinding
    get() = _binding!!

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    _binding = FragmentBottomColorOptionsNewBinding.inflate(inflater, container, false)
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

  /**
   * Order matters here: unselectAll dims every option, so the clicked one must be restored
   * afterwards. Clicking an option that is already selected leaves it selected.
   */
  private fun selectView(view: View) {
    unselectAll()
    view.isSelected = true
    (view as OptionItemView).setNormalState()
  }

  private fun setupView() {
    binding.apply {
      optionBrightness.setOnClickListener {
        selectView(it)
        (requireActivity() as? ColorOptionsCallback)?.onBrightnessClick()
      }
      optionTone.setOnClickListener {
        selectView(it)
        (requireActivity() as? ColorOptionsCallback)?.onToneClick()
      }
      optionSaturation.setOnClickListener {
        selectView(it)
        (requireActivity() as? ColorOptionsCallback)?.onSaturationClick()
      }
    }
  }

  private fun unselectAll() {
    binding.apply {
      optionBrightness.isSelected = false
      optionTone.isSelected = false
      optionSaturation.isSelected = false

      optionBrightness.setDimmedState()
      optionTone.setDimmedState()
      optionSaturation.setDimmedState()
    }
  }

  interface ColorOptionsCallback {
    fun onBrightnessClick()

    fun onToneClick()

    fun onSaturationClick()
  }
}
