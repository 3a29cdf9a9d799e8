package org.welvoria.school.controller.core

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ir.hamiResane.lib.AppSchema

import org.welvoria.school.model.*
import org.welvoria.school.model.dao.AccessGroupDao
import org.welvoria.school.model.dao.AppDetailsDao
import org.welvoria.school.model.dao.AppVersionDao
import org.welvoria.school.model.dao.CommentsDao
import org.welvoria.school.model.dao.DiscussDao
import org.welvoria.school.model.dao.ExFileInfoDao
import org.welvoria.school.model.dao.FlashCardDao
import org.welvoria.school.model.dao.FormBuilderDao
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.dao.LogTilesDao
import org.welvoria.school.model.dao.LoginInfoDao
import org.welvoria.school.model.dao.OnlineMembersDao
import org.welvoria.school.model.dao.ProfileDao
import org.welvoria.school.model.dao.RouletteItemDao
import org.welvoria.school.model.dao.TemplateBuilderDao
import org.welvoria.school.model.dao.TileDetailsDao
import org.welvoria.school.model.dao.VoteDao
import org.welvoria.school.mvvm.data.models.db.survey.*

@Database(
    entities = [
        LoginInfo::class,
        File::class,
        AccessGroups::class,
        Comments::class,
        ExFileInfo::class,
        Profile::class,
        FullTiles::class,
        TileDetails::class,
        AppDetails::class,
        LogTiles::class,
        FormBuilder::class,
        TemplateBuilder::class,
        AppVersion::class,
        Vote::class,
        Discussion::class,
        FlashCard::class,
        OnlineMember::class,
        RouletteItem::class,
        Survey::class,
        SurveyField::class,
        SurveyFormValue::class,
        SurveyAnswer::class
    ],
    version = 35, // TODO: Increase version in each changes in database structure
    exportSchema = false
)
/**
 * Room database over the listed entities. Changing any entity's columns or this list needs the
 * version raised and a matching migration added, or existing installs hit the destructive fallback
 * below. No schema file is exported, so migrations must be written by hand.
 */
abstract class AppDatabase : RoomDatabase() {

    companion object {

        /**
         * Each call builds a new database object; the file comes from the AppSchema name, so
         * changing that name opens an empty database. Room chains the one-step migrations from the
         * installed version up to 35, e.g. an install at 30 runs 30_31 through 34_35 in order. If
         * any step is missing, no path exists and the destructive fallback drops and recreates
         * every table, losing all stored data instead of crashing.
         */
        fun instance(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, AppSchema.getInstance().databaseName)
                // TODO: Add new migration in each changes of database structure
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                    MIGRATION_11_12,
                    MIGRATION_12_13,
                    MIGRATION_13_14,
                    MIGRATION_14_15,
                    MIGRATION_15_16,
                    MIGRATION_16_17,
                    MIGRATION_17_18,
                    MIGRATION_18_19,
                    MIGRATION_19_20,
                    MIGRATION_20_21,
                    MIGRATION_21_22,
                    MIGRATION_22_23,
                    MIGRATION_23_24,
                    MIGRATION_24_25,
                    MIGRATION_25_26,
                    MIGRATION_26_27,
                    MIGRATION_27_28,
                    MIGRATION_28_29,
                    MIGRATION_29_30,
                    MIGRATION_30_31,
                    MIGRATION_31_32,
                    MIGRATION_32_33,
                    MIGRATION_33_34,
                    MIGRATION_34_35
                )
                .fallbackToDestructiveMigration()
                .build()
    }

    abstract fun getLoginInfoDao(): LoginInfoDao
    abstract fun getAccessGroupsDao(): AccessGroupDao
    abstract fun getCommentsDao(): CommentsDao
    abstract fun getExFileInfoDao(): ExFileInfoDao
    abstract fun getProfileDao(): ProfileDao
    abstract fun getFullTilesDao(): FullTilesDao
    abstract fun getTileDetailsDao(): TileDetailsDao
    abstract fun getAppDao(): AppDetailsDao
    abstract fun getLogDao(): LogTilesDao
    abstract fun getFormBuilderDao(): FormBuilderDao
    abstract fun getTemplateBuilderDao(): TemplateBuilderDao
    abstract fun getAppVersionDao(): AppVersionDao
    abstract fun getVoteDao(): VoteDao
    abstract fun getDiscussDao(): DiscussDao
    abstract fun getFlashCardDao(): FlashCardDao
    abstract fun getOnlineMembersDao(): OnlineMembersDao
    abstract fun getRouletteItemDao(): RouletteItemDao
    abstract fun getSurveyDao(): SurveyDao
}
