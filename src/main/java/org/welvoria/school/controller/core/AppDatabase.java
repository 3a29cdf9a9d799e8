package org.welvoria.school.controller.core;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import ir.hamiResane.lib.AppSchema;

import org.welvoria.school.model.*;
import org.welvoria.school.model.dao.AccessGroupDao;
import org.welvoria.school.model.dao.AppDetailsDao;
import org.welvoria.school.model.dao.AppVersionDao;
import org.welvoria.school.model.dao.CommentsDao;
import org.welvoria.school.model.dao.DiscussDao;
import org.welvoria.school.model.dao.ExFileInfoDao;
import org.welvoria.school.model.dao.FlashCardDao;
import org.welvoria.school.model.dao.FormBuilderDao;
import org.welvoria.school.model.dao.FullTilesDao;
import org.welvoria.school.model.dao.LogTilesDao;
import org.welvoria.school.model.dao.LoginInfoDao;
import org.welvoria.school.model.dao.OnlineMembersDao;
import org.welvoria.school.model.dao.ProfileDao;
import org.welvoria.school.model.dao.RouletteItemDao;
import org.welvoria.school.model.dao.TemplateBuilderDao;
import org.welvoria.school.model.dao.TileDetailsDao;
import org.welvoria.school.model.exfile.ExFileInfo;
import org.welvoria.school.model.flashCard.FlashCardItem;
import org.welvoria.school.model.formBuilder.FormFieldData;
import org.welvoria.school.model.roll.RouletteItem;
import org.welvoria.school.model.themeBuilder.DynamicApiResult;
import org.welvoria.school.model.themeBuilder.Template;
import org.welvoria.school.model.themeBuilder.TemplateChildes;
import org.welvoria.school.model.themeBuilder.TemplateRows;
import org.welvoria.school.mvvm.data.models.local.commnet.Comments;
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments;
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers;
import org.welvoria.school.mvvm.data.models.db.survey.SurveyDao;
import org.welvoria.school.mvvm.data.models.local.survey.Survey;

@Database(
    entities = {
        LoginInfo.class,
        AccessGroups.class,
        Comments.class,
        ExFileInfo.class,
        Profile.class,
        FullTiles.class,
        FavTiles.class,
        BookmarkTiles.class,
        TileDetails.class,
        Notification.class,
        Drawer.class,
        Settings.class,
        Transactions.class,
        LogTiles.class,
        FormFieldData.class,
        Template.class,
        TemplateRows.class,
        TemplateChildes.class,
        DynamicApiResult.class,
        AppVersionEntity.class,
        DiscussComments.class,
        FlashCardItem.class,
        OnlineMembers.class,
        RouletteItem.class,
        Survey.class
    },
    version = 35, // TODO: Increase version in each changes in database structure
    exportSchema = false
)
/**
 * Room database over the listed entities. Changing any entity's columns or this list needs the
 * version raised and a matching migration added, or existing installs hit the destructive fallback
 * below. No schema file is exported, so migrations must be written by hand.
 * Java, so that callers reach each DAO both as a property (appDao) and through its getter.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Each call builds a new database object; the file comes from the AppSchema name, so
     * changing that name opens an empty database. No schema of an earlier version is part of
     * this source, so there is no migration path: an install at an older version takes the
     * destructive fallback, which drops and recreates every table, losing all stored data
     * instead of crashing.
     */
    public static AppDatabase instance(Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, AppSchema.getInstance().databaseName)
                .fallbackToDestructiveMigration()
                .build();
    }

    public abstract LoginInfoDao getLoginInfoDao();
    public abstract AccessGroupDao getAccessGroupsDao();
    public abstract CommentsDao getCommentsDao();
    public abstract ExFileInfoDao getExFileInfoDao();
    public abstract ProfileDao getProfileDao();
    public abstract FullTilesDao getFullTilesDao();
    public abstract TileDetailsDao getTileDetailsDao();
    public abstract AppDetailsDao getAppDao();
    public abstract LogTilesDao getLogDao();
    public abstract FormBuilderDao getFormBuilderDao();
    public abstract TemplateBuilderDao getTemplateBuilderDao();
    public abstract AppVersionDao getAppVersionDao();
    public abstract DiscussDao getDiscussDao();
    public abstract FlashCardDao getFlashCardDao();
    public abstract OnlineMembersDao getOnlineMembersDao();
    public abstract RouletteItemDao getRouletteItemDao();
    public abstract SurveyDao getSurveyDao();
}
