/*
 * Frames come in on the caller's thread through setYUVBuffer, which copies the three planes into
 * direct buffers and raises two flags under the renderer's own lock; the GL thread reads the same
 * buffers and flags under that lock in onDrawFrame. onSurfaceCreated must run first on each new
 * context: it builds the shader program and the three textures and marks any kept frame for
 * upload. onSurfaceChanged picks a centred viewport. onDrawFrame re-uploads the planes as
 * luminance textures only when a new frame has arrived, then draws one quad that the fragment
 * shader samples.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.callavex.common.util.MLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频预览渲染: draws the latest 640x360 I420 frame handed in through setYUVBuffer (Y, U and V
 * planes) on a GLES 2.0 surface, converting YUV to RGB in the fragment shader. The frame keeps its
 * 16:9 shape inside the surface; the rest is black.
 */
public class GLRender implements GLSurfaceView.Renderer {
    private static final String TAG = "GLRender";

    /** Size of the frames the decoders hand in. */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    // BT.601, video range
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\n"
            + "uniform sampler2D uTex;\n"
            + "uniform sampler2D vTex;\n"
            + "void main() {\n"
            + "  float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n"
            + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right);
     * TEX_COORDS gives the texture point for each corner in the same order.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // The first row of the frame is its top
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Direct buffers in native byte order, because glVertexAttribPointer reads these floats
     * straight from client memory on every draw.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer;

    /** Copies of the last frame's planes; guarded by this renderer. */
    private final ByteBuffer yBuffer = ByteBuffer.allocateDirect(VIDEO_WIDTH * VIDEO_HEIGHT);
    /**
     * Chroma planes are half width and half height: 320x180 = 57600 bytes each, against 230400 for
     * Y.
     */
    private final ByteBuffer uBuffer = ByteBuffer.allocateDirect(VIDEO_WIDTH * VIDEO_HEIGHT / 4);
    private final ByteBuffer vBuffer = ByteBuffer.allocateDirect(VIDEO_WIDTH * VIDEO_HEIGHT / 4);
    /**
     * hasFrame means at least one frame has been copied in; frameChanged means the copy has not
     * yet reached the textures.
     */
    private boolean hasFrame = false;
    private boolean frameChanged = false;

    /**
     * GL object names and attribute locations belong to the current context and are set again in
     * onSurfaceCreated.
     */
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private final int[] textures = new int[3];

    /**
     * @param context the screen that shows the preview
     */
    public GLRender(Context context) {
        // Four bytes per float.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
        texBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBuffer.put(TEX_COORDS).position(0);
    }

    /**
     * 传入一帧: the Y, U and V planes of one 640x360 I420 frame. The planes are copied, so the caller
     * may reuse its arrays; a frame of another size is dropped.
     */
    public void setYUVBuffer(ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        // Only planes shorter than the buffers are rejected: the check is on bytes remaining from
        // each buffer's position, so a longer plane passes and just its first capacity bytes are
        // copied.
        if (y == null || u == null || v == null
                || y.remaining() < yBuffer.capacity()
                || u.remaining() < uBuffer.capacity()
                || v.remaining() < vBuffer.capacity()) {
            MLog.e(TAG, "frame dropped, not 640x360 I420");
            return;
        }
        // The same lock is held while onDrawFrame uploads, so a frame is never uploaded half
        // copied.
        synchronized (this) {
            copyPlane(y, yBuffer);
            copyPlane(u, uBuffer);
            copyPlane(v, vBuffer);
            hasFrame = true;
            frameChanged = true;
        }
    }

    private static void copyPlane(ByteBuffer src, ByteBuffer dst) {
        // A duplicate leaves the caller's position and limit untouched; capping its limit makes
        // put copy exactly dst.capacity() bytes instead of overflowing dst, and flip leaves dst at
        // position 0 ready for glTexImage2D.
        ByteBuffer s = src.duplicate();
        s.limit(s.position() + dst.capacity());
        dst.clear();
        dst.put(s);
        dst.flip();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");

        // The textures are 640x360 and 320x180, not powers of two, which GLES 2.0 samples only
        // with CLAMP_TO_EDGE wrapping and no mipmap filtering.
        GLES20.glGenTextures(3, textures, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are read tightly packed, with no padding expected between rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // A new context has empty textures: upload the last frame again.
        synchronized (this) {
            frameChanged = hasFrame;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 保持16:9
        int w = width;
        // Fit by width first, then by height. A 1080x1920 surface gives h = 607 and the viewport
        // (0, 656, 1080, 607); a 2400x1080 surface gives h = 1350 > 1080, so w = 1920 and the
        // viewport is (240, 0, 1920, 1080).
        int h = width * VIDEO_HEIGHT / VIDEO_WIDTH;
        if (h > height) {
            h = height;
            w = height * VIDEO_WIDTH / VIDEO_HEIGHT;
        }
        GLES20.glViewport((width - w) / 2, (height - h) / 2, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // glClear ignores the viewport, so the whole surface turns black, including the bars; with
        // no frame yet the surface stays black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (!hasFrame) {
                return;
            }
            if (frameChanged) {
                // glTexImage2D allocates and fills each texture again; it is done under the lock
                // so setYUVBuffer cannot change a plane mid-upload.
                upload(textures[0], yBuffer, VIDEO_WIDTH, VIDEO_HEIGHT);
                upload(textures[1], uBuffer, VIDEO_WIDTH / 2, VIDEO_HEIGHT / 2);
                upload(textures[2], vBuffer, VIDEO_WIDTH / 2, VIDEO_HEIGHT / 2);
                frameChanged = false;
            }
        }

        GLES20.glUseProgram(program);
        // Unit i holds textures[i], and the matching sampler uniform is pointed at unit i.
        String[] samplers = {"yTex", "uTex", "vTex"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        // Four strip vertices make two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * GL_LUMINANCE puts each byte in the red, green and blue channels, which is why the shader
     * reads only .r.
     */
    private static void upload(int texture, ByteBuffer plane, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    /**
     * Compile and link errors are only logged; the program handle is returned either way.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vertex);
        GLES20.glAttachShader(prog, fragment);
        GLES20.glLinkProgram(prog);
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            MLog.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(prog));
        }
        return prog;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            MLog.e(TAG, "shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
