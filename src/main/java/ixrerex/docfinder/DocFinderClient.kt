/*
 * Runs on-device document detection on camera frames and captures the document once it has been
 * held steady. process crops each frame to a square, downscales it, and runs the corner detector
 * on a single-thread executor. Results are posted back to the main thread, where corners are
 * built, validated and compared with the last published ones. After the corners stay within a
 * small distance for COORDINATE_UPDATE_TIME_MS, the crop is dewarped, classified and published.
 * configure must run before init, because init reads the CDN model provider and the settings. A
 * frame-rate observer feeds onFramesSampled, and repeated low rates request a fallback and turn
 * the feature off in the data manager.
 */
package ixrerex.docfinder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.math.MathUtils
import androidx.core.os.HandlerCompat
import com.ixrerex.analytics.Analytics
import com.ixrerex.analytics.MetaInfo
import com.ixrerex.analytics.MobileEvents
import com.ixrerex.commons.camera.CameraUtils
import com.ixrerex.commons.camera.PreviewProperties
import com.ixrerex.commons.camera.Size
import com.ixrerex.commons.log.Log
import com.ixrerex.commons.log.LogUtils
import com.ixrerex.commons.utils.DeviceRotationManager
import com.ixrerex.core.cdn.CDNEncryptedEntry
import com.ixrerex.core.cdn.CDNFeatureModel
import com.ixrerex.core.enums.ErrorCase
import com.ixrerex.core.error.Error
import com.ixrerex.core.extraction.ExtractionClient
import com.ixrerex.core.extraction.ExtractionUpdateInterface
import com.ixrerex.core.extraction.ExtractionUpdateState
import com.ixrerex.core.model.StaticModel
import com.ixrerex.core.models.ExtractionModeModel
import com.ixrerex.core.models.ScanPartModel
import com.ixrerex.core.models.SettingsModel
import com.ixrerex.core.performance.FrameRateObserver
import com.ixrerex.core.performance.FrameRateUtils
import com.ixrerex.core.performance.JDisplayListener
import com.ixrerex.core.persistence.DataManager
import com.ixrerex.jvision.jvcorejava.swig.ImageSource
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class DocFinderClient(context: Context) : ExtractionClient(context), JDisplayListener {

    companion object {
        private const val TAG = "h"
        private const val DOC_FINDER_CLASSIFIER_MODEL_ID = "docfinderModel"
        private const val DOC_CLASSIFIER_MODEL_ID = "classifierOnDevice"
        private val defaultDevice = Classifier.Device.CPU
        private const val NUM_OF_THREADS = 4
        /**
         * Used in two ways: squared, it gives the four corner points built from eight values, and
         * as a divisor it halves the dewarp margins.
         */
        private const val COORDINATE_DIVIDER = 2

        /**
         * Minimum corner size as a fraction of the extraction area, passed to validateSize. It
         * also sets the dewarp margins: half of each fraction is added on each side.
         */
        private const val MIN_SHAPE_PERCENTAGE_WIDTH = 0.12f
        private const val MIN_SHAPE_PERCENTAGE_HEIGHT = 0.32f
        /**
         * The cropped frame is scaled to this square size for the corner detector, and the final
         * bitmap is scaled to it for the document classifier.
         */
        private const val MODEL_INPUT_SIZE_LIMIT = 224
        private const val FEED_ASPECT_RATIO = 1f

        // Default threshold test values until the settings are loaded
        private const val FRAME_RATE_THRESHOLD: Long = 4 //FPS
        private const val VIOLATION_LIMIT = 3

        // Results of the size check of the detected corners
        private const val TOO_SMALL = -1
        private const val TOO_LARGE = 1

        private const val SIZE_OF_APPROXIMATION = 10 //[% of the corner width]
        private const val COORDINATE_UPDATE_TIME_MS: Long = 1500
    }

    /**
     * Loaded in init from the CDN entry. When it is missing, shouldFeed stays false and no frames
     * reach process.
     */
    private var cornerDetector: CornerDetectionClassifier? = null
    /**
     * Optional. It is only created when analytics is enabled, and when it is null, classification
     * yields an empty ClassificationResult.
     */
    private var documentClassifier: DocumentClassifier? = null
    private var executor: ExecutorService? = null
    private var previewWidth = 0
    private var previewHeight = 0
    /**
     * The square crop of the latest frame. It is replaced on each call of cropAndRecognize and
     * read again when capture starts.
     */
    private var croppedImageSource: ImageSource? = null
    private var frameRateObserver: FrameRateObserver? = null
    private var maxFPS: Long = 0
    private var cdnModelProvider: CDNFeatureModel? = null
    /**
     * Net count of low frame-rate samples. A passing sample lowers it by one, but not below zero.
     */
    private var violationCount = 0

    private val mainHandler: Handler = HandlerCompat.createAsync(Looper.getMainLooper())
    private val lock = Any()
    /**
     * Set once capture begins, so later frames and pending callbacks are dropped. init replaces it
     * with a fresh false instance.
     */
    private var stopped = AtomicBoolean(false)
    /**
     * Square crop rectangle inside croppedImageSource, with its origin at zero. Capture uses it to
     * map detector output into the cropped image's pixels.
     */
    private var extractionRect: Rect = defaultRect()

    @Volatile
    private var holdStartTime: Long = -1L
    /**
     * Reference corners from the last publishCorners call. A locked frame does not replace them,
     * so steadiness is measured against the corners from when the hold began.
     */
    private var corners = Corners()
    private var initInfo = ""
    /**
     * Latency of each detection in ms, from frame entry to callback. It is only read and cleared
     * when verbose logging is on at capture.
     */
    private val detections: MutableList<Long> = ArrayList()
    private var idType = ""
    private var frameRateThreshold: Long = FRAME_RATE_THRESHOLD
    private var violationLimit = VIOLATION_LIMIT
    /**
     * Frame rates sampled since the last getFramePerformance call, guarded by frameRateLock.
     */
    private val frameRates: MutableList<Long> = ArrayList()
    private val frameRateLock = Any()

    init {
        shouldInitAsync = true
        centerCropExtractionArea = true
    }

    /**
     * Clears detection state and shuts the executor down under the same lock that process holds. A
     * later init creates a new executor.
     */
    override fun cancel() {
        synchronized(lock) {
            super.cancel()
            detections.clear()
            holdStartTime = -1L
            executor?.shutdownNow()
            frameRateObserver?.stop()
            cornerDetector?.cancel()
            documentClassifier?.cancel()
        }
    }

    /**
     * Any failure, including a model that is not a ScanPartModel, is published as
     * OCR_LOADING_FAILED instead of being thrown. In that case cdnModelProvider stays null, and
     * init then reports the model as unavailable.
     */
    override fun configure(dataManager: DataManager, configurationModel: StaticModel) {
        try {
            super.configure(dataManager, configurationModel)
            if (configurationModel !is ScanPartModel) {
                throw java.lang.IllegalArgumentException("Configuration model should be an instance of ScanPartModel")
            }
            cdnModelProvider = dataManager.get(CDNFeatureModel::class.java)
        } catch (e: Exception) {
            publishError(
                Error(
                    ErrorCase.OCR_LOADING_FAILED,
                )
            )
        }
    }

    override fun destroy() {
        synchronized(lock) {
            super.destroy()
            frameRateObserver?.stop()
            cornerDetector?.destroy()
            documentClassifier?.destroy()
        }
    }

    /**
     * Reports the samples gathered since the previous call and then clears them. When there are no
     * samples, min is null and a default FramePerformance is returned before the NaN average is
     * used.
     */
    override fun getFramePerformance(): ExtractionClient.FramePerformance {
        synchronized(frameRateLock) {
            val avg = frameRates.average()
            val min = frameRates.minOrNull()
            val max = frameRates.maxOrNull()
            if(min == null || max == null){
                return FramePerformance()
            }
            frameRates.clear()
            return FramePerformance(avg, min.toLong(), max.toLong())
        }
    }

    /**
     * The order matters: the corner detector must load before anything else starts. On a missing
     * model or a load failure, init returns early, so the optional classifier and the frame-rate
     * observer are never started and the init time is not reported.
     */
    override fun init() {
        super.init()
        val startTime = SystemClock.uptimeMillis()
        val previewProps = previewProperties
        previewWidth = previewProps?.preview?.width ?: 0
        previewHeight = previewProps?.preview?.height ?: 0
        // Falls back to 30 FPS when no preview properties are set. This value only appears in log
        // messages.
        maxFPS = previewProperties?.maxFps ?: 30L

        holdStartTime = -1L
        // A single thread keeps inference and dewarping in submission order. The stopped flag is
        // renewed so that a client which captured before can run again.
        executor = Executors.newSingleThreadExecutor()
        stopped = AtomicBoolean(false)

        val model = cdnModelProvider ?: let {
            reportModelUnavailable()
            return
        }
        if(!model.has(DOC_FINDER_CLASSIFIER_MODEL_ID)){
            reportModelUnavailable()
            return
        }

        val device = defaultDevice
        val threads = NUM_OF_THREADS
        if(!loadCornerDetector(model, device, threads)) return
        loadClassifierOnDevice(model, device, threads)
        startFrameRateObserver()
        val initTime = SystemClock.uptimeMillis() - startTime
        initInfo = "Initialization: $initTime ms"

        Analytics.add(
            MobileEvents.performance(
                TAG,
                MetaInfo().apply { put("initTime", initTime) }
            )
        )
        Log.v(TAG, initInfo)
    }

    override fun onFramesSampled(frameTimingsInNs: List<Long>) {
        // The second argument is the number of nanoseconds in one second, so the frame timings
        // convert to frames per second.
        val frameRate = FrameRateUtils.getFrameRateFromSample(frameTimingsInNs, 1000000000L)
        synchronized(frameRateLock) {
            frameRates.add(frameRate)
        }

        if (FrameRateUtils.checkThresholdForFrameRate(frameRate, frameRateThreshold)) {
            Log.d(
                TAG,
                "Frame Rate is $maxFPS/$frameRate, threshold is $frameRateThreshold"
            )
            // The prefix decrement changes the field before it is clamped to the range 0 to
            // violationLimit. With a limit of 3, the samples fail, fail, pass, fail, fail give
            // counts 1, 2, 1, 2, 3, and the last one triggers the fallback.
            violationCount = MathUtils.clamp(--violationCount, 0, violationLimit)
        } else {
            Log.w(
                TAG,
                "Threshold failure: Frame Rate is $maxFPS/$frameRate, threshold is $frameRateThreshold"
            )
            ++violationCount
            if (violationCount >= violationLimit) {
                Log.w(
                    TAG,
                    "Threshold failures reached the amount of $violationCount, falling back to other extraction method"
                )
                Analytics.add(MobileEvents.misc("docFinderFrameRateFallback"))
                // publishUpdate is posted to the main thread because this callback runs on the
                // observer's worker thread.
                mainHandler.post {
                    publishUpdate(ExtractionUpdateInterface.build(ExtractionUpdateState.fallbackRequired, null))
                }
                // Stores the disabled flag in the data manager, so the setting holds beyond this
                // client's current run.
                disableDocFinder()
            }
        }
    }

    // Methods for Video-processing

    override fun process(imageSource: ImageSource, previewProperties: PreviewProperties, extractionArea: Rect) {
        // The lock only covers cropping and handing the frame to the executor. The callback below
        // runs later on the main thread, outside the lock.
        synchronized(lock) {
            val startTime = SystemClock.uptimeMillis()
            try {
                cropAndRecognize(imageSource, previewProperties, extractionArea) { recognitionResults ->

                    if (stopped.get()) {
                        cleanImages(imageSource)
                        return@cropAndRecognize
                    }

                    // The time recorded includes queueing on the executor and the post back to the
                    // main thread, not only inference.
                    detections.add(SystemClock.uptimeMillis() - startTime)
                    // Maps the detector's 0 to 1 values into surface coordinates. With a surface
                    // 1080 wide and an extraction area 900 wide, the x offset is 90.
                    val corners = buildCorners(
                        recognitionResults, extractionArea.width(), extractionArea.height(),
                        //Corner offset because of center crop
                        abs((previewProperties.surface.width - extractionArea.width())) / 2,
                        abs((previewProperties.surface.height - extractionArea.height())) / 2
                    )
                    // A result without valid corners clears the overlay, resets the hold and asks
                    // the user to center the document.
                    if (corners.isEmpty()) {
                        publishCorners()
                        publishUpdate(
                            ExtractionUpdateInterface.build(
                                ExtractionUpdateState.centerId,
                                null
                            )
                        )
                    } else {
                        // Tablets are always checked with the portrait size rules.
                        val isPortrait = previewProperties.isPortrait || DeviceRotationManager.isTabletDevice(
                            context
                        )
                        val validForCapture =
                            validateCorners(corners, isPortrait)
                        if (validForCapture) {
                            // The allowed movement is 10% of the corner width, since
                            // FEED_ASPECT_RATIO is 1. For corners 400 px wide, a shift under 40 px
                            // counts as steady.
                            val minDistance =
                                corners.width() * (SIZE_OF_APPROXIMATION * FEED_ASPECT_RATIO / 100)
                            val distance = this.corners.distanceTo(corners)
                            if (distance < minDistance) {
                                // Only the first steady frame sets the start time, so the hold
                                // keeps counting while the corners stay close to the reference
                                // corners.
                                if (holdStartTime < 0) {
                                    holdStartTime = SystemClock.uptimeMillis()
                                }
                                publishUpdate(
                                    ExtractionUpdateInterface.build(
                                        ExtractionUpdateStateHelper.lockedCorners(),
                                        corners.points()
                                    )
                                )
                                publishUpdate(
                                    ExtractionUpdateInterface.build(
                                        ExtractionUpdateState.holdStill,
                                        null
                                    )
                                )
                            } else {
                                publishCorners(corners)
                            }
                        } else {
                            publishCorners(corners)
                        }
                    }

                    // Checked on every callback. A hold that started in the same callback has 0 ms
                    // elapsed, so capture happens on a later frame at least 1500 ms after the hold
                    // began.
                    if (holdStartTime > 0 && SystemClock.uptimeMillis() - holdStartTime >= COORDINATE_UPDATE_TIME_MS) {
                        // The flag is set before dewarping, so frames still in flight are released
                        // without being processed.
                        stopped.set(true)
                        holdStartTime = -1L
                        // Builds the corners again in the square crop's own pixel space, with no
                        // offset, because dewarping runs on the cropped image and not on the
                        // surface.
                        val imageSourceCorners = buildCorners(
                            recognitionResults,
                            extractionRect.width(),
                            extractionRect.height(),
                            0,
                            0
                        )
                        Log.d(TAG, "imageSourceCroppedCorners: $imageSourceCorners")
                        val source = croppedImageSource
                        if (source == null) {
                            cleanImages(imageSource, source)
                            setResult(false)
                        } else {
                            dewarpAndExtract(source, imageSourceCorners)
                            setResult(true)
                        }
                    } else {
                        // A frame that does not finish a hold releases both the frame and its
                        // crop.
                        cleanImages(imageSource, croppedImageSource)
                        Log.v(
                            TAG,
                            "Timecost Bitmap-Transformation, Inference, Validity: " + (SystemClock.uptimeMillis() - startTime).toString() + " ms"
                        )
                        setResult(false)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e)
                cleanImages(imageSource, croppedImageSource)
                setResult(false)
            }

            // Counts every frame passed to process, including frames rejected early, for the
            // frame-rate sampling.
            frameRateObserver?.doFrame()
        }
    }

    /**
     * Frames are only accepted once the corner detector reports that it is ready. Before init, or
     * after a failed load, this returns false.
     */
    override fun shouldFeed(): Boolean =
        synchronized(lock) { cornerDetector?.isReady() ?: false }


    private fun disableDocFinder() {
        dataManager?.run {
            val extractionModeModel = ExtractionModeModel()
            extractionModeModel.isDocFinderEnabled = false
            put(ExtractionModeModel::class.java, extractionModeModel)
        }
        Log.w(TAG, "Disabled DocFinder for the session due to fallback")
    }

    /**
     * Only posts a fallback request, leaving the extraction-mode setting untouched, unlike the
     * frame-rate fallback.
     */
    private fun reportModelUnavailable() {
        Analytics.add(MobileEvents.misc("docFinderModelNotAvailable"))
        mainHandler.post {
            publishUpdate(ExtractionUpdateInterface.build(ExtractionUpdateState.fallbackRequired, null))
        }
    }

    /**
     * Throws when the data manager or its SettingsModel is missing, so configure has to come
     * first. The threshold and the violation limit from the settings replace the defaults here.
     */
    private fun startFrameRateObserver() {
        synchronized(frameRateLock) {
            frameRates.clear()
        }
        dataManager?.apply {
            val settings = get(SettingsModel::class.java)
                ?: throw UnsupportedOperationException("h must be configured before initialising!")

            val samplingTimeInNs = TimeUnit.NANOSECONDS.convert(
                settings.docFinderSamplingTimeInMs.toLong(),
                TimeUnit.MILLISECONDS
            )
            frameRateThreshold = settings.docFinderFrameRateThreshold
            violationLimit = settings.docFinderViolationLimit
            // An observer from an earlier init stops, so only this one samples.
            frameRateObserver?.stop()
            frameRateObserver =
                FrameRateObserver(samplingTimeInNs, this@DocFinderClient, FrameRateObserver.THREAD.WORKER).apply { start() }
            Log.d(
                TAG, "Frame rate observation initialised with\n" +
                        "$frameRateThreshold FPS threshold\n" +
                        "$samplingTimeInNs Ns sampling time\n" +
                        "$violationLimit violation limit"
            )
        } ?: throw java.lang.UnsupportedOperationException("h must be configured before initialising!")
    }

    // Private Methods for Image-processing stage 1...........................
    private fun loadClassifierOnDevice(
        cdnFeatureModel: CDNFeatureModel,
        device: Classifier.Device,
        numThreads: Int
    ) {
        // The classifier is optional. A load failure is logged and its cached entry is cleaned,
        // but init still goes on to start frame-rate observation.
        dataManager?.run {
            val settings = get(SettingsModel::class.java)
                ?: throw java.lang.UnsupportedOperationException("h must be configured before initialising!")

            if(settings.isAnalyticsEnabled) {
                val entry = cdnFeatureModel[DOC_CLASSIFIER_MODEL_ID]
                try {
                    documentClassifier = requireNotNull(entry) { "Could not find encrypted model " + DOC_CLASSIFIER_MODEL_ID }
                        .let { createClassifier(it, device, numThreads) } as DocumentClassifier
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to create $DOC_CLASSIFIER_MODEL_ID classifier.", e)
                    cdnFeatureModel.clean(DOC_CLASSIFIER_MODEL_ID)
                    Analytics.add(MobileEvents.misc("classifierOnDeviceLoadingFailed"))
                }
            }
        } ?: throw java.lang.UnsupportedOperationException("h must be configured before initialising!")

    }

    private fun cropAndRecognize(
        data: ImageSource,
        previewProperties: PreviewProperties,
        extractionRect: Rect,
        callback: (recognitionFinished: List<Classifier.RecognitionResult>) -> Unit
    ) {
        val maxSize = Size(-1, -1)
        // When extraction is inactive or capture has begun, the frame is released and skipped
        // without any callback.
        if (!dataExtractionActive.get() || stopped.get()) {
            cleanImages(data)
            setResult(false)
            return
        }

        // Crops the frame to a square around the extraction area, and derives from the crop the
        // rectangle that capture uses later.
        croppedImageSource = CameraUtils.centerCropImageSource(
            data, previewProperties, extractionRect, FEED_ASPECT_RATIO, maxSize
        )
        this.extractionRect = CameraUtils.determineCropRect(
            Rect(0, 0, croppedImageSource?.Width() ?: 0, croppedImageSource?.Height() ?: 0),
            FEED_ASPECT_RATIO
        )
        val cWidth = croppedImageSource?.Width()
        val cHeight = croppedImageSource?.Height()
        Log.v(TAG, "cropped rgb; width: $cWidth and height: $cHeight")
        // The elvis branch also runs when the executor is null, because the chained lets then
        // yield null instead of Unit.
        croppedImageSource?.let { rgb ->
            val bitmap = CameraUtils.rgb2bitmap(rgb, MODEL_INPUT_SIZE_LIMIT, MODEL_INPUT_SIZE_LIMIT, 0)
            bitmap?.let { b ->
                executor?.execute {
                    // A missing detector yields an empty list, which buildCorners turns into empty
                    // corners.
                    val recognitionResults = cornerDetector?.recognize(b) ?: listOf()
                    mainHandler.post {
                        callback(recognitionResults)
                    }
                }
            }
        } ?: run {
            // No crop or no bitmap: the frame is released like a rejected one.
            cleanImages(data, croppedImageSource)
            setResult(false)
        }
    }

    //Private Methods for Image-processing stage 2
    private fun classifyFinalBitmap(finalBitmap: Bitmap) {
        // Scales the dewarped bitmap without filtering to the classifier's square input size.
        val image = Bitmap.createScaledBitmap(finalBitmap, MODEL_INPUT_SIZE_LIMIT, MODEL_INPUT_SIZE_LIMIT, false)
        classifyBitmap(image) { classificationModel ->
            var res = ""
            res += "Country = " + classificationModel.country().name() + " \n"
            res += "IDType = " + classificationModel.idType().name() + "\n"
            res += "Side = " + classificationModel.side().name() + "\n"
            Log.i(TAG, "Final result: \n$res")

            res = ""
            res += classificationModel.country().name() + " | "
            res += classificationModel.idType().name() + " | "
            res += classificationModel.side().name()
            Log.i(TAG, res)
            // Keeps the name of the last classified document type in idType.
            idType = classificationModel.idType().name()
            reportClassification(classificationModel)
        }
    }

    /**
     * Classification runs on the calling thread, which is the executor during capture, and only
     * the callback is posted to the main thread. On an exception, the error is logged and the
     * callback is never called.
     */
    private fun classifyBitmap(data: Bitmap, callback: (classificationModel: ClassificationResult) -> Unit) {
        try {
            val classificationResult = documentClassifier?.classify(data)
                ?: ClassificationResult()
            mainHandler.post {
                callback(classificationResult)
            }
        } catch (e: Exception) {
            Log.w(TAG, e)
        }
    }

    private fun reportClassification(classificationModel: ClassificationResult) {
        Analytics.add(
            MobileEvents.misc(
                DOC_CLASSIFIER_MODEL_ID,
                MetaInfo().apply {
                    // A label may be null, in which case null is put for that key.
                    put("idType", classificationModel.idType().label()?.value())
                    put("side", classificationModel.side().label()?.value())
                    put("country", classificationModel.country().label()?.value())
                    put("file", cdnModelProvider?.get(DOC_CLASSIFIER_MODEL_ID)?.name)
                }
            )
        )
    }

    // HELPERS=================================================================================================================

    private fun validateCorners(corners: Corners, isPortrait: Boolean): Boolean {
        // Checks in a fixed order: size first, then horizontal alignment, then vertical alignment.
        // Each failure publishes one hint and stops the checks. Any size result other than
        // TOO_SMALL or TOO_LARGE counts as acceptable.
        when (corners.validateSize(
            isPortrait,
            extractionArea,
            MIN_SHAPE_PERCENTAGE_WIDTH,
            MIN_SHAPE_PERCENTAGE_HEIGHT
        )) {
            TOO_SMALL -> {
                publishUpdate(
                    ExtractionUpdateInterface.build(ExtractionUpdateState.moveCloser, null)
                )
                return false
            }
            TOO_LARGE -> {
                publishUpdate(
                    ExtractionUpdateInterface.build(ExtractionUpdateState.tooClose, null)
                )
                return false
            }
            else -> {
                if (!corners.isHorizontallyAligned()) {
                    publishUpdate(
                        ExtractionUpdateInterface.build(ExtractionUpdateState.holdStraight, null)
                    )
                    return false
                }
                if (!corners.isVerticallyAligned()) {
                    publishUpdate(
                        ExtractionUpdateInterface.build(ExtractionUpdateState.holdStraight, null)
                    )
                    return false
                }
                return true
            }
        }
    }

    /**
     * Called with no argument, it publishes empty corners and clears the reference. Every call
     * cancels a hold in progress.
     */
    private fun publishCorners(corners: Corners = Corners()) {
        publishUpdate(
            ExtractionUpdateInterface.build(
                ExtractionUpdateStateHelper.corners(),
                corners.points()
            )
        )
        holdStartTime = -1
        this.corners = corners
    }

    /**
     * The model does not produce 4 corner points. Thus build the 4 corner points from the result
     * The recognition results are relative positions 0 <= x,y <= 1 inside the feed preview
     *
     * @param recognitionResults corner coordinates inside the cropped preview
     * @param absoluteWidth      the width of the preview
     * @param absoluteHeight     the height of the preview
     * @param offsetX            to correct the offset caused by the center crop
     * @param offsetY            look @offsetX
     * @return Corner coordinates as PointF Class objects with x,y coordinates
     */
    private fun buildCorners(
        recognitionResults: List<Classifier.RecognitionResult>,
        absoluteWidth: Int,
        absoluteHeight: Int,
        offsetX: Int,
        offsetY: Int
    ): Corners {

        // Needs exactly eight values, which are read in pairs as x and y. Any other count gives
        // empty corners.
        if (recognitionResults.size == 8) {
            var allResultsValueIsValid = true
            for (result in recognitionResults) {
                if (!(result.value() >= 0f && result.value() <= 1f)) {
                    allResultsValueIsValid = false
                    break
                }
            }
            // Result values out of range are a sign of false positives, so they are ignored
            if (allResultsValueIsValid) {
                val points = ArrayList<PointF?>(COORDINATE_DIVIDER * COORDINATE_DIVIDER)
                for (i in 0 until COORDINATE_DIVIDER * COORDINATE_DIVIDER) {
                    // x is offsetX plus value times width. With a width of 600, an offset of 60
                    // and a value of 0.1, x is 120.
                    points.add(
                        i, PointF(
                            offsetX + recognitionResults[2 * i].value() * absoluteWidth,
                            offsetY + recognitionResults[2 * i + 1].value() * absoluteHeight
                        )
                    )
                }
                // The four points are passed in the order the detector reports them.
                return Corners(points[0], points[1], points[2], points[3])
            }
        }
        return Corners()
    }

    /**
     * Creates a new classifier for the given model entry.
     */
    @Throws(Exception::class)
    private fun createClassifier(
        cdnEncryptedEntry: CDNEncryptedEntry,
        device: Classifier.Device,
        numThreads: Int
    ): Classifier {
        var recognizer: Classifier
        val startTime = SystemClock.uptimeMillis()
        Log.v(
            TAG,
            "Creating $cdnEncryptedEntry classifier (device=%s, numThreads=%d) $device, $numThreads"
        )

        //create a new classifier
        val settings = dataManager?.get(SettingsModel::class.java)
        // Uses a 5000 ms load timeout when no settings are available.
        recognizer = Classifier.create(cdnEncryptedEntry, device, numThreads, settings?.docFinderModelInitTimeoutInMs ?: 5000L)
        val endCreationTime = SystemClock.uptimeMillis()
        Log.v(TAG, "$cdnEncryptedEntry classifier creation time: " + (endCreationTime - startTime).toString())

        return recognizer
    }

    private fun loadCornerDetector(
        cdnFeatureModel: CDNFeatureModel,
        device: Classifier.Device,
        numThreads: Int,
    ): Boolean {
        val entry = cdnFeatureModel[DOC_FINDER_CLASSIFIER_MODEL_ID]

        try {
            // A missing entry makes requireNotNull throw, and a classifier of the wrong type fails
            // the cast. Both are caught below.
            cornerDetector = requireNotNull(entry) { "Could not find encrypted model for $DOC_FINDER_CLASSIFIER_MODEL_ID" }
                .let { createClassifier(it, device, numThreads) } as CornerDetectionClassifier

            return true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create $DOC_FINDER_CLASSIFIER_MODEL_ID classifier.", e)
            // Cleans the cached model entry, posts a fallback request, and returns false so that
            // init stops.
            cdnFeatureModel.clean(DOC_FINDER_CLASSIFIER_MODEL_ID)
            Analytics.add(MobileEvents.misc("docFinderLoadingFailed"))
            mainHandler.post {
                publishUpdate(ExtractionUpdateInterface.build(ExtractionUpdateState.fallbackRequired, null))
            }
            return false
        }
    }

    /**
     * Final function of Image processing. Dewarps the document using the corner points,
     * classifies the result and publishes it.
     *
     * @param cornerPoints List of the corner points in absolute position of the cropped image
     */
    private fun dewarpAndExtract(processedRGB: ImageSource, cornerPoints: Corners) {

        // Writes the detection statistics to a file only when verbose logging is on. The list is
        // cleared only in that case.
        if (Log.isLogEnabledForLevel(Log.LogLevel.VERBOSE)) {
            // Calculate statistics for corner detections
            val detectionCount = detections.size
            val average = detections.average()
            val max = detections.maxOrNull()
            val min = detections.minOrNull()
            val detectionInfo = "Detections: $detectionCount\nAvg: $average\nMax: $max ; Min: $min"
            val detectionString = detections.joinToString(", ")
            LogUtils.logInfoInSubfolder(
                "$initInfo\n$detectionInfo\n$detectionString", TAG,
                "${SystemClock.uptimeMillis()}_stats.txt"
            )

            detections.clear()
        }

        // Observation stops here, so dropped frames during capture do not count as violations.
        frameRateObserver?.stop()

        // Clears the locked-corner overlay, then announces the shot with the base class's
        // extractionFrameData.
        publishUpdate(ExtractionUpdateInterface.build(ExtractionUpdateStateHelper.lockedCorners(), listOf()))
        publishUpdate(
            ExtractionUpdateInterface.build(
                ExtractionUpdateState.shotTaken,
                extractionFrameData
            )
        )

        executor?.execute {
            //Divide by two to get half of the shape size
            val correctionX = cornerPoints.width() * MIN_SHAPE_PERCENTAGE_WIDTH / COORDINATE_DIVIDER
            val correctionY = cornerPoints.height() * MIN_SHAPE_PERCENTAGE_HEIGHT / COORDINATE_DIVIDER
            val bitmap = CameraUtils.dewarp(
                processedRGB,
                cornerPoints.topLeft(),
                cornerPoints.topRight(),
                cornerPoints.bottomRight(),
                cornerPoints.bottomLeft(), correctionX, correctionY,
                Size(
                    (cornerPoints.width() + COORDINATE_DIVIDER * correctionX).toInt(),
                    (cornerPoints.height() + COORDINATE_DIVIDER * correctionY).toInt()
                )
            )

            // Classification is queued before the image is saved. The classified result arrives
            // later through a post to the main thread.
            classifyFinalBitmap(bitmap)
            publishUpdate(ExtractionUpdateInterface.build(ExtractionUpdateState.saveImage, bitmap))

            publishResult(null)
            // The cropped source is released last because dewarp reads from it.
            cleanImages(processedRGB)
        }
    }
}
