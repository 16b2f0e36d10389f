/*
 * Checks the generated view-binding classes of the unit layouts. Inflating with a parent attaches
 * the root, each binding field is the view with the matching id, and bind on a layout lacking the
 * views throws a NullPointerException naming the first missing id.
 */
package com.elrofen.alexandria

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrofen.alexandria.databinding.UnitCardBinding
import com.elrofen.alexandria.databinding.UnitCardEditableBinding
import com.elrofen.alexandria.databinding.UnitCardRecyclerBinding
import com.elrofen.alexandria.databinding.UnitTextBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class BindingTest : AppTest() {
    @Test
    fun bindingClassesInflateAndBindTheirLayouts() {
        val inflater = LayoutInflater.from(app)
        val parent = FrameLayout(app)
        val card = UnitCardBinding.inflate(inflater, parent, true)
        assertSame(card.root, parent.getChildAt(0))
        assertEquals(R.id.unitName, card.unitName.id)
        // Inflating without a parent builds the root unattached.
        assertEquals(R.id.unitEditable, UnitCardEditableBinding.inflate(inflater).unitEditable.id)
        assertEquals(R.id.moduleRecycler, UnitCardRecyclerBinding.inflate(inflater).moduleRecycler.id)
        // bind wraps a view that is already inflated instead of inflating one.
        assertEquals(R.id.listView, UnitTextBinding.bind(inflater.inflate(R.layout.unit_text, null)).listView.id)

        // A layout without the views names the first one missing.
        val error = assertThrows(NullPointerException::class.java) { UnitCardBinding.bind(inflater.inflate(R.layout.unit_text, null)) }
        assertEquals("Missing required view with ID: com.elrofen.alexandria:id/courseCardEditable", error.message)
    }
}
