/*
 * Chooses a picture size and a matching preview size from the camera's supported lists. The target
 * ratio is whichever of 4:3 or 16:9 lies nearest the screen's long-to-short ratio. Candidate
 * picture sizes are those of at least 2 MP within 0.03 of either ratio, or every size if none
 * qualify, sorted largest first. selectPictureSize falls back step by step to a size for the
 * picture, and getPreviewSizeFor picks the preview size of the same ratio whose short side is
 * nearest the screen's short side.
 */
package com.norletia.camera.preview.size;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraSizeHelper {
    private int screenWidth;
    private int screenHeight;
    private Camera.Parameters parameters;
    private final double tolerance = 0.03;
    private final double[] targetRatios = new double[]{4.0D / 3.0D, 16.0D / 9.0D};

    public CameraSizeHelper(int screenWidth, int screenHeight, Camera.Parameters parameters) {
        this.parameters = parameters;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Returns null when no size reaches minPixels; because the comparison is strict, the first of
     * equal-sized matches wins.
     */
    private Camera.Size findSmallestAtLeast(List<Camera.Size> sizes, int minPixels) {
        Camera.Size bestSize = null;
        int bestPixels = Integer.MAX_VALUE;
        Iterator<Camera.Size> iterator = sizes.iterator();

        while(iterator.hasNext()) {
            Camera.Size size = iterator.next();
            int pixels = size.width * size.height;
            if(pixels >= minPixels && bestPixels > pixels) {
                bestSize = size;
                bestPixels = pixels;
            }
        }

        return bestSize;
    }

    /**
     * Picks the largest size whose pixel count is within [minPixelSize, maxPixelSize] inclusive
     * and, unless skipRatioCheck is set, whose ratio is within tolerance of targetRatio. Ties keep
     * the earlier size, and null means nothing qualified.
     */
    private Camera.Size findBestInRange(List<Camera.Size> sizes, int minPixelSize, int maxPixelSize, double targetRatio, boolean skipRatioCheck) {
        Camera.Size bestSize = null;
        int bestPixels = 0;
        Iterator<Camera.Size> iterator = sizes.iterator();

        while(iterator.hasNext()) {
            Camera.Size size = iterator.next();
            int pixels = size.width * size.height;
            if(pixels >= minPixelSize && pixels <= maxPixelSize) {
                double sizeRatio = calculateRatio(size);
                if((skipRatioCheck || this.isRatioClose(sizeRatio, targetRatio)) && pixels > bestPixels) {
                    bestSize = size;
                    bestPixels = pixels;
                }
            }
        }

        return bestSize;
    }

    private boolean isRatioClose(double sizeRatio, double targetRatio) {
        // Example: 1920x1088 gives 1.7647, only 0.013 from 16/9, so it counts as 16:9.
        return Math.abs(sizeRatio - targetRatio) < tolerance;
    }

    private static double calculateRatio(Camera.Size size) {
        // Long side over short side, so 720x1280 and 1280x720 both give 1.78; a size with a side
        // below 1 gets 0, which matches no target.
        return size.height >= 1 && size.width >= 1?(double)Math.max(size.width, size.height) / (double)Math.min(size.width, size.height):0.0D;
    }

    /**
     * Example with minSide 1080: 1920x1080 differs by 0 and 1280x720 by 360, so 1920x1080 wins;
     * among equal differences the first one is kept.
     */
    private Camera.Size findClosestByMinSide(List<Camera.Size> sizes, int minSide) {
        if(sizes.isEmpty()) {
            return null;
        } else {
            Camera.Size bestSize = null;
            int bestDiff = Integer.MAX_VALUE;
            Iterator<Camera.Size> iterator = sizes.iterator();

            while(iterator.hasNext()) {
                Camera.Size size = iterator.next();
                int currentDiff = Math.abs(Math.min(size.width, size.height) - minSide);
                if(bestDiff > currentDiff) {
                    bestSize = size;
                    bestDiff = currentDiff;
                }
            }

            return bestSize;
        }
    }

    private double getTargetRatio() {
        // Example: a 1080x2340 screen gives 2.167, which is 0.39 from 16:9 and 0.83 from 4:3, so
        // 16:9 is chosen.
        double screenRatio = (double)Math.max(this.screenWidth, this.screenHeight) / (double)Math.min(this.screenWidth, this.screenHeight);
        double closestRatio = 0.0D;
        double closestDiff = Double.MAX_VALUE;
        double[] ratios = this.targetRatios;
        int count = ratios.length;

        for(int i = 0; i < count; ++i) {
            double ratio = ratios[i];
            double diff = Math.abs(ratio - screenRatio);
            if(closestDiff > diff) {
                closestDiff = diff;
                closestRatio = ratio;
            }
        }

        return closestRatio;
    }

    public Camera.Size selectPictureSize() {
        double targetRatio = this.getTargetRatio();
        List<Camera.Size> sizes = this.getCandidatePictureSizes();
        // First choice is the largest size of 3,000,000 to 5,000,000 pixels at the target ratio;
        // for example 2048x1536 (3,145,728) qualifies for 4:3, while 2592x1944 (5,038,848) is too
        // large.
        Camera.Size size = this.findBestInRange(sizes, 3000 * 1000, 5000 * 1000, targetRatio, false);
        if(size != null) {
            return size;
        } else {
            size = this.findBestInRange(sizes, 3000 * 1000, 5000 * 1000, 0.0D, true);
            if(size != null) {
                return size;
            } else {
                // No size in the range: take the smallest size above 3,000,000 pixels, so the
                // picture stays just over the range rather than far beyond it.
                size = this.findSmallestAtLeast(sizes, 3000 * 1000);
                if(size == null) {
                    // Reached only when every candidate is below 3,000,000 pixels; takes the
                    // largest of them.
                    size = this.findBestInRange(sizes, 0, Integer.MAX_VALUE, 0.0D, true);
                }

                return size;
            }
        }
    }

    /**
     * Prefers preview sizes within 0.03 of the picture's ratio and falls back to every supported
     * preview size when none match. Throws IllegalStateException when there is nothing to choose
     * from.
     */
    public Camera.Size getPreviewSizeFor(Camera.Size pictureSize) {
        Camera.Size previewSize = null;
        double pictureRatio = calculateRatio(pictureSize);
        List<Camera.Size> candidateSizes = new ArrayList<>();
        List<Camera.Size> sizes = this.parameters.getSupportedPreviewSizes();
        Iterator<Camera.Size> iterator = sizes.iterator();

        while(iterator.hasNext()) {
            Camera.Size size = iterator.next();
            double previewRatio = calculateRatio(size);
            if(Math.abs(previewRatio - pictureRatio) < tolerance) {
                candidateSizes.add(size);
            }
        }

        int screenShortSide = Math.min(this.screenWidth, this.screenHeight);
        if(candidateSizes.isEmpty()) {
            previewSize = this.findClosestByMinSide(sizes, screenShortSide);
        } else {
            previewSize = this.findClosestByMinSide(candidateSizes, screenShortSide);
        }

        if(previewSize == null) {
            throw new IllegalStateException();
        } else {
            Log.d("CameraSizeHelper", "pictureSize: " + pictureSize.width + 'x' + pictureSize.height + ' ' + pictureRatio);
            Log.d("CameraSizeHelper", "selectedPreviewSize: " + previewSize.width + 'x' + previewSize.height + ' ' + calculateRatio(previewSize));
            return previewSize;
        }
    }

    public Camera.Size getBestPictureSize() {
        return this.selectPictureSize();
    }

    public List<Camera.Size> getCandidatePictureSizes() {
        List<Camera.Size> sizes = new ArrayList<>();
        List<Camera.Size> sizes2Select = this.parameters.getSupportedPictureSizes();
        Iterator<Camera.Size> iterator = sizes2Select.iterator();

        while(iterator.hasNext()) {
            Camera.Size size = iterator.next();
            // 2,000,000-pixel floor: 1600x1200 (1,920,000) is excluded, while 1920x1080
            // (2,073,600) passes and matches 16:9.
            if(size.height * size.width >= 2000000) {
                double ratio = calculateRatio(size);
                double[] ratios = this.targetRatios;
                int count = ratios.length;

                for(int i = 0; i < count; ++i) {
                    double targetRatio = ratios[i];
                    if(this.isRatioClose(targetRatio, ratio)) {
                        sizes.add(size);
                        break;
                    }
                }
            }
        }

        if(sizes.isEmpty()) {
            // No size met both the pixel floor and a target ratio, so every supported size stays a
            // candidate.
            sizes.addAll(this.parameters.getSupportedPictureSizes());
        }

        // Largest sizes first.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            public int compareSizes(Camera.Size leftSize, Camera.Size rightSize) {
                // Orders by pixel count, largest first: a positive result places the right size
                // before the left one.
                return rightSize.height * rightSize.width - leftSize.height * leftSize.width;
            }

            @Override
            public int compare(Camera.Size left, Camera.Size right) {
                return this.compareSizes(left, right);
            }
        });
        return sizes;
    }
}
