package com.dortedex.lib.media;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stores images as PNG and videos as MP4 in the shared media library. Files go either through
 * pending MediaStore entries or, when useLegacyStorage is true, under a folder named after the app
 * in external storage.
 */
public class MediaHelper {
    private static final String FOLDER_SEPARATOR = "/";
    private static final String IMAGES_DIRECTORY_SUFFIX = "Images";
    private static final String VIDEOS_DIRECTORY_SUFFIX = "Videos";
    private static final String MIME_TYPE_PNG = "image/png";
    /**
     * Used only to build FileProvider uris on the legacy storage branches.
     */
    private final String fileProviderAuthority;
    private final String appName;

    private static final String MIME_TYPE_MP4 = "video/mp4";

    public static final String VIDEO_EXTENSION_MP4 = ".mp4";
    public static final String VIDEO_EXTENSION_MKV = ".mkv";

    /**
     * Construct a new media helper instance.
     *
     * @param fileProviderAuthority the app's file provider authority
     * @param appName               the app name
     */
    public MediaHelper(String fileProviderAuthority, String appName) {
        this.fileProviderAuthority = fileProviderAuthority;
        this.appName = appName;
    }

    /**
     * Saves a bitmap to the media library and returns the uri of the saved file.
     *
     * @param bitmap   The bitmap to save to the media library.
     * @param context Context needed to access storage
     * @param fileName The filename to use for this image
     * @return The Uri to where the image was stored, or null if the image was not stored.
     */
    public Uri saveImageToMediaStore(Bitmap bitmap, Context context, String fileName) {

        Uri uri = createUriForNewFile(context, fileProviderAuthority, appName, fileName, false);
        if (uri == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            // PNG is lossless, so the quality value 100 has no effect.
            if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("Failed to write image");
            }
        } catch (IOException e) {
            AxisLog.e("Failed to save image to file with exception: ", e);
            contentResolver.delete(uri, null, null);
            return null;
        }

