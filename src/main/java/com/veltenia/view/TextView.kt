/*
 * Extends AppCompatTextView so that its typeface can come from a font asset path set in XML. All
 * three constructors pass their arguments into init. Init reads the path from the ThemeColor
 * styleable attributes and applies the loaded typeface. In the layout editor preview it skips
 * attributes and assets entirely. If the attribute is absent, the default typeface stays.
 */
package com.veltenia.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.veltenia.R
import java.io.FileNotFoundException

/**
 * Built on top of TextView, it allows you to define the typeface in xml.<br></br>
 */
class TextView : AppCompatTextView {

    @Throws(FileNotFoundException::class)
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    @Throws(FileNotFoundException::class)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    @Throws(FileNotFoundException::class)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }


    /**
     * Load the typeface named in the xml attributes from assets.
     */
    @Throws(FileNotFoundException::class)
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (isInEditMode) {
            return
        }

        // defStyle is passed as the default style attribute, and defStyleRes 0 means no fallback
        // style resource is used.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ThemeColor, defStyle, 0)

        if (array.hasValue(R.styleable.ThemeColor_fontPath)) {
            val fontName = array.getString(R.styleable.ThemeColor_fontPath)
            val typeface = Typeface.createFromAsset(context.assets, fontName)
            // A null result is reported as FileNotFoundException naming the requested path.
            if (typeface != null) {
                setTypeface(typeface)
            } else {
                throw FileNotFoundException("Font file not found in asset : $fontName")
            }
        }
        // Returns the TypedArray for reuse once the attribute has been read.
        array.recycle()
    }
}
