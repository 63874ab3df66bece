/*
 * Image clean-up helpers on OpenCV Mats. correctBackground turns an image grey and divides out
 * smooth illumination in log space at two blur sizes. It then stretches contrast between
 * percentile clip points from percentileRange, rescales against the brightest histogram peak, and
 * equalizes. buildVarianceMask marks low-texture pixels inside a given mask, and
 * removeSmallComponents clears small connected regions of src in place. Most intermediate Mats are
 * released inside each method; the returned Mats belong to the caller.
 */
package unnamed;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public abstract class OpenCvImageUtils {
    // Log-domain background flattening at two blur scales, followed by a contrast stretch.
    public static Mat correctBackground(Mat image) {
        Mat gray = new Mat();
        // Four- and three-channel input is turned grey. Any other channel count is copied unchanged.
        switch (image.channels()) {
            case 4:
                Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGRA2GRAY);
                break;
            case 3:
                Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY);
                break;
            default:
                image.copyTo(gray);
                break;
        }

        // Two box sizes come from the larger side, e.g. a 1200x900 image gives 200 and 24 pixels;
        // they are used as box-filter sizes below.
        double h = gray.rows();
        double w = gray.cols();
        double maxDim = Math.max(w, h);
        List<Double> sigmas = CollectionsKt.listOf(maxDim / 6.0, maxDim / 50.0);
        // Each scale counts equally, so with two scales the weight is 0.5.
        double weight = 1.0 / sigmas.size();
        Mat background = Mat.zeros(gray.size(), CvType.CV_32FC1);

        Mat gray32f = new Mat();
        gray.convertTo(gray32f, CvType.CV_32FC1);
        // Adding 1 before the log maps black pixels to log 1 = 0 instead of minus infinity.
        Core.add(gray32f, new Scalar(1.0), gray32f);

        Mat logGray = new Mat();
        Core.log(gray32f, logGray);

        Mat blurred = new Mat();
        Mat logBlurred = new Mat();
        Mat diff = new Mat();

        for (double sigma : sigmas) {
            Size kernelSize = new Size(sigma, sigma);
            // The blur runs on the already +1 image and 1 is added again, so diff is log(g+1) -
            // log(blur(g+1)+1); e.g. a flat area at 99 gives log 100 - log 101, about -0.00995.
            Imgproc.boxFilter(gray32f, blurred, -1, kernelSize);
            Core.add(blurred, new Scalar(1.0), blurred);
            Core.log(blurred, logBlurred);

            Core.subtract(logGray, logBlurred, diff);

            Mat temp32f = new Mat();
            // Multichannel differences are reduced to one channel before being added to the
            // single-channel background.
            if (diff.channels() > 1) {
                Imgproc.cvtColor(diff, temp32f, Imgproc.COLOR_BGRA2GRAY);
            } else {
                diff.copyTo(temp32f);
            }

            // Each pass adds weight times diff, so background ends up holding the mean log ratio
            // over both scales.
            Core.addWeighted(background, 1.0, temp32f, weight, 0.0, background);

            temp32f.release();
        }

        Mat corrected = new Mat();
        // exp turns the mean log ratio back into a ratio, close to 1 where a pixel matches its
        // surroundings.
        Core.exp(background, corrected);

        // Clip points are the values at 0.4% and 99% of the sorted pixels.
        Pair<Double, Double> range = percentileRange(corrected, 0.004);
        double lowVal = range.getFirst();
        double highVal = range.getSecond();

        Mat normalized = new Mat();
        Core.subtract(corrected, new Scalar(lowVal), normalized);

        // Maps low to 0 and high to 255, e.g. low 0.8 and high 1.2 give scale 637.5, so 1.0 maps
        // to 127.5; if high is not above low the scale stays 1 and values are only shifted, then
        // clamped.
        double scale = (highVal > lowVal) ? (255.0 / (highVal - lowVal)) : 1.0;
        Core.multiply(normalized, new Scalar(scale), normalized);
        Core.min(normalized, new Scalar(255.0), normalized);
        Core.max(normalized, new Scalar(0.0), normalized);
        corrected.release();

        Mat corrected8u = new Mat();
        // Values are already clamped to 0..255, so the 8-bit conversion only rounds.
        normalized.convertTo(corrected8u, CvType.CV_8UC1);
        normalized.release();

        Mat hist = new Mat();
        // Builds a 256-bin histogram of the 8-bit result over [0, 256) with no mask.
        Imgproc.calcHist(
                CollectionsKt.listOf(corrected8u),
                new MatOfInt(new int[]{0}),
                new Mat(),
                hist,
                new MatOfInt(new int[]{256}),
                new MatOfFloat(0f, 256f)
        );

        // Finds the most common level in 180..255; the strict > keeps the lowest level on ties,
        // and 220 is kept if every bin there is empty.
        double maxCount = 0.0;
        int histPeak = 220;
        for (int i = 180; i < 256; i++) {
            double count = hist.get(i, 0)[0];
            if (count > maxCount) {
                maxCount = count;
                histPeak = i;
            }
        }
        hist.release();

        Mat out = new Mat();
        // When that peak sits at 254 or 255, the corrected image is set aside and the original
        // grey is stretched by its 1% and 99% values instead; the 1e-6 keeps the divisor nonzero
        // when hi equals lo.
        if (histPeak >= 254) {
            Mat stretched = new Mat();
            gray.convertTo(stretched, CvType.CV_32FC1);
            Pair<Double, Double> pair = percentileRange(stretched, 0.01);
            double lo = pair.getFirst();
            double hi = pair.getSecond();
            Core.subtract(stretched, new Scalar(lo), stretched);
            Core.multiply(stretched, new Scalar(255.0 / (hi - lo + 1.0e-6)), stretched);
            Core.min(stretched, new Scalar(255.0), stretched);
            Core.max(stretched, new Scalar(0.0), stretched);
            stretched.convertTo(out, CvType.CV_8UC1);
            stretched.release();
        } else {
            // Otherwise levels are scaled so the peak maps to 255, e.g. a peak of 200 gives factor
            // 1.275 and brighter levels clamp at 255; no lower clamp is needed because the input
            // is non-negative.
            Mat stretched = new Mat();
            corrected8u.convertTo(stretched, CvType.CV_32FC1);
            Core.multiply(stretched, new Scalar(255.0 / histPeak), stretched);
            Core.min(stretched, new Scalar(255.0), stretched);
            stretched.convertTo(out, CvType.CV_8UC1);
            stretched.release();
        }

        Mat equalized = new Mat();
        // The histogram-equalized 8-bit image is what gets returned.
        Imgproc.equalizeHist(out, equalized);

        // normalized and corrected were already released above, and equalized is left for the
        // caller to release.
        MatUtils.releaseAll(gray, gray32f, logGray, blurred, logBlurred, diff, background, corrected8u, out);
        return equalized;
    }

    /**
     * Local standard deviation over 9x9 windows is computed as sqrt(E[x²] - E[x]²); pixels below
     * 12 that are also set in textMask are dilated by a square of max(3, size/2), then clipped
     * back to textMask. E.g. size 10 gives a 5x5 kernel and size 4 gives 3x3.
     */
    public static Mat buildVarianceMask(Mat src, int size, Mat textMask) {
        Mat mean = new Mat();
        Imgproc.boxFilter(src, mean, CvType.CV_32F, new Size(9, 9));
        Mat sqr = new Mat();
        Core.multiply(src, src, sqr);
        Mat meanSq = new Mat();
        Imgproc.boxFilter(sqr, meanSq, CvType.CV_32F, new Size(9, 9));
        sqr.release();
        // mean is squared in place, so it holds E[x]² from here on.
        Core.multiply(mean, mean, mean);
        Core.subtract(meanSq, mean, meanSq);
        mean.release();
        // Rounding can leave the variance slightly negative; clamping to 0 keeps sqrt from
        // producing NaN.
        Core.max(meanSq, new Scalar(0.0), meanSq);
        Core.sqrt(meanSq, meanSq);
        Mat flatMask = new Mat();
        // compare writes 255 where the deviation is under 12 and 0 elsewhere.
        Core.compare(meanSq, new Scalar(12.0), flatMask, Core.CMP_LT);
        meanSq.release();
        Core.bitwise_and(flatMask, textMask, flatMask);
        int k = Math.max(3, size / 2);
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(k, k));
        Mat result = new Mat();
        Imgproc.dilate(flatMask, result, kernel);
        MatUtils.releaseAll(flatMask, kernel);
        // This second AND stops the dilation from reaching pixels outside textMask.
        Core.bitwise_and(result, textMask, result);
        return result;
    }

    // Returns the values at the lowerPct and the 0.99 positions of the sorted pixels.
    public static Pair<Double, Double> percentileRange(Mat src, double lowerPct) {
        // Sorting runs on a nearest-neighbour downscaled copy, with 500000.0 passed as the limit
        // to MatUtils.downscale.
        Mat sampled = MatUtils.downscale(src, Imgproc.INTER_NEAREST, 500000.0);
        Mat flat = new Mat();
        // reshape(1, 1) flattens every channel into one row, so a single row sort covers all
        // values.
        sampled.reshape(1, 1).copyTo(flat);

        Mat sorted = new Mat();
        Core.sort(flat, sorted, Core.SORT_EVERY_ROW + Core.SORT_ASCENDING);
        int n = sorted.cols();
        // Indices are truncated, then clamped into the row, e.g. n=1000 and lowerPct 0.004 give 4
        // and 990; an empty source makes coerceIn throw because its bounds cross.
        int lowIndex = RangesKt.coerceIn((int) (lowerPct * n), 0, n - 1);
        int highIndex = RangesKt.coerceIn((int) (0.99 * n), 0, n - 1);

        double low = sorted.get(0, lowIndex)[0];
        double high = sorted.get(0, highIndex)[0];

        MatUtils.releaseAll(flat, sorted, sampled);
        return new Pair<>(low, high);
    }

    // Clears components smaller than minArea; with a mask, only those whose centroid lies on a nonzero mask pixel.
    public static void removeSmallComponents(Mat src, int minArea, Mat mask) {
        Mat srcCopy = new Mat();
        // Labelling runs on a copy, so src changes only through the clearing below.
        src.copyTo(srcCopy);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        // n counts label 0, the background, which is why the loop starts at 1 and nothing runs
        // when n is 1.
        int n = Imgproc.connectedComponentsWithStats(srcCopy, labels, stats, centroids);
        srcCopy.release();
        if (n > 1) {
            // Each stats row holds CC_STAT_MAX ints: left, top, width, height, area. Each centroid
            // holds 2 doubles.
            int[] statsData = new int[Imgproc.CC_STAT_MAX * n];
            stats.get(0, 0, statsData);
            double[] centroidsData = new double[2 * n];
            centroids.get(0, 0, centroidsData);

            for (int i = 1; i < n; i++) {
                int area = statsData[i * Imgproc.CC_STAT_MAX + Imgproc.CC_STAT_AREA];
                if (area < minArea) {
                    boolean keep = false;
                    // A small component whose centroid lands on a zero mask pixel is kept;
                    // centroids are truncated and clamped to the mask's bounds first.
                    if (mask != null) {
                        double cx = centroidsData[i * 2];
                        double cy = centroidsData[i * 2 + 1];
                        int x = RangesKt.coerceIn((int) cx, 0, mask.cols() - 1);
                        int y = RangesKt.coerceIn((int) cy, 0, mask.rows() - 1);
                        if (mask.get(y, x)[0] == 0.0) {
                            keep = true;
                        }
                    }
                    if (!keep) {
                        int left = statsData[i * Imgproc.CC_STAT_MAX + Imgproc.CC_STAT_LEFT];
                        int top = statsData[i * Imgproc.CC_STAT_MAX + Imgproc.CC_STAT_TOP];
                        int width = statsData[i * Imgproc.CC_STAT_MAX + Imgproc.CC_STAT_WIDTH];
                        int height = statsData[i * Imgproc.CC_STAT_MAX + Imgproc.CC_STAT_HEIGHT];
                        // Only the component's bounding box is scanned, and inside it only pixels
                        // labelled i are zeroed, so other components overlapping the box stay
                        // intact.
                        Rect roi = new Rect(left, top, width, height);
                        Mat labROI = labels.submat(roi);
                        Mat sel = new Mat();
                        Core.compare(labROI, new Scalar(i), sel, Core.CMP_EQ);
                        Mat srcROI = src.submat(roi);
                        srcROI.setTo(new Scalar(0.0), sel);
                        // These submats share data with labels and src, so releasing them drops
                        // only the views.
                        MatUtils.releaseAll(labROI, sel, srcROI);
                    }
                }
            }
        }
        MatUtils.releaseAll(labels, stats, centroids);
    }
}
