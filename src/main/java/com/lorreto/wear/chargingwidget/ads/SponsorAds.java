/*
 * Keeps a local table of sponsored ads in step with a list fetched from a server. init stores the
 * context and starts a background task that schedules its next run a day later, posts to the
 * server, parses the JSON into items held in a static field, then stores them. Each item is keyed
 * by its target URL: an existing row is updated, otherwise a new row is inserted unless the ad
 * names this app's own package. loadAds reads the table back into items. The public database
 * methods are synchronized on the class, so the background task and other callers use the table
 * one at a time.
 */
package com.lorreto.wear.chargingwidget.ads;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorreto.wear.chargingwidget.database.DatabaseHelper;
import com.lorreto.wear.chargingwidget.model.SponsorAdItem;
import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;
import com.lorreto.wear.chargingwidget.scheduler.AlarmScheduler;
import com.lorreto.wear.chargingwidget.util.Logger;
import com.lorreto.wear.chargingwidget.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores server-sent ads, as SponsorAdItem, in sponsorads_table.
 */
public class SponsorAds {
    /**
     * Set by init and read on the task's background thread for scheduling, fetching and syncing;
     * while it is null syncAds does nothing.
     */
    private static Context appContext;

    /**
     * Result of the latest fetch, written by the background task and read by syncAds; null after a
     * failed request or an empty or "[]" reply.
     */
    private static ArrayList<SponsorAdItem> cachedAds;
    private static RefreshAdsTask refreshTask;


    /**
     * A null context is ignored. AsyncTask.execute must be invoked on the main thread, so init is
     * expected to be called from there.
     */
    public synchronized static void init(Context context) {
        if (context != null) {
            appContext = context;
            restartRefreshTask();
        }
    }

    /**
     * Binds every column from the item, including packagename, which updateAd never changes
     * afterwards.
     */
    public synchronized static boolean insertAd(Context ctx, SponsorAdItem item) {
        boolean ret = false;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(ctx).getDatabase();
            database.beginTransaction();
            DatabaseUtils.InsertHelper osh = new DatabaseUtils.InsertHelper(database, "sponsorads_table");
            // Any exception while binding or executing leaves the transaction unmarked, so
            // endTransaction in the finally rolls it back and false is returned.
            try {
                // Locking is off only for this insert; the finally switches it back on even when
                // binding fails.
                database.setLockingEnabled(false);

                osh.prepareForInsert();
                osh.bind(osh.getColumnIndex("title"), item.getTitle());
                osh.bind(osh.getColumnIndex("advertisement_id"), item.getAdvertisementId());
                osh.bind(osh.getColumnIndex("iconurl"), item.getIconUrl());
                osh.bind(osh.getColumnIndex("target_url"), item.getTargetUrl());
                osh.bind(osh.getColumnIndex("clicks"), item.getClicks());
                osh.bind(osh.getColumnIndex("category"), item.getCategory());
                osh.bind(osh.getColumnIndex("packagename"), item.getPackageName());

                osh.execute();
                database.setTransactionSuccessful();
                ret = true;

            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
                Logger.debug("addSponsorAdItem ERR->" + e.getMessage());
            } finally {
                if (osh != null) {
                    osh.close();
                }
                database.setLockingEnabled(true);
                database.endTransaction();
            }
        } catch (Exception e) {
            // a successful insert keeps its result even if the cleanup fails
            e.printStackTrace();
            Logger.debug("addSponsorAdItem ERR->" + e.getMessage());
        }

