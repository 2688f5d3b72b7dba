/*
 * A price-less store card that inflates store_card_item_free into itself and shows only a duration
 * and a condition. Its check mark stays hidden until setChecked marks it active and puts the
 * active-till text in the condition line.
 */
package com.calrozo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.calrozo.ui.R

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.store_card_item_free.view.*

class StoreItemButtonFree @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        LinearLayout.inflate(context, R.layout.store_card_item_free, this)
        storeCardFreeChecked.visibility = View.INVISIBLE
    }

    fun setup(duration: String, condition: String) {
        setupFreeCard(duration, condition)

        // Hiding the mark here lets setup undo an earlier setChecked, together with restoring the
        // condition text.
        storeCardFreeChecked.visibility = View.INVISIBLE
    }

    fun setChecked(activeTill: String) {
        storeCardFreeChecked.visibility = View.VISIBLE
        // Overwrites the condition shown by setup; only another setup call brings it back.
        storeCardFreeCondition.text = activeTill
    }

    private fun setupFreeCard(duration: String, condition: String) {
        storeCardFreeDuration.text = duration
        storeCardFreeCondition.text = condition
    }
}
