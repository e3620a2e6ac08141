package com.callavex.video.videoEditor;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * VideoEditorProject.releaseEditor compares getPath() with a project path and calls release()
 * before deleting that directory. getPath() must therefore not return null while an editor is
 * held.
 */
public interface VideoEditor {

    /** Thumbnail file name. */
    static final String THUMBNAIL_FILENAME = "thumbnail.jpg";

    /** Adds media item to the video editor.
     *
     * @param mediaItem the media item
     */
    void addMediaItem(MovieMediaItem mediaItem);

    /** Removes a media item.
     *
     * @param removeId the id of the media item
     * @return true/false
     */
    boolean removeMediaItem(String removeId);

    /** Loads the video editor.
     *
     * @throws XmlPullParserException     Signals an XML parsing error.
     * @throws IOException         Signals that an I/O exception has occurred.
     */
    void load() throws XmlPullParserException, IOException;

    /** Returns the path of the video editor.
     */
    String getPath();

    /** Saves the video editor.
     *
     * @throws IOException         Signals that an I/O exception has occurred.
     */
    void save() throws IOException;

    /** Releases the video editor.
     *
     */
    void release();

}
