/*
 * Stores the app's settings and song lists in one private SharedPreferences file, with one key per
 * value. Simple settings use getter and setter pairs that share a key string, and lists are turned
 * into JSON strings with Gson. Each method opens the preferences afresh from the Context before it
 * reads or writes, so the preferences field only holds the last handle fetched. Writes use
 * apply(), which changes the in-memory copy at once, so a load right after a store sees the new
 * data. Favourites, equalizer preset progress and the play queue are read, changed and written
 * back, and the queue pairs loadAudio and storeAudio with a separately stored current index.
 */
package com.pelnotra.online.offline.bestquality.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

import java.util.ArrayList;

public class StorageUtil {

    /**
     * Name of the preferences file that every method opens. The leading space is part of the name,
     * so trimming it would open a different, empty file and every getter would fall back to its
     * default.
     */
    private final String STORAGE = " com.pelnotra.online.offline.bestquality.STORAGE";
    /**
     * Reassigned just before each use. Nothing depends on the value it held before.
     */
    private SharedPreferences preferences;
    /**
     * Used only to open the preferences file. It is kept for the whole lifetime of this object.
     */
    private Context context;
    /**
     * Working list for storeEqualizerPresetProgressArray. It is replaced by the stored list when
     * one exists; otherwise values keep piling up in it across calls on this instance.
     */
    ArrayList<String> presetProgressList = new ArrayList<>();
    /**
     * Kept only in memory and never reloaded, so it starts empty for each new StorageUtil.
     * storeEqualizerPresetProgressWhnNoSelect writes its full content over whatever was stored.
     */
    ArrayList<String> presetProgressNoSelectList = new ArrayList<>();
    /**
     * Scratch list for storePlaylistNext. It is overwritten by loadAudio on every call, so it
     * carries nothing from one call to the next.
     */
    private ArrayList<SongInfoModel> playlistNext = new ArrayList<>();
    /**
     * Scratch list for storePlaylistQueue, refilled from loadAudio on every call.
     */
    private ArrayList<SongInfoModel> playlistQueue = new ArrayList<>();
    /**
     * Favourites working list. It is replaced by the stored list when one exists, and cleared
     * before the first favourite is saved.
     */
    private ArrayList<SongInfoModel> onlinefavSongList = new ArrayList<>();


    /**
     * Only keeps the Context. Nothing is read from storage until a getter or load method is
     * called.
     */
    public StorageUtil(Context mcontext) {
        context = mcontext;

    }

