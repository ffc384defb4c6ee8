/*
 * Renders video from an external OES texture through a de-warp shader onto a rectangle that fills
 * the viewport, and turns pan, tilt and zoom input into shader uniforms. The constructor loads the
 * shader text and runs one navigate pass. createSurfaceTexture must then run with a current GL
 * context: it builds the program, looks up every attribute and uniform location and creates the
 * SurfaceTexture that onDrawFrame later latches. navigate recomputes field of view, effect level,
 * lens profile, pan, tilt and rotation in a fixed order, because each step reads fields written by
 * the earlier ones. setViewportSize supplies the aspect scales used by both the lens profile and
 * the width/height uniforms.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.renderscript.Float2;
import android.renderscript.Float3;

import androidx.core.math.MathUtils;

import com.dortedex.lib.streaming.StreamingMathUtils;
import com.dortedex.lib.streaming.data.DewarpInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL renderer implementation that draws video frames with custom de-warp shader.
 *
 * <p>Each warped frame is actually drawn as a rectangle in GL, defined by the initial
 * vertices positions and texture coordinates.
 */
public class DewarpVideoGLRenderer implements GLRenderer {

    /**
     * These names must match the shader sources exactly; getAttributeLocation and
     * getUniformLocation throw if any of them is not active in the linked program.
     */
    private static final String A_POSITION = "position";
    private static final String A_TEXCOORD = "texCoord";

    private static final String U_HEIGHT = "height";
    private static final String U_IMAGE_CENTER = "imageCenter";
    private static final String U_LAMBDA_OFFSET = "lambdaOffset";
    private static final String U_LENS_PROFILE = "lensProfile";
    private static final String U_ROTATE_DATA = "rotateData";
    private static final String U_SIZE = "size";
    private static final String U_WIDTH = "width";
    private static final String U_TANGENT_OF_FIELD_OF_VIEW = "tangentOfFieldOfView";

    /**
     * This is the value of the OES external texture target, which a SurfaceTexture feeds; GLES20
     * has no constant for it.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * Clip-space corners (x, y, z) of a square that covers the whole viewport; each entry pairs
     * with the texture coordinate at the same index in VERTICES_TEXCOORDS.
     */
    private static final float[] VERTICES_POSITIONS = {
            -1.0f, -1.0f, 0.0f, // bottom left
            -1.0f, 1.0f, 0.0f, //  top left
            1.0f, -1.0f, 0.0f, // bottom right
            1.0f, 1.0f, 0.0f, // top right
            1.0f, -1.0f, 0.0f, // bottom right
            -1.0f, 1.0f, 0.0f, // top left
    };

    private static final float[] VERTICES_TEXCOORDS = {
            0.f, 0.f, // bottom left
            0.f, 1.f, // top left
            1.f, 0.f, // bottom right
            1.f, 1.f, // top right
            1.f, 0.f, // bottom right
            0.f, 1.f, // top left
    };

    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Evaluates to six vertices: 18 floats divided by three components each.
     */
    private static final int TRIANGLE_VERTICES_DATA_COUNT = VERTICES_POSITIONS.length / 3;
    /**
     * Limits in degrees; calculateFieldOfView clamps into this range.
     */
    private static final float MAX_FOV = 60.f;
    private static final float MIN_FOV = 10.f;
    /**
     * Multiplier applied to raw pan and tilt input before it is rescaled into the degree range.
     */
    private static final float USER_INPUT_VELOCITY_FACTOR = 1.2f;

    // Handles to the dewarpData.
    private int widthLocation;
    private int heightLocation;
    private int lambdaOffsetLocation;
    private int imageCenterLocation;
    private int sizeLocation;
    private int lensProfileLocation;
    private int rotateDataLocation;
    private int tangentOfFieldOfViewLocation;

    // Handles to the vertex data.
    private int positionLocation;
    private int texCoordLocation;

    private int textureID;
    private int program;
    private FloatBuffer triangleVertices;
    private FloatBuffer texCoordVertices;

    private int viewportWidth;
    private int viewportHeight;
    private float viewportWidthScale;
    private float viewportHeightScale;
    private float cameraWidthScale;
    private float cameraHeightScale;

