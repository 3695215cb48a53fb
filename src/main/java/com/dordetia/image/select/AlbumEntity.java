package com.dordetia.image.select;

import java.util.ArrayList;
import java.util.List;

/**
 * An album shown in the album popup: a MediaStore bucket, or one of the three fixed albums (all
 * media, all videos, all audio).
 */
public class AlbumEntity {

    public String bucketId;
    public String displayName;
    public int count;
    public List<BaseMedia> mediaList = new ArrayList<BaseMedia>();

    /**
     * GridViewSelectActivity tells the fixed albums apart by these names, so they must equal the
     * strings all_images_videos and all_videos and its literal "所有音频".
     */
    public static AlbumEntity createAllMediaAlbum() {
        return createAlbum("All images and videos");
    }

    public static AlbumEntity createVideoAlbum() {
        return createAlbum("All videos");
    }

    public static AlbumEntity createAudioAlbum() {
        return createAlbum("所有音频");
    }

    private static AlbumEntity createAlbum(String name) {
        AlbumEntity album = new AlbumEntity();
        album.bucketId = "";
        album.displayName = name;
        return album;
    }
}
