/*
 * Runs the page pipeline on a desktop OpenCV build. A synthetic photo of a tilted page is cropped
 * by its four corners, straightened, colour-corrected or binarized, and encoded; the decoded
 * result is then checked for edges, marks, size and format. The remaining tests call the
 * background correction, dominant colour, colour scale and speck removal helpers directly on small
 * hand-built images.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageProcessingTest {
    @BeforeClass
    public static void loadOpenCv() {
        // Loads the OpenCV native library bundled for the JVM once, before any Mat is made.
        nu.pattern.OpenCV.loadLocally();
    }

    // A 600x700 photo: a warm light page with dark lines of marks, tilted on a dark table.
    private static final Point[] CORNERS = {new Point(120, 90), new Point(470, 130), new Point(430, 620), new Point(80, 580)};

    private static byte[] photo() {
        // OpenCV orders channels blue, green, red, so this page leans red: a warm cast that colour
        // mode has to remove.
        Mat page = new Mat(490, 350, CvType.CV_8UC3, new Scalar(200, 215, 235));
        for (int y = 60; y < 440; y += 40) {
            Imgproc.putText(page, "Scan page text", new Point(30, y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.6, new Scalar(30, 30, 30), 1);
        }
        Mat photo = new Mat(700, 600, CvType.CV_8UC3, new Scalar(40, 45, 50));
        // Maps the 350x490 page's corners onto CORNERS; the transparent border leaves the dark
        // table wherever the page does not land.
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(new Point(0, 0), new Point(350, 0), new Point(350, 490), new Point(0, 490)), new MatOfPoint2f(CORNERS));
        Imgproc.warpPerspective(page, photo, transform, photo.size(), Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT);
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", photo, jpeg, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 95));
        return jpeg.toArray();
    }

    private static Mat process(ColorMode mode, Rotation rotation, byte[] magic) {
        // Pixel corners are divided by the photo's 600x700 size to give the 0..1 fractions the
        // crop takes, so (120, 90) becomes (0.2, about 0.129).
        List<PointD> points = Arrays.stream(CORNERS).map(p -> new PointD(p.x / 600, p.y / 700)).toList();
        EncodedImage image = ComposeUtils.cropAndEncode(new ImageBytes(photo()), new CropConfig(points, rotation, Imgproc.INTER_LINEAR),
                new ExportConfig((short) 400, new PageRepository(RuntimeEnvironment.getApplication()), new File("out")), mode, new ExportSource((byte) 90, 1.0, 1.0));
        // The leading bytes must match the expected format's signature.
        assertArrayEquals(magic, Arrays.copyOf(image.bytes, magic.length));
        Mat result = Imgcodecs.imdecode(new MatOfByte(image.bytes), Imgcodecs.IMREAD_UNCHANGED);
        // The page fills the result: every edge strip is light, and the marks are there.
        for (Rect edge : new Rect[]{new Rect(2, 2, result.cols() - 4, 6), new Rect(2, result.rows() - 8, result.cols() - 4, 6),
                new Rect(2, 2, 6, result.rows() - 4), new Rect(result.cols() - 8, 2, 6, result.rows() - 4)}) {
            // Each 6-pixel strip starts 2 px in from the border, so any table left along an edge
            // would pull its mean far below 180.
            assertTrue(Core.mean(result.submat(edge)).val[0] > 180);
        }
        // Reshaping to one channel lets minMaxLoc search every channel, so a dark mark in any
        // channel counts.
        assertTrue(Core.minMaxLoc(result.reshape(1)).minVal < 80);
        return result;
    }

    @Test
    public void colourPageIsStraightenedCorrectedAndJpeg() {
        Mat result = process(ColorMode.COLOR, Rotation.NONE, new byte[]{(byte) 0xFF, (byte) 0xD8});
        assertEquals(400, result.rows());
        // The page is 350:490, so at 400 rows the width is 400 × 350 / 490 ≈ 285.7, which is
        // allowed as 286 ± 1.
        assertEquals(286, result.cols(), 1);
        // The warm page comes out grey: its blue and red are near equal.
        double[] paper = Core.mean(result.submat(new Rect(100, 5, 100, 30))).val;
        // Index 0 is blue and index 2 is red, and after correction they must lie within 8 of each
        // other.
        assertEquals(paper[2], paper[0], 8);
    }

    @Test
    public void blackAndWhitePageIsTurnedBinaryAndPng() {
        Mat result = process(ColorMode.BLACK_AND_WHITE, Rotation.CW_90, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        assertEquals(1, result.channels());
        // The quarter turn swaps the sides, giving 400 columns and about 286 rows.
        assertEquals(400, result.cols());
        assertEquals(286, result.rows(), 1);
        Mat gray = new Mat();
        Core.inRange(result, new Scalar(1), new Scalar(254), gray);
        // inRange marks pixels from 1 to 254; there must be none, so every pixel is exactly 0 or
        // 255.
        assertEquals(0, Core.countNonZero(gray));
    }

    // A 300x400 paper of one grey, or of a 180/220 checker texture, with lines of bold text.
    private static Mat paper(boolean textured, double textScale) {
        Mat gray = new Mat(300, 400, CvType.CV_8UC1, new Scalar(200));
        // When textured is false, the loop's own condition skips the checker entirely.
        for (int y = 0; textured && y < 300; y++) {
            // Neighbouring pixels alternate between 180 and 220, which averages 200, the plain
            // paper's grey.
            for (int x = 0; x < 400; x++) gray.put(y, x, (x + y) % 2 == 0 ? 180 : 220);
        }
        for (int y = 40; y < 260; y += 40) {
            // Six lines at y = 40 to 240, drawn 3 px thick; the scale sets how much of the paper
            // the text covers.
            Imgproc.putText(gray, "Scan page text", new Point(20, y), Imgproc.FONT_HERSHEY_SIMPLEX, textScale, new Scalar(20), 3);
        }
        return gray;
    }

    @Test
    public void histogramPeakAtWhiteTakesTheGrayStretch() {
        // Textured paper peaks at 255: the plain grey stretch gives one grey level one output, beside text or far from it.
        Mat textured = OpenCvImageUtils.correctBackground(paper(true, 1.0));
        // get takes the row first: row 44 is 4 px below the first baseline, while (290, 390) is
        // the far corner.
        assertEquals(128, textured.get(44, 100)[0], 2);
        assertEquals(textured.get(44, 100)[0], textured.get(290, 390)[0], 0);
        // Dense text on plain paper peaks lower: the corrected image stays, paper far from text darker than beside it.
        Mat plain = OpenCvImageUtils.correctBackground(paper(false, 1.5));
        assertTrue(plain.get(290, 390)[0] < plain.get(44, 100)[0] - 100);
    }

    @Test
    public void dominantColourAndScaleBranches() {
        // An empty mask gives white, the identity scale and no strength.
        ColorResult none = ComposeUtils.extractDominantColor(new Mat(50, 50, CvType.CV_8UC3, new Scalar(90, 120, 200)), Mat.zeros(50, 50, CvType.CV_8UC1));
        assertEquals(new RgbColor(255, 255, 255), none.color);
        assertEquals(ColorScale.IDENTITY, none.scale);
        assertEquals(0, none.strength, 0);
        // A dark colour gets no correction; others are pulled toward their mean by the saturation, gains clamped to 0.75..1.33.
        assertEquals(ColorScale.IDENTITY, ComposeUtils.computeColorScale(new RgbColor(30, 40, 45), 1.0, 12));
        // Worked: the mean is 120, so red's full gain is 120/100 = 1.2 and blue's is 120/140. A
        // saturation of 0.5 keeps half of each change, giving 1.1 and about 0.929.
        assertEquals(new ColorScale(1.1, 1.0, 1 - (1 - 120 / 140.0) / 2), ComposeUtils.computeColorScale(new RgbColor(100, 120, 140), 0.5, 12));
        // At saturation 0 the full gains apply, 120/50 = 2.4 and 120/190 ≈ 0.63, and these are
        // clamped to 1.33 and 0.75.
        assertEquals(new ColorScale(1.33, 1.0, 0.75), ComposeUtils.computeColorScale(new RgbColor(50, 120, 190), 0.0, 14));
    }

    @Test
    public void smallComponentsGoUnlessMaskedOut() {
        Mat page = Mat.zeros(100, 100, CvType.CV_8UC1);
        Imgproc.rectangle(page, new Rect(10, 10, 30, 30), new Scalar(255), -1);
        Imgproc.rectangle(page, new Rect(60, 60, 3, 3), new Scalar(255), -1);
        Imgproc.rectangle(page, new Rect(80, 20, 3, 3), new Scalar(255), -1);
        Mat withMask = page.clone();
        // Both 3x3 specks, at 9 pixels each, are under the 50-pixel limit and go, while the
        // 900-pixel square stays.
        OpenCvImageUtils.removeSmallComponents(page, 50, null);
        assertEquals(900, Core.countNonZero(page));
        // Only the speck whose centre lies on the mask goes.
        Mat mask = Mat.zeros(100, 100, CvType.CV_8UC1);
        Imgproc.rectangle(mask, new Rect(55, 55, 15, 15), new Scalar(255), -1);
        OpenCvImageUtils.removeSmallComponents(withMask, 50, mask);
        // 900 + 9: the speck at (60, 60) lies inside the mask's 55..69 square and goes, while the
        // one at (80, 20) stays.
        assertEquals(909, Core.countNonZero(withMask));
        // Row 21, column 81 lies inside the kept speck.
        assertEquals(255, withMask.get(21, 81)[0], 0);
    }
}