        Logger.debug("addSponsorAdItem result->" + ret);
        return ret;
    }

    /**
     * Only non-empty title, advertisement id, icon URL and category overwrite stored values;
     * clicks, package name and target URL keep what was inserted. Every row with the given target
     * URL is changed.
     */
    public synchronized static void updateAd(Context ctx, String targetUrl, SponsorAdItem item) {
        // sqlEscapeString quotes the value and doubles inner quotes, so a URL a'b becomes 'a''b';
        // a null URL becomes the text null through String.valueOf and is matched as that string.
        String selection = "target_url=" + DatabaseUtils.sqlEscapeString(String.valueOf(targetUrl));

        ContentValues initialValues = new ContentValues();
        if (!TextUtils.isEmpty(item.getTitle())) {
            initialValues.put("title", item.getTitle());
        }
        if (!TextUtils.isEmpty(item.getAdvertisementId())) {
            initialValues.put("advertisement_id", item.getAdvertisementId());
        }

        if (!TextUtils.isEmpty(item.getIconUrl())) {
            initialValues.put("iconurl", item.getIconUrl());
        }

        if (!TextUtils.isEmpty(item.getCategory())) {
            initialValues.put("category", item.getCategory());
        }

        DatabaseHelper.getInstance(ctx).update("sponsorads_table", initialValues, selection, null);
    }

    /**
     * True when at least one row has this target URL; the cursor is closed before returning in
     * both cases.
     */
    public synchronized static boolean hasAd(Context ctx, String targetUrl) {
        String selection = "target_url=" + DatabaseUtils.sqlEscapeString(String.valueOf(targetUrl));

        boolean itemAlreadyThere = false;
        Cursor c = DatabaseHelper.getInstance(ctx).query("sponsorads_table", null, selection, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            itemAlreadyThere = true;
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return itemAlreadyThere;
    }

    /**
     * Returns null, not an empty list, when the table has no rows or the query gives no cursor.
     */
    public synchronized static ArrayList<SponsorAdItem> loadAds(Context context) {
        Cursor cursor = DatabaseHelper.getInstance(context).query("sponsorads_table", null, null, null, null, null, null);
        ArrayList<SponsorAdItem> adList = cursorToAds(context, cursor);

        if (cursor != null) {
            cursor.close();
        }

        return adList;
    }

    /**
     * A row whose read throws is skipped and the loop still advances, because moveToNext sits
     * outside the try. packagename is not read back, so loaded items have no package name.
     */
    private static ArrayList<SponsorAdItem> cursorToAds(Context context, Cursor cursor) {
        ArrayList<SponsorAdItem> adList = null;

        if (cursor != null && cursor.getCount() > 0) {
            adList = new ArrayList<SponsorAdItem>();
            int size = cursor.getCount();

            Logger.debug("populateSponsorAdsList size->" + size);
            cursor.moveToFirst();
            for (int i = 0; i < size; i++) {
                try {
                    SponsorAdItem item = new SponsorAdItem();
                    item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    item.setAdvertisementId(cursor.getString(cursor.getColumnIndex("advertisement_id")));
                    item.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    item.setTargetUrl(cursor.getString(cursor.getColumnIndex("target_url")));
                    item.setClicks(cursor.getString(cursor.getColumnIndex("clicks")));
                    item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    // The redirect URL is not stored, so it is rebuilt from the stored
                    // advertisement id and target URL with the same format the fetch uses.
                    item.setRedirectUrl(String.format(ServerConfig.loadAdsUrl, item.getAdvertisementId(), item.getTargetUrl()));
                    adList.add(item);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("populateSponsorAdsList ERR-->" + e.getMessage());
                }
                cursor.moveToNext();
            }
        }

        return adList;
    }

    /**
     * cancel(true) only requests cancellation; doInBackground never checks isCancelled, so an
     * older task already running may still finish and overwrite cachedAds.
     */
    private static void restartRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        refreshTask = new RefreshAdsTask();
        refreshTask.execute();
    }

    /**
     * Runs on the task's background thread and matches fetched ads to rows by target URL, so two
     * server ads with the same target URL end up in one row.
     */
    private static void syncAds() {
        if (appContext != null) {
            if (cachedAds != null && cachedAds.size() > 0) {
                int size = cachedAds.size();
                for (int i = 0; i < size; i++) {
                    SponsorAdItem item = cachedAds.get(i);
                    boolean hasItem = hasAd(appContext, item.getTargetUrl());
                    if (hasItem) {
                        updateAd(appContext, item.getTargetUrl(), item);
                    } else {
                        // Ads whose package name equals this app's are never inserted, though an
                        // existing row for one can still be updated above.
                        if (item != null && !item.getPackageName().equalsIgnoreCase(appContext.getPackageName())) {
                            insertAd(appContext, item);
                        }
                    }
                }
                // Cleared only when at least one ad came back; a failed or empty fetch leaves the
                // flag as it was.
                SettingsPrefs.setAdsFetch(appContext, false);
            }
        }
    }

    /**
     * Schedules, fetches and syncs on a background thread; the result is false only when something
     * throws outside the fetch's own catches, for example during syncAds.
     */
    public static class RefreshAdsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // The next run, a day later, is scheduled before the network call, so a failed
                // fetch still leaves one pending.
                AlarmScheduler.schedule(appContext, AlarmManager.INTERVAL_DAY);

                // Overwritten even with null, so a failed fetch drops the previous list and
                // syncAds then skips the table.
                cachedAds = fetchAdsFromServer(appContext);
                syncAds();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (appContext != null) {
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Sends a form with get_ads=get_ads and expects a JSON object whose VBlockerApp array lists
     * the ads. It blocks on the network, so it runs off the main thread, here from doInBackground.
     * Returns null when the request fails or the body is empty or "[]"; past that check the result
     * is a list, empty if the body is not such an object.
     */
    public static ArrayList<SponsorAdItem> fetchAdsFromServer(Context context) {
        ArrayList<SponsorAdItem> adList = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(ServerConfig.getAdsJsonUrl);
            Logger.debug("GET_ADS_JSON_URL-->" + ServerConfig.getAdsJsonUrl);
            List<NameValuePair> paramsAd = new ArrayList<NameValuePair>();
            paramsAd.add(new BasicNameValuePair("get_ads", "get_ads"));
            httpPost.setEntity(new UrlEncodedFormEntity(paramsAd));

            HttpResponse httpResponse = httpClient.execute(httpPost);

            // getting response into string
            String response = EntityUtils.toString(httpResponse.getEntity());

            Logger.debug("TEST", "getBannerJson response:" + response);

            // A bare empty array would fail the object parse below, so it is treated here as the
            // reply for no ads; the comparison ignores case.
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("[]")) {
                adList = new ArrayList<>();

                JSONObject obj = new JSONObject(response);
                if (obj != null) {
                    JSONArray array = obj.getJSONArray("VBlockerApp");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // Each entry has its own try: an entry missing any of the seven
                                // keys throws from getString, and one that is not an object fails
                                // the cast; both are dropped while later entries are still read.
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                if (jsonObject != null) {
                                    SponsorAdItem item = new SponsorAdItem();

                                    String title = jsonObject.getString("title");
                                    // An empty value leaves that field of the item unset rather
                                    // than storing an empty string.
                                    if (!TextUtils.isEmpty(title)) {
                                        item.setTitle(title);
                                    }

                                    String targetUrl = jsonObject.getString("target_url");
                                    if (!TextUtils.isEmpty(targetUrl)) {
                                        item.setTargetUrl(targetUrl);
                                    }

                                    String clicks = jsonObject.getString("clicks");
                                    if (!TextUtils.isEmpty(clicks)) {
                                        item.setClicks(clicks);
                                    }

                                    String category = jsonObject.getString("category");
                                    if (!TextUtils.isEmpty(category)) {
                                        item.setCategory(category);
                                    }

                                    String packagename = jsonObject.getString("packagename");
                                    if (!TextUtils.isEmpty(packagename)) {
                                        item.setPackageName(packagename);
                                    }

                                    String advId = jsonObject.getString("advertisement_id");
                                    if (!TextUtils.isEmpty(advId)) {
                                        item.setAdvertisementId(advId);
                                    }

                                    String iconUrl = jsonObject.getString("iconurl");
                                    if (!TextUtils.isEmpty(iconUrl)) {
                                        // The server sends a path that is appended to baseUrl with
                                        // no separator added, so the path must carry any slash it
                                        // needs.
                                        iconUrl = ServerConfig.baseUrl + iconUrl;
                                        item.setIconUrl(iconUrl);
                                    }

                                    // String.format receives the advertisement id and then the
                                    // target URL for loadAdsUrl; a field left unset above is
                                    // passed as null.
                                    item.setRedirectUrl(String.format(ServerConfig.loadAdsUrl, item.getAdvertisementId(), item.getTargetUrl()));
                                    Logger.debug("REDIRECT_BANNER_URL-->" + item.getRedirectUrl());
                                    Logger.debug("iconUrl-->" + item.getIconUrl());
                                    adList.add(item);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.debug("TEST", "SPonser err->" + e.getMessage());
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("TEST", "SPonser err->" + e.getMessage());
        }

        return adList;
    }
}