        // Returns null if the pending flag could not be cleared.
        return finishCreatedFile(contentResolver, uri, appName, fileName);
    }

    /**
     * Saves a video stream to the media library and returns the uri of the saved file.
     *
     * @param videoStream The video stream to save to the media library.
     * @param context     Context needed to access storage
     * @param fileName    The filename to use for this video
     * @return The Uri to where the video was stored, or null if the video was not stored.
     */
    public Uri saveVideoToMediaStore(InputStream videoStream, Context context, String fileName) {

        Uri uri = createUriForNewFile(context, fileProviderAuthority, appName, fileName, true);
        if (uri == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            if (outputStream != null) {
                writeToOutputStream(videoStream, outputStream);
            } else {
                AxisLog.e("Failed to save video to file");
                return null;
            }
        } catch (IOException e) {
            AxisLog.e("Failed to save video to file with exception: ", e);
            contentResolver.delete(uri, null, null);
            return null;
        }

        // Runs only after the output stream has been closed by the try block, so all bytes are
        // written before the entry is published.
        return finishCreatedFile(contentResolver, uri, appName, fileName);
    }

    /**
     * Copies a video file to media library and returns the uri of the created file.
     *
     * @param context Context needed to access storage
     * @param videoFile Source file to copy.
     * @param fileName The filename to use for this video.
     * @return The Uri to where the video was stored, or null if the video was not stored.
     */
    public Uri copyVideoFileToMediaStore(Context context, File videoFile, String fileName) {
        try (FileInputStream fileInputStream = new FileInputStream(videoFile)) {
            // The source stream stays open until saveVideoToMediaStore returns. Only opening or
            // closing the file can raise the IOException caught here, since the save catches its
            // own.
            return saveVideoToMediaStore(fileInputStream, context, fileName);
        } catch (IOException e) {
            AxisLog.e("Failed to copy video to file with exception: ", e);
            return null;
        }
    }

    /**
     * Returns the image file uri.
     *
     * @param context  Context needed to access storage
     * @param fileName The filename to use for finding the image.
     * @return Uri to the file, or null if not available.
     */
    public Uri getExternalImageUri(Context context, String fileName) {
        return getExternalFileUri(context, appName, fileName, fileProviderAuthority, false);
    }

    /**
     * Returns the video file uri.
     *
     * @param context  Context needed to access storage
     * @param fileName The filename to use for finding the video.
     * @return Uri to the file, or null if not available.
     */
    public Uri getExternalVideoUri(Context context, String fileName) {
        return getExternalFileUri(context, appName, fileName, fileProviderAuthority, true);
    }

    /**
     * Returns the folder to write media into, or null if it cannot be created or reached.
     */
    public static File getExternalFolder(Application application, String applicationName, String outputDirectory) {
        if (useLegacyStorage()) {
            // This folder is deprecated since API 29.
            @SuppressWarnings("deprecation")
            File externalDir = Environment.getExternalStorageDirectory();
            File folder = new File(externalDir, applicationName);

            // Checking exists first stops mkdirs returning false for an existing folder from
            // counting as failure.
            if (!folder.exists() && !folder.mkdirs()) {
                AxisLog.w("Unable to make media dir '" + applicationName + "' at " + externalDir.getAbsolutePath());
                return null;
            }

            return folder;
        }

        File externalDir = application.getExternalFilesDir(outputDirectory);
        // getExternalFilesDir returns null when shared storage is unavailable. The log then falls
        // back to the requested directory name.
        if (externalDir == null || !externalDir.exists()) {
            AxisLog.w("Unable to access " + (externalDir == null ? outputDirectory : externalDir.getAbsolutePath()));
            return null;
        }

        return externalDir;
    }

    /**
     * Generates a filename for use as a recording. Format of the filename is 'prefix_Date(yyyy-MM-dd_HH-mm-ss)'
     *
     * @param prefix    The prefix of the filename.
     * @param timestamp The timestamp as UTC millis to use for date in file name.
     * @return           Name of the file that should be used to save the recording.
     */
    public static String getFilenameForRecording(String prefix, long timestamp) {
        return getFilenameForRecording(prefix, timestamp, null);
    }

    /**
     * Generates a filename for use as a recording. Format of the filename is 'prefix_Date(yyyy-MM-dd_HH-mm-ss)'
     *
     * @param prefix    The prefix of the filename.
     * @param timestamp The timestamp as UTC millis to use for date in file name.
     * @param dateTimeZone The time zone for the date format in the filename
     * @return           Name of the file that should be used to save the recording.
     */
    public static String getFilenameForRecording(String prefix, long timestamp, TimeZone dateTimeZone) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.ROOT keeps ASCII digits whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);
        // With no zone given, the formatter keeps the device default time zone, not UTC.
        if (dateTimeZone != null)
            simpleDateFormat.setTimeZone(dateTimeZone);
        // Clean-up runs after formatting. The pattern uses only '-' and '_', so the date survives,
        // while disallowed characters in the prefix are dropped.
        return removeDisallowedCharacters(prefix + "_" + simpleDateFormat.format(timestamp));
    }

    /**
     * Adds a counter to the filename path if the file already exist at the given path.
     *
     * @param filePath  The full path to the file where you want to store a file.
     * @param extension The extension to add to the file, ie '.png' or '.mp4'.
     * @return          The absolute file path without a filename collision.
     */
    public static String checkIfUniqueFilename(String filePath, String extension) {
        File fileToStore = new File(filePath + extension);

        int counter = 0;
        while (fileToStore.exists()) {
            // Pre-increment makes the first alternative "(1)", e.g. "/dir/rec.mp4" taken gives
            // "/dir/rec(1).mp4", then "(2)", and so on.
            fileToStore = new File(filePath + "(" + ++counter + ")" + extension);
        }

        return fileToStore.getAbsolutePath();
    }

    /**
     * Deletes the file at a specific path, if it exists.
     *
     * @param path  The full path to the file to be deleted.
     * @return      A boolean indicating if the file was deleted.
     */
    public static boolean deleteIfExists(String path) {
        File fileToDelete = new File(path);
        try {
            if (fileToDelete.exists()) {
                // delete returns false if the file could not be removed. A SecurityException also
                // leads to false.
                return fileToDelete.delete();
            }
        } catch (SecurityException e) {
            AxisLog.w("Failed to delete file on path: " + path);
        }
        return false;
    }

    /**
     * Removes illegal characters for filenames/folder paths from a string
     *
     * @param filename The filename/folderpath to remove illegal characters from.
     * @return The filename/folderpath without illegal characters.
     */
    public static String removeDisallowedCharacters(String filename) {
        String[] disallowedCharacters = new String[]{"|", "\\", "?", "*", "<", "\"", ":", ">", "/",
            ";"};

        String modifiedFileName = filename;
        for (String disallowedCharacter : disallowedCharacters) {
            // Characters are removed, not replaced, e.g. "a:b/c" becomes "abc". Each entry is one
            // character, so the order of the list does not matter.
            modifiedFileName = modifiedFileName.replace(disallowedCharacter, "");
        }
        return modifiedFileName;
    }

    /**
     * Extracts the displayName and extension name from the input path and returns in 'displayName.extension' format.
     * Ie, the input 'sd-file://path/to/file.mp4' returns 'file.mp4'.
     *
     * @param path The path from which to extract the filename from it's last part.
     * @return     String with filename.
     */
    public static String getFileNameFromPath(String path) {
        // Keeps everything after the last '/', e.g. "a/b/c.mp4" gives "c.mp4". A trailing '/'
        // gives an empty string, and a path with no '/' is returned unchanged.
        return path.contains(FOLDER_SEPARATOR) ? path.substring(path.lastIndexOf(FOLDER_SEPARATOR) + 1) : path;
    }

    /**
     * Tries to copy a file from the source to the destination and returns the success result.
     *
     * @param src  Source file to copy
     * @param dest Destination where to put the source file
     * @return The success result
     */
    public static boolean copyFile(File src, File dest) {
        try {
            // The result is ignored. An existing dest is still written, because FileOutputStream
            // truncates it.
            dest.createNewFile();
        } catch (IOException e) {
            return false;
        }

        // Closing each channel also closes its stream. The nested try closes the output before the
        // input.
        try (FileChannel inChannel = new FileInputStream(src).getChannel()) {
            try (FileChannel outChannel = new FileOutputStream(dest).getChannel()) {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        } catch (IOException e) {
            AxisLog.e("Unable to copy file from " + src.getAbsolutePath() + " to " + dest.getAbsolutePath(), e);
            return false;
        }

        return true;
    }

    private static void writeToOutputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[1024];
        int bytesRead;
        // read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
        // actually read.
        while ((bytesRead = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, bytesRead);
        }
    }

    private static Uri createUriForNewFile(Context context, String fileProviderAuthority, String appName, String fileNameWithExtension, boolean isVideo) {
        if (useLegacyStorage()) {
            File file = getLegacyExternalFile(appName, fileNameWithExtension);
            if (file != null) {
                return FileProvider.getUriForFile(context, fileProviderAuthority, file);
            }

            AxisLog.e("Failed to create Uri for file: " + fileNameWithExtension);
            return null;
        }
        Uri collection;
        if (isVideo) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        String destinationFolder = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        String folderSuffix = isVideo ? VIDEOS_DIRECTORY_SUFFIX : IMAGES_DIRECTORY_SUFFIX;
        String mimeType = isVideo ? MIME_TYPE_MP4 : MIME_TYPE_PNG;

        // The entry stays pending until finishCreatedFile clears the flag
        ContentValues values = new ContentValues();
        // The Video.Media column names are the shared MediaColumns names, so they apply to the
        // image collection too.
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileNameWithExtension);
        // Builds the relative path under the shared media folder, e.g. appName "Cam" for a video
        // gives "Movies/Cam Videos".
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, destinationFolder + FOLDER_SEPARATOR + appName + " " + folderSuffix);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        // IS_PENDING set to 1 keeps the new row hidden from other apps while its bytes are
        // written. Any row inserted here stays pending until finishCreatedFile sets the flag back
        // to 0.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return context.getContentResolver().insert(collection, values);
    }

    private static Uri finishCreatedFile(ContentResolver contentResolver, Uri uri, String appName, String fileNameWithExtension) {
        if (uri == null) {
            return null;
        }

        if (useLegacyStorage()) {
            // Legacy files are scanned so that the media library picks them up
            scanMediaFile(ContextProvider.context, appName, fileNameWithExtension);
            return uri;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        // The flag is cleared on exactly this uri, so anything other than one updated row counts
        // as failure and the caller gets null.
        int rowsUpdated = contentResolver.update(uri, values, null, null);
        return rowsUpdated == 1 ? uri : null;
    }

    private static File getLegacyExternalFile(String appName, String fileNameWithExtension) {
        if (!useLegacyStorage()) {
            // Not needed after MediaStore introduction
            return null;
        }

        @SuppressWarnings("deprecation")
        File externalDir = Environment.getExternalStorageDirectory();
        File folder = new File(externalDir, appName);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        return new File(folder, fileNameWithExtension);
    }

    private static void scanMediaFile( Context context, String appName, String fileNameWithExtension) {
        File legacyFile = getLegacyExternalFile(appName, fileNameWithExtension);
        if (legacyFile == null) {
            AxisLog.e( "Failed to scan file: " + fileNameWithExtension);
            return;
        }

        MediaScannerConnection.scanFile(context, new String[]{legacyFile.getAbsolutePath()}, null, null);
    }

    private static Uri getExternalFileUri(Context context, String appName, String fileName, String fileProviderAuthority, boolean isVideo) {
        if (useLegacyStorage()) {
            File legacyFile = getLegacyExternalFile(appName, fileName);
            if (legacyFile == null) {
                AxisLog.e("Failed to get Uri for file name: " + fileName);
                return null;
            }

            return FileProvider.getUriForFile(context, fileProviderAuthority, legacyFile);
        }

        String[] projection = new String[]{MediaStore.Video.Media._ID};
        // The file name is bound as a "?" argument, so quotes or other SQL characters in the name
        // need no escaping. Only the first matching row is used, and with no sort order the choice
        // among rows sharing a name is not fixed.
        String selection = MediaStore.Video.Media.DISPLAY_NAME + " == ?";
        String[] selectionArgs = new String[]{fileName};

        Uri collection;
        if (isVideo) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        try (Cursor cursor = context.getContentResolver().query( collection, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // _ID is the only projected column, so this lookup cannot throw here.
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                return ContentUris.withAppendedId(collection, cursor.getLong(idColumn));
            }
        }
        AxisLog.e("Failed to get Uri for file name: " + fileName);
        return null;
    }

    /**
     * Whether legacy external storage should be used, or MediaStore storage.
     *
     * @return true if legacy storage should be used, otherwise MediaStore.
     */
    private static boolean useLegacyStorage() {
        // Always false, so every call takes the MediaStore branch and getLegacyExternalFile
        // returns null.
        return false;
    }
}
