/*
 * Draws a layered parallax wallpaper with OpenGL ES 2.0. Up to four textured quads are drawn back
 * to front at different depths and scales, and the camera and per-layer offsets follow the device
 * orientation so that layers shift against each other. onSurfaceCreated sets blend and cull state
 * and builds the shaders, onSurfaceChanged builds the projection and view matrices and reads the
 * parallax setting, and onDrawFrame reads orientation, reloads textures when a reload was
 * requested, and draws the layers. Textures come either from four bundled assets or from up to
 * three image files, where a 4096-wide file carries a displacement mask in its right half that a
 * second shader applies.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.talmeria.magicwallpaperhd.wallpaper.board.video.EventLogger;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.Settings2;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.ThemeConfig;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.TexturesLoadedEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.NormalizedOrientation;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.OrientationProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements GLSurfaceView.Renderer, so the three overridden callbacks run on the render thread
 * that owns the GL context. Every GL object created here belongs to that context.
 */
public class VideoWallpaperRenderer implements GLSurfaceView.Renderer {
    public static final String LOG_TAG = "VideoWallpaperRenderer";
    // Two triangles, each vertex as x, y, z, u, v.
    private final float[] quadVertices = {-1.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F};
    private final Context context;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    /**
     * Scales for the user-image layers 0 to 2. The default theme uses defaultLayerScales instead,
     * which also covers a fourth layer.
     */
    private final float[] layerScales = {2.28F, 1.85F, 1.42F};
    /**
     * Z positions of the user-image layers. With the eye at z 3.25 these sit 3.75 to 5.25 units
     * away, inside the 0.9 to 50 frustum set in onSurfaceChanged.
     */
    private final float[] layerDepths = {-2.0F, -1.0F, -0.5F};
    /**
     * Depths of the four default-theme layers, read by drawLayer in mode 2 when
     * themeConfig.defaultTheme is set.
     */
    private final float[] defaultLayerDepths = {-2.2F, -1.95F, -1.7F, -1.5F};
    private final float[] defaultLayerScales = {2.35F, 2.3F, 2.2F, 2.1F};
    /**
     * Per-layer weight applied to orientation and to layerOffset. Layer 0 gets 0.3 and so moves
     * six times as far as layer 2 at 0.05.
     */
    private float[] layerParallaxFactors = {0.3F, 0.15F, 0.05F};
    /**
     * Overwritten from the parallax setting divided by 10000 in onSurfaceChanged and updateScale.
     * For example, a setting of 100 gives 0.01, the same as this initial value.
     */
    private float parallaxStrength = 0.01F;
    /**
     * Set by setImagePaths. initGl does nothing until this is true, so paths must be set before
     * the surface is created or changed for anything to draw.
     */
    private boolean pathsConfigured;
    private OrientationProvider orientationProvider = null;
    private NormalizedOrientation orientation = new NormalizedOrientation();
    /**
     * Recomputed each frame as the length of the orientation vector divided by 200. For example,
     * orientation (0.6, 0.8) has length 1 and pulls the eye 0.005 closer.
     */
    private float eyeZOffset;
    private float frustumLeft;
    private float frustumRight;
    private float frustumTop;
    private float frustumBottom;
    /**
     * Set at the end of initGl and cleared by release. onDrawFrame draws nothing while it is
     * false.
     */
    private boolean initialized = false;
    /**
     * Notified at the end of each onSurfaceChanged, after the GL state is ready.
     */
    public ReleaseListener listener;
    private int[] layerTextures;
    private int[] maskTextures;
    private int basicProgram;
    private int overlayProgram;
    private float eyeZ;
    private float centerZ = -1.0F;
    private float centerY = 0.0F;
    private float centerX = 0.0F;
    private float upZ = 0.0F;
    private int surfaceState = 0;
    private float forceRatio = 0.0F;
    private float upY = 1.0F;
    private float upX = 0.0F;
    private String wallpaperPath;
    private String secondaryPath;
    private String tertiaryPath;
    private ThemeConfig themeConfig;
    private int basicPositionAttrib;
    private int basicTexCoordAttrib;
    private int basicMvpUniform;
    private int basicTextureUniform;
    private int overlayPositionAttrib;
    private int overlayTexCoordAttrib;
    private int overlayMvpUniform;
    private int overlaySamplerUniform;
    private int overlayMaskUniform;
    private int gyroUniform;
    private FloatBuffer vertexBuffer;
    private float layerOffset = 0.0F;
    private int animationMode = 2;
    private boolean active = true;
    /**
     * Written by requestReload and read and cleared by onDrawFrame. volatile makes the write, and
     * the path writes before it, visible to the render thread without locking.
     */
    private volatile boolean reloadRequested;

