/*
 * Room DAO for templates, their rows and each row's children, plus cached results of dynamic API
 * calls. A template is read top down: getTemplateById, then getTemplateRows by templateId, then
 * getTemplateChildes by rowId for each row. The sync writes each table through a deleteAndUpdate
 * call. The suspend reads run as coroutines, while the plain writes block the calling thread.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows

@Dao
interface TemplateBuilderDao {

    @Query("SELECT * FROM Template WHERE id = :templateId")
    suspend fun getTemplateById(templateId: Int): Template

    /**
     * ORDER BY id returns rows, and children below them, in ascending id order.
     */
    @Query("SELECT * FROM TemplateRows WHERE templateId = :templateId ORDER BY id")
    suspend fun getTemplateRows(templateId: Int): MutableList<TemplateRows>

    @Query("SELECT * FROM TemplateChildes WHERE rowId = :rowId ORDER BY id")
    suspend fun getTemplateChildes(rowId: Int): MutableList<TemplateChildes>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertResult(result: DynamicApiResult?)

    /**
     * Returns null when nothing is cached under that apiAddress.
     */
    @Query("SELECT * FROM DynamicApiResult WHERE apiAddress = :key")
    suspend fun getResult(key: String): DynamicApiResult?

    @Query("DELETE FROM Template")
    fun deleteTemplates()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplates(templates: List<Template>)

    @Query("DELETE FROM TemplateRows")
    fun deleteTemplateRows()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplateRows(rows: List<TemplateRows>)

    @Query("DELETE FROM TemplateChildes")
    fun deleteTemplateChildes()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplateChildes(childes: List<TemplateChildes>)

    /**
     * Each of these replaces its whole table in one transaction, as the sync sends them whole.
     */
    @Transaction
    fun deleteAndUpdateTemplates(templates: List<Template>) {
        // Deleting first drops rows missing from the new list, and an empty list empties the
        // table. If the insert fails, the transaction keeps the old rows.
        deleteTemplates()
        insertTemplates(templates)
    }

    @Transaction
    fun deleteAndUpdateTemplateRows(rows: List<TemplateRows>) {
        deleteTemplateRows()
        insertTemplateRows(rows)
    }

    @Transaction
    fun deleteAndUpdateTemplateChildes(childes: List<TemplateChildes>) {
        deleteTemplateChildes()
        insertTemplateChildes(childes)
    }
}
