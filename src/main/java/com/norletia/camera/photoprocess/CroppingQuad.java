/*
 * Holds the four corners of a detected edge as integer pixel coordinates and converts them to and
 * from an eight-float array laid out as top-left, bottom-left, bottom-right, top-right, each as x
 * then y. Rotation, rescaling and the float constructor all pass through toFloatArray and
 * setFloatArray, so every geometric change ends truncated to whole pixels. Similarity checks
 * compare matching corners by squared distance, so a caller can pick the detected quad nearest a
 * reference quad. Instances can be parcelled and cloned field by field.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import com.norletia.camera.utils.CommonUtils;

/**
 * 描述边缘算法获取的4个顶点坐标
 *
 * 顶点顺序：左上、左下、右下、右上
 */
@Keep
public class CroppingQuad implements Parcelable, Cloneable
{
    public int topLeftX = 0;

    public int topLeftY = 0;

    public int bottomLeftX = 0;

    public int bottomLeftY = 0;

    public int bottomRightX = 0;

    public int bottomRightY = 0;

    public int topRightX = 0;

    public int topRightY = 0;

    /**
     * Four corners times x and y; the float constructor rejects arrays of any other length.
     */
    public static final int ARRAY_SIZE = 8;

    public CroppingQuad()
    {
    }

    /**
     * Covers a whole w×h frame, e.g. w=100, h=200 gives (0,0), (0,200), (100,200), (100,0).
     */
    public CroppingQuad(int w, int h) {
        this.topLeftX = 0;
        this.topLeftY = 0;

        this.bottomLeftX = 0;
        this.bottomLeftY = h;

        this.bottomRightX = w;
        this.bottomRightY = h;

        this.topRightX = w;
        this.topRightY = 0;
    }

    public CroppingQuad(float[] array) {
        if(array.length != ARRAY_SIZE) {
            throw new IllegalArgumentException("points.length must be 8");
        }
        setFloatArray(array);
    }

    /**
     * The corners run top-left, bottom-left, bottom-right, top-right, so each quarter turn moves a
     * corner exactly two slots, which rotateIndex relies on.
     */
    private static final int TOP_LEFT_X = 0;
    private static final int TOP_LEFT_Y = 1;
    private static final int BOTTOM_LEFT_X = 2;
    private static final int BOTTOM_LEFT_Y = 3;
    private static final int BOTTOM_RIGHT_X = 4;
    private static final int BOTTOM_RIGHT_Y = 5;
    private static final int TOP_RIGHT_X = 6;
    private static final int TOP_RIGHT_Y = 7;

    /**
     * Reads in writeToParcel's order (bottom-left, bottom-right, top-left, top-right), not the
     * array order; both methods must change together.
     */
    protected CroppingQuad(Parcel in) {

        this.bottomLeftX= in.readInt();
        this.bottomLeftY= in.readInt();
        this.bottomRightX= in.readInt();
        this.bottomRightY= in.readInt();
        this.topLeftX= in.readInt();
        this.topLeftY= in.readInt();
        this.topRightX= in.readInt();
        this.topRightY= in.readInt();
    }

    /**
     * @descption 比较两个参数是否相似
     * @param target 目标对象
     * @param distance 相似阈值
     * @param source 原图对象
     */
    public static boolean isTwoQuadSimilar(CroppingQuad target,  CroppingQuad source, float distance)
    {
        // A missing quad on either side counts as similar, so findSimilarQuadIndex also matches a
        // null array element.
        if(target == null || source == null) return true;

        // Squared values avoid a square root: with distance 10 the limit is 100, so a corner
        // offset of (6,8) passes while (6,9), squared 117, fails.
        float similarityDegree = distance * distance;

        float[] targetPoints = target.toFloatArray();
        float[] sourcePoints = source.toFloatArray();

        // Corners are compared slot by slot, so one corner beyond the limit rejects the pair, and
        // the same shape listed in another corner order is not similar.
        for (int i = 0; i < ARRAY_SIZE/2; i++) {
            int x = i * 2 % ARRAY_SIZE;
            int y = x + 1;
            if(similarityDegree < sqrDistanceOfPoints(targetPoints[x], targetPoints[y], sourcePoints[x], sourcePoints[y])){
                return false;
            }
        }
        return true;
    }