    public VideoWallpaperRenderer(Context context) {
        this.context = context;
    }

    /**
     * Euclidean magnitude of (x, y), used to derive eyeZOffset from the orientation.
     */
    private float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns a compiled shader handle, or 0 if creation or compilation fails. A shader that fails
     * to compile is deleted before returning, and callers treat 0 as failure.
     */
    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteShader(shader);
                return 0;
            }
        }
        return shader;
    }

    /**
     * Returns 0 if either shader fails or the link status is not GL_TRUE. In that case the
     * unlinked program is deleted. If glCreateProgram itself returns 0, that 0 is passed straight
     * back.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(program);
                return 0;
            }
        }
        return program;
    }

    /**
     * Deletes any previous texture names before generating count new ones, so each reload through
     * loadTextures replaces the old set instead of adding to it.
     */
    private void generateLayerTextures(int count) {
        if (this.layerTextures != null) {
            GLES20.glDeleteTextures(this.layerTextures.length, this.layerTextures, 0);
        }
        this.layerTextures = new int[count];
        GLES20.glGenTextures(count, this.layerTextures, 0);
    }

    // Draws a layer whose texture coordinates are displaced by its mask texture.
    private void drawMaskedLayer(int layer, float offset, int mode) {
        if (this.layerTextures != null && this.maskTextures != null) {
            GLES20.glUseProgram(this.overlayProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.layerTextures[layer]);
            GLES20.glUniform1i(this.overlaySamplerUniform, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskTextures[layer]);
            GLES20.glUniform1i(this.overlayMaskUniform, 1);
            // Vertices are five floats (20 bytes) each. Position reads from float 0, and texture
            // coordinates read from float 3 with the same stride.
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.overlayPositionAttrib, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.overlayPositionAttrib);
            this.vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(this.overlayTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.overlayTexCoordAttrib);
            Matrix.setIdentityM(this.modelMatrix, 0);
            // Scales only x and y. The quad stays flat, and its depth comes from the translation
            // below.
            Matrix.scaleM(this.modelMatrix, 0, this.layerScales[layer], this.layerScales[layer], 1.0F);
            // Mode 0 pushes the layer along z by offset, mode 1 slides it sideways by its parallax
            // factor times offset, and mode 2 keeps it at its fixed depth. Unlike drawLayer, no
            // mode here moves the quad by orientation; tilt only shifts the texture lookup through
            // mGyro.
            switch (mode) {
                case 0:
                    Matrix.translateM(this.modelMatrix, 0, 0.0F, 0.0F, this.layerDepths[layer] + offset);
                    break;
                case 1:
                    Matrix.translateM(this.modelMatrix, 0, this.layerParallaxFactors[layer] * offset, 0.0F, this.layerDepths[layer]);
                    break;
                case 2:
                    Matrix.translateM(this.modelMatrix, 0, 0.0F, 0.0F, this.layerDepths[layer]);
                    break;
                default:
                    break;
            }
            // Builds projection × view × model in two steps. multiplyMM is not commutative, so
            // swapping these products would apply the transforms in the wrong order.
            Matrix.multiplyMM(this.mvpMatrix, 0, this.viewMatrix, 0, this.modelMatrix, 0);
            Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.overlayMvpUniform, 1, false, this.mvpMatrix, 0);
            // mGyro is the texture-space shift that the fragment shader multiplies by the mask's
            // green channel, with y negated. For example, orientation x 1, factor 0.3 and strength
            // 0.01 give 0.3 × 0.01 / 1.5 = 0.002, so a fully green mask texel shifts its lookup by
            // 0.002 and a black one not at all.
            GLES20.glUniform2fv(this.gyroUniform, 1, new float[] { this.orientation.getX() * this.layerParallaxFactors[layer] * this.parallaxStrength / 1.5F, -(this.orientation.getY() * this.layerParallaxFactors[layer] * this.parallaxStrength / 1.5F) }, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }

    // Uploads the 2048x2048 slice at the given horizontal index of the bitmap.
    private void uploadTextureSlice(int textureUnit, int textureId, int sliceIndex, Bitmap source) {
        // Index 0 takes x 0 to 2047 and index 1 takes x 2048 to 4095. A source smaller than the
        // requested 2048 square makes createBitmap throw; the catch prints the exception and the
        // texture is left without an image.
        int sliceX = sliceIndex * 2048;
        try {
            Bitmap slice = Bitmap.createBitmap(source, sliceX, 0, 2048, 2048);
            GLES20.glActiveTexture(textureUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Linear filtering with repeat wrapping. Coordinates pushed past 0 to 1 by the
            // displacement wrap around to the opposite edge, which GLES 2.0 allows here because
            // 2048 is a power of two.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            // Uploads level 0 in the slice's own format. The slice is recycled right after,
            // because the GL texture now holds its own copy of the pixels.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, slice, 0);
            slice.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws rather than returning -1, so a name the linked program lacks stops initGl. A program
     * of 0 from a failed build also yields -1 here.
     */
    private int getAttribLocation(int program, String name) {
        int location = GLES20.glGetAttribLocation(program, name);
        if (location == -1) {
            throw new RuntimeException("Could not get attrib location for " + name);
        }
        return location;
    }

    private int getUniformLocation(int program, String name) {
        int location = GLES20.glGetUniformLocation(program, name);
        if (location == -1) {
            throw new RuntimeException("Could not get attrib location for " + name);
        }
        return location;
    }

    /**
     * The basic program draws a texture and discards fully transparent fragments. The overlay
     * program reads the mask's green channel to offset the lookup into the color texture. Both
     * fill the location fields used by drawLayer and drawMaskedLayer.
     */
    private void initGl() {
        if (this.pathsConfigured) {
            this.basicProgram = createProgram("uniform mat4 uMVPMatrix; attribute vec4 aPosition; attribute vec2 aTextureCoord; varying vec2 vTextureCoord; void main() {  gl_Position = uMVPMatrix * aPosition;   vTextureCoord = aTextureCoord; } ", "precision mediump float; varying vec2 vTextureCoord; uniform sampler2D sTexture; void main() {   gl_FragColor = texture2D(sTexture, vTextureCoord); if(gl_FragColor.a == 0.0){discard;} } ");
            this.basicPositionAttrib = getAttribLocation(this.basicProgram, "aPosition");
            this.basicTexCoordAttrib = getAttribLocation(this.basicProgram, "aTextureCoord");
            this.basicMvpUniform = getUniformLocation(this.basicProgram, "uMVPMatrix");
            this.basicTextureUniform = getUniformLocation(this.basicProgram, "sTexture");
            this.overlayProgram = createProgram("uniform mat4 uMVPMatrix; attribute vec4 aPosition; attribute vec2 aTextureCoord; varying vec2 vTextureCoord; varying vec2 mGyro; void main() {   gl_Position = uMVPMatrix * aPosition;   vTextureCoord = aTextureCoord; } ", "precision mediump float; varying vec2 vTextureCoord; uniform sampler2D sTexture; uniform sampler2D fTexture; uniform vec2 mGyro; void main() {   vec4 mapColor = texture2D(fTexture, vTextureCoord);   vec2 displacement = vec2(mGyro * mapColor.g) ;   gl_FragColor = texture2D(sTexture, vTextureCoord+displacement); if(gl_FragColor.a == 0.0){discard;} } ");
            this.overlayPositionAttrib = getAttribLocation(this.overlayProgram, "aPosition");
            this.overlayTexCoordAttrib = getAttribLocation(this.overlayProgram, "aTextureCoord");
            this.overlayMvpUniform = getUniformLocation(this.overlayProgram, "uMVPMatrix");
            this.overlaySamplerUniform = getUniformLocation(this.overlayProgram, "sTexture");
            this.overlayMaskUniform = getUniformLocation(this.overlayProgram, "fTexture");
            this.gyroUniform = getUniformLocation(this.overlayProgram, "mGyro");
            // glVertexAttribPointer needs a direct buffer in native byte order. The 30 floats take
            // 120 bytes.
            this.vertexBuffer = ByteBuffer.allocateDirect(this.quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            this.vertexBuffer.put(this.quadVertices).position(0);
            // A texture failure is logged, but initialized is still set, so frames draw with
            // whatever textures did upload.
            try {
                loadTextures();
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logBug("initResErr");
            }
            this.initialized = true;
        }
    }

    /**
     * Same replace-then-generate pattern as generateLayerTextures, for the three mask textures.
     */
    private void generateMaskTextures(int count) {
        if (this.maskTextures != null) {
            GLES20.glDeleteTextures(this.maskTextures.length, this.maskTextures, 0);
        }
        this.maskTextures = new int[count];
        GLES20.glGenTextures(count, this.maskTextures, 0);
    }

    /**
     * Draws a layer without a mask. In modes 0 and 1 the whole quad moves by orientation ×
     * parallax factor × strength, in addition to the per-mode offset. The default theme swaps in
     * its own scales and, in mode 2, its own depths.
     */
    private void drawLayer(int layer, float offset, int mode) {
        if (this.layerTextures != null) {
            GLES20.glUseProgram(this.basicProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.layerTextures[layer]);
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.basicPositionAttrib, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.basicPositionAttrib);
            this.vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(this.basicTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.basicTexCoordAttrib);
            Matrix.setIdentityM(this.modelMatrix, 0);
            if (this.themeConfig.defaultTheme) {
                Matrix.scaleM(this.modelMatrix, 0, this.defaultLayerScales[layer], this.defaultLayerScales[layer], 1.0F);
            } else {
                Matrix.scaleM(this.modelMatrix, 0, this.layerScales[layer], this.layerScales[layer], 1.0F);
            }
            switch (mode) {
                case 0:
                    // For example, orientation (1, 0) on layer 0 with strength 0.01 moves the quad
                    // 0.3 × 0.01 = 0.003 to the right and pushes it offset further along z.
                    Matrix.translateM(this.modelMatrix, 0, this.orientation.getX() * this.layerParallaxFactors[layer] * this.parallaxStrength, this.orientation.getY() * this.layerParallaxFactors[layer] * this.parallaxStrength, this.layerDepths[layer] + offset);
                    break;
                case 1:
                    Matrix.translateM(this.modelMatrix, 0, this.orientation.getX() * this.layerParallaxFactors[layer] * this.parallaxStrength + this.layerParallaxFactors[layer] * offset, this.orientation.getY() * this.layerParallaxFactors[layer] * this.parallaxStrength, this.layerDepths[layer]);
                    break;
                case 2:
                    if (this.themeConfig.defaultTheme) {
                        Matrix.translateM(this.modelMatrix, 0, 0.0F, 0.0F, this.defaultLayerDepths[layer]);
                        break;
                    }
                    Matrix.translateM(this.modelMatrix, 0, 0.0F, 0.0F, this.layerDepths[layer]);
                    break;
                default:
                    break;
            }
            Matrix.multiplyMM(this.mvpMatrix, 0, this.viewMatrix, 0, this.modelMatrix, 0);
            Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.basicMvpUniform, 1, false, this.mvpMatrix, 0);
            GLES20.glUniform1i(this.basicTextureUniform, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }

    /**
     * Allocates four layer textures and three mask textures on every call, and replaces
     * themeConfig so that flags from an earlier load do not carry over. The TexturesLoadedEvent is
     * posted at the end even when some decodes failed.
     */
    private void loadTextures() {
        generateLayerTextures(4);
        generateMaskTextures(3);
        this.themeConfig = new ThemeConfig();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the image header into outWidth and
        // does not keep the pixels, so the width check stays cheap.
        options.inJustDecodeBounds = true;
        // A 4096-wide image holds the layer and its displacement mask side by side.
        if (TextUtils.isEmpty(this.wallpaperPath)) {
            this.themeConfig.defaultTheme = true;
        } else {
            BitmapFactory.decodeFile(this.wallpaperPath, options);
            if (options.outWidth == 4096) {
                this.themeConfig.firstHasMask = true;
            }
            if (!TextUtils.isEmpty(this.secondaryPath)) {
                this.themeConfig.hasSecond = true;
                BitmapFactory.decodeFile(this.secondaryPath, options);
                if (options.outWidth == 4096) {
                    this.themeConfig.secondHasMask = true;
                }
            }
            if (!TextUtils.isEmpty(this.tertiaryPath)) {
                this.themeConfig.hasThird = true;
                BitmapFactory.decodeFile(this.tertiaryPath, options);
                if (options.outWidth == 4096) {
                    this.themeConfig.thirdHasMask = true;
                }
            }
        }
        // Each asset goes into its own layer texture from slice 0, so every asset needs to be at
        // least 2048 pixels square.
        if (this.themeConfig.defaultTheme) {
            Log.e(LOG_TAG, "default theme");
            InputStream stream = null;
            Bitmap bitmap = null;
            try {
                stream = this.context.getAssets().open("flower.jpg");
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
                EventLogger.logBug("decode_def_fail0");
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[0], 0, bitmap);
            bitmap.recycle();
            try {
                stream = this.context.getAssets().open("flower1.png");
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
                EventLogger.logBug("decode_def_fail1");
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[1], 0, bitmap);
            bitmap.recycle();
            try {
                stream = this.context.getAssets().open("flower2.png");
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
                EventLogger.logBug("decode_def_fail2");
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[2], 0, bitmap);
            bitmap.recycle();
            try {
                stream = this.context.getAssets().open("flower3.png");
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
                EventLogger.logBug("decode_def_fail3");
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[3], 0, bitmap);
            bitmap.recycle();
        } else {
            // A full decode this time. A null result leaves layer 0's texture empty but still lets
            // the other layers load.
            Bitmap bitmap = BitmapFactory.decodeFile(this.wallpaperPath);
            if (bitmap != null) {
                uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[0], 0, bitmap);
                if (this.themeConfig.firstHasMask) {
                    // The mask comes from the right half (slice 1) of the same bitmap and is bound
                    // on texture unit 1, the unit the overlay program samples it from.
                    uploadTextureSlice(GLES20.GL_TEXTURE1, this.maskTextures[0], 1, bitmap);
                }
                bitmap.recycle();
            }
            // The second and third images follow the same steps, filling layer and mask texture
            // index 1 and 2.
            if (this.themeConfig.hasSecond) {
                Bitmap secondBitmap = BitmapFactory.decodeFile(this.secondaryPath);
                if (secondBitmap != null) {
                    uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[1], 0, secondBitmap);
                    if (this.themeConfig.secondHasMask) {
                        uploadTextureSlice(GLES20.GL_TEXTURE1, this.maskTextures[1], 1, secondBitmap);
                    }
                    secondBitmap.recycle();
                }
            }
            if (this.themeConfig.hasThird) {
                Bitmap thirdBitmap = BitmapFactory.decodeFile(this.tertiaryPath);
                if (thirdBitmap != null) {
                    uploadTextureSlice(GLES20.GL_TEXTURE0, this.layerTextures[2], 0, thirdBitmap);
                    if (this.themeConfig.thirdHasMask) {
                        uploadTextureSlice(GLES20.GL_TEXTURE1, this.maskTextures[2], 1, thirdBitmap);
                    }
                    thirdBitmap.recycle();
                }
            }
        }
        EventBus.getDefault().post(new TexturesLoadedEvent());
    }

    /**
     * Clears initialized first, so onDrawFrame stops drawing, then deletes the programs and
     * textures. Its GL calls take effect only on a thread where this renderer's context is
     * current. Any exception is printed and ends the cleanup at that point.
     */
    public void release() {
        this.initialized = false;
        try {
            GLES20.glDeleteProgram(this.basicProgram);
            GLES20.glDeleteProgram(this.overlayProgram);
            if (this.layerTextures != null) {
                GLES20.glDeleteTextures(this.layerTextures.length, this.layerTextures, 0);
                this.layerTextures = null;
            }
            if (this.maskTextures != null) {
                GLES20.glDeleteTextures(this.maskTextures.length, this.maskTextures, 0);
                this.maskTextures = null;
            }
            this.vertexBuffer.clear();
            this.vertexBuffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the parallax setting with the same divide-by-10000 used in onSurfaceChanged, taking
     * effect from the next frame.
     */
    public void updateScale() {
        this.parallaxStrength = Settings2.getInstance().getParallaxStrength() / 10000.0F;
    }

    /**
     * Takes the newly applied paths; their textures are loaded again on the GL thread at the next
     * frame.
     */
    public void requestReload() {
        Settings2 settings = Settings2.getInstance();
        setImagePaths(settings.getMainPath(), settings.getSecondPath(), settings.getThirdPath());
        // Set after the paths are stored. Because the flag is volatile, a render thread that sees
        // true also sees the new paths.
        this.reloadRequested = true;
    }

    public void setOrientationProvider(OrientationProvider provider) {
        this.orientationProvider = provider;
    }

    /**
     * Stores the paths and enables initGl, but uploads nothing by itself. requestReload or a later
     * surface callback triggers loading.
     */
    public void setImagePaths(String wallpaperPath, String secondaryPath, String tertiaryPath) {
        this.wallpaperPath = wallpaperPath;
        this.secondaryPath = secondaryPath;
        this.tertiaryPath = tertiaryPath;
        this.pathsConfigured = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Orientation is read once per frame and shared by the camera and every layer. A missing
        // or failing provider falls back to a new NormalizedOrientation.
        if (this.initialized && this.layerTextures != null) {
            if (this.orientationProvider != null) {
                try {
                    this.orientation = this.orientationProvider.getOrientation(false);
                } catch (Exception e) {
                    this.orientation = new NormalizedOrientation();
                }
            } else {
                this.orientation = new NormalizedOrientation();
            }
            this.eyeZOffset = length(this.orientation.getX(), this.orientation.getY()) / 200.0F;
            // The eye moves sideways by orientation × strength × 1.5 while still looking at (0, 0,
            // -1). For example, x 1 with strength 0.01 moves it 0.015, which tilts the view so
            // nearer layers shift more than farther ones.
            Matrix.setLookAtM(this.viewMatrix, 0, this.orientation.getX() * this.parallaxStrength * 1.5F, this.orientation.getY() * this.parallaxStrength * 1.5F, this.eyeZ - this.eyeZOffset, this.centerX, this.centerY, this.centerZ, this.upX, this.upY, this.upZ);
            try {
                // Clearing the flag before loading means a request that arrives during the load
                // sets it again and is handled on a later frame.
                if (this.reloadRequested) {
                    this.reloadRequested = false;
                    loadTextures();
                }
                // Depth testing is off, so draw order decides what covers what. Layer 0 goes first
                // at the back, and each later layer blends over it.
                if (this.themeConfig.defaultTheme) {
                    drawLayer(0, 0.0F, this.animationMode);
                    drawLayer(1, 0.0F, this.animationMode);
                    drawLayer(2, 0.0F, this.animationMode);
                    drawLayer(3, 0.0F, this.animationMode);
                } else {
                    if (this.themeConfig.firstHasMask) {
                        // In mode 0 the first layer's offset is negated, so it moves along z
                        // opposite to the third layer.
                        drawMaskedLayer(0, this.animationMode == 0 ? -this.layerOffset : this.layerOffset, this.animationMode);
                    } else {
                        drawLayer(0, -this.layerOffset, this.animationMode);
                    }
                    if (this.themeConfig.hasSecond) {
                        if (this.themeConfig.secondHasMask) {
                            drawMaskedLayer(1, this.animationMode != 0 ? this.layerOffset : 0.0F, this.animationMode);
                        } else {
                            drawLayer(1, 0.0F, this.animationMode);
                        }
                    }
                    if (this.themeConfig.hasThird) {
                        if (this.themeConfig.thirdHasMask) {
                            drawMaskedLayer(2, this.layerOffset, this.animationMode);
                        } else {
                            drawLayer(2, this.layerOffset, this.animationMode);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logBug("drawErr");
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.surfaceState = 1;
        // Reads the parallax setting here as well, since a surface change can follow a settings
        // change.
        this.parallaxStrength = Settings2.getInstance().getParallaxStrength() / 10000.0F;
        this.forceRatio = 360.0F;
        GLES20.glViewport(0, 0, width, height);
        float aspect = (float) width / height;

        // The eye sits at z 3.25 looking toward -z, in front of every layer depth.
        this.eyeZ = 3.25F;

        // In portrait the vertical half-extent is fixed and the horizontal one is scaled by
        // aspect. In landscape the top is divided by aspect, so the horizontal half-extent equals
        // that same fixed value. Either way the longer screen side spans the same range.
        if (aspect < 1.0F) {
            this.frustumTop = (float) (Math.tan(9.676708558846053E06) * 1.036831949E09);
            this.frustumBottom = -this.frustumTop;
            this.frustumLeft = this.frustumBottom * aspect;
            this.frustumRight = this.frustumTop * aspect;
        }
        if (aspect >= 1.0F) {
            this.frustumTop = (float) (Math.tan(9.676708558846053E06) * 1.036831949E09) / aspect;
            this.frustumBottom = -this.frustumTop;
            this.frustumLeft = this.frustumBottom * aspect;
            this.frustumRight = aspect * this.frustumTop;
        }
        // Near 0.9 and far 50 bracket the layer distances of 3.75 to 5.45 from the eye, so no
        // layer is clipped.
        Matrix.frustumM(this.projectionMatrix, 0, this.frustumLeft, this.frustumRight, this.frustumBottom, this.frustumTop, 0.9F, 50.0F);

        this.upZ = 0.0F;
        this.upY = 1.0F;
        this.upX = 0.0F;
        this.centerZ = -1.0F;
        this.centerY = 0.0F;
        this.centerX = 0.0F;
        // A neutral view before any orientation is read. onDrawFrame replaces it every frame.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0F, 0.0F, this.eyeZ, this.centerX, this.centerY, this.centerZ, this.upX, this.upY, this.upZ);
        try {
            // The axis mapping is refreshed before the orientation is read, since a surface change
            // can come with a rotation. A null provider or failure is caught and falls back to
            // neutral orientation.
            this.orientationProvider.refreshAxisMapping();
            this.orientation = this.orientationProvider.getOrientation(true);
        } catch (Exception e) {
            this.orientation = new NormalizedOrientation();
            e.printStackTrace();
        }
        // Builds the GL state here if it is not built yet, for example when the paths were set
        // after onSurfaceCreated or release had run.
        if (!this.initialized) {
            initGl();
        }
        if (this.listener != null) {
            this.listener.release();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA expects colors already multiplied by
        // alpha, so transparent areas of nearer layers show the layers behind.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Back faces are culled with counter-clockwise as front. Both quad triangles wind
        // counter-clockwise toward the camera; reversing their vertex order would hide every
        // layer.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glFrontFace(GLES20.GL_CCW);

        // Builds programs and textures as soon as the context exists, provided the paths are
        // already set.
        initGl();
    }

    /**
     * Callback that onSurfaceChanged invokes once the surface has been set up.
     */
    public interface ReleaseListener {
        void release();
    }
}
