// Stands in for the device's media store (the ContentProvider of authority "media"), serves each
// album's art, and tells Robolectric's ShadowMediaPlayer how long each of its songs plays.
package com.pelnotra.online.offline.bestquality.standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The media store of authority "media": audio, albums, artists, genres and playlists in SQLite, and album art. */
public class MediaStoreStandIn extends ContentProvider {

    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, artist, artist_id, "
            + "album, album_id, duration, year, track, date_added, date_modified, is_music, is_ringtone, "
            + "is_alarm, is_notification, is_podcast";

    /**
     * The album_info view always gives NULL for album_art in this stub, while the device's media
     * store gives the path of the album's art file; here an album's art can only be read through
     * openFile on an albumart URI. The album_key and artist_key columns here are the plain names,
     * not the sort keys the device stores.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, "
                    + "mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, "
                    + "duration INTEGER, year INTEGER, track INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, "
                    + "is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, "
                    + "is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
            "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT, "
                    + "date_added INTEGER, date_modified INTEGER)",
            // The image thumbnails, which Glide asks for any media store picture it loads small: none here.
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, kind INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, "
                    + "playlist_id INTEGER, play_order INTEGER)",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN "
                    + "DELETE FROM audio_genres_map WHERE audio_id = old._id; "
                    + "DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON audio_playlists BEGIN "
                    + "DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE TRIGGER genres_cleanup AFTER DELETE ON audio_genres BEGIN "
                    + "DELETE FROM audio_genres_map WHERE genre_id = old._id; END",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist AS artist_key, "
                    + "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks "
                    + "FROM audio WHERE artist_id IS NOT NULL GROUP BY artist_id",
            "CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album AS album_key, MIN(artist) AS artist, "
                    + "MIN(artist_id) AS artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear, "
                    + "NULL AS album_art FROM audio WHERE album_id IS NOT NULL GROUP BY album_id",
            "CREATE VIEW artist_albums AS SELECT al._id, al.album_id, al.album, al.album_key, al.artist, a.artist_id, "
                    + "al.numsongs, COUNT(*) AS numsongs_by_artist, al.minyear, al.maxyear, al.album_art "
                    + "FROM audio a JOIN album_info al ON al._id = a.album_id GROUP BY a.artist_id, a.album_id",
            "CREATE VIEW audio_genres_members AS SELECT m._id AS _id, m.audio_id, m.genre_id, "
                    + "a." + AUDIO_COLUMNS.replace(", ", ", a.") + " FROM audio_genres_map m JOIN audio a ON a._id = m.audio_id",
            "CREATE VIEW audio_playlists_members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order, "
                    + "a." + AUDIO_COLUMNS.replace(", ", ", a.") + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id",
    };

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5, ARTISTS_ID = 6,
            ARTIST_ALBUMS = 7, GENRES = 8, GENRES_ID = 9, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLISTS_ID = 12,
            PLAYLIST_MEMBERS = 13, PLAYLIST_MEMBERS_ID = 14, ALBUM_ART = 15, THUMBNAILS = 16;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBERS_ID);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
        MATCHER.addURI("media", "*/images/thumbnails", THUMBNAILS);
    }

    private SQLiteDatabase db;
    /** Where each album's art is kept, as album id.png, as the device keeps its album thumbnails. */
    private File artFolder;

    /** Registers the media store filled from the catalog, with the song files under Robolectric's external storage. */
    public static MediaStoreStandIn install(File catalog) throws IOException {
        return install(catalog, Environment.getExternalStorageDirectory());
    }

    /**
     * Registers the media store with Robolectric, fills it from the catalog (one song a line:
     * path | title | artist | album | genre | m:ss | year | yyyy-mm-dd added [| #rrggbb album art]),
     * makes each song's file under root, a picture of one solid colour for each album given a colour,
     * and gives ShadowMediaPlayer each song's duration.
     */
    public static MediaStoreStandIn install(File catalog, File root) throws IOException {
        MediaStoreStandIn store = Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
        File base = root.getCanonicalFile();
        int track = 0;
        String lastAlbum = null;
        Map<String, Integer> artColours = new LinkedHashMap<>();
        for (String line : Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            if (f.length < 8) {
                throw new IOException("catalog line needs 8 fields: " + line);
            }
            File file = new File(base, f[0].replaceFirst("^/+", ""));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
            String[] time = f[5].split(":");
            long duration = (Long.parseLong(time[0]) * 60 + Long.parseLong(time[1])) * 1000;
            long added = LocalDate.parse(f[7]).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
            track = f[3].equals(lastAlbum) ? track + 1 : 1;
            lastAlbum = f[3];
            if (f.length > 8) {
                artColours.put(f[3], Integer.parseInt(f[8].substring(1), 16));
            }

            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_display_name", file.getName());
            values.put("_size", file.length());
            values.put("mime_type", file.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/*");
            values.put("title", f[1]);
            values.put("artist", f[2]);
            values.put("album", f[3]);
            values.put("duration", duration);
            values.put("year", Integer.parseInt(f[6]));
            values.put("track", track);
            values.put("date_added", added);
            values.put("date_modified", added);
            long audioId = ContentUris.parseId(store.insert(Uri.parse("content://media/external/audio/media"), values));
            ContentValues genre = new ContentValues();
            genre.put("name", f[4]);
            store.db.insertWithOnConflict("audio_genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
            store.db.execSQL("INSERT INTO audio_genres_map (audio_id, genre_id) SELECT ?, _id FROM audio_genres WHERE name = ?",
                    new Object[]{audioId, f[4]});

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
        store.artFolder = new File(base, "Android/data/com.android.providers.media/albumthumbs");
        store.artFolder.mkdirs();
        for (Map.Entry<String, Integer> art : artColours.entrySet()) {
            BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    picture.setRGB(x, y, art.getValue());
                }
            }
            try (Cursor album = store.db.rawQuery("SELECT _id FROM albums WHERE album = ?", new String[]{art.getKey()})) {
                album.moveToFirst();
                ImageIO.write(picture, "png", new File(store.artFolder, album.getLong(0) + ".png"));
            }
        }
        return store;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, false);
        return db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
    }

    /** An album's art, or FileNotFoundException for an album without, as the device answers. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art can be opened in this stub; the device's media store also opens the file
        // behind an audio item's URI, which here throws FileNotFoundException.
        if (MATCHER.match(uri) != ALBUM_ART) {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        File art = new File(artFolder, uri.getLastPathSegment() + ".png");
        if (!art.isFile()) {
            throw new FileNotFoundException("No album art found for " + uri);
        }
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the device's media store gives the MIME type of the
        // item or list a URI names.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri, true);
        ContentValues row = new ContentValues(values);
        for (int i = 0; i < t.columns.size(); i++) {
            row.put(t.columns.get(i), t.values.get(i));
        }
        long id = db.insertOrThrow(t.table, null, row);
        if (t.table.equals("audio")) {
            linkArtistsAndAlbums();
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, true);
        return db.delete(t.table, t.where(selection), t.args(selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, true);
        int count = db.update(t.table, values, t.where(selection), t.args(selectionArgs));
        if (t.table.equals("audio")) {
            linkArtistsAndAlbums();
        }
        return count;
    }

    /** Gives each song the ids of its artist and album by name, as the device's scanner does. */
    private void linkArtistsAndAlbums() {
        db.execSQL("INSERT OR IGNORE INTO artists (artist) SELECT DISTINCT artist FROM audio WHERE artist IS NOT NULL");
        db.execSQL("INSERT OR IGNORE INTO albums (album) SELECT DISTINCT album FROM audio WHERE album IS NOT NULL");
        db.execSQL("UPDATE audio SET artist_id = (SELECT _id FROM artists WHERE artists.artist = audio.artist), "
                + "album_id = (SELECT _id FROM albums WHERE albums.album = audio.album)");
    }

    /** The table or view a URI names, and the column values its path fixes. */
    private static Target target(Uri uri, boolean write) {
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return new Target("audio");
            case AUDIO_ID:
                return new Target("audio").with("_id", path.get(3));
            case ALBUMS:
                return new Target(readOnly("album_info", write));
            case ALBUMS_ID:
                return new Target(readOnly("album_info", write)).with("_id", path.get(3));
            case ARTISTS:
                return new Target(readOnly("artist_info", write));
            case ARTISTS_ID:
                return new Target(readOnly("artist_info", write)).with("_id", path.get(3));
            case ARTIST_ALBUMS:
                return new Target(readOnly("artist_albums", write)).with("artist_id", path.get(3));
            case GENRES:
                return new Target("audio_genres");
            case GENRES_ID:
                return new Target("audio_genres").with("_id", path.get(3));
            case GENRE_MEMBERS:
                return new Target(write ? "audio_genres_map" : "audio_genres_members").with("genre_id", path.get(3));
            case PLAYLISTS:
                return new Target("audio_playlists");
            case PLAYLISTS_ID:
                return new Target("audio_playlists").with("_id", path.get(3));
            case PLAYLIST_MEMBERS:
                return new Target(write ? "audio_playlists_map" : "audio_playlists_members").with("playlist_id", path.get(3));
            case THUMBNAILS:
                return new Target(readOnly("thumbnails", write));
            case PLAYLIST_MEMBERS_ID:
                return new Target(write ? "audio_playlists_map" : "audio_playlists_members")
                        .with("playlist_id", path.get(3)).with("_id", path.get(5));
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    private static String readOnly(String view, boolean write) {
        if (write) {
            throw new UnsupportedOperationException("Read-only: " + view);
        }
        return view;
    }

    private static class Target {
        final String table;
        final List<String> columns = new ArrayList<>();
        final List<String> values = new ArrayList<>();

        Target(String table) {
            this.table = table;
        }

        Target with(String column, String value) {
            columns.add(column);
            values.add(value);
            return this;
        }

        String where(String selection) {
            StringBuilder where = new StringBuilder();
            for (String column : columns) {
                where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?");
            }
            if (selection != null && !selection.isEmpty()) {
                where.append(where.length() == 0 ? "" : " AND ").append("(").append(selection).append(")");
            }
            return where.length() == 0 ? null : where.toString();
        }

        String[] args(String[] selectionArgs) {
            List<String> args = new ArrayList<>(values);
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return args.isEmpty() ? selectionArgs : args.toArray(new String[0]);
        }
    }
}