    /**
     * Each getter reads one key and returns the given default when that key was never written, so
     * a fresh install gets true here. The key string must match the one in the paired setter
     * exactly, or the setter's value is never seen.
     */
    public boolean getAdaptiveWidgetSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setAdaptiveWidgetSwitch", true);
    }

    /**
     * The key ends in "SwitchSwitch". setAlbumArtistAdaptiveSwitch writes the same string, and
     * changing only one of them would make this always return true.
     */
    public boolean getAlbumArtistAdaptiveSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setAlbumArtistAdaptiveSwitchSwitch", true);
    }

    public boolean getArtDownloadSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setArtDownloadSwitch", true);
    }


    /**
     * Defaults to false, unlike getArtDownloadSwitch, which defaults to true.
     */
    public boolean getArtDownloadWifiOnlySwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setArtDownloadWifiOnlySwitch", false);
    }

    public boolean getAutoplaySwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setAutoplaySwitch", true);
    }

    /**
     * getInt returns a primitive that is boxed here, so the result is never null. It is 0 when
     * unset.
     */
    public Integer getBassBoostProgress() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setBassBoostProgress", 0);
    }

    public boolean getBlurCoverSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setBlurCoverSwitch", false);
    }


    public int getDoubleClickAction() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setDoubleClickAction", 0);
    }

    public int getDurationFilter() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setDurationFilter", 0);
    }

    // Equalizer Settings
    public int getEqualizerChoice() {
        // Defaults to 1 rather than 0 when no choice was saved.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setEqualizerChoice", 1);
    }

    /**
     * False when nothing was saved, so the equalizer reads as off on a fresh install.
     */
    public boolean getEqualizerStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setEqualizerStatus", false);
    }

    public int getFont() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setFont", 0);
    }


    public boolean getFullScreenCheck() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setFullScreenCheck", true);
    }

    /**
     * Defaults to 1, unlike the sort options, which default to 0.
     */
    public int getGridOptionAlbumFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setGridOptionAlbumFrag", 1);
    }

    public boolean getHeadsetEnableSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setHeadsetEnableSwitch", true);
    }

    public boolean getHoverToPlayNextSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setHoverToPlayNextSwitch", false);
    }

    public int getLanguage() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLanguage", 0);
    }

    /**
     * Reads "setLangActivityStatus", the key that setLangActivityStatus writes. The key does not
     * follow this getter's name.
     */
    public boolean getLanguageActivityStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setLangActivityStatus", false);
    }


    public int getLongClickAction() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLongClickAction", 0);
    }

    /**
     * Boxed from getInt, so never null; it is 0 when unset.
     */
    public Integer getLoudnessProgress() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLoudnessProgress", 0);
    }

    public Integer getLyricsSupport() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLyricsSupport", 0);
    }

    public boolean getPauseHeadphone() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setPauseHeadphone", true);
    }

    public boolean getPauseOnPCSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setPauseOnPCSwitch", true);
    }

    // Equalizer Settings
    public int getPresetSpinner() {
        // Returns -1 when no preset position was saved. That is never a valid list position, so it
        // can be told apart from position 0.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setPresetSpinner", -1);
    }

    public boolean getRepeatStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setRepeatStatus", false);
    }


    public boolean getResumeAfterPCSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setResumeAfterPCSwitch", false);
    }

    // Equalizer Settings
    public int getReverbSpinner() {
        // Also -1 when unset, the same convention as getPresetSpinner.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setReverbSpinner", -1);
    }

    public int getSelectScreen() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSelectScreen", 0);
    }

    public boolean getShakeToShuffleSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setShakeToShuffleSwitch", false);
    }

    public boolean getShowArtLockscreenSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setShowArtLockscreenSwitch", true);
    }

    public boolean getShuffleStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setShuffleStatus", false);
    }

    /**
     * Defaults to true. setSlideStatus can only write false, so once it has run this returns false
     * from then on.
     */
    public boolean getSlideStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setSlideStatus", true);
    }

    public int getSortOptionAlbumFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionAlbumFrag", 0);
    }

    public int getSortOptionArtistFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionArtistFrag", 0);
    }

    public int getSortOptionGenreFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionGenreFrag", 0);
    }

    public int getSortOptionSongFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionSongFrag", 0);
    }

    public int getTripleClickAction() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setTripleClickAction", 0);
    }

    public int getViewPagerAnim() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setViewPagerAnim", 0);
    }

    public Integer getVirtualizerProgress() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setVirtualizerProgress", 0);
    }

    /**
     * Returns an empty string, not null, when unset or after a null was written.
     */
    public String getWallpaperStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getString("setWallpaperStatus", "");
    }

    /**
     * Returns "WidgetMedium" when unset or after a null was written.
     */
    public String getWidgetType() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getString("setWidgetType", "WidgetMedium");
    }

    /**
     * The key has no "set" prefix. setfolderFilterSwitchStatus writes the same string.
     */
    public boolean getfolderFilterSwitchStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("folderFilterSwitchStatus", false);
    }

    /**
     * Returns null when no queue was ever stored, because Gson gives null for a null string; a
     * stored empty list comes back as an empty ArrayList. The anonymous TypeToken subclass keeps
     * the element type, so items come back as SongInfoModel objects rather than generic maps. Each
     * call builds a new list, and changes to it are not saved until storeAudio is called.
     */
    public ArrayList<SongInfoModel> loadAudio() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("audioArrayList", null), new TypeToken<ArrayList<SongInfoModel>>() {
        }.getType());
    }

    /**
     * Returns -1 when no index was stored. With -1, storePlaylistNext inserts at position 0.
     */
    public int loadAudioIndex() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("audioIndex", -1);
    }

    /**
     * Returns null until storeEqualizerPresetArray has run once.
     */
    public ArrayList<String> loadEqualizerPresetArray() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("EqualizerPresetArray", null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Returns values in the order storeEqualizerPresetProgressArray appended them, oldest first.
     * It is null before that method's first call.
     */
    public ArrayList<String> loadEqualizerPresetProgressArray() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("storeEqualizerPresetProgressArray", null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Newest value first, because the store method inserts at index 0. It is null before the first
     * store.
     */
    public ArrayList<String> loadEqualizerPresetProgressWhnNoSelect() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("storeEqualizerPresetProgressWhnNoSelect", null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Returns null when no paths were stored, and an empty list when an empty list was stored.
     */
    public ArrayList<String> loadFolderPaths() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("folderPaths", null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * The key is "loadOnlineFavSongs"; storeOnlineFavSongs and removeOnlineFavSongs write under
     * that same key.
     */
    public ArrayList<SongInfoModel> loadOnlineFavSongs() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("loadOnlineFavSongs", null), new TypeToken<ArrayList<SongInfoModel>>() {
        }.getType());
    }


    /**
     * Kept under its own key, so replacing the play queue through storeAudio leaves this list
     * unchanged.
     */
    public ArrayList<SongInfoModel> loadOriginalList() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("storeOriginalList", null), new TypeToken<ArrayList<SongInfoModel>>() {
        }.getType());
    }

    /**
     * Removes by index, not by value, because position is an int, and an out-of-range position
     * makes ArrayList.remove throw IndexOutOfBoundsException. If nothing is stored, or the stored
     * list is empty, the call does nothing. For example, stored [A, B, C] with position 1 is
     * written back as [A, C].
     */
    public void removeOnlineFavSongs(int position) {

        // The stored JSON is turned back into a list twice here and again below, and each call
        // returns a new list.
        if(loadOnlineFavSongs() != null && !loadOnlineFavSongs().isEmpty()){
            onlinefavSongList  = loadOnlineFavSongs();
            onlinefavSongList.remove(position);

            preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("loadOnlineFavSongs", new Gson().toJson(onlinefavSongList));
            // apply changes the in-memory preferences at once, so the reloads in the loop below
            // already see the list without the removed song.
            editor.apply();

            // Logs every remaining song name at error level, reloading the whole list for each
            // condition check and each lookup.
            for(int i = 0; i < loadOnlineFavSongs().size(); i++){

                Log.e("Saved Fav songs: ", loadOnlineFavSongs().get(i).getSongName());
            }
        }

    }


    /**
     * Each setter writes one key with apply(), which updates the in-memory copy at once and saves
     * to disk in the background. A getter called right after therefore returns the new value.
     */
    public void setAdaptiveWidgetSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAdaptiveWidgetSwitch", status);
        editor.apply();
    }


    /**
     * Must keep the "SwitchSwitch" key that getAlbumArtistAdaptiveSwitch reads.
     */
    public void setAlbumArtistAdaptiveSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAlbumArtistAdaptiveSwitchSwitch", status);
        editor.apply();
    }


    public void setArtDownloadSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setArtDownloadSwitch", status);
        editor.apply();
    }


    public void setArtDownloadWifiOnlySwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setArtDownloadWifiOnlySwitch", status);
        editor.apply();
    }


    public void setAutoplaySwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAutoplaySwitch", status);
        editor.apply();
    }


    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException.
     * setLoudnessProgress and setVirtualizerProgress work the same way.
     */
    public void setBassBoostProgress(Integer bassBoostProgress) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setBassBoostProgress", bassBoostProgress);
        editor.apply();
    }


    public void setBlurCoverSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setBlurCoverSwitch", status);
        editor.apply();
    }


    public void setDoubleClickAction(int action) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setDoubleClickAction", action);
        editor.apply();
    }


    public void setDurationFilter(int durationFilter) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setDurationFilter", durationFilter);
        editor.apply();
    }


    /**
     * Overwrites the default of 1 that getEqualizerChoice reports when nothing is stored.
     */
    public void setEqualizerChoice(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setEqualizerChoice", choice);
        editor.apply();
    }


    // Equalizer Settings

    public void setEqualizerStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setEqualizerStatus", status);
        editor.apply();
    }


    public void setFont(int font) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setFont", font);
        editor.apply();
    }


    public void setFullScreenCheck(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setFullScreenCheck", status);
        editor.apply();
    }


    public void setGridOptionAlbumFrag(int gridOption) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setGridOptionAlbumFrag", gridOption);
        editor.apply();
    }


    public void setHeadsetEnableSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setHeadsetEnableSwitch", status);
        editor.apply();
    }


    public void setHoverToPlayNextSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setHoverToPlayNextSwitch", status);
        editor.apply();
    }

    /**
     * Writes the key that getLanguageActivityStatus reads.
     */
    public void setLangActivityStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setLangActivityStatus", status);
        editor.apply();
    }


    public void setLanguage(int language) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLanguage", language);
        editor.apply();
    }


    public void setLongClickAction(int action) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLongClickAction", action);
        editor.apply();
    }


    /**
     * Unboxed for putInt, so the argument must not be null.
     */
    public void setLoudnessProgress(Integer loudnessProgress) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLoudnessProgress", loudnessProgress);
        editor.apply();
    }


    public void setLyricsSupport(int lyricsSupport) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLyricsSupport", lyricsSupport);
        editor.apply();
    }


    public void setPauseHeadphone(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setPauseHeadphone", status);
        editor.apply();
    }


    public void setPauseOnPCSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setPauseOnPCSwitch", status);
        editor.apply();
    }

    // Equalizer Settings
    public void setPresetSpinner(int position) {
        // Writing -1 stores the same value getPresetSpinner returns when nothing was saved.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setPresetSpinner", position);
        editor.apply();
    }


    public void setRepeatStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setRepeatStatus", status);
        editor.apply();
    }


    public void setResumeAfterPCSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setResumeAfterPCSwitch", status);
        editor.apply();
    }

    // Equalizer Settings
    public void setReverbSpinner(int reverbId) {
        // Writing -1 stores the same value getReverbSpinner returns when nothing was saved.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setReverbSpinner", reverbId);
        editor.apply();
    }


    public void setSelectScreen(int screen) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSelectScreen", screen);
        editor.apply();
    }


    public void setShakeToShuffleSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setShakeToShuffleSwitch", status);
        editor.apply();
    }


    public void setShowArtLockscreenSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setShowArtLockscreenSwitch", status);
        editor.apply();
    }


    public void setShuffleStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setShuffleStatus", status);
        editor.apply();
    }


    /**
     * Takes no argument and always writes false. No method here sets the key back to true.
     */
    public void setSlideStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setSlideStatus", false);
        editor.apply();
    }


    public void setSortOptionAlbumFrag(int sortOption) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionAlbumFrag", sortOption);
        editor.apply();
    }


    public void setSortOptionArtistFrag(int sortOption) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionArtistFrag", sortOption);
        editor.apply();
    }


    public void setSortOptionGenreFrag(int sortOption) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionGenreFrag", sortOption);
        editor.apply();
    }


    public void setSortOptionSongFrag(int sortOption) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionSongFrag", sortOption);
        editor.apply();
    }


    public void setTripleClickAction(int action) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setTripleClickAction", action);
        editor.apply();
    }


    public void setViewPagerAnim(int anim) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setViewPagerAnim", anim);
        editor.apply();
    }


    /**
     * Unboxed for putInt, so the argument must not be null.
     */
    public void setVirtualizerProgress(Integer virtualizerProgress) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setVirtualizerProgress", virtualizerProgress);
        editor.apply();
    }


    public void setWallpaperStatus(String wallpaper) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Passing null to putString removes the key, after which getWallpaperStatus returns the
        // empty-string default.
        editor.putString("setWallpaperStatus", wallpaper);
        editor.apply();
    }


    public void setWidgetType(String widgetType) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null widgetType removes the key, so getWidgetType then returns "WidgetMedium".
        editor.putString("setWidgetType", widgetType);
        editor.apply();
    }


    public void setfolderFilterSwitchStatus(boolean folderFilterSwitchStatus) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Same key without the "set" prefix that getfolderFilterSwitchStatus reads.
        editor.putBoolean("folderFilterSwitchStatus", folderFilterSwitchStatus);
        editor.apply();
    }


    // Store Songs
    public void storeAudio(ArrayList<SongInfoModel> arrayList) {
        // Replaces the whole stored queue. A null list is written by Gson as the JSON text "null",
        // which loadAudio reads back as null. The current index is stored separately and is not
        // touched here.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("audioArrayList", json);
        editor.apply();
    }

    /**
     * Nothing here checks the index against the stored list's length, so callers must keep the two
     * consistent.
     */
    public void storeAudioIndex(int index) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    /**
     * Replaces the stored preset names in one write. It does not merge with what was stored
     * before.
     */
    public void storeEqualizerPresetArray(ArrayList<String> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("EqualizerPresetArray", json);
        editor.apply();
    }

    /**
     * Appends value to the end of the stored list, which is loaded first when present, so values
     * build up across calls and across instances. For example, stored ["a"] plus a call with "b"
     * gives ["a", "b"].
     */
    public void storeEqualizerPresetProgressArray(String value) {
        if(loadEqualizerPresetProgressArray() != null){

            presetProgressList  = loadEqualizerPresetProgressArray();
        }
        // When nothing is stored, value is appended to the field, which may still hold values from
        // earlier calls on this instance.
        presetProgressList.add(value);
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("storeEqualizerPresetProgressArray", new Gson().toJson(presetProgressList));
        editor.apply();
        // Logs the first element. The add above ensures the list is non-empty, so get(0) does not
        // throw.
        Log.e("Storge unit prgress: ", presetProgressList.get(0));
    }


    /**
     * Puts value at the front of the in-memory list without reading storage. For example, one
     * instance called with "a" then "b" stores ["b", "a"], while a new StorageUtil called with "c"
     * stores just ["c"].
     */
    public void storeEqualizerPresetProgressWhnNoSelect(String value) {

        presetProgressNoSelectList.add(0, value);
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("storeEqualizerPresetProgressWhnNoSelect", new Gson().toJson(presetProgressNoSelectList));
        editor.apply();
    }

    /**
     * Replaces the stored folder list as a whole.
     */
    public void storeFolderPaths(ArrayList<String> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("folderPaths", json);
        editor.apply();
    }

    /**
     * Appends the song to the end of the stored favourites. Duplicates are not checked, so the
     * same song can be stored twice.
     */
    public void storeOnlineFavSongs(SongInfoModel songInfoModel) {

        // A stored empty list takes the else branch, the same as having no list at all.
        if(loadOnlineFavSongs() != null && !loadOnlineFavSongs().isEmpty()){
            onlinefavSongList  = loadOnlineFavSongs();
            onlinefavSongList.add(songInfoModel);

            preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("loadOnlineFavSongs", new Gson().toJson(onlinefavSongList));
            editor.apply();
        }
        else {

            // With nothing stored, the first favourite is saved as a one-element list. Favourites
            // this object loaded earlier are dropped first, so removed songs are not written back.
            onlinefavSongList.clear();
            onlinefavSongList.add(songInfoModel);

            preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("loadOnlineFavSongs", new Gson().toJson(onlinefavSongList));
            editor.apply();
        }
    }

    /**
     * Replaces the stored original list as a whole, independent of the play queue.
     */
    public void storeOriginalList(ArrayList<SongInfoModel> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("storeOriginalList", json);
        editor.apply();
    }


    // Inserts the song right after the currently playing one
    public void storePlaylistNext(SongInfoModel songInfoModel) {
        // Needs a stored queue. loadAudio returns null when there is none, and the add below would
        // then throw NullPointerException.
        playlistNext = loadAudio();
        int nextPosition = loadAudioIndex();
        // With index 2 in a five-song queue, the song goes to position 3; with the default -1 it
        // goes to 0. add throws IndexOutOfBoundsException if index + 1 is larger than the list
        // size.
        playlistNext.add(nextPosition + 1, songInfoModel);
        // The saved index is not changed, and it still points at the same song because the insert
        // lands after it.
        storeAudio(playlistNext);
    }

    /**
     * Appends to the end of the stored queue, so it also needs a stored queue. The saved index
     * still points at the same song.
     */
    public void storePlaylistQueue(SongInfoModel songInfoModel) {
        playlistQueue = loadAudio();
        playlistQueue.add(songInfoModel);
        storeAudio(playlistQueue);
    }
}
