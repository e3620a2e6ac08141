package com.callavex.video.videoEditor;

import android.content.Context;
import android.os.Bundle;

import com.callavex.common.util.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 视频编辑项目: creates and loads the video editors of editing projects. A project is a folder under
 * the app's external files directory holding a metadata.xml (see VideoEditorProject).
 */
public class VideoEditorFactory {

    private VideoEditorFactory() {
    }

    /**
     * 项目路径: the folder of the project with the given name.
     *
     * @return a Bundle with "projectPath" and "flag", which is true when that project was saved
     *         before and can be loaded
     */
    public static Bundle getProjectPath(Context context, String projectName) throws IOException {
        String projectPath = FileManager.createNewProjectPath(context, projectName);
        Bundle bundle = new Bundle();
        bundle.putString("projectPath", projectPath);
        bundle.putBoolean("flag", new File(projectPath, ProjectEditor.METADATA_FILENAME).exists());
        return bundle;
    }

    /**
     * 新建: an empty editor for a new project; its folder is made if missing.
     */
    public static VideoEditor create(String projectPath) throws IOException {
        File dir = new File(projectPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create project folder: " + projectPath);
        }
        return new ProjectEditor(projectPath);
    }

    /**
     * 加载: the editor of a saved project.
     *
     * @throws IOException when its metadata is missing or can't be read
     */
    public static VideoEditor load(String projectPath) throws IOException {
        ProjectEditor editor = new ProjectEditor(projectPath);
        try {
            editor.load();
        } catch (XmlPullParserException e) {
            throw new IOException("Bad project metadata: " + projectPath, e);
        }
        return editor;
    }

    /**
     * The editor of one project folder: its media items and its metadata.
     */
    private static class ProjectEditor implements VideoEditor {
        static final String METADATA_FILENAME = "metadata.xml";

        private final String mPath;
        private final List<MovieMediaItem> mMediaItems = new ArrayList<MovieMediaItem>();
        private VideoEditorProject mProject;

        ProjectEditor(String path) {
            mPath = path;
        }

        @Override
        public synchronized void addMediaItem(MovieMediaItem mediaItem) {
            if (mediaItem != null) {
                mMediaItems.add(mediaItem);
            }
        }

        @Override
        public synchronized boolean removeMediaItem(String removeId) {
            for (Iterator<MovieMediaItem> it = mMediaItems.iterator(); it.hasNext(); ) {
                MovieMediaItem item = it.next();
                if (item.getId() != null && item.getId().equals(removeId)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void load() throws XmlPullParserException, IOException {
            mProject = VideoEditorProject.fromXml(this, mPath);
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public synchronized void save() throws IOException {
            if (mProject == null) {
                mProject = new VideoEditorProject(this, mPath, new File(mPath).getName(),
                        System.currentTimeMillis(), 0);
            }
            mProject.saveToXml();
        }

        @Override
        public synchronized void release() {
            mMediaItems.clear();
            mProject = null;
        }
    }
}
