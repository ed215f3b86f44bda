/*
 * Root bottom menu whose three buttons each pass a tap to the host activity, but only when it
 * implements MenuRootCallback. No selection state is kept here. The binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import databinding.FragmentBottomMenuRootNewBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentBottomMenuRootNew : Fragment() {

    interface MenuRootCallback{
        fun onAddCutClick()
        fun onCutNewClick()
        fun onDrawClick()
    }

    private var _binding: FragmentBottomMenuRootNewBinding? = null
    /**
     * Throws if read outside the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBottomMenuRootNewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the destroyed view hierarchy; later binding reads throw.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    private fun setupView(){
        binding.buttonAddCut.setOnClickListener {
            val activity = requireActivity()
            // Taps do nothing when the host activity does not implement the callback.
            if(activity is MenuRootCallback)
                activity.onAddCutClick()
        }

        binding.buttonCutNew.setOnClickListener {
            val activity = requireActivity()
            if(activity is MenuRootCallback)
                activity.onCutNewClick()
        }

        binding.buttonDraw.setOnClickListener {
            val activity = requireActivity()
            if(activity is MenuRootCallback)
                activity.onDrawClick()
        }
    }
}
