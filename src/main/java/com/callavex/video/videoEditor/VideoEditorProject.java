package com.callavex.video.videoEditor;

import android.util.Xml;

import com.callavex.common.util.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds project metadata (name, last save time, playhead position) kept in metadata.xml inside the
 * project directory.
 */
public class VideoEditorProject {

    /** Tag. */
    private static final String TAG = "VideoEditorProject";

    /** Project XML file name. */
    private static final String PROJECT_METADATA_FILENAME = "metadata.xml";

    /** Tag for data model. */
    private static final String TAG_PROJECT = "project";
    private static final String TAG_MOVIE = "movie";

    /** Attributes for data model. */
    private static final String ATTR_NAME = "name";
    private static final String ATTR_SAVED = "saved";
    private static final String ATTR_DURATION = "duration";
    private static final String ATTR_PLAYHEAD_POSITION = "playhead";
    private static final String ATTR_URI = "uri";

    /** Project name. */
    private String mProjectName;

    /** Path of the project. */
    private String mProjectPath;

    /** The time when the project was last saved. */
    private long mLastSaved;

    /** Last saved playhead position. */
    private long mPlayheadPosMs;

    /** The video editor. */
    private VideoEditor mVideoEditor;

    /** The list of MediaItem. */
    private List<MovieMediaItem> mMediaItems = new ArrayList<MovieMediaItem>();


    public VideoEditorProject(VideoEditor videoEditor,String projectPath,String projectName,
                              long mLastSaved,long mPlayheadPosMs){
        this.mVideoEditor = videoEditor;
        mProjectPath = projectPath;
        mProjectName = projectName;
        this.mLastSaved = mLastSaved;
        this.mPlayheadPosMs = mPlayheadPosMs;
    }

    public synchronized void releaseEditor(String projectPath) {

        // Only an editor whose getPath() equals projectPath is released. getPath() is
        // dereferenced, so a null path throws NullPointerException.
        if (mVideoEditor != null && mVideoEditor.getPath().equals(projectPath)) {
            // release the editor
            mVideoEditor.release();
            // The field is cleared before the directory is deleted, so a repeated call skips both
            // the release and the deletion.
            mVideoEditor = null;
            System.gc();

            // delete the project directory
            FileManager.deleteDir(new File(projectPath));
        }

    }

    /**
     * Get project from an XML file.
     *
     * @param videoEditor the video editor
     * @param path    the path
     * @return the project.
     * @throws XmlPullParserException the xml pull parser exception
     * @throws IOException      Signals that an I/O exception has occurred.
     */
    public static VideoEditorProject fromXml(VideoEditor videoEditor,final String path) throws XmlPullParserException, IOException {
        // A missing metadata.xml makes the FileInputStream below throw FileNotFoundException.
        final File metadata = new File(path, PROJECT_METADATA_FILENAME);
        String projectName = null;
        long savedAt = 0;
        long playheadPos = 0;

        final FileInputStream fis = new FileInputStream(metadata);
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        final String tag = parser.getName();
                        // Tags match case-insensitively, and a later project tag overwrites the
                        // values from an earlier one.
                        if (tag.equalsIgnoreCase(VideoEditorProject.TAG_PROJECT)) {
                            projectName = parser.getAttributeValue("", VideoEditorProject.ATTR_NAME);
                            final String savedStr = parser.getAttributeValue("",
                                    VideoEditorProject.ATTR_SAVED);
                            // A missing saved or playhead attribute reaches parseLong as null and
                            // throws NumberFormatException. The name may stay null.
                            savedAt = Long.parseLong(savedStr);
                            final String playheadStr = parser.getAttributeValue("",
                                    VideoEditorProject.ATTR_PLAYHEAD_POSITION);
                            playheadPos = Long.parseLong(playheadStr);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                event = parser.next();
            }

            //Create video editor
           return new VideoEditorProject(videoEditor, path, projectName, savedAt, playheadPos);
        } finally {
            // Closes the stream whether parsing returns or throws.
            if (fis != null) {
                fis.close();
            }
        }
    }

    /** Computes the total duration.
     *
     * @return the duration.
     */
    public long computeDuration() {
        // Compute the new total duration
        long totalDuration = 0;
        // Sums item durations. For example, 3000 and 4500 give 7500. An empty list gives 0, and
        // overflow is not checked.
        int the = mMediaItems.size();
        for (int item = 0; item < the; item++) {
            final MovieMediaItem mi = mMediaItems.get(item);
            totalDuration += mi.getDuration();
        }
        return totalDuration;
    }

    /** Saves the project to an XML file.
     *
     * @throws IOException      Signals that an I/O exception has occurred.
     */
    public void saveToXml() throws IOException {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", TAG_PROJECT);

        // When the name is null it is left out, and fromXml reads it back as null.
        if (mProjectName != null) {
            serializer.attribute("", ATTR_NAME, mProjectName);
        }

        serializer.attribute("", ATTR_PLAYHEAD_POSITION, Long.toString(mPlayheadPosMs));

        // Compute the new total duration
        final long totalDuration = computeDuration();

         // fromXml never reads duration back; it is recomputed on each save.
         serializer.attribute("", ATTR_DURATION, Long.toString(totalDuration));

        // Time the file is saved
        mLastSaved = System.currentTimeMillis();
        // mLastSaved changes before the file is written, so it is updated even if the write below
        // fails.
        serializer.attribute("", ATTR_SAVED, Long.toString(mLastSaved));
        serializer.endTag("", TAG_PROJECT);
        serializer.endDocument();

        // The document is built in memory first, so a serializer error leaves the old file
        // untouched. FileOutputStream truncates it only after that.
        final File f = new File(mProjectPath, PROJECT_METADATA_FILENAME);
        if (!f.exists())
            f.createNewFile();

        final FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(writer.toString().getBytes("UTF-8"));
            fos.flush();
        } finally {
            fos.close();
        }

    }
}
