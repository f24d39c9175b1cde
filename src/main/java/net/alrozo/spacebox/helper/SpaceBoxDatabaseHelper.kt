/*
 * Keeps a history of visited universities in a single visitAddress table of the SQLite database
 * spaceBox.db, at schema version 1. insertUniversity appends a row stamped with the current time.
 * queryUniversities reads rows newest first, drops duplicates and keeps at most six. Whenever it
 * dropped anything, it rewrites the table to match the list it returns.
 */
package net.alrozo.spacebox.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import net.alrozo.spacebox.data.University

class SpaceBoxDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "spaceBox.db", null, 1) {

    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        sqLiteDatabase?.execSQL("CREATE TABLE IF NOT EXISTS visitAddress ( name TEXT, city TEXT," +
                "province TEXT, uni_Id INTEGER, address TEXT, longitude DOUBLE, latitude DOUBLE, time LONG )")
    }

    /**
     * Does nothing, so raising the version number changes no schema.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    fun insertUniversity(university: University) {
        val database = writableDatabase
        val contentValues = ContentValues()
        contentValues.put("name", university.name)
        contentValues.put("city", university.city)
        contentValues.put("province", university.province)
        contentValues.put("uni_Id", university.id)
        contentValues.put("address", university.address)
        contentValues.put("longitude", university.longitude)
        contentValues.put("latitude", university.latitude)
        // queryUniversities orders by this time, so the latest visit comes first.
        contentValues.put("time", System.currentTimeMillis())
        database.insert("visitAddress", null, contentValues)
        database.close()
    }

    fun queryUniversities(): MutableList<University>? {
        val database = readableDatabase
        database.query("visitAddress", null, null, null, null, null, "time desc").use { cursor ->
            val allCount = cursor.count
            // An empty table gives null rather than an empty list, so callers must handle null.
            if (allCount == 0) {
                return null
            }
            val list = ArrayList<University>()
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val city = cursor.getString(cursor.getColumnIndex("city"))
                val province = cursor.getString(cursor.getColumnIndex("province"))
                val uni_id = cursor.getInt(cursor.getColumnIndex("uni_Id"))
                val address = cursor.getString(cursor.getColumnIndex("address"))
                val longitude = cursor.getDouble(cursor.getColumnIndex("longitude"))
                val latitude = cursor.getDouble(cursor.getColumnIndex("latitude"))
                val tempUniversity = University(name, uni_id, city, province, address, longitude, latitude)
                // Duplicates are found with list.contains, that is University.equals; since rows
                // arrive newest first, only the most recent copy of a repeated visit is kept.
                if (!list.contains(tempUniversity)) {
                    list.add(tempUniversity)
                }
                // Stops after the sixth distinct entry, so at most six are returned even when more
                // rows remain.
                if (list.size >= 6) {
                    break
                }
            }
            database?.close()

            // Example: rows A, B, A, C, newest first, give the list A, B, C; since 3 < 4, the
            // table is cleared and A, B, C are written back with times now, now-1 and now-2. With
            // no duplicates and six or fewer rows, nothing is rewritten.
            if (list.size < allCount) {
                // 有重复或超出6条的记录，只保留去重后的列表
                val mDatabase = writableDatabase
                mDatabase.delete("visitAddress", null, null)
                try {
                    // The inserts run in one transaction, and endTransaction in finally commits
                    // them only if setTransactionSuccessful was reached.
                    mDatabase.beginTransaction()
                    val values = ContentValues()
                    val currentTime = System.currentTimeMillis()
                    var dValue: Long = 0
                    for (university in list) {
                        values.clear()
                        values.put("name", university.name)
                        values.put("city", university.city)
                        values.put("province", university.province)
                        values.put("uni_Id", university.id)
                        values.put("address", university.address)
                        values.put("longitude", university.longitude)
                        values.put("latitude", university.latitude)
                        // Each row is one millisecond older than the one before, keeping newest first.
                        values.put("time", currentTime - dValue++)
                        mDatabase.insert("visitAddress", null, values)
                    }
                    mDatabase.setTransactionSuccessful()
                } finally {
                    mDatabase.endTransaction()
                    mDatabase?.close()
                }
            }
            return list
        }
    }

    companion object {

    }
}