    private Float3 lensProfile;
    private Float3 rotationData;
    private float lensScale;
    /**
     * Set once in the constructor to roughly pi for WALL and half pi otherwise, and never
     * recomputed.
     */
    private float lambdaOffset;
    private DewarpInfo dewarpInfo;
    private ShaderLoader shaderLoader;
    /**
     * These are static, so all instances share the shader text and each constructor overwrites it.
     */
    private static String fragmentShader;
    private static String vertexShader;

    private SurfaceTexture mSurface;
    /**
     * Can only be true for non-WALL orientations; while true, calculateTilt sets tilt to the top
     * of its allowed range instead of following input.
     */
    private boolean automaticTilt;
    private float fieldOfViewDegrees;
    private float tangentOfFieldOfView;

    // Navigation data.
    private float pan;
    private float tilt;
    /**
     * Holds the tiltDiff from the previous navigate call, which isZoomingOut compares against.
     */
    private float previousScaleFactor;

    /**
     * Kept in 0..1; blends lens profile against radial distortion and widens the WALL pan range.
     */
    private float effectLevel;
    /**
     * Twice the optical center, e.g. a center of (960, 540) gives (1920, 1080); it is sent as the
     * size uniform.
     */
    private Float2 cameraNativeResolution;

    public DewarpVideoGLRenderer(Context context, DewarpInfo dewarpInfo) {

        fieldOfViewDegrees = MAX_FOV;
        pan = 0.0f;
        tilt = 0.0f;
        viewportWidthScale = 1.0f;
        viewportHeightScale = 1.0f;
        cameraHeightScale = 1.0f;
        cameraWidthScale = 1.0f;
        lensScale = 1.0f;
        previousScaleFactor = 0.0f;
        effectLevel = 0.0f;
        lensProfile = new Float3();
        rotationData = new Float3();

        // dewarpInfo has to be assigned before setAutomaticTilt and navigate below, because both
        // read it.
        setDewarpInfo(dewarpInfo);

        shaderLoader = new ShaderLoader();

        setAutomaticTilt(true);

        //Defines the offset of the camera perimeter. Is influenced by the orientation of the lens.
        lambdaOffset = dewarpInfo.getTiltOrientation() == DewarpInfo.TiltOrientation.WALL ? 3.1415925f : 1.5707963f;

        // The CenterX and CenterY multiplied should give the native resolution.
        cameraNativeResolution = new Float2((float) (dewarpInfo.getLensParameters().getOpticalCenterX() * 2),
                (float) dewarpInfo.getLensParameters().getOpticalCenterY() * 2);

        // Runs the whole navigation pipeline once with zero input, so every derived field is valid
        // before the first frame: with tiltDiff 0 the field of view starts at MAX_FOV and
        // effectLevel at 0.
        navigate(0, 0, 0, 0, 0);

        // Init vertices buffers.
        triangleVertices = ByteBuffer.allocateDirect(
                VERTICES_POSITIONS.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();

        ((Buffer) triangleVertices.put(VERTICES_POSITIONS)).position(0);

        // GL reads vertex arrays from direct, native-order buffers; position is reset to 0 after
        // put so glVertexAttribPointer starts at the first float.
        texCoordVertices = ByteBuffer.allocateDirect(
                VERTICES_TEXCOORDS.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();

        ((Buffer) texCoordVertices.put(VERTICES_TEXCOORDS)).position(0);

        // The shader text is only read here; compiling and linking wait for createSurfaceTexture.
        vertexShader = shaderLoader.getShaderFile(context, "dewarp_shader.vert");
        fragmentShader = shaderLoader.getShaderFile(context, "dewarp_shader.frag");
    }

    /**
     * Relies on createSurfaceTexture having succeeded, since it uses the locations and mSurface
     * set there; updateTextures is unboxed, so it must not be null.
     */
    @Override
    public void onDrawFrame(Boolean updateTextures) {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //If we are using the media player, the surfacetexture will be updated inside the mediaplayer
        if (updateTextures) {
            // Latches the newest video frame into the external texture; callers that already
            // updated it pass false.
            mSurface.updateTexImage();
        }

        // Put all the data to shader.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(
                positionLocation,
                3,
                GLES20.GL_FLOAT,
                false,
                0 /* stride */,
                triangleVertices);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(
                texCoordLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                0 /* stride */,
                texCoordVertices);

        // Camera aspect.
        GLES20.glUniform1f(widthLocation, viewportWidthScale / cameraWidthScale);
        // Each axis sends the viewport scale divided by the camera scale, so matching aspects give
        // 1 on both axes.
        GLES20.glUniform1f(heightLocation, viewportHeightScale / cameraHeightScale);

        // Lens offset.
        GLES20.glUniform1f(lambdaOffsetLocation, lambdaOffset);

        // Rotation.
        GLES20.glUniform3f(rotateDataLocation, rotationData.x, rotationData.y, rotationData.z);

        // Lens profile.
        GLES20.glUniform3f(lensProfileLocation, lensProfile.x, lensProfile.y, lensProfile.z);

        // Image size and center.
        GLES20.glUniform2f(imageCenterLocation,
                (float) dewarpInfo.getLensParameters().getOpticalCenterX(),
                (float) dewarpInfo.getLensParameters().getOpticalCenterY());
        // The center is sent as-is and the size as twice the center, both in native pixels.
        GLES20.glUniform2f(sizeLocation, cameraNativeResolution.x, cameraNativeResolution.y);

        // The rectangle is then drawn as a strip of six vertices: the first four already span the
        // square and the last two repeat corners, so nothing is drawn outside it.
        GLES20.glUniform1f(tangentOfFieldOfViewLocation, tangentOfFieldOfView);

        // Draw rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, TRIANGLE_VERTICES_DATA_COUNT);
    }

    /**
     * Returns null when program creation yields 0, leaving locations and mSurface unset; a missing
     * attribute or uniform throws OpenGLException instead.
     */
    @Override
    public SurfaceTexture createSurfaceTexture(SurfaceTexture.OnFrameAvailableListener listener, int width, int height) {

        program = shaderLoader.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            return null;
        }
        GLES20.glUseProgram(program);
        OpenGLErrorValidator.checkGLError("glUseProgram");
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        // Sets the GL viewport and aspect scales; the lens profile keeps the old scales until the
        // next navigate call.
        setViewportSize(width, height);
        positionLocation = getAttributeLocation(program, A_POSITION);
        texCoordLocation = getAttributeLocation(program, A_TEXCOORD);
        imageCenterLocation = getUniformLocation(program, U_IMAGE_CENTER);
        heightLocation = getUniformLocation(program, U_HEIGHT);
        lambdaOffsetLocation = getUniformLocation(program, U_LAMBDA_OFFSET);
        lensProfileLocation = getUniformLocation(program, U_LENS_PROFILE);
        rotateDataLocation = getUniformLocation(program, U_ROTATE_DATA);
        sizeLocation = getUniformLocation(program, U_SIZE);
        tangentOfFieldOfViewLocation = getUniformLocation(program, U_TANGENT_OF_FIELD_OF_VIEW);
        widthLocation = getUniformLocation(program, U_WIDTH);
        // Create texture for video.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureID = textures[0];
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureID);
        // The external video texture uses nearest filtering when minified and linear filtering
        // when magnified.
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        // Decoded frames go into textureID; the listener is told when a frame is ready for
        // updateTexImage in onDrawFrame.
        mSurface = new SurfaceTexture(textureID);
        mSurface.setOnFrameAvailableListener(listener);
        return mSurface;
    }

    /**
     * tiltDiff drives zoom: both field of view and effect level come from it. The lens profile
     * needs both; pan's WALL range and tilt's auto mode read effectLevel; rotation reads the final
     * pan and tilt.
     */
    @Override
    public void navigate(float pan, float tilt, float panDiff, float tiltDiff, float scaleFactor) {
        calculateFieldOfView(tiltDiff);
        calculateEffectLevel(tiltDiff);
        calculateLensProfile();
        calculatePan(pan, panDiff, tiltDiff, scaleFactor);
        calculateTilt(tilt, tiltDiff, scaleFactor);
        calculateRotationData();
        // Stored only after calculateTilt, so that isZoomingOut in this call compares against the
        // previous call's value.
        previousScaleFactor = tiltDiff;
    }

    /**
     * Must run where GL calls are valid, because it calls glViewport directly; it also refreshes
     * lensScale.
     */
    @Override
    public void setViewportSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewportWidth = width;
        viewportHeight = height;
        calculateCameraAspectScale();
        calculateViewportAspectScale();
    }

    @Override
    public void release() {
        // Only the program is deleted; zeroing it makes a repeated release pass 0, which GL
        // ignores.
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * Recomputes nothing: lambdaOffset and cameraNativeResolution keep the values derived in the
     * constructor.
     */
    public void setDewarpInfo(DewarpInfo dewarpInfo) {
        this.dewarpInfo = dewarpInfo;
    }

    /**
     * Checks the GL error first, then treats -1 (not an active uniform) as fatal.
     */
    private int getUniformLocation(int program, String uniformName) {
        int location = GLES20.glGetUniformLocation(program, uniformName);
        OpenGLErrorValidator.checkGLError("glGetUniformLocation " + uniformName);
        if (location == -1) {
            throw new OpenGLException("Could not get uniform location for " + uniformName);
        }
        return location;
    }

    private int getAttributeLocation(int program, String attributeName) {
        int location = GLES20.glGetAttribLocation(program, attributeName);
        OpenGLErrorValidator.checkGLError("glGetAttribLocation " + attributeName);
        if (location == -1) {
            throw new OpenGLException("Could not get attribute location for " + attributeName);
        }
        return location;
    }

    /**
     * The basis falls as the field of view widens. Each component is center × basis × (1 −
     * effectLevel) + radial × effectLevel, so effect 0 gives the pure profile, 1 the pure radial
     * distortion, and 0.5 half of each.
     */
    private void calculateLensProfile() {
        // Blends the projected lens profile with the radial distortion according to the effect level.
        double lensProfileBasis = 0.31415924f / (float) Math.atan(Math.tan(Math.toRadians(fieldOfViewDegrees)) *
                (dewarpInfo.getLensParameters().getOpticalCenterX() / dewarpInfo.getLensParameters().getOpticalCenterY()) / (viewportWidthScale * viewportHeightScale * lensScale));
        double xProfile = dewarpInfo.getLensParameters().getOpticalCenterX() * lensProfileBasis * (1.f - effectLevel);
        double yProfile = dewarpInfo.getLensParameters().getOpticalCenterY() * lensProfileBasis * (1.f - effectLevel);
        double zProfile = dewarpInfo.getLensParameters().getOpticalCenterY() * lensProfileBasis * (1.f - effectLevel);
        double xRadial = dewarpInfo.getLensParameters().getRadialDistortionX() * effectLevel;
        double yRadial = dewarpInfo.getLensParameters().getRadialDistortionY() * effectLevel;
        double zRadial = dewarpInfo.getLensParameters().getRadialDistortionZ() * effectLevel;

        lensProfile.x = (float) (xProfile + xRadial);
        lensProfile.y = (float) (yProfile + yRadial);
        lensProfile.z = (float) (zProfile + zRadial);
    }

    /**
     * Uses the optical center, which has the same aspect as the native resolution held in
     * cameraNativeResolution.
     */
    private void calculateCameraAspectScale() {
        Float2 cameraSize = StreamingMathUtils.calculateAspectRatio(dewarpInfo.getLensParameters().getOpticalCenterX(),
                dewarpInfo.getLensParameters().getOpticalCenterY());
        cameraWidthScale = cameraSize.x;
        cameraHeightScale = cameraSize.y;
    }

    private void calculateViewportAspectScale() {
        Float2 viewportSize = StreamingMathUtils.calculateAspectRatio(viewportWidth, viewportHeight);
        viewportWidthScale = viewportSize.x;
        viewportHeightScale = viewportSize.y;

        if (viewportSize.x > viewportSize.y) {
            // For a 1920x1080 viewport this gives 1080/1920 = 0.5625.
            lensScale = (float) viewportHeight / viewportWidth; //ScaleFactor for lens profile in landscape view
        } else {
            lensScale = (float) viewportWidth / viewportHeight; //ScaleFactor for lens profile in portrait view
        }
    }

    /**
     * WALL orientation never gets automatic tilt, whatever enable is.
     */
    private void setAutomaticTilt(boolean enable) {
        automaticTilt = (dewarpInfo.getTiltOrientation() != DewarpInfo.TiltOrientation.WALL && enable);
    }

    /**
     * Receives navigate's tiltDiff. The effect reaches full strength at 0.2: 0.1 gives 0.5, 0.3
     * clamps to 1, and negative values clamp to 0.
     */
    private void calculateEffectLevel(float scaleFactor) {
        effectLevel = MathUtils.clamp(scaleFactor * 5.f, 0.f, 1.f);
    }

    private void calculatePan(float pan, float panDiff, float tiltDiff, float scaleFactor) {
        DewarpInfo.TiltOrientation orientation = dewarpInfo.getTiltOrientation();
        float min, max;

        switch (orientation) {
            case WALL:
                // The WALL range grows with the effect: at 0 pan is pinned to 0, and at 0.5 it
                // spans ±45 degrees.
                max = 90.f * effectLevel;
                min = -90.f * effectLevel;
                break;
            default:
                min = -180.f;
                max = 180.f;
        }

        float panChange = orientation == DewarpInfo.TiltOrientation.DESK ? -pan : pan;

        // In overview, non-WALL mounts take panDiff unchanged. Otherwise the input is treated as a
        // velocity: it is scaled, rescaled from −1..1 into min..max, and negated.
        if (isInOverviewRange(tiltDiff, scaleFactor) && orientation != DewarpInfo.TiltOrientation.WALL) {
            panChange = panDiff;
        } else {
            // Multiplying the velocity with a constant
            // to make the navigation movements smoother
            panChange = -(float) StreamingMathUtils.normalize(panChange * USER_INPUT_VELOCITY_FACTOR, -1, 1,
                    min, max);
        }
        pan = this.pan + panChange;
        // Ceiling and desk pan wraps around before the final clamp; WALL is only clamped.
        if (orientation == DewarpInfo.TiltOrientation.CEILING || orientation == DewarpInfo.TiltOrientation.DESK) {
            pan = StreamingMathUtils.wrap360Degrees(pan);
        }

        this.pan = MathUtils.clamp(pan, min, max);
    }

    private void calculateTilt(float tilt, float tiltDiff, float scaleFactor) {
        DewarpInfo.TiltOrientation tiltType = dewarpInfo.getTiltOrientation();
        float min, max;

        switch (tiltType) {
            case WALL:
            case CEILING:
            case DESK:
                min = -90.f;
                max = 90.f;
                break;
            default:
                min = -180.f;
                max = 180.f;
        }

        // An effect below 0.2 turns automatic tilt back on. A non-zero tilt at 0.2 or above turns
        // it off, and zero input leaves the mode unchanged.
        if (effectLevel < 0.2f) {
            setAutomaticTilt(true);
        } else if (tilt != 0) {
            setAutomaticTilt(false);
        }

        float tiltChange = tiltType == DewarpInfo.TiltOrientation.DESK ? -tilt : tilt;

        float tiltRangeScale = 1.f;
        //Multiplying the velocity with a constant
        //to make the navigation movements smoother
        float normalizedTiltDiff = (float) StreamingMathUtils.normalize(tiltChange * USER_INPUT_VELOCITY_FACTOR, -1, 1,
                min, max);

        // tiltRangeScale shrinks the ±90 range: in overview it is 0, which forces tilt to 0.
        if (isInOverviewRange(tiltDiff, scaleFactor)) {
            //Below the overview scale factor the tilt range collapses to zero.
            tiltRangeScale = 0.f;
        } else if (automaticTilt || tiltType == DewarpInfo.TiltOrientation.WALL) {
            // When scaleFactor is below 0.01, the adjustment reaches full range at tiltDiff 0.5
            // instead of 1.
            float maxTiltAdjustmentScale = scaleFactor < 0.01f ? 0.5f : 1;
            float scaleFactorBasedTiltAdjustment = StreamingMathUtils.normalize(MathUtils.clamp(tiltDiff,
                    scaleFactor, maxTiltAdjustmentScale), scaleFactor, maxTiltAdjustmentScale, 0, 1);
            tiltRangeScale = scaleFactorBasedTiltAdjustment;

        } else if (isZoomingOut(tiltDiff) && isCloseToOverviewScaleFactor(tiltDiff, scaleFactor)) {
            // While zooming out just above the overview threshold, the range opens from 0 as
            // tiltDiff rises to 0.1 above scaleFactor.
            tiltRangeScale = StreamingMathUtils.normalize(tiltDiff - scaleFactor, 0, 0.1f, 0, 1);
        }


        float minUpdated = min * tiltRangeScale;
        float maxUpdated = max * tiltRangeScale;

        // Automatic tilt goes straight to the top of the range, e.g. 45 degrees at range scale
        // 0.5; manual tilt adds onto the current value.
        tilt = automaticTilt ? maxUpdated : this.tilt + normalizedTiltDiff;

        tilt = MathUtils.clamp(tilt, minUpdated, maxUpdated);

        if (tiltType == DewarpInfo.TiltOrientation.CEILING
                || tiltType == DewarpInfo.TiltOrientation.DESK) {

            // Ceiling and desk tilt never goes below 0.
            tilt = Math.max(0, tilt);
        }

        this.tilt = tilt;

    }

    /**
     * Non-WALL is linear: tiltDiff 0.5 gives 30 degrees, and 0.9 gives 6, which is clamped to 10.
     * WALL subtracts the arctangent in degrees: tiltDiff 1 gives 60 − 45 = 15. The tangent is
     * cached for the shader uniform.
     */
    private void calculateFieldOfView(float scaleFactor) {
        float diff;

        DewarpInfo.TiltOrientation tiltType = dewarpInfo.getTiltOrientation();

        if (tiltType == DewarpInfo.TiltOrientation.WALL) {
            double fieldOfViewRadians = Math.atan(scaleFactor);
            diff = (float) (MAX_FOV - Math.toDegrees(fieldOfViewRadians));
        } else {
            diff = (1 - scaleFactor) * MAX_FOV;
        }

        fieldOfViewDegrees = MathUtils.clamp(diff, MIN_FOV, MAX_FOV);
        tangentOfFieldOfView = (float) Math.tan(StreamingMathUtils.toRadians(fieldOfViewDegrees));
    }


    /**
     * Orientations outside the three cases leave rotationData unchanged, which stays at zero if it
     * was never set.
     */
    private void calculateRotationData() {

        DewarpInfo.TiltOrientation orientation = dewarpInfo.getTiltOrientation();

        int numComponents;

        switch (orientation) {
            case WALL:
                numComponents = 2;
                break;
            case CEILING:
                numComponents = 3;
                break;
            case DESK:
                numComponents = 3;
                break;
            default:
                numComponents = 0;
        }

        switch (numComponents) {
            case 2:
                // WALL rotates tilt about x and pan about y, with no z term.
                rotationData.x = StreamingMathUtils.toRadians(-tilt);
                rotationData.y = StreamingMathUtils.toRadians(pan);
                rotationData.z = 0;
                break;
            case 3:
                // Ceiling and desk both offset pan by 90 degrees about z; desk uses tilt with the
                // opposite sign from ceiling.
                if (orientation == DewarpInfo.TiltOrientation.DESK) {
                    rotationData.x = 0;
                    rotationData.y = StreamingMathUtils.toRadians(tilt);
                    rotationData.z = StreamingMathUtils.toRadians(pan + 90);
                } else {
                    rotationData.x = StreamingMathUtils.toRadians(0);
                    rotationData.y = StreamingMathUtils.toRadians(-tilt);
                    rotationData.z = StreamingMathUtils.toRadians(pan + 90);
                }
                break;
        }
    }

    /**
     * True when tiltDiff has dropped since the previous navigate call.
     */
    private boolean isZoomingOut(float tiltDiff) {
        return (tiltDiff - previousScaleFactor < 0);
    }

    private boolean isCloseToOverviewScaleFactor(float tiltDiff, float scaleFactor) {
        float diff = tiltDiff - scaleFactor;
        // True only in the band just above the overview threshold, e.g. threshold 0.3 gives
        // tiltDiff strictly between 0.3 and 0.4.
        return diff > 0 && diff < 0.1f;
    }

    private boolean isInOverviewRange(float tiltDiff, float scaleFactor) {
        // Overview means tiltDiff is below the scaleFactor threshold passed in from navigate.
        return tiltDiff < scaleFactor;
    }
}
