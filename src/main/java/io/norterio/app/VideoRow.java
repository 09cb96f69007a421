/*
 * Holds the data for one video list row: id, title, token, short and full chord previews, a
 * drawable resource id, a difficulty number and a thumbnail URL, all read back through getters.
 */
package io.norterio.app;

public class VideoRow {
    private String videoId;
    private String videoTitle;
    private String videoToken;
    private String chordsPreview;
    private String fullChordsPreview;
    private int photoResource;
    private int difficulty;
    private String thumbUrl;

    /**
     * Delegates to the full constructor with an empty full preview, so getFullChordsPreview
     * returns "" rather than null for rows built this way.
     */
    public VideoRow(String id, String ttl, String tkn, String chrds, int photoRes, int difficulty_, String turl) {
        this(id, ttl, tkn, chrds, photoRes, difficulty_, turl, "");
    }




    public VideoRow(String id, String ttl, String tkn, String chrds, int photoRes, int difficulty_, String turl, String fullChordsPreview) {
        videoId = id;
        videoTitle = ttl;
        videoToken = tkn;
        chordsPreview = chrds;
        this.fullChordsPreview = fullChordsPreview;
        photoResource = photoRes;
        difficulty = difficulty_;
        thumbUrl=turl;
    }
    public String getVideoToken() {
        return videoToken;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }
    public String getChordsPreview() {
        return chordsPreview;
    }
    public int getPhotoResource() {
        return photoResource;
    }
    public int getDifficulty() { return difficulty; }
    public String getThumbUrl(){return thumbUrl;}
    public String getFullChordsPreview() {
        return fullChordsPreview;
    }

    /**
     * The only setter, so the full preview can be filled in after construction while every other
     * field keeps its constructor value.
     */
    public void setFullChordsPreview(String fullChordsPreview) {
        this.fullChordsPreview = fullChordsPreview;
    }
}