    /**
     * The int casts truncate toward zero, so 12.9 becomes 12 and -0.7 becomes 0.
     */
    private void setFloatArray(float[] points) {

        this.topLeftX = (int) points[CroppingQuad.TOP_LEFT_X];
        this.topLeftY = (int) points[CroppingQuad.TOP_LEFT_Y];

        this.bottomLeftX = (int) points[CroppingQuad.BOTTOM_LEFT_X];
        this.bottomLeftY = (int) points[CroppingQuad.BOTTOM_LEFT_Y];

        this.bottomRightX = (int) points[CroppingQuad.BOTTOM_RIGHT_X];
        this.bottomRightY = (int) points[CroppingQuad.BOTTOM_RIGHT_Y];

        this.topRightX = (int) points[CroppingQuad.TOP_RIGHT_X];
        this.topRightY = (int) points[CroppingQuad.TOP_RIGHT_Y];
    }

    /**
     * @description 比较两个点的距离
     * @param targetX target-x坐标
     * @param targetY target-y坐标
     * @param sourceX source-x坐标
     * @param sourceY source-y坐标
     */
    private static float sqrDistanceOfPoints(float targetX, float targetY, float sourceX, float sourceY){
        float w = targetX - sourceX;
        float h = targetY - sourceY;
        return w * w + h * h;
    }

