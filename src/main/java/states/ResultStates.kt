/*
 * Holds a text's id with its placement, and a View saved state that carries the result view's nine
 * matrix values and its border width through a parcel.
 */
package states

import android.graphics.Matrix
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import texts.TextStyle

/** A text's state on the result view: its id and placement. */
data class TextState(val id: Int?, val style: TextStyle)

/** The result view's matrix and border width over a recreation. */
class ResultSavedState : View.BaseSavedState {
    private val values = FloatArray(9)
    private var border = 0f

    constructor(superState: Parcelable) : super(superState)

    private constructor(parcel: Parcel) : super(parcel) {
        // Fields are read back in the same order writeToParcel wrote them after the super state:
        // nine floats, then the border.
        parcel.readFloatArray(values)
        border = parcel.readFloat()
    }

    /**
     * Copies the matrix's nine values into the array; matrixValues later builds a new Matrix from
     * them.
     */
    fun saveMatrix(matrix: Matrix) = matrix.getValues(values)

    fun saveBorderWidth(width: Float) {
        border = width
    }

    fun matrixValues(): Matrix = Matrix().apply { setValues(values) }

    fun borderWidth(): Float = border

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeFloatArray(values)
        out.writeFloat(border)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResultSavedState> {
            override fun createFromParcel(parcel: Parcel) = ResultSavedState(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ResultSavedState>(size)
        }
    }
}
