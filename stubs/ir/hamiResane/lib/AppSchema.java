/*
 * Replacement for the unserved ir.hamiResane.lib.AppSchema: the app's in-memory shared state,
 * written from its callers. Java, so that callers reach it both as AppSchema.instance and
 * AppSchema.getInstance(), and its fields both as properties and through getters.
 *
 * Key strings (event types, EventBus commands, preference keys) hold their own field name, e.g.
 * simple = "simple"; the server's tile events use these values. Status results are numbers: 1 (one and
 * statusSubmit) and -1 (statusError, e.g. an unpaid buy). Fields that hold app objects are typed Object (callers cast).
 */
package ir.hamiResane.lib;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.hamiResane.lib.Model.NameValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSchema {

    public static final AppSchema instance = new AppSchema();

    public static AppSchema getInstance() {
        return instance;
    }

    // tile event types
    public final String action = "action", audioFromWebView = "audioFromWebView", back = "back", buy = "buy",
            countDown = "countDown", dial = "dial", disabled = "disabled", exFile = "exFile", exlink = "exlink",
            feedBack = "feedBack", file = "file", formBuilder = "formBuilder", formElement = "formElement",
            forum = "forum", gallery = "gallery", html = "html", invitation = "invitation", link = "link",
            liveRate = "liveRate", practice = "practice", qRCode = "qRCode", question = "question", rate = "rate",
            request = "request", reservation = "reservation", rouletteEvent = "rouletteEvent",
            scrollHorizontal = "scrollHorizontal", scrollVertical = "scrollVertical", shortcut = "shortcut",
            simple = "simple", simpleLive = "simpleLive", slider = "slider", stream = "stream", template = "template",
            toast = "toast", upload = "upload", videoFromSignalR = "videoFromSignalR",
            videoFromWebView = "videoFromWebView", videoPlayer = "videoPlayer", portrait = "portrait",
            showBookIcon = "showBookIcon", hideBookIcon = "hideBookIcon", showBookmarks = "showBookmarks",
            showFavorites = "showFavorites", showWifiSetting = "showWifiSetting",
            showMobileSetting = "showMobileSetting", exit = "exit", profile = "profile", home = "home",
            searchClose = "searchClose", closeForm = "closeForm";

    // file kinds; the extensions are also matched inside file addresses
    public final String pdfFile = "pdfFile", imageFile = "imageFile", pdfExtension = ".pdf",
            audioExtension = ".mp3", videosExtension = ".mp4", imageExtention = ".jpg", epubExtension = ".epub",
            videoExtension = "video", formExtension = "form";

    // EventBus commands
    public final String editProfile = "editProfile", popFragment = "popFragment", onBackPress = "onBackPress",
            showMessage = "showMessage", startSplashActivity = "startSplashActivity", forceLogOut = "forceLogOut",
            loadAppNetProblem = "loadAppNetProblem", closeApp = "closeApp", initProfileDetails = "initProfileDetails",
            checkUpgrade = "checkUpgrade", openPdfIntent = "openPdfIntent", reloadPage = "reloadPage",
            disableSwipeRefresher = "disableSwipeRefresher", loginStep = "loginStep";

    // preference keys
    public final String remain = "remain", hasLogin = "hasLogin", passEnable = "passEnable", passCode = "passCode",
            serverDbVersion = "serverDbVersion", refCode = "refCode", refCodeStatus = "refCodeStatus", name = "name", family = "family",
            picFile = "picFile", mobileNumber = "mobileNumber";

    // status results, method prefixes (the text before the parameters of a method string), other names
    public final int one = 1, statusSubmit = 1, statusError = -1;
    public final String newSync = "new_sync&DbVersion=", sync = "sync&DbVersion=";
    public final String keyTile = "keyTile", fileName = "fileName", avatar = "avatar", databaseName = "app_database";
    public final int fav = 1, bookmark = 2, indexHome = 0;

    // font files under assets/
    public final String fontPath = "fonts/default.ttf", fontPathDN = "fonts/dn.ttf",
            fontPathDNBold = "fonts/dn_bold.ttf", fontPathSans = "fonts/sans.ttf",
            fontPathSansBold = "fonts/sans_bold.ttf";

    // state
    public String mobile = "", homeId = "0", headerTitle = "", dbVersion = "0", formBuilderData = "", epubFile = "",
            score = "", toolbarBackground = "", themeBackground = "";
    public int currentPosition, prevPosition, statusBarHeight, lastParentId, pageHistoryLastIndex;
    public double displayWidth, displayHeight;
    public boolean loadingHomeData, insertTileFilesToDB, databaseUpdateNeeded;
    public Activity activityContext;
    public WebView contentWebView;
    public SwipeRefreshLayout homeSwipeRefresher;
    public Object appUpdate, userProfile, waitingDialog;
    public List<?> transaction = new ArrayList<>();
    public final MutableLiveData<Boolean> isChanged = new MutableLiveData<>(false);
    public final MutableLiveData<HashMap<Integer, Object>> liveSimpleAdapters = new MutableLiveData<>(new HashMap<>());
    public HashMap<Integer, Object> dropDownList = new HashMap<>();
    public final List<String> formFields = new ArrayList<>();

    // callers remove entries while they iterate over this list
    public final List<NameValue> dynamicApiAdapters = new CopyOnWriteArrayList<>();
    public Map<String, TemplateServiceStatus> dynamicWebServices = new HashMap<>();
    public final Map<Integer, String> templateAdapterResult = new HashMap<>();
    public final Map<String, String> templateReferenceData = new HashMap<>();
    public final Map<Integer, Object> rollAdapter = new HashMap<>();
    public final Map<Integer, Object> rollAdapterData = new HashMap<>();
    public final Map<Integer, Boolean> rollAdapterAnswered = new HashMap<>();
    public final Map<String, Object> middleSlider = new HashMap<>();
    public final Map<String, Object> sliderTiles = new HashMap<>();

    public String getSimple() {
        return simple;
    }

    public String getDisableSwipeRefresher() {
        return disableSwipeRefresher;
    }

    public String getForceLogOut() {
        return forceLogOut;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public void setLoadingHomeData(boolean loadingHomeData) {
        this.loadingHomeData = loadingHomeData;
    }

    public void setUserProfile(Object userProfile) {
        this.userProfile = userProfile;
    }

    public void setAppUpdate(Object appUpdate) {
        this.appUpdate = appUpdate;
    }

    public void setDynamicWebServices(HashMap<String, TemplateServiceStatus> dynamicWebServices) {
        this.dynamicWebServices = dynamicWebServices;
    }

    public void setTransaction(List<?> transaction) {
        this.transaction = transaction;
    }

    /** The application's package name. */
    public String getAppId() {
        return app().getPackageName();
    }

    /** Downloaded documents: <external files dir>/AppOn/<appId>/Doc, as FileUtil.getDownloadDocDir names it. */
    public File getDownloadDocFolderPath() {
        return folder("Doc");
    }

    public File getDownloadImageFolderPath() {
        return folder("Image");
    }

    public File getDownloadDocFolderPath(String name) {
        return new File(folder("Doc"), name);
    }

    public File getDownloadImageFolderPath(String name) {
        return new File(folder("Image"), name);
    }

    private File folder(String kind) {
        File dir = new File(app().getExternalFilesDir(null), "AppOn/" + getAppId() + "/" + kind);
        dir.mkdirs();
        return dir;
    }

    private static Application app() {
        return ActivityThread.currentApplication();
    }
}
