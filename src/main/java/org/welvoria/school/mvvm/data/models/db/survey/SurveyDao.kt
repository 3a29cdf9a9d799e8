/*
 * Room access to Survey rows by id. The suspend calls write and do one-off reads, while getSurvey
 * observes a row as LiveData.
 */
package org.welvoria.school.mvvm.data.models.db.survey

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import org.welvoria.school.mvvm.data.models.local.survey.Survey

@Dao
interface SurveyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSurvey(survey: Survey)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateSurvey(survey: Survey)

    @Delete
    suspend fun deletetSurvey(survey: Survey)

    /**
     * Emits null while no Survey has this id, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM Survey WHERE id = :id")
    fun getSurvey(id: Int): LiveData<Survey?>

    @Query("SELECT * FROM Survey WHERE id = :cId")
    suspend fun getSurveyId(cId: Int): Survey?
}
