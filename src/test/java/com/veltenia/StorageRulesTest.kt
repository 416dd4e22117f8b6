/*
 * Checks the SQLite rules the lift screens rest on. filled() sets every instance field to a
 * distinct value by reflection, so a swapped column changes a value and fails the equality checks.
 * Device and lift-button rows are written, read back through the models' getData, and updated by
 * their key column.
 */
package com.veltenia

import com.veltenia.Model.DeviceListModel
import com.veltenia.Model.LiftButtonModel
import com.veltenia.database.DbOperation
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Modifier

/** The SQLite rules the lift screens rest on: both models survive a round trip, and update by key. */
class StorageRulesTest : AppTest() {

    /** Gives every String, Int and Long field of [m] its own value, so a column mix-up shows. */
    private fun <T : Any> filled(m: T, seed: Int): T = m.apply {
        // Fields are numbered in reflection order; fields of other types keep their defaults. Seed
        // 1 gives strings "v1-0", "v1-1" and so on, ints 1+i and longs 1000+i.
        javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEachIndexed { i, f ->
            f.isAccessible = true
            when (f.type) {
                String::class.java -> f.set(m, "v$seed-$i")
                Integer.TYPE -> f.setInt(m, seed + i)
                java.lang.Long.TYPE -> f.setLong(m, seed * 1000L + i)
            }
        }
    }

    @Test
    fun deviceRowsRoundTripAndUpdateByKey() {
        val db = DbOperation(app)
        val a = filled(DeviceListModel(), 1)
        val b = filled(DeviceListModel(), 100)
        db.insert("device_table", a.contentValues)
        db.insert("device_table", b.contentValues)
        // Comparing lists relies on the models' equality covering every field.
        assertEquals(listOf(a, b), DeviceListModel().getData(db.getDataList("device_table")!!))

        a.name = "Renamed"
        // The cursor is opened before the update and read after it, and it must still yield both
        // rows.
        val held = db.getDataList("device_table")!! // a cursor the caller still reads
        // update returns the number of rows changed, and only the row whose device_api_id matches
        // is changed.
        assertEquals(1, db.update("device_table", "device_api_id", a.contentValues))
        assertEquals(2, DeviceListModel().getData(held).size)
        val again = b.copy(barcode = "again")
        db.insert("device_table", again.contentValues) // same key: replaces
        // The renamed a and the replacing row are all that remains, in that order.
        assertEquals(listOf(a, again), DeviceListModel().getData(db.getDataList("device_table")!!))
    }

    @Test
    fun liftButtonRowsRoundTripAndUpdateByKey() {
        val db = DbOperation(app)
        // The id is the first declared field, so each seed becomes the row id (10, 20, 50);
        // device_id is then set to split the rows between devices 7 and 8.
        val mine = listOf(10, 20).map { filled(LiftButtonModel(), it).apply { device_id = "7" } }
        val other = filled(LiftButtonModel(), 50).apply { device_id = "8" }
        (mine + other).forEach { db.insert("Lift_buttons_table", it.contentValues) }
        val query = "SELECT * FROM Lift_buttons_table WHERE device_api_id=7 ORDER BY id DESC"
        // The query orders by id descending, so button 20 comes before button 10.
        assertEquals(mine.reversed(), LiftButtonModel().getData(db.getRecordByQuery(query)!!))

        mine[0].name = "Roof"
        // Exactly one row matches the id, and mine[0] already holds the new name, so the re-read
        // still equals the list.
        assertEquals(1, db.update("Lift_buttons_table", "id", mine[0].contentValues))
        assertEquals(mine.reversed(), LiftButtonModel().getData(db.getRecordByQuery(query)!!))
        assertEquals(listOf(other), LiftButtonModel().getData(db.getRecordByQuery("SELECT * FROM Lift_buttons_table WHERE id=50")!!))
    }
}
