/*
 * Keeps form field values in formBuilderTable, one entry per formId and fieldName pair. Writes go
 * three ways: a plain REPLACE insert, a delete of the pair followed by an insert, and an insert
 * only when the pair is absent.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.formBuilder.FormFieldData

@Dao
interface FormBuilderDao {
    @Query("SELECT * from formBuilderTable WHERE formId = :formId AND  fieldName =:fieldName")
    suspend fun getFormElement(formId:Int,fieldName:String):FormFieldData?

    @Query("SELECT * from formBuilderTable WHERE  fieldName In (:names)")
    fun getFormFieldsByFieldNames(names:List<String>):MutableList<FormFieldData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFormElement(formFieldData: FormFieldData)

    @Query("UPDATE formBuilderTable SET processedValue = :value WHERE formId =:formId AND fieldName = :name")
    suspend fun updateFormElement(value:String,formId: Int,name: String)

    @Transaction
    suspend fun insertOrUpdate(formFieldData: FormFieldData){
        insertFormElement(formFieldData)
    }

    /**
     * Deleting by formId and fieldName removes every row of that pair, even one whose primary key
     * differs from the new row's.
     */
    @Transaction
    suspend fun insertAndUpdateFormElement(formFieldData: FormFieldData){
        deleteFormElement(formFieldData.formId,formFieldData.fieldName)
        insertFormElement(formFieldData)
    }

    @Transaction
    suspend fun insertIfNotExist(formFieldData: FormFieldData){
        val currentField = getFormElement(formFieldData.formId,formFieldData.fieldName)
        // The lookup already filters on the incoming formId, so formId == 0 holds only when the
        // incoming formId is 0. Such fields are written on every call: formId 0 is overwritten
        // each time, while formId 7 is written once.
        if (currentField ==null || currentField.formId == 0){
            insertFormElement(formFieldData)
        }
    }

    @Query("DELETE from formBuilderTable WHERE formId = :formId AND  fieldName =:fieldName")
    suspend fun deleteFormElement(formId: Int,fieldName: String)

}
