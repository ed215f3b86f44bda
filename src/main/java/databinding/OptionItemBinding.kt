package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R

/** View binding of option_item (a merge layout inflated into views.OptionItemView). */
class OptionItemBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    val icon: ImageView = rootView.findViewById(R.id.icon)
    val label: TextView = rootView.findViewById(R.id.label)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): OptionItemBinding {
            inflater.inflate(R.layout.option_item, parent)
            return OptionItemBinding(parent)
        }
    }
}
