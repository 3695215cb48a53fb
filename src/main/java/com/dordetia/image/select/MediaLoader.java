/*
 * Reads images, videos and audio from MediaStore and groups them into albums. loadAlbums runs the
 * three readers first. readVideos and readAudios fill the video and audio albums. The image pass
 * with an empty bucket id fills albumMap by BUCKET_ID and appends each image to allAlbum.
 * buildAlbumList then orders the albums into one list and clears albumMap. The album objects are
 * created only in the constructor and reset sets them to null, so loading again after reset needs
 * a new instance.
 */
package com.dordetia.image.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dordetia.mediastream.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {
    /**
     * This selection has four placeholders, one for each entry of imageMimeTypesAll; the shorter
     * one below matches the three entries of imageMimeTypes.
     */
    private String mimeSelectionAll = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    private String mimeSelection = "mime_type=? or mime_type=? or mime_type=?";

    /**
     * The parentheses make the bucket test apply to every mime alternative; without them, "and"
     * would bind only to the first alternative, and the others would match images from any bucket.
     */
    private String bucketSelectionAll = "bucket_id=? and (" + mimeSelectionAll + " )";
    private String bucketSelection = "bucket_id=? and (" + mimeSelection + " )";

    private Context context;
    private Map<String, AlbumEntity> albumMap;
    private String[] imageMimeTypesAll = new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"};
    private String[] imageMimeTypes = new String[]{"image/jpeg", "image/png", "image/jpg"};
    /**
     * Display name given to albums whose bucket has no name.
     */
    private String unknownName = "unknow";
    /**
     * Supplies bucket ids for albums whose BUCKET_ID is empty; getOrCreateAlbum advances it.
     */
    private int indexCounter = 1;
    private AlbumEntity allAlbum;
    private AlbumEntity videoAlbum;
    private AlbumEntity audioAlbum;
    /**
     * Rows per page for videos and audio; page n starts at row pageSize * n.
     */
    private int pageSize = 1000;

    public MediaLoader(Context context) {
        this.context = context;
        albumMap = new HashMap<String, AlbumEntity>();
        allAlbum = AlbumEntity.createAllMediaAlbum();
        videoAlbum = AlbumEntity.createVideoAlbum();
        audioAlbum = AlbumEntity.createAudioAlbum();
    }

    public List<BaseMedia> queryImagesOfBucket(ContentResolver contentResolver, int page, String bucketId) {
        // An empty bucketId selects images from every bucket and also makes fillImages group them
        // into albums.
        return queryImages(contentResolver, bucketId, page);
    }


    public List<BaseMedia> queryVideos(ContentResolver contentResolver, int page) {
        return this.readVideos(contentResolver, page);
    }

    public List<BaseMedia> queryAudios(ContentResolver contentResolver, int page) {
        return this.readAudios(contentResolver, page);
    }

    /**
     * Reads the first page of videos and audio, then every matching image, because buildAlbumList
     * combines what these calls leave in the album fields and in albumMap.
     */
    public List<AlbumEntity> loadAlbums(ContentResolver contentResolver) {
        queryVideos(contentResolver, 0);
        queryAudios(contentResolver, 0);
        queryImagesOfBucket(contentResolver, 0, "");
        return buildAlbumList();
    }

    private List<BaseMedia> queryImages(ContentResolver contentResolver, String bucketId, int page) {
        List<BaseMedia> result = new ArrayList<BaseMedia>();
        String[] imageProjection = getImageProjection();

        Cursor cursor = null;
        try {
            // TextUtils.isEmpty treats null and "" alike here, but fillImages groups albums only
            // for "", so a null bucket id selects all images without building albums.
            boolean findAll = TextUtils.isEmpty(bucketId);
            // When findAll is set, this count uses the four-type selection, while the row query
            // below uses the three-type one.
            int totalCount = countImages(contentResolver, bucketId, imageProjection, findAll, false);
            MediaLog.logInfo("totalCount:" + totalCount);
            String imageOrderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            // Rows come back with the most recently modified first; allTypes is false, so a bucket
            // query uses bucketSelection with the three-type list.
            cursor = queryImageCursor(contentResolver, bucketId, imageProjection, findAll, false, mimeSelection, imageMimeTypes, imageOrderBy, bucketSelection);
            // read data from cursor
            fillImages(totalCount, result, bucketId, cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void fillImages(int totalCount, List<BaseMedia> result, String bucketId, Cursor cursor) {
        // A null or empty cursor leaves result empty.
        if (cursor != null && cursor.moveToFirst()) {
            String path = "";
            do {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                //过滤掉错误的path
                if (isInvalidPath(path)) {
                    MediaLog.logError("path:" + path + " has been filter");
                    // In a do-while loop, continue jumps to the loop condition, so a skipped row
                    // still advances the cursor.
                    continue;
                }

                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                // albumBucketId holds the BUCKET_ID value and is the key in albumMap. bucketDisplayName is
                // the shown name.
                String albumBucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                int width = 0;
                int height = 0;
                // WIDTH and HEIGHT are in the projection only from JELLY_BEAN on, so the same
                // version check guards these reads; on older versions both stay 0.
                if (Version.sdkAboveOrEqual(Build.VERSION_CODES.JELLY_BEAN)) {
                    width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                }
                // DATE_TAKEN and DATA fill the builder's two constructor arguments, and the
                // thumbnail path is left null.
                ImageMedia.ImageMediaBuilder builder = new ImageMedia.ImageMediaBuilder(dateTaken, path);
                ImageMedia media = builder.withThumbnailPath(null).withSize(size).withMimeType(mimeType).withHeight(height).withWidth(width).build();
                // contains relies on the media class's equals, so rows that it treats as equal are
                // added only once.
                if (!result.contains(media)) {
                    result.add(media);
                }

                //组装到文件夹
                if ("".equals(bucketId)) {
                    // Album grouping runs only in the all-images pass; rows with an empty
                    // BUCKET_ID still go through getOrCreateAlbum but are added to no album.
                    AlbumEntity album = getOrCreateAlbum(bucketDisplayName, albumBucketId);
                    if (!TextUtils.isEmpty(albumBucketId)) {
                        album.mediaList.add(new ImageMedia(dateTaken, path));
                        if (album.mediaList.size() > 0) {
                            // Storing the album under its bucket id lets later rows from the same
                            // bucket find it in getOrCreateAlbum.
                            albumMap.put(albumBucketId, album);
                        }
                    }
                }

            } while (!cursor.isLast() && cursor.moveToNext());


            // Appends this pass's images to allAlbum unless every one of them is already there, so
            // repeating the all-images pass does not add them twice; if only some overlap, the
            // whole list is appended again.
            if (!allAlbum.mediaList.containsAll(result)) {
                allAlbum.mediaList.addAll(result);
            }
        } else {
            // result is still empty here, so allAlbum is left unchanged.
            allAlbum.mediaList.addAll(result);
        }
    }

    private List<BaseMedia> readVideos(ContentResolver contentResolver, int page) {
        List<BaseMedia> result = new ArrayList<BaseMedia>();
        // The LIMIT clause is carried in the sort-order string. For example, page 2 gives
        // "date_modified desc LIMIT 2000 , 1000", which skips 2000 rows and returns at most 1000,
        // while page 0 returns the first 1000.
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc LIMIT " + pageSize * page + " , " + pageSize);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // These indexes follow the order of videoProjection, so the two must change
                    // together; index 5 is DATE_TAKEN, so data holds the date taken rather than a
                    // path.
                    String path = cursor.getString(cursor.getColumnIndex(videoProjection[0]));
                    String id = cursor.getString(cursor.getColumnIndex(videoProjection[1]));
                    String title = cursor.getString(cursor.getColumnIndex(videoProjection[2]));
                    String mimeType = cursor.getString(cursor.getColumnIndex(videoProjection[3]));
                    String size = cursor.getString(cursor.getColumnIndex(videoProjection[4]));
                    String data = cursor.getString(cursor.getColumnIndex(videoProjection[5]));
                    String duration = cursor.getString(cursor.getColumnIndex(videoProjection[6]));

                    VideoMedia.VideoMediaBuilder builder = new VideoMedia.VideoMediaBuilder(data, path);
                    VideoMedia videoMedia = builder.withThumbnailPath(null).withDuration(duration).withSize(size).withMimeType(mimeType).withTitle(title).build();
                    if (!result.contains(videoMedia)) {
                        result.add(videoMedia);
                    }
                } while (!cursor.isLast() && cursor.moveToNext());
                // count is the cursor's row count, which can be larger than the list when rows are
                // dropped as duplicates.
                videoAlbum.count = cursor.getCount();
                // The album keeps the same list object that this method returns, so the caller,
                // buildAlbumList and reset all share it.
                videoAlbum.mediaList = result;
            } else {
                // When there are no rows, the video album gets an empty list and count 0, and
                // buildAlbumList then leaves it out.
                videoAlbum.mediaList = result;
                videoAlbum.count = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The column order here fixes the indexes that readVideos reads.
     */
    private String[] videoProjection = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION,
    };

    private List<BaseMedia> readAudios(ContentResolver contentResolver, int page) {
        List<BaseMedia> result = new ArrayList<BaseMedia>();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null,
                MediaStore.Audio.Media.DATE_MODIFIED + " desc LIMIT " + pageSize * page + " , " + pageSize);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // These indexes follow audioProjection; index 5 is DATE_MODIFIED, which is
                    // passed as the date, and ARTIST at index 7 is fetched but not read.
                    String id = cursor.getString(cursor.getColumnIndex(audioProjection[0]));
                    String path = cursor.getString(cursor.getColumnIndex(audioProjection[1]));
                    String title = cursor.getString(cursor.getColumnIndex(audioProjection[2]));
                    String size = cursor.getString(cursor.getColumnIndex(audioProjection[3]));
                    String mimeType = cursor.getString(cursor.getColumnIndex(audioProjection[4]));
                    String date = cursor.getString(cursor.getColumnIndex(audioProjection[5]));
                    String duration = cursor.getString(cursor.getColumnIndex(audioProjection[6]));

                    AudioMedia.AudioMediaBuilder builder = new AudioMedia.AudioMediaBuilder(date, path);
                    AudioMedia audioMedia = builder.withThumbnailPath(null).withDuration(duration).withSize(size).withMimeType(mimeType).withTitle(title).build();
                    if (!result.contains(audioMedia)) {
                        result.add(audioMedia);
                    }
                } while (!cursor.isLast() && cursor.moveToNext());
                // The count and the shared list work the same way as for the video album.
                audioAlbum.count = cursor.getCount();
                audioAlbum.mediaList = result;
            } else {
                audioAlbum.mediaList = result;
                audioAlbum.count = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private String[] audioProjection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST
    };


    public boolean isInvalidPath(String path) {
        // This costs a filesystem check for each row; a row whose file no longer exists is dropped
        // even though MediaStore still lists it.
        return TextUtils.isEmpty(path) || (!(new File(path).exists()));
    }

    private String[] getImageProjection() {
        return Version.sdkAboveOrEqual(Build.VERSION_CODES.JELLY_BEAN) ? new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN} :
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN};
    }

    /**
     * @param contentResolver 内容解析者
     * @param bucketId        文件夹Id
     * @param findAll         是否是查询所有
     * @param imageProjection 图片清单
     * @param allTypes        是否是所有的类型
     * @return 图片数量
     */

    private int countImages(ContentResolver contentResolver, String bucketId, String[] imageProjection,
                            boolean findAll, boolean allTypes) {
        Cursor cursor = null;
        try {
            // findAll ignores bucketId and uses the four-type selection; otherwise allTypes
            // chooses between the four-type and three-type selections.
            if (findAll) {
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                        mimeSelectionAll, imageMimeTypesAll, "date_modified desc");
            } else {
                if (allTypes) {
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                            bucketSelectionAll, new String[]{bucketId, "image/jpeg", "image/png", "image/jpg", "image/gif"},
                            "date_modified desc");
                } else {
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                            bucketSelection, new String[]{bucketId, "image/jpeg", "image/png", "image/jpg"},
                            "date_modified desc");
                }
            }
            // The return inside try still runs the finally block, so the cursor is closed before
            // its count is handed back.
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor queryImageCursor(ContentResolver contentResolver, String bucketId, String[] imageProjection,
                                    boolean findAll, boolean allTypes, String mimeTypeSelection,
                                    String[] imageMimeTypes, String imageOrderBy, String imageSelection) {
        Cursor cursor;
        if (findAll) {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                    mimeTypeSelection, imageMimeTypes, imageOrderBy);
        } else {
            if (allTypes) {
                // The argument array is bucketId followed by one mime type per placeholder, so
                // imageMimeTypes must hold four entries in this branch and at least three in the
                // next.
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                        imageSelection, new String[]{bucketId,
                                imageMimeTypes[0],
                                imageMimeTypes[1],
                                imageMimeTypes[2],
                                imageMimeTypes[3]}, imageOrderBy);
            } else {
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                        imageSelection, new String[]{bucketId,
                                imageMimeTypes[0],
                                imageMimeTypes[1],
                                imageMimeTypes[2]}, imageOrderBy);
            }
        }
        // The caller owns the returned cursor and must close it, as queryImages does in its
        // finally block.
        return cursor;
    }

    private List<AlbumEntity> buildAlbumList() {
        List<AlbumEntity> items = new ArrayList<AlbumEntity>();
        if (albumMap == null) {
            items = null;
        } else {
            // HashMap iteration order is unspecified, so the bucket albums come out in no fixed
            // order.
            for (Map.Entry<String, AlbumEntity> entry : albumMap.entrySet()) {
                items.add(entry.getValue());
            }
            // Example: with three bucket albums, five videos and no audio, allAlbum, which holds
            // the images and the videos, goes to index 0 and the video album to index 1, giving
            // [all, video, b1, b2, b3], with the buckets in map order.
            if (items.size() > 0 && items.get(0) != null) {
                allAlbum.mediaList.addAll(videoAlbum.mediaList);
                allAlbum.mediaList.addAll(audioAlbum.mediaList);
                allAlbum.count = allAlbum.mediaList.size();
                items.add(0, allAlbum);
                if (null != videoAlbum && videoAlbum.mediaList.size() > 0) {
                    // When video is empty and audio is not, audio is inserted at index 1, right
                    // after allAlbum.
                    items.add(1, videoAlbum);
                }
                if (null != audioAlbum && audioAlbum.mediaList.size() > 0) {
                    items.add(items.get(1) == videoAlbum ? 2 : 1, audioAlbum);
                }
            } else {
                // With no bucket albums there is no allAlbum entry, and the list holds only the
                // video album, only the audio album, both in that order, or nothing.
                int i = 0;
                if (null != videoAlbum && videoAlbum.mediaList.size() > 0) {
                    items.add(i, videoAlbum);
                    i++;
                }
                if (null != audioAlbum && audioAlbum.mediaList.size() > 0) {
                    items.add(i, audioAlbum);
                }
            }
            // albumMap is emptied after each build, so each loadAlbums call regroups the images
            // from scratch.
            clearAlbumMap();
        }
        return items;
    }

    private AlbumEntity getOrCreateAlbum(String bucketDisplayName, String albumBucketId) {
        AlbumEntity album = null;
        // Example: with indexCounter at 1 and both the name and the bucket id empty, the album
        // gets bucketId "1" and displayName "unknow", and the counter ends at 3, because each
        // branch advances it.
        if (!TextUtils.isEmpty(albumBucketId)) {
            album = albumMap.get(albumBucketId);
        }
        if (album == null) {
            album = new AlbumEntity();
            if (!TextUtils.isEmpty(albumBucketId)) {
                album.bucketId = albumBucketId;
            } else {
                album.bucketId = String.valueOf(indexCounter);
                indexCounter++;
            }

            if (!TextUtils.isEmpty(bucketDisplayName)) {
                album.displayName = bucketDisplayName;
            } else {
                album.displayName = unknownName;
                indexCounter++;
            }

            // A new album's list is empty, so it is not stored here; fillImages stores it after
            // adding its first entry.
            if (album.mediaList.size() > 0) {
                albumMap.put(albumBucketId, album);
            }

        }
        return album;
    }

    /**
     * Empties albumMap and the album lists, then sets the album fields to null; the video and
     * audio lists are the same objects that readVideos and readAudios returned, so callers holding
     * them see them cleared.
     */
    public void reset() {
        clearAlbumMap();
        releaseAudioAlbum();
        releaseVideoAlbum();
        releaseAllAlbum();
    }

    private void releaseAudioAlbum() {
        if (audioAlbum != null) {
            if (audioAlbum.mediaList.size() > 0) {
                audioAlbum.mediaList.clear();
                audioAlbum.mediaList = null;
            }
            audioAlbum = null;
        }
    }

    private void releaseVideoAlbum() {
        if (videoAlbum != null) {
            if (videoAlbum.mediaList.size() > 0) {
                videoAlbum.mediaList.clear();
                videoAlbum.mediaList = null;
            }
            videoAlbum = null;
        }
    }

    private void releaseAllAlbum() {
        if (allAlbum != null) {
            if (allAlbum.mediaList.size() > 0) {
                allAlbum.mediaList.clear();
                allAlbum.mediaList = null;
            }
            allAlbum = null;
        }
    }

    private void clearAlbumMap() {
        if (albumMap != null) {
            albumMap.clear();
        }
    }
}