    /**
     * 拷贝数据，返回新对象
     *
     * @return 新对象
     */
    @Override
    public CroppingQuad clone() {
        try {
            // A shallow copy is complete because every field is a primitive int.
            return (CroppingQuad)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CroppingQuad)) {
            return false;
        }
        CroppingQuad that = (CroppingQuad) o;
        return this.topLeftX == that.topLeftX
                && this.topLeftY == that.topLeftY
                && this.bottomLeftX == that.bottomLeftX
                && this.bottomLeftY == that.bottomLeftY
                && this.bottomRightX == that.bottomRightX
                && this.bottomRightY == that.bottomRightY
                && this.topRightX == that.topRightX
                && this.topRightY == that.topRightY;
    }

    /**
     * 从目标数组找和当前顶点坐标对象相似的数组，返回先后顺序的坐标数index
     * @param targetArray 待检测的对象数组
     * @return 第一个与当前顶点坐标相似的对象index，没有则返回-1
     */
    public int findSimilarQuadIndex(CroppingQuad[] targetArray, float similarScore) {
        // Returns the first match in array order, or -1 when the array is empty or no entry lies
        // within similarScore pixels at every corner.
        int similarIndex = -1;
        for (int i = 0; i < targetArray.length; i++) {
            if(isTwoQuadSimilar(this, targetArray[i], similarScore)){
                similarIndex = i;
                break;
            }
        }
        return similarIndex;
    }

    @Override
    public int hashCode() {
        // Equal quads give equal sums, so this agrees with equals; different quads with the same
        // total still collide.
        int result = this.topLeftX + this.topLeftY;
        result += this.bottomLeftX + this.bottomLeftY;
        result += this.bottomRightX + this.bottomRightY;
        result += this.topRightX + this.topRightY;

        return result;
    }


    /**
     * True only when the quad exactly matches the full-frame corners of a w×h image, not for any
     * other axis-aligned rectangle.
     */
    public boolean isRectangle(int w, int h) {
        CroppingQuad other = new CroppingQuad();
        other.topLeftX = 0;
        other.topLeftY = 0;

        other.bottomLeftX = 0;
        other.bottomLeftY = h;

        other.bottomRightX = w;
        other.bottomRightY = h;

        other.topRightX = w;
        other.topRightY = 0;

        return this.equals(other);
    }

    public void rotate(float oldW, float oldH, int rotation) {

        final float[] points = this.toFloatArray();

        final Matrix m = new Matrix();
        // Centre to origin, rotate, then shift by half the new size. Example: oldW=100, oldH=200,
        // rotation 90: top-left (0,0) becomes (-50,-100), then (100,-50), then (200,0), the
        // top-right of the 200×100 result.
        m.postTranslate(-oldW / 2, -oldH / 2);
        m.postRotate(rotation);

        float newW = oldW;
        float newH = oldH;
        // Quarter turns such as 90, 270 or -90 swap width and height; 0 and 180 keep them.
        if((rotation + 90) % 180 == 0) {
            newW = oldH;
            newH = oldW;
        }

        m.postTranslate(newW / 2, newH / 2);
        m.mapPoints(points);
        setFloatArray(points);

        //同理 因子旋转也需要
        rotateIndex(rotation);
    }


    /**
     * Relabels corners after their points moved. For rotation 90, fromIndex is 6: old slots 2 to 7
     * fill new 0 to 5 and old top-left fills 6 to 7, so the old bottom-left becomes the new
     * top-left. Rotation 0 gives fromIndex 0 and no change.
     */
    public void rotateIndex(int rotation) {
        float[] floatArray = this.toFloatArray();
        int length = floatArray.length;
        // A rotation of -90 yields (8+2)%8 = 2, the same shift as 270.
        int fromIndex = (length - rotation / 90 * 2) % length;

        float[] newArr = new float[length];
        System.arraycopy(floatArray, 0, newArr, fromIndex, length - fromIndex);
        System.arraycopy(floatArray, length - fromIndex, newArr, 0, fromIndex);
        setFloatArray(newArr);
    }

    public float[] toFloatArray() {
        float[] res = new float[ARRAY_SIZE];
        res[CroppingQuad.TOP_LEFT_X] = this.topLeftX;
        res[CroppingQuad.TOP_LEFT_Y] = this.topLeftY;

        res[CroppingQuad.BOTTOM_LEFT_X] = this.bottomLeftX;
        res[CroppingQuad.BOTTOM_LEFT_Y] = this.bottomLeftY;

        res[CroppingQuad.BOTTOM_RIGHT_X] = this.bottomRightX;
        res[CroppingQuad.BOTTOM_RIGHT_Y] = this.bottomRightY;

        res[CroppingQuad.TOP_RIGHT_X] = this.topRightX;
        res[CroppingQuad.TOP_RIGHT_Y] = this.topRightY;

        return res;
    }

    @Override
    public String toString() {
        // For the 100×200 full-frame quad this prints 0.0,0.0,0.0,200.0,100.0,200.0,100.0,0.0.
        float[] array = this.toFloatArray();
        StringBuilder sb = new StringBuilder();
        sb.append(array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(",");
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * CommonUtils does the combined rotation and scaling on the float array; storing it truncates
     * to int.
     */
    public void transform(float oldW, float oldH, float newW, float newH, int rotation) {
        setFloatArray(CommonUtils.transformWithRotationAndScaling(oldW, oldH, newW, newH, rotation, this.toFloatArray()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bottomLeftX);
        dest.writeInt(this.bottomLeftY);
        dest.writeInt(this.bottomRightX);
        dest.writeInt(this.bottomRightY);
        dest.writeInt(this.topLeftX);
        dest.writeInt(this.topLeftY);
        dest.writeInt(this.topRightX);
        dest.writeInt(this.topRightY);
    }

    public static final Creator<CroppingQuad> CREATOR = new Creator<CroppingQuad>() {
        @Override
        public CroppingQuad createFromParcel(Parcel source) {
            return new CroppingQuad(source);
        }

        @Override
        public CroppingQuad[] newArray(int size) {
            return new CroppingQuad[size];
        }
    };

}
