/*
 * Shows lyrics for one song on a screen whose background is the song's artwork, blurred. onCreate
 * reads the song's name, artist, duration and ID from the intent and loads the blurred artwork, or
 * a blurred placeholder when that fails; only when an image is set does it call iniStepForLyrics.
 * That step reads a cached .lrc file under Musicana/Lyrics named by song name plus ID. Otherwise,
 * when the device is online and the stored lyrics-support value is 0, it searches a lyrics service
 * by song and artist, then by song alone, downloads the first candidate's Base64 lyrics, writes
 * them to the cache file and reads that file back into the text view. A dialog also lets the user
 * fetch lyrics from a web page whose path is built from typed song and artist names.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the song fields set in onCreate; song, id and duration feed both the cache file name and
 * the search URLs, so every lyrics path depends on onCreate having found a SongInfoModel in the
 * intent.
 */
public class SongLyricsActivity extends AppCompatActivity {
    private static final String TAG = SongLyricsActivity.class.getName();
    /**
     * Volley queue created in onCreate; every search and download request is added here, and
     * Volley delivers the listeners on the main thread, which is why they touch views directly.
     */
    private RequestQueue mQueue;
    private TextView songMetaDataTextView;
    /**
     * duration is the model's duration turned into text and sent unchanged as the search's
     * duration parameter.
     */
    private String song, artist, duration;
    /**
     * Song ID appended to the song name in the cache file name, e.g. song "Intro" with ID 42 gives
     * Intro42.lrc.
     */
    private long id;
    private StorageUtil storageUtil;
    private ImageView lyricsBackground;

