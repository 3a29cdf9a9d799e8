package org.welvoria.school.controller;

import java.util.ArrayList;

import org.welvoria.school.model.FullTiles;
import org.welvoria.school.model.PageAdapterModel;
import org.welvoria.school.model.TileAdapterModel;

/**
 * The app's navigation state (page history, live pages) and its key. Java, as callers use both the
 * property and the getter forms.
 */
public class DataParser {

    private final String appKey;
    private final ArrayList<FullTiles> pageHistory = new ArrayList<>();
    private final ArrayList<PageAdapterModel> liveHistory = new ArrayList<>();
    private final ArrayList<TileAdapterModel> currentLiveDat = new ArrayList<>();
    private final ArrayList<TileAdapterModel> introList = new ArrayList<>();

    public DataParser(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public ArrayList<FullTiles> getPageHistory() {
        return pageHistory;
    }

    public ArrayList<PageAdapterModel> getLiveHistory() {
        return liveHistory;
    }

    public ArrayList<TileAdapterModel> getCurrentLiveDat() {
        return currentLiveDat;
    }

    public ArrayList<TileAdapterModel> getIntroList() {
        return introList;
    }

    /** Forgets the navigation state, as on logout. */
    public void clearAllData() {
        pageHistory.clear();
        liveHistory.clear();
        currentLiveDat.clear();
        introList.clear();
    }
}
