/*
 * Estimates the dominant color of an image and turns it into per-channel color scaling, and
 * encodes processed pages. extractDominantColor converts the input to three-channel BGR and
 * downscales it. It takes per-channel histogram medians over the bright masked pixels as the
 * dominant color. It then measures Lab chroma in the lightest corrected region to choose how
 * strongly the final ColorScale applies. cropAndEncode decodes the bytes, runs
 * PageProcessing.processImage with the crop points, encodes the result through encodeImage, and
 * releases its native Mats on both success and failure.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public abstract class ComposeUtils {
   /**
    * A null mask means every pixel counts.
    */
   public static final ColorResult extractDominantColor(Mat src, final Mat mask) {
      Mat converted = new Mat();
      switch (src.channels()) {
         case 3:
            src.copyTo(converted);
            break;
         case 4:
            Imgproc.cvtColor(src, converted, Imgproc.COLOR_BGRA2BGR);
            break;
         // Any channel count other than 3 or 4 is converted as if it were single-channel gray.
         default:
            Imgproc.cvtColor(src, converted, Imgproc.COLOR_GRAY2BGR);
      }

      Mat resized = MatUtils.downscale(converted, Imgproc.INTER_AREA, 250000.0);
      converted.release();
      Size size = resized.size();
      Mat adjustedMask;
      if (mask == null) {
         adjustedMask = new Mat(size, CvType.CV_8UC1, new Scalar(255.0));
      } else {
         adjustedMask = new Mat();
         // Nearest-neighbour resizing introduces no intermediate mask values.
         Imgproc.resize(mask, adjustedMask, size, 0, 0, Imgproc.INTER_NEAREST);
      }

      // An empty mask yields white with identity scaling and zero punch and chroma.
      if (Core.countNonZero(adjustedMask) == 0) {
         MatUtils.releaseAll(new Mat[]{resized, adjustedMask});
         return new ColorResult(new RgbColor(255.0, 255.0, 255.0), ColorScale.IDENTITY, 0.0, 0.0);
      } else {
         Mat gray = new Mat();
         Imgproc.cvtColor(resized, gray, Imgproc.COLOR_BGR2GRAY);
         double threshold = MatUtils.percentile(0.85, gray, adjustedMask);
         Mat brightMask = new Mat();
         Core.compare(gray, new Scalar(threshold), brightMask, Core.CMP_GE);
         // Only masked pixels at or above the 85th gray percentile feed the histograms.
         Core.bitwise_and(brightMask, adjustedMask, brightMask);
         ArrayList<Mat> channelsBgr = new ArrayList<>(3);
         Core.split(resized, channelsBgr);
         ArrayList<Double> peaks = new ArrayList<>(channelsBgr.size());
         int channelCount = channelsBgr.size();

         for (int index = 0; index < channelCount; index++) {
            Mat channel = channelsBgr.get(index);
            Mat ch = new Mat();
            // 256 bins over [0, 256) give one bin per 8-bit intensity.
            Imgproc.calcHist(CollectionsKt.listOf(channel), new MatOfInt(new int[]{0}), brightMask, ch, new MatOfInt(new int[]{256}), new MatOfFloat(0.0F, 256.0F));
            double total = 0.0;

            for (int i = 0; i < 256; ++i) {
               total += ch.get(i, 0)[0];
            }

            // Median bin of the histogram.
            int median = 0;
            // Stops at the first bin where the running count reaches half the total; counts 1,1,2
            // (total 4) stop at bin 1. With no bright pixels the total is 0, so bin 0 is returned
            // at once.
            double accum = 0.0;
            while (true) {
               if (median >= 256) {
                  median = 255;
                  break;
               }

               accum += ch.get(median, 0)[0];
               if (accum >= total / 2.0) {
                  break;
               }

               median++;
            }

            ch.release();
            peaks.add((double) median);
         }

         MatUtils.releaseList(channelsBgr);
         // Peaks follow the split order of the BGR Mat, so channel0 receives the blue median.
         RgbColor dominant = new RgbColor(peaks.get(0), peaks.get(1), peaks.get(2));
         MatUtils.releaseAll(new Mat[]{gray, brightMask});
         // Options 14 have bit 2 set, so saturation becomes 1.0 and the full correction is applied
         // before chroma is measured.
         Mat corrected = computeColorScale(dominant, 0.0, 14).apply(resized);
         Mat correctedLab = new Mat();
         Imgproc.cvtColor(corrected, correctedLab, Imgproc.COLOR_BGR2Lab);
         corrected.release();
         Mat[] temporaries = new Mat[2];
         ArrayList<Mat> labChannels = new ArrayList<>(3);
         Core.split(correctedLab, labChannels);
         correctedLab.release();
         Mat cl = labChannels.get(0);
         // The 92nd lightness percentile inside the mask selects roughly the lightest 8% of masked
         // pixels.
         double lightThreshold = MatUtils.percentile(0.92, cl, adjustedMask);
         Mat bright = new Mat();
         temporaries[0] = bright;
         Core.compare(cl, new Scalar(lightThreshold), bright, Core.CMP_GE);
         Core.bitwise_and(bright, adjustedMask, bright);
         Mat a = labChannels.get(1);
         Mat b = labChannels.get(2);
         Mat ab = MatUtils.chroma(a, b);
         temporaries[1] = ab;
         // Mean chroma over those bright pixels.
         double meanChroma = Core.mean(ab, bright).val[0];
         MatUtils.releaseAll(temporaries);
         MatUtils.releaseList(labChannels);
         // norm is 0 at chroma 6 and 1 at chroma 4. punch is the smoothstep 3n²−2n³, so chroma 5
         // gives norm 0.5 and punch 0.5, and chroma 6 or more gives punch 0.
         double norm = RangesKt.coerceIn((6.0 - meanChroma) / 2.0, 0.0, 1.0);
         double punch = (3.0 - norm * 2.0) * (norm * norm);
         MatUtils.releaseAll(new Mat[]{resized, adjustedMask});
         // Options 12 leave bit 2 clear, so punch is used as the saturation.
         return new ColorResult(dominant, computeColorScale(dominant, punch, 12), punch, meanChroma);
      }
   }

   public static final EncodedImage encodeImage(final Mat processed, final ColorMode colorMode, final ExportSource source) {
      if (colorMode == ColorMode.BLACK_AND_WHITE) {
         // Black-and-white output is PNG at compression 1; every other mode is JPEG.
         return new EncodedPng(MatUtils.encode(processed, new MatOfInt(Imgcodecs.IMWRITE_PNG_COMPRESSION, 1), ImageEncoding.PNG));
      }

      byte quality = source.quality;
      // A negative quality byte is clamped to 0.
      return new ImageBytes(MatUtils.encode(processed, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, RangesKt.coerceIn(quality, 0, 100)), ImageEncoding.JPEG));
   }

   // Bit 2 of options selects the default saturation of 1.0.
   public static ColorScale computeColorScale(final RgbColor rgb, double saturation, final int options) {
      if ((options & 2) != 0) {
         saturation = 1.0;
      }

      double meanBgr = (rgb.channel1 + rgb.channel0 + rgb.channel2) / 3.0;
      // A dominant color whose channel mean is below 40 is left uncorrected.
      if (meanBgr < 40.0) {
         return ColorScale.IDENTITY;
      } else {
         return new ColorScale(
            scaleChannel(meanBgr, saturation, rgb.channel0),
            scaleChannel(meanBgr, saturation, rgb.channel1),
            scaleChannel(meanBgr, saturation, rgb.channel2)
         );
      }
   }

   public static final double scaleChannel(final double meanBgr, final double saturation, final double channelMean) {
      // Gain is the channel mean over this channel, with the divisor floored at 1. It is clamped
      // to [0.75, 1.33] and pulled toward 1 by saturation. Mean 120 and channel 100 give 1.2,
      // which becomes 1.1 at saturation 0.5.
      double raw = meanBgr / Math.max(channelMean, 1.0);
      double clamped = RangesKt.coerceIn(raw, 0.75, 1.33);
      double delta = clamped - 1.0;
      return delta * saturation + 1.0;
   }

   public static final EncodedImage cropAndEncode(final ImageBytes encodedBytes, final CropConfig crop, final ExportConfig config, final ColorMode colorMode, final ExportSource source) {
      Mat bgr = null;
      Mat cropped = null;
      EncodedImage result;
      try {
         // Decoding comes first because the decoded width and height are needed to scale the crop
         // points.
         bgr = encodedBytes.decode();
         cropped = PageProcessing.processImage(bgr, PointScaling.scalePoints(crop.points, 1.0, 1.0, bgr.width(), bgr.height()), config.targetSize, colorMode, crop.rotation, source.settingsFor(colorMode), crop.options);
         result = encodeImage(cropped, colorMode, source);
      } catch (Throwable failure) {
         // Either Mat may still be null if the failure came before its assignment.
         if (bgr != null) {
            bgr.release();
         }

         if (cropped != null) {
            cropped.release();
         }

         throw failure;
      }

      // On success both intermediate Mats are released and only the encoded result is returned.
      bgr.release();
      cropped.release();
      return result;
   }
}