    /**
     * Each line read from a lyrics file is appended here with its tags; nothing clears the list,
     * so reading a file again adds its lines a second time.
     */
    private ArrayList<String> lyricsList = new ArrayList<>();
    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Root folder for saved lyrics on external storage; its Lyrics subfolder holds one .lrc file
     * per song.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped first by the app's language wrapper, using the stored
        // language, and then by Calligraphy's wrapper so custom fonts apply; both must happen
        // before super.attachBaseContext receives it.
        Context context = ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase));
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    /**
     * Takes the clicked View so it can act as a click handler, and only delegates to
     * onBackPressed.
     */
    public void goBAckImageView(View view) {
        onBackPressed();
    }

    // Only the first entry of the Musicana folder is compared
    private boolean checkIfLyricsFileExists(String songTitle) {
        // The name compared here is the song title plus ".lrc" with no song ID, unlike the name
        // createLyricsFile writes.
        String fname = songTitle + ".lrc";
        String root = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
        File folder = new File(root);
        File[] listOfFiles = folder.listFiles();

        return listOfFiles.length > 0 && listOfFiles[0].getName().equals(fname);
    }

    /**
     * Both paths are resolved canonically, so ".", ".." and symbolic links are resolved before the
     * prefix test; the appended separator keeps a sibling such as Lyrics2 from matching Lyrics. An
     * IOException while resolving counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tests only that the path exists, not that it is a directory.
     */
    private boolean checkIfMusicanaFolderExists() {
        String root = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
        File folder = new File(root);
        return folder.exists();
    }

    /**
     * Saves downloaded lyrics as Musicana/Lyrics/<song><id>.lrc and then shows them by reading
     * that file back; when Lyrics is missing, the folders are created first.
     */
    private void createLyricsFile(String lyrics) {
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "Musicana/Lyrics";
        if (new File(path).exists()) {
            Log.e("Path exists", path);
            // The name is built from song text that may hold path separators, so a title such as
            // "../x" with ID 42 gives ../x42.lrc, which resolves outside Lyrics and is rejected by
            // the check below.
            File lyricsFile = new File(path, song + id + ".lrc");
            if (!isInsideFolder(new File(path), lyricsFile)) {
                Log.e("Exception", "File write failed: invalid lyrics file name");
                return;
            }
            // Opening the stream creates or truncates the file, so an earlier lyrics file of the
            // same name is overwritten rather than appended to.
            try (FileOutputStream fOut = new FileOutputStream(lyricsFile); OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                lyricsFile.createNewFile();
                myOutWriter.append(lyrics);
                myOutWriter.close();
                fOut.flush();
                fOut.close();
                // The lyrics are read back from disk, so the view shows exactly what was saved,
                // with bracketed tags stripped by readLyricsFile.
                readLyricsFile(lyricsFile.getAbsolutePath());
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        } else {
            // Creates the Musicana root and then its Lyrics folder; the recursive call takes the
            // write branch once Lyrics exists, and is not made when Lyrics cannot be created.
            File musicanaFolder = new File(musicanaRoot);
            musicanaFolder.mkdirs();
            if (musicanaFolder.exists()) {
                File lyricsFolder = new File(musicanaFolder, "/Lyrics");
                lyricsFolder.mkdirs();
                Log.e("Path doesnt exist", lyricsFolder.getAbsolutePath());
                if (lyricsFolder.exists()) {
                    createLyricsFile(lyrics);
                }
            }
        }
    }

    /**
     * Second request of the online path: fetches one candidate's lyrics by its id and access key,
     * asking for LRC format in UTF-8, and passes the decoded text to createLyricsFile.
     */
    private void displayLyrics(String id, String accessKey) {
        String url = "http://lyrics.kugou.com/download?ver=1&client=pc&id=" + id + "&accesskey=" + accessKey + "&fmt=lrc&charset=utf8";
        Log.e("Lyrics url: ", url);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The "content" field is Base64 text in the default decoding, and the bytes are
                    // read as UTF-8.
                    byte[] arr = Base64.decode(response.getString("content"), Base64.DEFAULT);
                    String lyrics = new String(arr, "UTF-8");
                    // runOnUiThread runs the action at once when already on the main thread, which
                    // is where Volley delivers onResponse.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createLyricsFile(lyrics);
                        }
                    });
                } catch (JSONException | IllegalArgumentException e) {
                    // No "content" field or no Base64 in it: the not-found message replaces the
                    // loading text.
                    e.printStackTrace();
                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                    songMetaDataTextView.setText(R.string.lyrics_not_found);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any network or HTTP failure ends the lookup with the not-found message.
                findViewById(R.id.loadingText).setVisibility(View.GONE);
                songMetaDataTextView.setText(R.string.lyrics_not_found);
            }
        });

        mQueue.add(jsonObjectRequest);
    }

    /**
     * First search: the keyword is "song-artist" with each part trimmed and URL-encoded, e.g. "
     * Intro " and "Band" give Intro-Band, sent with the duration. The first candidate's id and
     * access key go to displayLyrics, and an empty candidate list falls back to
     * getHashForAudioWithSong. When song or artist is null, no request is made and the loading
     * text stays.
     */
    private void getHashForAudioWithSongAndArtist() {
        if (song != null && artist != null) {
            String url = "http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword=" + Uri.encode(song.trim() + "-" + artist.trim()) + "&duration=" + duration + "&hash=";
            Log.e("Song search url: ", url);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getJSONArray throws JSONException when "candidates" is missing, which
                        // lands in the catch and shows not-found without trying the song-only
                        // search.
                        JSONArray candidates = response.getJSONArray("candidates");
                        if (candidates == null || candidates.length() == 0) {
                            getHashForAudioWithSong();
                        } else {
                            // Only the first candidate is used, in whatever order the service
                            // lists them.
                            JSONObject jsonObject = candidates.getJSONObject(0);
                            String id = jsonObject.getString("id");
                            String accessKey = jsonObject.getString("accesskey");
                            Log.e("id and accessKey: ", id + ": " + accessKey);
                            displayLyrics(id, accessKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        findViewById(R.id.loadingText).setVisibility(View.GONE);
                        songMetaDataTextView.setText(R.string.lyrics_not_found);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                    songMetaDataTextView.setText(R.string.lyrics_not_found);
                }
            });

            mQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Fallback search by song name alone; it builds the same request but without the artist, and
     * an empty candidate list here is final and shows not-found.
     */
    private void getHashForAudioWithSong() {
        if (song != null) {
            String url = "http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword=" + Uri.encode(song.trim()) + "&duration=" + duration + "&hash=";
            Log.e("Song search url: ", url);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray candidates = response.getJSONArray("candidates");
                        if (candidates == null || candidates.length() == 0) {
                            findViewById(R.id.loadingText).setVisibility(View.GONE);
                            songMetaDataTextView.setText(R.string.lyrics_not_found);
                        } else {
                            JSONObject jsonObject = candidates.getJSONObject(0);
                            String id = jsonObject.getString("id");
                            String accessKey = jsonObject.getString("accesskey");
                            Log.e("id and accessKey: ", id + ": " + accessKey);
                            displayLyrics(id, accessKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        findViewById(R.id.loadingText).setVisibility(View.GONE);
                        songMetaDataTextView.setText(R.string.lyrics_not_found);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                    songMetaDataTextView.setText(R.string.lyrics_not_found);
                }
            });

            mQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Sets up views, the request queue and the window mode, then reads the song from the intent;
     * the lyrics lookup starts only from the artwork callbacks, so nothing is fetched until a
     * background image is ready.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts crash reporting through Fabric with Crashlytics.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_display_lyrics);

        lyricsBackground = findViewById(R.id.lyricsBackground);
        songMetaDataTextView = findViewById(R.id.songMetaDataTextView);
        // A single space is shown until lyrics or a not-found message replace it.
        songMetaDataTextView.setText(" ");
        mQueue = Volley.newRequestQueue(this);

        storageUtil = new StorageUtil(this);
        //set full screen
        if (storageUtil.getFullScreenCheck()) {
            // Full-screen mode clears the no-limits layout flag and then hides the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Otherwise the status bar stays visible and is coloured black; setStatusBarColor
            // exists only from Lollipop on, hence the version check.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);
        }

        // The screen must be started with a "SongDetails" bundle extra; when that bundle holds no
        // SongInfoModelObj, no fields are set and no lyrics lookup starts.
        if (getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj") != null) {
            SongInfoModel songInfoModel = (SongInfoModel) getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj");
            duration = String.valueOf(songInfoModel.getDuration());
            id = songInfoModel.getSongID();
            song = songInfoModel.getSongName();
            artist = songInfoModel.getArtistName();
            // Loads the album artwork as a bitmap blurred with radius 50 through submit, so only
            // the listener places the image on the background.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50)))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the bundled placeholder is loaded with the same blur, and
                            // its ready callback sets the background and starts the lookup, so
                            // lyrics are still sought without artwork.
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(R.drawable.placeholder)
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50)))
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            lyricsBackground.setImageBitmap(resource);
                                            iniStepForLyrics();
                                        }
                                    });
                            // Returning false lets Glide go on with its own failure handling for
                            // the artwork request.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            lyricsBackground.setImageBitmap(resource);
                            iniStepForLyrics();
                            // Returning true tells Glide the bitmap was handled here.
                            return true;
                        }
                    }).submit();
        }
    }

    /**
     * Chooses between the cached file and the online search. With Musicana present and Lyrics
     * present or newly created, a cache file that exists and stays inside Lyrics is read.
     * Otherwise, online with lyrics support 0, the search starts; with any other value a hint to
     * enable online lyrics appears; offline only a toast appears and the loading text stays.
     * Without Musicana the cache is skipped and the same online rules apply; if Lyrics cannot be
     * created, nothing happens.
     */
    private void iniStepForLyrics() {
        if (checkIfMusicanaFolderExists()) {
            if (new File(musicanaRoot, "/Lyrics").exists()) {
                if (isInsideFolder(new File(musicanaRoot + "/Lyrics"), new File(musicanaRoot + "/Lyrics", song + id + ".lrc"))
                        && new File(musicanaRoot + "/Lyrics", song + id + ".lrc").exists()) {
                    readLyricsFile(musicanaRoot + "/Lyrics/" + song + id + ".lrc");
                } else if (isNetworkConnected()) {
                    if (storageUtil.getLyricsSupport() == 0) {
                        getHashForAudioWithSongAndArtist();
                    } else {
                        findViewById(R.id.loadingText).setVisibility(View.GONE);
                        songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                    }
                } else {
                    Toast.makeText(SongLyricsActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A Lyrics folder created just now is empty, so the file test below falls through
                // to the online branch.
                boolean lyricsDirCreated = new File(musicanaRoot, "/Lyrics").mkdirs();
                if (lyricsDirCreated) {
                    if (isInsideFolder(new File(musicanaRoot + "/Lyrics"), new File(musicanaRoot + "/Lyrics", song + id + ".lrc"))
                            && new File(musicanaRoot + "/Lyrics", song + id + ".lrc").exists()) {
                        readLyricsFile(musicanaRoot + "/Lyrics/" + song + id + ".lrc");
                    } else if (isNetworkConnected()) {
                        if (storageUtil.getLyricsSupport() == 0) {
                            getHashForAudioWithSongAndArtist();
                        } else {
                            findViewById(R.id.loadingText).setVisibility(View.GONE);
                            songMetaDataTextView.setText("Lyrics not downloaded.\nEnable online lyrics support.");
                        }
                    } else {
                        Toast.makeText(SongLyricsActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            if (isNetworkConnected()) {
                if (storageUtil.getLyricsSupport() == 0) {
                    getHashForAudioWithSongAndArtist();
                } else {
                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                    songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                }
            } else {
                Toast.makeText(SongLyricsActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a lyrics file in the text view with bracketed tags removed. The pattern is greedy and
     * does not cross line breaks, so on each line everything from the first "[" to the last "]"
     * goes: "[00:12.30]Hello [x] world" becomes " world".
     */
    private void readLyricsFile(String fileFullPath) {
        File mLyricsFile = new File(fileFullPath);
        Log.e("Lyrics path: ", mLyricsFile.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // The loading text is hidden before reading, so a failed read shows an empty or partial
        // result instead of the loading state.
        findViewById(R.id.loadingText).setVisibility(View.GONE);
        try (BufferedReader br = new BufferedReader(new FileReader(mLyricsFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
                lyricsList.add(line);
            }
        } catch (IOException e) {
            // ignored; whatever was read so far is shown
        }
        songMetaDataTextView.setText(text.toString().replaceAll("\\[.*\\]", ""));
    }

    /**
     * Click handler for a manual search dialog: the user types song and artist, and the lyrics are
     * scraped from a web page whose path is built from those names rather than from the search
     * service.
     */
    public void advanceLyricsSearch(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialoglyricssearch, null, false);
        final EditText searchSongName = dialogView.findViewById(R.id.searchSongName);
        final EditText searchArtistName = dialogView.findViewById(R.id.searchArtistName);
        ImageView cancelImageView = dialogView.findViewById(R.id.cancelImageview);
        ImageView saveImageView = dialogView.findViewById(R.id.saveImageview);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // One-element arrays let the anonymous classes below store results, since captured locals
        // must be effectively final.
        final Document[] document = new Document[1];
        final String[] lyrics = new String[1];

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; otherwise the dialog stays open and a toast asks
                // for both.
                if (!searchSongName.getText().toString().isEmpty() && !searchArtistName.getText().toString().isEmpty()) {
                    dialog.dismiss();
                    songMetaDataTextView.setText("Loading..");
                    // The page fetch runs on a new thread because Jsoup's get blocks on network
                    // I/O, which Android forbids on the main thread; results return through
                    // runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Names are lowercased with spaces removed to form the page path, e.g.
                            // song "Hello World" by "The Band" gives
                            // lyrics/theband/helloworld.html.
                            String song = searchSongName.getText().toString().replace(" ", "").toLowerCase();
                            String artist = searchArtistName.getText().toString().replace(" ", "").toLowerCase();
                            try {
                                document[0] = Jsoup.connect("https://www.azlyrics.com/lyrics/" + artist +
                                        "/" + song + ".html").get();
                                // Narrows to the lyrics column by exact class attribute values; if
                                // no element matches those class strings, the selection is empty
                                // and the no-lyrics message follows.
                                Elements bodyDivElement = document[0].select("div[class=container main-page]").select("div[class=row]").select("div[class=col-xs-12 col-lg-8 text-center]");
                                // The lyrics are taken from the eighth div (index 7) inside the
                                // selected column; a page with fewer divs counts as no lyrics.
                                lyrics[0] = bodyDivElement.select("div").size() > 7 ? String.valueOf(Html.fromHtml(bodyDivElement.select("div").get(7).toString())) : "";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty result, from too few divs, shows the plain "No
                                        // lyrics found" text rather than the string resource.
                                        if (!lyrics[0].isEmpty()) {
                                            songMetaDataTextView.setText(lyrics[0].replace("<br>", "\n"));
                                            Log.e("Lyrics: ", lyrics[0].replace("<br>", "\n"));
                                        } else
                                            songMetaDataTextView.setText("No lyrics found");
                                    }
                                });
                            } catch (IOException e) {
                                // On a failed fetch, such as a missing page, the not-found message
                                // replaces "Loading..".
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.loadingText).setVisibility(View.GONE);
                                        songMetaDataTextView.setText(R.string.lyrics_not_found);
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                } else
                    Toast.makeText(SongLyricsActivity.this, "Fill both fields", Toast.LENGTH_SHORT).show();
            }
        });

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling dismisses the dialog and calls AppUtils.registerAdPotision with
                // "action1".
                AppUtils.registerAdPotision(getApplicationContext(), "action1");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any callback of runnable still queued on handler, so none runs after the screen
        // is gone.
        handler.removeCallbacks(runnable);
    }

    /**
     * Returns true for Wi-Fi or mobile data, and false when there is no active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi and mobile count as connected; other active types return false, and
        // getActiveNetworkInfo is queried again for each test.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                        || connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
